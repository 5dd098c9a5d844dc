/*
 * Hooks the class_465 click handler method_25402 so that clicks on the slot in field_2787 are
 * sorted by button and by boolean flags in the stack's tag. Middle clicks on stacks flagged
 * InfiniteCardWarehouseView or InfiniteCardPackCardView are consumed. Left or right clicks on
 * InfiniteCardPoolView stacks take one of two paths. For ADVENTURE_CARD_PACK the mouse position is
 * recorded through AdventureCardPackMouseKeeper and the click continues. For other stacks,
 * CardInspectClient.openStack is tried, and the click is consumed if it succeeds.
 */
package org.elneren.infinite_card.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.elneren.infinite_card.ModItems;
import org.elneren.infinite_card.client.AdventureCardPackMouseKeeper;
import org.elneren.infinite_card.client.inspect.CardInspectClient;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public abstract class CardPoolInspectMixin extends class_437 {
    @Shadow protected class_1735 field_2787;

    /**
     * Exists only to satisfy the class_437 superclass constructor; the mixin is never constructed
     * on its own.
     */
    protected CardPoolInspectMixin() {
        super(class_2561.method_43473());
    }

    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    private void infiniteCard$inspectCardPoolStack(double mouseX,
                                                   double mouseY,
                                                   int button,
                                                   CallbackInfoReturnable<Boolean> cir) {
        // With no slot in field_2787 there is nothing to inspect, so the click goes to the
        // original handler.
        if (this.field_2787 == null) {
            return;
        }

        class_1799 stack = this.field_2787.method_7677();
        // Empty stacks and stacks without a tag cannot carry any of the view flags checked below,
        // so they are left alone.
        if (stack.method_7960() || stack.method_7969() == null) {
            return;
        }

        // Middle click
        if (button == 2) {
            if (stack.method_7969().method_10577("InfiniteCardWarehouseView")
                    || stack.method_7969().method_10577("InfiniteCardPackCardView")) {
                // Setting the return value to true cancels the original handler and reports the
                // click as handled; middle clicks on stacks without these flags proceed normally.
                cir.setReturnValue(true);
            }
            return;
        }

        // Left or right click
        if (button != 0 && button != 1) {
            return;
        }
        if (!stack.method_7969().method_10577("InfiniteCardPoolView")) {
            return;
        }

        if (stack.method_31574(ModItems.ADVENTURE_CARD_PACK)) {
            // The pack click is not consumed: the mouse is remembered and the original handler
            // still runs.
            AdventureCardPackMouseKeeper.rememberCurrentMouse();
            return;
        }

        // When openStack returns false, the click is left to the original handler.
        if (CardInspectClient.openStack(stack)) {
            cir.setReturnValue(true);
        }
    }
}
