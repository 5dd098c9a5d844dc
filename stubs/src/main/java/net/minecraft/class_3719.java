// Stand-in for Minecraft 1.20.1 net.minecraft.block.entity.BarrelBlockEntity (class_3719): only the members the mod uses.
package net.minecraft;

public class class_3719 extends class_2624 {
}
