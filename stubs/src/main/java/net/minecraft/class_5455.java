// Stand-in for Minecraft 1.20.1 class_5455 (class_5455): only the members the mod uses.
package net.minecraft;

public interface class_5455 {
}
