/*
 * Exposes setters that write class_312's field_1795 and field_1794 directly through Mixin
 * accessors; callers cast a class_312 instance to MouseAccessor to use them.
 */
package org.elneren.infinite_card.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public interface MouseAccessor {
    @Accessor("field_1795")
    void infiniteCard$setX(double x);

    @Accessor("field_1794")
    void infiniteCard$setY(double y);
}
