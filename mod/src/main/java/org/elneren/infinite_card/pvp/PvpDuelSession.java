/*
 * Runs a two-player card duel from invitation to result. Each player picks a deck and confirms
 * ready, which freezes a deck snapshot; once both are ready the battle starts and sides take
 * alternating action phases in which the active side draws, plays, sacrifices or uses items.
 * Ending a phase makes that side's units attack automatically, then resolves cascading deaths and
 * starts the next side's phase. Public actions check status, membership and turn, mutate the
 * players and the shared Board, bump revision, append to a capped log, and report through
 * PvpActionResult instead of throwing. Pressure limits, surrender, an accepted draw, abort and
 * expiry all end the duel through finish.
 */
package org.elneren.infinite_card.pvp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.battle.Board;
import org.elneren.infinite_card.battle.BoardUnit;
import org.elneren.infinite_card.battle.DrawSource;
import org.elneren.infinite_card.battle.GrowthRules;
import org.elneren.infinite_card.battle.Owner;
import org.elneren.infinite_card.battle.SplitSpawnRules;
import org.elneren.infinite_card.battle.StatusEffect;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardType;
import org.elneren.infinite_card.card.Sigil;

/**
 * Holds all duel state in plain mutable fields with no synchronization; each state-changing path
 * increments revision, so observers can detect change by comparing that counter.
 */
public final class PvpDuelSession {
    private final UUID sessionId;
    /**
     * Drives both the first-side coin flip in the constructor and the per-side shuffles in
     * startBattle, so the same seed reproduces the same opening order and hands.
     */
    private final long seed;
    private final long createdAtTick;
    /**
     * Computed once at construction; expire() does not read it, so whoever calls expire must
     * compare ticks against this value.
     */
    private final long inviteExpiresAtTick;
    /**
     * Lane bounds throughout this class come from board.lanes() rather than the constructor
     * argument.
     */
    private final Board board = new Board(4);
    /**
     * Both sides are inserted in the constructor and never removed, so player(side) returns a
     * state for SIDE_A and SIDE_B.
     */
    private final Map<PvpSide, PvpPlayerState> players = new EnumMap<>(PvpSide.class);
    /**
     * Filled by ready() and cleared by chooseDeck(), so a side has a snapshot exactly while it is
     * ready; startBattle depends on that pairing.
     */
    private final Map<PvpSide, PvpDeckSnapshot> readyDeckSnapshots = new EnumMap<>(PvpSide.class);
    /**
     * Trimmed to the newest 60 entries by addLog.
     */
    private final List<String> log = new ArrayList<>();
    private PvpDuelStatus status = PvpDuelStatus.PREPARING;
    private PvpDuelOutcome outcome = PvpDuelOutcome.ONGOING;
    /**
     * Fixed at construction and returned by firstSideForRound for every round.
     */
    private PvpSide initialFirstSide;
    private PvpSide activeSide;
    private int round = 1;
    /**
     * Counts finished turns in the current round: 0 before the first side ends, 1 before the
     * second side ends, then reset with round incremented.
     */
    private int turnsInRound;
    /**
     * Signed running total of direct hits: Owner.PLAYER attacks push it up and the other owner
     * pushes it down; checkPressureWin ends the duel at plus or minus the limit.
     */
    private int pressure;
    /**
     * -1 means no deadline is running; startSideTurn sets it and finish resets it.
     */
    private long actionDeadlineTick = -1L;
    private int revision;
    /**
     * Side whose draw offer is pending, or null when none is; only one offer can be outstanding.
     */
    private PvpSide drawOfferSide;
    /**
     * Set by startBattle and never reset here, so it stays true after the duel finishes.
     */
    private boolean battleStarted;

    public PvpDuelSession(UUID sideAPlayerId, UUID sideBPlayerId, long seed, long createdAtTick) {
        this.sessionId = UUID.randomUUID();
        this.seed = seed;
        this.createdAtTick = createdAtTick;
        this.inviteExpiresAtTick = createdAtTick + PvpDuelRules.INVITE_TIMEOUT_TICKS;
        this.players.put(PvpSide.SIDE_A, new PvpPlayerState(sideAPlayerId, PvpSide.SIDE_A));
        this.players.put(PvpSide.SIDE_B, new PvpPlayerState(sideBPlayerId, PvpSide.SIDE_B));
        // A fresh Random seeded with the duel seed, so the first side is reproducible from the
        // seed.
        this.initialFirstSide = new Random(seed).nextBoolean() ? PvpSide.SIDE_A : PvpSide.SIDE_B;
        this.activeSide = this.initialFirstSide;
        addLog("Duel session created. First side: " + this.initialFirstSide + ".");
    }

    public UUID sessionId() {
        return sessionId;
    }

    public long seed() {
        return seed;
    }

    public long createdAtTick() {
        return createdAtTick;
    }

    public long inviteExpiresAtTick() {
        return inviteExpiresAtTick;
    }

    public PvpDuelStatus status() {
        return status;
    }

    public PvpDuelOutcome outcome() {
        return outcome;
    }

    public Board board() {
        return board;
    }

    public PvpPlayerState player(PvpSide side) {
        return players.get(side);
    }

    /**
     * Linear scan over the two states; returns null for non-members, which sideOf, contains and
     * every membership check rely on.
     */
    public PvpPlayerState player(UUID playerId) {
        for (PvpPlayerState state : players.values()) {
            if (state.playerId().equals(playerId)) {
                return state;
            }
        }
        return null;
    }

    public PvpSide sideOf(UUID playerId) {
        PvpPlayerState state = player(playerId);
        return state == null ? null : state.side();
    }

    public PvpSide activeSide() {
        return activeSide;
    }

    public int round() {
        return round;
    }

    public int pressure() {
        return pressure;
    }

    public long actionDeadlineTick() {
        return actionDeadlineTick;
    }

    /**
     * Only extends a running deadline during battle and ignores non-positive amounts; for example
     * a deadline of 1000 delayed by 200 becomes 1200, while a delay of 0 or -5 changes nothing.
     */
    public void delayActionDeadline(long ticks) {
        if (status == PvpDuelStatus.IN_BATTLE && actionDeadlineTick >= 0 && ticks > 0) {
            actionDeadlineTick += ticks;
        }
    }

    public int revision() {
        return revision;
    }

    public PvpSide drawOfferSide() {
        return drawOfferSide;
    }

    public boolean battleStarted() {
        return battleStarted;
    }

    /**
     * Returns a copy so callers cannot change or trim the internal log.
     */
    public List<String> log() {
        return List.copyOf(log);
    }

    public boolean contains(UUID playerId) {
        return sideOf(playerId) != null;
    }

    public boolean bothReady() {
        return player(PvpSide.SIDE_A).ready() && player(PvpSide.SIDE_B).ready();
    }

    /**
     * Accepts an id naming either a stored profile for this player or a preset; the deck id is
     * checked before membership, so a non-member with an unknown id gets the unknown-deck message.
     */
    public PvpActionResult chooseDeck(UUID playerId, String deckId) {
        if (status != PvpDuelStatus.PREPARING) {
            return PvpActionResult.failure("Decks can only be changed before the duel starts.");
        }
        if (InfiniteCardServices.PVP_DECKS.profile(playerId, deckId).isEmpty()
                && PvpPresetDecks.find(deckId).isEmpty()) {
            return PvpActionResult.failure("Unknown PvP preset deck: " + deckId + ".");
        }
        PvpPlayerState state = player(playerId);
        if (state == null) {
            return PvpActionResult.failure("You are not part of this duel.");
        }
        state.setDeckId(deckId);
        // Changing deck clears ready and the frozen snapshot together, forcing a fresh ready()
        // that re-resolves and revalidates the new deck.
        state.setReady(false);
        readyDeckSnapshots.remove(state.side());
        revision++;
        addLog(state.side() + " selected deck " + deckId + ".");
        return PvpActionResult.ok("Selected PvP deck " + deckId + ". Ready state reset.");
    }

    /**
     * A second ready from an already-ready player succeeds without bumping revision or
     * re-snapshotting; the player that completes both ready checks triggers startBattle inside
     * this call.
     */
    public PvpActionResult ready(UUID playerId, long nowTick) {
        if (status != PvpDuelStatus.PREPARING) {
            return PvpActionResult.failure("This duel is not waiting for ready checks.");
        }
        PvpPlayerState state = player(playerId);
        if (state == null) {
            return PvpActionResult.failure("You are not part of this duel.");
        }
        if (state.ready()) {
            return PvpActionResult.ok("Ready already confirmed. Waiting for opponent.");
        }
        // Resolving here freezes the deck contents at ready time, so later edits to a stored
        // profile do not reach this duel.
        PvpDeckSnapshot snapshot = resolveDeckSnapshot(state);
        if (snapshot == null) {
            return PvpActionResult.failure("The selected PvP deck is invalid or incomplete.");
        }
        // The snapshot is stored before setReady so startBattle never sees a ready side without
        // one.
        readyDeckSnapshots.put(state.side(), snapshot);
        state.setReady(true);
        revision++;
        addLog(state.side() + " is ready.");
        if (bothReady()) {
            startBattle(nowTick);
            return PvpActionResult.ok("Both players are ready. The PvP duel has started.");
        }
        return PvpActionResult.ok("Ready. Waiting for opponent.");
    }

    /**
     * Refuses a second offer from either side while one is pending; the offer survives turn
     * changes until accepted, rejected or the duel ends.
     */
    public PvpActionResult offerDraw(UUID playerId) {
        if (status != PvpDuelStatus.IN_BATTLE) {
            return PvpActionResult.failure("A draw can only be offered during the duel.");
        }
        PvpSide side = sideOf(playerId);
        if (side == null) {
            return PvpActionResult.failure("You are not part of this duel.");
        }
        if (drawOfferSide == side) {
            return PvpActionResult.failure("You already offered a draw.");
        }
        if (drawOfferSide != null) {
            return PvpActionResult.failure("The opponent already has a draw offer waiting.");
        }
        drawOfferSide = side;
        revision++;
        addLog(side + " offered a draw.");
        return PvpActionResult.ok("Draw offer sent.");
    }

    public PvpActionResult acceptDraw(UUID playerId) {
        if (status != PvpDuelStatus.IN_BATTLE || drawOfferSide == null) {
            return PvpActionResult.failure("There is no draw offer to accept.");
        }
        PvpSide side = sideOf(playerId);
        // The offering side cannot answer its own offer; non-members are rejected the same way.
        if (side == null || side == drawOfferSide) {
            return PvpActionResult.failure("Only the other player can accept this draw offer.");
        }
        drawOfferSide = null;
        // finish already bumps revision, so no separate increment is needed here; the log entry is
        // written after the status change.
        finish(PvpDuelOutcome.DRAW, PvpDuelStatus.COMPLETED);
        addLog(side + " accepted the draw offer.");
        return PvpActionResult.ok("The duel ended in a draw.");
    }

    public PvpActionResult rejectDraw(UUID playerId) {
        if (status != PvpDuelStatus.IN_BATTLE || drawOfferSide == null) {
            return PvpActionResult.failure("There is no draw offer to reject.");
        }
        PvpSide side = sideOf(playerId);
        if (side == null || side == drawOfferSide) {
            return PvpActionResult.failure("Only the other player can reject this draw offer.");
        }
        drawOfferSide = null;
        revision++;
        addLog(side + " rejected the draw offer.");
        return PvpActionResult.ok("Draw offer rejected.");
    }

    /**
     * needsDraw is set at each turn start and cleared here, so a side draws at most once per
     * phase; a failed draw from an empty source leaves needsDraw set and allows another try.
     */
    public PvpActionResult draw(UUID playerId, DrawSource source) {
        PvpPlayerState state = requireActivePlayer(playerId);
        if (state == null) {
            return PvpActionResult.failure("It is not your action phase.");
        }
        if (!state.needsDraw()) {
            return PvpActionResult.failure("You have already drawn this turn.");
        }
        // Any source other than DECK draws from the side deck; drawFrom takes the first card of
        // the shuffled list.
        CardDefinition card = drawFrom(source == DrawSource.DECK ? state.deck() : state.sideDeck());
        if (card == null) {
            return PvpActionResult.failure("That draw source is empty.");
        }
        state.hand().add(card);
        state.setNeedsDraw(false);
        revision++;
        addLog(state.side() + " drew " + card.id() + " from " + source.name().toLowerCase() + ".");
        return PvpActionResult.ok("Drew " + card.id() + " from " + source.name().toLowerCase() + ".");
    }

    /**
     * Checks run in order lane, hand index, occupancy, card kind, then cost, and nothing is spent
     * until all pass, so a failed play leaves hand, resources and board unchanged.
     */
    public PvpActionResult play(UUID playerId, int handIndex, int lane) {
        PvpPlayerState state = requireActivePlayer(playerId);
        if (state == null) {
            return PvpActionResult.failure("It is not your action phase.");
        }
        if (lane < 0 || lane >= board.lanes()) {
            return PvpActionResult.failure("Lane out of range.");
        }
        if (handIndex < 0 || handIndex >= state.hand().size()) {
            return PvpActionResult.failure("Hand index out of range.");
        }
        if (board.get(state.side().owner(), lane).isPresent()) {
            return PvpActionResult.failure("Lane is already occupied.");
        }
        // The card is read before removal because hand().remove(handIndex) shifts later cards
        // down.
        CardDefinition card = state.hand().get(handIndex);
        if (card.type() == CardType.ITEM) {
            return PvpActionResult.failure("Use item cards on a valid friendly or enemy target.");
        }
        if (!card.canEnterBoard()) {
            return PvpActionResult.failure("That card cannot enter the board.");
        }
        if (state.materials() < card.cost().materials()) {
            return PvpActionResult.failure("Not enough materials.");
        }
        if (state.sacrifices() < card.cost().sacrifices()) {
            return PvpActionResult.failure("Not enough sacrifices.");
        }
        state.spendMaterials(card.cost().materials());
        state.spendSacrifices(card.cost().sacrifices());
        state.hand().remove(handIndex);
        board.place(new BoardUnit(card, state.side().owner(), lane));
        revision++;
        addLog(state.side() + " played " + card.id() + " to lane " + lane + ".");
        return PvpActionResult.ok("Played " + card.id() + " to lane " + lane + ".");
    }

    /**
     * Item cards must also be side-deck cards; the effect runs before any payment, so a
     * mistargeted item stays in hand with its cost unpaid.
     */
    public PvpActionResult useItem(UUID playerId, int handIndex, Owner targetOwner, int lane) {
        PvpPlayerState state = requireActivePlayer(playerId);
        if (state == null) {
            return PvpActionResult.failure("It is not your action phase.");
        }
        if (lane < 0 || lane >= board.lanes()) {
            return PvpActionResult.failure("Lane out of range.");
        }
        if (handIndex < 0 || handIndex >= state.hand().size()) {
            return PvpActionResult.failure("Hand index out of range.");
        }
        CardDefinition card = state.hand().get(handIndex);
        if (card.type() != CardType.ITEM || !PvpDeckRegistry.isSideDeckCard(card)) {
            return PvpActionResult.failure("That card is not a PvP item.");
        }
        if (state.materials() < card.cost().materials()) {
            return PvpActionResult.failure("Not enough materials.");
        }
        if (state.sacrifices() < card.cost().sacrifices()) {
            return PvpActionResult.failure("Not enough sacrifices.");
        }

        // Only bread and tnt have effects; any other item id fails before its cost is paid.
        PvpActionResult result = switch (card.id()) {
            case "bread" -> useBread(state, targetOwner, lane);
            case "tnt" -> useTnt(state, targetOwner, lane);
            default -> PvpActionResult.failure("That item has no PvP effect.");
        };
        if (!result.success()) {
            return result;
        }

        state.spendMaterials(card.cost().materials());
        state.spendSacrifices(card.cost().sacrifices());
        state.hand().remove(handIndex);
        // Used items go to discard, unlike played units, which leave the hand for the board.
        state.discard().add(card);
        // Deaths are resolved here because TNT can kill units and start death-trigger cascades.
        resolveDeaths();
        revision++;
        addLog(state.side() + " used " + card.id() + " on " + targetOwner + " lane " + lane + ".");
        return result;
    }

    /**
     * Friendly-only; the reported amount is the health difference before and after heal(4), so it
     * reflects what heal actually changed rather than the nominal 4.
     */
    private PvpActionResult useBread(PvpPlayerState state, Owner targetOwner, int lane) {
        if (targetOwner != state.side().owner()) {
            return PvpActionResult.failure("Bread can only target a friendly unit.");
        }
        BoardUnit target = board.get(targetOwner, lane).orElse(null);
        if (target == null) {
            return PvpActionResult.failure("Bread needs a friendly unit target.");
        }
        int before = target.health();
        target.heal(4);
        return PvpActionResult.ok("Healed " + target.card().id() + " for " + (target.health() - before) + ".");
    }

    /**
     * Deals 2 to each enemy unit in the target lane and its two neighbours, clipping at board
     * edges; for a target of lane 0 it checks lanes 0 and 1 only. Empty lanes are skipped and not
     * counted as hits.
     */
    private PvpActionResult useTnt(PvpPlayerState state, Owner targetOwner, int lane) {
        if (targetOwner != state.side().opponent().owner()) {
            return PvpActionResult.failure("TNT can only target enemy lanes.");
        }
        int hits = 0;
        for (int currentLane = lane - 1; currentLane <= lane + 1; currentLane++) {
            if (currentLane < 0 || currentLane >= board.lanes()) {
                continue;
            }
            BoardUnit target = board.get(targetOwner, currentLane).orElse(null);
            if (target != null) {
                target.damage(2);
                hits++;
            }
        }
        return PvpActionResult.ok("TNT hit " + hits + " unit(s).");
    }

    /**
     * Removes the unit directly rather than through resolveDeaths, so no death triggers fire; each
     * sacrifice grants one point, and startSideTurn clears the count, so points do not carry into
     * later turns.
     */
    public PvpActionResult sacrifice(UUID playerId, int lane) {
        PvpPlayerState state = requireActivePlayer(playerId);
        if (state == null) {
            return PvpActionResult.failure("It is not your action phase.");
        }
        if (lane < 0 || lane >= board.lanes()) {
            return PvpActionResult.failure("Lane out of range.");
        }
        BoardUnit unit = board.get(state.side().owner(), lane).orElse(null);
        if (unit == null) {
            return PvpActionResult.failure("No unit in that lane.");
        }
        board.remove(unit);
        state.addSacrifice();
        revision++;
        addLog(state.side() + " sacrificed " + unit.card().id() + " from lane " + lane + ".");
        return PvpActionResult.ok("Sacrificed " + unit.card().id() + ". Sacrifices: " + state.sacrifices() + ".");
    }

    /**
     * Ending a turn runs this side's attacks before the opponent's phase begins.
     */
    public PvpActionResult endTurn(UUID playerId, long nowTick) {
        PvpPlayerState state = requireActivePlayer(playerId);
        if (state == null) {
            return PvpActionResult.failure("It is not your action phase.");
        }
        finishActiveTurn("ended action", nowTick);
        return PvpActionResult.ok("Ended action phase.");
    }

    /**
     * Meant to be polled with the current tick; the status check comes first, so the -1 deadline
     * outside battle never triggers a timeout.
     */
    public PvpActionResult timeoutActiveTurn(long nowTick) {
        if (status != PvpDuelStatus.IN_BATTLE || nowTick < actionDeadlineTick) {
            return PvpActionResult.failure("No PvP action timeout is due.");
        }
        finishActiveTurn("timed out", nowTick);
        return PvpActionResult.ok("Active PvP turn timed out.");
    }

    /**
     * Silently ignores non-members and duels not in battle; the surrendering side's opponent is
     * recorded as the winner.
     */
    public void surrender(UUID playerId) {
        PvpSide side = sideOf(playerId);
        if (side == null || status != PvpDuelStatus.IN_BATTLE) {
            return;
        }
        finish(side.opponent() == PvpSide.SIDE_A ? PvpDuelOutcome.SIDE_A_WON : PvpDuelOutcome.SIDE_B_WON, PvpDuelStatus.COMPLETED);
        drawOfferSide = null;
        addLog(side + " surrendered.");
    }

    /**
     * Only a duel still preparing or fighting can be aborted, so a completed or expired result is
     * never overwritten.
     */
    public void abort(String reason) {
        if (status != PvpDuelStatus.PREPARING && status != PvpDuelStatus.IN_BATTLE) {
            return;
        }
        finish(PvpDuelOutcome.ABORTED, PvpDuelStatus.ABORTED);
        drawOfferSide = null;
        addLog("Duel aborted: " + reason + ".");
    }

    /**
     * Applies only while preparing; the caller decides when the invitation has timed out.
     */
    public void expire() {
        if (status != PvpDuelStatus.PREPARING) {
            return;
        }
        finish(PvpDuelOutcome.EXPIRED, PvpDuelStatus.EXPIRED);
        drawOfferSide = null;
        addLog("Duel invitation expired.");
    }

    /**
     * Resets both players, reloads their frozen snapshots, shuffles, deals opening hands,
     * compensates the second side and opens the first turn. Because turnsInRound is 0,
     * startSideTurn also runs round-start effects once on the still-empty board.
     */
    private void startBattle(long nowTick) {
        battleStarted = true;
        status = PvpDuelStatus.IN_BATTLE;
        pressure = 0;
        round = 1;
        turnsInRound = 0;
        activeSide = firstSideForRound(round);
        for (PvpSide side : PvpSide.values()) {
            PvpPlayerState state = player(side);
            state.deck().clear();
            state.sideDeck().clear();
            state.hand().clear();
            state.discard().clear();
            state.setMaterials(0, 0);
            state.clearSacrifices();
            PvpDeckSnapshot snapshot = readyDeckSnapshots.get(side);
            // Reached only if a side is ready without a snapshot; ready() and chooseDeck() keep
            // the two in step, so this marks broken state.
            if (snapshot == null) {
                throw new IllegalStateException("Ready PvP player has no deck snapshot: " + state.playerId());
            }
            state.deck().addAll(snapshot.mainDeck());
            state.sideDeck().addAll(snapshot.sideDeck());

            // Each side XORs its own constant into the seed, giving the two sides different but
            // reproducible orders; one Random shuffles the main deck and then the side deck, so
            // the side-deck order also depends on the main shuffle.
            Random sideRandom = new Random(seed ^ (side == PvpSide.SIDE_A ? 85846545L : 3038636834L));
            Collections.shuffle(state.deck(), sideRandom);
            Collections.shuffle(state.sideDeck(), sideRandom);
            // Cards come off the top of the shuffled deck; a main deck shorter than the opening
            // size yields a smaller hand without error.
            for (int i = 0; i < PvpDuelRules.OPENING_HAND_SIZE; i++) {
                CardDefinition card = drawFrom(state.deck());
                if (card != null) {
                    state.hand().add(card);
                }
            }
        }
        // The side that does not act first gets the compensation chickens, with one log line per
        // chicken.
        PvpSide secondSide = activeSide.opponent();
        for (int i = 0; i < PvpDuelRules.SECOND_PLAYER_CHICKEN_COMPENSATION; i++) {
            player(secondSide).hand().add(BuiltinCards.CHICKEN);
            addLog(secondSide + " received opening-hand compensation: chicken.");
        }
        startSideTurn(activeSide, nowTick);
        revision++;
        addLog("PvP battle started.");
    }

    /**
     * A stored profile with this id takes precedence, and one that fails validation or names an
     * unknown card gives null without falling back to a preset of the same id.
     */
    private PvpDeckSnapshot resolveDeckSnapshot(PvpPlayerState state) {
        PvpDeckProfile profile = InfiniteCardServices.PVP_DECKS.profile(state.playerId(), state.deckId()).orElse(null);
        if (profile != null) {
            if (!InfiniteCardServices.PVP_DECKS.validate(profile).isEmpty()) {
                return null;
            }
            List<CardDefinition> mainDeck = resolveCards(profile.mainDeck());
            List<CardDefinition> sideDeck = resolveCards(profile.sideDeck());
            return mainDeck == null || sideDeck == null ? null : new PvpDeckSnapshot(mainDeck, sideDeck);
        }

        PvpPresetDecks.PresetDeck preset = PvpPresetDecks.find(state.deckId()).orElse(null);
        return preset == null ? null : new PvpDeckSnapshot(preset.mainDeck(), preset.sideDeck());
    }

    /**
     * All-or-nothing: the first unknown id makes the whole list null, which resolveDeckSnapshot
     * turns into a rejected ready.
     */
    private static List<CardDefinition> resolveCards(List<String> cardIds) {
        List<CardDefinition> cards = new ArrayList<>(cardIds.size());
        for (String cardId : cardIds) {
            CardDefinition card = BuiltinCards.find(cardId).orElse(null);
            if (card == null) {
                return null;
            }
            cards.add(card);
        }
        return cards;
    }

    /**
     * The compact constructor copies both lists, so the snapshot cannot change after ready;
     * startBattle copies its contents into the players' mutable piles.
     */
    private record PvpDeckSnapshot(List<CardDefinition> mainDeck, List<CardDefinition> sideDeck) {
        private PvpDeckSnapshot {
            mainDeck = List.copyOf(mainDeck);
            sideDeck = List.copyOf(sideDeck);
        }
    }

    /**
     * Trace: when the first side ends, turnsInRound goes 0 to 1 and its opponent acts; when that
     * side ends, the count reaches 2, round increments, the count resets to 0 and the first side
     * acts again. If attacks ended the duel, no new turn starts, but revision still increments.
     */
    private void finishActiveTurn(String reason, long nowTick) {
        PvpPlayerState state = player(activeSide);
        state.setNeedsDraw(false);
        addLog(activeSide + " " + reason + ".");
        attackAll(activeSide);
        if (status == PvpDuelStatus.IN_BATTLE) {
            turnsInRound++;
            if (turnsInRound >= 2) {
                round++;
                turnsInRound = 0;
            }
            activeSide = turnsInRound == 0
                    ? firstSideForRound(round)
                    : firstSideForRound(round).opponent();
            startSideTurn(activeSide, nowTick);
        }
        revision++;
    }

    /**
     * Round-start effects run only when turnsInRound is 0, so once per round, before the opening
     * side's phase.
     */
    private void startSideTurn(PvpSide side, long nowTick) {
        if (turnsInRound == 0) {
            tickRoundStartEffects();
        }
        PvpPlayerState state = player(side);
        state.advanceTurn();
        int maxMaterials = PvpDuelRules.materialLimitForTurn(state.turnsTaken());
        // Materials recover but are capped: with 1 left, recovery 2 and limit 2, the side starts
        // at min(2, 3) = 2.
        int materials = Math.min(maxMaterials, state.materials() + PvpDuelRules.materialRecoveryForTurn(state.turnsTaken()));
        state.setMaterials(materials, maxMaterials);
        state.clearSacrifices();
        state.setNeedsDraw(true);
        actionDeadlineTick = nowTick + PvpDuelRules.ACTION_TIMEOUT_TICKS;
        addLog(side + " action started. Materials " + state.materials() + "/" + state.maxMaterials() + ".");
    }

    /**
     * Each owner's units are iterated over a copy because growth and burning precede
     * resolveDeaths, which removes units and may add spawns; deaths are settled once after every
     * unit has ticked.
     */
    private void tickRoundStartEffects() {
        for (Owner owner : Owner.values()) {
            for (BoardUnit unit : new ArrayList<>(board.unitsFor(owner))) {
                growUnitIfReady(unit);
                if (unit.tickBurning()) {
                    unit.damage(1);
                    addLog(owner + " " + unit.card().id() + " burned for 1.");
                }
            }
        }
        resolveDeaths();
    }

    /**
     * Needs both an active GROWTH sigil and a growth target; max health grows by 1 per round and
     * transforms once it reaches the target's health, so a unit at 2 aiming for 4 grows to 3, then
     * reaches 4 and transforms the next round.
     */
    private void growUnitIfReady(BoardUnit unit) {
        if (!unit.hasActiveSigil(Sigil.GROWTH)) {
            return;
        }
        CardDefinition target = GrowthRules.targetFor(unit.card()).orElse(null);
        if (target == null) {
            return;
        }
        unit.growHealth(1);
        addLog(unit.owner() + " " + unit.card().id() + " grew to " + unit.maxHealth() + " max health.");
        if (unit.maxHealth() >= target.health()) {
            String source = unit.card().id();
            unit.transformInto(target);
            addLog(source + " transformed into " + target.id() + ".");
        }
    }

    /**
     * Returns initialFirstSide whatever the round number, so the same side opens every round.
     */
    private PvpSide firstSideForRound(int round) {
        return initialFirstSide;
    }

    /**
     * Walks a copy of the side's units: units killed or removed by earlier attacks stay in the
     * copy and are skipped as dead, and the status check stops further attacks once a pressure win
     * ends the duel mid-loop.
     */
    private void attackAll(PvpSide side) {
        List<BoardUnit> attackers = new ArrayList<>(board.unitsFor(side.owner()));
        for (BoardUnit attacker : attackers) {
            if (attacker.isDead() || status != PvpDuelStatus.IN_BATTLE) {
                continue;
            }
            // A webbed unit spends one webbed turn instead of attacking, and skips the curse,
            // thorns and status clearing below.
            if (attacker.isWebbed()) {
                attacker.consumeWebbedTurn();
                addLog(side + " " + attacker.card().id() + " was webbed and skipped.");
                continue;
            }
            BoardUnit retaliationSource = attack(attacker);
            // Poison and mire on the attacker end with its attack, whether it hit a unit or
            // attacked directly.
            clearAttackScopedEffects(attacker);
            if (attacker.isCursed()) {
                attacker.consumeCursedAttack();
            }
            retaliateWithThorns(retaliationSource, attacker);
            // Deaths resolve after each attacker, so later attackers see the updated board and any
            // splits or larvae placed by death triggers.
            resolveDeaths();
        }
    }

    private void clearAttackScopedEffects(BoardUnit unit) {
        unit.removeStatus(StatusEffect.POISON);
        unit.removeStatus(StatusEffect.MIRE);
    }

    /**
     * Returns the unit that was struck, for thorns, or null when no unit was struck; a unit with
     * zero or negative effective attack makes no attack at all.
     */
    private BoardUnit attack(BoardUnit attacker) {
        int attackAmount = attacker.effectiveAttack(board);
        if (attackAmount <= 0) {
            return null;
        }
        // An empty opposing lane lets an adjacent guardian intercept before the attack goes
        // direct.
        BoardUnit defender = board.opposing(attacker).orElse(null);
        if (defender == null) {
            defender = adjacentGuardian(attacker);
        }
        if (defender == null || fliesOver(attacker, defender)) {
            // The sign follows the owner: Owner.PLAYER hits raise pressure and the other owner's
            // hits lower it.
            pressure += attacker.owner() == Owner.PLAYER ? attackAmount : -attackAmount;
            addLog(attacker.owner() + " " + attacker.card().id() + " attacked directly for " + attackAmount + ". Pressure: " + pressure + ".");
            // Checked after every direct hit so the duel can end partway through attackAll.
            checkPressureWin();
            return null;
        }
        int before = defender.health();
        defender.damage(attackAmount);
        // Status sigils apply after damage and are skipped if the defender died.
        applyAttackStatusSigils(attacker, defender);
        addLog(attacker.owner() + " " + attacker.card().id() + " hit " + defender.card().id() + " for " + attackAmount + " (" + before + " -> " + defender.health() + ").");
        return defender;
    }

    /**
     * A THORNS defender strikes back for a flat 1 and also applies its own status sigils to the
     * attacker; direct attacks return null and get no retaliation.
     */
    private void retaliateWithThorns(BoardUnit defender, BoardUnit attacker) {
        if (defender == null || !defender.hasActiveSigil(Sigil.THORNS)) {
            return;
        }
        int before = attacker.health();
        attacker.damage(1);
        applyAttackStatusSigils(defender, attacker);
        addLog(defender.owner() + " " + defender.card().id() + " retaliated against " + attacker.card().id()
                + " for 1 (" + before + " -> " + attacker.health() + ").");
    }

    /**
     * Roles are generic: attack passes attacker then defender, while thorns passes them reversed,
     * so sigils work in both directions.
     */
    private void applyAttackStatusSigils(BoardUnit attacker, BoardUnit defender) {
        if (defender.isDead()) {
            return;
        }
        if (attacker.hasActiveSigil(Sigil.BURNING)) {
            defender.burnForTurns(1);
        }
        if (attacker.hasActiveSigil(Sigil.POISON)) {
            defender.addStatus(StatusEffect.POISON);
        }
        if (attacker.hasActiveSigil(Sigil.WITHER)) {
            defender.addStatus(StatusEffect.WITHER);
        }
        if (attacker.hasActiveSigil(Sigil.MIRE)) {
            defender.addStatus(StatusEffect.MIRE);
        }
        if (attacker.hasActiveSigil(Sigil.CURSE)) {
            defender.curseNextAttack(1);
        }
    }

    /**
     * REACH on the defender cancels FLYING; a flying attacker over a non-REACH defender hits
     * pressure instead of the unit.
     */
    private boolean fliesOver(BoardUnit attacker, BoardUnit defender) {
        return attacker.hasActiveSigil(Sigil.FLYING) && !defender.hasActiveSigil(Sigil.REACH);
    }

    /**
     * Checks the left neighbour before the right, so when both enemy neighbours are guardians the
     * left one intercepts.
     */
    private BoardUnit adjacentGuardian(BoardUnit attacker) {
        for (int lane : new int[] {attacker.lane() - 1, attacker.lane() + 1}) {
            if (lane < 0 || lane >= board.lanes()) {
                continue;
            }
            BoardUnit guardian = board.get(attacker.owner().opponent(), lane).orElse(null);
            if (guardian != null && guardian.hasActiveSigil(Sigil.GUARDIAN)) {
                return guardian;
            }
        }
        return null;
    }

    /**
     * Repeats full passes until one finds no dead unit, because death triggers such as explosions
     * can kill units on an owner already scanned in this pass.
     */
    private void resolveDeaths() {
        boolean changed;
        do {
            changed = false;
            for (Owner owner : Owner.values()) {
                for (BoardUnit unit : new ArrayList<>(board.unitsFor(owner))) {
                    if (!unit.isDead()) {
                        continue;
                    }
                    board.remove(unit);
                    addLog(owner + " " + unit.card().id() + " died.");
                    resolveDeathTriggers(unit);
                    changed = true;
                }
            }
        } while (changed);
    }

    /**
     * Triggers run in a fixed order after the unit has been removed: explosion, split, infest,
     * material, web.
     */
    private void resolveDeathTriggers(BoardUnit dead) {
        // The explosion deals 1 to units of both owners in the dead unit's lane and its
        // neighbours; any deaths it causes are caught by the next resolveDeaths pass.
        if (dead.hasActiveSigil(Sigil.EXPLODE_ON_DEATH)) {
            for (Owner owner : Owner.values()) {
                for (int lane = dead.lane() - 1; lane <= dead.lane() + 1; lane++) {
                    if (lane < 0 || lane >= board.lanes()) {
                        continue;
                    }
                    board.get(owner, lane).ifPresent(unit -> unit.damage(1));
                }
            }
            addLog(dead.card().id() + " exploded.");
        }
        // Splitting needs the dead unit's lane to be free; the spawn keeps the dead unit's finish
        // value.
        if (dead.hasActiveSigil(Sigil.SPLIT) && board.get(dead.owner(), dead.lane()).isEmpty()) {
            CardDefinition spawn = SplitSpawnRules.splitSpawnFor(dead.card().id());
            board.place(new BoardUnit(spawn, dead.owner(), dead.lane(), dead.finish()));
            addLog(dead.card().id() + " split into " + spawn.id() + ".");
        }
        if (dead.hasActiveSigil(Sigil.INFEST)) {
            infest(dead);
        }
        if (dead.hasActiveSigil(Sigil.RESOURCE_ON_DEATH)) {
            // The material goes to the side that owned the dead unit, using the owner-to-side
            // mapping below.
            player(sideForOwner(dead.owner())).addMaterials(1);
            addLog(dead.card().id() + " produced 1 material.");
        }
        if (dead.hasActiveSigil(Sigil.WEB_ON_DEATH)) {
            board.get(dead.owner().opponent(), dead.lane()).ifPresent(target -> target.webForTurns(1));
        }
    }

    /**
     * Places at most one larva, in the first free adjacent lane, checking left before right.
     */
    private void infest(BoardUnit dead) {
        for (int lane : new int[] {dead.lane() - 1, dead.lane() + 1}) {
            if (lane < 0 || lane >= board.lanes() || board.get(dead.owner(), lane).isPresent()) {
                continue;
            }
            board.place(new BoardUnit(BuiltinCards.SILVERFISH_LARVA, dead.owner(), lane));
            addLog(dead.card().id() + " infested lane " + lane + ".");
            return;
        }
    }

    /**
     * Maps Owner.PLAYER to SIDE_A and any other owner to SIDE_B, matching checkPressureWin, which
     * credits positive pressure to SIDE_A.
     */
    private PvpSide sideForOwner(Owner owner) {
        return owner == Owner.PLAYER ? PvpSide.SIDE_A : PvpSide.SIDE_B;
    }

    /**
     * Symmetric thresholds: reaching the limit gives SIDE_A the win and reaching its negative
     * gives SIDE_B the win.
     */
    private void checkPressureWin() {
        if (pressure >= PvpDuelRules.PRESSURE_LIMIT) {
            finish(PvpDuelOutcome.SIDE_A_WON, PvpDuelStatus.COMPLETED);
        } else if (pressure <= -PvpDuelRules.PRESSURE_LIMIT) {
            finish(PvpDuelOutcome.SIDE_B_WON, PvpDuelStatus.COMPLETED);
        }
    }

    /**
     * Leaves drawOfferSide untouched; callers that need the offer gone clear it themselves.
     */
    private void finish(PvpDuelOutcome outcome, PvpDuelStatus status) {
        this.outcome = outcome;
        this.status = status;
        this.actionDeadlineTick = -1L;
        revision++;
    }

    /**
     * Takes from the front of the list, which the shuffles in startBattle fix as the draw order;
     * returns null on an empty pile.
     */
    private CardDefinition drawFrom(List<CardDefinition> cards) {
        if (cards.isEmpty()) {
            return null;
        }
        return cards.remove(0);
    }

    /**
     * Collapses not-in-battle, non-member and wrong-side cases into one null, which every action
     * reports with the same message.
     */
    private PvpPlayerState requireActivePlayer(UUID playerId) {
        if (status != PvpDuelStatus.IN_BATTLE) {
            return null;
        }
        PvpPlayerState state = player(playerId);
        return state == null || state.side() != activeSide ? null : state;
    }

    /**
     * Drops the oldest entries until at most 60 remain.
     */
    private void addLog(String message) {
        log.add(message);
        while (log.size() > 60) {
            log.remove(0);
        }
    }
}
