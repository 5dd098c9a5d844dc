/*
 * Kinds of adventure node; BattleAffixSelector gives BOSS, START, EVENT and REST no affix.
 */
package org.elneren.infinite_card.adventure;

public enum AdventureNodeType {
    START,
    BATTLE,
    ELITE,
    BOSS,
    EVENT,
    REST
}
