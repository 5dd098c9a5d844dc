// Stand-in for Minecraft 1.20.1 net.minecraft.block.entity.BlockEntity (class_2586): only the members the mod uses.
package net.minecraft;

public class class_2586 {
    public static class_2586 method_11005(class_2338 a0, class_2680 a1, class_2487 a2) { throw new UnsupportedOperationException("class_2586.method_11005"); } // createFromNbt
    public void method_11014(class_2487 a0) { throw new UnsupportedOperationException("class_2586.method_11014"); } // readNbt
    public class_2487 method_38243() { throw new UnsupportedOperationException("class_2586.method_38243"); } // createNbtWithId
    public void method_5431() { throw new UnsupportedOperationException("class_2586.method_5431"); } // markDirty
}
