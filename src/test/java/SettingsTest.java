/*
 * Changes map and sound on the settings screen, then leaves it so that both are saved in the "set"
 * record store. It then restores the defaults and replays the logo's load step, checking that the
 * store brings the saved values back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: map and sound settings, saved to the record store and restored by the next start. */
public class SettingsTest extends GameHarness {

    @Test
    public void settingsAreSavedAndRestoredByTheNextStart() throws Exception {
        // The test is still on the name screen, where '6' then '1' picks B. The store later
        // restores that B into the name field.
        press('6', '1');
        set("selected_game_type", 1);
        toMenu();
        // Two steps reach settings. '1' turns the map off, '8' then '1' turns sound off, '2' goes
        // back to the first setting, and '3' saves and returns.
        press('6', '6', '1');
        assertEquals(AtomikCanvas.SCENE_SETTINGS, scene());
        press('1');
        assertFalse((Boolean) get("set_map"));
        press('8', '1');
        assertFalse(Snd.getSoundOn());
        press('2');
        assertEquals(0, getInt("selected_setting"));
        press('3');
        assertEquals(AtomikCanvas.SCENE_MENU, scene());
        assertTrue(AtomikCanvas.hasRS("set"));

        // the next start: defaults again, then the logo's third second restores the store
        set("set_map", true);
        Snd.setSoundOn(true);
        ((StringBuffer) get("_INP_value")).setLength(0);
        set("logo_time", System.currentTimeMillis() - 3001);
        AtomikCanvas.scene = AtomikCanvas.SCENE_LOGO;
        waitFor(() -> AtomikCanvas.ImgLogo == AtomikCanvas.ImgGameLogo, 5000);
        assertFalse((Boolean) get("set_map"));
        assertFalse(Snd.getSoundOn());
        assertEquals("B", get("_INP_value").toString());
        waitFor(() -> scene() == AtomikCanvas.SCENE_INPUT_NAME, 5000);
    }

    @Test
    public void tournamentStateRoundTripsThroughTheStore() throws Exception {
        set("selected_track", 9);
        set("selected_game_type", 0);
        set("player_points", (short) 150);
        set("en_points", new int[] { 170, 0, 33, 1, 2, 99 });
        set("player_name", "ABCD");
        // Every saved value is overwritten here, so load_settings must bring back each one.
        call("save_settings");
        set("selected_track", 0);
        set("selected_game_type", 1);
        set("player_points", (short) 0);
        set("en_points", new int[6]);
        set("player_name", "");
        call("load_settings");
        assertEquals(9, getInt("selected_track"));
        assertEquals(0, getInt("selected_game_type"));
        assertEquals(150, getInt("player_points"));
        assertArrayEquals(new int[] { 170, 0, 33, 1, 2, 99 }, (int[]) get("en_points"));
        assertEquals("ABCD", get("player_name"));
    }
}
