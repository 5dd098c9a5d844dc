// Stand-in for Minecraft 1.20.1 class_1935 (class_1935): only the members the mod uses.
package net.minecraft;

public interface class_1935 {
    default class_1792 method_8389() { throw new UnsupportedOperationException("class_1935.method_8389"); } // asItem
}
