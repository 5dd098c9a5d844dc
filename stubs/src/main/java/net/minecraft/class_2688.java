// Stand-in for Minecraft 1.20.1 net.minecraft.state.State (class_2688): an owner plus property values; every
// combination is one shared object, so states compare by identity as in Minecraft.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2688<O, S> {
    protected final O owner;
    final Map<class_2769<?>, Comparable<?>> entries;
    /** All states of the owner by their property values; filled in by the owner once it made them. */
    Map<Map<class_2769<?>, Comparable<?>>, S> siblings;

    class_2688(O owner, Map<class_2769<?>, Comparable<?>> entries) {
        this.owner = owner;
        this.entries = entries;
    }

    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) { // with
        if (!entries.containsKey(property) || !property.values.contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        Map<class_2769<?>, Comparable<?>> next = new LinkedHashMap<>(entries);
        next.put(property, value);
        return siblings.get(next);
    }

    @Override
    public String toString() {
        if (entries.isEmpty()) return owner.toString();
        StringBuilder text = new StringBuilder(owner.toString()).append('[');
        entries.forEach((property, value) -> text.append(text.charAt(text.length() - 1) == '[' ? "" : ",").append(property).append('=').append(value));
        return text.append(']').toString();
    }
}
