/*
 * Shows the pre-game settings as five PinMenu rows: lane, difficulty, opponent, player and
 * confirm. onEnter rebuilds the rows from static choices that persist across instances. Rows 0 to
 * 2 push a SettingsMenu and row 3 a PlayerSelectScreen, and each of these blocks input until
 * onEnter runs again. Confirm saves and remembers the first bowler and the opponent mode, then
 * either pushes the next state or, when opponentMode is 2, reruns this screen for the second
 * player. While input is blocked, draw copies drawMenu's result into confirmed, which isDone and
 * handleKey report.
 */
package bowling;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;

public class SettingsScreen extends Screen
{
  /**
   * Points to the most recently constructed settings screen.
   */
  public static SettingsScreen instance;
  public static int opponentMode = 0;
  public static int difficulty = 1;
  public static int lane = 0;

  /**
   * These values are kept between instances: the constructor restores the first bowler and the
   * opponent mode from them, and confirm writes them back.
   */
  public static int lastOpponentMode = 0;
  public static int lastOpponent = 0;
  public static int lastBowler = 1;

  protected BowlerModel[] players;
  /**
   * 0 while settings are shown for the first player, 1 during the second pass.
   */
  private int playerIndex;
  private int mode;
  /**
   * Stays -1, which excludes no slot in PlayerSelectScreen, until confirm starts the second pass.
   */
  private int firstBowler = -1;
  private int phase;
  private boolean firstVisit;
  private Screen returnScreen;
  private int nextState;
  private String[] valueLabels;

  protected PinMenu menu;
  private boolean confirmed = false;
  private boolean ready = false;
  private static Image soundCursor;
  private static int cursorOffset;
  private String[] difficultyLabels;
  private String[] opponentLabels;
  
  private boolean showTitle = false;

  public SettingsScreen(BowlerModel p1, BowlerModel p2, int mode,
          int next, Screen returnScreen)
  {
    super(14, false);
    instance = this;
    {
      difficultyLabels = new String[3];
      int d = 0;
      difficultyLabels[d++] = StringTable.getMessage(20);
      difficultyLabels[d++] = StringTable.getMessage(21);
      difficultyLabels[d++] = StringTable.getMessage(22);
    }
    {
      opponentLabels = new String[3];
      int d = 0;
      opponentLabels[d++] = StringTable.getMessage(24);
      opponentLabels[d++] = StringTable.getMessage(25);
      opponentLabels[d++] = StringTable.getMessage(27);
    }
    players = new BowlerModel[2];
    players[0] = p1;
    players[1] = p2;
    // Bowler indices are 1-based, so the saved bowler is forced into 1..4 before it is selected.
    if(lastBowler <= 0 || lastBowler > 4)
    {
      lastBowler = 1;
    }
    if(players[0] != null)
    {
      // Restores the last confirmed bowler for the first player.
      players[0].select(lastBowler);
    }
    opponentMode = lastOpponentMode;
    // With a single loaded bowler, mode and opponentMode are both forced to 0. Otherwise mode 1
    // forces a nonzero opponentMode and mode -1 forces 0.
    if(BowlerModel.loadedCount > 1)
    {
      this.mode = mode;
      if(mode == 1)
      {
        if(opponentMode == 0)
        {
          opponentMode = 1;
        }
      }
      else if(mode == -1)
      {
        opponentMode = 0;

      }
    }
    else
    {
      this.mode = 0;
      opponentMode = 0;
    }

    nextState = next;
    this.returnScreen = returnScreen;

    // The row order is lane, difficulty, opponent, player, confirm, and the row indices in
    // handleKey follow it.
    valueLabels = new String[5];
    try
    {
      // A load failure is printed, and construction carries on with soundCursor left as it was.
      soundCursor = Image.createImage("/bowling/content/soundCursor.png");
      cursorOffset = soundCursor.getWidth() / 2;
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    menu = new PinMenu(true, true, false, 1, 0, null, 0, 0);
    // Passed to setItems on the first onEnter only, then cleared.
    firstVisit = true;

  }

  public boolean isDone()
  {
    return confirmed;
  }

  public void draw(Graphics g)
  {
    // While input is blocked after an action, the menu's draw result becomes confirmed, which
    // isDone returns.
    boolean defer = menu.drawMenu(g, inputBlocked);

    if (inputBlocked)
    {
      confirmed = defer;
      int x;
      if (showTitle)
      {
        x = menu.itemWidth;
        int y = ScreenSize.height / 2;
        g.setColor(-1);
        g.setFont(Fonts.menuFont);
        g.drawString(StringTable.getMessage(45), x, y, Graphics.TOP | Graphics.LEFT);
      }
    }
    else
    {
      // The confirm row uses label 136; the other rows use 134.
      tBowlingMidlet.drawLabels(g, 165, menu.getSelectedIndex() != 4 ? 134 : 136);
    }
  }

  public boolean onEnter(int mode)
  {
    // opponentMode and difficulty are clamped to their label arrays before being used as indices.
    // lane is not clamped and picks message 34 plus lane, so lane 0 reads message 34.
    if(opponentMode >= opponentLabels.length || opponentMode < 0)
    {
      opponentMode = 0;
    }
    if (playerIndex == 1 && opponentMode == 2)
    {
      // In the second pass with opponentMode 2, the opponent row shows message 26 instead of a
      // label from opponentLabels.
      valueLabels[2] = new StringBuffer().append(StringTable.getMessage(23)).
              append(" ").append(StringTable.getMessage(26)).toString();
    }
    else
    {
      valueLabels[2] = new StringBuffer().append(StringTable.getMessage(23)).
              append(" ").append(opponentLabels[opponentMode]).toString();
    }
    if (difficulty >= difficultyLabels.length || difficulty < 0)
    {
      difficulty = 0;
    }
    valueLabels[1] = new StringBuffer().append(StringTable.getMessage(19)).append(" ").append(difficultyLabels[difficulty]).toString();
    valueLabels[0] = new StringBuffer().append(StringTable.getMessage(33)).append(" ").append(
            StringTable.getMessage(34 + lane)).toString();
    valueLabels[3] = new StringBuffer().append(StringTable.getMessage(28)).append(" ").append(players[playerIndex].getName()).toString();
    valueLabels[4] = StringTable.getMessage(38);
    menu.setItems(valueLabels, firstVisit);
    firstVisit = false;
    // On the second player's pass with opponentMode 2, the first three rows are disabled, leaving
    // only the player row and the confirm row.
    if(playerIndex == 1 && opponentMode == 2)
    {
      menu.enabled[0] = false;
      menu.enabled[1] = false;
      menu.enabled[2] = false;
    }
    // The cursor always starts on the confirm row.
    menu.setSelectedIndex(4);

      GameModes.apply();
      phase = 2;
      // Re-entry unblocks input and clears the confirmation and the title flag left by the last
      // action.
      inputBlocked = false;
      confirmed = false;
      showTitle = false;
    return true;
  }

  public boolean handleKey(int key)
  {
    // Keys are swallowed while a pushed screen is pending.
    if (inputBlocked)
    {
      return true;
    }
    boolean refreshMenuItems = false;
    // Up and down are separate checks, so a key value carrying both bits runs both moves, in that
    // order.
    if ((key & GameCanvas.UP_PRESSED) != 0)
    {
      menu.selectPrevious();
    }
    if ((key & GameCanvas.DOWN_PRESSED) != 0)
    {
      menu.selectNext();
    }
    if ((key & (KEY_ACTION | KEY_RIGHT_SOFT)) != 0)
    {
      switch (menu.getSelectedIndex())
      {
        case 0:
          // Rows 0 to 2 each open a SettingsMenu on this screen, each with a different selector
          // number.
          tBowlingMidlet.gameScreen.pushState(15, new SettingsMenu(this, 3));
          menu.onVisibility(true);
          inputBlocked = true;
          break;
        case 1:
          tBowlingMidlet.gameScreen.pushState(15, new SettingsMenu(this,2));
          menu.onVisibility(true);
          inputBlocked = true;
          break;
        case 2:
          tBowlingMidlet.gameScreen.pushState(15, new SettingsMenu(this,1));
          menu.onVisibility(true);
          inputBlocked = true;
          break;
        case 3:
          // firstBowler is the first player's 1-based bowler index, which the selector will
          // skip.
          tBowlingMidlet.gameScreen.pushState(15, new PlayerSelectScreen(players[playerIndex], firstBowler));
          // This screen is pushed again after the selector, with state 14.
          tBowlingMidlet.gameScreen.pushState(14, this);
          menu.onVisibility(true);
          inputBlocked = true;
          break;
        case 4:
        {
          // Makes draw show message 45 while input stays blocked after confirm.
          showTitle = true;
          Screen newScreen = returnScreen;
          int state = nextState;
          // For the first of two players, opponentMode 2 reruns this screen for player 2, and any
          // nonzero opponentMode gives player 2 a bowler different from player 1.
          if (playerIndex == 0 && BowlerModel.loadedCount > 1 && players[1] != null)
          {
            players[1].playerType = opponentMode;
            if (opponentMode == 2)
            {
              firstBowler = players[0].getIndex();
              newScreen = this;
              state = 14;
              playerIndex = 1;
            }
            if(opponentMode != 0)
            {
              PlayerSelectScreen.chooseFreePlayer(players[1], players[0]);
            }
          }
            SaveManager.instance.save();
          // Always records the first player's bowler, even on the second pass.
          lastBowler = players[0].getIndex();
          lastOpponentMode = opponentMode;
          tBowlingMidlet.gameScreen.pushState(state, newScreen);
          menu.onVisibility(true);
          inputBlocked = true;

          // Once returnScreen has been pushed it is dropped. The first pass under opponentMode 2
          // pushes this screen instead, so returnScreen is kept for the second pass's confirm.
          if (returnScreen == newScreen)
          {
            returnScreen = null;
          }
        }
        break;
        default:
          refreshMenuItems = true;

          break;
      }
    }
    if ((key & KEY_HOME) != 0)
    {
      // Home opens help from any row, after any action carried by the same key.
      tBowlingMidlet.gameScreen.pushState(12, new HelpScreen());
      menu.onVisibility(true);
      inputBlocked = true;
    }
    // confirmed is set by draw, not here, so this reports the result from an earlier frame.
    return confirmed;
  }
}
