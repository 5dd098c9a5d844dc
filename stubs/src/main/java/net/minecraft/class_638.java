// Stand-in for Minecraft 1.20.1 class_638 (class_638): only the members the mod uses.
package net.minecraft;

public class class_638 extends class_1937 {
}
