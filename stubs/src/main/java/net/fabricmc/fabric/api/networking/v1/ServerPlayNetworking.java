// Stand-in for Fabric API ServerPlayNetworking: server-side receivers of client payloads, and sending a payload to
// a player's client (reported as a "packet" line, then handled by that player's client receivers).
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.PlayConnections;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** False if the channel already has a receiver (the first one stays). */
    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return PlayConnections.SERVER_RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        PlayConnections.toClient(player, channel, buf);
    }

    /** The sender to this player's client (what the host passes to JOIN listeners). */
    public static PacketSender getSender(class_3222 player) {
        return (channel, buf) -> send(player, channel, buf);
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
    }
}
