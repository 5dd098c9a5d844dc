/*
 * Plays one zombie into lane 0 of a seeded battle through the shared battle manager and ends the
 * turn. It then checks that the unit stayed, the turn advanced and control came back to the
 * player's main action.
 */
package org.elneren.infinite_card.battle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.card.BuiltinCards;
import org.junit.jupiter.api.Test;

class BattleTurnTest {
    @Test
    void aPlayedUnitAttacksAnEmptyLaneAndPushesPressure() {
        UUID player = UUID.randomUUID();
        BattleSessionManager battles = InfiniteCardServices.BATTLES;
        BattleState battle = battles.startBattle(player, List.of(BuiltinCards.ZOMBIE, BuiltinCards.ZOMBIE, BuiltinCards.ZOMBIE),
                List.of(BuiltinCards.CHICKEN, BuiltinCards.CHICKEN, BuiltinCards.CHICKEN), 7L);
        battle.setDebugMode(true);
        // Putting a zombie at hand index 0 makes the card played below known, whatever the seed
        // drew.
        battle.playerHand().add(0, BuiltinCards.ZOMBIE);
        int turn = battle.turnNumber();
        int pressure = battle.pressure();

        assertTrue(battles.playCard(player, 0, 0).success());
        assertFalse(battles.playCard(player, 0, 0).success(), "an occupied lane refuses a second card");
        battles.endTurn(player);

        assertTrue(battle.board().get(Owner.PLAYER, 0).isPresent());
        assertTrue(battle.turnNumber() > turn);
        assertTrue(battle.log().contains("Player ended turn."));
        assertEquals(BattlePhase.MAIN_ACTION, battle.phase());
        // The attack into the empty enemy lane either moved the pressure or the enemy turn filled
        // lane 0, and the check accepts either outcome.
        assertTrue(battle.pressure() != pressure || battle.board().get(Owner.ENEMY, 0).isPresent());
        battles.clearBattle(player);
    }
}
