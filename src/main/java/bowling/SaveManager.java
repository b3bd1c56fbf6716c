/*
 * Persists settings, per-mode statistics and in-progress games in MIDP record stores, one store
 * per name in m_recordNames. Store 0 holds the settings record, including a flag per slot telling
 * whether slots 1 to 4 hold a saved game; slots 1 to 3 hold single games by opponent kind and slot
 * 4 a tournament. Each read or write goes through openStore, which closes any store left open,
 * then a RecordBuffer opened for reading or writing, and ends with closeStore, which commits and
 * closes. Each load method reads fields in the order its save method wrote them, and loading a
 * game rebuilds the play objects and pushes them onto the game screen.
 */
package bowling;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

public class SaveManager {


    private RecordStore m_recordStore;

    private RecordBuffer m_recordBuffer;

    /**
     * Static handle set by the constructor; updateBest and resetStats do nothing while it is null.
     */
    public static SaveManager instance;


    /**
     * Store names indexed by slot: 0 is the settings record, 1 to 3 single games and 4 the
     * tournament. saveGame, loadGame and deleteSlot use these indexes directly, and m_labelIds
     * lines up with the same indexes.
     */
    private static String m_recordNames[] = {
            "GameSettings", 
            "SingleSolo",
            "SingleCPU",
            "SingleP2",
            "Tournament",
    };

    // ids reported for each saved slot
    private static int m_labelIds[] = {5,43,25,27,44};

    /**
     * One flag per entry of m_recordNames, stored at the start of the settings record; loadGame
     * and getSavedIds scan only indexes 1 to 4.
     */
    private boolean slotSaved[];
    

    /**
     * Counters for one game mode, always stored as four ints in best, played, won, lost order.
     */
    public class SlotStats{
        public int best = 0;
        public int played = 0;
        public int won = 0;
        public int lost = 0;
    }
    

    public SlotStats soloStats;
    public SlotStats cpuStats;
    public SlotStats p2Stats;
    // tournament dose not need stats
    public int tournamentIndex = 0;public boolean enabled = true;

    
    private Displayable screen;


    
    /**
     * Raises the best score of one mode and never lowers it: with best 150, a value of 120 leaves
     * 150 and 180 sets 180. Only memory changes; save() must run to keep it.
     */
    public static void updateBest(int slot,int value)
    {
        if (instance != null)
        {
            // Here slot 0 is solo, 1 CPU and 2 the second player, unlike the record slots 1 to 3;
            // a slot outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            SlotStats stats[] = {instance.soloStats, instance.cpuStats, instance.p2Stats};

            if (stats[slot].best < value) stats[slot].best = value;
        }
    }
    /**
     * Zeroes all four counters of the three modes in memory; nothing stored changes until save()
     * runs.
     */
    public static void resetStats()
    {
        if (instance != null)
        {
            SlotStats stats[] = {instance.soloStats, instance.cpuStats, instance.p2Stats};
            
            for (int i = 0; i < 3; i ++)
            {
                stats[i].best=0;
                stats[i].played=0;
                stats[i].won=0;
                stats[i].lost=0;
            }
        }
    }

    /**
     * Registers itself as instance before loading so the static helpers can reach it. When load
     * reports failure, save writes the current values, which after a read error are the defaults
     * load set.
     */
    public SaveManager()
    {
        instance = this;

        slotSaved = new boolean[m_recordNames.length];

        if (!load())
            save();
            
    }

    /**
     * Rewrites the settings record in this order: five slot flags, difficulty, lane, three
     * ints, volume, best/played/won/lost for solo, CPU and P2, enabled, tournamentIndex. load()
     * reads the same order, so a change must be made in both.
     */
    public boolean save()
    {
        if (!openStore(m_recordNames[0])) return false;

        if (!m_recordBuffer.open(false)) return false;

        DataOutputStream out = m_recordBuffer.getOutputStream();

        if (out == null)
        {
            m_recordBuffer.commit();
            return false;
        }

        try
        {
            // write slot saved flags
            for (int i = 0; i < slotSaved.length; i++)
                out.writeBoolean(slotSaved[i]);

            // Bowlers come from the settings screen, not from a game in progress; both stay null
            // without a settings screen, and the else branch below then writes placeholders.
            BowlerModel player = null;
            BowlerModel opponent = null;

            if (SettingsScreen.instance != null)
            {
                player = SettingsScreen.instance.players[0];
                opponent = SettingsScreen.instance.players[1];
            }

            // difficulty
            out.writeInt(SettingsScreen.difficulty);

            // lane
            out.writeInt(SettingsScreen.lane);

            // Both branches write exactly three ints; load() reads them back as lastBowler, an
            // ignored value and lastOpponent.
            if (SettingsScreen.instance != null)
            {
                // player index & mode
                out.writeInt(player.getIndex());

                // Every opponent branch writes 1 and then an index; load() skips the 1 and takes
                // the index as lastOpponent.
                if (opponent == null)
                {
                    out.writeInt(1);
                    out.writeInt(0);
                }
                else if (opponent.playerType == 1)
                {
                    out.writeInt(1);
                    out.writeInt(opponent.getIndex());
                }
                else
                {
                    out.writeInt(1);
                    out.writeInt(opponent.getIndex());
                }
            }
            else
            {
                // Placeholders 0, 1, 0: load() clamps the bowler 0 up to 1 and reads opponent 0.
                out.writeInt(0);
                out.writeInt(1);
                out.writeInt(0);
            }


            // sound volume
            out.writeInt(SoundManager.volume);

            // A missing stats object is created here and stored as zeros, so later updateBest
            // calls have an object to update.
            if (soloStats == null)
            {
                soloStats = new SlotStats();
                //statrts from zero
                out.writeInt(0);
                out.writeInt(0);
                out.writeInt(0);
                out.writeInt(0);

            }
            else
            {
                out.writeInt(soloStats.best);
                out.writeInt(soloStats.played);
                out.writeInt(soloStats.won);
                out.writeInt(soloStats.lost);
            }
            if (cpuStats == null)
            {
                cpuStats = new SlotStats();
                //statrts from zero
                out.writeInt(0);
                out.writeInt(0);
                out.writeInt(0);
                out.writeInt(0);

            }
            else
            {
                out.writeInt(cpuStats.best);
                out.writeInt(cpuStats.played);
                out.writeInt(cpuStats.won);
                out.writeInt(cpuStats.lost);

            }
            if (p2Stats == null)
            {
                p2Stats = new SlotStats();
                //statrts from zero
                out.writeInt(0);
                out.writeInt(0);
                out.writeInt(0);
                out.writeInt(0);

            }
            else
            {
                out.writeInt(p2Stats.best);
                out.writeInt(p2Stats.played);
                out.writeInt(p2Stats.won);
                out.writeInt(p2Stats.lost);

            }
            out.writeBoolean(enabled);
            out.writeInt(tournamentIndex);
            out.close();
        }
        catch (Exception e)
        {
            // A write error closes the store and reports false.
            e.printStackTrace();
            closeStore();
            return false;
        }

        // closeStore commits the buffer; a failed commit makes save report false.
        if (!closeStore()) return false;

        return true;
    }

    /**
     * Reads the settings record back in save()'s order. On a read error every setting returns to
     * its default and false is returned, which makes the constructor write those defaults.
     */
    public boolean load()
    {
        if (!openStore(m_recordNames[0])) return false;

        if (!m_recordBuffer.open(true))
        {
            closeStore();
            return false;
        }

        DataInputStream in = m_recordBuffer.getInputStream();

        if (in == null)
        {
            closeStore();
            return false;
        }



        try
        {
            // read slot saved flags
            for (int i = 0; i < slotSaved.length; i++)
                slotSaved[i] = in.readBoolean();

            // difficulty
            SettingsScreen.difficulty = in.readInt();

            // lane
            int lane = in.readInt();

            // An out-of-range lane ends the load with false before the defaults below are
            // applied; values already read stay set.
            if (lane < 0 || lane >= GameModes.laneNames.length) return false;

            SettingsScreen.lane = lane;

            SettingsScreen.lastBowler = in.readInt();

            // The bowler is clamped to 1..4: a stored 0 or negative becomes 1, a stored 7 becomes
            // 4.
            if (SettingsScreen.lastBowler <= 0) SettingsScreen.lastBowler = 1;
            else if (SettingsScreen.lastBowler > 4) SettingsScreen.lastBowler = 4;

            // Opponent mode is set to 1 regardless of what is stored; the int save() writes for it
            // is skipped and the next one becomes lastOpponent.
            SettingsScreen.lastOpponentMode = 1;
            in.readInt(); // skipped value
            SettingsScreen.lastOpponent = in.readInt();

            // sound volume
            SoundManager.volume = in.readInt();


            // Each mode's four ints are read into final locals first because the anonymous
            // SlotStats subclass initializer can only capture final locals.
            final int soloBest = in.readInt();
            final int soloPlayed =  in.readInt();
            final int soloWon=  in.readInt();
            final int soloLost=  in.readInt();
            soloStats = new SlotStats()
                            {{
                                best = soloBest;
                                played =soloPlayed;
                                won=soloWon;
                                lost=soloLost;
                            }};

            final int cpuBest = in.readInt();
            final int cpuPlayed =  in.readInt();
            final int cpuWon=  in.readInt();
            final int cpuLost=  in.readInt();
            cpuStats = new SlotStats()
                            {{
                                best = cpuBest;
                                played =cpuPlayed;
                                won=cpuWon;
                                lost=cpuLost;
                            }};
            final int p2Best = in.readInt();
            final int p2Played =  in.readInt();
            final int p2Won=  in.readInt();
            final int p2Lost=  in.readInt();
            p2Stats = new SlotStats()
                            {{
                                best = p2Best;
                                played =p2Played;
                                won=p2Won;
                                lost=p2Lost;
                            }};
            enabled = in.readBoolean();
            tournamentIndex =in.readInt();
            in.close();
        }
        catch (Exception e)
        {
            // Restore default settings
            SettingsScreen.difficulty = 0;
            SettingsScreen.lane = 0;
            SettingsScreen.lastBowler = 1;
            SettingsScreen.lastOpponentMode = 1;
            SettingsScreen.lastOpponent = 0;
            // sound volume
            SoundManager.volume = 80;
            System.out.println("Loading Default Setting. Sound volume = " + SoundManager.volume);

            soloStats = new SlotStats();
            cpuStats = new SlotStats();
            p2Stats = new SlotStats();
            enabled = true;
            tournamentIndex=0;
            return false;
        }

        if (!closeStore()) return false;

        return true;
    }

    /**
     * Works out the slot from AnimationHelper.instance, removes an older save of the same slot,
     * writes the game and then rewrites the settings record so the new flag is stored. Returns
     * false when there is no helper or the delete or write fails.
     */
    public boolean saveGame(Displayable screen)
    {
        this.screen = screen;

        if (AnimationHelper.instance == null)
            return false;

        int recordIndex = -1;

        // A listener on the helper marks a tournament game (slot 4). Otherwise slot 1 has no
        // opponent, slot 3 has an opponent of playerType 2, and slot 2 has any other opponent.
        if (AnimationHelper.instance.listener != null)
            recordIndex = 4;
        else
        {
            if (AnimationHelper.instance.players[1] == null)
                recordIndex = 1;
            else if (AnimationHelper.instance.players[1].playerType == 2)
                recordIndex = 3;
            else
                recordIndex = 2;
        }

        // If a game with the same mode was already saved, erase it first
        if (recordIndex >= 0 && recordIndex < slotSaved.length && slotSaved[recordIndex])
        {
            // erase old record
            if (!deleteSlot(recordIndex))
                return false;
        }

        boolean success = false;

        switch (recordIndex)
        {
            case 1:
            case 2:
            case 3:
                success = saveSingle(recordIndex);
                break;

            case 4:
                success = saveTournament();
                break;
            default:
        }

        // The flag is set only after a successful write and save() persists it, so a failed write
        // after the delete leaves the slot unflagged.
        if (success)
        {
            slotSaved[recordIndex] = true;
            save();
        }

        return success;
    }

    /**
     * Depth counts saved slots from 1 upward, the same order getSavedIds uses. With slots 1 and 3
     * saved, depth 0 loads slot 1, depth 1 loads slot 3, and depth 2 finds nothing and returns
     * false.
     */
    public boolean loadGame(int depth, Screen screen)
    {
        if (slotSaved == null)
            return false;

        int recordIndex = -1;

        int counter = 0;

        // find nth saved record
        for (int i = 1; i < slotSaved.length; i++)
        {
            if (slotSaved[i])
            {
                if (counter == depth)
                {
                    recordIndex = i;
                    break;
                }

                counter++;
            }
        }

        // recordIndex stays -1 when depth is past the last saved slot.
        if (recordIndex < 0 || recordIndex >= slotSaved.length)
            return false;

        boolean success = false;

        switch (recordIndex)
        {
            case 1:
            case 2:
            case 3:
                success = loadSingle(recordIndex);
                break;

            case 4:
                success = loadTournament();
                break;

            default:
        }

        return success;
    }

    /**
     * Deletes the slot's whole record store and clears its flag in memory; the flag reaches
     * storage on the next save(). A slot out of range or not flagged as saved gives false.
     */
    public boolean deleteSlot(int slot)
    {
        if (slotSaved == null || slot < 0 || slot >= slotSaved.length)
            return false;

        if (!slotSaved[slot])
            return false;

        try { RecordStore.deleteRecordStore(m_recordNames[slot]); }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        slotSaved[slot] = false;

        return true;
    }

    /**
     * Returns the m_labelIds of saved game slots in the order loadGame counts depth, so array
     * position i loads with depth i. Returns null when nothing is saved. E.g. slots 2 and 4 saved
     * give {25, 44}.
     */
    protected int[] getSavedIds()
    {
        if (slotSaved == null)
            return null;

        int numOfSaves = 0;

        // get number of saved records
        for (int i = 1; i < slotSaved.length; i++)
            if (slotSaved[i])
                numOfSaves++;

        if (numOfSaves == 0)
            return null;

        int ids[] = new int[numOfSaves];

        int counter = 0;

        for (int i = 1; i < slotSaved.length; i++)
        {
            if (slotSaved[i])
            {
                ids[counter] = m_labelIds[i];

                counter++;
            }
        }

        return ids;
    }

    /**
     * Record layout for slots 1-3: player index, lane, opponent type (0 none, 1 playerType 1, 2
     * other) and index (0 when none), difficulty, frame, current player, roll index, 10 pin flags,
     * then 11 frames of three rolls for the player. Opponent frames follow only when there is an
     * opponent. loadSingle reads this exact order.
     */
    private boolean saveSingle(int slot)
    {
        if (!openStore(m_recordNames[slot])) return false;

        if (!m_recordBuffer.open(false)) return false;

        DataOutputStream out = m_recordBuffer.getOutputStream();

        if (out == null)
        {
            m_recordBuffer.commit();
            return false;
        }

        try
        {
            // Both bowlers come from the running AnimationHelper; saveGame has already checked
            // that it exists.
            BowlerModel player = AnimationHelper.instance.players[0];
            BowlerModel opponent = AnimationHelper.instance.players[1];

            // player index
            out.writeInt(player.getIndex());

            // lane
            out.writeInt(SettingsScreen.lane);

            // opponent
            if (opponent == null)
            {
                out.writeInt(0);
                out.writeInt(0);
            }
            else if (opponent.playerType == 1)
            {
                out.writeInt(1);
                out.writeInt(opponent.getIndex());
            }
            else
            {
                // Any opponent whose playerType is not 1 is stored as type 2.
                out.writeInt(2);
                out.writeInt(opponent.getIndex());
            }

            // difficulty
            out.writeInt(SettingsScreen.difficulty);

            // frame index
            out.writeInt(AnimationHelper.instance.currentFrame);

            // current player
            out.writeInt(AnimationHelper.instance.currentPlayer);

            // roll index
            out.writeInt(AnimationHelper.instance.rollIndex);

            // pins down state
            for (int i = 0; i < 10; i++)
                out.writeBoolean(AnimationHelper.instance.pinsStanding[i]);

            // player frames
            for (int i = 0; i < 11; i++)
            {
                // Frames 0 to 10 are written with three rolls each, 33 ints per bowler.
                out.writeInt(player.frames[i].firstRoll);
                out.writeInt(player.frames[i].secondRoll);
                out.writeInt(player.frames[i].thirdRoll);
            }

            // The opponent's 33 ints follow only when one exists; loadSingle uses the stored type
            // to decide whether to read them.
            if (opponent != null)
            {
                // opponent frames
                for (int i = 0; i < 11; i++)
                {
                    out.writeInt(opponent.frames[i].firstRoll);
                    out.writeInt(opponent.frames[i].secondRoll);
                    out.writeInt(opponent.frames[i].thirdRoll);
                }
            }

            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            closeStore();
            return false;
        }

        if (!closeStore()) return false;

        return true;
    }

    /**
     * Rebuilds a single game from a slot in saveSingle's order and pushes the new AnimationHelper
     * onto the game screen.
     */
    private boolean loadSingle(int slot)
    {
        if (!openStore(m_recordNames[slot])) return false;

        if (!m_recordBuffer.open(true))
        {
            closeStore();
            return false;
        }

        DataInputStream in = m_recordBuffer.getInputStream();

        if (in == null)
        {
            closeStore();
            return false;
        }

        try
        {
            // The current play objects are dropped and collected before the new models are
            // allocated.
            PlayScreen.current = null;
            AnimationHelper.instance = null;
            System.gc();

            BowlerModel player = new BowlerModel();
            BowlerModel opponent = null;

            // player index
            player.select(in.readInt());

            // lane
            SettingsScreen.lane = in.readInt();

            // opponent
            int type = in.readInt();
            int opponentIndex = in.readInt();

            // Type 0 means no opponent, so no opponent frames are read further down.
            if (type != 0)
            {
                opponent = new BowlerModel();

                // Type 2 leaves playerType at its BowlerModel default.
                if (type == 1)
                    opponent.playerType = 1;

                opponent.select(opponentIndex);
            }

            // difficulty
            SettingsScreen.difficulty = in.readInt();

            // frame index
            int frameIndex = in.readInt();

            // current player
            int currentPlayer = in.readInt();

            // roll index
            int rollIndex = in.readInt();

            // pins down state
            boolean pinsStanding[] = new boolean[10];

            for (int i = 0; i < 10; i++)
                pinsStanding[i] = in.readBoolean();

            // player frames
            for (int i = 0; i < 11; i++)
            {
                player.frames[i].firstRoll = in.readInt();
                player.frames[i].secondRoll = in.readInt();
                player.frames[i].thirdRoll = in.readInt();
            }

            if (opponent != null)
            {
                // opponent frames
                for (int i = 0; i < 11; i++)
                {
                    opponent.frames[i].firstRoll = in.readInt();
                    opponent.frames[i].secondRoll = in.readInt();
                    opponent.frames[i].thirdRoll = in.readInt();
                }
            }

            in.close();

            // frame index
            AnimationHelper helper = new AnimationHelper(player, opponent, null);
            // The helper is built only after the stream is closed, then given the saved frame,
            // player and roll; the pin flags are copied through the static
            // AnimationHelper.instance.
            helper.currentFrame = frameIndex;

            // current player
            helper.currentPlayer = currentPlayer;

            // roll index
            helper.rollIndex = rollIndex;

            // pins down state
            for (int i = 0; i < 10; i++)
                AnimationHelper.instance.pinsStanding[i] = pinsStanding[i];


            pinsStanding = null;
            player = null;
            opponent = null;
            System.gc();
            // Pushing onto an empty screen queue makes the helper the active screen at once;
            // otherwise it waits behind the entries already queued.
            tBowlingMidlet.gameScreen.pushState(Screen.SCREENID_ANIMATION_AWARDS, helper);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            closeStore();
            return false;
        }

        if (!closeStore()) return false;

        return true;
    }

    /**
     * Needs a PlayScreen in progress with a non-negative currentPlayer. Writes the single-game
     * layout with an opponent always present, then the tournament player, frame, three pin scores
     * and one pinsDown/rolls pair per index below currentPlayer; with currentPlayer 3 that adds
     * six ints.
     */
    private boolean saveTournament()
    {
        if (PlayScreen.current == null || PlayScreen.current.currentPlayer < 0)
            return false;

        if (!openStore(m_recordNames[4])) return false;

        if (!m_recordBuffer.open(false)) return false;

        DataOutputStream out = m_recordBuffer.getOutputStream();

        if (out == null)
        {
            m_recordBuffer.commit();
            return false;
        }

        try
        {
            // The opponent's playerType is read without a null check, so a tournament save expects
            // both bowlers on the play screen.
            BowlerModel player = PlayScreen.current.players[0];
            BowlerModel opponent = PlayScreen.current.players[1];
            // The in-game counters and pins come from the play screen's hud helper, not from
            // AnimationHelper.instance.
            AnimationHelper helper = PlayScreen.current.hud;

            // player index
            out.writeInt(player.getIndex());

            // lane
            out.writeInt(SettingsScreen.lane);

            // opponent
            if (opponent.playerType == 1)
            {
                out.writeInt(1);
                out.writeInt(opponent.getIndex());
            }
            else
            {
                out.writeInt(2);
                out.writeInt(opponent.getIndex());
            }

            // difficulty
            out.writeInt(SettingsScreen.difficulty);


            // frame index
            out.writeInt(helper.currentFrame);

            // current player
            out.writeInt(helper.currentPlayer);

            // roll index
            out.writeInt(helper.rollIndex);


            // pins down state
            for (int i = 0; i < 10; i++)
                out.writeBoolean(helper.pinsStanding[i]);

            // player frames
            for (int i = 0; i < 11; i++)
            {
                out.writeInt(player.frames[i].firstRoll);
                out.writeInt(player.frames[i].secondRoll);
                out.writeInt(player.frames[i].thirdRoll);
            }

            // opponent frames
            for (int i = 0; i < 11; i++)
            {
                out.writeInt(opponent.frames[i].firstRoll);
                out.writeInt(opponent.frames[i].secondRoll);
                out.writeInt(opponent.frames[i].thirdRoll);
            }

            // tournament current player
            out.writeInt(PlayScreen.current.currentPlayer);

            // tournament current frame
            out.writeInt(PlayScreen.current.currentFrame);

            // pins score
            out.writeInt(PlayScreen.current.pinsScore[0]);
            out.writeInt(PlayScreen.current.pinsScore[1]);
            out.writeInt(PlayScreen.current.pinsScore[2]);

            // pins down and rolls per entry
            for (int i = 0; i < PlayScreen.current.currentPlayer; i++)
            {
                out.writeInt(PlayScreen.current.pinsDown[i]);
                out.writeInt(PlayScreen.current.rolls[i]);
            }


            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }

        if (!closeStore()) return false;

        return true;
    }

    /**
     * Reverses saveTournament: rebuilds both bowlers, a PlayScreen and its hud helper, restores
     * the counters and pushes the hud onto the game screen.
     */
    private boolean loadTournament()
    {
        if (!openStore(m_recordNames[4])) return false;

        if (!m_recordBuffer.open(true))
        {
            closeStore();
            return false;
        }

        DataInputStream in = m_recordBuffer.getInputStream();

        if (in == null)
        {
            closeStore();
            return false;
        }

        try
        {
            // release game screens
            AnimationHelper.instance = null;
            PlayScreen.current = null;
            System.gc();

            BowlerModel player = new BowlerModel();
            // A tournament record always holds opponent data, so both models are built up front.
            BowlerModel opponent = new BowlerModel();

            // player index
            player.select(in.readInt());

            // lane
            SettingsScreen.lane = in.readInt();

            // opponent
            int type = in.readInt();
            int opponentIndex = in.readInt();

            // Type 2 leaves playerType at its BowlerModel default; the opponent's frames are read
            // in either case.
            if (type == 1)
                opponent.playerType = 1;

            opponent.select(opponentIndex);

            // difficulty
            SettingsScreen.difficulty = in.readInt();


            // frame index
            int frameIndex = in.readInt();

            // current player
            int currentPlayer = in.readInt();

            // roll index
            int rollIndex = in.readInt();

            // pins down state
            boolean pinsStanding[] = new boolean[10];

            for (int i = 0; i < 10; i++)
                pinsStanding[i] = in.readBoolean();

            // player frames
            for (int i = 0; i < 11; i++)
            {
                player.frames[i].firstRoll = in.readInt();
                player.frames[i].secondRoll = in.readInt();
                player.frames[i].thirdRoll = in.readInt();
            }

            // opponent frames
            for (int i = 0; i < 11; i++)
            {
                opponent.frames[i].firstRoll = in.readInt();
                opponent.frames[i].secondRoll = in.readInt();
                opponent.frames[i].thirdRoll = in.readInt();
            }

            // tournament current player
            int tournamentPlayer = in.readInt();

            // The tournament player is read before the PlayScreen is built because the constructor
            // takes it, and it also sets how many pinsDown/rolls pairs are read later.
            new PlayScreen(player, opponent, tournamentPlayer);
            PlayScreen.current.currentPlayer = tournamentPlayer;

            // tournament current frame
            PlayScreen.current.currentFrame = in.readInt();

            // pins score
            PlayScreen.current.pinsScore[0] = in.readInt();
            PlayScreen.current.pinsScore[1] = in.readInt();
            PlayScreen.current.pinsScore[2] = in.readInt();

            // The hud is dropped and collected before a new helper is built for the restored
            // PlayScreen, which then gets the saved frame, player and roll.
            PlayScreen.current.hud = null;
            System.gc();
            PlayScreen.current.hud = new AnimationHelper(player, opponent, PlayScreen.current);

            PlayScreen.current.hud.currentFrame = frameIndex;
            PlayScreen.current.hud.currentPlayer = currentPlayer;
            PlayScreen.current.hud.rollIndex = rollIndex;

            player = null;
            opponent = null;

            System.gc();

            // pins down and rolls per entry
            for (int i = 0; i < PlayScreen.current.currentPlayer; i++)
            {
                // As many pairs are read as saveTournament wrote, since currentPlayer was set to
                // the stored tournament player.
                PlayScreen.current.pinsDown[i] = in.readInt();
                PlayScreen.current.rolls[i] = in.readInt();
            }

            for (int i = 0; i < 10; i++)
                AnimationHelper.instance.pinsStanding[i] = pinsStanding[i];

            pinsStanding = null;
            in.close();
            // The stream is closed before the hud is pushed onto the screen queue.
            tBowlingMidlet.gameScreen.pushState(Screen.SCREENID_ANIMATION_AWARDS, PlayScreen.current.hud);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            closeStore();
            return false;
        }

        if (!closeStore()) return false;

        return true;
    }

    /**
     * Keeps one store open at a time: any earlier buffer is committed and any earlier store closed
     * before the named store is opened, created if missing, and wrapped in a new RecordBuffer. Any
     * exception gives false.
     */
    private boolean openStore(String name)
    {
        try
        {
            if (m_recordBuffer != null)
            {
                m_recordBuffer.commit();
                m_recordBuffer = null;
            }

            if (m_recordStore != null)
            {
                m_recordStore.closeRecordStore();
                m_recordStore = null;
            }

            m_recordStore = RecordStore.openRecordStore(name, true);
            m_recordBuffer = new RecordBuffer(m_recordStore, name);

            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Commits the buffer and closes the store. A failed commit still closes the store but returns
     * false; an exception returns false and leaves both fields as they were.
     */
    private boolean closeStore()
    {
        boolean success = true;

        try
        {
            if (m_recordBuffer != null)
            {
                if (!m_recordBuffer.commit())
                    success = false;
            }

            if (m_recordStore != null)
                m_recordStore.closeRecordStore();

            m_recordBuffer = null;
            m_recordStore = null;

            return success;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
