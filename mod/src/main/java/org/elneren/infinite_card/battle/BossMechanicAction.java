/*
 * Describes one boss move aimed at up to two lanes, with -1 marking an unused lane slot.
 */
package org.elneren.infinite_card.battle;

public record BossMechanicAction(BossKind boss, Type type, int primaryLane, int secondaryLane) {
    public enum Type {
        NONE,
        ENDER_DRAGON_DIVE,
        ENDER_DRAGON_SWEEP
    }

    public static BossMechanicAction none(BossKind boss) {
        return new BossMechanicAction(boss, Type.NONE, -1, -1);
    }

    public static BossMechanicAction enderDragonDive(int lane) {
        return new BossMechanicAction(BossKind.ENDER_DRAGON, Type.ENDER_DRAGON_DIVE, lane, -1);
    }

    /**
     * Covers startLane and the lane to its right, so startLane must be at most laneCount - 2 to
     * stay on the board.
     */
    public static BossMechanicAction enderDragonSweep(int startLane) {
        return new BossMechanicAction(BossKind.ENDER_DRAGON, Type.ENDER_DRAGON_SWEEP, startLane, startLane + 1);
    }

    public boolean hasAction() {
        return type != Type.NONE;
    }
}
