final class BlackjackTable {

    /**
     * Paints the screen for the current screenState, reads at most one input through consumeFlag,
     * and records the chosen exit in nextState, which is committed at the end. Most dialog screens
     * spend their first frame only building the dialog. They draw and take input from the
     * following frame on.
     */
    static final void paintScreen() {
        // The scroller is painted first on every frame as the lowest layer. Each case draws over
        // it.
        BlackjackGame.viewScroller.paint(BlackjackGame.screen);
        switch(BlackjackGame.screenState)
        {
        case 19: // '\023'
            BlackjackGame.fillArea(BlackjackGame.screen, 0, 0, 176, 204);
            Font actionIndicator = findCachedResource(105);
            actionIndicator.draw(BlackjackGame.screen, 0, 0, 40, 0, 0, 0);
            // The dialog is created lazily, and the frame that creates it draws nothing else and
            // reads no input. Every exit path below releases it and sets it to null, so the next
            // screen builds its own.
            if(BlackjackGame.dialog == null)
            {
                BlackjackGame.dialog = new Dialog(findCachedResource(BlackjackGame.layout[0]), 0, 0, null);
                closeDataFile();
            } else
            {
                // Black bands cover the top 40 px and the bottom 40 px (y 164 to 204) around the
                // dialog.
                BlackjackGame.screen.setColor(0);
                BlackjackGame.screen.fillRect(0, 0, 176, 40);
                BlackjackGame.screen.fillRect(0, 164, 176, 40);
                BlackjackGame.titleText.style = 1;
                for(int i = 0; i < 3; i++)
                {
                    // The highlighted row gets the bright fill and edge colours. The other rows
                    // get the dim pair.
                    BlackjackGame.screen.setColor(BlackjackGame.selection != i ? 0x5555 : 0xffee);
                    BlackjackGame.screen.fillRect(0, 65 + i * 30, 176, 20);
                    BlackjackGame.screen.setColor(BlackjackGame.selection != i ? 43690 : 0xffcc44);
                    BlackjackGame.screen.drawLine(0, 65 + i * 30, 176, 65 + i * 30);
                    BlackjackGame.screen.drawLine(0, 65 + i * 30 + 20, 176, 65 + i * 30 + 20);
                    // Rows are 30 px apart starting at y 65. Each row is 20 px tall and has a line
                    // at its top and bottom edge.
                    BlackjackGame.titleText.drawText(BlackjackGame.screen, getTableString(3, 60 + i), BlackjackGame.panelX + 32, BlackjackGame.panelY + 20 + 30 * i, 20);
                    if(BlackjackGame.selection == 0)
                    {
                        BlackjackGame.texts[1] = new StringBuffer()
                        		.append(getTableString(4, 20)).append(": $").append(BlackjackGame.records[BlackjackGame.selectedPlayer].values[4]).toString();
                        BlackjackGame.texts[2] = getTableString(3, 150 + BlackjackGame.records[BlackjackGame.selectedPlayer].values[2]);
                    } else            if(BlackjackGame.selection == 1)
                    {
                        BlackjackGame.texts[1] = new StringBuffer()
                        		.append(getTableString(4, 18)).append(": $").append(BlackjackGame.records[BlackjackGame.selectedPlayer].values[4])
                        		.append(" - $").append(BlackjackGame.records[BlackjackGame.selectedPlayer].values[5]).toString();
                    } else
                    {
                        BlackjackGame.texts[1] = new StringBuffer()
                        		.append(getTableString(4, 20)).append(": $").append(BlackjackGame.records[BlackjackGame.selectedPlayer].values[4]).toString();
                        BlackjackGame.resetScroll();
                        BlackjackGame.texts[2] = BlackjackGame.buildLabel();
                    }
                    // Marker frames run in reverse row order (2, 1, 0). The last row sits 3 px
                    // higher than the others.
                    BlackjackGame.markers.draw(BlackjackGame.screen, 2 - i, 73, i * 30 + (i != 2 ? 65 : 62), 0, 0, 0);
                }

                BlackjackGame.dialog.paint(BlackjackGame.screen);
                BlackjackGame.titleText.drawText(BlackjackGame.screen, getTableString(0, 1), 88, 15, 17);
                BlackjackGame.titleText.style = 0;
                BlackjackGame.titleText.drawText(BlackjackGame.screen, BlackjackGame.texts[0], 88, 184, 3);
                // The dialog font is released before the state changes, because the next screen's
                // first frame relies on the dialog being null.
                if(consumeFlag(81952))
                {
                    if(BlackjackGame.dialog != null)
                    {
                        releaseResource(BlackjackGame.dialog.font);
                        BlackjackGame.dialog = null;
                    }
                    BlackjackGame.selectedPlayer = BlackjackGame.selection;
                    BlackjackGame.previousPlayer = BlackjackGame.selection;
                    enterState(BlackjackGame.selection);
                } else
                if(consumeFlag(32768))
                {
                    if(BlackjackGame.dialog != null)
                    {
                        releaseResource(BlackjackGame.dialog.font);
                        BlackjackGame.dialog = null;
                    }
                    // The phase must advance before startGame runs.
                    updatePhase();
                    startGame(1);
                } else
                if(consumeFlag(1028))
                {
                    // Adding 3 before subtracting 1 keeps the operand non-negative, so 0 wraps to
                    // 2 instead of -1. Bit selection+1 of lockBits marks a row as locked and the
                    // loop skips it. At least one of bits 1 to 3 must stay clear, or the loop
                    // never ends.
                    do
                        BlackjackGame.selection = (BlackjackGame.selection + 3 - 1) % 3;
                    while((BlackjackGame.lockBits & 1 << (BlackjackGame.selection + 1)) != 0);
                } else
                if(consumeFlag(2304))
                    do
                        BlackjackGame.selection = (BlackjackGame.selection + 1) % 3;
                    while((BlackjackGame.lockBits & 1 << (BlackjackGame.selection + 1)) != 0);
                // selectedPlayer follows the highlighted row every frame, so the text lines built
                // above describe the row under the cursor.
                BlackjackGame.selectedPlayer = BlackjackGame.selection;
            }
            break;

        case 12: // '\f'
            BlackjackGame.fillArea(BlackjackGame.screen, 0, 0, 176, 204);
            actionIndicator = findCachedResource(105);
            actionIndicator.draw(BlackjackGame.screen, 0, 0, 40, 0, 0, 0);
            if(BlackjackGame.dialog == null)
            {
                BlackjackGame.dialog = new Dialog(findCachedResource(BlackjackGame.layout[0]), 0, 0, null);
                closeDataFile();
            } else
            {
                BlackjackGame.screen.setColor(0);
                BlackjackGame.screen.fillRect(0, 0, 176, 40);
                BlackjackGame.screen.fillRect(0, 164, 176, 40);
                BlackjackGame.dialog.paint(BlackjackGame.screen);
                BlackjackGame.drawPanelText(BlackjackGame.screen, "", BlackjackGame.bodyText, BlackjackGame.panelX, BlackjackGame.panelY, BlackjackGame.panelWidth, BlackjackGame.panelHeight, 15, 0);
                BlackjackGame.itemCount = BlackjackGame.bodyText.drawScrolled(BlackjackGame.screen, BlackjackGame.texts[0], BlackjackGame.panelX + BlackjackGame.panelWidth / 2, BlackjackGame.panelY + 15, BlackjackGame.panelWidth, BlackjackGame.scrollIndex, 4, 17);
                BlackjackGame.titleText.style = 0;
                // Only texts[0] is required here. Each further entry is drawn only if the array is
                // long enough, and each index has a fixed corner of the footer.
                if(BlackjackGame.texts.length > 1)
                    BlackjackGame.titleText.drawText(BlackjackGame.screen, BlackjackGame.texts[1], 88, 15, 17);
                if(BlackjackGame.texts.length > 2)
                    BlackjackGame.bodyText.drawText(BlackjackGame.screen, BlackjackGame.texts[2], 4, 175, 20);
                if(BlackjackGame.texts.length > 3)
                    BlackjackGame.bodyText.drawText(BlackjackGame.screen, BlackjackGame.texts[3], 172, 175, 24);
                if(BlackjackGame.texts.length > 4)
                    BlackjackGame.bodyText.drawText(BlackjackGame.screen, BlackjackGame.texts[4], 4, 193, 36);
                if(BlackjackGame.texts.length > 5)
                    BlackjackGame.bodyText.drawText(BlackjackGame.screen, BlackjackGame.texts[5], 172, 193, 40);
                BlackjackGame.titleText.style = 1;
                BlackjackGame.arrows.draw(BlackjackGame.screen, 0, BlackjackGame.panelX + 8, BlackjackGame.panelY + BlackjackGame.panelHeight - 20, 0, 0, 0);
                BlackjackGame.arrows.draw(BlackjackGame.screen, 1, BlackjackGame.panelX + BlackjackGame.panelWidth - 8, BlackjackGame.panelY + BlackjackGame.panelHeight - 20, 0, 0, 0);
                // The cursor frame encodes the choice: 15 for selection 0 and 14 for selection 1.
                // setFrame is called only when the frame differs.
                if(BlackjackGame.cursor.frame != 15 - BlackjackGame.selection)
                    BlackjackGame.cursor.setFrame(15 - BlackjackGame.selection);
                BlackjackGame.cursor.x = BlackjackGame.panelX + BlackjackGame.panelWidth / 2 - 10;
                BlackjackGame.cursor.y = BlackjackGame.panelY + BlackjackGame.panelHeight - 18;
                BlackjackGame.cursor.paint(BlackjackGame.screen);
                if(consumeFlag(81952))
                {
                    if(BlackjackGame.dialog != null)
                    {
                        releaseResource(BlackjackGame.dialog.font);
                        BlackjackGame.dialog = null;
                    }
                    // Both queued keys are always taken, so the queue stays aligned whichever
                    // button is chosen. Selection 0 keeps the second key and any other selection
                    // keeps the first.
                    BlackjackGame.nextState = BlackjackGame.nextKey();
                    if(BlackjackGame.selection == 0)
                        BlackjackGame.nextState = BlackjackGame.nextKey();
                    else
                        BlackjackGame.nextKey();
                    BlackjackGame.selection = 0;
                }
                // The toggle applies only while this screen is still the active one.
                if(BlackjackGame.screenState == 12)
                    if(consumeFlag(12368))
                        BlackjackGame.selection = 1 - BlackjackGame.selection;
                // The panel geometry, texts and layout are saved here so that state 3 can restore
                // them when it closes. inSubMenu tells state 3 that a restore is due.
                BlackjackGame.savedTexts = BlackjackGame.texts;
                BlackjackGame.savedX = BlackjackGame.panelX;
                BlackjackGame.savedY = BlackjackGame.panelY;
                BlackjackGame.savedWidth = BlackjackGame.panelWidth;
                BlackjackGame.savedHeight = BlackjackGame.panelHeight;
                BlackjackGame.savedLayout = BlackjackGame.layout;
                BlackjackGame.inSubMenu = true;
            }
            break;

        case 7: // '\007'
            BlackjackGame.fillArea(BlackjackGame.screen, 0, 0, 176, 204);
            actionIndicator = findCachedResource(105);
            actionIndicator.draw(BlackjackGame.screen, 0, 0, 40, 0, 0, 0);
            if(BlackjackGame.dialog == null)
            {
                BlackjackGame.dialog = new Dialog(findCachedResource(BlackjackGame.layout[0]), 0, 0, null);
                closeDataFile();
            } else
            {
                BlackjackGame.screen.setColor(0);
                BlackjackGame.screen.fillRect(0, 0, 176, 40);
                BlackjackGame.screen.fillRect(0, 164, 176, 40);
                BlackjackGame.screen.fillRect(BlackjackGame.panelX, BlackjackGame.panelY, BlackjackGame.panelWidth, BlackjackGame.panelHeight);
                BlackjackGame.screen.setColor(0x6b7173);
                BlackjackGame.dialog.paint(BlackjackGame.screen);
                BlackjackGame.drawPanelBox(BlackjackGame.screen, "", BlackjackGame.bodyText, BlackjackGame.panelX, BlackjackGame.panelY, BlackjackGame.panelWidth, BlackjackGame.panelHeight, BlackjackGame.layout[3]);
                int i = 0;
                do
                {
                    BlackjackGame.titleText.style = BlackjackGame.selection != i ? 0 : 1;
                    BlackjackGame.titleText.drawText(BlackjackGame.screen, getTableString(3, 60 + i), BlackjackGame.panelX + 10, BlackjackGame.panelY + 20 + 25 * i, 20);
                    if(BlackjackGame.selection == 0)
                    {
                        BlackjackGame.texts[1] = new StringBuffer()
                        .append(getTableString(4, 11)).append(": $").append(BlackjackGame.records[BlackjackGame.selectedPlayer].values[2]).toString();
                        BlackjackGame.texts[2] = (new StringBuffer())
                        .append(getTableString(4, 10)).append(": ").append(BlackjackGame.records[BlackjackGame.selectedPlayer].values[9] >> 8 & 0xf).toString();
                        BlackjackGame.texts[3] = (new StringBuffer())
                        .append(getTableString(4, 20)).append(": $").append(BlackjackGame.records[BlackjackGame.selectedPlayer].values[4]).toString();
                    } else
                    if(BlackjackGame.selection == 1)
                    {
                        BlackjackGame.texts[1] = (new StringBuffer())
                        .append(getTableString(4, 18)).append(": $").append(BlackjackGame.records[BlackjackGame.selectedPlayer].values[5]).append(" - $").append(BlackjackGame.records[BlackjackGame.selectedPlayer].values[6]).toString();
                        BlackjackGame.texts[2] = (new StringBuffer())
                        .append(getTableString(4, 10)).append(": ").append(BlackjackGame.records[BlackjackGame.selectedPlayer].values[9] >> 4 & 0xf).toString();
						BlackjackGame.texts[3] = (new StringBuffer())
								.append(getTableString(4, 20)).append(": $").append(BlackjackGame.records[BlackjackGame.selectedPlayer].values[5]).toString();
                    } else
                    {
                        BlackjackGame.texts[1] = (new StringBuffer())
                        .append(getTableString(4, 11)).append(": $").append(BlackjackGame.records[BlackjackGame.selectedPlayer].values[2]).toString();
                        BlackjackGame.texts[2] = (new StringBuffer())
                        .append(getTableString(4, 10)).append(": ").append(BlackjackGame.records[BlackjackGame.selectedPlayer].values[9] & 0xf).toString();
                        BlackjackGame.resetScroll();
                        BlackjackGame.texts[3] = BlackjackGame.buildLabel();
                    }
                } while(++i < 3);
                // In this three-row menu the cursor frame is fixed, and the cursor moves down 25
                // px per row to follow the selection.
                if(BlackjackGame.cursor.frame != 15)
                    BlackjackGame.cursor.setFrame(15);
                BlackjackGame.cursor.x = BlackjackGame.panelX + BlackjackGame.panelWidth - 12;
                BlackjackGame.cursor.y = BlackjackGame.panelY + 20 + 25 * BlackjackGame.selection;
                BlackjackGame.cursor.paint(BlackjackGame.screen);
                BlackjackGame.titleText.style = 0;
                BlackjackGame.titleText.drawTextBox(BlackjackGame.screen, BlackjackGame.texts[0], 88, 20, 156, 3);
                BlackjackGame.bodyText.drawText(BlackjackGame.screen, BlackjackGame.texts[1], 4, 175, 20);
                // For row 1, texts[2] moves to the bottom-right slot, so texts[3] shares the
                // bottom line with it.
                if(BlackjackGame.selection == 1)
                {
                    BlackjackGame.bodyText.drawText(BlackjackGame.screen, BlackjackGame.texts[2], 172, 193, 40);
                    BlackjackGame.bodyText.drawText(BlackjackGame.screen, BlackjackGame.texts[3], 4, 193, 36);
                } else
                {
                    BlackjackGame.bodyText.drawText(BlackjackGame.screen, BlackjackGame.texts[2], 172, 175, 24);
                    BlackjackGame.bodyText.drawText(BlackjackGame.screen, BlackjackGame.texts[3], 4, 193, 36);
                }
                if(consumeFlag(81952))
                {
                    if(BlackjackGame.dialog != null)
                    {
                        releaseResource(BlackjackGame.dialog.font);
                        BlackjackGame.dialog = null;
                    }
                    enterState(BlackjackGame.selection);
                    // A row is only marked as used while handIndex is 3 and more than one split
                    // remains. In every other case the marks are wiped, so navigation offers all
                    // three rows again.
                    if(BlackjackGame.handIndex == 3 && BlackjackGame.splitsLeft > 1)
                        BlackjackGame.splitBits |= 1 << BlackjackGame.selection + 1;
                    else
                        BlackjackGame.splitBits = 0;
                    // The stake values[2] is charged once, on the first pick of a round. That is
                    // when splitsLeft still equals handIndex + 1, or equals handIndex when
                    // handIndex is 3. For example, handIndex 1 charges at splitsLeft 2, and
                    // handIndex 3 charges at splitsLeft 3. money is then copied from the bank so
                    // the two agree.
                    if(BlackjackGame.splitsLeft == (BlackjackGame.handIndex != 3 ? BlackjackGame.handIndex + 1 : BlackjackGame.handIndex))
                    {
                        BlackjackGame.bank.balance -= BlackjackGame.records[BlackjackGame.selectedPlayer].values[2];
                        BlackjackGame.money = BlackjackGame.bank.balance;
                    }
                }
                if(consumeFlag(1028))
                {
                    // Rows whose bit selection+1 is set in splitBits are skipped, but only while
                    // handIndex is 3. If all three bits are set in that mode, this loop never
                    // exits.
                    do
                        BlackjackGame.selection = (BlackjackGame.selection + 3 - 1) % 3;
                    while((BlackjackGame.splitBits & 1 << BlackjackGame.selection + 1) != 0 && BlackjackGame.handIndex == 3);
                } else
                if(consumeFlag(2304))
                    do
                        BlackjackGame.selection = (BlackjackGame.selection + 1) % 3;
                    while((BlackjackGame.splitBits & 1 << BlackjackGame.selection + 1) != 0 && BlackjackGame.handIndex == 3);
            }
            break;

        case 9: // '\t'
            BlackjackGame.fillArea(BlackjackGame.screen, 0, 0, 176, 204);
            actionIndicator = findCachedResource(105);
            actionIndicator.draw(BlackjackGame.screen, 0, 0, 40, 0, 0, 0);
            if(BlackjackGame.dialog == null)
            {
                BlackjackGame.dialog = new Dialog(findCachedResource(BlackjackGame.layout[0]), 0, 0, null);
                closeDataFile();
            } else
            {
                BlackjackGame.screen.setColor(0);
                BlackjackGame.screen.fillRect(0, 0, 176, 40);
                BlackjackGame.screen.fillRect(0, 164, 176, 40);
                BlackjackGame.dialog.paint(BlackjackGame.screen);
                BlackjackGame.drawPanelText(BlackjackGame.screen, "", BlackjackGame.bodyText, BlackjackGame.panelX, BlackjackGame.panelY, BlackjackGame.panelWidth, BlackjackGame.panelHeight, 10, 0);
                BlackjackGame.itemCount = BlackjackGame.bodyText.drawScrolled(BlackjackGame.screen, BlackjackGame.texts[0], BlackjackGame.panelX + BlackjackGame.panelWidth / 2, BlackjackGame.panelY + 10, BlackjackGame.panelWidth, BlackjackGame.scrollIndex, 5, 17);
                BlackjackGame.titleText.style = 0;
                if(BlackjackGame.texts.length > 1)
                    BlackjackGame.titleText.drawText(BlackjackGame.screen, BlackjackGame.texts[1], 88, 15, 17);
                if(BlackjackGame.texts.length > 2)
                    BlackjackGame.bodyText.drawText(BlackjackGame.screen, BlackjackGame.texts[2], 2, 174, 6);
                if(BlackjackGame.texts.length > 3)
                    BlackjackGame.bodyText.drawText(BlackjackGame.screen, BlackjackGame.texts[3], 174, 174, 10);
                if(BlackjackGame.texts.length > 4)
                    BlackjackGame.bodyText.drawText(BlackjackGame.screen, BlackjackGame.texts[4], 2, 194, 6);
                if(BlackjackGame.texts.length > 5)
                    BlackjackGame.bodyText.drawText(BlackjackGame.screen, BlackjackGame.texts[5], 174, 194, 10);
                BlackjackGame.titleText.drawText(BlackjackGame.screen, getTableString(3, 63), BlackjackGame.panelX + BlackjackGame.panelWidth / 2, BlackjackGame.panelY + BlackjackGame.panelHeight - 20, 17);
                BlackjackGame.cursor.setFrame(14);
                BlackjackGame.cursor.x = BlackjackGame.panelX + BlackjackGame.panelWidth / 2 - 36;
                BlackjackGame.cursor.y = BlackjackGame.panelY + BlackjackGame.panelHeight - 18;
                BlackjackGame.cursor.paint(BlackjackGame.screen);
                if(consumeFlag(81952))
                {
                    if(BlackjackGame.dialog != null)
                    {
                        releaseResource(BlackjackGame.dialog.font);
                        BlackjackGame.dialog = null;
                    }
                    BlackjackGame.nextState = BlackjackGame.nextKey();
                }
            }
            break;

        case 10: // '\n'
            BlackjackGame.fillArea(BlackjackGame.screen, 0, 0, 176, 204);
            actionIndicator = findCachedResource(105);
            actionIndicator.draw(BlackjackGame.screen, 0, 0, 40, 0, 0, 0);
            if(BlackjackGame.dialog == null)
            {
                BlackjackGame.dialog = new Dialog(findCachedResource(BlackjackGame.layout[0]), 0, 0, null);
                closeDataFile();
            } else
            {
                BlackjackGame.screen.setColor(0);
                BlackjackGame.screen.fillRect(0, 0, 176, 40);
                BlackjackGame.screen.fillRect(0, 164, 176, 40);
                BlackjackGame.dialog.paint(BlackjackGame.screen);
                BlackjackGame.drawPanelText(BlackjackGame.screen, "", BlackjackGame.bodyText, BlackjackGame.panelX, BlackjackGame.panelY, BlackjackGame.panelWidth, BlackjackGame.panelHeight, 15, BlackjackGame.layout[3]);
                BlackjackGame.itemCount = BlackjackGame.bodyText.drawScrolled(BlackjackGame.screen, BlackjackGame.texts[0], BlackjackGame.panelX + BlackjackGame.panelWidth / 2, BlackjackGame.panelY + 10, BlackjackGame.panelWidth, BlackjackGame.scrollIndex, 6, 17);
                BlackjackGame.titleText.style = 0;
                BlackjackGame.titleText.drawText(BlackjackGame.screen, getTableString(2, 128), 88, 15, 17);
                BlackjackGame.titleText.style = 1;
                BlackjackGame.arrows.draw(BlackjackGame.screen, 0, BlackjackGame.panelX + 8, BlackjackGame.panelY + BlackjackGame.panelHeight - 20, 0, 0, 0);
                BlackjackGame.arrows.draw(BlackjackGame.screen, 1, BlackjackGame.panelX + BlackjackGame.panelWidth - 8, BlackjackGame.panelY + BlackjackGame.panelHeight - 20, 0, 0, 0);
                drawRecord(BlackjackGame.records[BlackjackGame.layout[4]], BlackjackGame.bodyText, 0, 0);
                if(BlackjackGame.cursor.frame != 15 - BlackjackGame.selection)
                    BlackjackGame.cursor.setFrame(15 - BlackjackGame.selection);
                BlackjackGame.cursor.x = BlackjackGame.panelX + BlackjackGame.panelWidth / 2 - 10;
                BlackjackGame.cursor.y = BlackjackGame.panelY + BlackjackGame.panelHeight - 18;
                BlackjackGame.cursor.paint(BlackjackGame.screen);
                if(consumeFlag(81952))
                {
                    if(BlackjackGame.dialog != null)
                    {
                        releaseResource(BlackjackGame.dialog.font);
                        BlackjackGame.dialog = null;
                    }
                    // two queued states: the one to fall back to, then the one to go to
                    int fallbackState = BlackjackGame.nextKey();
                    int targetState = BlackjackGame.nextKey();
                    if(BlackjackGame.selection == 0)
                    {
                        BlackjackGame.previousPlayer = BlackjackGame.selectedPlayer;
                        // State 8 is not entered directly. It is handed on through nextState with
                        // handIndex taken from layout[4], and the active player is looked up
                        // through seats. Every other target is entered at once.
                        if(targetState == 8)
                        {
                            BlackjackGame.nextState = targetState;
                            BlackjackGame.handIndex = BlackjackGame.layout[4];
                            // seats maps the chosen hand to the player who holds it.
                            BlackjackGame.selectedPlayer = BlackjackGame.seats[BlackjackGame.handIndex];
                        } else
                        {
                            BlackjackGame.selectedPlayer = BlackjackGame.layout[4];
                            // The phase advances only when the target differs from the last action
                            // and the fallback state is not 18.
                            if(BlackjackGame.lastAction != targetState && fallbackState != 18)
                                updatePhase();
                            enterState(targetState);
                        }
                    } else
                    {
                        if(targetState == 8)
                            BlackjackGame.selectedPlayer = BlackjackGame.seats[BlackjackGame.handIndex];
                        BlackjackGame.nextState = fallbackState;
                    }
                    // The pause is 30 to 32 ticks. In the single case where nextInt returns
                    // Integer.MIN_VALUE, Math.abs stays negative, the remainder is -2, and the
                    // pause is 28.
                    BlackjackGame.delayTicks = 30 + Math.abs(BlackjackGame.random.nextInt()) % 3;
                    BlackjackGame.selection = 0;
                    BlackjackGame.timer = 0;
                }
                if(BlackjackGame.screenState == 10)
                    if(consumeFlag(12368))
                        BlackjackGame.selection = 1 - BlackjackGame.selection;
            }
            break;

        case 4: // '\004'
            BlackjackGame.screen.setColor(0);
            BlackjackGame.screen.fillRect(BlackjackGame.panelX, BlackjackGame.panelY, BlackjackGame.panelWidth, BlackjackGame.panelHeight);
            BlackjackGame.screen.setColor(0xf7ffff);
            BlackjackGame.screen.drawRect(BlackjackGame.panelX, BlackjackGame.panelY, BlackjackGame.panelWidth, BlackjackGame.panelHeight);
            BlackjackGame.titleText.style = 0;
            BlackjackGame.titleText.drawText(BlackjackGame.screen, getTableString(3, 149), 88, BlackjackGame.panelY + 5, 17);
            // The clip limits the scrolled text to a 100 px window under the title. It must be
            // reset to the full 176x204 screen afterwards, or every later draw would be cut.
            BlackjackGame.screen.setClip(0, BlackjackGame.panelY + 25, 176, 100);
            // Each step of scrollOffset lifts the text by one 13 px line.
            BlackjackGame.titleText.drawTextBox(BlackjackGame.screen, BlackjackGame.scrollLines, 88, BlackjackGame.panelY + 25 - BlackjackGame.scrollOffset * 13, BlackjackGame.panelWidth, 17);
            BlackjackGame.screen.setClip(0, 0, 176, 204);
            if(BlackjackGame.scrollOffset > 0)
                BlackjackGame.cursor.font.draw(BlackjackGame.screen, 24, 88, BlackjackGame.panelY + 17, 0, 0, 0);
            // The down arrow appears only for more than 10 lines and while scrollOffset is under
            // 3.
            if(BlackjackGame.lineCount > 10 && BlackjackGame.scrollOffset < 3)
                BlackjackGame.cursor.font.draw(BlackjackGame.screen, 25, 88, BlackjackGame.panelY + 132, 0, 0, 0);
            BlackjackGame.arrows.draw(BlackjackGame.screen, 0, BlackjackGame.panelX + 30, BlackjackGame.panelY + BlackjackGame.panelHeight - 20, 0, 0, 0);
            BlackjackGame.arrows.draw(BlackjackGame.screen, 1, BlackjackGame.panelX + BlackjackGame.panelWidth - 30, BlackjackGame.panelY + BlackjackGame.panelHeight - 20, 0, 0, 0);
            if(BlackjackGame.cursor.frame != 15 - BlackjackGame.selection)
                BlackjackGame.cursor.setFrame(15 - BlackjackGame.selection);
            BlackjackGame.cursor.x = BlackjackGame.panelX + BlackjackGame.panelWidth / 2 - 10;
            BlackjackGame.cursor.y = BlackjackGame.panelY + BlackjackGame.panelHeight - 18;
            BlackjackGame.cursor.paint(BlackjackGame.screen);
            if(consumeFlag(81952))
            {
                BlackjackGame.nextState = BlackjackGame.nextKey();
                if(BlackjackGame.selection == 0)
                    BlackjackGame.nextState = BlackjackGame.nextKey();
                else
                    BlackjackGame.nextKey();
                BlackjackGame.scrollOffset = BlackjackGame.selection = 0;
            } else
            if(consumeFlag(12368))
                BlackjackGame.selection = 1 - BlackjackGame.selection;
            else
            if(consumeFlag(2304))
            {
                if(BlackjackGame.lineCount > 10)
                {
                    BlackjackGame.scrollOffset++;
                    // The offset is capped at lineCount - 8. For example, 12 lines allow offsets 0
                    // to 4.
                    if(BlackjackGame.scrollOffset > BlackjackGame.lineCount - 8)
                        BlackjackGame.scrollOffset = BlackjackGame.lineCount - 8;
                }
            } else
            if(consumeFlag(1028))
            {
                // Scrolling up needs no line-count check, because the offset is simply floored at
                // 0.
                BlackjackGame.scrollOffset--;
                if(BlackjackGame.scrollOffset < 0)
                    BlackjackGame.scrollOffset = 0;
            }
            break;

        case 13: // '\r'
            BlackjackGame.fillArea(BlackjackGame.screen, 0, 0, 176, 204);
            actionIndicator = findCachedResource(105);
            actionIndicator.draw(BlackjackGame.screen, 0, 0, 40, 0, 0, 0);
            if(BlackjackGame.dialog == null)
            {
                BlackjackGame.dialog = new Dialog(findCachedResource(BlackjackGame.layout[0]), 0, 0, null);
                closeDataFile();
            } else
            {
                BlackjackGame.screen.setColor(0);
                BlackjackGame.screen.fillRect(0, 0, 176, 40);
                BlackjackGame.screen.fillRect(0, 164, 176, 40);
                BlackjackGame.dialog.paint(BlackjackGame.screen);
                BlackjackGame.drawPanelText(BlackjackGame.screen, "", BlackjackGame.bodyText, BlackjackGame.panelX, BlackjackGame.panelY, BlackjackGame.panelWidth, BlackjackGame.panelHeight, 10, BlackjackGame.layout[1]);
                BlackjackGame.itemCount = BlackjackGame.bodyText.drawScrolled(BlackjackGame.screen, BlackjackGame.texts[0], BlackjackGame.panelX + BlackjackGame.panelWidth / 2, BlackjackGame.panelY + 10, BlackjackGame.panelWidth - 6, BlackjackGame.scrollIndex, BlackjackGame.layout[2], 17);
                // Arrow frame 25 marks more content below and frame 24 marks content above.
                if(BlackjackGame.scrollIndex < BlackjackGame.itemCount - 1)
                    BlackjackGame.cursor.font.draw(BlackjackGame.screen, 25, BlackjackGame.panelX + BlackjackGame.panelWidth / 2, BlackjackGame.panelY + BlackjackGame.panelHeight - 28, 0, 0, 0);
                if(BlackjackGame.scrollIndex > 0)
                    BlackjackGame.cursor.font.draw(BlackjackGame.screen, 24, BlackjackGame.panelX + BlackjackGame.panelWidth / 2, BlackjackGame.panelY + 3, 0, 0, 0);
                BlackjackGame.titleText.style = 0;
                if(BlackjackGame.texts.length > 1)
                    BlackjackGame.titleText.drawText(BlackjackGame.screen, BlackjackGame.texts[1], 88, 15, 17);
                if(BlackjackGame.texts.length > 2)
                    BlackjackGame.bodyText.drawText(BlackjackGame.screen, BlackjackGame.texts[2], 2, 174, 6);
                if(BlackjackGame.texts.length > 3)
                    BlackjackGame.bodyText.drawText(BlackjackGame.screen, BlackjackGame.texts[3], 174, 174, 10);
                if(BlackjackGame.texts.length > 4)
                    BlackjackGame.bodyText.drawText(BlackjackGame.screen, BlackjackGame.texts[4], 2, 194, 6);
                if(BlackjackGame.texts.length > 5)
                    BlackjackGame.bodyText.drawText(BlackjackGame.screen, BlackjackGame.texts[5], 174, 194, 10);
                BlackjackGame.titleText.drawText(BlackjackGame.screen, getTableString(3, 63), BlackjackGame.panelX + BlackjackGame.panelWidth / 2, BlackjackGame.panelY + BlackjackGame.panelHeight - 20, 17);
                BlackjackGame.cursor.setFrame(14);
                BlackjackGame.cursor.x = BlackjackGame.panelX + BlackjackGame.panelWidth / 2 - 36;
                BlackjackGame.cursor.y = BlackjackGame.panelY + BlackjackGame.panelHeight - 18;
                BlackjackGame.cursor.paint(BlackjackGame.screen);
                if(consumeFlag(81952))
                {
                    if(BlackjackGame.dialog != null)
                    {
                        releaseResource(BlackjackGame.dialog.font);
                        BlackjackGame.dialog = null;
                    }
                    BlackjackGame.nextState = BlackjackGame.nextKey();
                    // Both indices are reset so the next screen opens at its top.
                    BlackjackGame.subIndex = BlackjackGame.scrollIndex = 0;
                } else
                if(consumeFlag(1028))
                {
                    BlackjackGame.scrollIndex--;
                    if(BlackjackGame.scrollIndex < 0)
                        BlackjackGame.scrollIndex = 0;
                } else
                if(consumeFlag(2304))
                {
                    BlackjackGame.scrollIndex++;
                    // The ceiling is itemCount - 1. If itemCount is 0, scrollIndex is set to -1.
                    if(BlackjackGame.scrollIndex > BlackjackGame.itemCount - 1)
                        BlackjackGame.scrollIndex = BlackjackGame.itemCount - 1;
                }
            }
            break;

        case 8: // '\b'
            BlackjackGame.fillArea(BlackjackGame.screen, 0, 0, 176, 204);
            BlackjackGame.backdrop.draw(BlackjackGame.screen, 0, 0, 40, 0, 0, 0);
            if(BlackjackGame.dialog == null)
            {
                BlackjackGame.dialog = new Dialog(findCachedResource(BlackjackGame.layout[0]), 0, 0, null);
                closeDataFile();
            } else
            {
                BlackjackGame.texts[0].length();
                BlackjackGame.screen.setColor(0);
                BlackjackGame.screen.fillRect(0, 0, 176, 40);
                BlackjackGame.screen.fillRect(0, 164, 176, 40);
                BlackjackGame.dialog.paint(BlackjackGame.screen);
                BlackjackGame.drawPanelText(BlackjackGame.screen, "", BlackjackGame.bodyText, BlackjackGame.panelX, BlackjackGame.panelY, BlackjackGame.panelWidth, BlackjackGame.panelHeight, BlackjackGame.layout[6], BlackjackGame.layout[3]);
                BlackjackGame.itemCount = BlackjackGame.bodyText.drawScrolled(BlackjackGame.screen, BlackjackGame.texts[0], BlackjackGame.panelX + BlackjackGame.panelWidth / 2, BlackjackGame.panelY + BlackjackGame.layout[6], BlackjackGame.panelWidth, BlackjackGame.scrollIndex, BlackjackGame.layout[7], 17);
                BlackjackGame.titleText.style = 0;
                if(BlackjackGame.texts.length > 1)
                    BlackjackGame.titleText.drawText(BlackjackGame.screen, BlackjackGame.texts[1], 88, 15, 17);
                if(BlackjackGame.texts.length > 2)
                    BlackjackGame.bodyText.drawText(BlackjackGame.screen, BlackjackGame.texts[2], 4, 175, 20);
                BlackjackGame.bodyText.setFonts(new Font[] {
                    BlackjackGame.bodyText
                }, BlackjackGame.texts[2]);
                // handIndex + 1 filled pips (frame 30) are followed by empty pips (frame 31), 4
                // slots in all, spaced 11 px apart. For example, handIndex 1 gives two filled and
                // two empty. handIndex must not exceed 3.
                for(int j = 0; j < BlackjackGame.handIndex + 1; j++)
                    BlackjackGame.sprites.draw(BlackjackGame.screen, 30, Font.baseLine + 5 + 11 * j, 172, 0, 0, 0);

                for(int k = BlackjackGame.handIndex + 1; k < 4; k++)
                    BlackjackGame.sprites.draw(BlackjackGame.screen, 31, Font.baseLine + 5 + 11 * k, 172, 0, 0, 0);

                if(BlackjackGame.texts.length > 3)
                    BlackjackGame.bodyText.drawText(BlackjackGame.screen, (new StringBuffer())
                        .append(BlackjackGame.texts[3]).append(": $").append(BlackjackGame.records[BlackjackGame.layout[4]].values[2]).toString(), 172, 175, 24);
                if(BlackjackGame.texts.length > 4)
                {
                    BlackjackGame.bodyText.drawText(BlackjackGame.screen, getTableString(4, 13), 4, 193, 36);
                    BlackjackGame.bodyText.drawText(BlackjackGame.screen, BlackjackGame.texts[4], 172, 193, 40);
                }
                if(BlackjackGame.scrollIndex < BlackjackGame.itemCount - 1)
                    BlackjackGame.cursor.font.draw(BlackjackGame.screen, 25, BlackjackGame.panelX + BlackjackGame.panelWidth / 2, BlackjackGame.panelY + BlackjackGame.panelHeight - 28, 0, 0, 0);
                if(BlackjackGame.scrollIndex > 0)
                    BlackjackGame.cursor.font.draw(BlackjackGame.screen, 24, BlackjackGame.panelX + BlackjackGame.panelWidth / 2, BlackjackGame.panelY + 8, 0, 0, 0);
                // A layout[5] of -1 gives a single-button screen. Any other value gives the
                // two-choice variant with arrows, and the choice can only be toggled when
                // layout[5] is 1.
                if(BlackjackGame.layout[5] == -1)
                {
                    BlackjackGame.titleText.drawText(BlackjackGame.screen, getTableString(3, 63), BlackjackGame.panelX + BlackjackGame.panelWidth / 2, BlackjackGame.panelY + BlackjackGame.panelHeight - 20, 17);
                    BlackjackGame.cursor.setFrame(14);
                    BlackjackGame.cursor.x = BlackjackGame.panelX + BlackjackGame.panelWidth / 2 - 36;
                    BlackjackGame.cursor.y = BlackjackGame.panelY + BlackjackGame.panelHeight - 18;
                } else
                {
                    BlackjackGame.arrows.draw(BlackjackGame.screen, 0, BlackjackGame.panelX + 8, BlackjackGame.panelY + BlackjackGame.panelHeight - 20, 0, 0, 0);
                    BlackjackGame.arrows.draw(BlackjackGame.screen, 1, BlackjackGame.panelX + BlackjackGame.panelWidth - 8, BlackjackGame.panelY + BlackjackGame.panelHeight - 20, 0, 0, 0);
                    if(BlackjackGame.cursor.frame != 15 - BlackjackGame.selection)
                        BlackjackGame.cursor.setFrame(15 - BlackjackGame.selection);
                    BlackjackGame.cursor.x = BlackjackGame.panelX + BlackjackGame.panelWidth / 2 - 10;
                    BlackjackGame.cursor.y = BlackjackGame.panelY + BlackjackGame.panelHeight - 18;
                }
                BlackjackGame.cursor.paint(BlackjackGame.screen);
                // The scroll arrows are drawn again after the cursor so they stay on top of it.
                if(BlackjackGame.scrollIndex < BlackjackGame.itemCount - 1)
                    BlackjackGame.cursor.font.draw(BlackjackGame.screen, 25, BlackjackGame.panelX + BlackjackGame.panelWidth / 2, BlackjackGame.panelY + BlackjackGame.panelHeight - 28, 0, 0, 0);
                if(BlackjackGame.scrollIndex > 0)
                    BlackjackGame.cursor.font.draw(BlackjackGame.screen, 24, BlackjackGame.panelX + BlackjackGame.panelWidth / 2, BlackjackGame.panelY + 8, 0, 0, 0);
                if(consumeFlag(81952))
                {
                    if(BlackjackGame.layout[5] == -1)
                    {
                        if(BlackjackGame.dialog != null)
                        {
                            releaseResource(BlackjackGame.dialog.font);
                            BlackjackGame.dialog = null;
                        }
                        BlackjackGame.nextState = BlackjackGame.nextKey();
                    } else
                    {
                        // Selection 0 drops one queued key and opens the detail menu while keeping
                        // the dialog. Any other selection releases the dialog, clears splitsLeft
                        // and restores selectedPlayer from layout[4].
                        if(BlackjackGame.selection == 0)
                        {
                            BlackjackGame.nextKey();
                            showDetailMenu();
                        } else
                        {
                            if(BlackjackGame.dialog != null)
                            {
                                releaseResource(BlackjackGame.dialog.font);
                                BlackjackGame.dialog = null;
                            }
                            // Leaving this way drops any remaining splits.
                            BlackjackGame.splitsLeft = 0;
                            BlackjackGame.nextState = BlackjackGame.nextKey();
                            BlackjackGame.selectedPlayer = BlackjackGame.layout[4];
                        }
                        BlackjackGame.selection = 0;
                        BlackjackGame.scrollIndex = 0;
                    }
                }
                if(BlackjackGame.layout[5] == 1 && consumeFlag(12368))
                    BlackjackGame.selection = 1 - BlackjackGame.selection;
                else
                if(consumeFlag(1028))
                {
                    BlackjackGame.scrollIndex--;
                    if(BlackjackGame.scrollIndex < 0)
                        BlackjackGame.scrollIndex = 0;
                } else
                if(consumeFlag(2304))
                {
                    BlackjackGame.scrollIndex++;
                    if(BlackjackGame.scrollIndex > BlackjackGame.itemCount - 1)
                        BlackjackGame.scrollIndex = BlackjackGame.itemCount - 1;
                }
            }
            break;

        case 15: // '\017'
            BlackjackGame.fillArea(BlackjackGame.screen, 0, 0, 176, 204);
            BlackjackGame.backdrop.draw(BlackjackGame.screen, 0, 0, 40, 0, 0, 0);
            if(BlackjackGame.dialog == null)
            {
                // Mode 2 picks one resource per hand, 95 + handIndex. Every other mode uses
                // resource 100.
                BlackjackGame.dialog = new Dialog(findCachedResource(BlackjackGame.gameMode != 2 ? 100 : 95 + BlackjackGame.handIndex), 0, 0, null);
                closeDataFile();
            }
            // On the first frame after entry only the phase is advanced. Drawing and input begin
            // on the next frame. introStep is reset to 0 on exit so that the next entry repeats
            // this step.
            if(BlackjackGame.introStep == 0)
            {
                updatePhase();
                BlackjackGame.introStep = 1;
            } else
            {
                BlackjackGame.screen.setColor(0);
                BlackjackGame.screen.fillRect(0, 0, 176, 40);
                BlackjackGame.screen.fillRect(0, 164, 176, 40);
                BlackjackGame.screen.setColor(0x6b7173);
                // The scroller is painted again here so it sits above the black bands drawn just
                // before.
                BlackjackGame.viewScroller.paint(BlackjackGame.screen);
                BlackjackGame.dialog.paint(BlackjackGame.screen);
                // This is a reference comparison, so the height is recomputed whenever texts[0] is
                // a different String object, even one with the same characters.
                if(BlackjackGame.lastText != BlackjackGame.texts[0])
                {
                    int lineBreaks = 0;
                    int length = BlackjackGame.texts[0].length();
                    for(int pos = 0; pos < length; pos++)
                        if(BlackjackGame.texts[0].charAt(pos) == '\n')
                            lineBreaks++;

                    // The height is 12 px of padding above and below, plus one glyph height (the
                    // low byte of glyphSizes[0]) per line, plus lineSpacing between lines. For
                    // example, 2 newlines with a glyph height of 10 and a spacing of 2 give 12 +
                    // 3*10 + 2*2 + 12 = 58.
                    BlackjackGame.panelHeight = 12 + (lineBreaks + 1) * (BlackjackGame.bodyText.glyphSizes[0] & 0xff) + lineBreaks * BlackjackGame.bodyText.lineSpacing + 12;
                    BlackjackGame.lastText = BlackjackGame.texts[0];
                }
                BlackjackGame.drawPanelText(BlackjackGame.screen, BlackjackGame.texts[0], BlackjackGame.bodyText, BlackjackGame.panelX, BlackjackGame.panelY, BlackjackGame.panelWidth, BlackjackGame.panelHeight, 6, BlackjackGame.layout[3]);
                BlackjackGame.titleText.style = 0;
                BlackjackGame.titleText.drawText(BlackjackGame.screen, BlackjackGame.texts[1], 88, 20, 17);
                BlackjackGame.titleText.drawText(BlackjackGame.screen, BlackjackGame.texts[2], 88, 170, 17);
                BlackjackGame.noteText.drawText(BlackjackGame.screen, new StringBuffer()
                .append("$").append(BlackjackGame.layout[4]).toString(), 88, 185, 17);
                BlackjackGame.titleText.drawText(BlackjackGame.screen, getTableString(3, 63), BlackjackGame.panelX + BlackjackGame.panelWidth / 2, BlackjackGame.panelY + BlackjackGame.panelHeight - 9, 3);
                BlackjackGame.cursor.setFrame(14);
                BlackjackGame.cursor.x = BlackjackGame.panelX + BlackjackGame.panelWidth / 2 - 35;
                BlackjackGame.cursor.y = BlackjackGame.panelY + BlackjackGame.panelHeight - 10;
                BlackjackGame.cursor.paint(BlackjackGame.screen);
                if(consumeFlag(81952))
                {
                    BlackjackGame.introStep = 0;
                    BlackjackGame.nextKey();
                    // A win in mode 2 credits twice the stake values[2]. Any other mode credits
                    // values[6] plus values[7]. Here the bank is set from money, the reverse of
                    // the copy made when the stake is charged.
                    if(BlackjackGame.wonHand)
                    {
                        if(BlackjackGame.gameMode == 2)
                            BlackjackGame.money += 2 * BlackjackGame.records[BlackjackGame.selectedPlayer].values[2];
                        else
                            BlackjackGame.money += BlackjackGame.records[BlackjackGame.selectedPlayer].values[6] + BlackjackGame.records[BlackjackGame.selectedPlayer].values[7];
                        BlackjackGame.bank.balance = BlackjackGame.money;
                    }
                    if(BlackjackGame.gameMode == 2)
                    {
                        if(BlackjackGame.dialog != null)
                        {
                            releaseResource(BlackjackGame.dialog.font);
                            BlackjackGame.dialog = null;
                        }
                        if(BlackjackGame.wonHand)
                        {
                            // Each win uses up one split. When none are left the win is counted
                            // for this hand and play moves to state 124.
                            BlackjackGame.splitsLeft--;
                            if(BlackjackGame.splitsLeft <= 0)
                            {
                                BlackjackGame.nextState = 124;
                                BlackjackGame.winCounts[BlackjackGame.handIndex]++;
                                // This return skips the state commit at the bottom of the method,
                                // so currentState and lastState keep their old values for this
                                // frame and nextState 124 only takes effect on a later call.
                                return;
                            }
                        } else
                        {
                            // A loss ends every remaining split: the used-row marks are cleared,
                            // splitsLeft becomes 0, and the loss is counted for this hand.
                            BlackjackGame.splitBits = 0;
                            BlackjackGame.loseCounts[BlackjackGame.handIndex]++;
                            BlackjackGame.splitsLeft = 0;
                        }
                        // Once the dealer is done, leftover splits return to the detail menu.
                        // Without any, the phase is advanced and state 9 follows. The same split
                        // check applies before the round-end check when the dealer is still
                        // playing.
                        if(BlackjackGame.dealerDone)
                        {
                            if(BlackjackGame.splitsLeft > 0)
                            {
                                showDetailMenu();
                                break;
                            }
                            updatePhase();
                            BlackjackGame.nextState = 9;
                            break;
                        }
                        if(BlackjackGame.splitsLeft > 0)
                        {
                            showDetailMenu();
                            break;
                        }
                        checkRoundEnd();
                        break;
                    }
                    // Outside mode 2 the round ends when the dealer is done or updateBestRank
                    // returns false. Otherwise play goes to state 124.
                    if(BlackjackGame.dealerDone || !updateBestRank())
                    {
                        checkRoundEnd();
                        break;
                    } else
                    {
                        BlackjackGame.nextState = 124;
                        break;
                    }
                }
                if(consumeFlag(1028))
                {
                    BlackjackGame.scrollIndex--;
                    if(BlackjackGame.scrollIndex < 0)
                        BlackjackGame.scrollIndex = 0;
                } else
                if(consumeFlag(2304))
                {
                    BlackjackGame.scrollIndex++;
                    if(BlackjackGame.scrollIndex > BlackjackGame.itemCount - 1)
                        BlackjackGame.scrollIndex = BlackjackGame.itemCount - 1;
                }
            }
            break;

        case 17: // '\021'
            BlackjackGame.fillArea(BlackjackGame.screen, 0, 0, 176, 204);
            if(BlackjackGame.dialog == null)
            {
                Font portrait = findCachedResource(104);
                BlackjackGame.dialog = new Dialog(portrait, BlackjackGame.panelX + BlackjackGame.panelWidth / 2, BlackjackGame.panelY + 46, null);
                // The portrait style comes from layout[0]. It is set only when the dialog is
                // created.
                BlackjackGame.dialog.font.style = BlackjackGame.layout[0];
                closeDataFile();
            }
            BlackjackGame.screen.setColor(0);
            BlackjackGame.screen.fillRect(BlackjackGame.panelX, BlackjackGame.panelY, BlackjackGame.panelWidth, BlackjackGame.panelHeight);
            BlackjackGame.screen.setColor(0x6b7173);
            BlackjackGame.screen.drawRect(BlackjackGame.panelX, BlackjackGame.panelY, BlackjackGame.panelWidth, BlackjackGame.panelHeight);
            BlackjackGame.dialog.paint(BlackjackGame.screen);
            BlackjackGame.titleText.style = 1;
            BlackjackGame.titleText.drawText(BlackjackGame.screen, BlackjackGame.texts[0], BlackjackGame.panelX + BlackjackGame.panelWidth / 2, BlackjackGame.panelY + 15, 17);
            BlackjackGame.bodyText.drawTextBox(BlackjackGame.screen, BlackjackGame.texts[1], BlackjackGame.panelX + BlackjackGame.panelWidth / 2, BlackjackGame.panelY + BlackjackGame.panelHeight / 2 + 20, BlackjackGame.panelWidth, 3);
            BlackjackGame.titleText.style = 0;
            BlackjackGame.titleText.drawText(BlackjackGame.screen, getTableString(3, 63), BlackjackGame.panelX + BlackjackGame.panelWidth / 2, BlackjackGame.panelY + BlackjackGame.panelHeight - 15, 3);
            if(BlackjackGame.cursor.frame != 14)
                BlackjackGame.cursor.setFrame(14);
            BlackjackGame.cursor.x = BlackjackGame.panelX + BlackjackGame.panelWidth / 2 - 40;
            BlackjackGame.cursor.y = BlackjackGame.panelY + BlackjackGame.panelHeight - 18;
            BlackjackGame.cursor.paint(BlackjackGame.screen);
            if(consumeFlag(81952))
            {
                if(BlackjackGame.dialog != null)
                {
                    releaseResource(BlackjackGame.dialog.font);
                    BlackjackGame.dialog = null;
                }
                BlackjackGame.nextState = BlackjackGame.nextKey();
            }
            break;

        case 5: // '\005'
            BlackjackGame.drawPanel(BlackjackGame.screen, BlackjackGame.panelX, BlackjackGame.panelY, BlackjackGame.panelWidth, BlackjackGame.panelHeight);
            // centerLayout uses this anchor, so it has to be set first.
            BlackjackGame.anchorX = 88;
            BlackjackGame.anchorY = 70;
            BlackjackGame.centerLayout();
            BlackjackGame.itemCount = BlackjackGame.bodyText.drawScrolled(BlackjackGame.screen, BlackjackGame.texts[0], 88, 120, BlackjackGame.panelWidth, BlackjackGame.scrollIndex, BlackjackGame.layout[2], 17);
            BlackjackGame.titleText.drawText(BlackjackGame.screen, getTableString(3, 63), 88, BlackjackGame.panelY + BlackjackGame.panelHeight - 18, 17);
            BlackjackGame.drawLabel(53, BlackjackGame.panelY + BlackjackGame.panelHeight - 18, 14);
            if(BlackjackGame.scrollIndex < BlackjackGame.itemCount - 1)
                BlackjackGame.altCursor.font.draw(BlackjackGame.screen, 25, 88, (BlackjackGame.panelY + BlackjackGame.panelHeight) - 18 - 12, 0, 0, 0);
            if(BlackjackGame.scrollIndex > 0)
                BlackjackGame.altCursor.font.draw(BlackjackGame.screen, 24, 88, 112, 0, 0, 0);
            if(consumeFlag(81952))
            {
                BlackjackGame.selection = 0;
                BlackjackGame.nextState = BlackjackGame.nextKey();
            } else
            if(consumeFlag(1028))
            {
                BlackjackGame.scrollIndex--;
                if(BlackjackGame.scrollIndex < 0)
                    BlackjackGame.scrollIndex = 0;
            } else
            if(consumeFlag(2304))
            {
                BlackjackGame.scrollIndex++;
                if(BlackjackGame.scrollIndex > BlackjackGame.itemCount - 1)
                    BlackjackGame.scrollIndex = BlackjackGame.itemCount - 1;
            }
            break;

        case 3: // '\003'
            BlackjackGame.drawPanel(BlackjackGame.screen, BlackjackGame.panelX, BlackjackGame.panelY, BlackjackGame.panelWidth, BlackjackGame.panelHeight);
            BlackjackGame.itemCount = BlackjackGame.bodyText.drawScrolled(BlackjackGame.screen, BlackjackGame.texts[0], 88, BlackjackGame.panelY + 15, BlackjackGame.panelWidth, BlackjackGame.scrollIndex, BlackjackGame.layout[2], 17);
            BlackjackGame.titleText.style = 0;
            BlackjackGame.titleText.drawText(BlackjackGame.screen, getTableString(3, 63), 88, BlackjackGame.panelY + BlackjackGame.panelHeight - 18, 17);
            BlackjackGame.drawLabel(53, BlackjackGame.panelY + BlackjackGame.panelHeight - 18, 14);
            if(BlackjackGame.scrollIndex < BlackjackGame.itemCount - 1)
                BlackjackGame.cursor.font.draw(BlackjackGame.screen, 25, 88, BlackjackGame.panelY + BlackjackGame.panelHeight - 23, 0, 0, 0);
            if(BlackjackGame.scrollIndex > 0)
                BlackjackGame.cursor.font.draw(BlackjackGame.screen, 24, 88, BlackjackGame.panelY + 8, 0, 0, 0);
            if(consumeFlag(81952))
            {
                BlackjackGame.selection = 0;
                BlackjackGame.scrollIndex = 0;
                BlackjackGame.nextState = BlackjackGame.nextKey();
                // Undoes the switch made on screen 12, putting back the texts, panel rectangle and
                // layout that were saved there.
                if(BlackjackGame.inSubMenu)
                {
                    BlackjackGame.texts = BlackjackGame.savedTexts;
                    BlackjackGame.panelX = BlackjackGame.savedX;
                    BlackjackGame.panelY = BlackjackGame.savedY;
                    BlackjackGame.panelWidth = BlackjackGame.savedWidth;
                    BlackjackGame.panelHeight = BlackjackGame.savedHeight;
                    BlackjackGame.layout = BlackjackGame.savedLayout;
                    BlackjackGame.inSubMenu = false;
                }
            } else
            if(consumeFlag(1028))
            {
                BlackjackGame.scrollIndex--;
                if(BlackjackGame.scrollIndex < 0)
                    BlackjackGame.scrollIndex = 0;
            } else
            if(consumeFlag(2304))
            {
                BlackjackGame.scrollIndex++;
                if(BlackjackGame.scrollIndex > BlackjackGame.itemCount - 1)
                    BlackjackGame.scrollIndex = BlackjackGame.itemCount - 1;
            }
            break;

        case 2: // '\002'
            if(BlackjackGame.animating)
            {
                // blinkOffset moves 4 px per frame and turns around at 0 and at widths[handIndex]
                // - 176. It can pass either bound by less than 4 px before turning. For example, a
                // width of 300 gives a range of 0 to 124.
                if(BlackjackGame.blinkDirection == 0)
                    BlackjackGame.blinkOffset -= 4;
                else
                    BlackjackGame.blinkOffset += 4;
                if(BlackjackGame.blinkOffset <= 0)
                    BlackjackGame.blinkDirection = 1;
                else
                if(BlackjackGame.blinkOffset >= BlackjackGame.widths[BlackjackGame.handIndex] - 176)
                    BlackjackGame.blinkDirection = 0;
                renderScene();
            }
            BlackjackGame.screen.setColor(0);
            BlackjackGame.screen.fillRect(BlackjackGame.panelX, BlackjackGame.panelY, BlackjackGame.panelWidth, BlackjackGame.panelHeight);
            BlackjackGame.screen.setColor(0xf7ffff);
            BlackjackGame.screen.drawRect(BlackjackGame.panelX, BlackjackGame.panelY, BlackjackGame.panelWidth, BlackjackGame.panelHeight);
            BlackjackGame.titleText.drawTextBox(BlackjackGame.screen, BlackjackGame.texts[0], 88, BlackjackGame.panelY + BlackjackGame.layout[1], BlackjackGame.panelWidth, 17);
            BlackjackGame.arrows.draw(BlackjackGame.screen, 0, BlackjackGame.panelX + 8, BlackjackGame.panelY + BlackjackGame.panelHeight - 20, 0, 0, 0);
            BlackjackGame.arrows.draw(BlackjackGame.screen, 1, BlackjackGame.panelX + BlackjackGame.panelWidth - 8, BlackjackGame.panelY + BlackjackGame.panelHeight - 20, 0, 0, 0);
            if(BlackjackGame.cursor.frame != 15 - BlackjackGame.selection)
                BlackjackGame.cursor.setFrame(15 - BlackjackGame.selection);
            BlackjackGame.cursor.x = BlackjackGame.panelX + BlackjackGame.panelWidth / 2 - 10;
            BlackjackGame.cursor.y = BlackjackGame.panelY + BlackjackGame.panelHeight - 18;
            BlackjackGame.cursor.paint(BlackjackGame.screen);
            if(consumeFlag(12368))
                BlackjackGame.selection = 1 - BlackjackGame.selection;
            else
            if(consumeFlag(81952))
            {
                BlackjackGame.nextState = BlackjackGame.nextKey();
                if(BlackjackGame.selection == 0)
                {
                    BlackjackGame.nextState = BlackjackGame.nextKey();
                    // layout may be null on this screen, so it is checked before being indexed.
                    if(BlackjackGame.layout != null && BlackjackGame.layout[0] == 1)
                        checkRoundEnd();
                } else
                {
                    // Declining during the animation clears hintShown. Either way the animation
                    // stops below.
                    if(BlackjackGame.animating)
                        BlackjackGame.hintShown = false;
                    BlackjackGame.nextKey();
                }
                BlackjackGame.selection = 0;
                BlackjackGame.animating = false;
            }
            break;

        default:
            BlackjackGame.screen.setColor(0);
            BlackjackGame.screen.fillRect(BlackjackGame.panelX, BlackjackGame.panelY, BlackjackGame.panelWidth, BlackjackGame.panelHeight);
            BlackjackGame.screen.setColor(0xf7ffff);
            BlackjackGame.screen.drawRect(BlackjackGame.panelX, BlackjackGame.panelY, BlackjackGame.panelWidth, BlackjackGame.panelHeight);
            BlackjackGame.titleText.style = 0;
            BlackjackGame.titleText.drawTextBox(BlackjackGame.screen, BlackjackGame.texts[0], 88, BlackjackGame.panelY + 15, BlackjackGame.panelWidth, 17);
            BlackjackGame.titleText.drawText(BlackjackGame.screen, getTableString(3, 63), 88, (BlackjackGame.panelY + BlackjackGame.panelHeight) - 20, 17);
            BlackjackGame.cursor.setFrame(14);
            BlackjackGame.cursor.x = BlackjackGame.panelX + BlackjackGame.panelWidth / 2 - 36;
            BlackjackGame.cursor.y = BlackjackGame.panelY + BlackjackGame.panelHeight - 18;
            BlackjackGame.cursor.paint(BlackjackGame.screen);
            if(BlackjackGame.layout[0] == 1)
            {
                // Sprite 11 shows for 4 frames out of every 8, so it blinks.
                int phase = BlackjackGame.frameCounter % 8;
                if(phase < 4)
                    BlackjackGame.sprites.draw(BlackjackGame.screen, 11, 162, 203, 0, 0, 0);
            }
            if(consumeFlag(81952))
            {
                BlackjackGame.selection = 0;
                BlackjackGame.nextState = BlackjackGame.nextKey();
            }
            break;
        }
        // Every case reports its exit only through nextState, and this is the single place it
        // becomes current. When the state has just changed, the method returns before drawing the
        // footer sprites, so those appear only on frames where the state holds.
        BlackjackGame.currentState = BlackjackGame.nextState;
        if(BlackjackGame.lastState != BlackjackGame.currentState)
        {
            BlackjackGame.lastState = BlackjackGame.currentState;
            return;
        }
        BlackjackGame.sprites.draw(BlackjackGame.screen, 23, 0, 203, 0, 0, 0);
        // Screen 19 shows sprite 11 steadily, in the same spot where the default screen blinks it.
        if(BlackjackGame.screenState == 19)
            BlackjackGame.sprites.draw(BlackjackGame.screen, 11, 162, 203, 0, 0, 0);
    }

}
