// Part of the stand-in host (not Minecraft): where the stand-ins report what a player receives,
// one line each, prefixed with the player's name. The host prints these lines; tests read them.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Out {
    private static final List<String> LINES = new ArrayList<>();
    private static Consumer<String> printer = line -> {};

    private Out() {
    }

    public static synchronized void player(String name, String kind, String text) {
        String line = name + " " + kind + ": " + text;
        LINES.add(line);
        printer.accept(line);
    }

    public static synchronized void setPrinter(Consumer<String> next) {
        printer = next;
    }

    /** Every line reported so far, and forgets them. */
    public static synchronized List<String> drain() {
        List<String> copy = new ArrayList<>(LINES);
        LINES.clear();
        return copy;
    }
}
