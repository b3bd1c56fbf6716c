/*
 * Builds and drives an in-game menu whose entries are StringTable messages chosen by menuId, then
 * paints it above a black bottom bar. handleKey moves the selection or, on action, compares the
 * selected text with each message to decide what to do: resume the screen, try to continue,
 * restart, start a new game or show a help overlay. A continue whose save fails swaps in a
 * two-entry notice and sets menuBuilt, so the next resume choice rebuilds the normal entries
 * first.
 */
package bowling;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;

/**
 * The main menu handler.
 */
public class MainMenu
{
    /**
     * True only while the two-entry notice from a failed continue is showing; buildItems clears it
     * again.
     */
    private boolean menuBuilt = false;

    private final int menuId;

    public MainMenu( final int menuId, final Screen screen )
    {
        this.menuId = menuId;
        buildItems();
    }

    /**
     * Ids 15 and below build nothing, which leaves menu null. Ids 16 to 20 get four entries, and
     * higher ids get five, where the second entry switches between restart and continue.
     */
    private void buildItems()
    {
        if( menuId > 15 )
        {
            if( menuId <= 20 )
            {
                items = new String[4];
                int c = 0;
                items[ c++ ] = StringTable.getMessage( 7 );
                items[ c++ ] = StringTable.getMessage( 162 );
                items[ c++ ] = StringTable.getMessage( 163 );
                items[ c++ ] = StringTable.getMessage( 42 );
            }
            else
            {
                items = new String[5];
                int c = 0;
                items[ c++ ] = StringTable.getMessage( 7 );
                // The restart entry appears only when no AnimationHelper exists and the id is not
                // 21. For example, id 22 with no helper shows message 153, while id 21 always
                // shows message 41.
                if( AnimationHelper.instance == null && menuId != 21 )
                {
                    items[ c++ ] = StringTable.getMessage( 153 );
                }
                else
                {
                    items[ c++ ] = StringTable.getMessage( 41 );
                }
                items[ c++ ] = StringTable.getMessage( 162 );
                items[ c++ ] = StringTable.getMessage( 163 );
                items[ c++ ] = StringTable.getMessage( 42 );
            }
            menu = new MenuList( items, 1, Fonts.menuFont, false );
            menuBuilt = false;
        }
    }
    public MenuList menu = null;
    private String[] items;

    public void paint( Graphics g )
    {
        if( menu != null )
        {
            menu.paint( g );
        }
        // The bar is filled after the menu paints, so the menu cannot cover it, and drawLabels
        // then draws on top of it.
        g.setColor( 0xff000000 );
        g.fillRect( 0, ScreenSize.height - tBowlingMidlet.bottomBarHeight, ScreenSize.width, tBowlingMidlet.bottomBarHeight );
        tBowlingMidlet.drawLabels( g, 0, 136 );
    }

    public void startNewGame()
    {
        if( IdleScreen.instance != null )
        {
            IdleScreen.instance.reset();
            IdleScreen.instance = null;
        }

        if( AnimationHelper.instance != null )
        {
            AnimationHelper.instance.refreshPlayers();
            AnimationHelper.instance = null;
        }

        tBowlingMidlet.gameScreen.discardFrames();
        tBowlingMidlet.gameScreen.pauseThread();
        // Both singletons are cleared before the collection, so their objects can be reclaimed if
        // nothing else refers to them before the new menu screen is built.
        System.gc();
        tBowlingMidlet.gameScreen.pushState( Screen.SCREENID_MENU, new MainMenu2( Screen.SCREENID_MENU ) );
    }

    public void restartGame()
    {
        tBowlingMidlet.gameScreen.discardFrames();
        tBowlingMidlet.gameScreen.pauseThread();
        System.gc();
        // Unlike startNewGame, this pushes the current IdleScreen again as it is, without a reset.
        tBowlingMidlet.gameScreen.pushState( 16, IdleScreen.instance );

    }

    public boolean canContinue()
    {
        if( SaveManager.instance.saveGame( null ) )
        {
            return true;
        }
        return false;
    }

    public void handleKey( Screen screen, int key )
    {
        // No return follows, so the same key value still passes through the navigation and action
        // checks below.
        if( ( key & 0x8000 ) != 0 )
        {
            //Go back
            screen.resume( System.currentTimeMillis(), false );
        }
        if( ( key & GameCanvas.DOWN_PRESSED ) != 0 )
        {
            menu.selectNext();
        }
        else if( ( key & GameCanvas.UP_PRESSED ) != 0 )
        {
            menu.selectPrevious();
        }
        else if( ( key & (Screen.KEY_ACTION | Screen.KEY_RIGHT_SOFT) ) != 0 )
        {
            //Player option chosen
            String selected = menu.getSelectedItem();
            // Items are matched by their text, so if two messages had equal text the earlier
            // branch would win.
            if( selected.equals( StringTable.getMessage( 7 ) ) )
            {
                if( menuBuilt )
                {
                    buildItems();
                }
                screen.resume( System.currentTimeMillis(), false );
            }
            else if( selected.equals( StringTable.getMessage( 41 ) ) )
            {
                if( canContinue() )
                {
                    screen.resume( System.currentTimeMillis(), false );
                }
                else
                {
                    // The save failed, so the list becomes a notice (message 137) plus the resume
                    // entry, and menuBuilt makes that entry rebuild the normal list.
                    menuBuilt = true;
                    items = new String[2];
                    int index = 0;
                    items[ index++ ] = StringTable.getMessage( 137 );
                    items[ index++ ] = StringTable.getMessage( 7 );
                    menu = new MenuList( items, 1, Fonts.menuFont, false );
                    // The notice row is disabled and the cursor starts on the resume row, which
                    // leaves that row as the only choice.
                    menu.enabled[ 0 ] = false;
                    menu.selected = 1;
                }
            }
            else if( selected.equals( StringTable.getMessage( 153 ) ) )
            {
                restartGame();
            }
            else if( selected.equals( StringTable.getMessage( 42 ) ) )
            {
                startNewGame();
            }
            else if( selected.equals( StringTable.getMessage( 162 ) ) )
            {
                screen.showOverlay( 105, 124 );
            }
            else if( selected.equals( StringTable.getMessage( 163 ) ) )
            {
                screen.showOverlay( 95, 103 );
            }
        }
    }
}
