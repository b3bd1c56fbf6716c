/*
 * Shows a two-item pin menu. Up and down move the selection. Fire or the right soft key blocks
 * input and pushes either a SettingsScreen with two new BowlerModels (item 0) or a ChoiceMenu
 * (item 1). The home key requests an exit. Once input is blocked, draw copies the menu's paint
 * result into menuFinished, which isDone reports; on exit, isDone first calls
 * transition.startNewGame.
 */
package bowling;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import privetia.stringtable.StringTable;

/**
 * Display help menu.
 */
public class HelpScreen extends Screen
{
    protected long openTime = 0;
    protected PinMenu menu;
    protected boolean menuFinished;
    private String[] optionLabels;

    private boolean exitRequested = false;

    /**
     * Create menu and set menu item labels.
     */
    public HelpScreen() {
        super(12,false);

        optionLabels = new String[2];
        int idx = 0;
        optionLabels[idx++] = StringTable.getMessage(14);
        optionLabels[idx++] = StringTable.getMessage(15);

        // 165 and 136 become the offsets that PinMenu passes to drawLabels for the soft key
        // labels.
        menu =
            new PinMenu(true,true,false,1,2,optionLabels,165,136);
    }

    /**
     * Allow user to look at set of help pages.
     */
    public boolean handleKey(int key) {
        // Movement is tested before selection, so a key mask with both bits only moves the cursor.
        if ((key & GameCanvas.UP_PRESSED) != 0) {
            menu.selectPrevious();
        }
        else if ((key & GameCanvas.DOWN_PRESSED) != 0) {
            menu.selectNext();
        }
        else if ((key & (KEY_ACTION | KEY_RIGHT_SOFT)) != 0) {
            inputBlocked = true;
            int selected = menu.getSelectedIndex();
            SettingsScreen nextScreen = null;

            switch (selected)
            {
                case 0:
                    BowlerModel bowler = new BowlerModel();
                    BowlerModel opponent = new BowlerModel();
                    opponent.playerType = 0;
                    nextScreen = new SettingsScreen(bowler,opponent,0,
                            21,new AnimationHelper(bowler,opponent,null));
                    break;

                case 1:
                    tBowlingMidlet.gameScreen.pushState(13,new ChoiceMenu(this));
                    break;

                default:
                    break;
            }

            // Item 1 has already pushed state 13 above; every other index pushes state 14 here.
            if (selected != 1)
            {
                tBowlingMidlet.gameScreen.pushState(14,nextScreen);
            }

            menu.onVisibility(true);

        }
        else if ((key & KEY_HOME) != 0) {
            inputBlocked = true;
            exitRequested = true;
            menu.onVisibility(true);
        }

        // Always false; the screen finishes through isDone once the menu has drawn.
        return false;
    }

    /**
     * Activate screen.
     */
    public boolean onEnter(int transition) {
        inputBlocked = false;
        menuFinished = false;
        openTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Has the screen finished transitioning into place?
     * 
     * @return true if the screen can be replaced, false otherwise.
     */
    public boolean isDone() {
        // The exit path starts a new game through the transition object before reporting done.
        if (exitRequested && menuFinished) {
            transition.startNewGame();
            return true;
        }

        return menuFinished;
    }

    /**
     * Display list.
     */
    public void draw(Graphics g) {

        boolean drawn = menu.paint(g);
        if (inputBlocked) {
            menuFinished = drawn;
        }
    }
}
