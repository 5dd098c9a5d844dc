// Stand-in for Minecraft 1.20.1 class_1656 (class_1656): only the members the mod uses.
package net.minecraft;

public class class_1656 {
    public boolean field_7477; // creativeMode
}
