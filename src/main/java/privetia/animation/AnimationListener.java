package privetia.animation;

/**
 * Any object that wants to explicitly connect to an animation track
 * will implement the public interface defined in AnimationListener.
 */
public interface AnimationListener
{
    /**
     * Called when an animation track is complete
     */
    public void onComplete(int time);

    /**
     * Called when a track reaches its marker
     */
    public void onMarker(int time);
}
