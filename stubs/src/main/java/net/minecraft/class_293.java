// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.VertexFormat (class_293): only the members the mod uses.
package net.minecraft;

public class class_293 {
    public static enum class_5596 {
        field_27382;
    }
}
