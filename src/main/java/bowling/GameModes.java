/*
 * Runs the 3D lane scene for one throw at a time. Lane worlds, their eight cameras and the HUD
 * meshes are loaded from resource files into static fields shared by every instance, and the
 * constructor attaches pins, ball and bowlers to the lane group. startFrame racks the pins and
 * startShot starts the bowler's swing. isDone releases the ball once the swing marker has fired
 * and reports when the shot is over, while draw advances a fixed-point simulation of ball and pins
 * each frame and renders it. Once the ball nears the pins a 3500 ms wait starts, and finishShot
 * then writes the standing pins back into the array given to startFrame.
 */
package bowling;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

import privetia.animation.AnimationListener;
import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;

/**
 * Ball and pins share parallel arrays: index 0 is the ball and 1 to 10 are the pins in rack order,
 * from the head pin row by row.
 */
public final class GameModes extends Screen implements AnimationListener
{
   /**
    * Resource file base names for lanes 0 to 2, filled in by the first loadLane that creates a
    * cache entry.
    */
   protected static String[] laneNames = new String[3];
   
   /**
    * Scene of the current lane; null makes the next loadLane restore or load a lane even when the
    * index is unchanged.
    */
   public static World world = null;
   public static int currentLane = 0;
   public Graphics3D graphics3D = null;
   /**
    * Group inside the lane world that receives the pins, ball, HUD meshes and bowlers.
    */
   public static Group laneGroup;
   private Font font;
   /**
    * Animated by renderScene with the milliseconds since sceneStart.
    */
   public static Object3D laneAnimator;
   /**
    * Eight camera rigs per lane, replaced as a set by loadLane; the constructor selects 1,
    * startShot 4, and draw moves short shots to 5 and then 6 as the ball nears the pins.
    */
   public static CameraAnimator[] cameras = new CameraAnimator[8];
   /**
    * -1 means no camera has been selected yet, so renderScene skips seeking one.
    */
   public int cameraIndex = -1;
   /**
    * Duplicated meshes added to laneGroup: index 0 is the ball, 1 to 10 the pins.
    */
   public Node[] pinNodes = new Node[11];
   /**
    * Slots 0 to 3 hold the meshes from loadHudMeshes and keep their references across lane
    * changes, 4 and 5 stay null, and 6 to 10 are found in the lane world by the constructor and
    * cleared by unloadHud.
    */
   public static Node[] hudNodes = new Node[11];
   /**
    * Per-lane world, group, animated root and cameras, so switching back to a cached lane skips
    * the file load; the constructor empties it.
    */
   private static SceneData[] laneCache = new SceneData[3];
   public BowlerModel bowler;
   /**
    * The array given to startFrame itself, not a copy: finishShot writes into it, entry k standing
    * for pin k+1.
    */
   public boolean[] pinsStanding;
   /**
    * Set when the shot starts with power above 480; long shots stay on camera 4, show a text line
    * and do not write pins back.
    */
   private boolean longShot; 
   private int width;
   private int height;
   private float scale;
   /**
    * Base of elapsed: set at construction, at startShot and again at throwBall.
    */
   private long startTime = 0;
   /**
    * Base for seeking the bowler's swing animation in draw.
    */
   protected long frameStart = 0;
   private long elapsed;
   protected long now;
   protected long sceneStart;
   /**
    * Milliseconds since the previous non-transition draw; updatePhysics steps by 18 times this.
    */
   private long delta;
   private long previousElapsed = 0;
   /**
    * Time the ball first came within 50 inches of the head pin, or 0 before that; the shot ends
    * 3500 ms later.
    */
   private long lastHitTime = 0;
   /**
    * Offsets in inches; height doubles as a visibility flag, since renderScene hides any body
    * whose height is below -14.
    */
   protected PinPose[] pinPoses;
   /**
    * Fixed-point positions in thousandths of an inch, Y decreasing from the ball's start toward
    * the back row: the ball starts at 720000, the head pin sits at 0 and the back row at -31176.
    * The angle is in thousandths of a degree.
    */
   protected PinMotion[] pinMotions;
   /**
    * Velocities in the same units; updatePhysics adds velocity * 18 * delta / 1000 to each
    * position per frame.
    */
   private PinMotion[] pinVelocities;
   /**
    * Entry 0 is true while the ball is in play; for a pin, true means knocked over or parked off
    * the deck. Only bodies flagged here get collision checks, fall handling and, for pins, tilt
    * updates.
    */
   private boolean[] pinDown;
   private boolean[] pinScored;
   /**
    * Phase of the standing-pin wobble in renderScene; resetPins sets it to 0.
    */
   private int[] pinSpin;
   /**
    * Lets throwBall run only once per shot; resetPins clears it.
    */
   private boolean ballThrown;
   /**
    * Release countdown checked by isShotOver; onMarker sets it to 0.
    */
   private int shotTimer;
   /**
    * First contact since startFrame; it gates the hit sound and the settle check in checkGutters.
    */
   private boolean collisionOccurred;
   /**
    * Ball start and aim point in inches, set by startShot and converted to thousandths by
    * throwBall.
    */
   private float launchX;
   private float launchY;
   private float targetX;
   private float targetY;
   /**
    * Remaining hook, aimStep * 160 at release; applySpin turns it into sideways velocity until it
    * is used up.
    */
   private long spin;
   /**
    * Top-left corners of the ten pin circles in the 2D pin diagram, computed once by
    * initPinPositions.
    */
   public static int[] pinScreenX;
   public static int[] pinScreenY;
   public static int pinRadius;
   /**
    * Corners of the grey triangle behind the pin diagram: below the head pin, and outside the two
    * back-row corner pins.
    */
   public static int[] triangleX = new int[3];
   public static int[] triangleY = new int[3];
   private Random random;
   private boolean settled;
   private float[] pinOffsetX;
   private float[] pinOffsetY;
   /** The lane scene of the running game; the release step clears it and pendingScreen. */
   public static GameModes top;
   public static Screen pendingScreen;
   /** The throw step LaneScene reports (3 while the swing meter runs). */
   public int subState;
   /** LaneScene poses the aim bar at swingEnd - swingStart; both stay 0, its rest pose. */
   public long swingStart, swingEnd;
   
   public GameModes(BowlerModel bowler, BowlerModel opponent)
   {
      super(SCREENID_PANEL, false);
      // Set first, so getInstance returns this scene even if a load below fails.
      top = this;
      pinPoses = new PinPose[11];
      pinMotions = new PinMotion[11];
      pinVelocities = new PinMotion[11];
      pinDown = new boolean[11];
      pinScored = new boolean[11];
      pinSpin = new int[11];
      ballThrown = false;
      shotTimer = 20;
      collisionOccurred = false;
      random = new Random();
      settled = false;
      // Metre offsets of the ten pins, head pin first and row by row; 0.1524 m is half the 12-inch
      // spacing and 0.2639644 m one 10.392-inch row, the same rack resetPins builds in fixed
      // point.
      pinOffsetX = new float[] {0.0F, 0.1524F, -0.1524F, 0.3048F, 0.0F, -0.3048F, 0.4572F, 0.1524F, -0.1524F, -0.4572F};
      pinOffsetY = new float[] {0.0F, -0.2639644F, -0.2639644F, -0.5279288F, -0.5279288F, -0.5279288F, -0.79189324F, -0.79189324F, -0.79189324F, -0.79189324F};
      font = Fonts.systemFont;
      graphics3D = Graphics3D.getInstance();
      this.bowler = bowler;
      // All eleven slots must exist, since renderScene and resetPins index every one.
      for (int i = 0; i < 11; ++i)
      {
         pinPoses[i] = new PinPose();
         pinMotions[i] = new PinMotion();
         pinVelocities[i] = new PinMotion();
      }
      
      width = tBowlingMidlet.gameScreen.getWidth();
      height = tBowlingMidlet.gameScreen.getHeight();
      // scale turns diagram inches into pixels: a 200-pixel-high screen gives 1, a 320-pixel one
      // 1.6.
      scale = height / 200.0F;
      startTime = System.currentTimeMillis();
      // Any failure below is only printed, and the rest of the setup is left undone.
      try
      {
         // loadLane fills world, laneGroup and cameras, which every lookup below depends on.
         loadLane(SettingsScreen.lane);
         
         // Every cached lane is dropped right after loading, so a later switch to another lane
         // reads its file again instead of reusing a cached scene.
         for( int i = 0; i < 3; ++i )
         {
            laneCache[i] = null;
         }
         System.gc();
         cameraIndex = -1;
         hudNodes[10] = (Node)world.find( 89193815 );
         World body = (World)Loader.load("/bowling/content/VertLitPinMesh.m3g")[0];
         Group dupBody = (Group)body.find(372823289);
         // Pins 1 to 10 are copies of one mesh; this X spread is replaced by renderScene, which
         // sets each visible pin's translation from pinMotions.
         for( int i = 1; i < 11; i++ )
         {
            pinNodes[i] = (Node)dupBody.duplicate();
            laneGroup.addChild(pinNodes[i]);
            pinNodes[i].setTranslation(0.2F * i, 0.0F, 0.0F);
   
         }
         // Setting slot 6 lets unloadHud later detach the HUD meshes added below.
         hudNodes[6] = (Node) world.find( 212123032 );
         body = (World)Loader.load("/bowling/content/BallMesh.m3g")[0];
         Group dupBall = (Group)body.find(717451966);
         // The ball stays hidden until throwBall enables it.
         pinNodes[0] = (Node)dupBall.duplicate();
         laneGroup.addChild(pinNodes[0]);
         pinNodes[0].translate(0.0F, -4.0F, 0.0F);
         pinNodes[0].setRenderingEnable(false);
         // Needs hudNodes 0 to 3 loaded, which getInstance does when slot 0 is empty.
         laneGroup.addChild(hudNodes[1]);
         laneGroup.addChild(hudNodes[0]);
         hudNodes[6].setRenderingEnable(false);
         hudNodes[0].setRenderingEnable(false);
         hudNodes[1].setRenderingEnable(false);
         laneGroup.addChild(hudNodes[2]);
         hudNodes[2].translate(0.3F, 21.0F, 0.0F);
         hudNodes[2].setRenderingEnable(false);
         laneGroup.addChild(hudNodes[3]);
         hudNodes[7] = (Node) world.find( 828540174 );
         hudNodes[8] = (Node) world.find( 890242064 );
         hudNodes[9] = (Node) world.find( 211940908 );
         hudNodes[7].setRenderingEnable(false);
         hudNodes[8].setRenderingEnable(false);
         hudNodes[9].setRenderingEnable(false);
         bowler.attachTo(laneGroup);
         if (opponent != null)
         {
            // The second bowler is attached only for a non-zero playerType.
            if (opponent.playerType != 0)
            {
               opponent.attachTo(laneGroup);
            }
         }
         // Camera 1 is used until startShot selects 4; switchCamera starts its animation from 0.
         switchCamera(1);
         
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      // Lane animation time counts from here, after all loading.
      sceneStart = System.currentTimeMillis();
   }

   /**
    * Loads the HUD meshes once, before any lane scene is built, and returns the running one.
    */
   public static GameModes getInstance()
   {
      // unloadHud never clears slot 0, so after one successful load the HUD files are not read
      // again. Returns null until a GameModes has been constructed.
      if (hudNodes[0] == null)
      {
         loadHudMeshes();
      }
      return top;
   }

   /**
    * Loads the lane the settings chose, after each change of a setting.
    */
   public static void apply()
   {
      // loadLane refreshes the pin-marker visibility even when the lane is unchanged, so a
      // difficulty change takes effect here.
      loadLane(SettingsScreen.lane);
   }

   /**
    * Releases the running game's lane: the HUD is detached and the next game loads its lane afresh.
    */
   public static void releaseLane()
   {
      // unloadHud acts only while world is set, so it must run before world is cleared.
      unloadHud();
      world = null;
   }

   public boolean onEnter(int state)
   {
      // Always true, since startShot always returns true.
      return startShot(state);
   }

   /**
    * Done once the ball has finished; the standing pins are then written back.
    */
   public boolean isDone()
   {
      // isShotOver also releases the ball once the swing marker has fired, so repeated calls drive
      // the throw as well as detect its end.
      if (isShotOver())
      {
         finishShot();
         return true;
      }
      return false;
   }

   public void setSubState(int state)
   {
      subState = state;
   }

   /**
    * Makes lane i current, restoring it from laneCache or loading its file and building its eight
    * cameras; i must be 0 to 2. Returns false only when loading throws, which leaves world null
    * and the cache entry empty, so the next call tries again.
    */
   public static final boolean loadLane(int i)
   {
      // When i is already current and a world is present nothing is loaded, but marker visibility
      // is still refreshed below.
      if (currentLane != i || world == null)
      {
         if (laneCache[i] == null)
         {
            laneCache[i] = new SceneData();
            // Names are set when the first cache entry is created and kept after the constructor
            // empties the cache.
            if (laneNames[0] == null)
            {
               laneNames[0] = "ClassicLane";
               laneNames[1] = "ExtremeLane";
               laneNames[2] = "SpaceLane";
            }
         }
         // A cached world restores every static that a load would set, without touching the HUD.
         if (laneCache[i].world != null)
         {
            currentLane = i;
            world = laneCache[currentLane].world;
            laneGroup = laneCache[currentLane].group;
            laneAnimator = laneCache[currentLane].root;
            for( int j = 0; j < 8; ++j)
            {
               cameras[j] = laneCache[currentLane].cameras[j]; 
            }
         }
         else
         {
            // The HUD is detached from the old lane group before that group is replaced.
            unloadHud();
            world = null;
            try
            {
               World body = (World)Loader.load("/bowling/content/" + laneNames[i] + ".m3g")[0];
               currentLane = i;
               laneAnimator = body.find( 654573750 );
               // The same node is hidden again by the constructor, which keeps it as hudNodes[6].
               Node field = (Node) body.find( 212123032 );
               field.setRenderingEnable(false);
               laneGroup = (Group) body.find( 421721094 );
               World body2 = (World)Loader.load("/bowling/content/LaneCamera.m3g")[0];
               // A duplicate of the group in LaneCamera.m3g joins the lane group and so becomes
               // part of the world searched below.
               Group dupBody = (Group)(body2.find(960876288)).duplicate();
               laneGroup.addChild(dupBody);
               Camera camera = (Camera)body.find( 550847062 );
               Node camNode = (Node)body.find(3286413);
               cameras[0] = new CameraAnimator(camera, camNode);
               // Camera 0's track is checked for null before its controller is used; cameras 3, 4,
               // 5 and 7 take track 0 directly.
               AnimationTrack cameraTrack = camNode.getAnimationTrack(0);
               if (cameraTrack != null)
               {
                  AnimationController cameraAnim = cameraTrack.getController();
                  cameras[0].applyController(cameraAnim);
               }
               camera = (Camera)body.find( 698435097 );
               camNode = (Node)body.find(645402374);
               cameras[1] = new CameraAnimator(camera, camNode);
               camera = (Camera)body.find( 386226022 );
               camNode = (Node)body.find(740887483);
               cameras[2] = new CameraAnimator(camera, camNode);
               camera = (Camera)body.find( 591584120 );
               camNode = (Node)body.find(972449987);
               cameras[3] = new CameraAnimator(camera, camNode);
               AnimationController pitchAnim = camNode.getAnimationTrack(0).getController();
               cameras[3].applyController(pitchAnim);
               camera = (Camera)body.find( 677032967 );
               camNode = (Node)body.find(122899492);
               cameras[4] = new CameraAnimator(camera, camNode);
               AnimationController nodeMoveAnimController = camNode.getAnimationTrack(0).getController();
               cameras[4].applyController(nodeMoveAnimController);
               camera = (Camera)body.find( 224682331 );
               camNode = (Node)body.find(338277576);
               cameras[5] = new CameraAnimator(camera, camNode);
               AnimationController wobbleAnimController = camNode.getAnimationTrack(0).getController();
               cameras[5].applyController(wobbleAnimController);
               camera = (Camera)body.find( 903754388 );
               camNode = (Node)body.find(804157965);
               cameras[6] = new CameraAnimator(camera, camNode);
               camera = (Camera)body.find( 397670919 );
               camNode = (Node)body.find(405975258);
               cameras[7] = new CameraAnimator(camera, camNode);
               AnimationController propAnim = camNode.getAnimationTrack(0).getController();
               cameras[7].applyController(propAnim);
               // Camera 1 is made active both in the world and in tBowlingMidlet, as switchCamera
               // does.
               tBowlingMidlet.setCamera( cameras[1].camera );
               body.setActiveCamera( cameras[1].camera );
               // Assigned last, so a failure anywhere above leaves world null.
               world = body;
            }
            catch (Exception ex)
            {
               return false;
            }
            // Only a fully built lane reaches the cache.
            laneCache[currentLane].world = world;
            laneCache[currentLane].group = laneGroup;
            laneCache[currentLane].root = laneAnimator;
            for( int j = 0; j < 8; ++j)
            {
               laneCache[currentLane].cameras[j] = cameras[j];
            }
         }
      }
      updateMarkerVisibility();
      return true;
   }

   public static final void loadHudMeshes()
   {
      // A failure stops the remaining loads and leaves the later slots null; the error is only
      // printed.
      try
      {
         World bar = (World)Loader.load("/bowling/content/AimBar.m3g")[0];
         Group aimBar = (Group)(bar.find(966890369));
         hudNodes[0] = (Node)aimBar.duplicate();
         Group aimArrow = (Group)(bar.find(255056108));
         hudNodes[1] = (Node)aimArrow.duplicate();
         System.gc();
         World meter = (World)Loader.load("/bowling/content/PowerMeterMesh.m3g")[0];
         Group meterMesh = (Group)(meter.find(557958984));
         hudNodes[2] = (Node)meterMesh.duplicate();
         System.gc();
         World spin = (World)Loader.load("/bowling/content/SpinArrows.m3g")[0];
         Group spinArrows = (Group)(spin.find(421721094));
         hudNodes[3] = (Node)spinArrows.duplicate();
         // Slots 4 and 5 are kept null, and unloadHud skips null slots.
         hudNodes[4] = null;
         hudNodes[5] = null;
         System.gc();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   public static final void updateMarkerVisibility()
   {
      if (world != null)
      {
         // Markers show only when difficulty is 0, the same value that enables bumper bounces.
         Node pinSquares = (Node) world.find( 24237550 );
         if (SettingsScreen.difficulty == 0)
         {
            pinSquares.setRenderingEnable(true);
         }
         else
         {
            pinSquares.setRenderingEnable(false);
         }
      }
   }

   public static final void unloadHud()
   {
      // hudNodes[6] is set only by the constructor, just before it attaches the HUD, and is
      // cleared below, so the removal runs at most once per constructed scene.
      if( world != null && hudNodes[6] != null && laneGroup != null )
      {
         // Slots 0 to 5 are only detached and kept for the next lane; slots 6 to 10 belong to this
         // world and are dropped.
         for( int i = 0; i <= 5; i++ )
         {
            if( hudNodes[i] != null )
            {
               laneGroup.removeChild(hudNodes[i]);
            }
         }
         for( int i = 6; i < 11; i++ )
         {
            hudNodes[i] = null;
         }
      }
   }

   public final boolean startShot(int i)
   {
      // Camera 4 stays active until draw moves a short shot to 5 or 6.
      switchCamera(4);
      
      // aimOffset 0 gives -21 inches (left lane edge), 8 the centre and 16 +21. launchY
      // is the ball's start Y in inches, 720.
      launchX = -21.0F + 2.625F * bowler.aimOffset;
      launchY = 720.0F;
      // posX/posY are in metres; dividing by 0.0254 gives inches, with X negated to match
      // renderScene.
      targetX = -bowler.posX / .0254F;
      targetY = bowler.posY / .0254F;
      // The long-shot test uses the power before the three-quarter cut below: power 600 is a long
      // shot and then becomes 450 unless altPose is set.
      if (bowler.power > 480)
      {
         longShot = true;
         bowler.start(1, this);
      }
      else
      {
         longShot = false;
         bowler.start(0, this);
      }
      if (!bowler.altPose)
      {
         bowler.power *= 3;
         bowler.power /= 4;
      }
      // Both clocks restart, so the swing animation and elapsed time count from the start of this
      // shot.
      startTime = System.currentTimeMillis();
      frameStart = System.currentTimeMillis();
      ballThrown = false;
      lastHitTime = 0;
      // The ball is released by isShotOver once shotTimer reaches zero, through onMarker when
      // the bowler's release marker is reached.
      shotTimer = 19;
      return true;
   }

   public final boolean isShotOver()
   {
      // While inTransition is set, nothing advances.
      if (!inTransition)
      {
         if (!ballThrown && shotTimer <= 0)
         {
            throwBall();
         }
         // now is refreshed only by draw, so the 3500 ms wait is measured against the last drawn
         // frame.
         if (lastHitTime != 0L && lastHitTime + 3500L < now)
         {
            return true;
         }
      }
      return false;
   }

   public final void finishShot()
   {
      // Long shots leave the array untouched; otherwise entry k becomes true exactly when pin k+1
      // was neither knocked down nor parked.
      if (!longShot)
      {
         for (int i = 1; i < 11; ++i)
         {
            pinsStanding[i - 1] = !pinDown[i];
         }
      }
      pinNodes[0].setRenderingEnable(false);
   }

   public final void resume(long l, boolean flag)
   {
      super.resume(l, flag);
      if (!inTransition)
      {
         // Every timestamp moves forward by l minus Screen.timestamp, so elapsed times, the lane
         // animation and the 3500 ms wait skip that gap; a gap of 2000 moves lastHitTime from
         // 10000 to 12000. This local delta hides the frame-delta field.
         long delta = l - Screen.timestamp;
         startTime += delta;
         frameStart += delta;
         now += delta;
         sceneStart += delta;
         // 0 means no hit yet and must stay 0.
         if (lastHitTime != 0L)
         {
            lastHitTime += delta;
         }
      }
   }

   public final void draw(Graphics g)
   {
      // During a transition the scene is redrawn without advancing time or physics.
      if (inTransition)
      {
         if (world != null && graphics3D != null)
         {
            try
            {
               graphics3D.bindTarget(g);
               graphics3D.render(world);
            }
            finally
            {
               graphics3D.releaseTarget();
            }
         }
      } 
      else
      {
         now = System.currentTimeMillis();
         elapsed = now - startTime;
         // throwBall resets previousElapsed together with startTime, so the first physics step
         // after release covers only the time since release.
         delta = elapsed - previousElapsed;
         // Simulation and the bowler's animation stop 3500 ms after lastHitTime, while the scene
         // keeps rendering.
         if (lastHitTime == 0L || lastHitTime + 3500L >= now)
         {
            if (pinPoses[0].offsetY >= 200.0F)
            {
               // The bowler's swing is sought to the milliseconds since frameStart while the ball
               // pose is at least 200 inches from the head pin.
               bowler.seek((int)(now - frameStart));
            }
            if (ballThrown)
            {
               updatePhysics();
               // Short shots change camera by the ball's distance from the head pin: under 100
               // inches camera 6, else under 400 inches camera 5; 350000 gives 5 and 90000 gives
               // 6. Both hide the bowler.
               if (!longShot)
               {
                  if (pinMotions[0].posY < 100000)
                  {
                     if (cameraIndex != 6)
                     {
                        switchCamera(6);
                        bowler.rootNode.setRenderingEnable(false);
                     }
                  }
                  else if (pinMotions[0].posY < 400000 && cameraIndex != 5)
                  {
                     bowler.rootNode.setRenderingEnable(false);
                     switchCamera(5);
                  }
               }
            }
         }
         renderScene(g, now);
         // Long shots show StringTable entry 151 in white, centred, two text lines above the
         // bottom of the screen.
         if (ballThrown && longShot)
         {
            g.setColor(16777215);
            String text = StringTable.getMessage(151);
            int textX = (ScreenSize.width - font.stringWidth(text)) / 2;
            int textY = ScreenSize.height - font.getHeight() * 2;
            g.setFont(font);
            g.drawString(text, textX, textY, 0);
         }
         previousElapsed = elapsed;
      }
      // The pin diagram is drawn over every camera except 6.
      if (cameraIndex != 6)
      {
         drawPinMarkers(g);
      }
      tBowlingMidlet.drawBottomBar(g);
      tBowlingMidlet.drawLabels(g, 0, 139);
   }

   public final void throwBall()
   {
      ballThrown = true;
      startTime = System.currentTimeMillis();
      previousElapsed = 0L;
      // Positions switch from inches to thousandths of an inch here.
      pinMotions[0].posX = (long)(launchX * 1000.0F);
      pinMotions[0].posY = (long)(launchY * 1000.0F);
      pinVelocities[0].posX = (long)(targetX * 1000.0F) - pinMotions[0].posX;
      pinVelocities[0].posY = (long)(targetY * 1000.0F) - pinMotions[0].posY;
      // The direction is normalised to Manhattan length 1000 and then scaled by (3000 + 14 *
      // power) / 1000: from (0, 720) toward (0, 0) with power 300 this gives (0, -1000) and then
      // (0, -7200), so a 20 ms frame moves the ball 7200 * 360 / 1000 = 2592 thousandths.
      normalize(pinVelocities[0]);
      pinVelocities[0].posX *= 3000 + bowler.power * 14;
      pinVelocities[0].posY *= 3000 + bowler.power * 14;
      pinVelocities[0].posX /= 1000L;
      pinVelocities[0].posY /= 1000L;
      spin = bowler.aimStep * 160L;
      // Flagging the ball in pinDown makes updatePhysics run its spin, gutter and collision
      // checks.
      pinDown[0] = true;
      for (int i = 0; i < 11; ++i)
      {
         pinScored[i] = false;
      }
      pinNodes[0].setRenderingEnable(true);
   }

   protected final void initPinPositions()
   {
      PinPose pose = new PinPose();
      pinScreenX = new int[10];
      pinScreenY = new int[10];
      // Pin circles use a 2.375-inch radius in diagram units, at least 1 pixel.
      pinRadius = (int)(2.375F * scale);
      if (pinRadius < 1)
      {
         pinRadius = 1;
      }
      for (int i = 0; i < 10; ++i)
      {
         // With a 200-pixel height (scale 1) the head pin's centre lands at 15% of the width and
         // 45 pixels down, the second row at about 34 and the back row at about 13; X is negated,
         // so an offset of 0.1524 moves 6 pixels left.
         pose.offsetX = -pinOffsetX[i] / 0.0254F * scale + 0.15F * width;
         pose.offsetY = (pinOffsetY[i] / 0.0254F + 45.0F) * scale;
         pinScreenX[i] = (int)pose.offsetX - pinRadius;
         pinScreenY[i] = (int)pose.offsetY - pinRadius;
         // Triangle corners lie 3.2 radii below the head pin and 3 radii up and outward from
         // back-row entries 6 and 9.
         if (i == 0)
         {
            triangleX[0] = (int)pose.offsetX;
            triangleY[0] = (int)(pose.offsetY + 3.2F * pinRadius);
         }
         else if (i == 6)
         {
            triangleX[1] = (int)(pose.offsetX - 3.0F * pinRadius);
            triangleY[1] = (int)(pose.offsetY - 3.0F * pinRadius);
         }
         else if (i == 9)
         {
            triangleX[2] = (int)(pose.offsetX + 3.0F * pinRadius);
            triangleY[2] = (int)(pose.offsetY - 3.0F * pinRadius);
         }
      }
   }

   public final void drawPinMarkers(Graphics g)
   {
      g.setColor(0x707070);
      g.fillTriangle(triangleX[0], triangleY[0], triangleX[1], triangleY[1], triangleX[2], triangleY[2]);
      int background = 16777215;
      int shadow = 0;
      int rectangleSize = pinRadius * 2;
      int smallRectangleSize = pinRadius * 2 - 2;
      // Only standing pins are drawn: a light grey circle with a white one 2 pixels smaller at the
      // same corner, leaving a grey rim on the right and bottom. Needs initPinPositions to have
      // run.
      for (int pin = 0; pin <= 9; ++pin)
      {
         if (!pinDown[pin + 1])
         {
            g.setColor(13421772);
            g.fillRoundRect(pinScreenX[pin], pinScreenY[pin], rectangleSize, rectangleSize, rectangleSize, rectangleSize);
            g.setColor(background);
            g.fillRoundRect(pinScreenX[pin], pinScreenY[pin], smallRectangleSize, smallRectangleSize, smallRectangleSize, smallRectangleSize);
         }
      }
   }

   public final float getPinX(int pin)
   {
      // Inch-to-metre conversion with X negated, matching how renderScene places the 3D nodes.
      return -pinPoses[pin].offsetX * 0.0254F;
   }

   public final float getPinY(int pin)
   {
      return pinPoses[pin].offsetY * 0.0254F;
   }

   public final void renderScene(Graphics g, long currentTime)
   {
      // Skipped while no camera is selected (-1).
      if (cameraIndex >= 0)
      {
         cameras[cameraIndex].seek(currentTime);
      }
      laneAnimator.animate((int)(currentTime - sceneStart));
      // Before release the ball pose follows the aim; aimOffset 8 places it at X 0, 720 inches up
      // the lane.
      if (!ballThrown)
      {
         launchX = -21.0F + 2.625F * bowler.aimOffset;
         launchY = 720.0F;
         pinPoses[0].offsetX = launchX;
         pinPoses[0].offsetY = launchY;
      }
      for (int i = 0; i < 11; ++i)
      {
         // Bodies parked by resetPins (height -15) or dropped by updatePinFall (height -17) fall
         // under -14 and are hidden, not moved.
         if (pinPoses[i].height < -14.0F)
         {
            pinNodes[i].setRenderingEnable(false);
         }
         else
         {
            // Knocked pins tilt by angle / 1000 degrees about the axis (-axisX, axisY, 0); the
            // 90000 cap gives 90 degrees.
            if (i != 0 && pinDown[i])
            {
               pinNodes[i].setOrientation(pinMotions[i].angle * 0.001F, -(float)pinMotions[i].axisX, (float)pinMotions[i].axisY, 0.0F);
            }
            else if (pinSpin[i] != 0)
            {
               // pinSpin maps to a triangle wave of period 2800 and amplitude 7 degrees: 700 gives
               // -7, 1400 gives 0, 2100 gives 7 and 2450 gives 3.
               int tempSpin = pinSpin[i];
               int rot = 0;
               if (tempSpin > 2100)
               {
                  tempSpin = (2800 - tempSpin) / 100;
               }
               else if (tempSpin > 700)
               {
                  tempSpin = (tempSpin - 1400) / 100;
               }
               else
               {
                  tempSpin = -tempSpin / 100;
               }
               pinMotions[i].axisX = 0;
               pinMotions[i].axisY = 1000L;
               pinMotions[i].angle = tempSpin;
               pinNodes[i].setOrientation(tempSpin, 0.0F, 1000L, 0.0F);
            }
            // motion is kept in thousandths of an inch; convert to metres
            float x = -pinMotions[i].posX * .0254e-3F;
            float y = pinMotions[i].posY * .0254e-3F;
            float z = pinMotions[i].posZ * .0254e-3F;
            pinNodes[i].setTranslation(x, y, z);
         }
      }
      if (world != null && graphics3D != null)
      {
         // releaseTarget sits in finally, so the target is released even when render throws.
         try
         {
            graphics3D.bindTarget(g);
            graphics3D.render(world);
         }
         finally
         {
            graphics3D.releaseTarget();
         }
      }
   }

   public final long speedOf(PinMotion p)
   {
      long speed;
      // Manhattan length |x| + |y|, not the Euclidean one.
      speed = Math.abs(p.posX) + Math.abs(p.posY);
      return speed;
   }

   public final void normalize(PinMotion p)
   {
      long speed;
      speed = speedOf(p);
      if (speed != 0L)
      {
         // Multiplying before dividing keeps precision: (3000, -4000) has length 7000 and becomes
         // (428, -571), which sums to 999 after truncation. A zero vector is left unchanged.
         p.posX *= 1000L;
         p.posY *= 1000L;
         p.posX /= speed;
         p.posY /= speed;
      }
   }

   private final boolean isInLane(PinMotion pinMotion)
   {
      // Spans from 41176 behind the head pin (10 inches past the back row) to 726000 (6 inches
      // beyond the ball's start), strictly inside the 21-inch lane edges.
      if (pinMotion.posY > -41176L && pinMotion.posY < 726000L && pinMotion.posX > -21000L && pinMotion.posX < 21000L)
      {
         return true;
      }
      return false;
   }

   final void checkGutters(long ns, long dt)
   {
      // Past a lane edge the ball sinks along a slope 4297 wide to Z -3500 at |X| 25297, where it
      // is held with no sideways speed; X -23000 gives Z 3500 * -2000 / 4297 = -1629, and X 23000
      // gives the same.
      if (pinMotions[0].posX < -21000L)
      {
         if (pinMotions[0].posX <= -25297)
         {
            pinMotions[0].posX = -25297L;
            pinMotions[0].posZ = -3500L;
            pinVelocities[0].posX = 0L;
         }
         else
         {
            pinMotions[0].posZ = 3500L * (pinMotions[0].posX + 21000L) / 4297L;
         }
      }
      else if (pinMotions[0].posX > 21000L)
      {
         if (pinMotions[0].posX >= 25297L)
         {
            pinMotions[0].posX = 25297L;
            pinMotions[0].posZ = -3500L;
            pinVelocities[0].posX = 0L;
         }
         else
         {
            pinMotions[0].posZ = -3500L * (pinMotions[0].posX - 21000L) / 4297L;
         }
      }
      // ns is the physics step, 18 * delta. Once set, settled ends this check until resetPins
      // clears it.
      if (!collisionOccurred && !settled && pinMotions[0].posY < 120000L)
      {
         long p0y = pinMotions[0].posY;
         long xdiff = 0L;
         long ydiff = (ns * pinVelocities[0].posY) / 1000L;
         boolean found = false;
         // step the ball forward until it is past every standing pin; a frame with no time or
         // no forward travel gives no step and waits for the next frame
         for (; !settled && ydiff < 0L;)
         {
            p0y += ydiff;
            found = false;
            for (int pin = 1; pin < 11 && !collisionOccurred; ++pin)
            {
               if (!pinDown[pin])
               {
                  xdiff = pinMotions[pin].posY - p0y;
                  if (xdiff < 0L)
                  {
                     found = true;
                  }
               }
            }
            if (!found)
            {
               settled = true;
            }
         }
      }
   }

   final void applySpin(long dt)
   {
      // The hook per call is 160 within 120 inches of the head pin and 8 elsewhere, signed like
      // spin and scaled by dt / 256 in integer division: a 32 ms frame adds 20 near the pins and 1
      // farther away, and frames under 32 ms add nothing farther away.
      long spinMax = 8L;
      if (isInLane(pinMotions[0]))
      {
         if (spin != 0L)
         {
            if (pinMotions[0].posY < 120000L)
            {
               spinMax = 160L;
            }
            else
            {
               spinMax = 8L;
            }
            if (spin < 0L)
            {
               spinMax = -spinMax;
            }
            spinMax = spinMax * dt / 256L;
            pinVelocities[0].posX += spinMax;
            // spin only shrinks toward 0; a step that would cross zero, such as 20 against a spin
            // of 10, sets it to 0.
            if (spin * (spin - spinMax) >= 0L)
            {
               spin -= spinMax;
            }
            else
            {
               spin = 0L;
            }
         }
      }
   }

   final void checkPinCollision(int index, int pinNum, long carom)
   {
      // The overlap test is a square, with both |dx| and |dy| under carom. A knocked pin moves
      // with its offset from the hitter as velocity, always toward the back; the ball at (-3000,
      // -5000) against pin 2 at (-6000, -10392) with carom 6672 hits and gives (-3000, -5392).
      if (!pinDown[pinNum] && Math.abs(pinMotions[pinNum].posX - pinMotions[index].posX) < carom && Math.abs(pinMotions[pinNum].posY - pinMotions[index].posY) < carom)
      {
         // The sound plays only for the first contact since startFrame.
         if (!collisionOccurred)
         {
            collisionOccurred = true;
            SoundManager.instance.play(SoundManager.MODE_OFF);
         }
         pinDown[pinNum] = true;
         pinVelocities[pinNum].posX = pinMotions[pinNum].posX - pinMotions[index].posX;
         pinVelocities[pinNum].posY = -Math.abs(pinMotions[pinNum].posY - pinMotions[index].posY);
         // The tilt axis leans toward the side the pin moves: axisY is 0 to 2, negative when
         // moving left.
         pinMotions[pinNum].axisX = 10L;
         pinMotions[pinNum].axisY = pinVelocities[pinNum].posX < 0L ? (long)(-random.nextInt(3)) : (long)random.nextInt(3);
      }
   }

   final void updatePinFall(int pin)
   {
      // Applied to the ball as well: 50 inches behind the head pin a body drops below the render
      // cut-off and stops, and past the outer gutter edge it stops sideways and gets height 2375.
      if (pinMotions[pin].posY < -50000L)
      {
         pinMotions[pin].posZ = -17000L;
         pinPoses[pin].height = -17.0F;
         pinVelocities[pin].posX = 0;
         pinVelocities[pin].posY = 0;
      }
      else if (Math.abs(pinMotions[pin].posX) > 25297)
      {
         pinVelocities[pin].posX = 0L;
         pinMotions[pin].axisY = 0L;
         pinPoses[pin].height = 2375.0F;
      }
   }

   final void raisePinSpin(int pin)
   {
      // The tilt grows 10 degrees per physics step up to 90, so a knocked pin lies flat after nine
      // steps.
      pinMotions[pin].angle += 10000L;
      if (pinMotions[pin].angle >= 90000L)
      {
         pinMotions[pin].angle = 90000L;
      }
   }

   final void updatePhysics()
   {
      // A 20 ms frame gives a physics step of 360.
      long physTime = 18L * delta;
      // Bodies are handled in index order, so a pin knocked earlier in this loop by the ball or a
      // lower pin moves and checks its own targets in the same step.
      for (int i = 0; i < 11; ++i)
      {
         pinMotions[i].posX += pinVelocities[i].posX * physTime / 1000L;
         pinMotions[i].posY += pinVelocities[i].posY * physTime / 1000L;
         if (pinDown[i])
         {
            // The ball reaches 6672 and a pin 7125.
            long hitRadius = i > 0 ? 7125L : 6672L;
            switch (i)
            {
               case 0:
                  applySpin(delta);
                  checkGutters(physTime, delta);
                  for (int j = 1; j < 11; ++j)
                  {
                     checkPinCollision(0, j, hitRadius);
                  }
                  break;
               // Each pin can reach only a fixed set of higher-numbered pins behind it; back-row
               // pins 7 to 10 knock nothing.
               case 1:
                  checkPinCollision(1, 2, hitRadius);
                  checkPinCollision(1, 3, hitRadius);
                  checkPinCollision(1, 4, hitRadius);
                  checkPinCollision(1, 5, hitRadius);
                  checkPinCollision(1, 6, hitRadius);
                  break;
               case 2:
                  checkPinCollision(2, 4, hitRadius);
                  checkPinCollision(2, 5, hitRadius);
                  checkPinCollision(2, 7, hitRadius);
                  checkPinCollision(2, 8, hitRadius);
                  checkPinCollision(2, 9, hitRadius);
                  break;
               case 3:
                  checkPinCollision(3, 5, hitRadius);
                  checkPinCollision(3, 6, hitRadius);
                  checkPinCollision(3, 8, hitRadius);
                  checkPinCollision(3, 9, hitRadius);
                  checkPinCollision(3, 10, hitRadius);
                  break;
               case 4:
                  checkPinCollision(4, 7, hitRadius);
                  checkPinCollision(4, 8, hitRadius);
                  checkPinCollision(4, 9, hitRadius);
                  checkPinCollision(4, 10, hitRadius);
                  break;
               case 5:
                  checkPinCollision(5, 7, hitRadius);
                  checkPinCollision(5, 8, hitRadius);
                  checkPinCollision(5, 9, hitRadius);
                  checkPinCollision(5, 10, hitRadius);
                  break;
               case 6:
                  checkPinCollision(6, 7, hitRadius);
                  checkPinCollision(6, 8, hitRadius);
                  checkPinCollision(6, 9, hitRadius);
                  checkPinCollision(6, 10, hitRadius);
               case 7:
               case 8:
               case 9:
               case 10:
               default:
                  break;
            }
            updatePinFall(i);
            if (i > 0)
            {
               raisePinSpin(i);
            }
         }
      }
      // Bumpers are on when difficulty is 0. Before reaching the head pin (posY > 0), a ball
      // moving outward past +/-19000 has its X velocity reversed and loses all spin.
      if (SettingsScreen.difficulty == 0)
      {
         if (pinMotions[0].posY > 0)
         {
            if (pinMotions[0].posX < -19000L && pinVelocities[0].posX < 0L || pinMotions[0].posX > 19000 && pinVelocities[0].posX > 0)
            {
               pinVelocities[0].posX *= -1L;
               spin = 0L;
            }
         }
      }
      // Set once, when the ball comes within 50 inches of the head pin, which starts the 3500 ms
      // wait.
      if (ballThrown && lastHitTime == 0 && pinMotions[0].posY <= 50000)
      {
         lastHitTime = now;
      }
   }

   public final void resetPins(boolean[] pinsStanding)
   {
      float spacingX = 0;
      float spacingY = 0;
      float rackX = 12.0f;
      // Spacing is 12 inches and row depth 10.3923 (12 times sin 60 degrees); the fixed-point
      // positions below are the same rack in thousandths, such as pin 4 at (-12000, -20784).
      float rackY = 10.3923f;
      // Clearing ballThrown lets renderScene pose the ball at the aim again.
      ballThrown = false;
      for (int i = 0; i < 11; ++i)
      {
         pinPoses[i].height = 0.0F;
         pinVelocities[i].posX = 0L;
         pinVelocities[i].posY = 0L;
         pinMotions[i].posZ = 0L;
      }
      pinPoses[1].offsetX = spacingX;
      pinPoses[1].offsetY = spacingY;
      pinPoses[2].offsetX = spacingX - rackX * 0.5F;
      pinPoses[2].offsetY = spacingY - rackY;
      pinPoses[3].offsetX = spacingX + rackX * 0.5F;
      pinPoses[3].offsetY = spacingY - rackY;
      pinPoses[4].offsetX = spacingX - rackX;
      pinPoses[4].offsetY = spacingY - 2.0F * rackY;
      pinPoses[5].offsetX = spacingX;
      pinPoses[5].offsetY = spacingY - 2.0F * rackY;
      pinPoses[6].offsetX = spacingX + rackX;
      pinPoses[6].offsetY = spacingY - 2.0F * rackY;
      pinPoses[7].offsetX = spacingX - rackX * 1.5F;
      pinPoses[7].offsetY = spacingY - 3.0F * rackY;
      pinPoses[8].offsetX = spacingX - rackX * 0.5F;
      pinPoses[8].offsetY = spacingY - 3.0F * rackY;
      pinPoses[9].offsetX = spacingX + rackX * 0.5F;
      pinPoses[9].offsetY = spacingY - 3.0F * rackY;
      pinPoses[10].offsetX = spacingX + rackX * 1.5F;
      pinPoses[10].offsetY = spacingY - 3.0F * rackY;
      pinMotions[1].posX = 0L;
      pinMotions[1].posY = 0L;
      pinMotions[2].posX = -6000L;
      pinMotions[2].posY = -10392L;
      pinMotions[3].posX = 6000L;
      pinMotions[3].posY = -10392L;
      pinMotions[4].posX = -12000L;
      pinMotions[4].posY = -20784L;
      pinMotions[5].posX = 0L;
      pinMotions[5].posY = -20784L;
      pinMotions[6].posX = 12000L;
      pinMotions[6].posY = -20784L;
      pinMotions[7].posX = -18000L;
      pinMotions[7].posY = -31176L;
      pinMotions[8].posX = -6000L;
      pinMotions[8].posY = -31176L;
      pinMotions[9].posX = 6000L;
      pinMotions[9].posY = -31176L;
      pinMotions[10].posX = 18000L;
      pinMotions[10].posY = -31176L;

      for (int i = 1; i < 11; ++i)
      {
         // pinsStanding[k] true keeps pin k+1 standing; any other pin is parked out of sight at
         // posY -83136 (eight rows of 10392 back) with height -15, below the render cut-off.
         pinDown[i] = !pinsStanding[i - 1];
         if (pinDown[i])
         {
            pinPoses[i].offsetX = spacingX;
            pinPoses[i].offsetY = spacingY - 8.0F * rackY;
            pinPoses[i].height = -15.0F;
            pinMotions[i].posX = 0L;
            pinMotions[i].posY = -83136L;
            pinMotions[i].posZ = -15L;
         }
         pinNodes[i].setRenderingEnable(!pinDown[i]);
         pinSpin[i] = 0;
         pinPoses[i].angle = 0.0F;
         pinPoses[i].axisX = 0.0F;
         pinPoses[i].axisY = 1.0F;
         pinMotions[i].angle = 0L;
         pinMotions[i].axisX = 0L;
         pinMotions[i].axisY = 1000L;
         pinNodes[i].setOrientation(pinPoses[i].angle, -pinPoses[i].axisX, pinPoses[i].axisY, 0);
      }
      // The ball is out of play until throwBall, and clearing settled reopens the check in
      // checkGutters.
      pinDown[0] = false;
      pinSpin[0] = 0;
      settled = false;
   }

   public final boolean handleKey(int keyCode)
   {
      // A key code with either bit of 0xC000 set calls setSuspended with the current time and
      // false; every key is reported as not consumed.
      if ((keyCode & 0xC000) != 0)
      {
         setSuspended(System.currentTimeMillis(), false);
      }
      return false;
   }

   public final void startFrame(BowlerModel bowler, boolean[] pinsStanding, boolean flag)
   {
      this.bowler = bowler;
      // Kept by reference, so finishShot can report the standing pins back through it.
      this.pinsStanding = pinsStanding;
      resetPins(pinsStanding);
      // The hit sound can play again for this frame's first contact.
      collisionOccurred = false;
      // The layout is computed once, since its arrays are static.
      if (pinScreenX == null || pinScreenY == null)
      {
         initPinPositions();
      }
   }

   public final void onComplete(int time)
   {
   }

   public final void switchCamera(int index)
   {
      // Selecting the current camera does nothing, so its animation is not restarted.
      if (index != cameraIndex)
      {
         // Camera 6 hides hudNodes[10] and enables every pin node, and renderScene's height check
         // hides the parked ones again; leaving camera 6 shows hudNodes[10] again.
         if (index == 6)
         {
            hudNodes[10].setRenderingEnable(false);
            for (int i = 1; i < 11; ++i)
            {
               pinNodes[i].setRenderingEnable(true);
            }
         }
         else if (cameraIndex == 6)
         {
            hudNodes[10].setRenderingEnable(true);
         }
         // Needs a loaded world and an index from 0 to 7.
         world.setActiveCamera(cameras[index].camera);
         tBowlingMidlet.setCamera(cameras[index].camera);
         cameraIndex = index;
         cameras[index].start(0, System.currentTimeMillis(), null);
         cameras[index].seek(0L);
      }
   }

   public final void onMarker(int time)
   {
      // The next isShotOver outside a transition throws the ball.
      shotTimer = 0;
   }
}
