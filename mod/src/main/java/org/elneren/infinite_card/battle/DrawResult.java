/*
 * Outcome of a draw: a success flag, a message and the card. ok builds the message from the card
 * id and source text; failure leaves the card null.
 */
package org.elneren.infinite_card.battle;

import org.elneren.infinite_card.card.CardDefinition;

public record DrawResult(boolean success, String message, CardDefinition card) {
    public static DrawResult ok(CardDefinition card, String source) {
        return new DrawResult(true, "Drew " + card.id() + " from " + source + ".", card);
    }

    public static DrawResult failure(String message) {
        return new DrawResult(false, message, null);
    }
}
