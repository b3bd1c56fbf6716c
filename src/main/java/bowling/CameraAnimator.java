/*
 * Plays camera animation tracks on one target node, with times measured from a start time.
 * applyController adds a track and leaves it stopped at time 0. start() stops the previous kind,
 * starts the new one, and records the start time and a one-shot listener. seek() then poses the
 * target at the elapsed time, and the player's onComplete callback reaches that listener.
 */
package bowling;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Node;
import privetia.animation.AnimationListener;
import privetia.animation.AnimationPlayer;

public class CameraAnimator implements AnimationListener {
	private AnimationPlayer controller = null;
	public int mode = 0;
	public long startTime = 0;
	public Node target = null;
	public Camera camera = null;
	public boolean running = true;
	AnimationListener listener = null;

	public CameraAnimator(Camera camera, Node animationTarget) {
		this.target = animationTarget;
		this.camera = camera;
		this.controller = new AnimationPlayer(this);
	}

	public void applyController(AnimationController con) {
		
		int id = controller.addTrack(con, target);
		controller.stop(id);
		target.animate(0);
	}

	public void start(int mode, long startTime, AnimationListener end) {
		controller.stop(this.mode);
		controller.start(mode);

		this.startTime = startTime;
		this.running = true;
		this.listener = end;
		this.mode = mode;
	}

	/**
	 * A time of 0 always rewinds to the first pose, even when not running. Any other time is taken
	 * relative to startTime and applied only while running.
	 */
	public void seek(long time) {
		if (time == 0) {
			controller.update(0);
			target.animate(0);
		} else if (running) {
			controller.update((int) (time - startTime));
			target.animate((int) (time - startTime));
		}
	}
	
	public void stop(){
		controller.rewind(0);
	}

	public Camera getCamera() {
		return camera;
	}

	public void onComplete(int time) {
		if (listener != null) {
			// One-shot: the listener hears only the first completion after start(). It is cleared
			// first, so a listener that calls start() again keeps the one it sets.
			AnimationListener done = listener;
			listener = null;
			done.onComplete(time);
		}
	}

	public void onMarker(int time) {
	}

}
