// Stand-in for Minecraft 1.20.1 class_5354 (class_5354): only the members the mod uses.
package net.minecraft;

public interface class_5354 {
    default void method_5980(class_1309 a0) { throw new UnsupportedOperationException("class_5354.method_5980"); } // setTarget
}
