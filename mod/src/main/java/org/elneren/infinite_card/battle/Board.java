/*
 * Holds two fixed-length rows of lanes, one per owner, with at most one unit per lane. Units carry
 * their own owner and lane, so place and remove find the slot from the unit's fields. Because of
 * this, a unit must be removed before setLane moves it, or its old slot keeps it.
 */
package org.elneren.infinite_card.battle;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class Board {
    public static final int DEFAULT_LANES = 4;

    private final BoardUnit[] playerUnits;
    private final BoardUnit[] enemyUnits;

    public Board() {
        this(DEFAULT_LANES);
    }

    /**
     * Both rows share this length, and a size below 1 is rejected.
     */
    public Board(int lanes) {
        if (lanes <= 0) {
            throw new IllegalArgumentException("Board must have at least one lane.");
        }
        this.playerUnits = new BoardUnit[lanes];
        this.enemyUnits = new BoardUnit[lanes];
    }

    public int lanes() {
        return playerUnits.length;
    }

    public Optional<BoardUnit> get(Owner owner, int lane) {
        validateLane(lane);
        return Optional.ofNullable(units(owner)[lane]);
    }

    public Optional<BoardUnit> opposing(BoardUnit unit) {
        return get(unit.owner().opponent(), unit.lane());
    }

    /**
     * Validates the unit's lane and throws if that slot is already held by any unit.
     */
    public void place(BoardUnit unit) {
        validateLane(unit.lane());
        BoardUnit[] row = units(unit.owner());
        if (row[unit.lane()] != null) {
            throw new IllegalStateException("Lane is already occupied.");
        }
        row[unit.lane()] = unit;
    }

    /**
     * Clears the slot only if it holds this exact instance, so removing a unit that has already
     * been replaced leaves the newcomer in place.
     */
    public void remove(BoardUnit unit) {
        BoardUnit[] row = units(unit.owner());
        if (row[unit.lane()] == unit) {
            row[unit.lane()] = null;
        }
    }

    public void clear(Owner owner) {
        BoardUnit[] row = units(owner);
        for (int lane = 0; lane < row.length; lane++) {
            row[lane] = null;
        }
    }

    /**
     * Returns a new list in lane order with empty lanes skipped.
     */
    public List<BoardUnit> unitsFor(Owner owner) {
        List<BoardUnit> result = new ArrayList<>();
        for (BoardUnit unit : units(owner)) {
            if (unit != null) {
                result.add(unit);
            }
        }
        return result;
    }

    /**
     * Any owner that is not PLAYER selects the enemy row.
     */
    private BoardUnit[] units(Owner owner) {
        return owner == Owner.PLAYER ? playerUnits : enemyUnits;
    }

    private void validateLane(int lane) {
        if (lane < 0 || lane >= lanes()) {
            throw new IllegalArgumentException("Lane out of range: " + lane);
        }
    }
}
