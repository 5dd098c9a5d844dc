// Stand-in for Minecraft 1.20.1 class_4588 (class_4588): only the members the mod uses.
package net.minecraft;

public interface class_4588 {
    default class_4588 method_1336(int a0, int a1, int a2, int a3) { throw new UnsupportedOperationException("class_4588.method_1336"); } // color
    default void method_1344() { throw new UnsupportedOperationException("class_4588.method_1344"); } // next
    default class_4588 method_22913(float a0, float a1) { throw new UnsupportedOperationException("class_4588.method_22913"); } // texture
    default class_4588 method_22918(org.joml.Matrix4f a0, float a1, float a2, float a3) { throw new UnsupportedOperationException("class_4588.method_22918"); } // vertex
}
