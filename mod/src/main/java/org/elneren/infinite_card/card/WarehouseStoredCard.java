/*
 * Decoded warehouse entry; null finish becomes STANDARD, negative count becomes 0.
 */
package org.elneren.infinite_card.card;

public record WarehouseStoredCard(String cardId, CardFinish finish, int count) {
    public WarehouseStoredCard {
        finish = finish == null ? CardFinish.STANDARD : finish;
        count = Math.max(0, count);
    }
}
