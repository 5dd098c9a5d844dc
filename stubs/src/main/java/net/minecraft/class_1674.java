// Stand-in for Minecraft 1.20.1 net.minecraft.entity.projectile.FireballEntity (class_1674): only the members the mod uses.
package net.minecraft;

public class class_1674 extends class_1676 {
}
