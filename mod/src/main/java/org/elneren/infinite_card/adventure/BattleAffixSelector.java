/*
 * Chooses a battle affix for a map node deterministically from the run seed, node id and depth.
 * Non-combat and boss nodes get none, plain battles must first pass a percent check based on
 * difficulty and depth, and elites always go on to a theme-weighted draw among horde,
 * reinforcements and rich vein.
 */
package org.elneren.infinite_card.adventure;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.elneren.infinite_card.battle.BattleAffix;
import org.elneren.infinite_card.settings.RunDifficulty;

public final class BattleAffixSelector {
    private BattleAffixSelector() {
    }

    public static BattleAffix select(long runSeed, int nodeId, AdventureNodeType type, int depth, BattleTheme theme, RunDifficulty difficulty) {
        if (type == AdventureNodeType.BOSS || type == AdventureNodeType.START || type == AdventureNodeType.EVENT || type == AdventureNodeType.REST) {
            return BattleAffix.NONE;
        }

        // The same seed, node id and depth always give the same affix; nodeId + 1 keeps node 0
        // from dropping the multiplier term, and depth is shifted into the high 32 bits.
        Random random = new Random(runSeed ^ (184489957L * (nodeId + 1L)) ^ ((long) depth << 32));
        int chance = baseChance(type, difficulty, depth);
        // Only BATTLE nodes roll against the chance, so ELITE's 100 is never compared and elites
        // skip this nextInt call entirely.
        if (type == AdventureNodeType.BATTLE && random.nextInt(100) >= chance) {
            return BattleAffix.NONE;
        }

        List<WeightedAffix> candidates = candidates(theme);
        int total = candidates.stream().mapToInt(WeightedAffix::weight).sum();
        // Walks the cumulative weights: for CAVE they are HORDE 3, REINFORCEMENTS 1, RICH_VEIN 3,
        // total 7, so rolls 0-2 give HORDE, 3 gives REINFORCEMENTS and 4-6 give RICH_VEIN.
        int roll = random.nextInt(total);
        for (WeightedAffix candidate : candidates) {
            roll -= candidate.weight();
            if (roll < 0) {
                return candidate.affix();
            }
        }
        return BattleAffix.NONE;
    }

    private static int baseChance(AdventureNodeType type, RunDifficulty difficulty, int depth) {
        if (type == AdventureNodeType.ELITE) {
            return 100;
        }
        int chance = switch (difficulty) {
            case NEWCOMER -> 25;
            case INTERN -> 35;
            case VETERAN -> 55;
        };
        // Shallow nodes are eased and deep ones hardened, then the result is clamped to 0-90, e.g.
        // VETERAN at depth 7 gives 55 + 10 = 65 and NEWCOMER at depth 1 gives 25 - 15 = 10.
        if (depth <= 2) {
            chance -= 15;
        } else if (depth >= 6) {
            chance += 10;
        }
        return Math.max(0, Math.min(90, chance));
    }

    private static List<WeightedAffix> candidates(BattleTheme theme) {
        List<WeightedAffix> result = new ArrayList<>();
        add(result, BattleAffix.HORDE, switch (theme) {
            case PLAINS, CRYPT, CAVE, VILLAGE_RAID -> 3;
            case SWAMP, ANCIENT_CITY -> 1;
            default -> 0;
        });
        add(result, BattleAffix.REINFORCEMENTS, switch (theme) {
            case PLAINS, VILLAGE_RAID, NETHER_FORTRESS, DESERT_TEMPLE -> 3;
            case CRYPT, CAVE -> 1;
            default -> 0;
        });
        add(result, BattleAffix.RICH_VEIN, switch (theme) {
            case CAVE, NETHER_FORTRESS, OCEAN_RUINS -> 3;
            case ANCIENT_CITY, END -> 1;
            default -> 0;
        });
        // Guarantees a positive total weight, so nextInt(total) in select is never given zero.
        if (result.isEmpty()) {
            result.add(new WeightedAffix(BattleAffix.HORDE, 1));
        }
        return result;
    }

    private static void add(List<WeightedAffix> result, BattleAffix affix, int weight) {
        if (weight > 0) {
            result.add(new WeightedAffix(affix, weight));
        }
    }

    private record WeightedAffix(BattleAffix affix, int weight) {
    }
}
