/*
 * Stand-in for JSR 184 (M3G) Transformable, written for this project from its callers: translation
 * and an orientation kept as a unit quaternion.
 */
package javax.microedition.m3g;

/**
 * Holds translation and orientation as a unit quaternion; postRotate multiplies on the right, and
 * getOrientation converts back to degrees and axis.
 */
public abstract class Transformable extends Object3D {
    private float[] translation = new float[3];
    private float[] rotation = {0, 0, 0, 1}; // x, y, z, w

    public void setTranslation(float x, float y, float z) {
        translation = new float[] {x, y, z};
    }

    public void translate(float x, float y, float z) {
        setTranslation(translation[0] + x, translation[1] + y, translation[2] + z);
    }

    public void getTranslation(float[] xyz) {
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    void applyTranslation(float[] value) {
        setTranslation(value[0], value[1], value[2]);
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        rotation = quaternion(angle, ax, ay, az);
    }

    public void postRotate(float angle, float ax, float ay, float az) {
        float[] a = rotation, b = quaternion(angle, ax, ay, az);
        rotation = new float[] {
            a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1],
            a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0],
            a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3],
            a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2]};
    }

    /** Angle in degrees, then the axis. */
    public void getOrientation(float[] angleAxis) {
        float w = Math.max(-1f, Math.min(1f, rotation[3]));
        float s = (float) Math.sqrt(1 - w * w);
        angleAxis[0] = (float) Math.toDegrees(2 * Math.acos(w));
        for (int i = 0; i < 3; i++) angleAxis[i + 1] = s < 1e-6f ? (i == 2 ? 1 : 0) : rotation[i] / s;
    }

    private static float[] quaternion(float angle, float ax, float ay, float az) {
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        // A zero axis gives identity here, where M3G throws IllegalArgumentException if the angle
        // is nonzero.
        if (len == 0) return new float[] {0, 0, 0, 1};
        float half = (float) Math.toRadians(angle) / 2, s = (float) Math.sin(half) / len;
        return new float[] {ax * s, ay * s, az * s, (float) Math.cos(half)};
    }

    public Object3D duplicate() {
        Transformable copy = (Transformable) super.duplicate();
        copy.translation = (float[]) translation.clone();
        copy.rotation = (float[]) rotation.clone();
        return copy;
    }
}
