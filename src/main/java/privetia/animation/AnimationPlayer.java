package privetia.animation;

import java.util.Vector;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;

/**
 * Tracks are addressed by the index addTrack returns. Invalid ids are ignored. update drives all
 * tracks and notifies the listener.
 */
public class AnimationPlayer
{

    private Vector tracks;

    private AnimationListener listener;

    public AnimationPlayer(AnimationListener animationListener)
    {
        this.listener = animationListener;
        this.tracks = new Vector();
    }

    /**
     * setListener allows swapping of animation listeners
     */
    public void setListener(AnimationListener listener)
    {
        this.listener = listener;
    }

    /**
     * addTrack adds a track from a Node object
     */
    public int addTrack(AnimationController controller, Node node)
    {
        this.tracks.addElement(new Track(controller,node));
        // Ids stay valid because this class never removes tracks.
        return this.tracks.size()-1;
    }

    /**
     * start is the public interface for starting a reference to a track
     */
    public void start(int trackId)
    {
        if ( trackId >= 0 && trackId < this.tracks.size() ) {
            ((Track)this.tracks.elementAt(trackId)).start();
        }
    }

    /**
     * setSpeed sets the speed for the animation track
     */
    public void setSpeed(int trackId,float speed)
    {
        if ( trackId >= 0 && trackId < this.tracks.size() ) {
            ((Track)this.tracks.elementAt(trackId)).setSpeed(speed);
        }
    }

    /**
     * stop is the public interface for stopping a reference to a track
     */
    public void stop(int trackId)
    {
        if ( trackId >= 0 && trackId < this.tracks.size() ) {
            ((Track)this.tracks.elementAt(trackId)).stop();
        }
    }

    /**
     * setMarker is the public interface for putting a marker on a reference to a track
     */
    public void setMarker(int trackId,int time)
    {
        if ( trackId >= 0 && trackId < this.tracks.size() ) {
            ((Track)this.tracks.elementAt(trackId)).setMarker(time);
        }
    }

    /**
     * update advances all running tracks to the given time
     */
    public void update(int time)
    {
        for (int i = 0;i < this.tracks.size();i++) {
            ((Track)this.tracks.elementAt(i)).update(time);
        }
    }

    /**
     * rewind is the public interface for rewinding a reference to a track
     */
    public void rewind(int id) {
        if ( id >= 0 && id < this.tracks.size() ) {
            ((Track)this.tracks.elementAt(id)).rewind();
        }
    }

    // Track - struct-esque guy for tracking animation Track objects
    private class Track {

        private AnimationController controller;
        private int position;
        private int lastTime;
        private int duration;
        private int marker = 0;  // animation time marker (0 = none)
        private int state;  // animation player state (0 = stopped, 1 = running)
        private int looping;
        private float weight;

        Track(AnimationController controller, Node node)
        {
            this.controller = controller;
            this.position = 0;
            this.lastTime = 0;
            this.duration = 0;
            this.state = 0;
            this.looping = 0;
            // Kept so start can restore the weight after stop sets it to 0.
            this.weight = controller.getWeight();

            // With this interval the controller is active only at world time 0 until update moves
            // the interval.
            this.controller.setActiveInterval(0, 1);

            collectDuration(node);
        }

        /**
         * collectDuration fills in the duration field with the longest duration among the
         * animation tracks of this controller, searching the node and its children
         */
        protected void collectDuration(Node node)
        {
            // Only tracks bound to this controller count. The longest keyframe duration,
            // divided by the speed as setSpeed does, becomes duration. The search recurses into
            // Group children.
            AnimationTrack track = null;
            int trackCount = node.getAnimationTrackCount();
            float speed = controller.getSpeed();
            for (int i = 0;i < trackCount;i++) {
                track = node.getAnimationTrack(i);
                if ( track.getController() != this.controller ) {
                    continue;
                }
                int scaled = (int)(track.getKeyframeSequence().getDuration()/speed);
                if ( scaled > this.duration ) {
                    this.duration = scaled;
                }
            }
            if ( node instanceof Group ) {
                int childCount = ((Group)node).getChildCount();
                for (int i = 0;i < childCount;i++) {
                    collectDuration(((Group)node).getChild(i));
                }
            }
        }

        /**
         * update is the method the represents the time line for the track
         * it handles the notifications to the listener
         */
        public void update(int time)
        {
            // position accumulates elapsed world time since start. While lastTime is 0, after
            // start or at a frame at time 0, the step is 0.
            if ( this.state == 1 ) {
                float deltaTime = 0;
                float speed = 0.0f;
                if ( this.position < this.duration ) {
                    // The marker is checked before advancing, fires once, then clears. A marker of
                    // 0 never fires.
                    if ( ( this.marker > 0 ) && ( this.position >= this.marker ) ) {
                        listener.onMarker(time);
                        this.marker = 0;
                    }

                    deltaTime = 0; // this just sets the deltaTime to 0.  Won't update for first frame

                    if ( this.lastTime != 0 ) {
                        deltaTime = time - this.lastTime;
                    }
                    speed = this.controller.getSpeed();
                    // Narrowing the interval each frame limits the controller to this frame's
                    // world time.
                    this.controller.setActiveInterval(time,time + 1); // Informs the animation controller of the active time range for the frame in question
                    this.controller.setPosition(this.position*speed,time);

                    // advance local position and remember the frame time
                    this.position = (int)(this.position + deltaTime);
                    this.lastTime = time;
                } else { // position >= duration - reset things or stop cycle
                    if ( this.looping == 1 ) {
                        this.position = 0;
                        this.lastTime = 0;
                    } else {
                        this.state = 0;
                        this.controller.setActiveInterval(time,time + 1);
                        this.controller.setPosition(duration-1,time);
                    }
                    listener.onComplete(time);
                }
            }
        }

        /**
         * setMarker sets an internal animation time to be used in the update loop
         */
        protected void setMarker(int time)
        {
            this.marker = time;
        }

        /**
         * rewind rewinds an animation track
         */
        protected void rewind() {
            // Goes to the last frame, not the first, and leaves state unchanged.
            this.position = this.duration - 1;
            this.controller.setActiveInterval(duration-1,duration);
            this.controller.setPosition(this.position,duration-1);
        }

        /**
         * setSpeed sets the controller speed and rescales the duration accordingly
         */
        protected void setSpeed(float speed)
        {
            // Undoes the old scaling, then divides by the new speed. For example, 1000 at speed 1
            // becomes 500 at speed 2. Speed 0 turns a positive duration into Integer.MAX_VALUE
            // through the int cast.
            float currentSpeed = this.controller.getSpeed();
            if ( currentSpeed > 0.0f ) {
                this.duration = (int)(this.duration*currentSpeed);
            }
            this.controller.setSpeed(speed,0);
            this.duration = (int)(this.duration/speed);
        }

        /**
         * start sets the animation state to running and sets the controller weight
         */
        public void start()
        {
            // Ignored while running. From stopped it resets to position 0.
            if ( this.state != 1 ) {
                this.position = 0;
                this.lastTime = 0;
                this.state = 1;
                this.controller.setWeight(this.weight);
            }
        }

        /**
         * stop sets the state to stopped and sets the weight of the animation controller to 0
         */
        public void stop() {
            this.state = 0;
            // Weight 0 removes the controller's effect on the scene.
            this.controller.setWeight(0);
        }

    }

}
