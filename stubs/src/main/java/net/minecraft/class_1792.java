// Stand-in for Minecraft 1.20.1 net.minecraft.item.Item (class_1792): only the members the mod uses.
package net.minecraft;

public class class_1792 {
    public class_1271 method_7836(class_1937 a0, class_1657 a1, class_1268 a2) { throw new UnsupportedOperationException("class_1792.method_7836"); } // use
    public void method_7851(class_1799 a0, class_1937 a1, java.util.List a2, class_1836 a3) { throw new UnsupportedOperationException("class_1792.method_7851"); } // appendTooltip
    public class_1799 method_7854() { throw new UnsupportedOperationException("class_1792.method_7854"); } // getDefaultStack
    public void method_7888(class_1799 a0, class_1937 a1, class_1297 a2, int a3, boolean a4) { throw new UnsupportedOperationException("class_1792.method_7888"); } // inventoryTick
    public static class class_1793 {
    }
}
