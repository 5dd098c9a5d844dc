// Stand-in for Minecraft 1.20.1 net.minecraft.registry.RegistryEntryLookup (class_7871): only the members the mod uses.
package net.minecraft;

public interface class_7871<T> {
}
