// Stand-in for Minecraft 1.20.1 net.minecraft.entity.mob.VexEntity (class_1634): a vex with its charging flag and home bounds.
package net.minecraft;

public class class_1634 extends class_1588 {
    private boolean charging;
    private class_2338 bounds;

    public class_1634(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public void method_7177(boolean isCharging) { // setCharging
        charging = isCharging;
    }

    public void method_7188(class_2338 pos) { // setBounds
        bounds = pos;
    }

    @Override
    public String toString() {
        String base = super.toString();
        return base.substring(0, base.length() - 1) + (charging ? ", charging" : "") + (bounds == null ? "" : ", bounds " + bounds) + "]";
    }
}
