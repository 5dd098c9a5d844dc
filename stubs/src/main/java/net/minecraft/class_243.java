// Stand-in for Minecraft 1.20.1 net.minecraft.util.math.Vec3d (class_243): an immutable double vector.
package net.minecraft;

public class class_243 implements class_2374 {
    public static final class_243 field_1353 = new class_243(0.0, 0.0, 0.0); // ZERO
    public final double field_1352; // x
    public final double field_1351; // y
    public final double field_1350; // z

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    public static class_243 method_24953(class_2382 vec) { // ofCenter
        return new class_243(vec.method_10263() + 0.5, vec.method_10264() + 0.5, vec.method_10260() + 0.5);
    }

    public class_243 method_1019(class_243 vec) { // add
        return method_1031(vec.field_1352, vec.field_1351, vec.field_1350);
    }

    public class_243 method_1031(double x, double y, double z) { // add
        return new class_243(field_1352 + x, field_1351 + y, field_1350 + z);
    }

    public class_243 method_1020(class_243 vec) { // subtract
        return method_1031(-vec.field_1352, -vec.field_1351, -vec.field_1350);
    }

    public class_243 method_1021(double value) { // multiply
        return method_18805(value, value, value);
    }

    public class_243 method_18805(double x, double y, double z) { // multiply
        return new class_243(field_1352 * x, field_1351 * y, field_1350 * z);
    }

    public double method_1025(class_243 vec) { // squaredDistanceTo
        return method_1020(vec).method_1027();
    }

    public double method_1026(class_243 vec) { // dotProduct
        return field_1352 * vec.field_1352 + field_1351 * vec.field_1351 + field_1350 * vec.field_1350;
    }

    public double method_1027() { // lengthSquared
        return method_1026(this);
    }

    public double method_1033() { // length
        return Math.sqrt(method_1027());
    }

    public class_243 method_1029() { // normalize: tiny vectors give ZERO, as in Minecraft
        double length = method_1033();
        // Multiplies by the reciprocal of the length where Minecraft divides each coordinate by
        // the length, so results may differ in the last bit.
        return length < 1.0E-4 ? field_1353 : method_1021(1.0 / length);
    }

    public double method_10216() { // getX
        return field_1352;
    }

    public double method_10214() { // getY
        return field_1351;
    }

    public double method_10215() { // getZ
        return field_1350;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_243 other && Double.compare(other.field_1352, field_1352) == 0
                && Double.compare(other.field_1351, field_1351) == 0 && Double.compare(other.field_1350, field_1350) == 0;
    }

    @Override
    public int hashCode() {
        // Objects.hash starts from 1, so the hash values differ from Minecraft's, which chains the
        // three coordinate hashes from zero.
        return java.util.Objects.hash(field_1352, field_1351, field_1350);
    }

    @Override
    public String toString() {
        return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")";
    }
}
