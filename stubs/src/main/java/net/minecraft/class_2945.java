// Stand-in for Minecraft 1.20.1 net.minecraft.entity.data.DataTracker (class_2945): an entity's tracked values by key.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2945 {
    private final Map<class_2940<?>, Object> values = new HashMap<>();

    /** The value set for the key, or the fallback while none was set (read by the entity that owns the tracker). */
    @SuppressWarnings("unchecked")
    <T> T valueOr(class_2940<T> key, T fallback) {
        return values.containsKey(key) ? (T) values.get(key) : fallback;
    }

    public <T> void method_12778(class_2940<T> key, T value) { // set
        values.put(key, value);
    }
}
