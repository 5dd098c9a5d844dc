// Stand-in for Minecraft 1.20.1 net.minecraft.server.MinecraftServer: three worlds (overworld, the_nether, the_end),
// the player manager and a tick counter. The host drives it: it calls tick() once per game tick (and fires the Fabric
// tick events itself); tasks handed to execute run at once. Operators are listed in ops.json beside the world folder,
// as on a dedicated server.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.*;

public class MinecraftServer {
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final Map<String, Integer> operatorLevels = new HashMap<>();
    private int ticks;

    /** Saved data goes to <worldDir>/data (overworld), <worldDir>/DIM-1/data and <worldDir>/DIM1/data, as in Minecraft. */
    public MinecraftServer(Path worldDir) {
        readOperators(worldDir.resolveSibling("ops.json"));
        addWorld(class_1937.field_25179, worldDir.resolve("data"));
        addWorld(class_5321.method_29179(class_7924.field_41223, new class_2960("the_nether")), worldDir.resolve("DIM-1").resolve("data"));
        addWorld(class_5321.method_29179(class_7924.field_41223, new class_2960("the_end")), worldDir.resolve("DIM1").resolve("data"));
    }

    private void addWorld(class_5321<class_1937> key, Path dataDir) {
        worlds.put(key, new class_3218(this, key, dataDir));
    }

    /** One game tick: the tick counter and every world's time advance. */
    public void tick() {
        ticks++;
        for (class_3218 world : worlds.values()) world.tickTime();
    }

    /** execute: runs the task now (the stand-in server has a single thread). */
    public void execute(Runnable task) {
        task.run();
    }

    public int method_3780() { // getTicks
        return ticks;
    }

    public class_3218 method_30002() { // getOverworld
        return worlds.get(class_1937.field_25179);
    }

    public class_3218 method_3847(class_5321<class_1937> key) { // getWorld
        return worlds.get(key);
    }

    public Iterable<class_3218> method_3738() { // getWorlds
        return worlds.values();
    }

    public class_3324 method_3760() { // getPlayerManager
        return playerManager;
    }

    /** The operator list, read once at start as a dedicated server does: [{"name", "level"}]. */
    private void readOperators(Path opsFile) {
        if (!Files.exists(opsFile)) return;
        try {
            for (JsonElement op : JsonParser.parseString(Files.readString(opsFile)).getAsJsonArray()) {
                JsonObject entry = op.getAsJsonObject();
                operatorLevels.put(entry.get("name").getAsString(), entry.get("level").getAsInt());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** getPermissionLevel (not Minecraft's signature): the level the operator list gives the player by name, else 0. */
    public int permissionLevel(class_3222 player) {
        return operatorLevels.getOrDefault(player.method_5477().getString(), 0);
    }
}
