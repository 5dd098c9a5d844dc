/*
 * An immutable record of one battle step: who acted from which lane, who was affected, an amount,
 * the target's health before and after, and the pressure afterwards. Static factories fill the
 * fields for each event type from BoardUnit values read at call time. Fields that do not apply get
 * fixed fillers: a null owner, an empty card id, lane -1 or 0. What amount and the two health
 * fields mean changes from one type to the next, so readers must interpret them by type.
 */
package org.elneren.infinite_card.battle;

public record BattleEvent(
    BattleEventType type,
    Owner sourceOwner,
    String sourceCardId,
    int sourceLane,
    Owner targetOwner,
    String targetCardId,
    int targetLane,
    int amount,
    int targetHealthBefore,
    int targetHealthAfter,
    int pressureAfter
) {
    public static BattleEvent turnEnd() {
        return new BattleEvent(BattleEventType.TURN_END, null, "", -1, null, "", -1, 0, 0, 0, 0);
    }

    /**
     * Uses the attacker's current attack as the amount; the two-argument form lets a caller report
     * a different value.
     */
    public static BattleEvent attackStart(BoardUnit attacker) {
        return attackStart(attacker, attacker.attack());
    }

    public static BattleEvent attackStart(BoardUnit attacker, int attackAmount) {
        return new BattleEvent(BattleEventType.ATTACK_START, attacker.owner(), attacker.card().id(), attacker.lane(),
            null, "", -1, attackAmount, 0, 0, 0);
    }

    public static BattleEvent hit(
        BoardUnit attacker,
        BoardUnit defender,
        int damage,
        int beforeHealth,
        int afterHealth
    ) {
        // pressureAfter is left at 0; a hit on a unit carries no pressure.
        return new BattleEvent(BattleEventType.HIT, attacker.owner(), attacker.card().id(), attacker.lane(),
            defender.owner(), defender.card().id(), defender.lane(), damage, beforeHealth, afterHealth, 0);
    }

    public static BattleEvent directHit(BoardUnit attacker, int damage, int pressureAfter) {
        return directHit(attacker, damage, pressureAfter, "");
    }

    public static BattleEvent directHit(BoardUnit attacker, int damage, int pressureAfter, String targetCardId) {
        // The target owner is the attacker's owner().opponent() and the target lane is the
        // attacker's own lane. The health fields stay 0, and pressureAfter carries the new
        // pressure value.
        return new BattleEvent(BattleEventType.DIRECT_HIT, attacker.owner(), attacker.card().id(), attacker.lane(),
            attacker.owner().opponent(), targetCardId, attacker.lane(), damage, 0, 0, pressureAfter);
    }

    /**
     * Records the defender's health going from beforeHealth to 0, with amount set to that same
     * beforeHealth.
     */
    public static BattleEvent poison(BoardUnit attacker, BoardUnit defender, int beforeHealth) {
        return new BattleEvent(BattleEventType.POISON, attacker.owner(), attacker.card().id(), attacker.lane(),
            defender.owner(), defender.card().id(), defender.lane(), beforeHealth, beforeHealth, 0, 0);
    }

    public static BattleEvent wither(BoardUnit attacker, BoardUnit defender) {
        // WITHER, CURSE and MIRE share one shape. The amount is 1 and both health fields hold the
        // defender's current health, so the event shows no health change.
        return new BattleEvent(BattleEventType.WITHER, attacker.owner(), attacker.card().id(), attacker.lane(),
            defender.owner(), defender.card().id(), defender.lane(), 1, defender.health(), defender.health(), 0);
    }

    public static BattleEvent curse(BoardUnit attacker, BoardUnit defender) {
        return new BattleEvent(BattleEventType.CURSE, attacker.owner(), attacker.card().id(), attacker.lane(),
            defender.owner(), defender.card().id(), defender.lane(), 1, defender.health(), defender.health(), 0);
    }

    public static BattleEvent mire(BoardUnit attacker, BoardUnit defender) {
        return new BattleEvent(BattleEventType.MIRE, attacker.owner(), attacker.card().id(), attacker.lane(),
            defender.owner(), defender.card().id(), defender.lane(), 1, defender.health(), defender.health(), 0);
    }

    public static BattleEvent statusCleared(BoardUnit unit, StatusEffect effect) {
        return statusCleared(unit, effect.name().toLowerCase());
    }

    /**
     * The sourceCardId slot holds the status id, not a card id. The StatusEffect overload passes
     * the enum name in lower case, and null becomes an empty string. The source and target are the
     * same unit.
     */
    public static BattleEvent statusCleared(BoardUnit unit, String statusId) {
        return new BattleEvent(BattleEventType.STATUS_CLEARED, unit.owner(), statusId == null ? "" : statusId, unit.lane(),
            unit.owner(), unit.card().id(), unit.lane(), 0, unit.health(), unit.health(), 0);
    }

    public static BattleEvent unitDied(BoardUnit unit) {
        // The source and target are both the dying unit and every number is 0, so it must be built
        // while the unit still has its lane and card.
        return new BattleEvent(BattleEventType.UNIT_DIED, unit.owner(), unit.card().id(), unit.lane(),
            unit.owner(), unit.card().id(), unit.lane(), 0, 0, 0, 0);
    }

    public static BattleEvent summon(BoardUnit source, BoardUnit summoned) {
        return new BattleEvent(BattleEventType.SUMMON, source.owner(), source.card().id(), source.lane(),
            summoned.owner(), summoned.card().id(), summoned.lane(), 1, summoned.health(), summoned.health(), 0);
    }

    public static BattleEvent blink(BoardUnit unit, int fromLane) {
        // sourceLane holds the lane the unit left and targetLane its current lane, so the unit
        // must already have moved when this is called. The same holds for instabilityShift.
        return new BattleEvent(BattleEventType.BLINK, unit.owner(), unit.card().id(), fromLane,
            unit.owner(), unit.card().id(), unit.lane(), 1, unit.health(), unit.health(), 0);
    }

    public static BattleEvent instabilityShift(BoardUnit unit, int fromLane) {
        return new BattleEvent(BattleEventType.INSTABILITY_SHIFT, unit.owner(), unit.card().id(), fromLane,
            unit.owner(), unit.card().id(), unit.lane(), 1, unit.health(), unit.health(), 0);
    }

    public static BattleEvent webbed(BoardUnit source, BoardUnit target) {
        return new BattleEvent(BattleEventType.WEBBED, source.owner(), source.card().id(), source.lane(),
            target.owner(), target.card().id(), target.lane(), 1, target.health(), target.health(), 0);
    }

    public static BattleEvent webSkip(BoardUnit unit) {
        return new BattleEvent(BattleEventType.WEB_SKIP, unit.owner(), unit.card().id(), unit.lane(),
            unit.owner(), unit.card().id(), unit.lane(), 0, unit.health(), unit.health(), 0);
    }

    public static BattleEvent burn(BoardUnit unit, int beforeHealth, int afterHealth) {
        // The amount is fixed at 1; the real change is the gap between beforeHealth and
        // afterHealth.
        return new BattleEvent(BattleEventType.BURN, unit.owner(), unit.card().id(), unit.lane(),
            unit.owner(), unit.card().id(), unit.lane(), 1, beforeHealth, afterHealth, 0);
    }

    public static BattleEvent burnPlayer(int beforeHealth, int afterHealth, int pressureAfter) {
        // Burn damage to the player, with no unit involved: both sides are PLAYER, the ids are
        // empty, the lanes are -1, and pressureAfter is recorded.
        return new BattleEvent(BattleEventType.BURN, Owner.PLAYER, "", -1,
            Owner.PLAYER, "", -1, 1, beforeHealth, afterHealth, pressureAfter);
    }

    public static BattleEvent sigilApplied(BoardUnit source, BoardUnit target) {
        return new BattleEvent(BattleEventType.SIGIL_APPLIED, source.owner(), source.card().id(), source.lane(),
            target.owner(), target.card().id(), target.lane(), 1, target.health(), target.health(), 0);
    }

    public static BattleEvent growth(BoardUnit unit, int beforeMaxHealth, int afterMaxHealth) {
        // Here the two health fields hold maximum health before and after growth, not current
        // health.
        return new BattleEvent(BattleEventType.GROWTH, unit.owner(), unit.card().id(), unit.lane(),
            unit.owner(), unit.card().id(), unit.lane(), 1, beforeMaxHealth, afterMaxHealth, 0);
    }

    public static BattleEvent transform(Owner owner, int lane, String sourceCardId, BoardUnit transformed) {
        // The source side is the card id that held owner and lane before the change, and the
        // target is the new unit. targetHealthBefore is 0 and targetHealthAfter is the new unit's
        // health.
        return new BattleEvent(BattleEventType.TRANSFORM, owner, sourceCardId, lane,
            transformed.owner(), transformed.card().id(), transformed.lane(), 1, 0, transformed.health(), 0);
    }

    public static BattleEvent deathTrigger(BoardUnit unit, BattleEventType type) {
        // Any type passed in is used as is; the DEATH_TRIGGER_ values have no other factory.
        return new BattleEvent(type, unit.owner(), unit.card().id(), unit.lane(),
            unit.owner(), unit.card().id(), unit.lane(), 0, 0, 0, 0);
    }

    public static BattleEvent pressureChanged(Owner defender, int amount, int pressureAfter) {
        // The defender is the target and defender.opponent() is recorded as the source. The card
        // ids are empty and the lanes are -1.
        return new BattleEvent(BattleEventType.PRESSURE_CHANGED, defender.opponent(), "", -1,
            defender, "", -1, amount, 0, 0, pressureAfter);
    }

    public static BattleEvent battleEnded(BattleOutcome outcome, int pressureAfter) {
        // VICTORY makes PLAYER the source and ENEMY the target, and any other outcome reverses
        // them. The outcome's enum name is stored in sourceCardId.
        return new BattleEvent(BattleEventType.BATTLE_ENDED, outcome == BattleOutcome.VICTORY ? Owner.PLAYER : Owner.ENEMY, outcome.name(), -1,
            outcome == BattleOutcome.VICTORY ? Owner.ENEMY : Owner.PLAYER, "", -1, 0, 0, 0, pressureAfter);
    }
}
