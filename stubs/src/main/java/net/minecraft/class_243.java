// Stand-in for Minecraft 1.20.1 net.minecraft.util.math.Vec3d (class_243): only the members the mod uses.
package net.minecraft;

public class class_243 implements class_2374 {
    public double field_1350; // z
    public double field_1351; // y
    public double field_1352; // x
    public static class_243 field_1353; // ZERO
    public class_243 method_1019(class_243 a0) { throw new UnsupportedOperationException("class_243.method_1019"); } // add
    public class_243 method_1020(class_243 a0) { throw new UnsupportedOperationException("class_243.method_1020"); } // subtract
    public class_243 method_1021(double a0) { throw new UnsupportedOperationException("class_243.method_1021"); } // multiply
    public double method_1025(class_243 a0) { throw new UnsupportedOperationException("class_243.method_1025"); } // squaredDistanceTo
    public double method_1026(class_243 a0) { throw new UnsupportedOperationException("class_243.method_1026"); } // dotProduct
    public double method_1027() { throw new UnsupportedOperationException("class_243.method_1027"); } // lengthSquared
    public class_243 method_1029() { throw new UnsupportedOperationException("class_243.method_1029"); } // normalize
    public class_243 method_1031(double a0, double a1, double a2) { throw new UnsupportedOperationException("class_243.method_1031"); } // add
    public double method_1033() { throw new UnsupportedOperationException("class_243.method_1033"); } // length
    public class_243 method_18805(double a0, double a1, double a2) { throw new UnsupportedOperationException("class_243.method_18805"); } // multiply
    public static class_243 method_24953(class_2382 a0) { throw new UnsupportedOperationException("class_243.method_24953"); } // ofCenter
}
