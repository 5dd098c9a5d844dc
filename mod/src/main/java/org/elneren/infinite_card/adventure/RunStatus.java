/*
 * Screens and end states a run can be in; RunState.status holds one.
 */
package org.elneren.infinite_card.adventure;

public enum RunStatus {
    MAP,
    EVENT,
    SHOP,
    REST,
    IN_BATTLE,
    REWARD,
    COLLECTION_REWARD,
    COLLECTION_SEAL,
    VICTORY,
    DEFEAT,
    ABANDONED
}
