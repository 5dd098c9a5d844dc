// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.DiffuseLighting (class_308): remembers whether GUI depth lighting is on.
package net.minecraft;

public class class_308 {
    private static boolean guiDepthLighting = true;

    public static void method_24210() { // disableGuiDepthLighting
        guiDepthLighting = false;
    }

    public static void method_24211() { // enableGuiDepthLighting
        guiDepthLighting = true;
    }
}
