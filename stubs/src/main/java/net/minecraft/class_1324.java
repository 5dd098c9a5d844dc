// Stand-in for Minecraft 1.20.1 net.minecraft.entity.attribute.EntityAttributeInstance (class_1324): only the members the mod uses.
package net.minecraft;

public class class_1324 {
    public void method_26835(class_1322 a0) { throw new UnsupportedOperationException("class_1324.method_26835"); } // addTemporaryModifier
    public void method_6192(double a0) { throw new UnsupportedOperationException("class_1324.method_6192"); } // setBaseValue
    public void method_6200(java.util.UUID a0) { throw new UnsupportedOperationException("class_1324.method_6200"); } // removeModifier
    public double method_6201() { throw new UnsupportedOperationException("class_1324.method_6201"); } // getBaseValue
}
