// Stand-in for Minecraft 1.20.1 net.minecraft.item.Items (class_1802): only the members the mod uses.
package net.minecraft;

public class class_1802 {
    public static class_1792 field_16307; // BARREL
    public static class_1792 field_17346; // CAMPFIRE
    public static class_1792 field_17524; // LILY_PAD
    public static class_1792 field_17528; // HAY_BLOCK
    public static class_1792 field_19048; // YELLOW_WOOL
    public static class_1792 field_19049; // LIME_WOOL
    public static class_1792 field_19051; // GRAY_WOOL
    public static class_1792 field_19057; // GREEN_WOOL
    public static class_1792 field_19058; // RED_WOOL
    public static class_1792 field_22016; // SOUL_LANTERN
    public static class_1792 field_22420; // TARGET
    public static class_1792 field_8077; // BARRIER
    public static class_1792 field_8106; // CHEST
    public static class_1792 field_8162; // AIR
    public static class_1792 field_8196; // LIGHT_BLUE_STAINED_GLASS_PANE
    public static class_1792 field_8197; // RED_CONCRETE
    public static class_1792 field_8239; // HOPPER
    public static class_1792 field_8398; // SKELETON_SKULL
    public static class_1792 field_8465; // CRAFTING_TABLE
    public static class_1792 field_8466; // ENDER_CHEST
    public static class_1792 field_8470; // ZOMBIE_HEAD
    public static class_1792 field_8494; // GOLD_BLOCK
    public static class_1792 field_8575; // PLAYER_HEAD
    public static class_1792 field_8626; // TNT
    public static class_1792 field_8638; // CAULDRON
    public static class_1792 field_8643; // NOTE_BLOCK
    public static class_1792 field_8681; // CREEPER_HEAD
    public static class_1792 field_8691; // OAK_DOOR
    public static class_1792 field_8773; // IRON_BLOCK
    public static class_1792 field_8857; // COMPARATOR
    public static class_1792 field_8858; // SAND
    public static class_1792 field_8871; // GRAY_STAINED_GLASS_PANE
    public static class_1792 field_18674; // not in the mappings: a constant of Items
    public static class_1792 field_27023; // not in the mappings: a constant of Items
    public static class_1792 field_8091; // not in the mappings: a constant of Items
    public static class_1792 field_8102; // not in the mappings: a constant of Items
    public static class_1792 field_8107; // not in the mappings: a constant of Items
    public static class_1792 field_8131; // not in the mappings: a constant of Items
    public static class_1792 field_8137; // not in the mappings: a constant of Items
    public static class_1792 field_8183; // not in the mappings: a constant of Items
    public static class_1792 field_8187; // not in the mappings: a constant of Items
    public static class_1792 field_8192; // not in the mappings: a constant of Items
    public static class_1792 field_8204; // not in the mappings: a constant of Items
    public static class_1792 field_8229; // not in the mappings: a constant of Items
    public static class_1792 field_8251; // not in the mappings: a constant of Items
    public static class_1792 field_8255; // not in the mappings: a constant of Items
    public static class_1792 field_8264; // not in the mappings: a constant of Items
    public static class_1792 field_8298; // not in the mappings: a constant of Items
    public static class_1792 field_8360; // not in the mappings: a constant of Items
    public static class_1792 field_8361; // not in the mappings: a constant of Items
    public static class_1792 field_8371; // not in the mappings: a constant of Items
    public static class_1792 field_8388; // not in the mappings: a constant of Items
    public static class_1792 field_8399; // not in the mappings: a constant of Items
    public static class_1792 field_8403; // not in the mappings: a constant of Items
    public static class_1792 field_8407; // not in the mappings: a constant of Items
    public static class_1792 field_8448; // not in the mappings: a constant of Items
    public static class_1792 field_8475; // not in the mappings: a constant of Items
    public static class_1792 field_8529; // not in the mappings: a constant of Items
    public static class_1792 field_8539; // not in the mappings: a constant of Items
    public static class_1792 field_8557; // not in the mappings: a constant of Items
    public static class_1792 field_8586; // not in the mappings: a constant of Items
    public static class_1792 field_8598; // not in the mappings: a constant of Items
    public static class_1792 field_8606; // not in the mappings: a constant of Items
    public static class_1792 field_8662; // not in the mappings: a constant of Items
    public static class_1792 field_8674; // not in the mappings: a constant of Items
    public static class_1792 field_8680; // not in the mappings: a constant of Items
    public static class_1792 field_8687; // not in the mappings: a constant of Items
    public static class_1792 field_8695; // not in the mappings: a constant of Items
    public static class_1792 field_8777; // not in the mappings: a constant of Items
    public static class_1792 field_8802; // not in the mappings: a constant of Items
    public static class_1792 field_8814; // not in the mappings: a constant of Items
    public static class_1792 field_8845; // not in the mappings: a constant of Items
    public static class_1792 field_8868; // not in the mappings: a constant of Items
    public static class_1792 field_8895; // not in the mappings: a constant of Items
}
