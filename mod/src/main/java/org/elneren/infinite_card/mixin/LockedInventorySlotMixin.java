/*
 * Cancels method_7593 clicks on a class_1703 handler whenever the click touches a locked stack.
 * Three stacks are tested in order: the one from method_34255, the inventory slot named by a
 * hotbar-swap button, and the clicked slot. The first locked stack found cancels the click.
 */
package org.elneren.infinite_card.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1713;

import org.elneren.infinite_card.inventory.InventoryItemLock;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1703.class)
public abstract class LockedInventorySlotMixin {

	@Inject(method = "method_7593", at = @At("HEAD"), cancellable = true)
	private void infiniteCard$lockManagedItems(
		int slotIndex,
		int button,
		class_1713 actionType,
		class_1657 player,
		CallbackInfo callbackInfo
	) {
		class_1703 handler = (class_1703) (Object) this;
		// This check comes first and covers any click or slot index, including ones the later
		// bounds checks would skip.
		if (InventoryItemLock.isLocked(handler.method_34255())) {
			callbackInfo.cancel();
			return;
		}
		// For hotbar swaps the button is the inventory slot being swapped in
		if (actionType == class_1713.field_7791
			&& button >= 0
			&& button < player.method_31548().method_5439()
			&& InventoryItemLock.isLocked(player.method_31548().method_5438(button))) {
			callbackInfo.cancel();
			return;
		}
		// A negative or too-large slotIndex skips the slot lookup, so such clicks are cancelled
		// only by the earlier checks.
		if (slotIndex >= 0
			&& slotIndex < handler.field_7761.size()
			&& InventoryItemLock.isLocked(handler.method_7611(slotIndex).method_7677())) {
			callbackInfo.cancel();
		}
	}
}
