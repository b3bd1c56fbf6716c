/*
 * Lists saved games to load. The first two entries are a heading message and a blank line, and the
 * keys keep the selection on entry 2 and later: UP from entry 2 or less wraps to the last entry,
 * and DOWN from the last wraps back to entry 2. OK or the right soft key loads the save at the
 * selected position minus 2, and home pushes state 12.
 */
package bowling;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import privetia.stringtable.StringTable;

public class ChoiceMenu extends Screen {
	private Screen parent;

	protected PinMenu list;

	public ChoiceMenu(Screen parent) {
		super(13, false);
		this.parent = parent;
		SaveManager.instance.load();
		// A null result means there are no saves; the list then holds only message 24 and the
		// blank line.
		int[] history = SaveManager.instance.getSavedIds();

		String[] buttonLabels;
		if (history != null) {
			buttonLabels = new String[2 + history.length];
			buttonLabels[0] = StringTable.getMessage(40);
			buttonLabels[1] = "";
			for (int i = 0; i < history.length; i++) {
				buttonLabels[2 + i] = StringTable.getMessage(history[i]);
			}
		} else {
			buttonLabels = new String[2];
			buttonLabels[0] = StringTable.getMessage(24);
			buttonLabels[1] = "";
		}

		this.list = new PinMenu(true, true, false, 1, 2, buttonLabels, 165,
				history != null ? 136 : 0);

		if (history == null) {
			this.list.setSelectedIndex(1);
		} else {
			this.list.setSelectedIndex(2);
		}
	}

	public boolean onEnter(int lastState) {
		return true;
	}

	public void draw(Graphics g) {
		this.list.paint(g);
	}

	public boolean handleKey(int keys) {
		boolean rv = false;
		if ((keys & GameCanvas.UP_PRESSED) != 0) {
			// wrap from the first selectable entry to the last
			if (this.list.getSelectedIndex() <= 2) {
				this.list.setSelectedIndex(this.list.getCount() - 1);
			} else {
				this.list.selectPrevious();
			}
		} else if ((keys & GameCanvas.DOWN_PRESSED) != 0) {
			if (this.list != null
					&& this.list.getSelectedIndex() < this.list.getCount() - 1) {
				this.list.selectNext();
			} else {
				this.list.setSelectedIndex(2);
			}
		} else if ((keys & (KEY_ACTION | KEY_RIGHT_SOFT)) != 0) {
			// Subtracts the two header entries, so list entry 2 loads save 0. If loadGame returns
			// false, the key reports no change.
			int index = this.list.getSelectedIndex() - 2;
			if (SaveManager.instance.loadGame(index, this))
				return true;
		} else if ((keys & KEY_HOME) != 0) {
			tBowlingMidlet.gameScreen.pushState(12,
					this.parent);
			return true;

		}
		return rv;
	}
}
