package org.elneren.infinite_card.siege;

import static org.elneren.infinite_card.HostTests.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.elneren.infinite_card.HostTests;
import standin.Host;

/** Co-op siege from an invite, with one player reading Chinese; in its own JVM (SiegeRuntime registers its handlers once). */
class SiegeCoopJobTest {
    @TempDir
    Path run;

    /** The client has already looked up and sent its language (no lookup runs); players choose theirs with /ic lang. */
    @BeforeEach
    void clientLanguageAlreadySent() {
        HostTests.languageAlreadySent(run);
    }

    private final List<String> seen = new ArrayList<>();

    private List<String> act(Host host, String... actions) {
        List<String> lines = HostTests.act(host, actions);
        seen.addAll(lines);
        return lines;
    }

    @Test
    void anInvitedPartnerJoinsLeavesAndComesBackUntilTheSiegeIsAbandoned() {
        Host host = new Host(run);
        act(host, "tick 40", "Alex join", "Alex /ic lang en_us", "Bea join", "Bea /ic lang zh_cn");
        for (String name : List.of("Alex", "Bea")) {
            act(host, name + " select 8", name + " use", name + " use", name + " use",
                    name + " select 4", name + " use", name + " click 9 0", name + " close");
        }
        List<String> lines = act(host, "Alex select 2", "Alex use", "Alex select 1", "Alex use", "tick 610");
        assertTrue(has(lines, "Alex chat: (System) Selected partner: Bea."), lines.toString());
        assertTrue(has(lines, "Bea chat: (\u7cfb\u7edf) Alex \u9080\u8bf7\u4f60"), lines.toString());
        assertTrue(has(lines, "Alex chat: (System) The siege invite expired."), lines.toString());
        lines = act(host, "Alex use", "Bea select 7", "Bea inventory", "Bea use", "Bea inventory");
        assertTrue(has(lines, "Bea inventory: 7: \u52a0\u5165 Alex \u7684\u5b88\u57ce"), lines.toString());
        assertTrue(has(lines, "Alex bossbar: show Core: 140/140"), lines.toString());
        assertTrue(has(lines, "Bea teleport:"), lines.toString());
        lines = act(host, "tick 20", "Bea leave", "tick 40", "Bea join", "Bea inventory");
        assertTrue(has(lines, "Bea chat: (\u7cfb\u7edf) \u5b88\u57ce\u5df2\u6062\u590d\u3002"), lines.toString());
        assertTrue(has(lines, "Bea inventory: 8: \u5b88\u57ce\uff1a"), lines.toString());
        // Bea stays away past the grace time, is returned to the hub and starts a siege of her own
        lines = act(host, "Bea leave", "tick 1801", "Bea join", "Bea select 0", "Bea use");
        assertTrue(has(lines, "Alex chat: (System) A teammate did not reconnect in time and left the siege."), lines.toString());
        assertTrue(has(lines, "Bea chat: (\u7cfb\u7edf) \u5b88\u57ce\u5f00\u59cb"), lines.toString());
        // the end of Alex's siege leaves hers running: she abandons it herself
        lines = act(host, "Alex select 8", "Alex use", "tick 1", "Alex use", "tick 170",
                "Bea select 8", "Bea use", "tick 1", "Bea use", "tick 170", "Bea inventory");
        assertTrue(has(lines, "Alex chat: (System) Siege over: ABANDONED (player)."), lines.toString());
        assertTrue(has(lines, "Bea inventory: 0: \u5f00\u59cb\u5b88\u57ce"), lines.toString());
        assertFalse(seen.stream().anyMatch(line -> line.matches(".*\\bsiege\\.[a-z_]+.*")), seen.toString());
        host.stop();
    }
}
