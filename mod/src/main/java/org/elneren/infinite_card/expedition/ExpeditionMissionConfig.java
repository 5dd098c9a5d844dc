/*
 * Defines one expedition mission: where its landmark sits, which guardians defend it, its ordered
 * objectives, and its rewards and unlock rules. The canonical constructor clamps numbers and
 * replaces null or blank values, so later code can read every field without checks, and it
 * generates objectives when none are given. Two shorter constructors fill in the leash radius,
 * victory key item and defeated boss, and one of them also fills in the structure templates.
 * legacy turns an ExpeditionRunConfig into a single repeatable plains mission.
 */
package org.elneren.infinite_card.expedition;

import java.util.ArrayList;
import java.util.List;

public record ExpeditionMissionConfig(
        String id,
        String name,
        String description,
        String theme,
        String itemId,
        String landmarkItemId,
        String preferredBiomeId,
        int landmarkMinDistance,
        int landmarkMaxDistance,
        double encounterTriggerRadius,
        List<String> guardianEntities,
        int guardianCount,
        double guardianHealthMultiplier,
        double extractionRadius,
        double guardianLeashRadius,
        List<ExpeditionObjectiveConfig> objectives,
        int completionCoins,
        List<String> recommendedIdentityIds,
        List<String> prerequisiteMissionIds,
        List<String> rewardCardIds,
        String victoryKeyItemId,
        String defeatedBossId,
        List<String> structureTemplateIds,
        boolean repeatable
) {
    /**
     * Order matters here. landmarkMaxDistance is clamped after landmarkMinDistance, so max never
     * falls below the raised min. The objective fallback reads the landmark, radius, guardian and
     * multiplier values after they are normalized. Example: min 5 and max 3 both become 8.
     */
    public ExpeditionMissionConfig {
        id = id == null ? "" : id;
        name = name == null || name.isBlank() ? id : name;
        description = description == null ? "" : description;
        theme = theme == null || theme.isBlank() ? id : theme;
        // Blank item ids fall back to a filled map for the mission item and a chest for the
        // landmark.
        itemId = itemId == null || itemId.isBlank() ? "minecraft:filled_map" : itemId;
        landmarkItemId = landmarkItemId == null || landmarkItemId.isBlank() ? "minecraft:chest" : landmarkItemId;
        preferredBiomeId = preferredBiomeId == null ? "" : preferredBiomeId;
        landmarkMinDistance = Math.max(8, landmarkMinDistance);
        landmarkMaxDistance = Math.max(landmarkMinDistance, landmarkMaxDistance);
        encounterTriggerRadius = Math.max(2.0, encounterTriggerRadius);
        // Lists are copied so later changes to the caller's list do not reach the record;
        // List.copyOf also throws NullPointerException on null elements.
        guardianEntities = guardianEntities == null ? List.of() : List.copyOf(guardianEntities);
        guardianCount = Math.max(1, guardianCount);
        guardianHealthMultiplier = Math.max(0.1, guardianHealthMultiplier);
        extractionRadius = Math.max(2.0, extractionRadius);
        guardianLeashRadius = Math.max(6.0, guardianLeashRadius);
        // With no objectives given, one cache cycle is generated: locate, clear and interact, plus
        // a closing return step, four objectives in all.
        objectives = objectives == null || objectives.isEmpty()
                ? legacyObjectives(
                landmarkItemId, encounterTriggerRadius, guardianEntities, guardianCount, guardianHealthMultiplier, 1)
                : List.copyOf(objectives);
        completionCoins = Math.max(0, completionCoins);
        recommendedIdentityIds = recommendedIdentityIds == null ? List.of() : List.copyOf(recommendedIdentityIds);
        prerequisiteMissionIds = prerequisiteMissionIds == null ? List.of() : List.copyOf(prerequisiteMissionIds);
        rewardCardIds = rewardCardIds == null ? List.of() : List.copyOf(rewardCardIds);
        victoryKeyItemId = victoryKeyItemId == null ? "" : victoryKeyItemId;
        defeatedBossId = defeatedBossId == null ? "" : defeatedBossId;
        structureTemplateIds = structureTemplateIds == null ? List.of() : List.copyOf(structureTemplateIds);
    }

    /**
     * Sets guardianLeashRadius to 18.0 and victoryKeyItemId and defeatedBossId to empty strings;
     * the canonical constructor then applies the same clamps.
     */
    public ExpeditionMissionConfig(
            String id,
            String name,
            String description,
            String theme,
            String itemId,
            String landmarkItemId,
            String preferredBiomeId,
            int landmarkMinDistance,
            int landmarkMaxDistance,
            double encounterTriggerRadius,
            List<String> guardianEntities,
            int guardianCount,
            double guardianHealthMultiplier,
            double extractionRadius,
            List<ExpeditionObjectiveConfig> objectives,
            int completionCoins,
            List<String> recommendedIdentityIds,
            List<String> prerequisiteMissionIds,
            List<String> rewardCardIds,
            List<String> structureTemplateIds,
            boolean repeatable
    ) {
        this(
                id, name, description, theme, itemId, landmarkItemId, preferredBiomeId,
                landmarkMinDistance, landmarkMaxDistance, encounterTriggerRadius,
                guardianEntities, guardianCount, guardianHealthMultiplier, extractionRadius,
                18.0, objectives, completionCoins, recommendedIdentityIds, prerequisiteMissionIds,
                rewardCardIds, "", "", structureTemplateIds, repeatable
        );
    }

    /**
     * Same as the previous shortcut but with no structure templates, so usesStructureTemplates
     * returns false.
     */
    public ExpeditionMissionConfig(
            String id,
            String name,
            String description,
            String theme,
            String itemId,
            String landmarkItemId,
            String preferredBiomeId,
            int landmarkMinDistance,
            int landmarkMaxDistance,
            double encounterTriggerRadius,
            List<String> guardianEntities,
            int guardianCount,
            double guardianHealthMultiplier,
            double extractionRadius,
            List<ExpeditionObjectiveConfig> objectives,
            int completionCoins,
            List<String> recommendedIdentityIds,
            List<String> prerequisiteMissionIds,
            List<String> rewardCardIds,
            boolean repeatable
    ) {
        this(
                id, name, description, theme, itemId, landmarkItemId, preferredBiomeId,
                landmarkMinDistance, landmarkMaxDistance, encounterTriggerRadius,
                guardianEntities, guardianCount, guardianHealthMultiplier, extractionRadius,
                18.0, objectives, completionCoins, recommendedIdentityIds, prerequisiteMissionIds,
                rewardCardIds, "", "", List.of(), repeatable
        );
    }

    /**
     * Copies distances, guardians, radii and coins from the run config and generates one cache
     * cycle of objectives. The mission recommends identity "zombie", needs no prerequisites,
     * grants no reward cards and can be repeated.
     */
    static ExpeditionMissionConfig legacy(ExpeditionRunConfig run) {
        return new ExpeditionMissionConfig(
                "plains_ruins",
                "Plains Ruins",
                "Recover the relic guarded in the plains ruins.",
                run.theme(),
                "minecraft:filled_map",
                "minecraft:chest",
                "minecraft:plains",
                run.landmarkMinDistance(),
                run.landmarkMaxDistance(),
                run.encounterTriggerRadius(),
                run.guardianEntities(),
                run.guardianCount(),
                run.guardianHealthMultiplier(),
                run.extractionRadius(),
                run.guardianLeashRadius(),
                legacyObjectives("minecraft:chest", run.encounterTriggerRadius(), run.guardianEntities(),
                        run.guardianCount(), run.guardianHealthMultiplier(), 1),
                run.completionCoins(),
                List.of("zombie"),
                List.of(),
                List.of(),
                "",
                "",
                List.of(),
                true
        );
    }

    public boolean usesStructureTemplates() {
        return !structureTemplateIds.isEmpty();
    }

    public int objectiveCount() {
        return objectives.size();
    }

    /**
     * Out-of-range indexes are clamped rather than rejected: with four objectives, index -2 gives
     * the first and index 9 gives the last.
     */
    public ExpeditionObjectiveConfig objective(int index) {
        if (objectives.isEmpty()) {
            throw new IllegalStateException("Expedition mission has no objectives: " + id);
        }
        return objectives.get(Math.max(0, Math.min(index, objectives.size() - 1)));
    }

    /**
     * Builds caches groups of locate, clear and interact objectives numbered from 1, then one
     * return objective; a caches value below 1 counts as 1. Example: caches 2 gives locate_1,
     * clear_1, interact_1, locate_2, clear_2, interact_2, return.
     */
    static List<ExpeditionObjectiveConfig> legacyObjectives(
            String landmarkItemId,
            double triggerRadius,
            List<String> guardians,
            int guardianCount,
            double healthMultiplier,
            int caches
    ) {
        ArrayList<ExpeditionObjectiveConfig> objectives = new ArrayList<>();
        for (int index = 0; index < Math.max(1, caches); index++) {
            String suffix = Integer.toString(index + 1);
            // Only the clear step carries guardians; the locate and interact steps have none and
            // keep a 1.0 multiplier.
            objectives.add(new ExpeditionObjectiveConfig(
                    "locate_" + suffix, ExpeditionObjectiveType.LOCATE, "Locate Cache " + suffix,
                    landmarkItemId, triggerRadius, List.of(), 0, 1.0, 1, 1, false));
            objectives.add(new ExpeditionObjectiveConfig(
                    "clear_" + suffix, ExpeditionObjectiveType.CLEAR, "Clear Guardians " + suffix,
                    landmarkItemId, triggerRadius, guardians, guardianCount, healthMultiplier, 1, 1, false));
            // The interact step is the only one that sets grantsReward.
            objectives.add(new ExpeditionObjectiveConfig(
                    "interact_" + suffix, ExpeditionObjectiveType.INTERACT, "Recover Cache " + suffix,
                    landmarkItemId, triggerRadius, List.of(), 0, 1.0, 1, 1, true));
        }
        // The return step has an empty landmark item, in line with usesLandmark returning false
        // for RETURN.
        objectives.add(new ExpeditionObjectiveConfig(
                "return", ExpeditionObjectiveType.RETURN, "Return to Anchor",
                "", triggerRadius, List.of(), 0, 1.0, 1, 1, false));
        // The returned list cannot be modified.
        return List.copyOf(objectives);
    }
}
