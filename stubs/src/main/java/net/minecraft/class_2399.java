// Stand-in for Minecraft 1.20.1 net.minecraft.block.LadderBlock (class_2399): faces a horizontal direction and needs a
// solid block behind it.
package net.minecraft;

public class class_2399 extends class_2248 {
    public static final class_2753 field_11253 = class_2741.HORIZONTAL_FACING; // FACING

    class_2399() {
        super(false, false, class_2498.LADDER, field_11253);
    }

    @Override
    boolean canPlaceAt(class_2680 state, class_4538 world, class_2338 pos) {
        class_2350 facing = (class_2350) state.entries.get(field_11253);
        class_2338 support = pos.method_10069(-facing.offsetX, -facing.offsetY, -facing.offsetZ);
        return world.method_8320(support).method_26212(world, support);
    }
}
