// Stand-in for Minecraft 1.20.1 net.minecraft.advancement.AdvancementRewards (class_170): only the members the mod uses.
package net.minecraft;

public class class_170 {
    public static class_170 field_1167; // NONE
}
