final class UnitStats {

    boolean isPlayer;
    byte type;
    String name;

    int hp;
    int damageTaken;
    int count;
    int delta;
    int[] counters = new int[38]; 
    int[][][] stats;

    UnitStats(int typeIndex) {
        type = (byte) typeIndex;
        hp = GameUtils.unitHp[typeIndex];
        name = GameUtils.unitNames[typeIndex];
    }

    UnitStats(int hp, boolean isPlayer) {
        this.hp = hp;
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
        int rand = Math.abs(GameUtils.random.nextInt() % 200);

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
        if (!GameUtils.fullVision) {
            // moveCount is in 0..healRanges[action] and stays 0 under fullVision.
            moveCount = Math.abs(GameUtils.random.nextInt() % (GameUtils.healRanges[actionIndex] + 1));
        }

        int fireCount = Math.abs(GameUtils.random.nextInt() % (GameUtils.attackRanges[actionIndex] + 1));
        addEntry(actionIndex, moveCount, fireCount);
        int currentPlayer = GameUtils.currentPlayer;
        // simulate may change currentPlayer, so the value is saved above and restored after the
        // target is read.
        GameUtils.simulate(actionIndex, moveCount, fireCount);
        GameUtils.targetIndex = (GameUtils.currentPlayer == 0 ? (int) GameUtils.cachedValues[0] : -1);

        if (GameUtils.targetIndex != -1) {
            GameUtils.lastType = type;
        }

        GameUtils.currentPlayer = currentPlayer;
        int actionWeight = getWeight();
        // The weight is capped at hp, so applyHeal cannot take hp below zero here.
        if (actionWeight > hp) {
            actionWeight = hp;
        }

        applyHeal(actionWeight);

        if (stats == null) {
            allocStats();
        }

        // Indices must fit the shapes set in allocStats, e.g. action 2 allows moveCount < 8 and
        // fireCount < 26.
        stats[actionIndex][moveCount][fireCount] += actionWeight;
    }

    final void applyHeal(int health) {
        count += health;
        hp -= health;
        damageTaken += health;

        if (isPlayer) {
            stats[GameUtils.turnPlayer][GameUtils.turnRow][GameUtils.turnCol] += health;
        }

    }

    /**
     * Only the nonzero counter at selectedIndex is added back to hp, and delta becomes that
     * counter minus damageTaken, otherwise -damageTaken. Counters then clear and hp floors at 0.
     */
    final void endTurn() {
        for (int i = 0; i < counters.length; ++i) {
            if (i != GameUtils.selectedIndex || counters[i] == 0) {
                delta = -damageTaken;
            } else {
                delta = counters[i];
                hp += delta;
                delta -= damageTaken;
                break;
            }
        }

        for (int i = 0; i < counters.length; ++i) {
            counters[i] = 0;
        }

        if (hp < 0) {
            hp = 0;
        }

        damageTaken = 0;
    }

    final void reset() {
        damageTaken = 0;
        count = 0;
        delta = 0;
        counters = new int[38];
        removeEntries();
        stats = null;
    }

    private void removeEntries() {
        for (int i = 0; i < GameUtils.typeList.size(); ++i) {
            byte otherType = ((Byte) GameUtils.typeList.elementAt(i));
            if (otherType == type) {
                GameUtils.xList.removeElementAt(i);
                GameUtils.yList.removeElementAt(i);
                GameUtils.typeList.removeElementAt(i);
                // Steps back so the element shifted into slot i is checked too. The three vectors
                // stay parallel.
                --i;
            }
        }
    }

    static int getWeight() {
        return GameUtils.unitValues[4] * GameUtils.multipliers[GameUtils.multIndex[GameUtils.currentPlayer]];
    }

    /**
     * Records a position once and skips exact duplicates. Types other than 4 sit 2 lower.
     */
    final void addEntry(int xMove, int yMove, int index) {
        int x = GameUtils.computeX(xMove, yMove) - 1;
        int y = GameUtils.computeY(xMove, index) - 2;

        if (type != 4) {
            y += 2;
        }
        for (int i = 0; i < GameUtils.xList.size(); ++i) {

            int ax = ((Integer) GameUtils.xList.elementAt(i));
            int ay = ((Integer) GameUtils.yList.elementAt(i));

            if (x != ax || y != ay) {
                continue;
            } else {
                return;
            }
        }

        GameUtils.xList.addElement(new Integer(x));
        GameUtils.yList.addElement(new Integer(y));
        GameUtils.typeList.addElement(new Byte(type));
    }

    final void allocStats() {
        stats = new int[6][][];

        stats[0] = new int[3][1];
        stats[1] = new int[6][1];
        stats[2] = new int[8][26];
        stats[3] = new int[1][3];
        stats[4] = new int[3][1];
        stats[5] = new int[1][6];
    }
}
