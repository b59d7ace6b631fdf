final class BlackjackTable {
	private static void updateBetOptions() {
		// 根据是否加倍等情况初始化按钮
		if (BlackjackGame.phase != 4 && BlackjackGame.phase != 3) {
			BlackjackGame.betIcons[0] = 28;	//ALL IN
			if (BlackjackGame.seatData[1][1] >= BlackjackGame.maxBet && BlackjackGame.seatData[1][2] != BlackjackGame.maxBet) {
			}
			BlackjackGame.betIcons[1] = 12;	//MAX
			BlackjackGame.betIcons[5] = 37;	//BET MAX
			if (BlackjackGame.seatData[1][2] != BlackjackGame.minBet) {
				BlackjackGame.betIcons[2] = 17;	//按钮 最低下注
				BlackjackGame.betIcons[6] = 38;	//BET MIN
			} else {
				BlackjackGame.betIcons[2] = 18;	//最低下注
				BlackjackGame.betIcons[6] = -1;	//BET MIN
			}
			if (BlackjackGame.seatData[1][2] != BlackjackGame.minBet) {
				BlackjackGame.betIcons[3] = 26;	//减
			} else {
				BlackjackGame.betIcons[3] = 25;	//灰色 减按钮
			}
			// Plus is live only if the money left after the current bet covers another minBet.
			if (BlackjackGame.seatData[1][1] - BlackjackGame.seatData[1][2] >= BlackjackGame.minBet && BlackjackGame.seatData[1][2] != BlackjackGame.maxBet) {
				BlackjackGame.betIcons[4] = 24;	//加按钮
			} else {
				BlackjackGame.betIcons[4] = 22;	//灰色 加按钮
			}
		}
	}

	private static void drawBetAmount() {
		clipToFullScreen();
		BlackjackGame.screen.setColor(0);
		BlackjackGame.screen.fillRect(10, 199, 30, 5);
		for (int i = 0; i < 7; i++) {
			if (BlackjackGame.betIcons[i] != -1) {
				// Button frames come in sets of 47 per theme, and -1 hides a button.
				BlackjackGame.betChips.draw(BlackjackGame.screen, //画每个按钮
						BlackjackGame.betIcons[i] + (BlackjackGame.theme - 1 + 0) * 47, 33, 165, 0, 0, 0);
			}
		}
		// The "$" prefix is added only below 1000, and the amount shown is capped at maxBet.
		BlackjackGame.text.drawText(BlackjackGame.screen, "" + (BlackjackGame.seatData[1][2] < 1000 ? "$" : "")  //画下注金额
				+ (BlackjackGame.seatData[1][2] > BlackjackGame.maxBet ? BlackjackGame.maxBet : BlackjackGame.seatData[1][2]),
				33, 165, 3);
	}

	//设置ai玩家下注金额
	private static void placeAiBets() {
		// This is the number of minBet steps that fit in maxBet. A minBet of 0 falls back to 1, so
		// the modulus below never divides by zero.
		final int unit = BlackjackGame.minBet != 0 ? (BlackjackGame.maxBet / BlackjackGame.minBet) : 1;
		if (BlackjackGame.seatData[0][0] != -1) {
			if (BlackjackGame.seatData[0][1] > BlackjackGame.maxBet) {
				// The unsigned shift drops the sign bit, so the remainder is 0 to unit-1. With
				// minBet 10 and maxBet 100 the bet is a multiple of 10 from 10 to 100. The cap
				// matters when maxBet is not a multiple of minBet.
				int bet = ((BlackjackGame.random.nextInt() >>> 1) % unit + 1) * BlackjackGame.minBet;
				BlackjackGame.seatData[0][2] = bet < BlackjackGame.maxBet ? bet : BlackjackGame.maxBet;
			} else {
				BlackjackGame.seatData[0][2] = BlackjackGame.minBet;
			}
		}
		if (BlackjackGame.seatData[2][0] != -1)
		{
			if (BlackjackGame.seatData[2][1] > BlackjackGame.maxBet) {
				int bet = ((BlackjackGame.random.nextInt() >>> 1) % unit + 1) * BlackjackGame.minBet;
				BlackjackGame.seatData[2][2] = bet < BlackjackGame.maxBet ? bet : BlackjackGame.maxBet;
			} else {
				BlackjackGame.seatData[2][2] = BlackjackGame.minBet;
			}
		}
		BlackjackGame.state = 102;	//状态修改为开始下注
	}

	private static void handleBetInput() {
		// Lowering the bet stops at minBet. Raising it needs money covering one more minBet and is
		// clamped to maxBet.
		if ((BlackjackGame.inputFlags & 0x1000) != 0 && BlackjackGame.seatData[1][2] > BlackjackGame.minBet) {
			BlackjackGame.seatData[1][2] -= BlackjackGame.minBet;
			if (BlackjackGame.seatData[1][2] < BlackjackGame.minBet) {
				BlackjackGame.seatData[1][2] = BlackjackGame.minBet;
			}
			BlackjackGame.betIcons[3] = 27;	//减
			BlackjackGame.betChanged = true;
			String s_down = "You've modified your bet: " + (BlackjackGame.seatData[1][2]);
		} else if ((BlackjackGame.inputFlags & 0x2000) != 0 && BlackjackGame.seatData[1][2] < BlackjackGame.maxBet
				&& BlackjackGame.seatData[1][1] >= BlackjackGame.seatData[1][2] + BlackjackGame.minBet) {
			BlackjackGame.seatData[1][2] += BlackjackGame.minBet;
			if (BlackjackGame.seatData[1][2] > BlackjackGame.maxBet) {
				BlackjackGame.seatData[1][2] = BlackjackGame.maxBet;
			}
			BlackjackGame.betIcons[4] = 23;	//加
			BlackjackGame.betChanged = true;
			String s_up = "You've modified your bet: " + (BlackjackGame.seatData[1][2]);
		} else {
			// the max and min keys confirm the bet as well
			boolean confirmed = true;
			// Max takes the smaller of the money held and maxBet. Max, min and the 0x4020 keys all
			// confirm the bet and move to state 108.
			if ((BlackjackGame.inputFlags & 0x400) != 0) {
				if (BlackjackGame.seatData[1][1] >= BlackjackGame.maxBet) {
					BlackjackGame.seatData[1][2] = BlackjackGame.maxBet;
				} else {
					BlackjackGame.seatData[1][2] = BlackjackGame.seatData[1][1];
				}
				BlackjackGame.betIcons[1] = 13;	//max
				BlackjackGame.betChanged = true;
			} else if ((BlackjackGame.inputFlags & 0x800) != 0 && BlackjackGame.seatData[1][2] > BlackjackGame.minBet) {
				BlackjackGame.seatData[1][2] = BlackjackGame.minBet;
				BlackjackGame.betIcons[2] = 16;	//min
				BlackjackGame.betChanged = true;
			} else if ((BlackjackGame.inputFlags & 0x4020) == 0) {
				confirmed = false;
			}
			if (confirmed) {
				String s_select = "You've confirmed your bet: " + (BlackjackGame.seatData[1][2]);
				BlackjackGame.state = 108;
			}
		}
		// Icons are rebuilt only when nothing changed this frame, so the pressed-button frames set
		// above stay visible for one draw.
		if (!BlackjackGame.betChanged) {
			updateBetOptions();
		} else {
			BlackjackGame.redrawRequested = true;
		}
		drawScene();
		if (!BlackjackGame.redrawRequested) {
			drawBets(1);
		} else {
			drawBets(-2);
		}
		BlackjackGame.drawButton(BlackjackGame.font, getTableString(3, 66), 3, 72, 39, 5, false);
		drawBetAmount();
		// Reset so the next frame starts with no change recorded.
		BlackjackGame.betChanged = false;
	}

	private static int getChipFrame(final int seat) {
		// The bet is sorted into thirds of maxBet using integer division. For maxBet 100 the
		// limits are 33 and 66.
		if (BlackjackGame.seatData[seat][2] <= BlackjackGame.maxBet / 3) {
			return 8 + seat;
		} else if (BlackjackGame.seatData[seat][2] <= BlackjackGame.maxBet / 3 * 2) {
			return 16 + seat;
		} else {
			return 19 + seat;
		}
	}

	private static void drawBets(int phase) {
		if (phase == -1) {
			for (int i = 0; i < 3; ++i) {
				final int x = BlackjackGame.seatX[i] - BlackjackGame.font.measure("$" + BlackjackGame.seatData[i][2]) / 2 - 2 + 5;
				final int y = BlackjackGame.seatY[i] + 12;
				final int w = BlackjackGame.font.measure("$" + BlackjackGame.seatData[i][2]) + 4;
				if (BlackjackGame.seatData[i][0] >= 0) {
					// Chip frames come in sets of 22 per theme.
					BlackjackGame.chipSprite.draw(BlackjackGame.screen, getChipFrame(i) + (BlackjackGame.theme - 1 + 0) * 22, BlackjackGame.seatX[i], BlackjackGame.seatY[i], 0, 0, 0);

					BlackjackGame.screen.setColor(0);
					BlackjackGame.screen.fillRect(x + 1, y + 1, w, 10);
					BlackjackGame.screen.setColor(0xFFFFFF);
					BlackjackGame.screen.drawRoundRect(x, y, w - 1, 9, 2, 2);
					BlackjackGame.font.draw(BlackjackGame.screen, "$" + BlackjackGame.seatData[i][2], BlackjackGame.seatX[i] + 6, y + 2, 17);
				}
			}
		} else if (phase == -2) {
			for (int i = 0; i < 3; ++i)
			{
				final int x = BlackjackGame.seatX[i] - BlackjackGame.font.measure("$" + BlackjackGame.seatData[i][2]) / 2 - 2 + 5;
				final int y = BlackjackGame.seatY[i] + 12;
				final int w = BlackjackGame.font.measure("$" + BlackjackGame.seatData[i][2]) + 4;
				if (BlackjackGame.seatData[i][0] >= 0) {
					// Seat 1's chip is always drawn. The other chips are drawn only when focused
					// or when focusSeat is 3. Seat 1 never gets a label here.
					if (BlackjackGame.focusSeat == i || BlackjackGame.focusSeat == 3 || i == 1) {
						BlackjackGame.chipSprite.draw(BlackjackGame.screen, getChipFrame(i) + (BlackjackGame.theme - 1 + 0) * 22, BlackjackGame.seatX[i], BlackjackGame.seatY[i], 0, 0, 0);
					}
					if (i != 1 && (BlackjackGame.focusSeat == i || BlackjackGame.focusSeat == 3)) {
						BlackjackGame.screen.setColor(0);
						BlackjackGame.screen.fillRect(x + 1, y + 1, w, 10);
						BlackjackGame.screen.setColor(0xFFFFFF);
						BlackjackGame.screen.drawRoundRect(x, y, w - 1, 9, 2, 2);
						BlackjackGame.font.draw(BlackjackGame.screen, "$" + BlackjackGame.seatData[i][2], BlackjackGame.seatX[i] + 6, y + 2, 17);
					}
				}
			}
		} else {
			// Any other argument is taken as a seat index, and only that seat's chip is drawn.
			BlackjackGame.chipSprite.draw(BlackjackGame.screen, getChipFrame(phase) + (BlackjackGame.theme - 1 + 0) * 22, BlackjackGame.seatX[phase], BlackjackGame.seatY[phase], 0, 0, 0);
		}
	}

	private static int computeHandValue(final int handIndex) {
		final int[] hand = BlackjackGame.hands[handIndex];
		int point = 0;
		int aceCount = 0;
		int currentValue;
		// hand[16] holds the card count, and only that many entries from hand[0] are read.
		int cardCount = hand[16];
		for (int i = 0; i < cardCount; ++i) {
			currentValue = hand[i] & 15;	// card value ,1 ~ 13, 1 is ACE
			if (currentValue == 1) {
				++aceCount;
			}
			point += BlackjackGame.cardValues[currentValue];
		}
		// Each pass counts one ace 10 lower, and only while the total is over 21. Starting at 31
		// with two aces, one pass gives 21 and leaves one ace still counted high.
		while (aceCount > 0 && point > 21) {
			--aceCount;
			point -= 10;
		}
		// An ace still counted high makes the hand soft. Bit 0x400 of hand[18] is set here and
		// cleared otherwise, so a hand that turns hard loses the flag.
		if (aceCount > 0) {	// it's a "soft" hand
			hand[18] |= 0x400;
		} else {
			hand[18] &= ~0x400;
		}
		return point;
	}

	private static void advanceHandIndex() {
		int[] hand;
		// Skips hands with no cards or with bit 0x100 of hand[18] set. Index 7 is returned without
		// being tested.
		while (BlackjackGame.handIndex < 7 && ((hand = BlackjackGame.hands[BlackjackGame.handIndex])[16] <= 0 || (hand[18] & 0x100) != 0))
		{
			++BlackjackGame.handIndex;
		}
		// Each seat has two hands, so hands 2 and 3 both give pair 1.
		BlackjackGame.handPair = BlackjackGame.handIndex >> 1;
	}

	private static void dealCards() {
		int[] hand;
		if (BlackjackGame.dealStep == 0) {
			BlackjackGame.playerCount = 0;

			if (BlackjackGame.seatData[0][0] < 0) {	//座位为空的时为无牌状态
				BlackjackGame.seat0Present = false;
				BlackjackGame.seatData[0][1] = 0; // 0 money
			} else {
				BlackjackGame.seat0Present = true;
			}

			if (BlackjackGame.seatData[2][0] < 0) {
				BlackjackGame.seatData[2][1] = 0; // 0 money
				BlackjackGame.seat2Present = false;
			} else {
				BlackjackGame.seat2Present = true;
			}

			// Seat i's first hand is hands[i << 1], so seat 3 lands in hands[6]. Every first card
			// is dealt before any second card, which is the order getCardSlot assumes.
			for (int i = 0; i < 4; ++i) {
				if (BlackjackGame.seatData[i][0] >= 0) {
					++BlackjackGame.playerCount;
					(hand = BlackjackGame.hands[i << 1])[0] = BlackjackGame.deck[BlackjackGame.deckPos++];
				}
			}
			for (int i = 0; i < 4; ++i) {
				if (BlackjackGame.seatData[i][0] >= 0) {
					(hand = BlackjackGame.hands[i << 1])[1] = BlackjackGame.deck[BlackjackGame.deckPos++];
					hand[16] = 2;
					// A two-card 21 sets bit 0x20 of hand[18]. For seat 1 it also queues the pause
					// that updatePlayerTurns and processDealing handle.
					if ((hand[17] = computeHandValue(i << 1)) == 21) {
						hand[18] |= 0x20;
						if (i == 1) {
							BlackjackGame.pendingInsurance = true;
						}
					}
					String s = "Player " + i + " got cards " + Integer.toHexString(hand[0]) + " and " + Integer.toHexString(hand[1]) + ". Point: " + hand[17];
				}
			}
			// About half the time seat 0 gets one of strings 14 to 21. Seat 2 can only get a line
			// when seat 0 did not.
			if (BlackjackGame.random.nextInt() > 0)
			{
				BlackjackGame.dealerMsg = getTableString(3, 14 + ((BlackjackGame.random.nextInt() >>> 1) % 8));
			} else {
				BlackjackGame.dealerMsg = null;
			}
			if (BlackjackGame.random.nextInt() > 0 && BlackjackGame.dealerMsg == null)
			{
				BlackjackGame.seatMsg = getTableString(3, 14 + ((BlackjackGame.random.nextInt() >>> 1) % 8));
			} else {
				BlackjackGame.seatMsg = null;
			}
		}

		// dealStep runs from 1 to 10 while the bets are drawn. It then resets and hands over to
		// state 109 with animStep 0.
		if (BlackjackGame.dealStep < 10 && BlackjackGame.phase != 3)
		{
			drawBets(-1);
			++BlackjackGame.dealStep;
		} else if (BlackjackGame.dealStep < 10 && BlackjackGame.phase != 3 && ((BlackjackGame.seatData[0][0] >= 0 && BlackjackGame.dealerMsg != null) || (BlackjackGame.seatData[2][0] >= 0 && BlackjackGame.seatMsg != null))) {
			++BlackjackGame.dealStep;
			if (BlackjackGame.seatData[0][0] >= 0 && BlackjackGame.dealerMsg != null) {
				BlackjackGame.drawButton(BlackjackGame.font, BlackjackGame.dealerMsg, 3, 130, 95, 5, false);
			}
			if (BlackjackGame.seatData[2][0] >= 0 && BlackjackGame.seatMsg != null) {
				BlackjackGame.drawButton(BlackjackGame.font, BlackjackGame.seatMsg, 2, 40, 95, 5, false);
			}
		} else {
			BlackjackGame.dealStep = 0;
			BlackjackGame.state = 109;
			BlackjackGame.animStep = 0;
			BlackjackGame.cardPending = true;
			BlackjackGame.turnOver = false;
		}
	}

	private static String formatText(String text, String arg) {
		return BlackjackGame.formatText(text, new String[]{arg});
	}

	private static void drawStatusLabels() {
		BlackjackGame.screen.setClip(0, 136, 176, 68);
		BlackjackGame.tableSprite.draw(BlackjackGame.screen, 0, 0, 0, 0, 0, 0);
		// With seat 1's second hand enabled, both hands 2 and 3 are drawn.
		if (BlackjackGame.seatEnabled[1]) {
			if (BlackjackGame.handIndex == 2) {
				drawHand(true, 2, -1);
				drawHand(true, 3, 40);
			} else {
				drawHand(true, 2, -2);
				drawHand(true, 3, -1);
			}
		} else {
			drawHand(BlackjackGame.seatActive[BlackjackGame.handIndex] || BlackjackGame.seatBusy[BlackjackGame.handIndex], 2, -1);
		}
	}

	private static void processDealing() {
		if (BlackjackGame.redraw) {
			drawAllHands();
		}
		if (BlackjackGame.pendingInsurance) {
			BlackjackGame.pendingInsurance = false;
			BlackjackGame.flyingCard.slotX = 88;
			BlackjackGame.flyingCard.slotY = 110;
			BlackjackGame.flyingCard.start(BlackjackGame.sideResult);
			BlackjackGame.flyingCard.frame = 0;
			drawBottomBar();
			if ((BlackjackGame.hands[2][18] & 0x20) != 0 || BlackjackGame.sideResult != 0) {
				drawHands(-1);
			}
			++BlackjackGame.dealStep;
		} else if (!BlackjackGame.flyingCard.isFinished()) {
			if ((BlackjackGame.hands[2][18] & 0x10) == 0 && BlackjackGame.sideResult == 0) {
				++BlackjackGame.dealStep;
			} else if ((BlackjackGame.hands[2][18] & 0x20) != 0) {
				drawHands(-1);
				BlackjackGame.drawButton(BlackjackGame.font, getTableString(3, 1), 3, 72, 39, 5, false);
			}
			drawStatusLabels();
			BlackjackGame.flyingCard.draw(BlackjackGame.screen);
		} else {
			if ((BlackjackGame.hands[2][18] & 0x20) != 0 || BlackjackGame.sideResult != 0) {
				drawHands(-1);
			}
			// Once the flying card has finished, the state returns to nextState.
			BlackjackGame.roundDone = false;
			BlackjackGame.dealStep = 0;
			BlackjackGame.state = BlackjackGame.nextState;
		}
	}

	private static void drawCardAnimation(int cardIndex) {
		if (BlackjackGame.animStep % 4 == 0) {
			BlackjackGame.screen.setClip(BlackjackGame.slotX[(2 * BlackjackGame.animStep % 8)] - (-BlackjackGame.slotW[2 * BlackjackGame.animStep % 8] + 10), BlackjackGame.slotY[(BlackjackGame.animStep % 4)] - 3 + BlackjackGame.slotOffsetY[(BlackjackGame.animStep % 4)], 20 - BlackjackGame.slotW[2 * BlackjackGame.animStep % 8] + 30, 35 + BlackjackGame.slotH[(BlackjackGame.animStep % 4)]);
		} else {
			BlackjackGame.screen.setClip(BlackjackGame.slotX[(2 * BlackjackGame.animStep % 8)] - 5, BlackjackGame.slotY[(BlackjackGame.animStep % 4)] - 3 + BlackjackGame.slotOffsetY[(BlackjackGame.animStep % 4)], 20 + BlackjackGame.slotW[2 * BlackjackGame.animStep % 8] + 10, 35 + BlackjackGame.slotH[(BlackjackGame.animStep % 4)]);
		}
		drawScene();
		drawBottomBar();

		int x = 0;
		int y = 0;
		if (BlackjackGame.animStep > 3) {
			if (BlackjackGame.animStep % 4 == 0) {
				x = BlackjackGame.slotX[(2 * (BlackjackGame.animStep - 4) % 8)] + BlackjackGame.slotW[2 * (BlackjackGame.animStep - 4) % 8] / 2 - 1;
				y = BlackjackGame.slotY[(BlackjackGame.animStep - 4) % 4] + BlackjackGame.slotStep[BlackjackGame.animStep % 4];
			} else {
				x = BlackjackGame.slotX[(2 * (BlackjackGame.animStep - 4) % 8)] - 1;
				y = BlackjackGame.slotY[(BlackjackGame.animStep - 4) % 4];
			}

			// The card for step 7 is drawn face down.
			if (BlackjackGame.animStep != 7) {
				BlackjackGame.cardAnim.cardSprite.draw(BlackjackGame.screen, 77, x, y, 0, 0, 0);
				BlackjackGame.cardAnim.cardSprite.draw(BlackjackGame.screen, (BlackjackGame.deck[cardIndex - 4 + (BlackjackGame.seat0Present ? 0 : 1) + (BlackjackGame.seat2Present ? 0 : 1)] >> 4) * 13 + (BlackjackGame.deck[cardIndex - 4 + (BlackjackGame.seat0Present ? 0 : 1) + (BlackjackGame.seat2Present ? 0 : 1)] & 15) - 1, x, y, 0, 0, 0);
			} else {												//最后一张牌为反面
				BlackjackGame.cardAnim.cardSprite.draw(BlackjackGame.screen, 52, x, y, 0, 0, 0);
			}
		}
	}

	private static void drawHands(final int addCount) {
		int point;
		drawScene();
		for (int i = 0; i <= BlackjackGame.animStep + addCount; ++i) {
			if (BlackjackGame.seatData[i % 4][0] >= 0) {
				int bettor = 0;
				int currentValue = 0;
				int x;
				int y;
				if (i % 4 == 0) {
					if (BlackjackGame.animStep > 3 && i < 3) {
						x = BlackjackGame.slotX[(2 * i % 8)] + BlackjackGame.slotW[2 * i % 8] / 2 - 1;
						y = BlackjackGame.slotY[(i % 4)] + BlackjackGame.slotStep[i % 4];
					} else {
						x = BlackjackGame.slotX[(2 * i % 8)] - 1;
						y = BlackjackGame.slotY[(i % 4)];
					}
				} else {
					x = BlackjackGame.slotX[(2 * i % 8)] + BlackjackGame.slotW[2 * i % 8] / (i > 3 ? 2 : 1) * (i / 4) - 1;
					y = BlackjackGame.slotY[(i % 4)] - (i > 3 ? 1 : 0) * BlackjackGame.slotStep[i % 4];
				}

				if (i != 3) {
					BlackjackGame.cardAnim.cardSprite.draw(BlackjackGame.screen, 77, x, y, 0, 0, 0);
					// The frame is the card's upper bits times 13 plus its rank minus 1. Frame 52
					// is the back, and frame 77 is drawn under every face card.
					BlackjackGame.cardAnim.cardSprite.draw(BlackjackGame.screen, (BlackjackGame.deck[getCardSlot(i)] >> 4) * 13 + (BlackjackGame.deck[getCardSlot(i)] & 15) - 1, x, y, 0, 0, 0);
				} else {
					BlackjackGame.cardAnim.cardSprite.draw(BlackjackGame.screen, 52, x, y, 0, 0, 0);
				}
				if (i < 3) {
					if ((BlackjackGame.animStep > 4 || i == 0) && (BlackjackGame.animStep >= 3 || i != 0) && (BlackjackGame.animStep <= 3 || i != BlackjackGame.animStep - 3)) {
						continue;
					}
					drawValueBadge(BlackjackGame.slotX[(2 * i % 8)], BlackjackGame.slotY[(i % 4)], BlackjackGame.cardValues[BlackjackGame.deck[getCardSlot(i)] & 15]);
				}
				if (i > 3) {
					// Two card values adding past 21 are shown as 12. Seat 3 (i % 4 == 3) shows
					// only its own card's value.
					if ((point = BlackjackGame.cardValues[BlackjackGame.deck[getCardSlot(i)] & 15]
							+ BlackjackGame.cardValues[BlackjackGame.deck[getCardSlot(i) % (BlackjackGame.playerCount == 0 ? 2 : BlackjackGame.playerCount)] & 15]) > 21) {
						point = 12;
					}
					drawValueBadge(BlackjackGame.slotX[2 * i % 8] + BlackjackGame.slotW[2 * i % 8] / 4, BlackjackGame.slotY[(i % 4)], i % 4 != 3 ? point : BlackjackGame.cardValues[BlackjackGame.deck[getCardSlot(i)] & 15]);
				}
			}
		}

		BlackjackGame.chipSprite.draw(BlackjackGame.screen, 14 + (BlackjackGame.theme - 1 + 0) * 22, BlackjackGame.slotX[2] + BlackjackGame.slotW[2] / (BlackjackGame.animStep > 4 ? 1 : 2), BlackjackGame.slotY[1] + 8, 0, 0, 0);
	}

	/**
	 * Maps a deal-order index to that card's offset among the cards actually dealt, skipping the
	 * cards never dealt to an empty seat 0 or 2. Indexes 0-3 are the first card for seats 0-3 and
	 * 4-7 the second. With seat 0 empty and seat 2 occupied, index 5 (seat 1's second card) gives
	 * 3.
	 */
	private static int getCardSlot(int cardIndex) {
		int slotUsed = 0;
		if (cardIndex <= 1) {
			slotUsed = cardIndex - (BlackjackGame.seat0Present ? 0 : 1);
		} else if (cardIndex <= 3) {
			slotUsed = cardIndex - (BlackjackGame.seat0Present ? 0 : 1) - (BlackjackGame.seat2Present ? 0 : 1);
		} else if (cardIndex <= 5) {
			slotUsed = cardIndex - (BlackjackGame.seat0Present ? 0 : 1) * 2 - (BlackjackGame.seat2Present ? 0 : 1);
		} else {
			slotUsed = cardIndex - (BlackjackGame.seat0Present ? 0 : 1) * 2 - (BlackjackGame.seat2Present ? 0 : 1) * 2;
		}
		return slotUsed;
	}

	private static void updatePlayerTurns() {
		if (BlackjackGame.cardPending && BlackjackGame.animStep <= 7) {
			// A step for an empty seat is skipped without animation.
			if (BlackjackGame.seatData[BlackjackGame.animStep % 4][0] >= 0) {
				int animIndex = ((BlackjackGame.deck[getCardSlot(BlackjackGame.animStep)] >> 4) / 2 == 0 ? 0 : 1);
				if (BlackjackGame.animStep % 4 == 0) {
					BlackjackGame.cardAnim.slotX = BlackjackGame.slotX[(2 * BlackjackGame.animStep % 8)];
					BlackjackGame.cardAnim.slotY = BlackjackGame.slotY[(BlackjackGame.animStep % 4)];
				} else {
					BlackjackGame.cardAnim.slotX = BlackjackGame.slotX[(2 * BlackjackGame.animStep % 8)] + BlackjackGame.slotW[2 * BlackjackGame.animStep % 8] / (BlackjackGame.animStep > 3 ? 2 : 1) * (BlackjackGame.animStep / 4);
					BlackjackGame.cardAnim.slotY = BlackjackGame.slotY[BlackjackGame.animStep % 4] + (BlackjackGame.animStep > 3 ? 1 : 0) * BlackjackGame.slotStep[BlackjackGame.animStep % 4];
				}

				BlackjackGame.cardAnim.start(animIndex);
				BlackjackGame.cardAnim.frame = 0;
				BlackjackGame.cardPending = false;
			} else {
				drawHands(0);
				++BlackjackGame.animStep;
				BlackjackGame.cardPending = true; // no card
			}
		} else {
			if (!BlackjackGame.cardAnim.isFinished()) {
				BlackjackGame.cardAnim.reset();
				drawCardAnimation(getCardSlot(BlackjackGame.animStep));
				BlackjackGame.cardAnim.draw(BlackjackGame.screen);
			} else {
				drawHands(0);
				// Step 7 is the last of the eight deal steps. Its total becomes roundScore and the
				// turn ends.
				if (BlackjackGame.animStep == 7) {
					BlackjackGame.roundScore = BlackjackGame.animStep % 4 != 3 ? BlackjackGame.cardValues[BlackjackGame.deck[getCardSlot(BlackjackGame.animStep)] & 15]
							+ BlackjackGame.cardValues[BlackjackGame.deck[getCardSlot(BlackjackGame.animStep) % (BlackjackGame.playerCount == 0 ? 2 : BlackjackGame.playerCount)] & 15]
							: BlackjackGame.cardValues[BlackjackGame.deck[getCardSlot(BlackjackGame.animStep)] & 15];
					BlackjackGame.turnOver = true;
				} else {
					// When a two-card 21 is pending, the deal pauses after step 5 in state 111. It
					// resumes in state 109 through nextState.
					if (BlackjackGame.pendingInsurance && BlackjackGame.animStep == 5) {
						BlackjackGame.flyingCard = BlackjackGame.dealerAnim;
						BlackjackGame.sideResult = 0;
						BlackjackGame.playSound(11, 1);
						BlackjackGame.nextState = 109;
						BlackjackGame.state = 111;
					}
					++BlackjackGame.animStep;
					BlackjackGame.cardPending = true;
				}
			}
		}
		if (BlackjackGame.turnOver) {
			drawHand(false, 2, -1);
			BlackjackGame.state = 103;
		}
	}

	//画牌点
	private static void drawValueBadge(int x, int y, int value) {
		BlackjackGame.screen.setColor(0);
		BlackjackGame.screen.fillRect(x + 1, y + 26, 19, 13);
		BlackjackGame.screen.setColor(0x5A7D84);
		BlackjackGame.screen.drawRoundRect(x, y + 25, 18, 12, 2, 2);
		BlackjackGame.smallText.chipSet = 0;
		BlackjackGame.smallText.drawText(BlackjackGame.screen, value + "", x + 9, y + 31, 3);
	}

	private static void tryInsuranceOffer() {
		checkInsuranceOffer();
	}

	private static void checkInsuranceOffer() {
		// The offer needs rank 1 as the second card of hands[6], no two-card 21 for seat 1, money
		// of at least half the bet times three, and a phase other than 3. The half is rounded down
		// first, so a bet of 25 needs 36. In any other case the hands go straight to evaluation.
		if ((BlackjackGame.hands[6][1] & 15) != 1 || (BlackjackGame.hands[2][18] & 0x20) != 0 || BlackjackGame.seatData[1][1] < BlackjackGame.seatData[1][2] / 2 * 3 || BlackjackGame.phase == 3)
		{
			evaluateHands();
		} else {
			BlackjackGame.handIndex = 0;
			advanceHandIndex();
			BlackjackGame.state = 104;
		}
	}

}
