// Stand-in for Minecraft 1.20.1 class_6880 (class_6880): only the members the mod uses.
package net.minecraft;

public interface class_6880<T> {
    default java.util.Optional method_40230() { throw new UnsupportedOperationException("class_6880.method_40230"); } // getKey
    public static class class_6883<T> implements class_6880<T> {
        public Object comp_349() { throw new UnsupportedOperationException("class_6880$class_6883.comp_349"); } // value
    }
}
