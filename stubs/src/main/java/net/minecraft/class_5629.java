// Stand-in for Minecraft 1.20.1 class_5629 (class_5629): only the members the mod uses.
package net.minecraft;

public interface class_5629 {
    default void method_14364(class_2596 a0) { throw new UnsupportedOperationException("class_5629.method_14364"); } // sendPacket
}
