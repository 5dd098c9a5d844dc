/*
 * Captures the block state at one position, plus its block entity NBT if it has one, so it can be
 * stored and later restored. The record converts to and from an NBT compound.
 */
package org.elneren.infinite_card.expedition;

import java.util.Objects;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7871;

record ExpeditionBlockSnapshot(class_2680 state, class_2487 blockEntityNbt) {
    /**
     * state must be non-null, while blockEntityNbt may be null for blocks without a block entity.
     */
    ExpeditionBlockSnapshot {
        state = Objects.requireNonNull(state, "state");
        blockEntityNbt = blockEntityNbt == null ? null : blockEntityNbt.method_10553();
    }

    static ExpeditionBlockSnapshot capture(class_3218 world, class_2338 pos) {
        class_2586 blockEntity = world.method_8321(pos);
        return new ExpeditionBlockSnapshot(world.method_8320(pos), blockEntity == null ? null : blockEntity.method_38243());
    }

    /**
     * Writes the keys pos and state, and blockEntity only when present. fromNbt ignores pos, so
     * callers restoring a snapshot must read the position themselves.
     */
    class_2487 writeNbt(class_2338 pos) {
        class_2487 nbt = new class_2487();
        nbt.method_10566("pos", class_2512.method_10692(pos));
        nbt.method_10566("state", class_2512.method_10686(state));
        if (blockEntityNbt != null) {
            nbt.method_10566("blockEntity", blockEntityNbt.method_10553());
        }
        return nbt;
    }

    static ExpeditionBlockSnapshot fromNbt(class_2487 nbt, class_7871<class_2248> blockLookup) {
        class_2680 state = class_2512.method_10681(blockLookup, nbt.method_10562("state"));
        // Type 10 is the NBT compound tag id, so a missing or differently typed blockEntity entry
        // yields a snapshot without block entity data.
        class_2487 blockEntity = nbt.method_10573("blockEntity", 10) ? nbt.method_10562("blockEntity") : null;
        return new ExpeditionBlockSnapshot(state, blockEntity);
    }
}
