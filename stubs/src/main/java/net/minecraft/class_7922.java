// Stand-in for Minecraft 1.20.1 net.minecraft.registry.DefaultedRegistry (class_7922): a registry that answers unknown ids
// with its default value, and unknown values with the default id.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
}
