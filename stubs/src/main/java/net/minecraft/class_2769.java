// Stand-in for Minecraft 1.20.1 class_2769 (class_2769): only the members the mod uses.
package net.minecraft;

public class class_2769<T extends Comparable<T>> {
}
