/*
 * Drives a simulated server through scripted player actions and checks the chat, action-bar and
 * inventory lines it reports back. Each test starts a Host on a fresh temporary folder and sends
 * actions through act, which also fails the test on any output line containing ": battle." or ":
 * message.". blocks takes a snapshot of every block state in a box around the arena anchor.
 * assertSame compares that snapshot from before the arena exists with one taken after a win, a
 * defeat or an explicit restore, so every replaced block must come back.
 */
package org.elneren.infinite_card.world;

import static org.elneren.infinite_card.HostTests.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2624;
import net.minecraft.class_3218;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.elneren.infinite_card.HostTests;
import standin.Host;

/** The arena's controls as a player uses them. The arena is anchored at (0, 63, 0), under Alex's feet. */
class ArenaBattleJobTest {
    static {
        // The static initializer runs when the class loads, so the property is set before either
        // test builds a host.
        System.setProperty("infinite_card.debugContent", "true");
    }

    /**
     * JUnit gives each test its own empty directory, and start() prepares it before the host is
     * built on it.
     */
    @TempDir
    Path run;

    private Host host;

    @Test
    void aRunBattleIsPlayedWithBarrelsLanesAxeItemsAndBellThenWonAndTheBlocksComeBack() {
        host = start();
        act("Alex join", "Alex /ic lang en_us");
        // Taken before the run starts, so the final comparison covers every block the arena
        // places.
        List<String> before = blocks();
        act("Alex /ic run start 42");
        List<String> lines = act("Alex /ic run choose 2");
        assertHas(lines, "Alex chat: Infinite Card arena created.");
        assertHas(act("Alex inventory"), "Alex inventory: 3: Sacrifice Axe");

        assertHas(act("Alex useblock -3 64 3"), "Alex actionbar: Drew ");
        // A second draw in the same turn must be refused, even from a different block.
        assertHas(act("Alex useblock 3 64 3"), "Alex actionbar: You have already drawn this turn.");
        select("zombie");
        // The block at z -2 rejects a board card, while z 0 in the same column is lane 1.
        assertHas(act("Alex useblock -3 63 -2"), "Alex actionbar: Board cards must be played onto player slots.");
        assertHas(act("Alex useblock -3 63 0"), "Alex actionbar: Played zombie into lane 1.");
        assertHas(act("Alex useblock 0 64 3"), "Alex actionbar: Resolving turn...");
        // Three hundred ticks let the turn resolve; the player is then put back at the centre, one
        // block above the anchor.
        lines = act("tick 300");
        assertHas(lines, "Alex teleport: minecraft:overworld 0.50 64.00 0.50");
        assertHas(lines, "Alex actionbar: Turn 2 | Main Action");
        assertHas(lines, "Alex actionbar: bat -> Lane 1  Direct +1");
        assertTrue(lines.stream().noneMatch(line -> line.contains("Player HP")), "no player health outside a boss arena");

        // Turn 2: bread heals the unit it hits, the axe sacrifices it, and a card thrown from above lane 3 is played there.
        act("Alex /ic card give bread");
        select("bread");
        // unit finds the zombie standing at x -2.5, the one played into lane 1 on turn 1.
        assertHas(act("Alex attack " + unit("zombie", "-2.5")), "Alex actionbar: Healed ");
        // Slot 3 holds the Sacrifice Axe, as the inventory check after choosing showed.
        act("Alex select 3");
        assertHas(act("Alex attack " + unit("zombie", "-2.5")), "Alex actionbar: Sacrificed lane 1.");
        act("Alex /ic card give chicken");
        select("chicken");
        // Standing over lane 3 makes the dropped card land there; the player is moved back to the
        // centre afterwards.
        host.player("Alex").method_5814(1.5, 63.0, 0.5);
        act("Alex drop");
        assertHas(act("tick 1"), "Alex actionbar: Placed chicken into lane 3 from dropped card.");
        host.player("Alex").method_5814(0.5, 64.0, 0.5);

        lines = act("Alex /ic battle pressure 20", "tick 5");
        assertHas(lines, "Alex chat: Infinite Card: Battle won. Choose a reward card.");
        assertHas(lines, "Alex actionbar: Infinite Card arena restored.");
        assertSame(before, blocks());
        host.stop();
    }

    @Test
    void practiceArenaCommandsBuildSyncAndRestoreAndADefeatEndsTheRun() {
        host = start();
        act("Alex join", "Alex /ic lang en_us");
        // A player's barrel stands where the arena's bell goes.
        class_2338 barrel = new class_2338(0, 64, 3);
        host.server().method_30002().method_8652(barrel, class_2246.field_16328.method_9564(), 3);
        ((class_2624) host.server().method_30002().method_8321(barrel)).method_5447(0, new class_1799(class_1802.field_8107, 5));
        List<String> before = blocks();
        assertHas(act("Alex /ic arena create"), "Alex chat: Infinite Card arena created.");
        // Creating the arena must change at least one block in the box, or the restore check below
        // would prove nothing.
        assertTrue(!before.equals(blocks()));
        act("Alex /ic arena sync");
        assertHas(act("Alex /ic arena restore"), "Alex chat: Infinite Card arena restored.");
        assertSame(before, blocks());
        assertEquals(5, ((class_2624) host.server().method_30002().method_8321(barrel)).method_5438(0).method_7947(), "the barrel's arrows are back");

        act("Alex /ic run start 42", "Alex /ic run choose 2");
        // Negative pressure ends this battle in a defeat, which also ends the run and must restore
        // the arena.
        List<String> lines = act("Alex /ic battle pressure -20", "tick 5");
        assertHas(lines, "Alex chat: Infinite Card: Defeat.");
        assertHas(act("Alex inventory"), "Alex inventory: 0: Start Infinite Card Run | Run ended: Defeat.");
        assertSame(before, blocks());
        host.stop();
    }

    /** The client's language lookup is marked as done, so no late language packet lands in the middle of a job. */
    private Host start() {
        HostTests.languageAlreadySent(run);
        HostTests.operators(run, "Alex");
        return new Host(run);
    }

    private List<String> act(String... actions) {
        List<String> lines = HostTests.act(host, actions);
        // The whole output is the failure message, so a failing step shows everything the host
        // reported.
        assertTrue(lines.stream().noneMatch(line -> line.contains(": battle.") || line.contains(": message.")), lines.toString());
        return lines;
    }

    /**
     * An inventory line such as "Alex inventory: 3: Sacrifice Axe" splits on ": " into three
     * parts, and part 1 ("3") is the slot. It must be below 9 to be selectable. host.act is called
     * directly, so the select output skips act's key check.
     */
    private void select(String itemPrefix) {
        List<String> inventory = act("Alex inventory");
        String line = inventory.stream().filter(l -> l.contains(": " + itemPrefix)).findFirst().orElseThrow(() -> new AssertionError(inventory.toString()));
        assertTrue(Integer.parseInt(line.split(": ")[1]) < 9, inventory.toString());
        host.act("Alex select " + line.split(": ")[1]);
    }

    /**
     * Each look line is split on spaces; word 3 must equal the name and the line must contain " at
     * x ". Word 2 of the first match is returned for use in an attack action.
     */
    private String unit(String name, String x) {
        List<String> seen = act("Alex look");
        return seen.stream().filter(l -> l.split(" ")[3].equals(name) && l.contains(" at " + x + " "))
                .findFirst().orElseThrow(() -> new AssertionError(seen.toString())).split(" ")[2];
    }

    /**
     * The box spans 15 x 11 x 18 = 2970 positions, and each entry carries its coordinates, so a
     * difference names the position.
     */
    private List<String> blocks() {
        class_3218 world = host.server().method_30002();
        List<String> states = new ArrayList<>();
        for (int x = -7; x <= 7; x++) {
            for (int y = 60; y <= 70; y++) {
                for (int z = -10; z <= 7; z++) {
                    states.add(x + " " + y + " " + z + " " + world.method_8320(new class_2338(x, y, z)));
                }
            }
        }
        return states;
    }

    /**
     * Computes the two-way difference: entries only in after plus entries only in before. A block
     * changed at "0 64 3" shows up twice, once with its new state and once with its old one. Order
     * does not matter, and the coordinates make every entry unique.
     */
    private static void assertSame(List<String> before, List<String> after) {
        List<String> changed = new ArrayList<>(after);
        changed.removeAll(before);
        List<String> was = new ArrayList<>(before);
        was.removeAll(after);
        changed.addAll(was);
        assertEquals(List.of(), changed, "every block the arena replaced is back");
    }
}
