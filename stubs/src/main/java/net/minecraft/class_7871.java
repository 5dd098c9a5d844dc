// Stand-in for Minecraft 1.20.1 net.minecraft.registry.RegistryEntryLookup (class_7871): registry entries by key.
package net.minecraft;

import java.util.Optional;

public interface class_7871<T> {
    /** getOptional (not in the tsv): the entry under the key, if registered. */
    Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key);
}
