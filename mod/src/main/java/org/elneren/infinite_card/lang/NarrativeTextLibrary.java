/*
 * Loads narrative strings once from a bundled JSON resource and serves them by battle theme, event
 * option, event id or tutorial id in a requested language. Every lookup tries the requested
 * language, then the default language, then returns a key string built from the id, so callers
 * never get null or blank. Any load failure leaves all four maps empty, making every lookup return
 * its key.
 */
package org.elneren.infinite_card.lang;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.elneren.infinite_card.adventure.BattleTheme;
import org.elneren.infinite_card.adventure.RunEventId;

final class NarrativeTextLibrary {
    private static final String DEFAULT_RESOURCE = "/data/infinite_card/narrative_texts.json";
    /**
     * Filled during class initialization on first use; nothing reloads it afterwards.
     */
    private static final NarrativeTexts TEXTS = loadTexts();

    private NarrativeTextLibrary() {
    }

    /**
     * If a theme has only an "en_us" text and ZH_CN is requested, the English text is returned; a
     * theme with no usable text gives "battle.story." plus the lowercased theme name.
     */
    static String battleStory(InfiniteCardLanguage language, BattleTheme theme) {
        Map<InfiniteCardLanguage, String> localized = TEXTS.battleStories().get(theme);
        if (localized == null || localized.isEmpty()) {
            return missingBattleKey(theme);
        }
        String story = localized.get(language);
        if (story != null && !story.isBlank()) {
            return story;
        }
        story = localized.get(InfiniteCardLanguage.DEFAULT);
        return story == null || story.isBlank() ? missingBattleKey(theme) : story;
    }

    static String eventStory(InfiniteCardLanguage language, String optionId) {
        Map<InfiniteCardLanguage, String> localized = TEXTS.eventStories().get(optionId);
        if (localized == null || localized.isEmpty()) {
            return missingEventKey(optionId);
        }
        String story = localized.get(language);
        if (story != null && !story.isBlank()) {
            return story;
        }
        story = localized.get(InfiniteCardLanguage.DEFAULT);
        return story == null || story.isBlank() ? missingEventKey(optionId) : story;
    }

    static String eventOpening(InfiniteCardLanguage language, RunEventId eventId) {
        // Event openings are stored under the string form of the id, so the lookup goes through
        // eventId.id().
        Map<InfiniteCardLanguage, String> localized = TEXTS.eventOpenings().get(eventId.id());
        if (localized == null || localized.isEmpty()) {
            return missingEventOpeningKey(eventId);
        }
        String opening = localized.get(language);
        if (opening != null && !opening.isBlank()) {
            return opening;
        }
        opening = localized.get(InfiniteCardLanguage.DEFAULT);
        return opening == null || opening.isBlank() ? missingEventOpeningKey(eventId) : opening;
    }

    static String tutorialStory(InfiniteCardLanguage language, String tutorialId) {
        Map<InfiniteCardLanguage, String> localized = TEXTS.tutorialStories().get(tutorialId);
        if (localized == null || localized.isEmpty()) {
            return missingTutorialKey(tutorialId);
        }
        String story = localized.get(language);
        if (story != null && !story.isBlank()) {
            return story;
        }
        story = localized.get(InfiniteCardLanguage.DEFAULT);
        return story == null || story.isBlank() ? missingTutorialKey(tutorialId) : story;
    }

    private static NarrativeTexts loadTexts() {
        // A missing resource yields empty texts without logging anything.
        try (InputStream stream = NarrativeTextLibrary.class.getResourceAsStream(DEFAULT_RESOURCE)) {
            if (stream == null) {
                return NarrativeTexts.empty();
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                // A root that is not an object throws and is caught below; a missing section comes
                // back null from Gson and becomes an empty map, but a section that is not an
                // object throws and discards all four sections.
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                return new NarrativeTexts(
                        parseBattleStories(root.getAsJsonObject("battle_stories")),
                        parseLocalizedStories(root.getAsJsonObject("event_openings")),
                        parseLocalizedStories(root.getAsJsonObject("event_stories")),
                        parseLocalizedStories(root.getAsJsonObject("tutorial_stories")));
            }
        } catch (IOException | RuntimeException exception) {
            System.err.println("[Infinite Card] Failed to load narrative texts: " + exception.getMessage());
            return NarrativeTexts.empty();
        }
    }

    /**
     * JSON keys are upper-cased to match theme names, so "shrine" would match a SHRINE constant;
     * unknown keys, non-object values and themes with no recognized language are skipped and later
     * fall back to the key.
     */
    private static Map<BattleTheme, Map<InfiniteCardLanguage, String>> parseBattleStories(JsonObject storiesObject) {
        if (storiesObject == null) {
            return Map.of();
        }
        Map<BattleTheme, Map<InfiniteCardLanguage, String>> stories = new EnumMap<>(BattleTheme.class);
        for (Map.Entry<String, JsonElement> entry : storiesObject.entrySet()) {
            BattleTheme theme = enumValue(BattleTheme.class, entry.getKey());
            if (theme == null || !entry.getValue().isJsonObject()) {
                continue;
            }
            Map<InfiniteCardLanguage, String> localized = parseLocalized(entry.getValue().getAsJsonObject());
            if (!localized.isEmpty()) {
                stories.put(theme, localized);
            }
        }
        return stories;
    }

    private static Map<String, Map<InfiniteCardLanguage, String>> parseLocalizedStories(JsonObject storiesObject) {
        if (storiesObject == null) {
            return Map.of();
        }
        // Keys are kept exactly as written, so these lookups are case-sensitive, unlike battle
        // themes.
        Map<String, Map<InfiniteCardLanguage, String>> stories = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : storiesObject.entrySet()) {
            if (!entry.getValue().isJsonObject()) {
                continue;
            }
            Map<InfiniteCardLanguage, String> localized = parseLocalized(entry.getValue().getAsJsonObject());
            if (!localized.isEmpty()) {
                stories.put(entry.getKey(), localized);
            }
        }
        return stories;
    }

    private static Map<InfiniteCardLanguage, String> parseLocalized(JsonObject localizedObject) {
        Map<InfiniteCardLanguage, String> localized = new EnumMap<>(InfiniteCardLanguage.class);
        // Unknown language codes and non-primitive values are skipped; a numeric value becomes its
        // text, and codes that differ only in case overwrite each other in iteration order.
        for (Map.Entry<String, JsonElement> entry : localizedObject.entrySet()) {
            InfiniteCardLanguage language = InfiniteCardLanguage.byCode(entry.getKey()).orElse(null);
            if (language == null || !entry.getValue().isJsonPrimitive()) {
                continue;
            }
            localized.put(language, entry.getValue().getAsString());
        }
        return localized;
    }

    /**
     * Returns null rather than throwing when the upper-cased name matches no constant.
     */
    private static <T extends Enum<T>> T enumValue(Class<T> type, String value) {
        try {
            return Enum.valueOf(type, value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    private static String missingBattleKey(BattleTheme theme) {
        return "battle.story." + theme.name().toLowerCase(Locale.ROOT);
    }

    private static String missingEventKey(String optionId) {
        return "run_event.story." + optionId;
    }

    /**
     * For an event whose id is "shrine" this gives "run_event.shrine.description".
     */
    private static String missingEventOpeningKey(RunEventId eventId) {
        return "run_event." + eventId.id() + ".description";
    }

    private static String missingTutorialKey(String tutorialId) {
        return "tutorial.story." + tutorialId;
    }

    /**
     * Holds the four lookup tables, each mapping an id to its text per language.
     */
    private record NarrativeTexts(
            Map<BattleTheme, Map<InfiniteCardLanguage, String>> battleStories,
            Map<String, Map<InfiniteCardLanguage, String>> eventOpenings,
            Map<String, Map<InfiniteCardLanguage, String>> eventStories,
            Map<String, Map<InfiniteCardLanguage, String>> tutorialStories
    ) {
        private static NarrativeTexts empty() {
            return new NarrativeTexts(Map.of(), Map.of(), Map.of(), Map.of());
        }
    }
}
