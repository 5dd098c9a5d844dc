// Stand-in for Minecraft 1.20.1 net.minecraft.registry.tag.DamageTypeTags (class_8103): the tag the mod protects players
// from in expeditions (identified from that use: explosions); members are damage type ids.
package net.minecraft;

public class class_8103 {
    /** IS_EXPLOSION. */
    public static final class_6862<?> field_42249 = new class_6862<>(class_7924.of("damage_type"), "is_explosion",
            "explosion", "player_explosion", "fireworks", "bad_respawn_point");
}
