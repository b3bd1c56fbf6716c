/*
 * Two-item menu with a sound toggle and a quit entry. It reuses the caller's scene and animator so
 * the animated background carries on. The constructor stores the item indices in static fields,
 * and handleKey compares the selection against them. The sound item flips its check mark and
 * enables or disables SoundManager. The quit item pushes a PauseScreen, and the home key returns
 * to the parent under SCREENID_MENU.
 */
package bowling;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.World;
import privetia.animation.AnimationPlayer;
import privetia.stringtable.StringTable;

/**
 * Text based options menu.
 */
public class SettingsMenu2 extends AnimatedScreen {

    public static int soundItem = -1;
    public static int quitItem = -1;
    public static int extraItem = -1;
    public static int spare = -1;
	
	private Screen parent;

	
	/**
	 * Setup option list.
	 *
	 * @param theParent
	 *            parent screen.
	 */
	public SettingsMenu2(Screen theParent,World theScene,AnimationPlayer theAnimator) {
		super(5);
		
		{
			int idx = 0;
			// These static indices are reassigned by every construction: sound is 0 and quit is 1.
			soundItem = idx++;
			quitItem = idx++;
			menuItems = new String[idx];
			menuItems[soundItem] = StringTable.getMessage(9);
			menuItems[quitItem] = StringTable.getMessage(160);	
		}

		finished = false;
		scene = theScene;
		animator = theAnimator;
		
		menu = new PinMenu(true,true,false,2,0,menuItems,0,0);
		parent = theParent;
		menu.markItem(soundItem);
		menu.setChecked(soundItem,SoundManager.enabled);
	}

	/**
	 * Handle keys.
	 */
	public boolean handleKey(int key) {
		int selected = menu.getSelectedIndex();
		if ((key & GameCanvas.UP_PRESSED) != 0) {
			menu.selectPrevious();
		}
		else if ((key & GameCanvas.DOWN_PRESSED) != 0) {
			menu.selectNext();
		}
		else if ((key & KEY_HOME) != 0) {
			inputBlocked = true;
			tBowlingMidlet.gameScreen.pushState(SCREENID_MENU,this.parent);
		}
		else if ((key & (KEY_ACTION | KEY_RIGHT_SOFT)) != 0) {
			if (selected == soundItem) {
				// The new check state is what SoundManager follows, so the mark and the sound
				// setting stay in step.
				boolean newSoundState = !menu.isChecked(soundItem);
				menu.setChecked(soundItem,newSoundState);
				// enable or disable sound
				if (newSoundState)
				{
					SoundManager.instance.enable();
				}
				else
				{
					SoundManager.instance.disable();
				}
			}	
			else if (selected == quitItem) {
				tBowlingMidlet.gameScreen.pushState(10,new PauseScreen(this));
				inputBlocked = true;
			}
		}
		return false;
	}

	/**
	 * Draw menu and soft labels.
	 */
	public void draw(Graphics g) {
		super.draw(g);
		// Soft label 134 is used by default, and 136 while the quit entry is selected.
		int soft = 134;
		if (menu.getSelectedIndex() == quitItem) {
			soft = 136;
		}
		tBowlingMidlet.drawLabels(g,165,soft);
	}
}
