/*
 * Converts a BattleState to and from a class_2487 tag so that a battle can be saved and later
 * resumed. write reads every value from the BattleState accessors and the board, and nests lists
 * built by the writeX helpers. read does the reverse: it fills a BattleState.RestoreData through
 * the matching readX helpers and hands it to BattleState.restore. Both directions share the string
 * key constants, so each key must be written and read under the same name. Cards are stored only
 * by id and resolved again through BuiltinCards, and enums by name, so entries that no longer
 * resolve are dropped or replaced by a fallback instead of stopping the load.
 */
package org.elneren.infinite_card.battle;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2487;
import net.minecraft.class_2497;
import net.minecraft.class_2499;
import net.minecraft.class_2519;

import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.Sigil;

public final class BattleStateNbt {
	/**
	 * These key strings are the saved format itself: renaming one means tags written under the old
	 * name no longer match the key that read looks up.
	 */
	private static final String RANDOM_SEED_KEY = "randomSeed";
	private static final String PHASE_KEY = "phase";
	private static final String TURN_OWNER_KEY = "turnOwner";
	private static final String TURN_KEY = "turn";
	private static final String PLAYER_MATERIALS_KEY = "playerMaterials";
	private static final String PLAYER_MAX_MATERIALS_KEY = "playerMaxMaterials";
	private static final String PLAYER_SACRIFICES_KEY = "playerSacrifices";
	private static final String ENEMY_MATERIALS_KEY = "enemyMaterials";
	private static final String ENEMY_MAX_MATERIALS_KEY = "enemyMaxMaterials";
	private static final String PRESSURE_KEY = "pressure";
	private static final String STARTING_PRESSURE_KEY = "startingPressure";
	private static final String INCOMING_LIMIT_KEY = "incomingLimit";
	private static final String NEEDS_DRAW_KEY = "needsDraw";
	private static final String DEBUG_KEY = "debug";
	private static final String AFFIX_KEY = "affix";
	private static final String OUTCOME_KEY = "outcome";
	private static final String PLAYER_DECK_KEY = "playerDeck";
	private static final String PLAYER_SIDE_DECK_KEY = "playerSideDeck";
	private static final String ENEMY_DECK_KEY = "enemyDeck";
	private static final String PLAYER_HAND_KEY = "playerHand";
	private static final String PLAYER_DISCARD_KEY = "playerDiscard";
	private static final String REWARDS_KEY = "rewards";
	private static final String ENEMY_INCOMING_KEY = "enemyIncoming";
	private static final String ENEMY_QUEUE_KEY = "enemyQueue";
	private static final String DEFEATED_KEY = "defeated";
	private static final String DRAWN_COUNTS_KEY = "drawnCounts";
	private static final String PLAYED_COUNTS_KEY = "playedCounts";
	private static final String CHOSEN_COUNTS_KEY = "chosenCounts";
	private static final String LOG_KEY = "log";
	private static final String PLAYER_UNITS_KEY = "playerUnits";
	private static final String ENEMY_UNITS_KEY = "enemyUnits";
	private static final String SILENT_LANES_KEY = "silentLanes";
	/**
	 * The keys from here down to ID_KEY name fields inside the nested per-unit, per-intent and
	 * per-count tags; TURN_KEY above is also reused inside each intent tag.
	 */
	private static final String CARD_KEY = "card";
	private static final String LANE_KEY = "lane";
	private static final String ATTACK_KEY = "attack";
	private static final String HEALTH_KEY = "health";
	private static final String MAX_HEALTH_KEY = "maxHealth";
	private static final String SIGILS_KEY = "sigils";
	private static final String STATUSES_KEY = "statuses";
	private static final String ARMOR_USED_KEY = "armorUsed";
	private static final String WEBBED_KEY = "webbed";
	private static final String CURSED_KEY = "cursed";
	private static final String BURNING_KEY = "burning";
	private static final String COMMAND_USED_KEY = "commandUsed";
	private static final String COUNT_KEY = "count";
	private static final String ID_KEY = "id";
	/**
	 * Boss keys are written flat into the same top-level tag as the main battle fields, not into a
	 * nested tag of their own.
	 */
	private static final String GHAST_BATTLE_KEY = "ghastBattle";
	private static final String GHAST_ACTIVE_KEY = "ghastActive";
	private static final String GHAST_HEALTH_KEY = "ghastHealth";
	private static final String GHAST_MAX_HEALTH_KEY = "ghastMaxHealth";
	private static final String WARDEN_BATTLE_KEY = "wardenBattle";
	private static final String WARDEN_ACTIVE_KEY = "wardenActive";
	private static final String WARDEN_HEALTH_KEY = "wardenHealth";
	private static final String WARDEN_MAX_HEALTH_KEY = "wardenMaxHealth";
	private static final String WITHER_BATTLE_KEY = "witherBattle";
	private static final String WITHER_ACTIVE_KEY = "witherActive";
	private static final String WITHER_HEALTH_KEY = "witherHealth";
	private static final String WITHER_MAX_HEALTH_KEY = "witherMaxHealth";
	private static final String DRAGON_BATTLE_KEY = "dragonBattle";
	private static final String DRAGON_ACTIVE_KEY = "dragonActive";
	private static final String DRAGON_HEALTH_KEY = "dragonHealth";
	private static final String DRAGON_MAX_HEALTH_KEY = "dragonMaxHealth";
	private static final String BOSS_PLAYER_HEALTH_KEY = "bossPlayerHealth";
	private static final String BOSS_PLAYER_MAX_HEALTH_KEY = "bossPlayerMaxHealth";
	private static final String BOSS_PLAYER_BURNING_KEY = "bossPlayerBurning";
	private static final String BOSS_PHASE_TURN_KEY = "bossPhaseTurn";
	private static final String GHAST_FIREBALL_KEY = "ghastFireball";
	private static final String LAST_GHAST_FIREBALL_KEY = "lastGhastFireball";
	private static final String WARDEN_SONIC_KEY = "wardenSonic";
	private static final String LAST_WARDEN_SONIC_KEY = "lastWardenSonic";
	private static final String WITHER_SKULL_KEY = "witherSkull";
	private static final String LAST_WITHER_SKULL_KEY = "lastWitherSkull";
	private static final String DRAGON_DIVE_KEY = "dragonDive";
	private static final String LAST_DRAGON_DIVE_KEY = "lastDragonDive";
	private static final String DRAGON_SWEEP_KEY = "dragonSweep";
	private static final String LAST_DRAGON_SWEEP_KEY = "lastDragonSweep";

	/**
	 * Only static helpers are used, so no instance is ever created.
	 */
	private BattleStateNbt() {
	}

	/**
	 * Builds a fresh tag on each call. Enums are stored by name() so that read can map them back
	 * through enumValue, and writeBossState adds the boss fields to this same tag last.
	 */
	public static class_2487 write(BattleState battle) {
		class_2487 nbt = new class_2487();
		// The seed is stored as a long, and read treats its presence as type 4 as the sign that
		// the tag holds a saved battle.
		nbt.method_10544(RANDOM_SEED_KEY, battle.randomSeed());
		nbt.method_10582(PHASE_KEY, battle.phase().name());
		nbt.method_10582(TURN_OWNER_KEY, battle.turnOwner().name());
		nbt.method_10569(TURN_KEY, battle.turnNumber());
		nbt.method_10569(PLAYER_MATERIALS_KEY, battle.playerMaterials());
		nbt.method_10569(PLAYER_MAX_MATERIALS_KEY, battle.playerMaxMaterials());
		nbt.method_10569(PLAYER_SACRIFICES_KEY, battle.playerSacrifices());
		nbt.method_10569(ENEMY_MATERIALS_KEY, battle.enemyMaterials());
		nbt.method_10569(ENEMY_MAX_MATERIALS_KEY, battle.enemyMaxMaterials());
		nbt.method_10569(PRESSURE_KEY, battle.pressure());
		nbt.method_10569(STARTING_PRESSURE_KEY, battle.startingPressure());
		nbt.method_10569(INCOMING_LIMIT_KEY, battle.enemyIncomingLimit());
		nbt.method_10556(NEEDS_DRAW_KEY, battle.playerNeedsDraw());
		nbt.method_10556(DEBUG_KEY, battle.debugMode());
		nbt.method_10582(AFFIX_KEY, battle.affix().name());
		nbt.method_10582(OUTCOME_KEY, battle.outcome().name());
		// Card lists keep their given order and duplicates, one id per card, so deck, hand and
		// discard order match after a restore unless readCards drops an unknown id.
		nbt.method_10566(PLAYER_DECK_KEY, writeCards(battle.playerDeck()));
		nbt.method_10566(PLAYER_SIDE_DECK_KEY, writeCards(battle.playerSideDeck()));
		nbt.method_10566(ENEMY_DECK_KEY, writeCards(battle.enemyDeck()));
		nbt.method_10566(PLAYER_HAND_KEY, writeCards(battle.playerHand()));
		nbt.method_10566(PLAYER_DISCARD_KEY, writeCards(battle.playerDiscard()));
		nbt.method_10566(REWARDS_KEY, writeCards(battle.rewardChoices()));
		nbt.method_10566(ENEMY_INCOMING_KEY, writeIntents(battle.enemyIncoming()));
		nbt.method_10566(ENEMY_QUEUE_KEY, writeIntents(battle.enemyIntents()));
		// writeStrings skips null and blank entries, so the defeated ids and the log can come back
		// shorter than they were saved.
		nbt.method_10566(DEFEATED_KEY, writeStrings(battle.defeatedEnemyCardIds()));
		// writeCounts leaves out entries whose count is zero or negative, so those ids are simply
		// absent after a restore.
		nbt.method_10566(DRAWN_COUNTS_KEY, writeCounts(battle.drawnPlayerCardCounts()));
		nbt.method_10566(PLAYED_COUNTS_KEY, writeCounts(battle.playedPlayerCardCounts()));
		nbt.method_10566(CHOSEN_COUNTS_KEY, writeCounts(battle.chosenRewardCounts()));
		nbt.method_10566(LOG_KEY, writeStrings(battle.log()));
		// Each owner's units go into a separate list. The owner is not stored per unit; readUnits
		// supplies it again based on which list it reads.
		nbt.method_10566(PLAYER_UNITS_KEY, writeUnits(battle.board().unitsFor(Owner.PLAYER)));
		nbt.method_10566(ENEMY_UNITS_KEY, writeUnits(battle.board().unitsFor(Owner.ENEMY)));
		// Silent lanes are saved as the lane indices for which isSilentLane is true, checking only
		// lanes 0 to 3.
		nbt.method_10566(SILENT_LANES_KEY, writeSilentLanes(battle));
		writeBossState(nbt, battle);
		return nbt;
	}

	// NBT type ids: 3 = int, 4 = long, 8 = string, 10 = compound
	public static Optional<BattleState> read(class_2487 nbt) {
		// Returns empty unless randomSeed holds a long. This is the only presence check: every
		// other field is read without first testing that its key exists.
		if (!nbt.method_10573(RANDOM_SEED_KEY, 4)) {
			return Optional.empty();
		}

		BattleState.RestoreData data = new BattleState.RestoreData();
		data.randomSeed = nbt.method_10537(RANDOM_SEED_KEY);
		// An unknown or blank enum name falls back to a default: phase MAIN_ACTION, turn owner
		// PLAYER, affix NONE, outcome ONGOING. For example, a saved phase name no longer in
		// BattlePhase restores as MAIN_ACTION.
		data.phase = enumValue(BattlePhase.class, nbt.method_10558(PHASE_KEY), BattlePhase.MAIN_ACTION);
		data.turnOwner = enumValue(Owner.class, nbt.method_10558(TURN_OWNER_KEY), Owner.PLAYER);
		data.turnNumber = nbt.method_10550(TURN_KEY);
		data.playerMaterials = nbt.method_10550(PLAYER_MATERIALS_KEY);
		data.playerMaxMaterials = nbt.method_10550(PLAYER_MAX_MATERIALS_KEY);
		data.playerSacrifices = nbt.method_10550(PLAYER_SACRIFICES_KEY);
		data.enemyMaterials = nbt.method_10550(ENEMY_MATERIALS_KEY);
		data.enemyMaxMaterials = nbt.method_10550(ENEMY_MAX_MATERIALS_KEY);
		data.pressure = nbt.method_10550(PRESSURE_KEY);
		data.startingPressure = nbt.method_10550(STARTING_PRESSURE_KEY);
		data.enemyIncomingLimit = nbt.method_10550(INCOMING_LIMIT_KEY);
		data.playerNeedsDraw = nbt.method_10577(NEEDS_DRAW_KEY);
		data.debugMode = nbt.method_10577(DEBUG_KEY);
		data.affix = enumValue(BattleAffix.class, nbt.method_10558(AFFIX_KEY), BattleAffix.NONE);
		data.outcome = enumValue(BattleOutcome.class, nbt.method_10558(OUTCOME_KEY), BattleOutcome.ONGOING);
		// The second argument of method_10554 is the element type id from the comment above: 8 for
		// the string lists, 10 for the compound lists and 3 for the silent-lane ints. It must
		// match what write put in each list.
		data.playerDeck.addAll(readCards(nbt.method_10554(PLAYER_DECK_KEY, 8)));
		data.playerSideDeck.addAll(readCards(nbt.method_10554(PLAYER_SIDE_DECK_KEY, 8)));
		data.enemyDeck.addAll(readCards(nbt.method_10554(ENEMY_DECK_KEY, 8)));
		data.playerHand.addAll(readCards(nbt.method_10554(PLAYER_HAND_KEY, 8)));
		data.playerDiscard.addAll(readCards(nbt.method_10554(PLAYER_DISCARD_KEY, 8)));
		data.rewardChoices.addAll(readCards(nbt.method_10554(REWARDS_KEY, 8)));
		data.enemyIncoming.addAll(readIntents(nbt.method_10554(ENEMY_INCOMING_KEY, 10)));
		data.enemyIntentQueue.addAll(readIntents(nbt.method_10554(ENEMY_QUEUE_KEY, 10)));
		data.defeatedEnemyCardIds.addAll(readStrings(nbt.method_10554(DEFEATED_KEY, 8)));
		// Count maps are merged with putAll. readCounts has already dropped blank ids and counts
		// that are not positive.
		data.drawnPlayerCardCounts.putAll(readCounts(nbt.method_10554(DRAWN_COUNTS_KEY, 10)));
		data.playedPlayerCardCounts.putAll(readCounts(nbt.method_10554(PLAYED_COUNTS_KEY, 10)));
		data.chosenRewardCounts.putAll(readCounts(nbt.method_10554(CHOSEN_COUNTS_KEY, 10)));
		data.log.addAll(readStrings(nbt.method_10554(LOG_KEY, 8)));
		// readUnits skips units whose card id cannot be found or whose lane lies outside 0 to 3,
		// so the board may come back with fewer units.
		data.playerUnits.addAll(readUnits(nbt.method_10554(PLAYER_UNITS_KEY, 10), Owner.PLAYER));
		data.enemyUnits.addAll(readUnits(nbt.method_10554(ENEMY_UNITS_KEY, 10), Owner.ENEMY));
		// Silent lanes come back as raw ints with no range check, unlike unit lanes, which
		// readUnits bounds.
		data.silentLanes.addAll(readInts(nbt.method_10554(SILENT_LANES_KEY, 3)));
		// Boss fields are read into the same RestoreData before restore runs, so restore sees
		// every field at once.
		readBossState(nbt, data);
		return Optional.of(BattleState.restore(data));
	}

	/**
	 * Writes, for each of the four bosses, a battle flag, an active flag and a health pair. It
	 * then writes the shared boss-player health, burning turns and phase turn, plus the current
	 * and last target lane of each boss attack. readBossState must read exactly these keys.
	 */
	private static void writeBossState(class_2487 nbt, BattleState battle) {
		nbt.method_10556(GHAST_BATTLE_KEY, battle.ghastBossBattle());
		nbt.method_10556(GHAST_ACTIVE_KEY, battle.ghastBossActive());
		nbt.method_10569(GHAST_HEALTH_KEY, battle.ghastBossHealth());
		nbt.method_10569(GHAST_MAX_HEALTH_KEY, battle.ghastBossMaxHealth());
		nbt.method_10556(WARDEN_BATTLE_KEY, battle.wardenBossBattle());
		nbt.method_10556(WARDEN_ACTIVE_KEY, battle.wardenBossActive());
		nbt.method_10569(WARDEN_HEALTH_KEY, battle.wardenBossHealth());
		nbt.method_10569(WARDEN_MAX_HEALTH_KEY, battle.wardenBossMaxHealth());
		nbt.method_10556(WITHER_BATTLE_KEY, battle.witherBossBattle());
		nbt.method_10556(WITHER_ACTIVE_KEY, battle.witherBossActive());
		nbt.method_10569(WITHER_HEALTH_KEY, battle.witherBossHealth());
		nbt.method_10569(WITHER_MAX_HEALTH_KEY, battle.witherBossMaxHealth());
		nbt.method_10556(DRAGON_BATTLE_KEY, battle.enderDragonBossBattle());
		nbt.method_10556(DRAGON_ACTIVE_KEY, battle.enderDragonBossActive());
		nbt.method_10569(DRAGON_HEALTH_KEY, battle.enderDragonBossHealth());
		nbt.method_10569(DRAGON_MAX_HEALTH_KEY, battle.enderDragonBossMaxHealth());
		nbt.method_10569(BOSS_PLAYER_HEALTH_KEY, battle.bossPlayerHealth());
		nbt.method_10569(BOSS_PLAYER_MAX_HEALTH_KEY, battle.bossPlayerMaxHealth());
		nbt.method_10569(BOSS_PLAYER_BURNING_KEY, battle.bossPlayerBurningTurns());
		nbt.method_10569(BOSS_PHASE_TURN_KEY, battle.bossPhaseTurn());
		nbt.method_10569(GHAST_FIREBALL_KEY, battle.ghastFireballLane());
		nbt.method_10569(LAST_GHAST_FIREBALL_KEY, battle.lastGhastFireballLane());
		nbt.method_10569(WARDEN_SONIC_KEY, battle.wardenSonicLane());
		nbt.method_10569(LAST_WARDEN_SONIC_KEY, battle.lastWardenSonicLane());
		nbt.method_10569(WITHER_SKULL_KEY, battle.witherSkullLane());
		nbt.method_10569(LAST_WITHER_SKULL_KEY, battle.lastWitherSkullLane());
		nbt.method_10569(DRAGON_DIVE_KEY, battle.dragonDiveLane());
		nbt.method_10569(LAST_DRAGON_DIVE_KEY, battle.lastDragonDiveLane());
		nbt.method_10569(DRAGON_SWEEP_KEY, battle.dragonSweepStartLane());
		nbt.method_10569(LAST_DRAGON_SWEEP_KEY, battle.lastDragonSweepStartLane());
	}

	/**
	 * Mirrors writeBossState key for key. A field added to only one of the two will not survive a
	 * save and reload.
	 */
	private static void readBossState(class_2487 nbt, BattleState.RestoreData data) {
		data.ghastBossBattle = nbt.method_10577(GHAST_BATTLE_KEY);
		data.ghastBossActive = nbt.method_10577(GHAST_ACTIVE_KEY);
		data.ghastBossHealth = nbt.method_10550(GHAST_HEALTH_KEY);
		data.ghastBossMaxHealth = nbt.method_10550(GHAST_MAX_HEALTH_KEY);
		data.wardenBossBattle = nbt.method_10577(WARDEN_BATTLE_KEY);
		data.wardenBossActive = nbt.method_10577(WARDEN_ACTIVE_KEY);
		data.wardenBossHealth = nbt.method_10550(WARDEN_HEALTH_KEY);
		data.wardenBossMaxHealth = nbt.method_10550(WARDEN_MAX_HEALTH_KEY);
		data.witherBossBattle = nbt.method_10577(WITHER_BATTLE_KEY);
		data.witherBossActive = nbt.method_10577(WITHER_ACTIVE_KEY);
		data.witherBossHealth = nbt.method_10550(WITHER_HEALTH_KEY);
		data.witherBossMaxHealth = nbt.method_10550(WITHER_MAX_HEALTH_KEY);
		data.enderDragonBossBattle = nbt.method_10577(DRAGON_BATTLE_KEY);
		data.enderDragonBossActive = nbt.method_10577(DRAGON_ACTIVE_KEY);
		data.enderDragonBossHealth = nbt.method_10550(DRAGON_HEALTH_KEY);
		data.enderDragonBossMaxHealth = nbt.method_10550(DRAGON_MAX_HEALTH_KEY);
		data.bossPlayerHealth = nbt.method_10550(BOSS_PLAYER_HEALTH_KEY);
		data.bossPlayerMaxHealth = nbt.method_10550(BOSS_PLAYER_MAX_HEALTH_KEY);
		data.bossPlayerBurningTurns = nbt.method_10550(BOSS_PLAYER_BURNING_KEY);
		data.bossPhaseTurn = nbt.method_10550(BOSS_PHASE_TURN_KEY);
		data.ghastFireballLane = nbt.method_10550(GHAST_FIREBALL_KEY);
		data.lastGhastFireballLane = nbt.method_10550(LAST_GHAST_FIREBALL_KEY);
		data.wardenSonicLane = nbt.method_10550(WARDEN_SONIC_KEY);
		data.lastWardenSonicLane = nbt.method_10550(LAST_WARDEN_SONIC_KEY);
		data.witherSkullLane = nbt.method_10550(WITHER_SKULL_KEY);
		data.lastWitherSkullLane = nbt.method_10550(LAST_WITHER_SKULL_KEY);
		data.dragonDiveLane = nbt.method_10550(DRAGON_DIVE_KEY);
		data.lastDragonDiveLane = nbt.method_10550(LAST_DRAGON_DIVE_KEY);
		data.dragonSweepStartLane = nbt.method_10550(DRAGON_SWEEP_KEY);
		data.lastDragonSweepStartLane = nbt.method_10550(LAST_DRAGON_SWEEP_KEY);
	}

	/**
	 * Each unit becomes one class_2487 holding its card id, lane, stats, its sigils and statuses
	 * by enum name, and its per-unit counters and flags. The owner is left out because the list
	 * the unit sits in decides it.
	 */
	private static class_2499 writeUnits(List<BoardUnit> units) {
		class_2499 list = new class_2499();

		for (BoardUnit unit : units) {
			class_2487 nbt = new class_2487();
			nbt.method_10582(CARD_KEY, unit.card().id());
			nbt.method_10569(LANE_KEY, unit.lane());
			nbt.method_10569(ATTACK_KEY, unit.attack());
			nbt.method_10569(HEALTH_KEY, unit.health());
			nbt.method_10569(MAX_HEALTH_KEY, unit.maxHealth());
			nbt.method_10566(SIGILS_KEY, writeEnums(unit.sigils()));
			nbt.method_10566(STATUSES_KEY, writeEnums(unit.statusEffects()));
			nbt.method_10556(ARMOR_USED_KEY, unit.armorUsed());
			nbt.method_10569(WEBBED_KEY, unit.webbedTurns());
			nbt.method_10569(CURSED_KEY, unit.cursedAttacks());
			nbt.method_10569(BURNING_KEY, unit.burningTurns());
			nbt.method_10556(COMMAND_USED_KEY, unit.commandUsed());
			list.add(nbt);
		}

		return list;
	}

	/**
	 * Rebuilds the units in list order, giving each one the supplied owner. A bad entry is skipped
	 * and does not fail the whole list: a unit saved at lane 4, or with a card id BuiltinCards no
	 * longer knows, is dropped while the others still load.
	 */
	private static List<BoardUnit> readUnits(class_2499 list, Owner owner) {
		List<BoardUnit> units = new ArrayList<>();

		for (int i = 0; i < list.size(); i++) {
			class_2487 nbt = list.method_10602(i);
			CardDefinition card = card(nbt.method_10558(CARD_KEY)).orElse(null);
			int lane = nbt.method_10550(LANE_KEY);

			// The bound 4 matches the lanes 0 to 3 that writeSilentLanes scans. A null card is
			// also rejected here, because card() returns empty for blank or unknown ids.
			if (card == null || lane < 0 || lane >= 4) {
				continue;
			}

			// The arguments follow BoardUnit.restore's parameter order, not the order the keys
			// were written in: statuses come after the three counters, and commandUsed comes last.
			// Sigil or status names that no longer exist are silently left out by readEnumSet.
			units.add(BoardUnit.restore(
					card,
					owner,
					lane,
					nbt.method_10550(ATTACK_KEY),
					nbt.method_10550(HEALTH_KEY),
					nbt.method_10550(MAX_HEALTH_KEY),
					readEnumSet(Sigil.class, nbt.method_10554(SIGILS_KEY, 8)),
					nbt.method_10577(ARMOR_USED_KEY),
					nbt.method_10550(WEBBED_KEY),
					nbt.method_10550(CURSED_KEY),
					nbt.method_10550(BURNING_KEY),
					readEnumSet(StatusEffect.class, nbt.method_10554(STATUSES_KEY, 8)),
					nbt.method_10577(COMMAND_USED_KEY)
			));
		}

		return units;
	}

	/**
	 * Each intent is stored as its card id, target lane and turn under CARD_KEY, LANE_KEY and
	 * TURN_KEY.
	 */
	private static class_2499 writeIntents(List<EnemyIntent> intents) {
		class_2499 list = new class_2499();

		for (EnemyIntent intent : intents) {
			class_2487 nbt = new class_2487();
			nbt.method_10582(CARD_KEY, intent.card().id());
			nbt.method_10569(LANE_KEY, intent.lane());
			nbt.method_10569(TURN_KEY, intent.turn());
			list.add(nbt);
		}

		return list;
	}

	/**
	 * Intents whose card id does not resolve are skipped. The lane is taken as stored, while the
	 * turn is raised to at least 1, so a saved turn of 0 or -2 restores as 1.
	 */
	private static List<EnemyIntent> readIntents(class_2499 list) {
		List<EnemyIntent> intents = new ArrayList<>();

		for (int i = 0; i < list.size(); i++) {
			class_2487 nbt = list.method_10602(i);
			card(nbt.method_10558(CARD_KEY)).ifPresent(card -> intents.add(new EnemyIntent(
					card,
					nbt.method_10550(LANE_KEY),
					Math.max(1, nbt.method_10550(TURN_KEY))
			)));
		}

		return intents;
	}

	/**
	 * Stores one string per card id in list order. Repeated cards give repeated ids, so copies in
	 * a deck are kept.
	 */
	private static class_2499 writeCards(List<CardDefinition> cards) {
		class_2499 list = new class_2499();

		for (CardDefinition card : cards) {
			list.add(class_2519.method_23256(card.id()));
		}

		return list;
	}

	/**
	 * Resolves each id through card() and keeps only the ones found, preserving order. For
	 * example, ids a, gone, b come back as the cards for a and b.
	 */
	private static List<CardDefinition> readCards(class_2499 list) {
		List<CardDefinition> cards = new ArrayList<>();

		for (int i = 0; i < list.size(); i++) {
			card(list.method_10608(i)).ifPresent(cards::add);
		}

		return cards;
	}

	/**
	 * Writes one class_2487 of id and count per map entry with a positive count. The list order
	 * follows the map's own iteration order.
	 */
	private static class_2499 writeCounts(Map<String, Integer> counts) {
		class_2499 list = new class_2499();

		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			if (entry.getValue() <= 0) {
				continue;
			}

			class_2487 nbt = new class_2487();
			nbt.method_10582(ID_KEY, entry.getKey());
			nbt.method_10569(COUNT_KEY, entry.getValue());
			list.add(nbt);
		}

		return list;
	}

	/**
	 * Rebuilds the map, skipping blank ids and counts of zero or less. If an id appears twice in
	 * the list, put keeps the later count.
	 */
	private static Map<String, Integer> readCounts(class_2499 list) {
		Map<String, Integer> counts = new HashMap<>();

		for (int i = 0; i < list.size(); i++) {
			class_2487 nbt = list.method_10602(i);
			String id = nbt.method_10558(ID_KEY);
			int count = nbt.method_10550(COUNT_KEY);

			if (!id.isBlank() && count > 0) {
				counts.put(id, count);
			}
		}

		return counts;
	}

	/**
	 * Asks the battle about each lane from 0 to 3 in turn, so the saved list is ascending and
	 * holds at most four entries.
	 */
	private static class_2499 writeSilentLanes(BattleState battle) {
		class_2499 list = new class_2499();

		for (int lane = 0; lane < 4; lane++) {
			if (battle.isSilentLane(lane)) {
				list.add(class_2497.method_23247(lane));
			}
		}

		return list;
	}

	/**
	 * Copies every element in order without filtering; any range check is left to the caller.
	 */
	private static List<Integer> readInts(class_2499 list) {
		List<Integer> values = new ArrayList<>();

		for (int i = 0; i < list.size(); i++) {
			values.add(list.method_10600(i));
		}

		return values;
	}

	/**
	 * Null and blank strings are skipped here on write, because readStrings adds every element it
	 * finds.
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
	 * Returns every string in stored order with no filtering, relying on writeStrings having
	 * excluded blanks.
	 */
	private static List<String> readStrings(class_2499 list) {
		List<String> values = new ArrayList<>();

		for (int i = 0; i < list.size(); i++) {
			values.add(list.method_10608(i));
		}

		return values;
	}

	/**
	 * Stores each constant's name(). Renaming an enum constant therefore makes its saved entries
	 * unreadable, and readEnumSet drops them.
	 */
	private static class_2499 writeEnums(Iterable<? extends Enum<?>> values) {
		class_2499 list = new class_2499();

		for (Enum<?> value : values) {
			list.add(class_2519.method_23256(value.name()));
		}

		return list;
	}

	/**
	 * Passes null as the fallback so that unknown names can be recognised and skipped. The EnumSet
	 * also merges any repeated names into a single member.
	 */
	private static <T extends Enum<T>> EnumSet<T> readEnumSet(Class<T> type, class_2499 list) {
		EnumSet<T> values = EnumSet.noneOf(type);

		for (int i = 0; i < list.size(); i++) {
			T value = enumValue(type, list.method_10608(i), null);

			if (value != null) {
				values.add(value);
			}
		}

		return values;
	}

	/**
	 * A null or blank id returns empty without a lookup. Any other id is left to
	 * BuiltinCards.find, whose result decides whether the card is restored.
	 */
	private static Optional<CardDefinition> card(String cardId) {
		if (cardId == null || cardId.isBlank()) {
			return Optional.empty();
		}

		return BuiltinCards.find(cardId);
	}

	/**
	 * Enum.valueOf matches names exactly and is case-sensitive, throwing IllegalArgumentException
	 * for an unknown name, which is caught here. For example, "main_action" does not match
	 * MAIN_ACTION, so the fallback is returned.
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
