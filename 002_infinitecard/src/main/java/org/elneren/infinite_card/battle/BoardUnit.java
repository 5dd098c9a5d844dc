/*
 * Represents one card instance on the battlefield. The constructor copies attack, health and
 * sigils from a CardDefinition, and the unit then tracks its own changing combat state: lane,
 * current and maximum health, sigils gained or lost, timed web, curse and burn counters, and
 * one-shot armor and command flags. Status effects can switch sigils off, so every sigil rule
 * inside the class checks hasActiveSigil rather than hasSigil. effectiveAttack reads the
 * surrounding Board at the moment it is called, and restore rebuilds a unit from saved values.
 */
package org.elneren.infinite_card.battle;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.Sigil;

public final class BoardUnit {
    /**
     * Generated on every construction; restore also goes through the constructor, so a restored
     * unit receives a fresh id.
     */
    private final UUID instanceId = UUID.randomUUID();
    /**
     * Not final because transformInto swaps the definition while the same unit stays on the board.
     */
    private CardDefinition card;
    private final Owner owner;
    /**
     * Per-unit copy, so addSigil, removeSigil and transformInto never change the card definition's
     * own set.
     */
    private final EnumSet<Sigil> sigils;

    private int lane;
    private int attack;
    private int health;
    private int maxHealth;
    private boolean armorUsed;
    /**
     * Each counter counts remaining turns or attacks, and 0 means inactive.
     */
    private int webbedTurns;
    private int cursedAttacks;
    private int burningTurns;
    private final EnumSet<StatusEffect> statusEffects;
    private boolean commandUsed;

    public BoardUnit(CardDefinition card, Owner owner, int lane) {
        this.card = card;
        this.owner = owner;
        this.lane = lane;
        this.attack = card.attack();
        this.health = card.health();
        this.maxHealth = card.health();
        // EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, hence the
        // explicit empty branch.
        this.sigils = card.sigils().isEmpty() ? EnumSet.noneOf(Sigil.class) : EnumSet.copyOf(card.sigils());
        this.statusEffects = EnumSet.noneOf(StatusEffect.class);
    }

    /**
     * Attack and health are stored unchanged, while maxHealth is raised to at least 1 and the
     * counters to at least 0. For example, a saved maxHealth of 0 becomes 1 and webbedTurns of -2
     * becomes 0. A null sigil or status set counts as empty.
     */
    public static BoardUnit restore(CardDefinition card, Owner owner, int lane, int attack, int health, int maxHealth,
                                    Set<Sigil> sigils, boolean armorUsed, int webbedTurns, int cursedAttacks, int burningTurns,
                                    Set<StatusEffect> statusEffects, boolean commandUsed) {
        BoardUnit unit = new BoardUnit(card, owner, lane);
        unit.attack = attack;
        unit.health = health;
        unit.maxHealth = Math.max(1, maxHealth);
        // Drops the sigils the constructor copied from the card, so only the saved set remains.
        unit.sigils.clear();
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

    public UUID instanceId() {
        return instanceId;
    }

    public CardDefinition card() {
        return card;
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
     * Modifiers are applied in order, and each penalty is floored at 0. Example: base 2 with
     * PACK_TACTICS and two active pack units in its owner's row (this unit counts if it is placed)
     * gives 4. FOCUS_FIRE with an opposing unit makes 5, an opposing VOID_LOCK makes 4, and a
     * curse makes 3. board.get throws if this unit's lane is outside the board.
     */
    public int effectiveAttack(Board board) {
        int effectiveAttack = attack;
        if (hasActiveSigil(Sigil.PACK_TACTICS)) {
            long packCount = board.unitsFor(owner).stream()
                .filter(unit -> unit.hasActiveSigil(Sigil.PACK_TACTICS))
                .count();
            effectiveAttack += (int) packCount;
        }
        if (hasActiveSigil(Sigil.FOCUS_FIRE) && board.get(owner.opponent(), lane).isPresent()) {
            effectiveAttack += 1;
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
     * Returns an immutable copy, so changes must go through addSigil and removeSigil.
     */
    public Set<Sigil> sigils() {
        return Set.copyOf(sigils);
    }

    public boolean hasSigil(Sigil sigil) {
        return sigils.contains(sigil);
    }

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

    /**
     * Any single status effect that disables the sigil is enough. With no status effects the
     * result is false.
     */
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
     * Raises both values by the same amount, so damage already taken is kept: 2/4 grown by 3
     * becomes 5/7.
     */
    public void growHealth(int amount) {
        if (amount > 0) {
            maxHealth += amount;
            health += amount;
        }
    }

    /**
     * Current health is kept but capped at the target's health and raised to at least 1, so a
     * transform never kills. Health 5 into a 3-health card gives 3, and health 0 into a 4-health
     * card gives 1. Sigils are replaced wholesale, which drops any that were added. Armor and
     * command become usable again. Status effects and the web, curse and burn counters carry over.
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
     * Does not stack: webbed for 2 turns, a 1-turn web leaves 2, and a 3-turn web sets 3.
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
     * Same max rule as webbing, counted in attacks rather than turns.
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
     * Decrements like consumeBurningTurn but also reports whether a burning turn was actually
     * spent.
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
     * Non-positive amounts are ignored. The first hit while ARMOR is active is reduced by 1 and
     * uses up the armor, even when that leaves 0 damage. Example: with armor, 3 deals 2, and the
     * next 3 deals 3. Health may fall below zero.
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
     * Capped at maxHealth, so healing 5 at 2/4 gives 4.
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
     * Needs COMMAND active and not yet spent; transformInto clears the spent flag.
     */
    public boolean canUseCommand() {
        return hasActiveSigil(Sigil.COMMAND) && !commandUsed;
    }

    public void markCommandUsed() {
        commandUsed = true;
    }

    public boolean commandUsed() {
        return commandUsed;
    }
}
