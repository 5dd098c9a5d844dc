// Stand-in for Minecraft 1.20.1 net.minecraft.advancement.AdvancementDisplay (class_185): only the members the mod uses.
package net.minecraft;

public class class_185 {
    public void method_816(float a0, float a1) { throw new UnsupportedOperationException("class_185.method_816"); } // setPos
}
