/*
 * Checks that state survives a real restart by running this class's main in two child JVMs in
 * turn. Both share one temp directory as user.home, so they use one file record store. The "play"
 * phase turns sound off, sets hard, saves a game and exits through the menu. The "check" phase
 * starts fresh and asserts what it finds. A phase fails the test with a nonzero exit code, and the
 * child's combined output goes into the assertion message.
 */
package bowling;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Test;

/**
 * Settings, best scores and saved games survive a restart. The game runs twice, each time
 * in a phone of its own (a new JVM, as main below) on one file record store.
 */
public class PersistenceTest {
    @Test
    public void settingsBestScoresAndSavedGamesSurviveARestart() throws Exception {
        // createTempFile reserves a unique name, and delete then mkdir turns it into an empty
        // directory.
        File home = File.createTempFile("phone", "");
        assertTrue(home.delete() && home.mkdir());
        run(home, "play");
        run(home, "check");
    }

    static void run(File home, String phase) throws Exception {
        ProcessBuilder java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
            "-Dmicroedition.locale=en", "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
            PersistenceTest.class.getName(), phase);
        // Output is read to the end before waitFor, so a child writing more than the pipe holds
        // cannot block.
        Process process = java.redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        for (int b; (b = in.read()) != -1; ) output.write(b);
        assertEquals(phase + " run:\n" + output, 0, process.waitFor());
    }

    /**
     * Exits with 0 on success or 1 after printing the stack trace, the code run reads.
     */
    public static void main(String[] args) {
        try {
            phase(args[0]);
            System.exit(0);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }

    static void phase(String phase) throws Exception {
        Phone.start("file");
        if (phase.equals("play")) {
            MainMenu2 menu = (MainMenu2) Phone.top();
            // UP ends the intro, as it does in Phone.openPlay.
            Phone.press(Phone.UP);
            Phone.choose(menu.menu, 1);
            Phone.press(Phone.OK); // sound off
            Phone.press(Phone.LEFT_SOFT);
            SettingsScreen setup = Phone.openSetup();
            Phone.setRow(setup, 1, 2); // hard
            Phone.startGame(setup, 1);
            Phone.throwBall(0f);
            Phone.waitScoreboard();
            SaveManager.updateBest(2, 77); // as a finished hard game would
            Phone.gameMenu(Phone.LEFT_SOFT, 1); // save game
            Phone.gameMenu(Phone.LEFT_SOFT, 4); // quit
            Phone.choose(((MainMenu2) Phone.waitTop(MainMenu2.class)).menu, 5);
            Phone.waitTop(MessageScreen.class);
            Phone.press(Phone.RIGHT_SOFT); // exit: yes
            Phone.waitEnded();
        } else {
            // Read right after Phone.start("file"), with no key pressed, so these values come only
            // from the store.
            assertFalse(SoundManager.enabled);
            assertEquals(2, SettingsScreen.difficulty);
            assertEquals(77, SaveManager.instance.p2Stats.best);
            assertEquals(25, SaveManager.instance.getSavedIds()[0]);
            // Opens the saved games list, and OK loads the first entry.
            Phone.openPlay(1);
            Phone.press(Phone.OK);
            AnimationHelper loaded = (AnimationHelper) Phone.waitTop(AnimationHelper.class);
            assertNotEquals(BowlerModel.NO_ROLL, loaded.players[0].frames[0].firstRoll);
            // The loaded game still has the computer as player 1.
            assertEquals(1, loaded.players[1].playerType);
        }
    }
}
