// Stand-in for Minecraft 1.20.1 net.minecraft.server.command.CommandManager (class_2170): the literal/argument
// builder helpers for ServerCommandSource trees, and the registration environment passed to CommandRegistrationCallback.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

public class class_2170 {
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) { // argument
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) { // literal
        return LiteralArgumentBuilder.literal(literal);
    }

    /** RegistrationEnvironment: which kind of server the commands are registered on (constants not in the tsv: readable names). */
    public enum class_5364 {
        DEDICATED,
        INTEGRATED
    }
}
