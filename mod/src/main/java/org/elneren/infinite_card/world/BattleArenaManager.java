/*
 * Builds a temporary card-battle board of blocks around a player, records every block it
 * overwrites so the area can be put back, and mirrors the battle service's snapshot as spawned
 * entities and floating text labels across four lanes per side. The end-of-server-tick hook drives
 * each Arena. It replays end-of-turn resolutions as a timed sequence of ResolutionSteps, plays
 * cards dropped onto slots and refreshes the status bar. When it sees a finished battle, it
 * reports the result to the run service, restores blocks, game mode and health, and drops the
 * Arena from the static ARENAS map. Block, attack, use and item callbacks turn player clicks on
 * slots, barrels, the bell, board entities and the marked tools into battle service calls.
 * ResolutionBoard and ResolutionUnit replay the turn's event list over a copy of the pre-turn
 * board, so each step knows how the board looked right after it.
 */
package org.elneren.infinite_card.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1420;
import net.minecraft.class_1531;
import net.minecraft.class_1542;
import net.minecraft.class_1621;
import net.minecraft.class_1674;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3719;
import net.minecraft.class_3829;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

import org.elneren.infinite_card.InfiniteCardRuntime;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.adventure.AdventureNode;
import org.elneren.infinite_card.adventure.AdventureNodeType;
import org.elneren.infinite_card.adventure.BattleTheme;
import org.elneren.infinite_card.adventure.RunStatus;
import org.elneren.infinite_card.audio.InfiniteCardMusicManager;
import org.elneren.infinite_card.battle.BattleAffix;
import org.elneren.infinite_card.battle.BattleEvent;
import org.elneren.infinite_card.battle.BattleEventType;
import org.elneren.infinite_card.battle.BattleOutcome;
import org.elneren.infinite_card.battle.BattlePhase;
import org.elneren.infinite_card.battle.BattleSnapshot;
import org.elneren.infinite_card.battle.BattleState;
import org.elneren.infinite_card.battle.BoardUnit;
import org.elneren.infinite_card.battle.BossMechanicAction;
import org.elneren.infinite_card.battle.BossMechanicView;
import org.elneren.infinite_card.battle.CardUseResult;
import org.elneren.infinite_card.battle.DrawResult;
import org.elneren.infinite_card.battle.DrawSource;
import org.elneren.infinite_card.battle.Owner;
import org.elneren.infinite_card.battle.PlayCardResult;
import org.elneren.infinite_card.battle.SplitSpawnRules;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardStackData;
import org.elneren.infinite_card.card.CardType;
import org.elneren.infinite_card.card.Sigil;
import org.elneren.infinite_card.codex.CodexStage;
import org.elneren.infinite_card.codex.MobCodexItems;
import org.elneren.infinite_card.guide.GuideBookLibrary;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.inventory.InventoryItemLock;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.message.MessageBar;
import org.elneren.infinite_card.network.CardPoolNetworking;
import org.elneren.infinite_card.network.InfiniteCardNetworking;

/**
 * Battlefield arenas: terrain, barriers, particles and sounds.
 *
 * 对战竞技场管理器：负责竞技场中的摄像机与对战事件播放
 */
public final class BattleArenaManager {
    /**
     * NBT key written onto every battle tool stack. toolMark reads it back, and the four *_TOOL
     * strings below are the values stored under it. This is how removeBattleTools and
     * isManagedBattleTool pick out only the items this class handed out.
     */
    private static final String TOOL_MARK_KEY = "InfiniteCardBattleTool";
    private static final String GUIDE_BOOK_TOOL = "guide_book";
    private static final String CARD_POOL_TOOL = "card_pool";
    private static final String MOB_CODEX_TOOL = "mob_codex";
    private static final String SACRIFICE_AXE_TOOL = "sacrifice_axe";
    private static final int RESOLUTION_RESOLVE_TICK = 132;
    /**
     * Tick of the first attack cue in an end-turn resolution. Each following step starts
     * RESOLUTION_STEP_LENGTH ticks later, so step 0 cues at tick 18, step 1 at 34 and step 2 at
     * 50.
     */
    private static final int RESOLUTION_STEP_START_TICK = 18;
    private static final int RESOLUTION_STEP_LENGTH = 16;
    /**
     * Impact comes this many ticks after a step's cue. ResolutionStep then puts death 4 ticks
     * after impact and recovery 1 tick before it, so step 0 runs cue 18, recover 23, impact 24,
     * death 28.
     */
    private static final int RESOLUTION_IMPACT_OFFSET = 6;
    /**
     * matchesBoardSlot counts the slot block and up to this many blocks above it. Clicking the
     * marker block placed on top of a slot therefore still resolves to that slot's lane.
     */
    private static final int BOARD_INTERACTION_HEIGHT = 4;
    /**
     * buildArena empties this many blocks above every floor position. Each emptied position is
     * recorded first, so restore puts it back.
     */
    private static final int ARENA_CLEAR_HEIGHT = 5;
    /**
     * Status byte that animateDetachedImpact sends for the defender entity through method_8421.
     */
    private static final byte HURT_STATUS = 2;
    /**
     * Bound for the pressure bar. stylePressureBar maps pressure from -10..10 onto bar progress
     * 0..1.
     */
    private static final int PRESSURE_MAX = 10;
    /**
     * Offsets used by stackedSlotLabelY. A label sits 1.05 above an entity's head or 2.85 above an
     * empty slot, whichever is higher, and each extra layer adds 0.46.
     */
    private static final double SLOT_LABEL_ENTITY_OFFSET = 1.05;
    private static final double SLOT_LABEL_EMPTY_BASE_OFFSET = 2.85;
    private static final double SLOT_LABEL_LAYER_STEP = 0.46;
    /**
     * Font id applied to the icon glyph strings below, so the client draws them from the mod's
     * status_icons font rather than the default font.
     */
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
     * One Arena per player UUID. createArena removes and restores any previous entry before adding
     * a new one, and tick removes entries only after restoring them, so a player never has two
     * recorded arenas.
     */
    private static final Map<UUID, Arena> ARENAS = new HashMap<>();

    /**
     * Each constant pairs a stacking layer index with the text formatting given to that kind of
     * slot label.
     */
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

    /**
     * Only static members and nested types; no instances.
     */
    private BattleArenaManager() {}

    /**
     * Hooks the end-of-server-tick event and four player callbacks. Each listener returns
     * field_5811 on client worlds (method_8608 true) and when InfiniteCardRuntime is disabled. The
     * code treats field_5811 as "not handled here": handleArenaBlockUse passes control on to later
     * steps whenever it sees it. Registering twice would add every listener twice and run tick
     * twice per server tick.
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
                // handleArenaBlockUse itself returns field_5811 when the player has no arena, so
                // ordinary block use outside a battle is left alone.
                return handleArenaBlockUse(serverPlayer, hand, hitResult.method_17777());
            }
            return class_1269.field_5811;
        });
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (!world.method_8608() && player instanceof class_3222 serverPlayer) {
                if (!InfiniteCardRuntime.enabled()) {
                    return class_1269.field_5811;
                }
                // Left clicks on entities that are not registered board units fall through as
                // field_5811 inside handleArenaEntityAttack.
                return handleArenaEntityAttack(serverPlayer, hand, entity, hitResult);
            }
            return class_1269.field_5811;
        });
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (!world.method_8608() && player instanceof class_3222 serverPlayer) {
                if (!InfiniteCardRuntime.enabled()) {
                    return class_1269.field_5811;
                }
                // Right clicks go through the same visual-target lookup as attacks, but only item
                // cards act on them.
                return handleArenaEntityUse(serverPlayer, hand, entity);
            }
            return class_1269.field_5811;
        });
        UseItemCallback.EVENT.register((player, world, hand) -> {
            class_1799 stack = player.method_5998(hand);
            String mark = toolMark(stack);
            // Only the guide book and card pool tools open a screen on use.
            if (!world.method_8608() && player instanceof class_3222 serverPlayer
                    && (GUIDE_BOOK_TOOL.equals(mark) || CARD_POOL_TOOL.equals(mark))) {
                if (!InfiniteCardRuntime.enabled()) {
                    // With the runtime off, the marked tools act like any other item: the same
                    // pass-through result that unmarked items get.
                    return class_1271.method_22430(stack);
                }
                if (GUIDE_BOOK_TOOL.equals(mark)) {
                    InfiniteCardNetworking.openGuideBook(serverPlayer);
                } else {
                    CardPoolNetworking.openFor(serverPlayer);
                }
                // The tool stack is handed back unchanged; opening a screen does not consume the
                // book.
                return class_1271.method_29237(stack, false);
            }
            return class_1271.method_22430(stack);
        });
    }

    /**
     * Starts a fresh battle in the service and takes its theme from the run's active node, or
     * PLAINS when there is none.
     */
    public static Arena createArena(class_3222 player) {
        return createArena(player, true);
    }

    /**
     * Builds a board for a battle the service already holds, for example after
     * ensureArenaForActiveBattle finds no arena or no world. No new battle is started.
     */
    public static Arena createArenaForExistingBattle(class_3222 player) {
        return createArena(player, false);
    }

    /**
     * Debug arenas force the boss layout (deeper floor, boss row, boss slot) with a fixed theme,
     * whatever the run's node says. They do not start a battle.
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

    /**
     * Order matters. The old arena is restored first, so its recorded blocks go back before the
     * new arena records the same positions. Previous game mode and health are captured in the
     * Arena constructor before enterArenaGameMode changes them. The battle is started before
     * unlockOwnedBattlePool and giveOpeningHand, which both read it. The pressure bar is attached
     * before refreshPressureBar, which does nothing without a bar.
     */
    private static Arena createArena(class_3222 player, boolean startBattle, BattleTheme overrideTheme,
            boolean forceBossArena) {
        class_3218 world = player.method_51469();
        // Tear down any arena the player already had before building a new one.
        Arena existing = ARENAS.remove(player.method_5667());
        if (existing != null) {
            class_3218 existingWorld = findWorld(player.method_5682(), existing.worldKey());
            if (existingWorld != null) {
                restoreArena(player.method_5682(), existingWorld, existing);
            }
        }
        // The origin is the floor block under the player's feet. returnToArenaAfterRespawn relies
        // on this by teleporting to origin y + 1.
        class_2338 origin = player.method_24515().method_10074();
        BattleTheme theme = overrideTheme;
        // bossArena is decided in this constructor from forceBossArena or the run's current node.
        // buildArena, buildArenaBarriers and the resolution camera all read it, so it must be
        // known before anything is built.
        Arena arena = new Arena(player.method_5667(), world.method_27983().method_29177().toString(), origin, theme,
                player.field_13974.method_14257(), player.method_6063(), player.method_6032(), forceBossArena);
        ARENAS.put(player.method_5667(), arena);
        // buildArena records each original block through setArenaBlock before writing, which is
        // what restoreArena later replays.
        buildArena(world, arena);
        enterArenaGameMode(player);
        if (startBattle) {
            InfiniteCardServices.BATTLES.startBattle(player.method_5667(), world.method_8510());
        }
        // Reveals every board-capable card in the battle pool at FULL codex stage; with no battle
        // in the service it does nothing.
        unlockOwnedBattlePool(player);
        attachPressureBar(player, arena);
        AdventureInventoryManager.removeAdventureItems(player);
        // syncArena spawns the unit, incoming and boss entities from the battle snapshot; the
        // barrel labels were already made by buildArena.
        syncArena(world, arena);
        giveBattleTools(player);
        giveOpeningHand(player);
        // Pressure comes from the snapshot, or 0 with none. On boss battles refreshPressureBar
        // shows boss health instead.
        refreshPressureBar(player, arena, currentPressure(player));
        InfiniteCardMusicManager.playBattle(player, theme, currentBattleIsElite(player));
        player.method_7353(class_2561.method_43470(text(player, "battle.arena_created")), false);
        return arena;
    }

    /**
     * Follows run, then active battle node id, then node. Any missing link gives PLAINS.
     */
    private static BattleTheme currentBattleTheme(class_3222 player) {
        return InfiniteCardServices.RUNS.getRun(player.method_5667())
                .flatMap(run -> run.activeBattleNodeId().flatMap(run::node)).map(AdventureNode::theme)
                .orElse(BattleTheme.PLAINS);
    }

    /**
     * True only when the run's active battle node exists and has type ELITE; it only affects which
     * battle music plays.
     */
    private static boolean currentBattleIsElite(class_3222 player) {
        return InfiniteCardServices.RUNS.getRun(player.method_5667())
                .flatMap(run -> run.activeBattleNodeId().flatMap(run::node))
                .map(node -> node.type() == AdventureNodeType.ELITE).orElse(false);
    }

    // True for boss nodes of any of the boss themes, not only the ghast one.
    private static boolean isGhastBossArena(UUID playerId) {
        // The Arena constructor calls this once, so a change in the run's node after construction
        // does not change bossArena.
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
     * Removes the entry before restoring. It returns true even when the world can no longer be
     * found; then the recorded blocks are not put back, but the arena is still forgotten.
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

    /**
     * Rebuilds entities from the current snapshot. It returns false with no arena or when the
     * recorded world key matches no loaded world.
     */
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
     * Only an ONGOING battle needs an arena. With no arena, or an arena whose world is gone, a new
     * one is built around the player's current position for the existing battle. Otherwise every
     * per-player piece is reattached in place: game mode, pressure bar, inventory swap, entities,
     * tools and any cards waiting in takeOpeningHand.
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

    /**
     * Puts the player back where the arena was created: on the origin block, facing the enemy rows
     * like the player-side units.
     */
    public static void returnToArenaAfterRespawn(class_3222 player) {
        Arena arena = ARENAS.get(player.method_5667());
        if (arena == null) {
            return;
        }
        class_3218 world = findWorld(player.method_5682(), arena.worldKey());
        if (world != null) {
            // Yaw 180 matches the yaw given to player-side units. The current pitch is kept, and
            // nothing happens if the arena's world cannot be found.
            player.method_14251(world, arena.origin().method_10263() + 0.5D, arena.origin().method_10264() + 1.0D, arena.origin().method_10260() + 0.5D, 180.0F, player.method_36455());
        }
    }

    /**
     * Rebuilds every piece that carries localized text. clearLabelEntities removes the barrel
     * labels, HUD labels and lane warnings. buildCardBarrels sets the barrel and bell blocks again
     * and respawns their labels. Arena.remember keeps the first recorded state per position, so
     * this does not overwrite the original blocks. syncArena then renames units and brings back
     * warnings.
     */
    public static void refreshLanguage(class_3222 player) {
        Arena arena = ARENAS.get(player.method_5667());
        if (arena == null) {
            return;
        }
        class_3218 world = findWorld(player.method_5682(), arena.worldKey());
        if (world == null) {
            return;
        }
        detachPressureBar(player, arena);
        attachPressureBar(player, arena);
        refreshPressureBar(player, arena, currentPressure(player));
        clearLabelEntities(world, arena);
        buildCardBarrels(world, arena);
        syncArena(world, arena);
        refreshBattleBooks(player);
        removeBattleTools(player);
        giveBattleTools(player);
        sendStatusActionBarNow(player, arena);
    }

    /**
     * Does not end the turn itself. It stores the camera position and the pre-turn boards in an
     * EndTurnResolution, and tick 0 of tickEndTurnResolution calls endTurn. It returns false when
     * the player has no arena, a resolution is already running, or the battle is missing or
     * finished; handleEndTurnUse then ends the turn at once.
     */
    public static boolean beginEndTurnResolution(class_3222 player) {
        Arena arena = ARENAS.get(player.method_5667());
        if (arena != null && !arena.isResolving()) {
            Optional<BattleSnapshot> snapshot = InfiniteCardServices.BATTLES.getSnapshot(player.method_5667());
            if (!snapshot.isEmpty() && snapshot.get().outcome() == BattleOutcome.ONGOING) {
                arena.setResolution(EndTurnResolution.from(player, arena, snapshot.get()));
                player.method_7353(class_2561.method_43470(text(player, "battle.resolving")), true);
                player.method_17356(class_3417.field_17265, class_3419.field_15248, 0.9F, 1.0F);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Debug path that mirrors tick's finish handling but runs immediately. The run is told of the
     * snapshot first because announceBattleOutcome reads the run status to pick its message.
     * Blocks are restored only when the world can still be found, but the arena entry is removed
     * either way.
     */
    public static boolean forceBattleOutcome(class_3222 player, BattleOutcome outcome) {
        boolean changed = InfiniteCardServices.BATTLES.forceOutcome(player.method_5667(), outcome, "manual debug");
        if (!changed) {
            return false;
        }
        Arena arena = ARENAS.get(player.method_5667());
        if (arena == null) {
            // With no arena, syncArenaForPlayer returns false at once; the forced outcome still
            // counts as changed.
            syncArenaForPlayer(player);
            return true;
        }
        class_3218 world = findWorld(player.method_5682(), arena.worldKey());
        InfiniteCardServices.BATTLES.getSnapshot(arena.owner())
                .ifPresent(snapshot -> InfiniteCardServices.RUNS.onBattleFinished(arena.owner(), snapshot));
        announceBattleOutcome(player.method_5682(), arena);
        if (world != null) {
            restoreArena(player.method_5682(), world, arena);
        }
        syncAdventureInventory(player.method_5682(), arena);
        ARENAS.remove(arena.owner());
        return true;
    }

    /**
     * Iterates a copy of the arena values and collects finished owners, so the map is not changed
     * while looping. An arena whose world is not loaded is skipped this tick and kept. A finished
     * arena follows the same order as forceBattleOutcome: report to runs, announce, restore blocks
     * and player, sync inventory, then forget.
     */
    private static void tick(MinecraftServer server) {
        InfiniteCardMusicManager.tick(server);
        List<UUID> finished = new ArrayList<>();
        for (Arena arena : List.copyOf(ARENAS.values())) {
            class_3218 world = findWorld(server, arena.worldKey());
            if (world != null) {
                syncCodexUnlocks(server, arena);
                // Both finish checks return false while a resolution is playing, so the animation
                // completes before the board is torn down.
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
     * Linear scan over loaded worlds comparing the registry key string stored in Arena.worldKey.
     * Returns null for an unloaded or unknown key, which every caller checks.
     */
    private static class_3218 findWorld(MinecraftServer server, String worldKey) {
        for (class_3218 world : server.method_3738()) {
            if (world.method_27983().method_29177().toString().equals(worldKey)) {
                return world;
            }
        }
        return null;
    }

    /**
     * While a resolution plays, only the resolution advances: dropped cards wait and the status
     * bar stops updating. Otherwise each player slot checks the box from 1 to 2.2 blocks above it
     * for item entities still present.
     */
    private static void tickArena(MinecraftServer server, class_3218 world, Arena arena) {
        if (arena.isResolving()) {
            tickEndTurnResolution(server, world, arena);
            return;
        }
        sendStatusActionBar(server, world, arena);
        // Card items dropped onto a player slot are played into that lane, one per slot per tick.
        for (int lane = 0; lane < 4; lane++) {
            class_2338 slot = arena.playerSlot(lane);
            class_238 box = new class_238(slot.method_10263(), slot.method_10264() + 1, slot.method_10260(),
                    slot.method_10263() + 1, slot.method_10264() + 2.2, slot.method_10260() + 1);
            List<class_1542> items = world.method_8390(class_1542.class, box, entity -> !entity.method_31481());
            for (class_1542 item : items) {
                // Stops at the first item that plays, so at most one dropped card per lane is
                // played each tick. Items that failed stay where they are and are tried again next
                // tick.
                if (tryPlayDroppedCard(server, arena, item, lane)) {
                    break;
                }
            }
        }
    }

    /**
     * If the owner is offline, the resolution is dropped without restoring the camera. At tick 0
     * the turn is actually ended and the steps are built. Boss arenas skip the overhead camera but
     * still mark it applied, so cameraChanged stays false and restorePlayerCamera does nothing at
     * the end. From then on each tick fires the cues and impacts due at that tick number.
     */
    private static void tickEndTurnResolution(MinecraftServer server, class_3218 world, Arena arena) {
        EndTurnResolution resolution = arena.resolution();
        if (resolution == null) {
            return;
        }
        class_3222 player = server.method_3760().method_14602(arena.owner());
        if (player == null) {
            arena.clearResolution();
            return;
        }
        int tick = resolution.tick();
        if (tick == 0) {
            if (!arena.bossArena()) {
                enterOverheadCamera(player, world, arena, resolution);
            } else {
                resolution.markCameraApplied();
            }
            resolveBattleOutcome(arena, resolution);
            // Cards drawn by endTurn are handed over at once; the second call at finalSyncTick
            // picks up anything left then.
            givePendingBattleHand(player);
        }
        playResolutionCue(world, arena, resolution, tick);
        playResolutionImpact(world, arena, resolution, tick);
        if (tick == resolution.finalSyncTick()) {
            syncArena(world, arena);
            givePendingBattleHand(player);
        }
        // With no steps the sequence ends at tick 152 (finalSyncTick 140 plus 12), so an empty
        // turn still shows the overhead view briefly.
        if (tick >= resolution.endTick()) {
            restorePlayerCamera(player, resolution);
            arena.clearResolution();
            return;
        }
        resolution.advance();
    }

    /**
     * The state object is fetched before endTurn, but the lambda reads recentEvents after it, so
     * it sees the events the turn just produced. Events are set before the post snapshot;
     * setPostSnapshot then finds both present and builds the steps.
     */
    private static void resolveBattleOutcome(Arena arena, EndTurnResolution resolution) {
        Optional<BattleState> battle = InfiniteCardServices.BATTLES.getBattle(arena.owner());
        InfiniteCardServices.BATTLES.endTurn(arena.owner());
        battle.ifPresent(state -> resolution.setResolvedEvents(state.recentEvents()));
        InfiniteCardServices.BATTLES.getSnapshot(arena.owner()).ifPresent(snapshot -> {
            resolution.setPostSnapshot(snapshot);
            resolution.setPostBattleSummary(snapshot.pressure(), snapshot.materials(), snapshot.maxMaterials(),
                    snapshot.needsDraw());
        });
    }

    /**
     * Scans every step on every tick and fires the actions whose tick matches. Steps are 16 ticks
     * apart while a step's cleanup reaches 18 or 34 ticks past its cue, so one tick can run
     * actions for two steps. The summary line is sent once, one tick after the last step's
     * pressure tick.
     */
    private static void playResolutionImpact(class_3218 world, Arena arena, EndTurnResolution resolution, int tick) {
        for (ResolutionStep step : resolution.steps()) {
            if (tick == step.impactTick()) {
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
            // pressureTick fires only for steps that saw a PRESSURE_CHANGED or DIRECT_HIT (or a
            // player burn), because only those set pressureAfter.
            if (tick == step.pressureTick() && step.pressureAfter() != null) {
                if (step.isReflectingGhastFireball()) {
                    animateGhastFireballReflect(world, arena, step);
                }
                class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
                if (player != null) {
                    syncResolutionBossPlayerHealth(player, arena, step);
                    refreshResolutionPressureBar(player, arena, step);
                    // During resolution the bar follows each step's recorded value rather than the
                    // final snapshot, so it moves step by step.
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
                // The incoming hint is shown only when the post-turn snapshot already has enemy
                // intents queued.
                InfiniteCardServices.BATTLES.getSnapshot(player.method_5667())
                        .filter(snapshot -> !snapshot.enemyIncoming().isEmpty())
                        .ifPresent(snapshot -> MessageBar.guideHint(player, "battle.incoming", "incoming",
                        text(player, "guide_hint.incoming")));
            }
        }
    }

    /**
     * 战场槽位引用：描述某一方的某条车道的槽位引用
     */
    private record BoardSlotRef(Owner owner, int lane) {
    }

    /**
     * Visual and audio parameters for one attack or lane cue. particleCount and particleSpeed are
     * read only by playLaneCue; the attack paths use particle, sound, volume and pitch.
     */
    private record ResolutionCue(class_2394 particle, class_3414 sound, int particleCount, double particleSpeed,
            float volume, float pitch) {
    }

    /**
     * For steps that hit no unit. A player attacker aims at the boss slot when the step recorded
     * boss health, otherwise at the enemy slot in its lane; an enemy attacker aims at the player
     * slot. Projectile cards and silent attackers get no impact sound here because their start cue
     * already played one.
     */
    private static void animateDirectPressure(class_3218 world, Arena arena, ResolutionStep step) {
        if (step.isReflectingGhastFireball()) {
            animateGhastFireballReflect(world, arena, step);
            return;
        }
        class_2338 attackerSlot = attackOriginSlot(arena, step);
        class_2338 targetSlot = step.attackerOwner() == Owner.PLAYER
                ? step.ghastBossHealthAfter() != null ? arena.bossSlot() : arena.enemySlot(step.lane())
                : arena.playerSlot(step.lane());
        ResolutionCue cue = cueFor(step.cardId(), arena.theme(), step.attackerOwner() == Owner.PLAYER);
        spawnAttackTrail(world, step.cardId(), cue.particle(), attackerSlot, targetSlot, 5);
        if (!hasProjectileAttackStyle(step.cardId()) && !step.attackerSilent()) {
            world.method_8396(null, targetSlot, cue.sound(), class_3419.field_15248, Math.max(0.55F, cue.volume()),
                    cue.pitch());
        }
    }

    /**
     * The fireball leaves the player slot of this lane and heads to the boss slot. Without any
     * owner entity it falls back to an eight-point particle trail.
     */
    private static void animateGhastFireballReflect(class_3218 world, Arena arena, ResolutionStep step) {
        class_2338 blockSlot = arena.playerSlot(step.lane());
        class_2338 bossSlot = arena.bossSlot();
        class_1309 owner = fireballVisualOwner(world, arena);
        if (owner != null) {
            spawnGhastFireballFromSlot(world, arena, owner, blockSlot, bossSlot);
        } else {
            spawnAttackTrail(world, BuiltinCards.GHAST.id(), class_2398.field_11240, blockSlot, bossSlot, 8);
        }
        world.method_8396(null, blockSlot, class_3417.field_15150, class_3419.field_15248, 0.9F, 1.1F);
        world.method_8396(null, bossSlot, class_3417.field_15054, class_3419.field_15248, 0.8F, 0.95F);
    }

    /**
     * Starts the reflected fireball from 1.2 above the block slot instead of from the owner's
     * position.
     */
    private static void spawnGhastFireballFromSlot(class_3218 world, Arena arena, class_1309 owner, class_2338 fromSlot,
            class_2338 toSlot) {
        double fromX = fromSlot.method_10263() + 0.5;
        double fromY = fromSlot.method_10264() + 1.2;
        double fromZ = fromSlot.method_10260() + 0.5;
        spawnGhastFireballAt(world, arena, owner, fromX, fromY, fromZ, toSlot);
    }

    /**
     * Clears lane warnings first, so the warning label vanishes as the attack fires. The launch
     * height is the owner's feet plus the larger of 1.3 and 52% of its height, so a tall ghast
     * fires from about its middle.
     */
    private static void spawnGhastFireball(class_3218 world, Arena arena, class_1309 owner, class_2338 fromSlot,
            class_2338 toSlot) {
        clearGhastFireballWarnings(world, arena);
        double fromX = owner.method_23317();
        double fromY = owner.method_23318() + Math.max(1.3, owner.method_17682() * 0.52);
        double fromZ = owner.method_23321();
        spawnGhastFireballAt(world, arena, owner, fromX, fromY, fromZ, toSlot);
    }

    /**
     * The velocity is the unit vector to a point 1.15 above the target slot, scaled to 0.72 per
     * tick; the length floor of 0.1 avoids dividing by zero when start and end coincide. The
     * fireball is listed as a label entity with an expiry, so expireHudLabels removes it and it
     * never lands as a real projectile.
     */
    private static void spawnGhastFireballAt(class_3218 world, Arena arena, class_1309 owner, double fromX,
            double fromY, double fromZ, class_2338 toSlot) {
        double toX = toSlot.method_10263() + 0.5;
        double toY = toSlot.method_10264() + 1.15;
        double toZ = toSlot.method_10260() + 0.5;
        double dx = toX - fromX;
        double dy = toY - fromY;
        double dz = toZ - fromZ;
        double length = Math.max(0.1, Math.sqrt(dx * dx + dy * dy + dz * dz));
        class_1674 fireball = new class_1674(world, owner, dx / length * 0.72, dy / length * 0.72, dz / length * 0.72,
                0);
        fireball.method_5808(fromX, fromY, fromZ, 0.0F, 0.0F);
        fireball.field_5960 = true;
        world.method_8649(fireball);
        fireball.method_5684(true);
        arena.labelEntities().add(fireball.method_5667());
        // Remove the visual fireball roughly when it reaches the target slot.
        long travelTicks = Math.max(8L, Math.min(24L, Math.round(length / 0.72) - 2L));
        arena.rememberHudLabel(fireball.method_5667(), world.method_8510() + travelTicks);
    }

    /**
     * Prefers the first tracked visual of the entity type entityTypeFor maps to "ghast". Without
     * one it falls back to the owning player, and returns null only if that player is offline too.
     */
    private static class_1309 fireballVisualOwner(class_3218 world, Arena arena) {
        for (UUID entityId : List.copyOf(arena.visualEntities())) {
            class_1297 entity = world.method_14190(entityId);
            if (entity instanceof class_1309 living && entity.method_5864() == class_1299.field_6107) {
                return living;
            }
        }
        return world.method_8503().method_3760().method_14602(arena.owner());
    }

    /**
     * Uses yaw 180 for player-side attackers and 0 for enemy ones, the same yaws syncArena spawns
     * them with.
     */
    private static void animateAttackRecover(class_3218 world, Arena arena, ResolutionStep step) {
        class_1297 attackerEntity = arena.findVisualEntity(world, step.attackerOwner(), step.lane());
        if (attackerEntity == null) {
            return;
        }
        animateDetachedAttackRecover(world, step.cardId(), attackerEntity, attackOriginSlot(arena, step), step.attackerOwner() == Owner.PLAYER ? 180.0F : 0.0F);
    }

    /**
     * Melee attackers snap straight back onto their slot. Projectile-style attackers and endermen
     * get a velocity of 55% of the horizontal gap and 35% of the vertical gap. They snap only if
     * already within 0.12 on x and z; since this runs once per step, a farther entity is left to
     * drift back by that push. Example: 0.7 blocks off on x gives a push of 0.385.
     */
    static void animateDetachedAttackRecover(class_3218 world, String cardId, class_1297 attackerEntity, class_2338 slot, float yaw) {
        double targetX = slot.method_10263() + 0.5;
        double targetY = slot.method_10264() + 1.05;
        double targetZ = slot.method_10260() + 0.5;
        // The enderman gets a teleport burst at its slot; playSignatureAttackStart moved it part
        // way toward the target earlier.
        if ("enderman".equals(cardId)) {
            world.method_14199(class_2398.field_11214, targetX, targetY + 0.4, targetZ, 20, 0.22, 0.35, 0.22, 0.08);
            world.method_8396(null, slot, class_3417.field_14879, class_3419.field_15248, 0.45F, 1.15F);
        }
        if (!hasProjectileAttackStyle(cardId) && !"enderman".equals(cardId)) {
            attackerEntity.method_18800(0.0, 0.0, 0.0);
            attackerEntity.method_5808(targetX, targetY, targetZ, attackerEntity.method_36454(), 0.0F);
            faceVisualEntity(attackerEntity, yaw);
            return;
        }
        double dx = targetX - attackerEntity.method_23317();
        double dy = targetY - attackerEntity.method_23318();
        double dz = targetZ - attackerEntity.method_23321();
        attackerEntity.method_18800(dx * 0.55, dy * 0.35, dz * 0.55);
        // Snap into place once the entity is close enough to its slot.
        if (Math.abs(dx) < 0.12 && Math.abs(dz) < 0.12) {
            attackerEntity.method_5808(targetX, targetY, targetZ, attackerEntity.method_36454(), 0.0F);
            faceVisualEntity(attackerEntity, yaw);
            attackerEntity.method_18800(0.0, 0.0, 0.0);
        }
    }

    /**
     * Sends a one-line summary to the owner's action bar and spawns a floating label at the step's
     * anchor. It adds one more label for each triggered event that has HUD text. With the owner
     * offline the labels still spawn, in the default language.
     */
    private static void broadcastResolutionHud(class_3218 world, Arena arena, ResolutionStep step) {
        class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
        InfiniteCardLanguage language = player == null ? InfiniteCardLanguage.DEFAULT : language(player);
        if (player != null) {
            player.method_7353(class_2561.method_43470(describeResolutionStep(player, language, step))
                    .method_27692(class_124.field_1065), true);
        }
        spawnHudLabel(world, arena, stepHudAnchor(arena, step), stepHudText(language, step), step.hudExpiryTick());
        for (BattleEvent event : step.triggeredEvents()) {
            class_2561 eventText = triggeredEventHudText(language, event);
            if (eventText == null) {
                continue;
            }
            spawnHudLabel(world, arena, stepEventAnchor(arena, event), eventText, step.hudExpiryTick());
        }
    }

    /**
     * Reflected fireballs win over hits, and hits over direct damage. Lanes are shown 1-based. The
     * player-health suffix appears only on boss arenas when the step carries a player health
     * value; the max falls back to 10 without a snapshot.
     */
    private static String describeResolutionStep(class_3222 player, InfiniteCardLanguage language, ResolutionStep step) {
        String cardName = InfiniteCardTexts.cardName(language, step.cardId());
        String suffix = step.bossPlayerHealthAfter() == null || !getArena(player.method_5667()).map(Arena::bossArena).orElse(false) ? ""
                : " | " + InfiniteCardTexts.t(language, "battle.boss_player_health", step.bossPlayerHealthAfter(),
                Integer.valueOf(bossPlayerMaxHealth(player, 10)));
        if (step.isReflectingGhastFireball()) {
            return InfiniteCardTexts.t(language, "hud.action_reflect", cardName, step.directAmount()) + suffix;
        }
        if (step.hasDefenderImpact()) {
            return InfiniteCardTexts.t(language, "hud.action_hit", cardName, step.lane() + 1, step.beforeHealth(),
                    step.afterHealth()) + suffix;
        }
        return InfiniteCardTexts.t(language, "hud.action_direct", cardName, step.lane() + 1, step.directAmount())
                + suffix;
    }

    /**
     * The hit text shows damage as before minus after, floored at 0. Example: health 5 to 2 shows
     * 3, and a heal from 2 to 5 shows 0.
     */
    private static class_2561 stepHudText(InfiniteCardLanguage language, ResolutionStep step) {
        if (step.isReflectingGhastFireball()) {
            return class_2561.method_43470(InfiniteCardTexts.t(language, "hud.reflect", step.directAmount()))
                    .method_27692(class_124.field_1054);
        }
        if (step.hasDefenderImpact()) {
            return class_2561.method_43470(InfiniteCardTexts.t(language, "hud.hit",
                    Math.max(0, step.beforeHealth() - step.afterHealth()))).method_27692(class_124.field_1061);
        }
        return class_2561.method_43470(InfiniteCardTexts.t(language, "hud.direct", step.directAmount()))
                .method_27692(class_124.field_1065);
    }

    /**
     * Returns null for event types with no HUD text, and broadcastResolutionHud skips those. The
     * resource trigger always shows an amount of 1.
     */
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

    /**
     * Only fireball_block sources get their own sigil name; every other sigil application is
     * labelled with the SILENT sigil's name.
     */
    private static String describeAppliedSigil(InfiniteCardLanguage language, BattleEvent event) {
        if ("fireball_block".equals(event.sourceCardId())) {
            return InfiniteCardTexts.sigilName(language, Sigil.FIREBALL_BLOCK);
        }
        return InfiniteCardTexts.sigilName(language, Sigil.SILENT);
    }

    /**
     * Hits anchor on the defender's slot, and direct damage on the slot of the side facing the
     * attacker. Boss attacks override both and anchor on the boss slot.
     */
    private static class_2338 stepHudAnchor(Arena arena, ResolutionStep step) {
        Owner owner = step.hasDefenderImpact() ? step.defenderOwner() : step.attackerOwner().opponent();
        if (isBossAttackStep(step)) {
            return arena.bossSlot();
        }
        return owner == Owner.PLAYER ? arena.playerSlot(step.lane()) : arena.enemySlot(step.lane());
    }

    /**
     * Events from an enemy boss anchor on the boss slot, targeted events on their target slot, and
     * anything else on the arena origin.
     */
    private static class_2338 stepEventAnchor(Arena arena, BattleEvent event) {
        if (event.sourceOwner() == Owner.ENEMY && isBossCard(event.sourceCardId())) {
            return arena.bossSlot();
        }
        if (event.targetOwner() != null && event.targetLane() >= 0) {
            return event.targetOwner() == Owner.PLAYER ? arena.playerSlot(event.targetLane())
                    : arena.enemySlot(event.targetLane());
        }
        return arena.origin();
    }

    /**
     * Enemy boss cards attack from the boss slot, not from a lane slot, so trails and recovery
     * start there.
     */
    private static class_2338 attackOriginSlot(Arena arena, ResolutionStep step) {
        if (isBossAttackStep(step)) {
            return arena.bossSlot();
        }
        return step.attackerOwner() == Owner.PLAYER ? arena.playerSlot(step.lane()) : arena.enemySlot(step.lane());
    }

    private static boolean isBossAttackStep(ResolutionStep step) {
        return step.attackerOwner() == Owner.ENEMY && isBossCard(step.cardId());
    }

    /**
     * The four boss card ids. A player-side card with one of these ids is not treated as a boss
     * attack, because isBossAttackStep also requires the ENEMY owner.
     */
    private static boolean isBossCard(String cardId) {
        return "ghast".equals(cardId) || "warden".equals(cardId) || "wither".equals(cardId)
                || "ender_dragon".equals(cardId);
    }

    /**
     * Formats with an explicit plus for positives: null gives "0", 3 gives "+3", -2 gives "-2", 0
     * gives "0".
     */
    private static String signed(Integer value) {
        if (value == null) {
            return "0";
        }
        return value.intValue() > 0 ? "+" + value : Integer.toString(value.intValue());
    }

    /**
     * Runs at the step's cleanupTick, after the death animation had time to play. Entities already
     * gone are still unregistered and lose their trait labels. The list is emptied so later
     * syncStepSlotVisual calls stop treating those ids as pending.
     */
    private static void cleanupDeadVisual(class_3218 world, Arena arena, ResolutionStep step) {
        List<UUID> pendingRemovals = step.pendingRemovals();
        if (pendingRemovals.isEmpty()) {
            return;
        }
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
        step.clearPendingRemovals();
    }

    /**
     * Only entities of class_1309 react. The defender is pushed toward -z (-0.08) when the player
     * attacks and toward +z when the enemy does, away from the attacker. A surviving unit's health
     * is scaled onto the entity's own maximum. Example: 2 of 4 health on an entity with max 20
     * sets 10. Dead units are left to animateDeathAndTriggers at deathTick.
     */
    private static void animateImpact(class_3218 world, Arena arena, ResolutionStep step) {
        if (!step.hasDefenderImpact()) {
            return;
        }
        class_1297 defenderEntity = arena.findVisualEntity(world, step.defenderOwner(), step.lane());
        if (defenderEntity instanceof class_1309 living) {
            animateDetachedImpact(world, defenderEntity, step.attackerOwner() == Owner.PLAYER ? -0.08 : 0.08);
            // Scale the card's health onto the entity's own health bar.
            float visualMax = Math.max(1.0F, living.method_6063());
            if (step.afterHealth() > 0) {
                float healthRatio = (float) step.afterHealth() / Math.max(1, step.maxHealth());
                float newHealth = Math.max(0.1F, Math.min(visualMax, healthRatio * visualMax));
                living.method_6033(newHealth);
            }
            if (step.afterHealth() > 0) {
                updateVisualEntityLabel(defenderEntity, world, arena, step.defenderOwner(), step.defenderCardId(),
                        step.defenderAttack(), step.afterHealth(), step.maxHealth(), List.of());
            }
            return;
        }
    }

    /**
     * Resets field_6008 to 0 before sending HURT_STATUS, then adds a small upward push, particles
     * and a sound. Non-living entities get nothing.
     */
    static void animateDetachedImpact(class_3218 world, class_1297 defenderEntity, double knockbackZ) {
        if (defenderEntity instanceof class_1309 living) {
            living.field_6008 = 0;
            world.method_8421(defenderEntity, HURT_STATUS);
            defenderEntity.method_18800(0.0, 0.12, knockbackZ);
            world.method_14199(class_2398.field_11209, defenderEntity.method_23317(),
                    defenderEntity.method_23318() + 1.0, defenderEntity.method_23321(), 8, 0.2, 0.15, 0.2, 0.01);
            world.method_8396(null, defenderEntity.method_24515(), class_3417.field_15115, class_3419.field_15248,
                    0.45F, 1.15F);
        }
    }

    /**
     * The LinkedHashSet merges the slot killed by this step's hit with the slots from UNIT_DIED
     * events, so a unit reported both ways animates once, in first-seen order. After deaths, boss
     * death and trigger cues, syncStepVisuals makes the entities match the board recorded after
     * this step.
     */
    private static void animateDeathAndTriggers(class_3218 world, Arena arena, ResolutionStep step) {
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
        syncStepVisuals(world, arena, step);
    }

    /**
     * Checks all eight slots. unitAfterStep returns null when no board was captured, and those
     * slots are left alone.
     */
    private static void syncStepVisuals(class_3218 world, Arena arena, ResolutionStep step) {
        for (Owner owner : Owner.values()) {
            for (int lane = 0; lane < 4; lane++) {
                BattleSnapshot.UnitView unit = step.unitAfterStep(owner, lane);
                if (unit != null) {
                    syncStepSlotVisual(world, arena, owner, lane, unit, step);
                }
            }
        }
    }

    /**
     * An empty slot loses its entity, unless the entity is waiting in pendingRemovals for its
     * death animation; cleanupDeadVisual removes those later.
     */
    private static void syncStepSlotVisual(class_3218 world, Arena arena, Owner owner, int lane,
            BattleSnapshot.UnitView unit, ResolutionStep step) {
        class_1297 entity = arena.findVisualEntity(world, owner, lane);
        if (unit.empty()) {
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
        // A different card on the slot, from a transform or split, replaces the old entity with a
        // freshly spawned one.
        if (entity != null) {
            discardVisualTraitLabel(world, arena, entity.method_5667());
            entity.method_31472();
            arena.unregisterVisualEntity(entity.method_5667());
        }
        spawnCardEntity(world, arena, slot, unit.cardId(), unit.attack(), unit.health(), unit.maxHealth(),
                unit.sigils(), unit.statuses(), owner == Owner.PLAYER ? "Player" : "Enemy", yaw);
    }

    /**
     * Position, angles, world and game mode captured when the resolution starts;
     * restorePlayerCamera puts them back after the overhead view.
     */
    private record CameraRestore(String worldKey, double x, double y, double z, float yaw, float pitch, class_1934 gameMode) {
        private static CameraRestore from(final class_3222 player) {
            return new CameraRestore(player.method_51469().method_27983().method_29177().toString(), player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), player.method_36455(), player.field_13974.method_14257());
        }
    }

    private static void animateBossDeathVisual(final class_3218 world, final Arena arena, final ResolutionStep step) {
        // The boss visual is found by entity type, skipping entities already tracked as card-effect targets.
        final class_1297 bossEntity = findBossVisualEntity(world, arena, step.bossCardIdAfter());
        // Returns early when no untargeted entity of the boss's type is tracked, or when that
        // entity is already queued for removal.
        if (!(bossEntity instanceof final class_1309 living) || step.hasPendingRemoval(bossEntity.method_5667())) {
            return;
        }
        // Undoes the flags prepareVisualEntity sets (method_5684, method_5977), so the death plays
        // out before the entity is removed.
        bossEntity.method_5684(false);
        if (living instanceof final net.minecraft.class_1308 aggroMob) {
            aggroMob.method_5977(false);
        }
        living.method_6033(0.0F);
        bossEntity.method_18800(0.0, 0.18, 0.0);
        // Particle count depends on the boss: warden 36, wither 42, any other id 28. They rise
        // from half the entity's height, but at least 1 block.
        world.method_14199(bossDeathParticle(step.bossCardIdAfter()), bossEntity.method_23317(), bossEntity.method_23318() + Math.max(1.0, bossEntity.method_17682() * 0.5), bossEntity.method_23321(), "warden".equals(step.bossCardIdAfter()) ? 36 : "wither".equals(step.bossCardIdAfter()) ? 42 : 28, 0.45, 0.4, 0.45, 0.03);
        world.method_8396(null, bossEntity.method_24515(), bossDeathSound(step.bossCardIdAfter()), class_3419.field_15248, 0.95F, 0.95F);
        // Queued for cleanupDeadVisual. killsBoss makes that fire at deathTick + 24 instead of +
        // 8, leaving time for this animation.
        step.addPendingRemoval(bossEntity.method_5667());
    }

    /**
     * Any id other than warden, wither or ender_dragon gets the last particle, including the
     * ghast.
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

    /**
     * Same fallback rule as bossDeathParticle: ids other than the three named ones get the last
     * sound.
     */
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
     * The spawnBoss* methods add boss entities to visualEntities without calling
     * rememberVisualTarget, so visualTarget is null for them. That is what tells them apart from a
     * board unit of the same type. Unknown ids look for the ghast type.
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
     * Only entities of class_1309 are animated, and each only once per step thanks to the
     * pending-removal check.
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
     * Idempotent through cameraApplied. It switches the player to game mode field_9219 and puts
     * them 10.5 above the origin and 3 blocks toward the player side. Pitch 90 makes them look
     * straight down on both rows. cameraChanged tells restorePlayerCamera there is something to
     * undo.
     */
    private static void enterOverheadCamera(final class_3222 player, final class_3218 world, final Arena arena, final EndTurnResolution resolution) {
        if (resolution.cameraApplied()) {
            return;
        }
        player.method_7336(class_1934.field_9219);
        player.method_14251(world, arena.origin().method_10263() + 0.5D, arena.origin().method_10264() + 10.5D, arena.origin().method_10260() + 3.0D, 180.0F, 90.0F);
        player.method_17356(class_3417.field_14703, class_3419.field_15248, 0.45F, 1.7F);
        resolution.markCameraApplied();
        resolution.markCameraChanged();
    }

    /**
     * Does nothing for boss arenas, where the camera was never moved. If the recorded world is
     * gone, only the game mode is restored, not the position.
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
     * Steps cue at 18, 34, 50 and so on, so at most one step starts on any tick.
     */
    private static void playResolutionCue(final class_3218 world, final Arena arena, final EndTurnResolution resolution, final int tick) {
        for (final ResolutionStep step : resolution.steps()) {
            if (tick == step.cueTick()) {
                animateAttackStart(world, arena, step);
            }
        }
    }

    /**
     * Any ghast step, on either side, gets the fireball treatment. attackOriginSlot sends an enemy
     * ghast from the boss slot and a player-side ghast from its lane slot. Warden, wither and
     * dragon get their special effects only as enemy attackers on a boss arena. Everything else
     * goes through animateDetachedAttackStart.
     */
    private static void animateAttackStart(final class_3218 world, final Arena arena, final ResolutionStep step) {
        final class_2338 attackerSlot = step.attackerOwner() == Owner.PLAYER ? arena.playerSlot(step.lane()) : arena.enemySlot(step.lane());
        final class_2338 targetSlot = step.attackerOwner() == Owner.PLAYER ? arena.enemySlot(step.lane()) : arena.playerSlot(step.lane());
        if ("ghast".equals(step.cardId())) {
            final class_2338 bossSlot = attackOriginSlot(arena, step);
            // Without an entity that can own a fireball (see fireballVisualOwner), a particle
            // trail stands in for the projectile.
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
        // The attacker entity may be null, for example an incoming-row card;
        // animateDetachedAttackStart then skips only the entity movement.
        animateDetachedAttackStart(world, step.cardId(), attackerSlot, targetSlot, arena.findVisualEntity(world, step.attackerOwner(), step.lane()), step.hasDefenderImpact(), step.attackerSilent(), arena.theme(), step.attackerOwner() == Owner.PLAYER);
    }

    /**
     * Silent attackers skip the signature sound but still show trails. Projectile-style attackers
     * hop slightly. Melee hits burst particles at the attacker's own slot, since the entity does
     * not move forward. A trail is drawn for projectiles and for attacks that hit no unit.
     */
    static void animateDetachedAttackStart(final class_3218 world, final String cardId, final class_2338 attackerSlot, final class_2338 targetSlot, final class_1297 attackerEntity, final boolean hasDefenderImpact, final boolean attackerSilent, final BattleTheme theme, final boolean playerSide) {
        final boolean projectileStyle = hasProjectileAttackStyle(cardId);
        if (!attackerSilent) {
            playSignatureAttackStart(world, attackerSlot, targetSlot, attackerEntity, cardId, playerSide);
        }
        if (attackerEntity != null && projectileStyle) {
            attackerEntity.method_18800(0.0D, 0.05D, 0.0D);
        }
        if (hasDefenderImpact && !projectileStyle) {
            world.method_14199(class_2398.field_11205, attackerSlot.method_10263() + 0.5D, attackerSlot.method_10264() + 1.15D, attackerSlot.method_10260() + 0.5D, 10, 0.16D, 0.14D, 0.16D, 0.01D);
        }
        if (projectileStyle || !hasDefenderImpact) {
            final ResolutionCue cue = cueFor(cardId, theme, playerSide);
            spawnAttackTrail(world, cardId, cue.particle(), attackerSlot, targetSlot, projectileStyle ? 6 : 5);
        }
    }

    /**
     * The first matching rule wins: creeper, then enderman, then blaze or any card with the
     * BURNING sigil, then projectile styles. Other cards make no start sound here.
     */
    private static void playSignatureAttackStart(final class_3218 world, final class_2338 attackerSlot, final class_2338 targetSlot, final class_1297 attackerEntity, final String cardId, final boolean playerSide) {
        if ("creeper".equals(cardId)) {
            world.method_14199(class_2398.field_11251, attackerSlot.method_10263() + 0.5D, attackerSlot.method_10264() + 1.2D, attackerSlot.method_10260() + 0.5D, 10, 0.12D, 0.18D, 0.12D, 0.01D);
            world.method_8396(null, attackerSlot, class_3417.field_15057, class_3419.field_15248, 0.45F, 1.45F);
            return;
        }
        if ("enderman".equals(cardId)) {
            world.method_14199(class_2398.field_11214, attackerSlot.method_10263() + 0.5D, attackerSlot.method_10264() + 1.1D, attackerSlot.method_10260() + 0.5D, 24, 0.25D, 0.4D, 0.25D, 0.08D);
            if (attackerEntity != null) {
                // The enderman jumps 35% of the way toward its target. Example: from z 0 toward an
                // enemy slot at z -2, it lands at slot z + 0.5 - 0.7. animateDetachedAttackRecover
                // pulls it back later.
                final double midX = attackerSlot.method_10263() + 0.5D + (targetSlot.method_10263() - attackerSlot.method_10263()) * 0.35D;
                final double midY = attackerSlot.method_10264() + 1.05D;
                final double midZ = attackerSlot.method_10260() + 0.5D + (targetSlot.method_10260() - attackerSlot.method_10260()) * 0.35D;
                attackerEntity.method_5808(midX, midY, midZ, attackerEntity.method_36454(), 0.0F);
            }
            world.method_8396(null, attackerSlot, class_3417.field_14879, class_3419.field_15248, 0.55F, 1.05F);
            return;
        }
        if ("blaze".equals(cardId) || hasSigil(cardId, Sigil.BURNING)) {
            world.method_14199(class_2398.field_11240, attackerSlot.method_10263() + 0.5D, attackerSlot.method_10264() + 1.3D, attackerSlot.method_10260() + 0.5D, 18, 0.15D, 0.22D, 0.15D, 0.02D);
            if (attackerEntity != null) {
                attackerEntity.method_18800(0.0D, 0.12D, 0.0D);
            }
            world.method_8396(null, attackerSlot, class_3417.field_14970, class_3419.field_15248, 0.55F, 1.0F);
            return;
        }
        if (hasProjectileAttackStyle(cardId)) {
            // Uses the PLAINS theme, but the theme only matters for enemy cards without their own
            // cue, and projectile cards all have one.
            final ResolutionCue cue = cueFor(cardId, BattleTheme.PLAINS, playerSide);
            world.method_8396(null, attackerSlot, cue.sound(), class_3419.field_15248, cue.volume(), cue.pitch());
        }
    }

    /**
     * Points run from t = 1/points to t = 1, so nothing is spawned on the attacker's own slot.
     * Example: 5 points puts particles at 20%, 40%, 60%, 80% and 100% of the way, 1.15 above each
     * block.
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
     * Only the four death triggers and BURN make a cue here; the other event types are shown only
     * as HUD text.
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
     * Burns with no target lane hit the player's own health (see ResolutionStep.applyBurn), so the
     * cue plays on the boss slot instead.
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

    /**
     * Death triggers without a target slot play nothing.
     */
    private static void playDeathTriggerCue(final class_3218 world, final Arena arena, final BattleEvent event, final class_2394 particle, final class_3414 sound, final int count, final double speed, final float volume, final float pitch) {
        final class_2338 slot;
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
     * Splits the turn's events into one step per ATTACK_START, and ignores events before the first
     * one. The board copy is mutated as events replay, and each step captures it when the next
     * step starts or when the list ends. Example: [ATTACK_START, HIT, UNIT_DIED, ATTACK_START,
     * DIRECT_HIT] gives two steps cued at ticks 18 and 34. The first step's board already lacks
     * the dead unit.
     */
    private static List<ResolutionStep> buildResolutionSteps(final List<BattleEvent> events, final BattleSnapshot before) {
        final List<ResolutionStep> steps = new ArrayList<>();
        final ResolutionBoard board = ResolutionBoard.from(before);
        int stepIndex = 0;
        ResolutionStep current = null;
        for (final BattleEvent event : events) {
            if (event.type() == BattleEventType.ATTACK_START) {
                if (current != null) {
                    current.captureBoard(board);
                }
                current = ResolutionStep.fromAttackStart(stepIndex++, event);
                final ResolutionUnit attacker = board.unit(event.sourceOwner(), event.sourceLane());
                // Silence is read from the replayed board at this moment, so a SILENT sigil
                // applied earlier in the same turn counts.
                current.setAttackerSilent(attacker != null && attacker.hasSigil(Sigil.SILENT));
                steps.add(current);
                continue;
            }
            if (current == null) {
                continue;
            }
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
                // PRESSURE_CHANGED belongs to the step it follows and sets the value shown at that
                // step's pressureTick.
                current.setPressureAfter(event.pressureAfter());
            }
        }
        if (current != null) {
            current.captureBoard(board);
        }
        return steps;
    }

	/**
	 * Pitch rises slightly per lane. Example: lane 3 adds 0.12 to a card cue and 0.15 to an
	 * empty-lane cue, so a sweep across lanes climbs in pitch. A blank card id stands for an empty
	 * lane and uses the theme's quiet cue.
	 */
	private static void playLaneCue(net.minecraft.class_3218 world, Arena arena, net.minecraft.class_2338 slot, String cardId, boolean playerSide, int lane) {
		double x = slot.method_10263() + 0.5D;
		double y = slot.method_10264() + 1.25D;
		double z = slot.method_10260() + 0.5D;
		if (!cardId.isBlank()) {
			ResolutionCue cue = cueFor(cardId, arena.theme(), playerSide);
			world.method_14199(cue.particle(), x, y, z, cue.particleCount(), 0.25D, 0.20D, 0.25D, cue.particleSpeed());
			world.method_8396(null, slot, cue.sound(), net.minecraft.class_3419.field_15248, cue.volume(), cue.pitch() + lane * 0.04F);
		} else {
			ResolutionCue cue = emptyCueFor(arena.theme());
			world.method_14199(cue.particle(), x, y, z, cue.particleCount(), 0.18D, 0.08D, 0.18D, cue.particleSpeed());
			world.method_8396(null, slot, cue.sound(), net.minecraft.class_3419.field_15248, cue.volume(), cue.pitch() + lane * 0.05F);
		}
	}

	/**
	 * The first matching rule wins, so a card both named and carrying a sigil takes the named cue.
	 * Cards without a rule get a generic cue on the player side and the theme cue on the enemy
	 * side. hasSigil looks cards up in BuiltinCards, so ids not found there only match by name.
	 */
	private static ResolutionCue cueFor(String cardId, BattleTheme theme, boolean playerSide) {
		if ("zombie".equals(cardId) || "husk".equals(cardId) || "drowned".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, zombieAttackSound(cardId), 16, 0.06D, 0.75F, zombieAttackPitch(cardId));
		}
		if ("zombie_villager".equals(cardId) || "zombified_piglin".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, zombieAttackSound(cardId), 16, 0.06D, 0.75F, zombieAttackPitch(cardId));
		}
		if ("creeper".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, net.minecraft.class_3417.field_15192, 12, 0.04D, 0.65F, 0.85F);
		}
		if ("skeleton".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, net.minecraft.class_3417.field_14600, 16, 0.08D, 0.75F, 1.30F);
		}
		if ("stray".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, net.minecraft.class_3417.field_14805, 16, 0.08D, 0.72F, 1.00F);
		}
		if ("pillager".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, net.minecraft.class_3417.field_15187, 16, 0.08D, 0.75F, 1.15F);
		}
		if ("witch".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11249, net.minecraft.class_3417.field_19153, 18, 0.04D, 0.72F, 1.00F);
		}
		if ("spider".equals(cardId) || "cave_spider".equals(cardId) || hasSigil(cardId, Sigil.POISON)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11208, net.minecraft.class_3417.field_14657, 18, 0.05D, 0.70F, 1.15F);
		}
		if ("slime".equals(cardId) || "slimelet".equals(cardId) || "magma_cube".equals(cardId) || "magma_cubelet".equals(cardId)) {
			boolean small = "slimelet".equals(cardId) || "magma_cubelet".equals(cardId);
			return new ResolutionCue(net.minecraft.class_2398.field_11203, net.minecraft.class_3417.field_15095, 14, 0.03D, 0.75F, small ? 1.45F : 0.95F);
		}
		if ("bee".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11208, net.minecraft.class_3417.field_20603, 18, 0.05D, 0.65F, 1.25F);
		}
		if ("bat".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11203, net.minecraft.class_3417.field_14610, 12, 0.03D, 0.50F, 1.25F);
		}
		if ("silverfish".equals(cardId) || "endermite".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, "endermite".equals(cardId) ? net.minecraft.class_3417.field_14582 : net.minecraft.class_3417.field_14593, 14, 0.04D, 0.65F, 1.15F);
		}
		if ("pig".equals(cardId) || "sheep".equals(cardId) || "cow".equals(cardId) || "wolf".equals(cardId) || "frog".equals(cardId) || "rabbit".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, passiveAttackSound(cardId), 12, 0.03D, 0.55F, 1.10F);
		}
		if ("cod".equals(cardId) || "salmon".equals(cardId) || "pufferfish".equals(cardId) || "turtle".equals(cardId) || "guardian".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11202, aquaticAttackSound(cardId), 14, 0.03D, 0.55F, 1.10F);
		}
		if ("camel".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, net.minecraft.class_3417.field_40077, 14, 0.03D, 0.60F, 0.95F);
		}
		if ("ghast".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11240, net.minecraft.class_3417.field_15231, 20, 0.05D, 0.72F, 0.95F);
		}
		if ("fireball_block".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11240, net.minecraft.class_3417.field_14833, 16, 0.04D, 0.70F, 1.40F);
		}
		if ("strider".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11240, net.minecraft.class_3417.field_23204, 14, 0.03D, 0.60F, 1.00F);
		}
		if ("shulker".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11214, net.minecraft.class_3417.field_15000, 14, 0.04D, 0.62F, 1.15F);
		}
		if ("blaze".equals(cardId) || hasSigil(cardId, Sigil.BURNING)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11240, net.minecraft.class_3417.field_14970, 20, 0.05D, 0.70F, 1.10F);
		}
		if ("iron_golem".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, net.minecraft.class_3417.field_14649, 20, 0.04D, 0.85F, 0.85F);
		}
		if ("ravager".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, net.minecraft.class_3417.field_15240, 24, 0.05D, 0.90F, 0.80F);
		}
		if ("warden".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_38908, net.minecraft.class_3417.field_38830, 4, 0.0D, 0.80F, 1.00F);
		}
		if ("wither".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11251, net.minecraft.class_3417.field_14588, 20, 0.05D, 0.78F, 0.95F);
		}
		if ("enderman".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11214, net.minecraft.class_3417.field_14879, 24, 0.08D, 0.60F, 1.15F);
		}
		if (playerSide) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, net.minecraft.class_3417.field_14706, 18, 0.08D, 0.75F, 0.95F);
		}
		return themeCueFor(theme);
	}

	/**
	 * Plain zombie and any other id reaching here use the last sound.
	 */
	private static net.minecraft.class_3414 zombieAttackSound(String cardId) {
		if ("drowned".equals(cardId)) {
			return net.minecraft.class_3417.field_14571;
		}
		if ("husk".equals(cardId)) {
			return net.minecraft.class_3417.field_15196;
		}
		if ("zombie_villager".equals(cardId)) {
			return net.minecraft.class_3417.field_14728;
		}
		if ("zombified_piglin".equals(cardId)) {
			return net.minecraft.class_3417.field_14710;
		}
		return net.minecraft.class_3417.field_15088;
	}

	/**
	 * Pitches pair with zombieAttackSound; the fallback 1.05 covers the plain zombie.
	 */
	private static float zombieAttackPitch(String cardId) {
		if ("drowned".equals(cardId)) {
			return 0.95F;
		}
		if ("husk".equals(cardId)) {
			return 0.85F;
		}
		if ("zombie_villager".equals(cardId)) {
			return 1.00F;
		}
		if ("zombified_piglin".equals(cardId)) {
			return 0.90F;
		}
		return 1.05F;
	}

	/**
	 * Only reached for the six ids tested in cueFor, so the default arm covers nothing those tests
	 * let through.
	 */
	private static net.minecraft.class_3414 passiveAttackSound(String cardId) {
		return switch (cardId) {
			case "pig" -> net.minecraft.class_3417.field_14750;
			case "sheep" -> net.minecraft.class_3417.field_14730;
			case "cow" -> net.minecraft.class_3417.field_14597;
			case "wolf" -> net.minecraft.class_3417.field_14575;
			case "frog" -> net.minecraft.class_3417.field_37316;
			case "rabbit" -> net.minecraft.class_3417.field_15164;
			default -> net.minecraft.class_3417.field_14706;
		};
	}

	/**
	 * cod and salmon fall to the default sound.
	 */
	private static net.minecraft.class_3414 aquaticAttackSound(String cardId) {
		return switch (cardId) {
			case "pufferfish" -> net.minecraft.class_3417.field_14848;
			case "turtle" -> net.minecraft.class_3417.field_15183;
			case "guardian" -> net.minecraft.class_3417.field_14880;
			default -> net.minecraft.class_3417.field_14737;
		};
	}

	/**
	 * Ids missing from BuiltinCards count as having no sigils.
	 */
	private static boolean hasSigil(String cardId, Sigil sigil) {
		return BuiltinCards.find(cardId).map(card -> card.sigils().contains(sigil)).orElse(false);
	}

	/**
	 * Projectile-style cards keep their entity on the slot and send a trail instead of lunging.
	 * Several animation and sound choices branch on this list.
	 */
	private static boolean hasProjectileAttackStyle(String cardId) {
		return "skeleton".equals(cardId) || "stray".equals(cardId) || "pillager".equals(cardId)
				|| "witch".equals(cardId) || "guardian".equals(cardId) || "ghast".equals(cardId)
				|| "wither".equals(cardId) || "ender_dragon".equals(cardId) || "shulker".equals(cardId);
	}

	/**
	 * The first matching rule wins. Cards not listed use the fallback particle the caller passed
	 * in.
	 */
	private static net.minecraft.class_2394 attackTrailParticle(String cardId, net.minecraft.class_2394 fallback) {
		if ("skeleton".equals(cardId) || "stray".equals(cardId) || "pillager".equals(cardId)) {
			return net.minecraft.class_2398.field_11205;
		}
		if ("witch".equals(cardId)) {
			return net.minecraft.class_2398.field_11249;
		}
		if ("blaze".equals(cardId) || hasSigil(cardId, Sigil.BURNING)) {
			return net.minecraft.class_2398.field_11240;
		}
		if ("guardian".equals(cardId) || "cod".equals(cardId) || "salmon".equals(cardId) || "pufferfish".equals(cardId) || "turtle".equals(cardId)) {
			return net.minecraft.class_2398.field_11202;
		}
		if ("bat".equals(cardId) || "bee".equals(cardId)) {
			return net.minecraft.class_2398.field_11203;
		}
		if ("shulker".equals(cardId)) {
			return net.minecraft.class_2398.field_11214;
		}
		if ("wither".equals(cardId)) {
			return net.minecraft.class_2398.field_11251;
		}
		if ("ender_dragon".equals(cardId)) {
			return net.minecraft.class_2398.field_11216;
		}
		if ("enderman".equals(cardId)) {
			return net.minecraft.class_2398.field_11214;
		}
		return fallback;
	}

	/**
	 * Keeps the theme's particle but swaps in a fixed quiet sound with few particles, so empty
	 * lanes read as a soft tick.
	 */
	private static ResolutionCue emptyCueFor(BattleTheme theme) {
		ResolutionCue themeCue = themeCueFor(theme);
		return new ResolutionCue(themeCue.particle(), net.minecraft.class_3417.field_15204.comp_349(), 5, 0.01D, 0.28F, 1.50F);
	}

	/**
	 * A switch expression with no default, so adding a BattleTheme constant needs a case here and
	 * in paletteFor and themeFormatting.
	 */
	private static ResolutionCue themeCueFor(BattleTheme theme) {
		return switch (theme) {
			case OCEAN_RUINS -> new ResolutionCue(net.minecraft.class_2398.field_11202, net.minecraft.class_3417.field_14980, 12, 0.02D, 0.55F, 1.15F);
			case VILLAGE_RAID -> new ResolutionCue(net.minecraft.class_2398.field_11205, net.minecraft.class_3417.field_17266.comp_349(), 8, 0.03D, 0.45F, 1.35F);
			case DESERT_TEMPLE -> new ResolutionCue(net.minecraft.class_2398.field_11203, net.minecraft.class_3417.field_15221, 10, 0.01D, 0.45F, 0.85F);
			case SWAMP -> new ResolutionCue(net.minecraft.class_2398.field_11203, net.minecraft.class_3417.field_15095, 12, 0.02D, 0.55F, 0.90F);
			case NETHER_FORTRESS -> new ResolutionCue(net.minecraft.class_2398.field_11240, net.minecraft.class_3417.field_14991, 16, 0.03D, 0.55F, 1.10F);
			case ANCIENT_CITY -> new ResolutionCue(net.minecraft.class_2398.field_38002, net.minecraft.class_3417.field_38060, 10, 0.01D, 0.50F, 1.20F);
			case CAVE -> new ResolutionCue(net.minecraft.class_2398.field_11251, net.minecraft.class_3417.field_14658, 8, 0.01D, 0.45F, 0.90F);
			case CRYPT -> new ResolutionCue(net.minecraft.class_2398.field_11251, net.minecraft.class_3417.field_15200, 10, 0.01D, 0.45F, 1.05F);
			case END -> new ResolutionCue(net.minecraft.class_2398.field_11214, net.minecraft.class_3417.field_14696, 16, 0.06D, 0.45F, 1.10F);
			case PLAINS -> new ResolutionCue(net.minecraft.class_2398.field_11211, net.minecraft.class_3417.field_15204.comp_349(), 8, 0.01D, 0.35F, 1.50F);
		};
	}

	/**
	 * Cards that cannot enter the board are used as items on this player lane; board cards are
	 * played into it. On success one card leaves the stack. The item entity is discarded when the
	 * stack empties, otherwise it gets the smaller stack back. Every success triggers a full
	 * syncArena. On failure the owner is told why and the item stays.
	 */
	private static boolean tryPlayDroppedCard(MinecraftServer server, Arena arena, net.minecraft.class_1542 entity, int lane) {
		net.minecraft.class_1799 stack = entity.method_6983();
		Optional<CardDefinition> card = CardStackData.getCard(stack);
		if (card.isEmpty()) {
			return false;
		}
		CardDefinition definition = card.get();
		if (!definition.canEnterBoard()) {
			CardUseResult itemResult = InfiniteCardServices.BATTLES.usePhysicalItem(arena.owner(), definition, Owner.PLAYER, lane);
			if (!itemResult.success()) {
				notifyOwner(server, arena, itemResult.message());
				return false;
			}
			stack.method_7934(1);
			if (stack.method_7960()) {
				entity.method_31472();
			} else {
				entity.method_6979(stack);
			}
			notifyOwner(server, arena, itemResult.message());
			net.minecraft.class_3218 world = findWorld(server, arena.worldKey());
			if (world != null) {
				syncArena(world, arena);
			}
			return true;
		}
		PlayCardResult result = playCardFromWorld(arena.owner(), definition, lane);
		if (!result.success()) {
			notifyOwner(server, arena, result.message());
			return false;
		}
		stack.method_7934(1);
		if (stack.method_7960()) {
			entity.method_31472();
		} else {
			entity.method_6979(stack);
		}
		// This confirmation is a fixed English string, unlike the localized text from held-card
		// plays.
		notifyOwner(server, arena, "Placed " + definition.id() + " into lane " + (lane + 1) + " from dropped card.");
		net.minecraft.class_3218 world = findWorld(server, arena.worldKey());
		if (world != null) {
			syncArena(world, arena);
		}
		return true;
	}

	// Adds the card to the hand temporarily and plays it; the card is taken back out if the play fails.
	private static PlayCardResult playCardFromWorld(UUID playerId, CardDefinition card, int lane) {
		// Uses the last hand index, which is the card just added. With no battle for the player it
		// returns a failure result without touching any hand.
		return InfiniteCardServices.BATTLES.getBattle(playerId)
				.map(battle -> {
					battle.playerHand().add(card);
					int handIndex = battle.playerHand().size() - 1;
					PlayCardResult result = InfiniteCardServices.BATTLES.playCard(playerId, handIndex, lane);
					if (!result.success()) {
						battle.playerHand().remove(handIndex);
					}
					return result;
				})
				.orElseGet(() -> PlayCardResult.failure("No active battle for arena owner."));
	}

	/**
	 * The floor spans x -5..5 and z from backZ to 4: 11 by 11 normally, and 11 by 15 on boss
	 * arenas to make room for the boss row. Every position goes through setArenaBlock, so the
	 * first recorded state is the pre-arena block even where later passes overwrite the floor.
	 * Each column is emptied above before its floor block is set, and the barrels come last so
	 * nothing clears them.
	 */
	private static void buildArena(net.minecraft.class_3218 world, Arena arena) {
		net.minecraft.class_2338 origin = arena.origin();
		ArenaPalette palette = paletteFor(arena.theme());
		int backZ = arena.bossArena() ? -10 : -6;
		for (int x = -5; x <= 5; x++) {
			for (int z = backZ; z <= 4; z++) {
				clearArenaColumn(world, arena, origin.method_10069(x, 0, z));
				setArenaBlock(world, arena, origin.method_10069(x, 0, z), palette.floor());
			}
		}
		for (int x = -5; x <= 5; x++) {
			setArenaBlock(world, arena, origin.method_10069(x, 0, 4), palette.border());
			setArenaBlock(world, arena, origin.method_10069(x, 0, backZ), palette.border());
		}
		for (int z = backZ; z <= 4; z++) {
			setArenaBlock(world, arena, origin.method_10069(-5, 0, z), palette.border());
			setArenaBlock(world, arena, origin.method_10069(5, 0, z), palette.border());
		}
		// Accents mark the four corners and one block at z -2 on the centre line, between the
		// middle enemy lanes.
		for (net.minecraft.class_2338 pos : List.of(
				origin.method_10069(-5, 0, backZ),
				origin.method_10069(5, 0, backZ),
				origin.method_10069(-5, 0, 4),
				origin.method_10069(5, 0, 4),
				origin.method_10069(0, 0, -2))) {
			setArenaBlock(world, arena, pos, palette.accent());
		}
		// The boss row at z -8 runs under bossSlot (origin + (0, 0, -8)) and two blocks to each
		// side.
		if (arena.bossArena()) {
			for (int x = -2; x <= 2; x++) {
				setArenaBlock(world, arena, origin.method_10069(x, 0, -8), net.minecraft.class_2246.field_10092.method_9564());
			}
		}
		buildArenaBarriers(world, arena);
		// Each lane gets a floor block for its player, enemy and incoming slot, plus a marker
		// block above each. matchesBoardSlot lets clicks on those markers count as the slot.
		for (int lane = 0; lane < 4; lane++) {
			setArenaBlock(world, arena, arena.playerSlot(lane), net.minecraft.class_2246.field_10157.method_9564());
			setArenaBlock(world, arena, arena.enemySlot(lane), net.minecraft.class_2246.field_10272.method_9564());
			setArenaBlock(world, arena, arena.incomingSlot(lane), net.minecraft.class_2246.field_10227.method_9564());
			setArenaBlock(world, arena, arena.playerSlot(lane).method_10084(), net.minecraft.class_2246.field_10040.method_9564());
			setArenaBlock(world, arena, arena.enemySlot(lane).method_10084(), net.minecraft.class_2246.field_10536.method_9564());
			setArenaBlock(world, arena, arena.incomingSlot(lane).method_10084(), net.minecraft.class_2246.field_9977.method_9564());
		}
		buildCardBarrels(world, arena);
	}

	/**
	 * A three-high barrier ring one block outside the floor: x = ±6 on the sides, z = 5 in front,
	 * and z = -7 (or -11 on boss arenas) behind. All of it is recorded for restore like any other
	 * block.
	 */
	private static void buildArenaBarriers(net.minecraft.class_3218 world, Arena arena) {
		net.minecraft.class_2338 origin = arena.origin();
		net.minecraft.class_2680 barrier = net.minecraft.class_2246.field_10499.method_9564();
		int backZ = arena.bossArena() ? -11 : -7;
		int minZ = arena.bossArena() ? -10 : -6;
		for (int y = 1; y <= 3; y++) {
			for (int x = -6; x <= 6; x++) {
				setArenaBlock(world, arena, origin.method_10069(x, y, backZ), barrier);
				setArenaBlock(world, arena, origin.method_10069(x, y, 5), barrier);
			}
			for (int z = minZ; z <= 4; z++) {
				setArenaBlock(world, arena, origin.method_10069(-6, y, z), barrier);
				setArenaBlock(world, arena, origin.method_10069(6, y, z), barrier);
			}
		}
	}

	/**
	 * Clears y + 1 to y + 5 above one floor position, recording each block first.
	 */
	private static void clearArenaColumn(net.minecraft.class_3218 world, Arena arena, net.minecraft.class_2338 floorPos) {
		for (int y = 1; y <= ARENA_CLEAR_HEIGHT; y++) {
			setArenaBlock(world, arena, floorPos.method_10086(y), net.minecraft.class_2246.field_10124.method_9564());
		}
	}

	/**
	 * Three block states per theme: floor, border ring and accent markers.
	 */
	private record ArenaPalette(net.minecraft.class_2680 floor, net.minecraft.class_2680 border, net.minecraft.class_2680 accent) {
	}

    /**
     * No default arm, so every BattleTheme constant must appear here.
     */
    private static ArenaPalette paletteFor(BattleTheme theme) {
        return switch (theme) {
            case PLAINS -> new ArenaPalette(class_2246.field_10458.method_9564(),
                class_2246.field_28892.method_9564(), class_2246.field_28681.method_9564());
            case CAVE -> new ArenaPalette(class_2246.field_10340.method_9564(),
                class_2246.field_28888.method_9564(), class_2246.field_9989.method_9564());
            case END -> new ArenaPalette(class_2246.field_10462.method_9564(),
                class_2246.field_10286.method_9564(), class_2246.field_10540.method_9564());
            case NETHER_FORTRESS -> new ArenaPalette(class_2246.field_10515.method_9564(),
                class_2246.field_10266.method_9564(), class_2246.field_10092.method_9564());
            case SWAMP -> new ArenaPalette(class_2246.field_37576.method_9564(),
                class_2246.field_28681.method_9564(), class_2246.field_10030.method_9564());
            case OCEAN_RUINS -> new ArenaPalette(class_2246.field_10135.method_9564(),
                class_2246.field_10297.method_9564(), class_2246.field_10174.method_9564());
            case VILLAGE_RAID -> new ArenaPalette(class_2246.field_10374.method_9564(),
                class_2246.field_10445.method_9564(), class_2246.field_10314.method_9564());
            case ANCIENT_CITY -> new ArenaPalette(class_2246.field_28896.method_9564(),
                class_2246.field_37568.method_9564(), class_2246.field_37570.method_9564());
            case CRYPT -> new ArenaPalette(class_2246.field_28888.method_9564(),
                class_2246.field_28892.method_9564(), class_2246.field_9989.method_9564());
            case DESERT_TEMPLE -> new ArenaPalette(class_2246.field_10467.method_9564(),
                class_2246.field_10292.method_9564(), class_2246.field_10361.method_9564());
            };
    }

    /**
     * Offline owners get the English fallback texts. The barrel and bell blocks are set again on
     * every call; Arena.remember ignores positions it already knows, so the originals stay
     * recorded. The labels go into labelEntities and survive syncArena, which clears only
     * visualEntities.
     */
    private static void buildCardBarrels(class_3218 level, Arena arena) {
        class_3222 battlePlayer = level.method_8503().method_3760().method_14602(arena.owner());
        class_2680 barrel = class_2246.field_16328.method_9564()
            .method_11657(class_2741.field_12525, class_2350.field_11035);
        setArenaBlock(level, arena, arena.deckBarrel(), barrel);
        setArenaBlock(level, arena, arena.sideBarrel(), barrel);
        setArenaBlock(level, arena, arena.endTurnBell(), class_2246.field_16332.method_9564());
        fillDeckBarrel(level, arena.deckBarrel(), battlePlayer);
        fillSideBarrel(level, arena.sideBarrel(), battlePlayer);

        spawnBarrelLabel(level, arena, arena.deckBarrel(),
            class_2561.method_43470(battlePlayer == null ? "Main Deck" : text(battlePlayer, "label.main_deck"))
                .method_27692(class_124.field_1075));
        spawnBarrelLabel(level, arena, arena.sideBarrel(),
            class_2561.method_43470(battlePlayer == null ? "Side Deck" : text(battlePlayer, "label.side_deck"))
                .method_27692(class_124.field_1065));
        spawnBarrelLabel(level, arena, arena.endTurnBell(),
            class_2561.method_43470(battlePlayer == null ? "End Turn" : text(battlePlayer, "label.end_turn"))
                .method_27692(class_124.field_1054));
        spawnBarrelLabel(level, arena, arena.incomingLabel(),
            class_2561.method_43470(battlePlayer == null ? "Incoming" : text(battlePlayer, "label.incoming"))
                .method_27692(class_124.field_1061));
        spawnBarrelLabel(level, arena, arena.themeLabel(),
            class_2561.method_43470(battlePlayer == null
                ? arena.theme().displayName()
                : InfiniteCardTexts.themeName(language(battlePlayer), arena.theme()))
                .method_27692(themeFormatting(arena.theme())));
    }

    /**
     * No default arm; ANCIENT_CITY and CRYPT share one colour.
     */
    private static class_124 themeFormatting(BattleTheme theme) {
        return switch (theme) {
            case PLAINS -> class_124.field_1054;
            case CAVE -> class_124.field_1080;
            case END -> class_124.field_1076;
            case NETHER_FORTRESS -> class_124.field_1061;
            case SWAMP -> class_124.field_1060;
            case OCEAN_RUINS -> class_124.field_1075;
            case VILLAGE_RAID -> class_124.field_1079;
            case ANCIENT_CITY, CRYPT -> class_124.field_1062;
            case DESERT_TEMPLE -> class_124.field_1065;
        };
    }

    /**
     * Names the barrel and empties it with method_5448, as rememberBlockEntity does for
     * containers. Does nothing if the block entity there is not a barrel.
     */
    private static void fillDeckBarrel(class_3218 level, class_2338 barrelPos, class_3222 battlePlayer) {
        class_2586 blockEntity = level.method_8321(barrelPos);
        if (!(blockEntity instanceof class_3719 barrel)) {
            return;
        }

        barrel.method_17488(class_2561.method_43470(battlePlayer == null
            ? "Infinite Card - Main Deck"
            : text(battlePlayer, "barrel.main_deck")));
        barrel.method_5448();
    }

    /**
     * Same as fillDeckBarrel with the side deck title.
     */
    private static void fillSideBarrel(class_3218 level, class_2338 barrelPos, class_3222 battlePlayer) {
        class_2586 blockEntity = level.method_8321(barrelPos);
        if (!(blockEntity instanceof class_3719 barrel)) {
            return;
        }

        barrel.method_17488(class_2561.method_43470(battlePlayer == null
            ? "Infinite Card - Side Deck"
            : text(battlePlayer, "barrel.side_deck")));
        barrel.method_5448();
    }

    /**
     * Checks in this order: a running resolution blocks everything, then a held card acts on
     * slots, then the bell ends the turn, then the barrels draw. A step that returns field_5811
     * passes control on to the next.
     */
    private static class_1269 handleArenaBlockUse(class_3222 player, class_1268 hand, class_2338 pos) {
        Arena arena = ARENAS.get(player.method_5667());
        if (arena == null) {
            return class_1269.field_5811;
        }
        if (arena.isResolving()) {
            player.method_7353(class_2561.method_43470(text(player, "battle.turn_resolving")), true);
            return class_1269.field_5812;
        }

        class_1269 heldCardResult = handleHeldCardUse(player, hand, arena, pos);
        if (heldCardResult != class_1269.field_5811) {
            return heldCardResult;
        }

        if (arena.endTurnBell().equals(pos)) {
            return handleEndTurnUse(player);
        }

        return handleDeckBarrelUse(player, arena, pos);
    }

    /**
     * Board cards must target one of the player's own slots, or a marker up to four blocks above
     * one. Clicking an enemy slot gives a message, and clicking any other block leaves normal use
     * alone. Item cards can target either side. Cards of other types are refused on slots and left
     * alone elsewhere.
     */
    private static class_1269 handleHeldCardUse(class_3222 player, class_1268 hand, Arena arena, class_2338 pos) {
        class_1799 stack = player.method_5998(hand);
        Optional<CardDefinition> card = CardStackData.getCard(stack);
        if (card.isEmpty()) {
            return class_1269.field_5811;
        }

        CardDefinition definition = card.get();
        if (definition.canEnterBoard()) {
            int lane = arena.playerLaneAt(pos);
            if (lane < 0) {
                if (arena.enemyLaneAt(pos) >= 0) {
                    player.method_7353(class_2561.method_43470(text(player, "battle.must_play_board_slot")), true);
                    return class_1269.field_5812;
                }
                return class_1269.field_5811;
            }
            PlayCardResult result = playCardFromWorld(player.method_5667(), definition, lane);
            if (!result.success()) {
                player.method_7353(class_2561.method_43470(localizedBattleMessage(player, result.message())), true);
                sendBattleFailureGuideHint(player, result.message());
                return class_1269.field_5812;
            }
            // The stack shrinks only after the battle service accepted the play, so a refused card
            // stays in hand.
            consumeHeldCard(player, stack);
            syncArenaForPlayer(player);
            player.method_17356(class_3417.field_14667, class_3419.field_15248, 0.8F, 1.1F);
            player.method_7353(class_2561.method_43470(
                text(player, "battle.played_card", InfiniteCardTexts.cardName(language(player), definition.id()), lane + 1)), true);
            return class_1269.field_5812;
        }

        if (definition.type() == CardType.ITEM) {
            TargetSlot target = resolveItemTarget(arena, pos);
            if (target == null) {
                return class_1269.field_5811;
            }
            return useHeldBattleItemOnTarget(player, hand, arena, stack, definition, target.owner(), target.lane());
        }

        if (arena.playerLaneAt(pos) >= 0 || arena.enemyLaneAt(pos) >= 0) {
            player.method_7353(class_2561.method_43470(
                text(player, "battle.unusable_board_card",
                    InfiniteCardTexts.cardName(language(player), definition.id()))), true);
            return class_1269.field_5812;
        }

        return class_1269.field_5811;
    }

    /**
     * Stacks are not shrunk while the player's abilities have field_7477 set.
     */
    private static void consumeHeldCard(class_3222 player, class_1799 stack) {
        if (!player.method_31549().field_7477) {
            stack.method_7934(1);
        }
    }

    /**
     * Only the two barrel positions draw. The drawn card goes into the inventory, or is dropped at
     * the player when it does not fit. The draw pitch is 1.0 for the deck and 1.18 for the side
     * deck, so the two sources sound different.
     */
    private static class_1269 handleDeckBarrelUse(class_3222 player, Arena arena, class_2338 pos) {
        DrawSource source;
        if (arena.deckBarrel().equals(pos)) {
            source = DrawSource.DECK;
        } else if (arena.sideBarrel().equals(pos)) {
            source = DrawSource.SIDE;
        } else {
            return class_1269.field_5811;
        }

        DrawResult result = InfiniteCardServices.BATTLES.drawPhysicalCard(player.method_5667(), source);
        if (!result.success()) {
            player.method_7353(class_2561.method_43470(localizedBattleMessage(player, result.message())), true);
            return class_1269.field_5812;
        }

        InfiniteCardLanguage language = language(player);
        class_1799 stack = CardStackData.createStack(result.card(), 1, language);
        boolean inserted = player.method_31548().method_7394(stack);
        if (!inserted) {
            player.method_7328(stack, false);
        }
        syncArenaForPlayer(player);
        player.method_17356(class_3417.field_17481, class_3419.field_15248, 0.9F,
            source == DrawSource.DECK ? 1.0F : 1.18F);
        player.method_7353(class_2561.method_43470(localizedDrawMessage(player, result, source)), true);
        MessageBar.guideHint(player, "cards.inspection", "card_inspection",
            text(player, "guide_hint.card_inspection"));
        return class_1269.field_5812;
    }

    /**
     * Prefers the animated resolution. When beginEndTurnResolution refuses, for example because
     * the battle is no longer ongoing or there is no arena, the turn is ended at once. The summary
     * then shows zeros if no snapshot remains.
     */
    private static class_1269 handleEndTurnUse(class_3222 player) {
        if (InfiniteCardServices.BATTLES.getBattle(player.method_5667()).isEmpty()) {
            player.method_7353(class_2561.method_43470(text(player, "battle.no_active")), true);
            return class_1269.field_5812;
        }
        Arena arena = ARENAS.get(player.method_5667());
        if (arena != null && arena.isResolving()) {
            player.method_7353(class_2561.method_43470(text(player, "battle.turn_already_resolving")), true);
            return class_1269.field_5812;
        }

        if (beginEndTurnResolution(player)) {
            return class_1269.field_5812;
        }

        InfiniteCardServices.BATTLES.endTurn(player.method_5667());
        syncArenaForPlayer(player);
        player.method_17356(class_3417.field_17265, class_3419.field_15248, 0.9F, 1.0F);
        Optional<BattleSnapshot> snapshot = InfiniteCardServices.BATTLES.getSnapshot(player.method_5667());
        if (snapshot.isPresent()) {
            BattleSnapshot battle = snapshot.get();
            player.method_7353(class_2561.method_43470(text(
                player, "battle.resolved", battle.pressure(), battle.materials(), battle.maxMaterials(),
                battle.needsDraw() ? text(player, "battle.draw_yes") : text(player, "battle.draw_no"))), true);
        } else {
            player.method_7353(class_2561.method_43470(text(player, "battle.resolved", 0, 0, 0,
                text(player, "battle.draw_no"))), true);
        }
        return class_1269.field_5812;
    }

    /**
     * Only registered board units react. A held item card is used on the clicked unit's side and
     * lane. Without one, the hit counts as a sacrifice, which needs a player-side unit and the
     * marked axe.
     */
    private static class_1269 handleArenaEntityAttack(class_3222 player, class_1268 hand, class_1297 entity,
                                                      class_3966 hitResult) {
        Arena arena = ARENAS.get(player.method_5667());
        if (arena == null) {
            return class_1269.field_5811;
        }
        if (arena.isResolving()) {
            player.method_7353(class_2561.method_43470(text(player, "battle.turn_resolving")), true);
            return class_1269.field_5812;
        }

        TargetSlot target = arena.visualTarget(entity.method_5667());
        if (target == null) {
            return class_1269.field_5811;
        }

        class_1799 stack = player.method_5998(hand);
        Optional<CardDefinition> heldCard = CardStackData.getCard(stack);
        if (heldCard.isPresent() && heldCard.get().type() == CardType.ITEM) {
            CardUseResult result = InfiniteCardServices.BATTLES.usePhysicalItem(
                player.method_5667(), heldCard.get(), target.owner(), target.lane());
            if (!result.success()) {
                player.method_7353(class_2561.method_43470(localizedBattleMessage(player, result.message())), true);
                sendBattleFailureGuideHint(player, result.message());
                return class_1269.field_5812;
            }
            consumeHeldCard(player, stack);
            syncArenaForPlayer(player);
            player.method_17356(class_3417.field_15226, class_3419.field_15248, 0.75F, 1.15F);
            player.method_7353(class_2561.method_43470(localizedBattleMessage(player, result.message())), true);
            return class_1269.field_5812;
        }

        if (target.owner() != Owner.PLAYER) {
            player.method_7353(class_2561.method_43470(text(player, "battle.only_player_sacrifice")), true);
            return class_1269.field_5812;
        }
        if (!isSacrificeAxe(stack)) {
            player.method_7353(class_2561.method_43470(text(player, "battle.use_sacrifice_axe")), true);
            return class_1269.field_5812;
        }

        PlayCardResult result = InfiniteCardServices.BATTLES.sacrifice(player.method_5667(), target.lane());
        if (!result.success()) {
            player.method_7353(class_2561.method_43470(localizedBattleMessage(player, result.message())), true);
            sendBattleFailureGuideHint(player, result.message());
            return class_1269.field_5812;
        }
        syncArenaForPlayer(player);
        player.method_17356(class_3417.field_16865, class_3419.field_15248, 0.9F, 0.8F);
        player.method_17356(class_3417.field_15115, class_3419.field_15248, 0.35F, 0.65F);
        InfiniteCardServices.BATTLES.getSnapshot(player.method_5667()).ifPresent(snapshot ->
            player.method_7353(class_2561.method_43470(text(player, "battle.sacrificed",
                target.lane() + 1,
                snapshot.materials(), snapshot.maxMaterials(), snapshot.sacrifices())), true));
        return class_1269.field_5812;
    }

    /**
     * Right clicks act only for item cards; any other held stack becomes a null or non-item
     * definition, and useHeldBattleItemOnTarget returns field_5811 for it.
     */
    private static class_1269 handleArenaEntityUse(class_3222 player, class_1268 hand, class_1297 entity) {
        Arena arena = ARENAS.get(player.method_5667());
        if (arena == null) {
            return class_1269.field_5811;
        }
        if (arena.isResolving()) {
            player.method_7353(class_2561.method_43470(text(player, "battle.turn_resolving")), true);
            return class_1269.field_5812;
        }

        TargetSlot target = arena.visualTarget(entity.method_5667());
        if (target == null) {
            return class_1269.field_5811;
        }
        class_1799 stack = player.method_5998(hand);
        Optional<CardDefinition> card = CardStackData.getCard(stack);
        return useHeldBattleItemOnTarget(player, hand, arena, stack, card.orElse(null),
            target.owner(), target.lane());
    }

    /**
     * Player lanes are checked before enemy lanes. Incoming slots and all other blocks return
     * null.
     */
    private static TargetSlot resolveItemTarget(Arena arena, class_2338 pos) {
        TargetSlot target = arena.targetSlotAt(pos);
        if (target != null) {
            return target;
        }
        int playerLane = arena.playerLaneAt(pos);
        if (playerLane >= 0) {
            return new TargetSlot(Owner.PLAYER, playerLane);
        }
        int enemyLane = arena.enemyLaneAt(pos);
        if (enemyLane >= 0) {
            return new TargetSlot(Owner.ENEMY, enemyLane);
        }
        return null;
    }

    /**
     * Shared tail for item use from a block or an entity click: refuse non-items with field_5811,
     * report failures with a hint, and on success consume, resync and confirm.
     */
    private static class_1269 useHeldBattleItemOnTarget(class_3222 player, class_1268 hand, Arena arena,
                                                        class_1799 stack, CardDefinition definition,
                                                        Owner targetOwner, int lane) {
        if (definition == null || definition.type() != CardType.ITEM) {
            return class_1269.field_5811;
        }
        CardUseResult result = InfiniteCardServices.BATTLES.usePhysicalItem(
            player.method_5667(), definition, targetOwner, lane);
        if (!result.success()) {
            player.method_7353(class_2561.method_43470(localizedBattleMessage(player, result.message())), true);
            sendBattleFailureGuideHint(player, result.message());
            return class_1269.field_5812;
        }
        consumeHeldCard(player, stack);
        syncArenaForPlayer(player);
        player.method_17356(class_3417.field_15226, class_3419.field_15248, 0.75F, 1.15F);
        player.method_7353(class_2561.method_43470(localizedBattleMessage(player, result.message())), true);
        return class_1269.field_5812;
    }

    /**
     * Needs both the axe item and the SACRIFICE_AXE_TOOL mark, so a plain renamed axe does not
     * count.
     */
    private static boolean isSacrificeAxe(class_1799 stack) {
        return stack.method_31574(class_1802.field_8475) && SACRIFICE_AXE_TOOL.equals(toolMark(stack));
    }

    /**
     * Removes existing marked tools first, so repeated calls (for example from refreshLanguage) do
     * not stack duplicates.
     */
    private static void giveBattleTools(class_3222 player) {
        removeBattleTools(player);
        giveOrDrop(player, createGuideBook(player));
        giveOrDrop(player, createCardPoolBook(player));
        giveOrDrop(player, MobCodexItems.createOpener(TOOL_MARK_KEY, MOB_CODEX_TOOL, language(player)));
        giveOrDrop(player, createSacrificeAxe(player));
    }

    /**
     * Gives each card from takeOpeningHand as its own stack. The sound and the name list are sent
     * only when at least one card came back.
     */
    private static void giveOpeningHand(class_3222 player) {
        List<CardDefinition> openingHand = InfiniteCardServices.BATTLES.takeOpeningHand(player.method_5667());
        for (CardDefinition card : openingHand) {
            giveOrDrop(player, CardStackData.createStack(card, 1, language(player)));
        }
        if (!openingHand.isEmpty()) {
            player.method_17356(class_3417.field_17481, class_3419.field_15248, 0.9F, 1.0F);
            player.method_7353(class_2561.method_43470(text(player, "battle.opening_hand",
                openingHand.stream().map(card -> InfiniteCardTexts.cardName(language(player), card.id()))
                    .collect(Collectors.joining(", ")))), true);
        }
    }

    /**
     * Same source as giveOpeningHand, but with a quieter cue and no chat line.
     * tickEndTurnResolution calls it at tick 0 and at finalSyncTick to deliver cards drawn during
     * the turn.
     */
    private static void givePendingBattleHand(class_3222 player) {
        List<CardDefinition> pendingHand = InfiniteCardServices.BATTLES.takeOpeningHand(player.method_5667());
        if (pendingHand.isEmpty()) {
            return;
        }

        for (CardDefinition card : pendingHand) {
            giveOrDrop(player, CardStackData.createStack(card, 1, language(player)));
        }
        player.method_17356(class_3417.field_17481, class_3419.field_15248, 0.75F, 1.15F);
    }

    /**
     * Puts the stack in the inventory, or drops it at the player when it does not fit.
     */
    private static void giveOrDrop(class_3222 player, class_1799 stack) {
        boolean inserted = player.method_31548().method_7394(stack);
        if (!inserted) {
            player.method_7328(stack, false);
        }
    }

    /**
     * Marked and locked through InventoryItemLock, so isSacrificeAxe recognises it and
     * removeBattleTools can find it later.
     */
    private static class_1799 createSacrificeAxe(class_3222 player) {
        class_1799 axe = new class_1799(class_1802.field_8475);
        axe.method_7977(class_2561.method_43470(text(player, "item.sacrifice_axe")).method_27692(class_124.field_1061));
        axe.method_7948().method_10582(TOOL_MARK_KEY, SACRIFICE_AXE_TOOL);
        InventoryItemLock.lock(axe);
        return axe;
    }

    /**
     * One side and lane on the board; returned for clicks and stored per visual entity.
     */
    private record TargetSlot(Owner owner, int lane) {
    }

    /**
     * Built fresh each time so its pages and name follow the player's current language;
     * refreshBattleBooks swaps it in place.
     */
    private static class_1799 createGuideBook(class_3222 player) {
        class_1799 book = GuideBookLibrary.createWrittenBook(language(player));
        book.method_7948().method_10582(TOOL_MARK_KEY, GUIDE_BOOK_TOOL);
        InventoryItemLock.lock(book);
        book.method_7977(class_2561.method_43470(text(player, "item.guide_book")).method_27692(class_124.field_1054));
        setLore(book, text(player, "lore.guide_book"));
        return book;
    }

    private static class_1799 createCardPoolBook(class_3222 player) {
        class_1799 book = new class_1799(class_1802.field_8106);
        book.method_7948().method_10582(TOOL_MARK_KEY, CARD_POOL_TOOL);
        InventoryItemLock.lock(book);
        book.method_7977(class_2561.method_43470(text(player, "item.card_pool")).method_27692(class_124.field_1060));
        setLore(book, text(player, "lore.card_pool"));
        return book;
    }

    /**
     * Deck, hand and discard together. Duplicates are kept here and removed by
     * unlockOwnedBattlePool.
     */
    private static List<CardDefinition> battlePool(BattleState battle) {
        List<CardDefinition> cards = new ArrayList<>();
        cards.addAll(battle.playerDeck());
        cards.addAll(battle.playerHand());
        cards.addAll(battle.playerDiscard());
        return cards;
    }

    /**
     * Splits on newline characters and writes one line per piece. Any Lore list already on the
     * stack is replaced.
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
     * Clears every inventory slot holding any of the four marked tools, including copies the
     * player moved around.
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
        return GUIDE_BOOK_TOOL.equals(mark) || CARD_POOL_TOOL.equals(mark) || MOB_CODEX_TOOL.equals(mark)
                || SACRIFICE_AXE_TOOL.equals(mark);
    }

    /**
     * Returns "" for stacks without NBT or without the key, so unmarked items never equal any tool
     * mark.
     */
    private static String toolMark(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        if (nbt != null && nbt.method_10545(TOOL_MARK_KEY)) {
            return nbt.method_10558(TOOL_MARK_KEY);
        }
        return "";
    }

    /**
     * Floats 1.15 above the block. It goes into labelEntities rather than visualEntities, so it
     * survives every syncArena and is removed only by clearLabelEntities or restoreArena.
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
     * Floats 1.85 above the anchor and expires lifetimeTicks after the current world time.
     * Example: spawned at 1000 with 22, expireHudLabels removes it on the tick the world time
     * reaches 1022.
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
     * Throttled to once every 20 world ticks, using lastStatusTick; skipped while the owner is
     * offline.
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
     * Each call also rebuilds the two books, syncs boss-fight player health and refreshes the bar,
     * so these all follow the same 20-tick rhythm.
     */
    private static void sendStatusActionBarNow(class_3222 player, Arena arena) {
        refreshBattleBooks(player);
        syncBossPlayerHealth(player, arena);
        refreshPressureBar(player, arena, currentPressure(player));
        InfiniteCardServices.BATTLES.getSnapshot(arena.owner())
                .ifPresent(snapshot -> player.method_7353(class_2561.method_43470(formatStatus(player, snapshot)), true));
    }

    /**
     * Only during a boss fight. It changes the player's max health attribute to the battle's
     * player max, set only when it differs, then clamps health between 1 and that max. Example:
     * max 10 with battle health 0 sets 1, so the player entity is not killed by this.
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
                    if (attribute != null && attribute.method_6201() != maxHealth) {
                        attribute.method_6192(maxHealth);
                    }
                    player.method_6033(Math.max(1F, Math.min(maxHealth, snapshot.bossPlayerHealth())));
                });
    }

    /**
     * Uses the step's recorded player health during the replay instead of the final snapshot; the
     * max falls back to 10 without a snapshot.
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
     * Builds the base status line, then adds the affix and, on boss fights, the player's health.
     * At most one lane warning is appended, in the order ghast, warden, wither, dragon dive,
     * dragon sweep.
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
        if (bossMechanic.type() == BossMechanicAction.Type.ENDER_DRAGON_SWEEP && bossMechanic.lanes().size() >= 2) {
            return base + " | " + text(player, "battle.dragon_sweep_lanes", bossMechanic.lanes().get(0) + 1, bossMechanic.lanes().get(1) + 1);
        }
        return base;
    }

    /**
     * True if any of the four boss flags in the snapshot is set.
     */
    private static boolean bossActive(BattleSnapshot snapshot) {
        return snapshot.ghastBossActive()
                || snapshot.wardenBossActive()
                || snapshot.witherBossActive()
                || snapshot.enderDragonBossActive();
    }

    /**
     * Clamps the result to at least 1. Example: a snapshot max of 0 gives 1, and no snapshot gives
     * max(1, fallback).
     */
    private static int bossPlayerMaxHealth(class_3222 player, int fallback) {
        return InfiniteCardServices.BATTLES.getSnapshot(player.method_5667())
                .map(BattleSnapshot::bossPlayerMaxHealth)
                .map(value -> Math.max(1, value))
                .orElse(Math.max(1, fallback));
    }

    /**
     * Replaces the books in place, slot by slot, so they keep their positions while their text
     * changes language.
     */
    private static void refreshBattleBooks(class_3222 player) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (GUIDE_BOOK_TOOL.equals(toolMark(stack))) {
                player.method_31548().method_5447(slot, createGuideBook(player));
            } else if (CARD_POOL_TOOL.equals(toolMark(stack))) {
                player.method_31548().method_5447(slot, createCardPoolBook(player));
            }
        }
    }

    /**
     * Runs every tick for every arena. CODEX.reveal returning true is what limits the notification
     * to the first reveal of each card.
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
     * Only board-capable cards, each id once, all at FULL stage; item cards in the pool are not
     * revealed.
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

    /**
     * Enemy units on the board are revealed at DISCOVERED stage.
     */
    private static void revealEnemyBoardUnits(class_3222 player, BattleState battle) {
        for (BoardUnit unit : battle.board().unitsFor(Owner.ENEMY)) {
            if (InfiniteCardServices.CODEX.reveal(player.method_5667(), unit.card().id(), CodexStage.DISCOVERED)) {
                notifyCodexStage(player, unit.card().id(), CodexStage.DISCOVERED);
            }
        }
    }

    /**
     * Defeated enemy cards are raised to FULL stage.
     */
    private static void unlockDefeatedEnemies(class_3222 player, BattleState battle) {
        for (String cardId : battle.defeatedEnemyCardIds()) {
            if (InfiniteCardServices.CODEX.reveal(player.method_5667(), cardId, CodexStage.FULL)) {
                notifyCodexStage(player, cardId, CodexStage.FULL);
            }
        }
    }

    /**
     * Discoveries go to the action bar, completions to chat with a different sound; any other
     * stage sends nothing.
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
     * Records before writing. Arena.remember keeps only the first state per position, so later
     * overwrites in the same build, such as a border over the floor, do not lose the pre-arena
     * block.
     */
    private static void setArenaBlock(class_3218 world, Arena arena, class_2338 pos, class_2680 state) {
        arena.remember(world, pos);
        world.method_8501(pos, state);
    }

    /**
     * Rebuilds everything tied to the snapshot from scratch: incoming intents, enemy units, player
     * units, silent-lane labels, boss warnings and boss entities, in that order. Units come before
     * warnings so warning layers can see their trait labels. Labels in labelEntities, such as
     * barrel labels, survive. With no snapshot, the board is simply left empty.
     */
    private static void syncArena(class_3218 world, Arena arena) {
        clearVisualEntities(world, arena);
        clearGhastFireballWarnings(world, arena);
        Optional<BattleSnapshot> snapshot = InfiniteCardServices.BATTLES.getSnapshot(arena.owner());
        if (snapshot.isEmpty()) {
            return;
        }
        for (BattleSnapshot.IntentView intent : snapshot.get().enemyIncoming()) {
            // Incoming intents use the short overload: health doubles as max and there are no
            // sigils. rememberVisualTarget records only their card id, so they are never click
            // targets.
            spawnCardEntity(world, arena, arena.incomingSlot(intent.lane()), intent.card().id(), intent.card().attack(), intent.card().health(), "Incoming", 0.0F);
        }
        for (BattleSnapshot.UnitView unit : snapshot.get().enemyBoard()) {
            if (!unit.empty()) {
                spawnCardEntity(world, arena, arena.enemySlot(unit.lane()), unit.cardId(), unit.attack(), unit.health(), unit.maxHealth(), unit.sigils(), unit.statuses(), "Enemy", 0.0F);
            }
        }
        for (BattleSnapshot.UnitView unit : snapshot.get().playerBoard()) {
            if (!unit.empty()) {
                spawnCardEntity(world, arena, arena.playerSlot(unit.lane()), unit.cardId(), unit.attack(), unit.health(), unit.maxHealth(), unit.sigils(), unit.statuses(), "Player", 180.0F);
            }
        }
        for (int silentLane : snapshot.get().silentLanes()) {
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
            // When the warden's lane is not fixed yet, the warning goes on the predicted lane
            // instead.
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
        if (hasStatuses) {
            class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
            if (player != null) {
                MessageBar.guideHint(player, "battle.statuses", "statuses", text(player, "guide_hint.statuses"));
            }
        }
    }

    /**
     * Lanes outside 0..3 are ignored. The layer adds 1 for a trait label on the unit and 1 for a
     * silent-lane label. Example: both present gives layer 2, so the warning floats 0.92 above the
     * base height and clears the other two labels.
     */
    private static void spawnGhastFireballWarning(class_3218 world, Arena arena, int lane) {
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
        label.method_5665(class_2561.method_43470(InfiniteCardTexts.t(language, "label.ghast_fireball_target")).method_27692(class_124.field_1065));
        label.method_5880(true);
        label.method_5648(true);
        label.method_5684(true);
        label.method_5875(true);
        label.method_5803(true);
        label.method_5841().method_12778(class_1531.field_7107, (byte) 0x19);
        world.method_8649(label);
        arena.labelEntities().add(label.method_5667());
        arena.rememberGhastFireballWarning(label.method_5667());
    }

    /**
     * Same layout and layering as the ghast warning.
     */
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

    /**
     * Same layout again, with its own text and colour.
     */
    private static void spawnWitherSkullWarning(class_3218 world, Arena arena, int lane) {
        if (lane < 0 || lane >= 4) {
            return;
        }
        class_2338 slot = arena.playerSlot(lane);
        class_1297 targetEntity = arena.findVisualEntity(world, Owner.PLAYER, lane);
        String targetCardId = targetEntity == null ? "" : arena.visualCardId(targetEntity.method_5667());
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
        label.method_5841().method_12778(class_1531.field_7107, (byte) 0x19);
        world.method_8649(label);
        arena.labelEntities().add(label.method_5667());
        arena.rememberGhastFireballWarning(label.method_5667());
    }

    /**
     * Dive warnings mark a single lane; syncArena passes only the first lane of the mechanic.
     */
    private static void spawnDragonDiveWarning(class_3218 world, Arena arena, int lane) {
        spawnBossLaneWarning(world, arena, lane, "label.dragon_dive_target", class_124.field_1076);
    }

    /**
     * Called once per lane of the sweep mechanic.
     */
    private static void spawnDragonSweepWarning(class_3218 world, Arena arena, int lane) {
        spawnBossLaneWarning(world, arena, lane, "label.dragon_sweep_target", class_124.field_1054);
    }

    /**
     * Shared warning builder for the dragon mechanics, with the same layering rule and cleanup
     * list as the other boss warnings.
     */
    private static void spawnBossLaneWarning(class_3218 world, Arena arena, int lane, String translationKey, class_124 formatting) {
        if (lane < 0 || lane >= 4) {
            return;
        }
        class_2338 slot = arena.playerSlot(lane);
        class_1297 targetEntity = arena.findVisualEntity(world, Owner.PLAYER, lane);
        String targetCardId = targetEntity == null ? "" : arena.visualCardId(targetEntity.method_5667());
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
        arena.rememberGhastFireballWarning(label.method_5667());
    }

    /**
     * Picks the first player unit with attack above 0 that is neither silenced by sigil nor in a
     * silent lane. Failing that, it picks the first enemy attacker in a non-silent lane whose
     * opposing player slot is empty. It indexes playerBoard by lane, so that list is expected to
     * hold one entry per lane in lane order. Example: an empty player board and an enemy attacker
     * in lane 2 gives lane 2.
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
        return java.util.Optional.empty();
    }

    /**
     * Default language when the owner is offline.
     */
    private static InfiniteCardLanguage languageForArena(class_3218 world, Arena arena) {
        class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
        return player == null ? InfiniteCardLanguage.DEFAULT : language(player);
    }

    /**
     * Goes into visualEntities, unlike the boss warnings, so every syncArena clears and recreates
     * it from silentLanes.
     */
    private static void spawnLaneStatusLabel(class_3218 world, Arena arena, Owner owner, int lane, class_2561 text) {
        class_2338 slot = owner == Owner.PLAYER ? arena.playerSlot(lane) : arena.enemySlot(lane);
        class_1297 targetEntity = arena.findVisualEntity(world, owner, lane);
        String targetCardId = targetEntity == null ? "" : arena.visualCardId(targetEntity.method_5667());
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
        arena.visualEntities().add(label.method_5667());
    }

    /**
     * Counts the one silent label syncArena spawns for a silent lane, so boss warnings stack above
     * it.
     */
    private static int laneStatusLabelCount(Arena arena, int lane) {
        int layer = 0;
        Optional<BattleSnapshot> snapshot = InfiniteCardServices.BATTLES.getSnapshot(arena.owner());
        if (snapshot.isPresent() && snapshot.get().silentLanes().contains(lane)) {
            layer++;
        }
        return layer;
    }

    /**
     * Discards the warning labels and drops them from both label bookkeeping structures. Warnings
     * whose entities are already gone are still forgotten.
     */
    private static void clearGhastFireballWarnings(class_3218 world, Arena arena) {
        for (UUID labelId : java.util.List.copyOf(arena.ghastFireballWarnings())) {
            class_1297 entity = world.method_14190(labelId);
            if (entity != null) {
                entity.method_31472();
            }
            arena.forgetHudLabel(labelId);
            arena.labelEntities().remove(labelId);
        }
        arena.clearGhastFireballWarnings();
    }

    /**
     * Floats 3 blocks above the boss slot. Never registered as a visual target, so clicks on it
     * pass through the attack and use handlers.
     */
    private static void spawnBossGhast(class_3218 world, Arena arena, int health, int maxHealth) {
        class_1297 entity = class_1299.field_6107.method_5883(world);
        if (entity == null) {
            return;
        }
        class_2338 slot = arena.bossSlot();
        entity.method_5808(slot.method_10263() + 0.5D, slot.method_10264() + 3.0D, slot.method_10260() + 0.5D, 0.0F, 0.0F);
        faceVisualEntity(entity, 0.0F);
        class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
        InfiniteCardLanguage language = player == null ? InfiniteCardLanguage.DEFAULT : language(player);
        entity.method_5665(class_2561.method_43470(InfiniteCardTexts.cardName(language, BuiltinCards.GHAST.id()) + " " + health + "/" + maxHealth)
                .method_27692(class_124.field_1061));
        entity.method_5880(true);
        prepareVisualEntity(entity);
        world.method_8649(entity);
        arena.visualEntities().add(entity.method_5667());
    }

    /**
     * Stands 1.05 above the boss slot, like ordinary units.
     */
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

    /**
     * Floats 2.15 above the boss slot.
     */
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

    /**
     * Placed 5 above and 1.5 toward the player side of the boss slot, at yaw 180.
     * prepareVisualEntity re-forces that yaw every tick for this type.
     */
    private static void spawnBossEnderDragon(class_3218 world, Arena arena, int health, int maxHealth) {
        class_1297 entity = class_1299.field_6116.method_5883(world);
        if (entity == null) {
            return;
        }
        class_2338 slot = arena.bossSlot();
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

    /**
     * Also clears the target, card id and trait-label maps, since those entities no longer exist.
     */
    private static void clearVisualEntities(class_3218 world, Arena arena) {
        clearEntities(world, arena.visualEntities());
        arena.clearVisualTargets();
        arena.clearVisualTraitLabels();
    }

    /**
     * Also forgets HUD expiries and warnings, since every one of those ids lives in labelEntities.
     */
    private static void clearLabelEntities(class_3218 world, Arena arena) {
        clearEntities(world, arena.labelEntities());
        arena.clearHudLabels();
        arena.clearGhastFireballWarnings();
    }

    /**
     * Iterates a copy, skips ids whose entity is gone, then empties the original list.
     */
    private static void clearEntities(class_3218 world, java.util.List<UUID> entityIds) {
        for (UUID entityId : java.util.List.copyOf(entityIds)) {
            class_1297 entity = world.method_14190(entityId);
            if (entity != null) {
                entity.method_31472();
            }
        }
        entityIds.clear();
    }

    /**
     * Re-applies prepareVisualEntity to every tracked entity each tick, then expires HUD labels
     * and fireballs, both during and outside resolutions.
     */
    private static void protectVisualEntities(class_3218 world, Arena arena) {
        for (UUID entityId : java.util.List.copyOf(arena.visualEntities())) {
            class_1297 entity = world.method_14190(entityId);
            if (entity != null) {
                prepareVisualEntity(entity);
            }
        }
        expireHudLabels(world, arena);
    }

    /**
     * Collects expired ids first and forgets them afterwards, so the map is not changed while
     * being iterated.
     */
    private static void expireHudLabels(class_3218 world, Arena arena) {
        java.util.List<UUID> expired = new java.util.ArrayList<>();
        for (Map.Entry<UUID, Long> entry : new java.util.ArrayList<>(arena.hudLabels().entrySet())) {
            if (world.method_8510() >= entry.getValue()) {
                class_1297 entity = world.method_14190(entry.getKey());
                if (entity != null) {
                    entity.method_31472();
                }
                expired.add(entry.getKey());
            }
        }
        for (UUID entityId : expired) {
            arena.forgetHudLabel(entityId);
            arena.labelEntities().remove(entityId);
        }
    }

    /**
     * Overloads default max health to health and sigils and statuses to empty lists.
     */
    private static void spawnCardEntity(class_3218 world, Arena arena, class_2338 slot, String cardId, int attack, int health, String rowName, float yaw) {
        spawnCardEntity(world, arena, slot, cardId, attack, health, health, java.util.List.of(), java.util.List.of(), rowName, yaw);
    }

    private static void spawnCardEntity(class_3218 world, Arena arena, class_2338 slot, String cardId, int attack, int health, java.util.List<String> activeSigils, String rowName, float yaw) {
        spawnCardEntity(world, arena, slot, cardId, attack, health, health, activeSigils, java.util.List.of(), rowName, yaw);
    }

    private static void spawnCardEntity(class_3218 world, Arena arena, class_2338 slot, String cardId, int attack, int health, int maxHealth, java.util.List<String> activeSigils, String rowName, float yaw) {
        spawnCardEntity(world, arena, slot, cardId, attack, health, maxHealth, activeSigils, java.util.List.of(), rowName, yaw);
    }

    /**
     * Card ids without an entity type spawn nothing: no target, no trait label. The slot then
     * stays visually empty.
     */
    private static void spawnCardEntity(class_3218 world, Arena arena, class_2338 slot, String cardId, int attack, int health, int maxHealth, java.util.List<String> activeSigils, java.util.List<BattleSnapshot.StatusIconView> statuses, String rowName, float yaw) {
        class_1297 entity = spawnDetachedCardVisual(world, slot, cardId, detachedUnitNameText(languageForArena(world, arena), cardId, attack, health, statuses), yaw).orElse(null);
        if (entity == null) {
            return;
        }
        arena.visualEntities().add(entity.method_5667());
        arena.rememberVisualTarget(entity.method_5667(), rowName, slot, cardId);
        spawnTraitLabel(world, arena, entity, slot, cardId, activeSigils);
    }

    /**
     * Returns empty for unknown card ids or when the type cannot create an entity. The entity
     * stands 1.05 above the slot and is prepared before it enters the world.
     */
    static Optional<class_1297> spawnDetachedCardVisual(class_3218 world, class_2338 slot, String cardId, class_2561 label, float yaw) {
        class_1299<?> type = entityTypeFor(cardId);
        if (type == null) {
            return Optional.empty();
        }
        class_1297 entity = type.method_5883(world);
        if (entity == null) {
            return Optional.empty();
        }
        configureCardEntity(entity, cardId);
        entity.method_5808(slot.method_10263() + 0.5D, slot.method_10264() + 1.05D, slot.method_10260() + 0.5D, yaw, 0.0F);
        faceVisualEntity(entity, yaw);
        entity.method_5665(label);
        entity.method_5880(true);
        prepareVisualEntity(entity);
        world.method_8649(entity);
        return Optional.of(entity);
    }

    /**
     * Renames only; the entity's own health bar is set elsewhere.
     */
    private static void updateVisualEntityLabel(class_1297 entity, class_3218 world, Arena arena, Owner owner, String cardId, int attack, int health, int maxHealth, java.util.List<BattleSnapshot.StatusIconView> statuses) {
        class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
        InfiniteCardLanguage language = player == null ? InfiniteCardLanguage.DEFAULT : language(player);
        entity.method_5665(detachedUnitNameText(language, cardId, attack, health, statuses));
    }

    /**
     * Builds the name, attack icon and value, health icon and value, then one " [icon×n]" per
     * status with a known icon. n is at least 1 and unknown statuses are skipped. Max health is
     * not shown.
     */
    static class_2561 detachedUnitNameText(InfiniteCardLanguage language, String cardId, int attack, int health, java.util.List<BattleSnapshot.StatusIconView> statuses) {
        class_5250 text = class_2561.method_43470(InfiniteCardTexts.cardName(language, cardId) + " ");
        text.method_10852(class_2561.method_43470(STAT_ATTACK_ICON).method_27694(style -> style.method_27704(STATUS_ICON_FONT)));
        text.method_10852(class_2561.method_43470(String.valueOf(attack)));
        text.method_10852(class_2561.method_43470(" "));
        text.method_10852(class_2561.method_43470(STAT_HEALTH_ICON).method_27694(style -> style.method_27704(STATUS_ICON_FONT)));
        text.method_10852(class_2561.method_43470(String.valueOf(health)));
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
            case "burning" -> STATUS_BURNING_ICON;
            case "poison" -> STATUS_POISON_ICON;
            case "wither" -> STATUS_WITHER_ICON;
            case "webbed" -> STATUS_WEBBED_ICON;
            case "cursed" -> STATUS_CURSED_ICON;
            case "mire" -> STATUS_MIRE_ICON;
            case "vulnerable" -> STATUS_VULNERABLE_ICON;
            case "infested" -> STATUS_INFESTED_ICON;
            case "shielded" -> STATUS_SHIELDED_ICON;
            case "marked" -> STATUS_MARKED_ICON;
            default -> "";
        };
    }

    /**
     * Shorter form with no extra active sigils.
     */
    private static void spawnTraitLabel(class_3218 world, Arena arena, class_1297 entity, class_2338 slot, String cardId) {
        spawnTraitLabel(world, arena, entity, slot, cardId, java.util.List.of());
    }

    /**
     * Blank trait text means no label. The label sits at layer 0 above the unit, lives in
     * visualEntities and is linked to the unit, so nextSlotLabelLayer puts later labels one layer
     * higher.
     */
    private static void spawnTraitLabel(class_3218 world, Arena arena, class_1297 entity, class_2338 slot, String cardId, java.util.List<String> activeSigils) {
        class_3222 player = world.method_8503().method_3760().method_14602(arena.owner());
        InfiniteCardLanguage language = player == null ? InfiniteCardLanguage.DEFAULT : language(player);
        String traits = traitLine(language, cardId, activeSigils);
        if (traits.isBlank()) {
            return;
        }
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
        arena.rememberVisualTraitLabel(entity.method_5667(), label.method_5667());
    }

    // Labels sit above the slot or the entity's head, whichever is higher, one step per layer.
    private static double stackedSlotLabelY(Arena arena, class_3218 world, class_1297 entity, class_2338 slot, String cardId, int layer) {
        // Example: slot y 64 with no entity gives 66.85. With an entity at y 65.05 and height 1.95
        // it gives 68.05, and layer 1 adds 0.46.
        double base = entity == null ? slot.method_10264() + SLOT_LABEL_EMPTY_BASE_OFFSET : Math.max(slot.method_10264() + SLOT_LABEL_EMPTY_BASE_OFFSET, entity.method_23318() + entity.method_17682() + SLOT_LABEL_ENTITY_OFFSET);
        return base + Math.max(0, layer) * SLOT_LABEL_LAYER_STEP;
    }

    /**
     * Returns 1 when the unit already shows a trait label, else 0; an empty slot is 0.
     */
    private static int nextSlotLabelLayer(Arena arena, class_3218 world, class_1297 entity, String cardId) {
        if (entity == null) {
            return 0;
        }
        return arena.hasVisualTraitLabel(entity.method_5667()) ? 1 : 0;
    }

    /**
     * Same as the three-argument form with no active sigils.
     */
    private static String traitLine(InfiniteCardLanguage language, String cardId) {
        return traitLine(language, cardId, java.util.List.of());
    }

    /**
     * Lists sigils in Sigil declaration order, skips TOKEN and joins the names with " / ". A sigil
     * counts if the card definition has it or if its name is in activeSigils. Unknown cards with
     * no active sigils give "".
     */
    private static String traitLine(InfiniteCardLanguage language, String cardId, java.util.List<String> activeSigils) {
        Optional<CardDefinition> card = BuiltinCards.find(cardId);
        if (card.isEmpty() && activeSigils.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Sigil sigil : Sigil.values()) {
            if (sigil == Sigil.TOKEN) {
                continue;
            }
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

    /**
     * Discards the linked label and drops it from visualEntities; a unit without a label is a
     * no-op.
     */
    private static void discardVisualTraitLabel(class_3218 world, Arena arena, UUID entityId) {
        UUID labelId = arena.removeVisualTraitLabel(entityId);
        if (labelId == null) {
            return;
        }
        class_1297 label = world.method_14190(labelId);
        if (label != null) {
            label.method_31472();
        }
        arena.visualEntities().remove(labelId);
    }

    /**
     * Slime-family entities get method_7161 with 1 for the -let ids and 3 for full ones, so both
     * card tiers share one entity type but differ in look. Bats get their own two calls.
     */
    private static void configureCardEntity(class_1297 entity, String cardId) {
        if (entity instanceof class_1621 slime) {
            if ("slimelet".equals(cardId) || "magma_cubelet".equals(cardId)) {
                slime.method_7161(1, true);
            } else if ("slime".equals(cardId) || "magma_cube".equals(cardId)) {
                slime.method_7161(3, true);
            }
        }
        if (entity instanceof class_1420 bat) {
            bat.method_6449(false);
            bat.method_5875(true);
        }
    }

    /**
     * Lets other classes apply the same per-tick preparation to visuals they spawn themselves.
     */
    static void protectDetachedCardVisual(class_1297 entity) {
        prepareVisualEntity(entity);
    }

    /**
     * Applied at spawn and every tick afterwards. The ender dragon type (field_6116) gets its
     * velocity zeroed and yaw fixed at 180, and skips the class_1308 branch. Other class_1308 mobs
     * get method_5977 and method_5971, and method_6033 resets their health to method_6063.
     */
    private static void prepareVisualEntity(class_1297 entity) {
        entity.method_5684(true);
        entity.method_5803(true);
        entity.method_20803(0);
        if (entity.method_5864() == class_1299.field_6116) {
            entity.method_5875(true);
            entity.method_18800(0.0, 0.0, 0.0);
            faceVisualEntity(entity, 180.0F);
            return;
        }
        if (entity instanceof class_1308 mob) {
            mob.method_5977(true);
            mob.method_5971();
            mob.method_6033(mob.method_6063());
        }
    }

    /**
     * Writes the same yaw into every rotation field the entity and class_1309 expose here, so a
     * freshly placed visual does not turn from another angle.
     */
    private static void faceVisualEntity(class_1297 entity, float yaw) {
        entity.method_36456(yaw);
        entity.field_5982 = yaw;
        if (entity instanceof class_1309 living) {
            living.method_5636(yaw);
            living.field_6220 = yaw;
            living.method_5847(yaw);
            living.field_6259 = yaw;
        }
    }

    /**
     * Never during a resolution. Otherwise true when the battle's phase is ENDED and its outcome
     * is decided; false with no battle.
     */
    private static boolean shouldRestore(Arena arena) {
        if (arena.isResolving()) {
            return false;
        }
        return InfiniteCardServices.BATTLES.getBattle(arena.owner())
                .map(battle -> battle.phase() == BattlePhase.ENDED && battle.outcome() != BattleOutcome.ONGOING)
                .orElse(false);
    }

    /**
     * Also finishes a run battle whose outcome is decided before its phase reads ENDED, but only
     * while the run status is IN_BATTLE.
     */
    private static boolean shouldRestoreResolvedRunBattle(Arena arena) {
        if (arena.isResolving()) {
            return false;
        }
        boolean runBattleActive = InfiniteCardServices.RUNS.getRun(arena.owner())
                .map(run -> run.status() == RunStatus.IN_BATTLE)
                .orElse(false);
        if (!runBattleActive) {
            return false;
        }
        return InfiniteCardServices.BATTLES.getBattle(arena.owner())
                .map(battle -> battle.outcome() != BattleOutcome.ONGOING)
                .orElse(false);
    }

    /**
     * Victory stops the battle music and then picks by run status. A completed run and an open
     * reward each get a cue and a chat line. A collection reward or seal gets only the cue.
     * Anything else also schedules the map music. Defeat stops the music and plays the defeat cue.
     * Any other outcome announces nothing.
     */
    private static void announceBattleOutcome(MinecraftServer server, Arena arena) {
        InfiniteCardServices.BATTLES.getSnapshot(arena.owner()).ifPresent(snapshot -> {
            class_3222 player = server.method_3760().method_14602(arena.owner());
            if (snapshot.outcome() == BattleOutcome.VICTORY) {
                if (player != null) {
                    InfiniteCardMusicManager.stopMusic(player);
                }
                boolean runComplete = InfiniteCardServices.RUNS.getRun(arena.owner())
                        .map(run -> run.status() == RunStatus.VICTORY)
                        .orElse(false);
                boolean rewardOpen = InfiniteCardServices.RUNS.getRun(arena.owner())
                        .map(run -> run.status() == RunStatus.REWARD)
                        .orElse(false);
                boolean collectionRewardOpen = InfiniteCardServices.RUNS.getRun(arena.owner())
                        .map(run -> run.status() == RunStatus.COLLECTION_REWARD || run.status() == RunStatus.COLLECTION_SEAL)
                        .orElse(false);
                if (runComplete) {
                    if (player != null) {
                        InfiniteCardMusicManager.playVictoryCue(player);
                    }
                    notifyOwnerChat(server, arena, battleVictoryMessage(server, arena, "message.run_complete"));
                } else if (collectionRewardOpen) {
                    if (player != null) {
                        InfiniteCardMusicManager.playVictoryCue(player);
                    }
                } else if (rewardOpen) {
                    if (player != null) {
                        InfiniteCardMusicManager.playVictoryCue(player);
                    }
                    notifyOwnerChat(server, arena, battleVictoryMessage(server, arena, "message.battle_won_reward"));
                } else {
                    if (player != null) {
                        InfiniteCardMusicManager.playVictoryCue(player);
                        InfiniteCardMusicManager.scheduleMapAfterVictory(player);
                    }
                    notifyOwnerChat(server, arena, battleVictoryMessage(server, arena, "message.battle_won_returned"));
                }
            } else if (snapshot.outcome() == BattleOutcome.DEFEAT) {
                if (player != null) {
                    InfiniteCardMusicManager.stopMusic(player);
                    InfiniteCardMusicManager.playDefeatCue(player);
                }
                notifyOwnerChat(server, arena, outcomeMessage(player, "message.battle_defeat"));
            }
        });
    }

    /**
     * Default language when the owner is offline.
     */
    private static String outcomeMessage(class_3222 player, String key) {
        return player == null
                ? InfiniteCardTexts.t(InfiniteCardLanguage.DEFAULT, key)
                : text(player, key);
    }

    /**
     * reduce keeps the later of each pair, which leaves the last matching log line. With no match,
     * or no run, the base message is returned alone.
     */
    private static String battleVictoryMessage(MinecraftServer server, Arena arena, String key) {
        class_3222 player = server.method_3760().method_14602(arena.owner());
        String base = outcomeMessage(player, key);
        // Appends the most recent gold reward line from the run log, if any.
        return InfiniteCardServices.RUNS.getRun(arena.owner())
                .flatMap(run -> run.log().stream()
                        .filter(line -> line.contains("Gold") || line.contains("\u91d1\u5e01"))
                        .reduce((first, second) -> second))
                .map(reward -> base + " " + reward)
                .orElse(base);
    }

    /**
     * A running resolution is ended first, and its camera restore sets the game mode saved at its
     * start. restoreArenaGameMode then sets the pre-arena mode. Entities and labels are removed
     * before the blocks go back. With the owner offline, camera, game mode, health and battle
     * items are left untouched, but blocks and the bar are still cleaned up.
     */
    private static void restoreArena(MinecraftServer server, class_3218 world, Arena arena) {
        class_3222 player = server.method_3760().method_14602(arena.owner());
        if (arena.isResolving() && player != null) {
            restorePlayerCamera(player, arena.resolution());
            arena.clearResolution();
        }
        restoreArenaGameMode(player, arena);
        detachPressureBar(player, arena);
        clearVisualEntities(world, arena);
        clearLabelEntities(world, arena);
        if (player != null) {
            AdventureInventoryManager.removeBattleItems(player);
        }
        spawnArenaRestoreParticles(world, arena);
        arena.restore(world);
        notifyOwner(server, arena, "Infinite Card arena restored.");
    }

    /**
     * Puffs every 2 blocks along the front edge at z 4.5, a back line at z -5.5 and both sides,
     * all 1.1 above the floor.
     */
    private static void spawnArenaRestoreParticles(class_3218 world, Arena arena) {
        class_2338 origin = arena.origin();
        for (int x = -5; x <= 5; x += 2) {
            world.method_14199(class_2398.field_11203, origin.method_10263() + x + 0.5, origin.method_10264() + 1.1, origin.method_10260() + 4.5, 4, 0.18, 0.08, 0.18, 0.02);
            world.method_14199(class_2398.field_11203, origin.method_10263() + x + 0.5, origin.method_10264() + 1.1, origin.method_10260() - 5.5, 4, 0.18, 0.08, 0.18, 0.02);
        }
        for (int z = -5; z <= 3; z += 2) {
            world.method_14199(class_2398.field_11203, origin.method_10263() - 4.5, origin.method_10264() + 1.1, origin.method_10260() + z + 0.5, 4, 0.18, 0.08, 0.18, 0.02);
            world.method_14199(class_2398.field_11203, origin.method_10263() + 5.5, origin.method_10264() + 1.1, origin.method_10260() + z + 0.5, 4, 0.18, 0.08, 0.18, 0.02);
        }
    }

    /**
     * Sets game mode field_9216 only when the player is not already in it.
     */
    private static void enterArenaGameMode(class_3222 player) {
        if (player.field_13974.method_14257() != class_1934.field_9216) {
            player.method_7336(class_1934.field_9216);
        }
    }

    /**
     * Health is restored before the game mode, and the mode is set only when it differs from the
     * one recorded at creation.
     */
    private static void restoreArenaGameMode(class_3222 player, Arena arena) {
        if (player == null) {
            return;
        }
        restorePlayerHealth(player, arena);
        if (player.field_13974.method_14257() != arena.previousGameMode()) {
            player.method_7336(arena.previousGameMode());
        }
    }

    /**
     * Puts back the max health recorded at creation, then clamps the recorded health between 1 and
     * that max. Example: previous health 15 with max 20 gives 15, and 0.5 gives 1.
     */
    private static void restorePlayerHealth(class_3222 player, Arena arena) {
        class_1324 maxHealth = player.method_5996(class_5134.field_23716);
        if (maxHealth != null) {
            maxHealth.method_6192(arena.previousMaxHealth());
        }
        player.method_6033(Math.max(1.0F, Math.min((float) arena.previousMaxHealth(), arena.previousHealth())));
    }

    /**
     * Gives back the run's adventure items and resends run state; skipped while offline.
     */
    private static void syncAdventureInventory(MinecraftServer server, Arena arena) {
        class_3222 player = server.method_3760().method_14602(arena.owner());
        if (player != null) {
            AdventureInventoryManager.syncAdventureItems(player);
            InfiniteCardNetworking.syncRunState(player);
        }
    }

    /**
     * Card ids without an entry return null and spawn no visual. Some ids share a type, such as
     * slime and slimelet, and configureCardEntity tells them apart.
     */
    private static class_1299<?> entityTypeFor(String cardId) {
        return switch (cardId) {
            case "chicken" -> class_1299.field_6132;
            case "pig" -> class_1299.field_6093;
            case "sheep" -> class_1299.field_6115;
            case "cow" -> class_1299.field_6085;
            case "bee" -> class_1299.field_20346;
            case "wolf" -> class_1299.field_6055;
            case "zombie" -> class_1299.field_6051;
            case "zombie_villager" -> class_1299.field_6054;
            case "skeleton" -> class_1299.field_6137;
            case "creeper" -> class_1299.field_6046;
            case "slime", "slimelet" -> class_1299.field_6069;
            case "spider" -> class_1299.field_6079;
            case "cave_spider" -> class_1299.field_6084;
            case "husk" -> class_1299.field_6071;
            case "drowned" -> class_1299.field_6123;
            case "bat" -> class_1299.field_6108;
            case "silverfish", "silverfish_larva" -> class_1299.field_6125;
            case "frog" -> class_1299.field_37419;
            case "tadpole" -> class_1299.field_37420;
            case "rabbit" -> class_1299.field_6140;
            case "camel" -> class_1299.field_40116;
            case "cod" -> class_1299.field_6070;
            case "salmon" -> class_1299.field_6073;
            case "pufferfish" -> class_1299.field_6062;
            case "turtle" -> class_1299.field_6113;
            case "guardian" -> class_1299.field_6118;
            case "witch" -> class_1299.field_6145;
            case "blaze" -> class_1299.field_6099;
            case "pillager" -> class_1299.field_6105;
            case "vindicator" -> class_1299.field_6117;
            case "wither_skeleton" -> class_1299.field_6076;
            case "stray" -> class_1299.field_6098;
            case "enderman" -> class_1299.field_6091;
            case "endermite" -> class_1299.field_6128;
            case "end_crystal" -> class_1299.field_6110;
            case "ender_dragon" -> class_1299.field_6116;
            case "evoker" -> class_1299.field_6090;
            case "vex" -> class_1299.field_6059;
            case "magma_cube", "magma_cubelet" -> class_1299.field_6102;
            case "zombified_piglin" -> class_1299.field_6050;
            case "ghast" -> class_1299.field_6107;
            case "wither" -> class_1299.field_6119;
            case "strider" -> class_1299.field_23214;
            case "shulker" -> class_1299.field_6109;
            case "iron_golem" -> class_1299.field_6147;
            case "ravager" -> class_1299.field_6134;
            case "warden" -> class_1299.field_38095;
            default -> null;
        };
    }

    /**
     * Action-bar message; dropped silently when the owner is offline.
     */
    private static void notifyOwner(MinecraftServer server, Arena arena, String message) {
        class_3222 player = server.method_3760().method_14602(arena.owner());
        if (player != null) {
            player.method_7353(class_2561.method_43470(message), true);
        }
    }

    /**
     * Chat message, for outcomes that should stay in history; dropped when offline.
     */
    private static void notifyOwnerChat(MinecraftServer server, Arena arena, String message) {
        class_3222 player = server.method_3760().method_14602(arena.owner());
        if (player != null) {
            player.method_7353(class_2561.method_43470(message), false);
        }
    }

    /**
     * Detaches any old bar first, so an arena has at most one bar. The starting progress 0.5 is
     * what stylePressureBar gives for pressure 0: (0 + 10) / 20.
     */
    private static void attachPressureBar(class_3222 player, Arena arena) {
        detachPressureBar(player, arena);
        class_3213 bossBar = new class_3213(
                class_2561.method_43470(text(player, "bossbar.pressure", 0)),
                class_1259.class_1260.field_5786,
                class_1259.class_1261.field_5795
        );
        bossBar.method_14088(player);
        bossBar.method_5408(0.5F);
        bossBar.method_14091(true);
        arena.setPressureBar(bossBar);
    }

    /**
     * With the player offline, method_14094 is called on the bar instead of removing one viewer.
     * The arena's reference is cleared either way.
     */
    private static void detachPressureBar(class_3222 player, Arena arena) {
        class_3213 bossBar = arena.pressureBar();
        if (bossBar == null) {
            return;
        }
        if (player != null) {
            bossBar.method_14089(player);
        } else {
            bossBar.method_14094();
        }
        arena.setPressureBar(null);
    }

    /**
     * A boss fight shows boss health instead of pressure, using the first active boss in the order
     * ghast, warden, wither, dragon. Example: 12 of 30 health gives progress 0.4. Without a bar it
     * does nothing.
     */
    private static void refreshPressureBar(class_3222 player, Arena arena, int pressure) {
        class_3213 bossBar = arena.pressureBar();
        if (bossBar == null) {
            return;
        }
        Optional<BattleSnapshot> snapshot = InfiniteCardServices.BATTLES.getSnapshot(arena.owner());
        if (snapshot.isPresent() && snapshot.get().ghastBossActive()) {
            int health = snapshot.get().ghastBossHealth();
            int maxHealth = Math.max(1, snapshot.get().ghastBossMaxHealth());
            bossBar.method_5413(class_2561.method_43470(bossBarName(player, "bossbar.ghast", health, maxHealth, snapshot.get())));
            bossBar.method_5408(Math.max(0.0F, Math.min(1.0F, health / (float) maxHealth)));
            bossBar.method_5416(class_1259.class_1260.field_5784);
            return;
        }
        if (snapshot.isPresent() && snapshot.get().wardenBossActive()) {
            int health = snapshot.get().wardenBossHealth();
            int maxHealth = Math.max(1, snapshot.get().wardenBossMaxHealth());
            bossBar.method_5413(class_2561.method_43470(bossBarName(player, "bossbar.warden", health, maxHealth, snapshot.get())));
            bossBar.method_5408(Math.max(0.0F, Math.min(1.0F, health / (float) maxHealth)));
            bossBar.method_5416(class_1259.class_1260.field_5780);
            return;
        }
        if (snapshot.isPresent() && snapshot.get().witherBossActive()) {
            int health = snapshot.get().witherBossHealth();
            int maxHealth = Math.max(1, snapshot.get().witherBossMaxHealth());
            bossBar.method_5413(class_2561.method_43470(bossBarName(player, "bossbar.wither", health, maxHealth, snapshot.get())));
            bossBar.method_5408(Math.max(0.0F, Math.min(1.0F, health / (float) maxHealth)));
            bossBar.method_5416(class_1259.class_1260.field_5783);
            return;
        }
        if (snapshot.isPresent() && snapshot.get().enderDragonBossActive()) {
            int health = snapshot.get().enderDragonBossHealth();
            int maxHealth = Math.max(1, snapshot.get().enderDragonBossMaxHealth());
            bossBar.method_5413(class_2561.method_43470(bossBarName(player, "bossbar.ender_dragon", health, maxHealth, snapshot.get())));
            bossBar.method_5408(Math.max(0.0F, Math.min(1.0F, health / (float) maxHealth)));
            bossBar.method_5416(class_1259.class_1260.field_5783);
            return;
        }
        bossBar.method_5413(class_2561.method_43470(text(player, "bossbar.pressure", pressure)));
        stylePressureBar(bossBar, pressure, PRESSURE_MAX);
    }

    static void stylePressureBar(class_3213 bossBar, int pressure, int max) {
        // Pressure from -max to max fills the bar from empty to full.
        float percent = Math.max(0.0F, Math.min(1.0F, (pressure + max) / (2.0F * max)));
        bossBar.method_5408(percent);
        bossBar.method_5416(pressure > 0 ? class_1259.class_1260.field_5785 : pressure < 0 ? class_1259.class_1260.field_5784 : class_1259.class_1260.field_5786);
    }

    /**
     * Keeps the data of the block entity at pos, if there is one (a chest's items, a sign's text),
     * and empties a container so that replacing its block scatters nothing.
     */
    static void rememberBlockEntity(class_3218 world, class_2338 pos, Map<class_2338, class_2487> saved) {
        class_2586 blockEntity = world.method_8321(pos);
        if (blockEntity != null) {
            // Keyed with method_10062, the same form Arena.remember uses for originalBlocks, so
            // restore finds the data for each block.
            saved.put(pos.method_10062(), blockEntity.method_38244());
            if (blockEntity instanceof class_3829 clearable) {
                clearable.method_5448();
            }
        }
    }

    /** Loads kept data, if any, into the block entity that the restored block made at pos. */
    static void restoreBlockEntity(class_3218 world, class_2338 pos, class_2487 data) {
        // Skips positions with no recorded data and positions where the restored block made no
        // block entity.
        class_2586 blockEntity = data == null ? null : world.method_8321(pos);
        if (blockEntity != null) {
            blockEntity.method_11014(data);
            blockEntity.method_5431();
        }
    }

    /**
     * On boss arenas with a recorded boss health, the bar shows that boss's health. Otherwise it
     * shows the step's pressure, which the caller checked is not null.
     */
    private static void refreshResolutionPressureBar(class_3222 player, Arena arena, ResolutionStep step) {
        if (arena.bossArena() && step.ghastBossHealthAfter() != null) {
            refreshBossHealthBar(player, arena, step.ghastBossHealthAfter(), step.bossCardIdAfter());
            return;
        }
        refreshPressureBar(player, arena, step.pressureAfter());
    }

    /**
     * The boss is named by the step's card id or by the snapshot's active flags, with priority
     * dragon, wither, warden, ghast. Max health comes from the snapshot, or equals the current
     * health when there is none, which shows a full bar. Dragon and wither share one colour.
     */
    private static void refreshBossHealthBar(class_3222 player, Arena arena, int health, String bossCardId) {
        class_3213 bossBar = arena.pressureBar();
        if (bossBar == null) {
            return;
        }
        Optional<BattleSnapshot> snapshot = InfiniteCardServices.BATTLES.getSnapshot(arena.owner());
        boolean warden = "warden".equals(bossCardId) || snapshot.map(BattleSnapshot::wardenBossActive).orElse(false);
        boolean wither = "wither".equals(bossCardId) || snapshot.map(BattleSnapshot::witherBossActive).orElse(false);
        boolean dragon = "ender_dragon".equals(bossCardId) || snapshot.map(BattleSnapshot::enderDragonBossActive).orElse(false);
        int maxHealth = snapshot
                .map(value -> dragon
                        ? value.enderDragonBossMaxHealth()
                        : wither ? value.witherBossMaxHealth() : warden ? value.wardenBossMaxHealth() : value.ghastBossMaxHealth())
                .orElse(Math.max(1, health));
        String key = dragon ? "bossbar.ender_dragon" : wither ? "bossbar.wither" : warden ? "bossbar.warden" : "bossbar.ghast";
        String name = snapshot
                .map(value -> bossBarName(player, key, health, maxHealth, value))
                .orElse(text(player, key, health, maxHealth));
        bossBar.method_5413(class_2561.method_43470(name));
        bossBar.method_5408(Math.max(0.0F, Math.min(1.0F, health / (float) Math.max(1, maxHealth))));
        bossBar.method_5416(dragon
                ? class_1259.class_1260.field_5783
                : wither ? class_1259.class_1260.field_5783 : warden ? class_1259.class_1260.field_5780 : class_1259.class_1260.field_5784);
    }

    /**
     * Wraps the boss name and health in a line that also shows the player's boss-fight health; the
     * max is clamped to at least 1.
     */
    private static String bossBarName(class_3222 player, String bossKey, int bossHealth, int bossMaxHealth, BattleSnapshot snapshot) {
        String bossName = text(player, bossKey, bossHealth, Math.max(1, bossMaxHealth));
        return text(
                player,
                "bossbar.with_player_health",
                bossName,
                snapshot.bossPlayerHealth(),
                Math.max(1, snapshot.bossPlayerMaxHealth())
        );
    }

    /**
     * 0 when there is no battle snapshot.
     */
    private static int currentPressure(class_3222 player) {
        return InfiniteCardServices.BATTLES.getSnapshot(player.method_5667())
                .map(BattleSnapshot::pressure)
                .orElse(0);
    }

    /**
     * Per-player language from the language service.
     */
    private static InfiniteCardLanguage language(class_3222 player) {
        return InfiniteCardServices.LANGUAGES.language(player.method_5667());
    }

    /**
     * Localizes a key with format arguments in the player's language.
     */
    private static String text(class_3222 player, String key, Object... args) {
        return InfiniteCardTexts.t(language(player), key, args);
    }

    /**
     * Maps the exact English failure strings of the battle service to localized keys. Any other
     * message passes through unchanged, so changing those strings elsewhere would silently show
     * English.
     */
    private static String localizedBattleMessage(class_3222 player, String message) {
        return switch (message) {
            case "Not enough materials." -> text(player, "battle.not_enough_materials");
            case "Not enough sacrifices." -> text(player, "battle.not_enough_sacrifices");
            case "Cannot draw outside the main action phase." -> text(player, "battle.cannot_draw_phase");
            case "You have already drawn this turn." -> text(player, "battle.already_drawn");
            case "That draw source is empty." -> text(player, "battle.draw_empty");
            default -> message;
        };
    }
    
    /**
     * Only the materials and sacrifices failures get a guide hint; the match is on the exact
     * English text.
     */
    private static void sendBattleFailureGuideHint(class_3222 player, String message) {
        if ("Not enough materials.".equals(message)) {
            MessageBar.guideHint(player, "battle.materials", "costs", text(player, "guide_hint.materials"));
        } else if ("Not enough sacrifices.".equals(message)) {
            MessageBar.guideHint(player, "battle.sacrifice", "sacrifice", text(player, "guide_hint.sacrifice"));
        }
    }

    /**
     * Successful draws name the card and its source; failures go through localizedBattleMessage.
     */
    private static String localizedDrawMessage(class_3222 player, DrawResult result, DrawSource source) {
        if (result.success() && result.card() != null) {
            InfiniteCardLanguage language = language(player);
            String sourceName = source == DrawSource.DECK
                    ? InfiniteCardTexts.t(language, "battle.draw_source.deck")
                    : InfiniteCardTexts.t(language, "battle.draw_source.side");
            return InfiniteCardTexts.t(language, "battle.drew_card",
                    InfiniteCardTexts.cardName(language, result.card().id()), sourceName);
        }
        return localizedBattleMessage(player, result.message());
    }

    /**
     * 结束回合结算信息：保存整个回合结束时的相机状态、卡牌布局和变化快照
     */
    private static final class EndTurnResolution {
        /**
         * Camera state restored once the resolution ends.
         */
        private final CameraRestore restore;
        /**
         * Card id per lane, with "" for empty lanes, taken from the pre-turn board.
         */
        private final String[] playerCards;
        private final String[] enemyCards;
        /**
         * Pre-turn boards. buildResolutionSteps replays events over copies of these.
         */
        private final List<BattleSnapshot.UnitView> playerBefore;
        private final List<BattleSnapshot.UnitView> enemyBefore;
        /**
         * Filled at tick 0 from the battle's recent events after endTurn.
         */
        private List<BattleEvent> resolvedEvents = List.of();
        /**
         * Post-turn boards; null until setPostSnapshot, which hasPostSnapshot checks.
         */
        private List<BattleSnapshot.UnitView> playerAfter;
        private List<BattleSnapshot.UnitView> enemyAfter;
        /**
         * Empty until both the events and the post snapshot are known; the tick methods then fall
         * back to fixed timings.
         */
        private List<ResolutionStep> steps = List.of();
        private int finalPressure;
        private int finalMaterials;
        private int finalMaxMaterials;
        private boolean finalNeedsDraw;
        private boolean hasSummary;
        /**
         * Counts server ticks since the resolution began, advanced once per tickEndTurnResolution.
         */
        private int tick;
        /**
         * cameraApplied stops the overhead camera from being applied twice; cameraChanged says
         * whether there is anything to restore. Boss arenas set only the first.
         */
        private boolean cameraApplied;
        private boolean cameraChanged;

        private EndTurnResolution(CameraRestore restore,
                                  String[] playerCards,
                                  String[] enemyCards,
                                  List<BattleSnapshot.UnitView> playerBefore,
                                  List<BattleSnapshot.UnitView> enemyBefore) {
            this.restore = restore;
            this.playerCards = playerCards;
            this.enemyCards = enemyCards;
            this.playerBefore = playerBefore;
            this.enemyBefore = enemyBefore;
        }

        /**
         * Copies both boards, so later changes in the service do not alter the replay starting
         * point.
         */
        private static EndTurnResolution from(class_3222 player, Arena arena, BattleSnapshot snapshot) {
            String[] playerCards = cards(snapshot.playerBoard());
            String[] enemyCards = cards(snapshot.enemyBoard());
            return new EndTurnResolution(CameraRestore.from(player), playerCards, enemyCards,
                    List.copyOf(snapshot.playerBoard()), List.copyOf(snapshot.enemyBoard()));
        }

        /**
         * Always four entries. Empty units and lanes outside 0..3 leave "".
         */
        private static String[] cards(List<BattleSnapshot.UnitView> units) {
            String[] result = {"", "", "", ""};
            for (BattleSnapshot.UnitView unit : units) {
                if (!unit.empty() && unit.lane() >= 0 && unit.lane() < result.length) {
                    result[unit.lane()] = unit.cardId();
                }
            }
            return result;
        }

        private int tick() {
            return tick;
        }

        private void advance() {
            tick++;
        }

        private CameraRestore restore() {
            return restore;
        }

        private String playerCard(int lane) {
            return playerCards[lane];
        }

        private String enemyCard(int lane) {
            return enemyCards[lane];
        }

        /**
         * Builds the steps here if the events arrived first, which is the order
         * resolveBattleOutcome uses.
         */
        private void setPostSnapshot(BattleSnapshot snapshot) {
            this.playerAfter = List.copyOf(snapshot.playerBoard());
            this.enemyAfter = List.copyOf(snapshot.enemyBoard());
            if (!resolvedEvents.isEmpty()) {
                this.steps = buildResolutionSteps(resolvedEvents,
                        snapshotFromLists(playerBefore, enemyBefore));
            }
        }

        /**
         * Builds the steps here if the post snapshot arrived first.
         */
        private void setResolvedEvents(List<BattleEvent> resolvedEvents) {
            this.resolvedEvents = List.copyOf(resolvedEvents);
            if (hasPostSnapshot()) {
                this.steps = buildResolutionSteps(this.resolvedEvents,
                        snapshotFromLists(playerBefore, enemyBefore));
            }
        }

        private void setPostBattleSummary(int finalPressure, int finalMaterials, int finalMaxMaterials, boolean finalNeedsDraw) {
            this.finalPressure = finalPressure;
            this.finalMaterials = finalMaterials;
            this.finalMaxMaterials = finalMaxMaterials;
            this.finalNeedsDraw = finalNeedsDraw;
            this.hasSummary = true;
        }

        private boolean hasSummary() {
            return hasSummary;
        }

        private int finalPressure() {
            return finalPressure;
        }

        private int finalMaterials() {
            return finalMaterials;
        }

        private int finalMaxMaterials() {
            return finalMaxMaterials;
        }

        private boolean finalNeedsDraw() {
            return finalNeedsDraw;
        }

        /**
         * One tick after the last step's pressure tick, or 134 without steps. Example: a single
         * step that hit a unit has pressureTick 29, so the summary goes out at 30.
         */
        private int summaryTick() {
            return steps.isEmpty() ? 134 : steps.get(steps.size() - 1).pressureTick() + 1;
        }

        /**
         * Two ticks after the last cleanup, or 140 without steps. Example: one step with no boss
         * kill cleans up at 36, syncs at 38 and ends at 50. A boss kill cleans up at 52, syncs at
         * 54 and ends at 66.
         */
        private int finalSyncTick() {
            return steps.isEmpty() ? 140 : steps.get(steps.size() - 1).cleanupTick() + 2;
        }

        private int endTick() {
            return finalSyncTick() + 12;
        }

        private List<ResolutionStep> steps() {
            return steps;
        }

        /**
         * ResolutionBoard.from reads only the two board lists of this snapshot, so every other
         * value here has no effect on the replay.
         */
        private static BattleSnapshot snapshotFromLists(List<BattleSnapshot.UnitView> playerBefore,
                                                        List<BattleSnapshot.UnitView> enemyBefore) {
            return new BattleSnapshot(BattlePhase.ATTACK, BattleOutcome.ONGOING, Owner.PLAYER, 0, 0, 0, 0, 0, false, false,
                    BattleAffix.NONE, false, false, 0, 0, 0, 0, -1, false, false, 0, 0, -1, false, false, 0, 0, -1,
                    false, false, 0, 0, -1, -1, BossMechanicView.none(), List.of(), 0, 0, 0, List.of(),
                    playerBefore, enemyBefore, List.of(), List.of(), List.of(), List.of());
        }

        private boolean hasPostSnapshot() {
            return playerAfter != null && enemyAfter != null;
        }

        /**
         * Pre-turn unit by lane; assumes both lists hold one entry per lane.
         */
        private BattleSnapshot.UnitView unitBefore(Owner owner, int lane) {
            return owner == Owner.PLAYER ? playerBefore.get(lane) : enemyBefore.get(lane);
        }

        /**
         * Null until the post snapshot has been set.
         */
        private BattleSnapshot.UnitView unitAfter(Owner owner, int lane) {
            if (!hasPostSnapshot()) {
                return null;
            }
            return owner == Owner.PLAYER ? playerAfter.get(lane) : enemyAfter.get(lane);
        }

        private boolean cameraApplied() {
            return cameraApplied;
        }

        private void markCameraApplied() {
            cameraApplied = true;
        }

        private boolean cameraChanged() {
            return cameraChanged;
        }

        private void markCameraChanged() {
            cameraChanged = true;
        }
    }

    /**
     * 对战解析步骤：描述一次攻击动作的完整结算过程
     */
    private static final class ResolutionStep {
        private final Owner attackerOwner;
        private final String cardId;
        private final int lane;
        /**
         * Starts as the attacker's opponent and is replaced by the actual target on a HIT.
         */
        private Owner defenderOwner;
        private String defenderCardId;
        private int defenderAttack;
        private boolean attackerSilent;
        /**
         * Stays 0 unless a HIT arrives, and hasDefenderImpact reads exactly that.
         */
        private int beforeHealth;
        private int maxHealth;
        private int afterHealth;
        private final int cueTick;
        private final int impactTick;
        private final int deathTick;
        /**
         * Entities whose death animation has started; syncStepSlotVisual leaves them for
         * cleanupDeadVisual.
         */
        private final List<UUID> pendingRemovals = new ArrayList<>();
        private Integer pressureAfter;
        /**
         * Holds the health of whichever boss was hit, not only the ghast; bossCardIdAfter names
         * which.
         */
        private Integer ghastBossHealthAfter;
        private String bossCardIdAfter = "";
        /**
         * The player's own health in boss fights, set by direct hits on the player side or by
         * player-targeted burns.
         */
        private Integer bossPlayerHealthAfter;
        private int directAmount;
        private boolean reflectingGhastFireball;
        private final List<BattleEvent> triggeredEvents = new ArrayList<>();
        private List<BattleSnapshot.UnitView> playerAfterStep = List.of();
        private List<BattleSnapshot.UnitView> enemyAfterStep = List.of();

        /**
         * Derives every fixed tick from the cue tick. Example: cue 34 gives impact 40 and death
         * 44.
         */
        private ResolutionStep(Owner attackerOwner, String cardId, int lane, int cueTick) {
            this.attackerOwner = attackerOwner;
            this.cardId = cardId;
            this.lane = lane;
            this.defenderOwner = attackerOwner.opponent();
            this.defenderCardId = "";
            this.defenderAttack = 0;
            this.beforeHealth = 0;
            this.maxHealth = 0;
            this.afterHealth = 0;
            this.cueTick = cueTick;
            this.impactTick = cueTick + RESOLUTION_IMPACT_OFFSET;
            this.deathTick = impactTick + 4;
        }

        /**
         * Example: step index 2 gives cue 18 + 2 × 16 = 50.
         */
        private static ResolutionStep fromAttackStart(int stepIndex, BattleEvent event) {
            int cueTick = RESOLUTION_STEP_START_TICK + stepIndex * RESOLUTION_STEP_LENGTH;
            return new ResolutionStep(event.sourceOwner(), event.sourceCardId(), event.sourceLane(), cueTick);
        }

        private void setAttackerSilent(boolean attackerSilent) {
            this.attackerSilent = attackerSilent;
        }

        private void setPressureAfter(int pressureAfter) {
            this.pressureAfter = pressureAfter;
        }

        private void addTriggeredEvent(BattleEvent event) {
            triggeredEvents.add(event);
        }

        /**
         * Snapshot of both sides after every event of this step, read back by unitAfterStep.
         */
        private void captureBoard(ResolutionBoard board) {
            this.playerAfterStep = board.snapshot(Owner.PLAYER);
            this.enemyAfterStep = board.snapshot(Owner.ENEMY);
        }

        /**
         * If a step has several HITs, the last one's values win. Max health comes from the
         * replayed board, or from beforeHealth when the target is missing there. The new health is
         * written back so later steps see it.
         */
        private void applyHit(ResolutionBoard board, BattleEvent event) {
            this.defenderOwner = event.targetOwner();
            this.defenderCardId = event.targetCardId();
            this.beforeHealth = event.targetHealthBefore();
            this.afterHealth = event.targetHealthAfter();
            ResolutionUnit defender = board.unit(event.targetOwner(), event.targetLane());
            this.defenderAttack = defender == null ? 0 : defender.attack();
            this.maxHealth = defender == null ? beforeHealth : defender.maxHealth();
            if (defender != null) {
                defender.setHealth(afterHealth);
            }
        }

        /**
         * pressureAfter on the event carries different things by target: boss health for hits on
         * an enemy boss, player health for hits on the player with no card. Both are copied into
         * the matching field as well as into pressureAfter.
         */
        private void applyDirectHit(BattleEvent event) {
            this.directAmount = event.amount();
            this.pressureAfter = event.pressureAfter();
            if ("fireball_block".equals(event.sourceCardId()) && "ghast".equals(event.targetCardId())) {
                this.reflectingGhastFireball = true;
            }
            if (event.targetOwner() == Owner.ENEMY && isBossTarget(event)) {
                this.ghastBossHealthAfter = event.pressureAfter();
                this.bossCardIdAfter = bossCardId(event);
            } else if (event.targetOwner() == Owner.PLAYER && event.targetCardId().isBlank()) {
                this.bossPlayerHealthAfter = event.pressureAfter();
            }
        }

        private Owner attackerOwner() {
            return attackerOwner;
        }

        private String cardId() {
            return cardId;
        }

        private int lane() {
            return lane;
        }

        private int cueTick() {
            return cueTick;
        }

        private int impactTick() {
            return impactTick;
        }

        private int deathTick() {
            return deathTick;
        }

        /**
         * One tick before impact, so a lunging melee attacker is put back just before the hit
         * shows.
         */
        private int recoverTick() {
            return impactTick - 1;
        }

        /**
         * Steps with a defender update pressure after the death tick; direct hits update one tick
         * after impact.
         */
        private int pressureTick() {
            return hasDefenderImpact() ? deathTick + 1 : impactTick + 1;
        }

        /**
         * Hits show the HUD label at impact; direct hits wait until the pressure tick.
         */
        private int hudTick() {
            return hasDefenderImpact() ? impactTick : pressureTick();
        }

        /**
         * Lifetime in ticks that spawnHudLabel adds to the world time.
         */
        private int hudExpiryTick() {
            return 22;
        }

        /**
         * Boss kills wait 24 ticks after death instead of 8, leaving time for the longer death
         * effect.
         */
        private int cleanupTick() {
            if (killsBoss()) {
                return deathTick + 24;
            }
            return deathTick + 8;
        }

        private Integer pressureAfter() {
            return pressureAfter;
        }

        private Integer ghastBossHealthAfter() {
            return ghastBossHealthAfter;
        }

        private String bossCardIdAfter() {
            return bossCardIdAfter;
        }

        /**
         * True when a recorded boss health reached 0 or less in this step.
         */
        private boolean killsBoss() {
            return ghastBossHealthAfter != null && ghastBossHealthAfter <= 0;
        }

        private Integer bossPlayerHealthAfter() {
            return bossPlayerHealthAfter;
        }

        private int directAmount() {
            return directAmount;
        }

        private boolean attackerSilent() {
            return attackerSilent;
        }

        private boolean isReflectingGhastFireball() {
            return reflectingGhastFireball;
        }

        /**
         * Only a HIT on a unit that had health sets beforeHealth above 0.
         */
        private boolean hasDefenderImpact() {
            return beforeHealth > 0;
        }

        private Owner defenderOwner() {
            return defenderOwner;
        }

        private String defenderCardId() {
            return defenderCardId;
        }

        private int defenderAttack() {
            return defenderAttack;
        }

        private int beforeHealth() {
            return beforeHealth;
        }

        private int maxHealth() {
            return maxHealth;
        }

        private int afterHealth() {
            return afterHealth;
        }

        /**
         * Returns a copy; events are added only while steps are being built.
         */
        private List<BattleEvent> triggeredEvents() {
            return List.copyOf(triggeredEvents);
        }

        /**
         * Null for lanes outside 0..3 and when the board was never captured (the lists are still
         * empty).
         */
        private BattleSnapshot.UnitView unitAfterStep(Owner owner, int lane) {
            if (lane < 0 || lane >= 4) {
                return null;
            }
            List<BattleSnapshot.UnitView> units = owner == Owner.PLAYER ? playerAfterStep : enemyAfterStep;
            return units.isEmpty() ? null : units.get(lane);
        }

        /**
         * Keeps ids unique, so a unit reached by both the death and boss-death paths is queued
         * once.
         */
        private void addPendingRemoval(UUID pendingRemoval) {
            if (!pendingRemovals.contains(pendingRemoval)) {
                pendingRemovals.add(pendingRemoval);
            }
        }

        private boolean hasPendingRemoval(UUID pendingRemoval) {
            return pendingRemovals.contains(pendingRemoval);
        }

        private List<UUID> pendingRemovals() {
            return List.copyOf(pendingRemovals);
        }

        private void clearPendingRemovals() {
            pendingRemovals.clear();
        }

        /**
         * A PLAYER target with no lane means the player's own health, stored both as boss-fight
         * player health and as pressure. For units, health drops to the event value, floored at 0.
         * Only BURN ticks down burning; WITHER events reuse this to update health alone.
         */
        private void applyBurn(ResolutionBoard board, BattleEvent event) {
            if (event.targetOwner() == Owner.PLAYER && event.targetLane() < 0) {
                bossPlayerHealthAfter = event.targetHealthAfter();
                pressureAfter = event.targetHealthAfter();
                return;
            }
            ResolutionUnit defender = board.unit(event.targetOwner(), event.targetLane());
            if (defender != null) {
                defender.setHealth(Math.max(0, event.targetHealthAfter()));
                if (event.type() == BattleEventType.BURN) {
                    defender.tickStatus("burning");
                }
            }
        }

        /**
         * Merging keeps the larger amount instead of adding them (see ResolutionUnit.addStatus).
         */
        private void applyStatus(ResolutionBoard board, BattleEvent event, String statusId, int amount) {
            ResolutionUnit unit = board.unit(event.targetOwner(), event.targetLane());
            if (unit != null) {
                unit.addStatus(statusId, amount);
            }
        }

        /**
         * The cleared status id arrives in the event's sourceCardId field.
         */
        private void applyStatusCleared(ResolutionBoard board, BattleEvent event) {
            ResolutionUnit unit = board.unit(event.targetOwner(), event.targetLane());
            if (unit != null) {
                unit.removeStatus(event.sourceCardId());
            }
        }

        /**
         * Burning sources and the ghast add burning with at least 1 stack. Wool adds SILENT, which
         * the next ATTACK_START from that unit picks up as silence. Fireball blocks add
         * FIREBALL_BLOCK.
         */
        private void applySigilApplied(ResolutionBoard board, BattleEvent event) {
            ResolutionUnit unit = board.unit(event.targetOwner(), event.targetLane());
            if (unit == null) {
                return;
            }
            if (hasSigil(event.sourceCardId(), Sigil.BURNING) || "ghast".equals(event.sourceCardId())) {
                unit.addStatus("burning", Math.max(1, event.amount()));
            } else if ("wool".equals(event.sourceCardId())) {
                unit.addSigil(Sigil.SILENT.name());
            } else if ("fireball_block".equals(event.sourceCardId())) {
                unit.addSigil(Sigil.FIREBALL_BLOCK.name());
            }
        }

        /**
         * WEB_SKIP uses up one webbed stack; WEBBED adds at least one.
         */
        private void applyWeb(ResolutionBoard board, BattleEvent event) {
            ResolutionUnit unit = board.unit(event.targetOwner(), event.targetLane());
            if (unit == null) {
                return;
            }
            if (event.type() == BattleEventType.WEB_SKIP) {
                unit.tickStatus("webbed");
            } else {
                unit.addStatus("webbed", Math.max(1, event.amount()));
            }
        }

        /**
         * Only raises max health, never lowers it; current health is left to other events.
         */
        private void applyGrowth(ResolutionBoard board, BattleEvent event) {
            ResolutionUnit unit = board.unit(event.targetOwner(), event.targetLane());
            if (unit != null) {
                unit.setMaxHealth(Math.max(unit.maxHealth(), event.targetHealthAfter()));
            }
        }

        /**
         * Replaces the unit with the target card's base stats, keeping its statuses; health is the
         * event value but at least 1. Ids unknown to BuiltinCards leave the board unchanged.
         */
        private void applyTransform(ResolutionBoard board, BattleEvent event) {
            ResolutionUnit previous = board.unit(event.targetOwner(), event.targetLane());
            BuiltinCards.find(event.targetCardId()).ifPresent(card -> board.place(new ResolutionUnit(
                    event.targetOwner(), event.targetLane(), card.id(), card.attack(),
                    Math.max(1, event.targetHealthAfter()), card.health(),
                    card.sigils().stream().map(Enum::name).toList(),
                    previous == null ? List.of() : previous.statuses())));
        }

        /**
         * True when either side of the event is a boss card or a fireball block, so reflected
         * fireballs also count as boss hits.
         */
        private static boolean isBossTarget(BattleEvent event) {
            return "ghast".equals(event.targetCardId())
                    || "ghast".equals(event.sourceCardId())
                    || "warden".equals(event.targetCardId())
                    || "warden".equals(event.sourceCardId())
                    || "wither".equals(event.targetCardId())
                    || "wither".equals(event.sourceCardId())
                    || "ender_dragon".equals(event.targetCardId())
                    || "ender_dragon".equals(event.sourceCardId())
                    || "fireball_block".equals(event.sourceCardId())
                    || "fireball_block".equals(event.targetCardId());
        }

        /**
         * Dragon is checked before warden and wither; anything else, including fireball-block
         * events, counts as the ghast.
         */
        private static String bossCardId(BattleEvent event) {
            if ("ender_dragon".equals(event.targetCardId()) || "ender_dragon".equals(event.sourceCardId())) {
                return "ender_dragon";
            }
            if ("warden".equals(event.targetCardId()) || "warden".equals(event.sourceCardId())) {
                return "warden";
            }
            if ("wither".equals(event.targetCardId()) || "wither".equals(event.sourceCardId())) {
                return "wither";
            }
            return "ghast";
        }

        /**
         * Empties the slot so later steps and captures see no unit there.
         */
        private void applyDeath(ResolutionBoard board, BattleEvent event) {
            board.remove(event.targetOwner(), event.targetLane());
        }

        /**
         * Takes 1 health from every unit on both sides in the exploding lane and its neighbours,
         * never below 0. Example: lane 0 checks lanes -1, 0 and 1, and unit() returns null for -1.
         */
        private void applyExplosion(ResolutionBoard board, BattleEvent event) {
            int explosionLane = event.targetLane();
            for (Owner owner : Owner.values()) {
                for (int splashLane = explosionLane - 1; splashLane <= explosionLane + 1; splashLane++) {
                    ResolutionUnit unit = board.unit(owner, splashLane);
                    if (unit != null) {
                        unit.setHealth(Math.max(0, unit.health() - 1));
                    }
                }
            }
        }

        /**
         * Places the split spawn only if the slot is empty, which it is once UNIT_DIED has removed
         * the parent.
         */
        private void applySplit(ResolutionBoard board, BattleEvent event) {
            if (board.unit(event.targetOwner(), event.targetLane()) != null) {
                return;
            }
            CardDefinition card = SplitSpawnRules.splitSpawnFor(event.targetCardId());
            board.place(new ResolutionUnit(event.targetOwner(), event.targetLane(), card.id(), card.attack(), card.health(), card.health(), List.of()));
        }

        /**
         * Slots named by UNIT_DIED events with a known owner and a lane of 0 or more.
         */
        private List<BoardSlotRef> deathSlots() {
            List<BoardSlotRef> slots = new ArrayList<>();
            for (BattleEvent event : triggeredEvents) {
                if (event.type() == BattleEventType.UNIT_DIED && event.targetOwner() != null && event.targetLane() >= 0) {
                    slots.add(new BoardSlotRef(event.targetOwner(), event.targetLane()));
                }
            }
            return slots;
        }
    }

    /**
     * Mutable copy of both boards used only while building resolution steps.
     */
    private static final class ResolutionBoard {
        /**
         * Indexed [owner ordinal][lane], with null for empty.
         */
        private final ResolutionUnit[][] units = new ResolutionUnit[Owner.values().length][4];

        /**
         * Empty units from the snapshot leave their slots null.
         */
        private static ResolutionBoard from(BattleSnapshot snapshot) {
            ResolutionBoard board = new ResolutionBoard();
            for (BattleSnapshot.UnitView unit : snapshot.playerBoard()) {
                if (!unit.empty()) {
                    board.place(new ResolutionUnit(Owner.PLAYER, unit.lane(), unit.cardId(), unit.attack(), unit.health(), unit.maxHealth(), unit.sigils(), unit.statuses()));
                }
            }
            for (BattleSnapshot.UnitView unit : snapshot.enemyBoard()) {
                if (!unit.empty()) {
                    board.place(new ResolutionUnit(Owner.ENEMY, unit.lane(), unit.cardId(), unit.attack(), unit.health(), unit.maxHealth(), unit.sigils(), unit.statuses()));
                }
            }
            return board;
        }

        /**
         * Always four entries; empty lanes become UnitView.empty(lane).
         */
        private List<BattleSnapshot.UnitView> snapshot(Owner owner) {
            List<BattleSnapshot.UnitView> snapshot = new ArrayList<>();
            for (int lane = 0; lane < 4; lane++) {
                ResolutionUnit unit = unit(owner, lane);
                snapshot.add(unit == null ? BattleSnapshot.UnitView.empty(lane) : new BattleSnapshot.UnitView(lane, unit.cardId(), unit.attack(), unit.health(), unit.maxHealth(), false, unit.sigils(), unit.statuses()));
            }
            return snapshot;
        }

        /**
         * Out-of-range lanes return null, so neighbour loops such as applyExplosion can step past
         * the edges.
         */
        private ResolutionUnit unit(Owner owner, int lane) {
            if (lane < 0 || lane >= 4) {
                return null;
            }
            return units[owner.ordinal()][lane];
        }

        /**
         * Overwrites whatever sat in the unit's slot.
         */
        private void place(ResolutionUnit unit) {
            units[unit.owner().ordinal()][unit.lane()] = unit;
        }

        private void remove(Owner owner, int lane) {
            if (lane >= 0 && lane < 4) {
                units[owner.ordinal()][lane] = null;
            }
        }
    }

    /**
     * One replayed unit. Health, max health, sigils and statuses can change as events are applied.
     */
    private static final class ResolutionUnit {
        private final Owner owner;
        private final int lane;
        private final String cardId;
        private final int attack;
        private int maxHealth;
        private final List<String> sigils;
        private final Map<String, Integer> statuses;
        private int health;

        private ResolutionUnit(Owner owner, int lane, String cardId, int attack, int health, int maxHealth, List<String> sigils) {
            this(owner, lane, cardId, attack, health, maxHealth, sigils, List.of());
        }

        /**
         * Copies the sigils. Statuses with a null or blank id are dropped, and amounts are raised
         * to at least 1.
         */
        private ResolutionUnit(Owner owner, int lane, String cardId, int attack, int health, int maxHealth, List<String> sigils, List<BattleSnapshot.StatusIconView> statuses) {
            this.owner = owner;
            this.lane = lane;
            this.cardId = cardId;
            this.attack = attack;
            this.maxHealth = maxHealth;
            this.health = health;
            this.sigils = new ArrayList<>(sigils);
            this.statuses = new HashMap<>();
            for (BattleSnapshot.StatusIconView status : statuses) {
                if (status.id() != null && !status.id().isBlank()) {
                    this.statuses.put(status.id(), Math.max(1, status.amount()));
                }
            }
        }

        private Owner owner() {
            return owner;
        }

        private int lane() {
            return lane;
        }

        private String cardId() {
            return cardId;
        }

        private int attack() {
            return attack;
        }

        private int maxHealth() {
            return maxHealth;
        }

        private int health() {
            return health;
        }

        private boolean hasSigil(Sigil sigil) {
            return sigils.contains(sigil.name());
        }

        private List<String> sigils() {
            return List.copyOf(sigils);
        }

        private void addSigil(String sigil) {
            if (sigil != null && !sigil.isBlank() && !sigils.contains(sigil)) {
                sigils.add(sigil);
            }
        }

        /**
         * Only positive amounts are returned, in the map's iteration order.
         */
        private List<BattleSnapshot.StatusIconView> statuses() {
            List<BattleSnapshot.StatusIconView> result = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : statuses.entrySet()) {
                if (entry.getValue() > 0) {
                    result.add(new BattleSnapshot.StatusIconView(entry.getKey(), entry.getValue()));
                }
            }
            return result;
        }

        /**
         * Keeps the larger amount. Example: existing 2 plus a new 1 stays 2; an existing 1 plus a
         * new 3 becomes 3.
         */
        private void addStatus(String statusId, int amount) {
            if (statusId == null || statusId.isBlank()) {
                return;
            }
            statuses.put(statusId, Math.max(statuses.getOrDefault(statusId, 0), Math.max(1, amount)));
        }

        private void removeStatus(String statusId) {
            statuses.remove(statusId);
        }

        /**
         * Example: 2 becomes 1, and 1 or an absent status ends up removed.
         */
        private void tickStatus(String statusId) {
            int next = statuses.getOrDefault(statusId, 0) - 1;
            if (next <= 0) {
                statuses.remove(statusId);
            } else {
                statuses.put(statusId, next);
            }
        }

        private void setHealth(int health) {
            this.health = health;
        }

        private void setMaxHealth(int maxHealth) {
            this.maxHealth = maxHealth;
        }
    }

    /**
     * Everything needed to rebuild and tear down one player's board: position, theme, pre-arena
     * player state, the original blocks, and the bookkeeping for every spawned entity.
     */
    public static final class Arena {
        private final UUID owner;
        private final String worldKey;
        private final class_2338 origin;
        private final BattleTheme theme;
        private final class_1934 previousGameMode;
        private final double previousMaxHealth;
        private final float previousHealth;
        private final boolean bossArena;
        /**
         * State of every block this arena overwrote, first write per position only.
         */
        private final Map<class_2338, class_2680> originalBlocks = new HashMap<>();
        /**
         * Block entity data for those positions, loaded back after the blocks are restored.
         */
        private final Map<class_2338, class_2487> originalBlockEntities = new HashMap<>();
        /**
         * Clickable board units by entity id; only Player and Enemy rows are entered.
         */
        private final Map<UUID, TargetSlot> visualTargets = new HashMap<>();
        /**
         * Card id per visual entity, including incoming ones; "" for untracked ids.
         */
        private final Map<UUID, String> visualCardIds = new HashMap<>();
        /**
         * Unit entity id to its trait label id.
         */
        private final Map<UUID, UUID> visualTraitLabels = new HashMap<>();
        /**
         * Expiry world time per HUD label or visual fireball.
         */
        private final Map<UUID, Long> hudLabels = new HashMap<>();
        /**
         * Units, bosses, trait and lane labels; all cleared and rebuilt on every syncArena.
         */
        private final List<UUID> visualEntities = new ArrayList<>();
        /**
         * Barrel labels, HUD labels, warnings and fireballs; these survive syncArena.
         */
        private final List<UUID> labelEntities = new ArrayList<>();
        /**
         * Boss lane warning ids, also listed in labelEntities.
         */
        private final List<UUID> ghastFireballWarnings = new ArrayList<>();
        private class_3213 pressureBar;
        private EndTurnResolution resolution;
        /**
         * World time of the last status bar update, used by the 20-tick throttle.
         */
        private long lastStatusTick;

        /**
         * Non-forced form: bossArena depends on the run's current node.
         */
        public Arena(UUID owner, String worldKey, class_2338 origin, BattleTheme theme, class_1934 previousGameMode, double previousMaxHealth, float previousHealth) {
            this(owner, worldKey, origin, theme, previousGameMode, previousMaxHealth, previousHealth, false);
        }

        public Arena(UUID owner, String worldKey, class_2338 origin, BattleTheme theme, class_1934 previousGameMode, double previousMaxHealth, float previousHealth, boolean forceBossArena) {
            this.owner = owner;
            this.worldKey = worldKey;
            this.origin = origin;
            this.theme = theme;
            this.previousGameMode = previousGameMode;
            this.previousMaxHealth = previousMaxHealth;
            this.previousHealth = previousHealth;
            // Decided once here. Later changes to the run do not reshape an arena already built.
            this.bossArena = forceBossArena || isGhastBossArena(owner);
        }

        public UUID owner() {
            return owner;
        }

        public String worldKey() {
            return worldKey;
        }

        public class_2338 origin() {
            return origin;
        }

        public BattleTheme theme() {
            return theme;
        }

        public class_1934 previousGameMode() {
            return previousGameMode;
        }

        public double previousMaxHealth() {
            return previousMaxHealth;
        }

        public float previousHealth() {
            return previousHealth;
        }

        public boolean bossArena() {
            return bossArena;
        }

        /**
         * True exactly while an EndTurnResolution is attached.
         */
        public boolean isResolving() {
            return resolution != null;
        }

        public EndTurnResolution resolution() {
            return resolution;
        }

        public void setResolution(EndTurnResolution resolution) {
            this.resolution = resolution;
        }

        public void clearResolution() {
            this.resolution = null;
        }

        public class_3213 pressureBar() {
            return pressureBar;
        }

        public void setPressureBar(class_3213 pressureBar) {
            this.pressureBar = pressureBar;
        }

        public List<UUID> visualEntities() {
            return visualEntities;
        }

        /**
         * The card id is always recorded. The row name picks the side, and the lane is found from
         * the slot position; an unmatched slot records no target.
         */
        public void rememberVisualTarget(UUID entityId, String rowName, class_2338 slot, String cardId) {
            visualCardIds.put(entityId, cardId);
            if ("Player".equals(rowName)) {
                int lane = playerLaneAt(slot);
                if (lane >= 0) {
                    visualTargets.put(entityId, new TargetSlot(Owner.PLAYER, lane));
                }
            } else if ("Enemy".equals(rowName)) {
                int lane = enemyLaneAt(slot);
                if (lane >= 0) {
                    visualTargets.put(entityId, new TargetSlot(Owner.ENEMY, lane));
                }
            }
        }

        public TargetSlot visualTarget(UUID entityId) {
            return visualTargets.get(entityId);
        }

        public void clearVisualTargets() {
            visualTargets.clear();
            visualCardIds.clear();
        }

        /**
         * "" for unknown ids, so comparing with a real card id gives false.
         */
        public String visualCardId(UUID entityId) {
            return visualCardIds.getOrDefault(entityId, "");
        }

        public void rememberVisualTraitLabel(UUID entityId, UUID labelId) {
            visualTraitLabels.put(entityId, labelId);
        }

        public boolean hasVisualTraitLabel(UUID entityId) {
            return visualTraitLabels.containsKey(entityId);
        }

        public UUID removeVisualTraitLabel(UUID entityId) {
            return visualTraitLabels.remove(entityId);
        }

        public void clearVisualTraitLabels() {
            visualTraitLabels.clear();
        }

        /**
         * Returns the first tracked entity registered for that side and lane. It can be null even
         * when an id is tracked, if the world no longer has the entity.
         */
        public class_1297 findVisualEntity(class_3218 world, Owner owner, int lane) {
            for (UUID entityId : List.copyOf(visualEntities)) {
                TargetSlot slot = visualTargets.get(entityId);
                if (slot != null && slot.owner() == owner && slot.lane() == lane) {
                    return world.method_14190(entityId);
                }
            }
            return null;
        }

        /**
         * Drops the id from every lookup, but does not remove its trait label entity.
         */
        public void unregisterVisualEntity(UUID entityId) {
            visualTargets.remove(entityId);
            visualCardIds.remove(entityId);
            visualTraitLabels.remove(entityId);
            visualEntities.remove(entityId);
        }

        public List<UUID> labelEntities() {
            return labelEntities;
        }

        public Map<UUID, Long> hudLabels() {
            return hudLabels;
        }

        public void rememberHudLabel(UUID entityId, long expiresAt) {
            hudLabels.put(entityId, expiresAt);
        }

        public void forgetHudLabel(UUID entityId) {
            hudLabels.remove(entityId);
        }

        public void clearHudLabels() {
            hudLabels.clear();
        }

        public List<UUID> ghastFireballWarnings() {
            return ghastFireballWarnings;
        }

        public void rememberGhastFireballWarning(UUID labelId) {
            if (!ghastFireballWarnings.contains(labelId)) {
                ghastFireballWarnings.add(labelId);
            }
        }

        public void clearGhastFireballWarnings() {
            ghastFireballWarnings.clear();
        }

        public long lastStatusTick() {
            return lastStatusTick;
        }

        public void setLastStatusTick(long lastStatusTick) {
            this.lastStatusTick = lastStatusTick;
        }

        /**
         * putIfAbsent leaves the first recorded state untouched, and the block entity is saved
         * only the first time. Example: a floor position later overwritten by a border still
         * restores to the pre-arena block.
         */
        public void remember(class_3218 world, class_2338 pos) {
            if (originalBlocks.putIfAbsent(pos.method_10062(), world.method_8320(pos)) != null) {
                return;
            }
            rememberBlockEntity(world, pos, originalBlockEntities);
        }

        /**
         * Replays every recorded block, then its block entity data, and finally clears the records
         * and entity lists.
         */
        public void restore(class_3218 world) {
            for (Map.Entry<class_2338, class_2680> entry : originalBlocks.entrySet()) {
                // 35: notify neighbours and listeners, force the state
                world.method_8652(entry.getKey(), entry.getValue(), 35);
                restoreBlockEntity(world, entry.getKey(), originalBlockEntities.get(entry.getKey()));
            }
            originalBlocks.clear();
            originalBlockEntities.clear();
            visualTargets.clear();
            visualEntities.clear();
            labelEntities.clear();
            hudLabels.clear();
            ghastFireballWarnings.clear();
        }

        /**
         * True for any player, enemy or incoming slot block; the markers above them do not count
         * here.
         */
        public boolean containsSlot(class_2338 slot) {
            for (int lane = 0; lane < 4; lane++) {
                if (playerSlot(lane).equals(slot) || enemySlot(lane).equals(slot) || incomingSlot(lane).equals(slot)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Player lanes are checked first; null outside both rows.
         */
        public TargetSlot targetSlotAt(class_2338 pos) {
            int playerLane = playerLaneAt(pos);
            if (playerLane >= 0) {
                return new TargetSlot(Owner.PLAYER, playerLane);
            }
            int enemyLane = enemyLaneAt(pos);
            if (enemyLane >= 0) {
                return new TargetSlot(Owner.ENEMY, enemyLane);
            }
            return null;
        }

        /**
         * Returns -1 when the position matches no player slot column.
         */
        public int playerLaneAt(class_2338 pos) {
            for (int lane = 0; lane < 4; lane++) {
                if (matchesBoardSlot(pos, playerSlot(lane))) {
                    return lane;
                }
            }
            return -1;
        }

        /**
         * Returns -1 when the position matches no enemy slot column.
         */
        public int enemyLaneAt(class_2338 pos) {
            for (int lane = 0; lane < 4; lane++) {
                if (matchesBoardSlot(pos, enemySlot(lane))) {
                    return lane;
                }
            }
            return -1;
        }

        // A slot also matches the blocks stacked up to four above it.
        private boolean matchesBoardSlot(class_2338 pos, class_2338 slot) {
            for (int y = 0; y <= BOARD_INTERACTION_HEIGHT; y++) {
                if (slot.method_10086(y).equals(pos)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Player row at z 0. Example: lane 0 sits at origin x - 3, lane 3 at x + 3.
         */
        public class_2338 playerSlot(int lane) {
            return origin.method_10069(laneOffset(lane), 0, 0);
        }

        /**
         * Enemy row two blocks toward -z from the player row.
         */
        public class_2338 enemySlot(int lane) {
            return origin.method_10069(laneOffset(lane), 0, -2);
        }

        /**
         * Incoming row at z -4, behind the enemy row.
         */
        public class_2338 incomingSlot(int lane) {
            return origin.method_10069(laneOffset(lane), 0, -4);
        }

        /**
         * Centred on the boss row that buildArena lays only on boss arenas.
         */
        public class_2338 bossSlot() {
            return origin.method_10069(0, 0, -8);
        }

        /**
         * One block above the floor at z + 3, behind the player row, left of centre; sideBarrel
         * mirrors it to the right.
         */
        public class_2338 deckBarrel() {
            return origin.method_10069(-3, 1, 3);
        }

        public class_2338 sideBarrel() {
            return origin.method_10069(3, 1, 3);
        }

        /**
         * The bell stands between the two barrels, and handleArenaBlockUse checks it before the
         * barrels.
         */
        public class_2338 endTurnBell() {
            return origin.method_10069(0, 1, 3);
        }

        /**
         * Anchor for the "Incoming" label, just behind the incoming row.
         */
        public class_2338 incomingLabel() {
            return origin.method_10069(0, 1, -5);
        }

        /**
         * Anchor for the theme name label, between the player row and the barrels.
         */
        public class_2338 themeLabel() {
            return origin.method_10069(0, 1, 2);
        }

        // Lanes sit two blocks apart, centred on the origin.
        private int laneOffset(int lane) {
            // Example: lanes 0, 1, 2 and 3 give x offsets -3, -1, 1 and 3.
            return lane * 2 - 3;
        }
    }

}
