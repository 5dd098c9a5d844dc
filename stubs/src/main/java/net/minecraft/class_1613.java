// Stand-in for Minecraft 1.20.1 net.minecraft.entity.mob.SkeletonEntity (class_1613): only the members the mod uses.
package net.minecraft;

public class class_1613 extends class_1588 {
}
