// Stand-in for Minecraft 1.20.1 class_4068 (class_4068): only the members the mod uses.
package net.minecraft;

public interface class_4068 {
    default void method_25394(class_332 a0, int a1, int a2, float a3) { throw new UnsupportedOperationException("class_4068.method_25394"); } // render
}
