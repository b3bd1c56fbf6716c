/*
 * Stand-in for JSR 184 (M3G) World, written for this project from its callers: the scene root with
 * its active camera and background.
 */
package javax.microedition.m3g;

public class World extends Group {
    private Camera activeCamera;
    private Background background;

    public void setActiveCamera(Camera camera) {
        activeCamera = camera;
    }

    public Camera getActiveCamera() {
        return activeCamera;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public Background getBackground() {
        return background;
    }

    public Object3D find(int id) {
        Object3D found = super.find(id);
        return found == null && background != null ? background.find(id) : found;
    }
}
