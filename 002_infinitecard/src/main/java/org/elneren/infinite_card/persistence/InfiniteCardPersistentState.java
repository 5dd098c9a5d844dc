/*
 * Converts all players' mod data to and from one NBT compound: a "players" list holds one compound
 * per player UUID, each with optional sections for language, settings, both codices, three
 * warehouses, the active run and the active battle. Writing covers the union of player ids across
 * every map in the data store, so a player with data in any one section gets an entry. Reading
 * clears the store and rebuilds each map from whichever sections are present, skipping malformed
 * entries and filling missing fields with fallbacks. Empty sections are neither written nor
 * stored, and battles survive a round trip only while ONGOING.
 */
package org.elneren.infinite_card.persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;

import org.elneren.infinite_card.adventure.RunState;
import org.elneren.infinite_card.battle.BattleOutcome;
import org.elneren.infinite_card.battle.BattleState;
import org.elneren.infinite_card.battle.BattleStateNbt;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.card.WarehouseCardPack;
import org.elneren.infinite_card.card.WarehouseSealPlacement;
import org.elneren.infinite_card.card.WarehouseSealedCard;
import org.elneren.infinite_card.codex.CodexStage;
import org.elneren.infinite_card.debug.DebugContent;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.settings.PlayerSettings;
import org.elneren.infinite_card.settings.RunDifficulty;

/**
 * InfiniteCardPersistence obtains this object through fromNbt or the constructor and then hands
 * the store's maps to the services, so this class and the services share one store.
 */
public final class InfiniteCardPersistentState extends class_18 {
    private static final String PLAYERS_KEY = "players";
    private static final String UUID_KEY = "uuid";
    private static final String LANGUAGE_KEY = "language";
    private static final String DIFFICULTY_KEY = "difficulty";
    private static final String BGM_KEY = "bgmEnabled";
    private static final String GUIDE_HINTS_ENABLED_KEY = "guideHintsEnabled";
    private static final String SEEN_GUIDE_HINTS_KEY = "seenGuideHints";
    private static final String MOB_CODEX_KEY = "mobCodex";
    private static final String NODE_CODEX_KEY = "nodeCodex";
    private static final String CARD_WAREHOUSE_KEY = "cardWarehouse";
    private static final String SEALED_CARD_WAREHOUSE_KEY = "sealedCardWarehouse";
    private static final String CARD_PACK_WAREHOUSE_KEY = "cardPackWarehouse";
    private static final String ACTIVE_RUN_KEY = "activeRun";
    private static final String ACTIVE_BATTLE_KEY = "activeBattle";
    private static final String ID_KEY = "id";
    private static final String CARD_ID_KEY = "cardId";
    private static final String CARD_FINISH_KEY = "cardFinish";
    private static final String STAGE_KEY = "stage";
    private static final String COUNT_KEY = "count";
    private static final String SEAL_TYPE_KEY = "sealType";
    private static final String SEAL_DIFFICULTY_KEY = "sealDifficulty";
    private static final String SEED_KEY = "seed";
    private static final String FINAL_THEME_KEY = "finalTheme";
    private static final String FINAL_NODE_TYPE_KEY = "finalNodeType";
    private static final String END_PRESSURE_KEY = "endPressure";
    private static final String TOTAL_TURNS_KEY = "totalTurns";
    private static final String COMPLETED_NODES_KEY = "completedNodes";
    private static final String DECK_SIZE_KEY = "deckSize";
    private static final String CREATED_AT_KEY = "createdAt";
    private static final String SOURCE_KEY = "source";
    private static final String PACK_NBT_KEY = "packNbt";
    private static final String PLACEMENT_KEY = "placement";
    private static final String PLACEMENT_X_KEY = "x";
    private static final String PLACEMENT_Y_KEY = "y";
    private static final String PLACEMENT_SCALE_KEY = "scale";
    private static final String PLACEMENT_ROTATION_KEY = "rotation";

    /**
     * Never reassigned; read clears and refills it in place, so services bound to its maps keep
     * seeing the current data.
     */
    private final InfiniteCardPlayerDataStore data = new InfiniteCardPlayerDataStore();

    public InfiniteCardPlayerDataStore data() {
        return this.data;
    }

    /**
     * Loader used by InfiniteCardPersistence.load; builds an empty state and fills it from the
     * saved compound.
     */
    public static InfiniteCardPersistentState fromNbt(class_2487 nbt) {
        InfiniteCardPersistentState state = new InfiniteCardPersistentState();
        state.read(nbt);
        return state;
    }

    /**
     * Writer called with the compound to fill. Each player compound gets its UUID as a string,
     * then each section writer adds its key only when it has something to store, so a player with
     * just a language saves as uuid plus language.
     */
    public class_2487 method_75(class_2487 nbt) {
        class_2499 players = new class_2499();
        for (UUID playerId : this.allPlayerIds()) {
            class_2487 player = new class_2487();
            player.method_10582(UUID_KEY, playerId.toString());
            this.writeLanguage(player, playerId);
            this.writeSettings(player, playerId);
            this.writeMobCodex(player, playerId);
            this.writeNodeCodex(player, playerId);
            this.writeCardWarehouse(player, playerId);
            this.writeSealedCardWarehouse(player, playerId);
            this.writeCardPackWarehouse(player, playerId);
            this.writeActiveRun(player, playerId);
            this.writeActiveBattle(player, playerId);
            players.add(player);
        }
        nbt.method_10566(PLAYERS_KEY, players);
        return nbt;
    }

    /**
     * Union over every section, so a player who appears only in, say, the card warehouse still
     * gets a players entry. The HashSet removes duplicate ids, but its iteration order is
     * unspecified, so player order in the saved list can vary between saves.
     */
    private Set<UUID> allPlayerIds() {
        Set<UUID> ids = new HashSet<>();
        ids.addAll(this.data.languages().keySet());
        ids.addAll(this.data.settings().keySet());
        ids.addAll(this.data.mobCodex().keySet());
        ids.addAll(this.data.nodeCodex().keySet());
        ids.addAll(this.data.cardWarehouse().keySet());
        ids.addAll(this.data.sealedCardWarehouse().keySet());
        ids.addAll(this.data.cardPackWarehouse().keySet());
        ids.addAll(this.data.activeRuns().keySet());
        ids.addAll(this.data.activeBattles().keySet());
        return ids;
    }

    private void read(class_2487 nbt) {
        // Clearing first means no data from an earlier read survives if the compound lacks it.
        this.data.clear();
        // 10 is the NBT compound tag id, so the list is read as player compounds; the section
        // readers below use the same id for their entry lists.
        class_2499 players = nbt.method_10554(PLAYERS_KEY, 10);
        for (int index = 0; index < players.size(); index++) {
            class_2487 player = players.method_10602(index);
            // A player entry whose uuid does not parse is skipped entirely, along with all of its
            // sections.
            UUID playerId = parseUuid(player.method_10558(UUID_KEY));
            if (playerId == null) {
                continue;
            }
            this.readLanguage(player, playerId);
            this.readSettings(player, playerId);
            this.readMobCodex(player, playerId);
            this.readNodeCodex(player, playerId);
            this.readCardWarehouse(player, playerId);
            this.readSealedCardWarehouse(player, playerId);
            this.readCardPackWarehouse(player, playerId);
            this.readActiveRun(player, playerId);
            this.readActiveBattle(player, playerId);
        }
    }

    private void readLanguage(class_2487 player, UUID playerId) {
        // 8 is the NBT string tag id; an unknown language code leaves the player without a stored
        // language.
        if (!player.method_10573(LANGUAGE_KEY, 8)) {
            return;
        }
        InfiniteCardLanguage.byCode(player.method_10558(LANGUAGE_KEY))
                .ifPresent(language -> this.data.languages().put(playerId, language));
    }

    private void readSettings(class_2487 player, UUID playerId) {
        // A settings object is stored for every player whose uuid parses, even with no setting
        // keys present, so such a player loads with PlayerSettings defaults.
        PlayerSettings settings = new PlayerSettings();
        if (player.method_10573(DIFFICULTY_KEY, 8)) {
            // An unrecognised difficulty name falls back to INTERN rather than dropping the
            // setting.
            settings.setDifficulty(parseDifficulty(player.method_10558(DIFFICULTY_KEY), RunDifficulty.INTERN));
        }
        // 1 is the byte tag id, which NBT uses for booleans; a missing flag leaves the
        // PlayerSettings default.
        if (player.method_10573(BGM_KEY, 1)) {
            settings.setBgmEnabled(player.method_10577(BGM_KEY));
        }
        if (player.method_10573(GUIDE_HINTS_ENABLED_KEY, 1)) {
            settings.setGuideHintsEnabled(player.method_10577(GUIDE_HINTS_ENABLED_KEY));
        }
        // Reads a list of strings in stored order; when the key is absent, loadSeenGuideHintIds
        // receives an empty list.
        class_2499 seenGuideHints = player.method_10554(SEEN_GUIDE_HINTS_KEY, 8);
        List<String> hintIds = new ArrayList<>(seenGuideHints.size());
        for (int index = 0; index < seenGuideHints.size(); index++) {
            hintIds.add(seenGuideHints.method_10608(index));
        }
        settings.loadSeenGuideHintIds(hintIds);
        this.data.settings().put(playerId, settings);
    }

    private void readMobCodex(class_2487 player, UUID playerId) {
        class_2499 entries = player.method_10554(MOB_CODEX_KEY, 10);
        Map<String, CodexStage> stages = new HashMap<>();
        for (int index = 0; index < entries.size(); index++) {
            class_2487 entry = entries.method_10602(index);
            String id = entry.method_10558(ID_KEY);
            CodexStage stage = parseCodexStage(entry.method_10558(STAGE_KEY));
            // Blank ids are dropped, and so are HIDDEN stages, including names parseCodexStage
            // could not recognise, since it maps those to HIDDEN.
            if (!id.isBlank() && stage != CodexStage.HIDDEN) {
                stages.put(id, stage);
            }
        }
        // A player with no surviving entries gets no map at all, matching writeMobCodex, which
        // omits the key when nothing is written.
        if (!stages.isEmpty()) {
            this.data.mobCodex().put(playerId, stages);
        }
    }

    private void readNodeCodex(class_2487 player, UUID playerId) {
        class_2499 entries = player.method_10554(NODE_CODEX_KEY, 10);
        Map<String, RunDifficulty> records = new HashMap<>();
        for (int index = 0; index < entries.size(); index++) {
            class_2487 entry = entries.method_10602(index);
            String id = entry.method_10558(ID_KEY);
            // A null fallback lets unknown difficulty names be detected and dropped here, unlike
            // readSettings, which substitutes INTERN.
            RunDifficulty difficulty = parseDifficulty(entry.method_10558(DIFFICULTY_KEY), null);
            if (!id.isBlank() && difficulty != null) {
                records.put(id, difficulty);
            }
        }
        if (!records.isEmpty()) {
            this.data.nodeCodex().put(playerId, records);
        }
    }

    private void readCardWarehouse(class_2487 player, UUID playerId) {
        class_2499 entries = player.method_10554(CARD_WAREHOUSE_KEY, 10);
        Map<String, Integer> cards = new HashMap<>();
        for (int index = 0; index < entries.size(); index++) {
            class_2487 entry = entries.method_10602(index);
            String id = entry.method_10558(ID_KEY);
            int count = entry.method_10550(COUNT_KEY);
            // Entries with a blank id or a count of zero or less are dropped, the same filter
            // writeCardWarehouse applies, so {id:"x", count:0} disappears on load.
            if (!id.isBlank() && count > 0) {
                cards.put(id, count);
            }
        }
        if (!cards.isEmpty()) {
            this.data.cardWarehouse().put(playerId, cards);
        }
    }

    private void readSealedCardWarehouse(class_2487 player, UUID playerId) {
        class_2499 entries = player.method_10554(SEALED_CARD_WAREHOUSE_KEY, 10);
        List<WarehouseSealedCard> cards = new ArrayList<>();
        for (int index = 0; index < entries.size(); index++) {
            class_2487 entry = entries.method_10602(index);
            UUID id = parseUuid(entry.method_10558(ID_KEY));
            String cardId = entry.method_10558(CARD_ID_KEY);
            // A sealed card needs a parseable UUID and a non-blank card id; every other field is
            // taken as read or replaced by a fallback.
            if (id == null || cardId.isBlank()) {
                continue;
            }
            // Blank or missing string fields get fixed fallback strings through fallbackString.
            // The finish is resolved from the stored finish id, the card id and whether
            // DebugContent is enabled, and the placement comes from readSealPlacement.
            cards.add(new WarehouseSealedCard(
                    id,
                    cardId,
                    CardFinish.forCard(entry.method_10558(CARD_FINISH_KEY), cardId, DebugContent.enabled()),
                    fallbackString(entry.method_10558(SEAL_TYPE_KEY), "adventure_clear"),
                    fallbackString(entry.method_10558(SEAL_DIFFICULTY_KEY), RunDifficulty.INTERN.name()),
                    entry.method_10537(SEED_KEY),
                    fallbackString(entry.method_10558(FINAL_THEME_KEY), "UNKNOWN"),
                    fallbackString(entry.method_10558(FINAL_NODE_TYPE_KEY), "BOSS"),
                    entry.method_10550(END_PRESSURE_KEY),
                    entry.method_10550(TOTAL_TURNS_KEY),
                    entry.method_10550(COMPLETED_NODES_KEY),
                    entry.method_10550(DECK_SIZE_KEY),
                    entry.method_10537(CREATED_AT_KEY),
                    fallbackString(entry.method_10558(SOURCE_KEY), "clear_reward"),
                    readSealPlacement(entry)
            ));
        }
        if (!cards.isEmpty()) {
            this.data.sealedCardWarehouse().put(playerId, cards);
        }
    }

    private void readCardPackWarehouse(class_2487 player, UUID playerId) {
        class_2499 entries = player.method_10554(CARD_PACK_WAREHOUSE_KEY, 10);
        List<WarehouseCardPack> packs = new ArrayList<>();
        for (int index = 0; index < entries.size(); index++) {
            class_2487 entry = entries.method_10602(index);
            UUID id = parseUuid(entry.method_10558(ID_KEY));
            // A pack is kept only with a parseable id and a compound stored under packNbt;
            // anything else is skipped.
            if (id != null && entry.method_10573(PACK_NBT_KEY, 10)) {
                packs.add(new WarehouseCardPack(id, entry.method_10562(PACK_NBT_KEY)));
            }
        }
        if (!packs.isEmpty()) {
            this.data.cardPackWarehouse().put(playerId, packs);
        }
    }

    private void readActiveRun(class_2487 player, UUID playerId) {
        if (!player.method_10573(ACTIVE_RUN_KEY, 10)) {
            return;
        }
        // RunStateNbt.read yields an Optional; when it is empty, the player simply has no active
        // run after loading.
        RunStateNbt.read(playerId, player.method_10562(ACTIVE_RUN_KEY))
                .ifPresent(run -> this.data.activeRuns().put(playerId, run));
    }

    private void readActiveBattle(class_2487 player, UUID playerId) {
        if (!player.method_10573(ACTIVE_BATTLE_KEY, 10)) {
            return;
        }
        // Only ONGOING battles are restored, so a stored battle with any other outcome is
        // discarded on load.
        BattleStateNbt.read(player.method_10562(ACTIVE_BATTLE_KEY))
                .filter(battle -> battle.outcome() == BattleOutcome.ONGOING)
                .ifPresent(battle -> this.data.activeBattles().put(playerId, battle));
    }

    private void writeLanguage(class_2487 player, UUID playerId) {
        InfiniteCardLanguage language = this.data.languages().get(playerId);
        if (language != null) {
            player.method_10582(LANGUAGE_KEY, language.code());
        }
    }

    private void writeSettings(class_2487 player, UUID playerId) {
        PlayerSettings settings = this.data.settings().get(playerId);
        if (settings != null) {
            // Difficulty is stored by enum name, which readSettings parses back with valueOf.
            player.method_10582(DIFFICULTY_KEY, settings.difficulty().name());
            player.method_10556(BGM_KEY, settings.bgmEnabled());
            player.method_10556(GUIDE_HINTS_ENABLED_KEY, settings.guideHintsEnabled());
            class_2499 seenGuideHints = new class_2499();
            // Sorting gives the saved list a stable order regardless of how the collection
            // iterates; for example, {"b","a"} is written as ["a","b"].
            for (String hintId : settings.seenGuideHintIds().stream().sorted().toList()) {
                seenGuideHints.add(class_2519.method_23256(hintId));
            }
            // An empty list is left out; on read, its absence gives loadSeenGuideHintIds an empty
            // list.
            if (!seenGuideHints.isEmpty()) {
                player.method_10566(SEEN_GUIDE_HINTS_KEY, seenGuideHints);
            }
        }
    }

    private void writeMobCodex(class_2487 player, UUID playerId) {
        class_2499 entries = new class_2499();
        for (Map.Entry<String, CodexStage> entry : this.data.mobCodex().getOrDefault(playerId, Map.of()).entrySet()) {
            // HIDDEN entries are never written, mirroring readMobCodex, so a HIDDEN stage and an
            // absent entry round-trip the same way.
            if (entry.getValue() == CodexStage.HIDDEN) {
                continue;
            }
            class_2487 nbt = new class_2487();
            nbt.method_10582(ID_KEY, entry.getKey());
            nbt.method_10582(STAGE_KEY, entry.getValue().name());
            entries.add(nbt);
        }
        if (!entries.isEmpty()) {
            player.method_10566(MOB_CODEX_KEY, entries);
        }
    }

    private void writeNodeCodex(class_2487 player, UUID playerId) {
        class_2499 entries = new class_2499();
        // Every node record is written; a player with none gets no key.
        for (Map.Entry<String, RunDifficulty> entry : this.data.nodeCodex().getOrDefault(playerId, Map.of()).entrySet()) {
            class_2487 nbt = new class_2487();
            nbt.method_10582(ID_KEY, entry.getKey());
            nbt.method_10582(DIFFICULTY_KEY, entry.getValue().name());
            entries.add(nbt);
        }
        if (!entries.isEmpty()) {
            player.method_10566(NODE_CODEX_KEY, entries);
        }
    }

    private void writeCardWarehouse(class_2487 player, UUID playerId) {
        class_2499 entries = new class_2499();
        for (Map.Entry<String, Integer> entry : this.data.cardWarehouse().getOrDefault(playerId, Map.of()).entrySet()) {
            // Non-positive counts are skipped, so a card with count 0 left in the map is not
            // persisted.
            if (entry.getValue() <= 0) {
                continue;
            }
            class_2487 nbt = new class_2487();
            nbt.method_10582(ID_KEY, entry.getKey());
            nbt.method_10569(COUNT_KEY, entry.getValue());
            entries.add(nbt);
        }
        if (!entries.isEmpty()) {
            player.method_10566(CARD_WAREHOUSE_KEY, entries);
        }
    }

    private void writeSealedCardWarehouse(class_2487 player, UUID playerId) {
        class_2499 entries = new class_2499();
        for (WarehouseSealedCard card : this.data.sealedCardWarehouse().getOrDefault(playerId, List.of())) {
            class_2487 nbt = new class_2487();
            nbt.method_10582(ID_KEY, card.id().toString());
            nbt.method_10582(CARD_ID_KEY, card.cardId());
            nbt.method_10582(CARD_FINISH_KEY, card.finish().id());
            nbt.method_10582(SEAL_TYPE_KEY, card.sealType());
            nbt.method_10582(SEAL_DIFFICULTY_KEY, card.difficulty());
            nbt.method_10544(SEED_KEY, card.seed());
            nbt.method_10582(FINAL_THEME_KEY, card.finalTheme());
            nbt.method_10582(FINAL_NODE_TYPE_KEY, card.finalNodeType());
            nbt.method_10569(END_PRESSURE_KEY, card.endPressure());
            nbt.method_10569(TOTAL_TURNS_KEY, card.totalTurns());
            nbt.method_10569(COMPLETED_NODES_KEY, card.completedNodes());
            nbt.method_10569(DECK_SIZE_KEY, card.deckSize());
            nbt.method_10544(CREATED_AT_KEY, card.createdAtEpochMillis());
            nbt.method_10582(SOURCE_KEY, card.source());
            // A placement compound is always written, even for a null placement, because
            // writeSealPlacement substitutes the default.
            nbt.method_10566(PLACEMENT_KEY, writeSealPlacement(card.placement()));
            entries.add(nbt);
        }
        if (!entries.isEmpty()) {
            player.method_10566(SEALED_CARD_WAREHOUSE_KEY, entries);
        }
    }

    private void writeCardPackWarehouse(class_2487 player, UUID playerId) {
        class_2499 entries = new class_2499();
        for (WarehouseCardPack pack : this.data.cardPackWarehouse().getOrDefault(playerId, List.of())) {
            class_2487 nbt = new class_2487();
            nbt.method_10582(ID_KEY, pack.id().toString());
            // The pack's compound is nested under packNbt, which readCardPackWarehouse requires to
            // be a compound.
            nbt.method_10566(PACK_NBT_KEY, pack.packNbt().method_10553());
            entries.add(nbt);
        }
        if (!entries.isEmpty()) {
            player.method_10566(CARD_PACK_WAREHOUSE_KEY, entries);
        }
    }

    /**
     * A null placement is saved as the default placement, and any other in its clamped() form, so
     * what is stored is the value after that adjustment.
     */
    private static class_2487 writeSealPlacement(WarehouseSealPlacement placement) {
        WarehouseSealPlacement value = placement == null
                ? WarehouseSealPlacement.defaultPlacement()
                : placement.clamped();
        class_2487 nbt = new class_2487();
        nbt.method_10548(PLACEMENT_X_KEY, value.x());
        nbt.method_10548(PLACEMENT_Y_KEY, value.y());
        nbt.method_10548(PLACEMENT_SCALE_KEY, value.scale());
        nbt.method_10548(PLACEMENT_ROTATION_KEY, value.rotation());
        return nbt;
    }

    private static WarehouseSealPlacement readSealPlacement(class_2487 entry) {
        // Without a placement compound the default placement is returned. A compound missing only
        // some keys uses a fixed value for each missing one, and WarehouseSealPlacement.of builds
        // the result.
        if (!entry.method_10573(PLACEMENT_KEY, 10)) {
            return WarehouseSealPlacement.defaultPlacement();
        }
        class_2487 placement = entry.method_10562(PLACEMENT_KEY);
        return WarehouseSealPlacement.of(
                placement.method_10545(PLACEMENT_X_KEY) ? placement.method_10583(PLACEMENT_X_KEY) : 0.76F,
                placement.method_10545(PLACEMENT_Y_KEY) ? placement.method_10583(PLACEMENT_Y_KEY) : 0.38F,
                placement.method_10545(PLACEMENT_SCALE_KEY) ? placement.method_10583(PLACEMENT_SCALE_KEY) : 0.65F,
                placement.method_10545(PLACEMENT_ROTATION_KEY) ? placement.method_10583(PLACEMENT_ROTATION_KEY) : -8.0F
        );
    }

    private void writeActiveRun(class_2487 player, UUID playerId) {
        RunState run = this.data.activeRuns().get(playerId);
        if (run != null) {
            player.method_10566(ACTIVE_RUN_KEY, RunStateNbt.write(run));
        }
    }

    private void writeActiveBattle(class_2487 player, UUID playerId) {
        BattleState battle = this.data.activeBattles().get(playerId);
        // A battle that has ended is not written even if it is still in the map; saveNow in
        // InfiniteCardPersistence hands such battles to their runs before the save.
        if (battle != null && battle.outcome() == BattleOutcome.ONGOING) {
            player.method_10566(ACTIVE_BATTLE_KEY, BattleStateNbt.write(battle));
        }
    }

    /**
     * Returns null instead of throwing for a malformed string, and each caller skips that entry.
     */
    private static UUID parseUuid(String value) {
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * The caller picks the fallback: readSettings passes INTERN to keep a setting, and
     * readNodeCodex passes null so it can drop the record.
     */
    private static RunDifficulty parseDifficulty(String value, RunDifficulty fallback) {
        try {
            return RunDifficulty.valueOf(value);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    /**
     * Unknown stage names become HIDDEN, which readMobCodex then filters out.
     */
    private static CodexStage parseCodexStage(String value) {
        try {
            return CodexStage.valueOf(value);
        } catch (IllegalArgumentException ignored) {
            return CodexStage.HIDDEN;
        }
    }

    /**
     * Null, empty and whitespace-only strings all map to the fallback; for example, "  " becomes
     * the fallback value.
     */
    private static String fallbackString(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value;
    }
}
