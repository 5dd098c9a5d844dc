/*
 * Maps each sigil to a fixed set of categories, filled once by the static block when the class
 * loads; register is private and called only there, so the table doesn't change afterwards.
 * Lookups either test one category or return an unmodifiable copy of a sigil's set, so callers
 * can't alter the table. A sigil with no entry behaves as having no categories. Every sigil except
 * TOKEN carries exactly one of PVP_ALLOWED or PVE_ONLY.
 */
package org.elneren.infinite_card.card;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Set;

public final class SigilRegistry {
    /**
     * Keyed by sigil; register overwrites, so a sigil registered twice keeps only its last set.
     */
    private static final EnumMap<Sigil, EnumSet<SigilCategory>> CATEGORIES = new EnumMap<>(Sigil.class);

    static {
        register(Sigil.FLYING, SigilCategory.MOBILITY, SigilCategory.PVP_ALLOWED);
        register(Sigil.REACH, SigilCategory.DEFENSE, SigilCategory.PVP_ALLOWED);
        register(Sigil.GUARDIAN, SigilCategory.DEFENSE, SigilCategory.BOARD_CONTROL, SigilCategory.PVP_ALLOWED);
        register(Sigil.PACK_TACTICS, SigilCategory.ATTACK_BOOST, SigilCategory.PVP_ALLOWED);
        register(Sigil.FOCUS_FIRE, SigilCategory.ATTACK_BOOST, SigilCategory.PVP_ALLOWED);
        register(Sigil.COMMAND, SigilCategory.SUMMON, SigilCategory.PVE_ONLY);
        register(Sigil.BLINK, SigilCategory.MOBILITY, SigilCategory.PVP_ALLOWED);
        register(Sigil.VOID_LOCK, SigilCategory.BOARD_CONTROL, SigilCategory.PVP_ALLOWED);
        register(Sigil.INSTABILITY, SigilCategory.MOBILITY, SigilCategory.PVP_ALLOWED);
        register(Sigil.EXPLODE_ON_DEATH, SigilCategory.DEATH_TRIGGER, SigilCategory.PVP_ALLOWED);
        register(Sigil.POISON, SigilCategory.ATTACK_STATUS, SigilCategory.PVP_ALLOWED);
        register(Sigil.WITHER, SigilCategory.ATTACK_STATUS, SigilCategory.PVP_ALLOWED);
        register(Sigil.BURNING, SigilCategory.ATTACK_STATUS, SigilCategory.PVP_ALLOWED);
        register(Sigil.CURSE, SigilCategory.ATTACK_STATUS, SigilCategory.PVP_ALLOWED);
        register(Sigil.MIRE, SigilCategory.ATTACK_STATUS, SigilCategory.BOARD_CONTROL, SigilCategory.PVP_ALLOWED);
        register(Sigil.RESOURCE_ON_DEATH, SigilCategory.DEATH_TRIGGER, SigilCategory.ECONOMY, SigilCategory.PVP_ALLOWED);
        register(Sigil.WEB_ON_DEATH, SigilCategory.DEATH_TRIGGER, SigilCategory.BOARD_CONTROL, SigilCategory.PVP_ALLOWED);
        register(Sigil.SPLIT, SigilCategory.DEATH_TRIGGER, SigilCategory.PVP_ALLOWED);
        register(Sigil.INFEST, SigilCategory.DEATH_TRIGGER, SigilCategory.PVP_ALLOWED);
        register(Sigil.GROWTH, SigilCategory.SCALING, SigilCategory.PVP_ALLOWED);
        register(Sigil.ARMOR, SigilCategory.DEFENSE, SigilCategory.PVP_ALLOWED);
        register(Sigil.THORNS, SigilCategory.DEFENSE, SigilCategory.PVP_ALLOWED);
        // TOKEN is the only sigil registered with neither PVP_ALLOWED nor PVE_ONLY.
        register(Sigil.TOKEN, SigilCategory.TOKEN);
        register(Sigil.SILENT, SigilCategory.BOSS_ITEM, SigilCategory.PVE_ONLY);
        register(Sigil.FIREBALL_BLOCK, SigilCategory.BOSS_ITEM, SigilCategory.PVE_ONLY);
    }

    private SigilRegistry() {
    }

    public static boolean hasCategory(Sigil sigil, SigilCategory category) {
        return CATEGORIES.getOrDefault(sigil, EnumSet.noneOf(SigilCategory.class)).contains(category);
    }

    public static Set<SigilCategory> categories(Sigil sigil) {
        // Set.copyOf gives an unmodifiable set, so the stored EnumSet can't be changed through it;
        // its iteration order is not enum order.
        return Set.copyOf(CATEGORIES.getOrDefault(sigil, EnumSet.noneOf(SigilCategory.class)));
    }

    /**
     * The first category is a separate parameter so each registration has at least one; EnumSet.of
     * folds repeated categories together.
     */
    private static void register(Sigil sigil, SigilCategory first, SigilCategory... rest) {
        CATEGORIES.put(sigil, EnumSet.of(first, rest));
    }
}
