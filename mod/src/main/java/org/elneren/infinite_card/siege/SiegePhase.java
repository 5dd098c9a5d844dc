/*
 * Orders a siege into a build phase, three defend waves separated by two intermissions, and a
 * result. Construction is allowed in BUILD and both intermissions. wave() gives 1 to 3 while
 * defending and 0 otherwise.
 */
package org.elneren.infinite_card.siege;

public enum SiegePhase {
	BUILD,
	DEFEND_1,
	INTERMISSION_1,
	DEFEND_2,
	INTERMISSION_2,
	DEFEND_3,
	RESULT;

	public boolean constructionAllowed() {
		return this == BUILD || this == INTERMISSION_1 || this == INTERMISSION_2;
	}

	public boolean defending() {
		return this == DEFEND_1 || this == DEFEND_2 || this == DEFEND_3;
	}

	public int wave() {
		return switch (this) {
			case DEFEND_1 -> 1;
			case DEFEND_2 -> 2;
			case DEFEND_3 -> 3;
			default -> 0;
		};
	}

	public int completedWavesBeforePhase() {
		return switch (this) {
			// RESULT reports zero here, not the number of waves actually finished.
			case BUILD, DEFEND_1, RESULT -> 0;
			case INTERMISSION_1, DEFEND_2 -> 1;
			case INTERMISSION_2, DEFEND_3 -> 2;
		};
	}
}
