// Stand-in for Minecraft 1.20.1 net.minecraft.entity.mob.CreeperEntity (class_1548): a creeper; its fuse state is kept (-1 idle, 1 fusing).
package net.minecraft;

public class class_1548 extends class_1588 {
    private int fuseSpeed = -1;

    public class_1548(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public void method_7005(int speed) { // setFuseSpeed
        fuseSpeed = speed;
    }

    @Override
    public String toString() {
        String base = super.toString();
        return base.substring(0, base.length() - 1) + ", fuse speed " + fuseSpeed + "]";
    }
}
