/*
 * Holds the mod's sound events as constants, each created and registered into
 * class_7923.field_41172 under the mod namespace when the class is first initialized.
 */
package org.elneren.infinite_card;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class InfiniteCardSounds {
    public static final class_3414 BGM_MAP_LOOP = register("bgm.map_loop");
    public static final class_3414 BGM_BATTLE_DEFAULT_LOOP = register("bgm.battle_default_loop");
    public static final class_3414 BGM_ELITE_DEFAULT_LOOP = register("bgm.elite_default_loop");
    public static final class_3414 BGM_NETHER_FORTRESS_ELITE = register("bgm.nether_fortress_elite");
    public static final class_3414 CUE_VICTORY = register("cue.victory");
    public static final class_3414 CUE_DEFEAT = register("cue.defeat");

    private InfiniteCardSounds() {
    }

    /**
     * Only logs, but calling it forces class initialization, which runs every register call in the
     * static fields above; calling it again only logs again.
     */
    public static void registerSounds() {
        Infinite_card.LOGGER.info("Registered Infinite Card sounds");
    }

    private static class_3414 register(String path) {
        // The id is MODID:path, e.g. infinite_card:cue.victory, and the same id names both the
        // registry entry and the sound built from it.
        class_2960 id = new class_2960(Infinite_card.MODID, path);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }
}
