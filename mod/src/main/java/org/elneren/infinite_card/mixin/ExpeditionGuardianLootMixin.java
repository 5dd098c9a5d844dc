/*
 * Changes three class_1309 methods, each at its head, for entities that this mod manages. An
 * entity counts as managed if it is a guardian or carries any of three siege tags. For such an
 * entity, method_16080 is cancelled outright, and method_27071 and method_6054 are forced to
 * return false. Any other entity falls through to the normal code.
 */
package org.elneren.infinite_card.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.elneren.infinite_card.expedition.ExpeditionEntityMarkers;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class ExpeditionGuardianLootMixin {

	@Inject(method = "method_16080", at = @At("HEAD"), cancellable = true)
	private void infiniteCard$disableAllManagedEntityDrops(class_1282 source, CallbackInfo ci) {
		class_1309 entity = (class_1309) (Object) this;
		if (isManagedLootlessEntity(entity)) {
			ci.cancel();
		}
	}

	@Inject(method = "method_27071", at = @At("HEAD"), cancellable = true)
	private void infiniteCard$disableExpeditionGuardianLoot(CallbackInfoReturnable<Boolean> cir) {
		class_1309 entity = (class_1309) (Object) this;
		if (isManagedLootlessEntity(entity)) {
			cir.setReturnValue(false);
		}
	}

	@Inject(method = "method_6054", at = @At("HEAD"), cancellable = true)
	private void infiniteCard$disableManagedEntityExperience(CallbackInfoReturnable<Boolean> cir) {
		class_1309 entity = (class_1309) (Object) this;
		if (isManagedLootlessEntity(entity)) {
			cir.setReturnValue(false);
		}
	}

	private static boolean isManagedLootlessEntity(class_1309 entity) {
		// Each tag check is an exact element match on the method_5752 collection, not a prefix
		// match. "infinite_card_siege" therefore does not cover the enemy and ally tags, which is
		// why all three are tested.
		return ExpeditionEntityMarkers.isGuardian(entity)
			|| entity.method_5752().contains("infinite_card_siege")
			|| entity.method_5752().contains("infinite_card_siege_enemy")
			|| entity.method_5752().contains("infinite_card_siege_ally");
	}
}
