/*
 * Drives whole games in the headless phone, which is started once for the class. The tests run in
 * name order, and each leaves the phone back on the main menu for the next one. A test goes from
 * the setup screen through Phone.startGame, plays throws with Phone.throwBall, waits on the
 * scoreboard AnimationHelper, and leaves through the in-game menu. playUntilPlayer and quit are
 * the shared steps. Test 2 relies on test 1 having already played a game on the same lane objects.
 */
package bowling;

import static org.junit.Assert.*;

import javax.microedition.m3g.Node;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Games against an opponent, the setup rows and the in-game menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GamesTest {
    /**
     * Row indexes in the in-game menu, which Phone.gameMenu reaches by pressing DOWN; no test in
     * this class picks row 3.
     */
    static final int RESUME = 0, SAVE = 1, RULES = 2, QUIT = 4;

    @BeforeClass
    public static void start() throws Exception {
        // The record store is kept in memory, so nothing saved here outlives the JVM;
        // PersistenceTest passes "file" instead.
        Phone.start("memory");
    }

    /** Throws until the given player is up, pressing OK on each scoreboard. */
    static AnimationHelper playUntilPlayer(int player) throws Exception {
        AnimationHelper helper;
        // A do-while, so at least one throw happens even if the player is already up; the helper
        // returned is the one from the last scoreboard.
        do {
            Phone.throwBall(0f);
            helper = Phone.waitScoreboard();
            Phone.press(Phone.OK);
        } while (helper.currentPlayer != player);
        return helper;
    }

    static void quit() throws Exception {
        Phone.gameMenu(Phone.LEFT_SOFT, QUIT);
        Phone.waitTop(MainMenu2.class);
    }

    @Test
    public void test1TheComputerThrowsByItselfAndFramesAlternate() throws Exception {
        Phone.startGame(Phone.openSetup(), 1);
        // Opponent 1 in startGame makes player 1 the computer, which the next line checks through
        // playerType 1.
        AnimationHelper helper = playUntilPlayer(1);
        assertEquals(1, helper.players[1].playerType);
        // no throw screen for the computer: it aims itself and its ball rolls
        Phone.waitFor("the computer's frame", new Phone.Condition() {
            public boolean holds() throws Exception {
                Screen top = Phone.top();
                assertFalse(top instanceof LaneScene);
                // A LaneScene on top would mean a throw screen was shown for the computer, and
                // that fails the test. Scoreboards that have finished animating are dismissed with
                // OK until play returns to player 0.
                if (top instanceof AnimationHelper && ((AnimationHelper) top).animatingPlayer < 0 && AnimationHelper.instance.currentPlayer != 0)
                    Phone.press(Phone.OK);
                return AnimationHelper.instance.currentPlayer == 0;
            }
        });
        // currentFrame 1 shows that the game moved past frame 0 after both players' turns.
        assertEquals(1, helper.currentFrame);
        assertTrue(helper.players[0].frames[0].thirdRoll >= 0);
        assertTrue(helper.players[1].frames[0].thirdRoll >= 0);
        Phone.waitScoreboard();
        Phone.press(Phone.OK);
        Phone.waitTop(LaneScene.class);
        // From the lane the menu opens with RIGHT_SOFT; quit() uses LEFT_SOFT, and in this class
        // it is called only with the scoreboard on top.
        Phone.gameMenu(Phone.RIGHT_SOFT, QUIT);
        Phone.waitTop(MainMenu2.class);
    }

    @Test
    public void test2ASecondPlayerSetsUpAnotherBowlerAndThrowsWithTheMeters() throws Exception {
        SettingsScreen setup = Phone.openSetup();
        Phone.startGame(setup, 2);
        // Opponent 2 opens a second bowler setup, and the wait ends when the top screen's
        // playerIndex field is 1.
        Phone.waitFor("the second player's setup", new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.field(Phone.top(), "playerIndex").equals(Integer.valueOf(1));
            }
        });
        // While the second player chooses, the lane, difficulty and opponent rows are disabled,
        // and the two players hold different bowlers.
        assertFalse(setup.menu.enabled[0] || setup.menu.enabled[1] || setup.menu.enabled[2]);
        assertNotEquals(setup.players[0].getIndex(), setup.players[1].getIndex());
        Phone.press(Phone.OK);
        AnimationHelper helper = playUntilPlayer(1);
        // the first game's bowlers left its lane, so this game's lane holds both
        assertSame(GameModes.laneGroup, helper.players[0].rootNode.getParent());
        assertSame(GameModes.laneGroup, helper.players[1].rootNode.getParent());
        // Once playUntilPlayer returns with player 1 up, the lane must show player 1's bowler.
        LaneScene lane = (LaneScene) Phone.waitTop(LaneScene.class);
        assertSame(helper.players[1], lane.bowler);
        Phone.throwBall(0f);
        Phone.waitScoreboard();
        assertNotEquals(BowlerModel.NO_ROLL, helper.players[1].frames[0].firstRoll);
        quit();
    }

    @Test
    public void test3SetupRowsSetLaneDifficultyAndBowler() throws Exception {
        SettingsScreen setup = Phone.openSetup();
        // One row choice writes both the static SettingsScreen.lane and GameModes.currentLane.
        Phone.setRow(setup, 0, 2);
        assertEquals(2, SettingsScreen.lane);
        assertEquals(2, GameModes.currentLane);
        // A node is looked up in the 3D world by its user ID; only its rendering flag is checked,
        // on for difficulty 0 and off for 2.
        Node markers = (Node) GameModes.world.find(24237550);
        Phone.setRow(setup, 1, 0);
        assertEquals(0, SettingsScreen.difficulty);
        assertTrue("easy shows the pin markers", markers.isRenderingEnabled());
        Phone.setRow(setup, 1, 2);
        assertFalse(markers.isRenderingEnabled());

        int bowler = setup.players[0].getIndex();
        Phone.choose(setup.menu, 3);
        Phone.waitTop(PlayerSelectScreen.class);
        // RIGHT picks the next bowler, wrapping over four: bowler 2 expects message 31 and index
        // 3, while bowler 4 expects message 29 and index 1.
        Phone.press(Phone.RIGHT);
        // The list is cleared after the press, so only frames drawn with the new selection can
        // satisfy waitDrawn.
        Phone.clearDrawn();
        Phone.waitDrawn(Phone.message(29 + bowler % 4));
        Phone.press(Phone.OK);
        Phone.waitTop(SettingsScreen.class);
        assertEquals(bowler % 4 + 1, setup.players[0].getIndex());

        // LEFT_SOFT backs out of the setup to the Play menu (HelpScreen), then to the main menu.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitTop(HelpScreen.class);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitTop(MainMenu2.class);
    }

    @Test
    public void test4TheInGameMenuResumesSavesShowsRulesAndQuits() throws Exception {
        Phone.startGame(Phone.openSetup(), 0);
        LaneScene lane = (LaneScene) Phone.waitTop(LaneScene.class);
        // Rules opens an overlay on the lane itself rather than a new screen; DOWN and LEFT_SOFT
        // close it and return to the menu, which is still open.
        Phone.gameMenu(Phone.RIGHT_SOFT, RULES);
        assertTrue(lane.overlayActive);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT);
        assertFalse(lane.overlayActive);
        assertTrue(lane.inTransition);
        // Choosing Save closes the menu at once.
        Phone.choose(lane.transition.menu, SAVE);
        assertFalse(lane.inTransition);
        assertEquals(43, SaveManager.instance.getSavedIds()[0]);
        Phone.gameMenu(Phone.RIGHT_SOFT, RESUME);
        assertFalse(lane.inTransition);

        Phone.throwBall(0f);
        AnimationHelper helper = Phone.waitScoreboard();
        // On the scoreboard the menu opens with LEFT_SOFT.
        Phone.gameMenu(Phone.LEFT_SOFT, RESUME);
        assertFalse(helper.inTransition);
        quit();
        // Quitting clears the static AnimationHelper.instance.
        assertNull(AnimationHelper.instance);
    }
}
