/*
 * Tracks, for each player, the highest codex stage reached for each card id. By default the data
 * lives in a private map, but useBacking can swap in caller-owned storage and a callback that runs
 * after every actual change. Stages only ever rise.
 */
package org.elneren.infinite_card.codex;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class MobCodexRegistry {
    private Map<UUID, Map<String, CodexStage>> stagesByPlayer = new HashMap<>();
    private Runnable dirtyCallback = () -> {
    };

    /**
     * After this call, reads and writes go directly into the given map, so changes land in the
     * caller's storage; a null callback becomes a no-op.
     */
    public void useBacking(Map<UUID, Map<String, CodexStage>> stagesByPlayer, Runnable dirtyCallback) {
        this.stagesByPlayer = stagesByPlayer;
        this.dirtyCallback = dirtyCallback == null ? () -> {
        } : dirtyCallback;
    }

    public Map<String, CodexStage> stages(UUID playerId) {
        // Returns a copy, so callers cannot change the stored stages through the result.
        return Map.copyOf(stagesByPlayer.getOrDefault(playerId, Map.of()));
    }

    public CodexStage stage(UUID playerId, String cardId) {
        return stagesByPlayer.getOrDefault(playerId, Map.of()).getOrDefault(cardId, CodexStage.HIDDEN);
    }

    public boolean reveal(UUID playerId, String cardId, CodexStage stage) {
        Map<String, CodexStage> stages = stagesByPlayer.computeIfAbsent(playerId, ignored -> new HashMap<>());
        CodexStage current = stages.getOrDefault(cardId, CodexStage.HIDDEN);
        // A stage never goes down: with DISCOVERED stored and HIDDEN requested, max keeps
        // DISCOVERED, the method returns false and the callback is not run.
        CodexStage next = CodexStage.max(current, stage);
        if (next == current) {
            return false;
        }
        stages.put(cardId, next);
        dirtyCallback.run();
        return true;
    }

    public boolean revealAll(UUID playerId, Iterable<String> cardIds, CodexStage stage) {
        boolean changed = false;
        for (String cardId : cardIds) {
            // The non-short-circuit |= means every card is still revealed after the first one that
            // changes.
            changed |= reveal(playerId, cardId, stage);
        }
        return changed;
    }

    public boolean unlock(UUID playerId, String cardId) {
        return reveal(playerId, cardId, CodexStage.FULL);
    }

    public boolean unlockAll(UUID playerId, Iterable<String> cardIds) {
        return revealAll(playerId, cardIds, CodexStage.FULL);
    }
}
