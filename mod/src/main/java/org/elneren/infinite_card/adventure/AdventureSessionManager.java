/*
 * Runs a per-player card adventure: it keeps one RunState per player id, builds a seeded layered
 * node map and a starter deck when a run starts, and moves the run between statuses as the player
 * picks nodes, finishes battles, and chooses rest, event, shop and reward options. Each public
 * action follows the same pattern. It looks up the run, rejects the call with a localized message
 * when the run is missing or in the wrong status, and only then changes RunState and appends a log
 * line. Random results come from the run seed, or a node's battle seed, XORed with a salt for each
 * purpose, so the same seed and node always give the same gold, offers, choices and map. The dirty
 * callback is handed to every run and fired on start, abandon and recovery so the owner of the
 * backing map can persist it. The boss reward has its own order of calls: a draft is opened, one
 * card is prepared, and that card is then stored, either sealed or as a plain warehouse copy.
 */
package org.elneren.infinite_card.adventure;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.battle.BattleAffix;
import org.elneren.infinite_card.battle.BattleAffixRules;
import org.elneren.infinite_card.battle.BattleOutcome;
import org.elneren.infinite_card.battle.BattleSnapshot;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.card.CardFinishRoll;
import org.elneren.infinite_card.card.CardType;
import org.elneren.infinite_card.card.Tribe;
import org.elneren.infinite_card.card.WarehouseSealPlacement;
import org.elneren.infinite_card.card.WarehouseSealedCard;
import org.elneren.infinite_card.codex.CodexStage;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.settings.RunDifficulty;

public final class AdventureSessionManager {
    /**
     * Event flag set when the late shop opens; shouldOpenShop checks it, so a run opens the late
     * shop at most once.
     */
    private static final String LATE_SHOP_VISITED_FLAG = "late_shop_visited";

    /**
     * Percent chance, compared against nextInt(100), that an elite victory yields a collection
     * bonus card; 3 means only rolls 0, 1 and 2 succeed.
     */
    private static final int ELITE_COLLECTION_BONUS_PERCENT = 3;
    private static final int BOSS_COLLECTION_BONUS_PERCENT = 5;

    /**
     * Player id to active run; not final because useBacking swaps in an external map, and
     * LinkedHashMap keeps runs in insertion order.
     */
    private Map<UUID, RunState> runs = new LinkedHashMap<>();
    /**
     * Players whose current tutorial was started as a standalone tutorial; their run is removed
     * from the map entirely once that tutorial battle ends. This set is held only in memory and is
     * not part of the backing map.
     */
    private final Set<UUID> standaloneTutorialRuns = new HashSet<>();
    /**
     * No-op default so markDirty and newly started runs work before useBacking supplies a real
     * callback.
     */
    private Runnable dirtyCallback = () -> {
    };

    /**
     * Adopts the given map by reference, so later puts and removes write straight into it; a null
     * map or callback falls back to an empty map or a no-op. Runs already in the map get the
     * callback attached here because they did not pass through startRun.
     */
    public void useBacking(Map<UUID, RunState> runs, Runnable dirtyCallback) {
        this.runs = runs == null ? new LinkedHashMap<>() : runs;
        this.dirtyCallback = dirtyCallback == null ? () -> {
        } : dirtyCallback;
        this.runs.values().forEach(run -> run.useDirtyCallback(this.dirtyCallback));
    }

    public void markDirty() {
        dirtyCallback.run();
    }

    /**
     * Uses the player's stored difficulty setting; the three-argument overload does the actual
     * work.
     */
    public RunState startRun(UUID playerId, long seed) {
        return startRun(playerId, seed, InfiniteCardServices.SETTINGS.difficulty(playerId));
    }

    /**
     * Builds the map and starter deck from the seed and difficulty and then stores the run,
     * replacing any run the player already had without marking the old one abandoned. The same
     * seed and difficulty always produce the same map layout.
     */
    public RunState startRun(
            UUID playerId,
            long seed,
            RunDifficulty difficulty
    ) {
        RunState run = new RunState(
                playerId,
                seed,
                createRunMap(seed, difficulty),
                0,
                createStarterDeck(difficulty),
                difficulty
        );
        // Attached before any other change so that every later RunState change reports through the
        // manager's callback.
        run.useDirtyCallback(dirtyCallback);
        run.addLog("Run started. Seed: " + seed + ". Difficulty: " + difficulty.id() + ".");
        runs.put(playerId, run);
        markDirty();
        return run;
    }

    public Optional<RunState> getRun(UUID playerId) {
        return Optional.ofNullable(runs.get(playerId));
    }

    /**
     * Clears the standalone-tutorial mark even when there is no run, so a stale mark cannot delete
     * a later run. The run is set to ABANDONED and logged before it is dropped from the map, so
     * anyone still holding a reference sees the final status.
     */
    public boolean abandonRun(UUID playerId) {
        RunState run = runs.get(playerId);
        standaloneTutorialRuns.remove(playerId);
        if (run == null) {
            return false;
        }
        run.setStatus(RunStatus.ABANDONED);
        run.addLog("Run abandoned.");
        runs.remove(playerId);
        markDirty();
        return true;
    }

    /**
     * Only applies to a run stuck in IN_BATTLE; any other status returns false and nothing
     * changes.
     */
    public boolean recoverInterruptedBattleToMap(UUID playerId) {
        RunState run = runs.get(playerId);
        if (run == null || run.status() != RunStatus.IN_BATTLE) {
            return false;
        }

        run.clearActiveBattle();
        run.setStatus(RunStatus.MAP);
        run.addLog("Interrupted battle restored to map because no active battle state was found.");
        markDirty();
        return true;
    }

    /**
     * Validates in order: the run exists, it is waiting on the map, the node id exists, and the
     * node is currently reachable. Battle nodes only switch the run into battle; rewards and codex
     * credit come later in onBattleFinished. Event nodes open a choice panel that
     * chooseRunEventOption resolves. Every other node type is applied at once through
     * applyNonBattleNode.
     */
    public RunChooseResult chooseNode(UUID playerId, int nodeId) {
        RunState run = runs.get(playerId);
        if (run == null) {
            return RunChooseResult.failure(text(playerId, "message.run_no_active_panel"));
        }

        if (run.status() != RunStatus.MAP) {
            return RunChooseResult.failure(text(playerId, "message.run_not_waiting", InfiniteCardTexts.runStatusName(language(playerId), run.status())));
        }

        AdventureNode node = run.node(nodeId).orElse(null);
        if (node == null) {
            return RunChooseResult.failure(text(playerId, "message.run_unknown_node", nodeId));
        }

        // Reachability is judged only by id membership in availableNodes(), so a known but
        // unreachable node gets a different message than an unknown id.
        boolean available = run.availableNodes().stream().anyMatch(candidate -> candidate.id() == nodeId);
        if (!available) {
            return RunChooseResult.failure(text(playerId, "message.run_node_unavailable", nodeId));
        }

        InfiniteCardLanguage language = language(playerId);
        // BATTLE, ELITE and BOSS all take this path; no codex completion is recorded here because
        // a battle can still be lost.
        if (isBattleNode(node.type())) {
            run.startBattleNode(nodeId);
            run.addLog("Entered " + node.type() + " node " + nodeId + ".");
            return RunChooseResult.ok(
                    text(playerId, "message.run_entering_node", InfiniteCardTexts.nodeTypeName(language, node.type()), node.title(language)),
                    node.description(language),
                    node
            );
        }

        // Only the event id is chosen here; the run stays in EVENT status until the player picks
        // an option, and the codex completion is recorded then.
        if (node.type() == AdventureNodeType.EVENT) {
            RunEventId eventId = RunEventResolver.selectEvent(run, node);
            run.openEvent(nodeId, eventId);
            run.addLog("Event opened: " + eventId.id() + ".");
            return RunChooseResult.ok(
                    text(playerId, "message.run_event_opened", InfiniteCardTexts.runEventName(language, eventId)),
                    InfiniteCardTexts.runEventDescription(language, eventId),
                    node
            );
        }

        String detail = applyNonBattleNode(run, node);
        // REST is excluded because applyNonBattleNode only opens the rest choices;
        // chooseRestOption records the completion once a choice is made.
        if (node.type() != AdventureNodeType.REST) {
            InfiniteCardServices.NODE_CODEX.recordCompletion(playerId, node, run.difficulty());
        }
        return RunChooseResult.ok(
                text(playerId, "message.run_completed_node", InfiniteCardTexts.nodeTypeName(language, node.type()), node.title(language)),
                detail,
                node
        );
    }

    public RunChooseResult startTutorialBattle(UUID playerId) {
        return startTutorialBattle(playerId, false);
    }

    /**
     * The standalone mark is set or cleared on every start, so the mark always reflects the latest
     * tutorial. A standalone tutorial's run is discarded when the battle ends, while a normal one
     * returns to its run.
     */
    public RunChooseResult startTutorialBattle(UUID playerId, boolean standaloneTutorial) {
        RunState run = runs.get(playerId);
        if (run == null) {
            return RunChooseResult.failure(text(playerId, "tutorial.no_run"));
        }
        if (run.status() != RunStatus.MAP) {
            return RunChooseResult.failure(text(playerId, "tutorial.unavailable", InfiniteCardTexts.runStatusName(language(playerId), run.status())));
        }

        if (standaloneTutorial) {
            standaloneTutorialRuns.add(playerId);
        } else {
            standaloneTutorialRuns.remove(playerId);
        }
        run.startTutorialBattle();
        run.addLog("Tutorial battle started.");
        return RunChooseResult.ok(
                text(playerId, "tutorial.entering"),
                text(playerId, "tutorial.hint"),
                null
        );
    }

    /**
     * Without a snapshot no pressure or turn statistics are recorded; only the outcome drives the
     * transition.
     */
    public void onBattleFinished(UUID playerId, BattleOutcome outcome) {
        onBattleFinished(playerId, null, outcome);
    }

    /**
     * A null snapshot counts as ONGOING. For a regular battle that changes nothing, and for a
     * tutorial it still ends the tutorial.
     */
    public void onBattleFinished(UUID playerId, BattleSnapshot snapshot) {
        onBattleFinished(playerId, snapshot, snapshot == null ? BattleOutcome.ONGOING : snapshot.outcome());
    }

    /**
     * Ignored unless the run is IN_BATTLE, so a repeated finish notification after the run has
     * moved on does nothing.
     */
    private void onBattleFinished(UUID playerId, BattleSnapshot snapshot, BattleOutcome outcome) {
        RunState run = runs.get(playerId);
        if (run == null || run.status() != RunStatus.IN_BATTLE) {
            return;
        }

        // Tutorial battles give no gold, codex credit or draft, and a defeat carries no penalty.
        // Any outcome, even ONGOING, completes the tutorial and clears the battle service's state
        // for the player.
        if (run.tutorialBattleActive()) {
            // Set.remove both reads and clears the standalone mark in one step.
            boolean standaloneTutorial = standaloneTutorialRuns.remove(playerId);
            run.completeTutorialBattle();
            if (outcome == BattleOutcome.VICTORY) {
                run.addLog("Tutorial battle completed.");
            } else if (outcome == BattleOutcome.DEFEAT) {
                run.addLog("Tutorial battle failed without run penalty.");
            }
            InfiniteCardServices.BATTLES.clearBattle(playerId);
            if (standaloneTutorial) {
                runs.remove(playerId);
                markDirty();
            }
            return;
        }

        // The node is recovered from the active battle id and may be null; every use below checks
        // for that.
        AdventureNode node = run.activeBattleNodeId().flatMap(run::node).orElse(null);
        // Pressure and turn count are recorded for every outcome, defeat included, but only when
        // both the node and the snapshot exist.
        if (node != null && snapshot != null) {
            run.recordBattleResult(snapshot.pressure(), snapshot.turnNumber());
            run.recordNodeInfo(node.id(), "Battle: " + outcome.name().toLowerCase()
                    + ", pressure " + snapshot.pressure()
                    + ", turns " + snapshot.turnNumber());
        }

        // Victory order: codex credit, gold, the bonus-card roll, and the boss codex reveal all
        // happen while the battle is still active. Then completeActiveBattle runs, and after it
        // the boss collection draft or the normal reward draft opens. The bonus roll must come
        // before the collection draft because chooseCollectionReward checks collectionBonusCards.
        if (outcome == BattleOutcome.VICTORY) {
            if (node != null) {
                InfiniteCardServices.NODE_CODEX.recordCompletion(playerId, node, run.difficulty());
                grantBattleGold(run, node);
                maybeRecordCollectionBonus(run, node);
                revealBossCodexEntry(playerId, node);
            }
            run.completeActiveBattle();
            if (node != null && node.type() == AdventureNodeType.BOSS) {
                openCollectionRewardDraft(run, node);
            } else {
                openBattleRewardDraft(run, node);
            }
            return;
        }

        // A defeat ends the run with status DEFEAT but keeps it in the map; an ONGOING outcome
        // leaves the run IN_BATTLE untouched.
        if (outcome == BattleOutcome.DEFEAT) {
            run.clearActiveBattle();
            run.setStatus(RunStatus.DEFEAT);
            run.addLog("Battle lost. Run failed.");
        }
    }

    /**
     * The shop stays open after a purchase; only leaveShop closes it. A bought offer is removed by
     * id, so buying the same offer id again reports it as sold out.
     */
    public String buyShopOffer(UUID playerId, int offerId) {
        RunState run = runs.get(playerId);
        if (run == null) {
            return text(playerId, "message.run_no_active_panel");
        }
        if (run.status() != RunStatus.SHOP) {
            return text(playerId, "shop.not_open");
        }

        ShopOffer offer = run.shopOffer(offerId).orElse(null);
        if (offer == null) {
            return text(playerId, "shop.sold_out");
        }

        InfiniteCardLanguage language = language(playerId);
        // The card is added and the offer removed only after spendGold reports success; otherwise
        // the message shows the current gold against the price.
        if (!run.spendGold(offer.price())) {
            return text(playerId, "shop.not_enough_gold", run.gold(), offer.price());
        }

        run.deck().add(offer.card());
        run.removeShopOffer(offerId);
        run.addLog("Bought " + offer.card().id() + " for " + offer.price() + " gold.");
        return text(playerId, "shop.bought", InfiniteCardTexts.cardName(language, offer.card().id()), offer.price(), run.gold());
    }

    public String leaveShop(UUID playerId) {
        RunState run = runs.get(playerId);
        if (run == null) {
            return text(playerId, "message.run_no_active_panel");
        }
        // Leaving is accepted only from SHOP status; any other status gets the not-open message.
        if (run.status() == RunStatus.SHOP) {
            run.closeShop();
            return text(playerId, "shop.closed", run.gold());
        }
        return text(playerId, "shop.not_open");
    }

    /**
     * Adds the chosen card to the deck, notes it on the reward's node, closes the draft, and then
     * gives the late shop a chance to open after that node.
     */
    public String chooseBattleReward(UUID playerId, int index) {
        RunState run = runs.get(playerId);
        if (run == null) {
            return text(playerId, "message.run_no_active_panel");
        }
        if (run.status() != RunStatus.REWARD) {
            return text(playerId, "reward.not_open");
        }

        CardDefinition reward = run.rewardChoice(index).orElse(null);
        if (reward == null) {
            return text(playerId, "reward.invalid_choice");
        }

        run.deck().add(reward);
        run.addLog("Reward draft chosen: " + reward.id() + ".");
        // The reward node and its info are taken from pendingRewardNodeId before closeRewardDraft
        // runs, and the node is kept in a local for the late-shop check at the end.
        AdventureNode rewardNode = run.pendingRewardNodeId().flatMap(run::node).orElse(null);
        run.pendingRewardNodeId().ifPresent(nodeId -> run.recordNodeInfo(
                nodeId,
                "Reward: " + InfiniteCardTexts.cardName(language(playerId), reward.id())
        ));
        run.closeRewardDraft();
        InfiniteCardLanguage language = language(playerId);
        return appendLateShopMessage(run, rewardNode, text(playerId, "reward.chosen", InfiniteCardTexts.cardName(language, reward.id())));
    }

    /**
     * Picking a collection card does not store it; the run moves on to the sealing step, and
     * storePreparedCollectionReward finishes it.
     */
    public String chooseCollectionReward(UUID playerId, int index) {
        RunState run = runs.get(playerId);
        if (run == null) {
            return text(playerId, "message.run_no_active_panel");
        }
        if (run.status() != RunStatus.COLLECTION_REWARD) {
            return text(playerId, "warehouse.not_open");
        }

        CardDefinition reward = run.collectionRewardChoice(index).orElse(null);
        if (reward == null) {
            return text(playerId, "warehouse.invalid_choice");
        }

        InfiniteCardLanguage language = language(playerId);
        // A pick counts as a bonus reward when the same card appears among the bonus cards rolled
        // after elite or boss victories; the flag later sets the sealed card's reason.
        boolean bonus = run.collectionBonusCards().contains(reward);
        // Finishes were rolled in the same order as the choices, so the same index selects this
        // card's finish.
        CardFinish finish = run.collectionRewardFinish(index);
        run.prepareCollectionReward(reward, finish, bonus);
        run.addLog("Collection reward prepared for sealing: " + reward.id() + " (" + finish.id() + ").");
        return text(playerId, "warehouse.seal_prepare", InfiniteCardTexts.cardName(language, reward.id()));
    }

    public String prepareCollectionRewardFromPack(UUID playerId, String cardId, CardFinish finish) {
        return prepareCollectionRewardFromPack(playerId, cardId, finish, false);
    }

    /**
     * Accepted during the collection draft or after VICTORY. Unknown card ids are rejected, and a
     * null finish or one the card does not support falls back to STANDARD.
     */
    public String prepareCollectionRewardFromPack(UUID playerId, String cardId, CardFinish finish, boolean bonus) {
        RunState run = runs.get(playerId);
        if (run == null) {
            return text(playerId, "message.run_no_active_panel");
        }
        if (run.status() != RunStatus.COLLECTION_REWARD && run.status() != RunStatus.VICTORY) {
            return text(playerId, "pack.not_ready");
        }

        CardDefinition reward = BuiltinCards.find(cardId).orElse(null);
        if (reward == null) {
            return text(playerId, "warehouse.invalid_choice");
        }
        CardFinish normalizedFinish = finish == null || !finish.supports(cardId)
                ? CardFinish.STANDARD
                : finish;
        run.prepareCollectionReward(reward, normalizedFinish, bonus);
        run.addLog("Card pack reward prepared for sealing: " + reward.id() + " (" + normalizedFinish.id() + ").");
        InfiniteCardLanguage language = language(playerId);
        return text(playerId, "warehouse.seal_prepare", InfiniteCardTexts.cardName(language, reward.id()));
    }

    public String storePreparedCollectionReward(UUID playerId, boolean sealed) {
        return storePreparedCollectionReward(playerId, sealed, WarehouseSealPlacement.defaultPlacement());
    }

    public String storePreparedCollectionReward(UUID playerId, WarehouseSealPlacement placement) {
        return storePreparedCollectionReward(playerId, true, placement);
    }

    /**
     * Requires a prepared card and COLLECTION_SEAL status. Sealing stores a WarehouseSealedCard
     * carrying provenance; otherwise a plain copy is added with the prepared finish. Both branches
     * close the collection draft and log the run as complete.
     */
    private String storePreparedCollectionReward(UUID playerId, boolean sealed, WarehouseSealPlacement placement) {
        RunState run = runs.get(playerId);
        if (run == null) {
            return text(playerId, "message.run_no_active_panel");
        }
        if (run.status() != RunStatus.COLLECTION_SEAL) {
            return text(playerId, "warehouse.seal_not_open");
        }

        CardDefinition reward = run.pendingCollectionReward().orElse(null);
        if (reward == null) {
            return text(playerId, "warehouse.invalid_choice");
        }

        InfiniteCardLanguage language = language(playerId);
        // The returned count comes from the warehouse service: sealed copies in this branch, plain
        // copies in the other.
        if (sealed) {
            WarehouseSealedCard sealedCard = createSealedCard(run, reward, placement);
            int totalSealed = InfiniteCardServices.WAREHOUSE.addSealedCopy(playerId, sealedCard);
            run.addLog("Sealed collection reward stored: " + reward.id() + ". Sealed copies: " + totalSealed + ".");
            run.closeCollectionRewardDraft();
            run.addLog("Boss defeated. Run complete.");
            return text(playerId, "warehouse.seal_chosen", InfiniteCardTexts.cardName(language, reward.id()), totalSealed);
        }

        CardFinish finish = run.pendingCollectionRewardFinish();
        int copies = InfiniteCardServices.WAREHOUSE.addCopy(playerId, reward, finish);
        run.addLog("Collection reward stored without seal: " + reward.id() + " (" + finish.id() + "). Copies: " + copies + ".");
        run.closeCollectionRewardDraft();
        run.addLog("Boss defeated. Run complete.");
        return text(playerId, "warehouse.chosen", InfiniteCardTexts.cardName(language, reward.id()), copies);
    }

    /**
     * Answers only during COLLECTION_SEAL; in any other status, or with no run, the result is
     * empty.
     */
    public Optional<CardDefinition> pendingCollectionReward(UUID playerId) {
        RunState run = runs.get(playerId);
        if (run == null || run.status() != RunStatus.COLLECTION_SEAL) {
            return Optional.empty();
        }
        return run.pendingCollectionReward();
    }

    /**
     * Closes the boss collection draft without preparing or storing a card through this manager;
     * only valid during COLLECTION_REWARD.
     */
    public boolean finishPackCollectionReward(UUID playerId) {
        RunState run = runs.get(playerId);
        if (run == null || run.status() != RunStatus.COLLECTION_REWARD) {
            return false;
        }
        run.closeCollectionRewardDraft();
        run.addLog("Boss defeated. Card pack reward stored. Run complete.");
        return true;
    }

    /**
     * Applies one of the three rest options and closes the rest. The node's codex completion and
     * the late-shop check follow. The node is resolved before closeRest so it is still known for
     * those two steps.
     */
    public String chooseRestOption(UUID playerId, int choiceId) {
        RunState run = runs.get(playerId);
        if (run == null) {
            return text(playerId, "message.run_no_active_panel");
        }
        if (run.status() != RunStatus.REST) {
            return text(playerId, "rest.not_open");
        }

        RestChoice choice = run.restChoice(choiceId).orElse(null);
        if (choice == null) {
            return text(playerId, "rest.invalid_choice");
        }

        InfiniteCardLanguage language = language(playerId);
        Integer nodeId = run.activeRestNodeId().orElse(null);
        AdventureNode node = nodeId == null ? null : run.node(nodeId).orElse(null);
        String detail;
        // SUPPLY adds the choice's gold, RECRUIT adds its card, and TRIM drops one duplicated
        // card. The rest is consumed even when TRIM finds nothing to remove.
        switch (choice.type()) {
            case SUPPLY -> {
                run.addGold(choice.gold());
                detail = text(playerId, "rest.chosen.supply", choice.gold(), run.gold());
                run.addLog("Rest supply chosen: +" + choice.gold() + " gold.");
                run.activeRestNodeId().ifPresent(restNodeId -> run.recordNodeInfo(
                        restNodeId,
                        "Rest: +" + choice.gold() + " gold"
                ));
            }
            case RECRUIT -> {
                run.deck().add(choice.card());
                detail = text(playerId, "rest.chosen.recruit", InfiniteCardTexts.cardName(language, choice.card().id()));
                run.addLog("Rest recruit chosen: " + choice.card().id() + ".");
                run.activeRestNodeId().ifPresent(restNodeId -> run.recordNodeInfo(
                        restNodeId,
                        "Rest: recruited " + InfiniteCardTexts.cardName(language, choice.card().id())
                ));
            }
            case TRIM -> {
                CardDefinition removed = removableDuplicate(run);
                if (removed == null) {
                    detail = text(playerId, "rest.chosen.trim_none");
                    run.addLog("Rest trim chosen: no duplicate card.");
                    run.activeRestNodeId().ifPresent(restNodeId -> run.recordNodeInfo(restNodeId, "Rest: trim failed"));
                } else {
                    // Collection.remove drops a single equal element, so one copy of a duplicated
                    // card leaves the deck and at least one copy remains.
                    run.deck().remove(removed);
                    detail = text(playerId, "rest.chosen.trim", InfiniteCardTexts.cardName(language, removed.id()));
                    run.addLog("Rest trim chosen: removed " + removed.id() + ".");
                    run.activeRestNodeId().ifPresent(restNodeId -> run.recordNodeInfo(
                            restNodeId,
                            "Rest: removed " + InfiniteCardTexts.cardName(language, removed.id())
                    ));
                }
            }
            // Reached only for a RestChoiceType not handled above.
            default -> throw new IllegalStateException("Unhandled rest choice type: " + choice.type());
        }
        run.closeRest();
        if (node != null) {
            InfiniteCardServices.NODE_CODEX.recordCompletion(playerId, node, run.difficulty());
        }
        return appendLateShopMessage(run, node, detail);
    }

    /**
     * Resolves the chosen option for the event opened by chooseNode. Its log line and node summary
     * are recorded, the event completes with codex credit, and the late shop may open afterwards.
     */
    public String chooseRunEventOption(UUID playerId, RunEventChoice choice) {
        RunState run = runs.get(playerId);
        if (run == null) {
            return text(playerId, "message.run_no_active_panel");
        }
        if (run.status() != RunStatus.EVENT) {
            return text(playerId, "event.not_open");
        }

        AdventureNode node = run.activeEventNodeId()
                .flatMap(run::node)
                .orElse(null);
        RunEventId eventId = run.activeEventId().orElse(null);
        // If the event node or event id has been lost, the run is sent back to MAP so the player
        // is not stuck in EVENT.
        if (node == null || eventId == null) {
            run.setStatus(RunStatus.MAP);
            return text(playerId, "event.invalid_state");
        }

        RunEventResult result = RunEventResolver.resolve(run, node, eventId, choice);
        run.addLog(result.logLine());
        InfiniteCardLanguage language = language(playerId);
        run.recordNodeInfo(node.id(), eventNodeInfo(language, result));
        run.completeActiveEvent();
        InfiniteCardServices.NODE_CODEX.recordCompletion(playerId, node, run.difficulty());
        return appendLateShopMessage(run, node, eventResultMessage(language, result));
    }

    /**
     * Without a run, difficulty defaults to INTERN and the affix seed is the node id.
     */
    public List<CardDefinition> enemyDeckFor(AdventureNode node) {
        return enemyDeckFor(null, node);
    }

    /**
     * Non-battle nodes get the plain themed deck with no difficulty or affix changes.
     */
    public List<CardDefinition> enemyDeckFor(RunState run, AdventureNode node) {
        if (!isBattleNode(node.type())) {
            return normalEnemyDeckFor(node);
        }
        return themedEnemyDeckFor(run, node);
    }

    /**
     * Three stages: a base deck by node type and theme, then the difficulty adjustment, then the
     * affix adjustment seeded per node. A given run and node therefore always see the same enemy
     * deck.
     */
    private List<CardDefinition> themedEnemyDeckFor(RunState run, AdventureNode node) {
        RunDifficulty difficulty = run == null ? RunDifficulty.INTERN : run.difficulty();
        List<CardDefinition> base = switch (node.type()) {
            case ELITE -> eliteEnemyDeckFor(node.theme());
            case BOSS -> bossEnemyDeckFor(node.theme());
            default -> normalEnemyDeckFor(node);
        };
        List<CardDefinition> adjusted = difficulty.adjustEnemyDeck(base, node.type());
        long seed = run == null ? node.id() : run.battleSeedForNode(node.id());
        return BattleAffixRules.adjustEnemyDeck(node.affix(), node.theme(), node.depth(), seed, adjusted);
    }

    private List<CardDefinition> normalEnemyDeckFor(AdventureNode node) {
        return ThemeEnemyDecks.normal(node.theme(), node.depth());
    }

    private List<CardDefinition> eliteEnemyDeckFor(BattleTheme theme) {
        return ThemeEnemyDecks.elite(theme);
    }

    private List<CardDefinition> bossEnemyDeckFor(BattleTheme theme) {
        return ThemeEnemyDecks.boss(theme);
    }

    /**
     * Only boss nodes reveal anything. Each of the five mapped themes reveals its boss card at
     * CodexStage.FULL; any other theme reveals nothing.
     */
    private void revealBossCodexEntry(UUID playerId, AdventureNode node) {
        if (node.type() != AdventureNodeType.BOSS) {
            return;
        }

        CardDefinition boss = switch (node.theme()) {
            case ANCIENT_CITY -> BuiltinCards.WARDEN;
            case END -> BuiltinCards.ENDER_DRAGON;
            case NETHER_FORTRESS -> BuiltinCards.GHAST;
            case CRYPT -> BuiltinCards.WITHER;
            case VILLAGE_RAID -> BuiltinCards.RAVAGER;
            default -> null;
        };
        if (boss != null) {
            InfiniteCardServices.CODEX.reveal(playerId, boss.id(), CodexStage.FULL);
        }
    }

    /**
     * Includes BOSS, unlike isLayerBattleNode, which only covers the node types that fill map
     * layers.
     */
    public boolean isBattleNode(AdventureNodeType type) {
        return type == AdventureNodeType.BATTLE
                || type == AdventureNodeType.ELITE
                || type == AdventureNodeType.BOSS;
    }

    /**
     * EVENT resolves immediately and marks the node complete. REST opens choices without
     * completing the node, because chooseRestOption handles completion. Any other type is
     * completed at once and answers with its description.
     */
    private String applyNonBattleNode(RunState run, AdventureNode node) {
        switch (node.type()) {
            case EVENT -> {
                run.completeNode(node.id());
                RunEventResult result = RunEventResolver.resolve(run, node);
                run.addLog(result.logLine());
                InfiniteCardLanguage language = language(run.playerId());
                run.recordNodeInfo(node.id(), eventNodeInfo(language, result));
                return eventResultMessage(language, result);
            }
            case REST -> {
                run.openRest(node.id(), createRestChoices(run, node));
                run.addLog("Rest choices opened.");
                return text(run.playerId(), "message.run_rest_opened");
            }
            default -> {
                run.completeNode(node.id());
                run.addLog("Node completed: " + node.type() + ".");
                return node.description(language(run.playerId()));
            }
        }
    }

    /**
     * Gold ranges are 14–20 for a boss, 8–12 for an elite and 5–8 otherwise, plus 1 when the affix
     * grants bonus gold. For example, a boss roll of nextInt(7)=3 gives 17, or 18 with the affix.
     * The random source comes from the node's battle seed, so the amount is fixed per run and
     * node.
     */
    private void grantBattleGold(RunState run, AdventureNode node) {
        Random random = new Random(run.battleSeedForNode(node.id()) ^ 0xC0FFEEL);
        int gold = switch (node.type()) {
            case BOSS -> 14 + random.nextInt(7);
            case ELITE -> 8 + random.nextInt(5);
            default -> 5 + random.nextInt(4);
        };
        if (BattleAffixRules.grantsBonusGold(node.affix())) {
            gold++;
        }
        run.addGold(gold);
        run.addLog(text(run.playerId(), "message.battle_reward_gold", gold, run.gold()));
    }

    /**
     * Only elite and boss victories roll: 3% for an elite, 5% for a boss. The same Random, salted
     * differently from the gold roll, then goes on to pick the bonus card, so the card choice is
     * also fixed per node.
     */
    private void maybeRecordCollectionBonus(RunState run, AdventureNode node) {
        if (node.type() != AdventureNodeType.ELITE && node.type() != AdventureNodeType.BOSS) {
            return;
        }
        int chance = node.type() == AdventureNodeType.BOSS
                ? BOSS_COLLECTION_BONUS_PERCENT
                : ELITE_COLLECTION_BONUS_PERCENT;
        Random random = new Random(run.battleSeedForNode(node.id()) ^ 0xC011EC710B00B5L);
        if (random.nextInt(100) >= chance) {
            return;
        }
        CardDefinition bonus = CollectionRewardDraft.rollBonusCard(node, random);
        run.addCollectionBonusCard(bonus);
        run.addLog("Collection bonus found: " + bonus.id() + ".");
    }

    /**
     * A null node, meaning the active battle id could not be resolved, skips the draft and returns
     * the run straight to the map.
     */
    private void openBattleRewardDraft(RunState run, AdventureNode node) {
        if (node == null) {
            run.setStatus(RunStatus.MAP);
            run.addLog("Battle won. Returned to map.");
            return;
        }

        run.openRewardDraft(node.id(), BattleRewardDraft.create(run, node));
        run.addLog("Battle won. Reward draft opened.");
    }

    /**
     * Choices and finishes are parallel lists; chooseCollectionReward reads both at the same
     * index. A null node passes a null node id.
     */
    private void openCollectionRewardDraft(RunState run, AdventureNode node) {
        List<CardDefinition> choices = CollectionRewardDraft.create(run, node);
        run.openCollectionRewardDraft(node == null ? null : node.id(), choices, rollCollectionFinishes(run, node, choices));
        run.addLog("Boss defeated. Collection reward opened.");
    }

    /**
     * Records where the reward came from: difficulty, seed, boss theme and type, last battle
     * pressure, total turns, completed node count and deck size. A lost node falls back to the
     * "UNKNOWN" theme and "BOSS" type. The UUID and timestamp make each sealed card unique rather
     * than seed-bound.
     */
    private WarehouseSealedCard createSealedCard(
            RunState run,
            CardDefinition reward,
            WarehouseSealPlacement placement
    ) {
        AdventureNode node = run.pendingCollectionRewardNodeId()
                .flatMap(run::node)
                .orElse(null);
        return new WarehouseSealedCard(
                UUID.randomUUID(),
                reward.id(),
                run.pendingCollectionRewardFinish(),
                "adventure_clear",
                run.difficulty().name(),
                run.seed(),
                node == null ? "UNKNOWN" : node.theme().name(),
                node == null ? "BOSS" : node.type().name(),
                run.lastBattlePressure(),
                run.totalBattleTurns(),
                run.completedNodeIds().size(),
                run.deck().size(),
                System.currentTimeMillis(),
                run.pendingCollectionRewardBonus() ? "bonus_reward" : "clear_reward",
                placement == null ? WarehouseSealPlacement.defaultPlacement() : placement.clamped()
        );
    }

    /**
     * Rolls one collector finish per choice, in choice order, from the run seed salted with the
     * node id, so reopening the same boss draft gives the same finishes. A null node uses the
     * fixed salt alone.
     */
    private List<CardFinish> rollCollectionFinishes(RunState run, AdventureNode node, List<CardDefinition> choices) {
        long salt = 0xF1715A7ED00DL ^ (node == null ? 0L : (long) node.id() * 0x9E3779B97F4A7C15L);
        Random random = new Random(run.seed() ^ salt);
        List<CardFinish> finishes = new ArrayList<>();
        for (CardDefinition choice : choices) {
            finishes.add(CardFinishRoll.rollCollectorFinish(choice.id(), random));
        }
        return List.copyOf(finishes);
    }

    /**
     * Prefixes a plus sign only for positive values; for example 5 becomes "+5", -3 stays "-3" and
     * 0 is "0".
     */
    private static String signed(int amount) {
        return amount > 0 ? "+" + amount : Integer.toString(amount);
    }

    /**
     * The story sentence followed by each non-empty detail, all joined by single spaces.
     */
    private static String eventResultMessage(InfiniteCardLanguage language, RunEventResult result) {
        String story = eventStory(language, result);
        List<String> details = eventDetails(language, result);
        if (details.isEmpty()) {
            return story;
        }
        return story + " " + String.join(" ", details);
    }

    /**
     * Builds a comma-separated summary for the node, such as "Event: name, option, detail,
     * detail". Details are left out when the event changed nothing.
     */
    private static String eventNodeInfo(InfiniteCardLanguage language, RunEventResult result) {
        List<String> details = eventDetails(language, result);
        if (details.isEmpty()) {
            return "Event: " + InfiniteCardTexts.runEventName(language, result.eventId()) + ", " + optionTitle(language, result.optionId());
        }
        return "Event: " + InfiniteCardTexts.runEventName(language, result.eventId())
                + ", " + optionTitle(language, result.optionId())
                + ", " + String.join(", ", details);
    }

    /**
     * A lookup that returns the key itself is treated as a missing story. The text is then built
     * from the option title and its lore line, joined by a full-width stop for ZH_CN and ". "
     * otherwise.
     */
    private static String eventStory(InfiniteCardLanguage language, RunEventResult result) {
        String storyKey = "run_event.story." + result.optionId();
        String story = InfiniteCardTexts.runEventStory(language, result.optionId());
        if (!story.equals(storyKey)) {
            return story;
        }
        String separator = language == InfiniteCardLanguage.ZH_CN ? "。" : ". ";
        return optionTitle(language, result.optionId()) + separator
                + InfiniteCardTexts.t(language, "run_event.option." + result.optionId() + ".lore");
    }

    /**
     * Falls back to the raw option id when the name key has no text.
     */
    private static String optionTitle(InfiniteCardLanguage language, String optionId) {
        String key = "run_event.option." + optionId + ".name";
        String title = InfiniteCardTexts.t(language, key);
        if (title.equals(key)) {
            return optionId;
        }
        // Strips a leading "A" or "B" label with an ASCII or full-width colon and any following
        // spaces; for example "A: Take it" becomes "Take it".
        return title.replaceFirst("^[AB][：:]\\s*", "");
    }

    /**
     * Details appear in a fixed order: card, gold, pressure, then next-battle pressure. Zero
     * deltas and a null card add nothing, so an event with no effect gives an empty list.
     */
    private static List<String> eventDetails(InfiniteCardLanguage language, RunEventResult result) {
        List<String> details = new ArrayList<>();
        if (result.card() != null) {
            details.add(InfiniteCardTexts.t(language, "message.run_event_card", InfiniteCardTexts.cardName(language, result.card().id())));
        }
        if (result.goldDelta() != 0) {
            details.add(InfiniteCardTexts.t(language, "message.run_event_gold", signed(result.goldDelta())));
        }
        if (result.pressureDelta() != 0) {
            details.add(InfiniteCardTexts.t(language, "message.run_event_pressure", signed(result.pressureDelta())));
        }
        if (result.nextBattlePressureDelta() != 0) {
            details.add(InfiniteCardTexts.t(language, "message.run_event_next_pressure", signed(result.nextBattlePressureDelta())));
        }
        return details;
    }

    /**
     * The late shop can only follow a non-boss node at depth 5 or deeper, and only once per run.
     * The chance rises with depth: 20% at 5, 35% at 6, 70% at 7 and 90% beyond.
     */
    private boolean shouldOpenShop(RunState run, AdventureNode node) {
        if (node == null || node.depth() < 5 || node.type() == AdventureNodeType.BOSS || run.hasEventFlag(LATE_SHOP_VISITED_FLAG)) {
            return false;
        }
        int chance = switch (node.depth()) {
            case 5 -> 20;
            case 6 -> 35;
            case 7 -> 70;
            default -> 90;
        };
        // Seeded from the run seed and node id, so the decision for a given node is the same every
        // time it is checked.
        Random random = new Random(run.seed() ^ (5351397L * (node.id() + 3L)));
        return random.nextInt(100) < chance;
    }

    /**
     * Used after rewards, rests and events. When the shop opens, the visited flag is set and the
     * shop notice is appended to the caller's message; otherwise the message is returned
     * unchanged.
     */
    private String appendLateShopMessage(RunState run, AdventureNode node, String message) {
        if (!shouldOpenShop(run, node)) {
            return message;
        }

        run.openShop(createShopOffers(run, node));
        run.setEventFlag(LATE_SHOP_VISITED_FLAG);
        run.addLog("Late shop opened after node " + node.id() + ".");
        return message + " " + text(run.playerId(), "message.run_shop_opened", run.gold());
    }

    /**
     * Always four offers with ids 0–3, seeded by the run seed and node id. Ids 0–2 are themed
     * creatures and id 3 is BREAD or TNT. Prices draw from the same Random, so the whole shop
     * repeats for a given node.
     */
    private List<ShopOffer> createShopOffers(RunState run, AdventureNode node) {
        Random random = new Random(run.seed() ^ (6164478L * (node.id() + 11L)));
        List<ShopOffer> offers = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            CardDefinition card = i == 3
                    ? randomUtilityCard(random)
                    : randomCardForTheme(node.theme(), random);
            offers.add(new ShopOffer(i, card, priceFor(card, node.depth(), random)));
        }
        return offers;
    }

    private CardDefinition randomEventReward(RunState run, AdventureNode node) {
        Random random = new Random(run.seed() ^ (15146583L * (node.id() + 5L)));
        return randomCardForTheme(node.theme(), random);
    }

    /**
     * Choice ids 0, 1 and 2 are fixed to SUPPLY, RECRUIT and TRIM. Supply gold is 6 + min(8,
     * depth) + 0..3; for example depth 3 with a roll of 2 gives 11, and the largest possible
     * amount is 17.
     */
    private List<RestChoice> createRestChoices(RunState run, AdventureNode node) {
        Random random = new Random(run.seed() ^ (1526647313L * (node.id() + 7L)));
        CardDefinition recruit = randomCardForTheme(node.theme(), random);
        int gold = 6 + Math.min(8, node.depth()) + random.nextInt(4);
        return List.of(
                new RestChoice(0, RestChoiceType.SUPPLY, null, gold),
                new RestChoice(1, RestChoiceType.RECRUIT, recruit, 0),
                new RestChoice(2, RestChoiceType.TRIM, null, 0)
        );
    }

    /**
     * Returns the first card whose id was already seen, which is the second occurrence. For a deck
     * [ZOMBIE, SKELETON, ZOMBIE] it returns ZOMBIE, and with no repeated id it returns null.
     */
    private CardDefinition removableDuplicate(RunState run) {
        Set<String> seen = new HashSet<>();
        return run.deck().stream()
                .filter(card -> !seen.add(card.id()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Picks a reward-eligible creature whose tribe matches the theme by name; DESERT_TEMPLE
     * matches the DESERT tribe instead. TADPOLE is always excluded. When no creature matches the
     * theme, any eligible creature is used.
     */
    private CardDefinition randomCardForTheme(BattleTheme theme, Random random) {
        List<CardDefinition> candidates = BuiltinCards.all().stream()
                .filter(card -> card.type() == CardType.CREATURE)
                .filter(RewardEligibility::isRewardEligible)
                .filter(card -> card.tribes().stream().anyMatch(tribe -> switch (theme) {
                    case DESERT_TEMPLE -> tribe == Tribe.DESERT;
                    default -> tribe.name().equals(theme.name());
                }))
                .filter(card -> card != BuiltinCards.TADPOLE)
                .toList();
        if (candidates.isEmpty()) {
            candidates = BuiltinCards.all().stream()
                    .filter(card -> card.type() == CardType.CREATURE)
                    .filter(RewardEligibility::isRewardEligible)
                    .filter(card -> card != BuiltinCards.TADPOLE)
                    .toList();
        }
        // random.nextInt requires a positive bound, so the fallback list has to contain at least
        // one card.
        return candidates.get(random.nextInt(candidates.size()));
    }

    private CardDefinition randomUtilityCard(Random random) {
        return random.nextBoolean() ? BuiltinCards.BREAD : BuiltinCards.TNT;
    }

    /**
     * Price = 4 + rarity step (0, 3, 6 or 10) + min(5, depth/2) + min(4, statWeight/2) + 0..2. For
     * example, an UNCOMMON card with 3 attack and 4 health at depth 6 has statWeight 5, giving
     * 4+3+3+2 plus 0..2, which is 12 to 14.
     */
    private int priceFor(CardDefinition card, int depth, Random random) {
        int rarity = switch (card.rarity()) {
            case COMMON -> 0;
            case UNCOMMON -> 3;
            case RARE -> 6;
            case BOSS -> 10;
        };
        int statWeight = Math.max(0, card.attack()) + Math.max(0, card.health() / 2);
        return Math.max(3, 4 + rarity + Math.min(5, depth / 2) + Math.min(4, statWeight / 2) + random.nextInt(3));
    }

    /**
     * All random layout choices draw from one Random(seed) in a fixed order, so reordering any
     * call here changes every later layer. Node 0 is the start at depth 0, layers fill depths 1–8,
     * and the boss sits at depth 9 with the next free id. Contexts carry path history so children
     * avoid repeating their parents' battle themes and rest or event nodes.
     */
    private Map<Integer, AdventureNode> createRunMap(long seed, RunDifficulty difficulty) {
        Map<Integer, AdventureNode> nodes = new LinkedHashMap<>();
        Random random = new Random(seed);
        Map<Integer, PathContext> contexts = new HashMap<>();
        int nextId = 1;

        nodes.put(0, new AdventureNode(0, AdventureNodeType.START, 0, BattleTheme.PLAINS, BattleAffix.NONE, List.of()));
        contexts.put(0, PathContext.start());

        List<Integer> previousLayer = List.of(0);
        // Folds the seed's two halves and keeps the low bit, giving 0 or 1. It is added to the
        // depth so the preferred branching parity alternates from layer to layer.
        int branchParityOffset = (int) ((seed ^ (seed >>> 32)) & 1L);
        for (int depth = 1; depth <= 8; depth++) {
            int width = layerWidth(random, depth, previousLayer.size());
            ParentLinks parentLinks = parentLinks(previousLayer, width, random, contexts, (depth + branchParityOffset) & 1);
            List<Integer> currentLayer = new ArrayList<>();
            // Battle and elite themes already used in this layer are avoided for later nodes in
            // the same layer whenever possible.
            Set<BattleTheme> usedBattleThemesThisDepth = EnumSet.noneOf(BattleTheme.class);
            for (int i = 0; i < width; i++) {
                PathContext inherited = mergeContexts(parentLinks.parentsForChild(i), contexts);
                AdventureNodeType type = randomNodeType(random, depth, i, inherited);
                BattleTheme theme = randomTheme(random, depth, type, inherited, usedBattleThemesThisDepth);
                if (isLayerBattleNode(type)) {
                    usedBattleThemesThisDepth.add(theme);
                }
                int id = nextId++;
                // Affixes come from the seed, id, type, depth, theme and difficulty rather than
                // the shared Random, so they do not shift the layout stream.
                BattleAffix affix = BattleAffixSelector.select(seed, id, type, depth, theme, difficulty);
                currentLayer.add(id);
                nodes.put(id, new AdventureNode(id, type, depth, theme, affix, List.of()));
                contexts.put(id, inherited.after(type, theme));
            }
            // Each node in the previous layer is rebuilt with its list of children from this
            // layer, because AdventureNode is created with its next ids fixed.
            applyParentLinks(nodes, parentLinks, currentLayer);
            previousLayer = currentLayer;
        }

        int bossId = nextId;
        BattleTheme bossTheme = randomBossTheme(random);
        nodes.put(bossId, new AdventureNode(bossId, AdventureNodeType.BOSS, 9, bossTheme, BattleAffix.NONE, List.of()));
        // Every node of the last layer is rebuilt with the boss as its only next node.
        for (int previousId : previousLayer) {
            AdventureNode node = nodes.get(Integer.valueOf(previousId));
            nodes.put(node.id(), new AdventureNode(node.id(), node.type(), node.depth(), node.theme(), node.affix(), List.of(bossId)));
        }
        // Any other node still without outgoing links is also pointed at the boss, so every node
        // leads onward.
        connectLeafNodesToBoss(nodes, bossId);

        return nodes;
    }

    /**
     * Depth 1 has 2 or 3 nodes. Later layers roll 2–4, are at least 3 at the elite depths 4 and 7,
     * and are never narrower than the previous layer. For example, a previous width of 3 with a
     * roll of 2 gives 3.
     */
    private int layerWidth(Random random, int depth, int previousWidth) {
        if (depth == 1) {
            return 2 + random.nextInt(2);
        }
        int width = 2 + random.nextInt(3);
        if (depth == 4 || depth == 7) {
            width = Math.max(width, 3);
        }
        return Math.max(previousWidth, width);
    }

    private void connectLeafNodesToBoss(Map<Integer, AdventureNode> nodes, int bossId) {
        for (AdventureNode node : new ArrayList<>(nodes.values())) {
            if (node.id() == bossId || !node.nextNodeIds().isEmpty()) {
                continue;
            }
            nodes.put(node.id(), new AdventureNode(node.id(), node.type(), node.depth(), node.theme(), node.affix(), List.of(bossId)));
        }
    }

    /**
     * Returns, for each child index, the parent ids linking to it. A single parent, the start
     * node, links to every child. Otherwise each parent first claims its own nearest child, then
     * orphan children are given the proportionally nearest parent, and finally about half the
     * parents add a second link.
     */
    private ParentLinks parentLinks(
            List<Integer> previousLayer,
            int childCount,
            Random random,
            Map<Integer, PathContext> contexts,
            int branchParity
    ) {
        Map<Integer, List<Integer>> childParents = new LinkedHashMap<>();
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            childParents.put(childIndex, new ArrayList<>());
        }
        if (previousLayer.size() == 1) {
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                addParentLink(childParents, childIndex, previousLayer.get(0));
            }
            return new ParentLinks(childParents);
        }

        int parentCount = previousLayer.size();
        Set<Integer> claimedChildren = new HashSet<>();
        List<Integer> primaryChildren = new ArrayList<>(parentCount);

        for (int parentIndex = 0; parentIndex < parentCount; parentIndex++) {
            int parentId = previousLayer.get(parentIndex);
            // A parent's proportional position in the child layer; with 3 parents and 4 children
            // the centers are 0, round(1.5)=2 and 3.
            int center = Math.round((float) (parentIndex * (childCount - 1)) / Math.max(1, parentCount - 1));
            int target = nearestUnclaimedChild(center, childCount, claimedChildren, random);
            addParentLink(childParents, target, parentId);
            claimedChildren.add(target);
            primaryChildren.add(target);
        }

        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            if (childParents.get(childIndex).isEmpty()) {
                // Maps a child back to a parent by proportion; with 4 children and 3 parents,
                // child 1 maps to parent round(0.67)=1.
                int parentIndex = Math.round((float) (childIndex * (parentCount - 1)) / Math.max(1, childCount - 1));
                addParentLink(childParents, childIndex, previousLayer.get(parentIndex));
            }
        }

        if (childCount > 1) {
            // Parents whose index parity matches branchParity come first, so they are the first to
            // branch; with parity 0 and 3 parents the order is 0, 2, 1.
            List<Integer> branchingParents = new ArrayList<>();
            for (int parentIndex = 0; parentIndex < parentCount; parentIndex++) {
                if ((parentIndex & 1) == branchParity) {
                    branchingParents.add(parentIndex);
                }
            }
            for (int parentIndex = 0; parentIndex < parentCount; parentIndex++) {
                if ((parentIndex & 1) != branchParity) {
                    branchingParents.add(parentIndex);
                }
            }

            // Rounds half the parent count up, so 3 parents give 2 secondary links and 4 parents
            // give 2.
            int branchCount = Math.max(1, (parentCount + 1) / 2);
            for (int branchIndex = 0; branchIndex < branchCount; branchIndex++) {
                int parentIndex = branchingParents.get(branchIndex);
                int secondary = secondaryChild(parentIndex, parentCount, primaryChildren.get(parentIndex), childCount, childParents, previousLayer, contexts, random);
                addParentLink(childParents, secondary, previousLayer.get(parentIndex));
            }
        }

        return new ParentLinks(childParents);
    }

    /**
     * Picks the child other than the primary with the lowest score. Context distance is weighted
     * 20, distance from the proportional center 4, and existing parent count 2, so a differing
     * theme history outweighs position. Links added earlier in the same pass count toward a
     * child's parent count.
     */
    private int secondaryChild(
            int parentIndex,
            int parentCount,
            int primaryChild,
            int childCount,
            Map<Integer, List<Integer>> childParents,
            List<Integer> previousLayer,
            Map<Integer, PathContext> contexts,
            Random random
    ) {
        int center = Math.round((float) (parentIndex * (childCount - 1)) / Math.max(1, parentCount - 1));
        PathContext parentContext = contexts.get(previousLayer.get(parentIndex));
        int bestChild = -1;
        int bestScore = Integer.MAX_VALUE;
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            if (childIndex == primaryChild) {
                continue;
            }
            int distance = Math.abs(childIndex - center);
            int incomingLinks = childParents.getOrDefault(childIndex, List.of()).size();
            int contextDistance = contextDistance(parentContext, childParents.getOrDefault(childIndex, List.of()), contexts);
            int score = contextDistance * 20 + distance * 4 + incomingLinks * 2;
            // A tie is broken with a coin flip, which draws from the shared layout Random.
            if (score < bestScore || score == bestScore && random.nextBoolean()) {
                bestScore = score;
                bestChild = childIndex;
            }
        }
        // Falls back to the next index, wrapping around, when every child was skipped.
        return bestChild < 0 ? ((primaryChild + 1) % childCount) : bestChild;
    }

    // Size of the symmetric difference between the source's clash themes and the target parents' clash themes.
    private int contextDistance(PathContext source, List<Integer> targetParentIds, Map<Integer, PathContext> contexts) {
        // A missing source context or a child with no parents yet counts as distance 0.
        if (source == null || targetParentIds.isEmpty()) {
            return 0;
        }
        EnumSet<BattleTheme> targetThemes = EnumSet.noneOf(BattleTheme.class);
        for (int targetParentId : targetParentIds) {
            PathContext target = contexts.get(targetParentId);
            if (target != null) {
                targetThemes.addAll(target.clashThemes());
            }
        }
        EnumSet<BattleTheme> difference = source.clashThemes().isEmpty()
                ? EnumSet.noneOf(BattleTheme.class)
                : EnumSet.copyOf(source.clashThemes());
        // Toggles each target theme: themes in both sets drop out and new ones are added. For
        // example, source {CAVE, SWAMP} against target {SWAMP, CRYPT} leaves {CAVE, CRYPT}, a
        // distance of 2.
        for (BattleTheme theme : targetThemes) {
            if (!difference.add(theme)) {
                difference.remove(theme);
            }
        }
        return difference.size();
    }

    /**
     * Searches outward from the clamped center, checking a randomly chosen side first at each
     * distance. For example, with center 2 taken and direction -1 it checks 1, then 3. When every
     * child is claimed it returns the clamped center.
     */
    private int nearestUnclaimedChild(int center, int childCount, Set<Integer> claimedChildren, Random random) {
        if (claimedChildren.size() >= childCount) {
            return clamp(center, 0, childCount - 1);
        }
        int direction = random.nextBoolean() ? 1 : -1;
        for (int distance = 0; distance < childCount; distance++) {
            int first = clamp(center + distance * direction, 0, childCount - 1);
            if (!claimedChildren.contains(first)) {
                return first;
            }
            int second = clamp(center - distance * direction, 0, childCount - 1);
            if (!claimedChildren.contains(second)) {
                return second;
            }
        }
        return clamp(center, 0, childCount - 1);
    }

    /**
     * Ignores a parent already linked to the child, so a secondary link never duplicates an
     * existing one.
     */
    private static void addParentLink(Map<Integer, List<Integer>> childParents, int childIndex, int parentId) {
        List<Integer> parents = childParents.computeIfAbsent(childIndex, ignored -> new ArrayList<>());
        if (!parents.contains(parentId)) {
            parents.add(parentId);
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Inverts child to parents into parent to children, keeping children in layer order. Parents
     * that received no children are left unchanged.
     */
    private void applyParentLinks(
            Map<Integer, AdventureNode> nodes,
            ParentLinks links,
            List<Integer> childIds
    ) {
        Map<Integer, List<Integer>> outgoing = new LinkedHashMap<>();
        for (int childIndex = 0; childIndex < childIds.size(); childIndex++) {
            int childId = childIds.get(childIndex);
            for (int parentId : links.parentsForChild(childIndex)) {
                outgoing.computeIfAbsent(parentId, ignored -> new ArrayList<>()).add(childId);
            }
        }
        for (Map.Entry<Integer, List<Integer>> entry : outgoing.entrySet()) {
            AdventureNode node = nodes.get(entry.getKey());
            nodes.put(node.id(), new AdventureNode(node.id(), node.type(), node.depth(), node.theme(), node.affix(), entry.getValue()));
        }
    }

    /**
     * Merges all parents' contexts: clash and recent themes are unioned, and each parent's own
     * type is collected so children can see whether any parent was a rest or an event.
     */
    private PathContext mergeContexts(List<Integer> parentIds, Map<Integer, PathContext> contexts) {
        EnumSet<BattleTheme> clashThemes = EnumSet.noneOf(BattleTheme.class);
        EnumSet<BattleTheme> recentBattleThemes = EnumSet.noneOf(BattleTheme.class);
        EnumSet<AdventureNodeType> parentTypes = EnumSet.noneOf(AdventureNodeType.class);
        for (int parentId : parentIds) {
            PathContext context = contexts.get(parentId);
            if (context == null) {
                continue;
            }
            clashThemes.addAll(context.clashThemes());
            recentBattleThemes.addAll(context.recentBattleThemes());
            parentTypes.add(context.previousType());
        }
        return new PathContext(clashThemes, recentBattleThemes, parentTypes);
    }

    /**
     * Depth 1 is all battles. At depths 4 and 7, index 0 is always the elite and other nodes have
     * a 1-in-4 rest chance. Elsewhere a roll of 0–69 gives BATTLE, 70–77 EVENT and 78–91 REST, and
     * a type that a parent already had falls through to the next band or to BATTLE. For example, a
     * roll of 75 with an event parent gives REST.
     */
    private AdventureNodeType randomNodeType(Random random, int depth, int index, PathContext inherited) {
        if (depth == 1) {
            return AdventureNodeType.BATTLE;
        }
        if (depth == 4 || depth == 7) {
            if (index == 0) {
                return AdventureNodeType.ELITE;
            }
            // When a parent was a rest, the short-circuit skips nextInt(4), so this condition also
            // decides how much of the shared Random is used.
            return !inherited.parentTypes().contains(AdventureNodeType.REST) && random.nextInt(4) == 0
                    ? AdventureNodeType.REST
                    : AdventureNodeType.BATTLE;
        }
        boolean eventBlocked = inherited.parentTypes().contains(AdventureNodeType.EVENT);
        boolean restBlocked = inherited.parentTypes().contains(AdventureNodeType.REST);
        int roll = random.nextInt(100);
        if (roll < 70) {
            return AdventureNodeType.BATTLE;
        }
        if (roll < 78 && !eventBlocked) {
            return AdventureNodeType.EVENT;
        }
        if (roll < 92 && !restBlocked) {
            return AdventureNodeType.REST;
        }
        return AdventureNodeType.BATTLE;
    }

    /**
     * Candidates narrow step by step: the depth pool filtered for the node, then all themes if
     * that is empty. Battle and elite nodes then drop themes already used in this layer, widening
     * first to all themes and then to a final list that also tries to avoid the parents' latest
     * battle theme. The depth pool is the last resort, where repeats are allowed.
     */
    private BattleTheme randomTheme(
            Random random,
            int depth,
            AdventureNodeType type,
            PathContext inherited,
            Set<BattleTheme> usedBattleThemesThisDepth
    ) {
        List<BattleTheme> candidates = themeCandidates(depth, type, inherited, false);
        if (candidates.isEmpty()) {
            candidates = themeCandidates(depth, type, inherited, true);
        }
        if (isLayerBattleNode(type) && !usedBattleThemesThisDepth.isEmpty()) {
            List<BattleTheme> uniqueCandidates = new ArrayList<>(candidates);
            uniqueCandidates.removeAll(usedBattleThemesThisDepth);
            if (uniqueCandidates.isEmpty()) {
                uniqueCandidates = themeCandidates(depth, type, inherited, true);
                uniqueCandidates.removeAll(usedBattleThemesThisDepth);
            }
            if (!uniqueCandidates.isEmpty()) {
                candidates = uniqueCandidates;
            } else {
                // Last-resort list: every theme minus the late themes up to depth 5 and minus
                // those used this layer. The parents' recent battle themes are dropped only if
                // something would still remain.
                candidates = new ArrayList<>(List.of(BattleTheme.values()));
                if (depth <= 5) {
                    candidates.remove(BattleTheme.ANCIENT_CITY);
                    candidates.remove(BattleTheme.END);
                    candidates.remove(BattleTheme.NETHER_FORTRESS);
                }
                candidates.removeAll(usedBattleThemesThisDepth);
                List<BattleTheme> withoutRecentRepeat = new ArrayList<>(candidates);
                withoutRecentRepeat.removeAll(inherited.recentBattleThemes());
                if (!withoutRecentRepeat.isEmpty()) {
                    candidates = withoutRecentRepeat;
                }
            }
        }
        if (candidates.isEmpty()) {
            candidates = new ArrayList<>(themePool(depth));
        }
        // Only this draw consumes the Random; the filtering steps above do not.
        return candidates.get(random.nextInt(candidates.size()));
    }

    private List<BattleTheme> themeCandidates(
            int depth,
            AdventureNodeType type,
            PathContext inherited,
            boolean expandBeyondDepthPool
    ) {
        List<BattleTheme> candidates = new ArrayList<>(expandBeyondDepthPool
                ? List.of(BattleTheme.values())
                : themePool(depth));
        // Battle and elite nodes up to depth 5 never get the three late themes. Only plain battles
        // also skip themes already fought on the path, so an elite may repeat one.
        if ((type == AdventureNodeType.BATTLE || type == AdventureNodeType.ELITE) && depth <= 5) {
            candidates.remove(BattleTheme.ANCIENT_CITY);
            candidates.remove(BattleTheme.END);
            candidates.remove(BattleTheme.NETHER_FORTRESS);
        }
        if (type == AdventureNodeType.BATTLE) {
            candidates.removeAll(inherited.clashThemes());
        }
        return candidates;
    }

    /**
     * Excludes BOSS, since the boss node is added outside the layer loop.
     */
    private static boolean isLayerBattleNode(AdventureNodeType type) {
        return type == AdventureNodeType.BATTLE || type == AdventureNodeType.ELITE;
    }

    /**
     * Depths 1–2 draw from four early themes, 3–5 from seven, and 6 onward from nine, including
     * the late ones.
     */
    private List<BattleTheme> themePool(int depth) {
        if (depth <= 2) {
            return List.of(
                    BattleTheme.PLAINS,
                    BattleTheme.CAVE,
                    BattleTheme.SWAMP,
                    BattleTheme.CRYPT
            );
        }
        if (depth <= 5) {
            return List.of(
                    BattleTheme.PLAINS,
                    BattleTheme.CRYPT,
                    BattleTheme.SWAMP,
                    BattleTheme.DESERT_TEMPLE,
                    BattleTheme.OCEAN_RUINS,
                    BattleTheme.VILLAGE_RAID,
                    BattleTheme.CAVE
            );
        }
        return List.of(
                BattleTheme.CRYPT,
                BattleTheme.SWAMP,
                BattleTheme.DESERT_TEMPLE,
                BattleTheme.OCEAN_RUINS,
                BattleTheme.VILLAGE_RAID,
                BattleTheme.CAVE,
                BattleTheme.NETHER_FORTRESS,
                BattleTheme.ANCIENT_CITY,
                BattleTheme.END
        );
    }

    /**
     * Boss themes come only from these four entries; revealBossCodexEntry maps each to a boss
     * card.
     */
    private BattleTheme randomBossTheme(Random random) {
        BattleTheme[] pool = {
                BattleTheme.ANCIENT_CITY,
                BattleTheme.NETHER_FORTRESS,
                BattleTheme.CRYPT,
                BattleTheme.END
        };
        return pool[random.nextInt(pool.length)];
    }

    private InfiniteCardLanguage language(UUID playerId) {
        return InfiniteCardServices.LANGUAGES.language(playerId);
    }

    /**
     * Every message is localized with the player's current language on each call.
     */
    private String text(UUID playerId, String key, Object... args) {
        return InfiniteCardTexts.t(language(playerId), key, args);
    }

    /**
     * Indexed by a child's position in the new layer; an index with no entry yields an empty list.
     */
    private record ParentLinks(Map<Integer, List<Integer>> childParents) {
        private List<Integer> parentsForChild(int childIndex) {
            return childParents.getOrDefault(childIndex, List.of());
        }
    }

    /**
     * clashThemes collects every plain battle theme on any path into a node. recentBattleThemes
     * holds the latest battle theme or themes. parentTypes holds the types of the immediate
     * parents; for a single node's own context it is just that node's type.
     */
    private record PathContext(EnumSet<BattleTheme> clashThemes, EnumSet<BattleTheme> recentBattleThemes, EnumSet<AdventureNodeType> parentTypes) {
        /**
         * The start context marks START as the only parent type, so depth-1 nodes see no rest or
         * event parent.
         */
        private static PathContext start() {
            return new PathContext(EnumSet.noneOf(BattleTheme.class), EnumSet.noneOf(BattleTheme.class), EnumSet.of(AdventureNodeType.START));
        }

        /**
         * Contexts built by start or after hold exactly one type, so this returns the node's own
         * type; mergeContexts only calls it on such contexts.
         */
        private AdventureNodeType previousType() {
            if (parentTypes.isEmpty()) {
                return AdventureNodeType.START;
            }
            return parentTypes.iterator().next();
        }

        /**
         * Builds a child's context from fresh copies of the sets, so a parent's sets are never
         * changed. Only a BATTLE adds its theme to the clash set and resets the recent set to that
         * one theme; elites, rests and events pass the themes through unchanged.
         */
        private PathContext after(AdventureNodeType type, BattleTheme theme) {
            EnumSet<BattleTheme> nextClashThemes = clashThemes.isEmpty()
                    ? EnumSet.noneOf(BattleTheme.class)
                    : EnumSet.copyOf(clashThemes);
            EnumSet<BattleTheme> nextRecentBattleThemes = recentBattleThemes.isEmpty()
                    ? EnumSet.noneOf(BattleTheme.class)
                    : EnumSet.copyOf(recentBattleThemes);
            if (type == AdventureNodeType.BATTLE) {
                nextClashThemes.add(theme);
                nextRecentBattleThemes.clear();
                nextRecentBattleThemes.add(theme);
            }
            return new PathContext(
                    nextClashThemes,
                    nextRecentBattleThemes,
                    EnumSet.of(type)
            );
        }
    }

    /**
     * Nine fixed cards. NEWCOMER adds BREAD and TNT for 11 cards, VETERAN removes VINDICATOR and
     * CAVE_SPIDER for 7, and every other difficulty keeps 9. The result is an unmodifiable copy.
     */
    private List<CardDefinition> createStarterDeck(RunDifficulty difficulty) {
        List<CardDefinition> deck = new ArrayList<>(List.of(
                BuiltinCards.ZOMBIE,
                BuiltinCards.ZOMBIE,
                BuiltinCards.SKELETON,
                BuiltinCards.CREEPER,
                BuiltinCards.SLIME,
                BuiltinCards.SPIDER,
                BuiltinCards.HUSK,
                BuiltinCards.CAVE_SPIDER,
                BuiltinCards.VINDICATOR
        ));
        if (difficulty == RunDifficulty.NEWCOMER) {
            deck.add(BuiltinCards.BREAD);
            deck.add(BuiltinCards.TNT);
        } else if (difficulty == RunDifficulty.VETERAN) {
            deck.remove(BuiltinCards.VINDICATOR);
            deck.remove(BuiltinCards.CAVE_SPIDER);
        }
        return List.copyOf(deck);
    }
}
