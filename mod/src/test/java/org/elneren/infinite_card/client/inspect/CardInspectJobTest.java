/*
 * Drives the card inspect screen from the client side. The inspect key opens the screen for a held
 * card, showing its name, rarity, finish, stats and sigils, and opens nothing for a held non-card.
 * Fed a stack directly, openStack returns false for a plain item and true for a sealed card, and
 * in that case it opens the screen.
 */
package org.elneren.infinite_card.client.inspect;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.card.CardStackData;
import org.elneren.infinite_card.card.WarehouseSealPlacement;
import org.elneren.infinite_card.card.WarehouseSealedCard;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ClientSide;
import standin.Host;
import standin.Out;

class CardInspectJobTest {
    @TempDir
    Path run;

    @Test
    void theInspectKeyShowsTheHeldCardWithItsStatsSigilsAndFinish() {
        Host host = new Host(run);
        host.act("Alex join");
        host.act("Alex /ic lang en_us");
        // Sets an iron-finish blaze stack at index 6 of Alex's inventory, which select 6 then
        // holds for the inspect key.
        host.player("Alex").method_31548().method_5447(6, CardStackData.createStack(BuiltinCards.BLAZE, 1, InfiniteCardLanguage.EN_US, CardFinish.IRON));
        host.act("Alex select 6");
        host.act("Alex key key.infinite_card.inspect_card");
        Out.drain();
        host.act("Alex screen");
        // Takes the single line that lists everything the open screen drew.
        String draws = Out.drain().stream().filter(line -> line.startsWith("Alex client-screen: draws: ")).findFirst().orElseThrow();
        for (String part : new String[]{"blaze | UNCOMMON · IRON", "Stats | 2 | 2", "Sigils | flying | burning"}) {
            assertTrue(draws.contains(part), draws);
        }
        // Key 256 closes the inspect screen, so the later check can find no screen open.
        host.act("Alex press 256");
        Out.drain();
        host.act("Alex select 3");
        host.act("Alex key key.infinite_card.inspect_card");
        host.act("Alex screen");
        assertTrue(Out.drain().contains("Alex client-screen: no screen open"), "a held non-card opens nothing");
        host.stop();
    }

    /** The chest-screen middle click (CardPoolInspectMixin) hands the hovered stack to openStack. */
    @Test
    void aMiddleClickedPoolStackOpensOnlyWhenItIsACard() {
        Host host = new Host(run);
        host.act("Alex join");
        UUID id = host.player("Alex").method_5667();
        // Any sealed card record serves here, since the test checks only that the sealed stack
        // counts as a card.
        WarehouseSealedCard seal = new WarehouseSealedCard(UUID.randomUUID(), "zombie", CardFinish.STANDARD, "adventure_clear", "INTERN",
                7L, "PLAINS", "BOSS", 0, 10, 9, 12, 0L, "clear_reward", WarehouseSealPlacement.defaultPlacement());
        class_1799 sealed = CardStackData.createSealedStack(BuiltinCards.ZOMBIE, seal, InfiniteCardLanguage.EN_US);
        // ClientSide.on runs the call as Alex's client and returns its result, which is false for
        // a plain item stack.
        assertFalse(ClientSide.on(id, () -> CardInspectClient.openStack(new class_1799(class_1802.field_8529))));
        Out.drain();
        assertTrue(ClientSide.on(id, () -> CardInspectClient.openStack(sealed)));
        List<String> lines = Out.drain();
        assertTrue(lines.contains("Alex client-screen: CardInspectScreen: Card Inspect"), lines.toString());
        host.act("Alex press 256");
        host.stop();
    }
}
