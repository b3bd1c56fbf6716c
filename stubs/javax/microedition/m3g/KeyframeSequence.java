/*
 * Stand-in for JSR 184 (M3G) KeyframeSequence, written for this project from its callers: a duration
 * and three-component keyframes, sampled linearly and held at both ends.
 */
package javax.microedition.m3g;

public class KeyframeSequence extends Object3D {
    private final int[] times;
    private final float[][] values;
    private int duration;

    public KeyframeSequence(int numKeyframes) {
        times = new int[numKeyframes];
        values = new float[numKeyframes][];
    }

    public void setKeyframe(int index, int time, float[] value) {
        times[index] = time;
        values[index] = (float[]) value.clone();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    float[] sample(float time) {
        if (times.length == 0) return new float[3];
        int i = 0;
        while (i < times.length - 1 && times[i + 1] <= time) i++;
        if (i == times.length - 1 || time <= times[i]) return values[i];
        float f = (time - times[i]) / (times[i + 1] - times[i]);
        float[] v = new float[3];
        for (int k = 0; k < 3; k++) v[k] = values[i][k] + f * (values[i + 1][k] - values[i][k]);
        return v;
    }
}
