// Stand-in for Minecraft 1.20.1 net.minecraft.entity.attribute.EntityAttributeModifier (class_1322): only the members the mod uses.
package net.minecraft;

public class class_1322 {
    public static enum class_1323 {
        field_6328;
    }
}
