/*
 * Identifies each run event and carries a lower-case string id; config matches the constant name
 * instead, after normalizing case and separators.
 */
package org.elneren.infinite_card.adventure;

public enum RunEventId {
    ABANDONED_MINECART("abandoned_minecart"),
    VILLAGE_AID("village_aid"),
    BROKEN_ALTAR("broken_altar"),
    LAVA_RIFT("lava_rift"),
    MOSSY_HATCHERY("mossy_hatchery"),
    SUNKEN_VAULT("sunken_vault"),
    SEALED_CHAMBER("sealed_chamber"),
    PILLAGER_RAID_REMNANT("pillager_raid_remnant");

    private final String id;

    RunEventId(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
