/*
 * Keeps per-player settings in a map keyed by player UUID, creating entries on first access from
 * the current global config. The backing map and a dirty callback can be swapped in with
 * useBacking, and setters and toggles run the callback after changing a setting so the owner can
 * persist. Difficulty and music methods consult the global config first: when player choice is
 * disabled they report the configured default and leave the stored value untouched.
 */
package org.elneren.infinite_card.settings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PlayerSettingsRegistry {
	private Map<UUID, PlayerSettings> settingsByPlayer = new HashMap<>();
	private Runnable dirtyCallback = () -> {};

	/**
	 * The given map is used directly, not copied, so later changes land in the caller's map; a
	 * null callback becomes a no-op.
	 */
	public void useBacking(Map<UUID, PlayerSettings> settingsByPlayer, Runnable dirtyCallback) {
		this.settingsByPlayer = settingsByPlayer;
		this.dirtyCallback = dirtyCallback == null ? () -> {} : dirtyCallback;
	}

	public PlayerSettings settings(UUID playerId) {
		// Creating a missing entry here does not run the dirty callback.
		return settingsByPlayer.computeIfAbsent(playerId, ignored -> new PlayerSettings(PlayerGlobalConfig.current()));
	}

	public RunDifficulty difficulty(UUID playerId) {
		if (!PlayerGlobalConfig.current().allowPlayerDifficultySelection()) {
			return PlayerGlobalConfig.current().defaultDifficulty();
		}
		return settings(playerId).difficulty();
	}

	public void setDifficulty(UUID playerId, RunDifficulty difficulty) {
		if (!PlayerGlobalConfig.current().allowPlayerDifficultySelection()) {
			return;
		}
		settings(playerId).setDifficulty(difficulty);
		dirtyCallback.run();
	}

	public RunDifficulty cycleDifficulty(UUID playerId) {
		if (!PlayerGlobalConfig.current().allowPlayerDifficultySelection()) {
			return PlayerGlobalConfig.current().defaultDifficulty();
		}
		PlayerSettings settings = settings(playerId);
		RunDifficulty next = settings.difficulty().next();
		settings.setDifficulty(next);
		dirtyCallback.run();
		return next;
	}

	public boolean bgmEnabled(UUID playerId) {
		if (!PlayerGlobalConfig.current().allowPlayerBgmToggle()) {
			return PlayerGlobalConfig.current().defaultBgmEnabled();
		}
		return settings(playerId).bgmEnabled();
	}

	public boolean toggleBgm(UUID playerId) {
		if (!PlayerGlobalConfig.current().allowPlayerBgmToggle()) {
			return PlayerGlobalConfig.current().defaultBgmEnabled();
		}
		PlayerSettings settings = settings(playerId);
		settings.toggleBgm();
		dirtyCallback.run();
		return settings.bgmEnabled();
	}

	public boolean difficultySelectionAllowed() {
		return PlayerGlobalConfig.current().allowPlayerDifficultySelection();
	}

	public boolean bgmToggleAllowed() {
		return PlayerGlobalConfig.current().allowPlayerBgmToggle();
	}

	public boolean guideHintsEnabled(UUID playerId) {
		return settings(playerId).guideHintsEnabled();
	}

	public void setGuideHintsEnabled(UUID playerId, boolean enabled) {
		PlayerSettings settings = settings(playerId);
		// Skipping an unchanged value avoids a needless dirty signal.
		if (settings.guideHintsEnabled() == enabled) {
			return;
		}
		settings.setGuideHintsEnabled(enabled);
		dirtyCallback.run();
	}

	public boolean toggleGuideHints(UUID playerId) {
		PlayerSettings settings = settings(playerId);
		settings.toggleGuideHints();
		dirtyCallback.run();
		return settings.guideHintsEnabled();
	}

	public boolean claimGuideHint(UUID playerId, String hintId) {
		PlayerSettings settings = settings(playerId);
		// Claims succeed only when hints are enabled and the id is newly marked; with hints off
		// the id is not recorded at all.
		if (!settings.guideHintsEnabled() || !settings.markGuideHintSeen(hintId)) {
			return false;
		}
		dirtyCallback.run();
		return true;
	}

	public void resetGuideHints(UUID playerId) {
		PlayerSettings settings = settings(playerId);
		settings.clearSeenGuideHintIds();
		// Resetting also re-enables hints, so each non-blank hint id can be claimed once again.
		settings.setGuideHintsEnabled(true);
		dirtyCallback.run();
	}
}
