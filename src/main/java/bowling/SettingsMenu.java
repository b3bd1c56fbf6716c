/*
 * Shows three options for one setting and stores the chosen index in SettingsScreen. settingKind 1
 * uses labels 24, 25 and 27 and sets opponentMode; kind 2 uses 20 to 22 and sets difficulty; kind
 * 3 uses 34 to 36 and sets lane. OK or the right soft key stores the selection, and home leaves
 * without storing; both push state 14 with the parent.
 */
package bowling;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import privetia.stringtable.StringTable;

public class SettingsMenu extends Screen {
	private final int settingKind;
	private final String[] options;
	private Screen parent;
	private PinMenu list;
	
	public SettingsMenu(Screen parent, int settingKind) {
		super(15, false);
		this.settingKind = settingKind;

		
		// Starts empty, so any kind other than 1 to 3 gives an empty list.
		int[] labelIds = new int[0];
		switch (settingKind) {
			case 1:
				labelIds = new int[3];
				labelIds[0] = 24;
				labelIds[1] = 25;
				labelIds[2] = 27;
				break;
			case 2:
				labelIds = new int[3];
				labelIds[0] = 20;
				labelIds[1] = 21;
				labelIds[2] = 22;
				break;
			case 3:
				labelIds = new int[3];
				for(int i = 0; i < labelIds.length; i++){
					labelIds[i] = 34 + i;
				}
				break;
		}
		
		this.options = new String[labelIds.length];
		for(int i = 0; i < labelIds.length; i++){
			this.options[i] = StringTable.getMessage(labelIds[i]);
		}

		this.list = new PinMenu(true, true, false, 2,0,
				options, 165, 136);
		this.parent = parent;
	}
	

	public boolean handleKey(int keys) {
		if ( (keys & GameCanvas.UP_PRESSED) != 0 ){
			this.list.selectPrevious();
		} else if ( (keys & GameCanvas.DOWN_PRESSED) != 0 ){
			this.list.selectNext();
		} else if ( (keys & (KEY_ACTION | KEY_RIGHT_SOFT)) != 0 ){
			// store the selected option
			int index = this.list.getSelectedIndex();
			switch (settingKind) {
				case 1:
					SettingsScreen.opponentMode = index;
					break;
				case 2:
					SettingsScreen.difficulty = index;
					break;
				case 3:
					SettingsScreen.lane = index;
					break;
			}	
			// Selecting and backing out (KEY_HOME) both return to the parent through state 14.
			tBowlingMidlet.gameScreen.pushState( 14, this.parent );
			return true;
		} else if ( (keys & KEY_HOME) != 0 ){
			tBowlingMidlet.gameScreen.pushState( 14, this.parent );
			return true;
		}
		return false;
	}

	public void draw(Graphics g) {
		this.list.paint( g );
	}

	public boolean onEnter(int lastState) {
		return true;
	}

}
