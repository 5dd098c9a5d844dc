/*
 * Keeps one BattleState per player UUID and routes each player action (playing a card,
 * sacrificing, using an item, drawing, choosing a reward, ending the turn) to a TurnEngine working
 * on that player's state. Every start method has the engine build a state, applies extra setup
 * such as starting pressure, boss modes or a fixed tutorial hand, and puts it under the player's
 * id, replacing any battle already stored there. After a state change the dirty callback runs, so
 * whoever supplied the backing map through useBacking can persist it. The physical-card variants
 * link real items to the battle hand by adding a card to the hand for one use, or taking a drawn
 * card back out of it.
 */
package org.elneren.infinite_card.battle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.elneren.infinite_card.adventure.AdventureNodeType;
import org.elneren.infinite_card.adventure.BattleTheme;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;

public final class BattleSessionManager {
    /**
     * Starts as a private HashMap, but useBacking can swap in a caller-owned map, and from then on
     * every lookup, put and remove goes straight to that map.
     */
    private Map<UUID, BattleState> battles = new HashMap<>();
    private final TurnEngine turnEngine;
    /**
     * The default is a no-op, so markDirty can be called safely before useBacking installs a real
     * callback.
     */
    private Runnable dirtyCallback = () -> {
    };

    public BattleSessionManager(TurnEngine turnEngine) {
        this.turnEngine = turnEngine;
    }

    /**
     * Replaces both storage and notifier; a null map falls back to a fresh empty HashMap and a
     * null callback to a no-op. Battles held in the previous map are not carried over, so calling
     * this after battles have started makes them unreachable through this manager.
     */
    public void useBacking(Map<UUID, BattleState> battles, Runnable dirtyCallback) {
        this.battles = battles == null ? new HashMap<>() : battles;
        this.dirtyCallback = dirtyCallback == null ? () -> {
        } : dirtyCallback;
    }

    public Set<UUID> playerIds() {
        // Returns a copy so callers can iterate while battles are being started or cleared without
        // touching the live key set.
        return Set.copyOf(battles.keySet());
    }

    public void markDirty() {
        dirtyCallback.run();
    }

    /**
     * Uses the built-in debug decks and leaves starting pressure at whatever the engine sets.
     */
    public BattleState startBattle(UUID playerId, long seed) {
        BattleState battle = turnEngine.startBattle(createDebugDeck(), createDebugEnemyDeck(), seed);
        battles.put(playerId, battle);
        markDirty();
        return battle;
    }

    public BattleState startBattle(UUID playerId, List<CardDefinition> playerDeck, List<CardDefinition> enemyDeck,
            long seed) {
        BattleState battle = turnEngine.startBattle(playerDeck, enemyDeck, seed);
        battles.put(playerId, battle);
        markDirty();
        return battle;
    }

    public BattleState startBattle(UUID playerId, List<CardDefinition> playerDeck, List<CardDefinition> enemyDeck,
            long seed, int startingPressure) {
        // Pressure is set after the engine builds the state, so it overrides any starting value
        // the engine chose.
        BattleState battle = turnEngine.startBattle(playerDeck, enemyDeck, seed);
        battle.setStartingPressure(startingPressure);
        battles.put(playerId, battle);
        markDirty();
        return battle;
    }

    public BattleState startBattle(UUID playerId, List<CardDefinition> playerDeck, List<CardDefinition> enemyDeck,
            long seed, int startingPressure, BattleTheme theme, AdventureNodeType nodeType) {
        // Same as the full variant with no affix.
        return startBattle(playerId, playerDeck, enemyDeck, seed, startingPressure, theme, nodeType, BattleAffix.NONE);
    }

    /**
     * Boss mode is switched on only for a BOSS node whose theme is one of the four themes checked
     * below; any other theme or node type gives a plain battle. Unlike the debug starters, the
     * boss phase is only enabled here, not triggered.
     */
    public BattleState startBattle(UUID playerId, List<CardDefinition> playerDeck, List<CardDefinition> enemyDeck,
            long seed, int startingPressure, BattleTheme theme, AdventureNodeType nodeType, BattleAffix affix) {
        BattleState battle = turnEngine.startBattle(playerDeck, enemyDeck, seed, affix);
        battle.setStartingPressure(startingPressure);
        // The stored object is the same one configured below, so the boss setup after this put
        // still reaches the stored battle.
        battles.put(playerId, battle);
        if (theme == BattleTheme.NETHER_FORTRESS && nodeType == AdventureNodeType.BOSS) {
            battle.enableGhastBossBattle(18, 10);
        }
        if (theme == BattleTheme.ANCIENT_CITY && nodeType == AdventureNodeType.BOSS) {
            battle.enableWardenBossBattle(24, 12);
        }
        if (theme == BattleTheme.CRYPT && nodeType == AdventureNodeType.BOSS) {
            battle.enableWitherBossBattle(22, 12);
        }
        if (theme == BattleTheme.END && nodeType == AdventureNodeType.BOSS) {
            battle.enableEnderDragonBossBattle(26, 12);
        }
        markDirty();
        return battle;
    }

    /**
     * The tutorial uses a scripted enemy planner, zero starting pressure, and then throws away the
     * hand and draw pile the engine dealt from the seed, replacing them with fixed cards so every
     * tutorial opens the same way.
     */
    public BattleState startTutorialBattle(UUID playerId, long seed) {
        BattleState battle = turnEngine.startBattle(createTutorialDeck(), createTutorialEnemyDeck(), seed,
                new TutorialEnemyIntentPlanner(), BattleAffix.NONE);
        battle.setStartingPressure(0);
        battle.playerHand().clear();
        battle.playerHand().add(BuiltinCards.PIG);
        battle.playerHand().add(BuiltinCards.SHEEP);
        battle.playerHand().add(BuiltinCards.BREAD);
        battle.playerHand().add(BuiltinCards.TNT);
        battle.playerDeck().clear();
        battle.playerDeck().add(BuiltinCards.ZOMBIE);
        battle.playerDeck().add(BuiltinCards.SKELETON);
        battle.playerDeck().add(BuiltinCards.WOLF);
        battle.addLog("Tutorial battle prepared with fixed hand and enemy lanes.");
        // Stored only after the fixed hand, fixed deck and log line are in place.
        battles.put(playerId, battle);
        markDirty();
        return battle;
    }

    /**
     * Enables the ghast boss, triggers its phase straight away and turns on debug mode; the five
     * extra cards are added on top of whatever hand the engine already dealt, which is not
     * cleared.
     */
    public BattleState startGhastBossDebugBattle(UUID playerId, long seed) {
        BattleState battle = turnEngine.startBattle(createDebugDeck(), createDebugEnemyDeck(), seed);
        battle.enableGhastBossBattle(18, 10);
        battle.triggerGhastBossPhase();
        battle.setDebugMode(true);
        battle.playerHand().add(BuiltinCards.ZOMBIE);
        battle.playerHand().add(BuiltinCards.SKELETON);
        battle.playerHand().add(BuiltinCards.CREEPER);
        battle.playerHand().add(BuiltinCards.SLIME);
        battle.playerHand().add(BuiltinCards.SPIDER);
        battles.put(playerId, battle);
        markDirty();
        return battle;
    }

    /**
     * Same pattern as the ghast debug battle, using the warden boss values.
     */
    public BattleState startWardenBossDebugBattle(UUID playerId, long seed) {
        BattleState battle = turnEngine.startBattle(createDebugDeck(), createDebugEnemyDeck(), seed);
        battle.enableWardenBossBattle(24, 12);
        battle.triggerWardenBossPhase();
        battle.setDebugMode(true);
        battle.playerHand().add(BuiltinCards.ZOMBIE);
        battle.playerHand().add(BuiltinCards.SKELETON);
        battle.playerHand().add(BuiltinCards.CREEPER);
        battle.playerHand().add(BuiltinCards.SLIME);
        battle.playerHand().add(BuiltinCards.SPIDER);
        battles.put(playerId, battle);
        markDirty();
        return battle;
    }

    /**
     * Same pattern as the ghast debug battle, using the wither boss values.
     */
    public BattleState startWitherBossDebugBattle(UUID playerId, long seed) {
        BattleState battle = turnEngine.startBattle(createDebugDeck(), createDebugEnemyDeck(), seed);
        battle.enableWitherBossBattle(22, 12);
        battle.triggerWitherBossPhase();
        battle.setDebugMode(true);
        battle.playerHand().add(BuiltinCards.ZOMBIE);
        battle.playerHand().add(BuiltinCards.SKELETON);
        battle.playerHand().add(BuiltinCards.CREEPER);
        battle.playerHand().add(BuiltinCards.SLIME);
        battle.playerHand().add(BuiltinCards.SPIDER);
        battles.put(playerId, battle);
        markDirty();
        return battle;
    }

    /**
     * Same pattern as the other boss debug battles, except the fifth card added to the hand is
     * ENDERMAN instead of SPIDER.
     */
    public BattleState startEnderDragonBossDebugBattle(UUID playerId, long seed) {
        BattleState battle = turnEngine.startBattle(createDebugDeck(), createDebugEnemyDeck(), seed);
        battle.enableEnderDragonBossBattle(26, 12);
        battle.triggerEnderDragonBossPhase();
        battle.setDebugMode(true);
        battle.playerHand().add(BuiltinCards.ZOMBIE);
        battle.playerHand().add(BuiltinCards.SKELETON);
        battle.playerHand().add(BuiltinCards.CREEPER);
        battle.playerHand().add(BuiltinCards.SLIME);
        battle.playerHand().add(BuiltinCards.ENDERMAN);
        battles.put(playerId, battle);
        markDirty();
        return battle;
    }

    public Optional<BattleState> getBattle(UUID playerId) {
        return Optional.ofNullable(battles.get(playerId));
    }

    public Optional<BattleSnapshot> getSnapshot(UUID playerId) {
        return getBattle(playerId).map(BattleSnapshot::from);
    }

    /**
     * Returns true only when a battle was actually removed, and marks dirty only in that case.
     */
    public boolean clearBattle(UUID playerId) {
        boolean changed = battles.remove(playerId) != null;
        if (changed) {
            markDirty();
        }
        return changed;
    }

    /**
     * Refuses when the player has no battle or the battle has already ended, so a finished outcome
     * is never overwritten.
     */
    public boolean forceOutcome(UUID playerId, BattleOutcome outcome, String reason) {
        BattleState battle = battles.get(playerId);
        if (battle == null || battle.outcome() != BattleOutcome.ONGOING) {
            return false;
        }
        battle.forceEnd(outcome, reason);
        markDirty();
        return true;
    }

    /**
     * Moves the whole hand out of the battle and returns it as a copy, leaving the battle's hand
     * empty. With no battle or an empty hand it returns an empty list without logging or marking
     * dirty.
     */
    public List<CardDefinition> takeOpeningHand(UUID playerId) {
        BattleState battle = battles.get(playerId);
        if (battle == null || battle.playerHand().isEmpty()) {
            return List.of();
        }
        List<CardDefinition> cards = new ArrayList<>(battle.playerHand());
        battle.playerHand().clear();
        battle.addLog("Opening hand moved to player inventory.");
        markDirty();
        return cards;
    }

    public PlayCardResult playCard(UUID playerId, int handIndex, int lane) {
        BattleState battle = battles.get(playerId);
        if (battle == null) {
            return PlayCardResult.failure("No active battle.");
        }
        // The card id is read before the engine runs, since after a play the index may no longer
        // point at the same card. An out-of-range index gives an empty id, so nothing is recorded;
        // the engine still decides whether the play fails.
        String cardId = handIndex >= 0 && handIndex < battle.playerHand().size()
                ? battle.playerHand().get(handIndex).id()
                : "";
        PlayCardResult result = turnEngine.playPlayerCard(battle, handIndex, lane);
        if (result.success() && !cardId.isBlank()) {
            battle.recordPlayerCardPlayed(cardId);
        }
        // Marks dirty even when the play failed.
        markDirty();
        return result;
    }

    public PlayCardResult sacrifice(UUID playerId, int lane) {
        BattleState battle = battles.get(playerId);
        if (battle == null) {
            return PlayCardResult.failure("No active battle.");
        }
        PlayCardResult result = turnEngine.sacrificePlayerUnit(battle, lane);
        markDirty();
        return result;
    }

    public CardUseResult useItem(UUID playerId, int handIndex, Owner targetOwner, int lane) {
        BattleState battle = battles.get(playerId);
        if (battle == null) {
            return CardUseResult.failure("No active battle.");
        }
        CardUseResult result = turnEngine.usePlayerItem(battle, handIndex, targetOwner, lane);
        markDirty();
        return result;
    }

    /**
     * Appends the item to the hand and uses it from that last slot; for a hand of 3 cards the item
     * sits at index 3. A successful use is recorded, and a failed use removes the card again so
     * the hand is left as it was.
     */
    public CardUseResult usePhysicalItem(UUID playerId, CardDefinition card, Owner targetOwner, int lane) {
        BattleState battle = battles.get(playerId);
        if (battle == null) {
            return CardUseResult.failure("No active battle.");
        }
        battle.playerHand().add(card);
        int handIndex = battle.playerHand().size() - 1;
        CardUseResult result = turnEngine.usePlayerItem(battle, handIndex, targetOwner, lane);
        if (result.success()) {
            battle.recordPlayerCardPlayed(card.id());
        }
        if (!result.success()) {
            // handIndex is an int, so this calls List.remove(int) and removes by position, not by
            // value.
            battle.playerHand().remove(handIndex);
        }
        markDirty();
        return result;
    }

    public DrawResult draw(UUID playerId, DrawSource drawSource) {
        BattleState battle = battles.get(playerId);
        if (battle == null) {
            return DrawResult.failure("No active battle.");
        }
        DrawResult result = turnEngine.drawPlayerChoice(battle, drawSource);
        markDirty();
        return result;
    }

    /**
     * The engine draws into the battle hand, and on success the card is recorded as drawn and then
     * taken back out, so the hand ends unchanged and the card exists only in the returned result.
     */
    public DrawResult drawPhysicalCard(UUID playerId, DrawSource drawSource) {
        BattleState battle = battles.get(playerId);
        if (battle == null) {
            return DrawResult.failure("No active battle.");
        }
        DrawResult result = turnEngine.drawPlayerChoice(battle, drawSource);
        if (result.success() && result.card() != null && !battle.playerHand().isEmpty()) {
            battle.recordPlayerCardDrawn(result.card().id());
            int lastIndex = battle.playerHand().size() - 1;
            // The drawn card is expected at the end of the hand, so the last slot is checked by
            // identity first; otherwise remove(Object) drops the first element equal to it.
            if (battle.playerHand().get(lastIndex) == result.card()) {
                battle.playerHand().remove(lastIndex);
            } else {
                battle.playerHand().remove(result.card());
            }
        }
        markDirty();
        return result;
    }

    public RewardResult chooseReward(UUID playerId, int index) {
        BattleState battle = battles.get(playerId);
        if (battle == null) {
            return RewardResult.failure("No active battle.");
        }
        // Captured before the engine call, for the same reason as in playCard; an out-of-range
        // index records nothing.
        String cardId = index >= 0 && index < battle.rewardChoices().size()
                ? battle.rewardChoices().get(index).id()
                : "";
        RewardResult result = turnEngine.chooseReward(battle, index);
        if (result.success() && !cardId.isBlank()) {
            battle.recordRewardChosen(cardId);
        }
        markDirty();
        return result;
    }

    public void endTurn(UUID playerId) {
        BattleState battle = battles.get(playerId);
        if (battle != null) {
            turnEngine.endPlayerTurn(battle);
            markDirty();
        }
    }

    /**
     * The sign picks the side: a positive amount adds pressure against the enemy, and a negative
     * one adds its magnitude against the player, so -3 becomes addPressureAgainst(PLAYER, 3). Zero
     * changes no pressure, but rewards are still resolved and dirty is still marked.
     */
    public void addPressure(UUID playerId, int amount) {
        BattleState battle = battles.get(playerId);
        if (battle == null) {
            return;
        }
        if (amount > 0) {
            battle.addPressureAgainst(Owner.ENEMY, amount);
        } else if (amount < 0) {
            battle.addPressureAgainst(Owner.PLAYER, -amount);
        }
        // Runs after the pressure change so that a shift that ends the battle in victory gets its
        // rewards resolved straight away.
        turnEngine.resolveRewardsIfVictory(battle);
        markDirty();
    }

    /**
     * Returns false when the player has no battle.
     */
    public boolean setDebugMode(UUID playerId, boolean enabled) {
        BattleState battle = battles.get(playerId);
        if (battle == null) {
            return false;
        }
        battle.setDebugMode(enabled);
        markDirty();
        return true;
    }

    /**
     * Ten cards, with ZOMBIE and CREEPER twice each; a new list on each call, so the engine can
     * change it without affecting later battles.
     */
    private List<CardDefinition> createDebugDeck() {
        List<CardDefinition> deck = new ArrayList<>();
        deck.add(BuiltinCards.ZOMBIE);
        deck.add(BuiltinCards.SKELETON);
        deck.add(BuiltinCards.CREEPER);
        deck.add(BuiltinCards.SLIME);
        deck.add(BuiltinCards.SPIDER);
        deck.add(BuiltinCards.HUSK);
        deck.add(BuiltinCards.BLAZE);
        deck.add(BuiltinCards.IRON_GOLEM);
        deck.add(BuiltinCards.ZOMBIE);
        deck.add(BuiltinCards.CREEPER);
        return deck;
    }

    /**
     * Nineteen different cards, built as a new list on each call.
     */
    private List<CardDefinition> createDebugEnemyDeck() {
        List<CardDefinition> deck = new ArrayList<>();
        deck.add(BuiltinCards.ZOMBIE);
        deck.add(BuiltinCards.SKELETON);
        deck.add(BuiltinCards.CREEPER);
        deck.add(BuiltinCards.SLIME);
        deck.add(BuiltinCards.SPIDER);
        deck.add(BuiltinCards.HUSK);
        deck.add(BuiltinCards.DROWNED);
        deck.add(BuiltinCards.CAVE_SPIDER);
        deck.add(BuiltinCards.WITCH);
        deck.add(BuiltinCards.BLAZE);
        deck.add(BuiltinCards.PILLAGER);
        deck.add(BuiltinCards.VINDICATOR);
        deck.add(BuiltinCards.WITHER_SKELETON);
        deck.add(BuiltinCards.STRAY);
        deck.add(BuiltinCards.ENDERMAN);
        deck.add(BuiltinCards.EVOKER);
        deck.add(BuiltinCards.MAGMA_CUBE);
        deck.add(BuiltinCards.RAVAGER);
        deck.add(BuiltinCards.WARDEN);
        return deck;
    }

    private List<CardDefinition> createTutorialDeck() {
        // Wrapped in ArrayList because List.of is unmodifiable and the returned deck must be
        // changeable.
        return new ArrayList<>(List.of(
                BuiltinCards.PIG,
                BuiltinCards.SHEEP,
                BuiltinCards.BREAD,
                BuiltinCards.TNT,
                BuiltinCards.ZOMBIE,
                BuiltinCards.SKELETON,
                BuiltinCards.WOLF));
    }

    private List<CardDefinition> createTutorialEnemyDeck() {
        return new ArrayList<>(List.of(
                BuiltinCards.CHICKEN,
                BuiltinCards.PIG,
                BuiltinCards.SKELETON));
    }

    /**
     * Scripted planner for the tutorial: every call appends the same three fixed intents to the
     * battle's intent list without clearing it first.
     */
    private static final class TutorialEnemyIntentPlanner implements EnemyIntentPlanner {
        @Override
        public void prepareEnemyIntents(BattleState battle) {
            battle.enemyIntents().add(new EnemyIntent(BuiltinCards.CHICKEN, 1, 1));
            battle.enemyIntents().add(new EnemyIntent(BuiltinCards.PIG, 2, 2));
            battle.enemyIntents().add(new EnemyIntent(BuiltinCards.SKELETON, 0, 3));
        }

        @Override
        public int incomingSize() {
            return 1;
        }
    }
}
