// Stand-in for Fabric API ServerPlayConnectionEvents, fired by the host. JOIN first opens the player's connection
// (from then on its client can send packets to the server), then calls the listeners; DISCONNECT calls the listeners,
// then closes it.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.impl.networking.PlayConnections;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(listeners -> (handler, sender, server) -> {
        PlayConnections.open(handler.field_14140);
        listeners.forEach(l -> l.onPlayReady(handler, sender, server));
    });
    public static final Event<Disconnect> DISCONNECT = new Event<>(listeners -> (handler, server) -> {
        listeners.forEach(l -> l.onPlayDisconnect(handler, server));
        PlayConnections.close(handler.field_14140);
    });

    private ServerPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Join {
        void onPlayReady(class_3244 handler, PacketSender sender, MinecraftServer server);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(class_3244 handler, MinecraftServer server);
    }
}
