/*
 * Loads run event definitions once, at class initialization, from a bundled JSON resource, and
 * falls back to four hard-coded events when the resource is missing, unreadable, malformed or
 * yields no events. Parsing is lenient per entry: an array item that is not an object, or whose
 * id, choice, type, pool, theme or event text names no enum constant, is skipped, and missing
 * numbers or strings take defaults. A wrong JSON type where an object or array is expected throws
 * instead, and the whole load then falls back. Lookups by id search the loaded list, then the
 * fallback list.
 */
package org.elneren.infinite_card.adventure;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RunEventLibrary {
    private static final String DEFAULT_RESOURCE = "/data/infinite_card/run_events.json";
    /**
     * Built during class initialization, so a load failure is logged once and all() returns this
     * same list on each call.
     */
    private static final List<RunEventDefinition> DEFINITIONS = loadDefinitions();

    private RunEventLibrary() {
    }

    static List<RunEventDefinition> all() {
        return DEFINITIONS;
    }

    /**
     * Returns the first match, so when an id appears twice in the config the earlier entry wins;
     * otherwise it searches a freshly built fallback list, and an id in neither, such as
     * SUNKEN_VAULT when the config lacks it, throws NoSuchElementException.
     */
    static RunEventDefinition definition(RunEventId eventId) {
        return DEFINITIONS.stream()
                .filter(definition -> definition.eventId() == eventId)
                .findFirst()
                .orElseGet(() -> fallbackDefinitions().stream()
                        .filter(definition -> definition.eventId() == eventId)
                        .findFirst()
                        .orElseThrow());
    }

    private static List<RunEventDefinition> loadDefinitions() {
        // A null stream means the resource is not on the classpath; both the stream and the reader
        // are closed by the try-with-resources blocks.
        try (InputStream stream = RunEventLibrary.class.getResourceAsStream(DEFAULT_RESOURCE)) {
            if (stream == null) {
                return fallbackDefinitions();
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                // Throws for invalid JSON or a root that is not an object; the catch below turns
                // either case into the fallback list.
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                // A missing "events" key gives null and so an empty list, which triggers the
                // fallback; an "events" value that is not an array throws ClassCastException
                // instead.
                List<RunEventDefinition> definitions = parseDefinitions(root.getAsJsonArray("events"));
                return definitions.isEmpty() ? fallbackDefinitions() : definitions;
            }
        } catch (IOException | RuntimeException exception) {
            System.err.println("[Infinite Card] Failed to load run event config: " + exception.getMessage());
            return fallbackDefinitions();
        }
    }

    private static List<RunEventDefinition> parseDefinitions(JsonArray array) {
        List<RunEventDefinition> definitions = new ArrayList<>();
        // An empty list here is replaced by the fallback in loadDefinitions.
        if (array == null) {
            return definitions;
        }
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject object = element.getAsJsonObject();
            // The id matches by constant name after normalizing, so "sunken_vault" and
            // "Sunken-Vault" both give SUNKEN_VAULT; an unknown or missing id skips the whole
            // entry.
            RunEventId eventId = enumValue(RunEventId.class, string(object, "id", ""));
            if (eventId == null) {
                continue;
            }
            // base_weight defaults to 1; the nested getAsJsonObject and getAsJsonArray calls
            // return null for missing keys, which the helpers treat as empty, but throw on a wrong
            // type, aborting the whole load.
            definitions.add(new RunEventDefinition(
                    eventId,
                    integer(object, "base_weight", 1),
                    themeWeights(object.getAsJsonObject("theme_weights")),
                    conditions(object.getAsJsonArray("conditions")),
                    options(object.getAsJsonArray("options"))
            ));
        }
        return definitions;
    }

    private static Map<BattleTheme, Integer> themeWeights(JsonObject object) {
        // Unknown theme names are dropped and a non-integer weight becomes 0; the EnumMap holds no
        // null key, which Map.copyOf in RunEventDefinition requires.
        Map<BattleTheme, Integer> weights = new EnumMap<>(BattleTheme.class);
        if (object == null) {
            return weights;
        }
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            BattleTheme theme = enumValue(BattleTheme.class, entry.getKey());
            if (theme != null) {
                weights.put(theme, safeInt(entry.getValue(), 0));
            }
        }
        return weights;
    }

    private static List<RunEventOptionDefinition> options(JsonArray array) {
        List<RunEventOptionDefinition> options = new ArrayList<>();
        if (array == null) {
            return options;
        }
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject object = element.getAsJsonObject();
            // The choice is the only required field of an option; without a recognized one the
            // option is skipped.
            RunEventChoice choice = enumValue(RunEventChoice.class, string(object, "choice", ""));
            if (choice == null) {
                continue;
            }
            // The id defaults to the lower-cased choice name, so a choice A option with no id gets
            // "a" and text keys "run_event.option.a.name" and "run_event.option.a.lore"; the item
            // defaults to "paper".
            String optionId = string(object, "id", choice.name().toLowerCase());
            options.add(new RunEventOptionDefinition(
                    choice,
                    optionId,
                    string(object, "name_key", "run_event.option." + optionId + ".name"),
                    string(object, "lore_key", "run_event.option." + optionId + ".lore"),
                    string(object, "item", "paper"),
                    integer(object, "priority", 0),
                    integer(object, "recommend_score", 0),
                    conditions(object.getAsJsonArray("conditions")),
                    effects(object.getAsJsonArray("effects"))
            ));
        }
        return options;
    }

    private static List<RunEventCondition> conditions(JsonArray array) {
        List<RunEventCondition> conditions = new ArrayList<>();
        if (array == null) {
            return conditions;
        }
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject object = element.getAsJsonObject();
            RunEventConditionType type = enumValue(RunEventConditionType.class, string(object, "type", ""));
            if (type == null) {
                continue;
            }
            // THEME and EVENT_ kinds are dropped when their target does not parse, while FLAG_
            // kinds are kept even with an empty flag; every other kind reads "value", defaulting
            // to 0.
            switch (type) {
                case THEME -> {
                    BattleTheme theme = enumValue(BattleTheme.class, string(object, "theme", ""));
                    if (theme != null) {
                        conditions.add(RunEventCondition.theme(theme));
                    }
                }
                case FLAG_PRESENT, FLAG_ABSENT -> conditions.add(RunEventCondition.flag(type, string(object, "flag", "")));
                case EVENT_SEEN, EVENT_NOT_SEEN -> {
                    RunEventId eventId = enumValue(RunEventId.class, string(object, "event", ""));
                    if (eventId != null) {
                        conditions.add(RunEventCondition.event(type, eventId));
                    }
                }
                default -> conditions.add(RunEventCondition.intValue(type, integer(object, "value", 0)));
            }
        }
        return conditions;
    }

    private static List<RunEventEffect> effects(JsonArray array) {
        List<RunEventEffect> effects = new ArrayList<>();
        if (array == null) {
            return effects;
        }
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject object = element.getAsJsonObject();
            RunEventEffectType type = enumValue(RunEventEffectType.class, string(object, "type", ""));
            if (type == null) {
                continue;
            }
            // The switch covers all six effect types; GAIN_CARD_POOL needs a known pool, while
            // GAIN_CARD and SET_FLAG are kept with an empty string when their key is missing.
            switch (type) {
                case GAIN_CARD_POOL -> {
                    RunEventCardPool pool = enumValue(RunEventCardPool.class, string(object, "pool", ""));
                    if (pool != null) {
                        effects.add(RunEventEffect.gainCardPool(pool));
                    }
                }
                case GAIN_CARD -> effects.add(RunEventEffect.gainCard(string(object, "card", "")));
                case NEXT_BATTLE_PRESSURE -> effects.add(RunEventEffect.nextBattlePressure(integer(object, "amount", 0)));
                // Missing depth fields default to threshold 2, low amount 1 and high amount 2.
                case NEXT_BATTLE_PRESSURE_BY_DEPTH -> effects.add(RunEventEffect.nextBattlePressureByDepth(
                        integer(object, "depth_threshold", 2),
                        integer(object, "low_depth_amount", 1),
                        integer(object, "high_depth_amount", 2)
                ));
                case GAIN_GOLD -> effects.add(RunEventEffect.gainGold(integer(object, "amount", 0)));
                case SET_FLAG -> effects.add(RunEventEffect.setFlag(string(object, "flag", "")));
            }
        }
        return effects;
    }

    /**
     * Builds a new list on each call holding four events, ABANDONED_MINECART, VILLAGE_AID,
     * BROKEN_ALTAR and LAVA_RIFT; option keys come from option() and theme weights from
     * mapOfThemes.
     */
    private static List<RunEventDefinition> fallbackDefinitions() {
        List<RunEventDefinition> definitions = new ArrayList<>();
        definitions.add(new RunEventDefinition(
                RunEventId.ABANDONED_MINECART,
                2,
                mapOfThemes(BattleTheme.CAVE, 2, BattleTheme.NETHER_FORTRESS, 1),
                List.of(),
                List.of(
                        option(RunEventChoice.A, "salvage_cargo", "chest_minecart", 0, 1, List.of(), List.of(
                                RunEventEffect.gainCardPool(RunEventCardPool.ITEM)
                        )),
                        option(RunEventChoice.B, "free_stowaway", "name_tag", 0, 0, List.of(), List.of(
                                RunEventEffect.nextBattlePressure(-2),
                                RunEventEffect.gainCardPool(RunEventCardPool.COMMON_CREATURE)
                        ))
                )
        ));
        // Two options share choice B here; the second, militia_training, has priority 10,
        // recommend score 3 and a MIN_DECK_SIZE 12 condition, and adds 4 gold to the same card
        // pool.
        definitions.add(new RunEventDefinition(
                RunEventId.VILLAGE_AID,
                2,
                mapOfThemes(BattleTheme.PLAINS, 3, BattleTheme.VILLAGE_RAID, 3),
                List.of(),
                List.of(
                        option(RunEventChoice.A, "accept_supplies", "hay_block", 0, 1, List.of(), List.of(
                                RunEventEffect.nextBattlePressure(3)
                        )),
                        option(RunEventChoice.B, "recruit_local_help", "emerald", 0, 0, List.of(), List.of(
                                RunEventEffect.gainCardPool(RunEventCardPool.PLAINS_VILLAGE)
                        )),
                        option(RunEventChoice.B, "militia_training", "iron_sword", 10, 3, List.of(
                                RunEventCondition.intValue(RunEventConditionType.MIN_DECK_SIZE, 12)
                        ), List.of(
                                RunEventEffect.gainCardPool(RunEventCardPool.PLAINS_VILLAGE),
                                RunEventEffect.gainGold(4)
                        ))
                )
        ));
        // bind_death_oath changes pressure by depth with threshold 2, low -1 and high -2;
        // echoing_oath requires MIN_DEATH_TRIGGER_COUNT 2 and sets the "death_oath" flag.
        definitions.add(new RunEventDefinition(
                RunEventId.BROKEN_ALTAR,
                1,
                mapOfThemes(BattleTheme.CRYPT, 3, BattleTheme.ANCIENT_CITY, 2),
                List.of(),
                List.of(
                        option(RunEventChoice.A, "claim_relic", "golden_sword", 0, 1, List.of(), List.of(
                                RunEventEffect.gainCardPool(RunEventCardPool.HIGH_COST)
                        )),
                        option(RunEventChoice.B, "bind_death_oath", "soul_lantern", 0, 0, List.of(), List.of(
                                RunEventEffect.gainCardPool(RunEventCardPool.DEATH_TRIGGER),
                                RunEventEffect.nextBattlePressureByDepth(2, -1, -2)
                        )),
                        option(RunEventChoice.B, "echoing_oath", "soul_lantern", 10, 3, List.of(
                                RunEventCondition.intValue(RunEventConditionType.MIN_DEATH_TRIGGER_COUNT, 2)
                        ), List.of(
                                RunEventEffect.gainCardPool(RunEventCardPool.DEATH_TRIGGER),
                                RunEventEffect.nextBattlePressure(-1),
                                RunEventEffect.setFlag("death_oath")
                        ))
                )
        ));
        // absorb_flame carries two conditions, MIN_BURNING_COUNT 2 and MIN_DEPTH 2, raises next
        // battle pressure by 1 and sets the "absorbed_flame" flag.
        definitions.add(new RunEventDefinition(
                RunEventId.LAVA_RIFT,
                1,
                mapOfThemes(BattleTheme.NETHER_FORTRESS, 4, BattleTheme.DESERT_TEMPLE, 1),
                List.of(),
                List.of(
                        option(RunEventChoice.A, "study_embers", "blaze_powder", 0, 1, List.of(), List.of(
                                RunEventEffect.gainCardPool(RunEventCardPool.BURNING)
                        )),
                        option(RunEventChoice.B, "pack_explosives", "tnt", 0, 0, List.of(), List.of(
                                RunEventEffect.gainCard("tnt"),
                                RunEventEffect.nextBattlePressure(-1)
                        )),
                        option(RunEventChoice.B, "absorb_flame", "fire_charge", 10, 4, List.of(
                                RunEventCondition.intValue(RunEventConditionType.MIN_BURNING_COUNT, 2),
                                RunEventCondition.intValue(RunEventConditionType.MIN_DEPTH, 2)
                        ), List.of(
                                RunEventEffect.gainCardPool(RunEventCardPool.BURNING),
                                RunEventEffect.nextBattlePressure(1),
                                RunEventEffect.setFlag("absorbed_flame")
                        ))
                )
        ));
        return definitions;
    }

    /**
     * Derives the text keys from the option id, so "salvage_cargo" gives
     * "run_event.option.salvage_cargo.name" and ".lore", the same scheme the JSON defaults use.
     */
    private static RunEventOptionDefinition option(
            RunEventChoice choice,
            String optionId,
            String itemKey,
            int priority,
            int recommendScore,
            List<RunEventCondition> conditions,
            List<RunEventEffect> effects
    ) {
        return new RunEventOptionDefinition(
                choice,
                optionId,
                "run_event.option." + optionId + ".name",
                "run_event.option." + optionId + ".lore",
                itemKey,
                priority,
                recommendScore,
                conditions,
                effects
        );
    }

    /**
     * If both themes are the same, the second put replaces the first weight.
     */
    private static Map<BattleTheme, Integer> mapOfThemes(
            BattleTheme first,
            int firstWeight,
            BattleTheme second,
            int secondWeight
    ) {
        Map<BattleTheme, Integer> result = new LinkedHashMap<>();
        result.put(first, firstWeight);
        result.put(second, secondWeight);
        return result;
    }

    /**
     * Returns the fallback when the object is null or the key is absent; a present key goes
     * through safeInt, so an explicit null or text like "abc" also yields the fallback.
     */
    private static int integer(JsonObject object, String key, int fallback) {
        if (object == null || !object.has(key)) {
            return fallback;
        }
        return safeInt(object.get(key), fallback);
    }

    /**
     * Gson throws unchecked exceptions for non-numeric or non-primitive values, and each of them
     * becomes the fallback.
     */
    private static int safeInt(JsonElement element, int fallback) {
        try {
            return element.getAsInt();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * A number is returned as its text; an object or explicit null throws inside Gson and yields
     * the fallback.
     */
    private static String string(JsonObject object, String key, String fallback) {
        if (object == null || !object.has(key)) {
            return fallback;
        }
        try {
            return object.get(key).getAsString();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Returns null instead of throwing for a null, blank or unknown name, so callers skip an entry
     * by testing for null.
     */
    private static <E extends Enum<E>> E enumValue(Class<E> enumClass, String value) {
        try {
            return Enum.valueOf(enumClass, normalizeEnum(value));
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Trims, turns hyphens and spaces into underscores and upper-cases in the root locale, so
     * "min-deck size" becomes "MIN_DECK_SIZE"; null becomes an empty string, which Enum.valueOf
     * rejects.
     */
    private static String normalizeEnum(String value) {
        return value == null ? "" : value.trim().replace('-', '_').replace(' ', '_').toUpperCase(Locale.ROOT);
    }
}
