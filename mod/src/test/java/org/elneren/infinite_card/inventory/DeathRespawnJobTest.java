package org.elneren.infinite_card.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.elneren.infinite_card.HostTests;
import standin.Host;

/** Death and respawn keep the kit; a player who dies in a battle comes back to the arena. */
class DeathRespawnJobTest {
    @TempDir
    Path run;

    /** The client has already looked up and sent its language (no lookup runs); players choose theirs with /ic lang. */
    @BeforeEach
    void clientLanguageAlreadySent() {
        HostTests.languageAlreadySent(run);
    }

    private static List<String> act(Host host, String... actions) {
        List<String> lines = HostTests.act(host, actions);
        assertFalse(lines.stream().anyMatch(line -> line.matches(".*\\b(message|battle|guide_hint|settings|run)\\.[a-z_]+.*")), lines.toString());
        return lines;
    }

    private static List<String> inventory(List<String> lines) {
        return lines.stream().filter(line -> line.startsWith("Alex inventory:")).toList();
    }

    /** ServerPlayerEntityMixin's onDeath hook (no mixins run in the host), then the death itself. */
    private static void die(Host host) {
        AdventureInventoryManager.captureRuntimeInventoryBeforeDeath(host.player("Alex"));
        act(host, "Alex die");
    }

    @Test
    void deathKeepsTheKitInTheLobbyAndTheHandInABattleWhichThePlayerReturnsTo() {
        Host host = new Host(run);
        List<String> kit = inventory(act(host, "Alex join", "Alex /ic lang en_us", "tick 1", "Alex inventory"));
        die(host);
        List<String> lines = act(host, "Alex respawn", "tick 1", "Alex inventory");
        assertEquals(kit, inventory(lines));
        assertTrue(lines.contains("Alex teleport: minecraft:overworld 0.50 64.00 0.50 0.0 0.0"), lines.toString());

        act(host, "Alex /ic run start 42", "Alex /ic run choose 1", "tick 2");
        List<String> battle = inventory(act(host, "Alex inventory"));
        assertTrue(battle.stream().anyMatch(line -> line.startsWith("Alex inventory: 7: zombie")), battle.toString());
        die(host);
        lines = act(host, "Alex respawn", "tick 1", "Alex inventory");
        assertEquals(battle, inventory(lines));
        // BattleArenaManager.returnToArenaAfterRespawn: on the arena origin, facing the enemy rows.
        assertTrue(lines.contains("Alex teleport: minecraft:overworld 0.50 64.00 0.50 180.0 0.0"), lines.toString());
        assertTrue(act(host, "Alex /ic run map").stream().anyMatch(line -> line.contains("Status: IN_BATTLE")));
        host.stop();
    }
}
