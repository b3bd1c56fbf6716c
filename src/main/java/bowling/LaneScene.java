/*
 * Runs the player's throw setup over the 3D lane scene. isDone always returns false; each call
 * measures the wall-clock ms since the last call and moves whichever meter the current state runs.
 * draw turns the meter values into HUD node poses before the scene is rendered, and handleKey
 * advances the state through setState, which switches HUD nodes, cameras and the bowler animation.
 * The bowler's aimOffset, power, posX, posY and aimStep carry the result on.
 */
package bowling;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Image2D;
import privetia.animation.AnimationListener;
import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;

/**
 * Throw-setup screen. OK moves through states 2 (place the bowler) to 5 (swing meter) to 3 (aim
 * meter) to 4 (spin) to 6, which ends it; states 0 and 1 hold the intro.
 */
public class LaneScene extends Screen implements AnimationListener {

	public BowlerModel bowler;
	public GameModes scene;
	private int state;
	/**
	 * Meter movement is scaled by the ms between isDone calls, so meter speed does not depend on
	 * how often isDone is called.
	 */
	long now = 0;
	long lastTime = 0;
	private String message = null;
	private boolean swingDown = true;
	private boolean aimUp = true;
	/**
	 * Aim meter position within minAim to maxAim; draw uses it as the animation time of HUD node
	 * 1.
	 */
	private int aimLevel = 250;

	private int maxSwing = 500;
	private int maxAim = 1066;
	private int minAim = 0;
	private int aimRate = 10;
	private int swingRate = 0;
	/**
	 * Swing meter position within 1 to maxSwing; draw uses it as the animation time of HUD node 2.
	 */
	private int swingPos;
	/**
	 * Captured in draw, so on OK the power takes the value last drawn, not one that a later isDone
	 * call may have moved.
	 */
	private int savedSwing;
	private static Font font = Fonts.systemFont;

	private boolean showMessage = true;

	// CSR background cache
	private Image2D sceneImage = null;
	/**
	 * For each child of laneGroup, whether it was rendering before caching; only those children
	 * are hidden and shown again.
	 */
	private boolean[] hiddenNodes = null;
	private int hiddenCount = 0;
	private boolean cacheActive = false;

	public LaneScene(BowlerModel bowler, GameModes scene) {
		super(SCREENID_OVERLAY, false);
		this.bowler = bowler;
		this.scene = scene;
		message = null;
		showMessage = false;

	}

	/**
	 * Does nothing during a transition. State 1, set by onComplete, becomes state 2 on the next
	 * call.
	 */
	public boolean isDone() {
		if (!inTransition) {
			now = System.currentTimeMillis();
			long diff = now - lastTime;
			lastTime = now;
			if (state == 1) {
				setState(2);
			}
			if (state == 3) {
				if (aimUp) {
					// Multiplies before dividing, so aimRate * diff must reach
					// tBowlingMidlet.aimBalance before the level moves at all.
					aimLevel += aimRate * diff / tBowlingMidlet.aimBalance;
					// The level bounces between minAim and maxAim, reversing at each end.
					if (aimLevel > maxAim) {
						aimLevel = maxAim;
						aimUp = false;
					}
				} else {
					aimLevel -= aimRate * diff / tBowlingMidlet.aimBalance;
					if (aimLevel < minAim) {
						aimLevel = minAim;
						aimUp = true;
					}
				}
			}
			if (state == 5) {
				if (swingDown) {
					swingPos += swingRate * diff / tBowlingMidlet.powerBalance;
					if (swingPos > maxSwing) {
						swingPos = maxSwing;
						swingDown = false;
					}
				} else {
					swingPos -= swingRate * diff / tBowlingMidlet.powerBalance;
					// The swing bounces between 1 and maxSwing.
					if (swingPos < 1) {
						swingPos = 1;
						swingDown = true;
					}
				}
			}
		}
		return false;
	}

	public void draw(Graphics g) {

		// During a transition only the 3D world is rendered: no HUD node is posed and no message
		// is drawn.
		if (inTransition) {
			if (scene.world != null && scene.graphics3D != null) {
				scene.graphics3D.bindTarget(g);
				scene.graphics3D.render(scene.world);
				scene.graphics3D.releaseTarget();
			}

		} else {
			if (state == 0) {
				bowler.seek((int) (now - scene.cameras[0].startTime));
				scene.cameras[0].seek(now);
			} else if (state == 5) {
				savedSwing = swingPos;
				scene.hudNodes[2].animate(swingPos);

			} else if (state == 4) {
				// Maps aimStep -2 to 2 to spin frames 7, 11, 15, 19 and 22. The keys allow -4 to
				// 4, so -3 and -4 give frame 0 and 3 and 4 give frame 30. For example, aimStep 1
				// gives 19*1000/15 = 1266 ms.
				int table = 30;
				switch (bowler.aimStep) {
				case -2:
					table = 7;
					break;
				case -1:
					table = 11;
					break;
				case 0:
					table = 15;
					break;
				case 1:
					table = 19;
					break;
				case 2:
					table = 22;
					break;
				default:
					if(bowler.aimStep < 0)
						table = 0;
					break;
				}
				// frame number at 15 frames per second, in milliseconds
				int time = table * 1000 / 15;
				scene.hudNodes[7].animate(time);
				scene.hudNodes[8].animate(time);
				// Keeps the active camera's rotation axis and replaces only the angle for node 9.
				float[] rotate = new float[4];
				scene.world.getActiveCamera().getOrientation(rotate);
				// Node 9 is set to 15 degrees for each aim step, sign reversed: aimStep 2 gives -30.
				rotate[0] = bowler.aimStep * -15f;
				scene.hudNodes[9].setOrientation(rotate[0], rotate[1], rotate[2],
						rotate[3]);

			} else if (state == 3) {
				// The aim bar takes its pose from the scene's swing start and end times.
				scene.hudNodes[0].animate((int) (scene.swingEnd - scene.swingStart));
				scene.hudNodes[1].animate(aimLevel);
			} else if (state == 2) {
			}
			scene.renderScene(g, now);

			if (message != null) {
				if (AnimationHelper.instance != null) {
					// The message is centred horizontally and drawn four font heights above the
					// bottom of the screen.
					if (showMessage || AnimationHelper.instance.currentFrame < 2) {
						int w = font.stringWidth(this.message);
						int x = (ScreenSize.width - w) / 2;
						int y = ScreenSize.height - font.getHeight() * 4;
						g.setColor(0xffffff);
						g.setFont(font);
						g.drawString(message, x, y, 0);
					}
				}
			}
		}
		tBowlingMidlet.drawBottomBar(g);
		tBowlingMidlet.drawLabels(g, 0, 139);
		scene.drawPinMarkers(g);
	}

	/**
	 * Sets rates from difficulty d: aimRate is 16 + 11d, plus 20 with altPose and plus 5 at d = 0;
	 * swingRate is 10 + 9d. At d = 0 without altPose this gives aim 21 and swing 10; at d = 2 with
	 * altPose it gives aim 58 and swing 28.
	 */
	public boolean onEnter(int oldState) {
		now = System.currentTimeMillis();
		lastTime = now;
		state = 2;

		// set up the timings
		aimRate = 16 + SettingsScreen.difficulty * 11;
		swingRate = 10 + SettingsScreen.difficulty * 9;
		maxSwing = 500;
		if (bowler.altPose) {
			aimRate += 20;
		}
		if (SettingsScreen.difficulty == 0) {
			aimRate += 5;
		}

		// The camera, the HUD nodes 6 and 2 and the bowler are moved together by the left and
		// right keys, so the camera and both HUD nodes start from fixed positions here.
		scene.cameras[3].camera.setTranslation(0, 0, 0);
		scene.hudNodes[6].setTranslation(0, 0, 0);
		scene.hudNodes[2].setTranslation(-0.1f, 21f, 0.0f);
		setState(2);

		// Draws one frame at once, so the placement step is visible before the first tick.
		render(tBowlingMidlet.gameScreen.graphics);

		return true;
	}

	public boolean handleKey(int keys) {
		boolean render = false;
		// Check for the left key
		if ((keys & GameCanvas.LEFT_PRESSED) != 0) {
			// Each step moves the bowler and HUD nodes 6 and 2 by 0.05 and the camera by 0.05 the
			// other way, so the full 0 to 17 range spans 0.85.
			if (state == 2) {
				if (bowler.aimOffset > 0) {
					bowler.aimOffset--;
					scene.hudNodes[6].translate(0.05f, 0, 0);
					scene.hudNodes[2].translate(0.05f, 0, 0);
					scene.cameras[3].camera.translate(-0.05f, 0, 0);
					bowler.rootNode.translate(0.05f, 0, 0);
				}

			} else if (state == 4) {
				// A step is still taken at -3, so aimStep can reach -4; the right key likewise
				// reaches 4.
				if (bowler.aimStep >= -3)
					bowler.aimStep -= 1;
			}

		}

		// Check for the right key
		if ((keys & GameCanvas.RIGHT_PRESSED) != 0) {
			if (state == 2) {
				if (bowler.aimOffset < 17) {
					bowler.aimOffset++;
					scene.hudNodes[6].translate(-0.05f, 0, 0);
					scene.hudNodes[2].translate(-0.05f, 0, 0);
					scene.cameras[3].camera.translate(0.05f, 0, 0);
					bowler.rootNode.translate(-0.05f, 0, 0);
				}

			} else if (state == 4) {
				if (bowler.aimStep <= 3)
					bowler.aimStep++;
			}

		}

		// Check for OK key, advances to the next step of the throw
		if ((keys & KEY_ACTION) != 0) {
			try {
				// Any exception thrown by a step is caught and ignored, leaving render false.
				switch (state) {
				case 2:
					state = 3;

					scene.hudNodes[6].setRenderingEnable(false);

					render = setState(5);
					break;
				case 3:
					float[] translation = new float[3];
					scene.hudNodes[1].getTranslation(translation);
					bowler.posX = translation[0];
					// The aim point's x comes from the aim arrow node; y is fixed at 6.5.
					bowler.posY = 6.5f;
									scene.hudNodes[0].setRenderingEnable(false);
									scene.hudNodes[1].setRenderingEnable(false);

										render = setState(4);
					break;
					
				case 4:
					scene.hudNodes[6].setRenderingEnable(false);
					scene.hudNodes[1].setRenderingEnable(false);
					scene.hudNodes[7].setRenderingEnable(false);
					scene.hudNodes[8].setRenderingEnable(false);
					scene.hudNodes[9].setRenderingEnable(false);
					// The only transition that returns true, ending the throw setup.
					render = setState(6);
					break;
				case 5:
					scene.hudNodes[2].setRenderingEnable(false);
					bowler.power = savedSwing;
					render = setState(3);
					break;
				}
			} catch (Throwable t) {
			}
		}

		// Lost focus
		if ((keys & 0xc000) != 0)
		{
			// Suspends the screen, passing the current time.
			setSuspended(System.currentTimeMillis(), false);

		}
		return render;
	}

	/**
	 * Clears the message, then sets the one for the new state; returns true only for state 6.
	 */
	private boolean setState(int state) {
		boolean exit = false;
		message = null;
		this.state = state;
		switch (this.state) {
		case 2:
			// Reset the bowler
			scene.hudNodes[6].setRenderingEnable(true);
			scene.hudNodes[0].setRenderingEnable(false);
			scene.hudNodes[1].setRenderingEnable(false);
			// Restarts bowler animation kind 0 with the scene as the listener.
			bowler.start(0, scene);
			scene.switchCamera(1);
			message = StringTable.getMessage(53);
			break;
		case 3:
			scene.hudNodes[6].setRenderingEnable(true);
			scene.switchCamera(2);

			// The cache was made under camera 3 in state 5, so it is rendered again here for
			// camera 2's view.
			drawCachedBackground();

			// Difficulty 0 narrows the aim range to 133 to 933 from 0 to 1066.
			if (SettingsScreen.difficulty == 0) {
				minAim = 133;
				maxAim = 933;
			} else {
				minAim = 0;
				maxAim = 1066;
			}
			// The aim meter always starts from the low end of the range.
			aimLevel = minAim;
			scene.hudNodes[0].setRenderingEnable(true);
			scene.hudNodes[1].animate(aimLevel);
			scene.hudNodes[1].setRenderingEnable(true);
			message = StringTable.getMessage(55);
			break;
		case 4:
			scene.switchCamera(2);

			// clean up from enableBackgroundCache
			cleanUpCsrCache();

			scene.hudNodes[1].setRenderingEnable(true);
			scene.hudNodes[7].setRenderingEnable(true);
			scene.hudNodes[8].setRenderingEnable(true);
			scene.hudNodes[9].setRenderingEnable(true);

			message = StringTable.getMessage(56);

			break;
		case 5:
			swingPos = 250;
			// start the bowlers swing
			bowler.start(0, scene);
			scene.switchCamera(3);

			scene.setSubState(3);

			// Hides the static lane children and renders them into the background image, so later
			// frames render only the nodes that remain shown.
			enableBackgroundCache();
			drawCachedBackground();

			scene.hudNodes[2].setRenderingEnable(true);
			swingDown = true;
			message = StringTable.getMessage(54);
			break;
		case 6:
			bowler.rootNode.translate(0.3f, 0.0f, 0.0f);
			exit = true;
			break;
		}
		return exit;
	}

	/**
	 * Only promotes state 0 to state 1; isDone then moves on to state 2.
	 */
	public void onComplete(int time) {
		if (state == 0)
			state = 1;
	}

	public void onMarker(int time) {
	}

	// CSR enable background
	private void enableBackgroundCache() {
		try {
			// release any image left over from a previous cache
			cleanUpCsrCache();

			// Call the garbage collector.
			System.gc();

			// full-screen RGB image the static scene is rendered into
			sceneImage = new Image2D(Image2D.RGB, ScreenSize.width,
					ScreenSize.height);

			hiddenCount = scene.laneGroup.getChildCount();

			// remembers which children were visible
			hiddenNodes = new boolean[hiddenCount];

			// This turns all the visible nodes off.
			for (int i = 0; i < hiddenCount; i++) {
				hiddenNodes[i] = scene.laneGroup.getChild(i)
						.isRenderingEnabled();
				if (hiddenNodes[i]) {
					scene.laneGroup.getChild(i).setRenderingEnable(false);
				}
			}
			cacheActive = true;
		} catch (Throwable t) {
			if (hiddenNodes != null) {
				for (int i = 0; i < hiddenCount; i++) {
					if (hiddenNodes[i]) {
						scene.laneGroup.getChild(i).setRenderingEnable(true);
					}
				}
			}
			cacheActive = false;
			t.printStackTrace();
			System.out.println("Error in setUpCSR code");
		}
	}

	/**
	 * Always leaves cacheActive false, even if restoring the background or the children throws.
	 */
	private void cleanUpCsrCache() {
		try {
			scene.world.getBackground().setImage(null);

			sceneImage = null;

			if (hiddenNodes != null) {
				for (int i = 0; i < hiddenCount; i++) {
					if (hiddenNodes[i]) {
						scene.laneGroup.getChild(i).setRenderingEnable(true);
					}
				}
			}

			hiddenNodes = null;

			hiddenCount = 0;

			// garbage collector again
			System.gc();
		} catch (Throwable t) {
			t.printStackTrace();
			System.out.println("Error in cleanUpCSR");
		}
		cacheActive = false;
	}

	/**
	 * With the cache active, it shows the hidden children and clears the background image so the
	 * old image is not drawn into the new one. It then renders into the image, sets it as the
	 * background and hides the children again. Without a cache, it only shows them.
	 */
	private void drawCachedBackground() {
		try {
			if (sceneImage != null && cacheActive) {
				for (int i = 0; i < hiddenCount; i++) {
					// Re-enable all children that need to be enabled
					if (hiddenNodes[i]) {
						scene.laneGroup.getChild(i).setRenderingEnable(
								true);
					}
				}

				// Unlink the sceneImage
				scene.world.getBackground().setImage(null);

				// render the scene into the cached image
				scene.graphics3D.bindTarget(sceneImage);
				scene.graphics3D.render(scene.world);
				scene.graphics3D.releaseTarget();

				// Link the sceneImage back where it should be
				scene.world.getBackground().setImage(sceneImage);

				for (int i = 0; i < hiddenCount; i++) {
					// Disable the children again now that they are in the background.
					if (hiddenNodes[i]) {
						scene.laneGroup.getChild(i).setRenderingEnable(false);
					}
				}
			} else if (hiddenNodes != null) {
				for (int i = 0; i < hiddenCount; i++) {
					if (hiddenNodes[i]) {
						scene.laneGroup.getChild(i).setRenderingEnable(true);
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			System.out.println("Error in drawCSRBackground");
		}
	}

	// end CSR methods

}
