// Stand-in for Minecraft 1.20.1 net.minecraft.entity.mob.SlimeEntity (class_1621): a slime or magma cube; its size sets its
// box (0.52 per size) and its max health (size squared).
package net.minecraft;

public class class_1621 extends class_1308 {
    private int size = 1;

    public class_1621(class_1299<?> type, class_1937 world) {
        super(type, world);
        method_7161(1, true);
    }

    /** setSize: clamped to 1..127; heal fills health up to the new maximum. */
    public void method_7161(int newSize, boolean heal) {
        size = Math.max(1, Math.min(127, newSize));
        method_5996(class_5134.field_23716).method_6192(size * size);
        if (heal) method_6033(method_6063());
    }

    @Override
    public float method_17682() { // getHeight
        return 0.52F * size;
    }

    @Override
    public float method_17681() { // getWidth
        return 0.52F * size;
    }
}
