// Stand-in for Minecraft 1.20.1 net.minecraft.entity.mob.VexEntity (class_1634): only the members the mod uses.
package net.minecraft;

public class class_1634 extends class_1588 {
    public void method_7177(boolean a0) { throw new UnsupportedOperationException("class_1634.method_7177"); } // setCharging
    public void method_7188(class_2338 a0) { throw new UnsupportedOperationException("class_1634.method_7188"); } // setBounds
}
