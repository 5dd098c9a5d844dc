/*
 * Keeps per-player settings keyed by UUID, creating defaults from PlayerGlobalConfig.current() on
 * first access, and applies server-wide rules on top of them. When the config disallows player
 * choice, difficulty and music reads return the config defaults and their writes are skipped.
 * Mutators run the dirty callback after changing state, so the owner of a map passed to useBacking
 * can persist it. Until useBacking is called, settings live in a private HashMap and the callback
 * does nothing.
 */
package org.elneren.infinite_card.settings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PlayerSettingsRegistry {
	private Map<UUID, PlayerSettings> settingsByPlayer = new HashMap<>();
	private Runnable dirtyCallback = () -> {
	};

	/**
	 * The given map is stored by reference, so later lookups and inserts act on the caller's map.
	 * A null callback becomes a no-op.
	 */
	public void useBacking(Map<UUID, PlayerSettings> settingsByPlayer, Runnable dirtyCallback) {
		this.settingsByPlayer = settingsByPlayer;
		this.dirtyCallback = dirtyCallback == null ? () -> {
		} : dirtyCallback;
	}

	public PlayerSettings settings(UUID playerId) {
		// Any id, even one only read, gets a default entry stored in the map; this insertion does
		// not run the dirty callback.
		return settingsByPlayer.computeIfAbsent(playerId, ignored -> new PlayerSettings(PlayerGlobalConfig.current()));
	}

	public RunDifficulty difficulty(UUID playerId) {
		if (!PlayerGlobalConfig.current().allowPlayerDifficultySelection()) {
			return PlayerGlobalConfig.current().defaultDifficulty();
		}
		return settings(playerId).difficulty();
	}

	public CardGameMode mode(UUID playerId) {
		CardGameMode mode = settings(playerId).mode();
		return mode.available() ? mode : CardGameMode.ADVENTURE;
	}

	/**
	 * Returns the stored mode without the availability fallback that mode applies.
	 */
	public CardGameMode configuredMode(UUID playerId) {
		return settings(playerId).mode();
	}

	public void setMode(UUID playerId, CardGameMode mode) {
		PlayerSettings settings = settings(playerId);
		// Null or unavailable modes become ADVENTURE; setting the current mode again returns
		// before marking dirty.
		CardGameMode next = mode == null || !mode.available() ? CardGameMode.ADVENTURE : mode;
		if (settings.mode() == next) {
			return;
		}
		settings.setMode(next);
		dirtyCallback.run();
	}

	public CardGameMode toggleMode(UUID playerId) {
		PlayerSettings settings = settings(playerId);
		settings.toggleMode();
		dirtyCallback.run();
		return settings.mode();
	}

	public void setDifficulty(UUID playerId, RunDifficulty difficulty) {
		// Ignored when selection is disabled, leaving the stored difficulty untouched so
		// difficulty reports it again once selection is re-enabled.
		if (!PlayerGlobalConfig.current().allowPlayerDifficultySelection()) {
			return;
		}
		settings(playerId).setDifficulty(difficulty);
		dirtyCallback.run();
	}

	public RunDifficulty cycleDifficulty(UUID playerId) {
		if (!PlayerGlobalConfig.current().allowPlayerDifficultySelection()) {
			// When selection is disabled, reports the config default without advancing or marking
			// dirty.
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
		// Returns false without recording the hint when hints are off, so that hint can still be
		// claimed after re-enabling. Also returns false for blank or already seen ids.
		if (!settings.guideHintsEnabled() || !settings.markGuideHintSeen(hintId)) {
			return false;
		}
		dirtyCallback.run();
		return true;
	}

	public void resetGuideHints(UUID playerId) {
		PlayerSettings settings = settings(playerId);
		settings.clearSeenGuideHintIds();
		// Turns hints back on as well as forgetting seen ids, and marks dirty even if nothing
		// changed.
		settings.setGuideHintsEnabled(true);
		dirtyCallback.run();
	}
}
