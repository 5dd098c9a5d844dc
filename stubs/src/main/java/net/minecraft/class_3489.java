// Stand-in for Minecraft 1.20.1 net.minecraft.registry.tag.ItemTags (class_3489): only the members the mod uses.
package net.minecraft;

public class class_3489 {
    public static class_6862<class_1792> field_41662; // not in the mappings: a constant of ItemTags
}
