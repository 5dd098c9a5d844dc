/*
 * Card kinds; only CREATURE and BLOCK can enter the board, and they need positive health.
 */
package org.elneren.infinite_card.card;

public enum CardType {
	CREATURE,
	BLOCK,
	ITEM,
	EQUIPMENT,
	RELIC
}
