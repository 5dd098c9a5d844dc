package org.elneren.infinite_card.siege;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.Out;

/** The siege jobs that need a fresh JVM of their own (SiegeRuntime registers its handlers once). */
class SiegeDeathJobTest {
    @TempDir
    Path run;

    private final List<String> seen = new ArrayList<>();

    private List<String> act(Host host, String... actions) {
        for (String action : actions) host.act(action);
        List<String> lines = Out.drain();
        seen.addAll(lines);
        return lines;
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    /** Siege mode from the hub's mode item, the zombie identity picked in the warehouse, then Start Siege; the core's position. */
    private class_2338 startSolo(Host host, String name) {
        act(host, "tick 40", name + " join", name + " select 8", name + " use", name + " use", name + " use",
                name + " select 4", name + " use", name + " click 9 0", name + " close", name + " select 0");
        String teleport = act(host, name + " use").stream().filter(line -> line.startsWith(name + " teleport:")).findFirst().orElseThrow();
        String[] at = teleport.split(" ");
        return new class_2338((int) Math.floor(Double.parseDouble(at[3])), (int) Math.floor(Double.parseDouble(at[4])) - 2,
                (int) Math.floor(Double.parseDouble(at[5])));
    }

    private static void killEnemies(Host host, class_2338 center) {
        class_3218 world = host.server().method_30002();
        class_238 box = new class_238(center.method_10263() - 14, center.method_10264() - 4, center.method_10260() - 14,
                center.method_10263() + 14, center.method_10264() + 10, center.method_10260() + 14);
        for (class_1309 enemy : world.method_8390(class_1309.class, box, entity -> entity.method_5752().contains("infinite_card_siege_enemy"))) {
            enemy.method_5643(world.method_48963().method_48831(), 1000.0F);
        }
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
        act(host, "tick 100");
        assertEquals(class_1934.field_9216, host.player("Alex").field_13974.method_14257());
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
}
