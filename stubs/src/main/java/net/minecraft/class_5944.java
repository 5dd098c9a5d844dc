// Stand-in for Minecraft 1.20.1 class_5944 (class_5944): only the members the mod uses.
package net.minecraft;

public class class_5944 {
}
