// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.VertexFormats (class_290): the formats the mod names.
package net.minecraft;

public class class_290 {
    public static final class_293 field_1576 = new class_293("position_color"); // POSITION_COLOR
    public static final class_293 field_1585 = new class_293("position_texture"); // POSITION_TEXTURE
}
