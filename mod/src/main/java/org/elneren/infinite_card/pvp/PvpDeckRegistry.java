/*
 * Stores each player's PvP deck profiles and which one is active, and checks decks against the PvP
 * deck rules. Every public read and write goes through mutableProfiles, which adds the starter
 * deck to an empty list and swaps out a stored starter deck whose version is older than the
 * preset. Callers only ever get copies made by PvpDeckProfile::copy. Any change to the maps runs
 * dirtyCallback, including changes made during a read. useBacking replaces both maps, so it should
 * be called before other calls, or earlier entries are left behind in the old maps.
 */
package org.elneren.infinite_card.pvp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardRarity;
import org.elneren.infinite_card.card.CardType;
import org.elneren.infinite_card.card.SigilCategory;
import org.elneren.infinite_card.card.SigilRegistry;

public final class PvpDeckRegistry {
    public static final int MAX_PROFILES = 3;

    /**
     * Keyed by player, with at most MAX_PROFILES entries per list except for the seeded starter
     * deck. The list order is the order decks were added.
     */
    private Map<UUID, List<PvpDeckProfile>> profilesByPlayer = new HashMap<>();
    /**
     * Holds a deck id, not a profile. activeDeckId may rewrite it to the default id at any time.
     */
    private Map<UUID, String> activeDeckByPlayer = new HashMap<>();
    private Runnable dirtyCallback = () -> {
    };

    /** Uses the given maps as backing storage; a null callback becomes a no-op. */
    public void useBacking(
            Map<UUID, List<PvpDeckProfile>> profilesByPlayer,
            Map<UUID, String> activeDeckByPlayer,
            Runnable dirtyCallback) {
        // The given maps are kept and changed directly, so later edits are visible to the caller
        // that owns them.
        this.profilesByPlayer = profilesByPlayer;
        this.activeDeckByPlayer = activeDeckByPlayer;
        this.dirtyCallback = dirtyCallback == null ? () -> {} : dirtyCallback;
    }

    public List<PvpDeckProfile> profiles(UUID playerId) {
        // Even a read can seed the starter deck and fire dirtyCallback for a player who has never
        // been seen.
        List<PvpDeckProfile> profiles = mutableProfiles(playerId);
        return profiles.stream().map(PvpDeckProfile::copy).toList();
    }

    public Optional<PvpDeckProfile> profile(UUID playerId, String deckId) {
        return mutableProfiles(playerId).stream()
                .filter(profile -> profile.id().equals(deckId))
                .findFirst()
                .map(PvpDeckProfile::copy);
    }

    /**
     * Returns the stored active id only if that deck still exists and validate finds no errors.
     * Otherwise it stores DEFAULT_DECK_ID and marks the data dirty. For example, a deck that
     * became invalid after a card-pool change falls back to the starter deck.
     */
    public String activeDeckId(UUID playerId) {
        String active = activeDeckByPlayer.get(playerId);
        PvpDeckProfile activeProfile = active == null ? null : profile(playerId, active).orElse(null);
        if (activeProfile != null && validate(activeProfile).isEmpty()) {
            return active;
        }

        String fallback = PvpPresetDecks.DEFAULT_DECK_ID;
        activeDeckByPlayer.put(playerId, fallback);
        dirtyCallback.run();
        return fallback;
    }

    /**
     * Only an existing deck with no validation errors can become active, so a deck that
     * createEmpty has just made cannot be selected.
     */
    public boolean selectActive(UUID playerId, String deckId) {
        PvpDeckProfile profile = profile(playerId, deckId).orElse(null);
        if (profile == null || !validate(profile).isEmpty()) {
            return false;
        }

        activeDeckByPlayer.put(playerId, deckId);
        dirtyCallback.run();
        return true;
    }

    /**
     * Adds an empty deck without calling validate. This is how a new, still-invalid deck gets into
     * the list. The name uses the size before adding, so a player who has only the starter deck
     * gets "Deck 2".
     */
    public Optional<PvpDeckProfile> createEmpty(UUID playerId) {
        List<PvpDeckProfile> profiles = mutableProfiles(playerId);
        if (profiles.size() >= MAX_PROFILES) {
            return Optional.empty();
        }

        int slot = profiles.size() + 1;
        PvpDeckProfile profile = new PvpDeckProfile(
                "pvp_deck_" + UUID.randomUUID().toString().substring(0, 8),
                "Deck " + slot,
                4,
                System.currentTimeMillis(),
                List.of(),
                List.of());
        profiles.add(profile);
        dirtyCallback.run();
        return Optional.of(profile.copy());
    }

    /**
     * Claims a slot and an id through createEmpty first, then fills it. save finds that id and
     * replaces the entry in place, so the limit check in save is not reached. If the source deck
     * fails validation, the placeholder is deleted again, and the list is left with the same
     * entries as before.
     */
    public Optional<PvpDeckProfile> copy(UUID playerId, String sourceId) {
        PvpDeckProfile source = profile(playerId, sourceId).orElse(null);
        if (source == null) {
            return Optional.empty();
        }

        PvpDeckProfile copy = createEmpty(playerId).orElse(null);
        if (copy == null) {
            return Optional.empty();
        }

        copy.setName(source.name() + " Copy");
        copy.setDecks(source.mainDeck(), source.sideDeck());
        Optional<PvpDeckProfile> saved = save(playerId, copy);
        if (saved.isEmpty()) {
            delete(playerId, copy.id());
        }
        return saved;
    }

    /**
     * The starter deck cannot be removed. Removing the active deck points the player back to
     * DEFAULT_DECK_ID.
     */
    public boolean delete(UUID playerId, String deckId) {
        if (PvpPresetDecks.DEFAULT_DECK_ID.equals(deckId)) {
            return false;
        }

        boolean removed = mutableProfiles(playerId).removeIf(profile -> profile.id().equals(deckId));
        if (removed) {
            if (deckId.equals(activeDeckByPlayer.get(playerId))) {
                activeDeckByPlayer.put(playerId, PvpPresetDecks.DEFAULT_DECK_ID);
            }
            dirtyCallback.run();
        }
        return removed;
    }

    /**
     * Rejects any profile that has validation errors. A known id replaces the stored entry even
     * when the list is full. An unknown id is added only while there are fewer than MAX_PROFILES
     * entries, so with 3 stored decks a new id returns empty.
     */
    public Optional<PvpDeckProfile> save(UUID playerId, PvpDeckProfile candidate) {
        List<String> errors = validate(candidate);
        if (!errors.isEmpty()) {
            return Optional.empty();
        }

        List<PvpDeckProfile> profiles = mutableProfiles(playerId);
        PvpDeckProfile saved = candidate.copy();
        // touch() runs on the stored copy, not on the candidate the caller passed in.
        saved.touch();
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).id().equals(saved.id())) {
                profiles.set(i, saved);
                dirtyCallback.run();
                return Optional.of(saved.copy());
            }
        }

        if (profiles.size() >= MAX_PROFILES) {
            return Optional.empty();
        }

        profiles.add(saved);
        dirtyCallback.run();
        return Optional.of(saved.copy());
    }

    /**
     * Returns error codes rather than throwing. A null profile gives only "missing". Otherwise the
     * result can mix size errors with per-card codes that carry a prefix.
     */
    public List<String> validate(PvpDeckProfile profile) {
        List<String> errors = new ArrayList<>();
        if (profile == null) {
            errors.add("missing");
            return errors;
        }
        if (profile.mainDeck().size() != PvpDuelRules.MAIN_DECK_SIZE) {
            errors.add("main_size");
        }
        if (profile.sideDeck().size() != PvpDuelRules.SIDE_DECK_SIZE) {
            errors.add("side_size");
        }

        // Counts are shared by both sections, so the copy limit applies to the whole deck. For
        // example, a rare card placed once in the main deck and once in the side deck counts 2,
        // which is over its limit of 1, and gives "copies:<id>".
        Map<String, Integer> counts = new HashMap<>();
        validateSection(profile.mainDeck(), true, errors, counts);
        validateSection(profile.sideDeck(), false, errors, counts);
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            CardDefinition card = BuiltinCards.find(entry.getKey()).orElse(null);
            if (card != null && entry.getValue() > PvpDuelRules.copyLimit(card)) {
                errors.add("copies:" + entry.getKey());
            }
        }
        // The same unknown or blocked id listed several times would add the same code again, so
        // duplicates are removed here.
        return errors.stream().distinct().toList();
    }

    private static void validateSection(
            List<String> deck,
            boolean mainDeck,
            List<String> errors,
            Map<String, Integer> counts) {
        for (String cardId : deck) {
            CardDefinition card = BuiltinCards.find(cardId).orElse(null);
            if (card == null) {
                errors.add("unknown:" + cardId);
                // Unknown and blocked cards are skipped before counting, so they never also
                // produce a copies error. Cards in the wrong section are still counted.
                continue;
            }
            if (!isPvpCard(card)) {
                errors.add("blocked:" + cardId);
                continue;
            }
            if (mainDeck && !isMainDeckCard(card)) {
                errors.add("main_card:" + cardId);
            } else if (!mainDeck && !isSideDeckCard(card)) {
                errors.add("side_card:" + cardId);
            }
            counts.merge(cardId, 1, Integer::sum);
        }
    }

    public List<CardDefinition> cardPool() {
        return sortedPool(PvpDeckRegistry::isPvpCard);
    }

    public List<CardDefinition> cardPool(boolean mainDeck) {
        return sortedPool(mainDeck ? PvpDeckRegistry::isMainDeckCard : PvpDeckRegistry::isSideDeckCard);
    }

    /**
     * Sorts by material cost, then sacrifice cost, then id, so the order is stable for any card
     * set.
     */
    private List<CardDefinition> sortedPool(Predicate<CardDefinition> eligibility) {
        return BuiltinCards.all().stream()
                .filter(eligibility)
                .sorted(Comparator.comparingInt((CardDefinition card) -> card.cost().materials())
                        .thenComparingInt(card -> card.cost().sacrifices())
                        .thenComparing(CardDefinition::id))
                .toList();
    }

    /**
     * Excludes boss-rarity cards, the three utility cards in isBossUtility, and cards that can
     * neither enter the board nor are items. A card with no sigils passes the sigil check, because
     * allMatch is true on an empty stream.
     */
    public static boolean isPvpCard(CardDefinition card) {
        return card != null
                && card.rarity() != CardRarity.BOSS
                && !isBossUtility(card)
                && (card.canEnterBoard() || card.type() == CardType.ITEM)
                && card.sigils().stream().allMatch(sigil -> !SigilRegistry.hasCategory(
                        sigil, SigilCategory.PVE_ONLY) && !SigilRegistry.hasCategory(sigil, SigilCategory.TOKEN));
    }

    /**
     * The chicken is kept out of the main deck here, and isSideDeckCard is where it is allowed.
     */
    public static boolean isMainDeckCard(CardDefinition card) {
        return isPvpCard(card) && card.canEnterBoard()
                && !card.id().equals(BuiltinCards.CHICKEN.id());
    }

    public static boolean isSideDeckCard(CardDefinition card) {
        return isPvpCard(card) && (card.id().equals(BuiltinCards.CHICKEN.id())
                || card.type() == CardType.ITEM);
    }

    private static boolean isBossUtility(CardDefinition card) {
        return card.id().equals(BuiltinCards.FIREBALL_BLOCK.id())
                || card.id().equals(BuiltinCards.WOOL.id())
                || card.id().equals(BuiltinCards.END_CRYSTAL.id());
    }

    /**
     * On a non-empty list, only the first stored starter deck with an older version is replaced,
     * in the same position. Raising the preset version therefore resets every player's stored
     * starter deck the next time it is read.
     */
    private List<PvpDeckProfile> mutableProfiles(UUID playerId) {
        List<PvpDeckProfile> profiles = profilesByPlayer.computeIfAbsent(
                playerId, ignored -> new ArrayList<>());
        if (profiles.isEmpty()) {
            profiles.add(defaultProfile());
            dirtyCallback.run();
            return profiles;
        }

        // Replace a stored default deck that is older than the current preset.
        PvpPresetDecks.PresetDeck preset = PvpPresetDecks.require(
                PvpPresetDecks.DEFAULT_DECK_ID);
        for (int i = 0; i < profiles.size(); i++) {
            PvpDeckProfile profile = profiles.get(i);
            if (!profile.id().equals(PvpPresetDecks.DEFAULT_DECK_ID)
                    || profile.version() >= preset.version()) {
                continue;
            }

            profiles.set(i, defaultProfile());
            dirtyCallback.run();
            break;
        }
        return profiles;
    }

    private static PvpDeckProfile defaultProfile() {
        PvpPresetDecks.PresetDeck preset = PvpPresetDecks.require(
                PvpPresetDecks.DEFAULT_DECK_ID);
        return new PvpDeckProfile(
                preset.id(),
                "Starter Deck",
                preset.version(),
                0L,
                preset.mainDeck().stream().map(CardDefinition::id).toList(),
                preset.sideDeck().stream().map(CardDefinition::id).toList());
    }
}
