// Stand-in for Minecraft 1.20.1 net.minecraft.entity.passive.BatEntity (class_1420): a bat with its roosting flag.
package net.minecraft;

public class class_1420 extends class_1308 {
    private boolean roosting;

    public class_1420(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public void method_6449(boolean roost) { // setRoosting
        roosting = roost;
    }

    @Override
    public String toString() {
        String base = super.toString();
        return base.substring(0, base.length() - 1) + (roosting ? ", roosting" : "") + "]";
    }
}
