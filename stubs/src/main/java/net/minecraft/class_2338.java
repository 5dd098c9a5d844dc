// Stand-in for Minecraft 1.20.1 net.minecraft.util.math.BlockPos (class_2338): an immutable block position.
package net.minecraft;

public class class_2338 extends class_2382 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0); // ORIGIN

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public class_2338 method_10062() { // toImmutable
        return this;
    }

    public class_2338 method_10084() { // up
        return method_10086(1);
    }

    public class_2338 method_10086(int a0) { // up
        return method_10069(0, a0, 0);
    }

    public class_2338 method_10074() { // down
        return method_10069(0, -1, 0);
    }

    public static class_2338 method_49637(double a0, double a1, double a2) { // ofFloored
        return new class_2338((int) Math.floor(a0), (int) Math.floor(a1), (int) Math.floor(a2));
    }

    public static class_2338 method_49638(class_2374 a0) { // ofFloored
        return method_49637(a0.method_10216(), a0.method_10214(), a0.method_10215());
    }

    public class_2338 method_10069(int a0, int a1, int a2) { // add
        return new class_2338(method_10263() + a0, method_10264() + a1, method_10260() + a2);
    }

    public class_2338 method_10081(class_2382 a0) { // add
        return method_10069(a0.method_10263(), a0.method_10264(), a0.method_10260());
    }

    public class_2338 method_10093(class_2350 a0) { // offset
        return method_10069(a0.offsetX, a0.offsetY, a0.offsetZ);
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + method_10263() + ", y=" + method_10264() + ", z=" + method_10260() + "}";
    }
}
