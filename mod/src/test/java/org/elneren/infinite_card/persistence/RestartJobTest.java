package org.elneren.infinite_card.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.settings.CardGameMode;
import org.elneren.infinite_card.siege.SiegeRuntime;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.Out;

/** Stopping the server saves; a new start in the same world folder gives every player their data back. */
class RestartJobTest {
    @TempDir
    Path run;

    @BeforeAll
    static void debugContent() {
        System.setProperty("infinite_card.debugContent", "true");
    }

    private static List<String> act(Host host, String... actions) {
        for (String action : actions) host.act(action);
        List<String> lines = Out.drain();
        assertFalse(lines.stream().anyMatch(line -> line.matches(".*\\b(message|battle|guide_hint|settings|run|siege|pvp|expedition)\\.[a-z_]+.*")), lines.toString());
        return lines;
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void aRestartBringsBackEachPlayersDataRunAndBattle() {
        Host first = new Host(run);
        act(first, "Alex join", "Bob join", "tick 1");
        UUID alex = first.player("Alex").method_5667();
        UUID bob = first.player("Bob").method_5667();
        first.player("Alex").method_31548().method_5447(20, new class_1799(class_1802.field_8107, 5));
        act(first, "Alex /ic battle debug pack", "Alex /ic run start 42", "Alex /ic run choose 1", "tick 2");
        List<String> hand = act(first, "Alex inventory");
        InfiniteCardServices.PVP_RECORDS.add(alex, "Win vs Bob");
        String deck = InfiniteCardServices.PVP_DECKS.copy(alex, InfiniteCardServices.PVP_DECKS.activeDeckId(alex)).orElseThrow().id();
        assertTrue(InfiniteCardServices.PVP_DECKS.selectActive(alex, deck));
        InfiniteCardServices.EXPEDITION_STORAGE.addCards(alex, "zombie", List.of("creeper"));
        // Bob: Chinese, no hints, Siege mode with the zombie identity picked in the warehouse.
        act(first, "Bob /ic lang zh_cn", "Bob /ic guide hints off", "Bob select 8", "Bob use", "Bob use", "Bob use",
                "Bob select 4", "Bob use", "Bob click 9 0", "Bob close");
        assertTrue(SiegeRuntime.isWarehouseIdentitySelected(first.player("Bob"), "zombie", CardFinish.STANDARD, null));
        System.out.println("DBG1 " + first.player("Alex").method_31548());
        first.stop();
        Out.drain();

        Host second = new Host(run);
        act(second, "Alex join", "Bob join", "tick 1");
        assertEquals(hand, act(second, "Alex inventory"));
        assertTrue(has(act(second, "Alex /ic battle state"), "Outcome: ONGOING"));
        assertEquals(1, InfiniteCardServices.WAREHOUSE.cardPacks(alex).size());
        assertEquals(List.of("Win vs Bob"), InfiniteCardServices.PVP_RECORDS.records(alex));
        assertEquals(deck, InfiniteCardServices.PVP_DECKS.activeDeckId(alex));
        assertEquals(java.util.Set.of("creeper"), InfiniteCardServices.EXPEDITION_STORAGE.cards(alex, "zombie"));
        assertTrue(has(act(second, "Bob /ic lang"), "zh_cn"));
        assertFalse(InfiniteCardServices.SETTINGS.guideHintsEnabled(bob));
        assertEquals(CardGameMode.SIEGE, InfiniteCardServices.SETTINGS.mode(bob));
        assertTrue(SiegeRuntime.isWarehouseIdentitySelected(second.player("Bob"), "zombie", CardFinish.STANDARD, null));
        // The starter identity is granted once, not again after the restart.
        assertEquals(1, InfiniteCardServices.WAREHOUSE.count(bob, "zombie"));

        System.out.println("DBG " + second.player("Alex").method_31548());
        System.out.println("DBG " + act(second, "Alex /ic run abandon", "tick 1"));
        System.out.println("DBG " + second.player("Alex").method_31548() + PlayerStateGuardProbe.g(second.player("Alex")));
        assertEquals(5, second.player("Alex").method_31548().method_5438(20).method_7947());
        second.stop();
    }
}
