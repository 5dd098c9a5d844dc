package org.elneren.infinite_card.world;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;
import org.elneren.infinite_card.adventure.BattleTheme;
import org.elneren.infinite_card.battle.BattleEvent;
import org.elneren.infinite_card.battle.BattleEventType;
import org.elneren.infinite_card.battle.BattleSnapshot;
import org.elneren.infinite_card.battle.Owner;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.Sigil;

public final class BattleArenaManager {

    /**
     * Snapshot taken before the overhead camera; the world is kept as its key string and looked up
     * again on restore.
     */
    private record CameraRestore(String worldKey, double x, double y, double z, float yaw, float pitch, class_1934 gameMode) {
        private static CameraRestore from(final class_3222 player) {
            return new CameraRestore(player.method_51469().method_27983().method_29177().toString(), player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), player.method_36455(), player.field_13974.method_14257());
        }
    }

    private record BoardSlotRef(Owner owner, int lane) {}

    private record ResolutionCue(class_2394 particle, class_3414 sound, int particleCount, double particleSpeed, float volume, float pitch) {}

    /**
     * Returns early when no living entity matches or it is already pending removal, so repeat
     * calls for the same step don't replay the particles and sound. The entity is not removed
     * here, only queued on the step.
     */
    private static void animateBossDeathVisual(final class_3218 world, final Arena arena, final ResolutionStep step) {
        // The boss visual is found by entity type, skipping entities already tracked as card-effect targets.
        final class_1297 bossEntity = findBossVisualEntity(world, arena, step.bossCardIdAfter());
        if (!(bossEntity instanceof final class_1309 living) || step.hasPendingRemoval(bossEntity.method_5667())) {
            return;
        }
        bossEntity.method_5684(false);
        if (living instanceof final net.minecraft.class_1308 aggroMob) {
            aggroMob.method_5977(false);
        }
        living.method_6033(0.0F);
        bossEntity.method_18800(0.0, 0.18, 0.0);
        // Particles start at least one block up, or half the entity height when taller. A height
        // of 3.0 gives 1.5, and 1.0 gives the 1.0 floor. Count is 36 for warden, 42 for wither and
        // 28 otherwise.
        world.method_14199(bossDeathParticle(step.bossCardIdAfter()), bossEntity.method_23317(), bossEntity.method_23318() + Math.max(1.0, bossEntity.method_17682() * 0.5), bossEntity.method_23321(), "warden".equals(step.bossCardIdAfter()) ? 36 : "wither".equals(step.bossCardIdAfter()) ? 42 : 28, 0.45, 0.4, 0.45, 0.03);
        world.method_8396(null, bossEntity.method_24515(), bossDeathSound(step.bossCardIdAfter()), class_3419.field_15248, 0.95F, 0.95F);
        step.addPendingRemoval(bossEntity.method_5667());
    }

    /**
     * A null or unknown id falls through to the last return.
     */
    private static class_2394 bossDeathParticle(final String bossCardId) {
        if ("warden".equals(bossCardId)) {
            return class_2398.field_38002;
        }
        if ("wither".equals(bossCardId)) {
            return class_2398.field_23114;
        }
        if ("ender_dragon".equals(bossCardId)) {
            return class_2398.field_11216;
        }
        return class_2398.field_11237;
    }

    private static class_3414 bossDeathSound(final String bossCardId) {
        if ("warden".equals(bossCardId)) {
            return class_3417.field_38065;
        }
        if ("wither".equals(bossCardId)) {
            return class_3417.field_15136;
        }
        if ("ender_dragon".equals(bossCardId)) {
            return class_3417.field_14773;
        }
        return class_3417.field_14648;
    }

    /**
     * bossCardId must not be null, since a switch on a null String throws NullPointerException.
     * Any unlisted id maps to the default type. The visual entity list is copied before looping,
     * and the first match wins; the result is null when nothing matches.
     */
    private static class_1297 findBossVisualEntity(final class_3218 world, final Arena arena, final String bossCardId) {
        final class_1299<?> bossType = (switch (bossCardId) {
            case "warden" -> class_1299.field_38095;
            case "wither" -> class_1299.field_6119;
            case "ender_dragon" -> class_1299.field_6116;
            default -> class_1299.field_6107;
        });
        for (final UUID entityId : List.copyOf(arena.visualEntities())) {
            final class_1297 entity = world.method_14190(entityId);
            if (entity != null && entity.method_5864() == bossType && arena.visualTarget(entityId) == null) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Same guard as the boss death: a missing, non-living or already queued entity is skipped, so
     * the death sound plays once per entity.
     */
    private static void animateDeathVisual(final class_3218 world, final Arena arena, final ResolutionStep step, final BoardSlotRef deathSlot) {
        final class_1297 deadEntity = arena.findVisualEntity(world, deathSlot.owner(), deathSlot.lane());
        if (!(deadEntity instanceof final class_1309 living) || step.hasPendingRemoval(deadEntity.method_5667())) {
            return;
        }
        deadEntity.method_5684(false);
        // Freeze the mob and drain its health; the entity itself is removed later as a pending removal.
        if (living instanceof net.minecraft.class_1308 aggroMob) {
            aggroMob.method_5977(false);
        }
        living.method_6033(0.0F);
        deadEntity.method_18800(0.0, 0.2, 0.0);
        world.method_8396(null, deadEntity.method_24515(), class_3417.field_14732, class_3419.field_15248, 0.6F, 1.0F);
        step.addPendingRemoval(deadEntity.method_5667());
    }

    /**
     * Does nothing once the camera was applied for this resolution. The player is placed 10.5
     * above the arena origin and 3.0 along z, centred on x.
     */
    private static void enterOverheadCamera(final class_3222 player, final class_3218 world, final Arena arena, final EndTurnResolution resolution) {
        if (resolution.cameraApplied()) {
            return;
        }
        player.method_7336(class_1934.field_9219);
        player.method_14251(world, arena.origin().method_10263() + 0.5D, arena.origin().method_10264() + 10.5D, arena.origin().method_10260() + 3.0D, 180.0F, 90.0F);
        player.method_17356(class_3417.field_14703, class_3419.field_15248, 0.45F, 1.7F);
        // Both flags are set: cameraApplied stops re-entry, and cameraChanged tells
        // restorePlayerCamera there is something to undo.
        resolution.markCameraApplied();
        resolution.markCameraChanged();
    }

    /**
     * Runs only if enterOverheadCamera changed the camera. When the server is null or the saved
     * world key resolves to no world, the position is left as is, but the game mode is still
     * restored.
     */
    private static void restorePlayerCamera(final class_3222 player, final EndTurnResolution resolution) {
        if (!resolution.cameraChanged()) {
            return;
        }
        final CameraRestore restore = resolution.restore();
        final MinecraftServer server = player.method_5682();
        final class_3218 world = server == null ? null : findWorld(server, restore.worldKey());
        if (world != null) {
            player.method_14251(world, restore.x(), restore.y(), restore.z(), restore.yaw(), restore.pitch());
        }
        player.method_7336(restore.gameMode());
        player.method_17356(class_3417.field_19344, class_3419.field_15248, 0.35F, 1.35F);
    }

    /**
     * A cue fires only when tick exactly equals the step's cueTick, so a tick that is never passed
     * in means that step's attack cue never plays. Steps sharing a cueTick all fire on that tick.
     */
    private static void playResolutionCue(final class_3218 world, final Arena arena, final EndTurnResolution resolution, final int tick) {
        for (final ResolutionStep step : resolution.steps()) {
            if (tick == step.cueTick()) {
                animateAttackStart(world, arena, step);
            }
        }
    }

    /**
     * Attacker and target slots sit in the same lane on opposite sides, swapped by attacker owner.
     * Order matters: ghast is handled first for any owner and arena. The warden, wither and ender
     * dragon branches apply only to an enemy attacker on a boss arena; otherwise those cards fall
     * through to the generic path.
     */
    private static void animateAttackStart(final class_3218 world, final Arena arena, final ResolutionStep step) {
        final class_2338 attackerSlot = step.attackerOwner() == Owner.PLAYER ? arena.playerSlot(step.lane()) : arena.enemySlot(step.lane());
        final class_2338 targetSlot = step.attackerOwner() == Owner.PLAYER ? arena.enemySlot(step.lane()) : arena.playerSlot(step.lane());
        if ("ghast".equals(step.cardId())) {
            final class_2338 bossSlot = attackOriginSlot(arena, step);
            world.method_8396(null, bossSlot, class_3417.field_15130, class_3419.field_15248, 0.65F, 1.0F);
            // Without an owner entity for the fireball, fall back to a particle trail.
            final class_1309 owner = fireballVisualOwner(world, arena);
            if (owner != null) {
                spawnGhastFireball(world, arena, owner, bossSlot, targetSlot);
            } else {
                spawnAttackTrail(world, BuiltinCards.GHAST.id(), class_2398.field_11240, bossSlot, targetSlot, 8);
            }
            return;
        }
        // Boss attack visuals on boss arenas: warden, wither and ender dragon.
        if ("warden".equals(step.cardId()) && step.attackerOwner() == Owner.ENEMY && arena.bossArena()) {
            final class_2338 bossSlot = attackOriginSlot(arena, step);
            world.method_8396(null, bossSlot, class_3417.field_38830, class_3419.field_15248, 0.95F, 1.0F);
            spawnAttackTrail(world, BuiltinCards.WARDEN.id(), class_2398.field_38908, bossSlot, targetSlot, 5);
            world.method_14199(class_2398.field_38002, bossSlot.method_10263() + 0.5, bossSlot.method_10264() + 1.7, bossSlot.method_10260() + 0.5, 18, 0.4, 0.25, 0.4, 0.02);
            return;
        }
        if ("wither".equals(step.cardId()) && step.attackerOwner() == Owner.ENEMY && arena.bossArena()) {
            final class_2338 bossSlot = attackOriginSlot(arena, step);
            world.method_8396(null, bossSlot, class_3417.field_14588, class_3419.field_15248, 0.85F, 0.95F);
            spawnAttackTrail(world, BuiltinCards.WITHER.id(), class_2398.field_11251, bossSlot, targetSlot, 7);
            world.method_14199(class_2398.field_11251, bossSlot.method_10263() + 0.5, bossSlot.method_10264() + 2.4, bossSlot.method_10260() + 0.5, 22, 0.45, 0.25, 0.45, 0.03);
            return;
        }
        if ("ender_dragon".equals(step.cardId()) && step.attackerOwner() == Owner.ENEMY && arena.bossArena()) {
            final class_2338 bossSlot = attackOriginSlot(arena, step);
            world.method_8396(null, bossSlot, class_3417.field_14671, class_3419.field_15248, 0.9F, 0.85F);
            spawnAttackTrail(world, BuiltinCards.ENDER_DRAGON.id(), class_2398.field_11216, bossSlot, targetSlot, 9);
            world.method_14199(class_2398.field_11214, bossSlot.method_10263() + 0.5, bossSlot.method_10264() + 2.5, bossSlot.method_10260() + 0.5, 30, 0.7, 0.4, 0.7, 0.04);
            return;
        }
        // Generic path. A projectile-style attacker gets a small lift and a 6-point trail. A melee
        // attacker with a defender impact gets particles at its own slot and no trail. A melee
        // attacker with no impact gets a 5-point trail.
        final class_1297 attackerEntity = arena.findVisualEntity(world, step.attackerOwner(), step.lane());
        final boolean projectileStyle = hasProjectileAttackStyle(step.cardId());
        // Silence suppresses only the signature start; the trail and impact particles still play.
        if (!step.attackerSilent()) {
            playSignatureAttackStart(world, attackerSlot, targetSlot, attackerEntity, step);
        }
        if (attackerEntity != null && projectileStyle) {
            attackerEntity.method_18800(0.0D, 0.05D, 0.0D);
        }
        if (step.hasDefenderImpact() && !projectileStyle) {
            world.method_14199(class_2398.field_11205, attackerSlot.method_10263() + 0.5D, attackerSlot.method_10264() + 1.15D, attackerSlot.method_10260() + 0.5D, 10, 0.16D, 0.14D, 0.16D, 0.01D);
        }
        if (projectileStyle || !step.hasDefenderImpact()) {
            final ResolutionCue cue = cueFor(step.cardId(), arena.theme(), step.attackerOwner() == Owner.PLAYER);
            spawnAttackTrail(world, step.cardId(), cue.particle(), attackerSlot, targetSlot, projectileStyle ? 6 : 5);
        }
    }

    /**
     * Checks run in priority order: creeper, then enderman, then blaze or any card with the
     * burning sigil, then projectile-style. Only the first match plays.
     */
    private static void playSignatureAttackStart(final class_3218 world, final class_2338 attackerSlot, final class_2338 targetSlot, final class_1297 attackerEntity, final ResolutionStep step) {
        if ("creeper".equals(step.cardId())) {
            world.method_14199(class_2398.field_11251, attackerSlot.method_10263() + 0.5D, attackerSlot.method_10264() + 1.2D, attackerSlot.method_10260() + 0.5D, 10, 0.12D, 0.18D, 0.12D, 0.01D);
            world.method_8396(null, attackerSlot, class_3417.field_15057, class_3419.field_15248, 0.45F, 1.45F);
            return;
        }
        if ("enderman".equals(step.cardId())) {
            world.method_14199(class_2398.field_11214, attackerSlot.method_10263() + 0.5D, attackerSlot.method_10264() + 1.1D, attackerSlot.method_10260() + 0.5D, 24, 0.25D, 0.4D, 0.25D, 0.08D);
            if (attackerEntity != null) {
                // The enderman moves 35% of the way toward its target. For an attacker at x 0 and
                // a target at x 10, midX is 0.5 + 3.5 = 4.0. Yaw is kept and pitch is set to 0.
                final double midX = attackerSlot.method_10263() + 0.5D + (targetSlot.method_10263() - attackerSlot.method_10263()) * 0.35D;
                final double midY = attackerSlot.method_10264() + 1.05D;
                final double midZ = attackerSlot.method_10260() + 0.5D + (targetSlot.method_10260() - attackerSlot.method_10260()) * 0.35D;
                attackerEntity.method_5808(midX, midY, midZ, attackerEntity.method_36454(), 0.0F);
            }
            world.method_8396(null, attackerSlot, class_3417.field_14879, class_3419.field_15248, 0.55F, 1.05F);
            return;
        }
        if ("blaze".equals(step.cardId()) || hasSigil(step.cardId(), Sigil.BURNING)) {
            world.method_14199(class_2398.field_11240, attackerSlot.method_10263() + 0.5D, attackerSlot.method_10264() + 1.3D, attackerSlot.method_10260() + 0.5D, 18, 0.15D, 0.22D, 0.15D, 0.02D);
            if (attackerEntity != null) {
                attackerEntity.method_18800(0.0D, 0.12D, 0.0D);
            }
            world.method_8396(null, attackerSlot, class_3417.field_14970, class_3419.field_15248, 0.55F, 1.0F);
            return;
        }
        if (hasProjectileAttackStyle(step.cardId())) {
            // The theme is fixed to PLAINS here; only the cue's sound, volume and pitch are used.
            final ResolutionCue cue = cueFor(step.cardId(), BattleTheme.PLAINS, step.attackerOwner() == Owner.PLAYER);
            world.method_8396(null, attackerSlot, cue.sound(), class_3419.field_15248, cue.volume(), cue.pitch());
        }
    }

    /**
     * Points run from 1 to points inclusive, so the start is skipped and the last point lands on
     * the target. With points 5, t is 0.2, 0.4, 0.6, 0.8 and 1.0. A points value of 0 or less
     * spawns nothing.
     */
    private static void spawnAttackTrail(final class_3218 world, final String cardId, final class_2394 fallback, final class_2338 attackerSlot, final class_2338 targetSlot, final int points) {
        final class_2394 particle = attackTrailParticle(cardId, fallback);
        final double startX = attackerSlot.method_10263() + 0.5D;
        final double startY = attackerSlot.method_10264() + 1.15D;
        final double startZ = attackerSlot.method_10260() + 0.5D;
        final double endX = targetSlot.method_10263() + 0.5D;
        final double endY = targetSlot.method_10264() + 1.15D;
        final double endZ = targetSlot.method_10260() + 0.5D;
        for (int point = 1; point <= points; point++) {
            final double t = point / (double) points;
            world.method_14199(particle, startX + (endX - startX) * t, startY + (endY - startY) * t, startZ + (endZ - startZ) * t, 2, 0.04D, 0.04D, 0.04D, 0.0D);
        }
    }

    /**
     * Only these five event types get a cue here; any other event is ignored.
     */
    private static void playTriggeredEventCues(final class_3218 world, final Arena arena, final List<BattleEvent> events) {
        for (final BattleEvent event : events) {
            if (event.type() == BattleEventType.DEATH_TRIGGER_EXPLODE) {
                playDeathTriggerCue(world, arena, event, class_2398.field_11236, class_3417.field_15152, 8, 0.02D, 0.95F, 1.0F);
            } else if (event.type() == BattleEventType.DEATH_TRIGGER_SPLIT) {
                playDeathTriggerCue(world, arena, event, class_2398.field_11203, class_3417.field_15095, 22, 0.04D, 0.85F, 1.25F);
            } else if (event.type() == BattleEventType.DEATH_TRIGGER_INFEST) {
                playDeathTriggerCue(world, arena, event, class_2398.field_11203, class_3417.field_14593, 18, 0.035D, 0.8F, 1.35F);
            } else if (event.type() == BattleEventType.DEATH_TRIGGER_RESOURCE) {
                playDeathTriggerCue(world, arena, event, class_2398.field_11211, class_3417.field_14627, 16, 0.02D, 0.7F, 1.35F);
            } else if (event.type() == BattleEventType.BURN) {
                playBurnCue(world, arena, event);
            }
        }
    }

    /**
     * With no target owner or a negative lane, the burn plays at the boss slot.
     */
    private static void playBurnCue(final class_3218 world, final Arena arena, final BattleEvent event) {
        final class_2338 slot;
        if (event.targetOwner() != null && event.targetLane() >= 0) {
            slot = event.targetOwner() == Owner.PLAYER ? arena.playerSlot(event.targetLane()) : arena.enemySlot(event.targetLane());
        } else {
            slot = arena.bossSlot();
        }
        final double x = slot.method_10263() + 0.5D;
        final double y = slot.method_10264() + 1.2D;
        final double z = slot.method_10260() + 0.5D;
        world.method_14199(class_2398.field_11240, x, y, z, 14, 0.16D, 0.18D, 0.16D, 0.02D);
        world.method_8396(null, slot, class_3417.field_14821, class_3419.field_15248, 0.5F, 1.0F);
    }

    private static void playDeathTriggerCue(final class_3218 world, final Arena arena, final BattleEvent event, final class_2394 particle, final class_3414 sound, final int count, final double speed, final float volume, final float pitch) {
        final class_2338 slot;
        // Unlike burn, a death trigger with no target slot plays nothing.
        if (event.targetOwner() != null && event.targetLane() >= 0) {
            slot = event.targetOwner() == Owner.PLAYER ? arena.playerSlot(event.targetLane()) : arena.enemySlot(event.targetLane());
        } else {
            return;
        }
        final double x = slot.method_10263() + 0.5D;
        final double y = slot.method_10264() + 1.35D;
        final double z = slot.method_10260() + 0.5D;
        world.method_14199(particle, x, y, z, count, 0.35D, 0.25D, 0.35D, speed);
        world.method_8396(null, slot, sound, class_3419.field_15248, volume, pitch);
    }

    /**
     * Groups the event stream into one step per ATTACK_START, replaying each event onto a board
     * rebuilt from the before snapshot. Events ahead of the first ATTACK_START belong to no step
     * and are dropped. Event order matters, because each apply call sees the board as earlier
     * events left it.
     */
    private static List<ResolutionStep> buildResolutionSteps(final List<BattleEvent> events, final BattleSnapshot before) {
        final List<ResolutionStep> steps = new ArrayList<>();
        final ResolutionBoard board = ResolutionBoard.from(before);
        int stepIndex = 0;
        ResolutionStep current = null;
        for (final BattleEvent event : events) {
            if (event.type() == BattleEventType.ATTACK_START) {
                if (current != null) {
                    // The previous step's board is captured only when the next attack starts, so
                    // the capture includes every effect that followed that attack.
                    current.captureBoard(board);
                }
                current = ResolutionStep.fromAttackStart(stepIndex++, event);
                final ResolutionUnit attacker = board.unit(event.sourceOwner(), event.sourceLane());
                // Silence is read from the replayed board at this attack's start, so it reflects
                // sigils applied during earlier steps.
                current.setAttackerSilent(attacker != null && attacker.hasSigil(Sigil.SILENT));
                steps.add(current);
                continue;
            }
            if (current == null) {
                continue;
            }
            // HIT, DIRECT_HIT and PRESSURE_CHANGED change the step but are not added to its
            // triggered events. Every other listed type is, and only those can get a cue later.
            if (event.type() == BattleEventType.HIT) {
                current.applyHit(board, event);
            } else if (event.type() == BattleEventType.DIRECT_HIT) {
                current.applyDirectHit(event);
            } else if (event.type() == BattleEventType.POISON) {
                current.addTriggeredEvent(event);
                current.applyStatus(board, event, "poison", 1);
            } else if (event.type() == BattleEventType.CURSE) {
                current.addTriggeredEvent(event);
                current.applyStatus(board, event, "cursed", 1);
            } else if (event.type() == BattleEventType.MIRE) {
                current.addTriggeredEvent(event);
                current.applyStatus(board, event, "mire", 1);
            } else if (event.type() == BattleEventType.STATUS_CLEARED) {
                current.addTriggeredEvent(event);
                current.applyStatusCleared(board, event);
            } else if (event.type() == BattleEventType.SIGIL_APPLIED) {
                current.addTriggeredEvent(event);
                current.applySigilApplied(board, event);
            } else if (event.type() == BattleEventType.WITHER) {
                // WITHER applies both a status and a burn to the board.
                current.addTriggeredEvent(event);
                current.applyStatus(board, event, "wither", 1);
                current.applyBurn(board, event);
            } else if (event.type() == BattleEventType.WEBBED || event.type() == BattleEventType.WEB_SKIP) {
                current.addTriggeredEvent(event);
                current.applyWeb(board, event);
            } else if (event.type() == BattleEventType.SUMMON || event.type() == BattleEventType.BLINK || event.type() == BattleEventType.INSTABILITY_SHIFT) {
                current.addTriggeredEvent(event);
            } else if (event.type() == BattleEventType.GROWTH) {
                current.addTriggeredEvent(event);
                current.applyGrowth(board, event);
            } else if (event.type() == BattleEventType.TRANSFORM) {
                current.addTriggeredEvent(event);
                current.applyTransform(board, event);
            } else if (event.type() == BattleEventType.BURN) {
                current.addTriggeredEvent(event);
                current.applyBurn(board, event);
            } else if (event.type() == BattleEventType.UNIT_DIED) {
                current.addTriggeredEvent(event);
                current.applyDeath(board, event);
            } else if (event.type() == BattleEventType.DEATH_TRIGGER_EXPLODE) {
                current.addTriggeredEvent(event);
                current.applyExplosion(board, event);
            } else if (event.type() == BattleEventType.DEATH_TRIGGER_SPLIT) {
                current.addTriggeredEvent(event);
                current.applySplit(board, event);
            } else if (event.type() == BattleEventType.DEATH_TRIGGER_INFEST) {
                current.addTriggeredEvent(event);
            } else if (event.type() == BattleEventType.DEATH_TRIGGER_RESOURCE) {
                current.addTriggeredEvent(event);
            } else if (event.type() == BattleEventType.PRESSURE_CHANGED) {
                current.setPressureAfter(event.pressureAfter());
            }
        }
        // The last step has no following ATTACK_START to capture it, so it is captured here.
        if (current != null) {
            current.captureBoard(board);
        }
        return steps;
    }

}
