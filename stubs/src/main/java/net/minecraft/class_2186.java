// Stand-in for Minecraft 1.20.1 net.minecraft.command.argument.EntityArgumentType (class_2186): only the members the mod uses.
package net.minecraft;

public class class_2186 {
    public static class_2186 method_9305() { throw new UnsupportedOperationException("class_2186.method_9305"); } // player
    public static class_3222 method_9315(com.mojang.brigadier.context.CommandContext a0, String a1) { throw new UnsupportedOperationException("class_2186.method_9315"); } // getPlayer
}
