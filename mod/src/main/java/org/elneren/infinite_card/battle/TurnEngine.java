/*
 * Runs a lane-based card battle on a BattleState, which holds all the battle's data; the engine
 * itself keeps only a CombatResolver. A battle begins with startBattle, which shuffles the player
 * deck, fills the side deck, plans enemy intents, shows the first incoming enemies, draws the
 * opening hand and starts turn one. During the MAIN_ACTION phase the player may choose one draw,
 * play creatures or blocks into lanes, sacrifice units, or use items. endPlayerTurn then resolves
 * player attacks and chains into runEnemyTurn, which deploys incoming enemies, runs enemy attacks
 * and any boss actions, refills the incoming queue and starts the next player turn. A non-boss
 * victory opens a REWARD phase that chooseReward closes.
 */
package org.elneren.infinite_card.battle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardType;
import org.elneren.infinite_card.card.Sigil;

public final class TurnEngine {
    /**
     * Number of cards drawn from the top of the shuffled deck before the first turn; these draws
     * do not use up the per-turn draw choice.
     */
    private static final int OPENING_HAND_SIZE = 4;
    /**
     * Incoming-queue size given to the default planner; the planner raises values below 1 to 1,
     * and the enemy wave sizes are built from it as well.
     */
    private static final int INCOMING_SIZE = 2;

    /**
     * The engine's only field; every method reads and writes the BattleState passed in, and this
     * resolver settles attacks and deaths.
     */
    private final CombatResolver combatResolver;

    public TurnEngine(CombatResolver combatResolver) {
        this.combatResolver = combatResolver;
    }

    /**
     * Shortcut that uses the default planner and no affix, by chaining through the planner
     * overload, which supplies BattleAffix.NONE.
     */
    public BattleState startBattle(List<CardDefinition> playerDeck, List<CardDefinition> enemyDeck, long seed) {
        return startBattle(playerDeck, enemyDeck, seed, new DefaultEnemyIntentPlanner(INCOMING_SIZE));
    }

    /**
     * Shortcut for an affixed battle that uses the default planner with INCOMING_SIZE.
     */
    public BattleState startBattle(
            List<CardDefinition> playerDeck,
            List<CardDefinition> enemyDeck,
            long seed,
            BattleAffix affix
    ) {
        return startBattle(playerDeck, enemyDeck, seed, new DefaultEnemyIntentPlanner(INCOMING_SIZE), affix);
    }

    public BattleState startBattle(
            List<CardDefinition> playerDeck,
            List<CardDefinition> enemyDeck,
            long seed,
            EnemyIntentPlanner enemyIntentPlanner
    ) {
        return startBattle(playerDeck, enemyDeck, seed, enemyIntentPlanner, BattleAffix.NONE);
    }

    /**
     * Full setup, done in a fixed order: the affix is stored first because refillEnemyIncoming
     * reads it to apply horde priority. The incoming limit is set before the first refill, because
     * refill loops until the queue reaches that limit. The deck shuffle uses the battle's own
     * random source, which is also used later for lane bags, add waves and rewards, so the order
     * of these steps affects every later random result.
     */
    public BattleState startBattle(
            List<CardDefinition> playerDeck,
            List<CardDefinition> enemyDeck,
            long seed,
            EnemyIntentPlanner enemyIntentPlanner,
            BattleAffix affix
    ) {
        BattleState battle = new BattleState(playerDeck, enemyDeck, seed);
        battle.setAffix(affix);
        Collections.shuffle(battle.playerDeck(), battle.random());
        prepareSideDeck(battle);
        // Must come before refillEnemyIncoming, whose loop stops once the incoming queue reaches
        // this limit.
        battle.setEnemyIncomingLimit(enemyIntentPlanner.incomingSize());
        enemyIntentPlanner.prepareEnemyIntents(battle);
        // Moves the first eligible planned intents into the visible incoming queue, so the player
        // sees them before their first turn.
        refillEnemyIncoming(battle);
        battle.setPhase(BattlePhase.DRAW);
        // drawPlayerCard does not check the phase or the draw flag, so these draws are free; if
        // the deck is short they simply stop adding cards.
        for (int i = 0; i < OPENING_HAND_SIZE; i++) {
            drawPlayerCard(battle);
        }
        battle.addLog("Battle started. Opening hand drawn.");
        // Advances the turn counter and ends in MAIN_ACTION, so the battle is returned ready for
        // player input unless burning has already ended it.
        startPlayerTurn(battle);
        return battle;
    }

    /**
     * Growth runs before burning, so a unit that grows this turn gains max health before it takes
     * the burn. If burning ends the battle (through resolveDeaths or the player's own burn), the
     * method returns before materials grow and before the phase becomes MAIN_ACTION. Boss target
     * lanes are marked here, at the start of the player's turn, and the matching boss actions in
     * runEnemyTurn read them.
     */
    public void startPlayerTurn(BattleState battle) {
        battle.advanceTurn();
        battle.setTurnOwner(Owner.PLAYER);
        tickGrowth(battle);
        tickBurning(battle);
        if (battle.outcome() != BattleOutcome.ONGOING) {
            return;
        }
        battle.growPlayerMaterials();
        // A draw choice is offered only on turns numbered above zero; drawPlayerChoice fails while
        // this flag is false.
        battle.setPlayerNeedsDraw(battle.turnNumber() > 0);
        if (battle.ghastBossActive()) {
            battle.prepareGhastFireballLane();
        }
        if (battle.witherBossActive()) {
            battle.prepareWitherSkullLane();
        }
        if (battle.enderDragonBossActive()) {
            battle.prepareEnderDragonAction();
        }
        battle.setPhase(BattlePhase.MAIN_ACTION);
        battle.addLog("Player turn " + battle.turnNumber()
                + " started. Materials " + battle.playerMaterials() + "/" + battle.playerMaxMaterials() + ".");
    }

    /**
     * Takes index 0 as the top of the deck and does nothing when the deck is empty. It does not
     * touch the draw flag, so it works for the opening hand and for any other free draw.
     */
    public void drawPlayerCard(BattleState battle) {
        if (battle.playerDeck().isEmpty()) {
            return;
        }
        CardDefinition card = battle.playerDeck().remove(0);
        battle.playerHand().add(card);
        battle.addLog("Drew " + card.id() + " from deck.");
    }

    /**
     * Allows one chosen draw per turn. The flag is cleared only after a card is actually taken, so
     * picking an empty source returns a failure and still leaves the other source open. The side
     * deck is filled once in prepareSideDeck and is not refilled in this code.
     */
    public DrawResult drawPlayerChoice(BattleState battle, DrawSource source) {
        if (battle.phase() != BattlePhase.MAIN_ACTION) {
            return DrawResult.failure("Cannot draw outside the main action phase.");
        }
        if (!battle.playerNeedsDraw()) {
            return DrawResult.failure("You have already drawn this turn.");
        }
        // drawFrom returns null for an empty list, which the next check turns into a failure.
        CardDefinition card = switch (source) {
            case DECK -> drawFrom(battle.playerDeck());
            case SIDE -> drawFrom(battle.playerSideDeck());
        };
        if (card == null) {
            return DrawResult.failure("That draw source is empty.");
        }
        battle.playerHand().add(card);
        battle.setPlayerNeedsDraw(false);
        battle.addLog("Chose draw from " + source.name().toLowerCase() + ": " + card.id() + ".");
        return DrawResult.ok(card, source.name().toLowerCase());
    }

    /**
     * All checks run before anything changes, so a failure leaves hand, materials and sacrifices
     * untouched. Debug mode skips both the cost checks and the spending. The card is removed from
     * the hand by index, which is still valid here because no list has changed since the range
     * check. Played cards go to the board, not to the discard pile.
     */
    public PlayCardResult playPlayerCard(BattleState battle, int handIndex, int lane) {
        if (battle.phase() != BattlePhase.MAIN_ACTION) {
            return PlayCardResult.failure("Cannot play cards outside the main action phase.");
        }
        if (handIndex < 0 || handIndex >= battle.playerHand().size()) {
            return PlayCardResult.failure("Hand index out of range.");
        }
        if (battle.board().get(Owner.PLAYER, lane).isPresent()) {
            return PlayCardResult.failure("Lane is already occupied.");
        }
        CardDefinition card = battle.playerHand().get(handIndex);
        if (!card.canEnterBoard()) {
            return PlayCardResult.failure("Only creature and block cards can enter the board in the current engine.");
        }
        // Both resource checks are made before either is spent, so the player is never charged
        // materials for a card that then fails on sacrifices.
        if (!battle.debugMode() && battle.playerMaterials() < card.cost().materials()) {
            return PlayCardResult.failure("Not enough materials.");
        }
        if (!battle.debugMode() && battle.playerSacrifices() < card.cost().sacrifices()) {
            return PlayCardResult.failure("Not enough sacrifices.");
        }
        if (!battle.debugMode()) {
            battle.spendPlayerMaterials(card.cost().materials());
            battle.spendPlayerSacrifices(card.cost().sacrifices());
        }
        battle.playerHand().remove(handIndex);
        battle.board().place(new BoardUnit(card, Owner.PLAYER, lane));
        battle.addLog("Played " + card.id() + " to lane " + lane + ".");
        return PlayCardResult.ok();
    }

    /**
     * Removes the unit from the board outright, without sending it to the discard pile. Every
     * sacrifice is worth exactly one point, whatever the card's cost was.
     */
    public PlayCardResult sacrificePlayerUnit(BattleState battle, int lane) {
        if (battle.phase() != BattlePhase.MAIN_ACTION) {
            return PlayCardResult.failure("Cannot sacrifice outside the main action phase.");
        }
        var unit = battle.board().get(Owner.PLAYER, lane).orElse(null);
        if (unit == null) {
            return PlayCardResult.failure("No player unit in that lane.");
        }
        battle.board().remove(unit);
        battle.addPlayerSacrifices(1);
        battle.addLog("Sacrificed " + unit.card().id() + " from lane " + lane + ".");
        return PlayCardResult.ok();
    }

    /**
     * The effect is applied before any cost is paid. If the effect fails, for example bread with
     * no target, the item stays in hand and no materials or sacrifices are spent. On success the
     * item goes to the discard pile, and deaths are resolved because TNT may have brought units to
     * zero health.
     */
    public CardUseResult usePlayerItem(BattleState battle, int handIndex, Owner targetOwner, int lane) {
        if (battle.phase() != BattlePhase.MAIN_ACTION) {
            return CardUseResult.failure("Cannot use items outside the main action phase.");
        }
        if (handIndex < 0 || handIndex >= battle.playerHand().size()) {
            return CardUseResult.failure("Hand index out of range.");
        }
        CardDefinition card = battle.playerHand().get(handIndex);
        if (card.type() != CardType.ITEM) {
            return CardUseResult.failure("That card is not an item.");
        }
        if (!battle.debugMode() && battle.playerMaterials() < card.cost().materials()) {
            return CardUseResult.failure("Not enough materials.");
        }
        if (!battle.debugMode() && battle.playerSacrifices() < card.cost().sacrifices()) {
            return CardUseResult.failure("Not enough sacrifices.");
        }
        // Costs have already been checked but not spent; spending happens only after the effect
        // succeeds.
        CardUseResult result = applyItemEffect(battle, card, targetOwner, lane);
        if (!result.success()) {
            return result;
        }
        if (!battle.debugMode()) {
            battle.spendPlayerMaterials(card.cost().materials());
            battle.spendPlayerSacrifices(card.cost().sacrifices());
        }
        battle.playerHand().remove(handIndex);
        battle.playerDiscard().add(card);
        battle.addLog("Used " + card.id() + " on " + targetOwner + " lane " + lane + ". " + result.message());
        combatResolver.resolveDeaths(battle);
        return result;
    }

    /**
     * Clears recent events first, so the event list then holds only this turn's end, the player's
     * attacks, the enemy turn and the start of the next turn. If player attacks win the battle,
     * rewards are prepared and the enemy turn is skipped.
     */
    public void endPlayerTurn(BattleState battle) {
        battle.clearRecentEvents();
        battle.addEvent(BattleEvent.turnEnd());
        battle.setPhase(BattlePhase.ATTACK);
        battle.addLog("Player ended turn.");
        combatResolver.attackAll(battle, Owner.PLAYER);
        resolveRewardsIfVictory(battle);
        if (battle.outcome() != BattleOutcome.ONGOING) {
            return;
        }
        runEnemyTurn(battle);
    }

    /**
     * Order: deploy waiting enemies, take a snapshot of the warden lane, run enemy unit attacks,
     * then run each active boss action, each guarded by an ONGOING check because an earlier step
     * may have ended the battle. Next comes the add wave, then rewards, then the refill of the
     * incoming queue, and finally the next player turn.
     */
    public void runEnemyTurn(BattleState battle) {
        battle.setTurnOwner(Owner.ENEMY);
        battle.setPhase(BattlePhase.ATTACK);
        battle.addLog("Enemy attack phase started.");
        // Deploying before attacks lets enemies that arrive this turn take part in the attack
        // below.
        deployIncomingEnemies(battle);
        // The warden targets the lane that was marked before this attack phase ran.
        int wardenSonicLaneAtPhaseStart = battle.wardenSonicLane();
        combatResolver.attackAll(battle, Owner.ENEMY);
        if (battle.outcome() == BattleOutcome.ONGOING && battle.ghastBossActive()) {
            runGhastBossAction(battle);
        }
        // A negative snapshot means no lane was marked, so the warden does not act this turn.
        if (battle.outcome() == BattleOutcome.ONGOING
                && battle.wardenBossActive()
                && wardenSonicLaneAtPhaseStart >= 0) {
            runWardenBossAction(battle, wardenSonicLaneAtPhaseStart);
        }
        if (battle.outcome() == BattleOutcome.ONGOING && battle.witherBossActive()) {
            runWitherBossAction(battle);
        }
        if (battle.outcome() == BattleOutcome.ONGOING && battle.enderDragonBossActive()) {
            runEnderDragonBossAction(battle);
        }
        // Has its own bossActive and ONGOING checks, so it needs no guard here.
        runBossAddWave(battle);
        resolveRewardsIfVictory(battle);
        if (battle.outcome() != BattleOutcome.ONGOING) {
            return;
        }
        battle.setPhase(BattlePhase.ENEMY_INTENT);
        // The refill happens after the enemy turn, and it reads turnNumber before startPlayerTurn
        // advances it, so its visible turn is the upcoming turn.
        refillEnemyIncoming(battle);
        if (battle.phase() != BattlePhase.ENDED) {
            startPlayerTurn(battle);
        }
    }

    /**
     * Works on copies of each side's unit list, so changes that growth makes to units cannot
     * disturb the loop; player units grow before enemy units.
     */
    private void tickGrowth(BattleState battle) {
        for (BoardUnit unit : new ArrayList<>(battle.board().unitsFor(Owner.PLAYER))) {
            growUnitIfReady(battle, unit);
        }
        for (BoardUnit unit : new ArrayList<>(battle.board().unitsFor(Owner.ENEMY))) {
            growUnitIfReady(battle, unit);
        }
    }

    /**
     * Only units with an active GROWTH sigil and a growth target grow. Each call adds 1 max
     * health, and the unit transforms once its max health reaches the target card's health. For
     * example, max health 2 toward a target with health 4 becomes 3 on one turn, then 4 on the
     * next, which triggers the transform.
     */
    private void growUnitIfReady(BattleState battle, BoardUnit unit) {
        if (!unit.hasActiveSigil(Sigil.GROWTH)) {
            return;
        }
        CardDefinition target = GrowthRules.targetFor(unit.card()).orElse(null);
        if (target == null) {
            return;
        }
        int beforeMaxHealth = unit.maxHealth();
        unit.growHealth(1);
        battle.addEvent(BattleEvent.growth(unit, beforeMaxHealth, unit.maxHealth()));
        battle.addLog(unit.card().id() + " grew from max health " + beforeMaxHealth + " to " + unit.maxHealth() + ".");
        if (unit.maxHealth() >= target.health()) {
            // The id, owner and lane are read before transformInto, because the transform replaces
            // the unit's card and the event needs the old id.
            String sourceCardId = unit.card().id();
            Owner owner = unit.owner();
            int lane = unit.lane();
            unit.transformInto(target);
            battle.addEvent(BattleEvent.transform(owner, lane, sourceCardId, unit));
            battle.addLog(sourceCardId + " transformed into " + target.id() + ".");
        }
    }

    /**
     * Each burning unit on either side loses 1 health per tick, and the player loses health only
     * when their own burn changes it. Deaths are resolved once, after both sides and the player
     * have burned, so dying units do not affect the loop.
     */
    private void tickBurning(BattleState battle) {
        for (BoardUnit unit : new ArrayList<>(battle.board().unitsFor(Owner.PLAYER))) {
            if (unit.tickBurning()) {
                int beforeHealth = unit.health();
                unit.damage(1);
                battle.addEvent(BattleEvent.burn(unit, beforeHealth, unit.health()));
                battle.addLog(unit.card().id() + " burned for 1.");
            }
        }
        for (BoardUnit unit : new ArrayList<>(battle.board().unitsFor(Owner.ENEMY))) {
            if (unit.tickBurning()) {
                int beforeHealth = unit.health();
                unit.damage(1);
                battle.addEvent(BattleEvent.burn(unit, beforeHealth, unit.health()));
                battle.addLog(unit.card().id() + " burned for 1.");
            }
        }
        if (battle.bossPlayerBurning()) {
            int beforeHealth = battle.bossPlayerHealth();
            battle.tickBossPlayerBurning();
            // A burn event is added only when the tick really changed the player's health.
            if (battle.bossPlayerHealth() != beforeHealth) {
                battle.addEvent(BattleEvent.burnPlayer(beforeHealth, battle.bossPlayerHealth(), battle.bossPlayerHealth()));
            }
        }
        combatResolver.resolveDeaths(battle);
    }

    /**
     * Fires at the lane marked at the start of the player turn; an out-of-range lane is rolled
     * again once, and if it is still invalid the ghast does nothing. A fireball block on the lane
     * consumes itself and reflects 2 damage to the ghast boss, leaving the unit unharmed.
     * Otherwise the unit takes 2 damage and burns for 2 turns. With no unit in the lane, the
     * player takes 2 damage and starts burning.
     */
    private void runGhastBossAction(BattleState battle) {
        int targetLane = battle.ghastFireballLane();
        if (targetLane < 0 || targetLane >= battle.board().lanes()) {
            battle.prepareGhastFireballLane();
            targetLane = battle.ghastFireballLane();
        }
        if (targetLane < 0 || targetLane >= battle.board().lanes()) {
            return;
        }
        // A temporary ghast unit used only as the source of events; it is never placed on the
        // board.
        BoardUnit ghast = new BoardUnit(BuiltinCards.GHAST, Owner.ENEMY, targetLane);
        // The mark is cleared before damage is dealt, so each marked lane is fired at only once.
        battle.clearGhastFireballLane();
        battle.addEvent(BattleEvent.attackStart(ghast, 2));
        BoardUnit playerUnit = battle.board().get(Owner.PLAYER, targetLane).orElse(null);
        if (playerUnit != null) {
            int beforeHealth = playerUnit.health();
            if (battle.consumeFireballBlock(targetLane)) {
                battle.damageGhastBoss(2);
                // The hit event records 0 damage with equal before and after health, because the
                // block absorbed the fireball.
                battle.addEvent(BattleEvent.hit(ghast, playerUnit, 0, beforeHealth, playerUnit.health()));
                battle.addEvent(new BattleEvent(
                        BattleEventType.DIRECT_HIT,
                        Owner.PLAYER,
                        BuiltinCards.FIREBALL_BLOCK.id(),
                        targetLane,
                        Owner.ENEMY,
                        BuiltinCards.GHAST.id(),
                        ghast.lane(),
                        2,
                        0,
                        0,
                        battle.ghastBossHealth()
                ));
                battle.addLog("Fireball block reflected the ghast fireball.");
                combatResolver.resolveDeaths(battle);
                return;
            }
            playerUnit.damage(2);
            battle.addEvent(BattleEvent.hit(ghast, playerUnit, 2, beforeHealth, playerUnit.health()));
            playerUnit.burnForTurns(2);
            battle.addLog("Ghast fireball hit " + playerUnit.card().id() + " in lane " + targetLane + ".");
            combatResolver.resolveDeaths(battle);
            return;
        }
        // No unit was hit, so no death resolution is needed on this path.
        int beforeHealth = battle.bossPlayerHealth();
        battle.damageBossPlayer(2);
        battle.burnBossPlayer(2);
        battle.addEvent(new BattleEvent(
                BattleEventType.DIRECT_HIT,
                ghast.owner(),
                ghast.card().id(),
                ghast.lane(),
                Owner.PLAYER,
                "",
                targetLane,
                2,
                0,
                0,
                battle.bossPlayerHealth()
        ));
        battle.addEvent(BattleEvent.burnPlayer(beforeHealth, battle.bossPlayerHealth(), battle.bossPlayerHealth()));
        battle.addLog("Ghast fireball hit the player directly on lane " + targetLane + ".");
    }

    /**
     * targetLane is the snapshot taken before enemy attacks. A unit in that lane takes 3 damage
     * and the player also takes 1 damage that pierces through it. A surviving unit gains MIRE. An
     * empty lane means the player takes the full 3 damage.
     */
    private void runWardenBossAction(BattleState battle, int targetLane) {
        if (targetLane < 0 || targetLane >= battle.board().lanes()) {
            battle.addLog("Warden found no sound to target.");
            return;
        }
        BoardUnit warden = new BoardUnit(BuiltinCards.WARDEN, Owner.ENEMY, targetLane);
        battle.clearWardenSonicLane();
        battle.addEvent(BattleEvent.attackStart(warden, 3));
        BoardUnit playerUnit = battle.board().get(Owner.PLAYER, targetLane).orElse(null);
        if (playerUnit != null) {
            int beforeHealth = playerUnit.health();
            playerUnit.damage(3);
            battle.addEvent(BattleEvent.hit(warden, playerUnit, 3, beforeHealth, playerUnit.health()));
            battle.damageBossPlayer(1);
            battle.addEvent(new BattleEvent(
                    BattleEventType.DIRECT_HIT,
                    warden.owner(),
                    warden.card().id(),
                    warden.lane(),
                    Owner.PLAYER,
                    "",
                    targetLane,
                    1,
                    0,
                    0,
                    battle.bossPlayerHealth()
            ));
            // The status is applied only to survivors; a unit at zero health is left for
            // resolveDeaths.
            if (!playerUnit.isDead()) {
                playerUnit.addStatus(StatusEffect.MIRE);
                battle.addEvent(BattleEvent.mire(warden, playerUnit));
            }
            battle.addLog("Warden sonic boom pierced " + playerUnit.card().id() + " in lane " + targetLane + ".");
            combatResolver.resolveDeaths(battle);
            return;
        }
        battle.damageBossPlayer(3);
        battle.addEvent(new BattleEvent(
                BattleEventType.DIRECT_HIT,
                warden.owner(),
                warden.card().id(),
                warden.lane(),
                Owner.PLAYER,
                "",
                targetLane,
                3,
                0,
                0,
                battle.bossPlayerHealth()
        ));
        battle.addLog("Warden sonic boom hit the player directly on lane " + targetLane + ".");
    }

    /**
     * Works like the ghast action: invalid lanes are rolled again once. A unit in the lane takes 2
     * damage, gains WITHER if it survives, and the player takes 1 piercing damage. An empty lane
     * gives the player 2 damage directly.
     */
    private void runWitherBossAction(BattleState battle) {
        int targetLane = battle.witherSkullLane();
        if (targetLane < 0 || targetLane >= battle.board().lanes()) {
            battle.prepareWitherSkullLane();
            targetLane = battle.witherSkullLane();
        }
        if (targetLane < 0 || targetLane >= battle.board().lanes()) {
            return;
        }
        BoardUnit wither = new BoardUnit(BuiltinCards.WITHER, Owner.ENEMY, targetLane);
        battle.clearWitherSkullLane();
        battle.addEvent(BattleEvent.attackStart(wither, 2));
        BoardUnit playerUnit = battle.board().get(Owner.PLAYER, targetLane).orElse(null);
        if (playerUnit != null) {
            int beforeHealth = playerUnit.health();
            playerUnit.damage(2);
            battle.addEvent(BattleEvent.hit(wither, playerUnit, 2, beforeHealth, playerUnit.health()));
            if (!playerUnit.isDead()) {
                playerUnit.addStatus(StatusEffect.WITHER);
                battle.addEvent(BattleEvent.wither(wither, playerUnit));
            }
            battle.damageBossPlayer(1);
            battle.addEvent(new BattleEvent(
                    BattleEventType.DIRECT_HIT,
                    wither.owner(),
                    wither.card().id(),
                    wither.lane(),
                    Owner.PLAYER,
                    "",
                    targetLane,
                    1,
                    0,
                    0,
                    battle.bossPlayerHealth()
            ));
            battle.addLog("Wither skull pierced " + playerUnit.card().id() + " in lane " + targetLane + ".");
            combatResolver.resolveDeaths(battle);
            return;
        }
        battle.damageBossPlayer(2);
        battle.addEvent(new BattleEvent(
                BattleEventType.DIRECT_HIT,
                wither.owner(),
                wither.card().id(),
                wither.lane(),
                Owner.PLAYER,
                "",
                targetLane,
                2,
                0,
                0,
                battle.bossPlayerHealth()
        ));
        battle.addLog("Wither skull hit the player directly on lane " + targetLane + ".");
    }

    /**
     * A marked dive takes priority over a marked sweep. If neither is marked, a new action is
     * prepared and the method calls itself once. That call goes straight into one of the two
     * branches above, because it recurses only when prepare has marked a lane, so the recursion is
     * never deeper than one level.
     */
    private void runEnderDragonBossAction(BattleState battle) {
        if (battle.dragonDiveLane() >= 0) {
            runEnderDragonDive(battle, battle.dragonDiveLane());
            return;
        }
        if (battle.dragonSweepStartLane() >= 0) {
            runEnderDragonSweep(battle, battle.dragonSweepStartLane());
            return;
        }
        battle.prepareEnderDragonAction();
        if (battle.dragonDiveLane() >= 0 || battle.dragonSweepStartLane() >= 0) {
            runEnderDragonBossAction(battle);
        }
    }

    /**
     * A dive deals 5 damage to the unit in the lane, with nothing passing through to the player.
     * An empty lane gives the player 3 damage instead. An invalid lane only clears the action.
     */
    private void runEnderDragonDive(BattleState battle, int targetLane) {
        if (targetLane < 0 || targetLane >= battle.board().lanes()) {
            battle.clearEnderDragonAction();
            return;
        }
        BoardUnit dragon = new BoardUnit(BuiltinCards.ENDER_DRAGON, Owner.ENEMY, targetLane);
        battle.clearEnderDragonAction();
        battle.addEvent(BattleEvent.attackStart(dragon, 5));
        BoardUnit playerUnit = battle.board().get(Owner.PLAYER, targetLane).orElse(null);
        if (playerUnit != null) {
            int beforeHealth = playerUnit.health();
            playerUnit.damage(5);
            battle.addEvent(BattleEvent.hit(dragon, playerUnit, 5, beforeHealth, playerUnit.health()));
            battle.addLog("Ender dragon dived into " + playerUnit.card().id() + " in lane " + targetLane + ".");
            combatResolver.resolveDeaths(battle);
            return;
        }
        battle.damageBossPlayer(3);
        battle.addEvent(new BattleEvent(
                BattleEventType.DIRECT_HIT,
                dragon.owner(),
                dragon.card().id(),
                dragon.lane(),
                Owner.PLAYER,
                "",
                targetLane,
                3,
                0,
                0,
                battle.bossPlayerHealth()
        ));
        battle.addLog("Ender dragon dived directly through lane " + targetLane + ".");
    }

    /**
     * A sweep hits lanes startLane and startLane+1, so both must be on the board; with 4 lanes, a
     * start of 3 is rejected and the action is cleared. Each unit there takes 2 damage, and
     * survivors are pushed out. A unit pushed from startLane lands on startLane-1 or startLane+2,
     * never on startLane+1, so the loop cannot hit the same unit twice.
     */
    private void runEnderDragonSweep(BattleState battle, int startLane) {
        if (startLane < 0 || startLane + 1 >= battle.board().lanes()) {
            battle.clearEnderDragonAction();
            return;
        }
        BoardUnit dragon = new BoardUnit(BuiltinCards.ENDER_DRAGON, Owner.ENEMY, startLane);
        battle.clearEnderDragonAction();
        battle.addEvent(BattleEvent.attackStart(dragon, 2));
        for (int lane = startLane; lane <= startLane + 1; lane++) {
            BoardUnit playerUnit = battle.board().get(Owner.PLAYER, lane).orElse(null);
            if (playerUnit == null) {
                continue;
            }
            int beforeHealth = playerUnit.health();
            playerUnit.damage(2);
            battle.addEvent(BattleEvent.hit(dragon, playerUnit, 2, beforeHealth, playerUnit.health()));
            battle.addLog("Ender dragon wing swept " + playerUnit.card().id() + " in lane " + lane + ".");
            if (!playerUnit.isDead()) {
                pushSweptUnit(battle, playerUnit, startLane);
            }
        }
        combatResolver.resolveDeaths(battle);
    }

    // Pushes a surviving unit outward, away from the two swept lanes; falls back to the other side.
    private void pushSweptUnit(BattleState battle, BoardUnit unit, int sweepStartLane) {
        // Example for a sweep over lanes 1 and 2: a unit in lane 1 tries lane 0, then lane 3; a
        // unit in lane 2 tries lane 3, then lane 0. If neither lane is on the board and free, the
        // unit stays where it is.
        int lane = unit.lane();
        int preferredLane = lane == sweepStartLane ? lane - 1 : lane + 1;
        int fallbackLane = lane == sweepStartLane ? sweepStartLane + 2 : sweepStartLane - 1;
        int targetLane = firstOpenLane(battle, preferredLane, fallbackLane);
        if (targetLane < 0) {
            return;
        }
        // The unit is removed and placed again so the board's lane index follows its new lane.
        battle.board().remove(unit);
        unit.setLane(targetLane);
        battle.board().place(unit);
        // The event carries the old lane, so the move from it can be shown.
        battle.addEvent(BattleEvent.instabilityShift(unit, lane));
        battle.addLog(unit.card().id() + " was swept from lane " + lane + " to lane " + targetLane + ".");
    }

    /**
     * Checks the candidate lanes in the order given, skipping any off the board, and returns the
     * first with no player unit, or -1 if none qualifies.
     */
    private int firstOpenLane(BattleState battle, int... lanes) {
        for (int lane : lanes) {
            if (lane < 0 || lane >= battle.board().lanes()) {
                continue;
            }
            if (battle.board().get(Owner.PLAYER, lane).isEmpty()) {
                return lane;
            }
        }
        return -1;
    }

    /**
     * The boss phase turn counter advances only while a boss is active and the battle is ongoing.
     * activeAdds counts every enemy unit on the board, not only summoned ones, and
     * BossAddWaveRules decides whether that turn and count call for a spawn.
     */
    private void runBossAddWave(BattleState battle) {
        if (!battle.bossActive() || battle.outcome() != BattleOutcome.ONGOING) {
            return;
        }
        BossKind boss = battle.activeBossKind();
        if (boss == null) {
            return;
        }
        int bossTurn = battle.advanceBossPhaseTurn();
        BossAddWaveRules rules = BossAddWaveRules.forBoss(boss);
        int activeAdds = battle.board().unitsFor(Owner.ENEMY).size();
        if (!rules.shouldSpawn(bossTurn, activeAdds)) {
            return;
        }
        summonBossAdd(battle, boss, rules);
    }

    /**
     * Gathers every empty enemy lane, then uses the shared random source twice, first for the lane
     * and then for the card from the boss's add pool, so changing that order changes later random
     * results. The boss unit is built only to act as the event source; only the summoned add is
     * placed on the board.
     */
    private boolean summonBossAdd(BattleState battle, BossKind boss, BossAddWaveRules rules) {
        java.util.List<Integer> emptyLanes = new java.util.ArrayList<>();
        for (int lane = 0; lane < battle.board().lanes(); lane++) {
            if (battle.board().get(Owner.ENEMY, lane).isEmpty()) {
                emptyLanes.add(Integer.valueOf(lane));
            }
        }
        if (emptyLanes.isEmpty()) {
            battle.addLog(boss.name().toLowerCase() + " boss found no empty lane for add wave.");
            return false;
        }
        // nextInt runs only when the list is non-empty, which the check above ensures.
        int lane = emptyLanes.get(battle.random().nextInt(emptyLanes.size())).intValue();
        CardDefinition card = rules.addPool().get(battle.random().nextInt(rules.addPool().size()));
        BoardUnit bossUnit = new BoardUnit(bossCardFor(boss), Owner.ENEMY, lane);
        BoardUnit summoned = new BoardUnit(card, Owner.ENEMY, lane);
        battle.board().place(summoned);
        battle.addEvent(BattleEvent.summon(bossUnit, summoned));
        battle.addLog(boss.name().toLowerCase() + " boss summoned " + card.id() + " to lane " + lane + ".");
        return true;
    }

    /**
     * Maps each boss kind to the card used as the event source for its summons.
     */
    private CardDefinition bossCardFor(BossKind boss) {
        return switch (boss) {
            case GHAST -> BuiltinCards.GHAST;
            case WARDEN -> BuiltinCards.WARDEN;
            case WITHER -> BuiltinCards.WITHER;
            case ENDER_DRAGON -> BuiltinCards.ENDER_DRAGON;
        };
    }

    /**
     * The side deck gets 8 CHICKEN cards followed by 3 BREAD cards, 11 in all, in that order. It
     * is not shuffled here, so side draws, taken from index 0, give chickens first.
     */
    private void prepareSideDeck(BattleState battle) {
        for (int i = 0; i < 8; i++) {
            battle.playerSideDeck().add(BuiltinCards.CHICKEN);
        }
        for (int i = 0; i < 3; i++) {
            battle.playerSideDeck().add(BuiltinCards.BREAD);
        }
    }

    /**
     * Returns the lanes 0 to lanes-1 in a random order taken from the battle's random source; a
     * count of 0 gives an empty list.
     */
    public static List<Integer> shuffledLanes(BattleState battle, int lanes) {
        List<Integer> laneBag = new ArrayList<>();
        for (int lane = 0; lane < lanes; lane++) {
            laneBag.add(Integer.valueOf(lane));
        }
        Collections.shuffle(laneBag, battle.random());
        return laneBag;
    }

    /**
     * Empties the incoming queue in order. An intent whose enemy lane is taken is not dropped; it
     * is put back at the end of the queue, keeping its order among the other waiting intents, and
     * waits for a later turn.
     */
    private void deployIncomingEnemies(BattleState battle) {
        List<EnemyIntent> waiting = new ArrayList<>();
        while (!battle.enemyIncoming().isEmpty()) {
            EnemyIntent intent = battle.enemyIncoming().remove(0);
            if (battle.board().get(Owner.ENEMY, intent.lane()).isEmpty()) {
                battle.board().place(new BoardUnit(intent.card(), Owner.ENEMY, intent.lane()));
                battle.addLog("Enemy deployed " + intent.card().id() + " to lane " + intent.lane() + ".");
            } else {
                waiting.add(intent);
                battle.addLog("Enemy " + intent.card().id() + " is waiting for lane " + intent.lane() + ".");
            }
        }
        battle.enemyIncoming().addAll(waiting);
    }

    /**
     * visibleTurn is the turn after the current one, and never less than 1; a turnNumber of 2
     * gives turn 3. Lanes already in the incoming queue are tracked so that no two queued intents
     * share a lane. The loop stops at the limit, when the plan is empty, or when no eligible
     * intent is found.
     */
    private void refillEnemyIncoming(BattleState battle) {
        int visibleTurn = Math.max(1, battle.turnNumber() + 1);
        Set<Integer> occupiedIncomingLanes = incomingLanes(battle);
        while (battle.enemyIncoming().size() < battle.enemyIncomingLimit()) {
            if (battle.enemyIntents().isEmpty()) {
                return;
            }
            int nextIndex = nextVisibleIntentIndex(battle, visibleTurn, occupiedIncomingLanes);
            if (nextIndex < 0) {
                return;
            }
            EnemyIntent intent = battle.enemyIntents().remove(nextIndex);
            battle.enemyIncoming().add(intent);
            // The lane is recorded so the next pick in this same loop skips it.
            occupiedIncomingLanes.add(intent.lane());
            battle.addLog("Enemy incoming: " + intent.card().id() + " lane " + intent.lane() + ".");
        }
    }

    private Set<Integer> incomingLanes(BattleState battle) {
        Set<Integer> lanes = new HashSet<>();
        for (EnemyIntent intent : battle.enemyIncoming()) {
            lanes.add(intent.lane());
        }
        return lanes;
    }

    /**
     * Under HORDE, for visible turns up to 4, horde-priority cards are offered first, from a wider
     * window. The normal scan expects intents sorted by turn, which the default planner produces,
     * and stops at the first intent beyond visibleTurn. Intents whose lane is already queued are
     * skipped, so a later intent for the same turn can move ahead of them.
     */
    private int nextVisibleIntentIndex(BattleState battle, int visibleTurn, Set<Integer> occupiedIncomingLanes) {
        if (battle.affix() == BattleAffix.HORDE && visibleTurn <= 4) {
            int hordeIndex = nextHordeIntentIndex(battle, visibleTurn, occupiedIncomingLanes);
            if (hordeIndex >= 0) {
                return hordeIndex;
            }
        }
        for (int index = 0; index < battle.enemyIntents().size(); index++) {
            EnemyIntent intent = battle.enemyIntents().get(index);
            if (intent.turn() > visibleTurn) {
                return -1;
            }
            if (!occupiedIncomingLanes.contains(intent.lane())) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Looks two turns past the visible turn; visibleTurn 2 accepts intents up to turn 4. Only
     * cards that BattleAffixRules marks as horde priority, in a lane not already queued, are
     * chosen.
     */
    private int nextHordeIntentIndex(BattleState battle, int visibleTurn, Set<Integer> occupiedIncomingLanes) {
        int hordeWindowTurn = visibleTurn + 2;
        for (int index = 0; index < battle.enemyIntents().size(); index++) {
            EnemyIntent intent = battle.enemyIntents().get(index);
            if (intent.turn() > hordeWindowTurn) {
                break;
            }
            if (BattleAffixRules.isHordePriority(intent.card())
                    && !occupiedIncomingLanes.contains(intent.lane())) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns null instead of throwing when the list is empty; callers treat null as an empty
     * source.
     */
    private CardDefinition drawFrom(List<CardDefinition> cards) {
        if (cards.isEmpty()) {
            return null;
        }
        return cards.remove(0);
    }

    /**
     * Converts the whole enemy deck into intents at setup time, which empties the deck. Cards that
     * cannot enter the board are dropped without being counted.
     */
    private static final class DefaultEnemyIntentPlanner implements EnemyIntentPlanner {
        private final int incomingSize;

        private DefaultEnemyIntentPlanner(int incomingSize) {
            this.incomingSize = Math.max(1, incomingSize);
        }

        @Override
        public void prepareEnemyIntents(BattleState battle) {
            int index = 0;
            int lanes = battle.board().lanes();
            // Lanes come from a shuffled bag, and index % size cycles through it. After every
            // incomingSize intents, a new bag is shuffled. For example, with size 2 and 4 lanes,
            // intents 0 and 1 use bag[0] and bag[1], then intent 2 uses bag[2] of a new shuffle.
            List<Integer> laneBag = shuffledLanes(battle, lanes);
            while (!battle.enemyDeck().isEmpty()) {
                CardDefinition card = battle.enemyDeck().remove(0);
                if (card.canEnterBoard()) {
                    int turn = enemyIntentTurn(index);
                    int lane = laneBag.get(index % laneBag.size()).intValue();
                    battle.enemyIntents().add(new EnemyIntent(card, lane, turn));
                    index++;
                    if (index % incomingSize == 0) {
                        laneBag = shuffledLanes(battle, lanes);
                    }
                }
            }
        }

        @Override
        public int incomingSize() {
            return incomingSize;
        }

        /**
         * Walks the waves from turn 1, subtracting each wave's size until the index fits. With
         * incomingSize 2, indices 0 to 3 give turns 1 to 4, index 4 gives turn 5, indices 5 and 6
         * give turn 6, and index 7 gives turn 7. The loop always ends because every wave has at
         * least 1 card, and the turns it returns never decrease as the index rises.
         */
        private int enemyIntentTurn(int spawnIndex) {
            int remaining = spawnIndex;
            int turn = 1;
            while (true) {
                int waveSize = enemyWaveSize(turn);
                if (remaining < waveSize) {
                    return turn;
                }
                remaining -= waveSize;
                turn++;
            }
        }

        private int enemyWaveSize(int turn) {
            if (turn <= 4) {
                return 1;
            }
            // After turn 4, every third turn brings a full wave of incomingSize cards, which is
            // never below 1; other turns bring one card.
            return turn % 3 == 0 ? incomingSize : 1;
        }
    }

    /**
     * Chooses the effect by card id. Unknown ids fail, and usePlayerItem then leaves the card in
     * hand and charges nothing.
     */
    private CardUseResult applyItemEffect(BattleState battle, CardDefinition card, Owner targetOwner, int lane) {
        return switch (card.id()) {
            case "bread" -> useBread(battle, targetOwner, lane);
            case "tnt" -> useTnt(battle, targetOwner, lane);
            case "wool" -> useWool(battle, targetOwner, lane);
            case "fireball_block" -> useFireballBlock(battle, targetOwner, lane);
            default -> CardUseResult.failure("Item has no implemented effect: " + card.id());
        };
    }

    /**
     * Only works on a player unit in the lane; heals 4, with any cap on healing left to
     * BoardUnit.heal.
     */
    private CardUseResult useBread(BattleState battle, Owner targetOwner, int lane) {
        if (targetOwner != Owner.PLAYER) {
            return CardUseResult.failure("Bread can only target player units.");
        }
        BoardUnit target = battle.board().get(targetOwner, lane).orElse(null);
        if (target == null) {
            return CardUseResult.failure("Bread needs a player unit target.");
        }
        target.heal(4);
        return CardUseResult.ok("Healed " + target.card().id() + " for 4.");
    }

    /**
     * Deals 2 damage to each unit of the targeted side in the lane and its two neighbours,
     * skipping lanes off the board; lane 0 covers lanes 0 and 1. It succeeds even with zero hits,
     * so the item is still used up and paid for.
     */
    private CardUseResult useTnt(BattleState battle, Owner targetOwner, int lane) {
        if (lane < 0 || lane >= battle.board().lanes()) {
            return CardUseResult.failure("Lane out of range.");
        }
        int hits = 0;
        for (int currentLane = lane - 1; currentLane <= lane + 1; currentLane++) {
            if (currentLane < 0 || currentLane >= battle.board().lanes()) {
                continue;
            }
            BoardUnit target = battle.board().get(targetOwner, currentLane).orElse(null);
            if (target != null) {
                target.damage(2);
                hits++;
            }
        }
        return CardUseResult.ok("TNT hit " + hits + " unit(s).");
    }

    /**
     * Protection is registered per lane, so it can be laid on an empty lane. The unit is looked up
     * before protection is added so the event can name it. A lane that already has protection
     * fails.
     */
    private CardUseResult useWool(BattleState battle, Owner targetOwner, int lane) {
        if (targetOwner != Owner.PLAYER) {
            return CardUseResult.failure("Wool can only target player units.");
        }
        BoardUnit target = battle.board().get(targetOwner, lane).orElse(null);
        if (!battle.addSilentProtection(targetOwner, lane)) {
            return CardUseResult.failure("That lane already has silent protection.");
        }
        if (target != null) {
            BoardUnit wool = new BoardUnit(BuiltinCards.WOOL, Owner.PLAYER, lane);
            battle.addEvent(BattleEvent.sigilApplied(wool, target));
            return CardUseResult.ok("Added silent to " + target.card().id() + ".");
        }
        return CardUseResult.ok("Placed silent wool on lane " + lane + ".");
    }

    /**
     * Needs a player unit in the lane. The block is stored per lane and is used up when the ghast
     * fireball reflection reads it; if another block cannot be added there, the item fails.
     */
    private CardUseResult useFireballBlock(BattleState battle, Owner targetOwner, int lane) {
        if (targetOwner != Owner.PLAYER) {
            return CardUseResult.failure("Fireball block can only target player units.");
        }
        BoardUnit target = battle.board().get(targetOwner, lane).orElse(null);
        if (target == null) {
            return CardUseResult.failure("Fireball block needs a melee player unit target.");
        }
        if (!battle.addFireballBlock(lane)) {
            return CardUseResult.failure("That unit cannot hold another fireball block.");
        }
        BoardUnit block = new BoardUnit(BuiltinCards.FIREBALL_BLOCK, Owner.PLAYER, lane);
        battle.addEvent(BattleEvent.sigilApplied(block, target));
        return CardUseResult.ok("Added fireball block to " + target.card().id() + ".");
    }

    /**
     * Valid only in the REWARD phase. The chosen card is appended to the end of the player deck,
     * the other choices are discarded, and the phase moves to ENDED.
     */
    public RewardResult chooseReward(BattleState battle, int index) {
        if (battle.phase() != BattlePhase.REWARD) {
            return RewardResult.failure("No reward is available.");
        }
        if (index < 0 || index >= battle.rewardChoices().size()) {
            return RewardResult.failure("Reward index out of range.");
        }
        CardDefinition reward = battle.rewardChoices().remove(index);
        battle.playerDeck().add(reward);
        battle.rewardChoices().clear();
        battle.setPhase(BattlePhase.ENDED);
        battle.addLog("Reward chosen: " + reward.id() + ".");
        return RewardResult.ok(reward);
    }

    /**
     * Acts only after a victory that has already set the phase to ENDED, and only when no choices
     * are pending. Boss battles skip the draft and keep the ENDED phase. Otherwise it draws from
     * an 8-card pool with the battle's random source, retrying duplicates, which are detected with
     * contains and equals, until three distinct choices exist.
     */
    public void resolveRewardsIfVictory(BattleState battle) {
        if (battle.outcome() != BattleOutcome.VICTORY || battle.phase() != BattlePhase.ENDED || !battle.rewardChoices().isEmpty()) {
            return;
        }
        if (battle.bossBattle()) {
            battle.addLog("Boss defeated. Skipping reward draft.");
            return;
        }
        List<CardDefinition> pool = List.of(
                BuiltinCards.ZOMBIE,
                BuiltinCards.SKELETON,
                BuiltinCards.CREEPER,
                BuiltinCards.SLIME,
                BuiltinCards.BLAZE,
                BuiltinCards.IRON_GOLEM,
                BuiltinCards.BREAD,
                BuiltinCards.TNT
        );
        while (battle.rewardChoices().size() < 3) {
            CardDefinition card = pool.get(battle.random().nextInt(pool.size()));
            if (!battle.rewardChoices().contains(card)) {
                battle.rewardChoices().add(card);
            }
        }
        battle.setPhase(BattlePhase.REWARD);
        battle.addLog("Victory rewards are available.");
    }
}
