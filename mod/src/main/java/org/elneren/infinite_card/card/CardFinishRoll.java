/*
 * Rolls a collector finish for a card from one draw in 0–99, falling back to standard when the
 * random source is null or the rolled finish cannot be used for that card.
 */
package org.elneren.infinite_card.card;

import java.util.Random;

public final class CardFinishRoll {
	private static final int DIAMOND_PRISM_FACET_PERCENT = 1;
	private static final int GOLD_HOLO_PERCENT = 5;
	private static final int IRON_PERCENT = 20;

	private CardFinishRoll() {
	}

	public static CardFinish rollCollectorFinish(String cardId, Random random) {
		if (random == null) {
			return CardFinish.STANDARD;
		}

		int roll = random.nextInt(100);
		CardFinish finish;
		// Bands are cumulative: roll 0 gives the facet prism, 1–5 gold holo, 6–25 iron, 26–99
		// standard.
		if (roll < DIAMOND_PRISM_FACET_PERCENT) {
			finish = CardFinish.DIAMOND_PRISM_FACET;
		} else if (roll < DIAMOND_PRISM_FACET_PERCENT + GOLD_HOLO_PERCENT) {
			finish = CardFinish.GOLD_HOLO;
		} else if (roll < DIAMOND_PRISM_FACET_PERCENT + GOLD_HOLO_PERCENT + IRON_PERCENT) {
			finish = CardFinish.IRON;
		} else {
			finish = CardFinish.STANDARD;
		}

		// Given the enum values, all three rolled finishes are normal drops with no allow-list, so
		// they pass this guard for any card id.
		return finish.isNormalDrop() && finish.supports(cardId) ? finish : CardFinish.STANDARD;
	}
}
