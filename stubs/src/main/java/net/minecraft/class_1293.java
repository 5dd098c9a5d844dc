// Stand-in for Minecraft 1.20.1 net.minecraft.entity.effect.StatusEffectInstance (class_1293): an effect with duration (ticks) and amplifier.
package net.minecraft;

public class class_1293 {
    final class_1291 type;
    int duration;
    final int amplifier;
    private final boolean ambient;
    private final boolean showParticles;
    private final boolean showIcon;

    public class_1293(class_1291 type, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
    }

    /** Whether this replaces the running one of the same effect: stronger, or as strong and longer. */
    boolean outranks(class_1293 running) {
        return amplifier > running.amplifier || amplifier == running.amplifier && duration > running.duration;
    }

    @Override
    public String toString() {
        return type + " x " + duration + ", amplifier: " + amplifier + (ambient ? ", ambient" : "")
                + (showParticles ? "" : ", no particles") + (showIcon ? "" : ", no icon");
    }
}
