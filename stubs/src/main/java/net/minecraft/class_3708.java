// Stand-in for Minecraft 1.20.1 net.minecraft.block.BarrelBlock (class_3708): faces any direction and holds a barrel
// block entity.
package net.minecraft;

public class class_3708 extends class_2248 {
    public static final class_2753 field_16320 = class_2741.field_12525; // FACING

    class_3708() {
        super(false, true, class_2498.WOOD, field_16320);
    }

    @Override
    class_2586 createBlockEntity(class_2338 pos, class_2680 state) {
        return new class_3719(pos, state);
    }
}
