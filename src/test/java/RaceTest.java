/*
 * Runs quick races on real tracks and checks the race through the game's fields: start lights,
 * driving and steering, collisions, the pit-stop window, the finish and its results table, and the
 * timers while the canvas is hidden. Most checks hold the race with bPaused, then call the game's
 * update methods directly or set fields, so rivals and time cannot move the state under test. Each
 * test ends back at the menu, ready for the next one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

/** Jobs 9, 10, 11 and 16: the race, the pit stop, the race's end, and hiding the game. */
public class RaceTest extends GameHarness {

    /** Holds the race still (or lets it go) by the game's own pause flag. */
    static void pause(boolean paused) throws Exception {
        set("bPaused", paused);
        // A few frames pass so that the game has seen the new flag before the caller checks
        // anything.
        frames();
    }

    @Test
    public void raceStartsAtTheLightsAndDrives() throws Exception {
        quickRace(0);
        set("semafor_time", System.currentTimeMillis() - 5100);
        frames();
        assertEquals("[1, 1, 1, 1, 1]", java.util.Arrays.toString((byte[]) get("semafor_state")));
        assertEquals(AtomikCanvas.GAME_STATE_BEGIN, getInt("game_state"));
        lightsOut();

        // '2' accelerates and is held until the speed reaches 20. Then '8' is held to brake until
        // the car stops, keeping it still for the steering checks.
        display().keyPressed('2');
        waitFor(() -> getInt("speed") >= 20, 5000);
        display().keyReleased('2');
        display().keyPressed('8');
        assertTrue(getInt("dist") > 0);
        assertTrue(getInt("fuel") < 2500);
        assertTrue("rivals leave the grid", java.util.Arrays.stream((int[]) get("en_dist")).max().getAsInt() > 30);
        waitFor(() -> getInt("speed") == 0, 5000);

        // one frame of steering, held still by the pause so that no rival bumps the car
        pause(true);
        // With '4' held, pl_povorot is 2, and one direct update moves pl_x up by 1. With '6' held
        // it moves back by 1, and releasing every key sets pl_povorot to 0.
        display().keyPressed('4');
        settle();
        assertEquals(2, getInt("pl_povorot"));
        int x = getInt("pl_x");
        call("pre_update_player");
        call("update_player");
        assertEquals("4 moves the road right under the car", x + 1, getInt("pl_x"));
        display().keyReleased('4');
        display().keyPressed('6');
        settle();
        call("pre_update_player");
        call("update_player");
        assertEquals(x, getInt("pl_x"));
        display().keyReleased('6');
        display().keyReleased('8');
        settle();
        assertEquals(0, getInt("pl_povorot"));
        pause(false);

        boolean map = (Boolean) get("set_map");
        // '#' toggles the map. '1' pauses, so dist holds over the frames, and '1' again resumes.
        press('#');
        assertEquals(!map, get("set_map"));
        press('1');
        assertTrue((Boolean) get("bPaused"));
        int dist = getInt("dist");
        frames();
        assertEquals(dist, getInt("dist"));
        press('1');
        assertFalse((Boolean) get("bPaused"));
        press('3');
        waitFor(() -> scene() == AtomikCanvas.SCENE_MENU, 5000);
    }

    @Test
    public void collisionsPushTheCarsApart() throws Exception {
        quickRace(0);
        lightsOut();
        pause(true);
        // These arrays are the game's own, so writing their elements changes the race without
        // set().
        int[] enDist = (int[]) get("en_dist");
        int[] enX = (int[]) get("en_x");
        int[] enShift = (int[]) get("en_x_sdvig");
        int[] enSpeed = (int[]) get("en_speed");
        int[] enNow = (int[]) get("en_sdvig_now");
        // Rivals 1 to 5 are parked far ahead, so only rival 0 can touch the player.
        for (int i = 1; i < 6; i++) {
            enDist[i] = 1000;
        }
        // rival 0 two units ahead, right in front: the player bumps it from behind
        moveTo(100);
        enNow[0] = 0;
        set("speed", 40);
        enDist[0] = 102;
        enX[0] = 0;
        enShift[0] = AtomikCanvas.SCR_W2;
        enSpeed[0] = 50;
        // Gap of 2 at speed 40: the player moves to 103, the rival falls back to 92, and the
        // rival's speed drops from 50 to 20.
        call("check_colisions");
        assertEquals(103, getInt("dist"));
        assertEquals(92, enDist[0]);
        assertEquals(20, enSpeed[0]);
        // five units ahead: the player is thrown back and slowed
        enDist[0] = 105;
        moveTo(100);
        // Gap of 5: the player falls back to 97 and slows to 30, while the rival moves on to 110.
        call("check_colisions");
        assertEquals(97, getInt("dist"));
        assertEquals(30, getInt("speed"));
        assertEquals(110, enDist[0]);
        // six units ahead: no contact
        enDist[0] = 106;
        moveTo(100);
        call("check_colisions");
        assertEquals(100, getInt("dist"));
        toMenu();
    }

    @Test
    public void pitStopRefuelsOnceALapInsideItsWindow() throws Exception {
        quickRace(0);
        lightsOut();
        pause(true);
        set("pitWas", false);
        // The window is open only strictly between 200 and 350. Both ends read closed, while 201
        // and 349 read open.
        for (int d : new int[] { 200, 350 }) {
            moveTo(d);
            frames();
            assertFalse("outside the window at " + d, (Boolean) get("pitdist"));
        }
        moveTo(201);
        frames();
        assertTrue((Boolean) get("pitdist"));
        moveTo(349);
        set("fuel", 0);
        frames();
        // Pressing '5' inside the window with an empty tank enters the pit stop.
        press('5');
        assertEquals(AtomikCanvas.GAME_STATE_PITSTOP, getInt("game_state"));
        // 30 fuel a frame: the canvas waits between frames, at most 40 of them a second
        Thread.sleep(1000);
        // Refuelling adds 30 per frame, so after one second the fuel is above 0 and at most 1200.
        int fuel = getInt("fuel");
        assertTrue(fuel > 0);
        assertTrue("frames a second: " + fuel / 30, fuel <= 40 * 30);
        set("pitStartTime", System.currentTimeMillis() - 7001);
        waitFor(() -> getInt("game_state") == AtomikCanvas.GAME_STATE_GAME, 2000);

        pause(true);
        moveTo(250);
        frames();
        // pitWas is now set, so the window stays closed for the rest of the lap and '5' does
        // nothing.
        assertFalse("once a lap", (Boolean) get("pitdist"));
        press('5');
        assertEquals(AtomikCanvas.GAME_STATE_GAME, getInt("game_state"));

        // a new lap opens the window again
        moveTo(((short[]) get("track_lap_laength"))[0] - 1);
        set("speed", 70);
        set("bPaused", false);
        // Crossing the lap line at speed 70 takes the lap to 1, which reopens the window at 250.
        waitFor(() -> getInt("lap") == 1, 2000);
        pause(true);
        moveTo(250);
        frames();
        assertTrue((Boolean) get("pitdist"));
        toMenu();
    }

    @Test
    public void lastLapEndsInTheResultsTable() throws Exception {
        set("player_name", "ME");
        quickRace(2);
        lightsOut();
        pause(true);
        // rival 2 finished the race at 80 s; the player crosses the line at 90 s
        ((int[]) get("en_dist"))[2] = 9000;
        ((int[]) get("en_lap"))[2] = 2;
        ((long[]) get("en_race_time"))[2] = 80000;
        set("race_time", System.currentTimeMillis() - 90000);
        lastMetres();
        // The race reaches its end state while the scene is still the game, and only later
        // switches to the results.
        waitFor(() -> getInt("game_state") == AtomikCanvas.GAME_STATE_END, 2000);
        assertEquals(AtomikCanvas.SCENE_GAME, scene());
        waitFor(() -> scene() == AtomikCanvas.SCENE_HIGHSCORES, 3000);

        String[] names = (String[]) get("_HS_names");
        long[] times = (long[]) get("_HS_scores");
        // Rival 2 is Montoya at 80 s and the player is second at about 90 s. The remaining rivals
        // follow with strictly rising times.
        assertEquals("Montoya", names[0]);
        assertEquals(80000, times[0]);
        assertEquals(1, getInt("_HS_iActiveIndex"));
        assertEquals("ME", names[1]);
        assertTrue(times[1] >= 90000 && times[1] < 91000);
        for (int i = 2; i < 7; i++) {
            assertTrue(times[i] > times[i - 1]);
        }
        // Finishing a quick race on track 2 leaves track 3 selected.
        assertEquals(3, getInt("selected_track"));
        // '8' and '2' switch the table's _HS_Active flag off and on, and '3' returns to the menu.
        press('8');
        assertFalse((Boolean) get("_HS_Active"));
        press('2');
        assertTrue((Boolean) get("_HS_Active"));
        press('3');
        assertEquals(AtomikCanvas.SCENE_MENU, scene());
    }

    @Test
    public void hidingPausesAndStopsSoundsAndShowingShiftsTheTimers() throws Exception {
        // during the start lights, when the game itself asks for no sound
        quickRace(0);
        AtomikCanvas.sndVictory.play();
        waitFor(() -> player(AtomikCanvas.sndVictory).getState() == Player.STARTED, 2000);
        long lights = getLong("semafor_time");
        long raceTime = getLong("race_time");
        long hidden = System.currentTimeMillis();
        // Showing a Form hides the canvas. The game then pauses and every sound stops.
        midletDisplay().setCurrent(new Form("call"));
        waitFor(() -> !AtomikCanvas.getInstance().isShown(), 2000);
        settle();
        assertTrue((Boolean) get("bPaused"));
        for (Snd s : SoundTest.SOUNDS) {
            assertNotEquals(Player.STARTED, player(s).getState());
        }
        Thread.sleep(500);
        // After 500 ms hidden, showing the canvas again moves both timers on by at least the
        // hidden span.
        midletDisplay().setCurrent(AtomikCanvas.getInstance());
        waitFor(() -> AtomikCanvas.getInstance().isShown(), 2000);
        settle();
        assertTrue(getLong("semafor_time") - lights >= 500);
        assertTrue(getLong("race_time") - raceTime >= 500);
        // the pause key then adds only the time paused since showing, not the hidden span again
        press('1');
        assertFalse((Boolean) get("bPaused"));
        assertTrue(getLong("race_time") - raceTime <= System.currentTimeMillis() - hidden);
        toMenu();
    }

    @Test
    public void aRaceLeftPausedStartsTheNextRaceRunning() throws Exception {
        quickRace(0);
        // '1' pauses the race, and '3' leaves it while still paused.
        press('1', '3');
        Thread.sleep(1000);
        quickRace(0);
        // The new race runs unpaused. After lights out and a brief pause and resume, its race_time
        // lies between the lights going out and now.
        assertFalse((Boolean) get("bPaused"));
        long before = System.currentTimeMillis();
        lightsOut();
        press('1', '1');
        long raceTime = getLong("race_time");
        assertTrue(raceTime >= before && raceTime <= System.currentTimeMillis());
        toMenu();
    }
}
