// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.BufferRenderer (class_286): only the members the mod uses.
package net.minecraft;

public class class_286 {
    public static void method_43433(class_287.class_7433 a0) { throw new UnsupportedOperationException("class_286.method_43433"); } // drawWithGlobalProgram
}
