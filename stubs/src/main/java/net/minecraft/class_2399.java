// Stand-in for Minecraft 1.20.1 net.minecraft.block.LadderBlock (class_2399): only the members the mod uses.
package net.minecraft;

public class class_2399 extends class_2248 {
    public static class_2753 field_11253; // FACING
}
