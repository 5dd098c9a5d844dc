// Stand-in for Minecraft 1.20.1 net.minecraft.registry.RegistryWrapper (class_7225): read access to registries by key.
package net.minecraft;

public interface class_7225<T> {
    /** RegistryWrapper.Impl. */
    public static interface class_7226<T> extends class_7225<T>, class_7871<T> {
    }

    /** RegistryWrapper.WrapperLookup: the stand-in's lookups answer from the built-in registries (class_7923). */
    public static interface class_7874 {
        default <T> class_7225.class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registryRef) { // getWrapperOrThrow
            return class_7923.wrapper(registryRef);
        }
    }
}
