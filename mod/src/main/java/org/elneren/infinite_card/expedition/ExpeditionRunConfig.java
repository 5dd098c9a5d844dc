/*
 * Global expedition settings: landmark and guardian defaults, campaign limits such as revives, and
 * the conditions for campaign victory. defaults supplies the built-in values. The instance methods
 * read an ExpeditionCampaignState to report the revives left and whether victory is reached.
 */
package org.elneren.infinite_card.expedition;

import java.util.List;

public record ExpeditionRunConfig(
        String theme,
        int landmarkMinDistance,
        int landmarkMaxDistance,
        double encounterTriggerRadius,
        List<String> guardianEntities,
        int guardianCount,
        double guardianHealthMultiplier,
        double extractionRadius,
        int completionCoins,
        int campaignMissionTarget,
        int reviveLimit,
        int victoryMinimumMissions,
        int victoryCoins,
        List<String> victoryMissionIds,
        List<String> victoryKeyItemIds,
        List<String> victoryBossIds,
        double guardianLeashRadius
) {
    /**
     * Landmark distances, trigger and extraction radii, guardian count and multiplier, and
     * completion coins are not clamped here.
     */
    public ExpeditionRunConfig {
        guardianEntities = guardianEntities == null ? List.of() : List.copyOf(guardianEntities);
        campaignMissionTarget = Math.max(1, campaignMissionTarget);
        reviveLimit = Math.max(0, reviveLimit);
        victoryMinimumMissions = Math.max(1, victoryMinimumMissions);
        victoryCoins = Math.max(0, victoryCoins);
        victoryMissionIds = victoryMissionIds == null ? List.of() : List.copyOf(victoryMissionIds);
        victoryKeyItemIds = victoryKeyItemIds == null ? List.of() : List.copyOf(victoryKeyItemIds);
        victoryBossIds = victoryBossIds == null ? List.of() : List.copyOf(victoryBossIds);
        guardianLeashRadius = Math.max(6.0, guardianLeashRadius);
    }

    static ExpeditionRunConfig defaults() {
        return new ExpeditionRunConfig(
                "plains_ruins",
                28,
                40,
                8.0,
                List.of("minecraft:skeleton", "minecraft:zombie", "minecraft:spider"),
                3,
                0.85,
                4.0,
                3,
                3,
                2,
                3,
                10,
                List.of(),
                List.of("swamp_relic"),
                List.of(),
                18.0
        );
    }

    public int remainingRevives(ExpeditionCampaignState campaign) {
        // A null campaign counts as no revives used. Example: a limit of 2 with 3 used gives 0,
        // not -1.
        return campaign == null ? reviveLimit : Math.max(0, reviveLimit - campaign.revivesUsed());
    }

    public boolean victoryReached(ExpeditionCampaignState campaign) {
        if (campaign == null) {
            return false;
        }
        if (campaign.completedMissions() < victoryMinimumMissions) {
            return false;
        }
        // Once the mission minimum is met, any one route wins: enough coins (only when
        // victoryCoins is positive), or a listed mission, key item or boss. With the defaults,
        // that means three missions plus either 10 coins or the key item swamp_relic.
        return victoryCoins > 0 && campaign.coins() >= victoryCoins
                || victoryMissionIds.stream().anyMatch(campaign::hasCompletedMission)
                || victoryKeyItemIds.stream().anyMatch(campaign::hasKeyItem)
                || victoryBossIds.stream().anyMatch(campaign::hasDefeatedBoss);
    }
}
