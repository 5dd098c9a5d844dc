/*
 * Binds a template to an origin; relicPos adds the template's relic offset to that origin.
 */
package org.elneren.infinite_card.expedition;

import net.minecraft.class_2338;

record ExpeditionStructurePlacement(ExpeditionStructureTemplate template, class_2338 origin) {
    ExpeditionStructurePlacement {
        origin = origin.method_10062();
    }

    class_2338 relicPos() {
        return template.relicPos(origin);
    }
}
