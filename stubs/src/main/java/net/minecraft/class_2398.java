// Stand-in for Minecraft 1.20.1 net.minecraft.particle.ParticleTypes (class_2398): the particles the mod spawns. The
// constants have no readable name in the tsv; each is told apart by its use in the mod (noted per line) and given a
// plausible vanilla id.
package net.minecraft;

public class class_2398 {
    public static final class_2394 field_11201 = of("heart"); // partner heal, siege post heal
    public static final class_2394 field_11202 = of("bubble"); // aquatic attacks
    public static final class_2394 field_11203 = of("poof"); // bat/bee attacks, removals, breaking blocks
    public static final class_2394 field_11205 = of("crit"); // arrows and melee hits
    public static final class_2394 field_11208 = of("enchanted_hit"); // two resolution cues
    public static final class_2394 field_11209 = of("damage_indicator"); // a defender taking a hit
    public static final class_2394 field_11211 = of("happy_villager"); // return objective, plains cue
    public static final class_2394 field_11214 = of("portal"); // shulker/enderman attacks, end cue
    public static final class_2394 field_11215 = of("end_rod"); // landmark objective
    public static final class_2394 field_11216 = of("dragon_breath"); // ender dragon trail and death
    public static final class_2394 field_11220 = of("totem_of_undying"); // expedition revive
    public static final class_2394 field_11221 = of("explosion"); // controlled blast
    public static final class_2394 field_11236 = of("large_smoke"); // blasts, siege post strike
    public static final class_2394 field_11237 = of("cloud"); // default boss death
    public static final class_2394 field_11240 = of("flame"); // fireballs and burning attacks
    public static final class_2394 field_11249 = of("witch"); // witch attacks
    public static final class_2394 field_11251 = of("smoke"); // wither trail, cave and crypt cues
    public static final class_2394 field_23114 = of("soul"); // wither death
    public static final class_2394 field_38002 = of("sculk_soul"); // warden death, ancient city cue
    public static final class_2394 field_38908 = of("sonic_boom"); // warden trail

    private static class_2394 of(String id) {
        class_2960 particleId = new class_2960(id);
        return new class_2394() {
            @Override
            public String toString() {
                return particleId.toString();
            }
        };
    }
}
