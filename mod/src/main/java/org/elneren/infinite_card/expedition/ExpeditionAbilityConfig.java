/*
 * Holds one expedition ability's settings as an immutable record; only effect is normalized, and
 * isAbility classifies the entry by its type string.
 */
package org.elneren.infinite_card.expedition;

public record ExpeditionAbilityConfig(
        String id,
        String type,
        String name,
        String itemId,
        String effect,
        int cooldownTicks,
        double targetRange,
        double targetConeDot,
        int playerBuffTicks,
        int strengthAmplifier,
        int speedAmplifier,
        boolean explosionImmunity,
        double knockbackResistance,
        double playerBlastRadius,
        float playerBlastDamage,
        double partnerLungeSpeed,
        float partnerAttackDamage,
        double partnerBlastRadius
) {
    /**
     * A null or blank effect defaults to lunge_bite.
     */
    public ExpeditionAbilityConfig {
        effect = effect == null || effect.isBlank() ? "lunge_bite" : effect;
    }

    /**
     * Case-insensitive, so ABILITY also matches; a null type gives false.
     */
    public boolean isAbility() {
        return "ability".equalsIgnoreCase(type);
    }
}
