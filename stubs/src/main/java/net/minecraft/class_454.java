// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.advancement.AdvancementTab (class_454): only the members the mod uses.
package net.minecraft;

public class class_454 {
    public class_161 field_2682; // root
    public java.util.Map field_2685; // widgets
    public double field_2689; // originY
    public double field_2690; // originX
    public class_161 method_2307() { throw new UnsupportedOperationException("class_454.method_2307"); } // getRoot
    public void method_2310(class_332 a0, int a1, int a2) { throw new UnsupportedOperationException("class_454.method_2310"); } // render
}
