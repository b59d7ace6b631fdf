final class BlackjackTable {

    private static void advanceTurn() {
        BlackjackGame.outputReady = true;

        if(BlackjackGame.enterPhase) {
            // For hands 2 and 3 (seat 1), the message and dealer areas are clipped before the
            // cursor moves.
            if(BlackjackGame.currentHand>>1 ==1) {
                clipMessageArea();
                clipDealerArea();
            }

            // In single-seat mode, and for hand 0 below, the cursor sits one pixel left of the
            // hand with no per-card offset.
            if(BlackjackGame.singleSeat) {
                BlackjackGame.cursor.xPos=BlackjackGame.handX[BlackjackGame.currentHand]-1;
                BlackjackGame.cursor.yPos=BlackjackGame.handY[BlackjackGame.currentHand/2];
            }
            else if(BlackjackGame.currentHand==0) {
                BlackjackGame.cursor.xPos=BlackjackGame.handX[BlackjackGame.currentHand]-1;
                BlackjackGame.cursor.yPos=BlackjackGame.handY[BlackjackGame.currentHand/2];
            }
            else {
                // handData[currentHand][16] must be nonzero here because it divides handWidth. The
                // division runs before the multiply, so a width of 50 with 3 cards puts the cursor
                // at handX + 16*2 = handX + 32.
                BlackjackGame
                    .cursor.xPos=
                    BlackjackGame.handX
                        [
                            BlackjackGame
                                .currentHand]+
                        BlackjackGame
                            .handWidth[
                            BlackjackGame
                                .currentHand]/
                            BlackjackGame
                                .handData[
                                BlackjackGame
                                    .currentHand][16]*
                                (BlackjackGame
                                    .handData[
                                    BlackjackGame
                                        .currentHand ][16]-1);
                // Each card past the first lifts the cursor by handSpacing[seat]. The seat is
                // currentHand/2, so hands 2 and 3 share row 1.
                BlackjackGame.cursor.yPos=
                    BlackjackGame.handY[
                        BlackjackGame.currentHand/2]-BlackjackGame
                            .handSpacing[BlackjackGame.currentHand/2]*(BlackjackGame
                                .handData[ BlackjackGame.currentHand][16]-1 );
            }
            // Frame 0 is used while keyState >> 4 is 0 or 1, that is keyState 0..31; larger values
            // show frame 1. The single-seat branch tests handData[6][0] the same way.
            if(!BlackjackGame.singleSeat) {
                BlackjackGame.cursor.setFrame(
                    (BlackjackGame.keyState>>4)/2==0?0:1);
            }
            else {
                BlackjackGame.cursor.setFrame(
                    (BlackjackGame.handData[6][0]>>4)/2==0?0:1);
                // The clip covers half the hand's width by 30 at the cursor for the frame-0 draw.
                // The full-screen clip is restored afterwards so later drawing is not cut off.
                BlackjackGame.screen.setClip(
                    BlackjackGame.cursor.xPos,
                    BlackjackGame.cursor.yPos,
                    BlackjackGame.handWidth[BlackjackGame.currentHand]/2, 30);
                BlackjackGame.cardImage.drawFrame(
                    BlackjackGame.screen, 0, 0, 0, 0,0,0);
                clipToFullScreen();
            }
            // frameDelay 0 restarts the cursor animation. Clearing enterPhase makes this setup run
            // once per turn.
            BlackjackGame.cursor.frameDelay=0;
            BlackjackGame.enterPhase=false;
        }
        else {
            // Until isAnimating() reports true, the cursor is only redrawn; the turn is resolved
            // in the else branch.
            if(!BlackjackGame.cursor.isAnimating()) {
                BlackjackGame.cursor.stop();
                if(!BlackjackGame.singleSeat) {
                    drawHand(false, BlackjackGame.currentHand,-3);
                }
                BlackjackGame.cursor.paint(BlackjackGame.screen);
            }
            else {
                drawHand((BlackjackGame.roundWon[BlackjackGame.currentHand] ||
                    BlackjackGame.roundPush[BlackjackGame.currentHand]),
                    BlackjackGame.currentHand,-1);
                if(BlackjackGame.outcomeCode ==3 &&
                    (BlackjackGame.handData[6][18]&256)!=0) {
                    // The text is chosen once, on the first call while promptCounter is still 0.
                    // Later calls keep showing the same promptText.
                    if(BlackjackGame.promptCounter ==0) {
                        if((BlackjackGame.handData[6][18]&32)!=0) {
                            BlackjackGame.promptText =
                                getTableString(2, 2);
                        }
                        else if(BlackjackGame.insuranceOffered) {
                            BlackjackGame.promptText=
                                getTableString(3, 96);
                            drawHand(true, BlackjackGame.currentHand,-1);
                            // Clearing the flag means this text is chosen only once. The next
                            // prompt for the hand falls through to the total.
                            BlackjackGame.insuranceOffered=false;
                        }
                        else {
                            BlackjackGame.promptText =
                                new StringBuffer().append(
                                    getTableString(3, 97))
                                    .append(computeHandValue(BlackjackGame
                                        .currentHand )).toString();
                            drawHand(false,BlackjackGame.currentHand,-1);
                        }
                    }
                    if(!showPrompt(BlackjackGame.promptText,3 )) {
                        // Hand 2 with 19 against a dealer 20 or 21, or with 20 against 21, takes
                        // the state 122 path with its own header. Every other result goes to state
                        // 114.
                        if((BlackjackGame.handData[2][17]==19 &&
                            (BlackjackGame.handData[6][17]==20 ||
                            BlackjackGame.handData[6][17]==21)) ||
                            (BlackjackGame.handData[2][17]==20 &&
                            BlackjackGame.handData[6][17]==21) ) {
                            BlackjackGame.nextState();

                            BlackjackGame.state=122;
                            BlackjackGame.dealerText=114;
                            BlackjackGame.headerText =
                                getTableString(3,104);
                            drawAllHands();
                            return;
                        }
                        else {
                            drawAllHands();
                            BlackjackGame.nextState();
                            BlackjackGame.state=114;
                            return;
                        }
                    }
                }
                else if(!BlackjackGame.playerDone) {
                    // The offer is made once: the flag is cleared and control moves to state 107
                    // with stepCount 3, returning before the usual state advance.
                    if(BlackjackGame.insuranceOffered) {
                        BlackjackGame.promptText =
                            new StringBuffer()
                                .append(getTableString(4,0+
                                    BlackjackGame
                                    .handInfo[BlackjackGame
                                    .currentHand >>1][0]))
                                        .append(" ")
                                        .append(getTableString(3,213))
                                        .toString();

                        BlackjackGame.stepCount=3;
                        BlackjackGame.state=107;
                        BlackjackGame.insuranceOffered=false;
                        return;
                    }
                    else {
                        BlackjackGame.state=BlackjackGame.nextState();
                    }
                }
                else {
                    // When the player is done, the dealer's turn starts at step 0 from
                    // dealerCards, with sound 12, state 111 and pendingState 105.
                    BlackjackGame.dealerHand=BlackjackGame.dealerCards;
                    BlackjackGame.dealerStep=0;
                    BlackjackGame.nextState();
                    BlackjackGame.playSound(12,1);
                    BlackjackGame.pendingState=105;
                    BlackjackGame.state=111;
                }
            }
        }
    }

    private static  boolean showPrompt(String s,int i) {
        BlackjackGame.promptActive = true;
        int pos = 0;
        int item = 0;
        int bkgd = 0;

        // Only styles 0, 2 and 3 set a layout. Any other value draws with pos, item and bkgd all
        // 0.
        switch(i) {
         case 0:
            pos = 3;
            item = 130;
            bkgd = 95;
            break;
         case 2:
            pos = 2;
            item = 40;
            bkgd = 95;
            break;
         case 3:
            pos = 3;
            item = 72;
            bkgd = 39;
        }

        // shows the prompt for ten calls, then reports it finished
        if(BlackjackGame.promptCounter++<10) {
            BlackjackGame.drawButton(BlackjackGame.fontSmall,
                s, pos, item, bkgd, 5, false);
            return true;
        }
        else {
            // Values 0..9 draw, so the eleventh call finishes. The counter returns to 0 here, and
            // advanceTurn relies on that to choose the next prompt text when promptCounter is 0.
            BlackjackGame.promptActive =false;
            BlackjackGame.promptCounter=0;
            return false;
        }
    }

    private static int chooseAction(int i, int j, boolean base) {

        new StringBuffer().append("------------------npc's turn    ")
                .append(BlackjackGame.currentHand)
                .append("            currenthand       ")
                .append(BlackjackGame.currentHand).toString();
        new StringBuffer().append(i).append(" and ").append(j).toString();

        // row from the hand total, column from the dealer's up card
        int val = 17 - i;
        if(val<0)
            val=0;
        if(val>9)
            val=9;
        // The column is the up card's value minus 2: a 2 maps to 0 and a 10 to 8. Values below 2,
        // and 11 or above, all land in column 9.
        int key = BlackjackGame.dealerValue[j]-2;
        if(key<0)
            key=9;
        if(key>9)
            key=9;

        byte ind;
        // Both tables are read as 10 by 10 grids, so each needs at least 100 entries.
        if(base)
            ind = BlackjackGame.softStrategy[val*10+key];
        else
            ind = BlackjackGame.hardStrategy[val*10+key];

        // Table codes not listed here give 0.
        switch(ind) {
            default:
                break;

            case 2: // '\002'
                return 1;

            case 3: // '\003'
                return 0;

            case 6: // '\006'
                // Code 6 gives 3 only while doubleCount is 0; otherwise it gives 0.
                if(BlackjackGame.doubleCount==0)
                    return 3;
                else
                    return 0;

            case 4: // '\004'
            case 5: // '\005'
                // Codes 4 and 5 give 2 only when half the seat's money covers its bet and
                // doubleCount is 0. With money 100, a bet of 40 passes (50 >= 40), while a bet of
                // 60 gives 1.
                if(BlackjackGame.handInfo[BlackjackGame.currentHand >>1][1]
                   >>1>=BlackjackGame.handInfo[BlackjackGame.currentHand
                        >>1][2]&&BlackjackGame.doubleCount==0)
                    return 2;
                return 1;
        }
        return 0;
    }

    private static void settleBets() {
        // With dealer flag 0x10 set, the dealer total counts as 0. Any hand that reaches the total
        // comparison with a positive total then wins.
        int dealerHand=(BlackjackGame.handData[6][18]&0x10)==0?
                        BlackjackGame.handData[6][17]:0;

        for(int j=0; j<6; j++) {
                int ai[] = BlackjackGame.handData[j];
                int ai1[] = BlackjackGame.handInfo[j >>1];

                // Hands with no cards are skipped. j covers six hands, two per seat; odd j is the
                // seat's split hand.
                if(ai[16] != 0) {
                        int i1 = ai[18];
                        int j1 = ai[17];
                        int l1 = ai1[2];
                        boolean flag2 = (i1 & 0x40)!=0;

                        // Even money credits seat 1 (hands 2 and 3) with half of handInfo[1][2] on
                        // top of whatever the hand settles to. It changes the money in ai1[1]
                        // only, not the round net in ai1[3].
                        if(BlackjackGame.evenMoney && j >>1==1) {
                                ai1[1]=ai1[1]+BlackjackGame.handInfo[1][2]/2;
                        }

                        // Flag 0x40 doubles the stake for full wins and losses, so a bet of 10
                        // settles as 20. The half-bet and one-and-a-half payouts use l1 and ignore
                        // it.
                        int j2 = !flag2? l1:l1<<1;

                        // The checks run in priority order: the hand's 0x800 flag, then the
                        // dealer's flag 32, then the hand's flags 32, 512 and 16, and only then
                        // the totals. Reordering them changes the outcome of a hand that carries
                        // several flags.
                        if((ai[18]&0x800)!=0) {
                                // This overwrites the seat's round net with 0, replacing anything
                                // earlier hands of the seat added. The money in ai1[1] is left as
                                // it is.
                                ai1[3] = 0;
                        }
                        else if((BlackjackGame.handData[6][18]&32)!=0) {
                                if((i1&0x200)!=0) {
                                        if(j%2 ==0)
                                        new StringBuffer()
                                                .append("Player ")
                                                .append(j >>1)
                                                .append(" lose $")
                                                .append(l1 >>1)
                                                .append(". ").append("").toString();
                                        else
                                        new StringBuffer()
                                                .append("Player ")
                                                .append(j >>1)
                                                .append(" lose $")
                                                .append(l1 >>1)
                                                .append(". ")
                                                .append("(Splite Hand)")
                                                .toString();
                                        ai1[3]=ai1[3]-(l1 >>1);
                                        ai1[1]=ai1[1]-(l1 >>1);
                                }
                                else if((ai[18]&32)!=0) {
                                        if(j%2 ==0)
                                        new StringBuffer()
                                                .append("Player ")
                                                .append(j >>1)
                                                .append(" tied. ")
                                                .append("").toString();
                                        else
                                        new StringBuffer()
                                                .append("Player ")
                                                .append(j >>1)
                                                .append(" tied. ")
                                                .append("(Splite Hand)")
                                                .toString();
                                        // Like the 0x800 case, a tie here sets the seat's net to 0
                                        // rather than adding nothing to it.
                                        ai1[3] = 0;
                                }
                                else {
                                        if(j%2 ==0)
                                        new StringBuffer()
                                                .append("Player ")
                                                .append(j >>1)
                                                .append(" lose $")
                                                .append(j2)
                                                .append(". ")
                                                .append("").toString();
                                        else
                                        new StringBuffer()
                                                .append("Player ")
                                                .append(j >>1)
                                                .append(" lose $")
                                                .append(j2)
                                                .append(". ")
                                                .append("(Splite Hand)")
                                                .toString();
                                        ai1[3]=ai1[3]-j2;
                                        ai1[1]=ai1[1]-j2;
                                }
                        }
                        else if((i1&32)!=0) {
                                if(j%2 ==0)
                                new StringBuffer()
                                        .append("Player ")
                                        .append(j >>1)
                                        .append(" win $")
                                        .append(l1+(l1 >>1))
                                        .append(". ")
                                        .append("").toString();
                                else
                                new StringBuffer()
                                        .append("Player ")
                                        .append(j >>1)
                                        .append(" win $")
                                        .append(l1+(l1 >>1))
                                        .append(". ")
                                        .append("(Splite Hand)")
                                        .toString();
                                // This pays one and a half times the bet, rounded down by the
                                // shift: a bet of 10 wins 15, and a bet of 5 wins 7.
                                ai1[3]=ai1[3]+(l1+(l1 >>1));
                                ai1[1]=ai1[1]+(l1+(l1 >>1));
                        }
                        else if((i1&512)!=0) {
                                if(j%2 ==0)
                                new StringBuffer()
                                        .append("Player ")
                                        .append(j >>1)
                                        .append(" lose $")
                                        .append(l1 >>1)
                                        .append(". ")
                                        .append("").toString();
                                else
                                new StringBuffer()
                                        .append("Player ")
                                        .append(j >>1)
                                        .append(" lose $")
                                        .append(l1 >>1)
                                        .append(". ")
                                        .append("(Splite Hand)")
                                        .toString();
                                // The loss is half the bet, rounded down: a bet of 10 loses 5, and
                                // a bet of 7 loses 3.
                                ai1[3]=ai1[3]-(l1 >>1);
                                ai1[1]=ai1[1]-(l1 >>1);
                        }
                        else if((i1&16)!=0) {
                                if(j%2 ==0)
                                new StringBuffer()
                                        .append("Player ")
                                        .append(j >>1)
                                        .append(" lose $")
                                        .append(j2)
                                        .append(". ")
                                        .append("").
                                        toString();
                                else
                                new StringBuffer()
                                        .append("Player ")
                                        .append(j >>1)
                                        .append(" lose $")
                                        .append(j2)
                                        .append(". ")
                                        .append("(Splite Hand)")
                                        .toString();
                                ai1[3]=ai1[3]-j2;
                                ai1[1]=ai1[1]-j2;
                        }
                        else if(j1==dealerHand) {
                                if(j%2 ==0) {
                                new StringBuffer()
                                        .append("Player ")
                                        .append(j >>1)
                                        .append(" tied. ")
                                        .append("").toString();
                                }
                                else
                                new StringBuffer()
                                        .append("Player ")
                                        .append(j >>1)
                                        .append(" tied. ")
                                        .append("(Splite Hand)")
                                        .toString();
                        }
                        else if(j1>dealerHand) {
                                if(j%2 ==0)
                                new StringBuffer()
                                        .append("Player ")
                                        .append(j >>1)
                                        .append(" win $")
                                        .append(j2)
                                        .append(". ")
                                        .append("").toString();
                                else
                                new StringBuffer()
                                        .append("Player ")
                                        .append(j >>1)
                                        .append(" win $")
                                        .append(j2)
                                        .append(". ")
                                        .append("(Splite Hand)")
                                        .toString();
                                ai1[3]=ai1[3]+j2;
                                ai1[1]=ai1[1]+j2;
                        }
                        else {
                                if(j%2 ==0)
                                new StringBuffer()
                                        .append("Player ")
                                        .append(j >>1)
                                        .append(" lose $")
                                        .append(j2)
                                        .append(". ")
                                        .append("").toString();
                                else
                                new StringBuffer()
                                        .append("Player ")
                                        .append(j >>1)
                                        .append(" lose $")
                                        .append(j2)
                                        .append(". ")
                                        .append("(Splite Hand)")
                                        .toString();
                                ai1[3]=ai1[3]-j2;
                                ai1[1]=ai1[1]-j2;
                        }
                }
        }

        // Seats with a negative id are skipped.
        for(int s = 0; s<3; s++) {
                int bi[];

                if((bi=BlackjackGame.handInfo[s])[0] < 0)
                        continue;
                if(bi[3]==0) {
                        new StringBuffer()
                                .append("Player ")
                                .append(s)
                                .append(" tied.")
                                .toString();
                }
                else if(bi[3] > 0) {
                        new StringBuffer()
                                .append("Player ")
                                .append(s)
                                .append(" won $")
                                .append(bi[3])
                                .append(".")
                                .toString();
                }
                else if(bi[3] < 0) {
                        new StringBuffer()
                                .append("Player ")
                                .append(s)
                                .append(" lose $")
                                .append(-bi[3])
                                .append(".")
                                .toString();
                }

                new StringBuffer()
                    .append("Current Money: $")
                    .append(bi[1])
                    .toString();
        }

        // The banner depends only on seat 1's round net. A positive, zero or negative net picks
        // the sprite, frame and bannerState.
        if(BlackjackGame.handInfo[1][3]>0) {
            BlackjackGame.cursorSprite =BlackjackGame.winCursor;
            BlackjackGame.cursorSprite.setFrame(0);
            BlackjackGame.bannerState=6;
            BlackjackGame.cursorSprite.yPos=102;
        }
        else if(BlackjackGame.handInfo[1][3]==0) {
            BlackjackGame.cursorSprite =BlackjackGame.dealerCards;
            BlackjackGame.cursorSprite.setFrame(1);
            BlackjackGame.cursorSprite.reset();
            BlackjackGame.bannerState=17;
            BlackjackGame.cursorSprite.yPos=102;
        }
        else {
            // On a loss, bannerState becomes 7 only if neither hand of seat 1 is marked in
            // roundWon; otherwise it keeps its earlier value.
            if(!BlackjackGame.roundWon[2] &&
                    !BlackjackGame.roundWon[3]){
                BlackjackGame.bannerState=7;
            }

            BlackjackGame.cursorSprite = BlackjackGame.winCursor;
            BlackjackGame.cursorSprite.setFrame(2);
            BlackjackGame.cursorSprite.yPos=102;
        }

        BlackjackGame.cursorSprite.xPos=88;
        BlackjackGame.cursorSprite.frameDelay=0;
        BlackjackGame.bannerTimer=0;

        // Only mode 0 counts rounds here and copies seat 1's money to the score sprite.
        if(BlackjackGame.playerCount ==0) {
            BlackjackGame.roundCount++;
            BlackjackGame.scoreSprite.value=BlackjackGame.handInfo[1][1];
        }
        BlackjackGame.promptCounter=0;
        drawAllHands();
        BlackjackGame.state=106;
    }

    private static void updateBanner() {
        if(BlackjackGame.repaint)
            drawAllHands();

        if(!BlackjackGame.cursorSprite.isAnimating()) {
            // bannerState holds the sound to play. Resetting it to -1 makes the sound play on the
            // first call only.
            if(BlackjackGame.bannerState!=-1) {
                BlackjackGame.playSound(BlackjackGame.bannerState, 1);
                BlackjackGame.bannerState=-1;
            }

            // 16416 is 0x4020, the same input mask used elsewhere to skip ahead.
            if(consumeFlag(16416)) {
                // skip straight to the last frame of the animation
                BlackjackGame.cursorSprite.frameDelay =
                    BlackjackGame.cursorSprite.
                    frames.getFrameCount(BlackjackGame.cursorSprite.frameIndex)-1;
                BlackjackGame.cursorSprite.frameCount=
                    BlackjackGame.cursorSprite.frames.
                    getFrameDuration(BlackjackGame.cursorSprite.frameIndex,
                    BlackjackGame.cursorSprite.frameDelay)-1;
            }
            else if((BlackjackGame.handData[2][18]&0x800)!=0&&
                !BlackjackGame.flashShown) {
                // When hand 2 has flag 0x800 and no flash is pending, the sprite is stopped and
                // the strip is not drawn.
                BlackjackGame.cursorSprite.stop();
            }
            else {
                if(BlackjackGame.flashShown)
                    drawAllHands();
                BlackjackGame.screen.setColor(0);
                // Rows 90..111 are filled. The 1-pixel lines at 90 and 112 frame the strip, the
                // lower one sitting just below it. showOutcome draws the same strip.
                BlackjackGame.screen.fillRect(0,90,176,22);
                BlackjackGame.screen.setColor(0xa1b1e1);
                BlackjackGame.screen.fillRect(0,90,176,1);
                BlackjackGame.screen.fillRect(0,112,176,1);
                BlackjackGame.cursorSprite.paint(BlackjackGame.screen);
            }
        }
        else if(BlackjackGame.flashShown) {
            // After the final-round flash has animated, control goes to state 115 without showing
            // the outcome.
            BlackjackGame.state=115;
            BlackjackGame.flashShown=false;
        }
        else {
            showOutcome();
        }
    }

    private static void showOutcome() {
        // Mode 3 decides the match after every round. Any net loss ends it as lost, reaching
        // maxRounds ends it as won, and otherwise play continues.
        if(BlackjackGame.playerCount==3) {
            if(BlackjackGame.handInfo[1][3]<0) {
                BlackjackGame.lostFlag=true;
                BlackjackGame.wonFlag=false;
                BlackjackGame.state=113;
            }
            else if(BlackjackGame.roundCount ==
                BlackjackGame.maxRounds) {
                BlackjackGame.wonFlag=true;
                BlackjackGame.state=113;
            }
            else {
                BlackjackGame.state=115;
            }

            BlackjackGame.clearSlots();
            return;
        }
        else if(BlackjackGame.handInfo[1][3]==0 &&
            !BlackjackGame.evenMoney) {
            // A zero net without even money has nothing to show, so the timer jumps to 40 and the
            // round ends immediately.
            BlackjackGame.bannerTimer=40;
            handleRoundEnd();
            return;
        }
        else {
            BlackjackGame.screen.setColor(0);
            BlackjackGame.screen.fillRect(0,90,176,22);
            BlackjackGame.screen.setColor(0xa1b1e1);
            BlackjackGame.screen.fillRect(0,90,176,1);
            BlackjackGame.screen.fillRect(0,112,176,1);
            BlackjackGame.screen.setClip(0,90,176,22);

            if(!BlackjackGame.evenMoney) {
                BlackjackGame.textFont.drawString(
                    BlackjackGame.screen,
                    new StringBuffer().append(BlackjackGame
                    .handInfo[1][3]>0? "+":"-")
                    .append("$")
                    .append(Math.abs(BlackjackGame.handInfo[1][3]))
                    .toString(),
                    88,101,3
                );
            }
            else {
                // Even money shows half of seat 1's bet: a bet of 10 shows "+$5".
                BlackjackGame.textFont.drawString(
                    BlackjackGame.screen,
                    new StringBuffer()
                        .append("+$")
                        .append(BlackjackGame.handInfo[1][2]/2)
                        .toString(),
                        88,101,3
                );
            }

            clipToFullScreen();
            // The timer runs 0, 8, 16, then holds at 16 while promptCounter counts 0..9, then
            // moves on to 24, 32, 40. A skip sets it to 40, and the else branch in the same call
            // lifts it to 48, still at least 40.
            if(BlackjackGame.bannerTimer < 40) {
                if(consumeFlag(0x4020))
                    BlackjackGame.bannerTimer=40;

                if(BlackjackGame.bannerTimer==16&&
                    BlackjackGame.promptCounter < 10) {
                    BlackjackGame.promptCounter++;
                }
                else {
                    BlackjackGame.promptCounter=0;
                    BlackjackGame.bannerTimer+=8;
                }
            }
            else {
                BlackjackGame.evenMoney=false;
            }

            if(BlackjackGame.bannerTimer==18) {
                BlackjackGame.promptCounter++;
                BlackjackGame.delayMillis=1000L;
            }
        }
        // handleRoundEnd acts only once bannerTimer reaches 40, so earlier calls only redraw.
        handleRoundEnd();
    }

    private static void handleRoundEnd() {
        if(BlackjackGame.bannerTimer>=40) {
            if(BlackjackGame.mouseDown)
                updateDifficulty();

            BlackjackGame.evenMoney=false;
            // Modes 1 and 2 go to the scoreboard. Mode 3 is decided in showOutcome, and other
            // values do nothing here.
            switch(BlackjackGame.playerCount) {
            case 0: // '\0'
                // In mode 0, when seat 1 has no money left and mouseDown is set, the round
                // restarts with a message.
                if(BlackjackGame.handInfo[1][1]<=0&&
                    BlackjackGame.mouseDown) {
                    BlackjackGame.clearedFlag=1;
                    BlackjackGame.playSound(14);
                    updatePhase();
                    restartRound();
                    BlackjackGame.drawMessage(
                        new String[] {
                        getTableString(3,56),
                        getTableString(3,58)},
                        72,52,100,84,
                        new int[]{100,0,5},13
                    );
                }
                else if(BlackjackGame.handInfo[1][1] <
                    BlackjackGame.minBet) {
                    if(BlackjackGame.mouseDown)
                        showSummaryMenu();
                    else if(checkGameOver()) {
                        // This return skips clearSlots, unlike every other mode 0 path.
                        showResult();
                        return;
                    }
                    else
                        checkRoundEnd();
                }
                else {
                    // State 115 is the default. A new best rank, checked only without mouseDown,
                    // goes to state 124 first, with 115 as returnState.
                    BlackjackGame.state=115;
                    if(!BlackjackGame.mouseDown &&
                        updateBestRank()) {
                        BlackjackGame.returnState=115;
                        BlackjackGame.state=124;
                    }
                    else if(BlackjackGame.mouseDown)
                       chooseNextNode(-1);
                    else
                        chooseNextNode(BlackjackGame.rankMode);
                }
                BlackjackGame.clearSlots();
                break;

            case 1: // '\001'
                drawScoreboard();
                break;

            case 2: // '\002'
                drawScoreboard();
                break;

            case 4: // '\004'
                // Mode 4 loses when seat 1's money is below its bet before the last round, or is 0
                // or less at the last round. Example: money 30, bet 50, round 3 of 5 loses.
                if((BlackjackGame.handInfo[1][1]<
                    BlackjackGame.handInfo[1][2]&&
                    BlackjackGame.roundCount<BlackjackGame
                    .maxRounds) ||
                    (BlackjackGame.handInfo[1][1]<=0&&
                    BlackjackGame.roundCount==BlackjackGame
                    .maxRounds)) {
                    BlackjackGame.wonFlag=false;
                    BlackjackGame.state=113;
                    BlackjackGame.lostFlag=true;
                }
                else if(BlackjackGame.roundCount==BlackjackGame.maxRounds) {
                    BlackjackGame.wonFlag=true;
                    BlackjackGame.state=113;
                }
                else {
                    BlackjackGame.state=115;
                }
                BlackjackGame.clearSlots();
                break;
            }
        }
    }

    private static void playDealSequence() {
        // promptCounter drives the sequence. Only modes 1 and 2 show the screens at counts 1..39;
        // other modes jump to 40.
        if(BlackjackGame.promptCounter==0) {
            if(BlackjackGame.playerCount == 1 ||
                BlackjackGame.playerCount == 2) {
                BlackjackGame.promptCounter++;
                return;
            }
            else {
                BlackjackGame.promptCounter=40;
                return;
            }
        }
        else if(BlackjackGame.promptCounter < 10) {
            BlackjackGame.screen.setColor(0);
            BlackjackGame.screen.fillRect(0,0,176,204);
            BlackjackGame.smallFont.palette=0;
            // The entry is 81 + playerCount: mode 1 reads 82, and mode 2 reads 83.
            BlackjackGame.smallFont.drawString(
                BlackjackGame.screen,
                getTableString(3,81+BlackjackGame.playerCount),
                88,102,3
            );
            BlackjackGame.promptCounter++;
            return;
        }
        else if(BlackjackGame.promptCounter < 20) {
            BlackjackGame.screen.setColor(0);
            BlackjackGame.screen.fillRect(0,0,176,204);
            BlackjackGame.smallFont.palette=0;
            BlackjackGame.smallFont.drawString(
                BlackjackGame.screen,
                getTableString(3,84),
                88,102,3);
            BlackjackGame.promptCounter++;
            return;
        }
        else if(BlackjackGame.promptCounter==20) {
            // At count 20, the result sprite and sound are set once: frame 0 and sound 8 on a win,
            // frame 2 and sound 9 on a loss.
            BlackjackGame.cursorSprite  = BlackjackGame.winCursor;
            BlackjackGame.cursorSprite.setFrame(
                BlackjackGame.wonFlag?0:2 );
            BlackjackGame.playSound(
                BlackjackGame.wonFlag?8:9,1);
            BlackjackGame.cursorSprite.yPos=72;
            BlackjackGame.cursorSprite.xPos=88;
            BlackjackGame.cursorSprite.frameDelay=0;
            BlackjackGame.promptCounter++;
            return;
        }
        else if(BlackjackGame.promptCounter < 40) {
            BlackjackGame.screen.setColor(0);
            BlackjackGame.screen.fillRect(0,0,176,204);
            BlackjackGame.smallFont.palette=0;
            BlackjackGame.smallFont.drawString(
                BlackjackGame.screen,
                getTableString(3,71),
                88,102,3
            );

            if(BlackjackGame.rankMode ==1) {
                drawStandings(BlackjackGame.rankIds,
                    BlackjackGame.rankScores,122);
            }
            else if(BlackjackGame.rankMode==0) {
                drawStandings(BlackjackGame.altRankIds,
                    BlackjackGame.altRankScores,122);
            }
            if(!BlackjackGame.cursorSprite.isAnimating()) {
                BlackjackGame.cursorSprite.paint(
                    BlackjackGame.screen);
            }
            else {
                // While the sprite reports animating, a fixed frame is drawn instead: 4 on a win,
                // 10 on a loss.
                BlackjackGame.cursorSprite.frames.drawFrame(
                    BlackjackGame.screen,
                    BlackjackGame.wonFlag?4:10,
                    88,72,0,0,0);
            }
            BlackjackGame.promptCounter++;
            return;
        }

        // Count 40 builds the messages once. The next call resets the counter and finishes the
        // sequence.
        if(BlackjackGame.promptCounter == 40) {
            buildMessages();
            BlackjackGame.promptCounter++;
        }
        else {
            BlackjackGame.promptCounter=0;
            // In mode 2, a win with a bet above 1 lowers the bet by one and opens the detail menu
            // instead of the final message.
            if(BlackjackGame.playerCount ==2&&
                BlackjackGame.bet > 1 &&
                BlackjackGame.wonFlag) {
                BlackjackGame.bet--;
                showDetailMenu();
            }
            else {
                updatePhase();
                BlackjackGame.advanceAll();
                BlackjackGame.drawMessage(
                    new String[] {
                    BlackjackGame.msgA,
                    BlackjackGame.msgB,
                    BlackjackGame.msgC},
                    70,65,98,56,new int[]{
                        100,20,30,0,
                        BlackjackGame.wonFlag ?
                        BlackjackGame.winAmount:
                        BlackjackGame.loseAmount
                    },
                    15
                );
            }
        }
    }

    static void buildMessages() {
        // A win uses entries 85 and 87, a loss 86 and 88. For example, a mode 1 win reads 85
        // followed by 78.
        BlackjackGame.msgB=new StringBuffer()
            .append(getTableString(3,85+(BlackjackGame.wonFlag?0:1)))
            .append(getTableString(3,77+BlackjackGame.playerCount))
            .toString();
        BlackjackGame.msgC = getTableString(3,87+(BlackjackGame.wonFlag?0:1));

       // Outside mode 2, a win always uses entry 72 and a loss 72 + playerCount, so in mode 0 both
       // read 72.
       if(BlackjackGame.playerCount!=2) {
           if(BlackjackGame.wonFlag) {
               BlackjackGame.msgA =
                   getTableString(3,72);
           }
           else {
               BlackjackGame.msgA =
                   getTableString(
                       3,
                       72+BlackjackGame.playerCount
                   );
        }
       }
       else {
            // Wins start at 43 and losses at 47. variant must stay within 0..3 for the two ranges
            // not to overlap.
            if(BlackjackGame.wonFlag) {
                BlackjackGame.msgA =
                    getTableString(
                        3,
                        43+BlackjackGame.variant
                    );
            }
            else {
                BlackjackGame.msgA =
                    getTableString(
                        3,
                        47+BlackjackGame.variant
                    );
            }
       }
    }

    private static void rankPlayers() {
        // The slots start as seat 1, seat 2, seat 0. Slot 0 then takes the richest seat and slot 2
        // the poorest. The comparisons are strict, so ties keep the starting seat.
        for(int i = 1; i<3; i++) {
            BlackjackGame.rankScores[i-1]=
                BlackjackGame.handInfo[i][1];
            BlackjackGame.rankIds[i-1]=
                BlackjackGame.handInfo[i][0];
        }

        BlackjackGame.rankScores[2]=BlackjackGame.handInfo[0][1];
        BlackjackGame.rankIds[2]=BlackjackGame.handInfo[0][0];

        for(int k = 0; k<3; k++) {
            if(BlackjackGame.rankScores[0] <
                BlackjackGame.handInfo[k][1]) {
                BlackjackGame.rankScores[0]=
                    BlackjackGame.handInfo[k][1];
                BlackjackGame.rankIds[0]=
                    BlackjackGame.handInfo[k][0];
            }

        }

        for(int l = 0; l<3; l++) {
            if(BlackjackGame.rankScores[2] >
                BlackjackGame.handInfo[l][1]) {
                BlackjackGame.rankScores[2]=BlackjackGame
                    .handInfo[l][1];
                BlackjackGame.rankIds[2]=BlackjackGame
                    .handInfo[l][0];
            }
        }

        // Slot 1 takes the last seat whose id is in neither other slot. Seats 0, 1 and 2 with 100,
        // 100 and 50 rank as seat 1, seat 0, seat 2. If ids repeat, slot 1 can keep its starting
        // seat.
        for(int i1 = 0; i1<3; i1++) {
            if(BlackjackGame.handInfo[i1][0] != BlackjackGame
                .rankIds[0] && BlackjackGame
                    .handInfo[i1][0] !=
                BlackjackGame.rankIds[2]) {
                BlackjackGame.rankScores[1]=BlackjackGame
                    .handInfo[i1][1];
                BlackjackGame.rankIds[1]=BlackjackGame
                    .handInfo[i1][0];
            }
        }

        // rankText is slot 0's name, then entry 91 if its id is 4 or entry 90 otherwise, then its
        // money.
        BlackjackGame.rankText = new StringBuffer()
            .append(getTableString(4,0+BlackjackGame.rankIds[0]))
            .append(BlackjackGame.rankIds[0]==4?
                getTableString(3,91):
                getTableString(3,90))
                    .append(BlackjackGame.rankScores[0])
                    .toString();
    }

    private static void drawStandings(int ids[], int scores[], int y) {
        int j = 0;
        for(int k = 0; k<ids.length; k++) {
            // Negative ids are skipped without using a row, so listed entries stay 12 pixels
            // apart. Id 4 is drawn with palette 1.
            if(ids[k]>=0) {
                if(ids[k]!=4)
                    BlackjackGame.smallFont.palette=0;
                else
                    BlackjackGame.smallFont.palette=1;

                BlackjackGame.smallFont.drawString(
                    BlackjackGame.screen,
                    new StringBuffer()
                        .append(getTableString(
                            4,
                            0+ids[k]
                        ))
                        .append(":")
                        .toString(),
                        36,
                        y + 12 * j,
                        6
                );
                BlackjackGame.textFont.drawString(
                    BlackjackGame.screen,
                    new StringBuffer().
                        append("$")
                        .append(scores[k])
                        .toString(),
                    140,
                    y+12*j,
                    10
                );
                j++;
            }
        }
    }

    static void drawScoreboard() {
        // In rankMode 0 the intro shows the header and sprite first. Once the sprite reports
        // animating, showIntro is cleared and state 312 follows.
        if(BlackjackGame.showIntro&&BlackjackGame.rankMode==0) {
            BlackjackGame.screen.setClip(0,0,176,204);
            BlackjackGame.drawHeader(BlackjackGame.screen, false, 30);
            if(!BlackjackGame.cursorSprite.isAnimating()) {
                BlackjackGame.cursorSprite.paint(
                    BlackjackGame.screen);
                return;
            }
            else {
                BlackjackGame.showIntro=false;
                BlackjackGame.state=312;
                return;
            }
        }

        // promptCounter 0 is a setup call: it ranks the seats in rankMode 1 and places the title
        // sprite, but draws nothing. Drawing begins on the next call.
        if(BlackjackGame.promptCounter==0) {
            clipToFullScreen();
            if(BlackjackGame.rankMode==1)
                rankPlayers();

            BlackjackGame.titleSprite.setFrame(14);
            BlackjackGame.titleSprite.xPos=55;
            BlackjackGame.titleSprite.yPos=137;
            BlackjackGame.promptCounter++;
            return;
        }

        if(BlackjackGame.rankMode==1)
            drawAllHands();

        BlackjackGame.bgSprite.paint(BlackjackGame.screen);
        clipToFullScreen();
        BlackjackGame.screen.setColor(0x1313);
        // The fill covers 31..145 by 51..153. The 116 by 104 drawRect outlines 30..146 by 50..154,
        // one pixel around the fill.
        BlackjackGame.screen.fillRect(31,51,115,103);
        BlackjackGame.screen.setColor(0x637d84);
        BlackjackGame.screen.drawRect(30,50,116,104);
        BlackjackGame.smallFont.palette = 1;
        BlackjackGame.smallFont.drawString(BlackjackGame
            .screen,getTableString(3,
                77+BlackjackGame.playerCount),
                88,50,3
        );
        BlackjackGame.smallFont.palette=0;
        // Entry 70 labels the first round only.
        BlackjackGame.smallFont.drawString(
            BlackjackGame.screen,
            new StringBuffer()
                .append("")
                .append(BlackjackGame.roundCount==1?
                    getTableString(3,70):
                    getTableString(4,10))
                        .append(":")
                        .toString(),
            36,
            68,
            6);

        BlackjackGame.smallFont.palette=0;
        BlackjackGame.smallFont.drawString(BlackjackGame.screen,
            new StringBuffer()
                .append(BlackjackGame.roundCount)
                .append("/")
                .append(BlackjackGame.maxRounds)
                .toString(),
                140,68,10);

        if(BlackjackGame.rankMode==1) {
            drawStandings(BlackjackGame.rankIds,
                BlackjackGame.rankScores,90);
        }
        else if(BlackjackGame.rankMode==0) {
            drawStandings(BlackjackGame.altRankIds,
                BlackjackGame.altRankScores,90);
        }
        BlackjackGame.smallFont.palette=0;
        BlackjackGame.smallFont.drawString(BlackjackGame.screen,
            getTableString(3,63),88,
            BlackjackGame.titleSprite.yPos+3,3);
        BlackjackGame.titleSprite.paint(BlackjackGame.screen);
        // Only input 0x4020 leaves the scoreboard. Resetting promptCounter makes the setup call
        // run again next time.
        if(consumeFlag(0x4020)) {
            BlackjackGame.promptCounter=0;
            if(BlackjackGame.rankMode==1)
                decideNextRound();
            else if(BlackjackGame.rankMode==0)
                advanceTurn2();
        }
    }

    private static  void decideNextRound() {
        // The order matters. Seat 1 below minBet loses even if the others are also below it. Both
        // other seats below minBet wins. At maxRounds, seat 1 wins ties for the top.
        if(BlackjackGame.handInfo[1][1]<BlackjackGame.minBet) {
            BlackjackGame.wonFlag=false;
            BlackjackGame.state=113;
        }
        else if(BlackjackGame.handInfo[0][1]<BlackjackGame.minBet&&
            BlackjackGame.handInfo[2][1]<BlackjackGame.minBet) {
            BlackjackGame.wonFlag=true;
            BlackjackGame.state=113;
        }
        else if(BlackjackGame.roundCount==BlackjackGame.maxRounds) {
            if(BlackjackGame.handInfo[1][1]>=BlackjackGame.
                handInfo[0][1]&&BlackjackGame
                    .handInfo[1][1]>=BlackjackGame.
                    handInfo[2][1]) {
                BlackjackGame.wonFlag=true;
                BlackjackGame.state=113;
            }
            else {
                BlackjackGame.wonFlag=false;
                BlackjackGame.state=113;
            }
        }
        else if(BlackjackGame.roundCount==BlackjackGame.maxRounds-1) {
            // The round before the last leaves state unchanged and arms flashShown with sprite
            // frame 4. updateBanner moves to state 115 once the sprite animates.
            BlackjackGame.flashShown =true;
            BlackjackGame.cursorSprite = BlackjackGame.winCursor;
            BlackjackGame.cursorSprite.setFrame(4);
            BlackjackGame.cursorSprite.yPos=102;
            BlackjackGame.cursorSprite.xPos=88;
            BlackjackGame.cursorSprite.frameDelay=0;
        }
        else {
            BlackjackGame.state=115;
        }
        // clearSlots runs on every path.
        BlackjackGame.clearSlots();
    }
}
