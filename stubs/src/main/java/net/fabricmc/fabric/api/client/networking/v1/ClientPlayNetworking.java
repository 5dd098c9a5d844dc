// Stand-in for Fabric API ClientPlayNetworking: client-side receivers of server payloads, and sending a payload from
// the current client (standin.ClientSide.current()) to the server over that player's open connection.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.UUID;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.impl.networking.PlayConnections;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_634;
import standin.ClientSide;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /** False if the channel already has a receiver (the first one stays). */
    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return PlayConnections.CLIENT_RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /** True when the current client is connected and the server has a receiver for the channel. */
    public static boolean canSend(class_2960 channel) {
        return connectedPlayer() != null && PlayConnections.SERVER_RECEIVERS.containsKey(channel);
    }

    public static void send(class_2960 channel, class_2540 buf) {
        class_3222 player = connectedPlayer();
        if (player == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        PlayConnections.toServer(player, channel, buf);
    }

    /** The sender to the server (what the host passes to client JOIN listeners). */
    public static PacketSender getSender() {
        return ClientPlayNetworking::send;
    }

    private static class_3222 connectedPlayer() {
        UUID current = ClientSide.current();
        return current == null ? null : PlayConnections.player(current);
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }
}
