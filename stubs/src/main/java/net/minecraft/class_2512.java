// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtHelper (class_2512): only the members the mod uses.
package net.minecraft;

public class class_2512 {
    public static class_2680 method_10681(class_7871 a0, class_2487 a1) { throw new UnsupportedOperationException("class_2512.method_10681"); } // toBlockState
    public static class_2487 method_10686(class_2680 a0) { throw new UnsupportedOperationException("class_2512.method_10686"); } // fromBlockState
    public static class_2338 method_10691(class_2487 a0) { throw new UnsupportedOperationException("class_2512.method_10691"); } // toBlockPos
    public static class_2487 method_10692(class_2338 a0) { throw new UnsupportedOperationException("class_2512.method_10692"); } // fromBlockPos
}
