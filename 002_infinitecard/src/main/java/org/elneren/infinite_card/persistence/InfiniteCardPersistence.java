/*
 * Ties one shared persistent-state object to the server lifecycle. When the server starts, it
 * loads or creates the state and points each service in InfiniteCardServices at its matching
 * section of the state's data store, with markDirty as the change callback. When the server stops,
 * and after each player disconnects, it hands finished battles to their runs and then saves. The
 * static state stays null until the server has started, so both public entry points check it
 * before doing anything.
 */
package org.elneren.infinite_card.persistence;

import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.battle.BattleOutcome;

public final class InfiniteCardPersistence {
    private static final String STATE_ID = "infinite_card_player_data";
    /**
     * Null until the first SERVER_STARTED event runs load; until then markDirty and saveNow are
     * no-ops.
     */
    private static InfiniteCardPersistentState state;

    private InfiniteCardPersistence() {
    }

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(InfiniteCardPersistence::load);
        ServerLifecycleEvents.SERVER_STOPPING.register(InfiniteCardPersistence::saveNow);
        // The disconnect callback does not save directly: it queues saveNow as a task on the
        // server, so the save runs with the server's other scheduled work.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> server.execute(() -> saveNow(server)));
    }

    /**
     * Callback given to every service in load, so any service change reaches the shared state;
     * calls made before the server has started are ignored.
     */
    public static void markDirty() {
        if (state != null) {
            state.method_80();
        }
    }

    public static void saveNow(MinecraftServer server) {
        if (state != null) {
            // Reconciling comes first because writeActiveBattle drops non-ongoing battles, so a
            // finished battle must reach its run before the state is written.
            reconcileEndedBattles();
            InfiniteCardServices.RUNS.markDirty();
            InfiniteCardServices.BATTLES.markDirty();
            state.method_80();
            server.method_30002().method_17983().method_125();
        }
    }

    private static void load(MinecraftServer server) {
        // Passes fromNbt for the case where saved data exists and the no-arg constructor
        // otherwise, both keyed by STATE_ID.
        state = server.method_30002()
                .method_17983()
                .method_17924(
                        InfiniteCardPersistentState::fromNbt,
                        InfiniteCardPersistentState::new,
                        STATE_ID
                );
        // Each service receives its section of the store plus markDirty; the store is the same
        // object method_75 later serializes, so service writes end up in the save.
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
    }

    // Hands finished battles to their runs before saving, since only ongoing battles are persisted.
    private static void reconcileEndedBattles() {
        // A player is handled only when their battle is no longer ONGOING and BATTLES also returns
        // a snapshot for them; an ongoing battle or a missing snapshot is skipped.
        for (UUID playerId : InfiniteCardServices.BATTLES.playerIds()) {
            InfiniteCardServices.BATTLES.getBattle(playerId)
                    .filter(battle -> battle.outcome() != BattleOutcome.ONGOING)
                    .flatMap(ignored -> InfiniteCardServices.BATTLES.getSnapshot(playerId))
                    .ifPresent(snapshot -> InfiniteCardServices.RUNS.onBattleFinished(playerId, snapshot));
        }
    }
}
