// Stand-in for Minecraft 1.20.1 net.minecraft.entity.passive.BatEntity (class_1420): only the members the mod uses.
package net.minecraft;

public class class_1420 extends class_1308 {
    public void method_6449(boolean a0) { throw new UnsupportedOperationException("class_1420.method_6449"); } // setRoosting
}
