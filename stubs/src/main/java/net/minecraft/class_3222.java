// Stand-in for Minecraft 1.20.1 net.minecraft.server.network.ServerPlayerEntity (class_3222): a player on the server, with
// its game mode (interaction manager) and packet channel (network handler); teleports go to standin.Out.
// The host creates it with new class_3222(server, world, uuid, name) and adds it to the player manager.
package net.minecraft;

import java.util.Locale;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import standin.Out;

public class class_3222 extends class_1657 {
    public final class_3225 field_13974; // interactionManager
    public final class_3244 field_13987; // networkHandler
    private final MinecraftServer server;

    public class_3222(MinecraftServer server, class_3218 world, UUID uuid, String name) {
        super(world, uuid, name);
        this.server = server;
        this.field_13974 = new class_3225(this);
        this.field_13987 = new class_3244(this);
    }

    /** tick (not in the tsv): then the open menu sends what changed, as the server does every tick. */
    @Override
    public void method_5773() {
        super.method_5773();
        field_7512.method_7623();
    }

    @Override
    public MinecraftServer method_5682() { // getServer
        return server;
    }

    /** teleport: into the world (another dimension too) at the position and rotation. */
    public void method_14251(class_3218 targetWorld, double x, double y, double z, float yaw, float pitch) {
        setWorld(targetWorld);
        method_5808(x, y, z, yaw, pitch);
        reportTeleport();
    }

    /** requestTeleport: a teleport within the player's world. */
    @Override
    public void method_5859(double x, double y, double z) {
        super.method_5859(x, y, z);
        reportTeleport();
    }

    private void reportTeleport() {
        Out.player(method_5477().getString(), "teleport", String.format(Locale.ROOT, "%s %.2f %.2f %.2f %.1f %.1f",
                method_51469().method_27983().method_29177(), method_23317(), method_23318(), method_23321(), method_36454(), method_36455()));
    }

    public class_3218 method_51469() { // getServerWorld
        return (class_3218) method_37908();
    }

    /** changeGameMode: false when already in that mode; creative mode comes with the creative ability. */
    public boolean method_7336(class_1934 gameMode) {
        if (!field_13974.setGameMode(gameMode)) return false;
        method_31549().field_7477 = gameMode == class_1934.field_9220;
        return true;
    }

    @Override
    public boolean method_7325() { // isSpectator
        return field_13974.method_14257() == class_1934.field_9219;
    }

    /** getCommandSource (not in the tsv): this player as the source of a command. */
    public class_2168 method_5671() {
        return new class_2168(this);
    }
}
