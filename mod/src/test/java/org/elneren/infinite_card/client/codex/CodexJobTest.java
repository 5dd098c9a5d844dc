/*
 * Opens the codex before and after a won run battle. It checks the revealed counts and the
 * zombie's mob entry, then the Nodes and Rules tabs, each reached by a click on its tab position.
 */
package org.elneren.infinite_card.client.codex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.Out;

class CodexJobTest {
    static {
        // Set in a static block so debug content is already on when each test builds its Host.
        System.setProperty("infinite_card.debugContent", "true");
    }

    @TempDir
    Path run;

    private static String draws(Host host) {
        host.act("Alex screen");
        List<String> lines = Out.drain();
        String draws = lines.stream().filter(line -> line.startsWith("Alex client-screen: draws: ")).findFirst().orElseThrow();
        // Any "codex." text left in the drawn line means a translation key was drawn instead of
        // its text.
        assertTrue(!draws.contains("codex."), draws);
        return draws;
    }

    @Test
    void theCodexItemShowsTheMobsAndNodesReachedInBattleAndTheRules() {
        Host host = new Host(run);
        host.act("Alex join");
        host.act("Alex /ic lang en_us");
        host.act("Alex select 5");
        host.act("Alex use");
        assertTrue(draws(host).contains("0/49 revealed"));
        host.act("Alex close");
        host.act("Alex /ic run start 42");
        host.act("Alex /ic run choose 1");
        host.act("Alex /ic battle win");
        // The five ticks let the host process the forced win before the codex is opened again.
        host.tick(5);
        host.act("Alex select 3");
        Out.drain();
        host.act("Alex use");
        assertTrue(Out.drain().contains("Alex packet: infinite_card:open_mob_codex"));
        String mobs = draws(host);
        // The one won battle revealed 8 of the 49 mobs, zombie among them with attack and health
        // 1/3.
        assertTrue(mobs.contains("8/49 revealed") && mobs.contains("C zombie") && mobs.contains("A/H: 1/3"), mobs);
        // Tabs sit at y 136-152: Nodes at x 423-469, Rules at x 471-519 on the 854x480 window.
        host.act("Alex drag 0 440 144 440 144");
        String nodes = draws(host);
        assertTrue(nodes.contains("Node Almanac") && nodes.contains("Theme: Plains | Best clear: Intern"), nodes);
        host.act("Alex drag 0 490 144 490 144");
        assertTrue(draws(host).contains("Rules Almanac | Mobs | Nodes | Rules | [Sigil] flying"));
        host.stop();
    }
}
