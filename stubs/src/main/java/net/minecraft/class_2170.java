// Stand-in for Minecraft 1.20.1 net.minecraft.server.command.CommandManager (class_2170): only the members the mod uses.
package net.minecraft;

public class class_2170 {
    public static com.mojang.brigadier.builder.RequiredArgumentBuilder method_9244(String a0, com.mojang.brigadier.arguments.ArgumentType a1) { throw new UnsupportedOperationException("class_2170.method_9244"); } // argument
    public static com.mojang.brigadier.builder.LiteralArgumentBuilder method_9247(String a0) { throw new UnsupportedOperationException("class_2170.method_9247"); } // literal
}
