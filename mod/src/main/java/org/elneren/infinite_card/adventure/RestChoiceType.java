/*
 * Enumerates the three kinds a RestChoice can carry.
 */
package org.elneren.infinite_card.adventure;

public enum RestChoiceType {
    SUPPLY,
    RECRUIT,
    TRIM
}
