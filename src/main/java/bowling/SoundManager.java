package bowling;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sound system interface.
 */
public class SoundManager {

    // off state constant.
    public static int MODE_OFF = 0;
    
    // on state constant.
    public static int MODE_ON = 1;
    
    // default constant.
    public static int MODE_DEFAULT = 1;
    
    // sound filenames
    public static String[] soundFiles = { "pins3java.wav", "cheersjava.wav" };
    
    // instance of interface.
    public static SoundManager instance;
        
    /**
     * Range 0 to 100. A value of 0 at construction starts sound disabled.
     */
    public static int volume = 60;
    
    // Is sound enabled
    public static boolean enabled = false;
    
    // player instances.
    private static Player[] players;
    
    //identifies the current player.
    private static int currentIndex = -1;

    /**
     * Initialize sound system.
     */
    public SoundManager() {
        // enabled starts false, so enable() runs unless volume is 0. setVolume then acts only when
        // enabled.
        super();
        instance = this;
        if (volume == 0) {
            disable();
        }
        else {
            enable();
        }
        setVolume(volume);
    }
    
    
    /**
     * Disable sounds
     */
    public void disable() {
        // The current sound is stopped before the flag is cleared, because stop does nothing once
        // enabled is false. Volume 0 makes a later constructor start disabled.
        if (enabled) {
            // stop the sound in case it is playing.
            stop(currentIndex);
            volume = 0;
            enabled = false;
        }
    }
    
    
    
    /**
     * Enable sounds
     */
    public void enable() {
        // Resets the volume to 60 and creates any missing players. Players that already exist are
        // kept.
        if (!enabled) {
            enabled = true;
            volume = 60;
            if (players == null) {
                players = new Player[soundFiles.length];
            }
            for (int i = 0; i < soundFiles.length; i++) {
                prepare(i);
            }
        }
    }
    
    /**
     * Set the volume of all players, clamped to 0..100.
     */
    public boolean setVolume(int vol) {
        if (enabled) {
            volume = vol;
            if (volume > 100) {
                volume = 100;
            }
            if (volume < 0) {
                volume = 0;
            }
            
            for (int i = 0; i < players.length; i++) {
                applyVolume(i,vol);
            }
            return true;
        }
        // Returns true whether or not sound is enabled.
        return true;
    }
    
    /**
     * Prepare the sound for playing.
     * 
     * @param index index of sound.
     * @return true if sound prepared.
     */
    public boolean prepare(int index) {
        // A player is created and realized only when its slot is empty. When disabled or given an
        // out-of-range index this returns true without doing anything. A missing resource or a
        // failure returns false.
        if (enabled) {
            InputStream soundIn = null;
	        try {
	            if (index >= 0 && index < soundFiles.length) {
	                if (players[index] == null) {
    		            soundIn = tBowlingMidlet.instance.getClass().getResourceAsStream("/bowling/content/" + soundFiles[index]);
    		            if (soundIn == null) {
    		                return false;
    		            }
    		            players[index] = Manager.createPlayer(soundIn,"audio/x-wav");
	                    players[index].realize();
	                }
    		    }
    		}
    		catch (Exception e) {
    		    e.printStackTrace();
    		    // The stream the player could not take is closed here.
    		    try {
    		        if (soundIn != null) soundIn.close();
    		    }
    		    catch (IOException ioe) {
    		    }
    		    return false;
    		}
        }
    	return true;
    }
    
    /**
     * Play the sound file corresponding to the index.
     * 
     * @param index  index of sound.
     * @return true if file was played, false if any error occurred.
     */
    public boolean play(int index) {
        if (enabled) {
           if (index >= 0 && index < soundFiles.length) {
                try {
                    // stop any sounds playing
                    if (currentIndex >= 0) {
                        // Stops the current sound so only one plays at a time. currentIndex
                        // changes only after start() succeeds, and any exception returns false.
                        stop(currentIndex);
                    }
                    
                    // check to see if we need to make the sound (it has been unloaded).
                    if (players[index] == null) {
                        prepare(index);
                    }
                    
                    // now play
                    players[index].start();
                    
                    //makes this sound current, so that it can be stopped at any time.
                    currentIndex = index;
                    return true;
                }
                catch (Exception e) {
                }
            }
        }
        return false;
    }
    
    /**
     * Like play, but only prefetches the player. It does not stop the current sound or change
     * currentIndex.
     */
    public boolean prefetch(int index) {
        if (enabled) {
            if (index >= 0 && index < soundFiles.length) {
                 try {
                     // check to see if we need to make the sound (it has been unloaded).
                     if (players[index] == null) {
                         prepare(index);
                     }
                     players[index].prefetch();
                     
                     return true;
                 }
                 catch (Exception e) {
                 }
             }
        }
        return false;
    }
    
    /**
     * Set the sound volume
     * 
     * @param index index of item.
     * @param val new volume.
     * @return true if the volume was set, false otherwise.
     */
    private boolean applyVolume(int index,int val) {
        if (enabled) {
           if (index >= 0 && index < soundFiles.length) {
               if (players[index] != null) {
                   try {
                       // MMAPI volume levels run from 0 to 100. A player without a VolumeControl
                       // gives null here, which fails inside the try and returns false.
                       VolumeControl vc = (VolumeControl) players[index].getControl("VolumeControl");
                       vc.setLevel(val);
                       return true;
                   }
                   catch (Exception e) {
                       return false;
                   }
               }
            }
        }
        return false;
    }
    /**
     * Stop the sound corresponding to the index and rewind it.
     * 
     * @param index  index of sound.
     * @return true if the sound was stopped, false otherwise.
     */
    public boolean stop(int index) {
        if (enabled) {
           if (index >= 0 && index < soundFiles.length) {
               if (players[index] != null) {
                   try {
                       // Rewinding to time 0 makes the next start() play from the beginning.
                       players[index].stop();
                       players[index].setMediaTime(0);
                       return true;
                   }
                   catch (Exception e) {
                       return false;
                   }
               }
            }
        }
        return false;
    }

}
