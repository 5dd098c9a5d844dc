// Stand-in for Minecraft 1.20.1 net.minecraft.network.packet.s2c.play.SubtitleS2CPacket (class_5903): only the members the mod uses.
package net.minecraft;

public class class_5903 {
}
