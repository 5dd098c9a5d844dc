/*
 * Contract for preparing enemy intents on a battle and reporting an incoming size as an int.
 */
package org.elneren.infinite_card.battle;

public interface EnemyIntentPlanner {
    void prepareEnemyIntents(BattleState battle);

    int incomingSize();
}
