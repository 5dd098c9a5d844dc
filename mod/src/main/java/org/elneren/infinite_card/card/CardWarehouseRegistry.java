/*
 * Keeps each player's warehouse in three maps: unsealed copy counts under an encoded
 * card-id/finish key, a list of sealed cards and a list of card packs. useBacking swaps in maps
 * held by the caller plus a dirty callback, and each successful change runs that callback once
 * after the maps are updated. encode writes the plain card id for the standard finish and
 * "id#finishId" otherwise, and decode reads it back, so cards() merges every finish of a card into
 * one total while storedCards() keeps them apart. Read methods return new collections, while
 * writes go straight into the backing maps.
 */
package org.elneren.infinite_card.card;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.elneren.infinite_card.debug.DebugContent;

public final class CardWarehouseRegistry {
    /**
     * Player to (encoded key to copy count); empty until useBacking replaces it.
     */
    private Map<UUID, Map<String, Integer>> cardsByPlayer = new HashMap<>();
    private Map<UUID, List<WarehouseSealedCard>> sealedCardsByPlayer = new HashMap<>();
    private Map<UUID, List<WarehouseCardPack>> cardPacksByPlayer = new HashMap<>();
    /**
     * No-op by default; run after every change so the holder of the backing maps learns of it.
     */
    private Runnable dirtyCallback = () -> {
    };

    /**
     * Takes the maps by reference, not by copy, so later writes land in the caller's maps; they
     * must not be null because no method checks them, and a null callback becomes a no-op so run()
     * can always be called.
     */
    public void useBacking(Map<UUID, Map<String, Integer>> cardsByPlayer,
                           Map<UUID, List<WarehouseSealedCard>> sealedCardsByPlayer,
                           Map<UUID, List<WarehouseCardPack>> cardPacksByPlayer,
                           Runnable dirtyCallback) {
        this.cardsByPlayer = cardsByPlayer;
        this.sealedCardsByPlayer = sealedCardsByPlayer;
        this.cardPacksByPlayer = cardPacksByPlayer;
        this.dirtyCallback = dirtyCallback == null ? () -> {
        } : dirtyCallback;
    }

    /**
     * Merges across finishes: keys "a" = 2 and "a#<finish id>" = 1 both decode to card "a", giving
     * a = 3; decode clamps negative counts to 0, so such keys still appear with their card id.
     */
    public Map<String, Integer> cards(UUID playerId) {
        Map<String, Integer> cards = new HashMap<>();
        for (Map.Entry<String, Integer> entry : cardsByPlayer.getOrDefault(playerId, Map.of()).entrySet()) {
            WarehouseStoredCard stored = decode(entry.getKey(), entry.getValue());
            cards.merge(stored.cardId(), stored.count(), Integer::sum);
        }
        return Map.copyOf(cards);
    }

    /**
     * Rebuilds the whole merged map on each call; a card the player has never stored gives 0.
     */
    public int count(UUID playerId, String cardId) {
        return cards(playerId).getOrDefault(cardId, 0);
    }

    /**
     * One entry per key, finishes kept separate; entries whose count decodes to 0 (stored values
     * of 0 or below) are dropped.
     */
    public List<WarehouseStoredCard> storedCards(UUID playerId) {
        return cardsByPlayer.getOrDefault(playerId, Map.of()).entrySet().stream()
                .map(entry -> decode(entry.getKey(), entry.getValue()))
                .filter(card -> card.count() > 0)
                .toList();
    }

    public List<WarehouseSealedCard> sealedCards(UUID playerId) {
        return List.copyOf(sealedCardsByPlayer.getOrDefault(playerId, List.of()));
    }

    public List<WarehouseCardPack> cardPacks(UUID playerId) {
        return List.copyOf(cardPacksByPlayer.getOrDefault(playerId, List.of()));
    }

    /**
     * Counts sealed entries for this card id whatever their finish.
     */
    public int sealedCount(UUID playerId, String cardId) {
        return (int) sealedCardsByPlayer.getOrDefault(playerId, List.of()).stream()
                .filter(card -> card.cardId().equals(cardId))
                .count();
    }

    public int addCopy(UUID playerId, CardDefinition card) {
        return addCopy(playerId, card, CardFinish.STANDARD);
    }

    /**
     * The finish falls back to STANDARD when null, when finish.supports rejects this card or when
     * DebugContent.allowFinish refuses it. A stored value below 0 counts as 0, so -3 becomes 1.
     * The result is the total over all finishes of the card, not only the count under this key.
     */
    public int addCopy(UUID playerId, CardDefinition card, CardFinish finish) {
        Map<String, Integer> cards = cardsByPlayer.computeIfAbsent(playerId, ignored -> new HashMap<>());
        CardFinish normalized = finish != null && finish.supports(card.id()) && DebugContent.allowFinish(finish)
                ? finish
                : CardFinish.STANDARD;
        String key = encode(card.id(), normalized);
        int next = Math.max(0, cards.getOrDefault(key, 0)) + 1;
        cards.put(key, next);
        dirtyCallback.run();
        return count(playerId, card.id());
    }

    /**
     * The finish is only null-normalized here, so a copy is found only under the exact key it was
     * stored with.
     */
    public boolean removeCopy(UUID playerId, String cardId, CardFinish finish) {
        Map<String, Integer> cards = cardsByPlayer.get(playerId);
        if (cards == null || cardId == null || cardId.isBlank()) {
            return false;
        }
        CardFinish normalized = finish == null ? CardFinish.STANDARD : finish;
        String key = encode(cardId, normalized);
        int current = cards.getOrDefault(key, 0);
        if (current <= 0) {
            return false;
        }
        // Dropping the key at one instead of storing 0 keeps zero entries out of the map.
        if (current == 1) {
            cards.remove(key);
        } else {
            cards.put(key, current - 1);
        }
        // An emptied player map is removed so cardsByPlayer holds no empty inner maps.
        if (cards.isEmpty()) {
            cardsByPlayer.remove(playerId);
        }
        dirtyCallback.run();
        return true;
    }

    /**
     * Unlike addCardPack there is no duplicate-id check; the return value is the player's
     * sealed-card count after adding.
     */
    public int addSealedCopy(UUID playerId, WarehouseSealedCard card) {
        List<WarehouseSealedCard> cards = sealedCardsByPlayer.computeIfAbsent(playerId, ignored -> new ArrayList<>());
        cards.add(card);
        dirtyCallback.run();
        return cards.size();
    }

    /**
     * Removes every sealed entry with this id, drops the player's list once empty, and runs the
     * callback only if something went.
     */
    public boolean removeSealedCopy(UUID playerId, UUID sealedCardId) {
        List<WarehouseSealedCard> cards = sealedCardsByPlayer.get(playerId);
        if (cards == null || sealedCardId == null) {
            return false;
        }
        boolean removed = cards.removeIf(card -> card.id().equals(sealedCardId));
        if (removed) {
            if (cards.isEmpty()) {
                sealedCardsByPlayer.remove(playerId);
            }
            dirtyCallback.run();
        }
        return removed;
    }

    public int addCardPack(UUID playerId, WarehouseCardPack pack) {
        List<WarehouseCardPack> packs = cardPacksByPlayer.computeIfAbsent(playerId, ignored -> new ArrayList<>());
        // A null or already-present pack id returns the current size without change or callback,
        // though the player's list has already been created.
        if (pack == null || packs.stream().anyMatch(existing -> existing.id().equals(pack.id()))) {
            return packs.size();
        }
        packs.add(pack);
        dirtyCallback.run();
        return packs.size();
    }

    /**
     * Replaces only the first pack with the same id, in its place; false when the player has no
     * packs or the id isn't found.
     */
    public boolean updateCardPack(UUID playerId, WarehouseCardPack pack) {
        List<WarehouseCardPack> packs = cardPacksByPlayer.get(playerId);
        if (packs == null || pack == null) {
            return false;
        }
        for (int i = 0; i < packs.size(); i++) {
            if (packs.get(i).id().equals(pack.id())) {
                packs.set(i, pack);
                dirtyCallback.run();
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike removeSealedCopy, an emptied pack list stays in the map.
     */
    public boolean removeCardPack(UUID playerId, UUID packId) {
        List<WarehouseCardPack> packs = cardPacksByPlayer.get(playerId);
        if (packs == null || packId == null) {
            return false;
        }
        boolean removed = packs.removeIf(pack -> pack.id().equals(packId));
        if (removed) {
            dirtyCallback.run();
        }
        return removed;
    }

    public int totalCopies(UUID playerId) {
        // Sums the raw stored values, not the clamped ones from decode.
        int unsealed = cardsByPlayer.getOrDefault(playerId, Map.of()).values().stream().mapToInt(Integer::intValue).sum();
        // Each sealed card and each pack counts as one: counts 2 and 1 plus one sealed card and
        // one pack give 5.
        return unsealed
                + sealedCardsByPlayer.getOrDefault(playerId, List.of()).size()
                + cardPacksByPlayer.getOrDefault(playerId, List.of()).size();
    }

    private static String encode(String cardId, CardFinish finish) {
        CardFinish normalized = finish == null ? CardFinish.STANDARD : finish;
        // Standard copies use the bare card id as their key.
        return normalized.isStandard() ? cardId : cardId + "#" + normalized.id();
    }

    /**
     * Splits at the first '#': "a#b#c" gives card "a" and finish text "b#c", resolved by
     * CardFinish.forCard with the card id and DebugContent.enabled(); a null or blank key gives an
     * empty card id with STANDARD.
     */
    private static WarehouseStoredCard decode(String key, int count) {
        if (key == null || key.isBlank()) {
            return new WarehouseStoredCard("", CardFinish.STANDARD, count);
        }
        int marker = key.indexOf('#');
        if (marker < 0) {
            return new WarehouseStoredCard(key, CardFinish.STANDARD, count);
        }
        String cardId = key.substring(0, marker);
        CardFinish finish = CardFinish.forCard(key.substring(marker + 1), cardId,
                DebugContent.enabled());
        return new WarehouseStoredCard(cardId, finish, count);
    }
}
