/*
 * Main menu built on AnimatedScreen. Mode 2 attaches a bowler to the intro scene and plays its
 * animation; other modes show the menu directly. Choosing an entry releases lane resources and
 * pushes the matching screen, then setState(2) blocks input. The last entry instead pushes a
 * MessageScreen and returns true. The scene and animator are passed to SettingsMenu2 and SoundMenu
 * so they keep rendering the same world.
 */
package bowling;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import privetia.animation.AnimationPlayer;
import privetia.stringtable.StringTable;

public class MainMenu2 extends AnimatedScreen {

	public static MainMenu2 instance;
	
	public MainMenu2(int mode) {
		super(mode);
		instance = this;
		// The player must exist before loadScene, which registers tracks on it.
		animator = new AnimationPlayer(this);
		loadScene();
		
		if (mode == 2) {
			bowler = new BowlerModel();
			bowler.select(1);
			bowler.attachTo(scene);
			bowler.rootNode.setTranslation(0.0f,-0.2f,0.0f);
			bowler.start(0,null);
		}
		else {
			// don't animate the intro if we aren't showing it
			showMenu = true;
		}
		
		try {
			tBowlingMidlet.loadAmfLogo();
		} catch (Exception e) {
			System.out.println("Error loading graphical menu, switching to text menu");
		}

		int idx = 0;
		menuItems = new String[6];
		menuItems[idx++] = StringTable.getMessage(4);
		menuItems[idx++] = StringTable.getMessage(5);
		menuItems[idx++] = StringTable.getMessage(10);
		menuItems[idx++] = StringTable.getMessage(6);
		menuItems[idx++] = StringTable.getMessage(164);
		// Filled through length - 1 so this entry stays the one handleKey compares against
		// getCount() - 1.
		menuItems[menuItems.length - 1] = StringTable.getMessage(138);

		menu = new MenuList(menuItems, 2, Fonts.captionFont, true);
		menu.onSelect(0xFF0000, 0xFF0000);		
	}

	/**
	 * Handle key input by sending key to child screen or stopping introduction and showing menu.
	 */
	public boolean handleKey(int key) {
		// During the intro any key skips it: onComplete shows the menu and track 0 is rewound.
		if (getState() == 0 && !showMenu && key != 0) {
			onComplete(0);
			animator.rewind(0);
		}
		else if (getState() < 2) {
			if ((key & GameCanvas.UP_PRESSED) != 0) {
				menu.selectPrevious();
			}
			else if ((key & GameCanvas.DOWN_PRESSED) != 0) {
				menu.selectNext();
			}
			else if ((key & (KEY_ACTION | KEY_RIGHT_SOFT)) != 0) {
				inputBlocked = true;
				GameModes.releaseLane();
				GameModes.pendingScreen = null;
				GameModes.top = null;

				// Runs after the lane and the pending screens have been dropped.
				System.gc();

				int selected = menu.getSelectedIndex();
				if (selected == (menu.getCount() - 1)) {
					tBowlingMidlet.gameScreen.pushState(10,new MessageScreen(this));
					return true;
				}
				else {
					if (selected == 0) {
						tBowlingMidlet.gameScreen.pushState(12,new HelpScreen());
					}
					else if (selected == 1) {
						tBowlingMidlet.gameScreen.pushState(5,new SettingsMenu2(this,scene,animator));
					}
					else if (selected == 2) {
						tBowlingMidlet.gameScreen.pushState(5,new OptionsMenu(this));
					}
					else if (selected == 3) {
						tBowlingMidlet.gameScreen.pushState(5,new SoundMenu(this,scene,animator));
					}
					else if (selected == 4) {
						tBowlingMidlet.gameScreen.pushState(7,
						(new PagedTextScreen(this,7,158,
						        158,true)));
					}

					// setState(2) also resets startTime, then blocks input so isDone can finish
					// after the menu's closing paint.
					startTime = System.currentTimeMillis();
					setState(2);
				}
			}
		}
		return false;
	}

	/**
	 * Draw animated menu screen and soft key labels.
	 */
	public void draw(Graphics g) {
		super.draw(g);
		if (showMenu) {
			tBowlingMidlet.drawLabels(g,0,136);
		}
	}

	/**
	 * Release game resources and restart the menu.
	 */
	public boolean onEnter(int transition) {

		GameModes.releaseLane();
		GameModes.pendingScreen = null;
		GameModes.top = null;

		// Transition 2 replays the intro with begin(0); every other transition drops the bowler
		// and opens on the menu.
		if (transition != 2) {
			bowler = null;
			begin(1);

			return true;
		}
		
		begin(0);

		return true;
	}
}
