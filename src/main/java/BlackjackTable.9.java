import javax.microedition.lcdui.Graphics;

final class BlackjackTable {

    /**
     * Draws one row of ten 12 px cells starting at arr[start], so arr needs at least start+10
     * entries. Codes 0 to 6 pick a label and colour; 4 and 5 share the same ones. Any other code
     * keeps the previous cell's label and colour.
     */
    private static void drawStrategyTable(int x, int y, byte[] arr, int start) {
        String char1 = "";
        int color = 0;
        for (int i = 0; i < 10; i++) {
            int val = arr[start++];
            switch (val) {
                case 0:
                    char1 = getTableString(0, 41);
                    color = 0xff0000;
                    break;
                case 1:
                    char1 = getTableString(0, 40);
                    color = 0x00ff00;
                    break;
                case 2:
                    char1 = getTableString(3, 210);
                    color = 0xff0000;
                    break;
                case 3:
                    char1 = getTableString(3, 208);
                    color = 0xCBB601;
                    break;
                case 4:
                    color = 0x3163ff;
                case 5:
                    char1 = getTableString(3, 209);
                    color = 0x3163ff;
                    break;
                case 6:
                    char1 = getTableString(3, 211);
                    color = 0x9900b0;
                    break;
                default:
                    (new StringBuffer())
                            .append("Strategy table drawing error Hard table, val : ").append(val).toString();
            }
            GameCanvas.graphics.setColor(color);
            GameCanvas.graphics.fillRect(x - 6, y - 6, 12, 12);
            GameCanvas.smallFont.drawString(GameCanvas.graphics, char1, x + 0, y, 3);
            x += 12;
        }

    }

    private static void drawFlashMessage() {
        // Runs for nine frames. The amount is drawn only on the even counts, giving four blinks,
        // and on the tenth call the state moves to 105. The halved price uses integer division.
        GameCanvas.flashCounter++;
        if (GameCanvas.flashCounter < 10) {
            GameCanvas.graphics.setColor(0x000000);
            GameCanvas.graphics.fillRect(0, 90, 176, 22);
            GameCanvas.graphics.setColor(0xA1B1E1);
            GameCanvas.graphics.fillRect(0, 90, 176, 1);
            GameCanvas.graphics.fillRect(0, 112, 176, 1);
            GameCanvas.graphics.setClip(0, 90, 176, 22);
            // blink: draw the text on every other frame
            if (GameCanvas.flashCounter % 2 == 0) {
                GameCanvas.alertFont.drawString(GameCanvas.graphics, (new StringBuffer()).append("-$").append(GameCanvas.priceTable[1][2] / 2).toString(), 88, 100, 3);
            }
        } else {
            GameCanvas.state = 105;
        }
    }

    static void update() {
        drawLayers();
        if (GameCanvas.debugKeys) {
            if (GameCanvas.practiceMode) {
                // Debug keys change money only in practice mode.
                if (isKeyRepeated(128)) {
                    GameCanvas.player.money += 1000;
                    updateMoneyText();
                } else if (isKeyRepeated(2)) {
                    GameCanvas.player.money -= 100;
                    updateMoneyText();
                }
            }
        }
        // While bit 2 is set, the state machine is paused until the transition ends. The bit is
        // then cleared, since -3 masks off only that bit, and the game is reset.
        if ((GameCanvas.flags & 2) != 0) {
            if (GameCanvas.transition.isDone()) {
                GameCanvas.flags &= -3;
                resetGame2();
            }
            return;
        }
        switch (GameCanvas.state) {
            case 300:
                runStage();
                break;

            case 301:
                GameCanvas.updateBetting();
                break;

            case 302:
                GameCanvas.updateDealing();
                break;

            case 303:
                GameCanvas.updatePlayerTurn();
                break;

            case 304:
                GameCanvas.updateDealerTurn();
                break;

            case 305:
                GameCanvas.updateSettle();
                break;

            case 306:
                GameCanvas.updatePayout();
                break;

            case 307:
                GameCanvas.updateRoundEnd();
                break;

            case 308:
                GameCanvas.updateMenu();
                break;

            case 309:
                GameCanvas.updatePause();
                break;

            case 310:
                updateResult();
                break;
            // Falls through to default, which does nothing.
            case 312:
                checkLevelStart();
            default:
                break;
        }
        if (GameCanvas.needsRepaint()) {
            GameCanvas.graphics.setClip(0, 0, 176, 204);
            processState(true, true);
        }
    }

    // Redraws every layer whose bit is set in the redraw mask.
    private static void drawLayers() {
        // Nothing is drawn unless the mask holds more than the base value. Layers are drawn in
        // this order, so later ones cover earlier ones and the result screen ends on top.
        if (GameCanvas.redrawMask > GameCanvas.redrawBase) {
            if ((GameCanvas.redrawMask & 1) != 0) {
                drawScene2();
            }
            if ((GameCanvas.redrawMask & 16) != 0) {
                GameCanvas.drawPlayerCards();
            }
            if ((GameCanvas.redrawMask & 256) != 0) {
                GameCanvas.drawDealerCards();
            }
            if ((GameCanvas.redrawMask & 16384) != 0) {
                GameCanvas.drawMenuBar(GameCanvas.graphics);
            }
            if ((GameCanvas.redrawMask & 128) != 0) {
                GameCanvas.drawChips();
            }
            if ((GameCanvas.redrawMask & 0x40000000) != 0) {
                GameCanvas.drawOverlay(GameCanvas.graphics);
            }
            if ((GameCanvas.redrawMask & 8192) != 0) {
                GameCanvas.drawEffects();
            }
            if ((GameCanvas.redrawMask & 16777216) != 0) {
                GameCanvas.drawMessages();
            }
            if ((GameCanvas.redrawMask & 2048) != 0) {
                drawFooter(GameCanvas.graphics);
            }
            if ((GameCanvas.redrawMask & 4096) != 0) {
                GameCanvas.drawSideInfo();
            }

            if ((GameCanvas.redrawMask & 1024) != 0) {
                drawHeader(GameCanvas.graphics);
            }
            if ((GameCanvas.redrawMask & 268435456) != 0) {
                GameCanvas.drawPopup();
            }

            if ((GameCanvas.redrawMask & 2) != 0) {
                GameCanvas.drawCursorLayer();
            }
            if ((GameCanvas.redrawMask & 134217728) != 0) {
                drawResult(GameCanvas.graphics);
            }
        }
    }

    // Loads the table one step per frame, then switches to the level start state.
    private static void runStage() {
        // Runs one step per frame and shows progress out of 18. Steps 0 to 10 load resources 0 to
        // 10; step 17 only advances the counter.
        GameCanvas.drawLoading(GameCanvas.loadingStep, 18);
        if (GameCanvas.loadingStep < 11) {
            GameCanvas.loadResource(GameCanvas.loadingStep);
        } else if (GameCanvas.loadingStep == 11) {
            GameCanvas.centerSprite = new Dialog();
            GameCanvas.centerSprite.resource = findCachedResource(141);
            GameCanvas.centerSprite.setAnimation(0);
            Font font = GameCanvas.centerSprite.resource;
            GameCanvas.centerSprite.x = 88;
            GameCanvas.centerSprite.y = 102;
            // The copy is built on the same font resource as centerSprite.
            GameCanvas.centerCopy = new Dialog(font, 88, 102, null);
        } else if (GameCanvas.loadingStep == 12) {
            GameCanvas.cornerSprite = new Dialog();
            GameCanvas.cornerSprite.resource = findCachedResource(139);
            GameCanvas.cornerSprite.setAnimation(0);
            GameCanvas.cornerSprite.x = 25;
            GameCanvas.cornerSprite.y = 50;
        } else if (GameCanvas.loadingStep == 13) {
            // centerMarker must already exist before this step.
            GameCanvas.centerMarker.x = 88;
            GameCanvas.centerMarker.y = 102;
        } else if (GameCanvas.loadingStep == 14) {
            GameCanvas.markerSprite = new Dialog();
            GameCanvas.markerSprite.resource = GameCanvas.markerResource;
            GameCanvas.markerSprite.setAnimation(2);
        } else if (GameCanvas.loadingStep == 15) {
            GameCanvas.tableResource = findCachedResource(138);
            GameCanvas.tokenResource = findCachedResource(118);
            GameCanvas.panelResource = findCachedResource(116);
            GameCanvas.iconResource = findCachedResource(140);
            GameCanvas.setupTable();
        } else if (GameCanvas.loadingStep == 16) {
            for (int i = 0; i < 9; i++) {
                GameCanvas.initSeat(i);
            }
        } else if (GameCanvas.loadingStep == 18) {
            // Final step: reset scroll and cursor, rebuild the player, round log and hint strings,
            // then hand over to state 312.
            if (GameCanvas.restartPending) {
                GameCanvas.restartPending = false;
            }
            if (!GameCanvas.practiceMode) {
                GameCanvas.autoAdvance = false;
            }
            GameCanvas.exitMode = 0;
            GameCanvas.scrollX = GameCanvas.minScrollX;
            GameCanvas.scrollY = GameCanvas.minScrollY;
            GameCanvas.cursorArea = 0;
            GameCanvas.cursorX = 0;
            GameCanvas.cursorY = 0;

            GameCanvas.player.reset();
            GameCanvas.cachedGrid = null;
            GameCanvas.player.prepare();
            resetLinks();
            GameCanvas.roundLog = new byte[10];
            GameCanvas.logCount = 0;
            GameCanvas.logIndex = 0;
            GameCanvas.hintTitles = new String[20];
            GameCanvas.hintTexts = new String[20];
            for (int i = 0; i < GameCanvas.hintTitles.length; i++) {
                GameCanvas.hintTitles[i] = getTableString(3, 106 + i);
                GameCanvas.hintTexts[i] = getTableString(3, 125 + i);
            }
            closeDataFile();
            GameCanvas.loadingStep = 0;
            GameCanvas.waiting = false;
            GameCanvas.dealing = false;
            GameCanvas.state = 312;
            GameCanvas.resetRound();
            GameCanvas.needsRedraw = true;
            GameCanvas.resetInput();

        }
        GameCanvas.loadingStep++;
    }

    private static void freeResources() {
        // Each field is set to null after it is released, so no later draw or load reuses a
        // released resource.
        releaseResource(GameCanvas.tableResource);
        GameCanvas.tableResource = null;
        releaseResource(GameCanvas.tokenResource);
        GameCanvas.tokenResource = null;
        releaseResource(GameCanvas.panelResource);
        GameCanvas.panelResource = null;
        releaseResource(GameCanvas.iconResource);
        GameCanvas.iconResource = null;

        if (GameCanvas.spareSprite != null) {
            releaseResource(GameCanvas.spareSprite.resource);
            GameCanvas.spareSprite = null;
        }
        if (GameCanvas.centerSprite != null) {
            releaseResource(GameCanvas.centerSprite.resource);
            GameCanvas.centerSprite = null;
        }
        if (GameCanvas.cornerSprite != null) {
            releaseResource(GameCanvas.cornerSprite.resource);
            GameCanvas.cornerSprite = null;
        }
        if (GameCanvas.centerMarker != null) {
            releaseResource(GameCanvas.centerMarker.resource);
            GameCanvas.centerMarker = null;
        }
        if (GameCanvas.markerSprite != null) {
            releaseResource(GameCanvas.markerSprite.resource);
            GameCanvas.markerSprite = null;
        }
        if (GameCanvas.centerCopy != null) {
            releaseResource(GameCanvas.centerCopy.resource);
            GameCanvas.centerCopy = null;
        }
        if (GameCanvas.activeSprites != null) {
            GameCanvas.activeSprites.removeAllElements();
        }
        if (GameCanvas.activeEffects != null) {
            GameCanvas.activeEffects.removeAllElements();
        }
        if (GameCanvas.activeChips != null) {
            GameCanvas.activeChips.removeAllElements();
        }
        GameCanvas.releaseCards();
        // A zero mask stops drawLayers from drawing anything until a new mask is set.
        GameCanvas.redrawMask = 0;
        GameCanvas.levelInfo = null;
        System.gc();

    }

    private static void checkLevelStart() {
        // The player needs at least requirements[4] of the current level to start. Below that,
        // practice mode shows the summary and normal play resets.
        if (GameCanvas.player.money < GameCanvas.levels[GameCanvas.levelIndex].requirements[4]) {
            if (GameCanvas.practiceMode) {
                showSummaryMenu();
            } else {
                resetGame2();

            }
        } else {
            GameCanvas.setMenuMode(1);
            // show the one-time hint dialog before the first round
            if (!GameCanvas.practiceMode && (GameCanvas.shownHints & 8192) == 0) {
                GameCanvas.clearDialog();
                GameCanvas.showDialog(new String[]{getTableString(3, 65)}, 38, 52, 100, 100, new int[]{1},
                        1);
                GameCanvas.shownHints |= 0x2000;
            } else {
                if (!GameCanvas.popupShown && !GameCanvas.menuShown) {
                    GameCanvas.startRound();
                }
            }
        }
    }

    /**
     * Always six entries, all set to -1.
     */
    static void resetLinks() {
        GameCanvas.links = new int[6];
        for (int i = 0; i < GameCanvas.links.length; i++) {
            GameCanvas.links[i] = -1;
        }

    }

    static void moveCursor() {
        // Held-key acceleration: step 1 on the first press, 2 once repeatCount passes 1, 4 once it
        // passes 3. At repeatCount 1 the previous step is kept. Only vertical moves in area 2 use
        // the step.
        if (GameCanvas.repeatCount == 0) {
            GameCanvas.cursorStep = 1;
        }
        if (GameCanvas.repeatCount > 1) {
            GameCanvas.cursorStep = 2;
        }
        if (GameCanvas.repeatCount > 3) {
            GameCanvas.cursorStep = 4;
        }
        int state = GameCanvas.cursorArea;
        int x = GameCanvas.cursorX;
        int y = GameCanvas.cursorY;
        if (isKeyRepeated(1024) || isKeyRepeated(4)) {
            // While a key is held, the cursor stops at these edges instead of wrapping or crossing
            // into another area; a fresh press still crosses.
            if (GameCanvas.repeatCount > 1) {
                if (GameCanvas.cursorY == 0) {
                    if (state == 0 || state == 3 || state == 5) {
                        return;
                    }
                }
            }

            if (state == 2) {
                GameCanvas.cursorY -= GameCanvas.cursorStep;
            } else {
                GameCanvas.cursorY--;
            }
            if (GameCanvas.cursorY < 0) {
                moveUp();
            }
        } else if (isKeyRepeated(2048) || isKeyRepeated(256)) {
            if (GameCanvas.repeatCount > 1) {
                if ((state == 4) || (state == 3 && GameCanvas.cursorY == 2) || (state == 5 && GameCanvas.cursorY == 5)) {
                    return;
                }
            }
            if (state == 2) {
                GameCanvas.cursorY += GameCanvas.cursorStep;
            } else {
                GameCanvas.cursorY++;
            }
            // In area 2 a step of 2 or 4 can overshoot the last row by more than one; moveDown
            // handles it by jumping to row 0.
            if (GameCanvas.cursorY > GameCanvas.areaMaxY[GameCanvas.cursorArea]) {
                moveDown();
            }
        } else if (isKeyRepeated(4096) || isKeyRepeated(16)) {
            if (GameCanvas.repeatCount > 1) {
                if (GameCanvas.cursorX == 0) {
                    if (state == 4 || state == 5) {
                        return;
                    }
                }
            }

            // In compact layout area 0 has one fixed column, so left and right are ignored there.
            if (GameCanvas.compactLayout && GameCanvas.cursorArea == 0) {
            } else {
                GameCanvas.cursorX--;
                if (GameCanvas.cursorX < 0) {
                    moveLeft();
                }
            }
        } else if (isKeyRepeated(8192) || isKeyRepeated(64)) {
            if (GameCanvas.repeatCount > 1) {
                if (GameCanvas.cursorX == 2 && state == 4) {
                    return;
                } else {
                    if (GameCanvas.cursorX == 5 && state == 2) {
                        return;
                    }
                }
            }

            if (GameCanvas.compactLayout && GameCanvas.cursorArea == 0) {

            } else {
                GameCanvas.cursorX++;
                if (GameCanvas.cursorX > GameCanvas.areaMaxX[GameCanvas.cursorArea]) {
                    moveRight();
                }
            }
        }

        int m = 0;

        // The old area and position were saved above so the old cursor can be erased before the
        // new one is drawn; nothing is redrawn if the cursor did not move.
        if (state != GameCanvas.cursorArea || y != GameCanvas.cursorY) {
            GameCanvas.cursorScreenY = computeY(GameCanvas.cursorArea, GameCanvas.cursorY);
            m = 1;
        }

        if (state != GameCanvas.cursorArea || x != GameCanvas.cursorX) {
            GameCanvas.cursorScreenX = computeX(GameCanvas.cursorArea, GameCanvas.cursorX);
            m = 1;
        }

        if (m != 0) {
            GameCanvas.eraseCursor(state, x, y);
            GameCanvas.drawCursor(GameCanvas.cursorArea, GameCanvas.cursorX, GameCanvas.cursorY);
            updateStatusText();
            GameCanvas.refreshBetInfo();
        }
    }

    /**
     * Areas 0 to 2 offset by one whole cell, the other areas by half a cell, then shift 1 px left.
     * Example with areaLeft 10, cellWidth 12, column 2 and no table offset: area 2 gives
     * 10+12+24-1 = 45, area 3 gives 10+6+24-1 = 39.
     */
    static int computeX(int area, int col) {
        int pos;
        if (area == 2 || area == 1) {
            pos = GameCanvas.areaLeft[area] + GameCanvas.cellWidth[area] + GameCanvas.cellWidth[area] * col + GameCanvas.tableOffsetX;
        } else if (area == 0) {
            if (GameCanvas.compactLayout) {
                // Compact layout ignores the column and always uses the column-1 position.
                pos = GameCanvas.areaLeft[area] + GameCanvas.cellWidth[area] + GameCanvas.cellWidth[area] + GameCanvas.tableOffsetX;
            } else {
                pos = (GameCanvas.areaLeft[area] + GameCanvas.cellWidth[area] + GameCanvas.cellWidth[area] * col + GameCanvas.tableOffsetX);
            }
        } else {
            pos = GameCanvas.areaLeft[area] + (GameCanvas.cellWidth[area] >> 1) + GameCanvas.cellWidth[area] * col + GameCanvas.tableOffsetX;
        }
        pos -= 1;

        return pos;
    }

    /**
     * Same layout rule as computeX, with a 3 px upward shift instead of 1.
     */
    static int computeY(int area, int row) {
        int pos = 0;

        if (area == 2 || area == 1 || area == 0) {
            pos = GameCanvas.areaTop[area] + GameCanvas.cellHeight[area] + GameCanvas.cellHeight[area] * row + GameCanvas.tableOffsetY;
        } else {
            pos = GameCanvas.areaTop[area] + (GameCanvas.cellHeight[area] >> 1) + GameCanvas.cellHeight[area] * row + GameCanvas.tableOffsetY;
        }
        pos -= 3;
        return pos;
    }

    private static void moveUp() {
        // An entry of -1 means there is no area above, so the cursor wraps to the bottom row of
        // the same area.
        if (GameCanvas.prevAreaY[GameCanvas.cursorArea] == -1) {
            GameCanvas.cursorY = GameCanvas.areaMaxY[GameCanvas.cursorArea];
            return;
        }
        GameCanvas.cursorArea = GameCanvas.prevAreaY[GameCanvas.cursorArea];
        GameCanvas.cursorY = GameCanvas.areaMaxY[GameCanvas.cursorArea];

        // Columns are rescaled between areas of different widths: entering area 0 halves the
        // column, or pins it to 0 in compact layout; entering area 2 doubles it.
        switch (GameCanvas.cursorArea) {
            case 0:
                if (GameCanvas.compactLayout) {
                    GameCanvas.cursorX = 0;
                } else {
                    GameCanvas.cursorX = GameCanvas.cursorX >> 1;
                }
                break;
            case 2:
                GameCanvas.cursorX = GameCanvas.cursorX << 1;
                break;
        }
    }

    private static void moveDown() {
        // An entry of -1 means there is no area below, so the cursor wraps to row 0 of the same
        // area.
        if (GameCanvas.nextAreaY[GameCanvas.cursorArea] == -1) {
            GameCanvas.cursorY = 0;
            return;
        }
        GameCanvas.cursorArea = GameCanvas.nextAreaY[GameCanvas.cursorArea];
        GameCanvas.cursorY = 0;
        // Entering area 1 doubles the column and entering area 4 halves it.
        switch (GameCanvas.cursorArea) {
            case 1:
                GameCanvas.cursorX = GameCanvas.cursorX << 1;
                break;

            case 4:
                GameCanvas.cursorX = GameCanvas.cursorX >> 1;
                break;
        }
    }

    private static void moveLeft() {
        // With no area to the left, the cursor wraps to the last column of the same area.
        if (GameCanvas.prevAreaX[GameCanvas.cursorArea] == -1) {
            GameCanvas.cursorX = GameCanvas.areaMaxX[GameCanvas.cursorArea];
            return;
        }
        GameCanvas.cursorArea = GameCanvas.prevAreaX[GameCanvas.cursorArea];
        GameCanvas.cursorX = GameCanvas.areaMaxX[GameCanvas.cursorArea];
        // Rows are rescaled because the areas have different row counts: entering area 2
        // multiplies by 4, area 3 divides by 8, area 5 doubles. Example: row 1 entering area 2
        // becomes row 4.
        switch (GameCanvas.cursorArea) {
            case 2:
                GameCanvas.cursorY = GameCanvas.cursorY << 2;
                break;
            case 3:
                GameCanvas.cursorY = GameCanvas.cursorY >> 3;
                break;
            case 5:
                GameCanvas.cursorY = GameCanvas.cursorY << 1;
                break;
        }

    }

    private static void moveRight() {
        // With no area to the right, the cursor wraps to column 0 of the same area.
        if (GameCanvas.nextAreaX[GameCanvas.cursorArea] == -1) {
            GameCanvas.cursorX = 0;
            return;
        }
        GameCanvas.cursorArea = GameCanvas.nextAreaX[GameCanvas.cursorArea];
        GameCanvas.cursorX = 0;
        // Mirror of moveLeft's scaling: entering area 2 multiplies by 8, area 3 halves, area 5
        // divides by 4.
        switch (GameCanvas.cursorArea) {
            case 2:
                GameCanvas.cursorY = GameCanvas.cursorY << 3;
                break;

            case 3:
                GameCanvas.cursorY = GameCanvas.cursorY >> 1;
                break;
            case 5:
                GameCanvas.cursorY = GameCanvas.cursorY >> 2;
                break;
        }
    }

    static void scrollTo(final int x, final int y, boolean update) {
        // Targets are clamped to the scroll range; with update set the position eases toward the
        // target by one step per call, otherwise it jumps there.
        if (x != GameCanvas.scrollX) {
            int nextX = x;
            if (nextX < GameCanvas.minScrollX) {
                nextX = GameCanvas.minScrollX;
            } else {
                if (nextX > GameCanvas.maxScrollX) {
                    nextX = GameCanvas.maxScrollX;
                }
            }
            if (update) {
                GameCanvas.scrollX += GameCanvas.scrollStep(GameCanvas.scrollX, nextX, 2, 100);
            } else {
                GameCanvas.scrollX = nextX;
            }
        }
        if (y != GameCanvas.scrollY) {
            int nextY = y;
            if (nextY < GameCanvas.minScrollY) {
                nextY = GameCanvas.minScrollY;
            } else {
                if (nextY > GameCanvas.maxScrollY) {
                    nextY = GameCanvas.maxScrollY;
                }
            }
            if (update) {
                GameCanvas.scrollY += GameCanvas.scrollStep(GameCanvas.scrollY, nextY, 2, 100);
            } else {
                GameCanvas.scrollY = nextY;
            }
        }

    }

    /**
     * Keeps the sign; magnitudes up to 20 pass unchanged and anything larger becomes 40. Example:
     * 15 stays 15, -30 becomes -40, 0 stays 0.
     */
    static int clampStep(int v) {
        int val = v > 0 ? v : -v;
        if (val > 20) {
            val = 40;
        }
        return v > 0 ? val : -val;
    }

    static void updateStatusText() {
        GameCanvas.statusText = new StringBuffer().append(GameCanvas.hintTitles[GameCanvas.hintIndex]).append(GameCanvas.hintTexts[GameCanvas.hintIndex]).toString();
        GameCanvas.betLabels = new String[4];
        GameCanvas.betLabelCount = 0;

        int area = GameCanvas.cursorArea;
        int cx = GameCanvas.cursorX;
        int cy = GameCanvas.cursorY;
        // betLabels holds four entries, so the player plus the rules that have a non-zero bet on
        // this cell must not exceed four. betLabelWidth follows the last label added.
        if (GameCanvas.player.bets != null) {
            if (GameCanvas.player.bets[area][cx][cy] != 0) {
                GameCanvas.betLabels[GameCanvas.betLabelCount] = (new StringBuffer()).append(getTableString(4, 4)).append("\n$").append(GameCanvas.player.bets[area][cx][cy]).toString();
                GameCanvas.betLabelWidth = digitWidth(GameCanvas.player.bets[area][cx][cy]);
                GameCanvas.betLabelCount++;
            }
        }
        for (int i = 0; i < GameCanvas.rules.size(); i++) {
            Rule r = (Rule) (GameCanvas.rules.elementAt(i));

            if (r.bets != null) {
                if (r.bets[area][cx][cy] != 0) {
                    GameCanvas.betLabels[GameCanvas.betLabelCount] = (new StringBuffer()).append(r.name).append("\n$").append(r.bets[area][cx][cy]).toString();
                    GameCanvas.betLabelWidth = digitWidth(r.bets[area][cx][cy]);
                    GameCanvas.betLabelCount++;
                }
            }
        }

    }

    /**
     * 28 px plus 3 px per digit after the first. Example: 5 gives 28, 250 gives 34; zero and
     * negative values give 28.
     */
    private static int digitWidth(int num) {
        int len = 28;
        while ((num / 10) > 0) {
            len += 3;
            num /= 10;
        }
        return len;
    }

    private static void drawFooter(Graphics g) {
        g.setClip(0, 188, 176, 16);

        GameCanvas.drawPanel(g, 0, 186, 176, 18);
        g.setColor(0xA1B1E1);
        g.drawLine(0, 188, 176, 188);
        g.setClip(0, 0, 176, 204);
        GameCanvas.mainFont.style = 0;
        // The status text shows for 40 frames out of every 80, and the fixed line fills the other
        // 40.
        if (GameCanvas.statusText != null && GameCanvas.frameCounter % 80 < 40) {
            GameCanvas.mainFont.drawString(g, GameCanvas.statusText, 88, 192, 17);
        } else {
            GameCanvas.mainFont.drawString(g, getTableString(3, 144), 88, 192, 17);
        }

        if (GameCanvas.betLabelCount != 0 && GameCanvas.state == 301) {
            String str = "";
            if (GameCanvas.betLabelCount != 0) {
                // The popup sits to the right of the marker and is vertically centred on it: 10 px
                // per line plus 4. Example: 3 labels give a height of 34 and popupY = markerY -
                // 22.
                GameCanvas.popupX = GameCanvas.markerX + 15 + 30 + 17;
                GameCanvas.popupHeight = GameCanvas.betLabelCount * 10 + 4;
                GameCanvas.popupY = GameCanvas.markerY - 5 - GameCanvas.popupHeight / 2;
            }
            for (int i = 0; i < GameCanvas.betLabelCount; i++) {
                str = (new StringBuffer()).append(str).append(GameCanvas.betLabels[i]).toString();
                if (i < GameCanvas.betLabelCount - 1) {
                    str = (new StringBuffer()).append(str).append("\n").toString();
                }
            }
            GameCanvas.drawTextBox(GameCanvas.graphics, str, GameCanvas.smallFont, GameCanvas.popupX, GameCanvas.popupY + 5,
                    GameCanvas.betLabelWidth, -1, -1);
            // The counter goes back to 1 each time it reaches a multiple of 10, which also moves
            // the status-text blink above, since both read frameCounter.
            if (GameCanvas.frameCounter % 10 == 0) {
                if (GameCanvas.popupLine + 1 < GameCanvas.betLabelCount) {
                    GameCanvas.popupLine++;
                } else {
                    GameCanvas.popupLine = 0;
                }
                GameCanvas.frameCounter = 1;
            }
        }
        if (GameCanvas.gameMode == 1 || GameCanvas.gameMode == 2) {
            GameCanvas.drawBox(g, 2, 172, 74, 14, false);
            GameCanvas.mainFont.style = 0;
            GameCanvas.mainFont.drawString(g, (new StringBuffer())
                    .append("")
                    .append((GameCanvas.roundNumber == 1) ? getTableString(3, 70) : getTableString(4, 10))
                    .append(" : ")
                    .append(GameCanvas.roundNumber).append("/").append(GameCanvas.levelInfo[8])
                    .toString(),
                    39, 175, 17);
        }

    }

    static void updateMoneyText() {
        GameCanvas.moneyText = (new StringBuffer()).append("$").append(GameCanvas.player.money).toString();
        GameCanvas.betText = (new StringBuffer()).append("$").append(GameCanvas.player.totalBet).toString();
    }

    private static void drawHeader(Graphics g) {
        g.setClip(0, 0, 176, 18);
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 18);
        g.setColor(0xA1B1E1);
        g.drawLine(0, 17, 176, 17);
        GameCanvas.mainFont.style = 0;
        GameCanvas.mainFont.drawString(g, GameCanvas.moneyText, 13, 4, 20);
        GameCanvas.mainFont.drawString(g, GameCanvas.betText, 162, 4, 24);
        // iconSet counts from 1 and each set spans 47 frames. Example: set 1 draws frames 41 and
        // 42, set 2 draws frames 88 and 89.
        GameCanvas.headerIcons.drawFrame(g, 41 + (GameCanvas.iconSet - 1 + 0) * 47, 0, 0, 0, 0, 0);
        GameCanvas.headerIcons.drawFrame(g, 42 + (GameCanvas.iconSet - 1 + 0) * 47, 176, 0, 0, 0, 0);
    }

    static void drawScene2() {
        // The background is loaded on first use. drawingScene is set only while this scene is
        // being drawn.
        if (GameCanvas.background == null) {
            GameCanvas.loadBackground();
        }
        GameCanvas.drawingScene = true;
        GameCanvas.graphics.setClip(0, 18, 176, 186);
        GameCanvas.graphics.drawImage(GameCanvas.background, 47 - GameCanvas.scrollX, -GameCanvas.scrollY, 20);
        GameCanvas.tableResource.drawFrame(GameCanvas.graphics, 7, -GameCanvas.scrollX + GameCanvas.minScrollX, -GameCanvas.scrollY, 0, 0, 0);
        GameCanvas.tableResource.drawFrame(GameCanvas.graphics, 0, 30 - GameCanvas.scrollX, 280 - GameCanvas.scrollY, 0, 0, 0);
        GameCanvas.tableResource.drawFrame(GameCanvas.graphics, 1, 30 - GameCanvas.scrollX, 140 - GameCanvas.scrollY, 0, 0, 0);
        for (int i = 0; i < 3; i++) {
            int index = GameCanvas.tokenFrames[i];
            // A negative frame index hides that token; token frames are spaced two apart.
            if (index >= 0) {
                GameCanvas.tokenResource.drawFrame(GameCanvas.graphics, index * 2, 185 - GameCanvas.scrollX,
                        GameCanvas.tokenY[i] - 25 - GameCanvas.scrollY, 0, 0, 0);
            }
        }

        GameCanvas.drawingScene = false;
    }

    // Sorts both arrays by value, largest first, and returns the new position of the original first entry.
    static int sortDescending(int[] values, int[] ids) {
        GameCanvas.topIndex = 0;
        for (int i = 0; i < values.length; i++) {
            for (int j = i + 1; j < values.length; j++) {
                if (values[j] > values[i]) {
                    int tempV = values[i];
                    values[i] = values[j];
                    values[j] = tempV;
                    int tempId = ids[i];
                    ids[i] = ids[j];
                    ids[j] = tempId;
                    // Whenever a swap moves the tracked entry, follow it to its new slot.
                    if (i == GameCanvas.topIndex) {
                        GameCanvas.topIndex = j;
                    } else {
                        if (j == GameCanvas.topIndex) {
                            GameCanvas.topIndex = i;
                        }
                    }
                }
            }
        }
        return GameCanvas.topIndex;
    }

    static boolean checkGameOver() {
        // Money of zero or less ends a normal game; practice mode never ends here.
        if (GameCanvas.player.money <= 0 && !GameCanvas.practiceMode) {
            GameCanvas.roundInProgress = false;
            GameCanvas.bankruptNoticeShown = false;
            resetGame();
            GameCanvas.resetInput();
            GameCanvas.gameOver();
            return true;
        }
        return false;
    }

    private static void resetGame() {
        GameCanvas.chances = 4;
        GameCanvas.roundCount = 0;
        // lastMoney matches the starting money so a fresh game starts with no change recorded.
        GameCanvas.player.money = 200;
        GameCanvas.lastMoney = 200;
        GameCanvas.stageCount = 0;
        GameCanvas.winCount = 0;
        GameCanvas.loadingStep = 0;
        GameCanvas.roundWins = new int[4];
        GameCanvas.roundLosses = new int[4];
        GameCanvas.resetStats();
        GameCanvas.firstGame = true;
        GameCanvas.continued = false;
        GameCanvas.restartPending = false;
        GameCanvas.selectedItem = -1;
        GameCanvas.shownHints = 0;
        GameCanvas.bonus = 0;
        GameCanvas.streak = 0;
    }

    static void showResult() {
        GameCanvas.state = 310;
        GameCanvas.resultMessage = getTableString(3, 58);
        // Only the result layer is redrawn, and frameCounter restarts the 30-frame timeline used
        // by updateResult and drawResult.
        GameCanvas.redrawMask = 134217728;
        GameCanvas.frameCounter = 0;
    }

    static void updatePhase() {
        // Auto-advance applies only outside practice mode. exitMode 0 frees the table, 1 releases
        // resources, 2 quits, and any other value does nothing.
        if (GameCanvas.autoAdvance && !GameCanvas.practiceMode) {
            advanceAll();
        } else {
            if (GameCanvas.exitMode == 0) {
                GameCanvas.cleanup();
                freeResources();
            } else {
                if (GameCanvas.exitMode == 1) {
                    releaseResources();
                } else {
                    if (GameCanvas.exitMode == 2) {
                        GameCanvas.quitGame();
                    }
                }
            }
        }
    }

    private static void updateResult() {
        // Input is ignored for the first 30 frames. At frame 30 the message changes once, guarded
        // by bankruptNoticeShown.
        if (GameCanvas.frameCounter < 30) {
            return;
        }
        if (GameCanvas.frameCounter == 30) {
            if (!GameCanvas.bankruptNoticeShown) {
                GameCanvas.bankruptNoticeShown = true;
                GameCanvas.resultMessage = getTableString(3, 59);
                GameCanvas.playSound(10, 1);
            }
        }
        // Either key in the mask restarts: stats are reset before the phase change, then drawing
        // goes back to the base mask and the game-over image is released.
        if (isKeyRepeated(16416)) {
            resetGame();
            updatePhase();
            startGame(1);
            GameCanvas.redrawMask = GameCanvas.redrawBase;
            releaseResource(GameCanvas.gameOverResource);
            GameCanvas.gameOverResource = null;
        }
    }

    private static void drawResult(Graphics g) {
        GameCanvas.drawPanel(g, 0, 0, 176, 204);
        GameCanvas.mainFont.style = 0;
        // Text alone for the first 30 frames, then the game-over image, which is loaded on first
        // use. The prompt blinks 3 frames on and 3 off.
        if (GameCanvas.frameCounter <= 30) {
            GameCanvas.mainFont.drawWrapped(g, GameCanvas.resultMessage, 88, 100, 176, 17);
        } else {
            if (GameCanvas.gameOverResource == null) {
                GameCanvas.gameOverResource = findCachedResource(107);
                closeDataFile();
            }
            GameCanvas.gameOverResource.drawFrame(GameCanvas.graphics, 0, 88, 102, 0, 0, 0);
            GameCanvas.mainFont.drawString(g, getTableString(3, 57),
                    88,
                    20, 17);
            GameCanvas.smallFont.drawWrapped(g, GameCanvas.resultMessage, 88, 135, 176, 17);
            // blinking prompt
            if (GameCanvas.frameCounter % 6 < 3) {
                GameCanvas.smallFont.drawString(g, getTableString(3, 53),
                        88,
                        199, 33);
            }

        }
    }
}
