/*
 * Named stages of a battle, declared from INIT through ENDED.
 */
package org.elneren.infinite_card.battle;

public enum BattlePhase {
    INIT,
    DRAW,
    MAIN_ACTION,
    ENEMY_INTENT,
    ATTACK,
    RESOLVE,
    REWARD,
    ENDED
}
