// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.OverlayTexture (class_4608): the packed default overlay UV.
package net.minecraft;

public class class_4608 {
    public static final int field_21444 = 10 << 16; // DEFAULT_UV: u 0, v 10
}
