import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The launcher's job, started by MicroEmulator as a phone starts it. */
public class GameMidletTest {

    /** Presses a key until the loop has acted on it: a press that lands while an update ends is lost, as on a phone. */
    private static void press(int keyCode, Check done) throws Exception {
        for (int tries = 0; tries < 50 && !done.holds(); tries++) {
            GameMidlet.canvas.keyPressed(keyCode);
            for (int i = 0; i < 20 && !done.holds(); i++) {
                Thread.sleep(5);
            }
        }
        assertTrue("key " + keyCode + " had no effect", done.holds());
    }

    interface Check {
        boolean holds();
    }

    @Test
    public void languageCyclesLaunchesIgpReturnsAndExits() throws Exception {
        Headless.main(new String[] { "--appclassloader", "system", "GameMidlet" });
        press(0, () -> GameCanvas.state == 1 && Engine.igpAvailable);

        for (int i = 1; i <= 6; i++) {
            final int expected = i % 6;
            press(54, () -> GameCanvas.languageIndex == expected); // 6: right
        }
        assertEquals("EN", GameCanvas.languageCodes[GameCanvas.languageIndex]);
        press(54, () -> GameCanvas.languageIndex == 1);

        press(56, () -> GameCanvas.menuSelection == 1); // 8: down to LAUNCH IGP
        press(53, () -> GameCanvas.state == 2); // 5: select
        assertEquals("Loading DE", Engine.text);

        press(42, () -> GameCanvas.state == 1); // *: back to the menu
        press(42, () -> GameCanvas.running == 0); // *: exit
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == GameMidlet.instance; i++) {
            Thread.sleep(10);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() == GameMidlet.instance);
    }
}
