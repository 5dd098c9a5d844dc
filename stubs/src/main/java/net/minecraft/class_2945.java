// Stand-in for Minecraft 1.20.1 class_2945 (class_2945): only the members the mod uses.
package net.minecraft;

public class class_2945 {
    public void method_12778(class_2940 a0, Object a1) { throw new UnsupportedOperationException("class_2945.method_12778"); } // set
}
