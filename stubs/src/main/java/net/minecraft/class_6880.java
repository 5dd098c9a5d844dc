// Stand-in for Minecraft 1.20.1 net.minecraft.registry.entry.RegistryEntry (class_6880): a registered value with its key.
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    Optional<class_5321<T>> method_40230(); // getKey

    T comp_349(); // value

    /** RegistryEntry.Reference: an entry registered under a key. */
    public static class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        public class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public Optional<class_5321<T>> method_40230() {
            return Optional.of(key);
        }

        public T comp_349() { // value
            return value;
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
