package org.elneren.infinite_card.gui;

import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;

/**
 * Tags the titles of the mod's chest menus so the client can tell them apart from vanilla chests,
 * whose screens are plain vanilla classes. The tag is an inert click event on a wrapper around the
 * title: it draws nothing, screen titles are never clicked, and it is written into the title's
 * JSON, so it survives the trip to the client in the open-screen packet.
 */
public final class InfiniteCardScreenMarker {
    private static final String MARKER = "infinite_card:screen";
    /**
     * How the tag reads in the serialized title. Quotes inside text are escaped in the JSON, so
     * only a real click event can produce this sequence.
     */
    private static final String MARKER_JSON = "\"value\":\"" + MARKER + "\"";

    private InfiniteCardScreenMarker() {
    }

    public static class_2561 mark(class_2561 title) {
        return class_2561.method_43473().method_10852(title)
                .method_10862(class_2583.field_24360.method_10958(new class_2558(class_2558.class_2559.field_11748, MARKER)));
    }

    public static boolean isMarked(class_2561 title) {
        return title != null && class_2561.class_2562.method_10867(title).contains(MARKER_JSON);
    }
}
