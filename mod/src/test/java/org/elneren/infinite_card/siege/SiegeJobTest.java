package org.elneren.infinite_card.siege;

import static org.elneren.infinite_card.HostTests.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.elneren.infinite_card.HostTests;
import standin.Host;

/** A solo siege from the hub to victory; the other siege jobs have classes (and JVMs) of their own, as SiegeRuntime registers its handlers once. */
class SiegeJobTest {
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

    /** Siege mode from the hub's mode item and the zombie identity picked in the warehouse; Start Siege in hand. */
    private void holdStartSiege(Host host, String name) {
        act(host, "tick 40", name + " join", name + " /ic lang en_us", name + " select 8", name + " use", name + " use", name + " use",
                name + " select 4", name + " use", name + " click 9 0", name + " close", name + " select 0");
    }

    /** Start Siege, as holdStartSiege leaves it in hand; the core's position. */
    private class_2338 startSolo(Host host, String name) {
        holdStartSiege(host, name);
        String teleport = act(host, name + " use").stream().filter(line -> line.startsWith(name + " teleport:")).findFirst().orElseThrow();
        String[] at = teleport.split(" ");
        return new class_2338((int) Math.floor(Double.parseDouble(at[3])), (int) Math.floor(Double.parseDouble(at[4])) - 2,
                (int) Math.floor(Double.parseDouble(at[5])));
    }

    private static List<class_1309> enemies(Host host, class_2338 center) {
        class_238 box = new class_238(center.method_10263() - 14, center.method_10264() - 4, center.method_10260() - 14,
                center.method_10263() + 14, center.method_10264() + 10, center.method_10260() + 14);
        return host.server().method_30002().method_8390(class_1309.class, box, entity -> entity.method_5752().contains("infinite_card_siege_enemy"));
    }

    private void assertNoBareKeys() {
        assertFalse(seen.stream().anyMatch(line -> line.matches(".*\\bsiege\\.[a-z_]+.*|Alex error: .*")), seen.toString());
    }

    @Test
    void soloSiegeRunsItsPhasesToVictoryAndPutsTheOutpostBack() {
        Host host = new Host(run);
        class_2338 center = startSolo(host, "Alex");
        class_3218 world = host.server().method_30002();
        // the enemies do hit Alex; deaths and revives are SiegeDeathJobTest's (the host runs no death mixin)
        host.player("Alex").method_5684(true);
        assertTrue(world.method_8320(center.method_10084()).method_27852(class_2246.field_23261), "core block");
        assertTrue(has(seen, "Siege started."), seen.toString());
        List<String> lines = act(host, "Alex inventory");
        assertTrue(has(lines, "inventory: 0: Cobblestone x40"), lines.toString());
        // the floor's east and south rows are inside the area, and so is a jump from a block at the build height
        for (double[] at : new double[][] {{12.7, 1.0, 12.7}, {0.5, 8.2, 0.5}}) {
            host.player("Alex").method_5859(center.method_10263() + at[0], center.method_10264() + at[1], center.method_10260() + at[2]);
            lines = act(host, "tick 1");
            assertFalse(has(lines, "You were returned to the siege area."), lines.toString());
        }
        host.player("Alex").method_5859(center.method_10263() + 0.5, center.method_10264() + 2, center.method_10260() + 0.5);
        // a cobblestone wall block and the identity card, played with its cost and cooldown
        act(host, "Alex useblock " + (center.method_10263() + 4) + " " + center.method_10264() + " " + (center.method_10260() + 4));
        assertTrue(world.method_8320(center.method_10069(4, 1, 4)).method_27852(class_2246.field_10445));
        // breaking by hand: a block the player placed comes back to the stock, the outpost's own blocks stay
        act(host, "Alex useblock " + (center.method_10263() + 5) + " " + center.method_10264() + " " + (center.method_10260() + 5));
        for (class_2338 pos : List.of(center.method_10069(5, 1, 5), center.method_10069(5, 0, 5))) {
            assertFalse(PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, host.player("Alex"), pos, world.method_8320(pos), null));
        }
        lines = act(host, "Alex inventory");
        assertTrue(world.method_8320(center.method_10069(5, 1, 5)).method_26215() && !world.method_8320(center.method_10069(5, 0, 5)).method_26215());
        assertTrue(has(lines, "You can only remove blocks built in this siege") && has(lines, "inventory: 0: Cobblestone x39"), lines.toString());
        act(host, "Alex select 4", "Alex useblock " + (center.method_10263() + 3) + " " + center.method_10264() + " " + center.method_10260());
        lines = act(host, "Alex useblock " + (center.method_10263() - 3) + " " + center.method_10264() + " " + center.method_10260(), "Alex inventory");
        assertTrue(has(lines, "That card is on cooldown."), lines.toString());
        assertTrue(has(lines, "Command points: 6"), lines.toString());

        for (int wave = 1; wave <= 3; wave++) {
            lines = act(host, "Alex select 7", "Alex use", "tick 400");
            assertTrue(has(lines, "Wave " + wave + " begins!"), lines.toString());
            assertTrue(has(lines, "Enemies: "), lines.toString());
            if (wave == 1) {
                // tactical card from the deck: bread costs 3 command points and has a cooldown
                lines = act(host, "Alex use", "Alex click 6 0", "Alex close", "Alex select 7", "Alex use", "Alex use");
                assertTrue(has(lines, "Selected Bread."), lines.toString());
                assertTrue(has(lines, "That card is on cooldown."), lines.toString());
            }
            if (wave == 1) {
                // the stand-in mobs do not walk: put the wave beside the core, where it hits it
                for (class_1309 enemy : enemies(host, center)) enemy.method_5859(center.method_10263() - 1.5, center.method_10264() + 1, center.method_10260() + 0.5);
                lines = act(host, "tick 20");
                assertTrue(lines.stream().anyMatch(line -> line.matches("Alex bossbar: Core: [0-9]{2}/100 .*")), lines.toString());
            }
            for (class_1309 enemy : enemies(host, center)) enemy.method_5643(world.method_48963().method_48831(), 1000.0F);
            lines = act(host, "tick 20");
            assertTrue(has(lines, wave < 3 ? "Wave " + wave + " cleared" : "Siege over: VICTORY"), lines.toString());
        }
        lines = act(host, "tick 170", "Alex inventory");
        assertTrue(has(lines, "Alex bossbar: hide"), lines.toString());
        assertTrue(has(lines, "inventory: 0: Start Siege"), lines.toString());
        assertTrue(world.method_8320(center.method_10084()).method_26215(), "core block put back");
        assertTrue(world.method_8320(center.method_10069(4, 1, 4)).method_26215(), "placed block removed");
        assertTrue(world.method_8320(center).method_26215(), "floor put back");
        lines = act(host, "Alex select 5", "Alex use", "Alex select 8", "Alex use", "Alex inventory");
        assertTrue(has(lines, "Siege over: VICTORY (waves). Waves cleared: 3."), lines.toString());
        assertTrue(has(lines, "inventory: 8: Mode: Adventure"), lines.toString());
        assertNoBareKeys();
        host.stop();
    }

    @Test
    void noSiteIsTakenWhoseWallWouldStandOnABarrel() {
        Host host = new Host(run);
        class_3218 world = host.server().method_30002();
        // barrels 26 blocks apart, one above the ground: every open 25x25 site has one on its wall line
        List<class_2338> barrels = new ArrayList<>();
        for (int x = -91; x <= 91; x += 26) {
            for (int z = -91; z <= 91; z += 26) {
                barrels.add(new class_2338(x, 65, z));
                world.method_8652(barrels.get(barrels.size() - 1), class_2246.field_16328.method_9564(), 3);
            }
        }
        holdStartSiege(host, "Alex");
        List<String> lines = act(host, "Alex use");
        assertTrue(has(lines, "No flat, open site was found nearby."), lines.toString());
        assertTrue(barrels.stream().allMatch(pos -> world.method_8320(pos).method_27852(class_2246.field_16328)));
        host.stop();
    }
}
