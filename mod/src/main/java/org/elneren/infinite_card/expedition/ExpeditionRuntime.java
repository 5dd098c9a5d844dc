/*
 * Runs expedition missions on the server. Each player has at most one ExpeditionSession in
 * SESSIONS. startInternal or restoreSnapshot creates it, and stop, completion, abandonment,
 * failure or disconnect tears it down. Fabric callbacks, registered once, route role-tagged hotbar
 * items, relic clicks, block breaks and damage checks into the session. Every server tick drives
 * the partners, guardians and current objective, and every twentieth tick writes the session into
 * SNAPSHOTS so a rejoin can rebuild it. Campaign progress, warehouse identity cards and stored run
 * cards live in InfiniteCardServices; they are checked at start and updated on completion or
 * failure.
 */
package org.elneren.infinite_card.expedition;

import java.util.ArrayList;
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

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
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
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1542;
import net.minecraft.class_1548;
import net.minecraft.class_1588;
import net.minecraft.class_1613;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1665;
import net.minecraft.class_1667;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3489;
import net.minecraft.class_3917;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8103;
import net.minecraft.server.MinecraftServer;

import org.elneren.infinite_card.InfiniteCardRuntime;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.card.WarehouseSealedCard;
import org.elneren.infinite_card.card.WarehouseStoredCard;
import org.elneren.infinite_card.debug.DebugContent;
import org.elneren.infinite_card.gui.InfiniteCardScreenMarker;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.inventory.InventoryItemLock;
import org.elneren.infinite_card.inventory.PlayerStateGuard;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.message.MessageBar;
import org.elneren.infinite_card.settings.CardGameMode;

/**
 * Holds only static state shared by every player; the private constructor below keeps it from
 * being instantiated. Sessions, snapshots, identity picks and seal records are all keyed by the
 * player's UUID, so a second start for the same player replaces rather than adds.
 */
public final class ExpeditionRuntime {
    /**
     * NBT key that tags a stack with one of the ROLE_* values. role() returns blank for any stack
     * without it, and that is how the item callback and clearExpeditionItems tell expedition items
     * from the player's own.
     */
    private static final String ROLE_KEY = "InfiniteCardExpeditionRole";
    /**
     * Companion tags written next to ROLE_KEY. Several hotbar items share one role, so these name
     * the exact ability or run card a click should act on.
     */
    private static final String ABILITY_ID_KEY = "InfiniteCardExpeditionAbility";
    private static final String RUN_CARD_ID_KEY = "InfiniteCardExpeditionRunCard";
    private static final String ROLE_PARTNER = "identity_partner";
    private static final String ROLE_ABILITY = "ability";
    private static final String ROLE_OBJECTIVE = "objective";
    private static final String ROLE_RUN_CARD = "run_card";
    private static final String ROLE_STATUS = "status";
    private static final String ROLE_ACTIONS = "actions";
    /**
     * Fixed modifier id, so applyPlayerBuff can replace the knockback modifier and
     * removeKnockbackModifier or restoreKnockbackModifier can remove it by id, without stacking
     * copies.
     */
    private static final UUID KNOCKBACK_MODIFIER_ID =
            UUID.fromString("d3b0d609-11ab-4f18-b1ea-383c471b70df");
    private static final String KNOCKBACK_MODIFIER_NAME =
            "Infinite Card expedition knockback resistance";
    private static final int HOTBAR_SIZE = 9;
    /**
     * Length of the two-click abandon window opened by the status item; by the 20-ticks-per-second
     * rule in ticksToSeconds this is 5 seconds.
     */
    private static final int ABANDON_CONFIRM_TICKS = 100;
    /**
     * Live sessions only. The map object is never replaced, unlike the backing maps below, which
     * the persistence layer can swap in.
     */
    private static final Map<UUID, ExpeditionSession> SESSIONS = new HashMap<>();
    /**
     * Saved session NBT per player, written by persistSession, deleted by removeSnapshot, read by
     * restoreSnapshot, and scanned by overlapsStoredExpedition so a new structure never lands on
     * blocks another saved run still has to restore.
     */
    private static Map<UUID, class_2487> SNAPSHOTS = new HashMap<>();
    /**
     * Pending identity choice per player, kept as NBT until startSelected turns it into a campaign
     * or pendingIdentity finds it stale.
     */
    private static Map<UUID, class_2487> IDENTITY_SELECTIONS = new HashMap<>();
    /**
     * Run after every change to the matching map so the owner of the backing store can mark it for
     * saving; the defaults do nothing.
     */
    private static Runnable snapshotDirty = () -> {};
    private static Runnable identityDirty = () -> {};
    /**
     * Finished-campaign records for sealed identity cards, appended by endCampaign. It has no
     * dirty callback of its own; endCampaign runs snapshotDirty after each append.
     */
    private static Map<UUID, List<ExpeditionSealRecord>> SEAL_RECORDS = new HashMap<>();
    /**
     * Makes register idempotent so a second call cannot attach every listener twice.
     */
    private static boolean registered;

    private ExpeditionRuntime() {
    }

    /**
     * Hooks all Fabric events this runtime needs. Expected to be called once at mod start; later
     * calls return at once.
     */
    public static void register() {
        if (registered) {
            return;
        }

        // Stacks without a role pass through untouched. A tagged stack used in a world where
        // method_8608 is true is answered with method_29237(stack, true) and nothing else is done
        // there; the server branch does the work and answers with false.
        UseItemCallback.EVENT.register((player, world, hand) -> {
            class_1799 stack = player.method_5998(hand);
            String role = role(stack);
            if (role.isBlank()) {
                return class_1271.method_22430(stack);
            }
            if (world.method_8608()) {
                return class_1271.method_29237(stack, true);
            }
            if (player instanceof class_3222 serverPlayer) {
                handleItemUse(serverPlayer, hand, stack, role);
            }
            return class_1271.method_29237(stack, false);
        });

        // Returns field_5814 only when a server-side player uses an item in the
        // class_3489.field_41662 tag on a class_1548 entity that is a tracked expedition partner.
        // Every other interaction passes with field_5811.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (!world.method_8608()
                    && entity instanceof class_1548
                    && isExpeditionPartner(entity)
                    && player.method_5998(hand).method_31573(class_3489.field_41662)) {
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });

        // The player's own relic is checked first, so a click on it goes to the objective logic. A
        // relic of any other session in the same world only produces the protected message and
        // field_5812.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (world.method_8608() || !(player instanceof class_3222 serverPlayer)) {
                return class_1269.field_5811;
            }
            ExpeditionSession session = SESSIONS.get(player.method_5667());
            if (session != null && session.hasStructure() && session.relicPos().equals(hitResult.method_17777())) {
                return handleRelicInteraction(serverPlayer, session);
            }
            boolean belongsToOtherExpedition = SESSIONS.values().stream()
                    .anyMatch(active -> active.worldKey().equals(world.method_27983())
                            && active.hasStructure()
                            && active.relicPos().equals(hitResult.method_17777()));
            if (belongsToOtherExpedition) {
                MessageBar.systemPlain(serverPlayer, text(serverPlayer,
                        "expedition.message.structure_protected"));
                return class_1269.field_5812;
            }
            return class_1269.field_5811;
        });

        // Denies breaking any block that a session in this world captured in originalBlocks, which
        // covers the whole structure footprint and clearance volume, not only the placed template
        // blocks. Returning false cancels the break; any other position is allowed.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            boolean protectedStructure = SESSIONS.values().stream()
                    .anyMatch(session -> session.worldKey().equals(world.method_27983())
                            && session.originalBlocks().containsKey(pos));
            if (!protectedStructure) {
                return true;
            }
            if (player instanceof class_3222 serverPlayer) {
                MessageBar.systemPlain(serverPlayer, text(serverPlayer,
                        "expedition.message.structure_protected"));
            }
            return false;
        });

        ServerTickEvents.END_SERVER_TICK.register(ExpeditionRuntime::tick);
        // The join restore is queued with server.execute rather than run inside the event. The
        // disconnect handler suspends at once, so the session is saved and its entities removed
        // before the player is gone.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                server.execute(() -> restoreSnapshot(handler.field_14140)));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                suspend(handler.field_14140));
        // Damage is refused in two cases: hits between a player and their own partners, and hits
        // on a player during an explosion-immunity window.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
                !isFriendlyPartnerDamage(entity, source.method_5529())
                        && !isProtectedFromExplosion(entity, source));
        registered = true;
    }

    public static boolean isActive(UUID playerId) {
        return SESSIONS.containsKey(playerId);
    }

    /**
     * Swaps in the map and callback used for persistence. Entries already in the previous map are
     * not copied over, and a null map becomes a fresh empty one that nothing outside sees.
     */
    public static void useSnapshotBacking(
            Map<UUID, class_2487> snapshots,
            Runnable dirtyCallback
    ) {
        SNAPSHOTS = snapshots == null ? new HashMap<>() : snapshots;
        snapshotDirty = dirtyCallback == null ? () -> {} : dirtyCallback;
    }

    public static void useIdentityBacking(
            Map<UUID, class_2487> identities,
            Runnable dirtyCallback
    ) {
        IDENTITY_SELECTIONS = identities == null ? new HashMap<>() : identities;
        identityDirty = dirtyCallback == null ? () -> {} : dirtyCallback;
    }

    /**
     * Same swap for seal records; a null argument gives an empty private map.
     */
    public static void useSealRecordBacking(Map<UUID, List<ExpeditionSealRecord>> records) {
        SEAL_RECORDS = records == null ? new HashMap<>() : records;
    }

    public static void clearRuntimeItems(class_3222 player) {
        clearExpeditionItems(player);
    }

    /**
     * Public entry used for death: it tears the session down without restoring the hotbar backup
     * and without syncing adventure items.
     */
    public static boolean failActiveMission(class_3222 player) {
        return failActiveMission(player, ExpeditionRuntimeRules.MissionExit.PLAYER_DEATH);
    }

    /**
     * Removes the session first so that tick, damage and block hooks stop seeing it during
     * teardown. The campaign revive is consumed before cleanup, and only for campaign missions
     * whose exit kind ExpeditionRuntimeRules.consumesRevive accepts. Returns false when no session
     * was active.
     */
    private static boolean failActiveMission(
            class_3222 player,
            ExpeditionRuntimeRules.MissionExit exit
    ) {
        ExpeditionSession session = SESSIONS.remove(player.method_5667());
        if (session == null) {
            return false;
        }
        ExpeditionCampaignState campaign = session.campaignMission()
                && ExpeditionRuntimeRules.consumesRevive(exit)
                ? InfiniteCardServices.EXPEDITION_CAMPAIGNS.consumeRevive(player.method_5667())
                    .orElse(null)
                : null;
        // Unlike stop, this path only clears role-tagged items; the hotbar backup held by the
        // session is dropped together with it.
        removeKnockbackModifier(player);
        removeObjectiveEntities(player.method_5682(), session);
        removePartner(player.method_5682(), session);
        restoreStructure(player.method_5682(), session);
        clearExpeditionItems(player);
        removeSnapshot(player.method_5667());
        if (exit == ExpeditionRuntimeRules.MissionExit.DIMENSION_EXIT
                || exit == ExpeditionRuntimeRules.MissionExit.INVALID_RESTORE) {
            MessageBar.error(player, text(player, "expedition.message.dimension_failed"));
        }
        reportMissionFailure(player, campaign);
        // On death the adventure items are not synced here; the caller of the public overload has
        // to handle the inventory.
        if (exit != ExpeditionRuntimeRules.MissionExit.PLAYER_DEATH) {
            AdventureInventoryManager.syncAdventureItems(player);
        }
        return true;
    }

    /**
     * A null campaign, meaning not a campaign mission or no revive was consumed, sends nothing.
     * With reviveLimit 3, a campaign at 4 revives used ends, has its identity storage cleared and
     * reports failure. At 2 used it only warns, with max(0, 3 - 2) = 1 of 3 revives left.
     */
    private static void reportMissionFailure(
            class_3222 player,
            ExpeditionCampaignState campaign
    ) {
        if (campaign != null && campaign.revivesUsed() > ExpeditionConfigLoader.runConfig().reviveLimit()) {
            String log = "FAILED | " + campaign.identityId() + " | "
                    + campaign.completedMissions() + " missions | " + campaign.coins()
                    + " coins | revive limit exceeded";
            InfiniteCardServices.EXPEDITION_CAMPAIGNS.end(player.method_5667(), log);
            InfiniteCardServices.EXPEDITION_STORAGE.clearCards(
                    player.method_5667(),
                    campaign.identityStorageKey()
            );
            MessageBar.error(player, text(player, "expedition.campaign.failed",
                    campaign.revivesUsed()));
        } else if (campaign != null) {
            MessageBar.error(player, text(player, "expedition.campaign.mission_failed",
                    Math.max(0, ExpeditionConfigLoader.runConfig().reviveLimit()
                            - campaign.revivesUsed()),
                    ExpeditionConfigLoader.runConfig().reviveLimit()));
        }
    }

    /**
     * Passes through whatever int ExpeditionConfigLoader.reload returns.
     */
    public static int reloadConfig() {
        return ExpeditionConfigLoader.reload();
    }

    /**
     * Needs an active session and a drop-eligible card id. put replaces any state already held for
     * that id, so granting a card the player owns resets it to a fresh ExpeditionRunCardState. The
     * change is saved by the next periodic persist.
     */
    public static boolean grantDebugCard(class_3222 player, String cardId) {
        ExpeditionSession session = SESSIONS.get(player.method_5667());
        ExpeditionLootCardConfig card = ExpeditionConfigLoader.lootCard(cardId)
                .filter(ExpeditionLootCardConfig::isDropEligible)
                .orElse(null);
        if (session == null || card == null) {
            return false;
        }
        session.runCards().put(card.id(), new ExpeditionRunCardState(card));
        renderHotbar(player, session);
        MessageBar.systemPlain(player, "[DEBUG] Granted expedition card: "
                + cardName(player, card) + ".");
        return true;
    }

    /**
     * Lists the stored card ids for the identity's card id as the storage key, sorted so repeated
     * calls print the same order.
     */
    public static String debugStorageSummary(class_3222 player, String identityId) {
        ExpeditionIdentityConfig identity = ExpeditionConfigLoader.identity(identityId).orElse(null);
        if (identity == null) {
            return "[DEBUG] Unknown expedition identity: " + identityId + ".";
        }
        List<String> cards = InfiniteCardServices.EXPEDITION_STORAGE.cards(
                player.method_5667(),
                identity.cardId()
        ).stream()
                .sorted()
                .toList();
        return "[DEBUG] Expedition storage " + identity.cardId() + ": "
                + (cards.isEmpty() ? "empty" : String.join(", ", cards));
    }

    /**
     * Starts a non-campaign run at once. It uses the identity's own card id as storage key, the
     * standard finish and no sealed card. Mission "plains_ruins" is used when configured,
     * otherwise the legacy mission built from the run config.
     */
    public static boolean startDebug(class_3222 player, String identityId) {
        if (!InfiniteCardRuntime.enabled()) {
            MessageBar.error(player, "Infinite Card is disabled.");
            return false;
        }
        ExpeditionIdentityConfig identity = ExpeditionConfigLoader.identity(identityId).orElse(null);
        if (identity == null) {
            MessageBar.error(player, "Unknown expedition identity: " + identityId);
            return false;
        }

        ensureDebugZombieCard(player);
        ExpeditionMissionConfig mission = ExpeditionConfigLoader.mission("plains_ruins")
                .orElseGet(() -> ExpeditionMissionConfig.legacy(ExpeditionConfigLoader.runConfig()));
        return startInternal(
                player,
                identity,
                mission,
                identity.cardId(),
                CardFinish.STANDARD,
                null,
                false
        );
    }

    /**
     * Only adds a copy when debug content is on and the warehouse count for "zombie" is zero, so
     * repeated debug starts do not pile up copies.
     */
    public static void ensureDebugZombieCard(class_3222 player) {
        if (player == null || !DebugContent.enabled()) {
            return;
        }
        if (InfiniteCardServices.WAREHOUSE.count(player.method_5667(), "zombie") > 0) {
            return;
        }
        InfiniteCardServices.WAREHOUSE.addCopy(
                player.method_5667(),
                BuiltinCards.ZOMBIE,
                CardFinish.STANDARD
        );
    }

    /**
     * Prepares a campaign but starts no mission; startPreparedMission does that later. The checks
     * run in this order: enabled, expedition mode, a known identity whose card matches the
     * selection, ownership, then no campaign already present. The first failure reports an error
     * and returns false.
     */
    public static boolean startSelected(class_3222 player, ExpeditionIdentitySelection selection) {
        if (!InfiniteCardRuntime.enabled()) {
            MessageBar.error(player, "Infinite Card is disabled.");
            return false;
        }
        if (InfiniteCardServices.SETTINGS.mode(player.method_5667()) != CardGameMode.EXPEDITION) {
            MessageBar.error(player, text(player, "expedition.identity.wrong_mode"));
            return false;
        }
        ExpeditionIdentityConfig identity = selection == null
                ? null
                : ExpeditionConfigLoader.identity(selection.identityId()).orElse(null);
        // selection.cardId() is only reached when identity is non-null, which needs a non-null
        // selection, so a null selection cannot throw here.
        if (identity == null || !identity.cardId().equals(selection.cardId())) {
            MessageBar.error(player, text(player, "expedition.identity.invalid"));
            return false;
        }
        if (!ownsSelection(player, selection)) {
            MessageBar.error(player, text(player, "expedition.identity.missing"));
            return false;
        }
        if (InfiniteCardServices.EXPEDITION_CAMPAIGNS.state(player.method_5667()).isPresent()) {
            MessageBar.error(player, text(player, "expedition.campaign.already_prepared"));
            return false;
        }

        // Stored cards under this storage key are wiped before the campaign begins, so every new
        // campaign starts with an empty card store for that identity.
        InfiniteCardServices.EXPEDITION_STORAGE.clearCards(
                player.method_5667(),
                selection.storageKey()
        );
        InfiniteCardServices.EXPEDITION_CAMPAIGNS.begin(
                player.method_5667(),
                selection,
                System.currentTimeMillis()
        );
        clearPendingIdentity(player.method_5667());
        MessageBar.systemPlain(player, text(player, "expedition.campaign.prepared", identity.name()));
        AdventureInventoryManager.syncAdventureItems(player);
        return true;
    }

    public static boolean startSelectedIdentity(class_3222 player) {
        ExpeditionIdentitySelection selection = pendingIdentity(player);
        if (selection == null) {
            MessageBar.error(player, text(player, "expedition.identity.required"));
            return false;
        }
        return startSelected(player, selection);
    }

    /**
     * Records which warehouse card the next campaign will use. It is refused in the wrong mode,
     * while a campaign exists or a session runs, for a card with no identity, or when the player
     * does not own it. A non-null sealedCardId picks one specific sealed copy; otherwise any
     * stored copy of the card and finish counts.
     */
    public static boolean selectWarehouseIdentity(
            class_3222 player,
            String cardId,
            CardFinish finish,
            UUID sealedCardId
    ) {
        if (InfiniteCardServices.SETTINGS.mode(player.method_5667()) != CardGameMode.EXPEDITION) {
            MessageBar.error(player, text(player, "expedition.identity.wrong_mode"));
            return false;
        }
        if (InfiniteCardServices.EXPEDITION_CAMPAIGNS.state(player.method_5667()).isPresent()
                || isActive(player.method_5667())) {
            MessageBar.error(player, text(player, "expedition.campaign.already_prepared"));
            return false;
        }
        ExpeditionIdentityConfig identity = identityForCard(cardId);
        if (identity == null) {
            MessageBar.error(player, text(player, "expedition.identity.invalid"));
            return false;
        }
        ExpeditionIdentitySelection selection = sealedCardId == null
                ? ExpeditionIdentitySelection.stored(identity.id(), cardId, finish)
                : ExpeditionIdentitySelection.sealed(identity.id(), cardId, finish, sealedCardId);
        if (!ownsSelection(player, selection)) {
            MessageBar.error(player, text(player, "expedition.identity.missing"));
            return false;
        }
        // Overwrites any earlier pending choice; the identity callback is run so the backing store
        // saves it.
        IDENTITY_SELECTIONS.put(player.method_5667(), selection.toNbt());
        identityDirty.run();
        player.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 0.65F, 1.2F);
        MessageBar.systemPlain(player, text(player, "expedition.identity.changed",
                InfiniteCardTexts.cardName(
                        InfiniteCardServices.LANGUAGES.language(player.method_5667()),
                        cardId
                )));
        return true;
    }

    /**
     * Checks the active campaign's selection first and falls back to the pending pick. A null
     * finish is compared as STANDARD, and Objects.equals lets two null sealed ids match, so stored
     * (unsealed) selections compare equal.
     */
    public static boolean isWarehouseIdentitySelected(
            class_3222 player,
            String cardId,
            CardFinish finish,
            UUID sealedCardId
    ) {
        ExpeditionIdentitySelection selection = InfiniteCardServices.EXPEDITION_CAMPAIGNS.state(player.method_5667())
                .map(ExpeditionCampaignState::selection)
                .orElseGet(() -> pendingIdentity(player));
        return selection != null
                && selection.cardId().equals(cardId)
                && selection.finish() == (finish == null ? CardFinish.STANDARD : finish)
                && Objects.equals(selection.sealedCardId(), sealedCardId);
    }

    /**
     * Starts the campaign's current mission. It fails when there is no campaign, when the mission
     * is unknown or ExpeditionMissionRules.isSelectable rejects it, or when the identity is
     * unknown or the card is no longer owned. Ownership is checked again at every mission start,
     * not only when the campaign is prepared.
     */
    public static boolean startPreparedMission(class_3222 player) {
        ExpeditionCampaignState campaign = InfiniteCardServices.EXPEDITION_CAMPAIGNS.state(player.method_5667())
                .orElse(null);
        if (campaign == null) {
            MessageBar.error(player, text(player, "expedition.campaign.none"));
            return false;
        }
        ExpeditionMissionConfig mission = ExpeditionConfigLoader.mission(campaign.missionId()).orElse(null);
        if (mission == null || !ExpeditionMissionRules.isSelectable(campaign, mission)) {
            MessageBar.systemPlain(player, text(player, "expedition.mission.unavailable"));
            return false;
        }
        ExpeditionIdentityConfig identity = ExpeditionConfigLoader.identity(campaign.identityId()).orElse(null);
        if (identity == null || !ownsSelection(player, campaign.selection())) {
            MessageBar.error(player, text(player, "expedition.identity.missing"));
            return false;
        }
        return startInternal(
                player,
                identity,
                mission,
                campaign.identityStorageKey(),
                campaign.finish(),
                campaign.sealedCardId(),
                true
        );
    }

    /**
     * Retires or wins the campaign; refused while a mission runs. victoryReached picks between
     * VICTORY and RETIRED in the log line. A sealed identity also appends a seal record with the
     * mission tally and the start and end times. In every case the identity's stored cards are
     * cleared.
     */
    public static boolean endCampaign(class_3222 player) {
        if (isActive(player.method_5667())) {
            MessageBar.error(player, text(player, "expedition.campaign.end_active"));
            return false;
        }
        ExpeditionCampaignState state = InfiniteCardServices.EXPEDITION_CAMPAIGNS.state(player.method_5667())
                .orElse(null);
        if (state == null) {
            return false;
        }
        boolean victory = ExpeditionConfigLoader.runConfig().victoryReached(state);
        String log = (victory ? "VICTORY | " : "RETIRED | ") + state.identityId() + " | "
                + state.completedMissions() + " missions | " + state.coins() + " coins | "
                + state.missionId();
        if (state.sealedCardId() != null) {
            SEAL_RECORDS.computeIfAbsent(player.method_5667(), ignored -> new ArrayList<>())
                    .add(new ExpeditionSealRecord(
                            state.sealedCardId(),
                            state.completedMissions(),
                            state.completedMissionIds(),
                            state.coins(),
                            state.startedAtEpochMillis(),
                            System.currentTimeMillis()
                    ));
            snapshotDirty.run();
        }
        InfiniteCardServices.EXPEDITION_CAMPAIGNS.end(player.method_5667(), log);
        InfiniteCardServices.EXPEDITION_STORAGE.clearCards(
                player.method_5667(),
                state.identityStorageKey()
        );
        MessageBar.systemPlain(player, text(
                player,
                victory ? "expedition.campaign.victory" : "expedition.campaign.ended",
                state.completedMissions()
        ));
        AdventureInventoryManager.syncAdventureItems(player);
        return true;
    }

    /**
     * Ends any running session with stop(player, false) first, which puts back that session's
     * hotbar before the new backup is taken. The stored player position becomes the anchor. The
     * landmark is the structure's relic when a template placement was found, otherwise a terrain
     * point from chooseLandmark.
     */
    private static boolean startInternal(
            class_3222 player,
            ExpeditionIdentityConfig identity,
            ExpeditionMissionConfig mission,
            String identityStorageKey,
            CardFinish identityFinish,
            UUID sealedIdentityCardId,
            boolean campaignMission
    ) {
        stop(player, false);
        AdventureInventoryManager.removeAdventureItems(player);
        AdventureInventoryManager.removeBattleItems(player);
        List<class_1799> backup = backupHotbar(player);
        class_2338 anchorPos = player.method_24515();
        ExpeditionStructurePlacement structurePlacement =
                chooseStructurePlacement(player, mission);
        class_2338 landmarkPos = structurePlacement == null
                ? chooseLandmark(player, mission)
                : structurePlacement.relicPos();
        ExpeditionSession session = new ExpeditionSession(
                player.method_5667(),
                identity,
                mission,
                identityStorageKey,
                identityFinish,
                sealedIdentityCardId,
                campaignMission,
                backup,
                player.method_31548().field_7545,
                player.method_37908().method_27983(),
                anchorPos,
                landmarkPos
        );
        if (structurePlacement != null) {
            session.configureStructure(structurePlacement);
        }
        // The session must be in SESSIONS before the steps below, since loadStoredCards, rendering
        // and partner spawning all work on it and the damage and block hooks look it up there.
        SESSIONS.put(player.method_5667(), session);
        loadStoredCards(player, session);
        PlayerStateGuard.enforceNow(player);
        clearHotbar(player);
        // first is true so a LOCATE objective keeps the placement chosen just above instead of
        // picking another one.
        enterObjective(player, session, true);
        renderHotbar(player, session);
        ensurePartner(player, session);
        player.method_17356(class_3417.field_15174, class_3419.field_15248, 0.65F, 0.9F);
        MessageBar.systemPlain(player, text(player, "expedition.message.started",
                missionName(player, mission)));
        // Writes the snapshot right away, so a disconnect before the next 20-tick save can still
        // restore this run.
        persistSession(session, player.method_5682());
        return true;
    }

    /**
     * A blank storage key never counts as owned. A sealed selection needs a sealed card matching
     * id, card id and finish; a stored one needs a stored card of the same card id and finish with
     * a count above zero.
     */
    private static boolean ownsSelection(
            class_3222 player,
            ExpeditionIdentitySelection selection
    ) {
        if (selection == null || selection.storageKey().isBlank()) {
            return false;
        }
        if (selection.isSealed()) {
            return InfiniteCardServices.WAREHOUSE.sealedCards(player.method_5667()).stream()
                    .anyMatch(card -> matches(card, selection));
        }
        return InfiniteCardServices.WAREHOUSE.storedCards(player.method_5667()).stream()
                .anyMatch(card -> matches(card, selection));
    }

    /**
     * Returns the first identity, in identityIds order, whose card id matches; null when none
     * does.
     */
    private static ExpeditionIdentityConfig identityForCard(String cardId) {
        for (String identityId : ExpeditionConfigLoader.identityIds()) {
            ExpeditionIdentityConfig identity = ExpeditionConfigLoader.identity(identityId).orElse(null);
            if (identity != null && identity.cardId().equals(cardId)) {
                return identity;
            }
        }
        return null;
    }

    /**
     * Reads the pending pick and checks it again against config and warehouse. A stale pick is
     * deleted as a side effect, so one failed check also clears the saved choice.
     */
    private static ExpeditionIdentitySelection pendingIdentity(class_3222 player) {
        ExpeditionIdentitySelection selection = ExpeditionIdentitySelection.fromNbt(
                IDENTITY_SELECTIONS.get(player.method_5667())
        );
        ExpeditionIdentityConfig identity = selection == null ? null : identityForCard(selection.cardId());
        if (selection == null
                || identity == null
                || !identity.id().equals(selection.identityId())
                || !ownsSelection(player, selection)) {
            clearPendingIdentity(player.method_5667());
            return null;
        }
        return selection;
    }

    /**
     * Runs the dirty callback only when an entry was actually removed.
     */
    private static void clearPendingIdentity(UUID playerId) {
        if (IDENTITY_SELECTIONS.remove(playerId) != null) {
            identityDirty.run();
        }
    }

    private static boolean matches(
            WarehouseSealedCard card,
            ExpeditionIdentitySelection selection
    ) {
        return card.id().equals(selection.sealedCardId())
                && card.cardId().equals(selection.cardId())
                && card.finish() == selection.finish();
    }

    private static boolean matches(
            WarehouseStoredCard card,
            ExpeditionIdentitySelection selection
    ) {
        return card.count() > 0
                && card.cardId().equals(selection.cardId())
                && card.finish() == selection.finish();
    }

    /**
     * Normal stop: it restores the inventory backup and syncs adventure items, but does not touch
     * campaign revives. The notify flag only controls chat messages, so startInternal can call it
     * quietly.
     */
    public static boolean stop(class_3222 player, boolean notify) {
        ExpeditionSession session = SESSIONS.remove(player.method_5667());
        if (session == null) {
            if (notify) {
                MessageBar.systemPlain(player, text(player, "expedition.message.none_active"));
            }
            return false;
        }
        removeKnockbackModifier(player);
        removeObjectiveEntities(player.method_5682(), session);
        removePartner(player.method_5682(), session);
        restoreStructure(player.method_5682(), session);
        restoreInventoryAfterSession(player, session);
        removeSnapshot(player.method_5667());
        AdventureInventoryManager.syncAdventureItems(player);
        if (notify) {
            MessageBar.systemPlain(player, text(player, "expedition.message.stopped"));
        }
        return true;
    }

    /**
     * Sends a tagged-item click to its handler by role; unknown roles do nothing.
     */
    private static void handleItemUse(
            class_3222 player,
            class_1268 hand,
            class_1799 stack,
            String role
    ) {
        ExpeditionSession session = SESSIONS.get(player.method_5667());
        if (session == null) {
            return;
        }

        switch (role) {
            case ROLE_PARTNER -> {
                ensurePartner(player, session);
                MessageBar.systemPlain(player, text(player, "expedition.message.partner_ready",
                        session.identity().partner().name()));
            }
            case ROLE_ABILITY -> useAbility(player, session, abilityId(stack));
            case ROLE_RUN_CARD -> useRunCard(player, session, runCardId(stack));
            case ROLE_OBJECTIVE -> useObjectiveItem(player, session);
            case ROLE_STATUS -> handleStatusItem(player, session);
            case ROLE_ACTIONS -> openActionManager(player, session);
            default -> {
            }
        }

        // Handlers such as abandon or completion may have removed the session. Re-rendering or
        // persisting it then would bring back hotbar items and a snapshot for a finished run, so
        // both are skipped unless the same session is still active.
        if (SESSIONS.get(player.method_5667()) == session) {
            renderHotbar(player, session);
            persistSession(session, player.method_5682());
        }
    }

    /**
     * Refuses abilities that are unknown or not flagged as abilities, and abilities still on
     * cooldown. ensurePartner may spawn a new partner as part of using the ability. The player
     * buff is applied before the effect runs, whether or not a target is found.
     */
    private static void useAbility(class_3222 player, ExpeditionSession session, String abilityId) {
        ExpeditionAbilityConfig ability = session.identity().ability(abilityId).orElse(null);
        if (ability == null || !ability.isAbility()) {
            MessageBar.error(player, "Unknown expedition ability: " + abilityId);
            return;
        }

        int now = player.method_5682().method_3780();
        int cooldownUntil = session.cooldownUntilTick(ability.id());
        if (cooldownUntil > now) {
            MessageBar.systemPlain(player, text(player, "expedition.message.cooldown",
                    abilityName(player, ability), ticksToSeconds(cooldownUntil - now)));
            return;
        }

        class_1309 partner = ensurePartner(player, session).orElse(null);
        class_1309 target = findAimedTarget(player, session, ability).orElse(null);
        applyPlayerBuff(player, session, ability, now);

        switch (ability.effect()) {
            case "marked_volley" -> useMarkedVolley(player, session, partner, target, ability);
            case "bone_shot" -> useBoneShot(player, ability);
            case "controlled_blast" -> useControlledBlast(player, session, partner, target, ability);
            case "blast_dash" -> useBlastDash(player, ability);
            default -> {
                // With a partner and target the partner lunges. With no target the player is told.
                // With a target but no partner nothing happens and no message is sent.
                if (partner != null && target != null) {
                    lungeAndAttack(player, partner, target, ability);
                } else if (target == null) {
                    MessageBar.systemPlain(player, text(player, "expedition.message.no_target",
                            abilityName(player, ability)));
                }
            }
        }
        // The cooldown and sound apply whichever branch ran, including one that found no target. A
        // configured cooldown of 0 becomes 1 tick.
        session.setCooldownUntilTick(ability.id(), now + Math.max(1, ability.cooldownTicks()));
        playAbilitySound(player, ability);
    }

    /**
     * Needs a target. Damage is credited to the partner when present, otherwise to the player, and
     * the target is marked for playerBuffTicks (at least 1). Resetting the autonomous cooldown
     * lets tickRangedSupport shoot on its next pass, and a marked target is first in
     * findRangedSupportTarget and gets +1 arrow damage.
     */
    private static void useMarkedVolley(
            class_3222 player,
            ExpeditionSession session,
            class_1309 partner,
            class_1309 target,
            ExpeditionAbilityConfig ability
    ) {
        if (target == null) {
            MessageBar.systemPlain(player, text(player, "expedition.message.no_target",
                    abilityName(player, ability)));
            return;
        }

        class_1309 attacker = partner == null ? player : partner;
        target.method_5643(
                player.method_48923().method_48812(attacker),
                Math.max(0.0F, ability.partnerAttackDamage())
        );
        session.setMarkedTargetId(target.method_5667());
        session.setMarkedTargetTicks(Math.max(1, ability.playerBuffTicks()));
        session.setAutonomousPartnerCooldownTicks(0);
        target.method_6092(new class_1293(
                class_1294.field_5912,
                Math.max(1, ability.playerBuffTicks()),
                0,
                true,
                true,
                true
        ));
        player.method_51469().method_14199(
                class_2398.field_11205,
                target.method_23317(),
                target.method_23318() + target.method_17682() * 0.55D,
                target.method_23321(),
                18,
                0.22D,
                0.18D,
                0.22D,
                0.10D
        );
        player.method_17356(class_3417.field_15224, class_3419.field_15248, 0.75F, 1.25F);
        MessageBar.systemPlain(player, text(player, "expedition.message.marked_volley",
                abilityName(player, ability),
                target.method_5477().getString()));
    }

    /**
     * Fires one arrow from 0.35 blocks ahead of the player's eye along the look vector, at speed
     * 2.5 and divergence 0.25. A playerBlastDamage of 5 becomes a base damage of 5 / 2.5 = 2 in
     * createArrow.
     */
    private static void useBoneShot(class_3222 player, ExpeditionAbilityConfig ability) {
        class_243 direction = player.method_5828(1.0F).method_1029();
        class_243 origin = player.method_33571().method_1019(direction.method_1021(0.35D));
        class_1667 arrow = createArrow(
                player.method_51469(),
                player,
                origin,
                direction,
                2.5F,
                0.25F,
                Math.max(0.1F, ability.playerBlastDamage())
        );
        arrow.method_7449(1);
        player.method_51469().method_8649(arrow);
        player.method_51469().method_14199(
                class_2398.field_11205,
                origin.field_1352,
                origin.field_1351,
                origin.field_1350,
                8,
                0.08D,
                0.08D,
                0.08D,
                0.03D
        );
        MessageBar.systemPlain(player, text(player, "expedition.message.bone_shot",
                abilityName(player, ability)));
    }

    /**
     * One damaged set is shared by both blasts, so a class_1588 entity caught by the partner's
     * blast at the target and by the player's blast is hit only once. The reported count is the
     * number of distinct entities damaged. Without both partner and target, only the
     * player-centred blast runs.
     */
    private static void useControlledBlast(
            class_3222 player,
            ExpeditionSession session,
            class_1309 partner,
            class_1309 target,
            ExpeditionAbilityConfig ability
    ) {
        Set<UUID> damaged = new HashSet<>();

        if (partner != null && target != null) {
            // The partner is pushed along the unit direction to the target at partnerLungeSpeed
            // with 0.18 added upward; a method_1027 of 0.0001 or less means no usable direction,
            // so no push is applied.
            class_243 direction = target.method_19538().method_1020(partner.method_19538());
            if (direction.method_1027() > 0.0001D) {
                partner.method_18799(direction.method_1029()
                        .method_1021(ability.partnerLungeSpeed())
                        .method_1031(0.0D, 0.18D, 0.0D));
                partner.field_6037 = true;
            }
            damageControlledBlast(
                    player,
                    partner,
                    target.method_19538(),
                    ability.partnerBlastRadius(),
                    ability.partnerAttackDamage(),
                    damaged
            );
            emitControlledBlast(player.method_51469(), target.method_19538(), 1.0F);
        }

        damageControlledBlast(
                player,
                player,
                player.method_19538(),
                ability.playerBlastRadius(),
                ability.playerBlastDamage(),
                damaged
        );
        emitControlledBlast(player.method_51469(), player.method_19538(), 0.75F);
        MessageBar.systemPlain(player, text(player, "expedition.message.controlled_blast",
                abilityName(player, ability), damaged.size()));
    }

    /**
     * Only the horizontal part of the look is used. When looking almost straight up or down that
     * part is near zero and the dash falls back to +Z. The new velocity keeps 35% of the current
     * one, adds 0.95 along the direction and 0.22 upward.
     */
    private static void useBlastDash(class_3222 player, ExpeditionAbilityConfig ability) {
        class_243 look = player.method_5828(1.0F);
        class_243 direction = new class_243(look.field_1352, 0.0D, look.field_1350);
        if (direction.method_1027() < 0.0001D) {
            direction = new class_243(0.0D, 0.0D, 1.0D);
        } else {
            direction = direction.method_1029();
        }

        class_243 velocity = player.method_18798().method_1021(0.35D)
                .method_1019(direction.method_1021(0.95D))
                .method_1031(0.0D, 0.22D, 0.0D);
        player.method_18799(velocity);
        player.field_6037 = true;

        // The blast is centred 1.6 blocks ahead along the dash direction and 0.55 up, which puts
        // it where the player is heading rather than where they stand.
        class_243 center = player.method_19538().method_1019(direction.method_1021(1.6D))
                .method_1031(0.0D, 0.55D, 0.0D);
        Set<UUID> damaged = new HashSet<>();
        damageControlledBlast(
                player,
                player,
                center,
                ability.playerBlastRadius(),
                ability.playerBlastDamage(),
                damaged
        );
        emitBlastDash(player.method_51469(), center);
        MessageBar.systemPlain(player, text(player, "expedition.message.blast_dash",
                abilityName(player, ability), damaged.size()));
    }

    /**
     * The area is an axis-aligned box reaching radius in each direction, not a sphere. A radius of
     * 2 covers a 4x4x4 box, so corners up to about 3.46 blocks away are hit. Negative settings
     * clamp to zero and zero disables the blast. Expedition partners are left out, and the damaged
     * set stops an entity from being hit twice across calls.
     */
    private static void damageControlledBlast(
            class_3222 player,
            class_1309 attacker,
            class_243 center,
            double configuredRadius,
            float configuredDamage,
            Set<UUID> damaged
    ) {
        double radius = Math.max(0.0D, configuredRadius);
        float damage = Math.max(0.0F, configuredDamage);
        if (radius <= 0.0D || damage <= 0.0F) {
            return;
        }

        class_238 area = new class_238(
                center.field_1352 - radius,
                center.field_1351 - radius,
                center.field_1350 - radius,
                center.field_1352 + radius,
                center.field_1351 + radius,
                center.field_1350 + radius
        );
        // Player-made blasts use the source from method_48802(player); partner blasts use
        // method_48812 with the partner, so the damage is credited to whoever made the blast.
        class_1282 source = attacker == player
                ? player.method_48923().method_48802(player)
                : player.method_48923().method_48812(attacker);
        for (class_1588 hostile : player.method_51469().method_8390(
                class_1588.class,
                area,
                entity -> entity.method_5805() && !isExpeditionPartner(entity)
        )) {
            if (damaged.add(hostile.method_5667())) {
                hostile.method_5643(source, damage);
            }
        }
    }

    private static void emitControlledBlast(class_3218 world, class_243 center, float pitch) {
        world.method_14199(
                class_2398.field_11221,
                center.field_1352,
                center.field_1351 + 0.6D,
                center.field_1350,
                1,
                0.0D,
                0.0D,
                0.0D,
                0.0D
        );
        world.method_8396(
                null,
                class_2338.method_49638(center),
                class_3417.field_15152,
                class_3419.field_15248,
                0.8F,
                pitch
        );
    }

    private static void emitBlastDash(class_3218 world, class_243 center) {
        world.method_14199(
                class_2398.field_11236,
                center.field_1352,
                center.field_1351,
                center.field_1350,
                1,
                0.0D,
                0.0D,
                0.0D,
                0.0D
        );
        world.method_14199(
                class_2398.field_11240,
                center.field_1352,
                center.field_1351,
                center.field_1350,
                12,
                0.35D,
                0.22D,
                0.35D,
                0.05D
        );
        world.method_8396(
                null,
                class_2338.method_49638(center),
                class_3417.field_15152,
                class_3419.field_15248,
                0.55F,
                1.35F
        );
    }

    /**
     * The two blast effects play nothing here because emitControlledBlast and emitBlastDash
     * already play their own sound at the blast centre.
     */
    private static void playAbilitySound(class_3222 player, ExpeditionAbilityConfig ability) {
        switch (ability.effect()) {
            case "marked_volley" -> player.method_17356(
                    class_3417.field_14600,
                    class_3419.field_15248,
                    0.65F,
                    1.15F
            );
            case "bone_shot" -> player.method_17356(
                    class_3417.field_14600,
                    class_3419.field_15248,
                    0.7F,
                    1.3F
            );
            case "controlled_blast", "blast_dash" -> {
            }
            default -> player.method_17356(
                    class_3417.field_14670,
                    class_3419.field_15248,
                    0.5F,
                    1.2F
            );
        }
    }

    /**
     * Checks run in this order: the card still exists, has uses left, and is not cooling down. A
     * use and a cooldown are spent only when the effect returns true. Any false result, including
     * one from an effect that already sent its own message, leaves uses and cooldown untouched.
     */
    private static void useRunCard(class_3222 player, ExpeditionSession session, String cardId) {
        ExpeditionRunCardState state = session.runCards().get(cardId);
        if (state == null) {
            MessageBar.error(player, "That expedition card is no longer available.");
            return;
        }
        int now = player.method_5682().method_3780();
        if (state.remainingUses() <= 0) {
            MessageBar.systemPlain(player, text(player, "expedition.message.no_uses",
                    cardName(player, state.config())));
            return;
        }
        if (state.cooldownUntilTick() > now) {
            MessageBar.systemPlain(player, text(player, "expedition.message.cooldown",
                    cardName(player, state.config()),
                    ticksToSeconds(state.cooldownUntilTick() - now)));
            return;
        }

        boolean used = switch (state.config().effect()) {
            case "heal_party" -> useHealingTrick(player, session, state.config());
            case "blast" -> useBlastTrick(player, session, state.config());
            case "summon_partner" -> summonTemporaryPartner(player, session, state.config());
            case "recall_partners" -> recallPartners(player, session);
            default -> false;
        };
        if (!used) {
            MessageBar.error(player, "Unsupported expedition card effect: " + state.config().effect());
            return;
        }
        state.consume(now);
        renderHotbar(player, session);
    }

    /**
     * Heals the player by amount and every living partner by partnerAmount; negative settings
     * clamp to 0. It always returns true, so the card is spent even when nobody was hurt.
     */
    private static boolean useHealingTrick(
            class_3222 player,
            ExpeditionSession session,
            ExpeditionLootCardConfig config
    ) {
        player.method_6025((float) Math.max(0.0D, config.amount()));
        for (class_1309 partner : livingPartners(player, session)) {
            partner.method_6025((float) Math.max(0.0D, config.partnerAmount()));
        }
        player.method_51469().method_14199(
                class_2398.field_11201,
                player.method_23317(),
                player.method_23318() + 1.0D,
                player.method_23321(),
                8,
                0.5D,
                0.5D,
                0.5D,
                0.03D
        );
        player.method_17356(class_3417.field_20614, class_3419.field_15248, 0.8F, 1.0F);
        MessageBar.systemPlain(player, text(player, "expedition.message.healed",
                cardName(player, config)));
        return true;
    }

    /**
     * Hits every living class_1588 entity that is not a partner inside the player's box expanded
     * by radius (at least 1). A positive selfDamage also damages the player, and a positive
     * partnerAmount damages every living partner. So partnerAmount heals partners in the healing
     * card but hurts them here.
     */
    private static boolean useBlastTrick(
            class_3222 player,
            ExpeditionSession session,
            ExpeditionLootCardConfig config
    ) {
        double radius = Math.max(1.0D, config.radius());
        List<class_1588> targets = player.method_51469().method_8390(
                class_1588.class,
                player.method_5829().method_1014(radius),
                hostile -> hostile.method_5805() && !isExpeditionPartner(hostile)
        );
        for (class_1588 target : targets) {
            target.method_5643(
                    player.method_48923().method_48802(player),
                    (float) Math.max(0.0D, config.amount())
            );
        }
        if (config.selfDamage() > 0.0D) {
            player.method_5643(
                    player.method_48923().method_48831(),
                    (float) config.selfDamage()
            );
        }
        if (config.partnerAmount() > 0.0D) {
            for (class_1309 partner : livingPartners(player, session)) {
                partner.method_5643(
                        player.method_48923().method_48831(),
                        (float) config.partnerAmount()
                );
            }
        }

        class_3218 world = player.method_51469();
        world.method_14199(
                class_2398.field_11236,
                player.method_23317(),
                player.method_23318() + 0.8D,
                player.method_23321(),
                5,
                1.2D,
                0.6D,
                1.2D,
                0.02D
        );
        world.method_8396(
                null,
                player.method_24515(),
                class_3417.field_15152,
                class_3419.field_15248,
                0.75F,
                1.15F
        );
        MessageBar.systemPlain(player, text(player, "expedition.message.blast",
                cardName(player, config), targets.size()));
        return true;
    }

    /**
     * One temporary partner per card id: a living one already tracked for this card blocks a
     * second summon and returns false.
     */
    private static boolean summonTemporaryPartner(
            class_3222 player,
            ExpeditionSession session,
            ExpeditionLootCardConfig config
    ) {
        UUID existingId = session.temporaryPartnerEntityIds().get(config.id());
        class_1297 existing = entity(player.method_5682(), player.method_51469(), existingId);
        if (existing instanceof class_1309 living && living.method_5805()) {
            MessageBar.systemPlain(player, text(player, "expedition.message.partner_active",
                    cardName(player, config)));
            return false;
        }
        return spawnTemporaryPartner(player, session, config, true) != null;
    }

    /**
     * Spawns 1.2 blocks behind the player at the player's Y. The id is recorded only after
     * method_8649 accepts the entity, so a failed spawn leaves no stale id. notify is false when
     * restoring from a snapshot, which keeps the rejoin quiet.
     */
    private static class_1309 spawnTemporaryPartner(
            class_3222 player,
            ExpeditionSession session,
            ExpeditionLootCardConfig config,
            boolean notify
    ) {
        class_1297 created = entityType(config.entityId()).method_5883(player.method_51469());
        if (!(created instanceof class_1309 partner)) {
            return null;
        }
        class_243 spawn = player.method_19538().method_1019(
                player.method_5828(1.0F).method_1021(-1.2D)
        );
        partner.method_5808(spawn.field_1352, player.method_23318(), spawn.field_1350,
                player.method_36454(), 0.0F);
        partner.method_5665(class_2561.method_43470(cardName(player, config))
                .method_27692(class_124.field_1060));
        partner.method_5880(true);
        partner.method_5834(true);
        if (partner instanceof class_1308 mob) {
            mob.method_5971();
            mob.method_5977(false);
        }
        if (!player.method_51469().method_8649(partner)) {
            return null;
        }
        session.temporaryPartnerEntityIds().put(config.id(), partner.method_5667());
        if (notify) {
            player.method_17356(class_3417.field_14724, class_3419.field_15248, 0.75F, 1.1F);
            MessageBar.systemPlain(player, text(player, "expedition.message.partner_joined",
                    cardName(player, config)));
        }
        return partner;
    }

    /**
     * Places partners evenly on a ring of radius 1.4 around the player. With four partners the
     * angles are 0, 90, 180 and 270 degrees, giving offsets (1.4, 0), (0, 1.4), (-1.4, 0) and (0,
     * -1.4). It returns false with no partners, so the card is not spent.
     */
    private static boolean recallPartners(class_3222 player, ExpeditionSession session) {
        List<class_1309> partners = livingPartners(player, session);
        if (partners.isEmpty()) {
            return false;
        }
        int index = 0;
        for (class_1309 partner : partners) {
            double angle = Math.PI * 2.0D * index++ / partners.size();
            class_243 destination = player.method_19538().method_1031(
                    Math.cos(angle) * 1.4D,
                    0.0D,
                    Math.sin(angle) * 1.4D
            );
            partner.method_5808(destination.field_1352, player.method_23318(),
                    destination.field_1350, player.method_36454(), 0.0F);
            partner.method_18799(class_243.field_1353);
            if (partner instanceof class_1308 mob) {
                mob.method_5942().method_6340();
                mob.method_5980(null);
            }
        }
        player.method_17356(class_3417.field_14879, class_3419.field_15248, 0.7F, 1.2F);
        MessageBar.systemPlain(player, text(player, "expedition.message.partners_recalled"));
        return true;
    }

    /**
     * A negative amplifier turns off that effect. The duration is at least 1 tick. The explosion
     * and knockback timers are stored as absolute ticks so tick() can end them.
     */
    private static void applyPlayerBuff(
            class_3222 player,
            ExpeditionSession session,
            ExpeditionAbilityConfig ability,
            int now
    ) {
        int duration = Math.max(1, ability.playerBuffTicks());
        if (ability.strengthAmplifier() >= 0) {
            player.method_6092(new class_1293(
                    class_1294.field_5910,
                    duration,
                    ability.strengthAmplifier(),
                    true,
                    true,
                    true
            ));
        }
        if (ability.speedAmplifier() >= 0) {
            player.method_6092(new class_1293(
                    class_1294.field_5904,
                    duration,
                    ability.speedAmplifier(),
                    true,
                    true,
                    true
            ));
        }
        if (ability.explosionImmunity()) {
            session.setExplosionImmunityUntilTick(now + duration);
        }
        if (ability.knockbackResistance() > 0.0D) {
            // Removing by the fixed id before adding means a repeated use replaces the earlier
            // modifier. The amount is also stored in the session so restoreKnockbackModifier can
            // apply it again after a rejoin.
            class_1324 attribute = player.method_5996(class_5134.field_23718);
            if (attribute != null) {
                attribute.method_6200(KNOCKBACK_MODIFIER_ID);
                attribute.method_26835(new class_1322(
                        KNOCKBACK_MODIFIER_ID,
                        KNOCKBACK_MODIFIER_NAME,
                        ability.knockbackResistance(),
                        class_1322.class_1323.field_6328
                ));
                session.setKnockbackBuffUntilTick(now + duration);
                session.setKnockbackResistanceAmount(ability.knockbackResistance());
            }
        }
    }

    /**
     * The lunge only changes the partner's velocity. Damage is applied right away at any distance,
     * credited to the partner, and the partner also takes the target as its own.
     */
    private static void lungeAndAttack(
            class_3222 player,
            class_1309 partner,
            class_1309 target,
            ExpeditionAbilityConfig ability
    ) {
        class_243 direction = target.method_19538().method_1020(partner.method_19538());
        if (direction.method_1027() > 0.0001D) {
            partner.method_18799(direction.method_1029()
                    .method_1021(ability.partnerLungeSpeed())
                    .method_1031(0.0D, 0.18D, 0.0D));
            partner.field_6037 = true;
        }
        target.method_5643(
                player.method_48923().method_48812(partner),
                Math.max(0.0F, ability.partnerAttackDamage())
        );
        if (partner instanceof class_1308 mob) {
            mob.method_5980(target);
        }
        class_3218 world = player.method_51469();
        world.method_14199(
                class_2398.field_11205,
                target.method_23317(),
                target.method_23318() + target.method_17682() * 0.55D,
                target.method_23321(),
                12,
                0.22D,
                0.18D,
                0.22D,
                0.08D
        );
        world.method_8396(
                null,
                target.method_24515(),
                class_3417.field_14562,
                class_3419.field_15248,
                0.65F,
                1.3F
        );
        MessageBar.systemPlain(player, text(player, "expedition.message.lunged",
                abilityName(player, ability),
                target.method_5477().getString()));
    }

    /**
     * Candidates come from the player's box expanded by range (at least 1), then must lie within
     * that straight distance of the eye and inside the cone set by targetConeDot, clamped to [-1,
     * 1]. Score is dot*10 minus distance*0.08. A target at dot 0.95 and 10 blocks scores 8.7 and
     * beats one at dot 0.99 and 20 blocks, which scores 8.3.
     */
    private static Optional<class_1309> findAimedTarget(
            class_3222 player,
            ExpeditionSession session,
            ExpeditionAbilityConfig ability
    ) {
        double range = Math.max(1.0D, ability.targetRange());
        class_243 eye = player.method_33571();
        class_243 look = player.method_5828(1.0F).method_1029();
        class_238 searchBox = player.method_5829().method_1014(range);
        List<class_1309> candidates = player.method_51469().method_8390(
                class_1309.class,
                searchBox,
                entity -> isValidTarget(player, session, entity)
        );
        class_1309 best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        double minDot = Math.max(-1.0D, Math.min(1.0D, ability.targetConeDot()));
        for (class_1309 candidate : candidates) {
            class_243 toTarget = candidate.method_33571().method_1020(eye);
            double distance = toTarget.method_1033();
            if (distance <= 0.001D || distance > range) {
                continue;
            }
            double dot = look.method_1026(toTarget.method_1029());
            if (dot < minDot) {
                continue;
            }
            double score = dot * 10.0D - distance * 0.08D;
            if (score > bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * Accepts only living class_1588 entities other than the player and the identity partner.
     * Temporary partners are not excluded here; callers that need that add their own check.
     */
    private static boolean isValidTarget(
            class_3222 player,
            ExpeditionSession session,
            class_1309 entity
    ) {
        if (entity == player || !entity.method_5805()) {
            return false;
        }
        UUID partnerId = session.partnerEntityId();
        if (partnerId != null && partnerId.equals(entity.method_5667())) {
            return false;
        }
        return entity instanceof class_1588;
    }

    /**
     * True when the target is one of a session's partners and the attacker is that session's
     * player, or when the attacker is a partner and the target is its player or any expedition
     * partner. A null attacker, such as from environmental damage, is never friendly.
     */
    private static boolean isFriendlyPartnerDamage(class_1309 target, class_1297 attacker) {
        if (attacker == null) {
            return false;
        }
        ExpeditionSession targetSession = sessionForPartner(target.method_5667());
        if (targetSession != null && attacker.method_5667().equals(targetSession.playerId())) {
            return true;
        }
        ExpeditionSession attackerSession = sessionForPartner(attacker.method_5667());
        if (attackerSession == null) {
            return false;
        }
        return target.method_5667().equals(attackerSession.playerId())
                || isExpeditionPartner(target);
    }

    /**
     * Only server players and damage sources in the class_8103.field_42249 tag qualify, and only
     * while the session's immunity deadline is later than the current server tick.
     */
    private static boolean isProtectedFromExplosion(
            class_1309 target,
            class_1282 source
    ) {
        if (!(target instanceof class_3222 player)
                || !source.method_48789(class_8103.field_42249)) {
            return false;
        }
        ExpeditionSession session = SESSIONS.get(player.method_5667());
        return session != null
                && session.explosionImmunityUntilTick() > player.method_5682().method_3780();
    }

    /**
     * Linear scan over all sessions, matching both the identity partner and temporary partners. It
     * returns the first session that tracks this entity id.
     */
    private static ExpeditionSession sessionForPartner(UUID entityId) {
        if (entityId == null) {
            return null;
        }
        for (ExpeditionSession session : SESSIONS.values()) {
            if (entityId.equals(session.partnerEntityId())
                    || session.temporaryPartnerEntityIds().containsValue(entityId)) {
                return session;
            }
        }
        return null;
    }

    private static boolean isExpeditionPartner(class_1297 entity) {
        return entity != null && sessionForPartner(entity.method_5667()) != null;
    }

    /**
     * Iterates a copy because failActiveMission removes sessions while the loop runs. A session
     * whose player is not online is skipped rather than ended. Leaving the session's world fails
     * the run at once, before any other per-tick work.
     */
    private static void tick(MinecraftServer server) {
        for (ExpeditionSession session : List.copyOf(SESSIONS.values())) {
            class_3222 player = server.method_3760().method_14602(session.playerId());
            if (player == null) {
                continue;
            }
            if (!player.method_37908().method_27983().equals(session.worldKey())) {
                failActiveMission(player, ExpeditionRuntimeRules.MissionExit.DIMENSION_EXIT);
                continue;
            }

            tickMarkedTarget(session);
            ensurePartner(player, session)
                    .ifPresent(partner -> tickPartner(player, session, partner, true));
            tickTemporaryPartners(player, session);
            keepGuardiansHostile(player, session);
            tickObjective(player, session);

            int now = server.method_3780();
            // The knockback modifier and explosion immunity end when their deadlines are reached.
            // The abandon window is cleared only once strictly past, matching the >= checks in
            // handleStatusItem and createStatusItem.
            if (session.knockbackBuffUntilTick() > 0
                    && session.knockbackBuffUntilTick() <= now) {
                removeKnockbackModifier(player);
                session.setKnockbackBuffUntilTick(0);
            }
            if (session.explosionImmunityUntilTick() > 0
                    && session.explosionImmunityUntilTick() <= now) {
                session.setExplosionImmunityUntilTick(0);
            }
            if (session.abandonConfirmUntilTick() > 0
                    && session.abandonConfirmUntilTick() < now) {
                session.setAbandonConfirmUntilTick(0);
            }

            // Once a second by the server tick counter: puts back damaged template blocks,
            // refreshes hotbar cooldown labels, saves the snapshot, and shows the status line via
            // method_7353 with true.
            if (now % 20 == 0) {
                repairStructure(player.method_51469(), session);
                renderHotbar(player, session);
                persistSession(session, server);
                player.method_7353(
                        class_2561.method_43470(statusSummary(session, player))
                                .method_27692(class_124.field_1075),
                        true
                );
            }
        }
    }

    private static void tickMarkedTarget(ExpeditionSession session) {
        if (session.markedTargetTicks() > 0) {
            session.setMarkedTargetTicks(session.markedTargetTicks() - 1);
        }
    }

    /**
     * Reuses the tracked partner while it is alive. Otherwise, since this runs every tick, a dead
     * or missing partner is replaced by a new one 1.6 blocks behind the player. Max health is set
     * to at least 1 and attack damage to at least 0. The id is stored only when method_8649
     * accepts the entity.
     */
    private static Optional<class_1309> ensurePartner(
            class_3222 player,
            ExpeditionSession session
    ) {
        class_1297 existing = entity(player.method_5682(), player.method_51469(), session.partnerEntityId());
        if (existing instanceof class_1309 living && living.method_5805()) {
            return Optional.of(living);
        }

        class_1299<?> type = entityType(session.identity().partner().entityId());
        class_1297 entity = type.method_5883(player.method_51469());
        if (!(entity instanceof class_1309 spawned)) {
            return Optional.empty();
        }

        class_243 spawn = player.method_19538().method_1019(
                player.method_5828(1.0F).method_1021(-1.6D)
        );
        spawned.method_5808(spawn.field_1352, player.method_23318(), spawn.field_1350,
                player.method_36454(), 0.0F);
        spawned.method_5665(class_2561.method_43470(session.identity().partner().name())
                .method_27692(class_124.field_1060));
        spawned.method_5880(true);
        spawned.method_5834(true);
        spawned.method_5684(false);
        if (spawned instanceof class_1308 mob) {
            mob.method_5971();
            mob.method_5977(false);
        }
        equipDefaultWeapon(spawned);

        class_1324 maxHealth = spawned.method_5996(class_5134.field_23716);
        if (maxHealth != null) {
            maxHealth.method_6192(Math.max(1.0D, session.identity().partner().maxHealth()));
            spawned.method_6033((float) Math.max(1.0D, session.identity().partner().maxHealth()));
        }
        class_1324 attackDamage = spawned.method_5996(class_5134.field_23721);
        if (attackDamage != null) {
            attackDamage.method_6192(Math.max(0.0D, session.identity().partner().attackDamage()));
        }

        if (!player.method_51469().method_8649(spawned)) {
            return Optional.empty();
        }
        session.setPartnerEntityId(spawned.method_5667());
        return Optional.of(spawned);
    }

    /**
     * Past max(4, teleportDistance) the partner is moved 1.8 blocks behind the player, with
     * motion, path and target cleared. An identity class_1548 partner also loses any charge in
     * progress, so it cannot blast at the new spot. Otherwise it is handled by type: class_1548,
     * class_1613 with ranged_support, or a plain class_1308 melee follower.
     */
    private static void tickPartner(
            class_3222 player,
            ExpeditionSession session,
            class_1309 partner,
            boolean identityPartner
    ) {
        partner.method_20803(0);
        double distance = partner.method_5739(player);
        double teleportDistance = Math.max(4.0D, session.identity().partner().teleportDistance());
        if (distance > teleportDistance) {
            class_243 behind = player.method_19538().method_1019(
                    player.method_5828(1.0F).method_1021(-1.8D)
            );
            partner.method_5808(behind.field_1352, player.method_23318(), behind.field_1350,
                    player.method_36454(), 0.0F);
            partner.method_18799(class_243.field_1353);
            if (partner instanceof class_1308 mob) {
                mob.method_5942().method_6340();
                mob.method_5980(null);
            }
            if (identityPartner && partner instanceof class_1548 creeper) {
                cancelAutonomousPartnerCharge(session, creeper);
            }
            return;
        }

        if (!(partner instanceof class_1308 mob)) {
            return;
        }

        // A class_1548 partner never keeps a vanilla target. With controlled_blast it runs the
        // autonomous charge logic. Otherwise method_7005(-1) is applied and it only follows the
        // player, walking when farther than followDistance (at least 1) and stopping inside it.
        if (mob instanceof class_1548 creeper) {
            creeper.method_5980(null);
            if (identityPartner && session.identity().partner()
                    .hasAutonomousEffect("controlled_blast")) {
                tickAutonomousCreeper(player, session, creeper);
                return;
            }
            creeper.method_7005(-1);
            double followDistance = Math.max(1.0D, session.identity().partner().followDistance());
            if (distance > followDistance) {
                creeper.method_5942().method_6335(
                        player,
                        Math.max(0.5D, session.identity().partner().followSpeed())
                );
            } else {
                creeper.method_5942().method_6340();
            }
            return;
        }

        if (mob instanceof class_1613
                && identityPartner && session.identity().partner()
                    .hasAutonomousEffect("ranged_support")) {
            mob.method_5980(null);
            tickRangedSupport(player, session, (class_1613) mob);
            return;
        }

        // Other mobs chase the nearest guardian, or failing that the nearest hostile, at
        // followSpeed (at least 0.5). With no target they follow the player the same way as above.
        class_1309 target = findPartnerTarget(player, session, partner).orElse(null);
        if (target != null) {
            mob.method_5980(target);
            mob.method_5942().method_6335(
                    target,
                    Math.max(0.5D, session.identity().partner().followSpeed())
            );
            return;
        }

        mob.method_5980(null);
        double followDistance = Math.max(1.0D, session.identity().partner().followDistance());
        if (distance > followDistance) {
            mob.method_5942().method_6335(
                    player,
                    Math.max(0.5D, session.identity().partner().followSpeed())
            );
        } else {
            mob.method_5942().method_6340();
        }
    }

    /**
     * Iterates a copy of the entries. Dead or missing temporary partners are skipped but stay in
     * the map; summonTemporaryPartner checks liveness, so the card can summon again.
     */
    private static void tickTemporaryPartners(class_3222 player, ExpeditionSession session) {
        for (Map.Entry<String, UUID> entry : List.copyOf(session.temporaryPartnerEntityIds().entrySet())) {
            class_1297 entity = entity(player.method_5682(), player.method_51469(), entry.getValue());
            if (entity instanceof class_1309 living && living.method_5805()) {
                tickPartner(player, session, living, false);
            }
        }
    }

    /**
     * Two states share the session fields. While chargeTicks is above zero the partner follows its
     * guardian and counts down, blasting at zero. Otherwise it looks for the nearest guardian,
     * approaches to trigger range, and starts a charge once the cooldown is zero. The cooldown
     * drops by one every tick in either state.
     */
    private static void tickAutonomousCreeper(
            class_3222 player,
            ExpeditionSession session,
            class_1548 creeper
    ) {
        ExpeditionPartnerConfig config = session.identity().partner();
        if (session.autonomousPartnerCooldownTicks() > 0) {
            session.setAutonomousPartnerCooldownTicks(session.autonomousPartnerCooldownTicks() - 1);
        }

        class_1309 chargedTarget = guardianById(
                player,
                session,
                session.autonomousPartnerTargetId()
        ).orElse(null);
        if (session.autonomousPartnerChargeTicks() > 0) {
            // A charge is dropped when its guardian is gone or farther than max(4, autonomousRange
            // + 2), so the partner returns to the player instead of chasing without end.
            if (chargedTarget == null
                    || creeper.method_5739(chargedTarget) > Math.max(4.0D,
                            config.autonomousRange() + 2.0D)) {
                cancelAutonomousPartnerCharge(session, creeper);
                followPlayer(player, creeper, config);
                return;
            }
            creeper.method_7005(1);
            creeper.method_5988().method_6226(chargedTarget, 30.0F, 30.0F);
            double triggerRange = Math.max(1.5D, config.autonomousTriggerRange());
            if (creeper.method_5739(chargedTarget) > triggerRange) {
                creeper.method_5942().method_6335(
                        chargedTarget,
                        Math.max(0.5D, config.followSpeed())
                );
            } else {
                creeper.method_5942().method_6340();
            }
            int remaining = session.autonomousPartnerChargeTicks() - 1;
            session.setAutonomousPartnerChargeTicks(remaining);
            // The blast hits only the session's guardians inside the radius and leaves the partner
            // in place; the target id is cleared first so the next tick begins a fresh search.
            if (remaining <= 0) {
                creeper.method_7005(-1);
                creeper.method_5942().method_6340();
                session.setAutonomousPartnerTargetId(null);
                damageGuardianBlast(
                        player,
                        session,
                        creeper,
                        creeper.method_19538(),
                        config.autonomousRadius(),
                        config.autonomousDamage()
                );
                emitControlledBlast(player.method_51469(), creeper.method_19538(), 1.08F);
            }
            return;
        }

        creeper.method_7005(-1);
        class_1309 target = findAutonomousPartnerTarget(
                player,
                session,
                creeper,
                config.autonomousRange()
        ).orElse(null);
        if (target == null) {
            followPlayer(player, creeper, config);
            return;
        }

        double triggerRange = Math.max(1.5D, config.autonomousTriggerRange());
        if (creeper.method_5739(target) > triggerRange) {
            creeper.method_5942().method_6335(target, Math.max(0.5D, config.followSpeed()));
            return;
        }
        creeper.method_5942().method_6340();
        if (session.autonomousPartnerCooldownTicks() > 0) {
            return;
        }

        // Charge length is clamped to 1..18 ticks and the cooldown is at least twice the charge.
        // With autonomousChargeTicks 30 and cooldown 20, the charge is 18 and the cooldown max(20,
        // 36) = 36. Since the cooldown also runs during the charge, 18 ticks remain after the
        // blast.
        int chargeTicks = Math.min(18, Math.max(1, config.autonomousChargeTicks()));
        session.setAutonomousPartnerTargetId(target.method_5667());
        session.setAutonomousPartnerChargeTicks(chargeTicks);
        session.setAutonomousPartnerCooldownTicks(
                Math.max(config.autonomousCooldownTicks(), chargeTicks * 2)
        );
        creeper.method_7005(1);
    }

    /**
     * Clears the target and charge and calls method_7005(-1) on the partner; the cooldown is left
     * running.
     */
    private static void cancelAutonomousPartnerCharge(
            ExpeditionSession session,
            class_1548 creeper
    ) {
        session.setAutonomousPartnerTargetId(null);
        session.setAutonomousPartnerChargeTicks(0);
        creeper.method_7005(-1);
    }

    private static void followPlayer(
            class_3222 player,
            class_1308 partner,
            ExpeditionPartnerConfig config
    ) {
        if (partner.method_5739(player) > Math.max(1.0D, config.followDistance())) {
            partner.method_5942().method_6335(
                    player,
                    Math.max(0.5D, config.followSpeed())
            );
        } else {
            partner.method_5942().method_6340();
        }
    }

    /**
     * Only the session's living guardians are considered; of those within max(2, range) it picks
     * the nearest, comparing squared distances.
     */
    private static Optional<class_1309> findAutonomousPartnerTarget(
            class_3222 player,
            ExpeditionSession session,
            class_1309 partner,
            double configuredRange
    ) {
        double range = Math.max(2.0D, configuredRange);
        return session.guardianEntityIds().stream()
                .map(id -> guardianById(player, session, id).orElse(null))
                .filter(Objects::nonNull)
                .filter(guardian -> partner.method_5858(guardian) <= range * range)
                .min(Comparator.comparingDouble(partner::method_5858));
    }

    /**
     * Ignores any id not in the session's guardian set, so a stale or foreign UUID can never
     * become a target. Dead or missing guardians give empty.
     */
    private static Optional<class_1309> guardianById(
            class_3222 player,
            ExpeditionSession session,
            UUID guardianId
    ) {
        if (guardianId == null || !session.guardianEntityIds().contains(guardianId)) {
            return Optional.empty();
        }
        class_1297 entity = entity(player.method_5682(), player.method_51469(), guardianId);
        return entity instanceof class_1309 living && living.method_5805()
                ? Optional.of(living)
                : Optional.empty();
    }

    /**
     * Unlike damageControlledBlast this is a true sphere: a guardian is hit when its squared
     * distance to the centre is within radius squared. Only the session's guardians can be hurt.
     */
    private static void damageGuardianBlast(
            class_3222 player,
            ExpeditionSession session,
            class_1309 attacker,
            class_243 center,
            double configuredRadius,
            float configuredDamage
    ) {
        double radius = Math.max(0.0D, configuredRadius);
        float damage = Math.max(0.0F, configuredDamage);
        if (radius <= 0.0D || damage <= 0.0F) {
            return;
        }
        class_1282 source = player.method_48923().method_48812(attacker);
        for (UUID guardianId : List.copyOf(session.guardianEntityIds())) {
            guardianById(player, session, guardianId).ifPresent(guardian -> {
                if (guardian.method_5707(center) <= radius * radius) {
                    guardian.method_5643(source, damage);
                }
            });
        }
    }

    /**
     * Keeps a distance band. The near edge is max(2, preferredMinRange) and the far edge is at
     * least one block past it: settings of 4 and 3 give a band of 4 to 5. Out of sight or past the
     * far edge it closes in, inside the near edge it backs off, and otherwise it stands.
     */
    private static void tickRangedSupport(
            class_3222 player,
            ExpeditionSession session,
            class_1613 skeleton
    ) {
        ExpeditionPartnerConfig config = session.identity().partner();
        if (session.autonomousPartnerCooldownTicks() > 0) {
            session.setAutonomousPartnerCooldownTicks(session.autonomousPartnerCooldownTicks() - 1);
        }

        class_1309 target = findRangedSupportTarget(
                player,
                session,
                skeleton,
                config.autonomousRange()
        ).orElse(null);
        if (target == null) {
            followPlayer(player, skeleton, config);
            return;
        }

        skeleton.method_5988().method_6226(target, 30.0F, 30.0F);
        double distance = skeleton.method_5739(target);
        double minRange = Math.max(2.0D, config.preferredMinRange());
        double maxRange = Math.max(minRange + 1.0D, config.preferredMaxRange());
        if (!skeleton.method_6057(target) || distance > maxRange) {
            skeleton.method_5942().method_6335(target, Math.max(0.5D, config.followSpeed()));
        } else if (distance < minRange) {
            moveRangedPartnerAway(player, skeleton, target, config.followSpeed());
        } else {
            skeleton.method_5942().method_6340();
        }

        // It fires only with method_6057 true and the cooldown at zero. A marked target adds 1
        // damage, the total is at least 0.1, and the cooldown after a shot is at least 1 tick.
        if (!skeleton.method_6057(target) || session.autonomousPartnerCooldownTicks() > 0) {
            return;
        }
        boolean marked = session.markedTargetTicks() > 0
                && target.method_5667().equals(session.markedTargetId());
        firePartnerArrow(
                player.method_51469(),
                skeleton,
                target,
                Math.max(0.1F, config.autonomousDamage() + (marked ? 1.0F : 0.0F))
        );
        session.setAutonomousPartnerCooldownTicks(Math.max(1, config.autonomousCooldownTicks()));
    }

    /**
     * Moves 3 blocks straight away from the target plus 1.5 blocks to one side, in the horizontal
     * plane. When the partner stands on the target it retreats opposite the player's look, then
     * along +Z. The side switches every 30 server ticks, offset by the parity of method_5628: at
     * tick 45 with value 7, 1 + 7 = 8 is even, so the sign is +1.
     */
    private static void moveRangedPartnerAway(
            class_3222 player,
            class_1308 partner,
            class_1309 target,
            double configuredSpeed
    ) {
        class_243 away = partner.method_19538().method_1020(target.method_19538())
                .method_18805(1.0D, 0.0D, 1.0D);
        if (away.method_1027() < 0.0001D) {
            class_243 look = player.method_5828(1.0F);
            away = new class_243(-look.field_1352, 0.0D, -look.field_1350);
            if (away.method_1027() < 0.0001D) {
                away = new class_243(0.0D, 0.0D, 1.0D);
            }
        }
        away = away.method_1029();
        double sideSign = (((player.method_5682().method_3780() / 30) + partner.method_5628()) & 1) == 0
                ? 1.0D : -1.0D;
        class_243 lateral = new class_243(-away.field_1350, 0.0D, away.field_1352)
                .method_1021(sideSign * 1.5D);
        class_243 destination = partner.method_19538()
                .method_1019(away.method_1021(3.0D))
                .method_1019(lateral);
        partner.method_5942().method_6337(
                destination.field_1352,
                destination.field_1351,
                destination.field_1350,
                Math.max(0.5D, configuredSpeed)
        );
    }

    /**
     * Priority order: a living marked guardian while the mark lasts, then the guardian the player
     * is aiming at (dot at least 0.72), then the nearest guardian. Every choice must be within
     * max(2, range) of the partner itself. A marked entity that is not a guardian is never chosen.
     */
    private static Optional<class_1309> findRangedSupportTarget(
            class_3222 player,
            ExpeditionSession session,
            class_1309 partner,
            double configuredRange
    ) {
        double range = Math.max(2.0D, configuredRange);
        Optional<class_1309> marked = guardianById(
                player,
                session,
                session.markedTargetId()
        ).filter(target -> session.markedTargetTicks() > 0)
                .filter(target -> partner.method_5858(target) <= range * range);
        if (marked.isPresent()) {
            return marked;
        }

        Optional<class_1309> aimed = findAimedGuardian(player, session, range, 0.72D)
                .filter(target -> partner.method_5858(target) <= range * range);
        if (aimed.isPresent()) {
            return aimed;
        }

        return session.guardianEntityIds().stream()
                .map(id -> guardianById(player, session, id).orElse(null))
                .filter(Objects::nonNull)
                .filter(guardian -> partner.method_5858(guardian) <= range * range)
                .min(Comparator.comparingDouble(partner::method_5858));
    }

    /**
     * Same dot*10 minus distance*0.08 score as findAimedTarget, measured from the player's eye but
     * limited to the session's living guardians.
     */
    private static Optional<class_1309> findAimedGuardian(
            class_3222 player,
            ExpeditionSession session,
            double range,
            double minimumDot
    ) {
        class_243 eye = player.method_33571();
        class_243 look = player.method_5828(1.0F).method_1029();
        class_1309 best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (UUID guardianId : session.guardianEntityIds()) {
            class_1309 guardian = guardianById(player, session, guardianId).orElse(null);
            if (guardian == null) {
                continue;
            }
            class_243 offset = guardian.method_33571().method_1020(eye);
            double distance = offset.method_1033();
            if (distance <= 0.001D || distance > range) {
                continue;
            }
            double dot = look.method_1026(offset.method_1029());
            if (dot < minimumDot) {
                continue;
            }
            double score = dot * 10.0D - distance * 0.08D;
            if (score > bestScore) {
                bestScore = score;
                best = guardian;
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * Aims at 55% of the target's height and raises the aim by 12% of the horizontal distance to
     * make up for the arc. A target 10 blocks away on level ground gets a vertical part of 1.2
     * before normalising. Launch speed is 1.9 and divergence 0.5.
     */
    private static void firePartnerArrow(
            class_3218 world,
            class_1613 skeleton,
            class_1309 target,
            float damage
    ) {
        class_243 origin = new class_243(
                skeleton.method_23317(),
                skeleton.method_23320() - 0.10D,
                skeleton.method_23321()
        );
        class_243 targetPoint = target.method_19538().method_1031(
                0.0D,
                target.method_17682() * 0.55D,
                0.0D
        );
        class_243 delta = targetPoint.method_1020(origin);
        double horizontalDistance = Math.sqrt(delta.field_1352 * delta.field_1352
                + delta.field_1350 * delta.field_1350);
        class_243 direction = new class_243(
                delta.field_1352,
                delta.field_1351 + horizontalDistance * 0.12D,
                delta.field_1350
        ).method_1029();
        class_1667 arrow = createArrow(world, skeleton, origin, direction, 1.9F, 0.5F, damage);
        skeleton.method_23667(class_1268.field_5808, true);
        world.method_8649(arrow);
        world.method_8396(
                null,
                skeleton.method_24515(),
                class_3417.field_14600,
                class_3419.field_15248,
                0.6F,
                1.05F
        );
    }

    private static class_1667 createArrow(
            class_3218 world,
            class_1309 shooter,
            class_243 origin,
            class_243 direction,
            float speed,
            float divergence,
            float intendedDamage
    ) {
        // The arrow is placed at the given origin before method_7485 sets its flight from the
        // direction, speed and divergence. With an intended damage of 3 at speed 1.9 the stored
        // base is about 1.58.
        class_1667 arrow = new class_1667(world, shooter);
        arrow.method_5814(origin.field_1352, origin.field_1351, origin.field_1350);
        arrow.method_7485(
                direction.field_1352,
                direction.field_1351,
                direction.field_1350,
                speed,
                divergence
        );
        // Base damage is divided by the launch speed so the speed-scaled hit lands near the intended damage.
        arrow.method_7438(Math.max(0.1D, intendedDamage / Math.max(0.1F, speed)));
        arrow.field_7572 = class_1665.class_1666.field_7592;
        return arrow;
    }

    /**
     * Beyond guardianLeashRadius from the landmark a guardian is moved back to its spawn. Inside
     * the leash with the player outside it, it drops its target and walks back until within 3
     * blocks. With the player inside, it always targets the player. The player check uses squared
     * distance; the guardian check uses the square root; both test the same radius.
     */
    private static void keepGuardiansHostile(class_3222 player, ExpeditionSession session) {
        double leashRadius = session.mission().guardianLeashRadius();
        boolean playerInsideLeash =
                squaredHorizontalDistance(player.method_19538(), session.landmarkPos())
                        <= square(leashRadius);
        for (UUID guardianId : session.guardianEntityIds()) {
            class_1297 entity = entity(player.method_5682(), player.method_51469(), guardianId);
            if (entity instanceof class_1308 guardian && guardian.method_5805()) {
                double guardianDistance = horizontalDistance(guardian.method_19538(), session.landmarkPos());
                if (guardianDistance > leashRadius) {
                    returnGuardianToEncounter(guardian, session);
                } else if (!playerInsideLeash) {
                    guardian.method_5980(null);
                    if (guardianDistance > 3.0D) {
                        guardian.method_5942().method_6337(
                                session.landmarkPos().method_10263() + 0.5D,
                                session.landmarkPos().method_10264(),
                                session.landmarkPos().method_10260() + 0.5D,
                                1.1D
                        );
                    } else {
                        guardian.method_5942().method_6340();
                    }
                } else {
                    guardian.method_5980(player);
                }
            }
        }
    }

    /**
     * The return spot is picked by floorMod of the guardian UUID's hash, so one guardian always
     * returns to the same spawn. floorMod keeps negative hashes in range: a hash of -7 with 3
     * spawns gives index 2.
     */
    private static void returnGuardianToEncounter(
            class_1308 guardian,
            ExpeditionSession session
    ) {
        List<class_2338> configuredSpawns = session.guardianSpawnPositions();
        class_2338 returnPos = configuredSpawns.isEmpty()
                ? session.landmarkPos()
                : configuredSpawns.get(Math.floorMod(
                        guardian.method_5667().hashCode(),
                        configuredSpawns.size()
                ));
        guardian.method_5980(null);
        guardian.method_5942().method_6340();
        guardian.method_5808(
                returnPos.method_10263() + 0.5D,
                returnPos.method_10264(),
                returnPos.method_10260() + 0.5D,
                guardian.method_36454(),
                guardian.method_36455()
        );
        guardian.method_18799(class_243.field_1353);
    }

    /**
     * Guardians take priority over any other hostile, and the nearest living one within max(2,
     * aggroRange) wins. Only when none is in range does it fall back to the nearest class_1588
     * entity in the partner's box that passes isValidTarget and is not a partner. The last map
     * only widens the Optional's type.
     */
    private static Optional<class_1309> findPartnerTarget(
            class_3222 player,
            ExpeditionSession session,
            class_1309 partner
    ) {
        double range = Math.max(2.0D, session.identity().partner().aggroRange());
        class_1309 closestGuardian = null;
        double closestGuardianDistance = Double.MAX_VALUE;
        for (UUID guardianId : session.guardianEntityIds()) {
            class_1297 entity = entity(player.method_5682(), player.method_51469(), guardianId);
            if (entity instanceof class_1309 living && living.method_5805()) {
                double distance = partner.method_5858(living);
                if (distance <= range * range && distance < closestGuardianDistance) {
                    closestGuardian = living;
                    closestGuardianDistance = distance;
                }
            }
        }
        if (closestGuardian != null) {
            return Optional.of(closestGuardian);
        }
        return player.method_51469().method_8390(
                class_1588.class,
                partner.method_5829().method_1014(range),
                hostile -> hostile != partner
                        && isValidTarget(player, session, hostile)
                        && !isExpeditionPartner(hostile)
        ).stream()
                .min(Comparator.comparingDouble(partner::method_5858))
                .map(hostile -> hostile);
    }

    /**
     * Marker particles every 10 world ticks, at the anchor while returning and at the landmark
     * otherwise. LOCATE completes when the player is horizontally within triggerRadius, CLEAR when
     * no tracked guardian is alive. DEFEND is timed separately. INTERACT and RETURN advance only
     * through item or relic use.
     */
    private static void tickObjective(class_3222 player, ExpeditionSession session) {
        class_3218 world = player.method_51469();
        ExpeditionObjectiveConfig objective = session.objective();
        if (world.method_8510() % 10L == 0L) {
            class_2338 focus = objective.type() == ExpeditionObjectiveType.RETURN
                    ? session.anchorPos()
                    : session.landmarkPos();
            world.method_14199(
                    objective.type() == ExpeditionObjectiveType.RETURN
                            ? class_2398.field_11211
                            : class_2398.field_11215,
                    focus.method_10263() + 0.5D,
                    focus.method_10264() + 1.0D,
                    focus.method_10260() + 0.5D,
                    4,
                    0.7D,
                    0.5D,
                    0.7D,
                    0.02D
            );
        }

        if (objective.type() == ExpeditionObjectiveType.LOCATE
                && squaredHorizontalDistance(player.method_19538(), session.landmarkPos())
                <= square(objective.triggerRadius())) {
            advanceObjective(player, session);
            return;
        }

        // An encounter whose spawns all failed has no tracked guardians, so it counts as cleared
        // on the next tick.
        if (objective.type() == ExpeditionObjectiveType.CLEAR
                && livingGuardianCount(player, session) == 0) {
            advanceObjective(player, session);
            return;
        }

        if (objective.type() == ExpeditionObjectiveType.DEFEND) {
            tickDefendObjective(player, session, objective);
        }
    }

    /**
     * An objective with no guardian types advances at once. Types are used in turn by index: types
     * [a, b] with three spawns give a, b, a. remainingGuardians is set from the ids that actually
     * spawned, not from the configured count.
     */
    private static void beginEncounter(class_3222 player, ExpeditionSession session) {
        ExpeditionObjectiveConfig objective = session.objective();
        class_3218 world = player.method_51469();
        List<String> guardianTypes = objective.guardianEntities();
        if (guardianTypes.isEmpty()) {
            advanceObjective(player, session);
            return;
        }
        int spawnCount = session.guardianSpawnCount(objective.guardianCount());
        for (int index = 0; index < spawnCount; index++) {
            String entityId = guardianTypes.get(index % guardianTypes.size());
            class_1308 guardian = createGuardian(player, world, session, objective, entityId, index);
            if (guardian != null && world.method_8649(guardian)) {
                session.guardianEntityIds().add(guardian.method_5667());
            }
        }
        session.setRemainingGuardians(session.guardianEntityIds().size());
        updateLandmarkName(player, session, text(player, "expedition.landmark.contested",
                objectiveName(player, objective)));
        world.method_8396(
                null,
                session.landmarkPos(),
                class_3417.field_19150,
                class_3419.field_15248,
                0.8F,
                0.9F
        );
        MessageBar.systemPlain(player, text(player, "expedition.message.encounter",
                objectiveName(player, objective)));
        renderHotbar(player, session);
    }

    /**
     * Without configured spawns, guardians stand on a ring of radius 3 around the landmark at even
     * angles by index over guardianCount, rounded to whole blocks, at the heightmap height. With
     * spawns, index cycles through them. A configured cell whose block fails method_26215 falls
     * back to the heightmap height for that column. The spawn angle is also used as the facing.
     */
    private static class_1308 createGuardian(
            class_3222 player,
            class_3218 world,
            ExpeditionSession session,
            ExpeditionObjectiveConfig objective,
            String entityId,
            int index
    ) {
        class_1297 created = entityType(entityId).method_5883(world);
        if (!(created instanceof class_1308 guardian)) {
            return null;
        }
        double angle = Math.PI * 2.0D * index / Math.max(1, objective.guardianCount());
        class_2338 configuredSpawn = session.guardianSpawnPositions().isEmpty()
                ? null
                : session.guardianSpawnPositions().get(index % session.guardianSpawnPositions().size());
        int x = configuredSpawn == null
                ? session.landmarkPos().method_10263() + (int) Math.round(Math.cos(angle) * 3.0D)
                : configuredSpawn.method_10263();
        int z = configuredSpawn == null
                ? session.landmarkPos().method_10260() + (int) Math.round(Math.sin(angle) * 3.0D)
                : configuredSpawn.method_10260();
        int y = configuredSpawn == null
                ? world.method_8624(class_2902.class_2903.field_13203, x, z)
                : configuredSpawn.method_10264();
        if (!world.method_8320(new class_2338(x, y, z)).method_26215()) {
            y = world.method_8624(class_2902.class_2903.field_13203, x, z);
        }
        guardian.method_5808(x + 0.5D, y, z + 0.5D, (float) Math.toDegrees(angle), 0.0F);
        guardian.method_5971();
        guardian.method_5780("infinite_card.expedition_guardian");
        for (class_1304 slot : class_1304.values()) {
            guardian.method_5946(slot, 0.0F);
        }
        guardian.method_5665(class_2561.method_43470(text(player, "expedition.guardian.name",
                objectiveName(player, objective))).method_27692(class_124.field_1061));
        guardian.method_5880(true);
        // Scales the entity's own base max health by guardianHealthMultiplier, never below 1: a
        // base of 20 with a multiplier of 1.5 gives 30, set as both max and current health.
        class_1324 maxHealth = guardian.method_5996(class_5134.field_23716);
        if (maxHealth != null) {
            double health = Math.max(1.0D, maxHealth.method_6201()
                    * objective.guardianHealthMultiplier());
            maxHealth.method_6192(health);
            guardian.method_6033((float) health);
        }
        equipDefaultWeapon(guardian);
        guardian.method_5980(player);
        return guardian;
    }

    /**
     * Only class_1613 entities get a new field_8102 stack in slot field_6173; every other type is
     * left as it spawned.
     */
    private static void equipDefaultWeapon(class_1309 entity) {
        if (entity instanceof class_1613 skeleton) {
            skeleton.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8102));
            skeleton.method_5946(class_1304.field_6173, 0.0F);
        }
    }

    /**
     * The reward is rolled before anything else, so it belongs to the objective just finished.
     * After the last objective, completeExpedition ends the session and nothing below runs. Before
     * a LOCATE or RETURN step the marker entity is discarded; other steps keep it so it can be
     * renamed.
     */
    private static void advanceObjective(class_3222 player, ExpeditionSession session) {
        ExpeditionObjectiveConfig completed = session.objective();
        ExpeditionLootCardConfig reward = completed.grantsReward()
                ? rollLoot(player, session)
                : null;
        if (reward != null) {
            session.addRunCard(reward);
        }
        class_3218 world = player.method_51469();
        world.method_14199(
                class_2398.field_11220,
                session.landmarkPos().method_10263() + 0.5D,
                session.landmarkPos().method_10264() + 1.0D,
                session.landmarkPos().method_10260() + 0.5D,
                28,
                0.7D,
                0.8D,
                0.7D,
                0.12D
        );
        world.method_8396(
                null,
                session.landmarkPos(),
                class_3417.field_15195,
                class_3419.field_15248,
                0.8F,
                1.1F
        );

        int nextIndex = session.objectiveIndex() + 1;
        if (nextIndex >= session.mission().objectiveCount()) {
            completeExpedition(player, session);
            return;
        }

        ExpeditionObjectiveConfig next = session.mission().objective(nextIndex);
        if (next.type() == ExpeditionObjectiveType.LOCATE
                || next.type() == ExpeditionObjectiveType.RETURN) {
            discardEntity(player.method_5682(), session.landmarkEntityId());
            session.setLandmarkEntityId(null);
        }
        // Forgets the finished objective's guardian ids without discarding the entities. The -1
        // count is the "no saved count" value that resumeDefendObjective checks.
        session.guardianEntityIds().clear();
        session.setRemainingGuardians(-1);
        session.setObjectiveIndex(nextIndex);
        enterObjective(player, session, false);
        // A relic completion leading straight to RETURN gets the relic message. Every other step
        // gets a 1-based "step N of M" message, with an empty card name when no reward dropped.
        if (completed.type() == ExpeditionObjectiveType.INTERACT
                && next.type() == ExpeditionObjectiveType.RETURN) {
            MessageBar.systemPlain(player, reward == null
                    ? text(player, "expedition.message.relic_empty")
                    : text(player, "expedition.message.relic",
                            cardName(player, reward)));
        } else {
            MessageBar.systemPlain(player, text(player,
                    reward == null
                            ? "expedition.message.objective_next_empty"
                            : "expedition.message.objective_next",
                    session.objectiveIndex() + 1,
                    session.mission().objectiveCount(),
                    reward == null ? "" : cardName(player, reward)
            ));
        }
        renderHotbar(player, session);
    }

    private static void enterObjective(
            class_3222 player,
            ExpeditionSession session,
            boolean first
    ) {
        enterObjective(player, session, first, false);
    }

    /**
     * first is true on a fresh start and on restore, where the landmark or structure is already in
     * place. A later LOCATE step restores the previous structure before picking a new placement,
     * so the search sees the original terrain and the old area is released.
     */
    private static void enterObjective(
            class_3222 player,
            ExpeditionSession session,
            boolean first,
            boolean restoring
    ) {
        ExpeditionObjectiveConfig objective = session.objective();
        if (objective.type() == ExpeditionObjectiveType.LOCATE) {
            if (!first) {
                restoreStructure(player.method_5682(), session);
                ExpeditionStructurePlacement placement =
                        chooseStructurePlacement(player, session.mission());
                if (placement == null) {
                    session.setLandmarkPos(chooseLandmark(player, session.mission()));
                } else {
                    session.configureStructure(placement);
                }
            }
            spawnLandmark(player, session);
        } else if (objective.type() == ExpeditionObjectiveType.CLEAR) {
            beginEncounter(player, session);
        } else if (objective.type() == ExpeditionObjectiveType.INTERACT) {
            updateLandmarkName(player, session, objectiveName(player, objective));
        } else if (objective.type() == ExpeditionObjectiveType.DEFEND) {
            // When restoring, DEFEND resumes from the saved wave and elapsed time instead of
            // resetting the timer.
            if (restoring) {
                resumeDefendObjective(player, session, objective);
            } else {
                session.setDefendStartedTick(player.method_5682().method_3780());
                spawnDefendWave(player, session, objective);
            }
        }
    }

    private static void resumeDefendObjective(
            class_3222 player,
            ExpeditionSession session,
            ExpeditionObjectiveConfig objective
    ) {
        // Without a saved guardian count the defend objective starts over.
        if (session.remainingGuardians() < 0) {
            session.setDefendStartedTick(player.method_5682().method_3780());
            spawnDefendWave(player, session, objective);
            return;
        }
        // Guardians removed at disconnect are rebuilt here: spawnCount comes from
        // session.guardianSpawnCount(0), types continue the saved wave's turn order, and indices
        // are offset by wave times guardianCount so configured spawns rotate like a live wave.
        int spawnCount = session.guardianSpawnCount(0);
        List<String> types = objective.guardianEntities();
        int wave = Math.max(1, session.defendWavesSpawned());
        for (int index = 0; index < spawnCount && !types.isEmpty(); index++) {
            class_1308 guardian = createGuardian(
                    player,
                    player.method_51469(),
                    session,
                    objective,
                    types.get((wave + index - 1) % types.size()),
                    index + wave * Math.max(1, objective.guardianCount())
            );
            if (guardian != null && player.method_51469().method_8649(guardian)) {
                session.guardianEntityIds().add(guardian.method_5667());
            }
        }
        session.setRemainingGuardians(session.guardianEntityIds().size());
    }

    /**
     * Elapsed time is measured from defendStartedTick, which a restore recomputes from the saved
     * elapsed ticks. pendingDefendWaves decides how many waves are due now, and several can spawn
     * in one tick. The objective ends only once the duration has passed and no tracked guardian is
     * alive.
     */
    private static void tickDefendObjective(
            class_3222 player,
            ExpeditionSession session,
            ExpeditionObjectiveConfig objective
    ) {
        int elapsed = player.method_5682().method_3780() - session.defendStartedTick();
        int pendingWaves = ExpeditionRuntimeRules.pendingDefendWaves(
                elapsed,
                objective.durationTicks(),
                objective.waves(),
                session.defendWavesSpawned()
        );
        for (int wave = 0; wave < pendingWaves; wave++) {
            spawnDefendWave(player, session, objective);
        }
        if (elapsed >= objective.durationTicks()
                && livingGuardianCount(player, session) == 0) {
            advanceObjective(player, session);
        }
    }

    private static void spawnDefendWave(
            class_3222 player,
            ExpeditionSession session,
            ExpeditionObjectiveConfig objective
    ) {
        // The wave counter goes up even when there are no types, so the due-wave count in
        // tickDefendObjective still reaches its end.
        int wave = session.incrementDefendWavesSpawned();
        List<String> types = objective.guardianEntities();
        if (types.isEmpty()) {
            return;
        }
        // Type rotation shifts by one per wave: in wave 1, index 0 uses types[0]; in wave 2,
        // types[1]. The createGuardian index is index + wave*count, which moves the
        // configured-spawn choice. The ring angle 2π(index + wave*count)/count still equals
        // 2π*index/count, so spawns without configuration reuse the same ring points.
        for (int index = 0; index < objective.guardianCount(); index++) {
            class_1308 guardian = createGuardian(
                    player,
                    player.method_51469(),
                    session,
                    objective,
                    types.get((wave + index - 1) % types.size()),
                    index + wave * objective.guardianCount()
            );
            if (guardian != null && player.method_51469().method_8649(guardian)) {
                session.guardianEntityIds().add(guardian.method_5667());
            }
        }
        MessageBar.systemPlain(player, text(player, "expedition.message.defend_wave",
                wave, objective.waves()));
    }

    /**
     * The pool is the mission's own reward ids, unknown ones skipped, or every drop-eligible card
     * when the mission lists none. Cards already held are left out unless they are function or
     * trick cards, and zero-weight cards never drop. Null means nothing to give.
     */
    private static ExpeditionLootCardConfig rollLoot(class_3222 player, ExpeditionSession session) {
        List<ExpeditionLootCardConfig> configuredPool = session.mission().rewardCardIds().isEmpty()
                ? ExpeditionConfigLoader.dropEligibleLootCards()
                : session.mission().rewardCardIds().stream()
                        .map(ExpeditionConfigLoader::lootCard)
                        .flatMap(Optional::stream)
                        .toList();
        List<ExpeditionLootCardConfig> pool = configuredPool.stream()
                .filter(lootCard -> !session.runCards().containsKey(lootCard.id())
                        || lootCard.isFunction()
                        || lootCard.isTrick())
                .filter(lootCard -> lootCard.weight() > 0)
                .toList();
        if (pool.isEmpty()) {
            return null;
        }
        // Weighted pick: with weights 3 and 7 the total is 10, so a roll of 0-2 returns the first
        // card and 3-9 the second. The last card is returned after the loop as a fallback.
        int totalWeight = pool.stream().mapToInt(ExpeditionLootCardConfig::weight).sum();
        int roll = player.method_6051().method_43048(Math.max(1, totalWeight));
        for (ExpeditionLootCardConfig card : pool) {
            roll -= card.weight();
            if (roll < 0) {
                return card;
            }
        }
        return pool.get(pool.size() - 1);
    }

    /**
     * For INTERACT the item works only within triggerRadius of the landmark, and a structure run
     * sends the player to the relic container instead. For RETURN it completes within
     * extractionRadius of the anchor. For any other objective it only prints the current summary.
     */
    private static void useObjectiveItem(class_3222 player, ExpeditionSession session) {
        ExpeditionObjectiveConfig objective = session.objective();
        if (objective.type() == ExpeditionObjectiveType.INTERACT) {
            double distance = horizontalDistance(player.method_19538(), session.landmarkPos());
            if (distance > objective.triggerRadius()) {
                MessageBar.systemPlain(player, text(player,
                        "expedition.message.interact_required",
                        Math.round(distance)));
                return;
            }
            if (session.hasStructure()) {
                MessageBar.systemPlain(player,
                        text(player, "expedition.message.use_relic_container"));
                return;
            }
            advanceObjective(player, session);
            return;
        }
        if (objective.type() != ExpeditionObjectiveType.RETURN) {
            MessageBar.systemPlain(player, objectiveSummary(session, player));
            return;
        }
        double distance = horizontalDistance(player.method_19538(), session.anchorPos());
        if (distance > session.mission().extractionRadius()) {
            MessageBar.systemPlain(player, text(player,
                    "expedition.message.return_required",
                    Math.round(distance)));
            return;
        }
        completeExpedition(player, session);
    }

    /**
     * Removing the session first makes a second completion call, from another path in the same
     * tick, a no-op. Only run cards that persist after extraction go into identity storage;
     * newlyStored is whatever addCards reports as added.
     */
    private static void completeExpedition(class_3222 player, ExpeditionSession session) {
        if (SESSIONS.remove(player.method_5667()) != session) {
            return;
        }
        List<String> storedCards = session.runCards().values().stream()
                .map(ExpeditionRunCardState::config)
                .filter(ExpeditionLootCardConfig::persistsAfterExtraction)
                .map(ExpeditionLootCardConfig::id)
                .toList();
        int newlyStored = InfiniteCardServices.EXPEDITION_STORAGE.addCards(
                player.method_5667(),
                session.identityStorageKey(),
                storedCards
        );
        removeKnockbackModifier(player);
        removeObjectiveEntities(player.method_5682(), session);
        removePartner(player.method_5682(), session);
        restoreStructure(player.method_5682(), session);
        removeSnapshot(player.method_5667());
        // The snapshot is removed before the inventory is put back. A restored session, marked
        // guardedInventory, gets its hotbar cleared but not refilled.
        restoreInventoryAfterSession(player, session);
        int completionCoins = session.mission().completionCoins();
        // Only campaign missions record completion coins, key item and boss. The follow-up
        // messages depend on completeMission returning a state.
        ExpeditionCampaignState campaign = session.campaignMission()
                ? InfiniteCardServices.EXPEDITION_CAMPAIGNS.completeMission(
                        player.method_5667(),
                        session.mission().id(),
                        completionCoins,
                        session.mission().victoryKeyItemId(),
                        session.mission().defeatedBossId()
                ).orElse(null)
                : null;
        AdventureInventoryManager.syncAdventureItems(player);
        player.method_17356(class_3417.field_15195, class_3419.field_15248, 0.9F, 1.0F);
        MessageBar.systemPlain(player, campaign == null
                ? text(player, "expedition.message.complete", storedCards.size(), newlyStored)
                : text(player, "expedition.campaign.mission_complete",
                        completionCoins, campaign.coins(), newlyStored));
        if (campaign != null && !session.mission().victoryKeyItemId().isBlank()) {
            MessageBar.systemPlain(player, text(
                    player,
                    "expedition.campaign.key_item_obtained",
                    progressionName(player, "key_item", session.mission().victoryKeyItemId())
            ));
        }
        if (campaign != null && !session.mission().defeatedBossId().isBlank()) {
            MessageBar.systemPlain(player, text(
                    player,
                    "expedition.campaign.boss_defeated",
                    progressionName(player, "boss", session.mission().defeatedBossId())
            ));
        }
        if (campaign != null
                && ExpeditionConfigLoader.runConfig().victoryReached(campaign)) {
            MessageBar.systemPlain(player, text(player, "expedition.campaign.victory_ready"));
        }
    }

    /**
     * Reloads only cards that still exist in config and still persist after extraction, so config
     * changes between runs can quietly drop stored ids.
     */
    private static void loadStoredCards(class_3222 player, ExpeditionSession session) {
        for (String cardId : InfiniteCardServices.EXPEDITION_STORAGE.cards(
                player.method_5667(),
                session.identityStorageKey()
        )) {
            ExpeditionConfigLoader.lootCard(cardId)
                    .filter(ExpeditionLootCardConfig::persistsAfterExtraction)
                    .ifPresent(session::addRunCard);
        }
    }

    /**
     * The identity partner comes first, then temporary partners in map order; dead or missing
     * entities are left out.
     */
    private static List<class_1309> livingPartners(class_3222 player, ExpeditionSession session) {
        List<class_1309> partners = new ArrayList<>();
        class_1297 identityPartner = entity(
                player.method_5682(),
                player.method_51469(),
                session.partnerEntityId()
        );
        if (identityPartner instanceof class_1309 living && living.method_5805()) {
            partners.add(living);
        }
        for (UUID partnerId : session.temporaryPartnerEntityIds().values()) {
            class_1297 temporary = entity(player.method_5682(), player.method_51469(), partnerId);
            if (temporary instanceof class_1309 temporaryLiving && temporaryLiving.method_5805()) {
                partners.add(temporaryLiving);
            }
        }
        return partners;
    }

    /**
     * Also writes the count into the session, so any later persist records how many guardians are
     * alive, not how many were spawned.
     */
    private static int livingGuardianCount(class_3222 player, ExpeditionSession session) {
        int living = 0;
        for (UUID guardianId : session.guardianEntityIds()) {
            class_1297 guardian = entity(player.method_5682(), player.method_51469(), guardianId);
            if (guardian instanceof class_1309 livingEntity && livingEntity.method_5805()) {
                living++;
            }
        }
        session.setRemainingGuardians(living);
        return living;
    }

    /**
     * Up to 24 random tries at an angle and a distance in [min, max]: min 40 and max 60 gives 21
     * values, 40 through 60. A spot must pass the three block checks at, above and below the
     * surface cell. The first passing spot is the fallback if no try matches the preferred biome.
     * With none at all, the origin shifted landmarkMinDistance along X is returned unchecked.
     */
    private static class_2338 chooseLandmark(
            class_3222 player,
            ExpeditionMissionConfig mission
    ) {
        class_3218 world = player.method_51469();
        class_2338 origin = player.method_24515();
        class_2338 fallback = null;
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = player.method_6051().method_43058() * Math.PI * 2.0D;
            int distanceRange = mission.landmarkMaxDistance() - mission.landmarkMinDistance() + 1;
            int distance = mission.landmarkMinDistance()
                    + player.method_6051().method_43048(Math.max(1, distanceRange));
            int x = origin.method_10263() + (int) Math.round(Math.cos(angle) * distance);
            int z = origin.method_10260() + (int) Math.round(Math.sin(angle) * distance);
            int y = world.method_8624(class_2902.class_2903.field_13203, x, z);
            class_2338 candidate = new class_2338(x, y, z);
            if (world.method_8320(candidate).method_26215()
                    && world.method_8320(candidate.method_10084()).method_26215()
                    && world.method_8320(candidate.method_10074()).method_26212(world, candidate.method_10074())) {
                if (fallback == null) {
                    fallback = candidate;
                }
                String biomeId = world.method_23753(candidate).method_40230()
                        .map(key -> key.method_29177().toString())
                        .orElse("");
                if (mission.preferredBiomeId().isBlank()
                        || mission.preferredBiomeId().equals(biomeId)) {
                    return candidate;
                }
            }
        }
        return fallback == null ? origin.method_10069(mission.landmarkMinDistance(), 0, 0) : fallback;
    }

    /**
     * Picks one template at random from the mission's known ones, then makes up to 48 attempts on
     * the same distance ring, preferring the mission's biome. The last resort centres the template
     * on chooseLandmark's column, which can still return null; the caller then uses a plain
     * landmark.
     */
    private static ExpeditionStructurePlacement chooseStructurePlacement(
            class_3222 player,
            ExpeditionMissionConfig mission
    ) {
        List<ExpeditionStructureTemplate> templates = mission.structureTemplateIds().stream()
                .map(ExpeditionConfigLoader::structureTemplate)
                .flatMap(Optional::stream)
                .toList();
        if (templates.isEmpty()) {
            return null;
        }
        ExpeditionStructureTemplate template = templates.get(
                player.method_6051().method_43048(templates.size())
        );
        class_3218 world = player.method_51469();
        class_2338 anchor = player.method_24515();
        ExpeditionStructurePlacement fallback = null;
        for (int attempt = 0; attempt < 48; attempt++) {
            double angle = player.method_6051().method_43058() * Math.PI * 2.0D;
            int distanceRange = mission.landmarkMaxDistance() - mission.landmarkMinDistance() + 1;
            int distance = mission.landmarkMinDistance()
                    + player.method_6051().method_43048(Math.max(1, distanceRange));
            int centerX = anchor.method_10263() + (int) Math.round(Math.cos(angle) * distance);
            int centerZ = anchor.method_10260() + (int) Math.round(Math.sin(angle) * distance);
            ExpeditionStructurePlacement placement =
                    structurePlacementAt(world, template, centerX, centerZ);
            if (placement == null) {
                continue;
            }
            if (fallback == null) {
                fallback = placement;
            }
            String biomeId = world.method_23753(placement.relicPos()).method_40230()
                    .map(key -> key.method_29177().toString())
                    .orElse("");
            if (mission.preferredBiomeId().isBlank()
                    || mission.preferredBiomeId().equals(biomeId)) {
                return placement;
            }
        }
        if (fallback != null) {
            return fallback;
        }

        class_2338 marker = chooseLandmark(player, mission);
        return structurePlacementAt(world, template, marker.method_10263(), marker.method_10260());
    }

    /**
     * Centres the footprint with integer division: width 7 gives an origin 3 blocks to the left.
     * Every ground cell under the footprint must pass the three checks. Surface heights may differ
     * by at most one: 64 and 65 pass, 63 and 65 are rejected.
     */
    private static ExpeditionStructurePlacement structurePlacementAt(
            class_3218 world,
            ExpeditionStructureTemplate template,
            int centerX,
            int centerZ
    ) {
        int originX = centerX - template.width() / 2;
        int originZ = centerZ - template.depth() / 2;
        int minSurfaceY = Integer.MAX_VALUE;
        int maxSurfaceY = Integer.MIN_VALUE;
        for (int x = originX; x < originX + template.width(); x++) {
            for (int z = originZ; z < originZ + template.depth(); z++) {
                int surfaceY = world.method_8624(class_2902.class_2903.field_13203, x, z);
                class_2338 ground = new class_2338(x, surfaceY - 1, z);
                if (!world.method_8320(ground).method_26212(world, ground)
                        || !world.method_8316(ground).method_15769()
                        || !isNaturalExpeditionGround(world.method_8320(ground))) {
                    return null;
                }
                minSurfaceY = Math.min(minSurfaceY, surfaceY);
                maxSurfaceY = Math.max(maxSurfaceY, surfaceY);
            }
        }
        if (maxSurfaceY - minSurfaceY > 1) {
            return null;
        }

        // The origin sits on the lowest ground layer, so y = 0 of the template is ground and
        // higher layers are the clearance checked just below.
        class_2338 origin = new class_2338(originX, minSurfaceY - 1, originZ);
        // Both opposite corners of the clearance box must pass method_24794 before any cell is
        // read.
        if (!world.method_24794(origin)
                || !world.method_24794(origin.method_10069(
                        template.width() - 1,
                        template.clearanceHeight() - 1,
                        template.depth() - 1
                ))) {
            return null;
        }
        for (int x = 0; x < template.width(); x++) {
            for (int y = 0; y < template.clearanceHeight(); y++) {
                for (int z = 0; z < template.depth(); z++) {
                    class_2338 pos = origin.method_10069(x, y, z);
                    class_2680 state = world.method_8320(pos);
                    if (!ExpeditionRuntimeRules.isSafeStructureCell(
                            y,
                            world.method_8321(pos) != null,
                            state.method_26215(),
                            state.method_45474(),
                            isNaturalExpeditionGround(state)
                    )) {
                        return null;
                    }
                }
            }
        }
        // Rejects any overlap with a live session's captured blocks in this world, and then with
        // saved snapshots, so two runs never own the same cell.
        for (ExpeditionSession active : SESSIONS.values()) {
            if (!active.worldKey().equals(world.method_27983())) {
                continue;
            }
            for (int x = 0; x < template.width(); x++) {
                for (int y = 0; y < template.clearanceHeight(); y++) {
                    for (int z = 0; z < template.depth(); z++) {
                        if (active.originalBlocks().containsKey(
                                origin.method_10069(x, y, z)
                        )) {
                            return null;
                        }
                    }
                }
            }
        }
        if (overlapsStoredExpedition(world.method_27983(), origin, template)) {
            return null;
        }
        return new ExpeditionStructurePlacement(template, origin);
    }

    /**
     * Accepts two block tags and seven individual blocks; anything else under or inside the
     * footprint makes a placement fail.
     */
    private static boolean isNaturalExpeditionGround(class_2680 state) {
        return state.method_26164(class_3481.field_29822)
                || state.method_26164(class_3481.field_25806)
                || state.method_27852(class_2246.field_10102)
                || state.method_27852(class_2246.field_10534)
                || state.method_27852(class_2246.field_10255)
                || state.method_27852(class_2246.field_10460)
                || state.method_27852(class_2246.field_37576)
                || state.method_27852(class_2246.field_37556)
                || state.method_27852(class_2246.field_10491);
    }

    /**
     * Compares each saved block position in a snapshot of the same dimension against the inclusive
     * box from origin to origin plus width, clearanceHeight and depth, minus one on each axis.
     * Entries without a compound "pos" tag are skipped.
     */
    private static boolean overlapsStoredExpedition(
            class_5321<class_1937> worldKey,
            class_2338 origin,
            ExpeditionStructureTemplate template
    ) {
        int maxX = origin.method_10263() + template.width() - 1;
        int maxY = origin.method_10264() + template.clearanceHeight() - 1;
        int maxZ = origin.method_10260() + template.depth() - 1;
        for (class_2487 snapshot : SNAPSHOTS.values()) {
            if (!worldKey.method_29177().toString().equals(snapshot.method_10558("dimension"))) {
                continue;
            }
            class_2499 blocks = snapshot.method_10554("structureOriginalBlocks", 10);
            for (int index = 0; index < blocks.size(); index++) {
                class_2487 block = blocks.method_10602(index);
                if (!block.method_10573("pos", 10)) {
                    continue;
                }
                class_2338 pos = class_2512.method_10691(block.method_10562("pos"));
                if (pos.method_10263() >= origin.method_10263() && pos.method_10263() <= maxX
                        && pos.method_10264() >= origin.method_10264() && pos.method_10264() <= maxY
                        && pos.method_10260() >= origin.method_10260() && pos.method_10260() <= maxZ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With a structure, original blocks are captured only when none are recorded yet, so placing
     * again after a restore cannot record the structure's own blocks as originals. If the template
     * has vanished from config the run falls back to the item marker below.
     */
    private static void spawnLandmark(class_3222 player, ExpeditionSession session) {
        class_3218 world = player.method_51469();
        if (session.hasStructure()) {
            ExpeditionStructureTemplate template =
                    ExpeditionConfigLoader.structureTemplate(session.structureTemplateId())
                            .orElse(null);
            if (template != null) {
                placeStructure(world, session, template, session.originalBlocks().isEmpty());
                world.method_8396(
                        null,
                        session.relicPos(),
                        class_3417.field_14574,
                        class_3419.field_15248,
                        0.8F,
                        0.8F
                );
                return;
            }
        }
        class_2338 pos = session.landmarkPos();
        // The marker item comes from the objective's landmarkItemId, else the mission's, and
        // class_1802.field_8106 when neither names a registered item.
        class_1542 marker = new class_1542(
                world,
                pos.method_10263() + 0.5D,
                pos.method_10264() + 1.0D,
                pos.method_10260() + 0.5D,
                new class_1799(item(
                        session.objective().landmarkItemId().isBlank()
                                ? session.mission().landmarkItemId()
                                : session.objective().landmarkItemId(),
                        class_1802.field_8106
                ))
        );
        marker.method_5875(true);
        marker.method_5684(true);
        marker.method_5834(true);
        marker.method_6982(Integer.MAX_VALUE);
        marker.method_5665(class_2561.method_43470(objectiveName(player, session.objective()))
                .method_27692(class_124.field_1065));
        marker.method_5880(true);
        if (world.method_8649(marker)) {
            session.setLandmarkEntityId(marker.method_5667());
        }
    }

    /**
     * putIfAbsent keeps the first captured state for every cell in the clearance box. The box is
     * then set to field_10124 from the top layer down, and only template blocks whose ids resolve
     * are placed.
     */
    private static void placeStructure(
            class_3218 world,
            ExpeditionSession session,
            ExpeditionStructureTemplate template,
            boolean captureOriginalBlocks
    ) {
        class_2338 origin = session.structureOrigin();
        if (captureOriginalBlocks) {
            for (int x = 0; x < template.width(); x++) {
                for (int y = 0; y < template.clearanceHeight(); y++) {
                    for (int z = 0; z < template.depth(); z++) {
                        class_2338 pos = origin.method_10069(x, y, z);
                        session.originalBlocks().putIfAbsent(
                                pos.method_10062(),
                                ExpeditionBlockSnapshot.capture(world, pos)
                        );
                    }
                }
            }
        }
        for (int y = template.clearanceHeight() - 1; y >= 0; y--) {
            for (int x = 0; x < template.width(); x++) {
                for (int z = 0; z < template.depth(); z++) {
                    world.method_8652(
                            origin.method_10069(x, y, z),
                            class_2246.field_10124.method_9564(),
                            35
                    );
                }
            }
        }
        for (ExpeditionStructureBlock structureBlock : template.blocks()) {
            class_2680 state = structureBlockState(structureBlock.blockId());
            if (state != null) {
                world.method_8652(origin.method_10081(structureBlock.offset()), state, 35);
            }
        }
    }

    /**
     * Parse failures give null. A lookup that answers field_10124 for any id other than
     * "minecraft:air" is also treated as unknown, so a typo never places air by accident.
     */
    private static class_2680 structureBlockState(String blockId) {
        try {
            class_2960 identifier = new class_2960(blockId);
            class_2248 block = class_7923.field_41175.method_10223(identifier);
            if (block == class_2246.field_10124
                    && !"minecraft:air".equals(identifier.toString())) {
                return null;
            }
            return block.method_9564();
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Puts back any template block that no longer matches; cleared cells that are not template
     * blocks are not refilled. Called once a second from tick.
     */
    private static void repairStructure(class_3218 world, ExpeditionSession session) {
        if (!session.hasStructure()) {
            return;
        }
        ExpeditionStructureTemplate template =
                ExpeditionConfigLoader.structureTemplate(session.structureTemplateId()).orElse(null);
        if (template == null) {
            return;
        }
        for (ExpeditionStructureBlock structureBlock : template.blocks()) {
            class_2680 expected = structureBlockState(structureBlock.blockId());
            class_2338 pos = session.structureOrigin().method_10081(structureBlock.offset());
            if (expected != null && !world.method_8320(pos).equals(expected)) {
                world.method_8652(pos, expected, 35);
            }
        }
    }

    /**
     * Copies originalBlocks before restoring, because clearStructureState empties the session's
     * own map afterwards. Does nothing without a server, without captured blocks, or when the
     * world can no longer be found.
     */
    private static void restoreStructure(MinecraftServer server, ExpeditionSession session) {
        if (server == null || session.originalBlocks().isEmpty()) {
            return;
        }
        class_3218 world = server.method_3847(session.worldKey());
        if (world == null) {
            return;
        }
        Map<class_2338, ExpeditionBlockSnapshot> snapshots =
                new LinkedHashMap<>(session.originalBlocks());
        restoreStructureSnapshots(world, snapshots);
        session.clearStructureState();
    }

    /**
     * All block states are set before any block entity data is applied, so each block entity is
     * rebuilt on a block that already has its saved state.
     */
    private static void restoreStructureSnapshots(
            class_3218 world,
            Map<class_2338, ExpeditionBlockSnapshot> snapshots
    ) {
        for (Map.Entry<class_2338, ExpeditionBlockSnapshot> entry : snapshots.entrySet()) {
            world.method_8652(entry.getKey(), entry.getValue().state(), 35);
        }
        for (Map.Entry<class_2338, ExpeditionBlockSnapshot> entry : snapshots.entrySet()) {
            restoreBlockEntity(world, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Works on a copy of the saved NBT with x, y and z overwritten by the target position. It
     * creates the block entity when none exists, otherwise loads the data into the one present,
     * then calls method_5431 and method_8413 with the saved state.
     */
    private static void restoreBlockEntity(
            class_3218 world,
            class_2338 pos,
            ExpeditionBlockSnapshot snapshot
    ) {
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
     * Always returns field_5812 or field_5814 rather than passing. Before the INTERACT step the
     * message depends on whether guardians live. On the INTERACT step the player must be within
     * triggerRadius of the relic with no living guardian left. Advancing may end the session,
     * hence the identity check before re-rendering.
     */
    private static class_1269 handleRelicInteraction(
            class_3222 player,
            ExpeditionSession session
    ) {
        ExpeditionObjectiveConfig objective = session.objective();
        if (objective.type() != ExpeditionObjectiveType.INTERACT) {
            String key = livingGuardianCount(player, session) > 0
                    ? "expedition.message.relic_locked"
                    : "expedition.message.relic_not_ready";
            MessageBar.systemPlain(player, text(player, key));
            return class_1269.field_5812;
        }
        double distance = horizontalDistance(player.method_19538(), session.relicPos());
        if (distance > objective.triggerRadius()) {
            MessageBar.systemPlain(player, text(player,
                    "expedition.message.interact_required", Math.round(distance)));
            return class_1269.field_5814;
        }
        if (livingGuardianCount(player, session) > 0) {
            MessageBar.systemPlain(player, text(player, "expedition.message.relic_locked"));
            return class_1269.field_5812;
        }
        player.method_51469().method_8396(
                null,
                session.relicPos(),
                class_3417.field_14982,
                class_3419.field_15248,
                0.9F,
                1.0F
        );
        advanceObjective(player, session);
        if (SESSIONS.get(player.method_5667()) == session) {
            renderHotbar(player, session);
            persistSession(session, player.method_5682());
        }
        return class_1269.field_5812;
    }

    private static void updateLandmarkName(
            class_3222 player,
            ExpeditionSession session,
            String name
    ) {
        class_1297 marker = entity(player.method_5682(), player.method_51469(), session.landmarkEntityId());
        if (marker != null) {
            marker.method_5665(class_2561.method_43470(name).method_27692(class_124.field_1065));
        }
    }

    /**
     * Discards the marker and every tracked guardian wherever they are, then forgets the guardian
     * ids; the marker id itself stays in the session.
     */
    private static void removeObjectiveEntities(MinecraftServer server, ExpeditionSession session) {
        discardEntity(server, session.landmarkEntityId());
        for (UUID guardianId : session.guardianEntityIds()) {
            discardEntity(server, guardianId);
        }
        session.guardianEntityIds().clear();
    }

    /**
     * Stops at the first world that holds the UUID; a null server or id does nothing.
     */
    private static void discardEntity(MinecraftServer server, UUID entityId) {
        if (server == null || entityId == null) {
            return;
        }
        for (class_3218 world : server.method_3738()) {
            class_1297 entity = world.method_14190(entityId);
            if (entity != null) {
                entity.method_31472();
                return;
            }
        }
    }

    /**
     * Searches every loaded world first; the fallback world is only asked when none of them found
     * the id.
     */
    private static class_1297 entity(MinecraftServer server, class_3218 fallbackWorld, UUID entityId) {
        if (entityId == null) {
            return null;
        }
        for (class_3218 world : server.method_3738()) {
            class_1297 entity = world.method_14190(entityId);
            if (entity != null) {
                return entity;
            }
        }
        return fallbackWorld.method_14190(entityId);
    }

    /**
     * A blank or null id becomes "minecraft:zombie". An id the registry does not contain, or one
     * that cannot be parsed, gives class_1299.field_6051 instead.
     */
    private static class_1299<?> entityType(String entityId) {
        try {
            class_2960 identifier = new class_2960(
                    entityId == null || entityId.isBlank() ? "minecraft:zombie" : entityId
            );
            class_1299<?> type = class_7923.field_41177.method_10223(identifier);
            return class_7923.field_41177.method_10250(identifier) ? type : class_1299.field_6051;
        } catch (RuntimeException ignored) {
            return class_1299.field_6051;
        }
    }

    /**
     * The temporary partner map is cleared; the identity partner id is kept.
     */
    private static void removePartner(MinecraftServer server, ExpeditionSession session) {
        if (server == null) {
            return;
        }
        discardEntity(server, session.partnerEntityId());
        for (UUID partnerId : session.temporaryPartnerEntityIds().values()) {
            discardEntity(server, partnerId);
        }
        session.temporaryPartnerEntityIds().clear();
    }

    /**
     * Hotbar layout: action slots from 0 up to the limit, slot 6 holds the manager item when there
     * are more than 7 actions, slot 7 the objective item and slot 8 the status item. With 5
     * actions slots 5 and 6 stay empty. With 9 the limit is 6, so a seventh earlier selection is
     * dropped. Tagged items anywhere in the inventory are removed first, so no stale copies
     * remain.
     */
    private static void renderHotbar(class_3222 player, ExpeditionSession session) {
        clearHotbar(player);
        clearExpeditionItems(player);
        List<String> actions = actionIds(session);
        int visibleLimit = actions.size() > 7 ? 6 : 7;
        // Selections for actions that no longer exist are dropped and the selection is cut to the
        // limit, then free slots are filled in action order with actions not offered before. A new
        // card therefore shows up when there is room, and a removed action stays off.
        session.selectedActionIds().removeIf(action -> !actions.contains(action));
        session.offeredActionIds().retainAll(actions);
        List<String> selected = new ArrayList<>(session.selectedActionIds());
        session.selectedActionIds().removeAll(
                selected.subList(Math.min(visibleLimit, selected.size()), selected.size()));
        for (String action : actions) {
            if (session.offeredActionIds().add(action)
                    && session.selectedActionIds().size() < visibleLimit) {
                session.selectedActionIds().add(action);
            }
        }
        int slot = 0;
        for (String action : session.selectedActionIds()) {
            if (slot >= visibleLimit) {
                break;
            }
            player.method_31548().method_5447(slot++, actionStack(player, session, action));
        }
        if (actions.size() > 7) {
            player.method_31548().method_5447(6, createActionManagerItem(
                    player,
                    session,
                    actions.size()
            ));
        }
        player.method_31548().method_5447(7, createObjectiveItem(player, session));
        player.method_31548().method_5447(8, createStatusItem(player, session));
        player.method_31548().method_5431();
        player.field_7512.method_7623();
    }

    /**
     * Order is fixed: partner first, then identity abilities, then held run cards. This order
     * drives both the hotbar fill and the manager screen slots.
     */
    private static List<String> actionIds(ExpeditionSession session) {
        List<String> actions = new ArrayList<>();
        actions.add("partner");
        session.identity().abilities().forEach(ability -> actions.add("ability:" + ability.id()));
        session.runCards().keySet().forEach(cardId -> actions.add("card:" + cardId));
        return actions;
    }

    /**
     * An action whose ability or card is gone renders as the empty stack, leaving a blank hotbar
     * slot.
     */
    private static class_1799 actionStack(
            class_3222 player,
            ExpeditionSession session,
            String action
    ) {
        if ("partner".equals(action)) {
            return createPartnerItem(player, session);
        }
        if (action.startsWith("ability:")) {
            return session.identity().ability(action.substring("ability:".length()))
                    .map(ability -> createAbilityItem(player, session, ability))
                    .orElse(class_1799.field_8037);
        }
        if (action.startsWith("card:")) {
            ExpeditionRunCardState state = session.runCards().get(action.substring("card:".length()));
            return state == null ? class_1799.field_8037 : createRunCardItem(player, state);
        }
        return class_1799.field_8037;
    }

    private static class_1799 createActionManagerItem(
            class_3222 player,
            ExpeditionSession session,
            int total
    ) {
        class_1799 stack = new class_1799(class_1802.field_27023);
        stack.method_7977(class_2561.method_43470(text(
                player,
                "expedition.actions.item",
                session.selectedActionIds().size(),
                total
        )).method_27692(class_124.field_1075));
        setLore(stack, text(player, "expedition.actions.item_lore"));
        mark(stack, ROLE_ACTIONS);
        return stack;
    }

    /**
     * The action list is taken once when the screen opens. Cards gained while it is open show only
     * after reopening, though the hotbar re-render still picks them up.
     */
    private static void openActionManager(class_3222 player, ExpeditionSession session) {
        List<String> actions = actionIds(session);
        ActionInventory inventory = new ActionInventory(player, session, actions);
        class_2561 title = InfiniteCardScreenMarker.mark(class_2561.method_43470(text(
                player,
                "expedition.actions.title"
        )));
        player.method_17355(new class_747(
                (syncId, playerInventory, ignored) -> new ActionScreenHandler(
                        syncId,
                        playerInventory,
                        inventory,
                        session,
                        actions
                ),
                title
        ));
    }

    private static class_1799 createPartnerItem(class_3222 player, ExpeditionSession session) {
        class_1799 stack = new class_1799(
                partnerIcon(session.identity().partner().entityId())
        );
        stack.method_7977(class_2561.method_43470(text(
                player,
                "expedition.partner.item_name",
                session.identity().partner().name()
        )).method_27692(class_124.field_1060));
        mark(stack, ROLE_PARTNER);
        setLore(stack, text(player, "expedition.partner.item_lore", session.identity().id()));
        return stack;
    }

    /**
     * The remaining cooldown is worked out from the live server tick at render time, so the
     * once-a-second re-render keeps the seconds suffix current. mark runs first and ensures the
     * stack has NBT for the ability id.
     */
    private static class_1799 createAbilityItem(
            class_3222 player,
            ExpeditionSession session,
            ExpeditionAbilityConfig ability
    ) {
        class_1799 stack = new class_1799(item(ability.itemId(), class_1802.field_8371));
        int remaining = Math.max(
                0,
                session.cooldownUntilTick(ability.id()) - player.method_5682().method_3780()
        );
        String suffix = remaining > 0
                ? " (" + ticksToSeconds(remaining) + "s)"
                : "";
        stack.method_7977(class_2561.method_43470(abilityName(player, ability) + suffix)
                .method_27692(remaining > 0 ? class_124.field_1080 : class_124.field_1065));
        mark(stack, ROLE_ABILITY);
        stack.method_7948().method_10582(ABILITY_ID_KEY, ability.id());
        setLore(stack, abilityLore(player, ability));
        return stack;
    }

    /**
     * Maps the two partner entity ids the code knows to their own icons; any other id, including
     * blank, uses class_1802.field_8470.
     */
    private static class_1792 partnerIcon(String entityId) {
        return switch (entityId == null ? "" : entityId) {
            case "minecraft:skeleton" -> class_1802.field_8398;
            case "minecraft:creeper" -> class_1802.field_8681;
            default -> class_1802.field_8470;
        };
    }

    /**
     * A translation equal to its own key is treated as missing, so the config's name is shown
     * instead; the other name helpers below use the same rule.
     */
    private static String abilityName(
            class_3222 player,
            ExpeditionAbilityConfig ability
    ) {
        String key = "expedition.ability." + ability.id() + ".name";
        String translated = text(player, key);
        return translated.equals(key) ? ability.name() : translated;
    }

    /**
     * Falls back to an English two-line lore when no per-ability lore key is translated.
     */
    private static String abilityLore(
            class_3222 player,
            ExpeditionAbilityConfig ability
    ) {
        String key = "expedition.ability." + ability.id() + ".lore";
        String translated = text(
                player,
                key,
                ticksToSeconds(ability.cooldownTicks())
        );
        if (!translated.equals(key)) {
            return translated;
        }
        return "Ability card\nCooldown: "
                + ticksToSeconds(ability.cooldownTicks()) + "s";
    }

    /**
     * The item is greyed when out of uses or cooling down. Otherwise the card type, matched
     * case-insensitively, picks the colour. The lore also tells whether the card survives
     * extraction.
     */
    private static class_1799 createRunCardItem(class_3222 player, ExpeditionRunCardState state) {
        ExpeditionLootCardConfig card = state.config();
        class_1799 stack = new class_1799(item(card.itemId(), class_1802.field_8407));
        int remainingCooldown = Math.max(0, state.cooldownUntilTick() - player.method_5682().method_3780());
        class_124 color = state.remainingUses() <= 0 || remainingCooldown > 0
                ? class_124.field_1080
                : switch (card.type().toLowerCase(Locale.ROOT)) {
                    case "partner" -> class_124.field_1060;
                    case "trick" -> class_124.field_1065;
                    default -> class_124.field_1075;
                };
        String cooldown = remainingCooldown > 0
                ? " | " + ticksToSeconds(remainingCooldown) + "s"
                : "";
        stack.method_7977(class_2561.method_43470(
                cardName(player, card) + " [" + state.remainingUses() + "]" + cooldown
        ).method_27692(color));
        mark(stack, ROLE_RUN_CARD);
        stack.method_7948().method_10582(RUN_CARD_ID_KEY, card.id());
        String persistence = card.persistsAfterExtraction()
                ? "Stored for this identity after successful extraction."
                : "Run-only function card; discarded after extraction.";
        setLore(stack, card.type() + " card\nUses this expedition: "
                + state.remainingUses()
                + "\nCooldown: "
                + (card.cooldownTicks() <= 0 ? "None" : ticksToSeconds(card.cooldownTicks()) + "s")
                + "\n" + persistence);
        return stack;
    }

    /**
     * Points the stored lodestone tags at the anchor during RETURN and at the landmark otherwise,
     * with LodestoneTracked set false. The lore ends with the action for the current phase.
     */
    private static class_1799 createObjectiveItem(class_3222 player, ExpeditionSession session) {
        class_1799 stack = new class_1799(class_1802.field_8251);
        class_2338 target = session.phase() == ExpeditionPhase.RETURN
                ? session.anchorPos()
                : session.landmarkPos();
        String name = switch (session.phase()) {
            case TRAVEL -> text(player, "expedition.objective_item.travel");
            case ENCOUNTER -> text(player, "expedition.objective_item.encounter");
            case RETURN -> text(player, "expedition.objective_item.return");
        };
        stack.method_7977(class_2561.method_43470(name).method_27692(
                session.phase() == ExpeditionPhase.RETURN
                        ? class_124.field_1060
                        : class_124.field_1065
        ));
        class_2487 nbt = stack.method_7948();
        nbt.method_10566("LodestonePos", class_2512.method_10692(target));
        nbt.method_10582("LodestoneDimension", session.worldKey().method_29177().toString());
        nbt.method_10556("LodestoneTracked", false);
        mark(stack, ROLE_OBJECTIVE);
        String action = session.phase() == ExpeditionPhase.RETURN
                ? text(player, "expedition.objective_item.return_lore")
                : session.hasStructure()
                        && session.objective().type() == ExpeditionObjectiveType.INTERACT
                        ? text(player, "expedition.objective_item.interact_lore")
                        : text(player, "expedition.objective_item.follow_lore");
        setLore(stack, objectiveSummary(session, player) + "\n" + action);
        return stack;
    }

    /**
     * The red confirm label shows while the abandon deadline is still at or after the current
     * tick, the same test handleStatusItem uses.
     */
    private static class_1799 createStatusItem(class_3222 player, ExpeditionSession session) {
        class_1799 stack = new class_1799(class_1802.field_8557);
        boolean confirm = session.abandonConfirmUntilTick() >= player.method_5682().method_3780();
        stack.method_7977(class_2561.method_43470(confirm
                ? text(player, "expedition.combat.abandon_confirm")
                : text(player, "expedition.combat.status",
                        phaseName(player, session.phase()))
        ).method_27692(confirm ? class_124.field_1061 : class_124.field_1075));
        mark(stack, ROLE_STATUS);
        setLore(stack, statusSummary(session, player) + "\n" + text(player, confirm
                ? "expedition.combat.abandon_confirm_lore"
                : "expedition.combat.status_lore"));
        return stack;
    }

    /**
     * First click opens the window, second click within it abandons. A click at tick 1000 sets the
     * deadline to 1100; a second click at or before 1100 abandons, and tick clears the deadline
     * from 1101.
     */
    private static void handleStatusItem(class_3222 player, ExpeditionSession session) {
        int now = player.method_5682().method_3780();
        if (session.abandonConfirmUntilTick() >= now) {
            abandonCurrentMission(player, session);
            return;
        }
        session.setAbandonConfirmUntilTick(now + ABANDON_CONFIRM_TICKS);
        MessageBar.systemPlain(player, text(player, "expedition.combat.abandon_warning"));
    }

    /**
     * Voluntary abandon: no campaign revive is used, and the hotbar backup is restored unless the
     * session was rebuilt from a snapshot. The identity check makes a repeated call a no-op.
     */
    private static void abandonCurrentMission(class_3222 player, ExpeditionSession session) {
        if (SESSIONS.remove(player.method_5667()) != session) {
            return;
        }
        removeKnockbackModifier(player);
        removeObjectiveEntities(player.method_5682(), session);
        removePartner(player.method_5682(), session);
        restoreStructure(player.method_5682(), session);
        removeSnapshot(player.method_5667());
        restoreInventoryAfterSession(player, session);
        AdventureInventoryManager.syncAdventureItems(player);
        player.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 0.7F, 0.7F);
        MessageBar.systemPlain(player, text(player, "expedition.combat.abandoned"));
    }

    /**
     * Partner health reads "missing" when the identity partner entity cannot be found. The card
     * count adds identity abilities and held run cards. Campaign missions also show remaining
     * revives.
     */
    private static String statusSummary(ExpeditionSession session, class_3222 player) {
        class_1297 partner = entity(
                player.method_5682(),
                player.method_51469(),
                session.partnerEntityId()
        );
        String partnerHealth = partner instanceof class_1309 living
                ? Math.round(living.method_6032()) + "/" + Math.round(living.method_6063())
                : "missing";
        String summary = text(
                player,
                "expedition.status",
                missionName(player, session.mission()),
                phaseName(player, session.phase()),
                objectiveSummary(session, player),
                session.identity().id(),
                partnerHealth,
                session.identity().abilities().size() + session.runCards().size(),
                livingPartners(player, session).size()
        );
        ExpeditionCampaignState campaign = session.campaignMission()
                ? InfiniteCardServices.EXPEDITION_CAMPAIGNS.state(player.method_5667()).orElse(null)
                : null;
        if (campaign == null) {
            return summary;
        }
        ExpeditionRunConfig runConfig = ExpeditionConfigLoader.runConfig();
        return summary + " | " + text(
                player,
                "expedition.combat.revives",
                runConfig.remainingRevives(campaign),
                runConfig.reviveLimit()
        );
    }

    /**
     * For DEFEND the seconds left round up: 19 ticks left gives (19 + 19) / 20 = 1, and 0 left
     * gives 0. Overrun time is clamped to 0. Reading CLEAR or DEFEND also refreshes
     * remainingGuardians via livingGuardianCount.
     */
    private static String objectiveSummary(ExpeditionSession session, class_3222 player) {
        ExpeditionObjectiveConfig objective = session.objective();
        return switch (objective.type()) {
            case LOCATE -> text(
                    player,
                    "expedition.objective.locate",
                    objectiveName(player, objective),
                    Math.round(horizontalDistance(player.method_19538(), session.landmarkPos())),
                    session.objectiveIndex() + 1,
                    session.mission().objectiveCount()
            );
            case CLEAR -> text(
                    player,
                    "expedition.objective.clear",
                    objectiveName(player, objective),
                    livingGuardianCount(player, session),
                    session.objectiveIndex() + 1,
                    session.mission().objectiveCount()
            );
            case INTERACT -> text(
                    player,
                    "expedition.objective.interact",
                    objectiveName(player, objective),
                    Math.round(horizontalDistance(player.method_19538(), session.landmarkPos())),
                    session.objectiveIndex() + 1,
                    session.mission().objectiveCount()
            );
            case DEFEND -> text(
                    player,
                    "expedition.objective.defend",
                    objectiveName(player, objective),
                    Math.max(0, (objective.durationTicks()
                            - (player.method_5682().method_3780() - session.defendStartedTick())
                            + 19) / 20),
                    livingGuardianCount(player, session),
                    session.objectiveIndex() + 1,
                    session.mission().objectiveCount()
            );
            case RETURN -> text(
                    player,
                    "expedition.objective.return",
                    Math.round(horizontalDistance(player.method_19538(), session.anchorPos()))
            );
        };
    }

    private static String phaseName(class_3222 player, ExpeditionPhase phase) {
        return switch (phase) {
            case TRAVEL -> text(player, "expedition.phase.travel");
            case ENCOUNTER -> text(player, "expedition.phase.encounter");
            case RETURN -> text(player, "expedition.phase.return");
        };
    }

    private static String objectiveName(class_3222 player, ExpeditionObjectiveConfig objective) {
        String key = "expedition.objective." + objective.id() + ".name";
        String translated = text(player, key);
        return translated.equals(key) ? objective.name() : translated;
    }

    private static String cardName(class_3222 player, ExpeditionLootCardConfig card) {
        String key = "expedition.card." + card.id();
        String translated = text(player, key);
        return translated.equals(key) ? card.name() : translated;
    }

    private static String missionName(
            class_3222 player,
            ExpeditionMissionConfig mission
    ) {
        String key = "expedition.mission." + mission.id() + ".name";
        String translated = text(player, key);
        return translated.equals(key) ? mission.name() : translated;
    }

    private static String progressionName(
            class_3222 player,
            String type,
            String id
    ) {
        String key = "expedition." + type + "." + id;
        String translated = text(player, key);
        return translated.equals(key) ? id : translated;
    }

    /**
     * Every player-facing string goes through the player's chosen language; args are passed to
     * InfiniteCardTexts.t unchanged.
     */
    private static String text(class_3222 player, String key, Object... args) {
        return InfiniteCardTexts.t(
                InfiniteCardServices.LANGUAGES.language(player.method_5667()),
                key,
                args
        );
    }

    /**
     * Horizontal distance to the centre of the block (x + 0.5, z + 0.5), ignoring height. All
     * objective radii are measured this way.
     */
    private static double horizontalDistance(class_243 from, class_2338 to) {
        return Math.sqrt(squaredHorizontalDistance(from, to));
    }

    private static double squaredHorizontalDistance(class_243 from, class_2338 to) {
        double x = from.field_1352 - (to.method_10263() + 0.5D);
        double z = from.field_1350 - (to.method_10260() + 0.5D);
        return x * x + z * z;
    }

    private static double square(double value) {
        return value * value;
    }

    /**
     * A blank id becomes "minecraft:paper". A registry result of class_1802.field_8162, or an id
     * that cannot be parsed, gives the caller's fallback.
     */
    private static class_1792 item(String itemId, class_1792 fallback) {
        try {
            class_2960 identifier = new class_2960(
                    itemId == null || itemId.isBlank() ? "minecraft:paper" : itemId
            );
            class_1792 item = class_7923.field_41178.method_10223(identifier);
            return item == class_1802.field_8162 ? fallback : item;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Every tagged item is also locked via InventoryItemLock; the role tag is what the use
     * callback and clearExpeditionItems look for.
     */
    private static void mark(class_1799 stack, String role) {
        stack.method_7948().method_10582(ROLE_KEY, role);
        InventoryItemLock.lock(stack);
    }

    /**
     * Replaces the whole Lore list, one entry per "\n"-separated line, each a grey text saved
     * through method_10867 as a string tag.
     */
    private static void setLore(class_1799 stack, String lore) {
        class_2487 display = stack.method_7911("display");
        class_2499 lines = new class_2499();
        for (String line : lore.split("\n")) {
            lines.add(class_2519.method_23256(class_2561.class_2562.method_10867(
                    class_2561.method_43470(line).method_27692(class_124.field_1080)
            )));
        }
        display.method_10566("Lore", lines);
    }

    /**
     * Untagged stacks give an empty string, which every caller treats as "not an expedition item".
     */
    private static String role(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        if (nbt == null || !nbt.method_10545(ROLE_KEY)) {
            return "";
        }
        return nbt.method_10558(ROLE_KEY);
    }

    private static String abilityId(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        return nbt == null ? "" : nbt.method_10558(ABILITY_ID_KEY);
    }

    private static String runCardId(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        return nbt == null ? "" : nbt.method_10558(RUN_CARD_ID_KEY);
    }

    /**
     * Keeps a method_7972 result for each of the 9 slots so later changes to the live stacks do
     * not reach the backup.
     */
    private static List<class_1799> backupHotbar(class_3222 player) {
        List<class_1799> backup = new ArrayList<>(HOTBAR_SIZE);
        for (int slot = 0; slot < HOTBAR_SIZE; slot++) {
            backup.add(player.method_31548().method_5438(slot).method_7972());
        }
        return backup;
    }

    /**
     * Restores at most nine slots, and the selected slot only when the saved index is 0..8, so a
     * bad snapshot value cannot select an out-of-range slot.
     */
    private static void restoreHotbar(class_3222 player, ExpeditionSession session) {
        clearExpeditionItems(player);
        clearHotbar(player);
        for (int slot = 0; slot < HOTBAR_SIZE && slot < session.hotbarBackup().size(); slot++) {
            player.method_31548().method_5447(slot, session.hotbarBackup().get(slot).method_7972());
        }
        if (session.selectedSlotBackup() >= 0 && session.selectedSlotBackup() < HOTBAR_SIZE) {
            player.method_31548().field_7545 = session.selectedSlotBackup();
        }
        player.method_31548().method_5431();
        player.field_7512.method_7623();
    }

    /**
     * Sessions with guardedInventory set (every restored session) get an empty hotbar instead of
     * the backup.
     */
    private static void restoreInventoryAfterSession(class_3222 player, ExpeditionSession session) {
        clearExpeditionItems(player);
        clearHotbar(player);
        if (!session.guardedInventory()) {
            restoreHotbar(player, session);
        }
    }

    private static void clearHotbar(class_3222 player) {
        for (int slot = 0; slot < HOTBAR_SIZE; slot++) {
            player.method_31548().method_5447(slot, class_1799.field_8037);
        }
    }

    /**
     * Scans every slot of the inventory, not only the hotbar, and empties each stack that carries
     * a role tag.
     */
    private static void clearExpeditionItems(class_3222 player) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            if (!role(player.method_31548().method_5438(slot)).isBlank()) {
                player.method_31548().method_5447(slot, class_1799.field_8037);
            }
        }
    }

    private static void removeKnockbackModifier(class_3222 player) {
        class_1324 attribute = player.method_5996(class_5134.field_23718);
        if (attribute != null) {
            attribute.method_6200(KNOCKBACK_MODIFIER_ID);
        }
    }

    /**
     * Rounds up with a floor of 1: 21 ticks gives 2, 20 gives 1, and 0 also gives 1.
     */
    private static int ticksToSeconds(int ticks) {
        return Math.max(1, (int) Math.ceil(ticks / 20.0D));
    }

    /**
     * Counts living guardians before saving so the snapshot keeps the real survivor count for
     * resumeDefendObjective. Entities are removed, but the structure stays in the world and its
     * original blocks stay in the snapshot for the rebuild. Only tagged items leave the inventory;
     * the hotbar backup lives on in the snapshot.
     */
    private static void suspend(class_3222 player) {
        ExpeditionSession session = SESSIONS.remove(player.method_5667());
        if (session == null) {
            return;
        }
        livingGuardianCount(player, session);
        persistSession(session, player.method_5682());
        removeKnockbackModifier(player);
        removeObjectiveEntities(player.method_5682(), session);
        removePartner(player.method_5682(), session);
        clearExpeditionItems(player);
    }

    /**
     * Timers are saved as remaining ticks relative to now rather than as deadlines, so they
     * survive a different tick counter after restart; with no server, now is 0. Tracked entities
     * are written only while alive. The snapshot replaces the previous one for this player.
     */
    private static void persistSession(ExpeditionSession session, MinecraftServer server) {
        int now = server == null ? 0 : server.method_3780();
        class_2487 nbt = new class_2487();
        nbt.method_10582("identityId", session.identity().id());
        nbt.method_10582("missionId", session.mission().id());
        nbt.method_10582("identityStorageKey", session.identityStorageKey());
        nbt.method_10582("identityFinish", session.identityFinish().id());
        if (session.sealedIdentityCardId() != null) {
            nbt.method_25927("sealedIdentityCardId", session.sealedIdentityCardId());
        }
        nbt.method_10556("campaignMission", session.campaignMission());
        nbt.method_10556("fullInventoryGuarded", session.guardedInventory());
        nbt.method_10582("dimension", session.worldKey().method_29177().toString());
        nbt.method_10566("anchor", class_2512.method_10692(session.anchorPos()));
        nbt.method_10566("landmark", class_2512.method_10692(session.landmarkPos()));
        nbt.method_10569("objectiveIndex", session.objectiveIndex());
        nbt.method_10569("remainingGuardians", session.remainingGuardians());
        nbt.method_10569("autonomousPartnerCooldownTicks", session.autonomousPartnerCooldownTicks());
        nbt.method_10569("autonomousPartnerChargeTicks", session.autonomousPartnerChargeTicks());
        nbt.method_10569("markedTargetTicks", session.markedTargetTicks());
        nbt.method_10569("knockbackRemainingTicks",
                ExpeditionRuntimeRules.remainingTicks(now, session.knockbackBuffUntilTick()));
        nbt.method_10549("knockbackResistanceAmount", session.knockbackResistanceAmount());
        nbt.method_10569("explosionImmunityRemainingTicks",
                ExpeditionRuntimeRules.remainingTicks(
                        now, session.explosionImmunityUntilTick()));
        nbt.method_10569("defendElapsedTicks",
                session.objective().type() == ExpeditionObjectiveType.DEFEND
                        ? ExpeditionRuntimeRules.elapsedTicks(
                                now, session.defendStartedTick())
                        : 0);
        nbt.method_10569("defendWavesSpawned", session.defendWavesSpawned());
        nbt.method_10569("selectedSlotBackup", session.selectedSlotBackup());
        writeTrackedEntity(
                nbt,
                "identityPartner",
                server,
                session,
                session.partnerEntityId()
        );
        writeTrackedEntity(
                nbt,
                "markedTarget",
                server,
                session,
                session.markedTargetId()
        );
        writeTrackedEntity(
                nbt,
                "autonomousTarget",
                server,
                session,
                session.autonomousPartnerTargetId()
        );
        if (session.hasStructure()) {
            nbt.method_10582("structureTemplateId", session.structureTemplateId());
            nbt.method_10566("structureOrigin",
                    class_2512.method_10692(session.structureOrigin()));
            nbt.method_10566("relicPos", class_2512.method_10692(session.relicPos()));
            class_2499 guardianSpawns = new class_2499();
            session.guardianSpawnPositions().forEach(pos ->
                    guardianSpawns.add(class_2512.method_10692(pos)));
            nbt.method_10566("guardianSpawns", guardianSpawns);
            class_2499 originalBlocks = new class_2499();
            session.originalBlocks().forEach((pos, snapshot) ->
                    originalBlocks.add(snapshot.writeNbt(pos)));
            nbt.method_10566("structureOriginalBlocks", originalBlocks);
        }

        class_2499 hotbar = new class_2499();
        for (class_1799 stack : session.hotbarBackup()) {
            hotbar.add(stack.method_7953(new class_2487()));
        }
        nbt.method_10566("hotbarBackup", hotbar);

        class_2499 abilityCooldowns = new class_2499();
        // Expired ability cooldowns are left out, so a restore only brings back cooldowns still
        // running.
        session.cooldownsUntilTick().forEach((abilityId, deadline) -> {
            int remaining = ExpeditionRuntimeRules.remainingTicks(now, deadline);
            if (remaining <= 0) {
                return;
            }
            class_2487 cooldown = new class_2487();
            cooldown.method_10582("id", abilityId);
            cooldown.method_10569("remainingTicks", remaining);
            abilityCooldowns.add(cooldown);
        });
        nbt.method_10566("abilityCooldowns", abilityCooldowns);
        class_2499 cards = new class_2499();
        for (ExpeditionRunCardState state : session.runCards().values()) {
            class_2487 card = new class_2487();
            card.method_10582("id", state.config().id());
            card.method_10569("remainingUses", state.remainingUses());
            card.method_10569("cooldownRemainingTicks",
                    ExpeditionRuntimeRules.remainingTicks(now, state.cooldownUntilTick()));
            cards.add(card);
        }
        nbt.method_10566("runCards", cards);
        class_2499 temporaryPartners = new class_2499();
        session.temporaryPartnerEntityIds().forEach((cardId, entityId) -> {
            class_2487 partner = trackedEntityNbt(server, session, entityId);
            if (partner != null) {
                partner.method_10582("cardId", cardId);
                temporaryPartners.add(partner);
            }
        });
        nbt.method_10566("temporaryPartners", temporaryPartners);
        class_2499 selectedActions = new class_2499();
        session.selectedActionIds().forEach(action ->
                selectedActions.add(class_2519.method_23256(action)));
        nbt.method_10566("selectedActions", selectedActions);
        SNAPSHOTS.put(session.playerId(), nbt);
        snapshotDirty.run();
    }

    private static void writeTrackedEntity(
            class_2487 target,
            String key,
            MinecraftServer server,
            ExpeditionSession session,
            UUID entityId
    ) {
        class_2487 entity = trackedEntityNbt(server, session, entityId);
        if (entity != null) {
            target.method_10566(key, entity);
        }
    }

    /**
     * Gives null unless the entity is a living class_1309 found in some world. The saved form is
     * only UUID, registry id and health; findRestoredTarget matches by UUID or type and
     * restoreTrackedHealth uses the health.
     */
    private static class_2487 trackedEntityNbt(
            MinecraftServer server,
            ExpeditionSession session,
            UUID entityId
    ) {
        if (server == null || entityId == null) {
            return null;
        }
        class_3218 fallback = server.method_3847(session.worldKey());
        if (fallback == null) {
            return null;
        }
        class_1297 entity = entity(server, fallback, entityId);
        if (!(entity instanceof class_1309 living) || !living.method_5805()) {
            return null;
        }
        class_2487 nbt = new class_2487();
        nbt.method_25927("uuid", entityId);
        nbt.method_10582("entityType",
                class_7923.field_41177.method_10221(entity.method_5864()).toString());
        nbt.method_10548("health", living.method_6032());
        return nbt;
    }

    /**
     * Runs on join through server.execute. A player who already has a session is left alone. The
     * restore fails, undoing the structure and using a revive, when the identity or mission is no
     * longer configured, the player joins in another dimension, or the saved template is gone.
     */
    private static void restoreSnapshot(class_3222 player) {
        if (SESSIONS.containsKey(player.method_5667())) {
            return;
        }
        class_2487 nbt = SNAPSHOTS.get(player.method_5667());
        if (nbt == null) {
            return;
        }
        ExpeditionIdentityConfig identity = ExpeditionConfigLoader.identity(nbt.method_10558("identityId"))
                .orElse(null);
        ExpeditionMissionConfig mission = ExpeditionConfigLoader.mission(nbt.method_10558("missionId"))
                .orElse(null);
        if (identity == null
                || mission == null
                || !player.method_37908().method_27983().method_29177().toString()
                        .equals(nbt.method_10558("dimension"))) {
            failSnapshotRestore(player, nbt);
            return;
        }
        if (nbt.method_10573("structureTemplateId", 8)
                && ExpeditionConfigLoader.structureTemplate(
                        nbt.method_10558("structureTemplateId")).isEmpty()) {
            failSnapshotRestore(player, nbt);
            return;
        }

        int now = player.method_5682().method_3780();
        // Builds exactly nine backup stacks, padding with the empty stack when the saved list is
        // shorter.
        class_2499 hotbarNbt = nbt.method_10554("hotbarBackup", 10);
        List<class_1799> hotbar = new ArrayList<>();
        for (int index = 0; index < HOTBAR_SIZE; index++) {
            hotbar.add(index < hotbarNbt.size()
                    ? class_1799.method_7915(hotbarNbt.method_10602(index))
                    : class_1799.field_8037);
        }
        ExpeditionSession session = new ExpeditionSession(
                player.method_5667(),
                identity,
                mission,
                nbt.method_10558("identityStorageKey"),
                CardFinish.forCard(
                        nbt.method_10558("identityFinish"),
                        identity.cardId(),
                        true
                ),
                nbt.method_25928("sealedIdentityCardId")
                        ? nbt.method_25926("sealedIdentityCardId")
                        : null,
                nbt.method_10577("campaignMission"),
                hotbar,
                nbt.method_10550("selectedSlotBackup"),
                player.method_37908().method_27983(),
                class_2512.method_10691(nbt.method_10562("anchor")),
                class_2512.method_10691(nbt.method_10562("landmark"))
        );
        // Restored sessions never put the backup back into the hotbar on exit.
        session.setGuardedInventory(true);
        session.setObjectiveIndex(nbt.method_10550("objectiveIndex"));
        // remainingGuardians is read only when stored as an int tag (type 3); otherwise the
        // session's default stays, which resumeDefendObjective may read as "start over".
        if (nbt.method_10573("remainingGuardians", 3)) {
            session.setRemainingGuardians(nbt.method_10550("remainingGuardians"));
        }
        if (nbt.method_10573(
                "autonomousPartnerCooldownTicks", 3)) {
            session.setAutonomousPartnerCooldownTicks(
                    nbt.method_10550("autonomousPartnerCooldownTicks"));
        }
        session.setAutonomousPartnerChargeTicks(
                nbt.method_10550("autonomousPartnerChargeTicks"));
        session.setMarkedTargetTicks(nbt.method_10550("markedTargetTicks"));
        session.setKnockbackBuffUntilTick(ExpeditionRuntimeRules.restoredDeadline(
                now, nbt.method_10550("knockbackRemainingTicks")));
        session.setKnockbackResistanceAmount(nbt.method_10574("knockbackResistanceAmount"));
        session.setExplosionImmunityUntilTick(ExpeditionRuntimeRules.restoredDeadline(
                now, nbt.method_10550("explosionImmunityRemainingTicks")));
        session.setDefendStartedTick(ExpeditionRuntimeRules.restoredStartTick(
                now, nbt.method_10550("defendElapsedTicks")));
        session.setDefendWavesSpawned(nbt.method_10550("defendWavesSpawned"));
        // The structure must be rebuilt into the session before landmark and objective setup,
        // since spawnLandmark and the relic checks use its origin and relic position.
        restoreSessionStructure(player.method_51469(), session, nbt);
        class_2499 abilityCooldowns = nbt.method_10554("abilityCooldowns", 10);
        for (int index = 0; index < abilityCooldowns.size(); index++) {
            class_2487 cooldown = abilityCooldowns.method_10602(index);
            String abilityId = cooldown.method_10558("id");
            if (!abilityId.isBlank()) {
                session.setCooldownUntilTick(abilityId, ExpeditionRuntimeRules.restoredDeadline(
                        now, cooldown.method_10550("remainingTicks")));
            }
        }
        class_2499 cards = nbt.method_10554("runCards", 10);
        for (int index = 0; index < cards.size(); index++) {
            class_2487 card = cards.method_10602(index);
            ExpeditionConfigLoader.lootCard(card.method_10558("id")).ifPresent(config ->
                    session.runCards().put(config.id(), new ExpeditionRunCardState(
                            config,
                            card.method_10550("remainingUses"),
                            ExpeditionRuntimeRules.restoredDeadline(
                                    now, card.method_10550("cooldownRemainingTicks"))
                    )));
        }
        class_2499 selectedActions = nbt.method_10554("selectedActions", 8);
        for (int index = 0; index < selectedActions.size(); index++) {
            String action = selectedActions.method_10608(index);
            if (!action.isBlank()) {
                session.selectedActionIds().add(action);
            }
        }
        // Every saved action was offered before the session was saved.
        session.offeredActionIds().addAll(actionIds(session));

        SESSIONS.put(player.method_5667(), session);
        PlayerStateGuard.enforceNow(player);
        clearHotbar(player);
        // LOCATE objectives are skipped here because enterObjective's LOCATE branch calls
        // spawnLandmark itself, which would otherwise place a second marker.
        if ((session.hasStructure() || session.objective().usesLandmark())
                && session.objective().type() != ExpeditionObjectiveType.LOCATE) {
            spawnLandmark(player, session);
        }
        // With restoring set, a CLEAR objective spawns a full new encounter and DEFEND resumes,
        // since disconnect removed every guardian.
        enterObjective(player, session, true, true);
        renderHotbar(player, session);
        ensurePartner(player, session)
                .ifPresent(partner -> restoreTrackedHealth(
                        partner,
                        nbt.method_10562("identityPartner")
                ));
        restoreTemporaryPartners(
                player,
                session,
                nbt.method_10554("temporaryPartners", 10)
        );
        restoreTrackedTargets(player, session, nbt);
        restoreKnockbackModifier(player, session, now);
        MessageBar.systemPlain(player, text(player, "expedition.message.restored",
                missionName(player, mission)));
    }

    /**
     * Puts back the saved world blocks and drops the snapshot. The hotbar is restored only for
     * snapshots not marked fullInventoryGuarded. Campaign missions always lose a revive here,
     * whatever caused the failure.
     */
    private static void failSnapshotRestore(class_3222 player, class_2487 nbt) {
        restoreStructureFromSnapshot(player.method_5682(), nbt);
        removeSnapshot(player.method_5667());
        if (!nbt.method_10577("fullInventoryGuarded")) {
            restoreLegacyHotbar(player, nbt);
        }
        ExpeditionCampaignState campaign = nbt.method_10577("campaignMission")
                ? InfiniteCardServices.EXPEDITION_CAMPAIGNS.consumeRevive(player.method_5667())
                        .orElse(null)
                : null;
        MessageBar.error(player, text(player, "expedition.message.dimension_failed"));
        reportMissionFailure(player, campaign);
        AdventureInventoryManager.syncAdventureItems(player);
    }

    private static void restoreLegacyHotbar(class_3222 player, class_2487 nbt) {
        class_2499 hotbar = nbt.method_10554("hotbarBackup", 10);
        clearExpeditionItems(player);
        clearHotbar(player);
        for (int slot = 0; slot < HOTBAR_SIZE && slot < hotbar.size(); slot++) {
            player.method_31548().method_5447(slot, class_1799.method_7915(hotbar.method_10602(slot)));
        }
        int selectedSlot = nbt.method_10550("selectedSlotBackup");
        if (selectedSlot >= 0 && selectedSlot < HOTBAR_SIZE) {
            player.method_31548().field_7545 = selectedSlot;
        }
    }

    /**
     * Only entries whose card still exists and is a partner card are respawned, as new entities
     * with the saved health.
     */
    private static void restoreTemporaryPartners(
            class_3222 player,
            ExpeditionSession session,
            class_2499 partners
    ) {
        for (int index = 0; index < partners.size(); index++) {
            class_2487 saved = partners.method_10602(index);
            ExpeditionLootCardConfig config = ExpeditionConfigLoader.lootCard(
                            saved.method_10558("cardId")
                    ).filter(ExpeditionLootCardConfig::isPartner)
                    .orElse(null);
            if (config == null) {
                continue;
            }
            class_1309 partner = spawnTemporaryPartner(player, session, config, false);
            if (partner != null) {
                restoreTrackedHealth(partner, saved);
            }
        }
    }

    /**
     * Needs a float tag (type 5). The health is clamped to between 0.1 and the entity's current
     * max, so a restore never kills the entity or overfills it.
     */
    private static void restoreTrackedHealth(
            class_1309 entity,
            class_2487 saved
    ) {
        if (saved == null || !saved.method_10573("health", 5)) {
            return;
        }
        entity.method_6033(Math.max(
                0.1F,
                Math.min(entity.method_6063(), saved.method_10583("health"))
        ));
    }

    /**
     * The mark and the autonomous charge need a target that exists again, or they are cancelled. A
     * restored mark re-applies its effect for the ticks left.
     */
    private static void restoreTrackedTargets(
            class_3222 player,
            ExpeditionSession session,
            class_2487 snapshot
    ) {
        if (session.markedTargetTicks() > 0) {
            class_1309 marked = findRestoredTarget(
                    player,
                    session,
                    snapshot.method_10562("markedTarget")
            );
            if (marked == null) {
                session.setMarkedTargetTicks(0);
            } else {
                session.setMarkedTargetId(marked.method_5667());
                marked.method_6092(new class_1293(
                        class_1294.field_5912,
                        session.markedTargetTicks(),
                        0,
                        true,
                        true,
                        true
                ));
            }
        }
        if (session.autonomousPartnerChargeTicks() > 0) {
            class_1309 target = findRestoredTarget(
                    player,
                    session,
                    snapshot.method_10562("autonomousTarget")
            );
            if (target == null) {
                session.setAutonomousPartnerChargeTicks(0);
                session.setAutonomousPartnerTargetId(null);
            } else {
                session.setAutonomousPartnerTargetId(target.method_5667());
            }
        }
    }

    /**
     * Guardians are respawned with new UUIDs, so when the saved UUID is not found the first living
     * tracked guardian of the same registry type stands in for it. An empty or missing compound
     * gives null.
     */
    private static class_1309 findRestoredTarget(
            class_3222 player,
            ExpeditionSession session,
            class_2487 saved
    ) {
        if (saved == null || saved.method_33133()) {
            return null;
        }
        if (saved.method_25928("uuid")) {
            class_1297 existing = entity(
                    player.method_5682(),
                    player.method_51469(),
                    saved.method_25926("uuid")
            );
            if (existing instanceof class_1309 living && living.method_5805()) {
                return living;
            }
        }
        String entityType = saved.method_10558("entityType");
        for (UUID guardianId : session.guardianEntityIds()) {
            class_1297 guardian = entity(
                    player.method_5682(),
                    player.method_51469(),
                    guardianId
            );
            if (guardian instanceof class_1309 living
                    && living.method_5805()
                    && class_7923.field_41177
                            .method_10221(living.method_5864()).toString().equals(entityType)) {
                return living;
            }
        }
        return null;
    }

    /**
     * Re-adds the modifier only when the restored deadline is still ahead and the stored amount is
     * positive.
     */
    private static void restoreKnockbackModifier(
            class_3222 player,
            ExpeditionSession session,
            int now
    ) {
        if (session.knockbackBuffUntilTick() <= now
                || session.knockbackResistanceAmount() <= 0.0D) {
            return;
        }
        class_1324 attribute = player.method_5996(class_5134.field_23718);
        if (attribute == null) {
            return;
        }
        attribute.method_6200(KNOCKBACK_MODIFIER_ID);
        attribute.method_26835(new class_1322(
                KNOCKBACK_MODIFIER_ID,
                KNOCKBACK_MODIFIER_NAME,
                session.knockbackResistanceAmount(),
                class_1322.class_1323.field_6328
        ));
    }

    /**
     * Snapshots without a template id leave the session without a structure. Empty saved guardian
     * spawns are worked out again from the template at the saved origin.
     */
    private static void restoreSessionStructure(
            class_3218 world,
            ExpeditionSession session,
            class_2487 nbt
    ) {
        if (!nbt.method_10573("structureTemplateId", 8)) {
            return;
        }
        String templateId = nbt.method_10558("structureTemplateId");
        ExpeditionStructureTemplate template =
                ExpeditionConfigLoader.structureTemplate(templateId).orElse(null);
        if (template == null) {
            return;
        }
        class_2338 origin = class_2512.method_10691(nbt.method_10562("structureOrigin"));
        class_2338 relic = class_2512.method_10691(nbt.method_10562("relicPos"));
        class_2499 guardianSpawnsNbt = nbt.method_10554("guardianSpawns", 10);
        List<class_2338> guardianSpawns = new ArrayList<>();
        for (int index = 0; index < guardianSpawnsNbt.size(); index++) {
            guardianSpawns.add(class_2512.method_10691(guardianSpawnsNbt.method_10602(index)));
        }
        if (guardianSpawns.isEmpty()) {
            guardianSpawns = template.guardianSpawnPositions(origin);
        }
        session.configureStructure(templateId, origin, relic, guardianSpawns);
        session.originalBlocks().putAll(readStructureSnapshots(world, nbt));
    }

    /**
     * Entries missing a compound "pos" or "state" are skipped; block states are read through the
     * world's block registry lookup.
     */
    private static Map<class_2338, ExpeditionBlockSnapshot> readStructureSnapshots(
            class_3218 world,
            class_2487 nbt
    ) {
        Map<class_2338, ExpeditionBlockSnapshot> snapshots = new LinkedHashMap<>();
        class_2499 blocks = nbt.method_10554("structureOriginalBlocks", 10);
        class_7225.class_7226<class_2248> blockLookup =
                world.method_30349().method_46762(class_7924.field_41254);
        for (int index = 0; index < blocks.size(); index++) {
            class_2487 block = blocks.method_10602(index);
            if (!block.method_10573("pos", 10)
                    || !block.method_10573("state", 10)) {
                continue;
            }
            class_2338 pos = class_2512.method_10691(block.method_10562("pos"));
            snapshots.put(pos.method_10062(), ExpeditionBlockSnapshot.fromNbt(block, blockLookup));
        }
        return snapshots;
    }

    private static void restoreStructureFromSnapshot(MinecraftServer server, class_2487 nbt) {
        class_3218 world = worldFromSnapshot(server, nbt);
        if (world == null) {
            return;
        }
        restoreStructureSnapshots(world, readStructureSnapshots(world, nbt));
    }

    /**
     * A missing or unparsable dimension id, or no world for it, gives null, and
     * restoreStructureFromSnapshot then does nothing.
     */
    private static class_3218 worldFromSnapshot(MinecraftServer server, class_2487 nbt) {
        if (server == null || !nbt.method_10573("dimension", 8)) {
            return null;
        }
        try {
            class_5321<class_1937> worldKey =
                    class_5321.method_29179(
                            class_7924.field_41223,
                            new class_2960(nbt.method_10558("dimension"))
                    );
            return server.method_3847(worldKey);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Runs the dirty callback only when a snapshot was actually removed.
     */
    private static void removeSnapshot(UUID playerId) {
        if (SNAPSHOTS.remove(playerId) != null) {
            snapshotDirty.run();
        }
    }

    /**
     * Fixed 27-slot view; only the first 27 actions are shown and clickable. Each refresh rebuilds
     * the stacks and adds a selected or stored lore line plus the click hint.
     */
    private static final class ActionInventory extends class_1277 {
        private static final int SIZE = 27;
        private final class_3222 player;
        private final ExpeditionSession session;
        private final List<String> actions;

        private ActionInventory(
                class_3222 player,
                ExpeditionSession session,
                List<String> actions
        ) {
            super(SIZE);
            this.player = player;
            this.session = session;
            this.actions = actions;
            refresh();
        }

        private void refresh() {
            for (int slot = 0; slot < SIZE; slot++) {
                if (slot >= actions.size()) {
                    method_5447(slot, class_1799.field_8037);
                    continue;
                }
                String action = actions.get(slot);
                class_1799 stack = actionStack(player, session, action);
                String selection = session.selectedActionIds().contains(action)
                        ? text(player, "expedition.actions.selected")
                        : text(player, "expedition.actions.stored");
                setLore(stack, selection + "\n"
                        + text(player, "expedition.actions.click_lore"));
                method_5447(slot, stack);
            }
        }
    }

    /**
     * The action slots are ReadOnlySlot, so items cannot be taken out or put in; they are followed
     * by the player's 27 main slots and 9 hotbar slots. Clicks on action slots toggle selections
     * instead of moving stacks.
     */
    private static final class ActionScreenHandler extends class_1703 {
        private final ActionInventory inventory;
        private final ExpeditionSession session;
        private final List<String> actions;

        private ActionScreenHandler(
                int syncId,
                class_1661 playerInventory,
                ActionInventory inventory,
                ExpeditionSession session,
                List<String> actions
        ) {
            super(class_3917.field_17326, syncId);
            this.inventory = inventory;
            this.session = session;
            this.actions = actions;
            method_17359(inventory, ActionInventory.SIZE);
            inventory.method_5435(playerInventory.field_7546);
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 9; column++) {
                    method_7621(new ReadOnlySlot(
                            inventory,
                            column + row * 9,
                            8 + column * 18,
                            18 + row * 18
                    ));
                }
            }
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 9; column++) {
                    method_7621(new class_1735(
                            playerInventory,
                            column + row * 9 + 9,
                            8 + column * 18,
                            85 + row * 18
                    ));
                }
            }
            for (int column = 0; column < 9; column++) {
                method_7621(new class_1735(
                        playerInventory,
                        column,
                        8 + column * 18,
                        143
                ));
            }
        }

        /**
         * Stays valid only while this exact session is the player's active one; once the run ends
         * or another starts, it reports invalid.
         */
        @Override
        public boolean method_7597(class_1657 player) {
            return inventory.method_5443(player)
                    && SESSIONS.get(player.method_5667()) == session;
        }

        /**
         * Answers every method_7601 call with the empty stack.
         */
        @Override
        public class_1799 method_7601(class_1657 player, int slot) {
            return class_1799.field_8037;
        }

        @Override
        public void method_7593(
                int slotIndex,
                int button,
                class_1713 actionType,
                class_1657 player
        ) {
            // Only field_7790 clicks with button 0 or 1 on a filled action slot by a server player
            // count. Removing always works. Adding is refused once the limit is reached: with more
            // than 7 actions the limit is 6, so a seventh pick shows the "full" message. Clicks
            // elsewhere go to the default handling.
            if (slotIndex >= 0 && slotIndex < ActionInventory.SIZE) {
                if (slotIndex >= actions.size() || actionType != class_1713.field_7790
                        || button != 0 && button != 1
                        || !(player instanceof class_3222 serverPlayer)) {
                    return;
                }
                String action = actions.get(slotIndex);
                if (!session.selectedActionIds().remove(action)) {
                    int limit = actions.size() > 7 ? 6 : 7;
                    if (session.selectedActionIds().size() >= limit) {
                        MessageBar.systemPlain(serverPlayer, text(
                                serverPlayer,
                                "expedition.actions.full",
                                limit
                        ));
                        return;
                    }
                    session.selectedActionIds().add(action);
                }
                // Re-renders the hotbar, updates the screen lore and saves right away, so the
                // choice survives a disconnect before the next periodic save.
                renderHotbar(serverPlayer, session);
                inventory.refresh();
                persistSession(session, serverPlayer.method_5682());
                method_7623();
                return;
            }
            super.method_7593(slotIndex, button, actionType, player);
        }
    }

    /**
     * Refuses both methods it overrides for every stack and player, so action slots never accept
     * or give up an item.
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
