// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.VertexConsumerProvider (class_4597): only the members the mod uses.
package net.minecraft;

public interface class_4597 {
    public static class class_4598 implements class_4597 {
        public void method_22993() { throw new UnsupportedOperationException("class_4597$class_4598.method_22993"); } // draw
    }
}
