/*
 * Stand-in for JSR 184 (M3G) Loader, written for this project. It reads no real .m3g file: the
 * game's .m3g resources are placeholder skeletons in plain text that hold only the objects the
 * code looks up. One object a line, '#' starts a comment, numbers are user IDs:
 *
 *   World <id>                      a scene root
 *   Group <id> <parent>             a node under the object with user ID parent
 *   Camera <id> <parent>            a camera; the first one in a World becomes its active camera
 *   Background <id> <world>         the world's background
 *   Track <node> <controller> <duration> [<time>:<x>,<y>,<z> ...]
 *                                   a TRANSLATION track on node, run by the controller of that
 *                                   user ID (made on first use), lasting duration ms, with
 *                                   linear keyframes
 *
 * load returns the objects that have no parent, in file order, so a file's root World comes first.
 */
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class Loader {
    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) throw new IOException("no resource " + name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) bytes.write(b);
        in.close();

        Hashtable byId = new Hashtable();
        Vector roots = new Vector();
        String[] lines = new String(bytes.toByteArray(), "UTF-8").split("\n");
        for (int n = 0; n < lines.length; n++) {
            String line = lines[n].replaceAll("#.*", "").trim();
            if (line.length() == 0) continue;
            String[] f = line.split("\\s+");
            try {
                Object3D object = f[0].equals("Track") ? track(f, byId) : node(f, byId, roots);
                if (object != null) byId.put(Integer.valueOf(f[1]), object);
            } catch (RuntimeException e) {
                throw new IOException(name + " line " + (n + 1) + ": " + e);
            }
        }
        Object3D[] result = new Object3D[roots.size()];
        roots.copyInto(result);
        return result;
    }

    private static Object3D node(String[] f, Hashtable byId, Vector roots) {
        Object3D object;
        if (f[0].equals("World")) object = new World();
        else if (f[0].equals("Group")) object = new Group();
        else if (f[0].equals("Camera")) object = new Camera();
        else if (f[0].equals("Background")) object = new Background();
        else throw new IllegalArgumentException("unknown type " + f[0]);
        object.setUserID(Integer.parseInt(f[1]));
        if (f.length < 3) {
            roots.addElement(object);
            return object;
        }
        Object3D parent = get(byId, f[2]);
        if (object instanceof Background) {
            ((World) parent).setBackground((Background) object);
        } else {
            ((Group) parent).addChild((Node) object);
            if (object instanceof Camera) {
                Object3D root = parent;
                while (((Node) root).getParent() != null) root = ((Node) root).getParent();
                if (root instanceof World && ((World) root).getActiveCamera() == null)
                    ((World) root).setActiveCamera((Camera) object);
            }
        }
        return object;
    }

    private static Object3D track(String[] f, Hashtable byId) {
        Object3D target = get(byId, f[1]);
        Object controller = byId.get(Integer.valueOf(f[2]));
        if (controller == null) {
            controller = new AnimationController();
            ((AnimationController) controller).setUserID(Integer.parseInt(f[2]));
            byId.put(Integer.valueOf(f[2]), controller);
        }
        KeyframeSequence sequence = new KeyframeSequence(f.length - 4);
        sequence.setDuration(Integer.parseInt(f[3]));
        for (int k = 4; k < f.length; k++) {
            String[] timeValue = f[k].split(":"), xyz = timeValue[1].split(",");
            sequence.setKeyframe(k - 4, Integer.parseInt(timeValue[0]), new float[] {
                Float.parseFloat(xyz[0]), Float.parseFloat(xyz[1]), Float.parseFloat(xyz[2])});
        }
        AnimationTrack track = new AnimationTrack(sequence, AnimationTrack.TRANSLATION);
        track.setController((AnimationController) controller);
        target.addAnimationTrack(track);
        return null;
    }

    private static Object3D get(Hashtable byId, String id) {
        Object3D object = (Object3D) byId.get(Integer.valueOf(id));
        if (object == null) throw new IllegalArgumentException("no object " + id + " above");
        return object;
    }
}
