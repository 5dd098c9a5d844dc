// Stand-in for Minecraft 1.20.1 net.minecraft.entity.player.PlayerInventory (class_1661): only the members the mod uses.
package net.minecraft;

public class class_1661 implements class_1263 {
    public int field_7545; // selectedSlot
    public class_1657 field_7546; // player
    public boolean method_7394(class_1799 a0) { throw new UnsupportedOperationException("class_1661.method_7394"); } // insertStack
}
