// Stand-in for Minecraft 1.20.1 class_1275 (class_1275): only the members the mod uses.
package net.minecraft;

public interface class_1275 {
    default class_2561 method_5477() { throw new UnsupportedOperationException("class_1275.method_5477"); } // getName
}
