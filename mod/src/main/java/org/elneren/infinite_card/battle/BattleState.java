/*
 * Holds the whole mutable state of one card battle: the player's deck, hand and discard, the enemy
 * deck and intents, the board, materials and sacrifices, pressure, four optional boss fights,
 * counters and a capped text log. A single Random built from randomSeed drives every lane pick and
 * deck shuffle made here, so the same seed and the same order of calls repeat the same choices.
 * Pressure moves through addPressureAgainst; at 10 or more it first tries the prepared boss phases
 * in a fixed order and only ends in victory when none starts, and at -10 or less it ends in
 * defeat. Each boss attack keeps a pending lane, where -1 means none, and a last lane: a prepare
 * call fills the pending lane and a clear call moves it into the last lane, which the next random
 * pick avoids. restore rebuilds a battle from the plain RestoreData holder.
 */
package org.elneren.infinite_card.battle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import org.elneren.infinite_card.card.CardDefinition;

/**
 * Mutable deterministic battle state.
 */
public final class BattleState {
    /**
     * Set to a new random UUID by the constructor; restore also goes through the constructor, so a
     * restored battle gets a fresh id rather than a saved one.
     */
    private final UUID battleId;
    private final Board board;
    /**
     * Copied from the constructor argument, so later changes to the caller's list do not reach
     * this one, and the reverse.
     */
    private final List<CardDefinition> playerDeck;
    private final List<CardDefinition> playerSideDeck;
    private final List<CardDefinition> enemyDeck;
    private final List<CardDefinition> playerHand;
    private final List<CardDefinition> playerDiscard;
    private final List<CardDefinition> rewardChoices;
    /**
     * Read through enemyIncoming(); enemyIntents() returns the other list, enemyIntentQueue.
     */
    private final List<EnemyIntent> enemyIncoming;
    private final List<EnemyIntent> enemyIntentQueue;
    /**
     * One entry is appended per recordDefeatedEnemy call, so the same card id may appear more than
     * once.
     */
    private final List<String> defeatedEnemyCardIds;
    /**
     * Maps card id to a count; increment skips null and blank ids, so those are never keys.
     */
    private final java.util.Map<String, Integer> drawnPlayerCardCounts;
    private final java.util.Map<String, Integer> playedPlayerCardCounts;
    private final java.util.Map<String, Integer> chosenRewardCounts;
    /**
     * Capped at the newest 40 entries by addLog.
     */
    private final List<String> log;
    /**
     * Grows until clearRecentEvents is called; the getter returns a snapshot, not this list.
     */
    private final List<BattleEvent> recentEvents;
    /**
     * Shared by the lane picks, the boss deck shuffles and any caller of random(), so any extra
     * draw changes every later result for the same seed.
     */
    private final Random random;
    private final long randomSeed;

    private BattlePhase phase;
    private Owner turnOwner;
    private int turnNumber;
    private int playerMaterials;
    private int playerMaxMaterials;
    private int playerSacrifices;
    private int enemyMaterials;
    private int enemyMaxMaterials;
    /**
     * Rises when the enemy is hit and falls when the player is hit; outside a boss phase the
     * battle ends once it reaches 10 or -10.
     */
    private int pressure;
    private int startingPressure;
    /**
     * Kept at 1 or more by the setter and by restore.
     */
    private int enemyIncomingLimit = 2;
    private boolean playerNeedsDraw;
    private boolean debugMode;
    private boolean ghastBossBattle;
    private boolean ghastBossActive;
    private int bossPlayerHealth;
    private int bossPlayerMaxHealth;
    private int bossPlayerBurningTurns;
    private int ghastBossHealth;
    private int ghastBossMaxHealth;
    private int bossPhaseTurn;
    /**
     * -1 means no fireball is targeted; otherwise it is a lane index on the board.
     */
    private int ghastFireballLane = -1;
    /**
     * The lane of the previous fireball, skipped by the next random pick when the board has more
     * than one lane.
     */
    private int lastGhastFireballLane = -1;
    private boolean wardenBossBattle;
    private boolean wardenBossActive;
    private int wardenBossHealth;
    private int wardenBossMaxHealth;
    private int wardenSonicLane = -1;
    private int lastWardenSonicLane = -1;
    private boolean witherBossBattle;
    private boolean witherBossActive;
    private int witherBossHealth;
    private int witherBossMaxHealth;
    private int witherSkullLane = -1;
    private int lastWitherSkullLane = -1;
    private boolean enderDragonBossBattle;
    private boolean enderDragonBossActive;
    private int enderDragonBossHealth;
    private int enderDragonBossMaxHealth;
    private int dragonDiveLane = -1;
    private int lastDragonDiveLane = -1;
    private int dragonSweepStartLane = -1;
    private int lastDragonSweepStartLane = -1;
    /**
     * Marks lanes that hold silent protection with no unit in them; the flag has no owner, so
     * isSilentLane counts it for either side.
     */
    private final boolean[] silentLanes = new boolean[4];
    private BattleAffix affix = BattleAffix.NONE;
    private BattleOutcome outcome;

    /**
     * Starts in the INIT phase with the player as turn owner, an ONGOING outcome, turn 0, zero
     * materials and pressure, and no boss prepared.
     */
    public BattleState(List<CardDefinition> playerDeck, List<CardDefinition> enemyDeck, long randomSeed) {
        this.battleId = UUID.randomUUID();
        this.board = new Board();
        this.playerDeck = new ArrayList<>(Objects.requireNonNull(playerDeck, "playerDeck"));
        this.playerSideDeck = new ArrayList<>();
        this.enemyDeck = new ArrayList<>(Objects.requireNonNull(enemyDeck, "enemyDeck"));
        this.playerHand = new ArrayList<>();
        this.playerDiscard = new ArrayList<>();
        this.rewardChoices = new ArrayList<>();
        this.enemyIncoming = new ArrayList<>();
        this.enemyIntentQueue = new ArrayList<>();
        this.defeatedEnemyCardIds = new ArrayList<>();
        this.drawnPlayerCardCounts = new java.util.HashMap<>();
        this.playedPlayerCardCounts = new java.util.HashMap<>();
        this.chosenRewardCounts = new java.util.HashMap<>();
        this.log = new ArrayList<>();
        this.recentEvents = new ArrayList<>();
        this.randomSeed = randomSeed;
        this.random = new Random(randomSeed);
        this.phase = BattlePhase.INIT;
        this.turnOwner = Owner.PLAYER;
        this.outcome = BattleOutcome.ONGOING;
    }

    /**
     * Every list and map is cleared and refilled from data, both board sides are emptied and then
     * filled from the saved units, and scalar fields are copied one by one. The Random is rebuilt
     * from the seed alone, so its draws start from the beginning of the seeded sequence rather
     * than from wherever the saved battle had reached. recentEvents is left empty.
     */
    public static BattleState restore(RestoreData data) {
        BattleState battle = new BattleState(data.playerDeck, data.enemyDeck, data.randomSeed);
        battle.playerDeck.clear();
        battle.playerDeck.addAll(data.playerDeck);
        battle.playerSideDeck.clear();
        battle.playerSideDeck.addAll(data.playerSideDeck);
        battle.enemyDeck.clear();
        battle.enemyDeck.addAll(data.enemyDeck);
        battle.playerHand.clear();
        battle.playerHand.addAll(data.playerHand);
        battle.playerDiscard.clear();
        battle.playerDiscard.addAll(data.playerDiscard);
        battle.rewardChoices.clear();
        battle.rewardChoices.addAll(data.rewardChoices);
        battle.enemyIncoming.clear();
        battle.enemyIncoming.addAll(data.enemyIncoming);
        battle.enemyIntentQueue.clear();
        battle.enemyIntentQueue.addAll(data.enemyIntentQueue);
        battle.defeatedEnemyCardIds.clear();
        battle.defeatedEnemyCardIds.addAll(data.defeatedEnemyCardIds);
        battle.drawnPlayerCardCounts.clear();
        battle.drawnPlayerCardCounts.putAll(data.drawnPlayerCardCounts);
        battle.playedPlayerCardCounts.clear();
        battle.playedPlayerCardCounts.putAll(data.playedPlayerCardCounts);
        battle.chosenRewardCounts.clear();
        battle.chosenRewardCounts.putAll(data.chosenRewardCounts);
        battle.log.clear();
        battle.log.addAll(data.log);
        battle.recentEvents.clear();
        battle.board.clear(Owner.PLAYER);
        battle.board.clear(Owner.ENEMY);
        for (BoardUnit unit : data.playerUnits) {
            battle.board.place(unit);
        }
        for (BoardUnit unit : data.enemyUnits) {
            battle.board.place(unit);
        }
        battle.phase = data.phase;
        battle.turnOwner = data.turnOwner;
        battle.turnNumber = data.turnNumber;
        battle.playerMaterials = data.playerMaterials;
        battle.playerMaxMaterials = data.playerMaxMaterials;
        battle.playerSacrifices = data.playerSacrifices;
        battle.enemyMaterials = data.enemyMaterials;
        battle.enemyMaxMaterials = data.enemyMaxMaterials;
        battle.pressure = data.pressure;
        battle.startingPressure = data.startingPressure;
        // Clamped so a saved limit of 0 or less comes back as 1.
        battle.enemyIncomingLimit = Math.max(1, data.enemyIncomingLimit);
        battle.playerNeedsDraw = data.playerNeedsDraw;
        battle.debugMode = data.debugMode;
        battle.ghastBossBattle = data.ghastBossBattle;
        battle.ghastBossActive = data.ghastBossActive;
        battle.ghastBossHealth = data.ghastBossHealth;
        battle.ghastBossMaxHealth = data.ghastBossMaxHealth;
        battle.wardenBossBattle = data.wardenBossBattle;
        battle.wardenBossActive = data.wardenBossActive;
        battle.wardenBossHealth = data.wardenBossHealth;
        battle.wardenBossMaxHealth = data.wardenBossMaxHealth;
        battle.witherBossBattle = data.witherBossBattle;
        battle.witherBossActive = data.witherBossActive;
        battle.witherBossHealth = data.witherBossHealth;
        battle.witherBossMaxHealth = data.witherBossMaxHealth;
        battle.enderDragonBossBattle = data.enderDragonBossBattle;
        battle.enderDragonBossActive = data.enderDragonBossActive;
        battle.enderDragonBossHealth = data.enderDragonBossHealth;
        battle.enderDragonBossMaxHealth = data.enderDragonBossMaxHealth;
        battle.bossPlayerHealth = data.bossPlayerHealth;
        battle.bossPlayerMaxHealth = data.bossPlayerMaxHealth;
        battle.bossPlayerBurningTurns = data.bossPlayerBurningTurns;
        battle.bossPhaseTurn = data.bossPhaseTurn;
        battle.ghastFireballLane = data.ghastFireballLane;
        battle.lastGhastFireballLane = data.lastGhastFireballLane;
        battle.wardenSonicLane = data.wardenSonicLane;
        battle.lastWardenSonicLane = data.lastWardenSonicLane;
        battle.witherSkullLane = data.witherSkullLane;
        battle.lastWitherSkullLane = data.lastWitherSkullLane;
        battle.dragonDiveLane = data.dragonDiveLane;
        battle.lastDragonDiveLane = data.lastDragonDiveLane;
        battle.dragonSweepStartLane = data.dragonSweepStartLane;
        battle.lastDragonSweepStartLane = data.lastDragonSweepStartLane;
        // Lane flags are rebuilt from the list of lane indexes; indexes outside 0 to 3 are
        // dropped, so a saved list of 1 and 7 sets only lane 1.
        Arrays.fill(battle.silentLanes, false);
        for (int lane : data.silentLanes) {
            if (lane >= 0 && lane < battle.silentLanes.length) {
                battle.silentLanes[lane] = true;
            }
        }
        // A null affix or outcome in the saved data falls back to NONE or ONGOING.
        battle.affix = data.affix == null ? BattleAffix.NONE : data.affix;
        battle.outcome = data.outcome == null ? BattleOutcome.ONGOING : data.outcome;
        return battle;
    }

    /**
     * Plain mutable holder read by restore; its field defaults match what a freshly built battle
     * holds, such as -1 for every boss lane and an incoming limit of 2.
     */
    public static final class RestoreData {
        public long randomSeed;
        public BattlePhase phase = BattlePhase.INIT;
        public Owner turnOwner = Owner.PLAYER;
        public int turnNumber;
        public int playerMaterials;
        public int playerMaxMaterials;
        public int playerSacrifices;
        public int enemyMaterials;
        public int enemyMaxMaterials;
        public int pressure;
        public int startingPressure;
        public int enemyIncomingLimit = 2;
        public boolean playerNeedsDraw;
        public boolean debugMode;
        public boolean ghastBossBattle;
        public boolean ghastBossActive;
        public int ghastBossHealth;
        public int ghastBossMaxHealth;
        public boolean wardenBossBattle;
        public boolean wardenBossActive;
        public int wardenBossHealth;
        public int wardenBossMaxHealth;
        public boolean witherBossBattle;
        public boolean witherBossActive;
        public int witherBossHealth;
        public int witherBossMaxHealth;
        public boolean enderDragonBossBattle;
        public boolean enderDragonBossActive;
        public int enderDragonBossHealth;
        public int enderDragonBossMaxHealth;
        public int bossPlayerHealth;
        public int bossPlayerMaxHealth;
        public int bossPlayerBurningTurns;
        public int bossPhaseTurn;
        public int ghastFireballLane = -1;
        public int lastGhastFireballLane = -1;
        public int wardenSonicLane = -1;
        public int lastWardenSonicLane = -1;
        public int witherSkullLane = -1;
        public int lastWitherSkullLane = -1;
        public int dragonDiveLane = -1;
        public int lastDragonDiveLane = -1;
        public int dragonSweepStartLane = -1;
        public int lastDragonSweepStartLane = -1;
        public BattleAffix affix = BattleAffix.NONE;
        public BattleOutcome outcome = BattleOutcome.ONGOING;
        public final List<CardDefinition> playerDeck = new ArrayList<>();
        public final List<CardDefinition> playerSideDeck = new ArrayList<>();
        public final List<CardDefinition> enemyDeck = new ArrayList<>();
        public final List<CardDefinition> playerHand = new ArrayList<>();
        public final List<CardDefinition> playerDiscard = new ArrayList<>();
        public final List<CardDefinition> rewardChoices = new ArrayList<>();
        public final List<EnemyIntent> enemyIncoming = new ArrayList<>();
        public final List<EnemyIntent> enemyIntentQueue = new ArrayList<>();
        public final List<String> defeatedEnemyCardIds = new ArrayList<>();
        public final java.util.Map<String, Integer> drawnPlayerCardCounts = new java.util.HashMap<>();
        public final java.util.Map<String, Integer> playedPlayerCardCounts = new java.util.HashMap<>();
        public final java.util.Map<String, Integer> chosenRewardCounts = new java.util.HashMap<>();
        public final List<String> log = new ArrayList<>();
        public final List<BoardUnit> playerUnits = new ArrayList<>();
        public final List<BoardUnit> enemyUnits = new ArrayList<>();
        /**
         * Lane indexes whose silent flag was set, not one boolean per lane.
         */
        public final List<Integer> silentLanes = new ArrayList<>();
    }

    public UUID battleId() {
        return battleId;
    }

    public long randomSeed() {
        return randomSeed;
    }

    public Board board() {
        return board;
    }

    /**
     * Returns the live list, so callers draw from and add to the deck directly; the other list
     * getters here that return the field itself work the same way.
     */
    public List<CardDefinition> playerDeck() {
        return playerDeck;
    }

    public List<CardDefinition> playerSideDeck() {
        return playerSideDeck;
    }

    public List<CardDefinition> playerHand() {
        return playerHand;
    }

    public List<CardDefinition> enemyDeck() {
        return enemyDeck;
    }

    public List<CardDefinition> playerDiscard() {
        return playerDiscard;
    }

    public List<CardDefinition> rewardChoices() {
        return rewardChoices;
    }

    /**
     * Returns enemyIntentQueue itself, not a copy.
     */
    public List<EnemyIntent> enemyIntents() {
        return enemyIntentQueue;
    }

    public List<EnemyIntent> enemyIncoming() {
        return enemyIncoming;
    }

    public int enemyIncomingLimit() {
        return enemyIncomingLimit;
    }

    /**
     * Values below 1 are raised to 1, so a limit of 0 or -3 becomes 1.
     */
    public void setEnemyIncomingLimit(int enemyIncomingLimit) {
        this.enemyIncomingLimit = Math.max(1, enemyIncomingLimit);
    }

    /**
     * Returns an unmodifiable copy, so callers cannot change the record through it.
     */
    public List<String> defeatedEnemyCardIds() {
        return java.util.List.copyOf(defeatedEnemyCardIds);
    }

    public void recordDefeatedEnemy(CardDefinition card) {
        defeatedEnemyCardIds.add(card.id());
    }

    public void recordPlayerCardDrawn(String cardId) {
        increment(drawnPlayerCardCounts, cardId);
    }

    public void recordPlayerCardPlayed(String cardId) {
        increment(playedPlayerCardCounts, cardId);
    }

    public void recordRewardChosen(String cardId) {
        increment(chosenRewardCounts, cardId);
    }

    /**
     * Map.copyOf gives an unmodifiable snapshot; later draws are not seen through it.
     */
    public java.util.Map<String, Integer> drawnPlayerCardCounts() {
        return java.util.Map.copyOf(drawnPlayerCardCounts);
    }

    public java.util.Map<String, Integer> playedPlayerCardCounts() {
        return java.util.Map.copyOf(playedPlayerCardCounts);
    }

    public java.util.Map<String, Integer> chosenRewardCounts() {
        return java.util.Map.copyOf(chosenRewardCounts);
    }

    /**
     * Adds one per call through merge: the first record of an id stores 1 and the second makes it
     * 2. Null or blank ids are skipped without error.
     */
    private void increment(java.util.Map<String, Integer> counts, String cardId) {
        if (cardId == null || cardId.isBlank()) {
            return;
        }
        counts.merge(cardId, 1, Integer::sum);
    }

    public List<String> log() {
        return log;
    }

    /**
     * Drops the oldest entries once the list passes 40, so adding a 41st message removes the
     * first.
     */
    public void addLog(String message) {
        log.add(message);
        while (log.size() > 40) {
            log.remove(0);
        }
    }

    public void addEvent(BattleEvent event) {
        recentEvents.add(event);
    }

    public List<BattleEvent> recentEvents() {
        return List.copyOf(recentEvents);
    }

    public void clearRecentEvents() {
        recentEvents.clear();
    }

    public BattlePhase phase() {
        return phase;
    }

    public void setPhase(BattlePhase phase) {
        this.phase = phase;
    }

    public Owner turnOwner() {
        return turnOwner;
    }

    public void setTurnOwner(Owner turnOwner) {
        this.turnOwner = turnOwner;
    }

    public int turnNumber() {
        return turnNumber;
    }

    /**
     * Only bumps the counter; growPlayerMaterials reads turnNumber, so calling this first makes
     * the new turn's limits apply.
     */
    public void advanceTurn() {
        turnNumber++;
    }

    public int playerMaterials() {
        return playerMaterials;
    }

    /**
     * The cap only applies once playerMaxMaterials is above 0, so before the first
     * growPlayerMaterials call materials can rise without limit. A negative amount lowers
     * materials with no floor.
     */
    public void addPlayerMaterials(int amount) {
        playerMaterials += amount;
        if (playerMaxMaterials > 0) {
            playerMaterials = Math.min(playerMaxMaterials, playerMaterials);
        }
    }

    /**
     * Throws and leaves materials unchanged when the amount exceeds what is held; spending exactly
     * the amount held leaves 0.
     */
    public void spendPlayerMaterials(int amount) {
        if (amount > playerMaterials) {
            throw new IllegalStateException("Not enough materials.");
        }
        playerMaterials -= amount;
    }

    public int playerSacrifices() {
        return playerSacrifices;
    }

    /**
     * Zero and negative amounts are ignored, so this call can never lower the count.
     */
    public void addPlayerSacrifices(int amount) {
        if (amount > 0) {
            playerSacrifices += amount;
        }
    }

    public void spendPlayerSacrifices(int amount) {
        if (amount > playerSacrifices) {
            throw new IllegalStateException("Not enough sacrifices.");
        }
        playerSacrifices -= amount;
    }

    public void clearPlayerSacrifices() {
        playerSacrifices = 0;
    }

    public int playerMaxMaterials() {
        return playerMaxMaterials;
    }

    public int enemyMaterials() {
        return enemyMaterials;
    }

    public int enemyMaxMaterials() {
        return enemyMaxMaterials;
    }

    /**
     * Sets the limit for the current turn, then adds that turn's recovery and clamps to the new
     * limit, then clears sacrifices. If the rules gave a limit of 3 and recovery of 2 with 2
     * materials left, the result would be min(3, 4) = 3.
     */
    public void growPlayerMaterials() {
        playerMaxMaterials = BattleResourceRules.materialLimitForTurn(turnNumber) + materialLimitBonusForTurn(turnNumber);
        playerMaterials = Math.min(playerMaxMaterials, playerMaterials + BattleResourceRules.materialRecoveryForTurn(turnNumber));
        clearPlayerSacrifices();
    }

    /**
     * Adds 1 to the limit from turn 3 onward under RICH_VEIN, and 0 otherwise.
     */
    private int materialLimitBonusForTurn(int turnNumber) {
        return affix == BattleAffix.RICH_VEIN && turnNumber >= 3 ? 1 : 0;
    }

    public int pressure() {
        return pressure;
    }

    /**
     * Also resets the current pressure to the same value, so calling it mid-battle discards any
     * progress.
     */
    public void setStartingPressure(int startingPressure) {
        this.startingPressure = startingPressure;
        this.pressure = startingPressure;
    }

    public int startingPressure() {
        return startingPressure;
    }

    public boolean playerNeedsDraw() {
        return playerNeedsDraw;
    }

    public boolean debugMode() {
        return debugMode;
    }

    public BattleAffix affix() {
        return affix;
    }

    /**
     * Null becomes NONE; any other affix is logged in lower case.
     */
    public void setAffix(BattleAffix affix) {
        this.affix = affix == null ? BattleAffix.NONE : affix;
        if (this.affix != BattleAffix.NONE) {
            addLog("Battle affix active: " + this.affix.name().toLowerCase() + ".");
        }
    }

    public BattleOutcome outcome() {
        return outcome;
    }

    /**
     * Does nothing when the given outcome is null or ONGOING, or when the battle has already
     * ended, so a second call cannot overwrite the first result. Otherwise it ends the battle,
     * emits an ended event with the current pressure, and logs the reason.
     */
    public void forceEnd(BattleOutcome forcedOutcome, String reason) {
        if (forcedOutcome == null || forcedOutcome == BattleOutcome.ONGOING || outcome != BattleOutcome.ONGOING) {
            return;
        }
        phase = BattlePhase.ENDED;
        outcome = forcedOutcome;
        addEvent(BattleEvent.battleEnded(outcome, pressure));
        addLog("Battle force-ended by debug command: " + reason + ".");
    }

    public boolean ghastBossBattle() {
        return ghastBossBattle;
    }

    public boolean ghastBossActive() {
        return ghastBossActive;
    }

    public int ghastBossHealth() {
        return ghastBossHealth;
    }

    public int ghastBossMaxHealth() {
        return ghastBossMaxHealth;
    }

    public int bossPlayerHealth() {
        return bossPlayerHealth;
    }

    public int bossPlayerMaxHealth() {
        return bossPlayerMaxHealth;
    }

    public int bossPhaseTurn() {
        return bossPhaseTurn;
    }

    /**
     * True while at least one burning turn remains.
     */
    public boolean bossPlayerBurning() {
        return bossPlayerBurningTurns > 0;
    }

    public int bossPlayerBurningTurns() {
        return bossPlayerBurningTurns;
    }

    public int ghastFireballLane() {
        return ghastFireballLane;
    }

    public int lastGhastFireballLane() {
        return lastGhastFireballLane;
    }

    public boolean wardenBossBattle() {
        return wardenBossBattle;
    }

    public boolean wardenBossActive() {
        return wardenBossActive;
    }

    public int wardenBossHealth() {
        return wardenBossHealth;
    }

    public int wardenBossMaxHealth() {
        return wardenBossMaxHealth;
    }

    public int wardenSonicLane() {
        return wardenSonicLane;
    }

    public int lastWardenSonicLane() {
        return lastWardenSonicLane;
    }

    public boolean witherBossBattle() {
        return witherBossBattle;
    }

    public boolean witherBossActive() {
        return witherBossActive;
    }

    public int witherBossHealth() {
        return witherBossHealth;
    }

    public int witherBossMaxHealth() {
        return witherBossMaxHealth;
    }

    public int witherSkullLane() {
        return witherSkullLane;
    }

    public int lastWitherSkullLane() {
        return lastWitherSkullLane;
    }

    public boolean enderDragonBossBattle() {
        return enderDragonBossBattle;
    }

    public boolean enderDragonBossActive() {
        return enderDragonBossActive;
    }

    public int enderDragonBossHealth() {
        return enderDragonBossHealth;
    }

    public int enderDragonBossMaxHealth() {
        return enderDragonBossMaxHealth;
    }

    public int dragonDiveLane() {
        return dragonDiveLane;
    }

    public int lastDragonDiveLane() {
        return lastDragonDiveLane;
    }

    public int dragonSweepStartLane() {
        return dragonSweepStartLane;
    }

    public int lastDragonSweepStartLane() {
        return lastDragonSweepStartLane;
    }

    /**
     * Only the ender dragon is shown; if both its dive and sweep lanes were set the dive would be
     * reported. Other bosses and an idle dragon give the none view.
     */
    public BossMechanicView bossMechanicView() {
        if (enderDragonBossActive && dragonDiveLane >= 0) {
            return BossMechanicView.fromAction(BossMechanicAction.enderDragonDive(dragonDiveLane));
        }
        if (enderDragonBossActive && dragonSweepStartLane >= 0) {
            return BossMechanicView.fromAction(BossMechanicAction.enderDragonSweep(dragonSweepStartLane));
        }
        return BossMechanicView.none();
    }

    /**
     * Out-of-range lanes report false instead of throwing.
     */
    public boolean isSilentLane(int lane) {
        return lane >= 0 && lane < silentLanes.length && silentLanes[lane];
    }

    /**
     * True when the lane has the ownerless silent flag or when the owner's unit in that lane
     * carries the SILENT sigil.
     */
    public boolean hasSilentProtection(Owner owner, int lane) {
        if (isSilentLane(lane)) {
            return true;
        }
        return board.get(owner, lane).map(unit -> unit.hasSigil(org.elneren.infinite_card.card.Sigil.SILENT)).orElse(false);
    }

    /**
     * Only the player's side is checked; an empty lane reports false.
     */
    public boolean hasFireballBlock(int lane) {
        return board.get(Owner.PLAYER, lane).map(unit -> unit.hasSigil(org.elneren.infinite_card.card.Sigil.FIREBALL_BLOCK)).orElse(false);
    }

    /**
     * Returns false for an out-of-range lane, an empty player lane, a unit that already has the
     * block, or a flying unit; otherwise the sigil is added to that unit.
     */
    public boolean addFireballBlock(int lane) {
        if (lane < 0 || lane >= board.lanes()) {
            return false;
        }
        BoardUnit unit = board.get(Owner.PLAYER, lane).orElse(null);
        if (unit == null || unit.hasSigil(org.elneren.infinite_card.card.Sigil.FIREBALL_BLOCK)
                || unit.hasSigil(org.elneren.infinite_card.card.Sigil.FLYING)) {
            return false;
        }
        unit.addSigil(org.elneren.infinite_card.card.Sigil.FIREBALL_BLOCK);
        return true;
    }

    /**
     * Removes the block sigil from the player's unit in the lane; false when there is no unit or
     * no block, so one block absorbs one hit.
     */
    public boolean consumeFireballBlock(int lane) {
        BoardUnit unit = board.get(Owner.PLAYER, lane).orElse(null);
        if (unit == null || !unit.hasSigil(org.elneren.infinite_card.card.Sigil.FIREBALL_BLOCK)) {
            return false;
        }
        unit.removeSigil(org.elneren.infinite_card.card.Sigil.FIREBALL_BLOCK);
        return true;
    }

    /**
     * Refuses a lane that already has either kind of protection. An empty lane gets the ownerless
     * lane flag, while an occupied lane gets the SILENT sigil on the owner's unit.
     */
    public boolean addSilentProtection(Owner owner, int lane) {
        if (lane < 0 || lane >= board.lanes() || hasSilentProtection(owner, lane)) {
            return false;
        }
        BoardUnit unit = board.get(owner, lane).orElse(null);
        if (unit == null) {
            silentLanes[lane] = true;
        } else {
            unit.addSigil(org.elneren.infinite_card.card.Sigil.SILENT);
        }
        return true;
    }

    /**
     * A unit sigil is spent before the lane flag, and at most one protection is spent per call;
     * each removal is logged.
     */
    public boolean consumeSilentProtection(Owner owner, int lane) {
        if (lane < 0 || lane >= board.lanes()) {
            return false;
        }
        BoardUnit unit = board.get(owner, lane).orElse(null);
        if (unit != null && unit.hasSigil(org.elneren.infinite_card.card.Sigil.SILENT)) {
            unit.removeSigil(org.elneren.infinite_card.card.Sigil.SILENT);
            addLog("Silent protection consumed on " + owner + " lane " + lane + ".");
            return true;
        }
        if (silentLanes[lane]) {
            silentLanes[lane] = false;
            addLog("Silent wool consumed on lane " + lane + ".");
            return true;
        }
        return false;
    }

    public boolean bossBattle() {
        return ghastBossBattle || wardenBossBattle || witherBossBattle || enderDragonBossBattle;
    }

    public boolean bossActive() {
        return ghastBossActive || wardenBossActive || witherBossActive || enderDragonBossActive;
    }

    /**
     * Checked in the order ghast, warden, wither, ender dragon; returns an empty string when no
     * boss is active.
     */
    public String activeBossCardId() {
        if (ghastBossActive) {
            return org.elneren.infinite_card.card.BuiltinCards.GHAST.id();
        }
        if (wardenBossActive) {
            return org.elneren.infinite_card.card.BuiltinCards.WARDEN.id();
        }
        if (witherBossActive) {
            return org.elneren.infinite_card.card.BuiltinCards.WITHER.id();
        }
        if (enderDragonBossActive) {
            return org.elneren.infinite_card.card.BuiltinCards.ENDER_DRAGON.id();
        }
        return "";
    }

    /**
     * Uses the same order as activeBossCardId and returns 0 when no boss is active.
     */
    public int activeBossHealth() {
        if (ghastBossActive) {
            return ghastBossHealth;
        }
        if (wardenBossActive) {
            return wardenBossHealth;
        }
        if (witherBossActive) {
            return witherBossHealth;
        }
        if (enderDragonBossActive) {
            return enderDragonBossHealth;
        }
        return 0;
    }

    /**
     * Forwards to the damage method of the first active boss in that order; with no active boss
     * the call does nothing.
     */
    public void damageActiveBoss(int amount) {
        if (ghastBossActive) {
            damageGhastBoss(amount);
        } else if (wardenBossActive) {
            damageWardenBoss(amount);
        } else if (witherBossActive) {
            damageWitherBoss(amount);
        } else if (enderDragonBossActive) {
            damageEnderDragonBoss(amount);
        }
    }

    /**
     * Skipped when the ghast is not active, the battle is over, or a lane is already targeted, so
     * repeated calls keep the first pick. With 4 lanes and a last lane of 2 the pick is one of 0,
     * 1 or 3; a single-lane board can repeat its only lane.
     */
    public void prepareGhastFireballLane() {
        if (!ghastBossActive || outcome != BattleOutcome.ONGOING || ghastFireballLane >= 0) {
            return;
        }
        List<Integer> lanes = new ArrayList<>();
        for (int lane = 0; lane < board.lanes(); lane++) {
            if (lane == lastGhastFireballLane && board.lanes() > 1) {
                continue;
            }
            lanes.add(lane);
        }
        ghastFireballLane = lanes.get(random.nextInt(lanes.size()));
        addLog("Ghast fireball is targeting lane " + ghastFireballLane + ".");
    }

    /**
     * Takes the lane from the caller and uses no randomness; out-of-range lanes and an already
     * targeted lane are ignored.
     */
    public void prepareWardenSonicLane(int lane) {
        if (!wardenBossActive || outcome != BattleOutcome.ONGOING || wardenSonicLane >= 0) {
            return;
        }
        if (lane < 0 || lane >= board.lanes()) {
            return;
        }
        wardenSonicLane = lane;
        addLog("Warden sonic boom is targeting lane " + wardenSonicLane + ".");
    }

    /**
     * Prefers lanes that hold a player unit, leaving out the last skull lane when there is more
     * than one lane, and falls back to every remaining lane when none is occupied. With 4 lanes, a
     * last lane of 1 and player units in lanes 1 and 3, the skull targets lane 3.
     */
    public void prepareWitherSkullLane() {
        if (!witherBossActive || outcome != BattleOutcome.ONGOING || witherSkullLane >= 0) {
            return;
        }
        List<Integer> occupiedPlayerLanes = new ArrayList<>();
        List<Integer> allLanes = new ArrayList<>();
        for (int lane = 0; lane < board.lanes(); lane++) {
            if (lane == lastWitherSkullLane && board.lanes() > 1) {
                continue;
            }
            allLanes.add(lane);
            if (board.get(Owner.PLAYER, lane).isPresent()) {
                occupiedPlayerLanes.add(lane);
            }
        }
        List<Integer> choices = occupiedPlayerLanes.isEmpty() ? allLanes : occupiedPlayerLanes;
        witherSkullLane = choices.get(random.nextInt(choices.size()));
        addLog("Wither skull is targeting lane " + witherSkullLane + ".");
    }

    /**
     * Skipped while either a dive or a sweep is pending. The choice of action and lane comes from
     * BossMechanicRules with the same Random, and a sweep covers its start lane and the next one.
     */
    public void prepareEnderDragonAction() {
        if (!enderDragonBossActive || outcome != BattleOutcome.ONGOING || dragonDiveLane >= 0 || dragonSweepStartLane >= 0) {
            return;
        }
        BossMechanicAction action = BossMechanicRules.prepareEnderDragonAction(
                board.lanes(),
                bossPhaseTurn,
                lastDragonDiveLane,
                lastDragonSweepStartLane,
                random);
        if (action.type() == BossMechanicAction.Type.ENDER_DRAGON_DIVE) {
            dragonDiveLane = action.primaryLane();
            addLog("Ender dragon dive is targeting lane " + dragonDiveLane + ".");
        } else if (action.type() == BossMechanicAction.Type.ENDER_DRAGON_SWEEP) {
            dragonSweepStartLane = action.primaryLane();
            addLog("Ender dragon wing sweep is targeting lanes " + dragonSweepStartLane + " and " + (dragonSweepStartLane + 1) + ".");
        }
    }

    /**
     * Copies the pending lane into the last lane even when it is -1, so clearing twice in a row
     * leaves no lane to avoid on the next pick.
     */
    public void clearGhastFireballLane() {
        lastGhastFireballLane = ghastFireballLane;
        ghastFireballLane = -1;
    }

    public void clearWardenSonicLane() {
        lastWardenSonicLane = wardenSonicLane;
        wardenSonicLane = -1;
    }

    public void clearWitherSkullLane() {
        lastWitherSkullLane = witherSkullLane;
        witherSkullLane = -1;
    }

    /**
     * Unlike the other clear methods, it only overwrites a last lane when that action was actually
     * pending, so a dive's last lane survives a turn spent on a sweep.
     */
    public void clearEnderDragonAction() {
        if (dragonDiveLane >= 0) {
            lastDragonDiveLane = dragonDiveLane;
        }
        if (dragonSweepStartLane >= 0) {
            lastDragonSweepStartLane = dragonSweepStartLane;
        }
        dragonDiveLane = -1;
        dragonSweepStartLane = -1;
    }

    /**
     * Prepares the fight without starting it; the boss starts later when pressure reaches 10. Both
     * maximums are raised to at least 1, and the shared player health and burning turns are reset,
     * as every enable method does.
     */
    public void enableGhastBossBattle(int bossMaxHealth, int playerMaxHealth) {
        ghastBossBattle = true;
        ghastBossActive = false;
        ghastBossMaxHealth = Math.max(1, bossMaxHealth);
        ghastBossHealth = ghastBossMaxHealth;
        bossPlayerMaxHealth = Math.max(1, playerMaxHealth);
        bossPlayerHealth = bossPlayerMaxHealth;
        bossPlayerBurningTurns = 0;
        addLog("Ghast boss battle prepared.");
    }

    public void enableWardenBossBattle(int bossMaxHealth, int playerMaxHealth) {
        wardenBossBattle = true;
        wardenBossActive = false;
        wardenBossMaxHealth = Math.max(1, bossMaxHealth);
        wardenBossHealth = wardenBossMaxHealth;
        bossPlayerMaxHealth = Math.max(1, playerMaxHealth);
        bossPlayerHealth = bossPlayerMaxHealth;
        bossPlayerBurningTurns = 0;
        addLog("Warden boss battle prepared.");
    }

    public void enableWitherBossBattle(int bossMaxHealth, int playerMaxHealth) {
        witherBossBattle = true;
        witherBossActive = false;
        witherBossMaxHealth = Math.max(1, bossMaxHealth);
        witherBossHealth = witherBossMaxHealth;
        bossPlayerMaxHealth = Math.max(1, playerMaxHealth);
        bossPlayerHealth = bossPlayerMaxHealth;
        bossPlayerBurningTurns = 0;
        addLog("Wither boss battle prepared.");
    }

    public void enableEnderDragonBossBattle(int bossMaxHealth, int playerMaxHealth) {
        enderDragonBossBattle = true;
        enderDragonBossActive = false;
        enderDragonBossMaxHealth = Math.max(1, bossMaxHealth);
        enderDragonBossHealth = enderDragonBossMaxHealth;
        bossPlayerMaxHealth = Math.max(1, playerMaxHealth);
        bossPlayerHealth = bossPlayerMaxHealth;
        bossPlayerBurningTurns = 0;
        addLog("Ender dragon boss battle prepared.");
    }

    /**
     * Runs at most once per battle for each boss, since it refuses an active boss or a finished
     * battle. It fixes pressure at 10, empties the enemy side of the board, rebuilds the player's
     * cards and picks the first fireball lane.
     */
    public boolean triggerGhastBossPhase() {
        if (!ghastBossBattle || ghastBossActive || outcome != BattleOutcome.ONGOING) {
            return false;
        }
        ghastBossActive = true;
        ghastFireballLane = -1;
        lastGhastFireballLane = -1;
        bossPhaseTurn = 0;
        // From here pressure stays at 10, since addPressureAgainst leaves it unchanged while a
        // boss is active.
        pressure = 10;
        board.clear(Owner.ENEMY);
        refreshPlayerDeckForGhastBoss();
        prepareGhastFireballLane();
        addLog("Ghast boss appeared. Defeat it to win.");
        return true;
    }

    /**
     * No sonic lane is picked here; it is set later through prepareWardenSonicLaneFromSound.
     */
    public boolean triggerWardenBossPhase() {
        if (!wardenBossBattle || wardenBossActive || outcome != BattleOutcome.ONGOING) {
            return false;
        }
        wardenBossActive = true;
        wardenSonicLane = -1;
        lastWardenSonicLane = -1;
        bossPhaseTurn = 0;
        pressure = 10;
        board.clear(Owner.ENEMY);
        refreshPlayerDeckForWardenBoss();
        addLog("Warden boss appeared. Survive the sonic boom and defeat it.");
        return true;
    }

    public boolean triggerWitherBossPhase() {
        if (!witherBossBattle || witherBossActive || outcome != BattleOutcome.ONGOING) {
            return false;
        }
        witherBossActive = true;
        witherSkullLane = -1;
        lastWitherSkullLane = -1;
        bossPhaseTurn = 0;
        pressure = 10;
        board.clear(Owner.ENEMY);
        refreshPlayerDeckForWitherBoss();
        prepareWitherSkullLane();
        addLog("Wither boss appeared. Endure the skull barrage and defeat it.");
        return true;
    }

    /**
     * The dragon leaves the player's cards as they are and picks its first action right away.
     */
    public boolean triggerEnderDragonBossPhase() {
        if (!enderDragonBossBattle || enderDragonBossActive || outcome != BattleOutcome.ONGOING) {
            return false;
        }
        enderDragonBossActive = true;
        dragonDiveLane = -1;
        lastDragonDiveLane = -1;
        dragonSweepStartLane = -1;
        lastDragonSweepStartLane = -1;
        bossPhaseTurn = 0;
        pressure = 10;
        board.clear(Owner.ENEMY);
        prepareEnderDragonAction();
        addLog("Ender dragon appeared. Defeat it.");
        return true;
    }

    /**
     * Health is floored at 0, and reaching 0 ends the battle as a defeat with an ended event;
     * non-positive amounts, no active boss and a finished battle are ignored.
     */
    public void damageBossPlayer(int amount) {
        if (!bossActive() || amount <= 0 || outcome != BattleOutcome.ONGOING) {
            return;
        }
        bossPlayerHealth = Math.max(0, bossPlayerHealth - amount);
        addLog("Player took " + amount + " boss damage. Health: " + bossPlayerHealth + "/" + bossPlayerMaxHealth + ".");
        if (bossPlayerHealth <= 0) {
            phase = BattlePhase.ENDED;
            outcome = BattleOutcome.DEFEAT;
            addEvent(BattleEvent.battleEnded(outcome, pressure));
            addLog("Battle ended by player boss health: defeat.");
        }
    }

    /**
     * Returns the current count unchanged when no boss is active or the battle is over.
     */
    public int advanceBossPhaseTurn() {
        if (!bossActive() || outcome != BattleOutcome.ONGOING) {
            return bossPhaseTurn;
        }
        bossPhaseTurn++;
        return bossPhaseTurn;
    }

    /**
     * Returns null when no boss is active, so callers must check for it.
     */
    public BossKind activeBossKind() {
        if (ghastBossActive) {
            return BossKind.GHAST;
        }
        if (wardenBossActive) {
            return BossKind.WARDEN;
        }
        if (witherBossActive) {
            return BossKind.WITHER;
        }
        if (enderDragonBossActive) {
            return BossKind.ENDER_DRAGON;
        }
        return null;
    }

    /**
     * Keeps the larger duration instead of adding: 2 burning turns plus burn(3) gives 3, and 3
     * turns plus burn(1) stays 3.
     */
    public void burnBossPlayer(int turns) {
        if (!bossActive() || turns <= 0 || outcome != BattleOutcome.ONGOING) {
            return;
        }
        bossPlayerBurningTurns = Math.max(bossPlayerBurningTurns, turns);
        addLog("Player is burning for " + bossPlayerBurningTurns + " turns.");
    }

    /**
     * Spends one burning turn and then deals 1 damage, which can end the battle through
     * damageBossPlayer; with 2 turns left two ticks deal 2 damage in total.
     */
    public void tickBossPlayerBurning() {
        if (!bossActive() || bossPlayerBurningTurns <= 0 || outcome != BattleOutcome.ONGOING) {
            return;
        }
        bossPlayerBurningTurns--;
        damageBossPlayer(1);
    }

    /**
     * Health is floored at 0; at 0 the boss is deactivated, its pending fireball is cleared and
     * the battle ends as a victory with an ended event. The other boss damage methods follow the
     * same steps for their own fields.
     */
    public void damageGhastBoss(int amount) {
        if (!ghastBossActive || amount <= 0 || outcome != BattleOutcome.ONGOING) {
            return;
        }
        ghastBossHealth = Math.max(0, ghastBossHealth - amount);
        addLog("Ghast boss took " + amount + " damage. Health: " + ghastBossHealth + "/" + ghastBossMaxHealth + ".");
        if (ghastBossHealth <= 0) {
            ghastBossActive = false;
            ghastFireballLane = -1;
            phase = BattlePhase.ENDED;
            outcome = BattleOutcome.VICTORY;
            addEvent(BattleEvent.battleEnded(outcome, pressure));
            addLog("Battle ended by ghast boss defeat: victory.");
        }
    }

    public void damageWardenBoss(int amount) {
        if (!wardenBossActive || amount <= 0 || outcome != BattleOutcome.ONGOING) {
            return;
        }
        wardenBossHealth = Math.max(0, wardenBossHealth - amount);
        addLog("Warden boss took " + amount + " damage. Health: " + wardenBossHealth + "/" + wardenBossMaxHealth + ".");
        if (wardenBossHealth <= 0) {
            wardenBossActive = false;
            wardenSonicLane = -1;
            phase = BattlePhase.ENDED;
            outcome = BattleOutcome.VICTORY;
            addEvent(BattleEvent.battleEnded(outcome, pressure));
            addLog("Battle ended by warden boss defeat: victory.");
        }
    }

    public void damageWitherBoss(int amount) {
        if (!witherBossActive || amount <= 0 || outcome != BattleOutcome.ONGOING) {
            return;
        }
        witherBossHealth = Math.max(0, witherBossHealth - amount);
        addLog("Wither boss took " + amount + " damage. Health: " + witherBossHealth + "/" + witherBossMaxHealth + ".");
        if (witherBossHealth <= 0) {
            witherBossActive = false;
            witherSkullLane = -1;
            phase = BattlePhase.ENDED;
            outcome = BattleOutcome.VICTORY;
            addEvent(BattleEvent.battleEnded(outcome, pressure));
            addLog("Battle ended by wither boss defeat: victory.");
        }
    }

    public void damageEnderDragonBoss(int amount) {
        if (!enderDragonBossActive || amount <= 0 || outcome != BattleOutcome.ONGOING) {
            return;
        }
        enderDragonBossHealth = Math.max(0, enderDragonBossHealth - amount);
        addLog("Ender dragon boss took " + amount + " damage. Health: " + enderDragonBossHealth + "/" + enderDragonBossMaxHealth + ".");
        if (enderDragonBossHealth <= 0) {
            enderDragonBossActive = false;
            // Moves any pending dive or sweep into its last lane and clears both pending lanes.
            clearEnderDragonAction();
            phase = BattlePhase.ENDED;
            outcome = BattleOutcome.VICTORY;
            addEvent(BattleEvent.battleEnded(outcome, pressure));
            addLog("Battle ended by ender dragon boss defeat: victory.");
        }
    }

    public void setPlayerNeedsDraw(boolean playerNeedsDraw) {
        this.playerNeedsDraw = playerNeedsDraw;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        addLog("Debug mode " + (debugMode ? "enabled" : "disabled") + ".");
    }

    /**
     * Non-positive damage is ignored. Outside a boss phase, pressure 8 with 3 damage against the
     * enemy gives 11, which starts the first prepared boss or else ends in victory; pressure -8
     * with 2 damage against the player gives -10, a defeat.
     */
    public void addPressureAgainst(Owner defender, int damage) {
        if (damage <= 0) {
            return;
        }
        // During a boss phase, hits on the player lower bossPlayerHealth, and no hit changes
        // pressure. The event still carries the current pressure.
        if (bossActive()) {
            if (defender == Owner.PLAYER) {
                damageBossPlayer(damage);
            }
            addEvent(BattleEvent.pressureChanged(defender, damage, pressure));
            return;
        }
        // While a boss is active, pressure is held at the 10 left by its trigger, so the
        // branches below only run outside a boss phase.
        pressure += defender == Owner.ENEMY ? damage : -damage;
        addEvent(BattleEvent.pressureChanged(defender, damage, pressure));
        addLog("Pressure moved " + damage + " toward " + defender + ". Current pressure: " + pressure + ".");
        // Each trigger returns false unless its boss was enabled and is not yet active, so the
        // first enabled boss in this order starts and the rest stay waiting.
        if (pressure >= 10) {
            if (triggerGhastBossPhase()) {
                return;
            }
            if (triggerWardenBossPhase()) {
                return;
            }
            if (triggerWitherBossPhase()) {
                return;
            }
            if (triggerEnderDragonBossPhase()) {
                return;
            }
            // Reached only when no boss phase could start, so pressure wins the battle outright.
            phase = BattlePhase.ENDED;
            outcome = BattleOutcome.VICTORY;
            addEvent(BattleEvent.battleEnded(outcome, pressure));
            addLog("Battle ended by pressure: victory.");
        } else if (pressure <= -10) {
            phase = BattlePhase.ENDED;
            outcome = BattleOutcome.DEFEAT;
            addEvent(BattleEvent.battleEnded(outcome, pressure));
            addLog("Battle ended by pressure: defeat.");
        }
    }

    /**
     * Returns the shared instance; every draw a caller makes from it shifts all later seeded picks
     * and shuffles.
     */
    public Random random() {
        return random;
    }

    /**
     * Hand and discard both go back into the deck, the hand is then replaced by four fireball
     * block cards, and the deck is shuffled with the seeded Random.
     */
    private void refreshPlayerDeckForGhastBoss() {
        playerDiscard.addAll(playerHand);
        playerHand.clear();
        playerDeck.addAll(playerDiscard);
        playerDiscard.clear();
        for (int i = 0; i < 4; i++) {
            playerHand.add(org.elneren.infinite_card.card.BuiltinCards.FIREBALL_BLOCK);
        }
        Collections.shuffle(playerDeck, random);
    }

    /**
     * Unlike the ghast version, the current hand is kept and three wool cards are added to it;
     * only the discard returns to the deck before the shuffle.
     */
    private void refreshPlayerDeckForWardenBoss() {
        playerDeck.addAll(playerDiscard);
        playerDiscard.clear();
        for (int i = 0; i < 3; i++) {
            playerHand.add(org.elneren.infinite_card.card.BuiltinCards.WOOL);
        }
        Collections.shuffle(playerDeck, random);
    }

    /**
     * Keeps the current hand and adds two bread and two TNT cards, alternating, after the discard
     * has been returned to the deck.
     */
    private void refreshPlayerDeckForWitherBoss() {
        playerDeck.addAll(playerDiscard);
        playerDiscard.clear();
        for (int i = 0; i < 2; i++) {
            playerHand.add(org.elneren.infinite_card.card.BuiltinCards.BREAD);
            playerHand.add(org.elneren.infinite_card.card.BuiltinCards.TNT);
        }
        Collections.shuffle(playerDeck, random);
    }

    /**
     * A silent protection on the player's side absorbs the sound and no lane is targeted. The
     * protection is spent before the warden checks in prepareWardenSonicLane run, so it is used up
     * even when that call would have ignored the lane.
     */
    public void prepareWardenSonicLaneFromSound(int lane) {
        if (consumeSilentProtection(Owner.PLAYER, lane)) {
            return;
        }
        prepareWardenSonicLane(lane);
    }
}
