/*
 * Plays sounds directly through the game's Snd objects and reads each Player's state. A second
 * sound started while one plays takes over: only it is STARTED, and nothing is left pending. Once
 * sound is turned off in the settings, a played sound stays REALIZED.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Job 14: sounds play through Midlet's sound thread, one at a time, and sound off silences them.
 * Runs with the sound-device stand-in of stubs/ on the class path.
 */
public class SoundTest extends GameHarness {

    static final Snd[] SOUNDS = { AtomikCanvas.sndVictory, AtomikCanvas.sndRazgon, AtomikCanvas.sndZastavka,
            AtomikCanvas.sndStart, AtomikCanvas.sndStolknovenie, AtomikCanvas.sndBenzin, AtomikCanvas.sndTormoz };

    @Test
    public void soundThreadPlaysOneSoundAtATimeAndSoundOffSilences() throws Exception {
        toMenu();
        for (Snd s : SOUNDS) {
            assertNotNull(player(s));
        }
        AtomikCanvas.sndStart.play();
        waitFor(() -> player(AtomikCanvas.sndStart).getState() == Player.STARTED, 2000);
        AtomikCanvas.sndBenzin.play();
        waitFor(() -> player(AtomikCanvas.sndBenzin).getState() == Player.STARTED, 2000);
        assertNull(Snd.pendingmidisound);
        for (Snd s : SOUNDS) {
            if (s != AtomikCanvas.sndBenzin) {
                assertNotEquals(Player.STARTED, player(s).getState());
            }
        }

        // Opens the settings item, moves to the sound setting and toggles it off.
        press('6', '6', '1', '8', '1');
        assertFalse(Snd.getSoundOn());
        AtomikCanvas.sndVictory.play();
        Thread.sleep(200);
        assertEquals(Player.REALIZED, player(AtomikCanvas.sndVictory).getState());
    }
}
