/*
 * Holds the fixed numbers for PvP duels: board lanes, deck and hand sizes, per-card copy limits
 * and timeouts counted in ticks. It also passes material questions through to BattleResourceRules.
 * PvpDeckRegistry and PvpPresetDecks both check decks against the size and copy-limit values
 * defined here.
 */
package org.elneren.infinite_card.pvp;

import org.elneren.infinite_card.battle.BattleResourceRules;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardRarity;

public final class PvpDuelRules {
    public static final int LANES = 4;
    public static final int PRESSURE_LIMIT = 10;

    public static final int OPENING_HAND_SIZE = 4;
    public static final int MAIN_DECK_SIZE = 12;
    public static final int SIDE_DECK_SIZE = 8;

    public static final int COMMON_COPY_LIMIT = 3;
    public static final int UNCOMMON_COPY_LIMIT = 2;
    public static final int RARE_COPY_LIMIT = 1;
    public static final int CHICKEN_COPY_LIMIT = 6;

    public static final int SECOND_PLAYER_CHICKEN_COMPENSATION = 1;
    public static final int INVITE_TIMEOUT_TICKS = 600;
    public static final int ACTION_TIMEOUT_TICKS = 1_800;
    public static final int DISCONNECT_GRACE_TICKS = 1_800;

    private PvpDuelRules() {
    }

    /**
     * Delegates, so PvP uses the same material curve as BattleResourceRules.
     */
    public static int materialLimitForTurn(int turnNumber) {
        return BattleResourceRules.materialLimitForTurn(turnNumber);
    }

    public static int materialRecoveryForTurn(int turnNumber) {
        return BattleResourceRules.materialRecoveryForTurn(turnNumber);
    }

    /**
     * BOSS maps to 0, so a boss card is over its limit with even one copy.
     */
    public static int copyLimit(CardRarity rarity) {
        return switch (rarity) {
            case COMMON -> COMMON_COPY_LIMIT;
            case UNCOMMON -> UNCOMMON_COPY_LIMIT;
            case RARE -> RARE_COPY_LIMIT;
            case BOSS -> 0;
        };
    }

    /**
     * The chicken is checked by id before rarity, which gives it a limit of 6 no matter what its
     * rarity is. A null card gives 0. An uncommon card gives 2.
     */
    public static int copyLimit(CardDefinition card) {
        if (card != null && card.id().equals(BuiltinCards.CHICKEN.id())) {
            return CHICKEN_COPY_LIMIT;
        }
        return card == null ? 0 : copyLimit(card.rarity());
    }
}
