/*
 * Outcome of a duel command with a message; a null message becomes an empty string, so callers can
 * print it directly.
 */
package org.elneren.infinite_card.pvp;

public record PvpActionResult(boolean success, String message) {
    public static PvpActionResult ok(String message) {
        return new PvpActionResult(true, message == null ? "" : message);
    }

    public static PvpActionResult failure(String message) {
        return new PvpActionResult(false, message == null ? "" : message);
    }
}
