// Stand-in for Minecraft 1.20.1 class_3908 (class_3908): only the members the mod uses.
package net.minecraft;

public interface class_3908 {
}
