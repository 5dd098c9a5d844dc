// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.systems.RenderSystem: keeps the render state the mod sets; no GPU.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_2960;
import net.minecraft.class_5944;

public final class RenderSystem {
    private static boolean depthTest;
    private static boolean cull = true;
    private static boolean blend;
    private static boolean defaultBlendFunc;
    private static Supplier<class_5944> shader;
    private static final class_2960[] SHADER_TEXTURES = new class_2960[12];
    private static final float[] SHADER_COLOR = {1.0f, 1.0f, 1.0f, 1.0f};

    private RenderSystem() {
    }

    /**
     * Only records the flag. It makes no render-thread check and no GL call, unlike Minecraft's
     * RenderSystem.
     */
    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
        defaultBlendFunc = true;
    }

    public static void setShader(Supplier<class_5944> program) {
        shader = program;
    }

    public static void setShaderTexture(int slot, class_2960 texture) {
        SHADER_TEXTURES[slot] = texture;
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        SHADER_COLOR[0] = red;
        SHADER_COLOR[1] = green;
        SHADER_COLOR[2] = blue;
        SHADER_COLOR[3] = alpha;
    }
}
