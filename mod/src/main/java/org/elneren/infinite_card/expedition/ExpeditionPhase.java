/*
 * Package-private stages of an expedition run: travel, encounter and return.
 */
package org.elneren.infinite_card.expedition;

enum ExpeditionPhase {
    TRAVEL,
    ENCOUNTER,
    RETURN
}
