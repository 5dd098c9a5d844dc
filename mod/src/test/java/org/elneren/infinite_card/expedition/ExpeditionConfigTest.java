/*
 * Checks how expedition config is parsed and loaded. Objective type names are trimmed and read in
 * any case, with LOCATE as the fallback. Identities, missions, run settings, loot cards and
 * structure templates come from the expedition JSON files, and their listed order is kept.
 */
package org.elneren.infinite_card.expedition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;

class ExpeditionConfigTest {
    @Test
    void objectiveTypesParseInAnyCaseAndDefaultToLocate() {
        assertEquals(ExpeditionObjectiveType.DEFEND, ExpeditionObjectiveType.parse(" Defend "));
        assertEquals(ExpeditionObjectiveType.RETURN, ExpeditionObjectiveType.parse("return"));
        // An unknown name, a blank string and null all give LOCATE instead of failing.
        assertEquals(ExpeditionObjectiveType.LOCATE, ExpeditionObjectiveType.parse("escort"));
        assertEquals(ExpeditionObjectiveType.LOCATE, ExpeditionObjectiveType.parse(" "));
        assertEquals(ExpeditionObjectiveType.LOCATE, ExpeditionObjectiveType.parse(null));
    }

    @Test
    void identitiesMissionsAndLootCardsComeFromExpeditionIdentitiesJson() {
        ExpeditionIdentityConfig zombie = ExpeditionConfigLoader.identity("zombie").orElseThrow();
        assertEquals("minecraft:zombie", zombie.partner().entityId());
        assertEquals("lunge_bite", zombie.abilities().get(0).effect());
        // List equality makes the order of the ids part of the check.
        assertEquals(List.of("zombie", "skeleton", "creeper"), ExpeditionConfigLoader.identityIds());

        // Without the file only a legacy "plains_ruins" mission exists.
        assertEquals(3, ExpeditionConfigLoader.missions().size());
        ExpeditionMissionConfig shrine = ExpeditionConfigLoader.mission("swamp_shrine").orElseThrow();
        assertEquals(List.of(ExpeditionObjectiveType.LOCATE, ExpeditionObjectiveType.CLEAR, ExpeditionObjectiveType.INTERACT,
                ExpeditionObjectiveType.RETURN), shrine.objectives().stream().map(ExpeditionObjectiveConfig::type).toList());
        assertEquals(List.of("swamp_shrine"), shrine.structureTemplateIds());
        assertEquals(List.of("swamp_relic"), ExpeditionConfigLoader.runConfig().victoryKeyItemIds());
        // Loot cards are looked up by item id, and bread maps to the heal_party effect.
        assertEquals("heal_party", ExpeditionConfigLoader.lootCard("bread").orElseThrow().effect());
    }

    @Test
    void structureTemplatesComeFromExpeditionStructuresJson() {
        assertEquals(List.of("plains_ruin", "swamp_shrine"), ExpeditionConfigLoader.structureTemplateIds());
        ExpeditionStructureTemplate shrine = ExpeditionConfigLoader.structureTemplate("swamp_shrine").orElseThrow();
        assertEquals(5, shrine.clearanceHeight());
        // The relic offset (2, 1, 2) is also where the template places a chest, as the block check
        // below shows.
        assertEquals(new class_2338(2, 1, 2), shrine.relicOffset());
        assertEquals(4, shrine.guardianSpawnOffsets().size());
        assertTrue(shrine.blocks().contains(new ExpeditionStructureBlock(new class_2338(2, 1, 2), "minecraft:chest")));
    }
}
