// Stand-in for Minecraft 1.20.1 net.minecraft.state.property.Properties (class_2741): only the members the mod uses.
package net.minecraft;

public class class_2741 {
    public static class_2753 field_12525; // FACING
}
