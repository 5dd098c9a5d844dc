// Stand-in for Minecraft 1.20.1 class_6862 (class_6862): only the members the mod uses.
package net.minecraft;

public class class_6862<T> {
}
