/*
 * Holds all the per-player data that the persistence layer saves, as a set of maps keyed by
 * `UUID`. `InfiniteCardPersistence.load` hands these exact map instances to the services and
 * runtimes, which then read and change them in place. Because of this, the accessors return the
 * live maps, and `clear` empties them without replacing them. Some maps are passed on in groups:
 * the three warehouse maps together, the deck profiles with the active deck ids, and the
 * expedition campaigns with their logs.
 */
package org.elneren.infinite_card.persistence;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2487;

import org.elneren.infinite_card.adventure.RunState;
import org.elneren.infinite_card.battle.BattleState;
import org.elneren.infinite_card.card.WarehouseCardPack;
import org.elneren.infinite_card.card.WarehouseSealedCard;
import org.elneren.infinite_card.codex.CodexStage;
import org.elneren.infinite_card.expedition.ExpeditionCampaignState;
import org.elneren.infinite_card.expedition.ExpeditionSealRecord;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.pvp.PvpDeckProfile;
import org.elneren.infinite_card.settings.PlayerSettings;
import org.elneren.infinite_card.settings.RunDifficulty;

public final class InfiniteCardPlayerDataStore {
    /**
     * Every field is final, so each map instance lasts as long as the store. References that
     * services get through `useBacking` therefore stay tied to the data that is saved.
     */
    private final Map<UUID, InfiniteCardLanguage> languages = new HashMap<>();
    private final Map<UUID, PlayerSettings> settings = new HashMap<>();
    /**
     * Two levels of maps: for each `UUID`, a map from a string key to a `CodexStage`.
     */
    private final Map<UUID, Map<String, CodexStage>> mobCodex = new HashMap<>();
    private final Map<UUID, Map<String, RunDifficulty>> nodeCodex = new HashMap<>();
    /**
     * For each `UUID`, a map from a string key to an `Integer` count. It goes to `WAREHOUSE`
     * together with the sealed-card and card-pack lists below.
     */
    private final Map<UUID, Map<String, Integer>> cardWarehouse = new HashMap<>();
    private final Map<UUID, List<WarehouseSealedCard>> sealedCardWarehouse = new HashMap<>();
    private final Map<UUID, List<WarehouseCardPack>> cardPackWarehouse = new HashMap<>();
    private final Map<UUID, RunState> activeRuns = new HashMap<>();
    private final Map<UUID, BattleState> activeBattles = new HashMap<>();
    private final Map<UUID, List<String>> pvpMatchRecords = new HashMap<>();
    /**
     * Handed to `PVP_DECKS` along with `pvpActiveDecks`, which keeps one string per `UUID` next to
     * the list of profiles.
     */
    private final Map<UUID, List<PvpDeckProfile>> pvpDeckProfiles = new HashMap<>();
    private final Map<UUID, String> pvpActiveDecks = new HashMap<>();
    /**
     * The `class_2487` maps keep each value as given. The store never reads inside them; the
     * runtimes that own them build and read their contents.
     */
    private final Map<UUID, class_2487> respawnRuntimeInventories = new HashMap<>();
    private final Map<UUID, class_2487> guardedInventories = new HashMap<>();
    /**
     * Three levels: for each `UUID`, a map from a string key to a set of strings, given to
     * `EXPEDITION_STORAGE`.
     */
    private final Map<UUID, Map<String, Set<String>>> expeditionStorageCards = new HashMap<>();
    private final Map<UUID, ExpeditionCampaignState> expeditionCampaigns = new HashMap<>();
    private final Map<UUID, class_2487> activeExpeditions = new HashMap<>();
    private final Map<UUID, class_2487> expeditionIdentities = new HashMap<>();
    /**
     * The only map that `load` hands over without a `markDirty` callback.
     */
    private final Map<UUID, List<ExpeditionSealRecord>> expeditionSealRecords = new HashMap<>();
    /**
     * Handed to `EXPEDITION_CAMPAIGNS` together with `expeditionCampaigns`.
     */
    private final Map<UUID, List<String>> expeditionLogs = new HashMap<>();
    private final Map<UUID, class_2487> activeSieges = new HashMap<>();
    private final Map<UUID, class_2487> siegeIdentities = new HashMap<>();

    /**
     * Each accessor returns the field itself, not a copy. Writes through it change what gets
     * saved, and the caller is responsible for marking the state dirty.
     */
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

    public Map<UUID, List<String>> pvpMatchRecords() {
        return pvpMatchRecords;
    }

    public Map<UUID, List<PvpDeckProfile>> pvpDeckProfiles() {
        return pvpDeckProfiles;
    }

    public Map<UUID, String> pvpActiveDecks() {
        return pvpActiveDecks;
    }

    public Map<UUID, class_2487> respawnRuntimeInventories() {
        return respawnRuntimeInventories;
    }

    public Map<UUID, class_2487> guardedInventories() {
        return guardedInventories;
    }

    public Map<UUID, Map<String, Set<String>>> expeditionStorageCards() {
        return expeditionStorageCards;
    }

    public Map<UUID, ExpeditionCampaignState> expeditionCampaigns() {
        return expeditionCampaigns;
    }

    public Map<UUID, class_2487> activeExpeditions() {
        return activeExpeditions;
    }

    public Map<UUID, class_2487> expeditionIdentities() {
        return expeditionIdentities;
    }

    public Map<UUID, List<ExpeditionSealRecord>> expeditionSealRecords() {
        return expeditionSealRecords;
    }

    public Map<UUID, List<String>> expeditionLogs() {
        return expeditionLogs;
    }

    public Map<UUID, class_2487> activeSieges() {
        return activeSieges;
    }

    public Map<UUID, class_2487> siegeIdentities() {
        return siegeIdentities;
    }

    /**
     * Empties every map in place instead of assigning new ones. Services that still hold
     * references from `useBacking` then see empty maps rather than stale data.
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
        pvpMatchRecords.clear();
        pvpDeckProfiles.clear();
        pvpActiveDecks.clear();
        respawnRuntimeInventories.clear();
        guardedInventories.clear();
        expeditionStorageCards.clear();
        expeditionCampaigns.clear();
        activeExpeditions.clear();
        expeditionIdentities.clear();
        expeditionSealRecords.clear();
        expeditionLogs.clear();
        activeSieges.clear();
        siegeIdentities.clear();
    }
}
