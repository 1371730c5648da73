/*
 * Checks that the main menu's last item ends the game. The host must stop reporting
 * Midlet.instance as its current MIDlet, and afterwards no thread's stack may still hold a frame
 * of Midlet.run.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 15: the menu's Exit ends the MIDlet. */
public class ExitTest extends GameHarness {

    static boolean soundThreadRuns() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("Midlet") && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        toMenu();
        // From item 0, '4' wraps the selection back to the menu's last item.
        press('4');
        // Only the press is sent, with no release or settle; the waits below watch the host, not
        // the canvas.
        display().keyPressed('1');
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != Midlet.instance, 5000);
        assertNotSame(Midlet.instance, MIDletBridge.getCurrentMIDlet());
        waitFor(() -> !soundThreadRuns(), 5000);
    }
}
