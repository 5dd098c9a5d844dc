// Stand-in for Minecraft 1.20.1 net.minecraft.client.item.TooltipContext (class_1836): only the members the mod uses.
package net.minecraft;

public interface class_1836 {
}
