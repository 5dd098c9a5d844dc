// Stand-in for Minecraft 1.20.1 class_1291 (class_1291): only the members the mod uses.
package net.minecraft;

public class class_1291 {
}
