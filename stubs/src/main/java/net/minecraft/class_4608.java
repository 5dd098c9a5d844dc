// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.OverlayTexture (class_4608): only the members the mod uses.
package net.minecraft;

public class class_4608 {
    public static int field_21444; // DEFAULT_UV
}
