// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.VertexConsumerProvider (class_4597).
package net.minecraft;

public interface class_4597 {
    // Stand-in for VertexConsumerProvider.Immediate (class_4597$class_4598): counts its flushes; nothing is batched.
    public static class class_4598 implements class_4597 {
        private int draws;

        public void method_22993() { // draw
            this.draws++;
        }
    }
}
