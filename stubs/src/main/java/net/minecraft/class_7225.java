// Stand-in for Minecraft 1.20.1 net.minecraft.registry.RegistryWrapper (class_7225): only the members the mod uses.
package net.minecraft;

public interface class_7225<T> {
    public static interface class_7226<T> extends class_7225<T>, class_7871<T> {
    }
    public static interface class_7874 {
        default class_7225.class_7226 method_46762(class_5321 a0) { throw new UnsupportedOperationException("class_7225$class_7874.method_46762"); } // getWrapperOrThrow
    }
}
