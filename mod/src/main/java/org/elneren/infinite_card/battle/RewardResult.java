/*
 * Outcome of a reward: ok carries the added card and a deck message, while failure carries only
 * the message and a null card.
 */
package org.elneren.infinite_card.battle;

import org.elneren.infinite_card.card.CardDefinition;

public record RewardResult(boolean success, String message, CardDefinition card) {
    public static RewardResult ok(CardDefinition card) {
        return new RewardResult(true, "Added " + card.id() + " to your deck.", card);
    }

    public static RewardResult failure(String message) {
        return new RewardResult(false, message, null);
    }
}
