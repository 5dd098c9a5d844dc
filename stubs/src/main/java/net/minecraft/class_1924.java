// Stand-in for Minecraft 1.20.1 class_1924 (class_1924): only the members the mod uses.
package net.minecraft;

public interface class_1924 {
    default java.util.List method_8390(Class a0, class_238 a1, java.util.function.Predicate a2) { throw new UnsupportedOperationException("class_1924.method_8390"); } // getEntitiesByClass
}
