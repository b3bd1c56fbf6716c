/*
 * Base for every screen. update polls one key through processInput and routes it to an active
 * overlay, to the transition while inTransition, or to the subclass's handleKey. If that key did
 * not finish the screen, update falls back to isDone. The static suspended flag is shared by all
 * screens and makes update return false. render draws either the overlay alone or the screen
 * followed by the transition.
 */
package bowling;

import javax.microedition.lcdui.Graphics;

public abstract class Screen
{	
    protected boolean inTransition = false;
	public static boolean suspended = false;	
	protected boolean inputBlocked = false;
		
	protected MainMenu transition = null;
	protected static boolean enabled = true;
	/**
	 * Created by showOverlay and cleared once its handleKey returns true.
	 */
	private PagedTextScreen overlay = null;
	protected boolean overlayActive = false;
	protected int screenId = -1;
	protected static long timestamp;		

	public static final int LIST_STYLE_CIRCLE = 1, LIST_STYLE_BOXED = 2, LIST_STYLE_NONE = 3;
	public static final int SCREENID_PINSETTER = 1, SCREENID_MENU = 4, SCREENID_ANIMATION = 22,
	        SCREENID_ANIMATION_AWARDS = 23, SCREENID_OVERLAY = 24, SCREENID_PANEL = 25;
	/** Key bits GameScreen.keyPressed produces: fire, the right soft key, the left soft key (with 0x8000). */
	public static final int KEY_ACTION = 0x100, KEY_RIGHT_SOFT = 0x4000, KEY_HOME = 0xa000;
	
    public abstract boolean handleKey(int key);
    public abstract void draw(Graphics g);
    public abstract boolean onEnter(int transition);
    
    /**
     * Returns true when the screen is finished; suspension overrides both input and isDone.
     */
    public final boolean update()
    {
    	boolean done = processInput();
    	
    	if (suspended)
    	{
    		done = false;
    	}
    	else if (!done)
    	{
    		done = isDone();
    	}
    		
    	return done;
    }
    
    public boolean isDone()
    {	
    	return false;
    }
    
    public void reset() {}
        
    public void setSuspended(long time,boolean enabled)
    {    	
    	// Suspension is global; setSuspended with false also puts this screen into its transition.
    	Screen.suspended = enabled;
    	if (!enabled)
    	{
    		inTransition = true;
    	}
    	timestamp = time;    	
    }
    
    /**
     * The parameter shadows the static flag: true lifts the global suspension, false ends this
     * screen's transition.
     */
    public void resume(long timestamp,boolean suspended)
    {
    	if (suspended)
    	{
    		Screen.suspended = false;
    	}    	
        else
        {
            inTransition=false;
        }
    }
    
    public void render(Graphics g)
    {    	
    	if (overlayActive)
    	{
    		overlay.draw(g);
    	}
    	else
    	{
    		draw(g);
        	
        	if (inTransition)
        	{
        		transition.paint(g);
        	}
    	}
    }
            
    Screen(int id,boolean inTransition)
    {
    	screenId = id;
		// Each screen gets its own MainMenu transition bound to its id.
		transition = new MainMenu(id,this);
    }
    
    public boolean processInput()
    {
    	int key = 0;
    	boolean done = false;
    	
        // While input is blocked no key is polled, so only isDone can end the screen.
        if (!inputBlocked)
        {
        	key = tBowlingMidlet.gameScreen.pollKey();
        	if (key != 0)
        	{
        		do {
        			done = handleInput(key);
        			key = 0;
        		}
        		while (key != 0);
        	}
        }
        
        return done;
    }
    
    
    private boolean handleInput(int key)
    {
    	boolean done = false;
    	    	
        if (overlayActive)
        {
        	done = overlay.handleKey(key);
        	// A finished overlay is closed but does not finish its host screen.
        	if (done)
        	{
        		overlayActive = false;
        		overlay = null;
        		done = false;
        	}
        }
        else if (inTransition)
    	{
        	transition.handleKey(this,key);
    	}
        else
        {
        	done = handleKey(key);
        }
        
        return done;
    }
      
    public void showOverlay(int headingId,int textId)
    {
    	overlayActive = true;
		overlay = new PagedTextScreen(this,7,headingId,textId,false);
	}
}
