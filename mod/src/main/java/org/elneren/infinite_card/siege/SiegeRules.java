/*
 * Collects the siege's fixed numbers and stateless formulas. Each count-based helper splits on
 * playerCount > 1: two or more players get the duo values, and zero or one get the solo values.
 * Durations are written as seconds times 20 ticks. facingAlignment produces the cosine that
 * canAttackConstruction, constructionDefenseCoefficient, breachDamage and
 * zombieFrontalDamageMultiplier consume.
 */
package org.elneren.infinite_card.siege;

public final class SiegeRules {
	public static final String RULESET_ID = "infinite_card:siege_concept_v1";
	public static final int SCHEMA_VERSION = 1;
	public static final int ARENA_RADIUS = 12;
	public static final int BOUNDARY_RADIUS = 13;
	public static final int MAX_BUILD_HEIGHT = 6;
	public static final int BUILD_TICKS = 30 * 20 * 3;
	public static final int INTERMISSION_TICKS = 45 * 20;
	public static final int HARD_LIMIT_TICKS = 5 * 60 * 20 * 5;
	public static final int DISCONNECT_GRACE_TICKS = 90 * 20;
	public static final int ALL_OFFLINE_ABORT_TICKS = 10 * 60 * 20;
	public static final int SOLO_COMMAND_POINT_CAP = 24;
	public static final int DUO_COMMAND_POINT_CAP = 32;
	public static final int SOLO_CORE_HEALTH = 100;
	public static final int DUO_CORE_HEALTH = 140;
	public static final int SOLO_REVIVES = 2;
	public static final int DUO_REVIVES = 4;

	public static final double BREACH_RANGE = 2.25D;
	public static final double MIN_BREACH_ALIGNMENT = 0.45D;
	public static final double ZOMBIE_FRONTAL_ALIGNMENT = 0.25D;
	public static final double ZOMBIE_FRONTAL_DAMAGE_MULTIPLIER = 0.60D;
	public static final double REACTIVE_AGGRO_RANGE = 2.0D;
	public static final int REACTIVE_AGGRO_TICKS = 8 * 20;
	private static final double MAX_GLANCING_DEFENSE = 3.0D;

	private SiegeRules() {
	}

	public static int startingCommandPoints(int playerCount) {
		return playerCount > 1 ? 12 : 8;
	}

	public static int commandPointCap(int playerCount) {
		return playerCount > 1 ? DUO_COMMAND_POINT_CAP : SOLO_COMMAND_POINT_CAP;
	}

	public static int waveCommandPointSupply(int playerCount) {
		return playerCount > 1 ? 6 : 4;
	}

	public static int batchCommandPointReward(int wave) {
		return wave >= 3 ? 2 : 1;
	}

	public static int clearedBatchCount(int defeatedEnemies, int plannedEnemies) {
		if (plannedEnemies <= 0) {
			return 0;
		}
		// Splits planned enemies into three batches, rounding down. With 10 planned, 4 defeated
		// gives 12/10 = 1, 7 gives 2 and 10 gives 3. The result is capped at 3, and negative
		// defeats count as 0.
		return Math.min(3, Math.max(0, defeatedEnemies) * 3 / plannedEnemies);
	}

	public static int defenderDeathRefund(int cost) {
		// Refunds half the cost, rounded up for positive costs: cost 5 gives 3 and cost 4 gives 2.
		// Negative costs give 0.
		return Math.max(0, (cost + 1) / 2);
	}

	public static int coreHealth(int playerCount) {
		return playerCount > 1 ? DUO_CORE_HEALTH : SOLO_CORE_HEALTH;
	}

	public static int revives(int playerCount) {
		return playerCount > 1 ? DUO_REVIVES : SOLO_REVIVES;
	}

	public static boolean canBreakPlacedBlock(boolean constructionPhase, boolean sessionOwned) {
		return constructionPhase && sessionOwned;
	}

	public static boolean insideBuildVolume(int dx, int dy, int dz) {
		// Horizontal offsets may reach 12 each way, and the height runs from 1 to 6, so the floor
		// level itself (dy 0) is excluded.
		return Math.abs(dx) <= ARENA_RADIUS
			&& Math.abs(dz) <= ARENA_RADIUS
			&& dy >= 1
			&& dy <= MAX_BUILD_HEIGHT;
	}

	public static boolean protectedBuildCell(int dx, int dz) {
		boolean core = Math.abs(dx) <= 2 && Math.abs(dz) <= 2;
		// Protects a 5x5 square around the origin plus 3x3 squares centred ten cells out along
		// each axis. For example, dx from -1 to 1 with |dz| from 9 to 11 is protected, and the
		// east-west case is symmetric.
		boolean northSouthSpawn = Math.abs(dx) <= 1 && Math.abs(Math.abs(dz) - 10) <= 1;
		boolean eastWestSpawn = Math.abs(dz) <= 1 && Math.abs(Math.abs(dx) - 10) <= 1;
		return core || northSouthSpawn || eastWestSpawn;
	}

	public static int clampCommandPoints(int value, int playerCount) {
		return Math.max(0, Math.min(commandPointCap(playerCount), value));
	}

	public static double zombieFrontalDamageMultiplier(double alignment) {
		// Alignment at or above 0.25 yields 0.60; lower alignment, including the -1 returned for
		// zero-length vectors, yields 1.0.
		return alignment >= ZOMBIE_FRONTAL_ALIGNMENT
			? ZOMBIE_FRONTAL_DAMAGE_MULTIPLIER
			: 1.0D;
	}

	public static double facingAlignment(double lookX, double lookZ, double targetX, double targetZ) {
		double lookLength = Math.sqrt(lookX * lookX + lookZ * lookZ);
		double targetLength = Math.sqrt(targetX * targetX + targetZ * targetZ);
		// Near-zero horizontal vectors return -1, the lowest alignment, so they fail
		// canAttackConstruction.
		if (lookLength < 1.0E-6D || targetLength < 1.0E-6D) {
			return -1.0D;
		}
		// Cosine of the angle between the two horizontal vectors, clamped to [-1, 1] against
		// rounding error.
		return Math.max(-1.0D, Math.min(1.0D, (lookX * targetX + lookZ * targetZ) / (lookLength * targetLength)));
	}

	public static boolean canAttackConstruction(double alignment, double distanceSquared) {
		// Compares squared distances, so the 2.25 range allows distanceSquared up to 5.0625.
		return alignment >= MIN_BREACH_ALIGNMENT && distanceSquared <= BREACH_RANGE * BREACH_RANGE;
	}

	public static double constructionDefenseCoefficient(double alignment) {
		// Example: alignment 0.45 or lower gives ratio 0 and coefficient 3.0, 0.725 gives ratio
		// 0.5 and 2.0, and 1.0 gives 1.0.
		double clamped = Math.max(MIN_BREACH_ALIGNMENT, Math.min(1.0D, alignment));
		double headOnRatio = (clamped - MIN_BREACH_ALIGNMENT) / (1.0D - MIN_BREACH_ALIGNMENT);
		// Ranges from 1.0 head-on up to MAX_GLANCING_DEFENSE at the weakest allowed angle
		return 1.0D + (MAX_GLANCING_DEFENSE - 1.0D) * (1.0D - headOnRatio);
	}

	public static double constructionDurability(String blockId) {
		// Ids are matched exactly, so any other string, such as a namespaced id, gets 8.0. A null
		// id throws NullPointerException.
		return switch (blockId) {
			case "cobblestone" -> 16.0D;
			case "oak_planks" -> 12.0D;
			case "oak_fence" -> 9.0D;
			case "ladder" -> 6.0D;
			default -> 8.0D;
		};
	}

	public static double breachDamage(boolean elite, boolean boss, double alignment) {
		// Boss takes precedence over elite. Power is 5, 3 or 2, divided by the defense
		// coefficient, so a head-on normal hit deals 2.0 and one at the weakest allowed angle
		// deals about 0.67.
		double power = boss ? 5.0D : elite ? 3.0D : 2.0D;
		return power / constructionDefenseCoefficient(alignment);
	}
}
