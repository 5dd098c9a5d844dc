// Stand-in for Minecraft 1.20.1 class_746 (class_746): only the members the mod uses.
package net.minecraft;

public class class_746 extends class_1657 {
}
