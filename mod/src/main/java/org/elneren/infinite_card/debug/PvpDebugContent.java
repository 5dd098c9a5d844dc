/*
 * Gives guarded access to one shared duel manager, created lazily through a holder class and
 * registered at most once, refusing both unless debug content is enabled.
 */
package org.elneren.infinite_card.debug;

import org.elneren.infinite_card.pvp.PvpDuelManager;

public final class PvpDebugContent {
    private static boolean registered;

    private PvpDebugContent() {
    }

    public static synchronized void register() {
        // Later calls, and any call while debug content is off, do nothing.
        if (!DebugContent.enabled() || registered) {
            return;
        }
        Holder.DUELS.register();
        registered = true;
    }

    public static PvpDuelManager duels() {
        if (!DebugContent.enabled()) {
            throw new IllegalStateException("PvP is debug-only and is disabled in formal builds.");
        }
        // enabled() is rechecked on every call, and the manager is created only when Holder is
        // first touched.
        return Holder.DUELS;
    }

    private static final class Holder {
        private static final PvpDuelManager DUELS = new PvpDuelManager();
    }
}
