/*
 * Drives the card-pool item through a Host. With an empty warehouse it only prints an action-bar
 * line. With 46 copies it opens a paged warehouse screen whose toolbar sorts, filters, pages and
 * recycles. During a run it lists the run's card pool. act fails on any raw warehouse. or
 * card_pool. key after a speaker prefix.
 */
package org.elneren.infinite_card.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.elneren.infinite_card.HostTests;
import standin.Host;

class WarehouseJobTest {
    @TempDir
    Path run;

    private static List<String> act(Host host, String line) {
        List<String> lines = HostTests.act(host, line);
        assertFalse(lines.stream().anyMatch(text -> text.contains(": warehouse.") || text.contains(": card_pool.")), lines.toString());
        return lines;
    }

    @Test
    void theCardPoolItemBrowsesTheRunDeckOrTheWarehouseWithItsToolbar() {
        Host host = new Host(run);
        host.act("Alex join");
        host.act("Alex /ic lang en_us");
        UUID id = host.player("Alex").method_5667();
        host.act("Alex select 4");
        assertTrue(act(host, "Alex use").stream().anyMatch(line -> line.startsWith("Alex actionbar: Your card warehouse is empty.")));

        // Adds the first 46 built-in cards, one standard copy each. The title counts 46, and two
        // pages are needed, so slot 8 shows Next Page.
        List<CardDefinition> cards = BuiltinCards.all().stream().limit(46).toList();
        cards.forEach(card -> InfiniteCardServices.WAREHOUSE.addCopy(id, card, CardFinish.STANDARD));
        List<String> opened = act(host, "Alex use");
        assertTrue(opened.contains("Alex screen: Card Warehouse (46)"), opened.toString());
        assertTrue(opened.stream().anyMatch(line -> line.startsWith("Alex slot: 8: Next Page")), opened.toString());
        assertTrue(act(host, "Alex click 1 0").stream().anyMatch(line -> line.startsWith("Alex slot: 1: Sort Warehouse | Current: Name")));
        assertTrue(act(host, "Alex click 2 0").stream().anyMatch(line -> line.startsWith("Alex slot: 13: No Matching Collections")));
        act(host, "Alex click 6 0");
        assertTrue(act(host, "Alex click 8 0").stream().anyMatch(line -> line.contains("Page: 2 / 2")));

        // Recycle mode: an empty slot only cancels; two clicks on one entry destroy one copy.
        act(host, "Alex click 7 0");
        // In recycle mode, clicking the empty slot 10 only cancels, and the total stays 46.
        assertTrue(act(host, "Alex click 10 0").contains("Alex chat: (System) Recycle confirmation cancelled."));
        assertEquals(46, InfiniteCardServices.WAREHOUSE.totalCopies(id));
        act(host, "Alex click 9 0");
        // The first click on slot 9 asks for confirmation and the second destroys one copy. 45
        // copies remain and the listing reads Page 1 / 1.
        List<String> destroyed = act(host, "Alex click 9 0");
        assertTrue(destroyed.stream().anyMatch(line -> line.startsWith("Alex chat: (System) Destroyed one warehouse copy of ")), destroyed.toString());
        assertTrue(destroyed.stream().anyMatch(line -> line.contains("Page: 1 / 1")), destroyed.toString());
        assertEquals(45, InfiniteCardServices.WAREHOUSE.totalCopies(id));

        // A copy already gone from storage cannot be recycled: the screen reports it and nothing changes.
        String shown = destroyed.stream().filter(line -> line.startsWith("Alex slot: 9: ")).findFirst().orElseThrow()
                .substring("Alex slot: 9: ".length()).split(" \\| ")[0];
        // The display name shown in slot 9 is the text before the first " | ". It is mapped back
        // to a card through its English name.
        CardDefinition gone = cards.stream().filter(card -> InfiniteCardTexts.cardName(InfiniteCardLanguage.EN_US, card.id()).equals(shown)).findFirst().orElseThrow();
        // Removing the copy directly leaves the screen showing an entry that no longer matches
        // storage. The two clicks then report failure, and the total stays at 44.
        InfiniteCardServices.WAREHOUSE.removeCopy(id, gone.id(), CardFinish.STANDARD);
        act(host, "Alex click 9 0");
        assertTrue(act(host, "Alex click 9 0").contains("Alex chat: (System) Could not destroy " + shown + ". The warehouse entry may have changed."));
        assertEquals(44, InfiniteCardServices.WAREHOUSE.totalCopies(id));

        host.act("Alex close");
        host.act("Alex /ic run start 42");
        host.act("Alex select 2");
        // With a run started, slot 2 opens the run's card pool, titled with 9 cards.
        assertTrue(act(host, "Alex use").contains("Alex screen: Current Card Pool (9)"));
        host.stop();
    }
}
