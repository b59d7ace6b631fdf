/*
 * Runs the per-frame logic of a MIDP casino game on a 176x220 screen. runFrame dispatches on the
 * integer GameCanvas.state, either to the map, level-transition, dialog, blackjack, strategy-chart
 * and roulette-board code in this class or to handlers in GameCanvas, BlackjackTable and
 * PokerScreen. All shared data lives in static GameCanvas fields, so these methods pass almost
 * nothing as parameters and talk through those fields. Screens move on with pushState and take
 * their next state from GameCanvas.nextState(); several dialogs call nextState twice and keep one
 * of the two results, depending on the option chosen. A blackjack round goes from startRound
 * through playHands, which sends each drawn card to animateDeal in state 110, to settleRound,
 * which pays every hand and moves to state 106.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameStateRouter {
    /**
     * Runs one frame. It sets the 176x220 drawing area, handles the map shortcut sequence, dispatches
     * on state, opens any deferred dialog, consumes key releases and advances the screen shake.
     * The order matters: state handlers run before the dialog open, so a dialog requested this
     * frame is drawn one frame later.
     */
    public static void runFrame(Graphics graphics) {
        // resetFrame is called while GameCanvas.graphics still holds the previous frame's object.
        // The clip is then set back to the whole 176x220 screen because handlers below narrow it
        // with setClip, for example drawHand, the scroll text of dialog type 4 and the table
        // redraws in playHands.
        GameCanvas.resetFrame();
        GameCanvas.graphics = graphics;
        GameCanvas.setClip(0, 0, 176, 220);
        // Entering the key sequence on the map enables the shortcut keys below.
        if (GameCanvas.state == 19 && GameCanvas.cheatStep < 4 && GameCanvas.state != 3 && GameCanvas.state != 11) {
            // cheatKeys is read at index cheatStep, so it needs at least four entries. A wrong key
            // resets progress only when cheatReset is set; otherwise the progress is kept.
            if (BlackjackTable.consumeKey(GameCanvas.cheatKeys[GameCanvas.cheatStep])) {
                // Each map frame can advance the sequence by at most one step, since consumeKey is
                // tested once, for the key at index cheatStep. On the fourth match the shortcuts
                // switch on and cheatStep returns to 0. Nothing in this method switches
                // cheatsEnabled off again.
                GameCanvas.cheatStep++;
                if (GameCanvas.cheatStep == 4) {
                    GameCanvas.cheatsEnabled = true;
                    GameCanvas.cheatStep = 0;
                }
            } else if (GameCanvas.cheatReset) {
                GameCanvas.cheatStep = 0;
            }
        }
        // Only one shortcut acts per frame, in this order: +1000 money, unlockedLevel 3, flag bit
        // 0. An unlockedLevel of 3 lets every level 0 to 3 through the level check in
        // runTransition.
        if (GameCanvas.cheatsEnabled && GameCanvas.state == 19) {
            // These three tests use isKeyRepeated rather than consumeKey. money is a plain int
            // with no cap here, so every frame on which the 128 test succeeds adds another 1000.
            // These shortcuts act only on the map; updateBlackjack has its own pair that changes
            // seat 1's balance by 100.
            if (BlackjackTable.isKeyRepeated(128)) {
                GameCanvas.player.money += 1000;
            } else if (BlackjackTable.isKeyRepeated(2)) {
                GameCanvas.unlockedLevel = 3;
            } else if (BlackjackTable.isKeyRepeated(8)) {
                GameCanvas.flags |= 1;
            }
        }
        // Each listed state number maps to one handler. Numbers not listed fall to the default
        // case and nothing is updated for them this frame, while the dialog, key-release and shake
        // code below still runs. Examples are 2, 112, 116, 311 and 600.
        switch (GameCanvas.state) {
            case 1:
                GameCanvas.updateIntro();
                break;
            case 3:
                GameCanvas.updatePrompt();
                break;
            case 4:
                GameCanvas.loadMap();
                break;
            case 5:
                GameCanvas.updateHelp();
                break;
            case 6:
                GameCanvas.updateDouble();
                break;
            case 7:
                GameCanvas.updatePayTable();
                break;
            case 8:
                // This path forces level 4 and never stays on the map: a map load that ends in state
                // 19 is redirected to 9.
                GameCanvas.level = 4;
                GameCanvas.loadMap();
                if (GameCanvas.state == 19) {
                    GameCanvas.state = 9;
                }
                break;
            case 9:
                // Once the timer is done the hub update is skipped for this frame.
                if (GameCanvas.isTimerDone()) {
                    // updateMap opens with the same isTimerDone and goToPlay pair, so a finished
                    // timer leaves the hub and the map by one path.
                    GameCanvas.goToPlay();
                    break;
                }
                GameCanvas.updateHub();
                break;
            case 10:
                // State 10 is entered from chooseTarget when the confirmed venue has data[1] equal
                // to 4. runTransition keeps its progress in transitionStep and resets it to 0 only
                // in its last step.
                runTransition();
                break;
            case 11:
                // updateDialog draws the dialog described by dialogType, dialogLines, the dialogX,
                // dialogY, dialogWidth and dialogHeight fields, and dialogParams. It reads them
                // afresh on every call, so a change to any of them shows on the next frame.
                updateDialog();
                break;
            case 12:
                GameCanvas.updateNotice();
                break;
            case 13:
                // updateBlackjack pushes 102 and sets state 13 when key mask 1 is taken on the bet
                // screen. drawStrategyChart hands control back through nextState once its phase
                // reaches 2.
                drawStrategyChart();
                break;
            case 14:
                GameCanvas.returnToHub();
                break;
            case 15:
                // enterState leads here: the entered game's first state.
                BlackjackTable.runStateStart();
                break;
            case 16:
                GameCanvas.updateCredit();
                break;
            case 17:
                GameCanvas.updateScore();
                break;
            case 18:
                GameCanvas.updateSummary();
                break;
            case 19:
                GameCanvas.gameMode = 0;
                // The map cannot run until the first venue has an image. Until then it routes to
                // the map-loading state 4 with a reload, and gameMode is forced to 0 every map frame.
                if (GameCanvas.venues[0].image == null) {
                    GameCanvas.state = 4;
                    GameCanvas.loadStep = 0;
                    GameCanvas.needsReload = true;
                    break;
                }
                // The quickMode redirect comes after the venue image test, so a missing image
                // still sends the map to state 4 first. With quickMode set, updateMap is never
                // reached from here.
                if (GameCanvas.quickMode) {
                    GameCanvas.state = 9;
                    break;
                }
                // updateMap repeats the state-19 and timer tests itself. When the timer has run
                // out it returns without drawing the map.
                updateMap();
                break;
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 113:
            case 114:
            case 115:
            case 117:
            case 118:
            case 119:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
                // These are the blackjack table states; 112 and 116 are not in the list and do
                // nothing. updateBlackjack switches on the same state number a second time to
                // choose its step.
                updateBlackjack();
                break;
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
            case 207:
            case 208:
            case 209:
            case 210:
            case 211:
            case 212:
            case 213:
            case 214:
            case 215:
            case 216:
            case 217:
            case 218:
            case 219:
            case 220:
            case 221:
            case 222:
            case 223:
            case 224:
            case 225:
            case 226:
            case 227:
            case 228:
            case 229:
            case 230:
            case 231:
            case 232:
                // Poker states 200 to 232 share one PokerScreen.update call, which receives no
                // argument.
                PokerScreen.update();
                break;
            case 300:
            case 301:
            case 302:
            case 303:
            case 304:
            case 305:
            case 306:
            case 307:
            case 308:
            case 309:
            case 310:
            case 312:
                // Roulette states; 311 is absent from the list and falls to the default case.
                BlackjackTable.updateRoulette();
                break;
            case 602:
                // updateMap pushes 602 with pushState just before it opens the one-time type-2
                // introduction dialog. That makes 602 one of the values that dialog's confirm can
                // take back from nextState.
                GameCanvas.enableTutorial();
                break;
            default:
                break;
        }
        // A requested dialog is opened one frame after the request.
        if (GameCanvas.dialogRequested && GameCanvas.dialogReady) {
            // openDialog may move dialogSelection, so it is saved first and put back afterwards.
            // The exception is a type-2 dialog whose third parameter is 1, which opens on option
            // 1.
            int savedIndex = GameCanvas.dialogSelection;
            // openDialog gets the dialog fields as they stand one frame after the request, so
            // anything that rewrote them in between is what opens. dialogParams is read again
            // after the call, so the type-2 test below sees whichever array openDialog leaves in
            // that field.
            GameCanvas.openDialog(GameCanvas.dialogLines, GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight, GameCanvas.dialogParams, GameCanvas.dialogType);
            // Clearing both flags here is what frees the map again. updateMap skips its sound and
            // scrolling, and chooseTarget refuses a confirm, while either flag is set.
            GameCanvas.dialogRequested = false;
            GameCanvas.dialogReady = false;
            if (GameCanvas.dialogType != 2 || GameCanvas.dialogParams[2] != 1) {
                GameCanvas.dialogSelection = savedIndex;
            } else {
                GameCanvas.dialogSelection = 1;
            }
        } else if (GameCanvas.dialogRequested) {
            // On the first frame a request is seen only dialogReady is set, and openDialog runs on
            // the next frame. Both flags are cleared together, so one request opens exactly one
            // dialog.
            GameCanvas.dialogReady = true;
        }
        // A release seen during this frame clears every held key, not only the one released.
        // releasedKeys is then zeroed unconditionally, so each release is acted on for one frame
        // only.
        if (GameCanvas.releasedKeys != 0) {
            GameCanvas.heldKeys = 0;
        }
        GameCanvas.releasedKeys = 0;
        // applyShake runs and shakeTicks counts frames only while shaking is set. When shakeTicks
        // starts at 0 the shake lasts ten frames. The view is then put back to savedViewX and
        // savedViewY. The test at the end sits outside the shaking block, so any count of exactly
        // 10 ends a shake.
        if (GameCanvas.shaking) {
            GameCanvas.applyShake();
            GameCanvas.shakeTicks++;
        }
        if (GameCanvas.shakeTicks == 10) {
            GameCanvas.shakeTicks = 0;
            GameCanvas.shaking = false;
            GameCanvas.viewX = GameCanvas.savedViewX;
            GameCanvas.viewY = GameCanvas.savedViewY;
        }
    }

    /**
     * Moves the map selection by direction keys, points the horizontal scroll target at the
     * selected venue, and on confirm opens the dialog or game that venue leads to. Scroll targets
     * are clamped to 0..maxScrollX and 0..maxScrollY before returning.
     */
    private static void chooseTarget() {
        // best holds the index of the closest qualifying venue found so far, with -1 meaning none.
        // The four branches differ only in which side of the current venue they accept and in
        // which cone inequality they use.
        int best;
        // The four tests form an else-if chain tried in the order 1028, 2304, 4112, 8256, so at
        // most one direction is handled per frame. previousIndex is recorded even when no venue
        // qualifies; after a blocked move it simply equals selectedIndex.
        if (BlackjackTable.isKeyRepeated(1028)) {
            GameCanvas.previousIndex = GameCanvas.selectedIndex;
            best = -1;
            for (int index = 0; index < GameCanvas.venues.length; index++) {
                // A candidate must have a non-negative data[11], lie at or above the current venue,
                // and fall inside a cone around the vertical where 2*|dy| > |dx|, which is within
                // about 63 degrees of straight up. For example dy 10 with dx 15 passes (20 > 15)
                // but dx 25 fails. A venue on the same row never qualifies, because 0 is never
                // greater than |dx|. isCloser decides between candidates.
                if (GameCanvas.venues[index].data[11] >= 0 && GameCanvas.venues[index].y <= GameCanvas.venues[GameCanvas.selectedIndex].y && 2 * Math.abs(GameCanvas.venues[index].y - GameCanvas.venues[GameCanvas.selectedIndex].y) > Math.abs(GameCanvas.venues[index].x - GameCanvas.venues[GameCanvas.selectedIndex].x) && index != GameCanvas.selectedIndex && (best == -1 || BlackjackTable.isCloser(index, best))) {
                    best = index;
                }
            }
            // When a venue qualified, labelScrollTime and labelScroll restart from 0 for the new
            // selection. With best still -1 the selection and label state stay as they were.
            if (best != -1) {
                GameCanvas.selectedIndex = best;
                GameCanvas.labelScrollTime = 0L;
                GameCanvas.labelScroll = 0;
            }
        } else if (BlackjackTable.isKeyRepeated(2304)) {
            GameCanvas.previousIndex = GameCanvas.selectedIndex;
            best = -1;
            for (int index = 0; index < GameCanvas.venues.length; index++) {
                if (GameCanvas.venues[index].data[11] >= 0 && GameCanvas.venues[index].y >= GameCanvas.venues[GameCanvas.selectedIndex].y && 2 * Math.abs(GameCanvas.venues[index].y - GameCanvas.venues[GameCanvas.selectedIndex].y) > Math.abs(GameCanvas.venues[index].x - GameCanvas.venues[GameCanvas.selectedIndex].x) && index != GameCanvas.selectedIndex && (best == -1 || BlackjackTable.isCloser(index, best))) {
                    best = index;
                }
            }
            if (best != -1) {
                GameCanvas.selectedIndex = best;
                GameCanvas.labelScrollTime = 0L;
                GameCanvas.labelScroll = 0;
            }
        } else if (BlackjackTable.isKeyRepeated(4112)) {
            GameCanvas.previousIndex = GameCanvas.selectedIndex;
            best = -1;
            for (int index = 0; index < GameCanvas.venues.length; index++) {
                // The horizontal branches mirror the vertical ones with |dy| < 2*|dx|. For example
                // dx 10 with dy 15 passes (15 < 20). A venue in the same column never qualifies.
                // Near the diagonal both cones overlap, so one venue can be reached by two
                // different keys.
                if (GameCanvas.venues[index].data[11] >= 0 && GameCanvas.venues[index].x <= GameCanvas.venues[GameCanvas.selectedIndex].x && Math.abs(GameCanvas.venues[index].y - GameCanvas.venues[GameCanvas.selectedIndex].y) < 2 * Math.abs(GameCanvas.venues[index].x - GameCanvas.venues[GameCanvas.selectedIndex].x) && index != GameCanvas.selectedIndex && (best == -1 || BlackjackTable.isCloser(index, best))) {
                    best = index;
                }
            }
            if (best != -1) {
                GameCanvas.selectedIndex = best;
                GameCanvas.labelScrollTime = 0L;
                GameCanvas.labelScroll = 0;
            }
        } else if (BlackjackTable.isKeyRepeated(8256)) {
            GameCanvas.previousIndex = GameCanvas.selectedIndex;
            best = -1;
            for (int index = 0; index < GameCanvas.venues.length; index++) {
                if (GameCanvas.venues[index].data[11] >= 0 && GameCanvas.venues[index].x >= GameCanvas.venues[GameCanvas.selectedIndex].x && Math.abs(GameCanvas.venues[index].y - GameCanvas.venues[GameCanvas.selectedIndex].y) < 2 * Math.abs(GameCanvas.venues[index].x - GameCanvas.venues[GameCanvas.selectedIndex].x) && index != GameCanvas.selectedIndex && (best == -1 || BlackjackTable.isCloser(index, best))) {
                    best = index;
                }
            }
            if (best != -1) {
                GameCanvas.selectedIndex = best;
                GameCanvas.labelScrollTime = 0L;
                GameCanvas.labelScroll = 0;
            }
        }
        AnimatedSprite selected;
        // Bounds are built lazily the first time a venue is selected.
        if ((selected = GameCanvas.venues[GameCanvas.selectedIndex]).bounds == null) {
            selected.buildBounds();
        }
        int[] bounds = selected.bounds;
        // Centres the view on the selected venue by halving bounds[0] + bounds[2] - 176. For
        // example bounds of 200 and 240 give 132. The value may be negative or past maxScrollX
        // here, and is clamped at the end of the method.
        GameCanvas.targetScrollX = (-176 + bounds[0] + bounds[2]) / 2;
        // Confirm acts on a consumed 16416 key or on confirmPending left from an earlier frame,
        // but not while a dialog request flag is set. The tutorial branches below set their flag
        // bit and confirmPending together. When this block runs again with the bit still set, it
        // passes the tutorial test and reaches the dialog that pushes the game state.
        if ((BlackjackTable.consumeKey(16416) || GameCanvas.confirmPending) && !GameCanvas.dialogRequested && !GameCanvas.dialogReady) {
            GameCanvas.confirmPending = false;
            // data[1] equal to 4 is tested first, so such a venue starts the level transition
            // (state 10) with sound 19 and never reaches the money checks below.
            if (GameCanvas.venues[GameCanvas.selectedIndex].data[1] == 4) {
                GameCanvas.playSound(19, 1);
                GameCanvas.state = 10;
            } else if (GameCanvas.venues[GameCanvas.selectedIndex].data[6] > GameCanvas.player.money && GameCanvas.venues[GameCanvas.selectedIndex].data[1] != 3) {
                GameCanvas.prepareDialog();
                GameCanvas.openDialog(new String[]{BlackjackTable.getTableString(4, 42), BlackjackTable.getTableString(4, 43)}, 72, 52, 93, 76, new int[]{100, 60, 108, 2}, 9);
            } else if (GameCanvas.venues[GameCanvas.selectedIndex].data[1] != 3 && GameCanvas.indexForType(GameCanvas.venues[GameCanvas.selectedIndex].data[1]) != GameCanvas.selectedIndex) {
                // Here only confirmPending is set. The confirm block therefore runs again on the
                // next frame and keeps doing so each frame while this condition holds and no
                // dialog flag is set.
                GameCanvas.confirmPending = true;
            } else if (GameCanvas.venues[GameCanvas.selectedIndex].data[2] > GameCanvas.player.money && GameCanvas.venues[GameCanvas.selectedIndex].data[1] == 3) {
                GameCanvas.prepareDialog();
                GameCanvas.openDialog(new String[]{BlackjackTable.getTableString(3, 42), new StringBuffer().append(BlackjackTable.getTableString(4, 6)).append(GameCanvas.venueInfo[GameCanvas.level]).toString(), BlackjackTable.getTableString(4, 12), BlackjackTable.getTableString(4, 11), new StringBuffer().append(GameCanvas.wins[GameCanvas.level]).append(" ").append(BlackjackTable.getTableString(4, 14)).append(" - ").append(GameCanvas.losses[GameCanvas.level]).append(" ").append(BlackjackTable.getTableString(4, 15)).toString()}, 72, 52, 93, 90, new int[]{GameCanvas.venuePortraits[GameCanvas.level], 0, 0, 0, GameCanvas.selectedIndex, -1, 16, 5}, 8);
            } else if (GameCanvas.venues[GameCanvas.selectedIndex].data[3] == 1) {
                if (GameCanvas.tutorialEnabled && (GameCanvas.tutorialFlags & 8) == 0 && GameCanvas.venues[GameCanvas.selectedIndex].data[1] != 2) {
                    GameCanvas.tutorialFlags |= 8;
                    GameCanvas.confirmPending = true;
                    GameCanvas.prepareDialog();
                    GameCanvas.openDialog(new String[]{BlackjackTable.getTableString(2, 40)}, 16, 26, 144, 154, new int[]{0, 0, 10}, 3);
                } else if (GameCanvas.tutorialEnabled && (GameCanvas.tutorialFlags & 2048) == 0 && GameCanvas.venues[GameCanvas.selectedIndex].data[1] == 2) {
                    GameCanvas.tutorialFlags |= 2048;
                    GameCanvas.confirmPending = true;
                    GameCanvas.prepareDialog();
                    GameCanvas.openDialog(new String[]{BlackjackTable.getTableString(2, 41)}, 16, 46, 144, 114, new int[]{0, 0, 10}, 3);
                } else {
                    // The lookup maps data[1] values 0, 1 and 2 to states 300, 117 and 200, so it
                    // needs data[1] within 0..2. The pushed state is one of the values the type-12
                    // dialog opened below can take back from nextState.
                    GameCanvas.pushState(new int[]{300, 117, 200}[GameCanvas.venues[GameCanvas.selectedIndex].data[1]]);
                    GameCanvas.prepareDialog();
                    // The prompt goes first and the venue's own lines are copied after it. For
                    // example, a venue with three lines gives a four-entry array, and arraycopy
                    // moves length - 1 = 3 entries starting at index 1.
                    String[] lines = new String[1 + GameCanvas.venues[GameCanvas.selectedIndex].lines.length];
                    lines[0] = new StringBuffer().append(BlackjackTable.getTableString(4, 44)).append(BlackjackTable.getTableString(4, 7)).append("?").toString();
                    System.arraycopy(GameCanvas.venues[GameCanvas.selectedIndex].lines, 0, lines, 1, lines.length - 1);
                    GameCanvas.openDialog(lines, 72, 52, 93, 76, new int[]{100, 60, 108, 2}, 12);
                }
            } else if (GameCanvas.venues[GameCanvas.selectedIndex].data[3] == 4) {
                if (GameCanvas.tutorialEnabled && (GameCanvas.tutorialFlags & 64) == 0) {
                    GameCanvas.tutorialFlags |= 64;
                    GameCanvas.prepareDialog();
                    GameCanvas.openDialog(new String[]{BlackjackTable.getTableString(2, 42)}, 16, 26, 144, 154, new int[]{0, 0, 10}, 3);
                    GameCanvas.confirmPending = true;
                } else {
                    GameCanvas.pushState(new int[]{300, 117, 200}[GameCanvas.venues[GameCanvas.selectedIndex].data[1]]);
                    GameCanvas.prepareDialog();
                    // This matches the data[3] == 1 branch except that the middle string is (4,
                    // 9). The tutorial for this kind is keyed on bit 64 alone, with no test of the
                    // venue's data[1].
                    String[] lines = new String[1 + GameCanvas.venues[GameCanvas.selectedIndex].lines.length];
                    lines[0] = new StringBuffer().append(BlackjackTable.getTableString(4, 44)).append(BlackjackTable.getTableString(4, 9)).append("?").toString();
                    System.arraycopy(GameCanvas.venues[GameCanvas.selectedIndex].lines, 0, lines, 1, lines.length - 1);
                    GameCanvas.openDialog(lines, 72, 52, 93, 76, new int[]{100, 60, 108, 2}, 12);
                }
            } else if (GameCanvas.venues[GameCanvas.selectedIndex].data[3] == 3) {
                if (GameCanvas.tutorialEnabled && (GameCanvas.tutorialFlags & 128) == 0) {
                    GameCanvas.tutorialFlags |= 128;
                    GameCanvas.prepareDialog();
                    GameCanvas.openDialog(new String[]{BlackjackTable.getTableString(2, 43)}, 16, 20, 144, 166, new int[]{0, 0, 10}, 3);
                    GameCanvas.confirmPending = true;
                } else {
                    GameCanvas.pushState(new int[]{300, 117, 200}[GameCanvas.venues[GameCanvas.selectedIndex].data[1]]);
                    GameCanvas.prepareDialog();
                    String[] lines = new String[1 + GameCanvas.venues[GameCanvas.selectedIndex].lines.length];
                    // (4, 8) is the middle string for data[3] == 3. Its tutorial uses bit 128 and
                    // a taller box, 166 px high from y 20.
                    lines[0] = new StringBuffer().append(BlackjackTable.getTableString(4, 44)).append(BlackjackTable.getTableString(4, 8)).append("?").toString();
                    System.arraycopy(GameCanvas.venues[GameCanvas.selectedIndex].lines, 0, lines, 1, lines.length - 1);
                    GameCanvas.openDialog(lines, 72, 52, 93, 76, new int[]{100, 60, 108, 2}, 12);
                }
            } else {
                // Any other data[3] value enters the game named by data[1] at once, with no dialog
                // and no pushed state.
                GameCanvas.enterGame(GameCanvas.venues[GameCanvas.selectedIndex].data[1]);
            }
        }
        // The clamps run on every call, after any move or confirm. A targetScrollX computed from a
        // venue near either map edge is therefore within 0..maxScrollX before scrollView reads it
        // on the next map frame. targetScrollY is not computed here and is only kept inside
        // 0..maxScrollY.
        if (GameCanvas.targetScrollX < 0) {
            GameCanvas.targetScrollX = 0;
        }
        if (GameCanvas.targetScrollX > GameCanvas.maxScrollX) {
            GameCanvas.targetScrollX = GameCanvas.maxScrollX;
        }
        if (GameCanvas.targetScrollY < 0) {
            GameCanvas.targetScrollY = 0;
        }
        if (GameCanvas.targetScrollY > GameCanvas.maxScrollY) {
            GameCanvas.targetScrollY = GameCanvas.maxScrollY;
        }
    }

    /**
     * Runs one frame of the venue map. It leaves early when the timer has run out, plays sound 1 +
     * level and scrolls unless a dialog request is in flight, and draws the scene unless a level
     * notice is pending. It then opens at most one of several one-time dialogs before chooseTarget
     * handles movement and confirm. Only the notice branch returns before chooseTarget; the
     * tutorial scroll wait at the top can also stop the frame early.
     */
    private static void updateMap() {
        if (GameCanvas.state != 19) {
            return;
        }
        if (GameCanvas.isTimerDone()) {
            GameCanvas.goToPlay();
            return;
        }
        // Sound and scrolling pause while either dialog flag is set, so the view holds still until
        // runFrame has opened the requested dialog and cleared both flags.
        if (!GameCanvas.dialogRequested && !GameCanvas.dialogReady) {
            GameCanvas.playSound(1 + GameCanvas.level, 100);
        }
        if (!GameCanvas.dialogRequested && !GameCanvas.dialogReady) {
            BlackjackTable.scrollView();
        }
        // The shift parses as 1 << (level + 1) because + binds tighter than <<. Level 0 tests bit
        // 2 and level 3 tests bit 16. While that bit is set the scene is not drawn, because the
        // notice branch further down uses this frame.
        if ((GameCanvas.pendingNotices & 1 << GameCanvas.level + 1) == 0) {
            BlackjackTable.renderScene();
        }
        // While the tutorial is on and bit 2 or bit 32 is still clear, the method stops here for
        // as long as the view is moving toward its target. Tutorial texts therefore wait for
        // scrolling to settle, and chooseTarget gets no input in the meantime.
        if (GameCanvas.tutorialEnabled && (GameCanvas.scrollX != GameCanvas.targetScrollX || GameCanvas.scrollY != GameCanvas.targetScrollY) && ((GameCanvas.tutorialFlags & 2) == 0 || (GameCanvas.tutorialFlags & 32) == 0)) {
            return;
        }
        // These locals carry the arguments to openDialog. The match branch fills them on either of
        // its two paths and calls openDialog once after both; the other branches fill them and
        // call it themselves.
        String[] lines;
        int x;
        int y;
        int width;
        int height;
        int[] params;
        int type;
        // This tutorial text appears the first time a venue with data[1] of 2 is selected, ahead
        // of the match test. Unlike the notice branch it does not return, so chooseTarget still
        // runs this frame.
        if (GameCanvas.tutorialEnabled && (GameCanvas.tutorialFlags & 32) == 0 && GameCanvas.venues[GameCanvas.selectedIndex].data[1] == 2) {
            GameCanvas.tutorialFlags |= 32;
            GameCanvas.prepareDialog();
            lines = new String[]{BlackjackTable.getTableString(2, 47)};
            x = 16;
            y = 26;
            width = 144;
            height = 154;
            params = new int[]{0, 0, 10};
            type = 3;
            GameCanvas.openDialog(lines, x, y, width, height, params, type);
        } else if (GameCanvas.opponentsLeft == Math.min(GameCanvas.level + 1, 3) && !GameCanvas.dialogRequested && !GameCanvas.dialogReady) {
            // While the tutorial lacks bit 4, the explanation text opens instead and the bit is
            // set. opponentsLeft is unchanged, so on a later frame the same test passes and the
            // match dialog itself opens.
            if (!GameCanvas.tutorialEnabled || (GameCanvas.tutorialFlags & 4) != 0) {
                GameCanvas.prepareDialog();
                lines = new String[]{BlackjackTable.getTableString(3, 38 + GameCanvas.level), new StringBuffer().append(GameCanvas.venueInfo[GameCanvas.level]).append(" ").append(BlackjackTable.getTableString(4, 5)).toString(), BlackjackTable.getTableString(4, 12), BlackjackTable.getTableString(4, 11), new StringBuffer().append(GameCanvas.wins[GameCanvas.level]).append(" ").append(BlackjackTable.getTableString(4, 14)).append(" - ").append(GameCanvas.losses[GameCanvas.level]).append(" ").append(BlackjackTable.getTableString(4, 15)).toString()};
                x = 72;
                y = 52;
                width = 93;
                height = 90;
                // A dialogParams[5] of 1 gives type 8 two options and the toggle key.
                // dialogParams[4] keeps the venue index so that the decline path can restore
                // selectedIndex from it.
                params = new int[]{GameCanvas.venuePortraits[GameCanvas.level], 0, 0, 0, GameCanvas.selectedIndex, 1, 16, 5};
                type = 8;
            } else {
                GameCanvas.tutorialFlags |= 4;
                GameCanvas.prepareDialog();
                lines = new String[]{BlackjackTable.getTableString(2, 38)};
                x = 16;
                y = 26;
                width = 144;
                height = 154;
                params = new int[]{0, 0, 10};
                type = 3;
            }
            GameCanvas.openDialog(lines, x, y, width, height, params, type);
        } else {
            // The level notice is shown once, and its bit is cleared after openDialog. The return
            // skips target selection and refresh for this frame.
            if ((GameCanvas.pendingNotices & 1 << GameCanvas.level + 1) != 0) {
                GameCanvas.prepareDialog();
                GameCanvas.openDialog(new String[]{BlackjackTable.getTableString(2, GameCanvas.noticeTextIds[GameCanvas.level]), BlackjackTable.getTableString(4, 31 + GameCanvas.level)}, 71, 52, 100, 84, new int[]{98, 0, 5}, 13);
                // The bit is cleared only after openDialog, so the scene draw at the top of the
                // method was already skipped for this frame while it was still set.
                GameCanvas.pendingNotices &= ~(1 << GameCanvas.level + 1);
                return;
            }
            // Bit 0x1000 is tested without checking tutorialEnabled, so this introduction opens
            // once even when the tutorial is off. panning makes the type-2 dialog sweep the map
            // sideways behind it. Choosing option 1 there while panning turns the tutorial off.
            if ((GameCanvas.tutorialFlags & 0x1000) == 0) {
                GameCanvas.panning = true;
                GameCanvas.tutorialFlags |= 0x1000;
                GameCanvas.pushState(602);
                GameCanvas.prepareDialog();
                lines = new String[]{BlackjackTable.getTableString(2, 36)};
                x = 34;
                y = 65;
                width = 108;
                height = 90;
                // Dialog type 2 reads [1] as the text's offset below dialogY and treats [0] equal
                // to 1 as a request to leave the table. runFrame's special case for [2] applies
                // only to dialogs opened through the request flags.
                params = new int[]{0, 10, 0};
                type = 2;
                GameCanvas.openDialog(lines, x, y, width, height, params, type);
            } else if (GameCanvas.tutorialEnabled && (GameCanvas.tutorialFlags & 2) == 0) {
                GameCanvas.tutorialFlags |= 2;
                GameCanvas.prepareDialog();
                lines = new String[]{BlackjackTable.getTableString(2, 37)};
                x = 16;
                y = 32;
                width = 144;
                height = 148;
                params = new int[]{0, 0, 10};
                type = 3;
                GameCanvas.openDialog(lines, x, y, width, height, params, type);
            }
        }
        // chooseTarget also runs on frames where a dialog was just opened above (the notice branch
        // excepted). Its confirm is blocked only by the two request flags. processState runs last,
        // after any change of selection.
        chooseTarget();
        BlackjackTable.processState(false, true);
    }

    /**
     * Steps through transitionStep 0 to 5, one step per call, with steps 1 and 3 repeating until
     * their animation finishes. Step 0 clears the screen and frees scene, sound and poker
     * resources before creating the transition sprite. Step 2 is a level picker that waits for
     * keys. Step 4 draws animation 0 once. Step 5 frees the sprite and picks the next state.
     */
    private static void runTransition() {
        if (GameCanvas.transitionStep == 0) {
            // previousLevel is stored before the picker can change level, so step 5 can tell
            // whether the player switched levels.
            GameCanvas.previousLevel = GameCanvas.level;
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(0, 0, 176, 220);
            GameCanvas.unloadScene();
            GameCanvas.unloadSounds();
            PokerScreen.releaseResources();
            // System.gc is only a request to the VM. It sits between releasing the old resources
            // and creating the transition sprite from resource 88.
            System.gc();
            // 88 and 110 are half of 176 and 220, so the sprite is centred on the screen.
            GameCanvas.transitionSprite = new AnimatedSprite(BlackjackTable.findCachedResource(88), 88, 110, null);
            GameCanvas.transitionSprite.setAnimation(1);
            GameCanvas.transitionStep++;
            return;
        }
        if (GameCanvas.transitionStep == 1) {
            // Step 1 draws animation 1 every call until isFinished reports true, then moves to
            // step 2 on a call that draws nothing.
            if (!GameCanvas.transitionSprite.isFinished()) {
                GameCanvas.transitionSprite.draw(GameCanvas.graphics);
                return;
            }
            GameCanvas.transitionStep++;
            return;
        }
        if (GameCanvas.transitionStep == 2) {
            // Step 2 repaints every call: a black screen, animation layers 2 and 4, and layer
            // level + 5 (5 to 8 for levels 0 to 3). Title string (4, 41) goes at the top and the
            // level's name string 47 + level at the bottom.
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(0, 0, 176, 220);
            GameCanvas.transitionSprite.setAnimation(2);
            GameCanvas.transitionSprite.draw(GameCanvas.graphics);
            GameCanvas.transitionSprite.setAnimation(4);
            GameCanvas.transitionSprite.draw(GameCanvas.graphics);
            GameCanvas.transitionSprite.setAnimation(GameCanvas.level + 5);
            GameCanvas.transitionSprite.draw(GameCanvas.graphics);
            GameCanvas.titleFont.setPalette(0);
            GameCanvas.titleFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(4, 41), 88, 20, 17);
            GameCanvas.titleFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(4, 47 + GameCanvas.level), 88, 205, 17);
            if (BlackjackTable.consumeKey(4112)) {
                // & binds looser than +, so this is (level + 3) & 3, one step back with
                // wrap-around: 0 gives 3 and 2 gives 1. When runFrame's state 8 has left level at
                // 4, the first press gives 3 and the other key gives 1.
                GameCanvas.level = GameCanvas.level + 3 & 3;
                return;
            }
            if (BlackjackTable.consumeKey(8256)) {
                // (level + 1) & 3 steps forward with wrap-around, so 3 gives 0.
                GameCanvas.level = GameCanvas.level + 1 & 3;
                return;
            }
            if (BlackjackTable.consumeKey(16416)) {
                // A level above unlockedLevel is refused. A dialog built from that level is shown
                // and the level falls back to unlockedLevel, so step 2 can only be passed at or
                // below unlockedLevel.
                if (GameCanvas.unlockedLevel < GameCanvas.level) {
                    // This branch runs only when level exceeds unlockedLevel, so with
                    // unlockedLevel at least 0 the level here is at least 1. level - 1, used as a
                    // table index and below as the dialog palette, is then not negative.
                    String title = GameCanvas.formatText(BlackjackTable.getTableString(4, 39), new String[]{BlackjackTable.getTableString(4, 35 + GameCanvas.level)});
                    String body = GameCanvas.formatText(BlackjackTable.getTableString(4, 40), new String[]{BlackjackTable.getTableString(4, 35 + GameCanvas.level), BlackjackTable.getTableString(4, 47 + GameCanvas.level), BlackjackTable.getTableString(4, GameCanvas.level - 1), BlackjackTable.getTableString(4, 35 + GameCanvas.level)});
                    GameCanvas.prepareDialog();
                    // Type 17 reads dialogParams[0] as the palette of portrait sheet 104, here
                    // level - 1. Because level falls back to unlockedLevel right after, the picker
                    // shows that level on the next call.
                    GameCanvas.openDialog(new String[]{title, body}, 10, 25, 156, 170, new int[]{GameCanvas.level - 1}, 17);
                    GameCanvas.level = GameCanvas.unlockedLevel;
                    return;
                }
                // Accepting sets animation 3, and step 3 then draws it until it finishes.
                GameCanvas.transitionSprite.setAnimation(3);
                GameCanvas.transitionStep++;
                return;
            }
        } else {
            if (GameCanvas.transitionStep == 3) {
                if (!GameCanvas.transitionSprite.isFinished()) {
                    GameCanvas.transitionSprite.draw(GameCanvas.graphics);
                    return;
                }
                GameCanvas.transitionStep++;
                return;
            }
            if (GameCanvas.transitionStep == 4) {
                // Step 4 draws animation 0 for exactly one call before step 5 tears everything
                // down.
                GameCanvas.transitionSprite.setAnimation(0);
                GameCanvas.transitionSprite.draw(GameCanvas.graphics);
                GameCanvas.transitionStep++;
                return;
            }
            if (GameCanvas.transitionStep == 5) {
                // After the image is released and the sprite cleared, steps 1 to 4 must not run
                // again before step 0 recreates the sprite. Resetting transitionStep to 0 here
                // ensures that.
                BlackjackTable.releaseResource(GameCanvas.transitionSprite.image);
                GameCanvas.transitionSprite = null;
                GameCanvas.transitionStep = 0;
                // The same level returns straight to the map. A new level goes through the loading
                // state 4 with a reload, because step 0 already released the scene.
                if (GameCanvas.previousLevel == GameCanvas.level) {
                    GameCanvas.state = 19;
                    return;
                }
                GameCanvas.state = 4;
                GameCanvas.needsReload = true;
                GameCanvas.loadStep = 0;
            }
        }
    }

    /**
     * Draws and handles input for the dialog selected by dialogType. Types 7, 8, 9, 10, 12, 13 and
     * 19 load portraitSprite from dialogParams[0] on the first call and break without drawing
     * more. Every type that loads a portrait releases it on the confirm key, 81952, except type
     * 15's non-mode-2 path and type 8's option 0. The closing lines after the switch decide
     * whether the corner icons are drawn.
     */
    private static void updateDialog() {
        GameCanvas.backgroundSprite.draw(GameCanvas.graphics);
        switch (GameCanvas.dialogType) {
            case 2: {
                // While panning, scrollX moves 4 px per call and reverses at 0 and at
                // mapWidths[level] - 176. The bounds are tested after the move, so scrollX can
                // step up to 3 px past an end before turning. For a 400 px map the sweep runs
                // between about 0 and 224.
                if (GameCanvas.panning) {
                    GameCanvas.scrollX = GameCanvas.scrollDirection == 0 ? GameCanvas.scrollX - 4 : GameCanvas.scrollX + 4;
                    if (GameCanvas.scrollX <= 0) {
                        GameCanvas.scrollDirection = 1;
                    } else if (GameCanvas.scrollX >= GameCanvas.mapWidths[GameCanvas.level] - 176) {
                        GameCanvas.scrollDirection = 0;
                    }
                    BlackjackTable.renderScene();
                }
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
                GameCanvas.graphics.setColor(16252927);
                GameCanvas.graphics.drawRect(GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
                GameCanvas.titleFont.drawWrapped(GameCanvas.graphics, GameCanvas.dialogLines[0], 88, GameCanvas.dialogY + GameCanvas.dialogParams[1], GameCanvas.dialogWidth, 17);
                GameCanvas.softKeyIcons.drawFrame(GameCanvas.graphics, 0, GameCanvas.dialogX + 8, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 0, 0, 0);
                GameCanvas.softKeyIcons.drawFrame(GameCanvas.graphics, 1, GameCanvas.dialogX + GameCanvas.dialogWidth - 8, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 0, 0, 0);
                // Selection 0 uses cursor animation 15 and selection 1 uses 14. setAnimation is
                // called only when the animation differs, so an unchanged selection does not reset
                // it every frame.
                if (GameCanvas.cursorSprite.animation != 15 - GameCanvas.dialogSelection) {
                    GameCanvas.cursorSprite.setAnimation(15 - GameCanvas.dialogSelection);
                }
                GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 10;
                GameCanvas.cursorSprite.y = GameCanvas.dialogY + GameCanvas.dialogHeight - 18;
                GameCanvas.cursorSprite.draw(GameCanvas.graphics);
                // The 12368 mask flips dialogSelection between 0 and 1. It is tested before
                // confirm in this type, so a frame that sees both keys only toggles.
                if (BlackjackTable.consumeKey(12368)) {
                    GameCanvas.dialogSelection = 1 - GameCanvas.dialogSelection;
                    break;
                }
                if (BlackjackTable.consumeKey(81952)) {
                    // nextState is called twice on both paths. Selection 1 keeps the first result
                    // as the new state and drops the second; selection 0 keeps the second.
                    GameCanvas.state = GameCanvas.nextState();
                    if (GameCanvas.dialogSelection == 0) {
                        GameCanvas.state = GameCanvas.nextState();
                        // The leave-table action fires only for option 0 and only when
                        // dialogParams[0] is 1. The introduction passes 0 there.
                        if (GameCanvas.dialogParams != null && GameCanvas.dialogParams[0] == 1) {
                            BlackjackTable.leaveTable();
                        }
                    } else {
                        // panning is set only by updateMap's introduction, so choosing option 1
                        // there is what switches tutorialEnabled off.
                        if (GameCanvas.panning) {
                            GameCanvas.tutorialEnabled = false;
                        }
                        GameCanvas.nextState();
                    }
                    // Clearing panning after confirm stops the map sweep as soon as this dialog
                    // closes.
                    GameCanvas.dialogSelection = 0;
                    GameCanvas.panning = false;
                }
                break;
            }
            case 3:
                GameCanvas.drawBox(GameCanvas.graphics, GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
                // drawPaged returns the page count, with dialogParams[2] as lines per page (10
                // from every caller shown). page stays between 0 and pageCount - 1 through the
                // clamps below.
                GameCanvas.pageCount = GameCanvas.smallFont.drawPaged(GameCanvas.graphics, GameCanvas.dialogLines[0], 88, GameCanvas.dialogY + 15, GameCanvas.dialogWidth, GameCanvas.page, GameCanvas.dialogParams[2], 17);
                GameCanvas.titleFont.setPalette(0);
                GameCanvas.titleFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 63), 88, GameCanvas.dialogY + GameCanvas.dialogHeight - 18, 17);
                GameCanvas.drawKeyIcon(53, GameCanvas.dialogY + GameCanvas.dialogHeight - 18, 14);
                // Frame 25 goes at the bottom while later pages exist and frame 24 at the top
                // while earlier pages exist. With a single page neither is drawn.
                if (GameCanvas.page < GameCanvas.pageCount - 1) {
                    GameCanvas.cursorSprite.image.drawFrame(GameCanvas.graphics, 25, 88, GameCanvas.dialogY + GameCanvas.dialogHeight - 23, 0, 0, 0);
                }
                if (GameCanvas.page > 0) {
                    GameCanvas.cursorSprite.image.drawFrame(GameCanvas.graphics, 24, 88, GameCanvas.dialogY + 8, 0, 0, 0);
                }
                // Besides returning, confirm restores the lines, geometry and params that a
                // type-12 dialog last saved, when hasSavedDialog is set. dialogType is not among
                // the saved fields, so it is left as it was.
                if (BlackjackTable.consumeKey(81952)) {
                    GameCanvas.dialogSelection = 0;
                    GameCanvas.page = 0;
                    GameCanvas.state = GameCanvas.nextState();
                    if (GameCanvas.hasSavedDialog) {
                        GameCanvas.dialogLines = GameCanvas.savedDialogLines;
                        GameCanvas.dialogX = GameCanvas.savedDialogX;
                        GameCanvas.dialogY = GameCanvas.savedDialogY;
                        GameCanvas.dialogWidth = GameCanvas.savedDialogWidth;
                        GameCanvas.dialogHeight = GameCanvas.savedDialogHeight;
                        GameCanvas.dialogParams = GameCanvas.savedDialogParams;
                        GameCanvas.hasSavedDialog = false;
                    }
                    break;
                }
                if (BlackjackTable.consumeKey(1028)) {
                    // The two clamps keep page within 0..pageCount - 1. With pageCount 1 both keys
                    // leave page at 0.
                    GameCanvas.page--;
                    if (GameCanvas.page < 0) {
                        GameCanvas.page = 0;
                    }
                    break;
                }
                if (BlackjackTable.consumeKey(2304)) {
                    GameCanvas.page++;
                    if (GameCanvas.page > GameCanvas.pageCount - 1) {
                        GameCanvas.page = GameCanvas.pageCount - 1;
                    }
                }
                break;
            case 4: {
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
                GameCanvas.graphics.setColor(16252927);
                GameCanvas.graphics.drawRect(GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
                GameCanvas.titleFont.setPalette(0);
                GameCanvas.titleFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 149), 88, GameCanvas.dialogY + 5, 17);
                // The clip confines the wrapped text to a 100 px band starting 25 px below
                // dialogY, room for seven full 13 px lines. scrollLine shifts the text up 13 px
                // per line before the full-screen clip is restored.
                GameCanvas.graphics.setClip(0, GameCanvas.dialogY + 25, 176, 100);
                GameCanvas.titleFont.drawWrapped(GameCanvas.graphics, GameCanvas.scrollText, 88, GameCanvas.dialogY + 25 - GameCanvas.scrollLine * 13, GameCanvas.dialogWidth, 17);
                GameCanvas.graphics.setClip(0, 0, 176, 220);
                // The up marker shows once any line is scrolled off. The down marker shows only
                // for more than 10 lines and while scrollLine is below scrollLineCount - 8.
                if (GameCanvas.scrollLine > 0) {
                    GameCanvas.cursorSprite.image.drawFrame(GameCanvas.graphics, 24, 88, GameCanvas.dialogY + 17, 0, 0, 0);
                }
                if (GameCanvas.scrollLineCount > 10 && GameCanvas.scrollLine < GameCanvas.scrollLineCount - 8) {
                    GameCanvas.cursorSprite.image.drawFrame(GameCanvas.graphics, 25, 88, GameCanvas.dialogY + 132, 0, 0, 0);
                }
                GameCanvas.softKeyIcons.drawFrame(GameCanvas.graphics, 0, GameCanvas.dialogX + 30, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 0, 0, 0);
                GameCanvas.softKeyIcons.drawFrame(GameCanvas.graphics, 1, GameCanvas.dialogX + GameCanvas.dialogWidth - 30, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 0, 0, 0);
                if (GameCanvas.cursorSprite.animation != 15 - GameCanvas.dialogSelection) {
                    GameCanvas.cursorSprite.setAnimation(15 - GameCanvas.dialogSelection);
                }
                GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 10;
                GameCanvas.cursorSprite.y = GameCanvas.dialogY + GameCanvas.dialogHeight - 18;
                GameCanvas.cursorSprite.draw(GameCanvas.graphics);
                // This uses the same two-call nextState pattern as type 2, without the leave-table
                // and tutorial side effects, and also resets scrollLine for the next use.
                if (BlackjackTable.consumeKey(81952)) {
                    GameCanvas.state = GameCanvas.nextState();
                    if (GameCanvas.dialogSelection == 0) {
                        GameCanvas.state = GameCanvas.nextState();
                    } else {
                        GameCanvas.nextState();
                    }
                    GameCanvas.dialogSelection = 0;
                    GameCanvas.scrollLine = 0;
                    break;
                }
                if (BlackjackTable.consumeKey(12368)) {
                    GameCanvas.dialogSelection = 1 - GameCanvas.dialogSelection;
                    break;
                }
                if (BlackjackTable.consumeKey(2304)) {
                    // Scrolling down works only for more than 10 lines and stops at
                    // scrollLineCount - 8. For 14 lines the last start line is 6; for 10 or fewer
                    // the key does nothing.
                    if (GameCanvas.scrollLineCount > 10) {
                        GameCanvas.scrollLine++;
                        if (GameCanvas.scrollLine > GameCanvas.scrollLineCount - 8) {
                            GameCanvas.scrollLine = GameCanvas.scrollLineCount - 8;
                        }
                    }
                    break;
                }
                if (BlackjackTable.consumeKey(1028)) {
                    GameCanvas.scrollLine--;
                    if (GameCanvas.scrollLine < 0) {
                        GameCanvas.scrollLine = 0;
                    }
                }
                break;
            }
            case 5:
                GameCanvas.drawBox(GameCanvas.graphics, GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
                // tutorialX and tutorialY are set just before drawTutorial, which places the
                // tutorial picture at 88, 70 above text starting at the fixed y of 120.
                GameCanvas.tutorialX = 88;
                GameCanvas.tutorialY = 70;
                GameCanvas.drawTutorial();
                GameCanvas.pageCount = GameCanvas.smallFont.drawPaged(GameCanvas.graphics, GameCanvas.dialogLines[0], 88, 120, GameCanvas.dialogWidth, GameCanvas.page, GameCanvas.dialogParams[2], 17);
                GameCanvas.titleFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 63), 88, GameCanvas.dialogY + GameCanvas.dialogHeight - 18, 17);
                GameCanvas.drawKeyIcon(53, GameCanvas.dialogY + GameCanvas.dialogHeight - 18, 14);
                if (GameCanvas.page < GameCanvas.pageCount - 1) {
                    GameCanvas.tutorialSprite.image.drawFrame(GameCanvas.graphics, 25, 88, GameCanvas.dialogY + GameCanvas.dialogHeight - 30, 0, 0, 0);
                }
                if (GameCanvas.page > 0) {
                    GameCanvas.tutorialSprite.image.drawFrame(GameCanvas.graphics, 24, 88, 112, 0, 0, 0);
                }
                // Confirm clears dialogSelection and returns through nextState but leaves page at
                // its current value, unlike type 3, which resets it.
                if (BlackjackTable.consumeKey(81952)) {
                    GameCanvas.dialogSelection = 0;
                    GameCanvas.state = GameCanvas.nextState();
                    break;
                }
                if (BlackjackTable.consumeKey(1028)) {
                    GameCanvas.page--;
                    if (GameCanvas.page < 0) {
                        GameCanvas.page = 0;
                    }
                    break;
                }
                if (BlackjackTable.consumeKey(2304)) {
                    GameCanvas.page++;
                    if (GameCanvas.page > GameCanvas.pageCount - 1) {
                        GameCanvas.page = GameCanvas.pageCount - 1;
                    }
                }
                break;
            case 7: {
                GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 176, 220);
                BlackjackTable.findCachedResource(105).drawFrame(GameCanvas.graphics, 0, 0, 40, 0, 0, 0);
                if (GameCanvas.portraitSprite == null) {
                    GameCanvas.portraitSprite = new AnimatedSprite(BlackjackTable.findCachedResource(GameCanvas.dialogParams[0]), 0, 0, null);
                    BlackjackTable.closeDataFile();
                    break;
                }
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 176, 40);
                GameCanvas.graphics.fillRect(0, 180, 176, 40);
                GameCanvas.graphics.fillRect(GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
                GameCanvas.graphics.setColor(7041395);
                GameCanvas.portraitSprite.draw(GameCanvas.graphics);
                GameCanvas.drawPanel(GameCanvas.graphics, "", GameCanvas.smallFont, GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight, GameCanvas.dialogParams[3]);
                // The loop draws the three option strings (3, 60) to (3, 62) 25 px apart and
                // highlights the selected one with palette 1. The detail lines depend only on
                // dialogSelection and so come out the same on each pass.
                for (int i = 0; i < 3; i++) {
                    GameCanvas.titleFont.setPalette(GameCanvas.dialogSelection == i ? 1 : 0);
                    GameCanvas.titleFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 60 + i), GameCanvas.dialogX + 10, GameCanvas.dialogY + 20 + 25 * i, 20);
                    if (GameCanvas.dialogSelection == 0) {
                        GameCanvas.dialogLines[1] = new StringBuffer().append(BlackjackTable.getTableString(4, 11)).append(": $").append(GameCanvas.venues[GameCanvas.selectedIndex].data[2]).toString();
                        // data[9] packs three 4-bit values, one per option: bits 8 to 11 for
                        // option 0, bits 4 to 7 for option 1 and bits 0 to 3 for option 2. For
                        // example data[9] of 0x123 shows 1, 2 and 3.
                        GameCanvas.dialogLines[2] = new StringBuffer().append(BlackjackTable.getTableString(4, 10)).append(": ").append(GameCanvas.venues[GameCanvas.selectedIndex].data[9] >> 8 & 0xf).toString();
                        GameCanvas.dialogLines[3] = new StringBuffer().append(BlackjackTable.getTableString(4, 20)).append(": $").append(GameCanvas.venues[GameCanvas.selectedIndex].data[4]).toString();
                    } else if (GameCanvas.dialogSelection == 1) {
                        GameCanvas.dialogLines[1] = new StringBuffer().append(BlackjackTable.getTableString(4, 18)).append(": $").append(GameCanvas.venues[GameCanvas.selectedIndex].data[5]).append(" - $").append(GameCanvas.venues[GameCanvas.selectedIndex].data[6]).toString();
                        GameCanvas.dialogLines[2] = new StringBuffer().append(BlackjackTable.getTableString(4, 10)).append(": ").append(GameCanvas.venues[GameCanvas.selectedIndex].data[9] >> 4 & 0xf).toString();
                        GameCanvas.dialogLines[3] = new StringBuffer().append(BlackjackTable.getTableString(4, 20)).append(": $").append(GameCanvas.venues[GameCanvas.selectedIndex].data[5]).toString();
                    } else {
                        GameCanvas.dialogLines[1] = new StringBuffer().append(BlackjackTable.getTableString(4, 11)).append(": $").append(GameCanvas.venues[GameCanvas.selectedIndex].data[2]).toString();
                        GameCanvas.dialogLines[2] = new StringBuffer().append(BlackjackTable.getTableString(4, 10)).append(": ").append(GameCanvas.venues[GameCanvas.selectedIndex].data[9] & 0xf).toString();
                        // loadPaytable is called before ruleNames, on every pass for option 2, so
                        // the rule text reflects the table just loaded.
                        PokerScreen.loadPaytable();
                        GameCanvas.dialogLines[3] = PokerScreen.ruleNames();
                    }
                }
                if (GameCanvas.cursorSprite.animation != 15) {
                    GameCanvas.cursorSprite.setAnimation(15);
                }
                GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth - 12;
                GameCanvas.cursorSprite.y = GameCanvas.dialogY + 20 + 25 * GameCanvas.dialogSelection;
                GameCanvas.cursorSprite.draw(GameCanvas.graphics);
                GameCanvas.titleFont.setPalette(0);
                GameCanvas.titleFont.drawWrapped(GameCanvas.graphics, GameCanvas.dialogLines[0], 88, 20, 150, 3);
                GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[1], 4, 185, 20);
                if (GameCanvas.dialogSelection == 1) {
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[2], 172, 203, 40);
                } else {
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[2], 172, 185, 24);
                }
                GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[3], 4, 203, 36);
                // Confirm does not break, so the navigation keys below are still tested in the
                // same frame after enterState.
                if (BlackjackTable.consumeKey(81952)) {
                    if (GameCanvas.portraitSprite != null) {
                        BlackjackTable.releaseResource(GameCanvas.portraitSprite.image);
                        GameCanvas.portraitSprite = null;
                    }
                    BlackjackTable.enterState(GameCanvas.dialogSelection);
                    // At level 3 with more than one opponent left, the chosen option's bit 1 <<
                    // (selection + 1) is added: 2, 4 or 8 for options 0, 1 and 2. Otherwise
                    // usedOptions is cleared.
                    GameCanvas.usedOptions = GameCanvas.level == 3 && GameCanvas.opponentsLeft > 1 ? GameCanvas.usedOptions | 1 << GameCanvas.dialogSelection + 1 : 0;
                    // The fee data[2] is taken only while opponentsLeft is still the full count
                    // for the level, which is 3 at level 3 and level + 1 below it. savedMoney
                    // records the balance after the fee, and type 15 later rebuilds money from it.
                    if (GameCanvas.opponentsLeft == (GameCanvas.level == 3 ? GameCanvas.level : GameCanvas.level + 1)) {
                        GameCanvas.player.money -= GameCanvas.venues[GameCanvas.selectedIndex].data[2];
                        GameCanvas.savedMoney = GameCanvas.player.money;
                    }
                }
                if (BlackjackTable.consumeKey(1028)) {
                    // The do-while steps at least once and, at level 3, keeps stepping past
                    // options whose bit is set. For example, from 0 with option 2 used, it moves
                    // to 1. At other levels the used bits are ignored.
                    do {
                        GameCanvas.dialogSelection = (GameCanvas.dialogSelection + 3 - 1) % 3;
                    } while ((GameCanvas.usedOptions & 1 << GameCanvas.dialogSelection + 1) != 0 && GameCanvas.level == 3);
                    break;
                }
                if (BlackjackTable.consumeKey(2304)) {
                    do {
                        GameCanvas.dialogSelection = (GameCanvas.dialogSelection + 1) % 3;
                    } while ((GameCanvas.usedOptions & 1 << GameCanvas.dialogSelection + 1) != 0 && GameCanvas.level == 3);
                }
                break;
            }
            case 8: {
                GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 176, 220);
                BlackjackTable.findCachedResource(105).drawFrame(GameCanvas.graphics, 0, 0, 40, 0, 0, 0);
                if (GameCanvas.portraitSprite == null) {
                    GameCanvas.portraitSprite = new AnimatedSprite(BlackjackTable.findCachedResource(GameCanvas.dialogParams[0]), 0, 0, null);
                    BlackjackTable.closeDataFile();
                    break;
                }
                GameCanvas.dialogLines[0].length();
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 176, 40);
                GameCanvas.graphics.fillRect(0, 180, 176, 40);
                GameCanvas.portraitSprite.draw(GameCanvas.graphics);
                // In this dialog type, dialogParams holds the portrait sheet in [0], a venue index
                // in [4], -1 or 1 in [5], the text top in [6] and lines per page in [7]. For
                // example the venue dialogs pass 16 and 5.
                GameCanvas.drawPaddedPanel(GameCanvas.graphics, "", GameCanvas.smallFont, GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight, GameCanvas.dialogParams[6], GameCanvas.dialogParams[3]);
                GameCanvas.pageCount = GameCanvas.smallFont.drawPaged(GameCanvas.graphics, GameCanvas.dialogLines[0], GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + GameCanvas.dialogParams[6], GameCanvas.dialogWidth, GameCanvas.page, GameCanvas.dialogParams[7], 17);
                GameCanvas.titleFont.setPalette(0);
                if (GameCanvas.dialogLines.length > 1) {
                    GameCanvas.titleFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[1], 88, 15, 17);
                }
                if (GameCanvas.dialogLines.length > 2) {
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[2], 4, 185, 20);
                }
                // prepareText leaves TextRenderer.textWidth past line 2. Four 11 px icons follow it,
                // with level + 1 of frame 30 and the rest frame 31. For example level 1 puts frame
                // 30 at textWidth + 5 and + 16 and frame 31 at + 27 and + 38.
                GameCanvas.smallFont.prepareText(new TextRenderer[]{GameCanvas.smallFont}, GameCanvas.dialogLines[2]);
                for (int i = 0; i < GameCanvas.level + 1; i++) {
                    GameCanvas.iconSheet.drawFrame(GameCanvas.graphics, 30, TextRenderer.textWidth + 5 + 11 * i, 182, 0, 0, 0);
                }
                for (int i = GameCanvas.level + 1; i < 4; i++) {
                    GameCanvas.iconSheet.drawFrame(GameCanvas.graphics, 31, TextRenderer.textWidth + 5 + 11 * i, 182, 0, 0, 0);
                }
                if (GameCanvas.dialogLines.length > 3) {
                    // dialogLines[3] is a label followed by ": $" and the entry fee data[2] of the
                    // venue stored in dialogParams[4]. This is not necessarily selectedIndex.
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, new StringBuffer().append(GameCanvas.dialogLines[3]).append(": $").append(GameCanvas.venues[GameCanvas.dialogParams[4]].data[2]).toString(), 172, 185, 24);
                }
                if (GameCanvas.dialogLines.length > 4) {
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(4, 13), 4, 203, 36);
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[4], 172, 203, 40);
                }
                if (GameCanvas.page < GameCanvas.pageCount - 1) {
                    GameCanvas.cursorSprite.image.drawFrame(GameCanvas.graphics, 25, GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + GameCanvas.dialogHeight - 28, 0, 0, 0);
                }
                if (GameCanvas.page > 0) {
                    GameCanvas.cursorSprite.image.drawFrame(GameCanvas.graphics, 24, GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + 8, 0, 0, 0);
                }
                // dialogParams[5] of -1 draws a single confirm string with cursor animation 14.
                // Any other value draws two soft keys and follows dialogSelection as type 2 does.
                if (GameCanvas.dialogParams[5] == -1) {
                    GameCanvas.titleFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 63), GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 17);
                    GameCanvas.cursorSprite.setAnimation(14);
                    GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 36;
                } else {
                    GameCanvas.softKeyIcons.drawFrame(GameCanvas.graphics, 0, GameCanvas.dialogX + 8, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 0, 0, 0);
                    GameCanvas.softKeyIcons.drawFrame(GameCanvas.graphics, 1, GameCanvas.dialogX + GameCanvas.dialogWidth - 8, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 0, 0, 0);
                    if (GameCanvas.cursorSprite.animation != 15 - GameCanvas.dialogSelection) {
                        GameCanvas.cursorSprite.setAnimation(15 - GameCanvas.dialogSelection);
                    }
                    GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 10;
                }
                GameCanvas.cursorSprite.y = GameCanvas.dialogY + GameCanvas.dialogHeight - 18;
                GameCanvas.cursorSprite.draw(GameCanvas.graphics);
                if (GameCanvas.page < GameCanvas.pageCount - 1) {
                    GameCanvas.cursorSprite.image.drawFrame(GameCanvas.graphics, 25, GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + GameCanvas.dialogHeight - 28, 0, 0, 0);
                }
                if (GameCanvas.page > 0) {
                    GameCanvas.cursorSprite.image.drawFrame(GameCanvas.graphics, 24, GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + 8, 0, 0, 0);
                }
                // With -1, confirm releases the portrait and takes the next state. Otherwise
                // option 0 drops one nextState result and calls showDetailMenu, and option 1
                // declines.
                if (BlackjackTable.consumeKey(81952)) {
                    if (GameCanvas.dialogParams[5] == -1) {
                        if (GameCanvas.portraitSprite != null) {
                            BlackjackTable.releaseResource(GameCanvas.portraitSprite.image);
                            GameCanvas.portraitSprite = null;
                        }
                        GameCanvas.state = GameCanvas.nextState();
                    } else {
                        if (GameCanvas.dialogSelection == 0) {
                            // portraitSprite is kept on this path, whereas the decline path
                            // releases it.
                            GameCanvas.nextState();
                            BlackjackTable.showDetailMenu();
                        } else {
                            if (GameCanvas.portraitSprite != null) {
                                BlackjackTable.releaseResource(GameCanvas.portraitSprite.image);
                                GameCanvas.portraitSprite = null;
                            }
                            // Setting opponentsLeft to 0 makes the updateMap test against
                            // min(level + 1, 3), which is at least 1, fail. The match dialog then
                            // does not reopen, and selectedIndex goes back to the venue saved in
                            // dialogParams[4].
                            GameCanvas.opponentsLeft = 0;
                            GameCanvas.state = GameCanvas.nextState();
                            GameCanvas.selectedIndex = GameCanvas.dialogParams[4];
                        }
                        GameCanvas.dialogSelection = 0;
                        GameCanvas.page = 0;
                    }
                }
                // Toggling is allowed only in the two-option form, where dialogParams[5] is 1.
                if (GameCanvas.dialogParams[5] == 1 && BlackjackTable.consumeKey(12368)) {
                    GameCanvas.dialogSelection = 1 - GameCanvas.dialogSelection;
                    break;
                }
                if (BlackjackTable.consumeKey(1028)) {
                    GameCanvas.page--;
                    if (GameCanvas.page < 0) {
                        GameCanvas.page = 0;
                    }
                    break;
                }
                if (BlackjackTable.consumeKey(2304)) {
                    GameCanvas.page++;
                    if (GameCanvas.page > GameCanvas.pageCount - 1) {
                        GameCanvas.page = GameCanvas.pageCount - 1;
                    }
                }
                break;
            }
            case 9:
                GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 176, 220);
                BlackjackTable.findCachedResource(105).drawFrame(GameCanvas.graphics, 0, 0, 40, 0, 0, 0);
                if (GameCanvas.portraitSprite == null) {
                    GameCanvas.portraitSprite = new AnimatedSprite(BlackjackTable.findCachedResource(GameCanvas.dialogParams[0]), 0, 0, null);
                    BlackjackTable.closeDataFile();
                    break;
                }
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 176, 40);
                GameCanvas.graphics.fillRect(0, 180, 176, 40);
                GameCanvas.portraitSprite.draw(GameCanvas.graphics);
                GameCanvas.drawPaddedPanel(GameCanvas.graphics, "", GameCanvas.smallFont, GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight, 10, 0);
                GameCanvas.pageCount = GameCanvas.smallFont.drawPaged(GameCanvas.graphics, GameCanvas.dialogLines[0], GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + 10, GameCanvas.dialogWidth, GameCanvas.page, 5, 17);
                GameCanvas.titleFont.setPalette(0);
                if (GameCanvas.dialogLines.length > 1) {
                    GameCanvas.titleFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[1], 88, 15, 17);
                }
                if (GameCanvas.dialogLines.length > 2) {
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[2], 2, 190, 6);
                }
                if (GameCanvas.dialogLines.length > 3) {
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[3], 174, 190, 10);
                }
                if (GameCanvas.dialogLines.length > 4) {
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[4], 2, 210, 6);
                }
                if (GameCanvas.dialogLines.length > 5) {
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[5], 174, 210, 10);
                }
                GameCanvas.titleFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 63), GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 17);
                GameCanvas.cursorSprite.setAnimation(14);
                GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 36;
                GameCanvas.cursorSprite.y = GameCanvas.dialogY + GameCanvas.dialogHeight - 18;
                GameCanvas.cursorSprite.draw(GameCanvas.graphics);
                if (BlackjackTable.consumeKey(81952)) {
                    if (GameCanvas.portraitSprite != null) {
                        BlackjackTable.releaseResource(GameCanvas.portraitSprite.image);
                        GameCanvas.portraitSprite = null;
                    }
                    GameCanvas.state = GameCanvas.nextState();
                }
                break;
            case 10:
                GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 176, 220);
                BlackjackTable.findCachedResource(105).drawFrame(GameCanvas.graphics, 0, 0, 40, 0, 0, 0);
                if (GameCanvas.portraitSprite == null) {
                    GameCanvas.portraitSprite = new AnimatedSprite(BlackjackTable.findCachedResource(GameCanvas.dialogParams[0]), 0, 0, null);
                    BlackjackTable.closeDataFile();
                    break;
                }
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 176, 40);
                GameCanvas.graphics.fillRect(0, 180, 176, 40);
                GameCanvas.portraitSprite.draw(GameCanvas.graphics);
                // This has the same portrait and panel frame as type 12, with a fixed title string
                // (2, 128) and a node label drawn for the venue in dialogParams[4].
                GameCanvas.drawPaddedPanel(GameCanvas.graphics, "", GameCanvas.smallFont, GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight, 15, GameCanvas.dialogParams[3]);
                GameCanvas.pageCount = GameCanvas.smallFont.drawPaged(GameCanvas.graphics, GameCanvas.dialogLines[0], GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + 10, GameCanvas.dialogWidth, GameCanvas.page, 6, 17);
                GameCanvas.titleFont.setPalette(0);
                GameCanvas.titleFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(2, 128), 88, 15, 17);
                GameCanvas.titleFont.setPalette(1);
                GameCanvas.softKeyIcons.drawFrame(GameCanvas.graphics, 0, GameCanvas.dialogX + 8, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 0, 0, 0);
                GameCanvas.softKeyIcons.drawFrame(GameCanvas.graphics, 1, GameCanvas.dialogX + GameCanvas.dialogWidth - 8, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 0, 0, 0);
                BlackjackTable.drawNodeLabel(GameCanvas.venues[GameCanvas.dialogParams[4]], GameCanvas.smallFont, 0, 0);
                if (GameCanvas.cursorSprite.animation != 15 - GameCanvas.dialogSelection) {
                    GameCanvas.cursorSprite.setAnimation(15 - GameCanvas.dialogSelection);
                }
                GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 10;
                GameCanvas.cursorSprite.y = GameCanvas.dialogY + GameCanvas.dialogHeight - 18;
                GameCanvas.cursorSprite.draw(GameCanvas.graphics);
                if (BlackjackTable.consumeKey(81952)) {
                    if (GameCanvas.portraitSprite != null) {
                        BlackjackTable.releaseResource(GameCanvas.portraitSprite.image);
                        GameCanvas.portraitSprite = null;
                    }
                    // Both nextState results are taken before the choice is known. The first is
                    // where option 1 returns to; the second is where option 0 leads.
                    int returnState = GameCanvas.nextState();
                    int targetState = GameCanvas.nextState();
                    if (GameCanvas.dialogSelection == 0) {
                        GameCanvas.previousIndex = GameCanvas.selectedIndex;
                        // When the target is 8, dialogParams[4] is a level and the selection jumps
                        // to that venue's start index. Otherwise dialogParams[4] is a venue index.
                        if (targetState == 8) {
                            // runFrame's state 8 then sets level to 4 before loading. The level
                            // assigned here therefore takes effect only through the
                            // venueStartIndex lookup made on the next line.
                            GameCanvas.state = targetState;
                            GameCanvas.level = GameCanvas.dialogParams[4];
                            GameCanvas.selectedIndex = GameCanvas.venueStartIndex[GameCanvas.level];
                        } else {
                            GameCanvas.selectedIndex = GameCanvas.dialogParams[4];
                            // The running game is released only when the target differs from
                            // currentGame and the return state is not the map (19).
                            if (GameCanvas.currentGame != targetState && returnState != 19) {
                                BlackjackTable.releaseCurrentGame();
                            }
                            BlackjackTable.enterState(targetState);
                        }
                    } else {
                        // Declining a level jump still resets selectedIndex to the current level's
                        // start venue before returning.
                        if (targetState == 8) {
                            GameCanvas.selectedIndex = GameCanvas.venueStartIndex[GameCanvas.level];
                        }
                        GameCanvas.state = returnState;
                    }
                    // (random % 3) gives 30 to 32 in most cases. Math.abs(Integer.MIN_VALUE) stays
                    // negative, and that one value yields 28.
                    GameCanvas.idleDelay = 30 + Math.abs(GameCanvas.random.nextInt()) % 3;
                    GameCanvas.dialogSelection = 0;
                    GameCanvas.labelScroll = 0;
                }
                if (GameCanvas.dialogType == 10 && BlackjackTable.consumeKey(12368)) {
                    GameCanvas.dialogSelection = 1 - GameCanvas.dialogSelection;
                }
                break;
            // Confirm for a venue game. It has the same layout as type 9, but with four lines per
            // page from 15 px down and two soft keys.
            case 12:
                GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 176, 220);
                BlackjackTable.findCachedResource(105).drawFrame(GameCanvas.graphics, 0, 0, 40, 0, 0, 0);
                if (GameCanvas.portraitSprite == null) {
                    GameCanvas.portraitSprite = new AnimatedSprite(BlackjackTable.findCachedResource(GameCanvas.dialogParams[0]), 0, 0, null);
                    BlackjackTable.closeDataFile();
                    break;
                }
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 176, 40);
                GameCanvas.graphics.fillRect(0, 180, 176, 40);
                GameCanvas.portraitSprite.draw(GameCanvas.graphics);
                GameCanvas.drawPaddedPanel(GameCanvas.graphics, "", GameCanvas.smallFont, GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight, 15, 0);
                GameCanvas.pageCount = GameCanvas.smallFont.drawPaged(GameCanvas.graphics, GameCanvas.dialogLines[0], GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + 15, GameCanvas.dialogWidth, GameCanvas.page, 4, 17);
                GameCanvas.titleFont.setPalette(0);
                if (GameCanvas.dialogLines.length > 1) {
                    GameCanvas.titleFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[1], 88, 15, 17);
                }
                if (GameCanvas.dialogLines.length > 2) {
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[2], 4, 185, 20);
                }
                if (GameCanvas.dialogLines.length > 3) {
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[3], 172, 185, 24);
                }
                if (GameCanvas.dialogLines.length > 4) {
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[4], 4, 203, 36);
                }
                if (GameCanvas.dialogLines.length > 5) {
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[5], 172, 203, 40);
                }
                GameCanvas.titleFont.setPalette(1);
                GameCanvas.softKeyIcons.drawFrame(GameCanvas.graphics, 0, GameCanvas.dialogX + 8, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 0, 0, 0);
                GameCanvas.softKeyIcons.drawFrame(GameCanvas.graphics, 1, GameCanvas.dialogX + GameCanvas.dialogWidth - 8, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 0, 0, 0);
                if (GameCanvas.cursorSprite.animation != 15 - GameCanvas.dialogSelection) {
                    GameCanvas.cursorSprite.setAnimation(15 - GameCanvas.dialogSelection);
                }
                GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 10;
                GameCanvas.cursorSprite.y = GameCanvas.dialogY + GameCanvas.dialogHeight - 18;
                GameCanvas.cursorSprite.draw(GameCanvas.graphics);
                if (BlackjackTable.consumeKey(81952)) {
                    if (GameCanvas.portraitSprite != null) {
                        BlackjackTable.releaseResource(GameCanvas.portraitSprite.image);
                        GameCanvas.portraitSprite = null;
                    }
                    // This uses the two-call nextState pattern: option 0 keeps the second result
                    // and option 1 the first.
                    GameCanvas.state = GameCanvas.nextState();
                    if (GameCanvas.dialogSelection == 0) {
                        GameCanvas.state = GameCanvas.nextState();
                    } else {
                        GameCanvas.nextState();
                    }
                    GameCanvas.dialogSelection = 0;
                }
                if (GameCanvas.dialogType == 12 && BlackjackTable.consumeKey(12368)) {
                    GameCanvas.dialogSelection = 1 - GameCanvas.dialogSelection;
                }
                // The dialog's fields are copied into the saved set every frame it is shown,
                // including the confirm frame. A type-3 dialog closed later restores them from
                // here.
                GameCanvas.savedDialogLines = GameCanvas.dialogLines;
                GameCanvas.savedDialogX = GameCanvas.dialogX;
                GameCanvas.savedDialogY = GameCanvas.dialogY;
                GameCanvas.savedDialogWidth = GameCanvas.dialogWidth;
                GameCanvas.savedDialogHeight = GameCanvas.dialogHeight;
                GameCanvas.savedDialogParams = GameCanvas.dialogParams;
                GameCanvas.hasSavedDialog = true;
                break;
            case 13:
                GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 176, 220);
                BlackjackTable.findCachedResource(105).drawFrame(GameCanvas.graphics, 0, 0, 40, 0, 0, 0);
                if (GameCanvas.portraitSprite == null) {
                    GameCanvas.portraitSprite = new AnimatedSprite(BlackjackTable.findCachedResource(GameCanvas.dialogParams[0]), 0, 0, null);
                    BlackjackTable.closeDataFile();
                    break;
                }
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 176, 40);
                GameCanvas.graphics.fillRect(0, 180, 176, 40);
                GameCanvas.portraitSprite.draw(GameCanvas.graphics);
                // The level notice from updateMap passes {98, 0, 5}: [0] is the portrait sheet,
                // [1] is handed to drawPaddedPanel and [2] is lines per page. The text is drawn 6
                // px narrower than the box.
                GameCanvas.drawPaddedPanel(GameCanvas.graphics, "", GameCanvas.smallFont, GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight, 10, GameCanvas.dialogParams[1]);
                GameCanvas.pageCount = GameCanvas.smallFont.drawPaged(GameCanvas.graphics, GameCanvas.dialogLines[0], GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + 10, GameCanvas.dialogWidth - 6, GameCanvas.page, GameCanvas.dialogParams[2], 17);
                if (GameCanvas.page < GameCanvas.pageCount - 1) {
                    GameCanvas.cursorSprite.image.drawFrame(GameCanvas.graphics, 25, GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + GameCanvas.dialogHeight - 28, 0, 0, 0);
                }
                if (GameCanvas.page > 0) {
                    GameCanvas.cursorSprite.image.drawFrame(GameCanvas.graphics, 24, GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + 3, 0, 0, 0);
                }
                GameCanvas.titleFont.setPalette(0);
                if (GameCanvas.dialogLines.length > 1) {
                    GameCanvas.titleFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[1], 88, 15, 17);
                }
                if (GameCanvas.dialogLines.length > 2) {
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[2], 2, 190, 6);
                }
                if (GameCanvas.dialogLines.length > 3) {
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[3], 174, 190, 10);
                }
                if (GameCanvas.dialogLines.length > 4) {
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[4], 2, 210, 6);
                }
                if (GameCanvas.dialogLines.length > 5) {
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[5], 174, 210, 10);
                }
                GameCanvas.titleFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 63), GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 17);
                GameCanvas.cursorSprite.setAnimation(14);
                GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 36;
                GameCanvas.cursorSprite.y = GameCanvas.dialogY + GameCanvas.dialogHeight - 18;
                GameCanvas.cursorSprite.draw(GameCanvas.graphics);
                if (BlackjackTable.consumeKey(81952)) {
                    if (GameCanvas.portraitSprite != null) {
                        BlackjackTable.releaseResource(GameCanvas.portraitSprite.image);
                        GameCanvas.portraitSprite = null;
                    }
                    // loadStep is reset together with the return, so whatever loading state
                    // follows starts from its first step.
                    GameCanvas.state = GameCanvas.nextState();
                    GameCanvas.page = 0;
                    GameCanvas.loadStep = 0;
                    break;
                }
                if (BlackjackTable.consumeKey(1028)) {
                    GameCanvas.page--;
                    if (GameCanvas.page < 0) {
                        GameCanvas.page = 0;
                    }
                    break;
                }
                if (BlackjackTable.consumeKey(2304)) {
                    GameCanvas.page++;
                    if (GameCanvas.page > GameCanvas.pageCount - 1) {
                        GameCanvas.page = GameCanvas.pageCount - 1;
                    }
                }
                break;
            case 15:
                GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 176, 220);
                BlackjackTable.findCachedResource(105).drawFrame(GameCanvas.graphics, 0, 0, 40, 0, 0, 0);
                if (GameCanvas.portraitSprite == null) {
                    // The portrait is 95 + level in gameMode 2 and 100 otherwise. There is no
                    // break after loading, so on the first call the phase test below also runs.
                    GameCanvas.portraitSprite = new AnimatedSprite(BlackjackTable.findCachedResource(GameCanvas.gameMode == 2 ? 95 + GameCanvas.level : 100), 0, 0, null);
                    BlackjackTable.closeDataFile();
                }
                // On the first call phase is 0. The current game is released and nothing is drawn
                // until the next call, when phase is 1.
                if (GameCanvas.phase == 0) {
                    BlackjackTable.releaseCurrentGame();
                    GameCanvas.phase = 1;
                    break;
                }
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 176, 40);
                GameCanvas.graphics.fillRect(0, 180, 176, 40);
                GameCanvas.graphics.setColor(7041395);
                GameCanvas.backgroundSprite.draw(GameCanvas.graphics);
                GameCanvas.portraitSprite.draw(GameCanvas.graphics);
                // Fit the panel height to the number of text lines.
                if (GameCanvas.measuredText != GameCanvas.dialogLines[0]) {
                    int lineBreaks = 0;
                    int length = GameCanvas.dialogLines[0].length();
                    for (int i = 0; i < length; i++) {
                        if (GameCanvas.dialogLines[0].charAt(i) == '\n') {
                            lineBreaks++;
                        }
                    }
                    // The height is 12 px padding above and below, one glyph height per line, and
                    // lineGap between lines. For two line breaks with 10 px glyphs and a gap of 2
                    // that is 12 + 30 + 4 + 12 = 58. The test uses != on references, so the height
                    // is measured again whenever a different String object is assigned.
                    GameCanvas.dialogHeight = 12 + (lineBreaks + 1) * (GameCanvas.smallFont.aModulesHeight[0] & 0xff) + lineBreaks * GameCanvas.smallFont.lineGap() + 12;
                    GameCanvas.measuredText = GameCanvas.dialogLines[0];
                }
                GameCanvas.drawPaddedPanel(GameCanvas.graphics, GameCanvas.dialogLines[0], GameCanvas.smallFont, GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight, 6, GameCanvas.dialogParams[3]);
                GameCanvas.titleFont.setPalette(0);
                GameCanvas.titleFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[1], 88, 20, 17);
                GameCanvas.titleFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[2], 88, 170, 17);
                // dialogParams[4] is shown as a dollar amount under the two title lines.
                GameCanvas.moneyFont.drawString(GameCanvas.graphics, new StringBuffer().append("$").append(GameCanvas.dialogParams[4]).toString(), 88, 185, 17);
                GameCanvas.titleFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 63), GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + GameCanvas.dialogHeight - 9, 3);
                GameCanvas.cursorSprite.setAnimation(14);
                GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 35;
                GameCanvas.cursorSprite.y = GameCanvas.dialogY + GameCanvas.dialogHeight - 10;
                GameCanvas.cursorSprite.draw(GameCanvas.graphics);
                if (BlackjackTable.consumeKey(81952)) {
                    // phase returns to 0 for the next use of this dialog. The nextState result is
                    // dropped because the state is chosen below.
                    GameCanvas.phase = 0;
                    GameCanvas.nextState();
                    if (GameCanvas.wonRound) {
                        int prize;
                        if (GameCanvas.gameMode == 2) {
                            // In gameMode 2 a win pays twice the entry fee data[2]; otherwise it
                            // pays data[6] + data[7]. money is replaced by savedMoney plus prize.
                            // For example, with 500 before a 100 fee, savedMoney is 400 and a win
                            // leaves 600.
                            prize = 2 * GameCanvas.venues[GameCanvas.selectedIndex].data[2];
                        } else {
                            prize = GameCanvas.venues[GameCanvas.selectedIndex].data[6] + GameCanvas.venues[GameCanvas.selectedIndex].data[7];
                        }
                        GameCanvas.savedMoney += prize;
                        GameCanvas.player.money = GameCanvas.savedMoney;
                    }
                    if (GameCanvas.gameMode == 2) {
                        if (GameCanvas.portraitSprite != null) {
                            BlackjackTable.releaseResource(GameCanvas.portraitSprite.image);
                            GameCanvas.portraitSprite = null;
                        }
                        if (GameCanvas.wonRound) {
                            // Each win removes one opponent. At 0, the win is counted and state
                            // 124 is set, and the return skips the page keys and the icon
                            // bookkeeping at the end of updateDialog.
                            GameCanvas.opponentsLeft--;
                            if (GameCanvas.opponentsLeft <= 0) {
                                GameCanvas.state = 124;
                                GameCanvas.wins[GameCanvas.level]++;
                                return;
                            }
                        } else {
                            // A loss clears usedOptions and opponentsLeft, so the next match
                            // starts with all three options and the full opponent count check.
                            GameCanvas.usedOptions = 0;
                            GameCanvas.losses[GameCanvas.level]++;
                            GameCanvas.opponentsLeft = 0;
                        }
                        // With opponents still left, both quickMode and normal play reopen the
                        // detail menu. Once none are left, quickMode returns to the hub (state 9)
                        // after releasing the game, while normal play leaves the table.
                        if (GameCanvas.quickMode) {
                            if (GameCanvas.opponentsLeft > 0) {
                                BlackjackTable.showDetailMenu();
                                break;
                            }
                            BlackjackTable.releaseCurrentGame();
                            GameCanvas.state = 9;
                            break;
                        }
                        if (GameCanvas.opponentsLeft > 0) {
                            BlackjackTable.showDetailMenu();
                            break;
                        }
                        BlackjackTable.leaveTable();
                        break;
                    }
                    // Outside gameMode 2, a new best rank leads to state 124 unless quickMode is
                    // on. Otherwise the table is left.
                    if (!GameCanvas.quickMode && BlackjackTable.updateBestRank()) {
                        GameCanvas.state = 124;
                        break;
                    }
                    BlackjackTable.leaveTable();
                    break;
                }
                if (BlackjackTable.consumeKey(1028)) {
                    GameCanvas.page--;
                    if (GameCanvas.page < 0) {
                        GameCanvas.page = 0;
                    }
                    break;
                }
                if (BlackjackTable.consumeKey(2304)) {
                    GameCanvas.page++;
                    if (GameCanvas.page > GameCanvas.pageCount - 1) {
                        GameCanvas.page = GameCanvas.pageCount - 1;
                    }
                }
                break;
            case 17: {
                GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 176, 220);
                if (GameCanvas.portraitSprite == null) {
                    TextRenderer sheet = BlackjackTable.findCachedResource(104);
                    // The sheet is placed at the dialog's horizontal centre, 46 px below its top,
                    // and recoloured with palette dialogParams[0]. runTransition passes level - 1
                    // there.
                    GameCanvas.portraitSprite = new AnimatedSprite(sheet, GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + 46, null);
                    GameCanvas.portraitSprite.image.setPalette(GameCanvas.dialogParams[0]);
                    BlackjackTable.closeDataFile();
                }
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
                GameCanvas.graphics.setColor(7041395);
                GameCanvas.graphics.drawRect(GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
                GameCanvas.portraitSprite.draw(GameCanvas.graphics);
                GameCanvas.titleFont.setPalette(1);
                GameCanvas.titleFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[0], GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + 15, 17);
                // The body is wrapped to the dialog width and starts 20 px below the dialog's
                // vertical middle.
                GameCanvas.smallFont.drawWrapped(GameCanvas.graphics, GameCanvas.dialogLines[1], GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + GameCanvas.dialogHeight / 2 + 20, GameCanvas.dialogWidth, 3);
                GameCanvas.titleFont.setPalette(0);
                GameCanvas.titleFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 63), GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + GameCanvas.dialogHeight - 15, 3);
                if (GameCanvas.cursorSprite.animation != 14) {
                    GameCanvas.cursorSprite.setAnimation(14);
                }
                GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 40;
                GameCanvas.cursorSprite.y = GameCanvas.dialogY + GameCanvas.dialogHeight - 18;
                GameCanvas.cursorSprite.draw(GameCanvas.graphics);
                if (BlackjackTable.consumeKey(81952)) {
                    if (GameCanvas.portraitSprite != null) {
                        BlackjackTable.releaseResource(GameCanvas.portraitSprite.image);
                        GameCanvas.portraitSprite = null;
                    }
                    GameCanvas.state = GameCanvas.nextState();
                }
                break;
            }
            case 19:
                GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 176, 220);
                BlackjackTable.findCachedResource(105).drawFrame(GameCanvas.graphics, 0, 0, 40, 0, 0, 0);
                if (GameCanvas.portraitSprite == null) {
                    GameCanvas.portraitSprite = new AnimatedSprite(BlackjackTable.findCachedResource(GameCanvas.dialogParams[0]), 0, 0, null);
                    BlackjackTable.closeDataFile();
                    break;
                }
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 176, 40);
                GameCanvas.graphics.fillRect(0, 180, 176, 40);
                GameCanvas.titleFont.setPalette(1);
                // The three rows are 20 px bands at y 65, 95 and 125, each with a line at its top
                // and bottom edge. The selected row uses a different fill and line colour.
                for (int i = 0; i < 3; i++) {
                    GameCanvas.graphics.setColor(GameCanvas.dialogSelection == i ? 65518 : 21845);
                    GameCanvas.graphics.fillRect(0, 65 + i * 30, 176, 20);
                    GameCanvas.graphics.setColor(GameCanvas.dialogSelection == i ? 16763972 : 43690);
                    GameCanvas.graphics.drawLine(0, 65 + i * 30, 176, 65 + i * 30);
                    GameCanvas.graphics.drawLine(0, 65 + i * 30 + 20, 176, 65 + i * 30 + 20);
                    GameCanvas.titleFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 60 + i), GameCanvas.dialogX + 32, GameCanvas.dialogY + 20 + 30 * i, 20);
                    if (GameCanvas.dialogSelection == 0) {
                        GameCanvas.dialogLines[1] = new StringBuffer().append(BlackjackTable.getTableString(4, 20)).append(": $").append(GameCanvas.venues[GameCanvas.selectedIndex].data[4]).toString();
                        // For option 0 the venue's data[2] is used as an offset from string 150 of
                        // table 3, not as an amount.
                        GameCanvas.dialogLines[2] = BlackjackTable.getTableString(3, 150 + GameCanvas.venues[GameCanvas.selectedIndex].data[2]);
                    } else if (GameCanvas.dialogSelection == 1) {
                        GameCanvas.dialogLines[1] = new StringBuffer().append(BlackjackTable.getTableString(4, 18)).append(": $").append(GameCanvas.venues[GameCanvas.selectedIndex].data[4]).append(" - $").append(GameCanvas.venues[GameCanvas.selectedIndex].data[5]).toString();
                    } else {
                        GameCanvas.dialogLines[1] = new StringBuffer().append(BlackjackTable.getTableString(4, 20)).append(": $").append(GameCanvas.venues[GameCanvas.selectedIndex].data[4]).toString();
                        PokerScreen.loadPaytable();
                        GameCanvas.dialogLines[2] = PokerScreen.ruleNames();
                    }
                    // Row i shows icon frame 2 - i, and the last row's icon is raised 3 px (y 62 +
                    // 60 instead of 65 + 60).
                    GameCanvas.menuIcons.drawFrame(GameCanvas.graphics, 2 - i, 73, i * 30 + (i == 2 ? 62 : 65), 0, 0, 0);
                }
                GameCanvas.portraitSprite.draw(GameCanvas.graphics);
                GameCanvas.titleFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(0, 1), 88, 15, 17);
                GameCanvas.titleFont.setPalette(0);
                GameCanvas.titleFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[0], 88, 200, 3);
                if (BlackjackTable.consumeKey(81952)) {
                    if (GameCanvas.portraitSprite != null) {
                        BlackjackTable.releaseResource(GameCanvas.portraitSprite.image);
                        GameCanvas.portraitSprite = null;
                    }
                    // The selection number is used directly as the venue index and the game to
                    // enter.
                    int choice = GameCanvas.dialogSelection;
                    GameCanvas.previousIndex = choice;
                    GameCanvas.selectedIndex = choice;
                    BlackjackTable.enterState(choice);
                } else if (BlackjackTable.consumeKey(32768)) {
                    if (GameCanvas.portraitSprite != null) {
                        BlackjackTable.releaseResource(GameCanvas.portraitSprite.image);
                        GameCanvas.portraitSprite = null;
                    }
                    BlackjackTable.releaseCurrentGame();
                    BlackjackTable.startGame(1);
                } else if (BlackjackTable.consumeKey(1028)) {
                    // The do-while skips options whose bit (1 << (selection + 1)) is set in
                    // disabledOptions. For example, with disabledOptions 4, moving up from 0 goes
                    // 2 and then 1, and moving down from 0 goes 2.
                    do {
                        GameCanvas.dialogSelection = (GameCanvas.dialogSelection + 3 - 1) % 3;
                    } while ((GameCanvas.disabledOptions & 1 << GameCanvas.dialogSelection + 1) != 0);
                } else if (BlackjackTable.consumeKey(2304)) {
                    do {
                        GameCanvas.dialogSelection = (GameCanvas.dialogSelection + 1) % 3;
                    } while ((GameCanvas.disabledOptions & 1 << GameCanvas.dialogSelection + 1) != 0);
                }
                // This keeps selectedIndex in step with the highlight, so the next frame's detail
                // lines read the venue of the highlighted row.
                GameCanvas.selectedIndex = GameCanvas.dialogSelection;
                break;
            default: {
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
                GameCanvas.graphics.setColor(16252927);
                GameCanvas.graphics.drawRect(GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
                GameCanvas.titleFont.setPalette(0);
                GameCanvas.titleFont.drawWrapped(GameCanvas.graphics, GameCanvas.dialogLines[0], 88, GameCanvas.dialogY + 15, GameCanvas.dialogWidth, 17);
                GameCanvas.titleFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(3, 63), 88, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 17);
                GameCanvas.cursorSprite.setAnimation(14);
                GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 36;
                GameCanvas.cursorSprite.y = GameCanvas.dialogY + GameCanvas.dialogHeight - 18;
                GameCanvas.cursorSprite.draw(GameCanvas.graphics);
                // With dialogParams[0] of 1, icon 11 blinks: it is drawn while frameCounter % 8 is
                // below 4, four frames out of every eight.
                if (GameCanvas.dialogParams[0] == 1 && GameCanvas.frameCounter % 8 < 4) {
                    GameCanvas.iconSheet.drawFrame(GameCanvas.graphics, 11, 0, 219, 0, 0, 0);
                }
                if (BlackjackTable.consumeKey(81952)) {
                    GameCanvas.dialogSelection = 0;
                    GameCanvas.state = GameCanvas.nextState();
                }
                break;
            }
        }
        // The corner icons are drawn only when the state equals the value recorded on the previous
        // call. A frame whose confirm changed the state skips them, and so does the first call
        // after a different state was recorded.
        GameCanvas.currentDialogState = GameCanvas.state;
        if (GameCanvas.lastDialogState != GameCanvas.currentDialogState) {
            GameCanvas.lastDialogState = GameCanvas.currentDialogState;
            return;
        }
        GameCanvas.iconSheet.drawFrame(GameCanvas.graphics, 23, 161, 219, 0, 0, 0);
        if (GameCanvas.dialogType == 19) {
            GameCanvas.iconSheet.drawFrame(GameCanvas.graphics, 11, 0, 219, 0, 0, 0);
        }
    }

    /**
     * Runs one frame of the blackjack table. controlsVisible is cleared first, and playHands and
     * animateDeal set it again, so for any other state it stays false. Unless a handler changes
     * the state, the step is chosen from the same state number runFrame dispatched on.
     */
    private static void updateBlackjack() {
        GameCanvas.controlsVisible = false;
        // With shortcuts on in quickMode, the two keys add or remove 100 from seat 1's balance,
        // seats[1][1], and redraw the top bar at once. The balance can go below zero here.
        if (GameCanvas.cheatsEnabled && GameCanvas.quickMode) {
            if (BlackjackTable.isKeyRepeated(128)) {
                GameCanvas.seats[1][1] += 100;
                BlackjackTable.drawTopBar();
            } else if (BlackjackTable.isKeyRepeated(2)) {
                GameCanvas.seats[1][1] -= 100;
                BlackjackTable.drawTopBar();
            }
        }
        switch (GameCanvas.state) {
            case 100:
                BlackjackTable.prepareShoe();
                break;
            case 101:
                BlackjackTable.showTableHelp();
                break;
            case 102:
                // Key 0 shows the strategy chart (state 13), which returns to the bet.
                if (BlackjackTable.consumeKey(1)) {
                    GameCanvas.pushState(102);
                    GameCanvas.state = 13;
                    break;
                }
                BlackjackTable.handleBetInput();
                break;
            case 103:
                BlackjackTable.tryInsuranceOffer();
                break;
            case 104:
                BlackjackTable.askInsurance();
                break;
            case 105:
                playHands();
                break;
            case 106:
                BlackjackTable.updateBanner();
                break;
            case 107:
                // showPrompt is called every frame with the stored text and seat. The state moves
                // on to nextState's result once it returns false.
                if (!BlackjackTable.showPrompt(GameCanvas.messageText, GameCanvas.messageSeat)) {
                    GameCanvas.state = GameCanvas.nextState();
                }
                break;
            case 108:
                // The table is redrawn before dealCards every frame in state 108.
                BlackjackTable.drawTable();
                BlackjackTable.dealCards();
                break;
            case 109:
                BlackjackTable.animateOpeningDeal();
                break;
            case 110:
                animateDeal();
                break;
            case 111:
                BlackjackTable.playReaction();
                break;
            case 113:
                BlackjackTable.showMatchEnd();
                break;
            case 114:
                settleRound();
                break;
            case 115:
                startRound();
                break;
            case 117:
                // State 117, pushed by chooseTarget for venues with data[1] 1, resets loadStep and
                // hands over to the stepwise loader in state 121.
                GameCanvas.state = 121;
                GameCanvas.loadStep = 0;
                break;
            case 121:
                BlackjackTable.loadTableStep();
                break;
            case 122:
                // showMessage takes the text and the state to go to afterwards. playHands and
                // animateDeal fill both before switching to 122.
                BlackjackTable.showMessage(GameCanvas.pendingMessage, GameCanvas.messageNextState);
                break;
            case 123:
                BlackjackTable.drawFlashMessage();
                break;
            case 124:
                BlackjackTable.showAchievements();
                break;
            default:
                break;
        }
        // processState runs after every table state whenever PokerScreen reports its soft keys as
        // visible.
        if (PokerScreen.softkeysVisible()) {
            BlackjackTable.processState(true, true);
        }
    }

    /**
     * Phase 0 prepares a round. On every fourth round it plays the shuffle animation in phase 1
     * before dealing, and modes 3 and 4 go to the opening deal in state 108 instead of placeAiBets.
     */
    private static void startRound() {
        int next;
        if (GameCanvas.phase == 0) {
            // Phase 0 resets the table and per-hand flags. It also counts the round before the
            // shuffle test below, so the first round is counted as 1.
            GameCanvas.resetTable(1);
            GameCanvas.roundOver = false;
            GameCanvas.resetDealFlags();
            // The unsigned shift clears the sign bit, so the remainder is 0 to 3 even for negative
            // random values.
            GameCanvas.dealerStyle = (GameCanvas.random.nextInt() >>> 1) % 4;
            GameCanvas.insuranceOffered = false;
            GameCanvas.phase++;
            GameCanvas.roundsPlayed++;
            GameCanvas.highlightHand = 2;
            GameCanvas.doubleCount = 0;
            GameCanvas.splitHand = -1;
            for (int i = 0; i < GameCanvas.forcedHits.length; i++) {
                GameCanvas.forcedHits[i] = false;
            }
            for (int i = 0; i < GameCanvas.busted.length; i++) {
                GameCanvas.busted[i] = false;
            }
            for (int i = 0; i < GameCanvas.surrendered.length; i++) {
                GameCanvas.surrendered[i] = false;
            }
            for (int i = 0; i < GameCanvas.splitSeats.length; i++) {
                GameCanvas.splitSeats[i] = false;
            }
            // In gameMode 0, from the second round on, random players are seated and removed
            // before the seats are checked against the minimum bet.
            if (GameCanvas.gameMode == 0 && GameCanvas.roundsPlayed > 1) {
                BlackjackTable.seatRandomPlayers();
                BlackjackTable.removeRandomPlayers();
            }
            if (GameCanvas.gameMode == 0 || GameCanvas.gameMode == 1 || GameCanvas.gameMode == 2) {
                for (int i = 0; i < 3; i++) {
                    // A seat whose balance is below minimumBet gets -1 in slot 0. This covers the
                    // player's seat 1 as well as seats 0 and 2.
                    if (GameCanvas.seats[i][1] < GameCanvas.minimumBet) {
                        GameCanvas.seats[i][0] = -1;
                    }
                }
                if (GameCanvas.seats[1][1] < GameCanvas.seats[1][2]) {
                    // If seat 1 cannot cover its bet, the bet becomes the largest multiple of
                    // minimumBet the balance allows. For example, balance 130 with minimum 25 and
                    // bet 200 gives 125.
                    GameCanvas.seats[1][2] = GameCanvas.seats[1][1] / GameCanvas.minimumBet * GameCanvas.minimumBet;
                }
            }
            BlackjackTable.shuffleShoe();
            // Slot 3 of each seat holds the round's net, which settleRound adds to and subtracts
            // from. The dealer's seat 3 is cleared too.
            for (int i = 0; i < 4; i++) {
                GameCanvas.seats[i][3] = 0;
            }
            // Only the card count, total and flags (slots 16, 17 and 18) of all seven hands are
            // cleared. The old card values in slots 0 to 15 stay until overwritten.
            for (int i = 0; i < 7; i++) {
                int[] cards = GameCanvas.handCards[i];
                cards[18] = 0;
                cards[17] = 0;
                cards[16] = 0;
            }
            // The shuffle animation plays on rounds 4, 8, 12 and so on, and whenever roundsPlayed
            // is not positive. phase stays 1, so the following calls take the else branch until
            // the animation ends.
            if (GameCanvas.roundsPlayed <= 0 || GameCanvas.roundsPlayed % 4 == 0) {
                GameCanvas.cardSprite.setAnimation(25);
                GameCanvas.cardSprite.x = 88;
                GameCanvas.cardSprite.y = 110;
                GameCanvas.cardSprite.frame = 0;
                return;
            }
            GameCanvas.phase = 0;
            // Modes 3 and 4 skip placeAiBets and go straight to the opening deal in state 108.
            // Other modes leave the state to placeAiBets.
            if (GameCanvas.gameMode != 4 && GameCanvas.gameMode != 3) {
                BlackjackTable.placeAiBets();
                return;
            }
            next = 108;
        } else {
            // While the shuffle animation runs, the table, the button with string (3, 69) and the
            // card sprite are redrawn each call.
            if (!GameCanvas.cardSprite.isFinished()) {
                BlackjackTable.drawTable();
                BlackjackTable.drawButton(GameCanvas.smallFont, BlackjackTable.getTableString(3, 69), 3, 72, 30, 5, false);
                GameCanvas.cardSprite.draw(GameCanvas.graphics);
                return;
            }
            GameCanvas.phase = 0;
            if (GameCanvas.gameMode != 4 && GameCanvas.gameMode != 3) {
                BlackjackTable.placeAiBets();
                return;
            }
            next = 108;
        }
        GameCanvas.state = next;
    }

    /**
     * Runs one frame of the current hand's turn. It advances to the next hand unless held, then
     * takes one action: a forced card, the player's key choice for hands 2 and 3, the dealer's
     * fixed rule, or chooseAction for the other seats. It may draw a card and mark the hand's
     * flags. It then moves to state 110 to animate the card, to 122 for a message, or to 114 once
     * the dealer's hand is finished.
     */
    private static void playHands() {
        GameCanvas.controlsVisible = true;
        int previousHand = GameCanvas.currentHand;
        // holdTurn keeps the same hand for another frame. revealDealer, when set, suppresses one
        // advance and is then cleared.
        if (!GameCanvas.holdTurn) {
            if (GameCanvas.revealDealer) {
                GameCanvas.revealDealer = false;
            } else {
                BlackjackTable.advanceHandIndex();
            }
        }
        // Hands 2 and 3 belong to seat 1, since currentHand >> 1 is the seat. For them
        // controlsVisible is switched off again, and the action menu is drawn below instead.
        if ((GameCanvas.currentHand >> 1) == 1) {
            GameCanvas.controlsVisible = false;
        }
        // Reaching hand 6, the dealer's, marks a card to deal and the reveal, then goes to state
        // 110 before any action is taken for it.
        if (previousHand != GameCanvas.currentHand) {
            GameCanvas.actionCount = 0;
            if (GameCanvas.currentHand == 6) {
                GameCanvas.dealCard = true;
                GameCanvas.revealDealer = true;
                GameCanvas.prepareDialog();
                GameCanvas.state = 110;
                return;
            }
        }
        // A hand's int array holds card values from index 0. Index 16 is the card count, 17 the
        // current total and 18 the flag bits tested below.
        int[] cards = GameCanvas.handCards[GameCanvas.currentHand];
        BlackjackTable.drawAllHands();
        if ((GameCanvas.currentHand >> 1) == 1) {
            BlackjackTable.buildMenuOptions();
            BlackjackTable.drawMenu();
            BlackjackTable.drawButton(GameCanvas.smallFont, BlackjackTable.getTableString(3, 68), 3, 72, 30, 5, false);
        }
        int choice = -1;
        int takeCard = 0;
        // A forced hit, set for both hands after a split, takes exactly one card without asking
        // and is then cleared.
        if (!GameCanvas.forcedHits[GameCanvas.currentHand]) {
            if (GameCanvas.turnSeat == 1) {
                if (GameCanvas.actionCount == 0) {
                    // Split needs the 0x1000 action, bit 0x2 in the hand's flags (set elsewhere),
                    // no earlier split, and a balance of at least bet × (2 + doubleCount). With a
                    // bet of 50 that means 100 before any double and 150 after one.
                    if ((GameCanvas.pressedActions & 0x1000) != 0 && (cards[18] & 0x2) != 0 && GameCanvas.splitHand != 2 && GameCanvas.seats[1][1] >= GameCanvas.seats[1][2] * (2 + GameCanvas.doubleCount)) {
                        GameCanvas.doubleCount++;
                        GameCanvas.buttonFrames[3] = 7;
                        GameCanvas.actionsChanged = true;
                        GameCanvas.splitHand = 2;
                        GameCanvas.splitSeats[1] = true;
                        GameCanvas.forcedHits[2] = true;
                        GameCanvas.forcedHits[3] = true;
                        GameCanvas.splitDrawn = false;
                        choice = 4;
                    } else if ((GameCanvas.pressedActions & 0x2000) != 0 && GameCanvas.seats[1][1] >= GameCanvas.seats[1][2] * (2 + GameCanvas.doubleCount)) {
                        GameCanvas.doubleCount++;
                        GameCanvas.buttonFrames[4] = 0;
                        GameCanvas.actionsChanged = true;
                        choice = 2;
                    } else if ((GameCanvas.pressedActions & 0x800) != 0) {
                        GameCanvas.surrendered[GameCanvas.currentHand] = true;
                        GameCanvas.buttonFrames[2] = 10;
                        GameCanvas.actionsChanged = true;
                        choice = 3;
                    }
                }
                // This test is separate from the first-action chain. A hit or stand matched in the
                // same frame replaces the choice made above, while the counters that branch
                // changed stay changed.
                if ((GameCanvas.pressedActions & 0x400) != 0) {
                    GameCanvas.buttonFrames[1] = 1;
                    GameCanvas.actionsChanged = true;
                    choice = 1;
                    // Asking to hit on a total of 17 or more raises hitWarning. The card is still
                    // drawn, and a warning message in state 122 follows.
                    if (cards[17] >= 17) {
                        GameCanvas.hitWarning = true;
                    }
                } else if ((GameCanvas.pressedActions & 0x4020) != 0) {
                    GameCanvas.buttonFrames[5] = 4;
                    GameCanvas.actionsChanged = true;
                    choice = 0;
                }
            } else if (GameCanvas.turnSeat == 3) {
                // The dealer's seat hits below 17 and stands otherwise, using the total stored
                // after the last card.
                if (cards[17] < 17) {
                    choice = 1;
                } else {
                    choice = 0;
                }
            } else {
                int total;
                int upcard;
                boolean hard;
                // On a first action where either of the first two cards has rank 1, the other
                // card's rank plus 8 is passed with hard set to false. Two rank-1 cards give 9.
                // Otherwise the computed total is passed with hard true, and in both cases the
                // dealer's second card's rank is passed as the upcard.
                if (GameCanvas.actionCount == 0 && ((cards[0] & 0xf) == 1 || (cards[1] & 0xf) == 1)) {
                    total = (cards[(cards[0] & 0xf) == 1 ? 1 : 0] & 0xf) + 8;
                    upcard = GameCanvas.handCards[6][1] & 0xf;
                    hard = false;
                } else {
                    total = BlackjackTable.computeHandValue(GameCanvas.currentHand);
                    upcard = GameCanvas.handCards[6][1] & 0xf;
                    hard = true;
                }
                choice = BlackjackTable.chooseAction(total, upcard, hard);
            }
            // The choices map to flags: 0 adds 0x100, which finishes the hand; 1 draws a card; 2
            // adds 0x140, marking the hand finished and doubled, and draws one card; 3 adds 0x300,
            // finishing and surrendering; 4 splits.
            switch (choice) {
                case 0:
                    cards[18] |= 0x100;
                    break;
                case 1:
                    takeCard = 1;
                    GameCanvas.dealCard = true;
                    break;
                case 2:
                    cards[18] |= 0x140;
                    takeCard = 1;
                    GameCanvas.dealCard = true;
                    GameCanvas.doubleNotice = true;
                    break;
                case 3:
                    GameCanvas.surrendered[GameCanvas.currentHand] = true;
                    cards[18] |= 0x300;
                    break;
                case 4:
                    // The split moves card 1 to the next hand and sets both counts to 1, so each
                    // hand keeps one of the pair. The forced hits then give each hand its second
                    // card.
                    GameCanvas.handCards[GameCanvas.currentHand + 1][0] = cards[1];
                    cards[16] = 1;
                    GameCanvas.handCards[GameCanvas.currentHand + 1][16] = 1;
                    break;
                default:
                    break;
            }
            if ((GameCanvas.currentHand >> 1) == 1 && GameCanvas.actionsChanged) {
                BlackjackTable.drawMenu();
                BlackjackTable.drawButton(GameCanvas.smallFont, BlackjackTable.getTableString(3, 68), 3, 72, 30, 5, false);
                GameCanvas.actionsChanged = false;
            }
        } else {
            GameCanvas.forcedHits[GameCanvas.currentHand] = false;
            takeCard = 1;
            GameCanvas.dealCard = true;
        }
        if (takeCard != 0) {
            // The card is stored at the current count, and the count is incremented after. For
            // example, with two cards the new one goes to index 2 and the count becomes 3.
            // lastCard keeps it for animateDeal.
            GameCanvas.lastCard = cards[cards[16]++] = GameCanvas.deck[GameCanvas.deckPosition++];
            int total = BlackjackTable.computeHandValue(GameCanvas.currentHand);
            cards[17] = total;
            // A bust adds 0x110, finishing the hand and marking it bust, and records it.
            // bustPending is reported later, and playerBusted is set only for seat 1's hands.
            if (total > 21) {
                cards[18] |= 0x110;
                GameCanvas.busted[GameCanvas.currentHand] = true;
                GameCanvas.bustPending = true;
                if (GameCanvas.currentHand / 2 == 1) {
                    GameCanvas.playerBusted = true;
                }
            } else {
                // 21 reached with the second card adds 0x120, which settleRound pays at 3 to 2. 21
                // with more cards only finishes the hand.
                if (cards[16] == 2 && total == 21) {
                    cards[18] |= 0x120;
                } else if (total == 21) {
                    cards[18] |= 0x100;
                }
            }
        }
        // Once a turnSeat 3 hand is finished and no card is pending, the round-end message is
        // built only while phase is 0. It is then shown at the dealer (seat 3) before settlement (114). Two
        // close outcomes between hand 2 and the dealer, 19 against 20 or 21 and 20 against 21,
        // pass through an extra message in state 122 first.
        if (GameCanvas.turnSeat == 3 && (GameCanvas.handCards[GameCanvas.currentHand][18] & 0x100) != 0 && !GameCanvas.dealCard) {
            if (GameCanvas.phase == 0) {
                if ((GameCanvas.handCards[6][18] & 0x20) != 0) {
                    GameCanvas.messageText = BlackjackTable.getTableString(2, 2);
                } else if (GameCanvas.bustPending) {
                    GameCanvas.messageText = BlackjackTable.getTableString(3, 96);
                    drawHand(true, GameCanvas.currentHand, -1);
                    GameCanvas.bustPending = false;
                } else {
                    GameCanvas.messageText = new StringBuffer().append(BlackjackTable.getTableString(3, 97)).append(BlackjackTable.computeHandValue(GameCanvas.currentHand)).toString();
                    drawHand(false, GameCanvas.currentHand, -1);
                }
            }
            // showPrompt is called every frame with the dealer's seat 3. The state moves on only
            // once it returns false.
            if (!BlackjackTable.showPrompt(GameCanvas.messageText, 3)) {
                if ((GameCanvas.handCards[2][17] == 19 && (GameCanvas.handCards[6][17] == 20 || GameCanvas.handCards[6][17] == 21) || GameCanvas.handCards[2][17] == 20 && GameCanvas.handCards[6][17] == 21)) {
                    GameCanvas.state = 122;
                    GameCanvas.messageNextState = 114;
                    GameCanvas.pendingMessage = BlackjackTable.getTableString(3, 104);
                    BlackjackTable.drawAllHands();
                } else {
                    BlackjackTable.drawAllHands();
                    GameCanvas.state = 114;
                }
            }
        }
        // A split does not count as an action, so after it and the forced card hand 2 still has
        // actionCount 0 and may double or surrender. splitHand is then 2, so it cannot split
        // again.
        if (choice != -1 && choice != 4) {
            GameCanvas.actionCount++;
        }
        // The two split hands are drawn once, the second shifted 40 px, and splitDrawn stops this
        // from repeating.
        if (GameCanvas.splitHand != -1 && !GameCanvas.splitDrawn) {
            drawHand(false, GameCanvas.splitHand, -1);
            drawHand(true, GameCanvas.splitHand + 1, 40);
            GameCanvas.splitDrawn = true;
        }
        // The warning is queued as a message that leads to state 110, so the drawn card is
        // animated after it. Only the 88x73 top-left area of the table is redrawn, under a clip.
        if (GameCanvas.hitWarning) {
            GameCanvas.prepareDialog();
            GameCanvas.messageNextState = 110;
            GameCanvas.pendingMessage = BlackjackTable.getTableString(3, 102 + (GameCanvas.random.nextInt() >>> 1) % 2);
            GameCanvas.state = 122;
            GameCanvas.graphics.setClip(0, 0, 88, 73);
            BlackjackTable.drawTable();
            BlackjackTable.resetClip();
            GameCanvas.hitWarning = false;
            return;
        }
        if (GameCanvas.doubleNotice) {
            GameCanvas.prepareDialog();
            GameCanvas.messageNextState = 110;
            // The double notice is the seat's name string, a line break, and (3, 105) for the seat
            // whose slot 0 is 4 or (3, 212) for any other seat.
            StringBuffer buffer = new StringBuffer().append(BlackjackTable.getTableString(4, GameCanvas.seats[GameCanvas.currentHand >> 1][0])).append("\n");
            int stringIndex;
            if (GameCanvas.seats[GameCanvas.currentHand >> 1][0] == 4) {
                stringIndex = 105;
            } else {
                stringIndex = 212;
            }
            GameCanvas.pendingMessage = buffer.append(BlackjackTable.getTableString(3, stringIndex)).toString();
            GameCanvas.state = 122;
            GameCanvas.graphics.setClip(0, 0, 88, 73);
            BlackjackTable.drawTable();
            BlackjackTable.resetClip();
            GameCanvas.doubleNotice = false;
            return;
        }
        // With no card to deal and none pending, the turn stays in state 105. A finished hand on
        // the split seat redraws both split hands in their single-card form (offset -2). When
        // splitHand is -1, -1 >> 1 is -1 and matches no seat.
        if (!GameCanvas.dealCard && !GameCanvas.dealPending) {
            if ((GameCanvas.handCards[GameCanvas.currentHand][18] & 0x100) != 0 && (GameCanvas.currentHand >> 1) == (GameCanvas.splitHand >> 1)) {
                boolean dimmed;
                if (GameCanvas.currentHand == GameCanvas.splitHand) {
                    dimmed = true;
                } else {
                    drawHand(BlackjackTable.computeHandValue(GameCanvas.currentHand - 1) > 21, GameCanvas.currentHand - 1, -2);
                    dimmed = false;
                }
                drawHand(dimmed, GameCanvas.currentHand, -2);
            }
            return;
        }
        GameCanvas.prepareDialog();
        GameCanvas.state = 110;
    }

    /**
     * Repaints one hand. It first redraws the table through a clip covering the hand, then draws
     * the cards in one of four modes. Offset -1 draws the whole hand with highlights and a value
     * badge. -2 draws only the first card with a badge. -3 draws all but the last card with no
     * badge. Any other value draws the first card shifted by that offset.
     */
    static void drawHand(boolean dimmed, int hand, int offset) {
        int clipX;
        int clipY;
        int clipW;
        int clipExtra;
        if (hand == 0) {
            // Hand 0's clip is built from the other side. For example, handX 40, spread -20 and
            // offset -1 give clipX 40 - (20 + 18) = 2 and clipW 20 + 20 + 8 = 48, plus 10 extra.
            // Every offset other than -1 also shifts the clip, including -2 and -3.
            clipX = GameCanvas.handX[hand] + (offset == -1 ? 0 : offset) - (-GameCanvas.handSpread[hand] + 8 + 10);
            clipY = GameCanvas.rowY[hand / 2] - 3 + GameCanvas.clipOffsetY[hand / 2];
            clipW = 20 - GameCanvas.handSpread[hand] + 8;
            clipExtra = 10;
        } else {
            clipX = GameCanvas.handX[hand] + (offset == -1 ? 0 : offset) - 5;
            clipY = GameCanvas.rowY[hand / 2] - 3 + GameCanvas.clipOffsetY[hand / 2];
            clipW = 20 + GameCanvas.handSpread[hand] + 8;
            // Hands 0 and 2 get 10 extra pixels of clip width. The height is 35 plus the row's
            // clipExtraHeight.
            clipExtra = hand == 2 ? 10 : 0;
        }
        GameCanvas.graphics.setClip(clipX, clipY, clipW + clipExtra, 35 + GameCanvas.clipExtraHeight[hand / 2]);
        BlackjackTable.drawTable();
        BlackjackTable.resetClip();
        int outX;
        int outY;
        int outTotal;
        if (offset == -2) {
            // Frame 77 or, when dimmed, 78 is drawn under the card face.
            GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, dimmed ? 78 : 77, GameCanvas.handX[hand] - 1, GameCanvas.rowY[hand / 2], 0, 0, 0);
            // A card's frame is (high bits × 13) + low 4 bits - 1, so card 0x25 uses frame 2 × 13
            // + 5 - 1 = 30.
            GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, (((GameCanvas.handCards[hand][0] >> 4) * 13) + (GameCanvas.handCards[hand][0] & 0xf)) - 1, GameCanvas.handX[hand] - 1, GameCanvas.rowY[hand / 2], 0, 0, 0);
            outX = GameCanvas.handX[hand];
            outY = GameCanvas.rowY[hand / 2];
            outTotal = BlackjackTable.computeHandValue(hand);
        } else {
            if (offset == -1) {
                // blinkTicks advances only on offset -1 calls and cycles through 1 to 10 and then
                // 0. It is above 5 on five calls of every eleven.
                GameCanvas.blinkTicks++;
                if (GameCanvas.blinkTicks > 10) {
                    GameCanvas.blinkTicks = 0;
                }
                // highlightHand moves to 3 once play reaches hand 3 and stays there until
                // startRound sets it back to 2.
                if (GameCanvas.currentHand == 3) {
                    GameCanvas.highlightHand = 3;
                }
                if (GameCanvas.actionCount == 0 && GameCanvas.currentHand == 2 && !GameCanvas.splitSeats[1]) {
                    // On seat 1's first action, before any split, a chip marker is drawn with
                    // frame 14 + (chipStyle - 1) × 22. Its x is at the highlighted hand's far edge
                    // plus 4 px per card beyond two. chipStyle 2 gives frame 36.
                    GameCanvas.actionSheet.drawFrame(GameCanvas.graphics, 14 + (GameCanvas.chipStyle - 1) * 22, GameCanvas.handX[GameCanvas.highlightHand] + GameCanvas.handSpread[GameCanvas.highlightHand] + 4 * (GameCanvas.handCards[GameCanvas.highlightHand][16] - 2), GameCanvas.rowY[GameCanvas.highlightHand / 2] + 8, 0, 0, 0);
                }
                for (int k = 0; k < GameCanvas.handCards[hand][16]; k++) {
                    // After a split, the active seat-1 hand gets frame 183 at each card position
                    // while blinkTicks is above 5. It is drawn before the card faces.
                    if (hand == GameCanvas.currentHand && !dimmed && (hand >> 1) == 1 && GameCanvas.splitDrawn && GameCanvas.blinkTicks > 5) {
                        GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, 183, GameCanvas.handX[hand] + GameCanvas.handSpread[hand] / GameCanvas.handCards[hand][16] * k - 1, GameCanvas.rowY[hand / 2] - (GameCanvas.rowStepY[hand / 2] * k), 0, 0, 0);
                    }
                }
                for (int k = 0; k < GameCanvas.handCards[hand][16]; k++) {
                    int cardX;
                    int cardY;
                    if (hand == 0) {
                        // Hand 0 is laid out in reverse: card k sits count - 1 - k steps along, so
                        // the newest card lands at handX - 1. The step is spread / count with
                        // integer division, for example 30 / 4 = 7.
                        cardX = GameCanvas.handX[hand] + (GameCanvas.handSpread[hand] / GameCanvas.handCards[hand][16] * (GameCanvas.handCards[hand][16] - k - 1)) - 1;
                        cardY = GameCanvas.rowY[hand / 2] + (GameCanvas.rowStepY[hand / 2] * (GameCanvas.handCards[hand][16] - k - 1));
                    } else {
                        cardX = GameCanvas.handX[hand] + (GameCanvas.handSpread[hand] / GameCanvas.handCards[hand][16] * k) - 1;
                        cardY = GameCanvas.rowY[hand / 2] - (GameCanvas.rowStepY[hand / 2] * k);
                    }
                    int frameNo;
                    // While player hands are still in play (currentHand below 6), the dealer's
                    // first card is drawn with frame 52 and no base frame under it.
                    if (hand == 6 && GameCanvas.currentHand < 6 && k == 0) {
                        frameNo = 52;
                    } else {
                        GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, dimmed ? 78 : 77, cardX, cardY, 0, 0, 0);
                        frameNo = ((GameCanvas.handCards[hand][k] >> 4) * 13) + (GameCanvas.handCards[hand][k] & 0xf) - 1;
                    }
                    GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, frameNo, cardX, cardY, 0, 0, 0);
                }
                if (hand == 6 && GameCanvas.currentHand < 6) {
                    // The badge x is the middle of the card run, for example spread 30 with 3
                    // cards gives 10 × 2 / 2 = 10. While the first dealer card is covered, the
                    // badge shows dealerShownTotal instead of the full value.
                    outX = GameCanvas.handX[hand] + (GameCanvas.handSpread[hand] / GameCanvas.handCards[hand][16] * (GameCanvas.handCards[hand][16] - 1) / 2);
                    outY = GameCanvas.rowY[hand / 2];
                    outTotal = GameCanvas.dealerShownTotal;
                } else {
                    outX = GameCanvas.handX[hand] + GameCanvas.handSpread[hand] / GameCanvas.handCards[hand][16] * (GameCanvas.handCards[hand][16] - 1) / 2;
                    outY = GameCanvas.rowY[hand / 2];
                    outTotal = BlackjackTable.computeHandValue(hand);
                }
            } else {
                if (offset == -3) {
                    // Offset -3 draws every card except the newest, so a one-card hand draws
                    // nothing. animateDeal draws the newest card as the moving sprite. No badge is
                    // drawn in this mode.
                    for (int k = 0; k < GameCanvas.handCards[hand][16] - 1; k++) {
                        int cardX;
                        int cardY;
                        if (hand == 0) {
                            cardX = GameCanvas.handX[hand] + (GameCanvas.handSpread[hand] / GameCanvas.handCards[hand][16] * (GameCanvas.handCards[hand][16] - k - 1)) - 1;
                            cardY = GameCanvas.rowY[hand / 2] + (GameCanvas.rowStepY[hand / 2] * (GameCanvas.handCards[hand][16] - k - 1));
                        } else {
                            cardX = GameCanvas.handX[hand] + (GameCanvas.handSpread[hand] / GameCanvas.handCards[hand][16] * k) - 1;
                            cardY = GameCanvas.rowY[hand / 2] - (GameCanvas.rowStepY[hand / 2] * k);
                        }
                        int frameNo;
                        if (hand == 6 && GameCanvas.currentHand < 6 && k == 0) {
                            frameNo = 52;
                        } else {
                            GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, dimmed ? 78 : 77, cardX, cardY, 0, 0, 0);
                            frameNo = ((GameCanvas.handCards[hand][k] >> 4) * 13) + (GameCanvas.handCards[hand][k] & 0xf) - 1;
                        }
                        GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, frameNo, cardX, cardY, 0, 0, 0);
                    }
                    return;
                }
                // For offset 0 or above, only the first card is drawn, moved right by the offset;
                // playHands uses 40 for the second split hand.
                GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, dimmed ? 78 : 77, GameCanvas.handX[hand] - 1 + offset, GameCanvas.rowY[hand / 2], 0, 0, 0);
                GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, (((GameCanvas.handCards[hand][0] >> 4) * 13) + (GameCanvas.handCards[hand][0] & 0xf)) - 1, GameCanvas.handX[hand] - 1 + offset, GameCanvas.rowY[hand / 2], 0, 0, 0);
                outX = GameCanvas.handX[hand] + offset;
                outY = GameCanvas.rowY[hand / 2];
                outTotal = BlackjackTable.computeHandValue(hand);
            }
        }
        BlackjackTable.drawValueBadge(outX, outY, outTotal);
    }

    /**
     * Animates one drawn card. The call that sees dealCard set positions the sprite where the card
     * lands, picks its animation and clears dealCard. Later calls advance the sprite until it
     * finishes. The finished call redraws the full hand and chooses the next state.
     */
    private static void animateDeal() {
        GameCanvas.controlsVisible = true;
        // For seat 1's hands the bottom bar and menu area are erased before the card animates, so
        // the action buttons are gone during the deal.
        if (GameCanvas.dealCard) {
            if ((GameCanvas.currentHand >> 1) == 1) {
                BlackjackTable.eraseBottomBar();
                BlackjackTable.eraseMenuArea();
            }
            if (GameCanvas.revealDealer) {
                // A reveal and hand 0 both animate at handX - 1, which for hand 0 is where
                // drawHand's reversed layout puts the newest card.
                GameCanvas.cardSprite.x = GameCanvas.handX[GameCanvas.currentHand] - 1;
                GameCanvas.cardSprite.y = GameCanvas.rowY[GameCanvas.currentHand / 2];
            } else if (GameCanvas.currentHand == 0) {
                GameCanvas.cardSprite.x = GameCanvas.handX[GameCanvas.currentHand] - 1;
                GameCanvas.cardSprite.y = GameCanvas.rowY[GameCanvas.currentHand / 2];
            } else {
                // Other hands land at the newest card's spot, count - 1 steps along and rowStepY
                // higher per step. With spread 30 and 3 cards that is handX + 20.
                GameCanvas.cardSprite.x = GameCanvas.handX[GameCanvas.currentHand] + (GameCanvas.handSpread[GameCanvas.currentHand] / GameCanvas.handCards[GameCanvas.currentHand][16] * (GameCanvas.handCards[GameCanvas.currentHand][16] - 1));
                GameCanvas.cardSprite.y = GameCanvas.rowY[GameCanvas.currentHand / 2] - (GameCanvas.rowStepY[GameCanvas.currentHand / 2] * (GameCanvas.handCards[GameCanvas.currentHand][16] - 1));
            }
            if (!GameCanvas.revealDealer) {
                // The animation depends on the card's high bits: values 0 and 1 pick animation 0,
                // and higher values pick 1. A reveal uses the dealer's first card instead of
                // lastCard.
                GameCanvas.cardSprite.setAnimation((GameCanvas.lastCard >> 4) / 2 == 0 ? 0 : 1);
            } else {
                GameCanvas.cardSprite.setAnimation((GameCanvas.handCards[6][0] >> 4) / 2 == 0 ? 0 : 1);
                // For a reveal, deck frame 0 is drawn through a clip half the hand's spread wide
                // and 30 px high at the sprite's position.
                GameCanvas.graphics.setClip(GameCanvas.cardSprite.x, GameCanvas.cardSprite.y, GameCanvas.handSpread[GameCanvas.currentHand] / 2, 30);
                GameCanvas.deckSheet.drawFrame(GameCanvas.graphics, 0, 0, 0, 0, 0, 0);
                BlackjackTable.resetClip();
            }
            // Resetting the frame and clearing dealCard makes this setup run once per card.
            GameCanvas.cardSprite.frame = 0;
            GameCanvas.dealCard = false;
            return;
        }
        // While the sprite plays, the hand is drawn without its newest card (offset -3) so the
        // moving sprite stands in for it. During a reveal the hand is not redrawn.
        if (!GameCanvas.cardSprite.isFinished()) {
            GameCanvas.cardSprite.advance();
            if (!GameCanvas.revealDealer) {
                drawHand(false, GameCanvas.currentHand, -3);
            }
            GameCanvas.cardSprite.draw(GameCanvas.graphics);
            return;
        }
        // The finished hand is drawn dimmed when it busted or surrendered.
        drawHand(GameCanvas.busted[GameCanvas.currentHand] || GameCanvas.surrendered[GameCanvas.currentHand], GameCanvas.currentHand, -1);
        int next;
        // This repeats playHands' dealer-finished handling. Here it returns while showPrompt is
        // still true, and it calls nextState once and discards the result before going to 122 or
        // 114.
        if (GameCanvas.turnSeat == 3 && (GameCanvas.handCards[6][18] & 0x100) != 0) {
            if (GameCanvas.phase == 0) {
                if ((GameCanvas.handCards[6][18] & 0x20) != 0) {
                    GameCanvas.messageText = BlackjackTable.getTableString(2, 2);
                } else if (GameCanvas.bustPending) {
                    GameCanvas.messageText = BlackjackTable.getTableString(3, 96);
                    drawHand(true, GameCanvas.currentHand, -1);
                    GameCanvas.bustPending = false;
                } else {
                    GameCanvas.messageText = new StringBuffer().append(BlackjackTable.getTableString(3, 97)).append(BlackjackTable.computeHandValue(GameCanvas.currentHand)).toString();
                    drawHand(false, GameCanvas.currentHand, -1);
                }
            }
            if (BlackjackTable.showPrompt(GameCanvas.messageText, 3)) {
                return;
            }
            if ((GameCanvas.handCards[2][17] == 19 && (GameCanvas.handCards[6][17] == 20 || GameCanvas.handCards[6][17] == 21)) || (GameCanvas.handCards[2][17] == 20 && GameCanvas.handCards[6][17] == 21)) {
                GameCanvas.nextState();
                GameCanvas.state = 122;
                GameCanvas.messageNextState = 114;
                GameCanvas.pendingMessage = BlackjackTable.getTableString(3, 104);
                BlackjackTable.drawAllHands();
                return;
            }
            BlackjackTable.drawAllHands();
            GameCanvas.nextState();
            next = 114;
        } else if (!GameCanvas.playerBusted) {
            // Another hand's bust is announced at the dealer (seat 3) through state 107, which pops back when
            // it ends.
            if (GameCanvas.bustPending) {
                GameCanvas.messageText = new StringBuffer().append(BlackjackTable.getTableString(4, GameCanvas.seats[GameCanvas.currentHand >> 1][0])).append(" ").append(BlackjackTable.getTableString(3, 213)).toString();
                GameCanvas.messageSeat = 3;
                GameCanvas.state = 107;
                GameCanvas.bustPending = false;
                return;
            }
            // When no bust needs announcing, the state after the card comes from nextState.
            next = GameCanvas.nextState();
        } else {
            GameCanvas.bustPending = false; // seat 1's bust, not the dealer's
            // The neutral reaction with sound 14 plays in state 111 and then returns to hand play
            // in state 105. playerBusted is not cleared here.
            GameCanvas.reactionSprite = GameCanvas.neutralSprite;
            GameCanvas.reactionAnimation = 0;
            GameCanvas.nextState();
            GameCanvas.playSound(14, 1);
            GameCanvas.reactionReturnState = 105;
            next = 111;
        }
        GameCanvas.state = next;
    }

    /**
     * Pays the round. For each of hands 0 to 5 that holds cards, the seat is hand >> 1: hands 0
     * and 1 are seat 0, 2 and 3 seat 1, 4 and 5 seat 2. The seat's balance (slot 1) and round net
     * (slot 3) change together. It then picks the result animation and sound from seat 1's net and
     * moves to state 106.
     */
    private static void settleRound() {
        // A busted dealer counts as 0, so any hand that did not bust and has a total above 0 beats
        // it. For example, 18 against a bust wins.
        int dealerTotal = (GameCanvas.handCards[6][18] & 0x10) == 0 ? GameCanvas.handCards[6][17] : 0;
        for (int h = 0; h < 6; h++) {
            int[] cards = GameCanvas.handCards[h];
            int[] stake = GameCanvas.seats[h >> 1];
            if (cards[16] != 0) {
                int flags = cards[18];
                int total = cards[17];
                int bet = stake[2];
                int doubled = (flags & 0x40) != 0 ? 1 : 0;
                // While insuranceTaken is set, half of seat 1's bet is added to its balance for
                // each seat-1 hand that holds cards. A bet of 50 adds 25 per hand.
                if (GameCanvas.insuranceTaken && (h >> 1) == 1) {
                    stake[1] += GameCanvas.seats[1][2] / 2;
                }
                // Doubling doubles the win or loss on a plain comparison. Blackjack and surrender
                // amounts are based on the undoubled bet.
                int payout = doubled != 0 ? bet << 1 : bet;
                int[] target;
                int slot;
                int value;
                // Block l2 ends with target, slot and value fully set. Block l3 ends with an
                // amount to subtract, after which value becomes before - amount. continue skips
                // the write for a push.
                l2: {
                    // A hand with bit 0x800 only sets the seat's net (slot 3) to 0 and leaves the
                    // balance as it is.
                    if ((cards[18] & 0x800) != 0) {
                        target = stake;
                        slot = 3;
                        value = 0;
                    } else {
                        int before;
                        int amount;
                        l3: {
                            StringBuffer buffer;
                            // Against a dealer two-card 21, a surrendered hand loses half its bet
                            // and a player two-card 21 is a push with net 0. Any other hand loses
                            // payout.
                            if ((GameCanvas.handCards[6][18] & 0x20) != 0) {
                                if ((flags & 0x200) != 0) {
                                    // Surrender loses bet >> 1, rounded down: a bet of 25 loses
                                    // 12.
                                    stake[3] -= bet >> 1;
                                    target = stake;
                                    slot = 1;
                                    before = target[slot];
                                    amount = bet >> 1;
                                    break l3;
                                }
                                if ((cards[18] & 0x20) != 0) {
                                    stake[3] = 0;
                                    continue;
                                }
                                buffer = new StringBuffer().append("Player ").append(h >> 1).append(" lose $").append(payout).append(". ").append((h & 1) == 0 ? "" : "(Splite Hand)");
                            } else {
                                // A player two-card 21 wins bet + bet / 2: a bet of 20 wins 30,
                                // and a bet of 25 wins 37.
                                if ((flags & 0x20) != 0) {
                                    stake[3] += bet + (bet >> 1);
                                    target = stake;
                                    slot = 1;
                                    value = target[slot] + (bet + (bet >> 1));
                                    break l2;
                                }
                                if ((flags & 0x200) != 0) {
                                    stake[3] -= bet >> 1;
                                    target = stake;
                                    slot = 1;
                                    before = target[slot];
                                    amount = bet >> 1;
                                    break l3;
                                }
                                if ((flags & 0x10) != 0) {
                                    buffer = new StringBuffer().append("Player ").append(h >> 1).append(" lose $").append(payout).append(". ").append((h & 1) == 0 ? "" : "(Splite Hand)");
                                } else {
                                    // Equal totals are a push and change nothing. A higher total
                                    // wins payout and a lower one loses it.
                                    if (total == dealerTotal) {
                                        continue;
                                    }
                                    if (total > dealerTotal) {
                                        stake[3] += payout;
                                        target = stake;
                                        slot = 1;
                                        value = target[slot] + payout;
                                        break l2;
                                    }
                                    buffer = new StringBuffer().append("Player ").append(h >> 1).append(" lose $").append(payout).append(". ").append((h & 1) == 0 ? "" : "(Splite Hand)");
                                }
                            }
                            buffer.toString();
                            stake[3] -= payout;
                            target = stake;
                            slot = 1;
                            before = target[slot];
                            amount = payout;
                        }
                        value = before - amount;
                    }
                }
                // This single write applies whichever result the blocks chose: slot 1 gets the new
                // balance, or slot 3 gets 0.
                target[slot] = value;
            }
        }
        // The sign of seat 1's net chooses the result animation and resultSound. On a loss,
        // resultSound is only set to 6 when neither of seat 1's hands busted; otherwise it keeps
        // its earlier value.
        if (GameCanvas.seats[1][3] > 0) {
            GameCanvas.resultSprite = GameCanvas.outcomeSprite;
            GameCanvas.resultSprite.setAnimation(0);
            GameCanvas.resultSound = 5;
        } else if (GameCanvas.seats[1][3] == 0) {
            GameCanvas.resultSprite = GameCanvas.neutralSprite;
            GameCanvas.resultSprite.setAnimation(1);
            GameCanvas.resultSprite.restart();
            GameCanvas.resultSound = 23;
        } else {
            if (!GameCanvas.busted[2] && !GameCanvas.busted[3]) {
                GameCanvas.resultSound = 6;
            }
            GameCanvas.resultSprite = GameCanvas.outcomeSprite;
            GameCanvas.resultSprite.setAnimation(2);
        }
        // The result sprite is centred on the 176x220 screen and restarted from frame 0.
        // resultStep is cleared for the banner in state 106.
        GameCanvas.resultSprite.y = 110;
        GameCanvas.resultSprite.x = 88;
        GameCanvas.resultSprite.frame = 0;
        GameCanvas.resultStep = 0;
        // Only game mode 0 copies seat 1's money back to player.money; startRound counted the
        // round.
        if (GameCanvas.gameMode == 0) {
            GameCanvas.player.money = GameCanvas.seats[1][1];
        }
        // phase returns to 0 so the next startRound begins with its setup phase.
        GameCanvas.phase = 0;
        BlackjackTable.drawAllHands();
        GameCanvas.state = 106;
    }

    /**
     * Shows the three-page strategy chart. Phase 0 starts on page 6. Phase 1 redraws the current
     * page every call and handles page and exit keys. Phase 2 returns through nextState. Pages 6,
     * 7 and 8 are the hard, soft and pair tables, chosen by page % 3.
     */
    private static void drawStrategyChart() {
        if (GameCanvas.phase == 0) {
            GameCanvas.chartPage = 6;
            GameCanvas.phase = 1;
            return;
        }
        if (GameCanvas.phase == 1) {
            GameCanvas.chartScroll = 0;
            int rowStart = 0;
            // rows is one more than the data rows: the soft page has 8 rows (A,9 to A,2) and the
            // other pages have 10, giving 9 and 11.
            int rows = GameCanvas.chartPage % 3 != 1 ? 11 : 9;
            BlackjackTable.drawHeader(123);
            GameCanvas.smallFont.setPalette(0);
            GameCanvas.smallFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(2, 124), 88, 22 - 3 * GameCanvas.chartScroll, 17);
            GameCanvas.iconSheet.drawFrame(GameCanvas.graphics, 15, 88, 25 - 3 * GameCanvas.chartScroll, 0, 0, 0);
            int rowY = 51 - (GameCanvas.chartScroll << 2);
            int colX = 57;
            // The column heads 2 to 9 sit 12 px apart from x 57, which leaves T at 153 and A at
            // 165.
            for (int c = 2; c < 10; c++) {
                GameCanvas.smallFont.drawString(GameCanvas.graphics, new StringBuffer().append("").append(c).toString().toUpperCase(), colX, rowY, 3);
                colX += 12;
            }
            GameCanvas.smallFont.drawString(GameCanvas.graphics, "T", colX, rowY, 3);
            GameCanvas.smallFont.drawString(GameCanvas.graphics, "A", colX + 12, rowY, 3);
            switch (GameCanvas.chartPage % 3) {
                case 0:
                    for (int c = 17; c > 7; c--) {
                        rowY += 12;
                        GameCanvas.smallFont.setPalette(0);
                        String label;
                        if (c == 17) {
                            label = "17+";
                        } else if (c == 8) {
                            label = "8-";
                        } else {
                            label = new StringBuffer().append("").append(c).toString();
                        }
                        GameCanvas.smallFont.drawString(GameCanvas.graphics, label, 43, rowY, 3);
                        GameCanvas.smallFont.setPalette(0);
                        BlackjackTable.drawStrategyRow(57, rowY, GameCanvas.hardChart, rowStart);
                        // Each row's data starts 10 entries further into its chart array. A page
                        // therefore needs 10 entries per row: 100 for the hard and pair charts and
                        // 80 for the soft chart.
                        rowStart += 10;
                    }
                    break;
                case 1:
                    for (int c = 9; c > 1; c--) {
                        rowY += 12;
                        GameCanvas.smallFont.setPalette(0);
                        GameCanvas.smallFont.drawString(GameCanvas.graphics, new StringBuffer().append("A,").append(c).toString(), 43, rowY, 3);
                        GameCanvas.smallFont.setPalette(0);
                        BlackjackTable.drawStrategyRow(57, rowY, GameCanvas.softChart, rowStart);
                        rowStart += 10;
                    }
                    break;
                case 2:
                    for (int c = 11; c > 1; c--) {
                        rowY += 12;
                        GameCanvas.smallFont.setPalette(0);
                        String label;
                        if (c == 11) {
                            label = "A,A";
                        } else {
                            label = new StringBuffer().append("").append(c).append(",").append(c).toString();
                        }
                        GameCanvas.smallFont.drawString(GameCanvas.graphics, label, 43, rowY, 3);
                        GameCanvas.smallFont.setPalette(0);
                        BlackjackTable.drawStrategyRow(57, rowY, GameCanvas.pairChart, rowStart);
                        rowStart += 10;
                    }
                    break;
                default:
                    break;
            }
            // The grid is a header box, a top band over the column heads and a left band over the
            // row labels. A line runs at x 33, then eleven lines at x 51 to 171, and rows
            // horizontal lines from y 57.
            GameCanvas.graphics.setColor(7829367);
            GameCanvas.graphics.drawRect(5, 33 - (GameCanvas.chartScroll << 2), 166, 24);
            GameCanvas.graphics.fillRect(51, 33 - (GameCanvas.chartScroll << 2), 120, 12);
            GameCanvas.graphics.fillRect(21, 57 - (GameCanvas.chartScroll << 2), 12, (rows - 1) * 12 + 1);
            int gridX = 33;
            int gridTop = 57 - (GameCanvas.chartScroll << 2);
            GameCanvas.graphics.drawLine(33, gridTop, 33, gridTop + (12 * (rows - 1)));
            gridX += 18;
            int gridY = 33 - (GameCanvas.chartScroll << 2);
            for (int col = 1; col < 12; col++) {
                GameCanvas.graphics.drawLine(gridX, gridY, gridX, gridY + (12 * (rows + 1) - 1));
                gridX += 12;
            }
            int rowLine = 57 - (GameCanvas.chartScroll << 2);
            for (int r = 0; r < rows; r++) {
                GameCanvas.graphics.drawLine(33, rowLine, 171, rowLine);
                rowLine += 12;
            }
            String boxText = "";
            int color = 0;
            String legendText = "";
            switch (GameCanvas.chartPage % 3) {
                case 0:
                case 1: {
                    // Four 12 px boxes take 48 px, the rest of the 176 px goes to text, and what
                    // is left is split into five gaps. For text widths 20, 25, 22 and 19 that is
                    // (176 - 134) / 5 = 8. Each item then starts after the previous text's
                    // lastWidth plus the gap.
                    int gap = (176 - (48 + GameCanvas.smallFont.stringWidth(BlackjackTable.getTableString(3, 204)) + GameCanvas.smallFont.stringWidth(BlackjackTable.getTableString(3, 205)) + GameCanvas.smallFont.stringWidth(BlackjackTable.getTableString(3, 206)) + GameCanvas.smallFont.stringWidth(BlackjackTable.getTableString(3, 207)))) / 5;
                    int legendX = gap;
                    int legendY = 179 - (GameCanvas.chartScroll << 2);
                    int legendTextY = legendY + 6;
                    for (int idx = 0; idx < 4; idx++) {
                        switch (idx) {
                            case 0:
                                boxText = BlackjackTable.getTableString(3, 208);
                                color = 13350401;
                                legendText = BlackjackTable.getTableString(3, 204);
                                break;
                            case 1:
                                boxText = BlackjackTable.getTableString(3, 209);
                                color = 3236863;
                                legendText = BlackjackTable.getTableString(3, 205);
                                break;
                            case 2:
                                boxText = BlackjackTable.getTableString(3, 210);
                                color = 16711680;
                                legendText = BlackjackTable.getTableString(3, 206);
                                break;
                            case 3:
                                boxText = BlackjackTable.getTableString(3, 211);
                                color = 10027184;
                                legendText = BlackjackTable.getTableString(3, 207);
                                break;
                            default:
                                break;
                        }
                        GameCanvas.graphics.setColor(7829367);
                        GameCanvas.graphics.drawRect(legendX, legendY, 10, 10);
                        GameCanvas.graphics.setColor(color);
                        GameCanvas.graphics.fillRect(legendX + 1, legendY + 1, 9, 9);
                        GameCanvas.smallFont.setPalette(0);
                        GameCanvas.smallFont.drawString(GameCanvas.graphics, boxText, legendX + 5, legendTextY, 3);
                        legendX += 12;
                        GameCanvas.smallFont.setPalette(0);
                        GameCanvas.smallFont.drawString(GameCanvas.graphics, legendText, legendX, legendTextY, 6);
                        legendX = legendX + TextRenderer.lastWidth() + gap;
                    }
                    break;
                }
                case 2: {
                    // The pair page has two legend items, so 24 px of boxes and three gaps.
                    int gap = (176 - (24 + GameCanvas.smallFont.stringWidth(BlackjackTable.getTableString(0, 12)) + GameCanvas.smallFont.stringWidth(BlackjackTable.getTableString(0, 13)))) / 3;
                    int legendX = gap;
                    int legendY = 179 - (GameCanvas.chartScroll << 2);
                    int legendTextY = legendY + 6;
                    for (int idx = 0; idx < 2; idx++) {
                        switch (idx) {
                            case 0:
                                boxText = BlackjackTable.getTableString(0, 40);
                                color = 65280;
                                legendText = BlackjackTable.getTableString(0, 12);
                                break;
                            case 1:
                                boxText = BlackjackTable.getTableString(0, 41);
                                color = 16711680;
                                legendText = BlackjackTable.getTableString(0, 13);
                                break;
                            default:
                                break;
                        }
                        GameCanvas.graphics.setColor(7829367);
                        GameCanvas.graphics.drawRect(legendX, legendY, 10, 10);
                        GameCanvas.graphics.setColor(color);
                        GameCanvas.graphics.fillRect(legendX + 1, legendY + 1, 9, 9);
                        GameCanvas.smallFont.setPalette(0);
                        GameCanvas.smallFont.drawString(GameCanvas.graphics, boxText, legendX + 5, legendTextY, 3);
                        legendX += 12;
                        GameCanvas.smallFont.setPalette(0);
                        GameCanvas.smallFont.drawString(GameCanvas.graphics, legendText, legendX, legendTextY, 6);
                        legendX = legendX + TextRenderer.lastWidth() + gap;
                    }
                    break;
                }
                default:
                    break;
            }
            GameCanvas.smallFont.setPalette(0);
            GameCanvas.smallFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(2, 122), 111, 39 - (GameCanvas.chartScroll << 2), 3);
            GameCanvas.smallFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(2, 121), 27, 57 + (((rows - 1) * 12) >> 1) - (GameCanvas.chartScroll << 2), 3);
            // The page title is string 125, 126 or 127 for pages 6, 7 and 8, and the counter shows
            // page - 5 out of 3.
            GameCanvas.smallFont.drawString(GameCanvas.graphics, BlackjackTable.getTableString(2, 125 + GameCanvas.chartPage - 6), 28, 45 - (GameCanvas.chartScroll << 2), 3);
            BlackjackTable.resetClip();
            GameCanvas.smallFont.drawString(GameCanvas.graphics, new StringBuffer().append(GameCanvas.chartPage - 5).append("/3").toString(), 150, 5 - GameCanvas.chartScroll, 20);
            if (BlackjackTable.consumeKey(4096)) {
                // The predecrement stores the new page first. Going back from 6 wraps to 8, and
                // going forward from 8 wraps to 6 below.
                GameCanvas.chartPage = --GameCanvas.chartPage < 6 ? 8 : GameCanvas.chartPage;
            }
            if (BlackjackTable.consumeKey(8192)) {
                GameCanvas.chartPage = ++GameCanvas.chartPage > 8 ? 6 : GameCanvas.chartPage;
            }
            // The 32768 key sets phase 2. The return happens on the next call, which also resets
            // phase to 0 for the next opening.
            if (BlackjackTable.consumeKey(32768)) {
                GameCanvas.phase = 2;
            }
            GameCanvas.chartScroll = 0;
            return;
        }
        if (GameCanvas.phase == 2) {
            GameCanvas.phase = 0;
            GameCanvas.state = GameCanvas.nextState();
        }
    }

    /**
     * Runs prepareImage steps 2 to 8 in order. Step 2 creates the back buffer that steps 3 to 6
     * paint into. Steps 7 and 8 match no case and only trigger garbage collection. Steps 0 and 1
     * are not run from here.
     */
    static void buildImages() {
        for (int i = 2; i < 9; i++) {
            prepareImage(i);
        }
    }

    /**
     * Paints one step of the roulette board into the 135x280 backBuffer. The Graphics is taken at
     * the start of each call, so steps 3 to 6 need the buffer from an earlier step 2 and would
     * have a null graphics otherwise.
     */
    static void prepareImage(int step) {
        Graphics graphics = null;
        if (GameCanvas.backBuffer != null) {
            graphics = GameCanvas.backBuffer.getGraphics();
        }
        GameCanvas.titleFont.setPalette(0);
        switch (step) {
            case 0:
                // Step 0 resets the roulette state and makes a new four-entry betLabels array. It
                // does not touch the image.
                GameCanvas.resetRoulette();
                GameCanvas.betLabels = new String[4];
                break;
            case 2:
                if (GameCanvas.backBuffer == null) {
                    // The buffer is created only once; later calls of step 2 keep the existing
                    // image.
                    GameCanvas.backBuffer = Image.createImage(135, 280);
                }
                break;
            case 3:
                // Step 3 fills the whole buffer with one colour, which shows through wherever
                // later steps draw nothing.
                graphics.setClip(0, 0, GameCanvas.backBuffer.getWidth(), GameCanvas.backBuffer.getHeight());
                graphics.setColor(302084);
                graphics.fillRect(0, 0, GameCanvas.backBuffer.getWidth(), GameCanvas.backBuffer.getHeight());
                break;
            case 4:
                graphics.setClip(0, 0, GameCanvas.backBuffer.getWidth(), GameCanvas.backBuffer.getHeight());
                graphics.setColor(0);
                graphics.fillRect(49, 26, 69, 192);
                // Three 23 px columns start at x 49, 72 and 95, and twelve 16 px rows start at y
                // 26, filling 69x192. Cells whose blackCells entry is false get a solid fill.
                for (int col = 0; col < 3; col++) {
                    int cellX = 3 + 23 * (col + 2);
                    for (int row = 0; row < 12; row++) {
                        int cellY = 10 + 16 * (row + 1);
                        if (!GameCanvas.blackCells[col][row]) {
                            graphics.setColor(16711680);
                            graphics.fillRect(cellX, cellY, 23, 16);
                        }
                        GameCanvas.titleFont.drawString(graphics, Integer.toString(GameCanvas.boardNumbers[col][row]), cellX + 11, cellY + 4, 1);
                    }
                }
                // After the number grid, a 16 px strip at y 218 is filled for the column labels C1
                // to C3, drawn at x 60, 83 and 106. The same setColor call is the last one made
                // before the left block and the top cell are filled.
                graphics.setColor(810516);
                graphics.fillRect(49, 218, 69, 16);
                for (int col = 0; col < 3; col++) {
                    GameCanvas.titleFont.drawString(graphics, new StringBuffer().append("C").append(col + 1).toString(), 14 + 23 * (col + 2), 222, 1);
                }
                graphics.fillRect(3, 26, 46, 192);
                graphics.fillRect(49, 10, 69, 16);
                // With a single zero, one "0" is centred at 83 across the 69 px top cell from 49
                // to 118. Otherwise "0" and "00" are centred at 66 and 100, the middles of its two
                // halves, which step 5 divides at x 83.
                if (GameCanvas.singleZero) {
                    GameCanvas.titleFont.drawString(graphics, "0", 83, 14, 1);
                    break;
                }
                GameCanvas.titleFont.drawString(graphics, "0", 66, 14, 1);
                GameCanvas.titleFont.drawString(graphics, "00", 100, 14, 1);
                break;
            case 5:
                graphics.setClip(0, 0, GameCanvas.backBuffer.getWidth(), GameCanvas.backBuffer.getHeight());
                graphics.setColor(16777215);
                // Fifteen horizontal lines, 16 px apart from y 10 to 234, cross the number area
                // from x 49 to 118.
                for (int r = 0; r < 15; r++) {
                    graphics.drawLine(49, 10 + r * 16, 118, 10 + r * 16);
                }
                // The left block is cut every 64 px at y 26, 90, 154 and 218, with half-width
                // lines at 58, 122 and 186 and verticals at x 3 and 26. Four verticals at x 49,
                // 72, 95 and 118 bound the three number columns.
                for (int r = 0; r < 4; r++) {
                    graphics.drawLine(3, 26 + 64 * r, 49, 26 + 64 * r);
                }
                for (int r = 0; r < 3; r++) {
                    graphics.drawLine(3, 58 + 64 * r, 26, 58 + 64 * r);
                }
                for (int r = 0; r < 2; r++) {
                    graphics.drawLine(3 + r * 23, 26, 3 + r * 23, 218);
                }
                for (int r = 0; r < 4; r++) {
                    graphics.drawLine(49 + r * 23, 26, 49 + r * 23, 234);
                }
                graphics.drawLine(49, 10, 49, 26);
                graphics.drawLine(118, 10, 118, 26);
                // Only the double-zero layout divides the top cell at x 83.
                if (!GameCanvas.singleZero) {
                    graphics.drawLine(83, 10, 83, 26);
                    break;
                }
                break;
            case 6:
                // Step 6 draws frame 6 of the wheel sheet at -6, 90, so part of it falls outside
                // the buffer's left edge.
                GameCanvas.wheelSheet.drawFrame(graphics, 6, -6, 90, 0, 0, 0);
                break;
            default:
                break;
        }
        // System.gc is requested after every step, including those that match no case.
        System.gc();
    }

    /**
     * Records which numbers a bet on the board covers, from the area kind and a row and column
     * position. It sets betType and calls markNumber for each covered number. Branches that break
     * mark result last; the others return after marking everything themselves. coveredCount is
     * reset at the start, and unknown kinds mark nothing.
     */
    static void markPockets(int kind, int row, int col) {
        GameCanvas.coveredCount = 0;
        int result;
        switch (kind) {
            // Kind 0 is the zero area. With a single zero only 0 is marked. Otherwise row 0 marks
            // 0, row 1 marks 0 and 37 with betType 1, and higher rows mark 37 alone.
            case 0:
                GameCanvas.betType = 0;
                if (GameCanvas.singleZero) {
                    result = 0;
                    break;
                } else {
                    if (row == 1) {
                        GameCanvas.betType = 1;
                    }
                    if (row < 2) {
                        GameCanvas.markNumber(0);
                    }
                    if (row > 0) {
                        result = 37;
                        break;
                    } else {
                        return;
                    }
                }
            case 1:
                // Kind 1 walks the edge between the zero area and the first numbers. Row 5 marks 0
                // to 3 with betType 3, plus 37 and betType 4 when there is a double zero.
                if (row == 5) {
                    GameCanvas.betType = 3;
                    GameCanvas.markNumber(0);
                    GameCanvas.markNumber(1);
                    GameCanvas.markNumber(2);
                    GameCanvas.markNumber(3);
                    if (!GameCanvas.singleZero) {
                        GameCanvas.betType = 4;
                        result = 37;
                        break;
                    } else {
                        return;
                    }
                } else if (row == 0) {
                    GameCanvas.betType = 1;
                    GameCanvas.markNumber(0);
                    result = 1;
                    break;
                } else if (row == 1) {
                    GameCanvas.betType = 2;
                    GameCanvas.markNumber(0);
                    GameCanvas.markNumber(1);
                    result = 2;
                    break;
                } else if (row == 2) {
                    GameCanvas.betType = 1;
                    GameCanvas.markNumber(0);
                    GameCanvas.markNumber(2);
                    if (!GameCanvas.singleZero) {
                        GameCanvas.betType = 2;
                        result = 37;
                        break;
                    } else {
                        return;
                    }
                } else if (row == 3) {
                    GameCanvas.betType = 2;
                    GameCanvas.markNumber(2);
                    GameCanvas.markNumber(3);
                    result = GameCanvas.singleZero ? 0 : 37;
                    break;
                } else if (row == 4) {
                    GameCanvas.betType = 1;
                    GameCanvas.markNumber(3);
                    if (GameCanvas.singleZero) {
                        result = 0;
                        break;
                    } else {
                        result = 37;
                        break;
                    }
                } else {
                    return;
                }
            case 2: {
                // Row 5 marks a whole column of boardNumbers, three numbers. An odd col marks both
                // neighbours, (col + 1) >> 1 and col >> 1, with betType 5. For example col 3 marks
                // columns 2 and 1 (six numbers), and col 4 marks column 2 alone.
                if (row == 5) {
                    GameCanvas.betType = 2;
                    if (col % 2 == 1) {
                        GameCanvas.betType = 5;
                        for (int k = 0; k < 3; k++) {
                            GameCanvas.markNumber(GameCanvas.boardNumbers[k][(col + 1) >> 1]);
                        }
                    }
                    for (int k = 0; k < 3; k++) {
                        GameCanvas.markNumber(GameCanvas.boardNumbers[k][col >> 1]);
                    }
                    return;
                }
                GameCanvas.betType = 0;
                // row and col count half-cells: an even value is a cell and an odd value is the
                // line after it. For example row 3 with col 5 marks [2][3], [1][3] and [2][2], and
                // then result [1][2]. An odd row must be at most 3 because boardNumbers has three
                // lines.
                if ((col & 1) == 1 && (row & 1) == 1) {
                    GameCanvas.betType = 3;
                    GameCanvas.markNumber(GameCanvas.boardNumbers[(row >> 1) + 1][(col >> 1) + 1]);
                    GameCanvas.markNumber(GameCanvas.boardNumbers[row >> 1][(col >> 1) + 1]);
                    GameCanvas.markNumber(GameCanvas.boardNumbers[(row >> 1) + 1][col >> 1]);
                } else if ((col & 1) == 1) {
                    GameCanvas.betType = 1;
                    GameCanvas.markNumber(GameCanvas.boardNumbers[row >> 1][(col >> 1) + 1]);
                } else if ((row & 1) == 1) {
                    GameCanvas.betType = 1;
                    GameCanvas.markNumber(GameCanvas.boardNumbers[(row >> 1) + 1][col >> 1]);
                }
                // The base cell [row >> 1][col >> 1] is marked last through result. An odd col
                // must keep (col >> 1) + 1 inside the line, just as an odd row must for the first
                // index.
                result = GameCanvas.boardNumbers[row >> 1][col >> 1];
                break;
            }
            case 3:
                // Kind 3 covers four positions in each of the three lines, positions col × 4 to
                // col × 4 + 3, so col 1 marks positions 4 to 7: twelve numbers with betType 6 +
                // col.
                GameCanvas.betType = 6 + col;
                for (int k = 0; k < 3; k++) {
                    for (int m = col * 4; m < (col * 4) + 4; m++) {
                        GameCanvas.markNumber(GameCanvas.boardNumbers[k][m]);
                    }
                }
                return;
            case 4:
                // Kind 4 marks all twelve numbers of line row, with betType 9 + row, so row must
                // be 0 to 2.
                GameCanvas.betType = 9 + row;
                for (int k = 0; k < 12; k++) {
                    GameCanvas.markNumber(GameCanvas.boardNumbers[row][k]);
                }
                return;
            case 5:
                // Kind 5 uses col as follows: 0 marks 1 to 18, 1 the even numbers to 36, 2 and 3
                // the two 18-entry colour lists, 4 the odd numbers, and any other col 19 to 36.
                // betType is 12 + col.
                GameCanvas.betType = 12 + col;
                if (col == 0) {
                    for (int k = 1; k < 19; k++) {
                        GameCanvas.markNumber(k);
                    }
                    return;
                } else if (col == 1) {
                    for (int k = 1; k < 37; k++) {
                        if ((k & 1) == 0) {
                            GameCanvas.markNumber(k);
                        }
                    }
                    return;
                } else if (col == 2) {
                    for (int k = 0; k < 18; k++) {
                        GameCanvas.markNumber(GameCanvas.firstColorNumbers[k]);
                    }
                    return;
                } else if (col == 3) {
                    for (int k = 0; k < 18; k++) {
                        GameCanvas.markNumber(GameCanvas.secondColorNumbers[k]);
                    }
                    return;
                } else if (col == 4) {
                    for (int k = 1; k < 37; k++) {
                        if ((k & 1) != 0) {
                            GameCanvas.markNumber(k);
                        }
                    }
                    return;
                } else {
                    for (int k = 19; k < 37; k++) {
                        GameCanvas.markNumber(k);
                    }
                    return;
                }
            default:
                return;
        }
        // Only branches that break reach this call, so result is marked after the other covered
        // numbers.
        GameCanvas.markNumber(result);
    }
}
