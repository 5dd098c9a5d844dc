/*
 * The two choice slots, A and B, that event options are attached to.
 */
package org.elneren.infinite_card.adventure;

public enum RunEventChoice {
    A,
    B
}
