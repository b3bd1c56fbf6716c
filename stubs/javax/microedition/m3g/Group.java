/*
 * Stand-in for JSR 184 (M3G) Group, written for this project from its callers: an ordered list of
 * child nodes that find, animate and duplicate go down into.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    private Vector children = new Vector();

    /** As in M3G, a node may have one parent: adding one that another group holds is refused. */
    public void addChild(Node child) {
        if (child == null) throw new NullPointerException();
        if (child == this || child instanceof World || (child.parent != null && child.parent != this))
            throw new IllegalArgumentException("node already has a parent");
        if (child.parent == null) {
            children.addElement(child);
            child.parent = this;
        }
    }

    /** A node that is not a child is ignored. */
    public void removeChild(Node child) {
        if (child != null && children.removeElement(child)) child.parent = null;
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public Object3D find(int id) {
        Object3D found = super.find(id);
        for (int i = 0; found == null && i < children.size(); i++) found = getChild(i).find(id);
        return found;
    }

    public int animate(int time) {
        super.animate(time);
        for (int i = 0; i < children.size(); i++) getChild(i).animate(time);
        return 0;
    }

    public Object3D duplicate() {
        Group copy = (Group) super.duplicate();
        copy.children = new Vector();
        for (int i = 0; i < children.size(); i++) copy.addChild((Node) getChild(i).duplicate());
        return copy;
    }
}
