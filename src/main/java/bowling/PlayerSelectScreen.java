/*
 * Lets the player page through the loaded bowler slots 1 to 4 with left and right, skipping
 * excludedIndex, and applies each step at once to the given BowlerModel. Slots are held 0-based in
 * selectedIndex, so every call into BowlerModel adds 1. Confirming or pressing home sets done,
 * which handleKey and isDone report; home first restores the bowler selected at entry. After a
 * move, direction makes drawArrows show the pressed arrow for two isDone calls.
 */
package bowling;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import privetia.animation.AnimationListener;
import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;

public class PlayerSelectScreen extends Screen implements AnimationListener
{
  private BowlerModel player;
  private long startTime;
  private long lastTime;
  public String[] names;
  /**
   * The excluded bowler as a 1-based slot; -1, or any value outside 1 to 4, excludes nothing.
   */
  private int excludedIndex;
  /**
   * A 0-based slot. The names, portraits and moves index with it, and BowlerModel calls use it
   * plus 1.
   */
  private int selectedIndex = 0;
  private int initialIndex = 0;
  private boolean done;
  private Image leftArrow;
  private Image rightArrow;
  private Image[] portraits;
  private Font nameFont;
  private int delay = 60;
  private int arrowWidth;
  private int arrowHalfHeight;
  private int leftArrowX = -1;
  private int leftArrowY = -1;
  private int rightArrowX = -1;
  private int rightArrowY = -1;
  private int nameX = -1;
  private int nameY = -1;
  private int portraitX = -1;
  private int portraitY = -1;
  private int portraitDrawX = -1;
  private int portraitDrawY = -1;
  /**
   * 0 for no press, 1 after moveLeft and 2 after moveRight; it picks which arrow draws its pressed
   * half.
   */
  private int direction = 0;
  private int frameCount = 0;


  public PlayerSelectScreen(BowlerModel player, int excludedIndex)
  {
    super(15, false);
    this.excludedIndex = excludedIndex;
    this.player = player;
    done = false;
    names = new String[4];
    // Names and portraits stay null for slots that are not loaded, and the moves skip those slots.
    for(int d = 0; d < names.length; ++d)
    {
      if(BowlerModel.isLoaded(d + 1))
      {
        names[ d ] = StringTable.getMessage(29 + d);
      }
    }
    // getIndex is 1-based, so bowler 1 becomes slot 0 here.
    selectedIndex = player.getIndex() - 1;
    initialIndex = selectedIndex;
    nameFont = Fonts.systemFont;

    final int playerOffsetY = 18;
    try
    {
      portraits = new Image[ 4 ];
      for(int d = 0; d < portraits.length; ++d)
      {
        if(BowlerModel.isLoaded(d + 1))
        {
          portraits[ d ] = BowlerModel.loadImage(d + 1);
        }
      }
      // Centres the circle image. For example, a width of 240 and a 200-wide circle give 20, and
      // the arrows sit 6 pixels inside the circle's left and right edges.
      portraitX = (ScreenSize.width - tBowlingMidlet.circleScreenImage.getWidth()) / 2;
      portraitY = (ScreenSize.height - tBowlingMidlet.circleScreenImage.getHeight()) / 2 + playerOffsetY;
      // Every portrait is positioned using the size of the one shown first, whose slot is loaded.
      if(portraits[ selectedIndex ] != null)
      {
        // The portrait is centred, then shifted 4 pixels left and 18 pixels down.
        portraitDrawX = (ScreenSize.width - portraits[ selectedIndex ].getWidth()) / 2 - 4;
        portraitDrawY = (ScreenSize.height - portraits[ selectedIndex ].getHeight()) / 2 + playerOffsetY;
      }

      nameY = ScreenSize.height - nameFont.getHeight() - 25;
      nameX = (ScreenSize.width - nameFont.stringWidth(names[ selectedIndex ])) / 2;

      // The arrows load last, so when one fails the portraits and the name are still placed.
      leftArrow = Image.createImage("/bowling/content/arwL.png");
      rightArrow = Image.createImage("/bowling/content/arwR.png");
      arrowWidth = leftArrow.getWidth();
      arrowHalfHeight = leftArrow.getHeight() / 2;

      leftArrowX = portraitX + 6;
      rightArrowX = portraitX + tBowlingMidlet.circleScreenImage.getWidth() - arrowWidth - 6;
      // Centres the visible half-height arrow vertically. With a height of 320 and a 40-pixel
      // image (half 20), y is 150.
      leftArrowY = (ScreenSize.height - arrowHalfHeight) / 2;
      rightArrowY = leftArrowY;
    }
    catch(Exception e)
    {
      e.printStackTrace();

    }



    // Repeated outside the try so the name is placed even when a step before the first placement
    // threw.
    nameX = (ScreenSize.width - nameFont.stringWidth(names[ selectedIndex ])) / 2;
  }

  public void draw(Graphics g)
  {
    g.setColor(0x000000);
    g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
    drawArrows(g);

    tBowlingMidlet.drawLabels(g, 165, 136);
  }

  public boolean handleKey(int key)
  {
    if((key & GameCanvas.LEFT_PRESSED) != 0)
    {
      moveLeft();
      // The model follows each step at once, not only on confirm.
      player.select(selectedIndex + 1);
    }
    else if((key & GameCanvas.RIGHT_PRESSED) != 0)
    {
      moveRight();
      player.select(selectedIndex + 1);
    }
    else if((key & (KEY_ACTION | KEY_RIGHT_SOFT | KEY_HOME)) != 0)
    {
      if((key & KEY_HOME) != 0)
      {
        // Home undoes browsing by reselecting the bowler from entry, then finishes like a confirm.
        player.select(initialIndex + 1);
      }
      // Blocks further input once the choice is final.
      inputBlocked = true;
      done = true;
      lastTime = System.currentTimeMillis();
    }

    return done;
  }

  public boolean onEnter(int mode)
  {
    startTime = System.currentTimeMillis();
    return true;
  }

  public void moveLeft()
  {
    // Steps back with wraparound until it reaches a loaded slot that is not excluded. For example,
    // from slot 0 with bowler 4 excluded, it goes to slot 3 (bowler 4, skipped) and then to slot
    // 2. It needs at least one other loaded slot to stop.
    do
    {
      --selectedIndex;
      if (selectedIndex < 0)
      {
        selectedIndex = names.length - 1;
      }
    }
    while(!BowlerModel.isLoaded(selectedIndex + 1) || selectedIndex + 1 == excludedIndex);
    nameX = (ScreenSize.width - nameFont.stringWidth(names[ selectedIndex ])) / 2;
    direction = 1;
  }

  public void moveRight()
  {
    // The mirror of moveLeft: it steps forward and wraps from slot 3 to slot 0.
    do
    {
      ++selectedIndex;
      if (selectedIndex >= names.length)
      {
        selectedIndex = 0;
      }
    }

    while(!BowlerModel.isLoaded(selectedIndex + 1) || selectedIndex + 1 == excludedIndex);

    nameX = (ScreenSize.width - nameFont.stringWidth(names[ selectedIndex ])) / 2;
    direction = 2;
  }
  private void drawArrows(Graphics g) 
  {
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    tBowlingMidlet.drawLogo(g, 2);
    // Arrows show only when there is more than one bowler to choose from and both images loaded.
    if(BowlerModel.loadedCount > 1 && leftArrow != null && rightArrow != null)
    {
      {
        {
          // The clip shows half the image height. The normal draw shows the upper half, and the
          // pressed draw lifts the image by that half so that the lower half shows instead.
          g.setClip(leftArrowX, leftArrowY, arrowWidth, arrowHalfHeight);
          if(direction == 1)
          {
            g.drawImage(leftArrow, leftArrowX, leftArrowY - arrowHalfHeight, 0);
          }
          else
          {
            g.drawImage(leftArrow, leftArrowX, leftArrowY, 0);
          }
          g.setClip(rightArrowX, rightArrowY, arrowWidth, arrowHalfHeight);
          if(direction == 2)
          {
            g.drawImage(rightArrow, rightArrowX, rightArrowY - arrowHalfHeight, 0);
          }
          else
          {
            g.drawImage(rightArrow, rightArrowX, rightArrowY, 0);
          }
        }
      }
    }
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

    if(portraits[ selectedIndex ] != null)
    {
      g.drawImage(portraits[ selectedIndex ], portraitDrawX, portraitDrawY, 0);
    }

    g.setColor(0xff000000);
    // A black copy one pixel down and to the right gives the white name a shadow.
    g.drawString(names[ selectedIndex ], nameX + 1, nameY + 1, 0);
    g.setColor(0xffffff);

    g.setFont(nameFont);
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    g.drawString(names[ selectedIndex ], nameX, nameY, 0);
  }


  /**
   * frameCount goes from 0 to 1, then to 2, which wraps to 0 and clears direction, so the pressed
   * arrow lasts two calls.
   */
  public boolean isDone()
  {
    if(direction != 0)
    {
      ++frameCount;
      frameCount %= 2;
      if(frameCount == 0)
      {
        direction = 0;
      }
    }
    return done;
  }

  /**
   * Starts two slots away from model, so 1 and 2 map to 3 and 4, and 3 and 4 map to 1 and 2. It
   * then steps forward, wrapping 4 to 1, until the slot is loaded and differs from model. For
   * example, model 2 with slot 4 unloaded gives 1.
   */
  public static void chooseFreePlayer(BowlerModel free, BowlerModel model)
  {
    int index = model.getIndex();
    if(index <= 2)
    {
      index += 2;
    }
    else
    {
      index -= 2;
    }
    while(!BowlerModel.isLoaded(index) || index == model.getIndex())
    {
      ++index;
      if(index > 4)
      {
        index = 1;
      }
    }
    free.select(index);
  }

  /**
   * These are the AnimationListener callbacks; neither one does anything here.
   */
  public void onMarker(int time)
  {
  
  }
  public void onComplete(int time)
  {
    
  }

}
