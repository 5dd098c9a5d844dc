/*
 * Holds the fixed description of one card: its id, kind, name key, cost, attack and health, tribe
 * and sigil sets, and rarity. The compact constructor rejects null fields and a blank id. It also
 * requires positive health for creature and block cards, and replaces both sets with unmodifiable
 * copies. The nested builder starts from defaults (free cost, zero stats, empty sets, common
 * rarity, a name key derived from the id). Callers override these before build() runs the same
 * checks.
 */
package org.elneren.infinite_card.card;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

public record CardDefinition(
	String id,
	CardType type,
	String displayNameKey,
	CardCost cost,
	int attack,
	int health,
	Set<Tribe> tribes,
	Set<Sigil> sigils,
	CardRarity rarity
) {
	public CardDefinition {
		Objects.requireNonNull(id, "id");
		Objects.requireNonNull(type, "type");
		Objects.requireNonNull(displayNameKey, "displayNameKey");
		Objects.requireNonNull(cost, "cost");
		Objects.requireNonNull(tribes, "tribes");
		Objects.requireNonNull(sigils, "sigils");
		Objects.requireNonNull(rarity, "rarity");

		if (id.isBlank()) {
			throw new IllegalArgumentException("Card id cannot be blank.");
		}
		// Only the two kinds that canEnterBoard accepts are checked, so an item card with health 0
		// passes, while a creature built with stats(2, 0) throws.
		if ((type == CardType.CREATURE || type == CardType.BLOCK) && health <= 0) {
			throw new IllegalArgumentException("Board cards must have positive health.");
		}

		// Set.copyOf returns an unmodifiable set and rejects null elements, so the builder's
		// mutable EnumSets cannot later change the record.
		tribes = Set.copyOf(tribes);
		sigils = Set.copyOf(sigils);
	}

	public boolean canEnterBoard() {
		return type == CardType.CREATURE || type == CardType.BLOCK;
	}

	public static Builder builder(String id, CardType type) {
		return new Builder(id, type);
	}

	public static final class Builder {
		private final String id;
		private final CardType type;
		private String displayNameKey;
		private CardCost cost = CardCost.FREE;
		private int attack;
		private int health;
		private Set<Tribe> tribes = EnumSet.noneOf(Tribe.class);
		private Set<Sigil> sigils = EnumSet.noneOf(Sigil.class);
		private CardRarity rarity = CardRarity.COMMON;

		/**
		 * The name key is fixed here from the id, e.g. id "zombie" gives
		 * "card.infinite_card.zombie"; the builder has no setter to change it.
		 */
		private Builder(String id, CardType type) {
			this.id = id;
			this.type = type;
			this.displayNameKey = "card.infinite_card." + id;
		}

		public Builder cost(CardCost cost) {
			this.cost = cost;
			return this;
		}

		public Builder stats(int attack, int health) {
			this.attack = attack;
			this.health = health;
			return this;
		}

		public Builder tribes(Tribe... tribes) {
			// EnumSet.of needs a first element plus varargs; passing tribes[0] again inside the
			// whole array is harmless because a set drops duplicates. A call with no arguments
			// resets to an empty set.
			this.tribes = tribes.length == 0 ? EnumSet.noneOf(Tribe.class) : EnumSet.of(tribes[0], tribes);
			return this;
		}

		public Builder sigils(Sigil... sigils) {
			this.sigils = sigils.length == 0 ? EnumSet.noneOf(Sigil.class) : EnumSet.of(sigils[0], sigils);
			return this;
		}

		public Builder rarity(CardRarity rarity) {
			this.rarity = rarity;
			return this;
		}

		/**
		 * A null id or type, a blank id, or non-positive health on a board card fails here, not
		 * when the builder is created.
		 */
		public CardDefinition build() {
			return new CardDefinition(id, type, displayNameKey, cost, attack, health, tribes, sigils, rarity);
		}
	}
}
