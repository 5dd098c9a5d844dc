/*
 * Plays adventure runs through a Host from the hotbar and /ic run, winning or losing battles with
 * the debug /ic battle commands. The tests cover map routing, rewards, rests, abandoning and
 * replaying, a seeded run to its boss and the card pack it pays out, the progress screen's client
 * sync, and the tutorial battle. Every action goes through the private act, which fails on
 * untranslated keys. Each test creates its Host with start so the language packet is already out
 * of the way.
 */
package org.elneren.infinite_card.inventory;

import static org.elneren.infinite_card.HostTests.assertHas;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.elneren.infinite_card.client.InfiniteCardRunClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ClientSide;
import org.elneren.infinite_card.HostTests;
import standin.Host;
import standin.Out;

/** An adventure run as a player plays it from the hotbar and /ic run; battles are won with the debug console. */
class AdventureRunJobTest {
    static {
        // Set in a static initializer so it is already in place when any test here builds its
        // Host. The property is process-wide and stays set afterwards.
        System.setProperty("infinite_card.debugContent", "true");
    }

    @TempDir
    Path run;

    /**
     * Assigned at the top of each test so the private act helper can reach it without a parameter.
     */
    private Host host;

    @Test
    void aRunIsStartedMappedRoutedRewardedRestedAbandonedAndReplayedOnAHarderDifficulty() {
        host = start();
        act("Alex join", "Alex /ic lang en_us");
        assertHas(act("Alex select 0", "Alex use"), "Alex chat: (Run) Infinite Card run started.");
        assertHas(act("Alex /ic run start"), "Alex chat: (Run) Run already active.");
        // A seeded start succeeds even though the unseeded run above is still active.
        assertHas(act("Alex /ic run start 42"), "Alex chat: Infinite Card seeded run started: 42.");
        assertHas(act("Alex /ic run map"), "Alex chat: Infinite Card Run Map\nStatus: MAP\nCurrent: 0\n"
                + "Available nodes: Battle - Plains Clash, Battle - Cave Clash, Battle - Swamp Clash");
        // Only the three battles listed at depth 1 can be chosen from position 0, so node 9 is
        // refused.
        assertHas(act("Alex /ic run choose 9"), "Alex chat: (Error) Node 9 is not available from the current position.");

        assertHas(act("Alex inventory"), "Alex inventory: 5: Battle - Cave Clash");
        List<String> lines = act("Alex select 5", "Alex use");
        assertHas(lines, "Alex chat: Infinite Card arena created.");
        assertHas(lines, "Alex chat: (Run) Entering Battle: Cave Clash.");
        // While a battle is in progress, choosing a node is refused with the current status.
        assertHas(act("Alex /ic run choose 5"), "Alex chat: (Error) Run is not waiting on the map. Current status: In Battle.");
        // Pushing pressure by 20 ends the battle in Alex's favour, and the 5 ticks let the win
        // message and reward items arrive.
        assertHas(act("Alex /ic battle pressure 20", "tick 5"), "Alex chat: Infinite Card: Battle won. Choose a reward card.");
        assertHas(act("Alex inventory"), "Alex inventory: 4: Reward 1: ");
        assertHas(act("Alex select 4", "Alex use"), "Alex chat: (Reward) Added ");

        assertHas(act("Alex inventory"), "Alex inventory: 4: Rest - Cave Rest");
        // The rest node takes two uses of slot 4: the first makes camp and turns the item into
        // Supplies, and the second grants the rest.
        assertHas(act("Alex use"), "Alex chat: (Run) You made camp before moving on.");
        assertHas(act("Alex inventory"), "Alex inventory: 4: Supplies: +");
        assertHas(act("Alex use"), "Alex chat: (Rest) Rested and gained ");

        // Abandoning needs a second use of slot 8 as confirmation.
        assertHas(act("Alex select 8", "Alex use"), "Alex chat: (Run) Right click again to abandon this run.");
        assertHas(act("Alex use"), "Alex chat: (Run) Infinite Card run abandoned.");
        assertHas(act("Alex inventory"), "Alex inventory: 0: Start Infinite Card Run");

        act("Alex select 2", "Alex use", "Alex select 0");
        // Uses slot 0 at most 5 times until it reads "Difficulty: Newcomer". The cap keeps the
        // loop finite if that label never appears.
        for (int i = 0; i < 5 && act("Alex inventory").stream().noneMatch(l -> l.startsWith("Alex inventory: 0: Difficulty: Newcomer")); i++) {
            act("Alex use");
        }
        act("Alex select 8", "Alex use", "Alex /ic run start 42", "Alex /ic run choose 1");
        // A fresh battle opens on turn 1 with 2 of 2 materials, no sacrifices and pressure 2.
        assertHas(act("Alex /ic battle state"), "Alex chat: Phase: MAIN_ACTION\nOutcome: ONGOING\nTurn: 1 / PLAYER\nMaterials: 2/2\nSacrifices: 0\nPressure: 2\n");
        // Pressure moved by -20 the other way ends in defeat, and the run ends with it.
        assertHas(act("Alex /ic battle pressure -20", "tick 5"), "Alex chat: Infinite Card: Defeat.");
        assertHas(act("Alex inventory"), "Alex inventory: 0: Start Infinite Card Run | Run ended: Defeat.");
        host.stop();
    }

    @Test
    void aRunWonAtItsBossEndsWithACardPackWhoseChosenCardIsWaxSealedIntoTheWarehouse() {
        host = start();
        act("Alex join", "Alex /ic lang en_us", "Alex /ic run start 42");
        // Seed 42's route: battle, rest, battle, rest, battle, battle, elite (a shop opens after it), battle, boss.
        for (int node : new int[] {2, 5, 8, 12, 15, 20, 23, 28, 31}) {
            // The boss's phase starts at the first push, and pressure moves no more while it lasts, so the boss is beaten by win.
            act("Alex /ic run choose " + node, "Alex /ic battle pressure 20", "Alex /ic battle win", "tick 5");
            // Claims the reward in slot 4 after each node.
            act("Alex select 4", "Alex use");
            if (node == 5 || node == 12) {
                // Rest nodes 5 and 12 need the second use that grants the rest, as in the first
                // test.
                act("Alex use");
            }
            if (node == 23) {
                // After the elite at node 23 a shop opens, and the route can only continue once it
                // is left through slot 8.
                assertHas(act("Alex inventory"), "Alex inventory: 8: Leave Shop");
                assertHas(act("Alex select 8", "Alex use"), "Alex chat: (Shop) Left shop.");
            }
        }
        assertHas(act("Alex inventory"), "Alex inventory: 0: Start Infinite Card Run | Run ended: Victory.");
        act("Alex select 4", "Alex use");
        // Screen slot 9 with button 1 opens the stored pack from the warehouse.
        assertHas(act("Alex click 9 1"), "Alex screen: Adventure Card Pack");
        // Slot 11 confirms, and 100 ticks play the opening. The next three clicks reveal cards 11,
        // 13 and 15, with 40 ticks after each.
        act("Alex click 11 0", "tick 100", "Alex click 11 0", "tick 40", "Alex click 13 0", "tick 40", "Alex click 15 0", "tick 40");
        // Clicking 13 after all three reveals claims the middle card.
        List<String> lines = act("Alex click 13 0", "tick 5");
        assertHas(lines, "Alex packet: infinite_card:open_wax_seal_placement");
        assertHas(lines, "Alex client-screen: CardInspectScreen: Card Inspect");
        assertHas(act("Alex press 257"), "Alex chat: (Reward) Pressed a wax seal onto ");
        // Reopening the warehouse lists the claimed card at slot 9 with the Sealed mark.
        assertTrue(act("Alex use").stream().anyMatch(line -> line.startsWith("Alex slot: 9: ") && line.contains(" · Sealed | ")));
        host.stop();
    }

    @Test
    void theProgressScreenOpensOnTheClientAndItsOpenRequestIsAnsweredWithASync() {
        host = start();
        act("Alex join", "Alex /ic lang en_us", "Alex /ic run start 42");
        List<String> lines = act("Alex /ic run progress");
        assertHas(lines, "Alex packet: infinite_card:run_sync");
        assertHas(lines, "Alex packet: infinite_card:open_run_progress");
        // The client opens class_457, whose title key is gui.advancements.
        assertHas(lines, "Alex client-screen: class_457: gui.advancements");
        // The run's nodes are the screen's one tab: the start, the three reachable battles, the rest still unknown.
        assertHas(act("Alex screen"), "Alex client-screen: draws: Run Start | [1] Plains Clash | [2] Cave Clash | [3] Swamp Clash | Unknown path at depth 2");
        // AdvancementsScreenMixin calls this at the end of the screen's init.
        ClientSide.run(host.player("Alex").method_5667(), InfiniteCardRunClient::requestProgressSync);
        // The request made on the client side reaches the server, which answers with a fresh run
        // sync.
        assertHas(Out.drain(), "Alex packet: infinite_card:run_sync");
        act("Alex /ic run abandon");
        host.stop();
    }

    @Test
    void theTutorialItemStartsTheBeginnerBattleWithItsStoryAndLeavesNoRunWhenItEnds() {
        host = start();
        act("Alex join", "Alex /ic lang en_us");
        assertHas(act("Alex inventory"), "Alex inventory: 1: Beginner Training");
        List<String> lines = act("Alex select 1", "Alex use");
        assertHas(lines, "Alex actionbar: Opening hand: pig, sheep, bread, tnt");
        assertHas(lines, "Alex chat: (Tutorial) Entering beginner training.");
        assertHas(lines, "Alex chat: (Tutorial) Use the barrels to draw, place Pig or Sheep onto a lane");
        // Plays out the tutorial's first turn with slot 4 and two block uses. The 300 ticks let it
        // pass to turn 2.
        act("Alex select 4", "Alex useblock -1 63 0", "Alex useblock 0 64 3", "tick 300");
        assertHas(act("Alex /ic battle state"), "Alex chat: Phase: MAIN_ACTION\nOutcome: ONGOING\nTurn: 2 / PLAYER");
        // Ending the tutorial battle by pressure brings back the arena instead of the run map.
        assertHas(act("Alex /ic battle pressure 20", "tick 5"), "Alex actionbar: Infinite Card arena restored.");
        assertHas(act("Alex inventory"), "Alex inventory: 0: Start Infinite Card Run | Right click to start a new roguelike run.");
        // The tutorial never created a run, so the map command finds none.
        assertHas(act("Alex /ic run map"), "Alex chat: No active Infinite Card run.");
        host.stop();
    }

    /** The client's language lookup is marked as done, so no late language packet lands in the middle of a job. */
    private Host start() {
        // Must run before the Host is created so the client's language lookup is already marked as
        // done.
        HostTests.languageAlreadySent(run);
        return new Host(run);
    }

    private List<String> act(String... actions) {
        List<String> lines = HostTests.act(host, actions);
        // Fails on any line ending in a raw key from one of the listed namespaces, such as ":
        // run.started". The key must follow ": " and run to the end of the line.
        assertTrue(lines.stream().noneMatch(line -> line.matches(".*: (message|battle|run|reward|shop|rest|event|tutorial|item|lore)\\.[a-z_.]+")), lines.toString());
        return lines;
    }
}
