// Stand-in for Minecraft 1.20.1 class_2688 (class_2688): only the members the mod uses.
package net.minecraft;

public class class_2688 {
    public Object method_11657(class_2769 a0, Comparable a1) { throw new UnsupportedOperationException("class_2688.method_11657"); } // with
}
