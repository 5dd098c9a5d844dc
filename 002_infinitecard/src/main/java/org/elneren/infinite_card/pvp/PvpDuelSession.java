/*
 * Runs one two-player card duel as a state machine. In PREPARING, players pick a preset deck and
 * mark ready, and the second ready call starts the battle, which deals hands and opens the first
 * turn. In IN_BATTLE, only the active side may draw, play, sacrifice or end its turn. Ending or
 * timing out a turn makes that side's units attack, then hands play to the other side. Unblocked
 * attacks shift a shared signed pressure counter, and reaching 10 either way ends the duel, as do
 * surrender, abort and expire. Each state change bumps revision, and the log keeps the latest 60
 * messages.
 */
package org.elneren.infinite_card.pvp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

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

public final class PvpDuelSession {
    /**
     * Random per session, unlike seed, which fixes the first side and the deck shuffles.
     */
    private final UUID sessionId;
    private final long seed;
    private final long createdAtTick;
    private final long inviteExpiresAtTick;
    private final Board board = new Board(4);
    private final Map<PvpSide, PvpPlayerState> players = new EnumMap<>(PvpSide.class);
    private final List<String> log = new ArrayList<>();

    /**
     * Only PREPARING accepts deck and ready changes, and only IN_BATTLE accepts turn actions;
     * finish moves the session to an ending state.
     */
    private PvpDuelStatus status = PvpDuelStatus.PREPARING;
    private PvpDuelOutcome outcome = PvpDuelOutcome.ONGOING;
    private PvpSide initialFirstSide;
    private PvpSide activeSide;
    /**
     * Turn order trace with SIDE_A first: round 1 plays A then B, round 2 plays B then A, round 3
     * plays A then B, so the side closing one round also opens the next.
     */
    private int round = 1;
    /**
     * Counts finished turns in the current round; it is 0 or 1 between turns, and 0 marks the
     * first turn of a round.
     */
    private int turnsInRound;
    /**
     * Signed: direct hits by PLAYER-owned units add, others subtract; +10 wins for SIDE_A, -10 for
     * SIDE_B.
     */
    private int pressure;
    /**
     * -1 while no turn is timed, before the battle and after finish.
     */
    private long actionDeadlineTick = -1L;
    /**
     * Incremented on each state change, so comparing two readings shows whether anything changed
     * in between.
     */
    private int revision;

    public PvpDuelSession(UUID sideAPlayerId, UUID sideBPlayerId, long seed, long createdAtTick) {
        this.sessionId = UUID.randomUUID();
        this.seed = seed;
        this.createdAtTick = createdAtTick;
        // Invitation window of 30 * 20 = 600 ticks after creation; expire itself does not read it.
        this.inviteExpiresAtTick = createdAtTick + 30 * 20L;
        this.players.put(PvpSide.SIDE_A, new PvpPlayerState(sideAPlayerId, PvpSide.SIDE_A));
        this.players.put(PvpSide.SIDE_B, new PvpPlayerState(sideBPlayerId, PvpSide.SIDE_B));
        // The first side depends only on the seed, so the same seed always gives the same first
        // side.
        this.initialFirstSide = (new Random(seed).nextBoolean() ? PvpSide.SIDE_A : PvpSide.SIDE_B);
        this.activeSide = initialFirstSide;
        addLog("Duel session created. First side: " + initialFirstSide + ".");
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
     * Linear scan over both sides; returns null when the player is not in this duel, which sideOf
     * and contains rely on.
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

    public int revision() {
        return revision;
    }

    /**
     * Returns a copy, so callers cannot change the stored log.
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
     * The deck id is checked before membership, so an unknown deck fails even for an outsider;
     * setDeckId also clears ready, forcing a fresh ready check.
     */
    public PvpActionResult chooseDeck(UUID playerId, String deckId) {
        if (status != PvpDuelStatus.PREPARING) {
            return PvpActionResult.failure("Decks can only be changed before the duel starts.");
        }
        if (PvpPresetDecks.find(deckId).isEmpty()) {
            return PvpActionResult.failure("Unknown PvP preset deck: " + deckId + ".");
        }
        PvpPlayerState state = player(playerId);
        if (state == null) {
            return PvpActionResult.failure("You are not part of this duel.");
        }
        state.setDeckId(deckId);
        revision++;
        addLog(state.side() + " selected deck " + deckId + ".");
        return PvpActionResult.ok("Selected PvP deck " + deckId + ". Ready state reset.");
    }

    public PvpActionResult ready(UUID playerId, long nowTick) {
        if (status != PvpDuelStatus.PREPARING) {
            return PvpActionResult.failure("This duel is not waiting for ready checks.");
        }
        PvpPlayerState state = player(playerId);
        if (state == null) {
            return PvpActionResult.failure("You are not part of this duel.");
        }
        state.setReady(true);
        revision++;
        addLog(state.side() + " is ready.");
        // The second ready call starts the battle at once, passing nowTick on to set the first
        // action deadline.
        if (bothReady()) {
            startBattle(nowTick);
            return PvpActionResult.ok("Both players are ready. The PvP duel has started.");
        }
        return PvpActionResult.ok("Ready. Waiting for opponent.");
    }

    public PvpActionResult draw(UUID playerId, DrawSource source) {
        PvpPlayerState state = requireActivePlayer(playerId);
        if (state == null) {
            return PvpActionResult.failure("It is not your action phase.");
        }
        if (!state.needsDraw()) {
            return PvpActionResult.failure("You have already drawn this turn.");
        }
        // DECK draws from the main deck; any other source draws from the side deck.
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
        // Only the acting side's own lane must be empty; the opposing unit in that lane does not
        // matter.
        if (board.get(state.side().owner(), lane).isPresent()) {
            return PvpActionResult.failure("Lane is already occupied.");
        }

        CardDefinition card = state.hand().get(handIndex);
        if (card.type() == CardType.ITEM) {
            return PvpActionResult.failure("Item cards are disabled in PvP v0.1.");
        }
        if (!card.canEnterBoard()) {
            return PvpActionResult.failure("That card cannot enter the board.");
        }
        // Costs are checked before anything changes, so the spend calls below cannot throw and a
        // failed play leaves state untouched.
        if (state.materials() < card.cost().materials()) {
            return PvpActionResult.failure("Not enough materials.");
        }
        if (state.sacrifices() < card.cost().sacrifices()) {
            return PvpActionResult.failure("Not enough sacrifices.");
        }

        state.spendMaterials(card.cost().materials());
        state.spendSacrifices(card.cost().sacrifices());
        // Removal by int index, which is safe after the range check above.
        state.hand().remove(handIndex);
        board.place(new BoardUnit(card, state.side().owner(), lane));
        revision++;
        addLog(state.side() + " played " + card.id() + " to lane " + lane + ".");
        return PvpActionResult.ok("Played " + card.id() + " to lane " + lane + ".");
    }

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
        // Removed directly rather than through resolveDeaths, so no death sigils fire for a
        // sacrificed unit.
        board.remove(unit);
        // Sacrifices are cleared when each turn starts, so they must be spent in the turn they are
        // gained.
        state.addSacrifice();
        revision++;
        addLog(state.side() + " sacrificed " + unit.card().id() + " from lane " + lane + ".");
        return PvpActionResult.ok("Sacrificed " + unit.card().id() + ". Sacrifices: " + state.sacrifices() + ".");
    }

    public PvpActionResult endTurn(UUID playerId, long nowTick) {
        PvpPlayerState state = requireActivePlayer(playerId);
        if (state == null) {
            return PvpActionResult.failure("It is not your action phase.");
        }
        finishActiveTurn("ended action", nowTick);
        return PvpActionResult.ok("Ended action phase.");
    }

    public PvpActionResult timeoutActiveTurn(long nowTick) {
        // The caller polls with the current tick; the timeout applies once nowTick reaches the
        // deadline.
        if (status != PvpDuelStatus.IN_BATTLE || nowTick < actionDeadlineTick) {
            return PvpActionResult.failure("No PvP action timeout is due.");
        }
        finishActiveTurn("timed out", nowTick);
        return PvpActionResult.ok("Active PvP turn timed out.");
    }

    public void surrender(UUID playerId) {
        PvpSide side = sideOf(playerId);
        if (side == null || status != PvpDuelStatus.IN_BATTLE) {
            return;
        }
        // The winner is the opponent of the side that surrendered.
        finish(side.opponent() == PvpSide.SIDE_A ? PvpDuelOutcome.SIDE_A_WON : PvpDuelOutcome.SIDE_B_WON, PvpDuelStatus.COMPLETED);
        addLog(side + " surrendered.");
    }

    public void abort(String reason) {
        // Completed and abandoned duels keep their outcome; any other status is overwritten with
        // ABORTED.
        if (status == PvpDuelStatus.COMPLETED || status == PvpDuelStatus.ABANDONED) {
            return;
        }
        finish(PvpDuelOutcome.ABORTED, PvpDuelStatus.ABORTED);
        addLog("Duel aborted: " + reason + ".");
    }

    /**
     * Checks only the status; the caller decides when the invitation window has passed.
     */
    public void expire() {
        if (status != PvpDuelStatus.PREPARING) {
            return;
        }
        finish(PvpDuelOutcome.EXPIRED, PvpDuelStatus.EXPIRED);
        addLog("Duel invitation expired.");
    }

    /**
     * Resets each side's lists and resources, loads copies of the chosen preset, shuffles and
     * deals, then opens the first turn.
     */
    private void startBattle(long nowTick) {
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

            PvpPresetDecks.PresetDeck preset = PvpPresetDecks.require(state.deckId());
            state.deck().addAll(preset.copyMainDeck());
            state.sideDeck().addAll(preset.copySideDeck());
            // Each side shuffles with its own seed derived from the session seed.
            Random sideRandom = new Random(seed ^ (side == PvpSide.SIDE_A ? 0x51DE_A11L : 3038636834L));
            // Main and side decks share one Random, so swapping these two shuffles would change
            // both orders for the same seed.
            Collections.shuffle(state.deck(), sideRandom);
            Collections.shuffle(state.sideDeck(), sideRandom);
            // Deals up to four opening cards; a shorter main deck simply gives a smaller hand.
            for (int i = 0; i < 4; i++) {
                CardDefinition card = drawFrom(state.deck());
                if (card != null) {
                    state.hand().add(card);
                }
            }
        }

        // The side acting second gets one extra card from its side deck, if any remain.
        PvpSide secondSide = activeSide.opponent();
        for (int i = 0; i < 1; i++) {
            CardDefinition compensation = drawFrom(player(secondSide).sideDeck());
            if (compensation != null) {
                player(secondSide).hand().add(compensation);
                addLog(secondSide + " received side-deck compensation: " + compensation.id() + ".");
            }
        }

        // The first startSideTurn runs with turnsInRound 0, so round-start effects tick once, on a
        // still empty board.
        startSideTurn(activeSide, nowTick);
        revision++;
        addLog("PvP battle started.");
    }

    /**
     * Clears needsDraw, resolves all of the active side's attacks, and advances turn order only if
     * no attack ended the duel.
     */
    private void finishActiveTurn(String reason, long nowTick) {
        PvpPlayerState state = player(activeSide);
        state.setNeedsDraw(false);
        addLog(activeSide + " " + reason + ".");
        attackAll(activeSide);
        if (status == PvpDuelStatus.IN_BATTLE) {
            turnsInRound++;
            // Two finished turns close a round; for example, turnsInRound 1 becomes 2, so round
            // goes up and the counter returns to 0.
            if (turnsInRound >= 2) {
                round++;
                turnsInRound = 0;
            }
            activeSide = turnsInRound == 0 ? firstSideForRound(round) : firstSideForRound(round).opponent();
            startSideTurn(activeSide, nowTick);
        }
        revision++;
    }

    /**
     * Opens a turn. Materials recover toward the limit for this side's turn number: with limit 3,
     * 2 held and recovery 2, min(3, 4) gives 3/3.
     */
    private void startSideTurn(PvpSide side, long nowTick) {
        if (turnsInRound == 0) {
            tickRoundStartEffects();
        }
        PvpPlayerState state = player(side);
        state.advanceTurn();
        int maxMaterials = PvpDuelRules.materialLimitForTurn(state.turnsTaken());
        int materials = Math.min(maxMaterials, state.materials() + PvpDuelRules.materialRecoveryForTurn(state.turnsTaken()));
        state.setMaterials(materials, maxMaterials);
        state.clearSacrifices();
        state.setNeedsDraw(true);
        // Each turn gets a fresh deadline 90 * 20 = 1800 ticks after nowTick.
        actionDeadlineTick = nowTick + 90 * 20L;
        addLog(side + " action started. Materials " + state.materials() + "/" + state.maxMaterials() + ".");
    }

    /**
     * Runs at the start of each round for both owners, then removes any unit killed by burning.
     */
    private void tickRoundStartEffects() {
        for (Owner owner : Owner.values()) {
            // Iterates over a copy, because growth transforms units and burning can kill them.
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
     * Each round adds 1 max health to a GROWTH unit that has a target card; once max health
     * reaches the target's health, the unit becomes that card.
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
     * Odd rounds start with the initial first side, even rounds with its opponent.
     */
    private PvpSide firstSideForRound(int round) {
        return round % 2 == 1 ? initialFirstSide : initialFirstSide.opponent();
    }

    private void attackAll(PvpSide side) {
        // A copy, because deaths resolved after each attacker remove units from the board.
        List<BoardUnit> attackers = new ArrayList<>(board.unitsFor(side.owner()));
        for (BoardUnit attacker : attackers) {
            // Once a pressure win ends the duel, the remaining attackers are skipped.
            if (attacker.isDead() || status != PvpDuelStatus.IN_BATTLE) {
                continue;
            }
            // A webbed unit loses this attack and uses up one webbed turn instead.
            if (attacker.isWebbed()) {
                attacker.consumeWebbedTurn();
                addLog(side + " " + attacker.card().id() + " was webbed and skipped.");
                continue;
            }
            attack(attacker);
            clearAttackScopedEffects(attacker);
            if (attacker.isCursed()) {
                attacker.consumeCursedAttack();
            }
            // Deaths resolve after each attacker, so later attackers see the updated board.
            resolveDeaths();
        }
    }

    /**
     * Poison and mire last only until the affected unit's next attack.
     */
    private void clearAttackScopedEffects(BoardUnit unit) {
        unit.removeStatus(StatusEffect.POISON);
        unit.removeStatus(StatusEffect.MIRE);
    }

    private void attack(BoardUnit attacker) {
        int attackAmount = attacker.effectiveAttack(board);
        if (attackAmount <= 0) {
            return;
        }
        // With no unit opposite, an opposing GUARDIAN in an adjacent lane blocks; the lower lane
        // is checked first.
        BoardUnit defender = board.opposing(attacker).orElse(null);
        if (defender == null) {
            defender = adjacentGuardian(attacker);
        }
        // Example: pressure 8 and a PLAYER attacker dealing 3 gives 11, and checkPressureWin ends
        // the duel for SIDE_A.
        if (defender == null || fliesOver(attacker, defender)) {
            pressure += attacker.owner() == Owner.PLAYER ? attackAmount : -attackAmount;
            addLog(attacker.owner() + " " + attacker.card().id() + " attacked directly for " + attackAmount + ". Pressure: " + pressure + ".");
            checkPressureWin();
            return;
        }

        int before = defender.health();
        defender.damage(attackAmount);
        // On-hit sigil effects apply only when the defender survives the damage.
        if (attacker.hasActiveSigil(Sigil.BURNING) && !defender.isDead()) {
            defender.burnForTurns(1);
        }
        if (attacker.hasActiveSigil(Sigil.POISON) && !defender.isDead()) {
            defender.addStatus(StatusEffect.POISON);
        }
        if (attacker.hasActiveSigil(Sigil.WITHER) && !defender.isDead()) {
            defender.addStatus(StatusEffect.WITHER);
        }
        if (attacker.hasActiveSigil(Sigil.MIRE) && !defender.isDead()) {
            defender.addStatus(StatusEffect.MIRE);
        }
        if (attacker.hasActiveSigil(Sigil.CURSE) && !defender.isDead()) {
            defender.curseNextAttack(1);
        }
        addLog(attacker.owner() + " " + attacker.card().id() + " hit " + defender.card().id() + " for " + attackAmount + " (" + before + " -> " + defender.health() + ").");
    }

    /**
     * A flying attacker passes over every defender without REACH and hits pressure directly.
     */
    private boolean fliesOver(BoardUnit attacker, BoardUnit defender) {
        return attacker.hasActiveSigil(Sigil.FLYING) && !defender.hasActiveSigil(Sigil.REACH);
    }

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
     * can kill more units.
     */
    private void resolveDeaths() {
        boolean changed;
        do {
            changed = false;
            for (Owner owner : Owner.values()) {
                for (BoardUnit unit : new ArrayList<>(board.unitsFor(owner))) {
                    if (unit.isDead()) {
                        board.remove(unit);
                        addLog(owner + " " + unit.card().id() + " died.");
                        resolveDeathTriggers(unit);
                        changed = true;
                    }
                }
            }
        } while (changed);
    }

    /**
     * Triggers run after the dead unit has left the board, so split and infest can use its lane
     * and neighbours.
     */
    private void resolveDeathTriggers(BoardUnit dead) {
        if (dead.hasActiveSigil(Sigil.EXPLODE_ON_DEATH)) {
            for (Owner owner : Owner.values()) {
                // Explosions deal 1 damage to units of both owners in the dead unit's lane and the
                // lanes next to it.
                for (int lane = dead.lane() - 1; lane <= dead.lane() + 1; lane++) {
                    if (lane >= 0 && lane < board.lanes()) {
                        board.get(owner, lane).ifPresent(unit -> unit.damage(1));
                    }
                }
            }
            addLog(dead.card().id() + " exploded.");
        }
        // A split spawn appears only if the dead unit's lane is still empty.
        if (dead.hasActiveSigil(Sigil.SPLIT) && board.get(dead.owner(), dead.lane()).isEmpty()) {
            CardDefinition spawn = SplitSpawnRules.splitSpawnFor(dead.card().id());
            board.place(new BoardUnit(spawn, dead.owner(), dead.lane()));
            addLog(dead.card().id() + " split into " + spawn.id() + ".");
        }
        if (dead.hasActiveSigil(Sigil.INFEST)) {
            infest(dead);
        }
        if (dead.hasActiveSigil(Sigil.RESOURCE_ON_DEATH)) {
            // The material goes to the dead unit's side and is capped at that side's current
            // maximum.
            player(sideForOwner(dead.owner())).addMaterials(1);
            addLog(dead.card().id() + " produced 1 material.");
        }
        if (dead.hasActiveSigil(Sigil.WEB_ON_DEATH)) {
            // Webs the opposing unit in the same lane, if there is one.
            board.get(dead.owner().opponent(), dead.lane()).ifPresent(target -> target.webForTurns(1));
        }
    }

    /**
     * Places one larva in the first empty adjacent lane of the dead unit's owner, lower lane
     * first; it does nothing if both are blocked or off the board.
     */
    private void infest(BoardUnit dead) {
        for (int lane : new int[] {dead.lane() - 1, dead.lane() + 1}) {
            if (lane < 0 || lane >= board.lanes()) {
                continue;
            }
            if (board.get(dead.owner(), lane).isPresent()) {
                continue;
            }
            board.place(new BoardUnit(BuiltinCards.SILVERFISH_LARVA, dead.owner(), lane));
            addLog(dead.card().id() + " infested lane " + lane + ".");
            return;
        }
    }

    /**
     * Every owner other than PLAYER maps to SIDE_B.
     */
    private PvpSide sideForOwner(Owner owner) {
        return owner == Owner.PLAYER ? PvpSide.SIDE_A : PvpSide.SIDE_B;
    }

    private void checkPressureWin() {
        if (pressure >= 10) {
            finish(PvpDuelOutcome.SIDE_A_WON, PvpDuelStatus.COMPLETED);
        } else if (pressure <= -10) {
            finish(PvpDuelOutcome.SIDE_B_WON, PvpDuelStatus.COMPLETED);
        }
    }

    private void finish(PvpDuelOutcome outcome, PvpDuelStatus status) {
        this.outcome = outcome;
        this.status = status;
        this.actionDeadlineTick = -1L;
        revision++;
    }

    /**
     * Takes the top card at index 0; returns null on an empty list, and callers treat null as an
     * empty source.
     */
    private CardDefinition drawFrom(List<CardDefinition> cards) {
        if (cards.isEmpty()) {
            return null;
        }
        return cards.remove(0);
    }

    /**
     * Returns null outside battle, for players not in the duel, and for the inactive side; every
     * turn action reports these cases with one shared message.
     */
    private PvpPlayerState requireActivePlayer(UUID playerId) {
        if (status != PvpDuelStatus.IN_BATTLE) {
            return null;
        }
        PvpPlayerState state = player(playerId);
        if (state == null || state.side() != activeSide) {
            return null;
        }
        return state;
    }

    /**
     * Drops the oldest entries to keep only the latest 60 messages.
     */
    private void addLog(String message) {
        log.add(message);
        while (log.size() > 60) {
            log.remove(0);
        }
    }
}
