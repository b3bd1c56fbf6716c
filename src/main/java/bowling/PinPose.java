/*
 * Mutable float pose of the ball or a pin, in inches.
 */
package bowling;

final class PinPose
{
   public float offsetX;
   public float offsetY;
   public float height;
   public float angle;
   public float axisX;
   public float axisY;

    PinPose()
    {
    }

}
