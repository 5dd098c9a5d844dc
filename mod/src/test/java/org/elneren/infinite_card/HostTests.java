package org.elneren.infinite_card;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import standin.Host;
import standin.Out;

/** What the job tests share: driving the host as the README does and reading what players receive. */
public final class HostTests {
    private HostTests() {
    }

    /**
     * Marks the client's language lookup as done (English, already sent), so no late language packet
     * lands in the middle of a job; players choose theirs with /ic lang.
     */
    public static void languageAlreadySent(Path run) {
        try {
            Path file = Files.createDirectories(run.resolve("config/infinite_card")).resolve("client_language.json");
            Files.writeString(file, "{\"detected\":true,\"applied\":true,\"language\":\"en_us\"}");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Lists the players as operators (level 4) in the run folder's ops.json, as a server's operator list. */
    public static void operators(Path run, String... names) {
        StringBuilder ops = new StringBuilder();
        for (String name : names) {
            ops.append(ops.length() == 0 ? "" : ",").append("{\"name\":\"").append(name).append("\",\"level\":4}");
        }
        try {
            Files.createDirectories(run);
            Files.writeString(run.resolve("ops.json"), "[" + ops + "]");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Plays the actions in order and returns every line the players received. */
    public static List<String> act(Host host, String... actions) {
        for (String action : actions) {
            host.act(action);
        }
        return Out.drain();
    }

    public static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    public static void assertHas(List<String> lines, String start) {
        assertTrue(lines.stream().anyMatch(line -> line.startsWith(start)), start + " in " + lines);
    }
}
