// Stand-in for Minecraft 1.20.1 class_2382 (class_2382): only the members the mod uses.
package net.minecraft;

public class class_2382 {
    public int method_10260() { throw new UnsupportedOperationException("class_2382.method_10260"); } // getZ
    public int method_10263() { throw new UnsupportedOperationException("class_2382.method_10263"); } // getX
    public int method_10264() { throw new UnsupportedOperationException("class_2382.method_10264"); } // getY
}
