/*
 * Rarity tiers; CardStackData picks the name colour from them, with RARE and BOSS sharing one
 * colour.
 */
package org.elneren.infinite_card.card;

public enum CardRarity {
	COMMON,
	UNCOMMON,
	RARE,
	BOSS
}
