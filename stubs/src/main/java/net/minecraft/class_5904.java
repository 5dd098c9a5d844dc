// Stand-in for Minecraft 1.20.1 net.minecraft.network.packet.s2c.play.TitleS2CPacket (class_5904): only the members the mod uses.
package net.minecraft;

public class class_5904 {
}
