/*
 * Gathers the mod's session managers and registries as public static final fields, so other code
 * reaches them by class name instead of passing instances around. The JVM builds the fields in
 * declaration order while initializing this class, which it does once, so BATTLES already exists
 * when RUNS and the registries after it are created.
 */
package org.elneren.infinite_card;

import org.elneren.infinite_card.adventure.AdventureSessionManager;
import org.elneren.infinite_card.battle.BattleSessionManager;
import org.elneren.infinite_card.battle.CombatResolver;
import org.elneren.infinite_card.battle.TurnEngine;
import org.elneren.infinite_card.card.CardWarehouseRegistry;
import org.elneren.infinite_card.codex.MobCodexRegistry;
import org.elneren.infinite_card.codex.NodeCodexRegistry;
import org.elneren.infinite_card.expedition.ExpeditionCampaignRegistry;
import org.elneren.infinite_card.expedition.ExpeditionStorageRegistry;
import org.elneren.infinite_card.lang.PlayerLanguageRegistry;
import org.elneren.infinite_card.pvp.PvpDeckRegistry;
import org.elneren.infinite_card.pvp.PvpMatchRecordRegistry;
import org.elneren.infinite_card.settings.PlayerSettingsRegistry;

/**
 * One instance of each service for the whole process, built when this class is first loaded; every
 * caller shares the same state.
 */
public final class InfiniteCardServices {
    /**
     * All battles share this one turn engine and combat resolver.
     */
    public static final BattleSessionManager BATTLES = new BattleSessionManager(new TurnEngine(new CombatResolver()));
    /**
     * Built with no arguments, so adventure runs do not get the battle manager through their
     * constructor.
     */
    public static final AdventureSessionManager RUNS = new AdventureSessionManager();
    /**
     * Mob entries and node entries are kept in two separate registry instances.
     */
    public static final MobCodexRegistry CODEX = new MobCodexRegistry();
    public static final NodeCodexRegistry NODE_CODEX = new NodeCodexRegistry();
    public static final CardWarehouseRegistry WAREHOUSE = new CardWarehouseRegistry();
    public static final PlayerLanguageRegistry LANGUAGES = new PlayerLanguageRegistry();
    public static final PlayerSettingsRegistry SETTINGS = new PlayerSettingsRegistry();
    public static final ExpeditionCampaignRegistry EXPEDITION_CAMPAIGNS = new ExpeditionCampaignRegistry();
    public static final ExpeditionStorageRegistry EXPEDITION_STORAGE = new ExpeditionStorageRegistry();
    /**
     * PvP decks and PvP match records live in two separate registries.
     */
    public static final PvpDeckRegistry PVP_DECKS = new PvpDeckRegistry();
    public static final PvpMatchRecordRegistry PVP_RECORDS = new PvpMatchRecordRegistry();

    /**
     * The private constructor means outside code cannot create an instance, so the static fields
     * are the only way to reach these services.
     */
    private InfiniteCardServices() {
    }
}
