/*
 * Keeps a set of card ids for each player and identity key, and every method is synchronized on
 * the registry. useBacking swaps in an external map and a listener. Until it is called, a private
 * empty map and a no-op listener are used. Each mutating method runs the listener only when it
 * actually changed something, and a player's entry is dropped once clearing leaves it with no
 * identity keys.
 */
package org.elneren.infinite_card.expedition;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ExpeditionStorageRegistry {
    private Map<UUID, Map<String, Set<String>>> cardsByIdentity = new HashMap<>();
    private Runnable dirtyListener = () -> {};

    public synchronized void useBacking(Map<UUID, Map<String, Set<String>>> backing, Runnable dirtyListener) {
        this.cardsByIdentity = backing == null ? new HashMap<>() : backing;
        this.dirtyListener = dirtyListener == null ? () -> {} : dirtyListener;
    }

    public synchronized Set<String> cards(UUID playerId, String identityKey) {
        if (playerId == null || identityKey == null || identityKey.isBlank()) {
            return Set.of();
        }
        // Returns an unmodifiable snapshot, so callers cannot change stored cards and do not see
        // cards added later.
        return Set.copyOf(cardsByIdentity.getOrDefault(playerId, Map.of()).getOrDefault(identityKey, Set.of()));
    }

    public synchronized int addCards(UUID playerId, String identityKey, Collection<String> cardIds) {
        if (playerId == null || identityKey == null || identityKey.isBlank() || cardIds == null) {
            return 0;
        }
        Set<String> cards = cardsByIdentity.computeIfAbsent(playerId, ignored -> new HashMap<>())
            .computeIfAbsent(identityKey, ignored -> new HashSet<>());
        int before = cards.size();
        // Null or blank ids are skipped, and ids already present add nothing; adding ["a", "a",
        // ""] to an empty set returns 1.
        cardIds.stream().filter(id -> id != null && !id.isBlank()).forEach(cards::add);
        int added = cards.size() - before;
        if (added > 0) dirtyListener.run();
        return added;
    }

    public synchronized boolean clearCards(UUID playerId, String identityKey) {
        Map<String, Set<String>> playerCards = cardsByIdentity.get(playerId);
        if (playerCards == null || identityKey == null || identityKey.isBlank()) {
            return false;
        }
        boolean removed = playerCards.remove(identityKey) != null;
        if (playerCards.isEmpty()) {
            cardsByIdentity.remove(playerId);
        }
        if (removed) dirtyListener.run();
        return removed;
    }

    public synchronized int clearFormalCards(UUID playerId) {
        Map<String, Set<String>> playerCards = cardsByIdentity.get(playerId);
        if (playerCards == null) {
            return 0;
        }
        int before = playerCards.size();
        // Only keys with the "stored:" or "sealed:" prefix are removed, and the returned count is
        // the number of identity keys removed, not the number of cards.
        playerCards.keySet().removeIf(key -> key.startsWith("stored:") || key.startsWith("sealed:"));
        int removed = before - playerCards.size();
        if (playerCards.isEmpty()) {
            cardsByIdentity.remove(playerId);
        }
        if (removed > 0) dirtyListener.run();
        return removed;
    }
}
