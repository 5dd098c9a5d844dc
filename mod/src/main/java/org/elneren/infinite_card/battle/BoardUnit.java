/*
 * Holds the changing battle state of one card placed in a lane: current attack, health and its
 * cap, a private copy of its sigils, timed conditions (web, curse, burn), status effects, and
 * one-shot flags for armor and command. The constructor seeds stats and sigils from the card
 * definition. restore rebuilds a saved unit by constructing it normally and then overwriting each
 * field, clamping the counters to zero or more. A sigil counts as active only while no held status
 * effect disables it; attack bonuses, armor and command all go through that check. damage can push
 * health to zero or below, and removing the unit is left to callers that check isDead.
 */
package org.elneren.infinite_card.battle;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.card.Sigil;

public final class BoardUnit {
    /**
     * Generated per object and never passed to restore, so a restored unit always gets a fresh id.
     */
    private final UUID instanceId = UUID.randomUUID();
    /**
     * Not final because transformInto swaps the definition in place.
     */
    private CardDefinition card;
    private final CardFinish finish;
    private final Owner owner;
    private final EnumSet<Sigil> sigils;
    private int lane;
    private int attack;
    private int health;
    private int maxHealth;
    /**
     * Set once ARMOR has absorbed a point. Only transformInto clears it, and restore may set it.
     */
    private boolean armorUsed;
    private int webbedTurns;
    private int cursedAttacks;
    private int burningTurns;
    private final EnumSet<StatusEffect> statusEffects;
    private boolean commandUsed;

    public BoardUnit(CardDefinition card, Owner owner, int lane) {
        this(card, owner, lane, CardFinish.STANDARD);
    }

    public BoardUnit(CardDefinition card, Owner owner, int lane, CardFinish finish) {
        this.card = card;
        // A null finish, or one that does not support this card id, falls back to STANDARD, so the
        // stored finish always matches the card.
        this.finish = finish == null || !finish.supports(card.id()) ? CardFinish.STANDARD : finish;
        this.owner = owner;
        this.lane = lane;
        this.attack = card.attack();
        this.health = card.health();
        this.maxHealth = card.health();
        // EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, so the empty
        // case is built directly. The copy also keeps addSigil and removeSigil from reaching the
        // definition's set.
        this.sigils = card.sigils().isEmpty() ? EnumSet.noneOf(Sigil.class) : EnumSet.copyOf(card.sigils());
        this.statusEffects = EnumSet.noneOf(StatusEffect.class);
    }

    public static BoardUnit restore(
            CardDefinition card,
            CardFinish finish,
            Owner owner,
            int lane,
            int attack,
            int health,
            int maxHealth,
            Set<Sigil> sigils,
            boolean armorUsed,
            int webbedTurns,
            int cursedAttacks,
            int burningTurns,
            Set<StatusEffect> statusEffects,
            boolean commandUsed
    ) {
        // Going through the constructor applies the same finish check. The stat values it seeds
        // are then overwritten.
        BoardUnit unit = new BoardUnit(card, owner, lane, finish);
        unit.attack = attack;
        unit.health = health;
        // Only the cap is clamped. Health is taken as given, so a unit saved at 0 health comes
        // back dead.
        unit.maxHealth = Math.max(1, maxHealth);
        unit.sigils.clear();
        // The set is cleared first, so a null or empty argument leaves the unit with no sigils
        // rather than the card's defaults.
        unit.sigils.addAll(sigils == null || sigils.isEmpty() ? EnumSet.noneOf(Sigil.class) : EnumSet.copyOf(sigils));
        unit.armorUsed = armorUsed;
        unit.webbedTurns = Math.max(0, webbedTurns);
        unit.cursedAttacks = Math.max(0, cursedAttacks);
        unit.burningTurns = Math.max(0, burningTurns);
        unit.statusEffects.clear();
        if (statusEffects != null && !statusEffects.isEmpty()) {
            unit.statusEffects.addAll(statusEffects);
        }
        unit.commandUsed = commandUsed;
        return unit;
    }

    public static BoardUnit restore(CardDefinition card, Owner owner, int lane, int attack, int health, int maxHealth,
            Set<Sigil> sigils, boolean armorUsed, int webbedTurns, int cursedAttacks, int burningTurns,
            Set<StatusEffect> statusEffects, boolean commandUsed) {
        return restore(card, CardFinish.STANDARD, owner, lane, attack, health, maxHealth, sigils, armorUsed,
                webbedTurns, cursedAttacks, burningTurns, statusEffects, commandUsed);
    }

    public UUID instanceId() {
        return instanceId;
    }

    public CardDefinition card() {
        return card;
    }

    public CardFinish finish() {
        return finish;
    }

    public Owner owner() {
        return owner;
    }

    public int lane() {
        return lane;
    }

    public void setLane(int lane) {
        this.lane = lane;
    }

    public int attack() {
        return attack;
    }

    /**
     * Bonuses are added first, then each penalty takes one point, floored at zero. Example: attack
     * 2 with PACK_TACTICS and three active pack units listed for the owner gives 5; a VOID_LOCK
     * unit opposite makes 4; a pending curse makes 3. The pack count includes this unit whenever
     * the board lists it.
     */
    public int effectiveAttack(Board board) {
        int effectiveAttack = attack;
        if (hasActiveSigil(Sigil.PACK_TACTICS)) {
            long packCount = board.unitsFor(owner).stream()
                    .filter(unit -> unit.hasActiveSigil(Sigil.PACK_TACTICS))
                    .count();
            effectiveAttack += (int) packCount;
        }
        // FOCUS_FIRE needs only some unit in the opposite lane, whatever that unit's stats are.
        if (hasActiveSigil(Sigil.FOCUS_FIRE) && board.get(owner.opponent(), lane).isPresent()) {
            effectiveAttack++;
        }
        if (board.get(owner.opponent(), lane).map(unit -> unit.hasActiveSigil(Sigil.VOID_LOCK)).orElse(false)) {
            effectiveAttack = Math.max(0, effectiveAttack - 1);
        }
        if (cursedAttacks > 0) {
            effectiveAttack = Math.max(0, effectiveAttack - 1);
        }
        return effectiveAttack;
    }

    public int health() {
        return health;
    }

    public int maxHealth() {
        return maxHealth;
    }

    /**
     * Returns an unmodifiable snapshot. Changes must go through addSigil and removeSigil.
     */
    public Set<Sigil> sigils() {
        return Set.copyOf(sigils);
    }

    public boolean hasSigil(Sigil sigil) {
        return sigils.contains(sigil);
    }

    /**
     * hasSigil ignores statuses, while this also requires that no held status disables the sigil.
     * CombatResolver uses the difference to spot death triggers that were held but disabled.
     */
    public boolean hasActiveSigil(Sigil sigil) {
        return hasSigil(sigil) && !isSigilDisabled(sigil);
    }

    public Set<StatusEffect> statusEffects() {
        return Set.copyOf(statusEffects);
    }

    public boolean hasStatus(StatusEffect effect) {
        return statusEffects.contains(effect);
    }

    public void addStatus(StatusEffect effect) {
        statusEffects.add(effect);
    }

    public void removeStatus(StatusEffect effect) {
        statusEffects.remove(effect);
    }

    public boolean isSigilDisabled(Sigil sigil) {
        for (StatusEffect effect : statusEffects) {
            if (effect.disables(sigil)) {
                return true;
            }
        }
        return false;
    }

    public void addSigil(Sigil sigil) {
        sigils.add(sigil);
    }

    public void removeSigil(Sigil sigil) {
        sigils.remove(sigil);
    }

    /**
     * Raises the cap and current health by the same amount. Zero or negative amounts do nothing.
     */
    public void growHealth(int amount) {
        if (amount > 0) {
            this.maxHealth += amount;
            this.health += amount;
        }
    }

    /**
     * Health carries over, clamped to between 1 and the target's health. For example, 5 health
     * into a 3-health target gives 3, and 0 health gives 1. Sigils are replaced and the one-shot
     * flags reset. Statuses, timed counters and the finish are kept, and the finish is not
     * rechecked against the new id.
     */
    public void transformInto(CardDefinition target) {
        int preservedHealth = Math.max(1, Math.min(health, target.health()));
        card = target;
        attack = target.attack();
        maxHealth = target.health();
        health = preservedHealth;
        sigils.clear();
        sigils.addAll(target.sigils());
        armorUsed = false;
        commandUsed = false;
    }

    public boolean isWebbed() {
        return webbedTurns > 0;
    }

    public int webbedTurns() {
        return webbedTurns;
    }

    /**
     * Turns do not stack: a unit webbed for 2 turns that is webbed for 1 stays at 2.
     */
    public void webForTurns(int turns) {
        if (turns > 0) {
            webbedTurns = Math.max(webbedTurns, turns);
        }
    }

    public void consumeWebbedTurn() {
        if (webbedTurns > 0) {
            webbedTurns--;
        }
    }

    /**
     * Takes the larger count, the same way webbing does, rather than adding.
     */
    public void curseNextAttack(int attacks) {
        if (attacks > 0) {
            cursedAttacks = Math.max(cursedAttacks, attacks);
        }
    }

    public boolean isCursed() {
        return cursedAttacks > 0;
    }

    public int cursedAttacks() {
        return cursedAttacks;
    }

    public void consumeCursedAttack() {
        if (cursedAttacks > 0) {
            cursedAttacks--;
        }
    }

    public boolean isBurning() {
        return burningTurns > 0;
    }

    public int burningTurns() {
        return burningTurns;
    }

    public void burnForTurns(int turns) {
        if (turns > 0) {
            burningTurns = Math.max(burningTurns, turns);
        }
    }

    /**
     * Same decrement as consumeBurningTurn, but reports whether a burn turn was actually spent.
     */
    public boolean tickBurning() {
        if (burningTurns <= 0) {
            return false;
        }
        burningTurns--;
        return true;
    }

    public void consumeBurningTurn() {
        if (burningTurns > 0) {
            burningTurns--;
        }
    }

    /**
     * ARMOR absorbs one point from the first positive hit only. A hit of 3 deals 2, and a hit of 1
     * deals 0 but still spends the armor. Health is not floored, so it can go negative.
     */
    public void damage(int amount) {
        if (amount <= 0) {
            return;
        }
        if (hasActiveSigil(Sigil.ARMOR) && !armorUsed) {
            armorUsed = true;
            amount = Math.max(0, amount - 1);
        }
        health -= amount;
    }

    /**
     * Capped at maxHealth. Because of that cap, a health value above the cap (possible after
     * restore) is pulled down to it.
     */
    public void heal(int amount) {
        if (amount > 0) {
            health = Math.min(maxHealth, health + amount);
        }
    }

    public boolean isDead() {
        return health <= 0;
    }

    public boolean armorUsed() {
        return armorUsed;
    }

    /**
     * True at most once per unit, until transformInto clears the flag.
     */
    public boolean canUseCommand() {
        return hasActiveSigil(Sigil.COMMAND) && !commandUsed;
    }

    public void markCommandUsed() {
        this.commandUsed = true;
    }

    public boolean commandUsed() {
        return commandUsed;
    }
}
