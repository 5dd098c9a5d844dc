// Stand-in for Minecraft 1.20.1 net.minecraft.util.math.MathHelper (class_3532): the maths helper the mod uses.
package net.minecraft;

public class class_3532 {
    public static int method_15357(double value) { // floor
        return (int) Math.floor(value);
    }
}
