// Stand-in for Minecraft 1.20.1 net.minecraft.util.Identifier (class_2960): only the members the mod uses.
package net.minecraft;

public class class_2960 {
    public static class_2960 method_12829(String a0) { throw new UnsupportedOperationException("class_2960.method_12829"); } // tryParse
    public String method_12832() { throw new UnsupportedOperationException("class_2960.method_12832"); } // getPath
    public String method_12836() { throw new UnsupportedOperationException("class_2960.method_12836"); } // getNamespace
}
