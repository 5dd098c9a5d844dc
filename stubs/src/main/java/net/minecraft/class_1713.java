// Stand-in for Minecraft 1.20.1 net.minecraft.screen.slot.SlotActionType (class_1713): what a click in a menu does.
package net.minecraft;

public enum class_1713 {
    field_7790, // PICKUP: take, put, merge or exchange with the cursor stack
    field_7794, // QUICK_MOVE (not in the tsv): shift-click
    field_7791, // SWAP: exchange with the hotbar slot named by the button
    field_7795; // THROW (not in the tsv): drop the slot's stack
}
