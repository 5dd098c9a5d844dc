// Stand-in for Minecraft 1.20.1 net.minecraft.network.packet.s2c.play.AdvancementUpdateS2CPacket (class_2779): only the members the mod uses.
package net.minecraft;

public class class_2779 {
}
