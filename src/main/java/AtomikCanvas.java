/*
 * Runs a small pseudo-3D car racing game on a 128×116 MIDP Canvas, and almost all of its state
 * lives in static fields. A background thread asks for a repaint about every 50 ms. paint hands
 * off to render, which picks a drawing routine by scene and, during a race, by game_state; the
 * race routines run their own update steps before drawing, so game time advances once per painted
 * frame. Key presses and releases only switch scenes or set input flags such as speed_vec and
 * pl_povorot, which the next frame reads. Each track's curves are stored as runs of lengths and
 * steps, which convert_track expands into track_short, a sideways offset for each distance unit,
 * and get_x_cord turns that into the x of each of the 15 road bands. Enemy cars move and are
 * ranked through the en_ arrays and the en_Z_buffer order, and settings and tournament progress
 * are kept in a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The class is both the displayed Canvas and the Runnable behind the frame loop. getInstance keeps
 * a single object, and apart from pause_time every field it works on is static.
 */
public class AtomikCanvas extends Canvas implements Runnable {
	/**
	 * ИГРОВЫЕ СЦЕНЫ, СОСТОЯНИЯ ИГРЫ, КАРТИНКИ, КОНСТАНТЫ
	 */
	public static int scene = -1;
	/**
	 * Scene ids that render and keyPressed read to decide what is drawn and what each key does;
	 * SCENE_GAME is split further by game_state.
	 */
	public static final int SCENE_GAME = 0;
	public static final int SCENE_MENU = 1;
	public static final int SCENE_HIGHSCORES = 2;
	public static final int SCENE_SETTINGS = 3;
	public static final int SCENE_HELP = 4;
	public static final int SCENE_SELECT_TRACK = 5;
	public static final int SCENE_SELECT_GAME_TYPE = 6;
	public static final int SCENE_LOGO = 7;
	public static final int SCENE_ABOUT = 8;
	public static final int SCENE_LOADING = 9;
	public static final int SCENE_INPUT_NAME = 10;
	public static final int SCENE_POINTS = 11;
	public static final int SCENE_TOURNAMENT_END = 12;
	/**
	 * Race phases inside SCENE_GAME: BEGIN runs the start lights, GAME is normal driving, PITSTOP
	 * refuels, and END shows the finish title before the results.
	 */
	public static final int GAME_STATE_GAME = 0;
	public static final int GAME_STATE_BEGIN = 1;
	public static final int GAME_STATE_PITSTOP = 2;
	public static final int GAME_STATE_END = 3;
	/**
	 * start_new_race sets this to BEGIN, the lights going out set it to GAME, the pit key sets
	 * PITSTOP, and finishing the last lap sets END.
	 */
	public static int game_state = GAME_STATE_BEGIN;
	/**
	 * Logical screen size that every layout uses. SCR_W2 and SCR_H2 are its halves, and SCR_W2 is
	 * also where the player's car is always drawn, so the road moves around the car instead.
	 */
	public static final int SCR_WIDTH = 128;
	public static final int SCR_HEIGHT = 116;
	public static final int SCR_W2 = 64;
	public static final int SCR_H2 = 58;
	/**
	 * ПЕРЕМЕННЫЕ ИГРЫ
	 */
	private static AtomikCanvas instance = null;

	/**
	 * Number of horizontal road bands, drawn from the bottom of the road area upward. Every
	 * per-band array below has this many entries, except ElHeight_saldo, which has one more.
	 */
	public static final byte r_el_cnt = 15;
	/**
	 * Pixel height of each band, nearest first. Bands get thinner toward the horizon, and together
	 * they cover 49 pixels above the panel.
	 */
	public static final byte[] ElHeight = { 8, 6, 5, 5, 5, 3, 3, 3, 2, 1, 2, 2, 1, 2, 1 };
	/**
	 * Running total of ElHeight: entry i is the number of pixels below band i, so entry 3 is 8 + 6
	 * + 5 = 19 and the last entry is the full 49. road_el_at_y searches it to map a height above
	 * the panel to a band.
	 */
	public static final byte[] ElHeight_saldo = { 0, 8, 14, 19, 24, 29, 32, 35, 38, 40, 41, 43, 45, 46, 48, 49 };
	/**
	 * Drawn width of each band in pixels, narrowing from 118 at the bottom to 75 at the top to
	 * fake perspective. pre_update_player uses ElWidth[1] to find the road's right edge in its
	 * off-road test.
	 */
	public static byte[] ElWidth = { 118, 110, 105, 100, 95, 92, 89, 86, 84, 83, 81, 79, 78, 76, 75 };
	/**
	 * Roughly half of each ElWidth. get_x_cord subtracts it so the band is centred on SCR_W2
	 * before the curve offset and pl_x are added.
	 */
	public static byte[] ElHalfWidth = { 59, 55, 52, 50, 47, 46, 45, 44, 42, 41, 40, 39, 39, 38, 37 };
	/**
	 * How many track units ahead each band samples the curve. Band i looks 2·(i − 1) units past
	 * dist, so the bottom band samples 2 units behind the car and the top one 26 ahead.
	 * road_el_at_dist reverses this mapping.
	 */
	public static byte[] dist_of_sighte = { -2, 0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26 }; // road el at dist

	public static byte[] road_x_cord = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public static byte pl_povorot = 0; // 0-norm,1-left,2-right
	public static short povorot_angle = 0;
	/**
	 * Player's sideways offset, added to every band's x in get_x_cord. Steering shows on screen by
	 * moving the road by pl_x rather than moving the car sprite. start_new_race sets it to −20.
	 */
	public static byte pl_x = 0;
	/**
	 * Sideways change for the current frame. pre_update_player rebuilds it from steering and curve
	 * drift, check_colisions may rewrite it, and update_player then adds it to pl_x.
	 */
	public static int pl_x_now = 0;
	public static int pl_offset = 0;

	/**
	 * Player's position along the current lap in track units, and the index used into track_short.
	 * pre_update_player wraps it to 0 once it reaches the lap length, and collisions can push it
	 * by ±3.
	 */
	public static int dist = 0;

	/**
	 * Far limit of the visible stretch, dist + 49, matching the 49-pixel road area. Enemy-to-enemy
	 * collisions are tested only inside it.
	 */
	public static int vis_dist;

	/**
	 * Player speed, 0 to 70 in whole steps. The panel shows it times five, and dist advances by
	 * about speed / 16 units a frame.
	 */
	public static int speed;
	/**
	 * The keys set this to uskor or zamedl, and releasing them sets ravno. pre_update_player reads
	 * it each frame, and the off-road and empty-tank checks can force zamedl.
	 */
	public static byte speed_vec; // up or down

	/**
	 * Sub-unit distance accumulator. Each frame adds speed to it and dist advances by its value >>
	 * 4; once it reaches 16 it is zeroed and one unit of fuel is spent. At speed 20 it reaches 20,
	 * dist moves 1 and it resets, so dist gains one unit a frame. At speed 8 it takes two frames
	 * (8, then 16) to move one unit.
	 */
	private static byte speed_kof = 0;

	public static byte[] track = new byte[2000];

	/**
	 * Vertical offsets, 0 to 35, of eight roadside markers scrolling toward the player. The first
	 * half sit left of the road and the second half right of it, and starting values 10 apart
	 * spread them along the verge.
	 */
	private static byte[] stolb_y = { 0, 10, 20, 30, 0, 10, 20, 30 };
	/**
	 * Screen x of each marker, recomputed by update_stolbiki from stolb_y and the curve.
	 */
	private static int[] stolb_x = new int[stolb_y.length];
	/**
	 * dist at the previous update_stolbiki call, so the markers move by the distance covered since
	 * then.
	 */
	private static long dist_last;

	/**
	 * Lean frame of the player sprite. It is 0 when not steering, rises by one per frame to 4
	 * while a turn key is held, and falls back the same way on release.
	 */
	private static byte pl_state;
	/**
	 * Sprite row for the player: 0 after the key that sets pl_povorot 1, and 1 after the key that
	 * sets pl_povorot 2. Together with pl_state it indexes ImgPlayerBounds.
	 */
	private static byte pl_pov;

	/**
	 * Milliseconds from the start lights going out to the end of the last lap. It is shown in the
	 * results, and update_race_end uses it as the base for enemy finishing times.
	 */
	private static long player_race_time = 0;// in msec
	/**
	 * The player's tournament points. save_settings stores only the low byte and load_settings
	 * reads it back unsigned, so the range that survives a save is 0 to 255.
	 */
	private static short player_points = 0;
	/**
	 * Up to four characters entered on the name screen. The name is saved with the settings and
	 * inserted into each results table by addPlayer.
	 */
	private static String player_name = "";
	/**
	 * Starts at 2500 and drops by one each time speed_kof wraps; the pits add 30 a frame. The
	 * panel shows fuel >> 6, which is 39 when full, and at zero or below the accelerate branch
	 * pins speed to 0.
	 */
	private static int fuel = 2500;
	/**
	 * Laps the player has completed in this race; the panel shows lap + 1.
	 */
	private static byte lap = 0; // lap
	/**
	 * speed >> 3, capped at 5; it sets where the gear frame is drawn on the panel.
	 */
	private static int gear; // gear
	/**
	 * Timestamp taken when the lights go out. Elapsed race time is measured from it, and pauses
	 * move it later by the time spent paused.
	 */
	private static long race_time = 0;

	/**
	 * One entry per start light, 0 before it lights and 1 after. The value is used directly as the
	 * frame index into ImgSemaforBounds.
	 */
	private static byte[] semafor_state = { 0, 0, 0, 0, 0 };
	/**
	 * When the start sequence began; update_race_begin lights the lamps by the seconds elapsed
	 * since then.
	 */
	private static long semafor_time = 0;

	/**
	 * Number of computer cars. The en_ arrays and the results tables are all sized for six, so
	 * they have to stay in step with this value.
	 */
	private static int en_count = 6; // enemies count!!!!!

	/**
	 * Tournament points for each enemy. Points are added after each race by finishing position and
	 * saved by save_settings.
	 */
	private static int[] en_points = new int[en_count];

	// END RACE
	private static long[] en_race_time = { 0, 0, 0, 0, 0, 0 };

	/**
	 * Each enemy's position along its lap in track units. start_new_race lines them up in two
	 * columns, 10, 20 and 30 units ahead.
	 */
	private static int[] en_dist = { 0, 8, 16, 0, 8, 16 }; // offset
	/**
	 * Sprite column group for each enemy, used as the first index of ImgEnemiesBounds.
	 */
	private static int[] en_type = { 0, 1, 2, 0, 1, 2 };
	/**
	 * Sprite size step for each enemy: (en_dist − dist) / 10, clamped to 0–3. A car 25 units ahead
	 * uses size 2, and any car 30 or more ahead uses the smallest size.
	 */
	private static int[] en_pos = { 0, 0, 0, 0, 0, 0 };
	/**
	 * Enemy speed. It rises by 2 a frame while under 60 and falls by 1 while braking, and it moves
	 * en_dist the same way speed moves dist.
	 */
	private static int[] en_speed = { 0, 0, 0, 0, 0, 0 };
	/**
	 * Distance accumulator for each enemy; it works like speed_kof.
	 */
	private static int[] en_speed_kof = { 0, 0, 0, 0, 0, 0 };
	/**
	 * Speed direction for each enemy, compared against uskor and zamedl. In a race it is zamedl
	 * while the car is off the road and uskor otherwise. During the start lights it stays 0, so
	 * the cars do not move until the race begins.
	 */
	private static int[] en_speed_vec = { 0, 0, 0, 0, 0, 0 }; // 1-up,-1-down
	/**
	 * 1 when the last pre_update_enemies pass pushed the enemy back from the road edge, which
	 * makes it brake on the next frame; 0 otherwise.
	 */
	private static int[] en_zanos = { 0, 0, 0, 0, 0, 0 }; // 0-ok,1-off the road
	/**
	 * x of the left edge of the road band the enemy sits on, refreshed each frame from get_x_cord.
	 */
	private static int[] en_x = { 0, 0, 0, 0, 0, 0 };
	private static int[] en_y = { 0, 0, 0, 0, 0, 0 };
	/**
	 * Enemy's sideways position, measured from the left edge of its band; the sprite is centred at
	 * en_x + en_x_sdvig.
	 */
	private static int[] en_x_sdvig = { 80, 80, 80, 0, 0, 0 };
	/**
	 * Sideways change for this frame. pre_update_enemies rebuilds it, collisions adjust it, and
	 * update_enemies adds it to en_x_sdvig.
	 */
	private static int[] en_sdvig_now = { 0, 0, 0, 0, 0, 0 };
	/**
	 * A permutation of enemy indices that sort rewrites, by distance for drawing and finishing
	 * order or by points for the tournament table. Entry i holds an enemy number, not a rank
	 * value.
	 */
	private static int[] en_Z_buffer = { 0, 1, 2, 3, 4, 5 };
	/**
	 * Laps completed by each enemy. Comparing it with track_laps decides when to stamp a finishing
	 * time, and comparing it with lap ranks the player.
	 */
	private static int[] en_lap = { 0, 0, 0, 0, 0, 0 };

	/**
	 * True while the player is inside the pit window. render_stop_to_pit sets it each frame and
	 * the pit key checks it.
	 */
	private static boolean pitdist = false;
	/**
	 * When the current pit stop began; pauses shift it the same way as race_time.
	 */
	private static long pitStartTime;
	/**
	 * Length of a pit stop in milliseconds; the title reads Go during the last 1000 of them.
	 */
	private static long pitTime = 7000;
	/**
	 * Set during a pit stop and cleared at each new lap, so the pit window is offered at most once
	 * per lap.
	 */
	private static boolean pitWas = false;

	/**
	 * Sideways scroll of the scenery strip, derived from the position of the farthest band in
	 * render_background.
	 */
	private static int bgr_x = 0;

	/**
	 * Start time for the logo sequence, stamped when the frame thread starts.
	 */
	private static long logo_time;
	/**
	 * Row indices on the settings screen; selected_setting toggles between them with
	 * Math.abs(selected_setting − 1).
	 */
	private static final int _setMap = 0;
	private static final int _setSound = 1;

	private static int selected_setting = _setMap;

	/**
	 * Whether the track map is drawn during a race. The settings screen toggles it, and so does
	 * the pound key in any scene.
	 */
	private static boolean set_map = true;
	/**
	 * Flips together with the sound setting, but the value that is saved and displayed is read
	 * from Snd.getSoundOn.
	 */
	private static boolean set_sound = true;

	/**
	 * Values of selected_game_type. The keys flip between them with Math.abs(x − 1), which only
	 * works because they are 0 and 1.
	 */
	private static final int type_tournament = 0;
	private static final int type_quick_race = 1;

	/**
	 * When true, start_new_tournament begins at track 17 instead of track 0.
	 */
	private static boolean cheat = false;

	/**
	 * The text has to load before the name arrays, because they index into text; if reading fails,
	 * the exception is only printed. load_menu_data runs while scene is still −1, so it also loads
	 * the company logo. The frame thread starts last, once the state it paints exists.
	 */
	public AtomikCanvas() {
		System.out.println("AtomikCanvas()");
		setFullScreenMode(true);

		try {
			loadText(this, "/text.str");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Built in track order, so each index matches selected_track and the other per-track
		// arrays.
		track_names = new String[] { text[textAustralia], text[textMalaysia], text[textBahrain],
				text[textSanMarino], text[textSpain], text[textMonaco], text[textEurope], text[textCanada],
				text[textUSA], text[textFrance], text[textBritain], text[textGermany], text[textHungary],
				text[textBelgium], text[textItaly], text[textChina], text[textJapan], text[textBrazil] };
		en_names = new String[] { text[textBarichello], text[textTrulli], text[textMontoya], text[textAlonso],
				text[textButton], text[textShumaher] };
		load_menu_data();
		scene = SCENE_LOGO;
		new Thread(this).start();
	}

	/**
	 * Creates the instance on the first call and reuses it afterwards. The constructor starts the
	 * frame thread, so the first call also starts the game loop.
	 */
	public static AtomikCanvas getInstance() {
		if (instance == null) {
			instance = new AtomikCanvas();
		}
		return instance;
	}
	
	/**
	 * Resets the whole championship: the first track (or the last one with cheat), a fresh race,
	 * and zero points for everyone. load_game_data runs after it, so convert_track reads the track
	 * chosen here.
	 */
	private static final void start_new_tournament() {
		if(cheat){
			selected_track = 17;
		} else {
			selected_track = 0;
		}
		// start_new_race leaves points alone, so they are zeroed here.
		start_new_race();
		player_points = 0;
		for (int i = 0; i < en_count; i++) {
			en_points[i] = 0;
		}
	}

	/**
	 * Puts the player and all enemies back on the grid without touching points or the selected
	 * track. The enemies form two columns, one at side offsets 75, 70 and 65 and the other at 15,
	 * with cars 10, 20 and 30 units ahead in each. The player starts at dist 0 with pl_x −20.
	 * semafor_time is stamped last, so the start lights count from this moment.
	 */
	private static final void start_new_race() {
		System.out.println("start_new_race");
		game_state = GAME_STATE_BEGIN;
		bPaused = false;
		fuel = 2500;
		// A panel_step of 5 makes the very next render_panel call draw the dashboard.
		panel_step = 5;
		dist = 0;
		pl_pov = 0;
		pl_state = 0;
		pl_x = -20;
		povorot_angle = 0;
		pl_povorot = 0;
		dist_last = 0;
		speed = 0;
		speed_vec = 0;
		speed_kof = 0;
		lap = 0;
		for (int i = 0; i < r_el_cnt; i++) {
			road_x_cord[i] = 0;
		}
		for (int i = 0; i < en_count; i++) {
			en_lap[i] = 0;
			en_pos[i] = 0;
			en_speed[i] = 0;
			en_speed_kof[i] = 0;
			en_speed_vec[i] = 0;
			en_zanos[i] = 0;
			en_x[i] = 0;
			en_y[i] = 0;
			en_sdvig_now[i] = 0;
			en_race_time[i] = 0;
		}
		en_x_sdvig[0] = 75;
		en_x_sdvig[1] = 70;
		en_x_sdvig[2] = 65;
		en_x_sdvig[3] = 15;
		en_x_sdvig[4] = 15;
		en_x_sdvig[5] = 15;

		en_dist[0] = 10;
		en_dist[1] = 20;
		en_dist[2] = 30;
		en_dist[3] = 10;
		en_dist[4] = 20;
		en_dist[5] = 30;

		semafor_time = System.currentTimeMillis();
		for (int i = 0; i < 5; i++) {
			semafor_state[i] = 0;
		}
	}

	/**
	 * RENDER
	 */

	protected void paint(Graphics g) {
		render(g);
	}

	/**
	 * Dispatches on scene. There is no separate update pass: the logo logic and each race phase's
	 * logic run from inside these calls, once per repaint. SCENE_GAME branches again on
	 * game_state, and a scene id with no case draws nothing.
	 */
	private static void render(Graphics g) {

		switch (scene) {
		case SCENE_GAME:
			switch (game_state) {
			case GAME_STATE_GAME:
				render_game(g);
				break;
			case GAME_STATE_BEGIN:
				render_race_begin(g);
				break;
			case GAME_STATE_PITSTOP:
				render_pit_stop(g);
				break;
			case GAME_STATE_END:
				render_race_end(g);
				break;
			}
			break;
		case SCENE_MENU:
			render_main_menu(g);
			break;
		case SCENE_HIGHSCORES:
			render_highscores(g);
			break;
		case SCENE_SETTINGS:
			render_settings(g);
			break;
		case SCENE_HELP:
			render_help(g);
			break;
		case SCENE_SELECT_TRACK:
			render_select_track(g);
			break;
		case SCENE_SELECT_GAME_TYPE:
			render_select_game_type(g);
			break;
		case SCENE_LOGO:
			// update_logo may switch the scene, but the logo is still drawn for this frame.
			update_logo();
			render_logo(g);
			break;
		case SCENE_ABOUT:
			render_about(g);
			break;
		case SCENE_LOADING:
			render_loading(g);
			break;
		case SCENE_INPUT_NAME:
			render_input_name(g);
			break;
		case SCENE_POINTS:
			render_points(g);
			break;
		case SCENE_TOURNAMENT_END:
			render_end_tournament(g);
			break;
		}
	}
	
	/**
	 * Indices into text, the string table read from /text.str. Each value must match the position
	 * of its string in that resource.
	 */
	public static final int textContinue = 0;
	public static final int textNewGame = 1;
	public static final int textHighscores = 2;
	public static final int textSettings = 3;
	public static final int textHelp = 4;
	public static final int textAbout = 5;
	public static final int textExit = 6;
	public static final int textMenu = 7;
	public static final int textChange = 8;
	public static final int textMap = 9;
	public static final int textSound = 10;
	public static final int textOn = 11;
	public static final int textOff = 12;
	public static final int textGameType = 13;
	public static final int textBack = 14;
	public static final int textChoose = 15;
	public static final int textTournament = 16;
	public static final int textQuickRace = 17;
	public static final int textLocation = 18;
	public static final int textLenght = 19;
	public static final int textLaps = 20;
	public static final int textLoading = 21;
	public static final int textPublisher = 22;
	public static final int textPubName = 23;
	public static final int textPubWeb = 24;
	public static final int textDeveloper = 25;
	public static final int textDevName = 26;
	public static final int textDevWeb = 27;
	public static final int textGo = 28;
	public static final int textPitStop = 29;
	public static final int textResults = 30;
	public static final int textBarichello = 31;
	public static final int textShumaher = 32;
	public static final int textMontoya = 33;
	public static final int textButton = 34;
	public static final int textAlonso = 35;
	public static final int textTrulli = 36;
	public static final int textAustralia = 37;
	public static final int textMalaysia = 38;
	public static final int textBahrain = 39;
	public static final int textSanMarino = 40;
	public static final int textSpain = 41;
	public static final int textMonaco = 42;
	public static final int textEurope = 43;
	public static final int textCanada = 44;
	public static final int textUSA = 45;
	public static final int textFrance = 46;
	public static final int textBritain = 47;
	public static final int textGermany = 48;
	public static final int textHungary = 49;
	public static final int textBelgium = 50;
	public static final int textItaly = 51;
	public static final int textChina = 52;
	public static final int textJapan = 53;
	public static final int textBrazil = 54;
	public static final int textYuorPlaceIs = 55;
	public static final int textGP = 56;
	public static final int textPause = 57;
	public static final int textFinish = 58;
	public static final int textNext = 59;
	public static final int textPrevPage = 60;
	public static final int textNextPage = 61;
	public static final int textControls = 62;
	public static final int textHlpLeft = 63;
	public static final int textHlpRight = 64;
	public static final int textHlpGas = 65;
	public static final int textHlpBreak = 66;
	public static final int textHlpPitstop = 67;
	public static final int textPOINTS = 68;
	public static final int textHlpFirst = 69;
	public static final int textHlpSecond = 70;
	public static final int textHlpThird = 71;
	public static final int textHlpFourth = 72;
	public static final int textHlpFifth = 73;
	public static final int textHlpSixth = 74;
	public static final int textHlpHotKeys = 75;
	public static final int textHlpMap = 76;
	public static final int textHlpIndicator = 77;
	public static final int textHlpfuel = 78;
	public static final int textHlpgear = 79;
	public static final int textHlplap = 80;
	public static final int textHlptahometr = 81;
	public static final int textHlpspeed = 82;
	public static final int textHlpposition = 83;
	public static final int textABC = 84;
	public static final int textSelect = 85;
	public static final int textDone = 86;
	public static final int textInputName = 87;
	/**
	 * Display names of the enemies, indexed by enemy number and filled in by the constructor.
	 */
	private static String[] en_names;
	
	//MENU
	private static final int m_Continue = 0;
	/**
	 * Logical menu actions. keyPressed adds 6 − menu_length to the highlighted position, so these
	 * values hold whether or not the Continue item is shown.
	 */
	private static final int m_NewGame = 1;
	private static final int m_Highscores = 2;
	private static final int m_Settings = 3;
	private static final int m_Help = 4;
	private static final int m_About = 5;
	private static final int m_Exit = 6;
	/**
	 * Highlighted position in the current menu, from 0 to menu_length.
	 */
	private static int selected_menu_item = 0;

	/**
	 * Shows one menu item at a time at the bottom, over the logo. Continue is offered only when
	 * saved settings exist, the game type is tournament and selected_track is past the first
	 * track, which means a tournament is in progress. menu_length is set here to the last valid
	 * position, so keyPressed and its wrap logic use the value from the last paint.
	 */
	private static void render_main_menu(Graphics g) {	
	String[] menu;
		if (hasRS(_SET_STORE_NAME) && selected_game_type == type_tournament && selected_track != 0) {
			menu = new String[] { text[textContinue],
				text[textNewGame],
				text[textHighscores],
				text[textSettings],
				text[textHelp],
				text[textAbout],
				text[textExit] };
			// Seven entries, so the last index is 6 and keyPressed's offset is 0.
			menu_length = 6;
		} else {
			menu = new String[] { text[textNewGame],
					text[textHighscores],
					text[textSettings],
					text[textHelp],
					text[textAbout],
					text[textExit] };
				// Six entries, so the last index is 5, and the offset of 1 maps position 0 to
				// m_NewGame.
				menu_length = 5;
		}
		

		g.drawImage(ImgGameLogo, 0, 0, Graphics.LEFT | Graphics.TOP);
		g.drawImage(ImgMenuBar, 6, SCR_HEIGHT - ImgMenuBar.getHeight(), Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
		g.setFont(fntMedium);
		g.setColor(0xffffff);
		g.drawString(menu[selected_menu_item], SCR_W2, SCR_HEIGHT, Graphics.HCENTER | Graphics.BOTTOM);
	}
	
	/**
	 * The last valid position of the main menu, not the number of items.
	 */
	private static int menu_length = 0;
	/**
	 * Draws both settings rows, highlights the one under selected_setting and puts the pointer
	 * next to it. The sound state shown comes from Snd.getSoundOn.
	 */
	private static void render_settings(Graphics g) {
		g.drawImage(ImgMenuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
		drawTitle(text[textSettings], g);
		drawCmdR(text[textMenu], g);
		drawCmdL(text[textChange], g);
		g.setFont(fntMedium);
		if (selected_setting == _setMap) {
			g.setColor(0xF6FF62);
		} else {
			g.setColor(0xffffff);
		}
		g.drawString(text[textMap] + " ", 5, 30, Graphics.LEFT | Graphics.TOP);
		if (selected_setting == _setSound) {
			g.setColor(0xF6FF62);
		} else {
			g.setColor(0xffffff);
		}
		g.drawString(text[textSound] + " ", 5, 60, Graphics.LEFT | Graphics.TOP);
		g.setColor(0xffffff);
		if (set_map) {
			g.drawString("<" + text[textOn] + ">", 64, 30, Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawString("<" + text[textOff] + ">", 64, 30, Graphics.LEFT | Graphics.TOP);
		}
		if (Snd.getSoundOn()) {
			g.drawString("<" + text[textOn] + ">", 64, 60, Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawString("<" + text[textOff] + ">", 64, 60, Graphics.LEFT | Graphics.TOP);
		}
		if (selected_setting == _setMap) {
			drawImage(g, ImgMenuPointer, 123 - ImgMenuPointer.getWidth(), 30, Graphics.LEFT | Graphics.TOP);
		} else  {
			drawImage(g, ImgMenuPointer, 123 - ImgMenuPointer.getWidth(), 60, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Highlights the chosen game type and brackets it with two pointers.
	 */
	private static void render_select_game_type(Graphics g) {
		g.drawImage(ImgMenuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
		drawTitle(text[textGameType], g);
		drawCmdR(text[textBack], g);
		drawCmdL(text[textChoose], g);
		g.setFont(fntMedium);

		if (selected_game_type == type_tournament) {
			g.setColor(0xF6FF62);
		} else {
			g.setColor(0xffffff);
		}
		g.drawString(text[textTournament], SCR_W2, 30, Graphics.HCENTER | Graphics.TOP);
		if (selected_game_type == type_quick_race) {
			g.setColor(0xF6FF62);
		} else {
			g.setColor(0xffffff);
		}
		g.drawString(text[textQuickRace], SCR_W2, 60, Graphics.HCENTER | Graphics.TOP);

		if (selected_game_type == type_tournament) {
			drawImage(g, ImgMenuPointer, 123 - ImgMenuPointer.getWidth(), 30, Graphics.LEFT | Graphics.TOP);
			drawImage(g, ImgMenuPointer, 5, 30, Graphics.LEFT | Graphics.TOP);
		} else {
			drawImage(g, ImgMenuPointer, 123 - ImgMenuPointer.getWidth(), 60, Graphics.LEFT | Graphics.TOP);
			drawImage(g, ImgMenuPointer, 5, 60, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Shows the name, length and laps of selected_track, its outline from tr_ as single pixels
	 * placed from (55, 15), and two arrows. The keys push an arrow 5 pixels outward, and both
	 * offsets are reset after drawing, so the nudge lasts one frame.
	 */
	private static void render_select_track(Graphics g) {
		g.drawImage(ImgMenuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
		drawCmdR(text[textBack], g);
		drawCmdL(text[textChoose], g);
		g.setFont(fntMedium);
		g.drawString(text[textLocation] + ": " + track_names[selected_track], 2, 50, Graphics.LEFT | Graphics.TOP);
		g.drawString(text[textLenght] + ":    " + track_length[selected_track], 2, 65, Graphics.LEFT
				| Graphics.TOP);
		g.drawString(text[textLaps] + ":         " + track_laps[selected_track], 2, 80, Graphics.LEFT
				| Graphics.TOP);
		// The outline is stored as x, y pairs, so the loop steps by two.
		for (int i = 0; i < tr_[selected_track].length; i += 2) {
			g.fillRect(55 + tr_[selected_track][i], 15 + tr_[selected_track][i + 1], 1, 1);
		}
		renderSubImage(g, ImgMenuTracksStrelki, ImgMenuTracksStrelkiBounds[0], SCR_W2 + sel_tracl_l_x, 18,
				Graphics.HCENTER);
		renderSubImage(g, ImgMenuTracksStrelki, ImgMenuTracksStrelkiBounds[1], SCR_W2 + sel_tracl_r_x, 18,
				Graphics.HCENTER);
		sel_tracl_r_x = 30;
		sel_tracl_l_x = -30;
	}

	/**
	 * Shows the player's place in the final points table, _HS_iActiveIndex + 1, as addPlayer left
	 * it.
	 */
	private static void render_end_tournament(Graphics g) {
		g.drawImage(ImgMenuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
		drawTitle(text[textTournament], g);
		drawCmdR(text[textMenu], g);
		g.setFont(fntMedium);
		g.drawString(text[textYuorPlaceIs] + (_HS_iActiveIndex + 1), SCR_W2, 60, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Saves the settings on each paint and switches to loaded_scene once the loader has set
	 * loaded. The loaders set that flag only after all their images are in.
	 */
	private static void render_loading(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, SCR_WIDTH, SCR_HEIGHT);
		g.setColor(0xffffff);
		g.drawString(text[textLoading] + "...", SCR_W2, SCR_H2, Graphics.HCENTER | Graphics.TOP);
		save_settings();
		if (loaded) {
			scene = loaded_scene;
		}
	}

	/**
	 * Credits text from the string table, placed in fixed rows.
	 */
	private static void render_about(Graphics g) {
		drawImage(g, ImgMenuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
		drawCmdR(text[textMenu], g);
		g.setFont(fntMedium);
		g.drawString(text[textPublisher], SCR_W2, 0, Graphics.HCENTER | Graphics.TOP);
		g.drawString(text[textPubName], SCR_W2, 15, Graphics.HCENTER | Graphics.TOP);
		g.drawString(text[textPubWeb], SCR_W2, 30, Graphics.HCENTER | Graphics.TOP);
		g.drawString(text[textDeveloper], SCR_W2, 50, Graphics.HCENTER | Graphics.TOP);
		g.drawString(text[textDevName], SCR_W2, 65, Graphics.HCENTER | Graphics.TOP);
		g.drawString(text[textDevWeb], SCR_W2, 80, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * After 3 s it swaps the company logo for the game logo once (the comparison stops it
	 * repeating), restores saved settings, prefills the name if a store exists and plays the intro
	 * tune. After 6 s it moves to name entry and drops both logo references so they can be
	 * collected.
	 */
	private static void update_logo() {
		if (System.currentTimeMillis() - logo_time > 3000 && ImgLogo != ImgGameLogo) {
			ImgLogo = ImgGameLogo;
			if (hasRS(_SET_STORE_NAME)) {
				load_settings();
				_INP_value.append(player_name);
			}
			sndZastavka.play();
		}
		if (System.currentTimeMillis() - logo_time > 6000) {
			scene = SCENE_INPUT_NAME;
			ImgLogo = null;
			ImgCompanyLogo = null;
		}
	}

	private static void render_logo(Graphics g) {
		if (ImgLogo != null) {
			drawImage(g, ImgLogo, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Lights one lamp per second, from 1 to 5 seconds after semafor_time. A fresh rnd(500, 2000)
	 * is drawn every frame, so the race starts on the first frame whose elapsed time exceeds 6000
	 * plus that frame's draw, between 6.5 and 8 s. At 6700 ms elapsed, any draw under 700 starts
	 * the race. Starting turns every lamp off, stamps race_time and switches to GAME.
	 */
	private static final void update_race_begin() {
		if (System.currentTimeMillis() - semafor_time > 1000)
			semafor_state[0] = 1;
		if (System.currentTimeMillis() - semafor_time > 2000)
			semafor_state[1] = 1;
		if (System.currentTimeMillis() - semafor_time > 3000)
			semafor_state[2] = 1;
		if (System.currentTimeMillis() - semafor_time > 4000)
			semafor_state[3] = 1;
		if (System.currentTimeMillis() - semafor_time > 5000)
			semafor_state[4] = 1;

		long rand = rnd(500, 2000);
		if (System.currentTimeMillis() - semafor_time > 6000 + rand) {
			semafor_state[0] = 0;
			semafor_state[1] = 0;
			semafor_state[2] = 0;
			semafor_state[3] = 0;
			semafor_state[4] = 0;
			game_state = GAME_STATE_GAME;
			race_time = System.currentTimeMillis();
			sndStart.play();
		}
	}

	/**
	 * Draws the grid frozen: player input is not applied and enemies stay at speed 0, but
	 * pre_update_enemies still lines them up on their bands. The title appears once the first lamp
	 * is lit.
	 */
	private static final void render_race_begin(Graphics g) {
		render_background(g);
		render_track(g);

		pre_update_enemies();
		render_enemies(g);
		render_player(g);
		render_panel(g);
		update_stolbiki();
		render_stolbiki(g);
		update_race_begin();
		render_semafor(g);
		if (semafor_state[0] == 1) {
			drawTitle(text[textGP] + track_names[selected_track], g);
		}
	}

	/**
	 * Adds 30 fuel a frame while the tank is under 2500, and once pitTime has passed it sets speed
	 * to 0 and returns to the race. At 20 frames a second, a 7 s stop adds about 4200.
	 */
	private static final void update_pit_stop() {
		if (fuel < 2500)
			fuel += 30;
		if (System.currentTimeMillis() - pitStartTime > pitTime) {
			speed = 0;
			game_state = GAME_STATE_GAME;
		}
		pitWas = true;
	}

	/**
	 * The player does not move during the stop, since pre_update_player is not called, but the
	 * enemies keep driving and colliding around the car.
	 */
	private static final void render_pit_stop(Graphics g) {
		update_pit_stop();
		render_background(g);
		render_track(g);
		pre_update_enemies();
		update_stolbiki();
		check_colisions();
		update_enemies();
		render_enemies(g);
		render_player(g);
		render_panel(g);
		update_stolbiki();
		render_stolbiki(g);
		// The last second of the stop shows the Go title instead of the pit title.
		if (System.currentTimeMillis() - pitStartTime > pitTime - 1000) {
			drawTitle(text[textGo], g);
		} else {
			drawTitle(text[textPitStop], g);
		}
	}

	/**
	 * Five lamps cut from one sheet, each picking its frame from semafor_state. They are placed
	 * left to right, half the sheet's width apart, with lamp 0 on the far left and lamp 4 on the
	 * far right.
	 */
	private static final void render_semafor(Graphics g) {
		renderSubImage(g, ImgSemafor, ImgSemaforBounds[semafor_state[1]], SCR_W2 - (ImgSemafor.getWidth() >> 1)
				- (ImgSemafor.getWidth() >> 2), 20, Graphics.LEFT | Graphics.TOP);
		renderSubImage(g, ImgSemafor, ImgSemaforBounds[semafor_state[2]], SCR_W2 - (ImgSemafor.getWidth() >> 2), 20,
				Graphics.LEFT | Graphics.TOP);
		renderSubImage(g, ImgSemafor, ImgSemaforBounds[semafor_state[3]], SCR_W2 + (ImgSemafor.getWidth() >> 2), 20,
				Graphics.LEFT | Graphics.TOP);

		renderSubImage(g, ImgSemafor, ImgSemaforBounds[semafor_state[0]], SCR_W2 - ImgSemafor.getWidth()
				- (ImgSemafor.getWidth() >> 2), 20, Graphics.LEFT | Graphics.TOP);
		renderSubImage(g, ImgSemafor, ImgSemaforBounds[semafor_state[4]], SCR_W2 + (ImgSemafor.getWidth() >> 2)
				+ (ImgSemafor.getWidth() >> 1), 20, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * The scroll is the negated x of the top band plus 20, so the scenery slides against the curve
	 * ahead; values more than a screen width either way snap back to 0. When the strip is shifted
	 * it is drawn twice, one strip-width apart, so no gap opens at either side.
	 */
	private static final void render_background(Graphics g) {
		bgr_x = -get_x_cord(14) + 20;
		if (bgr_x > SCR_WIDTH || bgr_x < -SCR_WIDTH)
			bgr_x = 0;

		g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
		drawImage(g, ImgSky, 0, -2, Graphics.LEFT | Graphics.TOP);
		drawImage(g, ImgGrass, 0, SCR_HEIGHT - ImgGrass.getHeight() - ImgPanel.getHeight(), Graphics.LEFT
				| Graphics.TOP);

		if (bgr_x == 0) {
			// Placement always uses row 1 of ImgFonesBounds for height and width, while the
			// cut-out comes from the track's own row.
			renderSubImage(g, ImgFones, ImgFonesBounds[track_fones[selected_track]], 0, SCR_HEIGHT
					- ImgGrass.getHeight() - ImgPanel.getHeight() - ImgFonesBounds[1][3], Graphics.LEFT | Graphics.TOP);
		} else if (bgr_x > 0) {
			renderSubImage(g, ImgFones, ImgFonesBounds[track_fones[selected_track]], bgr_x, SCR_HEIGHT
					- ImgGrass.getHeight() - ImgPanel.getHeight() - ImgFonesBounds[1][3], Graphics.LEFT | Graphics.TOP);
			renderSubImage(g, ImgFones, ImgFonesBounds[track_fones[selected_track]], bgr_x - ImgFonesBounds[1][2],
					SCR_HEIGHT - ImgGrass.getHeight() - ImgPanel.getHeight() - ImgFonesBounds[1][3], Graphics.LEFT
							| Graphics.TOP);
		} else {
			renderSubImage(g, ImgFones, ImgFonesBounds[track_fones[selected_track]], bgr_x, SCR_HEIGHT
					- ImgGrass.getHeight() - ImgPanel.getHeight() - ImgFonesBounds[1][3], Graphics.LEFT | Graphics.TOP);
			renderSubImage(g, ImgFones, ImgFonesBounds[track_fones[selected_track]], bgr_x + ImgFonesBounds[1][2],
					SCR_HEIGHT - ImgGrass.getHeight() - ImgPanel.getHeight() - ImgFonesBounds[1][3], Graphics.LEFT
							| Graphics.TOP);
		}
	}

	/**
	 * The order matters. Both pre_update steps move the cars forward and compute this frame's
	 * sideways deltas, check_colisions then rewrites distances and deltas, and only after that do
	 * update_enemies and update_player apply the deltas. sort runs last so drawing uses the new
	 * distances. While paused nothing moves, but the frame is still drawn.
	 */
	private static final void update_game() {
		if(!bPaused) {
			pre_update_player();
			pre_update_enemies();
			update_stolbiki();
			check_colisions();
			update_enemies();
			update_player();
			sort(0);
		} 
	}

	/**
	 * Draws back to front. Enemies level with or just behind the player are drawn after the car so
	 * they overlap it. render_stop_to_pit both draws the pit sign and sets pitdist, so pit
	 * availability is decided while drawing.
	 */
	private static final void render_game(Graphics g) {
		update_game();
		render_background(g);
		render_track(g);
		render_stolbiki(g);
		render_enemies(g);
		render_player(g);
		render_enemies_behind(g);
		render_panel(g);
		if (set_map) {
			render_map(g);
		}
		render_stop_to_pit(g);
		render_strelki(g);
		if(bPaused) {
			drawTitle(text[textPause], g);
		}
		
	}

	/**
	 * Runs once, when the player crosses the line on the last lap. With the race no longer in
	 * GAME, sort(0) orders the enemies by descending distance. Each enemy without a finishing time
	 * gets one: the first in order gets the player's time plus 1–10 s, and each later one the
	 * previous time plus 1–10 s, or the player's time plus 1–10 s if the car ahead has done all
	 * its laps. Slots 0–5 of the results then hold enemy times, names and numbers, ready for
	 * addPlayer.
	 */
	private static final void update_race_end() {
		System.out.println("update_race_end");
		sort(0);
		for (int i = 0; i < en_count; i++) {
			try {
				if (en_race_time[en_Z_buffer[i]] <= 0) {
					if (i == 0) {
						en_race_time[en_Z_buffer[i]] = player_race_time + rnd(1000, 10000);
					} else {
						if (en_lap[en_Z_buffer[i - 1]] >= track_laps[selected_track]) {
							en_race_time[en_Z_buffer[i]] = player_race_time + rnd(1000, 10000);
						} else {
							en_race_time[en_Z_buffer[i]] = en_race_time[en_Z_buffer[i - 1]] + rnd(1000, 10000);
						}
					}
				}
				_HS_scores[i] = en_race_time[en_Z_buffer[i]];
				_HS_names[i] = en_names[en_Z_buffer[i]];
				_HS_numbs[i] = en_Z_buffer[i];
			} catch (Exception e) {
				System.out.println("EXC " + i);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the finish title for one second, then builds the time table and moves to the
	 * highscores screen. selected_track also advances here: every time in a tournament, and in a
	 * quick race unless it is already the last track, 17. A tournament therefore ends when it
	 * reaches 18.
	 */
	private static final void render_race_end(Graphics g) {
		if ((System.currentTimeMillis() - end_race_time) > 1000) {
			// tryAddScores and addPlayer treat values above 500 as times, where lower ranks
			// higher.
			tryAddScores(player_race_time);
			addPlayer(player_name);
			scene = SCENE_HIGHSCORES;
			if (selected_track < 17 || selected_game_type == type_tournament) {
				selected_track++;
			}
		} else {
			drawTitle(text[textFinish], g);
		}
	}

	/**
	 * Stacks the 15 bands upward from just above the panel, each at get_x_cord(i) with its own
	 * width and with curb images on both sides. The band picked by road_el_at_dist(0) is painted
	 * white: band 1 when dist is 0, band 0 when dist is 1 or 2, which draws a start line as each
	 * lap begins.
	 */
	private static final void render_track(Graphics g) {
		byte y = 0;
		g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
		g.setColor(0x004e4e5e);
		for (int i = 0; i < r_el_cnt; i++) {
			drawImage(g, ImgCornerLeft, get_x_cord(i), SCR_HEIGHT - y - ElHeight[i] - ImgPanel.getHeight(),
					Graphics.TOP | Graphics.RIGHT);
			drawImage(g, ImgCornerRight, get_x_cord(i) + ElWidth[i], SCR_HEIGHT - y - ElHeight[i]
					- ImgPanel.getHeight(), Graphics.LEFT | Graphics.TOP);
			if (road_el_at_dist(0) == i) {
				g.setColor(0xffffff);
			}
			g.fillRect(get_x_cord(i), SCR_HEIGHT - y - ElHeight[i] - ImgPanel.getHeight(), ElWidth[i], ElHeight[i]);
			g.setColor(0x004e4e5e);
			y += ElHeight[i];
		}
	}

	/**
	 * Warns of the next curve using the step between track units 44 and 45 ahead. Positive steps
	 * use row 0 of ImgStrelkiBounds and negative ones row 1, and the arrow grows with the step: 1,
	 * 2, then 3 or 4. A step of 0 draws nothing. Within 50 units of the lap end the check is
	 * skipped, so the reads stay inside track_short.
	 */
	private static void render_strelki(Graphics g) {
		g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
		if (dist + 50 > track_lap_laength[selected_track])
			return;
		switch (track_short[dist + 45] - track_short[dist + 44]) {
		case -4:
		case -3:
			renderSubImage(g, ImgStrelki, ImgStrelkiBounds[1][2], SCR_W2, 20, Graphics.HCENTER | Graphics.TOP);
			break;
		case -2:
			renderSubImage(g, ImgStrelki, ImgStrelkiBounds[1][1], SCR_W2, 20, Graphics.HCENTER | Graphics.TOP);
			break;
		case -1:
			renderSubImage(g, ImgStrelki, ImgStrelkiBounds[1][0], SCR_W2, 20, Graphics.HCENTER | Graphics.TOP);
			break;
		case 1:
			renderSubImage(g, ImgStrelki, ImgStrelkiBounds[0][0], SCR_W2, 20, Graphics.HCENTER | Graphics.TOP);
			break;
		case 2:
			renderSubImage(g, ImgStrelki, ImgStrelkiBounds[0][1], SCR_W2, 20, Graphics.HCENTER | Graphics.TOP);
			break;
		case 3:
		case 4:
			renderSubImage(g, ImgStrelki, ImgStrelkiBounds[0][2], SCR_W2, 20, Graphics.HCENTER | Graphics.TOP);
			break;
		}
	}

	/**
	 * Shows the time table in two pages, rows 0–3 or rows 4–6 as _HS_Active selects, with the
	 * player's row highlighted. A dotted line joins each name to its time, from 4 px after the
	 * name to 4 px before the time. The right label reads Menu in a quick race and Next in a
	 * tournament.
	 */
	private static void render_highscores(Graphics g) {
		drawImage(g, ImgMenuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
		if (selected_game_type == type_quick_race) {
			drawCmdR(text[textMenu], g);
		} else {
			drawCmdR(text[textNext], g);
		}
		g.setFont(fntSmallBold);
		int iHeight = g.getFont().getHeight();
		String s1, s2;
		int stRGHT, enLFT, iYW;
		int y = 8;
		if (_HS_Active) {
			for (int i = 0; i < 4; i++) {
				y = 8 + (i * (iHeight - 3));
				s1 = "" + convertTime(_HS_scores[i]);
				s2 = "" + _HS_names[i];
				if (i == _HS_iActiveIndex) {
					g.setColor(0x00e9f867);
				} else {
					g.setColor(0xffffff);
				}
				g.drawString("" + (i + 1), 8, y, Graphics.RIGHT | Graphics.TOP);
				g.drawString(s2, 15, y, Graphics.LEFT | Graphics.TOP);
				g.drawString(s1, SCR_WIDTH - 6, y, Graphics.RIGHT | Graphics.TOP);

				stRGHT = 15 + (fntSmallBold.stringWidth(s2)) + 4;
				enLFT = (SCR_WIDTH - 6) - (fntSmallBold.stringWidth(s1)) - 4;
				g.setStrokeStyle(Graphics.DOTTED);
				iYW = y + iHeight - 4;
				g.drawLine(stRGHT, iYW, enLFT, iYW);
			}
		} else {
			for (int i = 4; i < 7; i++) {
				y = 8 + ((i - 4) * (iHeight - 3));
				s1 = "" + convertTime(_HS_scores[i]);
				s2 = "" + _HS_names[i];
				if (i == _HS_iActiveIndex) {
					g.setColor(0x00e9f867);
				} else {
					g.setColor(0xffffff);
				}
				g.drawString("" + (i + 1), 8, y, Graphics.RIGHT | Graphics.TOP);
				g.drawString(s2, 15, y, Graphics.LEFT | Graphics.TOP);
				g.drawString(s1, SCR_WIDTH - 6, y, Graphics.RIGHT | Graphics.TOP);

				stRGHT = 15 + (fntSmallBold.stringWidth(s2)) + 4;
				enLFT = (SCR_WIDTH - 6) - (fntSmallBold.stringWidth(s1)) - 4;
				g.setStrokeStyle(Graphics.DOTTED);
				iYW = y + iHeight - 4;
				g.drawLine(stRGHT, iYW, enLFT, iYW);
			}
		}
		
		g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
        g.setFont(fntSmallBold);
        g.setColor(0xffff00);
        g.drawString(text[textNextPage], SCR_W2, 86, Graphics.HCENTER | Graphics.TOP);
	}
	
	/**
	 * Same layout as the time table, for the points table. convertTime prints values under 500 as
	 * plain numbers, which is how points appear here. The right label, Next, appears only in a
	 * tournament.
	 */
	private static void render_points(Graphics g) {
		drawImage(g, ImgMenuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
		if (selected_game_type == type_tournament) {
			drawCmdR(text[textNext], g);
		} else  {
			drawCmdR("", g);
		}
		drawCmdL(text[textMenu], g);
		g.setFont(fntSmallBold);
		int iHeight = g.getFont().getHeight();
		String s1, s2;
		int stRGHT, enLFT, iYW;
		int y = 2;
		if (_Pnt_Active) {
			for (int i = 0; i < 4; i++) {
				y = 2 + (i * (iHeight - 3));
				s1 = "" + convertTime(_HS_scores[i]);
				s2 = "" + _HS_names[i];
				if (i == _HS_iActiveIndex) {
					g.setColor(0x00e9f867);
				} else {
					g.setColor(0xffffff);
				}
				g.drawString("" + (i + 1), 8, y, Graphics.RIGHT | Graphics.TOP);
				g.drawString(s2, 15, y, Graphics.LEFT | Graphics.TOP);
				g.drawString(s1, SCR_WIDTH - 6, y, Graphics.RIGHT | Graphics.TOP);

				stRGHT = 15 + (fntSmallBold.stringWidth(s2)) + 4;
				enLFT = (SCR_WIDTH - 6) - (fntSmallBold.stringWidth(s1)) - 4;
				g.setStrokeStyle(Graphics.DOTTED);
				iYW = y + iHeight - 4;
				g.drawLine(stRGHT, iYW, enLFT, iYW);
			}
		} else {
			for (int i = 4; i < 7; i++) {
				y = 2 + ((i - 4) * (iHeight - 3));
				s1 = "" + convertTime(_HS_scores[i]);
				s2 = "" + _HS_names[i];
				if (i == _HS_iActiveIndex) {
					g.setColor(0x00e9f867);
				} else {
					g.setColor(0xffffff);
				}
				g.drawString("" + (i + 1), 8, y, Graphics.RIGHT | Graphics.TOP);
				g.drawString(s2, 15, y, Graphics.LEFT | Graphics.TOP);
				g.drawString(s1, SCR_WIDTH - 6, y, Graphics.RIGHT | Graphics.TOP);

				stRGHT = 15 + (fntSmallBold.stringWidth(s2)) + 4;
				enLFT = (SCR_WIDTH - 6) - (fntSmallBold.stringWidth(s1)) - 4;
				g.setStrokeStyle(Graphics.DOTTED);
				iYW = y + iHeight - 4;
				g.drawLine(stRGHT, iYW, enLFT, iYW);
			}
		}
		
		g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
        g.setFont(fntSmallBold);
        g.setColor(0xffff00);
        g.drawString(text[textNextPage], SCR_W2, 86, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * A collision with the player needs the enemy 1 to 5 units ahead and overlapping sideways. The
	 * enemy counts as 44 px wide around en_x + en_x_sdvig + en_sdvig_now, and the player as its
	 * current sprite width around SCR_W2. With a 44 px sprite, a hit needs the enemy's centre
	 * within 44 px of x 64.
	 */
	private static final boolean collision_detection(int i) {
		if (en_dist[i] > dist + 5)
			return false;
		if (en_dist[i] < dist + 1)
			return false;

		if (en_x[i] + en_x_sdvig[i] + en_sdvig_now[i] - 22 > SCR_W2 + (ImgPlayerBounds[pl_pov][pl_state][2] >> 1))
			return false;
		if (en_x[i] + en_x_sdvig[i] + en_sdvig_now[i] + 22 < SCR_W2 - (ImgPlayerBounds[pl_pov][pl_state][2] >> 1))
			return false;

		return true;
	}

	/**
	 * Tests a pair of enemies: both must be inside the visible stretch [dist, dist + 49), at most
	 * 3 units apart along the track, and with centres within 44 px sideways. A car paired with
	 * itself never collides.
	 */
	private static final boolean collision_detection_enemies(int i, int n) {
		try {
			if (i == n) {
				return false;
			}
			vis_dist = dist + 49;
			if (en_dist[i] < dist || en_dist[i] >= vis_dist) {
				return false;
			} else if (en_dist[n] < dist || en_dist[n] >= vis_dist) {
				return false;
			}

			if (en_dist[i] > en_dist[n] + 3) {
				return false;
			}
			if (en_dist[i] + 3 < en_dist[n]) {
				return false;
			}

			if ((en_x[i] + en_x_sdvig[i] - 22) > (en_x[n] + en_x_sdvig[n] + 22)) {
				return false;
			}
			if ((en_x[i] + en_x_sdvig[i] + 22) < (en_x[n] + en_x_sdvig[n] - 22)) {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The car is fixed at SCR_W2, 25 px above the panel; only its frame changes, with pl_pov and
	 * pl_state.
	 */
	private static final void render_player(Graphics g) {
		renderSubImage(g, ImgPlayer, ImgPlayerBounds[pl_pov][pl_state], SCR_W2, SCR_HEIGHT - ImgPanel.getHeight() - 25,
				Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Moves every enemy along the track and sets its sideways delta for this frame. Speed follows
	 * en_speed_vec: it rises by 2 while under 60, or falls by 1 and drops to 0 once at 10 or less.
	 * Distance follows the accumulator, and crossing the lap length counts a lap and, once all
	 * laps are done, stamps a finishing time. The second pass finds the band each car sits on and
	 * steers it one pixel toward the band's centre. It pushes the car back by 10 and sets en_zanos
	 * when en_x_sdvig leaves the range checked against en_x and ElWidth. Exceptions are printed
	 * and end the pass.
	 */
	private static final void pre_update_enemies() {
		try {
			vis_dist = dist + 49;
			for (int i = 0; i < en_count; i++) {
				en_sdvig_now[i] = 0;
				if (en_lap[i] < track_lap_laength[selected_track]) {
					if (game_state == GAME_STATE_GAME) {
						if (en_zanos[i] > 0) {
							en_speed_vec[i] = zamedl;
						} else {
							en_speed_vec[i] = uskor;
						}
					}
					switch (en_speed_vec[i]) {
					case zamedl:
						if (en_speed[i] > 10)
							en_speed[i] -= 1;
						else
							en_speed[i] = 0;
						break;
					case uskor:
						if (en_speed[i] < 60)
							en_speed[i] += 2;
						break;
					default:
						break;
					}
					en_speed_kof[i] += en_speed[i];
					en_dist[i] += en_speed_kof[i] >> 4;
					// A car that has finished keeps its en_dist past the lap length, while a car
					// still racing restarts at 0.
					if (en_dist[i] >= track_lap_laength[selected_track]) {
						en_lap[i]++;
						if (en_lap[i] >= track_laps[selected_track]
								&& en_race_time[i] == 0) {
							en_race_time[i] = System.currentTimeMillis()
									- race_time;
							System.out.println("PRIEHAL > " + en_names[i] + " | " + en_race_time[i]);
						} else {
							if(en_race_time[i] == 0) {
								en_dist[i] = 0;
							}
						}
					}
					// Cars above speed 30 drift by the negated road offset 2 units past the
					// player's dist, or 3 units above 60.
					if (en_speed[i] > 60) {
						en_sdvig_now[i] += -get_dist_cord(dist + 3);
					} else if (en_speed[i] > 30) {
						en_sdvig_now[i] += -get_dist_cord(dist + 2);
					}
					if (en_speed_kof[i] >= 16) {
						en_speed_kof[i] = 0;
					}
					en_pos[i] = (en_dist[i] - dist) / 10;
					if (en_pos[i] > 3) {
						en_pos[i] = 3;
					}
					if (en_pos[i] < 0) {
						en_pos[i] = 0;
					}
				}
				
			}
			int k = 0;
			// Walks the cars from last to first and places each on the band at its screen height.
			for (int i = en_count - 1; i >= 0; i--) {
				k = road_el_at_y(get_en_y(i));
				
				en_x[i] = get_x_cord(k);
				// en_x cancels on both sides, so this compares en_x_sdvig with the band's half
				// width and nudges the car one pixel toward the centre.
				if (en_x[i] + en_x_sdvig[i] < (en_x[i] + ElHalfWidth[k])) {
					en_sdvig_now[i]++;
				} else if (en_x[i] + en_x_sdvig[i] > (en_x[i] + ElHalfWidth[k])) {
					en_sdvig_now[i]--;
				}
				if (en_x_sdvig[i] < en_x[i]) {
					en_sdvig_now[i] = 10;
					en_zanos[i] = 1;
				} else if (en_x_sdvig[i] > ElWidth[k]) {
					en_sdvig_now[i] = -10;
					en_zanos[i] = 1;
				} else {
					en_zanos[i] = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Height of an enemy above the panel, in track units. When the player is more than 3000 units
	 * past the enemy, the enemy is taken to have started the next lap and the lap length is added.
	 * With a 3574-unit lap, dist 3560 and en_dist 5 give 5 + 3574 − 3560 = 19.
	 */
	private static final int get_en_y(int i) {
		int n = en_dist[i] - dist;
		if (dist - en_dist[i] > 3000) {
			n = en_dist[i] + track_lap_laength[selected_track] - dist;
			System.out.println("@@@ " + (en_dist[i] + track_lap_laength[selected_track] - dist));
		}
		return n;
	}

	/**
	 * Walks en_Z_buffer from its last entry to its first. During a race sort leaves it in
	 * ascending distance, so the farthest car is drawn first and nearer ones over it. Only cars 4
	 * to 47 units ahead are drawn, bottom-anchored one pixel per unit above the panel. kon, t and
	 * pos record progress for the diagnostic print if a lookup throws.
	 */
	private static final void render_enemies(Graphics g) {
		int k = -10;
		int t = -10;
		int kon = -1;
		int pos = -10;
		try {
			for (int i = en_count - 1; i >= 0; i--) {
				k = i;
				pos = en_pos[en_Z_buffer[i]];
				kon = 0;
				int x_sdvig = en_x_sdvig[en_Z_buffer[i]];
				kon = 1;
				t = en_type[en_Z_buffer[i]];
				kon = 2;
				int x = en_x[en_Z_buffer[i]];
				kon = 3;
				int[] bounds = ImgEnemiesBounds[en_type[en_Z_buffer[i]]][en_pos[en_Z_buffer[i]]];
				kon = 4;
				if(get_en_y(en_Z_buffer[i])>=4 && get_en_y(en_Z_buffer[i])<48) {
					renderSubImage(g, ImgEnemies, ImgEnemiesBounds[en_type[en_Z_buffer[i]]][en_pos[en_Z_buffer[i]]],
							en_x[en_Z_buffer[i]] + en_x_sdvig[en_Z_buffer[i]], SCR_HEIGHT - ImgPanel.getHeight()
							- get_en_y(en_Z_buffer[i]), Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
		} catch (Exception e) {
			System.out.println("TYPE > " + t);
			System.out.println("POS > " + pos);
			System.out.println("ENEMY EXC > cont:" + kon + " | " + get_en_y(en_Z_buffer[k]) + " | " + en_Z_buffer[k]
					+ " | " + en_dist[en_Z_buffer[k]] + " | " + dist);
		}
	}

	/**
	 * Draws cars from 10 units behind to 3 units ahead after the player, so they overlap the car;
	 * their heights go negative and reach into the panel. Setting panel_step to 5 makes the
	 * render_panel call that follows redraw the dashboard over them in the same frame.
	 */
	private static final void render_enemies_behind(Graphics g) {
		int k = -10;
		try {
			for (int i = en_count - 1; i >= 0; i--) {
				k = i;
				if (en_dist[en_Z_buffer[i]] >= dist - 10 && en_dist[en_Z_buffer[i]] < dist + 4) {
					panel_step = 5;
					renderSubImage(g, ImgEnemies, ImgEnemiesBounds[en_type[en_Z_buffer[i]]][en_pos[en_Z_buffer[i]]],
							en_x[en_Z_buffer[i]] + en_x_sdvig[en_Z_buffer[i]], SCR_HEIGHT - ImgPanel.getHeight()
									- (en_dist[en_Z_buffer[i]] - dist), Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Bubble sort of en_Z_buffer that repeats passes until a pass makes no swap. With to 0 during
	 * a race it sorts by ascending en_dist, for drawing. With to 0 outside a race it sorts by
	 * descending en_dist, for finishing order. Any other to sorts by ascending en_points, and
	 * callers fill table slots 5 − i so the leader lands in slot 0. Only the permutation changes;
	 * the en_ arrays stay in enemy order.
	 */
	private static final void sort(int to) {
		int tmp;
		int[] sort;
		boolean flag = true;
		if (to == 0 && game_state != GAME_STATE_GAME) {
			sort = en_dist;
			while (flag) {
				flag = false;
				for (int i = 0; i < en_count - 1; i++) {
					if (sort[en_Z_buffer[i]] < sort[en_Z_buffer[i + 1]]) {
						tmp = en_Z_buffer[i];
						en_Z_buffer[i] = en_Z_buffer[i + 1];
						en_Z_buffer[i + 1] = tmp;
						flag = true;
					}
				}
			}
		} else if (to == 0) {
			sort = en_dist;
			while (flag) {
				flag = false;
				for (int i = 0; i < en_count - 1; i++) {
					if (sort[en_Z_buffer[i]] > sort[en_Z_buffer[i + 1]]) {
						tmp = en_Z_buffer[i];
						en_Z_buffer[i] = en_Z_buffer[i + 1];
						en_Z_buffer[i + 1] = tmp;
						flag = true;
					}
				}
			}
		} else {
			sort = en_points;
			while (flag) {
				flag = false;
				for (int i = 0; i < en_count - 1; i++) {
					if (sort[en_Z_buffer[i]] > sort[en_Z_buffer[i + 1]]) {
						tmp = en_Z_buffer[i];
						en_Z_buffer[i] = en_Z_buffer[i + 1];
						en_Z_buffer[i + 1] = tmp;
						flag = true;
					}
				}
			}
		}
		if (game_state != GAME_STATE_GAME) {
			for (int i = 0; i < en_count; i++) {
				System.out.println("z-buf" + en_Z_buffer[i] + " | " + en_dist[en_Z_buffer[i]] + " | ");
			}
		}
	}

	/**
	 * Draws the minimap: a 25×20 black box, the outline from tr_ placed from (90, 5), and a 2×2
	 * red dot on the outline point matching the share of the lap done. With 60 points and dist at
	 * half the lap, the share is 50 and the point is 60 · 50 / 100 = 30, whose x is at index 60.
	 * The doubling keeps the index even, so it always lands on an x. A failed lookup skips the
	 * dot.
	 */
	private static final void render_map(Graphics g) {
		g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
		g.setColor(0);
		g.fillRect(88, 4, 25, 20);
		g.setColor(0xFFFFFF);
		for (int i = 0; i < tr_[selected_track].length; i += 2) {
			g.fillRect(90 + tr_[selected_track][i], 5 + tr_[selected_track][i + 1], 1, 1);
		}
		try {
			int step = 2 * ((tr_[selected_track].length >> 1)
					* (dist * 100 / track_lap_laength[selected_track]) / 100);
			g.setColor(0xFF0000);
			g.fillRect(90 + tr_[selected_track][step], 5 + tr_[selected_track][step + 1], 2, 2);
		} catch (Exception e) {
		}
	}

	/**
	 * Applies the player's input and the road for this frame: speed from speed_vec, distance and
	 * fuel from speed_kof, lap counting and the finish, the sideways delta from steering, the lean
	 * frame, off-road braking and drift in curves. It only sets pl_x_now; update_player applies it
	 * after the collisions.
	 */
	private static final void pre_update_player() {
		pl_x_now = 0;
		// ravno shares the accelerate branch. Releasing the keys sets speed_vec to ravno, so with no
		// key held the car still gains 1 per frame up to 70.
		switch (speed_vec) {
		case zamedl:
			if (speed > 10) {
				speed -= 2;
				sndTormoz.play();
			} else {
				speed = 0;
			}
			break;
		case uskor:
		case ravno:
			if (speed < 70) {
				speed += 1;
				sndRazgon.play();
			}
			if (fuel <= 0)
				speed = 0;
			break;
		}
		speed_kof += speed;
		// gear is computed before the cap, so tahometr sees the raw value: speed 20 gives gear 2
		// and 24 − 20 = 4. update_panel recomputes tahometr with the capped gear before drawing.
		gear = speed >> 3;
		tahometr = ((gear + 1) << 3) - speed;

		if (gear > 5)
			gear = 5;

		dist += (speed_kof >> 4);

		// Crossing the lap length resets dist, reopens the pit window and counts a lap. On the
		// last lap it also stamps the time, ends the race and fills the results straight away.
		if (dist >= track_lap_laength[selected_track]) {
			pitWas = false;
			dist = 0;
			lap++;
			System.out.println("TIME: " + convertTime(System.currentTimeMillis() - race_time));
			if (lap >= track_laps[selected_track]) {
				player_race_time = System.currentTimeMillis() - race_time;
				game_state = GAME_STATE_END;
				update_race_end();
				end_race_time = System.currentTimeMillis();
			}
		}

		if (speed_kof >= 16) {
			fuel--;
			speed_kof = 0;
		}
		// Steering moves 3 px a frame above speed 10 and 1 px at 10 or below; pl_povorot 1
		// subtracts and 2 adds.
		switch (pl_povorot) {
		case 0:
			break;
		case 1:
			if (speed > 10)
				pl_x_now = -3;
			else
				pl_x_now = -1;
			break;
		case 2:
			if (speed > 10)
				pl_x_now = +3;
			else
				pl_x_now = +1;
			break;
		default:
			break;
		}
		
		// The lean frame builds up over four frames of steering and unwinds the same way.
		if (pl_povorot != 0) {
			if (pl_state < 4) {
				pl_state++;
			}
		} else {
			if (pl_state > 0) {
				pl_state--;
			}
		}

		// With an empty tank, braking is forced while get_x_cord(1) is greater than the sprite's
		// width.
		if (ImgPlayerBounds[pl_pov][pl_state][2] < get_x_cord(1)) {
			if (fuel <= 0) {
				speed_vec = zamedl;
			}
		}

		// Off-road test at band 1. If its left edge is right of the car's centre, or its right
		// edge (x + ElWidth[1]) is left of it, the car brakes and speed is capped at 40. With pl_x
		// −20 on a straight, band 1's left edge is 64 − 55 − 20 = −11, so the car is on the road.
		if (get_x_cord(1) > SCR_W2 && speed > 0) {
			speed_vec = zamedl;
			if (speed > 40)
				speed = 40;
		} else if ((get_x_cord(1) + ElWidth[1]) < SCR_W2 && speed > 0) {
			speed_vec = zamedl;
			if (speed > 40)
				speed = 40;
		}

		// In a curve, where the offset at band 0's sample point differs from band 1's, a speed
		// above 30 carries the car with the road offset 1 unit ahead, or 2 units ahead above speed
		// 50.
		if (get_dist_cord(dist + dist_of_sighte[0]) != get_dist_cord(dist + dist_of_sighte[1]) && speed > 0) {
			if (speed > 50) {
				if (get_dist_cord(dist + 1) > 0)
					pl_x_now += get_dist_cord(dist + 2);
				else
					pl_x_now += get_dist_cord(dist + 2);
			} else if (speed > 30) {
				if (get_dist_cord(dist + 1) > 0)
					pl_x_now += get_dist_cord(dist + 1);
				else
					pl_x_now += get_dist_cord(dist + 1);
			}
		}
	}

	private static final void update_player() {
		pl_x += pl_x_now;
	}
	
	/**
	 * When the current pause or hide began; showNotify and the pause key measure the paused time
	 * from it when play resumes.
	 */
	long pause_time;
	
	/**
	 * Shifts every running timer by the time spent hidden, so the countdown, pit stop and race
	 * time do not count it, and stamps pause_time anew, so the unpause key adds only the time
	 * paused since. It does not clear bPaused, so play resumes only on the pause key.
	 */
	protected void showNotify() {
		super.showNotify();
		semafor_time += System.currentTimeMillis() - pause_time;
		pitStartTime += System.currentTimeMillis() - pause_time;
		race_time += System.currentTimeMillis() - pause_time;
		pause_time = System.currentTimeMillis();
	}
	
	protected void hideNotify() {
		super.hideNotify();
		// Pausing here also stamps pause_time, which the next showNotify uses for its shift.
		bPaused = true;
		pause_time = System.currentTimeMillis();
		Snd.stopAll();
	}
	
	/*================================================================
	 * *************************** COLISSION
	 ********************************/

	private static final int uskor = 1;
	/**
	 * Speed-vector values shared by the player's speed_vec and the enemies' en_speed_vec. ravno is
	 * 0, the value start_new_race leaves in en_speed_vec.
	 */
	private static final int zamedl = -1;
	private static final int ravno = 0;

	/**
	 * First resolves the player against each enemy, then every ordered pair of enemies, so each
	 * pair is visited both as (i, n) and as (n, i). Distances, speeds and sideways deltas are
	 * changed in place, before update_player and update_enemies apply them. Exceptions are printed
	 * and end that loop.
	 */
	private static final void check_colisions() {
		try {
			for (int i = 0; i < en_count; i++) {
				if (collision_detection(i)) { // CHECK COLIDE
					// The hit test already places the enemy 1 to 5 units ahead. Within 3 units the
					// player slips past by 3, and the enemy drops back 10 and loses 30 speed or
					// falls to 5: from dist 100 with the enemy at 102, dist becomes 103 and the
					// enemy 92. At 4 or 5 units ahead the player is pushed back 3 and loses 10
					// speed, and the enemy moves 5 further ahead.
					if (dist + 4 > en_dist[i]) { // plajer come from beck or front
						dist += 3;
						en_dist[i] -= 10;
						if (en_speed[i] > 30)
							en_speed[i] -= 30;
						else
							en_speed[i] = 5;
					} else {
						dist -= 3;
						if (speed > 10)
							speed -= 10;
						en_dist[i] += 5;
					}
					// When both cars move sideways the same way, the deltas are adjusted by small
					// amounts that depend on which side the enemy is on. Otherwise the player's
					// sideways move is reversed (halved at ±10) and the enemy's is set to −5.
					if (en_sdvig_now[i] > 0 && pl_x_now > 0) { // player move right
						if (en_x[i] + en_x_sdvig[i] > SCR_W2) { // player come to enemy from left
							if (pl_x_now != 10) {
								pl_x_now = -1;
								en_sdvig_now[i] += 5;
							} else {
								pl_x_now += 2;
								en_sdvig_now[i] += 2;
							}
						} else {
							if (en_sdvig_now[i] != 10) {
								en_sdvig_now[i] = -5;
								pl_x_now += 1;
							} else {
								en_sdvig_now[i] = 2;
								pl_x_now += 2;
							}
						}
					} else if (en_sdvig_now[i] < 0 && pl_x_now < 0) {
						if (en_x[i] + en_x_sdvig[i] < SCR_W2) {
							if (pl_x_now != -10) {
								pl_x_now = 1;
								en_sdvig_now[i] -= 5;
							} else {
								pl_x_now = 0;
							}
							en_sdvig_now[i] -= 2;
							pl_x_now = -2;
						} else {
							if (en_sdvig_now[i] != -10) {
								en_sdvig_now[i] = 5;
								pl_x_now -= 1;
							} else {
								en_sdvig_now[i] = -2;
								pl_x_now -= 2;
							}
						}
					} else {
						// EL MODE TO OPOSITE
						if (pl_x_now != 10 && pl_x_now != -10) {
							pl_x_now = -pl_x_now;
						} else {
							pl_x_now = pl_x_now >> 1;
						}
						if (en_sdvig_now[i] != -10 && en_sdvig_now[i] != 10) {
							en_sdvig_now[i] = -5;
						} else {
							en_sdvig_now[i] = -5;
						}
					}
					// Each player collision plays the crash sound.
					sndStolknovenie.play();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			for (int i = 0; i < en_count; i++) {
				for (int n = 0; n < en_count; n++) {
					if (collision_detection_enemies(i, n)) {
						// The car behind moves back by its speed >> 3 and slows by 30, or drops to
						// 10. The car ahead moves forward by its own speed >> 3. At speeds 40
						// behind and 24 ahead, that is 5 units back and 3 forward.
						if (en_dist[n] > en_dist[i]) {
							en_dist[n] += en_speed[n] >> 3;
							en_dist[i] -= en_speed[i] >> 3;
							if (en_speed[i] > 30)
								en_speed[i] -= 30;
							else
								en_speed[i] = 10;
						} else {
							en_dist[n] -= en_speed[n] >> 3;
							en_dist[i] += en_speed[i] >> 3;
							if (en_speed[n] > 30)
								en_speed[n] -= 30;
							else
								en_speed[n] = 10;
						}

						// The pair's sideways deltas are adjusted only when both cars move the
						// same way.
						if (en_sdvig_now[i] > 0 && en_sdvig_now[n] > 0) {
							if (en_x[i] + en_x_sdvig[i] > en_x[n] + en_x_sdvig[n]) {
								if (en_sdvig_now[n] != 10) {
									en_sdvig_now[n] -= 1;
									en_sdvig_now[i] += 1;
								} else {
									en_sdvig_now[n] += 2;
									en_sdvig_now[i] += 2;
								}
							} else {
								if (en_sdvig_now[i] != 10) {
									en_sdvig_now[i] -= 1;
									en_sdvig_now[n] += 1;
								} else {
									en_sdvig_now[i] += 2;
									en_sdvig_now[n] += 2;
								}
							}
						} else if (en_sdvig_now[i] < 0 && en_sdvig_now[n] < 0) {
							if (en_x[i] + en_x_sdvig[i] < en_x[n] + en_sdvig_now[n]) {// left
								if (en_sdvig_now[n] != -10) {
									en_sdvig_now[n] += 1;
									en_sdvig_now[i] -= 1;
								} else {
									en_sdvig_now[i] -= 2;
								}
								en_sdvig_now[n] -= 2;
							} else {
								if (en_sdvig_now[i] != -10) {
									en_sdvig_now[i] += 1;
									en_sdvig_now[n] -= 1;
								} else {
									en_sdvig_now[i] = -2;
									en_sdvig_now[n] -= 2;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Left x of band EL: the screen centre, plus the curve offset at that band's sample distance,
	 * minus its half width, plus pl_x. A negative EL is treated as 0.
	 */
	public static final int get_x_cord(int EL) {
		if (EL < 0)
			EL = 0;
		return SCR_W2 + get_dist_cord(dist + dist_of_sighte[EL]) - ElHalfWidth[EL] + pl_x;

	}

	/**
	 * Works like get_x_cord for a marker y_otn units ahead, but approximates the road's half width
	 * as (118 − y_otn) >> 1 instead of using a band table.
	 */
	public static final int get_x_cord_stolb(int y_otn) {
		return SCR_W2 + get_dist_cord(dist + y_otn) - ((118 - y_otn) >> 1) + pl_x;

	}

	/**
	 * Reads an unsigned 16-bit count, then that many strings in DataInputStream's UTF format,
	 * replacing text and numtexts. The stream is looked up through class_'s class, so the path
	 * resolves like any other resource of that class.
	 */
	public static void loadText(Object class_, String url) throws IOException {
		InputStream stream = class_.getClass().getResourceAsStream(url);
		DataInputStream in = new DataInputStream(stream);
		numtexts = in.readUnsignedShort();
		text = new String[numtexts];
		for (int i = 0; i < numtexts; i++) {
			text[i] = in.readUTF();
		}
		in.close();
	}
	
	/**
	 * Returns null if the image cannot be read; drawImage and renderSubImage skip null images.
	 * After each load it asks for a garbage collection and prints the free memory.
	 */
	public static final Image loadImage(String str){
		Image tmp = null;
		try{
			tmp = Image.createImage(str);
			System.gc();
			System.out.println("loaded>" + str + " < > " + Runtime.getRuntime().freeMemory());
		}catch(IOException e){
			e.printStackTrace();
		}
		return tmp;
	}
	
    /**
     * Updates run inside paint, and this loop requests a repaint every 50 ms, about 20 frames a
     * second, the pace the game's per-frame movement is measured for.
     */
    public void run() {
		// Stamped here, so the logo timings in update_logo count from when the thread starts.
		logo_time = System.currentTimeMillis();
    	while (true) {
			// repaint only requests a paint; the drawing and the game updates run when the system
			// calls paint.
			repaint();
				
			try{
				Thread.sleep(50);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Draws one cell of a sprite sheet; bounds holds the cell's x, y, width and height inside the
     * image. The anchor is applied to the cell's size, the clip is narrowed to the cell's target
     * rectangle, and the whole image is drawn shifted by the cell's origin so only that cell
     * shows. For cell {45, 0, 45, 20} centred at x 64, x becomes 64 − 22 = 42 and the image is
     * drawn at 42 − 45 = −3.
     */
    public static final void renderSubImage(Graphics g, Image img, int[] bounds, int x, int y, int anchor) {
        final int X = 0, Y = 1, W = 2, H = 3;

		if(img == null){
			return;
		}
        g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
        x += getAnchorX(bounds[W], anchor);
        y += getAnchorY(bounds[H], anchor);
        g.clipRect(x, y, bounds[W], bounds[H]);
        // Nothing is drawn when the narrowed clip has no width, as when a cell lies wholly off the
        // screen sideways.
        if ((g.getClipWidth() | g.getClipWidth()) > 0) {
            x -= bounds[X];
            y -= bounds[Y];

			g.drawImage(img, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    public static final void setClip(Graphics g, int[] bounds) {
        g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    /**
     * Offset from the anchor x to the left edge: half the width for HCENTER, the full width for
     * RIGHT, otherwise 0. HCENTER is tested first.
     */
    public static final int getAnchorX(int param, int anchor) {
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            return -(param >>> 1);
        }
        if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            return -param;
        }
        return 0;
    }

    /**
     * Offset from the anchor y to the top edge: half the height for VCENTER, the full height for
     * BOTTOM, otherwise 0. A combined BOTTOM | TOP anchor, which render_stolbiki passes, resolves
     * to bottom.
     */
    public static final int getAnchorY(int param, int anchor) {
        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            return -(param >>> 1);
        }
        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            return -param;
        }
        return 0;
    }

	/**
	 * Label for the left soft key, bottom-anchored at y 119, 3 px below SCR_HEIGHT.
	 */
	public static void drawCmdL(String c, Graphics g) {
		g.setFont(fntSmallBold);
		g.setColor(0xFFFFFF);
		g.drawString(c, 5, 119, Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Label for the right soft key, right-anchored at x 123 and at the same height as the left
	 * one.
	 */
	public static void drawCmdR(String c, Graphics g) {
		g.setFont(fntSmallBold);
		g.setColor(0xFFFFFF);
		g.drawString(c, 123, 119, Graphics.BOTTOM | Graphics.RIGHT);
	}
	
	/**
	 * During a race the title sits in an 88×18 box with a 1 px white border, so it can be read
	 * over the road; in other scenes it is drawn straight onto the screen.
	 */
	public static void drawTitle(String c, Graphics g) {
        g.setFont(fntMediumBold);
        g.setColor(0xffffff);
        g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
		if(scene == AtomikCanvas.SCENE_GAME) {
			g.fillRect(20, 0, 88, 18);
			g.setColor(0);
			g.fillRect(20 + 1, 0, 88 - 2, 18 - 1);
		}
		g.setColor(0xffffff);
        g.drawString(c, SCR_W2, 0, Graphics.HCENTER | Graphics.TOP);
    }
    
    /**
     * Frees the menu images first so both sets are never held at once, then loads the race images
     * and the scenery strip for track_fones[selected_track]. convert_track reads selected_track,
     * so the track must be chosen before this runs. ImgPanel is not reloaded here; the race uses
     * the copy load_menu_data loaded.
     */
    private static void load_game_data(){
		loaded = false;
		loaded_scene = SCENE_GAME;	
		ImgGameLogo = null;
		ImgCompanyLogo = null;
		ImgLogo = null;
		ImgMenuBar = null;
		ImgMenuBackground = null;
		ImgMenuPointer = null;
		ImgMenuTracksStrelki = null;
		System.gc();

        ImgPlayer = loadImage("/player1.png");
        ImgSky = loadImage("/sky.png");
        ImgGrass = loadImage("/grass.png");
        ImgCornerLeft = loadImage("/corner_l.png");
        ImgCornerRight = loadImage("/corner_r.png");
        ImgStolbiki = loadImage("/bachki.png");
		// A track_fones value outside 0–3 leaves ImgFones null, and renderSubImage then skips the
		// scenery.
		switch(track_fones[selected_track]){
			case 0:
				ImgFones = loadImage("/fone_sand.png");
				break;
			case 1:
				ImgFones = loadImage("/fone_green.png");
				break;
			case 2:
				ImgFones = loadImage("/fone_mount.png");
				break;
			case 3:
				ImgFones = loadImage("/fone_sky.png");
				break;
		}
        
        ImgSemafor = loadImage("/semafor.png");
        ImgGearRamka = loadImage("/gear_ramka.png");
        ImgEnemies = loadImage("/enemies.png");
		ImgStrelki = loadImage("/strelki.png");
		ImgPitStop = loadImage("/pitstop.png");

		convert_track();
		loaded = true;
    }

    /**
     * Frees the race images and track_short, then loads the menu images together with ImgPanel,
     * which the races also use. The company logo is loaded only at start-up, while scene is still
     * −1 or the logo scene.
     */
    private static void load_menu_data(){
		loaded = false;
		loaded_scene = SCENE_MENU;	
		ImgPlayer = null;
		ImgSky = null;
		ImgGrass = null;
		ImgCornerLeft = null;
		ImgCornerRight = null;
		ImgPanel = null;
		ImgStolbiki = null;
		ImgFones = null;
		ImgSemafor = null;
		ImgGearRamka = null;
		ImgEnemies = null;
		ImgStrelki = null;	
		ImgPitStop = null;	
		track_short = null;
		System.gc();

        ImgGameLogo = loadImage("/game_logo.png");
		if (scene == SCENE_LOGO || scene == -1) {
        	ImgCompanyLogo = loadImage("/logo.png");
			ImgLogo = ImgCompanyLogo;
        }
		ImgMenuBar = loadImage("/menu_bar.png");
		ImgMenuBackground = loadImage("/background.png");
		ImgMenuPointer = loadImage("/menu_pointer.png");
		ImgMenuTracksStrelki = loadImage("/strelki_small.png");
		ImgPanel = loadImage("/torpeda.png");
		loaded = true;
    }

	/**
	 * Resets the clip to the full screen before drawing, because renderSubImage leaves it narrowed
	 * to its last cell.
	 */
	private static void drawImage(Graphics g, Image img, int x, int y, int a){
		if(img != null){
			g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
			g.drawImage(img, x, y, a);
		}
	}

	/**
	 * Race images: load_game_data loads them and load_menu_data sets them to null. ImgPanel is
	 * declared here but loaded by load_menu_data.
	 */
	public static Image  ImgPlayer = null,
			ImgSky = null,
			ImgGrass = null,
			ImgCornerLeft = null,
			ImgCornerRight = null,
			ImgPanel = null,
			ImgStolbiki = null,
			ImgFones = null,
			ImgSemafor = null,
			ImgGearRamka = null,
			ImgEnemies = null,
			ImgStrelki = null,	
			ImgPitStop = null;
	
	/**
	 * Menu and logo images: load_menu_data loads them and load_game_data drops them. ImgLogo
	 * points at whichever logo is currently shown.
	 */
	public static Image ImgGameLogo = null,
			ImgCompanyLogo = null,
			ImgLogo = null,
			ImgMenuBar = null,
			ImgMenuBackground = null,
			ImgMenuPointer = null,
			ImgMenuTracksStrelki = null;


	/**
	 * Four marker frames as {x, y, width, height}, picked by stolb_y / 10, so a marker grows from
	 * 4 to 8 px wide as it comes closer.
	 */
	public static final int[][] ImgBachkiBounds = new int[][] { { 0, 0, 4, 11 },
			{ 4, 0, 4, 11 },
			{ 8, 0, 6, 11 },
			{ 14, 0, 8, 11 }
		};

	/**
	 * Two start-light frames, chosen by a semafor_state value of 0 or 1.
	 */
	public static final int[][] ImgSemaforBounds = new int[][] { { 0, 0, 15, 20 },
			{ 15, 0, 15, 20 }
		};

	/**
	 * The left and right arrow cells of the small arrow sheet used on the track-select screen.
	 */
	public static final int[][] ImgMenuTracksStrelkiBounds = new int[][] { { 0, 0, 8, 15 },
			{8, 0, 8, 15}
		};

	/**
	 * One scenery cell per track_fones value. render_background cuts the source from the cell at
	 * the track's index and places it using row 1's size.
	 */
	public static final int[][] ImgFonesBounds = new int[][] { { 0, 0, SCR_WIDTH, 24 },//0
			{ 0, 0, SCR_WIDTH, 25 },//1
			{ 0, 0, SCR_WIDTH, 25 },//2
			{ 0, 0, SCR_WIDTH, 26 }//3
		};

	/**
	 * Player frames indexed [pl_pov][pl_state]: two rows of five, where state 0 is the frame shown
	 * when not steering. The frame widths, 43 to 45 px, give collision_detection its half width.
	 */
	public static final int[][][] ImgPlayerBounds = new int[][][] {
			{{45, 83, 43, 21},{45, 0, 45, 20},{45, 20, 44, 21},{45, 41, 44, 21},{45, 62, 43, 21}},
			{{2, 83, 43, 21},{0, 0, 45, 20},{1, 20, 44, 21},{1, 41, 44, 21},{1, 62, 44, 21}}			
		};

	/**
	 * Enemy frames indexed [en_type][en_pos]: three car types at four sizes, from 43×21 for size 0
	 * down to 30×12 for size 3.
	 */
	public static final int[][][] ImgEnemiesBounds = new int[][][] {
			{{ 0, 0, 43, 21 }, { 0, 21, 41, 18 }, { 0, 39, 35, 16 }, { 0, 55, 30, 12 }},
			{{ 44, 0, 43, 21 }, { 44, 21, 40, 18 }, { 44, 39, 35, 16 }, { 44, 55, 30, 12 }},
			{{ 88, 0, 43, 21 }, { 88, 21, 40, 18 }, { 88, 39, 35, 16 }, { 88, 55, 30, 12 }},
		};

	/**
	 * Curve arrows indexed [direction][size]: row 0 for positive curve steps and row 1 for
	 * negative ones, with columns growing with the size of the step.
	 */
	public static final int[][][] ImgStrelkiBounds = new int[][][] {
			{{1, 1, 17, 27}, {20, 1, 26, 27}, {48, 6, 28, 22}},
			{{1, 30, 17, 27}, {20, 31, 26, 26}, {48, 36, 28, 21}}
		};

	/**
	 * System fonts fetched once at class load and reused by every screen.
	 */
	public static final Font fntSmall = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN,
			Font.SIZE_SMALL);

	public static final Font fntSmallBold = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD,
			Font.SIZE_SMALL);

	public static final Font fntMedium = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN,
			Font.SIZE_MEDIUM);

	public static final Font fntMediumBold = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD,
			Font.SIZE_MEDIUM);

	/**
	 * Rows in each results table: six enemies plus the player.
	 */
	public static final int _HS_MAX_POSITIONS = 7;
	private static String[] _HS_names = new String[_HS_MAX_POSITIONS];
	/**
	 * Enemy number for each results row, −1 for the player's row. After a race, tournament points
	 * are handed out by these numbers.
	 */
	private static int[] _HS_numbs = new int[_HS_MAX_POSITIONS];
	/**
	 * Either race times in milliseconds or tournament points, depending on which table was built
	 * last.
	 */
	private static long[] _HS_scores = new long[_HS_MAX_POSITIONS];
	/**
	 * Row where addPlayer placed the player, highlighted on both tables; −1 until addPlayer runs.
	 */
	private static int _HS_iActiveIndex = -1;
	/**
	 * The value addPlayer will insert, set by tryAddScores.
	 */
	private static long _HS_iActiveScores = 0;

	/**
	 * Index of the current track into every per-track array: 0 to 17, and 18 after the last
	 * tournament race.
	 */
	private static int selected_track = 0;

	/**
	 * When the finish title appeared; render_race_end waits one second from it.
	 */
	private static long end_race_time = 0;

	/**
	 * Quick race until the player picks otherwise; saved with the settings.
	 */
	private static int selected_game_type = type_quick_race;

	/**
	 * Number of tracks; a tournament ends once selected_track reaches it.
	 */
	private static final int race_count = 18;

	/**
	 * Track names from the string table, in the same order as every per-track array.
	 */
	private static String[] track_names;
	/**
	 * Length strings shown on the track-select screen; nothing else uses them.
	 */
	private static final String[] track_length = {
											"5,303","5,543","5,417","4,933","4,627","3,340",
											"5,148","4,361","4,192","4,411",
											"5,141","4,574","4,381",
											"6,973","5,793","5,451","5,807","4,309"};
	/**
	 * Laps per race for each track.
	 */
	private static final byte[] track_laps = {3,3,2,3,4,4,3,4,3,4,3,4,4,2,2,3,2,2};
	/**
	 * Scenery choice for each track, 0 to 3, which selects both the image file and its
	 * ImgFonesBounds cell.
	 */
	private static final byte[] track_fones = {1,3,0,1,3,1,2,1,1,3,3,1,0,1,1,3,2,2};
	
	/**
	 * Lap length of each track in track units. It sets the size of track_short and the point where
	 * dist and en_dist wrap. convert_track expands each track's run lengths into an array of this
	 * size, so they must add up to no more than it.
	 */
	private static final short[] track_lap_laength = { 3574, 4361, 4493, 3439, 5493,
													4256, 4293, 3423, 4104,4790
													,3969,3617,3960
													,3918,3061,4225,3888,4649};

	/**
	 * Cumulative sideways offset at each track unit of the current lap. convert_track builds it
	 * and load_menu_data sets it to null.
	 */
	private static short[] track_short;

	/**
	 * loaded is false while a loader runs and true once it finishes; render_loading waits for it
	 * before switching to loaded_scene.
	 */
	private static boolean loaded = false;
	private static int loaded_scene = 0;

	/**
	 * Pause flag for the race. The pause key flips it and hideNotify sets it; while it is true,
	 * update_game does nothing.
	 */
	public static	boolean		bPaused = false;

	/**
	 * Sound effects created once and played from the game code, for example on braking,
	 * accelerating, collisions and pit stops.
	 */
	public static final Snd sndVictory = new Snd("/sndVictory.mid", false);
	public static final Snd sndRazgon = new Snd("/sndRazgon.mid", false);
	public static final Snd sndZastavka = new Snd("/sndZastavka.mid", false);
	public static final Snd sndStart = new Snd("/sndStart.mid", false);
	public static final Snd sndStolknovenie = new Snd("/sndStolknovenie.mid", false);
	public static final Snd sndBenzin = new Snd("/sndBenzin.mid", false);
	public static final Snd sndTormoz = new Snd("/sndTormoz.mid", false);

	/**
	 * Arrow offsets on the track-select screen; a key pushes one outward and each draw resets
	 * both.
	 */
	private static int sel_tracl_r_x = 30;
	private static int sel_tracl_l_x = -30;

	/**
	 * Which page of a results table is shown: true for rows 0–3, false for rows 4–6. The up and
	 * down keys flip these flags.
	 */
	private static boolean _HS_Active = true;
	private static boolean _Pnt_Active = true;

	/**
	 * Last help page index; the pages run from 0 to 5 and wrap in both directions.
	 */
	private static final int _HLP_MAX_PAGES = 5;
	private static int _HLP_iActivePage = 0;

	/**
	 * Rev-counter value. render_tahometr lights 9 − tahometr bars for values 1 to 7 and all eight
	 * bars for any other value. At speed 70 with gear capped at 5 it is 48 − 70 = −22, so all
	 * eight bars light.
	 */
	private static int tahometr = 0;
	
	/**
	 * Frame counter for the dashboard. render_panel draws only when it is 5 and then restarts the
	 * count, so the panel is redrawn every fifth frame unless something sets it back to 5.
	 */
	private static int panel_step = 5;

	/** ********************************************************
	 * Процедура обработки нажатия функциональных клавиш.
	 */
	
	protected final void keyPressed(int keyCode) {
		// Key groups: the digit 1 group accepts or pauses, the digit 3 group goes back, 2 and 8
		// move up and down or accelerate and brake, 4 and 6 move sideways or steer, # toggles the
		// map and 5 enters the pits. The negative codes listed next to each digit trigger the same
		// actions.
		switch (keyCode) {
		case -23:
		case -21:
		case '1':
			switch (scene) {
			case SCENE_GAME:
				// On resume, the time spent paused is added to all three timers. A 4000 ms pause
				// moves race_time 4000 ms later, so the race clock does not count it.
				bPaused = !bPaused;
				if(bPaused) {
					pause_time  = System.currentTimeMillis();
				} else {
					semafor_time += System.currentTimeMillis() - pause_time;
					pitStartTime += System.currentTimeMillis() - pause_time;
					race_time += System.currentTimeMillis() - pause_time;
				}
				break;
			case SCENE_MENU:
				// 6 − menu_length is 0 when Continue is shown and 1 when it is not, so position 0
				// maps to m_Continue or m_NewGame.
				switch (selected_menu_item + (6 - menu_length)) {
				case m_Continue:
					scene = SCENE_LOADING;
					// Continue resumes the tournament at the saved selected_track with a fresh
					// race.
					load_game_data();
					start_new_race();
					break;
				case m_NewGame:
					scene = SCENE_SELECT_GAME_TYPE;
					break;
				case m_Highscores:
					try{ 
						// Builds the points table: enemies sorted by ascending points go into
						// slots 5 down to 0, then the player is inserted by points, which also
						// moves the scene to the points table.
						sort(1);
						for (int i = 0; i < en_count; i++) {
							_HS_scores[(5 - i)] = en_points[en_Z_buffer[i]];
							_HS_names[5 - i] = en_names[en_Z_buffer[i]];
						}
						tryAddScores(player_points);
						addPlayer(player_name);
					}catch(Exception e){}
					scene = SCENE_POINTS;
					break;
				case m_Settings:
					scene = SCENE_SETTINGS;
					break;
				case m_Help:
					scene = SCENE_HELP;
					break;
				case m_About:
					scene = SCENE_ABOUT;
					break;
				case m_Exit:
					try {
						Midlet.instance.destroyApp(true);
					} catch (MIDletStateChangeException e) {
						e.printStackTrace();
					}
					break;
				}
				break;
			case SCENE_SETTINGS:
				// The sound row also flips the sound setting, which Snd.getSoundOn then reports.
				if (selected_setting == _setMap) {
					set_map = !set_map;
				} else {
					set_sound = !set_sound;
					Snd.flipSoundOn();
				}
				break;
			case SCENE_SELECT_TRACK:
				scene = SCENE_LOADING;
				// load_game_data runs before start_new_race here, and convert_track inside it
				// reads the track just chosen.
				load_game_data();
				start_new_race();
				break;
			case SCENE_SELECT_GAME_TYPE:
				if (selected_game_type == type_quick_race) {
					scene = SCENE_SELECT_TRACK;
				} else {
					scene = SCENE_LOADING;
					// start_new_tournament sets selected_track before load_game_data builds
					// track_short from it.
					start_new_tournament();
					load_game_data();
				}
				break;
			case SCENE_INPUT_NAME:
				_INP_doKeyAccept();
				break;
			case SCENE_POINTS:
				scene = SCENE_MENU;
				break;
			}
			break;
		case -22:
		case '3':
			switch (scene) {
			case SCENE_GAME:
				// Leaving a race drops the race images; once loading is done, render_loading moves
				// to the menu.
				load_menu_data();
				scene = SCENE_LOADING;
				break;
			case SCENE_MENU:
				switch (selected_menu_item + (6 - menu_length)) {
				case m_Continue:
					scene = SCENE_LOADING;
					load_game_data();
					start_new_race();
					break;
				case m_NewGame:
					scene = SCENE_LOADING;
					scene = SCENE_SELECT_GAME_TYPE;
					break;
				case m_Highscores:
					try{ 
						sort(1);
						for (int i = 0; i < en_count; i++) {
							_HS_scores[(5 - i)] = en_points[en_Z_buffer[i]];
							_HS_names[5 - i] = en_names[en_Z_buffer[i]];
						}
						tryAddScores(player_points);
						addPlayer(player_name);
					}catch(Exception e){}
					scene = SCENE_POINTS;
					break;
				case m_Settings:
					scene = SCENE_SETTINGS;
					break;
				case m_Help:
					scene = SCENE_HELP;
					break;
				case m_About:
					scene = SCENE_ABOUT;
					break;
				case m_Exit:
					try {
						Midlet.instance.destroyApp(true);
					} catch (MIDletStateChangeException e) {
						e.printStackTrace();
					}
					break;
				}
				break;
			case SCENE_HIGHSCORES:
				// Only a tournament awards points. Rows 0–5 of the time table earn 10, 6, 4, 3, 2
				// and 1: to an enemy by its _HS_numbs number, or to the player when the number is
				// −1. The seventh row gets nothing. The table is then rebuilt as points,
				// tryAddScores and addPlayer move the scene to it, and break skips the switch to
				// the menu.
				if (selected_game_type == type_tournament) {
					// award points for the finished race by finishing position
					try {
						if (_HS_numbs[0] != -1) {
							en_points[_HS_numbs[0]] += 10;
						} else {
							player_points += 10;
						}
						if (_HS_numbs[1] != -1) {
							en_points[_HS_numbs[1]] += 6;
						} else {
							player_points += 6;
						}
						if (_HS_numbs[2] != -1) {
							en_points[_HS_numbs[2]] += 4;
						} else {
							player_points += 4;
						}
						if (_HS_numbs[3] != -1) {
							en_points[_HS_numbs[3]] += 3;
						} else {
							player_points += 3;
						}
						if (_HS_numbs[4] != -1) {
							en_points[_HS_numbs[4]] += 2;
						} else {
							player_points += 2;
						}
						if (_HS_numbs[5] != -1) {
							en_points[_HS_numbs[5]]++;
						} else {
							player_points++;
						}
						sort(1);
						for (int i = 0; i < en_count; i++) {
							_HS_scores[(5 - i)] = en_points[en_Z_buffer[i]];
							_HS_names[5 - i] = en_names[en_Z_buffer[i]];
						}
						tryAddScores(player_points);
						addPlayer(player_name);
					} catch (Exception e) {
					}
					break;
				}
				scene = SCENE_MENU;
				break;
			case SCENE_SETTINGS:
				save_settings();
				scene = SCENE_MENU;
				break;
			case SCENE_HELP:
			case SCENE_TOURNAMENT_END:
				scene = SCENE_MENU;
				break;
			case SCENE_SELECT_TRACK:
				scene = SCENE_SELECT_GAME_TYPE;
				break;
			case SCENE_SELECT_GAME_TYPE:
				scene = SCENE_MENU;
				break;
			case SCENE_ABOUT:
				scene = SCENE_MENU;
				break;
			case SCENE_INPUT_NAME:
				// Commits the entered characters as the player's name.
				player_name = _INP_value.toString();
				scene = SCENE_MENU;
				break;
			case SCENE_POINTS:
				// render_race_end has already advanced selected_track, so after the eighteenth
				// race it equals race_count and the tournament ends. The reset and save there also
				// mean the menu no longer offers Continue.
				if (selected_track < race_count && selected_game_type == type_tournament) {
					load_game_data();
					scene = SCENE_LOADING;
					start_new_race();
				} else {
					selected_track = 0;
					selected_game_type = type_quick_race;
					save_settings();
					scene = SCENE_TOURNAMENT_END;
				}
				break;
			}
			break;
		case -6:
		case '8':
			switch (scene) {
			case SCENE_GAME:
				speed_vec = zamedl;
				break;
			case SCENE_HIGHSCORES:
				_HS_Active = !_HS_Active;
				break;
			case SCENE_SETTINGS:
				// Flips between the two rows, 0 and 1.
				selected_setting = Math.abs(selected_setting - 1);
				break;
			case SCENE_HELP:
				// Next help page, wrapping from 5 back to 0.
				if (_HLP_iActivePage < _HLP_MAX_PAGES) {
					_HLP_iActivePage++;
				} else {
					_HLP_iActivePage = 0;
				}
				break;
			case SCENE_SELECT_GAME_TYPE:
				selected_game_type = Math.abs(selected_game_type - 1);
				break;
			case SCENE_INPUT_NAME:
				// The name grid has five rows, and the last has only four cells (x 0–3). Moving
				// into the last row clamps x to 3, and moving down from it wraps to row 0.
				if (_INP_iCurY == 4) {
					_INP_iCurY = 0;
				} else {
					if (_INP_iCurY == 3 && (_INP_iCurX > 3)) {
						_INP_iCurX = 3;
					}
					_INP_iCurY++;
				}
				break;
			case SCENE_POINTS:
				_Pnt_Active = !_Pnt_Active;
				break;
			}
			break;
		case -5:
		case '6':
			switch (scene) {
			case SCENE_GAME:
				pl_povorot = 1; // L
				pl_pov = 0;
				break;
			case SCENE_MENU:
				// Wraps from menu_length, the last position, back to 0.
				if(selected_menu_item < menu_length){
					selected_menu_item++;
				} else {
					selected_menu_item = 0;
				}
				break;
			case SCENE_SELECT_TRACK:
				// Nudges the right arrow outward for one frame and selects the next track,
				// wrapping from the last track to the first.
				sel_tracl_r_x += 5;

				if (selected_track < track_names.length - 1)
					selected_track++;
				else
					selected_track = 0;
				break;
			case SCENE_INPUT_NAME:
				// Moves right across six columns, or four on the last row, wrapping at the end.
				if (_INP_iCurY < 4) {
					if (_INP_iCurX == 5) {
						_INP_iCurX = 0;
					} else {
						_INP_iCurX++;
					}
				} else {
					if (_INP_iCurX == 3) {
						_INP_iCurX = 0;
					} else {
						_INP_iCurX++;
					}
				}
				break;
			}
			break;
		case -2:
		case '4':
			switch (scene) {
			case SCENE_GAME:
				pl_povorot = 2; // R
				pl_pov = 1;
				break;
			case SCENE_MENU:
				if(selected_menu_item > 0){
					selected_menu_item--;
				} else {
					// Wraps from 0 to the last position.
					selected_menu_item = menu_length;
				}
				break;
			case SCENE_SELECT_TRACK:
				sel_tracl_l_x -= 5;
				if (selected_track > 0) {
					selected_track--;
				} else {
					selected_track = track_names.length - 1;
				}
				break;
			case SCENE_INPUT_NAME:
				// Moves left, wrapping to column 5, or to column 3 on the last row.
				if (_INP_iCurX <= 0) {
					if (_INP_iCurY < 4) {
						_INP_iCurX = 5;
					} else {
						_INP_iCurX = 3;
					}
				} else {
					_INP_iCurX--;
				}
				break;
			}
			break;
		case -1:
		case '2':
			switch (scene) {
			case SCENE_GAME:
				speed_vec = uskor;
				break;
			case SCENE_HIGHSCORES:
				_HS_Active = !_HS_Active;
				break;
			case SCENE_SETTINGS:
				selected_setting = Math.abs(selected_setting - 1);
				break;
			case SCENE_HELP:
				if (_HLP_iActivePage > 0) {
					_HLP_iActivePage--;
				} else {
					_HLP_iActivePage = _HLP_MAX_PAGES;
				}
				break;
			case SCENE_SELECT_GAME_TYPE:
				selected_game_type = Math.abs(selected_game_type - 1);
				break;
			case SCENE_INPUT_NAME:
				// Moving up from the first row wraps to the last row, where x is clamped to 3.
				if (_INP_iCurY <= 0) {
					_INP_iCurY = 4;
					if(_INP_iCurX > 3) {
						_INP_iCurX = 3;
					}
				} else {
					_INP_iCurY--;
				}
				break;
			case SCENE_POINTS:
				_Pnt_Active = !_Pnt_Active;
				break;
			}
			break;
		// The map toggle works in any scene.
		case KEY_POUND:
			set_map = !set_map;
			break;
		case KEY_NUM5:
			switch (scene) {
			case SCENE_GAME:
				// The pit key works only while render_stop_to_pit has marked the pit window as
				// open.
				if (pitdist) {
					pitStartTime = System.currentTimeMillis();
					game_state = GAME_STATE_PITSTOP;
					sndBenzin.play();
					System.out.println("!!! PIT STOP !!!");
				}
				break;
			}
			break;
		}
	}

	/***********************************************************
	 * Процедура обработки отпускания функциональных клавиш.
	 */
	protected final void keyReleased(int keyCode) {
		// Only the gas, brake and steering keys matter here: releasing gas or brake sets ravno,
		// and releasing a steering key straightens the car. Any other key returns straight away.
		if (!(keyCode == KEY_NUM2 || keyCode == -1 || keyCode == KEY_NUM4
				|| keyCode == -2 || keyCode == -5 || keyCode == KEY_NUM6
				|| keyCode == -6 || keyCode == KEY_NUM8)) {
			return;
		}
		switch (keyCode) {
		case -1:
		case KEY_NUM2:
		case -6:
		case KEY_NUM8:
			speed_vec = ravno;
			break;
		case -2:
		case KEY_NUM4:
			pl_povorot = 0;
			break;
		case -5:
		case KEY_NUM6:
			pl_povorot = 0;
			break;
		}
	}

	/***********************************************************
	 * Процедура обработки удержания функциональных клавиш.
	 */
	protected final void keyRepeated(int keyCode) {
	}

	/**
	 * Six help pages chosen by _HLP_iActivePage, with a previous-page hint at the top and a
	 * next-page hint at the bottom when those pages exist. Page 5 draws the dashboard image with
	 * labels placed around it, so it needs ImgPanel loaded.
	 */
	private static final void render_help(Graphics g) {
        g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
        drawImage(g, ImgMenuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
        drawCmdR(text[textMenu], g);
        if (_HLP_iActivePage > 0) {
	        g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
	        g.setFont(fntSmallBold);
	        g.setColor(0xffff00);
	        g.drawString(text[textPrevPage], SCR_W2, -3, Graphics.HCENTER|Graphics.TOP);
        }
        if (_HLP_iActivePage < _HLP_MAX_PAGES) {
        	g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
        	g.setFont(fntSmallBold);
        	g.setColor(0xffff00);
        	g.drawString(text[textNextPage], SCR_W2, 89, Graphics.HCENTER|Graphics.TOP);
    	}
		g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
        int iLeft = 7;
		int iTop = 18;
        switch (_HLP_iActivePage) {
        case 0:
            iTop = 8;
            g.setFont(fntSmallBold);
            g.setColor(0xffffff);
            g.drawString(text[textControls], SCR_W2, iTop, Graphics.HCENTER|Graphics.TOP);
            iTop += g.getFont().getHeight() + 5;
            g.setFont(fntSmall);
                        g.drawString(text[textHlpLeft], iLeft, iTop, Graphics.LEFT | Graphics.TOP);
                        iTop += g.getFont().getHeight();
                        g.drawString(text[textHlpRight], iLeft, iTop, Graphics.LEFT | Graphics.TOP);
                        iTop += g.getFont().getHeight();
                        g.drawString(text[textHlpGas], iLeft, iTop, Graphics.LEFT | Graphics.TOP);
                        iTop += g.getFont().getHeight();
    
            break;
        case 1:
            g.setFont(fntSmallBold);
            g.setColor(0xffffff);
            g.drawString(text[textControls], SCR_W2, iTop, Graphics.HCENTER|Graphics.TOP);
            iTop += g.getFont().getHeight() + 5;
            g.setFont(fntSmall);
                        g.drawString(text[textHlpBreak], iLeft, iTop, Graphics.LEFT | Graphics.TOP);
                        iTop += g.getFont().getHeight();
                        g.drawString(text[textHlpPitstop], iLeft, iTop, Graphics.LEFT | Graphics.TOP);
                        iTop += g.getFont().getHeight() + 7;

            break;
        case 2:
            g.setFont(fntSmallBold);
            g.setColor(0xffffff);
            g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
            g.drawString(text[textPOINTS], SCR_W2, iTop-3, Graphics.HCENTER | Graphics.TOP);
            iTop += g.getFont().getHeight() ;
            g.setFont(fntSmall);
            g.drawString(text[textHlpFirst], iLeft, iTop, Graphics.LEFT | Graphics.TOP);
            iTop += g.getFont().getHeight();
            g.drawString(text[textHlpSecond], iLeft, iTop, Graphics.LEFT | Graphics.TOP);
            iTop += g.getFont().getHeight();
            g.drawString(text[textHlpThird], iLeft, iTop, Graphics.LEFT | Graphics.TOP);
            break;
        case 3:
            g.setFont(fntSmallBold);
            g.setColor(0xffffff);
            g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
            g.drawString(text[textPOINTS], SCR_W2, iTop-3, Graphics.HCENTER | Graphics.TOP);
            iTop += g.getFont().getHeight() ;
            g.setFont(fntSmall);
            g.drawString(text[textHlpFourth], iLeft, iTop, Graphics.LEFT | Graphics.TOP);
            iTop += g.getFont().getHeight();
            g.drawString(text[textHlpFifth], iLeft, iTop, Graphics.LEFT | Graphics.TOP);
            iTop += g.getFont().getHeight();
            g.drawString(text[textHlpSixth], iLeft, iTop, Graphics.LEFT | Graphics.TOP);
            iTop += g.getFont().getHeight() + 7;

            break;
        case 4:
            g.setFont(fntSmallBold);
            g.setColor(0xffffff);
            g.drawString(text[textHlpHotKeys], SCR_W2, iTop-3, Graphics.HCENTER|Graphics.TOP);
            iTop += g.getFont().getHeight() + 5;
            g.setFont(fntSmall);
            g.drawString(text[textHlpMap], iLeft, iTop, Graphics.LEFT | Graphics.TOP);
            iTop += g.getFont().getHeight() + 10;
            break;
        case 5:
            g.setFont(fntSmallBold);
            g.setColor(0xffffff);
            g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
            g.drawString(text[textHlpIndicator], SCR_W2, iTop-5, Graphics.HCENTER|Graphics.TOP);
            drawImage(g, ImgPanel, SCR_W2, 45, Graphics.HCENTER | Graphics.TOP);
            g.drawString(text[textHlpfuel], 25, 46+ImgPanel.getHeight(), Graphics.LEFT | Graphics.TOP);
            g.drawString(text[textHlpgear], 125, 46+ImgPanel.getHeight(), Graphics.RIGHT | Graphics.TOP);
            g.drawString(text[textHlplap], SCR_W2, 46+ImgPanel.getHeight(), Graphics.HCENTER | Graphics.TOP);
            g.drawString(text[textHlptahometr], 125, 46, Graphics.RIGHT | Graphics.BOTTOM);
            g.drawString(text[textHlpposition], 2, 46, Graphics.LEFT | Graphics.BOTTOM);
            break;
	}
	}

	/**
	 * Scrolls the markers down by the distance covered since the last call, wrapping each one from
	 * 36 back to 0. If dist went backwards, after a lap reset or a collision push, dist_last is
	 * lowered first so the markers do not move back. Where the curve offsets 4 and 24 units ahead
	 * differ, the markers stand 20 px off the road, otherwise closer. Within 30 units of the lap
	 * end the wide spacing is used and track_short is not read.
	 */
	public static final void update_stolbiki() {
		if(dist_last > dist) {
			dist_last = dist;
		}
		for (int i = 0; i < stolb_y.length; i++) {
			stolb_y[i] += (dist - dist_last);
			if (stolb_y[i] >= 36)
				stolb_y[i] = 0;
			if(dist + 30 < track_lap_laength[selected_track]) {
			if(track_short[dist + 4]!=track_short[dist + 24]) {
			if(i<stolb_y.length>>1) {
				stolb_x[i] = get_x_cord_stolb(36 - stolb_y[i]) - 20;
			} else {
				// The right-hand markers add an approximate road width, 118 − (26 − stolb_y), to
				// the left-edge x.
				stolb_x[i] = get_x_cord_stolb(36 - stolb_y[i]) + 20 + (118 - (26 - stolb_y[i]));
			}
			} else {
			if(i<stolb_y.length>>1) {
				stolb_x[i] = get_x_cord_stolb(36 - stolb_y[i]) - 10;				
			} else {
				stolb_x[i] = get_x_cord_stolb(36 - stolb_y[i]) + 2 + (118 - (26 - stolb_y[i]));
			}
			}
			} else {
			if(i<stolb_y.length>>1) {
				stolb_x[i] = get_x_cord_stolb(36 - stolb_y[i]) - 20;
				
			} else {
				stolb_x[i] = get_x_cord_stolb(36 - stolb_y[i]) + 20 + (118 - (26 - stolb_y[i]));
			}
			}
		} 
		dist_last = dist;

	}

	/**************************************************************
	 * рисуем все столбики
	 */
	public static final void render_stolbiki(Graphics g) {
		for (int i = stolb_y.length - 1; i >= 0; i--) {
			renderSubImage(g, ImgStolbiki, ImgBachkiBounds[stolb_y[i] / 10], stolb_x[i],
					SCR_HEIGHT - ImgPanel.getHeight() - ImgGrass.getHeight() + stolb_y[i], Graphics.BOTTOM | Graphics.TOP);
		}
	}
	
	/**
	 * Integer in [min, max], both ends included. The mask clears the sign bit so the remainder is
	 * never negative: rnd(500, 2000) gives 500 plus a value from 0 to 1500.
	 */
	public static int rnd(int min, int max) {
		return min + (_rnd.nextInt() & 0x7FFFFFFF) % (max - min + 1);
	}

	/**
	 * Sideways offset of track unit offset relative to the player's unit: track_short[offset] −
	 * track_short[dist]. offset is raised to at least 1 and, past the lap end, set to 0 so it
	 * reads from the lap start; a negative dist is reset to 0 here. Within 50 units of the lap end
	 * every call returns 0, so the last stretch is drawn straight. With track_short at 10 at dist
	 * and 22 twelve units further on, a band sampling there shifts 12 px right.
	 */
	public static int get_dist_cord(int offset) {
		if(offset<1) offset=1;
		if(offset>track_lap_laength[selected_track] - 1) offset=0;
        if(dist<0) dist=0;
        try{
            if (track_lap_laength[selected_track] - dist > 50){
                return (track_short[offset] - track_short[dist]);
            } else {
                if (Math.abs(track_short[offset] - track_short[dist]) <= 100){
                    return (0);
                } else {
                    return 0;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            return 0;
        }
	}
	/**
	 * Recomputes tahometr with gear already capped at 5.
	 */
	private static final void update_panel(){
		tahometr = ((gear+1)<<3)-speed;
	}

	/**
	 * Eight bars from x 75 to 117, 6 px apart: four green, two yellow and two red. Each early
	 * return stops drawing once 9 − tahometr bars are lit.
	 */
	private static final void render_tahometr(Graphics g){
		g.setColor(0x0048F820);
		g.fillRect(75, SCR_HEIGHT - ImgPanel.getHeight() + 8, 5, 8);
		if(tahometr==7) return;
		g.fillRect(81, SCR_HEIGHT - ImgPanel.getHeight() + 8, 5, 8);
		if(tahometr==6) return;
		g.fillRect(87, SCR_HEIGHT - ImgPanel.getHeight() + 8, 5, 8);
		if(tahometr==5) return;
		g.fillRect(93, SCR_HEIGHT - ImgPanel.getHeight() + 8, 5, 8);
		if(tahometr==4) return;
		g.setColor(0x00FFF200);
		g.fillRect(99, SCR_HEIGHT - ImgPanel.getHeight() + 8, 5, 8);
		if(tahometr==3) return;
		g.fillRect(105, SCR_HEIGHT - ImgPanel.getHeight() + 8, 5, 8);
		if(tahometr==2) return;
		g.setColor(0x00F02000);
		g.fillRect(111, SCR_HEIGHT - ImgPanel.getHeight() + 8, 5, 8);
		if(tahometr==1) return;
		g.fillRect(117, SCR_HEIGHT - ImgPanel.getHeight() + 8, 5, 8);
	}

	/**
	 * Draws speed × 5, the gear frame at x 74 + 8 · gear, fuel as fuel >> 6 (red below 20, so once
	 * fuel is under 1280), the player's position, the lap count and the rev bars.
	 */
	private static final void render_panel(Graphics g) {
		if(panel_step==5){
			g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
			drawImage(g, ImgPanel, 0, SCR_HEIGHT - ImgPanel.getHeight(), Graphics.LEFT | Graphics.TOP);

			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			g.setColor(0x0048F820);
			g.drawString("" + speed * 5, 26,
					SCR_HEIGHT - ImgPanel.getHeight() + 5, Graphics.LEFT | Graphics.TOP);
			drawImage(g, ImgGearRamka, 74+8*gear, 102, Graphics.LEFT
					| Graphics.TOP);
			g.setColor(0x00F8F840);
			int f= (fuel >> 6);
			if(f<0) f=0;
			if(f<20) g.setColor(0xff0000);
			g.drawString("" + f, 29, 99, Graphics.LEFT | Graphics.TOP);
			g.setColor(0x00F8F840);
			g.drawString("" + (player_position() + 1), 9, SCR_HEIGHT - ImgPanel.getHeight() + 14,
					Graphics.LEFT | Graphics.TOP);

			g.drawString("" + (lap + 1) + "/" + track_laps[selected_track], 51, 99, Graphics.LEFT | Graphics.TOP);
			update_panel();
			render_tahometr(g);
			panel_step=0;
		}
		panel_step++;
	}

	/**
	 * The pit window runs from 201 to 349 units into each lap, until a stop has been made on that
	 * lap.
	 */
	private static final void render_stop_to_pit(Graphics g) {
		if (dist > 200 && dist < 350 && !pitWas) {
			drawImage(g, ImgPitStop, SCR_W2, 5, Graphics.HCENTER | Graphics.TOP);
			pitdist = true;
		} else {
			pitdist = false;
		}
	}

	/**
	 * The player's place minus one: the number of enemies on a later lap plus those on the same
	 * lap further along.
	 */
	private static final int player_position() {
		int n = 0;
		for (int i = 0; i < en_count; i++) {
			if (en_lap[i] > lap) {
				n++;
				System.out.println("LAP!!!");
			}
		}
		for (int i = 0; i < en_count; i++) {
			if (en_dist[i] > dist && en_lap[i] == lap) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Applies the sideways deltas left by pre_update_enemies and check_colisions.
	 */
	private static final void update_enemies() {
		for(int i=0;i<en_count;i++){
			en_x_sdvig[i] += en_sdvig_now[i];
		}
	}
	
	/**
	 * Highest band whose running height in ElHeight_saldo is at or below y. y 20 gives band 3 (19
	 * ≤ 20 < 24), and any y below 0 gives band 0.
	 */
	private static final int road_el_at_y(int y){
		for(int i=r_el_cnt-1;i>=0;i--){
			if(y>=ElHeight_saldo[i]){
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Band whose sample distance equals st − dist rounded down to an even number, or −1 if there
	 * is none. With st 0 and dist 1, −1 rounds down to −2 and picks band 0.
	 */
	private static final int road_el_at_dist(int st){
		for(int i=0;i<r_el_cnt;i++){
			if((st-dist)>>1<<1==dist_of_sighte[i]){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Expands the current track's runs into track_short: run i lasts _track[i] units and adds
	 * _step[i] to the offset at each of them. Lengths {3, 2} with steps {0, 2} give 0, 0, 0, 2, 4.
	 * Entries past the total keep 0, and the prints after the loop need at least one unit.
	 */
	private static final void convert_track() {
		track_short = new short[track_lap_laength[selected_track]];
		short now = 0;
		int cont = 0;
		short[] _track = track_lngth[selected_track];
		short[] _step = track_step[selected_track];
		for (int i = 0; i < _track.length; i++) {
			for (int j = 0; j < _track[i]; j++) {
				now += _step[i];
				track_short[cont] = now;
				cont++;
			}
		}
		System.out.println("DAT I > " + cont);
		System.out.println("DAT  > " + track_short[cont - 1]);
		System.out.println("DAT mem  > " + Runtime.getRuntime().freeMemory());
	}
	
	/**
	 * Name of the record store that holds the single settings record.
	 */
	private static final String _SET_STORE_NAME = "set";
	
	//ПЕРЕМЕННЫЕ ДЛЯ ДВИЖЕНИЯ ВПРАВО ВЛЕВО
	private static int _INP_iCurX = 0;
    /**
     * Column and row of the highlighted key on the name grid: rows 0 to 4, columns 0 to 5, or 0 to
     * 3 on the last row.
     */
    private static int _INP_iCurY = 0;
    
    //КООРДИНАТЫ ОТРИСОВКИ ТЕКСТОВЫХ ПОЛЕЙ
	private static final int _INP_DISPLAY_LEFT = 20;
    /**
     * Layout origins on the name screen; the grid's first key sits at (25, 20), with 16 px between
     * keys.
     */
    private static final int _INP_DISPLAY_TOP = 5;
    private static final int _INP_KEYB_LEFT = 25;
    private static final int _INP_KEYB_TOP = 20;
    
    //СТРОКА ВВОДА
	private static final StringBuffer _INP_value = new StringBuffer("");
    /**
     * Longest name _INP_doKeyAccept will accept.
     */
    private static final int _INP_max_value_length = 4;
    
    /**
     * Blink counter for the name caret, cycling from 0 to 3; the caret shows on two frames out of
     * every four.
     */
    private static byte cursor = 0;
    
	/**
	 * Run lengths for track 14 of track_lngth. With italy_step, the first 335 units are straight
	 * and the next 30 bend by 2 each, reaching an offset of 60. These lengths add up to exactly
	 * 3061, that track's lap length.
	 */
	private static final short[] italy_lngth = {  
											335,
											30,
											33,
											55,
											130,
											188,
											230,
											16,
											19,
											163,
											25,
											19,
											29,
											114,
											30,
											190,
											37,
											328,
											25,
											19,
											49,
											15,
											30,
											489,
											44,
											22,
											105,
											77,
											215
											};
	/**
	 * Per-unit step for each run above; it has the same number of entries as italy_lngth, 29.
	 */
	private static final short[] italy_step = {  
											0,
											2,
											-3,
											0,
											1,
											1,
											0,
											-2,
											2,
											0,
											2,
											0,
											2,
											0,
											3,
											0,
											-1,
											0,
											-2,
											0,
											2,
											0,
											-2,
											0,
											2,
											0,
											2,
											1,
											0
								
								};

	/**
	 * Run lengths for track 8 of track_lngth, read together with usa_step.
	 */
	private static final short[] usa_lngth = {  
											433,
											69,
											43,
											30,
											50,
											60,
											93,
											80,
											37,
											27,
											36,
											99,
											39,
											158,
											31,
											40,
											53,
											60,
											53,
											66,
											525,
											68,
											74,
											50,
											30,
											85,
											180,
											25,
											31,
											70,
											148,
											120,
											52,
											262,
											388,
											439
											};
	/**
	 * Per-unit steps for the usa runs, paired entry by entry with usa_lngth.
	 */
	private static final short[] usa_step = {  
											0,
											3,
											0,
											-1,
											-3,
											0,
											2,
											0,
											2,
											0,
											1,
											0,
											2,
											0,
											-1,
											-3,
											-1,
											-2,
											0,
											3,
											0,
											-2,
											0,
											3,
											0,
											-3,
											0,
											3,
											0,
											1,
											0,
											2,
											1,
											0,
											1,
											0
								
								};

	/**
	 * Run lengths for track 0 of track_lngth, read together with australia_step.
	 */
	private static final short[] australia_lngth = {  
											240,
											35,
											80,
											137,
											150,
											78,
											36,
											72,
											32,
											105,
											44,
											90,
											35,
											61,
											44,
											26,
											34,
											51,
											31,
											142,
											182,
											32,
											15,
											47,
											140,
											46,
											56,
											84,
											125,
											27,
											55,
											24,
											177,
											55,
											199,
											39,
											137,
											50,
											124,
											35,
											60,
											50,
											292
								};
	/**
	 * Steps for the australia runs; they reach ±4, the largest step render_strelki maps to an
	 * arrow.
	 */
	private static final short[] australia_step = {  
											0,
											3,
											-2,
											0,
											1,
											0,
											4,
											0,
											-3,
											0,
											2,
											0,
											1,
											0,
											-1,
											0,
											3,
											-1,
											0,
											1,
											0,
											3,
											0,
											-2,
											0,
											-1,
											0,
											-1,
											0,
											-2,
											0,
											2,
											0,
											1,
											0,
											3,
											0,
											2,
											0,
											-4,
											0,
											2,
											0
								};
										

	/**
	 * Run lengths for track 1 of track_lngth, read together with malaysia_step.
	 */
	private static final short[] malaysia_lngth = {  
											294,
											100,
											19,
											60,
											20,
											265,
											300,
											50,
											134,
											90,
											108,
											45,
											38,
											93,
											243,
											20,
											70,
											21,
											346,
											52,
											52,
											140,
											44,
											40,
											222,
											40,
											79,
											170,
											43,
											662,
											78,
											423
								};
	/**
	 * Per-unit steps for the malaysia runs, paired entry by entry with malaysia_lngth.
	 */
	private static final short[] malaysia_step = {  
											0,
											3,
											0,
											-3,
											0,
											2,
											0,
											3,
											0,
											-1,
											-2,
											-1,
											0,
											2,
											0,
											3,
											0,
											2,
											0,
											-3,
											0,
											1,
											0,
											3,
											0,
											-2,
											0,
											1,
											3,
											0,
											-3,
											0
								};

	/**
	 * Run lengths for track 13 of track_lngth, read together with belgium_step.
	 */
	private static final short[] belgium_lngth = {  
											89,
											50,
											122,
											27,
											174,
											50,
											75,
											50,
											130,
											40,
											420,
											48,
											40,
											45,
											35,
											178,
											80,
											76,
											55,
											42,
											53,
											130,
											60,
											67,
											80,
											195,
											66,
											40,
											45,
											112,
											40,
											73,
											60,
											49,
											53,
											75,
											33,
											130,
											89,
											104,
											60,
											103,
											45,
											80,
											18,
											13,
											40,
											13,
											10,
											46,
											45,
											65
								};
		/**
		 * Per-unit steps for the belgium runs, paired entry by entry with belgium_lngth.
		 */
		private static final short[] belgium_step = {  
											0,
											3,
											0,
											1,
											0,
											-1,
											2,
											-1,
											0,
											1,
											0,
											2,
											-2,
											0,
											2,
											0,
											3,
											0,
											-2,
											0,
											1,
											0,
											-2,
											0,
											-1,
											0,
											2,
											-1,
											-2,
											0,
											2,
											0,
											2,
											0,
											1,
											0,
											1,
											0,
											-1,
											0,
											-2,
											0,
											1,
											0,
											-3,
											3,
											0,
											3,
											-3,
											0,
											-2,
											0
								};

	/**
	 * Run lengths for track 10 of track_lngth, read together with britain_step.
	 */
	private static final short[] britain_lngth = {  
											298,
											44,
											74,
											313,
											31,
											37,
											50,
											40,
											90,
											40,
											100,
											39,
											35,
											584,
											100,
											25,
											46,
											37,
											230,
											34,
											28,
											38,
											33,
											103,
											309,
											27,
											12,
											28,
											195,
											65,
											105,
											20,
											38,
											121,
											60,
											71,
											190,
											173,
											35,
											71
								};

	/**
	 * Per-unit steps for the britain runs, paired entry by entry with britain_lngth.
	 */
	private static final short[] britain_step = {  
											0,
											1,
											2,
											0,
											-1,
											0,
											2,
											0,
											-2,
											0,
											2,
											0,
											-1,
											0,
											2,
											1,
											0,
											-1,
											0,
											-3,
											0,
											3,
											0,
											2,
											0,
											-3,
											0,
											2,
											0,
											-2,
											0,
											-1,
											-2,
											0,
											-3,
											0,
											3,
											0,
											1,
											0
								};


	/**
	 * Run lengths for track 9 of track_lngth, read together with france_step.
	 */
	private static final short[] france_lngth = {  
											430,
											70,
											130,
											25,
											30,
											325,
											105,
											100,
											50,
											341,
											40,
											423,
											40,
											94,
											30,
											140,
											30,
											283,
											30,
											28,
											70,
											170,
											165,
											50,
											100,
											85,
											40,
											359,
											50,
											20,
											42,
											72,
											34,
											43,
											133,
											384,
											30,
											40,
											45,
											45,
											36,
											33
								};

	/**
	 * Per-unit steps for the france runs, paired entry by entry with france_lngth.
	 */
	private static final short[] france_step = {  
											0,
											-1,
											0,
											-1,
											0,
											2,
											1,
											0,
											1,
											0,
											1,
											0,
											3,
											0,
											1,
											0,
											-1,
											0,
											2,
											0,
											-2,
											-1,
											-2,
											0,
											1,
											0,
											-1,
											0,
											2,
											0,
											-2,
											0,
											-1,
											0,
											2,
											0,
											3,
											-3,
											-1,
											0,
											3,
											0
								};


	/**
	 * Run lengths for track 16 of track_lngth, read together with japan_step.
	 */
	private static final short[] japan_lngth = {  
											359,
											40,
											47,
											80,
											109,
											35,
											26,
											50,
											58,
											56,
											56,
											75,
											57,
											65,
											210,
											126,
											18,
											87,
											27,
											181,
											35,
											46,
											54,
											70,
											44,
											35,
											120,
											80,
											93,
											96,
											89,
											45,
											120,
											110,
											20,
											437,
											91,
											179,
											55,
											18,
											25,
											70,
											90,
											104
								};

	/**
	 * Per-unit steps for the japan runs, paired entry by entry with japan_lngth.
	 */
	private static final short[] japan_step = {  
											0,
											1,
											0,
											2,
											0,
											-1,
											0,
											2,
											0,
											-2,
											0,
											2,
											0,
											2,
											-1,
											0,
											1,
											0,
											3,
											0,
											-1,
											0,
											-3,
											0,
											-1,
											0,
											-1,
											0,
											-1,
											0,
											-2,
											0,
											-1,
											0,
											-1,
											0,
											-1,
											0,
											1,
											3,
											-3,
											2,
											1,
											0
								};


	/**
	 * Run lengths for track 6 of track_lngth, read together with europe_step.
	 */
	private static final short[] europe_lngth = {  
											409,
											20,
											80,
											40,
											86,
											30,
											36,
											37,
											113,
											79,
											45,
											30,
											98,
											32,
											231,
											70,
											73,
											23,
											40,
											189,
											185,
											48,
											81,
											250,
											60,
											52,
											29,
											331,
											50,
											89,
											38,
											56,
											300,
											55,
											359,
											21,
											21,
											56,
											144,
											29,
											24,
											45,
											209
								};

	/**
	 * Per-unit steps for the europe runs, paired entry by entry with europe_lngth.
	 */
	private static final short[] europe_step = {  
											0,
											1,
											0,
											-3,
											0,
											-1,
											0,
											-2,
											0,
											-3,
											0,
											2,
											0,
											1,
											0,
											-1,
											0,
											1,
											2,
											0,
											-1,
											0,
											-3,
											0,
											-1,
											0,
											1,
											0,
											-2,
											0,
											1,
											2,
											0,
											1,
											0,
											-3,
											3,
											1,
											0,
											2,
											1,
											2,
											0
								};


	/**
	 * Run lengths for track 11 of track_lngth, read together with germany_step.
	 */
	private static final short[] germany_lngth = {  
											341,
											55,
											401,
											36,
											25,
											43,
											35,
											158,
											400,
											244,
											38,
											264,
											36,
											21,
											38,
											140,
											21,
											32,
											50,
											42,
											15,
											44,
											283,
											60,
											30,
											183,
											24,
											31,
											30,
											61,
											34,
											27,
											38,
											54,
											37,
											67,
											70,
											109
								};

	/**
	 * Per-unit steps for the germany runs, paired entry by entry with germany_lngth.
	 */
	private static final short[] germany_step = {  
											0,
											1,
											0,
											3,
											1,
											0,
											-2,
											0,
											-1,
											0,
											3,
											0,
											2,
											0,
											-1,
											0,
											-3,
											0,
											-1,
											0,
											2,
											1,
											0,
											2,
											1,
											0,
											-1,
											-3,
											-2,
											0,
											-1,
											0,
											1,
											0,
											2,
											1,
											2,
											0
								};


	/**
	 * Run lengths for track 4 of track_lngth, read together with spain_step.
	 */
	private static final short[] spain_lngth = {895,
											63,
											48,
											70,
											96,
											455,
											279,
											103,
											140,
											226,
											100,
											169,
											115,
											132,
											69,
											42,
											61,
											228,
											63,
											62,
											613,
											26,
											20,
											33,
											202,
											58,
											142,
											54,
											175,
											86,
											213,
											128,
											327
								};

	/**
	 * Per-unit steps for the spain runs, paired entry by entry with spain_lngth.
	 */
	private static final short[] spain_step = {0,
											2,
											0,
											-1,
											0,
											1,
											0,
											2,
											1,
											0,
											-3,
											0,
											-1,
											0,
											-2,
											0,
											1,
											0,
											1,
											2,
											0,
											-1,
											-2,
											0,
											-1,
											0,
											1,
											2,
											0,
											1,
											0,
											1,
											0
								};

	/**
	 * Run lengths for track 17 of track_lngth, read together with brazil_step.
	 */
	private static final short[] brazil_lngth = {  
											347,
											54,
											47,
											53,
											42,
											300,
											671,
											62,
											123,
											117,
											370,
											165,
											33,
											137,
											66,
											47,
											95,
											47,
											83,
											126,
											62,
											121,
											160,
											211,
											47,
											91,
											71,
											103,
											17,
											90,
											89,
											272,
											120,
											210
								};
	/**
	 * Per-unit steps for the brazil runs, paired entry by entry with brazil_lngth.
	 */
	private static final short[] brazil_step = {  
											0,
											1,
											2,
											0,
											-2,
											1,
											0,
											2,
											0,
											1,
											0,
											-1,
											-2,
											0,
											-3,
											0,
											2,
											1,
											0,
											-1,
											-3,
											0,
											1,
											0,
											3,
											0,
											1,
											0,
											1,
											0,
											1,
											0,
											1,
											0
								};


	/**
	 * Run lengths for track 3 of track_lngth, read together with san_marino_step.
	 */
	private static final short[] san_marino_lngth = {  
											176,
											46,
											136,
											24,
											76,
											24,
											19,
											23,
											61,
											27,
											287,
											33,
											40,
											21,
											168,
											50,
											201,
											70,
											50,
											52,
											39,
											76,
											62,
											129,
											27,
											60,
											23,
											18,
											19,
											289,
											12,
											23,
											123,
											90,
											155,
											41,
											97,
											23,
											64,
											38,
											194,
											25,
											111,
											16,
											9,
											30,
											62
								};

	/**
	 * Per-unit steps for the san_marino runs, paired entry by entry with san_marino_lngth.
	 */
	private static final short[] san_marino_step = {  
											0,
											1,
											0,
											1,
											0,
											2,
											0,
											-1,
											0,
											1,
											0,
											1,
											0,
											-2,
											0,
											3,
											0,
											-1,
											0,
											0,
											2,
											0,
											1,
											0,
											-1,
											0,
											-3,
											0,
											1,
											0,
											-3,
											3,
											0,
											1,
											0,
											-1,
											0,
											3,
											0,
											3,
											0,
											-1,
											0,
											3,
											0,
											-3,
											0
								};


	/**
	 * Run lengths for track 7 of track_lngth, read together with canada_step.
	 */
	private static final short[] canada_lngth = {  
											81,
											100,
											50,
											33,
											20,
											64,
											100,
											21,
											139,
											22,
											18,
											17,
											102,
											35,
											78,
											122,
											44,
											25,
											23,
											340,
											155,
											23,
											63,
											180,
											230,
											72,
											60,
											59,
											62,
											122,
											32,
											98,
											48,
											481,
											18,
											10,
											16,
											260
								};

	/**
	 * Per-unit steps for the canada runs, paired entry by entry with canada_lngth.
	 */
	private static final short[] canada_step = {  
											0,
											1,
											0,
											-2,
											0,
											3,
											0,
											1,
											0,
											2,
											0,
											-2,
											0,
											-1,
											1,
											0,
											-2,
											0,
											2,
											1,
											0,
											2,
											-2,
											0,
											-1,
											0,
											3,
											0,
											-1,
											0,
											1,
											0,
											1,
											0,
											3,
											0,
											-3,
											0
								};


	/**
	 * Run lengths for track 5 of track_lngth, read together with monaco_step.
	 */
	private static final short[] monaco_lngth = {  
											94,
											110,
											30,
											20,
											139,
											37,
											89,
											41,
											73,
											86,
											75,
											58,
											85,
											40,
											75,
											59,
											43,
											57,
											182,
											52,
											77,
											22,
											70,
											52,
											28,
											62,
											19,
											24,
											170,
											78,
											80,
											100,
											178,
											38,
											158,
											19,
											17,
											17,
											10,
											11,
											16,
											278,
											35,
											61,
											32,
											68,
											20,
											12,
											13,
											20,
											133,
											22,
											28,
											24,
											83,
											75,
											46,
											21,
											22,
											13,
											12,
											16,
											69,
											14,
											26,
											75,
											347
								};

	/**
	 * Per-unit steps for the monaco runs, paired entry by entry with monaco_lngth.
	 */
	private static final short[] monaco_step = {  
											0,
											1,
											0,
											3,
											0,
											-1,
											0,
											1,
											-1,
											0,
											1,
											0,
											-1,
											-2,
											-1,
											0,
											2,
											1,
											0,
											2,
											-1,
											0,
											-3,
											1,
											2,
											0,
											1,
											2,
											0,
											1,
											0,
											1,
											0,
											1,
											0,
											-3,
											3,
											0,
											2,
											0,
											-1,
											0,
											-2,
											0,
											-1,
											0,
											-1,
											-2,
											0,
											2,
											0,
											2,
											0,
											-2,
											0,
											-1,
											0,
											-1,
											0,
											3,
											0,
											3,
											0,
											1,
											3,
											-1,
											1
								};


	/**
	 * Run lengths for track 12 of track_lngth, read together with hungary_step.
	 */
	private static final short[] hungary_lngth = {  
											329,
											210,
											188,
											120,
											33,
											44,
											614,
											60,
											124,
											37,
											20,
											66,
											25,
											206,
											30,
											19,
											43,
											98,
											56,
											69,
											21,
											28,
											158,
											70,
											90,
											44,
											215,
											105,
											230,
											111,
											104,
											191,
											202
								};

	/**
	 * Per-unit steps for the hungary runs, paired entry by entry with hungary_lngth.
	 */
	private static final short[] hungary_step = {  
											0,
											1,
											0,
											-2,
											-1,
											0,
											0,
											-2,
											0,
											1,
											2,
											1,
											2,
											0,
											2,
											0,
											-1,
											0,
											-1,
											0,
											1,
											2,
											0,
											-1,
											0,
											1,
											0,
											1,
											0,
											-2,
											0,
											2,
											0
								};

	/**
	 * Run lengths for track 2 of track_lngth, read together with bahrain_step.
	 */
	private static final short[] bahrain_lngth = {  
											361,
											33,
											47,
											25,
											69,
											28,
											445,
											25,
											210,
											49,
											65,
											36,
											55,
											157,
											51,
											262,
											54,
											34,
											27,
											86,
											45,
											450,
											18,
											21,
											15,
											79,
											112,
											165,
											102,
											17,
											20,
											37,
											623,
											28,
											49,
											30,
											563
								};

	/**
	 * Per-unit steps for the bahrain runs, paired entry by entry with bahrain_lngth.
	 */
	private static final short[] bahrain_step = {  
											0,
											3,
											0,
											-2,
											0,
											1,
											0,
											3,
											0,
											-1,
											1,
											0,
											-1,
											0,
											3,
											0,
											-1,
											0,
											-3,
											0,
											-1,
											0,
											-2,
											0,
											-1,
											0,
											-1,
											1,
											0,
											1,
											0,
											2,
											0,
											3,
											0,
											1,
											0
								};

	/**
	 * Run lengths for track 15 of track_lngth, read together with china_step.
	 */
	private static final short[] china_lngth = {  
											246,
											61,
											42,
											48,
											38,
											68,
											81,
											35,
											43,
											201,
											39,
											152,
											50,
											65,
											181,
											201,
											51,
											159,
											42,
											53,
											51,
											15,
											344,
											42,
											19,
											41,
											237,
											952,
											41,
											52,
											189,
											38,
											348
								};

	/**
	 * Per-unit steps for the china runs, paired entry by entry with china_lngth.
	 */
	private static final short[] china_step = {  
											0,
											1,
											1,
											2,
											2,
											3,
											-3,
											-1,
											-2,
											0,
											1,
											0,
											3,
											1,
											0,
											-2,
											0,
											2,
											0,
											-3,
											0,
											-2,
											0,
											-3,
											1,
											3,
											2,
											0,
											3,
											1,
											0,
											-2,
											0
								};
											
																		
	/**
	 * Run-length tables by track index, in the same order as track_names, track_laps and the other
	 * per-track arrays.
	 */
	private static final short[][] track_lngth = { australia_lngth, 
											malaysia_lngth,
											bahrain_lngth,
											san_marino_lngth,
											spain_lngth,
											monaco_lngth,
											europe_lngth,
											canada_lngth,
											usa_lngth,
											france_lngth,
											britain_lngth,
											germany_lngth,
											hungary_lngth,
											belgium_lngth,
											italy_lngth,
											china_lngth,
											japan_lngth,
											brazil_lngth
								};
	/**
	 * Step tables in the same track order; convert_track pairs entry i of one with entry i of the
	 * other.
	 */
	private static final short[][] track_step = { australia_step, 
											malaysia_step,
											bahrain_step,
											san_marino_step,
											spain_step,
											monaco_step,
											europe_step,
											canada_step,
											usa_step,
											france_step,
											britain_step,
											germany_step,
											hungary_step,
											belgium_step,
											italy_step,
											china_step,
											japan_step,
											brazil_step
								};


	// map outline points (x, y pairs) of each track
	private static final byte[] tr_usa = {17, 12, 16, 13, 15, 13, 14, 14, 13, 14, 12, 15, 11, 15, 10, 15, 9, 15, 8, 15, 7, 15, 6, 15, 5, 15, 4, 15, 3, 14, 2, 13, 1, 13, 0, 12, 0, 11, 0, 10, 0, 9, 1, 8, 2, 8, 3, 8, 4, 8, 5, 8, 6, 9, 6, 10, 5, 11, 5, 12, 6, 13, 7, 13, 8, 13, 9, 12, 9, 11, 8, 10, 8, 9, 9, 8, 10, 8, 11, 7, 12, 6, 11, 5, 10, 5, 9, 4, 9, 3, 10, 2, 11, 2, 12, 3, 13, 3, 14, 2, 14, 1, 15, 0, 16, 0, 17, 0, 18, 1, 18, 2, 19, 3, 19, 4, 20, 5, 21, 6, 21, 7, 21, 8, 21, 9, 21, 10, 20, 11, 19, 11, 18, 12};
    private static final byte[] tr_italy = {3, 9, 4, 8, 5, 7, 6, 6, 7, 5, 8, 4, 9, 3, 10, 2, 11, 1, 12, 0, 13, 0, 14, 0, 15, 0, 16, 1, 17, 2, 18, 3, 19, 4, 20, 5, 20, 6, 20, 7, 20, 8, 19, 9, 18, 10, 17, 10, 16, 9, 15, 9, 14, 9, 13, 8, 12, 8, 11, 8, 10, 8, 9, 9, 8, 10, 7, 11, 6, 12, 5, 13, 4, 14, 3, 15, 2, 15, 1, 15, 0, 14, 0, 13, 0, 12, 1, 11, 2, 10};
    private static final byte[] tr_hungary = {4, 3, 5, 3, 6, 2, 7, 2, 8, 1, 9, 1, 10, 0, 11, 0, 12, 0, 13, 0, 14, 1, 14, 2, 13, 3, 12, 3, 11, 4, 10, 4, 9, 5, 8, 5, 7, 6, 7, 7, 8, 8, 9, 8, 10, 9, 11, 9, 12, 10, 13, 10, 14, 11, 15, 12, 16, 13, 17, 13, 18, 13, 19, 13, 20, 13, 21, 14, 20, 15, 19, 15, 18, 15, 17, 15, 16, 15, 15, 15, 14, 15, 13, 15, 12, 15, 11, 14, 10, 14, 9, 14, 8, 15, 7, 15, 6, 15, 5, 14, 4, 14, 3, 14, 2, 14, 1, 13, 1, 12, 1, 11, 0, 10, 1, 9, 2, 9, 3, 8, 2, 7, 1, 7, 0, 6, 1, 5, 2, 4, 3, 4};
    private static final byte[] tr_britain = {18, 2, 19, 3, 20, 4, 20, 5, 21, 6, 21, 7, 21, 8, 21, 9, 20, 10, 19, 11, 18, 12, 17, 13, 16, 14, 15, 14, 14, 14, 13, 15, 12, 15, 11, 15, 10, 14, 9, 14, 8, 14, 7, 14, 6, 14, 5, 14, 4, 14, 3, 14, 2, 14, 1, 14, 0, 13, 1, 12, 1, 11, 1, 10, 0, 9, 0, 8, 0, 7, 0, 6, 1, 5, 2, 6, 3, 7, 4, 7, 5, 6, 6, 5, 7, 4, 8, 4, 9, 5, 10, 5, 11, 6, 12, 6, 13, 6, 14, 6, 15, 5, 15, 4, 14, 3, 13, 3, 12, 3, 11, 2, 11, 1, 12, 0, 13, 0, 14, 0, 15, 0, 16, 0, 17, 1};
    private static final byte[] tr_san_marino = {13, 3, 12, 3, 11, 3, 10, 2, 9, 2, 8, 2, 7, 2, 6, 2, 5, 3, 4, 3, 3, 4, 2, 5, 2, 6, 2, 7, 2, 8, 1, 9, 1, 10, 1, 11, 0, 12, 0, 13, 1, 14, 2, 14, 3, 14, 4, 14, 5, 13, 6, 13, 7, 14, 8, 14, 9, 14, 10, 14, 11, 14, 12, 13, 13, 12, 13, 11, 12, 10, 11, 10, 10, 9, 9, 9, 8, 8, 9, 7, 10, 7, 11, 7, 12, 7, 13, 7, 14, 7, 15, 7, 16, 7, 17, 7, 18, 6, 19, 5, 20, 4, 21, 3, 21, 2, 21, 1, 20, 0, 19, 0, 18, 1, 17, 1, 16, 2, 15, 2, 14, 3};
    private static final byte[] tr_malaysia = {7, 10, 6, 11, 5, 12, 4, 13, 3, 13, 2, 14, 1, 14, 0, 13, 1, 12, 2, 11, 2, 10, 1, 9, 0, 8, 0, 7, 0, 6, 0, 5, 0, 4, 1, 3, 2, 2, 3, 1, 4, 0, 5, 0, 6, 1, 7, 2, 7, 3, 8, 4, 9, 4, 10, 3, 11, 3, 12, 2, 12, 1, 13, 0, 14, 0, 15, 0, 16, 0, 17, 0, 18, 0, 19, 1, 20, 1, 21, 2, 21, 3, 20, 4, 19, 5, 18, 6, 17, 7, 16, 8, 17, 9, 18, 9, 19, 10, 20, 10, 21, 11, 21, 12, 21, 13, 20, 14, 19, 13, 18, 12, 17, 12, 16, 12, 15, 12, 14, 12, 13, 12, 12, 13, 11, 14, 10, 15, 9, 15, 8, 15, 7, 14, 8, 13, 9, 12, 10, 11, 11, 10, 12, 9, 13, 8, 14, 7, 15, 6, 15, 5, 14, 4, 13, 4, 12, 5, 11, 6, 10, 7, 9, 8, 8, 9};
    private static final byte[] tr_europe = {19, 5, 18, 6, 17, 6, 16, 7, 15, 6, 14, 5, 13, 6, 13, 7, 13, 8, 12, 9, 11, 10, 10, 10, 9, 11, 8, 11, 7, 12, 8, 13, 9, 14, 8, 15, 7, 15, 6, 15, 5, 15, 4, 15, 3, 15, 2, 15, 1, 15, 0, 14, 0, 13, 1, 12, 2, 12, 3, 11, 4, 11, 5, 10, 6, 10, 7, 9, 8, 9, 9, 8, 10, 8, 11, 7, 11, 6, 10, 5, 9, 5, 8, 4, 7, 3, 7, 2, 8, 1, 9, 0, 10, 0, 11, 1, 12, 1, 13, 2, 14, 2, 15, 3, 16, 3, 17, 3, 18, 2, 19, 2, 20, 2, 21, 3, 21, 4, 20, 5};
    private static final byte[] tr_germany = {3, 11, 2, 10, 1, 9, 0, 8, 0, 7, 0, 6, 1, 5, 2, 4, 3, 3, 4, 2, 5, 1, 6, 0, 7, 0, 8, 1, 9, 1, 10, 2, 11, 2, 12, 3, 13, 4, 14, 4, 15, 4, 16, 4, 17, 3, 18, 2, 19, 2, 20, 1, 21, 2, 21, 3, 20, 4, 19, 5, 18, 5, 17, 6, 16, 7, 15, 7, 14, 8, 15, 9, 15, 10, 14, 11, 13, 11, 12, 12, 11, 12, 10, 11, 9, 10, 8, 9, 7, 9, 6, 10, 7, 11, 8, 12, 9, 13, 10, 14, 9, 15, 8, 15, 7, 15, 6, 14, 5, 13, 4, 12};
    private static final byte[] tr_canada = {13, 2, 14, 2, 15, 1, 16, 1, 17, 0, 18, 0, 19, 1, 20, 2, 21, 3, 21, 4, 20, 5, 20, 6, 19, 7, 19, 8, 18, 9, 18, 10, 17, 11, 16, 12, 15, 13, 14, 14, 13, 15, 12, 15, 11, 15, 10, 15, 9, 14, 8, 13, 7, 13, 6, 12, 5, 12, 4, 13, 3, 14, 2, 15, 1, 15, 0, 14, 1, 13, 2, 12, 3, 11, 4, 10, 5, 9, 6, 8, 7, 7, 8, 6, 9, 5, 10, 4, 11, 3, 12, 3};
    private static final byte[] tr_australia = {15, 10, 14, 11, 13, 12, 12, 12, 11, 12, 10, 13, 9, 13, 8, 14, 7, 15, 6, 15, 5, 15, 4, 14, 3, 14, 2, 14, 1, 13, 1, 12, 1, 11, 0, 10, 0, 9, 1, 8, 1, 7, 2, 6, 3, 6, 4, 6, 5, 6, 6, 6, 7, 7, 8, 7, 9, 8, 10, 8, 11, 7, 12, 7, 13, 6, 14, 5, 14, 4, 14, 3, 15, 2, 16, 1, 17, 0, 18, 0, 19, 0, 20, 0, 21, 0, 21, 1, 21, 2, 21, 3, 20, 3, 19, 4, 19, 5, 19, 6, 18, 7, 17, 8, 16, 9};
    private static final byte[] tr_france = {16, 14, 15, 15, 14, 15, 13, 14, 12, 14, 11, 13, 10, 13, 9, 12, 8, 12, 7, 13, 6, 14, 5, 15, 4, 15, 3, 15, 2, 15, 1, 15, 0, 14, 0, 13, 0, 12, 0, 11, 0, 10, 0, 9, 1, 8, 2, 7, 3, 6, 4, 5, 5, 4, 6, 3, 7, 2, 8, 2, 9, 1, 10, 1, 11, 1, 12, 0, 13, 0, 14, 0, 15, 1, 15, 2, 14, 3, 13, 3, 12, 3, 11, 4, 10, 4, 9, 4, 8, 5, 7, 5, 6, 6, 5, 7, 4, 8, 3, 9, 2, 10, 2, 11, 2, 12, 3, 13, 4, 13, 5, 12, 6, 11, 7, 10, 8, 10, 9, 9, 10, 9, 11, 8, 12, 7, 13, 6, 14, 5, 15, 5, 16, 4, 17, 3, 18, 2, 18, 1, 19, 0, 20, 0, 21, 1, 21, 2, 20, 3, 19, 4, 18, 5, 18, 6, 17, 7, 16, 8, 16, 9, 16, 10, 17, 11, 18, 12, 18, 13, 17, 14};
    private static final byte[] tr_bahrain = {8, 13, 7, 14, 6, 14, 5, 14, 4, 14, 3, 14, 2, 13, 2, 12, 1, 11, 1, 10, 0, 9, 0, 8, 0, 7, 0, 6, 0, 5, 0, 4, 0, 3, 0, 2, 0, 1, 1, 0, 2, 0, 3, 0, 4, 1, 5, 2, 6, 3, 7, 4, 8, 5, 9, 6, 8, 7, 7, 7, 6, 8, 5, 8, 4, 8, 3, 9, 3, 10, 4, 11, 5, 11, 6, 11, 7, 11, 8, 10, 9, 10, 10, 10, 11, 10, 12, 9, 13, 9, 14, 9, 15, 9, 16, 8, 15, 7, 14, 6, 13, 5, 13, 4, 13, 3, 13, 2, 13, 1, 14, 0, 15, 1, 16, 2, 16, 3, 17, 4, 17, 5, 18, 6, 19, 7, 20, 8, 21, 9, 20, 10, 19, 11, 18, 11, 17, 11, 16, 11, 15, 12, 14, 12, 13, 12, 12, 12, 11, 13, 10, 13, 9, 13};
    private static final byte[] tr_spain = {15, 11, 14, 12, 13, 12, 12, 13, 11, 13, 10, 14, 9, 14, 8, 15, 7, 15, 6, 15, 5, 15, 4, 14, 3, 14, 2, 13, 1, 13, 0, 12, 0, 11, 0, 10, 0, 9, 0, 8, 0, 7, 1, 6, 2, 5, 3, 5, 4, 4, 5, 4, 6, 5, 6, 6, 6, 7, 5, 8, 4, 9, 3, 10, 3, 11, 4, 12, 5, 12, 6, 13, 7, 12, 7, 11, 7, 10, 7, 9, 8, 8, 9, 8, 10, 8, 11, 8, 12, 8, 13, 8, 14, 8, 15, 8, 16, 8, 17, 8, 18, 7, 18, 6, 17, 5, 17, 4, 16, 3, 15, 3, 14, 3, 13, 3, 12, 2, 12, 1, 13, 0, 14, 0, 15, 0, 16, 0, 17, 1, 18, 2, 19, 3, 19, 4, 20, 5, 20, 6, 21, 7, 21, 8, 20, 9, 19, 9, 18, 10, 17, 10, 16, 11};
    private static final byte[] tr_brazil = {5, 4, 4, 5, 3, 6, 2, 7, 1, 8, 0, 9, 0, 10, 0, 11, 1, 12, 1, 13, 2, 14, 3, 15, 4, 15, 5, 15, 6, 15, 7, 15, 8, 15, 9, 15, 10, 15, 11, 14, 12, 14, 13, 14, 14, 14, 15, 13, 16, 13, 17, 13, 18, 12, 18, 11, 17, 10, 16, 10, 15, 9, 14, 9, 13, 9, 12, 8, 11, 8, 10, 8, 9, 7, 9, 6, 8, 5, 9, 4, 10, 4, 11, 5, 12, 6, 13, 5, 13, 4, 14, 3, 15, 3, 16, 4, 15, 5, 15, 6, 16, 7, 17, 7, 18, 7, 19, 7, 20, 6, 21, 5, 21, 4, 21, 3, 21, 2, 20, 1, 19, 1, 18, 0, 17, 0, 16, 0, 15, 0, 14, 0, 13, 0, 12, 0, 11, 0, 10, 1, 9, 1, 8, 2, 7, 2, 6, 3};
    private static final byte[] tr_monaco = {0, 5, 0, 4, 0, 3, 0, 2, 1, 1, 2, 0, 3, 0, 4, 1, 5, 2, 6, 2, 7, 3, 8, 3, 9, 4, 10, 4, 11, 5, 12, 5, 13, 5, 14, 4, 14, 3, 14, 2, 15, 1, 16, 0, 17, 0, 18, 0, 19, 0, 20, 1, 21, 2, 21, 3, 21, 4, 20, 5, 19, 6, 18, 6, 17, 6, 16, 7, 15, 7, 14, 8, 13, 8, 12, 8, 11, 8, 10, 7, 9, 7, 8, 6, 7, 6, 6, 5, 5, 5, 4, 4, 3, 3, 2, 4, 2, 5, 2, 6, 2, 7, 2, 8, 2, 9, 2, 10, 2, 11, 2, 12, 2, 13, 2, 14, 1, 15, 0, 14, 0, 13, 0, 12, 0, 11, 0, 10, 0, 9, 0, 8, 0, 7, 0, 6};
    private static final byte[] tr_china = {7, 5, 8, 4, 8, 3, 9, 2, 9, 1, 10, 0, 11, 0, 12, 0, 12, 1, 11, 2, 12, 3, 13, 3, 14, 3, 15, 3, 16, 2, 17, 2, 18, 2, 19, 2, 20, 3, 20, 4, 19, 5, 18, 5, 17, 5, 16, 5, 15, 5, 14, 5, 13, 5, 12, 5, 11, 6, 11, 7, 12, 8, 12, 9, 11, 10, 10, 10, 9, 11, 9, 12, 10, 13, 11, 13, 12, 13, 13, 13, 14, 13, 15, 13, 16, 13, 17, 13, 18, 12, 19, 11, 20, 11, 21, 12, 21, 13, 21, 14, 20, 15, 19, 15, 18, 15, 17, 15, 16, 15, 15, 15, 14, 15, 13, 15, 12, 15, 11, 15, 10, 15, 9, 15, 8, 15, 7, 15, 6, 15, 5, 15, 4, 15, 3, 15, 2, 15, 1, 15, 0, 14, 1, 13, 2, 13, 3, 13, 4, 12, 4, 11, 5, 10, 5, 9, 6, 8, 6, 7, 7, 6};
    private static final byte[] tr_japan = {13, 0, 14, 0, 15, 0, 16, 0, 17, 0, 18, 0, 19, 0, 20, 0, 21, 1, 21, 2, 21, 3, 20, 4, 19, 4, 18, 4, 17, 4, 16, 3, 15, 3, 14, 4, 13, 4, 12, 4, 11, 4, 10, 5, 10, 6, 10, 7, 10, 8, 10, 9, 9, 10, 7, 9, 6, 9, 5, 8, 4, 7, 3, 7, 2, 8, 3, 9, 4, 10, 4, 11, 3, 12, 2, 12, 1, 12, 0, 13, 0, 14, 1, 15, 2, 15, 3, 15, 4, 15, 5, 14, 6, 13, 7, 12, 8, 12, 9, 11, 8, 8, 8, 7, 8, 6, 8, 5, 8, 4, 8, 3, 8, 2, 9, 1, 10, 0, 11, 0, 12, 0};
    private static final byte[] tr_belgium = {3, 13, 3, 14, 2, 15, 1, 15, 0, 14, 0, 13, 0, 12, 0, 11, 1, 10, 2, 9, 3, 8, 4, 7, 5, 6, 6, 5, 7, 4, 8, 3, 9, 3, 10, 2, 11, 2, 12, 1, 13, 1, 14, 0, 15, 0, 16, 0, 17, 0, 18, 1, 19, 2, 20, 3, 21, 4, 21, 5, 20, 6, 19, 6, 18, 5, 17, 4, 16, 3, 15, 3, 14, 3, 13, 4, 12, 4, 11, 5, 11, 6, 12, 7, 13, 7, 14, 8, 15, 8, 16, 8, 17, 9, 17, 10, 18, 11, 18, 12, 19, 13, 18, 14, 17, 14, 16, 13, 15, 13, 14, 12, 13, 11, 12, 10, 11, 9, 10, 9, 9, 10, 8, 10, 7, 11, 6, 11, 5, 12, 4, 12};
    /**
     * Map outlines by track index. render_select_track and render_map read them as x, y pairs, so
     * each needs an even length, and render_map spreads lap progress over the points in their
     * stored order.
     */
    private static final byte[][] tr_ = new byte[][] { tr_australia, tr_malaysia, tr_bahrain, tr_san_marino, tr_spain, tr_monaco
			,tr_europe, tr_canada, tr_usa, tr_france, tr_britain, tr_germany, tr_hungary, tr_belgium, tr_italy, tr_china
			,tr_japan, tr_brazil
		};

	
    /**
     * Draws the entered name with a blinking caret, then the first 28 characters of text[textABC]
     * on a grid of six per row at 16 px spacing, and a rounded box around the selected key. The
     * box's y uses 28 + row · 16, so its top lines up with the key text at 20 + row · 16.
     * Exceptions, such as a character string that is too short, are printed and end the drawing.
     */
    private static void render_input_name(Graphics g) {
    	String s = text[textABC];
        try {
        	drawImage(g, ImgMenuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
            
            drawCmdL(text[textSelect], g);
            drawCmdR(text[textDone], g);
            g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
            g.setColor(0x00000000);
            g.fillRect(18, 0, 88, 16);
            
            g.setFont(fntMedium);
            g.setColor(0x00FFFFFF);
            
            g.drawRect(18, 0, 88, 16);         
            
            int _lft = _INP_DISPLAY_LEFT + 5;
            int _iX;
            
            //ПИШЕМ ВВЕДЁННЫЙ НИК
            g.drawString(_INP_value.toString(), _lft, 2, Graphics.LEFT | Graphics.TOP);
        
            _iX = _lft + g.getFont().stringWidth(_INP_value.toString());//ДИНАМИЧЕСКАЯ ДЛИНА НИКА
            // With the post-increment, the caret shows when the count was 2 or 3, and the count
            // wraps to 0 after reaching 4.
            if(cursor++ > 1 ) {
            	g.drawLine(_iX,
            			2,
            			_iX,
            			g.getFont().getHeight() + 2 - 3);
            }
            if(cursor > 3 ) cursor = 0;
            
            
            int _iItm = 0;
            
            String _c = null;
            int _iRX, _iRY;
            g.setFont(fntMedium);
            for (int y = 0; y < 5; y++) {
                for (int x = 0; x < 6; x++) {
                    if((y * 6 + x) < 28 ) {
                        _c = s.substring(_iItm, _iItm + 1);
                        _iItm++;
                        _iRX = _INP_KEYB_LEFT + (x * 16);
                        _iRY = _INP_KEYB_TOP + (y * 16);
                    	g.setColor(0x00FFFFFF);
                        g.drawString(_c, _iRX, _iRY, Graphics.HCENTER | Graphics.TOP);
                    }               
                 }
            }
            g.setColor(0x00FFFFFF);
            g.drawString("-", 167, 90, Graphics.HCENTER | Graphics.TOP);
            //СТАВИМ РАМКУ ВОКРУГ ВЫБРАННОГО СИМВОЛА
            int _iRX1 = _INP_KEYB_LEFT + _INP_iCurX * 16;
            _iRY = 28 + _INP_iCurY * 16;
        	g.setColor(0x00FFFFFF);
        	g.drawRoundRect(_iRX1 - 7, _iRY - 8, 12, 14, 4, 4);
        	
        }
        
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the value addPlayer will insert and picks the table: above 500 it is a time for the
     * highscores screen, otherwise points for the points screen. Menu images are reloaded if a
     * race unloaded them, because both tables draw ImgMenuBackground.
     */
    public static void tryAddScores(long iScores) {
    	_HS_iActiveIndex = -1;
        _HS_iActiveScores = iScores;
        if(ImgMenuBackground == null){
        	load_menu_data();
        }
        if (iScores > 500L) {
        	scene = SCENE_HIGHSCORES;
        } else {
        	scene = SCENE_POINTS;
        }
    }

    /**
     * Number of strings loadText read into text.
     */
    public static int numtexts;
    /**
     * Acts on the highlighted key, cell y · 6 + x. Cell 27 (row 4, column 3) deletes the last
     * character; any other cell appends its character while the name is shorter than four
     * characters.
     */
    private void _INP_doKeyAccept() {       
        String s = text[textABC];

        int index = (_INP_iCurY * 6) + _INP_iCurX;
        if(index < 28) {
            if (_INP_iCurX == 3 && _INP_iCurY == 4) {
                if(_INP_value.length() > 0) {
                    _INP_value.deleteCharAt(_INP_value.length() - 1);
                }
            } else {
                if (_INP_value.length() < _INP_max_value_length) {
                	_INP_value.append(s.charAt(_INP_iCurX + (_INP_iCurY * 6)));
                }
            }
        }
    }

    /**
     * Inserts the active value at the first row it beats, shifting later rows down and dropping
     * the old last row. Times rank lowest first: with 60000 and 62000 in rows 0 and 1, 61000 lands
     * in row 1. Points rank highest first. If no row is beaten, the value takes row 6. The new row
     * is marked −1 in _HS_numbs as the player's.
     */
    private static final void addPlayer(String name) {
    	System.out.println("addPlayer");
        _HS_iActiveIndex = 6;
        for (int i = 0; i < _HS_MAX_POSITIONS; i++) {
        	if (_HS_iActiveScores > 500L) {
                if (_HS_iActiveScores < _HS_scores[i])  {
                    _HS_iActiveIndex = i;
                    break;
                }
            } else {
	            if (_HS_iActiveScores > _HS_scores[i])  {
	                _HS_iActiveIndex = i;
	                break;
	            }
            }
        }
        for(int i = 6; i > _HS_iActiveIndex; i--) {
        	try{ 
	            _HS_names[i] = _HS_names[i - 1];
	            _HS_scores[i] = _HS_scores[i - 1];
	            _HS_numbs[i] = _HS_numbs[i-1];
        	} catch(Exception e) {
				e.printStackTrace();
			}
        }
        _HS_names[_HS_iActiveIndex] = name;
        _HS_scores[_HS_iActiveIndex] = _HS_iActiveScores;
        _HS_numbs[_HS_iActiveIndex] = -1;
        if(_HS_iActiveScores > 500L) {
        	scene = AtomikCanvas.SCENE_HIGHSCORES;
        } else {
        	scene = SCENE_POINTS;
        }
    }
    
    /**
     * Replaces the store with one fresh record holding, in order, the map flag, the sound flag,
     * the track, the game type, the points as one byte, six enemy point totals and the name.
     * Deleting the store first makes this record id 1, the id load_settings reads. On failure the
     * store is closed and the exception printed.
     */
    private static final void save_settings() {
    	System.out.println("SAVING");
        RecordStore rs = null;
        try {
            try {
                if (hasRS(_SET_STORE_NAME)) {
                    RecordStore.deleteRecordStore(_SET_STORE_NAME);
                }
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
            rs = RecordStore.openRecordStore(_SET_STORE_NAME, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(20);
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(set_map);
            dos.writeBoolean(Snd.getSoundOn());
            dos.writeInt(selected_track);
            dos.writeInt(selected_game_type);
            dos.writeByte(player_points);
            for(int i=0; i < en_count;i++){
            	dos.writeInt(en_points[i]);
            }
            dos.writeUTF(player_name);
            
            // ЗАПИСЫВАЕМ В БАЗУ
            rs.addRecord(baos.toByteArray(), 0, baos.size());
            
            rs.closeRecordStore();
            rs = null;
            baos = null;
            dos = null;
            
        } catch (Exception e) {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException e1) {}
            e.printStackTrace();
        }
        
        System.out.println("SAVING END");
    }
    
    /**
     * Reads record 1 in exactly the order save_settings writes it. On any failure the store is
     * closed, and the values already read stay in place.
     */
    private static final void load_settings() {
        RecordStore rs = null;
        try {
            if (hasRS(_SET_STORE_NAME)) {
                rs = RecordStore.openRecordStore(_SET_STORE_NAME, false);
                
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);
                set_map = dis.readBoolean();
                Snd.setSoundOn(dis.readBoolean());
                selected_track = dis.readInt();
                selected_game_type = dis.readInt();
                player_points = (short)dis.readUnsignedByte();
                for(int i=0; i < en_count;i++){
                en_points[i] = dis.readInt();
                }
                player_name = dis.readUTF();
                rs.closeRecordStore();
                rs = null;               
            }
        } catch (Exception e) {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                    rs = null;
                }
            } catch (RecordStoreException e1) {}
        e.printStackTrace();
        }
        rs = null;
    }
    

    /**
     * True if a record store with this name exists. A null list from listRecordStores means there
     * are none, and an exception also gives false.
     */
    public static boolean hasRS(String name) {
        String[] recordStoreNames;
        try {
            recordStoreNames=RecordStore.listRecordStores();
            if (recordStoreNames != null) {
                for (int i = 0; i < recordStoreNames.length; i++) {
                    if (recordStoreNames[i].equals(name)) {
                        return true;
                    }
                }
            }
            recordStoreNames = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * Values under 500 are returned as plain numbers, which is how points print. Other values
	 * become minutes and seconds, with the seconds padded to two digits and the milliseconds
	 * dropped: 83456 gives 1.23 and 65000 gives 1.05.
	 */
	private static String convertTime(long msec) {
		if(msec < 500) return ""+msec;
		long sec = msec/1000;
        long min = sec / 60;
        sec -= min * 60;

        if (sec >= 10) {
            return "" + min + "." + sec;
        }
        return "" + min + ".0" + sec;
	}

    /**
     * Strings read from /text.str, indexed by the text constants.
     */
    public static String[] text;

    /**
     * A single generator seeded with the start time and shared by every rnd call.
     */
    private static final Random _rnd = new Random(System.currentTimeMillis());
}
