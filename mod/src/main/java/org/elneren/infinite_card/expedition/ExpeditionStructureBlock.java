/*
 * Pairs a structure offset with a block id; the constructor rejects a null offset and trims the
 * id, throwing when it is blank.
 */
package org.elneren.infinite_card.expedition;

import java.util.Objects;

import net.minecraft.class_2338;

public record ExpeditionStructureBlock(class_2338 offset, String blockId) {
    public ExpeditionStructureBlock {
        offset = Objects.requireNonNull(offset, "offset").method_10062();
        blockId = blockId == null ? "" : blockId.trim();
        if (blockId.isBlank()) {
            throw new IllegalArgumentException("Expedition structure block ID cannot be blank");
        }
    }
}
