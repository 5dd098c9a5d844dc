/*
 * Restricts class_457 so that only the infinite_card:run/root tree is shown. When method_25426
 * finishes, requestProgressSync is called. method_723 is cancelled for any other root; for the run
 * root, the tab stored in field_2719 becomes field_2720. method_720 first removes the root's entry
 * from field_2719 and clears field_2720 if it pointed at that tab.
 */
package org.elneren.infinite_card.mixin.client;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_161;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_437;
import net.minecraft.class_454;
import net.minecraft.class_457;

import org.elneren.infinite_card.client.InfiniteCardRunClient;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_457.class)
public abstract class AdvancementsScreenMixin extends class_437 {
    @Unique
    private static final class_2960 INFINITE_CARD_ROOT = new class_2960("infinite_card", "run/root");

    @Shadow private Map<class_161, class_454> field_2719;
    @Shadow private class_454 field_2720;

    protected AdvancementsScreenMixin() {
        super(class_2561.method_43473());
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void infiniteCard$requestRunProgress(CallbackInfo ci) {
        // Runs after the original initialisation, so a sync request goes out each time
        // method_25426 runs.
        InfiniteCardRunClient.requestProgressSync();
    }

    @Inject(method = "method_723", at = @At("HEAD"), cancellable = true)
    private void infiniteCard$hideOtherAdvancementTabs(class_161 root, CallbackInfo ci) {
        if (!INFINITE_CARD_ROOT.equals(root.method_688())) {
            // Cancelled at HEAD, so no tab is built for other roots and the TAIL hook below never
            // runs for them.
            ci.cancel();
        }
    }

    @Inject(method = "method_723", at = @At("TAIL"))
    private void infiniteCard$selectRunTree(class_161 root, CallbackInfo ci) {
        if (INFINITE_CARD_ROOT.equals(root.method_688())) {
            // If the original body stored no tab for this root, get returns null and field_2720
            // ends up null.
            this.field_2720 = this.field_2719.get(root);
        }
    }

    @Inject(method = "method_720", at = @At("HEAD"))
    private void infiniteCard$removeReplacedRunTree(class_161 root, CallbackInfo ci) {
        // When root has no entry, removed is null; a null field_2720 then stays null, and a
        // non-null one is kept.
        class_454 removed = this.field_2719.remove(root);
        if (this.field_2720 == removed) {
            this.field_2720 = null;
        }
    }
}
