/*
 * Drives the debug battle console by chat commands and reads back what Alex receives. Each act
 * call plays its actions, collects the lines and fails if any line ends in a bare message key. The
 * first test walks a console battle through refused and accepted plays to victory and rewards,
 * then checks that leaving a run also ends its battle. The second test starts each of the four
 * bosses and checks its bar and its enemy-turn report.
 */
package org.elneren.infinite_card.command;

import static org.elneren.infinite_card.HostTests.assertHas;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.elneren.infinite_card.HostTests;
import standin.Host;

/** The debug battle console (/ic battle ...) and the four boss battles, with debug content on. */
class BattleConsoleJobTest {
    static {
        // Set statically so debug content is on before start() builds the Host.
        System.setProperty("infinite_card.debugContent", "true");
    }

    @TempDir
    Path run;

    /**
     * Each test sets this through start() before calling act, because act drives this host.
     */
    private Host host;

    @Test
    void theConsoleDrivesABattleAndRefusesBadPlays() {
        host = start();
        act("Alex join", "Alex /ic lang en_us");
        assertHas(act("Alex /ic battle start"), "Alex chat: Infinite Card battle started.");
        assertHas(act("Alex /ic battle state"), "Alex chat: Phase: MAIN_ACTION\nOutcome: ONGOING\nTurn: 1 / PLAYER");
        // The lane argument is bounded from 0 to 3, so 4 fails in the command parser with an error
        // instead of a chat reply.
        assertHas(act("Alex /ic battle play 0 4"), "Alex error: Integer must not be more than 3, found 4");
        assertHas(act("Alex /ic battle play 9 0"), "Alex chat: Hand index out of range.");
        assertHas(act("Alex /ic battle sacrifice 0"), "Alex chat: No player unit in that lane.");
        assertHas(act("Alex /ic battle draw side"), "Alex chat: Drew ");
        // Drawing from the side pile used up the turn's one draw, so the deck draw is refused.
        assertHas(act("Alex /ic battle draw deck"), "Alex chat: You have already drawn this turn.");
        assertHas(act("Alex /ic battle debug on"), "Alex chat: Infinite Card debug mode enabled.");
        assertHas(act("Alex /ic battle play 0 0"), "Alex chat: Played card 0 into lane 0.");
        assertHas(act("Alex /ic battle play 0 0"), "Alex chat: Lane is already occupied.");
        assertHas(act("Alex /ic battle use 0 enemy 1"), "Alex chat: That card is not an item.");
        assertHas(act("Alex /ic battle sacrifice 0"), "Alex chat: Sacrificed lane 0.");
        // Pressure is forced to 9 and a card goes into lane 3 before the turn ends, and that turn
        // then ends in victory.
        act("Alex /ic battle pressure 9", "Alex /ic battle play 0 3");
        assertHas(act("Alex /ic battle end"), "Alex chat: Player turn ended. Current pressure: 1");
        // A victory in the player's attack ends the turn there: no enemy turn follows it.
        String log = String.join("\n", act("Alex /ic battle log"));
        int victory = log.indexOf("Victory rewards are available.");
        assertTrue(victory > 0 && log.indexOf("Enemy attack phase started.", victory) < 0, log);
        assertHas(act("Alex /ic battle rewards"), "Alex chat: Rewards:\n  [0] ");
        assertHas(act("Alex /ic battle reward 5"), "Alex chat: Reward index out of range.");
        assertHas(act("Alex /ic battle reward 0"), "Alex chat: Added ");
        act("Alex /ic battle start");
        assertHas(act("Alex /ic battle lose"), "Alex chat: Infinite Card battle force-ended: DEFEAT.");
        assertHas(act("Alex /ic battle win"), "Alex error: No active Infinite Card battle.");

        // A run battle's hand is the cards the player holds, so the console's hand is empty.
        act("Alex /ic run start 42", "Alex /ic run choose 2");
        assertHas(act("Alex /ic battle play 0 0"), "Alex chat: Hand index out of range.");
        // Leaving the run in the middle of its battle, by abandoning or by a new seeded start, ends the battle too.
        act("Alex /ic run abandon");
        assertHas(act("Alex /ic battle state"), "Alex error: No active Infinite Card battle.");
        // Starting with seed 7 while the seed-42 run is in its battle also ends that battle, and
        // the new run's map lands in slot 0.
        act("Alex /ic run start 42", "Alex /ic run choose 2", "Alex /ic run start 7");
        assertHas(act("Alex /ic battle state"), "Alex error: No active Infinite Card battle.");
        assertHas(act("Alex inventory"), "Alex inventory: 0: Infinite Card Run Map");
        host.stop();
    }

    @Test
    void eachBossHasItsOwnBarAndActsOnTheEnemyTurn() {
        host = start();
        act("Alex join", "Alex /ic lang en_us");
        String[][] bosses = {{"ghast", "Ghast: 18/18"}, {"warden", "Warden: 24/24"}, {"wither", "Wither: 22/22"},
                {"dragon", "Ender Dragon: 26/26"}};
        for (String[] boss : bosses) {
            List<String> lines = act("Alex /ic battle boss " + boss[0]);
            assertHas(lines, "Alex bossbar: " + boss[1] + " | Player HP: ");
            assertHas(lines, "Alex chat: Infinite Card arena created.");
            assertHas(act("Alex look"), "Alex sees: ");
            // Over the 300 ticks the enemy turn runs; the bar then shows the boss's remaining
            // health and the action bar reports the turn.
            lines = act("Alex /ic battle end", "tick 300");
            assertHas(lines, "Alex bossbar: " + boss[1].split(":")[0] + ": ");
            assertTrue(lines.stream().anyMatch(line -> line.startsWith("Alex actionbar: ") && line.contains("Direct +") && line.contains(" | Player HP ")), lines.toString());
        }
        act("Alex /ic battle win", "tick 5");
        assertHas(act("Alex /ic battle state"), "Alex chat: Phase: ENDED\nOutcome: VICTORY");
        host.stop();
    }

    /** The client's language lookup is marked as done, so no late language packet lands in the middle of a job. */
    private Host start() {
        HostTests.languageAlreadySent(run);
        return new Host(run);
    }

    private List<String> act(String... actions) {
        List<String> lines = HostTests.act(host, actions);
        // matches needs the whole line, so only a line whose text after some ": " is entirely a
        // dotted lower-case key under one of these prefixes fails; a key inside longer text
        // passes.
        assertTrue(lines.stream().noneMatch(line -> line.matches(".*: (message|battle|run|reward|boss|bossbar)\\.[a-z_.]+")), lines.toString());
        return lines;
    }
}
