// Stand-in for Minecraft 1.20.1 net.minecraft.command.CommandSource (class_2172): only the members the mod uses.
package net.minecraft;

public interface class_2172 {
    public static java.util.concurrent.CompletableFuture method_9264(java.util.stream.Stream a0, com.mojang.brigadier.suggestion.SuggestionsBuilder a1) { throw new UnsupportedOperationException("class_2172.method_9264"); } // suggestMatching
    public static java.util.concurrent.CompletableFuture method_9265(Iterable a0, com.mojang.brigadier.suggestion.SuggestionsBuilder a1) { throw new UnsupportedOperationException("class_2172.method_9265"); } // suggestMatching
}
