/*
 * Defines three run difficulty levels, each with a rank, an id used in config and translation
 * keys, a target clear rate and a starting pressure. next cycles levels in declaration order, and
 * adjustEnemyDeck returns an immutable enemy deck trimmed for the easiest level or padded for the
 * hardest.
 */
package org.elneren.infinite_card.settings;

import java.util.ArrayList;
import java.util.List;

import org.elneren.infinite_card.adventure.AdventureNodeType;
import org.elneren.infinite_card.card.CardDefinition;

public enum RunDifficulty {
	NEWCOMER(0, "newcomer", 0.85, 2),
	INTERN(1, "intern", 0.60, 0),
	VETERAN(2, "veteran", 0.35, -2);

	private final int rank;
	private final String id;
	private final double targetClearRate;
	private final int startingPressure;

	RunDifficulty(int rank, String id, double targetClearRate, int startingPressure) {
		this.rank = rank;
		this.id = id;
		this.targetClearRate = targetClearRate;
		this.startingPressure = startingPressure;
	}

	public String id() {
		return id;
	}

	public String labelKey() {
		return "difficulty." + id;
	}

	public String descriptionKey() {
		return "difficulty." + id + ".description";
	}

	public double targetClearRate() {
		return targetClearRate;
	}

	public int startingPressure() {
		return startingPressure;
	}

	public RunDifficulty next() {
		RunDifficulty[] values = values();
		// Wraps around, so VETERAN cycles back to NEWCOMER.
		return values[(ordinal() + 1) % values.length];
	}

	public boolean strongerThan(RunDifficulty other) {
		return this.rank > other.rank;
	}

	public static RunDifficulty highest(RunDifficulty left, RunDifficulty right) {
		return left.rank >= right.rank ? left : right;
	}

	public List<CardDefinition> adjustEnemyDeck(List<CardDefinition> baseDeck, AdventureNodeType nodeType) {
		if (baseDeck.isEmpty()) {
			return List.of();
		}
		List<CardDefinition> adjusted = new ArrayList<>(baseDeck);
		if (this == NEWCOMER) {
			int removeCount = nodeType == AdventureNodeType.ELITE ? 2 : 1;
			// Trimming stops at four cards, so a five-card elite deck loses only one.
			for (int i = 0; i < removeCount && adjusted.size() > 4; i++) {
				adjusted.remove(adjusted.size() - 1);
			}
		} else if (this == VETERAN) {
			int addCount = nodeType == AdventureNodeType.BATTLE ? 1 : 2;
			for (int i = 0; i < addCount; i++) {
				// Copies cards from the end of the base deck, alternating the last and
				// second-last: a ten-card deck at an elite node gains copies of cards 10 and 9,
				// while a one-card deck repeats its only card.
				adjusted.add(baseDeck.get(Math.max(0, baseDeck.size() - 1 - (i % Math.min(2, baseDeck.size())))));
			}
		}
		return List.copyOf(adjusted);
	}
}
