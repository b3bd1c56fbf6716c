/*
 * Plays an intro animation from a loaded M3G world, then switches to a menu drawn over a black
 * background with a pin image in the corner. The subclass must create the AnimationPlayer before
 * calling loadScene, because loadScene adds tracks to it. setState stops all three tracks and
 * resets the start time. It then either starts the intro at 0.75 speed or calls onComplete at
 * once. onComplete, also the listener callback, shows the menu for states 0 and 1 and blocks input
 * for higher states. isDone becomes true once input is blocked, the animation has completed and
 * the menu's paint reports it is drawn.
 */
package bowling;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;
import privetia.animation.AnimationListener;
import privetia.animation.AnimationPlayer;
import privetia.projectcontrol.ScreenSize;

/**
 * Screen that displays an animation.
 */
public abstract class AnimatedScreen extends Screen implements AnimationListener {
    
	protected World scene = null;
	protected long startTime = 0;
	protected Graphics3D renderer = Graphics3D.getInstance();

	protected MenuList menu;
	protected boolean showMenu = false;
	protected boolean finished = false;
	protected boolean animationDone = false;
	protected AnimationPlayer animator;	
	protected BowlerModel bowler = null;
	/**
	 * Stays -1 until the first setState; 0 plays the intro, 1 skips straight to the menu, 2 blocks
	 * input.
	 */
	private int state = -1;
	public String[] menuItems;
	protected Image backImage = null;

	/**
	 * Create screen that displays an animation.
	 * 
	 * @param id
	 *            screen id.
	 */
	public AnimatedScreen(int id) {
		super(id,false);
		
		try {
		    // If the load fails, backImage stays null and the menu background is only the black
		    // fill.
		    backImage = Image.createImage("/bowling/content/MenuPin.png");
		}
		catch (Exception e) {
		    backImage = null;
		}
		 
	}

	/**
	 * Load the intro scene and register its animation tracks.
	 */
	public void loadScene()
	{
		try {
			scene = (World)Loader.load("/bowling/content/IntroElements.m3g")[0];
            // All three controllers are bound to the same node and are registered in the order
            // intro, slow down, loop.
            Node oLeft = (Node)scene.find(651269649);
			
			// intro 
			AnimationController intro = (AnimationController) scene.find(465680040);
			animator.addTrack(intro,oLeft);

			// slow down                                      
			AnimationController slow = (AnimationController) scene.find(472246510);
			animator.addTrack(slow,oLeft);
			
			// loop
			AnimationController loop = (AnimationController) scene.find(930121019);
			animator.addTrack(loop,oLeft);		
		}
		catch (Exception er) {
			// A failed load or a failed cast is only printed; draw then skips 3D rendering while
			// scene is still null.
			er.printStackTrace();
		}		
	}
	
	public void draw(Graphics g) {
		if (showMenu == false) {
			// Milliseconds since the last setState, cast to int so it can be passed as the
			// animation time.
			int time = (int) (System.currentTimeMillis() - startTime);
			animator.update(time);
			if (this.bowler != null) {
				bowler.seek(time);
			}
			if (renderer != null && scene != null) 
			{
				scene.animate(time);

				renderer.bindTarget(g);
				renderer.render(scene);
				renderer.releaseTarget();


			}
		}
		else {
			g.setColor(0x000000);
			g.fillRect(0,0,ScreenSize.width,ScreenSize.height);
			if (backImage != null)
			{
				// For a 176x208 screen the margins are 16 and 10, so the image's bottom-right
				// corner lands at (160,198).
				int marginX = ScreenSize.width / 11;
				int marginY = ScreenSize.height / 20;
				g.drawImage(backImage,ScreenSize.width - marginX,ScreenSize.height - marginY,
				        Graphics.BOTTOM | Graphics.RIGHT);
			}

		}

		// show menu
		if (showMenu) {
			tBowlingMidlet.drawLogo(g,2);
			if (menu != null) {
				boolean drawn = menu.paint(g);
				// finished only follows the paint result after input is blocked and the animation
				// has completed, so isDone waits for the menu's closing paint.
				if (inputBlocked && animationDone) {
					finished = drawn;
				}
			}
		}
	}

	public boolean onEnter(int entryTransition) {
		begin(1);
		return true;
	}


	public void begin(int curState) {
		inputBlocked = false;
		finished = false;
		if (animator != null)
		{
		    animator.setListener(this);
		}
		setState(curState);
		
		// State 0 sets the items in onComplete when the intro ends; state 1 never passes through
		// that branch, so the items are set here.
		if (menuItems != null && curState == 1) {
			showMenu = true;
			menu.setItems(menuItems,true);		
		}
	}	
	
	public void setState(int s) {
		// State 2 touches menu, so menu must already exist.
		if (s == 2) {
			inputBlocked = true;
			menu.onVisibility(true);
		}
		state = s;
		animationDone = false;
		startTime = System.currentTimeMillis();
		// All three tracks are stopped so that a restart never overlaps a track that is still
		// running.
		animator.stop(0);
		animator.stop(1);
		animator.stop(2);
		if (state == 0) {
			animator.setSpeed(state,0.75f);
			animator.start(state);
		}
		else {
			// Non-zero states skip the intro by completing immediately with time 0.
			onComplete(0);
		}
	}
	
	public int getState() {
		return state;
	}

	/**
	 * Can this screen be replaced?
	 * 
	 * @return true if the transition is finished and the screen can be replaced.
	 */
	public boolean isDone() {
		return finished;
	}

	/**
	 * Put the screen back into the menu state.
	 */
	public void reset()
	{
		// Only the state changes; the start time, flags and menu are left as they are.
		state = 1;
	}
	
	public void onComplete(int time) {
	    if (bowler != null) {
			bowler.detachFrom(scene);
		}
		// States 0 and 1 reveal the menu, but only state 0 loads its items here; any higher state
		// just blocks input.
		if (state < 2) {
			if (state == 0) {
				menu.setItems(menuItems, true);
			}
			showMenu = true;
		}
		else {
			inputBlocked = true;
		}
		animationDone = true;
	}

	public void onMarker(int time) {
	}
}
