/*
 * Every kind of BattleEvent; the DEATH_TRIGGER_ values are built through BattleEvent.deathTrigger,
 * which takes the type as an argument.
 */
package org.elneren.infinite_card.battle;

public enum BattleEventType {
    TURN_END,
    ATTACK_START,
    HIT,
    DIRECT_HIT,
    POISON,
    WITHER,
    CURSE,
    MIRE,
    STATUS_CLEARED,
    WEBBED,
    WEB_SKIP,
    BURN,
    SIGIL_APPLIED,
    GROWTH,
    TRANSFORM,
    UNIT_DIED,
    SUMMON,
    BLINK,
    INSTABILITY_SHIFT,
    DEATH_TRIGGER_EXPLODE,
    DEATH_TRIGGER_SPLIT,
    DEATH_TRIGGER_INFEST,
    DEATH_TRIGGER_RESOURCE,
    PRESSURE_CHANGED,
    BATTLE_ENDED
}
