// Stand-in for Minecraft 1.20.1 net.minecraft.registry.DynamicRegistryManager (class_5455): a world's registries; the
// stand-in has only the built-in ones, so any instance (`new class_5455() {}`) looks up class_7923.
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
}
