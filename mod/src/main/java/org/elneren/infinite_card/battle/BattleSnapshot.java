/*
 * Turns a BattleState into a record of plain values and small view records that can be shown to
 * the player or sent elsewhere. The from method reads each accessor once, turns hand and reward
 * cards into CardViews, walks every lane of the board for both sides to build UnitViews with empty
 * placeholders where no unit stands, converts both intent lists, and keeps only the last twelve
 * log lines. Status icons for a unit come from its burning, status-effect, web and curse state.
 * Each list in the snapshot is built fresh, so later changes to the battle do not show up in a
 * snapshot already taken.
 */
package org.elneren.infinite_card.battle;

import java.util.ArrayList;
import java.util.List;

import org.elneren.infinite_card.card.CardDefinition;

public record BattleSnapshot(
        BattlePhase phase,
        BattleOutcome outcome,
        Owner turnOwner,
        int turnNumber,
        int materials,
        int maxMaterials,
        int sacrifices,
        int pressure,
        boolean needsDraw,
        boolean debugMode,
        BattleAffix affix,
        boolean ghastBossBattle,
        boolean ghastBossActive,
        int ghastBossHealth,
        int ghastBossMaxHealth,
        int bossPlayerHealth,
        int bossPlayerMaxHealth,
        int ghastFireballLane,
        boolean wardenBossBattle,
        boolean wardenBossActive,
        int wardenBossHealth,
        int wardenBossMaxHealth,
        int wardenSonicLane,
        boolean witherBossBattle,
        boolean witherBossActive,
        int witherBossHealth,
        int witherBossMaxHealth,
        int witherSkullLane,
        boolean enderDragonBossBattle,
        boolean enderDragonBossActive,
        int enderDragonBossHealth,
        int enderDragonBossMaxHealth,
        int dragonDiveLane,
        int dragonSweepStartLane,
        BossMechanicView bossMechanic,
        List<Integer> silentLanes,
        int deckSize,
        int sideDeckSize,
        int discardSize,
        List<CardView> hand,
        List<UnitView> playerBoard,
        List<UnitView> enemyBoard,
        List<IntentView> enemyIncoming,
        List<IntentView> enemyQueue,
        List<CardView> rewards,
        List<String> recentLog) {
    /**
     * Record components are positional, so the argument order here must match the component order
     * above; adding a field means inserting its accessor at the same position. The deck, side deck
     * and discard are reduced to their sizes only.
     */
    public static BattleSnapshot from(BattleState battle) {
        return new BattleSnapshot(
                battle.phase(),
                battle.outcome(),
                battle.turnOwner(),
                battle.turnNumber(),
                battle.playerMaterials(),
                battle.playerMaxMaterials(),
                battle.playerSacrifices(),
                battle.pressure(),
                battle.playerNeedsDraw(),
                battle.debugMode(),
                battle.affix(),
                battle.ghastBossBattle(),
                battle.ghastBossActive(),
                battle.ghastBossHealth(),
                battle.ghastBossMaxHealth(),
                battle.bossPlayerHealth(),
                battle.bossPlayerMaxHealth(),
                battle.ghastFireballLane(),
                battle.wardenBossBattle(),
                battle.wardenBossActive(),
                battle.wardenBossHealth(),
                battle.wardenBossMaxHealth(),
                battle.wardenSonicLane(),
                battle.witherBossBattle(),
                battle.witherBossActive(),
                battle.witherBossHealth(),
                battle.witherBossMaxHealth(),
                battle.witherSkullLane(),
                battle.enderDragonBossBattle(),
                battle.enderDragonBossActive(),
                battle.enderDragonBossHealth(),
                battle.enderDragonBossMaxHealth(),
                battle.dragonDiveLane(),
                battle.dragonSweepStartLane(),
                battle.bossMechanicView(),
                silentLanes(battle),
                battle.playerDeck().size(),
                battle.playerSideDeck().size(),
                battle.playerDiscard().size(),
                cards(battle.playerHand()),
                units(battle, Owner.PLAYER),
                units(battle, Owner.ENEMY),
                intents(battle.enemyIncoming()),
                intents(battle.enemyIntents()),
                cards(battle.rewardChoices()),
                recentLog(battle, 12));
    }

    private static List<CardView> cards(List<CardDefinition> cards) {
        List<CardView> result = new ArrayList<>();
        for (CardDefinition card : cards) {
            result.add(CardView.from(card));
        }
        return result;
    }

    /**
     * Produces exactly one entry per lane, from 0 to lanes minus 1, so the list index equals the
     * lane number even where the lane is empty.
     */
    private static List<UnitView> units(BattleState battle, Owner owner) {
        List<UnitView> result = new ArrayList<>();
        for (int lane = 0; lane < battle.board().lanes(); lane++) {
            BoardUnit unit = battle.board().get(owner, lane).orElse(null);
            result.add(unit == null ? UnitView.empty(lane) : UnitView.from(unit, battle.board()));
        }
        return result;
    }

    private static List<IntentView> intents(List<EnemyIntent> intents) {
        List<IntentView> result = new ArrayList<>();
        for (EnemyIntent intent : intents) {
            result.add(IntentView.from(intent));
        }
        return result;
    }

    private static List<String> recentLog(BattleState battle, int limit) {
        int start = Math.max(0, battle.log().size() - limit);
        return List.copyOf(battle.log().subList(start, battle.log().size()));
    }

    /**
     * Lists the indexes of silent lanes in ascending order; an empty list means no lane is silent.
     */
    private static List<Integer> silentLanes(BattleState battle) {
        List<Integer> result = new ArrayList<>();
        for (int lane = 0; lane < battle.board().lanes(); lane++) {
            if (battle.isSilentLane(lane)) {
                result.add(lane);
            }
        }
        return result;
    }

    /**
     * Splits the card's cost into its materials and sacrifices parts.
     */
    public record CardView(String id, int materials, int sacrifices, int attack, int health) {
        public static CardView from(CardDefinition card) {
            return new CardView(card.id(), card.cost().materials(), card.cost().sacrifices(), card.attack(),
                    card.health());
        }
    }

    public record UnitView(
            int lane,
            String cardId,
            int attack,
            int health,
            int maxHealth,
            boolean empty,
            List<String> sigils,
            List<StatusIconView> statuses) {
        /**
         * Placeholder for a lane with no unit: blank id, zero stats and the empty flag set, so
         * readers should check the flag rather than the stats.
         */
        public static UnitView empty(int lane) {
            return new UnitView(lane, "", 0, 0, 0, true, List.of(), List.of());
        }

        public static UnitView from(BoardUnit unit, Board board) {
            // Attack goes through effectiveAttack with the board, so board-dependent changes are
            // included, while health and max health are the unit's raw values.
            return new UnitView(unit.lane(), unit.card().id(), unit.effectiveAttack(board), unit.health(),
                    unit.maxHealth(), false, activeTraits(unit), activeStatuses(unit));
        }
    }

    private static List<String> activeTraits(BoardUnit unit) {
        List<String> traits = new ArrayList<>();
        // Sigils are turned into their enum constant names.
        traits.addAll(unit.sigils().stream().map(Enum::name).toList());
        return traits;
    }

    /**
     * Icons are added in a fixed order. Poison, wither and mire always carry 1, while burning,
     * webbed and cursed carry their remaining turn or attack count; a unit burning for 2 turns and
     * poisoned gives [burning 2, poison 1].
     */
    public static List<StatusIconView> activeStatuses(BoardUnit unit) {
        List<StatusIconView> statuses = new ArrayList<>();
        if (unit.isBurning())
            statuses.add(new StatusIconView("burning", unit.burningTurns()));
        if (unit.hasStatus(StatusEffect.POISON))
            statuses.add(new StatusIconView("poison", 1));
        if (unit.hasStatus(StatusEffect.WITHER))
            statuses.add(new StatusIconView("wither", 1));
        if (unit.hasStatus(StatusEffect.MIRE))
            statuses.add(new StatusIconView("mire", 1));
        if (unit.isWebbed())
            statuses.add(new StatusIconView("webbed", unit.webbedTurns()));
        if (unit.isCursed())
            statuses.add(new StatusIconView("cursed", unit.cursedAttacks()));
        return statuses;
    }

    public record StatusIconView(String id, int amount) {
    }

    /**
     * Turn, lane and card are copied from the enemy intent, with the card reduced to a CardView.
     */
    public record IntentView(int turn, int lane, CardView card) {
        public static IntentView from(EnemyIntent intent) {
            return new IntentView(intent.turn(), intent.lane(), CardView.from(intent.card()));
        }
    }
}
