// The stand-in host (not Minecraft): does the part of Fabric Loader and of a Minecraft server with its
// players' clients that this mod needs. It reads fabric.mod.json from the classpath, calls the main and
// then the client entrypoints, starts a server in a world folder, and plays one action a line (see
// README): players join and leave, type commands, use items and blocks, hit entities, click menus, die
// and respawn, press client key bindings and show their client screen; the server ticks and stops (and
// saves). Everything a player receives is printed through standin.Out. It applies no mixins.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

public final class Host {
    private final MinecraftServer server;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Map<String, class_3222> players = new HashMap<>();
    private final Path playerData;
    private boolean stopped;

    private static boolean loaded;

    /** Loads the mod (once per process, as the loader does) and starts a server in worldDir. */
    public Host(Path runDir) {
        Path dir = runDir.toAbsolutePath().normalize();
        System.setProperty("fabric.configDir", dir.resolve("config").toString());
        System.setProperty("infinite_card.config", dir.resolve("config/infinite_card/config.json").toString());
        // The client's country lookup goes to this machine, never to the address the code names.
        if (System.getProperty("infinite_card.countryEndpoint") == null) {
            System.setProperty("infinite_card.countryEndpoint", "http://127.0.0.1:9/");
        }
        // Unlike Fabric Loader, which on a dedicated server runs only main and server entrypoints,
        // this one process runs main and then client entrypoints, and never server ones.
        if (!loaded) {
            loaded = true;
            entrypoints("main").forEach(name -> ((ModInitializer) create(name)).onInitialize());
            entrypoints("client").forEach(name -> ((ClientModInitializer) create(name)).onInitializeClient());
        }
        server = new MinecraftServer(dir.resolve("world"));
        playerData = dir.resolve("world/playerdata");
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157(), class_2170.class_5364.DEDICATED);
        // SERVER_STARTING is not fired here, unlike Fabric, which fires it before SERVER_STARTED.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    public static void main(String[] args) throws Exception {
        Out.setPrinter(System.out::println);
        Host host = new Host(Path.of(args.length > 0 ? args[0] : "run"));
        System.out.println("host: ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!host.stopped && (line = in.readLine()) != null) {
            host.act(line);
        }
        host.stop();
    }

    public MinecraftServer server() {
        return server;
    }

    public class_3222 player(String name) {
        return players.get(name);
    }

    /** One action: "tick N", "stop", or "<name> <action>" (README lists them). */
    public void act(String line) {
        String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) {
            return;
        }
        String[] words = text.split("\\s+");
        try {
            if (words[0].equals("tick")) {
                tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            } else if (words[0].equals("stop")) {
                stop();
            } else if (words.length > 1) {
                playerAction(words[0], text.substring(words[0].length()).strip(), words);
            }
        } catch (RuntimeException e) {
            Out.player(words[0], "error", String.valueOf(e));
        }
    }

    private void playerAction(String name, String rest, String[] words) {
        if (words[1].equals("join")) {
            join(name);
            return;
        }
        class_3222 player = players.get(name);
        if (player == null) {
            Out.player(name, "error", "not online");
            return;
        }
        UUID id = player.method_5667();
        switch (words[1]) {
            case "leave" -> leave(player);
            case "select" -> player.method_31548().field_7545 = Integer.parseInt(words[2]);
            case "use" -> useItem(player);
            case "useblock" -> useBlock(player, new class_2338(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4])));
            case "attack", "useentity" -> entityAction(player, words[1], Integer.parseInt(words[2]));
            case "drop" -> player.method_7329(player.method_31548().method_5434(player.method_31548().field_7545, 1), false, true);
            case "click" -> click(player, Integer.parseInt(words[2]), Integer.parseInt(words[3]), words.length > 4 ? words[4] : "PICKUP");
            case "close" -> player.method_7346();
            case "die" -> die(player);
            case "respawn" -> respawn(player);
            case "key" -> {
                copyHands(player);
                ClientSide.pressKey(id, words[2]);
                ClientSide.run(id, () -> ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(net.minecraft.class_310.method_1551()));
            }
            case "screen" -> ClientSide.render(id).forEach(text -> Out.player(name, "client-screen", text));
            case "press", "scroll", "drag" -> screenInput(id, name, words);
            case "look" -> look(player);
            case "inventory" -> {
                for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
                    class_1799 stack = player.method_31548().method_5438(slot);
                    if (!stack.method_7960()) {
                        Out.player(name, "inventory", slot + ": " + class_1703.describe(stack));
                    }
                }
            }
            default -> {
                if (rest.startsWith("/")) {
                    command(player, rest.substring(1));
                } else {
                    Out.player(name, "error", "unknown action: " + rest);
                }
            }
        }
    }

    public void join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 player = new class_3222(server, server.method_30002(), id, name);
        // Unlike Minecraft, which places a joining player at their saved position or the world
        // spawn, every join starts at this fixed spot in the overworld.
        player.method_5859(0.5, 64, 0.5);
        // Only the inventory and the selected slot come back from player data, where Minecraft
        // restores the whole saved player.
        loadInventory(player);
        players.put(name, player);
        server.method_3760().add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, ServerPlayNetworking.getSender(player), server);
        ClientSide.join(id, name);
        ClientSide.run(id, () -> {
            net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
            ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.method_1562(), ClientPlayNetworking.getSender(), client);
        });
    }

    private void leave(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        ClientSide.leave(player.method_5667());
        server.method_3760().remove(player);
        players.remove(player.method_5477().getString());
        saveInventory(player);
    }

    /** As the server keeps each player's data: the inventory is written to playerdata/<uuid>.dat on leaving. */
    private void saveInventory(class_3222 player) {
        class_2499 items = new class_2499();
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (!stack.method_7960()) {
                class_2487 item = stack.method_7953(new class_2487());
                item.method_10569("Slot", slot);
                items.add(item);
            }
        }
        class_2487 data = new class_2487();
        data.method_10566("Inventory", items);
        data.method_10569("SelectedItemSlot", player.method_31548().field_7545);
        try {
            NbtIo.write(data, playerData.resolve(player.method_5667() + ".dat"));
        } catch (java.io.IOException e) {
            System.err.println("Could not save player data " + player.method_5477().getString() + ": " + e);
        }
    }

    /** ... and read back when the player joins again. */
    private void loadInventory(class_3222 player) {
        try {
            class_2487 data = NbtIo.read(playerData.resolve(player.method_5667() + ".dat"));
            if (data == null) {
                return;
            }
            class_2499 items = data.method_10554("Inventory", 10);
            for (int index = 0; index < items.size(); index++) {
                class_2487 item = items.method_10602(index);
                player.method_31548().method_5447(item.method_10550("Slot"), class_1799.method_7915(item));
            }
            player.method_31548().field_7545 = data.method_10550("SelectedItemSlot");
        } catch (java.io.IOException e) {
            System.err.println("Could not load player data " + player.method_5477().getString() + ": " + e);
        }
    }

    public void command(class_3222 player, String input) {
        try {
            // Unlike Minecraft's command manager, which reports any failure to the player, only
            // syntax errors are caught here; other exceptions reach act, which prints them as an
            // error line.
            dispatcher.execute(input, player.method_5671());
        } catch (CommandSyntaxException e) {
            Out.player(player.method_5477().getString(), "error", e.getMessage());
        }
    }

    private void useItem(class_3222 player) {
        class_1271<class_1799> result = UseItemCallback.EVENT.invoker().interact(player, player.method_51469(), class_1268.field_5808);
        if (result.method_5467() == class_1269.field_5811) {
            class_1799 stack = player.method_6047();
            if (!stack.method_7960()) {
                // The result of the item's use is dropped, so the held stack is not replaced,
                // unlike Minecraft, which puts the returned stack in the hand; only the main hand
                // is used.
                stack.method_7909().method_7836(player.method_51469(), player, class_1268.field_5808);
            }
        }
    }

    private void useBlock(class_3222 player, class_2338 pos) {
        class_3965 hit = new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false);
        // The callback's result is ignored: unlike Minecraft, a pass here never falls through to
        // the block's or the held item's own use.
        UseBlockCallback.EVENT.invoker().interact(player, player.method_51469(), class_1268.field_5808, hit);
    }

    private void entityAction(class_3222 player, String action, int entityId) {
        class_3218 world = player.method_51469();
        class_1297 entity = nearby(player).stream().filter(e -> e.method_5628() == entityId).findFirst().orElse(null);
        if (entity == null) {
            Out.player(player.method_5477().getString(), "error", "no entity " + entityId);
            return;
        }
        class_3966 hit = new class_3966(entity);
        class_1269 result = action.equals("attack")
                ? AttackEntityCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, entity, hit)
                : UseEntityCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, entity, hit);
        // In place of Minecraft's player attack (attack damage attribute, criticals, knockback), a
        // passed attack deals a flat 1 damage to living targets only, and a passed useentity does
        // nothing.
        if (result == class_1269.field_5811 && action.equals("attack") && entity instanceof class_1309 living) {
            living.method_5643(world.method_48963().method_48802(player), 1.0F);
        }
    }

    private void click(class_3222 player, int slot, int button, String action) {
        class_1703 handler = player.field_7512;
        // The menu reports its slots again when they changed.
        handler.method_7593(slot, button, switch (action) {
            case "QUICK_MOVE" -> class_1713.field_7794;
            case "SWAP" -> class_1713.field_7791;
            case "THROW" -> class_1713.field_7795;
            default -> class_1713.field_7790;
        }, player);
        handler.method_7623();
    }

    /** Key, wheel or mouse-drag input to the client's open screen, drawn once first as a frame before the input would be. */
    private static void screenInput(UUID id, String name, String[] words) {
        ClientSide.run(id, () -> {
            net.minecraft.class_437 screen = ClientSide.of(id).field_1755;
            if (screen == null) {
                Out.player(name, "error", "no screen open");
                return;
            }
            net.minecraft.class_312 mouse = ClientSide.of(id).field_1729;
            screen.method_25394(new net.minecraft.class_332(), (int) mouse.field_1795, (int) mouse.field_1794, 0.0f);
            double[] at = new double[words.length];
            for (int i = 3; i < words.length; i++) {
                at[i] = Double.parseDouble(words[i]);
            }
            switch (words[1]) {
                case "press" -> screen.method_25404(Integer.parseInt(words[2]), 0, 0);
                case "scroll" -> screen.method_25401(Double.parseDouble(words[2]), at[3], at[4]);
                default -> {
                    int button = Integer.parseInt(words[2]);
                    mouse.field_1795 = at[3];
                    mouse.field_1794 = at[4];
                    screen.method_25402(at[3], at[4], button);
                    screen.method_25403(at[5], at[6], button, at[5] - at[3], at[6] - at[4]);
                    mouse.field_1795 = at[5];
                    mouse.field_1794 = at[6];
                    screen.method_25406(at[5], at[6], button);
                }
            }
        });
    }

    private void die(class_3222 player) {
        player.method_5643(player.method_51469().method_48963().method_48831(), Float.MAX_VALUE);
    }

    /** The respawn request: refused, as the server does, while the player's health is above 0. */
    private void respawn(class_3222 old) {
        if (old.method_6032() > 0.0F) {
            return;
        }
        // Unlike Minecraft's respawn, nothing of the old player is copied to the fresh one here
        // and COPY_FROM is not fired; the fresh player appears at the fixed overworld spot.
        class_3222 fresh = new class_3222(server, server.method_30002(), old.method_5667(), old.method_5477().getString());
        fresh.method_5859(0.5, 64, 0.5);
        server.method_3760().remove(old);
        server.method_3760().add(fresh);
        players.put(old.method_5477().getString(), fresh);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, fresh, false);
    }

    /** What the player sees around them: entities within 16 blocks, with their ids. */
    private void look(class_3222 player) {
        String name = player.method_5477().getString();
        for (class_1297 entity : nearby(player)) {
            if (entity != player) {
                class_243 pos = entity.method_19538();
                Out.player(name, "sees", entity.method_5628() + " " + entity.method_5477().getString()
                        + String.format(" at %.1f %.1f %.1f", pos.field_1352, pos.field_1351, pos.field_1350));
            }
        }
    }

    private static List<class_1297> nearby(class_3222 player) {
        class_243 at = player.method_19538();
        class_238 box = new class_238(at.field_1352 - 16, at.field_1351 - 16, at.field_1350 - 16, at.field_1352 + 16, at.field_1351 + 16, at.field_1350 + 16);
        return player.method_51469().method_8390(class_1297.class, box, entity -> true);
    }

    private void copyHands(class_3222 player) {
        ClientSide.of(player.method_5667()).field_1724.method_5673(net.minecraft.class_1304.field_6173, player.method_6047().method_7972());
    }

    /**
     * Host fires neither START_SERVER_TICK nor START_CLIENT_TICK, which Fabric fires at the start
     * of each tick; each tick runs the server, every player, END_SERVER_TICK, then each online
     * player's client.
     */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
            for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) {
                player.method_5773();
            }
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) {
                ClientSide.run(player.method_5667(), () -> ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(net.minecraft.class_310.method_1551()));
            }
        }
    }

    /** Stops the server as Minecraft does: SERVER_STOPPING, players leave, saved data is written, then SERVER_STOPPED. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        for (class_3222 player : new ArrayList<>(players.values())) {
            leave(player);
        }
        for (class_3218 world : server.method_3738()) {
            world.method_17983().method_125();
        }
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        System.out.println("host: stopped");
    }

    private static List<String> entrypoints(String kind) {
        // Only the first fabric.mod.json on the classpath is read, where Fabric Loader reads every
        // mod's.
        try (Reader reader = new InputStreamReader(Host.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
            JsonArray list = mod.getAsJsonObject("entrypoints").getAsJsonArray(kind);
            List<String> names = new ArrayList<>();
            if (list != null) {
                for (JsonElement element : list) {
                    names.add(element.getAsString());
                }
            }
            return names;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read fabric.mod.json", e);
        }
    }

    private static Object create(String className) {
        try {
            // Each entrypoint must be a class name with a no-argument constructor; Fabric Loader's
            // Class::member form and language adapters are not supported.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create entrypoint " + className, e);
        }
    }
}
