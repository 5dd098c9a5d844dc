/*
 * Builds the card choices offered at the end of a run, seeded from the run seed and the final node
 * id. It draws up to three distinct cards by rarity weight from every reward-eligible builtin
 * card, then appends the run's stored collection bonus cards. rollBonusCard draws one such bonus
 * card with rare-favouring weights from the node's themed cards, taking the caller's Random so the
 * caller controls the sequence.
 */
package org.elneren.infinite_card.adventure;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardRarity;
import org.elneren.infinite_card.card.Tribe;

public final class CollectionRewardDraft {
    private static final int BASE_CHOICE_COUNT = 3;

    private CollectionRewardDraft() {
    }

    public static List<CardDefinition> create(RunState run, AdventureNode finalNode) {
        Random random = new Random(run.seed() ^ (125069748367631L * (finalNode.id() + 1L)));
        List<CardDefinition> pool = collectionPool();
        List<CardDefinition> choices = new ArrayList<>();
        while (choices.size() < BASE_CHOICE_COUNT && choices.size() < pool.size()) {
            CardDefinition card = pickWeighted(pool, random, false);
            addUnique(choices, card);
        }

        // Bonus cards are added after the three draws and skip duplicates and nulls, so the result
        // can hold more than three cards.
        for (CardDefinition bonus : run.collectionBonusCards()) {
            addUnique(choices, bonus);
        }
        return List.copyOf(choices);
    }

    public static CardDefinition rollBonusCard(AdventureNode node, Random random) {
        List<CardDefinition> themed = collectionPool().stream()
                .filter(card -> card.tribes().stream().anyMatch(tribe -> switch (node.theme()) {
                    case DESERT_TEMPLE -> tribe == Tribe.DESERT;
                    default -> tribe.name().equals(node.theme().name());
                }))
                .toList();
        // If no eligible card shares the node's theme tribe, the whole eligible pool is used
        // instead.
        List<CardDefinition> pool = themed.isEmpty() ? collectionPool() : themed;
        return pickWeighted(pool, random, true);
    }

    private static List<CardDefinition> collectionPool() {
        return BuiltinCards.all().stream()
                .filter(RewardEligibility::isRewardEligible)
                .toList();
    }

    private static CardDefinition pickWeighted(List<CardDefinition> pool, Random random, boolean preferRare) {
        int total = pool.stream().mapToInt(candidate -> weight(candidate, preferRare)).sum();
        int roll = random.nextInt(Math.max(1, total));
        for (CardDefinition card : pool) {
            roll -= weight(card, preferRare);
            if (roll < 0) {
                return card;
            }
        }
        return pool.get(pool.size() - 1);
    }

    /**
     * Normal weights are COMMON 8, UNCOMMON 4 and RARE 2; with preferRare they become 2, 6 and 8,
     * and BOSS is always 0.
     */
    private static int weight(CardDefinition card, boolean preferRare) {
        int weight = switch (card.rarity()) {
            case COMMON -> preferRare ? 2 : 8;
            case UNCOMMON -> preferRare ? 6 : 4;
            case RARE -> preferRare ? 8 : 2;
            case BOSS -> 0;
        };
        // A COMMON card costing no materials loses one more point under preferRare, 2 - 1 = 1, but
        // never drops below 1.
        if (preferRare && card.rarity() == CardRarity.COMMON && card.cost().materials() == 0) {
            weight = Math.max(1, weight - 1);
        }
        return Math.max(0, weight);
    }

    private static void addUnique(List<CardDefinition> cards, CardDefinition card) {
        if (card == null || cards.contains(card)) {
            return;
        }
        cards.add(card);
    }
}
