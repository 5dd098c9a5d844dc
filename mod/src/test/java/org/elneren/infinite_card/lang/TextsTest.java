/*
 * Checks InfiniteCardTexts.t and NarrativeTextLibrary in every language. A missing key comes back
 * as the key, and templates fill in their arguments. Each key built from enum constants or fixed
 * siege ids has a text, and narrative lookups do not fall back to their key.
 */
package org.elneren.infinite_card.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.elneren.infinite_card.adventure.BattleTheme;
import org.elneren.infinite_card.adventure.RunEventId;
import org.elneren.infinite_card.pvp.PvpDuelStatus;
import org.elneren.infinite_card.settings.CardGameMode;
import org.elneren.infinite_card.siege.SiegePhase;
import org.junit.jupiter.api.Test;

class TextsTest {
    private static final InfiniteCardLanguage EN = InfiniteCardLanguage.EN_US;
    private static final InfiniteCardLanguage ZH = InfiniteCardLanguage.ZH_CN;

    @Test
    void aMissingKeyComesBackAsItselfAndTemplatesTakeTheirArgumentsInBothLanguages() {
        // The key is returned unchanged, and the extra argument 3 is dropped.
        assertEquals("no.such.key", InfiniteCardTexts.t(ZH, "no.such.key", 3));
        assertEquals("Played zombie into lane 2.", InfiniteCardTexts.t(EN, "battle.played_card", "zombie", 2));
        assertEquals("\u5df2\u5c06 zombie \u653e\u5165\u7b2c 2 \u8def\u3002", InfiniteCardTexts.t(ZH, "battle.played_card", "zombie", 2));
        // A positional specifier picks its own argument; the ones before it are ignored.
        for (InfiniteCardLanguage language : InfiniteCardLanguage.values()) {
            // Arguments 2 and 3 come before the one the specifier points at. The result must
            // contain Zed and no leftover percent sign.
            String lore = InfiniteCardTexts.t(language, "pvp.deck.selection_status_lore", 2, 3, "Zed");
            assertTrue(lore.contains("Zed") && !lore.contains("%"), lore);
        }
    }

    /** Keys built from enum constants and siege ids (SiegeRuntime.createCards, SiegeSession's building stock). */
    @Test
    void everyDynamicKeyFamilyHasATextInBothLanguages() {
        List<String> keys = new ArrayList<>();
        for (CardGameMode mode : CardGameMode.values()) {
            // Mode keys use each mode's id, not its constant name.
            keys.add("mode." + mode.id());
        }
        for (PvpDuelStatus status : PvpDuelStatus.values()) {
            keys.add("pvp.status." + status.name().toLowerCase(Locale.ROOT));
        }
        for (SiegePhase phase : SiegePhase.values()) {
            keys.add("siege.phase." + phase.name().toLowerCase(Locale.ROOT));
        }
        for (String card : List.of("zombie", "skeleton", "spider", "wolf", "vex", "iron_golem")) {
            keys.add("siege.card." + card);
            keys.add("siege.card.role." + card);
        }
        keys.add("siege.card.bread");
        keys.add("siege.card.tnt");
        for (InfiniteCardLanguage language : InfiniteCardLanguage.values()) {
            for (String key : keys) {
                // A missing text comes back as the key itself, so equality would mean this key has
                // no text in this language.
                assertNotEquals(key, InfiniteCardTexts.t(language, key), language + " " + key);
            }
            for (String block : List.of("cobblestone", "oak_planks", "oak_fence", "ladder")) {
                // Block texts take a count, so 40 must appear in the output.
                assertTrue(InfiniteCardTexts.t(language, "siege.block." + block, 40).contains("40"), language + " " + block);
            }
        }
    }

    @Test
    void narrativeTextsComeFromTheirFile() {
        for (BattleTheme theme : BattleTheme.values()) {
            // A result starting with the key prefix is the fallback for a missing story.
            assertFalse(NarrativeTextLibrary.battleStory(ZH, theme).startsWith("battle.story."), theme.name());
        }
        for (RunEventId event : RunEventId.values()) {
            assertFalse(NarrativeTextLibrary.eventOpening(EN, event).startsWith("run_event."), event.name());
        }
        assertEquals("Eggs float in a mossy pool. The mire around it bubbles with hidden life.",
                NarrativeTextLibrary.eventOpening(EN, RunEventId.MOSSY_HATCHERY));
        // Different English and Chinese results show that the language argument picks the entry.
        assertNotEquals(NarrativeTextLibrary.eventStory(EN, "salvage_cargo"), NarrativeTextLibrary.eventStory(ZH, "salvage_cargo"));
        assertFalse(NarrativeTextLibrary.eventStory(ZH, "salvage_cargo").startsWith("run_event.story."));
        assertFalse(NarrativeTextLibrary.tutorialStory(EN, "beginner_training").startsWith("tutorial.story."));
        // An unknown tutorial returns its full key: tutorial.story. followed by the id.
        assertEquals("tutorial.story.no_such_tutorial", NarrativeTextLibrary.tutorialStory(EN, "no_such_tutorial"));
    }
}
