final class BlackjackTable {

static void processState(boolean _isMenuKey, boolean canPause) {

	// The first call after a state change only records it in prevState and returns, so input is
	// handled from the next call on.
	Game.nextState = Game.state;
	if( Game.prevState != Game.nextState ) {
		Game.prevState = Game.nextState;
		return;
	}

	if( Game.state == 105 && Game.inputLocked ) {
		return;
	}

	if( Game.busy ) {
		return;
	}

	// This block runs only while inputEnabled. Each state range in it returns, so the pause
	// drawing and the key handling below are skipped for states 100 to 399.
	if ( Game.inputEnabled ) { if ( consumeFlag( 32768 ) ) {

		if( Game.state >= 100 && Game.state <= 199 ) {
			updatePhase();

			showSummaryMenu();
			return;
		}

		if( Game.state >= 200 && Game.state <= 299 ) {
			if( Game.state == 227 ) {
				Game.state = 228;
				return;
			}

			// The bonus is credited only when both factors are nonzero and the state is above 204;
			// for example, bonusA 3 and bonusB 5 add 15.
			if( Game.bonusA * Game.bonusB != 0 && Game.state > 204 ) {
				Game.save.money += Game.bonusA * Game.bonusB;
			}

			updatePhase();

			showSummaryMenu();
			return;
		}

		if( Game.state >= 300 && Game.state <= 399 ) {
			if( Game.state == 302 ) {
				Game.commitSelection();

				if( Game.save.cells[Game.cursorX][Game.cursorY][Game.cursorZ] == 0 ) {
					Game.revealCell(Game.cursorX, Game.cursorY, Game.cursorZ);
				}

				return;
			}

			updatePhase();

			showSummaryMenu();
			return;
		}
	} }

	if ( _isMenuKey ) {
		Game.uiFont.drawSprite( Game.gfx, 11, 162, 203, 0, 0, 0 );
	}

	if ( canPause ) {
		if( Game.state < 18 ) {
			Game.uiFont.drawSprite( Game.gfx, 23, 0, 203, 0, 0, 0 );
		} else if( Game.state != 124 ) {
			Game.uiFont.drawSprite( Game.gfx, 3, 0, 203, 0, 0, 0 );
		}
	}

	// This needs both the flag and _isMenuKey.
	if ( consumeFlag( 32768 ) && _isMenuKey ) {

		if( Game.state >= 100 && Game.state <= 199 ) {

			if( Game.subState == 0 ) {
				resetGame2();
			} else {
				Game.playSound( 4 );

				Game.clearScreen();

				Game.showDialog( new String [] { getLocalizedText( getTableString( 3, 98 ), getTableString( 3, Game.subState == 2 ? 92 : 99 ) ) }, 38, 52, 100, 100, new int [] { 1, 15, 1 }, 2 );
			}

		} else if( Game.state >= 200 && Game.state <= 299 ) {

			if( Game.state == 227 ) {
				Game.state = 228;
			} else if( !(Game.subState == 2 || Game.subState == 1) ) {

				if ( checkGameOver() ) {
					showResult();
				} else {
					if( Game.bonusA * Game.bonusB != 0 && Game.state > 204 ) {
						Game.save.money += Game.bonusA * Game.bonusB;
					}

					Game.gfx.setColor( 0x000000 );
					Game.gfx.fillRect( 0, 0, 176, 204 );

					resetGame2();
				}
			} else {
				Game.playSound( 4 );
				Game.clearScreen();

				Game.showDialog( new String [] { getLocalizedText( getTableString( 3, 98 ), getTableString( 3, Game.subState == 2 ? 92 : 99 ) ) }, 38, 52, 100, 100, new int [] { 1, 15, 1 }, 2 );
			}

		} else if( Game.state >= 300 && Game.state <= 399 ) {

			if( Game.state == 302 ) {
				Game.commitSelection();

				if( Game.save.cells[Game.cursorX][Game.cursorY][Game.cursorZ] == 0 ) {
					Game.revealCell(Game.cursorX, Game.cursorY, Game.cursorZ);
				}

				return;
			}

			if( !(Game.state == 303 ||
					Game.state == 310 ||
					Game.state == 303 ||
					Game.state == 304 ||
					Game.state == 306 ||
					Game.state == 307) ) {

				Game.flags |= 0x1000000;
				Game.flags &= ~0x4000;

				if ( Game.subState == 0 ) {
					Game.flags &= 0xbfffffff;

					Game.selIndex = 0;
					Game.switchMode( 2 );
				} else {
					Game.playSound( 4 );

					Game.clearScreen();

					Game.showDialog( new String [] { getLocalizedText( getTableString( 3, 98 ), getTableString( 3, Game.subState == 2 ? 92 : 99 ) ) }, 38, 52, 100, 100, new int [] { 1, 15, 1 }, 2 );
				}
			}

		} else {
			// States outside 100 to 399 go back to the state on the stack.
			Game.state = Game.popState();
			System.out.println( "Stack_PopState " );
		}
	}

	// resetPending acts like the flag, but only when canPause is set. States outside the three
	// ranges and 18 leave resetPending set.
	if ( (consumeFlag( 65536 ) || Game.resetPending) && canPause ) {
		if( Game.state >= 100 && Game.state <= 199 ) {
			returnToTitle();
		} else if( Game.state >= 200 && Game.state <= 299 ) {
			returnToTitle();
		} else if( Game.state >= 300 && Game.state <= 399 ) {
			returnToTitle();
		} else if( Game.state == 18 ) {
			returnToTitle();
		}
	}

}

private static void returnToTitle() {
	Game.newGame();

	// Clearing this makes a pending reset return to the title only once.
	Game.resetPending = false;

	Game.clearScreen();

	Game.setDisplay( 1, 1 );

	Game.state = 3;
}

static void tick() {
	if (Game.animating != 0) {
		Game.frame++;
	}

	Game.lastScroll = Game.scrollTarget;
}

static void advanceMode( int i ) {
	int j = Game.getSlotSuit( Game.slotBits[i] );
	// The suit cycles 0 to 3, so 3 wraps to 0; the value is kept.
	if( ++j > 3 ) {
		j = 0;
	}
	Game.slotBits[i] = Game.packSlot( j, Game.getSlotValue( Game.slotBits[i] ) );
}

static void advanceStep( int i ) {
	int v = Game.getSlotValue( Game.slotBits[i] );
	// The value runs 0 to 13: 12 steps to 13, and 13 wraps to 0. The suit is kept.
	if( v > 12 ) {
		v = 0;
	} else {
		++v;
	}
	Game.slotBits[i] = Game.packSlot( Game.getSlotSuit( Game.slotBits[i] ), v );
}

// Moves the view halfway towards its target each call, at least one pixel.
static void scrollView() {
	int dvx = Game.targetX - Game.viewX;
	int dvy = Game.targetY - Game.viewY;

	if (dvx != 0) {
		int s;
		// An arithmetic shift rounds down, so -1 >> 1 is -1. The fallback to 1 only applies to a
		// distance of +1. For example, a distance of 10 moves 5, 2, 1, 1, 1.
		if ((s = dvx >> 1) == 0) {
			s = 1;
		}
		Game.viewX += s;
	}
	if (dvy != 0) {
		int s;
		if ((s = dvy >> 1) == 0) {
			s = 1;
		}
		Game.viewY += s;
	}
}

// True when node i is nearer (Manhattan distance of centres) to the current node than node j.
static boolean isCloser( int i, int j ) {
	// Bounds are computed lazily, on first use, for each of the three nodes.
	if (Game.nodes[Game.curNode].bounds == null) {
		Game.nodes[Game.curNode].computeBounds();
	}
	int cx = (Game.nodes[Game.curNode].bounds[0] + Game.nodes[Game.curNode].bounds[2]) / 2;
	int cy = (Game.nodes[Game.curNode].bounds[1] + Game.nodes[Game.curNode].bounds[3]) / 2;
	if (Game.nodes[i].bounds == null) {
		Game.nodes[i].computeBounds();
	}
	int cx1 = (Game.nodes[i].bounds[0] + Game.nodes[i].bounds[2]) / 2;
	int cy1 = (Game.nodes[i].bounds[1] + Game.nodes[i].bounds[3]) / 2;
	if (Game.nodes[j].bounds == null) {
		Game.nodes[j].computeBounds();
	}
	int cx2 = (Game.nodes[j].bounds[0] + Game.nodes[j].bounds[2]) / 2;
	int cy2 = (Game.nodes[j].bounds[1] + Game.nodes[j].bounds[3]) / 2;
	// On a tie this returns false.
	if( Math.abs(cx1 - cx) + Math.abs(cy1 - cy) < Math.abs(cx2 - cx) + Math.abs(cy2 - cy)) {
		return true;
	}

	return false;
}

public static void renderScene() {
	Dialog curr;
	curr = Game.nodes[Game.curNode];
	// The node that lost focus goes back to frame info[0], and the focused node shows info[0] + 1,
	// unless a drag is in progress.
	if (Game.prevNode != Game.curNode) {
		Game.nodes[Game.prevNode].setFrame(Game.nodes[Game.prevNode].info[0]);
	}
	if (curr.frame != 1 + curr.info[0]) {
		curr.setFrame(1 + curr.info[0]);
	}

	if (Game.dragging) {
		curr.setFrame(curr.info[0]);
	}

	Game.bgImage.drawSprite( Game.gfx, 0, -Game.viewX, 0, 0, 0, 0 );

	Game.drawingNodes = true;

	if (Game.nodes != null) {
		int count = Game.nodes.length;
		Game.setClip(0, 0, 176, 204);

		for (int i = 0; i < count; ++i) {
			if (Game.nodes[ i ].isVisible())
				Game.nodes[ i ].draw( Game.gfx );
		}
	}

	Game.drawingNodes = false;

	if (curr.bounds == null) {
		curr.computeBounds();
	}

	int []rect = curr.bounds;

	if( Game.nodes[ Game.curNode ].info[1] != 4 && !Game.dragging ) {

		// At the right scroll limit (level edge minus the 176 px screen width), the marker uses
		// index 14 on the node's left edge. Otherwise it uses index 15 on the right edge.
		if( Game.targetX == Game.levelEdges[Game.level] - 176 ) {
			Game.marker.setIndex( 14 );
			Game.marker.x = rect[0] - Game.viewX;
		}
		else {
			Game.marker.setIndex( 15 );
			Game.marker.x = rect[2] - Game.viewX;
		}

		Game.marker.y = (rect[1] + rect[3]) / 2;

		Game.marker.draw( Game.gfx );
	}

	// The top 14 px and bottom 36 px (168 to 204) are covered after the nodes are drawn, so nodes
	// never show under the header or label area.
	Game.gfx.setColor( 0 );

	Game.gfx.fillRect( 0, 0, 176, 14 );
	Game.gfx.fillRect( 0, 168, 176, 36 );

	Game.gfx.setColor( 0xA1B1E1 );
	Game.gfx.drawLine( 0, 14, 176, 14 );
	Game.gfx.drawLine( 0, 168, 176, 168 );

	Game.textFont.color = 0;
	Game.textFont.drawText( Game.gfx, "$" + Game.save.money, 0, 2, 20 );

	Game.textFont.drawText( Game.gfx, getTableString( 4, 47 + Game.level ), 175, 2, 24 );

	drawNodeLabel( curr, Game.textFont, 0, 1 );
}

private static void drawNodeLabel(Dialog node, Font font, int txtcolor, int boxcolor) {

	if (node.labels != null) {
		if (node.info[1] != 3 && node.info[1] != 4) {

			// info[1] values 0, 1 and 2 give sprite types 2, 1 and 0. Types 3 and 4 use the
			// centred layout below.
			int typeId = 2 - node.info[1];

			int h = Game.chipSprites.getHeight( 0, typeId );
			int w = Game.chipSprites.getWidth( 0, typeId );

			Game.chipSprites.drawSprite( Game.gfx, typeId, 9, 204 - (36 + h) / 2, 0, 0, 0 );

			if (node.labels.length > 0) {
				font.color = boxcolor;

				if (typeId == 2) {
					w += 5;
				}

				font.drawText( Game.gfx, node.labels[0], 15 + w, 172, 20 );
			}

			for (int i = 1; i < node.labels.length; i++) {
				// Only the two lines just after scrollIndex are shown; labels[0] is always shown
				// as the title.
				if ((i - Game.scrollIndex >= 1) && (i - Game.scrollIndex <= 2)) {
					font.color = txtcolor;
					Game.gfx.setClip( 0, 0, 176, 204 );
					font.drawText( Game.gfx, node.labels[i], 15 + w, 207 + 11 * (i - Game.scrollIndex) - 36, 20 );
				}
			}

		} else {
			if (node.labels.length > 0) {
				font.color = boxcolor;
				font.drawText( Game.gfx, node.labels[0], 88, 169, 17 );
			}

			for (int i = 1; i < node.labels.length; i++) {
				if ((i - Game.scrollIndex >= 1) && (i - Game.scrollIndex <= 2)) {
					font.color = txtcolor;
					font.drawText( Game.gfx, node.labels[i], 88, 205 + 12 * (i - Game.scrollIndex) - 36, 17 );
				}
			}
		}

		font.color = txtcolor;

		// Long label lists scroll by two lines every 1.5 seconds.
		if (node.labels.length > 3) {
			// The first call only stamps the time. For example, with 6 labels, scrollIndex goes 0,
			// 2, 4 and then back to 0, because 6 >= 5. Lists of three or fewer labels never
			// scroll.
			if (Game.lastScrollTime != 0L) {
				if (System.currentTimeMillis() - Game.lastScrollTime <= 1500L) {
					return;
				}

				Game.scrollIndex += 2;

				if (Game.scrollIndex >= node.labels.length - 1) {
					Game.scrollIndex = 0;
				}
			}

			Game.lastScrollTime = System.currentTimeMillis();
		}
	}

}

static void advanceAll() {
	for (int i = 0; i < 3; ++i) {
		Game.reset( i );
	}
}

public static Font findCachedResource(int id) {
	int curId = id;

	int index = -1;
	int freeIndex = -1;

	// The scan runs from the last slot and stops at the first -1, so ids in slots below a -1 are
	// not found here.
	for (int i = Game.cacheIds.length - 1; i >= 0; --i) {
		if (Game.cacheIds[i] == curId) {
			index = i;
			break;
		}

		if ( Game.cacheIds[i] == -1 ) {
			break;
		}
	}

	// If the id is still recorded but its slot was released, the resource is reloaded into a free
	// slot.
	if (index >= 0 && null != Game.resCache[index]) {
		return Game.resCache[index];
	}

	int k;

	// resTable holds four ints per entry: id, data file, chunk, unused here
	for (k = Game.resTable.length - 4; k >= 0; k -= 4) {
		if ( Game.resTable[k] == id )
			break;
	}
	if (k < 0) {
		return null;
	}

	boolean found = false;
	// When every slot is taken, null is returned and nothing is evicted.
	for (int i = Game.resCache.length - 1; i >= 0; --i) {
		if (null == Game.resCache[i]) {
			found = true;
			freeIndex = i;
			break;
		}
	}
	if (!found) {
		return null;
	}
	Game.resCache[freeIndex] = new Font();
	// The chunk is read after its data file is loaded; keep this order.
	loadDataFile("/" + Game.resTable[k + 1], true);
	Game.resCache[freeIndex].load(readChunk(Game.resTable[k + 2]), 0);
	index = freeIndex;
	// cacheIds and resCache share slot indices.
	Game.cacheIds[index] = curId;

	// Ids 2, 3 and 6 get alignment 1; all others get 0.
	if (curId != 2 && curId != 3 && curId != 6) {
		Game.resCache[index].setAlign( 0 );
	} else {
		Game.resCache[index].setAlign( 1 );
	}

	return Game.resCache[index];
}

public static void releaseResource(Font s) {
	for (int i = Game.resCache.length - 1; i >= 0; --i) {
		if ( Game.resCache[i] == s ) {
			// uiFont is never disposed, but its slot is still cleared. The id stays in cacheIds.
			if (null != Game.resCache[i] && s != Game.uiFont) { Game.resCache[i].dispose(); }
			Game.resCache[i] = null;
			break;
		}
	}
}

public static byte[] readResourceBytes(int id) {
	int k;
	// This searches from the front, unlike findCachedResource.
	for (k = 0; k < Game.resTable.length; k += 4) {
		if (Game.resTable[k] == id) {
			break;
		}
	}
	if (k >= Game.resTable.length) {
		return null;
	}
	loadDataFile("/" + Game.resTable[k + 1], true);
	return readChunk(Game.resTable[k + 2]);
}

// Returns the chosen node, -1 when done, or -2 when the level offer dialog was shown.
public static int chooseNextNode(int nextType) {
	if( nextType == -1 ) {
		updateDifficulty();
		return -1;
	}

	int newNode = Game.curNode;
	int fromBand = 0;
	int minMoney = Game.save.money;

	// find the money band the player is currently in
	Game.bandIdx = 1;
	while ( Game.bandIdx < Game.bandLimits.length / 2
			&& ( minMoney < Game.bandLimits[Game.bandIdx * 2] || minMoney > Game.bandLimits[Game.bandIdx * 2 + 1] ) ) {
		++Game.bandIdx;
	}

	// Level 3 needs more than 200 money for the offer. The next offer waits 30 to 32 calls.
	if( Game.inputEnabled &&
			Game.maxLevel > Game.level &&
			minMoney > ( (Game.level == 3) ? 200 : 0 ) ) {
		if( Game.offerCooldown <= 0 ) {
			Game.offerCooldown = 30 + Math.abs(Game.rng.nextInt()) % 3;
			Game.forced = true;
			Game.playSound( 8 );
			Game.playSound( 8 );
			Game.showDialog(new String[] {
				getTableString( 4, 45 ),
				getTableString( 4, 46 )},
				72, 52, 93, 76, new int [] { 100, 60, 108, 0, Game.maxLevel }, 10);

			return -2;
		}
		--Game.offerCooldown;
	}

	if( Game.inputEnabled && Game.bonusCount <= 0 && Game.maxLevel <= Game.level ) {
		if (Game.delayTimer <= 0) {
			for (int i = 0; i < Game.nodes.length; ++i) {
				Dialog curr = Game.nodes[i];
				if (curr.info[1] == 3 && minMoney >= curr.info[2] ) {
					Game.curNode = i;
					// This is 1 at level 0 and is capped at 3 from level 2 on.
					Game.bonusCount = Math.min(Game.level + 1, 3);
					Game.delayTimer = 30 + Math.abs(Game.rng.nextInt()) % 3;
					break;
				}
			}
		}
		else { --Game.delayTimer; }
	}

	// The bonus dialog shows only while bonusCount is at its full value, i.e. right after it was
	// set.
	if( Game.inputEnabled && Game.bonusCount == Math.min(Game.level + 1, 3) ) {
		int bgm = new int[]{ 300, 117, 200 }[Game.speedLevel];

		Game.playSound( bgm );

		String bonusStr = Game.levelNames[Game.level] + " " + getTableString( 4, 5 );

		Game.showDialog(new String[]{
			getTableString( 3, 38 + Game.level ),
			bonusStr,
			getTableString( 4, 12 ),
			getTableString( 4, 11 ),
			(Game.levelLabels[Game.level] + " " + getTableString( 4, 14 ) + " - " + Game.levelRates[Game.level] + " " + getTableString( 4, 15 ))
			}, 72, 52, 93, 90, new int[] { Game.levelIcons[ Game.level ], 0, 0, 0, newNode, 1, 16, 5 }, 8);

		return Game.curNode;
	}

	Game.curNode = newNode;

	// With 5 or less money below level 3, only type 2 nodes are offered. The skip count is cleared
	// so the move dialog is not skipped.
	if( Game.save.money <= 5 && Game.level < 3 ) {
		Game.skipCount = 0;
		nextType = 2;
		fromBand = 1;
	}

	int interpos = 0;
	int []excursions = new int[64];
	int cnt3 = 0;
	int []equals = new int[64];
	int []type3 = new int[]{ -1, -1, -1 };

	for (int i = 0; i < Game.nodes.length; ++i) {
		Dialog curr = Game.nodes[ i ];
		int curType = curr.info[1];
		// Eligible nodes are of type 0 to 2, have info[11] >= 0 and have info[6] <= money.
		// Same-band nodes become excursions and band 0 nodes go to equals. For nodes from other
		// bands, only the nearest band per type is kept.
		if (curType <= 2) {
			if ((curr.info[11] >= 0) && (nextType == -1 || curType == nextType)) {
				if (minMoney >= curr.info[6]) {
					if (Game.bandIdx != curr.band && (curr.band != 0)) {

						// keep, per node type, the node whose band is closest to the player's
						for (int k = 0; k < 3; ++k) {
							if (k == curr.info[1]) {
								if (type3[k] == -1) {
									type3[k] = i;
								} else {
									if (Math.abs(Game.bandIdx - curr.band) < Math.abs(Game.bandIdx - Game.nodes[ type3[k] ].band)) {
										type3[ k ] = i;
									}
								}

								break;
							}
						}

					} else if (curr.band != 0) {
						excursions[interpos++] = i;
					} else {
						equals[ cnt3++ ] = i;
					}
				}
			}
		}
	}

	// If no same-band node exists, the nearest other-band nodes are used instead. These entries
	// may be -1.
	if (interpos == 0) {
		if (nextType == -1) {
			for (int i = 0; i < 3; ++i) {
				excursions[ interpos++ ] = type3[i];
			}
		}
		else {
			excursions[ interpos++ ] = type3[nextType];
		}
	}

	int possibleNewNode = -1;

	if( cnt3 > 0 ) {
		// At most one band 0 node joins the draw.
		excursions[ interpos++ ] = equals[Math.abs(Game.rng.nextInt()) % cnt3];
	}

	if (interpos > 0) {
		int candidateNode = excursions[Math.abs(Game.rng.nextInt()) % interpos];

		// A -1 drawn from the fallback entries leaves the current node unchanged.
		if (candidateNode != -1) {
			possibleNewNode = candidateNode;
		}
	}

	if( possibleNewNode != -1 ) {
		if( Game.inputEnabled && Game.forced ) {
			Game.curNode = possibleNewNode;
			enterState( Game.nodes[Game.curNode].info[1] );
			return possibleNewNode;
		}

		if( Game.nodes[ possibleNewNode ].band != Game.nodes[ Game.curNode ].band ) {
			// While skipCount is positive, band changes are refused silently, one per call.
			if( Game.skipCount > 0 ) { --Game.skipCount; return Game.curNode; }

			Game.playSound( Game.nodes[possibleNewNode].info[1] );

			Game.clearScreen();

			String[] strs;
			// The header line says why the band changes: low money, a type 2 node, or a move up or
			// down.
			if (fromBand != 0) {
				strs = new String[(Game.nodes[possibleNewNode].labels.length + 1)];
				strs[ 0 ] = getTableString( 2, 132 );
			} else if (Game.nodes[possibleNewNode].info[1] == 2) {
				strs = new String[(Game.nodes[possibleNewNode].labels.length + 1)];
				strs[0] = getTableString( 2, 131 );
			} else {
				strs = new String[(Game.nodes[possibleNewNode].labels.length + 1)];
				strs[ 0 ] = Game.nodes[ possibleNewNode ].band > Game.nodes[ Game.curNode ].band ? getTableString( 2, 129 ) : getTableString( 2, 130 );
			}

			System.arraycopy(Game.nodes[possibleNewNode].labels, 0, strs, 1,
					Game.nodes[possibleNewNode].labels.length);

			Game.showDialog( strs, 72, 52, 93, 86, new int[] { 100, 60, 108, 0, possibleNewNode }, 10);
			return possibleNewNode;

		} else {
			return possibleNewNode;
		}
	}

	return Game.curNode;
}

public static void handleShopMenu() {
	// This runs one step per call, from 0 to 5, then back to 0.
	if( Game.shopStep == 0 ) {
		Game.shopStart = Game.level;

		Game.gfx.setColor( 0 );
		Game.gfx.fillRect( 0, 0, 176, 204 );

		Game.anim.setPhase( 1 );

		++Game.shopStep;
	} else if( Game.shopStep == 1 ) {
		if( !Game.anim.isFinished() ) {
			Game.anim.draw( Game.gfx );
		} else {
			++Game.shopStep;
		}
		return;

	} else if( Game.shopStep == 2 ) {
		Game.gfx.setColor( 0 );
		Game.gfx.fillRect( 0, 0, 176, 204 );

		Game.anim.setPhase( 2 );
		Game.anim.draw( Game.gfx );

		Game.anim.setPhase( 4 );
		Game.anim.draw( Game.gfx );

		Game.anim.setPhase( Game.level + 5 );
		Game.anim.draw( Game.gfx );

		Game.textFont.color = 0;
		Game.textFont.drawText( Game.gfx, getTableString( 4, 41 ), 88, 20, 17 );
		Game.textFont.drawText( Game.gfx, getTableString( 4, 47 + Game.level ), 88, 189, 17 );

		if( consumeFlag( 4112 ) ) {
			// Levels wrap within 0 to 3; (level + 3) & 3 steps back, so 0 becomes 3.
			Game.level = (Game.level + 3) & 3;
		} else
		if( consumeFlag( 8256 ) ) {
			Game.level = (Game.level + 1) & 3;
		} else
		if( consumeFlag( 16416 ) ) {
			// Picking a level above maxLevel shows a notice and snaps back to maxLevel, staying on
			// step 2.
			if (Game.maxLevel < Game.level) {
				String msg0 = Game.formatText( getTableString( 4, 39 ), new String[] { getTableString( 4, 35 + Game.level ) } );
				String msg1 =
					Game.formatText(
						getTableString( 4, 40 ),
						new String[]{
							getTableString( 4, 35 + Game.level ),
							getTableString( 4, 47 + Game.level ),
							getTableString( 4, Game.level - 1 ),
							getTableString( 4, 35 + Game.level )
						});

				Game.clearScreen();
				Game.showDialog( new String[]{ msg0, msg1 }, 10, 25, 156, 154, new int[]{ Game.level - 1 }, 17);

				Game.level = Game.maxLevel;

				return;
			} else
			{
				Game.anim.setPhase( 3 );
				++Game.shopStep;
				return;
			}
		}

	} else if( Game.shopStep == 3 ) {
		if( !Game.anim.isFinished() ) {
			Game.anim.draw( Game.gfx );
			return;
		}
		++Game.shopStep;
	} else if( Game.shopStep == 4 ) {
		Game.anim.setPhase( 0 );
		Game.anim.draw( Game.gfx );

		++Game.shopStep;
	} else if( Game.shopStep == 5 ) {
		Game.shopStep = 0;

		// Leaving with the starting level unchanged goes to state 18. A new level goes to state 4
		// and forces a redraw.
		if( Game.shopStart == Game.level ) {
			Game.state = 18;
		} else {
			Game.state = 4;

			Game.needsRedraw = true;
			Game.tmpCounter = 0;
		}
	}

}

static final void showDetailMenu() {
	if (!Game.initialized) {
		updatePhase();
	}

	// inMenu is set only while this dialog is being built and shown.
	Game.inMenu = true;

	Game.subState = 2;
	Game.resetUI();

	Game.setMenu(1);
	String[] menuItems = new String[5];
	// The offset counts bonuses used. For example, level 1 with bonusCount 2 gives 51 + 3 + 0 =
	// 54.
	menuItems[0] = getTableString( 4, 51 + Game.level * 3 + Math.min(Game.level + 1, 3) - Game.bonusCount );
	menuItems[1] = getTableString( 4, 20 ) + ": $" + Game.nodes[ Game.curNode ].info[4];
	menuItems[2] = getTableString( 4, 17 ) + ": $" + Game.nodes[ Game.curNode ].info[6];
	menuItems[3] = getTableString( 4, 10 ) + ": " + Game.nodes[ Game.curNode ].info[8];

	Game.showDialog( menuItems,
			72,
			52,
			93,
			100,
			new int[] { Game.levelIcons[ Game.level ], 0, 0, 0, Game.curNode, 1 }, 7
		);
	Game.inMenu = false;
}

static final void showSummaryMenu() {
	updateDifficulty();

	String[] menuItems = new String[5];
	menuItems[0] = getTableString( 3, 0 );
	menuItems[1] = getTableString( 4, 20 ) + ": $" + Game.nodes[ Game.curNode ].info[4];
	menuItems[2] = getTableString( 4, 17 ) + ": $" + Game.nodes[ Game.curNode ].info[6];
	menuItems[3] = getTableString( 4, 10 ) + ": " + Game.nodes[ Game.curNode ].info[8];

	// This uses the same lines as the detail menu, with a fixed header, node argument 0 and dialog
	// type 19.
	Game.showDialog( menuItems, 72, 52, 93, 100, new int[] { Game.levelIcons[ Game.level ], 0, 0, 0, 0, 1 }, 19 );
}

}
