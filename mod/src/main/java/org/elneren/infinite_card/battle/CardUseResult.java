/*
 * Reports a card-use outcome as a success flag plus a message for either case.
 */
package org.elneren.infinite_card.battle;

public record CardUseResult(boolean success, String message) {
    public static CardUseResult ok(String message) {
        return new CardUseResult(true, message);
    }

    public static CardUseResult failure(String message) {
        return new CardUseResult(false, message);
    }
}
