/*
 * Drives a Host to check two things. Joining fills the hotbar with a kit, and every stack in it is
 * locked in each game mode. A run stashes the player's own items and gives them back. lockedKit
 * counts occupied slots while asserting each is locked, and arrows sums arrow counts over all
 * slots. Arrows are placed straight into slots and followed through runs, leaves, deaths and a
 * restart.
 */
package org.elneren.infinite_card.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.elneren.infinite_card.HostTests;
import standin.Host;

/** Joining gives the locked hotbar kit; a run and its battle stash the rest of the inventory and give it back. */
class KitAndStashJobTest {
    @TempDir
    Path run;

    /** The client has already looked up and sent its language (no lookup runs); players choose theirs with /ic lang. */
    @BeforeEach
    void clientLanguageAlreadySent() {
        HostTests.languageAlreadySent(run);
    }

    private static List<String> act(Host host, String... actions) {
        List<String> lines = HostTests.act(host, actions);
        // Fails on an untranslated key: a word boundary, one of these prefixes, a dot, then
        // lowercase letters. So "Alex chat: run.abandoned" is rejected while "Run abandoned."
        // passes.
        assertFalse(lines.stream().anyMatch(line -> line.matches(".*\\b(message|battle|guide_hint|settings|run|pvp|expedition|siege)\\.[a-z_]+.*")), lines.toString());
        return lines;
    }

    /** The number of stacks in the inventory, all of them locked. */
    private static int lockedKit(Host host) {
        class_1661 inventory = host.player("Alex").method_31548();
        int kit = 0;
        // Every slot below the inventory's size is visited; empty stacks are skipped, so the
        // result is the number of occupied slots.
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            if (!inventory.method_5438(slot).method_7960()) {
                kit++;
                // What LockedInventorySlotMixin and ServerPlayerEntityMixin ask before refusing a click or a drop.
                assertTrue(InventoryItemLock.isLocked(inventory.method_5438(slot)), "slot " + slot);
            }
        }
        return kit;
    }

    @Test
    void joiningGivesTheModesKitAndEveryKitItemIsLocked() {
        Host host = new Host(run);
        List<String> lines = act(host, "Alex join", "Alex /ic lang en_us", "tick 1", "Alex inventory");
        assertTrue(lines.contains("Alex inventory: 0: Start Infinite Card Run | Right click to start a new roguelike run. | Difficulty: Intern | Target clear rate: about 60% | Starting pressure: +0"), lines.toString());
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("Alex inventory: 8: Mode: Adventure")), lines.toString());
        assertEquals(7, lockedKit(host));
        // Every mode's kit is locked too: Competitive, Expedition, Siege.
        for (int size : new int[] {9, 6, 9}) {
            act(host, "Alex select 8", "Alex use");
            assertEquals(size, lockedKit(host));
        }
        act(host, "Alex use");
        // A second sync (a rejoin) puts no second copy beside the first.
        AdventureInventoryManager.syncAdventureItems(host.player("Alex"));
        // Equal line counts before and after the extra sync show that it added no duplicate stack.
        assertEquals(lines.stream().filter(line -> line.startsWith("Alex inventory:")).count(),
                act(host, "Alex inventory").stream().filter(line -> line.startsWith("Alex inventory:")).count());
        host.stop();
    }

    @Test
    void aRunAndItsBattleStashTheOwnItemsAndGiveThemBackUntouched() {
        Host host = new Host(run);
        act(host, "Alex join", "Alex /ic lang en_us", "tick 1");
        class_3222 alex = host.player("Alex");
        // Five arrows go into slot 20, outside the hotbar, as an item the player owns.
        alex.method_31548().method_5447(20, new class_1799(class_1802.field_8107, 5));
        assertFalse(PlayerStateGuard.isGuarding(alex));

        act(host, "Alex /ic run start 42", "tick 1");
        assertTrue(PlayerStateGuard.isGuarding(alex));
        // Starting the run empties slot 20, since a guarded player keeps only the kit and the
        // arrows are held in the stash.
        assertTrue(alex.method_31548().method_5438(20).method_7960());
        List<String> battle = act(host, "Alex /ic run choose 1", "tick 2", "Alex inventory");
        assertTrue(battle.stream().anyMatch(line -> line.startsWith("Alex inventory: 4: slime")), battle.toString());
        assertFalse(battle.stream().anyMatch(line -> line.contains("arrow")), battle.toString());
        // Only locked items are picked up while guarded (ItemEntityMixin): the arrow is not one of them.
        assertFalse(InventoryItemLock.isLocked(new class_1799(class_1802.field_8107, 5)));

        // Abandoning ends the guard, and the same slot gets its 5 arrows back.
        act(host, "Alex /ic run abandon", "tick 1");
        assertFalse(PlayerStateGuard.isGuarding(alex));
        class_1799 back = alex.method_31548().method_5438(20);
        assertTrue(back.method_31574(class_1802.field_8107));
        assertEquals(5, back.method_7947());
        host.stop();
    }

    private static int arrows(Host host) {
        class_1661 inventory = host.player("Alex").method_31548();
        int count = 0;
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            // Only arrow stacks add their count, so 5 arrows in one slot and 3 in another give 8.
            count += inventory.method_5438(slot).method_31574(class_1802.field_8107) ? inventory.method_5438(slot).method_7947() : 0;
        }
        return count;
    }

    @Test
    void ownHotbarItemsOutliveTheSettingsHotbarThroughALeaveOrADeathAndMakeRoomForTheModeItem() {
        Host host = new Host(run);
        act(host, "Alex join", "Alex /ic lang en_us", "tick 1");
        // The arrows sit in hotbar slot 7 before slot 2's item is used and the player leaves and
        // rejoins.
        host.player("Alex").method_31548().method_5447(7, new class_1799(class_1802.field_8107, 5));
        act(host, "Alex select 2", "Alex use", "Alex leave", "Alex join", "tick 1");
        assertEquals(5, arrows(host));
        // Repeats the check through a death instead of a leave.
        act(host, "Alex select 2", "Alex use", "Alex die", "Alex respawn", "tick 1");
        assertEquals(5, arrows(host));
        // Three more arrows fill slot 8, where the mode item belongs. After /ic restart all 5 + 3
        // = 8 remain somewhere in the inventory.
        host.player("Alex").method_31548().method_5447(8, new class_1799(class_1802.field_8107, 3));
        act(host, "Alex /ic restart");
        assertEquals(8, arrows(host));
        host.stop();
    }
}
