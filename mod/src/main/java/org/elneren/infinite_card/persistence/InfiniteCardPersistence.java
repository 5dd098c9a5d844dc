/*
 * Connects the mod's services to one saved state object on the server and writes that state to
 * disk. When the server starts, `load` obtains the state and gives each service and runtime its
 * own live maps from the state's data store, each with `markDirty` as the callback. `saveNow` runs
 * when the server stops and, as a queued server task, after each player disconnects. It first
 * settles battles that have ended into their runs, then marks everything dirty and calls
 * `method_125`. The static `state` field is the shared link between these steps.
 */
package org.elneren.infinite_card.persistence;

import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.battle.BattleOutcome;
import org.elneren.infinite_card.expedition.ExpeditionRuntime;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.inventory.PlayerStateGuard;
import org.elneren.infinite_card.siege.SiegeRuntime;

public final class InfiniteCardPersistence {
    private static final String STATE_ID = "infinite_card_player_data";
    /**
     * Stays null until `SERVER_STARTED` runs `load`. `markDirty` and `saveNow` both check it, so
     * calls made before loading do nothing.
     */
    private static InfiniteCardPersistentState state;

    private InfiniteCardPersistence() {
    }

    public static void register() {
        // `register` must be called before the server starts. If it is not, `load` never runs and
        // every service keeps whatever backing it had before.
        ServerLifecycleEvents.SERVER_STARTED.register(InfiniteCardPersistence::load);
        ServerLifecycleEvents.SERVER_STOPPING.register(InfiniteCardPersistence::saveNow);
        // `server.execute` queues the save as a task on the server rather than running it inside
        // the disconnect callback.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> server.execute(() -> saveNow(server)));
    }

    public static void markDirty() {
        if (state != null) {
            state.method_80();
        }
    }

    public static void saveNow(MinecraftServer server) {
        if (state == null) {
            return;
        }
        // This comes before the `markDirty` calls so that results written into runs by
        // `onBattleFinished` are part of this save.
        reconcileEndedBattles();
        // `RUNS`, `BATTLES` and the state are marked dirty whether or not their callbacks fired
        // since the last save.
        InfiniteCardServices.RUNS.markDirty();
        InfiniteCardServices.BATTLES.markDirty();
        state.method_80();
        server.method_30002().method_17983().method_125();
    }

    /**
     * `method_17924` gets the state from the `fromNbt` reader, the no-argument constructor and
     * `STATE_ID`. Every `useBacking` call after it hands over live maps from that one store, not
     * copies.
     */
    private static void load(MinecraftServer server) {
        state = server.method_30002().method_17983().method_17924(
                InfiniteCardPersistentState::fromNbt,
                InfiniteCardPersistentState::new,
                STATE_ID
        );
        // Each service or runtime gets a map, or a group of maps, plus `markDirty`, so its edits
        // land in the shared store and flag it for saving.
        InfiniteCardServices.LANGUAGES.useBacking(state.data().languages(), InfiniteCardPersistence::markDirty);
        InfiniteCardServices.SETTINGS.useBacking(state.data().settings(), InfiniteCardPersistence::markDirty);
        InfiniteCardServices.CODEX.useBacking(state.data().mobCodex(), InfiniteCardPersistence::markDirty);
        InfiniteCardServices.NODE_CODEX.useBacking(state.data().nodeCodex(), InfiniteCardPersistence::markDirty);
        InfiniteCardServices.WAREHOUSE.useBacking(
                state.data().cardWarehouse(),
                state.data().sealedCardWarehouse(),
                state.data().cardPackWarehouse(),
                InfiniteCardPersistence::markDirty
        );
        InfiniteCardServices.RUNS.useBacking(state.data().activeRuns(), InfiniteCardPersistence::markDirty);
        InfiniteCardServices.BATTLES.useBacking(state.data().activeBattles(), InfiniteCardPersistence::markDirty);
        InfiniteCardServices.PVP_RECORDS.useBacking(state.data().pvpMatchRecords(), InfiniteCardPersistence::markDirty);
        InfiniteCardServices.PVP_DECKS.useBacking(
                state.data().pvpDeckProfiles(),
                state.data().pvpActiveDecks(),
                InfiniteCardPersistence::markDirty
        );
        AdventureInventoryManager.useRespawnSnapshotBacking(
                state.data().respawnRuntimeInventories(),
                InfiniteCardPersistence::markDirty
        );
        PlayerStateGuard.useStashBacking(state.data().guardedInventories(), InfiniteCardPersistence::markDirty);
        InfiniteCardServices.EXPEDITION_STORAGE.useBacking(state.data().expeditionStorageCards(), InfiniteCardPersistence::markDirty);
        InfiniteCardServices.EXPEDITION_CAMPAIGNS.useBacking(
                state.data().expeditionCampaigns(),
                state.data().expeditionLogs(),
                InfiniteCardPersistence::markDirty
        );
        ExpeditionRuntime.useSnapshotBacking(state.data().activeExpeditions(), InfiniteCardPersistence::markDirty);
        ExpeditionRuntime.useIdentityBacking(state.data().expeditionIdentities(), InfiniteCardPersistence::markDirty);
        ExpeditionRuntime.useSealRecordBacking(state.data().expeditionSealRecords());
        SiegeRuntime.useSnapshotBacking(state.data().activeSieges(), InfiniteCardPersistence::markDirty);
        SiegeRuntime.useIdentityBacking(state.data().siegeIdentities(), InfiniteCardPersistence::markDirty);
    }

    /**
     * For each player id known to `BATTLES`, it looks for a battle whose outcome is not `ONGOING`
     * and for which a snapshot exists. Only then does it pass that snapshot to
     * `RUNS.onBattleFinished`. Players with an ongoing battle, or with no snapshot, are skipped.
     */
    private static void reconcileEndedBattles() {
        for (UUID playerId : InfiniteCardServices.BATTLES.playerIds()) {
            InfiniteCardServices.BATTLES.getBattle(playerId)
                    .filter(battle -> battle.outcome() != BattleOutcome.ONGOING)
                    .flatMap(ignored -> InfiniteCardServices.BATTLES.getSnapshot(playerId))
                    .ifPresent(snapshot -> InfiniteCardServices.RUNS.onBattleFinished(playerId, snapshot));
        }
    }
}
