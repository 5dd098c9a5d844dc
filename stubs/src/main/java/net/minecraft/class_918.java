// Stand-in for Minecraft 1.20.1 class_918 (class_918): only the members the mod uses.
package net.minecraft;

public class class_918 {
    public void method_23179(class_1799 a0, class_811 a1, boolean a2, class_4587 a3, class_4597 a4, int a5, int a6, class_1087 a7) { throw new UnsupportedOperationException("class_918.method_23179"); } // renderItem
    public class_1087 method_4019(class_1799 a0, class_1937 a1, class_1309 a2, int a3) { throw new UnsupportedOperationException("class_918.method_4019"); } // getModel
}
