// Stand-in for Minecraft 1.20.1 class_4538 (class_4538): only the members the mod uses.
package net.minecraft;

public interface class_4538 extends class_1922, class_1924 {
    default class_6880 method_23753(class_2338 a0) { throw new UnsupportedOperationException("class_4538.method_23753"); } // getBiome
    default class_5455 method_30349() { throw new UnsupportedOperationException("class_4538.method_30349"); } // getRegistryManager
    default boolean method_8608() { throw new UnsupportedOperationException("class_4538.method_8608"); } // isClient
    default int method_8624(class_2902.class_2903 a0, int a1, int a2) { throw new UnsupportedOperationException("class_4538.method_8624"); } // getTopY
}
