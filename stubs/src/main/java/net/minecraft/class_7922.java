// Stand-in for Minecraft 1.20.1 class_7922 (class_7922): only the members the mod uses.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
}
