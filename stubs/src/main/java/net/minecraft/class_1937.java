// Stand-in for Minecraft 1.20.1 net.minecraft.world.World (class_1937): only the members the mod uses.
package net.minecraft;

public class class_1937 implements class_1936 {
    public static class_5321 field_25179; // OVERWORLD
    public boolean method_24794(class_2338 a0) { throw new UnsupportedOperationException("class_1937.method_24794"); } // isInBuildLimit
    public class_5321 method_27983() { throw new UnsupportedOperationException("class_1937.method_27983"); } // getRegistryKey
    public class_8109 method_48963() { throw new UnsupportedOperationException("class_1937.method_48963"); } // getDamageSources
    public void method_8413(class_2338 a0, class_2680 a1, class_2680 a2, int a3) { throw new UnsupportedOperationException("class_1937.method_8413"); } // updateListeners
    public void method_8421(class_1297 a0, byte a1) { throw new UnsupportedOperationException("class_1937.method_8421"); } // sendEntityStatus
    public void method_8438(class_2586 a0) { throw new UnsupportedOperationException("class_1937.method_8438"); } // addBlockEntity
    public boolean method_8501(class_2338 a0, class_2680 a1) { throw new UnsupportedOperationException("class_1937.method_8501"); } // setBlockState
    public long method_8510() { throw new UnsupportedOperationException("class_1937.method_8510"); } // getTime
}
