/**
 * Keeps one seat's money and stakes for a betting turn, built either from the rival tables by
 * index or, with type 4, from a sum. planTurn picks a random cell, records its marker in the
 * shared xList, yList and typeList, and stakes a chip through placeBet. endTurn settles against
 * payouts and GameCanvas.winningPocket, and reset clears the turn and removes markers of this
 * type. bets must be created by prepare before a player's placeBet indexes it.
 */
final class Rule {

    boolean isPlayer;
    byte type;
    String name;

    int money;
    int unsettledStake;
    int totalBet;
    int delta;
    /**
     * Amount returned per pocket index; endTurn reads only the entry at winningPocket and then
     * zeroes all 38.
     */
    int[] payouts = new int[38]; 
    /**
     * Stake per area, column and row, in the shapes set by prepare; null until prepare runs and
     * again after reset.
     */
    int[][][] bets;

    Rule(int typeIndex) {
        type = (byte) typeIndex;
        money = GameCanvas.rivalMoney[typeIndex];
        name = GameCanvas.rivalNames[typeIndex];
    }

    Rule(int money, boolean isPlayer) {
        this.money = money;
        this.isPlayer = isPlayer;
        type = 4;

        if (isPlayer) {
            name = "You";
        }
    }

    final void planTurn() {
        int area = 2;
        // rand is in 0..199. Areas 1, 3, 4 and 5 each get 10 values (5%), and area 2 gets the
        // rest (80%).
        int rand = Math.abs(GameCanvas.random.nextInt() % 200);

        if (rand < 10) {
            area = 2;
        } else if (rand < 20) {
            area = 1;
        } else if (rand < 30) {
            area = 3;
        } else if (rand < 40) {
            area = 4;
        } else if (rand < 50) {
            area = 5;
        }

        int col = 0;
        if (!GameCanvas.fullVision) {
            // col is in 0..areaMaxX[area] and stays 0 under fullVision.
            col = Math.abs(GameCanvas.random.nextInt() % (GameCanvas.areaMaxX[area] + 1));
        }

        // The row is drawn even under fullVision, in 0..areaMaxY[area].
        int row = Math.abs(GameCanvas.random.nextInt() % (GameCanvas.areaMaxY[area] + 1));
        addEntry(area, col, row);
        int currentPlayer = GameCanvas.currentPlayer;
        // currentPlayer is saved above and restored after the target is read.
        GameStateRouter.markPockets(area, col, row);
        // A target pocket is taken only when currentPlayer reads 0 after markPockets; otherwise
        // targetIndex is -1 and lastType keeps its value.
        GameCanvas.targetIndex = (GameCanvas.currentPlayer == 0 ? (int) GameCanvas.coveredPockets[0] : -1);

        if (GameCanvas.targetIndex != -1) {
            GameCanvas.lastType = type;
        }

        GameCanvas.currentPlayer = currentPlayer;
        int chip = getChipValue();
        // The chip is capped at money, so placeBet cannot take money below zero here.
        if (chip > money) {
            chip = money;
        }

        if (bets == null) {
            prepare();
        }

        placeBet(chip);

        // Indices must fit the shapes set in prepare, e.g. area 2 allows col < 8 and
        // row < 26.
        bets[area][col][row] += chip;
    }

    /**
     * Moves amount from money into both totalBet and unsettledStake; for the user the cursor cell
     * gains it too, so bets must already exist.
     */
    final void placeBet(int amount) {
        totalBet += amount;
        money -= amount;
        unsettledStake += amount;

        if (isPlayer) {
            bets[GameCanvas.cursorArea][GameCanvas.cursorX][GameCanvas.cursorY] += amount;
        }

    }

    /**
     * Only the nonzero payout at winningPocket is added back to money, and delta becomes that
     * payout minus unsettledStake, otherwise -unsettledStake. Payouts then clear and money floors at 0.
     */
    final void endTurn() {
        for (int i = 0; i < payouts.length; ++i) {
            // With winningPocket 5, payouts[5] 60 and a stake of 20, money gains 60 and delta is
            // 40; a zero payout there leaves delta at -20.
            if (i != GameCanvas.winningPocket || payouts[i] == 0) {
                delta = -unsettledStake;
            } else {
                delta = payouts[i];
                money += delta;
                delta -= unsettledStake;
                break;
            }
        }

        for (int i = 0; i < payouts.length; ++i) {
            payouts[i] = 0;
        }

        if (money < 0) {
            money = 0;
        }

        unsettledStake = 0;
    }

    final void reset() {
        unsettledStake = 0;
        totalBet = 0;
        delta = 0;
        payouts = new int[38];
        removeEntries();
        bets = null;
    }

    private void removeEntries() {
        for (int i = 0; i < GameCanvas.typeList.size(); ++i) {
            byte otherType = ((Byte) GameCanvas.typeList.elementAt(i));
            if (otherType == type) {
                GameCanvas.xList.removeElementAt(i);
                GameCanvas.yList.removeElementAt(i);
                GameCanvas.typeList.removeElementAt(i);
                // Steps back after a removal so the element shifted into slot i is not skipped;
                // the three lists are removed in step.
                --i;
            }
        }
    }

    static int getChipValue() {
        // Chip for the seat GameCanvas.currentPlayer points to, not necessarily this one:
        // unitValues[4] times that seat's multiplier.
        return GameCanvas.unitValues[4] * GameCanvas.multipliers[GameCanvas.multIndex[GameCanvas.currentPlayer]];
    }

    final void addEntry(int area, int col, int row) {
        int x = BlackjackTable.computeX(area, col) - 1;
        int y = BlackjackTable.computeY(area, row) - 2;

        // Type 4 markers keep the -2 offset; other types cancel it and sit two pixels lower.
        if (type != 4) {
            y += 2;
        }
        for (int i = 0; i < GameCanvas.xList.size(); ++i) {

            int ax = ((Integer) GameCanvas.xList.elementAt(i));
            int ay = ((Integer) GameCanvas.yList.elementAt(i));

            // A marker already at the same spot, of any type, stops the add, so a later seat on
            // that cell adds nothing.
            if (x != ax || y != ay) {
                continue;
            } else {
                return;
            }
        }

        GameCanvas.xList.addElement(new Integer(x));
        GameCanvas.yList.addElement(new Integer(y));
        GameCanvas.typeList.addElement(new Byte(type));
    }

    final void prepare() {
        bets = new int[6][][];

        // Shapes per area: 3x1, 6x1, 8x26, 1x3, 3x1 and 1x6; any column and row used with bets
        // must stay inside these.
        bets[0] = new int[3][1];
        bets[1] = new int[6][1];
        bets[2] = new int[8][26];
        bets[3] = new int[1][3];
        bets[4] = new int[3][1];
        bets[5] = new int[1][6];
    }
}
