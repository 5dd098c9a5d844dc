/*
 * Records, for each player, the strongest difficulty at which each adventure node type and theme
 * pair has been completed. Records are keyed by a type:theme string. The storage and the change
 * callback can be swapped through useBacking, and the callback runs only when a record is actually
 * improved.
 */
package org.elneren.infinite_card.codex;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.elneren.infinite_card.adventure.AdventureNode;
import org.elneren.infinite_card.adventure.AdventureNodeType;
import org.elneren.infinite_card.adventure.BattleTheme;
import org.elneren.infinite_card.settings.RunDifficulty;

public final class NodeCodexRegistry {
    private Map<UUID, Map<String, RunDifficulty>> bestDifficultyByPlayer = new HashMap<>();
    private Runnable dirtyCallback = () -> {
    };

    /**
     * After this call, records are read from and written into the given map, and a null callback
     * becomes a no-op.
     */
    public void useBacking(Map<UUID, Map<String, RunDifficulty>> bestDifficultyByPlayer, Runnable dirtyCallback) {
        this.bestDifficultyByPlayer = bestDifficultyByPlayer;
        this.dirtyCallback = dirtyCallback == null ? () -> {
        } : dirtyCallback;
    }

    public Map<String, RunDifficulty> records(UUID playerId) {
        return Map.copyOf(bestDifficultyByPlayer.getOrDefault(playerId, Map.of()));
    }

    public RunDifficulty bestDifficulty(UUID playerId, AdventureNodeType type, BattleTheme theme) {
        // Returns null when the player has no completion recorded for this type and theme.
        return bestDifficultyByPlayer.getOrDefault(playerId, Map.of()).getOrDefault(key(type, theme), null);
    }

    public boolean recordCompletion(UUID playerId, AdventureNode node, RunDifficulty difficulty) {
        String key = key(node.type(), node.theme());
        Map<String, RunDifficulty> records = bestDifficultyByPlayer.computeIfAbsent(playerId, ignored -> new HashMap<>());
        RunDifficulty current = records.get(key);
        // A first completion is always stored, and a later one replaces it only when strictly
        // stronger, so repeating the same difficulty returns false and does not run the callback.
        if (current != null && !difficulty.strongerThan(current)) {
            return false;
        }
        records.put(key, difficulty);
        dirtyCallback.run();
        return true;
    }

    /**
     * Builds the key from the enum constant names joined by a colon, type first.
     */
    public static String key(AdventureNodeType type, BattleTheme theme) {
        return type.name() + ":" + theme.name();
    }
}
