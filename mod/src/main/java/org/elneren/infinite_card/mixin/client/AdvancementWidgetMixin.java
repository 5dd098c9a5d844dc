/*
 * Cancels class_456's method_2323 at its head whenever the widget's tab in field_2703 has the
 * infinite_card:run/root root; widgets on other tabs run it unchanged. It works alongside
 * AdvancementTabMixin, which draws its own route links for that same root.
 */
package org.elneren.infinite_card.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_454;
import net.minecraft.class_456;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_456.class)
public abstract class AdvancementWidgetMixin {
    /**
     * Must match INFINITE_CARD_ROOT in the tab and screen hooks, or these widgets would be
     * suppressed on a different tab from the one that gets replacement links.
     */
    private static final class_2960 INFINITE_CARD_ROOT =
            new class_2960("infinite_card", "run/root");

    @Shadow @Final private class_454 field_2703;

    @Inject(method = "method_2323", at = @At("HEAD"), cancellable = true)
    private void infiniteCard$replaceProjectedRouteLinks(class_332 context,
                                                         int x,
                                                         int y,
                                                         boolean border,
                                                         CallbackInfo ci) {
        // The root is read through field_2703.method_2307().method_688() and compared with equals,
        // so any other namespace or path leaves the call untouched.
        if (INFINITE_CARD_ROOT.equals(field_2703.method_2307().method_688())) {
            ci.cancel();
        }
    }
}
