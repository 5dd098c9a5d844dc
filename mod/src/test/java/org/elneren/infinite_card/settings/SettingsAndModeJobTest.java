package org.elneren.infinite_card.settings;

import static org.elneren.infinite_card.HostTests.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.elneren.infinite_card.HostTests;
import standin.Host;

class SettingsAndModeJobTest {
    @TempDir
    Path run;

    private Host host;
    private final List<String> seen = new ArrayList<>();

    @BeforeEach
    void start() {
        host = new Host(run);
        act("Alex join", "Alex /ic lang en_us");
    }

    @AfterEach
    void stop() {
        // The key tail allows dots, so nested keys such as settings.a.b also count as leaks.
        assertFalse(seen.stream().anyMatch(line -> line.matches(".*\\b(settings|pvp|siege|expedition)\\.[a-z_.]+.*")), seen.toString());
        host.stop();
    }

    private List<String> act(String... actions) {
        List<String> lines = HostTests.act(host, actions);
        seen.addAll(lines);
        return lines;
    }

    @Test
    void eachSettingsEntryDoesWhatItSaysAndExitRestoresTheHotbar() {
        // Using the slot 2 item swaps the hotbar for the settings entries. Difficulty starts at
        // Intern and Exit sits in slot 8.
        List<String> opened = act("Alex select 2", "Alex use", "Alex inventory");
        assertTrue(has(opened, "Alex inventory: 0: Difficulty: Intern") && has(opened, "Alex inventory: 8: Exit Settings"), opened.toString());
        assertTrue(has(act("Alex select 0", "Alex use"), "Alex actionbar: Difficulty set to Veteran."));
        // Two uses toggle BGM off and back on. Turning it off also stops all music.
        List<String> bgm = act("Alex select 1", "Alex use", "Alex use");
        assertTrue(has(bgm, "Alex actionbar: BGM disabled.") && has(bgm, "Alex stopsound: all music") && has(bgm, "Alex actionbar: BGM enabled."), bgm.toString());
        List<String> zh = act("Alex select 2", "Alex use", "Alex inventory");
        assertTrue(has(zh, "Alex inventory: 2: \u8bed\u8a00\uff1a\u7b80\u4f53\u4e2d\u6587"), zh.toString());
        // The language entry switches to Chinese and then back to English, so the rest of the test
        // reads English again.
        assertTrue(has(act("Alex use"), "Alex actionbar: Language switched to English."));
        assertTrue(has(act("Alex select 3", "Alex use"), "Alex actionbar: Encyclopedia hints disabled."));
        List<String> exited = act("Alex select 8", "Alex use", "Alex inventory");
        assertTrue(has(exited, "Alex actionbar: Settings restored."), exited.toString());
        // After exit, the restored settings item's lore shows the changed values: Veteran, BGM on,
        // hints off.
        assertTrue(has(exited, "Alex inventory: 2: Infinite Card Settings | Right click to open settings. | Difficulty: Veteran | BGM: On | Encyclopedia hints: Off"), exited.toString());
    }

    @Test
    void theModeItemCyclesTheModesEachWithItsHotbarAndRefusesWhileBusy() {
        List<String> competitive = act("Alex select 8", "Alex use", "Alex inventory");
        assertTrue(has(competitive, "Alex chat: (System) Mode set to Competitive.") && has(competitive, "Alex inventory: 0: Send Duel Invite"), competitive.toString());
        // Competitive's settings, reached from slot 3, start at BGM and have no difficulty entry.
        // Using slot 8 then leaves them.
        List<String> settings = act("Alex select 3", "Alex use", "Alex inventory", "Alex select 8", "Alex use");
        assertTrue(has(settings, "Alex inventory: 0: BGM: On") && !has(settings, "Difficulty: Intern |"), settings.toString());
        // The mode item cycles Adventure, Competitive, Expedition, Siege and back to Adventure,
        // and each mode brings its own slot 0 item.
        List<String> expedition = act("Alex select 8", "Alex use", "Alex inventory");
        assertTrue(has(expedition, "Mode set to Expedition.") && has(expedition, "Alex inventory: 0: Prepare Campaign"), expedition.toString());
        List<String> siege = act("Alex use", "Alex inventory");
        assertTrue(has(siege, "Mode set to Siege.") && has(siege, "Alex inventory: 0: Start Siege"), siege.toString());
        assertTrue(has(act("Alex use", "Alex inventory"), "Alex inventory: 8: Mode: Adventure | Right click to switch to Competitive."));

        // Bob joins and switches to Competitive. Alex also switches to Competitive, and his slot 2
        // and slot 0 actions leave him busy, as the refusal below shows.
        act("Bob join", "Bob select 8", "Bob use", "Alex use", "Alex select 2", "Alex use", "Alex select 0", "Alex use");
        List<String> busy = act("Alex select 8", "Alex use", "Alex inventory");
        assertTrue(has(busy, "Alex actionbar: Finish or cancel your current run, duel, expedition or siege before changing mode."), busy.toString());
        // The refused switch leaves the mode item still showing Competitive.
        assertTrue(has(busy, "Alex inventory: 8: Mode: Competitive"), busy.toString());
    }
}
