// Stand-in for Minecraft 1.20.1 net.minecraft.command.argument.EntityArgumentType (class_2186): the player argument.
// It reads a player name; getPlayer finds that online player (name compared ignoring case) in the server's player list.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class class_2186 implements ArgumentType<String> {
    private static final SimpleCommandExceptionType PLAYER_NOT_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final SimpleCommandExceptionType INVALID_NAME = new SimpleCommandExceptionType(new LiteralMessage("Invalid name or UUID"));

    private class_2186() {
    }

    public static class_2186 method_9305() { // player
        return new class_2186();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Only a bare player name is read; unlike Minecraft, which parses target selectors into an
        // EntitySelector, a selector such as @p reads as empty here and fails as an invalid name.
        String name = reader.readUnquotedString();
        if (name.isEmpty()) {
            throw INVALID_NAME.createWithContext(reader);
        }
        return name;
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String argument) throws CommandSyntaxException { // getPlayer
        String name = context.getArgument(argument, String.class);
        for (Object online : context.getSource().method_9211().method_3760().method_14571()) {
            class_3222 player = (class_3222) online;
            if (player.method_5477().getString().equalsIgnoreCase(name)) {
                return player;
            }
        }
        throw PLAYER_NOT_FOUND.create();
    }
}
