package org.elneren.infinite_card.world;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.battle.BattleAffix;
import org.elneren.infinite_card.battle.BattleSnapshot;
import org.elneren.infinite_card.battle.BattleState;
import org.elneren.infinite_card.battle.BoardUnit;
import org.elneren.infinite_card.battle.BossMechanicAction;
import org.elneren.infinite_card.battle.BossMechanicView;
import org.elneren.infinite_card.battle.Owner;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.Sigil;
import org.elneren.infinite_card.codex.CodexStage;
import org.elneren.infinite_card.guide.GuideBookLibrary;
import org.elneren.infinite_card.inventory.InventoryItemLock;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.message.MessageBar;

public final class BattleArenaManager {

    /**
     * The InfiniteCardBattleTool tag is what toolMark and refreshBattleBooks use to find this book
     * later.
     */
    private static class_1799 createGuideBook(class_3222 player) {
        class_1799 book = GuideBookLibrary.createWrittenBook(language(player));
        book.method_7948().method_10582("InfiniteCardBattleTool", "guide_book");
        InventoryItemLock.lock(book);
        book.method_7977(class_2561.method_43470(text(player, "item.guide_book")).method_27692(class_124.field_1054));
        setLore(book, text(player, "lore.guide_book"));
        return book;
    }

    private static class_1799 createCardPoolBook(class_3222 player) {
        class_1799 book = new class_1799(class_1802.field_8106);
        book.method_7948().method_10582("InfiniteCardBattleTool", "card_pool");
        InventoryItemLock.lock(book);
        book.method_7977(class_2561.method_43470(text(player, "item.card_pool")).method_27692(class_124.field_1060));
        setLore(book, text(player, "lore.card_pool"));
        return book;
    }

    /**
     * Deck, then hand, then discard, with duplicates kept. Cards on the board are not included.
     */
    private static List<CardDefinition> battlePool(BattleState battle) {
        List<CardDefinition> cards = new ArrayList<>();
        cards.addAll(battle.playerDeck());
        cards.addAll(battle.playerHand());
        cards.addAll(battle.playerDiscard());
        return cards;
    }

    /**
     * Replaces any existing Lore list. Each newline-separated line becomes its own gray entry.
     * String.split drops trailing empty strings, so a trailing newline adds no blank line.
     */
    private static void setLore(class_1799 stack, String lore) {
        class_2487 display = stack.method_7911("display");
        class_2499 lines = new class_2499();
        for (String line : lore.split("\\n")) {
            lines.add(class_2519.method_23256(
                    class_2561.class_2562.method_10867(class_2561.method_43470(line).method_27692(class_124.field_1080))
            ));
        }
        display.method_10566("Lore", lines);
    }

    /**
     * Clears every inventory slot holding one of the four tagged tools. All other items stay.
     */
    private static void removeBattleTools(class_3222 player) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (isManagedBattleTool(stack)) {
                player.method_31548().method_5447(slot, class_1799.field_8037);
            }
        }
    }

    private static boolean isManagedBattleTool(class_1799 stack) {
        String mark = toolMark(stack);
        return "guide_book".equals(mark) || "card_pool".equals(mark) || "mob_codex".equals(mark)
                || "sacrifice_axe".equals(mark);
    }

    /**
     * Returns an empty string rather than null for untagged stacks, so callers can compare with
     * equals directly.
     */
    private static String toolMark(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        if (nbt != null && nbt.method_10545("InfiniteCardBattleTool")) {
            return nbt.method_10558("InfiniteCardBattleTool");
        }
        return "";
    }

    /**
     * The 0.5 offsets centre the label on the block, and it sits 1.15 above the barrel. Its UUID
     * goes into labelEntities so a later clear can find it.
     */
    private static void spawnBarrelLabel(class_3218 world, Arena arena, class_2338 barrelPos, class_2561 text) {
        class_1531 label = new class_1531(
                world,
                barrelPos.method_10263() + 0.5,
                barrelPos.method_10264() + 1.15,
                barrelPos.method_10260() + 0.5
        );
        label.method_5665(text);
        label.method_5880(true);
        label.method_5648(true);
        label.method_5684(true);
        label.method_5875(true);
        label.method_5803(true);
        label.method_5841().method_12778(class_1531.field_7107, (byte) 0x19);
        world.method_8649(label);
        arena.labelEntities().add(label.method_5667());
    }

    /**
     * Sits at 1.85, above barrel labels. The expiry tick is the current time plus lifetimeTicks,
     * so a lifetime of 60 started at tick 1000 expires at 1060.
     */
    private static void spawnHudLabel(
            class_3218 world,
            Arena arena,
            class_2338 anchor,
            class_2561 text,
            int lifetimeTicks
    ) {
        class_1531 label = new class_1531(
                world,
                anchor.method_10263() + 0.5,
                anchor.method_10264() + 1.85,
                anchor.method_10260() + 0.5
        );
        label.method_5665(text);
        label.method_5880(true);
        label.method_5648(true);
        label.method_5684(true);
        label.method_5875(true);
        label.method_5803(true);
        label.method_5841().method_12778(class_1531.field_7107, (byte) 0x19);
        world.method_8649(label);
        arena.labelEntities().add(label.method_5667());
        arena.rememberHudLabel(label.method_5667(), world.method_8510() + lifetimeTicks);
    }

    /**
     * Throttled to one refresh per 20 ticks. The tick is recorded before the owner lookup, so an
     * offline owner still uses up the slot. If the time is below lastStatusTick, the difference is
     * negative and updates stay suppressed until the time passes lastStatusTick + 20.
     */
    private static void sendStatusActionBar(MinecraftServer server, class_3218 world, Arena arena) {
        long time = world.method_8510();
        if (time - arena.lastStatusTick() < 20L) {
            return;
        }
        arena.setLastStatusTick(time);
        class_3222 player = server.method_3760().method_14602(arena.owner());
        if (player == null) {
            return;
        }
        sendStatusActionBarNow(player, arena);
    }

    /**
     * Books are refreshed and health and pressure synced before the status line is sent. The
     * status line is skipped when the owner has no snapshot.
     */
    private static void sendStatusActionBarNow(class_3222 player, Arena arena) {
        refreshBattleBooks(player);
        syncBossPlayerHealth(player, arena);
        refreshPressureBar(player, arena, currentPressure(player));
        InfiniteCardServices.BATTLES.getSnapshot(arena.owner())
                .ifPresent(snapshot -> player.method_7353(class_2561.method_43470(formatStatus(player, snapshot)), true));
    }

    /**
     * Runs only while one of the four bosses is active. Max health is at least 1 and health is
     * clamped into [1, max]. For example, snapshot health 0 with max 20 sets health to 1, and max
     * 0 becomes 1, so this sync never takes the player to zero.
     */
    private static void syncBossPlayerHealth(class_3222 player, Arena arena) {
        InfiniteCardServices.BATTLES.getSnapshot(arena.owner())
                .filter(snapshot -> snapshot.ghastBossActive()
                        || snapshot.wardenBossActive()
                        || snapshot.witherBossActive()
                        || snapshot.enderDragonBossActive())
                .ifPresent(snapshot -> {
                    float maxHealth = Math.max(1F, snapshot.bossPlayerMaxHealth());
                    var attribute = player.method_5996(class_5134.field_23716);
                    // The attribute is written only when its base value differs, so repeated syncs
                    // with an unchanged max leave it alone.
                    if (attribute != null && attribute.method_6201() != maxHealth) {
                        attribute.method_6192(maxHealth);
                    }
                    player.method_6033(Math.max(1F, Math.min(maxHealth, snapshot.bossPlayerHealth())));
                });
    }

    /**
     * A null bossPlayerHealthAfter means the step carries no health value, so nothing changes. Max
     * comes from the owner's snapshot, or 10 when there is none. For example, an after-value of 15
     * with max 12 sets health to 12.
     */
    private static void syncResolutionBossPlayerHealth(class_3222 player, Arena arena, ResolutionStep step) {
        if (!arena.bossArena() || step.bossPlayerHealthAfter() == null) {
            return;
        }
        int maxHealth = bossPlayerMaxHealth(player, 10);
        var attribute = player.method_5996(class_5134.field_23716);
        if (attribute != null && attribute.method_6201() != maxHealth) {
            attribute.method_6192(maxHealth);
        }
        player.method_6033(Math.max(1F, Math.min(maxHealth, step.bossPlayerHealthAfter())));
    }

    /**
     * Appends at most one lane hint, checked in the order ghast, warden, wither, dragon dive,
     * dragon sweep. A negative lane means no target. Lanes are stored from 0 and shown from 1, so
     * lane 2 appears as 3.
     */
    private static String formatStatus(class_3222 player, BattleSnapshot snapshot) {
        String base = text(
                player,
                "battle.status",
                snapshot.turnNumber(),
                InfiniteCardTexts.phaseName(language(player), snapshot.phase()),
                snapshot.materials(),
                snapshot.maxMaterials(),
                snapshot.pressure(),
                snapshot.needsDraw() ? text(player, "battle.draw_yes") : text(player, "battle.draw_no")
        );
        if (snapshot.affix() != BattleAffix.NONE) {
            base += " | " + text(player, "battle.affix_status", InfiniteCardTexts.affixName(language(player), snapshot.affix()));
        }
        if (bossActive(snapshot)) {
            base += " | " + text(player, "battle.boss_player_health", snapshot.bossPlayerHealth(), Math.max(1, snapshot.bossPlayerMaxHealth()));
        }
        if (snapshot.ghastBossActive() && snapshot.ghastFireballLane() >= 0) {
            return base + " | " + text(player, "battle.ghast_fireball_lane", snapshot.ghastFireballLane() + 1);
        }
        if (snapshot.wardenBossActive() && snapshot.wardenSonicLane() >= 0) {
            return base + " | " + text(player, "battle.warden_sonic_lane", snapshot.wardenSonicLane() + 1);
        }
        if (snapshot.witherBossActive() && snapshot.witherSkullLane() >= 0) {
            return base + " | " + text(player, "battle.wither_skull_lane", snapshot.witherSkullLane() + 1);
        }
        BossMechanicView bossMechanic = snapshot.bossMechanic();
        if (bossMechanic.type() == BossMechanicAction.Type.ENDER_DRAGON_DIVE && !bossMechanic.lanes().isEmpty()) {
            return base + " | " + text(player, "battle.dragon_dive_lane", bossMechanic.lanes().get(0) + 1);
        }
        // A sweep hint needs at least two lanes and names only the first two. syncArena still
        // places a warning on every sweep lane.
        if (bossMechanic.type() == BossMechanicAction.Type.ENDER_DRAGON_SWEEP && bossMechanic.lanes().size() >= 2) {
            return base + " | " + text(player, "battle.dragon_sweep_lanes", bossMechanic.lanes().get(0) + 1, bossMechanic.lanes().get(1) + 1);
        }
        return base;
    }

    private static boolean bossActive(BattleSnapshot snapshot) {
        return snapshot.ghastBossActive()
                || snapshot.wardenBossActive()
                || snapshot.witherBossActive()
                || snapshot.enderDragonBossActive();
    }

    /**
     * Looks the snapshot up by the player's own UUID. Both the snapshot value and the fallback are
     * raised to at least 1, so a fallback of 0 yields 1.
     */
    private static int bossPlayerMaxHealth(class_3222 player, int fallback) {
        return InfiniteCardServices.BATTLES.getSnapshot(player.method_5667())
                .map(BattleSnapshot::bossPlayerMaxHealth)
                .map(value -> Math.max(1, value))
                .orElse(Math.max(1, fallback));
    }

    /**
     * Swaps every tagged guide or card-pool book for a freshly built one, so its text follows the
     * player's current language. Other stacks are untouched.
     */
    private static void refreshBattleBooks(class_3222 player) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if ("guide_book".equals(toolMark(stack))) {
                player.method_31548().method_5447(slot, createGuideBook(player));
            } else if ("card_pool".equals(toolMark(stack))) {
                player.method_31548().method_5447(slot, createCardPoolBook(player));
            }
        }
    }

    /**
     * Does nothing while the owner is offline. Defeated enemies are unlocked before board units
     * are revealed. A notice is sent only when reveal returns true.
     */
    private static void syncCodexUnlocks(MinecraftServer server, Arena arena) {
        class_3222 player = server.method_3760().method_14602(arena.owner());
        if (player == null) {
            return;
        }
        InfiniteCardServices.BATTLES.getBattle(arena.owner()).ifPresent(battle -> {
            unlockDefeatedEnemies(player, battle);
            revealEnemyBoardUnits(player, battle);
        });
    }

    /**
     * Unlocks deck, hand and discard cards that can enter the board, each id once, without any
     * notification.
     */
    private static void unlockOwnedBattlePool(class_3222 player) {
        InfiniteCardServices.BATTLES.getBattle(player.method_5667()).ifPresent(battle -> {
            List<String> owned = battlePool(battle).stream()
                    .filter(CardDefinition::canEnterBoard)
                    .map(CardDefinition::id)
                    .distinct()
                    .toList();
            InfiniteCardServices.CODEX.revealAll(player.method_5667(), owned, CodexStage.FULL);
        });
    }

    private static void revealEnemyBoardUnits(class_3222 player, BattleState battle) {
        for (BoardUnit unit : battle.board().unitsFor(Owner.ENEMY)) {
            if (InfiniteCardServices.CODEX.reveal(player.method_5667(), unit.card().id(), CodexStage.DISCOVERED)) {
                notifyCodexStage(player, unit.card().id(), CodexStage.DISCOVERED);
            }
        }
    }

    private static void unlockDefeatedEnemies(class_3222 player, BattleState battle) {
        for (String cardId : battle.defeatedEnemyCardIds()) {
            if (InfiniteCardServices.CODEX.reveal(player.method_5667(), cardId, CodexStage.FULL)) {
                notifyCodexStage(player, cardId, CodexStage.FULL);
            }
        }
    }

    /**
     * Stages other than DISCOVERED and FULL send nothing.
     */
    private static void notifyCodexStage(class_3222 player, String cardId, CodexStage stage) {
        String cardName = InfiniteCardTexts.cardName(language(player), cardId);
        if (stage == CodexStage.DISCOVERED) {
            player.method_7353(class_2561.method_43470(text(player, "codex.discovered", cardName)).method_27692(class_124.field_1075), true);
            player.method_17356(class_3417.field_14627, class_3419.field_15248, 0.45F, 1.55F);
        } else if (stage == CodexStage.FULL) {
            player.method_7353(class_2561.method_43470(text(player, "codex.completed", cardName)).method_27692(class_124.field_1065), false);
            player.method_17356(class_3417.field_15195, class_3419.field_15248, 0.55F, 1.2F);
        }
    }

    /**
     * The position is remembered before it is overwritten, so the state recorded is the one that
     * existed before the arena block.
     */
    private static void setArenaBlock(class_3218 world, Arena arena, class_2338 pos, class_2680 state) {
        arena.remember(world, pos);
        world.method_8501(pos, state);
    }

    /**
     * Rebuilds every visual from scratch: old entities and fireball warnings are cleared first.
     * When there is no battle, the arena is left empty.
     */
    private static void syncArena(class_3218 world, Arena arena) {
        clearVisualEntities(world, arena);
        clearGhastFireballWarnings(world, arena);
        Optional<BattleSnapshot> snapshot = InfiniteCardServices.BATTLES.getSnapshot(arena.owner());
        if (snapshot.isEmpty()) {
            return;
        }
        for (BattleSnapshot.IntentView intent : snapshot.get().enemyIncoming()) {
            spawnCardEntity(world, arena, arena.incomingSlot(intent.lane()), intent.card().id(), intent.card().attack(), intent.card().health(), "Incoming", 0.0F);
        }
        for (BattleSnapshot.UnitView unit : snapshot.get().enemyBoard()) {
            if (!unit.empty()) {
                spawnCardEntity(world, arena, arena.enemySlot(unit.lane()), unit.cardId(), unit.attack(), unit.health(), unit.maxHealth(), unit.sigils(), unit.statuses(), "Enemy", 0.0F);
            }
        }
        for (BattleSnapshot.UnitView unit : snapshot.get().playerBoard()) {
            if (!unit.empty()) {
                // Player units get 180 degrees of rotation, enemy and incoming cards 0.
                spawnCardEntity(world, arena, arena.playerSlot(unit.lane()), unit.cardId(), unit.attack(), unit.health(), unit.maxHealth(), unit.sigils(), unit.statuses(), "Player", 180.0F);
            }
        }
        for (int silentLane : snapshot.get().silentLanes()) {
            // Only lanes 0 to 3 have slots. Any other silent lane index is skipped.
            if (silentLane >= 0 && silentLane < 4) {
                spawnLaneStatusLabel(world, arena, Owner.PLAYER, silentLane, class_2561.method_43470(InfiniteCardTexts.sigilName(languageForArena(world, arena), Sigil.SILENT)).method_27692(class_124.field_1068));
            }
        }
        if (snapshot.get().ghastBossActive() && snapshot.get().ghastFireballLane() >= 0) {
            spawnGhastFireballWarning(world, arena, snapshot.get().ghastFireballLane());
        }
        if (snapshot.get().wardenBossActive() && snapshot.get().wardenSonicLane() >= 0) {
            spawnWardenSonicWarning(world, arena, snapshot.get().wardenSonicLane());
        } else if (snapshot.get().wardenBossActive()) {
            predictWardenSonicLane(snapshot.get()).ifPresent(predictedLane -> spawnWardenSonicWarning(world, arena, predictedLane));
        }
        if (snapshot.get().witherBossActive() && snapshot.get().witherSkullLane() >= 0) {
            spawnWitherSkullWarning(world, arena, snapshot.get().witherSkullLane());
        }
        BossMechanicView bossMechanic = snapshot.get().bossMechanic();
        if (bossMechanic.type() == BossMechanicAction.Type.ENDER_DRAGON_DIVE && !bossMechanic.lanes().isEmpty()) {
            spawnDragonDiveWarning(world, arena, bossMechanic.lanes().get(0));
        }
        if (bossMechanic.type() == BossMechanicAction.Type.ENDER_DRAGON_SWEEP) {
            for (int lane : bossMechanic.lanes()) {
                spawnDragonSweepWarning(world, arena, lane);
            }
        }
        if (snapshot.get().ghastBossActive()) {
            spawnBossGhast(world, arena, snapshot.get().ghastBossHealth(), snapshot.get().ghastBossMaxHealth());
        }
        if (snapshot.get().wardenBossActive()) {
            spawnBossWarden(world, arena, snapshot.get().wardenBossHealth(), snapshot.get().wardenBossMaxHealth());
        }
        if (snapshot.get().witherBossActive()) {
            spawnBossWither(world, arena, snapshot.get().witherBossHealth(), snapshot.get().witherBossMaxHealth());
        }
        if (snapshot.get().enderDragonBossActive()) {
            spawnBossEnderDragon(world, arena, snapshot.get().enderDragonBossHealth(), snapshot.get().enderDragonBossMaxHealth());
        }
        boolean hasStatuses = snapshot.get().playerBoard().stream().anyMatch(unit -> !unit.statuses().isEmpty())
            || snapshot.get().enemyBoard().stream().anyMatch(unit -> !unit.statuses().isEmpty());
        // The statuses hint is shown only while the owner is online.
        if (hasStatuses) {
            class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
            if (player != null) {
                MessageBar.guideHint(player, "battle.statuses", "statuses", text(player, "guide_hint.statuses"));
            }
        }
    }

    /**
     * Lanes outside 0 to 3 are ignored. The label is stacked above whatever labels the target card
     * and the lane's status labels already use, so it does not overlap them.
     */
    private static void spawnGhastFireballWarning(class_3218 world, Arena arena, int lane) {
        if (lane < 0 || lane >= 4) {
            return;
        }
        class_2338 slot = arena.playerSlot(lane);
        class_1297 targetEntity = arena.findVisualEntity(world, Owner.PLAYER, lane);
        // An empty card id stands for "no card in this lane" when the layer and height are worked
        // out.
        String targetCardId = targetEntity == null ? "" : arena.visualCardId(targetEntity.method_5667());
        int layer = nextSlotLabelLayer(arena, world, targetEntity, targetCardId) + laneStatusLabelCount(arena, lane);
        double labelY = stackedSlotLabelY(arena, world, targetEntity, slot, targetCardId, layer);
        class_1531 label = new class_1531(world, slot.method_10263() + 0.5, labelY, slot.method_10260() + 0.5);
        class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
        // Falls back to the default language when the owner is offline.
        InfiniteCardLanguage language = player == null ? InfiniteCardLanguage.DEFAULT : language(player);
        label.method_5665(class_2561.method_43470(InfiniteCardTexts.t(language, "label.ghast_fireball_target")).method_27692(class_124.field_1065));
        label.method_5880(true);
        label.method_5648(true);
        label.method_5684(true);
        label.method_5875(true);
        label.method_5803(true);
        label.method_5841().method_12778(class_1531.field_7107, (byte) 0x19);
        world.method_8649(label);
        arena.labelEntities().add(label.method_5667());
        // Recorded in both lists: labelEntities for general cleanup, and the fireball list so
        // clearGhastFireballWarnings removes it on the next sync.
        arena.rememberGhastFireballWarning(label.method_5667());
    }

    private static void spawnWardenSonicWarning(class_3218 world, Arena arena, int lane) {
        if (lane < 0 || lane >= 4) {
            return;
        }
        class_2338 slot = arena.playerSlot(lane);
        class_1297 targetEntity = arena.findVisualEntity(world, Owner.PLAYER, lane);
        String targetCardId = targetEntity == null ? "" : arena.visualCardId(targetEntity.method_5667());
        int layer = nextSlotLabelLayer(arena, world, targetEntity, targetCardId) + laneStatusLabelCount(arena, lane);
        double labelY = stackedSlotLabelY(arena, world, targetEntity, slot, targetCardId, layer);
        class_1531 label = new class_1531(world, slot.method_10263() + 0.5, labelY, slot.method_10260() + 0.5);
        class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
        InfiniteCardLanguage language = player == null ? InfiniteCardLanguage.DEFAULT : language(player);
        label.method_5665(class_2561.method_43470(InfiniteCardTexts.t(language, "label.warden_sonic_target")).method_27692(class_124.field_1075));
        label.method_5880(true);
        label.method_5648(true);
        label.method_5684(true);
        label.method_5875(true);
        label.method_5803(true);
        label.method_5841().method_12778(class_1531.field_7107, (byte) 0x19);
        world.method_8649(label);
        arena.labelEntities().add(label.method_5667());
        // Tracked with the fireball warnings so the same cleanup removes it.
        arena.rememberGhastFireballWarning(label.method_5667());
    }
}
