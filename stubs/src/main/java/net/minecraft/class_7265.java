// Stand-in for Minecraft 1.20.1 class_7265 (class_7265): only the members the mod uses.
package net.minecraft;

public interface class_7265 {
    default class_243 method_19538() { throw new UnsupportedOperationException("class_7265.method_19538"); } // getPos
    default boolean method_31481() { throw new UnsupportedOperationException("class_7265.method_31481"); } // isRemoved
    default class_1937 method_37908() { throw new UnsupportedOperationException("class_7265.method_37908"); } // getWorld
}
