/*
 * Records the block state and optional block entity data at one position so they can be stored in
 * a class_2487 value and read back. capture reads both from a class_3218 world. writeNbt stores
 * the position under "pos", the state under "state" and, when present, block entity data under
 * "blockEntity". fromNbt reads back only the state and block entity, so the caller must keep track
 * of the position.
 */
package org.elneren.infinite_card.siege;

import java.util.Objects;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7871;

record SiegeBlockSnapshot(class_2680 state, class_2487 blockEntityNbt) {
	SiegeBlockSnapshot {
		// A null state is rejected at construction with a "state" message.
		state = Objects.requireNonNull(state, "state");
		blockEntityNbt = blockEntityNbt == null ? null : blockEntityNbt.method_10553();
	}

	static SiegeBlockSnapshot capture(class_3218 world, class_2338 pos) {
		class_2586 blockEntity = world.method_8321(pos);
		return new SiegeBlockSnapshot(world.method_8320(pos), blockEntity == null ? null : blockEntity.method_38243());
	}

	class_2487 writeNbt(class_2338 pos) {
		class_2487 nbt = new class_2487();
		nbt.method_10566("pos", class_2512.method_10692(pos));
		nbt.method_10566("state", class_2512.method_10686(state));
		if (blockEntityNbt != null) {
			nbt.method_10566("blockEntity", blockEntityNbt.method_10553());
		}
		return nbt;
	}

	static SiegeBlockSnapshot fromNbt(class_2487 nbt, class_7871<class_2248> blockLookup) {
		class_2680 state = class_2512.method_10681(blockLookup, nbt.method_10562("state"));
		// Block entity data is read only when the "blockEntity" check passes; otherwise the
		// snapshot has none.
		class_2487 blockEntity = nbt.method_10573("blockEntity", 10) ? nbt.method_10562("blockEntity") : null;
		return new SiegeBlockSnapshot(state, blockEntity);
	}
}
