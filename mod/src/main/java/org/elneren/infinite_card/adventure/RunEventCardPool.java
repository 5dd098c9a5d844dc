/*
 * Names the card pools a GAIN_CARD_POOL effect refers to; config text matches them by constant
 * name.
 */
package org.elneren.infinite_card.adventure;

enum RunEventCardPool {
    ITEM,
    COMMON_CREATURE,
    PLAINS_VILLAGE,
    DEATH_TRIGGER,
    HIGH_COST,
    BURNING,
    SWAMP,
    OCEAN_RUINS,
    DESERT_TEMPLE,
    VILLAGE_RAID,
    ANCIENT_CITY,
    END
}
