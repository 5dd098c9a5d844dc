// Stand-in for Minecraft 1.20.1 net.minecraft.client.Mouse (class_312): only the members the mod uses.
package net.minecraft;

public class class_312 {
    public double field_1794; // y
    public double field_1795; // x
    public void method_1601(long a0, int a1, int a2, int a3) { throw new UnsupportedOperationException("class_312.method_1601"); } // onMouseButton
    public double method_1603() { throw new UnsupportedOperationException("class_312.method_1603"); } // getX
    public double method_1604() { throw new UnsupportedOperationException("class_312.method_1604"); } // getY
}
