// Stand-in for Fabric API FabricItemGroup: a builder for a mod's creative tab (ItemGroup.Builder, class_1761$class_7913).
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1761;

public final class FabricItemGroup {
    private FabricItemGroup() {
    }

    public static class_1761.class_7913 builder() {
        return new class_1761.class_7913();
    }
}
