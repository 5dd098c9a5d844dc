// Stand-in for Minecraft 1.20.1 net.minecraft.registry.tag.ItemTags (class_3489): the tag the mod refuses on creepers
// (identified from that use: the items that ignite a creeper).
package net.minecraft;

public class class_3489 {
    /** CREEPER_IGNITERS. */
    public static final class_6862<class_1792> field_41662 = new class_6862<>(class_7924.of("item"), "creeper_igniters",
            "flint_and_steel", "fire_charge");
}
