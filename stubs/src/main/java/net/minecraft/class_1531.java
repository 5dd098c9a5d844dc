// Stand-in for Minecraft 1.20.1 net.minecraft.entity.decoration.ArmorStandEntity (class_1531): an armor stand, mostly used
// as a floating label; its flags byte (small 0x01, marker 0x10) shapes its box.
package net.minecraft;

public class class_1531 extends class_1309 {
    public static final class_2940<Byte> field_7107 = new class_2940<>(15); // ARMOR_STAND_FLAGS

    public class_1531(class_1937 world, double x, double y, double z) {
        super(class_1299.ARMOR_STAND, world);
        method_5814(x, y, z);
    }

    private int flags() {
        return method_5841().valueOr(field_7107, (byte) 0);
    }

    @Override
    public float method_17682() { // getHeight
        return (flags() & 0x10) != 0 ? 0.0F : (flags() & 0x01) != 0 ? super.method_17682() * 0.5F : super.method_17682();
    }

    @Override
    public float method_17681() { // getWidth
        return (flags() & 0x10) != 0 ? 0.0F : (flags() & 0x01) != 0 ? super.method_17681() * 0.5F : super.method_17681();
    }
}
