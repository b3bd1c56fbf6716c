package bowling;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What a shot on the lane scene reports back: the pins left standing, written into the array the
 * scoreboard counts. Each shot runs GameModes as the game queue does: startFrame, onEnter, then
 * draw each frame until isDone.
 */
public class PinPhysicsTest {
    static BowlerModel bowler;
    static GameModes lane;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("memory");
        Phone.press(Phone.UP); // ends the intro
        bowler = new BowlerModel();
        bowler.select(2);
        lane = new GameModes(bowler, null);
    }

    /** A shot from the middle of the foul line towards aimX (metres) with that power. */
    static boolean[] shot(boolean[] standing, float aimX, int power, int difficulty) throws Exception {
        SettingsScreen.difficulty = difficulty;
        bowler.reset();
        lane.startFrame(bowler, standing, true);
        bowler.posX = aimX;
        bowler.posY = 6.5f;
        bowler.power = power;
        lane.onEnter(Screen.SCREENID_PANEL);
        Phone.Recorder g = new Phone.Recorder();
        while (!lane.isDone()) {
            lane.draw(g);
            Thread.sleep(2);
        }
        return standing;
    }

    static boolean[] rack() {
        boolean[] pins = new boolean[10];
        Arrays.fill(pins, true);
        return pins;
    }

    @Test
    public void aStraightBallKnocksTheRackDownAndParkedPinsStayDown() throws Exception {
        assertArrayEquals(new boolean[10], shot(rack(), 0f, 300, 1));
        boolean[] second = rack();
        second[0] = false;
        second[4] = false;
        boolean[] after = shot(second, 0f, 300, 1);
        assertFalse(after[0]);
        assertFalse(after[4]);
        assertFalse("the ball still reaches the pins behind", after[8]);
    }

    @Test
    public void aGutterBallKnocksNothingWithoutBumpersButBouncesBackOnEasy() throws Exception {
        assertArrayEquals(rack(), shot(rack(), 0.5f, 300, 2));
        assertFalse(Arrays.equals(rack(), shot(rack(), 0.5f, 300, 0)));
    }

    @Test
    public void anOverpoweredThrowCountsNoPins() throws Exception {
        assertArrayEquals(rack(), shot(rack(), 0f, 490, 1));
        Phone.Recorder g = new Phone.Recorder();
        Phone.clearDrawn();
        lane.draw(g);
        Phone.waitDrawn(Phone.message(151));
    }

    @Test
    public void theBowlerStaysOnTheLaneAndEasyMetersAreSlowerAndNarrower() throws Exception {
        bowler.reset();
        lane.startFrame(bowler, rack(), true);
        SettingsScreen.difficulty = 2;
        LaneScene hard = new LaneScene(bowler, lane);
        hard.onEnter(Screen.SCREENID_OVERLAY);
        SettingsScreen.difficulty = 0;
        LaneScene easy = new LaneScene(bowler, lane);
        easy.onEnter(Screen.SCREENID_OVERLAY);
        assertTrue((Integer) Phone.field(easy, "powerRate") < (Integer) Phone.field(hard, "powerRate"));
        assertTrue((Integer) Phone.field(easy, "aimRate") < (Integer) Phone.field(hard, "aimRate"));

        for (int i = 0; i < 20; i++) easy.handleKey(0x20);
        assertEquals(17, bowler.aimOffset);
        for (int i = 0; i < 20; i++) easy.handleKey(4);
        assertEquals(0, bowler.aimOffset);
        easy.handleKey(Screen.KEY_ACTION); // the swing meter
        easy.handleKey(Screen.KEY_ACTION); // the aim meter
        int low = 10000, high = -1;
        boolean cameBack = false;
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            easy.isDone();
            int level = ((Integer) Phone.field(easy, "powerLevel")).intValue();
            cameBack |= high == 933 && level < high;
            low = Math.min(low, level);
            high = Math.max(high, level);
        }
        assertEquals(133, low);
        assertEquals(933, high);
        assertTrue("the aim meter turns at its end", cameBack);
    }
}
