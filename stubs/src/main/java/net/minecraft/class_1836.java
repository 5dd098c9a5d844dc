// Stand-in for Minecraft 1.20.1 net.minecraft.client.item.TooltipContext (class_1836): how a tooltip is being built; the mod
// only passes it through.
package net.minecraft;

public interface class_1836 {
}
