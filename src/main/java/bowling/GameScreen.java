/*
 * Runs a full-screen canvas whose own thread drives a queue of Screen objects, each held in a
 * StackEntry linked through next. Only the entry at top is updated and rendered. New entries join
 * at tail, and when the top entry is removed the next one becomes top and gets onEnter. A paused
 * flag makes the thread wait on this object until wake() notifies it, and pausing or resuming the
 * game also suspends or resumes the top screen. Key presses are kept as one pending GameCanvas key
 * bit that pollKey hands out once.
 */
package bowling;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import privetia.projectcontrol.ScreenSize;

public class GameScreen extends GameCanvas implements Runnable
{
    private Display display;

    public final Graphics graphics;

    /**
     * Active entry, null when the queue is empty; only its screen is updated, rendered, suspended
     * or resumed.
     */
    private StackEntry top;
    /**
     * Last entry, where appendFrame links new entries through next.
     */
    private StackEntry tail;
    private int depth;

    private boolean running = true;
    private boolean paused = false;

    private int pendingKey = 0;

    /**
     * Passing false to GameCanvas keeps key events reaching keyPressed. The screen size is taken
     * from the canvas first and again from the clip after full-screen mode and setCurrent. The
     * loop thread starts only once every field is set.
     */
    public GameScreen(Display display, int option)
    {
        super(false);

        // initial screen size
        ScreenSize.width = getWidth();
        ScreenSize.height = getHeight() + 30;

        this.display = display;

        setFullScreenMode(true);

        graphics = getGraphics();

        depth = 0;
        top = null;
        tail = null;

        this.display.setCurrent(this);

        ScreenSize.width = graphics.getClipWidth();
        ScreenSize.height = graphics.getClipHeight();

        new Thread(this).start();
    }

    public void showNotify()
    {
        resumeGame();
    }

    public void hideNotify()
    {
        pauseGame();
    }

    /**
     * Clearing paused before notifyAll matters: the loop checks paused under the same lock, so it
     * does not go back to waiting.
     */
    public void wake()
    {
        paused = false;

        synchronized (this)
        {
            this.notifyAll();
        }
    }

    public void pauseThread()
    {
        paused = true;
    }

    public void pauseGame()
    {
        pauseThread();

        if (top != null && top.screen != null) top.screen.setSuspended(System.currentTimeMillis(), true);
    }

    public void resumeGame()
    {
        setFullScreenMode(true);

        if (top != null && top.screen != null) top.screen.resume(System.currentTimeMillis(), true);

        wake();
    }

    /**
     * Calls onEnter with the entry's id; a true result keeps the screen active and wakes the loop.
     * Returns true, meaning the entry is to be skipped, when the entry or its screen is null or
     * onEnter returns false, which clearStates uses to keep popping.
     */
    public boolean popIfDone(StackEntry entry)
    {
        if (entry == null || entry.screen == null || !entry.screen.onEnter(entry.id))
            return true;

        wake();

        return false;
    }

    public void pushState(int screenIndex, Screen screen)
    {
        appendFrame(new StackEntry(screenIndex, screen, null));
    }

    /**
     * An entry added to an empty queue becomes top at once and is entered; otherwise it waits at
     * tail until the entries ahead of it are cleared.
     */
    public void appendFrame(StackEntry entry)
    {
        if (top == null)
        {
            top = entry;
            tail = top;

            popIfDone(entry);
        }
        else
        {
            tail.next = entry;
            tail = entry;
        }

        depth++;
    }

    public void endAll()
    {
        clearStates(true);
    }

    /**
     * Pops entries from top, resetting each screen, until the queue empties or the new top's
     * onEnter returns true. When collect is true a garbage collection runs after each pop. If
     * every entry is removed the loop stays paused, since only a successful onEnter wakes it.
     */
    public void clearStates(boolean collect)
    {
        pauseThread();

        for (boolean done = true; done && top != null; )
        {
            if (top.screen != null)
                top.screen.reset();

            StackEntry temp = top;

            top = null;
            top = temp.next;

            depth--;

            temp = null;

            if (collect)
                System.gc();

            done = popIfDone(top);
        }
    }

    /**
     * Unlinks every entry without calling onEnter on any of them and leaves the loop paused; only
     * the top screen is reset.
     */
    public void discardFrames()
    {
        pauseThread();
        
        if (top.screen != null)
            top.screen.reset();

        do
        {
            StackEntry temp = top;

            if (top != null)
                top = top.next;

            temp = null;
        }
        while (top != null);

        tail = null;

        depth = 0;
    }

    /**
     * Maps device key codes to GameCanvas key-state bits; a later press overwrites an unread one,
     * and codes not listed leave it unchanged.
     */
    public final void keyPressed(int keyCode)
    {
        if (keyCode == -1)
            pendingKey = UP_PRESSED;
        else if (keyCode == -6)
            pendingKey = DOWN_PRESSED;
        else if (keyCode == -2)
            pendingKey = LEFT_PRESSED;
        else if (keyCode == -5)
            pendingKey = RIGHT_PRESSED;
        else if (keyCode == -20)
            pendingKey = FIRE_PRESSED;
        else if (keyCode == -21)
            pendingKey = 8192; // soft key 1
        else if (keyCode == -22)
            pendingKey = Screen.KEY_RIGHT_SOFT; // soft key 2
    }

    /**
     * Returns the pending key bit and clears it, so each press is read at most once; 0 means no
     * key.
     */
    public int pollKey()
    {
        if (pendingKey == 0)
            return 0;

        int key = pendingKey;
        pendingKey = 0;

        return key;
    }

    public void stopLoop()
    {
        running = false;
        // The wake lets a paused loop leave wait() and see that running is false.
        wake();
    }

    final public void run()
    {
        while (running)
        {
            // An exception from any pass is swallowed and the loop goes on with the next pass.
            try
            {
                synchronized (this)
                {
                    // Checked under the lock, so a wake() between the check and wait() is not lost.
                    if (paused)
                    {
                        try { this.wait(); }
                        catch (InterruptedException e) { }
                    }
                }

                if (top != null && top.screen != null)
                {
                    // The top screen is captured before update so that, if update changes the
                    // queue, its result is not applied to a different screen.
                    Screen screen = top.screen;

                    if (top.screen.update() && screen == top.screen)
                    {
                        // the screen reported it is finished
                        endAll();
                    }
                    else if (screen == top.screen)
                    {
                        // Drawing is skipped while the static Screen.suspended flag is set, but
                        // update still runs each pass.
                        if (!Screen.suspended)
                        {
                            top.screen.render(graphics);
                            flushGraphics();
                        }
                    }
                }

                Thread.yield();

            }
            catch (Exception e)
            {
                // ignored
            }
        }
    }
}
