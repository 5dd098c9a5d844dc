/*
 * Bundles a numeric id, a RestChoiceType, a card and a gold amount.
 */
package org.elneren.infinite_card.adventure;

import org.elneren.infinite_card.card.CardDefinition;

public record RestChoice(int id, RestChoiceType type, CardDefinition card, int gold) {
}
