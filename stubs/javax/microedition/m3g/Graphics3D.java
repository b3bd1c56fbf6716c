/*
 * Stand-in for JSR 184 (M3G) Graphics3D, written for this project from its callers. A renderer is
 * not rebuilt: render draws no 3D and only clears a bound lcdui Graphics to black, as a scene with
 * no background would look.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private static Graphics3D instance;
    private Object target;

    public static Graphics3D getInstance() {
        if (instance == null) instance = new Graphics3D();
        return instance;
    }

    /** An lcdui Graphics or an Image2D. */
    public void bindTarget(Object target) {
        if (!(target instanceof Graphics) && !(target instanceof Image2D)) throw new IllegalArgumentException();
        this.target = target;
    }

    public void render(World world) {
        if (target == null) throw new IllegalStateException("no target bound");
        if (target instanceof Graphics) {
            Graphics g = (Graphics) target;
            g.setColor(0);
            g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        }
    }

    public void releaseTarget() {
        target = null;
    }
}
