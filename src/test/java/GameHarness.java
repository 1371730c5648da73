import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Hosts the game as the phone does: MicroEmulator's headless host starts the real Midlet, keys go
 * through the emulator's display to the canvas, and results are read from what the game holds.
 * The game keeps its state in statics, so every test class runs in a JVM of its own (pom.xml).
 */
public abstract class GameHarness {

    @BeforeClass
    public static void startAtNameScreen() throws Exception {
        boot();
        waitFor(() -> scene() == AtomikCanvas.SCENE_INPUT_NAME, 20000);
        assertTrue(AtomikCanvas.getInstance().isShown());
    }

    /** Starts the MIDlet in the headless host and waits until it shows its canvas. */
    static void boot() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Thread host = new Thread(() -> Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Midlet" }));
        host.setDaemon(true);
        host.start();
        waitFor(() -> midletDisplay() != null && midletDisplay().getCurrent() != null, 20000);
    }

    /** The display the Midlet took for itself. */
    static Display midletDisplay() throws Exception {
        return (Display) field(Midlet.class, "display").get(null);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition c, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(Midlet.instance).getDisplayAccess();
    }

    /** Presses and releases each key as the emulator does, and waits until the game has taken them. */
    static void press(int... keys) throws Exception {
        for (int k : keys) {
            display().keyPressed(k);
            display().keyReleased(k);
        }
        settle();
    }

    /** Waits until the emulator's event queue has handed on everything queued so far. */
    static void settle() throws Exception {
        boolean[] done = new boolean[1];
        midletDisplay().callSerially(() -> done[0] = true);
        waitFor(() -> done[0], 5000);
    }

    /** Lets the game draw, and so update, a few frames. */
    static void frames() throws Exception {
        Thread.sleep(150);
        settle();
    }

    static int scene() {
        return AtomikCanvas.scene;
    }

    /** From the name screen, a race, or any menu screen, to the main menu at its first item. */
    static void toMenu() throws Exception {
        if (scene() == AtomikCanvas.SCENE_INPUT_NAME || scene() == AtomikCanvas.SCENE_GAME) {
            press('3');
            waitFor(() -> scene() == AtomikCanvas.SCENE_MENU, 5000);
        }
        AtomikCanvas.scene = AtomikCanvas.SCENE_MENU;
        set("selected_menu_item", 0);
        frames();
    }

    /** From the menu: a quick race on the given track, up to its start lights. */
    static void quickRace(int track) throws Exception {
        toMenu();
        set("selected_game_type", 1);
        press('1', '1');
        set("selected_track", track);
        press('1');
        waitFor(() -> scene() == AtomikCanvas.SCENE_GAME, 5000);
    }

    /** Ends the start lights' wait, so the next frame starts the race. */
    static void lightsOut() throws Exception {
        set("semafor_time", System.currentTimeMillis() - 8001);
        waitFor(() -> getInt("game_state") == AtomikCanvas.GAME_STATE_GAME, 5000);
    }

    /** Puts the player just before the finish line of the last lap, at full speed. */
    static void lastMetres() throws Exception {
        byte laps = ((byte[]) get("track_laps"))[getInt("selected_track")];
        short length = ((short[]) get("track_lap_laength"))[getInt("selected_track")];
        set("bPaused", true);
        set("lap", (byte) (laps - 1));
        moveTo(length - 1);
        set("speed", 70);
        set("speed_vec", (byte) 1);
        set("bPaused", false);
    }

    /** Puts the player at a distance into the lap, the roadside posts moved along with it. */
    static void moveTo(int dist) throws Exception {
        set("dist", dist);
        set("dist_last", (long) dist);
    }

    /** Reads one of the game's own fields. */
    static Object get(String name) throws Exception {
        return field(AtomikCanvas.class, name).get(null);
    }

    static int getInt(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    static long getLong(String name) throws Exception {
        return ((Number) get(name)).longValue();
    }

    /** Sets one of the game's own fields, to move it on without a long drive. */
    static void set(String name, Object value) throws Exception {
        field(AtomikCanvas.class, name).set(null, value);
    }

    /** Calls one of the game's own static methods. */
    static Object call(String name, Object... args) throws Exception {
        for (Method m : AtomikCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Player player(Snd sound) throws Exception {
        return (Player) field(Snd.class, "player").get(sound);
    }

    static Field field(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
