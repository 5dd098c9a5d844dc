// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtInt (class_2497): only the members the mod uses.
package net.minecraft;

public class class_2497 implements class_2520 {
    public static class_2497 method_23247(int a0) { throw new UnsupportedOperationException("class_2497.method_23247"); } // of
}
