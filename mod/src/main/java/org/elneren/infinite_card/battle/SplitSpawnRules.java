/*
 * Chooses the unit a splitting card leaves behind: the magma cube id yields the magma cubelet, and
 * any other id, null included, yields the slimelet.
 */
package org.elneren.infinite_card.battle;

import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;

public final class SplitSpawnRules {
    private SplitSpawnRules() {
    }

    public static CardDefinition splitSpawnFor(String cardId) {
        if (BuiltinCards.MAGMA_CUBE.id().equals(cardId)) {
            return BuiltinCards.MAGMA_CUBELET;
        }
        return BuiltinCards.SLIMELET;
    }
}
