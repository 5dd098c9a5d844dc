// Stand-in for Minecraft 1.20.1 net.minecraft.entity.ItemEntity (class_1542): only the members the mod uses.
package net.minecraft;

public class class_1542 extends class_1297 {
    public void method_6979(class_1799 a0) { throw new UnsupportedOperationException("class_1542.method_6979"); } // setStack
    public void method_6982(int a0) { throw new UnsupportedOperationException("class_1542.method_6982"); } // setPickupDelay
    public class_1799 method_6983() { throw new UnsupportedOperationException("class_1542.method_6983"); } // getStack
}
