// Stand-in for Minecraft 1.20.1 class_3244 (class_3244): only the members the mod uses.
package net.minecraft;

public class class_3244 {
    public class_3222 field_14140; // player
}
