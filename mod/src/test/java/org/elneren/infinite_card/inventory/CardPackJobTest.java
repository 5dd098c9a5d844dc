/*
 * Opens adventure card packs through a Host's chest screen, both a pack stored in the warehouse
 * and one held in the hotbar, and checks that the claimed card is wax-sealed into the warehouse.
 * openRevealAndClaim plays the shared click sequence: confirm, let the opening play out over
 * ticks, reveal all three cards and claim the first. The main test gets a stored pack from a real
 * run victory, replaces it with a debug pack, and then does the same with a held pack stack whose
 * seed identifies the sealed card.
 */
package org.elneren.infinite_card.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_3222;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.card.WarehouseSealedCard;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.Out;

class CardPackJobTest {
    static {
        // Debug content is needed for "/ic battle debug pack" and the debug pack stack below. The
        // static initializer sets it before the Host is built.
        System.setProperty("infinite_card.debugContent", "true");
    }

    @TempDir
    Path run;

    /** Confirms, plays the opening over 36 ticks, reveals the three cards and claims the first. */
    private static List<String> openRevealAndClaim(Host host) {
        host.act("Alex click 11 0");
        List<String> confirm = Out.drain();
        assertTrue(confirm.contains("Alex sound: minecraft:ui.button.click"), confirm.toString());
        // The opening's later sounds are scheduled by tick, so none may appear right after the
        // confirm click.
        assertFalse(confirm.stream().anyMatch(line -> line.contains("field_34377")), "the later cues wait for their ticks");
        // 40 ticks covers the 36-tick opening with room to spare.
        host.tick(40);
        List<String> opening = Out.drain();
        assertTrue(opening.stream().filter(line -> line.equals("Alex sound: minecraft:field_34377")).count() >= 3, opening.toString());
        assertTrue(opening.stream().anyMatch(line -> line.startsWith("Alex slot: 11: Face-down Card 1")), opening.toString());
        host.act("Alex click 11 0");
        // The first click on slot 11 reveals card 1. The second tries to claim it while cards 2
        // and 3 are still face down, which is refused.
        host.act("Alex click 11 0");
        assertTrue(Out.drain().contains("Alex chat: (Reward) Reveal every card before choosing one."));
        host.act("Alex click 13 0");
        host.act("Alex click 15 0");
        // With all three revealed, clicking slot 11 again claims the first card.
        host.act("Alex click 11 0");
        return Out.drain();
    }

    @Test
    void aWarehousePackAndAHeldPackOpenRevealAndSealTheChosenCard() {
        Host host = new Host(run);
        host.act("Alex join");
        host.act("Alex /ic lang en_us");
        class_3222 player = host.player("Alex");
        UUID id = player.method_5667();
        // A run victory stores a pack: the run is moved next to its boss node, whose battle is won.
        host.act("Alex /ic run start 42");
        // Marking node 27 complete puts the run next to the boss node, so only one battle is
        // needed to finish it.
        InfiniteCardServices.RUNS.getRun(id).orElseThrow().completeNode(27);
        host.act("Alex /ic run choose 31");
        host.act("Alex /ic battle win");
        // Two ticks let the won battle settle the run and store the pack.
        host.tick(2);
        List<String> victory = Out.drain();
        assertTrue(victory.stream().anyMatch(line -> line.startsWith("Alex chat: (Reward) Run complete. An Adventure Card Pack was stored")), victory.toString());
        assertEquals(1, InfiniteCardServices.WAREHOUSE.cardPacks(id).size());
        // The run's pack is removed and a debug pack added, so the warehouse holds exactly one
        // pack, at index 0.
        InfiniteCardServices.WAREHOUSE.removeCardPack(id, InfiniteCardServices.WAREHOUSE.cardPacks(id).get(0).id());
        host.act("Alex /ic battle debug pack");
        UUID packId = InfiniteCardServices.WAREHOUSE.cardPacks(id).get(0).id();
        host.act("Alex select 4");
        host.act("Alex use");
        // Slot 4 opens the warehouse, and screen slot 9 with button 0 opens the pack screen, whose
        // slot 11 starts the opening.
        host.act("Alex click 9 0");
        assertTrue(Out.drain().contains("Alex slot: 11: Open Pack"));
        List<String> claim = openRevealAndClaim(host);
        assertTrue(claim.contains("Alex packet: infinite_card:open_wax_seal_placement"), claim.toString());
        // Fails on any untranslated pack or warehouse key shown during the claim.
        assertFalse(claim.stream().anyMatch(line -> line.contains(": pack.") || line.contains(": warehouse.")), claim.toString());
        host.act("Alex press 257");
        assertTrue(Out.drain().stream().anyMatch(line -> line.startsWith("Alex chat: (Reward) Pressed a wax seal onto ")));
        // The claimed pack leaves the warehouse, and exactly one sealed card takes its place.
        assertTrue(InfiniteCardServices.WAREHOUSE.cardPacks(id).stream().noneMatch(pack -> pack.id().equals(packId)));
        assertEquals(1, InfiniteCardServices.WAREHOUSE.sealedCards(id).size());

        // A held pack: the same screen on the held stack, which the claim uses up.
        class_1799 held = AdventureCardPackData.createDebugWarehouseStack(player);
        // The pack's seed is read from the stack before it is handed over, because the claim uses
        // the stack up.
        long seed = held.method_7948().method_10537("InfiniteCardPackSeed");
        player.method_31548().method_5447(7, held);
        host.act("Alex select 7");
        host.act("Alex use");
        assertTrue(Out.drain().contains("Alex slot: 11: Open Pack"));
        openRevealAndClaim(host);
        assertTrue(player.method_31548().method_5438(7).method_7960(), "the claimed held pack is used up");
        host.act("Alex press 257");
        // The sealed card is found by the held pack's seed, which separates it from the card
        // sealed earlier.
        WarehouseSealedCard sealed = InfiniteCardServices.WAREHOUSE.sealedCards(id).stream()
                .filter(card -> card.seed() == seed).findFirst().orElseThrow();
        // The sealed card records the held pack's final node type, DEBUG_PACK.
        assertEquals("DEBUG_PACK", sealed.finalNodeType(), "the seal keeps the held pack's record");
        host.stop();
    }
}
