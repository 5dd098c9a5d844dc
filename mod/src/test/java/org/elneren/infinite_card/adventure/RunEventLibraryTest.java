/*
 * Checks that run event definitions come from run_events.json rather than the built-in fallback,
 * by comparing the whole event list and then one event's theme weights and option fields.
 */
package org.elneren.infinite_card.adventure;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class RunEventLibraryTest {
    @Test
    void theEightEventsComeFromRunEventsJson() {
        // The built-in fallback holds only four events, and none of the last four.
        assertEquals(List.of(RunEventId.values()), RunEventLibrary.all().stream().map(RunEventDefinition::eventId).toList());
        // Mossy Hatchery weighs 5 in swamp battles but 1 in caves, so an event's weight is set per
        // battle theme.
        RunEventDefinition hatchery = RunEventLibrary.definition(RunEventId.MOSSY_HATCHERY);
        assertEquals(5, hatchery.weightFor(BattleTheme.SWAMP));
        assertEquals(1, hatchery.weightFor(BattleTheme.CAVE));

        // Index 3 is the fourth option, yet its choice is B, so several options share the A and B
        // slots and are told apart by option id, priority and conditions.
        RunEventOptionDefinition leave = hatchery.options().get(3);
        assertEquals(RunEventChoice.B, leave.choice());
        assertEquals("leave_mire", leave.optionId());
        assertEquals("run_event.option.leave_mire.name", leave.nameKey());
        assertEquals("slime_ball", leave.itemKey());
        assertEquals(10, leave.priority());
        assertEquals(List.of(RunEventCondition.flag(RunEventConditionType.FLAG_PRESENT, "disturbed_mire")), leave.conditions());
        assertEquals(List.of(RunEventEffect.nextBattlePressure(1)), leave.effects());
    }
}
