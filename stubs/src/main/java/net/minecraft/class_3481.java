// Stand-in for Minecraft 1.20.1 net.minecraft.registry.tag.BlockTags (class_3481): only the members the mod uses.
package net.minecraft;

public class class_3481 {
    public static class_6862<class_2248> field_25806; // not in the mappings: a constant of BlockTags
    public static class_6862<class_2248> field_29822; // not in the mappings: a constant of BlockTags
}
