package org.elneren.infinite_card.world;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1531;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.battle.BattleSnapshot;
import org.elneren.infinite_card.battle.Owner;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.Sigil;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;

public final class BattleArenaManager {
    private static final class_2960 STATUS_ICON_FONT = new class_2960("infinite_card", "status_icons");

    private static void spawnWitherSkullWarning(class_3218 world, Arena arena, int lane) {
        // Lanes outside 0..3 spawn nothing.
        if (lane < 0 || lane >= 4) {
            return;
        }
        class_2338 slot = arena.playerSlot(lane);
        class_1297 targetEntity = arena.findVisualEntity(world, Owner.PLAYER, lane);
        String targetCardId = targetEntity == null ? "" : arena.visualCardId(targetEntity.method_5667());
        // Layer counts the card's trait label (0 or 1) plus the silent-lane slot (0 or 1), so the
        // warning sits above both. For example, a card with a trait label in a silent lane gives
        // layer 2, which is 0.92 above the base height.
        int layer = nextSlotLabelLayer(arena, world, targetEntity, targetCardId) + laneStatusLabelCount(arena, lane);
        double labelY = stackedSlotLabelY(arena, world, targetEntity, slot, targetCardId, layer);
        class_1531 label = new class_1531(world, slot.method_10263() + 0.5D, labelY, slot.method_10260() + 0.5D);
        class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
        InfiniteCardLanguage language = player == null ? InfiniteCardLanguage.DEFAULT : language(player);
        label.method_5665(class_2561.method_43470(InfiniteCardTexts.t(language, "label.wither_skull_target"))
                .method_27692(class_124.field_1064));
        label.method_5880(true);
        label.method_5648(true);
        label.method_5684(true);
        label.method_5875(true);
        label.method_5803(true);
        // The byte written here is identical in every label this class spawns; change them all
        // together so the labels stay alike.
        label.method_5841().method_12778(class_1531.field_7107, (byte) 0x19);
        world.method_8649(label);
        // Tracked in both lists: clearLabelEntities and clearGhastFireballWarnings each remove it,
        // whichever runs first.
        arena.labelEntities().add(label.method_5667());
        arena.rememberGhastFireballWarning(label.method_5667());
    }

    private static void spawnDragonDiveWarning(class_3218 world, Arena arena, int lane) {
        spawnBossLaneWarning(world, arena, lane, "label.dragon_dive_target", class_124.field_1076);
    }

    private static void spawnDragonSweepWarning(class_3218 world, Arena arena, int lane) {
        spawnBossLaneWarning(world, arena, lane, "label.dragon_sweep_target", class_124.field_1054);
    }

    private static void spawnBossLaneWarning(class_3218 world, Arena arena, int lane, String translationKey, class_124 formatting) {
        if (lane < 0 || lane >= 4) {
            return;
        }
        class_2338 slot = arena.playerSlot(lane);
        class_1297 targetEntity = arena.findVisualEntity(world, Owner.PLAYER, lane);
        String targetCardId = targetEntity == null ? "" : arena.visualCardId(targetEntity.method_5667());
        // Same stacking as the wither skull warning, so every boss warning lands on the same
        // layer.
        int layer = nextSlotLabelLayer(arena, world, targetEntity, targetCardId) + laneStatusLabelCount(arena, lane);
        double labelY = stackedSlotLabelY(arena, world, targetEntity, slot, targetCardId, layer);
        class_1531 label = new class_1531(world, slot.method_10263() + 0.5D, labelY, slot.method_10260() + 0.5D);
        class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
        InfiniteCardLanguage language = player == null ? InfiniteCardLanguage.DEFAULT : language(player);
        label.method_5665(class_2561.method_43470(InfiniteCardTexts.t(language, translationKey))
                .method_27692(formatting));
        label.method_5880(true);
        label.method_5648(true);
        label.method_5684(true);
        label.method_5875(true);
        label.method_5803(true);
        label.method_5841().method_12778(class_1531.field_7107, (byte) 0x19);
        world.method_8649(label);
        arena.labelEntities().add(label.method_5667());
        // Registered as a ghast fireball warning too, so clearGhastFireballWarnings removes dragon
        // warnings as well.
        arena.rememberGhastFireballWarning(label.method_5667());
    }

    /**
     * The first attacking player unit wins: it must not carry SILENT and its lane must not be
     * silenced. Only if none qualifies, the first attacking enemy unit facing an empty player lane
     * wins. Board order decides ties.
     */
    private static java.util.Optional<Integer> predictWardenSonicLane(BattleSnapshot snapshot) {
        for (BattleSnapshot.UnitView unit : snapshot.playerBoard()) {
            if (!unit.empty() && unit.attack() > 0 && !unit.sigils().contains(Sigil.SILENT.name())
                    && !snapshot.silentLanes().contains(unit.lane())) {
                return java.util.Optional.of(unit.lane());
            }
        }
        for (BattleSnapshot.UnitView unit : snapshot.enemyBoard()) {
            if (!unit.empty() && unit.attack() > 0
                    && snapshot.playerBoard().get(unit.lane()).empty()
                    && !snapshot.silentLanes().contains(unit.lane())) {
                return java.util.Optional.of(unit.lane());
            }
        }
        // Empty when no lane qualifies on either board.
        return java.util.Optional.empty();
    }

    /**
     * Falls back to the default language when the arena owner is not online.
     */
    private static InfiniteCardLanguage languageForArena(class_3218 world, Arena arena) {
        class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
        return player == null ? InfiniteCardLanguage.DEFAULT : language(player);
    }

    private static void spawnLaneStatusLabel(class_3218 world, Arena arena, Owner owner, int lane, class_2561 text) {
        class_2338 slot = owner == Owner.PLAYER ? arena.playerSlot(lane) : arena.enemySlot(lane);
        class_1297 targetEntity = arena.findVisualEntity(world, owner, lane);
        String targetCardId = targetEntity == null ? "" : arena.visualCardId(targetEntity.method_5667());
        // Stacks only above the trait label and does not count the silent-lane layer itself.
        int layer = nextSlotLabelLayer(arena, world, targetEntity, targetCardId);
        class_1531 label = new class_1531(world, slot.method_10263() + 0.5D, stackedSlotLabelY(arena, world, targetEntity, slot, targetCardId, layer), slot.method_10260() + 0.5D);
        label.method_5665(text);
        label.method_5880(true);
        label.method_5648(true);
        label.method_5684(true);
        label.method_5875(true);
        label.method_5803(true);
        label.method_5841().method_12778(class_1531.field_7107, (byte) 0x19);
        world.method_8649(label);
        // Tracked as a visual entity, not a label, so only clearVisualEntities removes it; HUD
        // expiry never does.
        arena.visualEntities().add(label.method_5667());
    }

    /**
     * Reserves one layer when the owner's battle snapshot marks the lane silent. Returns 0 when
     * there is no snapshot.
     */
    private static int laneStatusLabelCount(Arena arena, int lane) {
        int layer = 0;
        Optional<BattleSnapshot> snapshot = InfiniteCardServices.BATTLES.getSnapshot(arena.owner());
        if (snapshot.isPresent() && snapshot.get().silentLanes().contains(lane)) {
            layer++;
        }
        return layer;
    }

    private static void clearGhastFireballWarnings(class_3218 world, Arena arena) {
        // Iterates over a copy, and the list is emptied only after every label has been handled.
        for (UUID labelId : java.util.List.copyOf(arena.ghastFireballWarnings())) {
            class_1297 entity = world.method_14190(labelId);
            if (entity != null) {
                entity.method_31472();
            }
            // IDs are dropped even if the entity is no longer found.
            arena.forgetHudLabel(labelId);
            arena.labelEntities().remove(labelId);
        }
        arena.clearGhastFireballWarnings();
    }

    private static void spawnBossGhast(class_3218 world, Arena arena, int health, int maxHealth) {
        class_1297 entity = class_1299.field_6107.method_5883(world);
        // If the entity cannot be created, nothing is spawned or tracked.
        if (entity == null) {
            return;
        }
        class_2338 slot = arena.bossSlot();
        // Each boss has its own height above the boss slot: ghast +3.0, warden +1.05, wither
        // +2.15, dragon +5.0.
        entity.method_5808(slot.method_10263() + 0.5D, slot.method_10264() + 3.0D, slot.method_10260() + 0.5D, 0.0F, 0.0F);
        faceVisualEntity(entity, 0.0F);
        class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
        InfiniteCardLanguage language = player == null ? InfiniteCardLanguage.DEFAULT : language(player);
        // Shows the name as "name health/max", using the values passed in unchanged.
        entity.method_5665(class_2561.method_43470(InfiniteCardTexts.cardName(language, BuiltinCards.GHAST.id()) + " " + health + "/" + maxHealth)
                .method_27692(class_124.field_1061));
        entity.method_5880(true);
        prepareVisualEntity(entity);
        world.method_8649(entity);
        arena.visualEntities().add(entity.method_5667());
    }

    private static void spawnBossWarden(class_3218 world, Arena arena, int health, int maxHealth) {
        class_1297 entity = class_1299.field_38095.method_5883(world);
        if (entity == null) {
            return;
        }
        class_2338 slot = arena.bossSlot();
        entity.method_5808(slot.method_10263() + 0.5D, slot.method_10264() + 1.05D, slot.method_10260() + 0.5D, 0.0F, 0.0F);
        faceVisualEntity(entity, 0.0F);
        class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
        InfiniteCardLanguage language = player == null ? InfiniteCardLanguage.DEFAULT : language(player);
        entity.method_5665(class_2561.method_43470(InfiniteCardTexts.cardName(language, BuiltinCards.WARDEN.id()) + " " + health + "/" + maxHealth)
                .method_27692(class_124.field_1062));
        entity.method_5880(true);
        prepareVisualEntity(entity);
        world.method_8649(entity);
        arena.visualEntities().add(entity.method_5667());
    }

    private static void spawnBossWither(class_3218 world, Arena arena, int health, int maxHealth) {
        class_1297 entity = class_1299.field_6119.method_5883(world);
        if (entity == null) {
            return;
        }
        class_2338 slot = arena.bossSlot();
        entity.method_5808(slot.method_10263() + 0.5D, slot.method_10264() + 2.15D, slot.method_10260() + 0.5D, 0.0F, 0.0F);
        faceVisualEntity(entity, 0.0F);
        class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
        InfiniteCardLanguage language = player == null ? InfiniteCardLanguage.DEFAULT : language(player);
        entity.method_5665(class_2561.method_43470(InfiniteCardTexts.cardName(language, BuiltinCards.WITHER.id()) + " " + health + "/" + maxHealth)
                .method_27692(class_124.field_1064));
        entity.method_5880(true);
        prepareVisualEntity(entity);
        world.method_8649(entity);
        arena.visualEntities().add(entity.method_5667());
    }

    private static void spawnBossEnderDragon(class_3218 world, Arena arena, int health, int maxHealth) {
        class_1297 entity = class_1299.field_6116.method_5883(world);
        if (entity == null) {
            return;
        }
        class_2338 slot = arena.bossSlot();
        // The dragon alone is shifted 1.5 along z and turned 180 degrees.
        entity.method_5808(slot.method_10263() + 0.5D, slot.method_10264() + 5.0D, slot.method_10260() + 1.5D, 180.0F, 0.0F);
        faceVisualEntity(entity, 180.0F);
        class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
        InfiniteCardLanguage language = player == null ? InfiniteCardLanguage.DEFAULT : language(player);
        entity.method_5665(class_2561.method_43470(InfiniteCardTexts.cardName(language, BuiltinCards.ENDER_DRAGON.id()) + " " + health + "/" + maxHealth)
                .method_27692(class_124.field_1076));
        entity.method_5880(true);
        prepareVisualEntity(entity);
        world.method_8649(entity);
        arena.visualEntities().add(entity.method_5667());
    }

    private static void clearVisualEntities(class_3218 world, Arena arena) {
        // Visual entities and labels are kept in separate lists and are cleared independently.
        clearEntities(world, arena.visualEntities());
        arena.clearVisualTargets();
        arena.clearVisualTraitLabels();
    }

    private static void clearLabelEntities(class_3218 world, Arena arena) {
        clearEntities(world, arena.labelEntities());
        arena.clearHudLabels();
        arena.clearGhastFireballWarnings();
    }

    private static void clearEntities(class_3218 world, java.util.List<UUID> entityIds) {
        // Iterates over a copy, then clears all IDs, including those whose entity was already
        // gone.
        for (UUID entityId : java.util.List.copyOf(entityIds)) {
            class_1297 entity = world.method_14190(entityId);
            if (entity != null) {
                entity.method_31472();
            }
        }
        entityIds.clear();
    }

    private static void protectVisualEntities(class_3218 world, Arena arena) {
        for (UUID entityId : java.util.List.copyOf(arena.visualEntities())) {
            class_1297 entity = world.method_14190(entityId);
            if (entity != null) {
                // Runs again on every call, not just at spawn, for each tracked visual entity that
                // still exists.
                prepareVisualEntity(entity);
            }
        }
        expireHudLabels(world, arena);
    }

    private static void expireHudLabels(class_3218 world, Arena arena) {
        java.util.List<UUID> expired = new java.util.ArrayList<>();
        // An entry expires on the first call where method_8510 has reached its stored value. For
        // example, a value of 1200 expires at 1200, not at 1201.
        for (Map.Entry<UUID, Long> entry : new java.util.ArrayList<>(arena.hudLabels().entrySet())) {
            if (world.method_8510() >= entry.getValue()) {
                class_1297 entity = world.method_14190(entry.getKey());
                if (entity != null) {
                    entity.method_31472();
                }
                expired.add(entry.getKey());
            }
        }
        // Removal happens after the scan so the map is not changed while it is being read.
        for (UUID entityId : expired) {
            arena.forgetHudLabel(entityId);
            arena.labelEntities().remove(entityId);
        }
    }

    private static void spawnCardEntity(class_3218 world, Arena arena, class_2338 slot, String cardId, int attack, int health, String rowName, float yaw) {
        // The short overloads use health as maxHealth and pass no sigils or statuses.
        spawnCardEntity(world, arena, slot, cardId, attack, health, health, java.util.List.of(), java.util.List.of(), rowName, yaw);
    }

    private static void spawnCardEntity(class_3218 world, Arena arena, class_2338 slot, String cardId, int attack, int health, java.util.List<String> activeSigils, String rowName, float yaw) {
        spawnCardEntity(world, arena, slot, cardId, attack, health, health, activeSigils, java.util.List.of(), rowName, yaw);
    }

    private static void spawnCardEntity(class_3218 world, Arena arena, class_2338 slot, String cardId, int attack, int health, int maxHealth, java.util.List<String> activeSigils, String rowName, float yaw) {
        spawnCardEntity(world, arena, slot, cardId, attack, health, maxHealth, activeSigils, java.util.List.of(), rowName, yaw);
    }

    private static void spawnCardEntity(class_3218 world, Arena arena, class_2338 slot, String cardId, int attack, int health, int maxHealth, java.util.List<String> activeSigils, java.util.List<BattleSnapshot.StatusIconView> statuses, String rowName, float yaw) {
        class_1299<?> type = entityTypeFor(cardId);
        // Card IDs with no entity type spawn nothing.
        if (type == null) {
            return;
        }
        class_1297 entity = type.method_5883(world);
        if (entity == null) {
            return;
        }
        configureCardEntity(entity, cardId);
        entity.method_5808(slot.method_10263() + 0.5D, slot.method_10264() + 1.05D, slot.method_10260() + 0.5D, yaw, 0.0F);
        faceVisualEntity(entity, yaw);
        // Only the exact row names "Player" and "Enemy" map to an owner; any other name gives
        // null.
        updateVisualEntityLabel(entity, world, arena, "Player".equals(rowName) ? Owner.PLAYER : "Enemy".equals(rowName) ? Owner.ENEMY : null, cardId, attack, health, maxHealth, statuses);
        entity.method_5880(true);
        prepareVisualEntity(entity);
        world.method_8649(entity);
        arena.visualEntities().add(entity.method_5667());
        // The target is remembered before the trait label is spawned. The label is then bound to
        // this entity's ID, which later makes nextSlotLabelLayer return 1.
        arena.rememberVisualTarget(entity.method_5667(), rowName, slot, cardId);
        spawnTraitLabel(world, arena, entity, slot, cardId, activeSigils);
    }

    private static void updateVisualEntityLabel(class_1297 entity, class_3218 world, Arena arena, Owner owner, String cardId, int attack, int health, int maxHealth, java.util.List<BattleSnapshot.StatusIconView> statuses) {
        class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
        InfiniteCardLanguage language = player == null ? InfiniteCardLanguage.DEFAULT : language(player);
        entity.method_5665(unitNameText(language, cardId, attack, health, statuses));
    }

    private static class_2561 unitNameText(InfiniteCardLanguage language, String cardId, int attack, int health, java.util.List<BattleSnapshot.StatusIconView> statuses) {
        class_5250 text = class_2561.method_43470(InfiniteCardTexts.cardName(language, cardId) + " ");
        text.method_10852(class_2561.method_43470("\ue10b").method_27694(style -> style.method_27704(STATUS_ICON_FONT)));
        text.method_10852(class_2561.method_43470(String.valueOf(attack)));
        text.method_10852(class_2561.method_43470(" "));
        text.method_10852(class_2561.method_43470("\ue10c").method_27694(style -> style.method_27704(STATUS_ICON_FONT)));
        text.method_10852(class_2561.method_43470(String.valueOf(health)));
        // Statuses with no icon are skipped. Amounts below 1 are shown as 1, so an amount of 0
        // appears as "×1".
        for (BattleSnapshot.StatusIconView status : statuses) {
            String icon = statusIcon(status.id());
            if (icon.isBlank()) {
                continue;
            }
            text.method_10852(class_2561.method_43470(" ["));
            text.method_10852(class_2561.method_43470(icon).method_27694(style -> style.method_27704(STATUS_ICON_FONT)));
            text.method_10852(class_2561.method_43470("×" + Math.max(1, status.amount()) + "]"));
        }
        return text;
    }

    // Glyphs from the status icon font; unknown statuses get no icon.
    private static String statusIcon(String statusId) {
        return switch (statusId) {
            case "burning" -> "\ue101";
            case "poison" -> "\ue102";
            case "wither" -> "\ue103";
            case "webbed" -> "\ue104";
            case "cursed" -> "\ue105";
            case "mire" -> "\ue106";
            case "vulnerable" -> "\ue107";
            case "infested" -> "\ue108";
            case "shielded" -> "\ue109";
            case "marked" -> "\ue10a";
            default -> "";
        };
    }

    private static void spawnTraitLabel(class_3218 world, Arena arena, class_1297 entity, class_2338 slot, String cardId) {
        // The short overload shows only the card's own sigils.
        spawnTraitLabel(world, arena, entity, slot, cardId, java.util.List.of());
    }

    private static void spawnTraitLabel(class_3218 world, Arena arena, class_1297 entity, class_2338 slot, String cardId, java.util.List<String> activeSigils) {
        class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
        InfiniteCardLanguage language = player == null ? InfiniteCardLanguage.DEFAULT : language(player);
        String traits = traitLine(language, cardId, activeSigils);
        // A blank trait line spawns no label, so later labels for this entity stay on layer 0.
        if (traits.isBlank()) {
            return;
        }
        // The trait label always takes layer 0; other labels move up a layer once it exists.
        class_1531 label = new class_1531(world, slot.method_10263() + 0.5D, stackedSlotLabelY(arena, world, entity, slot, cardId, 0), slot.method_10260() + 0.5D);
        label.method_5665(class_2561.method_43470(traits).method_27692(class_124.field_1054));
        label.method_5880(true);
        label.method_5648(true);
        label.method_5684(true);
        label.method_5875(true);
        label.method_5803(true);
        label.method_5841().method_12778(class_1531.field_7107, (byte) 0x19);
        world.method_8649(label);
        arena.visualEntities().add(label.method_5667());
        // Bound to the entity so discardVisualTraitLabel can remove it later.
        arena.rememberVisualTraitLabel(entity.method_5667(), label.method_5667());
    }

    // Labels sit above the slot or the entity's head, whichever is higher, one step per layer.
    private static double stackedSlotLabelY(Arena arena, class_3218 world, class_1297 entity, class_2338 slot, String cardId, int layer) {
        // For example, with a slot at y 64, feet at 65.05 and height 1.95, head + 1.05 is 68.05,
        // which beats 66.85. Layer 2 then gives 68.97.
        double base = entity == null ? slot.method_10264() + 2.85D : Math.max(slot.method_10264() + 2.85D, entity.method_23318() + entity.method_17682() + 1.05D);
        // Negative layers are treated as 0.
        return base + Math.max(0, layer) * 0.46D;
    }

    private static int nextSlotLabelLayer(Arena arena, class_3218 world, class_1297 entity, String cardId) {
        // With no entity there is no trait label, so the layer is 0.
        if (entity == null) {
            return 0;
        }
        return arena.hasVisualTraitLabel(entity.method_5667()) ? 1 : 0;
    }

    private static String traitLine(InfiniteCardLanguage language, String cardId) {
        return traitLine(language, cardId, java.util.List.of());
    }

    private static String traitLine(InfiniteCardLanguage language, String cardId, java.util.List<String> activeSigils) {
        Optional<CardDefinition> card = BuiltinCards.find(cardId);
        // Unknown cards still list their active sigils; only an unknown card with none gives "".
        if (card.isEmpty() && activeSigils.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Sigils follow Sigil declaration order, each appears once even if both sources name it,
        // and TOKEN is never shown. Output looks like "A / B".
        for (Sigil sigil : Sigil.values()) {
            if (sigil == Sigil.TOKEN) {
                continue;
            }
            // Active sigils are matched by enum name.
            boolean hasSigil = card.map(value -> value.sigils().contains(sigil)).orElse(false) || activeSigils.contains(sigil.name());
            if (hasSigil) {
                if (!builder.isEmpty()) {
                    builder.append(" / ");
                }
                builder.append(InfiniteCardTexts.sigilName(language, sigil));
            }
        }
        return builder.toString();
    }

    private static void discardVisualTraitLabel(class_3218 world, Arena arena, UUID entityId) {
        UUID labelId = arena.removeVisualTraitLabel(entityId);
        // Null means the entity has no trait label, so there is nothing to remove.
        if (labelId == null) {
            return;
        }
        class_1297 label = world.method_14190(labelId);
        if (label != null) {
            label.method_31472();
        }
        arena.visualEntities().remove(labelId);
    }
}
