/*
 * Fixed numbers for PvP duels; tick values use 20 ticks per second, so invites last 600 ticks and
 * turn actions and disconnect grace 1800 each. Material limits and recovery delegate to
 * BattleResourceRules, so duels follow the same material curve as normal battles.
 */
package org.elneren.infinite_card.pvp;

import org.elneren.infinite_card.battle.BattleResourceRules;

public final class PvpDuelRules {
    public static final int LANES = 4;
    public static final int PRESSURE_LIMIT = 10;
    public static final int OPENING_HAND_SIZE = 4;
    public static final int SECOND_PLAYER_SIDE_COMPENSATION = 1;
    public static final int INVITE_TIMEOUT_TICKS = 30 * 20;
    public static final int ACTION_TIMEOUT_TICKS = 90 * 20;
    public static final int DISCONNECT_GRACE_TICKS = 90 * 20;

    private PvpDuelRules() {}

    public static int materialLimitForTurn(int turnNumber) {
        return BattleResourceRules.materialLimitForTurn(turnNumber);
    }

    public static int materialRecoveryForTurn(int turnNumber) {
        return BattleResourceRules.materialRecoveryForTurn(turnNumber);
    }
}
