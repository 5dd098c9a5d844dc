// Stand-in for Minecraft 1.20.1 net.minecraft.util.hit.BlockHitResult (class_3965): only the members the mod uses.
package net.minecraft;

public class class_3965 {
    public class_2338 method_17777() { throw new UnsupportedOperationException("class_3965.method_17777"); } // getBlockPos
    public class_2350 method_17780() { throw new UnsupportedOperationException("class_3965.method_17780"); } // getSide
}
