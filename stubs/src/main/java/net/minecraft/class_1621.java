// Stand-in for Minecraft 1.20.1 net.minecraft.entity.mob.SlimeEntity (class_1621): only the members the mod uses.
package net.minecraft;

public class class_1621 extends class_1308 {
    public void method_7161(int a0, boolean a1) { throw new UnsupportedOperationException("class_1621.method_7161"); } // setSize
}
