/*
 * Runs a staged startup display. Stage 0 shows the global logo with optional loading text and a
 * progress bar, stage 1 a caption with an image, stage 2 timed pages of text followed by an image,
 * and stage 3 an animated M3G scene. Each isDone call counts frameCountdown down; at zero,
 * loadStage loads the next stage's content and resets the count, and isDone reports completion
 * once loadStage refuses. Entering with mode 1 jumps straight to stage 2 and exits the application
 * when that stage ends.
 */
package bowling;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.World;
import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;

public class SplashScreen extends Screen
{

  /**
   * The number of frames left in the current stage; loadStage sets it to 74 by default.
   */
  private int frameCountdown = 20;
  private Image logoImage = null;
  private String[] splashLine;
  private String[] ageLine;
  private int inputMode;
  private int currentStage = 0;
  /**
   * A nonzero value turns on the loading text and the red bar in stage 0.
   */
  private int loadProgress = 0;
  protected World scene = null;
  protected long startTime = 0;
  protected Graphics3D renderer;

  protected final static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  public SplashScreen()
  {
    super(0, false);
  }
  public boolean handleKey(int key)
  {
    return false;
  }

  private void drawLogo(Graphics g, int y)
  {
    if (logoImage != null)
    {
      // The logo is placed one font height below the given y.
      y += font.getHeight();
      int x = (ScreenSize.width - logoImage.getWidth()) / 2;
      g.drawImage(logoImage, x, y, 0);
    }
  }

  public void draw(Graphics g)
  {
    switch (currentStage)
    {
      case 0:
        g.setColor(0x000000);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        {
          int xCenter = ScreenSize.width / 2;
          int mainDraw = tBowlingMidlet.drawLogo(g, -1);
          g.setColor(0xffffff);
          if(splashLine != null && splashLine[0] != null)
          {
            PagedTextScreen.drawLines(g, splashLine, font, xCenter, mainDraw, 2, -1, Graphics.TOP | Graphics.HCENTER);

          }
          if(loadProgress > 0)
          {
            {
              g.setColor(0xff0000);
              // The bar grows 2 pixels per frame as the count falls from 74. For example, 64
              // frames left gives a 20-pixel bar that starts a quarter of the way across.
              g.fillRect(xCenter / 2, mainDraw + font.getHeight() + 2, (74 - frameCountdown) * 1 * 2, 5);
            }

          }
          
        }
        break;
      case 1:
      {
        g.setColor(0x000000);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0xffffff);
        // Centres the text and logo as one block, with two font heights for the text. Example:
        // height 320, logo 200, font 15 gives (320 - 230) / 2 = 45. Without the logo the caption
        // alone is centred.
        int logoY = (ScreenSize.height - ((logoImage == null ? 0 : logoImage.getHeight()) + 2*font.getHeight())) / 2;
        logoY = PagedTextScreen.drawLines(g, splashLine, font, ScreenSize.width/2, logoY, 2, -1, Graphics.TOP | Graphics.HCENTER);
        drawLogo(g, logoY);
      }
        break;
      case 2:
      {
        int pageCount = 0;
        if (logoImage != null)
        {
          ++pageCount;
        }
        ++pageCount;
        // With the image, pageCount is 2 and stage 2 starts at 222 frames. From 222 to 148 the
        // page is 0 after clamping, from 147 to 74 it is 1, and from 73 down it is 2, the image.
        // Without the image, pageCount is 1 and the count starts at 148, so only pages 0 and 1
        // show.
        int page = pageCount - frameCountdown/74;
        if(page > 2)
        {
          page = 2;
        }
        if(page < 0)
        {
          page = 0;
        }
        g.setColor(0x000000);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0xffffff);
        if (page == 0)
        {
          // A call with no Graphics and a start of 0 only measures, and its result serves as the
          // block height for vertical centring.
          int lineHeight = PagedTextScreen.drawLines(null, splashLine, font, ScreenSize.width / 2, 0, 2, -1, Graphics.TOP | Graphics.HCENTER);
          int y = (ScreenSize.height - lineHeight) / 2;
          if (pageCount == 0 && logoImage != null)
          {//push text to the top if drawing logo too
            y = 2;
          }
          y = PagedTextScreen.drawLines(g, splashLine, font, ScreenSize.width / 2, y, 2, -1, Graphics.TOP | Graphics.HCENTER);
          if (pageCount == 0)
          {
            drawLogo(g, y);
          }
        }
        else if (page == 1)
        {
          int lineHeight = PagedTextScreen.drawLines(null, ageLine, font, ScreenSize.width / 2, 0, 2, -1, Graphics.TOP | Graphics.HCENTER);
          int y = (ScreenSize.height - lineHeight) / 2;
          if (pageCount == 1 && logoImage != null)
          {
            y = 2;
          }
          PagedTextScreen.drawLines(g, ageLine, font, ScreenSize.width / 2, y, 2, -1, Graphics.TOP | Graphics.HCENTER);
        }
        else
        {
          // The last page shows only the image, a sixth of the way down plus one font height.
          drawLogo(g, ScreenSize.height / 6);
        }

      }
        break;
      case 3:
        int time;
        if(scene != null)
        {
          // Scene time is the number of milliseconds since loadStage began stage 3.
          time = (int)(System.currentTimeMillis() - startTime);
          scene.animate(time);
          if(renderer != null)
          {
            renderer.bindTarget(g);
            renderer.render(scene);
            renderer.releaseTarget();
          }
        }
        break;
      default:
        break;
    }
  }

  public boolean onEnter(int mode)
  {
    inputMode = mode;
    GameModes.releaseLane();
    GameModes.pendingScreen = null;
    GameModes.top = null;
    // Mode 1 skips to stage 2 with progress cleared.
    if(mode == 1)
    {
      loadProgress = 0;
      loadStage(2);
    }
    else
    {
      loadStage(0);
    }
    return true;
  }

  public boolean isDone()
  {
    // Counts down on every call. At zero, mode 1 ends the application after stage 2; otherwise the
    // next stage loads, and completion is reported only when it fails or no stages remain.
    --frameCountdown;
    if (frameCountdown <= 0)
    {
      if(inputMode == 1 && currentStage == 2)
      {
        tBowlingMidlet.exitApp();
        return true;

      }
      return !loadStage(currentStage + 1);
    }
    return false;
  }
  /**
   * During stage 0, a progress update also sets the loading caption.
   */
  public void setProgress(int progress)
  {
    if(currentStage == 0)
    {
      splashLine = new String[1];
      splashLine[0] = StringTable.getMessage(45);
    }
    loadProgress = progress;
  }

  private boolean loadStage(int nextStage)
  {
    final int defaultDuration = 74;

    frameCountdown = defaultDuration;
    if (nextStage < 4)
    {
      // Each stage starts with no text or image, so a stage that throws before setting either one
      // is treated as a failure.
      logoImage = null;
      splashLine = null;
      try
      {
        switch (nextStage)
        {
          case 0:
            tBowlingMidlet.loadAmfLogo();
            if(loadProgress > 0)
            {
              splashLine = new String[1];
              splashLine[0] = StringTable.getMessage(45);
            }
            break;
          case 1:
            splashLine = new String[1];
            splashLine[0] = StringTable.getMessage(141);
            logoImage = Image.createImage("/bowling/content/Vir2.png");

            break;
          case 2:
            splashLine = PagedTextScreen.getStringRange(144, 147);
            ageLine = PagedTextScreen.getStringRange(148, 149);
            // Stage 2 gets 74 frames per text page, plus 74 more for the image. If the image
            // throws, the extra frames are skipped, but the stage still runs because its text is
            // already set.
            frameCountdown += 74;
            logoImage = Image.createImage("/bowling/content/esrb.png");
            if(logoImage != null)
            {
              frameCountdown += 74;
            }
            break;
          case 3:
          {
            renderer = Graphics3D.getInstance();
            Object[] objects = Loader.load("/bowling/content/swerve_splash.m3g");
            scene = (World)objects[0];
            if(scene != null)
            {
              Camera cam = scene.getActiveCamera();
              if(cam != null)
              {
                float[] camProjection = new float[4];
                cam.getProjection(camProjection);
                // The aspect ratio is matched to the screen, so 240 by 320 gives 0.75, while the
                // field of view and clip planes from the file are kept.
                camProjection[ 1 ] = (float) (ScreenSize.width)/ScreenSize.height;
                cam.setPerspective(camProjection[ 0 ], camProjection[ 1 ], camProjection[ 2 ], camProjection[ 3 ]);
              }
            }
            startTime = System.currentTimeMillis();
            // The scene stage lasts 50 frames instead of 74.
            frameCountdown = 50;
            break;
          }
          default:
            break;
        }
      }
      catch (Exception e)
      {
        // Stage 3 never sets text or an image, so any failure while loading the scene ends the
        // sequence.
        if (logoImage == null && splashLine == null)
        {//if there is no image or text, then we bail
          System.out.println("initialization failure");
          return false;
        }
      }
      currentStage = nextStage;
      return true;
    }
    // There are no stages beyond 3, so this ends the sequence.
    return false;
  }
}
