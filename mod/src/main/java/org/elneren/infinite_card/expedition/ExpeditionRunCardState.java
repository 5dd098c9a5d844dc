/*
 * Tracks one loot card's remaining uses in the current run and the tick when its cooldown ends.
 * canUse checks both, and consume spends a use and starts the cooldown.
 */
package org.elneren.infinite_card.expedition;

final class ExpeditionRunCardState {
    private final ExpeditionLootCardConfig config;
    private int remainingUses;
    private int cooldownUntilTick;

    ExpeditionRunCardState(ExpeditionLootCardConfig config) {
        this.config = config;
        // A new card gets at least one use even if usesPerRun is zero or negative; the restoring
        // constructors allow zero.
        this.remainingUses = Math.max(1, config.usesPerRun());
    }

    ExpeditionRunCardState(ExpeditionLootCardConfig config, int remainingUses) {
        this(config, remainingUses, 0);
    }

    ExpeditionRunCardState(ExpeditionLootCardConfig config, int remainingUses, int cooldownUntilTick) {
        this.config = config;
        this.remainingUses = Math.max(0, remainingUses);
        this.cooldownUntilTick = Math.max(0, cooldownUntilTick);
    }

    ExpeditionLootCardConfig config() {
        return config;
    }

    int remainingUses() {
        return remainingUses;
    }

    int cooldownUntilTick() {
        return cooldownUntilTick;
    }

    boolean canUse(int now) {
        return remainingUses > 0 && cooldownUntilTick <= now;
    }

    void consume(int now) {
        remainingUses = Math.max(0, remainingUses - 1);
        // Example: used at tick 100 with cooldownTicks 40, the card can be used again from tick
        // 140.
        cooldownUntilTick = now + Math.max(0, config.cooldownTicks());
    }

    void addUses(int uses) {
        remainingUses = Math.max(0, remainingUses + Math.max(0, uses));
    }
}
