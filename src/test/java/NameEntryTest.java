/*
 * Checks the name screen's letter grid. '2', '4', '6' and '8' move the cursor, '1' takes the
 * letter under it, and '3' stores the name as player_name and opens the menu. Each test starts
 * with an empty name and the cursor at 0,0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** Job 2: the 6 x 5 letter grid of the name screen. */
public class NameEntryTest extends GameHarness {

    @Before
    public void atNameScreen() throws Exception {
        AtomikCanvas.scene = AtomikCanvas.SCENE_INPUT_NAME;
        ((StringBuffer) get("_INP_value")).setLength(0);
        cursor(0, 0);
    }

    static void cursor(int x, int y) throws Exception {
        set("_INP_iCurX", x);
        set("_INP_iCurY", y);
    }

    static String cursor() throws Exception {
        return getInt("_INP_iCurX") + "," + getInt("_INP_iCurY");
    }

    static String name() throws Exception {
        return get("_INP_value").toString();
    }

    @Test
    public void lettersPickedOnTheGridBecomeTheName() throws Exception {
        // Letters run six to a row. '6' moves to 1,0, which is B, and '8' moves to 1,1, the eighth
        // letter, H.
        press('6', '1', '8', '1');
        assertEquals("BH", name());
        press('3');
        assertEquals(AtomikCanvas.SCENE_MENU, scene());
        assertEquals("BH", get("player_name"));
    }

    @Test
    public void nameHoldsFourLettersAndTheLastCellDeletes() throws Exception {
        // Six picks of A keep only four letters. Cell 3,4 removes one letter per pick, and a pick
        // on an empty name leaves it empty.
        press('1', '1', '1', '1', '1', '1');
        assertEquals("AAAA", name());
        cursor(3, 4);
        press('1');
        assertEquals("AAA", name());
        press('1', '1', '1', '1');
        assertEquals("", name());
    }

    @Test
    public void cursorWrapsAtTheGridsEdges() throws Exception {
        press('4');
        assertEquals("5,0", cursor());
        press('6');
        assertEquals("0,0", cursor());
        cursor(5, 0);
        // The bottom row has four cells, 0 to 3. Up from 5,0 lands on 3,4, and left or right on
        // that row wrap between 0 and 3.
        press('2');
        assertEquals("3,4", cursor());
        press('6');
        assertEquals("0,4", cursor());
        press('4');
        assertEquals("3,4", cursor());
        press('8');
        assertEquals("3,0", cursor());
        // Down from 5,3 clamps to the bottom row's last cell.
        cursor(5, 3);
        press('8');
        assertEquals("3,4", cursor());
    }
}
