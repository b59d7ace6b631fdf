/*
 * Drives the table games, the map of venues and the dialog screens through static routines that
 * read and write GameCanvas's shared static fields. updateTable and updateRoulette dispatch on
 * GameCanvas.state, and paintScreen dispatches on dialogType. Most handlers do one step per call,
 * keep their progress in counters such as phase, loadStep and animStep, and hand control on by
 * assigning state, often to a value popped with nextState. Input is read through consumeKey and
 * isKeyRepeated, and all drawing goes to GameCanvas.graphics on a 176 by 204 screen. Sprite sheets
 * come from a cache that findCachedResource fills out of numbered data files, which loadDataFile
 * and readChunk parse, and all text comes from getTableString once loadTextTable has filled a
 * table.
 */
import javax.microedition.lcdui.Graphics;

final class BlackjackTable {
/**
 * Handles the two shared soft-key actions on the game screens and draws their corner icons. When
 * softkeyState differs from prevState, the call only records the new state, so nothing is drawn or
 * handled on the first call after any state change. The first key block runs only with
 * inputEnabled, the second needs menuKeyEnabled and the third titleKeyEnabled. The ranges 100 to
 * 199 and 300 to 399 are the states that updateTable and updateRoulette dispatch, and both pass
 * true for both flags when PokerScreen.softkeysVisible() reports true.
 */
static void processState(boolean menuKeyEnabled, boolean titleKeyEnabled) {

	GameCanvas.softkeyState = GameCanvas.state;
	if( GameCanvas.prevState != GameCanvas.softkeyState ) {
		GameCanvas.prevState = GameCanvas.softkeyState;
		return;
	}

	// In state 105 the inputLocked flag, and in any state the busy flag on the next test, suppress
	// both drawing and keys for this call.
	if( GameCanvas.state == 105 && GameCanvas.inputLocked ) {
		return;
	}

	if( GameCanvas.busy ) {
		return;
	}

	// consumeKey tests keyStates but clears the bit only in keyPresses, so the same key can still
	// test true at the menu-key block further down in this call. States outside the three ranges
	// fall through to that block.
	if ( GameCanvas.inputEnabled ) { if ( consumeKey( 32768 ) ) {

		// Any state in the 100 range ends the table at once: its resources are released and the
		// summary dialog from showSummaryMenu takes over.
		if( GameCanvas.state >= 100 && GameCanvas.state <= 199 ) {
			releaseCurrentGame();

			showSummaryMenu();
			return;
		}

		if( GameCanvas.state >= 200 && GameCanvas.state <= 299 ) {
			// State 227 only steps to 228 and keeps the game running.
			if( GameCanvas.state == 227 ) {
				GameCanvas.state = 228;
				return;
			}

			// The bonus is credited only when both factors are nonzero and the state is above 204;
			// for example, betUnits 3 and coinValue 5 add 15.
			if( GameCanvas.betUnits * GameCanvas.coinValue != 0 && GameCanvas.state > 204 ) {
				GameCanvas.player.money += GameCanvas.betUnits * GameCanvas.coinValue;
			}

			releaseCurrentGame();

			showSummaryMenu();
			return;
		}

		// State 302 is the one case where this key acts inside the game. It commits the cursor
		// selection and, when the player has no bet on the cell under the cursor, reveals that
		// cell. The game is not left.
		if( GameCanvas.state >= 300 && GameCanvas.state <= 399 ) {
			if( GameCanvas.state == 302 ) {
				GameCanvas.commitSelection();

				if( GameCanvas.player.bets[GameCanvas.cursorArea][GameCanvas.cursorX][GameCanvas.cursorY] == 0 ) {
					GameCanvas.revealCell(GameCanvas.cursorArea, GameCanvas.cursorX, GameCanvas.cursorY);
				}

				return;
			}

			releaseCurrentGame();

			showSummaryMenu();
			return;
		}
	} }

	// These corner frames match paintScreen's footer, with frame 11 at the bottom right and frame
	// 23 at the bottom left. drawHeader also draws frame 11 at the same point.
	if ( menuKeyEnabled ) {
		GameCanvas.iconSheet.drawFrame( GameCanvas.graphics, 11, 162, 203, 0, 0, 0 );
	}

	if ( titleKeyEnabled ) {
		// States below 18 get frame 23, later ones get frame 3, and state 124 gets no left icon at
		// all.
		if( GameCanvas.state < 18 ) {
			GameCanvas.iconSheet.drawFrame( GameCanvas.graphics, 23, 0, 203, 0, 0, 0 );
		} else if( GameCanvas.state != 124 ) {
			GameCanvas.iconSheet.drawFrame( GameCanvas.graphics, 3, 0, 203, 0, 0, 0 );
		}
	}

	// This needs both the flag and menuKeyEnabled.
	if ( consumeKey( 32768 ) && menuKeyEnabled ) {

		// Mode 0 leaves the table straight away. Other modes push state 4 and open a type-2
		// dialog. There, dialogParams[0] of 1 makes paintScreen call leaveTable when the first
		// choice is confirmed, and dialogParams[1] of 15 places the question 15 px below the box
		// top. The question is table-3 entry 98 formatted with entry 92 in mode 2, or with entry
		// 99 otherwise.
		if( GameCanvas.state >= 100 && GameCanvas.state <= 199 ) {

			if( GameCanvas.gameMode == 0 ) {
				leaveGame();
			} else {
				GameCanvas.pushState( 4 );

				GameCanvas.prepareDialog();

				GameCanvas.openDialog( new String [] { formatText( getTableString( 3, 98 ), getTableString( 3, GameCanvas.gameMode == 2 ? 92 : 99 ) ) }, 38, 52, 100, 100, new int [] { 1, 15, 1 }, 2 );
			}

		} else if( GameCanvas.state >= 200 && GameCanvas.state <= 299 ) {

			// State 227 only steps to 228, as in the first block.
			if( GameCanvas.state == 227 ) {
				GameCanvas.state = 228;
			} else if( !(GameCanvas.gameMode == 2 || GameCanvas.gameMode == 1) ) {

				// Modes other than 1 and 2 leave without asking. A career whose money is gone goes
				// to the game-over screen. Otherwise the bonus is credited, the play area is
				// blanked and leaveGame returns to the map. Modes 1 and 2 ask first with the same
				// type-2 dialog as the 100 range.
				if ( checkGameOver() ) {
					showResult();
				} else {
					if( GameCanvas.betUnits * GameCanvas.coinValue != 0 && GameCanvas.state > 204 ) {
						GameCanvas.player.money += GameCanvas.betUnits * GameCanvas.coinValue;
					}

					GameCanvas.graphics.setColor( 0x000000 );
					GameCanvas.graphics.fillRect( 0, 0, 176, 204 );

					leaveGame();
				}
			} else {
				GameCanvas.pushState( 4 );
				GameCanvas.prepareDialog();

				GameCanvas.openDialog( new String [] { formatText( getTableString( 3, 98 ), getTableString( 3, GameCanvas.gameMode == 2 ? 92 : 99 ) ) }, 38, 52, 100, 100, new int [] { 1, 15, 1 }, 2 );
			}

		} else if( GameCanvas.state >= 300 && GameCanvas.state <= 399 ) {

			if( GameCanvas.state == 302 ) {
				GameCanvas.commitSelection();

				if( GameCanvas.player.bets[GameCanvas.cursorArea][GameCanvas.cursorX][GameCanvas.cursorY] == 0 ) {
					GameCanvas.revealCell(GameCanvas.cursorArea, GameCanvas.cursorX, GameCanvas.cursorY);
				}

				return;
			}

			// In states 303, 304, 306, 307 and 310 this key is ignored. In the other 300-range
			// states it raises the table menu layer (bit 0x1000000, drawn by drawTableMenu in
			// drawLayers) and drops the limits layer (bit 0x4000, drawTableLimits).
			if( !(GameCanvas.state == 303 ||
					GameCanvas.state == 310 ||
					GameCanvas.state == 303 ||
					GameCanvas.state == 304 ||
					GameCanvas.state == 306 ||
					GameCanvas.state == 307) ) {

				GameCanvas.redrawMask |= 0x1000000;
				GameCanvas.redrawMask &= ~0x4000;

				if ( GameCanvas.gameMode == 0 ) {
					// Mode 0 also clears bit 0x40000000, the drawOverlay layer, then opens table
					// menu 2 with its selection at the top.
					GameCanvas.redrawMask &= 0xbfffffff;

					GameCanvas.selIndex = 0;
					GameCanvas.openTableMenu( 2 );
				} else {
					GameCanvas.pushState( 4 );

					GameCanvas.prepareDialog();

					GameCanvas.openDialog( new String [] { formatText( getTableString( 3, 98 ), getTableString( 3, GameCanvas.gameMode == 2 ? 92 : 99 ) ) }, 38, 52, 100, 100, new int [] { 1, 15, 1 }, 2 );
				}
			}

		} else {
			// For states outside the three ranges, the key returns to the state queued before this
			// screen.
			GameCanvas.state = GameCanvas.nextState();
			System.out.println( "Stack_PopState " );
		}
	}

	// resetPending acts like the flag, but only when titleKeyEnabled is set. States outside the three
	// ranges and 18 leave resetPending set.
	if ( (consumeKey( 65536 ) || GameCanvas.resetPending) && titleKeyEnabled ) {
		if( GameCanvas.state >= 100 && GameCanvas.state <= 199 ) {
			returnToTitle();
		} else if( GameCanvas.state >= 200 && GameCanvas.state <= 299 ) {
			returnToTitle();
		} else if( GameCanvas.state >= 300 && GameCanvas.state <= 399 ) {
			returnToTitle();
		} else if( GameCanvas.state == 19 ) {
			returnToTitle();
		}
	}

}

/**
 * Saves the settings, then goes to state 3 with prompt 1, 1. resetPending is cleared first, so the
 * reset request that led here does not fire again on the next call of processState.
 */
private static void returnToTitle() {
	GameCanvas.saveSettings();

	GameCanvas.resetPending = false;

	GameCanvas.prepareDialog();

	GameCanvas.setPrompt( 1, 1 );

	GameCanvas.state = 3;
}

/**
 * frame advances only while animating is nonzero. lastScroll is copied from scrollTarget on every
 * call, animating or not.
 */
static void tick() {
	if (GameCanvas.animating != 0) {
		GameCanvas.frame++;
	}

	GameCanvas.lastScroll = GameCanvas.scrollTarget;
}

/**
 * Steps the suit packed in slotBits[slot] through 0, 1, 2, 3 and back to 0, keeping the packed
 * value. Both parts are read before the write, because packSlot builds the new word from both.
 */
static void cycleSlotSuit( int slot ) {
	int suit = GameCanvas.getSlotSuit( GameCanvas.slotBits[slot] );
	if( ++suit > 3 ) {
		suit = 0;
	}
	GameCanvas.slotBits[slot] = GameCanvas.packSlot( suit, GameCanvas.getSlotValue( GameCanvas.slotBits[slot] ) );
}

/**
 * Steps the packed value through 0 to 13, keeping the suit: 12 becomes 13 and 13 wraps to 0.
 */
static void cycleSlotValue( int slot ) {
	int value = GameCanvas.getSlotValue( GameCanvas.slotBits[slot] );
	if( value > 12 ) {
		value = 0;
	} else {
		++value;
	}
	GameCanvas.slotBits[slot] = GameCanvas.packSlot( GameCanvas.getSlotSuit( GameCanvas.slotBits[slot] ), value );
}

// Moves the view halfway towards its target each call, at least one pixel.
static void scrollView() {
	// dvx >> 1 is an arithmetic shift, so it rounds toward minus infinity. A gap of 10 closes in
	// steps of 5, 2, 1, 1, 1, while a gap of -10 closes in steps of -5, -3, -1, -1. A gap of -1
	// already gives -1, so only a positive remainder of 1 needs the minimum step.
	int dvx = GameCanvas.targetScrollX - GameCanvas.scrollX;
	int dvy = GameCanvas.targetScrollY - GameCanvas.scrollY;

	if (dvx != 0) {
		int s;
		if ((s = dvx >> 1) == 0) {
			s = 1;
		}
		GameCanvas.scrollX += s;
	}
	if (dvy != 0) {
		int s;
		if ((s = dvy >> 1) == 0) {
			s = 1;
		}
		GameCanvas.scrollY += s;
	}
}

// True when node is nearer (Manhattan distance of centres) to the current node than other.
static boolean isCloser( int node, int other ) {
	// Bounds are built on first use. Entries 0 and 2 are averaged for the x centre and entries 1
	// and 3 for the y centre, so they hold the left, top, right and bottom edges. Equal distances
	// return false, because the test is strict.
	if (GameCanvas.venues[GameCanvas.selectedIndex].bounds == null) {
		GameCanvas.venues[GameCanvas.selectedIndex].buildBounds();
	}
	int cx = (GameCanvas.venues[GameCanvas.selectedIndex].bounds[0] + GameCanvas.venues[GameCanvas.selectedIndex].bounds[2]) / 2;
	int cy = (GameCanvas.venues[GameCanvas.selectedIndex].bounds[1] + GameCanvas.venues[GameCanvas.selectedIndex].bounds[3]) / 2;
	if (GameCanvas.venues[node].bounds == null) {
		GameCanvas.venues[node].buildBounds();
	}
	int cx1 = (GameCanvas.venues[node].bounds[0] + GameCanvas.venues[node].bounds[2]) / 2;
	int cy1 = (GameCanvas.venues[node].bounds[1] + GameCanvas.venues[node].bounds[3]) / 2;
	if (GameCanvas.venues[other].bounds == null) {
		GameCanvas.venues[other].buildBounds();
	}
	int cx2 = (GameCanvas.venues[other].bounds[0] + GameCanvas.venues[other].bounds[2]) / 2;
	int cy2 = (GameCanvas.venues[other].bounds[1] + GameCanvas.venues[other].bounds[3]) / 2;
	if( Math.abs(cx1 - cx) + Math.abs(cy1 - cy) < Math.abs(cx2 - cx) + Math.abs(cy2 - cy)) {
		return true;
	}

	return false;
}

/**
 * Draws the venue map. It sets the focus animations, draws the background at the current
 * horizontal scroll, every visible venue, the arrow beside the focused venue, the top and bottom
 * bands with money and level name, and the focused venue's label. selectedIndex and previousIndex
 * must both index venues.
 */
public static void renderScene() {
	AnimatedSprite curr;
	curr = GameCanvas.venues[GameCanvas.selectedIndex];
	// The node that lost focus goes back to animation data[0], and the focused node shows data[0] + 1,
	// unless a drag is in progress.
	if (GameCanvas.previousIndex != GameCanvas.selectedIndex) {
		GameCanvas.venues[GameCanvas.previousIndex].setAnimation(GameCanvas.venues[GameCanvas.previousIndex].data[0]);
	}
	// setAnimation is called only on a change, so the focused animation is not restarted every
	// frame. The drag test below then switches it back to the idle animation.
	if (curr.animation != 1 + curr.data[0]) {
		curr.setAnimation(1 + curr.data[0]);
	}

	if (GameCanvas.dragging) {
		curr.setAnimation(curr.data[0]);
	}

	GameCanvas.bgImage.drawFrame( GameCanvas.graphics, 0, -GameCanvas.scrollX, 0, 0, 0, 0 );

	// drawingScene brackets only the venue loop; it is false again before the arrow and bands are
	// drawn.
	GameCanvas.drawingScene = true;

	if (GameCanvas.venues != null) {
		int count = GameCanvas.venues.length;
		GameCanvas.setClip(0, 0, 176, 204);

		for (int i = 0; i < count; ++i) {
			if (GameCanvas.venues[ i ].isVisible())
				GameCanvas.venues[ i ].draw( GameCanvas.graphics );
		}
	}

	GameCanvas.drawingScene = false;

	if (curr.bounds == null) {
		curr.buildBounds();
	}

	int []rect = curr.bounds;

	// The arrow is skipped for type-4 venues and while dragging. When the view's target sits at
	// the map's right end (mapWidths[level] - 176), the arrow uses animation 14 at the venue's
	// left edge; otherwise it uses animation 15 at the venue's right edge. Its y is the vertical
	// centre of the bounds with no scroll applied, because this map only scrolls horizontally.
	if( GameCanvas.venues[ GameCanvas.selectedIndex ].data[1] != 4 && !GameCanvas.dragging ) {

		if( GameCanvas.targetScrollX == GameCanvas.mapWidths[GameCanvas.level] - 176 ) {
			GameCanvas.cursorSprite.setAnimation( 14 );
			GameCanvas.cursorSprite.x = rect[0] - GameCanvas.scrollX;
		}
		else {
			GameCanvas.cursorSprite.setAnimation( 15 );
			GameCanvas.cursorSprite.x = rect[2] - GameCanvas.scrollX;
		}

		GameCanvas.cursorSprite.y = (rect[1] + rect[3]) / 2;

		GameCanvas.cursorSprite.draw( GameCanvas.graphics );
	}

	// The two bands cover rows 0 to 13 and 168 to 203, which leaves 154 px of map between the
	// divider lines at y 14 and y 168.
	GameCanvas.graphics.setColor( 0 );

	GameCanvas.graphics.fillRect( 0, 0, 176, 14 );
	GameCanvas.graphics.fillRect( 0, 168, 176, 36 );

	GameCanvas.graphics.setColor( 0xA1B1E1 );
	GameCanvas.graphics.drawLine( 0, 14, 176, 14 );
	GameCanvas.graphics.drawLine( 0, 168, 176, 168 );

	GameCanvas.titleFont.currentPalette = 0;
	// Money is drawn from x 0. The level name, table-4 entry 47 + level, ends at x 175. Anchors 20
	// and 24 give left and right alignment here.
	GameCanvas.titleFont.drawString( GameCanvas.graphics, "$" + GameCanvas.player.money, 0, 2, 20 );

	GameCanvas.titleFont.drawString( GameCanvas.graphics, getTableString( 4, 47 + GameCanvas.level ), 175, 2, 24 );

	// titleFont is passed with palette 0 for body lines and palette 1 for the title.
	drawNodeLabel( curr, GameCanvas.titleFont, 0, 1 );
}

/**
 * Draws a venue's text lines into the bottom band: lines[0] as the title and at most two further
 * lines picked by labelScroll. Types 0 to 2 get an icon at the left; types 3 and 4 get centred
 * text. labelScroll and labelScrollTime are shared statics, not per venue, and paintScreen's case
 * 10 sets labelScroll back to 0 when its dialog closes.
 */
static void drawNodeLabel(AnimatedSprite node, TextRenderer font, int textPalette, int titlePalette) {

	if (node.lines != null) {
		if (node.data[1] != 3 && node.data[1] != 4) {

			// data[1] values 0, 1 and 2 give sprite types 2, 1 and 0. Types 3 and 4 use the
			// centred layout below.
			int typeId = 2 - node.data[1];

			// The icon is centred in the 36-pixel band that ends at y 204. With a height of 10 it
			// is drawn at y 204 - 23 = 181.
			int h = GameCanvas.menuIcons.getHeight( 0, typeId );
			int w = GameCanvas.menuIcons.getWidth( 0, typeId );

			GameCanvas.menuIcons.drawFrame( GameCanvas.graphics, typeId, 9, 204 - (36 + h) / 2, 0, 0, 0 );

			if (node.lines.length > 0) {
				font.currentPalette = titlePalette;

				// Text starts 15 px plus the icon width from the left edge. The type-2 icon gets 5
				// px more.
				if (typeId == 2) {
					w += 5;
				}

				font.drawString( GameCanvas.graphics, node.lines[0], 15 + w, 172, 20 );
			}

			for (int i = 1; i < node.lines.length; i++) {
				// Only the two lines just after labelScroll are shown; lines[0] is always shown
				// as the title.
				if ((i - GameCanvas.labelScroll >= 1) && (i - GameCanvas.labelScroll <= 2)) {
					font.currentPalette = textPalette;
					GameCanvas.graphics.setClip( 0, 0, 176, 204 );
					// Visible lines have k = i - labelScroll of 1 or 2, giving y = 207 + 11k - 36,
					// which is 182 and 193.
					font.drawString( GameCanvas.graphics, node.lines[i], 15 + w, 207 + 11 * (i - GameCanvas.labelScroll) - 36, 20 );
				}
			}

		} else {
			if (node.lines.length > 0) {
				font.currentPalette = titlePalette;
				// Anchor 17 at x 88 centres the title on the screen.
				font.drawString( GameCanvas.graphics, node.lines[0], 88, 169, 17 );
			}

			for (int i = 1; i < node.lines.length; i++) {
				if ((i - GameCanvas.labelScroll >= 1) && (i - GameCanvas.labelScroll <= 2)) {
					font.currentPalette = textPalette;
					// Here rows are 12 px apart: 205 + 12k - 36 gives 181 and 193.
					font.drawString( GameCanvas.graphics, node.lines[i], 88, 205 + 12 * (i - GameCanvas.labelScroll) - 36, 17 );
				}
			}
		}

		// The palette is left at textPalette after drawing, whatever was drawn last.
		font.currentPalette = textPalette;

		// Long label lists scroll by two lines every 1.5 seconds.
		if (node.lines.length > 3) {
			// The first call only stamps the time. For example, with 6 labels, labelScroll goes 0,
			// 2, 4 and then back to 0, because 6 >= 5. Lists of three or fewer labels never
			// scroll.
			if (GameCanvas.labelScrollTime != 0L) {
				// Returning here skips the time stamp below, so the 1.5 s is timed from the last
				// advance and not from the last call.
				if (System.currentTimeMillis() - GameCanvas.labelScrollTime <= 1500L) {
					return;
				}

				GameCanvas.labelScroll += 2;

				if (GameCanvas.labelScroll >= node.lines.length - 1) {
					GameCanvas.labelScroll = 0;
				}
			}

			GameCanvas.labelScrollTime = System.currentTimeMillis();
		}
	}

}

/**
 * Calls GameCanvas.reset for indices 0, 1 and 2. releaseCurrentGame uses it in place of freeing
 * the current game when autoAdvance is set outside quickMode.
 */
static void advanceAll() {
	for (int i = 0; i < 3; ++i) {
		GameCanvas.reset( i );
	}
}

/**
 * Returns the sheet for a resource id and loads it into a free cache slot on a miss. A hit needs
 * both the id in cacheIds and a non-null resCache entry. A released entry keeps its id, so it is
 * reloaded, possibly into another slot. Returns null when the id is not in resTable or no slot is
 * free. The data file is left open, and callers close it with closeDataFile once loading is done.
 */
public static TextRenderer findCachedResource(int id) {
	int index = -1;
	int freeIndex = -1;

	// The scan runs from the top and stops at the first -1 it meets, so an id stored below a -1
	// entry is not found here and is loaded again.
	for (int i = GameCanvas.cacheIds.length - 1; i >= 0; --i) {
		if (GameCanvas.cacheIds[i] == id) {
			index = i;
			break;
		}

		if ( GameCanvas.cacheIds[i] == -1 ) {
			break;
		}
	}

	if (index >= 0 && null != GameCanvas.resCache[index]) {
		return GameCanvas.resCache[index];
	}

	int k;

	// resTable holds four ints per entry: id, data file, chunk, unused here
	for (k = GameCanvas.resTable.length - 4; k >= 0; k -= 4) {
		if ( GameCanvas.resTable[k] == id )
			break;
	}
	// The loop starts at the last entry, so with duplicate ids the last one wins; k goes negative
	// when the id is absent.
	if (k < 0) {
		return null;
	}

	boolean found = false;
	// The free slot is the highest null index, searched from the top like the id scan.
	for (int i = GameCanvas.resCache.length - 1; i >= 0; --i) {
		if (null == GameCanvas.resCache[i]) {
			found = true;
			freeIndex = i;
			break;
		}
	}
	if (!found) {
		return null;
	}
	GameCanvas.resCache[freeIndex] = new TextRenderer();
	// Chunks are preloaded, so readChunk below returns an array from memory. The file is named by
	// its number: resTable[k + 1] of 3 opens "/3".
	loadDataFile("/" + GameCanvas.resTable[k + 1], true);
	GameCanvas.resCache[freeIndex].load(readChunk(GameCanvas.resTable[k + 2]), 0);
	index = freeIndex;
	GameCanvas.cacheIds[index] = id;

	// Ids 2, 3 and 6 get cache slot 1; all others get 0.
	if (id != 2 && id != 3 && id != 6) {
		GameCanvas.resCache[index].setCacheSlot( 0 );
	} else {
		GameCanvas.resCache[index].setCacheSlot( 1 );
	}

	return GameCanvas.resCache[index];
}

/**
 * Frees the cache slot holding this exact object, compared by reference, and disposes it unless it
 * is iconSheet. Only the first match from the top is cleared.
 */
public static void releaseResource(TextRenderer resource) {
	for (int i = GameCanvas.resCache.length - 1; i >= 0; --i) {
		if ( GameCanvas.resCache[i] == resource ) {
			// iconSheet is never disposed, but its slot is still cleared. The id stays in cacheIds.
			if (null != GameCanvas.resCache[i] && resource != GameCanvas.iconSheet) { GameCanvas.resCache[i].dispose(); }
			GameCanvas.resCache[i] = null;
			break;
		}
	}
}

/**
 * Returns the raw bytes of a resource's chunk without building a sheet. Unlike findCachedResource
 * it searches resTable from the front, so with duplicate ids the first entry wins. A missing id
 * gives null, and the data file is left open.
 */
public static byte[] readResourceBytes(int id) {
	int k;
	for (k = 0; k < GameCanvas.resTable.length; k += 4) {
		if (GameCanvas.resTable[k] == id) {
			break;
		}
	}
	if (k >= GameCanvas.resTable.length) {
		return null;
	}
	loadDataFile("/" + GameCanvas.resTable[k + 1], true);
	return readChunk(GameCanvas.resTable[k + 2]);
}

// Returns the chosen node, -1 when done, or -2 when the level offer dialog was shown.
public static int chooseNextNode(int nextType) {
	// With -1 only the table limits are refreshed. The caller gets -1 and no venue changes.
	if( nextType == -1 ) {
		updateDifficulty();
		return -1;
	}

	// startNode remembers the focus so it can be restored after the checks below move
	// selectedIndex.
	int startNode = GameCanvas.selectedIndex;
	int lowMoney = 0;
	int money = GameCanvas.player.money;

	// find the money band the player is currently in
	GameCanvas.bandIdx = 1;
	while ( GameCanvas.bandIdx < GameCanvas.bandLimits.length / 2
			&& ( money < GameCanvas.bandLimits[GameCanvas.bandIdx * 2] || money > GameCanvas.bandLimits[GameCanvas.bandIdx * 2 + 1] ) ) {
		++GameCanvas.bandIdx;
	}

	if( GameCanvas.inputEnabled &&
			GameCanvas.unlockedLevel > GameCanvas.level &&
			money > ( (GameCanvas.level == 3) ? 200 : 0 ) ) {
		if( GameCanvas.offerCooldown <= 0 ) {
			GameCanvas.offerCooldown = 30 + Math.abs(GameCanvas.random.nextInt()) % 3;
			GameCanvas.forced = true;
			GameCanvas.pushState( 8 );
			GameCanvas.pushState( 8 );
			GameCanvas.openDialog(new String[] {
				getTableString( 4, 45 ),
				getTableString( 4, 46 )},
				72, 52, 93, 76, new int [] { 100, 60, 108, 0, GameCanvas.unlockedLevel }, 10);

			return -2;
		}
		--GameCanvas.offerCooldown;
	}

	if( GameCanvas.inputEnabled && GameCanvas.opponentsLeft <= 0 && GameCanvas.unlockedLevel <= GameCanvas.level ) {
		if (GameCanvas.delayTimer <= 0) {
			for (int i = 0; i < GameCanvas.venues.length; ++i) {
				AnimatedSprite curr = GameCanvas.venues[i];
				if (curr.data[1] == 3 && money >= curr.data[2] ) {
					GameCanvas.selectedIndex = i;
					GameCanvas.opponentsLeft = Math.min(GameCanvas.level + 1, 3);
					GameCanvas.delayTimer = 30 + Math.abs(GameCanvas.random.nextInt()) % 3;
					break;
				}
			}
		}
		else { --GameCanvas.delayTimer; }
	}

	// The bonus dialog shows only while opponentsLeft is at its full value, i.e. right after it was
	// set.
	if( GameCanvas.inputEnabled && GameCanvas.opponentsLeft == Math.min(GameCanvas.level + 1, 3) ) {
		int startState = new int[]{ 300, 117, 200 }[GameCanvas.currentGame];

		GameCanvas.pushState( startState );

		String bonusStr = GameCanvas.venueInfo[GameCanvas.level] + " " + getTableString( 4, 5 );

		GameCanvas.openDialog(new String[]{
			getTableString( 3, 38 + GameCanvas.level ),
			bonusStr,
			getTableString( 4, 12 ),
			getTableString( 4, 11 ),
			(GameCanvas.wins[GameCanvas.level] + " " + getTableString( 4, 14 ) + " - " + GameCanvas.losses[GameCanvas.level] + " " + getTableString( 4, 15 ))
			}, 72, 52, 93, 90, new int[] { GameCanvas.venuePortraits[ GameCanvas.level ], 0, 0, 0, startNode, 1, 16, 5 }, 8);

		return GameCanvas.selectedIndex;
	}

	GameCanvas.selectedIndex = startNode;

	if( GameCanvas.player.money <= 5 && GameCanvas.level < 3 ) {
		GameCanvas.idleDelay = 0;
		nextType = 2;
		lowMoney = 1;
	}

	int excursionCount = 0;
	int []excursions = new int[64];
	int equalsCount = 0;
	int []equals = new int[64];
	int []nearestByType = new int[]{ -1, -1, -1 };

	for (int i = 0; i < GameCanvas.venues.length; ++i) {
		AnimatedSprite curr = GameCanvas.venues[ i ];
		int curType = curr.data[1];
		// Eligible nodes are of type 0 to 2, have data[11] >= 0 and have data[6] <= money.
		// Same-band nodes become excursions and band 0 nodes go to equals. For nodes from other
		// bands, only the nearest band per type is kept.
		if (curType <= 2) {
			if ((curr.data[11] >= 0) && (nextType == -1 || curType == nextType)) {
				if (money >= curr.data[6]) {
					if (GameCanvas.bandIdx != curr.band && (curr.band != 0)) {

						// keep, per node type, the node whose band is closest to the player's
						for (int k = 0; k < 3; ++k) {
							if (k == curr.data[1]) {
								if (nearestByType[k] == -1) {
									nearestByType[k] = i;
								} else {
									if (Math.abs(GameCanvas.bandIdx - curr.band) < Math.abs(GameCanvas.bandIdx - GameCanvas.venues[ nearestByType[k] ].band)) {
										nearestByType[ k ] = i;
									}
								}

								break;
							}
						}

					} else if (curr.band != 0) {
						excursions[excursionCount++] = i;
					} else {
						equals[ equalsCount++ ] = i;
					}
				}
			}
		}
	}

	if (excursionCount == 0) {
		if (nextType == -1) {
			for (int i = 0; i < 3; ++i) {
				excursions[ excursionCount++ ] = nearestByType[i];
			}
		}
		else {
			excursions[ excursionCount++ ] = nearestByType[nextType];
		}
	}

	int possibleNewNode = -1;

	if( equalsCount > 0 ) {
		excursions[ excursionCount++ ] = equals[Math.abs(GameCanvas.random.nextInt()) % equalsCount];
	}

	if (excursionCount > 0) {
		int candidateNode = excursions[Math.abs(GameCanvas.random.nextInt()) % excursionCount];

		if (candidateNode != -1) {
			possibleNewNode = candidateNode;
		}
	}

	if( possibleNewNode != -1 ) {
		if( GameCanvas.inputEnabled && GameCanvas.forced ) {
			GameCanvas.selectedIndex = possibleNewNode;
			enterState( GameCanvas.venues[GameCanvas.selectedIndex].data[1] );
			return possibleNewNode;
		}

		if( GameCanvas.venues[ possibleNewNode ].band != GameCanvas.venues[ GameCanvas.selectedIndex ].band ) {
			// While idleDelay is positive, band changes are refused silently, one per call.
			if( GameCanvas.idleDelay > 0 ) { --GameCanvas.idleDelay; return GameCanvas.selectedIndex; }

			GameCanvas.pushState( GameCanvas.venues[possibleNewNode].data[1] );

			GameCanvas.prepareDialog();

			String[] strs;
			if (lowMoney != 0) {
				strs = new String[(GameCanvas.venues[possibleNewNode].lines.length + 1)];
				strs[ 0 ] = getTableString( 2, 132 );
			} else if (GameCanvas.venues[possibleNewNode].data[1] == 2) {
				strs = new String[(GameCanvas.venues[possibleNewNode].lines.length + 1)];
				strs[0] = getTableString( 2, 131 );
			} else {
				strs = new String[(GameCanvas.venues[possibleNewNode].lines.length + 1)];
				strs[ 0 ] = GameCanvas.venues[ possibleNewNode ].band > GameCanvas.venues[ GameCanvas.selectedIndex ].band ? getTableString( 2, 129 ) : getTableString( 2, 130 );
			}

			System.arraycopy(GameCanvas.venues[possibleNewNode].lines, 0, strs, 1,
					GameCanvas.venues[possibleNewNode].lines.length);

			GameCanvas.openDialog( strs, 72, 52, 93, 86, new int[] { 100, 60, 108, 0, possibleNewNode }, 10);
			return possibleNewNode;

		} else {
			return possibleNewNode;
		}
	}

	return GameCanvas.selectedIndex;
}

public static void runTransition() {
	if( GameCanvas.transitionStep == 0 ) {
		GameCanvas.previousLevel = GameCanvas.level;

		GameCanvas.graphics.setColor( 0 );
		GameCanvas.graphics.fillRect( 0, 0, 176, 204 );

		GameCanvas.transitionSprite.setAnimation( 1 );

		++GameCanvas.transitionStep;
	} else if( GameCanvas.transitionStep == 1 ) {
		if( !GameCanvas.transitionSprite.isFinished() ) {
			GameCanvas.transitionSprite.draw( GameCanvas.graphics );
		} else {
			++GameCanvas.transitionStep;
		}
		return;

	} else if( GameCanvas.transitionStep == 2 ) {
		GameCanvas.graphics.setColor( 0 );
		GameCanvas.graphics.fillRect( 0, 0, 176, 204 );

		GameCanvas.transitionSprite.setAnimation( 2 );
		GameCanvas.transitionSprite.draw( GameCanvas.graphics );

		GameCanvas.transitionSprite.setAnimation( 4 );
		GameCanvas.transitionSprite.draw( GameCanvas.graphics );

		GameCanvas.transitionSprite.setAnimation( GameCanvas.level + 5 );
		GameCanvas.transitionSprite.draw( GameCanvas.graphics );

		GameCanvas.titleFont.currentPalette = 0;
		GameCanvas.titleFont.drawString( GameCanvas.graphics, getTableString( 4, 41 ), 88, 20, 17 );
		GameCanvas.titleFont.drawString( GameCanvas.graphics, getTableString( 4, 47 + GameCanvas.level ), 88, 189, 17 );

		if( consumeKey( 4112 ) ) {
			GameCanvas.level = (GameCanvas.level + 3) & 3;
		} else
		if( consumeKey( 8256 ) ) {
			GameCanvas.level = (GameCanvas.level + 1) & 3;
		} else
		if( consumeKey( 16416 ) ) {
			// Picking a level above unlockedLevel shows a notice and snaps back to unlockedLevel, staying on
			// step 2.
			if (GameCanvas.unlockedLevel < GameCanvas.level) {
				String msg0 = GameCanvas.formatText( getTableString( 4, 39 ), new String[] { getTableString( 4, 35 + GameCanvas.level ) } );
				String msg1 =
					GameCanvas.formatText(
						getTableString( 4, 40 ),
						new String[]{
							getTableString( 4, 35 + GameCanvas.level ),
							getTableString( 4, 47 + GameCanvas.level ),
							getTableString( 4, GameCanvas.level - 1 ),
							getTableString( 4, 35 + GameCanvas.level )
						});

				GameCanvas.prepareDialog();
				GameCanvas.openDialog( new String[]{ msg0, msg1 }, 10, 25, 156, 154, new int[]{ GameCanvas.level - 1 }, 17);

				GameCanvas.level = GameCanvas.unlockedLevel;

				return;
			} else
			{
				GameCanvas.transitionSprite.setAnimation( 3 );
				++GameCanvas.transitionStep;
				return;
			}
		}

	} else if( GameCanvas.transitionStep == 3 ) {
		if( !GameCanvas.transitionSprite.isFinished() ) {
			GameCanvas.transitionSprite.draw( GameCanvas.graphics );
			return;
		}
		++GameCanvas.transitionStep;
	} else if( GameCanvas.transitionStep == 4 ) {
		GameCanvas.transitionSprite.setAnimation( 0 );
		GameCanvas.transitionSprite.draw( GameCanvas.graphics );

		++GameCanvas.transitionStep;
	} else if( GameCanvas.transitionStep == 5 ) {
		GameCanvas.transitionStep = 0;

		if( GameCanvas.previousLevel == GameCanvas.level ) {
			GameCanvas.state = 19;
		} else {
			GameCanvas.state = 4;

			GameCanvas.needsReload = true;
			GameCanvas.loadStep = 0;
		}
	}

}

static final void showDetailMenu() {
	if (!GameCanvas.initialized) {
		releaseCurrentGame();
	}

	GameCanvas.inMenu = true;

	GameCanvas.gameMode = 2;
	GameCanvas.resetUI();

	GameCanvas.setMenu(1);
	String[] menuItems = new String[5];
	// The offset counts bonuses used. For example, level 1 with opponentsLeft 2 gives 51 + 3 + 0 =
	// 54.
	menuItems[0] = getTableString( 4, 51 + GameCanvas.level * 3 + Math.min(GameCanvas.level + 1, 3) - GameCanvas.opponentsLeft );
	menuItems[1] = getTableString( 4, 20 ) + ": $" + GameCanvas.venues[ GameCanvas.selectedIndex ].data[4];
	menuItems[2] = getTableString( 4, 17 ) + ": $" + GameCanvas.venues[ GameCanvas.selectedIndex ].data[6];
	menuItems[3] = getTableString( 4, 10 ) + ": " + GameCanvas.venues[ GameCanvas.selectedIndex ].data[8];

	GameCanvas.openDialog( menuItems,
			72,
			52,
			93,
			100,
			new int[] { GameCanvas.venuePortraits[ GameCanvas.level ], 0, 0, 0, GameCanvas.selectedIndex, 1 }, 7
		);
	GameCanvas.inMenu = false;
}

static final void showSummaryMenu() {
	updateDifficulty();

	String[] menuItems = new String[5];
	menuItems[0] = getTableString( 3, 0 );
	menuItems[1] = getTableString( 4, 20 ) + ": $" + GameCanvas.venues[ GameCanvas.selectedIndex ].data[4];
	menuItems[2] = getTableString( 4, 17 ) + ": $" + GameCanvas.venues[ GameCanvas.selectedIndex ].data[6];
	menuItems[3] = getTableString( 4, 10 ) + ": " + GameCanvas.venues[ GameCanvas.selectedIndex ].data[8];

	GameCanvas.openDialog( menuItems, 72, 52, 93, 100, new int[] { GameCanvas.venuePortraits[ GameCanvas.level ], 0, 0, 0, 0, 1 }, 19 );
}

    // -- Difficulty --

    // Sets the table limits for the current balance, then updates the bet range text, stats and warning flags
    static final void updateDifficulty() {
        if (GameCanvas.player.money <= 0) return;
        if (GameCanvas.player.money <= 100) {
            GameCanvas.venues[0].data[4] = 2;
            GameCanvas.venues[1].data[4] = 2;
            GameCanvas.venues[1].data[5] = 100;
            GameCanvas.venues[2].data[4] = 1;
            GameCanvas.venues[2].data[9] = 1;
        } else if (GameCanvas.player.money <= 300) {
            GameCanvas.venues[0].data[4] = 5;
            GameCanvas.venues[1].data[4] = 4;
            GameCanvas.venues[1].data[5] = 300;
            GameCanvas.venues[2].data[4] = 60;
            GameCanvas.venues[2].data[9] = 5;
        } else if (GameCanvas.player.money <= 500) {
            GameCanvas.venues[0].data[4] = 10;
            GameCanvas.venues[1].data[4] = 10;
            GameCanvas.venues[1].data[5] = 500;
            GameCanvas.venues[2].data[4] = 100;
            GameCanvas.venues[2].data[9] = 6;
        } else if (GameCanvas.player.money <= 1000) {
            GameCanvas.venues[0].data[4] = 20;
            GameCanvas.venues[1].data[4] = 20;
            GameCanvas.venues[1].data[5] = 1000;
            GameCanvas.venues[2].data[4] = 200;
            GameCanvas.venues[2].data[9] = 8;
        } else if (GameCanvas.player.money <= 2000) {
            GameCanvas.venues[0].data[4] = 50;
            GameCanvas.venues[1].data[4] = 100;
            GameCanvas.venues[1].data[5] = 2000;
            GameCanvas.venues[2].data[4] = 400;
            GameCanvas.venues[2].data[9] = 1;
        } else if (GameCanvas.player.money <= 4000) {
            GameCanvas.venues[0].data[4] = 100;
            GameCanvas.venues[1].data[4] = 200;
            GameCanvas.venues[1].data[5] = 4000;
            GameCanvas.venues[2].data[4] = 800;
            GameCanvas.venues[2].data[9] = 1;
        } else if (GameCanvas.player.money <= 6000) {
            GameCanvas.venues[0].data[4] = 200;
            GameCanvas.venues[1].data[4] = 300;
            GameCanvas.venues[1].data[5] = 6000;
            GameCanvas.venues[2].data[4] = 1200;
            GameCanvas.venues[2].data[9] = 5;
        } else if (GameCanvas.player.money <= 8000) {
            GameCanvas.venues[0].data[4] = 500;
            GameCanvas.venues[1].data[4] = 500;
            GameCanvas.venues[1].data[5] = 8000;
            GameCanvas.venues[2].data[4] = 1600;
            GameCanvas.venues[2].data[9] = 6;
        } else if (GameCanvas.player.money <= 12000) {
            GameCanvas.venues[0].data[4] = 1000;
            GameCanvas.venues[1].data[4] = 800;
            GameCanvas.venues[1].data[5] = 12000;
            GameCanvas.venues[2].data[4] = 2400;
            GameCanvas.venues[2].data[9] = 8;
        } else if (GameCanvas.player.money <= 25000) {
            GameCanvas.venues[0].data[4] = 2000;
            GameCanvas.venues[1].data[4] = 1500;
            GameCanvas.venues[1].data[5] = 24000;
            GameCanvas.venues[2].data[4] = 5000;
            GameCanvas.venues[2].data[9] = 1;
        } else {
            GameCanvas.venues[0].data[4] = 5000;
            GameCanvas.venues[1].data[4] = 2000;
            GameCanvas.venues[1].data[5] = 20000000;
            GameCanvas.venues[2].data[4] = 8000;
            GameCanvas.venues[2].data[9] = 1;
        }

        // Drop the cached data if level 0's limit differs from the stored one
        if (GameCanvas.levelInfo != null && GameCanvas.levelInfo[4] != GameCanvas.venues[0].data[4]) {
            GameCanvas.cachedGrid = null;
            resetLinks();
        }

        // Apply limits and recompute display values
        GameCanvas.refreshLimits();
        GameCanvas.minimumBet = GameCanvas.venues[1].data[4];
        GameCanvas.maxBet = GameCanvas.venues[1].data[5];
        GameCanvas.infoLine1 = getTableString(3, 89);
        GameCanvas.infoLine2 = new StringBuffer().append(getTableString(3, 93)).append("$").append(GameCanvas.minimumBet).append(" - ").append("$").append(GameCanvas.maxBet).toString();
        // Balance and the even-rounded midpoint of the bet range
        GameCanvas.seats[1][1] = GameCanvas.player.money;
        GameCanvas.seats[1][2] = GameCanvas.minimumBet + GameCanvas.maxBet >> 1 & 0xFFFFFE;

        // selectedIndex must index into venues, and this reads the limit just set for that level.
        GameCanvas.currentLimit = GameCanvas.venues[GameCanvas.selectedIndex].data[4];

        // Flag each level whose limit is above the balance
        GameCanvas.disabledOptions = 0x0;
        if (GameCanvas.player.money < GameCanvas.venues[0].data[4]) GameCanvas.disabledOptions |= 0x2;
        if (GameCanvas.player.money < GameCanvas.venues[1].data[4]) GameCanvas.disabledOptions |= 0x4;
        if (GameCanvas.player.money < GameCanvas.venues[2].data[4]) GameCanvas.disabledOptions |= 0x8;
        GameCanvas.recalculateBets();
    }

    /**
     * Paints the screen for the current dialogType, reads at most one input through consumeKey,
     * and records the chosen exit in state, which is committed at the end. Most dialog screens
     * spend their first frame only building the dialog. They draw and take input from the
     * following frame on.
     */
    static final void paintScreen() {
        GameCanvas.backgroundSprite.draw(GameCanvas.graphics);
        switch(GameCanvas.dialogType)
        {
        case 19:
            GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 176, 204);
            findCachedResource(105).drawFrame(GameCanvas.graphics, 0, 0, 40, 0, 0, 0);
            if(GameCanvas.portraitSprite == null)
            {
                GameCanvas.portraitSprite = new AnimatedSprite(findCachedResource(GameCanvas.dialogParams[0]), 0, 0, null);
                closeDataFile();
            } else
            {
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 176, 40);
                GameCanvas.graphics.fillRect(0, 164, 176, 40);
                GameCanvas.titleFont.currentPalette = 1;
                for(int i = 0; i < 3; i++)
                {
                    GameCanvas.graphics.setColor(GameCanvas.dialogSelection != i ? 0x5555 : 0xffee);
                    GameCanvas.graphics.fillRect(0, 65 + i * 30, 176, 20);
                    GameCanvas.graphics.setColor(GameCanvas.dialogSelection != i ? 43690 : 0xffcc44);
                    GameCanvas.graphics.drawLine(0, 65 + i * 30, 176, 65 + i * 30);
                    GameCanvas.graphics.drawLine(0, 65 + i * 30 + 20, 176, 65 + i * 30 + 20);
                    GameCanvas.titleFont.drawString(GameCanvas.graphics, getTableString(3, 60 + i), GameCanvas.dialogX + 32, GameCanvas.dialogY + 20 + 30 * i, 20);
                    if(GameCanvas.dialogSelection == 0)
                    {
                        GameCanvas.dialogLines[1] = new StringBuffer()
                        		.append(getTableString(4, 20)).append(": $").append(GameCanvas.venues[GameCanvas.selectedIndex].data[4]).toString();
                        GameCanvas.dialogLines[2] = getTableString(3, 150 + GameCanvas.venues[GameCanvas.selectedIndex].data[2]);
                    } else            if(GameCanvas.dialogSelection == 1)
                    {
                        GameCanvas.dialogLines[1] = new StringBuffer()
                        		.append(getTableString(4, 18)).append(": $").append(GameCanvas.venues[GameCanvas.selectedIndex].data[4])
                        		.append(" - $").append(GameCanvas.venues[GameCanvas.selectedIndex].data[5]).toString();
                    } else
                    {
                        GameCanvas.dialogLines[1] = new StringBuffer()
                        		.append(getTableString(4, 20)).append(": $").append(GameCanvas.venues[GameCanvas.selectedIndex].data[4]).toString();
                        PokerScreen.loadPaytable();
                        GameCanvas.dialogLines[2] = PokerScreen.ruleNames();
                    }
                    GameCanvas.menuIcons.drawFrame(GameCanvas.graphics, 2 - i, 73, i * 30 + (i != 2 ? 65 : 62), 0, 0, 0);
                }

                GameCanvas.portraitSprite.draw(GameCanvas.graphics);
                GameCanvas.titleFont.drawString(GameCanvas.graphics, getTableString(0, 1), 88, 15, 17);
                GameCanvas.titleFont.currentPalette = 0;
                GameCanvas.titleFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[0], 88, 184, 3);
                if(consumeKey(81952))
                {
                    if(GameCanvas.portraitSprite != null)
                    {
                        releaseResource(GameCanvas.portraitSprite.image);
                        GameCanvas.portraitSprite = null;
                    }
                    GameCanvas.selectedIndex = GameCanvas.dialogSelection;
                    GameCanvas.previousIndex = GameCanvas.dialogSelection;
                    enterState(GameCanvas.dialogSelection);
                } else
                if(consumeKey(32768))
                {
                    if(GameCanvas.portraitSprite != null)
                    {
                        releaseResource(GameCanvas.portraitSprite.image);
                        GameCanvas.portraitSprite = null;
                    }
                    releaseCurrentGame();
                    startGame(1);
                } else
                if(consumeKey(1028))
                {
                    // Adding 3 before subtracting 1 keeps the operand non-negative, so 0 wraps to
                    // 2 instead of -1. Bit dialogSelection+1 of disabledOptions marks a row as locked and the
                    // loop skips it. At least one of bits 1 to 3 must stay clear, or the loop
                    // never ends.
                    do
                        GameCanvas.dialogSelection = (GameCanvas.dialogSelection + 3 - 1) % 3;
                    while((GameCanvas.disabledOptions & 1 << (GameCanvas.dialogSelection + 1)) != 0);
                } else
                if(consumeKey(2304))
                    do
                        GameCanvas.dialogSelection = (GameCanvas.dialogSelection + 1) % 3;
                    while((GameCanvas.disabledOptions & 1 << (GameCanvas.dialogSelection + 1)) != 0);
                // selectedIndex follows the highlighted row every frame, so the text lines built
                // above describe the row under the cursor.
                GameCanvas.selectedIndex = GameCanvas.dialogSelection;
            }
            break;

        case 12:
            GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 176, 204);
            findCachedResource(105).drawFrame(GameCanvas.graphics, 0, 0, 40, 0, 0, 0);
            if(GameCanvas.portraitSprite == null)
            {
                GameCanvas.portraitSprite = new AnimatedSprite(findCachedResource(GameCanvas.dialogParams[0]), 0, 0, null);
                closeDataFile();
            } else
            {
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 176, 40);
                GameCanvas.graphics.fillRect(0, 164, 176, 40);
                GameCanvas.portraitSprite.draw(GameCanvas.graphics);
                GameCanvas.drawPaddedPanel(GameCanvas.graphics, "", GameCanvas.smallFont, GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight, 15, 0);
                GameCanvas.pageCount = GameCanvas.smallFont.drawPaged(GameCanvas.graphics, GameCanvas.dialogLines[0], GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + 15, GameCanvas.dialogWidth, GameCanvas.page, 4, 17);
                GameCanvas.titleFont.currentPalette = 0;
                // Only dialogLines[0] is required here. Each further entry is drawn only if the array is
                // long enough, and each index has a fixed corner of the footer.
                if(GameCanvas.dialogLines.length > 1)
                    GameCanvas.titleFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[1], 88, 15, 17);
                if(GameCanvas.dialogLines.length > 2)
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[2], 4, 175, 20);
                if(GameCanvas.dialogLines.length > 3)
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[3], 172, 175, 24);
                if(GameCanvas.dialogLines.length > 4)
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[4], 4, 193, 36);
                if(GameCanvas.dialogLines.length > 5)
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[5], 172, 193, 40);
                GameCanvas.titleFont.currentPalette = 1;
                GameCanvas.softKeyIcons.drawFrame(GameCanvas.graphics, 0, GameCanvas.dialogX + 8, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 0, 0, 0);
                GameCanvas.softKeyIcons.drawFrame(GameCanvas.graphics, 1, GameCanvas.dialogX + GameCanvas.dialogWidth - 8, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 0, 0, 0);
                // The cursor frame encodes the choice: 15 for selection 0 and 14 for selection 1.
                // setAnimation is called only when the animation differs.
                if(GameCanvas.cursorSprite.animation != 15 - GameCanvas.dialogSelection)
                    GameCanvas.cursorSprite.setAnimation(15 - GameCanvas.dialogSelection);
                GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 10;
                GameCanvas.cursorSprite.y = GameCanvas.dialogY + GameCanvas.dialogHeight - 18;
                GameCanvas.cursorSprite.draw(GameCanvas.graphics);
                if(consumeKey(81952))
                {
                    if(GameCanvas.portraitSprite != null)
                    {
                        releaseResource(GameCanvas.portraitSprite.image);
                        GameCanvas.portraitSprite = null;
                    }
                    GameCanvas.state = GameCanvas.nextState();
                    if(GameCanvas.dialogSelection == 0)
                        GameCanvas.state = GameCanvas.nextState();
                    else
                        GameCanvas.nextState();
                    GameCanvas.dialogSelection = 0;
                }
                if(GameCanvas.dialogType == 12)
                    if(consumeKey(12368))
                        GameCanvas.dialogSelection = 1 - GameCanvas.dialogSelection;
                // The panel geometry, lines and dialogParams are saved here so that state 3 can restore
                // them when it closes. hasSavedDialog tells state 3 that a restore is due.
                GameCanvas.savedDialogLines = GameCanvas.dialogLines;
                GameCanvas.savedDialogX = GameCanvas.dialogX;
                GameCanvas.savedDialogY = GameCanvas.dialogY;
                GameCanvas.savedDialogWidth = GameCanvas.dialogWidth;
                GameCanvas.savedDialogHeight = GameCanvas.dialogHeight;
                GameCanvas.savedDialogParams = GameCanvas.dialogParams;
                GameCanvas.hasSavedDialog = true;
            }
            break;

        case 7:
            GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 176, 204);
            findCachedResource(105).drawFrame(GameCanvas.graphics, 0, 0, 40, 0, 0, 0);
            if(GameCanvas.portraitSprite == null)
            {
                GameCanvas.portraitSprite = new AnimatedSprite(findCachedResource(GameCanvas.dialogParams[0]), 0, 0, null);
                closeDataFile();
            } else
            {
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 176, 40);
                GameCanvas.graphics.fillRect(0, 164, 176, 40);
                GameCanvas.graphics.fillRect(GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
                GameCanvas.graphics.setColor(0x6b7173);
                GameCanvas.portraitSprite.draw(GameCanvas.graphics);
                GameCanvas.drawPanel(GameCanvas.graphics, "", GameCanvas.smallFont, GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight, GameCanvas.dialogParams[3]);
                int i = 0;
                do
                {
                    GameCanvas.titleFont.currentPalette = GameCanvas.dialogSelection != i ? 0 : 1;
                    GameCanvas.titleFont.drawString(GameCanvas.graphics, getTableString(3, 60 + i), GameCanvas.dialogX + 10, GameCanvas.dialogY + 20 + 25 * i, 20);
                    if(GameCanvas.dialogSelection == 0)
                    {
                        GameCanvas.dialogLines[1] = new StringBuffer()
                        .append(getTableString(4, 11)).append(": $").append(GameCanvas.venues[GameCanvas.selectedIndex].data[2]).toString();
                        GameCanvas.dialogLines[2] = (new StringBuffer())
                        .append(getTableString(4, 10)).append(": ").append(GameCanvas.venues[GameCanvas.selectedIndex].data[9] >> 8 & 0xf).toString();
                        GameCanvas.dialogLines[3] = (new StringBuffer())
                        .append(getTableString(4, 20)).append(": $").append(GameCanvas.venues[GameCanvas.selectedIndex].data[4]).toString();
                    } else
                    if(GameCanvas.dialogSelection == 1)
                    {
                        GameCanvas.dialogLines[1] = (new StringBuffer())
                        .append(getTableString(4, 18)).append(": $").append(GameCanvas.venues[GameCanvas.selectedIndex].data[5]).append(" - $").append(GameCanvas.venues[GameCanvas.selectedIndex].data[6]).toString();
                        GameCanvas.dialogLines[2] = (new StringBuffer())
                        .append(getTableString(4, 10)).append(": ").append(GameCanvas.venues[GameCanvas.selectedIndex].data[9] >> 4 & 0xf).toString();
						GameCanvas.dialogLines[3] = (new StringBuffer())
								.append(getTableString(4, 20)).append(": $").append(GameCanvas.venues[GameCanvas.selectedIndex].data[5]).toString();
                    } else
                    {
                        GameCanvas.dialogLines[1] = (new StringBuffer())
                        .append(getTableString(4, 11)).append(": $").append(GameCanvas.venues[GameCanvas.selectedIndex].data[2]).toString();
                        GameCanvas.dialogLines[2] = (new StringBuffer())
                        .append(getTableString(4, 10)).append(": ").append(GameCanvas.venues[GameCanvas.selectedIndex].data[9] & 0xf).toString();
                        PokerScreen.loadPaytable();
                        GameCanvas.dialogLines[3] = PokerScreen.ruleNames();
                    }
                } while(++i < 3);
                if(GameCanvas.cursorSprite.animation != 15)
                    GameCanvas.cursorSprite.setAnimation(15);
                GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth - 12;
                GameCanvas.cursorSprite.y = GameCanvas.dialogY + 20 + 25 * GameCanvas.dialogSelection;
                GameCanvas.cursorSprite.draw(GameCanvas.graphics);
                GameCanvas.titleFont.currentPalette = 0;
                GameCanvas.titleFont.drawWrapped(GameCanvas.graphics, GameCanvas.dialogLines[0], 88, 20, 156, 3);
                GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[1], 4, 175, 20);
                // For row 1, dialogLines[2] moves to the bottom-right slot, so dialogLines[3] shares the
                // bottom line with it.
                if(GameCanvas.dialogSelection == 1)
                {
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[2], 172, 193, 40);
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[3], 4, 193, 36);
                } else
                {
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[2], 172, 175, 24);
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[3], 4, 193, 36);
                }
                if(consumeKey(81952))
                {
                    if(GameCanvas.portraitSprite != null)
                    {
                        releaseResource(GameCanvas.portraitSprite.image);
                        GameCanvas.portraitSprite = null;
                    }
                    enterState(GameCanvas.dialogSelection);
                    // A row is only marked as used while level is 3 and more than one match
                    // remains. In every other case the marks are wiped, so navigation offers all
                    // three rows again.
                    if(GameCanvas.level == 3 && GameCanvas.opponentsLeft > 1)
                        GameCanvas.usedOptions |= 1 << GameCanvas.dialogSelection + 1;
                    else
                        GameCanvas.usedOptions = 0;
                    // The stake data[2] is charged once, on the first pick of a round. That is
                    // when opponentsLeft still equals level + 1, or equals level when
                    // level is 3. For example, level 1 charges at opponentsLeft 2, and
                    // level 3 charges at opponentsLeft 3. savedMoney is then copied from player so
                    // the two agree.
                    if(GameCanvas.opponentsLeft == (GameCanvas.level != 3 ? GameCanvas.level + 1 : GameCanvas.level))
                    {
                        GameCanvas.player.money -= GameCanvas.venues[GameCanvas.selectedIndex].data[2];
                        GameCanvas.savedMoney = GameCanvas.player.money;
                    }
                }
                if(consumeKey(1028))
                {
                    // Rows whose bit dialogSelection+1 is set in usedOptions are skipped, but only while
                    // level is 3. If all three bits are set in that mode, this loop never
                    // exits.
                    do
                        GameCanvas.dialogSelection = (GameCanvas.dialogSelection + 3 - 1) % 3;
                    while((GameCanvas.usedOptions & 1 << GameCanvas.dialogSelection + 1) != 0 && GameCanvas.level == 3);
                } else
                if(consumeKey(2304))
                    do
                        GameCanvas.dialogSelection = (GameCanvas.dialogSelection + 1) % 3;
                    while((GameCanvas.usedOptions & 1 << GameCanvas.dialogSelection + 1) != 0 && GameCanvas.level == 3);
            }
            break;

        case 9:
            GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 176, 204);
            findCachedResource(105).drawFrame(GameCanvas.graphics, 0, 0, 40, 0, 0, 0);
            if(GameCanvas.portraitSprite == null)
            {
                GameCanvas.portraitSprite = new AnimatedSprite(findCachedResource(GameCanvas.dialogParams[0]), 0, 0, null);
                closeDataFile();
            } else
            {
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 176, 40);
                GameCanvas.graphics.fillRect(0, 164, 176, 40);
                GameCanvas.portraitSprite.draw(GameCanvas.graphics);
                GameCanvas.drawPaddedPanel(GameCanvas.graphics, "", GameCanvas.smallFont, GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight, 10, 0);
                GameCanvas.pageCount = GameCanvas.smallFont.drawPaged(GameCanvas.graphics, GameCanvas.dialogLines[0], GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + 10, GameCanvas.dialogWidth, GameCanvas.page, 5, 17);
                GameCanvas.titleFont.currentPalette = 0;
                if(GameCanvas.dialogLines.length > 1)
                    GameCanvas.titleFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[1], 88, 15, 17);
                if(GameCanvas.dialogLines.length > 2)
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[2], 2, 174, 6);
                if(GameCanvas.dialogLines.length > 3)
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[3], 174, 174, 10);
                if(GameCanvas.dialogLines.length > 4)
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[4], 2, 194, 6);
                if(GameCanvas.dialogLines.length > 5)
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[5], 174, 194, 10);
                GameCanvas.titleFont.drawString(GameCanvas.graphics, getTableString(3, 63), GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 17);
                GameCanvas.cursorSprite.setAnimation(14);
                GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 36;
                GameCanvas.cursorSprite.y = GameCanvas.dialogY + GameCanvas.dialogHeight - 18;
                GameCanvas.cursorSprite.draw(GameCanvas.graphics);
                if(consumeKey(81952))
                {
                    if(GameCanvas.portraitSprite != null)
                    {
                        releaseResource(GameCanvas.portraitSprite.image);
                        GameCanvas.portraitSprite = null;
                    }
                    GameCanvas.state = GameCanvas.nextState();
                }
            }
            break;

        case 10:
            GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 176, 204);
            findCachedResource(105).drawFrame(GameCanvas.graphics, 0, 0, 40, 0, 0, 0);
            if(GameCanvas.portraitSprite == null)
            {
                GameCanvas.portraitSprite = new AnimatedSprite(findCachedResource(GameCanvas.dialogParams[0]), 0, 0, null);
                closeDataFile();
            } else
            {
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 176, 40);
                GameCanvas.graphics.fillRect(0, 164, 176, 40);
                GameCanvas.portraitSprite.draw(GameCanvas.graphics);
                GameCanvas.drawPaddedPanel(GameCanvas.graphics, "", GameCanvas.smallFont, GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight, 15, GameCanvas.dialogParams[3]);
                GameCanvas.pageCount = GameCanvas.smallFont.drawPaged(GameCanvas.graphics, GameCanvas.dialogLines[0], GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + 10, GameCanvas.dialogWidth, GameCanvas.page, 6, 17);
                GameCanvas.titleFont.currentPalette = 0;
                GameCanvas.titleFont.drawString(GameCanvas.graphics, getTableString(2, 128), 88, 15, 17);
                GameCanvas.titleFont.currentPalette = 1;
                GameCanvas.softKeyIcons.drawFrame(GameCanvas.graphics, 0, GameCanvas.dialogX + 8, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 0, 0, 0);
                GameCanvas.softKeyIcons.drawFrame(GameCanvas.graphics, 1, GameCanvas.dialogX + GameCanvas.dialogWidth - 8, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 0, 0, 0);
                drawNodeLabel(GameCanvas.venues[GameCanvas.dialogParams[4]], GameCanvas.smallFont, 0, 0);
                if(GameCanvas.cursorSprite.animation != 15 - GameCanvas.dialogSelection)
                    GameCanvas.cursorSprite.setAnimation(15 - GameCanvas.dialogSelection);
                GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 10;
                GameCanvas.cursorSprite.y = GameCanvas.dialogY + GameCanvas.dialogHeight - 18;
                GameCanvas.cursorSprite.draw(GameCanvas.graphics);
                if(consumeKey(81952))
                {
                    if(GameCanvas.portraitSprite != null)
                    {
                        releaseResource(GameCanvas.portraitSprite.image);
                        GameCanvas.portraitSprite = null;
                    }
                    // two queued states: the one to fall back to, then the one to go to
                    int fallbackState = GameCanvas.nextState();
                    int targetState = GameCanvas.nextState();
                    if(GameCanvas.dialogSelection == 0)
                    {
                        GameCanvas.previousIndex = GameCanvas.selectedIndex;
                        // State 8 is not entered directly. It is handed on through state with
                        // level taken from dialogParams[4], and selectedIndex is looked up
                        // through venueStartIndex. Every other target is entered at once.
                        if(targetState == 8)
                        {
                            GameCanvas.state = targetState;
                            GameCanvas.level = GameCanvas.dialogParams[4];
                            // venueStartIndex maps the chosen level to its first entry.
                            GameCanvas.selectedIndex = GameCanvas.venueStartIndex[GameCanvas.level];
                        } else
                        {
                            GameCanvas.selectedIndex = GameCanvas.dialogParams[4];
                            if(GameCanvas.currentGame != targetState && fallbackState != 19)
                                releaseCurrentGame();
                            enterState(targetState);
                        }
                    } else
                    {
                        if(targetState == 8)
                            GameCanvas.selectedIndex = GameCanvas.venueStartIndex[GameCanvas.level];
                        GameCanvas.state = fallbackState;
                    }
                    GameCanvas.idleDelay = 30 + Math.abs(GameCanvas.random.nextInt()) % 3;
                    GameCanvas.dialogSelection = 0;
                    GameCanvas.labelScroll = 0;
                }
                if(GameCanvas.dialogType == 10)
                    if(consumeKey(12368))
                        GameCanvas.dialogSelection = 1 - GameCanvas.dialogSelection;
            }
            break;

        case 4:
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
            GameCanvas.graphics.setColor(0xf7ffff);
            GameCanvas.graphics.drawRect(GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
            GameCanvas.titleFont.currentPalette = 0;
            GameCanvas.titleFont.drawString(GameCanvas.graphics, getTableString(3, 149), 88, GameCanvas.dialogY + 5, 17);
            GameCanvas.graphics.setClip(0, GameCanvas.dialogY + 25, 176, 100);
            // Each step of scrollLine lifts the text by one 13 px line.
            GameCanvas.titleFont.drawWrapped(GameCanvas.graphics, GameCanvas.scrollText, 88, GameCanvas.dialogY + 25 - GameCanvas.scrollLine * 13, GameCanvas.dialogWidth, 17);
            GameCanvas.graphics.setClip(0, 0, 176, 204);
            if(GameCanvas.scrollLine > 0)
                GameCanvas.cursorSprite.image.drawFrame(GameCanvas.graphics, 24, 88, GameCanvas.dialogY + 17, 0, 0, 0);
            // The down arrow appears only for more than 10 lines and while scrollLine is under
            // scrollLineCount - 8, the last line it can scroll to.
            if(GameCanvas.scrollLineCount > 10 && GameCanvas.scrollLine < GameCanvas.scrollLineCount - 8)
                GameCanvas.cursorSprite.image.drawFrame(GameCanvas.graphics, 25, 88, GameCanvas.dialogY + 132, 0, 0, 0);
            GameCanvas.softKeyIcons.drawFrame(GameCanvas.graphics, 0, GameCanvas.dialogX + 30, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 0, 0, 0);
            GameCanvas.softKeyIcons.drawFrame(GameCanvas.graphics, 1, GameCanvas.dialogX + GameCanvas.dialogWidth - 30, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 0, 0, 0);
            if(GameCanvas.cursorSprite.animation != 15 - GameCanvas.dialogSelection)
                GameCanvas.cursorSprite.setAnimation(15 - GameCanvas.dialogSelection);
            GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 10;
            GameCanvas.cursorSprite.y = GameCanvas.dialogY + GameCanvas.dialogHeight - 18;
            GameCanvas.cursorSprite.draw(GameCanvas.graphics);
            if(consumeKey(81952))
            {
                GameCanvas.state = GameCanvas.nextState();
                if(GameCanvas.dialogSelection == 0)
                    GameCanvas.state = GameCanvas.nextState();
                else
                    GameCanvas.nextState();
                GameCanvas.scrollLine = GameCanvas.dialogSelection = 0;
            } else
            if(consumeKey(12368))
                GameCanvas.dialogSelection = 1 - GameCanvas.dialogSelection;
            else
            if(consumeKey(2304))
            {
                if(GameCanvas.scrollLineCount > 10)
                {
                    GameCanvas.scrollLine++;
                    // The offset is capped at scrollLineCount - 8. For example, 12 lines allow offsets 0
                    // to 4.
                    if(GameCanvas.scrollLine > GameCanvas.scrollLineCount - 8)
                        GameCanvas.scrollLine = GameCanvas.scrollLineCount - 8;
                }
            } else
            if(consumeKey(1028))
            {
                GameCanvas.scrollLine--;
                if(GameCanvas.scrollLine < 0)
                    GameCanvas.scrollLine = 0;
            }
            break;

        case 13:
            GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 176, 204);
            findCachedResource(105).drawFrame(GameCanvas.graphics, 0, 0, 40, 0, 0, 0);
            if(GameCanvas.portraitSprite == null)
            {
                GameCanvas.portraitSprite = new AnimatedSprite(findCachedResource(GameCanvas.dialogParams[0]), 0, 0, null);
                closeDataFile();
            } else
            {
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 176, 40);
                GameCanvas.graphics.fillRect(0, 164, 176, 40);
                GameCanvas.portraitSprite.draw(GameCanvas.graphics);
                GameCanvas.drawPaddedPanel(GameCanvas.graphics, "", GameCanvas.smallFont, GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight, 10, GameCanvas.dialogParams[1]);
                GameCanvas.pageCount = GameCanvas.smallFont.drawPaged(GameCanvas.graphics, GameCanvas.dialogLines[0], GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + 10, GameCanvas.dialogWidth - 6, GameCanvas.page, GameCanvas.dialogParams[2], 17);
                if(GameCanvas.page < GameCanvas.pageCount - 1)
                    GameCanvas.cursorSprite.image.drawFrame(GameCanvas.graphics, 25, GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + GameCanvas.dialogHeight - 28, 0, 0, 0);
                if(GameCanvas.page > 0)
                    GameCanvas.cursorSprite.image.drawFrame(GameCanvas.graphics, 24, GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + 3, 0, 0, 0);
                GameCanvas.titleFont.currentPalette = 0;
                if(GameCanvas.dialogLines.length > 1)
                    GameCanvas.titleFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[1], 88, 15, 17);
                if(GameCanvas.dialogLines.length > 2)
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[2], 2, 174, 6);
                if(GameCanvas.dialogLines.length > 3)
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[3], 174, 174, 10);
                if(GameCanvas.dialogLines.length > 4)
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[4], 2, 194, 6);
                if(GameCanvas.dialogLines.length > 5)
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[5], 174, 194, 10);
                GameCanvas.titleFont.drawString(GameCanvas.graphics, getTableString(3, 63), GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 17);
                GameCanvas.cursorSprite.setAnimation(14);
                GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 36;
                GameCanvas.cursorSprite.y = GameCanvas.dialogY + GameCanvas.dialogHeight - 18;
                GameCanvas.cursorSprite.draw(GameCanvas.graphics);
                if(consumeKey(81952))
                {
                    if(GameCanvas.portraitSprite != null)
                    {
                        releaseResource(GameCanvas.portraitSprite.image);
                        GameCanvas.portraitSprite = null;
                    }
                    GameCanvas.state = GameCanvas.nextState();
                    GameCanvas.loadStep = GameCanvas.page = 0;
                } else
                if(consumeKey(1028))
                {
                    GameCanvas.page--;
                    if(GameCanvas.page < 0)
                        GameCanvas.page = 0;
                } else
                if(consumeKey(2304))
                {
                    GameCanvas.page++;
                    // The ceiling is pageCount - 1. If pageCount is 0, page is set to -1.
                    if(GameCanvas.page > GameCanvas.pageCount - 1)
                        GameCanvas.page = GameCanvas.pageCount - 1;
                }
            }
            break;

        case 8:
            GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 176, 204);
            GameCanvas.backdrop.drawFrame(GameCanvas.graphics, 0, 0, 40, 0, 0, 0);
            if(GameCanvas.portraitSprite == null)
            {
                GameCanvas.portraitSprite = new AnimatedSprite(findCachedResource(GameCanvas.dialogParams[0]), 0, 0, null);
                closeDataFile();
            } else
            {
                GameCanvas.dialogLines[0].length();
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 176, 40);
                GameCanvas.graphics.fillRect(0, 164, 176, 40);
                GameCanvas.portraitSprite.draw(GameCanvas.graphics);
                GameCanvas.drawPaddedPanel(GameCanvas.graphics, "", GameCanvas.smallFont, GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight, GameCanvas.dialogParams[6], GameCanvas.dialogParams[3]);
                GameCanvas.pageCount = GameCanvas.smallFont.drawPaged(GameCanvas.graphics, GameCanvas.dialogLines[0], GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + GameCanvas.dialogParams[6], GameCanvas.dialogWidth, GameCanvas.page, GameCanvas.dialogParams[7], 17);
                GameCanvas.titleFont.currentPalette = 0;
                if(GameCanvas.dialogLines.length > 1)
                    GameCanvas.titleFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[1], 88, 15, 17);
                if(GameCanvas.dialogLines.length > 2)
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[2], 4, 175, 20);
                GameCanvas.smallFont.prepareText(new TextRenderer[] {
                    GameCanvas.smallFont
                }, GameCanvas.dialogLines[2]);
                // level + 1 filled pips (frame 30) are followed by empty pips (frame 31), 4
                // slots in all, spaced 11 px apart. For example, level 1 gives two filled and
                // two empty. level must not exceed 3.
                for(int j = 0; j < GameCanvas.level + 1; j++)
                    GameCanvas.iconSheet.drawFrame(GameCanvas.graphics, 30, TextRenderer.textWidth + 5 + 11 * j, 172, 0, 0, 0);

                for(int k = GameCanvas.level + 1; k < 4; k++)
                    GameCanvas.iconSheet.drawFrame(GameCanvas.graphics, 31, TextRenderer.textWidth + 5 + 11 * k, 172, 0, 0, 0);

                if(GameCanvas.dialogLines.length > 3)
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, (new StringBuffer())
                        .append(GameCanvas.dialogLines[3]).append(": $").append(GameCanvas.venues[GameCanvas.dialogParams[4]].data[2]).toString(), 172, 175, 24);
                if(GameCanvas.dialogLines.length > 4)
                {
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, getTableString(4, 13), 4, 193, 36);
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[4], 172, 193, 40);
                }
                if(GameCanvas.page < GameCanvas.pageCount - 1)
                    GameCanvas.cursorSprite.image.drawFrame(GameCanvas.graphics, 25, GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + GameCanvas.dialogHeight - 28, 0, 0, 0);
                if(GameCanvas.page > 0)
                    GameCanvas.cursorSprite.image.drawFrame(GameCanvas.graphics, 24, GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + 8, 0, 0, 0);
                // A dialogParams[5] of -1 gives a single-button screen. Any other value gives the
                // two-choice variant with arrows, and the choice can only be toggled when
                // dialogParams[5] is 1.
                if(GameCanvas.dialogParams[5] == -1)
                {
                    GameCanvas.titleFont.drawString(GameCanvas.graphics, getTableString(3, 63), GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 17);
                    GameCanvas.cursorSprite.setAnimation(14);
                    GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 36;
                    GameCanvas.cursorSprite.y = GameCanvas.dialogY + GameCanvas.dialogHeight - 18;
                } else
                {
                    GameCanvas.softKeyIcons.drawFrame(GameCanvas.graphics, 0, GameCanvas.dialogX + 8, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 0, 0, 0);
                    GameCanvas.softKeyIcons.drawFrame(GameCanvas.graphics, 1, GameCanvas.dialogX + GameCanvas.dialogWidth - 8, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 0, 0, 0);
                    if(GameCanvas.cursorSprite.animation != 15 - GameCanvas.dialogSelection)
                        GameCanvas.cursorSprite.setAnimation(15 - GameCanvas.dialogSelection);
                    GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 10;
                    GameCanvas.cursorSprite.y = GameCanvas.dialogY + GameCanvas.dialogHeight - 18;
                }
                GameCanvas.cursorSprite.draw(GameCanvas.graphics);
                if(GameCanvas.page < GameCanvas.pageCount - 1)
                    GameCanvas.cursorSprite.image.drawFrame(GameCanvas.graphics, 25, GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + GameCanvas.dialogHeight - 28, 0, 0, 0);
                if(GameCanvas.page > 0)
                    GameCanvas.cursorSprite.image.drawFrame(GameCanvas.graphics, 24, GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + 8, 0, 0, 0);
                if(consumeKey(81952))
                {
                    if(GameCanvas.dialogParams[5] == -1)
                    {
                        if(GameCanvas.portraitSprite != null)
                        {
                            releaseResource(GameCanvas.portraitSprite.image);
                            GameCanvas.portraitSprite = null;
                        }
                        GameCanvas.state = GameCanvas.nextState();
                    } else
                    {
                        // Selection 0 drops one queued key and opens the detail menu while keeping
                        // the dialog. Any other selection releases the dialog, clears opponentsLeft
                        // and restores selectedIndex from dialogParams[4].
                        if(GameCanvas.dialogSelection == 0)
                        {
                            GameCanvas.nextState();
                            showDetailMenu();
                        } else
                        {
                            if(GameCanvas.portraitSprite != null)
                            {
                                releaseResource(GameCanvas.portraitSprite.image);
                                GameCanvas.portraitSprite = null;
                            }
                            // Leaving this way drops any remaining matches.
                            GameCanvas.opponentsLeft = 0;
                            GameCanvas.state = GameCanvas.nextState();
                            GameCanvas.selectedIndex = GameCanvas.dialogParams[4];
                        }
                        GameCanvas.dialogSelection = 0;
                        GameCanvas.page = 0;
                    }
                }
                if(GameCanvas.dialogParams[5] == 1 && consumeKey(12368))
                    GameCanvas.dialogSelection = 1 - GameCanvas.dialogSelection;
                else
                if(consumeKey(1028))
                {
                    GameCanvas.page--;
                    if(GameCanvas.page < 0)
                        GameCanvas.page = 0;
                } else
                if(consumeKey(2304))
                {
                    GameCanvas.page++;
                    if(GameCanvas.page > GameCanvas.pageCount - 1)
                        GameCanvas.page = GameCanvas.pageCount - 1;
                }
            }
            break;

        case 15:
            GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 176, 204);
            GameCanvas.backdrop.drawFrame(GameCanvas.graphics, 0, 0, 40, 0, 0, 0);
            if(GameCanvas.portraitSprite == null)
            {
                // Mode 2 picks one resource per level, 95 + level. Every other mode uses
                // resource 100.
                GameCanvas.portraitSprite = new AnimatedSprite(findCachedResource(GameCanvas.gameMode != 2 ? 100 : 95 + GameCanvas.level), 0, 0, null);
                closeDataFile();
            }
            // On the first frame after entry only the phase is advanced. Drawing and input begin
            // on the next frame. phase is reset to 0 on exit so that the next entry repeats
            // this step.
            if(GameCanvas.phase == 0)
            {
                releaseCurrentGame();
                GameCanvas.phase = 1;
            } else
            {
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 176, 40);
                GameCanvas.graphics.fillRect(0, 164, 176, 40);
                GameCanvas.graphics.setColor(0x6b7173);
                GameCanvas.backgroundSprite.draw(GameCanvas.graphics);
                GameCanvas.portraitSprite.draw(GameCanvas.graphics);
                // This is a reference comparison, so the height is recomputed whenever dialogLines[0] is
                // a different String object, even one with the same characters.
                if(GameCanvas.measuredText != GameCanvas.dialogLines[0])
                {
                    int lineBreaks = 0;
                    int length = GameCanvas.dialogLines[0].length();
                    for(int pos = 0; pos < length; pos++)
                        if(GameCanvas.dialogLines[0].charAt(pos) == '\n')
                            lineBreaks++;

                    // The height is 12 px of padding above and below, plus one glyph height (the
                    // low byte of aModulesHeight[0]) per line, plus lineGap() between lines. For
                    // example, 2 newlines with a glyph height of 10 and a spacing of 2 give 12 +
                    // 3*10 + 2*2 + 12 = 58.
                    GameCanvas.dialogHeight = 12 + (lineBreaks + 1) * (GameCanvas.smallFont.aModulesHeight[0] & 0xff) + lineBreaks * GameCanvas.smallFont.lineGap() + 12;
                    GameCanvas.measuredText = GameCanvas.dialogLines[0];
                }
                GameCanvas.drawPaddedPanel(GameCanvas.graphics, GameCanvas.dialogLines[0], GameCanvas.smallFont, GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight, 6, GameCanvas.dialogParams[3]);
                GameCanvas.titleFont.currentPalette = 0;
                GameCanvas.titleFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[1], 88, 20, 17);
                GameCanvas.titleFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[2], 88, 170, 17);
                GameCanvas.moneyFont.drawString(GameCanvas.graphics, new StringBuffer()
                .append("$").append(GameCanvas.dialogParams[4]).toString(), 88, 185, 17);
                GameCanvas.titleFont.drawString(GameCanvas.graphics, getTableString(3, 63), GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + GameCanvas.dialogHeight - 9, 3);
                GameCanvas.cursorSprite.setAnimation(14);
                GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 35;
                GameCanvas.cursorSprite.y = GameCanvas.dialogY + GameCanvas.dialogHeight - 10;
                GameCanvas.cursorSprite.draw(GameCanvas.graphics);
                if(consumeKey(81952))
                {
                    GameCanvas.phase = 0;
                    GameCanvas.nextState();
                    // A win in mode 2 credits twice the stake data[2]. Any other mode credits
                    // data[6] plus data[7]. Here player is set from savedMoney, the reverse of
                    // the copy made when the stake is charged.
                    if(GameCanvas.wonRound)
                    {
                        if(GameCanvas.gameMode == 2)
                            GameCanvas.savedMoney += 2 * GameCanvas.venues[GameCanvas.selectedIndex].data[2];
                        else
                            GameCanvas.savedMoney += GameCanvas.venues[GameCanvas.selectedIndex].data[6] + GameCanvas.venues[GameCanvas.selectedIndex].data[7];
                        GameCanvas.player.money = GameCanvas.savedMoney;
                    }
                    if(GameCanvas.gameMode == 2)
                    {
                        if(GameCanvas.portraitSprite != null)
                        {
                            releaseResource(GameCanvas.portraitSprite.image);
                            GameCanvas.portraitSprite = null;
                        }
                        if(GameCanvas.wonRound)
                        {
                            // Each win uses up one match. When none are left the win is counted
                            // for this level and play moves to state 124.
                            GameCanvas.opponentsLeft--;
                            if(GameCanvas.opponentsLeft <= 0)
                            {
                                GameCanvas.state = 124;
                                GameCanvas.wins[GameCanvas.level]++;
                                // This return skips the state commit at the bottom of the method,
                                // so currentDialogState and lastDialogState keep their old values for this
                                // frame and state 124 only takes effect on a later call.
                                return;
                            }
                        } else
                        {
                            // A loss ends every remaining match: the used-row marks are cleared,
                            // opponentsLeft becomes 0, and the loss is counted for this level.
                            GameCanvas.usedOptions = 0;
                            GameCanvas.losses[GameCanvas.level]++;
                            GameCanvas.opponentsLeft = 0;
                        }
                        // In quickMode, leftover matches return to the detail menu.
                        // Without any, the phase is advanced and state 9 follows. The same match
                        // check applies before the round-end check outside quickMode.
                        if(GameCanvas.quickMode)
                        {
                            if(GameCanvas.opponentsLeft > 0)
                            {
                                showDetailMenu();
                                break;
                            }
                            releaseCurrentGame();
                            GameCanvas.state = 9;
                            break;
                        }
                        if(GameCanvas.opponentsLeft > 0)
                        {
                            showDetailMenu();
                            break;
                        }
                        leaveTable();
                        break;
                    }
                    // Outside mode 2 the round ends in quickMode or when updateBestRank
                    // returns false. Otherwise play goes to state 124.
                    if(GameCanvas.quickMode || !updateBestRank())
                    {
                        leaveTable();
                        break;
                    } else
                    {
                        GameCanvas.state = 124;
                        break;
                    }
                }
                if(consumeKey(1028))
                {
                    GameCanvas.page--;
                    if(GameCanvas.page < 0)
                        GameCanvas.page = 0;
                } else
                if(consumeKey(2304))
                {
                    GameCanvas.page++;
                    if(GameCanvas.page > GameCanvas.pageCount - 1)
                        GameCanvas.page = GameCanvas.pageCount - 1;
                }
            }
            break;

        case 17:
            GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 176, 204);
            if(GameCanvas.portraitSprite == null)
            {
                TextRenderer portrait = findCachedResource(104);
                GameCanvas.portraitSprite = new AnimatedSprite(portrait, GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + 46, null);
                // The portrait style comes from dialogParams[0]. It is set only when the dialog is
                // created.
                GameCanvas.portraitSprite.image.currentPalette = GameCanvas.dialogParams[0];
                closeDataFile();
            }
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
            GameCanvas.graphics.setColor(0x6b7173);
            GameCanvas.graphics.drawRect(GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
            GameCanvas.portraitSprite.draw(GameCanvas.graphics);
            GameCanvas.titleFont.currentPalette = 1;
            GameCanvas.titleFont.drawString(GameCanvas.graphics, GameCanvas.dialogLines[0], GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + 15, 17);
            GameCanvas.smallFont.drawWrapped(GameCanvas.graphics, GameCanvas.dialogLines[1], GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + GameCanvas.dialogHeight / 2 + 20, GameCanvas.dialogWidth, 3);
            GameCanvas.titleFont.currentPalette = 0;
            GameCanvas.titleFont.drawString(GameCanvas.graphics, getTableString(3, 63), GameCanvas.dialogX + GameCanvas.dialogWidth / 2, GameCanvas.dialogY + GameCanvas.dialogHeight - 15, 3);
            if(GameCanvas.cursorSprite.animation != 14)
                GameCanvas.cursorSprite.setAnimation(14);
            GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 40;
            GameCanvas.cursorSprite.y = GameCanvas.dialogY + GameCanvas.dialogHeight - 18;
            GameCanvas.cursorSprite.draw(GameCanvas.graphics);
            if(consumeKey(81952))
            {
                if(GameCanvas.portraitSprite != null)
                {
                    releaseResource(GameCanvas.portraitSprite.image);
                    GameCanvas.portraitSprite = null;
                }
                GameCanvas.state = GameCanvas.nextState();
            }
            break;

        case 5:
            GameCanvas.drawBox(GameCanvas.graphics, GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
            // drawTutorial uses this anchor, so it has to be set first.
            GameCanvas.tutorialX = 88;
            GameCanvas.tutorialY = 70;
            GameCanvas.drawTutorial();
            GameCanvas.pageCount = GameCanvas.smallFont.drawPaged(GameCanvas.graphics, GameCanvas.dialogLines[0], 88, 120, GameCanvas.dialogWidth, GameCanvas.page, GameCanvas.dialogParams[2], 17);
            GameCanvas.titleFont.drawString(GameCanvas.graphics, getTableString(3, 63), 88, GameCanvas.dialogY + GameCanvas.dialogHeight - 18, 17);
            GameCanvas.drawKeyIcon(53, GameCanvas.dialogY + GameCanvas.dialogHeight - 18, 14);
            if(GameCanvas.page < GameCanvas.pageCount - 1)
                GameCanvas.tutorialSprite.image.drawFrame(GameCanvas.graphics, 25, 88, (GameCanvas.dialogY + GameCanvas.dialogHeight) - 18 - 12, 0, 0, 0);
            if(GameCanvas.page > 0)
                GameCanvas.tutorialSprite.image.drawFrame(GameCanvas.graphics, 24, 88, 112, 0, 0, 0);
            if(consumeKey(81952))
            {
                GameCanvas.dialogSelection = 0;
                GameCanvas.state = GameCanvas.nextState();
            } else
            if(consumeKey(1028))
            {
                GameCanvas.page--;
                if(GameCanvas.page < 0)
                    GameCanvas.page = 0;
            } else
            if(consumeKey(2304))
            {
                GameCanvas.page++;
                if(GameCanvas.page > GameCanvas.pageCount - 1)
                    GameCanvas.page = GameCanvas.pageCount - 1;
            }
            break;

        case 3:
            GameCanvas.drawBox(GameCanvas.graphics, GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
            GameCanvas.pageCount = GameCanvas.smallFont.drawPaged(GameCanvas.graphics, GameCanvas.dialogLines[0], 88, GameCanvas.dialogY + 15, GameCanvas.dialogWidth, GameCanvas.page, GameCanvas.dialogParams[2], 17);
            GameCanvas.titleFont.currentPalette = 0;
            GameCanvas.titleFont.drawString(GameCanvas.graphics, getTableString(3, 63), 88, GameCanvas.dialogY + GameCanvas.dialogHeight - 18, 17);
            GameCanvas.drawKeyIcon(53, GameCanvas.dialogY + GameCanvas.dialogHeight - 18, 14);
            if(GameCanvas.page < GameCanvas.pageCount - 1)
                GameCanvas.cursorSprite.image.drawFrame(GameCanvas.graphics, 25, 88, GameCanvas.dialogY + GameCanvas.dialogHeight - 23, 0, 0, 0);
            if(GameCanvas.page > 0)
                GameCanvas.cursorSprite.image.drawFrame(GameCanvas.graphics, 24, 88, GameCanvas.dialogY + 8, 0, 0, 0);
            if(consumeKey(81952))
            {
                GameCanvas.dialogSelection = 0;
                GameCanvas.page = 0;
                GameCanvas.state = GameCanvas.nextState();
                // Undoes the switch made on screen 12, putting back the lines, panel rectangle and
                // dialogParams that were saved there.
                if(GameCanvas.hasSavedDialog)
                {
                    GameCanvas.dialogLines = GameCanvas.savedDialogLines;
                    GameCanvas.dialogX = GameCanvas.savedDialogX;
                    GameCanvas.dialogY = GameCanvas.savedDialogY;
                    GameCanvas.dialogWidth = GameCanvas.savedDialogWidth;
                    GameCanvas.dialogHeight = GameCanvas.savedDialogHeight;
                    GameCanvas.dialogParams = GameCanvas.savedDialogParams;
                    GameCanvas.hasSavedDialog = false;
                }
            } else
            if(consumeKey(1028))
            {
                GameCanvas.page--;
                if(GameCanvas.page < 0)
                    GameCanvas.page = 0;
            } else
            if(consumeKey(2304))
            {
                GameCanvas.page++;
                if(GameCanvas.page > GameCanvas.pageCount - 1)
                    GameCanvas.page = GameCanvas.pageCount - 1;
            }
            break;

        case 2:
            if(GameCanvas.panning)
            {
                // scrollX moves 4 px per frame and turns around at 0 and at mapWidths[level]
                // - 176. It can pass either bound by less than 4 px before turning. For example, a
                // width of 300 gives a range of 0 to 124.
                if(GameCanvas.scrollDirection == 0)
                    GameCanvas.scrollX -= 4;
                else
                    GameCanvas.scrollX += 4;
                if(GameCanvas.scrollX <= 0)
                    GameCanvas.scrollDirection = 1;
                else
                if(GameCanvas.scrollX >= GameCanvas.mapWidths[GameCanvas.level] - 176)
                    GameCanvas.scrollDirection = 0;
                renderScene();
            }
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
            GameCanvas.graphics.setColor(0xf7ffff);
            GameCanvas.graphics.drawRect(GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
            GameCanvas.titleFont.drawWrapped(GameCanvas.graphics, GameCanvas.dialogLines[0], 88, GameCanvas.dialogY + GameCanvas.dialogParams[1], GameCanvas.dialogWidth, 17);
            GameCanvas.softKeyIcons.drawFrame(GameCanvas.graphics, 0, GameCanvas.dialogX + 8, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 0, 0, 0);
            GameCanvas.softKeyIcons.drawFrame(GameCanvas.graphics, 1, GameCanvas.dialogX + GameCanvas.dialogWidth - 8, GameCanvas.dialogY + GameCanvas.dialogHeight - 20, 0, 0, 0);
            if(GameCanvas.cursorSprite.animation != 15 - GameCanvas.dialogSelection)
                GameCanvas.cursorSprite.setAnimation(15 - GameCanvas.dialogSelection);
            GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 10;
            GameCanvas.cursorSprite.y = GameCanvas.dialogY + GameCanvas.dialogHeight - 18;
            GameCanvas.cursorSprite.draw(GameCanvas.graphics);
            if(consumeKey(12368))
                GameCanvas.dialogSelection = 1 - GameCanvas.dialogSelection;
            else
            if(consumeKey(81952))
            {
                GameCanvas.state = GameCanvas.nextState();
                if(GameCanvas.dialogSelection == 0)
                {
                    GameCanvas.state = GameCanvas.nextState();
                    // dialogParams may be null on this screen, so it is checked before being indexed.
                    if(GameCanvas.dialogParams != null && GameCanvas.dialogParams[0] == 1)
                        leaveTable();
                } else
                {
                    // Declining during the animation clears tutorialEnabled. Either way the animation
                    // stops below.
                    if(GameCanvas.panning)
                        GameCanvas.tutorialEnabled = false;
                    GameCanvas.nextState();
                }
                GameCanvas.dialogSelection = 0;
                GameCanvas.panning = false;
            }
            break;

        default:
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
            GameCanvas.graphics.setColor(0xf7ffff);
            GameCanvas.graphics.drawRect(GameCanvas.dialogX, GameCanvas.dialogY, GameCanvas.dialogWidth, GameCanvas.dialogHeight);
            GameCanvas.titleFont.currentPalette = 0;
            GameCanvas.titleFont.drawWrapped(GameCanvas.graphics, GameCanvas.dialogLines[0], 88, GameCanvas.dialogY + 15, GameCanvas.dialogWidth, 17);
            GameCanvas.titleFont.drawString(GameCanvas.graphics, getTableString(3, 63), 88, (GameCanvas.dialogY + GameCanvas.dialogHeight) - 20, 17);
            GameCanvas.cursorSprite.setAnimation(14);
            GameCanvas.cursorSprite.x = GameCanvas.dialogX + GameCanvas.dialogWidth / 2 - 36;
            GameCanvas.cursorSprite.y = GameCanvas.dialogY + GameCanvas.dialogHeight - 18;
            GameCanvas.cursorSprite.draw(GameCanvas.graphics);
            if(GameCanvas.dialogParams[0] == 1)
            {
                int phase = GameCanvas.frameCounter % 8;
                if(phase < 4)
                    GameCanvas.iconSheet.drawFrame(GameCanvas.graphics, 11, 162, 203, 0, 0, 0);
            }
            if(consumeKey(81952))
            {
                GameCanvas.dialogSelection = 0;
                GameCanvas.state = GameCanvas.nextState();
            }
            break;
        }
        // Every case reports its exit only through state, and this is the single place it
        // becomes current. When the state has just changed, the method returns before drawing the
        // footer sprites, so those appear only on frames where the state holds.
        GameCanvas.currentDialogState = GameCanvas.state;
        if(GameCanvas.lastDialogState != GameCanvas.currentDialogState)
        {
            GameCanvas.lastDialogState = GameCanvas.currentDialogState;
            return;
        }
        GameCanvas.iconSheet.drawFrame(GameCanvas.graphics, 23, 0, 203, 0, 0, 0);
        if(GameCanvas.dialogType == 19)
            GameCanvas.iconSheet.drawFrame(GameCanvas.graphics, 11, 162, 203, 0, 0, 0);
    }

  static void restartRound() {
    GameCanvas.player.money = 200;
    resetGame();
  }

  static final void drawHighlightBar(int y) {
    int BLUE = 0x00005982;
    GameCanvas.graphics.setColor(BLUE);
    GameCanvas.graphics.fillRect(0, y - 6, 176, 12);
    int CYAN = 0x0000FFFF;
    GameCanvas.graphics.setColor(CYAN);
    GameCanvas.graphics.drawLine(0, y - 6, 176, y - 6);
    GameCanvas.graphics.drawLine(0, y + 6, 176, y + 6);
  }

  static void openMainMenu() {
    resetMenuState();
    GameCanvas.state = 4;
  }

  static void startGame(int seed) {
    GameCanvas.stateEntered = false;
    GameCanvas.seed = seed;
    GameCanvas.loadStep = 0;
    GameCanvas.state = 1;
  }

  public static boolean isKeyRepeated(int mask) {
    boolean pressed = GameCanvas.isKeyDown(mask);

    if (pressed) {
      if (GameCanvas.repeatCount < 1) {
        GameCanvas.playSound(0);
      }

      if (GameCanvas.currentKey == mask) {
        GameCanvas.lastRepeatedKey = GameCanvas.currentKey;
        GameCanvas.repeatCount++;
      }
    } else if (GameCanvas.lastRepeatedKey != GameCanvas.currentKey) {
      GameCanvas.repeatCount = 0;
    }

    return pressed;
  }

  public static boolean consumeKey(int mask) {
    boolean pressed = false;

    if (pressed = ((GameCanvas.keyStates & mask) != 0)) {
      GameCanvas.keyPresses &= (mask ^ 0xFFFFFFFF);
    }

    return pressed;
  }

  static void enterState(int game) {
    GameCanvas.stateEntered = true;
    GameCanvas.state = 15;
    GameCanvas.currentGame = game;
    if (GameCanvas.currentGame != 3) {
      GameCanvas.loadStep = 0;
    }
  }

  static void runStateStart() {
    if (GameCanvas.resumed) {
      GameCanvas.restoreSavedGame();
    }

    switch (GameCanvas.currentGame) {
      case 0:
        GameCanvas.state = 300;
        GameCanvas.menuSelection = 0;
        break;
      case 1:
        GameCanvas.state = 117;
        break;
      case 2:
        GameCanvas.state = 200;
        break;
      case 3:
        GameCanvas.unlockedLevel = Math.min(GameCanvas.level + 1, 3);
        GameCanvas.state = 19;
        break;
    }
  }

  static void loadTextTable(int tableIndex, byte[] data, byte[] offsets) {
    GameCanvas.textData[tableIndex] = data;

    if (offsets != null) {
      int rows = (offsets[0] & 0xFF) | ((offsets[1] & 0xFF) << 8);

      GameCanvas.textOffsets[tableIndex] = new short[rows];
      int pos = 2;

      for (int i = 0; i < rows; i++) {
        int lo = offsets[pos++] & 0xFF;
        int hi = offsets[pos++] & 0xFF;

        GameCanvas.textOffsets[tableIndex][i] = (short)(lo + (hi << 8));
      }
    } else {
      // Strings are zero-terminated: each terminator marks the end of an entry
      int count = 0;

      for (int i = 0; i < GameCanvas.textData[tableIndex].length; i++) {
        if (GameCanvas.textData[tableIndex][i] == 0) {
          count++;
        }
      }

      GameCanvas.textOffsets[tableIndex] = new short[count];

      int pos = 0;

      for (int i = 0; i < GameCanvas.textData[tableIndex].length; i++) {
        if (GameCanvas.textData[tableIndex][i] == 0) {
          GameCanvas.textOffsets[tableIndex][pos++] = (short)(i + 1);
        }
      }
    }
  }

  static String getTableString(int tableIndex, int stringIndex) {
    if (stringIndex < 0 || stringIndex >= GameCanvas.textOffsets[tableIndex].length) {
      return "";
    }

    int start = (stringIndex == 0) ? 0 : (GameCanvas.textOffsets[tableIndex][stringIndex - 1] & 0xFFFF);
    int len = (GameCanvas.textOffsets[tableIndex][stringIndex] & 0xFFFF) - start - 1;

    if (len == 0) {
      return "ERROR";
    }

    return new String(GameCanvas.textData[tableIndex], start, len);
  }

  static short readShort(byte[] data, int offset) {
    short lo = (short)(data[offset++] & 0xFF);
    short hi = (short)(data[offset] & 0xFF);

    return (short)(lo | (hi << 8));
  }

  static int readInt(byte[] data, int offset) {
    int out = 0;

    out |= data[offset++] & 0xFF;
    out |= (data[offset++] & 0xFF) << 8;
    out |= (data[offset++] & 0xFF) << 16;
    out |= (data[offset] & 0xFF) << 24;

    return out;
  }

  static void loadDataFile(String name, boolean preloadChunks) {
    if (GameCanvas.openDataFile == name) {
      return;
    }

    closeDataFile();

    GameCanvas.openDataFile = name;

    try {
      GameCanvas.dataStream = "".getClass().getResourceAsStream(name);
      GameCanvas.chunkCount = GameCanvas.dataStream.read() & 0xFF;
      GameCanvas.chunkCount += (GameCanvas.dataStream.read() & 0xFF) << 8;
      GameCanvas.chunkOffsets = new int[GameCanvas.chunkCount];

      for (int i = 0; i < GameCanvas.chunkCount; i++) {
        GameCanvas.chunkOffsets[i] = GameCanvas.dataStream.read() & 0xFF;
        GameCanvas.chunkOffsets[i] += (GameCanvas.dataStream.read() & 0xFF) << 8;
        GameCanvas.chunkOffsets[i] += (GameCanvas.dataStream.read() & 0xFF) << 16;
        GameCanvas.chunkOffsets[i] += (GameCanvas.dataStream.read() & 0xFF) << 24;
      }

      if (preloadChunks) {
        GameCanvas.chunks = new byte[GameCanvas.chunkCount][];

        for (int i = 0; i < GameCanvas.chunkCount - 1; i++) {
          int diff = GameCanvas.chunkOffsets[i + 1] - GameCanvas.chunkOffsets[i];

          if (diff > 0) {
            GameCanvas.chunks[i] = new byte[diff];
            GameCanvas.dataStream.read(GameCanvas.chunks[i]);
          }
        }

        GameCanvas.dataStream.close();

        GameCanvas.dataStream = null;

        System.gc();
      } else {
        // Chunks are streamed in order on demand
        GameCanvas.nextChunk = 0;
      }
    } catch (Exception exception) {}
    System.gc();
  }

  static void closeDataFile() {
    if (GameCanvas.dataStream != null) {
      try {
        GameCanvas.dataStream.close();
        GameCanvas.dataStream = null;
      } catch (Exception exception) {}
    }

    GameCanvas.openDataFile = null;
    GameCanvas.chunkOffsets = null;
    GameCanvas.chunks = null;
    GameCanvas.chunkCount = 0;

    System.gc();
  }

  static void releaseChunk(int index) {
    if (index < 0 || index >= GameCanvas.chunkCount - 1) {
      return;
    }

    if (GameCanvas.chunks == null) {
      return;
    }

    GameCanvas.chunks[index] = null;
  }

  static byte[] readChunk(int index) {
    byte[] out = null;

    if (index < 0 || index >= GameCanvas.chunkCount - 1) {
      return null;
    }

    int size = GameCanvas.chunkOffsets[index + 1] - GameCanvas.chunkOffsets[index];

    if (size == 0) {
      return null;
    }

    if (GameCanvas.chunks == null) {
      try {
        // The stream only moves forward, so earlier chunks can no longer be read
        if (index < GameCanvas.nextChunk) {
          return null;
        }

        int skip = GameCanvas.chunkOffsets[index] - GameCanvas.chunkOffsets[GameCanvas.nextChunk];

        if (skip > 0) {
          GameCanvas.dataStream.skip(skip);
        }

        out = new byte[size];
        GameCanvas.dataStream.read(out);
        GameCanvas.nextChunk = index + 1;
      } catch (Exception exception) {}
      System.gc();
    } else {
      out = GameCanvas.chunks[index];
    }

    return out;
  }

  public static void updateTable() {
    GameCanvas.controlsVisible = false;

    // Cheat keys: adjust the player's chips by 100
    if (GameCanvas.cheatsEnabled && GameCanvas.quickMode) {
      if (isKeyRepeated(128)) {
        GameCanvas.seats[1][1] += 100;
        drawTopBar();
      } else if (isKeyRepeated(2)) {
        GameCanvas.seats[1][1] -= 100;
        drawTopBar();
      }
    }

    switch (GameCanvas.state) {
      case 100:
        prepareShoe();
        break;
      case 101:
        showTableHelp();
        break;
      case 102:
        handleBetInput();
        break;
      case 103:
        tryInsuranceOffer();
        break;
      case 104:
        askInsurance();
        break;
      case 105:
        resolveTurn();
        break;
      case 106:
        updateBanner();
        break;
      case 107:
        if (!showPrompt(GameCanvas.messageText, GameCanvas.messageSeat)) {
          GameCanvas.state = GameCanvas.nextState();
        }
        break;
      case 108:
        drawTable();
        dealCards();
        break;
      case 109:
        animateOpeningDeal();
        break;
      case 110:
        animateDeal();
        break;
      case 111:
        playReaction();
        break;
      case 113:
        showMatchEnd();
        break;
      case 114:
        settleBets();
        break;
      case 115:
        startNewHand();
        break;
      case 117:
        GameCanvas.state = 121;
        GameCanvas.loadStep = 0;
        break;
      case 121:
        loadTableStep();
        break;
      case 122:
        showMessage(GameCanvas.pendingMessage, GameCanvas.messageNextState);
        break;
      case 123:
        drawFlashMessage();
        break;
      case 124:
        showAchievements();
        break;
    }

    if (PokerScreen.softkeysVisible()) {
      processState(true, true);
    }
  }

  private static void setupTable(int chips) {
    int type;

    // A table whose data[1] is 3 is always played as type 2, whatever data[3] holds.
    if (GameCanvas.venues[GameCanvas.selectedIndex].data[1] != 3) {
      type = GameCanvas.venues[GameCanvas.selectedIndex].data[3];
    } else {
      type = 2;
    }

    GameCanvas.currentGame = 1;

    if (GameCanvas.levelInfo == null) {
      GameCanvas.levelInfo = new int[12];
    }

    for (int i = 0; i < 12; i++) {
      GameCanvas.levelInfo[i] = GameCanvas.venues[GameCanvas.selectedIndex].data[i];
    }

    if (!GameCanvas.resumed) {
      GameCanvas.player.money = chips;
    }

    GameCanvas.gameMode = type;

    switch (GameCanvas.gameMode) {
      case 0:
        GameCanvas.minimumBet = GameCanvas.venues[GameCanvas.selectedIndex].data[4];
        GameCanvas.maxBet = GameCanvas.venues[GameCanvas.selectedIndex].data[5];
        return;
      case 1:
        GameCanvas.minimumBet = GameCanvas.levelInfo[4];
        GameCanvas.maxBet = GameCanvas.levelInfo[5];
        GameCanvas.startChips = GameCanvas.levelInfo[6];
        GameCanvas.entryFee = GameCanvas.levelInfo[6];
        GameCanvas.prize = GameCanvas.levelInfo[7];
        GameCanvas.roundCount = GameCanvas.levelInfo[8];
        return;
      case 2:
        GameCanvas.minimumBet = GameCanvas.levelInfo[5];
        GameCanvas.maxBet = GameCanvas.levelInfo[6];
        GameCanvas.startChips = GameCanvas.levelInfo[2];
        GameCanvas.entryFee = GameCanvas.levelInfo[2];
        GameCanvas.prize = GameCanvas.levelInfo[2];
        // Type 2 takes its round count from bits 4 to 7 of levelInfo[9], so 0x35 gives 3.
        GameCanvas.roundCount = GameCanvas.levelInfo[9] >> 4 & 0xF;
        return;
      case 4:
        GameCanvas.startChips = GameCanvas.levelInfo[6];
        GameCanvas.defaultBet = GameCanvas.levelInfo[4];
        GameCanvas.minimumBet = GameCanvas.levelInfo[4];
        GameCanvas.maxBet = GameCanvas.levelInfo[5];
        // falls through
      case 3:
        GameCanvas.roundCount = GameCanvas.levelInfo[8];
        GameCanvas.entryFee = GameCanvas.levelInfo[6];
        GameCanvas.prize = GameCanvas.levelInfo[7];
        break;
    }
  }

  static void leaveTable() {
    if (GameCanvas.gameMode == 2 && GameCanvas.unlockedLevel != 0 || !canContinue()) {
      if (!GameCanvas.quickMode) {
        returnToMap();
        return;
      }

      GameCanvas.state = 9;
      return;
    }

    nextTableRound();
  }

  // Loads the table one step per frame while drawing the progress bar
  static void loadTableStep() {
    GameCanvas.drawLoading(GameCanvas.loadStep, 20);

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
      case 10:
        GameCanvas.loadCommon(GameCanvas.loadStep);
        break;
      case 11:
        setupTable(GameCanvas.player.money);
        break;
      case 12:
        if (!GameCanvas.resumed && GameCanvas.gameMode != 0 && GameCanvas.gameMode != 2) {
          GameCanvas.player.money -= GameCanvas.entryFee;
          GameCanvas.savedMoney = GameCanvas.player.money;
        }

        GameCanvas.outcomeSprite = new AnimatedSprite();
        GameCanvas.outcomeSprite.image = findCachedResource(122 + GameCanvas.chipStyle - 1);
        GameCanvas.cardSprite = new AnimatedSprite();
        GameCanvas.cardSprite.image = findCachedResource(121);
        break;
      case 13:
        if (GameCanvas.tableBackground == null) {
          GameCanvas.tableBackground = findCachedResource(115);
        }

        // The table's seats and chips, the shoe, the seat-1 strip, the buttons and their fonts.
        GameCanvas.actionSheet = findCachedResource(166);
        GameCanvas.deckSheet = findCachedResource(167);
        GameCanvas.tableSprite = findCachedResource(195);
        GameCanvas.menuSprites = findCachedResource(191);
        GameCanvas.betButtons = findCachedResource(192);
        GameCanvas.buttonIcons = findCachedResource(194);
        GameCanvas.effectSprite = findCachedResource(193);
        GameCanvas.smallText = GameCanvas.smallFont;
        GameCanvas.betFont = GameCanvas.numberFont;
        break;
      case 14:
        if (GameCanvas.shuffleAnim == null) {
          GameCanvas.shuffleAnim = new AnimatedSprite();
          GameCanvas.shuffleAnim.image = findCachedResource(146);
        }
        break;
      case 15:
        if (GameCanvas.neutralSprite == null) {
          GameCanvas.neutralSprite = new AnimatedSprite();
          GameCanvas.neutralSprite.image = GameCanvas.effectSprite;
        }

        closeDataFile();
        break;
      case 16:
        if (GameCanvas.buttonFrames == null) {
          GameCanvas.buttonFrames = new int[11];
        }

        if (GameCanvas.forcedHits == null) {
          GameCanvas.forcedHits = new boolean[7];
        }

        if (GameCanvas.busted == null) {
          GameCanvas.busted = new boolean[7];
        }

        if (GameCanvas.surrendered == null) {
          GameCanvas.surrendered = new boolean[7];
        }

        if (GameCanvas.splitSeats == null) {
          GameCanvas.splitSeats = new boolean[4];
        }

        if (GameCanvas.splitValues == null) {
          GameCanvas.splitValues = new int[3];
        }

        if (GameCanvas.splitBets == null) {
          GameCanvas.splitBets = new int[3];
        }

        if (GameCanvas.handCards == null) {
          GameCanvas.handCards = new int[7][19];
        }

        // The standings of a tournament or match: the three seats.
        GameCanvas.rankIds = new int[3];
        GameCanvas.rankScores = new int[3];

        if (!GameCanvas.resumed) {
          for (int i = 0; i < 4; i++) {
            GameCanvas.seats[i][0] = -1;
            GameCanvas.seats[i][1] = 0;
          }
        }
        break;
      case 17:
        if (GameCanvas.gameMode == 1 && !GameCanvas.resumed) {
          GameCanvas.seats[0][0] = 0;
          GameCanvas.seats[2][0] = 1;
          GameCanvas.seats[0][1] = GameCanvas.startChips;
          GameCanvas.seats[2][1] = GameCanvas.startChips;
        }

        if (GameCanvas.gameMode == 2 && !GameCanvas.resumed) {
          GameCanvas.seats[0][0] = GameCanvas.level;
          GameCanvas.seats[0][1] = GameCanvas.startChips;
        }

        GameCanvas.seats[1][0] = 4;
        GameCanvas.seats[3][0] = 5;

        switch (GameCanvas.gameMode) {
          case 0:
            GameCanvas.infoLine1 = getTableString(3, 89);
            GameCanvas.infoLine2 = new StringBuffer().append(getTableString(3, 93)).append(" $").append(GameCanvas.minimumBet)
                .append(" - ").append("$").append(GameCanvas.maxBet).toString();
            GameCanvas.seats[1][1] = GameCanvas.player.money;
            GameCanvas.seats[1][2] = ((GameCanvas.minimumBet + GameCanvas.maxBet) >> 1) & 0xFFFFFE;
            break;
          case 1:
            GameCanvas.infoLine1 = new StringBuffer().append(getTableString(4, GameCanvas.seats[0][0]))
                .append(getTableString(3, 90)).append(GameCanvas.seats[0][1]).toString();
            GameCanvas.infoLine2 = new StringBuffer().append(getTableString(3, 93)).append(" $").append(GameCanvas.minimumBet)
                .append(" - ").append("$").append(GameCanvas.maxBet).toString();

            if (!GameCanvas.resumed) {
              GameCanvas.seats[1][1] = GameCanvas.startChips;
            }

            GameCanvas.seats[1][2] = ((GameCanvas.minimumBet + GameCanvas.maxBet) >> 1) & 0xFFFFFE;
            break;
          case 2:
            GameCanvas.infoLine1 = new StringBuffer().append(getTableString(4, GameCanvas.seats[0][0]))
                .append(getTableString(3, 90)).append(GameCanvas.seats[0][1]).toString();
            GameCanvas.infoLine2 = new StringBuffer().append(getTableString(3, 93)).append(" $").append(GameCanvas.minimumBet)
                .append(" - ").append("$").append(GameCanvas.maxBet).toString();

            if (!GameCanvas.resumed) {
              GameCanvas.seats[1][1] = GameCanvas.startChips;
            }

            GameCanvas.seats[1][2] = ((GameCanvas.minimumBet + GameCanvas.maxBet) >> 1) & 0xFFFFFE;
            break;
          case 3:
            GameCanvas.infoLine1 = getTableString(3, 80);
            GameCanvas.infoLine2 = new StringBuffer().append(GameCanvas.roundCount).append(" ").append(getTableString(4, 10))
                .append(": $").append(GameCanvas.prize).toString();
            GameCanvas.seats[1][1] = 10;
            GameCanvas.seats[1][2] = 2;
            break;
          case 4:
            GameCanvas.infoLine1 = getTableString(3, 81);
            GameCanvas.infoLine2 = new StringBuffer().append(GameCanvas.roundCount).append(" ").append(getTableString(4, 10))
                .append(": $").append(GameCanvas.prize).toString();

            if (!GameCanvas.resumed) {
              GameCanvas.seats[1][1] = GameCanvas.startChips;
            }

            GameCanvas.seats[1][2] = GameCanvas.defaultBet;
            break;
        }
        break;
      case 20:
        if (!GameCanvas.resumed) {
          GameCanvas.roundsPlayed = 0;
        }

        if ((GameCanvas.cheatFlags & 1) != 0) {
          GameCanvas.roundsPlayed = GameCanvas.roundCount - 1;
        }

        GameCanvas.phase = 0;
        GameCanvas.loadStep = 0;
        GameCanvas.state = 100;
        GameCanvas.resumed = false;
        GameCanvas.menuOpen = false;
        GameCanvas.stateEntered = false;

        if (!GameCanvas.quickMode) {
          GameCanvas.quickPlay = false;
        }

        GameCanvas.onTableLoaded();
        break;
    }

    GameCanvas.loadStep++;
  }

  static void prepareShoe() {
    if (GameCanvas.phase == 0) {
      GameCanvas.deck = new byte[312];
      int pos = 0;

      // Six decks: ranks 1..13 in each of the four suits
      for (int deck = 0; deck < 6; deck++) {
        for (int rank = 1; rank < 14; rank++) {
          GameCanvas.deck[pos++] = (byte) rank;
          GameCanvas.deck[pos++] = (byte) (rank + 16);
          GameCanvas.deck[pos++] = (byte) (rank + 32);
          GameCanvas.deck[pos++] = (byte) (rank + 48);
        }
      }

      // A bet larger than the chips held drops to the chips rounded down to a multiple of minimumBet.
      // With 180 chips and a minimumBet of 25, the bet becomes 175.
      if (GameCanvas.seats[1][1] < GameCanvas.seats[1][2]) {
        GameCanvas.seats[1][2] = GameCanvas.seats[1][1] / GameCanvas.minimumBet * GameCanvas.minimumBet;
      }

      GameCanvas.resetDealFlags();
      GameCanvas.phase++;
      return;
    }

    if (GameCanvas.phase < 10) {
      drawTable();
      drawButton(GameCanvas.smallFont, getTableString(3, 4), 3, 72, 39, 5, false);
      GameCanvas.phase++;
      return;
    }

    GameCanvas.phase = 0;
    GameCanvas.state = 101;
  }

  static void shuffleShoe() {
    for (int i = GameCanvas.deck.length - 1; i > 0; i--) {
      int j = (GameCanvas.random.nextInt() >>> 1) % i;
      byte card = GameCanvas.deck[j];
      GameCanvas.deck[j] = GameCanvas.deck[i];
      GameCanvas.deck[i] = card;
    }

    // Stacked deck: place a ten and an ace at the first dealt positions
    if ((GameCanvas.cheatFlags & 4) != 0) {
      if (GameCanvas.gameMode == 2) {
        GameCanvas.deck[4] = 10;
        GameCanvas.deck[1] = 1;
      } else if (GameCanvas.gameMode == 1) {
        GameCanvas.deck[5] = 10;
        GameCanvas.deck[1] = 1;
      } else {
        GameCanvas.deck[2] = 10;
        GameCanvas.deck[0] = 1;
      }
    }

    GameCanvas.deckPosition = 0;
  }

  static void seatRandomPlayers() {
    if (GameCanvas.gameMode == 0 && !GameCanvas.resumed) {
      int character;

      if (GameCanvas.seats[0][0] == -1 && GameCanvas.random.nextInt() > 0
          && (character = (GameCanvas.random.nextInt() >>> 1) % 4) != GameCanvas.seats[2][0]) {
        GameCanvas.seats[0][0] = character;
        GameCanvas.seats[0][1] = 100000;
      }

      int otherCharacter;

      if (GameCanvas.seats[2][0] == -1 && GameCanvas.random.nextInt() > 0
          && (otherCharacter = (GameCanvas.random.nextInt() >>> 1) % 4) != GameCanvas.seats[0][0]) {
        GameCanvas.seats[2][0] = otherCharacter;
        GameCanvas.seats[2][1] = 100000;
      }
    }
  }

  static void removeRandomPlayers() {
    if (GameCanvas.gameMode == 0 && !GameCanvas.resumed) {
      if (GameCanvas.seats[0][0] != -1 && GameCanvas.random.nextInt() % 4 == 0) {
        GameCanvas.seats[0][0] = -1;
        GameCanvas.seats[0][1] = 0;
      }

      if (GameCanvas.seats[2][0] != -1 && GameCanvas.random.nextInt() % 4 == 0) {
        GameCanvas.seats[2][0] = -1;
        GameCanvas.seats[2][1] = 0;
      }
    }
  }

  private static void startNewHand() {
    if (GameCanvas.phase == 0) {
      GameCanvas.resetTable(1);
      GameCanvas.roundOver = false;
      GameCanvas.resetDealFlags();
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

      if (GameCanvas.gameMode == 0 && GameCanvas.roundsPlayed > 1) {
        seatRandomPlayers();
        removeRandomPlayers();
      }

      if (GameCanvas.gameMode == 0 || GameCanvas.gameMode == 1 || GameCanvas.gameMode == 2) {
        for (int i = 0; i < 3; i++) {
          if (GameCanvas.seats[i][1] < GameCanvas.minimumBet) {
            GameCanvas.seats[i][0] = -1;
          }
        }

        if (GameCanvas.seats[1][1] < GameCanvas.seats[1][2]) {
          GameCanvas.seats[1][2] = GameCanvas.seats[1][1] / GameCanvas.minimumBet * GameCanvas.minimumBet;
        }
      }

      shuffleShoe();

      for (int i = 0; i < 4; i++) {
        GameCanvas.seats[i][3] = 0;
      }

      for (int i = 0; i < 7; i++) {
        int[] hand = GameCanvas.handCards[i];
        hand[18] = 0;
        hand[17] = 0;
        hand[16] = 0;
      }

      // The shuffle animation plays before the first hand and every fourth one
      if (GameCanvas.roundsPlayed > 0 && GameCanvas.roundsPlayed % 4 != 0) {
        GameCanvas.phase = 0;

        // Table types 3 and 4 skip betting and go straight to the opening deal state.
        if (GameCanvas.gameMode != 4 && GameCanvas.gameMode != 3) {
          placeAiBets();
          return;
        }

        GameCanvas.state = 108;
        return;
      }

      GameCanvas.shuffleAnim.setAnimation(25);
      GameCanvas.shuffleAnim.x = 88;
      GameCanvas.shuffleAnim.y = 102;
      GameCanvas.shuffleAnim.frame = 0;
      return;
    }

    if (!GameCanvas.shuffleAnim.isFinished()) {
      drawTable();
      drawButton(GameCanvas.smallFont, getTableString(3, 69), 3, 72, 39, 5, false);
      GameCanvas.shuffleAnim.draw(GameCanvas.graphics);
      return;
    }

    GameCanvas.phase = 0;

    if (GameCanvas.gameMode != 4 && GameCanvas.gameMode != 3) {
      placeAiBets();
      return;
    }

    GameCanvas.state = 108;
  }

  static void showTableHelp() {
    // Below the table's minimum the player is not dealt in (roulette and video poker also refuse).
    if (GameCanvas.gameMode == 0 && !canContinue()) {
      leaveTable();
      return;
    }
    drawTable();

    // The help message is shown only once outside career mode
    if (!GameCanvas.quickMode && (GameCanvas.shownHints & 0x2000) == 0) {
      GameCanvas.prepareDialog();
      GameCanvas.openDialog(new String[] {
        getTableString(3, 65)
      }, 38, 52, 100, 100, new int[] {
        1
      }, 1);
      GameCanvas.shownHints |= 0x2000;
      return;
    }

    if (!GameCanvas.dialogRequested && !GameCanvas.dialogReady) {
      GameCanvas.state = 115;
    }
  }

  private static void clipTableArea() {
    GameCanvas.graphics.clipRect(0, 17, 176, 187);
  }

  static void resetClip() {
    GameCanvas.graphics.setClip(0, 0, 176, 204);
  }

  static void drawTopBar() {
    GameCanvas.graphics.setColor(0);
    GameCanvas.graphics.fillRect(0, 0, 176, 17);
    GameCanvas.graphics.setColor(10596833);
    GameCanvas.graphics.fillRect(0, 16, 176, 1);

    if (GameCanvas.gameMode != 3) {
      GameCanvas.numberFont.currentPalette = 0;
      GameCanvas.numberFont.drawString(GameCanvas.graphics,
          new StringBuffer().append("$").append(GameCanvas.seats[1][1]).toString(), 14, 4, 20);
      GameCanvas.numberFont.drawString(GameCanvas.graphics,
          new StringBuffer().append("$").append((GameCanvas.doubleCount + 1) * GameCanvas.seats[1][2]).toString(), 162, 4, 24);
      // Each theme's frames lie 47 apart in headerSheet.
      GameCanvas.headerSheet.drawFrame(GameCanvas.graphics, 41 + (GameCanvas.chipStyle - 1) * 47, 0, -1, 0, 0, 0);
      GameCanvas.headerSheet.drawFrame(GameCanvas.graphics, 42 + (GameCanvas.chipStyle - 1) * 47, 176, 0, 0, 0, 0);
    }
  }

  private static void drawBottomBar() {
    GameCanvas.graphics.setColor(0);
    GameCanvas.graphics.fillRect(0, 182, 176, 22);
    GameCanvas.graphics.setColor(10596833);
    GameCanvas.graphics.fillRect(0, 182, 176, 1);
    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.infoLine1, 103, 185, 17);
    GameCanvas.smallFont.drawString(GameCanvas.graphics, GameCanvas.infoLine2, 103, 195, 17);
  }

  static void drawTable() {
    GameCanvas.graphics.clipRect(0, 0, 176, 204);
    drawTopBar();
    clipTableArea();
    GameCanvas.tableBackground.drawFrame(GameCanvas.graphics, 0, 0, 0, 0, 0, 0);

    if (GameCanvas.seats[0][0] != -1) {
      // Each theme has 22 frames in actionSheet, and each character takes two of them.
      GameCanvas.actionSheet.drawFrame(GameCanvas.graphics,
          GameCanvas.seats[0][0] * 2 + 1 + (GameCanvas.chipStyle - 1) * 22, 137, 75, 0, 0, 0);
    }

    if (GameCanvas.seats[2][0] != -1) {
      GameCanvas.actionSheet.drawFrame(GameCanvas.graphics,
          GameCanvas.seats[2][0] * 2 + 1 + (GameCanvas.chipStyle - 1) * 22, 0, 75, 0, 0, 0);
    }

    GameCanvas.actionSheet.drawFrame(GameCanvas.graphics, 13 + (GameCanvas.chipStyle - 1) * 22, 67, 17, 0, 0, 0);
    resetClip();

    if (GameCanvas.gameMode != 0 && GameCanvas.state != 100) {
      drawScoreBox(1, 20, 82, 15);
    }
  }

	private static void updateBetOptions() {
		// 根据是否加倍等情况初始化按钮
		if (GameCanvas.gameMode != 4 && GameCanvas.gameMode != 3) {
			GameCanvas.buttonFrames[0] = 28;	//ALL IN
			if (GameCanvas.seats[1][1] >= GameCanvas.maxBet && GameCanvas.seats[1][2] != GameCanvas.maxBet) {
			}
			GameCanvas.buttonFrames[1] = 12;	//MAX
			GameCanvas.buttonFrames[5] = 37;	//BET MAX
			if (GameCanvas.seats[1][2] != GameCanvas.minimumBet) {
				GameCanvas.buttonFrames[2] = 17;	//按钮 最低下注
				GameCanvas.buttonFrames[6] = 38;	//BET MIN
			} else {
				GameCanvas.buttonFrames[2] = 18;	//最低下注
				GameCanvas.buttonFrames[6] = -1;	//BET MIN
			}
			if (GameCanvas.seats[1][2] != GameCanvas.minimumBet) {
				GameCanvas.buttonFrames[3] = 26;	//减
			} else {
				GameCanvas.buttonFrames[3] = 25;	//灰色 减按钮
			}
			// Plus is live only if the money left after the current bet covers another minimumBet.
			if (GameCanvas.seats[1][1] - GameCanvas.seats[1][2] >= GameCanvas.minimumBet && GameCanvas.seats[1][2] != GameCanvas.maxBet) {
				GameCanvas.buttonFrames[4] = 24;	//加按钮
			} else {
				GameCanvas.buttonFrames[4] = 22;	//灰色 加按钮
			}
		}
	}

	private static void drawBetAmount() {
		resetClip();
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.fillRect(10, 199, 30, 5);
		for (int i = 0; i < 7; i++) {
			if (GameCanvas.buttonFrames[i] != -1) {
				GameCanvas.betButtons.drawFrame(GameCanvas.graphics, //画每个按钮
						GameCanvas.buttonFrames[i] + (GameCanvas.chipStyle - 1) * 47, 33, 165, 0, 0, 0);
			}
		}
		GameCanvas.betFont.drawString(GameCanvas.graphics, "" + (GameCanvas.seats[1][2] < 1000 ? "$" : "")  //画下注金额
				+ (GameCanvas.seats[1][2] > GameCanvas.maxBet ? GameCanvas.maxBet : GameCanvas.seats[1][2]),
				33, 165, 3);
	}

	//设置ai玩家下注金额
	static void placeAiBets() {
		// This is the number of minimumBet steps that fit in maxBet. A minimumBet of 0 falls back to 1, so
		// the modulus below never divides by zero.
		final int unit = GameCanvas.minimumBet != 0 ? (GameCanvas.maxBet / GameCanvas.minimumBet) : 1;
		if (GameCanvas.seats[0][0] != -1) {
			if (GameCanvas.seats[0][1] > GameCanvas.maxBet) {
				// The unsigned shift drops the sign bit, so the remainder is 0 to unit-1. With
				// minimumBet 10 and maxBet 100 the bet is a multiple of 10 from 10 to 100. The cap
				// matters when maxBet is not a multiple of minimumBet.
				int bet = ((GameCanvas.random.nextInt() >>> 1) % unit + 1) * GameCanvas.minimumBet;
				GameCanvas.seats[0][2] = bet < GameCanvas.maxBet ? bet : GameCanvas.maxBet;
			} else {
				GameCanvas.seats[0][2] = GameCanvas.minimumBet;
			}
		}
		if (GameCanvas.seats[2][0] != -1)
		{
			if (GameCanvas.seats[2][1] > GameCanvas.maxBet) {
				int bet = ((GameCanvas.random.nextInt() >>> 1) % unit + 1) * GameCanvas.minimumBet;
				GameCanvas.seats[2][2] = bet < GameCanvas.maxBet ? bet : GameCanvas.maxBet;
			} else {
				GameCanvas.seats[2][2] = GameCanvas.minimumBet;
			}
		}
		GameCanvas.state = 102;	//状态修改为开始下注
	}

	static void handleBetInput() {
		// Lowering the bet stops at minimumBet. Raising it needs money covering one more minimumBet and is
		// clamped to maxBet.
		if ((GameCanvas.pressedActions & 0x1000) != 0 && GameCanvas.seats[1][2] > GameCanvas.minimumBet) {
			GameCanvas.seats[1][2] -= GameCanvas.minimumBet;
			if (GameCanvas.seats[1][2] < GameCanvas.minimumBet) {
				GameCanvas.seats[1][2] = GameCanvas.minimumBet;
			}
			GameCanvas.buttonFrames[3] = 27;	//减
			GameCanvas.betChanged = true;
		} else if ((GameCanvas.pressedActions & 0x2000) != 0 && GameCanvas.seats[1][2] < GameCanvas.maxBet
				&& GameCanvas.seats[1][1] >= GameCanvas.seats[1][2] + GameCanvas.minimumBet) {
			GameCanvas.seats[1][2] += GameCanvas.minimumBet;
			if (GameCanvas.seats[1][2] > GameCanvas.maxBet) {
				GameCanvas.seats[1][2] = GameCanvas.maxBet;
			}
			GameCanvas.buttonFrames[4] = 23;	//加
			GameCanvas.betChanged = true;
		} else {
			// the max and min keys confirm the bet as well
			boolean confirmed = true;
			if ((GameCanvas.pressedActions & 0x400) != 0) {
				if (GameCanvas.seats[1][1] >= GameCanvas.maxBet) {
					GameCanvas.seats[1][2] = GameCanvas.maxBet;
				} else {
					GameCanvas.seats[1][2] = GameCanvas.seats[1][1];
				}
				GameCanvas.buttonFrames[1] = 13;	//max
				GameCanvas.betChanged = true;
			} else if ((GameCanvas.pressedActions & 0x800) != 0 && GameCanvas.seats[1][2] > GameCanvas.minimumBet) {
				GameCanvas.seats[1][2] = GameCanvas.minimumBet;
				GameCanvas.buttonFrames[2] = 16;	//min
				GameCanvas.betChanged = true;
			} else if ((GameCanvas.pressedActions & 0x4020) == 0) {
				confirmed = false;
			}
			if (confirmed) {
				GameCanvas.state = 108;
			}
		}
		if (!GameCanvas.betChanged) {
			updateBetOptions();
		} else {
			GameCanvas.redrawRequested = true;
		}
		drawTable();
		if (!GameCanvas.redrawRequested) {
			drawBets(1);
		} else {
			drawBets(-2);
		}
		drawButton(GameCanvas.smallFont, getTableString(3, 66), 3, 72, 39, 5, false);
		drawBetAmount();
		GameCanvas.betChanged = false;
	}

	private static int getChipFrame(final int seat) {
		if (GameCanvas.seats[seat][2] <= GameCanvas.maxBet / 3) {
			return 8 + seat;
		} else if (GameCanvas.seats[seat][2] <= GameCanvas.maxBet / 3 * 2) {
			return 16 + seat;
		} else {
			return 19 + seat;
		}
	}

	private static void drawBets(int seat) {
		if (seat == -1) {
			for (int i = 0; i < 3; ++i) {
				final int x = GameCanvas.seatX[i] - GameCanvas.smallFont.stringWidth("$" + GameCanvas.seats[i][2]) / 2 - 2 + 5;
				final int y = GameCanvas.seatY[i] + 12;
				final int w = GameCanvas.smallFont.stringWidth("$" + GameCanvas.seats[i][2]) + 4;
				if (GameCanvas.seats[i][0] >= 0) {
					GameCanvas.actionSheet.drawFrame(GameCanvas.graphics, getChipFrame(i) + (GameCanvas.chipStyle - 1) * 22, GameCanvas.seatX[i], GameCanvas.seatY[i], 0, 0, 0);

					GameCanvas.graphics.setColor(0);
					GameCanvas.graphics.fillRect(x + 1, y + 1, w, 10);
					GameCanvas.graphics.setColor(0xFFFFFF);
					GameCanvas.graphics.drawRoundRect(x, y, w - 1, 9, 2, 2);
					GameCanvas.smallFont.drawString(GameCanvas.graphics, "$" + GameCanvas.seats[i][2], GameCanvas.seatX[i] + 6, y + 2, 17);
				}
			}
		} else if (seat == -2) {
			for (int i = 0; i < 3; ++i)
			{
				final int x = GameCanvas.seatX[i] - GameCanvas.smallFont.stringWidth("$" + GameCanvas.seats[i][2]) / 2 - 2 + 5;
				final int y = GameCanvas.seatY[i] + 12;
				final int w = GameCanvas.smallFont.stringWidth("$" + GameCanvas.seats[i][2]) + 4;
				if (GameCanvas.seats[i][0] >= 0) {
					if (GameCanvas.focusSeat == i || GameCanvas.focusSeat == 3 || i == 1) {
						GameCanvas.actionSheet.drawFrame(GameCanvas.graphics, getChipFrame(i) + (GameCanvas.chipStyle - 1) * 22, GameCanvas.seatX[i], GameCanvas.seatY[i], 0, 0, 0);
					}
					if (i != 1 && (GameCanvas.focusSeat == i || GameCanvas.focusSeat == 3)) {
						GameCanvas.graphics.setColor(0);
						GameCanvas.graphics.fillRect(x + 1, y + 1, w, 10);
						GameCanvas.graphics.setColor(0xFFFFFF);
						GameCanvas.graphics.drawRoundRect(x, y, w - 1, 9, 2, 2);
						GameCanvas.smallFont.drawString(GameCanvas.graphics, "$" + GameCanvas.seats[i][2], GameCanvas.seatX[i] + 6, y + 2, 17);
					}
				}
			}
		} else {
			GameCanvas.actionSheet.drawFrame(GameCanvas.graphics, getChipFrame(seat) + (GameCanvas.chipStyle - 1) * 22, GameCanvas.seatX[seat], GameCanvas.seatY[seat], 0, 0, 0);
		}
	}

	static int computeHandValue(final int handIndex) {
		final int[] hand = GameCanvas.handCards[handIndex];
		int point = 0;
		int aceCount = 0;
		int currentValue;
		int cardCount = hand[16];
		for (int i = 0; i < cardCount; ++i) {
			currentValue = hand[i] & 15;	// card value ,1 ~ 13, 1 is ACE
			if (currentValue == 1) {
				++aceCount;
			}
			point += GameCanvas.cardValues[currentValue];
		}
		while (aceCount > 0 && point > 21) {
			--aceCount;
			point -= 10;
		}
		if (aceCount > 0) {	// it's a "soft" hand
			hand[18] |= 0x400;
		} else {
			hand[18] &= ~0x400;
		}
		return point;
	}

	static void advanceHandIndex() {
		int[] hand;
		while (GameCanvas.currentHand < 7 && ((hand = GameCanvas.handCards[GameCanvas.currentHand])[16] <= 0 || (hand[18] & 0x100) != 0))
		{
			++GameCanvas.currentHand;
		}
		GameCanvas.turnSeat = GameCanvas.currentHand >> 1;
	}

	static void dealCards() {
		int[] hand;
		if (GameCanvas.phase == 0) {
			GameCanvas.playerCount = 0;

			if (GameCanvas.seats[0][0] < 0) {	//座位为空的时为无牌状态
				GameCanvas.seat0Present = false;
				GameCanvas.seats[0][1] = 0; // 0 money
			} else {
				GameCanvas.seat0Present = true;
			}

			if (GameCanvas.seats[2][0] < 0) {
				GameCanvas.seats[2][1] = 0; // 0 money
				GameCanvas.seat2Present = false;
			} else {
				GameCanvas.seat2Present = true;
			}

			// Seat i's first hand is handCards[i << 1], so seat 3 lands in handCards[6]. Every first card
			// is dealt before any second card, which is the order getCardSlot assumes.
			for (int i = 0; i < 4; ++i) {
				if (GameCanvas.seats[i][0] >= 0) {
					++GameCanvas.playerCount;
					(hand = GameCanvas.handCards[i << 1])[0] = GameCanvas.deck[GameCanvas.deckPosition++];
				}
			}
			for (int i = 0; i < 4; ++i) {
				if (GameCanvas.seats[i][0] >= 0) {
					(hand = GameCanvas.handCards[i << 1])[1] = GameCanvas.deck[GameCanvas.deckPosition++];
					hand[16] = 2;
					// A two-card 21 sets bit 0x20 of hand[18]. For seat 1 it also queues the pause
					// that animateOpeningDeal and playReaction handle.
					if ((hand[17] = computeHandValue(i << 1)) == 21) {
						hand[18] |= 0x20;
						if (i == 1) {
							GameCanvas.pendingBlackjack = true;
						}
					}
				}
			}
			if (GameCanvas.random.nextInt() > 0)
			{
				GameCanvas.seat0Message = getTableString(3, 14 + ((GameCanvas.random.nextInt() >>> 1) % 8));
			} else {
				GameCanvas.seat0Message = null;
			}
			if (GameCanvas.random.nextInt() > 0 && GameCanvas.seat0Message == null)
			{
				GameCanvas.seat2Message = getTableString(3, 14 + ((GameCanvas.random.nextInt() >>> 1) % 8));
			} else {
				GameCanvas.seat2Message = null;
			}
		}

		// phase runs from 1 to 10 while the bets are drawn. It then resets and hands over to
		// state 109 with animStep 0.
		if (GameCanvas.phase < 10 && GameCanvas.gameMode != 3)
		{
			drawBets(-1);
			++GameCanvas.phase;
		} else if (GameCanvas.phase < 10 && GameCanvas.gameMode != 3 && ((GameCanvas.seats[0][0] >= 0 && GameCanvas.seat0Message != null) || (GameCanvas.seats[2][0] >= 0 && GameCanvas.seat2Message != null))) {
			++GameCanvas.phase;
			if (GameCanvas.seats[0][0] >= 0 && GameCanvas.seat0Message != null) {
				drawButton(GameCanvas.smallFont, GameCanvas.seat0Message, 3, 130, 95, 5, false);
			}
			if (GameCanvas.seats[2][0] >= 0 && GameCanvas.seat2Message != null) {
				drawButton(GameCanvas.smallFont, GameCanvas.seat2Message, 2, 40, 95, 5, false);
			}
		} else {
			GameCanvas.phase = 0;
			GameCanvas.state = 109;
			GameCanvas.animStep = 0;
			GameCanvas.dealCard = true;
			GameCanvas.turnOver = false;
		}
	}

	private static String formatText(String text, String arg) {
		return GameCanvas.formatText(text, new String[]{arg});
	}

	private static void drawUserHands() {
		GameCanvas.graphics.setClip(0, 136, 176, 68);
		GameCanvas.tableSprite.drawFrame(GameCanvas.graphics, 0, 0, 0, 0, 0, 0);
		if (GameCanvas.splitSeats[1]) {
			if (GameCanvas.currentHand == 2) {
				drawHand(true, 2, -1);
				drawHand(true, 3, 40);
			} else {
				drawHand(true, 2, -2);
				drawHand(true, 3, -1);
			}
		} else {
			drawHand(GameCanvas.busted[GameCanvas.currentHand] || GameCanvas.surrendered[GameCanvas.currentHand], 2, -1);
		}
	}

	static void playReaction() {
		if (GameCanvas.redraw) {
			drawAllHands();
		}
		if (GameCanvas.pendingBlackjack) {
			GameCanvas.pendingBlackjack = false;
			GameCanvas.reactionSprite.x = 88;
			GameCanvas.reactionSprite.y = 110;
			GameCanvas.reactionSprite.setAnimation(GameCanvas.reactionAnimation);
			GameCanvas.reactionSprite.frame = 0;
			drawBottomBar();
			if ((GameCanvas.handCards[2][18] & 0x20) != 0 || GameCanvas.reactionAnimation != 0) {
				drawHands(-1);
			}
			++GameCanvas.phase;
		} else if (!GameCanvas.reactionSprite.isFinished()) {
			if ((GameCanvas.handCards[2][18] & 0x10) == 0 && GameCanvas.reactionAnimation == 0) {
				++GameCanvas.phase;
			} else if ((GameCanvas.handCards[2][18] & 0x20) != 0) {
				drawHands(-1);
				drawButton(GameCanvas.smallFont, getTableString(3, 1), 3, 72, 39, 5, false);
			}
			drawUserHands();
			GameCanvas.reactionSprite.draw(GameCanvas.graphics);
		} else {
			if ((GameCanvas.handCards[2][18] & 0x20) != 0 || GameCanvas.reactionAnimation != 0) {
				drawHands(-1);
			}
			// Once the flying card has finished, the state returns to reactionReturnState.
			GameCanvas.roundDone = false;
			GameCanvas.phase = 0;
			GameCanvas.state = GameCanvas.reactionReturnState;
		}
	}

	private static void drawCardAnimation(int cardIndex) {
		if (GameCanvas.animStep % 4 == 0) {
			GameCanvas.graphics.setClip(GameCanvas.handX[(2 * GameCanvas.animStep % 8)] - (-GameCanvas.handSpread[2 * GameCanvas.animStep % 8] + 10), GameCanvas.rowY[(GameCanvas.animStep % 4)] - 3 + GameCanvas.clipOffsetY[(GameCanvas.animStep % 4)], 20 - GameCanvas.handSpread[2 * GameCanvas.animStep % 8] + 30, 35 + GameCanvas.clipExtraHeight[(GameCanvas.animStep % 4)]);
		} else {
			GameCanvas.graphics.setClip(GameCanvas.handX[(2 * GameCanvas.animStep % 8)] - 5, GameCanvas.rowY[(GameCanvas.animStep % 4)] - 3 + GameCanvas.clipOffsetY[(GameCanvas.animStep % 4)], 20 + GameCanvas.handSpread[2 * GameCanvas.animStep % 8] + 10, 35 + GameCanvas.clipExtraHeight[(GameCanvas.animStep % 4)]);
		}
		drawTable();
		drawBottomBar();

		int x = 0;
		int y = 0;
		if (GameCanvas.animStep > 3) {
			if (GameCanvas.animStep % 4 == 0) {
				x = GameCanvas.handX[(2 * (GameCanvas.animStep - 4) % 8)] + GameCanvas.handSpread[2 * (GameCanvas.animStep - 4) % 8] / 2 - 1;
				y = GameCanvas.rowY[(GameCanvas.animStep - 4) % 4] + GameCanvas.rowStepY[GameCanvas.animStep % 4];
			} else {
				x = GameCanvas.handX[(2 * (GameCanvas.animStep - 4) % 8)] - 1;
				y = GameCanvas.rowY[(GameCanvas.animStep - 4) % 4];
			}

			if (GameCanvas.animStep != 7) {
				GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, 77, x, y, 0, 0, 0);
				GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, (GameCanvas.deck[cardIndex - 4 + (GameCanvas.seat0Present ? 0 : 1) + (GameCanvas.seat2Present ? 0 : 1)] >> 4) * 13 + (GameCanvas.deck[cardIndex - 4 + (GameCanvas.seat0Present ? 0 : 1) + (GameCanvas.seat2Present ? 0 : 1)] & 15) - 1, x, y, 0, 0, 0);
			} else {												//最后一张牌为反面
				GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, 52, x, y, 0, 0, 0);
			}
		}
	}

	private static void drawHands(final int addCount) {
		int point;
		drawTable();
		for (int i = 0; i <= GameCanvas.animStep + addCount; ++i) {
			if (GameCanvas.seats[i % 4][0] >= 0) {
				int x;
				int y;
				if (i % 4 == 0) {
					if (GameCanvas.animStep > 3 && i < 3) {
						x = GameCanvas.handX[(2 * i % 8)] + GameCanvas.handSpread[2 * i % 8] / 2 - 1;
						y = GameCanvas.rowY[(i % 4)] + GameCanvas.rowStepY[i % 4];
					} else {
						x = GameCanvas.handX[(2 * i % 8)] - 1;
						y = GameCanvas.rowY[(i % 4)];
					}
				} else {
					x = GameCanvas.handX[(2 * i % 8)] + GameCanvas.handSpread[2 * i % 8] / (i > 3 ? 2 : 1) * (i / 4) - 1;
					y = GameCanvas.rowY[(i % 4)] - (i > 3 ? 1 : 0) * GameCanvas.rowStepY[i % 4];
				}

				if (i != 3) {
					GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, 77, x, y, 0, 0, 0);
					GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, (GameCanvas.deck[getCardSlot(i)] >> 4) * 13 + (GameCanvas.deck[getCardSlot(i)] & 15) - 1, x, y, 0, 0, 0);
				} else {
					GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, 52, x, y, 0, 0, 0);
				}
				if (i < 3) {
					if ((GameCanvas.animStep > 4 || i == 0) && (GameCanvas.animStep >= 3 || i != 0) && (GameCanvas.animStep <= 3 || i != GameCanvas.animStep - 3)) {
						continue;
					}
					drawValueBadge(GameCanvas.handX[(2 * i % 8)], GameCanvas.rowY[(i % 4)], GameCanvas.cardValues[GameCanvas.deck[getCardSlot(i)] & 15]);
				}
				if (i > 3) {
					if ((point = GameCanvas.cardValues[GameCanvas.deck[getCardSlot(i)] & 15]
							+ GameCanvas.cardValues[GameCanvas.deck[getCardSlot(i) % (GameCanvas.playerCount == 0 ? 2 : GameCanvas.playerCount)] & 15]) > 21) {
						point = 12;
					}
					drawValueBadge(GameCanvas.handX[2 * i % 8] + GameCanvas.handSpread[2 * i % 8] / 4, GameCanvas.rowY[(i % 4)], i % 4 != 3 ? point : GameCanvas.cardValues[GameCanvas.deck[getCardSlot(i)] & 15]);
				}
			}
		}

		GameCanvas.actionSheet.drawFrame(GameCanvas.graphics, 14 + (GameCanvas.chipStyle - 1) * 22, GameCanvas.handX[2] + GameCanvas.handSpread[2] / (GameCanvas.animStep > 4 ? 1 : 2), GameCanvas.rowY[1] + 8, 0, 0, 0);
	}

	private static int getCardSlot(int cardIndex) {
		int slotUsed = 0;
		if (cardIndex <= 1) {
			slotUsed = cardIndex - (GameCanvas.seat0Present ? 0 : 1);
		} else if (cardIndex <= 3) {
			slotUsed = cardIndex - (GameCanvas.seat0Present ? 0 : 1) - (GameCanvas.seat2Present ? 0 : 1);
		} else if (cardIndex <= 5) {
			slotUsed = cardIndex - (GameCanvas.seat0Present ? 0 : 1) * 2 - (GameCanvas.seat2Present ? 0 : 1);
		} else {
			slotUsed = cardIndex - (GameCanvas.seat0Present ? 0 : 1) * 2 - (GameCanvas.seat2Present ? 0 : 1) * 2;
		}
		return slotUsed;
	}

	static void animateOpeningDeal() {
		if (GameCanvas.dealCard && GameCanvas.animStep <= 7) {
			if (GameCanvas.seats[GameCanvas.animStep % 4][0] >= 0) {
				int animIndex = ((GameCanvas.deck[getCardSlot(GameCanvas.animStep)] >> 4) / 2 == 0 ? 0 : 1);
				if (GameCanvas.animStep % 4 == 0) {
					GameCanvas.cardSprite.x = GameCanvas.handX[(2 * GameCanvas.animStep % 8)];
					GameCanvas.cardSprite.y = GameCanvas.rowY[(GameCanvas.animStep % 4)];
				} else {
					GameCanvas.cardSprite.x = GameCanvas.handX[(2 * GameCanvas.animStep % 8)] + GameCanvas.handSpread[2 * GameCanvas.animStep % 8] / (GameCanvas.animStep > 3 ? 2 : 1) * (GameCanvas.animStep / 4);
					GameCanvas.cardSprite.y = GameCanvas.rowY[GameCanvas.animStep % 4] + (GameCanvas.animStep > 3 ? 1 : 0) * GameCanvas.rowStepY[GameCanvas.animStep % 4];
				}

				GameCanvas.cardSprite.setAnimation(animIndex);
				GameCanvas.cardSprite.frame = 0;
				GameCanvas.dealCard = false;
			} else {
				drawHands(0);
				++GameCanvas.animStep;
				GameCanvas.dealCard = true; // no card
			}
		} else {
			if (!GameCanvas.cardSprite.isFinished()) {
				GameCanvas.cardSprite.restart();
				drawCardAnimation(getCardSlot(GameCanvas.animStep));
				GameCanvas.cardSprite.draw(GameCanvas.graphics);
			} else {
				drawHands(0);
				// Step 7 is the last of the eight deal steps. Its total becomes dealerShownTotal and the
				// turn ends.
				if (GameCanvas.animStep == 7) {
					GameCanvas.dealerShownTotal = GameCanvas.animStep % 4 != 3 ? GameCanvas.cardValues[GameCanvas.deck[getCardSlot(GameCanvas.animStep)] & 15]
							+ GameCanvas.cardValues[GameCanvas.deck[getCardSlot(GameCanvas.animStep) % (GameCanvas.playerCount == 0 ? 2 : GameCanvas.playerCount)] & 15]
							: GameCanvas.cardValues[GameCanvas.deck[getCardSlot(GameCanvas.animStep)] & 15];
					GameCanvas.turnOver = true;
				} else {
					// When a two-card 21 is pending, the deal pauses after step 5 in state 111. It
					// resumes in state 109 through reactionReturnState.
					if (GameCanvas.pendingBlackjack && GameCanvas.animStep == 5) {
						GameCanvas.reactionSprite = GameCanvas.outcomeSprite;
						GameCanvas.reactionAnimation = 0;
						GameCanvas.playSound(11, 1);
						GameCanvas.reactionReturnState = 109;
						GameCanvas.state = 111;
					}
					++GameCanvas.animStep;
					GameCanvas.dealCard = true;
				}
			}
		}
		if (GameCanvas.turnOver) {
			drawHand(false, 2, -1);
			GameCanvas.state = 103;
		}
	}

	//画牌点
	static void drawValueBadge(int x, int y, int value) {
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.fillRect(x + 1, y + 26, 19, 13);
		GameCanvas.graphics.setColor(0x5A7D84);
		GameCanvas.graphics.drawRoundRect(x, y + 25, 18, 12, 2, 2);
		GameCanvas.smallText.currentPalette = 0;
		GameCanvas.smallText.drawString(GameCanvas.graphics, value + "", x + 9, y + 31, 3);
	}

	static void tryInsuranceOffer() {
		checkInsuranceOffer();
	}

	private static void checkInsuranceOffer() {
		// The offer needs rank 1 as the second card of handCards[6], no two-card 21 for seat 1, money
		// of at least half the bet times three, and a gameMode other than 3. The half is rounded down
		// first, so a bet of 25 needs 36. In any other case the hands go straight to evaluation.
		if ((GameCanvas.handCards[6][1] & 15) != 1 || (GameCanvas.handCards[2][18] & 0x20) != 0 || GameCanvas.seats[1][1] < GameCanvas.seats[1][2] / 2 * 3 || GameCanvas.gameMode == 3)
		{
			evaluateHands();
		} else {
			GameCanvas.currentHand = 0;
			advanceHandIndex();
			GameCanvas.state = 104;
		}
	}

    /*
     * Turn logic for the blackjack table and drawing of the hands on it.
     */

    /**
     * Asks the seat whose turn it is whether to take the safe bet. Once all three
     * seats have decided, charges half the bet to every seat that took it and
     * evaluates the opening hands.
     */
    static void askInsurance() {
        int[] hand;
        drawAllHands();
        drawButton(GameCanvas.smallFont, getTableString(3, 67), 3, 72, 39, 5, false);
        hand = GameCanvas.handCards[GameCanvas.currentHand];
        boolean decided = false;

        settle:
        {
            if (GameCanvas.currentHand == 2) {
                if ((hand[18] & 32) != 0) {
                    decided = true;
                } else {
                    drawBottomBar();
                    GameCanvas.menuSprites.drawFrame(GameCanvas.graphics, 28 + (GameCanvas.chipStyle - 1) * 47, 33, 165, 0, 0, 0);
                    GameCanvas.menuSprites.drawFrame(GameCanvas.graphics, 20 + (GameCanvas.chipStyle - 1) * 47, 33, 165, 0, 0, 0);
                    GameCanvas.menuSprites.drawFrame(GameCanvas.graphics, 29 + (GameCanvas.chipStyle - 1) * 47, 33, 165, 0, 0, 0);
                    GameCanvas.menuSprites.drawFrame(GameCanvas.graphics, 39 + (GameCanvas.chipStyle - 1) * 47, 33, 165, 0, 0, 0);
                    GameCanvas.menuSprites.drawFrame(GameCanvas.graphics, 40 + (GameCanvas.chipStyle - 1) * 47, 33, 165, 0, 0, 0);
                    if ((GameCanvas.pressedActions & 4096) != 0) {
                        GameCanvas.menuSprites.drawFrame(GameCanvas.graphics, 21 + (GameCanvas.chipStyle - 1) * 47, 33, 165, 0, 0, 0);
                        hand[18] |= 1;
                        decided = true;
                    } else if ((GameCanvas.pressedActions & 8192) != 0) {
                        GameCanvas.menuSprites.drawFrame(GameCanvas.graphics, 31 + (GameCanvas.chipStyle - 1) * 47, 33, 165, 0, 0, 0);
                        decided = true;
                    }
                }
            }
            //NPC seat decides at random if it can afford it
            else {
                if ((GameCanvas.random.nextInt() >>> 1) % 2 == 1 && GameCanvas.seats[GameCanvas.currentHand >> 1][1] >= GameCanvas.seats[GameCanvas.currentHand >> 1][2] / 2 * 3) {
                    hand[18] |= 1;
                }

                decided = true;
            }

            if (!decided) {
                return;
            }

            ++GameCanvas.turnSeat;//Next seat
            GameCanvas.currentHand += 2;

            if (GameCanvas.turnSeat != 3//After the last seat
                    ) {
                break settle;
            }

            for (int seat = 0; seat < 3; ++seat) {
                hand = GameCanvas.handCards[seat << 1];
                int[] player;
                if ((player = GameCanvas.seats[seat])[0] >= 0 && (hand[18] & 1) != 0) {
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
            if (((hand = GameCanvas.handCards[seat << 1])[18] & 2048) != 0) {
                new StringBuffer().append("Player ").append(seat).append(" safe mode").toString();
            }

            //Are first two cards identical?
            if (GameCanvas.cardValues[hand[0] & 0xf] == GameCanvas.cardValues[hand[1] & 0xf]) {
                hand[18] |= 2;
            }

            //Are first two cards add up 21?
            if (GameCanvas.cardValues[hand[0] & 0xf] + GameCanvas.cardValues[hand[1] & 0xf] == 21) {
                hand[18] |= 288;
            }
        }

        if ((GameCanvas.handCards[6][1] & 0xf) == 1) {//If the dealer shows an ace
            if ((GameCanvas.handCards[6][0] & 0xf) > 9 && (GameCanvas.handCards[6][1] & 0xf) == 1) {
                for (int seat = 0; seat < 3; ++seat) {
                    if (GameCanvas.handCards[seat * 2][0] >= 0 && (GameCanvas.handCards[seat * 2][18] & 1) != 0) {
                        GameCanvas.handCards[seat * 2][18] |= 2048;//Safe Mode
                    }
                }

                GameCanvas.currentHand = 6;//Dealer's turn
            } else {
                GameCanvas.currentHand = 0;
            }
        } else {
            GameCanvas.currentHand = 0;
        }

        GameCanvas.actionCount = 0;
        if ((GameCanvas.handCards[2][18] & 2048) != 0) {//If user's safe mode
            GameCanvas.insuranceTaken = true;
        }

        if ((GameCanvas.handCards[2][18] & 1) != 0) {//If user took the safe bet
            GameCanvas.state = 123;
            GameCanvas.phase = 0;
        } else {
            GameCanvas.state = 105;
        }
    }

    /**
     * Fills the action menu frames for the active hand, greying out split, double
     * and fold when they are not allowed.
     */
    static void buildMenuOptions() {
        GameCanvas.buttonFrames[0] = 44;
        GameCanvas.buttonFrames[1] = 9;
        GameCanvas.buttonFrames[6] = 33;

        //can split?
        if ((GameCanvas.handCards[GameCanvas.currentHand][18] & 2) != 0 && GameCanvas.splitHand != 2
                && GameCanvas.seats[1][1] >= GameCanvas.seats[1][2] * (2 + GameCanvas.doubleCount) && GameCanvas.actionCount == 0) {
            GameCanvas.buttonFrames[3] = 6;
            GameCanvas.buttonFrames[8] = 35;
        } else {
            GameCanvas.buttonFrames[3] = 5;
            GameCanvas.buttonFrames[8] = -1;
        }

        //can double?
        if (GameCanvas.actionCount == 0 && GameCanvas.seats[1][1] >= GameCanvas.seats[1][2] * (2 + GameCanvas.doubleCount)) {
            GameCanvas.buttonFrames[4] = 14;
            GameCanvas.buttonFrames[7] = 32;
        } else {
            GameCanvas.buttonFrames[4] = 15;
            GameCanvas.buttonFrames[7] = -1;
        }

        //can fold?
        if (GameCanvas.actionCount != 0) {
            GameCanvas.buttonFrames[2] = 3;
            GameCanvas.buttonFrames[9] = -1;
        } else {
            GameCanvas.buttonFrames[2] = 2;
            GameCanvas.buttonFrames[9] = 36;
        }

        GameCanvas.buttonFrames[5] = 8;
        GameCanvas.buttonFrames[10] = 34;
    }

    /** Redraws the bottom bar and draws the current action-menu labels over it. */
    static void drawMenu() {
        drawBottomBar();
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(10, 199, 30, 5);

        for (int index = 0; index < 11; ++index) {
            if (GameCanvas.buttonFrames[index] != -1) {
                GameCanvas.menuSprites.drawFrame(GameCanvas.graphics, GameCanvas.buttonFrames[index] + (GameCanvas.chipStyle - 1) * 47, 33, 165, 0, 0, 0);
            }
        }
    }

    /** Redraws the scene inside the lower-left area of the screen. */
    static void eraseMenuArea() {
        GameCanvas.graphics.setClip(0, 120, 68, 80);
        drawTable();
        resetClip();
    }

    /** Redraws the scene inside the bottom strip of the screen. */
    static void eraseBottomBar() {
        GameCanvas.graphics.setClip(0, 182, 176, 22);
        drawTable();
        resetClip();
    }

    /** Executes the player's (or the AI's) action for the active hand and deals any card it asks for. */
    private static void resolveTurn() {
        boolean dealCard = false;//Hit?

        GameCanvas.controlsVisible = true;
        int previousHand = GameCanvas.currentHand;
        if (!GameCanvas.holdTurn) {
            if (GameCanvas.revealDealer) {
                GameCanvas.revealDealer = false;
            } else {
                advanceHandIndex();
            }
        }

        if (GameCanvas.currentHand >> 1 == 1) {
            GameCanvas.controlsVisible = false;
        }

        if (previousHand != GameCanvas.currentHand) {
            GameCanvas.actionCount = 0;
            if (GameCanvas.currentHand == 6) {//If shifted to dealer's hand
                GameCanvas.dealCard = true;
                GameCanvas.revealDealer = true;
                GameCanvas.prepareDialog();
                GameCanvas.state = 110;
                return;
            }
        }

        int[] hand = GameCanvas.handCards[GameCanvas.currentHand];
        drawAllHands();
        if (GameCanvas.currentHand >> 1 == 1) { //We are asking user an action
            buildMenuOptions();
            drawMenu();
            drawButton(GameCanvas.smallFont, getTableString(3, 68), 3, 72, 39, 5, false);
        }

        int action = -1;
        if (GameCanvas.forcedHits[GameCanvas.currentHand]) {//Hand must take a card, e.g. after a split
            GameCanvas.forcedHits[GameCanvas.currentHand] = false;
            dealCard = true;
            GameCanvas.dealCard = true;
        } else {
            if (GameCanvas.turnSeat == 1) {
                if (GameCanvas.actionCount == 0) {
                    if ((GameCanvas.pressedActions & 4096) != 0
                            && (hand[18] & 2) != 0
                            && GameCanvas.splitHand != 2
                            && GameCanvas.seats[1][1] >= GameCanvas.seats[1][2] * (2 + GameCanvas.doubleCount)) {
                        ++GameCanvas.doubleCount;
                        GameCanvas.buttonFrames[3] = 7;
                        GameCanvas.actionsChanged = true;
                        action = 4;
                        GameCanvas.splitHand = 2;
                        GameCanvas.splitSeats[1] = true;
                        GameCanvas.forcedHits[2] = true;
                        GameCanvas.forcedHits[3] = true;
                        GameCanvas.splitDrawn = false;
                    } else if ((GameCanvas.pressedActions & 8192) != 0
                            && GameCanvas.seats[1][1] >= GameCanvas.seats[1][2] * (2 + GameCanvas.doubleCount)) {
                        ++GameCanvas.doubleCount;
                        GameCanvas.buttonFrames[4] = 0;
                        GameCanvas.actionsChanged = true;
                        action = 2;//Double down
                    } else if ((GameCanvas.pressedActions & 2048) != 0) {
                        GameCanvas.surrendered[GameCanvas.currentHand] = true;
                        GameCanvas.buttonFrames[2] = 10;
                        GameCanvas.actionsChanged = true;
                        action = 3;//Fold
                    }
                }

                if ((GameCanvas.pressedActions & 1024) != 0) {
                    GameCanvas.buttonFrames[1] = 1;
                    GameCanvas.actionsChanged = true;
                    action = 1;//Hit
                    if (hand[17] >= 17) {
                        GameCanvas.hitWarning = true;//Hitting on 17 or more
                    }
                } else if ((GameCanvas.pressedActions & 16416) != 0) {
                    GameCanvas.buttonFrames[5] = 4;
                    GameCanvas.actionsChanged = true;
                    action = 0;//Stand
                }
            }//If asking user
            else if (GameCanvas.turnSeat == 3) {//Dealer hits below 17 points
                if (hand[17] < 17) {
                    action = 1;
                } else {
                    action = 0;
                }

            } else {//AI's hand
                // With either first card of rank 1, the AI passes the other card's rank plus 8 and
                // false; otherwise it passes the computed total and true. A rank 1 and a rank 6
                // give 14. The dealer's shown card is handCards[6][1].
                if (GameCanvas.actionCount == 0 && ((hand[0] & 15) == 1 || (hand[1] & 15) == 1)) {
                    action = chooseAction((hand[(hand[0] & 15) == 1 ? 1 : 0] & 15) + 8, GameCanvas.handCards[6][1] & 15, false);
                } else {
                    action = chooseAction(computeHandValue(GameCanvas.currentHand), GameCanvas.handCards[6][1] & 15, true);
                }
            }

            switch (action) {
                case 0: //Stand
                    hand[18] |= 256;
                    break;
                case 2: //Double
                    hand[18] |= 320;
                    dealCard = true;
                    GameCanvas.dealCard = true;
                    GameCanvas.doubleNotice = true;
                    break;
                case 1: //Hit
                    dealCard = true;
                    GameCanvas.dealCard = true;
                    break;
                case 3: //Fold
                    GameCanvas.surrendered[GameCanvas.currentHand] = true;
                    hand[18] |= 768;
                    break;
                case 4: //Split
                    GameCanvas.handCards[GameCanvas.currentHand + 1][0] = hand[1];
                    hand[16] = 1;
                    GameCanvas.handCards[GameCanvas.currentHand + 1][16] = 1;
                    break;
                default:
                    break;
            }

            if (GameCanvas.currentHand >> 1 == 1 && GameCanvas.actionsChanged) {
                drawMenu();
                drawButton(GameCanvas.smallFont, getTableString(3, 68), 3, 72, 39, 5, false);
                GameCanvas.actionsChanged = false;
            }
        }

        if (dealCard) {//Deal a card
            GameCanvas.lastCard = hand[hand[16]++] = GameCanvas.deck[GameCanvas.deckPosition++];
            int points = computeHandValue(GameCanvas.currentHand);
            hand[17] = points;
            if (points > 21) {//If busted
                hand[18] |= 272;
                GameCanvas.busted[GameCanvas.currentHand] = true;
                GameCanvas.bustPending = true;
                if (GameCanvas.currentHand / 2 == 1) { //user busted?
                    GameCanvas.playerBusted = true;
                }
            }//Two-card 21 is a blackjack
            else if (hand[16] == 2 && points == 21) {
                hand[18] |= 288;
            } else if (points == 21) {
                hand[18] |= 256;
            }
        }

        if (GameCanvas.turnSeat == 3 && (GameCanvas.handCards[GameCanvas.currentHand][18] & 256) != 0 && !GameCanvas.dealCard) {//Dealer stands: show the result
            // With phase at 0 the dealer's message is chosen once; later calls keep showing
            // the same text.
            if (GameCanvas.phase == 0) {
                if ((GameCanvas.handCards[6][18] & 32) != 0) {//Dealer has blackjack
                    GameCanvas.messageText = getTableString(2, 2);
                } else if (GameCanvas.bustPending) {//Dealer busted
                    GameCanvas.messageText = getTableString(3, 96);
                    drawHand(true, GameCanvas.currentHand, -1);
                    GameCanvas.bustPending = false;
                } else {
                    GameCanvas.messageText = new StringBuffer().append(getTableString(3, 97)).append(computeHandValue(GameCanvas.currentHand)).toString();
                    drawHand(false, GameCanvas.currentHand, -1);
                }
            }

            if (!showPrompt(GameCanvas.messageText, 3)) {
                if ((GameCanvas.handCards[2][17] == 19 && (GameCanvas.handCards[6][17] == 20 || GameCanvas.handCards[6][17] == 21) || GameCanvas.handCards[2][17] == 20 && GameCanvas.handCards[6][17] == 21)) {
                    GameCanvas.state = 122;
                    GameCanvas.messageNextState = 114;
                    GameCanvas.pendingMessage = getTableString(3, 104);
                    drawAllHands();
                } else {
                    drawAllHands();
                    GameCanvas.state = 114;
                }
            }
        }

        if (action != -1 && action != 4) {//Count every action except a split
            ++GameCanvas.actionCount;
        }

        if (GameCanvas.splitHand != -1 && !GameCanvas.splitDrawn) {
            drawHand(false, GameCanvas.splitHand, -1);
            drawHand(true, GameCanvas.splitHand + 1, 40);
            GameCanvas.splitDrawn = true;
        }

        if (GameCanvas.hitWarning) {//Message after hitting on 17 or more
            GameCanvas.prepareDialog();
            GameCanvas.messageNextState = 110;
            GameCanvas.pendingMessage = getTableString(3, 102 + (GameCanvas.random.nextInt() >>> 1) % 2);
            GameCanvas.state = 122;
            GameCanvas.graphics.setClip(0, 0, 88, 68);
            drawTable();
            resetClip();
            GameCanvas.hitWarning = false;
        } else if (GameCanvas.doubleNotice) {//Double down flashing information
            GameCanvas.prepareDialog();
            GameCanvas.messageNextState = 110;
            GameCanvas.pendingMessage = new StringBuffer().append(getTableString(4, GameCanvas.seats[GameCanvas.currentHand >> 1][0])).append(" ").append(GameCanvas.seats[GameCanvas.currentHand >> 1][0] == 4 ? getTableString(3, 105) : getTableString(3, 212)).toString();
            GameCanvas.state = 122;
            GameCanvas.graphics.setClip(0, 0, 88, 68);
            drawTable();
            resetClip();
            GameCanvas.doubleNotice = false;
        } else if (!GameCanvas.dealCard && !GameCanvas.dealPending) {
            if ((GameCanvas.handCards[GameCanvas.currentHand][18] & 256) != 0 && GameCanvas.currentHand >> 1 == GameCanvas.splitHand >> 1) {//Split seat stood: redraw its hands
                if (GameCanvas.currentHand == GameCanvas.splitHand) {
                    drawHand(true, GameCanvas.currentHand, -2);
                } else {
                    drawHand(computeHandValue(GameCanvas.currentHand - 1) > 21, GameCanvas.currentHand - 1, -2);
                    drawHand(false, GameCanvas.currentHand, -2);
                }
            }
        } else {
            GameCanvas.prepareDialog();
            GameCanvas.state = 110;
        }
    }

    /**
     * Shows the prompt text; once it is done, redraws the top-left area and
     * switches to the given state.
     */
    static void showMessage(String text, int nextState) {
        if (!showPrompt(text, 3)) {
            GameCanvas.graphics.setClip(0, 0, 88, 68);
            drawTable();
            resetClip();
            GameCanvas.state = nextState;
        }

    }

    /** Repaints the hands of every occupied seat. */
    static void drawAllHands() {
        drawTable();

        for (int handIndex = 0; handIndex < 7; ++handIndex) {//Maximum hand 6 = dealer

            //Skip empty seats
            if (GameCanvas.seats[handIndex >> 1][0] < 0) {
                continue;
            }

            //Draw the primary hand
            if (handIndex % 2 == 0) {
                if (GameCanvas.splitSeats[handIndex / 2] && handIndex != GameCanvas.currentHand) {//Split seat, not the active hand
                    drawHand(true, handIndex / 2 * 2, -2);
                } else {
                    drawHand(GameCanvas.busted[handIndex] || GameCanvas.surrendered[handIndex],//busted or folded
                            handIndex / 2 * 2,
                            -1);
                }

                if (GameCanvas.splitSeats[handIndex / 2] && handIndex == GameCanvas.currentHand) {//Split and active: also draw the second hand
                    drawHand(true, handIndex + 1, 40);
                }

                if (GameCanvas.splitSeats[handIndex / 2] && !(handIndex / 2 == GameCanvas.currentHand / 2)) {//splitted but not this turn
                    drawHand(GameCanvas.busted[handIndex] || GameCanvas.surrendered[handIndex], handIndex, -2);
                    drawHand(GameCanvas.busted[handIndex] || GameCanvas.surrendered[handIndex], handIndex + 1, -2);
                }
            } else if (GameCanvas.splitSeats[handIndex / 2] && handIndex == GameCanvas.currentHand) {
                drawHand(GameCanvas.busted[handIndex] || GameCanvas.surrendered[handIndex], handIndex, -1);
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
        int clipX = (offset == -1 ? 0 : offset);
        int clipY = clipX;
        int clipShift = 0;
        int clipWidth = 0;
        int clipExtra = 0;
        if ((handIndex) == 0) {//Leftmost hand fans the other way
            target = GameCanvas.graphics;
            clipX = clipX + GameCanvas.handX[handIndex];
            clipY = GameCanvas.rowY[handIndex / 2] + GameCanvas.clipOffsetY[handIndex / 2] - 3;
            clipShift = -GameCanvas.handSpread[handIndex] + 8 + 10;
            clipWidth = 20 - GameCanvas.handSpread[handIndex] + 8;
            clipExtra = 10;
        } else {
            target = GameCanvas.graphics;
            clipX = clipX + GameCanvas.handX[handIndex];
            clipY = GameCanvas.rowY[handIndex / 2] + GameCanvas.clipOffsetY[handIndex / 2] - 3;
            clipShift = 5;
            clipWidth = 20 + GameCanvas.handSpread[handIndex] + 8;
            if ((handIndex) == 2) {
                clipExtra = 10;
            }
        }
        target.setClip(clipX - clipShift, clipY, clipWidth + clipExtra, 35 + GameCanvas.clipExtraHeight[handIndex / 2]);
        drawTable();
        resetClip();
        if (offset == -2) {
            GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, dimmed ? 78 : 77, GameCanvas.handX[handIndex] - 1, GameCanvas.rowY[handIndex / 2], 0, 0, 0);
            GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, (GameCanvas.handCards[handIndex][0] >> 4) * 13 + (GameCanvas.handCards[handIndex][0] & 15) - 1, GameCanvas.handX[handIndex] - 1, GameCanvas.rowY[handIndex / 2], 0, 0, 0);
            drawValueBadge(GameCanvas.handX[handIndex], GameCanvas.rowY[handIndex / 2], computeHandValue(handIndex));
        } else if (offset == -1) {
            // blinkTicks cycles through 0 to 10, so the highlight frame (blinkTicks > 5) shows on 5
            // of every 11 calls. It is drawn before the cards.
            ++GameCanvas.blinkTicks;
            if (GameCanvas.blinkTicks > 10) {
                GameCanvas.blinkTicks = 0;
            }

            if (GameCanvas.currentHand == 3) {
                GameCanvas.highlightHand = 3;
            }

            if (GameCanvas.actionCount == 0 && GameCanvas.currentHand == 2 && !GameCanvas.splitSeats[1]) {
                GameCanvas.actionSheet.drawFrame(GameCanvas.graphics, 14 + (GameCanvas.chipStyle - 1) * 22, GameCanvas.handX[GameCanvas.highlightHand] + GameCanvas.handSpread[GameCanvas.highlightHand] + 4 * (GameCanvas.handCards[GameCanvas.highlightHand][16] - 2), GameCanvas.rowY[GameCanvas.highlightHand / 2] + 8, 0, 0, 0);
            }

            int cardX;
            for (int card = 0; card < GameCanvas.handCards[handIndex][16]; ++card) {
                if (handIndex == GameCanvas.currentHand && !dimmed && handIndex >> 1 == 1 && GameCanvas.splitDrawn && GameCanvas.blinkTicks > 5) {
                    GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, 183, GameCanvas.handX[handIndex] + GameCanvas.handSpread[handIndex] / GameCanvas.handCards[handIndex][16] * card - 1, GameCanvas.rowY[handIndex / 2] - GameCanvas.rowStepY[handIndex / 2] * card, 0, 0, 0);
                }
            }

            int cardY = 0;

            for (int card = 0; card < GameCanvas.handCards[handIndex][16]; ++card) {
                if (handIndex == 0) {
                    cardX = GameCanvas.handX[handIndex] + GameCanvas.handSpread[handIndex] / GameCanvas.handCards[handIndex][16] * (GameCanvas.handCards[handIndex][16] - card - 1) - 1;
                    cardY = GameCanvas.rowY[handIndex / 2] + GameCanvas.rowStepY[handIndex / 2] * (GameCanvas.handCards[handIndex][16] - card - 1);
                } else {
                    cardX = GameCanvas.handX[handIndex] + GameCanvas.handSpread[handIndex] / GameCanvas.handCards[handIndex][16] * card - 1;
                    cardY = GameCanvas.rowY[handIndex / 2] - GameCanvas.rowStepY[handIndex / 2] * card;
                }

                // While currentHand is below 6, the dealer's card 0 is drawn as frame 52 and the
                // badge shows dealerShownTotal, so the hole card's value stays hidden.
                if (handIndex == 6 && GameCanvas.currentHand < 6 && card == 0) {
                    GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, 52, cardX, cardY, 0, 0, 0);
                } else {
                    GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, dimmed ? 78 : 77, cardX, cardY, 0, 0, 0);
                    GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, (GameCanvas.handCards[handIndex][card] >> 4) * 13 + (GameCanvas.handCards[handIndex][card] & 15) - 1, cardX, cardY, 0, 0, 0);
                }
            }

            if (handIndex == 6 && GameCanvas.currentHand < 6) {
                drawValueBadge(GameCanvas.handX[handIndex] + GameCanvas.handSpread[handIndex] / GameCanvas.handCards[handIndex][16] * (GameCanvas.handCards[handIndex][16] - 1) / 2, GameCanvas.rowY[handIndex / 2], GameCanvas.dealerShownTotal);
            } else {
                drawValueBadge(GameCanvas.handX[handIndex] + GameCanvas.handSpread[handIndex] / GameCanvas.handCards[handIndex][16] * (GameCanvas.handCards[handIndex][16] - 1) / 2, GameCanvas.rowY[handIndex / 2], computeHandValue(handIndex));
            }
        } else if (offset == -3) {
            int cardX = 0;
            int cardY = 0;

            for (int card = 0; card < GameCanvas.handCards[handIndex][16] - 1; ++card) {
                if (handIndex == 0) {
                    cardX = GameCanvas.handX[handIndex] + GameCanvas.handSpread[handIndex] / GameCanvas.handCards[handIndex][16] * (GameCanvas.handCards[handIndex][16] - card - 1) - 1;
                    cardY = GameCanvas.rowY[handIndex / 2] + GameCanvas.rowStepY[handIndex / 2] * (GameCanvas.handCards[handIndex][16] - card - 1);
                } else {
                    cardX = GameCanvas.handX[handIndex] + GameCanvas.handSpread[handIndex] / GameCanvas.handCards[handIndex][16] * card - 1;
                    cardY = GameCanvas.rowY[handIndex / 2] - GameCanvas.rowStepY[handIndex / 2] * card;
                }

                if (handIndex == 6 && GameCanvas.currentHand < 6 && card == 0) {
                    GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, 52, cardX, cardY, 0, 0, 0);
                } else {
                    GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, dimmed ? 78 : 77, cardX, cardY, 0, 0, 0);
                    GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, (GameCanvas.handCards[handIndex][card] >> 4) * 13 + (GameCanvas.handCards[handIndex][card] & 15) - 1, cardX, cardY, 0, 0, 0);
                }
            }
        } else {//First card shifted by the offset
            GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, dimmed ? 78 : 77, GameCanvas.handX[handIndex] - 1 + offset, GameCanvas.rowY[handIndex / 2], 0, 0, 0);
            GameCanvas.cardSprite.image.drawFrame(GameCanvas.graphics, (GameCanvas.handCards[handIndex][0] >> 4) * 13 + (GameCanvas.handCards[handIndex][0] & 15) - 1, GameCanvas.handX[handIndex] - 1 + offset, GameCanvas.rowY[handIndex / 2], 0, 0, 0);
            drawValueBadge(GameCanvas.handX[handIndex] + offset, GameCanvas.rowY[handIndex / 2], computeHandValue(handIndex));
        }

    }

    private static void animateDeal() {
        GameCanvas.controlsVisible = true;

        if(GameCanvas.dealCard) {
            if(GameCanvas.currentHand>>1 ==1) {
                eraseBottomBar();
                eraseMenuArea();
            }

            // When revealDealer is set, and for hand 0 below, the cursor sits one pixel left of the
            // hand with no per-card offset.
            if(GameCanvas.revealDealer) {
                GameCanvas.cardSprite.x=GameCanvas.handX[GameCanvas.currentHand]-1;
                GameCanvas.cardSprite.y=GameCanvas.rowY[GameCanvas.currentHand/2];
            }
            else if(GameCanvas.currentHand==0) {
                GameCanvas.cardSprite.x=GameCanvas.handX[GameCanvas.currentHand]-1;
                GameCanvas.cardSprite.y=GameCanvas.rowY[GameCanvas.currentHand/2];
            }
            else {
                // handCards[currentHand][16] must be nonzero here because it divides handSpread. The
                // division runs before the multiply, so a width of 50 with 3 cards puts the cursor
                // at handX + 16*2 = handX + 32.
                GameCanvas
                    .cardSprite.x=
                    GameCanvas.handX
                        [
                            GameCanvas
                                .currentHand]+
                        GameCanvas
                            .handSpread[
                            GameCanvas
                                .currentHand]/
                            GameCanvas
                                .handCards[
                                GameCanvas
                                    .currentHand][16]*
                                (GameCanvas
                                    .handCards[
                                    GameCanvas
                                        .currentHand ][16]-1);
                // Each card past the first lifts the cursor by rowStepY[seat]. The seat is
                // currentHand/2, so hands 2 and 3 share row 1.
                GameCanvas.cardSprite.y=
                    GameCanvas.rowY[
                        GameCanvas.currentHand/2]-GameCanvas
                            .rowStepY[GameCanvas.currentHand/2]*(GameCanvas
                                .handCards[ GameCanvas.currentHand][16]-1 );
            }
            // Frame 0 is used while lastCard >> 4 is 0 or 1, that is lastCard 0..31; larger values
            // show frame 1. The revealDealer branch tests handCards[6][0] the same way.
            if(!GameCanvas.revealDealer) {
                GameCanvas.cardSprite.setAnimation(
                    (GameCanvas.lastCard>>4)/2==0?0:1);
            }
            else {
                GameCanvas.cardSprite.setAnimation(
                    (GameCanvas.handCards[6][0]>>4)/2==0?0:1);
                GameCanvas.graphics.setClip(
                    GameCanvas.cardSprite.x,
                    GameCanvas.cardSprite.y,
                    GameCanvas.handSpread[GameCanvas.currentHand]/2, 30);
                GameCanvas.deckSheet.drawFrame(
                    GameCanvas.graphics, 0, 0, 0, 0,0,0);
                resetClip();
            }
            // frame 0 restarts the cursor animation. Clearing dealCard makes this setup run
            // once per turn.
            GameCanvas.cardSprite.frame=0;
            GameCanvas.dealCard=false;
        }
        else {
            // Until isFinished() reports true, the cursor is only redrawn; the turn is resolved
            // in the else branch.
            if(!GameCanvas.cardSprite.isFinished()) {
                GameCanvas.cardSprite.advance();
                if(!GameCanvas.revealDealer) {
                    drawHand(false, GameCanvas.currentHand,-3);
                }
                GameCanvas.cardSprite.draw(GameCanvas.graphics);
            }
            else {
                drawHand((GameCanvas.busted[GameCanvas.currentHand] ||
                    GameCanvas.surrendered[GameCanvas.currentHand]),
                    GameCanvas.currentHand,-1);
                if(GameCanvas.turnSeat ==3 &&
                    (GameCanvas.handCards[6][18]&256)!=0) {
                    // The text is chosen once, on the first call while phase is still 0.
                    // Later calls keep showing the same messageText.
                    if(GameCanvas.phase ==0) {
                        if((GameCanvas.handCards[6][18]&32)!=0) {
                            GameCanvas.messageText =
                                getTableString(2, 2);
                        }
                        else if(GameCanvas.bustPending) {
                            GameCanvas.messageText=
                                getTableString(3, 96);
                            drawHand(true, GameCanvas.currentHand,-1);
                            GameCanvas.bustPending=false;
                        }
                        else {
                            GameCanvas.messageText =
                                new StringBuffer().append(
                                    getTableString(3, 97))
                                    .append(computeHandValue(GameCanvas
                                        .currentHand )).toString();
                            drawHand(false,GameCanvas.currentHand,-1);
                        }
                    }
                    if(!showPrompt(GameCanvas.messageText,3 )) {
                        if((GameCanvas.handCards[2][17]==19 &&
                            (GameCanvas.handCards[6][17]==20 ||
                            GameCanvas.handCards[6][17]==21)) ||
                            (GameCanvas.handCards[2][17]==20 &&
                            GameCanvas.handCards[6][17]==21) ) {
                            GameCanvas.nextState();

                            GameCanvas.state=122;
                            GameCanvas.messageNextState=114;
                            GameCanvas.pendingMessage =
                                getTableString(3,104);
                            drawAllHands();
                            return;
                        }
                        else {
                            drawAllHands();
                            GameCanvas.nextState();
                            GameCanvas.state=114;
                            return;
                        }
                    }
                }
                else if(!GameCanvas.playerBusted) {
                    // The offer is made once: the flag is cleared and control moves to state 107
                    // with messageSeat 3, returning before the usual state advance.
                    if(GameCanvas.bustPending) {
                        GameCanvas.messageText =
                            new StringBuffer()
                                .append(getTableString(4,
                                    GameCanvas
                                    .seats[GameCanvas
                                    .currentHand >>1][0]))
                                        .append(" ")
                                        .append(getTableString(3,213))
                                        .toString();

                        GameCanvas.messageSeat=3;
                        GameCanvas.state=107;
                        GameCanvas.bustPending=false;
                        return;
                    }
                    else {
                        GameCanvas.state=GameCanvas.nextState();
                    }
                }
                else {
                    // When the player is done, the dealer's turn starts at step 0 from
                    // neutralSprite, with sound 12, state 111 and reactionReturnState 105.
                    GameCanvas.bustPending=false;
                    GameCanvas.reactionSprite=GameCanvas.neutralSprite;
                    GameCanvas.reactionAnimation=0;
                    GameCanvas.nextState();
                    GameCanvas.playSound(12,1);
                    GameCanvas.reactionReturnState=105;
                    GameCanvas.state=111;
                }
            }
        }
    }

    static  boolean showPrompt(String text,int seat) {
        GameCanvas.holdTurn = true;
        int icon = 0;
        int x = 0;
        int y = 0;

        // Only seats 0, 2 and 3 set a layout. Any other value draws with icon, x and y all
        // 0.
        switch(seat) {
         case 0:
            icon = 3;
            x = 130;
            y = 95;
            break;
         case 2:
            icon = 2;
            x = 40;
            y = 95;
            break;
         case 3:
            icon = 3;
            x = 72;
            y = 39;
        }

        // shows the prompt for ten calls, then reports it finished
        if(GameCanvas.phase++<10) {
            drawButton(GameCanvas.smallFont,
                text, icon, x, y, 5, false);
            return true;
        }
        else {
            // Values 0..9 draw, so the eleventh call finishes. The counter returns to 0 here, and
            // animateDeal relies on that to choose the next prompt text when phase is 0.
            GameCanvas.holdTurn =false;
            GameCanvas.phase=0;
            return false;
        }
    }

    static int chooseAction(int total, int upcard, boolean hard) {

        // row from the hand total, column from the dealer's up card
        int row = 17 - total;
        if(row<0)
            row=0;
        if(row>9)
            row=9;
        int column = GameCanvas.cardValues[upcard]-2;
        if(column<0)
            column=9;
        if(column>9)
            column=9;

        byte code;
        if(hard)
            code = GameCanvas.hardChart[row*10+column];
        else
            code = GameCanvas.softChart[row*10+column];

        switch(code) {
            default:
                break;

            case 2:
                return 0;

            case 3:
                return 1;

            case 6:
                // Code 6 gives 3 only while actionCount is 0; otherwise it gives 0.
                if(GameCanvas.actionCount==0)
                    return 3;
                else
                    return 0;

            case 4:
            case 5:
                // Codes 4 and 5 give 2 only when half the seat's money covers its bet and
                // actionCount is 0. With money 100, a bet of 40 passes (50 >= 40), while a bet of
                // 60 gives 1.
                if(GameCanvas.seats[GameCanvas.currentHand >>1][1]
                   >>1>=GameCanvas.seats[GameCanvas.currentHand
                        >>1][2]&&GameCanvas.actionCount==0)
                    return 2;
                return 1;
        }
        return 0;
    }

    private static void settleBets() {
        int dealerTotal=(GameCanvas.handCards[6][18]&0x10)==0?
                        GameCanvas.handCards[6][17]:0;

        for(int j=0; j<6; j++) {
                int hand[] = GameCanvas.handCards[j];
                int seat[] = GameCanvas.seats[j >>1];

                if(hand[16] != 0) {
                        int flags = hand[18];
                        int total = hand[17];
                        int bet = seat[2];
                        boolean doubled = (flags & 0x40)!=0;

                        // Even money credits seat 1 (hands 2 and 3) with half of seats[1][2] on
                        // top of whatever the hand settles to. It changes the money in seat[1]
                        // only, not the round net in seat[3].
                        if(GameCanvas.insuranceTaken && j >>1==1) {
                                seat[1]=seat[1]+GameCanvas.seats[1][2]/2;
                        }

                        // Flag 0x40 doubles the stake for full wins and losses, so a bet of 10
                        // settles as 20. The half-bet and one-and-a-half payouts use bet and ignore
                        // it.
                        int stake = !doubled? bet:bet<<1;

                        if((hand[18]&0x800)!=0) {
                                // This overwrites the seat's round net with 0, replacing anything
                                // earlier hands of the seat added. The money in seat[1] is left as
                                // it is.
                                seat[3] = 0;
                        }
                        else if((GameCanvas.handCards[6][18]&32)!=0) {
                                if((flags&0x200)!=0) {
                                        seat[3]=seat[3]-(bet >>1);
                                        seat[1]=seat[1]-(bet >>1);
                                }
                                else if((hand[18]&32)!=0) {
                                        seat[3] = 0;
                                }
                                else {
                                        seat[3]=seat[3]-stake;
                                        seat[1]=seat[1]-stake;
                                }
                        }
                        else if((flags&32)!=0) {
                                seat[3]=seat[3]+(bet+(bet >>1));
                                seat[1]=seat[1]+(bet+(bet >>1));
                        }
                        else if((flags&512)!=0) {
                                seat[3]=seat[3]-(bet >>1);
                                seat[1]=seat[1]-(bet >>1);
                        }
                        else if((flags&16)!=0) {
                                seat[3]=seat[3]-stake;
                                seat[1]=seat[1]-stake;
                        }
                        else if(total==dealerTotal) {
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
                        else if(total>dealerTotal) {
                                seat[3]=seat[3]+stake;
                                seat[1]=seat[1]+stake;
                        }
                        else {
                                seat[3]=seat[3]-stake;
                                seat[1]=seat[1]-stake;
                        }
                }
        }

        // The banner depends only on seat 1's round net. A positive, zero or negative net picks
        // the sprite, frame and resultSound.
        if(GameCanvas.seats[1][3]>0) {
            GameCanvas.resultSprite =GameCanvas.outcomeSprite;
            GameCanvas.resultSprite.setAnimation(0);
            GameCanvas.resultSound=6;
            GameCanvas.resultSprite.y=102;
        }
        else if(GameCanvas.seats[1][3]==0) {
            GameCanvas.resultSprite =GameCanvas.neutralSprite;
            GameCanvas.resultSprite.setAnimation(1);
            GameCanvas.resultSprite.restart();
            GameCanvas.resultSound=17;
            GameCanvas.resultSprite.y=102;
        }
        else {
            // On a loss, resultSound becomes 7 only if neither hand of seat 1 is marked in
            // busted; otherwise it keeps its earlier value.
            if(!GameCanvas.busted[2] &&
                    !GameCanvas.busted[3]){
                GameCanvas.resultSound=7;
            }

            GameCanvas.resultSprite = GameCanvas.outcomeSprite;
            GameCanvas.resultSprite.setAnimation(2);
            GameCanvas.resultSprite.y=102;
        }

        GameCanvas.resultSprite.x=88;
        GameCanvas.resultSprite.frame=0;
        GameCanvas.resultStep=0;

        // Only mode 0 copies seat 1's money to player.money; startNewHand counted the round.
        if(GameCanvas.gameMode ==0) {
            GameCanvas.player.money=GameCanvas.seats[1][1];
        }
        GameCanvas.phase=0;
        drawAllHands();
        GameCanvas.state=106;
    }

    static void updateBanner() {
        if(GameCanvas.redraw)
            drawAllHands();

        if(!GameCanvas.resultSprite.isFinished()) {
            // resultSound holds the sound to play. Resetting it to -1 makes the sound play on the
            // first call only.
            if(GameCanvas.resultSound!=-1) {
                GameCanvas.playSound(GameCanvas.resultSound, 1);
                GameCanvas.resultSound=-1;
            }

            if(consumeKey(16416)) {
                // skip straight to the last frame of the animation
                GameCanvas.resultSprite.frame =
                    GameCanvas.resultSprite.
                    image.getFrameCount(GameCanvas.resultSprite.animation)-1;
                GameCanvas.resultSprite.frameTick=
                    GameCanvas.resultSprite.image.
                    getFrameDuration(GameCanvas.resultSprite.animation,
                    GameCanvas.resultSprite.frame)-1;
            }
            else if((GameCanvas.handCards[2][18]&0x800)!=0&&
                !GameCanvas.flashShown) {
                GameCanvas.resultSprite.advance();
            }
            else {
                if(GameCanvas.flashShown)
                    drawAllHands();
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0,90,176,22);
                GameCanvas.graphics.setColor(0xa1b1e1);
                GameCanvas.graphics.fillRect(0,90,176,1);
                GameCanvas.graphics.fillRect(0,112,176,1);
                GameCanvas.resultSprite.draw(GameCanvas.graphics);
            }
        }
        else if(GameCanvas.flashShown) {
            GameCanvas.state=115;
            GameCanvas.flashShown=false;
        }
        else {
            showOutcome();
        }
    }

    private static void showOutcome() {
        // Mode 3 decides the match after every round. Any net loss ends it as lost, reaching
        // roundCount ends it as won, and otherwise play continues.
        if(GameCanvas.gameMode==3) {
            if(GameCanvas.seats[1][3]<0) {
                GameCanvas.lostFlag=true;
                GameCanvas.wonRound=false;
                GameCanvas.state=113;
            }
            else if(GameCanvas.roundsPlayed ==
                GameCanvas.roundCount) {
                GameCanvas.wonRound=true;
                GameCanvas.state=113;
            }
            else {
                GameCanvas.state=115;
            }

            GameCanvas.clearSlots();
            return;
        }
        else if(GameCanvas.seats[1][3]==0 &&
            !GameCanvas.insuranceTaken) {
            GameCanvas.resultStep=40;
            handleRoundEnd();
            return;
        }
        else {
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(0,90,176,22);
            GameCanvas.graphics.setColor(0xa1b1e1);
            GameCanvas.graphics.fillRect(0,90,176,1);
            GameCanvas.graphics.fillRect(0,112,176,1);
            GameCanvas.graphics.setClip(0,90,176,22);

            if(!GameCanvas.insuranceTaken) {
                GameCanvas.numberFont.drawString(
                    GameCanvas.graphics,
                    new StringBuffer().append(GameCanvas
                    .seats[1][3]>0? "+":"-")
                    .append("$")
                    .append(Math.abs(GameCanvas.seats[1][3]))
                    .toString(),
                    88,101,3
                );
            }
            else {
                GameCanvas.numberFont.drawString(
                    GameCanvas.graphics,
                    new StringBuffer()
                        .append("+$")
                        .append(GameCanvas.seats[1][2]/2)
                        .toString(),
                        88,101,3
                );
            }

            resetClip();
            // The timer runs 0, 8, 16, then holds at 16 while phase counts 0..9, then
            // moves on to 24, 32, 40. A skip sets it to 40, and the else branch in the same call
            // lifts it to 48, still at least 40.
            if(GameCanvas.resultStep < 40) {
                if(consumeKey(0x4020))
                    GameCanvas.resultStep=40;

                if(GameCanvas.resultStep==16&&
                    GameCanvas.phase < 10) {
                    GameCanvas.phase++;
                }
                else {
                    GameCanvas.phase=0;
                    GameCanvas.resultStep+=8;
                }
            }
            else {
                GameCanvas.insuranceTaken=false;
            }

            if(GameCanvas.resultStep==18) {
                GameCanvas.phase++;
                GameCanvas.delayMillis=1000L;
            }
        }
        // handleRoundEnd acts only once resultStep reaches 40, so earlier calls only redraw.
        handleRoundEnd();
    }

    private static void handleRoundEnd() {
        if(GameCanvas.resultStep>=40) {
            if(GameCanvas.quickMode)
                updateDifficulty();

            GameCanvas.insuranceTaken=false;
            switch(GameCanvas.gameMode) {
            case 0:
                // In mode 0, when seat 1 has no money left and quickMode is set, the round
                // restarts with a message.
                if(GameCanvas.seats[1][1]<=0&&
                    GameCanvas.quickMode) {
                    GameCanvas.menuId=1;
                    GameCanvas.pushState(14);
                    releaseCurrentGame();
                    restartRound();
                    GameCanvas.openDialog(
                        new String[] {
                        getTableString(3,56),
                        getTableString(3,58)},
                        72,52,100,84,
                        new int[]{100,0,5},13
                    );
                }
                else if(GameCanvas.seats[1][1] <
                    GameCanvas.minimumBet) {
                    if(GameCanvas.quickMode)
                        showSummaryMenu();
                    else if(checkGameOver()) {
                        showResult();
                        return;
                    }
                    else
                        leaveTable();
                }
                else {
                    // State 115 is the default. A new best rank, checked only without quickMode,
                    // goes to state 124 first, with 115 as rankReturnState.
                    GameCanvas.state=115;
                    if(!GameCanvas.quickMode &&
                        updateBestRank()) {
                        GameCanvas.rankReturnState=115;
                        GameCanvas.state=124;
                    }
                    else if(GameCanvas.quickMode)
                       chooseNextNode(-1);
                    else
                        chooseNextNode(GameCanvas.currentGame);
                }
                GameCanvas.clearSlots();
                break;

            case 1:
                drawScoreboard();
                break;

            case 2:
                drawScoreboard();
                break;

            case 4:
                if((GameCanvas.seats[1][1]<
                    GameCanvas.seats[1][2]&&
                    GameCanvas.roundsPlayed<GameCanvas
                    .roundCount) ||
                    (GameCanvas.seats[1][1]<=0&&
                    GameCanvas.roundsPlayed==GameCanvas
                    .roundCount)) {
                    GameCanvas.wonRound=false;
                    GameCanvas.state=113;
                    GameCanvas.lostFlag=true;
                }
                else if(GameCanvas.roundsPlayed==GameCanvas.roundCount) {
                    GameCanvas.wonRound=true;
                    GameCanvas.state=113;
                }
                else {
                    GameCanvas.state=115;
                }
                GameCanvas.clearSlots();
                break;
            }
        }
    }

    static void showMatchEnd() {
        // phase drives the sequence. Only modes 1 and 2 show the screens at counts 1..39;
        // other modes jump to 40.
        if(GameCanvas.phase==0) {
            if(GameCanvas.gameMode == 1 ||
                GameCanvas.gameMode == 2) {
                GameCanvas.phase++;
                return;
            }
            else {
                GameCanvas.phase=40;
                return;
            }
        }
        else if(GameCanvas.phase < 10) {
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(0,0,176,204);
            GameCanvas.mainFont.currentPalette=0;
            // The entry is 81 + gameMode: mode 1 reads 82, and mode 2 reads 83.
            GameCanvas.mainFont.drawString(
                GameCanvas.graphics,
                getTableString(3,81+GameCanvas.gameMode),
                88,102,3
            );
            GameCanvas.phase++;
            return;
        }
        else if(GameCanvas.phase < 20) {
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(0,0,176,204);
            GameCanvas.mainFont.currentPalette=0;
            GameCanvas.mainFont.drawString(
                GameCanvas.graphics,
                getTableString(3,84),
                88,102,3);
            GameCanvas.phase++;
            return;
        }
        else if(GameCanvas.phase==20) {
            GameCanvas.resultSprite  = GameCanvas.outcomeSprite;
            GameCanvas.resultSprite.setAnimation(
                GameCanvas.wonRound?0:2 );
            GameCanvas.playSound(
                GameCanvas.wonRound?8:9,1);
            GameCanvas.resultSprite.y=72;
            GameCanvas.resultSprite.x=88;
            GameCanvas.resultSprite.frame=0;
            GameCanvas.phase++;
            return;
        }
        else if(GameCanvas.phase < 40) {
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(0,0,176,204);
            GameCanvas.mainFont.currentPalette=0;
            GameCanvas.mainFont.drawString(
                GameCanvas.graphics,
                getTableString(3,71),
                88,102,3
            );

            if(GameCanvas.currentGame ==1) {
                drawStandings(GameCanvas.rankIds,
                    GameCanvas.rankScores,122);
            }
            else if(GameCanvas.currentGame==0) {
                drawStandings(GameCanvas.altRankIds,
                    GameCanvas.altRankScores,122);
            }
            if(!GameCanvas.resultSprite.isFinished()) {
                GameCanvas.resultSprite.draw(
                    GameCanvas.graphics);
            }
            else {
                // Once the sprite has finished, a fixed frame is drawn instead: 4 on a win,
                // 10 on a loss.
                GameCanvas.resultSprite.image.drawFrame(
                    GameCanvas.graphics,
                    GameCanvas.wonRound?4:10,
                    88,72,0,0,0);
            }
            GameCanvas.phase++;
            return;
        }

        if(GameCanvas.phase == 40) {
            // The result dialog shows "$" the prize a win credits, or the money after a loss.
            GameCanvas.prizeAmount = GameCanvas.gameMode == 2 ? 2 * GameCanvas.venues[GameCanvas.selectedIndex].data[2] : GameCanvas.venues[GameCanvas.selectedIndex].data[6] + GameCanvas.venues[GameCanvas.selectedIndex].data[7];
            GameCanvas.moneyLeft = GameCanvas.player.money;
            buildMessages();
            GameCanvas.phase++;
        }
        else {
            GameCanvas.phase=0;
            // In mode 2, a win with more than one game of the series left counts one off and opens the detail menu
            // instead of the final message.
            if(GameCanvas.gameMode ==2&&
                GameCanvas.opponentsLeft > 1 &&
                GameCanvas.wonRound) {
                GameCanvas.opponentsLeft--;
                showDetailMenu();
            }
            else {
                releaseCurrentGame();
                GameCanvas.prepareDialog();
                GameCanvas.openDialog(
                    new String[] {
                    GameCanvas.resultRemark,
                    GameCanvas.resultTitle,
                    GameCanvas.amountLabel},
                    70,65,98,56,new int[]{
                        100,20,30,0,
                        GameCanvas.wonRound ?
                        GameCanvas.prizeAmount:
                        GameCanvas.moneyLeft
                    },
                    15
                );
            }
        }
    }

    static void buildMessages() {
        GameCanvas.resultTitle=new StringBuffer()
            .append(getTableString(3,85+(GameCanvas.wonRound?0:1)))
            .append(getTableString(3,77+GameCanvas.gameMode))
            .toString();
        GameCanvas.amountLabel = getTableString(3,87+(GameCanvas.wonRound?0:1));

       // Outside mode 2, a win always uses entry 72 and a loss 72 + gameMode, so in mode 0 both
       // read 72.
       if(GameCanvas.gameMode!=2) {
           if(GameCanvas.wonRound) {
               GameCanvas.resultRemark =
                   getTableString(3,72);
           }
           else {
               GameCanvas.resultRemark =
                   getTableString(
                       3,
                       72+GameCanvas.gameMode
                   );
        }
       }
       else {
            if(GameCanvas.wonRound) {
                GameCanvas.resultRemark =
                    getTableString(
                        3,
                        43+GameCanvas.variant
                    );
            }
            else {
                GameCanvas.resultRemark =
                    getTableString(
                        3,
                        47+GameCanvas.variant
                    );
            }
       }
    }

    private static void rankPlayers() {
        for(int i = 1; i<3; i++) {
            GameCanvas.rankScores[i-1]=
                GameCanvas.seats[i][1];
            GameCanvas.rankIds[i-1]=
                GameCanvas.seats[i][0];
        }

        GameCanvas.rankScores[2]=GameCanvas.seats[0][1];
        GameCanvas.rankIds[2]=GameCanvas.seats[0][0];

        for(int k = 0; k<3; k++) {
            if(GameCanvas.rankScores[0] <
                GameCanvas.seats[k][1]) {
                GameCanvas.rankScores[0]=
                    GameCanvas.seats[k][1];
                GameCanvas.rankIds[0]=
                    GameCanvas.seats[k][0];
            }

        }

        for(int l = 0; l<3; l++) {
            if(GameCanvas.rankScores[2] >
                GameCanvas.seats[l][1]) {
                GameCanvas.rankScores[2]=GameCanvas
                    .seats[l][1];
                GameCanvas.rankIds[2]=GameCanvas
                    .seats[l][0];
            }
        }

        for(int i1 = 0; i1<3; i1++) {
            if(GameCanvas.seats[i1][0] != GameCanvas
                .rankIds[0] && GameCanvas
                    .seats[i1][0] !=
                GameCanvas.rankIds[2]) {
                GameCanvas.rankScores[1]=GameCanvas
                    .seats[i1][1];
                GameCanvas.rankIds[1]=GameCanvas
                    .seats[i1][0];
            }
        }

        GameCanvas.rankText = new StringBuffer()
            .append(getTableString(4,GameCanvas.rankIds[0]))
            .append(GameCanvas.rankIds[0]==4?
                getTableString(3,91):
                getTableString(3,90))
                    .append(GameCanvas.rankScores[0])
                    .toString();
    }

    static void drawStandings(int ids[], int scores[], int y) {
        int row = 0;
        for(int k = 0; k<ids.length; k++) {
            if(ids[k]>=0) {
                if(ids[k]!=4)
                    GameCanvas.mainFont.currentPalette=0;
                else
                    GameCanvas.mainFont.currentPalette=1;

                GameCanvas.mainFont.drawString(
                    GameCanvas.graphics,
                    new StringBuffer()
                        .append(getTableString(
                            4,
                            ids[k]
                        ))
                        .append(":")
                        .toString(),
                        36,
                        y + 12 * row,
                        6
                );
                GameCanvas.numberFont.drawString(
                    GameCanvas.graphics,
                    new StringBuffer().
                        append("$")
                        .append(scores[k])
                        .toString(),
                    140,
                    y+12*row,
                    10
                );
                row++;
            }
        }
    }

    static void drawScoreboard() {
        // In currentGame 0 the intro shows the header and sprite first. Once the sprite reports
        // finished, showIntro is cleared and state 312 follows.
        if(GameCanvas.showIntro&&GameCanvas.currentGame==0) {
            GameCanvas.graphics.setClip(0,0,176,204);
            GameCanvas.drawHeader(GameCanvas.graphics, false, 30);
            if(!GameCanvas.resultSprite.isFinished()) {
                GameCanvas.resultSprite.draw(
                    GameCanvas.graphics);
                return;
            }
            else {
                GameCanvas.showIntro=false;
                GameCanvas.state=312;
                return;
            }
        }

        // phase 0 is a setup call: it ranks the seats in currentGame 1 and places the title
        // sprite, but draws nothing. Drawing begins on the next call.
        if(GameCanvas.phase==0) {
            resetClip();
            if(GameCanvas.currentGame==1)
                rankPlayers();

            GameCanvas.cursorSprite.setAnimation(14);
            GameCanvas.cursorSprite.x=55;
            GameCanvas.cursorSprite.y=137;
            GameCanvas.phase++;
            return;
        }

        if(GameCanvas.currentGame==1)
            drawAllHands();

        GameCanvas.backgroundSprite.draw(GameCanvas.graphics);
        resetClip();
        GameCanvas.graphics.setColor(0x1313);
        GameCanvas.graphics.fillRect(31,51,115,103);
        GameCanvas.graphics.setColor(0x637d84);
        GameCanvas.graphics.drawRect(30,50,116,104);
        GameCanvas.mainFont.currentPalette = 1;
        GameCanvas.mainFont.drawString(GameCanvas
            .graphics,getTableString(3,
                77+GameCanvas.gameMode),
                88,50,3
        );
        GameCanvas.mainFont.currentPalette=0;
        GameCanvas.mainFont.drawString(
            GameCanvas.graphics,
            new StringBuffer()
                .append("")
                .append(GameCanvas.roundsPlayed==1?
                    getTableString(3,70):
                    getTableString(4,10))
                        .append(":")
                        .toString(),
            36,
            68,
            6);

        GameCanvas.mainFont.currentPalette=0;
        GameCanvas.mainFont.drawString(GameCanvas.graphics,
            new StringBuffer()
                .append(GameCanvas.roundsPlayed)
                .append("/")
                .append(GameCanvas.roundCount)
                .toString(),
                140,68,10);

        if(GameCanvas.currentGame==1) {
            drawStandings(GameCanvas.rankIds,
                GameCanvas.rankScores,90);
        }
        else if(GameCanvas.currentGame==0) {
            drawStandings(GameCanvas.altRankIds,
                GameCanvas.altRankScores,90);
        }
        GameCanvas.mainFont.currentPalette=0;
        GameCanvas.mainFont.drawString(GameCanvas.graphics,
            getTableString(3,63),88,
            GameCanvas.cursorSprite.y+3,3);
        GameCanvas.cursorSprite.draw(GameCanvas.graphics);
        // Only input 0x4020 leaves the scoreboard. Resetting phase makes the setup call
        // run again next time.
        if(consumeKey(0x4020)) {
            GameCanvas.phase=0;
            if(GameCanvas.currentGame==1)
                decideNextRound();
            else if(GameCanvas.currentGame==0)
                decideNextRouletteRound();
        }
    }

    private static  void decideNextRound() {
        // The order matters. Seat 1 below minimumBet loses even if the others are also below it. Both
        // other seats below minimumBet wins. At roundCount, seat 1 wins ties for the top.
        if(GameCanvas.seats[1][1]<GameCanvas.minimumBet) {
            GameCanvas.wonRound=false;
            GameCanvas.state=113;
        }
        else if(GameCanvas.seats[0][1]<GameCanvas.minimumBet&&
            GameCanvas.seats[2][1]<GameCanvas.minimumBet) {
            GameCanvas.wonRound=true;
            GameCanvas.state=113;
        }
        else if(GameCanvas.roundsPlayed==GameCanvas.roundCount) {
            if(GameCanvas.seats[1][1]>=GameCanvas.
                seats[0][1]&&GameCanvas
                    .seats[1][1]>=GameCanvas.
                    seats[2][1]) {
                GameCanvas.wonRound=true;
                GameCanvas.state=113;
            }
            else {
                GameCanvas.wonRound=false;
                GameCanvas.state=113;
            }
        }
        else if(GameCanvas.roundsPlayed==GameCanvas.roundCount-1) {
            // The round before the last leaves state unchanged and arms flashShown with sprite
            // frame 4. updateBanner moves to state 115 once the sprite has finished.
            GameCanvas.flashShown =true;
            GameCanvas.resultSprite = GameCanvas.outcomeSprite;
            GameCanvas.resultSprite.setAnimation(4);
            GameCanvas.resultSprite.y=102;
            GameCanvas.resultSprite.x=88;
            GameCanvas.resultSprite.frame=0;
        }
        else {
            GameCanvas.state=115;
        }
        GameCanvas.clearSlots();
    }

    private static void decideNextRouletteRound()
    {
        GameCanvas.roundNumber++;
        int opponentsBroke;
        // opponentsBroke drops to 0 as soon as an opponent still has chips left
        for(opponentsBroke = 1; opponentsBroke < 2; opponentsBroke++) {
            for(int j = 0; j < GameCanvas.rules.size(); j++) {
                if(((Rule)GameCanvas.rules.elementAt(j)).money != 0)
                {
                    opponentsBroke = 0;
                    break;
                }
            }

            if(opponentsBroke == 0) {
                break;
            }
        }

        // roundNumber was already advanced above. With levelInfo[8] at 10, the game ends when
        // roundNumber reaches 11, not 10. It also ends when no opponent has chips, which includes
        // an empty opponent list, or when the player has none.
        if(opponentsBroke != 0 || GameCanvas.roundNumber > GameCanvas.levelInfo[8] || GameCanvas.player.money <= 0) {
            GameCanvas.wonRound = GameCanvas.rankScores[0] == GameCanvas.player.money;
            GameCanvas.state = 113;
        } else
        if(GameCanvas.roundNumber == GameCanvas.levelInfo[8]) {
            GameCanvas.lastRound = true;
            GameCanvas.announceAnim.setAnimation(4);
            GameCanvas.announceAnim.x = 88;
            GameCanvas.announceAnim.y = 102;
        } else {
            GameCanvas.state = 312;
        }
        GameCanvas.scheduleUpdate(GameCanvas.updateDelay);
    }

    static void leaveGame()
    {
        GameCanvas.currentBet = 0;
        GameCanvas.sideBet = 0;
        GameCanvas.winnings = 0;
        GameCanvas.roundActive = false;
        GameCanvas.needsShuffle = true;
        int delay;
        GameCanvas.animDelay3 = delay = 30 + Math.abs(GameCanvas.random.nextInt()) % 3;
        GameCanvas.animDelay2 = delay;
        GameCanvas.animDelay1 = delay;
        if(GameCanvas.currentGame == 0) {
            GameCanvas.cleanup();
            releaseRouletteResources();
        } else
        if(GameCanvas.currentGame == 1) {
            if(GameCanvas.gameMode == 0) {
                GameCanvas.player.money = GameCanvas.seats[1][1];
            }
            releaseResources();
        } else
        if(GameCanvas.currentGame == 2) {
            PokerScreen.releaseResources();
            if(GameCanvas.dealerSprite != null) {
                releaseResource(GameCanvas.dealerSprite);
                GameCanvas.dealerSprite = null;
            }
            if(GameCanvas.deckSprite != null) {
                releaseResource(GameCanvas.deckSprite);
                GameCanvas.deckSprite = null;
            }
        }
        // The result dialog is released in every mode before returning to the map (state 19) or game over.
        if(GameCanvas.resultAnim != null) {
            releaseResource(GameCanvas.resultAnim.image);
            GameCanvas.resultAnim = null;
        }
        returnToMap();
    }

    private static void releaseResources()
    {
        GameCanvas.tableImage = null;
        if(GameCanvas.playerAnim != null) {
            releaseResource(GameCanvas.playerAnim.image);
            GameCanvas.playerAnim = null;
        }
        if(GameCanvas.blackjackSheet != null) {
            releaseResource(GameCanvas.blackjackSheet);
            GameCanvas.blackjackSheet = null;
        }
        if(GameCanvas.dealerAnim != null) {
            releaseResource(GameCanvas.dealerAnim.image);
            GameCanvas.dealerAnim = null;
        }
        if(GameCanvas.chipAnim != null) {
            releaseResource(GameCanvas.chipAnim.image);
            GameCanvas.chipAnim = null;
        }
        System.gc();
    }

    static void drawButton(TextRenderer font, String text, int icon, int x, int y, int l, boolean inverted)
    {
        // odd icons sit on the right, so the button is shifted left
        if(icon % 2 != 0) {
            x -= GameCanvas.buttonWidth;
        }
        GameCanvas.graphics.setColor(inverted ? 0xffffff : 0);
        // The fill is offset one pixel right and down from the outline; inverted swaps the fill and
        // outline colours.
        GameCanvas.graphics.fillRect(x + 1, y + 1, GameCanvas.buttonWidth, GameCanvas.buttonHeight);
        GameCanvas.graphics.setColor(inverted ? 0 : 0xffffff);
        GameCanvas.graphics.drawRoundRect(x, y, GameCanvas.buttonWidth - 1, GameCanvas.buttonHeight - 1, 2, 2);
        if(icon != -1) {
            GameCanvas.buttonIcons.drawFrame(GameCanvas.graphics, icon, icon % 2 != 0 ? x + GameCanvas.buttonWidth : x - 6, y + (GameCanvas.buttonHeight - 7) / 2, 0, 0, 0);
        }
        // Only smallFont has its colour reset here; other fonts draw in their current colour.
        if(font == GameCanvas.smallFont) {
            font.currentPalette = 0;
        }
        font.drawString(GameCanvas.graphics, text, (x + GameCanvas.buttonWidth / 2) + 1, y + GameCanvas.buttonHeight / 2, 3);
    }

    private static void drawScoreBox(int x, int y, int width, int height)
    {
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(x + 1, y + 1, width, height);
        GameCanvas.graphics.setColor(0xa1b1e1);
        GameCanvas.graphics.drawRoundRect(x, y, width - 1, height - 1, 2, 2);
        GameCanvas.titleFont.currentPalette = 0;
        GameCanvas.titleFont.drawString(GameCanvas.graphics, (new StringBuffer()).append("").append(GameCanvas.roundsPlayed <= 1 ? getTableString(3, 70) : getTableString(4, 10)).append(" : ").append(GameCanvas.roundsPlayed).append("/").append(GameCanvas.roundCount).toString(), x + width / 2, y + 3, 17);
    }

    static void scrollCredits()
    {
        if(GameCanvas.phase == 0)
        {
            if(GameCanvas.creditLines == null)
            {
                GameCanvas.creditLines = new String[66];
                for(int i = 0; i < GameCanvas.creditLines.length; i++)
                {
                    GameCanvas.creditLines[i] = getTableString(2, 53 + i);
                    if(i == 1)
                    {
                        GameCanvas.creditLines[i] = new StringBuffer().append(GameCanvas.creditLines[i]).append(GameCanvas.versionText).toString();
                    }
                }

            }
            GameCanvas.creditTopLine = 0;
            GameCanvas.scrollOffset = -144;
            GameCanvas.phase = 1;
        } else
        if(GameCanvas.phase == 1)
        {
            drawHeader(52);
            GameCanvas.graphics.setClip(0, 40, 176, 144);
            GameCanvas.titleFont.currentPalette = 0;
            for(int j = GameCanvas.creditTopLine; j < GameCanvas.creditTopLine + 10 + 1; j++)
            {
                if(j >= 66)
                {
                    continue;
                }
                // lines ending in a space are drawn in the highlight colour
                if(GameCanvas.creditLines[j].endsWith(" "))
                {
                    GameCanvas.titleFont.currentPalette = 1;
                } else
                {
                    GameCanvas.titleFont.currentPalette = 0;
                }
                GameCanvas.titleFont.drawString(GameCanvas.graphics, GameCanvas.creditLines[j], 88, 40 + 16 * (j - GameCanvas.creditTopLine) - GameCanvas.scrollOffset, 17);
            }

            GameCanvas.scrollOffset += 2;
            if(GameCanvas.scrollOffset == 16)
            {
                GameCanvas.scrollOffset = 0;
                if(++GameCanvas.creditTopLine >= 66)
                {
                    GameCanvas.phase = 2;
                }
            }
            if(consumeKey(32768))
            {
                GameCanvas.phase = 2;
            }
        } else
        if(GameCanvas.phase == 2)
        {
            GameCanvas.creditLines = null;
            System.gc();
            GameCanvas.phase = 3;
        } else
        {
            GameCanvas.state = GameCanvas.nextState();
            GameCanvas.phase = 0;
        }
    }

    static void showHelp()
    {
        if(GameCanvas.phase == 0)
        {
            GameCanvas.helpPage = 0;
            GameCanvas.helpTopic = 0;
            GameCanvas.helpText = "";
            if(GameCanvas.helpSprite == null)
            {
                GameCanvas.helpSprite = findCachedResource(129);
            }
            if(GameCanvas.topicOffsets == null)
            {
                GameCanvas.topicOffsets = new int[6];
            }
            GameCanvas.topicOffsets[0] = 0;
            for(int i = 1; i < 6; i++)
            {
                GameCanvas.topicOffsets[i] = 0;
                for(int j = 0; j < i; j++)
                {
                    GameCanvas.topicOffsets[i] += GameCanvas.topicLineCounts[j];
                }

            }

            GameCanvas.phase = 1;
        } else
        if(GameCanvas.phase == 1)
        {
            drawHeader(0);
            GameCanvas.titleFont.currentPalette = 0;
            GameCanvas.titleFont.drawString(GameCanvas.graphics, getTableString(2, 1 + GameCanvas.helpTopic), 88, 27, 17);
            if(GameCanvas.helpText == "")
            {
                for(int k = 0; k < GameCanvas.topicLineCounts[GameCanvas.helpTopic]; k++)
                {
                    int entry;
                    if((entry = (7 + GameCanvas.topicOffsets[GameCanvas.helpTopic]) + k) == 23)
                    {
                        GameCanvas.helpText = (new StringBuffer()).append(GameCanvas.helpText).append(getTableString(2, 137)).toString();
                    } else
                    {
                        GameCanvas.helpText = (new StringBuffer()).append(GameCanvas.helpText).append(getTableString(2, entry)).toString();
                    }
                }

            }
            int pageCount = GameCanvas.titleFont.drawPaged(GameCanvas.graphics, GameCanvas.helpText, 88, 50, 176, GameCanvas.helpPage, 10, 17);
            if(GameCanvas.helpTopic == 3)
            {
                if(GameCanvas.helpPage == 0)
                {
                    for(int l1 = 0; l1 < GameCanvas.firstPageFrames.length; l1++)
                    {
                        // The offset (chipStyle - 1) * 47 picks the frame set for the chosen card
                        // style; chipStyle 1 uses the base frames.
                        GameCanvas.helpSprite.drawFrame(GameCanvas.graphics, GameCanvas.firstPageFrames[l1] + (GameCanvas.chipStyle - 1) * 47, 88, 98, 0, 0, 0);
                        GameCanvas.chipFont.drawString(GameCanvas.graphics, "$10", 88, 98, 3);
                    }

                } else
                if(GameCanvas.helpPage == 2)
                {
                    for(int i2 = 0; i2 < GameCanvas.thirdPageFrames.length; i2++)
                    {
                        GameCanvas.helpSprite.drawFrame(GameCanvas.graphics, GameCanvas.thirdPageFrames[i2] + (GameCanvas.chipStyle - 1) * 47, 88, 98, 0, 0, 0);
                    }

                }
            }
            if(GameCanvas.helpPage > 0)
            {
                if(consumeKey(1024))
                {
                    GameCanvas.helpPage--;
                }
                GameCanvas.canScrollUp = true;
            } else
            {
                GameCanvas.canScrollUp = false;
            }
            if(GameCanvas.helpPage < pageCount - 1)
            {
                if(consumeKey(2048))
                {
                    GameCanvas.helpPage++;
                }
                GameCanvas.canScrollDown = true;
            } else
            {
                GameCanvas.canScrollDown = false;
            }
            if(consumeKey(4096))
            {
                GameCanvas.helpText = "";
                GameCanvas.helpPage = 0;
                GameCanvas.helpTopic = --GameCanvas.helpTopic >= 0 ? GameCanvas.helpTopic : 5;
            }
            if(consumeKey(8192))
            {
                GameCanvas.helpText = "";
                GameCanvas.helpPage = 0;
                GameCanvas.helpTopic = ++GameCanvas.helpTopic <= 5 ? GameCanvas.helpTopic : 0;
            }
            if(consumeKey(32768))
            {
                GameCanvas.phase = 2;
            }
            GameCanvas.iconSheet.drawFrame(GameCanvas.graphics, 15, 88, 30, 0, 0, 0);
            if(GameCanvas.canScrollUp)
            {
                GameCanvas.iconSheet.drawFrame(GameCanvas.graphics, 24, 88, 40, 0, 0, 0);
            }
            if(GameCanvas.canScrollDown)
            {
                GameCanvas.iconSheet.drawFrame(GameCanvas.graphics, 25, 88, 179, 0, 0, 0);
            }
        } else
        if(GameCanvas.phase == 2)
        {
            if(GameCanvas.memoryMode == 0)
            {
                GameCanvas.helpSprite = null;
                System.gc();
            }
            GameCanvas.phase = 0;
            GameCanvas.state = GameCanvas.nextState();
        }
    }

    static void drawHeader(int titleId)
    {
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, 176, 204);
        GameCanvas.titleFont.currentPalette = 1;
        GameCanvas.titleFont.drawString(GameCanvas.graphics, getTableString(2, titleId), 88, 3, 17);
        GameCanvas.iconSheet.drawFrame(GameCanvas.graphics, 11, 162, 203, 0, 0, 0);
        GameCanvas.graphics.setColor(0xffffff);
        GameCanvas.graphics.fillRect(0, 16, 176, 1);
        GameCanvas.graphics.fillRect(0, 192, 176, 1);
        for(int j = 0; j < 17; j++)
        {
            GameCanvas.graphics.setColor(j * 5, j * 4, j * 3);
            GameCanvas.graphics.fillRect(0, 20 + j * 10, 176, 10);
        }

    }

    static boolean updateBestRank()
    {
        if(GameCanvas.rankingDisabled)
        {
            return false;
        }
        // entry 0 is the player (id 4), followed by the four stored scores
        GameCanvas.rankScores = new int[5];
        GameCanvas.rankScores[0] = GameCanvas.player.money;
        GameCanvas.rankIds = new int[5];
        GameCanvas.rankIds[0] = 4;
        for(int i = 0; i < 4; i++)
        {
            GameCanvas.rankScores[i + 1] = GameCanvas.opponentScores[i];
            GameCanvas.rankIds[i + 1] = i;
        }

        int rank;
        if((rank = sortDescending(GameCanvas.rankScores, GameCanvas.rankIds)) < GameCanvas.bestRank)
        {
            GameCanvas.bestRank = rank;
            GameCanvas.rankReturnState = GameCanvas.state;
            return true;
        } else
        {
            return false;
        }
    }

    static void showAchievements()
    {
        if(GameCanvas.phase == 0)
        {
            GameCanvas.playSound(5);
            GameCanvas.slideX = 264;
            if(GameCanvas.gameMode == 2)
            {
                if(GameCanvas.level == 3)
                {
                    if(!updateBestRank())
                    {
                        GameCanvas.phase = 3;
                    } else
                    {
                        GameCanvas.phase = 2;
                    }
                } else
                if(GameCanvas.unlockedLevel <= GameCanvas.level)
                {
                    if(GameCanvas.unlockedLevel < GameCanvas.level + 1)
                    {
                        GameCanvas.unlockedLevel = GameCanvas.level + 1;
                        GameCanvas.phase = 1;
                    }
                } else
                if(!updateBestRank())
                {
                    leaveTable();
                } else
                {
                    GameCanvas.phase = 2;
                }
            } else
            {
                GameCanvas.phase = 2;
            }
            if(GameCanvas.phase != 0 && GameCanvas.resultAnim == null)
            {
                GameCanvas.resultAnim = new AnimatedSprite(findCachedResource(104), 88, 100, null);
                GameCanvas.resultAnim.image.currentPalette = GameCanvas.level;
                closeDataFile();
                GameCanvas.trophyAnim.setAnimation(5);
                GameCanvas.trophyAnim.y = 50;
            }
        } else
        if(GameCanvas.phase == 1)
        {
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(0, 0, 176, 204);
            GameCanvas.slideX -= 80;
            if(GameCanvas.slideX <= 88)
            {
                GameCanvas.slideX = 88;
            }
            GameCanvas.trophyAnim.image.drawFrame(GameCanvas.graphics, 23, GameCanvas.slideX, 50, 0, 0, 0);
            GameCanvas.titleFont.currentPalette = 0;
            GameCanvas.titleFont.drawString(GameCanvas.graphics, getTableString(3, 35 + GameCanvas.level), 88, 125, 17);
            GameCanvas.resultAnim.draw(GameCanvas.graphics);
            GameCanvas.smallFont.drawWrapped(GameCanvas.graphics, (new StringBuffer()).append(getTableString(3, 51)).append(getTableString(4, GameCanvas.level)).toString(), 88, 140, 176, 17);
            if(GameCanvas.level < 3)
            {
                GameCanvas.smallFont.drawWrapped(GameCanvas.graphics, formatText(getTableString(3, 95), getTableString(4, 47 + GameCanvas.level + 1)), 88, 170, 176, 17);
            }
            GameCanvas.smallFont.drawString(GameCanvas.graphics, getTableString(3, 53), 88, 199, 33);
            if(consumeKey(16416))
            {
                GameCanvas.slideX = 264;
                GameCanvas.playSound(5);
                if(updateBestRank())
                {
                    GameCanvas.phase = 2;
                } else
                {
                    GameCanvas.phase = 3;
                }
            }
        } else
        if(GameCanvas.phase == 2)
        {
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(0, 0, 176, 204);
            GameCanvas.slideX -= 80;
            if(GameCanvas.slideX <= 88)
            {
                GameCanvas.slideX = 88;
            }
            GameCanvas.trophyAnim.image.drawFrame(GameCanvas.graphics, 23, GameCanvas.slideX, 50, 0, 0, 0);
            GameCanvas.smallFont.drawWrapped(GameCanvas.graphics, formatText(getTableString(3, 52), getTableString(4, 3 - GameCanvas.bestRank)), 88, 70, 176, 17);
            // The clip confines the rank board to a 50-pixel band; resetClip must follow
            // before the prompt is drawn.
            GameCanvas.graphics.setClip(0, 100, 176, 50);
            GameCanvas.drawRankBoard((3 - GameCanvas.difficulty) * 20 + 10);
            resetClip();
            GameCanvas.smallFont.drawString(GameCanvas.graphics, getTableString(3, 53), 88, 199, 33);
            if(consumeKey(16416))
            {
                GameCanvas.saveSettings();
                GameCanvas.slideX = 264;
                // After the rank board, game type 2 moves on to sub-state 3. Otherwise
                // rankReturnState decides, with state 11 going to leaveTable.
                if(GameCanvas.gameMode == 2)
                {
                    GameCanvas.phase = 3;
                } else
                if(GameCanvas.rankReturnState == 11)
                {
                    leaveTable();
                } else
                {
                    GameCanvas.phase = 0;
                    GameCanvas.state = GameCanvas.rankReturnState;
                }
                if(GameCanvas.resultAnim != null)
                {
                    releaseResource(GameCanvas.resultAnim.image);
                    GameCanvas.resultAnim = null;
                }
            }
        } else
        if(GameCanvas.phase >= 40)
        {
            if(GameCanvas.phase == 40)
            {
                GameCanvas.playSound(8, 1);
                GameCanvas.phase++;
            } else
            if(GameCanvas.phase == 41)
            {
                GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 176, 204);
                if(GameCanvas.resultAnim == null)
                {
                    GameCanvas.resultAnim = new AnimatedSprite(findCachedResource(106), 88, 102, null);
                    closeDataFile();
                }
                GameCanvas.resultAnim.image.drawFrame(GameCanvas.graphics, 0, 88, 72, 0, 0, 0);
                GameCanvas.smallFont.drawWrapped(GameCanvas.graphics, getTableString(3, 55), 88, 132, 176, 3);
                if(GameCanvas.frameCounter % 6 < 3)
                {
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, getTableString(3, 53), 88, 199, 33);
                    GameCanvas.gameCompleted = true;
                    GameCanvas.level = 0;
                    GameCanvas.resumeState = 19;
                    GameCanvas.saveSettings();
                    GameCanvas.setProgress(0);
                }
                if(consumeKey(16416))
                {
                    if(GameCanvas.resultAnim != null)
                    {
                        releaseResource(GameCanvas.resultAnim.image);
                        GameCanvas.resultAnim = null;
                    }
                    GameCanvas.phase = 0;
                    releaseCurrentGame();
                    startGame(1);
                }
            }
        } else
        if(GameCanvas.level == 3)
        {
            // after the last level a short pause runs until sub-state 40
            if(GameCanvas.resultAnim != null)
            {
                releaseResource(GameCanvas.resultAnim.image);
                GameCanvas.resultAnim = null;
            }
            GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 176, 204);
            GameCanvas.titleFont.drawWrapped(GameCanvas.graphics, getTableString(3, 54), 88, 102, 176, 3);
            GameCanvas.phase++;
        } else
        {
            if(GameCanvas.resultAnim != null)
            {
                releaseResource(GameCanvas.resultAnim.image);
                GameCanvas.resultAnim = null;
            }
            GameCanvas.phase = 0;
            leaveTable();
        }
    }

    static void showChart()
    {
        // pages 6, 7 and 8: hard totals, soft totals and pairs
        if(GameCanvas.phase == 0)
        {
            GameCanvas.chartPage = 6;
            GameCanvas.phase = 1;
        } else
        if(GameCanvas.phase == 1)
        {
            int rowStart = 0;
            int rowCount = GameCanvas.chartPage % 3 != 1 ? 11 : 9;
            drawHeader(123);
            GameCanvas.smallFont.currentPalette = 0;
            GameCanvas.smallFont.drawString(GameCanvas.graphics, getTableString(2, 124), 88, 22, 17);
            GameCanvas.iconSheet.drawFrame(GameCanvas.graphics, 15, 88, 25, 0, 0, 0);
            int headingX = 57;
            int rowY = 51;
            for(int i = 2; i < 10; i++)
            {
                GameCanvas.smallFont.drawString(GameCanvas.graphics, (new StringBuffer()).append("").append(i).toString().toUpperCase(), headingX, 51, 3);
                headingX += 12;
            }

            GameCanvas.smallFont.drawString(GameCanvas.graphics, "T", headingX, 51, 3);
            GameCanvas.smallFont.drawString(GameCanvas.graphics, "A", headingX + 12, 51, 3);
            switch(GameCanvas.chartPage % 3)
            {
            case 0:
                for(int j = 17; j > 7; j--)
                {
                    rowY += 12;
                    GameCanvas.smallFont.currentPalette = 0;
                    if(j == 17)
                    {
                        GameCanvas.smallFont.drawString(GameCanvas.graphics, "17+", 43, rowY, 3);
                    } else
                    if(j == 8)
                    {
                        GameCanvas.smallFont.drawString(GameCanvas.graphics, "8-", 43, rowY, 3);
                    } else
                    {
                        GameCanvas.smallFont.drawString(GameCanvas.graphics, (new StringBuffer()).append("").append(j).toString(), 43, rowY, 3);
                    }
                    GameCanvas.smallFont.currentPalette = 0;
                    drawStrategyRow(57, rowY, GameCanvas.hardChart, rowStart);
                    rowStart += 10;
                }

                break;

            case 1:
                for(int k = 9; k > 1; k--)
                {
                    rowY += 12;
                    GameCanvas.smallFont.currentPalette = 0;
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, (new StringBuffer()).append("A,").append(k).toString(), 43, rowY, 3);
                    GameCanvas.smallFont.currentPalette = 0;
                    drawStrategyRow(57, rowY, GameCanvas.softChart, rowStart);
                    rowStart += 10;
                }

                break;

            case 2:
                for(int l = 11; l > 1; l--)
                {
                    rowY += 12;
                    GameCanvas.smallFont.currentPalette = 0;
                    if(l == 11)
                    {
                        GameCanvas.smallFont.drawString(GameCanvas.graphics, "A,A", 43, rowY, 3);
                    } else
                    {
                        GameCanvas.smallFont.drawString(GameCanvas.graphics, (new StringBuffer()).append("").append(l).append(",").append(l).toString(), 43, rowY, 3);
                    }
                    GameCanvas.smallFont.currentPalette = 0;
                    drawStrategyRow(57, rowY, GameCanvas.pairChart, rowStart);
                    rowStart += 10;
                }

                break;
            }
            GameCanvas.graphics.setColor(7829367);
            GameCanvas.graphics.drawRect(5, 33, 166, 24);
            GameCanvas.graphics.fillRect(51, 33, 120, 12);
            GameCanvas.graphics.fillRect(21, 57, 12, (rowCount - 1) * 12 + 1);
            int lineX = 33;
            GameCanvas.graphics.drawLine(33, 57, 33, 57 + 12 * (rowCount - 1));
            lineX += 18;
            for(int i2 = 1; i2 < 12; i2++)
            {
                GameCanvas.graphics.drawLine(lineX, 33, lineX, 33 + (12 * (rowCount + 1) - 1));
                lineX += 12;
            }

            int lineY = 57;
            for(int k2 = 0; k2 < rowCount; k2++)
            {
                GameCanvas.graphics.drawLine(33, lineY, 171, lineY);
                lineY += 12;
            }

            String letter = "";
            int color = 0;
            String label = "";
            switch(GameCanvas.chartPage % 3)
            {
            case 0:
            case 1:
                int legendWidth = 48 + GameCanvas.smallFont.stringWidth(getTableString(3, 204)) + GameCanvas.smallFont.stringWidth(getTableString(3, 205)) + GameCanvas.smallFont.stringWidth(getTableString(3, 206)) + GameCanvas.smallFont.stringWidth(getTableString(3, 207));
                int gap = (176 - legendWidth) / 5;
                int legendX = gap;
                for(int i4 = 0; i4 < 4; i4++)
                {
                    switch(i4)
                    {
                    case 0:
                        letter = getTableString(3, 208);
                        color = 13350401;
                        label = getTableString(3, 204);
                        break;

                    case 1:
                        letter = getTableString(3, 209);
                        color = 3236863;
                        label = getTableString(3, 205);
                        break;

                    case 2:
                        letter = getTableString(3, 210);
                        color = 0xff0000;
                        label = getTableString(3, 206);
                        break;

                    case 3:
                        letter = getTableString(3, 211);
                        color = 0x9900b0;
                        label = getTableString(3, 207);
                        break;
                    }
                    GameCanvas.graphics.setColor(7829367);
                    GameCanvas.graphics.drawRect(legendX, 179, 10, 10);
                    GameCanvas.graphics.setColor(color);
                    GameCanvas.graphics.fillRect(legendX + 1, 180, 9, 9);
                    GameCanvas.smallFont.currentPalette = 0;
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, letter, legendX + 5, 185, 3);
                    legendX += 12;
                    GameCanvas.smallFont.currentPalette = 0;
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, label, legendX, 185, 6);
                    legendX += TextRenderer.lastWidth() + gap;
                }

                break;

            case 2:
                int pairLegendWidth = 24 + GameCanvas.smallFont.stringWidth(getTableString(0, 12)) + GameCanvas.smallFont.stringWidth(getTableString(0, 13));
                int pairGap = (176 - pairLegendWidth) / 3;
                legendX = pairGap;
                for(int i1 = 0; i1 < 2; i1++)
                {
                    switch(i1)
                    {
                    case 0:
                        letter = getTableString(0, 40);
                        color = 65280;
                        label = getTableString(0, 12);
                        break;

                    case 1:
                        letter = getTableString(0, 41);
                        color = 0xff0000;
                        label = getTableString(0, 13);
                        break;
                    }
                    GameCanvas.graphics.setColor(7829367);
                    GameCanvas.graphics.drawRect(legendX, 179, 10, 10);
                    GameCanvas.graphics.setColor(color);
                    GameCanvas.graphics.fillRect(legendX + 1, 180, 9, 9);
                    GameCanvas.smallFont.currentPalette = 0;
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, letter, legendX + 5, 185, 3);
                    legendX += 12;
                    GameCanvas.smallFont.currentPalette = 0;
                    GameCanvas.smallFont.drawString(GameCanvas.graphics, label, legendX, 185, 6);
                    legendX += TextRenderer.lastWidth() + pairGap;
                }

                break;
            }
            GameCanvas.smallFont.currentPalette = 0;
            GameCanvas.smallFont.drawString(GameCanvas.graphics, getTableString(2, 122), 111, 39, 3);
            // The row label is centred vertically on the body rows, which span 12 * (rowCount - 1)
            // pixels from y 57.
            GameCanvas.smallFont.drawString(GameCanvas.graphics, getTableString(2, 121), 27, 57 + (12 * (rowCount - 1) >> 1), 3);
            GameCanvas.smallFont.drawString(GameCanvas.graphics, getTableString(2, 125 + GameCanvas.chartPage - 6), 28, 45, 3);
            resetClip();
            GameCanvas.smallFont.drawString(GameCanvas.graphics, (new StringBuffer()).append(GameCanvas.chartPage - 5).append("/3").toString(), 150, 5, 20);
            if(consumeKey(4096))
            {
                GameCanvas.chartPage = --GameCanvas.chartPage >= 6 ? GameCanvas.chartPage : 8;
            }
            if(consumeKey(8192))
            {
                GameCanvas.chartPage = ++GameCanvas.chartPage <= 8 ? GameCanvas.chartPage : 6;
            }
            if(consumeKey(32768))
            {
                GameCanvas.phase = 2;
            }
        } else
        if(GameCanvas.phase == 2)
        {
            GameCanvas.phase = 0;
            GameCanvas.state = GameCanvas.nextState();
        }
    }

    /**
     * Draws one row of ten 12 px cells starting at chart[start], so chart needs at least start+10
     * entries. Codes 0 to 6 pick a label and colour; 4 and 5 share the same ones. Any other code
     * keeps the previous cell's label and colour.
     */
    static void drawStrategyRow(int x, int y, byte[] chart, int start) {
        String letter = "";
        int color = 0;
        for (int i = 0; i < 10; i++) {
            int val = chart[start++];
            switch (val) {
                case 0:
                    letter = getTableString(0, 41);
                    color = 0xff0000;
                    break;
                case 1:
                    letter = getTableString(0, 40);
                    color = 0x00ff00;
                    break;
                case 2:
                    letter = getTableString(3, 210);
                    color = 0xff0000;
                    break;
                case 3:
                    letter = getTableString(3, 208);
                    color = 0xCBB601;
                    break;
                case 4:
                    color = 0x3163ff;
                case 5:
                    letter = getTableString(3, 209);
                    color = 0x3163ff;
                    break;
                case 6:
                    letter = getTableString(3, 211);
                    color = 0x9900b0;
                    break;
            }
            GameCanvas.graphics.setColor(color);
            GameCanvas.graphics.fillRect(x - 6, y - 6, 12, 12);
            GameCanvas.smallFont.drawString(GameCanvas.graphics, letter, x, y, 3);
            x += 12;
        }

    }

    static void drawFlashMessage() {
        GameCanvas.phase++;
        if (GameCanvas.phase < 10) {
            GameCanvas.graphics.setColor(0x000000);
            GameCanvas.graphics.fillRect(0, 90, 176, 22);
            GameCanvas.graphics.setColor(0xA1B1E1);
            GameCanvas.graphics.fillRect(0, 90, 176, 1);
            GameCanvas.graphics.fillRect(0, 112, 176, 1);
            GameCanvas.graphics.setClip(0, 90, 176, 22);
            // blink: draw the text on every other frame
            if (GameCanvas.phase % 2 == 0) {
                GameCanvas.numberFont.drawString(GameCanvas.graphics, (new StringBuffer()).append("-$").append(GameCanvas.seats[1][2] / 2).toString(), 88, 100, 3);
            }
        } else {
            GameCanvas.state = 105;
        }
    }

    static void updateRoulette() {
        drawLayers();
        if (GameCanvas.cheatsEnabled) {
            if (GameCanvas.quickMode) {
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
        // then cleared, since -3 masks off only that bit, and the table is left.
        if ((GameCanvas.flags & 2) != 0) {
            if (GameCanvas.transitionSprite.isFinished()) {
                GameCanvas.flags &= -3;
                leaveGame();
            }
            return;
        }
        switch (GameCanvas.state) {
            case 300:
                loadRouletteStep();
                break;

            case 301:
                GameCanvas.updateBetting();
                break;

            case 302:
                GameCanvas.updateRivalBets();
                break;

            case 303:
                GameCanvas.updateRouletteTurn();
                break;

            case 304:
                GameCanvas.updateBallRest();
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
                GameCanvas.updateOddsList();
                break;

            case 310:
                updateResult();
                break;
            case 312:
                checkLevelStart();
            default:
                break;
        }
        if (PokerScreen.softkeysVisible()) {
            GameCanvas.graphics.setClip(0, 0, 176, 204);
            processState(true, true);
        }
    }

    // Redraws every layer whose bit is set in the redraw mask.
    private static void drawLayers() {
        if (GameCanvas.redrawMask > GameCanvas.redrawBase) {
            if ((GameCanvas.redrawMask & 1) != 0) {
                drawRouletteBoard();
            }
            if ((GameCanvas.redrawMask & 16) != 0) {
                GameCanvas.drawBoardChips();
            }
            if ((GameCanvas.redrawMask & 256) != 0) {
                GameCanvas.drawPocketMarks();
            }
            if ((GameCanvas.redrawMask & 16384) != 0) {
                GameCanvas.drawTableLimits(GameCanvas.graphics);
            }
            if ((GameCanvas.redrawMask & 128) != 0) {
                GameCanvas.drawChips();
            }
            if ((GameCanvas.redrawMask & 0x40000000) != 0) {
                GameCanvas.drawOverlay(GameCanvas.graphics);
            }
            if ((GameCanvas.redrawMask & 8192) != 0) {
                GameCanvas.drawWheel();
            }
            if ((GameCanvas.redrawMask & 16777216) != 0) {
                GameCanvas.drawTableMenu();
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
    private static void loadRouletteStep() {
        GameCanvas.drawLoading(GameCanvas.loadStep, 18);
        if (GameCanvas.loadStep < 11) {
            GameCanvas.loadCommon(GameCanvas.loadStep);
        } else if (GameCanvas.loadStep == 11) {
            GameCanvas.centerSprite = new AnimatedSprite();
            GameCanvas.centerSprite.image = findCachedResource(141);
            GameCanvas.centerSprite.setAnimation(0);
            GameCanvas.centerSprite.x = 88;
            GameCanvas.centerSprite.y = 102;
            GameCanvas.centerCopy = new AnimatedSprite(GameCanvas.centerSprite.image, 88, 102, null);
        } else if (GameCanvas.loadStep == 12) {
            GameCanvas.cornerSprite = new AnimatedSprite();
            GameCanvas.cornerSprite.image = findCachedResource(139);
            GameCanvas.cornerSprite.setAnimation(0);
            GameCanvas.cornerSprite.x = 25;
            GameCanvas.cornerSprite.y = 50;
        } else if (GameCanvas.loadStep == 13) {
            // ballSprite, the ball, starts at the wheel's centre.
            GameCanvas.ballSprite = new AnimatedSprite(findCachedResource(197), 0, 0, null);
            GameCanvas.ballSprite.x = 88;
            GameCanvas.ballSprite.y = 102;
        } else if (GameCanvas.loadStep == 14) {
            GameCanvas.markerResource = findCachedResource(196);
            GameCanvas.markerSprite = new AnimatedSprite();
            GameCanvas.markerSprite.image = GameCanvas.markerResource;
            GameCanvas.markerSprite.setAnimation(2);
        } else if (GameCanvas.loadStep == 15) {
            GameCanvas.tableResource = findCachedResource(138);
            GameCanvas.tokenResource = findCachedResource(118);
            GameCanvas.panelResource = findCachedResource(116);
            GameCanvas.iconResource = findCachedResource(140);
            GameCanvas.setupTable();
        } else if (GameCanvas.loadStep == 16) {
            for (int i = 0; i < 9; i++) {
                GameCanvas.initSeat(i);
            }
        } else if (GameCanvas.loadStep == 18) {
            if (GameCanvas.restartPending) {
                GameCanvas.restartPending = false;
            }
            if (!GameCanvas.quickMode) {
                GameCanvas.autoAdvance = false;
            }
            GameCanvas.currentGame = 0;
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
            GameCanvas.loadStep = 0;
            GameCanvas.waiting = false;
            GameCanvas.dealing = false;
            GameCanvas.state = 312;
            GameCanvas.resetRound();
            GameCanvas.needsRedraw = true;
            GameCanvas.resetInput();

        }
        GameCanvas.loadStep++;
    }

    private static void releaseRouletteResources() {
        releaseResource(GameCanvas.tableResource);
        GameCanvas.tableResource = null;
        releaseResource(GameCanvas.tokenResource);
        GameCanvas.tokenResource = null;
        releaseResource(GameCanvas.panelResource);
        GameCanvas.panelResource = null;
        releaseResource(GameCanvas.iconResource);
        GameCanvas.iconResource = null;

        if (GameCanvas.spareSprite != null) {
            releaseResource(GameCanvas.spareSprite.image);
            GameCanvas.spareSprite = null;
        }
        if (GameCanvas.centerSprite != null) {
            releaseResource(GameCanvas.centerSprite.image);
            GameCanvas.centerSprite = null;
        }
        if (GameCanvas.cornerSprite != null) {
            releaseResource(GameCanvas.cornerSprite.image);
            GameCanvas.cornerSprite = null;
        }
        if (GameCanvas.ballSprite != null) {
            releaseResource(GameCanvas.ballSprite.image);
            GameCanvas.ballSprite = null;
        }
        if (GameCanvas.markerSprite != null) {
            releaseResource(GameCanvas.markerSprite.image);
            GameCanvas.markerSprite = null;
        }
        if (GameCanvas.centerCopy != null) {
            releaseResource(GameCanvas.centerCopy.image);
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
        GameCanvas.clearChips();
        GameCanvas.redrawMask = 0;
        GameCanvas.levelInfo = null;
        System.gc();

    }

    private static void checkLevelStart() {
        // The player needs at least data[4] of the current level to start. Below that,
        // practice mode shows the summary and normal play leaves the table.
        if (GameCanvas.player.money < GameCanvas.venues[GameCanvas.selectedIndex].data[4]) {
            if (GameCanvas.quickMode) {
                showSummaryMenu();
            } else {
                leaveGame();

            }
        } else {
            GameCanvas.resetTable(1);
            // show the one-time hint dialog before the first round
            if (!GameCanvas.quickMode && (GameCanvas.shownHints & 8192) == 0) {
                GameCanvas.prepareDialog();
                GameCanvas.openDialog(new String[]{getTableString(3, 65)}, 38, 52, 100, 100, new int[]{1},
                        1);
                GameCanvas.shownHints |= 0x2000;
            } else {
                if (!GameCanvas.dialogRequested && !GameCanvas.dialogReady) {
                    GameCanvas.startRound();
                }
            }
        }
    }

    static void resetLinks() {
        GameCanvas.links = new int[6];
        for (int i = 0; i < GameCanvas.links.length; i++) {
            GameCanvas.links[i] = -1;
        }

    }

    static void moveCursor() {
        if (GameCanvas.repeatCount == 0) {
            GameCanvas.cursorStep = 1;
        }
        if (GameCanvas.repeatCount > 1) {
            GameCanvas.cursorStep = 2;
        }
        if (GameCanvas.repeatCount > 3) {
            GameCanvas.cursorStep = 4;
        }
        int oldArea = GameCanvas.cursorArea;
        int x = GameCanvas.cursorX;
        int y = GameCanvas.cursorY;
        if (isKeyRepeated(1024) || isKeyRepeated(4)) {
            if (GameCanvas.repeatCount > 1) {
                if (GameCanvas.cursorY == 0) {
                    if (oldArea == 0 || oldArea == 3 || oldArea == 5) {
                        return;
                    }
                }
            }

            if (oldArea == 2) {
                GameCanvas.cursorY -= GameCanvas.cursorStep;
            } else {
                GameCanvas.cursorY--;
            }
            if (GameCanvas.cursorY < 0) {
                moveUp();
            }
        } else if (isKeyRepeated(2048) || isKeyRepeated(256)) {
            if (GameCanvas.repeatCount > 1) {
                if ((oldArea == 4) || (oldArea == 3 && GameCanvas.cursorY == 2) || (oldArea == 5 && GameCanvas.cursorY == 5)) {
                    return;
                }
            }
            if (oldArea == 2) {
                GameCanvas.cursorY += GameCanvas.cursorStep;
            } else {
                GameCanvas.cursorY++;
            }
            if (GameCanvas.cursorY > GameCanvas.areaMaxY[GameCanvas.cursorArea]) {
                moveDown();
            }
        } else if (isKeyRepeated(4096) || isKeyRepeated(16)) {
            if (GameCanvas.repeatCount > 1) {
                if (GameCanvas.cursorX == 0) {
                    if (oldArea == 4 || oldArea == 5) {
                        return;
                    }
                }
            }

            if (GameCanvas.compactLayout && GameCanvas.cursorArea == 0) {
            } else {
                GameCanvas.cursorX--;
                if (GameCanvas.cursorX < 0) {
                    moveLeft();
                }
            }
        } else if (isKeyRepeated(8192) || isKeyRepeated(64)) {
            if (GameCanvas.repeatCount > 1) {
                if (GameCanvas.cursorX == 2 && oldArea == 4) {
                    return;
                } else {
                    if (GameCanvas.cursorX == 5 && oldArea == 2) {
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

        int moved = 0;

        if (oldArea != GameCanvas.cursorArea || y != GameCanvas.cursorY) {
            GameCanvas.cursorScreenY = computeY(GameCanvas.cursorArea, GameCanvas.cursorY);
            moved = 1;
        }

        if (oldArea != GameCanvas.cursorArea || x != GameCanvas.cursorX) {
            GameCanvas.cursorScreenX = computeX(GameCanvas.cursorArea, GameCanvas.cursorX);
            moved = 1;
        }

        if (moved != 0) {
            GameCanvas.eraseCursor(oldArea, x, y);
            GameCanvas.drawCursor(GameCanvas.cursorArea, GameCanvas.cursorX, GameCanvas.cursorY);
            updateStatusText();
            GameCanvas.refreshBetInfo();
        }
    }

    static int computeX(int area, int col) {
        int pos;
        if (area == 2 || area == 1) {
            pos = GameCanvas.areaLeft[area] + GameCanvas.cellWidth[area] + GameCanvas.cellWidth[area] * col + GameCanvas.tableOffsetX;
        } else if (area == 0) {
            if (GameCanvas.compactLayout) {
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
        if (GameCanvas.prevAreaY[GameCanvas.cursorArea] == -1) {
            GameCanvas.cursorY = GameCanvas.areaMaxY[GameCanvas.cursorArea];
            return;
        }
        GameCanvas.cursorArea = GameCanvas.prevAreaY[GameCanvas.cursorArea];
        GameCanvas.cursorY = GameCanvas.areaMaxY[GameCanvas.cursorArea];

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
        if (GameCanvas.nextAreaY[GameCanvas.cursorArea] == -1) {
            GameCanvas.cursorY = 0;
            return;
        }
        GameCanvas.cursorArea = GameCanvas.nextAreaY[GameCanvas.cursorArea];
        GameCanvas.cursorY = 0;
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
        if (GameCanvas.prevAreaX[GameCanvas.cursorArea] == -1) {
            GameCanvas.cursorX = GameCanvas.areaMaxX[GameCanvas.cursorArea];
            return;
        }
        GameCanvas.cursorArea = GameCanvas.prevAreaX[GameCanvas.cursorArea];
        GameCanvas.cursorX = GameCanvas.areaMaxX[GameCanvas.cursorArea];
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
        if (GameCanvas.nextAreaX[GameCanvas.cursorArea] == -1) {
            GameCanvas.cursorX = 0;
            return;
        }
        GameCanvas.cursorArea = GameCanvas.nextAreaX[GameCanvas.cursorArea];
        GameCanvas.cursorX = 0;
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
        GameCanvas.mainFont.currentPalette = 0;
        if (GameCanvas.statusText != null && GameCanvas.frameCounter % 80 < 40) {
            GameCanvas.mainFont.drawString(g, GameCanvas.statusText, 88, 192, 17);
        } else {
            GameCanvas.mainFont.drawString(g, getTableString(3, 144), 88, 192, 17);
        }

        if (GameCanvas.betLabelCount != 0 && GameCanvas.state == 301) {
            String str = "";
            if (GameCanvas.betLabelCount != 0) {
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
            GameCanvas.mainFont.currentPalette = 0;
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
        GameCanvas.mainFont.currentPalette = 0;
        GameCanvas.mainFont.drawString(g, GameCanvas.moneyText, 13, 4, 20);
        GameCanvas.mainFont.drawString(g, GameCanvas.betText, 162, 4, 24);
        // chipStyle counts from 1 and each set spans 47 frames. Example: set 1 draws frames 41 and
        // 42, set 2 draws frames 88 and 89.
        GameCanvas.headerSheet.drawFrame(g, 41 + (GameCanvas.chipStyle - 1) * 47, 0, 0, 0, 0, 0);
        GameCanvas.headerSheet.drawFrame(g, 42 + (GameCanvas.chipStyle - 1) * 47, 176, 0, 0, 0, 0);
    }

    static void drawRouletteBoard() {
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
        if (GameCanvas.player.money <= 0 && !GameCanvas.quickMode) {
            GameCanvas.roundInProgress = false;
            GameCanvas.bankruptNoticeShown = false;
            resetGame();
            GameCanvas.resetInput();
            GameCanvas.gameOver();
            return true;
        }
        return false;
    }

    static void resetGame() {
        GameCanvas.chances = 4;
        GameCanvas.roundCount = 0;
        GameCanvas.player.money = 200;
        GameCanvas.lastMoney = 200;
        GameCanvas.stageCount = 0;
        GameCanvas.winCount = 0;
        GameCanvas.loadStep = 0;
        GameCanvas.wins = new int[4];
        GameCanvas.losses = new int[4];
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
        GameCanvas.redrawMask = 134217728;
        GameCanvas.frameCounter = 0;
    }

    static void releaseCurrentGame() {
        // Auto-advance applies only outside practice mode. currentGame 0 frees the table, 1 releases
        // resources, 2 quits, and any other value does nothing.
        if (GameCanvas.autoAdvance && !GameCanvas.quickMode) {
            advanceAll();
        } else {
            if (GameCanvas.currentGame == 0) {
                GameCanvas.cleanup();
                releaseRouletteResources();
            } else {
                if (GameCanvas.currentGame == 1) {
                    releaseResources();
                } else {
                    if (GameCanvas.currentGame == 2) {
                        PokerScreen.releaseResources();
                    }
                }
            }
        }
    }

    private static void updateResult() {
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
        // Either key in the mask restarts: stats are reset before the game's resources are released, then drawing
        // goes back to the base mask and the game-over image is released.
        if (isKeyRepeated(16416)) {
            resetGame();
            releaseCurrentGame();
            startGame(1);
            GameCanvas.redrawMask = GameCanvas.redrawBase;
            releaseResource(GameCanvas.gameOverResource);
            GameCanvas.gameOverResource = null;
        }
    }

    private static void drawResult(Graphics g) {
        GameCanvas.drawPanel(g, 0, 0, 176, 204);
        GameCanvas.mainFont.currentPalette = 0;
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

    static void resetMenuState() {}

    /** Play goes on at a table while the money covers its minimum bet. */
    static boolean canContinue() { return GameCanvas.player.money >= GameCanvas.minimumBet; }

    /**
     * Back to the map from a table (quick play's map goes on to its hub): a career whose money
     * has run out ends here on the game-over screen; else the career is saved.
     */
    static void returnToMap() {
        if (checkGameOver()) {
            showResult();
            return;
        }
        GameCanvas.saveSettings();
        GameCanvas.state = 19;
    }

    /** The usual way back from a table, to the map. */
    static void nextTableRound() {
        returnToMap();
    }
}
