/*
 * Tracks which music each player is hearing, so repeated requests for the same track don't restart
 * it, and any change of track first stops the current music. A per-player settings flag gates
 * every start. After a victory, a due tick 120 ticks ahead holds back the map loop; playMapIfReady
 * and tick start it once that tick is reached, and tick also requires the run to be in MAP status
 * with no ongoing battle. stopMusic clears both per-player maps.
 */
package org.elneren.infinite_card.audio;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2770;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.InfiniteCardSounds;
import org.elneren.infinite_card.adventure.BattleTheme;
import org.elneren.infinite_card.adventure.RunStatus;
import org.elneren.infinite_card.battle.BattleOutcome;

public final class InfiniteCardMusicManager {
    /**
     * Holds the last track started per player and is compared by record equality of state and id.
     */
    private static final Map<UUID, MusicTrack> ACTIVE_TRACKS = new HashMap<>();
    /**
     * Holds the tick before which map music is held back; the entry is removed by playMap,
     * stopMusic or tick.
     */
    private static final Map<UUID, Long> SCHEDULED_MAP_BGM_TICKS = new HashMap<>();
    /**
     * Example: a victory at time 5000 lets map music start from 5120.
     */
    private static final int VICTORY_CUE_MAP_DELAY_TICKS = 120;

    private InfiniteCardMusicManager() {
    }

    /**
     * The loop chosen depends only on elite, while theme only changes the track id, so a new theme
     * stops and replays the same loop. Returns false and stops music when BGM is disabled, and
     * returns true without replaying when the track is already active.
     */
    public static boolean playBattle(class_3222 player, BattleTheme theme, boolean elite) {
        if (!InfiniteCardServices.SETTINGS.bgmEnabled(player.method_5667())) {
            stopMusic(player);
            return false;
        }

        ThemeBgm bgm = battleBgm(elite);
        MusicTrack track = MusicTrack.battle(theme, elite);

        if (track.equals(ACTIVE_TRACKS.get(player.method_5667()))) {
            return true;
        }

        stopMusic(player);
        player.method_17356(bgm.sound(), class_3419.field_15253, bgm.volume(), bgm.pitch());
        ACTIVE_TRACKS.put(player.method_5667(), track);
        return true;
    }

    public static boolean playThemeBgm(class_3222 player, BattleTheme theme) {
        return playBattle(player, theme, false);
    }

    public static void playMap(class_3222 player) {
        if (!InfiniteCardServices.SETTINGS.bgmEnabled(player.method_5667())) {
            stopMusic(player);
            return;
        }

        // Clears any pending hold, because the map music is either starting now or already active.
        SCHEDULED_MAP_BGM_TICKS.remove(player.method_5667());

        if (MusicTrack.MAP.equals(ACTIVE_TRACKS.get(player.method_5667()))) {
            return;
        }

        stopMusic(player);
        player.method_17356(InfiniteCardSounds.BGM_MAP_LOOP, class_3419.field_15253, 0.58F, 1.00F);
        ACTIVE_TRACKS.put(player.method_5667(), MusicTrack.MAP);
    }

    /**
     * Starts the map music when there is no hold or its tick has been reached; playMap still
     * checks the settings flag.
     */
    public static void playMapIfReady(class_3222 player) {
        Long scheduledTick = SCHEDULED_MAP_BGM_TICKS.get(player.method_5667());
        if (scheduledTick != null && player.method_51469().method_8510() < scheduledTick) {
            return;
        }

        playMap(player);
    }

    public static void scheduleMapAfterVictory(class_3222 player) {
        SCHEDULED_MAP_BGM_TICKS.put(player.method_5667(), player.method_51469().method_8510() + VICTORY_CUE_MAP_DELAY_TICKS);
    }

    /**
     * Plays on field_15248 rather than the loop category, and does not stop the current loop.
     * Recording VICTORY_CUE makes a later playMap or playBattle see a different track, so those
     * calls stop the music and restart.
     */
    public static void playVictoryCue(class_3222 player) {
        if (!InfiniteCardServices.SETTINGS.bgmEnabled(player.method_5667())) {
            return;
        }

        player.method_17356(InfiniteCardSounds.CUE_VICTORY, class_3419.field_15248, 0.85F, 1.00F);
        ACTIVE_TRACKS.put(player.method_5667(), MusicTrack.VICTORY_CUE);
    }

    public static void playDefeatCue(class_3222 player) {
        if (!InfiniteCardServices.SETTINGS.bgmEnabled(player.method_5667())) {
            return;
        }

        player.method_17356(InfiniteCardSounds.CUE_DEFEAT, class_3419.field_15248, 0.86F, 1.00F);
        ACTIVE_TRACKS.put(player.method_5667(), MusicTrack.DEFEAT_CUE);
    }

    /**
     * Sends a class_2770 built from null and field_15253, the category the loops use, through
     * field_13987, then forgets both the active track and any pending hold.
     */
    public static void stopMusic(class_3222 player) {
        player.field_13987.method_14364(new class_2770(null, class_3419.field_15253));
        ACTIVE_TRACKS.remove(player.method_5667());
        SCHEDULED_MAP_BGM_TICKS.remove(player.method_5667());
    }

    /**
     * A due entry is removed even when shouldPlayMap is false, so tick never retries it;
     * playMapIfReady can still start the map music later.
     */
    public static void tick(MinecraftServer server) {
        for (Map.Entry<UUID, Long> entry : List.copyOf(SCHEDULED_MAP_BGM_TICKS.entrySet())) {
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null) {
                SCHEDULED_MAP_BGM_TICKS.remove(entry.getKey());
                continue;
            }

            if (player.method_51469().method_8510() < entry.getValue()) {
                continue;
            }

            SCHEDULED_MAP_BGM_TICKS.remove(entry.getKey());
            if (shouldPlayMap(player)) {
                playMap(player);
            }
        }
    }

    /**
     * A missing run or battle counts as false.
     */
    private static boolean shouldPlayMap(class_3222 player) {
        boolean mapRun = InfiniteCardServices.RUNS.getRun(player.method_5667())
            .map(run -> run.status() == RunStatus.MAP)
            .orElse(false);
        return mapRun && !hasOngoingBattle(player.method_5667());
    }

    private static boolean hasOngoingBattle(java.util.UUID playerId) {
        return InfiniteCardServices.BATTLES.getBattle(playerId)
            .map(battle -> battle.outcome() == BattleOutcome.ONGOING)
            .orElse(false);
    }

    private static ThemeBgm battleBgm(boolean elite) {
        if (elite) {
            return new ThemeBgm(InfiniteCardSounds.BGM_ELITE_DEFAULT_LOOP, 0.70F, 1.00F);
        }

        return new ThemeBgm(InfiniteCardSounds.BGM_BATTLE_DEFAULT_LOOP, 0.66F, 1.00F);
    }

    private record ThemeBgm(class_3414 sound, float volume, float pitch) {
    }

    private enum MusicState {
        MAP,
        BATTLE,
        ELITE,
        VICTORY_CUE,
        DEFEAT_CUE
    }

    /**
     * For battles, id is the theme name and state separates elite from normal, so the same theme
     * in the two modes counts as different tracks.
     */
    private record MusicTrack(MusicState state, String id) {
        private static final MusicTrack MAP = new MusicTrack(MusicState.MAP, "map");
        private static final MusicTrack VICTORY_CUE = new MusicTrack(MusicState.VICTORY_CUE, "victory");
        private static final MusicTrack DEFEAT_CUE = new MusicTrack(MusicState.DEFEAT_CUE, "defeat");

        private static MusicTrack battle(BattleTheme theme, boolean elite) {
            return new MusicTrack(elite ? MusicState.ELITE : MusicState.BATTLE, theme.name());
        }
    }
}
