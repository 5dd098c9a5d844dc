// Stand-in for Minecraft 1.20.1 class_163 (class_163): only the members the mod uses.
package net.minecraft;

public class class_163 {
    public static interface class_164 {
        default void method_720(class_161 a0) { throw new UnsupportedOperationException("class_163$class_164.method_720"); } // onRootRemoved
        default void method_723(class_161 a0) { throw new UnsupportedOperationException("class_163$class_164.method_723"); } // onRootAdded
    }
}
