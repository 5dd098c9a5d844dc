/*
 * Describes one sealed card in the warehouse: the card and its finish, plus the seal type,
 * difficulty, seed, final theme and node type, end pressure, turns, completed nodes, deck size,
 * creation time, source and where its seal sits. The compact constructor turns a null finish into
 * STANDARD and a null placement into the default, and clamps any other placement, so neither is
 * null afterwards.
 */
package org.elneren.infinite_card.card;

import java.util.UUID;

public record WarehouseSealedCard(
        UUID id,
        String cardId,
        CardFinish finish,
        String sealType,
        String difficulty,
        long seed,
        String finalTheme,
        String finalNodeType,
        int endPressure,
        int totalTurns,
        int completedNodes,
        int deckSize,
        long createdAtEpochMillis,
        String source,
        WarehouseSealPlacement placement
) {
    /**
     * Values meant for sealType and source; the record doesn't check that those fields use them.
     */
    public static final String SEAL_TYPE_ADVENTURE_CLEAR = "adventure_clear";
    public static final String SOURCE_CLEAR_REWARD = "clear_reward";
    public static final String SOURCE_BONUS_REWARD = "bonus_reward";

    /**
     * For callers without a placement; it passes the default placement, which the compact
     * constructor still runs through clamped(), leaving it unchanged since its values are within
     * bounds.
     */
    public WarehouseSealedCard(
            UUID id,
            String cardId,
            CardFinish finish,
            String sealType,
            String difficulty,
            long seed,
            String finalTheme,
            String finalNodeType,
            int endPressure,
            int totalTurns,
            int completedNodes,
            int deckSize,
            long createdAtEpochMillis,
            String source
    ) {
        this(
                id,
                cardId,
                finish,
                sealType,
                difficulty,
                seed,
                finalTheme,
                finalNodeType,
                endPressure,
                totalTurns,
                completedNodes,
                deckSize,
                createdAtEpochMillis,
                source,
                WarehouseSealPlacement.defaultPlacement()
        );
    }

    public WarehouseSealedCard {
        finish = finish == null ? CardFinish.STANDARD : finish;
        placement = placement == null ? WarehouseSealPlacement.defaultPlacement() : placement.clamped();
    }
}
