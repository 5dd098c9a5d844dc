/*
 * Runs the server-side hotbar for a card-run adventure. Marked items stand for the run map, the
 * settings, the books and the choices of the current run stage, and using one dispatches on its
 * role string to the run, battle, warehouse and settings services. syncAdventureItems is the hub:
 * it settles any finished battle, removes every marked adventure item and gives back the set that
 * matches the run's status, so most actions call a service and then sync. Settings mode keeps a
 * per-player copy of slots 0 to 8 in a static map, and that entry being present is the mode flag.
 * Payloads such as node ids, offer ids and choice indexes travel in each stack's tag under fixed
 * keys.
 */
package org.elneren.infinite_card.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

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
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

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
import org.elneren.infinite_card.audio.InfiniteCardMusicManager;
import org.elneren.infinite_card.battle.BattleAffix;
import org.elneren.infinite_card.battle.BattleOutcome;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.card.CardStackData;
import org.elneren.infinite_card.card.WarehouseSealPlacement;
import org.elneren.infinite_card.codex.MobCodexItems;
import org.elneren.infinite_card.guide.GuideBookLibrary;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.message.MessageBar;
import org.elneren.infinite_card.network.CardPoolNetworking;
import org.elneren.infinite_card.network.InfiniteCardNetworking;
import org.elneren.infinite_card.network.MobCodexNetworking;
import org.elneren.infinite_card.settings.RunDifficulty;
import org.elneren.infinite_card.world.BattleArenaManager;

/**
 * Holds only static members; the private constructor blocks instances, and all mutable state is in
 * SETTINGS_HOTBAR_BACKUPS.
 */
public final class AdventureInventoryManager {
    /**
     * Tag key under which mark writes the role string. role reads it back and returns an empty
     * string when it is absent, and every handler treats that empty role as an item this class
     * does not own.
     */
    private static final String ROLE_KEY = "InfiniteCardInventoryRole";
    private static final String NODE_ID_KEY = "InfiniteCardNodeId";
    /**
     * Role values that handleRoleUse dispatches on. A new role must also be added to
     * isAdventureItem; otherwise syncAdventureItems never removes it and gives a duplicate on
     * every sync.
     */
    private static final String ROLE_RUN_MAP = "run_map";
    private static final String ROLE_TUTORIAL = "tutorial";
    private static final String ROLE_SETTINGS = "settings";
    private static final String ROLE_SETTINGS_DIFFICULTY = "settings_difficulty";
    private static final String ROLE_SETTINGS_BGM = "settings_bgm";
    private static final String ROLE_SETTINGS_LANGUAGE = "settings_language";
    private static final String ROLE_SETTINGS_GUIDE_HINTS = "settings_guide_hints";
    private static final String ROLE_SETTINGS_EXIT = "settings_exit";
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
    /**
     * Payload keys written next to the role by the create methods and read back by nodeId,
     * shopOfferId and the other tag readers when the item is used.
     */
    private static final String SHOP_OFFER_ID_KEY = "InfiniteCardShopOfferId";
    private static final String REWARD_CHOICE_INDEX_KEY = "InfiniteCardRewardChoiceIndex";
    private static final String COLLECTION_REWARD_CHOICE_INDEX_KEY = "InfiniteCardCollectionRewardChoiceIndex";
    private static final String REST_CHOICE_ID_KEY = "InfiniteCardRestChoiceId";
    private static final String EVENT_CHOICE_KEY = "InfiniteCardEventChoice";
    /**
     * Number of leading inventory slots, 0 to 8, that settings mode saves, overwrites and
     * restores.
     */
    private static final int HOTBAR_SIZE = 9;
    /**
     * Per-player copy of slots 0 to 8, taken when settings mode is entered; isSettingsMode only
     * checks for a key. Entries leave by disconnect, by exitSettingsMode (which restores them) and
     * by discardSettingsMode (which does not). It is a plain HashMap shared by every callback and
     * action in this class.
     */
    private static final Map<UUID, List<class_1799>> SETTINGS_HOTBAR_BACKUPS = new HashMap<>();

    private AdventureInventoryManager() {
    }

    /**
     * Hooks join, disconnect, item use and block use; registering twice would attach every handler
     * twice.
     */
    public static void register() {
        // The sync is queued with server.execute rather than run inside the join callback, so it
        // runs as a separate server task after the callback returns.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
            server.execute(() -> syncAdventureItems(handler.field_14140)));
        // Disconnect drops the backup without restoring it, so a reconnecting player is never in
        // settings mode. Any settings items still in the hotbar carry settings roles, which
        // isAdventureItem matches, so the join sync removes them and gives the normal set.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
            SETTINGS_HOTBAR_BACKUPS.remove(handler.field_14140.method_5667()));
        UseItemCallback.EVENT.register(AdventureInventoryManager::handleItemUse);
        // Block use mirrors handleItemUse, so right-clicking a block with a marked item runs its
        // role in place of the block interaction.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            class_1799 stack = player.method_5998(hand);
            String role = role(stack);
            // Unmarked stacks return field_5811 and leave the interaction to other handlers.
            if (role.isBlank()) {
                return class_1269.field_5811;
            }
            // On the client, or for a player that is not a class_3222, a marked stack returns
            // field_5812 without running any role logic; only the server branch below acts.
            if (world.method_8608() || !(player instanceof class_3222 serverPlayer)) {
                return class_1269.field_5812;
            }
            if (!InfiniteCardRuntime.enabled()) {
                serverPlayer.method_7353(class_2561.method_43470("Infinite Card is disabled. Use /ic enable to restore it."), true);
                return class_1269.field_5812;
            }
            // Unlike handleItemUse, this path does not let the boolean from handleRoleUse change
            // the result: field_5812 is returned for known and unknown roles alike.
            handleRoleUse(serverPlayer, hand, stack, role);
            return class_1269.field_5812;
        });
    }

    // 玩家从地图入口开始一局新的岔路探险。
    public static void startRun(class_3222 player) {
        // The runtime switch is checked before any run state is touched, so a disabled runtime
        // leaves the run and the inventory as they are.
        if (!InfiniteCardRuntime.enabled()) {
            MessageBar.error(player, "Infinite Card is disabled. Use /ic enable to restore it.");
            return;
        }
        // The settings snapshot is dropped first so that the syncAdventureItems at the end draws
        // the normal hotbar instead of the settings one. The settings items themselves disappear
        // in that sync because their roles count as adventure items.
        discardSettingsMode(player);
        // 已有进行中的局时只刷新物品，不重新开局。
        Optional<RunState> existingRun = InfiniteCardServices.RUNS.getRun(player.method_5667());
        if (existingRun.isPresent() && isActive(existingRun.get())) {
            MessageBar.run(player, text(player, "message.run_already_active"));
            syncAdventureItems(player);
            return;
        }

        // The new run takes its seed from newRunSeed and the player's difficulty setting as it
        // stands at this moment.
        InfiniteCardServices.RUNS.startRun(
            player.method_5667(),
            newRunSeed(player),
            InfiniteCardServices.SETTINGS.difficulty(player.method_5667())
        );
        InfiniteCardMusicManager.playMap(player);
        player.method_17356(class_3417.field_17481, class_3419.field_15248, 0.9F, 1.0F);
        MessageBar.run(player, text(player, "message.run_started"));
        MessageBar.guideHint(player, "run.route", "route_map", text(player, "guide_hint.route"));
        // Syncing last lets createRunMap see the new active run, so the map item switches to its
        // run name and the node choices for the first fork are given.
        syncAdventureItems(player);
    }

    /**
     * 玩家选择当前分歧中的一条路线。
     * @param player 执行选择的玩家
     * @param nodeId 要前往的当前分歧节点 ID
     */
    public static void chooseNode(class_3222 player, int nodeId) {
        // Same runtime gate as startRun; nothing is chosen while disabled.
        if (!InfiniteCardRuntime.enabled()) {
            MessageBar.error(player, "Infinite Card is disabled. Use /ic enable to restore it.");
            return;
        }
        // The run service validates the id; a node item without a tag arrives here as -1 from
        // nodeId. On failure the hotbar is synced so that stale node items are replaced by those
        // of the run's current state.
        RunChooseResult result = InfiniteCardServices.RUNS.chooseNode(player.method_5667(), nodeId);
        if (!result.success()) {
            MessageBar.error(player, result.message());
            syncAdventureItems(player);
            return;
        }
        AdventureNode selectedNode = result.node();
        // The run is read after chooseNode succeeded, so it reflects the state after the choice.
        // The battle branch needs both this run and the chosen node.
        RunState currentRun = InfiniteCardServices.RUNS.getRun(player.method_5667()).orElse(null);
        if (currentRun != null
            && selectedNode != null
            && InfiniteCardServices.RUNS.isBattleNode(selectedNode.type())) {
            // 进入战斗前先移除探险物品。
            removeAdventureItems(player);
            InfiniteCardMusicManager.stopMusic(player);
            // Arguments are evaluated left to right, so consumeBattleStartingPressure runs once
            // per battle start, after the enemy deck and the per-node seed from battleSeedForNode
            // have been computed.
            InfiniteCardServices.BATTLES.startBattle(
                player.method_5667(),
                currentRun.deck(),
                InfiniteCardServices.RUNS.enemyDeckFor(currentRun, selectedNode),
                currentRun.battleSeedForNode(selectedNode.id()),
                currentRun.consumeBattleStartingPressure(),
                selectedNode.theme(),
                selectedNode.type(),
                selectedNode.affix()
            );
            // createArenaForExistingBattle comes only after startBattle, the same order that
            // startTutorialBattle uses.
            BattleArenaManager.createArenaForExistingBattle(player);
            player.method_17356(class_3417.field_15155, class_3419.field_15248, 0.55F, 1.1F);
            MessageBar.run(player, result.message());
            MessageBar.run(player, InfiniteCardTexts.battleStory(
                InfiniteCardServices.LANGUAGES.language(player.method_5667()),
                selectedNode.theme()
            ));
            // At most one guide hint goes out on battle entry; sendBattleEntryGuideHint chooses
            // which one.
            sendBattleEntryGuideHint(player, selectedNode);
            return;
        }

        // Outside battle, event nodes report through MessageBar.event and every other node through
        // MessageBar.run. The detail line is sent only when it is not blank.
        player.method_17356(class_3417.field_14627, class_3419.field_15248, 0.7F, 1.2F);
        if (selectedNode != null && selectedNode.type() == AdventureNodeType.EVENT) {
            MessageBar.event(player, result.message());
        } else {
            MessageBar.run(player, result.message());
        }
        if (!result.detail().isBlank()) {
            MessageBar.run(player, result.detail());
        }
        // Event and rest nodes each offer their own one-topic guide hint; other non-battle nodes
        // send none.
        if (selectedNode != null && selectedNode.type() == AdventureNodeType.EVENT) {
            MessageBar.guideHint(player, "run.events", "events", text(player, "guide_hint.events"));
        } else if (selectedNode != null && selectedNode.type() == AdventureNodeType.REST) {
            MessageBar.guideHint(player, "run.rest", "rest", text(player, "guide_hint.rest"));
        }
        // The sync runs before the music check, and map music is requested only when the run's
        // status after the choice is MAP. A choice that leaves the run in SHOP, REST or EVENT
        // skips it here.
        syncAdventureItems(player);
        InfiniteCardServices.RUNS.getRun(player.method_5667())
            .filter(run -> run.status() == RunStatus.MAP)
            .ifPresent(run -> InfiniteCardMusicManager.playMapIfReady(player));
    }

    /**
     * XORs the world value from method_8510 with the high half of the player's UUID and with the
     * low half rotated left by 17 bits. Without the rotation, a UUID whose two halves are equal
     * would cancel to zero. With it, x ^ rotateLeft(x, 17) is zero only when x is 0 or -1, because
     * 17 and 64 share no factor.
     */
    private static long newRunSeed(class_3222 player) {
        return player.method_37908()
            .method_8510()
            ^ player.method_5667().getMostSignificantBits()
            ^ Long.rotateLeft(player.method_5667().getLeastSignificantBits(), 17);
    }

    /**
     * Sends at most one hint, trying the boss topic first for BOSS nodes, then affixes when the
     * node has one, then battle controls. A guideHint call that returns true ends the method; a
     * false return falls through to the next candidate.
     */
    private static void sendBattleEntryGuideHint(class_3222 player, AdventureNode node) {
        if (node.type() == AdventureNodeType.BOSS) {
            String bossTopicId;
            String bossHintKey;
            // The theme picks the topic id, which is also used after the "boss." prefix. For
            // example, END yields topic "boss.boss_dragon", id "boss_dragon" and key
            // "guide_hint.boss_dragon". Any theme not listed uses boss_common.
            switch (node.theme()) {
                case NETHER_FORTRESS -> {
                    bossTopicId = "boss_ghast";
                    bossHintKey = "guide_hint.boss_ghast";
                }
                case ANCIENT_CITY -> {
                    bossTopicId = "boss_warden";
                    bossHintKey = "guide_hint.boss_warden";
                }
                case CRYPT -> {
                    bossTopicId = "boss_wither";
                    bossHintKey = "guide_hint.boss_wither";
                }
                case END -> {
                    bossTopicId = "boss_dragon";
                    bossHintKey = "guide_hint.boss_dragon";
                }
                default -> {
                    bossTopicId = "boss_common";
                    bossHintKey = "guide_hint.boss_common";
                }
            }
            if (MessageBar.guideHint(
                player,
                "boss." + bossTopicId,
                bossTopicId,
                text(player, bossHintKey)
            )) {
                return;
            }
        }
        // The && short-circuits, so guideHint for affixes is only attempted when the node's affix
        // is not NONE.
        if (node.affix() != BattleAffix.NONE
            && MessageBar.guideHint(
            player,
            "battle.affixes",
            "affixes",
            text(player, "guide_hint.affixes")
        )) {
            return;
        }
        // This is the last candidate, so its result is not needed.
        MessageBar.guideHint(
            player,
            "battle.controls",
            "battle_controls",
            text(player, "guide_hint.battle_controls")
        );
    }

    public static void abandonRun(class_3222 player) {
        // The snapshot is discarded, the arena restored, music stopped, battle items cleared and
        // the hotbar synced whether or not a run actually ended; only the message depends on
        // ended.
        discardSettingsMode(player);
        boolean ended = InfiniteCardServices.RUNS.abandonRun(player.method_5667());
        // The arena restore and battle-item removal come before the sync, so the sync starts from
        // an inventory with no cards or tool-tagged stacks.
        BattleArenaManager.restoreArenaForPlayer(player);
        InfiniteCardMusicManager.stopMusic(player);
        removeBattleItems(player);
        syncAdventureItems(player);
        MessageBar.run(player, ended
            ? text(player, "message.run_abandoned")
            : text(player, "message.run_none_to_abandon"));
    }

    private static void requestAbandonConfirmation(class_3222 player, class_1268 hand) {
        // This is the first of two steps. method_6122 puts the confirm item into the hand that was
        // used, replacing the abandon item, and using the confirm item then reaches abandonRun.
        // Nothing else changes, so the next syncAdventureItems removes the confirm item and, on
        // the map, gives the plain abandon item again.
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        player.method_6122(hand, createAbandonConfirmItem(language));
        player.method_17356((class_3414) class_3417.field_15015.comp_349(), class_3419.field_15248, 0.6F, 0.6F);
        MessageBar.run(player, text(player, "message.run_abandon_confirm"));
    }

    /**
     * 根据当前局状态同步探险物品，例如进入战斗后隐藏探险物品。
     * @param player 需要同步物品栏的在线玩家
     */
    public static void syncAdventureItems(class_3222 player) {
        // The guard runs first and finished battles are settled before any status check, so every
        // branch below sees the run's status after onBattleFinished.
        PlayerStateGuard.enforceNow(player);
        reconcileFinishedBattle(player);
        // In settings mode only the settings slots are redrawn; run-stage items stay out of the
        // hotbar until exitSettingsMode rebuilds them.
        if (isSettingsMode(player)) {
            // 设置模式下只刷新设置工具栏。
            renderSettingsHotbar(player);
            return;
        }

        // Every marked adventure item is removed before anything is given back, which keeps the
        // set free of duplicates. The card names of unmarked stacks are then relocalized.
        removeAdventureItems(player);
        refreshLocalizedCardNames(player);
        // ensureArenaForActiveBattle is tried first, and recoverInterruptedBattleToMap runs only
        // when it returns false. backFromMissing is false only when the arena check fails and
        // recovery returns true; that case sends a message and a hint, then syncs again for the
        // recovered state. Every other combination returns without giving adventure items.
        if (isInBattle(player)) {
            boolean backFromMissing = BattleArenaManager.ensureArenaForActiveBattle(player)
                || !InfiniteCardServices.RUNS.recoverInterruptedBattleToMap(player.method_5667());
            if (!backFromMissing) {
                MessageBar.run(player, text(player, "battle.resume_missing"));
                MessageBar.guideHint(
                    player,
                    "system.recovery",
                    "recovery",
                    text(player, "guide_hint.recovery")
                );
                // The recursive call repeats this branch only if the player still counts as in
                // battle, the arena check fails again and recovery again returns true.
                syncAdventureItems(player);
            }
            return;
        }
        // This line is reached only outside battle, so battle cards and tool-tagged stacks are
        // cleared here on every such sync.
        removeBattleItemsIfNotInBattle(player);

        // The base set is given on every sync outside battle and settings mode: run map, tutorial
        // when no run is in progress, settings, guide book, card pool and codex opener.
        giveOrDrop(player, createRunMap(player));
        if (shouldShowTutorialItem(player)) {
            giveOrDrop(player, createTutorialItem(player));
        }
        giveOrDrop(player, createSettingsItem(player));
        giveOrDrop(player, createGuideBook(player));
        giveOrDrop(player, createCardPoolBook(player));
        // The codex opener is built by MobCodexItems with this class's ROLE_KEY and role, so
        // role() reads it the same way as the items built here.
        giveOrDrop(player,
            MobCodexItems.createOpener(ROLE_KEY, ROLE_MOB_CODEX, InfiniteCardServices.LANGUAGES.language(player.method_5667())));
        // Each of the following blocks reads the run again and filters on a single status, so at
        // most one stage's items are added per sync. COLLECTION_REWARD has no block;
        // reconcileFinishedBattle moves it along before this point.
        InfiniteCardServices.RUNS.getRun(player.method_5667())
            .filter(run -> run.status() == RunStatus.SHOP)
            .ifPresent(run -> {
                InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
                // The current gold goes into each offer so that its name color shows whether it is
                // affordable.
                for (ShopOffer offer : run.shopOffers()) {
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
                // The list position is stored on each reward item, so choosing refers to the
                // position in run.rewardChoices at the moment of use. For example, the third
                // choice stores 2.
                for (int index = 0; index < run.rewardChoices().size(); index++) {
                    giveOrDrop(player, createRewardChoice(run.rewardChoices().get(index), index, language, run.gold()));
                }
            });
        InfiniteCardServices.RUNS.getRun(player.method_5667())
            .filter(run -> run.status() == RunStatus.COLLECTION_SEAL)
            .ifPresent(run -> {
                InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
                // The pending card item appears only when a card is prepared, while the apply and
                // skip items are always given in this status.
                run.pendingCollectionReward().ifPresent(card -> giveOrDrop(player,
                    createCollectionPendingCard(card, run.pendingCollectionRewardFinish(), language)));
                giveOrDrop(player, createCollectionSealApply(language));
                giveOrDrop(player, createCollectionSealSkip(language));
            });
        InfiniteCardServices.RUNS.getRun(player.method_5667())
            .filter(run -> run.status() == RunStatus.EVENT)
            .ifPresent(run -> {
                InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
                // An EVENT status without an active event id gives no choice items at all.
                RunEventId eventId = run.activeEventId().orElse(null);
                if (eventId != null) {
                    // 每个事件提供 A、B 两个选项物品。
                    giveOrDrop(player, createEventChoice(run, eventId, RunEventChoice.A, language));
                    // Option B is added right after option A, so both choices of the same event
                    // are always offered together.
                    giveOrDrop(player, createEventChoice(run, eventId, RunEventChoice.B, language));
                }
            });
        InfiniteCardServices.RUNS.getRun(player.method_5667())
            .filter(run -> run.status() == RunStatus.MAP)
            .ifPresent(run -> {
                InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
                // Gives one node item per available node, followed by the abandon item; map music
                // is requested last.
                for (AdventureNode node : run.availableNodes()) {
                    giveOrDrop(player, createNodeChoice(node, language));
                }
                giveOrDrop(player, createAbandonItem(language));
                InfiniteCardMusicManager.playMapIfReady(player);
            });
    }

    /**
     * 战斗结束后消化结果，并把可立即显示的奖励状态留给物品栏同步。
     * @param player 需要同步状态的在线玩家
     */
    private static void reconcileFinishedBattle(class_3222 player) {
        // The status is read before and after settling the battle so that the reward hint below
        // fires only on a change.
        RunStatus statusBeforeReconcile = InfiniteCardServices.RUNS.getRun(player.method_5667())
            .map(RunState::status)
            .orElse(null);
        // This runs on every sync for as long as a battle snapshot with a non-ONGOING outcome
        // exists; the run service decides what a repeated onBattleFinished call does.
        InfiniteCardServices.BATTLES.getSnapshot(player.method_5667())
            .filter(battle -> battle.outcome() != BattleOutcome.ONGOING)
            .ifPresent(battle -> InfiniteCardServices.RUNS.onBattleFinished(player.method_5667(), battle));
        RunStatus statusAfterReconcile = InfiniteCardServices.RUNS.getRun(player.method_5667())
            .map(RunState::status)
            .orElse(null);
        // In the COLLECTION_REWARD status, the pack is added to the warehouse first and
        // finishPackCollectionReward is called second. The completion message and warehouse hint
        // are sent only when that call returns true, and the early return skips the reward hint
        // check.
        if (statusAfterReconcile == RunStatus.COLLECTION_REWARD) {
            // 收藏奖励阶段把整包卡牌放入仓库。
            InfiniteCardServices.RUNS.getRun(player.method_5667()).ifPresent(run -> {
                InfiniteCardServices.WAREHOUSE.addCardPack(player.method_5667(), AdventureCardPackData.createWarehousePack(player, run));
                if (InfiniteCardServices.RUNS.finishPackCollectionReward(player.method_5667())) {
                    MessageBar.rewardPlain(player, text(player, "message.run_complete_pack"));
                    MessageBar.guideHint(player, "run.warehouse", "warehouse", text(player, "guide_hint.warehouse"));
                }
            });
            return;
        }
        // The hint fires only on a transition. For example, IN_BATTLE before and REWARD after
        // sends it once, while a later sync that sees REWARD both times sends nothing.
        if (statusAfterReconcile != statusBeforeReconcile && statusAfterReconcile == RunStatus.REWARD) {
            MessageBar.guideHint(player, "run.rewards", "rewards", text(player, "guide_hint.rewards"));
        }
    }

    /**
     * 只清理探险入口物品。
     * @param player 需要清理物品的在线玩家
     */
    public static void removeAdventureItems(class_3222 player) {
        // removeMatching scans every slot that method_5439 reports, not just the hotbar.
        removeMatching(player, AdventureInventoryManager::isAdventureItem);
    }

    /**
     * 清理卡牌物品与带战斗工具标记的物品。
     * @param player 需要清理战斗物品的在线玩家
     */
    public static void removeBattleItems(class_3222 player) {
        // Matches any stack of ModItems.CARD, marked or not, as well as any stack whose tag holds
        // InfiniteCardBattleTool.
        removeMatching(player, AdventureInventoryManager::isBattleItem);
    }

    /**
     * 清除模组交互物品；运行逻辑启用时重新同步探险物品。
     * @param player 需要恢复工具栏的在线玩家
     */
    public static void resetRuntimeItems(class_3222 player) {
        // The snapshot is dropped without restoring it, and all adventure and battle stacks are
        // cleared. They are given back only when the runtime is enabled, so a disabled runtime
        // leaves the player without any of them.
        discardSettingsMode(player);
        removeAdventureItems(player);
        removeBattleItems(player);
        if (InfiniteCardRuntime.enabled()) {
            syncAdventureItems(player);
        }
    }

    private static class_1271<class_1799> handleItemUse(class_1657 player, class_1937 world, class_1268 hand) {
        // Item-use counterpart of the block hook registered in register.
        class_1799 stack = player.method_5998(hand);
        String role = role(stack);
        // Unmarked stacks go back through method_22430 unchanged.
        if (role.isBlank()) {
            return class_1271.method_22430(stack);
        }
        // The client side returns method_29237 with the flag from method_8608, while a server-side
        // player that is not a class_3222 gets the flag false.
        if (world.method_8608() || !(player instanceof class_3222 serverPlayer)) {
            return class_1271.method_29237(stack, world.method_8608());
        }
        // When disabled, a notice is sent through method_7353 with the flag true and the stack is
        // returned unchanged.
        if (!InfiniteCardRuntime.enabled()) {
            serverPlayer.method_7353(class_2561.method_43470("Infinite Card is disabled. Use /ic enable to restore it."), true);
            return class_1271.method_29237(stack, false);
        }
        // false from handleRoleUse means the role string matched no case, so the stack is handed
        // back through method_22430 just like an unmarked one.
        if (!handleRoleUse(serverPlayer, hand, stack, role)) {
            // 未知角色交还原版处理。
            return class_1271.method_22430(stack);
        }
        return class_1271.method_29237(stack, false);
    }

    private static boolean handleRoleUse(class_3222 serverPlayer, class_1268 hand, class_1799 stack, String role) {
        // Maps a role to its action. Roles that carry payloads read them from this same stack
        // before acting. Returns true for every listed role and false only for a role string that
        // matches none.
        switch (role) {
            case ROLE_RUN_MAP -> handleRunMap(serverPlayer);
            case ROLE_TUTORIAL -> startTutorialBattle(serverPlayer);
            case ROLE_SETTINGS -> enterSettingsMode(serverPlayer);
            case ROLE_SETTINGS_DIFFICULTY -> cycleSettingsDifficulty(serverPlayer);
            case ROLE_SETTINGS_BGM -> toggleSettingsBgm(serverPlayer);
            case ROLE_SETTINGS_LANGUAGE -> toggleSettingsLanguage(serverPlayer);
            case ROLE_SETTINGS_GUIDE_HINTS -> toggleSettingsGuideHints(serverPlayer);
            case ROLE_SETTINGS_EXIT -> exitSettingsMode(serverPlayer);
            // When the stack has no tag, nodeId yields -1, and the run service then rejects the
            // choice.
            case ROLE_NODE_CHOICE -> chooseNode(serverPlayer, nodeId(stack));
            case ROLE_ABANDON -> requestAbandonConfirmation(serverPlayer, hand);
            // abandonRun is reached only through the confirm item that requestAbandonConfirmation
            // put into the hand.
            case ROLE_ABANDON_CONFIRM -> abandonRun(serverPlayer);
            case ROLE_SHOP_OFFER -> buyShopOffer(serverPlayer, shopOfferId(stack));
            case ROLE_SHOP_EXIT -> leaveShop(serverPlayer);
            case ROLE_REST_CHOICE -> chooseRestOption(serverPlayer, restChoiceId(stack));
            case ROLE_REWARD_CHOICE -> chooseBattleReward(serverPlayer, rewardChoiceIndex(stack));
            case ROLE_COLLECTION_REWARD_CHOICE ->
                chooseCollectionReward(serverPlayer, collectionRewardChoiceIndex(stack));
            // The pending card item only repeats a hint and changes no state.
            case ROLE_COLLECTION_PENDING_CARD -> showPreparedCollectionRewardHint(serverPlayer);
            // Applying a seal opens the placement screen; the card is stored later through the
            // public storePreparedCollectionReward overload.
            case ROLE_COLLECTION_SEAL_APPLY -> openPreparedCollectionSealPlacement(serverPlayer);
            // Skipping stores the prepared card immediately, without a seal.
            case ROLE_COLLECTION_SEAL_SKIP -> storePreparedCollectionReward(serverPlayer, false);
            case ROLE_EVENT_CHOICE -> chooseRunEventOption(serverPlayer, eventChoice(stack));
            case ROLE_GUIDE_BOOK -> InfiniteCardNetworking.openGuideBook(serverPlayer);
            case ROLE_CARD_POOL -> CardPoolNetworking.openFor(serverPlayer);
            case ROLE_MOB_CODEX -> MobCodexNetworking.openFor(serverPlayer);
            default -> {
                return false;
            }
        }
        return true;
    }

    // 入口表达“开始/继续地图”，有活动局时不改已有进度。
    private static void handleRunMap(class_3222 player) {
        // With no run, or a terminal one, the map item starts a new run. Otherwise it opens the
        // progress screen and resyncs, and an existing run is never restarted here.
        Optional<RunState> runState = InfiniteCardServices.RUNS.getRun(player.method_5667());
        if (runState.isEmpty() || isTerminal(runState.get())) {
            startRun(player);
            return;
        }
        InfiniteCardNetworking.openRunProgress(player);
        syncAdventureItems(player);
    }

    private static void startTutorialBattle(class_3222 player) {
        // Refused during battle; the error embeds the localized in-battle status label as an
        // argument.
        if (isInBattle(player)) {
            MessageBar.error(player, text(player, "tutorial.unavailable", text(player, "run.status.in_battle")));
            return;
        }
        Optional<RunState> runState = InfiniteCardServices.RUNS.getRun(player.method_5667());
        // The tutorial is standalone when no run is in progress. A temporary run is then created,
        // and the flag tells the run service which case applies.
        boolean standalone = runState.isEmpty() || isTerminal(runState.get());
        if (standalone) {
            // 没有进行中的局时为教程创建临时局，失败时再放弃。
            InfiniteCardServices.RUNS.startRun(
                player.method_5667(),
                newRunSeed(player),
                InfiniteCardServices.SETTINGS.difficulty(player.method_5667())
            );
        }
        RunChooseResult result = InfiniteCardServices.RUNS.startTutorialBattle(player.method_5667(), standalone);
        // On failure a temporary run is abandoned so that a failed tutorial leaves no run behind,
        // while an existing run is left untouched.
        if (!result.success()) {
            if (standalone) {
                InfiniteCardServices.RUNS.abandonRun(player.method_5667());
            }
            MessageBar.error(player, result.message());
            syncAdventureItems(player);
            return;
        }
        // Battle entry follows the same order as chooseNode: remove adventure items, stop music,
        // start the battle, then create the arena.
        removeAdventureItems(player);
        InfiniteCardMusicManager.stopMusic(player);
        InfiniteCardServices.BATTLES.startTutorialBattle(
            player.method_5667(),
            player.method_37908().method_8510() ^ player.method_5667().getLeastSignificantBits()
        );
        BattleArenaManager.createArenaForExistingBattle(player);
        player.method_17356(class_3417.field_14627, class_3419.field_15248, 0.8F, 1.2F);
        // All three tutorial messages go out under the same tutorial_battle tag.
        MessageBar.tutorial(player, result.message(), "tutorial_battle");
        MessageBar.tutorial(player, result.detail(), "tutorial_battle");
        MessageBar.tutorial(player, InfiniteCardTexts.tutorialStory(
            InfiniteCardServices.LANGUAGES.language(player.method_5667()),
            "beginner_training"
        ), "tutorial_battle");
    }

    private static class_1799 createRunMap(class_3222 player) {
        // The name depends on isActive, giving item.run_map for an active run and
        // item.start_run_map otherwise. The lore comes from runMapLore whenever any run exists,
        // terminal ones included, and from startRunLore only when there is none.
        class_1799 stack = new class_1799(class_1802.field_8895);
        Optional<RunState> runState = InfiniteCardServices.RUNS.getRun(player.method_5667());
        String name = runState.filter(AdventureInventoryManager::isActive)
            .map(run -> InfiniteCardTexts.t(InfiniteCardServices.LANGUAGES.language(player.method_5667()), "item.run_map"))
            .orElse(InfiniteCardTexts.t(InfiniteCardServices.LANGUAGES.language(player.method_5667()), "item.start_run_map"));
        stack.method_7977(class_2561.method_43470(name).method_27692(class_124.field_1065));
        mark(stack, ROLE_RUN_MAP);
        setLore(stack, runState.map(AdventureInventoryManager::runMapLore).orElse(startRunLore(player)));
        return stack;
    }

    private static class_1799 createTutorialItem(class_3222 player) {
        // Given only while shouldShowTutorialItem holds, and removed from a restored hotbar once
        // it no longer does.
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        class_1799 stack = new class_1799(class_1802.field_22420);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "item.tutorial")).method_27692(class_124.field_1054));
        mark(stack, ROLE_TUTORIAL);
        setLore(stack, InfiniteCardTexts.t(language, "lore.tutorial"));
        return stack;
    }

    private static String startRunLore(class_3222 player) {
        // The clear rate is shown as a rounded percent; for example, a targetClearRate of 0.35
        // becomes Math.round(35.0), which is 35. The starting pressure is passed as it is.
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        RunDifficulty difficulty = InfiniteCardServices.SETTINGS.difficulty(player.method_5667());
        return InfiniteCardTexts.t(
            language,
            "lore.run.start",
            InfiniteCardTexts.difficultyName(language, difficulty),
            Math.round(difficulty.targetClearRate() * 100.0),
            difficulty.startingPressure()
        );
    }

    private static class_1799 createSettingsItem(class_3222 player) {
        // The lore shows the difficulty name and on or off for music and guide hints. It is
        // rebuilt on every sync, so it follows the current settings.
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        class_1799 stack = new class_1799(class_1802.field_8857);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "item.run_settings"))
            .method_27692(class_124.field_1075));
        mark(stack, ROLE_SETTINGS);
        setLore(stack, InfiniteCardTexts.t(
            language,
            "lore.settings",
            InfiniteCardTexts.difficultyName(language, InfiniteCardServices.SETTINGS.difficulty(player.method_5667())),
            InfiniteCardServices.SETTINGS.bgmEnabled(player.method_5667())
                ? InfiniteCardTexts.t(language, "settings.on")
                : InfiniteCardTexts.t(language, "settings.off"),
            InfiniteCardServices.SETTINGS.guideHintsEnabled(player.method_5667())
                ? InfiniteCardTexts.t(language, "settings.on")
                : InfiniteCardTexts.t(language, "settings.off")
        ));
        return stack;
    }

    private static class_1799 createGuideBook(class_3222 player) {
        // Starts from the written book built by GuideBookLibrary for the player's language, then
        // adds this class's role, name and lore on top.
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        class_1799 book = GuideBookLibrary.createWrittenBook(language);
        mark(book, ROLE_GUIDE_BOOK);
        book.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "item.guide_book"))
            .method_27692(class_124.field_1054));
        setLore(book, InfiniteCardTexts.t(language, "lore.guide_book"));
        return book;
    }

    private static class_1799 createCardPoolBook(class_3222 player) {
        // A plain book that only carries the card-pool role; using it opens the card-pool screen
        // through CardPoolNetworking.
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        class_1799 book = new class_1799(class_1802.field_8106);
        mark(book, ROLE_CARD_POOL);
        book.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "item.card_pool"))
            .method_27692(class_124.field_1060));
        setLore(book, InfiniteCardTexts.t(language, "lore.card_pool"));
        return book;
    }

    public static void enterSettingsMode(class_3222 player) {
        // Settings mode is refused during battle, so the battle hotbar is never overwritten by
        // settings items.
        if (isInBattle(player)) {
            player.method_7353(
                class_2561.method_43470(text(player, "settings.unavailable_battle")).method_27692(class_124.field_1061),
                true
            );
            return;
        }
        // The backup is taken only on the first entry. A repeated use while already in the mode
        // would otherwise save the settings items and lose the real hotbar.
        if (!isSettingsMode(player)) {
            // 只保存第一次进入时的真实工具栏，重复点击不能覆盖掉探险入口。
            List<class_1799> backup = new ArrayList<>(HOTBAR_SIZE);
            for (int slot = 0; slot < HOTBAR_SIZE; slot++) {
                // Each slot value passes through method_7972 before it is saved, and
                // exitSettingsMode applies method_7972 again when restoring.
                backup.add(player.method_31548().method_5438(slot).method_7972());
            }
            SETTINGS_HOTBAR_BACKUPS.put(player.method_5667(), backup);
        }
        renderSettingsHotbar(player);
        player.method_17356((class_3414) class_3417.field_15015.comp_349(), class_3419.field_15248, 0.6F, 1.1F);
        player.method_7353(
            class_2561.method_43470(text(player, "settings.hotbar.entered")).method_27692(class_124.field_1075),
            true
        );
    }

    private static void renderSettingsHotbar(class_3222 player) {
        // Clears all nine slots, then lays out a fixed set: 0 difficulty, 1 music, 2 language, 3
        // hints, 8 exit, with 4 to 7 left empty. Nothing is saved here, so callers rely on a
        // backup already existing; syncAdventureItems calls this only in settings mode.
        for (int slot = 0; slot < HOTBAR_SIZE; slot++) {
            player.method_31548().method_5447(slot, class_1799.field_8037);
        }
        player.method_31548().method_5447(0, createDifficultySettingItem(player));
        player.method_31548().method_5447(1, createBgmSettingItem(player));
        player.method_31548().method_5447(2, createLanguageSettingItem(player));
        player.method_31548().method_5447(3, createGuideHintsSettingItem(player));
        player.method_31548().method_5447(8, createExitSettingsItem(player));
    }

    private static void cycleSettingsDifficulty(class_3222 player) {
        // When the server locks difficulty, a notice is sent and the setting and hotbar stay as
        // they are.
        if (!InfiniteCardServices.SETTINGS.difficultySelectionAllowed()) {
            // 服务器锁定难度时不做任何改动。
            player.method_7353(
                class_2561.method_43470("Difficulty selection is locked by server config.").method_27692(class_124.field_1061),
                true
            );
            return;
        }
        // The service returns the new difficulty; the hotbar is redrawn so the first slot shows
        // it, and the message names it.
        RunDifficulty difficulty = InfiniteCardServices.SETTINGS.cycleDifficulty(player.method_5667());
        renderSettingsHotbar(player);
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        player.method_17356((class_3414) class_3417.field_15015.comp_349(), class_3419.field_15248, 0.6F, 1.25F);
        player.method_7353(
            class_2561.method_43470(InfiniteCardTexts.t(
                    language,
                    "settings.difficulty_changed",
                    InfiniteCardTexts.difficultyName(language, difficulty)
                ))
                .method_27692(class_124.field_1065),
            true
        );
    }

    private static void toggleSettingsBgm(class_3222 player) {
        // When the server locks the music toggle, a notice is sent and nothing changes.
        if (!InfiniteCardServices.SETTINGS.bgmToggleAllowed()) {
            player.method_7353(
                class_2561.method_43470("BGM toggle is locked by server config.").method_27692(class_124.field_1061),
                true
            );
            return;
        }
        // The new state comes back from the service: off stops music at once, while on requests
        // map music through playMapIfReady. The sound pitch is 1.25 for on and 0.8 for off.
        boolean enabled = InfiniteCardServices.SETTINGS.toggleBgm(player.method_5667());
        if (!enabled) {
            InfiniteCardMusicManager.stopMusic(player);
        } else {
            InfiniteCardMusicManager.playMapIfReady(player);
        }
        renderSettingsHotbar(player);
        player.method_17356((class_3414) class_3417.field_15015.comp_349(), class_3419.field_15248, 0.6F, enabled ? 1.25F : 0.8F);
        player.method_7353(
            class_2561.method_43470(text(player, enabled ? "settings.bgm_enabled" : "settings.bgm_disabled"))
                .method_27692(class_124.field_1075),
            true
        );
    }

    private static void toggleSettingsLanguage(class_3222 player) {
        // A two-way toggle: ZH_CN becomes EN_US, and any other language becomes ZH_CN.
        InfiniteCardLanguage current = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        InfiniteCardLanguage next = current == InfiniteCardLanguage.ZH_CN
            ? InfiniteCardLanguage.EN_US
            : InfiniteCardLanguage.ZH_CN;
        InfiniteCardNetworking.setPlayerLanguage(player, next);
        player.method_17356((class_3414) class_3417.field_15015.comp_349(), class_3419.field_15248, 0.6F, 1.1F);
        // The confirmation is formatted with next directly instead of the text helper, so it is
        // always in the newly chosen language.
        player.method_7353(
            class_2561.method_43470(InfiniteCardTexts.t(next, "settings.language_changed", next.displayName()))
                .method_27692(class_124.field_1075),
            true
        );
    }

    private static void toggleSettingsGuideHints(class_3222 player) {
        // The service returns the new state, and the redraw makes the hints item, the sound pitch
        // and the message color follow it.
        boolean enabled = InfiniteCardServices.SETTINGS.toggleGuideHints(player.method_5667());
        renderSettingsHotbar(player);
        player.method_17356(
            (class_3414) class_3417.field_15015.comp_349(),
            class_3419.field_15248,
            0.6F,
            enabled ? 1.2F : 0.85F
        );
        player.method_7353(
            class_2561.method_43470(text(player, enabled ? "settings.guide_hints_enabled" : "settings.guide_hints_disabled"))
                .method_27692(enabled ? class_124.field_1075 : class_124.field_1080),
            true
        );
    }

    private static void exitSettingsMode(class_3222 player) {
        // Removing the backup is what ends settings mode. Without a backup there is nothing to
        // restore, so a normal sync rebuilds the hotbar.
        List<class_1799> backup = SETTINGS_HOTBAR_BACKUPS.remove(player.method_5667());
        if (backup == null) {
            syncAdventureItems(player);
            return;
        }
        // 按槽位恢复进入设置前的工具栏。
        for (int slot = 0; slot < HOTBAR_SIZE; slot++) {
            class_1799 stack = slot < backup.size() ? backup.get(slot).method_7972() : class_1799.field_8037;
            player.method_31548().method_5447(slot, stack);
        }
        // The restored items were built before any settings changes, so they are rebuilt in the
        // current language and difficulty.
        refreshRestoredAdventureHotbar(player);
        player.method_17356((class_3414) class_3417.field_15015.comp_349(), class_3419.field_15248, 0.6F, 0.95F);
        player.method_7353(
            class_2561.method_43470(text(player, "settings.hotbar.exited")).method_27692(class_124.field_1080),
            true
        );
    }

    private static void refreshRestoredAdventureHotbar(class_3222 player) {
        // Walks slots 0 to 8 and rebuilds each marked item in its own slot, so positions from
        // before settings mode are kept. Unmarked stacks and unknown roles are left alone.
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        Optional<RunState> runState = InfiniteCardServices.RUNS.getRun(player.method_5667());
        for (int slot = 0; slot < HOTBAR_SIZE; slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            String role = role(stack);
            switch (role) {
                case ROLE_RUN_MAP -> player.method_31548().method_5447(slot, createRunMap(player));
                case ROLE_TUTORIAL -> {
                    // The tutorial item is dropped when a run has started in the meantime.
                    if (shouldShowTutorialItem(player)) {
                        player.method_31548().method_5447(slot, createTutorialItem(player));
                    } else {
                        player.method_31548().method_5447(slot, class_1799.field_8037);
                    }
                }
                case ROLE_SETTINGS -> player.method_31548().method_5447(slot, createSettingsItem(player));
                case ROLE_NODE_CHOICE -> {
                    // A node item is rebuilt only when its stored id still names a node of the
                    // run; otherwise the restored stack stays as it was.
                    Optional<AdventureNode> restoredNode = runState.flatMap(run -> run.node(nodeId(stack)));
                    if (restoredNode.isPresent()) {
                        player.method_31548().method_5447(slot, createNodeChoice(restoredNode.get(), language));
                    }
                }
                // A pending confirmation reverts to the plain abandon item, so leaving settings
                // cancels the second step.
                case ROLE_ABANDON, ROLE_ABANDON_CONFIRM ->
                    player.method_31548().method_5447(slot, createAbandonItem(language));
                case ROLE_GUIDE_BOOK -> player.method_31548().method_5447(slot, createGuideBook(player));
                case ROLE_CARD_POOL -> player.method_31548().method_5447(slot, createCardPoolBook(player));
                case ROLE_MOB_CODEX -> player.method_31548().method_5447(
                    slot,
                    MobCodexItems.createOpener(ROLE_KEY, ROLE_MOB_CODEX, language)
                );
                // Stage items are not rebuilt in place; a full syncAdventureItems runs instead,
                // and settings mode is already off at this point. The sync can run once for each
                // such slot, and later iterations read the slots as that sync left them.
                case ROLE_SHOP_OFFER, ROLE_SHOP_EXIT, ROLE_REST_CHOICE, ROLE_REWARD_CHOICE, ROLE_COLLECTION_REWARD_CHOICE,
                    ROLE_COLLECTION_PENDING_CARD, ROLE_COLLECTION_SEAL_APPLY, ROLE_COLLECTION_SEAL_SKIP, ROLE_EVENT_CHOICE ->
                    syncAdventureItems(player);
                default -> {
                }
            }
        }
        // Unmarked card stacks are relocalized last, after all role items are in place.
        refreshLocalizedCardNames(player);
    }

    private static class_1799 createDifficultySettingItem(class_3222 player) {
        // The four lore parts are joined with newlines, which setLore splits back into separate
        // lines. For example, a 0.5 clear rate appears as 50.
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        RunDifficulty difficulty = InfiniteCardServices.SETTINGS.difficulty(player.method_5667());
        class_1799 stack = new class_1799(difficultyItem(difficulty));
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(
                language,
                "settings.hotbar.difficulty",
                InfiniteCardTexts.difficultyName(language, difficulty)
            ))
            .method_27692(difficultyColor(difficulty)));
        setLore(stack, InfiniteCardTexts.difficultyDescription(language, difficulty)
            + "\n" + InfiniteCardTexts.t(language, "settings.target_clear", Math.round(difficulty.targetClearRate() * 100.0))
            + "\n" + InfiniteCardTexts.t(language, "settings.start_pressure", difficulty.startingPressure())
            + "\n" + InfiniteCardTexts.t(language, "settings.hotbar.difficulty_lore"));
        mark(stack, ROLE_SETTINGS_DIFFICULTY);
        return stack;
    }

    private static class_1799 createBgmSettingItem(class_3222 player) {
        // The item, the name key and the color all switch on the current music state, so the
        // redraw after a toggle shows the new state.
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        boolean enabled = InfiniteCardServices.SETTINGS.bgmEnabled(player.method_5667());
        class_1799 stack = new class_1799(enabled ? class_1802.field_8643 : class_1802.field_8077);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, enabled ? "settings.bgm.on" : "settings.bgm.off"))
            .method_27692(enabled ? class_124.field_1060 : class_124.field_1061));
        setLore(stack, InfiniteCardTexts.t(language, "settings.bgm.description")
            + "\n" + InfiniteCardTexts.t(language, "settings.hotbar.bgm_lore"));
        mark(stack, ROLE_SETTINGS_BGM);
        return stack;
    }

    private static class_1799 createLanguageSettingItem(class_3222 player) {
        // The name shows the current language's display name; using the item switches between the
        // two languages in toggleSettingsLanguage.
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        class_1799 stack = new class_1799(class_1802.field_18674);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "settings.hotbar.language", language.displayName()))
            .method_27692(class_124.field_1075));
        setLore(stack, InfiniteCardTexts.t(language, "settings.hotbar.language_lore"));
        mark(stack, ROLE_SETTINGS_LANGUAGE);
        return stack;
    }

    private static class_1799 createGuideHintsSettingItem(class_3222 player) {
        // The item, the on/off label and the color all follow the current hints state.
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        boolean enabled = InfiniteCardServices.SETTINGS.guideHintsEnabled(player.method_5667());
        class_1799 stack = new class_1799(enabled ? class_1802.field_8361 : class_1802.field_8298);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(
                language,
                "settings.hotbar.guide_hints",
                InfiniteCardTexts.t(language, enabled ? "settings.on" : "settings.off")
            ))
            .method_27692(enabled ? class_124.field_1075 : class_124.field_1080));
        setLore(stack, InfiniteCardTexts.t(language, "settings.guide_hints.description")
            + "\n" + InfiniteCardTexts.t(language, "settings.hotbar.guide_hints_lore"));
        mark(stack, ROLE_SETTINGS_GUIDE_HINTS);
        return stack;
    }

    private static class_1799 createExitSettingsItem(class_3222 player) {
        // Always placed in slot 8 by renderSettingsHotbar; using it restores the saved hotbar.
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        class_1799 stack = new class_1799(class_1802.field_8691);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "settings.hotbar.exit"))
            .method_27692(class_124.field_1080));
        setLore(stack, InfiniteCardTexts.t(language, "settings.hotbar.exit_lore"));
        mark(stack, ROLE_SETTINGS_EXIT);
        return stack;
    }

    private static class_1792 difficultyItem(RunDifficulty difficulty) {
        // An exhaustive enum switch with no default: adding a RunDifficulty constant stops
        // compilation until both this method and difficultyColor get a case.
        return switch (difficulty) {
            case NEWCOMER -> class_1802.field_8131;
            case INTERN -> class_1802.field_8192;
            case VETERAN -> class_1802.field_8264;
        };
    }

    private static class_124 difficultyColor(RunDifficulty difficulty) {
        // Kept in step with difficultyItem, with one color per difficulty.
        return switch (difficulty) {
            case NEWCOMER -> class_124.field_1060;
            case INTERN -> class_124.field_1054;
            case VETERAN -> class_124.field_1061;
        };
    }

    private static String runMapLore(RunState run) {
        // Picks lore by status, with stage statuses first. Terminal runs pass their status value
        // as the argument, and any other status, MAP included, gets the refresh text.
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
            // An EVENT run without an active event id still gets event lore, with "?" in place of
            // the event name.
            return run.activeEventId()
                .map(eventId -> InfiniteCardTexts.t(language, "lore.run.event", InfiniteCardTexts.runEventName(language, eventId)))
                .orElse(InfiniteCardTexts.t(language, "lore.run.event", "?"));
        }
        if (isTerminal(run)) {
            return InfiniteCardTexts.t(language, "lore.run.ended", run.status());
        }
        return InfiniteCardTexts.t(language, "lore.run.refresh");
    }

    private static class_1799 createNodeChoice(AdventureNode node, InfiniteCardLanguage language) {
        // The node id is stored as an int under NODE_ID_KEY and read back by nodeId when the item
        // is used. The name color comes from colorFor by node type.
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
        // The first step of abandoning; using it swaps in the confirm item and does not end the
        // run.
        class_1799 stack = new class_1799(class_1802.field_8077);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "item.abandon_run"))
            .method_27692(class_124.field_1061));
        mark(stack, ROLE_ABANDON);
        setLore(stack, InfiniteCardTexts.t(language, "lore.abandon"));
        return stack;
    }

    private static class_1799 createAbandonConfirmItem(InfiniteCardLanguage language) {
        // Styled with two formats at once through method_27695; using it ends the run through
        // abandonRun.
        class_1799 stack = new class_1799(class_1802.field_8197);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "item.abandon_run_confirm"))
            .method_27695(class_124.field_1079, class_124.field_1067));
        mark(stack, ROLE_ABANDON_CONFIRM);
        setLore(stack, InfiniteCardTexts.t(language, "lore.abandon_confirm"));
        return stack;
    }

    private static class_1799 createShopOffer(ShopOffer offer, InfiniteCardLanguage language, int gold) {
        // Built from the offered card's stack and then renamed with the price. The color compares
        // gold with price: gold 40 and price 50 gives field_1061, while gold 50 and price 50 gives
        // field_1065.
        class_1799 stack = CardStackData.createStack(offer.card(), 1, language);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(
            language,
            "shop.offer_name",
            InfiniteCardTexts.cardName(language, offer.card().id()),
            offer.price()
        )).method_27692(gold >= offer.price() ? class_124.field_1065 : class_124.field_1061));
        mark(stack, ROLE_SHOP_OFFER);
        // The offer id, not a list position, is stored, and buyShopOffer passes it to the run
        // service.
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
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "shop.exit"))
            .method_27692(class_124.field_1080));
        mark(stack, ROLE_SHOP_EXIT);
        setLore(stack, InfiniteCardTexts.t(language, "shop.exit_lore", gold));
        return stack;
    }

    private static class_1799 createRestChoice(RestChoice choice, InfiniteCardLanguage language, int gold) {
        // Text keys are built from the lowercased enum name; for example, RECRUIT gives
        // "rest.choice.recruit.name" and "rest.choice.recruit.lore".
        class_1799 stack = new class_1799(restChoiceItem(choice.type()));
        String nameKey = "rest.choice." + choice.type().name().toLowerCase() + ".name";
        String loreKey = "rest.choice." + choice.type().name().toLowerCase() + ".lore";
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, nameKey, restChoiceDetail(choice, language)))
            .method_27692(restChoiceColor(choice.type())));
        mark(stack, ROLE_REST_CHOICE);
        stack.method_7948().method_10569(REST_CHOICE_ID_KEY, choice.id());
        // TRIM has an empty detail, so its lore takes only the gold, while the other types get the
        // detail and then the gold.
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

    private static String restChoiceDetail(RestChoice choice, InfiniteCardLanguage language) {
        // SUPPLY shows its gold amount, RECRUIT the localized card name and TRIM an empty string.
        return switch (choice.type()) {
            case SUPPLY -> String.valueOf(choice.gold());
            case RECRUIT -> InfiniteCardTexts.cardName(language, choice.card().id());
            case TRIM -> "";
        };
    }

    private static class_1799 createRewardChoice(CardDefinition card, int index, InfiniteCardLanguage language, int gold) {
        // The name shows index + 1 while the tag stores the raw index; for example, index 0 is
        // displayed as 1 and stored as 0.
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

    private static class_1799 createCollectionRewardChoice(class_3222 player, CardDefinition card, CardFinish finish, int index,
        InfiniteCardLanguage language) {
        class_1799 stack = CardStackData.createStack(card, 1, language, finish);
        int stock = InfiniteCardServices.WAREHOUSE.count(player.method_5667(), card.id());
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
            stock
        ));
        return stack;
    }

    private static class_1799 createCollectionPendingCard(CardDefinition card, CardFinish finish, InfiniteCardLanguage language) {
        // Carries no payload; using it only shows a hint, and the card itself is stored by the
        // apply or skip items.
        class_1799 stack = CardStackData.createStack(card, 1, language, finish);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(
                language,
                "warehouse.pending_card_name",
                InfiniteCardTexts.cardName(language, card.id())
            ))
            .method_27692(class_124.field_1076));
        mark(stack, ROLE_COLLECTION_PENDING_CARD);
        setLore(stack, InfiniteCardTexts.t(language, "warehouse.pending_card_lore"));
        return stack;
    }

    private static class_1799 createCollectionSealApply(InfiniteCardLanguage language) {
        // Using it opens the seal placement screen rather than storing anything directly.
        class_1799 stack = new class_1799(class_1802.field_8264);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "warehouse.seal_apply_name"))
            .method_27692(class_124.field_1061));
        mark(stack, ROLE_COLLECTION_SEAL_APPLY);
        setLore(stack, InfiniteCardTexts.t(language, "warehouse.seal_apply_lore"));
        return stack;
    }

    private static class_1799 createCollectionSealSkip(InfiniteCardLanguage language) {
        // Using it stores the prepared card without a seal.
        class_1799 stack = new class_1799(class_1802.field_8106);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "warehouse.seal_skip_name"))
            .method_27692(class_124.field_1065));
        mark(stack, ROLE_COLLECTION_SEAL_SKIP);
        setLore(stack, InfiniteCardTexts.t(language, "warehouse.seal_skip_lore"));
        return stack;
    }

    private static class_1799 createEventChoice(RunState run, RunEventId eventId, RunEventChoice choice,
        InfiniteCardLanguage language) {
        // The resolver supplies the item, name and lore keys for this option. Option A is colored
        // field_1060 and B field_1065.
        RunEventOptionView optionView = RunEventResolver.optionView(run, choice);
        class_1799 stack = new class_1799(eventChoiceItem(optionView.itemKey()));
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, optionView.nameKey()))
            .method_27692(choice == RunEventChoice.A ? class_124.field_1060 : class_124.field_1065));
        mark(stack, ROLE_EVENT_CHOICE);
        // The choice is stored by its enum name and parsed back in eventChoice.
        stack.method_7948().method_10582(EVENT_CHOICE_KEY, choice.name());
        // The lore is the event description, a blank line, the option text and a usage hint.
        setLore(stack, InfiniteCardTexts.runEventDescription(language, eventId)
            + "\n\n" + InfiniteCardTexts.t(language, optionView.loreKey())
            + "\n" + InfiniteCardTexts.t(language, "event.choice_hint"));
        return stack;
    }

    private static class_1792 eventChoiceItem(String itemKey) {
        // A null key is treated as an empty string, and any unlisted key falls back to field_8407,
        // the same item used for node choices.
        return switch (itemKey == null ? "" : itemKey) {
            case "chest_minecart" -> class_1802.field_8388;
            case "name_tag" -> class_1802.field_8448;
            case "hay_block" -> class_1802.field_17528;
            case "emerald" -> class_1802.field_8687;
            case "iron_sword" -> class_1802.field_8371;
            case "golden_sword" -> class_1802.field_8845;
            case "soul_lantern" -> class_1802.field_22016;
            case "blaze_powder" -> class_1802.field_8183;
            case "tnt" -> class_1802.field_8626;
            case "fire_charge" -> class_1802.field_8814;
            case "slime_ball" -> class_1802.field_8777;
            case "lily_pad" -> class_1802.field_17524;
            case "prismarine_shard" -> class_1802.field_8662;
            case "iron_axe" -> class_1802.field_8475;
            case "sand" -> class_1802.field_8858;
            case "gold_ingot" -> class_1802.field_8695;
            default -> class_1802.field_8407;
        };
    }

    private static void chooseBattleReward(class_3222 player, int choiceIndex) {
        // The service applies the choice and returns the message. After the sync, map music plays
        // only if the run is back on the map.
        String message = InfiniteCardServices.RUNS.chooseBattleReward(player.method_5667(), choiceIndex);
        player.method_17356(class_3417.field_14627, class_3419.field_15248, 0.8F, 1.25F);
        MessageBar.reward(player, message);
        syncAdventureItems(player);
        InfiniteCardServices.RUNS.getRun(player.method_5667())
            .filter(run -> run.status() == RunStatus.MAP)
            .ifPresent(run -> InfiniteCardMusicManager.playMapIfReady(player));
    }

    private static void chooseCollectionReward(class_3222 player, int choiceIndex) {
        // Also sends the wax-seal hint and pushes the run state with syncRunState after the hotbar
        // sync.
        String message = InfiniteCardServices.RUNS.chooseCollectionReward(player.method_5667(), choiceIndex);
        player.method_17356(class_3417.field_17481, class_3419.field_15248, 0.75F, 1.12F);
        MessageBar.reward(player, message);
        MessageBar.guideHint(player, "run.wax_seals", "wax_seals", text(player, "guide_hint.wax_seals"));
        syncAdventureItems(player);
        InfiniteCardNetworking.syncRunState(player);
    }

    private static void showPreparedCollectionRewardHint(class_3222 player) {
        // Message only; no run state changes.
        MessageBar.reward(player, text(player, "warehouse.pending_card_hint"));
    }

    private static void openPreparedCollectionSealPlacement(class_3222 player) {
        // Both a run and a prepared card are required; otherwise a notice is sent and the hotbar
        // is resynced to drop the stale items.
        RunState run = InfiniteCardServices.RUNS.getRun(player.method_5667()).orElse(null);
        Optional<CardDefinition> preparedCard = InfiniteCardServices.RUNS.pendingCollectionReward(player.method_5667());
        if (run == null || preparedCard.isEmpty()) {
            MessageBar.reward(player, text(player, "warehouse.seal_not_open"));
            syncAdventureItems(player);
            return;
        }
        player.method_17356(class_3417.field_17481, class_3419.field_15248, 0.65F, 0.92F);
        // This only opens the screen. The card is stored once the public
        // storePreparedCollectionReward overload is called with the chosen placement.
        InfiniteCardNetworking.openWaxSealPlacement(
            player,
            preparedCard.get().id(),
            run.difficulty().name(),
            run.pendingCollectionRewardFinish()
        );
    }

    private static void storePreparedCollectionReward(class_3222 player, boolean useWaxSeal) {
        // Within this class it is only called with false, the skip path. A true value would apply
        // the default placement.
        storePreparedCollectionReward(player, useWaxSeal, WarehouseSealPlacement.defaultPlacement());
    }

    public static void storePreparedCollectionReward(class_3222 player, WarehouseSealPlacement sealPlacement) {
        // Public entry for the seal path; it always sets useWaxSeal to true.
        storePreparedCollectionReward(player, true, sealPlacement);
    }

    private static void storePreparedCollectionReward(class_3222 player, boolean useWaxSeal,
        WarehouseSealPlacement sealPlacement) {
        // The seal path calls the service overload that takes a placement, and the skip path calls
        // the one that takes false; the sound also differs between the two paths.
        String message = useWaxSeal
            ? InfiniteCardServices.RUNS.storePreparedCollectionReward(player.method_5667(), sealPlacement)
            : InfiniteCardServices.RUNS.storePreparedCollectionReward(player.method_5667(), false);
        player.method_17356(useWaxSeal ? class_3417.field_14667 : (class_3414) class_3417.field_15015.comp_349(), class_3419.field_15248,
            useWaxSeal ? 0.8F : 0.6F,
            useWaxSeal ? 0.85F : 1.05F);
        MessageBar.reward(player, message);
        syncAdventureItems(player);
        InfiniteCardNetworking.syncRunState(player);
    }

    private static void chooseRunEventOption(class_3222 player, RunEventChoice choice) {
        // The service resolves the option and returns the message. Option B's sound is pitched
        // higher than A's.
        String message = InfiniteCardServices.RUNS.chooseRunEventOption(player.method_5667(), choice);
        player.method_17356(class_3417.field_14627, class_3419.field_15248, 0.75F, choice == RunEventChoice.A ? 1.15F : 1.3F);
        MessageBar.event(player, message);
        syncAdventureItems(player);
        InfiniteCardServices.RUNS.getRun(player.method_5667())
            .filter(run -> run.status() == RunStatus.MAP)
            .ifPresent(run -> InfiniteCardMusicManager.playMapIfReady(player));
    }

    private static void chooseRestOption(class_3222 player, int choiceId) {
        // After the sync, map music is requested only if the rest choice returned the run to the
        // map.
        String message = InfiniteCardServices.RUNS.chooseRestOption(player.method_5667(), choiceId);
        player.method_17356(class_3417.field_23116, class_3419.field_15248, 0.6F, 1.2F);
        MessageBar.rest(player, message);
        syncAdventureItems(player);
        InfiniteCardServices.RUNS.getRun(player.method_5667())
            .filter(run -> run.status() == RunStatus.MAP)
            .ifPresent(run -> InfiniteCardMusicManager.playMapIfReady(player));
    }

    private static void buyShopOffer(class_3222 player, int offerId) {
        // The run stays in the shop after buying, so there is no map music check, and the sync
        // redraws the offers and gold.
        String message = InfiniteCardServices.RUNS.buyShopOffer(player.method_5667(), offerId);
        player.method_17356(class_3417.field_14627, class_3419.field_15248, 0.7F, 1.3F);
        MessageBar.shop(player, message);
        syncAdventureItems(player);
    }

    private static void leaveShop(class_3222 player) {
        // Leaving can return the run to the map, so map music is checked after the sync.
        String message = InfiniteCardServices.RUNS.leaveShop(player.method_5667());
        player.method_17356((class_3414) class_3417.field_15015.comp_349(), class_3419.field_15248, 0.6F, 0.9F);
        MessageBar.shop(player, message);
        syncAdventureItems(player);
        InfiniteCardServices.RUNS.getRun(player.method_5667())
            .filter(run -> run.status() == RunStatus.MAP)
            .ifPresent(run -> InfiniteCardMusicManager.playMapIfReady(player));
    }

    public static void refreshLocalizedCardNames(class_3222 player) {
        // Only non-empty, unmarked stacks are refreshed; marked items get their text from their
        // create methods instead.
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (!stack.method_7960() && role(stack).isBlank()) {
                CardStackData.refreshPresentation(stack, language);
            }
        }
    }

    private static String text(class_3222 player, String key, Object... args) {
        // Looks up the player's language for each call, so a language change applies to the next
        // message.
        return InfiniteCardTexts.t(InfiniteCardServices.LANGUAGES.language(player.method_5667()), key, args);
    }

    private static class_124 colorFor(AdventureNode node) {
        // An exhaustive enum switch with no default, so a new AdventureNodeType needs a color here
        // before the code compiles.
        return switch (node.type()) {
            case BATTLE -> class_124.field_1061;
            case ELITE -> class_124.field_1079;
            case BOSS -> class_124.field_1064;
            case REST -> class_124.field_1060;
            case EVENT -> class_124.field_1075;
            case START -> class_124.field_1065;
        };
    }

    private static void mark(class_1799 stack, String role) {
        // Every marked stack also goes through InventoryItemLock.lock right after its role is
        // written.
        stack.method_7948().method_10582(ROLE_KEY, role);
        InventoryItemLock.lock(stack);
    }

    public static void setLore(class_1799 stack, String text) {
        // Replaces the whole Lore list under display. Each line is styled with field_1080.
        // Splitting means "" gives one empty line, "a\n\nb" gives three lines, and trailing
        // newlines are dropped.
        class_2487 display = stack.method_7911("display");
        class_2499 lore = new class_2499();
        for (String line : text.split("\n")) {
            lore.add(class_2519.method_23256(class_2561.class_2562.method_10867(
                class_2561.method_43470(line).method_27692(class_124.field_1080)
            )));
        }
        display.method_10566("Lore", lore);
    }

    private static void giveOrDrop(class_3222 player, class_1799 stack) {
        // When method_7394 returns false, the same stack is passed to method_7328 with false.
        boolean inserted = player.method_31548().method_7394(stack);
        if (!inserted) {
            player.method_7328(stack, false);
        }
    }

    // 战斗中保留战斗物品。
    private static void removeBattleItemsIfNotInBattle(class_3222 player) {
        // Battle items are kept while isInBattle holds and cleared otherwise.
        if (!isInBattle(player)) {
            removeBattleItems(player);
        }
    }

    private static boolean isSettingsMode(class_3222 player) {
        // A key being present is the only settings-mode flag.
        return SETTINGS_HOTBAR_BACKUPS.containsKey(player.method_5667());
    }

    // 直接丢弃设置模式快照，不恢复其中的物品。
    private static void discardSettingsMode(class_3222 player) {
        // Nothing is restored here; callers follow with a sync or a removal that clears the
        // settings items.
        SETTINGS_HOTBAR_BACKUPS.remove(player.method_5667());
    }

    private static boolean isInBattle(class_3222 player) {
        // A player counts as in battle if either a battle snapshot is ONGOING or the run status is
        // IN_BATTLE.
        boolean battleInProgress = InfiniteCardServices.BATTLES.getBattle(player.method_5667())
            .map(battle -> battle.outcome() == BattleOutcome.ONGOING)
            .orElse(false);
        boolean runInBattle = InfiniteCardServices.RUNS.getRun(player.method_5667())
            .map(run -> run.status() == RunStatus.IN_BATTLE)
            .orElse(false);
        return battleInProgress || runInBattle;
    }

    private static boolean shouldShowTutorialItem(class_3222 player) {
        // True when there is no run or the run is terminal, false for any other status.
        return InfiniteCardServices.RUNS.getRun(player.method_5667())
            .map(AdventureInventoryManager::isTerminal)
            .orElse(true);
    }

    private static void removeMatching(class_3222 player, StackPredicate predicate) {
        // Each matching slot is set to field_8037.
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (predicate.test(stack)) {
                player.method_31548().method_5447(slot, class_1799.field_8037);
            }
        }
    }

    private static boolean isAdventureItem(class_1799 stack) {
        // Lists every role, so an unmarked stack with the empty role is never matched. New roles
        // belong here too.
        String role = role(stack);
        return ROLE_RUN_MAP.equals(role)
            || ROLE_TUTORIAL.equals(role)
            || ROLE_SETTINGS.equals(role)
            || ROLE_SETTINGS_DIFFICULTY.equals(role)
            || ROLE_SETTINGS_BGM.equals(role)
            || ROLE_SETTINGS_LANGUAGE.equals(role)
            || ROLE_SETTINGS_GUIDE_HINTS.equals(role)
            || ROLE_SETTINGS_EXIT.equals(role)
            || ROLE_NODE_CHOICE.equals(role)
            || ROLE_ABANDON.equals(role)
            || ROLE_ABANDON_CONFIRM.equals(role)
            || ROLE_GUIDE_BOOK.equals(role)
            || ROLE_CARD_POOL.equals(role)
            || ROLE_MOB_CODEX.equals(role)
            || ROLE_SHOP_OFFER.equals(role)
            || ROLE_SHOP_EXIT.equals(role)
            || ROLE_REST_CHOICE.equals(role)
            || ROLE_REWARD_CHOICE.equals(role)
            || ROLE_COLLECTION_REWARD_CHOICE.equals(role)
            || ROLE_COLLECTION_PENDING_CARD.equals(role)
            || ROLE_COLLECTION_SEAL_APPLY.equals(role)
            || ROLE_COLLECTION_SEAL_SKIP.equals(role)
            || ROLE_EVENT_CHOICE.equals(role);
    }

    private static boolean isBattleItem(class_1799 stack) {
        // Matches any stack of ModItems.CARD, or any stack tagged as a battle tool.
        return stack.method_31574(ModItems.CARD) || isMarkedBattleTool(stack);
    }

    private static boolean isMarkedBattleTool(class_1799 stack) {
        // Only checks that the key exists; its value is never read.
        class_2487 tag = stack.method_7969();
        return tag != null && tag.method_10545("InfiniteCardBattleTool");
    }

    private static String role(class_1799 stack) {
        // Returns an empty string for a stack with no tag or no ROLE_KEY; callers test that with
        // isBlank.
        class_2487 tag = stack.method_7969();
        if (tag != null && tag.method_10545(ROLE_KEY)) {
            return tag.method_10558(ROLE_KEY);
        }
        return "";
    }

    private static int nodeId(class_1799 stack) {
        // Returns -1 only when the stack has no tag. A tag without the key yields whatever
        // method_10550 gives.
        class_2487 tag = stack.method_7969();
        return tag == null ? -1 : tag.method_10550(NODE_ID_KEY);
    }

    private static int shopOfferId(class_1799 stack) {
        class_2487 tag = stack.method_7969();
        return tag == null ? -1 : tag.method_10550(SHOP_OFFER_ID_KEY);
    }

    private static int rewardChoiceIndex(class_1799 stack) {
        class_2487 tag = stack.method_7969();
        return tag == null ? -1 : tag.method_10550(REWARD_CHOICE_INDEX_KEY);
    }

    private static int collectionRewardChoiceIndex(class_1799 stack) {
        class_2487 tag = stack.method_7969();
        return tag == null ? -1 : tag.method_10550(COLLECTION_REWARD_CHOICE_INDEX_KEY);
    }

    private static int restChoiceId(class_1799 stack) {
        class_2487 tag = stack.method_7969();
        return tag == null ? -1 : tag.method_10550(REST_CHOICE_ID_KEY);
    }

    private static RunEventChoice eventChoice(class_1799 stack) {
        // Falls back to A when the key is missing or its value is not a RunEventChoice name.
        class_2487 tag = stack.method_7969();
        if (tag == null || !tag.method_10545(EVENT_CHOICE_KEY)) {
            return RunEventChoice.A;
        }
        try {
            return RunEventChoice.valueOf(tag.method_10558(EVENT_CHOICE_KEY));
        } catch (IllegalArgumentException ignored) {
            return RunEventChoice.A;
        }
    }

    private static boolean isActive(RunState run) {
        // These statuses block startRun and give the run-map name; no status is in both this list
        // and isTerminal.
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
        // These statuses let the map item and the tutorial start a fresh run, and they show the
        // tutorial item.
        return run.status() == RunStatus.VICTORY
            || run.status() == RunStatus.DEFEAT
            || run.status() == RunStatus.ABANDONED;
    }

    /**
     * Stack test passed to removeMatching by method reference.
     */
    @FunctionalInterface
    private interface StackPredicate {
        boolean test(class_1799 stack);
    }
}
