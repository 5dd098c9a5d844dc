/*
 * Kinds of option effect, each made by one RunEventEffect factory.
 */
package org.elneren.infinite_card.adventure;

enum RunEventEffectType {
    GAIN_CARD_POOL,
    GAIN_CARD,
    NEXT_BATTLE_PRESSURE,
    NEXT_BATTLE_PRESSURE_BY_DEPTH,
    GAIN_GOLD,
    SET_FLAG
}
