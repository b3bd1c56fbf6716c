/*
 * Runs a bowling game turn by turn. onEnter counts the false entries of pinsStanding as pins down,
 * records the roll with recordRoll, and moves the player, frame and roll counters on. It then
 * pushes the next screens onto the game screen, or the main menu once the game ends. While
 * animatingPlayer is 0 or more, draw renders the 3D lane, seeks the bowler animation to the
 * elapsed time and blinks a strike or spare image. Otherwise draw paints the scoreboard.
 * onComplete, called back by the animation, sets animatingPlayer to -1, which switches draw back
 * to the scoreboard and lets handleKey accept the action keys.
 */
package bowling;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import privetia.animation.AnimationListener;
import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;

/***************************************************************************
**  Class:  AnimationHelper
***************************************************************************/
public class AnimationHelper extends Screen implements AnimationListener {
	/**
	 * Values 0 to 9 are the regular frames, 10 holds the tenth frame's bonus throws, and 11 means
	 * the game is over.
	 */
	public int currentFrame = 0;
	public int currentPlayer = 0;
	/**
	 * 0 for the first roll of a frame and 1 for the second.
	 */
	public int rollIndex = 0;
	/**
	 * Entries are set true for a full rack; onEnter counts the false entries as pins knocked
	 * down.
	 */
	public boolean[] pinsStanding;
	/**
	 * Index of the player whose animation is playing, or -1 when none is; draw, tickDelay and
	 * handleKey all branch on this.
	 */
	public int animatingPlayer = -1;
	public BowlerModel[] players;
	/**
	 * Wall-clock start of the animation; draw seeks to now minus this, and resume shifts it so
	 * paused time is not counted.
	 */
	public long animStartTime;
	/**
	 * Set by the constructor; dispose clears it only once the game is over.
	 */
	public static AnimationHelper instance;
	/**
	 * onEnter sets it to 44 when it starts an animation screen and to 0 otherwise; tickDelay
	 * counts it down to 0.
	 */
	private int delay;
	protected PlayScreen listener;
	protected GameModes lane = null;

	private Font font = null;
	private int lineHeight;
	private int digitWidth;
	private boolean centered;
	/**
	 * Top y of the scoreboard, computed once in the constructor from the number of score lines and
	 * the logo height.
	 */
	private int topY;
	private Image overlayImage = null;

	/*************************************************************************
	* Constructor
	*************************************************************************/
	public AnimationHelper(BowlerModel player1, BowlerModel player2, PlayScreen lst)
	{
		super(21, false);
		instance = this;
		IdleScreen.instance = null;

		players = new BowlerModel[2];
		players[0] = player1;
		players[1] = player2;
		pinsStanding = new boolean[10];
		listener = lst;

		// calculate position
		int lines;
		// Scoreboard height in font lines: 5 for one player, 7 for two.
		if (player2 == null) lines = 5;
		else lines = 7;
		font = Fonts.menuFont;
		lineHeight = font.getHeight();
		digitWidth = font.charWidth('9');
		int scoresHeight = lines * lineHeight;
		int emptyHeight = ScreenSize.height - (lines) * lineHeight;
		tBowlingMidlet.loadAmfLogo();
		int minY = tBowlingMidlet.logoBottomY(0);
		// The board is centred under the logo only when the logo plus a 5 pixel gap fits into the
		// free space; otherwise the logo is not drawn and the board is centred on the whole
		// screen.
		if (minY + 5 > emptyHeight)
			centered = false;
		else {
			centered = true;
			emptyHeight -= minY + 5;
		}
		// Example: height 320, lineHeight 16, one player gives scoresHeight 80 and emptyHeight
		// 240; a logo bottom of 60 leaves 175, so topY = 320 - 80 - 87 - 1 = 152.
		if (centered) {
			if (emptyHeight < 3) topY = ScreenSize.height - scoresHeight - 1;
			else topY = ScreenSize.height - scoresHeight - emptyHeight/2 - 1;
		} else {
			topY = emptyHeight / 2;
		}
	}


	/*************************************************************************
	* Tick
	*************************************************************************/
	public boolean tickDelay()
	{
		// Counts down only while no transition or animation is running, and never goes below 0.
		if (!inTransition && (animatingPlayer < 0)) delay--;
		if (delay < 0) delay = 0;
		return false;
	}



	/*************************************************************************
	* enterState
	*************************************************************************/
	public boolean onEnter(int state)
	{
		// -1 means no bowler animation is played for this entry.
		int animIndex = -1;
		overlayImage = null;

		System.gc();

		// script
		screenId = state;

		// choose the animation
		if (state == SCREENID_ANIMATION) animatingPlayer = currentPlayer;

		// build the lane
		if (lane == null)
			lane = new GameModes(players[0], players[1]);

		// remove unneeded players
		if ((players[1] != null) && (players[1].playerType == 0))
			players[1] = null;

		// update current state
		if (state == SCREENID_ANIMATION) {
			// first count pins down
			int knockedDown = 0;
			for (int i = 0; i < 10; i++) if (!pinsStanding[i]) knockedDown++;

			// record the roll
			animIndex = recordRoll(knockedDown);

			// spare or strike overlay
			try {
				if (knockedDown == 10) {
					// A full rack counts as a strike if this frame's first roll was a strike, and
					// as a spare otherwise. animIndex is replaced here, so recordRoll's value is
					// kept only when the image load throws.
					if (players[currentPlayer].frames[currentFrame].firstRoll != BowlerModel.STRIKE)
						overlayImage = Image.createImage("/bowling/content/spare.png");
					else
						overlayImage = Image.createImage("/bowling/content/strike.png");
					animIndex = 2;
				} else
					animIndex = -1;
			} catch (IOException e)
				{overlayImage = null;}

			// bonus frame ... handle the bonus throws
			if (currentFrame == 10) {
				// check whether the bonus throws are finished
				boolean needBonus = (players[currentPlayer].frames[9].secondRoll == BowlerModel.SPARE);
				// needBonus is true when the bonus throws are finished: a tenth-frame spare allows
				// one throw, and a tenth-frame strike allows two, ending once
				// frames[10].secondRoll is set.
				if (players[currentPlayer].frames[9].firstRoll == BowlerModel.STRIKE)
					needBonus = (players[currentPlayer].frames[10].secondRoll != BowlerModel.NO_ROLL);

				// bonus throws finished
				if (needBonus) {
					// Player 0 has finished, so player 1 starts at frame 9 with a fresh rack; with
					// one player, the game ends at frame 11.
					if ((currentPlayer == 0) && (players[1] != null)) {
						currentPlayer = 1;
						currentFrame = 9;
						rollIndex = 0;
					} else
						currentFrame = 11;
				} else { // another bonus throw, reset pins after a strike
					// The second bonus throw is recorded as frames[10].secondRoll; the rack is
					// refilled only if the first bonus throw cleared it.
					rollIndex = 1;
					if (knockedDown == 10) for (int i = 0; i < 10; i++) pinsStanding[i] = true;
				}
			}
			else if ((currentFrame == 9) && (knockedDown == 10)) {
				currentFrame++;
				rollIndex = 0;
			} else if ((rollIndex < 1) && (knockedDown != 10)) {
				rollIndex = 1;
			} else {
				rollIndex = 0;

				if ((currentPlayer != 1) && (players[1] != null)) {
					currentPlayer = 1;
				} else {
					currentPlayer = 0;
					currentFrame++;
					// An open tenth frame skips the bonus frame and jumps straight to game over.
					if (currentFrame > 9) currentFrame = 11;
				}
			}
		}

		// start with a new/similar state
		if (currentFrame < 11) {
			// A new rack is set only for a first roll; a second roll keeps the pins left standing.
			if (rollIndex == 0) {
				for (int i = 0; i < 10; i++) pinsStanding[i] = true;
			}

			players[currentPlayer].reset();
			// playerType 2 gets a LaneScene overlay, and other types get a Pinsetter that is told
			// whether the rack is fresh. The lane panel and this screen are pushed after it, in
			// that order.
			lane.startFrame(players[currentPlayer], pinsStanding, players[currentPlayer].playerType == 2);
			if (players[currentPlayer].playerType == 2)
				tBowlingMidlet.gameScreen.pushState(SCREENID_OVERLAY, new LaneScene(players[currentPlayer], lane));
			else
				tBowlingMidlet.gameScreen.pushState(SCREENID_PINSETTER, new Pinsetter(players[currentPlayer], (rollIndex == 0), pinsStanding, lane));
			tBowlingMidlet.gameScreen.pushState(SCREENID_PANEL, lane);
			tBowlingMidlet.gameScreen.pushState(SCREENID_ANIMATION, this);
		} else {
			// Game over: the bowlers are detached from the lane, and player 0's tenth-frame
			// running total is stored as the best score only in a single-player game or when
			// player 1's playerType is 1.
			refreshPlayers();

			int finalScore = players[0].frames[9].thirdRoll;
			if ((players[1] == null) || (players[1].playerType == 1))
				SaveManager.updateBest(SettingsScreen.difficulty, finalScore);

			tBowlingMidlet.gameScreen.pushState(SCREENID_MENU, new MainMenu2(SCREENID_MENU));
		}

		// Entries for any other state id start no animation and report false.
		if ((state != SCREENID_ANIMATION) && (state != SCREENID_ANIMATION_AWARDS)){
			delay = 0;
			return false;
		}
		// When no animation was chosen, the bowler model is hidden, so draw shows the scoreboard
		// straight away.
		if ((animIndex < 0) && (animatingPlayer >= 0)) {
			players[animatingPlayer].rootNode.setRenderingEnable(false);
			animatingPlayer = -1;
		}
		if (state == SCREENID_ANIMATION) if (animatingPlayer >= 0) {
			animStartTime = System.currentTimeMillis();
			players[animatingPlayer].reset();
			// Strike, spare and no-animation indices (2 or less) play at speed 0.25, and the
			// weak-roll index 3 plays at 0.5.
			players[animatingPlayer].setAnimSpeed(animIndex, (animIndex <= 2) ? 0.25f : 0.5f);
			players[animatingPlayer].start(animIndex, this);
			players[animatingPlayer].seek(0);
			lane.switchCamera(7);
		}

		tBowlingMidlet.loadAmfLogo();
		delay = 44;
		return true;
	}


	/*************************************************************************
	* refreshPlayers
	*************************************************************************/
	public void refreshPlayers()
	{
		if (GameModes.world == null) return;
		for (int i=0;i<2;i++)
			if (players[i] != null) players[i].detachFrom(GameModes.laneGroup);
	}


	/*************************************************************************
	* dispose
	*************************************************************************/
	public void dispose()
	{
		// The static instance survives between turns and is dropped only after the game has ended.
		if (currentFrame >= 11)
			instance = null;
		overlayImage = null;
		System.gc();
	}


	/*************************************************************************
	* Resume
	*************************************************************************/
	public void resume(long timestamp, boolean uncond)
	{
		super.resume(timestamp, uncond);
		if ((animatingPlayer < 0) || inTransition) return;
		// Example: a start of 8000, a stored timestamp of 10000 and a resume at 13000 give 11000,
		// so the elapsed time seen by draw stays 2000.
		animStartTime += timestamp - Screen.timestamp;
	}


	/*************************************************************************
	* recordRoll
	*************************************************************************/
	private int recordRoll(int knockedDown)
	{
		// animation index to play
		int animIndex = -1;

		// first roll
		if (rollIndex == 0) {
			// A first roll clears the second roll, so later code and draw can tell the frame is
			// still in progress.
			players[currentPlayer].frames[currentFrame].secondRoll = BowlerModel.NO_ROLL;

			if (knockedDown == 10) {
				players[currentPlayer].frames[currentFrame].firstRoll = BowlerModel.STRIKE;
				animIndex = 2;
			}
			else {
				if (knockedDown < 3) animIndex = 3;
				players[currentPlayer].frames[currentFrame].firstRoll = knockedDown;
			}

			// Array entries 3 or 6 still standing, together with entries 9 or 5 still standing,
			// also select index 3 on a count of 7 or more.
			if ((knockedDown >= 7) && (pinsStanding[3] || pinsStanding[6]) && (pinsStanding[9] || pinsStanding[5]))
				animIndex = 3;

			// thirdRoll holds the running total. This roll is added as a bonus to a previous
			// spare, to a previous strike, and again to the frame before that when it was also a
			// strike.
			if (currentFrame > 0) {
				if (players[currentPlayer].frames[currentFrame-1].secondRoll == BowlerModel.SPARE)
					players[currentPlayer].frames[currentFrame-1].thirdRoll += knockedDown;
				else if (players[currentPlayer].frames[currentFrame-1].firstRoll == BowlerModel.STRIKE) {
					players[currentPlayer].frames[currentFrame-1].thirdRoll += knockedDown;
					if (currentFrame > 1) {
						// Example: a strike, a strike, then 7 gives totals of 27 and 44 for the
						// first two frames, and 51 for the current one.
						if (players[currentPlayer].frames[currentFrame - 2].firstRoll == BowlerModel.STRIKE) {
							players[currentPlayer].frames[currentFrame-2].thirdRoll += knockedDown;
							players[currentPlayer].frames[currentFrame-1].thirdRoll += knockedDown;
						}
					}
				}
				// The current frame's total starts as the previous total plus this roll.
				players[currentPlayer].frames[currentFrame].thirdRoll = players[currentPlayer].frames[currentFrame-1].thirdRoll + knockedDown;
			} else
				players[currentPlayer].frames[currentFrame].thirdRoll = knockedDown;
		}

		// second roll
		else {
			// pinsStanding is not reset between rolls, so the count covers both rolls; only a positive
			// firstRoll is subtracted to leave this roll's pins.
			int secondRollPins = knockedDown;
			if (players[currentPlayer].frames[currentFrame].firstRoll > 0)
				secondRollPins -= players[currentPlayer].frames[currentFrame].firstRoll;

			// spare
			if ((knockedDown == 10)) {
				animIndex = 2;
				players[currentPlayer].frames[currentFrame].secondRoll = BowlerModel.SPARE;
				if ((currentFrame > 9) && (players[currentPlayer].frames[currentFrame].firstRoll == BowlerModel.STRIKE)) {
					secondRollPins = 10;
					players[currentPlayer].frames[currentFrame].secondRoll = BowlerModel.STRIKE;
				}
			} else {
				// Index 3 is chosen when fewer than 3 pins are down in total or the second roll
				// added none.
				if (knockedDown < 3)
					animIndex = 3;
				else if (secondRollPins == 0)
					animIndex = 3;

				players[currentPlayer].frames[currentFrame].secondRoll = secondRollPins;
			}

			// A strike in the previous frame also takes the second roll as a bonus. The current
			// frame's total is raised by the same amount because it builds on that total.
			if ((currentFrame > 0) && (players[currentPlayer].frames[currentFrame-1].firstRoll == BowlerModel.STRIKE)) {
				players[currentPlayer].frames[currentFrame-1].thirdRoll += secondRollPins;
				players[currentPlayer].frames[currentFrame].thirdRoll += secondRollPins;
			}

			// Example: a previous strike, then 7 and 2, makes that frame 19 and this frame 28.
			players[currentPlayer].frames[currentFrame].thirdRoll += secondRollPins;
		}
		return animIndex;
	}


	/*************************************************************************
	* Paint
	*************************************************************************/
	public void draw(Graphics g) {
		// The scoreboard branch, used whenever no bowler animation is playing.
		if (animatingPlayer < 0) {

			// Each frame column is four digits wide.
			int colWidth = digitWidth * 4;

			int sW = ScreenSize.width;
			int sH = ScreenSize.height;


			int x,y,j;

			g.setColor(0);
			g.fillRect(0,0,sW,sH);

			// draw logo
			if (centered) tBowlingMidlet.drawLogo(g, 2);
			// lineY[y] is the top of player y's rows: a header line, then a line of marks and a
			// line of totals; player 1 starts two lines lower.
			int[] lineY = new int[2];

			lineY[0] = topY;
			lineY[1] = lineY[0]+lineHeight*2;

			int sFrame = 0;
			int eFrame = currentFrame;
			// Shown frames run from sFrame to eFrame, limited to the columns that fit across the
			// screen.
			int maxFrames = sW / colWidth;
			// Ten or more columns fit all ten frames.
			if (maxFrames >= 10) maxFrames = 10;
			if (eFrame > 9) {
				eFrame = 9;
				if (currentFrame >= 11) {
					String scoreStr = StringTable.getMessage(154);
					g.drawString(scoreStr, (sW - font.stringWidth(scoreStr))/2, lineY[0] - lineHeight-lineHeight/2, Graphics.LEFT|Graphics.TOP);
				}
			}
			// Example: width 176 with 6-pixel digits fits 7 columns, so frame 8 shows frames 2 to
			// 8. If player 0 is up and frame 8's total is not above 0, frames 1 to 7 are shown
			// instead.
			if (eFrame >= maxFrames) {
				sFrame = eFrame - maxFrames + 1;
				if ((currentPlayer == 0) && (players[currentPlayer].frames[eFrame].thirdRoll <= 0)) {
					eFrame--;
					sFrame--;
				}
				if (sFrame < 0) sFrame = 0;
			}

			int startX = (sW - (maxFrames * colWidth))/2;
			g.setColor(0xFF333333);
			// The backing box is 3 lines tall for one player and 5 for two.
			g.fillRect(startX, lineY[0]-1, colWidth*maxFrames, (players[1] == null) ? lineHeight*3+2 : lineHeight*5+2);
			g.setColor(0xFFAAAAAA);
			g.drawRect(startX, lineY[0]-1, colWidth*maxFrames, font.getHeight()+1);

			// Rectangles of growing width drawn from startX leave their right edges as the column
			// dividers.
			for (j=1;j<=maxFrames;j++) {
				g.drawRect(startX,lineY[0]-1,colWidth*j,lineHeight*3+2);
				if (players[1] != null) {
					g.drawRect(startX,lineY[0]-1,colWidth*j,lineHeight*5+3);
				}
			}

			g.setColor(0xFFFFFFFF);
			for (x = sFrame; x<=eFrame; x++) {
				String str;

				// write the frame number
				g.setFont(Fonts.boldFont);
				g.drawString("  " + Long.toString(x+1), startX+2, lineY[0]+1, Graphics.LEFT|Graphics.TOP);

				// write the frame info
				for (y=0;y<2;y++) if (players[y] != null)
				if (players[y].frames[x].thirdRoll >= 0) {

					// str2 holds the total, which stays blank until the frame's bonus rolls are
					// known.
					String str2 = " ";
					// A tenth-frame strike is shown with its bonus throws from frames[10], such as
					// X, XX, XXX or X7; the total appears once both throws are in.
					if ((x == 9) && (players[y].frames[x].firstRoll == BowlerModel.STRIKE)) { // strike
						 str = "X";
						 if (players[y].frames[10].firstRoll == BowlerModel.STRIKE) {
							str += "X";
							if (players[y].frames[10].secondRoll == BowlerModel.STRIKE) {
								str += "X";
								str2 = Long.toString(players[y].frames[x].thirdRoll);
							} else if (players[y].frames[10].secondRoll != BowlerModel.NO_ROLL) {
								str += Long.toString(players[y].frames[10].secondRoll);
								str2 = Long.toString(players[y].frames[x].thirdRoll);
							}
						} else if (players[y].frames[10].firstRoll != BowlerModel.NO_ROLL) {
							str += Long.toString(players[y].frames[10].firstRoll);
							if (players[y].frames[10].secondRoll == BowlerModel.SPARE) {
								str += "/";
								str2 = Long.toString(players[y].frames[x].thirdRoll);	
							} else if (players[y].frames[10].secondRoll != BowlerModel.NO_ROLL) {
								str += Long.toString(players[y].frames[10].secondRoll);
								str2 = Long.toString(players[y].frames[x].thirdRoll);
							}
						}
					} else if ((x == 9) && (players[y].frames[x].secondRoll == BowlerModel.SPARE)) { // spare, 10 frame
						str = Long.toString(players[y].frames[x].firstRoll) + "/";
						if (players[y].frames[10].firstRoll == BowlerModel.STRIKE) {
							str += "X";
							str2 = Long.toString(players[y].frames[x].thirdRoll);
						} else if (players[y].frames[10].firstRoll != BowlerModel.NO_ROLL) {
							str += Long.toString(players[y].frames[10].firstRoll);
							str2 = Long.toString(players[y].frames[x].thirdRoll);
						}
					} else if (players[y].frames[x].firstRoll == BowlerModel.STRIKE) { // strike
						str = "  X";
						if ((players[y].frames[x+1].secondRoll != BowlerModel.NO_ROLL) || (players[y].frames[x+2].firstRoll != BowlerModel.NO_ROLL))
							str2 = Long.toString(players[y].frames[x].thirdRoll);
					} else if (players[y].frames[x].secondRoll == BowlerModel.SPARE) { // spare
						str = Long.toString(players[y].frames[x].firstRoll) + " /";
						if (players[y].frames[x+1].firstRoll != BowlerModel.NO_ROLL)
							str2 = Long.toString(players[y].frames[x].thirdRoll);
					} else if (players[y].frames[x].secondRoll == BowlerModel.NO_ROLL) { // no second roll yet
						str = Long.toString(players[y].frames[x].firstRoll);
					} else {
						str = Long.toString(players[y].frames[x].firstRoll) + " " + players[y].frames[x].secondRoll;
						str2 = Long.toString(players[y].frames[x].thirdRoll);
					}
					g.setFont(Fonts.boldFont);
					// Totals are drawn on the third line and marks on the second; y adds one pixel
					// for player 1's taller border.
					g.drawString(str2, startX+2, lineY[y]+lineHeight*2+2 + y, Graphics.LEFT|Graphics.TOP);
					g.setFont(font);
					g.drawString(str, startX+2, lineY[y]+lineHeight+2 + y, Graphics.LEFT|Graphics.TOP);
				}
				startX += colWidth;
			}

			// result message when the game is over
			if (currentFrame >= 11) {
				String msg = null;
				// In a two-player game a message appears only when player 1's playerType is 1.
				if ((players[1] != null) && (players[1].playerType != 0)) {
					// Player 0 winning or tying shows message 155 when it scored over 150 and 156
					// otherwise. Losing shows 156 when it scored over 200 and 157 otherwise.
					if (players[1].playerType == 1) {
						if (players[0].frames[9].thirdRoll >= players[1].frames[9].thirdRoll) {
							if (players[0].frames[9].thirdRoll > 150) msg = StringTable.getMessage(155);
							else msg = StringTable.getMessage(156);
						} else if (players[0].frames[9].thirdRoll > 200) msg = StringTable.getMessage(156);
						else msg = StringTable.getMessage(157);
					}
				} else if (players[0].frames[9].thirdRoll > 200) msg = StringTable.getMessage(155);
				else if (players[0].frames[9].thirdRoll > 100) msg = StringTable.getMessage(156);
				else msg = StringTable.getMessage(157);
				if (msg != null) {
					int msgX = (sW - font.stringWidth(msg))/2;
					// The message is placed below the board, and lower still when there are two
					// players.
					int msgY = lineY[0] + lineHeight*4 + 4;
					if (players[1] != null) msgY += lineHeight*4 + 2;
					g.drawString(msg, msgX, msgY, Graphics.LEFT|Graphics.TOP);
				}
			}
			tBowlingMidlet.drawLabels(g, 0, 7);

			return;
		}

		// draw animating player
		long curTime = System.currentTimeMillis();
		// During a screen transition the world is rendered as it stands, without moving the
		// animation on.
		if (inTransition) {
			if ((GameModes.world != null) && (lane.graphics3D != null)) {
				lane.graphics3D.bindTarget(g);
				lane.graphics3D.render(GameModes.world);
				lane.graphics3D.releaseTarget();
			}
		}
		else
		{
			int animTime = (int) (curTime - animStartTime);
			lane.renderScene(g, curTime);
			players[animatingPlayer].seek(animTime);
		}
		tBowlingMidlet.drawBottomBar(g);

		// The overlay image blinks, visible for the first 500 ms of each second.
		if ((overlayImage != null) && ((curTime % 1000) < 500)) {
			int x = (ScreenSize.width - overlayImage.getWidth())/2;
			int y = (ScreenSize.height - overlayImage.getHeight())/2;
			g.drawImage(overlayImage, x, y, 0);
		}
	}


	/*************************************************************************
	* onComplete
	*************************************************************************/
	public void onComplete(int time)
	{
		// Hiding the model and clearing animatingPlayer makes draw show the scoreboard again.
		players[animatingPlayer].rootNode.setRenderingEnable(false);
		animatingPlayer = -1;
	}


	/*************************************************************************
	* onMarker
	*************************************************************************/
	public void onMarker(int time)
{
	}


	/*************************************************************************
	* handleKeys
	*************************************************************************/
	public boolean handleKey(int keys)
	{
		// The action and right soft keys are accepted only after the animation has finished.
		if (((keys & (KEY_ACTION|KEY_RIGHT_SOFT)) != 0) && (animatingPlayer < 0)) return true;
		if ((keys & KEY_HOME) != 0)
			setSuspended(System.currentTimeMillis(), false);
		return false;
	}
}
