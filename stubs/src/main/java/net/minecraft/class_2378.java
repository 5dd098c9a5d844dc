// Stand-in for Minecraft 1.20.1 net.minecraft.registry.Registry (class_2378): ids to values and back.
package net.minecraft;

import java.util.Optional;

public interface class_2378<T> {
    class_2960 method_10221(T value); // getId

    T method_10223(class_2960 id); // get

    boolean method_10250(class_2960 id); // containsId (not in the tsv)

    Optional<T> method_17966(class_2960 id); // getOrEmpty

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) { // register
        ((class_7923.Simple<V>) registry).add(id, entry);
        return entry;
    }
}
