/*
 * Keeps each player's active expedition campaign and a short history of log lines from ended
 * campaigns, both keyed by player UUID. Every public method is synchronized on the registry. Each
 * successful change to the campaign map or the logs runs dirtyCallback so a persistence layer can
 * save. useBacking installs the maps the registry works on, so it must run before any change that
 * should land in those maps. States are immutable, so each update replaces the map entry with a
 * new ExpeditionCampaignState.
 */
package org.elneren.infinite_card.expedition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public final class ExpeditionCampaignRegistry {
    /**
     * Upper bound on stored log lines per player; end drops the oldest lines beyond it.
     */
    private static final int MAX_LOG_ENTRIES = 30;

    private Map<UUID, ExpeditionCampaignState> campaigns = new HashMap<>();
    private Map<UUID, List<String>> logs = new HashMap<>();
    /**
     * No-op until useBacking supplies a callback.
     */
    private Runnable dirtyCallback = () -> {};

    /**
     * Keeps the given maps themselves rather than copies, so later changes appear in the caller's
     * maps; null arguments are replaced by fresh empty maps or a no-op callback.
     */
    public synchronized void useBacking(Map<UUID, ExpeditionCampaignState> campaigns, Map<UUID, List<String>> logs, Runnable dirtyCallback) {
        this.campaigns = campaigns == null ? new HashMap<>() : campaigns;
        this.logs = logs == null ? new HashMap<>() : logs;
        this.dirtyCallback = dirtyCallback == null ? () -> {} : dirtyCallback;
    }

    public synchronized Optional<ExpeditionCampaignState> state(UUID playerId) {
        return Optional.ofNullable(campaigns.get(playerId));
    }

    public synchronized ExpeditionCampaignState begin(UUID playerId, ExpeditionIdentitySelection selection, long startedAt) {
        ExpeditionCampaignState state = ExpeditionCampaignState.begin(selection, startedAt);
        campaigns.put(playerId, state);
        dirtyCallback.run();
        return state;
    }

    /**
     * Returns empty and changes nothing, without marking dirty, when the player has no campaign;
     * the other per-player updates follow the same rule.
     */
    public synchronized Optional<ExpeditionCampaignState> selectMission(UUID playerId, String missionId) {
        ExpeditionCampaignState current = campaigns.get(playerId);
        if (current == null) {
            return Optional.empty();
        }
        ExpeditionCampaignState next = current.withMission(missionId);
        campaigns.put(playerId, next);
        dirtyCallback.run();
        return Optional.of(next);
    }

    public synchronized Optional<ExpeditionCampaignState> completeMission(UUID playerId, String missionId, int rewardCoins) {
        return completeMission(playerId, missionId, rewardCoins, "", "");
    }

    public synchronized Optional<ExpeditionCampaignState> completeMission(UUID playerId, String missionId, int rewardCoins, String keyItemId, String defeatedBossId) {
        ExpeditionCampaignState current = campaigns.get(playerId);
        if (current == null) {
            return Optional.empty();
        }
        ExpeditionCampaignState next = current.completedMission(missionId, rewardCoins, keyItemId, defeatedBossId);
        campaigns.put(playerId, next);
        dirtyCallback.run();
        return Optional.of(next);
    }

    /**
     * Completes whichever mission the campaign currently has selected, with no key item or boss
     * recorded.
     */
    public synchronized Optional<ExpeditionCampaignState> completeMission(UUID playerId, int rewardCoins) {
        ExpeditionCampaignState current = campaigns.get(playerId);
        return current == null ? Optional.empty() : completeMission(playerId, current.missionId(), rewardCoins);
    }

    /**
     * Negative amounts count as zero. Example: with 10 coins, amount 15 returns false and changes
     * nothing, while amount 4 leaves 6 coins and marks dirty.
     */
    public synchronized boolean spendCoins(UUID playerId, int amount) {
        ExpeditionCampaignState current = campaigns.get(playerId);
        int cost = Math.max(0, amount);
        if (current == null || current.coins() < cost) {
            return false;
        }
        campaigns.put(playerId, current.withCoins(current.coins() - cost));
        dirtyCallback.run();
        return true;
    }

    public synchronized Optional<ExpeditionCampaignState> consumeRevive(UUID playerId) {
        ExpeditionCampaignState current = campaigns.get(playerId);
        if (current == null) {
            return Optional.empty();
        }
        ExpeditionCampaignState next = current.consumedRevive();
        campaigns.put(playerId, next);
        dirtyCallback.run();
        return Optional.of(next);
    }

    /**
     * Removes the campaign and, for a non-blank entry, puts the log line first. For example, with
     * 30 lines already stored, the new line becomes index 0 and the oldest is dropped. A blank
     * entry still ends the campaign and marks dirty.
     */
    public synchronized Optional<ExpeditionCampaignState> end(UUID playerId, String logEntry) {
        ExpeditionCampaignState ended = campaigns.remove(playerId);
        if (ended == null) {
            return Optional.empty();
        }
        if (logEntry != null && !logEntry.isBlank()) {
            List<String> playerLogs = logs.computeIfAbsent(playerId, ignored -> new ArrayList<>());
            playerLogs.add(0, logEntry);
            while (playerLogs.size() > MAX_LOG_ENTRIES) {
                playerLogs.remove(playerLogs.size() - 1);
            }
        }
        dirtyCallback.run();
        return Optional.of(ended);
    }

    /**
     * Returns an unmodifiable copy, empty for players with no history.
     */
    public synchronized List<String> logs(UUID playerId) {
        return List.copyOf(logs.getOrDefault(playerId, List.of()));
    }
}
