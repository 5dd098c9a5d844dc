/*
 * Battle themes with English display names; the constant names are compared with Tribe names when
 * reward pools are built, so renaming a constant changes which cards a theme offers.
 */
package org.elneren.infinite_card.adventure;

public enum BattleTheme {
    PLAINS("Plains"),
    CRYPT("Crypt"),
    SWAMP("Swamp"),
    CAVE("Cave"),
    DESERT_TEMPLE("Desert Temple"),
    OCEAN_RUINS("Ocean Ruins"),
    VILLAGE_RAID("Village Raid"),
    NETHER_FORTRESS("Nether Fortress"),
    ANCIENT_CITY("Ancient City"),
    END("End");

    private final String displayName;

    BattleTheme(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }
}
