/*
 * Drives the /ic command tree on a fresh host per test, with Alex as operator, Bob as a plain
 * player and Carl as a late joiner. It checks chat replies, inventories, sounds and screens. Every
 * line received is kept in seen, and after each test seen is checked for untranslated command,
 * settings, guide_hint or messagebar keys before the host stops.
 */
package org.elneren.infinite_card.command;

import static org.elneren.infinite_card.HostTests.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.elneren.infinite_card.settings.PlayerGlobalConfig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.elneren.infinite_card.HostTests;
import standin.Host;

class IcCommandsJobTest {
    @TempDir
    Path run;

    private Host host;
    /**
     * Gathers every line a test receives so stop() can check them all; each test gets a new
     * instance, so this list starts empty.
     */
    private final List<String> seen = new ArrayList<>();

    @BeforeEach
    void start() {
        // Only Alex is listed as an operator, so Bob and Carl get the answers a plain player gets.
        HostTests.operators(run, "Alex");
        host = new Host(run);
        act("Alex join", "Alex /ic lang en_us");
    }

    @AfterEach
    void stop() {
        // Unlike the battle console's check, \b with .* on both sides finds such a key anywhere in
        // a line.
        assertFalse(seen.stream().anyMatch(line -> line.matches(".*\\b(command|settings|guide_hint|messagebar)\\.[a-z_.]+.*")), seen.toString());
        host.stop();
    }

    private List<String> act(String... actions) {
        List<String> lines = HostTests.act(host, actions);
        seen.addAll(lines);
        return lines;
    }

    @Test
    void disableTurnsTheModOffForEveryoneEnableBringsTheKitBackAndRestartResetsTheRun() {
        act("Alex /ic run start 42", "Alex select 4", "Alex use", "Bob join", "Bob select 8", "Bob use", "Bob use", "Bob use");
        List<String> before = act("Alex look", "Bob inventory");
        // After the run start and the slot 4 use, look shows an End Turn label, and Bob's
        // inventory lists slot 0.
        assertTrue(has(before, " End Turn at ") && has(before, "Bob inventory: 0: "), before.toString());
        List<String> refused = act("Bob /ic disable", "Bob /ic config reload", "Bob /ic card give zombie", "Bob /ic status");
        assertTrue(has(refused, "Bob chat: Infinite Card is enabled.") && !has(refused, "reloaded") && !has(refused, "zombie"), refused.toString());
        List<String> off = act("Alex /ic disable", "Alex inventory", "Alex look", "Bob inventory", "Carl join", "Carl inventory", "Alex /ic lang zh_cn", "Alex inventory");
        assertTrue(has(off, "Alex actionbar: Infinite Card arena restored.") && has(off, "Alex stopsound: all music"), off.toString());
        // While the mod is disabled no inventory line and no End Turn label appears at all, not
        // for Carl, who joined while it was off, and not after a language switch.
        assertFalse(has(off, " inventory: ") || has(off, " End Turn at "), off.toString());
        assertTrue(has(act("Alex /ic status"), "Alex chat: Infinite Card is disabled."));
        // The run branch of /ic is absent while the mod is disabled, so the command fails to parse
        // instead of replying.
        assertTrue(has(act("Alex /ic run start 42"), "Alex error: Incorrect argument for command"));

        List<String> on = act("Alex /ic enable", "Alex /ic lang en_us", "Alex inventory", "Carl inventory");
        // Enabling brings back Alex's kit and also gives Carl, who joined while the mod was off,
        // items up to slot 8.
        assertTrue(has(on, "Alex inventory: 0: Start Infinite Card Run") && has(on, "Carl inventory: 8: "), on.toString());
        assertTrue(has(act("Alex /ic run start 42", "Alex inventory"), "Alex inventory: 4: Battle - Plains Clash"));
        List<String> restarted = act("Alex /ic restart", "Alex inventory");
        assertTrue(has(restarted, "Alex chat: Infinite Card state restarted for Alex.") && has(restarted, "Alex inventory: 0: Start Infinite Card Run"), restarted.toString());
    }

    @Test
    void configPathNamesTheFileAndReloadTakesItsEditedValues() throws Exception {
        Path config = run.resolve("config/infinite_card/config.json").toAbsolutePath().normalize();
        assertTrue(has(act("Alex /ic config path"), "Alex chat: Infinite Card player config: " + config));
        Files.createDirectories(config.getParent());
        // With enabledOnStartup false, reload turns the runtime off; defaultLanguage en_us is what
        // Bob, who never set a language, gets on joining.
        Files.writeString(config, "{\"enabledOnStartup\": false, \"defaultLanguage\": \"en_us\"}");
        List<String> lines = act("Alex /ic config reload", "Alex inventory", "Bob join", "Bob /ic lang", "Bob inventory");
        assertTrue(has(lines, "Alex chat: Infinite Card player config reloaded. Runtime is disabled."), lines.toString());
        assertTrue(has(lines, "Bob chat: Infinite Card language: en_us (English).") && !has(lines, " inventory: "), lines.toString());
        Files.writeString(config, PlayerGlobalConfig.defaultJson());
        // Going back to the default JSON moves Bob, still on the default language, to zh_cn, so a
        // reload reaches players who joined before it.
        assertTrue(has(act("Alex /ic config reload", "Bob /ic lang"), "Bob chat: Infinite Card \u8bed\u8a00\uff1azh_cn"));
    }

    @Test
    void langSwitchesItemsAndMessagesAndRefusesAnUnknownLanguage() {
        assertTrue(has(act("Alex /ic lang"), "Alex chat: Infinite Card language: en_us (English)."));
        List<String> zh = act("Alex /ic lang zh_cn", "Alex inventory", "Alex /ic lang xx_yy");
        assertTrue(has(zh, "Alex inventory: 0: \u5f00\u59cb Infinite Card \u5192\u9669"), zh.toString());
        // The refusal of xx_yy comes in zh_cn, the language just set, and lists both supported
        // codes.
        assertTrue(has(zh, "Alex chat: \u4e0d\u652f\u6301\u7684\u8bed\u8a00\uff1axx_yy\u3002\u53ef\u7528\u8bed\u8a00\uff1aen_us\u3001zh_cn\u3002"), zh.toString());
        List<String> en = act("Alex /ic lang en_us", "Alex inventory");
        assertTrue(has(en, "Alex chat: Infinite Card language set to en_us (English).") && has(en, "Alex inventory: 0: Start Infinite Card Run"), en.toString());
    }

    @Test
    void bgmPlaysWhatTheMusicManagerPicksAndCardGiveFillsTheInventory() {
        assertTrue(has(act("Alex /ic bgm map"), "Alex sound: infinite_card:bgm.map_loop"));
        assertTrue(has(act("Alex /ic bgm victory"), "Alex sound: infinite_card:cue.victory"));
        List<String> theme = act("Alex /ic bgm nether_fortress");
        // nether_fortress plays the default battle loop while the reply still names the theme.
        assertTrue(has(theme, "Alex sound: infinite_card:bgm.battle_default_loop") && has(theme, "Playing Infinite Card BGM for Nether Fortress."), theme.toString());
        assertTrue(has(act("Alex /ic bgm stop"), "Alex stopsound: all music"));
        assertTrue(has(act("Alex /ic bgm nether"), "Alex chat: Unknown battle theme: nether"));

        assertTrue(has(act("Alex /ic card give zombie 3", "Alex inventory"), "Alex inventory: 6: zombie x3"));
        assertTrue(has(act("Alex /ic card give nosuch 3"), "Alex chat: Unknown card id: nosuch"));
    }

    @Test
    void aGuideHintShowsOnceAgainAfterResetNotWhenOffAndItsLinkOpensItsPage() {
        String hint = "Alex chat: (Guide) Right click a node item to choose your next stop";
        assertTrue(has(act("Alex select 0", "Alex use"), hint));
        // The hint shows once: after abandoning the run, the same use brings no hint.
        assertFalse(has(act("Alex /ic run abandon", "Alex select 0", "Alex use"), hint));
        assertTrue(has(act("Alex /ic guide hints off", "Alex /ic guide hints status"), "Alex chat: (System) Encyclopedia hints: Off."));
        // A reset followed by off still shows nothing.
        assertFalse(has(act("Alex /ic run abandon", "Alex /ic guide hints reset", "Alex /ic guide hints off", "Alex select 0", "Alex use"), hint));
        // Reset alone turns hints back on, since the off set above would otherwise still hold; the
        // check also covers the line's Route Map link.
        assertTrue(has(act("Alex /ic run abandon", "Alex /ic guide hints reset", "Alex select 0", "Alex use"), hint + "; press L to view the full route. (Route Map)"));
        List<String> book = act("Alex /ic guide route_map", "Alex screen");
        // The route_map link opens the guide book at page 12 of 23.
        assertTrue(has(book, "Alex client-screen: Page 12 of 23") && has(book, "Alex client-screen: Route Map"), book.toString());
    }
}
