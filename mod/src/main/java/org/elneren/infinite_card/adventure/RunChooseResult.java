/*
 * Result of a run choice: ok sets success with message, detail and node; failure keeps only the
 * message, with empty detail and null node.
 */
package org.elneren.infinite_card.adventure;

public record RunChooseResult(boolean success, String message, String detail, AdventureNode node) {
    public static RunChooseResult ok(String message, String detail, AdventureNode node) {
        return new RunChooseResult(true, message, detail, node);
    }

    public static RunChooseResult failure(String message) {
        return new RunChooseResult(false, message, "", null);
    }
}
