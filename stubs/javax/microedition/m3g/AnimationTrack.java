/*
 * Stand-in for JSR 184 (M3G) AnimationTrack, written for this project from its callers: ties a
 * keyframe sequence and a target property to a controller.
 */
package javax.microedition.m3g;

public class AnimationTrack extends Object3D {
    public static final int TRANSLATION = 275;

    private final KeyframeSequence sequence;
    private final int property;
    private AnimationController controller;

    public AnimationTrack(KeyframeSequence sequence, int property) {
        this.sequence = sequence;
        this.property = property;
    }

    public void setController(AnimationController controller) {
        this.controller = controller;
    }

    public AnimationController getController() {
        return controller;
    }

    public KeyframeSequence getKeyframeSequence() {
        return sequence;
    }

    public int getTargetProperty() {
        return property;
    }
}
