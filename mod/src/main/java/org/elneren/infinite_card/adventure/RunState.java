/*
 * Holds the mutable state of one adventure run: the node map and the player's progress through it,
 * the deck, gold, battle pressure, and the choices shown on reward, shop, rest and event screens.
 * The status field says which screen is active. Open methods fill that screen's choice list and
 * switch status. Close and complete methods clear the list, mark the node completed and go back to
 * MAP, where availableNodes offers the next nodes. Methods that change state call markDirty, which
 * runs the callback installed by useDirtyCallback. restore rebuilds a saved run by running the
 * constructor and then overwriting each field and collection.
 */
package org.elneren.infinite_card.adventure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.debug.DebugContent;
import org.elneren.infinite_card.settings.RunDifficulty;

public final class RunState {

    private final UUID playerId;
    private final long seed;
    /**
     * Private copy of the map, keyed by node id; later changes to the caller's map do not reach
     * the run.
     */
    private final Map<Integer, AdventureNode> nodes;
    private final Set<Integer> completedNodeIds = new HashSet<>();
    private final Set<Integer> observedNodeIds = new HashSet<>();
    /**
     * Info lines per node: at most six, without duplicates, with the oldest dropped first.
     */
    private final Map<Integer, List<String>> nodeRecords = new HashMap<>();
    private final List<CardDefinition> deck;
    /**
     * Rolling log that keeps only the newest 20 messages.
     */
    private final List<String> log = new ArrayList<>();
    private final Set<RunEventId> seenEventIds = new HashSet<>();
    /**
     * Entries are "eventId.optionId" strings; only the newest 40 are kept.
     */
    private final List<String> chosenEventOptionIds = new ArrayList<>();
    private final Set<String> eventFlags = new HashSet<>();
    private final RunDifficulty difficulty;

    private int currentNodeId;
    /**
     * These nullable ids name the node behind the open battle, event, rest or reward screen; null
     * means that screen has no node.
     */
    private Integer activeBattleNodeId;
    private Integer activeEventNodeId;
    private Integer activeRestNodeId;
    private Integer pendingRewardNodeId;
    private Integer pendingCollectionRewardNodeId;
    /**
     * A fresh random id is made for each collection reward draft.
     */
    private java.util.UUID collectionRewardPackId;
    private RunEventId activeEventId;
    private RunStatus status = RunStatus.MAP;
    private int gold;
    /**
     * Kept within -6..6; it is added once to the starting pressure of the next battle and then
     * reset to zero.
     */
    private int nextBattlePressureDelta;
    private int totalBattleTurns;
    private int lastBattlePressure;
    /**
     * Defaults to a no-op so markDirty can run before any callback is installed, including inside
     * the constructor.
     */
    private Runnable dirtyCallback = () -> {};

    private final List<ShopOffer> shopOffers = new ArrayList<>();
    private final List<CardDefinition> rewardChoices = new ArrayList<>();
    private final List<CardDefinition> collectionRewardChoices = new ArrayList<>();
    private final List<CardFinish> collectionRewardFinishes = new ArrayList<>();
    private final List<CardDefinition> collectionBonusCards = new ArrayList<>();
    private final List<RestChoice> restChoices = new ArrayList<>();
    private CardDefinition pendingCollectionReward;
    private CardFinish pendingCollectionRewardFinish = CardFinish.STANDARD;
    private boolean pendingCollectionRewardBonus;
    private boolean tutorialBattleActive;

    public RunState(UUID playerId, long seed, Map<Integer, AdventureNode> nodes, int currentNodeId, List<CardDefinition> deck, RunDifficulty difficulty) {
        this.playerId = playerId;
        this.seed = seed;
        this.nodes = new HashMap<>(nodes);
        this.currentNodeId = currentNodeId;
        this.deck = new ArrayList<>(deck);
        this.difficulty = difficulty;
        // The starting node counts as completed, so availableNodes never offers it, and its
        // successors are revealed at once.
        this.completedNodeIds.add(currentNodeId);
        observeNode(currentNodeId);
        observeAvailableNodes();
    }

    public static RunState restore(
            UUID playerId,
            long seed,
            Map<Integer, AdventureNode> nodes,
            int currentNodeId,
            List<CardDefinition> deck,
            RunDifficulty difficulty,
            RunStatus status,
            Set<Integer> completedNodeIds,
            Set<Integer> observedNodeIds,
            Map<Integer, List<String>> nodeRecords,
            List<String> log,
            Set<RunEventId> seenEventIds,
            List<String> chosenEventOptionIds,
            Set<String> eventFlags,
            List<ShopOffer> shopOffers,
            List<CardDefinition> rewardChoices,
            List<CardDefinition> collectionRewardChoices,
            List<CardFinish> collectionRewardFinishes,
            List<CardDefinition> collectionBonusCards,
            List<RestChoice> restChoices,
            Integer activeBattleNodeId,
            Integer activeEventNodeId,
            Integer activeRestNodeId,
            Integer pendingRewardNodeId,
            Integer pendingCollectionRewardNodeId,
            java.util.UUID collectionRewardPackId,
            CardDefinition pendingCollectionReward,
            CardFinish pendingCollectionRewardFinish,
            RunEventId activeEventId,
            int gold,
            int nextBattlePressureDelta,
            int totalBattleTurns,
            int lastBattlePressure,
            boolean pendingCollectionRewardBonus,
            boolean tutorialBattleActive
    ) {
        // The constructor's seeding of the completed and observed sets is cleared and replaced by
        // the saved sets. No callback is installed yet, so none of these writes triggers
        // markDirty.
        RunState run = new RunState(playerId, seed, nodes, currentNodeId, deck, difficulty);
        run.completedNodeIds.clear();
        run.completedNodeIds.addAll(completedNodeIds);
        run.observedNodeIds.clear();
        run.observedNodeIds.addAll(observedNodeIds);
        run.nodeRecords.clear();
        // Each list is copied, so the six-line trimming in recordNodeInfo edits the run's own
        // lists and not the caller's.
        for (Map.Entry<Integer, List<String>> entry : nodeRecords.entrySet()) {
            run.nodeRecords.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        run.log.clear();
        run.log.addAll(log);
        run.seenEventIds.clear();
        run.seenEventIds.addAll(seenEventIds);
        run.chosenEventOptionIds.clear();
        run.chosenEventOptionIds.addAll(chosenEventOptionIds);
        run.eventFlags.clear();
        run.eventFlags.addAll(eventFlags);
        run.shopOffers.clear();
        run.shopOffers.addAll(shopOffers);
        run.rewardChoices.clear();
        run.rewardChoices.addAll(rewardChoices);
        run.collectionRewardChoices.clear();
        run.collectionRewardChoices.addAll(collectionRewardChoices);
        run.collectionRewardFinishes.clear();
        // Finishes are rebuilt against the saved choices, so the two lists stay the same length
        // even if the saved finish list is shorter.
        run.collectionRewardFinishes.addAll(normalizedFinishes(collectionRewardChoices, collectionRewardFinishes));
        run.collectionBonusCards.clear();
        run.collectionBonusCards.addAll(collectionBonusCards);
        run.restChoices.clear();
        run.restChoices.addAll(restChoices);
        run.activeBattleNodeId = activeBattleNodeId;
        run.activeEventNodeId = activeEventNodeId;
        run.activeRestNodeId = activeRestNodeId;
        run.pendingRewardNodeId = pendingRewardNodeId;
        run.pendingCollectionRewardNodeId = pendingCollectionRewardNodeId;
        run.collectionRewardPackId = collectionRewardPackId;
        run.pendingCollectionReward = pendingCollectionReward;
        run.pendingCollectionRewardFinish = pendingCollectionRewardFinish == null ? CardFinish.STANDARD : pendingCollectionRewardFinish;
        run.activeEventId = activeEventId;
        run.status = status == null ? RunStatus.MAP : status;
        run.gold = Math.max(0, gold);
        // Same clamp as addNextBattlePressureDelta: a saved 9 restores as 6, and a saved -10 as
        // -6.
        run.nextBattlePressureDelta = Math.max(-6, Math.min(6, nextBattlePressureDelta));
        run.totalBattleTurns = Math.max(0, totalBattleTurns);
        run.lastBattlePressure = lastBattlePressure;
        run.pendingCollectionRewardBonus = pendingCollectionRewardBonus;
        run.tutorialBattleActive = tutorialBattleActive;
        return run;
    }

    public void useDirtyCallback(Runnable dirtyCallback) {
        // Passing null puts back the no-op, so markDirty never has a null callback.
        this.dirtyCallback = dirtyCallback == null ? () -> {} : dirtyCallback;
    }

    private void markDirty() {
        dirtyCallback.run();
    }

    public UUID playerId() {
        return playerId;
    }

    public long seed() {
        return seed;
    }

    public RunDifficulty difficulty() {
        return difficulty;
    }

    // Derives a per-node seed by mixing the run seed with the node id (SplitMix64-style finalizer).
    public long battleSeedForNode(int nodeId) {
        long value = seed ^ (0x9E3779B97F4A7C15L * ((long) nodeId + 1L));
        // Pure function of seed and node id, so a node's battle seed is the same after a restore.
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    public RunStatus status() {
        return status;
    }

    public void setStatus(RunStatus status) {
        this.status = status;
        markDirty();
    }

    public int currentNodeId() {
        return currentNodeId;
    }

    public Optional<AdventureNode> currentNode() {
        return Optional.ofNullable(nodes.get(currentNodeId));
    }

    public Optional<AdventureNode> node(int nodeId) {
        return Optional.ofNullable(nodes.get(nodeId));
    }

    public List<AdventureNode> nodes() {
        // Returns a new list sorted by node id on each call; the map itself has no order.
        return nodes.values().stream().sorted((left, right) -> Integer.compare(left.id(), right.id())).toList();
    }

    public List<AdventureNode> availableNodes() {
        AdventureNode current = nodes.get(currentNodeId);
        // Moves are offered only on the MAP screen; during any other status this is empty even if
        // the node has exits.
        if (current == null || status != RunStatus.MAP) {
            return List.of();
        }
        List<AdventureNode> result = new ArrayList<>();
        for (int nodeId : current.nextNodeIds()) {
            AdventureNode node = nodes.get(nodeId);
            // Exit ids missing from the map and nodes already completed are skipped.
            if (node != null && !completedNodeIds.contains(nodeId)) {
                result.add(node);
            }
        }
        return result;
    }

    public Set<Integer> observedNodeIds() {
        return Set.copyOf(observedNodeIds);
    }

    public boolean isObserved(int nodeId) {
        return observedNodeIds.contains(nodeId);
    }

    public void observeNode(int nodeId) {
        // Unknown ids are ignored and do not mark the run dirty.
        if (nodes.containsKey(nodeId)) {
            observedNodeIds.add(nodeId);
            markDirty();
        }
    }

    public void observeAvailableNodes() {
        AdventureNode current = nodes.get(currentNodeId);
        if (current == null) {
            return;
        }
        for (int nodeId : current.nextNodeIds()) {
            observeNode(nodeId);
        }
    }

    public void recordNodeInfo(int nodeId, String line) {
        if (line == null || line.isBlank() || !nodes.containsKey(nodeId)) {
            return;
        }
        observeNode(nodeId);
        // Observing first means recorded info always belongs to a node the player can see.
        List<String> lines = nodeRecords.computeIfAbsent(nodeId, ignored -> new ArrayList<>());
        // A repeated line is not added again and keeps its place. The cap then drops from the
        // front: a seventh distinct line removes the first one recorded.
        if (!lines.contains(line)) {
            lines.add(line);
        }
        while (lines.size() > 6) {
            lines.remove(0);
        }
        markDirty();
    }

    public List<String> nodeRecords(int nodeId) {
        return List.copyOf(nodeRecords.getOrDefault(nodeId, List.of()));
    }

    public List<CardDefinition> deck() {
        // Returns the live list; changes made through it do not call markDirty.
        return deck;
    }

    public int gold() {
        return gold;
    }

    public int nextBattlePressureDelta() {
        return nextBattlePressureDelta;
    }

    public void addNextBattlePressureDelta(int amount) {
        // Clamped after adding: a delta of 5 plus 3 gives 6, and -4 plus -5 gives -6.
        nextBattlePressureDelta = Math.max(-6, Math.min(6, nextBattlePressureDelta + amount));
        markDirty();
    }

    public int consumeNextBattlePressureDelta() {
        int value = nextBattlePressureDelta;
        nextBattlePressureDelta = 0;
        markDirty();
        return value;
    }

    public int consumeBattleStartingPressure() {
        // Consumes the delta, so a second call gets only the difficulty's base. For example, base
        // 4 with a delta of -3 returns 1 and leaves the delta at 0.
        return difficulty.startingPressure() + consumeNextBattlePressureDelta();
    }

    public void addGold(int amount) {
        // Gold never goes below zero: holding 10 and adding -15 leaves 0.
        gold = Math.max(0, gold + amount);
        markDirty();
    }

    public boolean spendGold(int amount) {
        // Negative amounts are refused, since subtracting them would add gold; so is an amount
        // above the balance. Both return false and change nothing.
        if (amount < 0 || gold < amount) {
            return false;
        }
        gold -= amount;
        markDirty();
        return true;
    }

    /**
     * Shop offers, reward choices and rest choices are returned live, while the finish, bonus, log
     * and event getters return copies.
     */
    public List<ShopOffer> shopOffers() {
        return shopOffers;
    }

    public List<CardDefinition> rewardChoices() {
        return rewardChoices;
    }

    public List<CardDefinition> collectionRewardChoices() {
        return collectionRewardChoices;
    }

    public List<CardFinish> collectionRewardFinishes() {
        return List.copyOf(collectionRewardFinishes);
    }

    public List<CardDefinition> collectionBonusCards() {
        return List.copyOf(collectionBonusCards);
    }

    public Optional<CardDefinition> pendingCollectionReward() {
        return Optional.ofNullable(pendingCollectionReward);
    }

    public CardFinish pendingCollectionRewardFinish() {
        return pendingCollectionRewardFinish;
    }

    public boolean pendingCollectionRewardBonus() {
        return pendingCollectionRewardBonus;
    }

    public Optional<Integer> pendingCollectionRewardNodeId() {
        return Optional.ofNullable(pendingCollectionRewardNodeId);
    }

    public int totalBattleTurns() {
        return totalBattleTurns;
    }

    public int lastBattlePressure() {
        return lastBattlePressure;
    }

    public List<RestChoice> restChoices() {
        return restChoices;
    }

    public void openRewardDraft(List<CardDefinition> choices) {
        openRewardDraft(null, choices);
    }

    public void openRewardDraft(Integer nodeId, List<CardDefinition> choices) {
        // Only the reward list and status change; shop, rest and collection state is left as it
        // was.
        pendingRewardNodeId = nodeId;
        rewardChoices.clear();
        rewardChoices.addAll(choices);
        status = RunStatus.REWARD;
        markDirty();
    }

    public Optional<CardDefinition> rewardChoice(int index) {
        if (index < 0 || index >= rewardChoices.size()) {
            return Optional.empty();
        }
        return Optional.of(rewardChoices.get(index));
    }

    public void closeRewardDraft() {
        // Returns to the map without completing any node, and reveals the exits of the current
        // node.
        pendingRewardNodeId = null;
        rewardChoices.clear();
        status = RunStatus.MAP;
        observeAvailableNodes();
        markDirty();
    }

    public void addCollectionBonusCard(CardDefinition card) {
        // Null and repeat cards are ignored, so each bonus card appears at most once.
        if (card == null || collectionBonusCards.contains(card)) {
            return;
        }
        collectionBonusCards.add(card);
        markDirty();
    }

    public void openCollectionRewardDraft(Integer nodeId, List<CardDefinition> choices) {
        openCollectionRewardDraft(nodeId, choices, List.of());
    }

    public void openCollectionRewardDraft(Integer nodeId, List<CardDefinition> choices, List<CardFinish> finishes) {
        // Clears every other screen's pending choices, so only collection draft state survives,
        // and gives the draft a new pack id.
        pendingRewardNodeId = null;
        pendingCollectionRewardNodeId = nodeId;
        collectionRewardPackId = java.util.UUID.randomUUID();
        pendingCollectionReward = null;
        pendingCollectionRewardFinish = CardFinish.STANDARD;
        pendingCollectionRewardBonus = false;
        rewardChoices.clear();
        restChoices.clear();
        shopOffers.clear();
        collectionRewardChoices.clear();
        collectionRewardChoices.addAll(choices);
        collectionRewardFinishes.clear();
        collectionRewardFinishes.addAll(normalizedFinishes(choices, finishes));
        status = RunStatus.COLLECTION_REWARD;
        markDirty();
    }

    public java.util.Optional<java.util.UUID> collectionRewardPackId() {
        return java.util.Optional.ofNullable(collectionRewardPackId);
    }

    public java.util.UUID ensureCollectionRewardPackId() {
        // Creates the pack id on first use if none exists, for example when a restored save
        // carried null.
        if (collectionRewardPackId == null) {
            collectionRewardPackId = java.util.UUID.randomUUID();
            markDirty();
        }
        return collectionRewardPackId;
    }

    public void openCollectionRewardDraft(List<CardDefinition> choices) {
        openCollectionRewardDraft(null, choices);
    }

    public Optional<CardDefinition> collectionRewardChoice(int index) {
        if (index < 0 || index >= collectionRewardChoices.size()) {
            return Optional.empty();
        }
        return Optional.of(collectionRewardChoices.get(index));
    }

    public CardFinish collectionRewardFinish(int index) {
        // Out-of-range indexes and missing finishes give STANDARD.
        if (index < 0 || index >= collectionRewardChoices.size() || index >= collectionRewardFinishes.size()) {
            return CardFinish.STANDARD;
        }
        CardDefinition card = collectionRewardChoices.get(index);
        CardFinish finish = collectionRewardFinishes.get(index);
        // A finish is returned only if the card supports it and DebugContent allows it; otherwise
        // STANDARD, the same test used by normalizedFinishes.
        return finish != null && finish.supports(card.id()) && DebugContent.allowFinish(finish) ? finish : CardFinish.STANDARD;
    }

    /**
     * card must be non-null whenever finish is non-null, because its id is read to check the
     * finish.
     */
    public void prepareCollectionReward(CardDefinition card, CardFinish finish, boolean bonus) {
        // The draft lists are emptied and the picked card moves into the pending slot; status
        // COLLECTION_SEAL marks the step between picking and sealing.
        collectionRewardChoices.clear();
        collectionRewardFinishes.clear();
        pendingCollectionReward = card;
        pendingCollectionRewardFinish = finish != null && finish.supports(card.id()) && DebugContent.allowFinish(finish) ? finish : CardFinish.STANDARD;
        pendingCollectionRewardBonus = bonus;
        status = RunStatus.COLLECTION_SEAL;
        markDirty();
    }

    /**
     * Ends the run in VICTORY and also drops the bonus cards gathered for this reward.
     */
    public void closeCollectionRewardDraft() {
        collectionRewardChoices.clear();
        collectionRewardFinishes.clear();
        pendingCollectionReward = null;
        pendingCollectionRewardFinish = CardFinish.STANDARD;
        pendingCollectionRewardBonus = false;
        pendingCollectionRewardNodeId = null;
        collectionBonusCards.clear();
        status = RunStatus.VICTORY;
        markDirty();
    }

    public void recordBattleResult(int pressure, int turns) {
        lastBattlePressure = pressure;
        // Negative turn counts add nothing, so the total never shrinks.
        totalBattleTurns += Math.max(0, turns);
        markDirty();
    }

    public Optional<Integer> pendingRewardNodeId() {
        return Optional.ofNullable(pendingRewardNodeId);
    }

    public void openRest(List<RestChoice> choices) {
        // Defaults the rest to the node the player currently stands on.
        openRest(currentNodeId, choices);
    }

    public void openRest(int nodeId, List<RestChoice> choices) {
        activeRestNodeId = nodeId;
        observeNode(nodeId);
        restChoices.clear();
        restChoices.addAll(choices);
        status = RunStatus.REST;
        markDirty();
    }

    public Optional<RestChoice> restChoice(int choiceId) {
        return restChoices.stream().filter(choice -> choice.id() == choiceId).findFirst();
    }

    /**
     * The rest node is completed, which moves currentNodeId onto it, only when one was recorded; a
     * rest with no node just returns to the map.
     */
    public void closeRest() {
        restChoices.clear();
        if (activeRestNodeId != null) {
            completeNode(activeRestNodeId);
            activeRestNodeId = null;
        }
        status = RunStatus.MAP;
        observeAvailableNodes();
        markDirty();
    }

    public Optional<Integer> activeRestNodeId() {
        return Optional.ofNullable(activeRestNodeId);
    }

    public void openEvent(int nodeId, RunEventId eventId) {
        activeEventNodeId = nodeId;
        activeEventId = eventId;
        observeNode(nodeId);
        // The event counts as seen as soon as it opens, so hasSeenEvent is true even if it is
        // never completed.
        seenEventIds.add(eventId);
        status = RunStatus.EVENT;
        markDirty();
    }

    public Optional<Integer> activeEventNodeId() {
        return Optional.ofNullable(activeEventNodeId);
    }

    public Optional<RunEventId> activeEventId() {
        return Optional.ofNullable(activeEventId);
    }

    public void completeActiveEvent() {
        // Without an active event nothing happens, and status stays as it was.
        if (activeEventNodeId == null) {
            return;
        }
        completeNode(activeEventNodeId);
        activeEventNodeId = null;
        activeEventId = null;
        status = RunStatus.MAP;
        observeAvailableNodes();
        markDirty();
    }

    public Set<RunEventId> seenEventIds() {
        return Set.copyOf(seenEventIds);
    }

    public boolean hasSeenEvent(RunEventId eventId) {
        return seenEventIds.contains(eventId);
    }

    public List<String> chosenEventOptionIds() {
        return List.copyOf(chosenEventOptionIds);
    }

    public void recordEventChoice(RunEventId eventId, String optionId) {
        if (eventId == null || optionId == null || optionId.isBlank()) {
            return;
        }
        // For example, event id "x" with option "y" is stored as "x.y". The list keeps only the
        // newest 40 choices.
        chosenEventOptionIds.add(eventId.id() + "." + optionId);
        while (chosenEventOptionIds.size() > 40) {
            chosenEventOptionIds.remove(0);
        }
        markDirty();
    }

    public Set<String> eventFlags() {
        return Set.copyOf(eventFlags);
    }

    public boolean hasEventFlag(String flag) {
        return flag != null && eventFlags.contains(flag);
    }

    public void setEventFlag(String flag) {
        // Null and blank flags are ignored; adding a flag twice leaves one entry.
        if (flag != null && !flag.isBlank()) {
            eventFlags.add(flag);
            markDirty();
        }
    }

    public void openShop(List<ShopOffer> offers) {
        shopOffers.clear();
        shopOffers.addAll(offers);
        status = RunStatus.SHOP;
        markDirty();
    }

    public void closeShop() {
        // Unlike closeRest and completeActiveEvent, this neither completes a node nor moves
        // currentNodeId.
        shopOffers.clear();
        status = RunStatus.MAP;
        markDirty();
    }

    public Optional<ShopOffer> shopOffer(int offerId) {
        return shopOffers.stream().filter(offer -> offer.id() == offerId).findFirst();
    }

    public void removeShopOffer(int offerId) {
        // Marks dirty even when no offer has that id.
        shopOffers.removeIf(offer -> offer.id() == offerId);
        markDirty();
    }

    public Set<Integer> completedNodeIds() {
        // Returns the live set, unlike observedNodeIds, which returns a copy.
        return completedNodeIds;
    }

    public Optional<Integer> activeBattleNodeId() {
        return Optional.ofNullable(activeBattleNodeId);
    }

    public boolean tutorialBattleActive() {
        return tutorialBattleActive;
    }

    /**
     * The tutorial battle has no node. Every active node id and pending choice list is cleared so
     * no other screen can resume after it.
     */
    public void startTutorialBattle() {
        activeBattleNodeId = null;
        activeEventNodeId = null;
        activeEventId = null;
        activeRestNodeId = null;
        pendingRewardNodeId = null;
        rewardChoices.clear();
        collectionRewardChoices.clear();
        restChoices.clear();
        shopOffers.clear();
        tutorialBattleActive = true;
        status = RunStatus.IN_BATTLE;
        markDirty();
    }

    public void completeTutorialBattle() {
        tutorialBattleActive = false;
        status = RunStatus.MAP;
        markDirty();
    }

    public void startBattleNode(int nodeId) {
        // Starting a node battle ends any tutorial flag, so the two kinds of battle cannot both be
        // active.
        tutorialBattleActive = false;
        activeBattleNodeId = nodeId;
        observeNode(nodeId);
        status = RunStatus.IN_BATTLE;
        markDirty();
    }

    public void completeActiveBattle() {
        // Without an active battle nothing happens. The node is completed, but status stays as it
        // was.
        if (activeBattleNodeId == null) {
            return;
        }
        completeNode(activeBattleNodeId);
        activeBattleNodeId = null;
        markDirty();
    }

    public void completeNode(int nodeId) {
        // Completing a node also moves the player onto it, so availableNodes then lists its exits
        // instead of the old node's.
        currentNodeId = nodeId;
        observeNode(nodeId);
        completedNodeIds.add(nodeId);
        observeAvailableNodes();
        markDirty();
    }

    public void clearActiveBattle() {
        // Drops the battle without completing its node, so the node stays available on the map.
        activeBattleNodeId = null;
        tutorialBattleActive = false;
        markDirty();
    }

    public void addLog(String message) {
        log.add(message);
        // Trims from the front until at most 20 messages remain.
        while (log.size() > 20) {
            log.remove(0);
        }
        markDirty();
    }

    public List<String> log() {
        return List.copyOf(log);
    }

    /**
     * The result has one entry per choice. Missing, null, unsupported or disallowed finishes
     * become STANDARD: three choices with one finish give STANDARD at positions 1 and 2.
     */
    private static List<CardFinish> normalizedFinishes(List<CardDefinition> choices, List<CardFinish> finishes) {
        List<CardFinish> normalized = new ArrayList<>();
        for (int i = 0; i < choices.size(); i++) {
            CardDefinition card = choices.get(i);
            CardFinish finish = i < finishes.size() ? finishes.get(i) : CardFinish.STANDARD;
            normalized.add(finish != null && finish.supports(card.id()) && DebugContent.allowFinish(finish) ? finish : CardFinish.STANDARD);
        }
        return normalized;
    }
}
