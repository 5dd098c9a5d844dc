/*
 * Builds, refreshes and reacts to role-marked, locked items that serve as in-inventory menus for
 * adventure runs, the settings hotbar, the PvP lobby and the expedition lobby. The Fabric
 * callbacks set up in register() send each use of a stack carrying a ROLE_KEY string to
 * handleRoleUse. That method calls the run, PvP, expedition or networking services and usually
 * ends with syncAdventureItems, which strips the old role items and hands out a fresh set for the
 * player's current state. Because of this, the item builders never need to know what the player
 * already holds. Per-player state lives in static maps keyed by UUID: the saved hotbar and mode
 * while settings are shown, the tick deadline for confirming an expedition end, and a respawn
 * snapshot of locked items. The backing map and dirty callback for that snapshot can be swapped in
 * through useRespawnSnapshotBacking.
 */
package org.elneren.infinite_card.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.elneren.infinite_card.InfiniteCardRuntime;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.ModItems;
import org.elneren.infinite_card.adventure.AdventureNode;
import org.elneren.infinite_card.adventure.AdventureNodeType;
import org.elneren.infinite_card.adventure.RestChoice;
import org.elneren.infinite_card.adventure.RestChoiceType;
import org.elneren.infinite_card.adventure.RunChooseResult;
import org.elneren.infinite_card.adventure.RunEventChoice;
import org.elneren.infinite_card.adventure.RunEventId;
import org.elneren.infinite_card.adventure.RunEventOptionView;
import org.elneren.infinite_card.adventure.RunEventResolver;
import org.elneren.infinite_card.adventure.RunState;
import org.elneren.infinite_card.adventure.RunStatus;
import org.elneren.infinite_card.adventure.ShopOffer;
import org.elneren.infinite_card.audio.AdventureCardPackSounds;
import org.elneren.infinite_card.audio.InfiniteCardMusicManager;
import org.elneren.infinite_card.battle.BattleAffix;
import org.elneren.infinite_card.battle.BattleOutcome;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.card.CardStackData;
import org.elneren.infinite_card.card.WarehouseSealPlacement;
import org.elneren.infinite_card.codex.MobCodexItems;
import org.elneren.infinite_card.expedition.ExpeditionCampaignState;
import org.elneren.infinite_card.expedition.ExpeditionConfigLoader;
import org.elneren.infinite_card.expedition.ExpeditionMissionConfig;
import org.elneren.infinite_card.expedition.ExpeditionRunConfig;
import org.elneren.infinite_card.expedition.ExpeditionRuntime;
import org.elneren.infinite_card.guide.GuideBookLibrary;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.message.MessageBar;
import org.elneren.infinite_card.network.CardPoolNetworking;
import org.elneren.infinite_card.network.ExpeditionStagingNetworking;
import org.elneren.infinite_card.network.InfiniteCardNetworking;
import org.elneren.infinite_card.network.MobCodexNetworking;
import org.elneren.infinite_card.network.PvpDeckNetworking;
import org.elneren.infinite_card.pvp.PvpActionResult;
import org.elneren.infinite_card.pvp.PvpDuelManager;
import org.elneren.infinite_card.pvp.PvpDuelSession;
import org.elneren.infinite_card.pvp.PvpDuelStatus;
import org.elneren.infinite_card.pvp.PvpRuntime;
import org.elneren.infinite_card.settings.CardGameMode;
import org.elneren.infinite_card.settings.RunDifficulty;
import org.elneren.infinite_card.siege.SiegeRuntime;
import org.elneren.infinite_card.world.BattleArenaManager;
import org.elneren.infinite_card.world.PvpArenaManager;

public final class AdventureInventoryManager {
    /**
     * NBT string key under which mark() stores a stack's role. role() reads it back, and a stack
     * without it counts as unmarked, so both use callbacks pass it through untouched.
     */
    private static final String ROLE_KEY = "InfiniteCardInventoryRole";
    private static final String NODE_ID_KEY = "InfiniteCardNodeId";
    /**
     * Role values. Every one declared here is also listed in isAdventureItem, so
     * removeAdventureItems strips it on the next sync. A new role handed out by a sync must be
     * added there too, or each sync would add another copy beside the old one. It must also be
     * added to handleRoleUse, or using it falls to the default branch.
     */
    private static final String ROLE_RUN_MAP = "run_map";
    private static final String ROLE_TUTORIAL = "tutorial";
    private static final String ROLE_SETTINGS = "settings";
    private static final String ROLE_SETTINGS_DIFFICULTY = "settings_difficulty";
    private static final String ROLE_SETTINGS_BGM = "settings_bgm";
    private static final String ROLE_SETTINGS_LANGUAGE = "settings_language";
    private static final String ROLE_SETTINGS_GUIDE_HINTS = "settings_guide_hints";
    private static final String ROLE_SETTINGS_EXIT = "settings_exit";
    private static final String ROLE_SETTINGS_MODE = "settings_mode";
    private static final String ROLE_NODE_CHOICE = "node_choice";
    private static final String ROLE_ABANDON = "abandon_run";
    private static final String ROLE_ABANDON_CONFIRM = "abandon_run_confirm";
    private static final String ROLE_GUIDE_BOOK = "guide_book";
    private static final String ROLE_CARD_POOL = "card_pool";
    private static final String ROLE_MOB_CODEX = "mob_codex";
    private static final String ROLE_SHOP_OFFER = "shop_offer";
    private static final String ROLE_SHOP_EXIT = "shop_exit";
    private static final String ROLE_REWARD_CHOICE = "reward_choice";
    private static final String ROLE_COLLECTION_REWARD_CHOICE = "collection_reward_choice";
    private static final String ROLE_COLLECTION_PENDING_CARD = "collection_pending_card";
    private static final String ROLE_COLLECTION_SEAL_APPLY = "collection_seal_apply";
    private static final String ROLE_COLLECTION_SEAL_SKIP = "collection_seal_skip";
    private static final String ROLE_REST_CHOICE = "rest_choice";
    private static final String ROLE_EVENT_CHOICE = "event_choice";
    private static final String ROLE_PVP_INVITE = "pvp_invite";
    private static final String ROLE_PVP_DECK = "pvp_deck";
    private static final String ROLE_PVP_OPPONENT = "pvp_opponent";
    private static final String ROLE_PVP_RECORDS = "pvp_records";
    private static final String ROLE_PVP_STATUS = "pvp_status";
    private static final String ROLE_PVP_CANCEL = "pvp_cancel";
    private static final String ROLE_EXPEDITION_IDENTITY = "expedition_identity";
    private static final String ROLE_EXPEDITION_STORAGE = "expedition_storage";
    private static final String ROLE_EXPEDITION_IDENTITY_STATUS = "expedition_identity_status";
    private static final String ROLE_EXPEDITION_MISSION = "expedition_mission";
    private static final String ROLE_EXPEDITION_SHOP = "expedition_shop";
    private static final String ROLE_EXPEDITION_START = "expedition_start";
    private static final String ROLE_EXPEDITION_END = "expedition_end";
    private static final String ROLE_EXPEDITION_END_CONFIRM = "expedition_end_confirm";
    private static final String ROLE_EXPEDITION_SUMMARY = "expedition_summary";
    private static final String ROLE_EXPEDITION_LOG = "expedition_log";
    /**
     * Payload keys written beside the role by the create methods. When the stack is used, nodeId,
     * shopOfferId, rewardChoiceIndex, collectionRewardChoiceIndex, restChoiceId and eventChoice
     * read them back.
     */
    private static final String SHOP_OFFER_ID_KEY = "InfiniteCardShopOfferId";
    private static final String REWARD_CHOICE_INDEX_KEY = "InfiniteCardRewardChoiceIndex";
    private static final String COLLECTION_REWARD_CHOICE_INDEX_KEY = "InfiniteCardCollectionRewardChoiceIndex";
    private static final String REST_CHOICE_ID_KEY = "InfiniteCardRestChoiceId";
    private static final String EVENT_CHOICE_KEY = "InfiniteCardEventChoice";
    /**
     * Respawn snapshot layout: a compound whose RESPAWN_ITEMS_KEY list holds one compound per
     * locked stack, each with its slot index and serialized stack, plus the selected hotbar slot
     * under RESPAWN_SELECTED_SLOT_KEY.
     */
    private static final String RESPAWN_ITEMS_KEY = "items";
    private static final String RESPAWN_SLOT_KEY = "slot";
    private static final String RESPAWN_STACK_KEY = "stack";
    private static final String RESPAWN_SELECTED_SLOT_KEY = "selectedSlot";
    /**
     * Hotbar slots are 0 to 8. The same bound limits a restored selected slot and sets how many
     * slots the settings hotbar saves and rebuilds.
     */
    private static final int HOTBAR_SIZE = 9;
    /**
     * Length of the expedition end confirmation window in server ticks. A request at tick 2000
     * stays confirmable through tick 2100 and is cleared by the tick handler at tick 2101.
     */
    private static final int EXPEDITION_CONFIRM_TICKS = 100;
    /**
     * Saved hotbar per player while the settings hotbar is shown. isSettingsMode tests only
     * whether a key is present, so removing the entry ends settings mode without putting anything
     * back.
     */
    private static final Map<UUID, List<class_1799>> SETTINGS_HOTBAR_BACKUPS = new HashMap<>();
    /**
     * Game mode captured when settings mode was entered, so renderSettingsHotbar keeps the same
     * layout even if the stored mode changes meanwhile. Each place that removes the backup removes
     * this entry too.
     */
    private static final Map<UUID, CardGameMode> SETTINGS_HOTBAR_MODES = new HashMap<>();
    /**
     * Last tick at which each player's expedition end confirmation is still armed. Entries are
     * removed on confirm, on expiry, on disconnect, and when the lobby is synced without a
     * campaign.
     */
    private static final Map<UUID, Integer> EXPEDITION_END_CONFIRM_UNTIL = new HashMap<>();
    /**
     * Respawn snapshots by player. After useRespawnSnapshotBacking swaps in a caller's map, every
     * read and write here goes straight to that map.
     */
    private static Map<UUID, class_2487> respawnRuntimeItems = new HashMap<>();
    /**
     * Run after each change to respawnRuntimeItems so the owner of the backing map can mark it for
     * saving. It is a no-op until a callback is installed.
     */
    private static Runnable respawnRuntimeItemsDirtyCallback = () -> {};

    private AdventureInventoryManager() {
    }

    /**
     * Hooks the manager into Fabric events. Call it once: each call registers every listener
     * again, and item uses would then be handled twice.
     */
    public static void register() {
        // Join and respawn work is handed to the server's execute queue, so the sync runs as a
        // queued task after the event handler has returned rather than inside it.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                server.execute(() -> syncAdventureItems(handler.field_14140)));
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) ->
                newPlayer.method_5682().execute(() -> refreshAfterRespawn(newPlayer)));
        // On disconnect the hotbar from before settings mode is put back, so the player leaves
        // with their own items rather than the settings buttons. The mode and confirmation entries
        // are also dropped; the respawn snapshot is kept.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            List<class_1799> settingsBackup = SETTINGS_HOTBAR_BACKUPS.remove(handler.field_14140.method_5667());
            if (settingsBackup != null) {
                restoreSettingsHotbar(handler.field_14140, settingsBackup);
            }
            SETTINGS_HOTBAR_MODES.remove(handler.field_14140.method_5667());
            EXPEDITION_END_CONFIRM_UNTIL.remove(handler.field_14140.method_5667());
        });
        ServerTickEvents.END_SERVER_TICK.register(AdventureInventoryManager::expireExpeditionEndConfirmations);
        UseItemCallback.EVENT.register(AdventureInventoryManager::handleItemUse);
        // Block use mirrors handleItemUse. Unmarked stacks return field_5811 and leave the
        // interaction to other handlers. Every role-marked stack returns field_5812 on client and
        // server alike, but only the server side runs the role action.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            class_1799 stack = player.method_5998(hand);
            String role = role(stack);
            if (role.isBlank()) {
                return class_1269.field_5811;
            }

            // method_8608 is checked so the action runs once, on the server. While the runtime is
            // disabled the player only gets the notice and no role action runs.
            if (!world.method_8608() && player instanceof class_3222 serverPlayer) {
                if (!InfiniteCardRuntime.enabled()) {
                    serverPlayer.method_7353(class_2561.method_43470("Infinite Card is disabled. Use /ic enable to restore it."), true);
                    return class_1269.field_5812;
                }
                handleRoleUse(serverPlayer, hand, stack, role);
            }
            return class_1269.field_5812;
        });
    }

    /**
     * Stores the given map itself, not a copy, so snapshots already in it are restored on later
     * respawns and new ones land in it. A null callback becomes a no-op.
     */
    public static void useRespawnSnapshotBacking(Map<UUID, class_2487> snapshots, Runnable dirtyCallback) {
        respawnRuntimeItems = snapshots;
        respawnRuntimeItemsDirtyCallback = dirtyCallback == null ? () -> {
        } : dirtyCallback;
    }

    /**
     * Respawn sequence: settings mode is cleared, the locked items saved at death are put back,
     * and then the saved settings hotbar is laid over slots 0 to 8. Only after that does the
     * disabled check stop further work. PvP duel players get the duel's own refresh; everyone else
     * is synced and returned to an arena.
     */
    private static void refreshAfterRespawn(class_3222 player) {
        // Read before discardSettingsMode removes it; otherwise the hotbar from before settings
        // mode would be lost on death.
        List<class_1799> settingsBackup = SETTINGS_HOTBAR_BACKUPS.get(player.method_5667());
        discardSettingsMode(player);
        restoreRuntimeInventoryAfterRespawn(player);
        // The backup overwrites hotbar slots that the death snapshot may just have filled, so the
        // hotbar matches what the player had before opening settings.
        if (settingsBackup != null) {
            restoreSettingsHotbar(player, settingsBackup);
            finishHotbarUpdate(player);
        }
        if (!InfiniteCardRuntime.enabled()) {
            return;
        }
        // A PvP battle returns early, so neither the adventure sync nor the arena return touches a
        // duel player.
        if (PvpRuntime.isInBattle(player.method_5667())) {
            PvpRuntime.duels().refreshAfterRespawn(player);
            return;
        }
        syncAdventureItems(player);
        BattleArenaManager.returnToArenaAfterRespawn(player);
    }

    // Remembers the locked runtime items per slot so they can be put back after respawn.
    public static void captureRuntimeInventoryBeforeDeath(class_3222 player) {
        class_2499 items = new class_2499();
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            // Only stacks that InventoryItemLock reports as locked are saved. mark() locks every
            // role item, so all menu items are included.
            if (!InventoryItemLock.isLocked(stack)) {
                continue;
            }
            class_2487 item = new class_2487();
            item.method_10569(RESPAWN_SLOT_KEY, slot);
            item.method_10566(RESPAWN_STACK_KEY, stack.method_7953(new class_2487()));
            items.add(item);
        }
        UUID playerId = player.method_5667();
        // With nothing locked, any older snapshot is removed. The dirty callback fires only when
        // one actually existed, so repeated deaths without runtime items trigger no save.
        if (items.isEmpty()) {
            if (respawnRuntimeItems.remove(playerId) != null) {
                respawnRuntimeItemsDirtyCallback.run();
            }
            return;
        }
        class_2487 snapshot = new class_2487();
        snapshot.method_10566(RESPAWN_ITEMS_KEY, items);
        // The selected slot is saved too, so the player respawns with the same hotbar slot
        // selected. The restore accepts it only when it lies in 0 to 8.
        snapshot.method_10569(RESPAWN_SELECTED_SLOT_KEY, player.method_31548().field_7545);
        respawnRuntimeItems.put(playerId, snapshot);
        respawnRuntimeItemsDirtyCallback.run();
    }

    /**
     * Consumes the snapshot: it is removed from the map and the dirty callback fires before
     * anything is written, so a second respawn restores nothing.
     */
    private static void restoreRuntimeInventoryAfterRespawn(class_3222 player) {
        class_2487 snapshot = respawnRuntimeItems.remove(player.method_5667());
        if (snapshot == null) {
            return;
        }
        respawnRuntimeItemsDirtyCallback.run();
        // Locked items the fresh inventory already holds are cleared first, so restored stacks
        // don't end up beside copies handed out in between.
        removeMatching(player, InventoryItemLock::isLocked);
        class_2499 items = snapshot.method_10554(RESPAWN_ITEMS_KEY, 10);
        for (int index = 0; index < items.size(); index++) {
            class_2487 item = items.method_10602(index);
            int slot = item.method_10550(RESPAWN_SLOT_KEY);
            // Entries with a slot outside the inventory, such as -1, or without a stack compound
            // are skipped one by one instead of aborting the whole restore.
            if (slot < 0 || slot >= player.method_31548().method_5439() || !item.method_10573(RESPAWN_STACK_KEY, 10)) {
                continue;
            }
            class_1799 stack = class_1799.method_7915(item.method_10562(RESPAWN_STACK_KEY));
            // Empty stacks are not written, so whatever occupies that slot after the clear stays
            // there.
            if (!stack.method_7960()) {
                player.method_31548().method_5447(slot, stack);
            }
        }
        // A value outside 0 to 8 leaves the current selected slot unchanged.
        int selectedSlot = snapshot.method_10550(RESPAWN_SELECTED_SLOT_KEY);
        if (selectedSlot >= 0 && selectedSlot < HOTBAR_SIZE) {
            player.method_31548().field_7545 = selectedSlot;
        }
        // Same pair of calls as finishHotbarUpdate, made once after all slots have been written.
        player.method_31548().method_5431();
        player.field_7512.method_7623();
    }

    /**
     * Starts a new run unless one is active; an active run only gets a message and a re-sync. The
     * seed comes from newRunSeed and the difficulty from the player's settings. Map music, a sound
     * and the start messages follow, and the items are rebuilt last.
     */
    public static void startRun(class_3222 player) {
        if (!InfiniteCardRuntime.enabled()) {
            MessageBar.error(player, "Infinite Card is disabled. Use /ic enable to restore it.");
            return;
        }
        discardSettingsMode(player);
        Optional<RunState> existing = InfiniteCardServices.RUNS.getRun(player.method_5667());
        // A run with a terminal status (victory, defeat, abandoned) is replaced by a new one. Only
        // the statuses listed in isActive block a start.
        if (existing.isPresent() && isActive(existing.get())) {
            MessageBar.run(player, text(player, "message.run_already_active"));
            syncAdventureItems(player);
            return;
        }

        InfiniteCardServices.RUNS.startRun(player.method_5667(), newRunSeed(player), InfiniteCardServices.SETTINGS.difficulty(player.method_5667()));
        InfiniteCardMusicManager.playMap(player);
        player.method_17356(class_3417.field_17481, class_3419.field_15248, 0.9F, 1.0F);
        MessageBar.run(player, text(player, "message.run_started"));
        MessageBar.guideHint(player, "run.route", "route_map", text(player, "guide_hint.route"));
        syncAdventureItems(player);
    }

    public static void chooseNode(class_3222 player, int nodeId) {
        if (!InfiniteCardRuntime.enabled()) {
            MessageBar.error(player, "Infinite Card is disabled. Use /ic enable to restore it.");
            return;
        }
        RunChooseResult result = InfiniteCardServices.RUNS.chooseNode(player.method_5667(), nodeId);
        // On failure the service message is shown and the items are re-synced, so the hotbar
        // reflects the unchanged run.
        if (!result.success()) {
            MessageBar.error(player, result.message());
            syncAdventureItems(player);
            return;
        }

        AdventureNode node = result.node();
        RunState run = InfiniteCardServices.RUNS.getRun(player.method_5667()).orElse(null);
        // Battle nodes take the battle path. Role items are stripped, music stops, and a battle
        // starts from the run deck, the node's enemy deck, the node's battle seed, the consumed
        // starting pressure, and the node's theme, type and affix. The arena is then built around
        // it. This path returns without calling syncAdventureItems.
        if (run != null && node != null && InfiniteCardServices.RUNS.isBattleNode(node.type())) {
            removeAdventureItems(player);
            InfiniteCardMusicManager.stopMusic(player);
            InfiniteCardServices.BATTLES.startBattle(
                    player.method_5667(),
                    run.deck(),
                    InfiniteCardServices.RUNS.enemyDeckFor(run, node),
                    run.battleSeedForNode(node.id()),
                    run.consumeBattleStartingPressure(),
                    node.theme(),
                    node.type(),
                    node.affix()
            );
            BattleArenaManager.createArenaForExistingBattle(player);
            player.method_17356(class_3417.field_15155, class_3419.field_15248, 0.55F, 1.1F);
            MessageBar.run(player, result.message());
            MessageBar.run(player, InfiniteCardTexts.battleStory(InfiniteCardServices.LANGUAGES.language(player.method_5667()), node.theme()));
            sendBattleEntryGuideHint(player, node);
            return;
        }

        // Non-battle nodes: event nodes report on the event message channel and all others on the
        // run channel. The detail line is sent only when it is not blank.
        player.method_17356(class_3417.field_14627, class_3419.field_15248, 0.7F, 1.2F);
        if (node != null && node.type() == AdventureNodeType.EVENT) {
            MessageBar.event(player, result.message());
        } else {
            MessageBar.run(player, result.message());
        }
        if (!result.detail().isBlank()) {
            MessageBar.run(player, result.detail());
        }
        // Guide hints are chosen by node type. Events and rest nodes get their own hint; other
        // non-battle types get none.
        if (node != null && node.type() == AdventureNodeType.EVENT) {
            MessageBar.guideHint(player, "run.events", "events", text(player, "guide_hint.events"));
        } else if (node != null && node.type() == AdventureNodeType.REST) {
            MessageBar.guideHint(player, "run.rest", "rest", text(player, "guide_hint.rest"));
        }
        syncAdventureItems(player);
        // Map music resumes only when choosing the node has left the run in MAP status.
        InfiniteCardServices.RUNS.getRun(player.method_5667())
                .filter(value -> value.status() == RunStatus.MAP)
                .ifPresent(value -> InfiniteCardMusicManager.playMapIfReady(player));
    }

    /**
     * Mixes method_8510 with both UUID halves. The low half is rotated 17 bits before the XOR, so
     * a UUID whose two halves are equal does not cancel out to 0. The UUID part makes seeds differ
     * between players who start at the same method_8510 value.
     */
    private static long newRunSeed(class_3222 player) {
        return player.method_37908().method_8510()
                ^ player.method_5667().getMostSignificantBits()
                ^ Long.rotateLeft(player.method_5667().getLeastSignificantBits(), 17);
    }

    /**
     * Battle-entry hints form a fallback chain: a theme-specific boss hint for boss nodes, then
     * the affix hint when the node has an affix, then the controls hint. A later hint is tried
     * only when the earlier guideHint call returned false. For example, a CRYPT boss with an affix
     * tries "boss.boss_wither" first and reaches the affix hint only if that call returns false.
     */
    private static void sendBattleEntryGuideHint(class_3222 player, AdventureNode node) {
        if (node.type() == AdventureNodeType.BOSS) {
            String pageId;
            String textKey;
            // Any theme without its own case falls to default and shares the boss_common page.
            switch (node.theme()) {
                case NETHER_FORTRESS -> {
                    pageId = "boss_ghast";
                    textKey = "guide_hint.boss_ghast";
                }
                case CRYPT -> {
                    pageId = "boss_wither";
                    textKey = "guide_hint.boss_wither";
                }
                case ANCIENT_CITY -> {
                    pageId = "boss_warden";
                    textKey = "guide_hint.boss_warden";
                }
                case END -> {
                    pageId = "boss_dragon";
                    textKey = "guide_hint.boss_dragon";
                }
                default -> {
                    pageId = "boss_common";
                    textKey = "guide_hint.boss_common";
                }
            }
            if (MessageBar.guideHint(player, "boss." + pageId, pageId, text(player, textKey))) {
                return;
            }
        }

        if (node.affix() != BattleAffix.NONE
                && MessageBar.guideHint(player, "battle.affixes", "affixes", text(player, "guide_hint.affixes"))) {
            return;
        }
        MessageBar.guideHint(player, "battle.controls", "battle_controls", text(player, "guide_hint.battle_controls"));
    }

    /**
     * Clears everything tied to the run whether or not a run existed: the battle, the arena, the
     * music and the battle items. Only the final message depends on whether abandonRun found a
     * run.
     */
    public static void abandonRun(class_3222 player) {
        discardSettingsMode(player);
        boolean abandoned = InfiniteCardServices.RUNS.abandonRun(player.method_5667());
        InfiniteCardServices.BATTLES.clearBattle(player.method_5667());
        BattleArenaManager.restoreArenaForPlayer(player);
        InfiniteCardMusicManager.stopMusic(player);
        removeBattleItems(player);
        syncAdventureItems(player);
        MessageBar.run(player, abandoned ? text(player, "message.run_abandoned") : text(player, "message.run_none_to_abandon"));
    }

    /**
     * First step of a two-step abandon. The item in the used hand is replaced by the confirm item,
     * whose use calls abandonRun. Any later sync strips that confirm item along with the other
     * role items, and on the map puts the plain abandon button back in slot 8.
     */
    private static void requestAbandonConfirmation(class_3222 player, class_1268 hand) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        player.method_6122(hand, createAbandonConfirmItem(language));
        player.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 0.6F, 0.6F);
        MessageBar.run(player, text(player, "message.run_abandon_confirm"));
    }

    /**
     * Rebuilds the player's runtime items from current state, and the order of checks is the
     * precedence. PvP runtime items are stripped unless PvP is active. The player guard always
     * runs. Siege and expedition runtimes then leave the inventory alone. A finished battle is
     * reconciled before the settings check, so its result is applied even while the settings
     * hotbar is shown. Settings mode, PvP battle, competitive, expedition and siege modes each
     * take over. Only plain adventure falls through to the run items below. A disabled runtime
     * hands out nothing after the guard.
     */
    public static void syncAdventureItems(class_3222 player) {
        if (!PvpRuntime.isActive(player.method_5667())) {
            removeMatching(player, PvpArenaManager::isPvpRuntimeItem);
        }
        PlayerStateGuard.enforceNow(player);
        if (!InfiniteCardRuntime.enabled()) {
            return;
        }
        if (SiegeRuntime.isActive(player.method_5667())) {
            return;
        }
        if (ExpeditionRuntime.isActive(player.method_5667())) {
            return;
        }
        reconcileFinishedBattle(player);
        if (isSettingsMode(player)) {
            renderSettingsHotbar(player);
            return;
        }
        if (PvpRuntime.isInBattle(player.method_5667())) {
            return;
        }
        if (isCompetitiveMode(player)) {
            syncCompetitiveItems(player);
            return;
        }
        if (isExpeditionMode(player)) {
            syncExpeditionItems(player);
            return;
        }
        if (isSiegeMode(player)) {
            SiegeRuntime.syncHub(player);
            return;
        }
        // Old role items go first, so the giveOrDrop calls below never pile up duplicates. Card
        // names are then refreshed in the player's language before any new items are added.
        removeAdventureItems(player);
        refreshLocalizedCardNames(player);

        // During a battle nothing is handed out. If the arena cannot be ensured and the run
        // service moves the interrupted battle back to the map, the player is told and the sync
        // runs again for the recovered state. Otherwise the sync stops here.
        if (isInBattle(player)) {
            if (!BattleArenaManager.ensureArenaForActiveBattle(player)
                    && InfiniteCardServices.RUNS.recoverInterruptedBattleToMap(player.method_5667())) {
                MessageBar.run(player, text(player, "battle.resume_missing"));
                MessageBar.guideHint(player, "system.recovery", "recovery", text(player, "guide_hint.recovery"));
                syncAdventureItems(player);
            }
            return;
        }

        // This line is reached only after the battle branch has returned, so card stacks and
        // marked battle tools are cleared here every time.
        removeBattleItemsIfNotInBattle(player);

        boolean activeAdventure = InfiniteCardServices.RUNS.getRun(player.method_5667())
                .map(AdventureInventoryManager::isActive)
                .orElse(false);
        // Without an active run, slot 8 holds the mode switch. Whatever was there is moved
        // elsewhere in the inventory or dropped, not overwritten and lost.
        if (!activeAdventure) {
            class_1799 displaced = player.method_31548().method_5438(8);
            player.method_31548().method_5447(8, createModeSettingItem(player));
            if (!displaced.method_7960()) {
                giveOrDrop(player, displaced);
            }
        }
        // The run map, guide book, card pool book and mob codex opener are handed out on every
        // pass that gets this far. The tutorial and settings items depend on the run state.
        giveOrDrop(player, createRunMap(player));
        if (shouldShowTutorialItem(player)) {
            giveOrDrop(player, createTutorialItem(player));
        }
        if (!activeAdventure) {
            giveOrDrop(player, createSettingsItem(player));
        }
        giveOrDrop(player, createGuideBook(player));
        giveOrDrop(player, createCardPoolBook(player));
        giveOrDrop(player, MobCodexItems.createOpener(
                ROLE_KEY,
                ROLE_MOB_CODEX,
                InfiniteCardServices.LANGUAGES.language(player.method_5667())));

        // Each status block below reads the run again and adds buttons only for its own status.
        // Because the status values checked are distinct, at most one block adds items per sync.
        InfiniteCardServices.RUNS.getRun(player.method_5667())
                .filter(run -> run.status() == RunStatus.SHOP)
                .ifPresent(run -> {
                    InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
                    for (ShopOffer offer : run.shopOffers()) {
                        // Offer names are colored by the current gold, and the exit button shows
                        // the same gold value.
                        giveOrDrop(player, createShopOffer(offer, language, run.gold()));
                    }
                    giveOrDrop(player, createShopExit(language, run.gold()));
                });

        InfiniteCardServices.RUNS.getRun(player.method_5667())
                .filter(run -> run.status() == RunStatus.REST)
                .ifPresent(run -> {
                    InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
                    for (RestChoice choice : run.restChoices()) {
                        giveOrDrop(player, createRestChoice(choice, language, run.gold()));
                    }
                });

        InfiniteCardServices.RUNS.getRun(player.method_5667())
                .filter(run -> run.status() == RunStatus.REWARD)
                .ifPresent(run -> {
                    InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
                    // Rewards carry their list position, which chooseBattleReward later receives
                    // as the choice index.
                    for (int index = 0; index < run.rewardChoices().size(); index++) {
                        giveOrDrop(player, createRewardChoice(run.rewardChoices().get(index), index, language, run.gold()));
                    }
                });

        // Seal step: the pending card is shown with its finish when one exists, followed by the
        // apply and skip buttons.
        InfiniteCardServices.RUNS.getRun(player.method_5667())
                .filter(run -> run.status() == RunStatus.COLLECTION_SEAL)
                .ifPresent(run -> {
                    InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
                    run.pendingCollectionReward().ifPresent(card -> giveOrDrop(player,
                            createCollectionPendingCard(card, run.pendingCollectionRewardFinish(), language)));
                    giveOrDrop(player, createCollectionSealApply(language));
                    giveOrDrop(player, createCollectionSealSkip(language));
                });

        InfiniteCardServices.RUNS.getRun(player.method_5667())
                .filter(run -> run.status() == RunStatus.EVENT)
                .ifPresent(run -> {
                    InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
                    // Without an active event id no event buttons are given; otherwise choices A
                    // and B get one button each.
                    RunEventId eventId = run.activeEventId().orElse(null);
                    if (eventId != null) {
                        giveOrDrop(player, createEventChoice(run, eventId, RunEventChoice.A, language));
                        giveOrDrop(player, createEventChoice(run, eventId, RunEventChoice.B, language));
                    }
                });

        InfiniteCardServices.RUNS.getRun(player.method_5667())
                .filter(run -> run.status() == RunStatus.MAP)
                .ifPresent(run -> {
                    InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
                    for (AdventureNode node : run.availableNodes()) {
                        giveOrDrop(player, createNodeChoice(node, language));
                    }
                    // On the map, slot 8 is set directly to the abandon button instead of being
                    // inserted, so it always sits in the last hotbar slot.
                    player.method_31548().method_5447(8, createAbandonItem(language));
                    InfiniteCardMusicManager.playMapIfReady(player);
                });
    }

    /**
     * Competitive lobby layout: all nine hotbar slots are set directly, with the settings opener
     * in slot 3 and the mode switch in slot 8. Nothing is placed while a PvP battle runs.
     */
    private static void syncCompetitiveItems(class_3222 player) {
        removeAdventureItems(player);
        refreshLocalizedCardNames(player);
        if (PvpRuntime.isInBattle(player.method_5667())) {
            return;
        }
        InfiniteCardServices.LANGUAGES.language(player.method_5667());
        player.method_31548().method_5447(0, createPvpInviteItem(player));
        player.method_31548().method_5447(1, createPvpDeckItem(player));
        player.method_31548().method_5447(2, createPvpOpponentItem(player));
        player.method_31548().method_5447(3, createSettingsItem(player));
        player.method_31548().method_5447(4, createPvpWarehouseItem(player));
        player.method_31548().method_5447(5, createPvpRecordsItem(player));
        player.method_31548().method_5447(6, createPvpCodexItem(player));
        player.method_31548().method_5447(7, createPvpStatusItem(player));
        player.method_31548().method_5447(8, createModeSettingItem(player));
    }

    /**
     * Expedition lobby: role items, expedition runtime items and the whole hotbar are cleared
     * before rebuilding. With a campaign, slots 0-3 and 5-8 carry staging buttons and slot 4 stays
     * empty. Without one, slots 0, 3, 4, 5, 6 and 8 get lobby buttons and any leftover
     * confirmation deadline is dropped.
     */
    private static void syncExpeditionItems(class_3222 player) {
        removeAdventureItems(player);
        ExpeditionRuntime.clearRuntimeItems(player);
        clearHotbar(player);
        refreshLocalizedCardNames(player);
        // Runs after the hotbar wipe, so whatever ensureDebugZombieCard adds is not cleared by
        // this sync.
        ExpeditionRuntime.ensureDebugZombieCard(player);
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        ExpeditionCampaignState campaign = InfiniteCardServices.EXPEDITION_CAMPAIGNS.state(player.method_5667()).orElse(null);
        if (campaign != null) {
            player.method_31548().method_5447(0, createExpeditionIdentityStatusItem(campaign, language));
            player.method_31548().method_5447(1, createExpeditionMissionItem(campaign, language));
            player.method_31548().method_5447(2, createExpeditionShopItem(campaign, language));
            player.method_31548().method_5447(3, createExpeditionStorageItem(language));
            player.method_31548().method_5447(5, createExpeditionSummaryItem(campaign, language));
            player.method_31548().method_5447(6, createGuideBook(player));
            player.method_31548().method_5447(7, createExpeditionStartItem(campaign, language));
            // The end button takes its confirm form while the stored deadline has not passed. A
            // missing entry defaults to 0, which counts as passed once the tick counter is above
            // 0.
            boolean confirm = EXPEDITION_END_CONFIRM_UNTIL.getOrDefault(player.method_5667(), 0)
                    >= player.method_5682().method_3780();
            player.method_31548().method_5447(8, createExpeditionEndItem(campaign, language, confirm));
            finishHotbarUpdate(player);
            return;
        }
        EXPEDITION_END_CONFIRM_UNTIL.remove(player.method_5667());
        player.method_31548().method_5447(0, createExpeditionIdentityItem(language));
        player.method_31548().method_5447(3, createSettingsItem(player));
        player.method_31548().method_5447(4, createExpeditionWarehouseItem(language));
        player.method_31548().method_5447(5, createExpeditionLogItem(player, language));
        player.method_31548().method_5447(6, createGuideBook(player));
        player.method_31548().method_5447(8, createModeSettingItem(player));
        finishHotbarUpdate(player);
    }

    /**
     * Applies a finished battle to the run and reacts to the resulting status. The status is read
     * before and after, so a REWARD status entered just now can be told apart from one that was
     * already being shown.
     */
    private static void reconcileFinishedBattle(class_3222 player) {
        RunStatus previousStatus = InfiniteCardServices.RUNS.getRun(player.method_5667())
                .map(RunState::status)
                .orElse(null);
        // Only snapshots whose outcome is not ONGOING are handed to onBattleFinished.
        InfiniteCardServices.BATTLES.getSnapshot(player.method_5667())
                .filter(snapshot -> snapshot.outcome() != BattleOutcome.ONGOING)
                .ifPresent(snapshot -> InfiniteCardServices.RUNS.onBattleFinished(player.method_5667(), snapshot));
        RunStatus currentStatus = InfiniteCardServices.RUNS.getRun(player.method_5667())
                .map(RunState::status)
                .orElse(null);
        // A collection reward is turned into a warehouse pack built from the run. The completion
        // message and warehouse hint appear only when finishPackCollectionReward returns true.
        if (currentStatus == RunStatus.COLLECTION_REWARD) {
            InfiniteCardServices.RUNS.getRun(player.method_5667()).ifPresent(run -> {
                InfiniteCardServices.WAREHOUSE.addCardPack(player.method_5667(), AdventureCardPackData.createWarehousePack(player, run));
                if (InfiniteCardServices.RUNS.finishPackCollectionReward(player.method_5667())) {
                    MessageBar.rewardPlain(player, text(player, "message.run_complete_pack"));
                    MessageBar.guideHint(player, "run.warehouse", "warehouse", text(player, "guide_hint.warehouse"));
                }
            });
        } else if (currentStatus != previousStatus && currentStatus == RunStatus.REWARD) {
            MessageBar.guideHint(player, "run.rewards", "rewards", text(player, "guide_hint.rewards"));
        }
    }

    public static void removeAdventureItems(class_3222 player) {
        removeMatching(player, AdventureInventoryManager::isAdventureItem);
    }

    /**
     * Removes, from every inventory slot, each stack of ModItems.CARD and each stack whose NBT has
     * the InfiniteCardBattleTool key.
     */
    public static void removeBattleItems(class_3222 player) {
        removeMatching(player, AdventureInventoryManager::isBattleItem);
    }

    /**
     * Drops settings mode and all role and battle items, and the siege hub items outside a siege.
     * Items are handed back only while the runtime is enabled.
     */
    public static void resetRuntimeItems(class_3222 player) {
        discardSettingsMode(player);
        removeAdventureItems(player);
        removeBattleItems(player);
        // Siege items are stripped only when no siege is active for this player.
        if (!SiegeRuntime.isActive(player.method_5667())) {
            removeMatching(player, SiegeRuntime::isSiegeItem);
        }
        if (InfiniteCardRuntime.enabled()) {
            syncAdventureItems(player);
        }
    }

    /**
     * Item use handler. Unmarked stacks, and roles that handleRoleUse does not know, get
     * method_22430. A disabled runtime gets method_29237 with false after the notice. Any other
     * marked stack gets method_29237 with the method_8608 value, so that flag differs between
     * client and server.
     */
    private static class_1271<class_1799> handleItemUse(class_1657 player, class_1937 world, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        String role = role(stack);
        if (role.isBlank()) {
            return class_1271.method_22430(stack);
        }

        if (!world.method_8608() && player instanceof class_3222 serverPlayer) {
            if (!InfiniteCardRuntime.enabled()) {
                serverPlayer.method_7353(class_2561.method_43470("Infinite Card is disabled. Use /ic enable to restore it."), true);
                return class_1271.method_29237(stack, false);
            }
            if (!handleRoleUse(serverPlayer, hand, stack, role)) {
                return class_1271.method_22430(stack);
            }
        }
        return class_1271.method_29237(stack, world.method_8608());
    }

    /**
     * Dispatches a role string to its action. It returns true for every known role, including ones
     * whose action fails or only shows a message. Unknown roles return false, so the use is passed
     * on. Payload values come from the same stack: a node choice carrying NODE_ID_KEY 4 calls
     * chooseNode with 4.
     */
    private static boolean handleRoleUse(class_3222 serverPlayer, class_1268 hand, class_1799 stack, String role) {
        switch (role) {
            case ROLE_RUN_MAP -> handleRunMap(serverPlayer);
            case ROLE_TUTORIAL -> startTutorialBattle(serverPlayer);
            case ROLE_SETTINGS -> enterSettingsMode(serverPlayer);
            case ROLE_SETTINGS_DIFFICULTY -> cycleSettingsDifficulty(serverPlayer);
            case ROLE_SETTINGS_BGM -> toggleSettingsBgm(serverPlayer);
            case ROLE_SETTINGS_LANGUAGE -> toggleSettingsLanguage(serverPlayer);
            case ROLE_SETTINGS_GUIDE_HINTS -> toggleSettingsGuideHints(serverPlayer);
            case ROLE_SETTINGS_MODE -> toggleSettingsMode(serverPlayer);
            case ROLE_SETTINGS_EXIT -> exitSettingsMode(serverPlayer);
            case ROLE_NODE_CHOICE -> chooseNode(serverPlayer, nodeId(stack));
            case ROLE_ABANDON -> requestAbandonConfirmation(serverPlayer, hand);
            case ROLE_ABANDON_CONFIRM -> abandonRun(serverPlayer);
            case ROLE_SHOP_OFFER -> buyShopOffer(serverPlayer, shopOfferId(stack));
            case ROLE_SHOP_EXIT -> leaveShop(serverPlayer);
            case ROLE_REST_CHOICE -> chooseRestOption(serverPlayer, restChoiceId(stack));
            case ROLE_REWARD_CHOICE -> chooseBattleReward(serverPlayer, rewardChoiceIndex(stack));
            case ROLE_COLLECTION_REWARD_CHOICE -> chooseCollectionReward(serverPlayer, collectionRewardChoiceIndex(stack));
            case ROLE_COLLECTION_PENDING_CARD -> showPreparedCollectionRewardHint(serverPlayer);
            case ROLE_COLLECTION_SEAL_APPLY -> openPreparedCollectionSealPlacement(serverPlayer);
            case ROLE_COLLECTION_SEAL_SKIP -> storePreparedCollectionReward(serverPlayer, false);
            case ROLE_EVENT_CHOICE -> chooseRunEventOption(serverPlayer, eventChoice(stack));
            case ROLE_GUIDE_BOOK -> InfiniteCardNetworking.openGuideBook(serverPlayer);
            case ROLE_CARD_POOL -> CardPoolNetworking.openFor(serverPlayer);
            case ROLE_PVP_DECK -> PvpDeckNetworking.openFor(serverPlayer);
            case ROLE_MOB_CODEX -> MobCodexNetworking.openFor(serverPlayer);
            // The opponent, invite and cancel actions re-sync afterwards, so the invite, opponent
            // and status items show the new selection or invite state.
            case ROLE_PVP_OPPONENT -> {
                MessageBar.systemPlain(serverPlayer, PvpRuntime.duels().cycleOpponent(serverPlayer));
                syncAdventureItems(serverPlayer);
            }
            case ROLE_PVP_INVITE -> {
                reportPvpAction(serverPlayer, PvpRuntime.duels().inviteSelected(serverPlayer));
                syncAdventureItems(serverPlayer);
            }
            case ROLE_PVP_RECORDS -> PvpRuntime.duels().showMatchRecords(serverPlayer);
            case ROLE_PVP_STATUS -> handlePvpStatusItem(serverPlayer);
            case ROLE_PVP_CANCEL -> {
                reportPvpAction(serverPlayer, PvpRuntime.duels().cancel(serverPlayer));
                syncAdventureItems(serverPlayer);
            }
            case ROLE_EXPEDITION_IDENTITY -> ExpeditionRuntime.startSelectedIdentity(serverPlayer);
            case ROLE_EXPEDITION_STORAGE -> ExpeditionStagingNetworking.openBackpack(serverPlayer);
            case ROLE_EXPEDITION_IDENTITY_STATUS -> showExpeditionCampaignStatus(serverPlayer);
            case ROLE_EXPEDITION_MISSION -> ExpeditionStagingNetworking.openMissionSelector(serverPlayer);
            case ROLE_EXPEDITION_SHOP -> ExpeditionStagingNetworking.openShop(serverPlayer);
            case ROLE_EXPEDITION_START -> ExpeditionRuntime.startPreparedMission(serverPlayer);
            case ROLE_EXPEDITION_END -> requestExpeditionEndConfirmation(serverPlayer, hand);
            case ROLE_EXPEDITION_END_CONFIRM -> confirmExpeditionEnd(serverPlayer);
            case ROLE_EXPEDITION_SUMMARY -> showExpeditionCampaignStatus(serverPlayer);
            case ROLE_EXPEDITION_LOG -> showExpeditionLogs(serverPlayer);
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Run map use: with no run or a terminal one it starts a new run. Otherwise it opens run
     * progress through InfiniteCardNetworking and re-syncs.
     */
    private static void handleRunMap(class_3222 player) {
        Optional<RunState> run = InfiniteCardServices.RUNS.getRun(player.method_5667());
        if (run.isEmpty() || isTerminal(run.get())) {
            startRun(player);
            return;
        }
        InfiniteCardNetworking.openRunProgress(player);
        syncAdventureItems(player);
    }

    /**
     * Tutorial battle: blocked during any battle. Without a live run, a throwaway run is created
     * first. If the tutorial then fails to start, that run is abandoned again so no empty run is
     * left behind; an existing run is left untouched on failure.
     */
    private static void startTutorialBattle(class_3222 player) {
        if (isInBattle(player)) {
            MessageBar.error(player, text(player, "tutorial.unavailable", text(player, "run.status.in_battle")));
            return;
        }

        Optional<RunState> run = InfiniteCardServices.RUNS.getRun(player.method_5667());
        boolean standaloneTutorial = run.isEmpty() || isTerminal(run.get());
        if (standaloneTutorial) {
            InfiniteCardServices.RUNS.startRun(player.method_5667(), newRunSeed(player), InfiniteCardServices.SETTINGS.difficulty(player.method_5667()));
        }

        RunChooseResult result = InfiniteCardServices.RUNS.startTutorialBattle(player.method_5667(), standaloneTutorial);
        if (!result.success()) {
            if (standaloneTutorial) {
                InfiniteCardServices.RUNS.abandonRun(player.method_5667());
            }
            MessageBar.error(player, result.message());
            syncAdventureItems(player);
            return;
        }

        removeAdventureItems(player);
        InfiniteCardMusicManager.stopMusic(player);
        // The tutorial seed XORs method_8510 with only the low UUID half, unlike newRunSeed.
        InfiniteCardServices.BATTLES.startTutorialBattle(
                player.method_5667(),
                player.method_37908().method_8510() ^ player.method_5667().getLeastSignificantBits()
        );
        BattleArenaManager.createArenaForExistingBattle(player);
        player.method_17356(class_3417.field_14627, class_3419.field_15248, 0.8F, 1.2F);
        MessageBar.tutorial(player, result.message(), "tutorial_battle");
        MessageBar.tutorial(player, result.detail(), "tutorial_battle");
        MessageBar.tutorial(player, InfiniteCardTexts.tutorialStory(
                InfiniteCardServices.LANGUAGES.language(player.method_5667()),
                "beginner_training"
        ), "tutorial_battle");
    }

    /**
     * The title depends on whether a run is active. Lore comes from runMapLore for any existing
     * run, terminal ones included, and from startRunLore when there is none.
     */
    private static class_1799 createRunMap(class_3222 player) {
        class_1799 stack = new class_1799(class_1802.field_8895);
        Optional<RunState> run = InfiniteCardServices.RUNS.getRun(player.method_5667());
        String title = run.filter(AdventureInventoryManager::isActive)
                .map(value -> InfiniteCardTexts.t(InfiniteCardServices.LANGUAGES.language(player.method_5667()), "item.run_map"))
                .orElse(InfiniteCardTexts.t(InfiniteCardServices.LANGUAGES.language(player.method_5667()), "item.start_run_map"));
        stack.method_7977(class_2561.method_43470(title).method_27692(class_124.field_1065));
        mark(stack, ROLE_RUN_MAP);
        setLore(stack, run.map(AdventureInventoryManager::runMapLore).orElse(AdventureInventoryManager.startRunLore(player)));
        return stack;
    }

    private static class_1799 createTutorialItem(class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        class_1799 stack = new class_1799(class_1802.field_22420);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "item.tutorial")).method_27692(class_124.field_1054));
        mark(stack, ROLE_TUTORIAL);
        setLore(stack, InfiniteCardTexts.t(language, "lore.tutorial"));
        return stack;
    }

    /**
     * Lore for starting a run shows the difficulty name, the target clear rate as a rounded
     * percent and the starting pressure. A targetClearRate of 0.6 shows 60.
     */
    private static String startRunLore(class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        RunDifficulty difficulty = InfiniteCardServices.SETTINGS.difficulty(player.method_5667());
        return InfiniteCardTexts.t(language, "lore.run.start",
                InfiniteCardTexts.difficultyName(language, difficulty),
                Math.round(difficulty.targetClearRate() * 100.0D),
                difficulty.startingPressure()
        );
    }

    /**
     * Settings opener whose lore summarizes difficulty, BGM and guide hints. The lore is fixed at
     * creation, so it changes only when a sync or refresh creates a new item.
     */
    private static class_1799 createSettingsItem(class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        class_1799 stack = new class_1799(class_1802.field_8857);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "item.run_settings")).method_27692(class_124.field_1075));
        mark(stack, ROLE_SETTINGS);
        setLore(stack, InfiniteCardTexts.t(language, "lore.settings",
                InfiniteCardTexts.difficultyName(language, InfiniteCardServices.SETTINGS.difficulty(player.method_5667())),
                InfiniteCardServices.SETTINGS.bgmEnabled(player.method_5667()) ? InfiniteCardTexts.t(language, "settings.on") : InfiniteCardTexts.t(language, "settings.off"),
                InfiniteCardServices.SETTINGS.guideHintsEnabled(player.method_5667()) ? InfiniteCardTexts.t(language, "settings.on") : InfiniteCardTexts.t(language, "settings.off")));
        return stack;
    }

    private static class_1799 createGuideBook(class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        class_1799 book = GuideBookLibrary.createWrittenBook(language);
        mark(book, ROLE_GUIDE_BOOK);
        book.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "item.guide_book")).method_27692(class_124.field_1054));
        setLore(book, InfiniteCardTexts.t(language, "lore.guide_book"));
        return book;
    }

    private static class_1799 createCardPoolBook(class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        class_1799 book = new class_1799(class_1802.field_8466);
        mark(book, ROLE_CARD_POOL);
        book.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "item.card_pool")).method_27692(class_124.field_1060));
        setLore(book, InfiniteCardTexts.t(language, "lore.card_pool"));
        return book;
    }

    /**
     * Marked with ROLE_CARD_POOL, so using it runs the same CardPoolNetworking.openFor action as
     * the adventure book; only the name and lore differ. createExpeditionWarehouseItem works the
     * same way.
     */
    private static class_1799 createPvpWarehouseItem(class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        class_1799 stack = new class_1799(class_1802.field_8466);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "pvp.item.warehouse")).method_27692(class_124.field_1060));
        mark(stack, ROLE_CARD_POOL);
        setLore(stack, InfiniteCardTexts.t(language, "pvp.item.warehouse_lore"));
        return stack;
    }

    private static class_1799 createExpeditionIdentityItem(InfiniteCardLanguage language) {
        class_1799 stack = new class_1799(class_1802.field_8251);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "expedition.lobby.identity"))
                .method_27692(class_124.field_1060));
        setLore(stack, InfiniteCardTexts.t(language, "expedition.lobby.identity_lore"));
        mark(stack, ROLE_EXPEDITION_IDENTITY);
        return stack;
    }

    private static class_1799 createExpeditionStorageItem(InfiniteCardLanguage language) {
        class_1799 stack = new class_1799(class_1802.field_27023);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "expedition.staging.backpack"))
                .method_27692(class_124.field_1065));
        setLore(stack, InfiniteCardTexts.t(language, "expedition.staging.backpack_lore"));
        mark(stack, ROLE_EXPEDITION_STORAGE);
        return stack;
    }

    private static class_1799 createExpeditionWarehouseItem(InfiniteCardLanguage language) {
        class_1799 stack = new class_1799(class_1802.field_8466);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "expedition.lobby.warehouse"))
                .method_27692(class_124.field_1060));
        setLore(stack, InfiniteCardTexts.t(language, "expedition.lobby.warehouse_lore"));
        mark(stack, ROLE_CARD_POOL);
        return stack;
    }

    private static class_1799 createExpeditionIdentityStatusItem(ExpeditionCampaignState campaign, InfiniteCardLanguage language) {
        class_1799 stack = new class_1799(class_1802.field_8448);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "expedition.staging.identity", campaign.identityId()))
                .method_27692(class_124.field_1060));
        setLore(stack, InfiniteCardTexts.t(language, "expedition.staging.identity_lore", campaign.completedMissions()));
        mark(stack, ROLE_EXPEDITION_IDENTITY_STATUS);
        return stack;
    }

    /**
     * The icon comes from the mission's itemId when the mission exists in the config and the id
     * resolves; otherwise the fallback item is used.
     */
    private static class_1799 createExpeditionMissionItem(ExpeditionCampaignState campaign, InfiniteCardLanguage language) {
        ExpeditionMissionConfig mission = ExpeditionConfigLoader.mission(campaign.missionId()).orElse(null);
        class_1799 stack = new class_1799(mission == null ? class_1802.field_8204 : expeditionItem(mission.itemId(), class_1802.field_8204));
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "expedition.staging.mission"))
                .method_27692(class_124.field_1075));
        setLore(stack, InfiniteCardTexts.t(language, "expedition.staging.mission_lore", missionName(language, campaign.missionId())));
        mark(stack, ROLE_EXPEDITION_MISSION);
        return stack;
    }

    private static class_1799 createExpeditionShopItem(ExpeditionCampaignState campaign, InfiniteCardLanguage language) {
        class_1799 stack = new class_1799(class_1802.field_8687);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "expedition.staging.shop", campaign.coins()))
                .method_27692(class_124.field_1065));
        setLore(stack, InfiniteCardTexts.t(language, "expedition.staging.shop_lore"));
        mark(stack, ROLE_EXPEDITION_SHOP);
        return stack;
    }

    private static class_1799 createExpeditionStartItem(ExpeditionCampaignState campaign, InfiniteCardLanguage language) {
        class_1799 stack = new class_1799(class_1802.field_8371);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "expedition.staging.start"))
                .method_27692(class_124.field_1060));
        setLore(stack, InfiniteCardTexts.t(language, "expedition.staging.start_lore", missionName(language, campaign.missionId())));
        mark(stack, ROLE_EXPEDITION_START);
        return stack;
    }

    /**
     * End-of-campaign button. The confirm flag wins over the victory state for name, color and
     * role. Without it, the name tells whether victory is reached and shows remaining revives
     * against the limit. The lore lists each victory criterion with current and required counts.
     */
    private static class_1799 createExpeditionEndItem(
            ExpeditionCampaignState campaign,
            InfiniteCardLanguage language,
            boolean confirm
    ) {
        ExpeditionRunConfig config = ExpeditionConfigLoader.runConfig();
        boolean canVictory = config.victoryReached(campaign);
        int reviveRemaining = config.remainingRevives(campaign);
        int completedMissionTypes = completedExpeditionMissionTypes(campaign);
        int totalMissionTypes = ExpeditionConfigLoader.missions().size();
        class_1799 stack = new class_1799(class_1802.field_8557);
        String name = confirm
                ? InfiniteCardTexts.t(language, "expedition.staging.end_confirm")
                : canVictory
                ? InfiniteCardTexts.t(language, "expedition.staging.progress_ready", reviveRemaining, config.reviveLimit())
                : InfiniteCardTexts.t(language, "expedition.staging.progress_active", reviveRemaining, config.reviveLimit());
        stack.method_7977(class_2561.method_43470(name)
                .method_27692(confirm ? class_124.field_1061 : canVictory ? class_124.field_1060 : class_124.field_1075));
        String lore;
        if (confirm) {
            lore = InfiniteCardTexts.t(language, "expedition.staging.end_confirm_lore");
        } else {
            lore = InfiniteCardTexts.t(
                    language,
                    "expedition.staging.progress_lore",
                    missionName(language, campaign.missionId()),
                    campaign.coins(),
                    config.victoryCoins(),
                    campaign.completedMissions(),
                    config.victoryMinimumMissions(),
                    completedVictoryKeyItems(campaign),
                    config.victoryKeyItemIds().size(),
                    completedVictoryBosses(campaign),
                    config.victoryBossIds().size(),
                    completedMissionTypes,
                    totalMissionTypes,
                    victoryState(language, campaign)
            );
        }
        setLore(stack, lore);
        // Only the confirm form carries ROLE_EXPEDITION_END_CONFIRM, so only that form ends the
        // campaign when used.
        mark(stack, confirm ? ROLE_EXPEDITION_END_CONFIRM : ROLE_EXPEDITION_END);
        return stack;
    }

    /**
     * Shows the same progress figures as the end item's lore, plus identity and revives. Config
     * values are re-read from ExpeditionRunConfig each time the item is created.
     */
    private static class_1799 createExpeditionSummaryItem(ExpeditionCampaignState campaign, InfiniteCardLanguage language) {
        ExpeditionRunConfig config = ExpeditionConfigLoader.runConfig();
        int completedMissionTypes = completedExpeditionMissionTypes(campaign);
        int totalMissionTypes = ExpeditionConfigLoader.missions().size();
        class_1799 stack = new class_1799(class_1802.field_8674);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "expedition.staging.summary"))
                .method_27692(class_124.field_1080));
        setLore(stack, InfiniteCardTexts.t(
                language,
                "expedition.staging.summary_lore",
                campaign.identityId(),
                missionName(language, campaign.missionId()),
                campaign.coins(),
                config.victoryCoins(),
                campaign.completedMissions(),
                config.victoryMinimumMissions(),
                config.remainingRevives(campaign),
                config.reviveLimit(),
                completedVictoryKeyItems(campaign),
                config.victoryKeyItemIds().size(),
                completedVictoryBosses(campaign),
                config.victoryBossIds().size(),
                completedMissionTypes,
                totalMissionTypes,
                victoryState(language, campaign)
        ));
        mark(stack, ROLE_EXPEDITION_SUMMARY);
        return stack;
    }

    /**
     * The name shows how many log entries are stored; using the item prints up to five of them
     * through showExpeditionLogs.
     */
    private static class_1799 createExpeditionLogItem(class_3222 player, InfiniteCardLanguage language) {
        int entries = InfiniteCardServices.EXPEDITION_CAMPAIGNS.logs(player.method_5667()).size();
        class_1799 stack = new class_1799(class_1802.field_8674);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "expedition.log.item", entries))
                .method_27692(class_124.field_1080));
        setLore(stack, InfiniteCardTexts.t(language, "expedition.log.item_lore"));
        mark(stack, ROLE_EXPEDITION_LOG);
        return stack;
    }

    /**
     * Prints the campaign status as one message and does nothing when the player has no campaign.
     */
    private static void showExpeditionCampaignStatus(class_3222 player) {
        InfiniteCardServices.EXPEDITION_CAMPAIGNS.state(player.method_5667()).ifPresent(state -> {
            ExpeditionRunConfig config = ExpeditionConfigLoader.runConfig();
            InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
            MessageBar.systemPlain(player, text(
                    player,
                    "expedition.staging.status",
                    state.identityId(),
                    missionName(language, state.missionId()),
                    state.coins(),
                    config.victoryCoins(),
                    state.completedMissions(),
                    config.victoryMinimumMissions(),
                    config.remainingRevives(state),
                    config.reviveLimit(),
                    completedExpeditionMissionTypes(state),
                    ExpeditionConfigLoader.missions().size(),
                    victoryState(language, state)
            ));
        });
    }

    /**
     * Counts the configured missions the campaign has completed. A completed mission that is no
     * longer in the config is not counted.
     */
    private static int completedExpeditionMissionTypes(ExpeditionCampaignState state) {
        return (int) ExpeditionConfigLoader.missions().stream()
                .filter(mission -> state.hasCompletedMission(mission.id()))
                .count();
    }

    /**
     * Counts configured victory key items the campaign holds, so the result never exceeds the
     * configured list's size. completedVictoryBosses works the same way for bosses.
     */
    private static int completedVictoryKeyItems(ExpeditionCampaignState state) {
        return (int) ExpeditionConfigLoader.runConfig().victoryKeyItemIds().stream()
                .filter(state::hasKeyItem)
                .count();
    }

    private static int completedVictoryBosses(ExpeditionCampaignState state) {
        return (int) ExpeditionConfigLoader.runConfig().victoryBossIds().stream()
                .filter(state::hasDefeatedBoss)
                .count();
    }

    /**
     * Shared suffix for the status texts: a ready text once victoryReached is true, and a continue
     * text until then.
     */
    private static String victoryState(InfiniteCardLanguage language, ExpeditionCampaignState state) {
        return InfiniteCardTexts.t(
                language,
                ExpeditionConfigLoader.runConfig().victoryReached(state)
                        ? "expedition.staging.victory.ready"
                        : "expedition.staging.victory.continue"
        );
    }

    /**
     * Arms the end confirmation: sets the deadline to now plus EXPEDITION_CONFIRM_TICKS, swaps the
     * used item for the confirm form, and warns whether ending now counts as victory or
     * retirement. Does nothing without a campaign.
     */
    private static void requestExpeditionEndConfirmation(class_3222 player, class_1268 hand) {
        ExpeditionCampaignState campaign = InfiniteCardServices.EXPEDITION_CAMPAIGNS.state(player.method_5667()).orElse(null);
        if (campaign == null) {
            return;
        }
        EXPEDITION_END_CONFIRM_UNTIL.put(player.method_5667(), player.method_5682().method_3780() + EXPEDITION_CONFIRM_TICKS);
        player.method_6122(hand, createExpeditionEndItem(
                campaign,
                InfiniteCardServices.LANGUAGES.language(player.method_5667()),
                true
        ));
        MessageBar.systemPlain(player, text(
                player,
                ExpeditionConfigLoader.runConfig().victoryReached(campaign)
                        ? "expedition.staging.end_warning_victory"
                        : "expedition.staging.end_warning_retire"
        ));
    }

    /**
     * Ends the campaign only inside the window. A late or never-armed use re-arms the confirmation
     * instead, putting the confirm item in the field_5808 hand rather than the hand that was used.
     */
    private static void confirmExpeditionEnd(class_3222 player) {
        int deadline = EXPEDITION_END_CONFIRM_UNTIL.getOrDefault(player.method_5667(), 0);
        if (deadline < player.method_5682().method_3780()) {
            requestExpeditionEndConfirmation(player, class_1268.field_5808);
            return;
        }
        EXPEDITION_END_CONFIRM_UNTIL.remove(player.method_5667());
        ExpeditionRuntime.endCampaign(player);
    }

    /**
     * Runs at the end of every server tick. It drops expired deadlines and re-syncs players who
     * are online, in expedition mode and outside an expedition run, so their end button returns to
     * its normal form.
     */
    private static void expireExpeditionEndConfirmations(MinecraftServer server) {
        int now = server.method_3780();
        // Iterates a copy of the key set because entries are removed inside the loop, which would
        // otherwise throw ConcurrentModificationException on the HashMap.
        for (UUID playerId : List.copyOf(EXPEDITION_END_CONFIRM_UNTIL.keySet())) {
            if (EXPEDITION_END_CONFIRM_UNTIL.getOrDefault(playerId, 0) >= now) {
                continue;
            }
            EXPEDITION_END_CONFIRM_UNTIL.remove(playerId);
            class_3222 player = server.method_3760().method_14602(playerId);
            // Players inside an expedition run are skipped, matching syncAdventureItems, which
            // returns early for them anyway.
            if (player != null && isExpeditionMode(player) && !ExpeditionRuntime.isActive(playerId)) {
                syncAdventureItems(player);
            }
        }
    }

    /**
     * Shows the first five entries joined with " | ". With 7 entries, indexes 0 to 4 are shown;
     * with 2, both are.
     */
    private static void showExpeditionLogs(class_3222 player) {
        List<String> logs = InfiniteCardServices.EXPEDITION_CAMPAIGNS.logs(player.method_5667());
        if (logs.isEmpty()) {
            MessageBar.systemPlain(player, text(player, "expedition.log.empty"));
            return;
        }
        MessageBar.systemPlain(player, String.join(" | ", logs.subList(0, Math.min(5, logs.size()))));
    }

    private static class_1799 createPvpInviteItem(class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        String opponent = selectedOpponentName(player, language);
        class_1799 stack = new class_1799(class_1802.field_8371);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "pvp.item.invite")).method_27692(class_124.field_1060));
        mark(stack, ROLE_PVP_INVITE);
        setLore(stack, InfiniteCardTexts.t(language, "pvp.item.invite_lore", opponent));
        return stack;
    }

    private static class_1799 createPvpDeckItem(class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        class_1799 stack = new class_1799(class_1802.field_8465);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "pvp.item.deck")).method_27692(class_124.field_1060));
        mark(stack, ROLE_PVP_DECK);
        setLore(stack, InfiniteCardTexts.t(language, "pvp.item.deck_lore"));
        return stack;
    }

    private static class_1799 createPvpOpponentItem(class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        String opponent = selectedOpponentName(player, language);
        class_1799 stack = new class_1799(class_1802.field_8575);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "pvp.item.opponent", opponent)).method_27692(class_124.field_1075));
        mark(stack, ROLE_PVP_OPPONENT);
        setLore(stack, InfiniteCardTexts.t(language, "pvp.item.opponent_lore"));
        return stack;
    }

    private static class_1799 createPvpRecordsItem(class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        int count = PvpRuntime.duels().matchRecords(player.method_5667()).size();
        class_1799 stack = new class_1799(class_1802.field_8674);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "pvp.item.records")).method_27692(class_124.field_1065));
        mark(stack, ROLE_PVP_RECORDS);
        setLore(stack, InfiniteCardTexts.t(language, "pvp.item.records_lore", count));
        return stack;
    }

    private static class_1799 createPvpCodexItem(class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        class_1799 stack = new class_1799(class_1802.field_8529);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "pvp.item.codex")).method_27692(class_124.field_1060));
        MobCodexNetworking.mark(stack);
        mark(stack, ROLE_MOB_CODEX);
        setLore(stack, InfiniteCardTexts.t(language, "pvp.item.codex_lore"));
        return stack;
    }

    /**
     * The status button's look follows a priority. A pending invite shows the cancel form.
     * Otherwise a PREPARING session shows the waiting form if this player is ready and the ready
     * form if not. Anything else keeps the default status form. The role is ROLE_PVP_STATUS in
     * every form, and handlePvpStatusItem decides the action.
     */
    private static class_1799 createPvpStatusItem(class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        class_1792 item = class_1802.field_19051;
        String nameKey = "pvp.item.status";
        String loreKey = "pvp.item.status_lore";
        class_124 color = class_124.field_1054;
        if (PvpRuntime.duels().hasPendingInvite(player.method_5667())) {
            item = class_1802.field_19058;
            nameKey = "pvp.item.cancel";
            loreKey = "pvp.item.cancel_lore";
            color = class_124.field_1061;
        } else {
            Optional<PvpDuelSession> session = PvpRuntime.duels().sessionFor(player.method_5667());
            if (session.isPresent() && session.get().status() == PvpDuelStatus.PREPARING) {
                if (session.get().player(player.method_5667()).ready()) {
                    item = class_1802.field_19048;
                    nameKey = "pvp.item.waiting";
                    loreKey = "pvp.item.waiting_lore";
                    color = class_124.field_1054;
                } else {
                    item = class_1802.field_19049;
                    nameKey = "pvp.item.ready";
                    loreKey = "pvp.item.ready_lore";
                    color = class_124.field_1060;
                }
            }
        }
        class_1799 stack = new class_1799(item);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, nameKey)).method_27692(color));
        mark(stack, ROLE_PVP_STATUS);
        setLore(stack, InfiniteCardTexts.t(language, loreKey));
        return stack;
    }

    private static class_1799 createPvpCancelItem(class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        class_1799 stack = new class_1799(class_1802.field_8077);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "pvp.item.cancel")).method_27692(class_124.field_1061));
        mark(stack, ROLE_PVP_CANCEL);
        setLore(stack, InfiniteCardTexts.t(language, "pvp.item.cancel_lore"));
        return stack;
    }

    /**
     * Status button action: cancels a pending invite when there is no session yet, marks the
     * player ready in a PREPARING session they haven't readied in, and otherwise prints the duel
     * description. A sync then redraws the button.
     */
    private static void handlePvpStatusItem(class_3222 player) {
        PvpDuelManager duels = PvpRuntime.duels();
        Optional<PvpDuelSession> session = duels.sessionFor(player.method_5667());
        if (duels.hasPendingInvite(player.method_5667()) && session.isEmpty()) {
            reportPvpAction(player, duels.cancel(player));
        } else if (session.isPresent()
                && session.get().status() == PvpDuelStatus.PREPARING
                && !session.get().player(player.method_5667()).ready()) {
            reportPvpAction(player, duels.ready(player));
        } else {
            MessageBar.systemPlain(player, duels.describe(player));
        }
        syncAdventureItems(player);
    }

    /**
     * Shows the settings hotbar and refuses during a battle or an active run. The first entry
     * saves all nine hotbar slots and the current mode. Entering again while already in settings
     * keeps that first backup, so the saved hotbar is never replaced by the settings buttons.
     */
    public static void enterSettingsMode(class_3222 player) {
        if (hasActiveAdventureState(player)) {
            player.method_7353(class_2561.method_43470(text(player, "settings.unavailable_run")).method_27692(class_124.field_1061), true);
            return;
        }

        if (!isSettingsMode(player)) {
            List<class_1799> backup = new ArrayList<>(HOTBAR_SIZE);
            for (int slot = 0; slot < HOTBAR_SIZE; slot++) {
                backup.add(player.method_31548().method_5438(slot).method_7972());
            }
            SETTINGS_HOTBAR_BACKUPS.put(player.method_5667(), backup);
            SETTINGS_HOTBAR_MODES.put(player.method_5667(), effectiveMode(player));
        }

        renderSettingsHotbar(player);
        player.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 0.6F, 1.1F);
        player.method_7353(class_2561.method_43470(text(player, "settings.hotbar.entered")).method_27692(class_124.field_1075), true);
    }

    /**
     * Wipes slots 0 to 8 and then lays out buttons for the mode captured at entry, falling back to
     * the current mode. Adventure gets difficulty, BGM, language and hints in slots 0-3; other
     * modes leave out difficulty and use slots 0-2. Slot 8 is always the exit button.
     */
    private static void renderSettingsHotbar(class_3222 player) {
        for (int slot = 0; slot < HOTBAR_SIZE; slot++) {
            player.method_31548().method_5447(slot, class_1799.field_8037);
        }

        CardGameMode mode = SETTINGS_HOTBAR_MODES.getOrDefault(player.method_5667(), effectiveMode(player));
        if (mode == CardGameMode.ADVENTURE) {
            player.method_31548().method_5447(0, createDifficultySettingItem(player));
            player.method_31548().method_5447(1, createBgmSettingItem(player));
            player.method_31548().method_5447(2, createLanguageSettingItem(player));
            player.method_31548().method_5447(3, createGuideHintsSettingItem(player));
        } else {
            player.method_31548().method_5447(0, createBgmSettingItem(player));
            player.method_31548().method_5447(1, createLanguageSettingItem(player));
            player.method_31548().method_5447(2, createGuideHintsSettingItem(player));
        }
        player.method_31548().method_5447(8, createExitSettingsItem(player));
    }

    /**
     * Refused when server config locks difficulty selection. Otherwise the difficulty is cycled
     * and the hotbar redrawn, so the difficulty button shows the new value.
     */
    private static void cycleSettingsDifficulty(class_3222 player) {
        if (!InfiniteCardServices.SETTINGS.difficultySelectionAllowed()) {
            player.method_7353(class_2561.method_43470("Difficulty selection is locked by server config.").method_27692(class_124.field_1061), true);
            return;
        }

        RunDifficulty difficulty = InfiniteCardServices.SETTINGS.cycleDifficulty(player.method_5667());
        renderSettingsHotbar(player);
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        player.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 0.6F, 1.25F);
        player.method_7353(class_2561.method_43470(InfiniteCardTexts.t(language, "settings.difficulty_changed", InfiniteCardTexts.difficultyName(language, difficulty))).method_27692(class_124.field_1065), true);
    }

    /**
     * Refused when server config locks the toggle. After toggling, music is stopped when BGM turns
     * off, and playMapIfReady is tried when it turns on. The hotbar is redrawn before the
     * feedback.
     */
    private static void toggleSettingsBgm(class_3222 player) {
        if (!InfiniteCardServices.SETTINGS.bgmToggleAllowed()) {
            player.method_7353(class_2561.method_43470("BGM toggle is locked by server config.").method_27692(class_124.field_1061), true);
            return;
        }

        boolean enabled = InfiniteCardServices.SETTINGS.toggleBgm(player.method_5667());
        if (!enabled) {
            InfiniteCardMusicManager.stopMusic(player);
        } else {
            InfiniteCardMusicManager.playMapIfReady(player);
        }
        renderSettingsHotbar(player);
        player.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 0.6F, enabled ? 1.25F : 0.8F);
        player.method_7353(class_2561.method_43470(text(player, enabled ? "settings.bgm_enabled" : "settings.bgm_disabled")).method_27692(class_124.field_1075), true);
    }

    /**
     * Flips between ZH_CN and EN_US; any other current language goes to ZH_CN. The feedback text
     * is already in the new language.
     */
    private static void toggleSettingsLanguage(class_3222 player) {
        InfiniteCardLanguage current = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        InfiniteCardLanguage next = current == InfiniteCardLanguage.ZH_CN ? InfiniteCardLanguage.EN_US : InfiniteCardLanguage.ZH_CN;
        InfiniteCardNetworking.setPlayerLanguage(player, next);
        player.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 0.6F, 1.1F);
        player.method_7353(class_2561.method_43470(InfiniteCardTexts.t(next, "settings.language_changed", next.displayName())).method_27692(class_124.field_1075), true);
    }

    /**
     * Flips the guide hint setting and redraws the hotbar. The feedback uses a different pitch and
     * color for on and off.
     */
    private static void toggleSettingsGuideHints(class_3222 player) {
        boolean enabled = InfiniteCardServices.SETTINGS.toggleGuideHints(player.method_5667());
        renderSettingsHotbar(player);
        player.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 0.6F, enabled ? 1.2F : 0.85F);
        player.method_7353(class_2561.method_43470(text(player,
                enabled ? "settings.guide_hints_enabled" : "settings.guide_hints_disabled"))
                .method_27692(enabled ? class_124.field_1075 : class_124.field_1080), true);
    }

    /**
     * Switching mode is refused while a run or battle, a PvP engagement, an expedition run or
     * campaign, or a siege engagement exists. Switching into EXPEDITION clears the formal
     * expedition cards before the new mode is saved.
     */
    private static void toggleSettingsMode(class_3222 player) {
        if (hasActiveAdventureState(player)
                || PvpRuntime.isEngaged(player.method_5667())
                || ExpeditionRuntime.isActive(player.method_5667())
                || InfiniteCardServices.EXPEDITION_CAMPAIGNS.state(player.method_5667()).isPresent()
                || SiegeRuntime.isEngaged(player.method_5667())) {
            player.method_7353(class_2561.method_43470(text(player, "settings.mode_busy")).method_27692(class_124.field_1061), true);
            return;
        }
        CardGameMode current = effectiveMode(player);
        CardGameMode next = current.toggled();
        if (next == CardGameMode.EXPEDITION) {
            InfiniteCardServices.EXPEDITION_STORAGE.clearFormalCards(player.method_5667());
        }
        InfiniteCardServices.SETTINGS.setMode(player.method_5667(), next);
        // The settings hotbar backup is dropped so the next sync renders the new mode's items.
        SETTINGS_HOTBAR_BACKUPS.remove(player.method_5667());
        SETTINGS_HOTBAR_MODES.remove(player.method_5667());
        player.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 0.7F, 1.15F);
        MessageBar.systemPlain(player, text(player, "settings.mode_changed", modeName(player, next)));
        syncAdventureItems(player);
    }

    /**
     * Leaves settings. With no backup, for example after it was discarded, it falls back to a full
     * sync. Otherwise the saved hotbar is put back and its role items are refreshed.
     */
    private static void exitSettingsMode(class_3222 player) {
        List<class_1799> backup = SETTINGS_HOTBAR_BACKUPS.remove(player.method_5667());
        SETTINGS_HOTBAR_MODES.remove(player.method_5667());
        if (backup == null) {
            syncAdventureItems(player);
            return;
        }
        restoreSettingsHotbar(player, backup);
        refreshRestoredAdventureHotbar(player);
        player.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 0.6F, 0.95F);
        player.method_7353(class_2561.method_43470(text(player, "settings.hotbar.exited")).method_27692(class_124.field_1080), true);
    }

    /**
     * Restored hotbar stacks can be stale, so each role item is recreated from the current state
     * in its own slot. Outside adventure mode a full sync is used instead.
     */
    private static void refreshRestoredAdventureHotbar(class_3222 player) {
        if (effectiveMode(player) != CardGameMode.ADVENTURE) {
            syncAdventureItems(player);
            return;
        }
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        Optional<RunState> run = InfiniteCardServices.RUNS.getRun(player.method_5667());
        for (int slot = 0; slot < HOTBAR_SIZE; slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            String role = role(stack);
            switch (role) {
                case ROLE_RUN_MAP -> player.method_31548().method_5447(slot, createRunMap(player));
                case ROLE_TUTORIAL -> {
                    if (shouldShowTutorialItem(player)) {
                        player.method_31548().method_5447(slot, createTutorialItem(player));
                    } else {
                        player.method_31548().method_5447(slot, class_1799.field_8037);
                    }
                }
                case ROLE_SETTINGS -> player.method_31548().method_5447(slot, createSettingsItem(player));
                case ROLE_SETTINGS_MODE -> player.method_31548().method_5447(slot, createModeSettingItem(player));
                // A node choice is recreated only if the run still has a node with the stored id.
                case ROLE_NODE_CHOICE -> {
                    Optional<AdventureNode> restoredNode = run.flatMap(value -> value.node(nodeId(stack)));
                    if (restoredNode.isPresent()) {
                        player.method_31548().method_5447(slot, createNodeChoice(restoredNode.get(), language));
                    }
                }
                // A pending abandon confirm reverts to the plain abandon button.
                case ROLE_ABANDON, ROLE_ABANDON_CONFIRM -> player.method_31548().method_5447(slot, createAbandonItem(language));
                case ROLE_GUIDE_BOOK -> player.method_31548().method_5447(slot, createGuideBook(player));
                case ROLE_CARD_POOL -> player.method_31548().method_5447(slot,
                        isCompetitiveMode(player) ? createPvpWarehouseItem(player) : createCardPoolBook(player));
                case ROLE_PVP_DECK -> player.method_31548().method_5447(slot, createPvpDeckItem(player));
                case ROLE_MOB_CODEX -> player.method_31548().method_5447(slot,
                        isCompetitiveMode(player)
                                ? createPvpCodexItem(player)
                                : MobCodexItems.createOpener(ROLE_KEY, ROLE_MOB_CODEX, language));
                // Shop, rest, reward, collection and event buttons depend on run data that can't
                // be rebuilt slot by slot, so they trigger a full sync instead.
                case ROLE_SHOP_OFFER, ROLE_SHOP_EXIT, ROLE_REST_CHOICE,
                        ROLE_REWARD_CHOICE, ROLE_COLLECTION_REWARD_CHOICE,
                        ROLE_COLLECTION_PENDING_CARD, ROLE_COLLECTION_SEAL_APPLY, ROLE_COLLECTION_SEAL_SKIP,
                        ROLE_EVENT_CHOICE -> syncAdventureItems(player);
                default -> {
                }
            }
        }
        refreshLocalizedCardNames(player);
    }

    private static class_1799 createDifficultySettingItem(class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        RunDifficulty difficulty = InfiniteCardServices.SETTINGS.difficulty(player.method_5667());
        class_1799 stack = new class_1799(difficultyItem(difficulty));
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "settings.hotbar.difficulty", InfiniteCardTexts.difficultyName(language, difficulty))).method_27692(difficultyColor(difficulty)));
        // Four lines joined with "\n", which setLore turns into separate lore lines.
        String lore = InfiniteCardTexts.difficultyDescription(language, difficulty)
                + "\n" + InfiniteCardTexts.t(language, "settings.target_clear", Math.round(difficulty.targetClearRate() * 100.0D))
                + "\n" + InfiniteCardTexts.t(language, "settings.start_pressure", difficulty.startingPressure())
                + "\n" + InfiniteCardTexts.t(language, "settings.hotbar.difficulty_lore");
        setLore(stack, lore);
        mark(stack, ROLE_SETTINGS_DIFFICULTY);
        return stack;
    }

    private static class_1799 createBgmSettingItem(class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        boolean enabled = InfiniteCardServices.SETTINGS.bgmEnabled(player.method_5667());
        class_1799 stack = new class_1799(enabled ? class_1802.field_8643 : class_1802.field_8077);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, enabled ? "settings.bgm.on" : "settings.bgm.off")).method_27692(enabled ? class_124.field_1060 : class_124.field_1061));
        setLore(stack, InfiniteCardTexts.t(language, "settings.bgm.description") + "\n" + InfiniteCardTexts.t(language, "settings.hotbar.bgm_lore"));
        mark(stack, ROLE_SETTINGS_BGM);
        return stack;
    }

    private static class_1799 createLanguageSettingItem(class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        class_1799 stack = new class_1799(class_1802.field_18674);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "settings.hotbar.language", language.displayName())).method_27692(class_124.field_1075));
        setLore(stack, InfiniteCardTexts.t(language, "settings.hotbar.language_lore"));
        mark(stack, ROLE_SETTINGS_LANGUAGE);
        return stack;
    }

    private static class_1799 createGuideHintsSettingItem(class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        boolean enabled = InfiniteCardServices.SETTINGS.guideHintsEnabled(player.method_5667());
        class_1799 stack = new class_1799(enabled ? class_1802.field_8361 : class_1802.field_8298);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "settings.hotbar.guide_hints",
                        InfiniteCardTexts.t(language, enabled ? "settings.on" : "settings.off")))
                .method_27692(enabled ? class_124.field_1075 : class_124.field_1080));
        setLore(stack, InfiniteCardTexts.t(language, "settings.guide_hints.description") + "\n"
                + InfiniteCardTexts.t(language, "settings.hotbar.guide_hints_lore"));
        mark(stack, ROLE_SETTINGS_GUIDE_HINTS);
        return stack;
    }

    /**
     * Mode switch button: the name and color show the current mode, and the lore names the mode
     * that toggled() would switch to.
     */
    private static class_1799 createModeSettingItem(class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        CardGameMode mode = effectiveMode(player);
        CardGameMode next = mode.toggled();
        class_1799 stack = new class_1799(class_1802.field_8557);
        // Switch expressions over enums here and in the helpers below list every constant without
        // a default. Adding a CardGameMode, RunDifficulty, RestChoiceType or AdventureNodeType
        // value therefore fails to compile until a case is added.
        class_124 color = switch (mode) {
            case ADVENTURE -> class_124.field_1065;
            case COMPETITIVE -> class_124.field_1061;
            case EXPEDITION -> class_124.field_1060;
            case SIEGE -> class_124.field_1077;
        };
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "settings.hotbar.mode", modeName(player, mode))).method_27692(color));
        setLore(stack, InfiniteCardTexts.t(language, "settings.hotbar.mode_lore", modeName(player, next)));
        mark(stack, ROLE_SETTINGS_MODE);
        return stack;
    }

    private static class_1799 createExitSettingsItem(class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        class_1799 stack = new class_1799(class_1802.field_8691);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "settings.hotbar.exit")).method_27692(class_124.field_1080));
        setLore(stack, InfiniteCardTexts.t(language, "settings.hotbar.exit_lore"));
        mark(stack, ROLE_SETTINGS_EXIT);
        return stack;
    }

    private static class_1792 difficultyItem(RunDifficulty difficulty) {
        return switch (difficulty) {
            case NEWCOMER -> class_1802.field_8131;
            case INTERN -> class_1802.field_8192;
            case VETERAN -> class_1802.field_8264;
        };
    }

    private static class_124 difficultyColor(RunDifficulty difficulty) {
        return switch (difficulty) {
            case NEWCOMER -> class_124.field_1060;
            case INTERN -> class_124.field_1054;
            case VETERAN -> class_124.field_1061;
        };
    }

    /**
     * Picks run map lore by status in this order. Terminal statuses show the ended text with the
     * status name, and anything else, such as MAP or SHOP, shows the refresh text. An EVENT
     * without an event id shows "?" as its name.
     */
    private static String runMapLore(RunState run) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(run.playerId());
        if (run.status() == RunStatus.IN_BATTLE) {
            return InfiniteCardTexts.t(language, "lore.run.battle");
        }
        if (run.status() == RunStatus.REWARD) {
            return InfiniteCardTexts.t(language, "lore.run.reward");
        }
        if (run.status() == RunStatus.COLLECTION_REWARD) {
            return InfiniteCardTexts.t(language, "lore.run.collection_reward");
        }
        if (run.status() == RunStatus.COLLECTION_SEAL) {
            return InfiniteCardTexts.t(language, "lore.run.collection_seal");
        }
        if (run.status() == RunStatus.REST) {
            return InfiniteCardTexts.t(language, "lore.run.rest");
        }
        if (run.status() == RunStatus.EVENT) {
            return run.activeEventId()
                    .map(eventId -> InfiniteCardTexts.t(language, "lore.run.event", InfiniteCardTexts.runEventName(language, eventId)))
                    .orElse(InfiniteCardTexts.t(language, "lore.run.event", "?"));
        }
        if (isTerminal(run)) {
            return InfiniteCardTexts.t(language, "lore.run.ended", InfiniteCardTexts.runStatusName(language, run.status()));
        }
        return InfiniteCardTexts.t(language, "lore.run.refresh");
    }

    /**
     * Node button. The node id is stored under NODE_ID_KEY and read back by nodeId when the button
     * is used.
     */
    private static class_1799 createNodeChoice(AdventureNode node, InfiniteCardLanguage language) {
        class_1799 stack = new class_1799(class_1802.field_8407);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(
                language,
                "item.node_choice",
                InfiniteCardTexts.nodeTypeName(language, node.type()),
                InfiniteCardTexts.nodeTitle(language, node.type(), node.theme())
        )).method_27692(colorFor(node)));
        mark(stack, ROLE_NODE_CHOICE);
        stack.method_7948().method_10569(NODE_ID_KEY, node.id());
        setLore(stack, InfiniteCardTexts.t(
                language,
                "lore.node",
                InfiniteCardTexts.themeName(language, node.theme()),
                InfiniteCardTexts.nodeDescription(language, node.type(), node.theme())
        ));
        return stack;
    }

    private static class_1799 createAbandonItem(InfiniteCardLanguage language) {
        class_1799 stack = new class_1799(class_1802.field_8077);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "item.abandon_run")).method_27692(class_124.field_1061));
        mark(stack, ROLE_ABANDON);
        setLore(stack, InfiniteCardTexts.t(language, "lore.abandon"));
        return stack;
    }

    /**
     * Confirm form of the abandon button. It is created only in requestAbandonConfirmation, where
     * it replaces the held item.
     */
    private static class_1799 createAbandonConfirmItem(InfiniteCardLanguage language) {
        class_1799 stack = new class_1799(class_1802.field_8197);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "item.abandon_run_confirm"))
                .method_27695(class_124.field_1079, class_124.field_1067));
        mark(stack, ROLE_ABANDON_CONFIRM);
        setLore(stack, InfiniteCardTexts.t(language, "lore.abandon_confirm"));
        return stack;
    }

    /**
     * Shop offers are card stacks tagged with their offer id. The name takes the first color when
     * the current gold covers the price, so gold 50 against price 50 counts as affordable.
     */
    private static class_1799 createShopOffer(ShopOffer offer, InfiniteCardLanguage language, int gold) {
        class_1799 stack = CardStackData.createStack(offer.card(), 1, language);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(
                language,
                "shop.offer_name",
                InfiniteCardTexts.cardName(language, offer.card().id()),
                offer.price()
        )).method_27692(gold >= offer.price() ? class_124.field_1065 : class_124.field_1061));
        mark(stack, ROLE_SHOP_OFFER);
        stack.method_7948().method_10569(SHOP_OFFER_ID_KEY, offer.id());
        setLore(stack, InfiniteCardTexts.t(
                language,
                "shop.offer_lore",
                offer.price(),
                gold,
                offer.card().attack(),
                offer.card().health()
        ));
        return stack;
    }

    private static class_1799 createShopExit(InfiniteCardLanguage language, int gold) {
        class_1799 stack = new class_1799(class_1802.field_8691);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "shop.exit")).method_27692(class_124.field_1080));
        mark(stack, ROLE_SHOP_EXIT);
        setLore(stack, InfiniteCardTexts.t(language, "shop.exit_lore", gold));
        return stack;
    }

    /**
     * Rest buttons build their text keys from the lowercased type name: SUPPLY gives
     * "rest.choice.supply.name" and "rest.choice.supply.lore". TRIM lore gets only the gold
     * argument, because its detail is empty.
     */
    private static class_1799 createRestChoice(RestChoice choice, InfiniteCardLanguage language, int gold) {
        class_1799 stack = new class_1799(restChoiceItem(choice.type()));
        String nameKey = "rest.choice." + choice.type().name().toLowerCase(Locale.ROOT) + ".name";
        String loreKey = "rest.choice." + choice.type().name().toLowerCase(Locale.ROOT) + ".lore";
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, nameKey, restChoiceDetail(choice, language)))
                .method_27692(restChoiceColor(choice.type())));
        mark(stack, ROLE_REST_CHOICE);
        stack.method_7948().method_10569(REST_CHOICE_ID_KEY, choice.id());
        if (choice.type() == RestChoiceType.TRIM) {
            setLore(stack, InfiniteCardTexts.t(language, loreKey, gold));
        } else {
            setLore(stack, InfiniteCardTexts.t(language, loreKey, restChoiceDetail(choice, language), gold));
        }
        return stack;
    }

    private static class_1792 restChoiceItem(RestChoiceType type) {
        return switch (type) {
            case SUPPLY -> class_1802.field_8687;
            case RECRUIT -> class_1802.field_8448;
            case TRIM -> class_1802.field_8868;
        };
    }

    private static class_124 restChoiceColor(RestChoiceType type) {
        return switch (type) {
            case SUPPLY -> class_124.field_1065;
            case RECRUIT -> class_124.field_1060;
            case TRIM -> class_124.field_1075;
        };
    }

    /**
     * Detail argument: the gold amount for SUPPLY, the card name for RECRUIT, and an empty string
     * for TRIM.
     */
    private static String restChoiceDetail(RestChoice choice, InfiniteCardLanguage language) {
        return switch (choice.type()) {
            case SUPPLY -> String.valueOf(choice.gold());
            case RECRUIT -> InfiniteCardTexts.cardName(language, choice.card().id());
            case TRIM -> "";
        };
    }

    /**
     * Reward buttons show a 1-based number but store the 0-based index. Index 0 reads "1" on the
     * item and sends 0 back when used.
     */
    private static class_1799 createRewardChoice(CardDefinition card, int index, InfiniteCardLanguage language, int gold) {
        class_1799 stack = CardStackData.createStack(card, 1, language);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(
                language,
                "reward.choice_name",
                index + 1,
                InfiniteCardTexts.cardName(language, card.id())
        )).method_27692(class_124.field_1065));
        mark(stack, ROLE_REWARD_CHOICE);
        stack.method_7948().method_10569(REWARD_CHOICE_INDEX_KEY, index);
        setLore(stack, InfiniteCardTexts.t(
                language,
                "reward.choice_lore",
                card.attack(),
                card.health(),
                gold
        ));
        return stack;
    }

    private static class_1799 createCollectionRewardChoice(
            class_3222 player,
            CardDefinition card,
            CardFinish finish,
            int index,
            InfiniteCardLanguage language
    ) {
        class_1799 stack = CardStackData.createStack(card, 1, language, finish);
        int copies = InfiniteCardServices.WAREHOUSE.count(player.method_5667(), card.id());
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(
                language,
                "warehouse.choice_name",
                index + 1,
                InfiniteCardTexts.cardName(language, card.id())
        )).method_27692(class_124.field_1076));
        mark(stack, ROLE_COLLECTION_REWARD_CHOICE);
        stack.method_7948().method_10569(COLLECTION_REWARD_CHOICE_INDEX_KEY, index);
        setLore(stack, InfiniteCardTexts.t(
                language,
                "warehouse.choice_lore",
                card.attack(),
                card.health(),
                copies
        ));
        return stack;
    }

    /**
     * Shows the card waiting for its seal, with the finish it will be stored with. Using it only
     * prints a hint.
     */
    private static class_1799 createCollectionPendingCard(CardDefinition card, CardFinish finish, InfiniteCardLanguage language) {
        class_1799 stack = CardStackData.createStack(card, 1, language, finish);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(
                language,
                "warehouse.pending_card_name",
                InfiniteCardTexts.cardName(language, card.id())
        )).method_27692(class_124.field_1076));
        mark(stack, ROLE_COLLECTION_PENDING_CARD);
        setLore(stack, InfiniteCardTexts.t(language, "warehouse.pending_card_lore"));
        return stack;
    }

    private static class_1799 createCollectionSealApply(InfiniteCardLanguage language) {
        class_1799 stack = new class_1799(class_1802.field_8264);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "warehouse.seal_apply_name")).method_27692(class_124.field_1061));
        mark(stack, ROLE_COLLECTION_SEAL_APPLY);
        setLore(stack, InfiniteCardTexts.t(language, "warehouse.seal_apply_lore"));
        return stack;
    }

    private static class_1799 createCollectionSealSkip(InfiniteCardLanguage language) {
        class_1799 stack = new class_1799(class_1802.field_8106);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "warehouse.seal_skip_name")).method_27692(class_124.field_1065));
        mark(stack, ROLE_COLLECTION_SEAL_SKIP);
        setLore(stack, InfiniteCardTexts.t(language, "warehouse.seal_skip_lore"));
        return stack;
    }

    /**
     * Event buttons take their icon, name and lore keys from RunEventResolver's option view. The
     * stored value is the enum name, "A" or "B", which eventChoice parses.
     */
    private static class_1799 createEventChoice(RunState run, RunEventId eventId, RunEventChoice choice, InfiniteCardLanguage language) {
        RunEventOptionView option = RunEventResolver.optionView(run, choice);
        class_1799 stack = new class_1799(eventChoiceItem(option.itemKey()));
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, option.nameKey()))
                .method_27692(choice == RunEventChoice.A ? class_124.field_1060 : class_124.field_1065));
        mark(stack, ROLE_EVENT_CHOICE);
        stack.method_7948().method_10582(EVENT_CHOICE_KEY, choice.name());
        setLore(stack, InfiniteCardTexts.runEventDescription(language, eventId)
                + "\n\n" + InfiniteCardTexts.t(language, option.loreKey())
                + "\n" + InfiniteCardTexts.t(language, "event.choice_hint"));
        return stack;
    }

    /**
     * Maps item keys from the option view to items. A null key is turned into "" first, so null
     * and unknown keys both get the default item.
     */
    private static class_1792 eventChoiceItem(String itemKey) {
        return switch (itemKey == null ? "" : itemKey) {
            case "golden_sword" -> class_1802.field_8845;
            case "iron_sword" -> class_1802.field_8371;
            case "iron_axe" -> class_1802.field_8475;
            case "emerald" -> class_1802.field_8687;
            case "gold_ingot" -> class_1802.field_8695;
            case "tnt" -> class_1802.field_8626;
            case "fire_charge" -> class_1802.field_8814;
            case "blaze_powder" -> class_1802.field_8183;
            case "hay_block" -> class_1802.field_17528;
            case "sand" -> class_1802.field_8858;
            case "lily_pad" -> class_1802.field_17524;
            case "slime_ball" -> class_1802.field_8777;
            case "name_tag" -> class_1802.field_8448;
            case "prismarine_shard" -> class_1802.field_8662;
            case "soul_lantern" -> class_1802.field_22016;
            case "chest_minecart" -> class_1802.field_8388;
            default -> class_1802.field_8407;
        };
    }

    /**
     * Choice handlers below share a pattern: call the run service, play a sound, show the returned
     * message, re-sync the items, and resume map music when the run is back in MAP status.
     */
    private static void chooseBattleReward(class_3222 player, int index) {
        String message = InfiniteCardServices.RUNS.chooseBattleReward(player.method_5667(), index);
        player.method_17356(class_3417.field_14627, class_3419.field_15248, 0.8F, 1.25F);
        MessageBar.reward(player, message);
        syncAdventureItems(player);
        InfiniteCardServices.RUNS.getRun(player.method_5667())
                .filter(value -> value.status() == RunStatus.MAP)
                .ifPresent(value -> InfiniteCardMusicManager.playMapIfReady(player));
    }

    /**
     * Also sends a wax seal guide hint, and pushes run state through InfiniteCardNetworking after
     * the sync.
     */
    private static void chooseCollectionReward(class_3222 player, int index) {
        String message = InfiniteCardServices.RUNS.chooseCollectionReward(player.method_5667(), index);
        player.method_17356(class_3417.field_17481, class_3419.field_15248, 0.75F, 1.12F);
        MessageBar.reward(player, message);
        MessageBar.guideHint(player, "run.wax_seals", "wax_seals", text(player, "guide_hint.wax_seals"));
        syncAdventureItems(player);
        InfiniteCardNetworking.syncRunState(player);
    }

    private static void showPreparedCollectionRewardHint(class_3222 player) {
        MessageBar.reward(player, text(player, "warehouse.pending_card_hint"));
    }

    /**
     * Opens seal placement for the pending reward, passing the card id, difficulty name and
     * finish. Without a run or a pending reward it reports that sealing isn't open and re-syncs.
     */
    private static void openPreparedCollectionSealPlacement(class_3222 player) {
        RunState run = InfiniteCardServices.RUNS.getRun(player.method_5667()).orElse(null);
        Optional<CardDefinition> reward = InfiniteCardServices.RUNS.pendingCollectionReward(player.method_5667());
        if (run == null || reward.isEmpty()) {
            MessageBar.reward(player, text(player, "warehouse.seal_not_open"));
            syncAdventureItems(player);
            return;
        }
        player.method_17356(class_3417.field_17481, class_3419.field_15248, 0.65F, 0.92F);
        InfiniteCardNetworking.openWaxSealPlacement(
                player,
                reward.get().id(),
                run.difficulty().name(),
                run.pendingCollectionRewardFinish()
        );
    }

    private static void storePreparedCollectionReward(class_3222 player, boolean sealed) {
        storePreparedCollectionReward(player, sealed, WarehouseSealPlacement.defaultPlacement());
    }

    /**
     * Public entry for a placement chosen elsewhere; the reward is always stored as sealed.
     */
    public static void storePreparedCollectionReward(class_3222 player, WarehouseSealPlacement placement) {
        storePreparedCollectionReward(player, true, placement);
    }

    /**
     * The finish is read before storing, so the seal sound uses the finish the pending reward had,
     * or STANDARD when there is no run. Sealed stores pass the placement; skips call the overload
     * with false.
     */
    private static void storePreparedCollectionReward(
            class_3222 player,
            boolean sealed,
            WarehouseSealPlacement placement
    ) {
        CardFinish finish = InfiniteCardServices.RUNS.getRun(player.method_5667())
                .map(RunState::pendingCollectionRewardFinish)
                .orElse(CardFinish.STANDARD);
        String message = sealed
                ? InfiniteCardServices.RUNS.storePreparedCollectionReward(player.method_5667(), placement)
                : InfiniteCardServices.RUNS.storePreparedCollectionReward(player.method_5667(), false);
        if (sealed) {
            AdventureCardPackSounds.sealApplied(player, finish);
        } else {
            player.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 0.6F, 1.05F);
        }
        MessageBar.reward(player, message);
        syncAdventureItems(player);
        InfiniteCardNetworking.syncRunState(player);
    }

    private static void chooseRunEventOption(class_3222 player, RunEventChoice choice) {
        String message = InfiniteCardServices.RUNS.chooseRunEventOption(player.method_5667(), choice);
        player.method_17356(class_3417.field_14627, class_3419.field_15248, 0.75F, choice == RunEventChoice.A ? 1.15F : 1.3F);
        MessageBar.event(player, message);
        syncAdventureItems(player);
        InfiniteCardServices.RUNS.getRun(player.method_5667())
                .filter(value -> value.status() == RunStatus.MAP)
                .ifPresent(value -> InfiniteCardMusicManager.playMapIfReady(player));
    }

    private static void chooseRestOption(class_3222 player, int choiceId) {
        String message = InfiniteCardServices.RUNS.chooseRestOption(player.method_5667(), choiceId);
        player.method_17356(class_3417.field_23116, class_3419.field_15248, 0.6F, 1.2F);
        MessageBar.rest(player, message);
        syncAdventureItems(player);
        InfiniteCardServices.RUNS.getRun(player.method_5667())
                .filter(value -> value.status() == RunStatus.MAP)
                .ifPresent(value -> InfiniteCardMusicManager.playMapIfReady(player));
    }

    private static void buyShopOffer(class_3222 player, int offerId) {
        String message = InfiniteCardServices.RUNS.buyShopOffer(player.method_5667(), offerId);
        player.method_17356(class_3417.field_14627, class_3419.field_15248, 0.7F, 1.3F);
        // Leaves map music alone, unlike the other choice handlers.
        MessageBar.shop(player, message);
        syncAdventureItems(player);
    }

    private static void leaveShop(class_3222 player) {
        String message = InfiniteCardServices.RUNS.leaveShop(player.method_5667());
        player.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 0.6F, 0.9F);
        MessageBar.shop(player, message);
        syncAdventureItems(player);
        InfiniteCardServices.RUNS.getRun(player.method_5667())
                .filter(value -> value.status() == RunStatus.MAP)
                .ifPresent(value -> InfiniteCardMusicManager.playMapIfReady(player));
    }

    /**
     * Refreshes card presentation in the player's language across the whole inventory. Empty and
     * role-marked stacks are skipped, so menu items keep the names their create methods gave them.
     */
    public static void refreshLocalizedCardNames(class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (stack.method_7960() || !role(stack).isBlank()) {
                continue;
            }
            CardStackData.refreshPresentation(stack, language);
        }
    }

    /**
     * Looks up a text key in the player's language with format arguments; most player-facing
     * strings here go through it.
     */
    private static String text(class_3222 player, String key, Object... args) {
        return InfiniteCardTexts.t(InfiniteCardServices.LANGUAGES.language(player.method_5667()), key, args);
    }

    /**
     * Mission display name: the translation when one exists, else the configured name, else the
     * raw id. A result equal to the key counts as untranslated, for example
     * "expedition.mission.x.name" coming back unchanged.
     */
    private static String missionName(InfiniteCardLanguage language, String missionId) {
        ExpeditionMissionConfig mission = ExpeditionConfigLoader.mission(missionId).orElse(null);
        String key = "expedition.mission." + missionId + ".name";
        String translated = InfiniteCardTexts.t(language, key);
        if (!translated.equals(key)) {
            return translated;
        }
        return mission == null ? missionId : mission.name();
    }

    /**
     * Resolves an item id string through the registry. It falls back when method_12829 returns
     * null or the registry has no entry for the id.
     */
    private static class_1792 expeditionItem(String itemId, class_1792 fallback) {
        class_2960 id = class_2960.method_12829(itemId);
        return id == null ? fallback : class_7923.field_41178.method_17966(id).orElse(fallback);
    }

    private static class_124 colorFor(AdventureNode node) {
        return switch (node.type()) {
            case BATTLE -> class_124.field_1061;
            case ELITE -> class_124.field_1079;
            case BOSS -> class_124.field_1064;
            case REST -> class_124.field_1060;
            case EVENT -> class_124.field_1075;
            case START -> class_124.field_1065;
        };
    }

    /**
     * Each role item is also locked, which is how captureRuntimeInventoryBeforeDeath and the
     * respawn restore find them.
     */
    private static void mark(class_1799 stack, String role) {
        stack.method_7948().method_10582(ROLE_KEY, role);
        InventoryItemLock.lock(stack);
    }

    /**
     * Replaces the display Lore list with one entry per "\n"-separated line, all with the same
     * formatting. "a\n\nb" gives three lines, but String.split drops trailing empty parts, so
     * "a\n" gives one.
     */
    public static void setLore(class_1799 stack, String lore) {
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
     * Falls back to method_7328 when method_7394 reports that the stack wasn't inserted.
     */
    private static void giveOrDrop(class_3222 player, class_1799 stack) {
        boolean inserted = player.method_31548().method_7394(stack);
        if (!inserted) {
            player.method_7328(stack, false);
        }
    }

    private static void removeBattleItemsIfNotInBattle(class_3222 player) {
        if (!isInBattle(player)) {
            removeBattleItems(player);
        }
    }

    /**
     * Settings mode is defined only by a saved backup existing for the player.
     */
    private static boolean isSettingsMode(class_3222 player) {
        return SETTINGS_HOTBAR_BACKUPS.containsKey(player.method_5667());
    }

    private static void discardSettingsMode(class_3222 player) {
        SETTINGS_HOTBAR_BACKUPS.remove(player.method_5667());
        SETTINGS_HOTBAR_MODES.remove(player.method_5667());
    }

    /**
     * Writes the method_7972 result of each backup entry into slots 0-8. A shorter backup leaves
     * the remaining slots empty: with 5 entries, slots 5 to 8 are cleared.
     */
    private static void restoreSettingsHotbar(class_3222 player, List<class_1799> backup) {
        for (int slot = 0; slot < HOTBAR_SIZE; slot++) {
            class_1799 stack = slot < backup.size() ? backup.get(slot).method_7972() : class_1799.field_8037;
            player.method_31548().method_5447(slot, stack);
        }
    }

    /**
     * The player counts as in battle if any one holds: an ONGOING battle, a run in IN_BATTLE
     * status, or a PvP battle.
     */
    private static boolean isInBattle(class_3222 player) {
        boolean battleActive = InfiniteCardServices.BATTLES.getBattle(player.method_5667())
                .map(battle -> battle.outcome() == BattleOutcome.ONGOING)
                .orElse(false);
        boolean runBattleActive = InfiniteCardServices.RUNS.getRun(player.method_5667())
                .map(run -> run.status() == RunStatus.IN_BATTLE)
                .orElse(false);
        return battleActive || runBattleActive || PvpRuntime.isInBattle(player.method_5667());
    }

    /**
     * Used to refuse settings and mode changes while a battle or an active run exists.
     */
    private static boolean hasActiveAdventureState(class_3222 player) {
        return isInBattle(player)
                || InfiniteCardServices.RUNS.getRun(player.method_5667())
                .map(AdventureInventoryManager::isActive)
                .orElse(false);
    }

    private static CardGameMode effectiveMode(class_3222 player) {
        return InfiniteCardServices.SETTINGS.mode(player.method_5667());
    }

    private static boolean isCompetitiveMode(class_3222 player) {
        return effectiveMode(player) == CardGameMode.COMPETITIVE;
    }

    private static boolean isExpeditionMode(class_3222 player) {
        return effectiveMode(player) == CardGameMode.EXPEDITION;
    }

    private static boolean isSiegeMode(class_3222 player) {
        return effectiveMode(player) == CardGameMode.SIEGE;
    }

    private static String modeName(class_3222 player, CardGameMode mode) {
        return text(player, "mode." + mode.id());
    }

    /**
     * Falls back to the localized "no opponent" text when the duel manager returns a blank name.
     */
    private static String selectedOpponentName(class_3222 player, InfiniteCardLanguage language) {
        String selected = PvpRuntime.duels().selectedOpponentName(player);
        return selected.isBlank() ? InfiniteCardTexts.t(language, "pvp.no_opponent") : selected;
    }

    /**
     * Successful PvP actions go to the system channel; failures go to the error channel.
     */
    private static void reportPvpAction(class_3222 player, PvpActionResult result) {
        if (result.success()) {
            MessageBar.systemPlain(player, result.message());
        } else {
            MessageBar.error(player, result.message());
        }
    }

    /**
     * The tutorial item shows when there is no run or when the run has ended.
     */
    private static boolean shouldShowTutorialItem(class_3222 player) {
        return InfiniteCardServices.RUNS.getRun(player.method_5667())
                .map(AdventureInventoryManager::isTerminal)
                .orElse(true);
    }

    /**
     * Clears matching stacks across the whole inventory, not only the hotbar.
     */
    private static void removeMatching(class_3222 player, StackPredicate predicate) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (predicate.test(stack)) {
                player.method_31548().method_5447(slot, class_1799.field_8037);
            }
        }
    }

    private static void clearHotbar(class_3222 player) {
        for (int slot = 0; slot < HOTBAR_SIZE; slot++) {
            player.method_31548().method_5447(slot, class_1799.field_8037);
        }
    }

    private static void finishHotbarUpdate(class_3222 player) {
        player.method_31548().method_5431();
        player.field_7512.method_7623();
    }

    /**
     * Role items that removeAdventureItems strips. A stack with a blank role never matches, so
     * ordinary items are left alone.
     */
    private static boolean isAdventureItem(class_1799 stack) {
        String role = role(stack);
        return ROLE_RUN_MAP.equals(role)
                || ROLE_TUTORIAL.equals(role)
                || ROLE_SETTINGS.equals(role)
                || ROLE_SETTINGS_DIFFICULTY.equals(role)
                || ROLE_SETTINGS_BGM.equals(role)
                || ROLE_SETTINGS_LANGUAGE.equals(role)
                || ROLE_SETTINGS_GUIDE_HINTS.equals(role)
                || ROLE_SETTINGS_MODE.equals(role)
                || ROLE_SETTINGS_EXIT.equals(role)
                || ROLE_NODE_CHOICE.equals(role)
                || ROLE_ABANDON.equals(role)
                || ROLE_ABANDON_CONFIRM.equals(role)
                || ROLE_GUIDE_BOOK.equals(role)
                || ROLE_CARD_POOL.equals(role)
                || ROLE_PVP_DECK.equals(role)
                || ROLE_MOB_CODEX.equals(role)
                || ROLE_SHOP_OFFER.equals(role)
                || ROLE_SHOP_EXIT.equals(role)
                || ROLE_REST_CHOICE.equals(role)
                || ROLE_REWARD_CHOICE.equals(role)
                || ROLE_COLLECTION_REWARD_CHOICE.equals(role)
                || ROLE_COLLECTION_PENDING_CARD.equals(role)
                || ROLE_COLLECTION_SEAL_APPLY.equals(role)
                || ROLE_COLLECTION_SEAL_SKIP.equals(role)
                || ROLE_EVENT_CHOICE.equals(role)
                || ROLE_PVP_INVITE.equals(role)
                || ROLE_PVP_OPPONENT.equals(role)
                || ROLE_PVP_RECORDS.equals(role)
                || ROLE_PVP_STATUS.equals(role)
                || ROLE_PVP_CANCEL.equals(role)
                || ROLE_EXPEDITION_IDENTITY.equals(role)
                || ROLE_EXPEDITION_STORAGE.equals(role)
                || ROLE_EXPEDITION_IDENTITY_STATUS.equals(role)
                || ROLE_EXPEDITION_MISSION.equals(role)
                || ROLE_EXPEDITION_SHOP.equals(role)
                || ROLE_EXPEDITION_START.equals(role)
                || ROLE_EXPEDITION_END.equals(role)
                || ROLE_EXPEDITION_END_CONFIRM.equals(role)
                || ROLE_EXPEDITION_SUMMARY.equals(role)
                || ROLE_EXPEDITION_LOG.equals(role);
    }

    /**
     * Every ModItems.CARD stack counts, not only cards handed out for a battle.
     */
    private static boolean isBattleItem(class_1799 stack) {
        return stack.method_31574(ModItems.CARD) || isMarkedBattleTool(stack);
    }

    private static boolean isMarkedBattleTool(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        return nbt != null && nbt.method_10545("InfiniteCardBattleTool");
    }

    /**
     * Returns an empty string for stacks without NBT or without the role key; callers test it with
     * isBlank.
     */
    private static String role(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        if (nbt != null && nbt.method_10545(ROLE_KEY)) {
            return nbt.method_10558(ROLE_KEY);
        }
        return "";
    }

    /**
     * Returns -1 when the stack has no NBT. The other payload readers below follow the same rule.
     */
    private static int nodeId(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        return nbt == null ? -1 : nbt.method_10550(NODE_ID_KEY);
    }

    private static int shopOfferId(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        return nbt == null ? -1 : nbt.method_10550(SHOP_OFFER_ID_KEY);
    }

    private static int rewardChoiceIndex(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        return nbt == null ? -1 : nbt.method_10550(REWARD_CHOICE_INDEX_KEY);
    }

    private static int collectionRewardChoiceIndex(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        return nbt == null ? -1 : nbt.method_10550(COLLECTION_REWARD_CHOICE_INDEX_KEY);
    }

    private static int restChoiceId(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        return nbt == null ? -1 : nbt.method_10550(REST_CHOICE_ID_KEY);
    }

    /**
     * Falls back to A when the key is missing or valueOf rejects the stored name.
     */
    private static RunEventChoice eventChoice(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        if (nbt == null || !nbt.method_10545(EVENT_CHOICE_KEY)) {
            return RunEventChoice.A;
        }
        try {
            return RunEventChoice.valueOf(nbt.method_10558(EVENT_CHOICE_KEY));
        } catch (IllegalArgumentException ignored) {
            return RunEventChoice.A;
        }
    }

    /**
     * Statuses that count as an active run; the terminal ones are in isTerminal. A new RunStatus
     * needs placing here or there, since startRun, handleRunMap, the tutorial and the settings
     * checks all depend on these two methods.
     */
    private static boolean isActive(RunState run) {
        return run.status() == RunStatus.MAP
                || run.status() == RunStatus.SHOP
                || run.status() == RunStatus.REST
                || run.status() == RunStatus.EVENT
                || run.status() == RunStatus.IN_BATTLE
                || run.status() == RunStatus.REWARD
                || run.status() == RunStatus.COLLECTION_REWARD
                || run.status() == RunStatus.COLLECTION_SEAL;
    }

    private static boolean isTerminal(RunState run) {
        return run.status() == RunStatus.VICTORY
                || run.status() == RunStatus.DEFEAT
                || run.status() == RunStatus.ABANDONED;
    }

    /**
     * Stack test used by removeMatching. Method references such as InventoryItemLock::isLocked and
     * PvpArenaManager::isPvpRuntimeItem fit it.
     */
    @FunctionalInterface
    private interface StackPredicate {
        boolean test(class_1799 stack);
    }
}
