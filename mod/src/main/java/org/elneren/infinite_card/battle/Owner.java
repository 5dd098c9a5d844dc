/*
 * The two sides of a battle; opponent returns the other one.
 */
package org.elneren.infinite_card.battle;

public enum Owner {
    PLAYER,
    ENEMY;

    public Owner opponent() {
        return this == PLAYER ? ENEMY : PLAYER;
    }
}
