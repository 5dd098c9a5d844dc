// Stand-in for Minecraft 1.20.1 net.minecraft.block.BarrelBlock (class_3708): only the members the mod uses.
package net.minecraft;

public class class_3708 extends class_2248 {
    public static class_2753 field_16320; // FACING
}
