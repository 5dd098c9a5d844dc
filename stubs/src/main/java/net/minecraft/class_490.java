// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.ingame.InventoryScreen (class_490): only the members the mod uses.
package net.minecraft;

public class class_490 extends class_465 {
    public static void method_2486(class_332 a0, int a1, int a2, int a3, float a4, float a5, class_1309 a6) { throw new UnsupportedOperationException("class_490.method_2486"); } // drawEntity
}
