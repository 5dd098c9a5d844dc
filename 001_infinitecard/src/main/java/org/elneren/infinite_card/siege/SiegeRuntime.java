package org.elneren.infinite_card.siege;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

import org.elneren.infinite_card.InfiniteCardRuntime;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.expedition.ExpeditionRuntime;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.inventory.PlayerStateGuard;
import org.elneren.infinite_card.message.MessageBar;
import org.elneren.infinite_card.network.CardPoolNetworking;
import org.elneren.infinite_card.network.InfiniteCardNetworking;
import org.elneren.infinite_card.pvp.PvpRuntime;
import org.elneren.infinite_card.settings.CardGameMode;

public final class SiegeRuntime {
    private static final String ROLE_KEY = "InfiniteCardSiegeRole";

    private static final String CARD_ID_KEY = "InfiniteCardSiegeCardId";

    private static final String BLOCK_ID_KEY = "InfiniteCardSiegeBlockId";

    private static final String ROLE_START = "start";

    private static final String ROLE_INVITE = "invite";

    private static final String ROLE_OPPONENT = "opponent";

    private static final String ROLE_DECK = "deck";

    private static final String ROLE_WAREHOUSE = "warehouse";

    private static final String ROLE_RESULTS = "results";

    private static final String ROLE_GUIDE = "guide";

    private static final String ROLE_PARTY = "party";

    private static final String ROLE_MODE = "mode";

    private static final String ROLE_BUILD_BLOCK = "build_block";

    private static final String ROLE_CARD = "card";

    private static final String ROLE_POST = "post";

    private static final String ROLE_PICKAXE = "pickaxe";

    private static final String ROLE_READY = "ready";

    private static final String ROLE_COMMAND_SWORD = "command_sword";

    private static final String ROLE_BINDER = "binder";

    private static final String ROLE_STATUS = "status";

    private static final String STARTER_IDENTITY_GRANTED_KEY = "starterIdentityGranted";

    /**
     * 100 ticks is 5 seconds at 20 ticks per second.
     */
    private static final int ABANDON_CONFIRM_TICKS = 100;

    /**
     * 600 ticks is 30 seconds; invites store the absolute tick at which they expire.
     */
    private static final int INVITE_TIMEOUT_TICKS = 600;

    /**
     * 160 ticks is 8 seconds.
     */
    private static final int RESULT_TICKS = 160;

    private static final int ENEMY_VEX_ATTACK_INTERVAL_TICKS = 24;

    private static final int ENEMY_VEX_CORE_ATTACK_INTERVAL_TICKS = 40;

    private record PendingInvite(UUID challengerId, UUID targetId, int expiresAtTick) {}

    private record CardSpec(String id, class_1792 icon, class_1299<?> entityType, int cost, double health,
            double damage, double speed, int cooldownTicks, boolean tactical) {}

    /**
     * Insertion order is kept, so iteration visits sessions in start order.
     */
    private static final Map<UUID, SiegeSession> SESSIONS = new LinkedHashMap<>();

    /**
     * Every member maps to the same session object, so identity comparison tells whether two
     * players share a session.
     */
    private static final Map<UUID, SiegeSession> SESSION_BY_PLAYER = new HashMap<>();

    private static final Map<UUID, UUID> SELECTED_OPPONENT = new HashMap<>();

    private static final Map<UUID, PendingInvite> INVITES_BY_TARGET = new HashMap<>();

    private static final Map<UUID, String> LAST_RESULTS = new HashMap<>();

    private static final Set<UUID> REDUCED_DAMAGE_REENTRY = new HashSet<>();

    private static Map<UUID, net.minecraft.class_2487> SNAPSHOTS = new HashMap<>();

    private static Map<UUID, net.minecraft.class_2487> IDENTITY_SELECTIONS = new HashMap<>();

    private static Runnable snapshotDirty = () -> {};

    private static Runnable identityDirty = () -> {};

    private static boolean registered;

    private static final Map<String, CardSpec> CARDS = createCards();

    private SiegeRuntime() {}

    public static void register() {
        // Guards against registering every handler twice, which would run each event's logic
        // twice.
        if (registered) return;
        UseItemCallback.EVENT.register(SiegeRuntime::handleItemUse);
        UseBlockCallback.EVENT.register(SiegeRuntime::handleBlockUse);
        PlayerBlockBreakEvents.BEFORE.register(SiegeRuntime::handleBlockBreak);
        ServerTickEvents.END_SERVER_TICK.register(SiegeRuntime::tick);
        // Join and respawn handling is deferred onto the server thread's task queue rather than
        // run inside the event callback.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> server.execute(() -> handleJoin(handler.field_14140)));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> handleDisconnect(handler.field_14140, server.method_3780()));
        net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> newPlayer.method_5682().execute(() -> handleRespawn(newPlayer)));
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(SiegeRuntime::allowDamage);
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> handleLivingDeath(entity));
        ServerLifecycleEvents.SERVER_STOPPING.register(SiegeRuntime::persistAll);
        registered = true;
    }

    public static void useSnapshotBacking(Map<UUID,net.minecraft.class_2487> snapshots, Runnable dirtyCallback) {
        // A null map or callback becomes an empty map or no-op, so the rest of the class never
        // null-checks these.
        SNAPSHOTS = snapshots==null ? new HashMap<>() : snapshots;
        snapshotDirty = dirtyCallback==null ? () -> {} : dirtyCallback;
    }

    public static void useIdentityBacking(Map<UUID,net.minecraft.class_2487> identities, Runnable dirtyCallback) {
        IDENTITY_SELECTIONS = identities==null ? new HashMap<>() : identities;
        identityDirty = dirtyCallback==null ? () -> {} : dirtyCallback;
    }

    public static boolean isActive(UUID playerId) {
        // A stored snapshot alone counts as active, so a player with saved siege state but no live
        // session still reads as in a siege.
        return SESSION_BY_PLAYER.containsKey(playerId) || SNAPSHOTS.containsKey(playerId);
    }

    public static boolean isEngaged(UUID playerId) {
        return isActive(playerId)
                || (INVITES_BY_TARGET.containsKey(playerId) || INVITES_BY_TARGET.values().stream().anyMatch(invite -> invite.challengerId.equals(playerId)));
    }

    public static boolean isSiegeItem(class_1799 stack) { return !role(stack).isBlank(); }

    public static void syncHub(class_3222 player) {
        ensureStarterIdentityCard(player);
        // Players in a session get the active hotbar; everyone else gets the nine hub items in
        // slots 0 to 8, after siege, adventure and battle items are cleared.
        SiegeSession session = SESSION_BY_PLAYER.get(player.method_5667());
        if (session != null) {
            renderActiveHotbar(player, session);
            return;
        }
        clearSiegeItems(player);
        AdventureInventoryManager.removeAdventureItems(player);
        AdventureInventoryManager.removeBattleItems(player);
        player.method_31548().method_5447(0, item(net.minecraft.class_1802.field_8255, ROLE_START, text(player, "siege.hub.start"), text(player, "siege.hub.start_lore"), net.minecraft.class_124.field_1060));
        player.method_31548().method_5447(1, item(net.minecraft.class_1802.field_8371, ROLE_INVITE, text(player, "siege.hub.invite"), text(player, "siege.hub.invite_lore"), net.minecraft.class_124.field_1075));
        String opponent = selectedOpponentName(player);
        player.method_31548().method_5447(2, item(net.minecraft.class_1802.field_8575, ROLE_OPPONENT, text(player, "siege.hub.opponent", opponent), text(player, "siege.hub.opponent_lore"), net.minecraft.class_124.field_1054));
        player.method_31548().method_5447(3, item(net.minecraft.class_1802.field_8106, ROLE_DECK, text(player, "siege.hub.deck"), text(player, "siege.hub.deck_lore"), net.minecraft.class_124.field_1065));
        player.method_31548().method_5447(4, item(net.minecraft.class_1802.field_8466, "warehouse", text(player, "siege.hub.warehouse"), text(player, "siege.hub.warehouse_lore"), net.minecraft.class_124.field_1060));
        player.method_31548().method_5447(5, item(net.minecraft.class_1802.field_8674, ROLE_RESULTS, text(player, "siege.hub.results"), text(player, "siege.hub.results_lore"), net.minecraft.class_124.field_1080));
        player.method_31548().method_5447(6, item(net.minecraft.class_1802.field_8529, "guide", text(player, "siege.hub.guide"), text(player, "siege.hub.guide_lore"), net.minecraft.class_124.field_1075));
        player.method_31548().method_5447(7, partyItem(player));
        player.method_31548().method_5447(8, item(net.minecraft.class_1802.field_8557, "mode", text(player, "siege.hub.mode"), text(player, "siege.hub.mode_lore"), net.minecraft.class_124.field_1077));
        player.method_31548().method_5431();
    }

    public static void handlePlayerDeath(class_3222 player) {
        SiegeSession session = SESSION_BY_PLAYER.get(player.method_5667());
        if (session == null || session.phase == SiegePhase.RESULT) return;
        session.pendingRespawns.add(player.method_5667());
        // Each death spends one revive, and the run fails only once the count drops below zero.
        // With 1 revive left, the first death leaves 0 and is announced; the next makes it -1 and
        // finishes as FAILED. Deaths during RESULT are ignored.
        session.revivesRemaining--;
        if (session.revivesRemaining < 0) finish(session, "FAILED", "revives", player.method_5682().method_3780(), player.method_5682());
        else broadcast(session, player.method_5682(), "siege.message.revive_used", session.revivesRemaining);
        persist(session, player.method_5682());
    }

    private static class_1271<class_1799> handleItemUse(class_1657 player, class_1937 world, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        String role = role(stack);
        if (role.isBlank()) return class_1271.method_22430(stack);
        // The client only reports the use; role actions run once, on the server.
        if (world.method_8608()) return class_1271.method_29237(stack, true);
        if (player instanceof class_3222 serverPlayer) handleRole(serverPlayer, hand, stack, role, null);
        return class_1271.method_29237(stack, false);
    }

    private static class_1269 handleBlockUse(class_1657 player, class_1937 world, class_1268 hand, class_3965 hit) {
        class_1799 stack = player.method_5998(hand);
        String role = role(stack);
        if (role.isBlank()) {
            // On the server, a session player using a non-siege item on a block is refused with a
            // message. The interaction ends with the handled result instead of passing on.
            if (!world.method_8608() && player instanceof class_3222 serverPlayer && SESSION_BY_PLAYER.containsKey(serverPlayer.method_5667())) {
                MessageBar.error(serverPlayer, text(serverPlayer, "siege.message.interaction_locked"));
                return class_1269.field_5812;
            }
            return class_1269.field_5811;
        }
        if (world.method_8608()) return class_1269.field_5812;
        if (player instanceof class_3222 serverPlayer) handleRole(serverPlayer, hand, stack, role, hit);
        return class_1269.field_5812;
    }

    private static boolean handleBlockBreak(net.minecraft.class_1937 world, net.minecraft.class_1657 player, net.minecraft.class_2338 pos,
                                            net.minecraft.class_2680 state, net.minecraft.class_2586 blockEntity) {
        SiegeSession region = sessionAt(world, pos);
        // Outside every session region, breaking is left to normal rules.
        if (region == null) return true;
        if (!(player instanceof class_3222 sp)) return false;
        SiegeSession own = SESSION_BY_PLAYER.get(player.method_5667());
        // Only members of this region's own session may break, and only blocks they placed while
        // the phase allows construction. Players from other sessions are denied as well, compared
        // by session identity.
        if (own != region || !SiegeRules.canBreakPlacedBlock(region.phase.constructionAllowed(), region.placedBlocks.containsKey(pos))) {
            MessageBar.error(sp, text(sp, "siege.message.break_denied")); return false;
        }
        net.minecraft.class_2248 placed = region.placedBlocks.remove(pos);
        boolean intact = region.constructionDamage.getOrDefault(pos, 0.0D) <= 0.0D;
        region.constructionDamage.remove(pos);
        // The block is cleared here and the event is cancelled below, so the vanilla break never
        // runs for session regions. Stock is refunded only when no damage was recorded; a missing
        // damage entry counts as intact.
        world.method_8652(pos, net.minecraft.class_2246.field_10124.method_9564(), 3 | 32);
        if (intact) addBuildingStock(region, blockStockId(placed), 1);
        renderAll(region, sp.method_5682());
        persist(region, sp.method_5682());
        return false;
    }

    private static void handleRole(class_3222 player, class_1268 hand, class_1799 stack, String role, class_3965 hit) {
        if (!InfiniteCardRuntime.enabled()) {
            MessageBar.error(player, "Infinite Card is disabled.");
            return;
        }
        SiegeSession session = SESSION_BY_PLAYER.get(player.method_5667());
        switch (role) {
            case ROLE_START -> startSession(player, List.of(player));
            case ROLE_OPPONENT -> cycleOpponent(player);
            case ROLE_INVITE -> inviteSelected(player);
            case ROLE_PARTY -> handlePartyAction(player);
            case ROLE_DECK, ROLE_BINDER -> openDeck(player, session);
            case "warehouse" -> CardPoolNetworking.openFor(player);
            case ROLE_RESULTS -> showLastResult(player);
            case "guide" -> InfiniteCardNetworking.openGuideBook(player);
            case "mode" -> switchToNextMode(player);
            case "build_block" -> placeConstruction(player, session, stack, hit);
            case ROLE_CARD -> handleCard(player, session, stack, hit);
            case "post" -> moveNearestDefenderPost(player, session, hit);
            case "pickaxe" -> demolishPlacedBlock(player, session, hit);
            case "ready" -> ready(player, session);
            case ROLE_STATUS -> handleStatus(player, session);
            case "command_sword" -> {
            }
            default -> {}
        }
    }

    private static void startSession(class_3222 leader, List<class_3222> players) {
        // Every player is validated before any state changes, so one unavailable or identity-less
        // player aborts the start without enrolling anyone.
        for (class_3222 player : players) {
            if (!canStart(player, leader.method_51469())) {
                MessageBar.error(leader, text(leader, "siege.message.player_unavailable", player.method_5477().getString()));
                return;
            }
            if (selectedIdentity(player) == null) {
                MessageBar.error(leader, text(leader, "siege.identity.required", player.method_5477().getString()));
                return;
            }
        }
        class_2338 center = findSite(leader, players.size());
        if (center == null) { MessageBar.error(leader, text(leader, "siege.message.no_site")); return; }
        int now = leader.method_5682().method_3780();
        List<UUID> ids = players.stream().map(class_1297::method_5667).toList();
        SiegeSession session = new SiegeSession(UUID.randomUUID(), ids, leader.method_51469().method_27983(), center,
                center.method_10264(), leader.method_6051().method_43055(), now);
        for (class_3222 player : players) {
            // The return position, rotation and game mode are captured before the teleport and
            // mode change below, so they reflect where the player came from.
            session.returnStates.put(player.method_5667(), new SiegePlayerReturn(player.method_51469().method_27983(),
                    player.method_19538(), player.method_36454(), player.method_36455(), player.field_13974.method_14257()));
            session.identities.put(player.method_5667(), selectedIdentity(player));
            SESSIONS.put(session.sessionId, session);
            SESSION_BY_PLAYER.put(player.method_5667(), session);
            InfiniteCardServices.SETTINGS.setMode(player.method_5667(), CardGameMode.SIEGE);
            AdventureInventoryManager.removeAdventureItems(player);
            AdventureInventoryManager.removeBattleItems(player);
            player.method_7346();
            clearSiegeItems(player);
            PlayerStateGuard.enforceNow(player);
        }
        createOutpost(leader.method_51469(), session);
        createCoreBar(session, leader.method_5682());
        for (int index = 0; index < players.size(); index++) {
            class_3222 player = players.get(index);
            player.method_7336(net.minecraft.class_1934.field_9216);
            // Players are spread one block apart along x from the center, two blocks up: index 2
            // stands at center x + 2.5.
            player.method_14251(leader.method_51469(), center.method_10263() + 0.5 + index, center.method_10264() + 2.0,
                    center.method_10260() + 0.5, player.method_36454(), player.method_36455());
            player.method_6033(player.method_6063());
            player.method_7344().method_7580(20);
            player.method_7344().method_7581(20.0f);
            renderActiveHotbar(player, session);
        }
        broadcast(session, leader.method_5682(), "siege.message.started");
        persist(session, leader.method_5682());
    }

    private static boolean canStart(class_3222 player, class_3218 world) {
        // The player must already be in SIEGE mode, in the leader's world, and not held by a
        // siege, PvP engagement, expedition or state guard.
        return player.method_5805() && player.method_51469() == world
                && InfiniteCardServices.SETTINGS.mode(player.method_5667()) == CardGameMode.SIEGE
                && !SESSION_BY_PLAYER.containsKey(player.method_5667()) && !PvpRuntime.isEngaged(player.method_5667())
                && !ExpeditionRuntime.isActive(player.method_5667()) && !PlayerStateGuard.isGuarding(player);
    }

    private static class_2338 findSite(class_3222 leader, int playerCount) {
        class_3218 world = leader.method_51469();
        class_2338 origin = leader.method_24515();
        // At most 32 random candidates are tried; null means none passed and the caller reports
        // that no site was found.
        for (int attempt = 0; attempt < 32; attempt++) {
            double angle = leader.method_6051().method_43058() * Math.PI * 2.0;
            // nextInt(29) yields 0..28, so the site center lands 36 to 64 blocks from the leader
            // in a random direction.
            int distance = 36 + leader.method_6051().method_43048(29);
            int x = origin.method_10263() + (int) Math.round(Math.cos(angle) * distance);
            int z = origin.method_10260() + (int) Math.round(Math.sin(angle) * distance);
            int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
            boolean flat = true;
            // Only the first column that fails flatness is needed: break leaves the dz loop and
            // the "&& flat" test stops the dx loop. The floor checked is the block just below the
            // top, and it must be natural ground without a block entity.
            for (int dx = -12; dx <= 12 && flat; dx++) for (int dz = -12; dz <= 12; dz++) {
                int topY = world.method_8624(class_2902.class_2903.field_13203, x + dx, z + dz);
                class_2338 top = new class_2338(x + dx, topY - 1, z + dz);
                net.minecraft.class_2680 floor = world.method_8320(top);
                if (!isNaturalGround(floor) || world.method_8321(top) != null) { flat = false; break; }
                min = Math.min(min, topY); max = Math.max(max, topY);
            }
            // The 25x25 footprint may vary by at most 2 in top height; with tops between 64 and
            // 66, the center is placed at the highest, 66.
            if (!flat || max - min > 2) continue;
            class_2338 center = new class_2338(x, max, z);
            if (!world.method_24794(center.method_10086(8)) || overlapsSession(world, center)) continue;
            boolean clear = true;
            // Checks a 25x25 area from center height up 6 blocks. Every position must hold no
            // block entity and pass the air or secondary state test. One failing block rejects the
            // attempt.
            for (int dx = -12; dx <= 12 && clear; dx++) for (int dz = -12; dz <= 12 && clear; dz++) for (int y = 0; y <= 6; y++) {
                class_2338 check = center.method_10069(dx, y, dz);
                net.minecraft.class_2680 state = world.method_8320(check);
                if (world.method_8321(check) != null || (!state.method_26215() && !state.method_45474())) { clear = false; break; }
            }
            if (clear) return center;
        }

        return null;
    }

    private static boolean isNaturalGround(net.minecraft.class_2680 state) {
        return state.method_26164(net.minecraft.class_3481.field_29822) || state.method_26164(net.minecraft.class_3481.field_25806)
                || state.method_27852(net.minecraft.class_2246.field_10102) || state.method_27852(net.minecraft.class_2246.field_10534)
                || state.method_27852(net.minecraft.class_2246.field_10255) || state.method_27852(net.minecraft.class_2246.field_10460);
    }

    private static boolean overlapsSession(net.minecraft.class_3218 world, class_2338 center) {
        return SESSIONS.values().stream().anyMatch(session -> session.worldKey.equals(world.method_27983())
                && Math.abs(session.center.method_10263() - center.method_10263()) <= 26
                && Math.abs(session.center.method_10260() - center.method_10260()) <= 26);
    }

}
