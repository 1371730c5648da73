import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 1: company logo, at 3 s the game logo with the intro tune, at 6 s the name screen. */
public class StartTest {

    @Test
    public void logoThenGameLogoWithTuneThenNameScreen() throws Exception {
        long start = System.currentTimeMillis();
        GameHarness.boot();
        assertEquals(AtomikCanvas.SCENE_LOGO, GameHarness.scene());
        assertNotNull(AtomikCanvas.ImgCompanyLogo);
        assertSame(AtomikCanvas.ImgCompanyLogo, AtomikCanvas.ImgLogo);

        GameHarness.waitFor(() -> AtomikCanvas.ImgLogo == AtomikCanvas.ImgGameLogo, 10000);
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals(AtomikCanvas.SCENE_LOGO, GameHarness.scene());
        GameHarness.waitFor(() -> GameHarness.player(AtomikCanvas.sndZastavka).getState() == Player.STARTED, 1000);

        GameHarness.waitFor(() -> GameHarness.scene() == AtomikCanvas.SCENE_INPUT_NAME, 10000);
        assertTrue(System.currentTimeMillis() - start >= 6000);
        assertTrue(AtomikCanvas.getInstance().isShown());
        // no saved store: nothing is restored, the name starts empty
        assertEquals("", GameHarness.get("_INP_value").toString());
    }
}
