// Stand-in for Minecraft 1.20.1 class_4587 (class_4587): only the members the mod uses.
package net.minecraft;

public class class_4587 {
    public void method_22903() { throw new UnsupportedOperationException("class_4587.method_22903"); } // push
    public void method_22905(float a0, float a1, float a2) { throw new UnsupportedOperationException("class_4587.method_22905"); } // scale
    public void method_22907(org.joml.Quaternionf a0) { throw new UnsupportedOperationException("class_4587.method_22907"); } // multiply
    public void method_22909() { throw new UnsupportedOperationException("class_4587.method_22909"); } // pop
    public class_4587.class_4665 method_23760() { throw new UnsupportedOperationException("class_4587.method_23760"); } // peek
    public void method_46416(float a0, float a1, float a2) { throw new UnsupportedOperationException("class_4587.method_46416"); } // translate
    public static class class_4665 {
        public org.joml.Matrix4f method_23761() { throw new UnsupportedOperationException("class_4587$class_4665.method_23761"); } // getPositionMatrix
    }
}
