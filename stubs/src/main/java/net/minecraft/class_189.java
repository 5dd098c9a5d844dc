// Stand-in for Minecraft 1.20.1 net.minecraft.advancement.AdvancementFrame (class_189): only the members the mod uses.
package net.minecraft;

public enum class_189 {
    field_1249, field_1250, field_1254;
}
