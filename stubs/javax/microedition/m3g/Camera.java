/*
 * Stand-in for JSR 184 (M3G) Camera, written for this project from its callers: it keeps its
 * perspective parameters and projects nothing.
 */
package javax.microedition.m3g;

public class Camera extends Node {
    public static final int PERSPECTIVE = 50;

    private float[] perspective = {60f, 1f, 0.1f, 100f};

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        perspective = new float[] {fovy, aspectRatio, near, far};
    }

    /** Fills field of view, aspect ratio, near and far. */
    public int getProjection(float[] params) {
        System.arraycopy(perspective, 0, params, 0, 4);
        return PERSPECTIVE;
    }
}
