/*
 * Bridges the client screens and the server-side adventure services: it registers receivers for
 * client packets (start, choose, abandon, settings, language, wax seal placement) and sends the
 * run, guide book and wax seal screens back. Each receiver reads its payload at once, then hands
 * the work to the server thread with server.execute, where the action method updates the services
 * and usually ends in sendRunSync. Two concurrent maps hold one pending wax seal draft per player.
 * An open call fills a draft, the matching place packet removes it, and disconnect clears it, so a
 * placement only counts after an open.
 */
package org.elneren.infinite_card.network;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

import org.elneren.infinite_card.InfiniteCardRuntime;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.adventure.AdventureNode;
import org.elneren.infinite_card.adventure.RunChooseResult;
import org.elneren.infinite_card.adventure.RunState;
import org.elneren.infinite_card.adventure.RunStatus;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.card.WarehouseSealPlacement;
import org.elneren.infinite_card.card.WarehouseSealedCard;
import org.elneren.infinite_card.guide.GuideBookLibrary;
import org.elneren.infinite_card.inventory.AdventureCardPackData;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.message.MessageBar;
import org.elneren.infinite_card.world.BattleArenaManager;

public final class InfiniteCardNetworking {
    /**
     * The client must use the same ids: the first six of these plus the two wax seal place ids are
     * received here, while RUN_SYNC and the three OPEN ids are only sent.
     */
    public static final class_2960 RUN_OPEN = id("run_open");
    public static final class_2960 RUN_START = id("run_start");
    public static final class_2960 RUN_CHOOSE = id("run_choose");
    public static final class_2960 RUN_ABANDON = id("run_abandon");
    public static final class_2960 RUN_SETTINGS = id("run_settings");
    public static final class_2960 LANGUAGE_SET = id("language_set");
    public static final class_2960 RUN_SYNC = id("run_sync");
    public static final class_2960 OPEN_RUN_PROGRESS = id("open_run_progress");
    public static final class_2960 OPEN_GUIDE_BOOK = id("open_guide_book");
    public static final class_2960 OPEN_WAX_SEAL_PLACEMENT = id("open_wax_seal_placement");
    public static final class_2960 WAX_SEAL_PLACE = id("wax_seal_place");
    public static final class_2960 WAX_SEAL_DEBUG_PLACE = id("wax_seal_debug_place");
    /**
     * One pending debug draft per player UUID; opening again overwrites the earlier draft, and
     * storeDebugWaxSeal removes it when used.
     */
    private static final Map<UUID, DebugWaxSealDraft> DEBUG_WAX_SEAL_DRAFTS = new ConcurrentHashMap<>();
    /**
     * Pack drafts follow the same one-per-player rule; an entry here makes WAX_SEAL_PLACE seal the
     * pack card instead of the prepared collection reward.
     */
    private static final Map<UUID, PackWaxSealDraft> PACK_WAX_SEAL_DRAFTS = new ConcurrentHashMap<>();

    private InfiniteCardNetworking() {
    }

    /**
     * Game logic in each receiver runs inside server.execute so it happens on the server thread
     * rather than the network thread that delivered the packet.
     */
    public static void registerServerReceivers() {
        // On join, advancement state is rebuilt from whatever run the service still holds for the
        // player.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                server.execute(() -> InfiniteCardRunAdvancements.sync(handler.field_14140, InfiniteCardServices.RUNS.getRun(handler.field_14140.method_5667()))));
        // Dropping both drafts on disconnect stops a stale draft from being applied by a placement
        // sent after the player rejoins.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            InfiniteCardRunAdvancements.forgetPlayer(handler.field_14140.method_5667());
            DEBUG_WAX_SEAL_DRAFTS.remove(handler.field_14140.method_5667());
            PACK_WAX_SEAL_DRAFTS.remove(handler.field_14140.method_5667());
        });
        ServerPlayNetworking.registerGlobalReceiver(RUN_OPEN, (server, player, handler, buf, responseSender) ->
                server.execute(() -> sendRunSync(player, "")));
        ServerPlayNetworking.registerGlobalReceiver(RUN_START, (server, player, handler, buf, responseSender) ->
                server.execute(() -> startRun(player)));
        ServerPlayNetworking.registerGlobalReceiver(RUN_CHOOSE, (server, player, handler, buf, responseSender) -> {
            // The node id is read before server.execute because the packet buffer is only valid
            // while the handler itself runs.
            int nodeId = buf.readInt();
            server.execute(() -> chooseNode(player, nodeId));
        });
        ServerPlayNetworking.registerGlobalReceiver(RUN_ABANDON, (server, player, handler, buf, responseSender) ->
                server.execute(() -> abandonRun(player)));
        ServerPlayNetworking.registerGlobalReceiver(RUN_SETTINGS, (server, player, handler, buf, responseSender) ->
                server.execute(() -> openSettings(player)));
        ServerPlayNetworking.registerGlobalReceiver(LANGUAGE_SET, (server, player, handler, buf, responseSender) -> {
            // An unknown language code gives an empty Optional, so the packet is ignored and
            // nothing is sent back.
            InfiniteCardLanguage language = InfiniteCardLanguage.byCode(buf.method_10800(32)).orElse(null);
            if (language != null) {
                server.execute(() -> setPlayerLanguage(player, language));
            }
        });
        ServerPlayNetworking.registerGlobalReceiver(WAX_SEAL_PLACE, (server, player, handler, buf, responseSender) -> {
            // Four floats are read in order; the client must write them in the same order.
            WarehouseSealPlacement placement = WarehouseSealPlacement.of(
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readFloat()
            );
            server.execute(() -> {
                // A pending pack draft takes precedence; only without one does the placement go to
                // the prepared collection reward.
                if (!storePackWaxSeal(player, placement)) {
                    AdventureInventoryManager.storePreparedCollectionReward(player, placement);
                }
            });
        });
        // This placement only has an effect if openDebugWaxSealPlacement stored a draft for this
        // player first.
        ServerPlayNetworking.registerGlobalReceiver(WAX_SEAL_DEBUG_PLACE, (server, player, handler, buf, responseSender) -> {
            WarehouseSealPlacement placement = WarehouseSealPlacement.of(
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readFloat()
            );
            server.execute(() -> storeDebugWaxSeal(player, placement));
        });
    }

    /**
     * Refuses while the runtime is disabled, then refuses if the stored run is still active;
     * otherwise it starts a run with a fresh seed and the player's saved difficulty and syncs the
     * result.
     */
    private static void startRun(class_3222 player) {
        if (!InfiniteCardRuntime.enabled()) {
            sendRunSync(player, "Infinite Card is disabled. Use /ic enable to restore it.");
            return;
        }
        Optional<RunState> existing = InfiniteCardServices.RUNS.getRun(player.method_5667());
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        // A stored run whose status falls outside isActive does not block a new start.
        if (existing.isPresent() && isActive(existing.get())) {
            sendRunSync(player, InfiniteCardTexts.t(language, "message.run_already_active"));
            return;
        }
        InfiniteCardServices.RUNS.startRun(player.method_5667(), newRunSeed(player), InfiniteCardServices.SETTINGS.difficulty(player.method_5667()));
        sendRunSync(player, InfiniteCardTexts.t(language, "message.run_started"));
    }

    /**
     * Eight statuses count as active; any other status lets startRun begin over the stored run.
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

    /**
     * The seed mixes a value read from the player's world with both halves of the UUID. Rotating
     * the low half by 17 bits keeps the two halves from cancelling: if both were equal, a plain
     * XOR would zero them out.
     */
    private static long newRunSeed(class_3222 player) {
        return player.method_37908().method_8510()
                ^ player.method_5667().getMostSignificantBits()
                ^ Long.rotateLeft(player.method_5667().getLeastSignificantBits(), 17);
    }

    /**
     * A failed choice is reported with the service's message. A successful battle node starts a
     * battle and builds the arena, and any other node just syncs the message with its detail.
     */
    private static void chooseNode(class_3222 player, int nodeId) {
        if (!InfiniteCardRuntime.enabled()) {
            sendRunSync(player, "Infinite Card is disabled. Use /ic enable to restore it.");
            return;
        }
        RunChooseResult result = InfiniteCardServices.RUNS.chooseNode(player.method_5667(), nodeId);
        if (!result.success()) {
            sendRunSync(player, result.message());
            return;
        }

        AdventureNode node = result.node();
        RunState run = InfiniteCardServices.RUNS.getRun(player.method_5667()).orElse(null);
        // If the run or node is missing, or the node is not a battle node, control falls through
        // to the plain message path.
        if (run != null && node != null && InfiniteCardServices.RUNS.isBattleNode(node.type())) {
            // The battle takes the run's deck, the enemy deck for this node, a seed derived from
            // the node id, the run's starting pressure, and the node's theme, type and affix.
            InfiniteCardServices.BATTLES.startBattle(player.method_5667(), run.deck(), InfiniteCardServices.RUNS.enemyDeckFor(run, node), run.battleSeedForNode(node.id()), run.consumeBattleStartingPressure(), node.theme(), node.type(), node.affix());
            // The arena is built only after startBattle has been called for this player.
            BattleArenaManager.createArenaForExistingBattle(player);
            sendRunSync(player, result.message() + " " + InfiniteCardTexts.battleStory(InfiniteCardServices.LANGUAGES.language(player.method_5667()), node.theme()) + " " + InfiniteCardTexts.t(InfiniteCardServices.LANGUAGES.language(player.method_5667()), "run.screen.battle_arena_created"));
            return;
        }

        // Detail is appended after a space only when it is not blank, so message "A" with detail
        // "" stays "A", and with detail "B" it becomes "A B".
        String message = result.detail().isBlank() ? result.message() : result.message() + " " + result.detail();
        sendRunSync(player, message);
    }

    /**
     * There is no enabled check here, so a run can be abandoned while the runtime is disabled. The
     * arena is restored even when no run existed.
     */
    private static void abandonRun(class_3222 player) {
        boolean abandoned = InfiniteCardServices.RUNS.abandonRun(player.method_5667());
        BattleArenaManager.restoreArenaForPlayer(player);
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        sendRunSync(player, abandoned ? InfiniteCardTexts.t(language, "message.run_abandoned") : InfiniteCardTexts.t(language, "message.run_none_to_abandon"));
    }

    private static void openSettings(class_3222 player) {
        if (!InfiniteCardRuntime.enabled()) {
            sendRunSync(player, "Infinite Card is disabled. Use /ic enable to restore it.");
            return;
        }
        AdventureInventoryManager.enterSettingsMode(player);
    }

    /**
     * Payload layout: message, a has-run boolean, language code, then the writeRun fields only
     * when a run exists; the client must read in this order.
     */
    private static void sendRunSync(class_3222 player, String message) {
        class_2540 buf = PacketByteBufs.create();
        Optional<RunState> run = InfiniteCardServices.RUNS.getRun(player.method_5667());
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        // Advancements are synced on every run sync, including when no run exists.
        InfiniteCardRunAdvancements.sync(player, run);
        buf.method_10814(message);
        buf.writeBoolean(run.isPresent());
        buf.method_10814(language.code());
        if (run.isPresent()) {
            writeRun(buf, run.get());
        }
        ServerPlayNetworking.send(player, RUN_SYNC, buf);
        // Blank messages only refresh the screen; non-blank ones are also shown on the message
        // bar.
        if (!message.isBlank()) {
            MessageBar.run(player, message);
        }
    }

    /**
     * The sync packet goes out before the open packet, so the screen opens with current data.
     */
    public static void openRunProgress(class_3222 player) {
        sendRunSync(player, "");
        ServerPlayNetworking.send(player, OPEN_RUN_PROGRESS, PacketByteBufs.empty());
    }

    public static void openGuideBook(class_3222 player) {
        openGuideBook(player, "index");
    }

    /**
     * Writes the index of the requested page, then the page count, then each page's content as a
     * string, all in the player's language.
     */
    public static void openGuideBook(class_3222 player, String pageId) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        class_2540 buf = PacketByteBufs.create();
        List<GuideBookLibrary.GuidePageView> pages = GuideBookLibrary.pages(language);
        buf.method_10804(GuideBookLibrary.pageIndex(pageId));
        buf.method_10804(pages.size());
        for (GuideBookLibrary.GuidePageView page : pages) {
            buf.method_10814(class_2561.class_2562.method_10867(page.content()));
        }
        ServerPlayNetworking.send(player, OPEN_GUIDE_BOOK, buf);
    }

    /**
     * No draft is stored here, so the resulting WAX_SEAL_PLACE falls back to the prepared
     * collection reward.
     */
    public static void openWaxSealPlacement(class_3222 player, String cardId, String difficulty) {
        sendWaxSealPlacement(player, cardId, difficulty, CardFinish.STANDARD, false);
    }

    public static void openWaxSealPlacement(class_3222 player, String cardId, String difficulty, CardFinish finish) {
        sendWaxSealPlacement(player, cardId, difficulty, finish, false);
    }

    /**
     * The draft keeps the card id and difficulty so the later debug placement can build the seal
     * without trusting the client for them.
     */
    public static void openDebugWaxSealPlacement(class_3222 player, String cardId, String difficulty) {
        DEBUG_WAX_SEAL_DRAFTS.put(player.method_5667(), new DebugWaxSealDraft(cardId, difficulty));
        sendWaxSealPlacement(player, cardId, difficulty, CardFinish.STANDARD, true);
    }

    /**
     * Null inputs return before anything is stored or sent. warehousePackId may be null, and then
     * no warehouse pack is removed on placement.
     */
    public static void openPackWaxSealPlacement(
            class_3222 player,
            class_1799 packStack,
            AdventureCardPackData.PackCard result,
            UUID warehousePackId
    ) {
        if (packStack == null || result == null) {
            return;
        }
        PACK_WAX_SEAL_DRAFTS.put(player.method_5667(), new PackWaxSealDraft(packStack.method_7972(), result, warehousePackId));
        sendWaxSealPlacement(player, result.card().id(), AdventureCardPackData.difficultyName(packStack), result.finish(), false);
    }

    private static void sendWaxSealPlacement(
            class_3222 player,
            String cardId,
            String difficulty,
            CardFinish finish,
            boolean debugMode
    ) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(cardId);
        buf.method_10814(difficulty);
        // A null finish is sent as the STANDARD id so the client always receives a finish string.
        buf.method_10814(finish == null ? CardFinish.STANDARD.id() : finish.id());
        buf.writeBoolean(debugMode);
        ServerPlayNetworking.send(player, OPEN_WAX_SEAL_PLACEMENT, buf);
    }

    /**
     * The draft is removed up front, so it is used up even when the card lookup below fails; one
     * placement per opened draft.
     */
    private static void storeDebugWaxSeal(class_3222 player, WarehouseSealPlacement placement) {
        DebugWaxSealDraft draft = DEBUG_WAX_SEAL_DRAFTS.remove(player.method_5667());
        if (draft == null) {
            MessageBar.error(player, "No debug wax seal draft is open.");
            return;
        }
        CardDefinition card = BuiltinCards.find(draft.cardId()).orElse(null);
        if (card == null) {
            MessageBar.error(player, "Unknown debug wax seal card: " + draft.cardId() + ".");
            return;
        }
        // Debug seals use fixed source values, zeroed counters and a random id, with only the
        // card, difficulty, world value, time and placement varying.
        WarehouseSealedCard seal = new WarehouseSealedCard(
                UUID.randomUUID(),
                card.id(),
                CardFinish.STANDARD,
                "adventure_clear",
                draft.difficulty(),
                player.method_37908().method_8510(),
                "DEBUG",
                "DEBUG",
                0,
                0,
                0,
                1,
                System.currentTimeMillis(),
                "debug",
                placement
        );
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        // addSealedCopy returns the player's total sealed count, which the message below reports.
        int totalSealed = InfiniteCardServices.WAREHOUSE.addSealedCopy(player.method_5667(), seal);
        AdventureInventoryManager.syncAdventureItems(player);
        MessageBar.system(player, "Debug sealed card stored in warehouse: " + InfiniteCardTexts.cardName(language, card.id()) + ". Warehouse sealed cards: " + totalSealed + ".");
    }

    /**
     * Returns false when no pack draft exists, which tells the WAX_SEAL_PLACE receiver to use its
     * fallback.
     */
    private static boolean storePackWaxSeal(class_3222 player, WarehouseSealPlacement placement) {
        PackWaxSealDraft draft = PACK_WAX_SEAL_DRAFTS.remove(player.method_5667());
        if (draft == null) {
            return false;
        }
        WarehouseSealedCard seal = AdventureCardPackData.createSealedCard(draft.packStack(), draft.result(), placement);
        int totalSealed = InfiniteCardServices.WAREHOUSE.addSealedCopy(player.method_5667(), seal);
        // The pack is removed from the warehouse only when the draft recorded a warehouse pack id.
        if (draft.warehousePackId() != null) {
            InfiniteCardServices.WAREHOUSE.removeCardPack(player.method_5667(), draft.warehousePackId());
        }
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        AdventureInventoryManager.syncAdventureItems(player);
        MessageBar.rewardPlain(player, InfiniteCardTexts.t(
                language,
                "warehouse.seal_chosen",
                InfiniteCardTexts.cardName(language, draft.result().card().id()),
                totalSealed
        ));
        return true;
    }

    public static void syncRunState(class_3222 player) {
        sendRunSync(player, "");
    }

    /**
     * A null language is ignored. Otherwise items, the arena and the run screen are refreshed so
     * they show the new language.
     */
    public static void setPlayerLanguage(class_3222 player, InfiniteCardLanguage language) {
        if (language == null) {
            return;
        }
        InfiniteCardServices.LANGUAGES.setLanguage(player.method_5667(), language);
        AdventureInventoryManager.syncAdventureItems(player);
        BattleArenaManager.refreshLanguage(player);
        sendRunSync(player, "");
    }

    /**
     * Text fields are localized with the language of the run's own player.
     */
    private static void writeRun(class_2540 buf, RunState run) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(run.playerId());
        buf.method_10814(run.status().name());
        buf.method_10814(InfiniteCardTexts.difficultyName(language, run.difficulty()));
        buf.writeLong(run.seed());
        buf.writeInt(run.currentNodeId());
        buf.method_10814(run.currentNode().map(node -> node.title(language)).orElse(InfiniteCardTexts.t(language, "codex.unknown")));
        // "-" is sent when there is no active battle node.
        buf.method_10814(run.activeBattleNodeId().map(Object::toString).orElse("-"));
        buf.method_10814(run.deck().stream()
                .map(card -> InfiniteCardTexts.cardName(language, card.id()))
                .collect(Collectors.joining(", ")));
        // Only the newest log entry is sent, or an empty string for an empty log.
        buf.method_10814(run.log().isEmpty() ? "" : run.log().get(run.log().size() - 1));
        buf.writeInt(run.nodes().size());
        // The available ids are collected into a set once, so each node's check below is a lookup.
        Set<Integer> availableNodeIds = run.availableNodes().stream()
                .map(AdventureNode::id)
                .collect(Collectors.toSet());
        // Per node: id, type name, depth, title, description, four flags, the next-node ids with
        // their count, then the records with their count.
        for (AdventureNode node : run.nodes()) {
            buf.writeInt(node.id());
            buf.method_10814(InfiniteCardTexts.nodeTypeName(language, node.type()));
            buf.writeInt(node.depth());
            buf.method_10814(node.title(language));
            buf.method_10814(node.description(language));
            buf.writeBoolean(run.completedNodeIds().contains(node.id()));
            buf.writeBoolean(availableNodeIds.contains(node.id()));
            buf.writeBoolean(run.isObserved(node.id()));
            buf.writeBoolean(isActiveNode(run, node.id()));
            buf.writeInt(node.nextNodeIds().size());
            for (int nextNodeId : node.nextNodeIds()) {
                buf.writeInt(nextNodeId);
            }
            List<String> records = run.nodeRecords(node.id());
            buf.writeInt(records.size());
            for (String record : records) {
                buf.method_10814(record);
            }
        }
    }

    /**
     * True when the node matches any of the pending battle, event, rest or reward node ids; absent
     * ids count as no match.
     */
    private static boolean isActiveNode(RunState run, int nodeId) {
        return run.activeBattleNodeId().map(id -> id == nodeId).orElse(false)
                || run.activeEventNodeId().map(id -> id == nodeId).orElse(false)
                || run.activeRestNodeId().map(id -> id == nodeId).orElse(false)
                || run.pendingRewardNodeId().map(id -> id == nodeId).orElse(false);
    }

    /**
     * All channel ids share the infinite_card namespace.
     */
    private static class_2960 id(String path) {
        return new class_2960("infinite_card", path);
    }

    /**
     * Pending debug placement: the card id and difficulty chosen when the screen was opened.
     */
    private record DebugWaxSealDraft(String cardId, String difficulty) {
    }

    /**
     * Pending pack placement: the pack stack and drawn card used to build the seal, plus the
     * warehouse pack to remove, which may be null.
     */
    private record PackWaxSealDraft(class_1799 packStack, AdventureCardPackData.PackCard result, UUID warehousePackId) {
    }
}
