/*
 * Exposes an option's id, text keys and item key without its conditions or effects.
 */
package org.elneren.infinite_card.adventure;

public record RunEventOptionView(String optionId, String nameKey, String loreKey, String itemKey) {
}
