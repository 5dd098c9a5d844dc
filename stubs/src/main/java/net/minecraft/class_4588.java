// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.VertexConsumer (class_4588): the vertex calls the mod chains.
package net.minecraft;

public interface class_4588 {
    class_4588 method_1336(int red, int green, int blue, int alpha); // color

    void method_1344(); // next

    class_4588 method_22913(float u, float v); // texture

    class_4588 method_22918(org.joml.Matrix4f matrix, float x, float y, float z); // vertex
}
