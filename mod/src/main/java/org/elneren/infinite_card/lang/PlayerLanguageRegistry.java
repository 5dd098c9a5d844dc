/*
 * Maps each player's UUID to a chosen language and falls back to the default language from
 * PlayerGlobalConfig for players with no entry. useBacking swaps in an external map and callback,
 * so later reads and writes go to that map, and every setLanguage runs the callback to report a
 * change.
 */
package org.elneren.infinite_card.lang;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.elneren.infinite_card.settings.PlayerGlobalConfig;

public final class PlayerLanguageRegistry {
    /**
     * Until useBacking is called, choices live only in this in-memory map.
     */
    private Map<UUID, InfiniteCardLanguage> languages = new HashMap<>();
    private Runnable dirtyCallback = () -> {
    };

    public void useBacking(Map<UUID, InfiniteCardLanguage> languages, Runnable dirtyCallback) {
        this.languages = languages;
        this.dirtyCallback = dirtyCallback == null ? () -> {
        } : dirtyCallback;
    }

    public InfiniteCardLanguage language(UUID playerId) {
        // The fallback is read from the config on every call, so a changed default applies to all
        // players without an entry.
        return languages.getOrDefault(playerId, PlayerGlobalConfig.current().defaultLanguage());
    }

    public void setLanguage(UUID playerId, InfiniteCardLanguage language) {
        languages.put(playerId, language);
        dirtyCallback.run();
    }
}
