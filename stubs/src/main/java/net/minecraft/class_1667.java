// Stand-in for Minecraft 1.20.1 net.minecraft.entity.projectile.ArrowEntity (class_1667): only the members the mod uses.
package net.minecraft;

public class class_1667 extends class_1665 {
}
