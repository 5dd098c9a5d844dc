/*
 * Places a 0-attack, 5-health THORNS card straight onto enemy lane 0 and plays a zombie opposite
 * it. After the turn ends it checks both units' health and the retaliation line in the battle log.
 */
package org.elneren.infinite_card.battle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardType;
import org.elneren.infinite_card.card.Sigil;
import org.junit.jupiter.api.Test;

class ThornsTest {
    @Test
    void aDefenderWithThornsHitsItsAttackerBackForOne() {
        UUID player = UUID.randomUUID();
        BattleSessionManager battles = InfiniteCardServices.BATTLES;
        BattleState battle = battles.startBattle(player, List.of(BuiltinCards.ZOMBIE, BuiltinCards.ZOMBIE, BuiltinCards.ZOMBIE),
                List.of(BuiltinCards.CHICKEN, BuiltinCards.CHICKEN, BuiltinCards.CHICKEN), 7L);
        battle.setDebugMode(true);
        CardDefinition cactus = CardDefinition.builder("cactus", CardType.CREATURE).stats(0, 5).sigils(Sigil.THORNS).build();
        // The defender is built here with 0 attack, so any damage to the zombie can come only from
        // thorns.
        BoardUnit thorned = new BoardUnit(cactus, Owner.ENEMY, 0);
        battle.board().place(thorned);
        battle.playerHand().add(0, BuiltinCards.ZOMBIE);

        assertTrue(battles.playCard(player, 0, 0).success());
        BoardUnit zombie = battle.board().get(Owner.PLAYER, 0).orElseThrow();
        battles.endTurn(player);

        // Worked numbers: the zombie's 1 attack takes the cactus from 5 to 4, and thorns take the
        // zombie from 3 to 2.
        assertEquals(4, thorned.health(), "the zombie hit the defender for 1");
        assertEquals(2, zombie.health(), "thorns hit the zombie back for 1");
        assertTrue(battle.log().contains("ENEMY cactus@0 retaliated against PLAYER zombie@0 for 1."), battle.log().toString());
        battles.clearBattle(player);
    }
}
