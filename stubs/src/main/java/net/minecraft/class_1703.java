// Stand-in for Minecraft 1.20.1 net.minecraft.screen.ScreenHandler (class_1703): only the members the mod uses.
package net.minecraft;

public class class_1703 {
    public class_2371 field_7761; // slots
    public void method_17359(class_1263 a0, int a1) { throw new UnsupportedOperationException("class_1703.method_17359"); } // checkSize
    public class_1799 method_34255() { throw new UnsupportedOperationException("class_1703.method_34255"); } // getCursorStack
    public void method_7593(int a0, int a1, class_1713 a2, class_1657 a3) { throw new UnsupportedOperationException("class_1703.method_7593"); } // onSlotClick
    public void method_7595(class_1657 a0) { throw new UnsupportedOperationException("class_1703.method_7595"); } // onClosed
    public boolean method_7597(class_1657 a0) { throw new UnsupportedOperationException("class_1703.method_7597"); } // canUse
    public class_1799 method_7601(class_1657 a0, int a1) { throw new UnsupportedOperationException("class_1703.method_7601"); } // quickMove
    public class_1735 method_7611(int a0) { throw new UnsupportedOperationException("class_1703.method_7611"); } // getSlot
    public class_1735 method_7621(class_1735 a0) { throw new UnsupportedOperationException("class_1703.method_7621"); } // addSlot
    public void method_7623() { throw new UnsupportedOperationException("class_1703.method_7623"); } // sendContentUpdates
}
