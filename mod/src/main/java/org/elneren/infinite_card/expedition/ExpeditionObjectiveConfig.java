/*
 * One step of a mission, with its type, landmark, guardians and timing; the constructor clamps
 * values and fills defaults.
 */
package org.elneren.infinite_card.expedition;

import java.util.List;

public record ExpeditionObjectiveConfig(
        String id,
        ExpeditionObjectiveType type,
        String name,
        String landmarkItemId,
        double triggerRadius,
        List<String> guardianEntities,
        int guardianCount,
        double guardianHealthMultiplier,
        int durationTicks,
        int waves,
        boolean grantsReward
) {
    public ExpeditionObjectiveConfig {
        id = id == null ? "" : id;
        // A null type becomes LOCATE, and a blank name takes the id.
        type = type == null ? ExpeditionObjectiveType.LOCATE : type;
        name = name == null || name.isBlank() ? id : name;
        landmarkItemId = landmarkItemId == null ? "" : landmarkItemId;
        triggerRadius = Math.max(1.0, triggerRadius);
        guardianEntities = guardianEntities == null ? List.of() : List.copyOf(guardianEntities);
        // Zero guardians is allowed here, unlike the mission-level count, which is at least 1.
        guardianCount = Math.max(0, guardianCount);
        guardianHealthMultiplier = Math.max(0.1, guardianHealthMultiplier);
        durationTicks = Math.max(1, durationTicks);
        waves = Math.max(1, waves);
    }

    public boolean usesLandmark() {
        // Every type except RETURN targets a landmark.
        return type != ExpeditionObjectiveType.RETURN;
    }
}
