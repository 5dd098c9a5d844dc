/*
 * Lists the bosses; BossAddWaveRules registers a schedule for each constant.
 */
package org.elneren.infinite_card.battle;

public enum BossKind {
    GHAST,
    WARDEN,
    WITHER,
    ENDER_DRAGON
}
