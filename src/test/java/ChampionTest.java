/*
 * Goes from the map to the venue whose data[1] is 3, works through its two dialogs, and checks
 * that the chosen entry starts gameMode 2 with 300 taken from 1000.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A casino's finish venue on the map starts the series against its champion. */
public class ChampionTest {

    @Test
    public void theFinishVenueOffersTheChampionsMatch() throws Exception {
        Phone.toMap();
        GameCanvas.player.money = 1000;
        // Searching on data[1] rather than a fixed index finds the venue wherever it sits, and
        // eight presses at most end the loop if it is absent.
        for (int i = 0; i < 8 && GameCanvas.venues[GameCanvas.selectedIndex].data[1] != 3; i++) {
            Phone.press(GameCanvas.KEY_NUM6);
        }
        Phone.press(GameCanvas.KEY_NUM5);
        Phone.waitForState(11);
        assertEquals(8, GameCanvas.dialogType);
        assertEquals(1, GameCanvas.opponentsLeft);
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return GameCanvas.portraitSprite != null;
            }
        });
        Phone.press(GameCanvas.KEY_NUM5);
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return GameCanvas.dialogType == 7 && GameCanvas.portraitSprite != null;
            }
        });
        // Two presses of 8 move the choice down before 5 confirms it.
        Phone.press(GameCanvas.KEY_NUM8);
        Phone.press(GameCanvas.KEY_NUM8);
        Phone.press(GameCanvas.KEY_NUM5);
        Phone.waitForState(200);
        assertEquals(2, GameCanvas.gameMode);
        assertEquals(700, GameCanvas.player.money);
    }
}
