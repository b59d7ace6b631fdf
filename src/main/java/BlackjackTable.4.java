final class BlackjackTable {

  static void restartRound() {
    BlackjackGame.player.chips = 200;
    BlackjackGame.resetGame();
  }

  static final void drawHighlightBar(int y) {
    int BLUE = 0x00005982;
    BlackjackGame.graphics.setColor(BLUE);
    BlackjackGame.graphics.fillRect(0, y - 6, 176, 12);
    int WHITE = 0x0000FFFF;
    BlackjackGame.graphics.setColor(WHITE);
    BlackjackGame.graphics.drawLine(0, y - 6, 176, y - 6);
    BlackjackGame.graphics.drawLine(0, y + 6, 176, y + 6);
  }

  static void openMainMenu() {
    resetMenuState();
    BlackjackGame.state = 4;
  }

  static void startGame(int seed) {
    BlackjackGame.stateEntered = false;
    BlackjackGame.seed = seed;
    BlackjackGame.stateStep = 0;
    BlackjackGame.state = 14;
  }

  public static boolean isKeyRepeated(int mask) {
    boolean pressed = BlackjackGame.isKeyDown(mask);

    if (pressed) {
      // The sound plays only while the repeat count is still zero, so a held key sounds once.
      if (BlackjackGame.keyRepeatCount < 1) {
        BlackjackGame.playSound(0);
      }

      // The repeat count advances only when this mask is the key currently reported.
      if (BlackjackGame.currentKey == mask) {
        BlackjackGame.lastRepeatedKey = BlackjackGame.currentKey;
        BlackjackGame.keyRepeatCount++;
      }
    } else if (BlackjackGame.lastRepeatedKey != BlackjackGame.currentKey) {
      BlackjackGame.keyRepeatCount = 0;
    }

    return pressed;
  }

  public static boolean consumeFlag(int flag) {
    boolean i = false;

    // The test reads keyStates, but the clear only removes this flag's bits from keyPresses.
    if (i = ((BlackjackGame.keyStates & flag) != 0)) {
      BlackjackGame.keyPresses &= (flag ^ 0xFFFFFFFF);
    }

    return i;
  }

  static void enterState(int dir) {
    BlackjackGame.stateEntered = true;
    BlackjackGame.state = 15;
    BlackjackGame.nextScreen = dir;
    // When the next screen is 3, the current step is kept instead of restarting at 0.
    if (BlackjackGame.nextScreen != 3) {
      BlackjackGame.stateStep = 0;
    }
  }

  static void runStateStart() {
    if (BlackjackGame.resumingGame) {
      BlackjackGame.restoreSavedGame();
    }

    switch (BlackjackGame.nextScreen) {
      case 0:
        BlackjackGame.state = 300;
        BlackjackGame.menuSelection = 0;
        break;
      case 1:
        BlackjackGame.state = 117;
        break;
      case 2:
        BlackjackGame.state = 200;
        break;
      case 3:
        // Finishing a level unlocks the next one, capped at 3.
        BlackjackGame.unlockedLevel = Math.min(BlackjackGame.currentLevel + 1, 3);
        BlackjackGame.state = 18;
        break;
    }
  }

  static void loadTextTable(int tableIndex, byte[] data, byte[] offsets) {
    // The text bytes are stored whether or not an offset table is given.
    BlackjackGame.textData[tableIndex] = data;

    if (offsets != null) {
      // With an offset table, the first two bytes are a little-endian row count, followed by one
      // little-endian 16-bit end offset per row.
      int rows = (offsets[0] & 0xFF) | ((offsets[1] & 0xFF) << 8);

      BlackjackGame.textOffsets[tableIndex] = new short[rows];
      int pos = 2;

      for (int i = 0; i < rows; i++) {
        int lo = offsets[pos++] & 0xFF;
        int hi = offsets[pos++] & 0xFF;

        BlackjackGame.textOffsets[tableIndex][i] = (short)(lo + (hi << 8));
      }
    } else {
      // Strings are zero-terminated: each terminator marks the end of an entry
      int count = 0;

      for (int i = 0; i < BlackjackGame.textData[tableIndex].length; i++) {
        if (BlackjackGame.textData[tableIndex][i] == 0) {
          count++;
        }
      }

      BlackjackGame.textOffsets[tableIndex] = new short[count];

      int pos = 0;

      for (int i = 0; i < BlackjackGame.textData[tableIndex].length; i++) {
        if (BlackjackGame.textData[tableIndex][i] == 0) {
          BlackjackGame.textOffsets[tableIndex][pos++] = (short)(i + 1);
        }
      }
    }
  }

  static String getTableString(int tableIndex, int stringIndex) {
    // An index out of range gives an empty string. An entry holding only its terminator gives
    // "ERROR".
    if (stringIndex < 0 || stringIndex >= BlackjackGame.textOffsets[tableIndex].length) {
      return "";
    }

    // Each offset is the position just past an entry's terminator, so the previous offset is this
    // entry's start. For "Hi\0Yo\0" the offsets are {3, 6}, and entry 1 starts at 3 with length 6
    // - 3 - 1 = 2.
    int start = (stringIndex == 0) ? 0 : (BlackjackGame.textOffsets[tableIndex][stringIndex - 1] & 0xFFFF);
    int len = (BlackjackGame.textOffsets[tableIndex][stringIndex] & 0xFFFF) - start - 1;

    if (len == 0) {
      return "ERROR";
    }

    return new String(BlackjackGame.textData[tableIndex], start, len);
  }

  /**
   * Little-endian: the bytes 0x34, 0x12 give 0x1234.
   */
  static short readShort(byte[] data, int offset) {
    short lo = (short)(data[offset++] & 0xFF);
    short hi = (short)(data[offset] & 0xFF);

    return (short)(lo | (hi << 8));
  }

  /**
   * Little-endian, so the byte at offset is the lowest of the four.
   */
  static int readInt(byte[] data, int offset) {
    int out = 0;

    out |= data[offset++] & 0xFF;
    out |= (data[offset++] & 0xFF) << 8;
    out |= (data[offset++] & 0xFF) << 16;
    out |= (data[offset] & 0xFF) << 24;

    return out;
  }

  static void loadDataFile(String name, boolean preloadChunks) {
    if (BlackjackGame.openDataFile == name) {
      return;
    }

    closeDataFile();

    // The name is compared by reference, so only the same String instance that opened the current
    // file skips the reopen.
    BlackjackGame.openDataFile = name;

    try {
      BlackjackGame.dataStream = "".getClass().getResourceAsStream(name);
      // File header: a 16-bit little-endian chunk count, then one 32-bit little-endian offset per
      // entry. Chunk i spans offsets[i] to offsets[i+1], so the last offset only marks an end and
      // chunkCount - 1 chunks are readable.
      BlackjackGame.chunkCount = BlackjackGame.dataStream.read() & 0xFF;
      BlackjackGame.chunkCount += (BlackjackGame.dataStream.read() & 0xFF) << 8;
      BlackjackGame.chunkOffsets = new int[BlackjackGame.chunkCount];

      for (int i = 0; i < BlackjackGame.chunkCount; i++) {
        BlackjackGame.chunkOffsets[i] = BlackjackGame.dataStream.read() & 0xFF;
        BlackjackGame.chunkOffsets[i] += (BlackjackGame.dataStream.read() & 0xFF) << 8;
        BlackjackGame.chunkOffsets[i] += (BlackjackGame.dataStream.read() & 0xFF) << 16;
        BlackjackGame.chunkOffsets[i] += (BlackjackGame.dataStream.read() & 0xFF) << 24;
      }

      if (preloadChunks) {
        BlackjackGame.chunks = new byte[BlackjackGame.chunkCount][];

        // Chunks are read back to back from the stream, so their data must follow the header in
        // offset order.
        for (int i = 0; i < BlackjackGame.chunkCount - 1; i++) {
          int diff = BlackjackGame.chunkOffsets[i + 1] - BlackjackGame.chunkOffsets[i];

          if (diff > 0) {
            BlackjackGame.chunks[i] = new byte[diff];
            BlackjackGame.dataStream.read(BlackjackGame.chunks[i]);
          }
        }

        BlackjackGame.dataStream.close();

        BlackjackGame.dataStream = null;

        System.gc();
      } else {
        // Chunks are streamed in order on demand
        BlackjackGame.nextChunk = 0;
      }
    } catch (Exception exception) {}
    System.gc();
  }

  static void closeDataFile() {
    if (BlackjackGame.dataStream != null) {
      try {
        BlackjackGame.dataStream.close();
        BlackjackGame.dataStream = null;
      } catch (Exception exception) {}
    }

    BlackjackGame.openDataFile = null;
    BlackjackGame.chunkOffsets = null;
    BlackjackGame.chunks = (byte[][])null;
    BlackjackGame.chunkCount = 0;

    System.gc();
  }

  static void releaseChunk(int index) {
    // Only preloaded chunks can be dropped. The last offset is an end marker, so it has no chunk
    // of its own.
    if (index < 0 || index >= BlackjackGame.chunkCount - 1) {
      return;
    }

    if (BlackjackGame.chunks == null) {
      return;
    }

    BlackjackGame.chunks[index] = null;
  }

  static byte[] readChunk(int index) {
    byte[] out = null;

    if (index < 0 || index >= BlackjackGame.chunkCount - 1) {
      return null;
    }

    int size = BlackjackGame.chunkOffsets[index + 1] - BlackjackGame.chunkOffsets[index];

    // An empty chunk returns null and leaves the stream position and nextChunk unchanged.
    if (size == 0) {
      return null;
    }

    if (BlackjackGame.chunks == null) {
      try {
        // The stream only moves forward, so earlier chunks can no longer be read
        if (index < BlackjackGame.nextChunk) {
          return null;
        }

        // The stream sits at chunkOffsets[nextChunk], so the skip is relative to that. With
        // offsets {0, 100, 250, 400} and nextChunk 1, reading chunk 2 skips 150 bytes, reads 150
        // and leaves nextChunk at 3.
        int skip = BlackjackGame.chunkOffsets[index] - BlackjackGame.chunkOffsets[BlackjackGame.nextChunk];

        if (skip > 0) {
          BlackjackGame.dataStream.skip(skip);
        }

        out = new byte[size];
        BlackjackGame.dataStream.read(out);
        BlackjackGame.nextChunk = index + 1;
      } catch (Exception exception) {}
      System.gc();
    } else {
      out = BlackjackGame.chunks[index];
    }

    return out;
  }

  public static void updateTable() {
    BlackjackGame.refreshRequested = false;

    // Cheat keys: adjust the player's chips by 100
    if (BlackjackGame.cheatsEnabled && BlackjackGame.careerMode) {
      if (isKeyRepeated(128)) {
        BlackjackGame.seats[1][1] += 100;
        drawTopBar();
      } else if (isKeyRepeated(2)) {
        BlackjackGame.seats[1][1] -= 100;
        drawTopBar();
      }
    }

    switch (BlackjackGame.state) {
      case 100:
        prepareShoe();
        break;
      case 101:
        showTableHelp();
        break;
      case 102:
        updatePlayerTurn();
        break;
      case 103:
        updateDealerTurn();
        break;
      case 104:
        updatePayout();
        break;
      case 105:
        updateInsurance();
        break;
      case 106:
        updateSplit();
        break;
      case 107:
        if (!runDialog(BlackjackGame.dialogText, BlackjackGame.dialogType)) {
          // The dialog state returns to whichever state was pushed before it once the dialog
          // closes.
          BlackjackGame.state = BlackjackGame.popState();
        }
        break;
      case 108:
        drawTable();
        updateBonusRound();
        break;
      case 109:
        updateDoubleDown();
        break;
      case 110:
        updateRoundResult();
        break;
      case 111:
        updateDealing();
        break;
      case 113:
        updateGameOver();
        break;
      case 114:
        updateBetting();
        break;
      case 115:
        startNewHand();
        break;
      case 117:
        BlackjackGame.state = 121;
        BlackjackGame.stateStep = 0;
        break;
      case 121:
        loadTableStep();
        break;
      case 122:
        loadDataFile(BlackjackGame.pendingDataFile, BlackjackGame.pendingPreload);
        break;
      case 123:
        updateTableExit();
        break;
      case 124:
        updateTableMessage();
        break;
    }

    if (BlackjackGame.needsRepaint()) {
      redraw(true, true);
    }
  }

  private static void setupTable(int chips) {
    int type;

    // A table whose params[1] is 3 is always played as type 2, whatever params[3] holds.
    if (BlackjackGame.tableConfigs[BlackjackGame.selectedTable].params[1] != 3) {
      type = BlackjackGame.tableConfigs[BlackjackGame.selectedTable].params[3];
    } else {
      type = 2;
    }

    BlackjackGame.nextScreen = 1;

    if (BlackjackGame.tableParams == null) {
      BlackjackGame.tableParams = new int[12];
    }

    for (int i = 0; i < 12; i++) {
      BlackjackGame.tableParams[i] = BlackjackGame.tableConfigs[BlackjackGame.selectedTable].params[i];
    }

    if (!BlackjackGame.resumingGame) {
      // Resuming keeps the saved chip count.
      BlackjackGame.player.chips = chips;
    }

    BlackjackGame.tableType = type;

    switch (BlackjackGame.tableType) {
      case 0:
        BlackjackGame.minBet = BlackjackGame.tableConfigs[BlackjackGame.selectedTable].params[4];
        BlackjackGame.maxBet = BlackjackGame.tableConfigs[BlackjackGame.selectedTable].params[5];
        return;
      case 1:
        BlackjackGame.minBet = BlackjackGame.tableParams[4];
        BlackjackGame.maxBet = BlackjackGame.tableParams[5];
        BlackjackGame.startChips = BlackjackGame.tableParams[6];
        BlackjackGame.entryFee = BlackjackGame.tableParams[6];
        BlackjackGame.prize = BlackjackGame.tableParams[7];
        BlackjackGame.roundCount = BlackjackGame.tableParams[8];
        return;
      case 2:
        BlackjackGame.minBet = BlackjackGame.tableParams[5];
        BlackjackGame.maxBet = BlackjackGame.tableParams[6];
        BlackjackGame.startChips = BlackjackGame.tableParams[2];
        BlackjackGame.entryFee = BlackjackGame.tableParams[2];
        BlackjackGame.prize = BlackjackGame.tableParams[2];
        // Type 2 takes its round count from bits 4 to 7 of params[9], so 0x35 gives 3.
        BlackjackGame.roundCount = BlackjackGame.tableParams[9] >> 4 & 0xF;
        return;
      case 4:
        BlackjackGame.startChips = BlackjackGame.tableParams[6];
        BlackjackGame.defaultBet = BlackjackGame.tableParams[4];
        BlackjackGame.minBet = BlackjackGame.tableParams[4];
        BlackjackGame.maxBet = BlackjackGame.tableParams[5];
        // falls through
      case 3:
        BlackjackGame.roundCount = BlackjackGame.tableParams[8];
        BlackjackGame.entryFee = BlackjackGame.tableParams[6];
        BlackjackGame.prize = BlackjackGame.tableParams[7];
        break;
    }
  }

  private static void leaveTable() {
    // && binds tighter than ||, so this leaves the table for a type 2 table that has unlocked a
    // level, or whenever canContinue() fails.
    if (BlackjackGame.tableType == 2 && BlackjackGame.unlockedLevel != 0 || !canContinue()) {
      if (!BlackjackGame.careerMode) {
        returnToMenu();
        return;
      }

      BlackjackGame.state = 9;
      return;
    }

    nextTableRound();
  }

  // Loads the table one step per frame while drawing the progress bar
  private static void loadTableStep() {
    // Steps run up to 20, one per frame. Steps 18 and 19 match no case and only advance the
    // progress bar.
    BlackjackGame.drawProgress(BlackjackGame.stateStep, 20);

    switch (BlackjackGame.stateStep) {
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
        BlackjackGame.loadResource(BlackjackGame.stateStep);
        break;
      case 11:
        setupTable(BlackjackGame.player.chips);
        break;
      case 12:
        // Types 1, 3 and 4 charge the entry fee on a fresh start. A resumed game has already paid.
        if (!BlackjackGame.resumingGame && BlackjackGame.tableType != 0 && BlackjackGame.tableType != 2) {
          BlackjackGame.player.chips -= BlackjackGame.entryFee;
          BlackjackGame.chipsAtEntry = BlackjackGame.player.chips;
        }

        BlackjackGame.dealerAnim = new AnimatedSprite();
        // Themes count from 1, so theme 1 uses sprite 122.
        BlackjackGame.dealerAnim.sprite = loadSprite(122 + BlackjackGame.tableTheme - 1);
        BlackjackGame.cardAnim = new AnimatedSprite();
        BlackjackGame.cardAnim.sprite = loadSprite(121);
        break;
      case 13:
        if (BlackjackGame.tableBackground == null) {
          BlackjackGame.tableBackground = loadSprite(115);
        }
        break;
      case 14:
        if (BlackjackGame.shuffleAnim == null) {
          BlackjackGame.shuffleAnim = new AnimatedSprite();
          BlackjackGame.shuffleAnim.sprite = loadSprite(146);
        }
        break;
      case 15:
        if (BlackjackGame.effectAnim == null) {
          BlackjackGame.effectAnim = new AnimatedSprite();
          BlackjackGame.effectAnim.sprite = BlackjackGame.effectSprite;
        }

        // Every resource from the data file is loaded by this step, so the file can be closed.
        closeDataFile();
        break;
      case 16:
        if (BlackjackGame.handValues == null) {
          BlackjackGame.handValues = new int[11];
        }

        if (BlackjackGame.busted == null) {
          BlackjackGame.busted = new boolean[7];
        }

        if (BlackjackGame.stood == null) {
          BlackjackGame.stood = new boolean[7];
        }

        if (BlackjackGame.doubled == null) {
          BlackjackGame.doubled = new boolean[7];
        }

        if (BlackjackGame.insured == null) {
          BlackjackGame.insured = new boolean[4];
        }

        if (BlackjackGame.splitValues == null) {
          BlackjackGame.splitValues = new int[3];
        }

        if (BlackjackGame.splitBets == null) {
          BlackjackGame.splitBets = new int[3];
        }

        if (BlackjackGame.hands == null) {
          // Seven hands of 19 ints each. Slots 16 to 18 are cleared at the start of every hand.
          BlackjackGame.hands = new int[7][19];
        }

        if (!BlackjackGame.resumingGame) {
          for (int i = 0; i < 4; i++) {
            // Seat column 0 holds a character, with -1 meaning empty. Column 1 holds chips and
            // column 2 holds the bet.
            BlackjackGame.seats[i][0] = -1;
            BlackjackGame.seats[i][1] = 0;
          }
        }
        break;
      case 17:
        if (BlackjackGame.tableType == 1 && !BlackjackGame.resumingGame) {
          BlackjackGame.seats[0][0] = 0;
          BlackjackGame.seats[2][0] = 1;
          BlackjackGame.seats[0][1] = BlackjackGame.startChips;
          BlackjackGame.seats[2][1] = BlackjackGame.startChips;
        }

        if (BlackjackGame.tableType == 2 && !BlackjackGame.resumingGame) {
          BlackjackGame.seats[0][0] = BlackjackGame.currentLevel;
          BlackjackGame.seats[0][1] = BlackjackGame.startChips;
        }

        BlackjackGame.seats[1][0] = 4;
        BlackjackGame.seats[3][0] = 5;

        switch (BlackjackGame.tableType) {
          case 0:
            BlackjackGame.infoLine1 = getTableString(3, 89);
            BlackjackGame.infoLine2 = new StringBuffer().append(getTableString(3, 93)).append(" $").append(BlackjackGame.minBet)
                .append(" - ").append("$").append(BlackjackGame.maxBet).toString();
            BlackjackGame.seats[1][1] = BlackjackGame.player.chips;
            // The default bet is the midpoint of the limits rounded down to an even value. With
            // limits 10 and 500 the midpoint is 255, which becomes 254.
            BlackjackGame.seats[1][2] = ((BlackjackGame.minBet + BlackjackGame.maxBet) >> 1) & 0xFFFFFE;
            break;
          case 1:
            BlackjackGame.infoLine1 = new StringBuffer().append(getTableString(4, BlackjackGame.seats[0][0]))
                .append(getTableString(3, 90)).append(BlackjackGame.seats[0][1]).toString();
            BlackjackGame.infoLine2 = new StringBuffer().append(getTableString(3, 93)).append(" $").append(BlackjackGame.minBet)
                .append(" - ").append("$").append(BlackjackGame.maxBet).toString();

            if (!BlackjackGame.resumingGame) {
              BlackjackGame.seats[1][1] = BlackjackGame.startChips;
            }

            BlackjackGame.seats[1][2] = ((BlackjackGame.minBet + BlackjackGame.maxBet) >> 1) & 0xFFFFFE;
            break;
          case 2:
            BlackjackGame.infoLine1 = new StringBuffer().append(getTableString(4, BlackjackGame.seats[0][0]))
                .append(getTableString(3, 90)).append(BlackjackGame.seats[0][1]).toString();
            BlackjackGame.infoLine2 = new StringBuffer().append(getTableString(3, 93)).append(" $").append(BlackjackGame.minBet)
                .append(" - ").append("$").append(BlackjackGame.maxBet).toString();

            if (!BlackjackGame.resumingGame) {
              BlackjackGame.seats[1][1] = BlackjackGame.startChips;
            }

            BlackjackGame.seats[1][2] = ((BlackjackGame.minBet + BlackjackGame.maxBet) >> 1) & 0xFFFFFE;
            break;
          case 3:
            BlackjackGame.infoLine1 = getTableString(3, 80);
            BlackjackGame.infoLine2 = new StringBuffer().append(BlackjackGame.roundCount).append(" ").append(getTableString(4, 10))
                .append(": $").append(BlackjackGame.prize).toString();
            BlackjackGame.seats[1][1] = 10;
            BlackjackGame.seats[1][2] = 2;
            break;
          case 4:
            BlackjackGame.infoLine1 = getTableString(3, 81);
            BlackjackGame.infoLine2 = new StringBuffer().append(BlackjackGame.roundCount).append(" ").append(getTableString(4, 10))
                .append(": $").append(BlackjackGame.prize).toString();

            if (!BlackjackGame.resumingGame) {
              BlackjackGame.seats[1][1] = BlackjackGame.startChips;
            }

            BlackjackGame.seats[1][2] = BlackjackGame.defaultBet;
            break;
        }
        break;
      case 20:
        if (!BlackjackGame.resumingGame) {
          BlackjackGame.handCount = 0;
        }

        if ((BlackjackGame.options & 1) != 0) {
          // Option bit 1 sets the hand count to one below the round count, so only the final round
          // is left to play.
          BlackjackGame.handCount = BlackjackGame.roundCount - 1;
        }

        BlackjackGame.subStep = 0;
        BlackjackGame.stateStep = 0;
        BlackjackGame.state = 100;
        BlackjackGame.resumingGame = false;
        BlackjackGame.menuOpen = false;
        BlackjackGame.stateEntered = false;

        if (!BlackjackGame.careerMode) {
          BlackjackGame.storyActive = false;
        }

        BlackjackGame.onTableLoaded();
        break;
    }

    // This runs after every step, including step 20.
    BlackjackGame.stateStep++;
  }

  private static void prepareShoe() {
    if (BlackjackGame.subStep == 0) {
      // 6 decks × 13 ranks × 4 suits = 312 cards. Each card is the rank plus 16 × suit, so 0x2C is
      // rank 12 of suit 2.
      BlackjackGame.shoe = new byte[312];
      int pos = 0;

      // Six decks: ranks 1..13 in each of the four suits
      for (int deck = 0; deck < 6; deck++) {
        for (int rank = 1; rank < 14; rank++) {
          BlackjackGame.shoe[pos++] = (byte) rank;
          BlackjackGame.shoe[pos++] = (byte) (rank + 16);
          BlackjackGame.shoe[pos++] = (byte) (rank + 32);
          BlackjackGame.shoe[pos++] = (byte) (rank + 48);
        }
      }

      // A bet larger than the chips held drops to the chips rounded down to a multiple of minBet.
      // With 180 chips and a minBet of 25, the bet becomes 175.
      if (BlackjackGame.seats[1][1] < BlackjackGame.seats[1][2]) {
        BlackjackGame.seats[1][2] = BlackjackGame.seats[1][1] / BlackjackGame.minBet * BlackjackGame.minBet;
      }

      resetHands();
      BlackjackGame.subStep++;
      return;
    }

    // The preparing message stays up for nine frames before the help state.
    if (BlackjackGame.subStep < 10) {
      drawTable();
      BlackjackGame.drawMessageBox(BlackjackGame.smallFont, getTableString(3, 4), 3, 72, 39, 5, false);
      BlackjackGame.subStep++;
      return;
    }

    BlackjackGame.subStep = 0;
    BlackjackGame.state = 101;
  }

  private static void shuffleShoe() {
    for (int i = BlackjackGame.shoe.length - 1; i > 0; i--) {
      // >>> 1 clears the sign bit, so the index is never negative.
      int j = (BlackjackGame.random.nextInt() >>> 1) % i;
      byte card = BlackjackGame.shoe[j];
      BlackjackGame.shoe[j] = BlackjackGame.shoe[i];
      BlackjackGame.shoe[i] = card;
    }

    // Stacked deck: place a ten and an ace at the first dealt positions
    if ((BlackjackGame.options & 4) != 0) {
      if (BlackjackGame.tableType == 2) {
        BlackjackGame.shoe[4] = 10;
        BlackjackGame.shoe[1] = 1;
      } else if (BlackjackGame.tableType == 1) {
        BlackjackGame.shoe[5] = 10;
        BlackjackGame.shoe[1] = 1;
      } else {
        BlackjackGame.shoe[2] = 10;
        BlackjackGame.shoe[0] = 1;
      }
    }

    BlackjackGame.shoePosition = 0;
  }

  private static void seatRandomPlayers() {
    if (BlackjackGame.tableType == 0 && !BlackjackGame.resumingGame) {
      int character;

      // Each empty seat is filled on roughly a coin flip with a character from 0 to 3, never the
      // same as the other side seat. A new occupant starts with 100000 chips.
      if (BlackjackGame.seats[0][0] == -1 && BlackjackGame.random.nextInt() > 0
          && (character = (BlackjackGame.random.nextInt() >>> 1) % 4) != BlackjackGame.seats[2][0]) {
        BlackjackGame.seats[0][0] = character;
        BlackjackGame.seats[0][1] = 100000;
      }

      int otherCharacter;

      if (BlackjackGame.seats[2][0] == -1 && BlackjackGame.random.nextInt() > 0
          && (otherCharacter = (BlackjackGame.random.nextInt() >>> 1) % 4) != BlackjackGame.seats[0][0]) {
        BlackjackGame.seats[2][0] = otherCharacter;
        BlackjackGame.seats[2][1] = 100000;
      }
    }
  }

  private static void removeRandomPlayers() {
    if (BlackjackGame.tableType == 0 && !BlackjackGame.resumingGame) {
      // A zero remainder occurs for about one value in four regardless of sign, so each occupied
      // side seat leaves with roughly that chance.
      if (BlackjackGame.seats[0][0] != -1 && BlackjackGame.random.nextInt() % 4 == 0) {
        BlackjackGame.seats[0][0] = -1;
        BlackjackGame.seats[0][1] = 0;
      }

      if (BlackjackGame.seats[2][0] != -1 && BlackjackGame.random.nextInt() % 4 == 0) {
        BlackjackGame.seats[2][0] = -1;
        BlackjackGame.seats[2][1] = 0;
      }
    }
  }

  private static void startNewHand() {
    if (BlackjackGame.subStep == 0) {
      BlackjackGame.setSoftKeys(1);
      BlackjackGame.roundOver = false;
      resetHands();
      BlackjackGame.dealerVariant = (BlackjackGame.random.nextInt() >>> 1) % 4;
      BlackjackGame.insuranceOffered = false;
      BlackjackGame.subStep++;
      BlackjackGame.handCount++;
      BlackjackGame.dealPhase = 2;
      BlackjackGame.splitCount = 0;
      BlackjackGame.activeHand = -1;

      for (int i = 0; i < BlackjackGame.busted.length; i++) {
        BlackjackGame.busted[i] = false;
      }

      for (int i = 0; i < BlackjackGame.stood.length; i++) {
        BlackjackGame.stood[i] = false;
      }

      for (int i = 0; i < BlackjackGame.doubled.length; i++) {
        BlackjackGame.doubled[i] = false;
      }

      for (int i = 0; i < BlackjackGame.insured.length; i++) {
        BlackjackGame.insured[i] = false;
      }

      if (BlackjackGame.tableType == 0 && BlackjackGame.handCount > 1) {
        seatRandomPlayers();
        removeRandomPlayers();
      }

      if (BlackjackGame.tableType == 0 || BlackjackGame.tableType == 1 || BlackjackGame.tableType == 2) {
        for (int i = 0; i < 3; i++) {
          // A seat that can no longer cover the minimum bet is vacated.
          if (BlackjackGame.seats[i][1] < BlackjackGame.minBet) {
            BlackjackGame.seats[i][0] = -1;
          }
        }

        if (BlackjackGame.seats[1][1] < BlackjackGame.seats[1][2]) {
          BlackjackGame.seats[1][2] = BlackjackGame.seats[1][1] / BlackjackGame.minBet * BlackjackGame.minBet;
        }
      }

      shuffleShoe();

      for (int i = 0; i < 4; i++) {
        BlackjackGame.seats[i][3] = 0;
      }

      for (int i = 0; i < 7; i++) {
        int[] hand = BlackjackGame.hands[i];
        hand[18] = 0;
        hand[17] = 0;
        hand[16] = 0;
      }

      // The shuffle animation plays before the first hand and every fourth one
      if (BlackjackGame.handCount > 0 && BlackjackGame.handCount % 4 != 0) {
        BlackjackGame.subStep = 0;

        // Table types 3 and 4 skip betting and go straight to the bonus round state.
        if (BlackjackGame.tableType != 4 && BlackjackGame.tableType != 3) {
          startBetting();
          return;
        }

        BlackjackGame.state = 108;
        return;
      }

      BlackjackGame.shuffleAnim.setAnimation(25);
      BlackjackGame.shuffleAnim.x = 88;
      BlackjackGame.shuffleAnim.y = 102;
      BlackjackGame.shuffleAnim.frame = 0;
      return;
    }

    if (!BlackjackGame.shuffleAnim.isFinished()) {
      drawTable();
      BlackjackGame.drawMessageBox(BlackjackGame.smallFont, getTableString(3, 69), 3, 72, 39, 5, false);
      BlackjackGame.shuffleAnim.draw(BlackjackGame.graphics);
      return;
    }

    BlackjackGame.subStep = 0;

    if (BlackjackGame.tableType != 4 && BlackjackGame.tableType != 3) {
      startBetting();
      return;
    }

    BlackjackGame.state = 108;
  }

  private static void showTableHelp() {
    drawTable();

    // The help message is shown only once outside career mode
    if (!BlackjackGame.careerMode && (BlackjackGame.shownHints & 0x2000) == 0) {
      BlackjackGame.clearMessages();
      BlackjackGame.showMessage(new String[] {
        getTableString(3, 65)
      }, 38, 52, 100, 100, new int[] {
        1
      }, 1);
      BlackjackGame.shownHints |= 0x2000;
      return;
    }

    // Dealing waits until the message has fully closed.
    if (!BlackjackGame.messageVisible && !BlackjackGame.messageClosing) {
      BlackjackGame.state = 115;
    }
  }

  private static void clipTableArea() {
    // The table area runs from below the 17-pixel top bar to the bottom of the 176 × 204 screen.
    BlackjackGame.graphics.clipRect(0, 17, 176, 187);
  }

  private static void resetClip() {
    BlackjackGame.graphics.setClip(0, 0, 176, 204);
  }

  private static void drawTopBar() {
    BlackjackGame.graphics.setColor(0);
    BlackjackGame.graphics.fillRect(0, 0, 176, 17);
    BlackjackGame.graphics.setColor(10596833);
    BlackjackGame.graphics.fillRect(0, 16, 176, 1);

    if (BlackjackGame.tableType != 3) {
      BlackjackGame.numberFont.palette = 0;
      BlackjackGame.numberFont.drawString(BlackjackGame.graphics,
          new StringBuffer().append("$").append(BlackjackGame.seats[1][1]).toString(), 14, 4, 20);
      // The right-hand figure is the total stake: one bet per hand, counting split hands.
      BlackjackGame.numberFont.drawString(BlackjackGame.graphics,
          new StringBuffer().append("$").append((BlackjackGame.splitCount + 1) * BlackjackGame.seats[1][2]).toString(), 162, 4, 24);
      // Each theme's frames lie 47 apart in uiSprite.
      BlackjackGame.uiSprite.draw(BlackjackGame.graphics, 41 + (BlackjackGame.tableTheme - 1) * 47, 0, -1, 0, 0, 0);
      BlackjackGame.uiSprite.draw(BlackjackGame.graphics, 42 + (BlackjackGame.tableTheme - 1) * 47, 176, 0, 0, 0, 0);
    }
  }

  private static void drawBottomBar() {
    BlackjackGame.graphics.setColor(0);
    BlackjackGame.graphics.fillRect(0, 182, 176, 22);
    BlackjackGame.graphics.setColor(10596833);
    BlackjackGame.graphics.fillRect(0, 182, 176, 1);
    BlackjackGame.smallFont.drawString(BlackjackGame.graphics, BlackjackGame.infoLine1, 103, 185, 17);
    BlackjackGame.smallFont.drawString(BlackjackGame.graphics, BlackjackGame.infoLine2, 103, 195, 17);
  }

  private static void drawTable() {
    BlackjackGame.graphics.clipRect(0, 0, 176, 204);
    drawTopBar();
    clipTableArea();
    BlackjackGame.tableBackground.draw(BlackjackGame.graphics, 0, 0, 0, 0, 0, 0);

    if (BlackjackGame.seats[0][0] != -1) {
      // Each theme has 22 frames in playerSprites, and each character takes two of them.
      BlackjackGame.playerSprites.draw(BlackjackGame.graphics,
          BlackjackGame.seats[0][0] * 2 + 1 + (BlackjackGame.tableTheme - 1) * 22, 137, 75, 0, 0, 0);
    }

    if (BlackjackGame.seats[2][0] != -1) {
      BlackjackGame.playerSprites.draw(BlackjackGame.graphics,
          BlackjackGame.seats[2][0] * 2 + 1 + (BlackjackGame.tableTheme - 1) * 22, 0, 75, 0, 0, 0);
    }

    BlackjackGame.playerSprites.draw(BlackjackGame.graphics, 13 + (BlackjackGame.tableTheme - 1) * 22, 67, 17, 0, 0, 0);
    resetClip();

    if (BlackjackGame.tableType != 0 && BlackjackGame.state != 100) {
      drawTableOverlay(1, 20, 82, 15);
    }
  }
}
