// Stand-in for Minecraft 1.20.1 net.minecraft.screen.slot.Slot (class_1735): only the members the mod uses.
package net.minecraft;

public class class_1735 {
    public boolean method_7674(class_1657 a0) { throw new UnsupportedOperationException("class_1735.method_7674"); } // canTakeItems
    public class_1799 method_7677() { throw new UnsupportedOperationException("class_1735.method_7677"); } // getStack
    public boolean method_7680(class_1799 a0) { throw new UnsupportedOperationException("class_1735.method_7680"); } // canInsert
}
