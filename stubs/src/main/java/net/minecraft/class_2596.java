// Stand-in for Minecraft 1.20.1 class_2596 (class_2596): only the members the mod uses.
package net.minecraft;

public interface class_2596 {
}
