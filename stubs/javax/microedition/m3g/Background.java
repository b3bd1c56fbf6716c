/*
 * Stand-in for JSR 184 (M3G) Background, written for this project from its callers: it holds the
 * background image and draws nothing.
 */
package javax.microedition.m3g;

public class Background extends Object3D {
    private Image2D image;

    public void setImage(Image2D image) {
        this.image = image;
    }

    public Image2D getImage() {
        return image;
    }
}
