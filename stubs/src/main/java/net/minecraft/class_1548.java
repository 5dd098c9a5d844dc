// Stand-in for Minecraft 1.20.1 net.minecraft.entity.mob.CreeperEntity (class_1548): only the members the mod uses.
package net.minecraft;

public class class_1548 extends class_1588 {
    public void method_7005(int a0) { throw new UnsupportedOperationException("class_1548.method_7005"); } // setFuseSpeed
}
