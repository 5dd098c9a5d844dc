/*
 * Immutable outcome of resolving one run event: the applied option, the first card gained if any,
 * the deltas and a log line.
 */
package org.elneren.infinite_card.adventure;

import org.elneren.infinite_card.card.CardDefinition;

public record RunEventResult(
		RunEventId eventId,
		RunEventChoice choice,
		String optionId,
		CardDefinition card,
		int goldDelta,
		int pressureDelta,
		int nextBattlePressureDelta,
		String logLine
) {
	/**
	 * True when resolving the event added at least one card.
	 */
	public boolean addedCard() {
		return card != null;
	}
}
