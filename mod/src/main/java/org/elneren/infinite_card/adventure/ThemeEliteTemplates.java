/*
 * Maps each battle theme to one elite battle template, which holds an id, three tag strings and an
 * enemy card list. The static initializer fills an EnumMap once when the class loads. After that
 * the map is only read: forTheme rejects unmapped themes, and deck and all are built on top of it.
 */
package org.elneren.infinite_card.adventure;

import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.elneren.infinite_card.card.CardDefinition;

import static org.elneren.infinite_card.card.BuiltinCards.*;

public final class ThemeEliteTemplates {
    /**
     * EnumMap iterates keys in enum declaration order, so all() lists templates in that order, not
     * in registration order. The map is written only during class initialization.
     */
    private static final Map<BattleTheme, EliteBattleTemplate> TEMPLATES = new EnumMap<>(BattleTheme.class);

    static {
        // Each theme is registered once, and a repeat would silently replace the earlier template
        // because register uses put. Decks hold ten cards, except the village raid deck, which
        // holds eleven. Repeated entries such as two SKELETONs are separate copies in the deck.
        register(new EliteBattleTemplate(BattleTheme.PLAINS, "pack_skirmish", List.of("pack", "volatile", "militia"),
                List.of(WOLF, ZOMBIE, SKELETON, SHEEP, BEE, CREEPER, COW, ZOMBIE_VILLAGER, SKELETON, PIG)));
        register(new EliteBattleTemplate(BattleTheme.SWAMP, "mire_cauldron", List.of("mire", "poison", "split"),
                List.of(TADPOLE, TADPOLE, FROG, SLIME, DROWNED, TADPOLE, FROG, DROWNED, SLIME, WITCH)));
        register(new EliteBattleTemplate(BattleTheme.CRYPT, "grave_procession", List.of("undead", "curse", "wither"),
                List.of(BAT, ZOMBIE, SILVERFISH, SKELETON, STRAY, ZOMBIE_VILLAGER, WITHER_SKELETON, WITCH, SKELETON, WITHER_SKELETON)));
        register(new EliteBattleTemplate(BattleTheme.CAVE, "venom_nest", List.of("web", "poison", "swarm"),
                List.of(BAT, SPIDER, SILVERFISH, CAVE_SPIDER, CREEPER, SPIDER, SLIME, CAVE_SPIDER, SKELETON, CREEPER)));
        register(new EliteBattleTemplate(BattleTheme.DESERT_TEMPLE, "sun_buried_caravan", List.of("armor", "curse", "attrition"),
                List.of(RABBIT, RABBIT, HUSK, CREEPER, HUSK, STRAY, CAMEL, RABBIT, CREEPER, HUSK)));
        register(new EliteBattleTemplate(BattleTheme.OCEAN_RUINS, "guardian_tide", List.of("tide", "poison", "shell"),
                List.of(COD, DROWNED, SALMON, PUFFERFISH, TURTLE, DROWNED, GUARDIAN, PUFFERFISH, GUARDIAN, DROWNED)));
        register(new EliteBattleTemplate(BattleTheme.VILLAGE_RAID, "raid_banner", List.of("focus", "command", "bruiser"),
                List.of(ZOMBIE_VILLAGER, PILLAGER, PIG, SKELETON, ZOMBIE_VILLAGER, WITCH, VINDICATOR, PILLAGER, VINDICATOR, EVOKER, RAVAGER)));
        register(new EliteBattleTemplate(BattleTheme.NETHER_FORTRESS, "blazing_patrol", List.of("burning", "split", "wither"),
                List.of(STRIDER, ZOMBIFIED_PIGLIN, STRIDER, MAGMA_CUBE, ZOMBIFIED_PIGLIN, STRIDER, BLAZE, MAGMA_CUBE, WITHER_SKELETON, BLAZE)));
        register(new EliteBattleTemplate(BattleTheme.ANCIENT_CITY, "echo_ambush", List.of("echo", "swarm", "pressure"),
                List.of(BAT, SILVERFISH, SKELETON, SILVERFISH, CREEPER, ENDERMAN, BAT, SILVERFISH, ENDERMAN, CREEPER)));
        register(new EliteBattleTemplate(BattleTheme.END, "shulker_lock", List.of("void", "lock", "blink"),
                List.of(ENDERMITE, ENDERMITE, SHULKER, ENDERMITE, ENDERMAN, SHULKER, ENDERMITE, ENDERMAN, ENDERMITE, ENDERMAN)));
    }

    private ThemeEliteTemplates() {
    }

    /**
     * Throws instead of returning null. A null theme also ends up here, because EnumMap.get(null)
     * returns null rather than throwing.
     */
    public static EliteBattleTemplate forTheme(BattleTheme theme) {
        EliteBattleTemplate template = TEMPLATES.get(theme);
        if (template == null) {
            throw new IllegalArgumentException("No elite battle template for theme " + theme);
        }
        return template;
    }

    /**
     * Raises the same exception as forTheme for an unmapped theme.
     */
    public static List<CardDefinition> deck(BattleTheme theme) {
        return forTheme(theme).deck();
    }

    public static Collection<EliteBattleTemplate> all() {
        // List.copyOf returns an unmodifiable snapshot, so the registry cannot be changed through
        // the result.
        return List.copyOf(TEMPLATES.values());
    }

    /**
     * Keys the map by the template's own theme, so a map key always matches template.theme().
     */
    private static void register(EliteBattleTemplate template) {
        TEMPLATES.put(template.theme(), template);
    }
}
