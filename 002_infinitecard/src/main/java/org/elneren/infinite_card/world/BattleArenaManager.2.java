package org.elneren.infinite_card.world;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1674;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5250;
import org.elneren.infinite_card.battle.BattleEvent;
import org.elneren.infinite_card.battle.BattleSnapshot;
import org.elneren.infinite_card.battle.Owner;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.Sigil;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;

public final class BattleArenaManager {

    private record BoardSlotRef(Owner owner, int lane) {
    }

    private record ResolutionCue(class_2394 particle, class_3414 sound, int particleCount, double particleSpeed,
            float volume, float pitch) {
    }

    private static void animateDirectPressure(class_3218 world, Arena arena, ResolutionStep step) {
        if (step.isReflectingGhastFireball()) {
            animateGhastFireballReflect(world, arena, step);
            return;
        }
        class_2338 attackerSlot = attackOriginSlot(arena, step);
        // A player's attack targets the boss slot only when the step carries boss health.
        // Otherwise it targets the enemy card in the same lane. Enemy attacks always land on the
        // player's lane.
        class_2338 targetSlot = step.attackerOwner() == Owner.PLAYER
                ? step.ghastBossHealthAfter() != null ? arena.bossSlot() : arena.enemySlot(step.lane())
                : arena.playerSlot(step.lane());
        ResolutionCue cue = cueFor(step.cardId(), arena.theme(), step.attackerOwner() == Owner.PLAYER);
        spawnAttackTrail(world, step.cardId(), cue.particle(), attackerSlot, targetSlot, 5);
        // Projectile-style cards and silent attackers play no impact sound here. The volume never
        // drops below 0.55.
        if (!hasProjectileAttackStyle(step.cardId()) && !step.attackerSilent()) {
            world.method_8396(null, targetSlot, cue.sound(), class_3419.field_15248, Math.max(0.55F, cue.volume()),
                    cue.pitch());
        }
    }

    private static void animateGhastFireballReflect(class_3218 world, Arena arena, ResolutionStep step) {
        class_2338 blockSlot = arena.playerSlot(step.lane());
        class_2338 bossSlot = arena.bossSlot();
        class_1309 owner = fireballVisualOwner(world, arena);
        if (owner != null) {
            spawnGhastFireballFromSlot(world, arena, owner, blockSlot, bossSlot);
        } else {
            // Without an owner entity, no fireball can be created, so an 8-step particle trail
            // stands in for it.
            spawnAttackTrail(world, BuiltinCards.GHAST.id(), class_2398.field_11240, blockSlot, bossSlot, 8);
        }
        world.method_8396(null, blockSlot, class_3417.field_15150, class_3419.field_15248, 0.9F, 1.1F);
        world.method_8396(null, bossSlot, class_3417.field_15054, class_3419.field_15248, 0.8F, 0.95F);
    }

    private static void spawnGhastFireballFromSlot(class_3218 world, Arena arena, class_1309 owner, class_2338 fromSlot,
            class_2338 toSlot) {
        double fromX = fromSlot.method_10263() + 0.5;
        double fromY = fromSlot.method_10264() + 1.2;
        double fromZ = fromSlot.method_10260() + 0.5;
        spawnGhastFireballAt(world, arena, owner, fromX, fromY, fromZ, toSlot);
    }

    private static void spawnGhastFireball(class_3218 world, Arena arena, class_1309 owner, class_2338 fromSlot,
            class_2338 toSlot) {
        clearGhastFireballWarnings(world, arena);
        double fromX = owner.method_23317();
        // The fireball starts at least 1.3 blocks above the owner's feet, or at 52% of its height
        // if that is higher.
        double fromY = owner.method_23318() + Math.max(1.3, owner.method_17682() * 0.52);
        double fromZ = owner.method_23321();
        spawnGhastFireballAt(world, arena, owner, fromX, fromY, fromZ, toSlot);
    }

    private static void spawnGhastFireballAt(class_3218 world, Arena arena, class_1309 owner, double fromX,
            double fromY, double fromZ, class_2338 toSlot) {
        double toX = toSlot.method_10263() + 0.5;
        double toY = toSlot.method_10264() + 1.15;
        double toZ = toSlot.method_10260() + 0.5;
        double dx = toX - fromX;
        double dy = toY - fromY;
        double dz = toZ - fromZ;
        // The length is floored at 0.1 so that coincident start and target points do not divide by
        // zero. The direction below is then a unit vector scaled to 0.72 blocks per tick.
        double length = Math.max(0.1, Math.sqrt(dx * dx + dy * dy + dz * dz));
        class_1674 fireball = new class_1674(world, owner, dx / length * 0.72, dy / length * 0.72, dz / length * 0.72,
                0);
        fireball.method_5808(fromX, fromY, fromZ, 0.0F, 0.0F);
        fireball.field_5960 = true;
        world.method_8649(fireball);
        fireball.method_5684(true);
        // Registering the fireball as a label entity and giving it an expiry tick lets the arena's
        // label cleanup discard it. No collision handling is needed to remove it.
        arena.labelEntities().add(fireball.method_5667());
        // Remove the visual fireball roughly when it reaches the target slot.
        long travelTicks = Math.max(8L, Math.min(24L, Math.round(length / 0.72) - 2L));
        arena.rememberHudLabel(fireball.method_5667(), world.method_8510() + travelTicks);
    }

    /**
     * Returns the first visual entity of the matched type. If there is none, it falls back to the
     * arena owner, and the result is null when that player is not on the server. Iterating a copy
     * leaves the arena's set untouched during lookups.
     */
    private static class_1309 fireballVisualOwner(class_3218 world, Arena arena) {
        for (UUID entityId : List.copyOf(arena.visualEntities())) {
            class_1297 entity = world.method_14190(entityId);
            if (entity instanceof class_1309 living && entity.method_5864() == class_1299.field_6107) {
                return living;
            }
        }
        class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
        return player;
    }

    private static void animateAttackRecover(class_3218 world, Arena arena, ResolutionStep step) {
        class_1297 attackerEntity = arena.findVisualEntity(world, step.attackerOwner(), step.lane());
        if (attackerEntity == null) {
            return;
        }
        class_2338 slot = attackOriginSlot(arena, step);
        double targetX = slot.method_10263() + 0.5;
        double targetY = slot.method_10264() + 1.05;
        double targetZ = slot.method_10260() + 0.5;
        if ("enderman".equals(step.cardId())) {
            world.method_14199(class_2398.field_11214, targetX, targetY + 0.4, targetZ, 20, 0.22, 0.35, 0.22, 0.08);
            world.method_8396(null, slot, class_3417.field_14879, class_3419.field_15248, 0.45F, 1.15F);
        }
        // Cards other than projectile-style ones and the enderman snap straight back to their
        // slot. Projectile-style cards and the enderman glide back over several calls instead.
        if (!hasProjectileAttackStyle(step.cardId()) && !"enderman".equals(step.cardId())) {
            attackerEntity.method_18800(0.0, 0.0, 0.0);
            attackerEntity.method_5808(targetX, targetY, targetZ, attackerEntity.method_36454(), 0.0F);
            // Player-side units face yaw 180 and enemy-side units face yaw 0, so both sides face
            // each other.
            faceVisualEntity(attackerEntity, step.attackerOwner() == Owner.PLAYER ? 180.0F : 0.0F);
            return;
        }
        double dx = targetX - attackerEntity.method_23317();
        double dy = targetY - attackerEntity.method_23318();
        double dz = targetZ - attackerEntity.method_23321();
        // Velocity is 55% of the horizontal gap and 35% of the vertical gap, so each call closes
        // part of the remaining distance.
        attackerEntity.method_18800(dx * 0.55, dy * 0.35, dz * 0.55);
        // Snap into place once the entity is close enough to its slot.
        if (Math.abs(dx) < 0.12 && Math.abs(dz) < 0.12) {
            attackerEntity.method_5808(targetX, targetY, targetZ, attackerEntity.method_36454(), 0.0F);
            faceVisualEntity(attackerEntity, step.attackerOwner() == Owner.PLAYER ? 180.0F : 0.0F);
            attackerEntity.method_18800(0.0, 0.0, 0.0);
        }
    }

    private static void broadcastResolutionHud(class_3218 world, Arena arena, ResolutionStep step) {
        class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
        // When the owner is offline, the default language is used and no action bar message is
        // sent. World labels are still spawned.
        InfiniteCardLanguage language = player == null ? InfiniteCardLanguage.DEFAULT : language(player);
        if (player != null) {
            player.method_7353(class_2561.method_43470(describeResolutionStep(player, language, step))
                    .method_27692(class_124.field_1065), true);
        }
        spawnHudLabel(world, arena, stepHudAnchor(arena, step), stepHudText(language, step), step.hudExpiryTick());
        for (BattleEvent event : step.triggeredEvents()) {
            class_2561 eventText = triggeredEventHudText(language, event);
            // Event types without HUD text produce no label.
            if (eventText == null) {
                continue;
            }
            spawnHudLabel(world, arena, stepEventAnchor(arena, event), eventText, step.hudExpiryTick());
        }
    }

    private static String describeResolutionStep(class_3222 player, InfiniteCardLanguage language, ResolutionStep step) {
        String cardName = InfiniteCardTexts.cardName(language, step.cardId());
        String suffix = step.bossPlayerHealthAfter() == null ? ""
                : " | " + InfiniteCardTexts.t(language, "battle.boss_player_health", step.bossPlayerHealthAfter(),
                Integer.valueOf(bossPlayerMaxHealth(player, 10)));
        if (step.isReflectingGhastFireball()) {
            return InfiniteCardTexts.t(language, "hud.action_reflect", cardName, step.directAmount()) + suffix;
        }
        if (step.hasDefenderImpact()) {
            // Lanes are 0-based internally and shown 1-based.
            return InfiniteCardTexts.t(language, "hud.action_hit", cardName, step.lane() + 1, step.beforeHealth(),
                    step.afterHealth()) + suffix;
        }
        return InfiniteCardTexts.t(language, "hud.action_direct", cardName, step.lane() + 1, step.directAmount())
                + suffix;
    }

    private static class_2561 stepHudText(InfiniteCardLanguage language, ResolutionStep step) {
        if (step.isReflectingGhastFireball()) {
            return class_2561.method_43470(InfiniteCardTexts.t(language, "hud.reflect", step.directAmount()))
                    .method_27692(class_124.field_1054);
        }
        if (step.hasDefenderImpact()) {
            // Hit damage shown on the HUD is clamped at 0, so a step that raises health never
            // shows a negative hit.
            return class_2561.method_43470(InfiniteCardTexts.t(language, "hud.hit",
                    Math.max(0, step.beforeHealth() - step.afterHealth()))).method_27692(class_124.field_1061);
        }
        return class_2561.method_43470(InfiniteCardTexts.t(language, "hud.direct", step.directAmount()))
                .method_27692(class_124.field_1065);
    }

    private static class_2561 triggeredEventHudText(InfiniteCardLanguage language, BattleEvent event) {
        class_5250 text;
        switch (event.type()) {
            case POISON:
                text = class_2561.method_43470(InfiniteCardTexts.t(language, "hud.poison"))
                        .method_27692(class_124.field_1077);
                break;
            case WITHER:
                text = class_2561.method_43470(InfiniteCardTexts.t(language, "hud.wither"))
                        .method_27692(class_124.field_1064);
                break;
            case CURSE:
                text = class_2561.method_43470(InfiniteCardTexts.t(language, "hud.curse"))
                        .method_27692(class_124.field_1064);
                break;
            case MIRE:
                text = class_2561.method_43470(InfiniteCardTexts.t(language, "hud.mire"))
                        .method_27692(class_124.field_1077);
                break;
            case SUMMON:
                text = class_2561.method_43470(InfiniteCardTexts.t(language, "hud.summon"))
                        .method_27692(class_124.field_1076);
                break;
            case BLINK:
                text = class_2561.method_43470(InfiniteCardTexts.t(language, "hud.blink"))
                        .method_27692(class_124.field_1076);
                break;
            case INSTABILITY_SHIFT:
                text = class_2561.method_43470(InfiniteCardTexts.t(language, "hud.instability"))
                        .method_27692(class_124.field_1064);
                break;
            case WEBBED:
                text = class_2561.method_43470(InfiniteCardTexts.t(language, "hud.webbed"))
                        .method_27692(class_124.field_1080);
                break;
            case WEB_SKIP:
                text = class_2561.method_43470(InfiniteCardTexts.t(language, "hud.web_skip"))
                        .method_27692(class_124.field_1080);
                break;
            case BURN:
                text = class_2561.method_43470(InfiniteCardTexts.t(language, "hud.burn"))
                        .method_27692(class_124.field_1065);
                break;
            case GROWTH:
                text = class_2561.method_43470(InfiniteCardTexts.t(language, "hud.growth"))
                        .method_27692(class_124.field_1060);
                break;
            case TRANSFORM:
                text = class_2561.method_43470(InfiniteCardTexts.t(language, "hud.transform"))
                        .method_27692(class_124.field_1076);
                break;
            case SIGIL_APPLIED:
                text = class_2561.method_43470(describeAppliedSigil(language, event))
                        .method_27692(class_124.field_1068);
                break;
            case DEATH_TRIGGER_EXPLODE:
                text = class_2561.method_43470(InfiniteCardTexts.t(language, "hud.explode"))
                        .method_27692(class_124.field_1061);
                break;
            case DEATH_TRIGGER_SPLIT:
                text = class_2561.method_43470(InfiniteCardTexts.t(language, "hud.split"))
                        .method_27692(class_124.field_1060);
                break;
            case DEATH_TRIGGER_INFEST:
                text = class_2561.method_43470(InfiniteCardTexts.t(language, "hud.infest"))
                        .method_27692(class_124.field_1077);
                break;
            case DEATH_TRIGGER_RESOURCE:
                text = class_2561.method_43470(InfiniteCardTexts.t(language, "hud.material", 1))
                        .method_27692(class_124.field_1075);
                break;
            default:
                text = null;
                break;
        }
        return text;
    }

    private static String describeAppliedSigil(InfiniteCardLanguage language, BattleEvent event) {
        // Every sigil event whose source is not fireball_block is labeled with the Silent sigil.
        if ("fireball_block".equals(event.sourceCardId())) {
            return InfiniteCardTexts.sigilName(language, Sigil.FIREBALL_BLOCK);
        }
        return InfiniteCardTexts.sigilName(language, Sigil.SILENT);
    }

    private static class_2338 stepHudAnchor(Arena arena, ResolutionStep step) {
        // Direct attacks anchor on the opponent's slot in the attacker's lane. Boss attacks always
        // anchor on the boss slot, whatever the impact.
        Owner owner = step.hasDefenderImpact() ? step.defenderOwner() : step.attackerOwner().opponent();
        if (isBossAttackStep(step)) {
            return arena.bossSlot();
        }
        return owner == Owner.PLAYER ? arena.playerSlot(step.lane()) : arena.enemySlot(step.lane());
    }

    private static class_2338 stepEventAnchor(Arena arena, BattleEvent event) {
        if (event.sourceOwner() == Owner.ENEMY && isBossCard(event.sourceCardId())) {
            return arena.bossSlot();
        }
        // Events without a target owner or with a negative lane fall back to the arena origin.
        if (event.targetOwner() != null && event.targetLane() >= 0) {
            return event.targetOwner() == Owner.PLAYER ? arena.playerSlot(event.targetLane())
                    : arena.enemySlot(event.targetLane());
        }
        return arena.origin();
    }

    private static class_2338 attackOriginSlot(Arena arena, ResolutionStep step) {
        if (isBossAttackStep(step)) {
            return arena.bossSlot();
        }
        return step.attackerOwner() == Owner.PLAYER ? arena.playerSlot(step.lane()) : arena.enemySlot(step.lane());
    }

    private static boolean isBossAttackStep(ResolutionStep step) {
        return step.attackerOwner() == Owner.ENEMY && isBossCard(step.cardId());
    }

    private static boolean isBossCard(String cardId) {
        return "ghast".equals(cardId) || "warden".equals(cardId) || "wither".equals(cardId)
                || "ender_dragon".equals(cardId);
    }

    /**
     * Worked examples: null and 0 give "0", 3 gives "+3", and -2 gives "-2".
     */
    private static String signed(Integer value) {
        if (value == null) {
            return "0";
        }
        return value.intValue() > 0 ? "+" + value : Integer.toString(value.intValue());
    }

    private static void cleanupDeadVisual(class_3218 world, Arena arena, ResolutionStep step) {
        List<UUID> pendingRemovals = step.pendingRemovals();
        if (pendingRemovals.isEmpty()) {
            return;
        }
        // The trait label and the arena registration are dropped even when the entity is no longer
        // in the world.
        for (UUID pendingRemoval : pendingRemovals) {
            class_1297 entity = world.method_14190(pendingRemoval);
            if (entity != null) {
                world.method_14199(class_2398.field_11203, entity.method_23317(), entity.method_23318() + 0.8,
                        entity.method_23321(), 18, 0.22, 0.3, 0.22, 0.03);
                entity.method_31472();
            }
            discardVisualTraitLabel(world, arena, pendingRemoval);
            arena.unregisterVisualEntity(pendingRemoval);
        }
        // The list is cleared afterwards, so a repeated call for the same step does nothing.
        step.clearPendingRemovals();
    }

    private static void animateImpact(class_3218 world, Arena arena, ResolutionStep step) {
        if (!step.hasDefenderImpact()) {
            return;
        }
        class_1297 defenderEntity = arena.findVisualEntity(world, step.defenderOwner(), step.lane());
        if (defenderEntity instanceof class_1309 living) {
            living.field_6008 = 0;
            world.method_8421(defenderEntity, (byte) 2);
            // Scale the card's health onto the entity's own health bar.
            float visualMax = Math.max(1.0F, living.method_6063());
            // Lethal hits leave entity health untouched. Death visuals are handled in
            // animateDeathAndTriggers.
            if (step.afterHealth() > 0) {
                float healthRatio = (float) step.afterHealth() / Math.max(1, step.maxHealth());
                float newHealth = Math.max(0.1F, Math.min(visualMax, healthRatio * visualMax));
                living.method_6033(newHealth);
            }
            // The knockback pushes the defender away from the attacker's side along z.
            defenderEntity.method_18800(0.0, 0.12, step.attackerOwner() == Owner.PLAYER ? -0.08 : 0.08);
            world.method_14199(class_2398.field_11209, defenderEntity.method_23317(),
                    defenderEntity.method_23318() + 1.0, defenderEntity.method_23321(), 8, 0.2, 0.15, 0.2, 0.01);
            world.method_8396(null, defenderEntity.method_24515(), class_3417.field_15115, class_3419.field_15248,
                    0.45F, 1.15F);
            if (step.afterHealth() > 0) {
                updateVisualEntityLabel(defenderEntity, world, arena, step.defenderOwner(), step.defenderCardId(),
                        step.defenderAttack(), step.afterHealth(), step.maxHealth(), List.of());
            }
            return;
        }
    }

    private static void animateDeathAndTriggers(class_3218 world, Arena arena, ResolutionStep step) {
        // The insertion-ordered set drops a duplicate when the struck defender's slot is also
        // listed in step.deathSlots, because record equality covers owner and lane. The struck
        // defender is still animated first.
        LinkedHashSet<BoardSlotRef> deathSlots = new LinkedHashSet<>();
        if (step.hasDefenderImpact() && step.afterHealth() <= 0) {
            deathSlots.add(new BoardSlotRef(step.defenderOwner(), step.lane()));
        }
        deathSlots.addAll(step.deathSlots());
        for (BoardSlotRef deathSlot : deathSlots) {
            animateDeathVisual(world, arena, step, deathSlot);
        }
        if (step.killsBoss()) {
            animateBossDeathVisual(world, arena, step);
        }
        playTriggeredEventCues(world, arena, step.triggeredEvents());
        // Visuals are synced after deaths and triggers so that the board matches the state after
        // the step.
        syncStepVisuals(world, arena, step);
    }

    private static void syncStepVisuals(class_3218 world, Arena arena, ResolutionStep step) {
        for (Owner owner : Owner.values()) {
            // The loop covers four lanes per side. A null unit means this step reports nothing for
            // the slot, and its visual is left as is.
            for (int lane = 0; lane < 4; lane++) {
                BattleSnapshot.UnitView unit = step.unitAfterStep(owner, lane);
                if (unit != null) {
                    syncStepSlotVisual(world, arena, owner, lane, unit, step);
                }
            }
        }
    }

    private static void syncStepSlotVisual(class_3218 world, Arena arena, Owner owner, int lane,
            BattleSnapshot.UnitView unit, ResolutionStep step) {
        class_1297 entity = arena.findVisualEntity(world, owner, lane);
        if (unit.empty()) {
            // Entities queued for pending removal are left alone here. cleanupDeadVisual then
            // removes them with their death particles instead of a silent discard.
            if (entity != null && !step.hasPendingRemoval(entity.method_5667())) {
                discardVisualTraitLabel(world, arena, entity.method_5667());
                entity.method_31472();
                arena.unregisterVisualEntity(entity.method_5667());
            }
            return;
        }
        class_2338 slot = owner == Owner.PLAYER ? arena.playerSlot(lane) : arena.enemySlot(lane);
        float yaw = owner == Owner.PLAYER ? 180.0F : 0.0F;
        // Same card still on the slot: refresh it in place instead of respawning.
        if (entity != null && arena.visualCardId(entity.method_5667()).equals(unit.cardId())) {
            if (entity instanceof class_1309 living && unit.health() > 0) {
                float visualMax = Math.max(1.0F, living.method_6063());
                float healthRatio = (float) unit.health() / Math.max(1, unit.maxHealth());
                living.method_6033(Math.max(0.1F, Math.min(visualMax, healthRatio * visualMax)));
            }
            updateVisualEntityLabel(entity, world, arena, owner, unit.cardId(), unit.attack(), unit.health(),
                    unit.maxHealth(), unit.statuses());
            discardVisualTraitLabel(world, arena, entity.method_5667());
            spawnTraitLabel(world, arena, entity, slot, unit.cardId(), unit.sigils());
            return;
        }
        // A different card on the slot replaces the old entity, and the old one is removed before
        // the new one is spawned.
        if (entity != null) {
            discardVisualTraitLabel(world, arena, entity.method_5667());
            entity.method_31472();
            arena.unregisterVisualEntity(entity.method_5667());
        }
        spawnCardEntity(world, arena, slot, unit.cardId(), unit.attack(), unit.health(), unit.maxHealth(),
                unit.sigils(), unit.statuses(), owner == Owner.PLAYER ? "Player" : "Enemy", yaw);
    }
}
