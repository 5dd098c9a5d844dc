// Stand-in for Minecraft 1.20.1 class_632 (class_632): only the members the mod uses.
package net.minecraft;

public class class_632 {
}
