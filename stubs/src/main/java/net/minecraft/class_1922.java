// Stand-in for Minecraft 1.20.1 class_1922 (class_1922): only the members the mod uses.
package net.minecraft;

public interface class_1922 {
    default class_3610 method_8316(class_2338 a0) { throw new UnsupportedOperationException("class_1922.method_8316"); } // getFluidState
    default class_2680 method_8320(class_2338 a0) { throw new UnsupportedOperationException("class_1922.method_8320"); } // getBlockState
    default class_2586 method_8321(class_2338 a0) { throw new UnsupportedOperationException("class_1922.method_8321"); } // getBlockEntity
}
