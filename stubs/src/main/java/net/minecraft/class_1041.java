// Stand-in for Minecraft 1.20.1 class_1041 (class_1041): only the members the mod uses.
package net.minecraft;

public class class_1041 {
    public int method_4480() { throw new UnsupportedOperationException("class_1041.method_4480"); } // getWidth
    public long method_4490() { throw new UnsupportedOperationException("class_1041.method_4490"); } // getHandle
    public int method_4507() { throw new UnsupportedOperationException("class_1041.method_4507"); } // getHeight
}
