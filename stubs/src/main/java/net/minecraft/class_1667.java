// Stand-in for Minecraft 1.20.1 net.minecraft.entity.projectile.ArrowEntity (class_1667): an arrow shot by a living entity
// from just below its eyes.
package net.minecraft;

public class class_1667 extends class_1665 {
    public class_1667(class_1937 world, class_1309 owner) {
        super(class_1299.ARROW, world);
        setOwner(owner);
        method_5814(owner.method_23317(), owner.method_23320() - 0.1, owner.method_23321());
    }
}
