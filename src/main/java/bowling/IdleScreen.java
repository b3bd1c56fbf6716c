/*
 * Screen id 16 that draws nothing, and whose onEnter and handleKey both return false for any
 * input.
 */
package bowling;

import javax.microedition.lcdui.Graphics;

public class IdleScreen extends Screen {
	public static IdleScreen instance = null;
	public int tick;

	public IdleScreen() {
		super(16, false);
	}

	public boolean onEnter(int lastState){
		
		return false;
	}
	
	public void reset() {
		
	}

	public void draw(Graphics g) {
	}

	public boolean handleKey(int keys) {
		return false;
	}

}
