/*
 * Lists the states a PvP duel can be in, including ONGOING.
 */
package org.elneren.infinite_card.pvp;

public enum PvpDuelOutcome {
    ONGOING,
    SIDE_A_WON,
    SIDE_B_WON,
    DRAW,
    ABORTED,
    EXPIRED,
    SURRENDER
}
