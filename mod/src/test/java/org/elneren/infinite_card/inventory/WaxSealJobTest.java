/*
 * Checks the wax-seal placement screen from three entry points: a card claimed from the debug
 * pack, a collection reward's apply item during a run, and the debug waxseal command. Drags,
 * scrolls and key presses edit the draft, and Enter stores it. sealed then finds the stored card
 * by card id.
 */
package org.elneren.infinite_card.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.adventure.RunState;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.card.WarehouseSealPlacement;
import org.elneren.infinite_card.card.WarehouseSealedCard;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.Out;

class WaxSealJobTest {
    static {
        System.setProperty("infinite_card.debugContent", "true");
    }

    @TempDir
    Path run;

    /**
     * Throws when no sealed card has that id, so a missing seal fails the test.
     */
    private static WarehouseSealedCard sealed(UUID id, String cardId) {
        return InfiniteCardServices.WAREHOUSE.sealedCards(id).stream()
                .filter(card -> card.cardId().equals(cardId)).findFirst().orElseThrow();
    }

    @Test
    void aClaimedPackCardIsSealedWhereThePlayerMovedTurnedAndScaledTheSeal() {
        Host host = new Host(run);
        host.act("Alex join");
        host.act("Alex /ic lang en_us");
        UUID id = host.player("Alex").method_5667();
        host.act("Alex /ic battle debug pack");
        host.act("Alex select 4");
        host.act("Alex use");
        host.act("Alex click 9 0");
        host.act("Alex click 11 0");
        host.tick(40);
        for (String slot : new String[]{"11", "13", "15", "13"}) {
            host.act("Alex click " + slot + " 0");
        }
        // The card to be sealed is the second result (index 1) of the stored pack.
        String cardId = AdventureCardPackData.results(AdventureCardPackData.stackFromWarehousePack(
                InfiniteCardServices.WAREHOUSE.cardPacks(id).get(0), InfiniteCardServices.LANGUAGES.language(id))).get(1).card().id();
        Out.drain();
        // The standard card face spans about x 301-383, y 165-293 on the 854x480 window.
        host.act("Alex drag 1 320 260 320 260");
        // As the checks below show, two scroll steps add 0.16 to the scale and key 69 adds 5 to
        // the rotation.
        host.act("Alex scroll 320 260 2");
        host.act("Alex press 69");
        host.act("Alex press 257");
        assertTrue(Out.drain().stream().anyMatch(line -> line.startsWith("Alex chat: (Reward) Pressed a wax seal onto ")));
        WarehouseSealPlacement placement = sealed(id, cardId).placement();
        assertEquals(0.23f, placement.x(), 0.03f);
        assertEquals(0.74f, placement.y(), 0.03f);
        assertEquals(WarehouseSealPlacement.DEFAULT_SCALE + 0.16f, placement.scale(), 0.001f);
        assertEquals(WarehouseSealPlacement.DEFAULT_ROTATION + 5f, placement.rotation(), 0.001f);

        // A collection reward: the apply item opens the same placement screen; Enter seals it with the cue.
        host.act("Alex /ic run start 42");
        RunState state = InfiniteCardServices.RUNS.getRun(id).orElseThrow();
        // Prepares a standard blaze as the run's collection reward; the sync then puts its apply
        // item into the hotbar.
        state.prepareCollectionReward(BuiltinCards.BLAZE, CardFinish.STANDARD, false);
        AdventureInventoryManager.syncAdventureItems(host.player("Alex"));
        int apply = -1;
        for (int slot = 0; slot < 9; slot++) {
            // Picks the first hotbar slot, 0 to 8, whose name contains Seal; apply stays -1 if
            // none does.
            if (host.player("Alex").method_31548().method_5438(slot).method_7964().getString().contains("Seal")) {
                apply = slot;
                break;
            }
        }
        host.act("Alex select " + apply);
        Out.drain();
        host.act("Alex use");
        assertTrue(Out.drain().contains("Alex packet: infinite_card:open_wax_seal_placement"));
        // Key 81 turns the seal the other way, giving DEFAULT_ROTATION − 5.
        host.act("Alex press 81");
        host.act("Alex press 257");
        List<String> stored = Out.drain();
        assertTrue(stored.contains("Alex sound: minecraft:ui.button.click"), stored.toString());
        assertEquals(WarehouseSealPlacement.DEFAULT_ROTATION - 5f, sealed(id, "blaze").placement().rotation(), 0.001f);
        // The click sound comes with the store; three ticks later the output also holds the reveal
        // cue.
        host.tick(3);
        assertTrue(Out.drain().contains("Alex sound: minecraft:field_17481"), "the reveal cue follows two ticks later");

        // The debug command does the same for a debug copy.
        host.act("Alex /ic battle debug waxseal creeper");
        // Enter stores the debug draft at once, with DEBUG as its final theme.
        host.act("Alex press 257");
        assertTrue(Out.drain().stream().anyMatch(line -> line.contains("Debug sealed card stored in warehouse: creeper.")));
        assertEquals("DEBUG", sealed(id, "creeper").finalTheme());
        host.stop();
    }
}
