// Stand-in for Fabric API FabricItemSettings: Item.Settings (class_1792$class_1793) with the chainable maxCount.
package net.fabricmc.fabric.api.item.v1;

import net.minecraft.class_1792;

public class FabricItemSettings extends class_1792.class_1793 {
    public FabricItemSettings maxCount(int maxCount) {
        method_7889(maxCount);
        return this;
    }
}
