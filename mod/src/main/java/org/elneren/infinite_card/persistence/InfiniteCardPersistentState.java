/*
 * Saves and restores every player's mod data, held in one InfiniteCardPlayerDataStore, as a single
 * tag list stored under "players". Saving gathers every player id found in any of the store's
 * maps, then builds one compound per player holding the uuid plus one section per map, and writes
 * a section only when it has something worth keeping. Loading clears the store, skips entries
 * whose uuid does not parse, and then runs one reader per section; each reader checks, filters and
 * falls back on its input before it puts anything into the store. Each writer is paired with a
 * reader through the same key constant. A new section therefore needs a writer, a reader and a
 * line in allPlayerIds, or its data will not survive a save and reload.
 */
package org.elneren.infinite_card.persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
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
import org.elneren.infinite_card.expedition.ExpeditionCampaignState;
import org.elneren.infinite_card.expedition.ExpeditionSealRecord;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.pvp.PvpDeckProfile;
import org.elneren.infinite_card.settings.CardGameMode;
import org.elneren.infinite_card.settings.PlayerSettings;
import org.elneren.infinite_card.settings.RunDifficulty;

/**
 * Subclass of class_18 whose method_75 override is the save path; loading goes through the static
 * fromNbt factory, not through a constructor that takes data.
 */
public final class InfiniteCardPersistentState extends class_18 {
    /**
     * These key strings are the on-disk format. Readers look up only the current constant, so
     * renaming one makes data already saved under the old name unreadable, and it is then dropped
     * on the next save.
     */
    private static final String PLAYERS_KEY = "players";
    private static final String UUID_KEY = "uuid";
    private static final String LANGUAGE_KEY = "language";
    private static final String DIFFICULTY_KEY = "difficulty";
    private static final String MODE_KEY = "mode";
    private static final String BGM_KEY = "bgmEnabled";
    private static final String GUIDE_HINTS_ENABLED_KEY = "guideHintsEnabled";
    /**
     * Key for the list of hint ids the player has seen, stored sorted; when no hints have been
     * seen it is left out.
     */
    private static final String SEEN_GUIDE_HINTS_KEY = "seenGuideHints";
    private static final String MOB_CODEX_KEY = "mobCodex";
    private static final String NODE_CODEX_KEY = "nodeCodex";
    /**
     * Holds plain card counts by id, as distinct from the sealed-card list and the card-pack list
     * under the next two keys.
     */
    private static final String CARD_WAREHOUSE_KEY = "cardWarehouse";
    private static final String SEALED_CARD_WAREHOUSE_KEY = "sealedCardWarehouse";
    private static final String CARD_PACK_WAREHOUSE_KEY = "cardPackWarehouse";
    private static final String ACTIVE_RUN_KEY = "activeRun";
    private static final String ACTIVE_BATTLE_KEY = "activeBattle";
    private static final String PVP_MATCH_RECORDS_KEY = "pvpMatchRecords";
    private static final String PVP_DECK_PROFILES_KEY = "pvpDeckProfiles";
    private static final String PVP_ACTIVE_DECK_KEY = "pvpActiveDeck";
    private static final String RESPAWN_RUNTIME_INVENTORY_KEY = "respawnRuntimeInventory";
    private static final String GUARDED_INVENTORY_KEY = "guardedInventory";
    private static final String EXPEDITION_STORAGE_KEY = "expeditionStorage";
    private static final String EXPEDITION_CAMPAIGN_KEY = "expeditionCampaign";
    private static final String EXPEDITION_IDENTITY_KEY = "expeditionIdentity";
    private static final String ACTIVE_EXPEDITION_KEY = "activeExpedition";
    private static final String EXPEDITION_SEAL_RECORDS_KEY = "expeditionSealRecords";
    /**
     * Expedition logs have no dedicated reader or writer; they go through the generic string-list
     * helpers, which drop blank lines.
     */
    private static final String EXPEDITION_LOGS_KEY = "expeditionLogs";
    private static final String ACTIVE_SIEGE_KEY = "activeSiege";
    private static final String SIEGE_IDENTITY_KEY = "siegeIdentity";
    private static final String IDENTITY_STORAGE_KEY = "identityStorageKey";
    private static final String IDENTITY_ID_KEY = "identityId";
    private static final String SEALED_CARD_ID_KEY = "sealedCardId";
    private static final String COINS_KEY = "coins";
    private static final String MISSION_ID_KEY = "missionId";
    /**
     * COMPLETED_MISSIONS_KEY holds an int count, while COMPLETED_MISSION_IDS_KEY holds a string
     * list; readExpeditionCampaign uses the count to fill in a fallback id when the list is empty.
     */
    private static final String COMPLETED_MISSIONS_KEY = "completedMissions";
    private static final String COMPLETED_MISSION_IDS_KEY = "completedMissionIds";
    private static final String REVIVES_USED_KEY = "revivesUsed";
    private static final String KEY_ITEM_IDS_KEY = "keyItemIds";
    private static final String DEFEATED_BOSS_IDS_KEY = "defeatedBossIds";
    private static final String STARTED_AT_KEY = "startedAt";
    /**
     * Inside each expedition storage entry, IDENTITY_KEY names the identity and CARDS_KEY holds
     * that identity's card ids.
     */
    private static final String IDENTITY_KEY = "identity";
    private static final String CARDS_KEY = "cards";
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
    /**
     * The four keys after this one live inside the nested placement compound of a sealed card, not
     * at player level.
     */
    private static final String PLACEMENT_KEY = "placement";
    private static final String PLACEMENT_X_KEY = "x";
    private static final String PLACEMENT_Y_KEY = "y";
    private static final String PLACEMENT_SCALE_KEY = "scale";
    private static final String PLACEMENT_ROTATION_KEY = "rotation";

    /**
     * The one store every reader and writer works on. It is final, so the reference handed out by
     * data() stays the same object after read clears and refills it.
     */
    private final InfiniteCardPlayerDataStore data = new InfiniteCardPlayerDataStore();

    /**
     * Returns the live store rather than a snapshot, so changes made through it are what the next
     * call to method_75 writes.
     */
    public InfiniteCardPlayerDataStore data() {
        return data;
    }

    /**
     * Builds an empty state and fills it from a saved tag; it is the load counterpart of
     * method_75.
     */
    public static InfiniteCardPersistentState fromNbt(class_2487 nbt) {
        InfiniteCardPersistentState state = new InfiniteCardPersistentState();
        state.read(nbt);
        return state;
    }

    /**
     * Writes the player list into the given compound and returns that same compound. Player order
     * follows HashSet iteration, so it can differ between saves; read does not depend on it. A
     * player whose only data is filtered out by every writer, such as a mob codex with only HIDDEN
     * stages, is still written with just a uuid.
     */
    @Override
    public class_2487 method_75(class_2487 nbt) {
        class_2499 players = new class_2499();
        for (UUID playerId : allPlayerIds()) {
            class_2487 player = new class_2487();
            // The uuid is stored as its string form, and read drops any entry whose string fails
            // parseUuid, so this key is what ties every section below to its player.
            player.method_10582(UUID_KEY, playerId.toString());
            writeLanguage(player, playerId);
            writeSettings(player, playerId);
            writeMobCodex(player, playerId);
            writeNodeCodex(player, playerId);
            writeCardWarehouse(player, playerId);
            writeSealedCardWarehouse(player, playerId);
            writeCardPackWarehouse(player, playerId);
            writeActiveRun(player, playerId);
            writeActiveBattle(player, playerId);
            writePvpMatchRecords(player, playerId);
            writePvpDecks(player, playerId);
            writeRespawnRuntimeInventory(player, playerId);
            writeGuardedInventory(player, playerId);
            writeExpeditionStorage(player, playerId);
            writeExpeditionCampaign(player, playerId);
            writeExpeditionIdentity(player, playerId);
            writeActiveExpedition(player, playerId);
            writeExpeditionSealRecords(player, playerId);
            // Logs use the generic helper, so a null list or an all-blank list leaves the key out
            // entirely.
            writeStringList(player, EXPEDITION_LOGS_KEY, data.expeditionLogs().get(playerId));
            writeActiveSiege(player, playerId);
            writeSiegeIdentity(player, playerId);
            players.add(player);
        }
        nbt.method_10566(PLAYERS_KEY, players);
        return nbt;
    }

    /**
     * Union of the key sets of all 22 maps in the store. A map missing from this list would have
     * its players saved only when another map also holds them; the HashSet merges players that
     * appear in several maps into one entry.
     */
    private Set<UUID> allPlayerIds() {
        Set<UUID> ids = new HashSet<>();
        ids.addAll(data.languages().keySet());
        ids.addAll(data.settings().keySet());
        ids.addAll(data.mobCodex().keySet());
        ids.addAll(data.nodeCodex().keySet());
        ids.addAll(data.cardWarehouse().keySet());
        ids.addAll(data.sealedCardWarehouse().keySet());
        ids.addAll(data.cardPackWarehouse().keySet());
        ids.addAll(data.activeRuns().keySet());
        ids.addAll(data.activeBattles().keySet());
        ids.addAll(data.pvpMatchRecords().keySet());
        ids.addAll(data.pvpDeckProfiles().keySet());
        ids.addAll(data.pvpActiveDecks().keySet());
        ids.addAll(data.respawnRuntimeInventories().keySet());
        ids.addAll(data.guardedInventories().keySet());
        ids.addAll(data.expeditionStorageCards().keySet());
        ids.addAll(data.expeditionCampaigns().keySet());
        ids.addAll(data.expeditionIdentities().keySet());
        ids.addAll(data.activeExpeditions().keySet());
        ids.addAll(data.expeditionSealRecords().keySet());
        ids.addAll(data.expeditionLogs().keySet());
        ids.addAll(data.activeSieges().keySet());
        ids.addAll(data.siegeIdentities().keySet());
        return ids;
    }

    /**
     * Clears the store first, so nothing from before the load survives next to the loaded data.
     * When the same uuid appears in two entries, the later entry's sections replace the earlier
     * ones map by map, and sections found only in the earlier entry stay.
     */
    private void read(class_2487 nbt) {
        data.clear();
        // When the key is absent, the list is empty and the loop does not run, which leaves an
        // empty store.
        class_2499 players = nbt.method_10554(PLAYERS_KEY, 10);
        for (int i = 0; i < players.size(); i++) {
            class_2487 player = players.method_10602(i);
            // A player entry without a parseable uuid is skipped whole; none of its sections are
            // read.
            UUID playerId = parseUuid(player.method_10558(UUID_KEY));
            if (playerId == null) {
                continue;
            }
            readLanguage(player, playerId);
            readSettings(player, playerId);
            readMobCodex(player, playerId);
            readNodeCodex(player, playerId);
            readCardWarehouse(player, playerId);
            readSealedCardWarehouse(player, playerId);
            readCardPackWarehouse(player, playerId);
            readActiveRun(player, playerId);
            readActiveBattle(player, playerId);
            readPvpMatchRecords(player, playerId);
            readPvpDecks(player, playerId);
            readRespawnRuntimeInventory(player, playerId);
            readGuardedInventory(player, playerId);
            readExpeditionStorage(player, playerId);
            readExpeditionCampaign(player, playerId);
            readExpeditionIdentity(player, playerId);
            readActiveExpedition(player, playerId);
            readExpeditionSealRecords(player, playerId);
            readStringList(player, playerId, EXPEDITION_LOGS_KEY, data.expeditionLogs());
            readActiveSiege(player, playerId);
            readSiegeIdentity(player, playerId);
        }
    }

    /**
     * Siege, identity, inventory and active-expedition sections are kept as raw compounds for
     * other code to interpret; this reader only checks that a compound is present under the key.
     */
    private void readActiveSiege(class_2487 player, UUID playerId) {
        if (player.method_10573(ACTIVE_SIEGE_KEY, 10)) {
            data.activeSieges().put(playerId, player.method_10562(ACTIVE_SIEGE_KEY).method_10553());
        }
    }

    private void readExpeditionIdentity(class_2487 player, UUID playerId) {
        if (player.method_10573(EXPEDITION_IDENTITY_KEY, 10)) {
            data.expeditionIdentities().put(playerId, player.method_10562(EXPEDITION_IDENTITY_KEY).method_10553());
        }
    }

    private void readSiegeIdentity(class_2487 player, UUID playerId) {
        if (player.method_10573(SIEGE_IDENTITY_KEY, 10)) {
            data.siegeIdentities().put(playerId, player.method_10562(SIEGE_IDENTITY_KEY).method_10553());
        }
    }

    /**
     * Drops the whole campaign unless the card id, identity id and storage key are all non-blank.
     * The other fields have fallbacks: the sealed card id becomes null when absent or malformed,
     * and blank mission ids are skipped. The LinkedHashSet keeps the stored order and drops
     * duplicates.
     */
    private void readExpeditionCampaign(class_2487 player, UUID playerId) {
        if (!player.method_10573(EXPEDITION_CAMPAIGN_KEY, 10)) {
            return;
        }
        class_2487 campaign = player.method_10562(EXPEDITION_CAMPAIGN_KEY);
        String cardId = campaign.method_10558(CARD_ID_KEY);
        String identityId = campaign.method_10558(IDENTITY_ID_KEY);
        String storageKey = campaign.method_10558(IDENTITY_STORAGE_KEY);
        if (cardId.isBlank() || identityId.isBlank() || storageKey.isBlank()) {
            return;
        }
        // A null sealed card id means the campaign has no link to a sealed card;
        // writeExpeditionCampaign then leaves the key out, so null survives a round trip.
        UUID sealedCardId = parseUuid(campaign.method_10558(SEALED_CARD_ID_KEY));
        class_2499 completedMissionIdsNbt = campaign.method_10554(COMPLETED_MISSION_IDS_KEY, 8);
        Set<String> completedMissionIds = new LinkedHashSet<>();
        for (int index = 0; index < completedMissionIdsNbt.size(); index++) {
            String missionId = completedMissionIdsNbt.method_10608(index);
            if (!missionId.isBlank()) {
                completedMissionIds.add(missionId);
            }
        }
        // A completed count without stored ids falls back to "plains_ruins".
        if (completedMissionIds.isEmpty() && campaign.method_10550(COMPLETED_MISSIONS_KEY) > 0) {
            // Example: a save with a completed count of 3 and no id list loads as the set
            // {"plains_ruins"}, while the count passed below stays 3, so the count and the set
            // size can differ.
            completedMissionIds.add("plains_ruins");
        }
        Set<String> keyItemIds = readStringSet(campaign, KEY_ITEM_IDS_KEY);
        Set<String> defeatedBossIds = readStringSet(campaign, DEFEATED_BOSS_IDS_KEY);
        // The finish is resolved by CardFinish.forCard from the stored finish id, the card id and
        // the debug flag, so the loaded finish can depend on DebugContent.enabled() at load time.
        data.expeditionCampaigns().put(playerId, new ExpeditionCampaignState(
                storageKey, identityId, cardId,
                CardFinish.forCard(campaign.method_10558(CARD_FINISH_KEY), cardId, DebugContent.enabled()),
                sealedCardId,
                campaign.method_10550(COINS_KEY),
                campaign.method_10558(MISSION_ID_KEY),
                campaign.method_10550(COMPLETED_MISSIONS_KEY),
                completedMissionIds,
                campaign.method_10550(REVIVES_USED_KEY),
                keyItemIds,
                defeatedBossIds,
                campaign.method_10537(STARTED_AT_KEY)
        ));
    }

    private void readActiveExpedition(class_2487 player, UUID playerId) {
        if (player.method_10573(ACTIVE_EXPEDITION_KEY, 10)) {
            data.activeExpeditions().put(playerId, player.method_10562(ACTIVE_EXPEDITION_KEY).method_10553());
        }
    }

    /**
     * Entries without a uuid under the sealed card id key are skipped. Unlike the campaign reader,
     * this one keeps mission ids without a blank check. The literal "endedAt" must match the same
     * literal in writeExpeditionSealRecords.
     */
    private void readExpeditionSealRecords(class_2487 player, UUID playerId) {
        class_2499 entries = player.method_10554(EXPEDITION_SEAL_RECORDS_KEY, 10);
        ArrayList<ExpeditionSealRecord> records = new ArrayList<>();
        for (int index = 0; index < entries.size(); index++) {
            class_2487 entry = entries.method_10602(index);
            if (!entry.method_25928(SEALED_CARD_ID_KEY)) {
                continue;
            }
            Set<String> missionIds = new LinkedHashSet<>();
            class_2499 ids = entry.method_10554(COMPLETED_MISSION_IDS_KEY, 8);
            for (int idIndex = 0; idIndex < ids.size(); idIndex++) {
                missionIds.add(ids.method_10608(idIndex));
            }
            records.add(new ExpeditionSealRecord(
                    entry.method_25926(SEALED_CARD_ID_KEY),
                    entry.method_10550(COMPLETED_MISSIONS_KEY),
                    missionIds,
                    entry.method_10550(COINS_KEY),
                    entry.method_10537(STARTED_AT_KEY),
                    entry.method_10537("endedAt")
            ));
        }
        // A player gets a records entry only when at least one record survived, so an empty list
        // never lands in the map.
        if (!records.isEmpty()) {
            data.expeditionSealRecords().put(playerId, records);
        }
    }

    /**
     * Rebuilds the map from identity to card ids. Blank identities and blank card ids are skipped,
     * and an identity left with no cards is dropped, so every stored set is non-empty. Order
     * within a set is not kept, which is why the writer sorts.
     */
    private void readExpeditionStorage(class_2487 player, UUID playerId) {
        class_2499 entries = player.method_10554(EXPEDITION_STORAGE_KEY, 10);
        Map<String, Set<String>> storage = new HashMap<>();
        for (int i = 0; i < entries.size(); i++) {
            class_2487 entry = entries.method_10602(i);
            String identity = entry.method_10558(IDENTITY_KEY);
            if (identity.isBlank()) {
                continue;
            }
            class_2499 cardsNbt = entry.method_10554(CARDS_KEY, 8);
            Set<String> cards = new HashSet<>();
            for (int cardIndex = 0; cardIndex < cardsNbt.size(); cardIndex++) {
                String cardId = cardsNbt.method_10608(cardIndex);
                if (!cardId.isBlank()) {
                    cards.add(cardId);
                }
            }
            if (!cards.isEmpty()) {
                storage.put(identity, cards);
            }
        }
        if (!storage.isEmpty()) {
            data.expeditionStorageCards().put(playerId, storage);
        }
    }

    /**
     * Reads a language only when a string is stored under the key. An unknown code gives an empty
     * Optional from byCode and leaves no entry for the player.
     */
    private void readLanguage(class_2487 player, UUID playerId) {
        if (!player.method_10573(LANGUAGE_KEY, 8)) {
            return;
        }
        InfiniteCardLanguage.byCode(player.method_10558(LANGUAGE_KEY))
                .ifPresent(language -> data.languages().put(playerId, language));
    }

    /**
     * Always stores a PlayerSettings, even when none of these keys exist, so after a load every
     * player entry with a valid uuid has settings. A field is set only when its key is present;
     * otherwise the PlayerSettings constructor's value stays.
     */
    private void readSettings(class_2487 player, UUID playerId) {
        PlayerSettings settings = new PlayerSettings();
        if (player.method_10573(DIFFICULTY_KEY, 8)) {
            // An unknown difficulty name falls back to INTERN here, whereas readNodeCodex drops
            // entries with unknown names.
            settings.setDifficulty(parseDifficulty(player.method_10558(DIFFICULTY_KEY), RunDifficulty.INTERN));
        }
        if (player.method_10573(MODE_KEY, 8)) {
            // parseMode accepts either the mode id or the enum name, in any case; writeSettings
            // stores the id.
            settings.setMode(parseMode(player.method_10558(MODE_KEY)));
        }
        if (player.method_10573(BGM_KEY, 1)) {
            settings.setBgmEnabled(player.method_10577(BGM_KEY));
        }
        if (player.method_10573(GUIDE_HINTS_ENABLED_KEY, 1)) {
            settings.setGuideHintsEnabled(player.method_10577(GUIDE_HINTS_ENABLED_KEY));
        }
        class_2499 seenGuideHints = player.method_10554(SEEN_GUIDE_HINTS_KEY, 8);
        List<String> hintIds = new ArrayList<>(seenGuideHints.size());
        for (int i = 0; i < seenGuideHints.size(); i++) {
            hintIds.add(seenGuideHints.method_10608(i));
        }
        // Seen hints are loaded even when the list is empty, so any earlier content inside the new
        // settings object is replaced by the stored list.
        settings.loadSeenGuideHintIds(hintIds);
        data.settings().put(playerId, settings);
    }

    /**
     * An unknown stage name parses to HIDDEN and is then dropped along with stored HIDDEN entries,
     * so HIDDEN behaves as "no record". writeMobCodex skips HIDDEN for the same reason.
     */
    private void readMobCodex(class_2487 player, UUID playerId) {
        class_2499 entries = player.method_10554(MOB_CODEX_KEY, 10);
        Map<String, CodexStage> stages = new HashMap<>();
        for (int i = 0; i < entries.size(); i++) {
            class_2487 entry = entries.method_10602(i);
            String id = entry.method_10558(ID_KEY);
            CodexStage stage = parseCodexStage(entry.method_10558(STAGE_KEY));
            if (!id.isBlank() && stage != CodexStage.HIDDEN) {
                stages.put(id, stage);
            }
        }
        if (!stages.isEmpty()) {
            data.mobCodex().put(playerId, stages);
        }
    }

    /**
     * parseDifficulty gets a null fallback here, so an unrecognised difficulty drops the entry
     * instead of defaulting it. Later duplicates of an id replace earlier ones.
     */
    private void readNodeCodex(class_2487 player, UUID playerId) {
        class_2499 entries = player.method_10554(NODE_CODEX_KEY, 10);
        Map<String, RunDifficulty> records = new HashMap<>();
        for (int i = 0; i < entries.size(); i++) {
            class_2487 entry = entries.method_10602(i);
            String id = entry.method_10558(ID_KEY);
            RunDifficulty difficulty = parseDifficulty(entry.method_10558(DIFFICULTY_KEY), null);
            if (!id.isBlank() && difficulty != null) {
                records.put(id, difficulty);
            }
        }
        if (!records.isEmpty()) {
            data.nodeCodex().put(playerId, records);
        }
    }

    /**
     * Entries with a blank id or a count of zero or less are skipped, matching writeCardWarehouse,
     * which never writes such counts.
     */
    private void readCardWarehouse(class_2487 player, UUID playerId) {
        class_2499 entries = player.method_10554(CARD_WAREHOUSE_KEY, 10);
        Map<String, Integer> cards = new HashMap<>();
        for (int i = 0; i < entries.size(); i++) {
            class_2487 entry = entries.method_10602(i);
            String id = entry.method_10558(ID_KEY);
            int count = entry.method_10550(COUNT_KEY);
            if (!id.isBlank() && count > 0) {
                cards.put(id, count);
            }
        }
        if (!cards.isEmpty()) {
            data.cardWarehouse().put(playerId, cards);
        }
    }

    /**
     * An entry needs a parseable uuid and a non-blank card id; the other string fields get
     * fallbacks through fallbackString. For example, a blank final node type becomes "BOSS" and a
     * blank source becomes "clear_reward". The seal difficulty stays a string and is not checked
     * against RunDifficulty.
     */
    private void readSealedCardWarehouse(class_2487 player, UUID playerId) {
        class_2499 entries = player.method_10554(SEALED_CARD_WAREHOUSE_KEY, 10);
        List<WarehouseSealedCard> cards = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            class_2487 entry = entries.method_10602(i);
            UUID id = parseUuid(entry.method_10558(ID_KEY));
            String cardId = entry.method_10558(CARD_ID_KEY);
            if (id == null || cardId.isBlank()) {
                continue;
            }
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
            data.sealedCardWarehouse().put(playerId, cards);
        }
    }

    /**
     * A pack is kept only with a parseable uuid and a compound under the pack key; the compound is
     * handed to WarehouseCardPack without being examined.
     */
    private void readCardPackWarehouse(class_2487 player, UUID playerId) {
        class_2499 entries = player.method_10554(CARD_PACK_WAREHOUSE_KEY, 10);
        List<WarehouseCardPack> packs = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            class_2487 entry = entries.method_10602(i);
            UUID id = parseUuid(entry.method_10558(ID_KEY));
            if (id == null || !entry.method_10573(PACK_NBT_KEY, 10)) {
                continue;
            }
            packs.add(new WarehouseCardPack(id, entry.method_10562(PACK_NBT_KEY)));
        }
        if (!packs.isEmpty()) {
            data.cardPackWarehouse().put(playerId, packs);
        }
    }

    /**
     * Parsing is left to RunStateNbt.read; when it returns empty, the player simply has no active
     * run.
     */
    private void readActiveRun(class_2487 player, UUID playerId) {
        if (!player.method_10573(ACTIVE_RUN_KEY, 10)) {
            return;
        }
        RunStateNbt.read(playerId, player.method_10562(ACTIVE_RUN_KEY))
                .ifPresent(run -> data.activeRuns().put(playerId, run));
    }

    /**
     * Only a battle that is still ONGOING is restored. A saved battle with any other outcome is
     * dropped, in line with writeActiveBattle, which never writes one.
     */
    private void readActiveBattle(class_2487 player, UUID playerId) {
        if (!player.method_10573(ACTIVE_BATTLE_KEY, 10)) {
            return;
        }
        BattleStateNbt.read(player.method_10562(ACTIVE_BATTLE_KEY))
                .filter(battle -> battle.outcome() == BattleOutcome.ONGOING)
                .ifPresent(battle -> data.activeBattles().put(playerId, battle));
    }

    /**
     * Blank records are skipped, and no entry is created when nothing is left, so the map never
     * holds an empty list.
     */
    private void readPvpMatchRecords(class_2487 player, UUID playerId) {
        class_2499 entries = player.method_10554(PVP_MATCH_RECORDS_KEY, 8);
        if (entries.isEmpty()) {
            return;
        }
        List<String> records = new ArrayList<>(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            String record = entries.method_10608(i);
            if (!record.isBlank()) {
                records.add(record);
            }
        }
        if (!records.isEmpty()) {
            data.pvpMatchRecords().put(playerId, records);
        }
    }

    /**
     * Generic form of the string-list reader, used for expedition logs: blank strings are skipped,
     * and the destination gets an entry only when at least one value survives.
     */
    private static void readStringList(
            class_2487 player,
            UUID playerId,
            String key,
            Map<UUID, List<String>> destination
    ) {
        class_2499 entries = player.method_10554(key, 8);
        if (entries.isEmpty()) {
            return;
        }
        List<String> values = new ArrayList<>(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            String value = entries.method_10608(i);
            if (!value.isBlank()) {
                values.add(value);
            }
        }
        if (!values.isEmpty()) {
            destination.put(playerId, values);
        }
    }

    /**
     * Unlike readStringList, this returns an empty set instead of leaving something out, so
     * callers always receive a non-null set in stored order without blanks.
     */
    private static Set<String> readStringSet(class_2487 compound, String key) {
        class_2499 entries = compound.method_10554(key, 8);
        Set<String> values = new LinkedHashSet<>();
        for (int index = 0; index < entries.size(); index++) {
            String value = entries.method_10608(index);
            if (!value.isBlank()) {
                values.add(value);
            }
        }
        return values;
    }

    /**
     * A null or empty set writes no key at all, which readStringSet later turns back into an empty
     * set. Sorting makes the stored list the same on every save, whatever the set's iteration
     * order.
     */
    private static void putStringSet(class_2487 compound, String key, Set<String> values) {
        if (values == null || values.isEmpty()) {
            return;
        }
        class_2499 entries = new class_2499();
        values.stream().sorted().forEach(value -> entries.add(class_2519.method_23256(value)));
        compound.method_10566(key, entries);
    }

    /**
     * Every compound in the list is passed to PvpDeckProfile.fromNbt without filtering. The active
     * deck id is read on its own and is not checked against the loaded profiles.
     */
    private void readPvpDecks(class_2487 player, UUID playerId) {
        class_2499 entries = player.method_10554(PVP_DECK_PROFILES_KEY, 10);
        List<PvpDeckProfile> profiles = new ArrayList<>(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            profiles.add(PvpDeckProfile.fromNbt(entries.method_10602(i)));
        }
        if (!profiles.isEmpty()) {
            data.pvpDeckProfiles().put(playerId, profiles);
        }
        if (player.method_10573(PVP_ACTIVE_DECK_KEY, 8)) {
            String active = player.method_10558(PVP_ACTIVE_DECK_KEY);
            if (!active.isBlank()) {
                data.pvpActiveDecks().put(playerId, active);
            }
        }
    }

    /**
     * The respawn and guarded inventory snapshots are restored as raw compounds; the writers skip
     * empty ones, so a stored key always held content when it was saved.
     */
    private void readRespawnRuntimeInventory(class_2487 player, UUID playerId) {
        if (player.method_10573(RESPAWN_RUNTIME_INVENTORY_KEY, 10)) {
            data.respawnRuntimeInventories().put(playerId, player.method_10562(RESPAWN_RUNTIME_INVENTORY_KEY).method_10553());
        }
    }

    private void readGuardedInventory(class_2487 player, UUID playerId) {
        if (player.method_10573(GUARDED_INVENTORY_KEY, 10)) {
            data.guardedInventories().put(playerId, player.method_10562(GUARDED_INVENTORY_KEY).method_10553());
        }
    }

    /**
     * Stores the language's code(), which readLanguage turns back into a language through
     * InfiniteCardLanguage.byCode.
     */
    private void writeLanguage(class_2487 player, UUID playerId) {
        InfiniteCardLanguage language = data.languages().get(playerId);
        if (language != null) {
            player.method_10582(LANGUAGE_KEY, language.code());
        }
    }

    /**
     * Writes every setting whenever a settings object exists. The difficulty is stored as its enum
     * name and the mode as its id; the seen hints are sorted, and the key is left out when there
     * are none.
     */
    private void writeSettings(class_2487 player, UUID playerId) {
        PlayerSettings settings = data.settings().get(playerId);
        if (settings != null) {
            player.method_10582(DIFFICULTY_KEY, settings.difficulty().name());
            player.method_10582(MODE_KEY, settings.mode().id());
            player.method_10556(BGM_KEY, settings.bgmEnabled());
            player.method_10556(GUIDE_HINTS_ENABLED_KEY, settings.guideHintsEnabled());
            class_2499 seenGuideHints = new class_2499();
            for (String hintId : settings.seenGuideHintIds().stream().sorted().toList()) {
                seenGuideHints.add(class_2519.method_23256(hintId));
            }
            if (!seenGuideHints.isEmpty()) {
                player.method_10566(SEEN_GUIDE_HINTS_KEY, seenGuideHints);
            }
        }
    }

    /**
     * HIDDEN stages are not written, and a codex that is empty or all HIDDEN leaves the key out.
     */
    private void writeMobCodex(class_2487 player, UUID playerId) {
        class_2499 entries = new class_2499();
        for (Map.Entry<String, CodexStage> entry : data.mobCodex().getOrDefault(playerId, Map.of()).entrySet()) {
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

    /**
     * Each entry stores the difficulty's enum name, which readNodeCodex parses back with valueOf.
     */
    private void writeNodeCodex(class_2487 player, UUID playerId) {
        class_2499 entries = new class_2499();
        for (Map.Entry<String, RunDifficulty> entry : data.nodeCodex().getOrDefault(playerId, Map.of()).entrySet()) {
            class_2487 nbt = new class_2487();
            nbt.method_10582(ID_KEY, entry.getKey());
            nbt.method_10582(DIFFICULTY_KEY, entry.getValue().name());
            entries.add(nbt);
        }
        if (!entries.isEmpty()) {
            player.method_10566(NODE_CODEX_KEY, entries);
        }
    }

    /**
     * Counts of zero or less are skipped, so removing cards by setting their count to 0 takes
     * effect on the next save.
     */
    private void writeCardWarehouse(class_2487 player, UUID playerId) {
        class_2499 entries = new class_2499();
        for (Map.Entry<String, Integer> entry : data.cardWarehouse().getOrDefault(playerId, Map.of()).entrySet()) {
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

    /**
     * Every field of each sealed card is written, including a placement compound that is always
     * present; list order is kept, and readSealedCardWarehouse reads it back in the same order.
     */
    private void writeSealedCardWarehouse(class_2487 player, UUID playerId) {
        class_2499 entries = new class_2499();
        for (WarehouseSealedCard card : data.sealedCardWarehouse().getOrDefault(playerId, List.of())) {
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
            nbt.method_10566(PLACEMENT_KEY, writeSealPlacement(card.placement()));
            entries.add(nbt);
        }
        if (!entries.isEmpty()) {
            player.method_10566(SEALED_CARD_WAREHOUSE_KEY, entries);
        }
    }

    /**
     * The pack compound is written through method_10553 rather than as the object held in the
     * store.
     */
    private void writeCardPackWarehouse(class_2487 player, UUID playerId) {
        class_2499 entries = new class_2499();
        for (WarehouseCardPack pack : data.cardPackWarehouse().getOrDefault(playerId, List.of())) {
            class_2487 nbt = new class_2487();
            nbt.method_10582(ID_KEY, pack.id().toString());
            nbt.method_10566(PACK_NBT_KEY, pack.packNbt().method_10553());
            entries.add(nbt);
        }
        if (!entries.isEmpty()) {
            player.method_10566(CARD_PACK_WAREHOUSE_KEY, entries);
        }
    }

    /**
     * A null placement is saved as defaultPlacement(); any other placement is passed through
     * clamped() first, so the stored numbers are whatever clamped() allows, not the raw values in
     * memory.
     */
    private static class_2487 writeSealPlacement(WarehouseSealPlacement placement) {
        WarehouseSealPlacement value = placement == null ? WarehouseSealPlacement.defaultPlacement() : placement.clamped();
        class_2487 nbt = new class_2487();
        nbt.method_10548(PLACEMENT_X_KEY, value.x());
        nbt.method_10548(PLACEMENT_Y_KEY, value.y());
        nbt.method_10548(PLACEMENT_SCALE_KEY, value.scale());
        nbt.method_10548(PLACEMENT_ROTATION_KEY, value.rotation());
        return nbt;
    }

    /**
     * With no placement compound, the placement is defaultPlacement(). With one, each missing
     * float gets its own fallback: for example, a compound holding only x = 0.5 gives of(0.5,
     * 0.38, 0.65, -8.0).
     */
    private static WarehouseSealPlacement readSealPlacement(class_2487 entry) {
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

    /**
     * Serialisation is delegated to RunStateNbt.write, the counterpart of RunStateNbt.read in
     * readActiveRun.
     */
    private void writeActiveRun(class_2487 player, UUID playerId) {
        RunState run = data.activeRuns().get(playerId);
        if (run != null) {
            player.method_10566(ACTIVE_RUN_KEY, RunStateNbt.write(run));
        }
    }

    /**
     * A finished battle is left out, so a battle that ended before a save is gone after reload
     * even if it is still held in memory.
     */
    private void writeActiveBattle(class_2487 player, UUID playerId) {
        BattleState battle = data.activeBattles().get(playerId);
        if (battle != null && battle.outcome() == BattleOutcome.ONGOING) {
            player.method_10566(ACTIVE_BATTLE_KEY, BattleStateNbt.write(battle));
        }
    }

    private void writePvpMatchRecords(class_2487 player, UUID playerId) {
        class_2499 records = new class_2499();
        for (String record : data.pvpMatchRecords().getOrDefault(playerId, List.of())) {
            if (!record.isBlank()) {
                records.add(class_2519.method_23256(record));
            }
        }
        if (!records.isEmpty()) {
            player.method_10566(PVP_MATCH_RECORDS_KEY, records);
        }
    }

    /**
     * Null values and blank values are skipped one by one; when none remain, the key is not
     * written at all.
     */
    private static void writeStringList(class_2487 player, String key, List<String> values) {
        if (values == null || values.isEmpty()) {
            return;
        }
        class_2499 entries = new class_2499();
        for (String value : values) {
            if (value != null && !value.isBlank()) {
                entries.add(class_2519.method_23256(value));
            }
        }
        if (!entries.isEmpty()) {
            player.method_10566(key, entries);
        }
    }

    /**
     * Writes each profile's own toNbt form, and writes the active deck id separately only when it
     * is non-blank.
     */
    private void writePvpDecks(class_2487 player, UUID playerId) {
        List<PvpDeckProfile> profiles = data.pvpDeckProfiles().getOrDefault(playerId, List.of());
        class_2499 entries = new class_2499();
        for (PvpDeckProfile profile : profiles) {
            entries.add(profile.toNbt());
        }
        if (!entries.isEmpty()) {
            player.method_10566(PVP_DECK_PROFILES_KEY, entries);
        }
        String active = data.pvpActiveDecks().get(playerId);
        if (active != null && !active.isBlank()) {
            player.method_10582(PVP_ACTIVE_DECK_KEY, active);
        }
    }

    /**
     * An empty snapshot is not written, so a player holding an empty compound here has no entry
     * after reload; the same rule holds for the guarded, expedition and siege snapshots below.
     */
    private void writeRespawnRuntimeInventory(class_2487 player, UUID playerId) {
        class_2487 snapshot = data.respawnRuntimeInventories().get(playerId);
        if (snapshot != null && !snapshot.method_33133()) {
            player.method_10566(RESPAWN_RUNTIME_INVENTORY_KEY, snapshot.method_10553());
        }
    }

    private void writeGuardedInventory(class_2487 player, UUID playerId) {
        class_2487 snapshot = data.guardedInventories().get(playerId);
        if (snapshot != null && !snapshot.method_33133()) {
            player.method_10566(GUARDED_INVENTORY_KEY, snapshot.method_10553());
        }
    }

    /**
     * Identities with a blank name or no cards are skipped, and card ids are sorted so the saved
     * order is stable; this matches the rules readExpeditionStorage applies on load.
     */
    private void writeExpeditionStorage(class_2487 player, UUID playerId) {
        class_2499 entries = new class_2499();
        Map<String, Set<String>> storage = data.expeditionStorageCards().getOrDefault(playerId, Map.of());
        for (Map.Entry<String, Set<String>> identityEntry : storage.entrySet()) {
            if (identityEntry.getKey().isBlank() || identityEntry.getValue().isEmpty()) {
                continue;
            }
            class_2487 entry = new class_2487();
            entry.method_10582(IDENTITY_KEY, identityEntry.getKey());
            class_2499 cards = new class_2499();
            identityEntry.getValue().stream().sorted().forEach(cardId -> cards.add(class_2519.method_23256(cardId)));
            entry.method_10566(CARDS_KEY, cards);
            entries.add(entry);
        }
        if (!entries.isEmpty()) {
            player.method_10566(EXPEDITION_STORAGE_KEY, entries);
        }
    }

    private void writeExpeditionCampaign(class_2487 player, UUID playerId) {
        ExpeditionCampaignState state = data.expeditionCampaigns().get(playerId);
        if (state == null) {
            return;
        }
        class_2487 campaign = new class_2487();
        campaign.method_10582(IDENTITY_STORAGE_KEY, state.identityStorageKey());
        campaign.method_10582(IDENTITY_ID_KEY, state.identityId());
        campaign.method_10582(CARD_ID_KEY, state.cardId());
        campaign.method_10582(CARD_FINISH_KEY, state.finish().id());
        if (state.sealedCardId() != null) {
            campaign.method_10582(SEALED_CARD_ID_KEY, state.sealedCardId().toString());
        }
        campaign.method_10569(COINS_KEY, state.coins());
        campaign.method_10582(MISSION_ID_KEY, state.missionId());
        campaign.method_10569(COMPLETED_MISSIONS_KEY, state.completedMissions());
        class_2499 completedMissionIds = new class_2499();
        state.completedMissionIds().stream().sorted().forEach(id -> completedMissionIds.add(class_2519.method_23256(id)));
        if (!completedMissionIds.isEmpty()) {
            campaign.method_10566(COMPLETED_MISSION_IDS_KEY, completedMissionIds);
        }
        campaign.method_10569(REVIVES_USED_KEY, state.revivesUsed());
        putStringSet(campaign, KEY_ITEM_IDS_KEY, state.keyItemIds());
        putStringSet(campaign, DEFEATED_BOSS_IDS_KEY, state.defeatedBossIds());
        campaign.method_10544(STARTED_AT_KEY, state.startedAtEpochMillis());
        player.method_10566(EXPEDITION_CAMPAIGN_KEY, campaign);
    }

    /**
     * Same rule as the other snapshot writers: only a non-null, non-empty compound is saved.
     */
    private void writeActiveExpedition(class_2487 player, UUID playerId) {
        class_2487 snapshot = data.activeExpeditions().get(playerId);
        if (snapshot != null && !snapshot.method_33133()) {
            player.method_10566(ACTIVE_EXPEDITION_KEY, snapshot.method_10553());
        }
    }

    private void writeExpeditionIdentity(class_2487 player, UUID playerId) {
        class_2487 identity = data.expeditionIdentities().get(playerId);
        if (identity != null && !identity.method_33133()) {
            player.method_10566(EXPEDITION_IDENTITY_KEY, identity.method_10553());
        }
    }

    private void writeActiveSiege(class_2487 player, UUID playerId) {
        class_2487 snapshot = data.activeSieges().get(playerId);
        if (snapshot != null && !snapshot.method_33133()) {
            player.method_10566(ACTIVE_SIEGE_KEY, snapshot.method_10553());
        }
    }

    private void writeSiegeIdentity(class_2487 player, UUID playerId) {
        class_2487 identity = data.siegeIdentities().get(playerId);
        if (identity != null && !identity.method_33133()) {
            player.method_10566(SIEGE_IDENTITY_KEY, identity.method_10553());
        }
    }

    /**
     * Unlike the other uuids, the sealed card id goes through method_25927 instead of being stored
     * as a string, so the reader must use method_25928 and method_25926, not parseUuid. The
     * mission-id list is written even when it is empty.
     */
    private void writeExpeditionSealRecords(class_2487 player, UUID playerId) {
        class_2499 entries = new class_2499();
        for (ExpeditionSealRecord record : data.expeditionSealRecords().getOrDefault(playerId, List.of())) {
            class_2487 entry = new class_2487();
            entry.method_25927(SEALED_CARD_ID_KEY, record.sealedCardId());
            entry.method_10569(COMPLETED_MISSIONS_KEY, record.completedMissions());
            entry.method_10569(COINS_KEY, record.finalCoins());
            entry.method_10544(STARTED_AT_KEY, record.startedAtEpochMillis());
            entry.method_10544("endedAt", record.endedAtEpochMillis());
            class_2499 ids = new class_2499();
            record.completedMissionIds().stream().sorted().forEach(id -> ids.add(class_2519.method_23256(id)));
            entry.method_10566(COMPLETED_MISSION_IDS_KEY, ids);
            entries.add(entry);
        }
        if (!entries.isEmpty()) {
            player.method_10566(EXPEDITION_SEAL_RECORDS_KEY, entries);
        }
    }

    /**
     * Returns null for a malformed string instead of throwing; every caller treats null as "skip
     * this entry" or "no link".
     */
    private static UUID parseUuid(String value) {
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * The name must match a RunDifficulty constant exactly, case included. Each caller chooses the
     * fallback: INTERN keeps a setting usable, and null lets the node codex drop the entry.
     */
    private static RunDifficulty parseDifficulty(String value, RunDifficulty fallback) {
        try {
            return RunDifficulty.valueOf(value);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    /**
     * Checks every mode's id and enum name without regard to case, so "Adventure" and "ADVENTURE"
     * both match; an unmatched value becomes ADVENTURE.
     */
    private static CardGameMode parseMode(String value) {
        for (CardGameMode mode : CardGameMode.values()) {
            if (mode.id().equalsIgnoreCase(value) || mode.name().equalsIgnoreCase(value)) {
                return mode;
            }
        }
        return CardGameMode.ADVENTURE;
    }

    /**
     * Unknown names map to HIDDEN, which both codex readers treat as "not recorded" and drop.
     */
    private static CodexStage parseCodexStage(String value) {
        try {
            return CodexStage.valueOf(value);
        } catch (IllegalArgumentException ignored) {
            return CodexStage.HIDDEN;
        }
    }

    /**
     * A null, empty or whitespace-only value gives the fallback; for example, "  " with fallback
     * "UNKNOWN" returns "UNKNOWN".
     */
    private static String fallbackString(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value;
    }
}
