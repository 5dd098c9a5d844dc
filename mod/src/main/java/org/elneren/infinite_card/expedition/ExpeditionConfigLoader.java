/*
 * Loads expedition settings from JSON into one static snapshot and answers lookups from it.
 * loadConfig runs when the class is initialized and again on each reload(). It reads the structure
 * catalog first, then the main file from an external path, falling back to a bundled resource, and
 * parses identities, the run config, missions and loot cards from it. Bad input is tolerated
 * throughout: non-object entries are skipped, failing entries are logged to stderr and dropped,
 * and missing or malformed values take defaults, often clamped to a minimum. The public getters
 * all read the shared loadedConfig field.
 */
package org.elneren.infinite_card.expedition;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class ExpeditionConfigLoader {
    /**
     * Setting this system property to a non-blank path replaces EXTERNAL_CONFIG as the identities
     * file; the value is trimmed first.
     */
    private static final String EXTERNAL_CONFIG_PROPERTY = "infinite_card.expeditionConfig";
    /**
     * A relative path, so it resolves against the process working directory.
     */
    private static final java.nio.file.Path EXTERNAL_CONFIG = java.nio.file.Path.of(
            "config", "infinite_card", "expedition_identities.json");
    /**
     * Classpath resource read only when the external file is absent or fails to load or parse.
     */
    private static final String DEFAULT_RESOURCE = "/data/infinite_card/expedition_identities.json";
    private static final String EXTERNAL_STRUCTURE_CONFIG_PROPERTY = "infinite_card.expeditionStructureConfig";
    private static final java.nio.file.Path EXTERNAL_STRUCTURE_CONFIG = java.nio.file.Path.of(
            "config", "infinite_card", "expedition_structures.json");
    private static final String DEFAULT_STRUCTURE_RESOURCE = "/data/infinite_card/expedition_structures.json";
    /**
     * Built during class initialization and replaced as a whole object by reload(), so a caller
     * sees either the old snapshot or the new one.
     */
    private static LoadedConfig loadedConfig = loadConfig();

    private ExpeditionConfigLoader() {
    }

    public static Optional<ExpeditionIdentityConfig> identity(String identityId) {
        // An unknown id gives an empty Optional rather than null.
        return Optional.ofNullable(loadedConfig.identities().get(identityId));
    }

    public static List<String> identityIds() {
        // Keys keep the order the identities had in the file, because every map built here is a
        // LinkedHashMap; the copy cannot be modified by callers.
        return List.copyOf(loadedConfig.identities().keySet());
    }

    public static ExpeditionRunConfig runConfig() {
        return loadedConfig.runConfig();
    }

    public static Optional<ExpeditionMissionConfig> mission(String missionId) {
        return Optional.ofNullable(loadedConfig.missions().get(missionId));
    }

    public static List<ExpeditionMissionConfig> missions() {
        // Never empty: both load paths add the legacy mission when no valid mission was read.
        return List.copyOf(loadedConfig.missions().values());
    }

    public static Optional<ExpeditionStructureTemplate> structureTemplate(String templateId) {
        return Optional.ofNullable(loadedConfig.structureTemplates().get(templateId));
    }

    public static List<String> structureTemplateIds() {
        return List.copyOf(loadedConfig.structureTemplates().keySet());
    }

    /**
     * Rebuilds every map, structure templates included, and returns only the identity count, which
     * is 0 when the file has no identities array.
     */
    public static int reload() {
        loadedConfig = loadConfig();
        return loadedConfig.identities().size();
    }

    public static Optional<ExpeditionLootCardConfig> lootCard(String cardId) {
        return Optional.ofNullable(loadedConfig.lootCards().get(cardId));
    }

    public static List<ExpeditionLootCardConfig> dropEligibleLootCards() {
        // Keeps the order from the file; the eligibility rule itself lives in
        // ExpeditionLootCardConfig.isDropEligible.
        return loadedConfig.lootCards().values().stream()
                .filter(ExpeditionLootCardConfig::isDropEligible)
                .toList();
    }

    public static List<String> lootCardIds() {
        return List.copyOf(loadedConfig.lootCards().keySet());
    }

    private static LoadedConfig loadConfig() {
        // Load the structure template catalog (expedition_structures.json) once.
        Map<String, ExpeditionStructureTemplate> structures = loadStructureTemplates();
        // The external file wins outright; its fields are never merged with the bundled ones.
        JsonObject root = loadExternal();
        if (root == null) {
            // If the bundled resource is also missing, root stays null, and jsonArray below
            // returns null for it, which leads into the defaults branch.
            root = loadBundled();
        }
        Map<String, ExpeditionIdentityConfig> loaded = new LinkedHashMap<>();
        JsonArray identities = jsonArray(root, "identities");
        // Without an identities array, the prototypeRun, missions and lootCards sections are
        // ignored too: run defaults, no loot cards and only the legacy mission are used, while the
        // structure templates are still kept.
        if (identities == null) {
            ExpeditionRunConfig defaults = ExpeditionRunConfig.defaults();
            ExpeditionMissionConfig legacy = ExpeditionMissionConfig.legacy(defaults);
            return new LoadedConfig(loaded, defaults, Map.of(), Map.of(legacy.id(), legacy), structures);
        }
        for (JsonElement element : identities) {
            if (!element.isJsonObject()) {
                continue;
            }
            // For example, a "partner" value that is not an object makes getAsJsonObject throw;
            // the catch drops only that identity.
            try {
                ExpeditionIdentityConfig identity = readIdentity(element.getAsJsonObject());
                // Blank ids are dropped silently. A repeated id replaces the earlier value but
                // keeps the earlier insertion position in the LinkedHashMap.
                if (!identity.id().isBlank()) {
                    loaded.put(identity.id(), identity);
                }
            } catch (RuntimeException exception) {
                System.err.println("[Infinite Card] Ignoring invalid expedition identity: " + exception.getMessage());
            }
        }
        // The run config is read before the missions because each mission falls back to its
        // values.
        ExpeditionRunConfig runConfig = readRunConfig(jsonObject(root, "prototypeRun"));
        Map<String, ExpeditionMissionConfig> missions = readMissions(jsonArray(root, "missions"), runConfig);
        return new LoadedConfig(loaded, runConfig, readLootCards(jsonArray(root, "lootCards")), missions, structures);
    }

    /**
     * Receives the already clamped run config as defaults, so a mission field that is absent
     * inherits a value that has already been clamped.
     */
    private static Map<String, ExpeditionMissionConfig> readMissions(JsonArray entries, ExpeditionRunConfig defaults) {
        Map<String, ExpeditionMissionConfig> missions = new LinkedHashMap<>();
        if (entries != null) {
            for (JsonElement element : entries) {
                if (!element.isJsonObject()) {
                    continue;
                }
                try {
                    ExpeditionMissionConfig mission = readMission(element.getAsJsonObject(), defaults);
                    if (!mission.id().isBlank()) {
                        missions.put(mission.id(), mission);
                    }
                } catch (RuntimeException exception) {
                    System.err.println("[Infinite Card] Ignoring invalid expedition mission: " + exception.getMessage());
                }
            }
        }
        // Also reached when every entry was invalid or blank, so the result always holds at least
        // one mission.
        if (missions.isEmpty()) {
            ExpeditionMissionConfig legacy = ExpeditionMissionConfig.legacy(defaults);
            missions.put(legacy.id(), legacy);
        }
        return missions;
    }

    private static ExpeditionMissionConfig readMission(JsonObject object, ExpeditionRunConfig defaults) {
        // getAsJsonArray throws when "guardianEntities" exists but is not an array; readMissions
        // catches that and drops the mission.
        List<String> guardians = stringList(object.getAsJsonArray("guardianEntities"));
        if (guardians.isEmpty()) {
            guardians = defaults.guardianEntities();
        }
        // Clamped so that 8 <= min <= max. For example, min 5 and max 3 become min 8 and max 8.
        int minDistance = Math.max(8, integer(object, "landmarkMinDistance", defaults.landmarkMinDistance()));
        int maxDistance = Math.max(minDistance, integer(object, "landmarkMaxDistance", defaults.landmarkMaxDistance()));
        // Objectives read the raw mission JSON rather than the clamped values above, so their
        // radii and counts are not clamped.
        List<ExpeditionObjectiveConfig> objectives = readObjectives(object.getAsJsonArray("objectives"), object, defaults);
        // The name falls back to the id. The numeric clamps match those in readRunConfig, and
        // repeatable defaults to true.
        return new ExpeditionMissionConfig(
                string(object, "id", ""), string(object, "name", string(object, "id", "")),
                string(object, "description", ""), string(object, "theme", defaults.theme()),
                string(object, "item", "minecraft:filled_map"),
                string(object, "landmarkItem", "minecraft:chest"),
                string(object, "preferredBiome", ""),
                minDistance, maxDistance,
                Math.max(2.0, decimal(object, "encounterTriggerRadius", defaults.encounterTriggerRadius())),
                guardians,
                Math.max(1, integer(object, "guardianCount", defaults.guardianCount())),
                Math.max(0.1, decimal(object, "guardianHealthMultiplier", defaults.guardianHealthMultiplier())),
                Math.max(2.0, decimal(object, "extractionRadius", defaults.extractionRadius())),
                Math.max(6.0, decimal(object, "guardianLeashRadius", defaults.guardianLeashRadius())),
                objectives,
                Math.max(0, integer(object, "completionCoins", defaults.completionCoins())),
                stringList(object.getAsJsonArray("recommendedIdentities")),
                stringList(object.getAsJsonArray("prerequisites")),
                stringList(object.getAsJsonArray("rewardCards")),
                string(object, "victoryKeyItem", ""),
                string(object, "defeatedBoss", ""),
                stringList(object.getAsJsonArray("structureTemplates")),
                bool(object, "repeatable", true));
    }

    /** Parses the structure template catalog. */
    private static Map<String, ExpeditionStructureTemplate> loadStructureTemplates() {
        // Uses the same order as the main file: the external structure file first, then the
        // bundled resource.
        JsonObject root = loadExternalStructureConfig();
        if (root == null) {
            root = loadBundled(DEFAULT_STRUCTURE_RESOURCE, "expedition structure");
        }
        Map<String, ExpeditionStructureTemplate> templates = new LinkedHashMap<>();
        JsonArray entries = jsonArray(root, "templates");
        // A missing file, resource or "templates" array yields an empty catalog with no error
        // message.
        if (entries == null) {
            return templates;
        }
        for (JsonElement element : entries) {
            if (!element.isJsonObject()) {
                continue;
            }
            try {
                ExpeditionStructureTemplate template = readStructureTemplate(element.getAsJsonObject());
                // Unlike identities and missions, a blank id is still stored here, and a repeated
                // id replaces the earlier template.
                templates.put(template.id(), template);
            } catch (RuntimeException exception) {
                System.err.println("[Infinite Card] Ignoring invalid expedition structure: " + exception.getMessage());
            }
        }
        return templates;
    }

    private static ExpeditionStructureTemplate readStructureTemplate(JsonObject object) {
        // The size defaults to (1,1,1), while the relic and each spawn default to field_10980.
        net.minecraft.class_2338 size = blockPos(object.getAsJsonArray("size"), new net.minecraft.class_2338(1, 1, 1));
        net.minecraft.class_2338 relic = blockPos(object.getAsJsonArray("relic"), net.minecraft.class_2338.field_10980);
        java.util.ArrayList<net.minecraft.class_2338> spawns = new java.util.ArrayList<>();
        JsonArray spawnArray = object.getAsJsonArray("guardianSpawns");
        if (spawnArray != null) {
            for (JsonElement element : spawnArray) {
                // Spawn entries that are not arrays are skipped, while arrays that are short or
                // invalid become field_10980 through blockPos.
                if (element.isJsonArray()) {
                    spawns.add(blockPos(element.getAsJsonArray(), net.minecraft.class_2338.field_10980));
                }
            }
        }
        // Keyed by position, so a later block entry at a position that compares equal replaces the
        // block name while keeping the first insertion order.
        Map<net.minecraft.class_2338, String> expanded = new LinkedHashMap<>();
        JsonArray blocks = object.getAsJsonArray("blocks");
        if (blocks != null) {
            for (JsonElement element : blocks) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject blockObject = element.getAsJsonObject();
                String block = string(blockObject, "block", "");
                if (block.isBlank()) {
                    continue;
                }
                // A "pos" entry takes priority, and any "from"/"to" on the same entry are ignored.
                if (blockObject.has("pos")) {
                    expanded.put(blockPos(blockObject.getAsJsonArray("pos"), net.minecraft.class_2338.field_10980), block);
                    continue;
                }
                net.minecraft.class_2338 from = blockPos(blockObject.getAsJsonArray("from"), net.minecraft.class_2338.field_10980);
                // "to" defaults to "from", so an entry with only "from" places one block, and one
                // with neither places one block at field_10980.
                net.minecraft.class_2338 to = blockPos(blockObject.getAsJsonArray("to"), from);
                // Corners are normalized so reversed bounds still fill the box. For example, from
                // (3,0,5) to (1,2,5) gives x 1..3, y 0..2 and z 5..5, which is 9 blocks.
                int x1 = Math.min(from.method_10263(), to.method_10263());
                int y1 = Math.min(from.method_10264(), to.method_10264());
                int z1 = Math.min(from.method_10260(), to.method_10260());
                int x2 = Math.max(from.method_10263(), to.method_10263());
                int y2 = Math.max(from.method_10264(), to.method_10264());
                int z2 = Math.max(from.method_10260(), to.method_10260());
                for (int x = x1; x <= x2; x++) {
                    for (int y = y1; y <= y2; y++) {
                        for (int z = z1; z <= z2; z++) {
                            expanded.put(new net.minecraft.class_2338(x, y, z), block);
                        }
                    }
                }
            }
        }
        // Each block is kept in the order it was first inserted.
        List<ExpeditionStructureBlock> blockList = expanded.entrySet().stream()
                .map(entry -> new ExpeditionStructureBlock(entry.getKey(), entry.getValue()))
                .toList();
        // clearanceHeight defaults to the method_10264 component of the size.
        return new ExpeditionStructureTemplate(
                string(object, "id", ""), size.method_10263(), size.method_10264(), size.method_10260(),
                integer(object, "clearanceHeight", size.method_10264()), relic, spawns, blockList);
    }

    private static net.minecraft.class_2338 blockPos(JsonArray values, net.minecraft.class_2338 fallback) {
        // A missing array, one with fewer than three elements or one with a non-numeric element
        // gives the fallback; elements past the third are ignored.
        if (values == null || values.size() < 3) {
            return fallback.method_10062();
        }
        try {
            return new net.minecraft.class_2338(values.get(0).getAsInt(), values.get(1).getAsInt(), values.get(2).getAsInt());
        } catch (RuntimeException ignored) {
            return fallback.method_10062();
        }
    }

    private static List<ExpeditionObjectiveConfig> readObjectives(
            JsonArray array, JsonObject mission, ExpeditionRunConfig defaults
    ) {
        // With no objectives, or an empty array, legacyObjectives builds them from the
        // mission-level fields. Here objectiveCount defaults to 1 and values are not clamped.
        if (array == null || array.isEmpty()) {
            List<String> guardians = stringList(mission.getAsJsonArray("guardianEntities"));
            if (guardians.isEmpty()) {
                guardians = defaults.guardianEntities();
            }
            return ExpeditionMissionConfig.legacyObjectives(
                    string(mission, "landmarkItem", "minecraft:chest"),
                    decimal(mission, "encounterTriggerRadius", defaults.encounterTriggerRadius()),
                    guardians,
                    integer(mission, "guardianCount", defaults.guardianCount()),
                    decimal(mission, "guardianHealthMultiplier", defaults.guardianHealthMultiplier()),
                    integer(mission, "objectiveCount", 1));
        }
        java.util.ArrayList<ExpeditionObjectiveConfig> objectives = new java.util.ArrayList<>();
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject objective = element.getAsJsonObject();
            ExpeditionObjectiveType type = ExpeditionObjectiveType.parse(string(objective, "type", "locate"));
            List<String> guardians = stringList(objective.getAsJsonArray("guardianEntities"));
            // Only CLEAR and DEFEND objectives inherit guardians from the mission and then from
            // the run defaults; other types keep an empty list when none is given.
            if (guardians.isEmpty() && (type == ExpeditionObjectiveType.CLEAR
                    || type == ExpeditionObjectiveType.DEFEND)) {
                guardians = stringList(mission.getAsJsonArray("guardianEntities"));
                if (guardians.isEmpty()) {
                    guardians = defaults.guardianEntities();
                }
            }
            // Each value falls back from the objective to the mission and then to the run
            // defaults.
            objectives.add(new ExpeditionObjectiveConfig(
                    string(objective, "id", type.name().toLowerCase() + "_" + (objectives.size() + 1)),
                    type,
                    string(objective, "name", type.name()),
                    string(objective, "landmarkItem",
                            string(mission, "landmarkItem", "minecraft:chest")),
                    decimal(objective, "triggerRadius",
                            decimal(mission, "encounterTriggerRadius", defaults.encounterTriggerRadius())),
                    guardians,
                    integer(objective, "guardianCount",
                            integer(mission, "guardianCount", defaults.guardianCount())),
                    decimal(objective, "guardianHealthMultiplier",
                            decimal(mission, "guardianHealthMultiplier", defaults.guardianHealthMultiplier())),
                    integer(objective, "durationTicks", 200),
                    integer(objective, "waves", 1),
                    bool(objective, "grantsReward", false)));
        }
        // Returned as an unmodifiable copy.
        return List.copyOf(objectives);
    }

    private static ExpeditionIdentityConfig readIdentity(JsonObject object) {
        String id = string(object, "id", "");
        ExpeditionPartnerConfig partner = readPartner(object.getAsJsonObject("partner"));
        java.util.ArrayList<ExpeditionAbilityConfig> abilities = new java.util.ArrayList<>();
        JsonArray abilityArray = object.getAsJsonArray("abilities");
        if (abilityArray != null) {
            for (JsonElement element : abilityArray) {
                if (element.isJsonObject()) {
                    // readAbility only uses the fallback helpers, so an ability entry cannot make
                    // its identity fail.
                    abilities.add(readAbility(element.getAsJsonObject()));
                }
            }
        }
        // cardId and name both fall back to the id.
        return new ExpeditionIdentityConfig(id, string(object, "cardId", id), string(object, "name", id),
                partner, List.copyOf(abilities));
    }

    private static ExpeditionPartnerConfig readPartner(JsonObject object) {
        // A missing partner object yields a partner made entirely of defaults.
        JsonObject value = object == null ? new JsonObject() : object;
        return new ExpeditionPartnerConfig(
                string(value, "entity", "minecraft:zombie"), string(value, "name", "Identity Partner"),
                decimal(value, "maxHealth", 10.0), decimal(value, "followDistance", 2.8),
                decimal(value, "teleportDistance", 12.0), decimal(value, "followSpeed", 1.15),
                decimal(value, "aggroRange", 12.0), decimal(value, "attackDamage", 3.0),
                string(value, "autonomousEffect", ""),
                Math.max(0, integer(value, "autonomousCooldownTicks", 0)),
                Math.max(1, integer(value, "autonomousChargeTicks", 18)),
                Math.max(0.0, decimal(value, "autonomousRange", 0.0)),
                Math.max(0.0, decimal(value, "autonomousTriggerRange", 0.0)),
                (float) Math.max(0.0, decimal(value, "autonomousDamage", 0.0)),
                Math.max(0.0, decimal(value, "autonomousRadius", 0.0)),
                Math.max(0.0, decimal(value, "preferredMinRange", 0.0)),
                Math.max(0.0, decimal(value, "preferredMaxRange", 0.0)));
    }

    private static ExpeditionRunConfig readRunConfig(JsonObject object) {
        ExpeditionRunConfig defaults = ExpeditionRunConfig.defaults();
        // A null object, meaning prototypeRun was absent or not an object, turns every field into
        // its clamped default.
        JsonObject value = object == null ? new JsonObject() : object;
        int minDistance = Math.max(8, integer(value, "landmarkMinDistance",
                defaults.landmarkMinDistance()));
        // Like readMission, this keeps 8 <= min <= max.
        int maxDistance = Math.max(minDistance, integer(value, "landmarkMaxDistance",
                defaults.landmarkMaxDistance()));
        List<String> guardians = stringList(value.getAsJsonArray("guardianEntities"));
        if (guardians.isEmpty()) {
            guardians = defaults.guardianEntities();
        }
        return new ExpeditionRunConfig(
                string(value, "theme", defaults.theme()),
                minDistance, maxDistance,
                Math.max(2.0, decimal(value, "encounterTriggerRadius", defaults.encounterTriggerRadius())),
                guardians,
                Math.max(1, integer(value, "guardianCount", defaults.guardianCount())),
                Math.max(0.1, decimal(value, "guardianHealthMultiplier", defaults.guardianHealthMultiplier())),
                Math.max(2.0, decimal(value, "extractionRadius", defaults.extractionRadius())),
                Math.max(0, integer(value, "completionCoins", defaults.completionCoins())),
                Math.max(1, integer(value, "campaignMissionTarget", defaults.campaignMissionTarget())),
                Math.max(0, integer(value, "reviveLimit", defaults.reviveLimit())),
                Math.max(1, integer(value, "victoryMinimumMissions", defaults.victoryMinimumMissions())),
                Math.max(0, integer(value, "victoryCoins", defaults.victoryCoins())),
                stringListOrDefault(value.getAsJsonArray("victoryMissionIds"), defaults.victoryMissionIds()),
                stringListOrDefault(value.getAsJsonArray("victoryKeyItemIds"), defaults.victoryKeyItemIds()),
                stringListOrDefault(value.getAsJsonArray("victoryBossIds"), defaults.victoryBossIds()),
                Math.max(6.0, decimal(value, "guardianLeashRadius", defaults.guardianLeashRadius())));
    }

    /**
     * Every field goes through a fallback helper, so entries never throw. A blank id is dropped
     * and a repeated id replaces the earlier card.
     */
    private static Map<String, ExpeditionLootCardConfig> readLootCards(JsonArray array) {
        Map<String, ExpeditionLootCardConfig> cards = new LinkedHashMap<>();
        if (array == null) {
            return cards;
        }
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject object = element.getAsJsonObject();
            ExpeditionLootCardConfig card = new ExpeditionLootCardConfig(
                    string(object, "id", ""), string(object, "type", ""),
                    string(object, "name", string(object, "id", "")),
                    string(object, "item", "minecraft:paper"),
                    Math.max(0, integer(object, "weight", 1)),
                    Math.max(1, integer(object, "usesPerRun", 1)),
                    Math.max(0, integer(object, "cooldownTicks", 0)),
                    string(object, "effect", ""), string(object, "entity", ""),
                    decimal(object, "amount", 0.0), decimal(object, "partnerAmount", 0.0),
                    Math.max(0.0, decimal(object, "radius", 0.0)),
                    Math.max(0.0, decimal(object, "selfDamage", 0.0)),
                    Math.max(0, integer(object, "shopPrice", 3)));
            if (!card.id().isBlank()) {
                cards.put(card.id(), card);
            }
        }
        return cards;
    }

    private static List<String> stringList(JsonArray array) {
        if (array == null) {
            return List.of();
        }
        java.util.ArrayList<String> values = new java.util.ArrayList<>();
        for (JsonElement element : array) {
            try {
                // Elements that are not primitives, such as objects, arrays or JSON null, throw
                // here and are skipped; numbers are kept as their text.
                String value = element.getAsString();
                if (!value.isBlank()) {
                    values.add(value);
                }
            } catch (RuntimeException ignored) {
            }
        }
        return List.copyOf(values);
    }

    private static List<String> stringListOrDefault(JsonArray array, List<String> fallback) {
        // Tells "absent" apart from "empty", which stringList alone treats the same way.
        return array == null ? fallback : stringList(array);
    }

    private static JsonArray jsonArray(JsonObject object, String key) {
        // Returns null both for a missing key and for a value of the wrong type, whereas
        // JsonObject.getAsJsonArray throws on a wrong type.
        JsonElement value = object == null ? null : object.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : null;
    }

    private static JsonObject jsonObject(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    private static ExpeditionAbilityConfig readAbility(JsonObject object) {
        return new ExpeditionAbilityConfig(
                string(object, "id", ""), string(object, "type", "ability"),
                string(object, "name", string(object, "id", "")),
                string(object, "item", "minecraft:paper"), string(object, "effect", "lunge_bite"),
                integer(object, "cooldownTicks", 100), decimal(object, "targetRange", 10.0),
                decimal(object, "targetConeDot", 0.78), integer(object, "playerBuffTicks", 60),
                integer(object, "strengthAmplifier", -1),
                integer(object, "speedAmplifier", -1),
                bool(object, "explosionImmunity", false),
                decimal(object, "knockbackResistance", 0.0),
                decimal(object, "playerBlastRadius", 0.0),
                (float) decimal(object, "playerBlastDamage", 0.0),
                decimal(object, "partnerLungeSpeed", 1.0),
                (float) decimal(object, "partnerAttackDamage", 3.0),
                decimal(object, "partnerBlastRadius", 0.0));
    }

    private static JsonObject loadExternal() {
        java.nio.file.Path configPath = externalConfigPath();
        // A missing file returns null quietly; only read or parse failures are logged.
        if (!java.nio.file.Files.isRegularFile(configPath)) {
            return null;
        }
        try (java.io.Reader reader = java.nio.file.Files.newBufferedReader(
                configPath, java.nio.charset.StandardCharsets.UTF_8)) {
            // A top-level value that is not an object throws, which is caught here so the caller
            // falls back to the bundled file.
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (java.io.IOException | RuntimeException exception) {
            System.err.println("[Infinite Card] Failed to load external expedition config "
                    + configPath + ": " + exception.getMessage());
            return null;
        }
    }

    private static java.nio.file.Path externalConfigPath() {
        String configuredPath = System.getProperty(EXTERNAL_CONFIG_PROPERTY);
        if (configuredPath != null && !configuredPath.isBlank()) {
            return java.nio.file.Path.of(configuredPath.trim());
        }
        return EXTERNAL_CONFIG;
    }

    private static JsonObject loadBundled() {
        return loadBundled(DEFAULT_RESOURCE, "expedition");
    }

    private static JsonObject loadBundled(String resource, String description) {
        // The leading slash resolves the resource from the classpath root, and a missing resource
        // gives a null stream.
        try (java.io.InputStream stream = ExpeditionConfigLoader.class.getResourceAsStream(resource)) {
            if (stream == null) {
                return null;
            }
            try (java.io.Reader reader = new java.io.InputStreamReader(
                    stream, java.nio.charset.StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (java.io.IOException | RuntimeException exception) {
            System.err.println("[Infinite Card] Failed to load bundled " + description
                    + " config: " + exception.getMessage());
            return null;
        }
    }

    /**
     * Resolves the path the same way as externalConfigPath, with its own property and default
     * path.
     */
    private static JsonObject loadExternalStructureConfig() {
        String configuredPath = System.getProperty(EXTERNAL_STRUCTURE_CONFIG_PROPERTY);
        java.nio.file.Path path = configuredPath == null || configuredPath.isBlank()
                ? EXTERNAL_STRUCTURE_CONFIG : java.nio.file.Path.of(configuredPath.trim());
        if (!java.nio.file.Files.isRegularFile(path)) {
            return null;
        }
        try (java.io.Reader reader = java.nio.file.Files.newBufferedReader(
                path, java.nio.charset.StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (java.io.IOException | RuntimeException exception) {
            System.err.println("[Infinite Card] Failed to load external expedition structure config "
                    + path + ": " + exception.getMessage());
            return null;
        }
    }

    /**
     * Quoted numeric strings also parse. Any value that cannot be read as an int gives the
     * fallback instead of an exception.
     */
    private static int integer(JsonObject object, String key, int fallback) {
        if (object == null || !object.has(key)) {
            return fallback;
        }
        try {
            return object.get(key).getAsInt();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static double decimal(JsonObject object, String key, double fallback) {
        if (object == null || !object.has(key)) {
            return fallback;
        }
        try {
            return object.get(key).getAsDouble();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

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
     * Accepts only "true" or "false" in any letter case, quoted or not. Values such as "yes" or 1
     * give the fallback.
     */
    private static boolean bool(JsonObject object, String key, boolean fallback) {
        if (object == null || !object.has(key)) {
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

    /**
     * Immutable snapshot swapped in as one unit by reload(); its maps are the ones built during
     * loading.
     */
    private record LoadedConfig(
            Map<String, ExpeditionIdentityConfig> identities,
            ExpeditionRunConfig runConfig,
            Map<String, ExpeditionLootCardConfig> lootCards,
            Map<String, ExpeditionMissionConfig> missions,
            Map<String, ExpeditionStructureTemplate> structureTemplates
    ) {
    }
}
