/*
 * Loads server-wide player defaults and permissions from a JSON file and keeps the latest result
 * in a static current instance that the settings code reads. loadOrCreate resolves the path,
 * writes the default JSON when no regular file exists, then parses it; each key is read separately
 * and falls back to the built-in default when absent or unreadable. Any IO or runtime failure
 * during loading is logged to standard error and resets current to defaults, so readers always get
 * a usable instance.
 */
package org.elneren.infinite_card.settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.elneren.infinite_card.lang.InfiniteCardLanguage;

public final class PlayerGlobalConfig {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final String CONFIG_PATH_PROPERTY = "infinite_card.config";
	private static final Path DEFAULT_PATH = Path.of("config", "infinite_card", "config.json");

	/**
	 * Starts as defaults so current is usable before loadOrCreate runs; loadOrCreate replaces it.
	 */
	private static PlayerGlobalConfig current = defaults();

	private final boolean enabledOnStartup;
	private final InfiniteCardLanguage defaultLanguage;
	private final RunDifficulty defaultDifficulty;
	private final boolean allowPlayerDifficultySelection;
	private final boolean defaultBgmEnabled;
	private final boolean allowPlayerBgmToggle;

	private PlayerGlobalConfig(
		boolean enabledOnStartup,
		InfiniteCardLanguage defaultLanguage,
		RunDifficulty defaultDifficulty,
		boolean allowPlayerDifficultySelection,
		boolean defaultBgmEnabled,
		boolean allowPlayerBgmToggle
	) {
		this.enabledOnStartup = enabledOnStartup;
		this.defaultLanguage = defaultLanguage;
		this.defaultDifficulty = defaultDifficulty;
		this.allowPlayerDifficultySelection = allowPlayerDifficultySelection;
		this.defaultBgmEnabled = defaultBgmEnabled;
		this.allowPlayerBgmToggle = allowPlayerBgmToggle;
	}

	public static PlayerGlobalConfig current() {
		return current;
	}

	public static PlayerGlobalConfig loadOrCreate() {
		Path path = configPath();
		try {
			// Creating the parent directories first lets the default file be written on a fresh
			// install; a bare relative name like config.json has no parent.
			if (!Files.isRegularFile(path)) {
				if (path.getParent() != null) {
					Files.createDirectories(path.getParent());
				}
				Files.writeString(path, defaultJson(), StandardCharsets.UTF_8);
			}
			try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
				// A top-level value that is not a JSON object makes getAsJsonObject throw, which
				// the catch below turns into defaults.
				current = parse(JsonParser.parseReader(reader).getAsJsonObject());
				return current;
			}
		} catch (IOException | RuntimeException exception) {
			System.err.println("[Infinite Card] Failed to load player config " + path + ": " + exception.getMessage());
			current = defaults();
			return current;
		}
	}

	public static Path configPath() {
		String configuredPath = System.getProperty(CONFIG_PATH_PROPERTY);
		// The infinite_card.config system property overrides the default path when non-blank, with
		// surrounding spaces trimmed.
		if (configuredPath != null && !configuredPath.isBlank()) {
			return Path.of(configuredPath.trim());
		}
		return DEFAULT_PATH;
	}

	static PlayerGlobalConfig parse(JsonObject root) {
		// Defaults supply each value the JSON lacks, so a partial file such as
		// {"defaultBgmEnabled": false} changes only that one setting.
		PlayerGlobalConfig fallback = defaults();
		if (root == null) {
			return fallback;
		}

		return new PlayerGlobalConfig(
			bool(root, "enabledOnStartup", fallback.enabledOnStartup),
			language(root, "defaultLanguage", fallback.defaultLanguage),
			difficulty(root, "defaultDifficulty", fallback.defaultDifficulty),
			bool(root, "allowPlayerDifficultySelection", fallback.allowPlayerDifficultySelection),
			bool(root, "defaultBgmEnabled", fallback.defaultBgmEnabled),
			bool(root, "allowPlayerBgmToggle", fallback.allowPlayerBgmToggle)
		);
	}

	public static String defaultJson() {
		// The trailing newline ends the written file with a line break.
		return GSON.toJson(json(defaults())) + "\n";
	}

	private static JsonObject json(PlayerGlobalConfig config) {
		JsonObject root = new JsonObject();
		root.addProperty("enabledOnStartup", config.enabledOnStartup);
		root.addProperty("defaultLanguage", config.defaultLanguage.code());
		root.addProperty("defaultDifficulty", config.defaultDifficulty.id());
		root.addProperty("allowPlayerDifficultySelection", config.allowPlayerDifficultySelection);
		root.addProperty("defaultBgmEnabled", config.defaultBgmEnabled);
		root.addProperty("allowPlayerBgmToggle", config.allowPlayerBgmToggle);
		return root;
	}

	private static PlayerGlobalConfig defaults() {
		return new PlayerGlobalConfig(true, InfiniteCardLanguage.ZH_CN, RunDifficulty.INTERN, true, true, true);
	}

	/**
	 * Accepts JSON booleans and the strings true or false in any case, since getAsString turns a
	 * JSON boolean into its text; values such as "yes", 1 or an object fall back.
	 */
	private static boolean bool(JsonObject object, String key, boolean fallback) {
		if (!object.has(key)) {
			return fallback;
		}
		try {
			String text = object.get(key).getAsString();
			if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
				return Boolean.parseBoolean(text);
			}
			return fallback;
		} catch (RuntimeException ignored) {
			return fallback;
		}
	}

	private static RunDifficulty difficulty(JsonObject object, String key, RunDifficulty fallback) {
		if (!object.has(key)) {
			return fallback;
		}
		String value;
		try {
			value = object.get(key).getAsString();
		} catch (RuntimeException ignored) {
			return fallback;
		}
		// Matches either the enum name or its id, ignoring case, so both NEWCOMER and newcomer
		// select that level; anything else falls back.
		for (RunDifficulty difficulty : RunDifficulty.values()) {
			if (difficulty.name().equalsIgnoreCase(value) || difficulty.id().equalsIgnoreCase(value)) {
				return difficulty;
			}
		}
		return fallback;
	}

	private static InfiniteCardLanguage language(JsonObject object, String key, InfiniteCardLanguage fallback) {
		if (!object.has(key)) {
			return fallback;
		}
		try {
			// An unknown code yields the fallback through the Optional; a value that cannot be
			// read as a string throws and is caught.
			return InfiniteCardLanguage.byCode(object.get(key).getAsString()).orElse(fallback);
		} catch (RuntimeException ignored) {
			return fallback;
		}
	}

	public boolean enabledOnStartup() {
		return enabledOnStartup;
	}

	public InfiniteCardLanguage defaultLanguage() {
		return defaultLanguage;
	}

	public RunDifficulty defaultDifficulty() {
		return defaultDifficulty;
	}

	public boolean allowPlayerDifficultySelection() {
		return allowPlayerDifficultySelection;
	}

	public boolean defaultBgmEnabled() {
		return defaultBgmEnabled;
	}

	public boolean allowPlayerBgmToggle() {
		return allowPlayerBgmToggle;
	}
}
