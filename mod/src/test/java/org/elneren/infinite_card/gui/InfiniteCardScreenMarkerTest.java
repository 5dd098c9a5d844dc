/*
 * Checks that InfiniteCardScreenMarker's mark on a screen title survives turning the text into
 * JSON and back, while text that merely contains similar characters, a plain title or null is
 * never reported as marked. The marked title keeps its visible string, so the mark adds nothing a
 * player reads.
 */
package org.elneren.infinite_card.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_2561;
import org.junit.jupiter.api.Test;

class InfiniteCardScreenMarkerTest {
    @Test
    void theMarkSurvivesTheTitlesJsonTripAndPlainTextCannotForgeIt() {
        // The open-screen packet carries the title as JSON; the client reads it back.
        String json = class_2561.class_2562.method_10867(InfiniteCardScreenMarker.mark(class_2561.method_43470("Deck Editor")));
        class_2561 received = class_2561.class_2562.method_10877(json);

        // The JSON is passed as the failure message so a lost mark shows what was actually sent.
        assertTrue(InfiniteCardScreenMarker.isMarked(received), json);
        assertEquals("Deck Editor", received.getString());
        assertFalse(InfiniteCardScreenMarker.isMarked(class_2561.method_43470("Chest")));
        // A literal title spelling out a marker-like JSON fragment is still unmarked, so the mark
        // has to live in the text's structure and not in its characters.
        assertFalse(InfiniteCardScreenMarker.isMarked(class_2561.method_43470("\"value\":\"infinite_card:screen\"")));
        // isMarked takes null and returns false instead of throwing.
        assertFalse(InfiniteCardScreenMarker.isMarked(null));
    }
}
