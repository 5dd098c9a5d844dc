package org.elneren.infinite_card.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

import org.elneren.infinite_card.InfiniteCardRuntime;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.adventure.AdventureNode;
import org.elneren.infinite_card.adventure.AdventureNodeType;
import org.elneren.infinite_card.adventure.BattleTheme;
import org.elneren.infinite_card.audio.InfiniteCardMusicManager;
import org.elneren.infinite_card.battle.BattleOutcome;
import org.elneren.infinite_card.battle.BattleSnapshot;
import org.elneren.infinite_card.battle.BattleState;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.message.MessageBar;
import org.elneren.infinite_card.network.CardPoolNetworking;
import org.elneren.infinite_card.network.InfiniteCardNetworking;

public final class BattleArenaManager {
    private static final String TOOL_MARK_KEY = "InfiniteCardBattleTool";
    private static final String GUIDE_BOOK_TOOL = "guide_book";
    private static final String CARD_POOL_TOOL = "card_pool";
    private static final String MOB_CODEX_TOOL = "mob_codex";
    private static final String SACRIFICE_AXE_TOOL = "sacrifice_axe";
    private static final int RESOLUTION_RESOLVE_TICK = 132;
    private static final int RESOLUTION_STEP_START_TICK = 18;
    private static final int RESOLUTION_STEP_LENGTH = 16;
    private static final int RESOLUTION_IMPACT_OFFSET = 6;
    private static final int BOARD_INTERACTION_HEIGHT = 4;
    private static final int ARENA_CLEAR_HEIGHT = 5;
    private static final byte HURT_STATUS = 2;
    private static final int PRESSURE_MAX = 10;
    private static final double SLOT_LABEL_ENTITY_OFFSET = 1.05;
    private static final double SLOT_LABEL_EMPTY_BASE_OFFSET = 2.85;
    private static final double SLOT_LABEL_LAYER_STEP = 0.46;
    private static final class_2960 STATUS_ICON_FONT = new class_2960("infinite_card", "status_icons");
    private static final String STATUS_BURNING_ICON = "\ue101";
    private static final String STATUS_POISON_ICON = "\ue102";
    private static final String STATUS_WITHER_ICON = "\ue103";
    private static final String STATUS_WEBBED_ICON = "\ue104";
    private static final String STATUS_CURSED_ICON = "\ue105";
    private static final String STATUS_MIRE_ICON = "\ue106";
    private static final String STATUS_VULNERABLE_ICON = "\ue107";
    private static final String STATUS_INFESTED_ICON = "\ue108";
    private static final String STATUS_SHIELDED_ICON = "\ue109";
    private static final String STATUS_MARKED_ICON = "\ue10a";
    private static final String STAT_ATTACK_ICON = "\ue10b";
    private static final String STAT_HEALTH_ICON = "\ue10c";
    /**
     * One arena per owner UUID; createArena removes any earlier entry before adding its own, so an
     * owner never has two.
     */
    private static final Map<UUID, Arena> ARENAS = new HashMap<>();

    private enum SlotLabelKind {
        TRAIT(0, class_124.field_1060),
        LANE_STATUS(1, class_124.field_1075),
        BOSS_WARNING(2, class_124.field_1065);

        private final int layer;
        private final class_124 formatting;

        SlotLabelKind(int layer, class_124 formatting) {
            this.layer = layer;
            this.formatting = formatting;
        }
    }

    private BattleArenaManager() {}

    /**
     * When InfiniteCardRuntime is disabled, each handler returns the same result it gives for
     * unrelated events, leaving the interaction untouched.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(BattleArenaManager::tick);
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (!world.method_8608() && player instanceof class_3222 serverPlayer) {
                if (!InfiniteCardRuntime.enabled()) {
                    return class_1269.field_5811;
                }
                // Sneaking players interact with blocks normally.
                if (player.method_5715()) {
                    return class_1269.field_5811;
                }
                return handleArenaBlockUse(serverPlayer, hand, hitResult.method_17777());
            }
            return class_1269.field_5811;
        });
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (!world.method_8608() && player instanceof class_3222 serverPlayer) {
                if (!InfiniteCardRuntime.enabled()) {
                    return class_1269.field_5811;
                }
                return handleArenaEntityAttack(serverPlayer, hand, entity, hitResult);
            }
            return class_1269.field_5811;
        });
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (!world.method_8608() && player instanceof class_3222 serverPlayer) {
                if (!InfiniteCardRuntime.enabled()) {
                    return class_1269.field_5811;
                }
                return handleArenaEntityUse(serverPlayer, hand, entity);
            }
            return class_1269.field_5811;
        });
        UseItemCallback.EVENT.register((player, world, hand) -> {
            class_1799 stack = player.method_5998(hand);
            String mark = toolMark(stack);
            // Only the guide book and card pool tools open a screen on use.
            if (!world.method_8608() && player instanceof class_3222 serverPlayer
                    && ("guide_book".equals(mark) || "card_pool".equals(mark))) {
                if (!InfiniteCardRuntime.enabled()) {
                    // A disabled runtime returns the same result as an unmarked item, so the tool
                    // does nothing.
                    return class_1271.method_22430(stack);
                }
                if ("guide_book".equals(mark)) {
                    InfiniteCardNetworking.openGuideBook(serverPlayer);
                } else {
                    CardPoolNetworking.openFor(serverPlayer);
                }
                return class_1271.method_29237(stack, false);
            }
            return class_1271.method_22430(stack);
        });
    }

    public static Arena createArena(class_3222 player) {
        return createArena(player, true);
    }

    public static Arena createArenaForExistingBattle(class_3222 player) {
        return createArena(player, false);
    }

    /**
     * Debug boss arenas force the boss layout and theme and do not start a battle; they use
     * whatever battle the player already has.
     */
    public static Arena createGhastBossDebugArena(class_3222 player) {
        return createArena(player, false, BattleTheme.NETHER_FORTRESS, true);
    }

    public static Arena createWardenBossDebugArena(class_3222 player) {
        return createArena(player, false, BattleTheme.ANCIENT_CITY, true);
    }

    public static Arena createWitherBossDebugArena(class_3222 player) {
        return createArena(player, false, BattleTheme.CRYPT, true);
    }

    public static Arena createEnderDragonBossDebugArena(class_3222 player) {
        return createArena(player, false, BattleTheme.END, true);
    }

    private static Arena createArena(class_3222 player, boolean startBattle) {
        return createArena(player, startBattle, currentBattleTheme(player), false);
    }

    private static Arena createArena(class_3222 player, boolean startBattle, BattleTheme overrideTheme,
            boolean forceBossArena) {
        // The old arena is restored before the new one is built, so overlapping blocks end in the
        // new layout. If its world is not found, its blocks are left as they are.
        class_3218 world = player.method_51469();
        // Tear down any arena the player already had before building a new one.
        Arena existing = ARENAS.remove(player.method_5667());
        if (existing != null) {
            class_3218 existingWorld = findWorld(player.method_5682(), existing.worldKey());
            if (existingWorld != null) {
                restoreArena(player.method_5682(), existingWorld, existing);
            }
        }
        // The arena is anchored on the block under the player's feet.
        class_2338 origin = player.method_24515().method_10074();
        BattleTheme theme = overrideTheme;
        Arena arena = new Arena(player.method_5667(), world.method_27983().method_29177().toString(), origin, theme,
                player.field_13974.method_14257(), player.method_6063(), player.method_6032(), forceBossArena);
        // Registered before building so that lookups during setup by owner already find it.
        ARENAS.put(player.method_5667(), arena);
        buildArena(world, arena);
        enterArenaGameMode(player);
        // The battle starts before the hand, pressure bar and music calls below, which read the
        // player's battle.
        if (startBattle) {
            InfiniteCardServices.BATTLES.startBattle(player.method_5667(), world.method_8510());
        }
        unlockOwnedBattlePool(player);
        attachPressureBar(player, arena);
        // Adventure items are taken away before battle tools are given, so the two sets never
        // share the inventory.
        AdventureInventoryManager.removeAdventureItems(player);
        syncArena(world, arena);
        giveBattleTools(player);
        giveOpeningHand(player);
        refreshPressureBar(player, arena, currentPressure(player));
        InfiniteCardMusicManager.playBattle(player, theme, currentBattleIsElite(player));
        player.method_7353(class_2561.method_43470(text(player, "battle.arena_created")), false);
        return arena;
    }

    /**
     * Falls back to PLAINS when there is no run, no active battle node, or the node id is unknown.
     */
    private static BattleTheme currentBattleTheme(class_3222 player) {
        return InfiniteCardServices.RUNS.getRun(player.method_5667())
                .flatMap(run -> run.activeBattleNodeId().flatMap(run::node)).map(AdventureNode::theme)
                .orElse(BattleTheme.PLAINS);
    }

    private static boolean currentBattleIsElite(class_3222 player) {
        return InfiniteCardServices.RUNS.getRun(player.method_5667())
                .flatMap(run -> run.activeBattleNodeId().flatMap(run::node))
                .map(node -> node.type() == AdventureNodeType.ELITE).orElse(false);
    }

    // True for boss nodes of any of the boss themes, not only the ghast one.
    private static boolean isGhastBossArena(UUID playerId) {
        return InfiniteCardServices.RUNS.getRun(playerId)
                .flatMap(run -> run.activeBattleNodeId().flatMap(run::node))
                .map(node -> node.type() == AdventureNodeType.BOSS && (node.theme() == BattleTheme.NETHER_FORTRESS
                || node.theme() == BattleTheme.ANCIENT_CITY || node.theme() == BattleTheme.CRYPT
                || node.theme() == BattleTheme.END)).orElse(false);
    }

    public static Optional<Arena> getArena(UUID playerId) {
        return Optional.ofNullable(ARENAS.get(playerId));
    }

    /**
     * Returns true whenever an arena was registered, even if its world was not found and nothing
     * was restored; the entry is dropped either way.
     */
    public static boolean restoreArenaForPlayer(class_3222 player) {
        Arena arena = ARENAS.remove(player.method_5667());
        if (arena == null) {
            return false;
        }
        class_3218 world = findWorld(player.method_5682(), arena.worldKey());
        if (world != null) {
            restoreArena(player.method_5682(), world, arena);
        }
        return true;
    }

    public static boolean syncArenaForPlayer(class_3222 player) {
        Arena arena = ARENAS.get(player.method_5667());
        if (arena == null) {
            return false;
        }
        class_3218 world = findWorld(player.method_5682(), arena.worldKey());
        if (world == null) {
            return false;
        }
        syncArena(world, arena);
        return true;
    }

    /**
     * Only ongoing battles count. A missing arena entry or an unfound world gets a fresh arena at
     * the player's current position, without restarting the battle.
     */
    public static boolean ensureArenaForActiveBattle(class_3222 player) {
        boolean activeBattle = InfiniteCardServices.BATTLES.getBattle(player.method_5667())
                .map(battle -> battle.outcome() == BattleOutcome.ONGOING).orElse(false);
        if (!activeBattle) {
            return false;
        }
        Arena arena = ARENAS.get(player.method_5667());
        if (arena == null) {
            createArenaForExistingBattle(player);
            return true;
        }
        class_3218 world = findWorld(player.method_5682(), arena.worldKey());
        if (world == null) {
            createArenaForExistingBattle(player);
            return true;
        }
        // Reapplies the player-side state without rebuilding blocks: game mode, bar, inventory
        // swap, tools, pending hand and music.
        enterArenaGameMode(player);
        attachPressureBar(player, arena);
        refreshPressureBar(player, arena, currentPressure(player));
        AdventureInventoryManager.removeAdventureItems(player);
        syncArena(world, arena);
        giveBattleTools(player);
        givePendingBattleHand(player);
        InfiniteCardMusicManager.playBattle(player, arena.theme(), currentBattleIsElite(player));
        return true;
    }

    public static void refreshLanguage(class_3222 player) {
        Arena arena = ARENAS.get(player.method_5667());
        if (arena == null) {
            return;
        }
        class_3218 world = findWorld(player.method_5682(), arena.worldKey());
        if (world == null) {
            return;
        }
        // The bar is detached and reattached so it is rebuilt with the new language, not just
        // updated.
        detachPressureBar(player, arena);
        attachPressureBar(player, arena);
        refreshPressureBar(player, arena, currentPressure(player));
        // Old labels are cleared first so rebuilt barrels don't leave a duplicate set.
        clearLabelEntities(world, arena);
        buildCardBarrels(world, arena);
        syncArena(world, arena);
        refreshBattleBooks(player);
        // Tools are removed and given again so their names pick up the new language.
        removeBattleTools(player);
        giveBattleTools(player);
        sendStatusActionBarNow(player, arena);
    }

    public static boolean beginEndTurnResolution(class_3222 player) {
        Arena arena = ARENAS.get(player.method_5667());
        // A resolution already running blocks a second one, so end-turn cannot overlap itself.
        if (arena != null && !arena.isResolving()) {
            Optional<BattleSnapshot> snapshot = InfiniteCardServices.BATTLES.getSnapshot(player.method_5667());
            if (!snapshot.isEmpty() && snapshot.get().outcome() == BattleOutcome.ONGOING) {
                // The resolution is built from the snapshot before the turn ends; endTurn itself
                // runs on its first tick.
                arena.setResolution(EndTurnResolution.from(player, arena, snapshot.get()));
                player.method_7353(class_2561.method_43470(text(player, "battle.resolving")), true);
                player.method_17356(class_3417.field_17265, class_3419.field_15248, 0.9F, 1.0F);
                return true;
            }
            return false;
        }
        return false;
    }

    public static boolean forceBattleOutcome(class_3222 player, BattleOutcome outcome) {
        boolean changed = InfiniteCardServices.BATTLES.forceOutcome(player.method_5667(), outcome, "manual debug");
        if (!changed) {
            return false;
        }
        Arena arena = ARENAS.get(player.method_5667());
        if (arena == null) {
            syncArenaForPlayer(player);
            return true;
        }
        class_3218 world = findWorld(player.method_5682(), arena.worldKey());
        // The run is told about the finished battle before the outcome is announced and blocks are
        // restored, matching the order used in tick.
        InfiniteCardServices.BATTLES.getSnapshot(arena.owner())
                .ifPresent(snapshot -> InfiniteCardServices.RUNS.onBattleFinished(arena.owner(), snapshot));
        announceBattleOutcome(player.method_5682(), arena);
        if (world != null) {
            restoreArena(player.method_5682(), world, arena);
        }
        syncAdventureInventory(player.method_5682(), arena);
        // Removed last. The tick loop then never handles this arena again, even if its world was
        // not found.
        ARENAS.remove(arena.owner());
        return true;
    }

    private static void tick(MinecraftServer server) {
        InfiniteCardMusicManager.tick(server);
        List<UUID> finished = new ArrayList<>();
        // Iterates over a copy so map changes made during the pass can't disturb the loop.
        // Finished owners are removed only after it.
        for (Arena arena : List.copyOf(ARENAS.values())) {
            class_3218 world = findWorld(server, arena.worldKey());
            // Arenas whose world is not found are skipped and kept until it is found again.
            if (world != null) {
                syncCodexUnlocks(server, arena);
                // Live arenas are ticked; finished ones go through run notification, announcement,
                // restore and inventory sync, in that order.
                if (!shouldRestore(arena) && !shouldRestoreResolvedRunBattle(arena)) {
                    protectVisualEntities(world, arena);
                    tickArena(server, world, arena);
                    continue;
                }
                InfiniteCardServices.BATTLES.getSnapshot(arena.owner())
                        .ifPresent(snapshot -> InfiniteCardServices.RUNS.onBattleFinished(arena.owner(), snapshot));
                announceBattleOutcome(server, arena);
                restoreArena(server, world, arena);
                syncAdventureInventory(server, arena);
                finished.add(arena.owner());
            }
        }
        for (UUID owner : finished) {
            ARENAS.remove(owner);
        }
    }

    /**
     * Matches worlds by their registry id string; returns null when no loaded world matches.
     */
    private static class_3218 findWorld(MinecraftServer server, String worldKey) {
        for (class_3218 world : server.method_3738()) {
            if (world.method_27983().method_29177().toString().equals(worldKey)) {
                return world;
            }
        }
        return null;
    }

    private static void tickArena(MinecraftServer server, class_3218 world, Arena arena) {
        // While a resolution plays, dropped cards are not played and the status bar is not sent.
        if (arena.isResolving()) {
            tickEndTurnResolution(server, world, arena);
            return;
        }
        sendStatusActionBar(server, world, arena);
        // Card items dropped onto a player slot are played into that lane, one per slot per tick.
        for (int lane = 0; lane < 4; lane++) {
            class_2338 slot = arena.playerSlot(lane);
            // The pickup box spans the slot's block column from 1 to 2.2 blocks above the slot.
            class_238 box = new class_238(slot.method_10263(), slot.method_10264() + 1, slot.method_10260(),
                    slot.method_10263() + 1, slot.method_10264() + 2.2, slot.method_10260() + 1);
            List<class_1542> items = world.method_8390(class_1542.class, box, entity -> !entity.method_31481());
            for (class_1542 item : items) {
                if (tryPlayDroppedCard(server, arena, item, lane)) {
                    break;
                }
            }
        }
    }

    private static void tickEndTurnResolution(MinecraftServer server, class_3218 world, Arena arena) {
        EndTurnResolution resolution = arena.resolution();
        if (resolution == null) {
            return;
        }
        class_3222 player = server.method_3760().method_14602(arena.owner());
        // An owner who can't be found drops the resolution. If that happens before tick 0 runs,
        // endTurn is never called for it.
        if (player == null) {
            arena.clearResolution();
            return;
        }
        int tick = resolution.tick();
        // Tick 0 does the actual turn end; every later tick only replays its effects.
        if (tick == 0) {
            // Boss arenas keep the player's own view; the camera is only marked as applied.
            if (!arena.bossArena()) {
                enterOverheadCamera(player, world, arena, resolution);
            } else {
                resolution.markCameraApplied();
            }
            resolveBattleOutcome(arena, resolution);
            // The hand is given again at the final sync, after the board is rebuilt.
            givePendingBattleHand(player);
        }
        playResolutionCue(world, arena, resolution, tick);
        playResolutionImpact(world, arena, resolution, tick);
        if (tick == resolution.finalSyncTick()) {
            syncArena(world, arena);
            givePendingBattleHand(player);
        }
        // The resolution is cleared here without advancing, so endTick is the last tick processed.
        if (tick >= resolution.endTick()) {
            restorePlayerCamera(player, resolution);
            arena.clearResolution();
            return;
        }
        resolution.advance();
    }

    private static void resolveBattleOutcome(Arena arena, EndTurnResolution resolution) {
        // The battle state is looked up before endTurn, and its recent events are read after it.
        Optional<BattleState> battle = InfiniteCardServices.BATTLES.getBattle(arena.owner());
        InfiniteCardServices.BATTLES.endTurn(arena.owner());
        battle.ifPresent(state -> resolution.setResolvedEvents(state.recentEvents()));
        // Read after endTurn so the summary shows post-turn pressure, materials and draw state.
        InfiniteCardServices.BATTLES.getSnapshot(arena.owner()).ifPresent(snapshot -> {
            resolution.setPostSnapshot(snapshot);
            resolution.setPostBattleSummary(snapshot.pressure(), snapshot.materials(), snapshot.maxMaterials(),
                    snapshot.needsDraw());
        });
    }

    private static void playResolutionImpact(class_3218 world, Arena arena, EndTurnResolution resolution, int tick) {
        // Every step event fires only on exact tick equality, so each runs at most once per tick
        // value.
        for (ResolutionStep step : resolution.steps()) {
            if (tick == step.impactTick()) {
                // Steps with no defender show a direct pressure hit instead of a clash.
                if (step.hasDefenderImpact()) {
                    animateImpact(world, arena, step);
                } else {
                    animateDirectPressure(world, arena, step);
                }
            }
            if (tick == step.recoverTick()) {
                animateAttackRecover(world, arena, step);
            }
            if (tick == step.deathTick()) {
                animateDeathAndTriggers(world, arena, step);
            }
            if (tick == step.cleanupTick()) {
                cleanupDeadVisual(world, arena, step);
            }
            // Steps with no pressureAfter skip the bar and health update entirely.
            if (tick == step.pressureTick() && step.pressureAfter() != null) {
                // The reflect animation plays before health and the bar change, so the visual
                // leads the numbers.
                if (step.isReflectingGhastFireball()) {
                    animateGhastFireballReflect(world, arena, step);
                }
                class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
                if (player != null) {
                    syncResolutionBossPlayerHealth(player, arena, step);
                    refreshResolutionPressureBar(player, arena, step);
                    MessageBar.guideHint(player, "battle.pressure", "pressure", text(player, "guide_hint.pressure"));
                }
            }
            if (tick == step.hudTick()) {
                broadcastResolutionHud(world, arena, step);
            }
        }
        if (tick == resolution.summaryTick() && resolution.hasSummary()) {
            class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
            if (player != null) {
                player.method_7353(class_2561.method_43470(text(player, "battle.resolved", resolution.finalPressure(),
                        resolution.finalMaterials(), resolution.finalMaxMaterials(),
                        resolution.finalNeedsDraw() ? text(player, "battle.draw_yes") : text(player, "battle.draw_no"))),
                        true);
                // The incoming hint shows only when the post-turn snapshot lists enemy arrivals.
                InfiniteCardServices.BATTLES.getSnapshot(player.method_5667())
                        .filter(snapshot -> !snapshot.enemyIncoming().isEmpty())
                        .ifPresent(snapshot -> MessageBar.guideHint(player, "battle.incoming", "incoming",
                        text(player, "guide_hint.incoming")));
            }
        }
    }
}
