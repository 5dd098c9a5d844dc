/*
 * Holds one parsed event option: the choice slot it fills, its text and item keys, priority,
 * recommend score, and its conditions and effects.
 */
package org.elneren.infinite_card.adventure;

import java.util.List;

record RunEventOptionDefinition(
        RunEventChoice choice,
        String optionId,
        String nameKey,
        String loreKey,
        String itemKey,
        int priority,
        int recommendScore,
        List<RunEventCondition> conditions,
        List<RunEventEffect> effects
) {
    /**
     * Null strings become empty and a null or blank item key becomes "paper", matching the library
     * default; both lists are copied into immutable lists, with null treated as empty.
     */
    RunEventOptionDefinition {
        optionId = optionId == null ? "" : optionId;
        nameKey = nameKey == null ? "" : nameKey;
        loreKey = loreKey == null ? "" : loreKey;
        itemKey = itemKey == null || itemKey.isBlank() ? "paper" : itemKey;
        conditions = List.copyOf(conditions == null ? List.of() : conditions);
        effects = List.copyOf(effects == null ? List.of() : effects);
    }
}
