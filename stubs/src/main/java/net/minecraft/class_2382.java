// Stand-in for Minecraft 1.20.1 net.minecraft.util.math.Vec3i (class_2382): three ints with value equality.
package net.minecraft;

public class class_2382 {
    private final int x;
    private final int y;
    private final int z;

    public class_2382(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() { // getX
        return x;
    }

    public int method_10264() { // getY
        return y;
    }

    public int method_10260() { // getZ
        return z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2382 other && other.x == x && other.y == y && other.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }
}
