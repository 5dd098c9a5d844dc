// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.advancement.AdvancementWidget (class_456): only the members the mod uses.
package net.minecraft;

public class class_456 {
    public class_454 field_2703; // tab
    public void method_2323(class_332 a0, int a1, int a2, boolean a3) { throw new UnsupportedOperationException("class_456.method_2323"); } // renderLines
    public void method_2325(class_332 a0, int a1, int a2) { throw new UnsupportedOperationException("class_456.method_2325"); } // renderWidgets
    public int method_2326() { throw new UnsupportedOperationException("class_456.method_2326"); } // getY
    public int method_2327() { throw new UnsupportedOperationException("class_456.method_2327"); } // getX
}
