// Stand-in for Minecraft 1.20.1 class_2940 (class_2940): only the members the mod uses.
package net.minecraft;

public class class_2940<T> {
}
