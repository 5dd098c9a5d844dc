/*
 * Tags that SigilRegistry attaches to sigils; one sigil can carry several at once.
 */
package org.elneren.infinite_card.card;

public enum SigilCategory {
    ATTACK_BOOST,
    ATTACK_STATUS,
    DEATH_TRIGGER,
    DEFENSE,
    MOBILITY,
    SUMMON,
    ECONOMY,
    BOARD_CONTROL,
    SCALING,
    TOKEN,
    BOSS_ITEM,
    PVE_ONLY,
    PVP_ALLOWED
}
