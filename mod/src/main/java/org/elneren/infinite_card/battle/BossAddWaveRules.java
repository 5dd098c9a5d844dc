/*
 * Holds a static table of per-boss add-spawn schedules, filled once in the static initializer and
 * read through forBoss. Each entry sets the first boss turn that may spawn an add, the spacing
 * between spawn turns, how many adds may be alive at once, and the cards adds come from.
 * shouldSpawn turns a boss-turn count and a live-add count supplied by the caller into a yes or
 * no, and addPool lists the candidate cards.
 */
package org.elneren.infinite_card.battle;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;

public final class BossAddWaveRules {
    /**
     * An EnumMap, so all() returns rules in BossKind declaration order.
     */
    private static final Map<BossKind, BossAddWaveRules> RULES = new EnumMap<>(BossKind.class);

    private final BossKind boss;
    private final int firstBossTurn;
    private final int intervalTurns;
    private final int maxActiveAdds;
    private final List<CardDefinition> addPool;

    static {
        register(new BossAddWaveRules(BossKind.GHAST, 3, 3, 1,
            List.of(BuiltinCards.ZOMBIFIED_PIGLIN, BuiltinCards.STRIDER, BuiltinCards.BLAZE)));
        register(new BossAddWaveRules(BossKind.WARDEN, 3, 3, 1,
            List.of(BuiltinCards.BAT, BuiltinCards.SILVERFISH, BuiltinCards.CREEPER)));
        register(new BossAddWaveRules(BossKind.WITHER, 3, 3, 1,
            List.of(BuiltinCards.WITHER_SKELETON, BuiltinCards.SKELETON, BuiltinCards.BAT)));
        // Allows two live adds. ENDERMITE and ENDERMAN each appear twice, and duplicates stay as
        // separate list entries.
        register(new BossAddWaveRules(BossKind.ENDER_DRAGON, 3, 3, 2,
            List.of(BuiltinCards.ENDERMITE, BuiltinCards.ENDERMITE, BuiltinCards.ENDERMAN, BuiltinCards.SHULKER, BuiltinCards.ENDERMAN)));
    }

    /**
     * The first turn and interval are raised to at least 1 and the cap to at least 0. A positive
     * cap with an empty pool is rejected. List.copyOf also rejects null cards.
     */
    private BossAddWaveRules(BossKind boss, int firstBossTurn, int intervalTurns, int maxActiveAdds, List<CardDefinition> addPool) {
        this.boss = boss;
        this.firstBossTurn = Math.max(1, firstBossTurn);
        this.intervalTurns = Math.max(1, intervalTurns);
        this.maxActiveAdds = Math.max(0, maxActiveAdds);
        this.addPool = List.copyOf(addPool);
        if (this.maxActiveAdds > 0 && this.addPool.isEmpty()) {
            throw new IllegalArgumentException("Boss add pool cannot be empty when max adds is positive.");
        }
    }

    /**
     * Throws for a boss with no registered rules; the static initializer registers all four
     * BossKind constants.
     */
    public static BossAddWaveRules forBoss(BossKind boss) {
        BossAddWaveRules rules = RULES.get(boss);
        if (rules == null) {
            throw new IllegalArgumentException("No add wave rules for boss " + boss);
        }
        return rules;
    }

    public static List<BossAddWaveRules> all() {
        return List.copyOf(RULES.values());
    }

    public BossKind boss() {
        return boss;
    }

    public int maxActiveAdds() {
        return maxActiveAdds;
    }

    public List<CardDefinition> addPool() {
        return addPool;
    }

    /**
     * With first turn 3 and interval 3, turns 3, 6 and 9 spawn while below the cap. Turns 1, 2 and
     * 4 do not, and no turn spawns once activeAdds reaches maxActiveAdds.
     */
    public boolean shouldSpawn(int bossTurn, int activeAdds) {
        if (maxActiveAdds <= 0 || activeAdds >= maxActiveAdds || bossTurn < firstBossTurn) {
            return false;
        }
        return (bossTurn - firstBossTurn) % intervalTurns == 0;
    }

    private static void register(BossAddWaveRules rules) {
        RULES.put(rules.boss(), rules);
    }
}
