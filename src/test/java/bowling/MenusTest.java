/*
 * Builds screens directly and calls their key and draw methods, rather than pressing keys through
 * the game loop. The phone is still started first, as in the other test classes. There is no fixed
 * order; the one test that changes shared state, BowlerModel's static models, restores it in a
 * finally block.
 */
package bowling;

import static org.junit.Assert.*;

import javax.microedition.m3g.Node;

import org.junit.BeforeClass;
import org.junit.Test;

import privetia.animation.AnimationPlayer;

/**
 * Menu selection past disabled rows, the game menu when a save fails, text paging, and screens
 * whose art did not load.
 */
public class MenusTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start("memory");
    }

    @Test
    public void selectionWrapsAtBothEndsAndSkipsDisabledRows() {
        // With b and d disabled, selectNext from 0 skips to 2, then skips 3 and wraps to 0;
        // selectPrevious from 0 wraps back past 3 to 2.
        MenuList list = new MenuList(new String[] {"a", "b", "c", "d"}, Screen.LIST_STYLE_BOXED, Fonts.menuFont, false);
        list.enabled[1] = false;
        list.enabled[3] = false;
        list.selectNext();
        assertEquals(2, list.getSelectedIndex());
        list.selectNext();
        assertEquals(0, list.getSelectedIndex());
        list.selectPrevious();
        assertEquals(2, list.getSelectedIndex());
    }

    @Test
    public void aSaveWithNoGameShowsTheNoticeRowAndContinueRestoresTheMenu() {
        IdleScreen screen = new IdleScreen();
        MainMenu menu = new MainMenu(21, screen); // the scoreboard's game menu
        menu.handleKey(screen, 0x40); // down to Save Game
        menu.handleKey(screen, Screen.KEY_ACTION);
        // Saving with no game replaces the rows with two: message 137, then message 7.
        assertArrayEquals(new String[] {Phone.message(137), Phone.message(7)}, menu.menu.items);
        menu.handleKey(screen, 0x40);
        // DOWN from row 1 wraps past row 0 and lands on row 1 again.
        assertEquals("the notice row cannot be selected", 1, menu.menu.getSelectedIndex());
        menu.handleKey(screen, Screen.KEY_ACTION);
        // Choosing row 1 restores the five-row menu, with message 41 back at row 1.
        assertEquals(5, menu.menu.getCount());
        assertEquals(Phone.message(41), menu.menu.items[1]);
    }

    @Test
    public void pagesTurnWithinTheirRangeAndBackCloses() throws Exception {
        PagedTextScreen rules = new PagedTextScreen(new IdleScreen(), 7, 105, 124, false);
        int lastPage = ((Integer) Phone.field(rules, "lastPage")).intValue();
        assertTrue(lastPage > 0);
        // lastPage + 2 presses of 0x40 never close the screen (handleKey returns false) and stop
        // at lastPage.
        for (int i = 0; i <= lastPage + 1; i++) assertFalse(rules.handleKey(0x40));
        assertEquals(lastPage, Phone.field(rules, "pageIndex"));
        // Key code 2 moves back one page.
        rules.handleKey(2);
        assertEquals(lastPage - 1, Phone.field(rules, "pageIndex"));
        assertTrue(rules.handleKey(0x2000));

        // A one-string range fits on page 0, so 0x40 leaves pageIndex at 0.
        PagedTextScreen credits = new PagedTextScreen(new IdleScreen(), 7, 159, 159, false);
        assertEquals(0, Phone.field(credits, "lastPage"));
        credits.handleKey(0x40);
        assertEquals(0, Phone.field(credits, "pageIndex"));
    }

    @Test
    public void screensWhoseArtFailedToLoadStillDraw() throws Exception {
        Phone.Recorder g = new Phone.Recorder();
        SoundMenu scores = new SoundMenu(new IdleScreen(), null, new AnimationPlayer(null));
        scores.draw(g); // the intro, with no scene
        scores.onEnter(0);
        // The cursor image is nulled, as a failed image load would leave it.
        Phone.setField(scores, "cursorImage", null);
        scores.draw(g);

        SplashScreen splash = new SplashScreen();
        Phone.setField(splash, "currentStage", Integer.valueOf(1));
        Phone.setField(splash, "splashLine", new String[] {Phone.message(141)});
        splash.draw(g); // the logo page, with no logo

        // Reads BowlerModel's static models array by reflection and blanks entry 1 while bowler 2
        // is selected. The finally block puts the entry back, since the array is shared with every
        // later test in the JVM.
        Node[] models = (Node[]) Phone.field(BowlerModel.class, "models");
        Node first = models[1];
        models[1] = null;
        try {
            BowlerModel bowler = new BowlerModel();
            bowler.select(2);
            PlayerSelectScreen select = new PlayerSelectScreen(bowler, 0);
            assertTrue("the portrait is placed without bowler 1", ((Integer) Phone.field(select, "portraitDrawX")).intValue() >= 0);
            select.draw(g);
        } finally {
            models[1] = first;
        }
    }
}
