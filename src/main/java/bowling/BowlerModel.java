/*
 * Holds one bowler's frame scores and drives one of four 3D bowler models that all instances
 * share. loadAll creates the static arrays and calls loadModel for slots 1 to 4. Each load copies
 * the model's scene group, records which pose layout it has, and binds its animation tracks into a
 * per-slot AnimationPlayer. select() must then point an instance at one slot before start(),
 * seek() or attachTo() are used. start() plays an animation kind, and the player calls back
 * onMarker and onComplete, which are passed on to the listener given to start().
 */
package bowling;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;
import privetia.animation.AnimationListener;
import privetia.animation.AnimationPlayer;
import privetia.stringtable.StringTable;

public class BowlerModel implements AnimationListener {
	/** Roll markers: a strike, a spare, and a roll not yet played. */
	public static final int STRIKE = -1, SPARE = -2, NO_ROLL = FrameScore.PRACTICE;
	/**
	 * Counts loaded models. loadModel decrements it before replacing a slot that already holds a
	 * model and increments it after a successful load, so a successful reload leaves the count
	 * unchanged.
	 */
	public static int loadedCount = 0;

	/**
	 * Indexed by model slot 1 to 4; loadAll sizes these arrays to 5 and never fills slot 0.
	 */
	private static Node[] models;
	private static AnimationPlayer[] animators;
	private static boolean[] altPoses;

	/**
	 * Eleven frames, each starting with all three rolls at FrameScore.PRACTICE; start() tests
	 * frames[0] to decide whether a roll has been recorded.
	 */
	public FrameScore[] frames;
	/**
	 * Slot of the selected model; getName reads message 29 + index - 1, so slot 1 gives message 29
	 * and slot 4 gives message 32.
	 */
	private int index = 1;
	public boolean altPose = true;
	public int playerType = 2;
	public int frameCount = 10;

	/**
	 * Restored to 8 by reset(). LaneScene moves it one step at a time within 0 to 17, so from
	 * reset there are 8 steps left and 9 steps right.
	 */
	public int aimOffset = 8;
	public float posX = 0, posY = 0;
	/**
	 * LaneScene writes the swing position the player stopped on; Pinsetter writes a random value
	 * from 195 to 450.
	 */
	public int power = 250;
	public int aimStep = 0;

	private AnimationPlayer animator = null;
	/**
	 * Animation kind started last; the next start() and detachFrom() stop this kind.
	 */
	public int lastKind = 0;

	public Node rootNode, armNode;
	AnimationListener listener = null;

	public BowlerModel() {
		this.frames = new FrameScore[11];
		for (int i = 0; i < 11; i++)
			this.frames[i] = new FrameScore();
	}

	/**
	 * Animators are shared per slot, so the listener is cleared on the previous animator before
	 * this instance registers on the new one.
	 */
	public void select(int index) {
		if (animator != null)
			animator.setListener(null);
		this.index = index;
		this.altPose = altPoses[index];
		this.rootNode = models[index];
		// Looked up by user ID inside the copied model; hideArm tolerates a null result.
		armNode = (Node) rootNode.find(391239640);
		this.animator = animators[index];
		animator.setListener(this);
	}

	public String getName() {
		return StringTable.getMessage(29 + this.index - 1);
	}

	public int getIndex() {
		return index;
	}

	public void reset() {
		aimOffset = 8;
		rootNode.setTranslation(0.1f, 0.0f, 0.0f);
		power = 250;
		aimStep = 0;
	}

	public void setAnimSpeed(int mode, float speed) {
		animator.setSpeed(mode, speed);
	}
	

	/**
	 * Kinds 0 and 1 show the arm and all other kinds hide it. The sound plays only for kind 2, and
	 * only once frame 0's first roll is no longer PRACTICE.
	 */
	public void start(int mode, AnimationListener listener) {
		armNode.setRenderingEnable(mode <= 1);
		rootNode.setRenderingEnable(true);
		if (frames[0].firstRoll != FrameScore.PRACTICE && mode == 2)
			SoundManager.instance.play(SoundManager.MODE_ON);
		animator.stop(lastKind);
		animator.start(mode);

		// Kinds 0 and 1 get a marker that hides the arm. With altPose, kind 0 uses 17 frames,
		// which is 17*1000/15 = 1133 ms after integer division. Without it, kind 1 uses 25 frames,
		// or 1666 ms.
		if (mode <= 1) {
			int frames = 30;
			if (altPose) {
				if (mode == 0) {
					frames = 17;
				} else if (mode == 1) {
					frames = 22;
				}
			} else {
				if (mode == 0) {
					frames = 20;
				} else if (mode == 1) {
					frames = 25;
				}
			}

			// frame number at 15 frames per second, in milliseconds
			int time = frames * 1000 / 15;
			animator.setMarker(mode, time);
		}

		this.lastKind = mode;
		this.listener = listener;
		// Posing the model at time 0 right away keeps the previous kind's last pose from being
		// drawn.
		animator.update(0);
		rootNode.animate(0);
	}

	/**
	 * now is measured in ms from the start of the animation; LaneScene passes the time elapsed
	 * since camera 0 started.
	 */
	public void seek(int now) {
		animator.update(now);
		rootNode.animate(now);
	}

	public void hideArm() {
		if (armNode != null) {
			armNode.setRenderingEnable(false);
		}
	}

	public void onComplete(int time) {
		if (listener != null) {
			// Cleared before the call, so each start() reports completion once, and a listener
			// that calls start() again keeps the one it sets.
			AnimationListener done = listener;
			listener = null;
			done.onComplete(time);
		}
	}

	/**
	 * Hides the arm at the marker time set in start(). Unlike onComplete, this keeps the listener,
	 * so any further markers also reach it.
	 */
	public void onMarker(int time) {
		this.hideArm();
		if (listener != null)
			listener.onMarker(time);
	}

	public static boolean loadModel(int index) {
		String path = null;
		// Slots 1 to 3 select their own file, and any other index loads the fourth file.
		if (index == 1) {
			path = "MaleBowlerA.m3g";
		} else if (index == 2) {
			path = "MaleBowlerB.m3g";
		} else if (index == 3) {
			path = "FemaleBowlerA.m3g";
		} else {
			path = "FemaleBowlerB.m3g";
		}
		try {
			Object3D[] models = Loader.load("/bowling/content/" + path);
			// The group found decides altPoses, which picks the bone table and altPose timings.
			// If neither group exists, scene stays null and the exception path returns false.
			Group scene = (Group) ((World) models[0]).find(514683956);
			if (scene != null) {
				altPoses[index] = true;
			} else {
				scene = (Group) ((World) models[0]).find(430678157);
				altPoses[index] = false;
			}

			// The duplicate, not the loaded World, is stored, so it can be added to another scene
			// group.
			Node root = (Node) scene.duplicate();
			
			if(BowlerModel.models[index] != null)
				loadedCount--;
			
			BowlerModel.models[index] = root;

			// Created with no listener; select() registers the selecting instance.
			animators[index] = new AnimationPlayer(null);
			if (altPoses[index]) {
				bindBones(index, Fonts.controllerIdsA);
			} else {
				bindBones(index, Fonts.controllerIdsB);
			}
		} catch (Exception e) {
			System.out.println("Throw on m3g load on " + path);
			e.printStackTrace();
			// Any failure while loading, finding or binding prints the path and returns false
			// without incrementing loadedCount.
			return false;
		}
		loadedCount++;
		return true;
	}

	/**
	 * Replaces all three arrays, dropping any models loaded before.
	 */
	public static void loadAll() {
		models = new Node[5];
		animators = new AnimationPlayer[5];
		altPoses = new boolean[5];

		loadModel(1);
		loadModel(2);
		loadModel(3);
		loadModel(4);
	}
	
	/**
	 * Returns false for slots beyond the array and for slots whose load never stored a model.
	 */
	public static boolean isLoaded(int index){
		return (index < models.length && models[index] != null);
	}

	/**
	 * Slots 1 to 3 use their own image and lower indexes use the fourth. Returns null for indexes
	 * above 4 or when the image cannot be created.
	 */
	public static Image loadImage(int index) {
		Image img = null;
		String path = null;
		switch (index) {
		case 1:
			path = "maleA.png";
			break;
		case 2:
			path = "maleB.png";
			break;
		case 3:
			path = "femaleA.png";
			break;
		default:
			path = "femaleB.png";
			break;
		}

		try {
			if (index <= 4)
				img = Image.createImage("/bowling/content/" + path);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return img;
	}

	/**
	 * Adds one track for each user ID in the table, each an AnimationController found in the
	 * model. It then stops kinds 0 to 3 so that nothing plays until start().
	 */
	private static void bindBones(int index, int[] table) {
		for (int i = 0; i < table.length; i++) {
			AnimationController con = (AnimationController) models[index]
					.find(table[i]);
			animators[index].addTrack(con, models[index]);
		}
		animators[index].stop(0);
		animators[index].stop(1);
		animators[index].stop(2);
		animators[index].stop(3);
	}

	public void detachFrom(Group parent) {
		if (animator != null)
			animator.stop(lastKind);
		// A null parent only stops the animation.
		if (parent != null)
			parent.removeChild(rootNode);
	}

	/**
	 * Puts the model at the origin and poses it at time 0, but hides it until start() enables
	 * rendering; always returns true.
	 */
	public boolean attachTo(Group parent) {
		parent.addChild(rootNode);
		rootNode.setTranslation(0.0f, 0.0f, 0.0f);
		rootNode.animate(0);
		rootNode.setRenderingEnable(false);
		return true;
	}
}
