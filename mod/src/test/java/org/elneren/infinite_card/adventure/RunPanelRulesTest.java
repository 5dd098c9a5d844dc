/*
 * Drives the shop, rest and event panels through the shared run manager. Each test starts a seeded
 * run, opens a panel on the RunState directly, makes the choice through the manager and then
 * checks gold, deck and status. It abandons the run at the end so the shared manager keeps nothing
 * for the next test.
 */
package org.elneren.infinite_card.adventure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.card.BuiltinCards;
import org.junit.jupiter.api.Test;

/** The shop, rest and event panels a run opens between battles. */
class RunPanelRulesTest {
    /**
     * A fresh random id keeps each test's run apart from every other run in the shared manager.
     */
    private final UUID player = UUID.randomUUID();
    private final AdventureSessionManager runs = InfiniteCardServices.RUNS;

    @Test
    void theShopRefusesAnOfferTheGoldCannotPaySellsOneItCanAndClosesOnLeaving() {
        RunState run = runs.startRun(player, 42L);
        run.openShop(List.of(new ShopOffer(0, BuiltinCards.BAT, 7), new ShopOffer(1, BuiltinCards.TNT, 10)));
        run.addGold(8);

        // Offer 1 costs 10 and the run holds only 8, so the purchase is refused and both the gold
        // and the offer list stay as they were.
        runs.buyShopOffer(player, 1);
        assertEquals(8, run.gold());
        assertEquals(2, run.shopOffers().size());
        // Offer 0 costs 7, so 8 - 7 leaves 1 gold, the bat joins the deck and only the bought
        // offer leaves the list.
        runs.buyShopOffer(player, 0);
        assertEquals(1, run.gold());
        assertTrue(run.deck().contains(BuiltinCards.BAT));
        assertEquals(List.of(1), run.shopOffers().stream().map(ShopOffer::id).toList());

        runs.leaveShop(player);
        assertEquals(RunStatus.MAP, run.status());
        assertTrue(run.shopOffers().isEmpty());
        runs.abandonRun(player);
    }

    @Test
    void eachRestChoiceChangesTheRunItsOwnWay() {
        RunState run = runs.startRun(player, 42L);
        int deckSize = run.deck().size();
        run.openRest(List.of(new RestChoice(0, RestChoiceType.SUPPLY, null, 9)));
        // A new run starts with no gold (the shop test reads exactly 8 after adding 8), so
        // SUPPLY's 9 reads back as exactly 9.
        runs.chooseRestOption(player, 0);
        assertEquals(9, run.gold());
        assertEquals(RunStatus.MAP, run.status());

        run.openRest(List.of(new RestChoice(1, RestChoiceType.RECRUIT, BuiltinCards.SPIDER, 0)));
        runs.chooseRestOption(player, 1);
        assertEquals(deckSize + 1, run.deck().size());

        // Recruit left the deck at deckSize + 1; this extra spider makes it deckSize + 2, so a
        // TRIM that removes one card brings it back to deckSize + 1.
        run.deck().add(BuiltinCards.SPIDER);
        run.openRest(List.of(new RestChoice(2, RestChoiceType.TRIM, null, 0)));
        runs.chooseRestOption(player, 2);
        assertEquals(deckSize + 1, run.deck().size());
        runs.abandonRun(player);
    }

    @Test
    void anEventsTwoOptionsTakeTheirOwnEffects() {
        RunState run = runs.startRun(player, 42L);
        run.openEvent(1, RunEventId.SUNKEN_VAULT);
        runs.chooseRunEventOption(player, RunEventChoice.B);
        int gold = run.gold();
        assertTrue(gold > 0);
        int deckSize = run.deck().size();
        assertFalse(run.status() == RunStatus.EVENT);

        // Status goes back to MAP before the event is reopened, because choosing B left the run
        // outside EVENT.
        run.setStatus(RunStatus.MAP);
        run.openEvent(2, RunEventId.SUNKEN_VAULT);
        runs.chooseRunEventOption(player, RunEventChoice.A);
        assertEquals(gold, run.gold());
        assertEquals(deckSize + 1, run.deck().size());
        runs.abandonRun(player);
    }
}
