import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Owns the background thread that plays queued MIDI sounds so callers of Snd.play never block on
 * player start.
 */
public class Midlet extends MIDlet implements Runnable {

    private static boolean bTerminated = false;

    public static Midlet instance = null;
    private static Display display = null;

    public Midlet() {
        instance = this;
        display = Display.getDisplay(this);
        // The sound thread starts in the constructor and loops until destroyApp sets bTerminated.
        new Thread(this).start();
    }

    protected void startApp() throws MIDletStateChangeException {
        try {
            display.setCurrent(AtomikCanvas.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void pauseApp() {
        notifyPaused();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        bTerminated = true;
        notifyDestroyed();
    }

    public void run() {
        // iterate midi play requests
        while (!bTerminated) {
            synchronized (this) {
                // Read once, so another thread clearing it after the null check cannot leave a null.
                Snd pending = Snd.pendingmidisound;
                if (pending != null) {
                    pending.immediateplay();
                }
                Thread.yield();
            }
        }
    }
}
