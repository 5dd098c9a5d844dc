/*
 * Holds each player's state in memory, keyed by player UUID: language, settings, two codex maps
 * keyed by string, a warehouse of integer counts, lists of sealed cards and card packs, and the
 * active run and battle. Each accessor returns the live map itself rather than a copy, so callers
 * read and change the store directly through it. clear() empties all nine maps together, removing
 * every player's entries at once.
 */
package org.elneren.infinite_card.persistence;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.elneren.infinite_card.adventure.RunState;
import org.elneren.infinite_card.battle.BattleState;
import org.elneren.infinite_card.card.WarehouseCardPack;
import org.elneren.infinite_card.card.WarehouseSealedCard;
import org.elneren.infinite_card.codex.CodexStage;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.settings.PlayerSettings;
import org.elneren.infinite_card.settings.RunDifficulty;

public final class InfiniteCardPlayerDataStore {
    private final Map<UUID, InfiniteCardLanguage> languages = new HashMap<>();
    private final Map<UUID, PlayerSettings> settings = new HashMap<>();
    private final Map<UUID, Map<String, CodexStage>> mobCodex = new HashMap<>();
    private final Map<UUID, Map<String, RunDifficulty>> nodeCodex = new HashMap<>();
    /**
     * For each player, an inner map from a string key to an Integer value. The store never creates
     * these inner maps itself; they are whatever callers put here.
     */
    private final Map<UUID, Map<String, Integer>> cardWarehouse = new HashMap<>();
    private final Map<UUID, List<WarehouseSealedCard>> sealedCardWarehouse = new HashMap<>();
    private final Map<UUID, List<WarehouseCardPack>> cardPackWarehouse = new HashMap<>();
    /**
     * These are plain maps, so each player UUID has at most one RunState and one BattleState.
     * Putting a second entry replaces the first.
     */
    private final Map<UUID, RunState> activeRuns = new HashMap<>();
    private final Map<UUID, BattleState> activeBattles = new HashMap<>();

    public Map<UUID, InfiniteCardLanguage> languages() {
        return languages;
    }

    public Map<UUID, PlayerSettings> settings() {
        return settings;
    }

    public Map<UUID, Map<String, CodexStage>> mobCodex() {
        return mobCodex;
    }

    public Map<UUID, Map<String, RunDifficulty>> nodeCodex() {
        return nodeCodex;
    }

    public Map<UUID, Map<String, Integer>> cardWarehouse() {
        return cardWarehouse;
    }

    public Map<UUID, List<WarehouseSealedCard>> sealedCardWarehouse() {
        return sealedCardWarehouse;
    }

    public Map<UUID, List<WarehouseCardPack>> cardPackWarehouse() {
        return cardPackWarehouse;
    }

    public Map<UUID, RunState> activeRuns() {
        return activeRuns;
    }

    public Map<UUID, BattleState> activeBattles() {
        return activeBattles;
    }

    /**
     * Only the outer maps are emptied. A caller that still holds an inner map or list keeps its
     * contents.
     */
    public void clear() {
        languages.clear();
        settings.clear();
        mobCodex.clear();
        nodeCodex.clear();
        cardWarehouse.clear();
        sealedCardWarehouse.clear();
        cardPackWarehouse.clear();
        activeRuns.clear();
        activeBattles.clear();
    }
}
