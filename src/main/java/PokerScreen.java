/**
 * Drives a five-card draw poker table as a state machine: update runs one step per call, switching
 * on GameCanvas.state to draw the table and choose the next state. A round moves through loading
 * (200), betting (202 to 204), shuffle and deal (205 to 222), holding and drawing (208 to 211),
 * and scoring with a result banner (211 to 213). After that come either a double-up game (214 to
 * 219 and 232) for wins in gameMode 0, or the match and tournament standings. Rule flags set by
 * loadPaytable pick the special cards in the deck, which ranks are wild and which payout table
 * applies. The hand checks all read replacedHand, the hand with wild cards rewritten, and
 * scoreHand and autoHold try them in the same fixed order. A paytable view (226 to 228) can open
 * over several states, scrolling the layout through scrollY and then returning to savedScreen.
 */
final class PokerScreen {
    /**
     * Bit set of rule flags that loadPaytable rebuilds from a nine-digit table code. It decides
     * which special cards buildDeck adds (16, 1, 8) and which ranks applyJokers makes wild (256,
     * 16, 32). It also picks the payout table (16 or 32, then 256), turns on the low pair hands
     * (2, 4) and the hold timer (64), and lists row 0 in the paytable (128).
     */
    public static int featureFlags = 0;
    /**
     * Frames state 212 has spent with both the banner and the result cards finished; it goes back
     * to 0 while either of them is still running.
     */
    public static int idleCounter = 0;
    /**
     * Match rule set chosen by setupRound or state 229. Variant 2 ranks the players by their best
     * single hand, while 0 and 1 rank them by total winnings. Variant 1 also makes scoreHand
     * return -1 for two pair in a match.
     */
    public static int variant = 0;
    /**
     * Layout scroll that screenY subtracts: 154 shows the card table and 18 shows the paytable
     * above it, and states 227 and 228 move it 30 pixels per frame between the two.
     */
    static int scrollY;
    /**
     * Horizontal shift added to most x positions of the table, the cursor places and the marquee.
     */
    static int layoutOffset = 3;
    /**
     * State that was active when the paytable opened. State 228 returns to it, and states 227 and
     * 228 use it to choose how the hands are drawn under the table.
     */
    static int savedScreen = 0;
    /**
     * State that state 225 moves to once no rank-14 card is left, so the same swap sequence can
     * follow both the deal (208) and the draw (211).
     */
    static int nextScreen = 0;
    /**
     * Venue setting copied from data[10] at load: 2 selects backgroundTextA and flipSpriteA, and
     * any other value selects the B pair. A value of 1 also lets winnings above 5000 show
     * nextButton.
     */
    static int cardSet = 2;
    /**
     * Start time, in milliseconds, of the five-second hold countdown used under flag 64.
     */
    public static long dealTimer = 0L;
    /**
     * Picks the shorter offer and win texts in the double-up. A won double clears it, and a
     * declined or lost one sets it again.
     */
    public static boolean firstRound = true;
    /**
     * The three 55-slot arrays hold 52 suited cards plus three special slots. deckCards keeps the
     * order built by buildDeck, and deckState keeps the last shuffled order, which is also the
     * input to the next shuffle. shuffleBuffer holds the same shuffled order, and nextCard deals
     * from it.
     */
    public static int[] deckCards = new int[55];
    public static int[] deckState = new int[55];
    public static int[] shuffleBuffer = new int[55];
    /**
     * Index in shuffleBuffer of the next card to deal; shuffleDeck sets it to 54 and nextCard
     * counts it down.
     */
    public static int deckTop = 0;
    /**
     * Cards on the table; -1 marks an empty slot.
     */
    public static int[] hand = {-1, -1, -1, -1, -1};
    /**
     * Hand as it was before the last draw, so animateReplacement can keep showing old cards in the
     * slots it has not flipped yet.
     */
    public static int[] previousHand = {-1, -1, -1, -1, -1};
    /**
     * Copy of hand in which wild cards are replaced by encodeCard(4, 16); the hand checks read
     * this array. applyJokers rebuilds it.
     */
    public static int[] replacedHand = {-1, -1, -1, -1, -1};
    /**
     * Per slot, whether the card sits next to a rank-14 card and is replaced along with it during
     * a swap.
     */
    public static boolean[] swapNeighbours = {false, false, false, false, false};
    /**
     * Five random cards for the double-up: slot 0 is the dealer's card, and the player picks one
     * of slots 1 to 4.
     */
    public static int[] dealerHand = new int[5];
    /**
     * Double-up result set in state 219: 0 means the player won, 1 the dealer won, and 2 the ranks
     * were equal.
     */
    static int doubleOutcome = 0;
    /**
     * Set by drawDealNext once it has chosen the first deal animation, and cleared by resetDeal.
     */
    public static boolean animating = false;
    /**
     * Slot being animated in drawDealNext; updateJokerSwap reuses it as its phase, 0 or 1.
     */
    public static int drawIndex = 0;
    /**
     * String ids of the hand names, in the same index order as the payout tables and scoreHand.
     */
    static int[] handNameIds = {155, 156, 157, 158, 159, 160, 161, 162, 163, 164, 165, 166, 167, 168, 169, 170, 171};
    /**
     * Active payout table chosen by loadPaytable. A zero entry also makes the matching check
     * return false.
     */
    static int[] handMultipliers;
    /**
     * Hand indices shown in the paytable view, filled by loadPaytable; availableCount tells how
     * many entries are valid.
     */
    static int[] availableHands = new int[17];
    static int availableCount = 0;
    /**
     * Payout multipliers for hand indices 0 to 16, where the index follows scoreHand's check
     * order. The tables differ in which hands pay at all: for example, index 8 pays 14 here, 3 in
     * payoutWild and 0 in payoutLowCards.
     */
    static final int[] payoutStandard = {325, 250, 0, 0, 0, 0, 75, 0, 14, 9, 3, 0, 2, 2, 1, 1, 0};
    static final int[] payoutWild = {0, 250, 75, 14, 14, 0, 13, 0, 3, 3, 3, 0, 2, 1, 0, 0, 0};
    static final int[] payoutLowCards = {0, 0, 0, 9, 9, 6, 5, 3, 0, 3, 3, 2, 1, 0, 0, 0, 0};
    /**
     * Per-try chance, in tenths of a percent, that randomHandIndex picks each hand index for a
     * simulated opponent; for example, 100 at index 15 gives 10 percent.
     */
    public static int[] drawWeights = {0, 5, 5, 5, 10, 10, 10, 15, 15, 20, 20, 30, 30, 30, 35, 100, 0};
    /**
     * Selected slot: 0 to 4 over the cards when cursorMode is 0, and 0 to 2 over the buttons when
     * it is 1.
     */
    public static int cursor = 0;
    public static int cursorMode = 1;
    /**
     * Per slot: 0 is selectable, 1 is held (or chosen in the double-up), and 2 is disabled.
     * drawButtonPanel and drawHands read it.
     */
    public static final int[] holdState = {0, 0, 0, 0, 0};
    /**
     * These positions are computed once, when the class loads, from layoutOffset, so changing
     * layoutOffset later does not move them. The card places are used when cursorMode is 0 (five
     * cards) and the button places when it is 1 (three buttons).
     */
    public static final int[] cardCursorX = {30 + layoutOffset, 58 + layoutOffset, 84 + layoutOffset, 108 + layoutOffset, 136 + layoutOffset};
    public static final int[] cardCursorY = {181, 181, 181, 181, 181};
    /**
     * Panel lamps. Entries 0 and 1 follow setLamps (0 on, 2 off). Entry 2 is the draw lamp, which
     * can also be 3 for its animated state.
     */
    public static final int[] lampStates = {0, 0, 0};
    public static final int[] buttonCursorX = {26 + layoutOffset, 52 + layoutOffset, 83 + layoutOffset};
    public static final int[] buttonCursorY = {200, 200, 200};
    /**
     * Sprites created in load steps 18 to 22 and dropped by releaseResources; several of them
     * share cardFaceText or panelSheet as their image.
     */
    static AnimatedSprite backgroundSprite;
    static AnimatedSprite markerSprite;
    static AnimatedSprite nextButton;
    static AnimatedSprite[] panelButtons = new AnimatedSprite[5];
    static AnimatedSprite drawSprite;
    static AnimatedSprite resultSprite;
    static AnimatedSprite lampSprite;
    static AnimatedSprite dealAnimation;
    static AnimatedSprite[] cardAnimations = new AnimatedSprite[5];
    static AnimatedSprite okButton;
    static AnimatedSprite flipSpriteA;
    static AnimatedSprite flipSpriteB;
    /**
     * Sheets looked up in load steps 11 to 17 and released by releaseResources.
     */
    static TextRenderer headerText;
    static TextRenderer backgroundTextA;
    static TextRenderer backgroundTextB;
    static TextRenderer panelSheet;
    static TextRenderer cardFaceText;
    static TextRenderer frameText;
    static TextRenderer tableText;
    /**
     * Frames counted by drawResultBanner after the outcome animation ends.
     */
    static int pauseFrames = 0;
    /**
     * First paytable row shown; state 227 wraps it within availableCount.
     */
    static int scrollIndex = 0;
    /**
     * Bet size from 1 to 5 that the paytable view multiplies payouts by; it does not change the
     * real bet.
     */
    static int betMultiplier = 1;
    /**
     * Frame count for updateDoubleUp, reset by resetDoubleUpBanner.
     */
    public static int bannerTicks = 0;
    /**
     * Name of the hand scored last, or empty when nothing matched.
     */
    static String statusText = "";
    /**
     * Hand index scored last, or -1; state 213 compares it with playerBestHand.
     */
    static int selectedHand = -1;
    /**
     * Rounds started outside quickMode; from the second one on, a hint dialog can appear in state
     * 203.
     */
    static int playCount;
    /**
     * Pixel scroll of the rule marquee, growing by 3 per frame.
     */
    public static int marqueeOffset = 0;
    /**
     * Message lines filled by setMessage and drawn by drawMessage; messageMode 1 makes them blink
     * and alternate.
     */
    public static int messageCount = 0;
    public static String[] messageText = new String[10];
    public static int messageMode = 0;
    /**
     * blinkTick and cursorBlink are the two counters behind the blinking in drawMessage.
     */
    public static int blinkTick = 0;
    public static int cursorBlink = 0;
    /**
     * Frames spent in the first swap phase; the swap sound plays when this reaches 4.
     */
    static int holdTicks;
    /**
     * Tournament totals and their owners, kept in matching order. Source 4 is the player, and the
     * other values are the opponent ids passed to setupTournament. sortScores moves a total and
     * its source together.
     */
    public static int[] scoreTotals = {0, 0, 0, 0};
    public static int[] scoreSources = new int[4];
    /**
     * Best hand so far in a match, stored as a hand index plus its name. The value 17 means no
     * hand yet, and a lower index is a better hand.
     */
    public static String playerBestHandName;
    public static int playerBestHand = 17;
    public static String aiBestHandName;
    public static int aiBestHand = 17;
    /**
     * Frame counters for drawMatchEnd and drawTournamentEnd, which both finish at 23.
     */
    public static int matchEndTicks = 0;
    public static int revealTicks = 0;
    /**
     * Match totals for variants 0 and 1: the player's positive round winnings, and the payouts of
     * the simulated opponent's hands.
     */
    public static int playerWinnings = 0;
    public static int aiWinnings = 0;
    static boolean playerWon = false;
    /**
     * Next slot that animateReplacement flips; animateCollect sets it to 5 once all cards have
     * turned.
     */
    public static int flipSlot = 0;
    /**
     * Becomes 1 when the first choice card in updateDoubleChoice finishes, so the second one
     * animates next.
     */
    public static int drawChoice = 0;
    /**
     * Frames drawResultCards has shown the result so far.
     */
    static int idleTicks = 0;
    /**
     * Set by the confirm key in state 212 to cut the banner and the result cards short.
     */
    public static boolean skipRequested = false;
    /**
     * Set by the confirm key in state 213 to end animateCollect early.
     */
    public static boolean roundDone = false;
    /**
     * True while okButton plays a press animation, so the idle button is not drawn over it.
     */
    public static boolean menuOpen = false;
    /**
     * Extra frames state 219 waits after equal ranks before moving on.
     */
    static int pushWaitFrames;

    /**
     * Prepares drawDealNext to start at slot 0; clearing animating makes it choose the first
     * animation from hand[0].
     */
    private static void resetDeal() {
        drawIndex = 0;
        animating = false;
        dealAnimation.restart();
    }

    /**
     * Restarts the outcome and next-button sprites and clears pauseFrames and skipRequested, so
     * drawResultBanner starts over for each new result.
     */
    private static void resetResultBanner() {
        GameCanvas.outcomeSprite.restart();
        nextButton.restart();
        pauseFrames = 0;
        skipRequested = false;
    }

    /**
     * Draws the win or lose banner and returns true when it is done. Once the animation has
     * finished, pauseFrames counts calls: the banner stays up for two more frames, and the third
     * call returns true. A skip request ends it at once.
     */
    private static boolean drawResultBanner(boolean won) {
        if (skipRequested) {
            return true;
        }
        // Animation 0 is used for a win and 2 for a loss. Each is set only when the sprite
        // currently holds a different one.
        if (won) {
            if (GameCanvas.outcomeSprite.animation != 0) {
                GameCanvas.outcomeSprite.setAnimation(0);
            }
        } else if (GameCanvas.outcomeSprite.animation != 2) {
            GameCanvas.outcomeSprite.setAnimation(2);
        }
        if (GameCanvas.outcomeSprite.isFinished()) {
            pauseFrames++;
            if (pauseFrames > 2) {
                return true;
            }
        }
        // A white band 32 pixels high with a black band 30 pixels high inside it leaves a
        // one-pixel white edge above and below the banner.
        GameCanvas.graphics.setColor(16777215);
        GameCanvas.graphics.fillRect(0, 44, 176, 32);
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 45, 176, 30);
        GameCanvas.outcomeSprite.x = 88;
        GameCanvas.outcomeSprite.y = 60;
        GameCanvas.outcomeSprite.drawFrame(GameCanvas.graphics);
        // The frame advances only before the pause starts, so the last frame stays still while
        // pauseFrames counts.
        if (pauseFrames == 0) {
            GameCanvas.outcomeSprite.advance();
        }
        return false;
    }

    /**
     * True if any bit of flag is set, so hasFlag(48) tests for 16 or 32.
     */
    private static boolean hasFlag(int flag) {
        return (featureFlags & flag) != 0;
    }

    /**
     * Fills deckCards with ranks 0 to 12 of each suit in the order 3, 0, 2, 1, giving slots 0 to
     * 51. Slots 52 to 54 then hold three suit-4 cards with ranks 13, 14 and 15. Each special slot
     * holds -1 unless its flag (16, 1 or 8) is set, and nextCard skips -1 slots. deckState starts
     * out as a copy.
     */
    private static void buildDeck() {
        int index = 0;
        for (int i = 0; i < 13; i++) {
            deckCards[index++] = encodeCard(3, i);
        }
        for (int i = 0; i < 13; i++) {
            deckCards[index++] = encodeCard(0, i);
        }
        for (int i = 0; i < 13; i++) {
            deckCards[index++] = encodeCard(2, i);
        }
        for (int i = 0; i < 13; i++) {
            deckCards[index++] = encodeCard(1, i);
        }
        deckCards[index++] = hasFlag(16) ? encodeCard(4, 13) : -1;
        deckCards[index++] = hasFlag(1) ? encodeCard(4, 14) : -1;
        deckCards[index] = hasFlag(8) ? encodeCard(4, 15) : -1;
        for (int i = 0; i < 55; i++) {
            deckState[i] = deckCards[i];
        }
    }

    /**
     * Fills dealerHand with random cards for the double-up instead of dealing from the deck,
     * taking a suit from 1 to 3 and a rank from 1 to 12 by modulo.
     */
    private static void randomizeDealer() {
        for (int i = 0; i < 5; i++) {
            int suit = Math.abs(GameCanvas.random.nextInt()) % 3 + 1;
            int rank = Math.abs(GameCanvas.random.nextInt()) % 12 + 1;
            dealerHand[i] = encodeCard(suit, rank);
        }
    }

    // A card keeps its suit in the high byte and its rank in the low byte.
    public static int encodeCard(int suit, int rank) {
        return (suit << 8) + rank;
    }

    /**
     * The byte cast keeps the sign, so an empty slot (-1) gives suit -1, and cardRank gives 255
     * for it, which no rank test matches. Example: encodeCard(4, 16) is 1040, which decodes to
     * suit 4 and rank 16.
     */
    public static int cardSuit(int card) {
        return (byte) (card >> 8);
    }

    /**
     * Suited cards have ranks 0 to 12, the special cards 13 to 15, and wild cards in replacedHand
     * read 16.
     */
    public static int cardRank(int card) {
        return card & 0xff;
    }

    /**
     * Empties all three hand arrays before a round, so no old card or wild mark is drawn.
     */
    private static void clearHands() {
        for (int i = 0; i < 5; i++) {
            hand[i] = -1;
            previousHand[i] = -1;
            replacedHand[i] = -1;
        }
    }

    /**
     * Sets five bet units and moves the cursor to button 2, which deals. In gameMode 0 the bet is
     * then cut to what player.money covers: with 30 money and coinValue 10 it becomes 3 units. A
     * zero coinValue is set to 1 before the division.
     */
    private static void setMaxBet() {
        GameCanvas.playSound(20, 1);
        GameCanvas.betUnits = 5;
        cursor = 2;
        if (GameCanvas.gameMode == 0 && GameCanvas.betUnits * GameCanvas.coinValue > GameCanvas.player.money) {
            if (GameCanvas.coinValue == 0) {
                GameCanvas.coinValue = 1;
            }
            GameCanvas.betUnits = GameCanvas.player.money / GameCanvas.coinValue;
        }
    }

    /**
     * Adds one unit, wrapping back to 1 when the bet passes 5 or what the money covers. Example
     * with 25 money and coinValue 10: 2 becomes 3, which is more than 2, so the bet returns to 1.
     * Reaching exactly 5 moves the cursor to button 2.
     */
    private static void incrementBet() {
        GameCanvas.playSound(21, 1);
        GameCanvas.betUnits++;
        if (GameCanvas.betUnits == 5) {
            cursor = 2;
        }
        if (GameCanvas.betUnits > 5 || GameCanvas.betUnits > GameCanvas.player.money / GameCanvas.coinValue) {
            GameCanvas.betUnits = 1;
        }
        // In gameMode 0 the bet is cut to what the money covers, which can make it 0.
        if (GameCanvas.gameMode == 0 && GameCanvas.betUnits * GameCanvas.coinValue > GameCanvas.player.money) {
            if (GameCanvas.coinValue == 0) {
                GameCanvas.coinValue = 1;
            }
            GameCanvas.betUnits = GameCanvas.player.money / GameCanvas.coinValue;
        }
    }

    /**
     * Flips the hold at the card cursor: 1 becomes 0, and any other value becomes 1. Then it
     * restarts the panel button animations.
     */
    private static void toggleHoldAt() {
        holdState[cursor] = holdState[cursor] == 1 ? 0 : 1;
        resetPanelButtons();
    }

    private static void clearHolds() {
        for (int i = 0; i < 5; i++) {
            holdState[i] = 0;
        }
    }

    /**
     * Draws all 55 slots of deckState into shuffleBuffer in random order, then copies that order
     * back, so each shuffle starts from the previous one. In used, 1 means the slot is still free.
     * When a random pick hits a taken slot, the search tries offsets from 6 down to 1 on either
     * side, wrapping around the ends. If none of them is free, the outer loop makes a new random
     * pick.
     */
    private static void shuffleDeck() {
        deckTop = 54;
        int filled = 0;
        int[] used = new int[55];
        for (int i = 0; i < 55; i++) {
            used[i] = 1;
        }
        while (filled < 55) {
            int current = Math.abs(GameCanvas.random.nextInt()) % 55;
            int step = 6;
            // look for a free slot near an already used one
            while (used[current] == 0) {
                if (step <= 0) {
                    break;
                }
                int candidate = current - step;
                if (candidate < 0) {
                    candidate = candidate + 55 - 1;
                }
                if (used[candidate] == 1) {
                    current = candidate;
                    break;
                }
                candidate = current + step;
                if (candidate >= 55) {
                    candidate = candidate - 55 + 1;
                }
                if (used[candidate] == 1) {
                    current = candidate;
                    break;
                }
                step--;
            }
            // A pick counts only when its slot is still free, so a failed search costs a loop pass
            // but never places a card twice.
            if (used[current] == 1) {
                shuffleBuffer[filled++] = deckState[current];
                used[current] = 0;
            }
        }
        for (int i = 0; i < 55; i++) {
            deckState[i] = shuffleBuffer[i];
        }
    }

    /**
     * Deals from the top of shuffleBuffer downward and skips empty special slots by recursing.
     * When deckTop reaches 0 it jumps back to 54 and goes on dealing the same order without
     * reshuffling.
     */
    private static int nextCard() {
        if (deckTop == 0) {
            deckTop = 54;
            return nextCard();
        }
        if (shuffleBuffer[deckTop] == -1) {
            deckTop--;
            return nextCard();
        }
        return shuffleBuffer[deckTop--];
    }

    /**
     * Builds replacedHand from hand and rewrites wild cards to suit 4, rank 16. Under flag 256,
     * every card of the lowest rank becomes wild: ranks 3, 3, 7, 9, 11 give two wilds. Flag 16
     * makes rank-13 cards wild, and flag 32 does the same for rank-0 cards. It must run before the
     * checks, and scoreHand and autoHold call it first.
     */
    private static void applyJokers() {
        for (int i = 0; i < 5; i++) {
            replacedHand[i] = hand[i];
        }
        if (hasFlag(256)) {
            int low = 100;
            for (int i = 0; i < 5; i++) {
                int rank = cardRank(replacedHand[i]);
                if (rank < low) {
                    low = rank;
                }
            }
            for (int i = 0; i < 5; i++) {
                if (cardRank(replacedHand[i]) == low) {
                    replacedHand[i] = encodeCard(4, 16);
                }
            }
        }
        if (hasFlag(16)) {
            for (int i = 0; i < 5; i++) {
                if (cardRank(replacedHand[i]) == 13) {
                    replacedHand[i] = encodeCard(4, 16);
                }
            }
        }
        if (hasFlag(32)) {
            for (int i = 0; i < 5; i++) {
                if (cardRank(replacedHand[i]) == 0) {
                    replacedHand[i] = encodeCard(4, 16);
                }
            }
        }
    }

    private static void markHeld(int index) {
        holdState[index] = 1;
    }

    /**
     * Matches when all five cards are rank 12 or wild. Like the other checks, it returns false at
     * once when its payout is zero, and with mark set it holds the cards that form the hand.
     */
    private static boolean checkFiveAces(boolean mark) {
        boolean ok = true;
        if (handMultipliers[0] == 0) {
            return false;
        }
        for (int i = 0; i < 5; i++) {
            if (cardRank(replacedHand[i]) != 12 && cardRank(replacedHand[i]) != 16) {
                ok = false;
            }
        }
        if (mark && ok) {
            for (int i = 0; i < 5; i++) {
                markHeld(i);
            }
        }
        return ok;
    }

    /**
     * In button mode the cursor wraps over 0 to 2, except that state 209 keeps it still; in card
     * mode it wraps over 0 to 4.
     */
    private static void moveCursorUp() {
        if (cursorMode == 1) {
            if (GameCanvas.state == 209) {
                return;
            }
            cursor--;
            if (cursor < 0) {
                cursor = 2;
            }
        } else {
            cursor--;
            if (cursor < 0) {
                cursor = 4;
            }
        }
    }

    /**
     * Mirror of moveCursorUp: 2 wraps to 0 over the buttons, and 4 wraps to 0 over the cards.
     */
    private static void moveCursorDown() {
        if (cursorMode == 1) {
            if (GameCanvas.state == 209) {
                return;
            }
            cursor++;
            if (cursor > 2) {
                cursor = 0;
            }
        } else {
            cursor++;
            if (cursor > 4) {
                cursor = 0;
            }
        }
    }

    /**
     * Draws frame 77 and then the card's face at the slot's x, which is 25 + layoutOffset plus 25
     * per slot. The face frame is suit * 13 + rank + 1, except rank 12, which takes the first
     * frame of its suit's block. For example, suit 2 rank 5 gives frame 32, and suit 2 rank 12
     * gives frame 26. Suit-4 cards use fixed frames, and an empty slot shows frame 52.
     */
    private static void drawHandCard(int card, int index) {
        int rank = cardRank(card);
        int suit = cardSuit(card);
        int x = 25 + layoutOffset;
        int frame = suit * 13 + rank + 1;
        if (rank == 12) {
            frame = suit * 13;
        }
        if (card != -1) {
            cardFaceText.drawFrame(GameCanvas.graphics, 77, x + index * 25, screenY(289), 0, 0, 0);
            if (suit != 4) {
                cardFaceText.drawFrame(GameCanvas.graphics, frame, x + index * 25, screenY(289), 0, 0, 0);
                // Under flag 256 or 32, and outside the double-up states 217 to 219, a wild card
                // or a rank-0 card gets an extra frame: 74 for suits 2 and 3, 73 otherwise. Those
                // states draw dealerHand cards, which replacedHand does not describe.
                if ((hasFlag(256) || hasFlag(32)) && GameCanvas.state != 217 && GameCanvas.state != 218 && GameCanvas.state != 219) {
                    if (cardRank(replacedHand[index]) == 16 || cardRank(card) == 0) {
                        if (suit == 2 || suit == 3) {
                            cardFaceText.drawFrame(GameCanvas.graphics, 74, x + index * 25, screenY(289), 0, 0, 0);
                        } else {
                            cardFaceText.drawFrame(GameCanvas.graphics, 73, x + index * 25, screenY(289), 0, 0, 0);
                        }
                    }
                }
            } else {
                if (rank == 13) {
                    cardFaceText.drawFrame(GameCanvas.graphics, 62, x + index * 25, screenY(289), 0, 0, 0);
                }
                if (rank == 14) {
                    cardFaceText.drawFrame(GameCanvas.graphics, 63, x + index * 25, screenY(289), 0, 0, 0);
                }
                if (rank == 15) {
                    cardFaceText.drawFrame(GameCanvas.graphics, 79, x + index * 25, screenY(289), 0, 0, 0);
                }
            }
        } else {
            cardFaceText.drawFrame(GameCanvas.graphics, 52, x + index * 25, screenY(289), 0, 0, 0);
        }
    }

    /**
     * Same layout as drawHandCard, but it starts from frame 78, marks only wild cards (not rank
     * 0), and lays frame 61 over the finished card. drawResultCards uses it for cards outside the
     * scored hand.
     */
    private static void drawHandCardDimmed(int card, int index) {
        int rank = cardRank(card);
        int suit = cardSuit(card);
        int x = 25 + layoutOffset;
        int frame = suit * 13 + rank + 1;
        if (rank == 12) {
            frame = suit * 13;
        }
        if (card != -1) {
            cardFaceText.drawFrame(GameCanvas.graphics, 78, x + index * 25, screenY(289), 0, 0, 0);
            if (suit != 4) {
                cardFaceText.drawFrame(GameCanvas.graphics, frame, x + index * 25, screenY(289), 0, 0, 0);
                if ((hasFlag(256) || hasFlag(32)) && GameCanvas.state != 217 && GameCanvas.state != 218 && GameCanvas.state != 219) {
                    if (cardRank(replacedHand[index]) == 16) {
                        if (suit == 2 || suit == 3) {
                            cardFaceText.drawFrame(GameCanvas.graphics, 74, x + index * 25, screenY(289), 0, 0, 0);
                        } else {
                            cardFaceText.drawFrame(GameCanvas.graphics, 73, x + index * 25, screenY(289), 0, 0, 0);
                        }
                    }
                }
            } else {
                if (rank == 13) {
                    cardFaceText.drawFrame(GameCanvas.graphics, 62, x + index * 25, screenY(289), 0, 0, 0);
                }
                if (rank == 14) {
                    cardFaceText.drawFrame(GameCanvas.graphics, 63, x + index * 25, screenY(289), 0, 0, 0);
                }
                if (rank == 15) {
                    cardFaceText.drawFrame(GameCanvas.graphics, 79, x + index * 25, screenY(289), 0, 0, 0);
                }
            }
        } else {
            cardFaceText.drawFrame(GameCanvas.graphics, 52, x + index * 25, screenY(289), 0, 0, 0);
        }
        cardFaceText.drawFrame(GameCanvas.graphics, 61, x + index * 25, screenY(289), 0, 0, 0);
    }

    /**
     * Paints the backdrop, the paytable sheet and nine rows starting at scrollIndex, wrapping past
     * the end of availableHands. Each row shows a hand name and its multiplier times
     * betMultiplier, so with betMultiplier 5 a row of 14 reads 70. States 227 and 228 then draw
     * the table over it without a backdrop.
     */
    private static void drawPaytable() {
        drawBackdrop();
        tableText.drawFrame(GameCanvas.graphics, 0, 84 + layoutOffset, screenY(36), 0, 0, 0);
        boolean alt = false;
        for (int i = 0; i < 9; i++) {
            int index = scrollIndex + i;
            if (index >= availableCount) {
                index -= availableCount;
            }
            // Row colours alternate between the two values.
            GameCanvas.graphics.setColor(alt ? 12742 : 12659);
            alt = !alt;
            GameCanvas.graphics.fillRect(18, screenY(62 + i * 12), 132, 12);
            GameCanvas.smallFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, handNameIds[availableHands[index]]), 20 + layoutOffset, screenY(62 + i * 12) + 3, 16);
            GameCanvas.smallFont.drawString(GameCanvas.graphics, handMultipliers[availableHands[index]] * betMultiplier + "", 145 + layoutOffset, screenY(62 + i * 12) + 3, 24);
        }
        GameCanvas.numberFont.drawString(GameCanvas.graphics, "" + betMultiplier, 131 + layoutOffset, screenY(44), 20);
        drawRuleMarquee();
    }

    // Maps a layout y to the screen, shifted by the paytable scroll.
    private static int screenY(int y) {
        // With scrollY 154, y 289 maps to 135 and y 314 to 176. With the paytable open (scrollY
        // 18), y 289 maps to 271, below the 220-pixel screen.
        return y - scrollY + (y >= 314 ? 16 : 0);
    }

    /**
     * Draws the five cards with a marker above each held one, and hides the markers while cards
     * are being swapped. The marker sprite advances once per call, not once per marker.
     */
    private static void drawHands() {
        int x = 25 + layoutOffset;
        markerSprite.advance();
        for (int i = 0; i < 5; i++) {
            if (holdState[i] == 1 && !GameCanvas.swappingCards) {
                markerSprite.x = x + i * 25 + 8;
                markerSprite.y = screenY(279);
                markerSprite.drawFrame(GameCanvas.graphics);
            }
            drawHandCard(hand[i], i);
        }
    }

    /**
     * Shows the double-up cards: slot 0 (the dealer's) and any chosen slot face up, and the other
     * slots as empty frames.
     */
    private static void drawDealtHands() {
        int card;
        for (int i = 0; i < 5; i++) {
            if (i == 0 || holdState[i] == 1) {
                card = dealerHand[i];
            } else {
                card = -1;
            }
            drawHandCard(card, i);
        }
    }

    /**
     * Restarts the outcome sprite and clears bannerTicks before updateDoubleUp runs.
     */
    private static void resetDoubleUpBanner() {
        GameCanvas.outcomeSprite.restart();
        bannerTicks = 0;
    }

    /**
     * Draws the double-up result banner and returns true when done. If the sprite's animation
     * field reads 1000, it draws the running banner on a bordered band until the animation
     * finishes. After that it draws the still frame (4 for a win, 10 for a loss) until the
     * eleventh counted call returns true. Otherwise it only counts bannerTicks and returns true on
     * the sixth call.
     */
    private static boolean updateDoubleUp(boolean won) {
        GameCanvas.outcomeSprite.setAnimation(won ? 0 : 2);
        GameCanvas.outcomeSprite.y = 60;
        GameCanvas.outcomeSprite.x = 88;
        if (!GameCanvas.outcomeSprite.isFinished() && GameCanvas.outcomeSprite.animation == 1000) {
            GameCanvas.graphics.setColor(16777215);
            GameCanvas.graphics.fillRect(0, 44, 176, 32);
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(0, 45, 176, 30);
            GameCanvas.outcomeSprite.draw(GameCanvas.graphics);
            return false;
        }
        if (GameCanvas.outcomeSprite.animation == 1000) {
            bannerTicks++;
            GameCanvas.outcomeSprite.image.drawFrame(GameCanvas.graphics, won ? 4 : 10, 88, 60, 0, 0, 0);
            return bannerTicks > 10;
        }
        bannerTicks++;
        return bannerTicks > 5;
    }

    /**
     * Draws the double-up choice: slots 1 and 3 show frame 77 with frame 75 or 76 on top, and the
     * other slots show frame 52.
     */
    private static void drawDoubleChoices() {
        int x = 25 + layoutOffset;
        for (int i = 0; i < 5; i++) {
            if (i == 1) {
                cardFaceText.drawFrame(GameCanvas.graphics, 77, x + i * 25, screenY(289), 0, 0, 0);
                cardFaceText.drawFrame(GameCanvas.graphics, 75, x + i * 25, screenY(289), 0, 0, 0);
            } else if (i == 3) {
                cardFaceText.drawFrame(GameCanvas.graphics, 77, x + i * 25, screenY(289), 0, 0, 0);
                cardFaceText.drawFrame(GameCanvas.graphics, 76, x + i * 25, screenY(289), 0, 0, 0);
            } else {
                cardFaceText.drawFrame(GameCanvas.graphics, 52, x + i * 25, screenY(289), 0, 0, 0);
            }
        }
    }

    /**
     * Requires all five cards in one suit with ranks 8 to 12 and no wilds. rankCount counts cards,
     * not ranks, so it reaches 5 only when every card lies in 8 to 12. Within one suit of the deck
     * buildDeck makes, that means each of those five ranks once.
     */
    private static boolean checkRoyalFlush(boolean mark) {
        boolean same = false;
        int suit = -1;
        int rank;
        boolean every = true;
        int rankCount = 0;
        if (handMultipliers[1] == 0) {
            return false;
        }
        for (int r = 8; r <= 12; r++) {
            for (int i = 0; i < 5; i++) {
                if (cardRank(replacedHand[i]) == r) {
                    rankCount++;
                }
            }
        }
        for (int i = 0; i < 5; i++) {
            rank = cardRank(replacedHand[i]);
            if (rank == 16) {
                return false;
            }
            if (suit == -1) {
                suit = cardSuit(replacedHand[i]);
            } else if (suit != cardSuit(replacedHand[i])) {
                every = false;
            }
        }
        if (rankCount >= 5 && every) {
            same = true;
        }
        if (mark && same) {
            for (int i = 0; i < 5; i++) {
                markHeld(i);
            }
        }
        return same;
    }

    /**
     * Like checkRoyalFlush, but wild cards add to rankCount and are left out of the suit test.
     * Example: suit-2 ranks 9, 10 and 11 plus two wilds give 3 + 2 = 5 in one suit, which is a
     * match.
     */
    private static boolean checkWildRoyal(boolean mark) {
        boolean same = false;
        int suit = -1;
        int rank;
        boolean every = true;
        int rankCount = 0;
        if (handMultipliers[3] == 0) {
            return false;
        }
        for (int r = 8; r <= 12; r++) {
            for (int i = 0; i < 5; i++) {
                if (cardRank(replacedHand[i]) == r) {
                    rankCount++;
                }
            }
        }
        for (int i = 0; i < 5; i++) {
            rank = cardRank(replacedHand[i]);
            if (rank == 16) {
                rankCount++;
            } else if (suit == -1) {
                suit = cardSuit(replacedHand[i]);
            } else if (suit != cardSuit(replacedHand[i])) {
                every = false;
            }
        }
        if (rankCount >= 5 && every) {
            same = true;
        }
        if (mark && same) {
            for (int i = 0; i < 5; i++) {
                markHeld(i);
            }
        }
        return same;
    }

    /**
     * Matches when every non-wild card has the same rank; the loop stops at the first mismatch.
     * Wild cards are skipped, so 7, 7, 7 plus two wilds matches.
     */
    private static boolean checkSameRank(boolean mark) {
        boolean same = true;
        int rank = -1;
        if (handMultipliers[4] == 0) {
            return false;
        }
        for (int i = 0; i < 5 && same; i++) {
            if (cardRank(replacedHand[i]) == 16) {
                continue;
            }
            if (rank == -1) {
                rank = cardRank(replacedHand[i]);
            } else {
                same = rank == cardRank(replacedHand[i]);
            }
        }
        if (same && mark) {
            for (int i = 0; i < 5; i++) {
                markHeld(i);
            }
        }
        return same;
    }

    /**
     * For each rank from 0 to 12, counts the cards of that rank plus all wilds; four or more is a
     * match. bestRank ends as the highest such rank, and its cards and the wilds are held. Flag
     * 256 turns this check off.
     */
    private static boolean checkFourOfKind(boolean mark) {
        boolean found = false;
        if (handMultipliers[8] == 0) {
            return false;
        }
        if (hasFlag(256)) {
            return false;
        }
        int bestRank = 0;
        for (int r = 0; r <= 12; r++) {
            int count = 0;
            for (int i = 0; i < 5; i++) {
                if (cardRank(replacedHand[i]) == r || cardRank(replacedHand[i]) == 16) {
                    count++;
                }
            }
            if (count >= 4) {
                found = true;
                bestRank = r;
            }
        }
        if (mark && found) {
            for (int i = 0; i < 5; i++) {
                if (cardRank(replacedHand[i]) == bestRank || cardRank(replacedHand[i]) == 16) {
                    markHeld(i);
                }
            }
        }
        return found;
    }

    /**
     * First rejects the hand if any two non-wild cards share a rank or differ in suit. Then the
     * spread of the suited cards must fit the gaps the wilds can fill. With ranks 3, 4 and 6 plus
     * two wilds, 3 - 2 + 2 = 3 is at least 6 - 3 - 1 = 2, so it matches. With five natural cards
     * the test means maxRank - minRank is at most 4. Suit-4 cards are left out of minRank and
     * maxRank, and a single remaining rank leaves found false.
     */
    private static boolean checkStraightFlush(boolean mark) {
        boolean found = false;
        if (handMultipliers[6] == 0) {
            return false;
        }
        for (int i = 0; i < 5; i++) {
            for (int j = i + 1; j < 5; j++) {
                int rankA = cardRank(replacedHand[i]);
                int suitA = cardSuit(replacedHand[i]);
                int rankB = cardRank(replacedHand[j]);
                int suitB = cardSuit(replacedHand[j]);
                if (rankA != 16 && rankB != 16 && (rankA == rankB || suitA != suitB)) {
                    return false;
                }
            }
        }
        int minRank = 0xFFFF;
        int maxRank = -1;
        int wilds = 0;
        int nonMissing = 0;
        for (int i = 0; i < 5; i++) {
            int rank = cardRank(replacedHand[i]);
            int suit = cardSuit(replacedHand[i]);
            if (rank == 16) {
                wilds++;
            }
            if (suit != 4) {
                nonMissing++;
                if (rank < minRank) {
                    minRank = rank;
                }
                if (rank > maxRank) {
                    maxRank = rank;
                }
            }
        }
        if (minRank == maxRank) {
            if (wilds != 4) {
                found = false;
            }
        } else {
            found = nonMissing - 2 + wilds >= maxRank - minRank - 1;
        }
        if (mark && found) {
            for (int i = 0; i < 5; i++) {
                markHeld(i);
            }
        }
        return found;
    }

    /**
     * Four or more cards that are rank 12 or wild; those cards are held.
     */
    private static boolean checkFourAces(boolean mark) {
        boolean found = false;
        int count = 0;
        if (handMultipliers[7] == 0) {
            return false;
        }
        for (int i = 0; i < 5; i++) {
            if (cardRank(replacedHand[i]) == 12 || cardRank(replacedHand[i]) == 16) {
                count++;
            }
        }
        if (count >= 4) {
            found = true;
        }
        if (mark && found) {
            for (int i = 0; i < 5; i++) {
                if (cardRank(replacedHand[i]) == 12 || cardRank(replacedHand[i]) == 16) {
                    markHeld(i);
                }
            }
        }
        return found;
    }

    /**
     * Four or more cards of one rank from 0 to 2, wilds included; the highest such rank is kept
     * for holding.
     */
    private static boolean checkFourLow(boolean mark) {
        boolean found = false;
        int count;
        int bestRank = 0;
        if (handMultipliers[5] == 0) {
            return false;
        }
        for (int r = 0; r <= 2; r++) {
            count = 0;
            for (int i = 0; i < 5; i++) {
                if (cardRank(replacedHand[i]) == r || cardRank(replacedHand[i]) == 16) {
                    count++;
                }
            }
            if (count >= 4) {
                found = true;
                bestRank = r;
            }
        }
        if (mark && found) {
            for (int i = 0; i < 5; i++) {
                if (cardRank(replacedHand[i]) == bestRank || cardRank(replacedHand[i]) == 16) {
                    markHeld(i);
                }
            }
        }
        return found;
    }

    /**
     * The same test as checkFourLow, applied to ranks 3 to 11.
     */
    private static boolean checkFourMid(boolean mark) {
        if (handMultipliers[11] == 0) {
            return false;
        }
        boolean found = false;
        int count;
        int bestRank = 0;
        for (int r = 3; r <= 11; r++) {
            count = 0;
            for (int i = 0; i < 5; i++) {
                if (cardRank(replacedHand[i]) == r || cardRank(replacedHand[i]) == 16) {
                    count++;
                }
            }
            if (count >= 4) {
                found = true;
                bestRank = r;
            }
        }
        if (mark && found) {
            for (int i = 0; i < 5; i++) {
                if (cardRank(replacedHand[i]) == bestRank || cardRank(replacedHand[i]) == 16) {
                    markHeld(i);
                }
            }
        }
        return found;
    }

    /**
     * Four or more wild cards; only the wilds are held.
     */
    private static boolean checkFourWild(boolean mark) {
        boolean found = false;
        int count = 0;
        if (handMultipliers[2] == 0) {
            return false;
        }
        for (int i = 0; i < 5; i++) {
            if (cardRank(replacedHand[i]) == 16) {
                count++;
            }
        }
        if (count >= 4) {
            found = true;
        }
        if (mark && found) {
            for (int i = 0; i < 5; i++) {
                if (cardRank(replacedHand[i]) == 16) {
                    markHeld(i);
                }
            }
        }
        return found;
    }

    /**
     * A straight test that ignores suits: no two non-wild cards may share a rank, and the non-wild
     * ranks must span at most 4. Example: 2, 3, 5, 6 plus a wild spans 4, so it matches, with the
     * wild filling the gap.
     */
    private static boolean checkStraightSpread(boolean mark) {
        boolean found = false;
        if (handMultipliers[12] == 0) {
            return false;
        }
        for (int i = 0; i < 5; i++) {
            for (int j = i + 1; j < 5; j++) {
                int rankA = cardRank(replacedHand[i]);
                int rankB = cardRank(replacedHand[j]);
                if (rankA != 16 && rankB != 16 && rankA == rankB) {
                    return false;
                }
            }
        }
        int maxRank = 0;
        int minRank = 12;
        for (int i = 0; i < 5; i++) {
            int rank = cardRank(replacedHand[i]);
            if (rank != 16) {
                if (rank < minRank) {
                    minRank = rank;
                }
                if (rank > maxRank) {
                    maxRank = rank;
                }
            }
        }
        if (maxRank - minRank <= 4) {
            found = true;
        }
        if (mark && found) {
            for (int i = 0; i < 5; i++) {
                markHeld(i);
            }
        }
        return found;
    }

    /**
     * Every pair of non-wild cards must share a suit, so a non-wild suit-4 card next to any suited
     * card ends the flush. When the flush holds, all five cards are held.
     */
    private static boolean checkFlush(boolean mark) {
        if (handMultipliers[10] == 0) {
            return false;
        }
        for (int i = 0; i < 5; i++) {
            for (int j = i + 1; j < 5; j++) {
                int rankA = cardRank(replacedHand[i]);
                int suitA = cardSuit(replacedHand[i]);
                int rankB = cardRank(replacedHand[j]);
                int suitB = cardSuit(replacedHand[j]);
                if (rankA != 16 && rankB != 16 && suitA != suitB) {
                    return false;
                }
            }
        }
        if (mark) {
            for (int i = 0; i < 5; i++) {
                markHeld(i);
            }
        }
        return true;
    }

    /**
     * Matches when the non-wild cards show at most two ranks, as in 7, 7, 7, 4, 4 or 7, 7, 4, 4
     * plus a wild. Once two ranks are stored, every card of another rank still raises distinct,
     * pushing it past 2.
     */
    private static boolean checkTwoValues(boolean mark) {
        if (handMultipliers[9] == 0) {
            return false;
        }
        boolean found = false;
        int distinct = 0;
        int rankA = -1;
        int rankB = -1;
        for (int i = 0; i < 5; i++) {
            int rank = cardRank(replacedHand[i]);
            if (rank != 16 && rank != rankA && rank != rankB) {
                if (rankA == -1) {
                    rankA = rank;
                } else if (rankB == -1) {
                    rankB = rank;
                }
                distinct++;
            }
        }
        if (distinct <= 2) {
            found = true;
        }
        if (mark && found) {
            for (int i = 0; i < 5; i++) {
                markHeld(i);
            }
        }
        return found;
    }

    /**
     * Three or more of one rank from 0 to 12, wilds included; bestRank ends as the highest such
     * rank.
     */
    private static boolean checkThreeOfKind(boolean mark) {
        boolean found = false;
        int count;
        int bestRank = 0;
        if (handMultipliers[13] == 0) {
            return false;
        }
        for (int r = 0; r <= 12; r++) {
            count = 0;
            for (int i = 0; i < 5; i++) {
                if (cardRank(replacedHand[i]) == r || cardRank(replacedHand[i]) == 16) {
                    count++;
                }
            }
            if (count >= 3) {
                found = true;
                bestRank = r;
            }
        }
        if (mark && found) {
            for (int i = 0; i < 5; i++) {
                if (cardRank(replacedHand[i]) == bestRank || cardRank(replacedHand[i]) == 16) {
                    markHeld(i);
                }
            }
        }
        return found;
    }

    /**
     * Counts ranks that have at least two natural cards. Two such ranks match, so 3, 3, 7, 7, 10
     * holds both pairs. One pair also matches with more than one wild, holding the pair and the
     * wilds. A single wild does not turn one pair into two.
     */
    private static boolean checkTwoPair(boolean mark) {
        if (handMultipliers[14] == 0) {
            return false;
        }
        int count = 0;
        int wilds = 0;
        int singles;
        boolean found = false;
        int rankA = -1;
        int rankB = -1;
        if (handMultipliers[14] == 0) {
            return false;
        }
        for (int i = 0; i < 5; i++) {
            if (cardRank(replacedHand[i]) == 16) {
                wilds++;
            }
        }
        for (int r = 0; r <= 12; r++) {
            singles = 0;
            for (int i = 0; i < 5; i++) {
                if (cardRank(replacedHand[i]) == r) {
                    singles++;
                }
            }
            if (singles >= 2) {
                count++;
                if (rankA == -1) {
                    rankA = r;
                } else {
                    rankB = r;
                }
            }
        }
        if (count >= 2) {
            found = true;
            if (mark) {
                for (int i = 0; i < 5; i++) {
                    if (cardRank(replacedHand[i]) == rankA || cardRank(replacedHand[i]) == rankB) {
                        markHeld(i);
                    }
                }
            }
        } else if (count >= 1 && wilds > 1) {
            found = true;
            if (mark) {
                for (int i = 0; i < 5; i++) {
                    if (cardRank(replacedHand[i]) == rankA || cardRank(replacedHand[i]) == 16) {
                        markHeld(i);
                    }
                }
            }
        }
        return found;
    }

    /**
     * Active only under flag 2. Matches when, for some rank from 9 to 12, its natural cards plus
     * all wilds reach two, so one wild beside any card of those ranks is enough. The highest such
     * rank and the wilds are held.
     */
    private static boolean checkJacksOrBetter(boolean mark) {
        if (handMultipliers[15] == 0) {
            return false;
        }
        boolean found = false;
        int count;
        int wilds = 0;
        int bestRank = 0;
        if (hasFlag(2)) {
            for (int i = 0; i < 5; i++) {
                if (cardRank(replacedHand[i]) == 16) {
                    wilds++;
                }
            }
            for (int r = 9; r <= 12; r++) {
                count = 0;
                for (int i = 0; i < 5; i++) {
                    if (cardRank(replacedHand[i]) == r) {
                        count++;
                    }
                }
                if (count + wilds >= 2) {
                    found = true;
                    bestRank = r;
                }
            }
            if (mark && found) {
                for (int i = 0; i < 5; i++) {
                    if (cardRank(replacedHand[i]) == bestRank || cardRank(replacedHand[i]) == 16) {
                        markHeld(i);
                    }
                }
            }
            return found;
        }
        return false;
    }

    /**
     * The same as checkJacksOrBetter, for ranks 8 to 12 under flag 4. scoreHand does not call it,
     * so it only affects which cards autoHold holds.
     */
    private static boolean checkTensOrBetter(boolean mark) {
        if (handMultipliers[16] == 0) {
            return false;
        }
        boolean found = false;
        int count;
        int wilds = 0;
        int bestRank = 0;
        if (hasFlag(4)) {
            for (int i = 0; i < 5; i++) {
                if (cardRank(replacedHand[i]) == 16) {
                    wilds++;
                }
            }
            for (int r = 8; r <= 12; r++) {
                count = 0;
                for (int i = 0; i < 5; i++) {
                    if (cardRank(replacedHand[i]) == r) {
                        count++;
                    }
                }
                if (count + wilds >= 2) {
                    found = true;
                    bestRank = r;
                }
            }
            if (mark && found) {
                for (int i = 0; i < 5; i++) {
                    if (cardRank(replacedHand[i]) == bestRank || cardRank(replacedHand[i]) == 16) {
                        markHeld(i);
                    }
                }
            }
            return found;
        }
        return false;
    }

    /**
     * A rank-15 special card, which exists only under flag 8, doubles the coin value scoreHand
     * pays on. State 213 charges a second stake when such a hand loses.
     */
    private static int doubleCardMultiplier() {
        for (int i = 0; i < 5; i++) {
            if (cardRank(replacedHand[i]) == 15) {
                return 2;
            }
        }
        return 1;
    }

    /**
     * Runs the checks in index order and takes the first match. It returns the multiplier times
     * amount, or minus amount when nothing matches. Example: coinValue 10 with no rank-15 card and
     * a flush under payoutStandard gives 3 * 10 = 30, which state 211 multiplies by betUnits. It
     * also sets selectedHand and statusText for the caller.
     */
    private static int scoreHand() {
        int handIndex = -1;
        applyJokers();
        selectedHand = -1;
        int amount = doubleCardMultiplier() * GameCanvas.coinValue;
        if (checkFiveAces(false)) {
            handIndex = 0;
        } else if (checkRoyalFlush(false)) {
            handIndex = 1;
        } else if (checkFourWild(false)) {
            handIndex = 2;
        } else if (checkWildRoyal(false)) {
            handIndex = 3;
        } else if (checkSameRank(false)) {
            handIndex = 4;
        } else if (checkFourLow(false)) {
            handIndex = 5;
        } else if (checkStraightFlush(false)) {
            handIndex = 6;
        } else if (checkFourAces(false)) {
            handIndex = 7;
        } else if (checkFourOfKind(false)) {
            handIndex = 8;
        } else if (checkTwoValues(false)) {
            handIndex = 9;
        } else if (checkFlush(false)) {
            handIndex = 10;
        } else if (checkFourMid(false)) {
            handIndex = 11;
        } else if (checkStraightSpread(false)) {
            handIndex = 12;
        } else if (checkThreeOfKind(false)) {
            handIndex = 13;
        } else if (checkTwoPair(false)) {
            handIndex = 14;
            // In a variant-1 match, two pair is recognised but not paid: selectedHand becomes 14,
            // and -1 is returned before statusText is set.
            if (GameCanvas.gameMode == 2 && variant == 1) {
                selectedHand = handIndex;
                return -1;
            }
        } else if (checkJacksOrBetter(false)) {
            handIndex = 15;
        }
        selectedHand = handIndex;

        if (selectedHand >= 0) {
            statusText = BlackjackTable.getTableString(3, handNameIds[selectedHand]);
            return handMultipliers[selectedHand] * amount;
        }
        statusText = "";
        return -1 * amount;
    }

    /**
     * Pre-marks holds for the first hand found, in scoreHand's order, by calling each check with
     * mark set. It only adds holds, so states 208 and 211 reset holdState before calling it. After
     * checkJacksOrBetter it still tries checkTensOrBetter.
     */
    private static void autoHold() {
        applyJokers();
        if (checkFiveAces(true)) {
            return;
        }
        if (checkRoyalFlush(true)) {
            return;
        }
        if (checkFourWild(true)) {
            return;
        }
        if (checkWildRoyal(true)) {
            return;
        }
        if (checkSameRank(true)) {
            return;
        }
        if (checkFourLow(true)) {
            return;
        }
        if (checkStraightFlush(true)) {
            return;
        }
        if (checkFourAces(true)) {
            return;
        }
        if (checkFourOfKind(true)) {
            return;
        }
        if (checkTwoValues(true)) {
            return;
        }
        if (checkFlush(true)) {
            return;
        }
        if (checkFourMid(true)) {
            return;
        }
        if (checkStraightSpread(true)) {
            return;
        }
        if (checkThreeOfKind(true)) {
            return;
        }
        // Two pair in a variant-1 match is recognised without holding anything, which still ends
        // the search.
        if (checkTwoPair(!(GameCanvas.gameMode == 2 && variant == 1))) {
            return;
        }
        if (checkJacksOrBetter(true)) {
            return;
        }
        checkTensOrBetter(true);
    }

    /**
     * Replaces all five cards from the deck, ignoring holds.
     */
    private static void dealFromDeck() {
        for (int i = 0; i < 5; i++) {
            hand[i] = nextCard();
        }
    }

    /**
     * Runs one load step per frame so the loading bar can move between steps. Step 11 sets
     * coinValue and the paytable before any sheet loads. Steps 21 and 22 hand out cardFaceText and
     * panelSheet, so steps 14 and 15 must come first, and step 18 needs the sheets from steps 12
     * and 13.
     */
    private static void runLoadStep() {
        switch (GameCanvas.loadStep) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10: {
                // Steps 0 to 10 are the loading steps shared with the other games.
                GameCanvas.loadCommon(GameCanvas.loadStep);
                return;
            }
            case 11: {
                // A resumed game keeps its round number.
                if (!GameCanvas.resumed) {
                    GameCanvas.round = 1;
                }
                GameCanvas.setupPokerRounds();
                GameCanvas.currentGame = 2;
                if (!GameCanvas.quickMode) {
                    GameCanvas.quickPlay = false;
                }
                for (int i = 0; i < messageText.length; i++) {
                    messageText[i] = "";
                }
                clearHolds();
                GameCanvas.betUnits = 0;
                // The coin value comes from venue data: index 3 in a match (gameMode 2), index 4
                // otherwise. loadPaytable reads the same venue entry right after.
                if (GameCanvas.gameMode == 2) {
                    GameCanvas.coinValue = GameCanvas.venues[GameCanvas.selectedIndex].data[3];
                } else {
                    GameCanvas.coinValue = GameCanvas.venues[GameCanvas.selectedIndex].data[4];
                }
                loadPaytable();
                cardSet = GameCanvas.venues[GameCanvas.selectedIndex].data[10];
                GameCanvas.mainFont.setPalette(0);
                // The sheet lookups follow, one per step, so the loading bar advances between
                // them.
                headerText = BlackjackTable.findCachedResource(143);
                return;
            }
            case 12: {
                backgroundTextA = BlackjackTable.findCachedResource(144);
                return;
            }
            case 13: {
                backgroundTextB = BlackjackTable.findCachedResource(152);
                return;
            }
            case 14: {
                panelSheet = BlackjackTable.findCachedResource(145);
                return;
            }
            case 15: {
                cardFaceText = BlackjackTable.findCachedResource(146);
                return;
            }
            case 16: {
                frameText = BlackjackTable.findCachedResource(148);
                return;
            }
            case 17: {
                tableText = BlackjackTable.findCachedResource(149);
                GameCanvas.tableSheet = BlackjackTable.findCachedResource(105);
                return;
            }
            case 18: {
                flipSpriteA = new AnimatedSprite();
                flipSpriteA.image = backgroundTextA;
                flipSpriteB = new AnimatedSprite();
                flipSpriteB.image = backgroundTextB;
                backgroundSprite = new AnimatedSprite();
                backgroundSprite.image = BlackjackTable.findCachedResource(142);
                backgroundSprite.setAnimation(0);
                return;
            }
            case 19: {
                okButton = new AnimatedSprite();
                okButton.image = BlackjackTable.findCachedResource(150);
                return;
            }
            case 20: {
                nextButton = new AnimatedSprite();
                nextButton.image = BlackjackTable.findCachedResource(151);
                return;
            }
            case 21: {
                dealAnimation = new AnimatedSprite();
                dealAnimation.image = cardFaceText;
                return;
            }
            case 22: {
                for (int i = 0; i < 5; i++) {
                    cardAnimations[i] = new AnimatedSprite();
                    cardAnimations[i].image = cardFaceText;
                }
                markerSprite = new AnimatedSprite();
                markerSprite.image = cardFaceText;
                markerSprite.setAnimation(16);
                for (int i = 0; i < 5; i++) {
                    panelButtons[i] = new AnimatedSprite();
                    panelButtons[i].image = panelSheet;
                }
                drawSprite = new AnimatedSprite();
                drawSprite.image = panelSheet;
                resultSprite = new AnimatedSprite();
                resultSprite.image = panelSheet;
                lampSprite = new AnimatedSprite();
                lampSprite.image = panelSheet;
                // The shared cursor sprite is rebuilt here on the cursor sheet; releaseResources
                // replaces it again when the screen closes.
                GameCanvas.cursorSprite = new AnimatedSprite();
                GameCanvas.cursorSprite.image = GameCanvas.cursorSheet;
                GameCanvas.cursorSprite.setAnimation(2);
                GameCanvas.tickCount = 0;
                return;
            }
            // Last step: builds and shuffles the deck and scrolls the view to the cards (scrollY
            // 154). pendingMatches switches to gameMode 2, and venue data[3] equal to 1 then
            // forces gameMode 1. setupRound reads that mode, and state 201 waits for the OK
            // animation.
            case 23: {
                clearHands();
                buildDeck();
                shuffleDeck();
                if (GameCanvas.pendingMatches > 0) {
                    GameCanvas.gameMode = 2;
                }
                scrollY = 154;
                drawTable(false, true);
                if (GameCanvas.venues[GameCanvas.selectedIndex].data[3] == 1) {
                    GameCanvas.gameMode = 1;
                }
                GameCanvas.redrawAll = false;
                GameCanvas.transitioning = false;
                setupRound();
                GameCanvas.state = 201;
                GameCanvas.resetInput();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Paints 22 bands, each 10 pixels high, whose colour rises by 5, 4 and 3 per band: band 0 is
     * black and band 21 is (105, 84, 63).
     */
    private static void drawBackdrop() {
        for (int i = 0; i < 22; i++) {
            GameCanvas.graphics.setColor(0 + i * 5, 0 + i * 4, 0 + i * 3);
            GameCanvas.graphics.fillRect(0, i * 10, 176, 10);
        }
    }

    /**
     * Builds the bottom line from the game mode. gameMode 0 shows a title only. gameMode 2 adds a
     * string for the variant plus the round count, and gameMode 1 adds the round count out of
     * tournamentRounds.
     */
    private static void drawStatusBar() {
        String mainText = "* " + BlackjackTable.getTableString(3, 77) + " *";
        String suffix = "";
        if (GameCanvas.gameMode == 2) {
            suffix = " "
                    + BlackjackTable.getTableString(GameCanvas.round == 1 ? 3 : 4, GameCanvas.round == 1 ? 70 : 10)
                    + " : "
                    + GameCanvas.round
                    + "/"
                    + GameCanvas.roundCount;
            if (variant == 0) {
                mainText = "* " + BlackjackTable.getTableString(3, 79) + " *      " + BlackjackTable.getTableString(3, 172) + suffix;
            } else if (variant == 2) {
                mainText = "* " + BlackjackTable.getTableString(3, 79) + " *      " + BlackjackTable.getTableString(3, 173) + suffix;
            } else if (variant == 1) {
                mainText = "* " + BlackjackTable.getTableString(3, 79) + " *      " + BlackjackTable.getTableString(3, 174) + suffix;
            }
        } else if (GameCanvas.gameMode == 1) {
            suffix = ""
                    + BlackjackTable.getTableString(GameCanvas.round == 1 ? 3 : 4, GameCanvas.round == 1 ? 70 : 10)
                    + " : "
                    + GameCanvas.round
                    + "/"
                    + GameCanvas.tournamentRounds;
            mainText = "* " + BlackjackTable.getTableString(3, 78) + " *      " + suffix;
        }
        // Clips to the middle of the screen: with layoutOffset 3 that is x from 20 to 156.
        GameCanvas.setClip(23 - layoutOffset, 0, 176 - 2 * (23 - layoutOffset), 220);
        if (GameCanvas.gameMode == 0) {
            GameCanvas.smallFont.drawString(GameCanvas.graphics, mainText, 88, screenY(210), 17);
        } else {
            // Outside gameMode 0 the line scrolls left 2 pixels per tick, starting at x 150 with
            // layoutOffset 3 and wrapping every 132 ticks.
            int x = 176 - (23 + layoutOffset) - GameCanvas.tickCount * 2 % 264;
            GameCanvas.smallFont.drawString(GameCanvas.graphics, mainText, x, screenY(210), 20);
        }
        GameCanvas.setClip(0, 0, 176, 220);
    }

    /**
     * Scrolls the active rule names through a 95-pixel window, 3 pixels per call. The offset
     * resets once the text has passed: for a text 200 pixels wide with layoutOffset 3, that
     * happens when the offset passes 323, on the 108th call.
     */
    private static void drawRuleMarquee() {
        String text = "* " + ruleNames() + "*";

        int len = GameCanvas.smallFont.stringWidth(text);
        GameCanvas.setClip(20 + layoutOffset, 0, 95, 220);
        GameCanvas.smallFont.drawString(GameCanvas.graphics, text, 120 - marqueeOffset + layoutOffset, screenY(48), 16);
        GameCanvas.setClip(0, 0, 176, 220);
        marqueeOffset += 3;
        if (marqueeOffset > len + 95 + 25 + layoutOffset) {
            marqueeOffset = 0;
        }
    }

    /**
     * Adds one name for each set flag, in bit order from 1 to 256, each followed by a space.
     */
    static String ruleNames() {
        String text = "";
        if (hasFlag(1)) {
            text += BlackjackTable.getTableString(3, 175) + " ";
        }
        if (hasFlag(2)) {
            text += BlackjackTable.getTableString(3, 176) + " ";
        }
        if (hasFlag(4)) {
            text += BlackjackTable.getTableString(3, 177) + " ";
        }
        if (hasFlag(8)) {
            text += BlackjackTable.getTableString(3, 178) + " ";
        }
        if (hasFlag(16)) {
            text += BlackjackTable.getTableString(3, 179) + " ";
        }
        if (hasFlag(32)) {
            text += BlackjackTable.getTableString(3, 180) + " ";
        }
        if (hasFlag(64)) {
            text += BlackjackTable.getTableString(3, 181) + " ";
        }
        if (hasFlag(128)) {
            text += BlackjackTable.getTableString(3, 182) + " ";
        }
        if (hasFlag(256)) {
            text += BlackjackTable.getTableString(3, 183) + " ";
        }
        return text;
    }

    private static void drawMessage() {
        if (messageMode == 1) {
            if (messageCount < 3) {
                for (int i = 0; i < messageCount; i++) {
                    GameCanvas.mainFont.drawString(GameCanvas.graphics, messageText[i], 88, screenY(234 + i * 13), 17);
                }
            } else {
                if (blinkTick < 5) {
                    GameCanvas.mainFont.drawString(GameCanvas.graphics, messageText[2], 88, screenY(247), 17);
                }
                if (cursorBlink < 10) {
                    GameCanvas.mainFont.drawString(GameCanvas.graphics, messageText[0], 88, screenY(234), 17);
                } else {
                    GameCanvas.mainFont.drawString(GameCanvas.graphics, messageText[1], 88, screenY(234), 17);
                }
                cursorBlink++;
                if (cursorBlink > 20) {
                    cursorBlink = 0;
                }
                blinkTick++;
                if (blinkTick > 6) {
                    blinkTick = 0;
                }
            }
        } else {
            for (int i = 0; i < messageCount; i++) {
                GameCanvas.mainFont.drawString(GameCanvas.graphics, messageText[i], 88, screenY(234 + i * 13), 17);
            }
        }
    }

    private static void clearMessage() {
        messageCount = 0;
    }

    /**
     * Full table draw, including its own backdrop.
     */
    private static void drawTable(boolean showCursor, boolean showHands) {
        renderTable(showCursor, showHands, true);
    }

    /**
     * withBackdrop is false when drawPaytable has already painted the backdrop behind the
     * paytable. The top bar is drawn last so it covers anything scrolled under the first 18
     * pixels.
     */
    private static void renderTable(boolean showCursor, boolean showHands, boolean withBackdrop) {
        if (withBackdrop) {
            drawBackdrop();
        }
        backgroundSprite.x = 85 + layoutOffset;
        backgroundSprite.y = screenY(223);
        backgroundSprite.draw(GameCanvas.graphics);
        headerText.drawFrame(GameCanvas.graphics, 0, 85 + layoutOffset, screenY(173), 0, 0, 0);
        // Draws the static sheet unless a positive result is on show in state 212 or 213; in that
        // case the flip sprite of the current card set plays instead.
        if (GameCanvas.state != 212 && GameCanvas.state != 213 || GameCanvas.winnings <= 0) {
            (cardSet == 2 ? backgroundTextA : backgroundTextB).drawFrame(GameCanvas.graphics, 0, 85 + layoutOffset, screenY(173), 0, 0, 0);
        } else if (cardSet == 2) {
            flipSpriteA.x = 85 + layoutOffset;
            flipSpriteA.y = screenY(173);
            flipSpriteA.draw(GameCanvas.graphics);
        } else {
            flipSpriteB.x = 85 + layoutOffset;
            flipSpriteB.y = screenY(173);
            flipSpriteB.draw(GameCanvas.graphics);
        }
        panelSheet.drawFrame(GameCanvas.graphics, 0, 85 + layoutOffset, screenY(314), 0, 0, 0);
        frameText.drawFrame(GameCanvas.graphics, 0, 85 + layoutOffset, screenY(205), 0, 0, 0);
        // With card set 1, winnings above 5000 in those states also show nextButton.
        if ((GameCanvas.state == 212 || GameCanvas.state == 213) && cardSet == 1 && GameCanvas.winnings > 5000) {
            nextButton.setAnimation(1);
            nextButton.x = 88 + layoutOffset - 3;
            nextButton.y = 90;
            nextButton.draw(GameCanvas.graphics);
        }
        drawButtonPanel();
        drawStatusBar();
        updateOkButton(2);
        if (showHands) {
            drawHands();
        }
        drawMessage();
        // In the double-up states 217 to 219, frame 188 replaces the bet digits.
        if (GameCanvas.state != 219 && GameCanvas.state != 218 && GameCanvas.state != 217) {
            GameCanvas.numberFont.drawString(GameCanvas.graphics, "" + GameCanvas.betUnits, 115 + layoutOffset, screenY(337), 20);
        } else {
            cardFaceText.drawFrame(GameCanvas.graphics, 188, 106 + layoutOffset, screenY(337), 0, 0, 0);
        }
        if (showCursor) {
            drawCursor();
        }
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, 176, 18);
        GameCanvas.graphics.setColor(10596833);
        GameCanvas.graphics.drawLine(0, 18, 176, 18);
        GameCanvas.mainFont.setPalette(0);
        // Money and the current stake show only in gameMode 0; other modes show $0 for both.
        if (GameCanvas.gameMode == 0) {
            GameCanvas.mainFont.drawString(GameCanvas.graphics, "$" + GameCanvas.player.money, 13, 4, 20);
            GameCanvas.mainFont.drawString(GameCanvas.graphics, "$" + GameCanvas.betUnits * GameCanvas.coinValue, 162, 4, 24);
        } else {
            GameCanvas.mainFont.drawString(GameCanvas.graphics, "$0", 13, 4, 20);
            GameCanvas.mainFont.drawString(GameCanvas.graphics, "$0", 162, 4, 24);
        }
        // Each chip style takes 47 frames of headerSheet, so style 2 uses frames 88 and 59.
        GameCanvas.headerSheet.drawFrame(GameCanvas.graphics, 41 + (GameCanvas.chipStyle - 1) * 47, 0, 0, 0, 0, 0);
        GameCanvas.headerSheet.drawFrame(GameCanvas.graphics, 12 + (GameCanvas.chipStyle - 1) * 47, 169, 29, 0, 0, 0);
    }

    /**
     * Restarts the five hold button animations.
     */
    private static void resetPanelButtons() {
        for (int i = 0; i < 5; i++) {
            panelButtons[i].restart();
        }
    }

    /**
     * Hold buttons: a value of 0 plays animation 8 + slot, 1 draws still frame 11 + 5 * slot, and
     * 2 draws nothing; all of them are hidden during a swap. Lamp frame 2 shows when either of the
     * first two lamps is on. The draw lamp shows frame 4 at 0, animation 3 at 3, and nothing at 2.
     */
    private static void drawButtonPanel() {
        if (!GameCanvas.swappingCards) {
            for (int i = 0; i < 5; i++) {
                if (holdState[i] == 0) {
                    panelButtons[i].setAnimation(8 + i);
                    panelButtons[i].x = 85 + layoutOffset;
                    panelButtons[i].y = screenY(314);
                    panelButtons[i].draw(GameCanvas.graphics);
                } else if (holdState[i] == 1) {
                    panelButtons[i].image.drawFrame(GameCanvas.graphics, 11 + i * 5, 85 + layoutOffset, screenY(314), 0, 0, 0);
                }
            }
        }
        if (lampStates[0] == 0 || lampStates[1] == 0) {
            lampSprite.image.drawFrame(GameCanvas.graphics, 2, 85 + layoutOffset, screenY(314), 0, 0, 0);
        }
        if (lampStates[2] == 0) {
            lampSprite.image.drawFrame(GameCanvas.graphics, 4, 85 + layoutOffset, screenY(314), 0, 0, 0);
            return;
        }
        if (lampStates[2] == 3) {
            lampSprite.setAnimation(3);
            lampSprite.x = 85 + layoutOffset;
            lampSprite.y = screenY(314);
            lampSprite.draw(GameCanvas.graphics);
        }
    }

    /**
     * True makes every slot selectable; false disables every slot by setting it to 2.
     */
    private static void enableHoldButtons(boolean enabled) {
        for (int i = 0; i < 5; i++) {
            holdState[i] = enabled ? 0 : 2;
        }
    }

    /**
     * Only slots 1 and 3, the two double-up choices, stay selectable.
     */
    private static void enableDoubleButtons() {
        for (int i = 0; i < 5; i++) {
            holdState[i] = i != 1 && i != 3 ? 2 : 0;
        }
    }

    private static void disableHoldButtons() {
        for (int i = 0; i < 5; i++) {
            holdState[i] = 2;
        }
    }

    /**
     * Sets lamps 0 and 1 together: 0 for on, 2 for off.
     */
    private static void setLamps(boolean enabled) {
        for (int i = 0; i < 2; i++) {
            lampStates[i] = enabled ? 0 : 2;
        }
    }

    /**
     * Turns the draw lamp on (0) or off (2); lightDrawLamp puts it in the animated state 3
     * instead.
     */
    private static void setDrawLamp(boolean enabled) {
        lampStates[2] = enabled ? 0 : 2;
    }

    private static void lightDrawLamp() {
        lampStates[2] = 3;
    }

    // Splits the text at line breaks into the message lines.
    private static void setMessage(String text, int mode) {
        int prev = 0;
        int pos = 0;
        messageCount = 0;
        // Only mode 1 changes drawMessage; callers also pass 30 and 300, which drawMessage treats
        // alike.
        messageMode = mode;
        while (pos >= 0) {
            prev = pos;
            // 10 is the newline character, and pos moves past it so the next line starts after it.
            // Example: the text a, newline, b, newline gives three lines, the third one empty.
            pos = text.indexOf(10, pos);
            String line;
            if (pos >= 0) {
                line = text.substring(prev, pos++);
            } else {
                line = text.substring(prev, text.length());
            }
            messageText[messageCount] = line;
            messageCount++;
        }
    }

    /**
     * Button mode uses animation 8 at buttonCursorX and buttonCursorY; card mode uses animation 2
     * at cardCursorX and cardCursorY. cursor must already be in range for the mode.
     */
    private static void drawCursor() {
        if (cursorMode == 1) {
            GameCanvas.cursorSprite.setAnimation(8);
            GameCanvas.cursorSprite.x = buttonCursorX[cursor];
            GameCanvas.cursorSprite.y = buttonCursorY[cursor];
        } else {
            GameCanvas.cursorSprite.setAnimation(2);
            GameCanvas.cursorSprite.x = cardCursorX[cursor];
            GameCanvas.cursorSprite.y = cardCursorY[cursor];
        }
        GameCanvas.cursorSprite.draw(GameCanvas.graphics);
    }

    /**
     * Deals one card per animation. Slots before drawIndex are face up, the slot at drawIndex is
     * left to dealAnimation, and later slots are blank. Suits 2 and 3 use animation 0, the rest
     * animation 1. Returns true once the fifth card lands.
     */
    private static boolean drawDealNext() {
        int x = 25 + layoutOffset;
        for (int i = 0; i < 5; i++) {
            int card = -1;
            if (i < drawIndex) {
                card = hand[i];
            } else if (i <= drawIndex) {
                continue;
            }
            drawHandCard(card, i);
        }
        // The first call picks the animation for slot 0; each later slot's animation is set when
        // the previous card lands.
        if (!animating) {
            int suit = cardSuit(hand[0]);
            animating = true;
            if (suit == 3 || suit == 2) {
                dealAnimation.setAnimation(0);
            } else {
                dealAnimation.setAnimation(1);
            }
        }
        dealAnimation.x = x + drawIndex * 25;
        dealAnimation.y = screenY(289);
        dealAnimation.draw(GameCanvas.graphics);
        if (dealAnimation.isFinished()) {
            drawIndex++;
            if (drawIndex >= 5) {
                return true;
            }
            int suit = cardSuit(hand[drawIndex]);
            dealAnimation.restart();
            if (suit == 3 || suit == 2) {
                dealAnimation.setAnimation(0);
            } else {
                dealAnimation.setAnimation(1);
            }
        }
        return false;
    }

    /**
     * Sets up a swap of rank-14 cards, which exist only under flag 1: dealAnimation 7 will play on
     * each of them. swapNeighbours marks the cards next to one, and the entries of rank-14 slots
     * are left as they were. The swap sound is queued for updateJokerSwap.
     */
    private static void prepareJokerSwap() {
        drawIndex = 0;
        dealAnimation.restart();
        dealAnimation.setAnimation(7);
        for (int i = 0; i < 5; i++) {
            cardAnimations[i].restart();
            boolean near = false;
            if (cardRank(hand[i]) != 14) {
                if (i > 0 && cardRank(hand[i - 1]) == 14) {
                    near = true;
                }
                if (i < 4 && cardRank(hand[i + 1]) == 14) {
                    near = true;
                }
                swapNeighbours[i] = near;
            }
        }
        GameCanvas.pendingSound = 16;
        holdTicks = 0;
    }

    /**
     * Works in two phases keyed by drawIndex. In phase 0 the swap animation plays on the rank-14
     * slots; when it ends, those cards and their marked neighbours get new cards from the deck,
     * and the neighbours start a flip animation. Phase 1 plays the flips and returns true when the
     * first marked neighbour, in slot order, finishes. The new cards can be rank 14 again, in
     * which case state 225 starts another swap.
     */
    private static boolean updateJokerSwap() {
        GameCanvas.swappingCards = true;
        int x = 25 + layoutOffset;
        if (drawIndex == 0) {
            // The queued sound plays on the fifth frame of phase 0.
            if (holdTicks == 4 && GameCanvas.pendingSound != -1) {
                GameCanvas.playSound(GameCanvas.pendingSound, 1);
                GameCanvas.pendingSound = -1;
            }
            holdTicks++;
            for (int i = 0; i < 5; i++) {
                if (cardRank(hand[i]) == 14) {
                    dealAnimation.x = x + i * 25;
                    dealAnimation.y = screenY(289);
                    dealAnimation.draw(GameCanvas.graphics);
                }
            }
            if (dealAnimation.isFinished()) {
                for (int i = 0; i < 5; i++) {
                    if (cardRank(hand[i]) == 14) {
                        hand[i] = nextCard();
                    } else if (swapNeighbours[i]) {
                        int card = nextCard();
                        int newSuit = cardSuit(card);
                        int oldSuit = cardSuit(hand[i]);
                        // Animations 2 to 5 cover the four combinations of the old and new card
                        // being suit 3: 5 for both, 4 for old only, 3 for new only, 2 for neither.
                        boolean wasRed = oldSuit == 3;
                        boolean isRed = newSuit == 3;
                        hand[i] = card;
                        int animation;
                        if (wasRed && isRed) {
                            animation = 5;
                        } else if (wasRed) {
                            animation = 4;
                        } else if (isRed) {
                            animation = 3;
                        } else {
                            animation = 2;
                        }
                        cardAnimations[i].setAnimation(animation);
                        drawHandCard(hand[i], i);
                    }
                }
                drawIndex++;
            }
            for (int i = 0; i < 5; i++) {
                if (cardRank(hand[i]) != 14) {
                    drawHandCard(hand[i], i);
                }
            }
        }
        if (drawIndex == 1) {
            for (int i = 0; i < 5; i++) {
                if (swapNeighbours[i]) {
                    if (cardAnimations[i].isFinished()) {
                        return true;
                    }
                    cardAnimations[i].x = x + i * 25;
                    cardAnimations[i].y = screenY(289);
                    cardAnimations[i].draw(GameCanvas.graphics);
                } else {
                    drawHandCard(hand[i], i);
                }
            }
        }
        return false;
    }

    /**
     * Clears the totals, seats the player (source 4) in slot 0 and puts the three opponents after
     * it. With cheatFlags bit 1 set, the tournament jumps to its last round.
     */
    private static void setupTournament(int first, int second, int third) {
        for (int i = 0; i < 4; i++) {
            scoreTotals[i] = 0;
        }
        if ((GameCanvas.cheatFlags & 1) != 0) {
            GameCanvas.round = GameCanvas.roundCount;
        }
        scoreSources[0] = 4;
        scoreSources[1] = first;
        scoreSources[2] = second;
        scoreSources[3] = third;
        revealTicks = 0;
    }

    /**
     * Source 4 adds to whichever slot now holds the player, because sortScores moves entries. Any
     * other value is used directly as a slot index, which is how scoreDraws calls it.
     */
    private static void addScoreTo(int source, int amount) {
        if (source == 4) {
            for (int i = 0; i < 4; i++) {
                if (scoreSources[i] == 4) {
                    scoreTotals[i] += amount;
                    return;
                }
            }
            return;
        }
        scoreTotals[source] += amount;
    }

    /**
     * Sorts totals from high to low and swaps the sources along with them. Three passes of
     * neighbour swaps are enough for four entries, and equal totals keep their order.
     */
    private static void sortScores() {
        for (int pass = 0; pass < 3; pass++) {
            for (int i = 0; i < 3; i++) {
                if (scoreTotals[i] < scoreTotals[i + 1]) {
                    int source = scoreSources[i];
                    int total = scoreTotals[i];
                    scoreSources[i] = scoreSources[i + 1];
                    scoreTotals[i] = scoreTotals[i + 1];
                    scoreSources[i + 1] = source;
                    scoreTotals[i + 1] = total;
                }
            }
        }
    }

    /**
     * Gives each opponent slot one random hand, paid at the player's bet. Index 10 under
     * payoutStandard (3) with betUnits 5 and coinValue 10 adds 150; when no hand is picked,
     * nothing is added.
     */
    private static void scoreDraws() {
        for (int i = 0; i < 4; i++) {
            if (scoreSources[i] != 4) {
                int index = randomHandIndex();
                if (index >= 0) {
                    addScoreTo(i, handMultipliers[index] * GameCanvas.betUnits * GameCanvas.coinValue);
                }
            }
        }
    }

    /**
     * Plays one simulated opponent hand per match round. Its payout goes to aiWinnings, and a hand
     * index lower than the best so far replaces aiBestHand.
     */
    private static void scoreSingleHand() {
        int index = randomHandIndex();
        if (index == -1) {
            return;
        }
        if (aiBestHand > index) {
            aiBestHandName = BlackjackTable.getTableString(3, handNameIds[index]);
            aiBestHand = index;
        }
        aiWinnings += handMultipliers[index] * GameCanvas.betUnits * GameCanvas.coinValue;
    }

    /**
     * Draws the standings box with the four totals in their current order, 12 pixels apart. The
     * player's row uses palette 1, and a prompt with the cursor goes at the bottom.
     */
    private static void drawTournamentStandings() {
        int row = 0;
        GameCanvas.graphics.setColor(4883);
        GameCanvas.graphics.fillRoundRect(30, 50, 116, 120, 3, 3);
        GameCanvas.graphics.setColor(6520196);
        GameCanvas.graphics.drawRoundRect(30, 50, 116, 120, 3, 3);
        GameCanvas.mainFont.setPalette(1);
        GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 78), 88, screenY(201), 17);
        GameCanvas.mainFont.setPalette(0);
        GameCanvas.mainFont.drawString(GameCanvas.graphics,
                ""
                        + BlackjackTable.getTableString(GameCanvas.round == 1 ? 3 : 4, GameCanvas.round == 1 ? 70 : 10)
                        + " "
                        + GameCanvas.round
                        + "/"
                        + GameCanvas.roundCount,
                88, screenY(214), 17);
        for (int i = 0; i < 4; i++) {
            GameCanvas.mainFont.setPalette(scoreSources[i] == 4 ? 1 : 0);
            GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(4, scoreSources[i]) + ":", 36, 90 + 12 * row, 6);
            GameCanvas.numberFont.drawString(GameCanvas.graphics, "$" + scoreTotals[i], 140, 90 + 12 * row, 10);
            row++;
        }
        GameCanvas.mainFont.setPalette(0);
        GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 63), 88, screenY(292), 17);
        GameCanvas.cursorSprite.setAnimation(14);
        GameCanvas.cursorSprite.x = 58;
        GameCanvas.cursorSprite.y = screenY(292);
        GameCanvas.cursorSprite.draw(GameCanvas.graphics);
    }

    /**
     * Key 1 opens the paytable from any state that calls this, remembering that state so it can be
     * restored.
     */
    private static void checkPaytableKey() {
        if (BlackjackTable.consumeKey(1)) {
            savedScreen = GameCanvas.state;
            GameCanvas.state = 226;
        }
    }

    /**
     * Starts or resumes a match against opponent with the given variant. A new match resets the
     * round, the best hands and the totals. A resumed match only rebuilds the two names from the
     * stored indices, where 17 gives string 185.
     */
    private static void startGame(int opponent, int matchVariant) {
        GameCanvas.opponentIndex = opponent;
        GameCanvas.gameMode = 2;
        variant = matchVariant;
        if (!GameCanvas.resumed) {
            GameCanvas.round = 1;
            if ((GameCanvas.cheatFlags & 1) != 0) {
                GameCanvas.round = GameCanvas.roundCount;
            }
            playerBestHandName = BlackjackTable.getTableString(3, 185);
            playerBestHand = 17;
            aiBestHandName = BlackjackTable.getTableString(3, 185);
            aiBestHand = 17;
            matchEndTicks = 0;
            playerWinnings = 0;
            aiWinnings = 0;
        } else {
            playerBestHandName = BlackjackTable.getTableString(3, playerBestHand != 17 ? handNameIds[playerBestHand] : 185);
            aiBestHandName = BlackjackTable.getTableString(3, aiBestHand != 17 ? handNameIds[aiBestHand] : 185);
        }
    }

    /**
     * Draws the match standings after a round. Variants 0 and 1 list the higher total first, with
     * the player first on a tie. Variant 2 lists both best hands, with the leader on top.
     */
    private static void drawResult() {
        GameCanvas.graphics.setColor(4883);
        GameCanvas.graphics.fillRoundRect(30, 50, 116, 120, 3, 3);
        GameCanvas.graphics.setColor(6520196);
        GameCanvas.graphics.drawRoundRect(30, 50, 116, 120, 3, 3);
        String variantLabel = "";
        if (variant == 0) {
            variantLabel = BlackjackTable.getTableString(3, 172);
        } else if (variant == 2) {
            variantLabel = BlackjackTable.getTableString(3, 173);
        } else if (variant == 1) {
            variantLabel = BlackjackTable.getTableString(3, 174);
        }
        GameCanvas.mainFont.setPalette(1);
        GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 79), 88, screenY(201), 17);
        GameCanvas.mainFont.setPalette(0);
        GameCanvas.mainFont.drawString(GameCanvas.graphics, variantLabel, 88, screenY(214), 17);
        GameCanvas.mainFont.drawString(GameCanvas.graphics,
                ""
                        + BlackjackTable.getTableString(GameCanvas.round == 1 ? 3 : 4, GameCanvas.round == 1 ? 70 : 10)
                        + " "
                        + GameCanvas.round
                        + "/"
                        + GameCanvas.roundCount,
                88, screenY(224), 17);
        if (variant == 0 || variant == 1) {
            if (playerWinnings < aiWinnings) {
                drawScoreLine(0 + GameCanvas.opponentIndex, 110);
                drawScoreLine(4, 122);
            } else {
                drawScoreLine(4, 110);
                drawScoreLine(0 + GameCanvas.opponentIndex, 122);
            }
        } else if (variant == 2) {
            GameCanvas.mainFont.setPalette(1);
            GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(4, 4), 88, screenY(isPlayerAhead() ? 240 : 268), 17);
            GameCanvas.mainFont.drawString(GameCanvas.graphics, playerBestHandName, 88, screenY(isPlayerAhead() ? 250 : 278), 17);
            GameCanvas.mainFont.setPalette(0);
            GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(4, 0 + GameCanvas.opponentIndex), 88, screenY(isPlayerAhead() ? 268 : 240), 17);
            GameCanvas.mainFont.drawString(GameCanvas.graphics, aiBestHandName, 88, screenY(isPlayerAhead() ? 278 : 250), 17);
        }
        GameCanvas.mainFont.setPalette(0);
        GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 63), 88, screenY(292), 17);
        GameCanvas.cursorSprite.setAnimation(14);
        GameCanvas.cursorSprite.x = 58;
        GameCanvas.cursorSprite.y = screenY(292);
        GameCanvas.cursorSprite.draw(GameCanvas.graphics);
    }

    /**
     * In variants 0 and 1, draws one name and total at y: type 4 is the player in palette 1, and
     * any other type is the opponent with aiWinnings. Variant 2 ignores type and y and draws both
     * best hands at fixed rows.
     */
    private static void drawScoreLine(int type, int y) {
        if (variant == 0 || variant == 1) {
            int score;
            if (type == 4) {
                GameCanvas.mainFont.setPalette(1);
                score = playerWinnings;
            } else {
                GameCanvas.mainFont.setPalette(0);
                score = aiWinnings;
            }
            GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(4, type) + ":", 36, y, 6);
            GameCanvas.numberFont.drawString(GameCanvas.graphics, "$" + score, 140, y, 10);
        } else if (variant == 2) {
            GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(4, 4), 88, screenY(240), 17);
            GameCanvas.mainFont.setPalette(1);
            GameCanvas.mainFont.drawString(GameCanvas.graphics, playerBestHandName, 88, screenY(250), 17);
            GameCanvas.mainFont.setPalette(0);
            GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(4, 0 + GameCanvas.opponentIndex), 88, screenY(268), 17);
            GameCanvas.mainFont.drawString(GameCanvas.graphics, aiBestHandName, 88, screenY(278), 17);
        }
    }

    /**
     * Variant 2 compares hand indices, where lower is better; the other variants compare totals.
     * Ties count for the player.
     */
    public static boolean isPlayerAhead() {
        if (variant == 2) {
            return playerBestHand <= aiBestHand;
        }
        return playerWinnings >= aiWinnings;
    }

    /**
     * Runs for 23 frames: two text pages over ticks 1 to 9, the banner set up at tick 10, then the
     * animation and the final totals. The sound plays on the call that starts with matchEndTicks at
     * 10.
     */
    private static boolean drawMatchEnd() {
        // matchWon is refreshed on every call, so it follows the totals at the end of the match.
        GameCanvas.matchWon = isPlayerAhead();
        if (matchEndTicks == 10) {
            GameCanvas.playSound(GameCanvas.matchWon ? 7 : 8, 1);
        }
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, 176, 220);
        matchEndTicks++;
        if (matchEndTicks < 5) {
            GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 83), 88, 102, 3);
        } else if (matchEndTicks < 10) {
            GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 84), 88, 102, 3);
        } else if (matchEndTicks < 11) {
            GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 71), 88, screenY(230), 17);
            GameCanvas.mainFont.setPalette(1);
            GameCanvas.outcomeSprite.setAnimation(GameCanvas.matchWon ? 0 : 2);
            GameCanvas.outcomeSprite.y = 60;
            GameCanvas.outcomeSprite.x = 88;
            GameCanvas.outcomeSprite.frame = 0;
        } else {
            if (!GameCanvas.outcomeSprite.isFinished()) {
                GameCanvas.outcomeSprite.draw(GameCanvas.graphics);
            } else {
                GameCanvas.outcomeSprite.image.drawFrame(GameCanvas.graphics, GameCanvas.matchWon ? 4 : 10, 88, 60, 0, 0, 0);
            }
            GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 71), 88, screenY(230), 17);
            GameCanvas.mainFont.setPalette(1);
            if (variant == 2) {
                GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(4, 4), 88, screenY(250), 17);
                GameCanvas.mainFont.setPalette(1);
                GameCanvas.mainFont.drawString(GameCanvas.graphics, playerBestHandName, 88, screenY(260), 17);
                GameCanvas.mainFont.setPalette(0);
                GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(4, 0 + GameCanvas.opponentIndex), 88, screenY(278), 17);
                GameCanvas.mainFont.drawString(GameCanvas.graphics, aiBestHandName, 88, screenY(288), 17);
            } else if (playerWinnings < aiWinnings) {
                drawScoreLine(0 + GameCanvas.opponentIndex, 120);
                drawScoreLine(4, 132);
            } else {
                drawScoreLine(4, 120);
                drawScoreLine(0 + GameCanvas.opponentIndex, 132);
            }
        }
        if (matchEndTicks == 23) {
            return true;
        }
        return false;
    }

    /**
     * Returns whether the player owns the first slot with the highest total. On a tie the earlier
     * slot wins, and after sortScores that is the entry that was already ahead.
     */
    public static boolean isPlayerFirst() {
        int bestSource = 0;
        int bestTotal = -65535;
        for (int i = 0; i < 4; i++) {
            if (scoreTotals[i] > bestTotal) {
                bestSource = scoreSources[i];
                bestTotal = scoreTotals[i];
            }
        }
        return bestSource == 4;
    }

    /**
     * Uses the same timing as drawMatchEnd and shows the four tournament totals in table order.
     */
    private static boolean drawTournamentEnd() {
        int row = 0;
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, 176, 220);
        revealTicks++;
        // playerWon is refreshed from the standings on every call.
        playerWon = isPlayerFirst();
        if (revealTicks == 10) {
            GameCanvas.playSound(playerWon ? 7 : 8, 1);
        }
        if (revealTicks < 5) {
            GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 82), 88, 102, 3);
        } else if (revealTicks < 10) {
            GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 84), 88, 102, 3);
        } else if (revealTicks < 11) {
            GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 71), 88, screenY(235), 17);
            GameCanvas.mainFont.setPalette(1);
            for (int i = 0; i < 4; i++) {
                GameCanvas.mainFont.setPalette(scoreSources[i] == 4 ? 1 : 0);
                // Rows start at y 115 and step down 12 pixels each.
                GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(4, scoreSources[i]) + ":", 36, 130 + 12 * row - 15, 6);
                GameCanvas.numberFont.drawString(GameCanvas.graphics, "$" + scoreTotals[i], 140, 130 + 12 * row - 15, 10);
                row++;
            }
            GameCanvas.outcomeSprite.setAnimation(playerWon ? 0 : 2);
            GameCanvas.outcomeSprite.y = 65;
            GameCanvas.outcomeSprite.x = 88;
            GameCanvas.outcomeSprite.frame = 0;
        } else {
            if (!GameCanvas.outcomeSprite.isFinished()) {
                GameCanvas.outcomeSprite.draw(GameCanvas.graphics);
            } else {
                GameCanvas.outcomeSprite.image.drawFrame(GameCanvas.graphics, playerWon ? 4 : 10, 88, 65, 0, 0, 0);
            }
            GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 71), 88, screenY(235), 17);
            GameCanvas.mainFont.setPalette(1);
            for (int i = 0; i < 4; i++) {
                GameCanvas.mainFont.setPalette(scoreSources[i] == 4 ? 1 : 0);
                GameCanvas.mainFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(4, scoreSources[i]) + ":", 36, 130 + 12 * row - 15, 6);
                GameCanvas.numberFont.drawString(GameCanvas.graphics, "$" + scoreTotals[i], 140, 130 + 12 * row - 15, 10);
                row++;
            }
        }
        if (revealTicks == 23) {
            return true;
        }
        return false;
    }

    /**
     * Saves the old hand in previousHand and replaces every card whose holdState is not 1 from the
     * deck. flipSlot goes back to 0 for animateReplacement.
     */
    private static void drawReplacements() {
        flipSlot = 0;
        for (int i = 0; i < 5; i++) {
            previousHand[i] = hand[i];
            if (holdState[i] != 1) {
                hand[i] = nextCard();
            }
        }
    }

    // Each decimal digit of the table code switches on one rule flag.
    public static void loadPaytable() {
        // A venue whose data[1] is 3 takes its code from a fixed list indexed by opponent instead.
        int code = GameCanvas.venues[GameCanvas.selectedIndex].data[9];
        if (GameCanvas.venues[GameCanvas.selectedIndex].data[1] == 3) {
            code = (new int[]{1, 56, 16, 58})[GameCanvas.opponent];
        }
        featureFlags = 0;
        // Reads nine digits, from the highest place down, and maps each digit to one flag.
        // Example: code 56 has digits 5 and 6, giving flags 1 and 128 (featureFlags 129). Code 58
        // gives 1 and 8, which is 9 and keeps payoutStandard. Digit 0 sets nothing.
        int divisor = 100000000;
        for (int i = 0; i < 9; i++) {
            int digit = code / divisor;
            code %= divisor;
            divisor /= 10;
            int flag;
            switch (digit) {
                case 1:
                    flag = 2;
                    break;
                case 2:
                    flag = 4;
                    break;
                case 3:
                    flag = 32;
                    break;
                case 4:
                    flag = 256;
                    break;
                case 5:
                    flag = 1;
                    break;
                case 6:
                    flag = 128;
                    break;
                case 7:
                    flag = 16;
                    break;
                case 8:
                    flag = 8;
                    break;
                case 9:
                    flag = 64;
                    break;
                default:
                    continue;
            }
            featureFlags |= flag;
        }
        // Flag 16 or 32 selects payoutWild even when 256 is also set; flag 256 alone selects
        // payoutLowCards. Switching tables changes which checks can match, because each check returns
        // false on a zero multiplier.
        handMultipliers = hasFlag(48) ? payoutWild : hasFlag(256) ? payoutLowCards : payoutStandard;
        availableCount = 0;
        // availableHands lists the rows drawPaytable shows: the nonzero entries, with index 0 only
        // under flag 128, index 15 only under flag 2 and index 16 only under flag 4. Scoring does
        // not consult this list.
        for (int i = 0; i < handMultipliers.length; i++) {
            if (handMultipliers[i] != 0 && (0 != i || hasFlag(128)) && (15 != i || hasFlag(2)) && (16 != i || hasFlag(4))) {
                availableHands[availableCount++] = i;
            }
        }
    }

    /**
     * Restarts all five card animations before the next double-up phase.
     */
    private static void resetCardAnimations() {
        for (int i = 0; i < 5; i++) {
            cardAnimations[i].restart();
        }
    }

    /**
     * Double-up card animations by phase. Phase 1 plays animation 0 in slot 0, then shows the
     * dealer card, with the other slots left empty. Phase 2 does the same for the chosen slot, the
     * first held one among 1 to 4. Phase 3 plays animation 8 (9 for suits 2 and 3) on slot 0 and
     * the chosen slot, then shows them empty; it ends when slot 0 finishes, since slot 0 comes
     * first. Each phase returns true on every call once its animation has finished.
     */
    private static boolean animateDoubleCards(int phase) {
        int x = 25 + layoutOffset;
        if (phase == 1) {
            if (cardAnimations[0].isFinished()) {
                drawHandCard(dealerHand[0], 0);
                return true;
            }
            cardAnimations[0].setAnimation(0);
            cardAnimations[0].x = x;
            cardAnimations[0].y = screenY(289);
            cardAnimations[0].draw(GameCanvas.graphics);
            for (int i = 1; i < 5; i++) {
                drawHandCard(-1, i);
            }
        } else if (phase == 2) {
            drawHandCard(dealerHand[0], 0);
            for (int i = 1; i < 5; i++) {
                if (holdState[i] == 1) {
                    if (cardAnimations[i].isFinished()) {
                        drawHandCard(dealerHand[i], i);
                        return true;
                    }
                    cardAnimations[i].setAnimation(0);
                    cardAnimations[i].x = x + i * 25;
                    cardAnimations[i].y = screenY(289);
                    cardAnimations[i].draw(GameCanvas.graphics);
                } else {
                    drawHandCard(-1, i);
                }
            }
        } else {
            for (int i = 0; i < 5; i++) {
                if (i != 0 && holdState[i] != 1) {
                    drawHandCard(-1, i);
                } else {
                    if (cardAnimations[i].isFinished()) {
                        drawHandCard(-1, i);
                        return true;
                    }
                    int suit = cardSuit(dealerHand[i]);
                    cardAnimations[i].setAnimation(suit != 3 && suit != 2 ? 8 : 9);
                    cardAnimations[i].x = x + i * 25;
                    cardAnimations[i].y = screenY(289);
                    cardAnimations[i].draw(GameCanvas.graphics);
                }
            }
        }
        return false;
    }

    /**
     * Restarts the card animations and clears drawChoice, so updateDoubleChoice begins again with
     * slot 1.
     */
    private static void resetDoubleButtons() {
        for (int i = 0; i < 5; i++) {
            cardAnimations[i].restart();
        }
        drawChoice = 0;
    }

    /**
     * Animates the two double-up choice cards one after the other: slot 1 first, then slot 3 once
     * drawChoice is 1. It returns true when slot 3 has finished. With opening true the cards play
     * animation 0, otherwise animation 8. Slots below flipSlot, apart from 1 and 3, are drawn
     * empty.
     */
    private static boolean updateDoubleChoice(boolean opening) {
        int x = 25 + layoutOffset;
        if (cardAnimations[1].isFinished()) {
            drawChoice = 1;
        }
        if (cardAnimations[3].isFinished()) {
            return true;
        }
        if (opening) {
            if (drawChoice != 0) {
                cardFaceText.drawFrame(GameCanvas.graphics, 77, x + 25, screenY(289), 0, 0, 0);
                cardFaceText.drawFrame(GameCanvas.graphics, 75, x + 25, screenY(289), 0, 0, 0);
                cardAnimations[3].setAnimation(0);
                cardAnimations[3].x = x + 75;
                cardAnimations[3].y = screenY(289);
                cardAnimations[3].draw(GameCanvas.graphics);
            } else {
                cardAnimations[1].setAnimation(0);
                cardAnimations[1].x = x + 25;
                cardAnimations[1].y = screenY(289);
                cardAnimations[1].draw(GameCanvas.graphics);
                drawHandCard(-1, 3);
            }
        } else if (drawChoice == 0) {
            cardAnimations[1].setAnimation(8);
            cardAnimations[1].x = x + 25;
            cardAnimations[1].y = screenY(289);
            cardAnimations[1].draw(GameCanvas.graphics);
            cardFaceText.drawFrame(GameCanvas.graphics, 77, x + 75, screenY(289), 0, 0, 0);
            cardFaceText.drawFrame(GameCanvas.graphics, 76, x + 75, screenY(289), 0, 0, 0);
        } else {
            cardAnimations[3].setAnimation(8);
            cardAnimations[3].x = x + 75;
            cardAnimations[3].y = screenY(289);
            cardAnimations[3].draw(GameCanvas.graphics);
            drawHandCard(-1, 1);
        }
        for (int i = 0; i < flipSlot; i++) {
            if (i != 1 && i != 3) {
                drawHandCard(-1, i);
            }
        }
        return false;
    }

    /**
     * Moves flipSlot on by one slot per finished flip, while held slots pass in a single frame.
     * Slots before flipSlot show the new cards and later slots the old ones. Returns true after
     * slot 4.
     */
    private static boolean animateReplacement() {
        int x = 25 + layoutOffset;
        // hand already holds the new cards from drawReplacements, so only the old card's suit has
        // to come from previousHand.
        if (holdState[flipSlot] != 1) {
            int card = hand[flipSlot];
            int newSuit = cardSuit(card);
            int oldSuit = cardSuit(previousHand[flipSlot]);
            boolean wasRed = oldSuit == 3;
            boolean isRed = newSuit == 3;
            hand[flipSlot] = card;
            int animation;
            if (wasRed && isRed) {
                animation = 5;
            } else if (wasRed) {
                animation = 4;
            } else if (isRed) {
                animation = 3;
            } else {
                animation = 2;
            }
            cardAnimations[flipSlot].setAnimation(animation);
            cardAnimations[flipSlot].x = x + flipSlot * 25;
            cardAnimations[flipSlot].y = screenY(289);
            cardAnimations[flipSlot].draw(GameCanvas.graphics);
            for (int i = 0; i < flipSlot; i++) {
                drawHandCard(hand[i], i);
            }
            for (int i = flipSlot + 1; i < 5; i++) {
                drawHandCard(previousHand[i], i);
            }
            // The card is drawn plain on the frame its flip ends, and the next slot starts on the
            // following call.
            if (cardAnimations[flipSlot].isFinished()) {
                drawHandCard(hand[flipSlot], flipSlot);
                flipSlot++;
            }
        } else {
            for (int i = 0; i <= flipSlot; i++) {
                drawHandCard(hand[i], i);
            }
            for (int i = flipSlot + 1; i < 5; i++) {
                drawHandCard(previousHand[i], i);
            }
            flipSlot++;
        }
        if (flipSlot >= 5) {
            return true;
        }
        return false;
    }

    /**
     * Marks the cards of the scored hand as held so drawResultCards can set them apart; state 211
     * clears the holds just before this.
     */
    private static void startResult() {
        idleTicks = 0;
        autoHold();
        panelButtons[0].restart();
    }

    /**
     * Shows the result for 11 frames, then redraws the table and returns true on the twelfth call,
     * or at once on a skip. Held cards get frame 61 under the card and animation 27 below it, and
     * the other cards are drawn dimmed. A win also plays panel button animation 4.
     */
    private static boolean drawResultCards() {
        int x = 25 + layoutOffset;
        if (skipRequested) {
            return true;
        }
        if (idleTicks > 10) {
            drawTable(false, true);
            return true;
        }
        idleTicks++;
        for (int i = 0; i < 5; i++) {
            if (holdState[i] == 1) {
                cardFaceText.drawFrame(GameCanvas.graphics, 61, x + i * 25, screenY(289), 0, 0, 0);
                drawHandCard(hand[i], i);
                cardAnimations[i].setAnimation(27);
                cardAnimations[i].x = x + i * 25 + 10;
                cardAnimations[i].y = screenY(289) + 29;
                cardAnimations[i].draw(GameCanvas.graphics);
            } else {
                drawHandCardDimmed(hand[i], i);
            }
        }
        panelButtons[1].image.drawFrame(GameCanvas.graphics, 34, 85 + layoutOffset, screenY(314), 0, 0, 0);
        if (GameCanvas.winnings > 0) {
            panelButtons[0].setAnimation(4);
            panelButtons[0].x = 85 + layoutOffset;
            panelButtons[0].y = screenY(314);
            panelButtons[0].draw(GameCanvas.graphics);
        }
        return false;
    }

    private static void drawDealLabel() {
        panelButtons[1].image.drawFrame(GameCanvas.graphics, 34, 85 + layoutOffset, screenY(314), 0, 0, 0);
    }

    /**
     * Resets flipSlot, roundDone and the card animations for animateCollect.
     */
    private static void startCollect() {
        flipSlot = 0;
        roundDone = false;
        for (int i = 0; i < 5; i++) {
            cardAnimations[i].restart();
        }
    }

    /**
     * Turns all five cards over at once. flipSlot 5 marks the end, so the call after the last
     * flip returns true; roundDone skips the rest.
     */
    private static boolean animateCollect() {
        int x = 25 + layoutOffset;
        if (flipSlot >= 5) {
            return true;
        }
        if (roundDone) {
            return true;
        }
        boolean allDone = true;
        for (int i = 0; i < cardAnimations.length; i++) {
            // Uses animation 9 for suit-3 cards and 8 for the rest; each card whose animation has
            // finished is drawn empty.
            int suit = cardSuit(hand[i]);
            cardAnimations[i].setAnimation(suit == 3 ? 9 : 8);
            cardAnimations[i].x = x + i * 25;
            cardAnimations[i].y = screenY(289);
            cardAnimations[i].draw(GameCanvas.graphics);
            if (cardAnimations[i].isFinished()) {
                drawHandCard(-1, i);
            } else {
                allDone = false;
            }
        }
        if (allDone) {
            flipSlot = 5;
        }
        return false;
    }

    /**
     * True if any card is a rank-14 special card, which starts the swap sequence.
     */
    private static boolean hasSwapCard() {
        for (int i = 0; i < 5; i++) {
            if (cardRank(hand[i]) == 14) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mode 1 plays the press animation (0), returns true when it ends and leaves animation 1
     * drawn. Mode 2 draws the idle animation 1 unless a press is running. Any other mode plays
     * animation 2 and returns true when it ends. While a press runs, menuOpen stays true, and
     * renderTable's mode-2 call checks it.
     */
    private static boolean updateOkButton(int mode) {
        if (mode == 1) {
            okButton.setAnimation(0);
            okButton.x = layoutOffset + 85;
            okButton.y = screenY(315);
            if (okButton.isFinished()) {
                menuOpen = false;
                okButton.setAnimation(1);
                okButton.draw(GameCanvas.graphics);
                return true;
            }
        } else if (mode == 2) {
            if (!menuOpen) {
                okButton.setAnimation(1);
                okButton.x = layoutOffset + 85;
                okButton.y = screenY(315);
                okButton.draw(GameCanvas.graphics);
            }
            return false;
        } else {
            okButton.setAnimation(2);
            okButton.x = layoutOffset + 85;
            okButton.y = screenY(315);
            if (okButton.isFinished()) {
                menuOpen = false;
                return true;
            }
        }
        okButton.draw(GameCanvas.graphics);
        menuOpen = true;
        return false;
    }

    /**
     * Starts the round for the current game mode. A match takes its variant from venue data[7]: 1
     * gives variant 2, 2 gives variant 0, and anything else gives variant 1. A new tournament
     * resets the round, takes the entry amount in data[6] from the money and seats opponents 0 to
     * 2. resumed is cleared in every case.
     */
    private static void setupRound() {
        if (GameCanvas.gameMode == 2) {
            if (GameCanvas.venues[GameCanvas.selectedIndex].data[7] == 1) {
                startGame(GameCanvas.opponent, 2);
            } else if (GameCanvas.venues[GameCanvas.selectedIndex].data[7] == 2) {
                startGame(GameCanvas.opponent, 0);
            } else {
                startGame(GameCanvas.opponent, 1);
            }
        } else if (GameCanvas.gameMode == 1 && !GameCanvas.resumed) {
            GameCanvas.round = 1;
            if ((GameCanvas.cheatFlags & 1) != 0) {
                GameCanvas.round = GameCanvas.roundCount;
            }
            GameCanvas.player.money -= GameCanvas.venues[GameCanvas.selectedIndex].data[6];
            GameCanvas.savedMoney = GameCanvas.player.money;
            setupTournament(0, 1, 2);
        }
        GameCanvas.resumed = false;
        GameCanvas.beginGame();
        GameCanvas.setSoftkeyMode(1);
    }

    /**
     * Runs one frame of the state machine, then calls BlackjackTable.processState when
     * softkeysVisible allows it; cases that return early skip that call.
     */
    public static void update() {
        switch (GameCanvas.state) {
            case 200: {
                // Steps 0 to 23 run runLoadStep. At step 24 the hold buttons are disabled and the
                // step counter goes back to 0.
                GameCanvas.drawLoading(GameCanvas.loadStep, 24);
                if (GameCanvas.loadStep < 24) {
                    runLoadStep();
                } else {
                    for (int i = 0; i < 5; i++) {
                        holdState[i] = 2;
                    }
                }
                if (GameCanvas.loadStep >= 24) {
                    GameCanvas.loadStep = 0;
                    break;
                }
                GameCanvas.loadStep++;
                break;
            }
            // Waits for the OK button animation, then moves on to the betting setup.
            case 201:
                checkPaytableKey();
                drawTable(false, true);
                if (!updateOkButton(1)) {
                    break;
                }
                GameCanvas.state = 202;
                break;
            case 202: {
                // The setup runs only while no dialog is pending; otherwise the table is redrawn
                // and the state stays 202.
                if (!GameCanvas.dialogRequested && !GameCanvas.dialogReady) {
                    if (GameCanvas.gameMode == 0) {
                        if (GameCanvas.exitRequested()) {
                            releaseResources();
                            BlackjackTable.leaveTable();
                            return;
                        }
                        // In gameMode 0, a quick game with no money left opens a dialog, and money
                        // below the venue's minimum in data[4] leaves the game.
                        if (GameCanvas.player.money <= 0 && GameCanvas.quickMode) {
                            GameCanvas.menuId = 1;
                            GameCanvas.pushState(14);
                            BlackjackTable.releaseCurrentGame();
                            BlackjackTable.restartRound();
                            GameCanvas.openDialog(new String[]{BlackjackTable.getTableString(3, 56), BlackjackTable.getTableString(3, 58)}, 72, 52, 100, 84, new int[]{100, 0, 5}, 13);
                            return;
                        }
                        if (GameCanvas.player.money < GameCanvas.venues[GameCanvas.selectedIndex].data[4]) {
                            if (GameCanvas.quickMode) {
                                GameCanvas.resetInput();
                                BlackjackTable.showSummaryMenu();
                                GameCanvas.pendingEvents |= 8;
                                return;
                            }
                            BlackjackTable.leaveGame();
                            return;
                        }
                    }
                    // The bet is cut to what the money covers: 35 money at coinValue 10 allows 3
                    // units.
                    if (GameCanvas.betUnits > GameCanvas.player.money / GameCanvas.coinValue) {
                        GameCanvas.betUnits = GameCanvas.player.money / GameCanvas.coinValue;
                    }
                    clearHolds();
                    clearHands();
                    drawTable(false, true);
                    enableHoldButtons(false);
                    setLamps(true);
                    if (GameCanvas.betUnits != 0) {
                        lightDrawLamp();
                    } else {
                        setDrawLamp(false);
                    }
                    // The cursor starts on button 1, which sets the maximum bet, when there is no
                    // bet, and on button 2, which deals, when there is one.
                    cursor = GameCanvas.betUnits == 0 ? 1 : 2;
                    cursorMode = 1;
                    int textId;
                    if (GameCanvas.betUnits != 0) {
                        lightDrawLamp();
                        textId = 186;
                    } else {
                        setDrawLamp(false);
                        textId = 187;
                    }
                    setMessage(BlackjackTable.getTableString(3, textId), 300);
                    // The hint dialog returns without leaving state 202, so the setup runs again
                    // once the dialog closes.
                    if (GameCanvas.hintsEnabled && (GameCanvas.shownHints & 0x4000) == 0 && GameCanvas.gameMode == 2) {
                        GameCanvas.prepareDialog();
                        GameCanvas.openDialog(new String[]{BlackjackTable.getTableString(2, 39)}, 16, 32, 144, 148, new int[]{0, 0, 10}, 3);
                        GameCanvas.shownHints |= 0x4000;
                        return;
                    }
                    if (!GameCanvas.quickMode) {
                        playCount++;
                    }
                    GameCanvas.state = 203;
                    break;
                }
                checkPaytableKey();
                drawTable(false, true);
                return;
            }
            case 203:
                checkPaytableKey();
                drawTable(true, true);
                if (!GameCanvas.dialogRequested && !GameCanvas.dialogReady) {
                    if (!GameCanvas.quickMode && (GameCanvas.shownHints & 0x2000) == 0) {
                        GameCanvas.prepareDialog();
                        GameCanvas.openDialog(new String[]{BlackjackTable.getTableString(3, 65)}, 38, 60, 100, 100, new int[]{1}, 1);
                        GameCanvas.shownHints |= 0x2000;
                        return;
                    }
                    // playCount rises before state 203, so this hint can first appear in the
                    // second round.
                    if (playCount >= 2 && !GameCanvas.quickMode && (GameCanvas.shownHints & 0x8000) == 0) {
                        GameCanvas.prepareDialog();
                        GameCanvas.openDialog(new String[]{BlackjackTable.getTableString(3, 198)}, 38, 70, 100, 80, new int[]{1}, 1);
                        GameCanvas.shownHints |= 0x8000;
                        return;
                    }
                    if (GameCanvas.betUnits != 0) {
                        lightDrawLamp();
                    } else {
                        setDrawLamp(false);
                    }
                    // Key masks 8256 and 4112 move the cursor, 2 adds a unit, 8 sets the maximum,
                    // and 16416 presses the button under the cursor. Keys 2 and 8 go straight to
                    // state 204.
                    if (BlackjackTable.consumeKey(8256)) {
                        moveCursorDown();
                    }
                    if (BlackjackTable.consumeKey(4112)) {
                        moveCursorUp();
                    }
                    if (BlackjackTable.consumeKey(2)) {
                        incrementBet();
                        if (GameCanvas.betUnits == 0) {
                            setMessage(BlackjackTable.getTableString(3, 187), 30);
                        } else {
                            setMessage(BlackjackTable.getTableString(3, 186), 300);
                        }
                        GameCanvas.state = 204;
                    }
                    if (BlackjackTable.consumeKey(8)) {
                        GameCanvas.playSound(20, 1);
                        setMaxBet();
                        cursor = 2;
                        setMessage(BlackjackTable.getTableString(3, 186), 300);
                        GameCanvas.state = 204;
                    }
                    if (BlackjackTable.consumeKey(16416)) {
                        if (cursor == 0) {
                            incrementBet();
                            if (GameCanvas.betUnits == 0) {
                                setMessage(BlackjackTable.getTableString(3, 187), 30);
                            } else {
                                setMessage(BlackjackTable.getTableString(3, 186), 300);
                            }
                        } else if (cursor == 1) {
                            setMaxBet();
                            cursor = 2;
                            setMessage(BlackjackTable.getTableString(3, 186), 300);
                        } else if (GameCanvas.betUnits == 0) {
                            setMessage(BlackjackTable.getTableString(3, 187), 30);
                        } else {
                            GameCanvas.state = 204;
                            setMessage(BlackjackTable.getTableString(3, 188), 30);
                        }
                    }
                    break;
                }
                return;
            // The stake comes out of the player's money only in gameMode 0.
            case 204:
                if (GameCanvas.gameMode == 0) {
                    GameCanvas.player.money -= GameCanvas.betUnits * GameCanvas.coinValue;
                }
                GameCanvas.state = 205;
                break;
            // Shuffles the previous order again before every deal.
            case 205:
                shuffleDeck();
                dealFromDeck();
                GameCanvas.playSound(22, 1);
                GameCanvas.state = 206;
                break;
            case 206:
                GameCanvas.state = 220;
                break;
            case 207:
                drawTable(false, true);
                if (hasSwapCard()) {
                    GameCanvas.state = 223;
                    nextScreen = 208;
                } else {
                    GameCanvas.state = 208;
                }
                // With cheatFlags bit 8 set, the hand is overwritten from cheatCards pairs (suit,
                // rank) after the swap check has already run.
                if ((GameCanvas.cheatFlags & 8) != 0) {
                    for (int i = 0; i < 5; i++) {
                        hand[i] = encodeCard(GameCanvas.cheatCards[i * 2], GameCanvas.cheatCards[i * 2 + 1]);
                    }
                }
                break;
            // One-frame setup of the hold phase: every card becomes selectable, autoHold pre-marks
            // the best hand it finds, and the cursor starts on card 0.
            case 208:
                resetPanelButtons();
                enableHoldButtons(true);
                setLamps(false);
                setDrawLamp(true);
                setMessage(BlackjackTable.getTableString(3, 189), 300);
                checkPaytableKey();
                autoHold();
                if (hasFlag(64)) {
                    dealTimer = System.currentTimeMillis();
                    setMessage("5 " + BlackjackTable.getTableString(3, 190), 300);
                }
                cursor = 0;
                cursorMode = 0;
                GameCanvas.state = 209;
                break;
            case 209:
                checkPaytableKey();
                drawTable(true, true);
                if (hasFlag(64)) {
                    // Whole seconds left: after 2300 ms it shows 5 - 2 = 3, and at 5000 ms it
                    // draws replacements for the current holds itself.
                    int remaining = (int) (5L - (System.currentTimeMillis() - dealTimer) / 1000L);
                    if (remaining > 0) {
                        setMessage(remaining + " " + BlackjackTable.getTableString(3, 190), 300);
                    } else {
                        drawReplacements();
                        GameCanvas.state = 210;
                    }
                }
                if (BlackjackTable.consumeKey(2) && GameCanvas.debugMode) {
                    GameCanvas.debugAction(cursor);
                }
                if (BlackjackTable.consumeKey(8) && GameCanvas.debugMode) {
                    GameCanvas.debugAltAction(cursor);
                }
                if (BlackjackTable.consumeKey(8256)) {
                    moveCursorDown();
                }
                if (BlackjackTable.consumeKey(4112)) {
                    moveCursorUp();
                }
                // Mask 1028 jumps to the cards; mask 2304 jumps to the buttons with button 2
                // selected.
                if (BlackjackTable.consumeKey(1028)) {
                    cursor = 0;
                    cursorMode = 0;
                }
                if (BlackjackTable.consumeKey(2304)) {
                    cursor = 2;
                    cursorMode = 1;
                }
                if (BlackjackTable.consumeKey(16416)) {
                    // In button mode any button goes on to 210, but only cursor 2 replaces cards.
                    // replacedHand is cleared so no old wild marks show before scoring rebuilds
                    // it. In card mode the key toggles the hold instead.
                    if (cursorMode != 0) {
                        GameCanvas.playSound(22, 1);
                        if (cursor == 2) {
                            drawReplacements();
                        }
                        for (int i = 0; i < 5; i++) {
                            replacedHand[i] = -1;
                        }
                        GameCanvas.state = 210;
                        break;
                    }
                    toggleHoldAt();
                }
                break;
            // Flips the replaced cards one slot at a time, then moves on to scoring.
            case 210:
                resetPanelButtons();
                clearMessage();
                drawTable(false, false);
                panelButtons[1].image.drawFrame(GameCanvas.graphics, 34, 85 + layoutOffset, screenY(314), 0, 0, 0);
                if (animateReplacement()) {
                    GameCanvas.state = 211;
                }
                break;
            case 211:
                // Replacement cards can be rank 14, so the swap sequence may run again and return
                // here through nextScreen.
                if (hasSwapCard()) {
                    GameCanvas.state = 223;
                    nextScreen = 211;
                    break;
                }
                clearHolds();
                GameCanvas.winnings = 0;
                // Example: scoreHand returns 30 for a flush at coinValue 10, so 5 bet units give
                // winnings of 150. A loss gives minus the stake, doubled with a rank-15 card.
                GameCanvas.winnings = scoreHand() * GameCanvas.betUnits;
                if (GameCanvas.gameMode == 0) {
                    if (GameCanvas.winnings < 0) {
                        setMessage(statusText + "\n" + BlackjackTable.getTableString(3, 191) + " $"
                                + GameCanvas.betUnits * GameCanvas.coinValue * doubleCardMultiplier(), 300);
                    } else {
                        setMessage(statusText + "\n" + BlackjackTable.getTableString(3, 192) + " $" + GameCanvas.winnings
                                + "\n", 300);
                        // doubleStake starts at the amount won and is what the double-up offers to
                        // risk.
                        GameCanvas.doubleStake = GameCanvas.winnings;
                    }
                }
                resetResultBanner();
                startResult();
                resetPanelButtons();
                GameCanvas.state = 212;
                if (GameCanvas.winnings > 0) {
                    GameCanvas.playSound(5, 1);
                    break;
                }
                GameCanvas.playSound(6, 1);
                break;
            // Result frames: the banner and the result cards run side by side, and the confirm key
            // skips both. Match and tournament totals are updated once, on the way to 213.
            case 212:
                checkPaytableKey();
                drawTable(false, false);
                if (!drawResultBanner(GameCanvas.winnings > 0)) {
                    idleCounter = 0;
                }
                if (BlackjackTable.consumeKey(16416)) {
                    skipRequested = true;
                }
                if (!drawResultCards()) {
                    if (GameCanvas.gameMode == 0) {
                        setMessage(GameCanvas.winnings < 0
                                ? statusText + "\n" + BlackjackTable.getTableString(3, 191) + " $"
                                + GameCanvas.betUnits * GameCanvas.coinValue * doubleCardMultiplier()
                                : statusText + "\n" + BlackjackTable.getTableString(3, 192) + " $"
                                + GameCanvas.winnings + "\n", 300);
                    }
                    idleCounter = 0;
                    break;
                }
                // Both the banner and the cards must be done. After that, one extra frame clears
                // the holds and redraws the table, and the next frame goes on to 213; a skip
                // request goes on at once.
                if (idleCounter++ <= 0 && !skipRequested) {
                    clearHolds();
                    drawTable(false, true);
                    break;
                }
                GameCanvas.state = 213;
                startCollect();
                // In a match the opponent plays one simulated hand per round, and only positive
                // player winnings count. In a tournament every opponent draws a hand too, and the
                // totals are sorted again.
                if (GameCanvas.gameMode == 2) {
                    scoreSingleHand();
                    if (GameCanvas.winnings > 0) {
                        playerWinnings += GameCanvas.winnings;
                    }
                    break;
                }
                if (GameCanvas.gameMode == 1) {
                    scoreDraws();
                    if (GameCanvas.winnings > 0) {
                        addScoreTo(4, GameCanvas.winnings);
                    }
                    sortScores();
                }
                break;
            // Runs the collect animation, then settles the round; the confirm key ends the
            // animation early.
            case 213:
                enableHoldButtons(false);
                drawTable(false, false);
                clearMessage();
                if (!animateCollect()) {
                    if (BlackjackTable.consumeKey(16416)) {
                        roundDone = true;
                    }
                } else {
                    GameCanvas.lastWinnings = GameCanvas.winnings;
                    if (GameCanvas.gameMode == 0) {
                        drawHandCard(-1, 0);
                        drawHandCard(-1, 2);
                        drawHandCard(-1, 4);
                        drawHandCard(-1, 1);
                        drawHandCard(-1, 3);
                        // In gameMode 0 a loss ends the round and moves on to the next node; a win
                        // goes to the double-up.
                        if (GameCanvas.winnings < 0) {
                            // With a rank-15 card a loss costs a second stake, matching the
                            // doubled amount in the loss message.
                            if (doubleCardMultiplier() == 2) {
                                GameCanvas.player.money -= GameCanvas.betUnits * GameCanvas.coinValue;
                            }
                            GameCanvas.state = 202;
                            GameCanvas.recordResult(GameCanvas.lastWinnings);
                            if (GameCanvas.quickMode) {
                                BlackjackTable.chooseNextNode(-1);
                            } else if (BlackjackTable.updateBestRank()) {
                                GameCanvas.state = 124;
                            } else {
                                BlackjackTable.chooseNextNode(GameCanvas.currentGame);
                            }
                        } else {
                            GameCanvas.state = 214;
                        }
                    } else if (GameCanvas.gameMode == 2) {
                        // A valid hand index lower than the current best becomes the player's
                        // best.
                        if (selectedHand < playerBestHand && selectedHand >= 0) {
                            playerBestHand = selectedHand;
                            playerBestHandName = BlackjackTable.getTableString(3, handNameIds[selectedHand]);
                        }
                        // Standings stay up until the confirm key. round then rises, and past the
                        // last round this state runs the match-end branch below on the following
                        // frames.
                        if (GameCanvas.round <= GameCanvas.roundCount) {
                            drawResult();
                            if (BlackjackTable.consumeKey(16416)) {
                                if (GameCanvas.round == GameCanvas.roundCount) {
                                    GameCanvas.matchWon = isPlayerAhead();
                                }
                                GameCanvas.recordResult(GameCanvas.lastWinnings);
                                GameCanvas.round++;
                                if (GameCanvas.round <= GameCanvas.roundCount) {
                                    GameCanvas.state = 202;
                                }
                            }
                        } else {
                            GameCanvas.matchWon = isPlayerAhead();
                            // A won match with more matches pending starts the next one. Otherwise
                            // the result dialog opens with prizeAmount or moneyLeft.
                            if (GameCanvas.pendingMatches > 1 && GameCanvas.matchWon) {
                                if (drawMatchEnd()) {
                                    GameCanvas.pendingMatches--;
                                    GameCanvas.nextMatch();
                                    return;
                                }
                            } else if (drawMatchEnd()) {
                                releaseResources();
                                GameCanvas.finishMatch();
                                GameCanvas.prepareDialog();
                                GameCanvas.openDialog(new String[]{GameCanvas.resultRemark, GameCanvas.resultTitle, GameCanvas.amountLabel}, 70, 65, 98, 56,
                                        new int[]{100, 20, 30, 0, GameCanvas.matchWon ? GameCanvas.prizeAmount : GameCanvas.moneyLeft}, 15);
                            }
                        }
                    } else if (GameCanvas.gameMode == 1) {
                        // Tournaments follow the same flow, with isPlayerFirst deciding the
                        // winner; quickMode skips the dialog and goes to state 9.
                        if (GameCanvas.round <= GameCanvas.tournamentRounds) {
                            drawTournamentStandings();
                            if (BlackjackTable.consumeKey(16416)) {
                                if (GameCanvas.round == GameCanvas.tournamentRounds) {
                                    GameCanvas.matchWon = isPlayerFirst();
                                }
                                GameCanvas.recordResult(GameCanvas.lastWinnings);
                                GameCanvas.round++;
                                if (GameCanvas.round <= GameCanvas.tournamentRounds) {
                                    GameCanvas.state = 202;
                                }
                            }
                        } else if (drawTournamentEnd()) {
                            releaseResources();
                            if (GameCanvas.quickMode) {
                                GameCanvas.state = 9;
                            } else {
                                GameCanvas.matchWon = isPlayerFirst();
                                GameCanvas.finishMatch();
                                GameCanvas.prepareDialog();
                                GameCanvas.openDialog(new String[]{GameCanvas.resultRemark, GameCanvas.resultTitle, GameCanvas.amountLabel}, 70, 65, 98, 56,
                                        new int[]{100, 20, 30, 0, GameCanvas.matchWon ? GameCanvas.prizeAmount : GameCanvas.moneyLeft}, 15);
                            }
                        }
                    }
                }
                // This runs on every frame of 213, so each double-up chain starts counting from 0.
                GameCanvas.doubleCount = 0;
                break;
            // Starts one double-up offer. doubleCount counts the offers in the chain, and the
            // cursor starts on the accept choice in slot 1.
            case 214:
                setDrawLamp(false);
                GameCanvas.doubleCount++;
                drawHandCard(-1, 0);
                drawHandCard(-1, 2);
                drawHandCard(-1, 4);
                enableDoubleButtons();
                resetPanelButtons();
                GameCanvas.state = 215;
                cursor = 1;
                cursorMode = 0;
                resetDoubleButtons();
                break;
            case 215: {
                drawTable(true, false);
                drawHandCard(-1, 0);
                drawHandCard(-1, 2);
                drawHandCard(-1, 4);
                String offer;
                if (firstRound) {
                    offer = BlackjackTable.getTableString(3, 193) + " $" + GameCanvas.doubleStake + "\n"
                            + BlackjackTable.getTableString(3, 195) + "\n ";
                } else {
                    offer = BlackjackTable.getTableString(3, 193) + " $" + GameCanvas.doubleStake + "\n"
                            + BlackjackTable.getTableString(3, 195) + " " + BlackjackTable.getTableString(3, 196) + "!\n ";
                }
                // Example: with doubleStake 40 the offer shows 40 and asks about 80.
                setMessage(offer + BlackjackTable.getTableString(3, 197) + " $" + GameCanvas.doubleStake * 2 + "?", 1);
                // Input is read only after both choice cards have finished animating.
                if (!updateDoubleChoice(true)) {
                    break;
                }
                checkPaytableKey();
                drawDoubleChoices();
                if (BlackjackTable.consumeKey(8256)) {
                    cursor = 3;
                }
                if (BlackjackTable.consumeKey(4112)) {
                    cursor = 1;
                }
                // Slot 1 accepts and slot 3 declines.
                if (BlackjackTable.consumeKey(16416)) {
                    if (cursor == 1) {
                        GameCanvas.doubleAccepted = true;
                    } else {
                        GameCanvas.doubleAccepted = false;
                        firstRound = true;
                    }
                    GameCanvas.state = 216;
                    resetDoubleButtons();
                    resetPanelButtons();
                }
                break;
            }
            // Plays the choice cards' closing animation. A win in gameMode 0 is credited only when
            // the chain ends, so a decline pays doubleStake into the money here and closes the
            // round.
            case 216: {
                drawTable(true, false);
                drawHandCard(-1, 0);
                drawHandCard(-1, 2);
                drawHandCard(-1, 4);
                if (!updateDoubleChoice(false)) {
                    break;
                }
                for (int i = 0; i < 5; i++) {
                    drawHandCard(-1, i);
                }
                if (GameCanvas.doubleAccepted) {
                    GameCanvas.state = 217;
                    break;
                }
                GameCanvas.recordResult(GameCanvas.lastWinnings);
                GameCanvas.player.money += GameCanvas.doubleStake;
                GameCanvas.state = 202;
                if (GameCanvas.quickMode) {
                    BlackjackTable.chooseNextNode(-1);
                    break;
                }
                if (BlackjackTable.updateBestRank()) {
                    GameCanvas.state = 124;
                    break;
                }
                BlackjackTable.chooseNextNode(GameCanvas.currentGame);
                break;
            }
            // Draws random dealer cards, then state 218 reveals slot 0.
            case 217:
                randomizeDealer();
                cursor = 1;
                resetPanelButtons();
                disableHoldButtons();
                cursorMode = 0;
                resetCardAnimations();
                GameCanvas.state = 218;
                setMessage(BlackjackTable.getTableString(3, 199), 300);
                break;
            case 218:
                checkPaytableKey();
                drawTable(true, false);
                if (!animateDoubleCards(1)) {
                    break;
                }
                drawDealtHands();
                // The cursor wraps over slots 1 to 4; the confirm key marks the chosen slot and
                // moves to 219.
                if (BlackjackTable.consumeKey(8256)) {
                    cursor++;
                    if (cursor > 4) {
                        cursor = 1;
                    }
                }
                if (BlackjackTable.consumeKey(4112)) {
                    cursor--;
                    if (cursor < 1) {
                        cursor = 4;
                    }
                }
                if (BlackjackTable.consumeKey(16416)) {
                    holdState[cursor] = 1;
                    resetCardAnimations();
                    resetDoubleUpBanner();
                    GameCanvas.state = 219;
                }
                break;
            case 219:
                drawTable(false, false);
                if (animateDoubleCards(2)) {
                    drawDealtHands();
                    // Compares the dealer's slot-0 rank with the rank of the chosen card: a higher
                    // dealer rank loses, equal ranks tie, and a lower dealer rank wins. Example:
                    // dealer 7 against 9 wins, and doubleStake 40 becomes 80.
                    int dealerRank = cardRank(dealerHand[0]);
                    int playerRank = cardRank(dealerHand[cursor]);
                    int outcome;
                    if (dealerRank > playerRank) {
                        setMessage(BlackjackTable.getTableString(3, 194) + "$" + GameCanvas.doubleStake, 300);
                        outcome = 1;
                    } else if (dealerRank == playerRank) {
                        setMessage(BlackjackTable.getTableString(3, 200), 300);
                        outcome = 2;
                    } else {
                        String prefix;
                        if (firstRound) {
                            prefix = BlackjackTable.getTableString(3, 195);
                        } else {
                            prefix = BlackjackTable.getTableString(3, 195) + " " + BlackjackTable.getTableString(3, 196);
                        }
                        setMessage(prefix + "\n" + BlackjackTable.getTableString(3, 193) + "$" + GameCanvas.doubleStake * 2, 300);
                        outcome = 0;
                    }
                    doubleOutcome = outcome;
                    // A tie skips the banner and waits 10 extra frames through pushWaitFrames; a
                    // win or loss waits for updateDoubleUp. On a tie the stake goes back into the
                    // money here.
                    if (doubleOutcome == 2 || updateDoubleUp(doubleOutcome == 0)) {
                        if (doubleOutcome == 2 && pushWaitFrames < 10) {
                            pushWaitFrames++;
                            return;
                        }
                        pushWaitFrames = 0;
                        if (doubleOutcome == 0) {
                            GameCanvas.doubleStake *= 2;
                        }
                        GameCanvas.state = 232;
                        if (doubleOutcome == 2) {
                            GameCanvas.player.money += GameCanvas.doubleStake;
                        }
                        resetPanelButtons();
                        resetCardAnimations();
                    }
                }
                drawDealLabel();
                break;
            // States 220 to 222 run the deal animation and then go to 207.
            case 220:
                GameCanvas.state = 221;
                resetDeal();
                break;
            case 221:
                drawTable(false, false);
                if (drawDealNext()) {
                    drawTable(false, true);
                    GameCanvas.state = 222;
                }
                break;
            case 222:
                drawTable(false, true);
                GameCanvas.state = 207;
                break;
            // States 223 to 225 repeat the swap until no rank-14 card remains, then go to
            // nextScreen.
            case 223:
                GameCanvas.swappingCards = true;
                GameCanvas.state = 224;
                prepareJokerSwap();
                break;
            case 224:
                drawTable(false, false);
                if (updateJokerSwap()) {
                    GameCanvas.state = 225;
                }
                break;
            case 225:
                drawTable(false, true);
                if (hasSwapCard()) {
                    GameCanvas.state = 223;
                    break;
                }
                GameCanvas.state = nextScreen;
                GameCanvas.swappingCards = false;
                break;
            case 226:
                GameCanvas.state = 227;
                break;
            case 227:
                // Slides the paytable in at 30 pixels per frame: 154, 124, 94, 64, 34, then
                // clamped to 18.
                scrollY -= 30;
                if (scrollY < 18) {
                    scrollY = 18;
                }
                drawPaytable();
                // The table is drawn over the paytable without its own backdrop, with hands to
                // match the saved state: dealer cards for 218 and the choice cards for 215.
                if (savedScreen == 218) {
                    renderTable(false, false, false);
                    drawDealtHands();
                } else if (savedScreen == 215) {
                    renderTable(false, false, false);
                    drawDoubleChoices();
                } else {
                    renderTable(false, true, false);
                }
                // Masks 4112 and 8256 change betMultiplier within 1 to 5, masks 2304 and 1028
                // scroll the rows, and key 1 closes the view.
                if (BlackjackTable.consumeKey(4112)) {
                    betMultiplier--;
                    if (betMultiplier <= 0) {
                        betMultiplier = 5;
                    }
                }
                if (BlackjackTable.consumeKey(8256)) {
                    betMultiplier++;
                    if (betMultiplier >= 6) {
                        betMultiplier = 1;
                    }
                }
                if (BlackjackTable.consumeKey(2304)) {
                    scrollIndex++;
                    if (scrollIndex >= availableCount) {
                        scrollIndex = 0;
                    }
                }
                if (BlackjackTable.consumeKey(1028)) {
                    scrollIndex--;
                    if (scrollIndex < 0) {
                        scrollIndex = availableCount - 1;
                    }
                }
                if (BlackjackTable.consumeKey(1)) {
                    GameCanvas.state = 228;
                }
                break;
            case 228:
                drawPaytable();
                if (savedScreen == 218) {
                    renderTable(false, false, false);
                    drawDealtHands();
                } else if (savedScreen == 215) {
                    renderTable(false, false, false);
                    drawDoubleChoices();
                } else {
                    renderTable(false, true, false);
                }
                // Slides back at 30 pixels per frame. From 18 that gives 48, 78, 108, 138 and then
                // 168, which is clamped to 154 before the saved state is restored.
                scrollY += 30;
                if (scrollY > 154) {
                    scrollY = 154;
                    GameCanvas.state = savedScreen;
                    scrollY = 154;
                }
                break;
            // Starts a variant-0 match against the current opponent, then goes to the betting
            // setup.
            case 229:
                startGame(GameCanvas.opponent, 0);
                GameCanvas.state = 230;
                break;
            case 230:
                GameCanvas.state = 202;
                break;
            // After the cards close, a win goes to another offer until five offers have been made,
            // at which point doubleStake is paid out. A tie or loss records the net result and
            // ends the round. recordResult gets doubleStake minus the stake, or minus the stake on
            // a loss.
            case 232:
                drawTable(false, false);
                if (animateDoubleCards(3)) {
                    for (int i = 1; i < 5; i++) {
                        drawHandCard(-1, i);
                    }
                    if (doubleOutcome == 0) {
                        if (GameCanvas.doubleCount >= 5) {
                            GameCanvas.recordResult(GameCanvas.doubleStake - GameCanvas.betUnits * GameCanvas.coinValue);
                            GameCanvas.state = 202;
                            GameCanvas.player.money += GameCanvas.doubleStake;
                            GameCanvas.doubleCount = 0;
                        } else {
                            GameCanvas.state = 214;
                        }
                        firstRound = false;
                    } else {
                        GameCanvas.recordResult(doubleOutcome == 2
                                ? GameCanvas.doubleStake - GameCanvas.betUnits * GameCanvas.coinValue
                                : -GameCanvas.betUnits * GameCanvas.coinValue);
                        GameCanvas.state = 202;
                        firstRound = true;
                        if (GameCanvas.quickMode) {
                            BlackjackTable.chooseNextNode(-1);
                        } else if (BlackjackTable.updateBestRank()) {
                            GameCanvas.state = 124;
                        } else {
                            BlackjackTable.chooseNextNode(GameCanvas.currentGame);
                        }
                    }
                }
                drawDealLabel();
                break;
            default:
                break;
        }
        if (softkeysVisible()) {
            BlackjackTable.processState(true, true);
        }
    }

    /**
     * Decides whether BlackjackTable input runs, based on which game is current.
     */
    static boolean softkeysVisible() {
        if (GameCanvas.currentGame == 0) {
            return isIdleInFirstGame();
        }
        if (GameCanvas.currentGame == 1) {
            return isIdleInSecondGame();
        }
        return isIdleInPoker();
    }

    /**
     * True only in states 301 and 302 with no pending actions. A dismissed menu makes one call
     * return false and clears the flag.
     */
    private static boolean isIdleInFirstGame() {
        if (GameCanvas.state != 301 && GameCanvas.state != 302 || GameCanvas.pendingActions != 0 || GameCanvas.menuDismissed) {
            if (GameCanvas.menuDismissed) {
                GameCanvas.menuDismissed = false;
            }
            return false;
        }
        return true;
    }

    /**
     * True in states 102, 104 and 105 unless lockedKeys entry 2 or 3 is set.
     */
    private static boolean isIdleInSecondGame() {
        if (GameCanvas.state != 105 && GameCanvas.state != 102 && GameCanvas.state != 104 || GameCanvas.lockedKeys[2] || GameCanvas.lockedKeys[3]) {
            return false;
        }
        return true;
    }

    /**
     * True in the poker states 203, 208, 209, 215, 218 and 227 unless menuBlocked is set.
     */
    private static boolean isIdleInPoker() {
        if (GameCanvas.state != 227 && GameCanvas.state != 203 && GameCanvas.state != 208 && GameCanvas.state != 209
                && GameCanvas.state != 215 && GameCanvas.state != 218 || GameCanvas.menuBlocked) {
            return false;
        }
        return true;
    }

    /**
     * Shared sheets are released once through their own fields, and sprites that borrow
     * cardFaceText, panelSheet or the two background sheets are simply dropped. Every draw path
     * needs these objects again, so the load steps must run before this screen draws.
     */
    public static void releaseResources() {
        BlackjackTable.releaseResource(headerText);
        headerText = null;
        BlackjackTable.releaseResource(backgroundTextA);
        backgroundTextA = null;
        BlackjackTable.releaseResource(backgroundTextB);
        backgroundTextB = null;
        BlackjackTable.releaseResource(panelSheet);
        panelSheet = null;
        BlackjackTable.releaseResource(cardFaceText);
        cardFaceText = null;
        BlackjackTable.releaseResource(frameText);
        frameText = null;
        BlackjackTable.releaseResource(tableText);
        tableText = null;
        flipSpriteA = null;
        flipSpriteB = null;
        if (backgroundSprite != null) {
            BlackjackTable.releaseResource(backgroundSprite.image);
            backgroundSprite.image = null;
            backgroundSprite = null;
        }
        if (okButton != null) {
            BlackjackTable.releaseResource(okButton.image);
            okButton.image = null;
            okButton = null;
        }
        if (nextButton != null) {
            BlackjackTable.releaseResource(nextButton.image);
            nextButton.image = null;
            nextButton = null;
        }
        dealAnimation = null;
        for (int i = 0; i < 5; i++) {
            cardAnimations[i] = null;
        }
        markerSprite = null;
        for (int i = 0; i < 5; i++) {
            panelButtons[i] = null;
        }
        drawSprite = null;
        resultSprite = null;
        lampSprite = null;
        // The shared cursor sprite is replaced with a new one on the cursor sheet.
        GameCanvas.cursorSprite = new AnimatedSprite(GameCanvas.cursorSheet, 0, 0, null);
        System.gc();
    }

    // Rolls against a chance given in tenths of a percent.
    private static boolean chance(int permille) {
        int sum = Math.abs(GameCanvas.random.nextInt());
        while (sum < 1000) {
            sum += Math.abs(GameCanvas.random.nextInt());
        }
        // Example: permille 35 passes when the draw modulo 1000 falls in 0 to 34, about 3.5
        // percent.
        return Math.abs(GameCanvas.random.nextInt()) % 1000 < permille;
    }

    /**
     * Tries hand indices 0 to 16 in order and returns the first that passes its drawWeights roll
     * and has a nonzero multiplier, or -1 if none does. Earlier indices are rolled first, so they
     * win over later ones.
     */
    private static int randomHandIndex() {
        for (int i = 0; i < 17; i++) {
            if (chance(drawWeights[i]) && handMultipliers[i] > 0) {
                return i;
            }
        }
        return -1;
    }
}
