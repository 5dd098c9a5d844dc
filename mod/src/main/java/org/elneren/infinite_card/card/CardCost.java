/*
 * Immutable cost triple whose compact constructor rejects any negative component with
 * IllegalArgumentException.
 */
package org.elneren.infinite_card.card;

public record CardCost(int materials, int sacrifices, int experience) {
    public static final CardCost FREE = new CardCost(0, 0, 0);

    public CardCost {
        if (materials < 0 || sacrifices < 0 || experience < 0) {
            throw new IllegalArgumentException("Card costs cannot be negative.");
        }
    }
}
