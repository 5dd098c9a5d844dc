// Stand-in for Minecraft 1.20.1 class_4599 (class_4599): only the members the mod uses.
package net.minecraft;

public class class_4599 {
    public class_4597.class_4598 method_23000() { throw new UnsupportedOperationException("class_4599.method_23000"); } // getEntityVertexConsumers
}
