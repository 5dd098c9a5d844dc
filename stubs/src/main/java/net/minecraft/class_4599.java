// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.BufferBuilderStorage (class_4599).
package net.minecraft;

/**
 * Unlike Minecraft's, this holds only the entity vertex consumers.
 */
public class class_4599 {
    private final class_4597.class_4598 entityVertexConsumers = new class_4597.class_4598();

    public class_4597.class_4598 method_23000() { // getEntityVertexConsumers
        return entityVertexConsumers;
    }
}
