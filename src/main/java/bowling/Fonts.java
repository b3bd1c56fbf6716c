/*
 * Font constants built once from the system face, plus two four-entry integer id tables.
 */
package bowling;

import javax.microedition.lcdui.Font;

public interface Fonts {

	public static final Font systemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public static final Font menuFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);

	public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
	
	public static final Font captionFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,
	        Font.SIZE_SMALL );

	public static final Font textFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,
	        Font.SIZE_SMALL);

	/**
	 * In both tables the entries at positions 1 and 3 are equal.
	 */
	public static final int[] controllerIdsA =
	    {
	            0x3bec3f15,0x1e51d341,0x3600f7da,0x1e51d341    	            
	    };

	public static final int[] controllerIdsB =
	    {
	            0x1d9a3296,0x1c203da1,0x1ed9a5d7,0x1c203da1
	    };	
	
	
}
