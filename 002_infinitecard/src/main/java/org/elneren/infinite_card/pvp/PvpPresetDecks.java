/*
 * Holds a fixed table of PvP preset decks keyed by id, holding one mirror deck whose main list has
 * twelve cards and whose side list has eight. Callers look decks up with find, or with require,
 * which falls back to the default deck for unknown ids. Each PresetDeck freezes its card lists
 * when built and rejects item cards, so a bad entry fails when the class is first loaded.
 */
package org.elneren.infinite_card.pvp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardType;

public final class PvpPresetDecks {
	public static final String DEFAULT_DECK_ID = "mirror_basic_v1";

	private static final Map<String, PresetDeck> DECKS = Map.of(
		DEFAULT_DECK_ID,
		new PresetDeck(
			DEFAULT_DECK_ID,
			1,
			List.of(
				BuiltinCards.ZOMBIE,
				BuiltinCards.ZOMBIE,
				BuiltinCards.SKELETON,
				BuiltinCards.SKELETON,
				BuiltinCards.SPIDER,
				BuiltinCards.HUSK,
				BuiltinCards.PIG,
				BuiltinCards.PIG,
				BuiltinCards.COW,
				BuiltinCards.SHEEP,
				BuiltinCards.WOLF,
				BuiltinCards.SLIME
			),
			List.of(
				BuiltinCards.CHICKEN,
				BuiltinCards.CHICKEN,
				BuiltinCards.CHICKEN,
				BuiltinCards.CHICKEN,
				BuiltinCards.CHICKEN,
				BuiltinCards.PIG,
				BuiltinCards.PIG,
				BuiltinCards.SHEEP
			)
		)
	);

	private PvpPresetDecks() {
	}

	public static Set<String> ids() {
		return DECKS.keySet();
	}

	public static Optional<PresetDeck> find(String id) {
		return Optional.ofNullable(DECKS.get(id));
	}

	public static PresetDeck require(String id) {
		// Unknown ids yield the default deck rather than an empty result, and the default entry is
		// in the map, so this never returns null.
		return find(id).orElse(DECKS.get(DEFAULT_DECK_ID));
	}

	public record PresetDeck(String id, int version, List<CardDefinition> mainDeck, List<CardDefinition> sideDeck) {
		public PresetDeck {
			// Copying into immutable lists before validation keeps later changes to the caller's
			// lists from reaching the deck.
			mainDeck = List.copyOf(mainDeck);
			sideDeck = List.copyOf(sideDeck);
			validateNoItems(id, mainDeck);
			validateNoItems(id, sideDeck);
		}

		public List<CardDefinition> copyMainDeck() {
			return new ArrayList<>(mainDeck);
		}

		public List<CardDefinition> copySideDeck() {
			return new ArrayList<>(sideDeck);
		}

		private static void validateNoItems(String id, List<CardDefinition> cards) {
			for (CardDefinition card : cards) {
				if (card.type() == CardType.ITEM) {
					throw new IllegalArgumentException("PvP preset deck " + id + " contains disabled item card: " + card.id());
				}
			}
		}
	}
}
