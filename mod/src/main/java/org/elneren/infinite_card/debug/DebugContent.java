/*
 * Decides whether debug-only content is active, from a system property or the Fabric
 * development-environment flag, and uses that to gate card finishes flagged as debug-only.
 */
package org.elneren.infinite_card.debug;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;

import org.elneren.infinite_card.card.CardFinish;

public final class DebugContent {
    public static final String DEBUG_PROPERTY = "infinite_card.debugContent";

    private DebugContent() {
    }

    public static boolean enabled() {
        if (Boolean.getBoolean(DEBUG_PROPERTY)) {
            return true;
        }
        // If the loader cannot be reached, the error is swallowed and debug content counts as off.
        try {
            return FabricLoader.getInstance().isDevelopmentEnvironment();
        } catch (RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    public static boolean allowFinish(CardFinish finish) {
        // A null finish counts as allowed.
        return finish == null || !finish.isDebugOnly() || enabled();
    }

    public static Set<String> debugOnlyFinishIds() {
        return Arrays.stream(CardFinish.values())
                .filter(CardFinish::isDebugOnly)
                .map(CardFinish::id)
                .collect(Collectors.toUnmodifiableSet());
    }
}
