/*
 * Calls the game's ranking, time-formatting and track-expansion methods directly and checks their
 * results. The place helper gives the seven-row table the names a to g and numbers 0 to 6, then
 * ranks a score and inserts ME. It returns the row the player took, which must carry number -1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Rules the results and the race rest on: placing the player, showing times, expanding tracks. */
public class RulesTest extends GameHarness {

    static int place(long[] table, long score) throws Exception {
        set("_HS_scores", table.clone());
        set("_HS_names", new String[] { "a", "b", "c", "d", "e", "f", "g" });
        set("_HS_numbs", new int[] { 0, 1, 2, 3, 4, 5, 6 });
        call("tryAddScores", score);
        call("addPlayer", "ME");
        int index = getInt("_HS_iActiveIndex");
        assertEquals("ME", ((String[]) get("_HS_names"))[index]);
        assertEquals(-1, ((int[]) get("_HS_numbs"))[index]);
        return index;
    }

    @Test
    public void playerIsPlacedByTimeOrByPoints() throws Exception {
        toMenu();
        long[] times = { 60000, 70000, 80000, 90000, 100000, 110000, 120000 };
        // Times rank lowest first, so 85000 lands at row 3, between 80000 and 90000. c stays at
        // row 2, d and e move down one row, f ends at row 6, and g drops out.
        assertEquals(3, place(times, 85000));
        assertEquals(AtomikCanvas.SCENE_HIGHSCORES, scene());
        String[] names = (String[]) get("_HS_names");
        assertEquals("c", names[2]);
        assertEquals("d", names[4]);
        assertEquals("f", names[6]);
        assertEquals(0, place(times, 50000));
        assertEquals(6, place(times, 130000));

        long[] points = { 20, 15, 10, 5, 3, 1, 0 };
        // Points rank highest first, so 12 lands at row 2, after 15. A score of 0 ties with the
        // last 0 and goes below it, and 500 goes above 20 at row 0.
        assertEquals(2, place(points, 12));
        assertEquals(AtomikCanvas.SCENE_POINTS, scene());
        assertEquals(6, place(points, 0));
        assertEquals("500 counts as points", 0, place(points, 500));
        toMenu();
    }

    @Test
    public void timesShowMinutesAndPaddedSeconds() throws Exception {
        // The format is minutes, a dot, then two-digit seconds with the remainder cut off: 65999
        // ms is 65 s, giving 1.05. Values below 500 come back unchanged as plain numbers.
        assertEquals("1.23", call("convertTime", 83000L));
        assertEquals("1.05", call("convertTime", 65999L));
        assertEquals("10.00", call("convertTime", 600000L));
        assertEquals("0.00", call("convertTime", 500L));
        assertEquals("499", call("convertTime", 499L));
    }

    @Test
    public void everyTracksRunsFillItsLap() throws Exception {
        short[][] lengths = (short[][]) get("track_lngth");
        short[][] steps = (short[][]) get("track_step");
        short[] laps = (short[]) get("track_lap_laength");
        assertEquals(18, lengths.length);
        // Each track's run lengths must add up to its lap length, and the expanded track_short
        // must end at the sum of each length times its step.
        for (int t = 0; t < 18; t++) {
            int sum = 0;
            int end = 0;
            for (int i = 0; i < lengths[t].length; i++) {
                sum += lengths[t][i];
                end += lengths[t][i] * steps[t][i];
            }
            assertEquals("track " + t, laps[t], sum);
            set("selected_track", t);
            call("convert_track");
            short[] track = (short[]) get("track_short");
            assertEquals(laps[t], track.length);
            assertEquals("track " + t, end, track[track.length - 1]);
        }
        set("selected_track", 0);
    }
}
