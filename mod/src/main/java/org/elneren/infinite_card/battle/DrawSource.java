/*
 * Names the two places a draw can come from: DECK and SIDE.
 */
package org.elneren.infinite_card.battle;

public enum DrawSource {
    DECK,
    SIDE
}
