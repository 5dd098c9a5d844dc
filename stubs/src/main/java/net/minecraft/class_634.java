// Stand-in for Minecraft 1.20.1 class_634 (class_634): only the members the mod uses.
package net.minecraft;

public class class_634 {
    public class_632 method_2869() { throw new UnsupportedOperationException("class_634.method_2869"); } // getAdvancementHandler
}
