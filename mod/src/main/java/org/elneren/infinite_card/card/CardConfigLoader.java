/*
 * Reads card overrides from JSON once and merges them over built-in definitions. During class
 * initialization, loadCards prefers an external file, named by a system property or else the
 * default config path. It falls back to the bundled resource when that file is absent or
 * unreadable. override then looks up the definition's id and rebuilds it field by field, keeping
 * the fallback's value wherever a key is missing or unparsable.
 */
package org.elneren.infinite_card.card;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class CardConfigLoader {
    private static final Gson GSON = new Gson();
    private static final String EXTERNAL_CONFIG_PROPERTY = "infinite_card.cardsConfig";
    private static final Path EXTERNAL_CONFIG = Path.of("config", "infinite_card", "cards.json");
    private static final String DEFAULT_RESOURCE = "/data/infinite_card/cards.json";
    /**
     * Built when the class is first used. The system property must therefore be set before the
     * first built-in card constant is created. The map is empty if no source parses or the root
     * has no "cards" array.
     */
    private static final Map<String, JsonObject> CONFIGURED_CARDS = loadCards();

    private CardConfigLoader() {
    }

    static CardDefinition override(CardDefinition fallback) {
        JsonObject entry = CONFIGURED_CARDS.get(fallback.id());
        if (entry == null) {
            return fallback;
        }

        try {
            CardType type = enumValue(CardType.class, string(entry, "type", fallback.type().name()), fallback.type());
            CardCost cost = cost(entry, fallback.cost());
            int attack = integer(entry, "attack", fallback.attack());
            int health = integer(entry, "health", fallback.health());
            CardRarity rarity = enumValue(CardRarity.class, string(entry, "rarity", fallback.rarity().name()), fallback.rarity());
            // getAsJsonArray throws when "tribes" exists but is not an array, which the catch
            // below turns into returning the whole fallback. A missing array, or one whose names
            // all fail to parse, keeps the fallback's tribes.
            EnumSet<Tribe> tribes = enumSet(Tribe.class, entry.getAsJsonArray("tribes"));
            if (tribes.isEmpty()) {
                tribes.addAll(fallback.tribes());
            }
            // Unlike tribes, sigils have no fallback. An entry that omits "sigils" or lists only
            // unknown names yields a card with no sigils.
            EnumSet<Sigil> sigils = enumSet(Sigil.class, entry.getAsJsonArray("sigils"));
            return new CardDefinition(fallback.id(), type, fallback.displayNameKey(), cost, attack, health, tribes, sigils, rarity);
        } catch (RuntimeException exception) {
            System.err.println("[Infinite Card] Ignoring invalid card config for " + fallback.id() + ": " + exception.getMessage());
            return fallback;
        }
    }

    private static Map<String, JsonObject> loadCards() {
        JsonObject root = loadExternal();
        if (root == null) {
            root = loadBundled();
        }
        Map<String, JsonObject> cards = new LinkedHashMap<>();
        if (root == null || !root.has("cards") || !root.get("cards").isJsonArray()) {
            return cards;
        }

        // Non-object elements and entries with a missing or blank id are skipped. A later entry
        // with the same id replaces an earlier one.
        for (JsonElement element : root.getAsJsonArray("cards")) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject card = element.getAsJsonObject();
            String id = string(card, "id", "");
            if (!id.isBlank()) {
                cards.put(id, card);
            }
        }
        return cards;
    }

    private static JsonObject loadExternal() {
        Path configPath = externalConfigPath();
        // A missing file returns null so loadCards tries the bundled resource. A file that fails
        // to read or parse, or whose root is not an object, also returns null.
        if (!Files.isRegularFile(configPath)) {
            return null;
        }

        try (Reader reader = Files.newBufferedReader(configPath, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException exception) {
            System.err.println("[Infinite Card] Failed to load external card config " + configPath + ": " + exception.getMessage());
            return null;
        }
    }

    private static Path externalConfigPath() {
        String configuredPath = System.getProperty(EXTERNAL_CONFIG_PROPERTY);
        if (configuredPath != null && !configuredPath.isBlank()) {
            return Path.of(configuredPath.trim());
        }
        return EXTERNAL_CONFIG;
    }

    private static JsonObject loadBundled() {
        try (InputStream stream = CardConfigLoader.class.getResourceAsStream(DEFAULT_RESOURCE)) {
            if (stream == null) {
                return null;
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException | RuntimeException exception) {
            System.err.println("[Infinite Card] Failed to load bundled card config: " + exception.getMessage());
            return null;
        }
    }

    /**
     * Missing keys keep the fallback's amounts. For example, {"materials": 3} applied over (2, 0,
     * 0) gives (3, 0, 0); experience is always 0 here.
     */
    private static CardCost cost(JsonObject entry, CardCost fallback) {
        if (!entry.has("cost") || !entry.get("cost").isJsonObject()) {
            return fallback;
        }
        JsonObject cost = entry.getAsJsonObject("cost");
        return new CardCost(
                integer(cost, "materials", fallback.materials()),
                integer(cost, "sacrifices", fallback.sacrifices()),
                0
        );
    }

    /**
     * JSON null, a non-numeric string, an array or an object all throw inside getAsInt and return
     * the fallback.
     */
    private static int integer(JsonObject object, String key, int fallback) {
        if (!object.has(key)) {
            return fallback;
        }
        try {
            return object.get(key).getAsInt();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static String string(JsonObject object, String key, String fallback) {
        if (!object.has(key)) {
            return fallback;
        }
        try {
            return object.get(key).getAsString();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static <E extends Enum<E>> E enumValue(Class<E> enumClass, String value, E fallback) {
        try {
            return Enum.valueOf(enumClass, normalizeEnum(value));
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static <E extends Enum<E>> EnumSet<E> enumSet(Class<E> enumClass, JsonArray array) {
        EnumSet<E> set = EnumSet.noneOf(enumClass);
        if (array == null) {
            return set;
        }
        for (JsonElement element : array) {
            try {
                set.add(Enum.valueOf(enumClass, normalizeEnum(element.getAsString())));
            } catch (RuntimeException ignored) {
                // Ignore invalid config entries and keep the rest of the card definition usable.
            }
        }
        return set;
    }

    /**
     * Example: " nether-fortress " becomes "NETHER_FORTRESS". null becomes an empty name, which
     * valueOf rejects, so callers get their fallback.
     */
    private static String normalizeEnum(String value) {
        return value == null ? "" : value.trim().replace(' ', '_').replace('-', '_').toUpperCase(Locale.ROOT);
    }
}
