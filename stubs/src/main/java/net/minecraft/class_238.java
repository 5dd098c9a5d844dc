// Stand-in for Minecraft 1.20.1 net.minecraft.util.math.Box (class_238): only the members the mod uses.
package net.minecraft;

public class class_238 {
    public class_238 method_1014(double a0) { throw new UnsupportedOperationException("class_238.method_1014"); } // expand
}
