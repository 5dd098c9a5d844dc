/*
 * Holds all changeable state for one running siege: the fixed roster and arena location, phase
 * timing, command points, core health, revives, blocks changed in the world, defenders and enemies
 * tracked by UUID, and each player's connection, respawn and readiness status. The constructor
 * starts the build phase with SiegeRules values for the roster size, a fixed building stock, and a
 * default card for every player. Command point caps, core health and revives use the full roster
 * size even after players depart. activePlayerCount subtracts departures.
 */
package org.elneren.infinite_card.siege;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3213;
import net.minecraft.class_5321;

final class SiegeSession {
	final UUID sessionId;
	final List<UUID> players;
	final class_5321<class_1937> worldKey;
	final class_2338 center;
	final int floorY;
	final long seed;
	final int startedTick;
	final Map<UUID, SiegePlayerReturn> returnStates = new LinkedHashMap<>();
	/**
	 * Insertion-ordered, so iteration follows the order in which positions were first recorded.
	 */
	final Map<class_2338, SiegeBlockSnapshot> originalBlocks = new LinkedHashMap<>();
	final Map<class_2338, class_2248> placedBlocks = new LinkedHashMap<>();
	final Map<class_2338, Double> constructionDamage = new HashMap<>();
	final Map<UUID, Defender> defenders = new LinkedHashMap<>();
	final Map<UUID, Enemy> enemies = new LinkedHashMap<>();
	final Map<UUID, EnemyAggro> enemyAggro = new HashMap<>();
	final Map<UUID, String> selectedCards = new HashMap<>();
	final Map<UUID, SiegeRuntime.SiegeIdentitySelection> identities = new HashMap<>();
	final Map<String, Integer> cooldownUntilTick = new HashMap<>();
	final Map<UUID, Integer> abandonConfirmUntilTick = new HashMap<>();
	final Set<UUID> connectedPlayers = new HashSet<>();
	final Map<UUID, Integer> disconnectDeadlineTicks = new HashMap<>();
	final Set<UUID> departedPlayers = new HashSet<>();
	final Set<UUID> pendingRespawns = new HashSet<>();
	final Map<UUID, Integer> reviveAtTick = new HashMap<>();
	final Set<UUID> readyPlayers = new HashSet<>();
	final Map<String, Integer> buildingStock = new LinkedHashMap<>();

	SiegePhase phase = SiegePhase.BUILD;
	int phaseStartedTick;
	int phaseEndsTick;
	int commandPoints;
	int coreHealth;
	final int maxCoreHealth;
	int revivesRemaining;
	int completedWaves;
	int spawnIndex;
	int nextSpawnTick;
	boolean spawnPlanComplete;
	int defeatedWaveEnemies;
	int rewardedWaveBatches;
	UUID markedEnemyId;
	int markedUntilTick;
	boolean lastStandTriggered;
	boolean bossReinforcementsSpawned;
	int breadUses = 3;
	int tntUses = 2;
	int revision;
	/**
	 * -1 means not paused; allDisconnectedAbortAtTick uses the same -1 convention for no pending
	 * abort.
	 */
	int pausedAtTick = -1;
	int allDisconnectedAbortAtTick = -1;
	int accumulatedPausedTicks;
	String result = "";
	String resultReason = "";
	class_3213 coreBar;

	SiegeSession(UUID sessionId, List<UUID> players, class_5321<class_1937> worldKey, class_2338 center, int floorY, long seed, int startedTick) {
		this.sessionId = sessionId;
		// Takes an immutable copy, so later changes to the caller's list have no effect;
		// List.copyOf rejects null elements.
		this.players = List.copyOf(new ArrayList<>(players));
		this.worldKey = worldKey;
		this.center = center.method_10062();
		this.floorY = floorY;
		this.seed = seed;
		this.startedTick = startedTick;
		this.phaseStartedTick = startedTick;
		// The siege opens in BUILD, which ends BUILD_TICKS (3600) after the start tick.
		this.phaseEndsTick = startedTick + SiegeRules.BUILD_TICKS;
		this.commandPoints = SiegeRules.startingCommandPoints(players.size());
		this.maxCoreHealth = SiegeRules.coreHealth(players.size());
		this.coreHealth = this.maxCoreHealth;
		this.revivesRemaining = SiegeRules.revives(players.size());
		buildingStock.put("cobblestone", 40);
		buildingStock.put("oak_planks", 32);
		buildingStock.put("oak_fence", 16);
		buildingStock.put("ladder", 8);
		connectedPlayers.addAll(players);
		// Every player begins with the "zombie" card selected and is counted as connected.
		players.forEach(playerId -> selectedCards.put(playerId, "zombie"));
	}

	boolean contains(UUID playerId) {
		// A departed player stays in the roster list but no longer counts as contained.
		return players.contains(playerId) && !departedPlayers.contains(playerId);
	}

	boolean online() {
		return !connectedPlayers.isEmpty();
	}

	boolean allDisconnected() {
		return connectedPlayers.isEmpty();
	}

	int activePlayerCount() {
		return players.size() - departedPlayers.size();
	}

	int addCommandPoints(int amount) {
		int previous = commandPoints;
		// Clamps to [0, cap] and returns the actual change. For example, with 20 points and the
		// solo cap of 24, adding 10 stores 24 and returns 4. A negative amount that would go below
		// zero returns less than requested.
		commandPoints = SiegeRules.clampCommandPoints(commandPoints + amount, players.size());
		return commandPoints - previous;
	}

	boolean spendCommandPoints(int amount) {
		// Negative amounts and overspending are refused, leaving points unchanged.
		if (amount < 0 || commandPoints < amount) {
			return false;
		}
		commandPoints -= amount;
		return true;
	}

	record Defender(String cardId, UUID ownerId, class_2338 post) {
	}

	record Enemy(String entityTypeId, boolean elite, boolean boss, boolean batchRewardEligible) {
		/**
		 * The three-argument form marks the enemy as eligible for batch rewards.
		 */
		Enemy(String entityTypeId, boolean elite, boolean boss) {
			this(entityTypeId, elite, boss, true);
		}
	}

	record EnemyAggro(UUID targetId, int untilTick) {
	}
}
