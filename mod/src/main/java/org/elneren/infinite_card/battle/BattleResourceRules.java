/*
 * Per-turn material rules: the material limit rises with the turn number, and recovery stays
 * constant.
 */
package org.elneren.infinite_card.battle;

public final class BattleResourceRules {
    public static final int MATERIAL_RECOVERY_PER_TURN = 2;

    private BattleResourceRules() {
    }

    /**
     * Example: turn 1 or lower gives 2, turns 2–3 give 3, turns 4–5 give 4, and turn 6 onward
     * gives 5.
     */
    public static int materialLimitForTurn(int turnNumber) {
        if (turnNumber <= 1) {
            return 2;
        }
        if (turnNumber <= 3) {
            return 3;
        }
        if (turnNumber <= 5) {
            return 4;
        }
        return 5;
    }

    public static int materialRecoveryForTurn(int turnNumber) {
        // turnNumber is ignored; every turn recovers the fixed amount.
        return MATERIAL_RECOVERY_PER_TURN;
    }
}
