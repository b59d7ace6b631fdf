/*
 * Runs in name order, so b_ relies on the map that a_ reaches. a_ starts the emulator, passes the
 * opening screen and its notice, answers the first dialog with no tutorials and waits for the map.
 * b_ checks that the venues are loaded and that keys 6 and 4 move the selection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game from its start in MicroEmulator: loading, the opening screen, the map's first dialog, the map. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameStartTest {

    @Test
    public void a_mapOpensItsFirstDialogWhichAKeyCloses() throws Exception {
        // Phone.start launches the emulator once per run, then waits for state to leave 0.
        Phone.start();
        assertEquals(1, GameCanvas.state);
        assertNotNull(GameCanvas.titleFont);
        Phone.press(GameCanvas.KEY_NUM5);
        Phone.closeNotice();
        assertEquals(2, GameCanvas.dialogType);
        Phone.press(GameCanvas.KEY_NUM6); // the other answer: no tutorials
        assertEquals(1, GameCanvas.dialogSelection);
        Phone.press(GameCanvas.KEY_NUM5);
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return GameCanvas.state == 19;
            }
        });
        assertEquals(0, GameCanvas.stateDepth);
        assertTrue(!GameCanvas.tutorialEnabled);
    }

    @Test
    public void b_venuesAreLoadedAndTheSelectionMoves() throws Exception {
        assertEquals(19, GameCanvas.state);
        assertTrue(GameCanvas.venues.length > 2);
        assertNotNull(GameCanvas.venues[0].image);
        // The selection starts at 0, so 6 then 4 moves one step right and back again.
        assertEquals(0, GameCanvas.selectedIndex);
        Phone.press(GameCanvas.KEY_NUM6);
        assertEquals(1, GameCanvas.selectedIndex);
        Phone.press(GameCanvas.KEY_NUM4);
        assertEquals(0, GameCanvas.selectedIndex);
    }
}
