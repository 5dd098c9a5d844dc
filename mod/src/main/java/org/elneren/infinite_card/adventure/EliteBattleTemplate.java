/*
 * Validates and freezes an elite battle setup made of a theme, an id that is not blank, at least
 * two keywords and a deck that is not empty.
 */
package org.elneren.infinite_card.adventure;

import java.util.List;

import org.elneren.infinite_card.card.CardDefinition;

public record EliteBattleTemplate(
        BattleTheme theme,
        String id,
        List<String> keywords,
        List<CardDefinition> deck
) {
    public EliteBattleTemplate {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Elite template id cannot be blank.");
        }
        // Copying happens before the size checks, so they test the stored lists; a null list or
        // element throws NullPointerException from List.copyOf.
        keywords = List.copyOf(keywords);
        deck = List.copyOf(deck);
        if (keywords.size() < 2) {
            throw new IllegalArgumentException("Elite template needs at least two theme keywords.");
        }
        if (deck.isEmpty()) {
            throw new IllegalArgumentException("Elite template deck cannot be empty.");
        }
    }
}
