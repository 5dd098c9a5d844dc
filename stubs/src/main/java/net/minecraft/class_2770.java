// Stand-in for Minecraft 1.20.1 net.minecraft.network.packet.s2c.play.StopSoundS2CPacket (class_2770): stop one sound,
// or every sound of a category; null for either means "any".
package net.minecraft;

public class class_2770 implements class_2596<Object> {
    public final class_2960 soundId;
    public final class_3419 category;

    public class_2770(class_2960 soundId, class_3419 category) {
        this.soundId = soundId;
        this.category = category;
    }
}
