package org.elneren.infinite_card.world;

import java.util.Optional;
import net.minecraft.class_1259;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1420;
import net.minecraft.class_1621;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.adventure.RunStatus;
import org.elneren.infinite_card.audio.InfiniteCardMusicManager;
import org.elneren.infinite_card.battle.BattleOutcome;
import org.elneren.infinite_card.battle.BattlePhase;
import org.elneren.infinite_card.battle.BattleSnapshot;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.network.InfiniteCardNetworking;

public final class BattleArenaManager {
    /**
     * Only the four slime-family ids get an explicit size argument: 1 for the small variants and 3
     * for the full ones. Other ids leave the entity at its spawned defaults.
     */
    private static void configureCardEntity(class_1297 entity, String cardId) {
        if (entity instanceof class_1621 slime) {
            if ("slimelet".equals(cardId) || "magma_cubelet".equals(cardId)) {
                slime.method_7161(1, true);
            } else if ("slime".equals(cardId) || "magma_cube".equals(cardId)) {
                slime.method_7161(3, true);
            }
        }
        if (entity instanceof class_1420 bat) {
            bat.method_6449(false);
            bat.method_5875(true);
        }
    }

    private static void prepareVisualEntity(class_1297 entity) {
        entity.method_5684(true);
        entity.method_5803(true);
        entity.method_20803(0);
        // The entity type used for "ender_dragon" skips the mob setup below. Instead it is stopped
        // and turned to yaw 180.
        if (entity.method_5864() == class_1299.field_6116) {
            entity.method_5875(true);
            entity.method_18800(0.0, 0.0, 0.0);
            faceVisualEntity(entity, 180.0F);
            return;
        }
        if (entity instanceof class_1308 mob) {
            mob.method_5977(true);
            mob.method_5971();
            // Health is reset to the value method_6063 returns.
            mob.method_6033(mob.method_6063());
        }
    }

    /**
     * Sets the setter-backed yaw and the raw rotation fields together, so the current and stored
     * rotations agree for both plain and living entities.
     */
    private static void faceVisualEntity(class_1297 entity, float yaw) {
        entity.method_36456(yaw);
        entity.field_5982 = yaw;
        if (entity instanceof class_1309 living) {
            living.method_5636(yaw);
            living.field_6220 = yaw;
            living.method_5847(yaw);
            living.field_6259 = yaw;
        }
    }

    /**
     * A resolving arena is never restored. Restoring also requires the ENDED phase and a settled
     * outcome; with no battle the answer is false.
     */
    private static boolean shouldRestore(Arena arena) {
        if (arena.isResolving()) {
            return false;
        }
        return InfiniteCardServices.BATTLES.getBattle(arena.owner())
                .map(battle -> battle.phase() == BattlePhase.ENDED && battle.outcome() != BattleOutcome.ONGOING)
                .orElse(false);
    }

    /**
     * Unlike shouldRestore, this ignores the battle phase. It only applies while the run is
     * IN_BATTLE and the outcome is no longer ONGOING.
     */
    private static boolean shouldRestoreResolvedRunBattle(Arena arena) {
        if (arena.isResolving()) {
            return false;
        }
        boolean runBattleActive = InfiniteCardServices.RUNS.getRun(arena.owner())
                .map(run -> run.status() == RunStatus.IN_BATTLE)
                .orElse(false);
        if (!runBattleActive) {
            return false;
        }
        return InfiniteCardServices.BATTLES.getBattle(arena.owner())
                .map(battle -> battle.outcome() != BattleOutcome.ONGOING)
                .orElse(false);
    }

    /**
     * Does nothing without a snapshot, and for any outcome other than VICTORY or DEFEAT. The order
     * of the victory branches matters: a completed run wins over an open collection reward, which
     * wins over an open normal reward. Only the final fallback schedules the map. An open
     * collection reward plays the cue but sends no chat line.
     */
    private static void announceBattleOutcome(MinecraftServer server, Arena arena) {
        InfiniteCardServices.BATTLES.getSnapshot(arena.owner()).ifPresent(snapshot -> {
            class_3222 player = server.method_3760().method_14602(arena.owner());
            if (snapshot.outcome() == BattleOutcome.VICTORY) {
                if (player != null) {
                    InfiniteCardMusicManager.stopMusic(player);
                }
                boolean runComplete = InfiniteCardServices.RUNS.getRun(arena.owner())
                        .map(run -> run.status() == RunStatus.VICTORY)
                        .orElse(false);
                boolean rewardOpen = InfiniteCardServices.RUNS.getRun(arena.owner())
                        .map(run -> run.status() == RunStatus.REWARD)
                        .orElse(false);
                boolean collectionRewardOpen = InfiniteCardServices.RUNS.getRun(arena.owner())
                        .map(run -> run.status() == RunStatus.COLLECTION_REWARD || run.status() == RunStatus.COLLECTION_SEAL)
                        .orElse(false);
                if (runComplete) {
                    if (player != null) {
                        InfiniteCardMusicManager.playVictoryCue(player);
                    }
                    notifyOwnerChat(server, arena, battleVictoryMessage(server, arena, "message.run_complete"));
                } else if (collectionRewardOpen) {
                    if (player != null) {
                        InfiniteCardMusicManager.playVictoryCue(player);
                    }
                } else if (rewardOpen) {
                    if (player != null) {
                        InfiniteCardMusicManager.playVictoryCue(player);
                    }
                    notifyOwnerChat(server, arena, battleVictoryMessage(server, arena, "message.battle_won_reward"));
                } else {
                    if (player != null) {
                        InfiniteCardMusicManager.playVictoryCue(player);
                        InfiniteCardMusicManager.scheduleMapAfterVictory(player);
                    }
                    notifyOwnerChat(server, arena, battleVictoryMessage(server, arena, "message.battle_won_returned"));
                }
            } else if (snapshot.outcome() == BattleOutcome.DEFEAT) {
                if (player != null) {
                    InfiniteCardMusicManager.stopMusic(player);
                    InfiniteCardMusicManager.playDefeatCue(player);
                }
                // Chat messages still need the owner to be online; notifyOwnerChat looks the
                // player up again and skips the message if they are offline.
                notifyOwnerChat(server, arena, outcomeMessage(player, "message.battle_defeat"));
            }
        });
    }

    /**
     * Falls back to the default language when the owner is offline.
     */
    private static String outcomeMessage(class_3222 player, String key) {
        return player == null
                ? InfiniteCardTexts.t(InfiniteCardLanguage.DEFAULT, key)
                : text(player, key);
    }

    private static String battleVictoryMessage(MinecraftServer server, Arena arena, String key) {
        class_3222 player = server.method_3760().method_14602(arena.owner());
        String base = outcomeMessage(player, key);
        // Appends the most recent gold reward line from the run log, if any.
        return InfiniteCardServices.RUNS.getRun(arena.owner())
                .flatMap(run -> run.log().stream()
                        .filter(line -> line.contains("Gold") || line.contains("\u91d1\u5e01"))
                        .reduce((first, second) -> second))
                .map(reward -> base + " " + reward)
                .orElse(base);
    }

    /**
     * Restores the owner's state before rebuilding the arena. The camera is restored only while a
     * resolution is running and the owner is online, and the resolution is cleared only on that
     * path.
     */
    private static void restoreArena(MinecraftServer server, class_3218 world, Arena arena) {
        class_3222 player = server.method_3760().method_14602(arena.owner());
        if (arena.isResolving() && player != null) {
            restorePlayerCamera(player, arena.resolution());
            arena.clearResolution();
        }
        restoreArenaGameMode(player, arena);
        detachPressureBar(player, arena);
        clearVisualEntities(world, arena);
        clearLabelEntities(world, arena);
        if (player != null) {
            AdventureInventoryManager.removeBattleItems(player);
        }
        spawnArenaRestoreParticles(world, arena);
        // Particles are spawned at the arena's original coordinates before arena.restore(world)
        // runs. Game mode, health, the pressure bar, visual and label entities and battle items
        // are already handled by this point.
        arena.restore(world);
        notifyOwner(server, arena, "Infinite Card arena restored.");
    }

    /**
     * Draws two rows along x at z+4.5 and z-5.5, six points each (x = -5, -3, -1, 1, 3, 5). It
     * also draws two columns along z at x-4.5 and x+5.5, five points each (z = -5 to 3). That is
     * 22 bursts of 4 particles. The +0.5 offsets put each point at a block's centre.
     */
    private static void spawnArenaRestoreParticles(class_3218 world, Arena arena) {
        class_2338 origin = arena.origin();
        for (int x = -5; x <= 5; x += 2) {
            world.method_14199(class_2398.field_11203, origin.method_10263() + x + 0.5, origin.method_10264() + 1.1, origin.method_10260() + 4.5, 4, 0.18, 0.08, 0.18, 0.02);
            world.method_14199(class_2398.field_11203, origin.method_10263() + x + 0.5, origin.method_10264() + 1.1, origin.method_10260() - 5.5, 4, 0.18, 0.08, 0.18, 0.02);
        }
        for (int z = -5; z <= 3; z += 2) {
            world.method_14199(class_2398.field_11203, origin.method_10263() - 4.5, origin.method_10264() + 1.1, origin.method_10260() + z + 0.5, 4, 0.18, 0.08, 0.18, 0.02);
            world.method_14199(class_2398.field_11203, origin.method_10263() + 5.5, origin.method_10264() + 1.1, origin.method_10260() + z + 0.5, 4, 0.18, 0.08, 0.18, 0.02);
        }
    }

    /**
     * The game mode is only set when it differs, so a player already in that mode is not switched
     * again.
     */
    private static void enterArenaGameMode(class_3222 player) {
        if (player.field_13974.method_14257() != class_1934.field_9216) {
            player.method_7336(class_1934.field_9216);
        }
    }

    /**
     * Health is restored before the game mode. An offline owner is skipped entirely.
     */
    private static void restoreArenaGameMode(class_3222 player, Arena arena) {
        if (player == null) {
            return;
        }
        restorePlayerHealth(player, arena);
        if (player.field_13974.method_14257() != arena.previousGameMode()) {
            player.method_7336(arena.previousGameMode());
        }
    }

    /**
     * Max health is set before health, so the health value is applied against the restored cap.
     * Health is clamped to [1, previousMaxHealth]. For example, with a max of 20, a saved health
     * of 0 becomes 1 and a saved 25 becomes 20. If previousMaxHealth is below 1, the result is
     * still 1.
     */
    private static void restorePlayerHealth(class_3222 player, Arena arena) {
        class_1324 maxHealth = player.method_5996(class_5134.field_23716);
        if (maxHealth != null) {
            maxHealth.method_6192(arena.previousMaxHealth());
        }
        player.method_6033(Math.max(1.0F, Math.min((float) arena.previousMaxHealth(), arena.previousHealth())));
    }

    private static void syncAdventureInventory(MinecraftServer server, Arena arena) {
        class_3222 player = server.method_3760().method_14602(arena.owner());
        if (player != null) {
            AdventureInventoryManager.syncAdventureItems(player);
            InfiniteCardNetworking.syncRunState(player);
        }
    }

    /**
     * Returns null for any card id not listed, so callers must handle null. Paired ids such as
     * "slime"/"slimelet" share a type and differ only in configureCardEntity.
     */
    private static class_1299<?> entityTypeFor(String cardId) {
        return switch (cardId) {
            case "chicken" -> class_1299.field_6132;
            case "pig" -> class_1299.field_6093;
            case "sheep" -> class_1299.field_6115;
            case "cow" -> class_1299.field_6085;
            case "bee" -> class_1299.field_20346;
            case "wolf" -> class_1299.field_6055;
            case "zombie" -> class_1299.field_6051;
            case "zombie_villager" -> class_1299.field_6054;
            case "skeleton" -> class_1299.field_6137;
            case "creeper" -> class_1299.field_6046;
            case "slime", "slimelet" -> class_1299.field_6069;
            case "spider" -> class_1299.field_6079;
            case "cave_spider" -> class_1299.field_6084;
            case "husk" -> class_1299.field_6071;
            case "drowned" -> class_1299.field_6123;
            case "bat" -> class_1299.field_6108;
            case "silverfish", "silverfish_larva" -> class_1299.field_6125;
            case "frog" -> class_1299.field_37419;
            case "tadpole" -> class_1299.field_37420;
            case "rabbit" -> class_1299.field_6140;
            case "camel" -> class_1299.field_40116;
            case "cod" -> class_1299.field_6070;
            case "salmon" -> class_1299.field_6073;
            case "pufferfish" -> class_1299.field_6062;
            case "turtle" -> class_1299.field_6113;
            case "guardian" -> class_1299.field_6118;
            case "witch" -> class_1299.field_6145;
            case "blaze" -> class_1299.field_6099;
            case "pillager" -> class_1299.field_6105;
            case "vindicator" -> class_1299.field_6117;
            case "wither_skeleton" -> class_1299.field_6076;
            case "stray" -> class_1299.field_6098;
            case "enderman" -> class_1299.field_6091;
            case "endermite" -> class_1299.field_6128;
            case "end_crystal" -> class_1299.field_6110;
            case "ender_dragon" -> class_1299.field_6116;
            case "evoker" -> class_1299.field_6090;
            case "vex" -> class_1299.field_6059;
            case "magma_cube", "magma_cubelet" -> class_1299.field_6102;
            case "zombified_piglin" -> class_1299.field_6050;
            case "ghast" -> class_1299.field_6099;
            case "wither" -> class_1299.field_6119;
            case "strider" -> class_1299.field_23214;
            case "shulker" -> class_1299.field_6109;
            case "iron_golem" -> class_1299.field_6147;
            case "ravager" -> class_1299.field_6134;
            case "warden" -> class_1299.field_38095;
            default -> null;
        };
    }

    /**
     * Differs from notifyOwnerChat only in the boolean passed to method_7353.
     */
    private static void notifyOwner(MinecraftServer server, Arena arena, String message) {
        class_3222 player = server.method_3760().method_14602(arena.owner());
        if (player != null) {
            player.method_7353(class_2561.method_43470(message), true);
        }
    }

    private static void notifyOwnerChat(MinecraftServer server, Arena arena, String message) {
        class_3222 player = server.method_3760().method_14602(arena.owner());
        if (player != null) {
            player.method_7353(class_2561.method_43470(message), false);
        }
    }

    /**
     * Any existing bar is detached first, so the arena never references two bars at once. The bar
     * starts at pressure 0, which means half full.
     */
    private static void attachPressureBar(class_3222 player, Arena arena) {
        detachPressureBar(player, arena);
        class_3213 bossBar = new class_3213(
                class_2561.method_43470(text(player, "bossbar.pressure", 0)),
                class_1259.class_1260.field_5786,
                class_1259.class_1261.field_5795
        );
        bossBar.method_14088(player);
        bossBar.method_5408(0.5F);
        bossBar.method_14091(true);
        arena.setPressureBar(bossBar);
    }

    /**
     * The arena's reference is always cleared. When the owner is offline, the no-argument removal
     * is used because there is no player to remove.
     */
    private static void detachPressureBar(class_3222 player, Arena arena) {
        class_3213 bossBar = arena.pressureBar();
        if (bossBar == null) {
            return;
        }
        if (player != null) {
            bossBar.method_14089(player);
        } else {
            bossBar.method_14094();
        }
        arena.setPressureBar(null);
    }

    /**
     * Boss bars are checked in the order ghast, warden, wither, ender dragon, and the first active
     * one is used. Max health is floored at 1, so the division never runs with zero.
     */
    private static void refreshPressureBar(class_3222 player, Arena arena, int pressure) {
        class_3213 bossBar = arena.pressureBar();
        if (bossBar == null) {
            return;
        }
        Optional<BattleSnapshot> snapshot = InfiniteCardServices.BATTLES.getSnapshot(arena.owner());
        if (snapshot.isPresent() && snapshot.get().ghastBossActive()) {
            int health = snapshot.get().ghastBossHealth();
            int maxHealth = Math.max(1, snapshot.get().ghastBossMaxHealth());
            bossBar.method_5413(class_2561.method_43470(bossBarName(player, "bossbar.ghast", health, maxHealth, snapshot.get())));
            bossBar.method_5408(Math.max(0.0F, Math.min(1.0F, health / (float) maxHealth)));
            bossBar.method_5416(class_1259.class_1260.field_5784);
            return;
        }
        if (snapshot.isPresent() && snapshot.get().wardenBossActive()) {
            int health = snapshot.get().wardenBossHealth();
            int maxHealth = Math.max(1, snapshot.get().wardenBossMaxHealth());
            bossBar.method_5413(class_2561.method_43470(bossBarName(player, "bossbar.warden", health, maxHealth, snapshot.get())));
            bossBar.method_5408(Math.max(0.0F, Math.min(1.0F, health / (float) maxHealth)));
            bossBar.method_5416(class_1259.class_1260.field_5780);
            return;
        }
        if (snapshot.isPresent() && snapshot.get().witherBossActive()) {
            int health = snapshot.get().witherBossHealth();
            int maxHealth = Math.max(1, snapshot.get().witherBossMaxHealth());
            bossBar.method_5413(class_2561.method_43470(bossBarName(player, "bossbar.wither", health, maxHealth, snapshot.get())));
            bossBar.method_5408(Math.max(0.0F, Math.min(1.0F, health / (float) maxHealth)));
            bossBar.method_5416(class_1259.class_1260.field_5783);
            return;
        }
        if (snapshot.isPresent() && snapshot.get().enderDragonBossActive()) {
            int health = snapshot.get().enderDragonBossHealth();
            int maxHealth = Math.max(1, snapshot.get().enderDragonBossMaxHealth());
            bossBar.method_5413(class_2561.method_43470(bossBarName(player, "bossbar.ender_dragon", health, maxHealth, snapshot.get())));
            bossBar.method_5408(Math.max(0.0F, Math.min(1.0F, health / (float) maxHealth)));
            bossBar.method_5416(class_1259.class_1260.field_5783);
            return;
        }
        bossBar.method_5413(class_2561.method_43470(text(player, "bossbar.pressure", pressure)));
        // Pressure from -10 to 10 fills the bar from empty to full.
        float percent = Math.max(0.0F, Math.min(1.0F, (pressure + 10) / 20.0F));
        bossBar.method_5408(percent);
        bossBar.method_5416(pressure > 0 ? class_1259.class_1260.field_5785 : pressure < 0 ? class_1259.class_1260.field_5784 : class_1259.class_1260.field_5786);
    }

    private static void refreshResolutionPressureBar(class_3222 player, Arena arena, ResolutionStep step) {
        // Any boss arena whose step carries a boss health value goes through the boss path,
        // whichever boss it is. Otherwise the step's pressure is shown.
        if (arena.bossArena() && step.ghastBossHealthAfter() != null) {
            refreshBossHealthBar(player, arena, step.ghastBossHealthAfter(), step.bossCardIdAfter());
            return;
        }
        refreshPressureBar(player, arena, step.pressureAfter());
    }

    /**
     * The boss kind comes from the step's card id or from any active flag in the snapshot.
     * Precedence is dragon, then wither, then warden, with ghast as the fallback; this order
     * differs from refreshPressureBar. Without a snapshot, max health falls back to the current
     * health, so the bar shows full.
     */
    private static void refreshBossHealthBar(class_3222 player, Arena arena, int health, String bossCardId) {
        class_3213 bossBar = arena.pressureBar();
        if (bossBar == null) {
            return;
        }
        Optional<BattleSnapshot> snapshot = InfiniteCardServices.BATTLES.getSnapshot(arena.owner());
        boolean warden = "warden".equals(bossCardId) || snapshot.map(BattleSnapshot::wardenBossActive).orElse(false);
        boolean wither = "wither".equals(bossCardId) || snapshot.map(BattleSnapshot::witherBossActive).orElse(false);
        boolean dragon = "ender_dragon".equals(bossCardId) || snapshot.map(BattleSnapshot::enderDragonBossActive).orElse(false);
        int maxHealth = snapshot
                .map(value -> dragon
                        ? value.enderDragonBossMaxHealth()
                        : wither ? value.witherBossMaxHealth() : warden ? value.wardenBossMaxHealth() : value.ghastBossMaxHealth())
                .orElse(Math.max(1, health));
        String key = dragon ? "bossbar.ender_dragon" : wither ? "bossbar.wither" : warden ? "bossbar.warden" : "bossbar.ghast";
        String name = snapshot
                .map(value -> bossBarName(player, key, health, maxHealth, value))
                .orElse(text(player, key, health, maxHealth));
        bossBar.method_5413(class_2561.method_43470(name));
        // A snapshot can still report a max of 0, so the divisor is floored again here.
        bossBar.method_5408(Math.max(0.0F, Math.min(1.0F, health / (float) Math.max(1, maxHealth))));
        bossBar.method_5416(dragon
                ? class_1259.class_1260.field_5783
                : wither ? class_1259.class_1260.field_5783 : warden ? class_1259.class_1260.field_5780 : class_1259.class_1260.field_5784);
    }

    /**
     * Both max health values are floored at 1 before formatting.
     */
    private static String bossBarName(class_3222 player, String bossKey, int bossHealth, int bossMaxHealth, BattleSnapshot snapshot) {
        String bossName = text(player, bossKey, bossHealth, Math.max(1, bossMaxHealth));
        return text(
                player,
                "bossbar.with_player_health",
                bossName,
                snapshot.bossPlayerHealth(),
                Math.max(1, snapshot.bossPlayerMaxHealth())
        );
    }

    /**
     * A missing snapshot reads as pressure 0, the neutral middle of the bar.
     */
    private static int currentPressure(class_3222 player) {
        return InfiniteCardServices.BATTLES.getSnapshot(player.method_5667())
                .map(BattleSnapshot::pressure)
                .orElse(0);
    }

    private static InfiniteCardLanguage language(class_3222 player) {
        return InfiniteCardServices.LANGUAGES.language(player.method_5667());
    }

    private static String text(class_3222 player, String key, Object... args) {
        return InfiniteCardTexts.t(language(player), key, args);
    }
}
