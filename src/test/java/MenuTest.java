/*
 * Drives the main menu with keypad codes and checks the game's own fields after each press. Before
 * each test the saved "set" store is deleted, and the game is put back on quick race, track 0, at
 * the menu's first item, so the menu starts with five items and no Continue. Menu fields such as
 * menu_length are checked only after frames() lets the game draw again.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** Jobs 3, 5, 6, 7, 8 and 13: the main menu and the screens it opens. */
public class MenuTest extends GameHarness {

    @Before
    public void atMenu() throws Exception {
        // A saved store is one of the conditions for Continue, so it is removed to start each test
        // without it.
        if (AtomikCanvas.hasRS("set")) {
            RecordStore.deleteRecordStore("set");
        }
        set("selected_game_type", 1);
        set("selected_track", 0);
        toMenu();
    }

    @Test
    public void menuCyclesItsItemsAndOpensThem() throws Exception {
        assertEquals(5, getInt("menu_length"));
        press('4');
        // With menu_length at 5, '4' from item 0 reads back as item 5, and '6' from item 5 wraps
        // to 0.
        assertEquals(5, getInt("selected_menu_item"));
        press('6');
        assertEquals(0, getInt("selected_menu_item"));
        // From item 0, two steps reach item 2, which opens the settings screen.
        press('6', '6', '1');
        assertEquals(AtomikCanvas.SCENE_SETTINGS, scene());
        toMenu();
        // toMenu puts the selection back on item 0, so three steps reach item 3, the help item.
        press('6', '6', '6', '3');
        assertEquals(AtomikCanvas.SCENE_HELP, scene());
    }

    @Test
    public void continueShowsOnlyForASavedTournamentPastItsFirstTrack() throws Exception {
        set("selected_game_type", 0);
        set("selected_track", 3);
        frames();
        assertEquals("no saved store", 5, getInt("menu_length"));
        // Tournament type, track 3 and a saved store together show Continue, making six items.
        // Track 0 or a quick race each hide it again.
        call("save_settings");
        frames();
        assertEquals(6, getInt("menu_length"));
        set("selected_track", 0);
        frames();
        assertEquals("first track", 5, getInt("menu_length"));
        set("selected_track", 3);
        set("selected_game_type", 1);
        frames();
        assertEquals("quick race", 5, getInt("menu_length"));

        set("selected_game_type", 0);
        frames();
        // The selection is still item 0, which is now Continue. It starts the saved tournament at
        // track 3 and expands that track's lap into track_short.
        press('1');
        waitFor(() -> scene() == AtomikCanvas.SCENE_GAME, 5000);
        assertEquals(3, getInt("selected_track"));
        assertEquals(((short[]) get("track_lap_laength"))[3], ((short[]) get("track_short")).length);
    }

    @Test
    public void helpHasSixPagesThatWrap() throws Exception {
        press('6', '6', '6', '1');
        assertEquals(AtomikCanvas.SCENE_HELP, scene());
        set("_HLP_iActivePage", 0);
        // Pages run 0 to 5. '2' steps back from 0 to 5, '8' steps forward from 5 to 0, and five
        // more forward steps reach 5 again.
        press('2');
        assertEquals(5, getInt("_HLP_iActivePage"));
        press('8');
        assertEquals(0, getInt("_HLP_iActivePage"));
        press('8', '8', '8', '8', '8');
        assertEquals(5, getInt("_HLP_iActivePage"));
        press('3');
        assertEquals(AtomikCanvas.SCENE_MENU, scene());
    }

    @Test
    public void aboutNamesPublisherAndDeveloper() throws Exception {
        press('6', '6', '6', '6', '1');
        assertEquals(AtomikCanvas.SCENE_ABOUT, scene());
        assertEquals("Publisher", AtomikCanvas.text[AtomikCanvas.textPublisher]);
        assertEquals("Developer", AtomikCanvas.text[AtomikCanvas.textDeveloper]);
        press('3');
        assertEquals(AtomikCanvas.SCENE_MENU, scene());
    }

    @Test
    public void gameTypeIsTournamentOrQuickRace() throws Exception {
        // '1' opens the game-type screen, where '2' picks 0 (tournament) and '8' picks 1 (quick
        // race). '3' goes back one screen.
        press('1');
        assertEquals(AtomikCanvas.SCENE_SELECT_GAME_TYPE, scene());
        press('2');
        assertEquals(0, getInt("selected_game_type"));
        press('8');
        assertEquals(1, getInt("selected_game_type"));
        press('3');
        assertEquals(AtomikCanvas.SCENE_MENU, scene());
        // With quick race chosen, confirming the type leads to track choice, and '3' there goes
        // back to the type screen.
        press('1', '1');
        assertEquals(AtomikCanvas.SCENE_SELECT_TRACK, scene());
        press('3');
        assertEquals(AtomikCanvas.SCENE_SELECT_GAME_TYPE, scene());
    }

    @Test
    public void trackChoiceStepsThroughEighteenTracksAndLoadsOne() throws Exception {
        press('1', '1');
        // '4' from track 0 wraps to 17, and '6' from 17 wraps to 0, so there are eighteen tracks.
        press('4');
        assertEquals(17, getInt("selected_track"));
        press('6');
        assertEquals(0, getInt("selected_track"));
        press('6');
        assertEquals(1, getInt("selected_track"));
        press('1');
        waitFor(() -> scene() == AtomikCanvas.SCENE_GAME, 5000);
        // A new race starts in the lights state, with track 1's lap expanded into track_short.
        assertEquals(AtomikCanvas.GAME_STATE_BEGIN, getInt("game_state"));
        assertEquals(((short[]) get("track_lap_laength"))[1], ((short[]) get("track_short")).length);
        press('3');
        waitFor(() -> scene() == AtomikCanvas.SCENE_MENU, 5000);
    }

    @Test
    public void highscoresShowsThePointsTable() throws Exception {
        set("en_points", new int[] { 5, 0, 12, 1, 0, 3 });
        set("player_points", (short) 4);
        set("player_name", "ME");
        // Item 1 opens the points table.
        press('6', '1');
        assertEquals(AtomikCanvas.SCENE_POINTS, scene());
        String[] names = (String[]) get("_HS_names");
        long[] scores = (long[]) get("_HS_scores");
        assertEquals("Montoya", names[0]);
        assertEquals(12, scores[0]);
        assertEquals("Barrichello", names[1]);
        assertEquals(2, getInt("_HS_iActiveIndex"));
        assertEquals("ME", names[2]);
        assertEquals(4, scores[2]);
        assertEquals("Schumacher", names[3]);
        assertEquals("Alonso", names[4]);
        assertEquals(0, scores[6]);
    }
}
