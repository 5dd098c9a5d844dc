// Stand-in for Minecraft 1.20.1 class_2520 (class_2520): only the members the mod uses.
package net.minecraft;

public interface class_2520 {
}
