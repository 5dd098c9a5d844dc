/*
 * Enumerates the twelve tribes; the order of constants fixes their ordinal values.
 */
package org.elneren.infinite_card.card;

public enum Tribe {
    PLAINS,
    CRYPT,
    SWAMP,
    CAVE,
    DESERT,
    FROZEN,
    OCEAN_RUINS,
    NETHER_FORTRESS,
    VILLAGE_RAID,
    VILLAGE_DEFENSE,
    ANCIENT_CITY,
    END
}
