/*
 * Names the sigils that SigilRegistry maps to categories; each constant has an entry there.
 */
package org.elneren.infinite_card.card;

public enum Sigil {
    FLYING,
    REACH,
    GUARDIAN,
    PACK_TACTICS,
    FOCUS_FIRE,
    COMMAND,
    BLINK,
    VOID_LOCK,
    INSTABILITY,
    EXPLODE_ON_DEATH,
    POISON,
    WITHER,
    BURNING,
    CURSE,
    MIRE,
    RESOURCE_ON_DEATH,
    WEB_ON_DEATH,
    SPLIT,
    INFEST,
    GROWTH,
    ARMOR,
    THORNS,
    TOKEN,
    SILENT,
    FIREBALL_BLOCK
}
