// Stand-in for Minecraft 1.20.1 net.minecraft.entity.mob.HostileEntity (class_1588): only the members the mod uses.
package net.minecraft;

public class class_1588 extends class_1308 {
}
