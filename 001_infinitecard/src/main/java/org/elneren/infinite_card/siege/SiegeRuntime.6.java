package org.elneren.infinite_card.siege;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.inventory.PlayerStateGuard;
import org.elneren.infinite_card.message.MessageBar;
import org.elneren.infinite_card.persistence.InfiniteCardPersistence;

/**
 * Active sessions keyed by session id. Insertion order is kept, but persistAll copies the values
 * into a HashSet, so that order is not used there.
 */
public final class SiegeRuntime {
    private static final Map<UUID, SiegeSession> SESSIONS = new LinkedHashMap<>();

    /**
     * Index from player to session. Every caller looks a player up here first, so an entry must be
     * removed once the player is no longer part of a live session.
     */
    private static final Map<UUID, SiegeSession> SESSION_BY_PLAYER = new HashMap<>();

    /**
     * Stored NBT per player. It holds either a full copy of the live session, written by persist,
     * or a pending restore that handleJoin applies on the player's next login.
     */
    private static Map<UUID, class_2487> SNAPSHOTS = new HashMap<>();

    /**
     * No-op by default. It is called after every change to SNAPSHOTS so the owner can save them.
     */
    private static Runnable snapshotDirty = () -> {
    };

    /**
     * Teardown order: remove managed entities, then the bar, then the blocks, then the players.
     * Players who went offline get a stored restore instead of being restored now.
     */
    private static void cleanup(SiegeSession session, MinecraftServer server) {
        removeManagedEntities(session, server);
        if (session.coreBar != null) {
            session.coreBar.method_14094();
            session.coreBar = null;
        }
        restoreOutpost(session, server);
        SESSIONS.remove(session.sessionId);
        for (UUID playerId : session.players) {
            SESSION_BY_PLAYER.remove(playerId);
            // Departed players already had their restore queued by expireDisconnectedPlayers, so
            // they are skipped here.
            if (session.departedPlayers.contains(playerId)) {
                continue;
            }
            class_3222 player = server.method_3760().method_14602(playerId);
            if (player == null) {
                // This replaces any full session copy with a pending restore, so the next login
                // returns the player instead of rejoining the session.
                SNAPSHOTS.put(playerId, pendingRestoreNbt(session, playerId));
                continue;
            }
            restorePlayer(player, session.returnStates.get(playerId));
            SNAPSHOTS.remove(playerId);
            AdventureInventoryManager.syncAdventureItems(player);
        }
        snapshotDirty.run();
    }

    private static void removeManagedEntities(SiegeSession session, MinecraftServer server) {
        if (server == null) {
            return;
        }
        class_3218 world = server.method_3847(session.worldKey);
        if (world == null) {
            return;
        }
        // Defenders and enemies are merged into one id set so each entity is discarded once. Ids
        // whose entity is not loaded are skipped, and the maps are cleared anyway.
        Set<UUID> ids = new HashSet<>(session.defenders.keySet());
        ids.addAll(session.enemies.keySet());
        for (UUID id : ids) {
            class_1297 entity = world.method_14190(id);
            if (entity != null) {
                entity.method_31472();
            }
        }
        session.defenders.clear();
        session.enemies.clear();
        session.enemyAggro.clear();
    }

    private static void restoreOutpost(SiegeSession session, MinecraftServer server) {
        class_3218 world = server.method_3847(session.worldKey);
        if (world == null) {
            return;
        }
        for (class_2338 pos : session.placedBlocks.keySet()) {
            // Every placed block becomes air first. A position that is in both maps therefore ends
            // up with its original state, because the originals are written afterwards.
            world.method_8652(pos, class_2246.field_10124.method_9564(), 35);
        }
        for (Map.Entry<class_2338, SiegeBlockSnapshot> entry : session.originalBlocks.entrySet()) {
            world.method_8652(entry.getKey(), entry.getValue().state(), 35);
        }
        // Block entities are restored only after every block state is back in place.
        for (Map.Entry<class_2338, SiegeBlockSnapshot> entry : session.originalBlocks.entrySet()) {
            restoreBlockEntity(world, entry.getKey(), entry.getValue());
        }
        session.placedBlocks.clear();
        session.constructionDamage.clear();
        session.originalBlocks.clear();
    }

    /**
     * Block entity data is applied to whatever sits at pos. If nothing is there it is created from
     * the snapshot state, and if that creation yields null the position is left as it is.
     */
    private static void restoreBlockEntity(class_3218 world, class_2338 pos, SiegeBlockSnapshot snapshot) {
        if (snapshot.blockEntityNbt() == null) {
            return;
        }
        // The data is copied and its x/y/z are overwritten with pos, so the stored coordinates
        // never decide where it loads.
        class_2487 nbt = snapshot.blockEntityNbt().method_10553();
        nbt.method_10569("x", pos.method_10263());
        nbt.method_10569("y", pos.method_10264());
        nbt.method_10569("z", pos.method_10260());
        class_2586 blockEntity = world.method_8321(pos);
        if (blockEntity == null) {
            blockEntity = class_2586.method_11005(pos, snapshot.state(), nbt);
            if (blockEntity != null) {
                world.method_8438(blockEntity);
            }
        } else {
            blockEntity.method_11014(nbt);
        }
        if (blockEntity != null) {
            blockEntity.method_5431();
            world.method_8413(pos, snapshot.state(), snapshot.state(), 2);
        }
    }


    /**
     * Siege items are cleared even when there is no return state. A null state still heals and
     * feeds the player, but does not move them or change their game mode.
     */
    private static void restorePlayer(class_3222 player, SiegePlayerReturn state) {
        clearSiegeItems(player);
        if (state != null) {
            class_3218 world = player.method_5682().method_3847(state.worldKey());
            if (world != null) {
                player.method_14251(
                        world,
                        state.position().field_1352,
                        state.position().field_1351,
                        state.position().field_1350,
                        state.yaw(),
                        state.pitch()
                );
            }
            player.method_7336(state.gameMode());
        }
        player.method_6033(player.method_6063());
        // Food level and saturation are both set to 20.
        player.method_7344().method_7580(20);
        player.method_7344().method_7581(20.0F);
        PlayerStateGuard.enforceNow(player);
    }

    private static void handleDisconnect(class_3222 player, int now) {
        SiegeSession session = SESSION_BY_PLAYER.get(player.method_5667());
        if (session == null) {
            return;
        }
        session.connectedPlayers.remove(player.method_5667());
        // A deadline is set only while more than one player is active. Otherwise no deadline is
        // set and the all-disconnected pause below applies.
        if (session.activePlayerCount() > 1) {
            // Grace period before a disconnected teammate is dropped from the session.
            session.disconnectDeadlineTicks.put(player.method_5667(), now + 1800);
        }
        if (session.coreBar != null) {
            session.coreBar.method_14089(player);
        }
        clearSiegeItems(player);
        // The pause starts only once. The abort deadline is 10 * 60 * 20 = 12000 ticks, or 10
        // minutes at 20 ticks per second.
        if (session.allDisconnected() && session.pausedAtTick < 0) {
            session.pausedAtTick = now;
            session.allDisconnectedAbortAtTick = now + 10 * 60 * 20;
        }
        persist(session, player.method_5682());
    }

    private static void expireDisconnectedPlayers(SiegeSession session, MinecraftServer server, int now) {
        // Deadlines do not expire while nobody is connected, because the session is paused then.
        if (session.connectedPlayers.isEmpty() || session.disconnectDeadlineTicks.isEmpty()) {
            return;
        }
        // Expired ids are collected into a list first so the map can be changed safely in the loop
        // below. Anyone who reconnected before the deadline is filtered out.
        List<UUID> expired = session.disconnectDeadlineTicks.entrySet().stream()
                .filter(entry -> entry.getValue() <= now)
                .map(Map.Entry::getKey)
                .filter(playerId -> !session.connectedPlayers.contains(playerId))
                .toList();
        if (expired.isEmpty()) {
            return;
        }
        for (UUID playerId : expired) {
            session.disconnectDeadlineTicks.remove(playerId);
            session.departedPlayers.add(playerId);
            session.readyPlayers.remove(playerId);
            session.pendingRespawns.remove(playerId);
            session.reviveAtTick.remove(playerId);
            SESSION_BY_PLAYER.remove(playerId);
            // The departed player's snapshot becomes a pending restore built from their return
            // state.
            SNAPSHOTS.put(playerId, pendingRestoreNbt(session.returnStates.get(playerId)));
            broadcast(session, server, "siege.message.teammate_disconnect_timeout");
        }
        snapshotDirty.run();
        InfiniteCardPersistence.markDirty();
        persist(session, server);
    }

    private static void handleJoin(class_3222 player) {
        SiegeSession active = SESSION_BY_PLAYER.get(player.method_5667());
        if (active != null) {
            reconnectPlayer(player, active);
            return;
        }
        class_2487 snapshot = SNAPSHOTS.get(player.method_5667());
        if (snapshot == null) {
            return;
        }
        // A finished session only needs the player returned, so the snapshot is consumed and no
        // session is rebuilt.
        if (snapshot.method_10577("cleanupComplete")) {
            SiegePlayerReturn returnState = readOptionalReturn(snapshot);
            SNAPSHOTS.remove(player.method_5667());
            snapshotDirty.run();
            restorePlayer(player, returnState);
            AdventureInventoryManager.syncAdventureItems(player);
            return;
        }
        // If the session cannot be rebuilt, the stored session is aborted and the player is told.
        SiegeSession restored = restoreSession(player, snapshot);
        if (restored == null) {
            abortStoredSession(player, snapshot);
            MessageBar.error(player, text(player, "siege.message.restore_failed"));
            return;
        }
        reconnectPlayer(player, restored);
    }

    private static void reconnectPlayer(class_3222 player, SiegeSession session) {
        // A departed player stays out even if the session is still running.
        if (session.departedPlayers.contains(player.method_5667())) {
            return;
        }
        session.identities.computeIfAbsent(player.method_5667(), ignored -> selectedIdentity(player));
        session.disconnectDeadlineTicks.remove(player.method_5667());
        session.connectedPlayers.add(player.method_5667());
        // A reconnect cancels the all-disconnected abort. The pause fields are left untouched
        // here.
        session.allDisconnectedAbortAtTick = -1;
        if (session.coreBar == null) {
            createCoreBar(session, player.method_5682());
        } else {
            session.coreBar.method_14088(player);
        }
        class_3218 world = player.method_5682().method_3847(session.worldKey);
        if (world == null) {
            finish(session, "ABORTED", "missing_world", player.method_5682().method_3780(), player.method_5682());
            return;
        }
        // A player waiting to revive gets the same game mode and height (floorY + 7) that
        // handleRespawn uses. Everyone else is placed at floorY + 2.
        boolean reviving = session.reviveAtTick.containsKey(player.method_5667());
        player.method_7336(reviving ? class_1934.field_9219 : class_1934.field_9216);
        player.method_14251(world, session.center.method_10263() + 0.5D,
                session.floorY + (reviving ? 7.0D : 2.0D), session.center.method_10260() + 0.5D,
                player.method_36454(), player.method_36455());
        PlayerStateGuard.enforceNow(player);
        renderActiveHotbar(player, session);
        MessageBar.systemPlain(player, text(player, "siege.message.resumed"));
    }

    private static void handleRespawn(class_3222 player) {
        SiegeSession session = SESSION_BY_PLAYER.get(player.method_5667());
        // Each death is handled once, because the pending entry is consumed by remove.
        if (session == null || !session.pendingRespawns.remove(player.method_5667())) {
            return;
        }
        class_3218 world = player.method_5682().method_3847(session.worldKey);
        // If the session ended in FAILED, there is no revival.
        if (world == null || session.phase == SiegePhase.RESULT && "FAILED".equals(session.result)) {
            return;
        }
        player.method_7336(class_1934.field_9219);
        player.method_14251(world, session.center.method_10263() + 0.5D, session.floorY + 7.0D,
                session.center.method_10260() + 0.5D, player.method_36454(), player.method_36455());
        // The revive happens 100 ticks later, which is 5 seconds.
        session.reviveAtTick.put(player.method_5667(), player.method_5682().method_3780() + 100);
        PlayerStateGuard.enforceNow(player);
        renderActiveHotbar(player, session);
    }

    private static void processRespawns(SiegeSession session, MinecraftServer server, int now) {
        class_3218 world = server.method_3847(session.worldKey);
        if (world == null) {
            return;
        }
        // Iterates over a copy because entries are removed during the loop. An entry is consumed
        // even if its player is offline.
        for (Map.Entry<UUID, Integer> entry : new ArrayList<>(session.reviveAtTick.entrySet())) {
            if (entry.getValue() > now) {
                continue;
            }
            session.reviveAtTick.remove(entry.getKey());
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null) {
                continue;
            }
            player.method_7336(class_1934.field_9216);
            player.method_14251(world, session.center.method_10263() + 0.5D, session.floorY + 2.0D,
                    session.center.method_10260() + 0.5D, player.method_36454(), player.method_36455());
            player.method_6033(player.method_6063());
            renderActiveHotbar(player, session);
        }
    }

    private static void persistAll(MinecraftServer server) {
        for (SiegeSession session : new HashSet<>(SESSIONS.values())) {
            persist(session, server);
        }
    }

    /**
     * Example: startedTick 1000, now 5000, accumulatedPausedTicks 400, paused since 4500. The
     * current pause is 500, so elapsed is 5000 - 1000 - 400 - 500 = 3100. The result is never
     * negative.
     */
    private static int activeElapsedTicks(SiegeSession session, int now) {
        int currentPause = session.pausedAtTick < 0 ? 0 : Math.max(0, now - session.pausedAtTick);
        return Math.max(0, now - session.startedTick - session.accumulatedPausedTicks - currentPause);
    }

    /**
     * While paused, every remaining-time value is measured from the pause tick, so countdowns
     * freeze.
     */
    private static int timerReferenceTick(SiegeSession session, int now) {
        return session.pausedAtTick < 0 ? now : session.pausedAtTick;
    }

    private static void persist(SiegeSession session, MinecraftServer server) {
        if (server == null) {
            return;
        }
        class_2487 nbt = new class_2487();
        int now = server.method_3780();
        // Deadlines are stored as remaining ticks relative to timerTick, so they can be re-based
        // on the tick at load. For example, phaseEndsTick 6000 while paused at 4500 stores 1500.
        int timerTick = timerReferenceTick(session, now);
        nbt.method_10569("schemaVersion", 1);
        nbt.method_10582("rulesetId", "infinite_card:siege_concept_v1");
        nbt.method_25927("sessionId", session.sessionId);
        nbt.method_10582("dimension", session.worldKey.method_29177().toString());
        nbt.method_10566("center", class_2512.method_10692(session.center));
        nbt.method_10569("floorY", session.floorY);
        nbt.method_10544("seed", session.seed);
        nbt.method_10569("elapsedTicks", activeElapsedTicks(session, now));
        nbt.method_10582("phase", session.phase.name());
        // Only construction phases and RESULT keep a phase timer. Other phases store 0.
        nbt.method_10569("phaseRemainingTicks", session.phase.constructionAllowed() || session.phase == SiegePhase.RESULT
                ? Math.max(0, session.phaseEndsTick - timerTick) : 0);
        nbt.method_10569("commandPoints", session.commandPoints);
        nbt.method_10569("coreHealth", session.coreHealth);
        nbt.method_10569("revivesRemaining", session.revivesRemaining);
        nbt.method_10569("completedWaves", session.completedWaves);
        nbt.method_10569("spawnIndex", session.spawnIndex);
        nbt.method_10569("spawnDelayTicks", Math.max(0, session.nextSpawnTick - timerTick));
        nbt.method_10556("spawnPlanComplete", session.spawnPlanComplete);
        nbt.method_10569("defeatedWaveEnemies", session.defeatedWaveEnemies);
        nbt.method_10569("rewardedWaveBatches", session.rewardedWaveBatches);
        // The mark is saved only while it is still running.
        if (session.markedEnemyId != null && session.markedUntilTick > timerTick) {
            nbt.method_25927("markedEnemyId", session.markedEnemyId);
            nbt.method_10569("markedRemainingTicks", session.markedUntilTick - timerTick);
        }
        nbt.method_10556("lastStandTriggered", session.lastStandTriggered);
        nbt.method_10556("bossReinforcementsSpawned", session.bossReinforcementsSpawned);
        nbt.method_10569("breadUses", session.breadUses);
        nbt.method_10569("tntUses", session.tntUses);
        // Incremented on every persist, even if nothing else changed.
        nbt.method_10569("revision", ++session.revision);
        nbt.method_10582("result", session.result);
        nbt.method_10582("resultReason", session.resultReason);

        class_2499 players = new class_2499();
        for (UUID playerId : session.players) {
            class_2487 member = new class_2487();
            member.method_25927("uuid", playerId);
            if (session.departedPlayers.contains(playerId)) {
                member.method_10556("departed", true);
            }
            Integer disconnectDeadline = session.disconnectDeadlineTicks.get(playerId);
            // Only grace time that has not yet run out is written.
            if (disconnectDeadline != null && disconnectDeadline > timerTick) {
                member.method_10569("disconnectGraceRemainingTicks", disconnectDeadline - timerTick);
            }
            SiegePlayerReturn returnState = session.returnStates.get(playerId);
            if (returnState != null) {
                member.method_10566("return", writeReturn(returnState));
            }
            // A player with no selected card is stored as "zombie".
            member.method_10582("selectedCard", session.selectedCards.getOrDefault(playerId, "zombie"));
            SiegeIdentitySelection identity = session.identities.get(playerId);
            if (identity != null) {
                member.method_10566("identity", identity.writeNbt());
            }
            players.add(member);
        }
        nbt.method_10566("players", players);

        class_2487 stock = new class_2487();
        session.buildingStock.forEach(stock::method_10569);
        nbt.method_10566("buildingStock", stock);

        class_2499 originalBlocks = new class_2499();
        session.originalBlocks.forEach((pos, snapshot) -> originalBlocks.add(snapshot.writeNbt(pos)));
        nbt.method_10566("originalBlocks", originalBlocks);

        class_2499 placedBlocks = new class_2499();
        session.placedBlocks.forEach((pos, block) -> {
            class_2487 placed = new class_2487();
            placed.method_10566("pos", class_2512.method_10692(pos));
            placed.method_10582("block", class_7923.field_41175.method_10221(block).toString());
            double damage = session.constructionDamage.getOrDefault(pos, 0.0D);
            if (damage > 0.0D) {
                placed.method_10549("damage", damage);
            }
            placedBlocks.add(placed);
        });
        nbt.method_10566("placedBlocks", placedBlocks);

        class_2499 defenders = new class_2499();
        class_3218 world = server.method_3847(session.worldKey);
        session.defenders.forEach((entityId, defender) -> {
            class_2487 entry = new class_2487();
            entry.method_25927("entityId", entityId);
            entry.method_10582("cardId", defender.cardId());
            entry.method_25927("ownerId", defender.ownerId());
            entry.method_10566("post", class_2512.method_10692(defender.post()));
            // Position and health are written only when the entity is loaded and living. Otherwise
            // just the ids and metadata are kept.
            writeEntityState(entry, world == null ? null : world.method_14190(entityId));
            defenders.add(entry);
        });
        nbt.method_10566("defenders", defenders);

        class_2499 enemies = new class_2499();
        session.enemies.forEach((entityId, enemy) -> {
            class_2487 entry = new class_2487();
            entry.method_25927("entityId", entityId);
            entry.method_10582("type", enemy.entityTypeId());
            entry.method_10556("elite", enemy.elite());
            entry.method_10556("boss", enemy.boss());
            entry.method_10556("batchRewardEligible", enemy.batchRewardEligible());
            writeEntityState(entry, world == null ? null : world.method_14190(entityId));
            enemies.add(entry);
        });
        nbt.method_10566("enemies", enemies);

        class_2499 cooldowns = new class_2499();
        session.cooldownUntilTick.forEach((cardId, deadline) -> {
            int remaining = Math.max(0, deadline - timerTick);
            // Cooldowns that have already run out are left out.
            if (remaining > 0) {
                class_2487 entry = new class_2487();
                entry.method_10582("cardId", cardId);
                entry.method_10569("remainingTicks", remaining);
                cooldowns.add(entry);
            }
        });
        nbt.method_10566("cooldowns", cooldowns);

        class_2499 revivingPlayers = new class_2499();
        session.reviveAtTick.forEach((playerId, deadline) -> {
            class_2487 entry = new class_2487();
            entry.method_25927("uuid", playerId);
            entry.method_10569("remainingTicks", Math.max(0, deadline - timerTick));
            revivingPlayers.add(entry);
        });
        nbt.method_10566("revivingPlayers", revivingPlayers);

        class_2499 pendingRespawns = new class_2499();
        session.pendingRespawns.forEach(playerId -> {
            class_2487 entry = new class_2487();
            entry.method_25927("uuid", playerId);
            pendingRespawns.add(entry);
        });
        nbt.method_10566("pendingRespawns", pendingRespawns);

        class_2499 readyPlayers = new class_2499();
        session.readyPlayers.forEach(playerId -> {
            class_2487 entry = new class_2487();
            entry.method_25927("uuid", playerId);
            readyPlayers.add(entry);
        });
        nbt.method_10566("readyPlayers", readyPlayers);

        // Each player still in the session gets an independent copy. Departed players keep their
        // pending restore instead.
        for (UUID playerId : session.players) {
            if (!session.departedPlayers.contains(playerId)) {
                SNAPSHOTS.put(playerId, nbt.method_10553());
            }
        }
        snapshotDirty.run();
        InfiniteCardPersistence.markDirty();
    }

    private static void writeEntityState(class_2487 nbt, class_1297 entity) {
        if (entity instanceof class_1309 living) {
            nbt.method_10549("x", living.method_23317());
            nbt.method_10549("y", living.method_23318());
            nbt.method_10549("z", living.method_23321());
            nbt.method_10548("health", living.method_6032());
        }
    }
}
