package bowling;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.midlet.MIDlet;

import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;

/**
 * Main midlet for the bowling game.
 */

public class tBowlingMidlet extends MIDlet implements Fonts {

    public static GameScreen gameScreen;

    public static tBowlingMidlet instance;

    public static int powerBalance = 30;    //load with the highest power tolerated
    public static int aimBalance=30;        //load with the largest tolerable deviation

    private static Image amfLogo = null;
    private static Image backgroundImage = null;
    public static Image circleScreenImage = null;
    public static Image smallLogoImage = null;

  private static String locale = null;
  private static String title = null;
	
	/**
	 * Bold font height plus 2 pixels. drawLabels puts text one font height above the bottom edge,
	 * leaving 2 pixels above it.
	 */
	public static int bottomBarHeight = boldFont.getHeight() + 2;

  private static int[] frameScores = null;


    /**
    * Default constructor
    */

    public tBowlingMidlet() {
        instance = this;
    }


    /**
    * startApp is tied into the MIDlet paradigm to launch and resume the
    * application. On the first call (gameScreen is null) it creates the
    * game screen and loads the content; otherwise it calls
    * gameScreen.resumeGame.
    */
    public void startApp() {
        // Only the first start builds the game; later starts only resume it.
        if (gameScreen == null) {
            // load the tolerances here...

            powerBalance = Integer.parseInt(getAppProperty("PowerBalance"));
            // Like PowerBalance, AimBalance must be an integer app property. A missing or
            // non-numeric value makes parseInt throw.
            aimBalance = Integer.parseInt(getAppProperty("AimBalance"));

            Display display = Display.getDisplay(this);
            gameScreen = new GameScreen(display, 67);

			locale = System.getProperty("microedition.locale");
			// The string table has to load before any message lookup. If it fails, the app exits.
			if (StringTable.load(tBowlingMidlet.class, locale, 184, "/bowling/content/messages")) {
				title = StringTable.getMessage(183);
				new SaveManager();
				//Load and initialize the splash screen.
				SplashScreen newScreen = new SplashScreen();
				// The splash screen goes on first so its progress can be advanced while the rest
				// loads.
				gameScreen.pushState(0, newScreen);
				newScreen.setProgress(1);
				new SoundManager();

				BowlerModel.loadAll();


				GameModes.getInstance(); //Make sure we have a GameModes instance.
				AnimationHelper.instance=null;
				IdleScreen.instance=null; // let the garbage collector's sweep clear the unused screens.
			
				//Custom images
				try {
					// A failed image load is ignored and leaves that image null.
					circleScreenImage = Image.createImage("/bowling/content/circle_screen.png");
					smallLogoImage = Image.createImage("/bowling/content/smalllogo.png");
				} catch (Exception ex) {
				}

				gameScreen.pushState(2, new MainMenu2(2));
			
				newScreen.setProgress(4);
			} else {
				System.out.println(" Unable to open string file!!!!");
				exitApp();
			}
		} else {
            gameScreen.resumeGame();

		}
    }


    /**
    * pauseApp is tied into the MIDlet paradigm to pause the game when the
	* app is "pushed" to the background. Do this by calling
	* gameScreen.pauseGame().
    */
    public void pauseApp() {
        // Pausing before startApp has built the screen does nothing.
        if (gameScreen != null)
            gameScreen.pauseGame();
    }

    /**
    * destroyApp is tied into the MIDlet paradigm to shut down the app.
	* Do this by calling gameScreen.stopLoop().
    */
    public void destroyApp(boolean unconditional) {
        if (gameScreen != null) {
            gameScreen.stopLoop();
        }
    }


    /**
     * Load the AMF logo to draw as key art.
     */
    public static void loadAmfLogo() {
        // Loads at most once. On failure amfLogo stays null and the next call tries again.
        if (amfLogo == null) {
            // Find the first hyphen to stip off country abbreviations.
            final int hyphen=(null==locale?-1:locale.indexOf('-'));
            final String localeName = (-1==hyphen?locale:(locale.substring(0,hyphen)));
            final String fileName = "/bowling/content/xtreme logo.png";
            try {

                amfLogo=Image.createImage(fileName);
            }
            catch (Exception e) {
                System.out.println("Can't load AMF logo");
            }
        }
    }

    /**
     * Draw the logo key art.
     * @param g Graphics to draw into. Must not be null.
     * @param yorg y coordinate of the top of the desired position. If negative, centers vertically.
     * @return the bottom y coordinate.
     */
    public static int drawLogo(Graphics g, int yorg) {
        // With a negative yorg the logo is centred. For example, screen height 320 and logo 100
        // give a top of 110 and a return of 210. With no logo, yorg is returned unchanged.
        int ypos = yorg;
        if (amfLogo == null) {
            loadAmfLogo();
        }
        if (amfLogo != null) {
            if ((yorg < 0) && (amfLogo != null)) {
                ypos = (ScreenSize.height - amfLogo.getHeight()) / 2;
            }
            int xpos = (ScreenSize.width - amfLogo.getWidth()) / 2;
            g.drawImage(amfLogo, xpos, ypos, 0);
            ypos += amfLogo.getHeight();
        }
        return ypos;
    }

    /**
     * Compute the bottom y coordinate of the logo.
     * @param yorg y coordinate of the top of the desired position.
     * @return the bottom y coordinate.
     */
    public static int logoBottomY(int yorg) {
        // This never loads the logo, so before the first drawLogo it returns yorg. A negative yorg
        // is not centred here.
        int ypos = yorg;
        if (amfLogo != null) {
            ypos += amfLogo.getHeight();
        }
        return ypos;
    }

    /**
     * Gives the camera the screen's aspect ratio, keeping its field of view, near and far.
     */
    public static void setCamera(Camera cam) {
        float[] camProjection = new float[4];
        cam.getProjection(camProjection);
        cam.setPerspective(camProjection[0], (float) (ScreenSize.width) / ScreenSize.height, camProjection[2], camProjection[3]);
    }

    public static void returnToMenu() {
        // Saves before the screens are popped.
        SaveManager.instance.save();
          gameScreen.discardFrames();

            gameScreen.pushState(1, new SplashScreen());



    }


   public static void exitApp() {
        // The game loop stops before the platform is told the midlet is destroyed. instance is
        // then cleared.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;

    } 
    
    public static void drawBottomBar(Graphics g) {
	    // setColor ignores the top byte, so this is black.
	    g.setColor(0xFF000000);
      	g.fillRect(0, ScreenSize.height - bottomBarHeight, ScreenSize.width, bottomBarHeight);
      	int smallLogoTopY = ScreenSize.height - smallLogoImage.getHeight();
      	// An anchor of 0 means TOP|LEFT, so the logo sits in the bottom-left corner.
      	g.drawImage(smallLogoImage, 0, smallLogoTopY, 0);
      	

	}

	public static void drawLabels(Graphics g, int label1ID, int label2ID) {
        g.setFont(boldFont);
        g.setColor(0xFFFFFFFF);
        int bottomBarTextYPos = ScreenSize.height - boldFont.getHeight();

        // An ID of 0 or less skips that label.
        if (label1ID > 0) {
          String text = StringTable.getMessage(label1ID);
          g.drawString(text, 2, bottomBarTextYPos , Graphics.TOP | Graphics.LEFT);
        }

        if (label2ID > 0) {
          String text = StringTable.getMessage(label2ID);
          int stringWidth = boldFont.stringWidth(text);
          // Right-aligned with a 2-pixel margin: width 240 and text 50 gives x 188.
          g.drawString(text, ScreenSize.width - stringWidth - 2, bottomBarTextYPos, Graphics.TOP | Graphics.LEFT);
        }
    }
}
