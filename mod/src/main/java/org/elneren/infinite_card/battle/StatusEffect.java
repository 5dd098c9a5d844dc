/*
 * Statuses a unit can carry, each naming a fixed set of sigils it disables. disables tests
 * membership, and disabledSigils hands out an unmodifiable copy, so the enum's own sets cannot be
 * changed through it.
 */
package org.elneren.infinite_card.battle;

import java.util.EnumSet;
import java.util.Set;

import org.elneren.infinite_card.card.Sigil;

public enum StatusEffect {
    POISON(EnumSet.of(Sigil.PACK_TACTICS, Sigil.FOCUS_FIRE, Sigil.COMMAND)),
    WITHER(EnumSet.of(Sigil.EXPLODE_ON_DEATH, Sigil.SPLIT, Sigil.INFEST, Sigil.RESOURCE_ON_DEATH, Sigil.WEB_ON_DEATH)),
    MIRE(EnumSet.of(Sigil.FLYING, Sigil.BLINK, Sigil.INSTABILITY, Sigil.VOID_LOCK));

    private final EnumSet<Sigil> disabledSigils;

    StatusEffect(EnumSet<Sigil> disabledSigils) {
        this.disabledSigils = disabledSigils;
    }

    public Set<Sigil> disabledSigils() {
        return Set.copyOf(disabledSigils);
    }

    public boolean disables(Sigil sigil) {
        return disabledSigils.contains(sigil);
    }
}
