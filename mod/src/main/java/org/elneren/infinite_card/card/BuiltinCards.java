/*
 * Defines the built-in card catalog as constants plus a lookup table keyed by id. Each constant is
 * first assembled with CardDefinition.builder as hard-coded defaults. It is then passed through
 * configured, which hands it to CardConfigLoader.override, so a JSON entry with the same id can
 * replace its type, cost, stats, tribes, sigils and rarity. The first such call triggers
 * CardConfigLoader's class initialization, so the config source is read once, before any constant
 * here exists. After all constants are built, the static block copies them into CARDS, which find
 * and all read from.
 */
package org.elneren.infinite_card.card;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class BuiltinCards {
    /**
     * Constants are evaluated in textual order during class initialization, and the stored value
     * is whatever override returns. This literal definition therefore survives only when the
     * config has no usable entry with the id "chicken"; where no cost call appears, as here, the
     * builder decides the fallback cost.
     */
    public static final CardDefinition CHICKEN = configured(CardDefinition.builder("chicken", CardType.CREATURE)
            .stats(0, 1)
            .sigils(Sigil.RESOURCE_ON_DEATH)
            .tribes(Tribe.PLAINS)
            .build());
    /**
     * By the record's component order, CardCost(2, 0, 0) is 2 materials, 0 sacrifices and 0
     * experience. If a config entry supplies a cost object, the experience slot is forced to 0
     * regardless.
     */
    public static final CardDefinition ZOMBIE = configured(CardDefinition.builder("zombie", CardType.CREATURE)
            .cost(new CardCost(2, 0, 0))
            .stats(1, 3)
            .tribes(Tribe.PLAINS)
            .build());
    public static final CardDefinition SKELETON = configured(CardDefinition.builder("skeleton", CardType.CREATURE)
            .cost(new CardCost(2, 0, 0))
            .stats(2, 1)
            .tribes(Tribe.PLAINS)
            .build());
    public static final CardDefinition CREEPER = configured(CardDefinition.builder("creeper", CardType.CREATURE)
            .cost(new CardCost(2, 0, 0))
            .stats(1, 1)
            .tribes(Tribe.PLAINS)
            .sigils(Sigil.EXPLODE_ON_DEATH)
            .build());
    public static final CardDefinition SLIME = configured(CardDefinition.builder("slime", CardType.CREATURE)
            .cost(new CardCost(2, 0, 0))
            .stats(1, 2)
            .tribes(Tribe.SWAMP)
            .sigils(Sigil.SPLIT)
            .build());
    public static final CardDefinition SLIMELET = configured(CardDefinition.builder("slimelet", CardType.CREATURE)
            .stats(1, 1)
            .tribes(Tribe.SWAMP)
            .sigils(Sigil.TOKEN)
            .build());
    /**
     * CardCost(1, 1, 0) asks for 1 material and 1 sacrifice. A config cost object that names only
     * "materials" would keep the sacrifice of 1 from here.
     */
    public static final CardDefinition SPIDER = configured(CardDefinition.builder("spider", CardType.CREATURE)
            .cost(new CardCost(1, 1, 0))
            .stats(1, 2)
            .tribes(Tribe.CAVE)
            .sigils(Sigil.WEB_ON_DEATH)
            .build());
    public static final CardDefinition HUSK = configured(CardDefinition.builder("husk", CardType.CREATURE)
            .cost(new CardCost(2, 0, 0))
            .stats(1, 1)
            .tribes(Tribe.DESERT)
            .sigils(Sigil.ARMOR)
            .build());
    public static final CardDefinition DROWNED = configured(CardDefinition.builder("drowned", CardType.CREATURE)
            .cost(new CardCost(2, 0, 0))
            .stats(1, 3)
            .tribes(Tribe.OCEAN_RUINS)
            .build());
    public static final CardDefinition CAVE_SPIDER = configured(CardDefinition.builder("cave_spider", CardType.CREATURE)
            .cost(new CardCost(1, 1, 0))
            .stats(1, 2)
            .tribes(Tribe.CAVE)
            .sigils(Sigil.POISON)
            .rarity(CardRarity.UNCOMMON)
            .build());
    /**
     * Only constants that call rarity set one explicitly. For the others, the builder's rarity
     * becomes the fallback name that override re-parses when the config entry has no "rarity" key.
     */
    public static final CardDefinition WITCH = configured(CardDefinition.builder("witch", CardType.CREATURE)
            .cost(new CardCost(2, 1, 0))
            .stats(1, 5)
            .tribes(Tribe.SWAMP)
            .sigils(Sigil.POISON)
            .rarity(CardRarity.UNCOMMON)
            .build());
    /**
     * sigils and tribes take several values. A config list such as ["flying", "burning"]
     * normalizes to the same FLYING and BURNING constants.
     */
    public static final CardDefinition BLAZE = configured(CardDefinition.builder("blaze", CardType.CREATURE)
            .cost(new CardCost(2, 0, 0))
            .stats(2, 2)
            .tribes(Tribe.NETHER_FORTRESS)
            .sigils(Sigil.FLYING, Sigil.BURNING)
            .rarity(CardRarity.UNCOMMON)
            .build());
    public static final CardDefinition PILLAGER = configured(CardDefinition.builder("pillager", CardType.CREATURE)
            .cost(new CardCost(2, 0, 0))
            .stats(1, 2)
            .tribes(Tribe.VILLAGE_RAID)
            .sigils(Sigil.FOCUS_FIRE)
            .rarity(CardRarity.UNCOMMON)
            .build());
    public static final CardDefinition VINDICATOR = configured(CardDefinition.builder("vindicator", CardType.CREATURE)
            .cost(new CardCost(2, 1, 0))
            .stats(3, 2)
            .tribes(Tribe.VILLAGE_RAID)
            .rarity(CardRarity.UNCOMMON)
            .build());
    public static final CardDefinition WITHER_SKELETON = configured(CardDefinition.builder("wither_skeleton", CardType.CREATURE)
            .cost(new CardCost(2, 1, 0))
            .stats(2, 2)
            .tribes(Tribe.NETHER_FORTRESS)
            .sigils(Sigil.WITHER)
            .rarity(CardRarity.UNCOMMON)
            .build());
    public static final CardDefinition STRAY = configured(CardDefinition.builder("stray", CardType.CREATURE)
            .cost(new CardCost(2, 1, 0))
            .stats(1, 3)
            .tribes(Tribe.FROZEN)
            .sigils(Sigil.CURSE)
            .rarity(CardRarity.UNCOMMON)
            .build());
    public static final CardDefinition ENDERMAN = configured(CardDefinition.builder("enderman", CardType.CREATURE)
            .cost(new CardCost(2, 1, 0))
            .stats(1, 3)
            .tribes(Tribe.END)
            .sigils(Sigil.BLINK)
            .rarity(CardRarity.RARE)
            .build());
    public static final CardDefinition EVOKER = configured(CardDefinition.builder("evoker", CardType.CREATURE)
            .cost(new CardCost(3, 1, 0))
            .stats(2, 4)
            .tribes(Tribe.VILLAGE_RAID)
            .sigils(Sigil.COMMAND)
            .rarity(CardRarity.RARE)
            .build());
    /**
     * Like the other token cards here, VEX has no cost call, so its fallback cost is whatever the
     * builder leaves.
     */
    public static final CardDefinition VEX = configured(CardDefinition.builder("vex", CardType.CREATURE)
            .stats(0, 1)
            .tribes(Tribe.VILLAGE_RAID)
            .sigils(Sigil.FLYING, Sigil.TOKEN)
            .rarity(CardRarity.UNCOMMON)
            .build());
    public static final CardDefinition MAGMA_CUBE = configured(CardDefinition.builder("magma_cube", CardType.CREATURE)
            .cost(new CardCost(2, 1, 0))
            .stats(2, 2)
            .tribes(Tribe.NETHER_FORTRESS)
            .sigils(Sigil.SPLIT, Sigil.BURNING)
            .rarity(CardRarity.UNCOMMON)
            .build());
    /**
     * Declared beside MAGMA_CUBE but registered after ENDER_DRAGON, so its position in all()
     * differs from its position in this file.
     */
    public static final CardDefinition MAGMA_CUBELET = configured(CardDefinition.builder("magma_cubelet", CardType.CREATURE)
            .stats(1, 1)
            .tribes(Tribe.NETHER_FORTRESS)
            .sigils(Sigil.TOKEN)
            .build());
    public static final CardDefinition IRON_GOLEM = configured(CardDefinition.builder("iron_golem", CardType.CREATURE)
            .cost(new CardCost(3, 1, 0))
            .stats(3, 6)
            .tribes(Tribe.VILLAGE_DEFENSE)
            .sigils(Sigil.GUARDIAN)
            .rarity(CardRarity.RARE)
            .build());
    public static final CardDefinition RAVAGER = configured(CardDefinition.builder("ravager", CardType.CREATURE)
            .cost(new CardCost(3, 2, 0))
            .stats(4, 5)
            .tribes(Tribe.VILLAGE_RAID)
            .rarity(CardRarity.RARE)
            .build());
    public static final CardDefinition WARDEN = configured(CardDefinition.builder("warden", CardType.CREATURE)
            .cost(new CardCost(4, 3, 0))
            .stats(6, 10)
            .tribes(Tribe.ANCIENT_CITY)
            .rarity(CardRarity.BOSS)
            .build());
    /**
     * Multi-tribe example: a config entry for "wither" with no usable tribe names keeps both CRYPT
     * and NETHER_FORTRESS from here. An entry without a sigils array drops FLYING and WITHER,
     * because sigils have no fallback in override.
     */
    public static final CardDefinition WITHER = configured(CardDefinition.builder("wither", CardType.CREATURE)
            .cost(new CardCost(4, 3, 0))
            .stats(4, 22)
            .tribes(Tribe.CRYPT, Tribe.NETHER_FORTRESS)
            .sigils(Sigil.FLYING, Sigil.WITHER)
            .rarity(CardRarity.BOSS)
            .build());
    public static final CardDefinition PIG = configured(CardDefinition.builder("pig", CardType.CREATURE)
            .cost(new CardCost(1, 0, 0))
            .stats(1, 3)
            .tribes(Tribe.PLAINS)
            .build());
    public static final CardDefinition SHEEP = configured(CardDefinition.builder("sheep", CardType.CREATURE)
            .cost(new CardCost(1, 0, 0))
            .stats(1, 2)
            .tribes(Tribe.PLAINS)
            .build());
    public static final CardDefinition COW = configured(CardDefinition.builder("cow", CardType.CREATURE)
            .cost(new CardCost(2, 0, 0))
            .stats(2, 3)
            .tribes(Tribe.PLAINS)
            .build());
    public static final CardDefinition BEE = configured(CardDefinition.builder("bee", CardType.CREATURE)
            .cost(new CardCost(1, 0, 0))
            .stats(1, 1)
            .tribes(Tribe.PLAINS)
            .sigils(Sigil.POISON)
            .build());
    /**
     * WOLF belongs to both PLAINS and FROZEN. A config tribes array containing at least one valid
     * name replaces both rather than adding to them.
     */
    public static final CardDefinition WOLF = configured(CardDefinition.builder("wolf", CardType.CREATURE)
            .cost(new CardCost(2, 0, 0))
            .stats(2, 2)
            .tribes(Tribe.PLAINS, Tribe.FROZEN)
            .sigils(Sigil.PACK_TACTICS)
            .build());
    public static final CardDefinition ZOMBIE_VILLAGER = configured(CardDefinition.builder("zombie_villager", CardType.CREATURE)
            .cost(new CardCost(2, 0, 0))
            .stats(1, 2)
            .tribes(Tribe.PLAINS, Tribe.CRYPT)
            .build());
    public static final CardDefinition BAT = configured(CardDefinition.builder("bat", CardType.CREATURE)
            .stats(1, 1)
            .tribes(Tribe.CRYPT, Tribe.CAVE, Tribe.ANCIENT_CITY)
            .sigils(Sigil.FLYING)
            .build());
    public static final CardDefinition SILVERFISH = configured(CardDefinition.builder("silverfish", CardType.CREATURE)
            .cost(new CardCost(1, 0, 0))
            .stats(1, 1)
            .tribes(Tribe.CRYPT, Tribe.CAVE, Tribe.ANCIENT_CITY)
            .sigils(Sigil.INFEST)
            .build());
    public static final CardDefinition SILVERFISH_LARVA = configured(CardDefinition.builder("silverfish_larva", CardType.CREATURE)
            .stats(0, 1)
            .tribes(Tribe.CRYPT, Tribe.CAVE, Tribe.ANCIENT_CITY)
            .sigils(Sigil.TOKEN)
            .build());
    public static final CardDefinition FROG = configured(CardDefinition.builder("frog", CardType.CREATURE)
            .cost(new CardCost(2, 0, 0))
            .stats(1, 3)
            .tribes(Tribe.SWAMP)
            .sigils(Sigil.MIRE)
            .build());
    public static final CardDefinition TADPOLE = configured(CardDefinition.builder("tadpole", CardType.CREATURE)
            .stats(0, 1)
            .tribes(Tribe.SWAMP)
            .sigils(Sigil.GROWTH)
            .build());
    public static final CardDefinition RABBIT = configured(CardDefinition.builder("rabbit", CardType.CREATURE)
            .stats(1, 1)
            .tribes(Tribe.DESERT, Tribe.FROZEN)
            .build());
    /**
     * CAMEL shows two sigils on one card. Any config "sigils" array for "camel" replaces this pair
     * wholesale.
     */
    public static final CardDefinition CAMEL = configured(CardDefinition.builder("camel", CardType.CREATURE)
            .cost(new CardCost(2, 0, 0))
            .stats(1, 4)
            .tribes(Tribe.DESERT)
            .sigils(Sigil.GUARDIAN, Sigil.ARMOR)
            .rarity(CardRarity.UNCOMMON)
            .build());
    public static final CardDefinition COD = configured(CardDefinition.builder("cod", CardType.CREATURE)
            .stats(1, 1)
            .tribes(Tribe.OCEAN_RUINS)
            .build());
    public static final CardDefinition SALMON = configured(CardDefinition.builder("salmon", CardType.CREATURE)
            .cost(new CardCost(1, 0, 0))
            .stats(1, 2)
            .tribes(Tribe.OCEAN_RUINS)
            .build());
    public static final CardDefinition PUFFERFISH = configured(CardDefinition.builder("pufferfish", CardType.CREATURE)
            .cost(new CardCost(1, 0, 0))
            .stats(0, 2)
            .tribes(Tribe.OCEAN_RUINS)
            .sigils(Sigil.POISON)
            .build());
    public static final CardDefinition TURTLE = configured(CardDefinition.builder("turtle", CardType.CREATURE)
            .cost(new CardCost(1, 0, 0))
            .stats(0, 4)
            .tribes(Tribe.OCEAN_RUINS)
            .sigils(Sigil.GUARDIAN, Sigil.REACH)
            .build());
    public static final CardDefinition GUARDIAN = configured(CardDefinition.builder("guardian", CardType.CREATURE)
            .cost(new CardCost(2, 1, 0))
            .stats(3, 4)
            .tribes(Tribe.OCEAN_RUINS)
            .sigils(Sigil.BURNING)
            .rarity(CardRarity.UNCOMMON)
            .build());
    public static final CardDefinition ZOMBIFIED_PIGLIN = configured(CardDefinition.builder("zombified_piglin", CardType.CREATURE)
            .cost(new CardCost(2, 0, 0))
            .stats(1, 2)
            .tribes(Tribe.NETHER_FORTRESS)
            .sigils(Sigil.BURNING)
            .build());
    public static final CardDefinition GHAST = configured(CardDefinition.builder("ghast", CardType.CREATURE)
            .cost(new CardCost(3, 1, 0))
            .stats(3, 3)
            .tribes(Tribe.NETHER_FORTRESS)
            .sigils(Sigil.FLYING, Sigil.BURNING)
            .rarity(CardRarity.BOSS)
            .build());
    public static final CardDefinition STRIDER = configured(CardDefinition.builder("strider", CardType.CREATURE)
            .cost(new CardCost(2, 0, 0))
            .stats(1, 2)
            .tribes(Tribe.NETHER_FORTRESS)
            .sigils(Sigil.BURNING)
            .build());
    public static final CardDefinition ENDERMITE = configured(CardDefinition.builder("endermite", CardType.CREATURE)
            .cost(new CardCost(1, 0, 0))
            .stats(1, 1)
            .tribes(Tribe.END)
            .sigils(Sigil.INSTABILITY)
            .build());
    public static final CardDefinition SHULKER = configured(CardDefinition.builder("shulker", CardType.CREATURE)
            .cost(new CardCost(2, 1, 0))
            .stats(1, 2)
            .tribes(Tribe.END)
            .sigils(Sigil.GUARDIAN, Sigil.VOID_LOCK)
            .rarity(CardRarity.UNCOMMON)
            .build());
    /**
     * Uses CardType.BLOCK rather than CREATURE. A config "type" of "creature" would normalize to
     * CREATURE and replace it, while an unknown type string keeps BLOCK.
     */
    public static final CardDefinition END_CRYSTAL = configured(CardDefinition.builder("end_crystal", CardType.BLOCK)
            .stats(0, 3)
            .tribes(Tribe.END)
            .rarity(CardRarity.BOSS)
            .build());
    public static final CardDefinition ENDER_DRAGON = configured(CardDefinition.builder("ender_dragon", CardType.CREATURE)
            .cost(new CardCost(4, 3, 0))
            .stats(5, 26)
            .tribes(Tribe.END)
            .sigils(Sigil.FLYING)
            .rarity(CardRarity.BOSS)
            .build());
    /**
     * Item constants set no stats or tribes. Whatever the builder leaves for attack, health and
     * tribes becomes the fallback that the config keys fall back on.
     */
    public static final CardDefinition BREAD = configured(CardDefinition.builder("bread", CardType.ITEM)
            .cost(new CardCost(1, 0, 0))
            .build());
    public static final CardDefinition TNT = configured(CardDefinition.builder("tnt", CardType.ITEM)
            .cost(new CardCost(2, 0, 0))
            .rarity(CardRarity.UNCOMMON)
            .build());
    /**
     * FIREBALL_BLOCK is the only item here with no cost call, so its fallback cost also comes from
     * the builder.
     */
    public static final CardDefinition FIREBALL_BLOCK = configured(CardDefinition.builder("fireball_block", CardType.ITEM)
            .rarity(CardRarity.UNCOMMON)
            .build());
    public static final CardDefinition WOOL = configured(CardDefinition.builder("wool", CardType.ITEM)
            .cost(new CardCost(1, 0, 0))
            .rarity(CardRarity.UNCOMMON)
            .build());
    /**
     * Declared after every constant because static initializers run in textual order. Until this
     * line runs CARDS is still null, so the constants cannot register themselves and the static
     * block below does it instead. LinkedHashMap keeps the insertion order for all().
     */
    private static final Map<String, CardDefinition> CARDS = new LinkedHashMap<>();

    static {
        // The order of these calls fixes the iteration order of all(). Calling register again with
        // an existing id would overwrite the value but keep the first insertion position.
        register(CHICKEN);
        register(ZOMBIE);
        register(SKELETON);
        register(CREEPER);
        register(SLIME);
        register(SLIMELET);
        register(SPIDER);
        register(HUSK);
        register(DROWNED);
        register(CAVE_SPIDER);
        register(WITCH);
        register(BLAZE);
        register(PILLAGER);
        register(VINDICATOR);
        register(WITHER_SKELETON);
        register(STRAY);
        register(ENDERMAN);
        register(EVOKER);
        register(VEX);
        register(MAGMA_CUBE);
        register(IRON_GOLEM);
        register(RAVAGER);
        register(WARDEN);
        register(WITHER);
        register(PIG);
        register(SHEEP);
        register(COW);
        register(BEE);
        register(WOLF);
        register(ZOMBIE_VILLAGER);
        register(BAT);
        register(SILVERFISH);
        register(SILVERFISH_LARVA);
        register(FROG);
        register(TADPOLE);
        register(RABBIT);
        register(CAMEL);
        register(COD);
        register(SALMON);
        register(PUFFERFISH);
        register(TURTLE);
        register(GUARDIAN);
        register(ZOMBIFIED_PIGLIN);
        register(GHAST);
        register(STRIDER);
        register(ENDERMITE);
        register(SHULKER);
        register(END_CRYSTAL);
        register(ENDER_DRAGON);
        register(MAGMA_CUBELET);
        register(BREAD);
        register(TNT);
        register(FIREBALL_BLOCK);
        register(WOOL);
    }

    /**
     * Private so the class is used only through its static members.
     */
    private BuiltinCards() {
    }

    /**
     * Looks up the exact, case-sensitive id string given to the builder, for example
     * "cave_spider". An unknown id, or null (which LinkedHashMap accepts as a key), yields
     * Optional.empty().
     */
    public static Optional<CardDefinition> find(String id) {
        return Optional.ofNullable(CARDS.get(id));
    }

    /**
     * Returns the map's values view rather than a copy, iterating in registration order.
     * Registration finishes during class initialization, so every card is present before any
     * caller reaches this method.
     */
    public static Collection<CardDefinition> all() {
        return CARDS.values();
    }

    /**
     * The argument is returned unchanged when no valid config entry matches its id. Any rebuilt
     * definition keeps the argument's id and display-name key, so register keys it by the builder
     * id.
     */
    private static CardDefinition configured(CardDefinition fallback) {
        return CardConfigLoader.override(fallback);
    }

    /**
     * Keys by card.id(). override never changes the id, so the key always matches the id passed to
     * builder.
     */
    private static void register(CardDefinition card) {
        CARDS.put(card.id(), card);
    }
}
