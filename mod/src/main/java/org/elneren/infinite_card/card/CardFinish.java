/*
 * Lists the visual finishes a card stack can carry. Each has a string id, an offset added to the
 * card's custom model number, an optional allow-list of card ids, and flags for normal drops and
 * debug-only use. byId maps text to a finish leniently, falling back to STANDARD. forCard further
 * drops to STANDARD when the finish does not fit the card, or is debug-only and such finishes are
 * excluded.
 */
package org.elneren.infinite_card.card;

import java.util.Locale;
import java.util.Set;

public enum CardFinish {
	/**
	 * Offsets step by 1000, so while base model numbers stay below 1000 each card and finish pair
	 * gets a distinct number.
	 */
	STANDARD("standard", 0, Set.of(), true, false),
	IRON("iron", 1_000, Set.of(), true, false),
	GOLD("gold", 2_000, Set.of("zombie"), false, true),
	GOLD_HOLO("gold_holo", 3_000, Set.of(), true, false),
	DIAMOND("diamond", 4_000, Set.of("zombie"), false, true),
	DIAMOND_PRISM("diamond_prism", 5_000, Set.of("zombie"), false, true),
	DIAMOND_PRISM_FACET("diamond_prism_facet", 6_000, Set.of(), true, false),
	EMERALD("emerald", 7_000, Set.of("zombie"), false, true);

	private final String id;
	private final int modelDataOffset;
	private final Set<String> supportedCardIds;
	private final boolean normalDrop;
	private final boolean debugOnly;

	CardFinish(String id, int modelDataOffset, Set<String> supportedCardIds, boolean normalDrop, boolean debugOnly) {
		this.id = id;
		this.modelDataOffset = modelDataOffset;
		this.supportedCardIds = supportedCardIds;
		this.normalDrop = normalDrop;
		this.debugOnly = debugOnly;
	}

	public String id() {
		return id;
	}

	public int modelDataOffset() {
		return modelDataOffset;
	}

	public boolean isStandard() {
		return this == STANDARD;
	}

	public boolean isNormalDrop() {
		return normalDrop;
	}

	public boolean isDebugOnly() {
		return debugOnly;
	}

	public boolean supports(String cardId) {
		// STANDARD fits any card; otherwise an empty set accepts any id, and a non-empty one, as
		// in the zombie-only finishes, needs an exact match.
		return this == STANDARD || supportedCardIds.isEmpty() || supportedCardIds.contains(cardId);
	}

	public Set<String> supportedCardIds() {
		return supportedCardIds;
	}

	/**
	 * Null, blank or unknown text all give STANDARD, so callers never receive null.
	 */
	public static CardFinish byId(String value) {
		if (value == null || value.isBlank()) {
			return STANDARD;
		}

		String normalized = value.trim().toLowerCase(Locale.ROOT);
		for (CardFinish finish : values()) {
			// Matches either the lowercase id or the constant name, so " Gold_Holo " trims and
			// lowercases to "gold_holo" and resolves to GOLD_HOLO.
			if (finish.id.equals(normalized) || finish.name().equalsIgnoreCase(normalized)) {
				return finish;
			}
		}

		return STANDARD;
	}

	public static CardFinish forCard(String value, String cardId) {
		// The two-argument form keeps debug-only finishes.
		return forCard(value, cardId, true);
	}

	public static CardFinish forCard(String value, String cardId, boolean includeDebugOnly) {
		CardFinish finish = byId(value);
		if (!finish.supports(cardId)) {
			return STANDARD;
		}
		return includeDebugOnly || !finish.isDebugOnly() ? finish : STANDARD;
	}
}
