/*
 * Lists the card game modes, each with a lowercase string id, and cycles through them in
 * declaration order, wrapping from SIEGE back to ADVENTURE.
 */
package org.elneren.infinite_card.settings;

public enum CardGameMode {
	ADVENTURE("adventure"),
	COMPETITIVE("competitive"),
	EXPEDITION("expedition"),
	SIEGE("siege");

	private final String id;

	CardGameMode(String id) {
		this.id = id;
	}

	public String id() {
		return id;
	}

	public CardGameMode toggled() {
		return switch (this) {
			case ADVENTURE -> COMPETITIVE;
			case COMPETITIVE -> EXPEDITION;
			case EXPEDITION -> SIEGE;
			case SIEGE -> ADVENTURE;
		};
	}

	public boolean available() {
		return true;
	}
}
