// Stand-in for Minecraft 1.20.1 net.minecraft.state.property.Property (class_2769): a named block-state property and
// the values it may take (the first is the one a block's default state uses).
package net.minecraft;

import java.util.List;

public class class_2769<T extends Comparable<T>> {
    private final String name;
    final List<T> values;

    @SafeVarargs
    class_2769(String name, T... values) {
        this.name = name;
        this.values = List.of(values);
    }

    @Override
    public String toString() {
        return name;
    }
}
