/*
 * Tests AnimationHelper's scoring without throwing any balls. roll knocks down the first standing
 * pins in index order, then re-enters the helper as a finished shot does. That scores the ball,
 * moves on the roll, frame and player, and sets overlayImage for a strike or spare. Frame totals
 * are read from thirdRoll as a running score. currentFrame 10 is the slot for the last bonus ball
 * and 11 means the game is over.
 */
package bowling;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Scoring as AnimationHelper records it when a shot ends (entered as SCREENID_ANIMATION), with the
 * pins left standing in pinsStanding. The game itself sits on the main menu meanwhile.
 */
public class ScoringTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start("memory");
        Phone.press(Phone.UP); // ends the intro, which holds the first bowler model
    }

    static AnimationHelper game(boolean opponent) {
        BowlerModel player = new BowlerModel(), other = new BowlerModel();
        player.select(2);
        other.select(3);
        other.playerType = opponent ? 1 : 0;
        AnimationHelper helper = new AnimationHelper(player, other, null);
        helper.onEnter(21); // as the game setup enters it
        return helper;
    }

    /** One ball that knocks down the given number of the pins still standing. */
    static void roll(AnimationHelper helper, int pins) {
        // Clears standing pins from index 0 upward until the count is used up. Asking for more
        // pins than stand clears them all, and 0 clears none.
        for (int i = 0; i < 10 && pins > 0; i++) {
            if (helper.pinsStanding[i]) {
                helper.pinsStanding[i] = false;
                pins--;
            }
        }
        // Re-entering as SCREENID_ANIMATION makes the helper score the ball from pinsStanding.
        helper.onEnter(Screen.SCREENID_ANIMATION);
    }

    static Image picture(AnimationHelper helper) throws Exception {
        return (Image) Phone.field(helper, "overlayImage");
    }

    static int total(AnimationHelper helper, int player, int frame) {
        // Running total through that frame; for example X, X, 3 gives 10+10+3 = 23 in frame 0.
        return helper.players[player].frames[frame].thirdRoll;
    }

    @Test
    public void strikesAndSparesCarryTheNextBallsForward() throws Exception {
        AnimationHelper helper = game(false);
        roll(helper, 10);
        // The strike image is 96 wide and the spare image 80, so the width tells which one was
        // shown.
        assertEquals("the strike picture", 96, picture(helper).getWidth());
        roll(helper, 10);
        roll(helper, 3);
        roll(helper, 4);
        assertEquals(BowlerModel.STRIKE, helper.players[0].frames[0].firstRoll);
        assertNull("no picture for an open frame", picture(helper));
        // X, X, 3 gives 23; adding 10+3+4 gives 40; adding 3+4 gives 47.
        assertEquals(23, total(helper, 0, 0));
        assertEquals(40, total(helper, 0, 1));
        assertEquals(47, total(helper, 0, 2));
        roll(helper, 6);
        roll(helper, 4);
        assertEquals(BowlerModel.SPARE, helper.players[0].frames[3].secondRoll);
        assertEquals("the spare picture", 80, picture(helper).getWidth());
        roll(helper, 5);
        roll(helper, 2);
        // The spare 6/4 plus the next ball 5 gives 47+15 = 62, and 5+2 then gives 69. Frame 5's
        // first ball is next.
        assertEquals(62, total(helper, 0, 3));
        assertEquals(69, total(helper, 0, 4));
        assertEquals(5, helper.currentFrame);
        assertEquals(0, helper.rollIndex);
    }

    @Test
    public void theTenthFrameGivesTwoBonusBallsAfterAStrikeAndOneAfterASpare() {
        AnimationHelper perfect = game(false);
        // Eleven strikes leave the game at frame 10 with the rack standing again; the twelfth ends
        // it at frame 11 with a total of 300.
        for (int i = 0; i < 11; i++) roll(perfect, 10);
        assertEquals(10, perfect.currentFrame);
        assertTrue("the rack stands again for the last bonus ball", perfect.pinsStanding[0]);
        roll(perfect, 10);
        assertEquals(11, perfect.currentFrame);
        assertEquals(300, total(perfect, 0, 9));

        AnimationHelper spare = game(false);
        // Nine frames of zeros, then 7/3 in the tenth and an 8 bonus ball: 10+8 = 18.
        for (int i = 0; i < 18; i++) roll(spare, 0);
        roll(spare, 7);
        roll(spare, 3);
        assertEquals(10, spare.currentFrame);
        roll(spare, 8);
        assertEquals(11, spare.currentFrame);
        assertEquals(18, total(spare, 0, 9));

        AnimationHelper open = game(false);
        // Twenty ones end at frame 11 with no bonus ball: ten frames of 2 each, 20 in total.
        for (int i = 0; i < 20; i++) roll(open, 1);
        assertEquals(11, open.currentFrame);
        assertEquals(20, total(open, 0, 9));
    }

    @Test
    public void twoPlayersAlternateFramesAndBothPlayTheTenth() {
        AnimationHelper helper = game(true);
        // A strike passes the turn to player 1 within frame 0. Player 1's 3 and 4 close frame 0 at
        // 7 and hand frame 1 to player 0.
        roll(helper, 10);
        assertEquals(1, helper.currentPlayer);
        assertEquals(0, helper.currentFrame);
        roll(helper, 3);
        assertEquals(1, helper.currentPlayer);
        roll(helper, 4);
        assertEquals(0, helper.currentPlayer);
        assertEquals(1, helper.currentFrame);
        assertEquals(7, total(helper, 1, 0));
        // After eight frames of zeros for both players, player 0 finishes on 10 + (10+1+1) = 22
        // and player 1 on 7 + 2+2 = 11.
        for (int frame = 1; frame < 9; frame++) {
            roll(helper, 0);
            roll(helper, 0);
            roll(helper, 0);
            roll(helper, 0);
        }
        roll(helper, 10); // player 1's tenth: two bonus balls follow
        roll(helper, 1);
        roll(helper, 1);
        assertEquals(1, helper.currentPlayer);
        assertEquals(9, helper.currentFrame);
        roll(helper, 2);
        roll(helper, 2);
        assertEquals(11, helper.currentFrame);
        assertEquals(22, total(helper, 0, 9));
        assertEquals(11, total(helper, 1, 9));
    }
}
