/*
 * Marks item stacks with a boolean tag, creating tag data if needed, and treats stacks with no tag
 * data or no tag as unlocked.
 */
package org.elneren.infinite_card.inventory;

import net.minecraft.class_1799;
import net.minecraft.class_2487;

public final class InventoryItemLock {
	public static final String LOCK_KEY = "InfiniteCardInventoryLocked";

	private InventoryItemLock() {
	}

	public static class_1799 lock(class_1799 stack) {
		stack.method_7948().method_10556(LOCK_KEY, true);
		return stack;
	}

	public static boolean isLocked(class_1799 stack) {
		class_2487 nbt = stack.method_7969();
		return nbt != null && nbt.method_10577(LOCK_KEY);
	}
}
