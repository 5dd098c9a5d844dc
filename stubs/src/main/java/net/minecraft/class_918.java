// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.item.ItemRenderer (class_918): one model object per item;
// rendering draws nothing.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_918 {
    private final Map<class_1792, class_1087> models = new HashMap<>();

    public class_1087 method_4019(class_1799 stack, class_1937 world, class_1309 entity, int seed) { // getModel
        return models.computeIfAbsent(stack.method_7909(), item -> new class_1087() {
        });
    }

    public void method_23179(class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices, class_4597 vertexConsumers,
                             int light, int overlay, class_1087 model) { // renderItem
        java.util.Objects.requireNonNull(model, "model");
        // No GPU in the stand-in: the item is not drawn.
    }
}
