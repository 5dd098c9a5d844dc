// Stand-in for Minecraft 1.20.1 net.minecraft.entity.EquipmentSlot (class_1304): the equipment slot the mod fills (the main hand).
package net.minecraft;

public enum class_1304 {
    field_6173; // MAINHAND
}
