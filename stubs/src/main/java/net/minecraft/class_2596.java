// Stand-in for Minecraft 1.20.1 net.minecraft.network.packet.Packet (class_2596): something sent over the connection.
// The stand-in packets are plain values; whoever delivers them reads their public fields.
package net.minecraft;

public interface class_2596<T> {
}
