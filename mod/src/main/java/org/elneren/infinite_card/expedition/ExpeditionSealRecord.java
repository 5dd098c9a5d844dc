/*
 * Summary kept for a sealed card: missions completed, their ids, final coins, and start and end
 * times in epoch milliseconds.
 */
package org.elneren.infinite_card.expedition;

import java.util.Set;
import java.util.UUID;

public record ExpeditionSealRecord(
        UUID sealedCardId,
        int completedMissions,
        Set<String> completedMissionIds,
        int finalCoins,
        long startedAtEpochMillis,
        long endedAtEpochMillis
) {
    public ExpeditionSealRecord {
        completedMissionIds = completedMissionIds == null ? Set.of() : Set.copyOf(completedMissionIds);
    }
}
