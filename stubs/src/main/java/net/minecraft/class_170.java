// Stand-in for Minecraft 1.20.1 net.minecraft.advancement.AdvancementRewards (class_170): what completing an
// advancement grants; the mod only uses "nothing".
package net.minecraft;

public class class_170 {
    public static final class_170 field_1167 = new class_170(); // NONE
}
