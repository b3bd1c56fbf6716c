/*
 * Screen id 20 whose constructor ignores its arguments and which draws nothing. onEnter and isDone
 * return true, and handleKey returns true for any nonzero key mask.
 */
package bowling;

import javax.microedition.lcdui.Graphics;

public class PlayScreen extends Screen {
	public static PlayScreen current;

	private int counter = 0;
	protected BowlerModel[] players;
	protected AnimationHelper hud;

	protected int currentPlayer;
	protected int currentFrame;

	protected int[] pinsScore;
	protected int[] pinsDown;
	protected int[] rolls;

	public PlayScreen(BowlerModel player1, BowlerModel player2, int difficulty) {
		super(20, false);

	}

	public void draw(Graphics g) {
	}

	public boolean onEnter(int lastState) {
		return true;
	}

	public boolean isDone() {

		return true;

	}

	public boolean handleKey(int keys) {
		return (keys != 0);
	}
}
