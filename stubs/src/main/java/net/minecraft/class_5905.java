// Stand-in for Minecraft 1.20.1 net.minecraft.network.packet.s2c.play.TitleFadeS2CPacket (class_5905): only the members the mod uses.
package net.minecraft;

public class class_5905 {
}
