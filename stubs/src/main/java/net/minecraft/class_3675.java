// Stand-in for Minecraft 1.20.1 net.minecraft.client.util.InputUtil (class_3675): the input type of a key binding.
package net.minecraft;

public class class_3675 {
    // Stand-in for InputUtil.Type (class_3675$class_307).
    public static enum class_307 {
        field_1672; // MOUSE
    }
}
