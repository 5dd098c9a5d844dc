// Stand-in for Minecraft 1.20.1 class_327 (class_327): only the members the mod uses.
package net.minecraft;

public class class_327 {
    public int method_1727(String a0) { throw new UnsupportedOperationException("class_327.method_1727"); } // getWidth
    public java.util.List method_1728(class_5348 a0, int a1) { throw new UnsupportedOperationException("class_327.method_1728"); } // wrapLines
}
