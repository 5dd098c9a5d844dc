// Stand-in for Minecraft 1.20.1 class_1333 (class_1333): only the members the mod uses.
package net.minecraft;

public class class_1333 {
    public void method_6226(class_1297 a0, float a1, float a2) { throw new UnsupportedOperationException("class_1333.method_6226"); } // lookAt
}
