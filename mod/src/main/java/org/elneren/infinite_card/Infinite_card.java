/*
 * Mod entry point: the Fabric loader calls onInitialize, which loads or creates the player global
 * config and sets the runtime enabled flag from it. It then registers persistence, items, sounds,
 * commands, and each runtime, manager and network receiver in a fixed sequence. MODID is the
 * namespace for the ids built in ModItems and InfiniteCardSounds, and LOGGER is the shared logger
 * those classes write to.
 */
package org.elneren.infinite_card;

import net.fabricmc.api.ModInitializer;

import org.elneren.infinite_card.audio.AdventureCardPackSounds;
import org.elneren.infinite_card.command.InfiniteCardCommand;
import org.elneren.infinite_card.command.InfiniteCardRunCommand;
import org.elneren.infinite_card.command.InfiniteCardWorldCommand;
import org.elneren.infinite_card.expedition.ExpeditionRuntime;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.inventory.PlayerStateGuard;
import org.elneren.infinite_card.network.InfiniteCardNetworking;
import org.elneren.infinite_card.network.MobCodexNetworking;
import org.elneren.infinite_card.persistence.InfiniteCardPersistence;
import org.elneren.infinite_card.pvp.PvpRuntime;
import org.elneren.infinite_card.settings.PlayerGlobalConfig;
import org.elneren.infinite_card.siege.SiegeRuntime;
import org.elneren.infinite_card.world.BattleArenaManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Infinite_card implements ModInitializer {
	/**
	 * Namespace for every class_2960 id this mod creates; changing it renames all registered
	 * items, item groups and sounds.
	 */
	public static final String MODID = "infinite_card";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

	@Override
	public void onInitialize() {
        LOGGER.info("Initializing {}", MODID);
        // The config is read first so that its enabledOnStartup value reaches InfiniteCardRuntime
        // before any command or runtime is registered.
        PlayerGlobalConfig config = PlayerGlobalConfig.loadOrCreate();
        InfiniteCardRuntime.setEnabled(config.enabledOnStartup());
        InfiniteCardPersistence.register();

        // Items go in before the sound and command registrations; registerItems also adds the item
        // groups and, when debug content is on, the preview and test card items.
        ModItems.registerItems();
        InfiniteCardSounds.registerSounds();
        AdventureCardPackSounds.register();
        InfiniteCardCommand.register();
        InfiniteCardRunCommand.register();
        InfiniteCardWorldCommand.register();
        // PvP is always on: the duel manager behind /ic duel, the PvP items and the PvP arena is
        // registered here whatever DebugContent.enabled() says.
        PvpRuntime.register();
        BattleArenaManager.register();
        AdventureInventoryManager.register();
        ExpeditionRuntime.register();
        SiegeRuntime.register();
        PlayerStateGuard.register();
        InfiniteCardNetworking.registerServerReceivers();
        MobCodexNetworking.registerServer();
	}

}
