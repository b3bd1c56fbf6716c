/*
 * Plays one solo game from start to finish through the UI. Each pass of the loop throws straight,
 * waits for the scoring screen and the scoreboard, and presses OK until currentFrame reaches 11.
 * It then checks the ending message for the score band, and that the final score was stored as the
 * best in the stats slot indexed by the difficulty read at setup.
 */
package bowling;

import static org.junit.Assert.*;

import org.junit.Test;

/** A solo game of ten frames, from the Play menu to the final score and back to the menu. */
public class SoloGameTest {
    @Test
    public void soloGameRunsTenFramesToTheFinalScoreAndKeepsTheBest() throws Exception {
        Phone.start("memory");
        MainMenu2 menu = (MainMenu2) Phone.top();
        Phone.press(Phone.UP); // any key ends the intro at once
        assertTrue(menu.showMenu);
        Phone.openSetup();
        int difficulty = SettingsScreen.difficulty;
        Phone.press(Phone.OK); // the cursor starts on Start Game

        boolean sawPicture = false;
        int throwsMade = 0;
        AnimationHelper helper = null;
        // helper is null only before the first throw; frame 11 means the game is over.
        while (helper == null || helper.currentFrame < 11) {
            Phone.throwBall(0f);
            throwsMade++;
            helper = (AnimationHelper) Phone.waitTop(AnimationHelper.class);
            sawPicture |= Phone.field(helper, "overlayImage") != null;
            FrameScore first = helper.players[0].frames[0];
            assertTrue("the first roll is recorded", first.firstRoll != BowlerModel.NO_ROLL && first.thirdRoll >= 0);
            Phone.waitScoreboard();
            if (helper.currentFrame < 11) Phone.press(Phone.OK);
        }
        assertNull(helper.players[1]);
        // A finished game takes at least 11 balls and at most 21.
        assertTrue(throwsMade >= 11 && throwsMade <= 21);
        assertTrue("a strike or spare shows its picture", sawPicture);
        int score = helper.players[0].frames[9].thirdRoll;
        // Message 155 is expected for a score over 200, 156 for over 100, and 157 otherwise.
        Phone.waitDrawn(Phone.message(score > 200 ? 155 : score > 100 ? 156 : 157));
        SaveManager.SlotStats[] stats = {SaveManager.instance.soloStats, SaveManager.instance.cpuStats, SaveManager.instance.p2Stats};
        assertEquals(score, stats[difficulty].best);
        Phone.press(Phone.OK);
        assertTrue(((MainMenu2) Phone.waitTop(MainMenu2.class)).showMenu);
    }
}
