/*
 * Three rolls of one frame, each PRACTICE (-3) until played.
 */
package bowling;

class FrameScore {
	public int firstRoll = FrameScore.PRACTICE;
	public int secondRoll = FrameScore.PRACTICE;
	public int thirdRoll = FrameScore.PRACTICE;
	
	public static final int PRACTICE = -3;	

}
