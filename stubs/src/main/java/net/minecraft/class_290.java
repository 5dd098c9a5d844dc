// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.VertexFormats (class_290): only the members the mod uses.
package net.minecraft;

public class class_290 {
    public static class_293 field_1576; // POSITION_COLOR
    public static class_293 field_1585; // POSITION_TEXTURE
}
