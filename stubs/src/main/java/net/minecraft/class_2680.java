// Stand-in for Minecraft 1.20.1 net.minecraft.block.BlockState (class_2680): only the members the mod uses.
package net.minecraft;

public class class_2680 extends class_4970$class_4971 {
}
