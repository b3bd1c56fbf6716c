/*
 * Stand-in for JSR 184 (M3G) Object3D, written for this project from its callers: no registry serves
 * an M3G implementation. It keeps user IDs and animation tracks, finds objects by user ID and
 * animates TRANSLATION tracks; nothing is rendered.
 */
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D implements Cloneable {
    private int userID;
    private Vector tracks = new Vector();

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public void addAnimationTrack(AnimationTrack track) {
        tracks.addElement(track);
    }

    /** Returns null past the last track. */
    public AnimationTrack getAnimationTrack(int index) {
        return index >= 0 && index < tracks.size() ? (AnimationTrack) tracks.elementAt(index) : null;
    }

    public int getAnimationTrackCount() {
        return tracks.size();
    }

    /** This object, else the first match among its track controllers, else among what it references. */
    public Object3D find(int id) {
        if (userID == id) return this;
        for (int i = 0; i < tracks.size(); i++) {
            AnimationController c = ((AnimationTrack) tracks.elementAt(i)).getController();
            if (c != null && c.getUserID() == id) return c;
        }
        return null;
    }

    /**
     * Blends each property's tracks whose controller is active at the world time, by weight, and
     * hands the result to applyAnimation. A property with no active track keeps its value.
     */
    public int animate(int time) {
        float[] sum = new float[3];
        boolean any = false;
        for (int i = 0; i < tracks.size(); i++) {
            AnimationTrack t = (AnimationTrack) tracks.elementAt(i);
            AnimationController c = t.getController();
            if (c == null || !c.isActive(time) || c.getWeight() == 0 || t.getTargetProperty() != AnimationTrack.TRANSLATION) continue;
            float[] v = t.getKeyframeSequence().sample(c.getPosition(time));
            for (int k = 0; k < 3; k++) sum[k] += c.getWeight() * v[k];
            any = true;
        }
        if (any) applyTranslation(sum);
        return 0;
    }

    void applyTranslation(float[] value) {
    }

    /** A copy sharing the tracks (and so their controllers) with this object. */
    public Object3D duplicate() {
        try {
            Object3D copy = (Object3D) clone();
            copy.tracks = (Vector) tracks.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException();
        }
    }
}
