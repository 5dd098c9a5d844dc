// Stand-in for Minecraft 1.20.1 class_1945 (class_1945): only the members the mod uses.
package net.minecraft;

public interface class_1945 {
    default boolean method_8649(class_1297 a0) { throw new UnsupportedOperationException("class_1945.method_8649"); } // spawnEntity
    default boolean method_8652(class_2338 a0, class_2680 a1, int a2) { throw new UnsupportedOperationException("class_1945.method_8652"); } // setBlockState
}
