/*
 * Decides whether a card may be offered as a reward; a null card, BOSS rarity, BLOCK type, the
 * TOKEN sigil or any of three fixed card ids excludes it.
 */
package org.elneren.infinite_card.adventure;

import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardRarity;
import org.elneren.infinite_card.card.CardType;
import org.elneren.infinite_card.card.Sigil;

final class RewardEligibility {
    private RewardEligibility() {
    }

    static boolean isRewardEligible(CardDefinition card) {
        if (card == null) {
            return false;
        }
        return card.rarity() != CardRarity.BOSS
                && card.type() != CardType.BLOCK
                && !card.sigils().contains(Sigil.TOKEN)
                && !isBossUtility(card);
    }

    /**
     * Exact string comparisons, so an id that differs in case or spelling passes this check.
     */
    private static boolean isBossUtility(CardDefinition card) {
        return card.id().equals("fireball_block")
                || card.id().equals("wool")
                || card.id().equals("end_crystal");
    }
}
