/*
 * Plays expedition mode end to end through a Host: lobby items, choosing an identity in the
 * warehouse, the campaign hotbar, three missions to victory, and death, rejoin and abandon
 * handling. The static helpers are shared with ExpeditionDebugJobTest. act wraps HostTests.act and
 * rejects untranslated keys, and assertHas checks for each text. compassTarget reads the objective
 * from the compass in hotbar slot 7, guardians finds nearby guardian entities, and killGuardians
 * attacks them until none remain. Each test builds its own Host on a fresh temporary directory and
 * stops it at the end.
 */
package org.elneren.infinite_card.expedition;

import static org.elneren.infinite_card.HostTests.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_2512;
import net.minecraft.class_3222;
import org.elneren.infinite_card.HostTests;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardFinish;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.Out;

/** Expedition mode as a player plays it: lobby, warehouse identity, campaign items, missions. */
class ExpeditionJobTest {
    /**
     * JUnit gives each test a new directory, so warehouse and campaign state never carries over
     * between tests.
     */
    @TempDir
    Path run;

    /** Plays the lines and returns what came back; a bare expedition text key fails the test. */
    static List<String> act(Host host, String... lines) {
        List<String> out = HostTests.act(host, lines);
        // The pattern matches any line holding "expedition." followed by a lowercase letter, such
        // as a raw key like "expedition.started" that was sent instead of its translation.
        assertFalse(out.stream().anyMatch(line -> line.matches(".*\\bexpedition\\.[a-z].*")), out.toString());
        return out;
    }

    /**
     * Every text is checked on its own against the whole output, so order is not tested, and the
     * failure message lists everything that came back.
     */
    static void assertHas(List<String> out, String... texts) {
        for (String text : texts) {
            assertTrue(has(out, text), text + " in " + out);
        }
    }

    /**
     * Expects a screen line such as "Alex slot: 9: zombie | ...". Splitting on spaces gives "9:"
     * at index 2, which becomes "9". The name must be followed by " |", and a missing name throws
     * from orElseThrow.
     */
    static String slotOf(List<String> screen, String name) {
        return screen.stream().filter(line -> line.contains(": " + name + " |")).findFirst().orElseThrow()
                .split(" ")[2].replace(":", "");
    }

    static class_2338 compassTarget(class_3222 player) {
        // Reads the "LodestonePos" tag of the stack in inventory slot 7, where the Objective
        // Compass sits during a mission, and turns it into a block position. It throws if that
        // stack has no such tag.
        return class_2512.method_10691(player.method_31548().method_5438(7).method_7969().method_10562("LodestonePos"));
    }

    static List<class_1309> guardians(class_3222 player) {
        // Searches a 16-block expansion of the player's bounding box, so a guardian farther away
        // is not counted, and keeps entities passing method_5805 and the guardian marker check.
        return player.method_51469().method_8390(class_1309.class, player.method_5829().method_1014(16),
                entity -> entity.method_5805() && ExpeditionEntityMarkers.isGuardian(entity));
    }

    static void killGuardians(Host host, class_3222 player) {
        // Each pass attacks the first guardian still found. The 300-hit cap ends the loop even if
        // guardians never die, after which the caller's next assertion fails.
        for (int hit = 0; hit < 300 && !guardians(player).isEmpty(); hit++) {
            host.act("Alex attack " + guardians(player).get(0).method_5628());
        }
        // The attack output is discarded so the next act starts from an empty buffer.
        Out.drain();
    }

    /** Siege mode grants the starter zombie card; back in expedition mode it is chosen in the warehouse. */
    static void chooseZombieInWarehouse(Host host) {
        // Lets the helper start from a fresh Host, where Alex must join first, or from one where
        // Alex is already present.
        if (host.player("Alex") == null) {
            act(host, "tick 40", "Alex join", "Alex /ic lang en_us", "Alex select 8", "Alex use", "Alex use");
        }
        assertHas(act(host, "Alex select 8", "Alex use"), "A Zombie card was added to your warehouse");
        act(host, "Alex use", "Alex use", "Alex use");
        // At this point slot 4 holds the warehouse. Screen slot 9 is where the starter zombie card
        // appears, as the next assertion checks.
        List<String> out = act(host, "Alex select 4", "Alex use", "Alex click 9 0", "Alex close");
        assertHas(out, "Alex slot: 9: zombie", "Expedition identity set to zombie.");
    }

    @Test
    void lobbyWarehouseIdentityAndCampaignItems() {
        Host host = new Host(run);
        act(host, "tick 40", "Alex join", "Alex /ic lang en_us", "Alex select 8", "Alex use");
        List<String> out = act(host, "Alex use", "Alex inventory", "Alex select 0", "Alex use");
        assertHas(out, "Mode set to Expedition.", "inventory: 0: Prepare Campaign", "inventory: 5: Expedition Log (0)",
                "Choose an identity card in your warehouse first.");
        chooseZombieInWarehouse(host);
        // Adds a chicken copy straight into the warehouse, keyed by Alex's UUID, to check that a
        // card which is not an identity is refused.
        InfiniteCardServices.WAREHOUSE.addCopy(host.player("Alex").method_5667(), BuiltinCards.CHICKEN, CardFinish.STANDARD);
        // Slot 4 is still selected, so "Alex use" reopens the warehouse. The chicken's slot is
        // read from that screen before it is clicked.
        out = act(host, "Alex click " + slotOf(act(host, "Alex use"), "chicken") + " 0", "Alex close");
        assertHas(out, "That card cannot serve as an expedition identity.");

        out = act(host, "Alex select 0", "Alex use", "Alex inventory");
        assertHas(out, "Campaign prepared with Zombie.", "inventory: 0: Identity: zombie", "inventory: 1: Choose Mission",
                "inventory: 2: Expedition Shop (0 coins)", "inventory: 3: Identity Backpack", "inventory: 5: Campaign Summary",
                "inventory: 7: Start Mission | Right click to start: Plains Ruins", "inventory: 8: Campaign Progress");
        // A second use of slot 0 prints the campaign status. Coins start at 0 of 10 and revives at
        // 2 of 2.
        assertHas(act(host, "Alex use"), "Identity zombie | Mission Plains Ruins | Coins 0/10 | Missions 0/3 | Revives 2/2");
        out = act(host, "Alex select 1", "Alex use", "Alex click 1 0", "Alex close");
        assertHas(out, "slot: 1: Forest Watch", "State: Locked", "That mission is locked.");
        out = act(host, "Alex select 2", "Alex use", "Alex click 0 0", "Alex close");
        assertHas(out, "screen: Expedition Shop - 0 coins", "slot: 0: TNT Charge | Price: 3 coins", "Not enough coins.");
        assertHas(act(host, "Alex select 3", "Alex use", "Alex close"), "screen: Identity Backpack (0 cards)");
        assertHas(act(host, "Alex select 5", "Alex use"), "Victory conditions not met yet.");
        // Slot 8 needs two uses within 5 seconds to retire. The log in slot 5 then counts one
        // ended campaign, listed as RETIRED.
        out = act(host, "Alex select 8", "Alex use", "Alex use", "Alex inventory", "Alex select 5", "Alex use");
        assertHas(out, "Right click again within 5 seconds to retire.", "Campaign ended. Missions completed: 0.",
                "inventory: 0: Prepare Campaign", "inventory: 5: Expedition Log (1)", "RETIRED | zombie | 0 missions | 0 coins");

        // The ended campaign used up the choice: it is made again, in Chinese.
        out = act(host, "Alex /ic lang zh_cn", "Alex select 4", "Alex use");
        // The zombie card is found by the name the zh_cn screen shows. The same chain then
        // prepares the campaign, visits the shop and starts the first mission.
        out = act(host, "Alex click " + slotOf(out, "\u50f5\u5c38") + " 0", "Alex close", "Alex select 0", "Alex use", "Alex inventory",
                "Alex use", "Alex select 2", "Alex use", "Alex close", "Alex select 7", "Alex use", "tick 20", "Alex inventory");
        assertHas(out, "\u8fdc\u5f81\u8eab\u4efd\u5df2\u8bbe\u4e3a", "\u8fdc\u5f81\u5f00\u59cb\uff1aPlains Ruins");
        host.stop();
    }

    @Test
    void campaignMissionsRunEveryObjectiveTypeToVictory() {
        Host host = new Host(run);
        chooseZombieInWarehouse(host);
        act(host, "Alex select 0", "Alex use");
        class_3222 alex = host.player("Alex");

        // Plains Ruins: locate the structure, clear its guardians, open the relic chest, return.
        List<String> out = act(host, "Alex select 7", "Alex use", "Alex inventory");
        assertHas(out, "Expedition started: Plains Ruins.", "inventory: 0: Partner: Zombie Partner", "inventory: 1: Lunge Bite",
                "inventory: 7: Objective Compass - Travel | Find Plains Ruins:");
        class_2338 ruins = compassTarget(alex);
        // Seven blocks off the structure's centre along z, near enough for the two ticks below to
        // spawn guardians and complete the travel objective.
        alex.method_5859(ruins.method_10263() + 0.5, ruins.method_10264(), ruins.method_10260() - 6.5);
        out = act(host, "tick 2", "Alex look");
        assertHas(out, "Guardians appeared at Plains Ruins!", "Objective complete. Next: 2/4.", "Zombie Partner at");
        // Plains Ruins spawns exactly three guardians near Alex.
        assertEquals(3, guardians(alex).size());
        class_1309 first = guardians(alex).get(0);
        alex.method_5859(first.method_23317(), first.method_23318(), first.method_23321() - 4);
        assertHas(act(host, "Alex select 1", "Alex use"), "Lunge Bite struck Plains Ruins Guardian.");
        killGuardians(host, alex);
        assertHas(act(host, "tick 1", "Alex inventory"), "Objective complete. Next: 3/4.", "Reach Relic Chest:");
        class_2338 relic = compassTarget(alex);
        out = act(host, "Alex useblock " + relic.method_10263() + " " + relic.method_10264() + " " + relic.method_10260(), "Alex inventory");
        assertHas(out, "Relic opened: found ", "inventory: 7: Objective Compass - Return");
        // The relic's find can vary, so whether TNT Charge was found decides which shop message is
        // expected below.
        boolean tntFound = has(out, "found TNT Charge.");
        out = act(host, "Alex select 7", "Alex use");
        assertHas(out, "Return to the start to extract:");
        // The extraction point is the world start near (0.5, 64, 0.5). The compass use then
        // completes the return.
        alex.method_5859(0.5, 64, 0.5);
        out = act(host, "Alex use", "Alex inventory");
        assertHas(out, "Mission complete! +3 coins (total 3).", "inventory: 0: Identity: zombie | Missions completed: 1");
        // Mission abilities such as Lunge Bite leave the hotbar once the mission ends.
        assertFalse(has(out, "Lunge Bite"));

        out = act(host, "Alex select 2", "Alex use", "Alex click 0 0", "Alex close");
        // TNT costs 3 and Alex now holds exactly 3 coins. The buy succeeds unless the relic
        // already gave this identity the card.
        assertHas(out, tntFound ? "This identity already owns that card." : "Bought TNT Charge for 3 coins.");

        // Forest Watch: a marker instead of a structure, three defend waves, the cache by the compass.
        assertHas(act(host, "Alex select 1", "Alex use", "Alex click 1 0", "Alex close"), "Mission selected: Forest Watch.");
        assertHas(act(host, "Alex select 7", "Alex use"), "Expedition started: Forest Watch.");
        class_2338 post = compassTarget(alex);
        // Forest Watch triggers from 4.5 blocks off the post along z, closer than the 6.5 used for
        // the structures.
        alex.method_5859(post.method_10263() + 0.5, post.method_10264(), post.method_10260() - 4.5);
        assertHas(act(host, "tick 2", "Alex look"), "Wave 1/3 is coming.", "Watch Post at");
        // After each wave is cleared, 200 ticks bring the next. Waves 2 and 3 are checked here,
        // and the loop leaves the last wave to the kill below.
        for (int wave = 2; wave <= 3; wave++) {
            killGuardians(host, alex);
            assertHas(act(host, "tick 200"), "Wave " + wave + "/3 is coming.");
        }
        killGuardians(host, alex);
        // 220 ticks after the last wave completes the defend objective. The compass use then opens
        // the cache.
        out = act(host, "tick 220", "Alex select 7", "Alex use");
        assertHas(out, "Objective complete. Next: 3/4.", "Relic opened");
        alex.method_5859(0.5, 64, 0.5);
        assertHas(act(host, "Alex use"), "Mission complete! +4 coins");

        // Swamp Shrine: its own structure, the campaign's key item, then victory.
        act(host, "Alex select 1", "Alex use", "Alex click 2 0", "Alex close", "Alex select 7", "Alex use");
        class_2338 shrine = compassTarget(alex);
        alex.method_5859(shrine.method_10263() + 0.5, shrine.method_10264(), shrine.method_10260() - 6.5);
        assertHas(act(host, "tick 2"), "Guardians appeared at Swamp Shrine!");
        killGuardians(host, alex);
        relic = compassTarget(alex);
        act(host, "tick 1", "Alex useblock " + relic.method_10263() + " " + relic.method_10264() + " " + relic.method_10260());
        alex.method_5859(0.5, 64, 0.5);
        out = act(host, "Alex select 7", "Alex use");
        // The third mission pays 5 coins and hands over the Swamp Relic, which satisfies the
        // victory conditions.
        assertHas(out, "Mission complete! +5 coins", "Key item obtained: Swamp Relic.", "Victory conditions met.");
        // Slot 8 ends the campaign with two uses, here as a win, since the victory conditions are
        // met.
        out = act(host, "Alex select 8", "Alex use", "Alex use", "Alex inventory");
        assertHas(out, "Campaign won! Missions completed: 3.", "inventory: 0: Prepare Campaign");
        host.stop();
    }

    @Test
    void deathFailsTheMissionAndLeavingSuspendsIt() {
        Host host = new Host(run);
        chooseZombieInWarehouse(host);
        act(host, "Alex select 0", "Alex use", "Alex select 7", "Alex use");

        // What ServerPlayerEntityMixin calls at the head of onDeath; the respawn restores the campaign hotbar.
        assertTrue(ExpeditionRuntime.failActiveMission(host.player("Alex")));
        List<String> out = act(host, "Alex die", "Alex respawn", "Alex inventory");
        assertHas(out, "Mission failed. Revives left: 1/2.", "inventory: 7: Start Mission", "Revives 1/2");
        // With the mission already failed, a second call returns false, so one death costs only
        // one revive.
        assertFalse(ExpeditionRuntime.failActiveMission(host.player("Alex")));

        // The 20 ticks let the new mission start before Alex leaves.
        act(host, "Alex select 7", "Alex use", "tick 20");
        out = act(host, "Alex leave", "Alex join", "tick 1", "Alex inventory", "Alex look");
        assertHas(out, "Expedition resumed: Plains Ruins.", "inventory: 7: Objective Compass - Travel", "Zombie Partner at");

        out = act(host, "Alex select 8", "Alex use", "Alex use", "Alex inventory");
        // Abandoning takes a second use within 5 seconds, then brings back the Start Mission item
        // rather than ending the campaign.
        assertHas(out, "Right click the status item again within 5 seconds to abandon this mission.", "Mission abandoned.",
                "inventory: 7: Start Mission");
        host.stop();
    }
}
