package org.elneren.infinite_card.expedition;

import java.util.Locale;

/**
 * Kinds of expedition objective. The config names them in lower case ("locate", "clear", ...).
 */
public enum ExpeditionObjectiveType {
    LOCATE,
    CLEAR,
    INTERACT,
    DEFEND,
    RETURN;

    /**
     * Matches the enum name in any case, ignoring surrounding spaces. Null, blank or unknown input
     * returns LOCATE, the same default the config loader and ExpeditionObjectiveConfig use, so the
     * result is never null.
     */
    public static ExpeditionObjectiveType parse(String value) {
        if (value == null || value.isBlank()) {
            return LOCATE;
        }
        String normalized = value.trim().toUpperCase(Locale.ROOT);
        for (ExpeditionObjectiveType type : values()) {
            if (type.name().equals(normalized)) {
                return type;
            }
        }
        return LOCATE;
    }
}
