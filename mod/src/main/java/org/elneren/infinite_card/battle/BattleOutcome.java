/*
 * Battle result; BattleEvent.battleEnded counts any value but VICTORY as the enemy's.
 */
package org.elneren.infinite_card.battle;

public enum BattleOutcome {
    ONGOING,
    VICTORY,
    DEFEAT
}
