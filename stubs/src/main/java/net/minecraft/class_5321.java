// Stand-in for Minecraft 1.20.1 net.minecraft.registry.RegistryKey (class_5321): only the members the mod uses.
package net.minecraft;

public class class_5321<T> {
    public class_2960 method_29177() { throw new UnsupportedOperationException("class_5321.method_29177"); } // getValue
    public static class_5321 method_29179(class_5321 a0, class_2960 a1) { throw new UnsupportedOperationException("class_5321.method_29179"); } // of
}
