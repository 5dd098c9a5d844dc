// Stand-in for Minecraft 1.20.1 net.minecraft.server.command.ServerCommandSource (class_2168): who runs a command
// (a player, or the server console) and where its feedback goes.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.server.MinecraftServer;
import standin.Out;

public class class_2168 {
    private static final SimpleCommandExceptionType REQUIRES_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final MinecraftServer server;
    private final class_3222 player;

    /** The source of a command typed by this player (Entity.getCommandSource builds it). */
    public class_2168(class_3222 player) {
        this(player.method_5682(), player);
    }

    /** The server console's source: no player; its feedback is reported under the name "Server". */
    public class_2168(MinecraftServer server) {
        this(server, null);
    }

    private class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    public class_3222 method_9207() throws CommandSyntaxException { // getPlayerOrThrow
        if (player == null) {
            throw REQUIRES_PLAYER.create();
        }
        return player;
    }

    /** hasPermissionLevel (not in the tsv): the console has level 4, a player the level the server's operator list gives. */
    public boolean method_9259(int level) {
        return (player == null ? 4 : server.permissionLevel(player)) >= level;
    }

    public MinecraftServer method_9211() { // getServer
        return server;
    }

    /** sendError: reported as chat (vanilla shows it in red). */
    public void method_9213(class_2561 message) {
        output(message);
    }

    /** sendFeedback: the text goes to this source; the copy vanilla sends to operators is not modelled. */
    public void method_9226(java.util.function.Supplier<class_2561> feedback, boolean broadcastToOps) {
        output(feedback.get());
    }

    private void output(class_2561 text) {
        Out.player(player == null ? "Server" : player.method_5477().getString(), "chat", text.getString());
    }
}
