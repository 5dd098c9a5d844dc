package org.elneren.infinite_card.siege;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_1613;
import net.minecraft.class_1634;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;
import org.elneren.infinite_card.message.MessageBar;

/**
 * Runtime authority for every active Siege Mode session.
 */
public final class SiegeRuntime {
    private static final Map<UUID, SiegeSession> SESSIONS = new LinkedHashMap<>();
    private static final Map<UUID, PendingInvite> INVITES_BY_TARGET = new HashMap<>();

    private record PendingInvite(UUID challengerId, UUID targetId, int expiresAtTick) {
    }

    private record CardSpec(
            String id,
            class_1792 icon,
            class_1299<?> entityType,
            int cost,
            double health,
            double damage,
            double speed,
            int cooldownTicks,
            boolean tactical
    ) {
    }

    private record WaveUnit(String typeId, class_1299<?> type, boolean elite, boolean boss) {
    }

    private static void tick(MinecraftServer server) {
        int now = server.method_3780();
        expireInvites(server, now);
        // Iterates a copy so sessions can be finished or cleaned up while the loop runs.
        for (SiegeSession session : new ArrayList<>(SESSIONS.values())) {
            expireDisconnectedPlayers(session, server, now);
            if (session.allDisconnected()) {
                // A negative pausedAtTick means running. The first all-disconnected tick records
                // the pause and schedules an abort 12,000 ticks later, persisting only once.
                if (session.pausedAtTick < 0) {
                    session.pausedAtTick = now;
                    session.allDisconnectedAbortAtTick = now + 12_000;
                    persist(session, server);
                }
                if (session.allDisconnectedAbortAtTick > 0 && now >= session.allDisconnectedAbortAtTick) {
                    finish(session, "ABORTED", "disconnect_timeout", now, server);
                    cleanup(session, server);
                }
                // A paused session skips every game step below, so no timers or spawns advance.
                continue;
            }
            if (session.pausedAtTick >= 0) {
                // Shift every pending deadline by the time spent paused.
                int pausedTicks = Math.max(0, now - session.pausedAtTick);
                session.accumulatedPausedTicks += pausedTicks;
                // Integer.MAX_VALUE means the phase has no timed end, so it is left as is; adding
                // the paused ticks to it would overflow into a negative deadline that has already
                // passed.
                if (session.phaseEndsTick != Integer.MAX_VALUE) {
                    session.phaseEndsTick += pausedTicks;
                }
                session.nextSpawnTick += pausedTicks;
                if (session.markedUntilTick > 0) session.markedUntilTick += pausedTicks;
                session.cooldownUntilTick.replaceAll((cardId, deadline) -> deadline + pausedTicks);
                session.reviveAtTick.replaceAll((playerId, deadline) -> deadline + pausedTicks);
                session.disconnectDeadlineTicks.replaceAll((playerId, deadline) -> deadline + pausedTicks);
                session.pausedAtTick = -1;
                session.allDisconnectedAbortAtTick = -1;
            }
            // Active time excludes paused ticks. After 30,000 such ticks the session is aborted
            // whatever phase it is in, except RESULT.
            if (activeElapsedTicks(session, now) >= 30_000
                    && session.phase != SiegePhase.RESULT) {
                finish(session, "ABORTED", "timeout", now, server);
            }
            if (session.phase == SiegePhase.RESULT) {
                if (now >= session.phaseEndsTick) cleanup(session, server);
                continue;
            }

            processRespawns(session, server, now);
            enforcePlayers(session, server);
            enforceManagedEntityRules(session, server);
            tickConstructionCountdown(session, server, now);
            if (session.phase.constructionAllowed() && now >= session.phaseEndsTick) {
                startNextWave(session, server, now);
            }
            if (session.phase.defending()) spawnWaveStep(session, server, now);
            if (session.phase.constructionAllowed() || session.phase.defending()) tickDefenders(session, server, now);
            if (session.phase.defending()) {
                tickEnemies(session, server, now);
                checkWaveCompletion(session, server, now);
            }
            // Status, bar and rendering refresh every 10 ticks; persistence happens every 40.
            if (now % 10 == 0) {
                updateCoreBar(session);
                sendStatus(session, server, now);
                renderAll(session, server);
            }
            if (now % 40 == 0) persist(session, server);
        }
    }

    private static void expireInvites(MinecraftServer server, int now) {
        // Collected into a list first so removal does not touch the map while it is being
        // streamed. Because the test is strictly greater, an invite is still valid on its expiry
        // tick.
        List<PendingInvite> expired = INVITES_BY_TARGET.values().stream()
                .filter(invite -> now > invite.expiresAtTick)
                .toList();
        for (PendingInvite invite : expired) {
            INVITES_BY_TARGET.remove(invite.targetId);
            class_3222 challenger = server.method_3760().method_14602(invite.challengerId);
            class_3222 target = server.method_3760().method_14602(invite.targetId);
            if (challenger != null) {
                MessageBar.systemPlain(challenger, text(challenger, "siege.message.invite_expired"));
                syncHub(challenger);
            }
            if (target != null) syncHub(target);
        }
    }

    private static void enforcePlayers(SiegeSession session, MinecraftServer server) {
        class_3218 level = server.method_3847(session.worldKey);
        if (level == null) {
            finish(session, "ABORTED", "missing_world", server.method_3780(), server);
            return;
        }
        for (UUID playerId : session.connectedPlayers) {
            class_3222 player = server.method_3760().method_14602(playerId);
            // && binds tighter than ||. A player is skipped when absent, or when method_7325 is
            // true and a revive is still pending for them.
            if (player == null || player.method_7325() && session.reviveAtTick.containsKey(playerId)) continue;
            // The allowed box is 12 blocks from the center on each horizontal axis and from floorY
            // - 1 to floorY + 8 vertically. Outside it the player is put back at the center block,
            // two above the floor, keeping rotation.
            if (player.method_51469() != level
                    || Math.abs(player.method_23317() - session.center.method_10263()) > 12.0
                    || Math.abs(player.method_23321() - session.center.method_10260()) > 12.0
                    || player.method_23318() < session.floorY - 1 || player.method_23318() > session.floorY + 6 + 2) {
                player.method_14251(level, session.center.method_10263() + 0.5, session.floorY + 2.0,
                        session.center.method_10260() + 0.5, player.method_36454(), player.method_36455());
                MessageBar.systemPlain(player, text(player, "siege.message.returned_to_area"));
            }
            // Both values are reset to 20 on every tick for each player that was not skipped.
            player.method_7344().method_7580(20);
            player.method_7344().method_7581(20.0F);
        }
    }

    /**
     * Only BUILD and the two intermissions lead to a wave; any other phase returns unchanged.
     */
    private static void startNextWave(SiegeSession session, MinecraftServer server, int now) {
        int nextWave = switch (session.phase) {
            case BUILD -> 1;
            case INTERMISSION_1 -> 2;
            case INTERMISSION_2 -> 3;
            default -> 0;
        };
        if (nextWave == 0) return;
        session.phase = switch (nextWave) {
            case 1 -> SiegePhase.DEFEND_1;
            case 2 -> SiegePhase.DEFEND_2;
            default -> SiegePhase.DEFEND_3;
        };
        session.phaseStartedTick = now;
        // Defend phases have no timed end, so the construction check in tick cannot fire until the
        // phase changes.
        session.phaseEndsTick = Integer.MAX_VALUE;
        session.spawnIndex = 0;
        session.nextSpawnTick = now + 20;
        session.spawnPlanComplete = false;
        session.defeatedWaveEnemies = 0;
        session.rewardedWaveBatches = 0;
        session.markedEnemyId = null;
        session.markedUntilTick = 0;
        session.readyPlayers.clear();
        class_3218 level = server.method_3847(session.worldKey);
        if (level != null) {
            // Pitch rises by 0.08 per wave: 1.0, 1.08, 1.16.
            level.method_8396(null, session.center, class_3417.field_17266.comp_349(), class_3419.field_15248,
                    1.2F, 1.0F + (nextWave - 1) * 0.08F);
        }
        broadcast(session, server, "siege.message.wave_started", nextWave);
        renderAll(session, server);
        persist(session, server);
    }

    private static void spawnWaveStep(SiegeSession session, MinecraftServer server, int now) {
        if (session.spawnPlanComplete || now < session.nextSpawnTick) return;
        // The plan is rebuilt on every step and spawnIndex points into it. The plan must therefore
        // come out the same for a given wave and player count. If the player count crosses 1
        // mid-wave, the index continues in a plan of a different length.
        List<WaveUnit> plan = wavePlan(session.phase.wave(), session.players.size());
        // This also covers an empty plan, for example an unknown wave number, by marking the plan
        // complete without spawning.
        if (session.spawnIndex >= plan.size()) {
            session.spawnPlanComplete = true;
            session.nextSpawnTick = now + 20;
            return;
        }
        class_3218 level = server.method_3847(session.worldKey);
        // Returns without advancing spawnIndex, so the same unit is tried again on a later tick.
        if (level == null) return;
        WaveUnit unit = plan.get(session.spawnIndex);
        class_2338 spawn = spawnPoint(session, session.spawnIndex);
        class_1309 entity = createLivingEntity(level, unit.type, spawn);
        // A unit whose entity cannot be created or added to the level is still counted as spawned.
        // It is skipped and never enters session.enemies.
        if (entity != null) {
            configureEnemy(entity, unit, session);
            if (level.method_8649(entity)) {
                session.enemies.put(entity.method_5667(), new SiegeSession.Enemy(unit.typeId, unit.elite, unit.boss));
            }
        }
        session.spawnIndex++;
        session.nextSpawnTick = now + 12;
        if (session.spawnIndex >= plan.size()) session.spawnPlanComplete = true;
    }

    private static List<WaveUnit> wavePlan(int wave, int playerCount) {
        List<WaveUnit> plan = new ArrayList<>();
        switch (wave) {
            case 1 -> {
                addWaveUnits(plan, "minecraft:zombie", 6, false, false);
                addWaveUnits(plan, "minecraft:spider", 4, false, false);
            }
            case 2 -> {
                addWaveUnits(plan, "minecraft:skeleton", 4, false, false);
                addWaveUnits(plan, "minecraft:pillager", 2, false, false);
                addWaveUnits(plan, "minecraft:vindicator", 2, false, false);
                addWaveUnits(plan, "minecraft:spider", 3, false, false);
                addWaveUnits(plan, "minecraft:vex", 2, true, false);
            }
            case 3 -> {
                addWaveUnits(plan, "minecraft:ravager", 1, true, true);
                addWaveUnits(plan, "minecraft:pillager", 2, false, false);
                addWaveUnits(plan, "minecraft:vindicator", 2, false, false);
                addWaveUnits(plan, "minecraft:vindicator", 3, true, false);
                addWaveUnits(plan, "minecraft:vex", 2, true, false);
            }
            default -> {
            }
        }
        // Example: wave 1 has 10 units and gains the 5 at even indices, giving 15. Wave 2 goes
        // from 13 to 20. In wave 3 the boss at index 0 is skipped, so it goes from 10 to 14. Bonus
        // units are appended, so they spawn after the base plan. Any count above 1 gets the same
        // bonus.
        if (playerCount > 1) {
            // Every other non-boss unit is added again for multiplayer sessions.
            List<WaveUnit> bonus = new ArrayList<>();
            for (int index = 0; index < plan.size(); index += 2) {
                WaveUnit unit = plan.get(index);
                if (!unit.boss) bonus.add(unit);
            }
            plan.addAll(bonus);
        }
        return plan;
    }

    private static void addWaveUnits(List<WaveUnit> plan, String typeId, int count, boolean elite, boolean boss) {
        class_1299<?> type = entityType(typeId);
        // Unknown type ids add nothing, which shortens the wave.
        if (type == null) return;
        for (int index = 0; index < count; index++) plan.add(new WaveUnit(typeId, type, elite, boss));
    }

    private static class_2338 spawnPoint(SiegeSession session, int index) {
        int[][] arcs = {{0, -10}, {10, 0}, {0, 10}, {-10, 0}};
        // Stepping the index by 3 modulo 4 moves each spawn to a different side, 10 blocks out.
        // The casts and floorMod keep a negative seed in range. Example with seed 0: index 0 gives
        // (-1, -10), index 1 gives (-10, 0), index 2 gives (1, 10).
        int[] arc = arcs[Math.floorMod(index * 3 + (int) session.seed, arcs.length)];
        // Spreads units over three columns (-1, 0, +1) along the chosen side.
        int offset = Math.floorMod(index, 3) - 1;
        int x = arc[0] == 0 ? offset : arc[0];
        int z = arc[1] == 0 ? offset : arc[1];
        return session.center.method_10069(x, 2, z);
    }

    private static class_1309 createLivingEntity(class_3218 level, class_1299<?> type, class_2338 pos) {
        if (type == null) return null;
        class_1297 entity = type.method_5883(level);
        if (!(entity instanceof class_1309 living)) return null;
        living.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5,
                level.method_8409().method_43057() * 360.0F, 0.0F);
        return living;
    }

    private static void configureDefender(class_1309 entity, CardSpec spec, class_3222 owner, SiegeSession session) {
        setAttribute(entity, class_5134.field_23716, spec.health);
        setAttribute(entity, class_5134.field_23721, spec.damage);
        setAttribute(entity, class_5134.field_23719, spec.speed);
        // Set after the max-health attribute so the new maximum applies to it.
        entity.method_6033((float) spec.health);
        entity.method_20803(0);
        entity.method_5834(true);
        entity.method_5665(class_2561.method_43470(cardName(owner, spec.id)).method_27692(class_124.field_1075));
        entity.method_5880(true);
        entity.method_5780("infinite_card_siege");
        entity.method_5780("infinite_card_siege_ally");
        entity.method_5780("infinite_card_siege_session_" + session.sessionId);
        if (entity instanceof class_1308 mob) {
            mob.method_5971();
            mob.method_5952(false);
            mob.method_5980(null);
            mob.method_5942().method_6340();
            mob.method_5977(false);
            for (class_1304 slot : class_1304.values()) mob.method_5946(slot, 0.0F);
        }
        ensureDefenderWeapon(entity, spec.id);
        if ("vex".equals(spec.id) && entity instanceof class_1634 vex) {
            vex.method_7188(entity.method_24515());
            vex.method_7177(false);
            vex.method_5977(true);
        }
    }

    private static void configureEnemy(class_1309 entity, WaveUnit unit, SiegeSession session) {
        // Bosses get 100 and elites 30. Other units keep their own value but never less than 12.
        double health = unit.boss ? 100.0
                : unit.elite ? 30.0 : Math.max(12.0, entity.method_6063());
        double damage = unit.boss ? 9.0
                : unit.elite ? 6.0 : 4.0;
        setAttribute(entity, class_5134.field_23716, health);
        setAttribute(entity, class_5134.field_23721, damage);
        entity.method_6033((float) health);
        entity.method_5780("infinite_card_siege");
        entity.method_5780("infinite_card_siege_enemy");
        entity.method_5780("infinite_card_siege_session_" + session.sessionId);
        if (unit.boss) {
            entity.method_5665(class_2561.method_43470(sessionText(session, "siege.enemy.ravager_captain"))
                    .method_27692(class_124.field_1079));
            entity.method_5880(true);
        }
        if (entity instanceof class_1308 mob) {
            mob.method_5971();
            mob.method_5952(false);
            for (class_1304 slot : class_1304.values()) mob.method_5946(slot, 0.0F);
        }
        if (entity instanceof class_1613 skeleton) {
            skeleton.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8102));
            skeleton.method_5946(class_1304.field_6173, 0.0F);
        }
        ensureEnemyWeapon(entity, unit.typeId);
        if (entity instanceof class_1634 vex) {
            vex.method_7188(session.center);
            vex.method_7177(false);
            vex.method_5977(true);
        }
    }

    private static void setAttribute(class_1309 entity, class_1320 attribute, double base) {
        class_1324 instance = entity.method_5996(attribute);
        // Entities lacking the attribute are left unchanged without error.
        if (instance != null) instance.method_6192(base);
    }

    private static void tickDefenders(SiegeSession session, MinecraftServer server, int now) {
        class_3218 level = server.method_3847(session.worldKey);
        if (level == null) return;
        if (session.markedEnemyId != null && session.markedUntilTick <= now) {
            session.markedEnemyId = null;
            session.markedUntilTick = 0;
        }
        // Iterates a copy because entries are removed during the loop.
        for (Map.Entry<UUID, SiegeSession.Defender> entry : new ArrayList<>(session.defenders.entrySet())) {
            class_1297 raw = level.method_14190(entry.getKey());
            // Dead defenders are handed to death handling and get no orders this tick.
            if (raw instanceof class_1309 deadDefender && !deadDefender.method_5805()) {
                handleLivingDeath(deadDefender);
                continue;
            }
            // Any id that no longer resolves to a living entity in this level is dropped from the
            // session.
            if (!(raw instanceof class_1309 defender)) {
                session.defenders.remove(entry.getKey());
                continue;
            }
            if (defender instanceof class_1308 mob) {
                mob.method_5977(false);
                class_1309 target = selectDefenderTarget(level, session, defender, entry.getValue(), now);
                class_2338 post = entry.getValue().post();
                if (mob instanceof class_1634 vex) {
                    tickVexDefender(vex, target, post, session, now);
                    continue;
                }
                if (target != null) {
                    mob.method_5980(target);
                    mob.method_5942().method_6335(target, 1.05);
                } else {
                    mob.method_5980(null);
                    // 6.25 is 2.5 squared. Beyond 2.5 blocks from its post an idle defender walks
                    // back; otherwise it stops.
                    if (defender.method_5707(class_243.method_24953(post)) > 6.25) {
                        mob.method_5942().method_6337(post.method_10263() + 0.5, post.method_10264(),
                                post.method_10260() + 0.5, 0.9);
                    } else {
                        mob.method_5942().method_6340();
                    }
                }
            }
        }
    }

    private static void tickVexDefender(class_1634 vex, class_1309 target, class_2338 post,
                                        SiegeSession session, int now) {
        // The vex is steered directly inside the play field instead of by its own AI.
        vex.method_5977(true);
        vex.method_5980(null);
        vex.method_7188(post);

        // The vex box runs from center - 11 to center + 12 on x and z and from floorY + 1 to
        // floorY + 7. The snap-back and the destination below are both clamped to it.
        double minX = session.center.method_10263() - 12 + 1.0;
        double maxX = session.center.method_10263() + 12;
        double minZ = session.center.method_10260() - 12 + 1.0;
        double maxZ = session.center.method_10260() + 12;
        double minY = session.floorY + 1.0;
        double maxY = session.floorY + 6 + 1.0;
        if (vex.method_23317() < minX || vex.method_23317() > maxX
                || vex.method_23321() < minZ || vex.method_23321() > maxZ
                || vex.method_23318() < minY || vex.method_23318() > maxY) {
            vex.method_5808(
                    Math.max(minX, Math.min(maxX, post.method_10263() + 0.5)),
                    Math.max(minY, Math.min(maxY, post.method_10264() + 0.6)),
                    Math.max(minZ, Math.min(maxZ, post.method_10260() + 0.5)),
                    vex.method_36454(),
                    vex.method_36455()
            );
            // Clears leftover motion so the vex does not drift straight back out after being
            // placed.
            vex.method_18799(class_243.field_1353);
        }

        class_243 destination;
        if (target != null) {
            vex.method_7177(true);
            // Aims at 55% of the target's height rather than its feet.
            destination = target.method_19538().method_1031(0.0, target.method_17682() * 0.55, 0.0);
        } else {
            vex.method_5980(null);
            vex.method_7177(false);
            destination = class_243.method_24953(post).method_1031(0.0, 0.6, 0.0);
        }
        destination = new class_243(
                Math.max(minX, Math.min(maxX, destination.field_1352)),
                Math.max(minY, Math.min(maxY, destination.field_1351)),
                Math.max(minZ, Math.min(maxZ, destination.field_1350))
        );
        moveVexDirectly(vex, destination, target == null ? 0.16 : 0.30, target == null ? 0.25 : 0.80);
        // 4.0 is a squared distance, so the vex hits within 2 blocks. Adding the UUID hash
        // staggers the 12-tick rhythm per vex so they do not all strike on the same tick. floorMod
        // handles negative hashes.
        if (target != null && vex.method_5858(target) <= 4.0
                && Math.floorMod(now + vex.method_5667().hashCode(), 12) == 0) {
            vex.method_6104(class_1268.field_5808);
            target.method_5643(vex.method_48923().method_48812(vex),
                    (float) Math.max(0.0, vex.method_26825(class_5134.field_23721)));
            if (vex.method_37908() instanceof class_3218 level) {
                level.method_8396(null, vex.method_24515(), class_3417.field_14898,
                        class_3419.field_15248, 0.45F, 1.15F);
            }
        }
    }

    private static class_1309 selectDefenderTarget(class_3218 level, SiegeSession session,
                                                   class_1309 defender, SiegeSession.Defender state,
                                                   int now) {
        String cardId = state.cardId();
        // Skeleton, vex and golem cards reach 18 blocks; all other cards reach 14.
        double range = "skeleton".equals(cardId) || "vex".equals(cardId) || "iron_golem".equals(cardId)
                ? 18.0 : 14.0;
        // Only skeleton defenders honour the mark, and only while it is alive and within their
        // range. The range is compared squared.
        if ("skeleton".equals(cardId) && session.markedEnemyId != null && session.markedUntilTick > now) {
            class_1297 marked = level.method_14190(session.markedEnemyId);
            if (marked instanceof class_1309 living && living.method_5805()
                    && living.method_5858(defender) <= range * range) return living;
        }
        class_1309 target = null;
        if ("skeleton".equals(cardId)) {
            target = nearestEnemyMatching(level, session, defender.method_19538(), range,
                    enemy -> isRangedEnemy(enemy.entityTypeId()));
        } else if ("wolf".equals(cardId)) {
            target = lowestHealthEnemy(level, session, defender.method_19538(), range);
        } else if ("vex".equals(cardId)) {
            target = nearestEnemyMatching(level, session, defender.method_19538(), range,
                    enemy -> isFlyingEnemy(enemy.entityTypeId()) || isRangedEnemy(enemy.entityTypeId()));
        } else if ("iron_golem".equals(cardId)) {
            // The golem looks for the nearest enemy within 10 blocks of the block above the core.
            // It takes that enemy only if it is also within the golem's own range; otherwise it
            // falls back to the nearest enemy.
            class_1309 coreThreat = nearestEnemyMatching(level, session,
                    class_243.method_24953(session.center.method_10084()), 10.0, enemy -> true);
            if (coreThreat != null && coreThreat.method_5858(defender) <= range * range) target = coreThreat;
        }
        // Any card whose preferred choice finds nothing falls back to the nearest enemy in range.
        return target != null ? target : nearestEnemyMatching(level, session, defender.method_19538(),
                range, enemy -> true);
    }

}
