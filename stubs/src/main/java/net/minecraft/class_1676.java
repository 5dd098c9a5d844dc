// Stand-in for Minecraft 1.20.1 class_1676 (class_1676): only the members the mod uses.
package net.minecraft;

public class class_1676 extends class_1297 {
    public void method_7485(double a0, double a1, double a2, float a3, float a4) { throw new UnsupportedOperationException("class_1676.method_7485"); } // setVelocity
}
