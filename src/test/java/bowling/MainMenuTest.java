/*
 * Walks the main menu's entries in a single headless phone. The tests run in name order; each
 * starts and ends on MainMenu2, so exit, which ends the MIDlet, comes last. menu is the top
 * screen, captured once in start and reused by every test. Test 1 also drives a SplashScreen by
 * hand, and test 5 reloads the record store after the MIDlet ends to check what exit wrote.
 */
package bowling;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import privetia.projectcontrol.ScreenSize;

/** The start and the main menu's screens, exit last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    /**
     * The tests rely on this same instance coming back on top after each sub-screen.
     */
    static MainMenu2 menu;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("memory");
        menu = (MainMenu2) Phone.top();
    }

    @Test
    public void test1TheIntroEndsByItselfOnTheSixItemMenuAndTheSplashRunsItsStages() throws Exception {
        Phone.waitFor("the intro to end by itself", new Phone.Condition() {
            public boolean holds() {
                // showMenu must turn true with no key pressed.
                return menu.showMenu;
            }
        });
        // Message ids of the six rows, in order, compared with the text of menuItems.
        int[] ids = {4, 5, 10, 6, 164, 138};
        assertEquals(ids.length, menu.menu.getCount());
        for (int i = 0; i < ids.length; i++) assertEquals(Phone.message(ids[i]), menu.menuItems[i]);

        // Then the splash, driven as the game loop drives it (the intro's 3D is over): isDone each
        // frame, then draw.
        SplashScreen splash = new SplashScreen();
        splash.onEnter(0);
        splash.setProgress(1);
        Phone.Recorder g = new Phone.Recorder();
        Vector stages = new Vector();
        Phone.clearDrawn();
        // isDone is polled before each draw, as the game loop does. Each currentStage value is
        // added the first time it is seen, so the list keeps the order of stages.
        while (!splash.isDone()) {
            splash.draw(g);
            Object stage = Phone.field(splash, "currentStage");
            if (!stages.contains(stage)) stages.addElement(stage);
        }
        // The stages must run 0 through 3 in order, with none skipped.
        assertEquals("[0, 1, 2, 3]", stages.toString());
        // Each message must have been drawn since clearDrawn, either by the splash through the
        // Recorder or by the game loop.
        for (int id : new int[] {45, 141, 144, 145, 146, 147, 148, 149}) Phone.waitDrawn(Phone.message(id));
    }

    @Test
    public void test2SettingsToggleSoundAndResetStatsOnYesOnly() throws Exception {
        Phone.choose(menu.menu, 1);
        SettingsMenu2 settings = (SettingsMenu2) Phone.waitTop(SettingsMenu2.class);
        assertTrue(SoundManager.enabled);
        assertTrue(settings.menu.isChecked(0));
        // Row 0 is selected on entry, and OK flips both the SoundManager flag and its checkbox.
        Phone.press(Phone.OK);
        assertFalse(SoundManager.enabled);
        assertFalse(settings.menu.isChecked(0));
        Phone.press(Phone.OK);
        assertTrue(SoundManager.enabled);

        // Seeds a nonzero best in soloStats, so the reset has something to clear.
        SaveManager.updateBest(0, 99);
        Phone.choose(settings.menu, 1);
        Phone.waitTop(PauseScreen.class);
        Phone.clearDrawn();
        Phone.waitDrawn(Phone.message(167));
        Phone.press(Phone.LEFT_SOFT); // no
        Phone.waitTop(SettingsMenu2.class);
        // After "no" the best is still 99; after "yes" it drops to 0.
        assertEquals(99, SaveManager.instance.soloStats.best);
        Phone.choose(settings.menu, 1);
        Phone.waitTop(PauseScreen.class);
        Phone.press(Phone.RIGHT_SOFT); // yes
        Phone.waitTop(SettingsMenu2.class);
        assertEquals(0, SaveManager.instance.soloStats.best);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitTop(MainMenu2.class);
    }

    @Test
    public void test3HighScoresShowTheBestOfEachDifficulty() throws Exception {
        SaveManager.updateBest(0, 120);
        SaveManager.updateBest(1, 150);
        Phone.choose(menu.menu, 3);
        Phone.waitTop(SoundMenu.class);
        // Each page draws message 14, then ": ", then the number; for example 120 gives "<message
        // 14>: 120".
        String best = Phone.message(14) + ": ";
        Phone.clearDrawn();
        Phone.waitDrawn(Phone.message(20));
        Phone.waitDrawn(best + 120);
        // clearDrawn before each wait keeps the earlier page's text from satisfying it. Two LEFT
        // presses from the second page pass the first page and wrap to a page whose best is 0,
        // since none was seeded for it.
        Phone.press(Phone.RIGHT);
        Phone.clearDrawn();
        Phone.waitDrawn(Phone.message(21));
        Phone.waitDrawn(best + 150);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.clearDrawn();
        Phone.waitDrawn(Phone.message(22));
        Phone.waitDrawn(best + 0);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitTop(MainMenu2.class);
    }

    @Test
    public void test4HelpOpensAboutRulesAndControlsPagesAndAboutShowsTheVersion() throws Exception {
        Phone.choose(menu.menu, 2);
        OptionsMenu options = (OptionsMenu) Phone.waitTop(OptionsMenu.class);
        MenuList entries = (MenuList) Phone.field(options, "menu");
        // Inclusive string-id ranges, one per help row; join makes line wrapping irrelevant to the
        // comparison.
        int[][] ranges = {{159, 159}, {105, 124}, {95, 103}};
        for (int row = 0; row < 3; row++) {
            Phone.choose(entries, row);
            PagedTextScreen text = (PagedTextScreen) Phone.waitTop(PagedTextScreen.class);
            assertEquals(join(PagedTextScreen.getStringRange(ranges[row][0], ranges[row][1])), join((String[]) Phone.field(text, "lines")));
            if (row == 1) {
                // The rules range spans more than one page. DOWN reaches page 1, and two UPs stop
                // at 0 instead of wrapping.
                assertTrue((Integer) Phone.field(text, "lastPage") > 0);
                Phone.press(Phone.DOWN);
                assertEquals(1, Phone.field(text, "pageIndex"));
                Phone.press(Phone.UP);
                Phone.press(Phone.UP);
                assertEquals(0, Phone.field(text, "pageIndex"));
            }
            Phone.press(Phone.LEFT_SOFT);
            Phone.waitTop(OptionsMenu.class);
        }
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitTop(MainMenu2.class);

        Phone.choose(menu.menu, 4);
        PagedTextScreen about = (PagedTextScreen) Phone.waitTop(PagedTextScreen.class);
        String[] lines = (String[]) Phone.field(about, "lines");
        // The About text is range 158 followed by " 1.0.0".
        assertEquals(join(PagedTextScreen.getStringRange(158, 158)) + " 1.0.0", join(lines));
        // The version line, drawn at x 5, fits on the screen.
        String versionLine = lines[lines.length - 1];
        assertTrue(versionLine, versionLine.endsWith(" 1.0.0") && 5 + PagedTextScreen.font.stringWidth(versionLine) <= ScreenSize.width);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitTop(MainMenu2.class);
    }

    @Test
    public void test5ExitAsksNoReturnsYesSavesShowsTheLegalPagesAndEnds() throws Exception {
        // Row 5 is exit, and MessageScreen asks first; LEFT_SOFT is no and RIGHT_SOFT is yes.
        Phone.choose(menu.menu, 5);
        Phone.waitTop(MessageScreen.class);
        Phone.press(Phone.LEFT_SOFT); // no
        Phone.waitTop(MainMenu2.class);

        Phone.choose(menu.menu, 5);
        Phone.waitTop(MessageScreen.class);
        // Difficulty is set just before "yes", so the save made on exit must write 2.
        SettingsScreen.difficulty = 2;
        Phone.clearDrawn();
        Phone.press(Phone.RIGHT_SOFT); // yes
        Phone.waitEnded();
        Phone.waitDrawn(Phone.message(144));
        Phone.waitDrawn(Phone.message(148));
        // Resetting the static to 0 first means the 2 read after load can only come from the
        // record store.
        SettingsScreen.difficulty = 0;
        assertTrue(SaveManager.instance.load());
        assertEquals(2, SettingsScreen.difficulty);
    }

    /**
     * Trims each part, joins the parts with spaces, turns newlines into spaces and collapses runs
     * of spaces. For example, {" a\nb ", "c"} becomes "a\nb c", then "a b c".
     */
    static String join(String[] parts) {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < parts.length; i++) all.append(parts[i].trim()).append(' ');
        return all.toString().trim().replace('\n', ' ').replaceAll(" +", " ");
    }
}
