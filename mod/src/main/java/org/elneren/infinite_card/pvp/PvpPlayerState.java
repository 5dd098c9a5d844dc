/*
 * Holds one player's mutable duel state: identity and side, chosen deck and readiness, connection
 * status, turn count, material and sacrifice resources, and four card lists. The session drives it
 * by reading and changing these values and by editing the lists through live references. Material
 * changes go through setMaterials, which keeps the count between 0 and the current maximum. The
 * spend methods throw when asked for more than is held, so callers check first.
 */
package org.elneren.infinite_card.pvp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.elneren.infinite_card.card.CardDefinition;

public final class PvpPlayerState {
    private final UUID playerId;
    private final PvpSide side;
    private String deckId = "mirror_basic_v1";
    private boolean ready;
    private boolean connected = true;
    private long disconnectedAtTick = -1L;
    /**
     * Counts turns this player has started; advanceTurn raises it at each turn start, and the
     * session uses it to look up material limit and recovery.
     */
    private int turnsTaken;
    private int materials;
    private int maxMaterials;
    private int sacrifices;
    /**
     * Set when a turn starts and cleared by a draw or by ending the turn; draw refuses when it is
     * false.
     */
    private boolean needsDraw;

    /**
     * The session changes these lists in place through the accessors below.
     */
    private final List<CardDefinition> deck = new ArrayList<>();
    private final List<CardDefinition> sideDeck = new ArrayList<>();
    private final List<CardDefinition> hand = new ArrayList<>();
    private final List<CardDefinition> discard = new ArrayList<>();

    public PvpPlayerState(UUID playerId, PvpSide side) {
        this.playerId = playerId;
        this.side = side;
    }

    public UUID playerId() {
        return playerId;
    }

    public PvpSide side() {
        return side;
    }

    public String deckId() {
        return deckId;
    }

    public void setDeckId(String deckId) {
        // Null or blank falls back to the default deck, and any deck change clears ready, so the
        // player must confirm again.
        this.deckId = deckId == null || deckId.isBlank() ? "mirror_basic_v1" : deckId;
        this.ready = false;
    }

    public boolean ready() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean connected() {
        return connected;
    }

    public long disconnectedAtTick() {
        return disconnectedAtTick;
    }

    public void markConnected() {
        this.connected = true;
        this.disconnectedAtTick = -1L;
    }

    /**
     * Records the tick of disconnection; markConnected resets it to -1.
     */
    public void markDisconnected(long tick) {
        this.connected = false;
        this.disconnectedAtTick = tick;
    }

    public int turnsTaken() {
        return turnsTaken;
    }

    public void advanceTurn() {
        turnsTaken++;
    }

    public int materials() {
        return materials;
    }

    public int maxMaterials() {
        return maxMaterials;
    }

    /**
     * Clamps the maximum to at least 0, then materials to [0, max]; setMaterials(5, 3) gives 3/3,
     * and setMaterials(2, -1) gives 0/0.
     */
    public void setMaterials(int materials, int maxMaterials) {
        this.maxMaterials = Math.max(0, maxMaterials);
        this.materials = Math.max(0, Math.min(materials, this.maxMaterials));
    }

    /**
     * Throws when asked for more than is held; a negative amount subtracts nothing.
     */
    public void spendMaterials(int amount) {
        if (amount > materials) {
            throw new IllegalStateException("Not enough materials.");
        }
        materials -= Math.max(0, amount);
    }

    /**
     * Gains stop at the current maximum: with 3/3, adding 1 leaves 3/3.
     */
    public void addMaterials(int amount) {
        setMaterials(materials + Math.max(0, amount), maxMaterials);
    }

    public int sacrifices() {
        return sacrifices;
    }

    public void addSacrifice() {
        sacrifices++;
    }

    public void spendSacrifices(int amount) {
        if (amount > sacrifices) {
            throw new IllegalStateException("Not enough sacrifices.");
        }
        sacrifices -= Math.max(0, amount);
    }

    public void clearSacrifices() {
        sacrifices = 0;
    }

    public boolean needsDraw() {
        return needsDraw;
    }

    public void setNeedsDraw(boolean needsDraw) {
        this.needsDraw = needsDraw;
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller affect this state.
     */
    public List<CardDefinition> deck() {
        return deck;
    }

    public List<CardDefinition> sideDeck() {
        return sideDeck;
    }

    public List<CardDefinition> hand() {
        return hand;
    }

    public List<CardDefinition> discard() {
        return discard;
    }
}
