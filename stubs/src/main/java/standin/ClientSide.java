// Part of the stand-in host (not Minecraft): one game client (MinecraftClient) per player, and which one is current.
// Client code runs through on/run, so that MinecraftClient.getInstance() is that player's client.
package standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.class_1937;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;

public final class ClientSide {
    private static final Map<UUID, class_310> CLIENTS = new LinkedHashMap<>();
    private static final Map<UUID, String> NAMES = new HashMap<>();
    private static final ThreadLocal<UUID> CURRENT = new ThreadLocal<>();

    private ClientSide() {
    }

    /** The client bound to this player, made on first use (not yet in a world). */
    public static synchronized class_310 of(UUID player) {
        return CLIENTS.computeIfAbsent(player, class_310::new);
    }

    /** Runs the body with this player's client current (first the tasks handed to it from elsewhere), then restores the previous one. */
    public static <T> T on(UUID player, Supplier<T> body) {
        class_310 client = of(player);
        UUID previous = CURRENT.get();
        CURRENT.set(player);
        try {
            client.runTasks();
            return body.get();
        } finally {
            CURRENT.set(previous);
        }
    }

    public static void run(UUID player, Runnable body) {
        on(player, () -> {
            body.run();
            return null;
        });
    }

    /** The player whose client is current on this thread, or null outside on/run. */
    public static UUID current() {
        return CURRENT.get();
    }

    /** The client made last (the game's one client, as code running outside on/run sees it), or null before any. */
    public static synchronized class_310 last() {
        class_310 last = null;
        for (class_310 client : CLIENTS.values()) {
            last = client;
        }
        return last;
    }

    /** The player's name as given to join (the UUID before that): the name output lines carry. */
    public static synchronized String name(UUID player) {
        return NAMES.getOrDefault(player, player.toString());
    }

    /** Puts the player's client in a world (the overworld): network handler, client world and client player. */
    public static class_310 join(UUID player, String name) {
        synchronized (ClientSide.class) {
            NAMES.put(player, name);
        }
        class_310 client = of(player);
        class_638 world = new class_638(class_1937.field_25179);
        client.connect(new class_634(), world, new class_746(world, player, name));
        return client;
    }

    /** Takes the player's client out of its world; an open screen is closed first. */
    public static void leave(UUID player) {
        class_310 client = of(player);
        run(player, () -> client.method_1507(null));
        client.connect(null, null, null);
    }

    /** Renders the player's current screen once and reports the texts it draws ("client-screen" line). */
    public static List<String> render(UUID player) {
        return on(player, () -> {
            class_310 client = of(player);
            class_437 screen = client.field_1755;
            if (screen == null) {
                Out.player(name(player), "client-screen", "no screen open");
                return List.of();
            }
            class_332 context = new class_332();
            screen.method_25394(context, (int) client.field_1729.method_1603(), (int) client.field_1729.method_1604(), 0.0f);
            List<String> texts = context.drawnTexts();
            Out.player(name(player), "client-screen", "draws: " + String.join(" | ", texts));
            return texts;
        });
    }

    /** One press of the key binding with this translation key on the player's client (taken by wasPressed). */
    public static void pressKey(UUID player, String bindingId) {
        class_304 binding = class_304.byId(bindingId);
        if (binding == null) {
            throw new IllegalArgumentException("No key binding " + bindingId);
        }
        binding.press(of(player));
    }
}
