/*
 * Defines the built-in PvP deck presets, which at present contain only the default starter deck.
 * The PresetDeck constructor checks each preset against the same rules PvpDeckRegistry uses, but
 * it throws instead of returning error codes. A bad preset therefore fails while DECKS is being
 * built, and the whole class then cannot initialise. PvpDeckRegistry builds its starter profile
 * from the deck returned by require, and compares stored versions with the version of that deck.
 */
package org.elneren.infinite_card.pvp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;

public final class PvpPresetDecks {
    public static final String DEFAULT_DECK_ID = "mirror_basic_v1";

    /**
     * Any edit must still pass validateSections. Here the main deck has 12 cards and the side deck
     * has 8, the six chickens are exactly the chicken limit, and each other repeated card appears
     * twice.
     */
    private static final Map<String, PresetDeck> DECKS = Map.of(
            DEFAULT_DECK_ID,
            new PresetDeck(
                    DEFAULT_DECK_ID,
                    4,
                    List.of(
                            BuiltinCards.ZOMBIE, BuiltinCards.ZOMBIE,
                            BuiltinCards.SKELETON, BuiltinCards.SKELETON,
                            BuiltinCards.SPIDER, BuiltinCards.HUSK,
                            BuiltinCards.PIG, BuiltinCards.PIG,
                            BuiltinCards.COW, BuiltinCards.SHEEP,
                            BuiltinCards.WOLF, BuiltinCards.SLIME),
                    List.of(
                            BuiltinCards.CHICKEN, BuiltinCards.CHICKEN,
                            BuiltinCards.CHICKEN, BuiltinCards.CHICKEN,
                            BuiltinCards.CHICKEN, BuiltinCards.CHICKEN,
                            BuiltinCards.TNT, BuiltinCards.TNT)));

    private PvpPresetDecks() {
    }

    public static Set<String> ids() {
        return DECKS.keySet();
    }

    public static Optional<PresetDeck> find(String id) {
        return Optional.ofNullable(DECKS.get(id));
    }

    /**
     * Any unknown id, including null, silently gives the default preset.
     */
    public static PresetDeck require(String id) {
        return find(id).orElse(DECKS.get(DEFAULT_DECK_ID));
    }

    public record PresetDeck(String id, int version, List<CardDefinition> mainDeck, List<CardDefinition> sideDeck) {
        /**
         * The lists are copied before validation, so later changes to the caller's lists cannot
         * affect a preset that has already been checked.
         */
        public PresetDeck {
            mainDeck = List.copyOf(mainDeck);
            sideDeck = List.copyOf(sideDeck);
            validateSections(id, mainDeck, sideDeck);
        }

        /**
         * Returns new mutable lists, because mainDeck and sideDeck themselves are unmodifiable.
         */
        public List<CardDefinition> copyMainDeck() {
            return new ArrayList<>(mainDeck);
        }

        public List<CardDefinition> copySideDeck() {
            return new ArrayList<>(sideDeck);
        }

        private static void validateSections(
                String id,
                List<CardDefinition> mainDeck,
                List<CardDefinition> sideDeck) {
            if (mainDeck.size() != PvpDuelRules.MAIN_DECK_SIZE
                    || sideDeck.size() != PvpDuelRules.SIDE_DECK_SIZE) {
                throw new IllegalArgumentException(
                        "PvP preset deck " + id + " has an invalid deck size.");
            }
            if (mainDeck.stream().anyMatch(card -> !PvpDeckRegistry.isMainDeckCard(card))) {
                throw new IllegalArgumentException(
                        "PvP preset deck " + id + " contains an invalid main-deck card.");
            }
            if (sideDeck.stream().anyMatch(card -> !PvpDeckRegistry.isSideDeckCard(card))) {
                throw new IllegalArgumentException(
                        "PvP preset deck " + id + " contains an invalid side-deck card.");
            }

            Map<String, Integer> counts = new HashMap<>();
            for (CardDefinition card : Stream.concat(
                    mainDeck.stream(), sideDeck.stream()).toList()) {
                // merge returns the running total, so the check fails on the first copy that goes
                // over the limit. It counts across both sections, just as PvpDeckRegistry.validate
                // does.
                int count = counts.merge(card.id(), 1, Integer::sum);
                if (count > PvpDuelRules.copyLimit(card)) {
                    throw new IllegalArgumentException(
                            "PvP preset deck " + id + " exceeds the copy limit for "
                                    + card.id() + ".");
                }
            }
        }
    }
}
