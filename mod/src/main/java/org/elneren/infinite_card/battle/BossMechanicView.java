/*
 * Turns a BossMechanicAction into a display snapshot listing the affected lanes and dropping the
 * -1 placeholders.
 */
package org.elneren.infinite_card.battle;

import java.util.List;

public record BossMechanicView(BossKind boss, BossMechanicAction.Type type, List<Integer> lanes) {
    /**
     * A shared empty view with a null boss.
     */
    private static final BossMechanicView NONE = new BossMechanicView(null, BossMechanicAction.Type.NONE, List.of());

    /**
     * Makes the list immutable and rejects null lanes.
     */
    public BossMechanicView {
        lanes = List.copyOf(lanes);
    }

    public static BossMechanicView none() {
        return NONE;
    }

    /**
     * A null action counts as none. A sweep from lane 1 gives [1, 2] and a dive on lane 3 gives
     * [3].
     */
    public static BossMechanicView fromAction(BossMechanicAction action) {
        if (action == null || !action.hasAction()) {
            return none();
        }
        if (action.secondaryLane() >= 0) {
            return new BossMechanicView(action.boss(), action.type(), List.of(action.primaryLane(), action.secondaryLane()));
        }
        return new BossMechanicView(action.boss(), action.type(), List.of(action.primaryLane()));
    }

    public boolean hasAction() {
        return type != BossMechanicAction.Type.NONE;
    }
}
