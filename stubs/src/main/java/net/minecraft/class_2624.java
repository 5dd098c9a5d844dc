// Stand-in for Minecraft 1.20.1 class_2624 (class_2624): only the members the mod uses.
package net.minecraft;

public class class_2624 extends class_2586 implements class_1263 {
    public void method_17488(class_2561 a0) { throw new UnsupportedOperationException("class_2624.method_17488"); } // setCustomName
}
