/*
 * Drives the game with Phone key presses into level 0's roulette table and checks each round's
 * money against GameCanvas state. The tests run in name order, and each one starts with toBets,
 * which walks from the map only when the game is below state 300, so a later test can carry on at
 * the table. A spin is pinned by setting GameCanvas.random to always(n) just before 0 is pressed,
 * and a new Random is restored once state 306 is reached. markPockets writes betType, coveredCount
 * and coveredPockets, which covered() turns back into text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Roulette from the map: a round on a known pocket, the numbers a bet covers, the rivals' money. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RouletteTest {

    /** A wheel (and rivals) whose every draw gives n. */
    static Random always(final int n) {
        // Only the no-argument nextInt is overridden, so the pinned value reaches only code that
        // calls nextInt(); the bounded nextInt(int) still draws from the real generator.
        return new Random() {
            public int nextInt() {
                return n;
            }
        };
    }

    /** From the map into level 0's roulette table (single zero, $5-$50), past its hint, to the player's bets. */
    static void toBets() throws Exception {
        Phone.start();
        // At 300 or above the game is already at the table, so the walk is skipped and only the
        // wait below runs.
        if (GameCanvas.state < 300) {
            Phone.toMap();
            // Presses 4 at most five times to bring the selection to index 0, then checks that the
            // venue's data[1] is 0 before entering with 5.
            for (int i = 0; i < 5 && GameCanvas.selectedIndex != 0; i++) {
                Phone.press(GameCanvas.KEY_NUM4);
            }
            assertEquals(0, GameCanvas.venues[0].data[1]);
            Phone.press(GameCanvas.KEY_NUM5);
        }
        // Entering can show the hint (state 11) first or go straight to the bets (301); 5
        // dismisses the hint.
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return GameCanvas.state == 301 || GameCanvas.state == 11;
            }
        });
        if (GameCanvas.state == 11) {
            Phone.press(GameCanvas.KEY_NUM5);
        }
        Phone.waitForState(301);
    }

    /** Puts the cursor on a bet (area, x, y) and presses 5 once. */
    static void bet(int area, int x, int y) throws Exception {
        GameCanvas.cursorArea = area;
        GameCanvas.cursorX = x;
        GameCanvas.cursorY = y;
        Phone.press(GameCanvas.KEY_NUM5);
    }

    /** The pockets the last decoded bet covers, as a sorted list. */
    static String covered() {
        StringBuffer out = new StringBuffer();
        // Scanning pockets 0 to 37 in order sorts the output whatever order coveredPockets has,
        // and the break prints a duplicate entry once.
        for (int n = 0; n < 38; n++) {
            for (int k = 0; k < GameCanvas.coveredCount; k++) {
                if (GameCanvas.coveredPockets[k] == n) {
                    out.append(n).append(' ');
                    break;
                }
            }
        }
        return out.toString().trim();
    }

    @Test
    public void a_aRoundOnAKnownPocketPaysTheStraightAndTheEvenMoneyBet() throws Exception {
        toBets();
        assertTrue(GameCanvas.singleZero);
        int money = GameCanvas.player.money;
        // Each press stakes $5, so three presses give the 15 below.
        bet(2, 2, 10);    // 17 alone: 35 to 1
        bet(5, 0, 3);     // black: 1 to 1
        bet(5, 0, 2);     // red: lost
        assertEquals(15, GameCanvas.player.totalBet);
        assertEquals(money - 15, GameCanvas.player.money);
        GameCanvas.random = always(17);
        Phone.press(GameCanvas.KEY_NUM0);
        Phone.waitForState(306);
        GameCanvas.random = new Random();
        assertEquals(17, GameCanvas.winningPocket);
        // The straight on 17 returns 5*36 = 180 and black returns 5*2 = 10, while red returns
        // nothing: 180 + 10 - 15 = 175.
        assertEquals(5 * 36 + 5 * 2 - 15, GameCanvas.player.delta);
        assertEquals(money + 5 * 36 + 5 * 2 - 15, GameCanvas.player.money);
        assertEquals("$" + GameCanvas.player.money, GameCanvas.moneyText);
        Phone.press(GameCanvas.KEY_NUM5);
        Phone.waitForState(301);
        // Pressing 5 on the result opens round 2 with the bets cleared.
        assertEquals(2, GameCanvas.roundNumber);
        assertEquals(0, GameCanvas.player.totalBet);
    }

    @Test
    public void b_markPocketsCoversASplitAStreetAndAColumn() throws Exception {
        toBets();
        // In area 2, (0,1) and (3,6) both give betType 1 but cover 1 4 and 11 12, so the
        // coordinates pick the pockets.
        GameStateRouter.markPockets(2, 0, 1);
        assertEquals(1, GameCanvas.betType);
        assertEquals("1 4", covered());
        GameStateRouter.markPockets(2, 3, 6);
        assertEquals(1, GameCanvas.betType);
        assertEquals("11 12", covered());
        GameStateRouter.markPockets(2, 5, 4);
        assertEquals(2, GameCanvas.betType);
        assertEquals("7 8 9", covered());
        GameStateRouter.markPockets(4, 1, 0);
        assertEquals(10, GameCanvas.betType);
        assertEquals("2 5 8 11 14 17 20 23 26 29 32 35", covered());
    }

    @Test
    public void c_theRivalsBetWithPlanTurnAndArePaidByEndTurn() throws Exception {
        toBets();
        Phone.press(GameCanvas.KEY_NUM0);
        Phone.waitForState(306);
        Phone.press(GameCanvas.KEY_NUM5);
        // The next round: every rival bets once (Rule.planTurn) before the player's turn.
        Phone.waitForState(302);
        // The money is read at 302, before the rivals bet, so after 301 it must have dropped by
        // exactly what they staked.
        final int[] money = new int[3];
        for (int i = 0; i < 3; i++) {
            money[i] = ((Rule) GameCanvas.rules.elementAt(i)).money;
        }
        Phone.waitForState(301);
        int[] staked = new int[3];
        int[] back = new int[3];
        for (int i = 0; i < 3; i++) {
            Rule r = (Rule) GameCanvas.rules.elementAt(i);
            // What the bets pay if 7 wins, from the numbers each covers and its odds. A rival
            // without money does not bet.
            for (int a = 0; a < 6 && r.bets != null; a++) {
                for (int x = 0; x < r.bets[a].length; x++) {
                    for (int y = 0; y < r.bets[a][x].length; y++) {
                        if (r.bets[a][x][y] != 0) {
                            staked[i] += r.bets[a][x][y];
                            // markPockets overwrites the shared cover list, so each bet is checked
                            // for 7 right after it is decoded.
                            GameStateRouter.markPockets(a, x, y);
                            if ((" " + covered() + " ").indexOf(" 7 ") >= 0) {
                                // A winning bet returns its stake times odds plus one, for example
                                // 5 at 35 to 1 returns 180.
                                back[i] += r.bets[a][x][y] * (GameCanvas.payoutOdds[GameCanvas.betType] + 1);
                            }
                        }
                    }
                }
            }
            assertEquals(r.totalBet, staked[i]);
            assertEquals(money[i] - staked[i], r.money);
            assertTrue(money[i] == 0 || staked[i] > 0);
            // payouts[7] must equal what the rival gets back if 7 wins.
            assertEquals(back[i], r.payouts[7]);
        }
        GameCanvas.random = always(7);
        Phone.press(GameCanvas.KEY_NUM0);
        Phone.waitForState(306);
        GameCanvas.random = new Random();
        for (int i = 0; i < 3; i++) {
            Rule r = (Rule) GameCanvas.rules.elementAt(i);
            // After the spin, money is the starting sum minus the stakes plus the return, and
            // delta is the return minus the stakes.
            assertEquals(money[i] - staked[i] + back[i], r.money);
            assertEquals(back[i] - staked[i], r.delta);
        }
    }
}
