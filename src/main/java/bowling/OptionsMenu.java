/*
 * Lists three options in a PinMenu. On action or right soft it pushes a PagedTextScreen for the
 * chosen option, with this menu as its return screen, and the home key pushes the screen given at
 * construction back under SCREENID_MENU.
 */
package bowling;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import privetia.stringtable.StringTable;

/**
 * Displays high-level options available through the Settings menu.
 */
public class OptionsMenu extends Screen
{
  private int aboutOption = -1;
  private int rulesOption = -1;
  private int controlsOption = -1;
  private int selectedOption = -1;
  private Screen returnScreen;
  private PinMenu menu;
  private String[] optionLabels;
  /**
   * Creates a screen to show Settings options.
   *
   * @param returnScreen The previous screen to return to.
   */
  public OptionsMenu(Screen returnScreen)
  {
    super(6, false);
    {
      // Each index comes from one counter in display order, so c ends as the label count, 3, and
      // the labels fill the array by index.
      int c = 0;
      aboutOption = c++;
      rulesOption = c++;
      controlsOption = c++;
      optionLabels = new String[c];
      optionLabels[aboutOption] = StringTable.getMessage(161);
      optionLabels[rulesOption] = StringTable.getMessage(162);
      optionLabels[controlsOption] = StringTable.getMessage(163);
    }

    menu = new PinMenu(true, true, false, 2, 0, optionLabels,
            165, 136);
    this.returnScreen = returnScreen;

  }

  public boolean handleKey(int key)
  {
    // The index is read before the up or down keys run, but navigation and action are separate
    // branches, so an action always uses the current selection.
    int index = menu.getSelectedIndex();
    if ((key & GameCanvas.UP_PRESSED) != 0)
    {
      menu.selectPrevious();
    }
    else if ((key & GameCanvas.DOWN_PRESSED) != 0)
    {
      menu.selectNext();
    }
    else if ((key & (KEY_ACTION | KEY_RIGHT_SOFT)) != 0)
    {
      if (index == aboutOption)
      {
        // Each page range is a pair of message ids; the about page uses 159 for both ends.
        tBowlingMidlet.gameScreen.pushState(7, new PagedTextScreen(this, 7, 159, 159, true));
      }
      else if (index == rulesOption)
      {
        tBowlingMidlet.gameScreen.pushState(7, new PagedTextScreen(this, 7, 105, 124, true));
      }
      else if (index == controlsOption)
      {
        tBowlingMidlet.gameScreen.pushState(7, new PagedTextScreen(this, 7, 95, 103, true));
      }
      // The action key is consumed even when no option index matches.
      return true;
    }
    else if ((key & KEY_HOME) != 0)
    {
      tBowlingMidlet.gameScreen.pushState(SCREENID_MENU, returnScreen);
      return true;
    }
    // Up and down move the cursor but still report the key as unhandled.
    return false;
  }

  public void draw(Graphics g)
  {
    menu.paint(g);
  }

  public boolean onEnter(int mode)
  {
    return true;
  }

}
