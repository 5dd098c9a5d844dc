// Stand-in for Minecraft 1.20.1 class_3610 (class_3610): only the members the mod uses.
package net.minecraft;

public class class_3610 {
    public boolean method_15769() { throw new UnsupportedOperationException("class_3610.method_15769"); } // isEmpty
}
