package bowling;

import javax.microedition.lcdui.Graphics;
import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;

/**
 * Reset stats question screen.
 */
public class PauseScreen extends Screen {
    
	private Screen parent;
	protected MenuList menu;
	
	/**
	 * Create question.
	 *
	 * @param parent parent screen.
	 */
	public PauseScreen(Screen parent) {
		super(10,false);
		this.parent = parent;
        menu = new MenuList(null,Graphics.VCENTER | Graphics.HCENTER,Fonts.menuFont,false);
	}

	/**
	 * Draw question.
	 */
	public void draw(Graphics g) {
		
		// The menu is painted first so the question and the labels draw over it.
		menu.paint(g);
		
		int x = ScreenSize.width / 2;
		int y = ScreenSize.height / 2;
			
		// setColor ignores the high byte, so -1 is white (0xFFFFFF).
		g.setColor(-1);
		g.setFont(Fonts.menuFont);
		g.drawString(StringTable.getMessage(167),x,y,Graphics.BOTTOM | Graphics.HCENTER);
		tBowlingMidlet.drawLabels(g,169,168);
		
	}
	
	public boolean onEnter(int transition) {
		menu.setItems(null,true);
		return true;
	}
	
	/**
	 * Handle input.
	 *
	 * @param key
	 *            key code.
	 * @return true if screen is finished, false otherwise.
	 */
	public boolean handleKey(int key) {
		
		// KEY_RIGHT_SOFT resets the stats, and 0x2000 leaves them unchanged. Both return to the
		// parent with state 5 and finish this screen.
		if ((key & KEY_RIGHT_SOFT) != 0) {
			SaveManager.resetStats();
			tBowlingMidlet.gameScreen.pushState(5,parent);
			return true;
		}
		else if ((key & 0x2000) != 0) {
			tBowlingMidlet.gameScreen.pushState(5,parent);
			return true;
		}
		return false;
	}
	
}
