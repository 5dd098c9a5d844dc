/*
 * Builds a temporary board in the world for a two-player PvP card duel, routes players' clicks on
 * it to PvpDuelManager actions, and puts the world and players back when the duel closes. register
 * hooks block-use, item-use and entity-attack callbacks that turn clicks on lane slots, barrels,
 * the bell, tool items and card entities into play, draw, end-turn, sacrifice, draw-offer and
 * surrender calls. tick builds the arena on demand, rebuilds card entities and inventories
 * whenever the session revision changes, and plays a timed lane-by-lane attack animation while a
 * TurnResolution is active. Each arena records every block it overwrites and each player's
 * inventory, position and game mode before changing them. close replays those records, and holds
 * restores for offline players until restorePending runs.
 */
package org.elneren.infinite_card.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3708;
import net.minecraft.class_3719;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.adventure.BattleTheme;
import org.elneren.infinite_card.battle.BattleSnapshot;
import org.elneren.infinite_card.battle.BoardUnit;
import org.elneren.infinite_card.battle.DrawSource;
import org.elneren.infinite_card.battle.Owner;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardStackData;
import org.elneren.infinite_card.card.CardType;
import org.elneren.infinite_card.inventory.InventoryItemLock;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.pvp.PvpActionResult;
import org.elneren.infinite_card.pvp.PvpDuelManager;
import org.elneren.infinite_card.pvp.PvpDuelSession;
import org.elneren.infinite_card.pvp.PvpDuelStatus;
import org.elneren.infinite_card.pvp.PvpPlayerState;
import org.elneren.infinite_card.pvp.PvpSide;

/**
 * Holds per-server duel state in three maps: arenas by session id, session id by player, and
 * restores waiting for offline players.
 */
public final class PvpArenaManager {
    /**
     * NBT key holding a hand card's index in the player's PvP hand, written by syncPlayerInventory
     * and read by handIndex to map a click back to the hand.
     */
    private static final String PVP_HAND_INDEX_KEY = "InfiniteCardPvpHandIndex";
    /**
     * NBT key naming which of the three tool items a stack is; pvpTool reads it.
     */
    private static final String PVP_TOOL_KEY = "InfiniteCardPvpTool";
    private static final String PVP_DRAW_TOOL = "offer_draw";
    private static final String PVP_SURRENDER_TOOL = "surrender";
    private static final String PVP_SACRIFICE_TOOL = "sacrifice";
    /**
     * The floor spans -5..5 on x and z around the origin, an 11 by 11 square whose outermost ring
     * uses a different block.
     */
    private static final int MIN_X = -5;
    private static final int MAX_X = 5;
    private static final int MIN_Z = -5;
    private static final int MAX_Z = 5;
    /**
     * Barriers sit one block outside the floor, at ±6, forming a 13 by 13 ring.
     */
    private static final int BARRIER_OFFSET = 6;
    private static final int CLEAR_HEIGHT = 4;
    /**
     * Hand cards 0..5 take hotbar slots 0..5; slots 6, 7 and 8 hold the draw-offer, surrender and
     * sacrifice tools.
     */
    private static final int HOTBAR_HAND_SLOTS = 6;
    private static final int DRAW_SLOT = 6;
    private static final int SURRENDER_SLOT = 7;
    private static final int SACRIFICE_SLOT = 8;
    /**
     * Each of the four lanes gets 10 animation ticks, so a resolution lasts 10 * 4 + 4 = 44 ticks;
     * the last 4 ticks are a pause before the board is reset.
     */
    private static final int ATTACK_STEP_TICKS = 10;
    private static final int RESOLUTION_TICKS = ATTACK_STEP_TICKS * 4 + 4;

    /**
     * Keyed by session id; an entry exists from ensureArena until close removes it.
     */
    private final Map<UUID, Arena> arenasBySession = new HashMap<>();
    /**
     * Lets player-driven callbacks find their arena; entries are added in ensureArena and
     * reconnect and removed in close.
     */
    private final Map<UUID, UUID> sessionByPlayer = new HashMap<>();
    /**
     * Inventory and return point for players who were offline when their duel closed, consumed by
     * restorePending.
     */
    private final Map<UUID, PendingRestore> pendingRestores = new HashMap<>();
    private boolean registered;

    /**
     * Guarded by the registered flag so repeated calls don't stack duplicate listeners on the same
     * events.
     */
    public void register(PvpDuelManager duels) {
        if (registered) return;
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // Client-side worlds and non-server players get field_5811 and are left untouched.
            if (world.method_8608() || !(player instanceof class_3222 serverPlayer)) return class_1269.field_5811;
            return handleBlockUse(duels, serverPlayer, hand, hitResult.method_17777());
        });
        UseItemCallback.EVENT.register((player, world, hand) -> {
            class_1799 stack = player.method_5998(hand);
            String tool = pvpTool(stack);
            // Only the draw-offer and surrender tools are handled here; the sacrifice tool works
            // through entity attacks, and any other item passes through.
            if (!PVP_DRAW_TOOL.equals(tool) && !PVP_SURRENDER_TOOL.equals(tool)) return class_1271.method_22430(stack);
            // On the client the tool use stops here; only the server copy of the event calls
            // handleExitToolUse.
            if (world.method_8608()) return class_1271.method_29237(stack, true);
            if (player instanceof class_3222 serverPlayer) handleExitToolUse(duels, serverPlayer, tool);
            return class_1271.method_29237(stack, false);
        });
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (world.method_8608() || !(player instanceof class_3222 serverPlayer)) return class_1269.field_5811;
            return handleEntityAttack(duels, serverPlayer, hand, entity);
        });
        registered = true;
    }

    /**
     * Does nothing unless the session is in battle, has no arena yet and both players are online,
     * so tick can call it every tick without side effects.
     */
    public void ensureArena(MinecraftServer server, PvpDuelSession session) {
        if (session.status() != PvpDuelStatus.IN_BATTLE || arenasBySession.containsKey(session.sessionId())) return;
        class_3222 sideA = player(server, session.player(PvpSide.SIDE_A));
        class_3222 sideB = player(server, session.player(PvpSide.SIDE_B));
        if (sideA == null || sideB == null) return;
        class_3218 world = sideA.method_51469();
        // The arena origin comes from side A's position, so the board is built wherever that
        // player stands.
        class_2338 origin = sideA.method_24515().method_10074();
        Arena arena = new Arena(session.sessionId(), world.method_27983().method_29177().toString(), origin);
        // Both snapshots are taken before buildArena, teleportToSeat or syncArena change blocks,
        // position, game mode or inventory, so close can put everything back.
        rememberPlayer(arena, PvpSide.SIDE_A, sideA);
        rememberPlayer(arena, PvpSide.SIDE_B, sideB);
        buildArena(world, arena, session);
        attachPressureBar(arena, sideA, sideB);
        // The arena and player mappings go in only after building, so callbacks fired during
        // construction find no arena and pass.
        arenasBySession.put(session.sessionId(), arena);
        sessionByPlayer.put(sideA.method_5667(), session.sessionId());
        sessionByPlayer.put(sideB.method_5667(), session.sessionId());
        teleportToSeat(sideA, world, arena, PvpSide.SIDE_A);
        teleportToSeat(sideB, world, arena, PvpSide.SIDE_B);
        syncArena(world, arena, session);
        updateParticipantModes(server, arena, session);
        sendActionBar(server, session);
        sideA.method_7353(class_2561.method_43470(text(sideA, "pvp.arena.ready")).method_27692(class_124.field_1075), false);
        sideB.method_7353(class_2561.method_43470(text(sideB, "pvp.arena.ready")).method_27692(class_124.field_1075), false);
    }

    /**
     * While a resolution runs, only the animation, bar and action bar advance; the early return
     * skips the revision check so card entities aren't rebuilt mid-animation.
     */
    public void tick(MinecraftServer server, PvpDuelSession session) {
        Arena arena = arenasBySession.get(session.sessionId());
        if (arena != null && arena.resolution() != null) {
            class_3218 world = findWorld(server, arena.worldKey());
            if (world != null) {
                protectCardVisuals(world, arena);
                tickResolution(server, world, arena, session);
                refreshPressureBar(server, arena, session);
                sendActionBar(server, session);
            }
            return;
        }
        // Outside a resolution, a session that has left battle is ignored here; tearing down is
        // left to close.
        if (session.status() != PvpDuelStatus.IN_BATTLE) return;
        ensureArena(server, session);
        arena = arenasBySession.get(session.sessionId());
        if (arena == null) return;
        class_3218 world = findWorld(server, arena.worldKey());
        if (world == null) return;
        protectCardVisuals(world, arena);
        // syncedRevision starts at -1, so an arena that was never synced rebuilds on the first
        // comparison; after that, only a changed session revision rebuilds entities and
        // inventories.
        if (arena.syncedRevision() != session.revision()) {
            syncArena(world, arena, session);
            updateParticipantModes(server, arena, session);
        }
        // HUD refresh is throttled to once per 20 server ticks; for example, with lastHudTick 100
        // it next refreshes at tick 120.
        if (server.method_3780() - arena.lastHudTick() >= 20L) {
            arena.setLastHudTick(server.method_3780());
            refreshPressureBar(server, arena, session);
            sendActionBar(server, session);
        }
    }

    /**
     * A player whose duel is over or has no arena instead gets any pending restore applied.
     */
    public void reconnect(class_3222 player, PvpDuelSession session) {
        Arena arena = arenasBySession.get(session.sessionId());
        if (arena == null || session.status() != PvpDuelStatus.IN_BATTLE) {
            restorePending(player);
            return;
        }
        class_3218 world = findWorld(player.method_5682(), arena.worldKey());
        PvpSide side = session.sideOf(player.method_5667());
        if (world == null || side == null) return;
        // Re-adds the player mapping, rebuilds their PvP inventory from session state and re-adds
        // them to the bar, since disconnect put their real inventory back.
        sessionByPlayer.put(player.method_5667(), session.sessionId());
        syncPlayerInventory(player, session.player(side), session);
        if (arena.pressureBar() != null) {
            arena.pressureBar().method_14088(player);
            arena.pressureBar().method_14091(true);
        }
        updateParticipantModes(player.method_5682(), arena, session);
        sendActionBar(player.method_5682(), session);
    }

    /**
     * Ignored if there's no arena or a resolution is already running. The session deadline is
     * pushed back by the 44 resolution ticks so the action timer doesn't run out during the
     * animation.
     */
    public void beginResolution(MinecraftServer server, PvpDuelSession session, PvpSide actingSide) {
        Arena arena = arenasBySession.get(session.sessionId());
        if (arena == null || arena.resolution() != null) return;
        session.delayActionDeadline(RESOLUTION_TICKS);
        arena.setResolution(new TurnResolution(actingSide));
        updateParticipantModes(server, arena, session);
    }

    /**
     * True between beginResolution and the tick on which tickResolution clears the resolution.
     */
    public boolean isResolving(UUID sessionId) {
        Arena arena = arenasBySession.get(sessionId);
        return arena != null && arena.resolution() != null;
    }

    public boolean isResolvingPlayer(UUID playerId) {
        Arena arena = arenaFor(playerId);
        return arena != null && arena.resolution() != null;
    }

    /**
     * Static so other code can recognise stacks this class creates: hand cards carry the
     * hand-index key and tools carry the tool key.
     */
    public static boolean isPvpRuntimeItem(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        return nbt != null && (nbt.method_10545(PVP_HAND_INDEX_KEY) || nbt.method_10545(PVP_TOOL_KEY));
    }

    /**
     * Puts back only the player's own inventory and game mode so they aren't saved while holding
     * runtime PvP items; the arena and position stay, and reconnect rebuilds the PvP inventory.
     */
    public void disconnect(class_3222 player) {
        Arena arena = arenaFor(player.method_5667());
        if (arena == null) return;
        for (PvpSide side : PvpSide.values()) {
            PlayerRestore restore = arena.playerRestore(side);
            if (restore != null && player.method_5667().equals(arena.playerId(side))) {
                restore.restoreInventoryAndMode(player);
                return;
            }
        }
    }

    /**
     * The arena is removed from the map first, so isResolving and arenaFor report nothing for this
     * session from here on. Card and label entities are removed before the recorded blocks are
     * written back.
     */
    public void close(MinecraftServer server, PvpDuelSession session) {
        Arena arena = arenasBySession.remove(session.sessionId());
        if (arena == null) return;
        class_3218 world = findWorld(server, arena.worldKey());
        if (world != null) {
            clearVisuals(world, arena);
            arena.restore(world);
        }
        if (arena.pressureBar() != null) {
            arena.pressureBar().method_14094();
            arena.pressureBar().method_14091(false);
        }
        for (PvpSide side : PvpSide.values()) {
            PlayerRestore restore = arena.playerRestore(side);
            if (restore == null) continue;
            // The player id comes from the session, and each mapping is dropped whether or not the
            // player is online.
            UUID playerId = session.player(side).playerId();
            sessionByPlayer.remove(playerId);
            class_3222 player = server.method_3760().method_14602(playerId);
            // Offline players can't be changed now, so their inventory and return point wait in
            // pendingRestores until restorePending runs for them.
            if (player == null) {
                pendingRestores.put(playerId, new PendingRestore(restore.returnPoint(), restore.inventory()));
            } else {
                restore.restore(player);
            }
        }
    }

    /**
     * Removes the pending entry, so each stored restore is applied at most once; the inventory
     * goes back before the player is moved and their game mode restored.
     */
    public void restorePending(class_3222 player) {
        PendingRestore restore = pendingRestores.remove(player.method_5667());
        if (restore == null) return;
        restore.inventory().restore(player);
        restore.returnPoint().restore(player);
    }

    /**
     * Click priority: a held card on a lane column plays or uses it; a non-item card aimed at the
     * opponent's lane gets a warning; then own barrels draw, the own bell ends the turn, and
     * opponent controls get a warning. Every early exit returns field_5811; handled paths return
     * field_5812.
     */
    private class_1269 handleBlockUse(PvpDuelManager duels, class_3222 player, class_1268 hand, class_2338 pos) {
        PvpDuelSession session = sessionFor(duels, player.method_5667());
        Arena arena = arenaFor(player.method_5667());
        if (session == null || arena == null || session.status() != PvpDuelStatus.IN_BATTLE) return class_1269.field_5811;
        PvpSide side = session.sideOf(player.method_5667());
        if (side == null) return class_1269.field_5811;
        class_1799 held = player.method_5998(hand);
        CardDefinition heldCard = CardStackData.getCard(held).orElse(null);
        if (heldCard != null) {
            // laneAt matches the slot block and the four blocks above it, so clicking a lane's
            // upper blocks also counts as clicking the lane.
            int ownLane = arena.laneAt(side, pos);
            int opponentLane = arena.laneAt(side.opponent(), pos);
            // Only ITEM cards may target an opponent lane; own and opponent slots are two z
            // positions apart, so at most one lane index is non-negative.
            if (ownLane >= 0 || (heldCard.type() == CardType.ITEM && opponentLane >= 0)) {
                // A held card with no hand-index tag gives -1 and becomes a failure result instead
                // of a duel call.
                int handIndex = handIndex(held);
                PvpActionResult result = handIndex < 0
                        ? PvpActionResult.failure("That PvP hand item is stale. The inventory will be refreshed.")
                        : heldCard.type() == CardType.ITEM
                        ? duels.useItem(player.method_5667(), handIndex, ownLane >= 0 ? side.owner() : side.opponent().owner(), ownLane >= 0 ? ownLane : opponentLane)
                        : duels.play(player.method_5667(), handIndex, ownLane);
                reportAction(player, result);
                // The arena is resynced after every attempt, including failures.
                syncAfterAction(player.method_5682(), session, arena);
                if (result.success()) player.method_17356(class_3417.field_14667, class_3419.field_15248, 0.8F, 1.1F);
                return class_1269.field_5812;
            }
            if (opponentLane >= 0) {
                player.method_7353(class_2561.method_43470(text(player, "pvp.arena.own_side")), true);
                return class_1269.field_5812;
            }
        }
        // Only the clicking player's own barrels count; deck draws play at pitch 1.0 and side-deck
        // draws at 1.18.
        DrawSource source = arena.drawSourceAt(side, pos);
        if (source != null) {
            PvpActionResult result = duels.draw(player.method_5667(), source);
            reportAction(player, result);
            syncAfterAction(player.method_5682(), session, arena);
            if (result.success()) player.method_17356(class_3417.field_17481, class_3419.field_15248, 0.9F, source == DrawSource.DECK ? 1.0F : 1.18F);
            return class_1269.field_5812;
        }
        if (arena.endTurnBell(side).equals(pos)) {
            PvpActionResult result = duels.endTurn(player);
            reportAction(player, result);
            syncAfterAction(player.method_5682(), session, arena);
            if (result.success()) player.method_17356(class_3417.field_17265, class_3419.field_15248, 0.9F, 1.0F);
            return class_1269.field_5812;
        }
        if (arena.isOpponentControl(side, pos)) {
            player.method_7353(class_2561.method_43470(text(player, "pvp.arena.own_controls")), true);
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }

    /**
     * Only entities registered as card visuals are handled; any other entity passes with
     * field_5811.
     */
    private class_1269 handleEntityAttack(PvpDuelManager duels, class_3222 player, class_1268 hand, class_1297 entity) {
        PvpDuelSession session = sessionFor(duels, player.method_5667());
        Arena arena = arenaFor(player.method_5667());
        if (session == null || arena == null || session.status() != PvpDuelStatus.IN_BATTLE) return class_1269.field_5811;
        SlotRef slot = arena.visualSlot(entity.method_5667());
        if (slot == null) return class_1269.field_5811;
        // A hit on a card entity with anything other than the sacrifice tool returns field_5812
        // without calling the duel manager.
        if (!isSacrificeTool(player.method_5998(hand))) return class_1269.field_5812;
        PvpSide side = session.sideOf(player.method_5667());
        // Players may sacrifice only units on their own side.
        if (side == null || slot.side() != side) {
            player.method_7353(class_2561.method_43470(text(player, "pvp.arena.own_sacrifice")), true);
            return class_1269.field_5812;
        }
        PvpActionResult result = duels.sacrifice(player.method_5667(), slot.lane());
        reportAction(player, result);
        syncAfterAction(player.method_5682(), session, arena);
        if (result.success()) player.method_17356(class_3417.field_15016, class_3419.field_15248, 0.8F, 0.85F);
        return class_1269.field_5812;
    }

    private void handleExitToolUse(PvpDuelManager duels, class_3222 player, String tool) {
        PvpDuelSession session = sessionFor(duels, player.method_5667());
        Arena arena = arenaFor(player.method_5667());
        if (session == null || arena == null || session.status() != PvpDuelStatus.IN_BATTLE) return;
        // The draw tool offers a draw; the surrender tool, the only other tool that reaches here,
        // surrenders.
        PvpActionResult result = PVP_DRAW_TOOL.equals(tool) ? duels.offerDraw(player) : duels.surrender(player);
        reportAction(player, result);
        syncAfterAction(player.method_5682(), session, arena);
        if (result.success()) {
            if (PVP_DRAW_TOOL.equals(tool)) {
                player.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 0.7F, 1.15F);
            } else {
                player.method_17356(class_3417.field_15008, class_3419.field_15248, 0.7F, 0.85F);
            }
        }
    }

    /**
     * During a resolution the world is not resynced, so the entities being animated stay in place;
     * tickResolution resyncs once the animation ends.
     */
    private void syncAfterAction(MinecraftServer server, PvpDuelSession session, Arena arena) {
        if (arena.resolution() != null) {
            sendActionBar(server, session);
            return;
        }
        class_3218 world = findWorld(server, arena.worldKey());
        if (world != null) syncArena(world, arena, session);
        sendActionBar(server, session);
    }

    /**
     * Iterates a copy of the id list; entities that can't be found in the world are skipped.
     */
    private void protectCardVisuals(class_3218 world, Arena arena) {
        for (UUID entityId : List.copyOf(arena.cardVisuals())) {
            class_1297 entity = world.method_14190(entityId);
            if (entity == null) continue;
            BattleArenaManager.protectDetachedCardVisual(entity);
        }
    }

    /**
     * The tick count picks the lane and the step within it: tick 23 gives lane 2, local tick 3.
     * Ticks 40..43 give lane 4, which animates nothing and serves as the closing pause.
     */
    private void tickResolution(MinecraftServer server, class_3218 world, Arena arena, PvpDuelSession session) {
        TurnResolution resolution = arena.resolution();
        if (resolution == null) return;
        int lane = resolution.tick() / ATTACK_STEP_TICKS;
        int localTick = resolution.tick() % ATTACK_STEP_TICKS;
        if (lane < 4) animateLaneAttack(world, arena, resolution.actingSide(), lane, localTick);
        resolution.advance();
        // When the count reaches 44, entities go back to their slots, the resolution is cleared
        // and the board is resynced before modes are updated, so the next active player is seated
        // against the current board.
        if (resolution.tick() < RESOLUTION_TICKS) return;
        resetCardVisualPositions(world, arena);
        arena.clearResolution();
        syncArena(world, arena, session);
        updateParticipantModes(server, arena, session);
    }

    /**
     * A lane with no attacker entity stays idle for its 10 ticks. Within a lane, local tick 1
     * starts the attack, tick 4 plays the impact if a defender exists, and tick 7 plays the
     * recovery.
     */
    private void animateLaneAttack(class_3218 world, Arena arena, PvpSide actingSide, int lane, int localTick) {
        class_1297 attacker = arena.visualEntity(world, actingSide, lane);
        if (attacker == null) return;
        class_2338 origin = arena.slot(actingSide, lane);
        class_2338 target = arena.slot(actingSide.opponent(), lane);
        class_1297 defender = arena.visualEntity(world, actingSide.opponent(), lane);
        String cardId = arena.visualCardId(attacker.method_5667());
        if (localTick == 1) BattleArenaManager.animateDetachedAttackStart(world, cardId, origin, target, attacker, defender != null, false, BattleTheme.PLAINS, true);
        // The impact offset's sign depends on the acting side: -0.08 when side A attacks, 0.08
        // when side B does.
        if (localTick == 4 && defender != null) BattleArenaManager.animateDetachedImpact(world, defender, actingSide == PvpSide.SIDE_A ? -0.08 : 0.08);
        if (localTick == 7) BattleArenaManager.animateDetachedAttackRecover(world, cardId, attacker, origin, actingSide == PvpSide.SIDE_A ? 180.0F : 0.0F);
    }

    /**
     * Moves every card entity back above its slot block, 1.05 up and centred, with side A at yaw
     * 180 and side B at yaw 0, matching how syncArena spawns them.
     */
    private void resetCardVisualPositions(class_3218 world, Arena arena) {
        for (PvpSide side : PvpSide.values()) {
            for (int lane = 0; lane < 4; lane++) {
                class_1297 entity = arena.visualEntity(world, side, lane);
                if (entity == null) continue;
                class_2338 slot = arena.slot(side, lane);
                entity.method_5808(slot.method_10263() + 0.5, slot.method_10264() + 1.05, slot.method_10260() + 0.5, side == PvpSide.SIDE_A ? 180.0F : 0.0F, 0.0F);
            }
        }
    }

    /**
     * The active side, outside a resolution, is seated in game mode field_9216; everyone else goes
     * to field_9219 and is moved to their side's observer view at pitch 55. Each change happens
     * only when the current mode differs, so repeated calls don't keep teleporting players.
     */
    private void updateParticipantModes(MinecraftServer server, Arena arena, PvpDuelSession session) {
        boolean resolving = arena.resolution() != null;
        for (PvpSide side : PvpSide.values()) {
            class_3222 player = server.method_3760().method_14602(session.player(side).playerId());
            if (player == null) continue;
            class_3218 world = findWorld(server, arena.worldKey());
            if (world == null) continue;
            if (!resolving && session.status() == PvpDuelStatus.IN_BATTLE && session.activeSide() == side) {
                if (player.field_13974.method_14257() != class_1934.field_9216) {
                    teleportToSeat(player, world, arena, side);
                    player.method_17356(class_3417.field_19344, class_3419.field_15248, 0.3F, 1.35F);
                }
            } else if (player.field_13974.method_14257() != class_1934.field_9219) {
                player.method_7336(class_1934.field_9219);
                class_2338 view = arena.observerView(side);
                player.method_14251(world, view.method_10263() + 0.5, view.method_10264(), view.method_10260() + 0.5, side == PvpSide.SIDE_A ? 180.0F : 0.0F, 55.0F);
                player.method_17356(class_3417.field_14703, class_3419.field_15248, 0.3F, 1.55F);
            }
        }
    }

    /**
     * Every block write goes through setBlock, so each position's original state is recorded
     * before it's replaced. The floor is built first, then four clear layers above it, then the
     * barrier ring, lane slots with a block on top of each, controls and name labels.
     */
    private void buildArena(class_3218 world, Arena arena, PvpDuelSession session) {
        class_2338 origin = arena.origin();
        for (int x = MIN_X; x <= MAX_X; x++) {
            for (int z = MIN_Z; z <= MAX_Z; z++) {
                class_2338 floor = origin.method_10069(x, 0, z);
                for (int y = 1; y <= CLEAR_HEIGHT; y++) setBlock(world, arena, floor.method_10086(y), class_2246.field_10124.method_9564());
                boolean border = x == MIN_X || x == MAX_X || z == MIN_Z || z == MAX_Z;
                // Floor positions on the outer ring get one block and the inner 9 by 9 gets
                // another.
                setBlock(world, arena, floor, border ? class_2246.field_28892.method_9564() : class_2246.field_10458.method_9564());
            }
        }
        buildBarriers(world, arena);
        for (int lane = 0; lane < 4; lane++) {
            setBlock(world, arena, arena.slot(PvpSide.SIDE_A, lane), class_2246.field_10248.method_9564());
            setBlock(world, arena, arena.slot(PvpSide.SIDE_B, lane), class_2246.field_10227.method_9564());
            setBlock(world, arena, arena.slot(PvpSide.SIDE_A, lane).method_10084(), class_2246.field_10433.method_9564());
            setBlock(world, arena, arena.slot(PvpSide.SIDE_B, lane).method_10084(), class_2246.field_9977.method_9564());
        }
        buildControls(world, arena, session, PvpSide.SIDE_A);
        buildControls(world, arena, session, PvpSide.SIDE_B);
        // Side A's name label is at z +2 and side B's at z -2, two blocks above the origin, each
        // in its side's colour.
        spawnBoardLabel(world, arena, origin.method_10069(0, 2, 2), class_2561.method_43470(playerName(world.method_8503(), session, PvpSide.SIDE_A)).method_27692(class_124.field_1075));
        spawnBoardLabel(world, arena, origin.method_10069(0, 2, -2), class_2561.method_43470(playerName(world.method_8503(), session, PvpSide.SIDE_B)).method_27692(class_124.field_1065));
    }

    /**
     * Builds a 3-high ring around the 13 by 13 square: the x loops cover the full z = ±6 rows,
     * corners included, and the z loops run only -5..5 so corners aren't written twice. That is 48
     * columns, or 144 blocks.
     */
    private void buildBarriers(class_3218 world, Arena arena) {
        class_2680 barrier = class_2246.field_10499.method_9564();
        for (int y = 1; y <= 3; y++) {
            for (int x = -BARRIER_OFFSET; x <= BARRIER_OFFSET; x++) {
                setBlock(world, arena, arena.origin().method_10069(x, y, -BARRIER_OFFSET), barrier);
                setBlock(world, arena, arena.origin().method_10069(x, y, BARRIER_OFFSET), barrier);
            }
            for (int z = -BARRIER_OFFSET + 1; z <= BARRIER_OFFSET - 1; z++) {
                setBlock(world, arena, arena.origin().method_10069(-BARRIER_OFFSET, y, z), barrier);
                setBlock(world, arena, arena.origin().method_10069(BARRIER_OFFSET, y, z), barrier);
            }
        }
    }

    /**
     * Each side's controls sit at z ±4, one block up: deck barrel at x -3 for A or 3 for B, side
     * barrel mirrored, bell at x 0. Names and labels use that side's player language.
     */
    private void buildControls(class_3218 world, Arena arena, PvpDuelSession session, PvpSide side) {
        class_2350 facing = side == PvpSide.SIDE_A ? class_2350.field_11043 : class_2350.field_11035;
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(session.player(side).playerId());
        class_2680 barrel = class_2246.field_16328.method_9564().method_11657(class_3708.field_16320, facing);
        setBlock(world, arena, arena.deckBarrel(side), barrel);
        setBlock(world, arena, arena.sideBarrel(side), barrel);
        setBlock(world, arena, arena.endTurnBell(side), class_2246.field_16332.method_9564());
        nameBarrel(world, arena.deckBarrel(side), InfiniteCardTexts.t(language, "barrel.main_deck"));
        nameBarrel(world, arena.sideBarrel(side), InfiniteCardTexts.t(language, "barrel.side_deck"));
        class_124 sideColor = side == PvpSide.SIDE_A ? class_124.field_1075 : class_124.field_1065;
        spawnBoardLabel(world, arena, arena.deckBarrel(side).method_10084(), class_2561.method_43470(InfiniteCardTexts.t(language, "label.main_deck")).method_27692(sideColor));
        spawnBoardLabel(world, arena, arena.sideBarrel(side).method_10084(), class_2561.method_43470(InfiniteCardTexts.t(language, "label.side_deck")).method_27692(sideColor));
        spawnBoardLabel(world, arena, arena.endTurnBell(side).method_10084(), class_2561.method_43470(InfiniteCardTexts.t(language, "label.end_turn")).method_27692(class_124.field_1054));
    }

    /**
     * Falls back to the side's enum name when the player is offline.
     */
    private String playerName(MinecraftServer server, PvpDuelSession session, PvpSide side) {
        class_3222 player = server.method_3760().method_14602(session.player(side).playerId());
        return player == null ? side.name() : player.method_5477().getString();
    }

    /**
     * Names the block entity only when one of type class_3719 is at the position; otherwise does
     * nothing.
     */
    private void nameBarrel(class_3218 world, class_2338 pos, String name) {
        if (world.method_8321(pos) instanceof class_3719 barrel) {
            barrel.method_17488(class_2561.method_43470(name));
            barrel.method_5448();
        }
    }

    /**
     * Rebuilds all card entities from the board state each time rather than updating them, then
     * rewrites both players' inventories and the bar. The revision is stored last, so tick sees
     * the arena as current only once everything above is done.
     */
    private void syncArena(class_3218 world, Arena arena, PvpDuelSession session) {
        clearCardVisuals(world, arena);
        for (PvpSide side : PvpSide.values()) {
            Owner owner = side.owner();
            float yaw = side == PvpSide.SIDE_A ? 180.0F : 0.0F;
            for (int lane = 0; lane < 4; lane++) {
                BoardUnit unit = session.board().get(owner, lane).orElse(null);
                if (unit == null) continue;
                // Each unit's label is built in its owner's language, from the unit's card id,
                // effective attack, health and active statuses.
                class_2561 label = BattleArenaManager.detachedUnitNameText(InfiniteCardServices.LANGUAGES.language(session.player(side).playerId()), unit.card().id(), unit.effectiveAttack(session.board()), unit.health(), BattleSnapshot.activeStatuses(unit));
                // A final copy of the loop index is needed for the lambda that records the spawned
                // entity.
                final int visualLane = lane;
                BattleArenaManager.spawnDetachedCardVisual(world, arena.slot(side, lane), unit.card().id(), label, yaw).ifPresent(entity -> arena.rememberCardVisual(entity.method_5667(), side, visualLane, unit.card().id()));
            }
        }
        for (PvpSide side : PvpSide.values()) {
            class_3222 player = world.method_8503().method_3760().method_14602(session.player(side).playerId());
            if (player != null) syncPlayerInventory(player, session.player(side), session);
        }
        refreshPressureBar(world.method_8503(), arena, session);
        arena.setSyncedRevision(session.revision());
    }

    /**
     * Every slot is emptied, then the hand is written, then the three tools go into slots 6..8,
     * overwriting anything in them.
     */
    private void syncPlayerInventory(class_3222 player, PvpPlayerState state, PvpDuelSession session) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) player.method_31548().method_5447(slot, class_1799.field_8037);
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        // Hand cards beyond the hotbar slots continue in the main inventory, after the hotbar.
        int overflowSlot = HOTBAR_HAND_SLOTS + 3;
        for (int handIndex = 0; handIndex < state.hand().size(); handIndex++) {
            int inventorySlot = handIndex < HOTBAR_HAND_SLOTS ? handIndex : overflowSlot++;
            // Hand cards that would fall past the last inventory slot are not given to the player.
            if (inventorySlot >= player.method_31548().method_5439()) break;
            class_1799 card = CardStackData.createStack(state.hand().get(handIndex), 1, language);
            // The hand index is stored on the stack so a later click can be mapped back to this
            // card in the hand.
            card.method_7948().method_10569(PVP_HAND_INDEX_KEY, handIndex);
            player.method_31548().method_5447(inventorySlot, card);
        }
        player.method_31548().method_5447(DRAW_SLOT, createDrawTool(language));
        player.method_31548().method_5447(SURRENDER_SLOT, createSurrenderTool(language));
        player.method_31548().method_5447(SACRIFICE_SLOT, createSacrificeTool(language));
        // A selected slot outside 0..8 is reset to 0.
        if (player.method_31548().field_7545 < 0 || player.method_31548().field_7545 > 8) player.method_31548().field_7545 = 0;
        player.method_31548().method_5431();
        player.field_7512.method_7623();
    }

    /**
     * Each tool stack carries its tool id under the tool key and is locked with InventoryItemLock;
     * the three creators differ only in item, text key, colour and id.
     */
    private class_1799 createDrawTool(InfiniteCardLanguage language) {
        class_1799 stack = new class_1799(class_1802.field_8539);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "pvp.arena.draw_tool")).method_27692(class_124.field_1068));
        stack.method_7948().method_10582(PVP_TOOL_KEY, PVP_DRAW_TOOL);
        InventoryItemLock.lock(stack);
        return stack;
    }

    private class_1799 createSurrenderTool(InfiniteCardLanguage language) {
        class_1799 stack = new class_1799(class_1802.field_8586);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "pvp.arena.surrender_tool")).method_27692(class_124.field_1061));
        stack.method_7948().method_10582(PVP_TOOL_KEY, PVP_SURRENDER_TOOL);
        InventoryItemLock.lock(stack);
        return stack;
    }

    private class_1799 createSacrificeTool(InfiniteCardLanguage language) {
        class_1799 stack = new class_1799(class_1802.field_8475);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "pvp.arena.sacrifice_tool")).method_27692(class_124.field_1061));
        stack.method_7948().method_10582(PVP_TOOL_KEY, PVP_SACRIFICE_TOOL);
        InventoryItemLock.lock(stack);
        return stack;
    }

    /**
     * Creates one bar shared by both players; the "PvP" title is replaced on the first refresh.
     */
    private void attachPressureBar(Arena arena, class_3222 sideA, class_3222 sideB) {
        class_3213 bar = new class_3213(class_2561.method_43470("PvP"), class_1259.class_1260.field_5786, class_1259.class_1261.field_5791);
        bar.method_14088(sideA);
        bar.method_14088(sideB);
        bar.method_14091(true);
        arena.setPressureBar(bar);
    }

    /**
     * Positive pressure counts for side A and negative for side B: pressure -3 shows 0 for A and 3
     * for B. The title is built in side A's language only, though both players see it.
     */
    private void refreshPressureBar(MinecraftServer server, Arena arena, PvpDuelSession session) {
        class_3213 bar = arena.pressureBar();
        if (bar == null) return;
        int pressure = session.pressure();
        int sideA = Math.max(0, pressure);
        int sideB = Math.max(0, -pressure);
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(session.player(PvpSide.SIDE_A).playerId());
        bar.method_5413(class_2561.method_43470(InfiniteCardTexts.t(language, "pvp.arena.bossbar", session.round(), playerName(server, session, session.activeSide()), sideA, sideB)));
        BattleArenaManager.stylePressureBar(bar, pressure, 10);
        bar.method_14091(true);
    }

    /**
     * The phase shown is resolving first, then your action for the active side, otherwise
     * observing. The line is coloured field_1060 only for the active player outside a resolution.
     */
    private void sendActionBar(MinecraftServer server, PvpDuelSession session) {
        for (PvpSide side : PvpSide.values()) {
            PvpPlayerState state = session.player(side);
            class_3222 player = server.method_3760().method_14602(state.playerId());
            if (player == null) continue;
            boolean active = session.activeSide() == side;
            boolean resolving = isResolving(session.sessionId());
            String phase = text(player, resolving ? "pvp.arena.resolving" : active ? "pvp.arena.your_action" : "pvp.arena.observing");
            String draw = state.needsDraw() ? text(player, "pvp.arena.draw_required") : "";
            player.method_7353(class_2561.method_43470(text(player, "pvp.arena.hud", session.round(), phase, state.materials(), state.maxMaterials(), state.sacrifices(), draw)).method_27692(!resolving && active ? class_124.field_1060 : class_124.field_1080), true);
        }
    }

    /**
     * Spawns a name-only class_1531 centred on the block and records it in staticVisuals, so only
     * close removes it; card resyncs leave it alone.
     */
    private void spawnBoardLabel(class_3218 world, Arena arena, class_2338 pos, class_2561 text) {
        var label = new class_1531(world, pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        label.method_5665(text);
        label.method_5880(true);
        label.method_5648(true);
        label.method_5684(true);
        label.method_5875(true);
        label.method_5803(true);
        // Armor stand flags: small, no base plate, marker.
        label.method_5841().method_12778(class_1531.field_7107, (byte) 25);
        world.method_8649(label);
        arena.staticVisuals().add(label.method_5667());
    }

    /**
     * Also drops the slot and card-id maps, so visualSlot and visualEntity find nothing until the
     * next spawn pass.
     */
    private void clearCardVisuals(class_3218 world, Arena arena) {
        clearEntities(world, arena.cardVisuals());
        arena.clearVisualSlots();
    }

    private void clearVisuals(class_3218 world, Arena arena) {
        clearCardVisuals(world, arena);
        clearEntities(world, arena.staticVisuals());
    }

    /**
     * Entities that can't be found are skipped, but all ids are cleared regardless.
     */
    private void clearEntities(class_3218 world, List<UUID> entityIds) {
        for (UUID entityId : List.copyOf(entityIds)) {
            class_1297 entity = world.method_14190(entityId);
            if (entity != null) entity.method_31472();
        }
        entityIds.clear();
    }

    /**
     * Captures the player's current position, game mode and full inventory under their side.
     */
    private void rememberPlayer(Arena arena, PvpSide side, class_3222 player) {
        arena.rememberPlayer(side, new PlayerRestore(ReturnPoint.from(player), InventorySnapshot.from(player)));
        arena.rememberPlayerId(side, player.method_5667());
    }

    /**
     * The seat is one block above the origin at z +3 for A and -3 for B. The game mode is set
     * before the teleport.
     */
    private void teleportToSeat(class_3222 player, class_3218 world, Arena arena, PvpSide side) {
        class_2338 seat = arena.seat(side);
        float yaw = side == PvpSide.SIDE_A ? 180.0F : 0.0F;
        if (player.field_13974.method_14257() != class_1934.field_9216) player.method_7336(class_1934.field_9216);
        player.method_14251(world, seat.method_10263() + 0.5, seat.method_10264(), seat.method_10260() + 0.5, yaw, 20.0F);
    }

    /**
     * remember keeps only the first state seen at a position, so a position written several times
     * is still restored to its state before the arena.
     */
    private void setBlock(class_3218 world, Arena arena, class_2338 pos, class_2680 state) {
        arena.remember(world, pos);
        // 35 = notify neighbors and listeners, skip drops.
        world.method_8652(pos, state, 35);
    }

    /**
     * Two lookups: player to session id, then session id to arena; null if either is missing.
     */
    private Arena arenaFor(UUID playerId) { UUID sessionId = sessionByPlayer.get(playerId); return sessionId == null ? null : arenasBySession.get(sessionId); }

    private PvpDuelSession sessionFor(PvpDuelManager duels, UUID playerId) { return duels.sessionFor(playerId).orElse(null); }

    private class_3222 player(MinecraftServer server, PvpPlayerState state) { return server.method_3760().method_14602(state.playerId()); }

    /**
     * Returns -1 for stacks without NBT or without the hand-index key.
     */
    private int handIndex(class_1799 stack) { return stack.method_7985() && stack.method_7969().method_10545(PVP_HAND_INDEX_KEY) ? stack.method_7969().method_10550(PVP_HAND_INDEX_KEY) : -1; }

    /**
     * Returns "" for stacks without NBT, which matches none of the tool ids.
     */
    private static String pvpTool(class_1799 stack) { return stack.method_7985() ? stack.method_7969().method_10558(PVP_TOOL_KEY) : ""; }

    private boolean isSacrificeTool(class_1799 stack) { return PVP_SACRIFICE_TOOL.equals(pvpTool(stack)); }

    private void reportAction(class_3222 player, PvpActionResult result) { player.method_7353(class_2561.method_43470("[PvP] " + result.message()).method_27692(result.success() ? class_124.field_1060 : class_124.field_1061), false); }

    private static String text(class_3222 player, String key, Object... args) { return InfiniteCardTexts.t(InfiniteCardServices.LANGUAGES.language(player.method_5667()), key, args); }

    /**
     * Returns null when the key doesn't parse as an identifier or the server has no such world.
     */
    private static class_3218 findWorld(MinecraftServer server, String worldKey) { class_2960 id = class_2960.method_12829(worldKey); if (id == null) return null; return server.method_3847(class_5321.method_29179(class_7924.field_41223, id)); }

    /**
     * Holds one duel's layout, recorded original blocks, player restores and card-entity
     * bookkeeping. Layout positions are offsets from the origin, with side A toward positive z and
     * side B toward negative z.
     */
    private static final class Arena {
        private final UUID sessionId;
        private final String worldKey;
        private final class_2338 origin;
        /**
         * Original block states and block-entity data, filled by remember and replayed by restore.
         */
        private final Map<class_2338, class_2680> originalBlocks = new HashMap<>();
        private final Map<class_2338, class_2487> originalBlockEntities = new HashMap<>();
        private final Map<PvpSide, PlayerRestore> playerRestores = new HashMap<>();
        private final Map<PvpSide, UUID> playerIds = new HashMap<>();
        /**
         * Two-way link between card entities and lane slots, plus each entity's card id; cleared
         * together in clearVisualSlots.
         */
        private final Map<UUID, SlotRef> visualSlots = new HashMap<>();
        private final Map<SlotRef, UUID> visualEntitiesBySlot = new HashMap<>();
        private final Map<UUID, String> visualCardIds = new HashMap<>();
        private final List<UUID> cardVisuals = new ArrayList<>();
        private final List<UUID> staticVisuals = new ArrayList<>();
        private class_3213 pressureBar;
        private TurnResolution resolution;
        /**
         * -1 makes the first revision comparison in tick trigger a sync.
         */
        private int syncedRevision = -1;
        private long lastHudTick;

        private Arena(UUID sessionId, String worldKey, class_2338 origin) {
            this.sessionId = sessionId;
            this.worldKey = worldKey;
            this.origin = origin;
        }

        private String worldKey() { return worldKey; }

        private class_2338 origin() { return origin; }

        /**
         * Lanes 0..3 map to x = -3, -1, 1, 3; for example lane 2 on side A is origin + (1, 0, 1).
         */
        private class_2338 slot(PvpSide side, int lane) { int x = -3 + (lane * 2); return origin.method_10069(x, 0, side == PvpSide.SIDE_A ? 1 : -1); }

        /**
         * Returns the lane whose slot column, from the slot up to four blocks above, contains pos,
         * or -1; e.g. origin + (1, 1, 1) gives lane 2 for side A.
         */
        private int laneAt(PvpSide side, class_2338 pos) { for (int lane = 0; lane < 4; lane++) { class_2338 slot = slot(side, lane); for (int y = 0; y <= 4; y++) if (slot.method_10086(y).equals(pos)) return lane; } return -1; }

        private class_2338 seat(PvpSide side) { return origin.method_10069(0, 1, side == PvpSide.SIDE_A ? 3 : -3); }

        /**
         * Seven blocks above the origin, one block behind the seat on the same side.
         */
        private class_2338 observerView(PvpSide side) { return origin.method_10069(0, 7, side == PvpSide.SIDE_A ? 4 : -4); }

        private class_2338 deckBarrel(PvpSide side) { int x = side == PvpSide.SIDE_A ? -3 : 3; return origin.method_10069(x, 1, side == PvpSide.SIDE_A ? 4 : -4); }

        private class_2338 sideBarrel(PvpSide side) { int x = side == PvpSide.SIDE_A ? 3 : -3; return origin.method_10069(x, 1, side == PvpSide.SIDE_A ? 4 : -4); }

        private class_2338 endTurnBell(PvpSide side) { return origin.method_10069(0, 1, side == PvpSide.SIDE_A ? 4 : -4); }

        /**
         * null when pos is neither of this side's barrels.
         */
        private DrawSource drawSourceAt(PvpSide side, class_2338 pos) { if (deckBarrel(side).equals(pos)) return DrawSource.DECK; if (sideBarrel(side).equals(pos)) return DrawSource.SIDE; return null; }

        private boolean isOpponentControl(PvpSide side, class_2338 pos) { PvpSide opponent = side.opponent(); return deckBarrel(opponent).equals(pos) || sideBarrel(opponent).equals(pos) || endTurnBell(opponent).equals(pos); }

        /**
         * First write wins: once a position is recorded, later calls leave the saved state alone.
         */
        private void remember(class_3218 world, class_2338 pos) {
            class_2338 key = pos.method_10062();
            if (originalBlocks.containsKey(key)) return;
            originalBlocks.put(key, world.method_8320(pos));
            BattleArenaManager.rememberBlockEntity(world, pos, originalBlockEntities);
        }

        /**
         * Writes each saved state back with the same flags setBlock used, then its block-entity
         * data. Both maps are emptied afterwards, so a second call changes nothing.
         */
        private void restore(class_3218 world) {
            for (Map.Entry<class_2338, class_2680> entry : originalBlocks.entrySet()) {
                world.method_8652(entry.getKey(), entry.getValue(), 35);
                BattleArenaManager.restoreBlockEntity(world, entry.getKey(), originalBlockEntities.get(entry.getKey()));
            }
            originalBlocks.clear();
            originalBlockEntities.clear();
        }

        private void rememberPlayer(PvpSide side, PlayerRestore restore) { playerRestores.put(side, restore); }

        private void rememberPlayerId(PvpSide side, UUID playerId) { playerIds.put(side, playerId); }

        private UUID playerId(PvpSide side) { return playerIds.get(side); }

        private PlayerRestore playerRestore(PvpSide side) { return playerRestores.get(side); }

        /**
         * Records the entity in the id list and in every lookup map, so later clicks and animation
         * steps can resolve it.
         */
        private void rememberCardVisual(UUID entityId, PvpSide side, int lane, String cardId) { cardVisuals.add(entityId); SlotRef slot = new SlotRef(side, lane); visualSlots.put(entityId, slot); visualEntitiesBySlot.put(slot, entityId); visualCardIds.put(entityId, cardId); }

        private SlotRef visualSlot(UUID entityId) { return visualSlots.get(entityId); }

        private void clearVisualSlots() { visualSlots.clear(); visualEntitiesBySlot.clear(); visualCardIds.clear(); }

        /**
         * Entities without a recorded card get "".
         */
        private String visualCardId(UUID entityId) { return visualCardIds.getOrDefault(entityId, ""); }

        private class_1297 visualEntity(class_3218 world, PvpSide side, int lane) { UUID entityId = visualEntitiesBySlot.get(new SlotRef(side, lane)); return entityId == null ? null : world.method_14190(entityId); }

        private List<UUID> cardVisuals() { return cardVisuals; }

        private List<UUID> staticVisuals() { return staticVisuals; }

        private class_3213 pressureBar() { return pressureBar; }

        private void setPressureBar(class_3213 pressureBar) { this.pressureBar = pressureBar; }

        private TurnResolution resolution() { return resolution; }

        private void setResolution(TurnResolution resolution) { this.resolution = resolution; }

        private void clearResolution() { this.resolution = null; }

        private int syncedRevision() { return syncedRevision; }

        private void setSyncedRevision(int syncedRevision) { this.syncedRevision = syncedRevision; }

        private long lastHudTick() { return lastHudTick; }

        private void setLastHudTick(long lastHudTick) { this.lastHudTick = lastHudTick; }
    }

    /**
     * Record equality lets a fresh SlotRef(side, lane) act as a key in visualEntitiesBySlot.
     */
    private record SlotRef(PvpSide side, int lane) {
    }

    /**
     * Counts ticks from 0 up to RESOLUTION_TICKS for the side that just acted.
     */
    private static final class TurnResolution {
        private final PvpSide actingSide;
        private int tick;

        private TurnResolution(PvpSide actingSide) { this.actingSide = actingSide; }

        private PvpSide actingSide() { return actingSide; }

        private int tick() { return tick; }

        private void advance() { tick++; }
    }

    /**
     * restore puts back the inventory and then the position and game mode; restoreInventoryAndMode
     * leaves the player where they are.
     */
    private record PlayerRestore(ReturnPoint returnPoint, InventorySnapshot inventory) {
        private void restore(class_3222 player) { inventory.restore(player); returnPoint.restore(player); }

        private void restoreInventoryAndMode(class_3222 player) { inventory.restore(player); returnPoint.restoreGameMode(player); }
    }

    private record PendingRestore(ReturnPoint returnPoint, InventorySnapshot inventory) {
    }

    /**
     * from copies every stack, and restore copies them again, so the snapshot isn't altered by
     * what happens to the restored stacks. Slots past the snapshot's size are emptied, and the
     * selected slot is clamped to 0..8.
     */
    private record InventorySnapshot(List<class_1799> items, int selectedSlot) {
        private static InventorySnapshot from(class_3222 player) {
            List<class_1799> items = new ArrayList<>(player.method_31548().method_5439());
            for (int slot = 0; slot < player.method_31548().method_5439(); slot++) items.add(player.method_31548().method_5438(slot).method_7972());
            return new InventorySnapshot(items, player.method_31548().field_7545);
        }

        private void restore(class_3222 player) {
            for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
                class_1799 restored = slot < items.size() ? items.get(slot).method_7972() : class_1799.field_8037;
                player.method_31548().method_5447(slot, restored);
            }
            player.method_31548().field_7545 = Math.max(0, Math.min(8, selectedSlot));
            player.method_31548().method_5431();
            player.field_7512.method_7623();
        }
    }

    private record ReturnPoint(String worldKey, double x, double y, double z, float yaw, float pitch, class_1934 gameMode) {
        private static ReturnPoint from(class_3222 player) { return new ReturnPoint(player.method_51469().method_27983().method_29177().toString(), player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), player.method_36455(), player.field_13974.method_14257()); }

        /**
         * The game mode goes back first; the teleport is skipped if the saved world can't be
         * found.
         */
        private void restore(class_3222 player) { restoreGameMode(player); class_3218 world = findWorld(player.method_5682(), worldKey); if (world != null) player.method_14251(world, x, y, z, yaw, pitch); }

        private void restoreGameMode(class_3222 player) { if (player.field_13974.method_14257() != gameMode) player.method_7336(gameMode); }
    }
}
