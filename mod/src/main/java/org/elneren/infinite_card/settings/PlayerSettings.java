/*
 * Holds one player's changeable preferences: difficulty, game mode, background music switch,
 * guide-hint switch, and the set of guide hint ids already shown. The no-argument constructor
 * leaves hints off. The config constructor takes difficulty and music defaults from
 * PlayerGlobalConfig and turns hints on. Hint ids are trimmed and lowercased with Locale.ROOT
 * before storage, so "Intro " and "intro" count as the same hint.
 */
package org.elneren.infinite_card.settings;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class PlayerSettings {
	private RunDifficulty difficulty = RunDifficulty.INTERN;
	private CardGameMode mode = CardGameMode.ADVENTURE;
	private boolean bgmEnabled = true;
	private boolean guideHintsEnabled;
	private final Set<String> seenGuideHintIds = new HashSet<>();

	public PlayerSettings() {
	}

	public PlayerSettings(PlayerGlobalConfig config) {
		this.difficulty = config.defaultDifficulty();
		this.bgmEnabled = config.defaultBgmEnabled();
		this.guideHintsEnabled = true;
	}

	public RunDifficulty difficulty() {
		return difficulty;
	}

	public CardGameMode mode() {
		return mode;
	}

	public void setMode(CardGameMode mode) {
		// Null falls back to ADVENTURE, which keeps toggleMode from dereferencing a null mode.
		this.mode = mode == null ? CardGameMode.ADVENTURE : mode;
	}

	public void toggleMode() {
		this.mode = mode.toggled();
	}

	public void setDifficulty(RunDifficulty difficulty) {
		this.difficulty = difficulty;
	}

	public boolean bgmEnabled() {
		return bgmEnabled;
	}

	public void setBgmEnabled(boolean bgmEnabled) {
		this.bgmEnabled = bgmEnabled;
	}

	public void toggleBgm() {
		bgmEnabled = !bgmEnabled;
	}

	public boolean guideHintsEnabled() {
		return guideHintsEnabled;
	}

	public void setGuideHintsEnabled(boolean guideHintsEnabled) {
		this.guideHintsEnabled = guideHintsEnabled;
	}

	public void toggleGuideHints() {
		guideHintsEnabled = !guideHintsEnabled;
	}

	public Set<String> seenGuideHintIds() {
		// Returns an unmodifiable copy, so callers cannot add ids that bypass normalization.
		return Set.copyOf(seenGuideHintIds);
	}

	public boolean markGuideHintSeen(String hintId) {
		String normalized = normalizeHintId(hintId);
		// Null or blank ids are rejected; returns true only when the normalized id was not already
		// present.
		return !normalized.isBlank() && seenGuideHintIds.add(normalized);
	}

	public void loadSeenGuideHintIds(Iterable<String> hintIds) {
		// Clears before the null check, so a null or empty input leaves no seen hints.
		seenGuideHintIds.clear();
		if (hintIds == null) {
			return;
		}
		for (String hintId : hintIds) {
			String normalized = normalizeHintId(hintId);
			if (!normalized.isBlank()) {
				seenGuideHintIds.add(normalized);
			}
		}
	}

	public void clearSeenGuideHintIds() {
		seenGuideHintIds.clear();
	}

	private static String normalizeHintId(String hintId) {
		return hintId == null ? "" : hintId.trim().toLowerCase(java.util.Locale.ROOT);
	}
}
