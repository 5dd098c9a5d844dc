/*
 * Each time class_310's method_1507 returns, its screen argument is passed to
 * AdventureCardPackMouseKeeper.armRestore. This pairs with CardPoolInspectMixin, which calls
 * rememberCurrentMouse when an adventure card pack in a pool view is clicked.
 */
package org.elneren.infinite_card.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.elneren.infinite_card.client.AdventureCardPackMouseKeeper;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class AdventureCardPackMouseMixin {
    @Inject(method = "method_1507", at = @At("RETURN"))
    private void infiniteCard$armPackMouseRestore(class_437 screen, CallbackInfo ci) {
        AdventureCardPackMouseKeeper.armRestore(screen);
    }
}
