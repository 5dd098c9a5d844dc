// Stand-in for Minecraft 1.20.1 class_1702 (class_1702): only the members the mod uses.
package net.minecraft;

public class class_1702 {
    public void method_7580(int a0) { throw new UnsupportedOperationException("class_1702.method_7580"); } // setFoodLevel
    public void method_7581(float a0) { throw new UnsupportedOperationException("class_1702.method_7581"); } // setSaturationLevel
}
