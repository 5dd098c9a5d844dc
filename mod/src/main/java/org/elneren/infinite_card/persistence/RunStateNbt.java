/*
 * Converts a RunState to an NBT compound and back, field by field. write() stores scalar fields
 * under fixed keys and stores each optional value only when it is present. Nodes, the deck, the
 * shop, rest choices and reward lists become list tags through paired write helpers. read() first
 * checks that a long seed and a node list exist, rebuilds the nodes, then passes every decoded
 * piece to RunState.restore in a single call. Cards, enums, finishes and UUIDs are saved as
 * strings and looked up again on load. An entry that no longer resolves is dropped or replaced by
 * a fallback, and the load carries on.
 */
package org.elneren.infinite_card.persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2497;
import net.minecraft.class_2499;
import net.minecraft.class_2519;

import org.elneren.infinite_card.adventure.AdventureNode;
import org.elneren.infinite_card.adventure.AdventureNodeType;
import org.elneren.infinite_card.adventure.BattleTheme;
import org.elneren.infinite_card.adventure.RestChoice;
import org.elneren.infinite_card.adventure.RestChoiceType;
import org.elneren.infinite_card.adventure.RunEventId;
import org.elneren.infinite_card.adventure.RunState;
import org.elneren.infinite_card.adventure.RunStatus;
import org.elneren.infinite_card.adventure.ShopOffer;
import org.elneren.infinite_card.battle.BattleAffix;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.settings.RunDifficulty;

final class RunStateNbt {
    /**
     * These key strings are the saved format. Renaming one means read() no longer finds values
     * saved under the old name. ID_KEY, TYPE_KEY, CARD_KEY and GOLD_KEY are also reused inside
     * node, shop and rest entries.
     */
    private static final String SEED_KEY = "seed";
    private static final String DIFFICULTY_KEY = "difficulty";
    private static final String STATUS_KEY = "status";
    private static final String CURRENT_NODE_KEY = "currentNode";
    private static final String GOLD_KEY = "gold";
    private static final String NEXT_PRESSURE_KEY = "nextPressure";
    private static final String TOTAL_TURNS_KEY = "totalTurns";
    private static final String LAST_PRESSURE_KEY = "lastPressure";
    private static final String TUTORIAL_KEY = "tutorial";
    private static final String COLLECTION_BONUS_KEY = "collectionBonus";
    private static final String ACTIVE_BATTLE_KEY = "activeBattle";
    private static final String ACTIVE_EVENT_NODE_KEY = "activeEventNode";
    private static final String ACTIVE_REST_KEY = "activeRest";
    private static final String PENDING_REWARD_KEY = "pendingReward";
    private static final String PENDING_COLLECTION_NODE_KEY = "pendingCollectionNode";
    private static final String COLLECTION_REWARD_PACK_ID_KEY = "collectionRewardPackId";
    private static final String PENDING_COLLECTION_CARD_KEY = "pendingCollectionCard";
    private static final String PENDING_COLLECTION_FINISH_KEY = "pendingCollectionFinish";
    private static final String ACTIVE_EVENT_ID_KEY = "activeEventId";
    private static final String NODES_KEY = "nodes";
    private static final String COMPLETED_KEY = "completed";
    private static final String OBSERVED_KEY = "observed";
    private static final String NODE_RECORDS_KEY = "nodeRecords";
    private static final String DECK_KEY = "deck";
    private static final String LOG_KEY = "log";
    private static final String SEEN_EVENTS_KEY = "seenEvents";
    private static final String CHOSEN_EVENTS_KEY = "chosenEvents";
    private static final String EVENT_FLAGS_KEY = "eventFlags";
    private static final String SHOP_KEY = "shop";
    private static final String REWARDS_KEY = "rewards";
    private static final String COLLECTION_REWARDS_KEY = "collectionRewards";
    private static final String COLLECTION_REWARD_FINISHES_KEY = "collectionRewardFinishes";
    private static final String COLLECTION_BONUS_CARDS_KEY = "collectionBonusCards";
    private static final String REST_KEY = "rest";
    private static final String ID_KEY = "id";
    private static final String TYPE_KEY = "type";
    private static final String DEPTH_KEY = "depth";
    private static final String THEME_KEY = "theme";
    private static final String AFFIX_KEY = "affix";
    private static final String NEXT_KEY = "next";
    private static final String LINES_KEY = "lines";
    private static final String CARD_KEY = "card";
    private static final String PRICE_KEY = "price";

    private RunStateNbt() {
    }

    /**
     * Scalar fields are always written. Each optional value is written only when present, so on
     * load a missing key means empty rather than zero. Card ids, enum names and text go into
     * string lists, node ids into int lists, and nodes, records, shop offers and rest choices into
     * compound lists. These element types match the ones read() requests for each key.
     */
    static class_2487 write(RunState run) {
        class_2487 nbt = new class_2487();
        nbt.method_10544(SEED_KEY, run.seed());
        // Enums are stored by name(). If a constant is renamed, older saves fall back to the
        // default that read() passes to enumValue.
        nbt.method_10582(DIFFICULTY_KEY, run.difficulty().name());
        nbt.method_10582(STATUS_KEY, run.status().name());
        nbt.method_10569(CURRENT_NODE_KEY, run.currentNodeId());
        nbt.method_10569(GOLD_KEY, run.gold());
        nbt.method_10569(NEXT_PRESSURE_KEY, run.nextBattlePressureDelta());
        nbt.method_10569(TOTAL_TURNS_KEY, run.totalBattleTurns());
        nbt.method_10569(LAST_PRESSURE_KEY, run.lastBattlePressure());
        nbt.method_10556(TUTORIAL_KEY, run.tutorialBattleActive());
        nbt.method_10556(COLLECTION_BONUS_KEY, run.pendingCollectionRewardBonus());
        // Guarded by ifPresent: writing 0 here would later load as a real node id 0 instead of "no
        // active battle".
        run.activeBattleNodeId().ifPresent(value -> nbt.method_10569(ACTIVE_BATTLE_KEY, value));
        run.activeEventNodeId().ifPresent(value -> nbt.method_10569(ACTIVE_EVENT_NODE_KEY, value));
        run.activeRestNodeId().ifPresent(value -> nbt.method_10569(ACTIVE_REST_KEY, value));
        run.pendingRewardNodeId().ifPresent(value -> nbt.method_10569(PENDING_REWARD_KEY, value));
        run.pendingCollectionRewardNodeId().ifPresent(value -> nbt.method_10569(PENDING_COLLECTION_NODE_KEY, value));
        run.collectionRewardPackId().ifPresent(value -> nbt.method_10582(COLLECTION_REWARD_PACK_ID_KEY, value.toString()));
        // Only the card id string is saved. On load, card() resolves it again through
        // BuiltinCards.
        run.pendingCollectionReward().ifPresent(card -> nbt.method_10582(PENDING_COLLECTION_CARD_KEY, card.id()));
        // The finish is written even when no pending card exists, so read() always has an id to
        // give to CardFinish.byId.
        nbt.method_10582(PENDING_COLLECTION_FINISH_KEY, run.pendingCollectionRewardFinish().id());
        run.activeEventId().ifPresent(eventId -> nbt.method_10582(ACTIVE_EVENT_ID_KEY, eventId.name()));
        nbt.method_10566(NODES_KEY, writeNodes(run.nodes()));
        nbt.method_10566(COMPLETED_KEY, writeInts(run.completedNodeIds()));
        nbt.method_10566(OBSERVED_KEY, writeInts(run.observedNodeIds()));
        nbt.method_10566(NODE_RECORDS_KEY, writeNodeRecords(run));
        nbt.method_10566(DECK_KEY, writeCards(run.deck()));
        nbt.method_10566(LOG_KEY, writeStrings(run.log()));
        nbt.method_10566(SEEN_EVENTS_KEY, writeEvents(run.seenEventIds()));
        nbt.method_10566(CHOSEN_EVENTS_KEY, writeStrings(run.chosenEventOptionIds()));
        // The flag set is copied into a list because writeStrings takes a List. The saved order is
        // just the set's iteration order; read() puts the values back into a HashSet.
        nbt.method_10566(EVENT_FLAGS_KEY, writeStrings(new ArrayList<>(run.eventFlags())));
        nbt.method_10566(SHOP_KEY, writeShop(run.shopOffers()));
        nbt.method_10566(REWARDS_KEY, writeCards(run.rewardChoices()));
        nbt.method_10566(COLLECTION_REWARDS_KEY, writeCards(run.collectionRewardChoices()));
        nbt.method_10566(COLLECTION_REWARD_FINISHES_KEY, writeFinishes(run.collectionRewardFinishes()));
        nbt.method_10566(COLLECTION_BONUS_CARDS_KEY, writeCards(run.collectionBonusCards()));
        nbt.method_10566(REST_KEY, writeRest(run.restChoices()));
        return nbt;
    }

    // NBT tag types: 3 = int, 4 = long, 8 = string, 9 = list, 10 = compound
    static Optional<RunState> read(UUID playerId, class_2487 nbt) {
        // A save without a long seed or a node list counts as having no run, and the caller gets
        // Optional.empty() rather than an exception.
        if (!nbt.method_10573(SEED_KEY, 4) || !nbt.method_10573(NODES_KEY, 9)) {
            return Optional.empty();
        }
        // Nodes are decoded first. If the node list is empty, the save also counts as having no
        // run.
        Map<Integer, AdventureNode> nodes = readNodes(nbt.method_10554(NODES_KEY, 10));
        if (nodes.isEmpty()) {
            return Optional.empty();
        }
        // The arguments must follow RunState.restore's parameter order exactly. Many neighbouring
        // arguments share a type, such as the int fields and the card lists, so swapping two of
        // them still compiles. Each list read uses the tag type that write() stored for that key:
        // 8 for strings, 3 for ints, 10 for compounds. Optional ids come back as null through
        // optionalInt. An unknown or blank difficulty becomes INTERN, and an unknown or blank
        // status becomes MAP.
        RunState run = RunState.restore(
                playerId, nbt.method_10537(SEED_KEY), nodes, nbt.method_10550(CURRENT_NODE_KEY),
                readCards(nbt.method_10554(DECK_KEY, 8)),
                enumValue(RunDifficulty.class, nbt.method_10558(DIFFICULTY_KEY), RunDifficulty.INTERN),
                enumValue(RunStatus.class, nbt.method_10558(STATUS_KEY), RunStatus.MAP),
                new HashSet<>(readInts(nbt.method_10554(COMPLETED_KEY, 3))),
                new HashSet<>(readInts(nbt.method_10554(OBSERVED_KEY, 3))),
                readNodeRecords(nbt.method_10554(NODE_RECORDS_KEY, 10)),
                readStrings(nbt.method_10554(LOG_KEY, 8)),
                readEvents(nbt.method_10554(SEEN_EVENTS_KEY, 8)),
                readStrings(nbt.method_10554(CHOSEN_EVENTS_KEY, 8)),
                new HashSet<>(readStrings(nbt.method_10554(EVENT_FLAGS_KEY, 8))),
                readShop(nbt.method_10554(SHOP_KEY, 10)),
                readCards(nbt.method_10554(REWARDS_KEY, 8)),
                readCards(nbt.method_10554(COLLECTION_REWARDS_KEY, 8)),
                readFinishes(nbt.method_10554(COLLECTION_REWARD_FINISHES_KEY, 8)),
                readCards(nbt.method_10554(COLLECTION_BONUS_CARDS_KEY, 8)),
                readRest(nbt.method_10554(REST_KEY, 10)),
                optionalInt(nbt, ACTIVE_BATTLE_KEY), optionalInt(nbt, ACTIVE_EVENT_NODE_KEY),
                optionalInt(nbt, ACTIVE_REST_KEY), optionalInt(nbt, PENDING_REWARD_KEY),
                optionalInt(nbt, PENDING_COLLECTION_NODE_KEY),
                uuid(nbt.method_10558(COLLECTION_REWARD_PACK_ID_KEY)).orElse(null),
                card(nbt.method_10558(PENDING_COLLECTION_CARD_KEY)).orElse(null),
                CardFinish.byId(nbt.method_10558(PENDING_COLLECTION_FINISH_KEY)),
                enumValue(RunEventId.class, nbt.method_10558(ACTIVE_EVENT_ID_KEY), null),
                nbt.method_10550(GOLD_KEY), nbt.method_10550(NEXT_PRESSURE_KEY),
                nbt.method_10550(TOTAL_TURNS_KEY), nbt.method_10550(LAST_PRESSURE_KEY),
                nbt.method_10577(COLLECTION_BONUS_KEY), nbt.method_10577(TUTORIAL_KEY));
        return Optional.of(run);
    }

    /**
     * Blank text and text that UUID.fromString rejects both give empty. A damaged pack id
     * therefore loads as null instead of stopping the whole load.
     */
    private static Optional<UUID> uuid(String value) {
        try {
            return value == null || value.isBlank() ? Optional.empty() : Optional.of(UUID.fromString(value));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Each node becomes a compound holding its id, type, depth, theme, affix and next-node ids.
     * The list follows the order of run.nodes(), and readNodes keeps that order.
     */
    private static class_2499 writeNodes(List<AdventureNode> nodes) {
        class_2499 list = new class_2499();
        for (AdventureNode node : nodes) {
            class_2487 nbt = new class_2487();
            nbt.method_10569(ID_KEY, node.id());
            nbt.method_10582(TYPE_KEY, node.type().name());
            nbt.method_10569(DEPTH_KEY, node.depth());
            nbt.method_10582(THEME_KEY, node.theme().name());
            nbt.method_10582(AFFIX_KEY, node.affix().name());
            nbt.method_10566(NEXT_KEY, writeInts(node.nextNodeIds()));
            list.add(nbt);
        }
        return list;
    }

    /**
     * The LinkedHashMap keeps the saved node order. Unknown type, theme or affix names fall back
     * to BATTLE, PLAINS and NONE. If two entries share an id, the later one replaces the earlier.
     */
    private static Map<Integer, AdventureNode> readNodes(class_2499 list) {
        Map<Integer, AdventureNode> nodes = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            class_2487 nbt = list.method_10602(i);
            int id = nbt.method_10550(ID_KEY);
            nodes.put(id, new AdventureNode(
                    id,
                    enumValue(AdventureNodeType.class, nbt.method_10558(TYPE_KEY), AdventureNodeType.BATTLE),
                    nbt.method_10550(DEPTH_KEY),
                    enumValue(BattleTheme.class, nbt.method_10558(THEME_KEY), BattleTheme.PLAINS),
                    enumValue(BattleAffix.class, nbt.method_10558(AFFIX_KEY), BattleAffix.NONE),
                    readInts(nbt.method_10554(NEXT_KEY, 3))));
        }
        return nodes;
    }

    /**
     * Only nodes with a non-empty record list get an entry, so a run with no records writes an
     * empty list. Records are looked up only for ids in run.nodes().
     */
    private static class_2499 writeNodeRecords(RunState run) {
        class_2499 list = new class_2499();
        for (AdventureNode node : run.nodes()) {
            List<String> lines = run.nodeRecords(node.id());
            if (lines.isEmpty()) {
                continue;
            }
            class_2487 nbt = new class_2487();
            nbt.method_10569(ID_KEY, node.id());
            nbt.method_10566(LINES_KEY, writeStrings(lines));
            list.add(nbt);
        }
        return list;
    }

    /**
     * A node missing from this list has no key in the map. If an id appears twice, the lines read
     * last win.
     */
    private static Map<Integer, List<String>> readNodeRecords(class_2499 list) {
        Map<Integer, List<String>> records = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            class_2487 nbt = list.method_10602(i);
            records.put(nbt.method_10550(ID_KEY), readStrings(nbt.method_10554(LINES_KEY, 8)));
        }
        return records;
    }

    /**
     * Only the card id is stored, not the card itself. The offer id and price are saved as they
     * are.
     */
    private static class_2499 writeShop(List<ShopOffer> offers) {
        class_2499 list = new class_2499();
        for (ShopOffer offer : offers) {
            class_2487 nbt = new class_2487();
            nbt.method_10569(ID_KEY, offer.id());
            nbt.method_10582(CARD_KEY, offer.card().id());
            nbt.method_10569(PRICE_KEY, offer.price());
            list.add(nbt);
        }
        return list;
    }

    /**
     * An offer whose card id no longer resolves is dropped. Three saved offers can therefore load
     * as two. Offer ids keep their saved values and are not renumbered.
     */
    private static List<ShopOffer> readShop(class_2499 list) {
        List<ShopOffer> offers = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            class_2487 nbt = list.method_10602(i);
            card(nbt.method_10558(CARD_KEY)).ifPresent(card -> offers.add(
                    new ShopOffer(nbt.method_10550(ID_KEY), card, nbt.method_10550(PRICE_KEY))));
        }
        return offers;
    }

    /**
     * The card is optional. A choice without a card writes no card key, and readRest turns that
     * missing key into null.
     */
    private static class_2499 writeRest(List<RestChoice> choices) {
        class_2499 list = new class_2499();
        for (RestChoice choice : choices) {
            class_2487 nbt = new class_2487();
            nbt.method_10569(ID_KEY, choice.id());
            nbt.method_10582(TYPE_KEY, choice.type().name());
            if (choice.card() != null) {
                nbt.method_10582(CARD_KEY, choice.card().id());
            }
            nbt.method_10569(GOLD_KEY, choice.gold());
            list.add(nbt);
        }
        return list;
    }

    /**
     * Unlike readShop, this keeps a choice even when its card fails to resolve; the card is simply
     * null. An unknown type name becomes SUPPLY.
     */
    private static List<RestChoice> readRest(class_2499 list) {
        List<RestChoice> choices = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            class_2487 nbt = list.method_10602(i);
            choices.add(new RestChoice(
                    nbt.method_10550(ID_KEY),
                    enumValue(RestChoiceType.class, nbt.method_10558(TYPE_KEY), RestChoiceType.SUPPLY),
                    card(nbt.method_10558(CARD_KEY)).orElse(null),
                    nbt.method_10550(GOLD_KEY)));
        }
        return choices;
    }

    /**
     * Each card is saved as its id string. Duplicates are kept, so a deck with two copies of a
     * card saves two entries.
     */
    private static class_2499 writeCards(List<CardDefinition> cards) {
        class_2499 list = new class_2499();
        for (CardDefinition card : cards) {
            list.add(class_2519.method_23256(card.id()));
        }
        return list;
    }

    /**
     * Ids that BuiltinCards cannot find are skipped, so the loaded list can be shorter than the
     * saved one.
     */
    private static List<CardDefinition> readCards(class_2499 list) {
        List<CardDefinition> cards = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            card(list.method_10608(i)).ifPresent(cards::add);
        }
        return cards;
    }

    /**
     * A null finish is saved as STANDARD's id. Every position keeps an entry, so the saved list is
     * as long as the input.
     */
    private static class_2499 writeFinishes(List<CardFinish> finishes) {
        class_2499 list = new class_2499();
        for (CardFinish finish : finishes) {
            list.add(class_2519.method_23256((finish == null ? CardFinish.STANDARD : finish).id()));
        }
        return list;
    }

    /**
     * Nothing is filtered out here, so the list loads at its saved length. Each id goes through
     * CardFinish.byId.
     */
    private static List<CardFinish> readFinishes(class_2499 list) {
        List<CardFinish> finishes = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            finishes.add(CardFinish.byId(list.method_10608(i)));
        }
        return finishes;
    }

    /**
     * Events are saved by enum name, in the set's iteration order.
     */
    private static class_2499 writeEvents(Set<RunEventId> events) {
        class_2499 list = new class_2499();
        for (RunEventId eventId : events) {
            list.add(class_2519.method_23256(eventId.name()));
        }
        return list;
    }

    /**
     * Names that no longer match a RunEventId constant are skipped. enumValue's null fallback is
     * what marks them.
     */
    private static Set<RunEventId> readEvents(class_2499 list) {
        Set<RunEventId> events = new HashSet<>();
        for (int i = 0; i < list.size(); i++) {
            RunEventId eventId = enumValue(RunEventId.class, list.method_10608(i), null);
            if (eventId != null) {
                events.add(eventId);
            }
        }
        return events;
    }

    /**
     * The parameter is an Iterable, so both the completed and observed id sets and the nodes'
     * next-id lists can use this helper. Each Integer is unboxed before it is stored as an int
     * tag.
     */
    private static class_2499 writeInts(Iterable<Integer> values) {
        class_2499 list = new class_2499();
        for (Integer integer : values) {
            int value = integer;
            list.add(class_2497.method_23247(value));
        }
        return list;
    }

    private static List<Integer> readInts(class_2499 list) {
        List<Integer> values = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            values.add(list.method_10600(i));
        }
        return values;
    }

    /**
     * Null and blank strings are skipped. For example, a log of ["a", "", "b"] saves two entries
     * and loads back as ["a", "b"].
     */
    private static class_2499 writeStrings(List<String> values) {
        class_2499 list = new class_2499();
        for (String value : values) {
            if (value != null && !value.isBlank()) {
                list.add(class_2519.method_23256(value));
            }
        }
        return list;
    }

    /**
     * Unlike writeStrings, this does no filtering and keeps every entry in list order.
     */
    private static List<String> readStrings(class_2499 list) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            values.add(list.method_10608(i));
        }
        return values;
    }

    /**
     * A null or blank id returns empty before BuiltinCards.find is called.
     */
    private static Optional<CardDefinition> card(String cardId) {
        return cardId == null || cardId.isBlank() ? Optional.empty() : BuiltinCards.find(cardId);
    }

    /**
     * Returns null, not 0, when the key is missing or is not an int tag. This keeps "no active
     * node" distinct from node id 0.
     */
    private static Integer optionalInt(class_2487 nbt, String key) {
        return nbt.method_10573(key, 3) ? nbt.method_10550(key) : null;
    }

    /**
     * The text must match the constant's name() exactly. Null, blank and unknown text all return
     * the fallback, which may itself be null, as it is for RunEventId. For example, a status
     * string of "" yields MAP in read().
     */
    private static <T extends Enum<T>> T enumValue(Class<T> type, String value, T fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }
        try {
            return Enum.valueOf(type, value);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }
}
