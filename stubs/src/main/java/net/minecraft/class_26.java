// Stand-in for Minecraft 1.20.1 class_26 (class_26): only the members the mod uses.
package net.minecraft;

public class class_26 {
    public void method_125() { throw new UnsupportedOperationException("class_26.method_125"); } // save
    public class_18 method_17924(java.util.function.Function a0, java.util.function.Supplier a1, String a2) { throw new UnsupportedOperationException("class_26.method_17924"); } // getOrCreate
}
