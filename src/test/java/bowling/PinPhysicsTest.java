/*
 * Tests lane physics and throw timing against one BowlerModel and one GameModes, both built once
 * for the whole class. The shot helper drives a full throw through startFrame, onEnter and a draw
 * loop until isDone, then returns the same standing-pins array it was given, now updated. Other
 * tests read private fields through Phone.field to check launch velocities, meter rates and the
 * settled flag. The last two feed fixed times to AnimationPlayer, CameraAnimator and the bowler's
 * seek, and count completion callbacks. Because bowler and lane are static and shared, each helper
 * or test calls reset or startFrame before using them.
 */
package bowling;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.KeyframeSequence;

import org.junit.BeforeClass;
import org.junit.Test;

import privetia.animation.AnimationListener;
import privetia.animation.AnimationPlayer;

/**
 * What a shot on the lane scene reports back: the pins left standing, written into the array the
 * scoreboard counts. Each shot runs GameModes as the game queue does: startFrame, onEnter, then
 * draw each frame until isDone. Then the ball's launch and steps, and the animations that time
 * the throw.
 */
public class PinPhysicsTest {
    /**
     * Shared by every test, so no test may rely on state left over from another.
     */
    static BowlerModel bowler;
    static GameModes lane;

    @BeforeClass
    public static void start() throws Exception {
        // The phone must be started before any game object is built; the bowler and lane below are
        // made only after the intro has been dismissed.
        Phone.start("memory");
        Phone.press(Phone.UP); // ends the intro
        bowler = new BowlerModel();
        // Bowler index 2 is the same index the player uses in RecordsTest and ScoringTest.
        bowler.select(2);
        lane = new GameModes(bowler, null);
    }

    /** A shot from the middle of the foul line towards aimX (metres) with that power. */
    static boolean[] shot(boolean[] standing, float aimX, int power, int difficulty) throws Exception {
        // Difficulty is a static setting. Each shot sets its own value before the frame starts, so
        // the whole throw runs under that value rather than whatever an earlier test left.
        SettingsScreen.difficulty = difficulty;
        bowler.reset();
        lane.startFrame(bowler, standing, true);
        // Aim, depth 6.5 and power are written after reset and startFrame, so they are the values
        // this shot is taken with.
        bowler.posX = aimX;
        bowler.posY = 6.5f;
        bowler.power = power;
        lane.onEnter(Screen.SCREENID_PANEL);
        Phone.Recorder g = new Phone.Recorder();
        // The 2 ms sleep lets wall-clock time advance between draws, so each frame of the throw
        // covers some elapsed time.
        while (!lane.isDone()) {
            lane.draw(g);
            Thread.sleep(2);
        }
        // The caller's own array, which the lane has updated with the pins still standing.
        return standing;
    }

    static boolean[] rack() {
        boolean[] pins = new boolean[10];
        Arrays.fill(pins, true);
        return pins;
    }

    @Test
    public void aStraightBallKnocksTheRackDownAndParkedPinsStayDown() throws Exception {
        // At aimX 0, power 300 and difficulty 1 every pin falls; new boolean[10] is all false.
        assertArrayEquals(new boolean[10], shot(rack(), 0f, 300, 1));
        boolean[] second = rack();
        // Pins 0 and 4 start down. They must stay down, and pin 8 behind them must still be
        // reached and fall.
        second[0] = false;
        second[4] = false;
        boolean[] after = shot(second, 0f, 300, 1);
        assertFalse(after[0]);
        assertFalse(after[4]);
        assertFalse("the ball still reaches the pins behind", after[8]);
    }

    @Test
    public void aGutterBallKnocksNothingWithoutBumpersButBouncesBackOnEasy() throws Exception {
        // At aimX 0.5 the ball misses the pins. On difficulty 2 all ten stay up; on difficulty 0
        // at least one falls, so the array no longer equals a full rack.
        assertArrayEquals(rack(), shot(rack(), 0.5f, 300, 2));
        assertFalse(Arrays.equals(rack(), shot(rack(), 0.5f, 300, 0)));
    }

    @Test
    public void anOverpoweredThrowCountsNoPins() throws Exception {
        // Power 490 leaves all ten pins standing. One more draw afterwards must put message 151 on
        // screen.
        assertArrayEquals(rack(), shot(rack(), 0f, 490, 1));
        Phone.Recorder g = new Phone.Recorder();
        // Clearing the drawn text first means waitDrawn can only match text from the draw below.
        Phone.clearDrawn();
        lane.draw(g);
        Phone.waitDrawn(Phone.message(151));
    }

    @Test
    public void theBowlerStaysOnTheLaneAndEasyMetersAreSlowerAndNarrower() throws Exception {
        bowler.reset();
        lane.startFrame(bowler, rack(), true);
        // Each LaneScene is made after the static difficulty is changed, so hard is built with 2
        // and easy with 0, and their rates can be compared.
        SettingsScreen.difficulty = 2;
        LaneScene hard = new LaneScene(bowler, lane);
        hard.onEnter(Screen.SCREENID_OVERLAY);
        SettingsScreen.difficulty = 0;
        LaneScene easy = new LaneScene(bowler, lane);
        easy.onEnter(Screen.SCREENID_OVERLAY);
        assertTrue((Integer) Phone.field(easy, "aimRate") < (Integer) Phone.field(hard, "aimRate"));
        assertTrue((Integer) Phone.field(easy, "swingRate") < (Integer) Phone.field(hard, "swingRate"));

        // Both loops press more times than the range allows. Ending at exactly 17 and then at 0
        // shows aimOffset stops at both limits.
        for (int i = 0; i < 20; i++) easy.handleKey(0x20);
        assertEquals(17, bowler.aimOffset);
        for (int i = 0; i < 20; i++) easy.handleKey(4);
        assertEquals(0, bowler.aimOffset);
        easy.handleKey(Screen.KEY_ACTION); // the swing meter
        easy.handleKey(Screen.KEY_ACTION); // the aim meter
        // Samples aimLevel for 3 s. isDone is called each pass only for its effect of advancing
        // the scene. low starts above any level and high below any. cameBack can turn true only
        // after 933 has been seen and a later sample falls below it.
        int low = 10000, high = -1;
        boolean cameBack = false;
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            easy.isDone();
            int level = ((Integer) Phone.field(easy, "aimLevel")).intValue();
            cameBack |= high == 933 && level < high;
            low = Math.min(low, level);
            high = Math.max(high, level);
        }
        // On easy the aim meter sweeps exactly from 133 to 933.
        assertEquals(133, low);
        assertEquals(933, high);
        assertTrue("the aim meter turns at its end", cameBack);

        easy.handleKey(Screen.KEY_ACTION); // the spin
        // Key 4 after the spin press turns the spin by one step. Three draws let the HUD catch up,
        // and M3G's getOrientation reports the marker's angle in degrees in angleAxis[0].
        easy.handleKey(4);
        Phone.Recorder g = new Phone.Recorder();
        for (int i = 0; i < 3; i++) easy.draw(g);
        float[] angleAxis = new float[4];
        GameModes.hudNodes[9].getOrientation(angleAxis);
        assertEquals("the spin marker holds one step's angle", 15f, angleAxis[0], 0.01f);
    }

    /** The ball's velocity just after the throw from the middle of the foul line towards aimX. */
    static long[] launch(float aimX) throws Exception {
        // Unlike shot, this calls startShot(0) and throwBall directly and stops there. Entry 0 of
        // pinVelocities is read as the ball.
        bowler.reset();
        lane.startFrame(bowler, rack(), true);
        bowler.posX = aimX;
        bowler.posY = 6.5f;
        bowler.power = 300;
        lane.startShot(0);
        lane.throwBall();
        PinMotion velocity = ((PinMotion[]) Phone.field(lane, "pinVelocities"))[0];
        return new long[] {velocity.posX, velocity.posY};
    }

    @Test
    public void aimsMirroredAcrossTheLaneLaunchAtTheSameSpeed() throws Exception {
        long[] left = launch(-0.3f), right = launch(0.3f);
        // Aims of -0.3 and 0.3 must give x velocities of equal size and opposite sign, and the
        // same y velocity.
        assertEquals(-left[0], right[0]);
        assertEquals(left[1], right[1]);
    }

    @Test(timeout = 10000)
    public void aFrameWithNoTimeDoesNotStallTheBallNearThePins() throws Exception {
        // Puts entry 0 at posY 100000 moving at -5000, then calls checkGutters with (0, 0) and
        // with (288, 16). settled must become true, and the 10 s timeout fails the test if the
        // lane loops instead.
        lane.startFrame(bowler, rack(), true);
        ((PinMotion[]) Phone.field(lane, "pinMotions"))[0].posY = 100000L;
        ((PinMotion[]) Phone.field(lane, "pinVelocities"))[0].posY = -5000L;
        lane.checkGutters(0L, 0L);
        lane.checkGutters(18L * 16, 16L);
        assertEquals(Boolean.TRUE, Phone.field(lane, "settled"));
    }

    /**
     * Counts onComplete calls and ignores markers.
     */
    static class Ends implements AnimationListener {
        int count;

        public void onComplete(int time) {
            count++;
        }

        public void onMarker(int time) {
        }
    }

    /** A node with a track of each length, all run by the controller. */
    static Group animated(AnimationController controller, int[] lengths) {
        // Every track uses a sequence with zero keyframes, whose duration alone sets its length,
        // and all tracks share one controller.
        Group node = new Group();
        for (int i = 0; i < lengths.length; i++) {
            KeyframeSequence sequence = new KeyframeSequence(0);
            sequence.setDuration(lengths[i]);
            AnimationTrack track = new AnimationTrack(sequence, AnimationTrack.TRANSLATION);
            track.setController(controller);
            node.addAnimationTrack(track);
        }
        return node;
    }

    @Test
    public void aTrackAtDoubleSpeedEndsAtHalfItsLongestLength() {
        AnimationController controller = new AnimationController();
        // At speed 2 from world time 0, the 1000-long track ends at 500 and the 600-long one at
        // 300. Updates at 1, 600 and 601 must give exactly one completion: one for the whole
        // group, and none repeated at 601.
        controller.setSpeed(2f, 0);
        Ends ends = new Ends();
        AnimationPlayer player = new AnimationPlayer(ends);
        player.start(player.addTrack(controller, animated(controller, new int[] {1000, 600})));
        player.update(1);
        player.update(600);
        player.update(601);
        assertEquals(1, ends.count);
    }

    @Test
    public void aListenerThatStartsTheNextAnimationHearsItsEnd() {
        // The first listener starts a second camera run from inside its own onComplete. cameraNext
        // must hear that second run's end exactly once across the seeks below.
        final Ends cameraNext = new Ends();
        AnimationController controller = new AnimationController();
        final CameraAnimator camera = new CameraAnimator(null, animated(controller, new int[] {100}));
        camera.applyController(controller);
        camera.start(0, 0, new Ends() {
            public void onComplete(int time) {
                camera.start(0, 1000, cameraNext);
            }
        });
        long[] cameraTimes = {1, 200, 201, 1001, 1200, 1201};
        for (int i = 0; i < cameraTimes.length; i++) camera.seek(cameraTimes[i]);
        assertEquals(1, cameraNext.count);

        // The same check on the bowler: the end of animation 2 starts animation 3, whose end must
        // be counted once over seeks up to 4001.
        final Ends bowlerNext = new Ends();
        bowler.select(2);
        bowler.start(2, new Ends() {
            public void onComplete(int time) {
                bowler.start(3, bowlerNext);
            }
        });
        int[] bowlerTimes = {1, 1000, 1001, 1002, 4000, 4001};
        for (int i = 0; i < bowlerTimes.length; i++) bowler.seek(bowlerTimes[i]);
        assertEquals(1, bowlerNext.count);
    }
}
