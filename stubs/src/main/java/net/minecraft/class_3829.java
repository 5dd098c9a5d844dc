// Stand-in for Minecraft 1.20.1 class_3829 (class_3829): only the members the mod uses.
package net.minecraft;

public interface class_3829 {
    default void method_5448() { throw new UnsupportedOperationException("class_3829.method_5448"); } // clear
}
