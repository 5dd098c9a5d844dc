/*
 * Outcome of playing a card: a success flag and a message, where ok always reports "ok".
 */
package org.elneren.infinite_card.battle;

public record PlayCardResult(boolean success, String message) {
    public static PlayCardResult ok() {
        return new PlayCardResult(true, "ok");
    }

    public static PlayCardResult failure(String message) {
        return new PlayCardResult(false, message);
    }
}
