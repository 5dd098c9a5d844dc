// Stand-in for Minecraft 1.20.1 net.minecraft.entity.decoration.ArmorStandEntity (class_1531): only the members the mod uses.
package net.minecraft;

public class class_1531 extends class_1309 {
    public static class_2940 field_7107; // ARMOR_STAND_FLAGS
}
