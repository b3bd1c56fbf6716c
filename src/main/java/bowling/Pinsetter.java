/*
 * Sets up a computer-controlled throw. onEnter resets the bowler and draws a random placement,
 * power and target, and isDone reports finished at once. In a game it aims near the first standing
 * pin; in practice it aims near a fixed x of -0.1524.
 */
package bowling;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Pinsetter extends Screen {
	BowlerModel bowler;
	boolean[] pinsStanding;
	GameModes pins;
	boolean practice;

	static Random random = new Random();

	public Pinsetter(BowlerModel bowler, boolean practice, boolean[] standing,
			GameModes pinLayer) {
		super(SCREENID_PINSETTER, false);
		this.bowler = bowler;
		this.pinsStanding = standing;
		this.pins = pinLayer;
		this.practice = practice;
	}

	public void draw(Graphics g) {
	}

	public boolean onEnter(int lastState) {

		if(bowler != null)
		{
			bowler.reset();
			// aim is 0 to 3, giving aimOffset 9 down to 6 and a shift of 0.25 to 0.4.
			int aim = random.nextInt() & 3;
			bowler.aimOffset = 9 - aim;
			bowler.rootNode.translate(0.3f + (aim - 1) * 0.05f, 0.0f, 0.0f);
			
			// generate swing arg
			int rnd = random.nextInt();
			// Subtracts 0 to 255, giving power from 195 to 450.
			bowler.power = 450 - (rnd & 0xff);
			bowler.aimStep = 0;
			if (!practice) {
				float targetX = 0f;
				float targetY = 0f;
				// aim at the first standing pin
				for (int i = 0; i < 10; i++) {
					// If no pin is standing, posX and posY keep their earlier values.
					if (pinsStanding[i]) {
						targetX = pins.getPinX(i + 1);
						targetY = pins.getPinY(i + 1);
						// The offset is -8 to 7 divided by 100(d + 1), so at difficulty 0 it
						// ranges from -0.08 to 0.07.
						rnd = ((random.nextInt() & 0xf) - 8);
						float offset = rnd / (100f * (SettingsScreen.difficulty + 1));
						bowler.posX = targetX + offset;
						bowler.posY = targetY;
						break;
					}
				}
			}
			else{
				// generate target location
				rnd = ((random.nextInt() & 0x3f) - 31);
				float offset = rnd / (100f * (2 *SettingsScreen.difficulty + 1));
				bowler.posX = -0.1524f + offset;
				bowler.posY = 0f;
				
			}
		}
		return false;
	}

	public boolean isDone() {

		return true;

	}

	public boolean handleKey(int keys) {
		return false;
	}
}
