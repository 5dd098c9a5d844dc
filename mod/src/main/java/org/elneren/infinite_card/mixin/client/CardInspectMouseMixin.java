/*
 * Hooks class_312's method_1601 at its head. A press of button 2 with action 1 in the client's
 * method_22683().method_4490() window tries CardInspectClient.openHeldStack, and the original
 * handling is cancelled only if that returns true.
 */
package org.elneren.infinite_card.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.elneren.infinite_card.client.inspect.CardInspectClient;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public abstract class CardInspectMouseMixin {
    @Inject(method = "method_1601", at = @At("HEAD"), cancellable = true)
    private void infiniteCard$openHeldCardInspect(long window, int button, int action, int mods,
                                                  CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // Only acts while client.field_1755 is null and field_1724 is set; otherwise every event
        // goes to the original handler.
        if (client.field_1755 != null || client.field_1724 == null) {
            return;
        }
        // Middle button press in the game window.
        if (window != client.method_22683().method_4490()
                || button != 2
                || action != 1) {
            return;
        }
        // When openHeldStack returns false, the click proceeds to the original handler as usual.
        if (CardInspectClient.openHeldStack()) {
            ci.cancel();
        }
    }
}
