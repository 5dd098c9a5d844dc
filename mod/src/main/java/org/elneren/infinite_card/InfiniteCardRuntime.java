package org.elneren.infinite_card;

import org.elneren.infinite_card.settings.PlayerGlobalConfig;

/**
 * Server-wide on/off switch of the mod. It only holds the flag: onInitialize and /ic config reload
 * set it from the config, and the /ic enable and /ic disable commands resync or clear each
 * player's state themselves.
 */
public final class InfiniteCardRuntime {
    /**
     * Starts from the built-in config defaults until onInitialize sets it from the loaded config.
     */
    private static volatile boolean enabled = PlayerGlobalConfig.current().enabledOnStartup();

    private InfiniteCardRuntime() {
    }

    public static boolean enabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void enable() {
        setEnabled(true);
    }

    public static void disable() {
        setEnabled(false);
    }
}
