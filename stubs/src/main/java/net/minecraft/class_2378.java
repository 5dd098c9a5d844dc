// Stand-in for Minecraft 1.20.1 net.minecraft.registry.Registry (class_2378): ids to values and back.
package net.minecraft;

import java.util.Optional;

public interface class_2378<T> {
    class_2960 method_10221(T a0); // getId

    T method_10223(class_2960 a0); // get

    boolean method_10250(class_2960 a0); // containsId (not in the tsv)

    Optional<T> method_17966(class_2960 a0); // getOrEmpty

    public static <V, T extends V> T method_10230(class_2378<V> a0, class_2960 a1, T a2) { // register
        ((class_7923.Simple<V>) a0).add(a1, a2);
        return a2;
    }
}
