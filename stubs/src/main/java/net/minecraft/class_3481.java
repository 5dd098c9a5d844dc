// Stand-in for Minecraft 1.20.1 net.minecraft.registry.tag.BlockTags (class_3481): the two tags the mod tests ground with
// (identified from that use: natural ground = dirt or overworld base stone).
package net.minecraft;

public class class_3481 {
    /** BASE_STONE_OVERWORLD. */
    public static final class_6862<class_2248> field_25806 = new class_6862<>(class_7924.field_41254, "base_stone_overworld",
            "stone", "granite", "diorite", "andesite", "tuff", "deepslate");
    /** DIRT. */
    public static final class_6862<class_2248> field_29822 = new class_6862<>(class_7924.field_41254, "dirt",
            "dirt", "grass_block", "podzol", "coarse_dirt", "mycelium", "rooted_dirt", "moss_block", "mud", "muddy_mangrove_roots");
}
