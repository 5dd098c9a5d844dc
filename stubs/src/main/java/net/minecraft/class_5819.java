// Stand-in for Minecraft 1.20.1 class_5819 (class_5819): only the members the mod uses.
package net.minecraft;

public interface class_5819 {
    default int method_43048(int a0) { throw new UnsupportedOperationException("class_5819.method_43048"); } // nextInt
    default long method_43055() { throw new UnsupportedOperationException("class_5819.method_43055"); } // nextLong
    default float method_43057() { throw new UnsupportedOperationException("class_5819.method_43057"); } // nextFloat
    default double method_43058() { throw new UnsupportedOperationException("class_5819.method_43058"); } // nextDouble
}
