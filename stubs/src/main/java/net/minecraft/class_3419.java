// Stand-in for Minecraft 1.20.1 net.minecraft.sound.SoundCategory (class_3419): the categories the mod plays sounds in
// (identified from use: block sounds, player cues, hostile mobs, music).
package net.minecraft;

public enum class_3419 {
    field_15245("block"), field_15248("player"), field_15251("hostile"), field_15253("music");

    private final String name;

    class_3419(String name) {
        this.name = name;
    }

    /** getName (not in the tsv). */
    public String method_14840() {
        return name;
    }
}
