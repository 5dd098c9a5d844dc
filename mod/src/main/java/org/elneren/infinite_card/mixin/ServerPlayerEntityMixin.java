/*
 * Adds two behaviours to class_3222. At the head of method_6078, it captures the runtime
 * inventory, then fails any active expedition mission, then hands the death to the siege runtime,
 * in that order. It also intercepts method_7329 for locked stacks. Those are put back and reported
 * to the player, or dropped, or swallowed, depending on retainOwnership and the player's state.
 */
package org.elneren.infinite_card.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.elneren.infinite_card.expedition.ExpeditionRuntime;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.inventory.InventoryItemLock;
import org.elneren.infinite_card.siege.SiegeRuntime;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3222.class)
public abstract class ServerPlayerEntityMixin {

	@Inject(method = "method_6078", at = @At("HEAD"))
	private void infiniteCard$captureRuntimeInventory(class_1282 damageSource, CallbackInfo ci) {
		class_3222 player = (class_3222) (Object) this;
		// The capture runs first, before the mission and siege handlers and before the rest of
		// method_6078.
		AdventureInventoryManager.captureRuntimeInventoryBeforeDeath(player);
		ExpeditionRuntime.failActiveMission(player);
		SiegeRuntime.handlePlayerDeath(player);
	}

	@Inject(method = "method_7329", at = @At("HEAD"), cancellable = true)
	private void infiniteCard$preventLockedItemDrop(
		class_1799 stack,
		boolean throwRandomly,
		boolean retainOwnership,
		CallbackInfoReturnable<class_1542> cir
	) {
		if (!InventoryItemLock.isLocked(stack)) {
			return;
		}
		class_3222 player = (class_3222) (Object) this;
		// With retainOwnership false, a locked stack drops normally only while method_5805 is true
		// and method_6032 is above zero. Otherwise the method returns null and no entity is
		// created.
		if (!retainOwnership) {
			if (player.method_5805() && player.method_6032() > 0.0F) {
				return;
			}
			cir.setReturnValue(null);
			return;
		}
		// Put the stack back instead of dropping it
		player.method_31548().method_7394(stack);
		// The notice is a fixed English string, not looked up by language, and is sent with the
		// true flag.
		player.method_7353(class_2561.method_43470("Infinite Card items cannot be dropped."), true);
		cir.setReturnValue(null);
	}
}
