// Stand-in for Minecraft 1.20.1 net.minecraft.registry.tag.DamageTypeTags (class_8103): only the members the mod uses.
package net.minecraft;

public class class_8103 {
    public static class_6862<?> field_42249; // not in the mappings: a constant of DamageTypeTags
}
