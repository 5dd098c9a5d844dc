// Stand-in for Minecraft 1.20.1 class_2371 (class_2371): only the members the mod uses.
package net.minecraft;

public class class_2371<E> extends java.util.AbstractList<E> {
}
