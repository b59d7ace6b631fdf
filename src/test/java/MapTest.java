/*
 * Runs in name order against the shared emulator. a_ sets the money to 10, below venue 2's data[6]
 * of 20, confirms, closes the type 9 dialog and checks that nothing was taken. b_ moves to venue
 * 1, whose data[1] is 1, and waits for state 121.
 */
import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The casino map: a venue refused for want of money, then a venue entered. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {

    @Test
    public void a_aVenueWhoseFeeIsAboveTheMoneyIsRefused() throws Exception {
        Phone.toMap();
        GameCanvas.player.money = 10;
        for (int i = 0; i < 5 && GameCanvas.selectedIndex != 2; i++) {
            Phone.press(GameCanvas.KEY_NUM6);
        }
        assertEquals(20, GameCanvas.venues[2].data[6]);
        Phone.press(GameCanvas.KEY_NUM5);
        Phone.waitForState(11);
        assertEquals(9, GameCanvas.dialogType);
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return GameCanvas.portraitSprite != null;
            }
        });
        Phone.press(GameCanvas.KEY_NUM5);
        Phone.waitForState(19);
        assertEquals(10, GameCanvas.player.money);
        // Restores 200 so that later tests in the run have money to play with.
        GameCanvas.player.money = 200;
    }

    @Test
    public void b_confirmingABlackjackTableEntersIt() throws Exception {
        Phone.toMap();
        for (int i = 0; i < 5 && GameCanvas.selectedIndex != 1; i++) {
            // Steps toward index 1 from either side, and five presses at most end the loop.
            Phone.press(GameCanvas.selectedIndex < 1 ? GameCanvas.KEY_NUM6 : GameCanvas.KEY_NUM4);
        }
        assertEquals(1, GameCanvas.venues[1].data[1]);
        Phone.press(GameCanvas.KEY_NUM5);
        Phone.waitForState(121);
    }
}
