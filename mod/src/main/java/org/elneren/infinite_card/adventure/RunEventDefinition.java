/*
 * Holds one event's id, base weight, per-theme weight bonuses, conditions and options, copying all
 * three collections into immutable ones and treating null as empty.
 */
package org.elneren.infinite_card.adventure;

import java.util.List;
import java.util.Map;

record RunEventDefinition(
        RunEventId eventId,
        int baseWeight,
        Map<BattleTheme, Integer> themeWeights,
        List<RunEventCondition> conditions,
        List<RunEventOptionDefinition> options
) {
    RunEventDefinition {
        themeWeights = Map.copyOf(themeWeights == null ? Map.of() : themeWeights);
        conditions = List.copyOf(conditions == null ? List.of() : conditions);
        options = List.copyOf(options == null ? List.of() : options);
    }

    /**
     * Example: base 1 with CRYPT +3 gives 4 for CRYPT and 1 for other themes; a negative sum such
     * as 1 - 3 is clamped to 0.
     */
    int weightFor(BattleTheme theme) {
        return Math.max(0, baseWeight + themeWeights.getOrDefault(theme, 0));
    }
}
