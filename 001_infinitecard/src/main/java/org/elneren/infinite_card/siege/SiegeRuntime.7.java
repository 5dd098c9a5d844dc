package org.elneren.infinite_card.siege;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.persistence.InfiniteCardPersistence;
import org.elneren.infinite_card.settings.CardGameMode;

/**
 * Holds every live siege session in memory. It rebuilds a session from stored NBT when a listed
 * player joins, or tears the stored state down and sends its players back.
 */
public final class SiegeRuntime {
    /**
     * Keyed by session id. The linked map keeps sessions in the order they were registered.
     */
    private static final Map<UUID, SiegeSession> SESSIONS = new LinkedHashMap<>();
    /**
     * Each player who has not departed points at their session. Departed players are never entered
     * here.
     */
    private static final Map<UUID, SiegeSession> SESSION_BY_PLAYER = new HashMap<>();
    private static Map<UUID, class_2487> SNAPSHOTS = new HashMap<>();
    private static Map<UUID, class_2487> IDENTITY_SELECTIONS = new HashMap<>();
    private static Runnable snapshotDirty = () -> {};
    private static Runnable identityDirty = () -> {};
    private static final Map<String, CardSpec> CARDS = createCards();

    private record CardSpec(String id, class_1792 icon, class_1299<?> entityType, int cost, double health,
            double damage, double speed, int cooldownTicks, boolean tactical) {}

    private record WaveUnit(String typeId, class_1299<?> type, boolean elite, boolean boss) {}

    /**
     * Returns null unless the schema is version 1, the ruleset id matches, the stored world is
     * loaded and the joining player is listed. If a session with the stored id is already live, it
     * is returned as is and the NBT is not read again.
     */
    private static SiegeSession restoreSession(class_3222 joiningPlayer, class_2487 nbt) {
        if (nbt.method_10550("schemaVersion") == 1
                && "infinite_card:siege_concept_v1".equals(nbt.method_10558("rulesetId"))) {
            class_5321<class_1937> worldKey = worldKey(nbt.method_10558("dimension"));
            class_3218 world = joiningPlayer.method_5682().method_3847(worldKey);
            if (world == null) {
                return null;
            }
            List<UUID> players = new ArrayList<>();
            Map<UUID, class_2487> members = new LinkedHashMap<>();
            class_2499 playerEntries = nbt.method_10554("players", 10);
            for (int index = 0; index < playerEntries.size(); index++) {
                class_2487 member = playerEntries.method_10602(index);
                if (member.method_25928("uuid")) {
                    UUID playerId = member.method_25926("uuid");
                    players.add(playerId);
                    members.put(playerId, member);
                }
            }
            if (players.contains(joiningPlayer.method_5667()) && !players.isEmpty()) {
                // Without a stored id the session gets a fresh random one, so it can never match
                // an already loaded session.
                UUID sessionId = nbt.method_25928("sessionId") ? nbt.method_25926("sessionId") : UUID.randomUUID();
                SiegeSession existing = SESSIONS.get(sessionId);
                if (existing != null) {
                    return existing;
                }
                // Stored tick values are relative; rebase them onto the current server tick.
                int now = joiningPlayer.method_5682().method_3780();
                // The start tick is rebased so the elapsed time carries over. With now 5000 and
                // 1200 elapsed ticks, the session counts as started at tick 3800. A negative
                // stored value counts as 0.
                int elapsed = Math.max(0, nbt.method_10550("elapsedTicks"));
                class_2338 center = class_2512.method_10691(nbt.method_10562("center"));
                SiegeSession session = new SiegeSession(sessionId, players, worldKey, center,
                        nbt.method_10550("floorY"), nbt.method_10537("seed"), now - elapsed);
                session.connectedPlayers.clear();
                session.phase = parsePhase(nbt.method_10558("phase"));
                // The phase timer restarts on load. Defending phases never end by time, while
                // other phases get their saved remaining ticks added to now.
                session.phaseStartedTick = now;
                session.phaseEndsTick = session.phase.defending() ? Integer.MAX_VALUE
                        : now + nbt.method_10550("phaseRemainingTicks");
                session.commandPoints = SiegeRules.clampCommandPoints(nbt.method_10550("commandPoints"), players.size());
                // maxCoreHealth is set by the constructor, so stored health is clamped into
                // 0..maxCoreHealth.
                session.coreHealth = Math.max(0, Math.min(session.maxCoreHealth, nbt.method_10550("coreHealth")));
                session.revivesRemaining = nbt.method_10550("revivesRemaining");
                // If no int tag is present, a VICTORY result counts as all 3 waves done. Otherwise
                // the phase decides. Either way the value is clamped to 0..3.
                int completedWaves = nbt.method_10573("completedWaves", 3) ? nbt.method_10550("completedWaves")
                        : "VICTORY".equals(nbt.method_10558("result")) ? 3 : session.phase.completedWavesBeforePhase();
                session.completedWaves = Math.max(0, Math.min(3, completedWaves));
                session.spawnIndex = Math.max(0, nbt.method_10550("spawnIndex"));
                session.nextSpawnTick = now + Math.max(0, nbt.method_10550("spawnDelayTicks"));
                session.spawnPlanComplete = nbt.method_10577("spawnPlanComplete");
                session.defeatedWaveEnemies = Math.max(0, nbt.method_10550("defeatedWaveEnemies"));
                session.rewardedWaveBatches = Math.max(0, Math.min(3, nbt.method_10550("rewardedWaveBatches")));
                // A mark is only restored while time is left on it. With 40 ticks remaining, it
                // expires at now + 40.
                if (nbt.method_25928("markedEnemyId") && nbt.method_10550("markedRemainingTicks") > 0) {
                    session.markedEnemyId = nbt.method_25926("markedEnemyId");
                    session.markedUntilTick = now + nbt.method_10550("markedRemainingTicks");
                }
                session.lastStandTriggered = nbt.method_10577("lastStandTriggered");
                session.bossReinforcementsSpawned = nbt.method_10577("bossReinforcementsSpawned");
                session.breadUses = Math.max(0, nbt.method_10550("breadUses"));
                session.tntUses = Math.max(0, nbt.method_10550("tntUses"));
                session.revision = nbt.method_10550("revision");
                session.result = nbt.method_10558("result");
                session.resultReason = nbt.method_10558("resultReason");
                for (Map.Entry<UUID, class_2487> member : members.entrySet()) {
                    // Departed members get no disconnect deadline. Others get one only if grace
                    // time is left.
                    if (member.getValue().method_10577("departed")) {
                        session.departedPlayers.add(member.getKey());
                    } else if (member.getValue().method_10550("disconnectGraceRemainingTicks") > 0) {
                        session.disconnectDeadlineTicks.put(member.getKey(),
                                now + member.getValue().method_10550("disconnectGraceRemainingTicks"));
                    }
                    if (member.getValue().method_10573("return", 10)) {
                        session.returnStates.put(member.getKey(), readReturn(member.getValue().method_10562("return")));
                    }
                    session.selectedCards.put(member.getKey(), member.getValue().method_10558("selectedCard"));
                    if (member.getValue().method_10573("identity", 10)) {
                        SiegeIdentitySelection identity = SiegeIdentitySelection.fromNbt(member.getValue()
                                .method_10562("identity"));
                        if (identity != null) {
                            session.identities.put(member.getKey(), identity);
                            // The restored identity is also written to the selection map with the
                            // starter grant flag set, so selectedIdentity treats the starter
                            // identity as already granted.
                            class_2487 identityState = identity.writeNbt();
                            identityState.method_10556("starterIdentityGranted", true);
                            IDENTITY_SELECTIONS.put(member.getKey(), identityState);
                        }
                    }
                }
                // Only these four building ids are restored. Negative counts are clamped to 0.
                session.buildingStock.clear();
                class_2487 stock = nbt.method_10562("buildingStock");
                for (String id : List.of("cobblestone", "oak_planks", "oak_fence", "ladder")) {
                    session.buildingStock.put(id, Math.max(0, stock.method_10550(id)));
                }
                class_7225.class_7226<class_2248> blockLookup = world.method_30349()
                        .method_46762(class_7924.field_41254);
                class_2499 originalBlocks = nbt.method_10554("originalBlocks", 10);
                for (int index = 0; index < originalBlocks.size(); index++) {
                    class_2487 block = originalBlocks.method_10602(index);
                    class_2338 pos = class_2512.method_10691(block.method_10562("pos"));
                    // The position is made immutable before it is used as a map key.
                    session.originalBlocks.put(pos.method_10062(), SiegeBlockSnapshot.fromNbt(block, blockLookup));
                }
                class_2499 placedBlocks = nbt.method_10554("placedBlocks", 10);
                for (int index = 0; index < placedBlocks.size(); index++) {
                    class_2487 placed = placedBlocks.method_10602(index);
                    class_2248 block = (class_2248) class_7923.field_41175.method_10223(new class_2960(placed.method_10558("block")));
                    class_2338 pos = class_2512.method_10691(placed.method_10562("pos")).method_10062();
                    session.placedBlocks.put(pos, block);
                    // Damage is kept only when it is stored as a double tag. Negative damage is
                    // raised to 0.
                    if (placed.method_10573("damage", 6)) {
                        session.constructionDamage.put(pos, Math.max(0.0, placed.method_10574("damage")));
                    }
                }
                class_2499 cooldowns = nbt.method_10554("cooldowns", 10);
                for (int index = 0; index < cooldowns.size(); index++) {
                    class_2487 cooldown = cooldowns.method_10602(index);
                    // Cooldowns are rebased onto the current tick. A remaining value of 0 or less
                    // means the cooldown is already over.
                    session.cooldownUntilTick.put(cooldown.method_10558("cardId"),
                            now + cooldown.method_10550("remainingTicks"));
                }
                class_2499 revivingPlayers = nbt.method_10554("revivingPlayers", 10);
                for (int index = 0; index < revivingPlayers.size(); index++) {
                    class_2487 entry = revivingPlayers.method_10602(index);
                    if (entry.method_25928("uuid")) {
                        session.reviveAtTick.put(entry.method_25926("uuid"), now + entry.method_10550("remainingTicks"));
                    }
                }
                class_2499 pendingRespawns = nbt.method_10554("pendingRespawns", 10);
                for (int index = 0; index < pendingRespawns.size(); index++) {
                    class_2487 entry = pendingRespawns.method_10602(index);
                    if (entry.method_25928("uuid")) {
                        // A pending respawn gets a fixed 100-tick delay (5 seconds at 20 ticks per
                        // second). It never overrides a revive time already read from
                        // revivingPlayers.
                        session.reviveAtTick.putIfAbsent(entry.method_25926("uuid"), now + 100);
                    }
                }
                class_2499 readyPlayers = nbt.method_10554("readyPlayers", 10);
                for (int index = 0; index < readyPlayers.size(); index++) {
                    class_2487 entry = readyPlayers.method_10602(index);
                    if (entry.method_25928("uuid")) {
                        session.readyPlayers.add(entry.method_25926("uuid"));
                    }
                }
                // Entities are restored last because restoreEnemies may remap markedEnemyId, which
                // must already be read.
                restoreDefenders(joiningPlayer, world, session, nbt.method_10554("defenders", 10));
                restoreEnemies(world, session, nbt.method_10554("enemies", 10));
                // The session is registered only after it is fully built.
                SESSIONS.put(session.sessionId, session);
                for (UUID playerId : players) {
                    if (!session.departedPlayers.contains(playerId)) {
                        SESSION_BY_PLAYER.put(playerId, session);
                    }
                }
                createCoreBar(session, joiningPlayer.method_5682());
                return session;
            }
            return null;
        }
        return null;
    }

    /**
     * Discards a stored session instead of resuming it. Loaded entities are removed, placed blocks
     * are cleared, original blocks are put back, and every player who has not departed is returned
     * to adventure mode. If the world is not loaded, only the player part runs.
     */
    private static void abortStoredSession(class_3222 player, class_2487 nbt) {
        MinecraftServer server = player.method_5682();
        class_5321<class_1937> storedWorldKey = worldKey(nbt.method_10558("dimension"));
        class_3218 world = server.method_3847(storedWorldKey);
        if (world != null) {
            for (String key : List.of("defenders", "enemies")) {
                class_2499 entities = nbt.method_10554(key, 10);
                for (int index = 0; index < entities.size(); index++) {
                    class_2487 entityNbt = entities.method_10602(index);
                    if (entityNbt.method_25928("entityId")) {
                        class_1297 entity = world.method_14190(entityNbt.method_25926("entityId"));
                        if (entity != null) {
                            entity.method_31472();
                        }
                    }
                }
            }
            // Placed blocks are cleared before the originals are written, so where both share a
            // position the original block ends up in place.
            class_2499 placed = nbt.method_10554("placedBlocks", 10);
            for (int index = 0; index < placed.size(); index++) {
                class_2338 pos = class_2512.method_10691(placed.method_10602(index).method_10562("pos"));
                world.method_8652(pos, class_2246.field_10124.method_9564(), 35);
            }
            class_7225.class_7226<class_2248> blockLookup = world.method_30349().method_46762(class_7924.field_41254);
            Map<class_2338, SiegeBlockSnapshot> originals = new LinkedHashMap<>();
            class_2499 originalBlocks = nbt.method_10554("originalBlocks", 10);
            for (int index = 0; index < originalBlocks.size(); index++) {
                class_2487 block = originalBlocks.method_10602(index);
                // Entries missing a pos or state compound are skipped here.
                if (block.method_10573("pos", 10) && block.method_10573("state", 10)) {
                    class_2338 pos = class_2512.method_10691(block.method_10562("pos"));
                    originals.put(pos.method_10062(), SiegeBlockSnapshot.fromNbt(block, blockLookup));
                }
            }
            // Place all block states first, then restore their block entities.
            originals.forEach((pos1, original) -> world.method_8652(pos1, original.state(), 35));
            // Block entities are restored only after every state is placed, so placing a later
            // state cannot wipe a block entity that was already restored.
            originals.forEach((pos1, original) -> restoreBlockEntity(world, pos1, original));
        }
        class_2499 players = nbt.method_10554("players", 10);
        for (int index = 0; index < players.size(); index++) {
            class_2487 member = players.method_10602(index);
            if (member.method_25928("uuid")) {
                UUID playerId = member.method_25926("uuid");
                if (!member.method_10577("departed")) {
                    SiegePlayerReturn returnState = member.method_10573("return", 10)
                            ? readReturn(member.method_10562("return")) : null;
                    // The mode switch happens whether or not the player is online.
                    InfiniteCardServices.SETTINGS.setMode(playerId, CardGameMode.ADVENTURE);
                    class_3222 onlinePlayer = server.method_3760().method_14602(playerId);
                    if (onlinePlayer == null) {
                        // An offline player gets a pending record with cleanupComplete set and any
                        // return state. An online player is restored now and any older pending
                        // record is dropped.
                        SNAPSHOTS.put(playerId, pendingRestoreNbt(returnState));
                    } else {
                        SNAPSHOTS.remove(playerId);
                        restorePlayer(onlinePlayer, returnState);
                        AdventureInventoryManager.syncAdventureItems(onlinePlayer);
                    }
                }
            }
        }
        // This runs even when the stored world was not loaded.
        snapshotDirty.run();
    }

    /**
     * Unknown card ids and tactical cards are skipped. A stored entity that is still loaded and
     * alive is reused unchanged. Otherwise a new one is created at the stored coordinates.
     */
    private static void restoreDefenders(class_3222 joiningPlayer, class_3218 world, SiegeSession session,
            class_2499 entries) {
        for (int index = 0; index < entries.size(); index++) {
            class_2487 entry = entries.method_10602(index);
            String cardId = entry.method_10558("cardId");
            CardSpec spec = CARDS.get(cardId);
            if (spec != null && !spec.tactical) {
                UUID oldId = entry.method_25928("entityId") ? entry.method_25926("entityId") : null;
                class_1297 existing = oldId == null ? null : world.method_14190(oldId);
                class_1309 living = existing instanceof class_1309 current && current.method_5805() ? current
                        : createLivingEntity(world, spec.entityType, entityPos(entry));
                if (living != null) {
                    // A defender without a stored owner is assigned to the joining player.
                    UUID ownerId = entry.method_25928("ownerId") ? entry.method_25926("ownerId")
                            : joiningPlayer.method_5667();
                    class_2338 post = class_2512.method_10691(entry.method_10562("post"));
                    // Only newly created defenders are configured and spawned. Their health is
                    // capped at their maximum, and a defender that fails to spawn is not
                    // registered.
                    if (living != existing) {
                        configureDefender(living, spec, joiningPlayer, session);
                        living.method_6033(Math.min(living.method_6063(), entry.method_10583("health")));
                        if (!world.method_8649(living)) {
                            continue;
                        }
                    }
                    // The defender is keyed by the live entity's UUID. This differs from the
                    // stored id whenever the entity was recreated.
                    session.defenders.put(living.method_5667(), new SiegeSession.Defender(cardId, ownerId, post));
                }
            }
        }
    }

    private static void restoreEnemies(class_3218 world, SiegeSession session, class_2499 entries) {
        for (int index = 0; index < entries.size(); index++) {
            class_2487 entry = entries.method_10602(index);
            String typeId = entry.method_10558("type");
            class_1299<?> type = entityType(typeId);
            if (type != null) {
                UUID oldId = entry.method_25928("entityId") ? entry.method_25926("entityId") : null;
                class_1297 existing = oldId == null ? null : world.method_14190(oldId);
                class_1309 living = existing instanceof class_1309 current && current.method_5805() ? current
                        : createLivingEntity(world, type, entityPos(entry));
                boolean elite = entry.method_10577("elite");
                boolean boss = entry.method_10577("boss");
                // Entries without the flag count as eligible.
                boolean batchRewardEligible = !entry.method_10573("batchRewardEligible", 1)
                        || entry.method_10577("batchRewardEligible");
                if (living != null) {
                    if (living != existing) {
                        configureEnemy(living, new WaveUnit(typeId, type, elite, boss), session);
                        living.method_6033(Math.min(living.method_6063(), entry.method_10583("health")));
                        if (!world.method_8649(living)) {
                            continue;
                        }
                    }
                    // If the marked enemy was recreated, the mark follows it to its new UUID.
                    if (oldId != null && oldId.equals(session.markedEnemyId)) {
                        session.markedEnemyId = living.method_5667();
                    }
                    session.enemies.put(living.method_5667(),
                            new SiegeSession.Enemy(typeId, elite, boss, batchRewardEligible));
                }
            }
        }
    }

    /**
     * Coordinates are floored, so x = -0.5 gives block x = -1.
     */
    private static class_2338 entityPos(class_2487 nbt) {
        return class_2338.method_49637(nbt.method_10574("x"), nbt.method_10574("y"), nbt.method_10574("z"));
    }

    private static class_2487 pendingRestoreNbt(SiegeSession session, UUID playerId) {
        return pendingRestoreNbt(session.returnStates.get(playerId));
    }

    /**
     * The cleanupComplete flag is always set. The return compound is present only when a return
     * state exists.
     */
    private static class_2487 pendingRestoreNbt(SiegePlayerReturn returnState) {
        class_2487 nbt = new class_2487();
        nbt.method_10556("cleanupComplete", true);
        if (returnState != null) {
            nbt.method_10566("return", writeReturn(returnState));
        }
        return nbt;
    }

    private static SiegePlayerReturn readOptionalReturn(class_2487 nbt) {
        return nbt.method_10573("return", 10) ? readReturn(nbt.method_10562("return")) : null;
    }

    /**
     * The keys must match readReturn. Yaw and pitch are stored as floats and the game mode by its
     * name.
     */
    private static class_2487 writeReturn(SiegePlayerReturn state) {
        class_2487 nbt = new class_2487();
        nbt.method_10582("dimension", state.worldKey().method_29177().toString());
        nbt.method_10549("x", state.position().field_1352);
        nbt.method_10549("y", state.position().field_1351);
        nbt.method_10549("z", state.position().field_1350);
        nbt.method_10548("yaw", state.yaw());
        nbt.method_10548("pitch", state.pitch());
        nbt.method_10582("gameMode", state.gameMode().method_8381());
        return nbt;
    }

    private static SiegePlayerReturn readReturn(class_2487 nbt) {
        return new SiegePlayerReturn(worldKey(nbt.method_10558("dimension")),
                new class_243(nbt.method_10574("x"), nbt.method_10574("y"), nbt.method_10574("z")),
                nbt.method_10583("yaw"), nbt.method_10583("pitch"), gameMode(nbt.method_10558("gameMode")));
    }

    /**
     * An id that cannot be parsed falls back to the overworld key. A valid id for an unloaded
     * world still yields a key, so callers must check for a null world.
     */
    private static class_5321<class_1937> worldKey(String id) {
        class_2960 identifier;
        try {
            identifier = new class_2960(id);
        } catch (RuntimeException ignored) {
            identifier = class_1937.field_25179.method_29177();
        }
        return class_5321.method_29179(class_7924.field_41223, identifier);
    }

    private static class_1934 gameMode(String id) {
        class_1934 mode;
        // Matching ignores case. Null, empty or unknown names give survival mode.
        switch (id == null ? "" : id.toLowerCase(Locale.ROOT)) {
            case "creative":
                mode = class_1934.field_9220;
                break;
            case "adventure":
                mode = class_1934.field_9216;
                break;
            case "spectator":
                mode = class_1934.field_9219;
                break;
            default:
                mode = class_1934.field_9215;
                break;
        }
        return mode;
    }

    /**
     * An unknown phase name puts the session straight into RESULT.
     */
    private static SiegePhase parsePhase(String id) {
        try {
            return SiegePhase.valueOf(id);
        } catch (IllegalArgumentException ignored) {
            return SiegePhase.RESULT;
        }
    }

    /**
     * Returns the saved selection only if it is explicit and the player still owns that identity.
     * Otherwise it returns null and trims the stored entry.
     */
    private static SiegeIdentitySelection selectedIdentity(class_3222 player) {
        class_2487 saved = IDENTITY_SELECTIONS.get(player.method_5667());
        SiegeIdentitySelection current = saved != null && saved.method_10577("explicit")
                ? SiegeIdentitySelection.fromNbt(saved) : null;
        if (current != null && ownsIdentity(player, current)) {
            return current;
        }
        // The selection is no longer valid: keep only the starter grant flag, or drop the entry.
        if (saved != null && saved.method_10577("starterIdentityGranted")) {
            // The entry is rewritten only if it still carries a selection. This keeps repeated
            // calls from marking the data dirty again.
            if (saved.method_10577("explicit") || saved.method_10545("cardId")) {
                class_2487 cleared = new class_2487();
                cleared.method_10556("starterIdentityGranted", true);
                IDENTITY_SELECTIONS.put(player.method_5667(), cleared);
                identityDirty.run();
                InfiniteCardPersistence.markDirty();
            }
        } else if (IDENTITY_SELECTIONS.remove(player.method_5667()) != null) {
            identityDirty.run();
            InfiniteCardPersistence.markDirty();
        }
        return null;
    }
}
