final class Rule {

    boolean isPlayer;
    byte type;
    String name;

    int money;
    int damageTaken;
    int totalBet;
    int delta;
    int[] counters = new int[38]; 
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
        int actionIndex = 2;
        // rand is in 0..199. Actions 1, 3, 4 and 5 each get 10 values (5%), and action 2 gets the
        // rest (80%).
        int rand = Math.abs(GameCanvas.random.nextInt() % 200);

        if (rand < 10) {
            actionIndex = 2;
        } else if (rand < 20) {
            actionIndex = 1;
        } else if (rand < 30) {
            actionIndex = 3;
        } else if (rand < 40) {
            actionIndex = 4;
        } else if (rand < 50) {
            actionIndex = 5;
        }

        int moveCount = 0;
        if (!GameCanvas.fullVision) {
            // moveCount is in 0..healRanges[action] and stays 0 under fullVision.
            moveCount = Math.abs(GameCanvas.random.nextInt() % (GameCanvas.areaMaxX[actionIndex] + 1));
        }

        int fireCount = Math.abs(GameCanvas.random.nextInt() % (GameCanvas.areaMaxY[actionIndex] + 1));
        addEntry(actionIndex, moveCount, fireCount);
        int currentPlayer = GameCanvas.currentPlayer;
        // decodeBet may change currentPlayer, so the value is saved above and restored after the
        // target is read.
        GameCanvas.decodeBet(actionIndex, moveCount, fireCount);
        GameCanvas.targetIndex = (GameCanvas.currentPlayer == 0 ? (int) GameCanvas.coveredPockets[0] : -1);

        if (GameCanvas.targetIndex != -1) {
            GameCanvas.lastType = type;
        }

        GameCanvas.currentPlayer = currentPlayer;
        int actionWeight = getWeight();
        // The weight is capped at money, so applyHeal cannot take money below zero here.
        if (actionWeight > money) {
            actionWeight = money;
        }

        if (bets == null) {
            prepare();
        }

        applyHeal(actionWeight);

        // Indices must fit the shapes set in prepare, e.g. action 2 allows moveCount < 8 and
        // fireCount < 26.
        bets[actionIndex][moveCount][fireCount] += actionWeight;
    }

    final void applyHeal(int health) {
        totalBet += health;
        money -= health;
        damageTaken += health;

        if (isPlayer) {
            bets[GameCanvas.cursorArea][GameCanvas.cursorX][GameCanvas.cursorY] += health;
        }

    }

    /**
     * Only the nonzero counter at winningPocket is added back to money, and delta becomes that
     * counter minus damageTaken, otherwise -damageTaken. Counters then clear and money floors at 0.
     */
    final void endTurn() {
        for (int i = 0; i < counters.length; ++i) {
            if (i != GameCanvas.winningPocket || counters[i] == 0) {
                delta = -damageTaken;
            } else {
                delta = counters[i];
                money += delta;
                delta -= damageTaken;
                break;
            }
        }

        for (int i = 0; i < counters.length; ++i) {
            counters[i] = 0;
        }

        if (money < 0) {
            money = 0;
        }

        damageTaken = 0;
    }

    final void reset() {
        damageTaken = 0;
        totalBet = 0;
        delta = 0;
        counters = new int[38];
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
                // Steps back so the element shifted into slot i is checked too. The three vectors
                // stay parallel.
                --i;
            }
        }
    }

    static int getWeight() {
        return GameCanvas.unitValues[4] * GameCanvas.multipliers[GameCanvas.multIndex[GameCanvas.currentPlayer]];
    }

    /**
     * Records a position once and skips exact duplicates. Types other than 4 sit 2 lower.
     */
    final void addEntry(int xMove, int yMove, int index) {
        int x = BlackjackTable.computeX(xMove, yMove) - 1;
        int y = BlackjackTable.computeY(xMove, index) - 2;

        if (type != 4) {
            y += 2;
        }
        for (int i = 0; i < GameCanvas.xList.size(); ++i) {

            int ax = ((Integer) GameCanvas.xList.elementAt(i));
            int ay = ((Integer) GameCanvas.yList.elementAt(i));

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

        bets[0] = new int[3][1];
        bets[1] = new int[6][1];
        bets[2] = new int[8][26];
        bets[3] = new int[1][3];
        bets[4] = new int[3][1];
        bets[5] = new int[1][6];
    }
}
