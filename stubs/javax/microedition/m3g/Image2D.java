/*
 * Stand-in for JSR 184 (M3G) Image2D, written for this project from its callers: an image of a
 * format and size, holding no pixels since nothing is drawn into it.
 */
package javax.microedition.m3g;

public class Image2D extends Object3D {
    public static final int RGB = 99;

    private final int width, height;

    public Image2D(int format, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
