/*
 * Describes one player's expedition campaign as an immutable value. It holds the chosen identity
 * and card, coins, current mission, completed missions, revives used, collected key items and
 * defeated bosses. Each change goes through a with- or completed- method that builds a new record.
 * The compact constructor normalizes the fields so the identity strings, missionId, finish,
 * counters and sets are never null or negative. ExpeditionCampaignRegistry stores these records
 * per player and replaces them on every update.
 */
package org.elneren.infinite_card.expedition;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.elneren.infinite_card.card.CardFinish;

public record ExpeditionCampaignState(
        String identityStorageKey, String identityId, String cardId, CardFinish finish, UUID sealedCardId,
        int coins, String missionId, int completedMissions, Set<String> completedMissionIds, int revivesUsed,
        Set<String> keyItemIds, Set<String> defeatedBossIds, long startedAtEpochMillis
) {
    /**
     * Mission used for new campaigns and whenever a mission id is null or blank.
     */
    public static final String DEFAULT_MISSION = "plains_ruins";

    /**
     * Shorter form for callers without revive, key item or boss data: revivesUsed is 0 and both
     * sets are empty.
     */
    public ExpeditionCampaignState(String identityStorageKey, String identityId, String cardId, CardFinish finish,
                                   UUID sealedCardId, int coins, String missionId, int completedMissions,
                                   Set<String> completedMissionIds, long startedAtEpochMillis) {
        this(identityStorageKey, identityId, cardId, finish, sealedCardId, coins, missionId, completedMissions, completedMissionIds, 0, Set.of(), Set.of(), startedAtEpochMillis);
    }

    /**
     * Set.copyOf yields unmodifiable sets with unspecified iteration order and throws
     * NullPointerException if a set holds a null element. sealedCardId and startedAtEpochMillis
     * pass through unchanged.
     */
    public ExpeditionCampaignState {
        identityStorageKey = identityStorageKey == null ? "" : identityStorageKey;
        identityId = identityId == null ? "" : identityId;
        cardId = cardId == null ? "" : cardId;
        finish = finish == null ? CardFinish.STANDARD : finish;
        coins = Math.max(0, coins);
        missionId = missionId == null || missionId.isBlank() ? DEFAULT_MISSION : missionId;
        completedMissions = Math.max(0, completedMissions);
        completedMissionIds = completedMissionIds == null ? Set.of() : Set.copyOf(completedMissionIds);
        revivesUsed = Math.max(0, revivesUsed);
        keyItemIds = keyItemIds == null ? Set.of() : Set.copyOf(keyItemIds);
        defeatedBossIds = defeatedBossIds == null ? Set.of() : Set.copyOf(defeatedBossIds);
    }

    public static ExpeditionCampaignState begin(ExpeditionIdentitySelection selection, long startedAtEpochMillis) {
        return new ExpeditionCampaignState(selection.storageKey(), selection.identityId(), selection.cardId(), selection.finish(), selection.sealedCardId(), 0, DEFAULT_MISSION, 0, Set.of(), 0, Set.of(), Set.of(), startedAtEpochMillis);
    }

    /**
     * Rebuilds the selection from the stored fields, so null identity strings come back as empty
     * strings.
     */
    public ExpeditionIdentitySelection selection() {
        return new ExpeditionIdentitySelection(identityStorageKey, identityId, cardId, finish, sealedCardId);
    }

    public ExpeditionCampaignState withMission(String nextMissionId) {
        return new ExpeditionCampaignState(identityStorageKey, identityId, cardId, finish, sealedCardId, coins, nextMissionId, completedMissions, completedMissionIds, revivesUsed, keyItemIds, defeatedBossIds, startedAtEpochMillis);
    }

    /**
     * A negative value is clamped to 0 by the constructor.
     */
    public ExpeditionCampaignState withCoins(int nextCoins) {
        return new ExpeditionCampaignState(identityStorageKey, identityId, cardId, finish, sealedCardId, nextCoins, missionId, completedMissions, completedMissionIds, revivesUsed, keyItemIds, defeatedBossIds, startedAtEpochMillis);
    }

    public ExpeditionCampaignState completedMission(String completedMissionId, int rewardCoins) {
        return completedMission(completedMissionId, rewardCoins, "", "");
    }

    /**
     * Null or blank ids are skipped, but completedMissions always rises by one, even when the
     * mission was already recorded, and missionId stays as is. Example: 5 coins, 2 completions and
     * reward 10 give 15 coins and 3 completions; a negative reward adds nothing. A sum that
     * overflows int turns negative and is clamped to 0.
     */
    public ExpeditionCampaignState completedMission(String completedMissionId, int rewardCoins, String keyItemId, String defeatedBossId) {
        Set<String> nextCompletedIds = new LinkedHashSet<>(completedMissionIds);
        if (completedMissionId != null && !completedMissionId.isBlank()) {
            nextCompletedIds.add(completedMissionId);
        }
        Set<String> nextKeyItems = new LinkedHashSet<>(keyItemIds);
        if (keyItemId != null && !keyItemId.isBlank()) {
            nextKeyItems.add(keyItemId);
        }
        Set<String> nextBosses = new LinkedHashSet<>(defeatedBossIds);
        if (defeatedBossId != null && !defeatedBossId.isBlank()) {
            nextBosses.add(defeatedBossId);
        }
        return new ExpeditionCampaignState(identityStorageKey, identityId, cardId, finish, sealedCardId, coins + Math.max(0, rewardCoins), missionId, completedMissions + 1, nextCompletedIds, revivesUsed, nextKeyItems, nextBosses, startedAtEpochMillis);
    }

    /**
     * Each call adds one to revivesUsed and carries every other field over.
     */
    public ExpeditionCampaignState consumedRevive() {
        return new ExpeditionCampaignState(identityStorageKey, identityId, cardId, finish, sealedCardId, coins, missionId, completedMissions, completedMissionIds, revivesUsed + 1, keyItemIds, defeatedBossIds, startedAtEpochMillis);
    }

    /**
     * A null candidate returns false; hasKeyItem and hasDefeatedBoss behave the same way.
     */
    public boolean hasCompletedMission(String candidateMissionId) {
        return candidateMissionId != null && completedMissionIds.contains(candidateMissionId);
    }

    public boolean hasKeyItem(String candidateKeyItemId) {
        return candidateKeyItemId != null && keyItemIds.contains(candidateKeyItemId);
    }

    public boolean hasDefeatedBoss(String candidateBossId) {
        return candidateBossId != null && defeatedBossIds.contains(candidateBossId);
    }
}
