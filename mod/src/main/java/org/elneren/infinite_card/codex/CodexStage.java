/*
 * Ordered visibility stages for codex cards; the declaration order matters because max and the
 * client's ordinal decoding both rely on it.
 */
package org.elneren.infinite_card.codex;

public enum CodexStage {
    HIDDEN,
    DISCOVERED,
    FULL;

    public boolean visible() {
        return this != HIDDEN;
    }

    public boolean full() {
        return this == FULL;
    }

    public static CodexStage max(CodexStage left, CodexStage right) {
        return left.ordinal() >= right.ordinal() ? left : right;
    }
}
