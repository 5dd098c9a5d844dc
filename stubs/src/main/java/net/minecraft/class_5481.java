// Stand-in for Minecraft 1.20.1 net.minecraft.text.OrderedText (class_5481): only the members the mod uses.
package net.minecraft;

public interface class_5481 {
}
