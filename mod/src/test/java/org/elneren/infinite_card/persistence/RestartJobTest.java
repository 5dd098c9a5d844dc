/*
 * Checks persistence across Host restarts. The first test fills many stores: Alex's battle,
 * stashed stack, sealed card, PvP records and decks and Expedition data, plus Bob's language,
 * hints, mode and running siege. It then starts a new Host on the same folder and compares each
 * value. The second test shows a different world folder starts empty while the first keeps its
 * data. The third checks that siege mobs absent from the save return under their saved ids at full
 * health.
 */
package org.elneren.infinite_card.persistence;

import static org.elneren.infinite_card.HostTests.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.card.WarehouseSealPlacement;
import org.elneren.infinite_card.card.WarehouseSealedCard;
import org.elneren.infinite_card.expedition.ExpeditionIdentitySelection;
import org.elneren.infinite_card.settings.CardGameMode;
import org.elneren.infinite_card.siege.SiegeRuntime;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.elneren.infinite_card.HostTests;
import standin.Host;
import standin.Out;

/** Stopping the server saves; a new start in the same world folder gives every player their data back. */
class RestartJobTest {
    @TempDir
    Path run;

    /** The client has already looked up and sent its language (no lookup runs); players choose theirs with /ic lang. */
    @BeforeEach
    void clientLanguageAlreadySent() {
        HostTests.languageAlreadySent(run);
    }

    @BeforeAll
    static void debugContent() {
        // Runs once before any test, so every Host in this class starts with debug content on.
        System.setProperty("infinite_card.debugContent", "true");
    }

    private static List<String> act(Host host, String... actions) {
        List<String> lines = HostTests.act(host, actions);
        // Same raw-key check as the other job tests: a word boundary, a listed prefix, a dot and
        // lowercase letters fail the test.
        assertFalse(lines.stream().anyMatch(line -> line.matches(".*\\b(message|battle|guide_hint|settings|run|siege|pvp|expedition)\\.[a-z_]+.*")), lines.toString());
        return lines;
    }

    @Test
    void aRestartBringsBackEachPlayersDataRunAndBattle() {
        Host first = new Host(run);
        act(first, "Alex join", "Bob join", "Alex /ic lang en_us", "tick 1");
        UUID alex = first.player("Alex").method_5667();
        UUID bob = first.player("Bob").method_5667();
        // Five arrows in slot 20 are stashed when the run starts and come back only at the abandon
        // after the restart. So the stash itself must have been saved.
        first.player("Alex").method_31548().method_5447(20, new class_1799(class_1802.field_8107, 5));
        act(first, "Alex /ic battle debug pack", "Alex /ic run start 42", "Alex /ic run choose 1", "tick 2");
        // The battle hand, compared line for line after the restart.
        List<String> hand = act(first, "Alex inventory");
        InfiniteCardServices.PVP_RECORDS.add(alex, "Win vs Bob");
        // Compared with equals after the restart, so every field, placement included, must survive
        // the save.
        WarehouseSealedCard sealed = new WarehouseSealedCard(UUID.randomUUID(), "creeper", CardFinish.STANDARD,
                WarehouseSealedCard.SEAL_TYPE_ADVENTURE_CLEAR, "INTERN", 42L, "END", "BOSS", 3, 20, 10, 14, 1000L,
                WarehouseSealedCard.SOURCE_CLEAR_REWARD, new WarehouseSealPlacement(0.5F, 0.25F, 0.75F, 5.0F));
        InfiniteCardServices.WAREHOUSE.addSealedCopy(alex, sealed);
        // Copies the active deck and selects the copy, so the restored active id must be the
        // copy's.
        String deck = InfiniteCardServices.PVP_DECKS.copy(alex, InfiniteCardServices.PVP_DECKS.activeDeckId(alex)).orElseThrow().id();
        assertTrue(InfiniteCardServices.PVP_DECKS.selectActive(alex, deck));
        InfiniteCardServices.EXPEDITION_STORAGE.addCards(alex, "zombie", List.of("creeper"));
        ExpeditionIdentitySelection identity = ExpeditionIdentitySelection.stored("zombie", "zombie", CardFinish.STANDARD);
        InfiniteCardServices.EXPEDITION_CAMPAIGNS.begin(alex, identity, 7L);
        // Bob: Chinese, no hints, Siege mode with the zombie identity picked in the warehouse.
        act(first, "Bob /ic lang zh_cn", "Bob /ic guide hints off", "Bob select 8", "Bob use", "Bob use", "Bob use",
                "Bob select 4", "Bob use", "Bob click 9 0", "Bob close");
        // ... and a siege started (its session is saved on stop).
        assertTrue(has(act(first, "Bob select 0", "Bob use"), "\u5b88\u57ce\u5f00\u59cb"));
        assertTrue(SiegeRuntime.isWarehouseIdentitySelected(first.player("Bob"), "zombie", CardFinish.STANDARD, null));
        // Stopping saves everything. Draining drops the first Host's output so the second starts
        // with none.
        first.stop();
        Out.drain();

        Host second = new Host(run);
        // Bob's join output must hold the escaped Chinese resume text, so the siege came back with
        // his saved language.
        assertTrue(has(act(second, "Alex join", "Bob join", "tick 1"), "\u5b88\u57ce\u5df2\u6062\u590d"));
        assertEquals(hand, act(second, "Alex inventory"));
        assertTrue(has(act(second, "Alex /ic battle state"), "Outcome: ONGOING"));
        assertEquals(1, InfiniteCardServices.WAREHOUSE.cardPacks(alex).size());
        assertEquals(List.of(sealed), InfiniteCardServices.WAREHOUSE.sealedCards(alex));
        assertEquals(List.of("Win vs Bob"), InfiniteCardServices.PVP_RECORDS.records(alex));
        assertEquals(deck, InfiniteCardServices.PVP_DECKS.activeDeckId(alex));
        assertEquals(Set.of("creeper"), InfiniteCardServices.EXPEDITION_STORAGE.cards(alex, "zombie"));
        assertEquals(identity, InfiniteCardServices.EXPEDITION_CAMPAIGNS.state(alex).orElseThrow().selection());
        assertTrue(has(act(second, "Bob /ic lang"), "zh_cn"));
        assertFalse(InfiniteCardServices.SETTINGS.guideHintsEnabled(bob));
        assertEquals(CardGameMode.SIEGE, InfiniteCardServices.SETTINGS.mode(bob));
        assertTrue(SiegeRuntime.isWarehouseIdentitySelected(second.player("Bob"), "zombie", CardFinish.STANDARD, null));
        // The starter identity is granted once, not again after the restart.
        assertEquals(1, InfiniteCardServices.WAREHOUSE.count(bob, "zombie"));

        act(second, "Alex /ic run abandon", "tick 1");
        // The 5 arrows stashed before the stop return to slot 20 when the run is abandoned.
        assertEquals(5, second.player("Alex").method_31548().method_5438(20).method_7947());
        second.stop();
    }

    /** Siege mode from the hub's mode item, the zombie identity picked in the warehouse, then Start Siege; the core's position. */
    private static class_2338 startSiege(Host host, String name) {
        // Three uses of the mode item reach Siege, the warehouse click at 9 picks the identity,
        // and slot 0 is selected for the start.
        act(host, name + " join", name + " /ic lang en_us", name + " select 8", name + " use", name + " use", name + " use",
                name + " select 4", name + " use", name + " click 9 0", name + " close", name + " select 0");
        // Splits the teleport line on spaces. "Alex teleport: minecraft:overworld 0.50 64.00 0.50
        // …" gives x, y and z at indices 3, 4 and 5.
        String[] at = act(host, name + " use").stream().filter(line -> line.startsWith(name + " teleport:")).findFirst().orElseThrow().split(" ");
        // The core is taken as 2 blocks under the landing point, so a landing y of 64.00 gives 62.
        return class_2338.method_49637(Double.parseDouble(at[3]), Double.parseDouble(at[4]) - 2, Double.parseDouble(at[5]));
    }

    private static List<class_1309> siegeMobs(Host host, class_2338 center) {
        // The box runs from 12 blocks before to 13 after the core on x and z, and 8 up from its y,
        // so 25 by 25 blocks across.
        class_238 box = new class_238(center.method_10263() - 12, center.method_10264(), center.method_10260() - 12,
                center.method_10263() + 13, center.method_10264() + 8, center.method_10260() + 13);
        return host.server().method_30002().method_8390(class_1309.class, box, mob -> mob.method_5752().contains("infinite_card_siege"));
    }

    @Test
    void anotherWorldFolderStartsWithNoneOfTheLastWorldsData() {
        Host first = new Host(run);
        act(first, "Alex join", "Alex /ic lang en_us", "Alex /ic battle debug pack", "Alex /ic run start 42");
        UUID alex = first.player("Alex").method_5667();
        InfiniteCardServices.PVP_RECORDS.add(alex, "Win vs Bob");
        startSiege(first, "Bob");
        UUID bob = first.player("Bob").method_5667();
        first.stop();

        // A subfolder of the temp directory: a separate world folder that no Host has written to.
        Host other = new Host(run.resolve("other"));
        act(other, "Alex join", "Bob join", "tick 1");
        assertTrue(InfiniteCardServices.RUNS.getRun(alex).isEmpty());
        assertTrue(InfiniteCardServices.WAREHOUSE.cardPacks(alex).isEmpty());
        assertTrue(InfiniteCardServices.PVP_RECORDS.records(alex).isEmpty());
        assertFalse(SiegeRuntime.isActive(bob));
        other.stop();
        // ... and the first folder still has all of it.
        Host again = new Host(run);
        // The original folder is reopened after the other one, so nothing in it was lost or
        // overwritten.
        List<String> lines = act(again, "Alex join", "Bob join", "tick 1");
        assertTrue(InfiniteCardServices.RUNS.getRun(alex).isPresent());
        assertEquals(List.of("Win vs Bob"), InfiniteCardServices.PVP_RECORDS.records(alex));
        assertTrue(has(lines, "Bob chat: (System) Siege resumed."), lines.toString());
        again.stop();
    }

    @Test
    void siegeMobsNotLoadedWhenTheServerStoppedComeBackAtTheOutpostWithFullHealth() {
        Host first = new Host(run);
        class_2338 center = startSiege(first, "Alex");
        // Slot 4's item is used on the block 3 along x from the core, then slot 7 is used and 400
        // ticks run.
        act(first, "Alex select 4", "Alex useblock " + (center.method_10263() + 3) + " " + center.method_10264() + " " + center.method_10260(),
                "Alex select 7", "Alex use", "tick 400");
        // Their chunks unload before the stop, so the save holds no position or health for them.
        List<class_1309> unloaded = siegeMobs(first, center);
        // Eleven siege mobs are in the box before they are taken out of the world ahead of the
        // stop.
        assertEquals(11, unloaded.size());
        unloaded.forEach(class_1297::method_31472);
        first.stop();

        Host second = new Host(run);
        act(second, "Alex join", "tick 1");
        // The returned UUID set must equal the one from before the stop, so no mob is lost and
        // none is new.
        List<class_1309> back = siegeMobs(second, center);
        // under their saved ids, so the originals are refused when their chunks load
        assertEquals(unloaded.stream().map(class_1297::method_5667).collect(Collectors.toSet()),
                back.stream().map(class_1297::method_5667).collect(Collectors.toSet()));
        assertTrue(back.stream().allMatch(mob -> mob.method_6032() == mob.method_6063()));
        // At least one ally stands at the core offset by (3, 1, 0), one block above where slot 4's
        // item was used.
        assertTrue(back.stream().anyMatch(mob -> mob.method_5752().contains("infinite_card_siege_ally")
                && mob.method_24515().equals(center.method_10069(3, 1, 0))));
        second.stop();
    }
}
