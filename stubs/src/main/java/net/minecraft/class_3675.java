// Stand-in for Minecraft 1.20.1 net.minecraft.client.util.InputUtil (class_3675): only the members the mod uses.
package net.minecraft;

public class class_3675 {
    public static enum class_307 {
        field_1672;
    }
}
