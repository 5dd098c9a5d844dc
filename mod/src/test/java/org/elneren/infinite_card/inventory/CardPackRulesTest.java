/*
 * Runs a Host through scripted actions to check two rules. A pack closed unopened, or closed
 * partway through its reveal, keeps that state in the warehouse. A wax seal is stored only while a
 * draft is open, and its scroll-edited scale is capped. Each test starts Alex with English chosen,
 * acts through commands, clicks, scrolls, key presses and ticks, then reads Out's drained lines
 * and the warehouse.
 */
package org.elneren.infinite_card.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.card.WarehouseSealPlacement;
import org.elneren.infinite_card.client.inspect.CardInspectClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ClientSide;
import standin.Host;
import standin.Out;

class CardPackRulesTest {
    static {
        // Set in a static block so the debug-content property is already present when any Host in
        // this class is created.
        System.setProperty("infinite_card.debugContent", "true");
    }

    @TempDir
    Path run;

    private static Host start(Path run) {
        Host host = new Host(run);
        host.act("Alex join");
        host.act("Alex /ic lang en_us");
        return host;
    }

    @Test
    void keepingAPackSealedOrClosingItMidwayKeepsItsStateInTheWarehouse() {
        Host host = start(run);
        UUID id = host.player("Alex").method_5667();
        host.act("Alex /ic battle debug pack");
        host.act("Alex select 4");
        host.act("Alex use");
        // Click 9 and then click 15 close the screen without revealing anything, so the stored
        // pack must still read sealed.
        host.act("Alex click 9 0");
        host.act("Alex click 15 0");
        assertTrue(Out.drain().contains("Alex close: Adventure Card Pack"));
        assertEquals("sealed", AdventureCardPackData.state(AdventureCardPackData.stackFromWarehousePack(
                InfiniteCardServices.WAREHOUSE.cardPacks(id).get(0), InfiniteCardServices.LANGUAGES.language(id))));

        host.act("Alex use");
        host.act("Alex click 9 0");
        host.act("Alex click 11 0");
        Out.drain();
        host.act("Alex click 15 0");
        assertFalse(Out.drain().contains("Alex close: Adventure Card Pack"), "clicks during the opening are ignored");
        host.tick(40);
        host.act("Alex click 13 0");
        host.act("Alex close");
        Out.drain();
        host.act("Alex use");
        host.act("Alex click 9 0");
        List<String> reopened = Out.drain();
        assertTrue(reopened.contains("Alex sound: minecraft:field_14982"), reopened.toString());
        // Slot 11 is face-down again while slot 13 is not, so the card revealed at 13 after the
        // opening finished survived the close.
        assertTrue(reopened.stream().anyMatch(line -> line.startsWith("Alex slot: 11: Face-down Card 1")), reopened.toString());
        assertFalse(reopened.stream().anyMatch(line -> line.startsWith("Alex slot: 13: Face-down")), "the reveal was kept");
        host.stop();
    }

    @Test
    void aSealIsStoredOnlyForAnOpenDraftAndItsEditedScaleIsCapped() {
        Host host = start(run);
        UUID id = host.player("Alex").method_5667();
        // Runs as Alex's client with no draft open: the debug submit prints that no draft is open,
        // and the plain submit stores nothing.
        ClientSide.run(id, () -> CardInspectClient.submitDebugWaxSealPlacement(null));
        assertTrue(Out.drain().stream().anyMatch(line -> line.contains("No debug wax seal draft is open.")));
        ClientSide.run(id, () -> CardInspectClient.submitWaxSealPlacement(null));
        Out.drain();
        assertTrue(InfiniteCardServices.WAREHOUSE.sealedCards(id).isEmpty());

        host.act("Alex /ic battle debug waxseal zombie");
        // Eight upward scroll steps ask for more than the edit maximum. After Enter (key 257)
        // stores the seal, its scale equals EDIT_MAX_SCALE.
        for (int i = 0; i < 8; i++) {
            host.act("Alex scroll 363 213 1");
        }
        host.act("Alex press 257");
        assertEquals(WarehouseSealPlacement.EDIT_MAX_SCALE, InfiniteCardServices.WAREHOUSE.sealedCards(id).get(0).placement().scale(), 0.001f);
        host.stop();
    }
}
