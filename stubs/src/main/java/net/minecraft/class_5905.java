// Stand-in for Minecraft 1.20.1 net.minecraft.network.packet.s2c.play.TitleFadeS2CPacket (class_5905): title timings in ticks.
package net.minecraft;

/**
 * No buffer read or write, unlike the real packet.
 */
public class class_5905 implements class_2596<Object> {
    public final int fadeInTicks;
    public final int stayTicks;
    public final int fadeOutTicks;

    public class_5905(int fadeInTicks, int stayTicks, int fadeOutTicks) {
        this.fadeInTicks = fadeInTicks;
        this.stayTicks = stayTicks;
        this.fadeOutTicks = fadeOutTicks;
    }
}
