// Stand-in for Minecraft 1.20.1 net.minecraft.screen.slot.SlotActionType (class_1713): only the members the mod uses.
package net.minecraft;

public enum class_1713 {
    field_7790, field_7791;
}
