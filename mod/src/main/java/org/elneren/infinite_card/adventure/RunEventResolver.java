/*
 * Picks and applies run events deterministically from the run seed and the node id. selectEvent
 * keeps library events whose conditions pass and that have at least one option whose own
 * conditions pass. It weights them by node theme, adds a bonus for unseen events and draws one.
 * recommendedChoice scores each available choice. resolve applies the chosen option's effects to
 * the shared RunState (deck, gold, next-battle pressure, flags), records the choice and returns a
 * RunEventResult with a log line. Condition checks read the current deck and pressure, so answers
 * depend on the state at call time.
 */
package org.elneren.infinite_card.adventure;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardType;
import org.elneren.infinite_card.card.Sigil;

public final class RunEventResolver {
	private RunEventResolver() {
	}

	/**
	 * Selects the node's event and its recommended choice before anything is mutated, so the
	 * recommendation sees the state from before the event.
	 */
	public static RunEventResult resolve(RunState run, AdventureNode node) {
		RunEventId eventId = selectEvent(run, node);
		return resolve(run, node, eventId, recommendedChoice(run, node, eventId));
	}

	public static RunEventResult resolve(RunState run, AdventureNode node, RunEventId eventId, RunEventChoice choice) {
		// Mixing the seed with the node id makes each node's draws repeatable within a run. The
		// constant and offset differ from selectEvent's, so selection and effect draws use
		// separate streams.
		Random random = new Random(run.seed() ^ (474432761460L * (node.id() + 17L)));
		RunEventDefinition event = RunEventLibrary.definition(eventId);
		// If the choice's conditions fail, this falls back to the first declared option for that
		// choice, so an explicit choice still resolves. It throws only when the event declares no
		// option for that choice at all.
		RunEventOptionDefinition option = optionFor(run, node, eventId, choice);
		int pressureChange = 0;
		int goldChange = 0;
		CardDefinition gainedCard = null;
		List<String> details = new ArrayList<>();

		// Effects apply in declaration order, and pool draws consume the shared Random in that
		// order, so reordering effects changes which cards are drawn.
		for (RunEventEffect effect : option.effects()) {
			switch (effect.type()) {
				case GAIN_CARD_POOL -> {
					CardDefinition card = randomFrom(random, pool(effect.pool(), run));
					run.deck().add(card);
					// Every gained card goes into the deck, but only the first one is reported in
					// the result.
					gainedCard = firstCard(gainedCard, card);
					details.add("gained " + card.id());
				}
				case GAIN_CARD -> {
					// A card id that is missing or not reward-eligible becomes BREAD instead of
					// failing.
					CardDefinition card = BuiltinCards.find(effect.cardId())
							.filter(RewardEligibility::isRewardEligible)
							.orElse(BuiltinCards.BREAD);
					run.deck().add(card);
					gainedCard = firstCard(gainedCard, card);
					details.add("gained " + card.id());
				}
				case NEXT_BATTLE_PRESSURE -> {
					run.addNextBattlePressureDelta(effect.amount());
					pressureChange += effect.amount();
					details.add("next battle starting advantage " + signed(effect.amount()));
				}
				case NEXT_BATTLE_PRESSURE_BY_DEPTH -> {
					// Depth at or below the threshold takes the low amount. With threshold 2,
					// depth 2 uses lowDepthAmount and depth 3 uses highDepthAmount.
					int amount = node.depth() <= effect.depthThreshold()
							? effect.lowDepthAmount()
							: effect.highDepthAmount();
					run.addNextBattlePressureDelta(amount);
					pressureChange += amount;
					details.add("next battle starting advantage " + signed(amount));
				}
				case GAIN_GOLD -> {
					run.addGold(effect.amount());
					goldChange += effect.amount();
					details.add("gold " + signed(effect.amount()));
				}
				case SET_FLAG -> {
					run.setEventFlag(effect.flag());
					details.add("flag " + effect.flag());
				}
			}
		}
		run.recordEventChoice(event.eventId(), option.optionId());
		String log = "Event " + event.eventId().id()
				+ " " + choice + "/" + option.optionId()
				+ ": " + String.join(", ", details) + ".";
		// The accumulated pressure goes into the nextBattlePressureDelta slot, and pressureDelta
		// is always 0 here.
		return new RunEventResult(event.eventId(), choice, option.optionId(), gainedCard, goldChange, 0, pressureChange, log);
	}

	/**
	 * Skips choices with no available option and keeps the highest score. Only a strictly greater
	 * score replaces the best, so ties keep the choice visited first, and A is returned when
	 * nothing is available. Example: A with base 3 at effective pressure -1 scores 5, and B with
	 * base 4 at depth 2 scores 5 too, so the tie goes to whichever comes first in values().
	 */
	public static RunEventChoice recommendedChoice(RunState run, AdventureNode node, RunEventId eventId) {
		RunEventDefinition event = RunEventLibrary.definition(eventId);
		RunEventChoice best = RunEventChoice.A;
		int bestScore = Integer.MIN_VALUE;
		for (RunEventChoice choice : RunEventChoice.values()) {
			RunEventOptionDefinition option = availableOption(run, node, event, choice);
			if (option == null) {
				continue;
			}
			int score = option.recommendScore();
			if (choice == RunEventChoice.A && effectivePressure(run) <= -1) {
				score += 2;
			}
			if (choice == RunEventChoice.B && node.depth() >= 2 && effectivePressure(run) <= 4) {
				score += 1;
			}
			if (score > bestScore) {
				bestScore = score;
				best = choice;
			}
		}
		return best;
	}

	public static RunEventId selectEvent(RunState run, AdventureNode node) {
		Random random = new Random(run.seed() ^ (5932734143837589076L * (node.id() + 1L)));
		List<WeightedEvent> candidates = new ArrayList<>();
		for (RunEventDefinition event : RunEventLibrary.all()) {
			if (!matchesAll(run, node, event.conditions()) || !hasAnyAvailableOption(run, node, event)) {
				continue;
			}
			int weight = event.weightFor(node.theme());
			// The +1 also lets an event whose theme weight is 0 appear while it is still unseen.
			if (!run.hasSeenEvent(event.eventId())) {
				weight += 1;
			}
			add(candidates, event.eventId(), weight);
		}
		int totalWeight = candidates.stream().mapToInt(WeightedEvent::weight).sum();
		// Math.max keeps nextInt's bound positive when no candidate qualifies; the loop then finds
		// nothing and ABANDONED_MINECART is returned. Example: weights [2, 1] total 3, so rolls 0
		// and 1 pick the first event and roll 2 picks the second.
		int selected = random.nextInt(Math.max(1, totalWeight));
		int cursor = 0;
		for (WeightedEvent candidate : candidates) {
			cursor += candidate.weight();
			if (selected < cursor) {
				return candidate.eventId();
			}
		}
		return RunEventId.ABANDONED_MINECART;
	}

	public static RunEventOptionView optionView(RunState run, AdventureNode node, RunEventId eventId, RunEventChoice choice) {
		RunEventOptionDefinition option = optionFor(run, node, eventId, choice);
		return new RunEventOptionView(option.optionId(), option.nameKey(), option.loreKey(), option.itemKey());
	}

	/**
	 * Reads the active event and its node from the run. If either is absent, it falls back to
	 * ABANDONED_MINECART or a placeholder EVENT node with id 0 on PLAINS.
	 */
	public static RunEventOptionView optionView(RunState run, RunEventChoice choice) {
		RunEventId eventId = run.activeEventId().orElse(RunEventId.ABANDONED_MINECART);
		AdventureNode node = run.activeEventNodeId()
				.flatMap(run::node)
				.orElse(new AdventureNode(0, AdventureNodeType.EVENT, 1, BattleTheme.PLAINS, List.of()));
		return optionView(run, node, eventId, choice);
	}

	private static RunEventOptionDefinition optionFor(RunState run, AdventureNode node, RunEventId eventId, RunEventChoice choice) {
		RunEventDefinition event = RunEventLibrary.definition(eventId);
		RunEventOptionDefinition option = availableOption(run, node, event, choice);
		if (option != null) {
			return option;
		}
		return event.options().stream()
				.filter(candidate -> candidate.choice() == choice)
				.findFirst()
				.orElseThrow(() -> new IllegalStateException("No option " + choice + " for event " + eventId));
	}

	/**
	 * Among options for this choice whose conditions all pass, the one with the highest priority
	 * wins. It returns null when none pass.
	 */
	private static RunEventOptionDefinition availableOption(
			RunState run,
			AdventureNode node,
			RunEventDefinition event,
			RunEventChoice choice
	) {
		return event.options().stream()
				.filter(option -> option.choice() == choice)
				.filter(option -> matchesAll(run, node, option.conditions()))
				.max(Comparator.comparingInt(RunEventOptionDefinition::priority))
				.orElse(null);
	}

	private static boolean hasAnyAvailableOption(RunState run, AdventureNode node, RunEventDefinition event) {
		for (RunEventChoice choice : RunEventChoice.values()) {
			if (availableOption(run, node, event, choice) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An empty condition list matches.
	 */
	private static boolean matchesAll(RunState run, AdventureNode node, List<RunEventCondition> conditions) {
		for (RunEventCondition condition : conditions) {
			if (!matches(run, node, condition)) {
				return false;
			}
		}
		return true;
	}

	private static boolean matches(RunState run, AdventureNode node, RunEventCondition condition) {
		return switch (condition.type()) {
			// Every MIN/MAX pair is inclusive on its bound.
			case MIN_DEPTH -> node.depth() >= condition.value();
			case MAX_DEPTH -> node.depth() <= condition.value();
			case MIN_EFFECTIVE_PRESSURE -> effectivePressure(run) >= condition.value();
			case MAX_EFFECTIVE_PRESSURE -> effectivePressure(run) <= condition.value();
			case MIN_DECK_SIZE -> run.deck().size() >= condition.value();
			case MAX_DECK_SIZE -> run.deck().size() <= condition.value();
			case MIN_ITEM_COUNT -> itemCount(run) >= condition.value();
			case MAX_ITEM_COUNT -> itemCount(run) <= condition.value();
			case MIN_DEATH_TRIGGER_COUNT -> deathTriggerCount(run) >= condition.value();
			case MAX_DEATH_TRIGGER_COUNT -> deathTriggerCount(run) <= condition.value();
			case MIN_BURNING_COUNT -> burningCount(run) >= condition.value();
			case MAX_BURNING_COUNT -> burningCount(run) <= condition.value();
			case MIN_LOW_COST_COUNT -> lowCostCount(run) >= condition.value();
			case MAX_LOW_COST_COUNT -> lowCostCount(run) <= condition.value();
			case THEME -> node.theme() == condition.theme();
			case FLAG_PRESENT -> run.hasEventFlag(condition.flag());
			case FLAG_ABSENT -> !run.hasEventFlag(condition.flag());
			case EVENT_SEEN -> run.hasSeenEvent(condition.eventId());
			case EVENT_NOT_SEEN -> !run.hasSeenEvent(condition.eventId());
		};
	}

	private static List<CardDefinition> pool(RunEventCardPool pool, RunState run) {
		return switch (pool) {
			// A new list is built on each call, and only the HIGH_COST pool depends on the current
			// deck.
			case ITEM -> List.of(BuiltinCards.BREAD, BuiltinCards.TNT);
			case COMMON_CREATURE -> commonCreaturePool();
			case PLAINS_VILLAGE -> plainsVillagePool();
			case DEATH_TRIGGER -> deathTriggerPool();
			case HIGH_COST -> highCostPool(run);
			case BURNING -> burningPool();
			case SWAMP -> swampPool();
			case OCEAN_RUINS -> oceanRuinsPool();
			case DESERT_TEMPLE -> desertTemplePool();
			case VILLAGE_RAID -> villageRaidPool();
			case ANCIENT_CITY -> ancientCityPool();
			case END -> endPool();
		};
	}

	private static CardDefinition firstCard(CardDefinition current, CardDefinition next) {
		return current == null ? next : current;
	}

	/**
	 * Non-positive weights are not stored, so they never take part in the cumulative draw.
	 */
	private static void add(List<WeightedEvent> candidates, RunEventId eventId, int weight) {
		if (weight > 0) {
			candidates.add(new WeightedEvent(eventId, weight));
		}
	}

	private static int itemCount(RunState run) {
		return (int) run.deck().stream().filter(card -> card.type() == CardType.ITEM).count();
	}

	/**
	 * Counts cards carrying at least one of these sigils; a card with several of them still counts
	 * once.
	 */
	private static int deathTriggerCount(RunState run) {
		return (int) run.deck().stream()
				.filter(card -> card.sigils().contains(Sigil.RESOURCE_ON_DEATH)
						|| card.sigils().contains(Sigil.EXPLODE_ON_DEATH)
						|| card.sigils().contains(Sigil.SPLIT)
						|| card.sigils().contains(Sigil.WEB_ON_DEATH)
						|| card.sigils().contains(Sigil.INFEST))
				.count();
	}

	private static int burningCount(RunState run) {
		return (int) run.deck().stream().filter(card -> card.sigils().contains(Sigil.BURNING)).count();
	}

	/**
	 * Starting pressure for the difficulty plus the pending next-battle delta; conditions and
	 * recommendation scoring both use it.
	 */
	private static int effectivePressure(RunState run) {
		return run.difficulty().startingPressure() + run.nextBattlePressureDelta();
	}

	private static List<CardDefinition> plainsVillagePool() {
		return List.of(
				BuiltinCards.PIG,
				BuiltinCards.SHEEP,
				BuiltinCards.COW,
				BuiltinCards.WOLF,
				BuiltinCards.BEE,
				BuiltinCards.ZOMBIE_VILLAGER,
				BuiltinCards.PILLAGER
		);
	}

	private static List<CardDefinition> commonCreaturePool() {
		return List.of(
				BuiltinCards.CHICKEN,
				BuiltinCards.ZOMBIE,
				BuiltinCards.SKELETON,
				BuiltinCards.CREEPER,
				BuiltinCards.PIG,
				BuiltinCards.SHEEP,
				BuiltinCards.COW,
				BuiltinCards.COD,
				BuiltinCards.SALMON,
				BuiltinCards.RABBIT,
				BuiltinCards.SILVERFISH,
				BuiltinCards.STRIDER,
				BuiltinCards.ZOMBIFIED_PIGLIN
		);
	}

	private static List<CardDefinition> deathTriggerPool() {
		return List.of(
				BuiltinCards.CHICKEN,
				BuiltinCards.CREEPER,
				BuiltinCards.SLIME,
				BuiltinCards.SPIDER,
				BuiltinCards.MAGMA_CUBE,
				BuiltinCards.SILVERFISH
		);
	}

	private static List<CardDefinition> highCostPool(RunState run) {
		List<CardDefinition> cards = new ArrayList<>(List.of(
				BuiltinCards.HUSK,
				BuiltinCards.WITCH,
				BuiltinCards.VINDICATOR,
				BuiltinCards.WITHER_SKELETON,
				BuiltinCards.ENDERMAN,
				BuiltinCards.EVOKER,
				BuiltinCards.IRON_GOLEM,
				BuiltinCards.RAVAGER
		));
		// With two or fewer low-cost cards in the deck, every card that costs sacrifices is
		// removed from the pool.
		if (lowCostCount(run) <= 2) {
			cards.removeIf(card -> card.cost().sacrifices() > 0);
		}
		// Sorting by id fixes the order that randomFrom indexes into.
		cards.sort(Comparator.comparing(CardDefinition::id));
		return cards;
	}

	/**
	 * A low-cost card is a non-item with at most one material and no sacrifices.
	 */
	private static int lowCostCount(RunState run) {
		return (int) run.deck().stream()
				.filter(card -> card.type() != CardType.ITEM)
				.filter(card -> card.cost().materials() <= 1 && card.cost().sacrifices() == 0)
				.count();
	}

	/**
	 * Only listed cards that actually carry BURNING remain, so the pool can shrink or become
	 * empty, and then randomFrom yields BREAD.
	 */
	private static List<CardDefinition> burningPool() {
		return List.of(
				BuiltinCards.BLAZE,
				BuiltinCards.MAGMA_CUBE,
				BuiltinCards.GUARDIAN,
				BuiltinCards.ZOMBIFIED_PIGLIN,
				BuiltinCards.STRIDER
		).stream().filter(card -> card.sigils().contains(Sigil.BURNING)).toList();
	}

	private static List<CardDefinition> swampPool() {
		return List.of(BuiltinCards.SLIME, BuiltinCards.SPIDER, BuiltinCards.CAVE_SPIDER, BuiltinCards.FROG, BuiltinCards.TADPOLE);
	}

	private static List<CardDefinition> oceanRuinsPool() {
		return List.of(BuiltinCards.DROWNED, BuiltinCards.COD, BuiltinCards.SALMON, BuiltinCards.PUFFERFISH, BuiltinCards.TURTLE, BuiltinCards.GUARDIAN);
	}

	private static List<CardDefinition> desertTemplePool() {
		return List.of(BuiltinCards.RABBIT, BuiltinCards.HUSK, BuiltinCards.CAMEL, BuiltinCards.STRAY);
	}

	private static List<CardDefinition> villageRaidPool() {
		return List.of(BuiltinCards.PILLAGER, BuiltinCards.VINDICATOR, BuiltinCards.EVOKER, BuiltinCards.RAVAGER);
	}

	private static List<CardDefinition> ancientCityPool() {
		return List.of(BuiltinCards.BAT, BuiltinCards.SILVERFISH, BuiltinCards.CREEPER, BuiltinCards.SKELETON, BuiltinCards.ENDERMAN);
	}

	private static List<CardDefinition> endPool() {
		return List.of(BuiltinCards.ENDERMITE, BuiltinCards.ENDERMAN, BuiltinCards.SHULKER);
	}

	/**
	 * Ineligible cards are filtered out before drawing. An empty result returns BREAD without
	 * consuming a random value, which shifts later draws in the same resolve.
	 */
	private static CardDefinition randomFrom(Random random, List<CardDefinition> cards) {
		List<CardDefinition> eligible = cards.stream().filter(RewardEligibility::isRewardEligible).toList();
		if (eligible.isEmpty()) {
			return BuiltinCards.BREAD;
		}
		return eligible.get(random.nextInt(eligible.size()));
	}

	private static String signed(int value) {
		// Zero and positive values get a leading plus, so 0 prints as +0.
		return value >= 0 ? ("+" + value) : String.valueOf(value);
	}

	private record WeightedEvent(RunEventId eventId, int weight) {
	}
}
