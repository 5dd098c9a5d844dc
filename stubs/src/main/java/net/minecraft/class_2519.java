// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtString (class_2519): only the members the mod uses.
package net.minecraft;

public class class_2519 implements class_2520 {
    public static class_2519 method_23256(String a0) { throw new UnsupportedOperationException("class_2519.method_23256"); } // of
}
