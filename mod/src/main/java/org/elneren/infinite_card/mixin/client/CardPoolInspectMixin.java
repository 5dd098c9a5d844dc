/*
 * Client-side hook on mouse handling in class_465 that runs before the original method.
 * Middle-button clicks on the stack in the shadowed field_2787 either go to the card inspector or
 * are swallowed. All other clicks fall through untouched.
 */
package org.elneren.infinite_card.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.elneren.infinite_card.client.inspect.CardInspectClient;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public abstract class CardPoolInspectMixin extends class_437 {
    @Shadow
    protected class_1735 field_2787;

    protected CardPoolInspectMixin() {
        super(class_2561.method_43473());
    }

    /**
     * Runs at HEAD. Setting the return value to true cancels the original method. A plain return
     * leaves the original behaviour in place, and this holds for a null field_2787 or an empty
     * stack.
     */
    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    private void infiniteCard$inspectCardPoolStack(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        if (this.field_2787 == null) {
            return;
        }

        class_1799 stack = this.field_2787.method_7677();
        if (stack.method_7960()) {
            return;
        }

        class_2487 nbt = stack.method_7969();
        // Stacks tagged InfiniteCardPackCardView still consume the middle click, but they never
        // reach the inspector.
        if (button == 2 && nbt != null && nbt.method_10577("InfiniteCardPackCardView")) {
            cir.setReturnValue(true);
            return;
        }

        // The click is consumed only when openStack reports success. Otherwise the original
        // handler still runs.
        if (button == 2) {
            if (CardInspectClient.openStack(stack)) {
                cir.setReturnValue(true);
            }
            return;
        }

        if (button == 1 && nbt != null && nbt.method_10577("InfiniteCardWarehouseIdentitySelection")) {
            return;
        }
    }
}
