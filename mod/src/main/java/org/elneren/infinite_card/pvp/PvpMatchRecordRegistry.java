/*
 * Stores text records for each player, capped at MAX_RECORDS. The maps and dirty callback can be
 * swapped in through useBacking. Reads return snapshots, and each accepted add runs the callback.
 */
package org.elneren.infinite_card.pvp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Keeps a bounded per-player history of match records, newest first. */
public final class PvpMatchRecordRegistry {
    private static final int MAX_RECORDS = 20;

    private Map<UUID, List<String>> recordsByPlayer = new HashMap<>();
    private Runnable dirtyCallback = () -> {
    };

    public void useBacking(Map<UUID, List<String>> recordsByPlayer, Runnable dirtyCallback) {
        this.recordsByPlayer = recordsByPlayer;
        this.dirtyCallback = dirtyCallback == null ? () -> {} : dirtyCallback;
    }

    public List<String> records(UUID playerId) {
        // getOrDefault keeps a read from creating an entry for an unknown player. List.copyOf
        // returns an unmodifiable snapshot.
        return List.copyOf(recordsByPlayer.getOrDefault(playerId, List.of()));
    }

    /**
     * Null or blank input is ignored and does not mark anything dirty.
     */
    public void add(UUID playerId, String record) {
        if (playerId == null || record == null || record.isBlank()) {
            return;
        }

        List<String> records = recordsByPlayer.computeIfAbsent(playerId, ignored -> new ArrayList<>());
        // Adding at index 0 is what keeps the list newest first. With 20 records stored, a new one
        // pushes the oldest, now at index 20, off by the clear below.
        records.add(0, record);
        if (records.size() > MAX_RECORDS) {
            records.subList(MAX_RECORDS, records.size()).clear();
        }
        dirtyCallback.run();
    }
}
