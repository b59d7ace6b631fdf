final class BlackjackTable {

    // -- Difficulty --

    // Sets the table limits for the current balance, then updates the bet range text, stats and warning flags
    static final void updateDifficulty() {
        // A zero or negative balance leaves every limit, label, stat and flag as it was.
        if (BlackjackGame.wallet.balance <= 0) return;
        // Each tier's upper bound is inclusive, so a balance of 100 uses this tier and 101 uses
        // the next.
        if (BlackjackGame.wallet.balance <= 100) {
            BlackjackGame.levels[0].values[4] = 2;
            BlackjackGame.levels[1].values[4] = 2;
            BlackjackGame.levels[1].values[5] = 100;
            BlackjackGame.levels[2].values[4] = 1;
            BlackjackGame.levels[2].values[9] = 1;
        } else if (BlackjackGame.wallet.balance <= 300) {
            BlackjackGame.levels[0].values[4] = 5;
            BlackjackGame.levels[1].values[4] = 4;
            BlackjackGame.levels[1].values[5] = 300;
            BlackjackGame.levels[2].values[4] = 60;
            BlackjackGame.levels[2].values[9] = 5;
        } else if (BlackjackGame.wallet.balance <= 500) {
            BlackjackGame.levels[0].values[4] = 10;
            BlackjackGame.levels[1].values[4] = 10;
            BlackjackGame.levels[1].values[5] = 500;
            BlackjackGame.levels[2].values[4] = 100;
            BlackjackGame.levels[2].values[9] = 6;
        } else if (BlackjackGame.wallet.balance <= 1000) {
            BlackjackGame.levels[0].values[4] = 20;
            BlackjackGame.levels[1].values[4] = 20;
            BlackjackGame.levels[1].values[5] = 1000;
            BlackjackGame.levels[2].values[4] = 200;
            BlackjackGame.levels[2].values[9] = 8;
        } else if (BlackjackGame.wallet.balance <= 2000) {
            BlackjackGame.levels[0].values[4] = 50;
            BlackjackGame.levels[1].values[4] = 100;
            BlackjackGame.levels[1].values[5] = 2000;
            BlackjackGame.levels[2].values[4] = 400;
            BlackjackGame.levels[2].values[9] = 1;
        } else if (BlackjackGame.wallet.balance <= 4000) {
            BlackjackGame.levels[0].values[4] = 100;
            BlackjackGame.levels[1].values[4] = 200;
            BlackjackGame.levels[1].values[5] = 4000;
            BlackjackGame.levels[2].values[4] = 800;
            BlackjackGame.levels[2].values[9] = 1;
        } else if (BlackjackGame.wallet.balance <= 6000) {
            BlackjackGame.levels[0].values[4] = 200;
            BlackjackGame.levels[1].values[4] = 300;
            BlackjackGame.levels[1].values[5] = 6000;
            BlackjackGame.levels[2].values[4] = 1200;
            BlackjackGame.levels[2].values[9] = 5;
        } else if (BlackjackGame.wallet.balance <= 8000) {
            BlackjackGame.levels[0].values[4] = 500;
            BlackjackGame.levels[1].values[4] = 500;
            BlackjackGame.levels[1].values[5] = 8000;
            BlackjackGame.levels[2].values[4] = 1600;
            BlackjackGame.levels[2].values[9] = 6;
        } else if (BlackjackGame.wallet.balance <= 12000) {
            BlackjackGame.levels[0].values[4] = 1000;
            BlackjackGame.levels[1].values[4] = 800;
            BlackjackGame.levels[1].values[5] = 12000;
            BlackjackGame.levels[2].values[4] = 2400;
            BlackjackGame.levels[2].values[9] = 8;
        } else if (BlackjackGame.wallet.balance <= 25000) {
            BlackjackGame.levels[0].values[4] = 2000;
            BlackjackGame.levels[1].values[4] = 1500;
            BlackjackGame.levels[1].values[5] = 24000;
            BlackjackGame.levels[2].values[4] = 5000;
            BlackjackGame.levels[2].values[9] = 1;
        } else {
            BlackjackGame.levels[0].values[4] = 5000;
            BlackjackGame.levels[1].values[4] = 2000;
            BlackjackGame.levels[1].values[5] = 20000000;
            BlackjackGame.levels[2].values[4] = 8000;
            BlackjackGame.levels[2].values[9] = 1;
        }

        // Drop the cached data if level 0's limit differs from the stored one
        if (BlackjackGame.lastLimits != null && BlackjackGame.lastLimits[4] != BlackjackGame.levels[0].values[4]) {
            BlackjackGame.strategyCache = null;
            resetLinks();
        }

        // Apply limits and recompute display values
        BlackjackGame.refreshLimits();
        // These are read only after refreshLimits runs, so they reflect whatever it applies to
        // level 1.
        BlackjackGame.minBet = BlackjackGame.levels[1].values[4];
        BlackjackGame.maxBet = BlackjackGame.levels[1].values[5];
        BlackjackGame.rangeLabel = getTableString(3, 89);
        BlackjackGame.rangeText = new StringBuffer().append(getTableString(3, 93)).append("$").append(BlackjackGame.minBet).append(" - ").append("$").append(BlackjackGame.maxBet).toString();
        // Balance and the even-rounded midpoint of the bet range
        BlackjackGame.stats[1][1] = BlackjackGame.wallet.balance;
        // Addition binds before the shift and the shift before the mask, so this is ((min + max)
        // >> 1) with the lowest bit cleared. For example, 2 and 100 give 102 >> 1 = 51, which
        // becomes 50.
        BlackjackGame.stats[1][2] = BlackjackGame.minBet + BlackjackGame.maxBet >> 1 & 0xFFFFFE;

        // selectedLevel must index into levels, and this reads the limit just set for that level.
        BlackjackGame.currentLimit = BlackjackGame.levels[BlackjackGame.selectedLevel].values[4];

        // Flag each level whose limit is above the balance
        BlackjackGame.warningFlags = 0x0;
        if (BlackjackGame.wallet.balance < BlackjackGame.levels[0].values[4]) BlackjackGame.warningFlags |= 0x2;
        if (BlackjackGame.wallet.balance < BlackjackGame.levels[1].values[4]) BlackjackGame.warningFlags |= 0x4;
        if (BlackjackGame.wallet.balance < BlackjackGame.levels[2].values[4]) BlackjackGame.warningFlags |= 0x8;
        // This runs last so it sees the final min/max bets and the warning flags.
        BlackjackGame.recalculateBets();
    }

}
