/*
 * Data for a loot card found on an expedition; its type string, compared without case, makes it a
 * partner, trick or function card.
 */
package org.elneren.infinite_card.expedition;

public record ExpeditionLootCardConfig(
        String id,
        String type,
        String name,
        String itemId,
        int weight,
        int usesPerRun,
        int cooldownTicks,
        String effect,
        String entityId,
        double amount,
        double partnerAmount,
        double radius,
        double selfDamage,
        int shopPrice
) {
    public boolean isPartner() {
        return "partner".equalsIgnoreCase(type);
    }

    public boolean isTrick() {
        return "trick".equalsIgnoreCase(type);
    }

    public boolean isFunction() {
        return "function".equalsIgnoreCase(type);
    }

    /**
     * Any other type can neither drop nor persist.
     */
    public boolean isDropEligible() {
        return isPartner() || isTrick() || isFunction();
    }

    /**
     * Function cards can drop but are not kept after extraction.
     */
    public boolean persistsAfterExtraction() {
        return isPartner() || isTrick();
    }
}
