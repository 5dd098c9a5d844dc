/*
 * Stores one player's mutable preferences: run difficulty, background music, guide hints, and the
 * set of guide hint ids already shown. Hint ids are trimmed and lowercased in the root locale
 * before storage, so " Intro" and "intro" count as the same hint, and blank ids are never stored.
 */
package org.elneren.infinite_card.settings;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class PlayerSettings {
	private RunDifficulty difficulty = RunDifficulty.INTERN;
	private boolean bgmEnabled = true;
	private boolean guideHintsEnabled;
	private final Set<String> seenGuideHintIds = new HashSet<>();

	/**
	 * The no-argument form leaves guide hints off, while the config form turns them on and takes
	 * difficulty and music from the global config.
	 */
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
		this.bgmEnabled = !this.bgmEnabled;
	}

	public boolean guideHintsEnabled() {
		return guideHintsEnabled;
	}

	public void setGuideHintsEnabled(boolean guideHintsEnabled) {
		this.guideHintsEnabled = guideHintsEnabled;
	}

	public void toggleGuideHints() {
		this.guideHintsEnabled = !this.guideHintsEnabled;
	}

	public Set<String> seenGuideHintIds() {
		return Set.copyOf(seenGuideHintIds);
	}

	/**
	 * Returns true only the first time a non-blank id is seen, which callers can use to show a
	 * hint once.
	 */
	public boolean markGuideHintSeen(String hintId) {
		String normalized = normalizeHintId(hintId);
		return !normalized.isBlank() && seenGuideHintIds.add(normalized);
	}

	public void loadSeenGuideHintIds(Iterable<String> hintIds) {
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
		return hintId == null ? "" : hintId.trim().toLowerCase(Locale.ROOT);
	}
}
