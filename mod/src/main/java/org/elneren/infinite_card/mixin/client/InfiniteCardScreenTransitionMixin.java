/*
 * Client-side wrapper around class_310.method_1507. It reports the value of field_1755 before and
 * after the call to GuiTransitionCursor.
 */
package org.elneren.infinite_card.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.elneren.infinite_card.client.GuiTransitionCursor;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class InfiniteCardScreenTransitionMixin {
    /**
     * Runs at HEAD, so field_1755 still holds its old value here, and the incoming screen comes
     * from the argument.
     */
    @Inject(method = "method_1507", at = @At("HEAD"))
    private void infiniteCard$rememberTransitionCursor(class_437 screen, CallbackInfo ci) {
        class_310 client = (class_310) (Object) this;
        GuiTransitionCursor.beforeScreenChange(client, client.field_1755, screen);
    }

    /**
     * Runs at RETURN, so field_1755 now holds whatever method_1507 left there. This lets
     * afterScreenChange pair with the earlier beforeScreenChange call.
     */
    @Inject(method = "method_1507", at = @At("RETURN"))
    private void infiniteCard$restoreTransitionCursor(class_437 screen, CallbackInfo ci) {
        class_310 client = (class_310) (Object) this;
        GuiTransitionCursor.afterScreenChange(client, client.field_1755);
    }
}
