// Stand-in for Minecraft 1.20.1 net.minecraft.world.GameMode (class_1934): only the members the mod uses.
package net.minecraft;

public enum class_1934 {
    field_9215, field_9216, field_9219, field_9220;
    public String method_8381() { throw new UnsupportedOperationException("class_1934.method_8381"); } // getName
}
