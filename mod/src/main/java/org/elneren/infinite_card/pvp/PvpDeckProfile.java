/*
 * Stores one PvP deck profile: a fixed id, a name, a version, an update time, and two ordered
 * lists of card-id strings. The constructor and both setters clean their input, so the stored
 * lists never contain null or blank ids and never have surrounding whitespace. The setters call
 * `touch`, which stamps the current version and time. `toNbt` and `fromNbt` convert to and from a
 * `class_2487` compound using the six key constants.
 */
package org.elneren.infinite_card.pvp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;

public final class PvpDeckProfile {
    /**
     * `touch` writes this value. `fromNbt` also uses it when no version is stored.
     */
    public static final int CURRENT_VERSION = 4;

    private static final String ID_KEY = "id";
    private static final String NAME_KEY = "name";
    private static final String VERSION_KEY = "version";
    private static final String UPDATED_AT_KEY = "updatedAt";
    private static final String MAIN_DECK_KEY = "mainDeck";
    private static final String SIDE_DECK_KEY = "sideDeck";

    /**
     * Final and never blank: it is set once in the constructor and kept by `copy`.
     */
    private final String id;
    private String name;
    private int version;
    private long updatedAt;
    private List<String> mainDeck;
    private List<String> sideDeck;

    /**
     * Cleans every argument. A null or blank id becomes a random `UUID`, and a blank name falls
     * back to the id. Version is raised to at least 1, so 0 becomes 1, and `updatedAt` to at least
     * 0, so -5 becomes 0. Unlike `setName`, this does not trim the name.
     */
    public PvpDeckProfile(String id, String name, int version, long updatedAt, List<String> mainDeck, List<String> sideDeck) {
        this.id = id == null || id.isBlank() ? UUID.randomUUID().toString() : id;
        this.name = name == null || name.isBlank() ? this.id : name;
        this.version = Math.max(1, version);
        this.updatedAt = Math.max(0L, updatedAt);
        this.mainDeck = cleanDeck(mainDeck);
        this.sideDeck = cleanDeck(sideDeck);
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public int version() {
        return version;
    }

    public long updatedAt() {
        return updatedAt;
    }

    /**
     * Returns an unmodifiable copy. `List.copyOf` would throw on a null element, but `cleanDeck`
     * has already removed nulls.
     */
    public List<String> mainDeck() {
        return List.copyOf(mainDeck);
    }

    public List<String> sideDeck() {
        return List.copyOf(sideDeck);
    }

    /**
     * A null or blank name is ignored and a valid one is trimmed. Either way `touch` still runs,
     * so even a rejected rename updates the version and time.
     */
    public void setName(String name) {
        if (name != null && !name.isBlank()) {
            this.name = name.trim();
        }
        touch();
    }

    /**
     * Both lists are replaced together, even if only one changes.
     */
    public void setDecks(List<String> mainDeck, List<String> sideDeck) {
        this.mainDeck = cleanDeck(mainDeck);
        this.sideDeck = cleanDeck(sideDeck);
        touch();
    }

    /**
     * Sets the version to `CURRENT_VERSION` rather than adding one to it. A profile at version 2
     * becomes 4, and one already at 4 stays at 4.
     */
    public void touch() {
        this.version = CURRENT_VERSION;
        this.updatedAt = System.currentTimeMillis();
    }

    /**
     * The constructor runs `cleanDeck` on the current lists, which makes new `ArrayList`s.
     * Changing the copy's decks therefore does not affect this profile.
     */
    public PvpDeckProfile copy() {
        return new PvpDeckProfile(id, name, version, updatedAt, mainDeck, sideDeck);
    }

    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582(ID_KEY, id);
        nbt.method_10582(NAME_KEY, name);
        nbt.method_10569(VERSION_KEY, version);
        nbt.method_10544(UPDATED_AT_KEY, updatedAt);
        nbt.method_10566(MAIN_DECK_KEY, writeDeck(mainDeck));
        nbt.method_10566(SIDE_DECK_KEY, writeDeck(sideDeck));
        return nbt;
    }

    /**
     * A missing version is read as `CURRENT_VERSION` and a missing `updatedAt` as 0. Read values
     * still go through the constructor, so a stored version of 0 comes back as 1.
     */
    public static PvpDeckProfile fromNbt(class_2487 nbt) {
        return new PvpDeckProfile(
                nbt.method_10558(ID_KEY),
                nbt.method_10558(NAME_KEY),
                nbt.method_10573(VERSION_KEY, 3) ? nbt.method_10550(VERSION_KEY) : CURRENT_VERSION,
                nbt.method_10573(UPDATED_AT_KEY, 4) ? nbt.method_10537(UPDATED_AT_KEY) : 0L,
                readDeck(nbt.method_10554(MAIN_DECK_KEY, 8)),
                readDeck(nbt.method_10554(SIDE_DECK_KEY, 8))
        );
    }

    /**
     * Skips null or blank ids, so the written list can be shorter than the deck.
     */
    private static class_2499 writeDeck(List<String> deck) {
        class_2499 list = new class_2499();
        for (String cardId : deck) {
            if (cardId != null && !cardId.isBlank()) {
                list.add(class_2519.method_23256(cardId));
            }
        }
        return list;
    }

    /**
     * Drops blank entries but does not trim. Trimming happens later, when the constructor passes
     * this list to `cleanDeck`.
     */
    private static List<String> readDeck(class_2499 list) {
        List<String> deck = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String cardId = list.method_10608(i);
            if (!cardId.isBlank()) {
                deck.add(cardId);
            }
        }
        return deck;
    }

    /**
     * For example, `[" a ", null, "", "b"]` becomes `["a", "b"]`. A null or empty input gives a
     * new empty `ArrayList`, and the result is always mutable.
     */
    private static List<String> cleanDeck(List<String> deck) {
        if (deck == null || deck.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(deck.stream()
                .filter(cardId -> cardId != null && !cardId.isBlank())
                .map(String::trim)
                .toList());
    }
}
