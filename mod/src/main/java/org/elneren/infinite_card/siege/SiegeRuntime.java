/*
 * Runs Siege Mode sessions on the server. Hub hotbar items pick an opponent and send invites.
 * Starting a session builds an outpost near the leader, then moves the session from construction
 * phases through three defended waves to a result phase and cleanup. The Fabric callbacks attached
 * in register route item use, block use and breaking, damage, deaths, joins, disconnects, respawns
 * and the end-of-tick pass into handlers. Those handlers find the session through
 * SESSION_BY_PLAYER or by scanning each session's defender and enemy maps. All live state is held
 * in static maps shared by every handler. persist writes a relative-tick NBT copy of a session
 * into SNAPSHOTS for each remaining member, and handleJoin later either rebuilds the session from
 * that copy or just returns the player when the copy is a cleanupComplete record.
 */
package org.elneren.infinite_card.siege;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1277;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_1613;
import net.minecraft.class_1634;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2399;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3917;
import net.minecraft.class_3965;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.class_7225;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.elneren.infinite_card.InfiniteCardRuntime;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.card.CardType;
import org.elneren.infinite_card.expedition.ExpeditionRuntime;
import org.elneren.infinite_card.gui.InfiniteCardScreenMarker;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.inventory.InventoryItemLock;
import org.elneren.infinite_card.inventory.PlayerStateGuard;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.message.MessageBar;
import org.elneren.infinite_card.network.CardPoolNetworking;
import org.elneren.infinite_card.network.InfiniteCardNetworking;
import org.elneren.infinite_card.persistence.InfiniteCardPersistence;
import org.elneren.infinite_card.pvp.PvpRuntime;
import org.elneren.infinite_card.settings.CardGameMode;

/**
 * Runtime authority for every active Siege Mode session.
 *
 * Active sessions keyed by session id. Insertion order is kept, but persistAll copies the values
 * into a HashSet, so that order is not used there.
 *
 * Holds every live siege session in memory. It rebuilds a session from stored NBT when a listed
 * player joins, or tears the stored state down and sends its players back.
 */
public final class SiegeRuntime {
    /**
     * NBT key holding the role string that item() and mark() write on every hotbar stack this
     * class builds. role() reads it back. A stack without it yields an empty role, which the item,
     * block and sync code all treat as "not a siege item".
     */
    private static final String ROLE_KEY = "InfiniteCardSiegeRole";

    /**
     * Card id written by cardItem. handleCard looks it up in CARDS, and a missing or unknown id
     * makes the use do nothing.
     */
    private static final String CARD_ID_KEY = "InfiniteCardSiegeCardId";

    /**
     * Stock id written by buildingItem: one of cobblestone, oak_planks, oak_fence or ladder.
     * placeConstruction maps it back to a block with blockForStockId and to the matching
     * buildingStock counter.
     */
    private static final String BLOCK_ID_KEY = "InfiniteCardSiegeBlockId";

    /**
     * ROLE_START through ROLE_MODE fill the nine hub slots in syncHub. The remaining roles appear
     * only on the session hotbar, which also reuses ROLE_RESULTS in the result phase. Each value
     * is matched by a case in handleRole.
     */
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

    /**
     * Flag stored inside a player's IDENTITY_SELECTIONS entry once the starter check has run.
     * ensureStarterIdentityCard returns early when it is set. selectedIdentity and
     * setSelectedIdentity carry it over when they rewrite the entry, so the starter copy is
     * considered at most once per stored entry.
     */
    private static final String STARTER_IDENTITY_GRANTED_KEY = "starterIdentityGranted";

    /**
     * Window for the second status-item click. handleStatus arms a deadline at now + 100, and a
     * click at or before that tick finishes the session as ABANDONED.
     */
    private static final int ABANDON_CONFIRM_TICKS = 100;

    /**
     * Invite lifetime. An invite sent at tick 1000 gets expiresAtTick 1600. Both expireInvites and
     * handlePartyAction use a strict greater-than, so it can still be accepted at 1600 and is
     * dropped at 1601.
     */
    private static final int INVITE_TIMEOUT_TICKS = 600;

    /**
     * Length of the RESULT phase. finish sets phaseEndsTick to now + 160, and tick calls cleanup
     * once that tick is reached.
     */
    private static final int RESULT_TICKS = 160;

    /**
     * Enemy vexes hit their target only on ticks where (tick + uuid hash) mod 24 is 0. Vexes with
     * different hashes therefore attack on different ticks instead of together.
     */
    private static final int ENEMY_VEX_ATTACK_INTERVAL_TICKS = 24;

    /**
     * Core-damage cadence for enemy vexes in tickEnemies. Other enemies use 20.
     */
    private static final int ENEMY_VEX_CORE_ATTACK_INTERVAL_TICKS = 40;

    /**
     * One outstanding invite, stored in INVITES_BY_TARGET under targetId. inviteSelected refuses
     * busy players, so each player is on at most one invite, either as target or as challenger.
     */
    private record PendingInvite(UUID challengerId, UUID targetId, int expiresAtTick) {}

    /**
     * Static card stats. The two tactical cards have a null entityType and zero stats and go
     * through useTactical. The other cards spawn defenders with these attribute bases, a
     * command-point cost and a cooldown in ticks.
     */
    private record CardSpec(String id, class_1792 icon, class_1299<?> entityType, int cost, double health,
            double damage, double speed, int cooldownTicks, boolean tactical) {}

    /**
     * Iterated by tick, overlapsSession, sessionForEntity and sessionAt. tick walks a copy because
     * finish followed by cleanup removes entries during the pass.
     */
    private static final Map<UUID, SiegeSession> SESSIONS = new LinkedHashMap<>();

    /**
     * Maps each member to their session. expireDisconnectedPlayers removes departed members, and
     * cleanup removes a mapping only when it still points at the ending session. Presence here
     * locks plain block use in handleBlockUse and switches syncHub to the session hotbar.
     */
    private static final Map<UUID, SiegeSession> SESSION_BY_PLAYER = new HashMap<>();

    /**
     * Opponent each player has cycled to with the opponent item. inviteSelected reads it, and
     * syncHub shows the name. The target is looked up again each time, so an entry for a player
     * who went offline just reads as no selection.
     */
    private static final Map<UUID, UUID> SELECTED_OPPONENT = new HashMap<>();

    /**
     * Pending invites keyed by the invited player. Finding a player's outgoing invite means
     * scanning the values, as isEngaged, handlePartyAction and partyItem do.
     */
    private static final Map<UUID, PendingInvite> INVITES_BY_TARGET = new HashMap<>();

    /**
     * Last result summary per player, written by finish and shown by the results item. It is held
     * only in memory and is cleared when the server stops.
     */
    private static final Map<UUID, String> LAST_RESULTS = new HashMap<>();

    /**
     * Ids of zombie defenders whose reduced damage is being re-applied inside allowDamage. While
     * an id is present the reduction step is skipped, so the nested damage call passes once
     * instead of being reduced again.
     */
    private static final Set<UUID> REDUCED_DAMAGE_REENTRY = new HashSet<>();

    /**
     * Per-player stored session NBT. An entry is either a full copy written by persist or a small
     * cleanupComplete record telling handleJoin to return the player. Any entry makes isActive
     * true even when no live session exists.
     */
    private static Map<UUID, net.minecraft.class_2487> SNAPSHOTS = new HashMap<>();

    /**
     * Per-player identity choice together with the starter-granted flag. Every write here is
     * followed by identityDirty and InfiniteCardPersistence.markDirty.
     */
    private static Map<UUID, net.minecraft.class_2487> IDENTITY_SELECTIONS = new HashMap<>();

    /**
     * Change callbacks for the two backing maps. They stay no-ops until useSnapshotBacking and
     * useIdentityBacking install real ones.
     */
    private static Runnable snapshotDirty = () -> {};

    private static Runnable identityDirty = () -> {};

    /**
     * Keeps register from attaching the listeners a second time.
     */
    private static boolean registered;

    /**
     * Built once when the class loads. Its insertion order fixes the slot order of the deck screen
     * and of SiegeDeckInventory.specs.
     */
    private static final Map<String, CardSpec> CARDS = createCards();

    private SiegeRuntime() {}

    public static void register() {
        // Every listener is attached once per process; later calls return here.
        if (registered) return;
        UseItemCallback.EVENT.register(SiegeRuntime::handleItemUse);
        UseBlockCallback.EVENT.register(SiegeRuntime::handleBlockUse);
        PlayerBlockBreakEvents.BEFORE.register(SiegeRuntime::handleBlockBreak);
        ServerTickEvents.END_SERVER_TICK.register(SiegeRuntime::tick);
        // Join handling is queued with server.execute, so it runs as a later server task rather
        // than inside the join event. Disconnect handling runs inline with the tick read at that
        // moment.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> server.execute(() -> handleJoin(handler.field_14140)));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> handleDisconnect(handler.field_14140, server.method_3780()));
        // The respawn work is likewise queued on the new player's server before handleRespawn
        // moves or restores them.
        net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> newPlayer.method_5682().execute(() -> handleRespawn(newPlayer)));
        // allowDamage can cancel hits between entities of one session. The AFTER_DEATH listener
        // settles defender refunds and enemy rewards through handleLivingDeath.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(SiegeRuntime::allowDamage);
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> handleLivingDeath(entity));
        // Stopping writes every live session to SNAPSHOTS, so the next start can rebuild each one
        // when a member joins.
        ServerLifecycleEvents.SERVER_STOPPING.register(SiegeRuntime::persistAll);
        // Live sessions belong to the server that stopped. Another save opened in the same process
        // starts without them, and this one gets them back from its snapshots.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // Snapshots and identity selections are left in place because they belong to the
            // backing maps installed per save.
            SESSIONS.clear();
            SESSION_BY_PLAYER.clear();
            SELECTED_OPPONENT.clear();
            INVITES_BY_TARGET.clear();
            LAST_RESULTS.clear();
        });
        registered = true;
    }

    /**
     * The given map is used as is, not copied, so every later write goes straight into the
     * caller's storage. A null map falls back to a fresh in-memory map, and a null callback to a
     * no-op.
     */
    public static void useSnapshotBacking(Map<UUID,net.minecraft.class_2487> snapshots, Runnable dirtyCallback) {
        SNAPSHOTS = snapshots==null ? new HashMap<>() : snapshots;
        snapshotDirty = dirtyCallback==null ? () -> {} : dirtyCallback;
    }

    /**
     * Same contract as useSnapshotBacking, for identity selections.
     */
    public static void useIdentityBacking(Map<UUID,net.minecraft.class_2487> identities, Runnable dirtyCallback) {
        IDENTITY_SELECTIONS = identities==null ? new HashMap<>() : identities;
        identityDirty = dirtyCallback==null ? () -> {} : dirtyCallback;
    }

    /**
     * Also true while only a stored snapshot exists, including a cleanupComplete record still
     * waiting to return the player. Other modes can use this to treat the player as busy until
     * that restore has happened.
     */
    public static boolean isActive(UUID playerId) {
        return SESSION_BY_PLAYER.containsKey(playerId) || SNAPSHOTS.containsKey(playerId);
    }

    /**
     * Also true while the player holds an incoming invite or is the challenger on any pending one.
     * cycleOpponent, inviteSelected and switchToNextMode use this to skip or refuse busy players.
     */
    public static boolean isEngaged(UUID playerId) {
        return isActive(playerId)
                || (INVITES_BY_TARGET.containsKey(playerId) || INVITES_BY_TARGET.values().stream().anyMatch(invite -> invite.challengerId.equals(playerId)));
    }

    /**
     * Any stack with a non-blank role tag counts, whichever slot or phase it came from.
     */
    public static boolean isSiegeItem(class_1799 stack) { return !role(stack).isBlank(); }

    /**
     * Rebuilds the nine hub slots for a player outside any session. A player still in a session
     * gets the session hotbar instead. Invite and opponent changes call this again so the party
     * and opponent items match the new state.
     */
    public static void syncHub(class_3222 player) {
        // Runs before any early return, so even a player in a session gets the one-time starter
        // identity check.
        ensureStarterIdentityCard(player);
        SiegeSession session = SESSION_BY_PLAYER.get(player.method_5667());
        if (session != null) {
            renderActiveHotbar(player, session);
            return;
        }
        // Siege, adventure and battle items are stripped first. Slots 0 to 8 are then overwritten,
        // so stale role items cannot survive in other slots.
        clearSiegeItems(player);
        AdventureInventoryManager.removeAdventureItems(player);
        AdventureInventoryManager.removeBattleItems(player);
        player.method_31548().method_5447(0, item(net.minecraft.class_1802.field_8255, ROLE_START, text(player, "siege.hub.start"), text(player, "siege.hub.start_lore"), net.minecraft.class_124.field_1060));
        player.method_31548().method_5447(1, item(net.minecraft.class_1802.field_8371, ROLE_INVITE, text(player, "siege.hub.invite"), text(player, "siege.hub.invite_lore"), net.minecraft.class_124.field_1075));
        // Reads SELECTED_OPPONENT through a fresh player lookup, so an offline selection shows the
        // "no opponent" text.
        String opponent = selectedOpponentName(player);
        player.method_31548().method_5447(2, item(net.minecraft.class_1802.field_8575, ROLE_OPPONENT, text(player, "siege.hub.opponent", opponent), text(player, "siege.hub.opponent_lore"), net.minecraft.class_124.field_1054));
        player.method_31548().method_5447(3, item(net.minecraft.class_1802.field_8106, ROLE_DECK, text(player, "siege.hub.deck"), text(player, "siege.hub.deck_lore"), net.minecraft.class_124.field_1065));
        player.method_31548().method_5447(4, item(net.minecraft.class_1802.field_8466, ROLE_WAREHOUSE, text(player, "siege.hub.warehouse"), text(player, "siege.hub.warehouse_lore"), net.minecraft.class_124.field_1060));
        player.method_31548().method_5447(5, item(net.minecraft.class_1802.field_8674, ROLE_RESULTS, text(player, "siege.hub.results"), text(player, "siege.hub.results_lore"), net.minecraft.class_124.field_1080));
        player.method_31548().method_5447(6, item(net.minecraft.class_1802.field_8529, ROLE_GUIDE, text(player, "siege.hub.guide"), text(player, "siege.hub.guide_lore"), net.minecraft.class_124.field_1075));
        // Slot 7 follows the invite state through partyItem: accept, cancel or idle.
        player.method_31548().method_5447(7, partyItem(player));
        player.method_31548().method_5447(8, item(net.minecraft.class_1802.field_8557, ROLE_MODE, text(player, "siege.hub.mode"), text(player, "siege.hub.mode_lore"), net.minecraft.class_124.field_1077));
        player.method_31548().method_5431();
    }

    /**
     * Called from outside this class on a player's death. Each death queues a respawn and spends
     * one revive. With 2 revives left, three deaths leave 1, then 0, then -1, and only the third
     * finishes the session as FAILED. Deaths during RESULT are ignored.
     */
    public static void handlePlayerDeath(class_3222 player) {
        SiegeSession session = SESSION_BY_PLAYER.get(player.method_5667());
        if (session == null || session.phase == SiegePhase.RESULT) return;
        // Being in pendingRespawns is what lets handleRespawn later put this player into the
        // revive flow instead of ignoring the respawn.
        session.pendingRespawns.add(player.method_5667());
        session.revivesRemaining--;
        if (session.revivesRemaining < 0) finish(session, "FAILED", "revives", player.method_5682().method_3780(), player.method_5682());
        else broadcast(session, player.method_5682(), "siege.message.revive_used", session.revivesRemaining);
        persist(session, player.method_5682());
    }

    /**
     * Stacks without a role pass straight through. When method_8608 holds, a tagged stack reports
     * its result without acting. Otherwise the role is dispatched with no block hit, so
     * block-aimed roles see hit == null and fall back to their hint or deck paths.
     */
    private static class_1271<class_1799> handleItemUse(class_1657 player, class_1937 world, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        String role = role(stack);
        if (role.isBlank()) return class_1271.method_22430(stack);
        if (world.method_8608()) return class_1271.method_29237(stack, true);
        if (player instanceof class_3222 serverPlayer) handleRole(serverPlayer, hand, stack, role, null);
        return class_1271.method_29237(stack, false);
    }

    /**
     * Two separate jobs. A session member who uses a block with a non-siege stack is refused with
     * an error, so blocks in the arena can only be worked through siege items. A siege item's role
     * is dispatched with the hit result, and the interaction is consumed whether or not the action
     * succeeded.
     */
    private static class_1269 handleBlockUse(class_1657 player, class_1937 world, class_1268 hand, class_3965 hit) {
        class_1799 stack = player.method_5998(hand);
        String role = role(stack);
        if (role.isBlank()) {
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

    /**
     * Returning false cancels the break. Breaks outside every arena box pass untouched. Inside
     * one, the breaker must be a member of that same session, and SiegeRules.canBreakPlacedBlock
     * must accept the pair of construction allowed and cell placed. The block is then cleared by
     * this code itself, and its stock is refunded only if it had taken no breach damage.
     */
    private static boolean handleBlockBreak(net.minecraft.class_1937 world, net.minecraft.class_1657 player, net.minecraft.class_2338 pos,
                                            net.minecraft.class_2680 state, net.minecraft.class_2586 blockEntity) {
        SiegeSession region = sessionAt(world, pos);
        if (region == null) return true;
        // Anything that is not a class_3222 breaking inside an arena is refused.
        if (!(player instanceof class_3222 sp)) return false;
        SiegeSession own = SESSION_BY_PLAYER.get(player.method_5667());
        // own != region also rejects players of another session and players in none, even on a
        // placed block.
        if (own != region || !SiegeRules.canBreakPlacedBlock(region.phase.constructionAllowed(), region.placedBlocks.containsKey(pos))) {
            MessageBar.error(sp, text(sp, "siege.message.break_denied")); return false;
        }
        net.minecraft.class_2248 placed = region.placedBlocks.remove(pos);
        // A block that took breach damage is treated as spent: it is removed without refund.
        boolean intact = region.constructionDamage.getOrDefault(pos, 0.0D) <= 0.0D;
        region.constructionDamage.remove(pos);
        // 3 | 32 is 35, the same flag value the other block writes in this class use.
        world.method_8652(pos, net.minecraft.class_2246.field_10124.method_9564(), 3 | 32);
        if (intact) addBuildingStock(region, blockStockId(placed), 1);
        renderAll(region, sp.method_5682());
        persist(region, sp.method_5682());
        return false;
    }

    private static void handleRole(class_3222 player, class_1268 hand, class_1799 stack, String role, class_3965 hit) {
        // Every role action is gated on the global switch, including hub items.
        if (!InfiniteCardRuntime.enabled()) {
            MessageBar.error(player, "Infinite Card is disabled.");
            return;
        }
        // session is null for hub players; each session handler checks that on its own.
        SiegeSession session = SESSION_BY_PLAYER.get(player.method_5667());
        switch (role) {
            case ROLE_START -> startSession(player, List.of(player));
            case ROLE_OPPONENT -> cycleOpponent(player);
            case ROLE_INVITE -> inviteSelected(player);
            case ROLE_PARTY -> handlePartyAction(player);
            case ROLE_DECK, ROLE_BINDER -> openDeck(player, session);
            case ROLE_WAREHOUSE -> CardPoolNetworking.openFor(player);
            case ROLE_RESULTS -> showLastResult(player);
            case ROLE_GUIDE -> InfiniteCardNetworking.openGuideBook(player);
            case ROLE_MODE -> switchToNextMode(player);
            case ROLE_BUILD_BLOCK -> placeConstruction(player, session, stack, hit);
            case ROLE_CARD -> handleCard(player, session, stack, hit);
            case ROLE_POST -> moveNearestDefenderPost(player, session, hit);
            case ROLE_PICKAXE -> demolishPlacedBlock(player, session, hit);
            case ROLE_READY -> ready(player, session);
            case ROLE_STATUS -> handleStatus(player, session);
            // The command sword has no use action; its case and the default do nothing.
            case ROLE_COMMAND_SWORD -> {
            }
            default -> {}
        }
    }

    /**
     * Every listed player is validated before any state changes, so one unavailable player aborts
     * the whole start with no partial session. A site is then searched near the leader. Each
     * player's return position, game mode and identity are recorded, they are registered and
     * switched to SIEGE, and their items are cleared. Only after that are the outpost blocks, core
     * bar and starting positions set up.
     */
    private static void startSession(class_3222 leader, List<class_3222> players) {
        for (class_3222 player : players) {
            if (!canStart(player, leader.method_51469())) {
                MessageBar.error(leader, text(leader, "siege.message.player_unavailable", player.method_5477().getString()));
                return;
            }
            // Each player needs an identity that selectedIdentity still accepts. The same lookup
            // below stores it as the session's fixed identity.
            if (selectedIdentity(player) == null) {
                MessageBar.error(leader, text(leader, "siege.identity.required", player.method_5477().getString()));
                return;
            }
        }
        // The site is searched around the leader only, whatever the other players' positions.
        class_2338 center = findSite(leader, players.size());
        if (center == null) { MessageBar.error(leader, text(leader, "siege.message.no_site")); return; }
        int now = leader.method_5682().method_3780();
        List<UUID> ids = players.stream().map(class_1297::method_5667).toList();
        // The center's y doubles as floorY, so the floor layer sits at the center's height.
        SiegeSession session = new SiegeSession(UUID.randomUUID(), ids, leader.method_51469().method_27983(), center,
                center.method_10264(), leader.method_6051().method_43055(), now);
        for (class_3222 player : players) {
            // The return state records where each player was, so cleanup and abortStoredSession
            // can put them back there with their game mode.
            session.returnStates.put(player.method_5667(), new SiegePlayerReturn(player.method_51469().method_27983(),
                    player.method_19538(), player.method_36454(), player.method_36455(), player.field_13974.method_14257()));
            session.identities.put(player.method_5667(), selectedIdentity(player));
            // Stores the same key and session on every pass; repeating it is harmless.
            SESSIONS.put(session.sessionId, session);
            SESSION_BY_PLAYER.put(player.method_5667(), session);
            InfiniteCardServices.SETTINGS.setMode(player.method_5667(), CardGameMode.SIEGE);
            AdventureInventoryManager.removeAdventureItems(player);
            AdventureInventoryManager.removeBattleItems(player);
            player.method_7346();
            clearSiegeItems(player);
            PlayerStateGuard.enforceNow(player);
        }
        // Runs after the loop, so setTemplateBlock captures the site before any template block is
        // written.
        createOutpost(leader.method_51469(), session);
        createCoreBar(session, leader.method_5682());
        // Players are spread one block apart along x. With the center at x = 100, the first lands
        // at 100.5 and the second at 101.5, both two blocks above the floor.
        for (int index = 0; index < players.size(); index++) {
            class_3222 player = players.get(index);
            // field_9216 is the mode that the gameMode parser maps from "adventure".
            player.method_7336(net.minecraft.class_1934.field_9216);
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

    /**
     * A player may start only when method_5805 holds, they stand in the leader's world, their mode
     * is SIEGE, and they are outside any Siege session, PvP engagement, expedition and
     * PlayerStateGuard guard.
     */
    private static boolean canStart(class_3222 player, class_3218 world) {
        return player.method_5805() && player.method_51469() == world
                && InfiniteCardServices.SETTINGS.mode(player.method_5667()) == CardGameMode.SIEGE
                && !SESSION_BY_PLAYER.containsKey(player.method_5667()) && !PvpRuntime.isEngaged(player.method_5667())
                && !ExpeditionRuntime.isActive(player.method_5667()) && !PlayerStateGuard.isGuarding(player);
    }

    /**
     * Makes up to 32 random tries at 36 to 64 blocks from the leader (36 + nextInt(29)). A try
     * needs a 25 by 25 footprint of natural ground with no block entities and surface heights
     * within 2 of each other. It also needs method_24794 to hold eight blocks above the center, no
     * other session center within 26 on both axes, a clear 25 by 25 by 7 volume, and no block
     * entity in the wall ring. Returns null when all 32 tries fail.
     */
    private static class_2338 findSite(class_3222 leader, int playerCount) {
        class_3218 world = leader.method_51469();
        class_2338 origin = leader.method_24515();
        for (int attempt = 0; attempt < 32; attempt++) {
            double angle = leader.method_6051().method_43058() * Math.PI * 2.0;
            int distance = 36 + leader.method_6051().method_43048(29);
            int x = origin.method_10263() + (int) Math.round(Math.cos(angle) * distance);
            int z = origin.method_10260() + (int) Math.round(Math.sin(angle) * distance);
            int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
            boolean flat = true;
            // The break leaves only the dz loop; the dx loop stops because its condition also
            // tests flat.
            for (int dx = -12; dx <= 12 && flat; dx++) for (int dz = -12; dz <= 12; dz++) {
                // topY is the heightmap value for the column, and the block checked is the one
                // just below it.
                int topY = world.method_8624(class_2902.class_2903.field_13203, x + dx, z + dz);
                class_2338 top = new class_2338(x + dx, topY - 1, z + dz);
                net.minecraft.class_2680 floor = world.method_8320(top);
                if (!isNaturalGround(floor) || world.method_8321(top) != null) { flat = false; break; }
                min = Math.min(min, topY); max = Math.max(max, topY);
            }
            // Example: column heights from 64 to 66 pass with a spread of 2; 64 to 67 fail.
            if (!flat || max - min > 2) continue;
            // The center sits at the highest column value, so the floor layer lies at or above
            // every surface block in the footprint.
            class_2338 center = new class_2338(x, max, z);
            // Uses the same 26-block spacing as overlapsSession, so sites of sessions in this
            // world do not overlap.
            if (!world.method_24794(center.method_10086(8)) || overlapsSession(world, center)) continue;
            boolean clear = true;
            // y runs from 0, so the floor layer itself must be empty or pass method_45474 too,
            // because createOutpost overwrites it. Each inner break again only leaves the y loop;
            // the outer conditions test clear.
            for (int dx = -12; dx <= 12 && clear; dx++) for (int dz = -12; dz <= 12 && clear; dz++) for (int y = 0; y <= 6; y++) {
                class_2338 check = center.method_10069(dx, y, dz);
                net.minecraft.class_2680 state = world.method_8320(check);
                if (world.method_8321(check) != null || (!state.method_26215() && !state.method_45474())) { clear = false; break; }
            }
            // The wall ring at ±13, y 1 to 4, is built over whatever stands there, so a block
            // entity in it, such as a chest, rejects the attempt too.
            for (int offset = -13; offset <= 13 && clear; offset++) for (int y = 1; y <= 4; y++) {
                if (world.method_8321(center.method_10069(offset, y, -13)) != null || world.method_8321(center.method_10069(offset, y, 13)) != null
                        || world.method_8321(center.method_10069(-13, y, offset)) != null || world.method_8321(center.method_10069(13, y, offset)) != null) { clear = false; break; }
            }
            if (clear) return center;
        }

        return null;
    }

    /**
     * Accepts the members of two block tags and four specific blocks. Any other floor, including a
     * player's own builds, rejects the try.
     */
    private static boolean isNaturalGround(net.minecraft.class_2680 state) {
        return state.method_26164(net.minecraft.class_3481.field_29822) || state.method_26164(net.minecraft.class_3481.field_25806)
                || state.method_27852(net.minecraft.class_2246.field_10102) || state.method_27852(net.minecraft.class_2246.field_10534)
                || state.method_27852(net.minecraft.class_2246.field_10255) || state.method_27852(net.minecraft.class_2246.field_10460);
    }

    /**
     * 26 is twice the wall offset of 13. Centers 26 apart would share a wall column (13 = 39 -
     * 26), while centers 27 apart leave the walls one column apart, so anything within 26 on both
     * axes is rejected.
     */
    private static boolean overlapsSession(net.minecraft.class_3218 world, class_2338 center) {
        return SESSIONS.values().stream().anyMatch(session -> session.worldKey.equals(world.method_27983())
                && Math.abs(session.center.method_10263() - center.method_10263()) <= 26
                && Math.abs(session.center.method_10260() - center.method_10260()) <= 26);
    }

    /**
     * Every write goes through setTemplateBlock, so restoreOutpost can put back exactly these
     * cells. The layout is a 25 by 25 floor at floorY, one block above the center, a wall ring at
     * ±13 from y 1 to 4, and four markers at the spawn arcs spawnPoint uses.
     */
    private static void createOutpost(class_3218 world, SiegeSession session) {
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                // x + z & 1 parses as (x + z) & 1, which gives the checkerboard of two blocks
                // outside the 5 by 5 center patch. For x = -1, z = 0 it gives 1, as for positive
                // odd sums.
                class_2248 block = Math.abs(x) <= 2 && Math.abs(z) <= 2 ? class_2246.field_10552 : (x + z & 1) == 0 ? class_2246.field_10056 : class_2246.field_10093;
                setTemplateBlock(world, session, session.center.method_10069(x, 0, z), block.method_9564());
            }
        }
        setTemplateBlock(world, session, session.center.method_10084(), class_2246.field_23261.method_9564());
        // The four corner columns are written by two of the four calls; setTemplateBlock keeps the
        // first capture, which holds the block from before the session.
        for (int offset = -13; offset <= 13; offset++) {
            for (int y = 1; y <= 4; y++) {
                setTemplateBlock(world, session, session.center.method_10069(offset, y, -13), class_2246.field_10499.method_9564());
                setTemplateBlock(world, session, session.center.method_10069(offset, y, 13), class_2246.field_10499.method_9564());
                setTemplateBlock(world, session, session.center.method_10069(-13, y, offset), class_2246.field_10499.method_9564());
                setTemplateBlock(world, session, session.center.method_10069(13, y, offset), class_2246.field_10499.method_9564());
            }
        }
        // Same four offsets as spawnPoint's arcs, one block up. Spawned units appear one block
        // above these markers.
        int[][] spawns = {{0, -10}, {10, 0}, {0, 10}, {-10, 0}};
        for (int[] spawn : spawns) {
            setTemplateBlock(world, session, session.center.method_10069(spawn[0], 1, spawn[1]), class_2246.field_10536.method_9564());
        }
    }

    private static void setTemplateBlock(class_3218 world, SiegeSession session, class_2338 pos, class_2680 state) {
        // putIfAbsent matters when a cell is written twice: the original block is captured once
        // and not overwritten by the template block.
        session.originalBlocks.putIfAbsent(pos.method_10062(), SiegeBlockSnapshot.capture(world, pos));
        world.method_8652(pos, state, 35);
    }

    /**
     * Candidates are other online players in SIEGE mode who are not engaged, sorted by name
     * ignoring case. The one after the current selection is chosen, wrapping around. If the
     * current selection is missing from the list, currentIndex stays -1 and the first candidate is
     * picked. Example: with A, B, C and B selected the result is C; with C selected it is A.
     */
    private static void cycleOpponent(class_3222 player) {
        List<class_3222> candidates = player.method_5682().method_3760().method_14571().stream()
                .filter(candidate -> !candidate.method_5667().equals(player.method_5667()))
                .filter(candidate -> InfiniteCardServices.SETTINGS.mode(candidate.method_5667()) == CardGameMode.SIEGE)
                .filter(candidate -> !isEngaged(candidate.method_5667()))
                .sorted(Comparator.comparing(candidate -> candidate.method_5477().getString(), String.CASE_INSENSITIVE_ORDER))
                .toList();
        if (!candidates.isEmpty()) {
            UUID current = SELECTED_OPPONENT.get(player.method_5667());
            int currentIndex = -1;
            for (int index = 0; index < candidates.size(); index++) {
                if (candidates.get(index).method_5667().equals(current)) {
                    currentIndex = index;
                    break;
                }
            }
            class_3222 selected = candidates.get((currentIndex + 1) % candidates.size());
            SELECTED_OPPONENT.put(player.method_5667(), selected.method_5667());
            MessageBar.systemPlain(player, text(player, "siege.message.opponent_selected", selected.method_5477().getString()));
        } else {
            // With nobody available the stale selection is dropped, so the hub shows no opponent.
            SELECTED_OPPONENT.remove(player.method_5667());
            MessageBar.systemPlain(player, text(player, "siege.message.no_opponent"));
        }
        syncHub(player);
    }

    /**
     * The target must still be online and in SIEGE mode. isEngaged on both sides also rejects
     * anyone who already holds or sent an invite, so put never replaces an existing entry. The
     * invite then shows on both hub hotbars.
     */
    private static void inviteSelected(class_3222 player) {
        UUID targetId = SELECTED_OPPONENT.get(player.method_5667());
        class_3222 target = targetId == null ? null : player.method_5682().method_3760().method_14602(targetId);
        if (target == null || InfiniteCardServices.SETTINGS.mode(target.method_5667()) != CardGameMode.SIEGE) {
            MessageBar.error(player, text(player, "siege.message.select_first"));
            return;
        }
        if (isEngaged(player.method_5667()) || isEngaged(target.method_5667())) {
            MessageBar.error(player, text(player, "siege.message.invite_busy"));
            return;
        }
        int now = player.method_5682().method_3780();
        INVITES_BY_TARGET.put(target.method_5667(), new PendingInvite(player.method_5667(), target.method_5667(), now + INVITE_TIMEOUT_TICKS));
        MessageBar.systemPlain(player, text(player, "siege.message.invite_sent", target.method_5477().getString()));
        MessageBar.systemPlain(target, text(target, "siege.message.invite_received", player.method_5477().getString()));
        syncHub(player);
        syncHub(target);
    }

    /**
     * The party slot does three things in priority order: accept an incoming invite, else cancel
     * the player's own outgoing invite, else show an idle message. An incoming invite is removed
     * before it is checked, so an expired one or one whose challenger left is simply dropped.
     */
    private static void handlePartyAction(class_3222 player) {
        PendingInvite incoming = INVITES_BY_TARGET.remove(player.method_5667());
        if (incoming != null) {
            class_3222 challenger = player.method_5682().method_3760().method_14602(incoming.challengerId);
            if (challenger == null || player.method_5682().method_3780() > incoming.expiresAtTick) {
                MessageBar.error(player, text(player, "siege.message.invite_expired"));
                syncHub(player);
                return;
            }
            // The challenger leads, so the site is searched around the challenger, and
            // startSession's checks still apply to both players.
            startSession(challenger, List.of(challenger, player));
            return;
        }
        Optional<Map.Entry<UUID, PendingInvite>> outgoing = INVITES_BY_TARGET.entrySet().stream()
                .filter(entry -> entry.getValue().challengerId.equals(player.method_5667()))
                .findFirst();
        if (outgoing.isPresent()) {
            UUID targetId = outgoing.get().getKey();
            INVITES_BY_TARGET.remove(targetId);
            class_3222 target = player.method_5682().method_3760().method_14602(targetId);
            MessageBar.systemPlain(player, text(player, "siege.message.invite_cancelled"));
            syncHub(player);
            if (target != null) {
                syncHub(target);
            }
            return;
        }
        MessageBar.systemPlain(player, text(player, "siege.message.party_idle"));
    }

    /**
     * Uses the same priority as handlePartyAction, so the icon matches what a click will do. A
     * challenger who is offline shows as "?".
     */
    private static class_1799 partyItem(class_3222 player) {
        PendingInvite incoming = INVITES_BY_TARGET.get(player.method_5667());
        if (incoming != null) {
            class_3222 challenger = player.method_5682().method_3760().method_14602(incoming.challengerId);
            String name = challenger == null ? "?" : challenger.method_5477().getString();
            return item(class_1802.field_8131, ROLE_PARTY, text(player, "siege.hub.accept", name), text(player, "siege.hub.accept_lore"), class_124.field_1060);
        }
        boolean outgoing = INVITES_BY_TARGET.values().stream().anyMatch(invite -> invite.challengerId.equals(player.method_5667()));
        if (outgoing) {
            return item(class_1802.field_8264, ROLE_PARTY, text(player, "siege.hub.cancel"), text(player, "siege.hub.cancel_lore"), class_124.field_1061);
        }
        return item(class_1802.field_8298, ROLE_PARTY, text(player, "siege.hub.party_idle"), text(player, "siege.hub.party_idle_lore"), class_124.field_1080);
    }

    private static String selectedOpponentName(class_3222 player) {
        UUID selected = SELECTED_OPPONENT.get(player.method_5667());
        class_3222 target = selected == null ? null : player.method_5682().method_3760().method_14602(selected);
        return target == null ? text(player, "siege.hub.no_opponent") : target.method_5477().getString();
    }

    /**
     * Leaving Siege mode always switches to ADVENTURE here, and only while the player is not
     * engaged.
     */
    private static void switchToNextMode(class_3222 player) {
        if (isEngaged(player.method_5667())) {
            MessageBar.error(player, text(player, "settings.mode_busy"));
            return;
        }
        InfiniteCardServices.SETTINGS.setMode(player.method_5667(), CardGameMode.ADVENTURE);
        player.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 0.7F, 1.15F);
        clearSiegeItems(player);
        AdventureInventoryManager.syncAdventureItems(player);
    }

    private static void showLastResult(class_3222 player) {
        String result = LAST_RESULTS.get(player.method_5667());
        MessageBar.systemPlain(player, result == null ? text(player, "siege.message.no_result") : result);
    }

    /**
     * Refused outside construction phases, without a block hit, or when the stock for this item's
     * id is empty. The target cell is the clicked block when it passes method_45474, else its
     * neighbor on the clicked face. It must be inside SiegeRules' build volume, not a protected
     * cell, pass method_45474, and not belong to the outpost template. That last rule keeps the
     * floor, walls and markers from being built over. Stock is spent only after the block is
     * written.
     */
    private static void placeConstruction(class_3222 player, SiegeSession session, class_1799 stack, class_3965 hit) {
        if (session == null || hit == null || !session.phase.constructionAllowed()) {
            MessageBar.error(player, text(player, "siege.message.build_locked"));
            return;
        }
        String blockId = stack.method_7948().method_10558(BLOCK_ID_KEY);
        class_2248 block = blockForStockId(blockId);
        if (block == null || session.buildingStock.getOrDefault(blockId, 0) <= 0) {
            MessageBar.error(player, text(player, "siege.message.no_build_stock"));
            return;
        }
        class_3218 world = player.method_51469();
        class_2338 clicked = hit.method_17777();
        // method_45474 is the same test findSite accepts as clear space.
        class_2338 target = world.method_8320(clicked).method_45474() ? clicked : clicked.method_10093(hit.method_17780());
        int dx = target.method_10263() - session.center.method_10263();
        // dy is measured from floorY, so dy = 1 is the layer just above the floor.
        int dy = target.method_10264() - session.floorY;
        int dz = target.method_10260() - session.center.method_10260();
        if (!SiegeRules.insideBuildVolume(dx, dy, dz) || SiegeRules.protectedBuildCell(dx, dz)
                || !world.method_8320(target).method_45474() || session.originalBlocks.containsKey(target)) {
            MessageBar.error(player, text(player, "siege.message.invalid_build"));
            return;
        }
        // A ladder clicked on a face whose axis passes method_10179 takes that face in
        // field_11253; any other click uses the default state.
        class_2680 placementState = block == class_2246.field_9983 && hit.method_17780().method_10166().method_10179()
                ? block.method_9564().method_11657(class_2399.field_11253, hit.method_17780())
                : block.method_9564();
        // A state that fails method_26184 at the target is refused before any stock is spent.
        if (!placementState.method_26184(world, target)) {
            MessageBar.error(player, text(player, "siege.message.invalid_build"));
            return;
        }
        world.method_8652(target, placementState, 35);
        // Placed cells are kept apart from originalBlocks, so cleanup clears them before restoring
        // the template.
        session.placedBlocks.put(target.method_10062(), block);
        // A fresh block on a cell starts with no breach damage, so demolishing it later refunds
        // stock.
        session.constructionDamage.remove(target);
        // The stock check above guarantees an entry above zero, so get does not return null and
        // the count never drops below zero.
        session.buildingStock.put(blockId, session.buildingStock.get(blockId) - 1);
        world.method_8396(null, target, block.method_9564().method_26231().method_10598(), class_3419.field_15245, 0.8F, 1.0F);
        renderAll(session, player.method_5682());
        persist(session, player.method_5682());
    }

    /**
     * Without a block hit, a tactical card fires unless method_5715 is true, and every other case
     * opens the deck. With a hit, tactical cards fire and defender cards try to deploy one block
     * above the clicked block.
     */
    private static void handleCard(class_3222 player, SiegeSession session, class_1799 stack, class_3965 hit) {
        if (session == null) {
            return;
        }
        String cardId = stack.method_7948().method_10558(CARD_ID_KEY);
        CardSpec spec = CARDS.get(cardId);
        if (spec == null) {
            return;
        }
        if (hit == null) {
            if (spec.tactical && !player.method_5715()) {
                useTactical(player, session, spec);
            } else {
                openDeck(player, session);
            }
            return;
        }
        if (spec.tactical) {
            useTactical(player, session, spec);
            return;
        }
        deployDefender(player, session, spec, hit.method_17777().method_10084());
    }

    /**
     * Allowed in construction phases and in waves. Cooldown and position are checked before points
     * are spent, and points go back when the entity cannot be created or added, so a failed spawn
     * costs nothing. The cooldown starts only after a successful spawn: a zombie card used at tick
     * 500 is usable again at 600, since the check is strictly greater.
     */
    private static void deployDefender(class_3222 player, SiegeSession session, CardSpec spec, class_2338 pos) {
        if (!session.phase.constructionAllowed() && !session.phase.defending()) {
            return;
        }
        int now = player.method_5682().method_3780();
        if (session.cooldownUntilTick.getOrDefault(spec.id, 0) > now) {
            MessageBar.error(player, text(player, "siege.message.card_cooldown"));
            return;
        }
        int dx = pos.method_10263() - session.center.method_10263();
        int dz = pos.method_10260() - session.center.method_10260();
        // The cell must be within 12 of the center on both axes, from floorY + 1 to floorY + 6,
        // and its current state must pass method_26215.
        if (Math.abs(dx) > 12 || Math.abs(dz) > 12 || pos.method_10264() < session.floorY + 1
                || pos.method_10264() > session.floorY + 6 || !player.method_51469().method_8320(pos).method_26215()) {
            MessageBar.error(player, text(player, "siege.message.invalid_deploy"));
            return;
        }
        if (!session.spendCommandPoints(spec.cost)) {
            MessageBar.error(player, text(player, "siege.message.no_command_points", spec.cost));
            return;
        }
        class_1309 entity = createLivingEntity(player.method_51469(), spec.entityType, pos);
        if (entity == null) {
            session.addCommandPoints(spec.cost);
            return;
        }
        configureDefender(entity, spec, player, session);
        if (!player.method_51469().method_8649(entity)) {
            session.addCommandPoints(spec.cost);
            return;
        }
        // The defender is keyed by the spawned entity's id and remembers its owner and its post,
        // the deploy cell.
        session.defenders.put(entity.method_5667(), new SiegeSession.Defender(spec.id, player.method_5667(), pos.method_10062()));
        session.cooldownUntilTick.put(spec.id, now + spec.cooldownTicks);
        player.method_51469().method_8396(null, pos, class_3417.field_14862, class_3419.field_15248, 0.7F, 1.2F);
        persist(session, player.method_5682());
        renderAll(session, player.method_5682());
    }

    /**
     * Allowed only during waves. Bread and tnt draw on separate use counters but share the
     * cooldown and point checks. Bread heals the core by 14 up to its maximum: 30 of 40 becomes
     * 40, not 44. Tnt hits every enemy within 7 blocks of the player (squared distance 49) for 9,
     * each one passing method_5805. A use counter is only decremented after points are spent.
     */
    private static void useTactical(class_3222 player, SiegeSession session, CardSpec spec) {
        if (!session.phase.defending()) {
            MessageBar.error(player, text(player, "siege.message.tactical_locked"));
            return;
        }
        // Any tactical card other than bread is treated as tnt here, which matches the two
        // tactical entries in CARDS.
        int uses = "bread".equals(spec.id) ? session.breadUses : session.tntUses;
        if (uses <= 0) {
            MessageBar.error(player, text(player, "siege.message.no_uses"));
            return;
        }
        int now = player.method_5682().method_3780();
        if (session.cooldownUntilTick.getOrDefault(spec.id, 0) > now) {
            MessageBar.error(player, text(player, "siege.message.card_cooldown"));
            return;
        }
        if (!session.spendCommandPoints(spec.cost)) {
            MessageBar.error(player, text(player, "siege.message.no_command_points", spec.cost));
            return;
        }
        if ("bread".equals(spec.id)) {
            session.breadUses--;
            session.coreHealth = Math.min(session.maxCoreHealth, session.coreHealth + 14);
            player.method_51469().method_14199(class_2398.field_11201, session.center.method_10263() + 0.5, session.floorY + 1.7, session.center.method_10260() + 0.5, 12, 1.0, 0.5, 1.0, 0.03);
            player.method_17356(class_3417.field_19149, class_3419.field_15248, 0.7F, 1.25F);
        } else {
            session.tntUses--;
            class_3218 world = player.method_51469();
            class_243 center = player.method_19538();
            // Iterates a copy of the keys, because damage can kill an enemy and trigger
            // handleLivingDeath, which removes it from session.enemies.
            for (UUID enemyId : new ArrayList<>(session.enemies.keySet())) {
                class_1297 enemy = world.method_14190(enemyId);
                if (enemy instanceof class_1309 living && living.method_5805() && living.method_5707(center) <= 49.0) {
                    living.method_5643(world.method_48963().method_48831(), 9.0F);
                }
            }
            world.method_14199(class_2398.field_11236, center.field_1352, center.field_1351 + 0.6, center.field_1350, 8, 2.0, 0.5, 2.0, 0.05);
            world.method_8396(null, player.method_24515(), class_3417.field_15152, class_3419.field_15248, 0.9F, 1.15F);
        }
        session.cooldownUntilTick.put(spec.id, now + spec.cooldownTicks);
        updateCoreBar(session);
        persist(session, player.method_5682());
        renderAll(session, player.method_5682());
    }

    /**
     * Allowed only in construction phases. The new post is the block above the click and must be
     * inside the build volume. Among the player's own defenders, the one nearest the player (not
     * the post) is moved. Defenders not found in the world sort last with MAX_VALUE, so they are
     * chosen only when none is loaded.
     */
    private static void moveNearestDefenderPost(class_3222 player, SiegeSession session, class_3965 hit) {
        if (session == null || hit == null || !session.phase.constructionAllowed()) {
            return;
        }
        class_2338 post = hit.method_17777().method_10084();
        int dx = post.method_10263() - session.center.method_10263();
        int dy = post.method_10264() - session.floorY;
        int dz = post.method_10260() - session.center.method_10260();
        if (!SiegeRules.insideBuildVolume(dx, dy, dz)) {
            MessageBar.error(player, text(player, "siege.message.invalid_deploy"));
            return;
        }
        Map.Entry<UUID, SiegeSession.Defender> nearest = session.defenders.entrySet().stream()
                .filter(entry -> entry.getValue().ownerId().equals(player.method_5667()))
                .min(Comparator.comparingDouble(entry -> {
                    class_1297 candidateEntity = player.method_51469().method_14190(entry.getKey());
                    return candidateEntity == null ? Double.MAX_VALUE : candidateEntity.method_5858(player);
                }))
                .orElse(null);
        if (nearest == null) {
            MessageBar.error(player, text(player, "siege.message.no_defender"));
            return;
        }
        // The entry is replaced with a new Defender that keeps the card and owner but has the new
        // post.
        session.defenders.put(nearest.getKey(), new SiegeSession.Defender(nearest.getValue().cardId(), nearest.getValue().ownerId(), post.method_10062()));
        class_1297 entity = player.method_51469().method_14190(nearest.getKey());
        if (entity instanceof class_1308 mob) {
            mob.method_5977(false);
            mob.method_5980(null);
            // A vex is snapped and steered at once by tickVexDefender; other mobs get a path to
            // the post.
            if (mob instanceof class_1634 vex) {
                tickVexDefender(vex, null, post, session, player.method_5682().method_3780());
            } else {
                mob.method_5942().method_6337(post.method_10263() + 0.5, post.method_10264(), post.method_10260() + 0.5, 0.9);
            }
        }
        MessageBar.systemPlain(player, text(player, "siege.message.post_moved"));
        persist(session, player.method_5682());
    }

    /**
     * Pickaxe-item version of handleBlockBreak, with the same rule and the same refund. It acts on
     * the player's own session, so only cells in that session's placedBlocks can be removed.
     */
    private static void demolishPlacedBlock(class_3222 player, SiegeSession session, class_3965 hit) {
        if (session == null || hit == null) {
            MessageBar.systemPlain(player, text(player, "siege.message.pickaxe_hint"));
            return;
        }
        class_2338 pos = hit.method_17777();
        if (!SiegeRules.canBreakPlacedBlock(session.phase.constructionAllowed(), session.placedBlocks.containsKey(pos))) {
            MessageBar.error(player, text(player, "siege.message.break_denied"));
            return;
        }
        class_2248 block = session.placedBlocks.remove(pos);
        // Breach-damaged blocks return nothing, as in handleBlockBreak.
        boolean intact = session.constructionDamage.getOrDefault(pos, 0.0) <= 0.0;
        session.constructionDamage.remove(pos);
        player.method_51469().method_8652(pos, class_2246.field_10124.method_9564(), 35);
        if (intact) {
            addBuildingStock(session, blockStockId(block), 1);
        }
        player.method_51469().method_8396(null, pos, block.method_9564().method_26231().method_10595(), class_3419.field_15245, 0.8F, 1.0F);
        renderAll(session, player.method_5682());
        persist(session, player.method_5682());
    }

    /**
     * Only connected players are waited for, and a lone player starts the wave on the first click.
     * Once everyone is ready, startNextWave runs at once instead of waiting for the build timer.
     */
    private static void ready(class_3222 player, SiegeSession session) {
        if (session == null || !session.phase.constructionAllowed()) {
            return;
        }
        session.readyPlayers.add(player.method_5667());
        if (session.readyPlayers.containsAll(session.connectedPlayers)) {
            startNextWave(session, player.method_5682(), player.method_5682().method_3780());
        } else {
            MessageBar.systemPlain(player, text(player, "siege.message.ready_wait"));
            renderAll(session, player.method_5682());
        }
    }

    /**
     * Two clicks within 100 ticks abandon the session: the first arms the deadline and the second
     * finishes it. finish only enters RESULT; cleanup follows from tick after RESULT_TICKS.
     */
    private static void handleStatus(class_3222 player, SiegeSession session) {
        if (session == null) {
            return;
        }
        int now = player.method_5682().method_3780();
        if (session.abandonConfirmUntilTick.getOrDefault(player.method_5667(), 0) >= now) {
            finish(session, "ABANDONED", "player", now, player.method_5682());
            return;
        }
        session.abandonConfirmUntilTick.put(player.method_5667(), now + ABANDON_CONFIRM_TICKS);
        MessageBar.systemPlain(player, text(player, "siege.message.abandon_confirm"));
        // Re-rendering swaps the status item to its confirm form for the armed window.
        renderActiveHotbar(player, session);
    }

    /**
     * One planned spawn. elite and boss choose fixed health and damage in configureEnemy.
     */
    private record WaveUnit(String typeId, class_1299<?> type, boolean elite, boolean boss) {
    }

    /**
     * Runs at the end of each server tick. It expires invites, then handles each session: pause
     * and abort rules while nobody is connected, time shifting on resume, the overall time limit,
     * the RESULT wait, and otherwise one step each of revives, bounds, entity upkeep, countdown,
     * phase timer, spawning, defenders, enemies and wave completion. Status, core bar and hotbars
     * refresh every 10 ticks, and the session is saved every 40.
     */
    private static void tick(MinecraftServer server) {
        int now = server.method_3780();
        expireInvites(server, now);
        // A copy is iterated because finish and cleanup can remove sessions during the pass.
        for (SiegeSession session : new ArrayList<>(SESSIONS.values())) {
            expireDisconnectedPlayers(session, server, now);
            // While nobody is connected, the pause starts once and the session is saved once. The
            // abort deadline of 12,000 ticks matches the 10 * 60 * 20 that handleDisconnect sets.
            if (session.allDisconnected()) {
                if (session.pausedAtTick < 0) {
                    session.pausedAtTick = now;
                    session.allDisconnectedAbortAtTick = now + 12_000;
                    persist(session, server);
                }
                // allDisconnectedAbortAtTick is -1 when unset, and reconnectPlayer resets it that
                // way.
                if (session.allDisconnectedAbortAtTick > 0 && now >= session.allDisconnectedAbortAtTick) {
                    finish(session, "ABORTED", "disconnect_timeout", now, server);
                    // With nobody connected, cleanup runs at once instead of waiting out the
                    // RESULT phase.
                    cleanup(session, server);
                }
                continue;
            }
            if (session.pausedAtTick >= 0) {
                // Shift every pending deadline by the time spent paused.
                int pausedTicks = Math.max(0, now - session.pausedAtTick);
                session.accumulatedPausedTicks += pausedTicks;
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
            // 30,000 ticks of active play, pauses excluded, abort any session. The same tick then
            // reaches the RESULT branch below and skips the rest.
            if (activeElapsedTicks(session, now) >= 30_000
                    && session.phase != SiegePhase.RESULT) {
                finish(session, "ABORTED", "timeout", now, server);
            }
            if (session.phase == SiegePhase.RESULT) {
                // Cleanup waits until the 160-tick RESULT phase is over.
                if (now >= session.phaseEndsTick) cleanup(session, server);
                continue;
            }

            // Revives come first, so a revived player is placed before the bounds check runs.
            processRespawns(session, server, now);
            enforcePlayers(session, server);
            enforceManagedEntityRules(session, server);
            tickConstructionCountdown(session, server, now);
            // When the build or intermission timer runs out, the next wave starts whether or not
            // everyone is ready.
            if (session.phase.constructionAllowed() && now >= session.phaseEndsTick) {
                startNextWave(session, server, now);
            }
            if (session.phase.defending()) spawnWaveStep(session, server, now);
            // Defenders are steered in construction phases too, so moved posts take effect before
            // a wave.
            if (session.phase.constructionAllowed() || session.phase.defending()) tickDefenders(session, server, now);
            if (session.phase.defending()) {
                tickEnemies(session, server, now);
                checkWaveCompletion(session, server, now);
            }
            // Interface refresh and saving are spread out: every 10 and every 40 ticks of the
            // server tick count.
            if (now % 10 == 0) {
                updateCoreBar(session);
                sendStatus(session, server, now);
                renderAll(session, server);
            }
            if (now % 40 == 0) persist(session, server);
        }
    }

    /**
     * Expired invites are collected first and removed afterwards, because removing from the map
     * while streaming its values would break the stream. The challenger is told, and both hubs are
     * rebuilt.
     */
    private static void expireInvites(MinecraftServer server, int now) {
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

    /**
     * A missing world ends the session as ABORTED. Otherwise each connected player is kept inside
     * the arena, and two method_7344 values are set to 20 on every pass, for players inside the
     * box too.
     */
    private static void enforcePlayers(SiegeSession session, MinecraftServer server) {
        class_3218 level = server.method_3847(session.worldKey);
        if (level == null) {
            finish(session, "ABORTED", "missing_world", server.method_3780(), server);
            return;
        }
        for (UUID playerId : session.connectedPlayers) {
            class_3222 player = server.method_3760().method_14602(playerId);
            // && binds tighter than ||, so a player is skipped when offline, or when method_7325
            // holds while a revive is pending. Such a player can hover above the arena.
            if (player == null || player.method_7325() && session.reviveAtTick.containsKey(playerId)) continue;
            // The allowed box is the blocks up to 12 from the center block on each horizontal axis,
            // which is the whole floor, and from floorY - 1 to the block at floorY + 8 vertically.
            // Outside it the player is put back at the center block, two above the floor, keeping
            // rotation.
            class_2338 feet = player.method_24515();
            if (player.method_51469() != level
                    || Math.abs(feet.method_10263() - session.center.method_10263()) > 12
                    || Math.abs(feet.method_10260() - session.center.method_10260()) > 12
                    || player.method_23318() < session.floorY - 1 || feet.method_10264() > session.floorY + 6 + 2) {
                player.method_14251(level, session.center.method_10263() + 0.5, session.floorY + 2.0,
                        session.center.method_10260() + 0.5, player.method_36454(), player.method_36455());
                MessageBar.systemPlain(player, text(player, "siege.message.returned_to_area"));
            }
            player.method_7344().method_7580(20);
            player.method_7344().method_7581(20.0F);
        }
    }

    /**
     * Only BUILD and the two intermissions advance. Any other phase returns here, so a ready click
     * and the timer firing in the same tick cannot start two waves. phaseEndsTick goes to
     * MAX_VALUE because a wave ends on enemy clearance, not on time. The first spawn comes 20
     * ticks later. The horn pitch rises 0.08 per wave: 1.0, 1.08, 1.16.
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
        session.phaseEndsTick = Integer.MAX_VALUE;
        session.spawnIndex = 0;
        session.nextSpawnTick = now + 20;
        session.spawnPlanComplete = false;
        session.defeatedWaveEnemies = 0;
        session.rewardedWaveBatches = 0;
        // A mark set against the previous wave is cleared with it.
        session.markedEnemyId = null;
        session.markedUntilTick = 0;
        session.readyPlayers.clear();
        class_3218 level = server.method_3847(session.worldKey);
        if (level != null) {
            level.method_8396(null, session.center, class_3417.field_17266.comp_349(), class_3419.field_15248,
                    1.2F, 1.0F + (nextWave - 1) * 0.08F);
        }
        broadcast(session, server, "siege.message.wave_started", nextWave);
        renderAll(session, server);
        persist(session, server);
    }

    /**
     * Spawns one unit per call, with the first 20 ticks after the wave starts and then 12 ticks
     * apart. The plan is rebuilt from wave and player count on each call; wavePlan returns the
     * same list for the same inputs. spawnIndex advances even when creating or adding the entity
     * fails, so a failed unit is skipped, not retried. With the world missing, nothing advances.
     */
    private static void spawnWaveStep(SiegeSession session, MinecraftServer server, int now) {
        if (session.spawnPlanComplete || now < session.nextSpawnTick) return;
        List<WaveUnit> plan = wavePlan(session.phase.wave(), session.players.size());
        // Covers an index already at or past the end, for example after a restore, by closing the
        // plan without spawning.
        if (session.spawnIndex >= plan.size()) {
            session.spawnPlanComplete = true;
            session.nextSpawnTick = now + 20;
            return;
        }
        class_3218 level = server.method_3847(session.worldKey);
        if (level == null) return;
        WaveUnit unit = plan.get(session.spawnIndex);
        class_2338 spawn = spawnPoint(session, session.spawnIndex);
        class_1309 entity = createLivingEntity(level, unit.type, spawn);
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

    /**
     * Base sizes are 10 units for wave 1, 13 for wave 2 and 10 for wave 3. For more than one
     * player, every other unit from index 0 that is not a boss is added again at the end. Wave 1
     * gains indices 0, 2, 4, 6 and 8 for 15 units. Wave 3 skips the boss at index 0 and gains 4,
     * for 14. Types that entityType cannot resolve are left out, which shifts the later indices.
     */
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

    /**
     * Unresolvable ids add nothing, so the plan is shorter rather than failing.
     */
    private static void addWaveUnits(List<WaveUnit> plan, String typeId, int count, boolean elite, boolean boss) {
        class_1299<?> type = entityType(typeId);
        if (type == null) return;
        for (int index = 0; index < count; index++) plan.add(new WaveUnit(typeId, type, elite, boss));
    }

    /**
     * Picks one of four arcs 10 blocks from the center, rotating by 3 per index plus the seed, and
     * offsets -1, 0 or +1 along the arc. With seed 0: index 0 gives (-1, 2, -10), index 1 gives
     * (-10, 2, 0), and index 2 gives (1, 2, 10) relative to the center. The long seed is cast to
     * int before the modulo.
     */
    private static class_2338 spawnPoint(SiegeSession session, int index) {
        int[][] arcs = {{0, -10}, {10, 0}, {0, 10}, {-10, 0}};
        int[] arc = arcs[Math.floorMod(index * 3 + (int) session.seed, arcs.length)];
        int offset = Math.floorMod(index, 3) - 1;
        int x = arc[0] == 0 ? offset : arc[0];
        int z = arc[1] == 0 ? offset : arc[1];
        return session.center.method_10069(x, 2, z);
    }

    /**
     * Returns null for a null type or for a type whose entity is not a class_1309. The entity is
     * placed at the block's center with a random yaw but not added to the world; callers add it
     * and handle a failed add.
     */
    private static class_1309 createLivingEntity(class_3218 level, class_1299<?> type, class_2338 pos) {
        if (type == null) return null;
        class_1297 entity = type.method_5883(level);
        if (!(entity instanceof class_1309 living)) return null;
        living.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5,
                level.method_8409().method_43057() * 360.0F, 0.0F);
        return living;
    }

    /**
     * Overrides the three attributes with the card's values and sets health to the new maximum. It
     * adds three method_5780 tags, the last one carrying the session id, and gives the card name
     * as the entity's name. Mobs get zero for every slot in method_5946 and a stopped path. A
     * defender vex is homed on its own spawn block; tickVexDefender steers it from then on.
     */
    private static void configureDefender(class_1309 entity, CardSpec spec, class_3222 owner, SiegeSession session) {
        setAttribute(entity, class_5134.field_23716, spec.health);
        setAttribute(entity, class_5134.field_23721, spec.damage);
        setAttribute(entity, class_5134.field_23719, spec.speed);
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

    /**
     * Boss units get 100 health and 9 damage, elite units 30 and 6. Others keep their own
     * method_6063 value, raised to at least 12, with damage 4. method_6063 is read before the
     * attribute is set: a type reporting 8 becomes 12, one reporting 20 keeps 20.
     */
    private static void configureEnemy(class_1309 entity, WaveUnit unit, SiegeSession session) {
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
        // class_1613 enemies are given the same field_8102 item that ensureEnemyWeapon expects for
        // skeletons.
        if (entity instanceof class_1613 skeleton) {
            skeleton.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8102));
            skeleton.method_5946(class_1304.field_6173, 0.0F);
        }
        ensureEnemyWeapon(entity, unit.typeId);
        // Enemy vexes are homed on the core; tickVexEnemy steers them from then on.
        if (entity instanceof class_1634 vex) {
            vex.method_7188(session.center);
            vex.method_7177(false);
            vex.method_5977(true);
        }
    }

    /**
     * An entity without the attribute is left unchanged, without an error.
     */
    private static void setAttribute(class_1309 entity, class_1320 attribute, double base) {
        class_1324 instance = entity.method_5996(attribute);
        if (instance != null) instance.method_6192(base);
    }

    /**
     * The skeleton mark expires first. Entries are iterated from a copy because handleLivingDeath
     * and the removal below change the map. A defender present in the world but failing
     * method_5805 is settled through handleLivingDeath here, and a second call after the death
     * event finds nothing to remove. One that is no longer in the world is dropped without refund.
     * Non-vex mobs chase their target at 1.05, or walk back to a post more than 2.5 blocks away
     * (6.25 squared) and stand still otherwise.
     */
    private static void tickDefenders(SiegeSession session, MinecraftServer server, int now) {
        class_3218 level = server.method_3847(session.worldKey);
        if (level == null) return;
        if (session.markedEnemyId != null && session.markedUntilTick <= now) {
            session.markedEnemyId = null;
            session.markedUntilTick = 0;
        }
        for (Map.Entry<UUID, SiegeSession.Defender> entry : new ArrayList<>(session.defenders.entrySet())) {
            class_1297 raw = level.method_14190(entry.getKey());
            if (raw instanceof class_1309 deadDefender && !deadDefender.method_5805()) {
                handleLivingDeath(deadDefender);
                continue;
            }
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

    /**
     * Movement box: x and z from center - 11 to center + 12, y from floorY + 1 to floorY + 7. A
     * vex found outside it is snapped to its post, clamped into the box. It moves 0.30 per call
     * toward a target, stopping 0.8 short, or 0.16 toward its post, stopping 0.25 short. It
     * strikes a target within 2 blocks (squared 4) on ticks where (now + uuid hash) mod 12 is 0.
     * The damage is its field_23721 attribute, which configureDefender set from spec.damage.
     */
    private static void tickVexDefender(class_1634 vex, class_1309 target, class_2338 post,
                                        SiegeSession session, int now) {
        // The vex is steered directly inside the play field instead of by its own AI.
        vex.method_5977(true);
        vex.method_5980(null);
        vex.method_7188(post);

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
            vex.method_18799(class_243.field_1353);
        }

        class_243 destination;
        if (target != null) {
            vex.method_7177(true);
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

    /**
     * Skeleton, vex and golem defenders search 18 blocks, the others 14. Skeletons first take the
     * marked enemy if it is within range. Each card then has a preference: skeletons the nearest
     * ranged enemy, wolves the enemy with the lowest health fraction, vexes the nearest flying or
     * ranged enemy, and golems the enemy nearest the core within 10 of it, if within the golem's
     * range. Without a match, the nearest enemy of any type in range is used.
     */
    private static class_1309 selectDefenderTarget(class_3218 level, SiegeSession session,
                                                   class_1309 defender, SiegeSession.Defender state,
                                                   int now) {
        String cardId = state.cardId();
        double range = "skeleton".equals(cardId) || "vex".equals(cardId) || "iron_golem".equals(cardId)
                ? 18.0 : 14.0;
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
            class_1309 coreThreat = nearestEnemyMatching(level, session,
                    class_243.method_24953(session.center.method_10084()), 10.0, enemy -> true);
            if (coreThreat != null && coreThreat.method_5858(defender) <= range * range) target = coreThreat;
        }
        return target != null ? target : nearestEnemyMatching(level, session, defender.method_19538(),
                range, enemy -> true);
    }

	/**
	 * A placed block an enemy could damage, with the facing alignment and the squared distance
	 * from the enemy's mid-height point.
	 */
	private record BreachTarget(class_2338 pos, class_2248 block, double alignment, double distanceSquared) {}
	/**
	 * Uses a strict less-than against range squared, so an enemy exactly at the edge is not taken;
	 * nearestLiving and nearestPlayer use <= instead.
	 */
	private static class_1309 nearestEnemyMatching(class_3218 world, SiegeSession session, class_243 origin, double range, Predicate<SiegeSession.Enemy> predicate) {
		class_1309 out = null; double best = range * range;
		for (var entry : session.enemies.entrySet()) { if (!predicate.test(entry.getValue())) continue; class_1297 e = world.method_14190(entry.getKey()); if ((e instanceof class_1309 l) && l.method_5805()) { double d = l.method_5707(origin); if (d < best) { best = d; out = l; } } }
		return out;
	}
	/**
	 * Ranks by the current-to-maximum health fraction, with ties going to the nearer enemy.
	 * Example: 6 of 24 (0.25) beats 10 of 20 (0.5). The maximum is floored at 1 so the division
	 * never divides by zero.
	 */
	private static class_1309 lowestHealthEnemy(class_3218 world, SiegeSession session, class_243 origin, double range) {
		class_1309 out = null;
		double bestHealth = Double.MAX_VALUE;
		double bestDistance = range * range;
		for (UUID id : session.enemies.keySet()) {
			class_1297 e = world.method_14190(id);
			if (!(e instanceof class_1309 l) || !l.method_5805()) {
				continue;
			}
			double distance = l.method_5707(origin);
			if (distance > range * range) {
				continue;
			}
			double health = l.method_6032() / Math.max(1.0, l.method_6063());
			if (health < bestHealth || health == bestHealth && distance < bestDistance) {
				out = l;
				bestHealth = health;
				bestDistance = distance;
			}
		}
		return out;
	}
	/**
	 * Only the wave types with ranged weapons in ensureEnemyWeapon count: skeleton and pillager.
	 */
	private static boolean isRangedEnemy(String typeId) { return "minecraft:skeleton".equals(typeId) || "minecraft:pillager".equals(typeId); }
	private static boolean isFlyingEnemy(String typeId) { return "minecraft:vex".equals(typeId); }

	/**
	 * Runs every tick on both sides of the fight. It calls method_5646 and method_20803(0) on each
	 * entry that passes method_5805 and re-checks its weapon. Enemies also lose field_5912.
	 * method_5977 is set true only for vexes, matching the direct vex steering.
	 */
	private static void enforceManagedEntityRules(SiegeSession session, MinecraftServer server) {
		class_3218 world = server.method_3847(session.worldKey); if (world == null) return;
		for (var entry : session.defenders.entrySet()) {
			class_1297 entity = world.method_14190(entry.getKey());
			if (!(entity instanceof class_1309 living) || !living.method_5805()) continue;
			living.method_5646();
			living.method_20803(0);
			ensureDefenderWeapon(living, entry.getValue().cardId());
			if (living instanceof class_1308 mob) { mob.method_5952(false); mob.method_5977(mob instanceof class_1634); }
		}
		for (var entry : session.enemies.entrySet()) {
			class_1297 entity = world.method_14190(entry.getKey());
			if (!(entity instanceof class_1309 living) || !living.method_5805()) continue;
			living.method_5646();
			living.method_20803(0);
			living.method_6016(class_1294.field_5912);
			ensureEnemyWeapon(living, entry.getValue().entityTypeId());
			if (living instanceof class_1308 mob) { mob.method_5952(false); mob.method_5977(mob instanceof class_1634); }
		}
	}

	/**
	 * Fires on whole-second marks in the last five seconds: 100, 80, 60, 40 and 20 ticks left show
	 * 5, 4, 3, 2 and 1. 1 uses field_1061, 2 and 3 use field_1065, 4 and 5 use field_1054. The
	 * pitch is 1.0 + (5 - seconds) * 0.12, so 5 gives 1.0 and 1 gives 1.48. Each player is sent
	 * three packets, the last two carrying the number and a subtitle.
	 */
	private static void tickConstructionCountdown(SiegeSession session, MinecraftServer server, int tick) {
		if (!session.phase.constructionAllowed()) return;
		int remaining = session.phaseEndsTick - tick;
		if (remaining <= 0 || remaining > 100 || remaining % 20 != 0) return;
		int seconds = remaining / 20;
		class_124 color = seconds <= 1 ? class_124.field_1061 : seconds <= 3 ? class_124.field_1065 : class_124.field_1054;
		for (UUID playerId : session.connectedPlayers) {
			class_3222 player = server.method_3760().method_14602(playerId);
			if (player == null) continue;
			player.field_13987.method_14364(new class_5905(0, 16, 4));
			player.field_13987.method_14364(new class_5904(class_2561.method_43470(Integer.toString(seconds)).method_27695(class_124.field_1067, color)));
			player.field_13987.method_14364(new class_5903(class_2561.method_43470(text(player, "siege.countdown.subtitle")).method_27692(class_124.field_1080)));
			player.method_17356(seconds == 1 ? class_3417.field_14622.comp_349() : class_3417.field_15204.comp_349(), class_3419.field_15248, seconds == 1 ? 0.85f : 0.65f, 1.0f + (5 - seconds) * 0.12f);
		}
	}

	/**
	 * A new stack with an empty AttributeModifiers list and the Unbreakable flag.
	 */
	private static class_1799 cosmeticWeapon(class_1792 item) {
		class_1799 stack = new class_1799(item);
		class_2487 nbt = stack.method_7948();
		nbt.method_10566("AttributeModifiers", new class_2499());
		nbt.method_10556("Unbreakable", true);
		return stack;
	}

	/**
	 * Only skeleton and vex defenders get an item. It is replaced only when the field_6173 slot
	 * holds something else, so the stack is not rebuilt every tick.
	 */
	private static void ensureDefenderWeapon(class_1309 defender, String cardId) {
		class_1792 weapon = switch (cardId) {
			case "skeleton" -> class_1802.field_8102;
			case "vex" -> class_1802.field_8371;
			default -> null;
		};
		if (weapon != null && !defender.method_6118(class_1304.field_6173).method_31574(weapon)) {
			defender.method_5673(class_1304.field_6173, cosmeticWeapon(weapon));
			if (defender instanceof class_1308 mob) mob.method_5946(class_1304.field_6173, 0.0f);
		}
	}

	/**
	 * Same rule as ensureDefenderWeapon, keyed by the enemy's type id.
	 */
	private static void ensureEnemyWeapon(class_1309 enemy, String typeId) {
		class_1792 weapon = switch (typeId) {
			case "minecraft:skeleton" -> class_1802.field_8102;
			case "minecraft:pillager" -> class_1802.field_8399;
			case "minecraft:vindicator" -> class_1802.field_8475;
			case "minecraft:vex" -> class_1802.field_8371;
			default -> null;
		};
		if (weapon != null && !enemy.method_6118(class_1304.field_6173).method_31574(weapon)) {
			enemy.method_5673(class_1304.field_6173, cosmeticWeapon(weapon));
			if (enemy instanceof class_1308 mob) mob.method_5946(class_1304.field_6173, 0.0f);
		}
	}

	/**
	 * Enemies failing method_5805 are settled through handleLivingDeath, and enemies no longer in
	 * the world are dropped without a reward. The boss calls in three reinforcements once, at half
	 * health or less. Non-vex enemies outside the floor area or below floorY are moved back. Each
	 * enemy then either chases its aggro target or heads for the core. In reach of the core it
	 * damages it on its cadence, or now and then it attacks nearby construction instead.
	 */
	private static void tickEnemies(SiegeSession session, MinecraftServer server, int tick) {
		class_3218 world = server.method_3847(session.worldKey); if (world == null) return;
		for (var entry : new ArrayList<>(session.enemies.entrySet())) {
			class_1297 entity = world.method_14190(entry.getKey()); if (!(entity instanceof class_1309 enemy) || !enemy.method_5805()) {
				if (entity instanceof class_1309 dead && !dead.method_5805()) handleLivingDeath(dead);
				else { session.enemies.remove(entry.getKey()); session.enemyAggro.remove(entry.getKey()); }
				continue;
			}
			enemy.method_5646();
			// bossReinforcementsSpawned is saved with the session, so a restore cannot trigger the
			// call again.
			if (entry.getValue().boss() && !session.bossReinforcementsSpawned && enemy.method_6032() <= enemy.method_6063() * 0.5f) {
				session.bossReinforcementsSpawned = true;
				for (int i = 0; i < 3; i++) spawnReinforcement(world, session, i);
				broadcast(session, server, "siege.message.boss_reinforcements");
			}
			double dx = enemy.method_23317() - session.center.method_10263(); double dz = enemy.method_23321() - session.center.method_10260();
			// The enemy is put 9 blocks out on its own side. Example: dx = 15, dz = -3 lands at
			// center + (9.5, -8.5). signum(0) is 0, so an enemy on an axis lands on the center
			// line.
			if (!(enemy instanceof class_1634) && (Math.abs(dx) > 12 || Math.abs(dz) > 12 || enemy.method_23318() < session.floorY)) enemy.method_5859(session.center.method_10263() + Math.signum(dx) * 9 + 0.5, session.floorY + 2, session.center.method_10260() + Math.signum(dz) * 9 + 0.5);
			class_1309 aggro = selectEnemyTarget(world, server, session, enemy, tick);
			if (enemy instanceof class_1634 vex) tickVexEnemy(vex, aggro, session, tick);
			else if (enemy instanceof class_1308 mob) {
				if (aggro == null) { mob.method_5980(null); mob.method_5942().method_6337(session.center.method_10263()+0.5, session.floorY+1, session.center.method_10260()+0.5, 1.0); }
				else { mob.method_5980(aggro); mob.method_5942().method_6335(aggro, 1.0); }
			}
			double dist = enemy.method_5649(session.center.method_10263()+0.5, session.floorY+1, session.center.method_10260()+0.5);
			int attackCooldown = enemy instanceof class_1634 ? ENEMY_VEX_CORE_ATTACK_INTERVAL_TICKS : 20;
			// A regular enemy without aggro does not damage the core while a golem defender guards
			// it; elite and boss enemies are not held back.
			boolean coreInterceptor = aggro == null && coreGolemInterceptor(world, session, enemy) != null && !entry.getValue().elite() && !entry.getValue().boss();
			// The method_5649 distance to the core point must be at most 7. Vexes strike every 40
			// ticks, other enemies every 20, each offset by its uuid hash.
			if (aggro == null && dist <= 7.0 && !coreInterceptor && Math.floorMod(tick + enemy.method_5667().hashCode(), attackCooldown) == 0) {
				// Damage is 8 for the boss, 4 for elites and 2 otherwise. If this finishes the
				// session, finish has already cleared session.enemies, so the loop stops here.
				damageCore(session, server, entry.getValue().boss() ? 8 : entry.getValue().elite() ? 4 : 2); if (session.phase == SiegePhase.RESULT) return;
				continue;
			}
			// Construction is attacked once every 30 ticks per enemy, staggered by uuid hash, and
			// only on ticks without aggro. A tick spent on core damage skips this step.
			if (aggro == null && tick % 30 == Math.floorMod(enemy.method_5667().hashCode(), 30)) breachNearbyConstruction(world, session, enemy, entry.getValue());
		}
	}

	/**
	 * Uses the same box as tickVexDefender. An enemy vex found outside is clamped at its current
	 * position rather than sent home. It heads to two blocks above the core, or to a target's
	 * mid-height, at 0.22 or 0.34 per call, stopping 0.35 or 0.8 short. It strikes a target within
	 * 2 blocks that passes method_5805 on its 24-tick cadence.
	 */
	private static void tickVexEnemy(class_1634 vex, class_1309 target, SiegeSession session, int tick) {
		vex.method_5977(true);
		vex.method_5980(null);
		vex.method_7188(session.center);
		double minX = session.center.method_10263() - 12 + 1.0;
		double maxX = session.center.method_10263() + 12;
		double minZ = session.center.method_10260() - 12 + 1.0;
		double maxZ = session.center.method_10260() + 12;
		double minY = session.floorY + 1.0;
		double maxY = session.floorY + 6 + 1.0;
		class_243 destination = target == null
				? new class_243(session.center.method_10263() + 0.5, session.floorY + 2.0, session.center.method_10260() + 0.5)
				: target.method_19538().method_1031(0.0, target.method_17682() * 0.55, 0.0);
		destination = new class_243(
				Math.max(minX, Math.min(maxX, destination.field_1352)),
				Math.max(minY, Math.min(maxY, destination.field_1351)),
				Math.max(minZ, Math.min(maxZ, destination.field_1350))
		);
		if (vex.method_23317() < minX || vex.method_23317() > maxX || vex.method_23321() < minZ || vex.method_23321() > maxZ
				|| vex.method_23318() < minY || vex.method_23318() > maxY) {
			vex.method_5808(
					Math.max(minX, Math.min(maxX, vex.method_23317())),
					Math.max(minY, Math.min(maxY, vex.method_23318())),
					Math.max(minZ, Math.min(maxZ, vex.method_23321())),
					vex.method_36454(),
					vex.method_36455()
			);
			vex.method_18799(class_243.field_1353);
		}
		vex.method_7177(target != null);
		moveVexDirectly(vex, destination, target == null ? 0.22 : 0.34, target == null ? 0.35 : 0.80);
		if (target == null || !target.method_5805() || vex.method_5858(target) > 4.0
				|| Math.floorMod(tick + vex.method_5667().hashCode(), ENEMY_VEX_ATTACK_INTERVAL_TICKS) != 0) {
			return;
		}
		vex.method_6104(class_1268.field_5808);
		target.method_5643(vex.method_48923().method_48812(vex), (float) Math.max(0.0, vex.method_26825(class_5134.field_23721)));
		if (vex.method_37908() instanceof class_3218 world) {
			world.method_8396(null, vex.method_24515(), class_3417.field_14898, class_3419.field_15251, 0.5f, 0.9f);
		}
	}

	/**
	 * Moves the vex by direct placement, one step per call, and zeroes its velocity after each
	 * step. Example: 3.0 away with speed 0.3 and stop distance 0.8 moves 0.3. At 0.9 away it moves
	 * min(0.3, 0.1) = 0.1, ending exactly at the stop distance.
	 */
	private static void moveVexDirectly(class_1634 vex, class_243 destination, double speed, double stopDistance) {
		class_243 toward = destination.method_1020(vex.method_19538());
		double distance = toward.method_1033();
		if (distance <= stopDistance || distance < 0.0001) {
			vex.method_18799(class_243.field_1353);
			return;
		}
		double step = Math.min(speed, distance - stopDistance);
		class_243 next = vex.method_19538().method_1019(toward.method_1021(step / distance));
		vex.method_5808(next.field_1352, next.field_1351, next.field_1350, vex.method_36454(), vex.method_36455());
		vex.method_18799(class_243.field_1353);
	}

	/**
	 * Keeps the stored aggro while its deadline is in the future and activeAggroTarget still
	 * accepts the target. Otherwise it picks the nearest connected player within 2 blocks who
	 * passes method_5805 and not method_7325. Failing that, it picks the nearest defender within 2
	 * blocks. A new target is held for 160 ticks. With none, no aggro is stored and tickEnemies
	 * sends the enemy to the core.
	 */
	private static class_1309 selectEnemyTarget(class_3218 world, MinecraftServer server, SiegeSession session, class_1309 enemy, int tick) {
		SiegeSession.EnemyAggro aggro = session.enemyAggro.get(enemy.method_5667());
		if (aggro != null && aggro.untilTick() > tick) {
			class_1309 current = activeAggroTarget(world, session, aggro.targetId());
			if (current != null) {
				return current;
			}
		}
		session.enemyAggro.remove(enemy.method_5667());
		double range = 2.0;
		class_1309 target = nearestPlayer(server, session, enemy.method_19538(), range);
		if (target == null) {
			target = nearestLiving(world, enemy.method_19538(), session.defenders.keySet(), range);
		}
		if (target != null) {
			session.enemyAggro.put(enemy.method_5667(), new SiegeSession.EnemyAggro(target.method_5667(), tick + 160));
		}
		return target;
	}

	/**
	 * A player target stays valid only while still connected, still a member and not method_7325.
	 * A defender target stays valid while still registered.
	 */
	private static class_1309 activeAggroTarget(class_3218 world, SiegeSession session, UUID targetId) {
		class_1297 entity = world.method_14190(targetId);
		if (!(entity instanceof class_1309 living) || !living.method_5805()) {
			return null;
		}
		if (living instanceof class_1657 player) {
			return session.connectedPlayers.contains(player.method_5667()) && session.contains(player.method_5667()) && !player.method_7325() ? living : null;
		}
		return session.defenders.containsKey(targetId) ? living : null;
	}

	/**
	 * Only enemies within 10 blocks of the point above the center (100 squared) are checked. The
	 * result is the nearest golem defender that passes method_5805, lies within 6 of that point
	 * (36 squared) and is closer than 14 to the enemy.
	 */
	private static class_1309 coreGolemInterceptor(class_3218 world, SiegeSession session, class_1309 enemy) {
		class_243 core = class_243.method_24953(session.center.method_10084());
		if (enemy.method_5707(core) > 100.0) {
			return null;
		}
		class_1309 best = null;
		double bestDistance = 14.0 * 14.0;
		for (var entry : session.defenders.entrySet()) {
			if (!"iron_golem".equals(entry.getValue().cardId())) {
				continue;
			}
			class_1297 entity = world.method_14190(entry.getKey());
			if (!(entity instanceof class_1309 golem) || !golem.method_5805() || golem.method_5707(core) > 36.0) {
				continue;
			}
			double distance = golem.method_5858(enemy);
			if (distance < bestDistance) {
				best = golem;
				bestDistance = distance;
			}
		}
		return best;
	}

	/**
	 * Spawns a regular zombie at the spawn point after the current spawnIndex, so the three land
	 * on consecutive arc positions. The fourth Enemy argument, the one restoreEnemies fills from
	 * batchRewardEligible, is false. Reinforcements therefore add nothing to defeatedWaveEnemies.
	 */
	private static void spawnReinforcement(class_3218 world, SiegeSession session, int offset) {
		class_1299<?> type = class_1299.field_6051;
		class_1309 reinforcement = createLivingEntity(world, type, spawnPoint(session, session.spawnIndex + offset));
		if (reinforcement == null) {
			return;
		}
		WaveUnit unit = new WaveUnit("minecraft:zombie", type, false, false);
		configureEnemy(reinforcement, unit, session);
		if (world.method_8649(reinforcement)) {
			session.enemies.put(reinforcement.method_5667(), new SiegeSession.Enemy(unit.typeId(), false, false, false));
		}
	}

	/**
	 * Targets the nearest placed block that SiegeRules.canAttackConstruction accepts for this
	 * enemy's facing, with ties going to the better-aligned one. Damage from
	 * SiegeRules.breachDamage is added to the stored total. At the block's durability the block is
	 * removed with no refund; below it the damage is kept, and the block also gives no refund when
	 * demolished later.
	 */
	private static void breachNearbyConstruction(class_3218 world, SiegeSession session, class_1309 enemy, SiegeSession.Enemy tier) {
		class_243 eye = enemy.method_19538().method_1031(0.0, enemy.method_17682() * 0.5, 0.0);
		class_243 look = enemy.method_5828(1.0f);
		BreachTarget target = session.placedBlocks.entrySet().stream()
			.map(e -> breachTarget(eye, look, e.getKey(), e.getValue()))
			.filter(Objects::nonNull)
			.min(Comparator.comparingDouble(BreachTarget::distanceSquared)
				.thenComparingDouble(candidate -> -candidate.alignment()))
			.orElse(null);
		if (target == null) return;
		class_2338 pos = target.pos();
		String id = blockStockId(target.block());
		double damage = session.constructionDamage.getOrDefault(pos, 0.0)
			+ SiegeRules.breachDamage(tier.elite(), tier.boss(), target.alignment());
		if (damage >= SiegeRules.constructionDurability(id)) {
			session.placedBlocks.remove(pos);
			session.constructionDamage.remove(pos);
			world.method_8652(pos, class_2246.field_10124.method_9564(), 35);
			world.method_8396(null, pos, target.block().method_9564().method_26231().method_10595(), class_3419.field_15251, 0.9f, 0.75f);
			world.method_14199(class_2398.field_11203, pos.method_10263()+0.5, pos.method_10264()+0.5, pos.method_10260()+0.5, 8, 0.25, 0.25, 0.25, 0.01);
		} else {
			session.constructionDamage.put(pos, damage);
			world.method_14199(class_2398.field_11203, pos.method_10263()+0.5, pos.method_10264()+0.5, pos.method_10260()+0.5, 2, 0.12, 0.12, 0.12, 0.005);
		}
	}

	/**
	 * The distance is squared, from the enemy's mid-height point to method_24953 of the block.
	 * Alignment uses only the x and z components.
	 */
	private static BreachTarget breachTarget(class_243 eye, class_243 look, class_2338 pos, class_2248 block) {
		class_243 target = class_243.method_24953(pos);
		double distance = target.method_1025(eye);
		double alignment = SiegeRules.facingAlignment(look.field_1352, look.field_1350, target.field_1352 - eye.field_1352, target.field_1350 - eye.field_1350);
		if (!SiegeRules.canAttackConstruction(alignment, distance)) {
			return null;
		}
		return new BreachTarget(pos, block, alignment, distance);
	}

	/**
	 * Uses an inclusive range, so a target exactly at range counts.
	 */
	private static class_1309 nearestLiving(class_3218 world, class_243 origin, Set<UUID> ids, double range) {
		class_1309 out = null; double best = range*range;
		for (UUID id : ids) { class_1297 e = world.method_14190(id); if ((e instanceof class_1309 l) && l.method_5805() && l.method_5707(origin) <= best) { best = l.method_5707(origin); out = l; } }
		return out;
	}
	/**
	 * Only connected members are considered; offline players and players failing method_5805 or
	 * passing method_7325 are skipped.
	 */
	private static class_1309 nearestPlayer(MinecraftServer server, SiegeSession session, class_243 origin, double range) {
		class_1309 out = null; double best = range*range;
		for (UUID player : session.connectedPlayers) { class_3222 p = server.method_3760().method_14602(player); if ((p != null) && p.method_5805() && !p.method_7325() && p.method_5707(origin) <= best) { best = p.method_5707(origin); out = p; } }
		return out;
	}
	/**
	 * Negative amounts count as zero, and health stops at zero. Last stand triggers once, when
	 * health reaches 40 percent or less in integer math: with a maximum of 40 that is 16, since
	 * 1600 <= 1600. It grants 3 points.
	 */
	private static void damageCore(SiegeSession session, MinecraftServer server, int amount) {
		session.coreHealth = Math.max(0, session.coreHealth - Math.max(0, amount));
		if (!session.lastStandTriggered && session.coreHealth * 100 <= session.maxCoreHealth * 40) {
			session.lastStandTriggered = true; session.addCommandPoints(3); broadcast(session, server, "siege.message.last_stand");
		}
		updateCoreBar(session);
		if (session.coreHealth <= 0) finish(session, "FAILED", "core", server.method_3780(), server);
	}

    /**
     * A wave is over once its plan is fully spawned and no enemies remain, reinforcements
     * included. Wave 3 ends in VICTORY. Earlier waves open a 900-tick intermission, clear ready
     * flags, repair the core by 8 solo or 10 with more players (capped), add the SiegeRules
     * supply, and refill building stock.
     */
    private static void checkWaveCompletion(SiegeSession session, MinecraftServer server, int now) {
        if (!session.phase.defending() || !session.spawnPlanComplete || !session.enemies.isEmpty()) {
            return;
        }
        int wave = session.phase.wave();
        // Math.max keeps completedWaves from dropping if this runs for an earlier wave after a
        // restore.
        session.completedWaves = Math.max(session.completedWaves, wave);
        if (wave >= 3) {
            finish(session, "VICTORY", "waves", now, server);
            return;
        }
        session.phase = wave == 1 ? SiegePhase.INTERMISSION_1 : SiegePhase.INTERMISSION_2;
        session.phaseStartedTick = now;
        session.phaseEndsTick = now + 900;
        session.readyPlayers.clear();
        int repair = session.players.size() > 1
                ? 10
                : 8;
        session.coreHealth = Math.min(session.maxCoreHealth, session.coreHealth + repair);
        int supply = session.addCommandPoints(
                SiegeRules.waveCommandPointSupply(session.players.size())
        );
        replenishBuildingStock(session);
        broadcast(session, server, "siege.message.wave_complete", wave);
        // The supply message is skipped when the point cap absorbed everything.
        if (supply > 0) {
            broadcast(session, server, "siege.message.wave_supply", supply);
        }
        updateCoreBar(session);
        renderAll(session, server);
        persist(session, server);
    }

    /**
     * Adds a fixed refill per type after each cleared wave; addBuildingStock caps each total.
     */
    private static void replenishBuildingStock(SiegeSession session) {
        addBuildingStock(
                session,
                "cobblestone",
                12
        );
        addBuildingStock(
                session,
                "oak_planks",
                8
        );
        addBuildingStock(
                session,
                "oak_fence",
                4
        );
        addBuildingStock(
                session,
                "ladder",
                2
        );
    }

    /**
     * Caps are 40, 32, 16 and 8 per type. Example: 35 cobblestone plus 12 stops at 40. Unknown
     * ids, including the empty string blockStockId returns for other blocks, are ignored.
     */
    private static void addBuildingStock(SiegeSession session, String id, int amount) {
        int cap;
        switch (id) {
            case "cobblestone":
                cap = 40;
                break;
            case "oak_planks":
                cap = 32;
                break;
            case "oak_fence":
                cap = 16;
                break;
            case "ladder":
                cap = 8;
                break;
            default:
                cap = 0;
                break;
        }
        if (cap <= 0) {
            return;
        }
        session.buildingStock.put(
                id,
                Math.min(cap, session.buildingStock.getOrDefault(id, 0) + amount)
        );
    }

    /**
     * Returning false cancels the damage. Damage without an attacking entity, or between entities
     * not in the same session, is not touched. Within one session, same-side hits are cancelled.
     * An enemy may hurt a player or defender only while that ally is its current aggro target.
     * Ally hits on enemies mark them for skeletons when a player struck, provoke them for 160
     * ticks, and add field_5909 for 80 ticks when a spider defender struck.
     */
    private static boolean allowDamage(class_1309 target, class_1282 source, float amount) {
        class_1297 attacker = source.method_5529();
        if (attacker == null) return true;
        SiegeSession targetSession = sessionForEntity(target);
        SiegeSession attackerSession = sessionForEntity(attacker);
        if (targetSession == null || targetSession != attackerSession) return true;
        boolean targetAlly = isAlly(targetSession, target);
        boolean attackerAlly = isAlly(targetSession, attacker);
        // Players and defenders both count as allies, so players cannot hurt each other or their
        // own defenders, and enemies cannot hurt each other.
        if (targetAlly == attackerAlly) return false;
        if (targetAlly && targetSession.enemies.containsKey(attacker.method_5667())
                && !isCurrentEnemyAggroTarget(targetSession, attacker.method_5667(), target.method_5667(),
                target.method_37908())) {
            return false;
        }
        if (!targetAlly && attacker instanceof class_1657 attackerPlayer
                && targetSession.contains(attackerPlayer.method_5667())) {
            markEnemy(targetSession, target);
        }
        if (!targetAlly) {
            provokeEnemy(targetSession, target, attacker);
            SiegeSession.Defender attackingDefender =
                    targetSession.defenders.get(attacker.method_5667());
            if (attackingDefender != null && "spider".equals(attackingDefender.cardId())) {
                target.method_6092(new class_1293(
                        class_1294.field_5909,
                        80,
                        0,
                        false,
                        true,
                        true
                ));
            }
        }
        SiegeSession.Defender targetDefender = targetSession.defenders.get(target.method_5667());
        // Zombie defenders hit by an enemy take damage scaled by zombieFrontalDamageMultiplier of
        // the attacker's direction, measured against the zombie's facing.
        if (targetDefender != null && "zombie".equals(targetDefender.cardId())
                && targetSession.enemies.containsKey(attacker.method_5667())
                && !REDUCED_DAMAGE_REENTRY.contains(target.method_5667())) {
            double alignment = SiegeRules.facingAlignment(
                    target.method_5828(1.0F).field_1352,
                    target.method_5828(1.0F).field_1350,
                    attacker.method_23317() - target.method_23317(),
                    attacker.method_23321() - target.method_23321()
            );
            double multiplier = SiegeRules.zombieFrontalDamageMultiplier(alignment);
            // When the multiplier is below 1, the nested call re-enters this handler, finds the id
            // in REDUCED_DAMAGE_REENTRY, skips this step and lets the reduced hit through. The
            // outer call then returns false, so the full amount is never applied. Example: 8
            // damage with multiplier 0.5 lands as 4.
            if (multiplier < 1.0) {
                // Re-apply the reduced damage once; the guard keeps this handler from reducing it again.
                REDUCED_DAMAGE_REENTRY.add(target.method_5667());
                try {
                    target.method_5643(
                            source,
                            Math.max(
                                    0.0F,
                                    (float) (amount * multiplier)
                            )
                    );
                } finally {
                    REDUCED_DAMAGE_REENTRY.remove(target.method_5667());
                }
                return false;
            }
        }
        return true;
    }

    /**
     * True only while the enemy's stored aggro is still running and names this target.
     */
    private static boolean isCurrentEnemyAggroTarget(
            SiegeSession session,
            UUID enemyId,
            UUID targetId,
            class_1937 world
    ) {
        if (!(world instanceof class_3218 serverWorld)) return false;
        SiegeSession.EnemyAggro aggro = session.enemyAggro.get(enemyId);
        return aggro != null
                && aggro.untilTick() > serverWorld.method_8503().method_3780()
                && aggro.targetId().equals(targetId);
    }

    /**
     * Only this session's enemies are provoked, and only by allies. The aggro overrides any
     * earlier target for 160 ticks.
     */
    private static void provokeEnemy(SiegeSession session, class_1309 enemy, class_1297 attacker) {
        if (!(enemy.method_37908() instanceof class_3218 world)
                || !session.enemies.containsKey(enemy.method_5667())
                || !isAlly(session, attacker)) return;
        session.enemyAggro.put(
                enemy.method_5667(),
                new SiegeSession.EnemyAggro(
                        attacker.method_5667(),
                        world.method_8503().method_3780()
                                + 160
                )
        );
    }

    /**
     * The mark lasts 120 ticks. selectDefenderTarget lets skeleton defenders prefer it while it
     * passes method_5805 and is in range.
     */
    private static void markEnemy(SiegeSession session, class_1309 target) {
        if (!(target.method_37908() instanceof class_3218 world)
                || !session.enemies.containsKey(target.method_5667())) return;
        session.markedEnemyId = target.method_5667();
        session.markedUntilTick = world.method_8503().method_3780()
                + 120;
    }

    /**
     * Reached from the death event and from the tick loops. Because the entry is removed first, a
     * second call for the same entity does nothing. Deaths during RESULT are ignored. A defender's
     * death refunds SiegeRules.defenderDeathRefund of its cost; the message and sound are skipped
     * when the point cap absorbed all of it. An enemy's death clears its aggro and mark and may
     * pay a batch reward.
     */
    private static void handleLivingDeath(class_1309 entity) {
        SiegeSession session = sessionForEntity(entity);
        if (session == null || !(entity.method_37908() instanceof class_3218 world)) return;
        if (session.phase == SiegePhase.RESULT) return;
        MinecraftServer server = world.method_8503();
        SiegeSession.Defender defender = session.defenders.remove(entity.method_5667());
        if (defender != null) {
            CardSpec defenderSpec = CARDS.get(defender.cardId());
            int refund = defenderSpec == null
                    ? 0
                    : SiegeRules.defenderDeathRefund(defenderSpec.cost);
            if (refund > 0) {
                int restored = session.addCommandPoints(refund);
                if (restored <= 0) {
                    renderAll(session, server);
                    persist(session, server);
                    return;
                }
                broadcast(
                        session,
                        server,
                        "siege.message.defender_refund",
                        restored
                );
                class_3218 sessionWorld = server.method_3847(session.worldKey);
                if (sessionWorld != null) {
                    sessionWorld.method_8396(
                            null,
                            entity.method_24515(),
                            class_3417.field_14627,
                            class_3419.field_15248,
                            0.55F,
                            0.8F
                    );
                }
            }
            renderAll(session, server);
            persist(session, server);
            return;
        }
        SiegeSession.Enemy enemy = session.enemies.remove(entity.method_5667());
        if (enemy == null) return;
        session.enemyAggro.remove(entity.method_5667());
        if (entity.method_5667().equals(session.markedEnemyId)) {
            session.markedEnemyId = null;
            session.markedUntilTick = 0;
        }
        rewardClearedBatch(session, enemy, server);
        renderAll(session, server);
        persist(session, server);
    }

    /**
     * Counts each eligible defeat during a wave. It asks SiegeRules how many batches of the
     * planned total are cleared and pays only the batches not paid yet. If the count jumps from 1
     * to 2, one batch's reward is added; a jump of two pays double. The planned total includes
     * units whose spawn failed.
     */
    private static void rewardClearedBatch(
            SiegeSession session,
            SiegeSession.Enemy defeatedEnemy,
            MinecraftServer server
    ) {
        if (!defeatedEnemy.batchRewardEligible() || !session.phase.defending()) return;
        session.defeatedWaveEnemies++;
        int wave = session.phase.wave();
        int plannedEnemies = wavePlan(
                wave,
                session.players.size()
        ).size();
        int clearedBatches = SiegeRules.clearedBatchCount(
                session.defeatedWaveEnemies,
                plannedEnemies
        );
        int newlyCleared = clearedBatches - session.rewardedWaveBatches;
        if (newlyCleared <= 0) return;
        session.rewardedWaveBatches = clearedBatches;
        int reward = session.addCommandPoints(
                SiegeRules.batchCommandPointReward(wave) * newlyCleared
        );
        if (reward <= 0) return;
        broadcast(session, server, "siege.message.batch_reward", reward);
        class_3218 world = server.method_3847(session.worldKey);
        if (world != null) {
            world.method_8396(
                    null,
                    session.center,
                    class_3417.field_14627,
                    class_3419.field_15248,
                    0.65F,
                    1.15F + clearedBatches * 0.08F
            );
        }
    }

    /**
     * Players are found through SESSION_BY_PLAYER. Any other entity needs a scan of every
     * session's defender and enemy maps.
     */
    private static SiegeSession sessionForEntity(class_1297 entity) {
        if (entity instanceof class_1657 player) return SESSION_BY_PLAYER.get(player.method_5667());
        for (SiegeSession session : SESSIONS.values()) {
            if (session.defenders.containsKey(entity.method_5667())
                    || session.enemies.containsKey(entity.method_5667())) {
                return session;
            }
        }
        return null;
    }

    private static boolean isAlly(SiegeSession session, class_1297 entity) {
        return (entity instanceof class_1657 player && session.contains(player.method_5667()))
                || session.defenders.containsKey(entity.method_5667());
    }

    /**
     * Only connected players who are online get a new hotbar.
     */
    private static void renderAll(SiegeSession session, MinecraftServer server) {
        for (UUID playerId : session.connectedPlayers) {
            class_3222 player = server.method_3760().method_14602(playerId);
            if (player != null) renderActiveHotbar(player, session);
        }
    }

    /**
     * Clears every siege item, empties slots 0 to 8 and rebuilds them by phase. Construction:
     * slots 0 to 3 building blocks, 4 the identity card or a warning item, 5 post, 6 pickaxe, 7
     * ready. Waves: slots 0 to 5 the six defender cards, 6 the command sword, 7 the chosen
     * tactical card or the binder. Other phases: only results in 7. Slot 8 always holds the status
     * item, and the selected slot index is clamped to 0 to 8.
     */
    private static void renderActiveHotbar(class_3222 player, SiegeSession session) {
        clearSiegeItems(player);
        for (int slot = 0; slot < 9; ++slot) {
            player.method_31548().method_5447(slot, class_1799.field_8037);
        }
        if (session.phase.constructionAllowed()) {
            String[] blocks = {"cobblestone", "oak_planks", "oak_fence", "ladder"};
            for (int i = 0; i < blocks.length; ++i) {
                player.method_31548().method_5447(i, buildingItem(player, session, blocks[i]));
            }
            SiegeIdentitySelection selectedIdentity =
                    session.identities.get(player.method_5667());
            CardSpec identity = selectedIdentity == null
                    ? null
                    : CARDS.get(selectedIdentity.cardId());
            player.method_31548().method_5447(
                    4,
                    identity == null
                            ? item(
                            class_1802.field_8077,
                            ROLE_CARD,
                            text(player, "siege.identity.missing"),
                            text(
                                    player,
                                    "siege.identity.required",
                                    player.method_5477().getString()
                            ),
                            class_124.field_1061
                    )
                            : identityCardItem(player, session, identity)
            );
            player.method_31548().method_5447(5, item(
                    class_1802.field_8539,
                    ROLE_POST,
                    text(player, "siege.item.post"),
                    text(player, "siege.item.post_lore"),
                    class_124.field_1075
            ));
            class_1799 pickaxe = item(
                    class_1802.field_8403,
                    ROLE_PICKAXE,
                    text(player, "siege.item.pickaxe"),
                    text(player, "siege.item.pickaxe_lore"),
                    class_124.field_1080
            );
            pickaxe.method_7948().method_10556("Unbreakable", true);
            player.method_31548().method_5447(6, pickaxe);
            player.method_31548().method_5447(7, readyItem(player, session));
        } else if (session.phase.defending()) {
            String[] cards = {
                    "zombie", "skeleton", "spider", "wolf", "vex", "iron_golem"
            };
            for (int i = 0; i < cards.length; ++i) {
                player.method_31548().method_5447(i, cardItem(player, session, CARDS.get(cards[i])));
            }
            class_1799 sword = item(
                    class_1802.field_8091,
                    ROLE_COMMAND_SWORD,
                    text(player, "siege.item.command_sword"),
                    text(player, "siege.item.command_sword_lore"),
                    class_124.field_1068
            );
            sword.method_7948().method_10556("Unbreakable", true);
            player.method_31548().method_5447(6, sword);
            // A defender card chosen in the deck does not show here; the binder takes slot 7
            // unless the choice is tactical.
            String selected = session.selectedCards.get(player.method_5667());
            CardSpec selectedSpec = CARDS.get(selected);
            player.method_31548().method_5447(
                    7,
                    selectedSpec != null && selectedSpec.tactical
                            ? cardItem(player, session, selectedSpec)
                            : item(
                            class_1802.field_8106,
                            ROLE_BINDER,
                            text(player, "siege.item.binder"),
                            text(player, "siege.item.binder_lore"),
                            class_124.field_1065
                    )
            );
        } else {
            player.method_31548().method_5447(7, item(
                    class_1802.field_8674,
                    ROLE_RESULTS,
                    text(player, "siege.hub.results"),
                    text(player, "siege.hub.results_lore"),
                    class_124.field_1065
            ));
        }
        player.method_31548().method_5447(8, statusItem(player, session));
        player.method_31548().field_7545 = Math.max(0, Math.min(8, player.method_31548().field_7545));
        player.method_31548().method_5431();
    }

    /**
     * Stack size shows the stock from 1 to 64, so an empty stock still shows one item, in the
     * field_1063 color. The stock id tag is what placeConstruction reads.
     */
    private static class_1799 buildingItem(class_3222 player, SiegeSession session, String id) {
        class_2248 block = blockForStockId(id);
        int count = session.buildingStock.getOrDefault(id, 0);
        class_1799 stack = item(
                block == null ? class_1802.field_8077 : block.method_8389(),
                ROLE_BUILD_BLOCK,
                text(player, "siege.block." + id, count),
                text(player, "siege.block.lore"),
                count > 0 ? class_124.field_1068 : class_124.field_1063
        );
        stack.method_7939(Math.max(1, Math.min(64, count)));
        stack.method_7948().method_10582(BLOCK_ID_KEY, id);
        return stack;
    }

    /**
     * The remaining cooldown is rounded up to whole seconds: 30 ticks left shows " 2s". Bread and
     * tnt append their use count, for example " x2". The item's color changes while cooling down.
     */
    private static class_1799 cardItem(class_3222 player, SiegeSession session, CardSpec spec) {
        int cooldown = Math.max(
                0,
                session.cooldownUntilTick.getOrDefault(spec.id, 0)
                        - player.method_5682().method_3780()
        );
        int specialUses = "bread".equals(spec.id)
                ? session.breadUses
                : "tnt".equals(spec.id) ? session.tntUses : -1;
        String cooldownText = cooldown > 0
                ? " " + (int) Math.ceil(cooldown / 20.0) + "s"
                : "";
        if (specialUses >= 0) {
            cooldownText += " x" + specialUses;
        }
        String baseLore = text(
                player,
                spec.tactical ? "siege.card.tactical_lore" : "siege.card.defender_lore",
                spec.cost,
                Math.round(spec.health),
                Math.round(spec.damage)
        );
        String lore = spec.tactical
                ? baseLore
                : baseLore + "\n" + text(player, "siege.card.role." + spec.id);
        class_1799 stack = item(
                spec.icon,
                ROLE_CARD,
                cardName(player, spec.id) + " [" + spec.cost + " CP]" + cooldownText,
                lore,
                cooldown > 0
                        ? class_124.field_1080
                        : spec.tactical ? class_124.field_1065 : class_124.field_1075
        );
        stack.method_7948().method_10582(CARD_ID_KEY, spec.id);
        return stack;
    }

    /**
     * Builds the normal card item, so use and cooldown behave the same, then replaces its lore
     * with the identity text.
     */
    private static class_1799 identityCardItem(
            class_3222 player,
            SiegeSession session,
            CardSpec spec
    ) {
        class_1799 stack = cardItem(player, session, spec);
        String lore = text(player, "siege.card.identity_lore")
                + "\n" + text(
                        player,
                        "siege.card.defender_lore",
                        spec.cost,
                        Math.round(spec.health),
                        Math.round(spec.damage)
                )
                + "\n" + text(player, "siege.card.role." + spec.id);
        AdventureInventoryManager.setLore(stack, lore);
        return stack;
    }

    private static class_1799 readyItem(class_3222 player, SiegeSession session) {
        boolean ready = session.readyPlayers.contains(player.method_5667());
        return item(
                ready ? class_1802.field_8131 : class_1802.field_8192,
                ROLE_READY,
                text(player, ready ? "siege.item.ready_done" : "siege.item.ready"),
                text(player, ready ? "siege.item.ready_done_lore" : "siege.item.ready_lore"),
                ready ? class_124.field_1060 : class_124.field_1054
        );
    }

    /**
     * The confirm form follows the same deadline handleStatus checks, so the item shows what the
     * next click will do.
     */
    private static class_1799 statusItem(class_3222 player, SiegeSession session) {
        int now = player.method_5682().method_3780();
        boolean confirm = session.abandonConfirmUntilTick.getOrDefault(player.method_5667(), 0) >= now;
        String phase = phaseName(player, session.phase);
        class_1799 stack = item(
                confirm ? class_1802.field_8264 : class_1802.field_8557,
                ROLE_STATUS,
                confirm
                        ? text(player, "siege.item.abandon_confirm")
                        : text(player, "siege.item.status", phase),
                statusText(player, session, now)
                        + "\n" + (confirm
                        ? text(player, "siege.item.abandon_confirm_lore")
                        : text(player, "siege.item.status_lore")),
                confirm ? class_124.field_1061 : class_124.field_1075
        );
        return stack;
    }

    /**
     * Seconds remain only for construction phases; waves and RESULT show 0.
     */
    private static String statusText(class_3222 player, SiegeSession session, int now) {
        int remaining = session.phase.constructionAllowed()
                ? Math.max(0, (int) Math.ceil((session.phaseEndsTick - now) / 20.0))
                : 0;
        return text(
                player,
                "siege.status",
                phaseName(player, session.phase),
                remaining,
                session.coreHealth,
                session.maxCoreHealth,
                session.commandPoints,
                session.enemies.size(),
                session.revivesRemaining
        );
    }

    /**
     * Math.max keeps the wave number shown at 1 or more in phases whose wave() is below 1.
     */
    private static void sendStatus(SiegeSession session, MinecraftServer server, int now) {
        for (UUID playerId : session.connectedPlayers) {
            class_3222 player = server.method_3760().method_14602(playerId);
            if (player == null) continue;
            player.method_7353(class_2561.method_43470(text(
                    player,
                    "siege.actionbar",
                    Math.max(1, session.phase.wave()),
                    session.commandPoints,
                    session.enemies.size()
            )).method_27692(class_124.field_1075), true);
        }
    }

    /**
     * The bar text uses the first listed player's language for everyone. Only connected players
     * who are online are added; reconnectPlayer adds later arrivals.
     */
    private static void createCoreBar(SiegeSession session, MinecraftServer server) {
        class_3213 bar = new class_3213(
                class_2561.method_43470(
                        sessionText(session, "siege.bossbar.core", session.coreHealth, session.maxCoreHealth)
                ),
                class_1259.class_1260.field_5785,
                class_1259.class_1261.field_5795
        );
        for (UUID playerId : session.connectedPlayers) {
            class_3222 player = server.method_3760().method_14602(playerId);
            if (player != null) bar.method_14088(player);
        }
        session.coreBar = bar;
        updateCoreBar(session);
    }

    /**
     * Colors change above 0.6 and above 0.3. Example: 24 of 40 is exactly 0.6 and gets the middle
     * color.
     */
    private static void updateCoreBar(SiegeSession session) {
        if (session.coreBar == null) return;
        float percent = session.maxCoreHealth <= 0 ? 0.0F : (float) session.coreHealth / session.maxCoreHealth;
        session.coreBar.method_5408(Math.max(0.0F, Math.min(1.0F, percent)));
        session.coreBar.method_5413(class_2561.method_43470(
                sessionText(session, "siege.bossbar.core", session.coreHealth, session.maxCoreHealth)
        ));
        session.coreBar.method_5416(percent > 0.6F ? class_1259.class_1260.field_5785
                : percent > 0.3F ? class_1259.class_1260.field_5782 : class_1259.class_1260.field_5784);
    }

    /**
     * Runs at most once per session, because RESULT returns early. completedWaves is read before
     * the phase changes. Managed entities are removed at once. Each member who has not departed
     * and is online gets a summary, stored in LAST_RESULTS; offline members get no summary. With a
     * null server only the session fields change.
     */
    private static void finish(SiegeSession session, String result, String reason, int now, MinecraftServer server) {
        if (session.phase == SiegePhase.RESULT) return;
        int completedWave = session.completedWaves;
        session.phase = SiegePhase.RESULT;
        session.result = result;
        session.resultReason = reason;
        session.phaseStartedTick = now;
        session.phaseEndsTick = now + RESULT_TICKS;
        removeManagedEntities(session, server);
        if (server != null) {
            for (UUID playerId : session.players) {
                if (session.departedPlayers.contains(playerId)) continue;
                class_3222 player = server.method_3760().method_14602(playerId);
                if (player != null) {
                    String summary = text(
                            player,
                            "siege.result.summary",
                            result,
                            completedWave,
                            session.coreHealth,
                            session.commandPoints,
                            reason
                    );
                    LAST_RESULTS.put(playerId, summary);
                    MessageBar.systemPlain(player, summary);
                }
            }
            renderAll(session, server);
            persist(session, server);
        }
    }

    /**
     * Order matters: entities and the bar go first, then blocks are restored, then the session is
     * unregistered, then players are returned. A member who is online and passes method_5805 is
     * restored and loses their snapshot. The dirty callback runs once at the end.
     */
    private static void cleanup(SiegeSession session, MinecraftServer server) {
        removeManagedEntities(session, server);
        if (session.coreBar != null) {
            session.coreBar.method_14094();
            session.coreBar = null;
        }
        restoreOutpost(session, server);
        SESSIONS.remove(session.sessionId);
        for (UUID playerId : session.players) {
            // Only a mapping to this session is removed: a departed player may be in a new one.
            SESSION_BY_PLAYER.remove(playerId, session);
            if (session.departedPlayers.contains(playerId)) {
                continue;
            }
            class_3222 player = server.method_3760().method_14602(playerId);
            if (player == null || !player.method_5805()) {
                // This replaces any full session copy with a pending restore, so the next login,
                // or the respawn of a player who is still dead, returns the player instead of
                // rejoining the session.
                SNAPSHOTS.put(playerId, pendingRestoreNbt(session, playerId));
                continue;
            }
            restorePlayer(player, session.returnStates.get(playerId));
            SNAPSHOTS.remove(playerId);
            AdventureInventoryManager.syncAdventureItems(player);
        }
        snapshotDirty.run();
    }

    /**
     * Removes every loaded defender and enemy with method_31472, then empties the three maps. With
     * no server or world it returns before clearing them.
     */
    private static void removeManagedEntities(SiegeSession session, MinecraftServer server) {
        if (server == null) {
            return;
        }
        class_3218 world = server.method_3847(session.worldKey);
        if (world == null) {
            return;
        }
        Set<UUID> ids = new HashSet<>(session.defenders.keySet());
        ids.addAll(session.enemies.keySet());
        for (UUID id : ids) {
            class_1297 entity = world.method_14190(id);
            if (entity != null) {
                entity.method_31472();
            }
        }
        session.defenders.clear();
        session.enemies.clear();
        session.enemyAggro.clear();
    }

    /**
     * Placed blocks are cleared before originals are written; placeConstruction never uses
     * template cells, so the two sets do not overlap. The maps are emptied afterwards, so a second
     * call does nothing.
     */
    private static void restoreOutpost(SiegeSession session, MinecraftServer server) {
        class_3218 world = server.method_3847(session.worldKey);
        if (world == null) {
            return;
        }
        for (class_2338 pos : session.placedBlocks.keySet()) {
            world.method_8652(pos, class_2246.field_10124.method_9564(), 35);
        }
        for (Map.Entry<class_2338, SiegeBlockSnapshot> entry : session.originalBlocks.entrySet()) {
            world.method_8652(entry.getKey(), entry.getValue().state(), 35);
        }
        // Block entities are restored only after every block state is back in place.
        for (Map.Entry<class_2338, SiegeBlockSnapshot> entry : session.originalBlocks.entrySet()) {
            restoreBlockEntity(world, entry.getKey(), entry.getValue());
        }
        session.placedBlocks.clear();
        session.constructionDamage.clear();
        session.originalBlocks.clear();
    }

    /**
     * The stored NBT is copied with method_10553 and its x, y and z are rewritten to the target
     * cell before loading. A missing block entity is created from it and added; an existing one
     * loads the NBT instead. Either way it is then flagged and method_8413 is called on the cell.
     */
    private static void restoreBlockEntity(class_3218 world, class_2338 pos, SiegeBlockSnapshot snapshot) {
        if (snapshot.blockEntityNbt() == null) {
            return;
        }
        class_2487 nbt = snapshot.blockEntityNbt().method_10553();
        nbt.method_10569("x", pos.method_10263());
        nbt.method_10569("y", pos.method_10264());
        nbt.method_10569("z", pos.method_10260());
        class_2586 blockEntity = world.method_8321(pos);
        if (blockEntity == null) {
            blockEntity = class_2586.method_11005(pos, snapshot.state(), nbt);
            if (blockEntity != null) {
                world.method_8438(blockEntity);
            }
        } else {
            blockEntity.method_11014(nbt);
        }
        if (blockEntity != null) {
            blockEntity.method_5431();
            world.method_8413(pos, snapshot.state(), snapshot.state(), 2);
        }
    }


    /**
     * With no return state the player stays in place and only their health and two method_7344
     * values are reset. A missing world skips the move but still sets the stored game mode.
     */
    private static void restorePlayer(class_3222 player, SiegePlayerReturn state) {
        clearSiegeItems(player);
        if (state != null) {
            class_3218 world = player.method_5682().method_3847(state.worldKey());
            if (world != null) {
                player.method_14251(
                        world,
                        state.position().field_1352,
                        state.position().field_1351,
                        state.position().field_1350,
                        state.yaw(),
                        state.pitch()
                );
            }
            player.method_7336(state.gameMode());
        }
        player.method_6033(player.method_6063());
        player.method_7344().method_7580(20);
        player.method_7344().method_7581(20.0F);
        PlayerStateGuard.enforceNow(player);
    }

    /**
     * Leaving members stop counting as connected. A deadline 1800 ticks out is set only when
     * activePlayerCount() is still above 1. The bar and siege items are removed from the leaving
     * player. If nobody is left, the pause and its 12,000-tick abort deadline start here.
     */
    private static void handleDisconnect(class_3222 player, int now) {
        SiegeSession session = SESSION_BY_PLAYER.get(player.method_5667());
        if (session == null) {
            return;
        }
        session.connectedPlayers.remove(player.method_5667());
        if (session.activePlayerCount() > 1) {
            // Grace period before a disconnected teammate is dropped from the session.
            session.disconnectDeadlineTicks.put(player.method_5667(), now + 1800);
        }
        if (session.coreBar != null) {
            session.coreBar.method_14089(player);
        }
        clearSiegeItems(player);
        if (session.allDisconnected() && session.pausedAtTick < 0) {
            session.pausedAtTick = now;
            session.allDisconnectedAbortAtTick = now + 10 * 60 * 20;
        }
        persist(session, player.method_5682());
    }

    /**
     * Runs only while someone else is still connected. A member still missing at their deadline
     * becomes departed: they leave the ready, respawn and revive sets and SESSION_BY_PLAYER, and
     * get a cleanupComplete record. The session carries on without them.
     */
    private static void expireDisconnectedPlayers(SiegeSession session, MinecraftServer server, int now) {
        if (session.connectedPlayers.isEmpty() || session.disconnectDeadlineTicks.isEmpty()) {
            return;
        }
        List<UUID> expired = session.disconnectDeadlineTicks.entrySet().stream()
                .filter(entry -> entry.getValue() <= now)
                .map(Map.Entry::getKey)
                .filter(playerId -> !session.connectedPlayers.contains(playerId))
                .toList();
        if (expired.isEmpty()) {
            return;
        }
        for (UUID playerId : expired) {
            session.disconnectDeadlineTicks.remove(playerId);
            session.departedPlayers.add(playerId);
            session.readyPlayers.remove(playerId);
            session.pendingRespawns.remove(playerId);
            session.reviveAtTick.remove(playerId);
            SESSION_BY_PLAYER.remove(playerId);
            SNAPSHOTS.put(playerId, pendingRestoreNbt(session.returnStates.get(playerId)));
            broadcast(session, server, "siege.message.teammate_disconnect_timeout");
        }
        snapshotDirty.run();
        InfiniteCardPersistence.markDirty();
        persist(session, server);
    }

    /**
     * A live session takes priority over any stored copy. A cleanupComplete record only returns
     * the player. A full copy is rebuilt into a live session; if that fails, the stored session is
     * torn down and everyone in it is returned.
     */
    private static void handleJoin(class_3222 player) {
        SiegeSession active = SESSION_BY_PLAYER.get(player.method_5667());
        if (active != null) {
            reconnectPlayer(player, active);
            return;
        }
        class_2487 snapshot = SNAPSHOTS.get(player.method_5667());
        if (snapshot == null) {
            return;
        }
        // A finished session only needs the player returned, so the snapshot is consumed and no
        // session is rebuilt. A player who joins dead is returned when they respawn.
        if (snapshot.method_10577("cleanupComplete")) {
            // A player who joins failing method_5805 keeps the record; handleRespawn calls back
            // here later.
            if (!player.method_5805()) {
                return;
            }
            SiegePlayerReturn returnState = readOptionalReturn(snapshot);
            SNAPSHOTS.remove(player.method_5667());
            snapshotDirty.run();
            restorePlayer(player, returnState);
            AdventureInventoryManager.syncAdventureItems(player);
            return;
        }
        SiegeSession restored = restoreSession(player, snapshot);
        if (restored == null) {
            abortStoredSession(player, snapshot);
            MessageBar.error(player, text(player, "siege.message.restore_failed"));
            return;
        }
        reconnectPlayer(player, restored);
    }

    /**
     * Departed members are ignored. The session's identity is filled in only when it has none for
     * this player. The player is placed at the center, seven blocks up in field_9219 mode while a
     * revive is pending, else two up in field_9216 mode. A missing world ends the session as
     * ABORTED.
     */
    private static void reconnectPlayer(class_3222 player, SiegeSession session) {
        if (session.departedPlayers.contains(player.method_5667())) {
            return;
        }
        session.identities.computeIfAbsent(player.method_5667(), ignored -> selectedIdentity(player));
        session.disconnectDeadlineTicks.remove(player.method_5667());
        session.connectedPlayers.add(player.method_5667());
        session.allDisconnectedAbortAtTick = -1;
        if (session.coreBar == null) {
            createCoreBar(session, player.method_5682());
        } else {
            session.coreBar.method_14088(player);
        }
        class_3218 world = player.method_5682().method_3847(session.worldKey);
        if (world == null) {
            finish(session, "ABORTED", "missing_world", player.method_5682().method_3780(), player.method_5682());
            return;
        }
        boolean reviving = session.reviveAtTick.containsKey(player.method_5667());
        player.method_7336(reviving ? class_1934.field_9219 : class_1934.field_9216);
        player.method_14251(world, session.center.method_10263() + 0.5D,
                session.floorY + (reviving ? 7.0D : 2.0D), session.center.method_10260() + 0.5D,
                player.method_36454(), player.method_36455());
        PlayerStateGuard.enforceNow(player);
        renderActiveHotbar(player, session);
        MessageBar.systemPlain(player, text(player, "siege.message.resumed"));
    }

    /**
     * With no session, the call goes to handleJoin to apply a pending restore. Only respawns
     * queued by handlePlayerDeath are handled. After a FAILED result the player stays where they
     * respawned. Otherwise they wait in field_9219 mode seven blocks above the center, and the
     * revive comes 100 ticks later.
     */
    private static void handleRespawn(class_3222 player) {
        SiegeSession session = SESSION_BY_PLAYER.get(player.method_5667());
        // A player whose session ended while they were dead gets their pending restore now.
        if (session == null) {
            handleJoin(player);
            return;
        }
        if (!session.pendingRespawns.remove(player.method_5667())) {
            return;
        }
        class_3218 world = player.method_5682().method_3847(session.worldKey);
        if (world == null || session.phase == SiegePhase.RESULT && "FAILED".equals(session.result)) {
            return;
        }
        player.method_7336(class_1934.field_9219);
        player.method_14251(world, session.center.method_10263() + 0.5D, session.floorY + 7.0D,
                session.center.method_10260() + 0.5D, player.method_36454(), player.method_36455());
        session.reviveAtTick.put(player.method_5667(), player.method_5682().method_3780() + 100);
        PlayerStateGuard.enforceNow(player);
        renderActiveHotbar(player, session);
    }

    /**
     * Each due revive is removed, including for offline players, who then reconnect without a
     * pending revive. An online player returns in field_9216 mode two blocks above the center,
     * with health set to method_6063.
     */
    private static void processRespawns(SiegeSession session, MinecraftServer server, int now) {
        class_3218 world = server.method_3847(session.worldKey);
        if (world == null) {
            return;
        }
        for (Map.Entry<UUID, Integer> entry : new ArrayList<>(session.reviveAtTick.entrySet())) {
            if (entry.getValue() > now) {
                continue;
            }
            session.reviveAtTick.remove(entry.getKey());
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null) {
                continue;
            }
            player.method_7336(class_1934.field_9216);
            player.method_14251(world, session.center.method_10263() + 0.5D, session.floorY + 2.0D,
                    session.center.method_10260() + 0.5D, player.method_36454(), player.method_36455());
            player.method_6033(player.method_6063());
            renderActiveHotbar(player, session);
        }
    }

    /**
     * Copies into a HashSet so persisting cannot disturb iteration of SESSIONS.
     */
    private static void persistAll(MinecraftServer server) {
        for (SiegeSession session : new HashSet<>(SESSIONS.values())) {
            persist(session, server);
        }
    }

    /**
     * Example: started at 1000 with 200 paused ticks already counted, at now 5000 this gives 3800.
     * If a pause began at 4500 and is still running, another 500 come off, giving 3300.
     */
    private static int activeElapsedTicks(SiegeSession session, int now) {
        int currentPause = session.pausedAtTick < 0 ? 0 : Math.max(0, now - session.pausedAtTick);
        return Math.max(0, now - session.startedTick - session.accumulatedPausedTicks - currentPause);
    }

    /**
     * During a pause, time is measured from the pause tick, so saved remaining times do not shrink
     * while nobody plays.
     */
    private static int timerReferenceTick(SiegeSession session, int now) {
        return session.pausedAtTick < 0 ? now : session.pausedAtTick;
    }

    /**
     * Every deadline is stored as ticks remaining from timerReferenceTick, and restoreSession adds
     * them to the new server tick. The phase deadline is kept only for construction phases and
     * RESULT, since waves use MAX_VALUE. revision grows on each save. Each member who has not
     * departed gets their own copy; a departed member's cleanupComplete record is left alone.
     */
    private static void persist(SiegeSession session, MinecraftServer server) {
        if (server == null) {
            return;
        }
        class_2487 nbt = new class_2487();
        int now = server.method_3780();
        int timerTick = timerReferenceTick(session, now);
        // restoreSession accepts only this version and ruleset pair; any other makes the join
        // abort the stored session.
        nbt.method_10569("schemaVersion", 1);
        nbt.method_10582("rulesetId", "infinite_card:siege_concept_v1");
        nbt.method_25927("sessionId", session.sessionId);
        nbt.method_10582("dimension", session.worldKey.method_29177().toString());
        nbt.method_10566("center", class_2512.method_10692(session.center));
        nbt.method_10569("floorY", session.floorY);
        nbt.method_10544("seed", session.seed);
        nbt.method_10569("elapsedTicks", activeElapsedTicks(session, now));
        nbt.method_10582("phase", session.phase.name());
        nbt.method_10569("phaseRemainingTicks", session.phase.constructionAllowed() || session.phase == SiegePhase.RESULT
                ? Math.max(0, session.phaseEndsTick - timerTick) : 0);
        nbt.method_10569("commandPoints", session.commandPoints);
        nbt.method_10569("coreHealth", session.coreHealth);
        nbt.method_10569("revivesRemaining", session.revivesRemaining);
        nbt.method_10569("completedWaves", session.completedWaves);
        nbt.method_10569("spawnIndex", session.spawnIndex);
        nbt.method_10569("spawnDelayTicks", Math.max(0, session.nextSpawnTick - timerTick));
        nbt.method_10556("spawnPlanComplete", session.spawnPlanComplete);
        nbt.method_10569("defeatedWaveEnemies", session.defeatedWaveEnemies);
        nbt.method_10569("rewardedWaveBatches", session.rewardedWaveBatches);
        // A mark that has already run out is not saved.
        if (session.markedEnemyId != null && session.markedUntilTick > timerTick) {
            nbt.method_25927("markedEnemyId", session.markedEnemyId);
            nbt.method_10569("markedRemainingTicks", session.markedUntilTick - timerTick);
        }
        nbt.method_10556("lastStandTriggered", session.lastStandTriggered);
        nbt.method_10556("bossReinforcementsSpawned", session.bossReinforcementsSpawned);
        nbt.method_10569("breadUses", session.breadUses);
        nbt.method_10569("tntUses", session.tntUses);
        nbt.method_10569("revision", ++session.revision);
        nbt.method_10582("result", session.result);
        nbt.method_10582("resultReason", session.resultReason);

        class_2499 players = new class_2499();
        for (UUID playerId : session.players) {
            class_2487 member = new class_2487();
            member.method_25927("uuid", playerId);
            if (session.departedPlayers.contains(playerId)) {
                member.method_10556("departed", true);
            }
            Integer disconnectDeadline = session.disconnectDeadlineTicks.get(playerId);
            if (disconnectDeadline != null && disconnectDeadline > timerTick) {
                member.method_10569("disconnectGraceRemainingTicks", disconnectDeadline - timerTick);
            }
            SiegePlayerReturn returnState = session.returnStates.get(playerId);
            if (returnState != null) {
                member.method_10566("return", writeReturn(returnState));
            }
            // Members who never chose a card are saved as "zombie".
            member.method_10582("selectedCard", session.selectedCards.getOrDefault(playerId, "zombie"));
            SiegeIdentitySelection identity = session.identities.get(playerId);
            if (identity != null) {
                member.method_10566("identity", identity.writeNbt());
            }
            players.add(member);
        }
        nbt.method_10566("players", players);

        class_2487 stock = new class_2487();
        session.buildingStock.forEach(stock::method_10569);
        nbt.method_10566("buildingStock", stock);

        class_2499 originalBlocks = new class_2499();
        session.originalBlocks.forEach((pos, snapshot) -> originalBlocks.add(snapshot.writeNbt(pos)));
        nbt.method_10566("originalBlocks", originalBlocks);

        class_2499 placedBlocks = new class_2499();
        session.placedBlocks.forEach((pos, block) -> {
            class_2487 placed = new class_2487();
            placed.method_10566("pos", class_2512.method_10692(pos));
            placed.method_10582("block", class_7923.field_41175.method_10221(block).toString());
            double damage = session.constructionDamage.getOrDefault(pos, 0.0D);
            if (damage > 0.0D) {
                placed.method_10549("damage", damage);
            }
            placedBlocks.add(placed);
        });
        nbt.method_10566("placedBlocks", placedBlocks);

        class_2499 defenders = new class_2499();
        class_3218 world = server.method_3847(session.worldKey);
        session.defenders.forEach((entityId, defender) -> {
            class_2487 entry = new class_2487();
            entry.method_25927("entityId", entityId);
            entry.method_10582("cardId", defender.cardId());
            entry.method_25927("ownerId", defender.ownerId());
            entry.method_10566("post", class_2512.method_10692(defender.post()));
            writeEntityState(entry, world == null ? null : world.method_14190(entityId));
            defenders.add(entry);
        });
        nbt.method_10566("defenders", defenders);

        class_2499 enemies = new class_2499();
        session.enemies.forEach((entityId, enemy) -> {
            class_2487 entry = new class_2487();
            entry.method_25927("entityId", entityId);
            entry.method_10582("type", enemy.entityTypeId());
            entry.method_10556("elite", enemy.elite());
            entry.method_10556("boss", enemy.boss());
            entry.method_10556("batchRewardEligible", enemy.batchRewardEligible());
            writeEntityState(entry, world == null ? null : world.method_14190(entityId));
            enemies.add(entry);
        });
        nbt.method_10566("enemies", enemies);

        class_2499 cooldowns = new class_2499();
        session.cooldownUntilTick.forEach((cardId, deadline) -> {
            int remaining = Math.max(0, deadline - timerTick);
            if (remaining > 0) {
                class_2487 entry = new class_2487();
                entry.method_10582("cardId", cardId);
                entry.method_10569("remainingTicks", remaining);
                cooldowns.add(entry);
            }
        });
        nbt.method_10566("cooldowns", cooldowns);

        class_2499 revivingPlayers = new class_2499();
        session.reviveAtTick.forEach((playerId, deadline) -> {
            class_2487 entry = new class_2487();
            entry.method_25927("uuid", playerId);
            entry.method_10569("remainingTicks", Math.max(0, deadline - timerTick));
            revivingPlayers.add(entry);
        });
        nbt.method_10566("revivingPlayers", revivingPlayers);

        class_2499 pendingRespawns = new class_2499();
        session.pendingRespawns.forEach(playerId -> {
            class_2487 entry = new class_2487();
            entry.method_25927("uuid", playerId);
            pendingRespawns.add(entry);
        });
        nbt.method_10566("pendingRespawns", pendingRespawns);

        class_2499 readyPlayers = new class_2499();
        session.readyPlayers.forEach(playerId -> {
            class_2487 entry = new class_2487();
            entry.method_25927("uuid", playerId);
            readyPlayers.add(entry);
        });
        nbt.method_10566("readyPlayers", readyPlayers);

        // Each member gets a separate method_10553 result, so entries do not share one tag.
        for (UUID playerId : session.players) {
            if (!session.departedPlayers.contains(playerId)) {
                SNAPSHOTS.put(playerId, nbt.method_10553());
            }
        }
        snapshotDirty.run();
        InfiniteCardPersistence.markDirty();
    }

    /**
     * Only loaded class_1309 entities get coordinates and health. The restore code checks for
     * "health" to decide between stored coordinates and a default position.
     */
    private static void writeEntityState(class_2487 nbt, class_1297 entity) {
        if (entity instanceof class_1309 living) {
            nbt.method_10549("x", living.method_23317());
            nbt.method_10549("y", living.method_23318());
            nbt.method_10549("z", living.method_23321());
            nbt.method_10548("health", living.method_6032());
        }
    }

    /**
     * Returns null on a wrong version or ruleset, a missing world, or when the joining player is
     * not listed. A live session with the stored id is returned as is. Otherwise the start tick is
     * rebased as now minus elapsed ticks, and every stored deadline becomes now plus its remaining
     * ticks. Values are clamped, members, blocks, cooldowns and entities are rebuilt, non-departed
     * players are registered, and a core bar is created. connectedPlayers starts empty;
     * reconnectPlayer adds the joining player.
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
                UUID sessionId = nbt.method_25928("sessionId") ? nbt.method_25926("sessionId") : UUID.randomUUID();
                SiegeSession existing = SESSIONS.get(sessionId);
                if (existing != null) {
                    return existing;
                }
                // Stored tick values are relative; rebase them onto the current server tick.
                int now = joiningPlayer.method_5682().method_3780();
                // Negative elapsed values count as zero, so the session never appears to start in
                // the future.
                int elapsed = Math.max(0, nbt.method_10550("elapsedTicks"));
                class_2338 center = class_2512.method_10691(nbt.method_10562("center"));
                SiegeSession session = new SiegeSession(sessionId, players, worldKey, center,
                        nbt.method_10550("floorY"), nbt.method_10537("seed"), now - elapsed);
                session.connectedPlayers.clear();
                // Unknown phase names become RESULT, and such a session is cleaned up once its
                // stored remaining time runs out.
                session.phase = parsePhase(nbt.method_10558("phase"));
                session.phaseStartedTick = now;
                session.phaseEndsTick = session.phase.defending() ? Integer.MAX_VALUE
                        : now + nbt.method_10550("phaseRemainingTicks");
                session.commandPoints = SiegeRules.clampCommandPoints(nbt.method_10550("commandPoints"), players.size());
                session.coreHealth = Math.max(0, Math.min(session.maxCoreHealth, nbt.method_10550("coreHealth")));
                session.revivesRemaining = nbt.method_10550("revivesRemaining");
                // Type 3 is the NBT int type. Older saves without the field fall back to 3 for
                // VICTORY or to the phase's completedWavesBeforePhase.
                int completedWaves = nbt.method_10573("completedWaves", 3) ? nbt.method_10550("completedWaves")
                        : "VICTORY".equals(nbt.method_10558("result")) ? 3 : session.phase.completedWavesBeforePhase();
                session.completedWaves = Math.max(0, Math.min(3, completedWaves));
                session.spawnIndex = Math.max(0, nbt.method_10550("spawnIndex"));
                session.nextSpawnTick = now + Math.max(0, nbt.method_10550("spawnDelayTicks"));
                session.spawnPlanComplete = nbt.method_10577("spawnPlanComplete");
                session.defeatedWaveEnemies = Math.max(0, nbt.method_10550("defeatedWaveEnemies"));
                session.rewardedWaveBatches = Math.max(0, Math.min(3, nbt.method_10550("rewardedWaveBatches")));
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
                            class_2487 identityState = identity.writeNbt();
                            // The stored identity is also written back to IDENTITY_SELECTIONS with
                            // the starter flag set, so the member keeps it as their selection.
                            identityState.method_10556(STARTER_IDENTITY_GRANTED_KEY, true);
                            IDENTITY_SELECTIONS.put(member.getKey(), identityState);
                        }
                    }
                }
                session.buildingStock.clear();
                class_2487 stock = nbt.method_10562("buildingStock");
                // Only the four known stock ids are read; missing ones load as 0.
                for (String id : List.of("cobblestone", "oak_planks", "oak_fence", "ladder")) {
                    session.buildingStock.put(id, Math.max(0, stock.method_10550(id)));
                }
                class_7225.class_7226<class_2248> blockLookup = world.method_30349()
                        .method_46762(class_7924.field_41254);
                class_2499 originalBlocks = nbt.method_10554("originalBlocks", 10);
                for (int index = 0; index < originalBlocks.size(); index++) {
                    class_2487 block = originalBlocks.method_10602(index);
                    class_2338 pos = class_2512.method_10691(block.method_10562("pos"));
                    session.originalBlocks.put(pos.method_10062(), SiegeBlockSnapshot.fromNbt(block, blockLookup));
                }
                class_2499 placedBlocks = nbt.method_10554("placedBlocks", 10);
                for (int index = 0; index < placedBlocks.size(); index++) {
                    class_2487 placed = placedBlocks.method_10602(index);
                    class_2248 block = class_7923.field_41175.method_10223(new class_2960(placed.method_10558("block")));
                    class_2338 pos = class_2512.method_10691(placed.method_10562("pos")).method_10062();
                    session.placedBlocks.put(pos, block);
                    if (placed.method_10573("damage", 6)) {
                        session.constructionDamage.put(pos, Math.max(0.0, placed.method_10574("damage")));
                    }
                }
                class_2499 cooldowns = nbt.method_10554("cooldowns", 10);
                for (int index = 0; index < cooldowns.size(); index++) {
                    class_2487 cooldown = cooldowns.method_10602(index);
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
                        // A death whose respawn had not been handled becomes a revive 100 ticks
                        // out, the delay handleRespawn uses. putIfAbsent keeps a revive that was
                        // already stored.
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
                restoreDefenders(joiningPlayer, world, session, nbt.method_10554("defenders", 10));
                restoreEnemies(world, session, nbt.method_10554("enemies", 10));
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
     * Removes the stored entities that are still loaded, clears placed blocks, and restores
     * original blocks that have both pos and state, writing all states before any block entity.
     * With the world missing, this block work is skipped. Every member who has not departed is
     * switched to ADVENTURE and returned: online members at once, offline ones through a
     * cleanupComplete record.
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
                if (block.method_10573("pos", 10) && block.method_10573("state", 10)) {
                    class_2338 pos = class_2512.method_10691(block.method_10562("pos"));
                    originals.put(pos.method_10062(), SiegeBlockSnapshot.fromNbt(block, blockLookup));
                }
            }
            // Place all block states first, then restore their block entities.
            originals.forEach((pos1, original) -> world.method_8652(pos1, original.state(), 35));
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
                    InfiniteCardServices.SETTINGS.setMode(playerId, CardGameMode.ADVENTURE);
                    class_3222 onlinePlayer = server.method_3760().method_14602(playerId);
                    if (onlinePlayer == null) {
                        SNAPSHOTS.put(playerId, pendingRestoreNbt(returnState));
                    } else {
                        SNAPSHOTS.remove(playerId);
                        restorePlayer(onlinePlayer, returnState);
                        AdventureInventoryManager.syncAdventureItems(onlinePlayer);
                    }
                }
            }
        }
        snapshotDirty.run();
    }

    /**
     * Unknown card ids and tactical cards are skipped. A stored entity that is still loaded and
     * alive is reused unchanged. Otherwise a new one is created at the stored coordinates, or at
     * its post with full health when it was not loaded at save time and none were stored. A new one
     * takes the stored id when no entity holds it, so the original is refused if its chunk loads
     * later.
     */
    private static void restoreDefenders(class_3222 joiningPlayer, class_3218 world, SiegeSession session,
            class_2499 entries) {
        // Unknown card ids and tactical cards are skipped here.
        for (int index = 0; index < entries.size(); index++) {
            class_2487 entry = entries.method_10602(index);
            String cardId = entry.method_10558("cardId");
            CardSpec spec = CARDS.get(cardId);
            if (spec != null && !spec.tactical) {
                UUID oldId = entry.method_25928("entityId") ? entry.method_25926("entityId") : null;
                class_1297 existing = oldId == null ? null : world.method_14190(oldId);
                class_2338 post = class_2512.method_10691(entry.method_10562("post"));
                class_1309 living = existing instanceof class_1309 current && current.method_5805() ? current
                        : createLivingEntity(world, spec.entityType,
                                entry.method_10545("health") ? entityPos(entry) : post);
                // ownerId falls back to the joining player when no owner was stored.
                if (living != null) {
                    UUID ownerId = entry.method_25928("ownerId") ? entry.method_25926("ownerId")
                            : joiningPlayer.method_5667();
                    // Only newly created defenders are configured and spawned. Their stored health
                    // is capped at their maximum, and a defender that fails to spawn is not
                    // registered.
                    if (living != existing) {
                        if (existing == null && oldId != null) {
                            living.method_5826(oldId);
                        }
                        configureDefender(living, spec, joiningPlayer, session);
                        if (entry.method_10545("health")) {
                            living.method_6033(Math.min(living.method_6063(), entry.method_10583("health")));
                        }
                        if (!world.method_8649(living)) {
                            continue;
                        }
                    }
                    // The defender is keyed by the live entity's UUID. This differs from the
                    // stored id when it was recreated while another entity still held that id.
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
                // An enemy that was not loaded at save time has no stored coordinates or health. It
                // comes back at a spawn point with full health.
                class_1309 living = existing instanceof class_1309 current && current.method_5805() ? current
                        : createLivingEntity(world, type,
                                entry.method_10545("health") ? entityPos(entry) : spawnPoint(session, index));
                // elite and boss default to false when absent, so such entries restore as regular
                // enemies.
                boolean elite = entry.method_10577("elite");
                boolean boss = entry.method_10577("boss");
                // Entries without the flag count as eligible.
                boolean batchRewardEligible = !entry.method_10573("batchRewardEligible", 1)
                        || entry.method_10577("batchRewardEligible");
                if (living != null) {
                    if (living != existing) {
                        // As for defenders, the stored id is kept when no entity holds it.
                        if (existing == null && oldId != null) {
                            living.method_5826(oldId);
                        }
                        configureEnemy(living, new WaveUnit(typeId, type, elite, boss), session);
                        if (entry.method_10545("health")) {
                            living.method_6033(Math.min(living.method_6063(), entry.method_10583("health")));
                        }
                        if (!world.method_8649(living)) {
                            continue;
                        }
                    }
                    // If the marked enemy was recreated under a new UUID, the mark follows it.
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
     * Doubles are floored to a block position, so a recreated entity starts at its block's center
     * via createLivingEntity.
     */
    private static class_2338 entityPos(class_2487 nbt) {
        return class_2338.method_49637(nbt.method_10574("x"), nbt.method_10574("y"), nbt.method_10574("z"));
    }

    /**
     * Reads the member's return state; with none, the record holds only the cleanupComplete flag
     * and restorePlayer leaves the player in place.
     */
    private static class_2487 pendingRestoreNbt(SiegeSession session, UUID playerId) {
        return pendingRestoreNbt(session.returnStates.get(playerId));
    }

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
     * The game mode is stored by its method_8381 name and read back through gameMode().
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
     * A malformed id falls back to field_25179's id. A well-formed but unknown id is kept, and
     * method_3847 later returns null for it.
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

    /**
     * Case-insensitive. null, empty or unknown names give field_9215.
     */
    private static class_1934 gameMode(String id) {
        class_1934 mode;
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

    private static SiegePhase parsePhase(String id) {
        try {
            return SiegePhase.valueOf(id);
        } catch (IllegalArgumentException ignored) {
            return SiegePhase.RESULT;
        }
    }

    /**
     * Returns a stored selection only when it is marked explicit and the player still owns the
     * card. Otherwise the entry is rewritten to hold only the starter flag, or is removed when
     * that flag is absent, and null is returned. Each rewrite marks both persistence callbacks
     * dirty.
     */
    private static SiegeIdentitySelection selectedIdentity(class_3222 player) {
        class_2487 saved = IDENTITY_SELECTIONS.get(player.method_5667());
        SiegeIdentitySelection current = saved != null && saved.method_10577("explicit")
                ? SiegeIdentitySelection.fromNbt(saved) : null;
        if (current != null && ownsIdentity(player, current)) {
            return current;
        }
        // The selection is no longer valid: keep only the starter grant flag, or drop the entry.
        if (saved != null && saved.method_10577(STARTER_IDENTITY_GRANTED_KEY)) {
            if (saved.method_10577("explicit") || saved.method_10545("cardId")) {
                class_2487 cleared = new class_2487();
                cleared.method_10556(STARTER_IDENTITY_GRANTED_KEY, true);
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

	/**
	 * Allowed only in SIEGE mode and outside any session, because a running session keeps the
	 * identity it started with. The card must be an identity card the player owns.
	 */
	public static boolean selectWarehouseIdentity(class_3222 player, String cardId, CardFinish finish, UUID sealedCardId) {
		if (InfiniteCardServices.SETTINGS.mode(player.method_5667()) != CardGameMode.SIEGE) {
			return false;
		}
		if (SESSION_BY_PLAYER.containsKey(player.method_5667())) {
			MessageBar.systemPlain(player, text(player, "siege.identity.active"));
			return false;
		}
		SiegeIdentitySelection selection = new SiegeIdentitySelection(cardId, finish, sealedCardId);
		if (!isIdentityCard(cardId)) {
			MessageBar.error(player, text(player, "siege.identity.invalid"));
			return false;
		}
		if (!ownsIdentity(player, selection)) {
			MessageBar.error(player, text(player, "siege.identity.missing"));
			return false;
		}
		setSelectedIdentity(player, selection);
		player.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 0.65F, 1.2F);
		MessageBar.systemPlain(player, text(player, "siege.identity.changed",
			InfiniteCardTexts.cardName(InfiniteCardServices.LANGUAGES.language(player.method_5667()), cardId)));
		return true;
	}

	/**
	 * Inside a session the session's fixed identity is compared; outside, selectedIdentity is
	 * used, which may also clear an invalid entry. A null finish counts as STANDARD, matching the
	 * record's own normalization.
	 */
	public static boolean isWarehouseIdentitySelected(class_3222 player, String cardId, CardFinish finish, UUID sealedCardId) {
		SiegeIdentitySelection selection = SESSION_BY_PLAYER.containsKey(player.method_5667())
			? SESSION_BY_PLAYER.get(player.method_5667()).identities.get(player.method_5667())
			: selectedIdentity(player);
		return selection != null
			&& selection.cardId().equals(cardId)
			&& selection.finish() == (finish == null ? CardFinish.STANDARD : finish)
			&& Objects.equals(selection.sealedCardId(), sealedCardId);
	}

	/**
	 * Stores the selection with explicit set, keeping the starter flag when the previous entry had
	 * it.
	 */
	private static void setSelectedIdentity(class_3222 player, SiegeIdentitySelection selection) {
		if (selection == null || !ownsIdentity(player, selection)) {
			return;
		}
		class_2487 saved = selection.writeNbt();
		class_2487 previous = IDENTITY_SELECTIONS.get(player.method_5667());
		if (previous != null && previous.method_10577(STARTER_IDENTITY_GRANTED_KEY)) {
			saved.method_10556(STARTER_IDENTITY_GRANTED_KEY, true);
		}
		IDENTITY_SELECTIONS.put(player.method_5667(), saved);
		identityDirty.run();
		InfiniteCardPersistence.markDirty();
	}

	/**
	 * A sealed selection needs a sealed card with the same id, card and finish. An unsealed one
	 * needs a stored copy of that card and finish with a count above 0.
	 */
	private static boolean ownsIdentity(class_3222 player, SiegeIdentitySelection selection) {
		if (selection == null || !isIdentityCard(selection.cardId())) {
			return false;
		}
		if (selection.sealedCardId() != null) {
			return InfiniteCardServices.WAREHOUSE.sealedCards(player.method_5667()).stream()
				.anyMatch(card -> card.id().equals(selection.sealedCardId())
					&& card.cardId().equals(selection.cardId())
					&& card.finish() == selection.finish());
		}
		return InfiniteCardServices.WAREHOUSE.storedCards(player.method_5667()).stream()
			.anyMatch(card -> card.cardId().equals(selection.cardId())
				&& card.finish() == selection.finish()
				&& card.count() > 0);
	}

	/**
	 * Stored cards with copies and every sealed card that is an identity card, sorted by card id,
	 * finish order, then sealed id, with unsealed entries first.
	 */
	private static List<SiegeIdentitySelection> identitySelections(class_3222 player) {
		List<SiegeIdentitySelection> selections = new ArrayList<>();
		InfiniteCardServices.WAREHOUSE.storedCards(player.method_5667()).stream()
			.filter(card -> card.count() > 0 && isIdentityCard(card.cardId()))
			.forEach(card -> selections.add(new SiegeIdentitySelection(card.cardId(), card.finish(), null)));
		InfiniteCardServices.WAREHOUSE.sealedCards(player.method_5667()).stream()
			.filter(card -> isIdentityCard(card.cardId()))
			.forEach(card -> selections.add(new SiegeIdentitySelection(card.cardId(), card.finish(), card.id())));
		selections.sort(Comparator.comparing(SiegeIdentitySelection::cardId)
			.thenComparing(selection -> selection.finish().ordinal())
			.thenComparing(selection -> selection.sealedCardId() == null ? "" : selection.sealedCardId().toString()));
		return List.copyOf(selections);
	}

	/**
	 * A player without any identity card gets one standard zombie copy. The starter flag is set
	 * either way, so this check runs only once for each stored entry.
	 */
	private static void ensureStarterIdentityCard(class_3222 player) {
		class_2487 saved = IDENTITY_SELECTIONS.get(player.method_5667());
		if (saved != null && saved.method_10577(STARTER_IDENTITY_GRANTED_KEY)) {
			return;
		}
		boolean granted = identitySelections(player).isEmpty();
		if (granted) {
			InfiniteCardServices.WAREHOUSE.addCopy(player.method_5667(), BuiltinCards.ZOMBIE, CardFinish.STANDARD);
		}
		class_2487 updated = saved == null ? new class_2487() : saved.method_10553();
		updated.method_10556(STARTER_IDENTITY_GRANTED_KEY, true);
		IDENTITY_SELECTIONS.put(player.method_5667(), updated);
		identityDirty.run();
		InfiniteCardPersistence.markDirty();
		if (granted) {
			MessageBar.systemPlain(player, text(player, "siege.identity.starter_granted"));
		}
	}

	/**
	 * The card must be a non-tactical entry in CARDS and a builtin CREATURE card.
	 */
	private static boolean isIdentityCard(String cardId) {
		CardSpec spec = CARDS.get(cardId);
		return spec != null && !spec.tactical
			&& BuiltinCards.find(cardId).map(card -> card.type() == CardType.CREATURE).orElse(false);
	}

	/**
	 * With no session the screen is a preview; with one, clicks change the selected card.
	 */
	private static void openDeck(class_3222 player, SiegeSession session) {
		SiegeDeckInventory inventory = new SiegeDeckInventory(player, session);
		class_2561 title = InfiniteCardScreenMarker.mark(class_2561.method_43470(text(player, "siege.deck.title")));
		player.method_17355(new class_747((syncId, playerInventory, ignored) -> new SiegeDeckScreenHandler(syncId, playerInventory, inventory, session), title));
	}

	/**
	 * Uses ROLE_DECK, so a preview item that ended up in a hotbar would reopen the deck.
	 */
	private static class_1799 previewCardItem(class_3222 player, CardSpec spec) {
		String lore = text(player,
			spec.tactical ? "siege.card.preview_tactical" : "siege.card.preview_defender",
			spec.cost,
			Math.round(spec.health),
			Math.round(spec.damage));
		if (!spec.tactical) {
			lore += "\n" + text(player, "siege.card.role." + spec.id);
		}
		return item(spec.icon, ROLE_DECK, cardName(player, spec.id) + " [" + spec.cost + " CP]", lore,
			spec.tactical ? class_124.field_1065 : class_124.field_1075);
	}

	/**
	 * Names the stack in the given color, applies two method_30268 flags and the lore, then tags
	 * it with the role and locks it through InventoryItemLock.
	 */
	private static class_1799 item(net.minecraft.class_1792 item, String role, String name, String lore, class_124 color) {
		class_1799 stack = new class_1799(item);
		stack.method_7977(class_2561.method_43470(name).method_27692(color));
		stack.method_30268(class_1799.class_5422.field_25769);
		stack.method_30268(class_1799.class_5422.field_25770);
		AdventureInventoryManager.setLore(stack, lore);
		mark(stack, role);
		return stack;
	}

	private static void mark(class_1799 stack, String role) {
		stack.method_7948().method_10582(ROLE_KEY, role);
		InventoryItemLock.lock(stack);
	}

	/**
	 * A null stack or one without NBT gives an empty role.
	 */
	private static String role(class_1799 stack) {
		class_2487 nbt = stack == null ? null : stack.method_7969();
		return nbt == null ? "" : nbt.method_10558(ROLE_KEY);
	}

	/**
	 * Scans every slot of the inventory, not just the hotbar.
	 */
	private static void clearSiegeItems(class_3222 player) {
		for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
			if (isSiegeItem(player.method_31548().method_5438(slot))) {
				player.method_31548().method_5447(slot, class_1799.field_8037);
			}
		}
		player.method_31548().method_5431();
	}

	// Finds the session whose arena box (around its center and floor) contains the position.
	private static SiegeSession sessionAt(class_1937 world, class_2338 pos) {
		for (SiegeSession session : SESSIONS.values()) {
			if (!session.worldKey.equals(world.method_27983())) {
				continue;
			}
			// The box reaches 13 either side horizontally, walls included, and from floorY - 3 to
			// floorY + 8.
			if (Math.abs(pos.method_10263() - session.center.method_10263()) <= 13
				&& Math.abs(pos.method_10260() - session.center.method_10260()) <= 13
				&& pos.method_10264() >= session.floorY - 3
				&& pos.method_10264() <= session.floorY + 6 + 2) {
				return session;
			}
		}
		return null;
	}


	private static class_2248 blockForStockId(String id) {
		return switch (id == null ? "" : id) {
			case "cobblestone" -> class_2246.field_10445;
			case "oak_planks" -> class_2246.field_10161;
			case "oak_fence" -> class_2246.field_10620;
			case "ladder" -> class_2246.field_9983;
			default -> null;
		};
	}

	/**
	 * Inverse of blockForStockId. Any other block gives an empty string, which addBuildingStock
	 * ignores.
	 */
	private static String blockStockId(class_2248 block) {
		if (block == class_2246.field_10445) {
			return "cobblestone";
		}
		if (block == class_2246.field_10161) {
			return "oak_planks";
		}
		if (block == class_2246.field_10620) {
			return "oak_fence";
		}
		if (block == class_2246.field_9983) {
			return "ladder";
		}
		return "";
	}

	/**
	 * A malformed id or an unregistered type gives null, so wave planning and restores skip it.
	 */
	private static class_1299<?> entityType(String id) {
		try {
			return class_7923.field_41177.method_17966(new class_2960(id)).orElse(null);
		} catch (RuntimeException ignored) {
			return null;
		}
	}

	/**
	 * Costs are in command points and cooldowns in ticks. Example: the iron golem costs 6 and
	 * waits 240 ticks.
	 */
	private static Map<String, CardSpec> createCards() {
		Map<String, CardSpec> cards = new LinkedHashMap<>();
		cards.put("zombie", new CardSpec("zombie", net.minecraft.class_1802.field_8470, class_1299.field_6051, 2, 24.0, 5.0, 0.23, 100, false));
		cards.put("skeleton", new CardSpec("skeleton", net.minecraft.class_1802.field_8398, class_1299.field_6137, 3, 20.0, 4.0, 0.24, 120, false));
		cards.put("spider", new CardSpec("spider", net.minecraft.class_1802.field_8680, class_1299.field_6079, 3, 22.0, 5.0, 0.30, 120, false));
		cards.put("wolf", new CardSpec("wolf", net.minecraft.class_1802.field_8606, class_1299.field_6055, 3, 24.0, 5.0, 0.31, 120, false));
		cards.put("vex", new CardSpec("vex", net.minecraft.class_1802.field_8371, class_1299.field_6059, 4, 18.0, 3.0, 0.32, 160, false));
		cards.put("iron_golem", new CardSpec("iron_golem", net.minecraft.class_1802.field_8773, class_1299.field_6147, 6, 60.0, 9.0, 0.24, 240, false));
		cards.put("bread", new CardSpec("bread", net.minecraft.class_1802.field_8229, null, 3, 0.0, 0.0, 0.0, 160, true));
		cards.put("tnt", new CardSpec("tnt", net.minecraft.class_1802.field_8626, null, 6, 0.0, 0.0, 0.0, 240, true));
		return Collections.unmodifiableMap(cards);
	}

	private static String cardName(class_3222 player, String cardId) {
		return text(player, "siege.card." + cardId);
	}

	private static String phaseName(class_3222 player, SiegePhase phase) {
		return text(player, "siege.phase." + phase.name().toLowerCase(Locale.ROOT));
	}

	private static String text(class_3222 player, String key, Object... args) {
		org.elneren.infinite_card.lang.InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
		return org.elneren.infinite_card.lang.InfiniteCardTexts.t(language, key, args);
	}

	/**
	 * Text shown to the whole session uses the first listed player's language, or DEFAULT for an
	 * empty list.
	 */
	private static String sessionText(SiegeSession session, String key, Object... args) {
		UUID languageOwner = session.players.isEmpty() ? null : session.players.get(0);
		org.elneren.infinite_card.lang.InfiniteCardLanguage language = languageOwner == null
			? org.elneren.infinite_card.lang.InfiniteCardLanguage.DEFAULT
			: InfiniteCardServices.LANGUAGES.language(languageOwner);
		return org.elneren.infinite_card.lang.InfiniteCardTexts.t(language, key, args);
	}

	/**
	 * Only connected players who are online receive the message, each in their own language.
	 */
	private static void broadcast(SiegeSession session, MinecraftServer server, String key, Object... args) {
		for (UUID playerId : session.connectedPlayers) {
			class_3222 player = server.method_3760().method_14602(playerId);
			if (player != null) {
				MessageBar.systemPlain(player, text(player, key, args));
			}
		}
	}


	/**
	 * Identity choice. A null card id becomes empty, other ids are trimmed, and a null finish
	 * becomes STANDARD. A sealed id points at one specific sealed card.
	 */
	record SiegeIdentitySelection(String cardId, CardFinish finish, UUID sealedCardId) {
		SiegeIdentitySelection {
			cardId = cardId == null ? "" : cardId.trim();
			finish = finish == null ? CardFinish.STANDARD : finish;
		}

		boolean isSealed() {
			return sealedCardId != null;
		}

		class_2487 writeNbt() {
			class_2487 nbt = new class_2487();
			nbt.method_10582("cardId", cardId);
			nbt.method_10582("finish", finish.id());
			// selectedIdentity trusts only entries carrying this flag, which separates real
			// choices from entries that hold only the starter flag.
			nbt.method_10556("explicit", true);
			if (sealedCardId != null) {
				nbt.method_25927("sealedCardId", sealedCardId);
			}
			return nbt;
		}

		/**
		 * Rejects blank and non-identity card ids, so stored selections for cards no longer
		 * eligible load as null.
		 */
		static SiegeIdentitySelection fromNbt(class_2487 nbt) {
			if (nbt == null) {
				return null;
			}
			String cardId = nbt.method_10558("cardId");
			if (cardId.isBlank() || !isIdentityCard(cardId)) {
				return null;
			}
			CardFinish finish = CardFinish.forCard(nbt.method_10558("finish"), cardId, true);
			UUID sealedCardId = nbt.method_25928("sealedCardId") ? nbt.method_25926("sealedCardId") : null;
			return new SiegeIdentitySelection(cardId, finish, sealedCardId);
		}
	}

	/**
	 * Nine-slot view of CARDS in their fixed order. There are eight cards, so the last slot stays
	 * empty. refresh rebuilds every slot with stats and either a preview, a selected or a select
	 * line.
	 */
	private static final class SiegeDeckInventory extends class_1277 {
		private static final int SIZE = 9;
		private final class_3222 player;
		private final SiegeSession session;
		private final List<CardSpec> specs = List.copyOf(CARDS.values());

		private SiegeDeckInventory(class_3222 player, SiegeSession session) {
			super(SIZE);
			this.player = player;
			this.session = session;
			refresh();
		}

		private void refresh() {
			for (int slot = 0; slot < SIZE; slot++) {
				if (slot >= specs.size()) {
					method_5447(slot, class_1799.field_8037);
					continue;
				}
				CardSpec spec = specs.get(slot);
				class_1799 stack = session == null ? previewCardItem(player, spec) : cardItem(player, session, spec);
				String stats = text(player,
					spec.tactical ? "siege.card.preview_tactical" : "siege.card.preview_defender",
					spec.cost,
					Math.round(spec.health),
					Math.round(spec.damage));
				if (!spec.tactical) {
					stats += "\n" + text(player, "siege.card.role." + spec.id);
				}
				if (session == null) {
					AdventureInventoryManager.setLore(stack, stats + "\n" + text(player, "siege.deck.preview_lore"));
				} else if (spec.id.equals(session.selectedCards.get(player.method_5667()))) {
					AdventureInventoryManager.setLore(stack, stats + "\n" + text(player, "siege.deck.selected"));
				} else {
					AdventureInventoryManager.setLore(stack, stats + "\n" + text(player, "siege.deck.select_lore"));
				}
				method_5447(slot, stack);
			}
		}
	}

	/**
	 * The deck row fills indices 0 to 8 with read-only slots, followed by the 27 main and 9 hotbar
	 * slots of the player's inventory. Shift-moves return empty, so nothing transfers.
	 */
	private static final class SiegeDeckScreenHandler extends class_1703 {
		private final SiegeDeckInventory inventory;
		private final SiegeSession session;

		private SiegeDeckScreenHandler(int syncId, class_1661 playerInventory, SiegeDeckInventory inventory, SiegeSession session) {
			super(class_3917.field_18664, syncId);
			this.inventory = inventory;
			this.session = session;
			method_17359(inventory, SiegeDeckInventory.SIZE);
			inventory.method_5435(playerInventory.field_7546);
			for (int column = 0; column < SiegeDeckInventory.SIZE; column++) {
				method_7621(new ReadOnlySlot(inventory, column, 8 + column * 18, 18));
			}
			for (int row = 0; row < 3; row++) {
				for (int column = 0; column < 9; column++) {
					method_7621(new class_1735(playerInventory, column + row * 9 + 9, 8 + column * 18, 49 + row * 18));
				}
			}
			for (int column = 0; column < 9; column++) {
				method_7621(new class_1735(playerInventory, column, 8 + column * 18, 107));
			}
		}

		@Override
		public boolean method_7597(class_1657 player) {
			// The screen stays valid only while the player remains in the same session it was
			// opened for.
			return inventory.method_5443(player)
				&& (session == null || SESSION_BY_PLAYER.get(player.method_5667()) == session);
		}

		@Override
		public class_1799 method_7601(class_1657 player, int slot) {
			return class_1799.field_8037;
		}

		@Override
		public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
			// Indices 0 to 7 are cards. Only field_7790 clicks with button 0 or 1 act. Without a
			// session they show a preview message; with one they store the choice, refresh both
			// views and save.
			if (slotIndex >= 0 && slotIndex < CARDS.size()) {
				if (actionType == class_1713.field_7790
					&& (button == 0 || button == 1)
					&& player instanceof class_3222 serverPlayer) {
					CardSpec spec = inventory.specs.get(slotIndex);
					if (session == null) {
						String messageKey = spec.tactical ? "siege.message.preview_tactical" : "siege.message.preview_defender";
						MessageBar.systemPlain(serverPlayer, text(serverPlayer, messageKey,
							cardName(serverPlayer, spec.id), spec.cost, Math.round(spec.health), Math.round(spec.damage)));
						serverPlayer.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 0.55F, 1.1F);
						return;
					}
					session.selectedCards.put(player.method_5667(), spec.id);
					inventory.refresh();
					renderActiveHotbar(serverPlayer, session);
					persist(session, serverPlayer.method_5682());
					method_7623();
					MessageBar.systemPlain(serverPlayer, text(serverPlayer, "siege.message.card_selected", cardName(serverPlayer, spec.id)));
					serverPlayer.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 0.55F, 1.2F);
				}
				return;
			}
			// Clicks in the remaining deck row slots are ignored; player inventory slots start at 9.
			if (slotIndex >= SiegeDeckInventory.SIZE) {
				// Only player-inventory indices reach the default click handling.
				super.method_7593(slotIndex, button, actionType, player);
			}
		}

		@Override
		public void method_7595(class_1657 player) {
			super.method_7595(player);
			inventory.method_5432(player);
		}
	}

	/**
	 * The deck row slots accept no insertion and allow no pickup.
	 */
	private static final class ReadOnlySlot extends class_1735 {
		private ReadOnlySlot(class_1263 inventory, int index, int x, int y) {
			super(inventory, index, x, y);
		}

		@Override
		public boolean method_7680(class_1799 stack) {
			return false;
		}

		@Override
		public boolean method_7674(class_1657 playerEntity) {
			return false;
		}
	}

}
