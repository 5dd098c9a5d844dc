// Stand-in for Minecraft 1.20.1 net.minecraft.entity.EquipmentSlot (class_1304): only the members the mod uses.
package net.minecraft;

public enum class_1304 {
    field_6173;
}
