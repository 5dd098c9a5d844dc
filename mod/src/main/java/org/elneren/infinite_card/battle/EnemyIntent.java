/*
 * An enemy plan to put a card in a lane on a given turn. The compact constructor throws
 * IllegalArgumentException for cards that cannot enter the board, negative lanes or turns below 1;
 * it sets no upper lane bound.
 */
package org.elneren.infinite_card.battle;

import org.elneren.infinite_card.card.CardDefinition;

public record EnemyIntent(CardDefinition card, int lane, int turn) {
    public EnemyIntent {
        if (!card.canEnterBoard()) {
            throw new IllegalArgumentException("Enemy intent card must be able to enter the board.");
        }
        if (lane < 0) {
            throw new IllegalArgumentException("Enemy intent lane cannot be negative.");
        }
        if (turn < 1) {
            throw new IllegalArgumentException("Enemy intent turn must be positive.");
        }
    }
}
