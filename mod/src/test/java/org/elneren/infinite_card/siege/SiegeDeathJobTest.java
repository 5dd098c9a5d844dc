package org.elneren.infinite_card.siege;

import static org.elneren.infinite_card.HostTests.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1934;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.elneren.infinite_card.HostTests;
import standin.Host;

/** Death and revive in a siege; in its own JVM (SiegeRuntime registers its handlers once). */
class SiegeDeathJobTest {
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

    /** Siege mode from the hub's mode item, the zombie identity picked in the warehouse, then Start Siege. */
    private void startSolo(Host host, String name) {
        act(host, "tick 40", name + " join", name + " /ic lang en_us", name + " select 8", name + " use", name + " use", name + " use",
                name + " select 4", name + " use", name + " click 9 0", name + " close", name + " select 0", name + " use");
    }

    private void assertNoBareKeys() {
        assertFalse(seen.stream().anyMatch(line -> line.matches(".*\\bsiege\\.[a-z_]+.*")), seen.toString());
    }

    @Test
    void deathsSpendRevivesUntilTheSiegeFails() {
        Host host = new Host(run);
        startSolo(host, "Alex");
        // what ServerPlayerEntityMixin does at the head of onDeath, then the respawn
        host.act("Alex die");
        SiegeRuntime.handlePlayerDeath(host.player("Alex"));
        List<String> lines = act(host, "Alex respawn");
        assertTrue(has(lines, "Revives left: 1"), lines.toString());
        assertEquals(class_1934.field_9219, host.player("Alex").field_13974.method_14257());
        lines = act(host, "tick 100", "Alex inventory");
        assertEquals(class_1934.field_9216, host.player("Alex").field_13974.method_14257());
        assertTrue(has(lines, "Alex inventory: 8: Siege: Construction"), lines.toString());
        for (int death = 2; death <= 3; death++) {
            host.act("Alex die");
            SiegeRuntime.handlePlayerDeath(host.player("Alex"));
            act(host, "Alex respawn", "tick 100");
        }
        assertTrue(has(seen, "Siege over: FAILED (revives)"), seen.toString());
        lines = act(host, "tick 100", "Alex inventory");
        assertTrue(has(lines, "inventory: 0: Start Siege"), lines.toString());
        assertNoBareKeys();
        host.stop();
    }

    @Test
    void aPlayerStillDeadWhenTheFailedSiegeIsPutAwayIsReturnedOnRespawning() {
        Host host = new Host(run);
        startSolo(host, "Alex");
        for (int death = 1; death <= 3; death++) {
            host.act("Alex die");
            SiegeRuntime.handlePlayerDeath(host.player("Alex"));
            if (death < 3) act(host, "Alex respawn", "tick 100");
        }
        // the last death stays on the death screen past the result phase
        List<String> lines = act(host, "tick 200");
        assertTrue(has(lines, "Siege over: FAILED (revives)"), lines.toString());
        class_3222 dead = host.player("Alex");
        lines = act(host, "Alex respawn", "tick 1", "Alex inventory");
        assertNotSame(dead, host.player("Alex"));
        assertFalse(SiegeRuntime.isActive(dead.method_5667()), "no restore left pending");
        assertTrue(has(lines, "inventory: 0: Start Siege"), lines.toString());
        host.stop();
    }
}
