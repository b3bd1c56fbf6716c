/*
 * Tests record storage on the in-memory phone. RecordBuffer keeps several named records inside one
 * RecordStore: open(false) starts a write, open(true) a read, and commit finishes either.
 * SaveManager builds on it for settings, best scores and saved games. The game helper builds an
 * AnimationHelper in mid-game, which saveGame(null) then stores, and loadGame restores into
 * AnimationHelper.instance.
 */
package bowling;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** RecordBuffer's named records and SaveManager's record layouts and defaults. */
public class RecordsTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start("memory");
        Phone.press(Phone.UP); // ends the intro
    }

    /**
     * Writes one int under the buffer's name, asserting that both the open and the commit succeed.
     */
    static void write(RecordBuffer buffer, int value) throws Exception {
        assertTrue(buffer.open(false));
        buffer.getOutputStream().writeInt(value);
        assertTrue(buffer.commit());
    }

    @Test
    public void namedRecordsShareAStoreAndAreRewrittenInPlace() throws Exception {
        RecordStore store = RecordStore.openRecordStore("named", true);
        RecordBuffer a = new RecordBuffer(store, "a"), b = new RecordBuffer(store, "b");
        // Reading a name that has no record fails, and commit fails when nothing is open.
        assertFalse("no record to read yet", a.open(true));
        assertFalse(a.commit());
        write(a, 1);
        write(b, 2);
        write(a, 3);
        // Three writes to two names leave only two records, because rewriting a replaces its
        // record in place.
        assertEquals(2, store.getNumRecords());
        assertTrue(b.open(true));
        // A buffer that is already open refuses a second open until it is committed.
        assertFalse("already open", b.open(true));
        assertEquals(2, b.getInputStream().readInt());
        assertTrue(b.commit());
        assertTrue(a.open(true));
        assertEquals(3, a.getInputStream().readInt());
        assertTrue(a.commit());
        // Adds a raw two-byte record that is not a named record. Scanning for a new name then
        // fails on it instead of skipping it.
        store.addRecord(new byte[] {(byte) 0xff, (byte) 0xff}, 0, 2);
        assertFalse("a record whose name can't be read fails the scan", new RecordBuffer(store, "c").open(false));
        store.closeRecordStore();
    }

    @Test
    public void settingsAreWrittenOnTheFirstStartRoundTripAndALaneOutOfRangeIsRefused() throws Exception {
        // With the store deleted, the next load acts as a first start: it writes the settings and
        // still returns true.
        RecordStore.deleteRecordStore("GameSettings");
        new SaveManager();
        assertTrue("the first start writes the settings", SaveManager.instance.load());
        SettingsScreen.difficulty = 2;
        SettingsScreen.lane = 1;
        // Slot 1's best of 180 is read back below from cpuStats.
        SaveManager.updateBest(1, 180);
        assertTrue(SaveManager.instance.save());
        SettingsScreen.difficulty = 0;
        SettingsScreen.lane = 0;
        // The values are changed before load, so the asserts prove they came from the stored
        // record.
        SaveManager.instance.cpuStats.best = 0;
        assertTrue(SaveManager.instance.load());
        assertEquals(2, SettingsScreen.difficulty);
        assertEquals(1, SettingsScreen.lane);
        assertEquals(180, SaveManager.instance.cpuStats.best);

        RecordStore store = RecordStore.openRecordStore("GameSettings", true);
        RecordBuffer settings = new RecordBuffer(store, "GameSettings");
        assertTrue(settings.open(false));
        // Writes the settings layout by hand: five booleans, then difficulty and lane as ints.
        // Lane 3 makes load return false, yet difficulty 1 is still applied and lane keeps its
        // earlier value of 1.
        for (int i = 0; i < 5; i++) settings.getOutputStream().writeBoolean(false);
        settings.getOutputStream().writeInt(1); // difficulty
        settings.getOutputStream().writeInt(3); // no such lane
        assertTrue(settings.commit());
        store.closeRecordStore();
        assertFalse(SaveManager.instance.load());
        assertEquals(1, SettingsScreen.difficulty);
        assertEquals(1, SettingsScreen.lane);
    }

    /**
     * opponentStep 0 means no opponent and player 0's turn. Any other value becomes the opponent's
     * playerType and makes it their turn. thirdRoll holds 17, the field ScoringTest reads as a
     * frame total, and pinsStanding[3] is set so the round trip can be checked on them.
     */
    static AnimationHelper game(int opponentStep, int frame) {
        BowlerModel player = new BowlerModel(), opponent = new BowlerModel();
        player.select(2);
        opponent.select(4);
        opponent.playerType = opponentStep;
        AnimationHelper helper = new AnimationHelper(player, opponentStep == 0 ? null : opponent, null);
        helper.currentFrame = frame;
        helper.currentPlayer = opponentStep == 0 ? 0 : 1;
        helper.rollIndex = 1;
        helper.pinsStanding[3] = true;
        player.frames[0].firstRoll = BowlerModel.STRIKE;
        player.frames[0].thirdRoll = 17;
        opponent.frames[0].firstRoll = 4;
        return helper;
    }

    @Test
    public void savedGamesGoToTheSlotOfTheirModeAndLoadBackInOrder() throws Exception {
        game(0, 3);
        assertTrue(SaveManager.instance.saveGame(null));
        game(2, 5);
        assertTrue(SaveManager.instance.saveGame(null));
        game(2, 6);
        assertTrue("a second save of a mode replaces the first", SaveManager.instance.saveGame(null));
        // The solo save and the second two-player save remain, with ids 43 and 27 in that order.
        // Index 1 below loads the frame-6 game, index 0 the solo game at frame 3, and index 2 has
        // no save.
        assertArrayEquals(new int[] {43, 27}, SaveManager.instance.getSavedIds());

        assertTrue(SaveManager.instance.loadGame(1, null));
        AnimationHelper loaded = AnimationHelper.instance;
        assertEquals(6, loaded.currentFrame);
        assertEquals(1, loaded.currentPlayer);
        assertEquals(1, loaded.rollIndex);
        assertTrue(loaded.pinsStanding[3]);
        assertEquals(2, loaded.players[0].getIndex());
        assertEquals(4, loaded.players[1].getIndex());
        assertEquals(2, loaded.players[1].playerType);
        assertEquals(BowlerModel.STRIKE, loaded.players[0].frames[0].firstRoll);
        assertEquals(17, loaded.players[0].frames[0].thirdRoll);
        assertEquals(4, loaded.players[1].frames[0].firstRoll);

        assertTrue(SaveManager.instance.loadGame(0, null));
        assertNull(AnimationHelper.instance.players[1]);
        assertEquals(3, AnimationHelper.instance.currentFrame);
        assertFalse(SaveManager.instance.loadGame(2, null));
    }
}
