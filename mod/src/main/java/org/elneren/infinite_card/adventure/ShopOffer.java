/*
 * One shop listing, a card with its price, found and removed by id.
 */
package org.elneren.infinite_card.adventure;

import org.elneren.infinite_card.card.CardDefinition;

public record ShopOffer(int id, CardDefinition card, int price) {
}
