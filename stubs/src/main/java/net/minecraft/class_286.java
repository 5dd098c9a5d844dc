// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.BufferRenderer (class_286): built buffers are dropped, not drawn.
package net.minecraft;

public class class_286 {
    public static void method_43433(class_287.class_7433 buffer) { // drawWithGlobalProgram
        java.util.Objects.requireNonNull(buffer, "buffer");
        // No GPU in the stand-in: the vertices are discarded.
    }
}
