/*
 * Chooses an enemy deck from the battle theme and the kind of encounter: normal, elite or boss.
 * Normal and boss decks are fixed lists written directly in switch expressions. Elite decks come
 * from ThemeEliteTemplates, so those lists are defined in one place only. Every list built here
 * comes from List.of, so it cannot be modified.
 */
package org.elneren.infinite_card.adventure;

import java.util.List;

import org.elneren.infinite_card.card.CardDefinition;

import static org.elneren.infinite_card.card.BuiltinCards.*;

public final class ThemeEnemyDecks {
    private ThemeEnemyDecks() {
    }

    /**
     * Depth matters only for PLAINS: depth 1 or less, including 0 or negative values, gives the
     * eight-card starter list, and depth 2 or more gives the ten-card list. Every other theme
     * ignores depth. A null theme makes the switch throw NullPointerException.
     */
    public static List<CardDefinition> normal(BattleTheme theme, int depth) {
        return switch (theme) {
            case PLAINS -> depth <= 1
                    ? List.of(SHEEP, PIG, ZOMBIE, SKELETON, SHEEP, PIG, CREEPER, ZOMBIE_VILLAGER)
                    : List.of(ZOMBIE, SKELETON, SHEEP, BEE, ZOMBIE_VILLAGER, SKELETON, CREEPER, PIG, COW, PIG);
            case SWAMP -> List.of(TADPOLE, SLIME, TADPOLE, FROG, DROWNED, TADPOLE, SLIME, FROG, DROWNED, WITCH);
            case CRYPT -> List.of(ZOMBIE, BAT, SILVERFISH, SKELETON, ZOMBIE_VILLAGER, CREEPER, STRAY, WITCH, SKELETON, SPIDER);
            case CAVE -> List.of(BAT, SPIDER, SILVERFISH, CAVE_SPIDER, SKELETON, CREEPER, SLIME, BAT, SPIDER, CAVE_SPIDER);
            case DESERT_TEMPLE -> List.of(RABBIT, HUSK, RABBIT, CREEPER, HUSK, STRAY, RABBIT, CREEPER, CAMEL, RABBIT);
            case OCEAN_RUINS -> List.of(COD, SALMON, DROWNED, PUFFERFISH, TURTLE, DROWNED, GUARDIAN, COD, DROWNED, SALMON);
            case VILLAGE_RAID -> List.of(ZOMBIE_VILLAGER, PILLAGER, SKELETON, ZOMBIE_VILLAGER, PIG, VINDICATOR, CREEPER, PILLAGER, SKELETON, EVOKER);
            case NETHER_FORTRESS -> List.of(STRIDER, ZOMBIFIED_PIGLIN, STRIDER, STRIDER, MAGMA_CUBE, STRIDER, BLAZE, ZOMBIFIED_PIGLIN, WITHER_SKELETON, BLAZE);
            case ANCIENT_CITY -> List.of(BAT, SILVERFISH, CREEPER, SKELETON, ENDERMAN, SILVERFISH, BAT, CREEPER, SILVERFISH, ZOMBIE);
            case END -> List.of(ENDERMITE, ENDERMITE, ENDERMITE, SHULKER, ENDERMAN, ENDERMAN, ENDERMITE, ENDERMAN, ENDERMITE, ENDERMAN);
        };
    }

    /**
     * Unlike normal and boss, this method raises IllegalArgumentException for a theme with no
     * registered template.
     */
    public static List<CardDefinition> elite(BattleTheme theme) {
        return ThemeEliteTemplates.deck(theme);
    }

    /**
     * Boss decks hold eight cards, except NETHER_FORTRESS, which holds nine.
     */
    public static List<CardDefinition> boss(BattleTheme theme) {
        return switch (theme) {
            case PLAINS -> List.of(ZOMBIE, SKELETON, CREEPER, WOLF, BEE, ZOMBIE_VILLAGER, COW, IRON_GOLEM);
            case SWAMP -> List.of(SLIME, FROG, TADPOLE, DROWNED, PUFFERFISH, WITCH, SLIME, FROG);
            case CRYPT -> List.of(ZOMBIE, SKELETON, BAT, SILVERFISH, STRAY, WITHER_SKELETON, ZOMBIE_VILLAGER, CREEPER);
            case CAVE -> List.of(BAT, SPIDER, SILVERFISH, CAVE_SPIDER, CAVE_SPIDER, WITCH, SLIME, CREEPER);
            case DESERT_TEMPLE -> List.of(RABBIT, HUSK, HUSK, CAMEL, STRAY, CREEPER, HUSK, CAMEL);
            case OCEAN_RUINS -> List.of(COD, DROWNED, PUFFERFISH, TURTLE, GUARDIAN, SALMON, DROWNED, GUARDIAN);
            // VILLAGE_RAID returns an empty list, so callers get no boss cards for this theme.
            case VILLAGE_RAID -> List.of();
            case NETHER_FORTRESS -> List.of(ZOMBIFIED_PIGLIN, WITHER_SKELETON, BLAZE, MAGMA_CUBE, BLAZE, BLAZE, STRIDER, WITHER_SKELETON, ZOMBIFIED_PIGLIN);
            case ANCIENT_CITY -> List.of(BAT, SILVERFISH, ENDERMAN, CREEPER, SKELETON, SILVERFISH, BAT, ENDERMAN);
            case END -> List.of(ENDERMITE, ENDERMAN, SHULKER, ENDERMAN, ENDERMITE, ENDERMITE, ENDERMAN, SHULKER);
        };
    }
}
