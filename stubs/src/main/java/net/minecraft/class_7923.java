// Stand-in for Minecraft 1.20.1 net.minecraft.registry.Registries (class_7923): the built-in registries the mod uses.
// Loading this class loads Items, SoundEvents, Blocks and EntityType, whose constants register themselves here.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Unlike Minecraft's Registries, which are frozen after bootstrap, these registries accept add at
 * any time, and only an id that is already taken is refused.
 */
public class class_7923 {
    private static final Map<class_5321<?>, Simple<?>> BY_KEY = new LinkedHashMap<>();

    public static final class_2378<class_3414> field_41172 = new Simple<>(class_7924.of("sound_event"), null); // SOUND_EVENT
    public static final class_7922<class_2248> field_41175 = new Simple<>(class_7924.field_41254, new class_2960("air")); // BLOCK
    public static final class_7922<class_1299<?>> field_41177 = new Simple<>(class_7924.of("entity_type"), new class_2960("pig")); // ENTITY_TYPE
    public static final class_7922<class_1792> field_41178 = new Simple<>(class_7924.of("item"), new class_2960("air")); // ITEM
    public static final class_2378<class_1761> field_44687 = new Simple<>(class_7924.of("item_group"), null); // ITEM_GROUP

    static {
        Object[] bootstrap = {class_1802.field_8162, class_3417.field_15015, class_2246.field_10124, class_1299.field_6051};
    }

    @SuppressWarnings("unchecked")
    static <T> class_7225.class_7226<T> wrapper(class_5321<? extends class_2378<? extends T>> key) {
        Simple<?> registry = BY_KEY.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return (class_7225.class_7226<T>) registry;
    }

    /** The stand-in registry: entries kept in registration order; a default id makes it a defaulted registry. */
    public static final class Simple<T> implements class_7922<T>, class_7225.class_7226<T> {
        private final class_5321<? extends class_2378<T>> key;
        private final class_2960 defaultId;
        private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
        private final Map<T, class_2960> ids = new IdentityHashMap<>();

        Simple(class_5321<? extends class_2378<T>> key, class_2960 defaultId) {
            this.key = key;
            this.defaultId = defaultId;
            BY_KEY.put(key, this);
        }

        /** Registers the value under the id (once per id) and gives back its entry. */
        public class_6880.class_6883<T> add(class_2960 id, T value) {
            if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.method_29177());
            class_6880.class_6883<T> entry = new class_6880.class_6883<>(class_5321.method_29179(key, id), value);
            byId.put(id, entry);
            ids.put(value, id);
            return entry;
        }

        public class_2960 method_10221(T value) { // getId
            return ids.getOrDefault(value, defaultId);
        }

        public T method_10223(class_2960 id) { // get
            class_6880.class_6883<T> entry = id == null ? null : byId.get(id);
            if (entry == null && defaultId != null) entry = byId.get(defaultId);
            return entry == null ? null : entry.comp_349();
        }

        public boolean method_10250(class_2960 id) { // containsId
            return byId.containsKey(id);
        }

        public Optional<T> method_17966(class_2960 id) { // getOrEmpty
            return Optional.ofNullable(id == null ? null : byId.get(id)).map(class_6880.class_6883::comp_349);
        }

        /**
         * The lookup goes by the key's id alone, so a key of another registry with the same id
         * still finds an entry, unlike Minecraft's registries, which match the whole key.
         */
        public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key) {
            return Optional.ofNullable(byId.get(key.method_29177()));
        }
    }
}
