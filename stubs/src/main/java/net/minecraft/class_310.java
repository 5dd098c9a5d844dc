// Stand-in for Minecraft 1.20.1 net.minecraft.client.MinecraftClient (class_310): one game client per player (made by
// standin.ClientSide). setScreen really opens screens (init at the window size) and reports them as "client-screen";
// execute runs the task at once with this client current, and keeps a task handed over from outside the client's code
// (another thread) for the client's next turn. world, player and network handler are set while the client is in a world
// (ClientSide.join).
package net.minecraft;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import standin.ClientSide;
import standin.Out;

public class class_310 implements Executor {
    private final UUID owner;
    public class_638 field_1687; // world
    public final class_315 field_1690 = new class_315(); // options
    public class_746 field_1724; // player
    public final class_312 field_1729 = new class_312(this); // mouse
    public class_437 field_1755; // currentScreen
    public final class_327 field_1772 = new class_327(); // textRenderer
    private final class_1041 window = new class_1041(854, 480);
    private final class_918 itemRenderer = new class_918();
    private final class_4599 bufferBuilders = new class_4599();
    private class_634 networkHandler;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(UUID owner) {
        this.owner = owner;
    }

    /** The player this client belongs to (host side). */
    public UUID owner() {
        return owner;
    }

    public class_918 method_1480() { // getItemRenderer
        return itemRenderer;
    }

    public void method_1507(class_437 screen) { // setScreen
        class_437 previous = this.field_1755;
        this.field_1755 = screen;
        String name = ClientSide.name(owner);
        if (screen != null) {
            screen.method_25423(this, window.method_4480(), window.method_4507());
            String title = screen.method_25440().getString();
            Out.player(name, "client-screen", screen.getClass().getSimpleName() + (title.isEmpty() ? "" : ": " + title));
        } else if (previous != null) {
            Out.player(name, "client-screen", "closed " + previous.getClass().getSimpleName());
        }
    }

    /** The current client; outside ClientSide.run (e.g. on another thread) the client made last. */
    public static class_310 method_1551() { // getInstance
        UUID current = ClientSide.current();
        class_310 client = current == null ? ClientSide.last() : ClientSide.of(current);
        if (client == null) {
            throw new IllegalStateException("No client has been made yet");
        }
        return client;
    }

    public class_634 method_1562() { // getNetworkHandler
        return networkHandler;
    }

    /** Connects this client to a world (or disconnects it with nulls) (host side, through ClientSide). */
    public void connect(class_634 networkHandler, class_638 world, class_746 player) {
        this.networkHandler = networkHandler;
        this.field_1687 = world;
        this.field_1724 = player;
    }

    public class_1041 method_22683() { // getWindow
        return window;
    }

    public class_4599 method_22940() { // getBufferBuilders
        return bufferBuilders;
    }

    @Override
    public void execute(Runnable task) {
        if (ClientSide.current() == null) {
            tasks.add(task);
            return;
        }
        ClientSide.run(owner, task);
    }

    /** Runs the tasks kept by execute, in order (host side: ClientSide.on, with this client current). */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
