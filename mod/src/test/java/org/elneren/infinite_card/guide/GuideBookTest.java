/*
 * Checks that the guide book content loads with every page the code refers to, and that /ic guide
 * opens the client screen at the index or at a named page. The first test reads GuideBookLibrary
 * directly with no Host. The second goes through a Host and reads the page lines the client screen
 * prints.
 */
package org.elneren.infinite_card.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.elneren.infinite_card.HostTests;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.Out;

class GuideBookTest {
    @TempDir
    Path run;

    @Test
    void guideBookJsonHoldsEveryPageTheCodeOpens() {
        // Without the file the book is a single "Guide content failed to load." page.
        List<GuideBookLibrary.GuidePageView> pages = GuideBookLibrary.pages(InfiniteCardLanguage.EN_US);
        // 23 pages in all. The same number shows as "of 23" on the client screen in the next test.
        assertEquals(23, pages.size());
        assertEquals("Infinite Card \u767e\u79d1\u5168\u4e66", GuideBookLibrary.title(InfiniteCardLanguage.ZH_CN));
        assertEquals("Quick Start", GuideBookLibrary.pageTitle("quick_start", InfiniteCardLanguage.EN_US));
        // Index 1 is the page after the index, which is quick_start.
        String quickStart = pages.get(1).content().getString();
        assertTrue(quickStart.contains("Beat the boss at depth 9.") && quickStart.contains("Beginner Training"), quickStart);
        // /ic guide, guide hints (MessageBar.guideHint) and tutorial messages open these pages.
        for (String id : List.of("index", "tutorial_battle", "battle_controls", "costs", "sacrifice", "pressure", "incoming",
                "statuses", "card_inspection", "affixes", "route_map", "events", "rest", "rewards", "warehouse", "wax_seals",
                "boss_common", "boss_ghast", "boss_wither", "boss_warden", "boss_dragon", "recovery")) {
            assertTrue(GuideBookLibrary.hasPage(id), id);
        }
    }

    @Test
    void icGuideOpensTheBookAtTheIndexOrTheNamedPage() {
        // Marks the client's language lookup as already sent before the Host exists, so no
        // language packet arrives mid-test.
        HostTests.languageAlreadySent(run);
        Host host = new Host(run);
        host.act("Alex join");
        host.act("Alex /ic lang en_us");
        // Clears the join and language output so the drain after "screen" holds only the guide's
        // lines.
        Out.drain();
        host.act("Alex /ic guide");
        host.act("Alex screen");
        List<String> lines = Out.drain();
        // With no page id the book opens at page 1, the index, which lists Quick Start as an
        // entry.
        assertTrue(lines.contains("Alex client-screen: Page 1 of 23") && lines.contains("Alex client-screen: \u203a Quick Start"), lines.toString());
        host.act("Alex /ic guide quick_start");
        host.act("Alex screen");
        lines = Out.drain();
        // Naming quick_start opens page 2, whose content shows Beginner Training as checked in the
        // first test.
        assertTrue(lines.contains("Alex client-screen: Page 2 of 23") && lines.contains("Alex client-screen: \u203a Beginner Training"), lines.toString());
        host.stop();
    }
}
