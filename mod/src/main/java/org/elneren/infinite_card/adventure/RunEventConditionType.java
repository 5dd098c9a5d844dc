/*
 * Kinds of event condition; the library reads THEME with a theme, FLAG_ kinds with a flag, EVENT_
 * kinds with an event id, and all others with an integer.
 */
package org.elneren.infinite_card.adventure;

enum RunEventConditionType {
    MIN_DEPTH,
    MAX_DEPTH,
    MIN_EFFECTIVE_PRESSURE,
    MAX_EFFECTIVE_PRESSURE,
    MIN_DECK_SIZE,
    MAX_DECK_SIZE,
    MIN_ITEM_COUNT,
    MAX_ITEM_COUNT,
    MIN_DEATH_TRIGGER_COUNT,
    MAX_DEATH_TRIGGER_COUNT,
    MIN_BURNING_COUNT,
    MAX_BURNING_COUNT,
    MIN_LOW_COST_COUNT,
    MAX_LOW_COST_COUNT,
    THEME,
    FLAG_PRESENT,
    FLAG_ABSENT,
    EVENT_SEEN,
    EVENT_NOT_SEEN
}
