import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Blackjack at the open table of the first casino, played with the keypad: 2 hit, 4 split, 5
 * stand. Each round's shoe is stacked once the bet is asked for (the shuffle is over by then):
 * with no opponents the cards go to the user, the dealer's hole card, the user, the dealer's up
 * card, then to whoever draws.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BlackjackTest {

    /** From the map to the table: its venue is chosen and entered. */
    private static void sitDown() throws Exception {
        Phone.toMap();
        for (int i = 0; i < 5 && GameCanvas.selectedIndex != 1; i++) {
            Phone.press(GameCanvas.selectedIndex < 1 ? GameCanvas.KEY_NUM6 : GameCanvas.KEY_NUM4);
        }
        assertEquals(1, GameCanvas.venues[1].data[1]);
        Phone.press(GameCanvas.KEY_NUM5);
    }

    /** From the map, or from the table between rounds, to the bet of a new round. */
    private static void toBet() throws Exception {
        if (GameCanvas.state < 100) {
            sitDown();
            // The table loads, shows its rules, and the first time its hint.
            Phone.waitFor(new Phone.Check() {
                public boolean holds() {
                    return GameCanvas.state == 102 || GameCanvas.state == 11 && GameCanvas.portraitSprite == null && !GameCanvas.dialogRequested;
                }
            });
            if (GameCanvas.state == 11) {
                Thread.sleep(200);
                Phone.press(GameCanvas.KEY_NUM5);
            }
        }
        Phone.waitForState(102);
    }

    /** Stacks the shoe for a round of the user against the dealer alone. */
    private static void stack(int[] cards) {
        GameCanvas.seats[0][0] = -1;
        GameCanvas.seats[2][0] = -1;
        for (int i = 0; i < cards.length; i++) {
            GameCanvas.deck[i] = (byte) cards[i];
        }
    }

    /** Confirms the bet and waits for the user's first decision. */
    private static void deal() throws Exception {
        Phone.press(GameCanvas.KEY_NUM5);
        waitForTurn(2, 2);
    }

    /** Waits until hand h holds n cards and waits for the user's key. */
    private static void waitForTurn(final int h, final int n) throws Exception {
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return GameCanvas.state == 105 && GameCanvas.currentHand == h && GameCanvas.handCards[h][16] == n && !GameCanvas.dealCard;
            }
        });
    }

    /** Hits hand 2 and waits for the card to land. */
    private static void hit(int cardsAfter) throws Exception {
        Phone.press(GameCanvas.KEY_NUM2);
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return GameCanvas.state != 105;
            }
        });
        if ((GameCanvas.handCards[2][18] & 0x100) == 0) {
            waitForTurn(2, cardsAfter);
        }
    }

    /** Waits for the round to be settled and the next bet to be asked for. */
    private static void nextBet() throws Exception {
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return GameCanvas.state == 106;
            }
        });
        for (int i = 0; i < 100 && GameCanvas.state != 102; i++) {
            Thread.sleep(50);
        }
        Phone.waitForState(102);
    }

    @Test
    public void a_aRoundWonThenARoundBust() throws Exception {
        toBet();
        GameCanvas.player.money = 200;
        GameCanvas.seats[1][1] = 200;
        int bet = GameCanvas.seats[1][2];
        assertEquals(26, bet);
        // 10 and 9 stand on 19 against the dealer's 10 and 7.
        stack(new int[] { 10, 0x1A, 0x29, 0x37, 5, 5 });
        deal();
        assertEquals(19, GameCanvas.handCards[2][17]);
        assertEquals(7, GameCanvas.dealerShownTotal);
        Phone.press(GameCanvas.KEY_NUM5);
        nextBet();
        assertEquals(200 + bet, GameCanvas.seats[1][1]);
        assertEquals(200 + bet, GameCanvas.player.money);

        // 10 and 6 hit a queen: 26 busts, and the dealer's 17 takes the bet; the dealer stands.
        stack(new int[] { 10, 0x1A, 0x26, 0x37, 0x2C, 5 });
        deal();
        hit(3);
        assertEquals(26, GameCanvas.handCards[2][17]);
        assertTrue(GameCanvas.busted[2]);
        nextBet();
        assertEquals(BlackjackTable.getTableString(3, 97) + 17, GameCanvas.messageText);
        assertEquals(200, GameCanvas.seats[1][1]);
        assertEquals(200, GameCanvas.player.money);
    }

    @Test
    public void b_anAceCountsElevenUntilTheHandWouldBust() throws Exception {
        toBet();
        int money = GameCanvas.seats[1][1];
        // Ace and 6 make a soft 17; a 9 turns it into a hard 16, another ace into 17.
        stack(new int[] { 1, 0x1A, 0x26, 0x37, 0x29, 0x31, 5 });
        deal();
        assertEquals(17, GameCanvas.handCards[2][17]);
        assertTrue((GameCanvas.handCards[2][18] & 0x400) != 0);
        hit(3);
        assertEquals(16, GameCanvas.handCards[2][17]);
        assertEquals(0, GameCanvas.handCards[2][18] & 0x400);
        hit(4);
        assertEquals(17, GameCanvas.handCards[2][17]);
        Phone.press(GameCanvas.KEY_NUM5);
        // 17 against 17 is a push.
        nextBet();
        assertEquals(money, GameCanvas.seats[1][1]);
    }

    @Test
    public void c_aSplitPairIsSettledHandByHand() throws Exception {
        toBet();
        GameCanvas.seats[1][1] = 200;
        int bet = GameCanvas.seats[1][2];
        // Two 8s split against the dealer's 17: the first takes a 10 (18 wins), the second a 9
        // (17 pushes).
        stack(new int[] { 8, 0x1A, 0x28, 0x37, 0x2A, 0x39, 5 });
        deal();
        Phone.press(GameCanvas.KEY_NUM4);
        waitForTurn(2, 2);
        assertEquals(2, GameCanvas.splitHand);
        assertEquals(18, GameCanvas.handCards[2][17]);
        Phone.press(GameCanvas.KEY_NUM5);
        waitForTurn(3, 2);
        assertEquals(17, GameCanvas.handCards[3][17]);
        Phone.press(GameCanvas.KEY_NUM5);
        nextBet();
        assertEquals(200 + bet, GameCanvas.seats[1][1]);
        assertEquals(200 + bet, GameCanvas.player.money);
    }

    @Test
    public void d_belowTheTablesMinimumThePlayerIsNotDealtIn() throws Exception {
        toBet();
        // The right soft key leaves the table for the map; $4 is below the table's $5.
        Phone.press(-7);
        Phone.waitForState(19);
        GameCanvas.player.money = 4;
        sitDown();
        Phone.waitForState(101);
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return GameCanvas.state == 19 || GameCanvas.state == 102;
            }
        });
        assertEquals(19, GameCanvas.state);
        assertEquals(4, GameCanvas.player.money);
    }
}
