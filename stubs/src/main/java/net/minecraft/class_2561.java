// Stand-in for Minecraft 1.20.1 net.minecraft.text.Text (class_2561): only the members the mod uses.
package net.minecraft;

public interface class_2561 extends class_5348 {
    public static class_5250 method_43470(String a0) { throw new UnsupportedOperationException("class_2561.method_43470"); } // literal
    public static class_5250 method_43471(String a0) { throw new UnsupportedOperationException("class_2561.method_43471"); } // translatable
    public static class_5250 method_43473() { throw new UnsupportedOperationException("class_2561.method_43473"); } // empty
    public static class class_2562 {
        public static String method_10867(class_2561 a0) { throw new UnsupportedOperationException("class_2561$class_2562.method_10867"); } // toJson
        public static class_5250 method_10877(String a0) { throw new UnsupportedOperationException("class_2561$class_2562.method_10877"); } // fromJson
    }
}
