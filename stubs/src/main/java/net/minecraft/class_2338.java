// Stand-in for Minecraft 1.20.1 net.minecraft.util.math.BlockPos (class_2338): only the members the mod uses.
package net.minecraft;

public class class_2338 extends class_2382 {
    public static class_2338 field_10980; // ORIGIN
    public class_2338 method_10062() { throw new UnsupportedOperationException("class_2338.method_10062"); } // toImmutable
    public class_2338 method_10084() { throw new UnsupportedOperationException("class_2338.method_10084"); } // up
    public class_2338 method_10086(int a0) { throw new UnsupportedOperationException("class_2338.method_10086"); } // up
    public static class_2338 method_49637(double a0, double a1, double a2) { throw new UnsupportedOperationException("class_2338.method_49637"); } // ofFloored
    public static class_2338 method_49638(class_2374 a0) { throw new UnsupportedOperationException("class_2338.method_49638"); } // ofFloored
    public class_2338 method_10069(int a0, int a1, int a2) { throw new UnsupportedOperationException("class_2338.method_10069"); } // add
    public class_2338 method_10074() { throw new UnsupportedOperationException("class_2338.method_10074"); } // down
    public class_2338 method_10081(class_2382 a0) { throw new UnsupportedOperationException("class_2338.method_10081"); } // add
    public class_2338 method_10093(class_2350 a0) { throw new UnsupportedOperationException("class_2338.method_10093"); } // offset
}
