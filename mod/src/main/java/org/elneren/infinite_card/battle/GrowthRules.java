/*
 * Finds what a card grows into. Only cards carrying the GROWTH sigil qualify, the id must appear
 * in TARGETS (only tadpole to frog), and the target is looked up through BuiltinCards.find, so any
 * miss gives an empty Optional.
 */
package org.elneren.infinite_card.battle;

import java.util.Map;
import java.util.Optional;

import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.Sigil;

public final class GrowthRules {
    private static final Map<String, String> TARGETS = Map.of(
            "tadpole", "frog"
    );

    private GrowthRules() {
    }

    public static Optional<CardDefinition> targetFor(CardDefinition source) {
        if (!source.sigils().contains(Sigil.GROWTH)) {
            return Optional.empty();
        }
        String targetId = TARGETS.get(source.id());
        return targetId == null ? Optional.empty() : BuiltinCards.find(targetId);
    }
}
