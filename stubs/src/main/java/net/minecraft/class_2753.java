// Stand-in for Minecraft 1.20.1 class_2753 (class_2753): only the members the mod uses.
package net.minecraft;

public class class_2753 {
}
