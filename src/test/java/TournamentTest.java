/*
 * Plays a whole tournament by jumping each race to its finish, checking points, saving with
 * Continue, and the end after eighteen tracks. finishRace needs a race at its lights. It fakes a
 * 90 s race, puts the player on the line, and moves the end wait's start 1001 ms back so the
 * results appear without waiting.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 12: a tournament over all 18 tracks, with points after each race, saved and continued. */
public class TournamentTest extends GameHarness {

    /** Drives the current race to its end and waits for the results table. */
    static void finishRace() throws Exception {
        lightsOut();
        set("race_time", System.currentTimeMillis() - 90000);
        lastMetres();
        waitFor(() -> getInt("game_state") == AtomikCanvas.GAME_STATE_END, 3000);
        set("end_race_time", System.currentTimeMillis() - 1001);
        waitFor(() -> scene() == AtomikCanvas.SCENE_HIGHSCORES, 3000);
    }

    @Test
    public void tournamentRunsThroughAllTracksAndContinues() throws Exception {
        set("player_name", "ME");
        toMenu();
        // Item 0, then '2' for tournament and '1' to confirm, starts the tournament on track 0.
        press('1', '2', '1');
        waitFor(() -> scene() == AtomikCanvas.SCENE_GAME, 5000);
        assertEquals(0, getInt("selected_track"));

        finishRace();
        int slot = getInt("_HS_iActiveIndex");
        press('3');
        assertEquals(AtomikCanvas.SCENE_POINTS, scene());
        // Points by finishing slot are 10, 6, 4, 3, 2, 1 and 0.
        assertEquals(new int[] { 10, 6, 4, 3, 2, 1, 0 }[slot], getInt("player_points"));
        press('3');
        waitFor(() -> scene() == AtomikCanvas.SCENE_GAME, 5000);
        assertEquals(1, getInt("selected_track"));

        // back to the menu: Continue resumes the saved tournament at its second track
        press('3');
        waitFor(() -> scene() == AtomikCanvas.SCENE_MENU, 5000);
        frames();
        // Leaving after track 0 keeps the tournament saved at track 1, so Continue shows and
        // resumes there.
        assertEquals(6, getInt("menu_length"));
        press('1');
        waitFor(() -> scene() == AtomikCanvas.SCENE_GAME, 5000);
        assertEquals(1, getInt("selected_track"));

        for (int track = 1; track < 18; track++) {
            assertEquals(track, getInt("selected_track"));
            finishRace();
            press('3');
            assertEquals(AtomikCanvas.SCENE_POINTS, scene());
            press('3');
            if (track < 17) {
                waitFor(() -> scene() == AtomikCanvas.SCENE_GAME, 5000);
            }
        }
        // After the eighteenth race, the points screen leads to the tournament end with the track
        // reset to 0. Back at the menu, Continue is gone.
        assertEquals(AtomikCanvas.SCENE_TOURNAMENT_END, scene());
        assertEquals(0, getInt("selected_track"));
        press('3');
        frames();
        assertEquals("Continue is gone", 5, getInt("menu_length"));
    }

    @Test
    public void pointsGoTenSixFourThreeTwoOneByFinishingSlot() throws Exception {
        toMenu();
        set("selected_game_type", 0);
        set("player_points", (short) 0);
        set("en_points", new int[6]);
        set("_HS_numbs", new int[] { 3, -1, 0, 5, 1, 2, 4 });
        AtomikCanvas.scene = AtomikCanvas.SCENE_HIGHSCORES;
        press('3');
        assertEquals(AtomikCanvas.SCENE_POINTS, scene());
        assertArrayEquals(new int[] { 4, 2, 1, 10, 0, 3 }, (int[]) get("en_points"));
        assertEquals(6, getInt("player_points"));
        assertEquals(1, getInt("_HS_iActiveIndex"));
    }

    @Test
    public void tournamentLoadsItsFirstTrack() throws Exception {
        // a quick race on Belgium leaves Italy, the shortest lap, as the next track
        set("selected_track", 14);
        toMenu();
        press('1', '2', '1');
        waitFor(() -> scene() == AtomikCanvas.SCENE_GAME, 5000);
        // Starting a tournament moves the track from 14 back to 0 and expands track 0.
        assertEquals(0, getInt("selected_track"));
        assertEquals(((short[]) get("track_lap_laength"))[0], ((short[]) get("track_short")).length);
        toMenu();
    }
}
