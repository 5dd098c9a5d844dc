/*
 * Checks the stash backing given to useStashBacking. PlayerStateGuard writes a guarded player's
 * stash into that map and reports each write through the callback. It removes the entry when the
 * stash is handed back. It also restores a player from an entry found in a newly installed map.
 */
package org.elneren.infinite_card.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class PlayerStateGuardTest {
    @TempDir
    Path run;

    @Test
    void theStashIsWrittenToTheBackingAndASavedStashAloneComesBack() {
        Host host = new Host(run);
        host.act("Alex join");
        class_3222 alex = host.player("Alex");
        UUID id = alex.method_5667();
        Map<UUID, class_2487> saved = new HashMap<>();
        // A one-element array, so the lambda can increment the counter.
        int[] dirty = {0};
        PlayerStateGuard.useStashBacking(saved, () -> dirty[0]++);
        alex.method_31548().method_5447(20, new class_1799(class_1802.field_8695, 5));

        host.act("Alex /ic run start 42");
        host.tick(1);
        assertTrue(alex.method_31548().method_5438(20).method_7960(), "a guarded player keeps no foreign item");
        class_2487 stash = saved.get(id);
        assertTrue(stash != null && dirty[0] > 0, "the stash is saved and reported");

        host.act("Alex leave");
        assertEquals(5, alex.method_31548().method_5438(20).method_7947(), "leaving gives the stash back");
        // The entry is removed once leaving hands the 5 items back.
        assertFalse(saved.containsKey(id));

        // After a restart only the saved copy exists; Bob's is restored from it.
        host.act("Bob join");
        class_3222 bob = host.player("Bob");
        // Bob's UUID maps to Alex's saved stash in a mutable HashMap. Restoring removes the entry,
        // which an immutable Map.of would reject.
        Map<UUID, class_2487> restarted = new HashMap<>(Map.of(bob.method_5667(), stash));
        PlayerStateGuard.useStashBacking(restarted, () -> dirty[0]++);
        host.tick(1);
        assertEquals(5, bob.method_31548().method_5438(20).method_7947());
        assertTrue(restarted.isEmpty());
        host.stop();
    }
}
