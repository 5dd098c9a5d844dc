/*
 * Chooses the Ender Dragon's next move. Even phase turns, and boards with fewer than two lanes,
 * get a dive; odd turns get a two-lane sweep. Each pick is random but avoids the lane or start
 * used last time, which the caller must supply.
 */
package org.elneren.infinite_card.battle;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public final class BossMechanicRules {
    private BossMechanicRules() {}

    public static BossMechanicAction prepareEnderDragonAction(int laneCount, int bossPhaseTurn, int lastDiveLane, int lastSweepStartLane, Random random) {
        Objects.requireNonNull(random, "random");
        if (laneCount <= 0) {
            return BossMechanicAction.none(BossKind.ENDER_DRAGON);
        }
        // Turn 2 gives a dive and turn 3 on four lanes gives a sweep. A one-lane board always
        // dives because a sweep needs two adjacent lanes.
        if (bossPhaseTurn % 2 == 0 || laneCount < 2) {
            return BossMechanicAction.enderDragonDive(chooseLaneAvoiding(laneCount, lastDiveLane, random));
        }
        return BossMechanicAction.enderDragonSweep(chooseSweepStartAvoiding(laneCount, lastSweepStartLane, random));
    }

    /**
     * With 4 lanes and lastLane 2 the candidates are 0, 1 and 3. A single lane is always allowed
     * to repeat, and a lastLane of -1 excludes nothing. laneCount must be at least 1 or nextInt
     * fails.
     */
    static int chooseLaneAvoiding(int laneCount, int lastLane, Random random) {
        List<Integer> lanes = new ArrayList<>();
        for (int lane = 0; lane < laneCount; lane++) {
            if (lane != lastLane || laneCount <= 1) {
                lanes.add(lane);
            }
        }
        return lanes.get(random.nextInt(lanes.size()));
    }

    /**
     * Valid starts run from 0 to laneCount - 2. With 4 lanes and lastStart 1 the candidates are 0
     * and 2. Two lanes allow only start 0, so it may repeat.
     */
    static int chooseSweepStartAvoiding(int laneCount, int lastStart, Random random) {
        List<Integer> starts = new ArrayList<>();
        for (int lane = 0; lane < laneCount - 1; lane++) {
            if (lane != lastStart || laneCount <= 2) {
                starts.add(lane);
            }
        }
        return starts.get(random.nextInt(starts.size()));
    }
}
