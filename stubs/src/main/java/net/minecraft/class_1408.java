// Stand-in for Minecraft 1.20.1 class_1408 (class_1408): only the members the mod uses.
package net.minecraft;

public class class_1408 {
    public boolean method_6335(class_1297 a0, double a1) { throw new UnsupportedOperationException("class_1408.method_6335"); } // startMovingTo
    public boolean method_6337(double a0, double a1, double a2, double a3) { throw new UnsupportedOperationException("class_1408.method_6337"); } // startMovingTo
    public void method_6340() { throw new UnsupportedOperationException("class_1408.method_6340"); } // stop
}
