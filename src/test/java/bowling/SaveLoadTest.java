/*
 * Runs in name order so that the second test starts from the main menu where the first ends. The
 * first test checks the empty Load list, saves a game after one throw, quits, then loads it back
 * and compares each restored field. The second test hides the game screen mid-swing, checks that
 * the swing meter freezes while suspended, then shows the screen and checks the meter runs on.
 */
package bowling;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Loading a saved game, and pausing and resuming while the phone hides the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start("memory");
    }

    static MenuList openLoadList() throws Exception {
        // Takes the list held in the field named list of the screen that Phone.openPlay(1)
        // returns.
        return (MenuList) Phone.field(Phone.openPlay(1), "list");
    }

    @Test
    public void test1LoadListsSavedGamesAndContinuesOneAtItsFrame() throws Exception {
        MenuList empty = openLoadList();
        // With no saves, the list holds message 24 and an empty row, and pressing down must not
        // move past the last row.
        assertArrayEquals(new String[] {Phone.message(24), ""}, empty.items);
        Phone.press(Phone.DOWN);
        assertTrue("no row past the list's end", empty.getSelectedIndex() < empty.getCount());
        // Left soft goes to the help screen, and left soft again leaves it.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitTop(HelpScreen.class);
        Phone.press(Phone.LEFT_SOFT);

        Phone.startGame(Phone.openSetup(), 1);
        Phone.throwBall(0f);
        AnimationHelper saved = Phone.waitScoreboard();
        Phone.gameMenu(Phone.LEFT_SOFT, 1); // save game
        // Captures the game's state at save time. After quitting, the loaded game must be a
        // different object with these same values.
        int frame = saved.currentFrame, player = saved.currentPlayer, roll = saved.rollIndex;
        FrameScore first = saved.players[0].frames[0];
        boolean[] pins = (boolean[]) saved.pinsStanding.clone();
        Phone.gameMenu(Phone.LEFT_SOFT, 4); // quit

        MenuList list = openLoadList();
        // One saved game shows message 40, an empty row and message 25.
        assertArrayEquals(new String[] {Phone.message(40), "", Phone.message(25)}, list.items);
        Phone.press(Phone.OK);
        AnimationHelper loaded = (AnimationHelper) Phone.waitTop(AnimationHelper.class);
        assertNotSame(saved, loaded);
        assertEquals(frame, loaded.currentFrame);
        assertEquals(player, loaded.currentPlayer);
        assertEquals(roll, loaded.rollIndex);
        assertArrayEquals(pins, loaded.pinsStanding);
        assertEquals(first.firstRoll, loaded.players[0].frames[0].firstRoll);
        assertEquals(first.thirdRoll, loaded.players[0].frames[0].thirdRoll);
        assertEquals(1, loaded.players[1].playerType);
        Phone.press(Phone.OK);
        // Continuing opens the lane when it is player 0's turn, otherwise the GameModes screen.
        Phone.waitTop(player == 0 ? (Class) LaneScene.class : GameModes.class);
        Phone.gameMenu(Phone.RIGHT_SOFT, 4);
        Phone.waitTop(MainMenu2.class);
    }

    @Test
    public void test2HidingThePhonePausesTheGameAndShowingItResumesWhereItWas() throws Exception {
        Phone.startGame(Phone.openSetup(), 0);
        final LaneScene lane = (LaneScene) Phone.waitTop(LaneScene.class);
        Phone.press(Phone.OK); // the swing meter runs
        // hideNotify must set Screen.suspended. An unchanged swingPos after 300 ms shows the meter
        // is frozen, and showNotify must resume the same LaneScene with the meter moving in state
        // 5.
        tBowlingMidlet.gameScreen.hideNotify();
        Thread.sleep(100);
        assertTrue(Screen.suspended);
        final Object swing = Phone.field(lane, "swingPos");
        Thread.sleep(300);
        assertEquals(swing, Phone.field(lane, "swingPos"));
        tBowlingMidlet.gameScreen.showNotify();
        assertFalse(Screen.suspended);
        assertSame(lane, Phone.top());
        Phone.waitFor("the swing meter to run on", new Phone.Condition() {
            public boolean holds() throws Exception {
                return !swing.equals(Phone.field(lane, "swingPos"));
            }
        });
        assertEquals(5, Phone.field(lane, "state"));
    }
}
