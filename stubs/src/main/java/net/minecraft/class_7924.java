// Stand-in for Minecraft 1.20.1 net.minecraft.registry.RegistryKeys (class_7924): only the members the mod uses.
package net.minecraft;

public class class_7924 {
    public static class_5321 field_41223; // WORLD
    public static class_5321<?> field_41254; // not in the mappings: a constant of RegistryKeys
}
