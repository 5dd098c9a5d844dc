// Stand-in for Minecraft 1.20.1 net.minecraft.advancement.AdvancementProgress (class_167): only the members the mod uses.
package net.minecraft;

public class class_167 {
    public void method_727(java.util.Map a0, String[][] a1) { throw new UnsupportedOperationException("class_167.method_727"); } // init
    public boolean method_743(String a0) { throw new UnsupportedOperationException("class_167.method_743"); } // obtain
}
