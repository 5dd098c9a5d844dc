/*
 * Identifies expedition guardian entities by a shared marker string that isGuardian looks for.
 */
package org.elneren.infinite_card.expedition;

import net.minecraft.class_1297;

public final class ExpeditionEntityMarkers {
    public static final String GUARDIAN = "infinite_card.expedition_guardian";

    private ExpeditionEntityMarkers() {
    }

    public static boolean isGuardian(class_1297 entity) {
        // A null entity counts as not a guardian.
        return entity != null && entity.method_5752().contains(GUARDIAN);
    }
}
