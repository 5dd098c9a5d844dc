/*
 * Reshapes an enemy's starting deck for a battle affix, and says which affix pays bonus gold and
 * which cards a horde puts first. adjustEnemyDeck may append cheap creatures chosen by
 * lowCostThemeCards; for HORDE it then re-sorts the whole deck with hordeDeck. The picks come from
 * a Random seeded with the caller's seed, so the same seed, theme and card pool give the same
 * cards. HORDE and RICH_VEIN XOR the seed with a constant, so they draw from a different random
 * stream than REINFORCEMENTS. The class holds no state.
 */
package org.elneren.infinite_card.battle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.elneren.infinite_card.adventure.BattleTheme;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardRarity;
import org.elneren.infinite_card.card.CardType;
import org.elneren.infinite_card.card.Sigil;
import org.elneren.infinite_card.card.Tribe;

public final class BattleAffixRules {
    private BattleAffixRules() {
    }

    public static List<CardDefinition> adjustEnemyDeck(BattleAffix affix, BattleTheme theme, int depth, long seed, List<CardDefinition> baseDeck) {
        // Works on a copy, so baseDeck is never modified. The result is returned through
        // List.copyOf, so callers get an unmodifiable list, and that call rejects null elements.
        List<CardDefinition> adjusted = new ArrayList<>(baseDeck);
        switch (affix) {
            case NONE -> {
            }
            case HORDE -> {
                adjusted.addAll(lowCostThemeCards(theme, seed ^ 0xB00B1E5L, 2));
                // The sort runs after the extra cards are added, so they land in priority order
                // along with the base cards.
                adjusted = hordeDeck(adjusted);
            }
            case REINFORCEMENTS -> adjusted.addAll(lowCostThemeCards(theme, seed, 2));
            case RICH_VEIN -> {
                // RICH_VEIN adds one card only from depth 3 on; shallower battles keep the base
                // deck as is.
                if (depth >= 3) {
                    adjusted.addAll(lowCostThemeCards(theme, seed ^ 0x51C0FFEEDEL, 1));
                }
            }
        }
        return List.copyOf(adjusted);
    }

    public static boolean grantsBonusGold(BattleAffix affix) {
        return affix == BattleAffix.REINFORCEMENTS;
    }

    /**
     * True for priority 0 or 1: non-token creatures that need no sacrifices and at most two
     * materials, of any rarity.
     */
    public static boolean isHordePriority(CardDefinition card) {
        return hordePriority(card) <= 1;
    }

    private static List<CardDefinition> hordeDeck(List<CardDefinition> cards) {
        List<CardDefinition> adjusted = new ArrayList<>(cards);
        // Lower priority comes first and ties are broken by card id, so the deck order does not
        // depend on the input order unless two cards share an id.
        adjusted.sort(Comparator
            .comparingInt((CardDefinition card) -> hordePriority(card))
            .thenComparing(CardDefinition::id));
        return adjusted;
    }

    /**
     * Ranks a card from 0 (first) to 3. A common creature with no sacrifices and 1 material gets
     * 0. The same creature at another rarity, or costing 2 materials, gets 1. Any sacrifice cost,
     * or more than 2 materials, gets 2. Non-creatures and TOKEN cards get 3.
     */
    private static int hordePriority(CardDefinition card) {
        if (card.type() != CardType.CREATURE || card.sigils().contains(Sigil.TOKEN)) {
            return 3;
        }
        if (card.cost().sacrifices() == 0
            && card.cost().materials() <= 1
            && card.rarity() == CardRarity.COMMON) {
            return 0;
        }
        if (card.cost().sacrifices() == 0 && card.cost().materials() <= 2) {
            return 1;
        }
        return 2;
    }

    /**
     * Draws count cards with replacement, so the same card can appear more than once. Candidates
     * are sorted by id before the draw, so a given seed picks the same cards whatever order
     * BuiltinCards returns them in.
     */
    private static List<CardDefinition> lowCostThemeCards(BattleTheme theme, long seed, int count) {
        List<CardDefinition> candidates = BuiltinCards.all().stream()
            .filter(card -> card.type() == CardType.CREATURE)
            .filter(card -> card.rarity() == CardRarity.COMMON)
            .filter(card -> card.cost().sacrifices() == 0)
            .filter(card -> card.cost().materials() <= 2)
            .filter(card -> !card.sigils().contains(Sigil.TOKEN))
            .filter(card -> matchesTheme(card, theme))
            .sorted(Comparator.comparing(CardDefinition::id))
            .toList();
        // When no card fits the theme, the same filters run again without the theme check. If that
        // list is empty too, the loop adds nothing and an empty list is returned.
        if (candidates.isEmpty()) {
            candidates = BuiltinCards.all().stream()
                .filter(card -> card.type() == CardType.CREATURE)
                .filter(card -> card.rarity() == CardRarity.COMMON)
                .filter(card -> card.cost().sacrifices() == 0)
                .filter(card -> card.cost().materials() <= 2)
                .filter(card -> !card.sigils().contains(Sigil.TOKEN))
                .sorted(Comparator.comparing(CardDefinition::id))
                .toList();
        }
        Random random = new Random(seed);
        List<CardDefinition> result = new ArrayList<>();
        for (int i = 0; i < count && !candidates.isEmpty(); i++) {
            result.add(candidates.get(random.nextInt(candidates.size())));
        }
        return result;
    }

    /**
     * A card matches when any of its tribes has the same enum name as the theme; DESERT_TEMPLE
     * also accepts the DESERT tribe. A card with no tribes never matches.
     */
    private static boolean matchesTheme(CardDefinition card, BattleTheme theme) {
        for (Tribe tribe : card.tribes()) {
            if (theme == BattleTheme.DESERT_TEMPLE && tribe == Tribe.DESERT) {
                return true;
            }
            if (tribe.name().equals(theme.name())) {
                return true;
            }
        }
        return false;
    }
}
