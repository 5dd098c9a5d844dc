// Stand-in for Minecraft 1.20.1 net.minecraft.util.math.Direction (class_2350): only the members the mod uses.
package net.minecraft;

public enum class_2350 {
    field_11035, field_11043;
    public class_2350.class_2351 method_10166() { throw new UnsupportedOperationException("class_2350.method_10166"); } // getAxis
    public static enum class_2351 {
        ;
        public boolean method_10179() { throw new UnsupportedOperationException("class_2350$class_2351.method_10179"); } // isHorizontal
    }
}
