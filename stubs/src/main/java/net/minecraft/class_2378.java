// Stand-in for Minecraft 1.20.1 net.minecraft.registry.Registry (class_2378): only the members the mod uses.
package net.minecraft;

public interface class_2378<T> {
    default class_2960 method_10221(Object a0) { throw new UnsupportedOperationException("class_2378.method_10221"); } // getId
    default Object method_10223(class_2960 a0) { throw new UnsupportedOperationException("class_2378.method_10223"); } // get
    public static Object method_10230(class_2378 a0, class_2960 a1, Object a2) { throw new UnsupportedOperationException("class_2378.method_10230"); } // register
    default java.util.Optional method_17966(class_2960 a0) { throw new UnsupportedOperationException("class_2378.method_17966"); } // getOrEmpty
}
