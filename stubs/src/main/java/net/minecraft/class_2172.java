// Stand-in for Minecraft 1.20.1 net.minecraft.command.CommandSource (class_2172): suggestMatching helpers that offer
// the candidates starting with the typed word (ignoring case).
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface class_2172 {
    static CompletableFuture<Suggestions> method_9264(Stream<String> candidates, SuggestionsBuilder builder) { // suggestMatching
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        candidates.filter(candidate -> candidate.toLowerCase(Locale.ROOT).startsWith(typed)).forEach(builder::suggest);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) { // suggestMatching
        Stream.Builder<String> all = Stream.builder();
        candidates.forEach(all);
        return method_9264(all.build(), builder);
    }
}
