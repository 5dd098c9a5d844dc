/*
 * Fixed set of message kinds, each pairing a translation key for its chat prefix with a formatting
 * color; MessageBar translates the key and renders the prefix in that color. SHOP and TUTORIAL
 * share a color, as do RUN and GUIDE, so only the prefix text tells them apart.
 */
package org.elneren.infinite_card.message;

import net.minecraft.class_124;

public enum MessageBarCategory {
    RUN("messagebar.prefix.run", class_124.field_1075),
    EVENT("messagebar.prefix.event", class_124.field_1076),
    REWARD("messagebar.prefix.reward", class_124.field_1065),
    REST("messagebar.prefix.rest", class_124.field_1060),
    SHOP("messagebar.prefix.shop", class_124.field_1054),
    TUTORIAL("messagebar.prefix.tutorial", class_124.field_1054),
    GUIDE("messagebar.prefix.guide", class_124.field_1075),
    SYSTEM("messagebar.prefix.system", class_124.field_1080),
    ERROR("messagebar.prefix.error", class_124.field_1061);

    private final String prefixKey;
    private final class_124 color;

    MessageBarCategory(String prefixKey, class_124 color) {
        this.prefixKey = prefixKey;
        this.color = color;
    }

    public String prefixKey() {
        return prefixKey;
    }

    public class_124 color() {
        return color;
    }
}
