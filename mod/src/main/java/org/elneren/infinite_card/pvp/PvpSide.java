/*
 * Maps the two PvP sides to battle owners, SIDE_A to PLAYER and SIDE_B to ENEMY, and gives each
 * side's opponent.
 */
package org.elneren.infinite_card.pvp;

import org.elneren.infinite_card.battle.Owner;

public enum PvpSide {
	SIDE_A(Owner.PLAYER),
	SIDE_B(Owner.ENEMY);

	private final Owner owner;

	PvpSide(Owner owner) {
		this.owner = owner;
	}

	public Owner owner() {
		return owner;
	}

	public PvpSide opponent() {
		return this == SIDE_A ? SIDE_B : SIDE_A;
	}
}
