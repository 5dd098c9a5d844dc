// Stand-in for Minecraft 1.20.1 net.minecraft.util.Hand (class_1268): the hand the mod names (the main hand).
package net.minecraft;

public enum class_1268 {
    field_5808; // MAIN_HAND
}
