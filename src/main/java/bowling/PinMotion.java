/*
 * Mutable fixed-point position and tilt of the ball or a pin.
 */
package bowling;

final class PinMotion
{
   public long posX;
   public long posY;
   public long posZ;
   public long angle;
   public long axisX;
   public long axisY;

    PinMotion()
    {
    }

}
