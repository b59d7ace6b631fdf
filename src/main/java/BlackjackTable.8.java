final class BlackjackTable {

    private static void advanceTurn2()
    {
        BlackjackGame.roundNumber++;
        int i;
        TablePlayer cardFace;
        // i drops to 0 as soon as an opponent still has chips left
        for(i = 1; i < 2; i++) {
            for(int j = 0; j < BlackjackGame.opponents.size(); j++) {
                if((cardFace = (TablePlayer)BlackjackGame.opponents.elementAt(j)).chips != 0)
                {
                    i = 0;
                    break;
                }
            }

            if(i == 0) {
                break;
            }
        }

        // roundNumber was already advanced above. With ruleSettings[8] at 10, the game ends when
        // roundNumber reaches 11, not 10. It also ends when no opponent has chips, which includes
        // an empty opponent list, or when the player has none.
        if(i != 0 || BlackjackGame.roundNumber > BlackjackGame.ruleSettings[8] || BlackjackGame.player.chips <= 0) {
            // updateBestRank fills rankScores, so this compares against whatever that call last
            // left at index 0.
            BlackjackGame.playerWon = BlackjackGame.rankScores[0] == BlackjackGame.player.chips;
            BlackjackGame.state = 113;
        } else
        if(BlackjackGame.roundNumber == BlackjackGame.ruleSettings[8]) {
            BlackjackGame.lastRound = true;
            BlackjackGame.announceAnim.setAnimation(4);
            BlackjackGame.announceAnim.x = 88;
            BlackjackGame.announceAnim.y = 102;
        } else {
            BlackjackGame.state = 312;
        }
        BlackjackGame.scheduleUpdate(BlackjackGame.updateDelay);
    }

    static void resetGame2()
    {
        BlackjackGame.currentBet = 0;
        BlackjackGame.sideBet = 0;
        BlackjackGame.winnings = 0;
        BlackjackGame.roundActive = false;
        BlackjackGame.needsShuffle = true;
        int i;
        // All three animation delays get the same random value.
        BlackjackGame.animDelay3 = i = 30 + Math.abs(BlackjackGame.random.nextInt()) % 3;
        BlackjackGame.animDelay2 = i;
        BlackjackGame.animDelay1 = i;
        if(BlackjackGame.currentMode == 0) {
            BlackjackGame.clearTable();
            freeResources();
        } else
        if(BlackjackGame.currentMode == 1) {
            if(BlackjackGame.gameType == 0) {
                // Only game type 0 in mode 1 restores the starting chips.
                BlackjackGame.player.chips = BlackjackGame.startingChips[1][1];
            }
            releaseResources();
        } else
        if(BlackjackGame.currentMode == 2) {
            BlackjackGame.freeGameScreen();
            if(BlackjackGame.dealerSprite != null) {
                releaseResource(BlackjackGame.dealerSprite);
                BlackjackGame.dealerSprite = null;
            }
            if(BlackjackGame.deckSprite != null) {
                releaseResource(BlackjackGame.deckSprite);
                BlackjackGame.deckSprite = null;
            }
        }
        // The result dialog is released in every mode before moving to state 18.
        if(BlackjackGame.resultAnim != null) {
            releaseResource(BlackjackGame.resultAnim.sprite);
            BlackjackGame.resultAnim = null;
        }
        BlackjackGame.state = 18;
    }

    private static void releaseResources()
    {
        BlackjackGame.tableImage = null;
        // Each reference is nulled after release, so a second call skips it.
        if(BlackjackGame.playerAnim != null) {
            releaseResource(BlackjackGame.playerAnim.sprite);
            BlackjackGame.playerAnim = null;
        }
        if(BlackjackGame.cardSprite != null) {
            releaseResource(BlackjackGame.cardSprite);
            BlackjackGame.cardSprite = null;
        }
        if(BlackjackGame.dealerAnim != null) {
            releaseResource(BlackjackGame.dealerAnim.sprite);
            BlackjackGame.dealerAnim = null;
        }
        if(BlackjackGame.chipAnim != null) {
            releaseResource(BlackjackGame.chipAnim.sprite);
            BlackjackGame.chipAnim = null;
        }
        // gc is requested only after all references are dropped.
        System.gc();
    }

    static void drawButton(BitmapFont font, String s, int i, int j, int k, int l, boolean flag)
    {
        // odd icons sit on the right, so the button is shifted left
        if(i % 2 != 0) {
            j -= BlackjackGame.buttonWidth;
        }
        BlackjackGame.graphics.setColor(flag ? 0xffffff : 0);
        // The fill is offset one pixel right and down from the outline; flag swaps the fill and
        // outline colours.
        BlackjackGame.graphics.fillRect(j + 1, k + 1, BlackjackGame.buttonWidth, BlackjackGame.buttonHeight);
        BlackjackGame.graphics.setColor(flag ? 0 : 0xffffff);
        BlackjackGame.graphics.drawRoundRect(j, k, BlackjackGame.buttonWidth - 1, BlackjackGame.buttonHeight - 1, 2, 2);
        // Icon index -1 draws no icon. Odd icons go right of the button, even ones 6 pixels to its
        // left.
        if(i != -1) {
            BlackjackGame.buttonIcons.drawFrame(BlackjackGame.graphics, i, i % 2 != 0 ? j + BlackjackGame.buttonWidth : j - 6, k + (BlackjackGame.buttonHeight - 7) / 2, 0, 0, 0);
        }
        // Only textFont has its colour reset here; other fonts draw in their current colour.
        if(font == BlackjackGame.textFont) {
            font.colorIndex = 0;
        }
        font.drawString(BlackjackGame.graphics, s, (j + BlackjackGame.buttonWidth / 2) + 1, k + BlackjackGame.buttonHeight / 2, 3);
    }

    private static void drawScoreBox(int i, int j, int k, int l)
    {
        BlackjackGame.graphics.setColor(0);
        BlackjackGame.graphics.fillRect(i + 1, j + 1, k, l);
        BlackjackGame.graphics.setColor(0xa1b1e1);
        BlackjackGame.graphics.drawRoundRect(i, j, k - 1, l - 1, 2, 2);
        BlackjackGame.titleFont.colorIndex = 0;
        // Round 1 and earlier use a different label string from later rounds.
        BlackjackGame.titleFont.drawString(BlackjackGame.graphics, (new StringBuffer()).append("").append(BlackjackGame.roundNumber <= 1 ? getTableString(3, 70) : getTableString(4, 10)).append(" : ").append(BlackjackGame.roundNumber).append("/").append(BlackjackGame.totalRounds).toString(), i + k / 2, j + 3, 17);
    }

    static void scrollText()
    {
        if(BlackjackGame.subState == 0)
        {
            if(BlackjackGame.creditLines == null)
            {
                // 66 lines come from table 2, entries 53 to 118. This count must match the 66 used
                // when drawing and when ending the scroll.
                BlackjackGame.creditLines = new String[66];
                for(int i = 0; i < BlackjackGame.creditLines.length; i++)
                {
                    BlackjackGame.creditLines[i] = getTableString(2, 53 + i);
                    if(i == 1)
                    {
                        StringBuffer stringbuffer = new StringBuffer();
                        String as[] = BlackjackGame.creditLines;
                        as[i] = stringbuffer.append(as[i]).append(BlackjackGame.versionText).toString();
                    }
                }

            }
            BlackjackGame.scrollLine = 0;
            // Starting at -144 puts the first line at y = 40 + 144 = 184, the bottom edge of the
            // 144-pixel clip, so the text scrolls in from below.
            BlackjackGame.scrollOffset = -144;
            BlackjackGame.subState = 1;
        } else
        if(BlackjackGame.subState == 1)
        {
            drawHeader(52);
            BlackjackGame.graphics.setClip(0, 40, 176, 144);
            BlackjackGame.titleFont.colorIndex = 0;
            // Up to 11 consecutive lines are drawn; indexes at or past 66 are skipped rather than
            // read.
            for(int j = BlackjackGame.scrollLine; j < BlackjackGame.scrollLine + 10 + 1; j++)
            {
                if(j >= 66)
                {
                    continue;
                }
                // lines ending in a space are drawn in the highlight colour
                if(BlackjackGame.creditLines[j].endsWith(" "))
                {
                    BlackjackGame.titleFont.colorIndex = 1;
                } else
                {
                    BlackjackGame.titleFont.colorIndex = 0;
                }
                BlackjackGame.titleFont.drawString(BlackjackGame.graphics, BlackjackGame.creditLines[j], 88, 40 + 16 * (j - BlackjackGame.scrollLine) - BlackjackGame.scrollOffset, 17);
            }

            BlackjackGame.scrollOffset += 2;
            // The offset starts at -144 and steps by 2, so it lands exactly on 16 after 80 frames
            // for the first line and every 8 frames after that. An odd start or step would jump
            // past this equality, and no line would ever advance.
            if(BlackjackGame.scrollOffset == 16)
            {
                BlackjackGame.scrollOffset = 0;
                if(++BlackjackGame.scrollLine >= 66)
                {
                    BlackjackGame.subState = 2;
                }
            }
            if(consumeFlag(32768))
            {
                BlackjackGame.subState = 2;
            }
        } else
        if(BlackjackGame.subState == 2)
        {
            // The lines are dropped once scrolling ends or is skipped, so the next visit rebuilds
            // them in sub-state 0.
            BlackjackGame.creditLines = null;
            System.gc();
            BlackjackGame.subState = 3;
        } else
        {
            BlackjackGame.state = BlackjackGame.getReturnState();
            BlackjackGame.subState = 0;
        }
    }

    static void selectMenu()
    {
        if(BlackjackGame.subState == 0)
        {
            BlackjackGame.helpPage = 0;
            BlackjackGame.helpTopic = 0;
            BlackjackGame.helpText = "";
            if(BlackjackGame.helpSprite == null)
            {
                BlackjackGame.helpSprite = findCachedResource(129);
            }
            if(BlackjackGame.topicOffsets == null)
            {
                BlackjackGame.topicOffsets = new int[6];
            }
            BlackjackGame.topicOffsets[0] = 0;
            // Each topic's offset is the sum of the line counts before it; counts 3, 4, 2 give
            // offsets 0, 3, 7.
            for(int i = 1; i < 6; i++)
            {
                BlackjackGame.topicOffsets[i] = 0;
                for(int j = 0; j < i; j++)
                {
                    BlackjackGame.topicOffsets[i] += BlackjackGame.topicLineCounts[j];
                }

            }

            BlackjackGame.subState = 1;
        } else
        if(BlackjackGame.subState == 1)
        {
            drawHeader(0);
            BlackjackGame.titleFont.colorIndex = 0;
            BlackjackGame.titleFont.drawString(BlackjackGame.graphics, getTableString(2, 1 + BlackjackGame.helpTopic), 88, 27, 17);
            // This compares by reference. The text is rebuilt only when helpText holds the literal
            // "", which is what every reset in this method assigns, so resets must keep using that
            // literal.
            if(BlackjackGame.helpText == "")
            {
                for(int k = 0; k < BlackjackGame.topicLineCounts[BlackjackGame.helpTopic]; k++)
                {
                    int l;
                    // Help lines start at entry 7 of table 2 plus the topic offset; entry 23 is
                    // replaced by entry 137.
                    if((l = (7 + BlackjackGame.topicOffsets[BlackjackGame.helpTopic]) + k) == 23)
                    {
                        BlackjackGame.helpText = (new StringBuffer()).append(BlackjackGame.helpText).append(getTableString(2, 137)).toString();
                    } else
                    {
                        BlackjackGame.helpText = (new StringBuffer()).append(BlackjackGame.helpText).append(getTableString(2, l)).toString();
                    }
                }

            }
            // drawPaged returns the page count, which bounds helpPage below.
            int i1 = BlackjackGame.titleFont.drawPaged(BlackjackGame.graphics, BlackjackGame.helpText, 88, 50, 176, BlackjackGame.helpPage, 10, 17);
            if(BlackjackGame.helpTopic == 3)
            {
                if(BlackjackGame.helpPage == 0)
                {
                    for(int l1 = 0; l1 < BlackjackGame.firstPageFrames.length; l1++)
                    {
                        // The offset (cardStyle - 1) * 47 picks the frame set for the chosen card
                        // style; cardStyle 1 uses the base frames.
                        BlackjackGame.helpSprite.drawFrame(BlackjackGame.graphics, BlackjackGame.firstPageFrames[l1] + ((BlackjackGame.cardStyle - 1) + 0) * 47, 88, 98, 0, 0, 0);
                        BlackjackGame.chipFont.drawString(BlackjackGame.graphics, "$10", 88, 98, 3);
                    }

                } else
                if(BlackjackGame.helpPage == 2)
                {
                    for(int i2 = 0; i2 < BlackjackGame.thirdPageFrames.length; i2++)
                    {
                        BlackjackGame.helpSprite.drawFrame(BlackjackGame.graphics, BlackjackGame.thirdPageFrames[i2] + ((BlackjackGame.cardStyle - 1) + 0) * 47, 88, 98, 0, 0, 0);
                    }

                }
            }
            if(BlackjackGame.helpPage > 0)
            {
                if(consumeFlag(1024))
                {
                    BlackjackGame.helpPage--;
                }
                BlackjackGame.canScrollUp = true;
            } else
            {
                BlackjackGame.canScrollUp = false;
            }
            // Page down works only while a later page exists; with 3 pages, helpPage stops at 2.
            if(BlackjackGame.helpPage < i1 - 1)
            {
                if(consumeFlag(2048))
                {
                    BlackjackGame.helpPage++;
                }
                BlackjackGame.canScrollDown = true;
            } else
            {
                BlackjackGame.canScrollDown = false;
            }
            if(consumeFlag(4096))
            {
                BlackjackGame.helpText = "";
                BlackjackGame.helpPage = 0;
                // Topics wrap around 0 to 5. Changing topic clears the text so it is rebuilt for
                // the new topic.
                BlackjackGame.helpTopic = --BlackjackGame.helpTopic >= 0 ? BlackjackGame.helpTopic : 5;
            }
            if(consumeFlag(8192))
            {
                BlackjackGame.helpText = "";
                BlackjackGame.helpPage = 0;
                BlackjackGame.helpTopic = ++BlackjackGame.helpTopic <= 5 ? BlackjackGame.helpTopic : 0;
            }
            if(consumeFlag(32768))
            {
                BlackjackGame.subState = 2;
            }
            BlackjackGame.uiSprite.drawFrame(BlackjackGame.graphics, 15, 88, 30, 0, 0, 0);
            if(BlackjackGame.canScrollUp)
            {
                BlackjackGame.uiSprite.drawFrame(BlackjackGame.graphics, 24, 88, 40, 0, 0, 0);
            }
            if(BlackjackGame.canScrollDown)
            {
                BlackjackGame.uiSprite.drawFrame(BlackjackGame.graphics, 25, 88, 179, 0, 0, 0);
            }
        } else
        if(BlackjackGame.subState == 2)
        {
            // The help sprite is kept between visits except in memory mode 0.
            if(BlackjackGame.memoryMode == 0)
            {
                BlackjackGame.helpSprite = null;
                System.gc();
            }
            BlackjackGame.subState = 0;
            BlackjackGame.state = BlackjackGame.getReturnState();
        }
    }

    static void drawHeader(int i)
    {
        BlackjackGame.graphics.setColor(0);
        BlackjackGame.graphics.fillRect(0, 0, 176, 204);
        BlackjackGame.titleFont.colorIndex = 1;
        BlackjackGame.titleFont.drawString(BlackjackGame.graphics, getTableString(2, i), 88, 3, 17);
        BlackjackGame.uiSprite.drawFrame(BlackjackGame.graphics, 11, 162, 203, 0, 0, 0);
        BlackjackGame.graphics.setColor(0xffffff);
        BlackjackGame.graphics.fillRect(0, 16, 176, 1);
        BlackjackGame.graphics.fillRect(0, 192, 176, 1);
        // 17 bands of 10 pixels cover y 20 to 189. Each band adds 5, 4 and 3 to red, green and
        // blue, so the last band is (80, 64, 48).
        for(int j = 0; j < 17; j++)
        {
            BlackjackGame.graphics.setColor(0 + j * 5, 0 + j * 4, 0 + j * 3);
            BlackjackGame.graphics.fillRect(0, 20 + j * 10, 176, 10);
        }

    }

    static boolean updateBestRank()
    {
        // With ranking disabled, neither the rank arrays nor bestRank change.
        if(BlackjackGame.rankingDisabled)
        {
            return false;
        }
        // entry 0 is the player (id 4), followed by the four stored scores
        BlackjackGame.rankScores = new int[5];
        BlackjackGame.rankScores[0] = BlackjackGame.player.chips;
        BlackjackGame.rankIds = new int[5];
        BlackjackGame.rankIds[0] = 4;
        for(int i = 0; i < 4; i++)
        {
            BlackjackGame.rankScores[i + 1] = BlackjackGame.opponentScores[i];
            BlackjackGame.rankIds[i + 1] = i;
        }

        int j;
        // A lower rank value counts as better. The state is recorded only on improvement, so the
        // rank screen can return to it later.
        if((j = sortDescending(BlackjackGame.rankScores, BlackjackGame.rankIds)) < BlackjackGame.bestRank)
        {
            BlackjackGame.bestRank = j;
            BlackjackGame.rankReturnState = BlackjackGame.state;
            return true;
        } else
        {
            return false;
        }
    }

    private static void showResult2()
    {
        if(BlackjackGame.subState == 0)
        {
            BlackjackGame.playEffect(5);
            // slideX drops by 80 per frame from 264: 184, 104, then clamped to 88, so the trophy
            // settles on the third frame.
            BlackjackGame.slideX = 264;
            if(BlackjackGame.gameType == 2)
            {
                if(BlackjackGame.level == 3)
                {
                    if(!updateBestRank())
                    {
                        BlackjackGame.subState = 3;
                    } else
                    {
                        BlackjackGame.subState = 2;
                    }
                } else
                if(BlackjackGame.unlockedLevel <= BlackjackGame.level)
                {
                    // Finishing the highest unlocked level opens the next one and shows the unlock
                    // screen in sub-state 1.
                    if(BlackjackGame.unlockedLevel < BlackjackGame.level + 1)
                    {
                        BlackjackGame.unlockedLevel = BlackjackGame.level + 1;
                        BlackjackGame.subState = 1;
                    }
                } else
                if(!updateBestRank())
                {
                    // A level that was already unlocked goes straight on when no better rank was
                    // set; sub-state stays 0 and no dialog is loaded.
                    checkRoundEnd();
                } else
                {
                    BlackjackGame.subState = 2;
                }
            } else
            {
                BlackjackGame.subState = 2;
            }
            // The dialog is loaded only when a result screen will follow.
            if(BlackjackGame.subState != 0 && BlackjackGame.resultAnim == null)
            {
                BitmapFont font = findCachedResource(104);
                BlackjackGame.resultAnim = new Dialog(font, 88, 100, null);
                BlackjackGame.resultAnim.sprite.colorIndex = BlackjackGame.level;
                closeDataFile();
                BlackjackGame.trophyAnim.setAnimation(5);
                BlackjackGame.trophyAnim.y = 50;
            }
        } else
        if(BlackjackGame.subState == 1)
        {
            BlackjackGame.graphics.setColor(0);
            BlackjackGame.graphics.fillRect(0, 0, 176, 204);
            BlackjackGame.slideX -= 80;
            if(BlackjackGame.slideX <= 88)
            {
                BlackjackGame.slideX = 88;
            }
            BlackjackGame.trophyAnim.sprite.drawFrame(BlackjackGame.graphics, 23, BlackjackGame.slideX, 50, 0, 0, 0);
            BlackjackGame.titleFont.colorIndex = 0;
            BlackjackGame.titleFont.drawString(BlackjackGame.graphics, getTableString(3, 35 + BlackjackGame.level), 88, 125, 17);
            BlackjackGame.resultAnim.draw(BlackjackGame.graphics);
            BlackjackGame.textFont.drawWrapped(BlackjackGame.graphics, (new StringBuffer()).append(getTableString(3, 51)).append(getTableString(4, 0 + BlackjackGame.level)).toString(), 88, 140, 176, 17);
            if(BlackjackGame.level < 3)
            {
                BlackjackGame.textFont.drawWrapped(BlackjackGame.graphics, getLocalizedText(getTableString(3, 95), getTableString(4, 47 + BlackjackGame.level + 1)), 88, 170, 176, 17);
            }
            BlackjackGame.textFont.drawString(BlackjackGame.graphics, getTableString(3, 53), 88, 199, 33);
            // 16416 is the bits 16384 and 32 together, so either input confirms.
            if(consumeFlag(16416))
            {
                BlackjackGame.slideX = 264;
                BlackjackGame.playEffect(5);
                if(updateBestRank())
                {
                    BlackjackGame.subState = 2;
                } else
                {
                    BlackjackGame.subState = 3;
                }
            }
        } else
        if(BlackjackGame.subState == 2)
        {
            BlackjackGame.graphics.setColor(0);
            BlackjackGame.graphics.fillRect(0, 0, 176, 204);
            BlackjackGame.slideX -= 80;
            if(BlackjackGame.slideX <= 88)
            {
                BlackjackGame.slideX = 88;
            }
            BlackjackGame.trophyAnim.sprite.drawFrame(BlackjackGame.graphics, 23, BlackjackGame.slideX, 50, 0, 0, 0);
            BlackjackGame.textFont.drawWrapped(BlackjackGame.graphics, getLocalizedText(getTableString(3, 52), getTableString(4, 3 - BlackjackGame.bestRank)), 88, 70, 176, 17);
            // The clip confines the rank board to a 50-pixel band; clipToFullScreen must follow
            // before the prompt is drawn.
            BlackjackGame.graphics.setClip(0, 100, 176, 50);
            BlackjackGame.drawRankBoard((3 - BlackjackGame.difficulty) * 20 + 10);
            clipToFullScreen();
            BlackjackGame.textFont.drawString(BlackjackGame.graphics, getTableString(3, 53), 88, 199, 33);
            if(consumeFlag(16416))
            {
                BlackjackGame.saveSettings();
                BlackjackGame.slideX = 264;
                // After the rank board, game type 2 moves on to sub-state 3. Otherwise
                // rankReturnState decides, with state 11 going to checkRoundEnd.
                if(BlackjackGame.gameType == 2)
                {
                    BlackjackGame.subState = 3;
                } else
                if(BlackjackGame.rankReturnState == 11)
                {
                    checkRoundEnd();
                } else
                {
                    BlackjackGame.subState = 0;
                    BlackjackGame.state = BlackjackGame.rankReturnState;
                }
                if(BlackjackGame.resultAnim != null)
                {
                    releaseResource(BlackjackGame.resultAnim.sprite);
                    BlackjackGame.resultAnim = null;
                }
            }
        } else
        if(BlackjackGame.subState >= 40)
        {
            if(BlackjackGame.subState == 40)
            {
                BlackjackGame.playMusic(8, 1);
                BlackjackGame.subState++;
            } else
            if(BlackjackGame.subState == 41)
            {
                BlackjackGame.fillBackground(BlackjackGame.graphics, 0, 0, 176, 204);
                if(BlackjackGame.resultAnim == null)
                {
                    BitmapFont font1 = findCachedResource(106);
                    BlackjackGame.resultAnim = new Dialog(font1, 88, 102, null);
                    closeDataFile();
                }
                BlackjackGame.resultAnim.sprite.drawFrame(BlackjackGame.graphics, 0, 88, 72, 0, 0, 0);
                BlackjackGame.textFont.drawWrapped(BlackjackGame.graphics, getTableString(3, 55), 88, 132, 176, 3);
                // The prompt blinks, shown on 3 of every 6 frames.
                if(BlackjackGame.frameCount % 6 < 3)
                {
                    BlackjackGame.textFont.drawString(BlackjackGame.graphics, getTableString(3, 53), 88, 199, 33);
                    BlackjackGame.gameCompleted = true;
                    BlackjackGame.level = 0;
                    BlackjackGame.resumeState = 18;
                    BlackjackGame.saveSettings();
                    BlackjackGame.setProgress(0);
                }
                if(consumeFlag(16416))
                {
                    if(BlackjackGame.resultAnim != null)
                    {
                        releaseResource(BlackjackGame.resultAnim.sprite);
                        BlackjackGame.resultAnim = null;
                    }
                    BlackjackGame.subState = 0;
                    updatePhase();
                    startGame(1);
                }
            }
        } else
        if(BlackjackGame.level == 3)
        {
            // after the last level a short pause runs until sub-state 40
            if(BlackjackGame.resultAnim != null)
            {
                releaseResource(BlackjackGame.resultAnim.sprite);
                BlackjackGame.resultAnim = null;
            }
            BlackjackGame.fillBackground(BlackjackGame.graphics, 0, 0, 176, 204);
            BlackjackGame.titleFont.drawWrapped(BlackjackGame.graphics, getTableString(3, 54), 88, 102, 176, 3);
            // Sub-state climbs by one per frame from 3, so this screen holds for 37 frames before
            // 40 starts the music.
            BlackjackGame.subState++;
        } else
        {
            if(BlackjackGame.resultAnim != null)
            {
                releaseResource(BlackjackGame.resultAnim.sprite);
                BlackjackGame.resultAnim = null;
            }
            BlackjackGame.subState = 0;
            checkRoundEnd();
        }
    }

    static void showChart()
    {
        // pages 6, 7 and 8: hard totals, soft totals and pairs
        if(BlackjackGame.subState == 0)
        {
            BlackjackGame.chartPage = 6;
            BlackjackGame.subState = 1;
        } else
        if(BlackjackGame.subState == 1)
        {
            int l7 = 0;
            // Row count including the header row: 9 on the soft-total page (chartPage 7) and 11 on
            // the others, matching 8 and 10 body rows.
            int i8 = BlackjackGame.chartPage % 3 != 1 ? 11 : 9;
            int j8 = 0;
            drawHeader(123);
            BlackjackGame.textFont.colorIndex = 0;
            BlackjackGame.textFont.drawString(BlackjackGame.graphics, getTableString(2, 124), 88, 22, 17);
            BlackjackGame.uiSprite.drawFrame(BlackjackGame.graphics, 15, 88, 25, 0, 0, 0);
            int k8 = 57;
            int i9 = 51;
            int j9 = 0;
            // Column headings 2 to 9 sit at x 57 to 141, 12 apart; T and A follow at 153 and 165.
            for(int i = 2; i < 10; i++)
            {
                BlackjackGame.textFont.drawString(BlackjackGame.graphics, (new StringBuffer()).append("").append(i).toString().toUpperCase(), k8, 51, 3);
                k8 += 12;
            }

            BlackjackGame.textFont.drawString(BlackjackGame.graphics, "T", k8, 51, 3);
            BlackjackGame.textFont.drawString(BlackjackGame.graphics, "A", k8 + 12, 51, 3);
            switch(BlackjackGame.chartPage % 3)
            {
            case 0: // '\0'
                for(int j = 17; j > 7; j--)
                {
                    i9 += 12;
                    BlackjackGame.textFont.colorIndex = 0;
                    if(j == 17)
                    {
                        BlackjackGame.textFont.drawString(BlackjackGame.graphics, "17+", 43, i9, 3);
                    } else
                    if(j == 8)
                    {
                        BlackjackGame.textFont.drawString(BlackjackGame.graphics, "8-", 43, i9, 3);
                    } else
                    {
                        BlackjackGame.textFont.drawString(BlackjackGame.graphics, (new StringBuffer()).append("").append(j).toString(), 43, i9, 3);
                    }
                    BlackjackGame.textFont.colorIndex = 0;
                    drawStrategyTable(57, i9, BlackjackGame.hardTotalChart, l7);
                    // Each chart row holds 10 entries, one per dealer column (2 to 9, T and A), so
                    // the row start moves by 10.
                    l7 += 10;
                }

                break;

            case 1: // '\001'
                for(int k = 9; k > 1; k--)
                {
                    i9 += 12;
                    BlackjackGame.textFont.colorIndex = 0;
                    BlackjackGame.textFont.drawString(BlackjackGame.graphics, (new StringBuffer()).append("A,").append(k).toString(), 43, i9, 3);
                    BlackjackGame.textFont.colorIndex = 0;
                    drawStrategyTable(57, i9, BlackjackGame.softTotalChart, l7);
                    l7 += 10;
                }

                break;

            case 2: // '\002'
                for(int l = 11; l > 1; l--)
                {
                    i9 += 12;
                    BlackjackGame.textFont.colorIndex = 0;
                    if(l == 11)
                    {
                        BlackjackGame.textFont.drawString(BlackjackGame.graphics, "A,A", 43, i9, 3);
                    } else
                    {
                        BlackjackGame.textFont.drawString(BlackjackGame.graphics, (new StringBuffer()).append("").append(l).append(",").append(l).toString(), 43, i9, 3);
                    }
                    BlackjackGame.textFont.colorIndex = 0;
                    drawStrategyTable(57, i9, BlackjackGame.pairChart, l7);
                    l7 += 10;
                }

                break;
            }
            BlackjackGame.graphics.setColor(7829367);
            BlackjackGame.graphics.drawRect(5, 33, 166, 24);
            BlackjackGame.graphics.fillRect(51, 33, 120, 12);
            BlackjackGame.graphics.fillRect(21, 57, 12, (i8 - 1) * 12 + 1);
            int l9 = 33;
            BlackjackGame.graphics.drawLine(33, 57, 33, 57 + 12 * (i8 - 1));
            l9 += 18;
            for(int i2 = 1; i2 < 12; i2++)
            {
                BlackjackGame.graphics.drawLine(l9, 33, l9, 33 + (12 * (i8 + 1) - 1));
                l9 += 12;
            }

            int j2 = 57;
            for(int k2 = 0; k2 < i8; k2++)
            {
                BlackjackGame.graphics.drawLine(33, j2, 171, j2);
                j2 += 12;
            }

            String s1 = "";
            int k9 = 0;
            String s = "";
            switch(BlackjackGame.chartPage % 3)
            {
            case 0: // '\0'
            case 1: // '\001'
                // The legend is four 12-pixel swatches plus the label widths. The remaining width
                // is split into five equal gaps: one before each item and one after the last.
                int l2 = 48 + BlackjackGame.textFont.stringWidth(getTableString(3, 204)) + BlackjackGame.textFont.stringWidth(getTableString(3, 205)) + BlackjackGame.textFont.stringWidth(getTableString(3, 206)) + BlackjackGame.textFont.stringWidth(getTableString(3, 207));
                int j3 = (176 - l2) / 5;
                int k2 = j3;
                for(int i4 = 0; i4 < 4; i4++)
                {
                    switch(i4)
                    {
                    case 0: // '\0'
                        s1 = getTableString(3, 208);
                        k9 = 13350401;
                        s = getTableString(3, 204);
                        break;

                    case 1: // '\001'
                        s1 = getTableString(3, 209);
                        k9 = 3236863;
                        s = getTableString(3, 205);
                        break;

                    case 2: // '\002'
                        s1 = getTableString(3, 210);
                        k9 = 0xff0000;
                        s = getTableString(3, 206);
                        break;

                    case 3: // '\003'
                        s1 = getTableString(3, 211);
                        k9 = 0x9900b0;
                        s = getTableString(3, 207);
                        break;
                    }
                    BlackjackGame.graphics.setColor(7829367);
                    BlackjackGame.graphics.drawRect(k2, 179, 10, 10);
                    BlackjackGame.graphics.setColor(k9);
                    BlackjackGame.graphics.fillRect(k2 + 1, 180, 9, 9);
                    BlackjackGame.textFont.colorIndex = 0;
                    BlackjackGame.textFont.drawString(BlackjackGame.graphics, s1, (k2 + 5) + 0, 185, 3);
                    k2 += 12;
                    BlackjackGame.textFont.colorIndex = 0;
                    BlackjackGame.textFont.drawString(BlackjackGame.graphics, s, k2, 185, 6);
                    k2 += BitmapFont.getLastWidth() + j3;
                }

                break;

            case 2: // '\002'
                // The pair page has two legend items, so the spare width is split into three gaps.
                int i5 = 24 + BlackjackGame.textFont.stringWidth(getTableString(0, 12)) + BlackjackGame.textFont.stringWidth(getTableString(0, 13));
                int l3 = (176 - i5) / 3;
                k2 = l3;
                for(int i1 = 0; i1 < 2; i1++)
                {
                    switch(i1)
                    {
                    case 0: // '\0'
                        s1 = getTableString(0, 40);
                        k9 = 65280;
                        s = getTableString(0, 12);
                        break;

                    case 1: // '\001'
                        s1 = getTableString(0, 41);
                        k9 = 0xff0000;
                        s = getTableString(0, 13);
                        break;
                    }
                    BlackjackGame.graphics.setColor(7829367);
                    BlackjackGame.graphics.drawRect(k2, 179, 10, 10);
                    BlackjackGame.graphics.setColor(k9);
                    BlackjackGame.graphics.fillRect(k2 + 1, 180, 9, 9);
                    BlackjackGame.textFont.colorIndex = 0;
                    BlackjackGame.textFont.drawString(BlackjackGame.graphics, s1, k2 + 5, 185, 3);
                    k2 += 12;
                    BlackjackGame.textFont.colorIndex = 0;
                    BlackjackGame.textFont.drawString(BlackjackGame.graphics, s, k2, 185, 6);
                    k2 += BitmapFont.getLastWidth() + l3;
                }

                break;
            }
            BlackjackGame.textFont.colorIndex = 0;
            BlackjackGame.textFont.drawString(BlackjackGame.graphics, getTableString(2, 122), 111, 39, 3);
            // The row label is centred vertically on the body rows, which span 12 * (i8 - 1)
            // pixels from y 57.
            BlackjackGame.textFont.drawString(BlackjackGame.graphics, getTableString(2, 121), 27, 57 + (12 * (i8 - 1) >> 1), 3);
            // chartPage 6 to 8 selects strings 125 to 127; the page number shows as 1 to 3.
            BlackjackGame.textFont.drawString(BlackjackGame.graphics, getTableString(2, 125 + BlackjackGame.chartPage - 6), 28, 45, 3);
            clipToFullScreen();
            BlackjackGame.textFont.drawString(BlackjackGame.graphics, (new StringBuffer()).append(BlackjackGame.chartPage - 5).append("/3").toString(), 150, 5, 20);
            if(consumeFlag(4096))
            {
                // Pages wrap between 6 and 8.
                BlackjackGame.chartPage = --BlackjackGame.chartPage >= 6 ? BlackjackGame.chartPage : 8;
            }
            if(consumeFlag(8192))
            {
                BlackjackGame.chartPage = ++BlackjackGame.chartPage <= 8 ? BlackjackGame.chartPage : 6;
            }
            if(consumeFlag(32768))
            {
                BlackjackGame.subState = 2;
            }
        } else
        if(BlackjackGame.subState == 2)
        {
            BlackjackGame.subState = 0;
            BlackjackGame.state = BlackjackGame.getReturnState();
        }
    }

}
