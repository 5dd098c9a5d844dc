/*
 * Lifecycle states of a duel session, from preparation to its endings.
 */
package org.elneren.infinite_card.pvp;

public enum PvpDuelStatus {
    PREPARING,
    IN_BATTLE,
    COMPLETED,
    ABANDONED,
    EXPIRED,
    ABORTED
}
