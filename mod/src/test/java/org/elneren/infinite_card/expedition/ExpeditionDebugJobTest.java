/*
 * Drives the /ic expedition debug commands through a Host with debug content on, asserting the
 * chat and inventory lines they print. The first test starts each identity and walks Alex to the
 * first guardian so every hotbar ability can hit something, then checks card grants, partners,
 * storage, reload and stopping. The second test fills the action list past the hotbar's capacity
 * and checks that the action manager's choices survive a leave and rejoin. Helpers come from
 * ExpeditionJobTest, so its untranslated-key check runs on every act here too.
 */
package org.elneren.infinite_card.expedition;

import static org.elneren.infinite_card.HostTests.has;
import static org.elneren.infinite_card.expedition.ExpeditionJobTest.act;
import static org.elneren.infinite_card.expedition.ExpeditionJobTest.assertHas;
import static org.elneren.infinite_card.expedition.ExpeditionJobTest.compassTarget;
import static org.elneren.infinite_card.expedition.ExpeditionJobTest.guardians;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** The /ic expedition debug commands, with debug content on, and each identity's abilities. */
class ExpeditionDebugJobTest {
    static {
        // The static initializer sets this process-wide property when the class loads, before any
        // Host exists in these tests; nothing here clears it again.
        System.setProperty("infinite_card.debugContent", "true");
    }

    @TempDir
    Path run;

    @Test
    void debugCommandsStartEachIdentityAndGrantCards() {
        Host host = new Host(run);
        // The 40 ticks run before the join, and the language is forced to en_us so every English
        // assertion below matches.
        act(host, "tick 40", "Alex join", "Alex /ic lang en_us");
        // Both commands fail on purpose before any expedition is running: an unknown identity id,
        // and a grant with no expedition active.
        assertHas(act(host, "Alex /ic expedition start nosuch", "Alex /ic expedition grant tnt"),
                "Unknown expedition identity: nosuch", "[DEBUG] Start an expedition and use a valid expedition card id.");

        // Each row is an identity id followed by the text expected from hotbar slots 1, 2 and so
        // on in order. Zombie checks only slot 1, while skeleton and creeper check slots 1 and 2.
        String[][] abilities = {
                {"zombie", "Lunge Bite struck Plains Ruins Guardian."},
                {"skeleton", "Marked Volley marked Plains Ruins Guardian.", "Bone Shot fired."},
                {"creeper", "Controlled Blast hit 3 targets.", "Blast Dash hit"}};
        for (String[] identity : abilities) {
            assertHas(act(host, "Alex /ic expedition start " + identity[0]), "[DEBUG] Expedition prototype started: " + identity[0] + ".");
            class_3222 alex = host.player("Alex");
            class_2338 target = compassTarget(alex);
            // Puts Alex seven blocks from the target block's centre along z (z - 6.5 against a
            // centre at z + 0.5), close enough that the two ticks below trigger the guardians.
            alex.method_5859(target.method_10263() + 0.5, target.method_10264(), target.method_10260() - 6.5);
            act(host, "tick 2");
            class_1309 guardian = guardians(alex).get(0);
            // Four blocks from the first guardian along z, so the melee and ranged abilities below
            // have a target in reach.
            alex.method_5859(guardian.method_23317(), guardian.method_23318(), guardian.method_23321() - 4);
            // The loop starts at 1, so the array index doubles as the hotbar slot number.
            for (int slot = 1; slot < identity.length; slot++) {
                assertHas(act(host, "Alex select " + slot, "Alex use"), identity[slot]);
            }
            // Stopping resets the hotbar to the run-start item, so the next identity in the loop
            // starts from a clean state.
            assertHas(act(host, "Alex /ic expedition stop", "Alex inventory"), "Expedition stopped.", "inventory: 0: Start Infinite Card Run");
        }

        // The grants need an active expedition. An unknown id ("nosuch") still gets the same
        // combined hint as the grant at 34.
        act(host, "Alex /ic expedition start");
        List<String> out = act(host, "Alex /ic expedition grant wolf", "Alex /ic expedition grant bread",
                "Alex /ic expedition grant enderman", "Alex /ic expedition grant nosuch", "Alex inventory");
        // Granted cards land in fixed hotbar slots: Wolf Ally in 2 and Ender Recall in 4, with the
        // bracketed numbers shown after their names.
        assertHas(out, "[DEBUG] Granted expedition card: Wolf Ally.", "[DEBUG] Granted expedition card: Ender Recall.",
                "[DEBUG] Start an expedition and use a valid expedition card id.", "inventory: 2: Wolf Ally [1]", "inventory: 4: Ender Recall [3]");
        // Uses slots 2, 3 and 4 in turn, so the partner is summoned before bread heals it and
        // before the recall acts on it.
        out = act(host, "Alex select 2", "Alex use", "Alex select 3", "Alex use", "Alex select 4", "Alex use", "Alex look");
        assertHas(out, "Wolf Ally joined you.", "Bread Ration healed you and your partners.", "Partners recalled.", "Wolf Ally at");
        // The second stop runs with nothing active and must report that rather than stop again.
        // The reload count of 3 matches the three identities in the table above.
        out = act(host, "Alex /ic expedition storage", "Alex /ic expedition storage nosuch", "Alex /ic expedition reload",
                "Alex /ic expedition stop", "Alex /ic expedition stop");
        assertHas(out, "[DEBUG] Expedition storage zombie: empty", "[DEBUG] Unknown expedition identity: nosuch.",
                "[DEBUG] Reloaded expedition identities: 3.", "Expedition stopped.", "No active expedition.");
        host.stop();
    }

    /** With 8 actions the manager keeps 6 on the hotbar; what the player removes stays off, also after a rejoin. */
    @Test
    void actionManagerSwapsWhichActionsAreOnTheHotbar() {
        Host host = new Host(run);
        act(host, "tick 40", "Alex join", "Alex /ic lang en_us", "Alex /ic expedition start skeleton");
        for (String card : new String[] {"bread", "tnt", "wolf", "iron_golem", "enderman"}) {
            act(host, "Alex /ic expedition grant " + card);
        }
        // Slot 6 opens the manager. Clicking screen slots 0 and 7 changes which actions are on the
        // hotbar, and the leave, join and one tick check that the choice is stored rather than
        // rebuilt.
        List<String> out = act(host, "Alex select 6", "Alex use", "Alex click 0 0", "Alex click 7 0", "Alex close",
                "Alex leave", "Alex join", "tick 1", "Alex inventory");
        // With 8 actions and 6 hotbar places, Iron Golem is dropped while Ender Recall is kept.
        // Hotbar slot 6 becomes the manager item reading 6/8.
        assertHas(out, "slot: 6: Iron Golem Ally [1] | Not on hotbar", "slot: 7: Ender Recall [3] | On hotbar",
                "inventory: 5: Ender Recall", "inventory: 6: Actions 6/8");
        // The action clicked off at screen slot 0 must not come back to inventory slot 0 after the
        // rejoin.
        assertFalse(has(out, "inventory: 0: Partner"), out.toString());
        host.stop();
    }
}
