// Stand-in for Minecraft 1.20.1 net.minecraft.server.world.ServerWorld (class_3218): a world of the server; its players
// are the player manager's players standing in it, and it keeps its own saved data (PersistentStateManager).
package net.minecraft;

import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_26 persistentStateManager;

    /** dataDir: where this world's saved data lives (the overworld's is {@code <worldDir>/data}). */
    public class_3218(MinecraftServer server, class_5321<class_1937> key, java.nio.file.Path dataDir) {
        super(key, false);
        this.server = server;
        this.persistentStateManager = new class_26(dataDir);
    }

    @Override
    public MinecraftServer method_8503() { // getServer
        return server;
    }

    public class_26 method_17983() { // getPersistentStateManager
        return persistentStateManager;
    }

    public class_1297 method_14190(UUID uuid) { // getEntity
        return entity(uuid);
    }

    @Override
    List<class_3222> players() {
        return server.method_3760().method_14571().stream().filter(player -> player.method_51469() == this).toList();
    }

    /** spawnParticles: sent to the players within 32 blocks; gives how many those were. Noted in the effect log. */
    public int method_14199(class_2394 particle, double x, double y, double z, int count, double deltaX, double deltaY, double deltaZ, double speed) {
        class_243 at = new class_243(x, y, z);
        int players = 0;
        for (class_3222 player : players()) {
            if (player.method_19538().method_1025(at) < 32.0 * 32.0) players++;
        }
        record("particle " + particle + " " + x + " " + y + " " + z + " x" + count);
        return players;
    }
}
