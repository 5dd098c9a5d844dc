// Stand-in for Minecraft 1.20.1 net.minecraft.item.Items (class_1802): the items the mod names, each registered under a
// vanilla id (the constants without a readable name in the tsv were identified from their use in the mod; three whose use
// does not tell keep an id made from the field name), plus the vanilla items the mod's data files name by id.
package net.minecraft;

/**
 * Registers each named item as a plain class_1792 that carries only a max stack size. Swords,
 * bows, buckets, books, maps and the rest therefore have no durability, a use that just passes and
 * no tooltip lines here. In Minecraft, many of these constants are instances of dedicated item
 * subclasses.
 */
public class class_1802 {
    /**
     * Air must be registered before any stack asks for it, since every empty class_1799 reports
     * this item from getItem.
     */
    public static final class_1792 field_8162 = register("air", 64);
    public static final class_1792 field_8077 = register("barrier", 64);
    public static final class_1792 field_8091 = register("wooden_sword", 1);
    public static final class_1792 field_8102 = register("bow", 1);
    public static final class_1792 field_8106 = register("chest", 64);
    public static final class_1792 field_8107 = register("arrow", 64);
    public static final class_1792 field_8131 = register("lime_dye", 64);
    public static final class_1792 field_8137 = register("nether_star", 64);
    public static final class_1792 field_8183 = register("blaze_powder", 64);
    public static final class_1792 field_8187 = register("lava_bucket", 1);
    public static final class_1792 field_8192 = register("yellow_dye", 64);
    public static final class_1792 field_8196 = register("light_blue_stained_glass_pane", 64);
    public static final class_1792 field_8197 = register("red_concrete", 64);
    public static final class_1792 field_8204 = register("map", 64);
    public static final class_1792 field_8229 = register("bread", 64);
    public static final class_1792 field_8239 = register("hopper", 64);
    public static final class_1792 field_8251 = register("compass", 64);
    public static final class_1792 field_8255 = register("field_8255", 64);
    public static final class_1792 field_8264 = register("red_dye", 64);
    public static final class_1792 field_8298 = register("gray_dye", 64);
    public static final class_1792 field_8360 = register("written_book", 16);
    public static final class_1792 field_8361 = register("writable_book", 1);
    public static final class_1792 field_8371 = register("iron_sword", 1);
    public static final class_1792 field_8388 = register("chest_minecart", 1);
    public static final class_1792 field_8398 = register("skeleton_skull", 64);
    public static final class_1792 field_8399 = register("crossbow", 1);
    public static final class_1792 field_8403 = register("iron_pickaxe", 1);
    public static final class_1792 field_8407 = register("paper", 64);
    public static final class_1792 field_8448 = register("name_tag", 64);
    public static final class_1792 field_8465 = register("crafting_table", 64);
    public static final class_1792 field_8466 = register("ender_chest", 64);
    public static final class_1792 field_8470 = register("zombie_head", 64);
    public static final class_1792 field_8475 = register("iron_axe", 1);
    public static final class_1792 field_8494 = register("gold_block", 64);
    public static final class_1792 field_8529 = register("book", 64);
    public static final class_1792 field_8539 = register("field_8539", 64);
    public static final class_1792 field_8557 = register("clock", 64);
    public static final class_1792 field_8575 = register("player_head", 64);
    public static final class_1792 field_8586 = register("white_banner", 16);
    public static final class_1792 field_8598 = register("enchanted_book", 1);
    public static final class_1792 field_8606 = register("bone", 64);
    public static final class_1792 field_8626 = register("tnt", 64);
    public static final class_1792 field_8638 = register("cauldron", 64);
    public static final class_1792 field_8643 = register("note_block", 64);
    public static final class_1792 field_8662 = register("prismarine_shard", 64);
    public static final class_1792 field_8674 = register("field_8674", 64);
    public static final class_1792 field_8680 = register("string", 64);
    public static final class_1792 field_8681 = register("creeper_head", 64);
    public static final class_1792 field_8687 = register("emerald", 64);
    public static final class_1792 field_8691 = register("oak_door", 64);
    public static final class_1792 field_8695 = register("gold_ingot", 64);
    public static final class_1792 field_8773 = register("iron_block", 64);
    public static final class_1792 field_8777 = register("slime_ball", 64);
    public static final class_1792 field_8802 = register("diamond_sword", 1);
    public static final class_1792 field_8814 = register("fire_charge", 64);
    public static final class_1792 field_8845 = register("golden_sword", 1);
    public static final class_1792 field_8857 = register("comparator", 64);
    public static final class_1792 field_8858 = register("sand", 64);
    public static final class_1792 field_8868 = register("shears", 1);
    public static final class_1792 field_8871 = register("gray_stained_glass_pane", 64);
    public static final class_1792 field_8895 = register("filled_map", 64);
    public static final class_1792 field_16307 = register("barrel", 64);
    public static final class_1792 field_17346 = register("campfire", 64);
    public static final class_1792 field_17524 = register("lily_pad", 64);
    public static final class_1792 field_17528 = register("hay_block", 64);
    public static final class_1792 field_18674 = register("globe_banner_pattern", 64);
    public static final class_1792 field_19048 = register("yellow_wool", 64);
    public static final class_1792 field_19049 = register("lime_wool", 64);
    public static final class_1792 field_19051 = register("gray_wool", 64);
    public static final class_1792 field_19057 = register("green_wool", 64);
    public static final class_1792 field_19058 = register("red_wool", 64);
    public static final class_1792 field_22016 = register("soul_lantern", 64);
    public static final class_1792 field_22420 = register("target", 64);
    public static final class_1792 field_27023 = register("bundle", 1);

    static {
        // These items have no constant of their own, unlike in Minecraft's Items. They can be
        // reached only by id through class_7923.field_41178, for example when a stack is read from
        // NBT.
        for (String id : new String[]{"rotten_flesh", "spectral_arrow", "gunpowder", "spyglass", "bell"}) register(id, 64);
        register("ender_pearl", 16);
        // block items of the siege construction stock (Block.asItem looks them up by the block's id)
        for (String id : new String[]{"cobblestone", "oak_planks", "oak_fence", "ladder"}) register(id, 64);
    }

    /**
     * Every item is built from fresh settings with only the stack size set, so two ids never share
     * one settings object.
     */
    private static class_1792 register(String id, int maxCount) {
        return class_2378.method_10230(class_7923.field_41178, new class_2960(id), new class_1792(new class_1792.class_1793().method_7889(maxCount)));
    }
}
