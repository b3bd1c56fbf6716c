package bowling;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import privetia.stringtable.StringTable;

/**
 * Test helper: starts the MIDlet in-process in MicroEmulator's headless phone with the JAD, drives it
 * with the key codes GameScreen.keyPressed maps, and records the text the game loop draws.
 */
public class Phone {
    public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, OK = -20, LEFT_SOFT = -21, RIGHT_SOFT = -22;

    private static final Vector drawn = new Vector();

    /** Keeps the strings GameScreen draws and hands every call on to the phone's graphics. */
    static class Recorder extends Graphics {
        private final Graphics g;

        /** Draws into an offscreen image. */
        Recorder() {
            this(Image.createImage(240, 320).getGraphics());
        }

        Recorder(Graphics g) {
            this.g = g;
        }

        public void drawString(String text, int x, int y, int anchor) {
            drawn.addElement(text);
            g.drawString(text, x, y, anchor);
        }

        public void drawImage(Image image, int x, int y, int anchor) {
            g.drawImage(image, x, y, anchor);
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
            g.drawLine(x1, y1, x2, y2);
        }

        public void drawRect(int x, int y, int w, int h) {
            g.drawRect(x, y, w, h);
        }

        public void fillRect(int x, int y, int w, int h) {
            g.fillRect(x, y, w, h);
        }

        public void fillArc(int x, int y, int w, int h, int start, int arc) {
            g.fillArc(x, y, w, h, start, arc);
        }

        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
            g.fillRoundRect(x, y, w, h, aw, ah);
        }

        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
            g.fillTriangle(x1, y1, x2, y2, x3, y3);
        }

        public int getClipX() {
            return g.getClipX();
        }

        public int getClipY() {
            return g.getClipY();
        }

        public int getClipWidth() {
            return g.getClipWidth();
        }

        public int getClipHeight() {
            return g.getClipHeight();
        }

        public void setClip(int x, int y, int w, int h) {
            g.setClip(x, y, w, h);
        }

        public void setColor(int rgb) {
            g.setColor(rgb);
        }

        public void setFont(Font font) {
            g.setFont(font);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the game with a record store in memory or in files, and waits for the main menu. */
    public static void start(String rms) throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "--rms", rms,
            "--propertiesjad", "src/main/resources/bowling/bowling.jad", "bowling.tBowlingMidlet"});
        Field graphics = GameScreen.class.getDeclaredField("graphics");
        graphics.setAccessible(true);
        graphics.set(tBowlingMidlet.gameScreen, new Recorder(tBowlingMidlet.gameScreen.graphics));
        waitTop(MainMenu2.class);
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; top is " + top());
            Thread.sleep(10);
        }
    }

    /** Waits until the screen is on top and entered (the loop runs again). */
    public static Screen waitTop(final Class screenClass) throws Exception {
        waitFor(screenClass.getName(), new Condition() {
            public boolean holds() throws Exception {
                return screenClass.isInstance(top()) && field(tBowlingMidlet.gameScreen, "paused").equals(Boolean.FALSE);
            }
        });
        return top();
    }

    /** Presses a key and waits until the game loop has taken it and drawn a frame. */
    public static void press(int keyCode) throws Exception {
        tBowlingMidlet.gameScreen.keyPressed(keyCode);
        waitFor("key " + keyCode + " to be taken", new Condition() {
            public boolean holds() throws Exception {
                return field(tBowlingMidlet.gameScreen, "pendingKey").equals(Integer.valueOf(0));
            }
        });
        Thread.sleep(50);
    }

    /** Moves a menu's selection down to the row and presses OK. */
    public static void choose(MenuList menu, int row) throws Exception {
        while (menu.getSelectedIndex() != row) press(DOWN);
        press(OK);
    }

    /** From the main menu through Play to an entry: 0 the game setup, 1 the saved games. */
    public static Screen openPlay(int entry) throws Exception {
        MainMenu2 menu = (MainMenu2) waitTop(MainMenu2.class);
        if (!menu.showMenu) press(UP); // ends the intro
        choose(menu.menu, 0);
        choose(((HelpScreen) waitTop(HelpScreen.class)).menu, entry);
        return waitTop(entry == 0 ? (Class) SettingsScreen.class : ChoiceMenu.class);
    }

    public static SettingsScreen openSetup() throws Exception {
        return (SettingsScreen) openPlay(0);
    }

    /** The MIDlet has ended. */
    public static void waitEnded() throws Exception {
        waitFor("the MIDlet to end", new Condition() {
            public boolean holds() {
                return tBowlingMidlet.instance == null;
            }
        });
    }

    /** Sets the opponent row (0 none, 1 computer, 2 second player) and starts the game. */
    public static void startGame(SettingsScreen setup, int opponent) throws Exception {
        setRow(setup, 2, opponent);
        press(OK);
    }

    /** Picks a value of a setup row in the SettingsMenu the row opens. */
    public static void setRow(SettingsScreen setup, int row, int value) throws Exception {
        choose(setup.menu, row);
        choose((MenuList) field(waitTop(SettingsMenu.class), "list"), value);
        waitTop(SettingsScreen.class);
    }

    /** Opens the in-game menu of the screen on top with the soft key and picks an entry. */
    public static void gameMenu(int softKey, int entry) throws Exception {
        Screen screen = top();
        press(softKey);
        if (!screen.inTransition) throw new AssertionError("no game menu on " + screen);
        choose(screen.transition.menu, entry);
    }

    /** Forgets what was drawn so far. */
    public static void clearDrawn() {
        drawn.removeAllElements();
    }

    /** Waits until the text has been drawn since the last clearDrawn. */
    public static void waitDrawn(final String text) throws Exception {
        waitFor("\"" + text + "\" to be drawn", new Condition() {
            public boolean holds() {
                return drawn.contains(text);
            }
        });
    }

    public static String message(int id) {
        return StringTable.getMessage(id);
    }

    /** The screen the game loop updates and draws. */
    public static Screen top() throws Exception {
        if (tBowlingMidlet.gameScreen == null) return null;
        StackEntry top = (StackEntry) field(tBowlingMidlet.gameScreen, "top");
        return top == null ? null : top.screen;
    }

    /**
     * Plays the throw LaneScene shows: OK starts the swing, OK stops it early, OK stops the aim
     * arrow when it passes aimX (metres across the lane, -0.5 to 0.5), OK with no spin.
     */
    public static void throwBall(final float aimX) throws Exception {
        final LaneScene lane = (LaneScene) waitTop(LaneScene.class);
        press(OK);
        Thread.sleep(100);
        press(OK);
        final float[] xyz = new float[3];
        waitFor("the aim arrow at " + aimX, new Condition() {
            public boolean holds() {
                GameModes.hudNodes[1].getTranslation(xyz);
                return Math.abs(xyz[0] - aimX) < 0.03f;
            }
        });
        press(OK);
        press(OK);
        waitFor("the shot", new Condition() {
            public boolean holds() throws Exception {
                return top() != lane;
            }
        });
    }

    /** Waits for the scoreboard after a shot, once the bowler's reaction has played. */
    public static AnimationHelper waitScoreboard() throws Exception {
        final AnimationHelper helper = (AnimationHelper) waitTop(AnimationHelper.class);
        waitFor("the scoreboard", new Condition() {
            public boolean holds() {
                return helper.animatingPlayer < 0;
            }
        });
        return helper;
    }

    /** A field of owner, or a static field where owner is a class. */
    public static Object field(Object owner, String name) throws Exception {
        return declared(owner, name).get(owner);
    }

    /** Sets a field, as a failed load or a missing model leaves it. */
    public static void setField(Object owner, String name, Object value) throws Exception {
        declared(owner, name).set(owner, value);
    }

    private static Field declared(Object owner, String name) throws Exception {
        for (Class c = owner instanceof Class ? (Class) owner : owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }
}
