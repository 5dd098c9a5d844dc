// Stand-in for Minecraft 1.20.1 net.minecraft.world.Heightmap (class_2902): only the members the mod uses.
package net.minecraft;

public class class_2902 {
    public static enum class_2903 {
        field_13203;
    }
}
