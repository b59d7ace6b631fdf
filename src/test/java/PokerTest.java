import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Video poker in the first casino: its tournament entered after the map loads again, then given
 * up; at its open table (venue 5, given a coin value of 5) hands dealt from a known deck (the
 * game's cheat hand, then known cards on top of the deck), held, drawn, scored by the table's pay
 * table and paid, and the double-up after a win.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PokerTest {

    static final int TABLE = 5;

    static int card(int suit, int rank) {
        return PokerScreen.encodeCard(suit, rank);
    }

    /** Suits 0 spades, 1 clubs, 2 hearts, 3 diamonds; ranks 0 = 2 ... 8 = 10, 9 J, 10 Q, 11 K, 12 A. */
    static void deal(int[] cards) {
        GameCanvas.cheatCards = new int[10];
        for (int i = 0; i < 5; i++) {
            GameCanvas.cheatCards[i * 2] = PokerScreen.cardSuit(cards[i]);
            GameCanvas.cheatCards[i * 2 + 1] = PokerScreen.cardRank(cards[i]);
        }
        GameCanvas.cheatFlags = 8;
    }

    /** The next cards the draw takes, on top of the shuffled deck. */
    static void stackDeck(int[] cards) {
        for (int i = 0; i < cards.length; i++) {
            PokerScreen.shuffleBuffer[PokerScreen.deckTop - i] = cards[i];
        }
    }

    static void waitUntil(Phone.Check check) throws Exception {
        Phone.waitFor(check);
    }

    /** Closes the one-time hints until the bet can be placed. */
    static void toBetting() throws Exception {
        for (int i = 0; i < 10; i++) {
            waitUntil(new Phone.Check() {
                public boolean holds() {
                    return GameCanvas.state == 203 || GameCanvas.state == 11 && GameCanvas.dialogType == 1;
                }
            });
            if (GameCanvas.state == 11) {
                Phone.press(GameCanvas.KEY_NUM5);
            } else {
                // A hint opens on the first frame of the betting: it is up or the betting stays.
                Thread.sleep(300);
                if (GameCanvas.state == 203) {
                    return;
                }
            }
        }
    }

    /** From the map to the betting of the open table: these rule digits, a $5 coin, this money. */
    static void sitDown(int rules, int money) throws Exception {
        Phone.toMap();
        GameCanvas.player.money = money;
        GameCanvas.venues[TABLE].data[9] = rules;
        GameCanvas.venues[TABLE].data[4] = 5;
        GameCanvas.selectedIndex = TABLE;
        Thread.sleep(200);
        Phone.press(GameCanvas.KEY_NUM5);
        Phone.waitForState(201);
        assertEquals(0, GameCanvas.gameMode);
        assertEquals(5, GameCanvas.coinValue);
        toBetting();
    }

    /** Key 3 bets the maximum (5 units) and deals; the cards are there when holding starts. */
    static void betMaxAndDeal(int[] cards) throws Exception {
        deal(cards);
        Phone.press(GameCanvas.KEY_NUM3);
        Phone.waitForState(209);
        GameCanvas.cheatFlags = 0;
        assertEquals(5, GameCanvas.betUnits);
        assertArrayEquals(cards, PokerScreen.hand);
    }

    /** Key 8 goes to the draw button and 5 draws; waits for the scored hand. */
    static void draw() throws Exception {
        Phone.press(GameCanvas.KEY_NUM8);
        Phone.press(GameCanvas.KEY_NUM5);
        waitUntil(new Phone.Check() {
            public boolean holds() {
                return GameCanvas.state == 202 || GameCanvas.state == 203 || GameCanvas.state == 215 || GameCanvas.state == 11;
            }
        });
    }

    /** The double-up offer is up once both choice cards have turned. */
    static void waitOffer() throws Exception {
        Phone.waitForState(215);
        waitUntil(new Phone.Check() {
            public boolean holds() {
                return PokerScreen.drawChoice == 1 && PokerScreen.cardAnimations[3].isFinished();
            }
        });
    }

    static void decline() throws Exception {
        waitOffer();
        Phone.press(GameCanvas.KEY_NUM6);
        Phone.press(GameCanvas.KEY_NUM5);
        toBetting();
    }

    /** Accepts the offer, lets the dealer show dealer and picks the first face-down card, player. */
    static void doubleUp(final int dealer, int player) throws Exception {
        waitOffer();
        assertEquals(1, PokerScreen.cursor);
        Phone.press(GameCanvas.KEY_NUM5);
        Phone.waitForState(218);
        PokerScreen.dealerHand[0] = dealer;
        PokerScreen.dealerHand[1] = player;
        waitUntil(new Phone.Check() {
            public boolean holds() {
                return PokerScreen.cardAnimations[0].isFinished();
            }
        });
        Phone.press(GameCanvas.KEY_NUM5);
        Phone.waitForState(232);
    }

    @Test
    public void a_aTournamentEnteredFromAReloadedMapLoadsWholeAndCanBeLeft() throws Exception {
        Phone.toMap();
        GameCanvas.player.money = 200;
        // Through the casino change back to the same casino: the map loads again.
        GameCanvas.selectedIndex = 4;
        Thread.sleep(200);
        Phone.press(GameCanvas.KEY_NUM5);
        waitUntil(new Phone.Check() {
            public boolean holds() {
                return GameCanvas.state == 10 && GameCanvas.transitionStep == 2;
            }
        });
        Phone.press(GameCanvas.KEY_NUM5);
        waitUntil(new Phone.Check() {
            public boolean holds() {
                return GameCanvas.state == 19 && GameCanvas.venues[0].image != null;
            }
        });
        GameCanvas.selectedIndex = 2;
        Thread.sleep(200);
        Phone.press(GameCanvas.KEY_NUM5);
        Phone.waitForState(11);
        assertEquals(12, GameCanvas.dialogType);
        waitUntil(new Phone.Check() {
            public boolean holds() {
                return GameCanvas.portraitSprite != null;
            }
        });
        Phone.press(GameCanvas.KEY_NUM5);
        Phone.waitForState(201);
        // The fee is paid, the table's coin is set and its header is loaded.
        assertEquals(1, GameCanvas.gameMode);
        assertEquals(1, GameCanvas.coinValue);
        assertEquals(5, GameCanvas.tournamentRounds);
        assertEquals(180, GameCanvas.player.money);
        toBetting();
        // The right soft key asks whether to give up the tournament (no is offered first); yes
        // goes back to the map.
        Phone.press(-7);
        Phone.waitForState(11);
        assertEquals(2, GameCanvas.dialogType);
        Phone.press(GameCanvas.KEY_NUM4);
        assertEquals(0, GameCanvas.dialogSelection);
        Phone.press(GameCanvas.KEY_NUM5);
        Phone.waitForState(19);
        assertEquals(180, GameCanvas.player.money);
    }

    @Test
    public void b_aHandFromAKnownDeckIsHeldDrawnAndPaid() throws Exception {
        sitDown(1, 200);
        int[] dealt = { card(0, 9), card(2, 9), card(1, 2), card(3, 5), card(0, 7) };
        betMaxAndDeal(dealt);
        assertEquals(175, GameCanvas.player.money);
        // Jacks or Better: the pair of jacks is held for the user, the rest is drawn.
        assertArrayEquals(new int[] { 1, 1, 0, 0, 0 }, PokerScreen.holdState);
        stackDeck(new int[] { card(1, 9), card(3, 0), card(2, 3) });
        draw();
        assertArrayEquals(new int[] { card(0, 9), card(2, 9), card(1, 9), card(3, 0), card(2, 3) }, PokerScreen.hand);
        assertEquals("Three of a Kind", PokerScreen.statusText);
        // Three of a kind pays 2 for 1: 2 x 5 units x $5.
        assertEquals(50, GameCanvas.winnings);
        assertEquals(215, GameCanvas.state);
        assertEquals(175, GameCanvas.player.money);
        decline();
        assertEquals(225, GameCanvas.player.money);

        // A hand that stays without a pair loses the stake.
        betMaxAndDeal(new int[] { card(0, 12), card(1, 3), card(2, 6), card(3, 8), card(0, 1) });
        assertArrayEquals(new int[] { 0, 0, 0, 0, 0 }, PokerScreen.holdState);
        stackDeck(new int[] { card(1, 4), card(2, 7), card(3, 10), card(1, 0), card(2, 11) });
        draw();
        assertEquals(-25, GameCanvas.winnings);
        toBetting();
        assertEquals(200, GameCanvas.player.money);
        Phone.press(-7);
        Phone.waitForState(19);
    }

    /** 2 of spades with 10 to K of hearts, bet 5 units of $5 of $30 and scored with every card kept. */
    static void scoreWildRoyal(int rules, String name, int perUnit) throws Exception {
        sitDown(rules, 30);
        int[] dealt = { card(0, 0), card(2, 8), card(2, 9), card(2, 10), card(2, 11) };
        betMaxAndDeal(dealt);
        stackDeck(dealt);
        draw();
        assertArrayEquals(dealt, PokerScreen.hand);
        assertEquals(name, PokerScreen.statusText);
        assertEquals(perUnit * 25, GameCanvas.winnings);
        if (perUnit > 0) {
            decline();
        }
        toBetting();
        assertEquals(5 + (perUnit > 0 ? perUnit * 25 : 0), GameCanvas.player.money);
        // The right soft key leaves the table for the map.
        Phone.press(-7);
        Phone.waitForState(19);
    }

    @Test
    public void c_deucesWildPaysTheWildTable() throws Exception {
        scoreWildRoyal(3, "Wild Royal", 14);
    }

    @Test
    public void d_lowCardsWildPaysTheLowCardTable() throws Exception {
        scoreWildRoyal(4, "Wild Royal", 9);
    }

    @Test
    public void e_withoutWildCardsTheDeuceIsJustADeuce() throws Exception {
        scoreWildRoyal(1, "", -1);
    }

    @Test
    public void f_doubleUpWinDoublesAndLossLosesTheStake() throws Exception {
        sitDown(1, 200);
        int[] flush = { card(2, 0), card(2, 3), card(2, 5), card(2, 7), card(2, 11) };
        betMaxAndDeal(flush);
        draw();
        assertEquals("Flush", PokerScreen.statusText);
        assertEquals(75, GameCanvas.winnings);
        // A 7 beats the dealer's 5: the stake doubles and the offer comes again.
        doubleUp(card(1, 3), card(3, 5));
        assertEquals(150, GameCanvas.doubleStake);
        decline();
        assertEquals(175 + 150, GameCanvas.player.money);

        betMaxAndDeal(flush);
        draw();
        // A 4 loses to the dealer's king: nothing is paid back.
        doubleUp(card(1, 11), card(3, 2));
        toBetting();
        assertEquals(300, GameCanvas.player.money);
        Phone.press(-7);
        Phone.waitForState(19);
    }

    @Test
    public void g_theFifthWonDoubleEndsTheChainAndPaysWhatItShows() throws Exception {
        sitDown(1, 30);
        betMaxAndDeal(new int[] { card(2, 0), card(2, 3), card(2, 5), card(2, 7), card(2, 11) });
        draw();
        for (int i = 0; i < 5; i++) {
            doubleUp(card(1, 3), card(3, 5));
        }
        // 75 doubled five times: the last win shows $2400 and the chain pays it.
        assertEquals(2400, GameCanvas.doubleStake);
        waitUntil(new Phone.Check() {
            public boolean holds() {
                return GameCanvas.state != 232;
            }
        });
        assertEquals(5 + 2400, GameCanvas.player.money);
    }

    @Test
    public void h_quickPlaysTableTakesTheCoinOfTheMoneysTier() throws Exception {
        toBetting();
        Phone.press(-7);
        Phone.waitForState(19);
        // The left soft key and yes: the title, then quick play's video poker.
        Phone.press(-6);
        Phone.waitFor(new Phone.Check() {
            public boolean holds() {
                return GameCanvas.state == 11 && !GameCanvas.dialogRequested;
            }
        });
        Phone.press(GameCanvas.KEY_NUM4);
        Phone.press(GameCanvas.KEY_NUM5);
        Phone.waitForState(1);
        while (GameCanvas.titleSelection != 2) {
            Phone.press(GameCanvas.KEY_NUM8);
        }
        Phone.press(GameCanvas.KEY_NUM5);
        waitUntil(new Phone.Check() {
            public boolean holds() {
                return GameCanvas.state == 11 && GameCanvas.dialogType == 19
                        && GameCanvas.portraitSprite != null;
            }
        });
        Phone.press(GameCanvas.KEY_NUM8);
        Phone.press(GameCanvas.KEY_NUM8);
        Phone.press(GameCanvas.KEY_NUM5);
        Phone.waitForState(201);
        assertTrue(GameCanvas.quickMode);
        toBetting();
        // $200 plays a $60 coin; one unit of it is lost, and $20 is in the lowest tier, of $1.
        assertEquals(60, GameCanvas.coinValue);
        GameCanvas.player.money = 80;
        // This tier's table plays jokers: the deck is dealt without them, as the hand has none.
        for (int i = 0; i < PokerScreen.deckState.length; i++) {
            if (PokerScreen.cardRank(PokerScreen.deckState[i]) == 14) {
                PokerScreen.deckState[i] = -1;
            }
        }
        deal(new int[] { card(0, 12), card(1, 3), card(2, 6), card(3, 8), card(0, 1) });
        Phone.press(GameCanvas.KEY_NUM1);
        Phone.waitForState(209);
        GameCanvas.cheatFlags = 0;
        stackDeck(new int[] { card(1, 4), card(2, 7), card(3, 10), card(1, 0), card(2, 11) });
        draw();
        toBetting();
        assertEquals(20, GameCanvas.player.money);
        Phone.press(GameCanvas.KEY_NUM3);
        Phone.waitForState(209);
        assertEquals(5, GameCanvas.betUnits);
        assertEquals(15, GameCanvas.player.money);
    }

    @Test
    public void i_quickPlaysDeclinedWinStaysAtTheTable() throws Exception {
        // The hand bet at the end of h_ is drawn and settled.
        draw();
        if (GameCanvas.state == 215) {
            decline();
        } else {
            toBetting();
        }
        // Money above every ranked score: a career would open the rank screen (state 124), quick
        // play goes on betting.
        GameCanvas.player.money = 100000;
        betMaxAndDeal(new int[] { card(2, 0), card(2, 3), card(2, 5), card(2, 7), card(2, 11) });
        draw();
        assertEquals(215, GameCanvas.state);
        int money = GameCanvas.player.money;
        decline();
        assertEquals(203, GameCanvas.state);
        assertEquals(money + GameCanvas.doubleStake, GameCanvas.player.money);
    }
}
