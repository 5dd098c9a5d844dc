/*
 * Battle modifiers that BattleAffixRules turns into enemy deck changes, each holding a fixed
 * danger value.
 */
package org.elneren.infinite_card.battle;

public enum BattleAffix {
    NONE(0),
    HORDE(2),
    REINFORCEMENTS(1),
    RICH_VEIN(1);

    private final int danger;

    BattleAffix(int danger) {
        this.danger = danger;
    }

    public int danger() {
        return danger;
    }
}
