// Stand-in for Minecraft 1.20.1 net.minecraft.util.math.MathHelper (class_3532): only the members the mod uses.
package net.minecraft;

public class class_3532 {
    public static int method_15357(double a0) { throw new UnsupportedOperationException("class_3532.method_15357"); } // floor
}
