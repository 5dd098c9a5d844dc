/*
 * Possible end states of a PvP duel, plus ONGOING while it runs.
 */
package org.elneren.infinite_card.pvp;

public enum PvpDuelOutcome {
    ONGOING,
    SIDE_A_WON,
    SIDE_B_WON,
    ABORTED,
    EXPIRED,
    SURRENDER
}
