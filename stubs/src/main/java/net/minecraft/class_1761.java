// Stand-in for Minecraft 1.20.1 class_1761 (class_1761): only the members the mod uses.
package net.minecraft;

public class class_1761 {
    public static interface class_7704 {
        default void method_45420(class_1799 a0) { throw new UnsupportedOperationException("class_1761$class_7704.method_45420"); } // add
        default void method_45421(class_1935 a0) { throw new UnsupportedOperationException("class_1761$class_7704.method_45421"); } // add
    }
    public static class class_7913 {
        public class_1761.class_7913 method_47317(class_1761.class_7914 a0) { throw new UnsupportedOperationException("class_1761$class_7913.method_47317"); } // entries
        public class_1761.class_7913 method_47320(java.util.function.Supplier a0) { throw new UnsupportedOperationException("class_1761$class_7913.method_47320"); } // icon
        public class_1761.class_7913 method_47321(class_2561 a0) { throw new UnsupportedOperationException("class_1761$class_7913.method_47321"); } // displayName
        public class_1761 method_47324() { throw new UnsupportedOperationException("class_1761$class_7913.method_47324"); } // build
    }
    public static interface class_7914 {
    }
}
