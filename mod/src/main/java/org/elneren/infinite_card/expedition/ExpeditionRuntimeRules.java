/*
 * Pure helpers for running missions: which exits cost a revive, when the inventory needs a guard,
 * and converting deadlines and start ticks to and from saved tick counts. They also pace defend
 * waves and check cells for structure placement.
 */
package org.elneren.infinite_card.expedition;

public final class ExpeditionRuntimeRules {
    private ExpeditionRuntimeRules() {
    }

    public enum MissionExit {
        COMPLETE,
        ABANDON,
        STOP,
        PLAYER_DEATH,
        DIMENSION_EXIT,
        INVALID_RESTORE
    }

    public static boolean consumesRevive(MissionExit exit) {
        // Completing, abandoning or stopping a mission costs no revive.
        return exit == MissionExit.PLAYER_DEATH
                || exit == MissionExit.DIMENSION_EXIT
                || exit == MissionExit.INVALID_RESTORE;
    }

    public static boolean requiresInventoryGuard(boolean activeMission, boolean expeditionOwnsInventory) {
        return activeMission || expeditionOwnsInventory;
    }

    public static int remainingTicks(int now, int deadline) {
        return Math.max(0, deadline - now);
    }

    /**
     * Inverse of remainingTicks. Example: 30 ticks saved and restored at tick 500 gives a deadline
     * of 530.
     */
    public static int restoredDeadline(int now, int remainingTicks) {
        return now + Math.max(0, remainingTicks);
    }

    public static int elapsedTicks(int now, int startedTick) {
        return Math.max(0, now - startedTick);
    }

    public static int restoredStartTick(int now, int elapsedTicks) {
        return now - Math.max(0, elapsedTicks);
    }

    public static int expectedDefendWaves(int elapsedTicks, int durationTicks, int waves) {
        int waveCount = Math.max(1, waves);
        int waveInterval = Math.max(1, Math.max(1, durationTicks) / waveCount);
        // Waves are spread evenly over the duration, and the first is due at once. Example:
        // duration 100 with 4 waves gives an interval of 25, so 60 elapsed ticks expect 3 waves.
        return Math.min(waveCount, Math.max(0, elapsedTicks) / waveInterval + 1);
    }

    public static int pendingDefendWaves(int elapsedTicks, int durationTicks, int waves, int wavesSpawned) {
        return Math.max(0, expectedDefendWaves(elapsedTicks, durationTicks, waves) - Math.max(0, wavesSpawned));
    }

    public static boolean isSafeStructureCell(
            int relativeY,
            boolean hasBlockEntity,
            boolean air,
            boolean replaceable,
            boolean naturalGround
    ) {
        if (hasBlockEntity) {
            return false;
        }
        // The base layer needs natural ground, higher layers must be air or replaceable, and any
        // block entity is refused.
        return relativeY == 0 ? naturalGround : air || replaceable;
    }
}
