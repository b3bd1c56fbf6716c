/*
 * Shows a centred message over an empty MenuList with soft-key labels. The right soft key returns
 * to the main menu through tBowlingMidlet, and the 0x2000 key bit pushes the screen given at
 * construction back under SCREENID_MENU.
 */
package bowling;

import javax.microedition.lcdui.Graphics;
import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;

public class MessageScreen extends Screen
{
    private Screen returnScreen;
    protected MenuList menu;

    public MessageScreen(Screen returnScreen)
    {
        super(10, false);
        this.returnScreen = returnScreen;
        menu = new MenuList(null, 3, Fonts.menuFont, false);
    }

    public void draw(Graphics g)
    {
        menu.paint(g);
        int xCenter = ScreenSize.width / 2;
        int yCenter = ScreenSize.height / 2;
        g.setColor(-1);
        g.setFont(Fonts.menuFont);
        // The text is anchored at its bottom centre, so it ends at the screen's vertical middle.
        g.drawString(StringTable.getMessage(132), xCenter, yCenter, Graphics.BOTTOM | Graphics.HCENTER);
        tBowlingMidlet.drawLabels(g, 169, 168);
    }

    public boolean onEnter(int mode)
    {
        // Items are cleared on every entry, not only at construction.
        menu.setItems(null, true);
        return true;
    }

    public boolean handleKey(int key)
    {
        if((key & KEY_RIGHT_SOFT) != 0)
        {
            tBowlingMidlet.returnToMenu();
            return true;
        }
        if ((key & 0x2000) != 0)
        {
            tBowlingMidlet.gameScreen.pushState(SCREENID_MENU, returnScreen);
            return true;
        }
        return false;
    }
}
