/*
 * Shows a range of string-table messages as word-wrapped text split into pages, which the up and
 * down keys step through. The constructor joins the messages in loadRange, and wrapText turns them
 * into the lines array and sets lastPage. Then draw and paintPage render the slice of lines for
 * pageIndex, which handleKey moves between 0 and lastPage. When the text spans several pages, a
 * page counter and a scroll bar with arrows are also drawn. Two static helpers, getStringRange and
 * drawLines, work without any instance state.
 */
package bowling;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;

public class PagedTextScreen extends Screen {    
    private String[] lines;
    protected static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Screen parent;
    private int pageIndex = 0;
    /**
     * Index of the final page; 0 means all text fits on one page, so no page number or scroll bar
     * is drawn.
     */
    private int lastPage = 0;
    
    private int fontHeight = font.getHeight();
    private int lineHeight = fontHeight + 2;
    /**
     * Rows that fit on the screen; for example, a font height of 14 gives lineHeight 16 and 299/16
     * = 18 rows.
     */
    private int linesPerPage = ScreenSize.height/lineHeight;

    private boolean showVersion;

    public PagedTextScreen(Screen parent, int screenId, int minStringId, int maxStringId, boolean showVersion) {
        super(screenId, false);
        this.showVersion = showVersion;
        this.parent = parent;
        loadRange(minStringId, maxStringId);
    }

    /**
     * Paging keys return false. Only KEY_HOME bits return true, and they switch to screen 5 only
     * when showVersion is set.
     */
    public boolean handleKey(int keyState) {
        if ((keyState & GameCanvas.UP_PRESSED) != 0) {
            pageUp();
        } else if ((keyState & GameCanvas.DOWN_PRESSED) != 0) {
            pageDown();
        } else if ((keyState & KEY_HOME) != 0) {
        	if (this.showVersion) {
        		tBowlingMidlet.gameScreen.pushState(5, parent);
        	}
            return true;
        }
        return false;
    }

    private void pageDown() {
        pageIndex++;
        if (pageIndex > lastPage) pageIndex = lastPage;
    }
    
    private void pageUp() {
        pageIndex--;
        if (pageIndex < 0) pageIndex = 0;
    }

    private void loadRange(int min, int max) {
        pageIndex = 0;
    	
        StringBuffer sb = new StringBuffer();
        for (int i = min; i <= max; ++i) {
            String str = StringTable.getMessage(i);
            // Messages without a newline are trimmed so the joined words are separated by one
            // space; messages with a newline are kept whole so their breaks reach wrapText.
            sb.append(str.indexOf('\n') == -1 ? str.trim() : str);
            sb.append(' ');
        }
        // the range starting at string 158 gets the version number appended
        wrapText(sb.toString(), min == 158, false);
    }

    private void wrapText(String message, boolean drawVersion, boolean isIndented) {
        char character;
        // The width leaves a 10-pixel margin, so a 240-pixel screen gives 230, and an indent of 10
        // narrows the line to 220.
        int startPos, maxWidth = ScreenSize.width - 10;
        int lastSpacePos, step = 0, wordSequence = 0;
        int indent = isIndented ? 10 : 0;
        int substringWidth = 0, maxSubstringWidth = maxWidth - indent;
        int messageLength = 0;
        String temp = null;
        boolean accept = false;
        Vector vLines = new Vector();
       
        startPos = 0;
        while ((messageLength = message.length() - startPos) > 0) {
            lastSpacePos = 0;
            wordSequence = 0;
            temp = null;
            for (step = 0; (step < messageLength); step++) {
                if (temp != null)  
                    break;
                                
                character = message.charAt(startPos + step);
                // A break point is a space, a newline, or the last character of the remaining
                // text.
                if (character == ' ' || character == '\n' || step == messageLength - 1) {
                    wordSequence++;
                    // The length argument is step, so this measures only the text before the
                    // current break character.
                    substringWidth = font.substringWidth(message, startPos, step);
                    accept = character == '\n' || substringWidth >= maxSubstringWidth || step >= messageLength - 1;
                    if(!accept) {
                        lastSpacePos = step;
                    } else {
                        // If the line is too wide and an earlier space exists, cut at that space
                        // and skip it. Otherwise take everything through the break character, so a
                        // single word wider than the line stays whole.
                        if (substringWidth >= maxSubstringWidth && wordSequence > 1) {
                            temp = message.substring(startPos, startPos + lastSpacePos);
                            startPos += lastSpacePos+1;
                        } else {
                            temp = message.substring(startPos, startPos +step+1);
                            startPos += step+1;
                        }

                        temp = temp.trim();
                        // Lines left empty by trimming, such as those from consecutive newlines,
                        // are dropped.
                        if (temp.length() > 0) {
                            vLines.addElement(temp);
                        }                    
                    }
                }
            }
        }
        messageLength = vLines.size();

        // If there are more rows than one page holds, the text is wrapped again with a 10-pixel
        // indent, which leaves room for the scroll bar; the indented pass does not recurse.
        if (!isIndented && messageLength > (linesPerPage-1)) {
            wrapText(message, drawVersion, true);
        } else {
            this.lines = new String[messageLength];
            for(int i =0; i < messageLength; ++i) {
                this.lines[i] = (String) vLines.elementAt(i);
            }
            if (drawVersion) {
                lines[messageLength-1] = lines[messageLength-1].trim() + " " + tBowlingMidlet.instance.getAppProperty("MIDlet-Version");
            }

            if (messageLength <= (linesPerPage-1)) {
                // no navigation triangles
                lastPage = 0;
            } else {
                // Row 0 of each page holds the page number, so a page shows linesPerPage-2 lines;
                // with 18 rows and 40 lines, 39/16 = 2 gives three pages.
                lastPage = (messageLength-1)/(linesPerPage-2);
            }
        }
    }

    private void paintPage(Graphics g, int page) {
        g.setFont(font);

        int pageOffset = 0;
        int n = linesPerPage - 1;
        // A page past lastPage draws only the cleared background.
        if (page > lastPage) return;

        if (lastPage != 0) {
            g.setColor(0xffcc00);
            // draw page number
            g.drawString((pageIndex+1)+"/"+(lastPage+1), 2, 1, 0);
            pageOffset = 1;
            --n;
        }

        g.setColor(0xffffff);
        // p1 and p2 are the first and last line indexes shown, inclusive; for example, page 2 with
        // n=16 and 40 lines gives p1 32 and p2 47, which is clamped to 39.
        int p1 = page*n;
        int p2 = p1+n-1;
        if (p2 >= lines.length) {
            p2 = lines.length-1;
        }
        int N = p2-p1;
        int vertOffset = 0;

        if (lastPage == 0) {
            // A single page is centred vertically.
            int textHeight = (p2-p1+1)*(lineHeight+1);
            vertOffset = (ScreenSize.height - textHeight) / 2;
        } else {

            // draw triangle
            g.setColor(0xcccccc);
            int triInset = 2;
            int triW = 8;
            int triH = 3;
            int triY = ScreenSize.height - 20;

            // The frame sits at x width-10 and y 3 with height height-20; on 240x299 that is 230,
            // 3, 8, 279, leaving an inner area 4 wide and 275 high.
            g.drawRect(ScreenSize.width - 10, triH, triW, triY);
            // size inside the frame
            int innerW = triW - 2 * triInset;
            int innerH = triY - 2 * triInset;
            g.fillTriangle(
                    ScreenSize.width - 10 + triInset + innerW / 2, triH + triInset,
                    ScreenSize.width - 10 + triInset, triH + triInset + innerW / 2,
                    ScreenSize.width - 10 + triInset + innerW, triH + triInset + innerW / 2
            );
            g.fillTriangle(
                    ScreenSize.width - 10 + triInset + innerW / 2, triH + triInset + innerH,
                    ScreenSize.width - 10 + triInset, triH + triInset + innerH - innerW / 2,
                    ScreenSize.width - 10 + triInset + innerW, triH + triInset + innerH - innerW / 2
            );

            // draw indicator bar
            int barX = ScreenSize.width - 10 + triInset;
            int barY = triH + triInset + innerW/2 + 2;
            int barWidth = innerW + 1;
            int barHeight = innerH - innerW - 4 + 1;
            // The thumb's offset and height are the first visible line and the visible line count
            // as fractions of all lines, scaled to a 268-pixel track on a 299-pixel screen.
            g.fillRect(barX, barY + barHeight * p1/lines.length, barWidth, barHeight * (p2-p1+1) / lines.length);

            g.setColor(0xffffff);
        }

        for (int i = 0; i <=N; ++i) {
            // pageOffset moves the text one row down, below the page number.
            g.drawString(lines[p1+i], 5, vertOffset + (i+pageOffset)*lineHeight+1, 0);
        }

        tBowlingMidlet.drawLabels(g, 165, 0);
    }

    public void draw(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

        paintPage(g, pageIndex);
    }
    
    
    /**
     * The range is inclusive and the messages are returned untrimmed.
     */
    public static String[] getStringRange(int min, int max){
        String result[] = new String[max-min+1];
        for (int i = min; i <= max; ++i) {
            result[i-min] = StringTable.getMessage(i);
        }
        return result;
    }

    /**
     * Each array entry starts a new row, and each embedded newline starts another. A null g only
     * measures, and a negative yEnd means no limit. The return value is the y where the next row
     * would begin.
     */
    public static int drawLines(Graphics g, String[] lines, Font font, int x, int y, int vSpacing, int yEnd, int anchor) {
        if (g != null) {
            g.setFont(font);
        }
        if (yEnd < 0) {
            yEnd = 999999;
        }
        int fontHeight = font.getHeight();
        for (int i = 0; i < lines.length && y < yEnd; y+=fontHeight+vSpacing, i++) {
            int lastBreak = 0;

            // search for line breaks inside the string
            for (int j = 0; j < lines[i].length(); j++) {
                if (lines[i].charAt(j) == '\n') {
                    // Empty segments between consecutive newlines are not drawn but still advance
                    // y.
                    if (g != null && j>lastBreak) {
                        g.drawString(lines[i].substring(lastBreak, j), x, y, anchor);
                    }
                    y += fontHeight+vSpacing;
                    lastBreak = j+1;
                }
            }

            // The text after the last newline is drawn only while y is still on the screen.
            if (g != null && y < ScreenSize.height) {
                g.drawString(lines[i].substring(lastBreak), x, y, anchor);
            }

        }
        return y;
    }

	public boolean onEnter(int keyState) {
		return true;
	}

}
