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

    public class_2338 method_10086(int distance) { // up
        return method_10069(0, distance, 0);
    }

    public class_2338 method_10074() { // down
        return method_10069(0, -1, 0);
    }

    public static class_2338 method_49637(double x, double y, double z) { // ofFloored
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static class_2338 method_49638(class_2374 pos) { // ofFloored
        return method_49637(pos.method_10216(), pos.method_10214(), pos.method_10215());
    }

    /**
     * This always builds a new position, even for a zero offset, whereas Minecraft returns the
     * same object when all three offsets are zero.
     */
    public class_2338 method_10069(int x, int y, int z) { // add
        return new class_2338(method_10263() + x, method_10264() + y, method_10260() + z);
    }

    public class_2338 method_10081(class_2382 vec) { // add
        return method_10069(vec.method_10263(), vec.method_10264(), vec.method_10260());
    }

    public class_2338 method_10093(class_2350 direction) { // offset
        return method_10069(direction.offsetX, direction.offsetY, direction.offsetZ);
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + method_10263() + ", y=" + method_10264() + ", z=" + method_10260() + "}";
    }
}
