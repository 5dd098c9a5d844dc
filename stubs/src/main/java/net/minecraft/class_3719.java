// Stand-in for Minecraft 1.20.1 net.minecraft.block.entity.BarrelBlockEntity (class_3719): a 27-slot container.
package net.minecraft;

public class class_3719 extends class_2624 {
    class_3719(class_2338 pos, class_2680 state) {
        super(pos, state, 27);
    }
}
