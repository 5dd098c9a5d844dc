/*
 * Gives one process-wide PvpDuelManager, registers it at most once, and adds shortcuts for player
 * status that forward to it.
 */
package org.elneren.infinite_card.pvp;

import java.util.UUID;

/** Holds the single, lazily created duel manager. */
public final class PvpRuntime {
    private static boolean registered;

    private PvpRuntime() {
    }

    /**
     * It is synchronized and guarded by a flag, so DUELS.register() runs only once even if several
     * threads call this. duels() and the status checks do not call it, so calling them first
     * creates the manager without registering it.
     */
    public static synchronized void register() {
        if (registered) {
            return;
        }

        Holder.DUELS.register();
        registered = true;
    }

    public static PvpDuelManager duels() {
        return Holder.DUELS;
    }

    public static boolean isActive(UUID playerId) {
        return Holder.DUELS.isActive(playerId);
    }

    public static boolean isInBattle(UUID playerId) {
        return Holder.DUELS.isInBattle(playerId);
    }

    /**
     * A player with only an open invite counts as engaged, even though isActive is false for them.
     */
    public static boolean isEngaged(UUID playerId) {
        return isActive(playerId) || Holder.DUELS.hasPendingInvite(playerId);
    }

    /**
     * The JVM creates DUELS the first time Holder is used, and Java's class initialisation rules
     * ensure this happens only once.
     */
    private static final class Holder {
        private static final PvpDuelManager DUELS = new PvpDuelManager();
    }
}
