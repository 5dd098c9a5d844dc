/*
 * Drives a Host in a temporary run directory through one player who joins, asks for status and
 * sends an unknown subcommand, checking the chat line and error line each produces.
 */
package org.elneren.infinite_card;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.Out;

class HostStartTest {
    @TempDir
    Path run;

    @Test
    void theModStartsFromFabricModJsonAndAnswersAPlayersCommand() {
        Host host = new Host(run);
        host.act("Alex join");
        // Drained and discarded so join output cannot satisfy or clutter the status check below.
        Out.drain();
        host.act("Alex /ic status");
        List<String> lines = Out.drain();
        assertTrue(lines.contains("Alex chat: Infinite Card is enabled."), lines.toString());
        host.act("Alex /ic nosuchcommand");
        assertTrue(Out.drain().stream().anyMatch(line -> line.startsWith("Alex error: ")));
        host.stop();
    }
}
