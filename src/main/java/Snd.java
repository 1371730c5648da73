/*
 * Snd wraps MIDI players loaded from resources and keeps every successfully realized one in a
 * shared registry. A play request either starts at once on the caller's thread or is posted to
 * pendingmidisound, which a polling thread such as Midlet.run picks up and plays. Starting any
 * sound deallocates all other registered players, so one sound plays at a time. A global on/off
 * flag gates play, and changing it first stops everything.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Snd {

    public static boolean getSoundOn() {
        return soundon;
    }

    public static void setSoundOn(boolean value) {
        Snd.stopAll();
        soundon = value;
    }

    public final static void flipSoundOn() {
        Snd.stopAll();
        soundon = !soundon;
    }

    public Snd() {
    }

    public Snd(String res) {
        this(res, false);
    }

    public Snd(String res, boolean synchronous) {
        InputStream stream = getClass().getResourceAsStream(res);

        // If creation or realize fails, the exception is swallowed, player stays null and the
        // sound is never registered, so play later returns early.
        try {
            player = Manager.createPlayer(stream, "audio/midi");
            player.realize();
            sounds.addElement(this);
        } catch (Exception e) {
        }
        synchro = synchronous;
    }

    public final static void stopAll() {
        pendingmidisound = null;
        for (int i = 0; i < sounds.size(); i++) {
            Snd s = (Snd) sounds.elementAt(i);
            try {
                s.player.deallocate();
            } catch (Exception e) {
            }
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.deallocate();
            } catch (Exception e) {
            }
        }
    }

    public final void play() {
        if (!soundon) {
            return;
        }
        if (player == null) {
            return;
        }
        // Only the latest asynchronous request is kept; an unplayed earlier one is overwritten.
        if (synchro) {
            immediateplay();
        } else {
            pendingmidisound = this;
        }
    }

    public final void unload() {
        // Clearing the pending slot keeps the polling thread from starting this player after it is
        // closed.
        if (pendingmidisound == this) {
            pendingmidisound = null;
        }
        sounds.removeElement(this);
        player.close();
        player = null;
    }

    public final void immediateplay() {
        // Clearing first means a pending request for this sound is not replayed by the polling
        // thread.
        pendingmidisound = null;
        for (int i = 0; i < sounds.size(); i++) {
            Snd s = (Snd) sounds.elementAt(i);
            if (s != this) {
                try {
                    s.player.deallocate();
                } catch (Exception e) {
                }
            }
        }
        try {
            Thread.yield();
        } catch (Exception e) {
        }
        try {
            // Rewinding to zero restarts a sound that already finished or is mid-play.
            player.setMediaTime(0);
        } catch (Exception e) {
        } // cheapskate way to restart sound

        try {
            player.start();
        } catch (Exception e) {
        }
    }
    private boolean synchro;
    public static Snd pendingmidisound = null;
    private static boolean soundon = true;
    private Player player = null;
    private static Vector sounds = new Vector();
}
