/*
 * Creates adventure card pack item stacks and reads and updates them, keeping all pack data in the
 * stack's tag under the fixed keys below. Each creation path writes an id, a seed, a difficulty
 * and a run summary. It then calls lockResults, so the cards are picked and stored once before the
 * player ever opens the pack, and then locks the stack and sets its name and lore. Opening goes
 * through ensureResults and setRevealed, and the stored state string moves from sealed to results
 * to claimed. createSealedCard turns one stored result, plus the pack's run summary, into a
 * warehouse record.
 */
package org.elneren.infinite_card.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.ModItems;
import org.elneren.infinite_card.adventure.AdventureNode;
import org.elneren.infinite_card.adventure.CollectionRewardDraft;
import org.elneren.infinite_card.adventure.RunState;
import org.elneren.infinite_card.adventure.RunStatus;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.card.CardFinishRoll;
import org.elneren.infinite_card.card.WarehouseCardPack;
import org.elneren.infinite_card.card.WarehouseSealPlacement;
import org.elneren.infinite_card.card.WarehouseSealedCard;
import org.elneren.infinite_card.debug.DebugContent;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;

public final class AdventureCardPackData {
    /**
     * These state values are the only ones state() returns. They also choose the lore key, so a
     * new state needs a case in both places.
     */
    public static final String STATE_SEALED = "sealed";
    public static final String STATE_RESULTS = "results";
    public static final String STATE_CLAIMED = "claimed";

    private static final String STATE_KEY = "InfiniteCardPackState";
    private static final String PACK_ID_KEY = "InfiniteCardPackId";
    private static final String SEED_KEY = "InfiniteCardPackSeed";
    private static final String DIFFICULTY_KEY = "InfiniteCardPackDifficulty";
    private static final String FINAL_NODE_ID_KEY = "InfiniteCardPackFinalNodeId";
    private static final String FINAL_THEME_KEY = "InfiniteCardPackFinalTheme";
    private static final String FINAL_NODE_TYPE_KEY = "InfiniteCardPackFinalNodeType";
    private static final String END_PRESSURE_KEY = "InfiniteCardPackEndPressure";
    private static final String TOTAL_TURNS_KEY = "InfiniteCardPackTotalTurns";
    private static final String COMPLETED_NODES_KEY = "InfiniteCardPackCompletedNodes";
    private static final String DECK_SIZE_KEY = "InfiniteCardPackDeckSize";
    private static final String RESULTS_KEY = "InfiniteCardPackResults";
    private static final String REVEALED_KEY = "revealed";
    private static final String BONUS_KEY = "bonus";
    private static final String CARD_ID_KEY = "cardId";
    private static final String FINISH_KEY = "finish";

    private AdventureCardPackData() {
    }

    /**
     * The seed and final-node keys are written before lockResults because generateResults reads
     * them back from the tag. Writing them afterwards would make the cards depend on the live run
     * instead of the stored values.
     */
    public static class_1799 createClearRewardPack(class_3222 player, RunState run) {
        class_1799 stack = new class_1799(ModItems.ADVENTURE_CARD_PACK);
        class_2487 nbt = stack.method_7948();
        nbt.method_10582(PACK_ID_KEY, run.ensureCollectionRewardPackId().toString());
        nbt.method_10582(STATE_KEY, STATE_SEALED);
        nbt.method_10544(SEED_KEY, run.seed());
        nbt.method_10582(DIFFICULTY_KEY, run.difficulty().name());
        // With no current node, the final-node keys stay absent. finalNode then falls back to the
        // run's current node, which is also empty here.
        run.currentNode().ifPresent(node -> {
            nbt.method_10569(FINAL_NODE_ID_KEY, node.id());
            nbt.method_10582(FINAL_THEME_KEY, node.theme().name());
            nbt.method_10582(FINAL_NODE_TYPE_KEY, node.type().name());
        });
        nbt.method_10569(END_PRESSURE_KEY, run.lastBattlePressure());
        nbt.method_10569(TOTAL_TURNS_KEY, run.totalBattleTurns());
        nbt.method_10569(COMPLETED_NODES_KEY, run.completedNodeIds().size());
        nbt.method_10569(DECK_SIZE_KEY, run.deck().size());
        lockResults(stack, player);
        InventoryItemLock.lock(stack);
        refreshPresentation(stack, InfiniteCardServices.LANGUAGES.language(player.method_5667()));
        return stack;
    }

    /**
     * packId returns the id that createClearRewardPack just stored, so the warehouse record and
     * the stack's tag share the same pack id.
     */
    public static WarehouseCardPack createWarehousePack(class_3222 player, RunState run) {
        class_1799 stack = createClearRewardPack(player, run);
        return new WarehouseCardPack(packId(stack), stack.method_7948());
    }

    public static class_1799 createDebugWarehouseStack(class_3222 player) {
        class_1799 stack = new class_1799(ModItems.ADVENTURE_CARD_PACK);
        class_2487 nbt = stack.method_7948();
        nbt.method_10582(PACK_ID_KEY, UUID.randomUUID().toString());
        nbt.method_10582(STATE_KEY, STATE_SEALED);
        // A debug pack has no run seed, so its seed is a value from the player's world XORed with
        // the low 64 bits of the player's UUID. No final node id is written, so finalNode relies
        // on the live run, if there is one.
        nbt.method_10544(SEED_KEY, player.method_37908().method_8510() ^ player.method_5667().getLeastSignificantBits());
        nbt.method_10582(DIFFICULTY_KEY, InfiniteCardServices.SETTINGS.difficulty(player.method_5667()).name());
        nbt.method_10582(FINAL_THEME_KEY, "DEBUG");
        nbt.method_10582(FINAL_NODE_TYPE_KEY, "DEBUG_PACK");
        nbt.method_10569(END_PRESSURE_KEY, 0);
        nbt.method_10569(TOTAL_TURNS_KEY, 0);
        nbt.method_10569(COMPLETED_NODES_KEY, 0);
        nbt.method_10569(DECK_SIZE_KEY, 0);
        lockResults(stack, player);
        InventoryItemLock.lock(stack);
        refreshPresentation(stack, InfiniteCardServices.LANGUAGES.language(player.method_5667()));
        return stack;
    }

    /**
     * A null pack gives a bare stack with no stored fields. state() then reads it as sealed, and
     * results() returns an empty list.
     */
    public static class_1799 stackFromWarehousePack(WarehouseCardPack pack, InfiniteCardLanguage language) {
        class_1799 stack = new class_1799(ModItems.ADVENTURE_CARD_PACK);
        if (pack != null) {
            stack.method_7980(pack.packNbt().method_10553());
            // The id is rewritten from the record rather than taken from the copied tag, so the
            // stack always carries the warehouse entry's id.
            stack.method_7948().method_10582(PACK_ID_KEY, pack.id().toString());
        }
        InventoryItemLock.lock(stack);
        refreshPresentation(stack, language);
        return stack;
    }

    /**
     * A blank or unparseable id is replaced by a fresh random UUID that is written back. Later
     * calls on the same stack then return that same id instead of a new one each time.
     */
    public static UUID packId(class_1799 stack) {
        class_2487 nbt = stack.method_7948();
        String existing = nbt.method_10558(PACK_ID_KEY);
        try {
            if (!existing.isBlank()) {
                return UUID.fromString(existing);
            }
        } catch (IllegalArgumentException ignored) {
        }
        UUID id = UUID.randomUUID();
        nbt.method_10582(PACK_ID_KEY, id.toString());
        return id;
    }

    public static void refreshPresentation(class_1799 stack, InfiniteCardLanguage language) {
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "pack.name"))
                .method_27692(class_124.field_1065)
                .method_27694(style -> style.method_10978(false)));
        // The lore follows the current state, so callers must refresh after changing the state or
        // the tooltip shows the old one.
        AdventureInventoryManager.setLore(stack, InfiniteCardTexts.t(language, loreKey(state(stack))));
    }

    public static String state(class_1799 stack) {
        class_2487 nbt = stack.method_7948();
        String state = nbt.method_10558(STATE_KEY);
        // Any other stored value, including a missing one, counts as sealed.
        return STATE_RESULTS.equals(state) || STATE_CLAIMED.equals(state) ? state : STATE_SEALED;
    }

    public static void setResultsState(class_1799 stack) {
        stack.method_7948().method_10582(STATE_KEY, STATE_RESULTS);
    }

    public static void setClaimed(class_1799 stack) {
        stack.method_7948().method_10582(STATE_KEY, STATE_CLAIMED);
    }

    public static List<PackCard> results(class_1799 stack) {
        class_2487 nbt = stack.method_7948();
        // 10 = compound tag type
        class_2499 list = nbt.method_10554(RESULTS_KEY, 10);
        List<PackCard> results = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);
            String cardId = entry.method_10558(CARD_ID_KEY);
            // Entries whose card id BuiltinCards cannot find are skipped, so this list can be
            // shorter than the stored one. setRevealed indexes the stored list, not this filtered
            // list.
            BuiltinCards.find(cardId)
                    .ifPresent(card -> results.add(new PackCard(
                            card,
                            CardFinish.forCard(entry.method_10558(FINISH_KEY), cardId, DebugContent.enabled()),
                            entry.method_10577(REVEALED_KEY),
                            entry.method_10577(BONUS_KEY))));
        }
        return List.copyOf(results);
    }

    /**
     * Existing results are returned without being generated again, so reopening a pack shows the
     * same cards and finishes. Generation happens here only if creation stored nothing.
     */
    public static List<PackCard> ensureResults(class_1799 stack, class_3222 player) {
        List<PackCard> existing = results(stack);
        if (!existing.isEmpty()) {
            setResultsState(stack);
            refreshPresentation(stack, InfiniteCardServices.LANGUAGES.language(player.method_5667()));
            return existing;
        }
        List<PackCard> generated = generateResults(stack, player);
        writeResults(stack, generated);
        setResultsState(stack);
        refreshPresentation(stack, InfiniteCardServices.LANGUAGES.language(player.method_5667()));
        return List.copyOf(generated);
    }

    /**
     * Returns early when results already exist, so calling it again never rerolls a pack.
     */
    private static void lockResults(class_1799 stack, class_3222 player) {
        if (!results(stack).isEmpty()) {
            return;
        }
        writeResults(stack, generateResults(stack, player));
    }

    private static List<PackCard> generateResults(class_1799 stack, class_3222 player) {
        // The run is looked up by the player's UUID and may be absent, for example for a debug
        // pack opened with no run active. The helpers below all accept a null run.
        RunState run = InfiniteCardServices.RUNS.getRun(player.method_5667()).orElse(null);
        AdventureNode finalNode = finalNode(stack, run).orElse(null);
        List<CardDefinition> choices = choices(run, finalNode);
        // The seed is XORed with a fixed constant before it seeds Random. The same stored seed
        // therefore always rolls the same finishes.
        Random random = new Random(seed(stack, run) ^ 0x5041434B5F524F4CL);
        List<PackCard> generated = new ArrayList<>();
        for (int i = 0; i < choices.size(); i++) {
            CardDefinition card = choices.get(i);
            CardFinish finish = finishFor(run, i, card, random);
            // Results start unrevealed. A card is marked bonus only when a run exists and its
            // collection bonus cards contain that card.
            generated.add(new PackCard(card, finish, false, run != null && run.collectionBonusCards().contains(card)));
        }
        return generated;
    }

    public static void setRevealed(class_1799 stack, int index, boolean revealed) {
        class_2487 nbt = stack.method_7948();
        class_2499 list = nbt.method_10554(RESULTS_KEY, 10);
        // An out-of-range index is ignored rather than thrown, so a stale index from a caller
        // cannot corrupt the list.
        if (index < 0 || index >= list.size()) {
            return;
        }
        list.method_10602(index).method_10556(REVEALED_KEY, revealed);
        // The list is put back under the results key, so the change is stored whether or not the
        // read returned the live list.
        nbt.method_10566(RESULTS_KEY, list);
    }

    public static boolean allRevealed(class_1799 stack) {
        List<PackCard> results = results(stack);
        // An empty result list gives false, so a pack whose results were never written never
        // counts as fully revealed.
        return !results.isEmpty() && results.stream().allMatch(PackCard::revealed);
    }

    public static String difficultyName(class_1799 stack) {
        String difficulty = stack.method_7948().method_10558(DIFFICULTY_KEY);
        return difficulty.isBlank() ? "INTERN" : difficulty;
    }

    public static WarehouseSealedCard createSealedCard(class_1799 packStack, PackCard result, WarehouseSealPlacement placement) {
        class_2487 nbt = packStack.method_7948();
        // A null placement becomes the default one, and any other placement is clamped before it
        // is stored.
        WarehouseSealPlacement normalizedPlacement = placement == null ? WarehouseSealPlacement.defaultPlacement() : placement.clamped();
        return new WarehouseSealedCard(
                UUID.randomUUID(),
                result.card().id(),
                result.finish(),
                "adventure_clear",
                fallbackString(nbt.method_10558(DIFFICULTY_KEY), "INTERN"),
                nbt.method_10545(SEED_KEY) ? nbt.method_10537(SEED_KEY) : 0L,
                fallbackString(nbt.method_10558(FINAL_THEME_KEY), "UNKNOWN"),
                fallbackString(nbt.method_10558(FINAL_NODE_TYPE_KEY), "BOSS"),
                nbt.method_10550(END_PRESSURE_KEY),
                nbt.method_10550(TOTAL_TURNS_KEY),
                nbt.method_10550(COMPLETED_NODES_KEY),
                nbt.method_10550(DECK_SIZE_KEY),
                System.currentTimeMillis(),
                result.bonus() ? "bonus_reward" : "clear_reward",
                normalizedPlacement);
    }

    /**
     * Replaces the whole stored list, using the same per-entry keys that results() reads back.
     */
    private static void writeResults(class_1799 stack, List<PackCard> results) {
        class_2499 list = new class_2499();
        for (PackCard result : results) {
            class_2487 entry = new class_2487();
            entry.method_10582(CARD_ID_KEY, result.card().id());
            entry.method_10582(FINISH_KEY, result.finish().id());
            entry.method_10556(REVEALED_KEY, result.revealed());
            entry.method_10556(BONUS_KEY, result.bonus());
            list.add(entry);
        }
        stack.method_7948().method_10566(RESULTS_KEY, list);
    }

    /**
     * This is the priority order. First come the run's own reward choices while it is in
     * COLLECTION_REWARD, so the pack matches what the run offered. Next is a fresh draft from the
     * run and its final node. Last is a fixed zombie, skeleton and creeper trio when there is no
     * run or no node.
     */
    private static List<CardDefinition> choices(RunState run, AdventureNode finalNode) {
        if (run != null && run.status() == RunStatus.COLLECTION_REWARD && !run.collectionRewardChoices().isEmpty()) {
            return run.collectionRewardChoices();
        }
        if (run != null && finalNode != null) {
            return CollectionRewardDraft.create(run, finalNode);
        }
        return List.of(BuiltinCards.ZOMBIE, BuiltinCards.SKELETON, BuiltinCards.CREEPER);
    }

    /**
     * A run that supplied its choices also supplies the finish for each index, and then the random
     * is not drawn. Otherwise one collector finish is rolled per card, in list order. For example,
     * three drafted cards consume three rolls from the seeded random, in order.
     */
    private static CardFinish finishFor(RunState run, int index, CardDefinition card, Random random) {
        if (run != null && run.status() == RunStatus.COLLECTION_REWARD && index < run.collectionRewardChoices().size()) {
            return run.collectionRewardFinish(index);
        }
        return CardFinishRoll.rollCollectorFinish(card.id(), random);
    }

    /**
     * A stored node id is looked up in the run, and if it is not found the result is empty with no
     * fallback. Only a missing id falls back to the run's current node.
     */
    private static Optional<AdventureNode> finalNode(class_1799 stack, RunState run) {
        class_2487 nbt = stack.method_7948();
        if (run != null && nbt.method_10545(FINAL_NODE_ID_KEY)) {
            return run.node(nbt.method_10550(FINAL_NODE_ID_KEY));
        }
        return run == null ? Optional.empty() : run.currentNode();
    }

    /**
     * The stored seed takes priority, then the run's seed. Only a stack with neither uses its own
     * hash code.
     */
    private static long seed(class_1799 stack, RunState run) {
        class_2487 nbt = stack.method_7948();
        if (nbt.method_10545(SEED_KEY)) {
            return nbt.method_10537(SEED_KEY);
        }
        return run == null ? stack.hashCode() : run.seed();
    }

    private static String fallbackString(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value;
    }

    private static String loreKey(String state) {
        return switch (state) {
            case STATE_RESULTS -> "pack.lore.results";
            case STATE_CLAIMED -> "pack.lore.claimed";
            default -> "pack.lore.sealed";
        };
    }

    /**
     * Holds one card in a pack together with its finish. revealed is flipped per card as the pack
     * is opened, and bonus marks cards from the run's collection bonus set.
     */
    public record PackCard(CardDefinition card, CardFinish finish, boolean revealed, boolean bonus) {
    }
}
