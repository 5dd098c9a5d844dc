// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.Tessellator (class_289): only the members the mod uses.
package net.minecraft;

public class class_289 {
    public static class_289 method_1348() { throw new UnsupportedOperationException("class_289.method_1348"); } // getInstance
    public class_287 method_1349() { throw new UnsupportedOperationException("class_289.method_1349"); } // getBuffer
}
