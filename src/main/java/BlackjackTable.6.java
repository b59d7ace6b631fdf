import javax.microedition.lcdui.Graphics;

/**
 * Turn logic for the blackjack table and drawing of the hands on it.
 */
final class BlackjackTable {

    /**
     * Asks the seat whose turn it is whether to take the safe bet. Once all three
     * seats have decided, charges half the bet to every seat that took it and
     * evaluates the opening hands.
     */
    private static void finishTurn() {
        int[] hand;
        drawAllHands();
        BlackjackGame.drawText(BlackjackGame.textFont, getTableString(3, 67), 3, 72, 39, 5, false);
        hand = BlackjackGame.hands[BlackjackGame.currentHand];
        boolean decided = false;

        settle:
        {
            if (BlackjackGame.currentHand == 2) {
                // Bit 32 marks a blackjack; such a hand is not asked.
                if ((hand[18] & 32) != 0) {
                    decided = true;
                } else {
                    drawBottomBar();
                    BlackjackGame.menuSprites.drawFrame(BlackjackGame.graphics, 28 + (BlackjackGame.language - 1 + 0) * 47, 33, 165, 0, 0, 0);
                    BlackjackGame.menuSprites.drawFrame(BlackjackGame.graphics, 20 + (BlackjackGame.language - 1 + 0) * 47, 33, 165, 0, 0, 0);
                    BlackjackGame.menuSprites.drawFrame(BlackjackGame.graphics, 29 + (BlackjackGame.language - 1 + 0) * 47, 33, 165, 0, 0, 0);
                    BlackjackGame.menuSprites.drawFrame(BlackjackGame.graphics, 39 + (BlackjackGame.language - 1 + 0) * 47, 33, 165, 0, 0, 0);
                    BlackjackGame.menuSprites.drawFrame(BlackjackGame.graphics, 40 + (BlackjackGame.language - 1 + 0) * 47, 33, 165, 0, 0, 0);
                    // Key 4096 takes the safe bet and sets bit 1; key 8192 declines it.
                    if ((BlackjackGame.keys & 4096) != 0) {
                        BlackjackGame.menuSprites.drawFrame(BlackjackGame.graphics, 21 + (BlackjackGame.language - 1 + 0) * 47, 33, 165, 0, 0, 0);
                        hand[18] |= 1;
                        decided = true;
                    } else if ((BlackjackGame.keys & 8192) != 0) {
                        BlackjackGame.menuSprites.drawFrame(BlackjackGame.graphics, 31 + (BlackjackGame.language - 1 + 0) * 47, 33, 165, 0, 0, 0);
                        decided = true;
                    }
                }
            }
            //NPC seat decides at random if it can afford it
            else {
                // The unsigned shift clears the sign bit, so the remainder is 0 or 1 with even
                // chance. The seat may take the bet only if its balance covers one and a half
                // bets, halved with integer division first: a bet of 25 needs 12 * 3 = 36.
                if ((BlackjackGame.random.nextInt() >>> 1) % 2 == 1 && BlackjackGame.players[BlackjackGame.currentHand >> 1][1] >= BlackjackGame.players[BlackjackGame.currentHand >> 1][2] / 2 * 3) {
                    hand[18] |= 1;
                }

                decided = true;
            }

            // With no answer key pressed this returns without moving on, so later calls ask the
            // same seat again until the user answers.
            if (!decided) {
                return;
            }

            ++BlackjackGame.currentSeat;//Next seat
            BlackjackGame.currentHand += 2;

            // Each decided seat moves on by one seat and two hand slots. Only after the third seat
            // are bets charged and hands evaluated.
            if (BlackjackGame.currentSeat != 3//After the last seat
                    ) {
                break settle;
            }

            for (int seat = 0; seat < 3; ++seat) {
                hand = BlackjackGame.hands[seat << 1];
                int[] player;
                if ((player = BlackjackGame.players[seat])[0] >= 0 && (hand[18] & 1) != 0) {
                    // The shift halves the bet rounding down, so a bet of 25 costs 12. Seats whose
                    // first entry is negative are empty and pay nothing.
                    player[1] -= player[2] >> 1;//Reduce half bet
                }
            }

            evaluateHands();
        }
    }

    /**
     * Flags splittable pairs and blackjacks, puts safe bets into safe mode when the
     * dealer has blackjack, and picks the first hand to play.
     */
    private static void evaluateHands() {
        for (int seat = 0; seat < 3; ++seat) {
            int[] hand;
            if (((hand = BlackjackGame.hands[seat << 1])[18] & 2048) != 0) {
                new StringBuffer().append("Player ").append(seat).append(" safe mode").toString();
            }

            //Are first two cards identical?
            if (BlackjackGame.cardValues[hand[0] & 0xf] == BlackjackGame.cardValues[hand[1] & 0xf]) {
                hand[18] |= 2;
                new StringBuffer().append("Player ").append(seat).append(" can Split.").toString();
            }

            //Are first two cards add up 21?
            if (BlackjackGame.cardValues[hand[0] & 0xf] + BlackjackGame.cardValues[hand[1] & 0xf] == 21) {
                // 288 is 256 | 32: the hand is flagged as blackjack and as finished, so it takes
                // no further actions.
                hand[18] |= 288;
                new StringBuffer().append("Player ").append(seat).append(" has Blackjack!").toString();
            }
        }

        // Card 1 is the dealer's shown card; card 0 stays face down until the dealer's turn. Only
        // a shown rank of 1 with a hole rank above 9 puts safe-bet seats into safe mode and sends
        // play straight to the dealer.
        if ((BlackjackGame.hands[6][1] & 0xf) == 1) {//If the dealer shows an ace
            if ((BlackjackGame.hands[6][0] & 0xf) > 9 && (BlackjackGame.hands[6][1] & 0xf) == 1) {
                for (int seat = 0; seat < 3; ++seat) {
                    if (BlackjackGame.hands[seat * 2][0] >= 0 && (BlackjackGame.hands[seat * 2][18] & 1) != 0) {
                        BlackjackGame.hands[seat * 2][18] |= 2048;//Safe Mode
                    }
                }

                BlackjackGame.currentHand = 6;//Dealer's turn
            } else {
                BlackjackGame.currentHand = 0;
            }
        } else {
            BlackjackGame.currentHand = 0;
        }

        BlackjackGame.actionCount = 0;
        // This only sets the flag; this method never clears it.
        if ((BlackjackGame.hands[2][18] & 2048) != 0) {//If user's safe mode
            BlackjackGame.safeModeActive = true;
        }

        // Only the user's hand 2 decides which state follows.
        if ((BlackjackGame.hands[2][18] & 1) != 0) {//If user took the safe bet
            BlackjackGame.state = 123;
            BlackjackGame.messageTick = 0;
        } else {
            BlackjackGame.state = 105;
        }
    }

    /**
     * Fills the action menu frames for the active hand, greying out split, double
     * and fold when they are not allowed.
     */
    private static void buildMenuOptions() {
        BlackjackGame.menuFrames[0] = 44;
        BlackjackGame.menuFrames[1] = 9;
        BlackjackGame.menuFrames[6] = 33;

        //can split?
        if ((BlackjackGame.hands[BlackjackGame.currentHand][18] & 2) != 0 && BlackjackGame.splitHand != 2
                && BlackjackGame.players[1][1] >= BlackjackGame.players[1][2] * (2 + BlackjackGame.extraBets) && BlackjackGame.actionCount == 0) {
            BlackjackGame.menuFrames[3] = 6;
            BlackjackGame.menuFrames[8] = 35;
        } else {
            BlackjackGame.menuFrames[3] = 5;
            BlackjackGame.menuFrames[8] = -1;
        }

        //can double?
        if (BlackjackGame.actionCount == 0 && BlackjackGame.players[1][1] >= BlackjackGame.players[1][2] * (2 + BlackjackGame.extraBets)) {
            BlackjackGame.menuFrames[4] = 14;
            BlackjackGame.menuFrames[7] = 32;
        } else {
            BlackjackGame.menuFrames[4] = 15;
            BlackjackGame.menuFrames[7] = -1;
        }

        //can fold?
        if (BlackjackGame.actionCount != 0) {
            BlackjackGame.menuFrames[2] = 3;
            BlackjackGame.menuFrames[9] = -1;
        } else {
            BlackjackGame.menuFrames[2] = 2;
            BlackjackGame.menuFrames[9] = 36;
        }

        BlackjackGame.menuFrames[5] = 8;
        BlackjackGame.menuFrames[10] = 34;
    }

    /** Redraws the bottom bar and draws the current action-menu labels over it. */
    private static void drawMenu() {
        drawBottomBar();
        BlackjackGame.graphics.setColor(0);
        BlackjackGame.graphics.fillRect(10, 199, 30, 5);

        for (int index = 0; index < 11; ++index) {
            if (BlackjackGame.menuFrames[index] != -1) {
                // Each language has its own block of 47 frames; language 1 uses the first block.
                BlackjackGame.menuSprites.drawFrame(BlackjackGame.graphics, BlackjackGame.menuFrames[index] + (BlackjackGame.language - 1 + 0) * 47, 33, 165, 0, 0, 0);
            }
        }
    }

    /** Redraws the scene inside the lower-left area of the screen. */
    private static void clipDealerArea() {
        BlackjackGame.graphics.setClip(0, 120, 68, 80);
        drawScene();
        clipToFullScreen();
    }

    /** Redraws the scene inside the bottom strip of the screen. */
    private static void clipMessageArea() {
        BlackjackGame.graphics.setClip(0, 182, 176, 22);
        drawScene();
        clipToFullScreen();
    }

    /** Executes the player's (or the AI's) action for the active hand and deals any card it asks for. */
    private static void resolveTurn() {
        boolean dealCard = false;//Hit?

        BlackjackGame.npcActing = true;
        int previousHand = BlackjackGame.currentHand;
        if (!BlackjackGame.holdTurn) {
            if (BlackjackGame.skipAdvance) {
                BlackjackGame.skipAdvance = false;
            } else {
                advanceHandIndex();
            }
        }

        // Hands 2 and 3 (index >> 1 == 1) belong to the user's seat; every other hand is played by
        // the computer.
        if (BlackjackGame.currentHand >> 1 == 1) {
            BlackjackGame.npcActing = false;
        }

        if (previousHand != BlackjackGame.currentHand) {
            // Resetting the count reopens split, double and fold for the new hand.
            BlackjackGame.actionCount = 0;
            if (BlackjackGame.currentHand == 6) {//If shifted to dealer's hand
                BlackjackGame.dealPending = true;
                // This keeps the next call from advancing past the dealer's hand, which was just
                // reached.
                BlackjackGame.skipAdvance = true;
                BlackjackGame.prepareTransition();
                BlackjackGame.state = 110;
                return;
            }
        }

        int[] hand = BlackjackGame.hands[BlackjackGame.currentHand];
        drawAllHands();
        if (BlackjackGame.currentHand >> 1 == 1) { //We are asking user an action
            buildMenuOptions();
            drawMenu();
            BlackjackGame.drawText(BlackjackGame.textFont, getTableString(3, 68), 3, 72, 39, 5, false);
        }

        int action = -1;
        // After a split both halves are flagged, so each first draws its second card without
        // input.
        if (BlackjackGame.forcedDeal[BlackjackGame.currentHand]) {//Hand must take a card, e.g. after a split
            BlackjackGame.forcedDeal[BlackjackGame.currentHand] = false;
            dealCard = true;
            BlackjackGame.dealPending = true;
        } else {
            if (BlackjackGame.currentSeat == 1) {
                if (BlackjackGame.actionCount == 0) {
                    if ((BlackjackGame.keys & 4096) != 0
                            && (hand[18] & 2) != 0
                            && BlackjackGame.splitHand != 2
                            && BlackjackGame.players[1][1] >= BlackjackGame.players[1][2] * (2 + BlackjackGame.extraBets)) {
                        ++BlackjackGame.extraBets;
                        BlackjackGame.menuFrames[3] = 7;
                        BlackjackGame.menuDirty = true;
                        action = 4;
                        BlackjackGame.splitHand = 2;
                        BlackjackGame.splitSeats[1] = true;
                        BlackjackGame.forcedDeal[2] = true;
                        BlackjackGame.forcedDeal[3] = true;
                        BlackjackGame.splitDrawn = false;
                    } else if ((BlackjackGame.keys & 8192) != 0
                            && BlackjackGame.players[1][1] >= BlackjackGame.players[1][2] * (2 + BlackjackGame.extraBets)) {
                        ++BlackjackGame.extraBets;
                        BlackjackGame.menuFrames[4] = 0;
                        BlackjackGame.menuDirty = true;
                        action = 2;//Double down
                    } else if ((BlackjackGame.keys & 2048) != 0) {
                        BlackjackGame.folded[BlackjackGame.currentHand] = true;
                        BlackjackGame.menuFrames[2] = 10;
                        BlackjackGame.menuDirty = true;
                        action = 3;//Fold
                    }
                }

                // This is checked after the first-action keys. If one of these keys is also down,
                // its action replaces the one chosen above.
                if ((BlackjackGame.keys & 1024) != 0) {
                    BlackjackGame.menuFrames[1] = 1;
                    BlackjackGame.menuDirty = true;
                    action = 1;//Hit
                    if (hand[17] >= 17) {
                        BlackjackGame.riskyHit = true;//Hitting on 17 or more
                    }
                } else if ((BlackjackGame.keys & 16416) != 0) {
                    BlackjackGame.menuFrames[5] = 4;
                    BlackjackGame.menuDirty = true;
                    action = 0;//Stand
                }
            }//If asking user
            else if (BlackjackGame.currentSeat == 3) {//Dealer hits below 17 points
                if (hand[17] < 17) {
                    action = 1;
                } else {
                    action = 0;
                }

            } else {//AI's hand
                // With a first card of rank 1, the AI passes the second card's rank plus 8 and
                // false; otherwise it passes the computed total and true. A rank 1 then a rank 6
                // gives 14. The dealer's shown card is hands[6][1].
                if (BlackjackGame.actionCount == 0 && ((hand[0] & 15) == 1 || (hand[0] & 15) == 1)) {
                    action = chooseAction((hand[1] & 15) + 8, BlackjackGame.hands[6][1] & 15, false);
                } else {
                    action = chooseAction(computeHandValue(BlackjackGame.currentHand), BlackjackGame.hands[6][1] & 15, true);
                }

                new StringBuffer().append("NPCs choice     ").append(action).toString();
            }

            switch (action) {
                case 0: //Stand
                    // Bit 256 marks a hand as finished, and every outcome sets it. 320 adds 64 for
                    // a double, 768 adds 512 for a fold, 272 adds 16 for a bust and 288 adds 32
                    // for a blackjack.
                    hand[18] |= 256;
                    break;
                case 2: //Double
                    hand[18] |= 320;
                    dealCard = true;
                    BlackjackGame.dealPending = true;
                    BlackjackGame.doubledDown = true;
                    break;
                case 1: //Hit
                    dealCard = true;
                    BlackjackGame.dealPending = true;
                    break;
                case 3: //Fold
                    BlackjackGame.folded[BlackjackGame.currentHand] = true;
                    hand[18] |= 768;
                    break;
                case 4: //Split
                    // The second card moves to the partner slot and both counts drop to 1. The
                    // forced deals then give each hand its second card.
                    BlackjackGame.hands[BlackjackGame.currentHand + 1][0] = hand[1];
                    int[] secondHand = BlackjackGame.hands[BlackjackGame.currentHand + 1];
                    hand[16] = 1;
                    secondHand[16] = 1;
                    break;
                default:
                    break;
            }

            if (BlackjackGame.currentHand >> 1 == 1 && BlackjackGame.menuDirty) {
                drawMenu();
                BlackjackGame.drawText(BlackjackGame.textFont, getTableString(3, 68), 3, 72, 39, 5, false);
                BlackjackGame.menuDirty = false;
            }
        }

        if (dealCard) {//Deal a card
            // Cards are stored from slot 0 up. Slot 16 holds the count, 17 the points and 18 the
            // flag bits. The count is read as the write index and then bumped, so the new card
            // lands right after the last one.
            BlackjackGame.lastCard = hand[hand[16]++] = BlackjackGame.deck[BlackjackGame.deckPos++];
            int points = computeHandValue(BlackjackGame.currentHand);
            hand[17] = points;
            new StringBuffer().append("Player ").append(BlackjackGame.currentSeat).append(" gets ").append(Integer.toHexString(BlackjackGame.deck[BlackjackGame.deckPos - 1])).append((BlackjackGame.currentHand & 1) == 0 ? "" : "(Split Hand)").toString();
            new StringBuffer().append("Point: ").append(points).toString();
            if (points > 21) {//If busted
                hand[18] |= 272;
                BlackjackGame.busted[BlackjackGame.currentHand] = true;
                BlackjackGame.bustPending = true;
                if (BlackjackGame.currentHand / 2 == 1) { //user busted?
                    BlackjackGame.userBusted = true;
                }
            }//Two-card 21 is a blackjack
            else if (hand[16] == 2 && points == 21) {
                hand[18] |= 288;
            } else if (points == 21) {
                hand[18] |= 256;
            }
        }

        if (BlackjackGame.currentSeat == 3 && (BlackjackGame.hands[BlackjackGame.currentHand][18] & 256) != 0 && !BlackjackGame.dealPending) {//Dealer stands: show the result
            // With messageTick at 0 the dealer's message is chosen once; later calls keep showing
            // the same text.
            if (BlackjackGame.messageTick == 0) {
                if ((BlackjackGame.hands[6][18] & 32) != 0) {//Dealer has blackjack
                    BlackjackGame.dealerMessage = getTableString(2, 2);
                } else if (BlackjackGame.bustPending) {//Dealer busted
                    BlackjackGame.dealerMessage = getTableString(3, 96);
                    drawHand(true, BlackjackGame.currentHand, -1);
                    BlackjackGame.bustPending = false;
                } else {
                    BlackjackGame.dealerMessage = new StringBuffer().append(getTableString(3, 97)).append(computeHandValue(BlackjackGame.currentHand)).toString();
                    drawHand(false, BlackjackGame.currentHand, -1);
                }
            }

            // A false return from showPrompt means the prompt has finished.
            if (!showPrompt(BlackjackGame.dealerMessage, 3)) {
                // Only the user's first hand is compared. A 19 against 20 or 21, or a 20 against
                // 21, shows an extra message before state 114.
                if ((BlackjackGame.hands[2][17] == 19 && (BlackjackGame.hands[6][17] == 20 || BlackjackGame.hands[6][17] == 21) || BlackjackGame.hands[2][17] == 20 && BlackjackGame.hands[6][17] == 21)) {
                    BlackjackGame.state = 122;
                    BlackjackGame.nextState = 114;
                    BlackjackGame.message = getTableString(3, 104);
                    drawAllHands();
                } else {
                    drawAllHands();
                    BlackjackGame.state = 114;
                }
            }
        }

        // Splits and forced deals leave the count at 0, so the split hands still offer double and
        // fold. splitHand blocks a second split.
        if (action != -1 && action != 4) {//Count every action except a split
            ++BlackjackGame.actionCount;
        }

        if (BlackjackGame.splitHand != -1 && !BlackjackGame.splitDrawn) {
            drawHand(false, BlackjackGame.splitHand, -1);
            drawHand(true, BlackjackGame.splitHand + 1, 40);
            BlackjackGame.splitDrawn = true;
        }

        if (BlackjackGame.riskyHit) {//Message after hitting on 17 or more
            BlackjackGame.prepareTransition();
            BlackjackGame.nextState = 110;
            // This picks string 102 or 103 with equal chance.
            BlackjackGame.message = getTableString(3, 102 + (BlackjackGame.random.nextInt() >>> 1) % 2);
            BlackjackGame.state = 122;
            BlackjackGame.graphics.setClip(0, 0, 88, 68);
            drawScene();
            clipToFullScreen();
            BlackjackGame.riskyHit = false;
        } else if (BlackjackGame.doubledDown) {//Double down flashing information
            BlackjackGame.prepareTransition();
            BlackjackGame.nextState = 110;
            // The row 4 text is picked by the seat's first entry. It is followed by string 105
            // when that entry is 4, and by string 212 otherwise.
            BlackjackGame.message = new StringBuffer().append(getTableString(4, 0 + BlackjackGame.players[BlackjackGame.currentHand >> 1][0])).append(" ").append(BlackjackGame.players[BlackjackGame.currentHand >> 1][0] == 4 ? getTableString(3, 105) : getTableString(3, 212)).toString();
            BlackjackGame.state = 122;
            BlackjackGame.graphics.setClip(0, 0, 88, 68);
            drawScene();
            clipToFullScreen();
            BlackjackGame.doubledDown = false;
        } else if (!BlackjackGame.dealPending && !BlackjackGame.advanceRequested) {
            if ((BlackjackGame.hands[BlackjackGame.currentHand][18] & 256) != 0 && BlackjackGame.currentHand >> 1 == BlackjackGame.splitHand >> 1) {//Split seat stood: redraw its hands
                if (BlackjackGame.currentHand == BlackjackGame.splitHand) {
                    drawHand(true, BlackjackGame.currentHand, -2);
                } else {
                    // Standing on the second hand redraws the first one dimmed if it went over 21.
                    drawHand(computeHandValue(BlackjackGame.currentHand - 1) > 21, BlackjackGame.currentHand - 1, -2);
                    drawHand(false, BlackjackGame.currentHand, -2);
                }
            }
        } else {
            BlackjackGame.prepareTransition();
            BlackjackGame.state = 110;
        }
    }

    /**
     * Shows the prompt text; once it is done, redraws the top-left area and
     * switches to the given state.
     */
    private static void showMessage(String text, int nextState) {
        if (!showPrompt(text, 3)) {
            BlackjackGame.graphics.setClip(0, 0, 88, 68);
            drawScene();
            clipToFullScreen();
            BlackjackGame.state = nextState;
        }

    }

    /** Repaints the hands of every occupied seat. */
    private static void drawAllHands() {
        drawScene();

        // Hand index >> 1 is the seat, with 3 for the dealer. Even hands are a seat's first hand
        // and odd ones its split hand.
        for (int handIndex = 0; handIndex < 7; ++handIndex) {//Maximum hand 6 = dealer

            //Skip empty seats
            if (BlackjackGame.players[handIndex >> 1][0] < 0) {
                continue;
            }

            //Draw the primary hand
            if (handIndex % 2 == 0) {
                if (BlackjackGame.splitSeats[handIndex / 2] && handIndex != BlackjackGame.currentHand) {//Split seat, not the active hand
                    drawHand(true, handIndex / 2 * 2, -2);
                } else {
                    drawHand(BlackjackGame.busted[handIndex] || BlackjackGame.folded[handIndex],//busted or folded
                            handIndex / 2 * 2,
                            -1);
                }

                if (BlackjackGame.splitSeats[handIndex / 2] && handIndex == BlackjackGame.currentHand) {//Split and active: also draw the second hand
                    drawHand(true, handIndex + 1, 40);
                }

                if (BlackjackGame.splitSeats[handIndex / 2] && !(handIndex / 2 == BlackjackGame.currentHand / 2)) {//splitted but not this turn
                    drawHand(BlackjackGame.busted[handIndex] || BlackjackGame.folded[handIndex], handIndex, -2);
                    drawHand(BlackjackGame.busted[handIndex] || BlackjackGame.folded[handIndex], handIndex + 1, -2);
                }
            } else if (BlackjackGame.splitSeats[handIndex / 2] && handIndex == BlackjackGame.currentHand) {
                drawHand(BlackjackGame.busted[handIndex] || BlackjackGame.folded[handIndex], handIndex, -1);
            }
        }
    }

    /**
     * Draws a hand. Offset -1 draws all cards with the cursor and total, -2 only the
     * first card with the total, -3 all cards but the last, and any other value the
     * first card shifted right by that many pixels.
     */
    private static void drawHand(boolean dimmed, int handIndex, int offset) {
        Graphics target;
        // For -2 and -3 the offset itself is added, so the clip starts 2 or 3 pixels further left.
        // The clipY set here is always overwritten below.
        int clipX = (offset == -1 ? 0 : offset);
        int clipY = clipX;
        int clipShift = 0;
        int clipWidth = 0;
        int clipExtra = 0;
        // Hands 0 and 2 get 10 extra pixels of clip width.
        if ((handIndex) == 0) {//Leftmost hand fans the other way
            target = BlackjackGame.graphics;
            clipX = clipX + BlackjackGame.handX[handIndex];
            clipY = BlackjackGame.seatY[handIndex / 2] + BlackjackGame.seatClipY[handIndex / 2] - 3;
            clipShift = -BlackjackGame.handSpread[handIndex] + 8 + 10;
            clipWidth = 20 - BlackjackGame.handSpread[handIndex] + 8;
            clipExtra = 10;
        } else {
            target = BlackjackGame.graphics;
            clipX = clipX + BlackjackGame.handX[handIndex];
            clipY = BlackjackGame.seatY[handIndex / 2] + BlackjackGame.seatClipY[handIndex / 2] - 3;
            clipShift = 5;
            clipWidth = 20 + BlackjackGame.handSpread[handIndex] + 8;
            if ((handIndex) == 2) {
                clipExtra = 10;
            }
        }
        target.setClip(clipX - clipShift, clipY, clipWidth + clipExtra, 35 + BlackjackGame.seatClipHeight[handIndex / 2]);
        drawScene();
        clipToFullScreen();
        if (offset == -2) {
            BlackjackGame.cardSheet.sprite.drawFrame(BlackjackGame.graphics, dimmed ? 78 : 77, BlackjackGame.handX[handIndex] - 1, BlackjackGame.seatY[handIndex / 2], 0, 0, 0);
            BlackjackGame.cardSheet.sprite.drawFrame(BlackjackGame.graphics, (BlackjackGame.hands[handIndex][0] >> 4) * 13 + (BlackjackGame.hands[handIndex][0] & 15) - 1, BlackjackGame.handX[handIndex] - 1, BlackjackGame.seatY[handIndex / 2], 0, 0, 0);
            drawValueBadge(BlackjackGame.handX[handIndex], BlackjackGame.seatY[handIndex / 2], computeHandValue(handIndex));
        } else if (offset == -1) {
            // blinkTick cycles through 0 to 10, so the highlight frame (blinkTick > 5) shows on 5
            // of every 11 calls. It is drawn before the cards.
            ++BlackjackGame.blinkTick;
            if (BlackjackGame.blinkTick > 10) {
                BlackjackGame.blinkTick = 0;
            }

            if (BlackjackGame.currentHand == 3) {
                BlackjackGame.cursorHand = 3;
            }

            // The cursor shows only before the first action on hand 2 without a split. It moves 4
            // pixels right for each card beyond two.
            if (BlackjackGame.actionCount == 0 && BlackjackGame.currentHand == 2 && !BlackjackGame.splitSeats[1]) {
                BlackjackGame.cursorSprites.drawFrame(BlackjackGame.graphics, 14 + (BlackjackGame.language - 1 + 0) * 22, BlackjackGame.handX[BlackjackGame.cursorHand] + BlackjackGame.handSpread[BlackjackGame.cursorHand] + 4 * (BlackjackGame.hands[BlackjackGame.cursorHand][16] - 2), BlackjackGame.seatY[BlackjackGame.cursorHand / 2] + 8, 0, 0, 0);
            }

            int cardX;
            for (int card = 0; card < BlackjackGame.hands[handIndex][16]; ++card) {
                if (handIndex == BlackjackGame.currentHand && !dimmed && handIndex >> 1 == 1 && BlackjackGame.splitDrawn && BlackjackGame.blinkTick > 5) {
                    BlackjackGame.cardSheet.sprite.drawFrame(BlackjackGame.graphics, 183, BlackjackGame.handX[handIndex] + BlackjackGame.handSpread[handIndex] / BlackjackGame.hands[handIndex][16] * card - 1, BlackjackGame.seatY[handIndex / 2] - BlackjackGame.cardStepY[handIndex / 2] * card, 0, 0, 0);
                }
            }

            int cardY = 0;

            // The spread is divided by the count first: a spread of 30 with 3 cards steps by 10,
            // giving 0, 10 and 20. Hand 0 lays its cards in reverse order and steps down instead
            // of up.
            for (int card = 0; card < BlackjackGame.hands[handIndex][16]; ++card) {
                if (handIndex == 0) {
                    cardX = BlackjackGame.handX[handIndex] + BlackjackGame.handSpread[handIndex] / BlackjackGame.hands[handIndex][16] * (BlackjackGame.hands[handIndex][16] - card - 1) - 1;
                    cardY = BlackjackGame.seatY[handIndex / 2] + BlackjackGame.cardStepY[handIndex / 2] * (BlackjackGame.hands[handIndex][16] - card - 1);
                } else {
                    cardX = BlackjackGame.handX[handIndex] + BlackjackGame.handSpread[handIndex] / BlackjackGame.hands[handIndex][16] * card - 1;
                    cardY = BlackjackGame.seatY[handIndex / 2] - BlackjackGame.cardStepY[handIndex / 2] * card;
                }

                // While currentHand is below 6, the dealer's card 0 is drawn as frame 52 and the
                // badge shows dealerShownPoints, so the hole card's value stays hidden.
                if (handIndex == 6 && BlackjackGame.currentHand < 6 && card == 0) {
                    BlackjackGame.cardSheet.sprite.drawFrame(BlackjackGame.graphics, 52, cardX, cardY, 0, 0, 0);
                } else {
                    BlackjackGame.cardSheet.sprite.drawFrame(BlackjackGame.graphics, dimmed ? 78 : 77, cardX, cardY, 0, 0, 0);
                    // The high nibble picks a row of 13 frames and the low nibble the rank from 1:
                    // card 0x2B gives 2 * 13 + 11 - 1 = 36. Frame 77, or 78 when dimmed, is drawn
                    // first beneath it.
                    BlackjackGame.cardSheet.sprite.drawFrame(BlackjackGame.graphics, (BlackjackGame.hands[handIndex][card] >> 4) * 13 + (BlackjackGame.hands[handIndex][card] & 15) - 1, cardX, cardY, 0, 0, 0);
                }
            }

            if (handIndex == 6 && BlackjackGame.currentHand < 6) {
                // The hand must hold at least one card, because the badge position divides by the
                // count. The badge is centred on the fan: a spread of 30 with 3 cards gives 10 * 2
                // / 2 = 10.
                drawValueBadge(BlackjackGame.handX[handIndex] + BlackjackGame.handSpread[handIndex] / BlackjackGame.hands[handIndex][16] * (BlackjackGame.hands[handIndex][16] - 1) / 2, BlackjackGame.seatY[handIndex / 2], BlackjackGame.dealerShownPoints);
            } else {
                drawValueBadge(BlackjackGame.handX[handIndex] + BlackjackGame.handSpread[handIndex] / BlackjackGame.hands[handIndex][16] * (BlackjackGame.hands[handIndex][16] - 1) / 2, BlackjackGame.seatY[handIndex / 2], computeHandValue(handIndex));
            }
        } else if (offset == -3) {
            int cardX = 0;
            int cardY = 0;

            // This stops before the last card and draws no badge.
            for (int card = 0; card < BlackjackGame.hands[handIndex][16] - 1; ++card) {
                if (handIndex == 0) {
                    cardX = BlackjackGame.handX[handIndex] + BlackjackGame.handSpread[handIndex] / BlackjackGame.hands[handIndex][16] * (BlackjackGame.hands[handIndex][16] - card - 1) - 1;
                    cardY = BlackjackGame.seatY[handIndex / 2] + BlackjackGame.cardStepY[handIndex / 2] * (BlackjackGame.hands[handIndex][16] - card - 1);
                } else {
                    cardX = BlackjackGame.handX[handIndex] + BlackjackGame.handSpread[handIndex] / BlackjackGame.hands[handIndex][16] * card - 1;
                    cardY = BlackjackGame.seatY[handIndex / 2] - BlackjackGame.cardStepY[handIndex / 2] * card;
                }

                if (handIndex == 6 && BlackjackGame.currentHand < 6 && card == 0) {
                    BlackjackGame.cardSheet.sprite.drawFrame(BlackjackGame.graphics, 52, cardX, cardY, 0, 0, 0);
                } else {
                    BlackjackGame.cardSheet.sprite.drawFrame(BlackjackGame.graphics, dimmed ? 78 : 77, cardX, cardY, 0, 0, 0);
                    BlackjackGame.cardSheet.sprite.drawFrame(BlackjackGame.graphics, (BlackjackGame.hands[handIndex][card] >> 4) * 13 + (BlackjackGame.hands[handIndex][card] & 15) - 1, cardX, cardY, 0, 0, 0);
                }
            }
        } else {//First card shifted by the offset
            BlackjackGame.cardSheet.sprite.drawFrame(BlackjackGame.graphics, dimmed ? 78 : 77, BlackjackGame.handX[handIndex] - 1 + offset, BlackjackGame.seatY[handIndex / 2], 0, 0, 0);
            BlackjackGame.cardSheet.sprite.drawFrame(BlackjackGame.graphics, (BlackjackGame.hands[handIndex][0] >> 4) * 13 + (BlackjackGame.hands[handIndex][0] & 15) - 1, BlackjackGame.handX[handIndex] - 1 + offset, BlackjackGame.seatY[handIndex / 2], 0, 0, 0);
            drawValueBadge(BlackjackGame.handX[handIndex] + offset, BlackjackGame.seatY[handIndex / 2], computeHandValue(handIndex));
        }

    }

}
