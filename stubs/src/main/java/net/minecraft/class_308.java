// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.DiffuseLighting (class_308): only the members the mod uses.
package net.minecraft;

public class class_308 {
    public static void method_24210() { throw new UnsupportedOperationException("class_308.method_24210"); } // disableGuiDepthLighting
    public static void method_24211() { throw new UnsupportedOperationException("class_308.method_24211"); } // enableGuiDepthLighting
}
