/*
 * Builds the three-card reward offer after a battle node, seeded from the run's battle seed for
 * that node so the offer is repeatable. Cards are drawn first by rarity weight, with elite
 * bonuses, from a pool of reward-eligible creatures whose tribe matches the node theme, plus bread
 * and TNT. Any slots still empty are filled uniformly from a fixed fallback list.
 */
package org.elneren.infinite_card.adventure;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardType;
import org.elneren.infinite_card.card.Tribe;

public final class BattleRewardDraft {
    private static final int REWARD_CHOICE_COUNT = 3;

    private BattleRewardDraft() {
    }

    public static List<CardDefinition> create(RunState run, AdventureNode node) {
        Random random = new Random(run.battleSeedForNode(node.id()) ^ 0xd2a7f7d4afL);
        List<CardDefinition> pool = themedPool(node.theme());
        List<CardDefinition> rewards = new ArrayList<>();
        // Stops at three distinct cards, or once as many cards as the pool holds have been taken;
        // a repeat draw is discarded and redrawn.
        while (rewards.size() < REWARD_CHOICE_COUNT && rewards.size() < pool.size()) {
            CardDefinition card = pickWeighted(pool, node, random);
            if (!rewards.contains(card)) {
                rewards.add(card);
            }
        }

        // Tops up from the fallback list with uniform draws, skipping duplicates.
        while (rewards.size() < REWARD_CHOICE_COUNT) {
            CardDefinition card = fallbackPool().get(random.nextInt(fallbackPool().size()));
            if (!rewards.contains(card)) {
                rewards.add(card);
            }
        }
        return List.copyOf(rewards);
    }

    private static CardDefinition pickWeighted(List<CardDefinition> pool, AdventureNode node, Random random) {
        int total = pool.stream().mapToInt(candidate -> weight(candidate, node)).sum();
        // A total of zero becomes 1 so nextInt accepts it; then no weight is subtracted and the
        // loop falls through to the last pool card.
        int roll = random.nextInt(Math.max(1, total));
        for (CardDefinition card : pool) {
            roll -= weight(card, node);
            if (roll < 0) {
                return card;
            }
        }
        return pool.get(pool.size() - 1);
    }

    private static int weight(CardDefinition card, AdventureNode node) {
        if (!RewardEligibility.isRewardEligible(card)) {
            return 0;
        }
        // Worked weights: a COMMON creature with a sacrifice cost on an ELITE node is 8 + 2 = 10,
        // and a RARE item card is 3 + 3 = 6 on an ELITE node and 1 + 2 = 3 otherwise; ineligible
        // cards are 0.
        int weight = switch (card.rarity()) {
            case COMMON -> 8;
            case UNCOMMON -> 4;
            case RARE -> node.type() == AdventureNodeType.ELITE ? 3 : 1;
            case BOSS -> 0;
        };
        if (card.type() == CardType.ITEM) {
            weight += node.type() == AdventureNodeType.ELITE ? 3 : 2;
        }
        if (node.type() == AdventureNodeType.ELITE && card.cost().sacrifices() > 0) {
            weight += 2;
        }
        return Math.max(0, weight);
    }

    private static List<CardDefinition> themedPool(BattleTheme theme) {
        List<CardDefinition> pool = new ArrayList<>(BuiltinCards.all().stream()
                .filter(card -> card.type() == CardType.CREATURE)
                .filter(RewardEligibility::isRewardEligible)
                .filter(card -> card.tribes().stream().anyMatch(tribe -> switch (theme) {
                    // A theme matches a tribe with the same constant name, except DESERT_TEMPLE,
                    // which matches Tribe.DESERT.
                    case DESERT_TEMPLE -> tribe == Tribe.DESERT;
                    default -> tribe.name().equals(theme.name());
                }))
                .filter(card -> card != BuiltinCards.TADPOLE)
                .toList());
        // Bread and TNT join every themed pool and are added after filtering, so the creature and
        // tribe filters do not apply to them.
        pool.add(BuiltinCards.BREAD);
        pool.add(BuiltinCards.TNT);
        return pool.isEmpty() ? fallbackPool() : List.copyOf(pool);
    }

    private static List<CardDefinition> fallbackPool() {
        return List.of(BuiltinCards.ZOMBIE, BuiltinCards.SKELETON, BuiltinCards.CREEPER, BuiltinCards.SLIME, BuiltinCards.BREAD, BuiltinCards.TNT);
    }
}
