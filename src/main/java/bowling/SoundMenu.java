/*
 * Shows one best-score record at a time, for solo, cpu or p2 stats, taken from SaveManager. Left
 * and right move a cursor over three pages, and each move rebuilds the one-line title and value
 * texts. draw renders the title below the logo and the value under it. It then draws two arrow
 * halves cut from a single cursor image. The home key returns to the parent and finishes the
 * screen.
 */
package bowling;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.World;
import privetia.animation.AnimationPlayer;
import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;

/**
 * Text based sound options menu.
 */
public class SoundMenu extends AnimatedScreen {

	private Screen parent;

	private int cursor = 0;

	private Image cursorImage;

	private int cursorWidth;

	private int labelWidth = 0;

	private int rowY = -1;

	private String[] valueText;
	private String[] titleText;
	private Font font = Fonts.textFont;
	
	public SoundMenu(Screen parent,World theScene,AnimationPlayer theAnimator) {
		super(9);
				
		finished = false;
		scene = theScene;
		animator = theAnimator;
		
		tBowlingMidlet.loadAmfLogo();		
        // The logo must be loaded before its bottom edge can place the text row.
        rowY = tBowlingMidlet.logoBottomY(2);
        
		titleText = new String[1];
		valueText = new String[1];

		showOption(cursor);

		this.parent = parent;
		
		// labelWidth is the widest of messages 20 to 22 plus 5, e.g. widths 40, 52 and 47 give 57,
		// so the right arrow clears the longest title.
		int last = 22;
		for (int x=20;x<=last;++x) {
			int width = font.stringWidth(StringTable.getMessage(x));
			if ((5+width) > labelWidth) {
				labelWidth = width + 5;
			}
		}
		
		try {
			cursorImage = Image.createImage("/bowling/content/soundCursor.png");
			// The image holds both arrows side by side, each cursorWidth wide; if the load fails,
			// cursorImage stays null and cursorWidth stays 0.
			cursorWidth = cursorImage.getWidth() / 2;
		}		
		catch (Exception e) {
			System.out.println("Error: can't load file 'soundCursor.png'");
		}
	}

	/**
	 * Show the menu.
	 */
	public boolean onEnter(int transition) {
		begin(1);
		return true;
	}

	/**
	 * Handle user input
	 * 
	 * @param key
	 *            key code.
	 */
	public boolean handleKey(int key) {
		// Left steps back and right steps forward, wrapping through options 0 to 2, the cases
		// in showOption.
		if ((key & GameCanvas.LEFT_PRESSED) != 0) {
			--cursor;
			if (cursor < 0) {
				cursor = 2;
			}
			showOption(cursor);
		}
		else if ((key & GameCanvas.RIGHT_PRESSED) != 0) {
			++cursor;
			if (cursor > 2) {
				cursor = 0;
			}
			showOption(cursor);
		}
		else if ((key & KEY_HOME) != 0) {
			tBowlingMidlet.gameScreen.pushState(SCREENID_MENU,parent);
			return true;
		}
		return false;
	}

	/**
	 * Draw bar, text label, extra message and arrow cursors.
	 */
	public void draw(Graphics g) {
		g.setClip(0,0,ScreenSize.width,ScreenSize.height);
		super.draw(g);
		if (showMenu) {
			g.setColor(0xFFCC00);
						
			// drawLines returns the y at which the value text is then drawn.
			int y = PagedTextScreen.drawLines(g,titleText,
			        font,
			        5 + cursorWidth,
			        rowY,
			        Graphics.LEFT,
			        -1,0);

			g.setColor(0xffffff);
			PagedTextScreen.drawLines(g,valueText,
				        font,
				        5,y,Graphics.VCENTER | Graphics.HCENTER,
				        -1,0);

			// Without the cursor image no arrows are drawn.
			if (cursorImage != null) {
				int x = 2;
				// Centres the arrows on the text row, e.g. font height 14 and image height 10 give
				// an offset of 2.
				int hOff = (font.getHeight()-cursorImage.getHeight()) / 2;
				int arrowY = rowY + hOff;
				// The clip exposes only the left half of the image, the left arrow.
				g.setClip(x,arrowY,cursorWidth,cursorImage.getHeight());
				g.drawImage(cursorImage,x,arrowY,0);
				// The image is drawn at x + labelWidth but clipped from cursorWidth further on,
				// e.g. x 2, labelWidth 57 and cursorWidth 6 draw at 59 and show columns 6 to 11,
				// the right arrow.
				g.setClip(x + labelWidth + cursorWidth,arrowY,cursorWidth,cursorImage.getHeight());
				g.drawImage(cursorImage,x+labelWidth,arrowY,0);
				g.setClip(0,0,ScreenSize.width,ScreenSize.height);
			}
			
			tBowlingMidlet.drawLabels(g,165,0);
		}
	}

	/**
	 * Show on screen the values of the currently selected option.
	 * 
	 * @param menuIndex
	 *            menu item index.
	 */
	private void showOption(int menuIndex) {
		StringBuffer buffer = new StringBuffer();
		// Each case fills the same two single-element arrays, so draw only ever shows the current
		// page.
		switch (menuIndex) {
			case 0:
				titleText[0] = StringTable.getMessage(20);
				buffer.append(StringTable.getMessage(14));
				buffer.append(": ");
				buffer.append(SaveManager.instance.soloStats.best);
				buffer.append("\n");
				valueText[0] = buffer.toString();
				break;
			case 1:
				titleText[0] = StringTable.getMessage(21);
				buffer.append(StringTable.getMessage(14));
				buffer.append(": ");
				buffer.append(SaveManager.instance.cpuStats.best);
				buffer.append("\n");
				valueText[0] = buffer.toString();
				break;
			case 2:
				titleText[0] = StringTable.getMessage(22);
				buffer.append(StringTable.getMessage(14));
				buffer.append(": ");
				buffer.append(SaveManager.instance.p2Stats.best);
				buffer.append("\n");
				valueText[0] = buffer.toString();
				break;
		}
	}
}
