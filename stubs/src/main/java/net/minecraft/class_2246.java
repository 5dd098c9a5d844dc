// Stand-in for Minecraft 1.20.1 net.minecraft.block.Blocks (class_2246): the blocks the mod places or tests for, each
// registered in class_7923.field_41175 under a vanilla id. The constants have no readable name in the tsv; each is told
// apart by its use in the mod (noted per line) and the id is a plausible vanilla block for that use.
package net.minecraft;

public class class_2246 {
    public static final class_2248 field_10124 = register("air", new class_2248(true, false, class_2498.STONE)); // the block every clear-out writes
    public static final class_2248 field_10340 = register("stone", new class_2248(false, true, class_2498.STONE)); // CAVE arena floor
    public static final class_2248 field_10445 = register("cobblestone", new class_2248(false, true, class_2498.STONE)); // siege stock "cobblestone"
    public static final class_2248 field_10161 = register("oak_planks", new class_2248(false, true, class_2498.WOOD)); // siege stock "oak_planks"
    public static final class_2248 field_10620 = register("oak_fence", new class_2248(false, false, class_2498.WOOD)); // siege stock "oak_fence"
    public static final class_2248 field_9983 = register("ladder", new class_2399()); // siege stock "ladder", takes LadderBlock.FACING
    public static final class_2248 field_10499 = register("barrier", new class_2248(false, true, class_2498.STONE)); // arena and outpost walls
    public static final class_2248 field_16328 = register("barrel", new class_3708()); // deck and side barrels, takes BarrelBlock.FACING
    public static final class_2248 field_16332 = register("bell", new class_2248(false, false, class_2498.METAL)); // end-turn bell
    public static final class_2248 field_10102 = register("sand", new class_2248(false, true, class_2498.SAND)); // natural ground
    public static final class_2248 field_10534 = register("red_sand", new class_2248(false, true, class_2498.SAND)); // natural ground
    public static final class_2248 field_10255 = register("gravel", new class_2248(false, true, class_2498.GRAVEL)); // natural ground
    public static final class_2248 field_10460 = register("clay", new class_2248(false, true, class_2498.GRAVEL)); // natural ground
    public static final class_2248 field_10491 = register("snow_block", new class_2248(false, true, class_2498.SNOW)); // natural expedition ground
    public static final class_2248 field_37576 = register("mud", new class_2248(false, true, class_2498.MUD)); // natural ground; SWAMP arena floor
    public static final class_2248 field_37556 = register("muddy_mangrove_roots", new class_2248(false, true, class_2498.MUD)); // natural expedition ground
    public static final class_2248 field_10458 = register("smooth_stone", new class_2248(false, true, class_2498.STONE)); // PLAINS arena floor and PvP floor
    public static final class_2248 field_28892 = register("polished_deepslate", new class_2248(false, true, class_2498.DEEPSLATE)); // PLAINS/CRYPT border and PvP border
    public static final class_2248 field_28681 = register("moss_block", new class_2248(false, true, class_2498.MOSS)); // PLAINS accent, SWAMP border
    public static final class_2248 field_28888 = register("cobbled_deepslate", new class_2248(false, true, class_2498.DEEPSLATE)); // CAVE border, CRYPT floor
    public static final class_2248 field_9989 = register("mossy_cobblestone", new class_2248(false, true, class_2498.STONE)); // CAVE and CRYPT accent
    public static final class_2248 field_10462 = register("end_stone_bricks", new class_2248(false, true, class_2498.STONE)); // END floor
    public static final class_2248 field_10286 = register("purpur_block", new class_2248(false, true, class_2498.STONE)); // END border
    public static final class_2248 field_10540 = register("obsidian", new class_2248(false, true, class_2498.STONE)); // END accent
    public static final class_2248 field_10515 = register("nether_bricks", new class_2248(false, true, class_2498.STONE)); // NETHER_FORTRESS floor
    public static final class_2248 field_10266 = register("red_nether_bricks", new class_2248(false, true, class_2498.STONE)); // NETHER_FORTRESS border
    public static final class_2248 field_10092 = register("magma_block", new class_2248(false, true, class_2498.STONE)); // NETHER_FORTRESS accent, boss strip
    public static final class_2248 field_10030 = register("slime_block", new class_2248(false, false, class_2498.GRASS)); // SWAMP accent
    public static final class_2248 field_10135 = register("prismarine", new class_2248(false, true, class_2498.STONE)); // OCEAN_RUINS floor
    public static final class_2248 field_10297 = register("dark_prismarine", new class_2248(false, true, class_2498.STONE)); // OCEAN_RUINS border
    public static final class_2248 field_10174 = register("sea_lantern", new class_2248(false, true, class_2498.GLASS)); // OCEAN_RUINS accent
    public static final class_2248 field_10374 = register("spruce_planks", new class_2248(false, true, class_2498.WOOD)); // VILLAGE_RAID floor
    public static final class_2248 field_10314 = register("hay_block", new class_2248(false, true, class_2498.GRASS)); // VILLAGE_RAID accent
    public static final class_2248 field_28896 = register("deepslate_tiles", new class_2248(false, true, class_2498.DEEPSLATE)); // ANCIENT_CITY floor
    public static final class_2248 field_37568 = register("sculk", new class_2248(false, true, class_2498.SCULK)); // ANCIENT_CITY border
    public static final class_2248 field_37570 = register("sculk_catalyst", new class_2248(false, true, class_2498.SCULK)); // ANCIENT_CITY accent
    public static final class_2248 field_10467 = register("smooth_sandstone", new class_2248(false, true, class_2498.STONE)); // DESERT_TEMPLE floor
    public static final class_2248 field_10292 = register("cut_sandstone", new class_2248(false, true, class_2498.STONE)); // DESERT_TEMPLE border
    public static final class_2248 field_10361 = register("chiseled_sandstone", new class_2248(false, true, class_2498.STONE)); // DESERT_TEMPLE accent
    public static final class_2248 field_10157 = register("lime_concrete", new class_2248(false, true, class_2498.STONE)); // battle player slot
    public static final class_2248 field_10040 = register("lime_stained_glass", new class_2248(false, false, class_2498.GLASS)); // marker above a player slot
    public static final class_2248 field_10272 = register("orange_concrete", new class_2248(false, true, class_2498.STONE)); // battle enemy slot
    public static final class_2248 field_10536 = register("orange_stained_glass", new class_2248(false, false, class_2498.GLASS)); // marker above an enemy slot, outpost spawn marker
    public static final class_2248 field_10227 = register("red_concrete", new class_2248(false, true, class_2498.STONE)); // battle incoming slot, PvP side B slot
    public static final class_2248 field_9977 = register("red_stained_glass", new class_2248(false, false, class_2498.GLASS)); // marker above an incoming / side B slot
    public static final class_2248 field_10248 = register("light_blue_concrete", new class_2248(false, true, class_2498.STONE)); // PvP side A slot
    public static final class_2248 field_10433 = register("light_blue_stained_glass", new class_2248(false, false, class_2498.GLASS)); // marker above a side A slot
    public static final class_2248 field_10552 = register("chiseled_stone_bricks", new class_2248(false, true, class_2498.STONE)); // outpost centre
    public static final class_2248 field_10056 = register("stone_bricks", new class_2248(false, true, class_2498.STONE)); // outpost checkerboard
    public static final class_2248 field_10093 = register("polished_andesite", new class_2248(false, true, class_2498.STONE)); // outpost checkerboard
    public static final class_2248 field_23261 = register("lodestone", new class_2248(false, true, class_2498.STONE)); // outpost core marker
    /** The flat ground of the stand-in worlds (not constants the mod names). */
    static final class_2248 GRASS_BLOCK = register("grass_block", new class_2248(false, true, class_2498.GRASS));
    static final class_2248 DIRT = register("dirt", new class_2248(false, true, class_2498.GRAVEL));
    static final class_2248 BEDROCK = register("bedrock", new class_2248(false, true, class_2498.STONE));

    private static class_2248 register(String id, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, new class_2960(id), block);
    }
}
