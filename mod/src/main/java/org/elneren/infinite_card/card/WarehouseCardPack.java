/*
 * Pairs a pack id with a class_2487; the constructor fills a null id with a random UUID.
 */
package org.elneren.infinite_card.card;

import java.util.UUID;

import net.minecraft.class_2487;

public record WarehouseCardPack(UUID id, class_2487 packNbt) {
    public WarehouseCardPack {
        if (id == null) {
            id = UUID.randomUUID();
        }
        packNbt = packNbt == null ? new class_2487() : packNbt.method_10553();
    }
}
