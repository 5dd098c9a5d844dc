/*
 * Runs one side's attack phase against a BattleState and resolves what combat causes. Each
 * attacker may summon or blink first, then computes its effective attack and strikes the opposing
 * unit, an adjacent guardian, or goes direct to a boss or to pressure. After each strike, the
 * attacker's attack-scoped statuses are cleared and a THORNS defender hits back. resolveDeaths
 * then sweeps repeatedly, so units killed or placed by death triggers are also handled. Each
 * effect adds a BattleEvent and usually a log line, so the event list follows the order in which
 * effects happen.
 */
package org.elneren.infinite_card.battle;

import java.util.ArrayList;
import java.util.List;

import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.Sigil;

public final class CombatResolver {
    /**
     * Dealt to every unit caught in the explosion, and still subject to ARMOR.
     */
    private static final int DEATH_EXPLOSION_DAMAGE = 1;

    public void attackAll(BattleState battle, Owner attacker) {
        // The list is copied because attacks and deaths change the board. Units summoned during
        // the phase do not attack, and units killed earlier in the loop stay in the copy but are
        // skipped by the isDead check.
        List<BoardUnit> attackers = new ArrayList<>(battle.board().unitsFor(attacker));
        for (BoardUnit unit : attackers) {
            if (unit.isDead()) {
                continue;
            }
            // A webbed unit spends one web turn instead of attacking. Its poison, mire and curse
            // stay in place, because they are only cleared after an attack.
            if (unit.isWebbed()) {
                unit.consumeWebbedTurn();
                battle.addEvent(BattleEvent.webSkip(unit));
                battle.addLog(describe(unit) + " was webbed and skipped its attack.");
                continue;
            }
            attack(battle, unit);
            // Deaths are resolved after every single attack, so a later attacker whose opponent
            // died finds the lane empty and can strike directly.
            resolveDeaths(battle);
        }
    }

    /**
     * Poison and mire last until the afflicted unit's next attack, and a curse loses one charge
     * per attack. This also runs when the attack amount was zero.
     */
    private void clearAttackScopedEffects(BattleState battle, BoardUnit unit) {
        if (unit.hasStatus(StatusEffect.POISON)) {
            unit.removeStatus(StatusEffect.POISON);
            battle.addEvent(BattleEvent.statusCleared(unit, StatusEffect.POISON));
        }
        if (unit.hasStatus(StatusEffect.MIRE)) {
            unit.removeStatus(StatusEffect.MIRE);
            battle.addEvent(BattleEvent.statusCleared(unit, StatusEffect.MIRE));
        }
        if (unit.isCursed()) {
            unit.consumeCursedAttack();
            battle.addEvent(BattleEvent.statusCleared(unit, "cursed"));
        }
    }

    /**
     * Thorns runs after clearing, so a status that a THORNS defender applies to the attacker
     * survives until that attacker's next attack.
     */
    public void attack(BattleState battle, BoardUnit attacker) {
        BoardUnit retaliationSource = resolveAttack(battle, attacker);
        clearAttackScopedEffects(battle, attacker);
        retaliateWithThorns(battle, retaliationSource, attacker);
    }

    /**
     * Returns the unit that was struck, or null for a direct hit or zero attack, and that return
     * value decides whether thorns fires. Command and blink run before the attack is computed, so
     * FOCUS_FIRE and VOID_LOCK are judged in the lane the unit ends up in.
     */
    private BoardUnit resolveAttack(BattleState battle, BoardUnit attacker) {
        Board board = battle.board();
        maybeCommandSummon(battle, attacker, board);
        maybeBlinkForDirectLane(battle, attacker, board);
        int attackAmount = attacker.effectiveAttack(board);
        if (attackAmount <= 0) {
            return null;
        }
        battle.addEvent(BattleEvent.attackStart(attacker, attackAmount));
        BoardUnit defender = board.opposing(attacker).orElse(null);
        // A guardian is consulted only when the lane is empty. A flier passing over an occupied
        // lane goes direct without any guardian check.
        if (defender == null) {
            BoardUnit guardian = adjacentGuardian(board, attacker);
            if (guardian != null) {
                battle.addLog(describe(guardian) + " guarded lane " + attacker.lane() + " from " + describe(attacker) + ".");
                damageDefender(battle, attacker, guardian, attackAmount);
                maybeInstabilityShift(battle, attacker, board);
                return guardian;
            }
        }
        if (defender != null && !fliesOver(attacker, defender)) {
            battle.addLog(describe(attacker) + " attacked " + describe(defender) + " for " + attackAmount + ".");
            damageDefender(battle, attacker, defender, attackAmount);
            maybeInstabilityShift(battle, attacker, board);
            return defender;
        }
        battle.addLog(describe(attacker) + " attacked directly for " + attackAmount + ".");
        // With a boss active, player units damage the boss and enemy units damage the boss player.
        // Otherwise the hit becomes pressure against the attacker's opponent.
        if (battle.bossActive() && attacker.owner() == Owner.PLAYER) {
            String bossCardId = battle.activeBossCardId();
            battle.damageActiveBoss(attackAmount);
            if (battle.wardenBossActive()) {
                battle.prepareWardenSonicLaneFromSound(attacker.lane());
            }
            battle.addEvent(BattleEvent.directHit(attacker, attackAmount, battle.activeBossHealth(), bossCardId));
        } else if (battle.bossActive() && attacker.owner() == Owner.ENEMY) {
            if (battle.wardenBossActive()) {
                battle.prepareWardenSonicLaneFromSound(attacker.lane());
            }
            battle.damageBossPlayer(attackAmount);
            battle.addEvent(BattleEvent.directHit(attacker, attackAmount, battle.bossPlayerHealth()));
        } else {
            battle.addPressureAgainst(attacker.owner().opponent(), attackAmount);
            battle.addEvent(BattleEvent.directHit(attacker, attackAmount, battle.pressure()));
        }
        // Instability also triggers after direct hits, not only after hitting a unit.
        maybeInstabilityShift(battle, attacker, board);
        return null;
    }

    /**
     * The left neighbour is checked first, so it wins when guardians stand on both sides.
     */
    private BoardUnit adjacentGuardian(Board board, BoardUnit attacker) {
        for (int lane : new int[] {attacker.lane() - 1, attacker.lane() + 1}) {
            if (lane < 0 || lane >= board.lanes()) {
                continue;
            }
            BoardUnit guardian = board.get(attacker.owner().opponent(), lane).orElse(null);
            if (guardian != null && guardian.hasActiveSigil(Sigil.GUARDIAN)) {
                return guardian;
            }
        }
        return null;
    }

    /**
     * Statuses are keyed to the attack amount, not the damage dealt. A hit fully absorbed by ARMOR
     * still applies them if the defender lives.
     */
    private void damageDefender(BattleState battle, BoardUnit attacker, BoardUnit defender, int attackAmount) {
        int beforeHealth = defender.health();
        defender.damage(attackAmount);
        battle.addEvent(BattleEvent.hit(attacker, defender, attackAmount, beforeHealth, defender.health()));
        applyAttackStatusSigils(battle, attacker, defender, attackAmount);
    }

    /**
     * Thorns always deals 1 and goes through damage, so the attacker's unused ARMOR absorbs it
     * completely.
     */
    private void retaliateWithThorns(BattleState battle, BoardUnit defender, BoardUnit attacker) {
        if (defender == null || !defender.hasActiveSigil(Sigil.THORNS)) {
            return;
        }
        int beforeHealth = attacker.health();
        battle.addLog(describe(defender) + " retaliated against " + describe(attacker) + " for 1.");
        battle.addEvent(BattleEvent.attackStart(defender, 1));
        attacker.damage(1);
        battle.addEvent(BattleEvent.hit(defender, attacker, 1, beforeHealth, attacker.health()));
        applyAttackStatusSigils(battle, defender, attacker, 1);
    }

    /**
     * Statuses are never applied to a unit this hit has already killed.
     */
    private void applyAttackStatusSigils(BattleState battle, BoardUnit attacker, BoardUnit defender, int attackAmount) {
        if (attackAmount <= 0 || defender.isDead()) {
            return;
        }
        if (attacker.hasActiveSigil(Sigil.POISON)) {
            battle.addLog(describe(attacker) + " poisoned " + describe(defender) + ".");
            battle.addEvent(BattleEvent.poison(attacker, defender, defender.health()));
            defender.addStatus(StatusEffect.POISON);
        }
        if (attacker.hasActiveSigil(Sigil.WITHER)) {
            defender.addStatus(StatusEffect.WITHER);
            battle.addEvent(BattleEvent.wither(attacker, defender));
            battle.addLog(describe(attacker) + " withered " + describe(defender) + ".");
        }
        if (attacker.hasActiveSigil(Sigil.CURSE)) {
            defender.curseNextAttack(1);
            battle.addEvent(BattleEvent.curse(attacker, defender));
            battle.addLog(describe(attacker) + " cursed " + describe(defender) + ".");
        }
        if (attacker.hasActiveSigil(Sigil.MIRE)) {
            defender.addStatus(StatusEffect.MIRE);
            battle.addEvent(BattleEvent.mire(attacker, defender));
            battle.addLog(describe(attacker) + " mired " + describe(defender) + ".");
        }
        if (attacker.hasActiveSigil(Sigil.BURNING)) {
            defender.burnForTurns(1);
            battle.addEvent(BattleEvent.sigilApplied(attacker, defender));
            battle.addLog(describe(attacker) + " ignited " + describe(defender) + ".");
        }
    }

    /**
     * Each pass removes every dead unit before running its triggers, and the loop repeats until a
     * pass finds none. This matters because explosions can kill more units.
     */
    public void resolveDeaths(BattleState battle) {
        boolean changed;
        do {
            changed = false;
            for (Owner owner : Owner.values()) {
                for (BoardUnit unit : new ArrayList<>(battle.board().unitsFor(owner))) {
                    if (!unit.isDead()) {
                        continue;
                    }
                    battle.board().remove(unit);
                    battle.addEvent(BattleEvent.unitDied(unit));
                    battle.addLog(describe(unit) + " died.");
                    // Only enemy units count as defeated; dead player units are not recorded.
                    if (unit.owner() == Owner.ENEMY) {
                        battle.recordDefeatedEnemy(unit.card());
                    }
                    onDeath(battle, unit);
                    changed = true;
                }
            }
        } while (changed);
    }

    private boolean fliesOver(BoardUnit attacker, BoardUnit defender) {
        return attacker.hasActiveSigil(Sigil.FLYING) && !defender.hasActiveSigil(Sigil.REACH);
    }

    /**
     * Summons VEX into the first empty own lane, scanning from lane 0. If every lane is full, the
     * command is not marked used and is tried again on the next attack.
     */
    private void maybeCommandSummon(BattleState battle, BoardUnit attacker, Board board) {
        if (!attacker.canUseCommand()) {
            return;
        }
        for (int lane = 0; lane < board.lanes(); lane++) {
            if (board.get(attacker.owner(), lane).isEmpty()) {
                BoardUnit summoned = new BoardUnit(BuiltinCards.VEX, attacker.owner(), lane);
                board.place(summoned);
                attacker.markCommandUsed();
                battle.addEvent(BattleEvent.summon(attacker, summoned));
                battle.addLog(describe(attacker) + " summoned " + describe(summoned) + ".");
                return;
            }
        }
    }

    /**
     * Blinks only when facing a unit, moving to an adjacent lane empty on both sides (left first).
     * The strike then goes direct, or to an adjacent guardian.
     */
    private void maybeBlinkForDirectLane(BattleState battle, BoardUnit attacker, Board board) {
        if (!attacker.hasActiveSigil(Sigil.BLINK)) {
            return;
        }
        if (board.opposing(attacker).isEmpty()) {
            return;
        }
        int currentLane = attacker.lane();
        for (int lane : new int[] {currentLane - 1, currentLane + 1}) {
            if (lane >= 0 && lane < board.lanes() && board.get(attacker.owner(), lane).isEmpty() && board.get(attacker.owner().opponent(), lane).isEmpty()) {
                board.remove(attacker);
                attacker.setLane(lane);
                board.place(attacker);
                battle.addEvent(BattleEvent.blink(attacker, currentLane));
                battle.addLog(describe(attacker) + " blinked from lane " + currentLane + " to lane " + lane + ".");
                return;
            }
        }
    }

    /**
     * Unlike blink, this only needs the own side of the adjacent lane to be empty. It checks left
     * first and moves at most one lane.
     */
    private void maybeInstabilityShift(BattleState battle, BoardUnit attacker, Board board) {
        if (!attacker.hasActiveSigil(Sigil.INSTABILITY)) {
            return;
        }
        int currentLane = attacker.lane();
        for (int lane : new int[] {currentLane - 1, currentLane + 1}) {
            if (lane >= 0 && lane < board.lanes() && board.get(attacker.owner(), lane).isEmpty()) {
                board.remove(attacker);
                attacker.setLane(lane);
                board.place(attacker);
                battle.addEvent(BattleEvent.instabilityShift(attacker, currentLane));
                battle.addLog(describe(attacker) + " shifted from lane " + currentLane + " to lane " + lane + ".");
                return;
            }
        }
    }

    /**
     * The wither line is only a log. Each trigger below runs or not according to hasActiveSigil,
     * that is, to what the dead unit's statuses disable.
     */
    private void onDeath(BattleState battle, BoardUnit dead) {
        if (dead.hasStatus(StatusEffect.WITHER) && hasWitherDisabledDeathTrigger(dead)) {
            battle.addLog(describe(dead) + " had its death triggers disabled.");
        }
        if (dead.hasActiveSigil(Sigil.EXPLODE_ON_DEATH)) {
            battle.addEvent(BattleEvent.deathTrigger(dead, BattleEventType.DEATH_TRIGGER_EXPLODE));
            battle.addLog(describe(dead) + " exploded.");
            explode(battle, dead);
        }
        if (dead.hasActiveSigil(Sigil.SPLIT)) {
            battle.addEvent(BattleEvent.deathTrigger(dead, BattleEventType.DEATH_TRIGGER_SPLIT));
            split(battle, dead);
        }
        if (dead.hasActiveSigil(Sigil.INFEST)) {
            infest(battle, dead);
        }
        // Materials go only to the player, so enemy units holding this sigil do nothing here.
        if (dead.hasActiveSigil(Sigil.RESOURCE_ON_DEATH) && dead.owner() == Owner.PLAYER) {
            battle.addPlayerMaterials(1);
            battle.addEvent(BattleEvent.deathTrigger(dead, BattleEventType.DEATH_TRIGGER_RESOURCE));
            battle.addLog(describe(dead) + " produced 1 material.");
        }
        if (dead.hasActiveSigil(Sigil.WEB_ON_DEATH)) {
            webOpposing(battle, dead);
        }
    }

    private boolean hasWitherDisabledDeathTrigger(BoardUnit dead) {
        return dead.hasSigil(Sigil.EXPLODE_ON_DEATH)
                || dead.hasSigil(Sigil.SPLIT)
                || dead.hasSigil(Sigil.INFEST)
                || dead.hasSigil(Sigil.RESOURCE_ON_DEATH)
                || dead.hasSigil(Sigil.WEB_ON_DEATH);
    }

    /**
     * Places at most one larva, in the first adjacent own lane that is empty (left first). No
     * larva is placed when both neighbours are occupied or off the board.
     */
    private void infest(BattleState battle, BoardUnit dead) {
        for (int lane : new int[] {dead.lane() - 1, dead.lane() + 1}) {
            if (lane < 0 || lane >= battle.board().lanes() || battle.board().get(dead.owner(), lane).isPresent()) {
                continue;
            }
            BoardUnit larva = new BoardUnit(BuiltinCards.SILVERFISH_LARVA, dead.owner(), lane);
            battle.board().place(larva);
            battle.addEvent(BattleEvent.deathTrigger(dead, BattleEventType.DEATH_TRIGGER_INFEST));
            battle.addEvent(BattleEvent.summon(dead, larva));
            battle.addLog(describe(dead) + " infested lane " + lane + " with silverfish larva.");
            return;
        }
    }

    /**
     * Hits units of both owners in the dead unit's lane and its two neighbours. Those hits add no
     * events, and any unit they kill is caught by the next resolveDeaths pass.
     */
    private void explode(BattleState battle, BoardUnit dead) {
        for (Owner owner : Owner.values()) {
            for (int lane = dead.lane() - 1; lane <= dead.lane() + 1; lane++) {
                if (lane < 0 || lane >= battle.board().lanes()) {
                    continue;
                }
                battle.board().get(owner, lane).ifPresent(unit -> unit.damage(DEATH_EXPLOSION_DAMAGE));
            }
        }
    }

    /**
     * The dead unit was already removed, so its lane is normally free unless something refilled
     * it. The spawn keeps the finish only if the new card supports it.
     */
    private void split(BattleState battle, BoardUnit dead) {
        CardDefinition spawn = SplitSpawnRules.splitSpawnFor(dead.card().id());
        if (battle.board().get(dead.owner(), dead.lane()).isEmpty()) {
            battle.board().place(new BoardUnit(spawn, dead.owner(), dead.lane(), dead.finish()));
            battle.addLog(describe(dead) + " split into " + spawn.id() + ".");
        }
    }

    /**
     * Webs only the unit directly opposite, for one turn, without lengthening a longer existing
     * web.
     */
    private void webOpposing(BattleState battle, BoardUnit dead) {
        battle.board().get(dead.owner().opponent(), dead.lane()).ifPresent(target -> {
            target.webForTurns(1);
            battle.addEvent(BattleEvent.webbed(dead, target));
            battle.addLog(describe(dead) + " webbed " + describe(target) + ".");
        });
    }

    private String describe(BoardUnit unit) {
        return unit.owner() + " " + unit.card().id() + "@" + unit.lane();
    }
}
