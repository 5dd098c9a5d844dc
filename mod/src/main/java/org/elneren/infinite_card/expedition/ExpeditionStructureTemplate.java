/*
 * Describes a structure as a box with width, height and depth, plus a relic offset, guardian spawn
 * offsets and a block list. It turns offsets into world positions by adding an origin. The
 * constructor normalizes the values and validates them: every offset must lie inside the box,
 * using the clearance height as the vertical bound, and some block must sit at the relic offset.
 */
package org.elneren.infinite_card.expedition;

import java.util.List;
import java.util.Objects;

import net.minecraft.class_2338;

public record ExpeditionStructureTemplate(
    String id,
    int width,
    int height,
    int depth,
    int clearanceHeight,
    class_2338 relicOffset,
    List<class_2338> guardianSpawnOffsets,
    List<ExpeditionStructureBlock> blocks
) {
    public ExpeditionStructureTemplate {
        id = id == null ? "" : id.trim();
        if (id.isBlank()) {
            throw new IllegalArgumentException("Expedition structure template ID cannot be blank");
        }
        width = Math.max(1, width);
        height = Math.max(1, height);
        depth = Math.max(1, depth);
        // Clearance never falls below height; a height of 4 with a clearance of 2 becomes 4.
        clearanceHeight = Math.max(height, clearanceHeight);
        relicOffset = Objects.requireNonNull(relicOffset, "relicOffset").method_10062();
        guardianSpawnOffsets = guardianSpawnOffsets == null
            ? List.of()
            : guardianSpawnOffsets.stream().map(class_2338::method_10062).toList();
        blocks = blocks == null ? List.of() : List.copyOf(blocks);

        // The vertical bound is clearanceHeight rather than height; with height 3 and clearance 5,
        // an offset at y 4 passes.
        requireInside(relicOffset, width, clearanceHeight, depth, "relic");
        for (class_2338 offset : guardianSpawnOffsets) {
            requireInside(offset, width, clearanceHeight, depth, "guardian spawn");
        }
        for (ExpeditionStructureBlock block : blocks) {
            requireInside(block.offset(), width, clearanceHeight, depth, "block");
        }
        // The lambda needs an effectively final local, and relicOffset is reassigned earlier in
        // this constructor.
        class_2338 finalRelicOffset = relicOffset;
        boolean hasRelicBlock = blocks.stream().anyMatch(structureBlock -> structureBlock.offset().equals(finalRelicOffset));
        if (!hasRelicBlock) {
            throw new IllegalArgumentException("Expedition structure " + id + " has no block at its relic offset");
        }
    }

    public class_2338 relicPos(class_2338 origin) {
        return origin.method_10081(relicOffset);
    }

    public List<class_2338> guardianSpawnPositions(class_2338 origin) {
        return guardianSpawnOffsets.stream()
            .map(origin::method_10081)
            .map(class_2338::method_10062)
            .toList();
    }

    /**
     * Bounds are half-open on each axis: with a size of 5, coordinates 0 through 4 pass and 5
     * throws.
     */
    private static void requireInside(class_2338 offset, int width, int height, int depth, String role) {
        if (offset.method_10263() < 0 || offset.method_10263() >= width
            || offset.method_10264() < 0 || offset.method_10264() >= height
            || offset.method_10260() < 0 || offset.method_10260() >= depth) {
            throw new IllegalArgumentException("Expedition structure " + role + " lies outside its bounds: " + offset);
        }
    }
}
