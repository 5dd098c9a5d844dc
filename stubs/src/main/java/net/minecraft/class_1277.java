// Stand-in for Minecraft 1.20.1 net.minecraft.inventory.SimpleInventory (class_1277): only the members the mod uses.
package net.minecraft;

public class class_1277 implements class_1263 {
}
