// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.ingame.HandledScreen (class_465): only the members the mod uses.
package net.minecraft;

public class class_465 extends class_437 {
    public class_1735 field_2787; // focusedSlot
}
