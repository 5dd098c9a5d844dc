// Stand-in for Minecraft 1.20.1 net.minecraft.world.Heightmap (class_2902): the heightmap kind the mod asks for.
package net.minecraft;

public class class_2902 {
    public static enum class_2903 {
        field_13203; // MOTION_BLOCKING_NO_LEAVES (the stand-in worlds have no leaves or fluids: every non-air block counts)
    }
}
