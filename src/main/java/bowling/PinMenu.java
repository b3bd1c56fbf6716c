/*
 * Menu list that paints the whole screen. It draws a black fill, the pin image at the bottom
 * right, an optional logo header, the list items and then the soft key labels at offsetX and
 * offsetY. The pin image is held in a static field shared by all instances and is loaded only
 * while it is still null. A failed load leaves it null, so the pin is skipped.
 */
package bowling;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import privetia.projectcontrol.ScreenSize;

public class PinMenu extends MenuList {
	protected boolean dirty = false;
	protected boolean showHeader;
	protected boolean showPin;
	protected int index;
	protected int offsetX;
	protected int offsetY;
	
	public static Image pinImage = null;
	
	public PinMenu(boolean showHeader,boolean showPin,boolean centered,int alignment,int index,String[] items,int offsetX,int offsetY) {
		super(items,2,Fonts.menuFont,centered);
		
		this.showHeader = showHeader;
		this.showPin = showPin;
		this.index = index;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		
		if (pinImage == null) {
		    try {
		    	pinImage = Image.createImage("/bowling/content/MenuPin.png");
		    }
		    catch (Exception e) {

		    	pinImage = null;
		    }

		}
	}

	public boolean drawMenu(Graphics g,boolean force) {
		boolean result = true;

			
		g.setColor(0x000000);
		g.fillRect(0,0,ScreenSize.width,ScreenSize.height);
		if (showPin && pinImage != null)
		{
			int marginX = ScreenSize.width / 11;
			int marginY = ScreenSize.height / 20;
			g.drawImage(pinImage,ScreenSize.width-marginX,ScreenSize.height-marginY,Graphics.BOTTOM | Graphics.RIGHT);
		}
		
		if (showHeader) {
			tBowlingMidlet.drawLogo(g,2);
		}

		
		// With force set, the list items are not painted and the result stays true.
		if (!force) {
			result = super.paint(g);
		}
		
		tBowlingMidlet.drawLabels(g,offsetX,offsetY);
		
		
		return result;
	}

	public boolean paint(Graphics g) {
		return drawMenu(g,false);
	}

}
