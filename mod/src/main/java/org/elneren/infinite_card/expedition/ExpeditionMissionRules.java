/*
 * Decides from campaign progress whether a mission can be chosen. A mission is unlocked when every
 * prerequisite is completed, and selectable when it is also repeatable or not yet completed. A
 * null campaign or mission is neither.
 */
package org.elneren.infinite_card.expedition;

public final class ExpeditionMissionRules {
    private ExpeditionMissionRules() {
    }

    public static boolean isUnlocked(ExpeditionCampaignState campaign, ExpeditionMissionConfig mission) {
        return campaign != null && mission != null
                && campaign.completedMissionIds().containsAll(mission.prerequisiteMissionIds());
    }

    public static boolean isSelectable(ExpeditionCampaignState campaign, ExpeditionMissionConfig mission) {
        return isUnlocked(campaign, mission) && (mission.repeatable() || !campaign.hasCompletedMission(mission.id()));
    }
}
