/*
 * Intercepts class_3222's method_7329 at its head for stacks that InventoryItemLock marks as
 * locked, but only when retainOwnership is true. The stack goes back into the player's
 * method_31548 inventory through method_7394, a fixed message is sent with the flag true, and null
 * becomes the return value in place of a class_1542.
 */
package org.elneren.infinite_card.mixin;

import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.elneren.infinite_card.inventory.InventoryItemLock;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3222.class)
public abstract class ServerPlayerEntityMixin {
    @Inject(method = "method_7329", at = @At("HEAD"), cancellable = true)
    private void infiniteCard$preventLockedItemDrop(class_1799 stack,
                                                    boolean throwRandomly,
                                                    boolean retainOwnership,
                                                    CallbackInfoReturnable<class_1542> cir) {
        // Calls with retainOwnership false, or with an unlocked stack, fall through to the
        // original method untouched.
        if (!retainOwnership || !InventoryItemLock.isLocked(stack)) {
            return;
        }
        class_3222 player = (class_3222)(Object)this;
        player.method_31548().method_7394(stack);
        player.method_7353(class_2561.method_43470("Infinite Card items cannot be dropped."), true);
        // Setting the return value cancels the original body, so no class_1542 is produced for the
        // locked stack.
        cir.setReturnValue(null);
    }
}
