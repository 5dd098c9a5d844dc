/*
 * Plays short sound cues for pack opening, card reveals, seals and menu actions, either at once or
 * after a delay in server ticks. Delayed cues go into a static queue kept per player UUID, with
 * each due time taken from method_51469().method_8510() when the cue is scheduled. The tick
 * method, hooked to the end of each server tick by register, plays every cue whose time has come
 * and drops queues that are empty or whose player lookup fails. Until register has been called,
 * only cues with a delay of zero or less ever sound.
 */
package org.elneren.infinite_card.audio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

import org.elneren.infinite_card.card.CardFinish;

public final class AdventureCardPackSounds {
    /**
     * Queues are keyed by method_5667 and hold cues in scheduling order; an entry is removed once
     * its list empties or its player can no longer be found.
     */
    private static final Map<UUID, List<ScheduledSound>> SCHEDULED_SOUNDS = new HashMap<>();
    /**
     * Makes register idempotent, so only one tick listener is ever added.
     */
    private static boolean registered;

    private AdventureCardPackSounds() {
    }

    public static void register() {
        if (registered) {
            return;
        }

        registered = true;
        ServerTickEvents.END_SERVER_TICK.register(AdventureCardPackSounds::tick);
    }

    public static void confirmOpen(class_3222 player) {
        scheduleConfirmOpen(player, 0);
    }

    public static void cancel(class_3222 player) {
        play(player, class_3417.field_15015.comp_349(), 0.45F, 0.78F);
    }

    /**
     * The tick value picks a fixed cue in scheduleAnimationCue (4, 8, 10, 14, 20, 26 or 36), and
     * any other value plays nothing; with a delay of 0 the cue sounds immediately.
     */
    public static void animationTick(class_3222 player, int tick) {
        scheduleAnimationCue(player, tick, 0);
    }

    public static void reveal(class_3222 player, CardFinish finish) {
        scheduleReveal(player, finish, 0);
    }

    /**
     * Returns false for null arguments or an unknown id, but an unknown non-null id has already
     * cleared the player's queue by then. With "all", pack open spans delays 0 to 36, then iron,
     * gold and diamond follow at 46, 64 and 86; the diamond layers start one tick later, so the
     * last cue lands at 86 + 1 + 24 = 111.
     */
    public static boolean playDebugCue(class_3222 player, String cueId) {
        if (player == null || cueId == null) {
            return false;
        }

        // Drop any cues still pending so debug playback starts clean
        SCHEDULED_SOUNDS.remove(player.method_5667());
        return switch (cueId) {
            case "pack_open" -> {
                schedulePackOpen(player, 0);
                yield true;
            }
            case "iron" -> {
                scheduleReveal(player, CardFinish.IRON, 0);
                yield true;
            }
            case "gold" -> {
                scheduleReveal(player, CardFinish.GOLD_HOLO, 0);
                yield true;
            }
            case "diamond" -> {
                scheduleReveal(player, CardFinish.DIAMOND_PRISM_FACET, 0);
                yield true;
            }
            case "all" -> {
                schedulePackOpen(player, 0);
                scheduleReveal(player, CardFinish.IRON, 46);
                scheduleReveal(player, CardFinish.GOLD_HOLO, 64);
                scheduleReveal(player, CardFinish.DIAMOND_PRISM_FACET, 86);
                yield true;
            }
            default -> false;
        };
    }

    public static void revealRequired(class_3222 player) {
        play(player, class_3417.field_14624.comp_349(), 0.42F, 0.72F);
    }

    public static void selected(class_3222 player) {
        play(player, class_3417.field_14627, 0.62F, 1.28F);
        play(player, class_3417.field_14823, 0.38F, 1.16F);
    }

    public static void reopenResults(class_3222 player) {
        play(player, class_3417.field_14982, 0.34F, 1.18F);
    }

    /**
     * A low press for the seal, then two ticks later the same cues a reveal of that finish gets,
     * so a sealed card still sounds like its finish. The unsealed store plays only a plain click.
     */
    public static void sealApplied(class_3222 player, CardFinish finish) {
        play(player, class_3417.field_15015.comp_349(), 0.55F, 0.72F);
        scheduleReveal(player, finish, 2);
    }

    /**
     * The three main arrays are parallel, and index i gives the tick, pitch and volume, so they
     * must stay the same length because the loop is bounded only by mainTicks.length. Example: i =
     * 2 schedules at offset + 8 with volume 1.00 and pitch 1.68.
     */
    private static void scheduleDiamondReveal(class_3222 player, int offset) {
        int[] mainTicks = new int[]{0, 5, 8, 12, 16, 21};
        float[] mainPitches = new float[]{1.26F, 1.50F, 1.68F, 1.72F, 1.88F, 2.00F};
        float[] mainVolumes = new float[]{0.84F, 0.92F, 1.00F, 1.04F, 1.08F, 1.00F};
        for (int i = 0; i < mainTicks.length; i++) {
            schedule(player, offset + mainTicks[i], class_3417.field_26966, mainVolumes[i], mainPitches[i]);
        }
        // Three more layers rise in pitch toward 2.00 at offsets 20 to 24. Called from
        // scheduleReveal with offset + 1, so every diamond cue trails the shared reveal sound by
        // at least one tick.
        schedule(player, offset, class_3417.field_14622.comp_349(), 0.16F, 1.00F);
        schedule(player, offset, class_3417.field_14622.comp_349(), 0.14F, 1.26F);
        schedule(player, offset + 6, class_3417.field_14622.comp_349(), 0.18F, 1.34F);
        schedule(player, offset + 12, class_3417.field_14622.comp_349(), 0.20F, 1.50F);
        schedule(player, offset + 12, class_3417.field_14622.comp_349(), 0.18F, 1.68F);
        schedule(player, offset + 16, class_3417.field_14622.comp_349(), 0.21F, 1.80F);
        schedule(player, offset + 22, class_3417.field_14622.comp_349(), 0.22F, 2.00F);
        schedule(player, offset, class_3417.field_26970, 0.34F, 1.50F);
        schedule(player, offset + 6, class_3417.field_26970, 0.40F, 1.68F);
        schedule(player, offset + 9, class_3417.field_26970, 0.36F, 1.80F);
        schedule(player, offset + 13, class_3417.field_26970, 0.38F, 1.84F);
        schedule(player, offset + 17, class_3417.field_26970, 0.42F, 1.92F);
        schedule(player, offset + 24, class_3417.field_26970, 0.46F, 2.00F);
        schedule(player, offset + 3, class_3417.field_15204.comp_349(), 0.22F, 1.00F);
        schedule(player, offset + 11, class_3417.field_15204.comp_349(), 0.28F, 1.26F);
        schedule(player, offset + 20, class_3417.field_15204.comp_349(), 0.30F, 1.50F);
        schedule(player, offset + 22, class_3417.field_26966, 0.96F, 2.00F);
    }

    /**
     * Each animation cue plays at offset plus its own tick; at offset 0, the tick-10 pair plays 10
     * ticks later. The tick list must match the cases in scheduleAnimationCue, or the extra values
     * fall to its empty default.
     */
    private static void schedulePackOpen(class_3222 player, int offset) {
        scheduleConfirmOpen(player, offset);
        // Replay each animation cue at its own tick, shifted by the offset
        for (int tick : new int[]{4, 8, 10, 14, 20, 26, 36}) {
            scheduleAnimationCue(player, tick, offset + tick);
        }
    }

    /**
     * With delay 0, both sounds bypass the queue and play at once through schedule.
     */
    private static void scheduleConfirmOpen(class_3222 player, int delay) {
        schedule(player, delay, class_3417.field_15015.comp_349(), 0.45F, 1.10F);
        schedule(player, delay, class_3417.field_34376, 0.35F, 0.90F);
    }

    /**
     * tick only selects which sounds to use, while delay sets when they play; cases 10 and 36
     * layer two sounds at the same delay.
     */
    private static void scheduleAnimationCue(class_3222 player, int tick, int delay) {
        switch (tick) {
            case 4 -> schedule(player, delay, class_3417.field_15191, 0.18F, 1.25F);
            case 8 -> schedule(player, delay, class_3417.field_15191, 0.20F, 1.55F);
            case 10 -> {
                schedule(player, delay, class_3417.field_14983, 0.55F, 1.65F);
                schedule(player, delay, class_3417.field_24065, 0.14F, 1.80F);
            }
            case 14 -> schedule(player, delay, class_3417.field_34377, 0.42F, 0.90F);
            case 20 -> schedule(player, delay, class_3417.field_34377, 0.44F, 1.02F);
            case 26 -> schedule(player, delay, class_3417.field_34377, 0.46F, 1.14F);
            case 36 -> {
                schedule(player, delay, class_3417.field_14667, 0.50F, 1.10F);
                schedule(player, delay, class_3417.field_15204.comp_349(), 0.14F, 1.65F);
            }
            default -> {
            }
        }
    }

    /**
     * A null finish becomes STANDARD, which only gets the shared base sound because it hits the
     * empty default. The finish layers start at offset + 1 or later; for example, GOLD with offset
     * 2 gives the base at 2 and chimes at 3, 5 and 8.
     */
    private static void scheduleReveal(class_3222 player, CardFinish finish, int offset) {
        CardFinish resolved = finish == null ? CardFinish.STANDARD : finish;
        schedule(player, offset, class_3417.field_17481, 0.22F, 0.86F);

        switch (resolved) {
            case IRON -> schedule(player, offset + 1, class_3417.field_14862, 0.78F, 1.42F);
            case GOLD, GOLD_HOLO -> {
                schedule(player, offset + 1, class_3417.field_14627, 0.62F, 1.00F);
                schedule(player, offset + 3, class_3417.field_14627, 0.71F, 1.28F);
                schedule(player, offset + 6, class_3417.field_14627, 0.82F, 1.62F);
            }
            case DIAMOND, DIAMOND_PRISM, DIAMOND_PRISM_FACET -> scheduleDiamondReveal(player, offset + 1);
            case EMERALD -> {
                schedule(player, offset + 1, class_3417.field_14627, 0.64F, 1.18F);
                schedule(player, offset + 4, class_3417.field_26980, 0.72F, 1.62F);
            }
            default -> {
            }
        }
    }

    /**
     * A delay of zero or less plays now and is never queued. Otherwise the due tick is the current
     * time plus the delay: at time 1000 with delay 5 it is 1005, and it plays at the first end of
     * a server tick where the time is at least 1005.
     */
    private static void schedule(class_3222 player, int delay, class_3414 sound, float volume, float pitch) {
        if (player == null) {
            return;
        }

        if (delay <= 0) {
            play(player, sound, volume, pitch);
            return;
        }

        long dueTick = player.method_51469().method_8510() + delay;
        SCHEDULED_SOUNDS.computeIfAbsent(player.method_5667(), ignored -> new ArrayList<>())
            .add(new ScheduledSound(dueTick, sound, volume, pitch));
    }

    private static void tick(MinecraftServer server) {
        // Iterates over copies of the entries and lists because both are modified inside the loop.
        for (Map.Entry<UUID, List<ScheduledSound>> entry : List.copyOf(SCHEDULED_SOUNDS.entrySet())) {
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            // When the lookup returns null, the player's whole queue is discarded instead of being
            // held.
            if (player == null) {
                SCHEDULED_SOUNDS.remove(entry.getKey());
                continue;
            }

            long now = player.method_51469().method_8510();
            List<ScheduledSound> pending = entry.getValue();
            for (ScheduledSound cue : List.copyOf(pending)) {
                // Using <= means a cue whose due tick has already passed still plays late rather
                // than being skipped.
                if (cue.dueTick() <= now) {
                    play(player, cue.sound(), cue.volume(), cue.pitch());
                    pending.remove(cue);
                }
            }

            if (pending.isEmpty()) {
                SCHEDULED_SOUNDS.remove(entry.getKey());
            }
        }
    }

    private static void play(class_3222 player, class_3414 sound, float volume, float pitch) {
        if (player == null) {
            return;
        }

        // Every cue, queued or immediate, goes through this call with category field_15248.
        player.method_17356(sound, class_3419.field_15248, volume, pitch);
    }

    private record ScheduledSound(long dueTick, class_3414 sound, float volume, float pitch) {
    }
}
