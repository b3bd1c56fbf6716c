/*
 * Lays out and paints a vertical menu of text items, with a selection, per-item enabled flags and
 * optional check boxes. The constructor picks the alignment and title position from the list
 * style, then calls setItems, which resets the enabled flags and runs layout. layout fills the
 * itemX and itemY arrays that paint reads, so it has to run again whenever the items change.
 * selectNext and selectPrevious wrap around and skip disabled items. setChecked has no effect
 * until markItem has created the flag arrays.
 */
package bowling;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import privetia.projectcontrol.ScreenSize;

/***************************************************************************
**  Class:  MenuList
***************************************************************************/
public class MenuList {

	/**
	 * items and enabled are parallel arrays, and setItems enables every entry.
	 */
	protected String[] items;
	protected boolean[] enabled;

	/**
	 * Per-item text positions, rebuilt by layout.
	 */
	protected int[] itemX, itemY;
	protected int selected = 0,
		selectedColor,
		enabledColor,
		topMargin = 0;
	private int padding,
		rowHeight = 0,
		maxWidth = 0;

	/**
	 * The widest label plus 4 pixels; it is computed only while negative, so later setItems calls
	 * keep the first value.
	 */
	protected int longestLabel = -1;
	protected Font font;

	private int screenWidth = ScreenSize.width;
	private int screenHeight = ScreenSize.height;

	/**
	 * alignMode is 0 (centred) for the circle style and 1 (left at itemWidth) for every other
	 * style.
	 */
	private final int alignMode, margin = 8;  // 0 Center, 1 Left
	
	/**
	 * The left x offset used for left-aligned items: a tenth of the screen width.
	 */
	public final int itemWidth = ScreenSize.width / 10;
	int spacing = 8;
	/**
	 * The smallest item x seen by any layout; it starts high so the first item lowers it.
	 */
	private int minX = 10000;
	private int style;
	protected int titleX = -1, titleY = -1;
	private boolean dirty,timed;
	private long startTime = -1;
	private int timeSlot = -1;

	private int highlightColor = 0xFF0000, bgColor = 0x404040, borderColor = 0xFF, textColor = 0xFFFFFF;
	private int gapX = 8, gapY = 16;
	private boolean opaque = false;

	private int borderWidth = 2;
	private boolean[] marked;
	private boolean[] checked;

	/*************************************************************************
	* Constructor
	*************************************************************************/
	public MenuList(String[] items, int menuStyle, Font fontStyle, boolean opaque) {

		this.font = fontStyle;
		this.opaque = opaque;
		padding = 2;
		enabledColor = 0xFFFFFF;
		selectedColor = 0xFFCC00;
		alignMode = (menuStyle == Screen.LIST_STYLE_CIRCLE)? 0:1;
		style = menuStyle;
		
		// The boxed style starts the rows below the logo, and the circle style centres its title
		// area on the circle image.
		if(style == Screen.LIST_STYLE_BOXED) {
			titleY = 2;
			topMargin = tBowlingMidlet.logoBottomY(2);
		} else if (style == Screen.LIST_STYLE_CIRCLE) {
			titleX = (screenWidth - tBowlingMidlet.circleScreenImage.getWidth())/2;
			titleY = (screenHeight - tBowlingMidlet.circleScreenImage.getHeight())/ 2;
		}
		setItems(items,true);
	}

	public void setItems(String[] items,boolean timed) {
		
		dirty = false;
		this.timed = timed;
		// A timed list records when the items were set and restarts its time slot at 0.
		if(timed) {
			startTime = System.currentTimeMillis();
			timeSlot = 0;
		}
		
		this.items = items;
		// null items leave the old enabled flags in place; layout then clears the positions and
		// paint draws no rows.
		if (this.items != null) {
			this.enabled = new boolean[this.items.length];
			for (int i = 0; i < this.enabled.length; i++) {
				this.enabled[i] = true;
			}
		}
		layout();
	}

	/*************************************************************************
	* onSelect
	*************************************************************************/
	public void onSelect(int index, int keys) {
	}

	/*************************************************************************
	* getSelectedItem
	*************************************************************************/
	String getSelectedItem() {
		return items[selected];
	}

	/*************************************************************************
	* getCount
	*************************************************************************/
	int getCount() {
		return items.length;
	}

	/*************************************************************************
	* selectPrevious
	*************************************************************************/
	public void selectPrevious() {
		int tries = 0;
		if (getCount() <= 0) return;
		do {
			// Moving up from the first item wraps to the last, and stepping repeats while it lands
			// on a disabled item.
			if (selected == 0) selected = getCount();
			selected--;
		} while ((tries < items.length) && (!enabled[selected]));
	}

	/*************************************************************************
	* selectNext
	*************************************************************************/
	public void selectNext() {
		if (getCount() == 0) return;
		int tries = 0;
		do {
			selected++;
			// Moving down past the last item wraps to the first, skipping disabled items the same
			// way.
			if (selected >= getCount()) selected = 0;
		} while ((tries < items.length) && (!enabled[selected]));
	}

	/*************************************************************************
	* Paint
	*************************************************************************/
	public boolean paint(Graphics g) {
		if (style != Screen.LIST_STYLE_BOXED) {
		// The circle style darkens every other scan line over what is already drawn, the none
		// style clears to black, and the boxed style draws no background.
		if(style == Screen.LIST_STYLE_CIRCLE) {
			int i;
			g.setColor(0xFF000000);
			for(i = 0;i<ScreenSize.height;i+=2) {
				g.drawLine(0,i,ScreenSize.width,i);
			}
		} else if (style == Screen.LIST_STYLE_NONE) {
		g.setColor(0x000000);
		g.fillRect(0,0,screenWidth,screenHeight);
		}
		}
		if (items == null) {
			return true;
		}

		// setup the fill
		g.setFont(font);

		// draw text 
		int i;
		// Circle-style bars span the full width; other bars end just after the text with a
		// half-circle cap drawn by fillArc from 270 degrees through 180.
		boolean fill = (style == Screen.LIST_STYLE_CIRCLE);
		for (i = 0; i < items.length; i++) {
			
			String itemS = items[i];
			int itemWidth = font.stringWidth(itemS);
			int height = font.getHeight()+2;
			int xPad = 3;
			
			// Empty labels get no bar or text, but can still show a check box.
			if(itemWidth > 0) {
				g.setColor((i == selected)?0xFF666666:(0xFF333333));
				g.fillRect(0,itemY[i],(fill)?(ScreenSize.width):(itemWidth+itemX[i]+xPad),height);
				if(!fill) g.fillArc(itemWidth+itemX[i]+xPad-height/2,itemY[i],height,height,90*3,180);

				g.setColor((i == selected)?selectedColor:((enabled[i]?enabledColor:0xFF999999)));
				g.drawString(items[i], itemX[i],itemY[i], 0);

 			}

			if((marked != null) && (i < marked.length) && marked[i]) {
				g.setColor(0xFFFFFF);
				int markedWidth = 6;

				g.drawRect(itemX[i] - 10,itemY[i]+(height-markedWidth)/2,markedWidth,markedWidth);
				
				// The check mark is two strokes drawn twice, one pixel apart, to make them two
				// pixels thick.
				if((checked != null) && checked[i]) {
					g.setColor(0xFFFFFFFF);
					int xC = itemX[i] - markedWidth;
					int yC = itemY[i] + (height-markedWidth)/2 + markedWidth-1;
					for(int ccnt = yC - 1;ccnt<=yC;ccnt++) {
						g.drawLine(xC,ccnt,xC+markedWidth-2,ccnt-markedWidth+2);
						g.drawLine(xC,ccnt,xC - 2,ccnt - 2);
					}
				}
			
			}
		}
		return true;
	}

	/*************************************************************************
	* layout
	*************************************************************************/
	protected boolean layout() {
		int totalHeight;
		int startY;
		if (itemX != null) {
			itemX = null;
		}
		if (itemY != null) {
			itemY = null;
		}
		// The old position arrays are dropped before the new ones are allocated.
		System.gc();

		if (items == null || items.length < 1) {
			return false;
		}

		itemX = new int[items.length];
		itemY = new int[items.length];
		rowHeight = this.font.getHeight() + (2 * this.padding);

		/*
		 * center the rows between the top margin and the bottom of the screen
		 */

		startY = topMargin + (this.screenHeight - topMargin - (items.length * rowHeight) + 2 * padding) / 2;

		for (int i = 0; i < items.length; i++) {
			this.layoutItem(i);

			itemY[i] = startY + (i * rowHeight);

			if (itemX[i] < minX) minX = itemX[i];
		}

		if (longestLabel < 0) {
			for (int i = 0; i < items.length; i++) {
				int label = this.font.stringWidth(items[i]) + 4;
				if (label > longestLabel) {
					longestLabel = label;
				}
			}
		}
		return true;
	}

	/*************************************************************************
	* layoutItem
	*************************************************************************/
	protected boolean layoutItem(int index) {
		int strWidth = font.stringWidth(items[index]);
		// maxWidth tracks the widest label plus 8 across all layouts.
		if (maxWidth < strWidth + 8) {
			maxWidth = strWidth + 8;
		}
		if (alignMode == 1) {
			itemX[index] = itemWidth;
			return true;
		}

		itemX[index] = (screenWidth - strWidth) / 2;

		return true;
	}

	public void markItem(int item) {
		if((item < 0) || (item >= items.length)) return;
		
		// Both arrays are sized to the current items on first use. A later setItems with more
		// items does not resize them; paint leaves the rows past them unmarked.
		if(marked == null) {
			marked = new boolean[items.length];
			for(int i = 0;i<marked.length;i++) marked[i] = false;
		}

		if(checked == null) {
			checked = new boolean[items.length];
			for(int i = 0;i<checked.length;i++) checked[i] = false;
		}
		
		// checked flags keep their values; only the box is turned on.
		marked[item] = true; // we only want to mark the item
	}

	public void setChecked(int item,boolean state) {
		// Ignored until markItem has created the checked array.
		if((item < 0) || (checked == null) || (item >= checked.length)) return;
		checked[item] = state;
	}

	public boolean isChecked(int item) {
		if((item < 0) || (checked == null) || (item >= checked.length)) return false;
		return checked[item];
	}

	/*************************************************************************
	* onVisibility
	*************************************************************************/
	public void onVisibility(boolean visible) {
	}
	/******************************************************************************
	 * Public method get the selected item index
	 *****************************************************************************/
	int getSelectedIndex() {
		return selected;
	}

	/******************************************************************************
	 * Public method to set the selected item index
	 *****************************************************************************/
	boolean setSelectedIndex(int i) {
		// An out-of-range index leaves the selection unchanged and returns false.
		if( i >= 0 && i < this.getCount()) {
			selected = i;
			return true;
		}
		return false;

	}

}
