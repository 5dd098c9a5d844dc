/*
 * While PlayerStateGuard is guarding a server player, cancels method_5694 before it runs for any
 * item entity whose stack is not locked.
 */
package org.elneren.infinite_card.mixin;

import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.elneren.infinite_card.inventory.InventoryItemLock;
import org.elneren.infinite_card.inventory.PlayerStateGuard;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1542.class)
public abstract class ItemEntityMixin {

	// While a player's state is guarded, only locked items may be picked up
	@Inject(method = "method_5694", at = @At("HEAD"), cancellable = true)
	private void infiniteCard$preventForeignPickup(class_1657 player, CallbackInfo ci) {
		class_1542 item = (class_1542) (Object) this;
		// Only a class_3222 player can be blocked, and the lock is tested on the stack from
		// method_6983.
		if (player instanceof class_3222 serverPlayer
			&& PlayerStateGuard.isGuarding(serverPlayer)
			&& !InventoryItemLock.isLocked(item.method_6983())) {
			ci.cancel();
		}
	}
}
