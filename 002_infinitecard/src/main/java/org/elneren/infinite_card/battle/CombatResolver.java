/*
 * Resolves one side's attack phase on the lane board. attackAll walks that owner's units in a
 * fixed order, skips dead units, spends web turns, and sends the rest through attack. attack may
 * summon or blink first, then hits the opposing unit, an adjacent guardian, or goes direct to the
 * boss, the boss player or pressure, and may shift lanes afterward. On-hit sigils put statuses on
 * surviving defenders through damageDefender. After each attacker, attack-scoped statuses are
 * cleared and resolveDeaths repeatedly removes dead units and fires their death triggers, which
 * can cause further deaths.
 */
package org.elneren.infinite_card.battle;

import java.util.ArrayList;
import java.util.List;

import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.Sigil;

public final class CombatResolver {
    /**
     * Damage an exploding unit deals to every unit in its own lane and both neighbouring lanes, on
     * both sides.
     */
    private static final int DEATH_EXPLOSION_DAMAGE = 1;

    public void attackAll(BattleState battle, Owner attacker) {
        // A copy, so moves, summons and removals during the loop don't change the order being
        // walked; a unit summoned mid-phase does not attack until the next call.
        List<BoardUnit> attackers = new ArrayList<>(battle.board().unitsFor(attacker));

        for (BoardUnit unit : attackers) {
            // Units killed earlier in this loop, for example by an explosion, stay in the snapshot
            // after leaving the board, so they are skipped here.
            if (unit.isDead()) {
                continue;
            }
            // A webbed unit spends one web turn instead of attacking; its poison, mire and curse
            // are not cleared and no death pass runs for it.
            if (unit.isWebbed()) {
                unit.consumeWebbedTurn();
                battle.addEvent(BattleEvent.webSkip(unit));
                battle.addLog(describe(unit) + " was webbed and skipped its attack.");
                continue;
            }
            attack(battle, unit);
            // Runs even when attack returned early on a zero or negative attack value, so these
            // statuses still wear off.
            clearAttackScopedEffects(battle, unit);
            // Deaths are settled after every single attacker, so a unit killed by an earlier
            // attacker is gone before the next attacker picks its target.
            resolveDeaths(battle);
        }
    }

    /**
     * Poison and mire last until the unit's next attack resolves and are then removed whole; curse
     * instead has one cursed attack consumed per attack.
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

    public void attack(BattleState battle, BoardUnit attacker) {
        Board board = battle.board();
        // Summon and blink happen before the attack value is computed, so effectiveAttack sees the
        // board after them; a blink can empty the opposing lane and turn this into a direct hit.
        maybeCommandSummon(battle, attacker, board);
        maybeBlinkForDirectLane(battle, attacker, board);

        int attackAmount = attacker.effectiveAttack(board);
        // A non-positive attack ends here with no attack event, no hit and no instability shift.
        if (attackAmount <= 0) {
            return;
        }

        battle.addEvent(BattleEvent.attackStart(attacker, attackAmount));
        BoardUnit defender = board.opposing(attacker).orElse(null);
        // A guardian is consulted only when the opposing lane is empty; a flyer passing over a
        // defender without reach is not intercepted.
        if (defender == null) {
            BoardUnit guardian = adjacentGuardian(board, attacker);
            if (guardian != null) {
                battle.addLog(describe(guardian) + " guarded lane " + attacker.lane() + " from " + describe(attacker) + ".");
                damageDefender(battle, attacker, guardian, attackAmount);
                maybeInstabilityShift(battle, attacker, board);
                return;
            }
        }

        // Direct hit when the lane is empty with no guardian, or when a flyer faces a defender
        // without reach.
        if (defender == null || fliesOver(attacker, defender)) {
            battle.addLog(describe(attacker) + " attacked directly for " + attackAmount + ".");
            if (battle.bossActive() && attacker.owner() == Owner.PLAYER) {
                // The boss card id is read before the damage is applied, so the event carries the
                // id as it was when this hit landed.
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
                // With no boss active, the damage becomes pressure against the attacker's
                // opponent, and the event reports the resulting pressure.
                battle.addPressureAgainst(attacker.owner().opponent(), attackAmount);
                battle.addEvent(BattleEvent.directHit(attacker, attackAmount, battle.pressure()));
            }
            maybeInstabilityShift(battle, attacker, board);
            return;
        }

        battle.addLog(describe(attacker) + " attacked " + describe(defender) + " for " + attackAmount + ".");
        damageDefender(battle, attacker, defender, attackAmount);
        maybeInstabilityShift(battle, attacker, board);
    }

    /**
     * Checks the left neighbour before the right and skips lanes off the board. Example: an
     * attacker in lane 0 checks only lane 1; an attacker in lane 2 takes a guardian in lane 1 over
     * one in lane 3.
     */
    private BoardUnit adjacentGuardian(Board board, BoardUnit attacker) {
        for (int lane : new int[] { attacker.lane() - 1, attacker.lane() + 1 }) {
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
     * Records health before and after the hit for the event. Each of the attacker's on-hit sigils
     * then applies only when the damage was positive and the defender survived, so a killing blow
     * leaves no status. Several sigils on one attacker all apply, in this order: poison, wither,
     * curse, mire, burning.
     */
    private void damageDefender(BattleState battle, BoardUnit attacker, BoardUnit defender, int attackAmount) {
        int beforeHealth = defender.health();
        defender.damage(attackAmount);
        battle.addEvent(BattleEvent.hit(attacker, defender, attackAmount, beforeHealth, defender.health()));
        if (attacker.hasActiveSigil(Sigil.POISON) && attackAmount > 0 && !defender.isDead()) {
            battle.addLog(describe(attacker) + " poisoned " + describe(defender) + ".");
            battle.addEvent(BattleEvent.poison(attacker, defender, defender.health()));
            defender.addStatus(StatusEffect.POISON);
        }
        if (attacker.hasActiveSigil(Sigil.WITHER) && attackAmount > 0 && !defender.isDead()) {
            defender.addStatus(StatusEffect.WITHER);
            battle.addEvent(BattleEvent.wither(attacker, defender));
            battle.addLog(describe(attacker) + " withered " + describe(defender) + ".");
        }
        if (attacker.hasActiveSigil(Sigil.CURSE) && attackAmount > 0 && !defender.isDead()) {
            defender.curseNextAttack(1);
            battle.addEvent(BattleEvent.curse(attacker, defender));
            battle.addLog(describe(attacker) + " cursed " + describe(defender) + ".");
        }
        if (attacker.hasActiveSigil(Sigil.MIRE) && attackAmount > 0 && !defender.isDead()) {
            defender.addStatus(StatusEffect.MIRE);
            battle.addEvent(BattleEvent.mire(attacker, defender));
            battle.addLog(describe(attacker) + " mired " + describe(defender) + ".");
        }
        if (attacker.hasActiveSigil(Sigil.BURNING) && attackAmount > 0 && !defender.isDead()) {
            defender.burnForTurns(1);
            battle.addEvent(BattleEvent.sigilApplied(attacker, defender));
            battle.addLog(describe(attacker) + " ignited " + describe(defender) + ".");
        }
    }

    /**
     * Repeats full passes over both owners until a pass finds no dead unit, because explode can
     * kill more units and split or infest can place new ones. Each dead unit is removed before its
     * triggers fire, so split and infest can use its lane, and removal keeps it from being handled
     * twice.
     */
    public void resolveDeaths(BattleState battle) {
        boolean changed;
        do {
            changed = false;
            for (Owner owner : Owner.values()) {
                // Copied because units are removed and placed while this loop runs.
                for (BoardUnit unit : new ArrayList<>(battle.board().unitsFor(owner))) {
                    if (!unit.isDead()) {
                        continue;
                    }
                    battle.board().remove(unit);
                    battle.addEvent(BattleEvent.unitDied(unit));
                    battle.addLog(describe(unit) + " died.");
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
     * Places a BuiltinCards.VEX unit in the lowest-numbered empty lane on the attacker's side. The
     * command is marked used only when a lane was free, so a full side leaves it available for a
     * later attack.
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
     * Triggers only when a unit stands opposite the attacker. The attacker moves to the first
     * adjacent lane, left before right, that is empty on both sides, so the attack that follows
     * goes direct; with no such lane it stays put.
     */
    private void maybeBlinkForDirectLane(BattleState battle, BoardUnit attacker, Board board) {
        if (!attacker.hasActiveSigil(Sigil.BLINK)) {
            return;
        }
        if (board.opposing(attacker).isEmpty()) {
            return;
        }

        int currentLane = attacker.lane();
        for (int lane : new int[] { currentLane - 1, currentLane + 1 }) {
            if (lane < 0 || lane >= board.lanes()) {
                continue;
            }
            if (board.get(attacker.owner(), lane).isPresent()) {
                continue;
            }
            if (board.get(attacker.owner().opponent(), lane).isPresent()) {
                continue;
            }

            // Removed before its lane changes and placed after, so the unit leaves the board from
            // its old lane and re-enters at the new one.
            board.remove(attacker);
            attacker.setLane(lane);
            board.place(attacker);
            battle.addEvent(BattleEvent.blink(attacker, currentLane));
            battle.addLog(describe(attacker) + " blinked from lane " + currentLane + " to lane " + lane + ".");
            return;
        }
    }

    /**
     * Runs after the attack lands. Unlike blink, it needs only the attacker's own side of the
     * adjacent lane to be empty, checks left before right, and ignores what stands opposite.
     */
    private void maybeInstabilityShift(BattleState battle, BoardUnit attacker, Board board) {
        if (!attacker.hasActiveSigil(Sigil.INSTABILITY)) {
            return;
        }

        int currentLane = attacker.lane();
        for (int lane : new int[] { currentLane - 1, currentLane + 1 }) {
            if (lane < 0 || lane >= board.lanes()) {
                continue;
            }
            if (board.get(attacker.owner(), lane).isPresent()) {
                continue;
            }

            board.remove(attacker);
            attacker.setLane(lane);
            board.place(attacker);
            battle.addEvent(BattleEvent.instabilityShift(attacker, currentLane));
            battle.addLog(describe(attacker) + " shifted from lane " + currentLane + " to lane " + lane + ".");
            return;
        }
    }

    /**
     * Triggers fire in a fixed order: explode, split, infest, resource, web. Explode comes before
     * split, so a split spawn placed in the dead unit's lane is not hit by that explosion.
     */
    private void onDeath(BattleState battle, BoardUnit dead) {
        // Uses hasSigil rather than hasActiveSigil, so this line is logged whenever a withered
        // unit carries any death-trigger sigil at all.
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
        // Only player units yield a material; an enemy unit with this sigil produces nothing.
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
     * Places one larva in the first adjacent lane, left before right, that is empty on the dead
     * unit's side; if both neighbours are occupied or off the board, nothing is summoned.
     */
    private void infest(BattleState battle, BoardUnit dead) {
        for (int lane : new int[] { dead.lane() - 1, dead.lane() + 1 }) {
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
     * Example: a unit dying in lane 0 deals 1 damage to every unit in lanes 0 and 1 on both sides,
     * and lane -1 is skipped. Units killed here are only damaged; resolveDeaths' loop removes them
     * later.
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
     * The spawn takes the dead unit's owner and lane and is placed only if that slot is still
     * empty; no summon event is emitted, only a log line.
     */
    private void split(BattleState battle, BoardUnit dead) {
        var spawn = SplitSpawnRules.splitSpawnFor(dead.card().id());
        if (battle.board().get(dead.owner(), dead.lane()).isEmpty()) {
            battle.board().place(new BoardUnit(spawn, dead.owner(), dead.lane()));
            battle.addLog(describe(dead) + " split into " + spawn.id() + ".");
        }
    }

    private void webOpposing(BattleState battle, BoardUnit dead) {
        // Webs only the unit directly across the dead unit's lane, for one turn; an empty opposing
        // lane does nothing.
        battle.board().get(dead.owner().opponent(), dead.lane()).ifPresent(target -> {
            target.webForTurns(1);
            battle.addEvent(BattleEvent.webbed(dead, target));
            battle.addLog(describe(dead) + " webbed " + describe(target) + ".");
        });
    }

    /**
     * Log label made of the owner, a space, the card id, "@" and the lane.
     */
    private String describe(BoardUnit unit) {
        return unit.owner() + " " + unit.card().id() + "@" + unit.lane();
    }
}
