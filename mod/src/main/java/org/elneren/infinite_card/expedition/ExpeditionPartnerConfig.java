/*
 * Settings for an identity's partner entity: health, following and combat ranges, and an optional
 * autonomous effect with its cooldown, charge time, range and damage.
 */
package org.elneren.infinite_card.expedition;

public record ExpeditionPartnerConfig(
        String entityId,
        String name,
        double maxHealth,
        double followDistance,
        double teleportDistance,
        double followSpeed,
        double aggroRange,
        double attackDamage,
        String autonomousEffect,
        int autonomousCooldownTicks,
        int autonomousChargeTicks,
        double autonomousRange,
        double autonomousTriggerRange,
        float autonomousDamage,
        double autonomousRadius,
        double preferredMinRange,
        double preferredMaxRange
) {
    public ExpeditionPartnerConfig {
        // A null effect becomes empty, so hasAutonomousEffect compares without case and a null
        // argument never matches.
        autonomousEffect = autonomousEffect == null ? "" : autonomousEffect;
    }

    public boolean hasAutonomousEffect(String effect) {
        return effect != null && effect.equalsIgnoreCase(autonomousEffect);
    }
}
