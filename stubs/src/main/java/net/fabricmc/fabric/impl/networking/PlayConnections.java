// Part of the Fabric API stand-in (networking plumbing, not API): the channel receivers of both sides, the players
// whose play connection is open (by UUID, with their server: the player object is looked up in its player manager
// when a packet arrives, so a respawned player is found), and payload delivery between server and client.
package net.fabricmc.fabric.impl.networking;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import standin.ClientSide;
import standin.Out;

public final class PlayConnections {
    public static final Map<class_2960, ServerPlayNetworking.PlayChannelHandler> SERVER_RECEIVERS = new ConcurrentHashMap<>();
    public static final Map<class_2960, ClientPlayNetworking.PlayChannelHandler> CLIENT_RECEIVERS = new ConcurrentHashMap<>();
    private static final Map<UUID, MinecraftServer> OPEN = new ConcurrentHashMap<>();

    private PlayConnections() {
    }

    public static void open(class_3222 player) {
        OPEN.put(player.method_5667(), player.method_5682());
    }

    public static void close(class_3222 player) {
        OPEN.remove(player.method_5667());
    }

    /** The online player of an open connection, or null. */
    public static class_3222 player(UUID id) {
        MinecraftServer server = OPEN.get(id);
        return server == null ? null : server.method_3760().method_14602(id);
    }

    /** Reports the payload to the player, then runs the client receiver (if any) in that player's client with a copy read from 0. */
    public static void toClient(class_3222 player, class_2960 channel, class_2540 buf) {
        Out.player(player.method_5477().getString(), "packet", channel.method_12836() + ":" + channel.method_12832());
        ClientPlayNetworking.PlayChannelHandler handler = CLIENT_RECEIVERS.get(channel);
        if (handler == null) {
            return;
        }
        class_2540 copy = buf.copy();
        ClientSide.run(player.method_5667(), () -> {
            class_310 client = class_310.method_1551();
            handler.receive(client, client.method_1562(), copy, (reply, replyBuf) -> {
                class_3222 current = player(player.method_5667());
                if (current != null) {
                    toServer(current, reply, replyBuf);
                }
            });
        });
    }

    /** Runs the server receiver (if any) for a payload from this player's client, with a copy read from 0. */
    public static void toServer(class_3222 player, class_2960 channel, class_2540 buf) {
        ServerPlayNetworking.PlayChannelHandler handler = SERVER_RECEIVERS.get(channel);
        if (handler == null) {
            return;
        }
        handler.receive(player.method_5682(), player, player.field_13987, buf.copy(),
                (reply, replyBuf) -> toClient(player, reply, replyBuf));
    }
}
