/*
 * Stand-in for JSR 184 (M3G) AnimationController, written for this project from its callers: speed,
 * weight, active interval and the reference point that maps world time to sequence time.
 */
package javax.microedition.m3g;

public class AnimationController extends Object3D {
    private float speed = 1f, weight = 1f, referenceSequenceTime;
    private int activeStart, activeEnd, referenceWorldTime;

    /** An empty interval (start == end) means always active. */
    public void setActiveInterval(int start, int end) {
        activeStart = start;
        activeEnd = end;
    }

    boolean isActive(int worldTime) {
        return activeStart == activeEnd || (worldTime >= activeStart && worldTime < activeEnd);
    }

    public void setPosition(float sequenceTime, int worldTime) {
        referenceSequenceTime = sequenceTime;
        referenceWorldTime = worldTime;
    }

    public float getPosition(int worldTime) {
        return referenceSequenceTime + speed * (worldTime - referenceWorldTime);
    }

    /** Keeps the current position at worldTime, so only later times run at the new speed. */
    public void setSpeed(float speed, int worldTime) {
        referenceSequenceTime = getPosition(worldTime);
        referenceWorldTime = worldTime;
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getWeight() {
        return weight;
    }
}
