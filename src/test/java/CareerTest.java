import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The career: kept in the record store and taken up again after a new start; over when its money runs out. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTest {

    static final int LEFT_SOFT_KEY = -6;

    /** The phone's record stores outlive a run and other test classes start careers too: this class keeps its own. */
    @BeforeClass
    public static void ownRecordStore() throws Exception {
        GameCanvas.storeName = "CareerTest";
        try {
            RecordStore.deleteRecordStore(GameCanvas.storeName);
        } catch (Exception ex) {
            // none left from an earlier run
        }
    }

    @AfterClass
    public static void dropRecordStore() throws Exception {
        RecordStore.deleteRecordStore(GameCanvas.storeName);
    }

    @Test
    public void a_aSavedCareerIsTakenUpAfterANewStart() throws Exception {
        Phone.toMap();
        // The career got on: more money, the second casino open, two wins at the first.
        GameCanvas.player.money = 777;
        GameCanvas.unlockedLevel = 1;
        GameCanvas.wins[0] = 2;
        // The left soft key asks whether to go back to the title screen; yes.
        Phone.press(LEFT_SOFT_KEY);
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return GameCanvas.state == 11 && !GameCanvas.dialogRequested;
            }
        });
        assertEquals(2, GameCanvas.dialogType);
        assertEquals(1, GameCanvas.dialogSelection);
        Phone.press(GameCanvas.KEY_NUM4);
        Phone.press(GameCanvas.KEY_NUM5);
        Phone.waitForState(1);

        // A new start: the start loads again (the frame under way ends first), what the game
        // holds in memory is gone, and the first screen reads the record store.
        GameCanvas.loadStep = 0;
        GameCanvas.state = 0;
        for (int i = 0; i < 2; i++) {
            final int frame = GameCanvas.frameCounter;
            Phone.waitFor(new Phone.Check() {
                public boolean holds() {
                    return GameCanvas.frameCounter != frame;
                }
            });
        }
        GameCanvas.player = null;
        GameCanvas.unlockedLevel = 0;
        GameCanvas.resumeState = 0;
        GameCanvas.savedResume = 0;
        GameCanvas.tutorialFlags = 0;
        GameCanvas.pendingNotices = 0x1E;
        GameCanvas.settingsLoaded = false;
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return GameCanvas.state == 1 && GameCanvas.settingsLoaded;
            }
        });
        // settingsLoaded is set before the record store is read: the frame that reads it ends first.
        final int loadFrame = GameCanvas.frameCounter;
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return GameCanvas.frameCounter != loadFrame;
            }
        });
        assertEquals(200, GameCanvas.player.money);
        assertEquals(19, GameCanvas.savedResume);

        // Continue, the entry under New career.
        Phone.press(GameCanvas.KEY_NUM8);
        assertEquals(1, GameCanvas.titleSelection);
        Phone.press(GameCanvas.KEY_NUM5);
        Phone.waitForState(19);
        assertEquals(777, GameCanvas.player.money);
        assertEquals(1, GameCanvas.unlockedLevel);
        assertEquals(2, GameCanvas.wins[0]);
        assertEquals(0, GameCanvas.level);
        assertTrue(!GameCanvas.quickMode);
        // The first question and the casino's notice were answered before: the map opens no dialog.
        Thread.sleep(500);
        assertEquals(19, GameCanvas.state);
    }

    @Test
    public void b_theCareerEndsWhenItsMoneyRunsOut() throws Exception {
        Phone.toMap();
        // All the money is lost; the roulette table on the map cannot start a round with none.
        GameCanvas.player.money = 0;
        for (int i = 0; i < 5 && GameCanvas.venues[GameCanvas.selectedIndex].data[1] != 0; i++) {
            Phone.press(GameCanvas.KEY_NUM4);
        }
        assertEquals(0, GameCanvas.venues[GameCanvas.selectedIndex].data[3]);
        Phone.press(GameCanvas.KEY_NUM5);
        // The game-over screen; the saved career is gone.
        Phone.waitForState(310);
        assertEquals(0, GameCanvas.savedResume);
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return GameCanvas.frameCounter > 31;
            }
        });
        Phone.press(GameCanvas.KEY_NUM5);
        Phone.waitForState(1);
        assertEquals(200, GameCanvas.player.money);

        // A new start finds no career to continue: the entry under New career is quick play.
        GameCanvas.settingsLoaded = false;
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return GameCanvas.settingsLoaded;
            }
        });
        assertEquals(0, GameCanvas.savedResume);
        Phone.press(GameCanvas.KEY_NUM8);
        assertEquals(2, GameCanvas.titleSelection);
    }
}
