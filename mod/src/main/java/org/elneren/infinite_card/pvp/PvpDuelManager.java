/*
 * Manages PvP duels between online players, from invitation through the finished match, and
 * advances them on every server tick. An invitation is stored under its target until it is
 * accepted, rejected, cancelled or expires. Accepting it creates a PvpDuelSession, links both
 * players to it, switches both to competitive mode and hands arena work to PvpArenaManager. Player
 * actions find the session through sessionFor, and turn actions are refused while the arena is
 * still resolving the previous one. Each tick expires invites, times out turns, forfeits long
 * disconnections and advances arenas; a session that has left preparation and battle is announced,
 * recorded and removed. register must run once to hook ticks, connections and shutdown, and stop
 * aborts everything still open.
 */
package org.elneren.infinite_card.pvp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

import org.elneren.infinite_card.InfiniteCardRuntime;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.adventure.RunState;
import org.elneren.infinite_card.adventure.RunStatus;
import org.elneren.infinite_card.battle.BattleOutcome;
import org.elneren.infinite_card.battle.BoardUnit;
import org.elneren.infinite_card.battle.DrawSource;
import org.elneren.infinite_card.battle.Owner;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.message.MessageBar;
import org.elneren.infinite_card.settings.CardGameMode;
import org.elneren.infinite_card.world.PvpArenaManager;

/** Orchestrates PvP invitations, competitive sessions and server-tick expiration. */
public final class PvpDuelManager {
    /**
     * Sessions by session id; tick iterates this map, and cleanup is the only place that removes
     * entries.
     */
    private final Map<UUID, PvpDuelSession> sessionsById = new HashMap<>();
    /**
     * Links each participant's UUID to their session id, two entries per session; canParticipate
     * treats any entry here as "already in a PvP duel".
     */
    private final Map<UUID, UUID> sessionByPlayer = new HashMap<>();
    /**
     * Keyed by target, so a player can be the target of only one invite at a time; lookups by
     * challenger have to scan the values.
     */
    private final Map<UUID, PendingInvite> invitesByTarget = new HashMap<>();
    /**
     * Each player's current pick from cycleOpponent; entries for players who are no longer online
     * are dropped when read, and cleanup clears them for both duel participants.
     */
    private final Map<UUID, UUID> selectedOpponentByPlayer = new HashMap<>();
    /**
     * Session ids whose outcome has already been announced; Set.add returns false on a repeat,
     * which keeps notifyOutcome to one call per session.
     */
    private final Set<UUID> finalizedSessionIds = new HashSet<>();
    private final PvpArenaManager arenas = new PvpArenaManager();
    /**
     * Guarded by the synchronized register so the hooks cannot be added twice.
     */
    private boolean registered;

    /** Registers lifecycle and server tick hooks exactly once. */
    public synchronized void register() {
        if (registered) return;
        ServerTickEvents.END_SERVER_TICK.register(this::tick);
        // The join callback is deferred through server.execute, so the session state is changed
        // from a server task rather than inside the connection callback.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> server.execute(() -> markConnected(handler.field_14140)));
        // The arena handles the disconnect first, then the session records the current server
        // tick, which starts the grace period that checkDisconnected measures.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> server.execute(() -> { arenas.disconnect(handler.field_14140); markDisconnected(handler.field_14140.method_5667(), server.method_3780(), server); }));
        ServerLifecycleEvents.SERVER_STOPPING.register(this::stop);
        arenas.register(this);
        registered = true;
    }

    /**
     * Present only while the player is linked in sessionByPlayer and the session is still in
     * sessionsById.
     */
    public boolean isActive(UUID playerId) { return sessionFor(playerId).isPresent(); }
    public boolean isInBattle(UUID playerId) { return sessionFor(playerId).map(PvpDuelSession::battleStarted).orElse(false); }
    /**
     * Scans every pending invite and matches the player as either challenger or target, so this is
     * true for both sides of an invite.
     */
    public boolean hasPendingInvite(UUID playerId) { return invitesByTarget.values().stream().anyMatch(i -> i.challengerId().equals(playerId) || i.targetId().equals(playerId)); }

    /** Selects the next available duel candidate and returns localized user feedback. */
    public String cycleOpponent(final class_3222 player) {
        // Candidates come back sorted by name without regard to case, which keeps the cycle order
        // stable between calls.
        final List<class_3222> candidates = opponentCandidates(player);
        if (candidates.isEmpty()) {
            selectedOpponentByPlayer.remove(player.method_5667());
            return text(player, "pvp.opponent.none_available");
        }
        final UUID current = selectedOpponentByPlayer.get(player.method_5667());
        // Stays -1 if nothing was selected or the old selection is no longer a candidate, so the
        // next pick starts at the first entry.
        int index = -1;
        for (int i = 0; i < candidates.size(); i++) {
            if (candidates.get(i).method_5667().equals(current)) {
                index = i;
                break;
            }
        }
        // Example with candidates [Alex, bob, Cara]: no selection gives (-1+1)%3 = 0, which is
        // Alex; bob at index 1 gives 2, which is Cara; Cara at index 2 gives 0 and wraps back to
        // Alex.
        final class_3222 selected = candidates.get((index + 1) % candidates.size());
        selectedOpponentByPlayer.put(player.method_5667(), selected.method_5667());
        return text(player, "pvp.opponent.selected", selected.method_5477().getString());
    }

    /** Returns the currently selected online candidate's name. */
    public String selectedOpponentName(final class_3222 player) {
        final UUID selected = selectedOpponentByPlayer.get(player.method_5667());
        // An empty string means no selection, and callers get the same result when the selected
        // player has gone offline.
        if (selected == null) return "";
        final class_3222 target = player.method_5682().method_3760().method_14602(selected);
        if (target == null) {
            // Drops the stale selection so the next call does not look it up again.
            selectedOpponentByPlayer.remove(player.method_5667());
            return "";
        }
        return target.method_5477().getString();
    }

    /** Invites the currently selected candidate through the same validation path as manual invites. */
    public PvpActionResult inviteSelected(final class_3222 challenger) {
        final UUID selected = selectedOpponentByPlayer.get(challenger.method_5667());
        // A player must have cycled to an opponent first, because there is no automatic pick here.
        if (selected == null) return PvpActionResult.failure(text(challenger, "pvp.invite.select_first"));
        final class_3222 target = challenger.method_5682().method_3760().method_14602(selected);
        if (target == null) {
            // Clears the selection so the player has to cycle again to pick someone online.
            selectedOpponentByPlayer.remove(challenger.method_5667());
            return PvpActionResult.failure(text(challenger, "pvp.invite.offline"));
        }
        return invite(challenger, target);
    }

    /** Returns persisted PvP match summaries. */
    public List<String> matchRecords(final UUID playerId) {
        return InfiniteCardServices.PVP_RECORDS.records(playerId);
    }

    public void showMatchRecords(final class_3222 player) {
        // The list comes straight from the record store, in the order the store returns it.
        final List<String> records = matchRecords(player.method_5667());
        if (records.isEmpty()) {
            MessageBar.systemPlain(player, text(player, "pvp.records.none"));
            return;
        }
        MessageBar.systemPlain(player, text(player, "pvp.records.header"));
        // Shows at most the first five records in that order.
        records.stream().limit(5).forEach(record -> MessageBar.systemPlain(player, text(player, "pvp.records.entry", record)));
    }

    /** Creates an invitation after both players are free to duel. */
    public PvpActionResult invite(class_3222 challenger, class_3222 target) {
        // Checks run in a fixed order: mod enabled, not self, no pending invite for either player,
        // and then whether each is free to duel; the first failure is returned.
        if (!InfiniteCardRuntime.enabled()) return PvpActionResult.failure("Infinite Card is disabled.");
        if (challenger.method_5667().equals(target.method_5667())) return PvpActionResult.failure("You cannot duel yourself.");
        // Refuses when the challenger is already in any invite, whether they sent or received it.
        if (hasPendingInvite(challenger.method_5667())) return PvpActionResult.failure(text(challenger, "pvp.invite.pending_self"));
        if (hasPendingInvite(target.method_5667())) return PvpActionResult.failure(text(challenger, "pvp.invite.pending_target", target.method_5477().getString()));
        // The challenger's own availability message is returned unchanged, while the target's is
        // prefixed with the target's name.
        PvpActionResult challengerAvailable = canParticipate(challenger.method_5667()); if (!challengerAvailable.success()) return challengerAvailable;
        PvpActionResult targetAvailable = canParticipate(target.method_5667());
        if (!targetAvailable.success()) return PvpActionResult.failure(target.method_5477().getString() + " cannot duel now: " + targetAvailable.message());
        // Uses the server tick as "now"; both the expiry and the seed are derived from it.
        long now = challenger.method_51469().method_8503().method_3780();
        // Mixes the tick, the challenger's high UUID bits and the target's low UUID bits rotated
        // left by 19, so bit 0 of that half moves to bit 19; the seed is carried unchanged into
        // the session when the invite is accepted.
        long seed = now ^ challenger.method_5667().getMostSignificantBits() ^ Long.rotateLeft(target.method_5667().getLeastSignificantBits(), 19);
        // The target slot is known to be empty here, since the pending check above rejected any
        // target that already had an invite.
        invitesByTarget.put(target.method_5667(), new PendingInvite(challenger.method_5667(), target.method_5667(), seed, now, now + PvpDuelRules.INVITE_TIMEOUT_TICKS));
        sendInviteMessage(challenger, target);
        // Both players' adventure items are refreshed so their duel controls reflect the new
        // pending invite.
        AdventureInventoryManager.syncAdventureItems(challenger); AdventureInventoryManager.syncAdventureItems(target);
        return PvpActionResult.ok(text(challenger, "pvp.invite.sent"));
    }

    /** Accepts an invitation from {@code challenger} and creates a session for both players. */
    public PvpActionResult accept(class_3222 target, class_3222 challenger) {
        PendingInvite invite = invitesByTarget.get(target.method_5667());
        // The invite has to exist for this target and come from exactly this challenger; otherwise
        // nothing changes.
        if (invite == null || !invite.challengerId().equals(challenger.method_5667())) return PvpActionResult.failure("No matching PvP invitation from " + challenger.method_5477().getString() + ".");
        // The invite is still valid on its exact expiry tick and expires one tick later, which
        // matches expirePendingInvites, where now <= expiresAtTick keeps it.
        long now = target.method_51469().method_8503().method_3780(); if (now > invite.expiresAtTick()) { invitesByTarget.remove(target.method_5667()); return PvpActionResult.failure("That PvP invitation has expired."); }
        // Availability is checked again because either player may have started a battle or an
        // adventure since the invite was sent.
        PvpActionResult challengerAvailable = canParticipate(challenger.method_5667()); if (!challengerAvailable.success()) return PvpActionResult.failure(challenger.method_5477().getString() + " cannot duel now: " + challengerAvailable.message());
        PvpActionResult targetAvailable = canParticipate(target.method_5667()); if (!targetAvailable.success()) return targetAvailable;
        // The session begins in preparation and uses the invite's seed and the acceptance tick.
        PvpDuelSession session = new PvpDuelSession(challenger.method_5667(), target.method_5667(), invite.seed(), now);
        // Each player starts with the deck marked active in the deck store, and chooseDeck can
        // change it before both are ready.
        session.chooseDeck(challenger.method_5667(), InfiniteCardServices.PVP_DECKS.activeDeckId(challenger.method_5667()));
        session.chooseDeck(target.method_5667(), InfiniteCardServices.PVP_DECKS.activeDeckId(target.method_5667()));
        // All three map entries are added together, so sessionFor works for both players from now
        // on.
        sessionsById.put(session.sessionId(), session); sessionByPlayer.put(challenger.method_5667(), session.sessionId()); sessionByPlayer.put(target.method_5667(), session.sessionId());
        // Removes every invite involving either player, including the one just accepted, so
        // neither stays listed as having a pending invite.
        removePendingInvites(challenger.method_5667()); removePendingInvites(target.method_5667());
        // Both players are switched to competitive mode before they get the ready prompts.
        InfiniteCardServices.SETTINGS.setMode(challenger.method_5667(), CardGameMode.COMPETITIVE);
        InfiniteCardServices.SETTINGS.setMode(target.method_5667(), CardGameMode.COMPETITIVE);
        sendReadyMessage(challenger, text(challenger, "pvp.ready.accepted_sender", target.method_5477().getString()));
        sendReadyMessage(target, text(target, "pvp.ready.accepted_target"));
        AdventureInventoryManager.syncAdventureItems(challenger); AdventureInventoryManager.syncAdventureItems(target);
        return PvpActionResult.ok(text(target, "pvp.ready.accepted_result"));
    }

    /** Declines a pending invitation and refreshes both players' duel item states. */
    public PvpActionResult reject(class_3222 target, class_3222 challenger) {
        PendingInvite invite = invitesByTarget.get(target.method_5667()); if (invite == null || !invite.challengerId().equals(challenger.method_5667())) return PvpActionResult.failure("No matching PvP invitation from " + challenger.method_5477().getString() + ".");
        // Only the challenger gets a message here; the target receives the returned result
        // instead.
        invitesByTarget.remove(target.method_5667()); MessageBar.systemPlain(challenger, text(challenger, "pvp.invite.rejected_sender", target.method_5477().getString())); AdventureInventoryManager.syncAdventureItems(challenger); AdventureInventoryManager.syncAdventureItems(target);
        return PvpActionResult.ok(text(target, "pvp.invite.rejected"));
    }

    /**
     * These UUID overloads only pass the call to the session; the player overload of ready is the
     * one that sends messages and opens the arena.
     */
    public PvpActionResult chooseDeck(UUID playerId, String deckId) { return sessionFor(playerId).map(s -> s.chooseDeck(playerId, deckId)).orElseGet(() -> PvpActionResult.failure("No active PvP duel.")); }
    /**
     * Only passes the call to the session; unlike ready(player), it sends no message and does not
     * open the arena.
     */
    public PvpActionResult ready(UUID playerId, long nowTick) { return sessionFor(playerId).map(s -> s.ready(playerId, nowTick)).orElseGet(() -> PvpActionResult.failure("No active PvP duel.")); }

    /** Marks the player ready, notifying the opponent or starting the arena once both are ready. */
    public PvpActionResult ready(final class_3222 player) {
        final Optional<PvpDuelSession> maybeSession = sessionFor(player.method_5667());
        if (maybeSession.isEmpty()) return PvpActionResult.failure("No active PvP duel.");
        final PvpDuelSession session = maybeSession.get();
        final PvpActionResult result = session.ready(player.method_5667(), player.method_5682().method_3780());
        // An IN_BATTLE status right after a successful ready means both sides are now ready, so
        // this call opens the arena.
        if (result.success() && session.status() == PvpDuelStatus.IN_BATTLE) {
            arenas.ensureArena(player.method_5682(), session);
            return PvpActionResult.ok(text(player, "pvp.ready.started"));
        }
        if (result.success()) {
            MessageBar.systemPlain(player, text(player, "pvp.ready.confirmed"));
            // Finds the other side's state through the caller's side, so the prompt goes to the
            // opponent and not the caller.
            final PvpPlayerState opponentState = session.player(session.sideOf(player.method_5667()).opponent());
            final class_3222 opponent = player.method_5682().method_3760().method_14602(opponentState.playerId());
            // Only prompts an online opponent who has not readied yet.
            if (opponent != null && !opponentState.ready()) sendReadyMessage(opponent, text(opponent, "pvp.ready.opponent_ready", player.method_5477().getString()));
            return PvpActionResult.ok(text(player, "pvp.ready.confirmed"));
        }
        return result;
    }
    /**
     * Each turn action first asks actionLock, so nothing reaches the session while the arena is
     * still resolving this player's previous action.
     */
    public PvpActionResult draw(UUID playerId, DrawSource source) { final PvpActionResult lock = actionLock(playerId); if (!lock.success()) return lock; return sessionFor(playerId).map(s -> s.draw(playerId, source)).orElseGet(() -> PvpActionResult.failure("No active PvP duel.")); }
    public PvpActionResult play(UUID playerId, int handIndex, int lane) { final PvpActionResult lock = actionLock(playerId); if (!lock.success()) return lock; return sessionFor(playerId).map(s -> s.play(playerId, handIndex, lane)).orElseGet(() -> PvpActionResult.failure("No active PvP duel.")); }
    public PvpActionResult useItem(UUID playerId, int handIndex, Owner targetOwner, int lane) { final PvpActionResult lock = actionLock(playerId); if (!lock.success()) return lock; return sessionFor(playerId).map(s -> s.useItem(playerId, handIndex, targetOwner, lane)).orElseGet(() -> PvpActionResult.failure("No active PvP duel.")); }
    public PvpActionResult sacrifice(UUID playerId, int lane) { final PvpActionResult lock = actionLock(playerId); if (!lock.success()) return lock; return sessionFor(playerId).map(s -> s.sacrifice(playerId, lane)).orElseGet(() -> PvpActionResult.failure("No active PvP duel.")); }
    /**
     * Unlike endTurn(player), this overload does not pass the ended turn to the arena for
     * resolution.
     */
    public PvpActionResult endTurn(UUID playerId, long nowTick) { final PvpActionResult lock = actionLock(playerId); if (!lock.success()) return lock; return sessionFor(playerId).map(s -> s.endTurn(playerId, nowTick)).orElseGet(() -> PvpActionResult.failure("No active PvP duel.")); }

    /** Ends the player's turn and starts the arena resolution when it succeeds. */
    public PvpActionResult endTurn(final class_3222 player) {
        final PvpActionResult lock = actionLock(player.method_5667()); if (!lock.success()) return lock;
        final Optional<PvpDuelSession> maybeSession = sessionFor(player.method_5667()); if (maybeSession.isEmpty()) return PvpActionResult.failure("No active PvP duel.");
        // The acting side is read before endTurn, so resolution gets the side that acted even if
        // endTurn changes the active side.
        final PvpDuelSession session = maybeSession.get(); final PvpSide actingSide = session.activeSide();
        final PvpActionResult result = session.endTurn(player.method_5667(), player.method_5682().method_3780());
        // Resolution starts only after the session accepts the end of turn, and the session's own
        // result is returned either way.
        if (result.success()) arenas.beginResolution(player.method_5682(), session, actingSide); return result;
    }

    /**
     * Surrender is allowed only in battle; before that the duel is left with cancel, and the
     * session ends the match itself.
     */
    public PvpActionResult surrender(UUID playerId) { Optional<PvpDuelSession> s = sessionFor(playerId); if (s.isEmpty()) return PvpActionResult.failure("No active PvP duel."); if (s.get().status() != PvpDuelStatus.IN_BATTLE) return PvpActionResult.failure("Use cancel before the PvP duel starts."); s.get().surrender(playerId); return PvpActionResult.ok("Surrendered PvP duel."); }

    /** Surrenders a running battle with a localized confirmation. */
    public PvpActionResult surrender(final class_3222 player) {
        PvpActionResult result = surrender(player.method_5667());
        return result.success() ? PvpActionResult.ok(text(player, "pvp.surrendered")) : result;
    }

    /** Offers a draw and sends the opponent clickable accept and reject actions. */
    public PvpActionResult offerDraw(final class_3222 player) {
        final Optional<PvpDuelSession> maybeSession = sessionFor(player.method_5667());
        if (maybeSession.isEmpty()) return PvpActionResult.failure("No active PvP duel.");
        final PvpDuelSession session = maybeSession.get();
        // The session decides whether an offer is allowed; the messages below are sent only when
        // it accepts.
        final PvpActionResult result = session.offerDraw(player.method_5667());
        if (!result.success()) return result;
        final PvpPlayerState opponentState = session.player(session.sideOf(player.method_5667()).opponent());
        final class_3222 opponent = player.method_5682().method_3760().method_14602(opponentState.playerId());
        // The offer stays recorded even when the opponent is offline and gets no prompt.
        if (opponent != null) {
            // The accept and reject options are sent as separate lines, each carrying its own
            // command and hover text.
            MessageBar.systemAction(opponent, text(opponent, "pvp.draw.offered", player.method_5477().getString()), "/ic duel accept_draw",
                    text(opponent, "pvp.draw.accept_label"), class_2561.method_43470(text(opponent, "pvp.draw.accept_hover")));
            MessageBar.systemAction(opponent, text(opponent, "pvp.draw.reject_action"), "/ic duel reject_draw",
                    text(opponent, "pvp.draw.reject_label"), class_2561.method_43470(text(opponent, "pvp.draw.reject_hover")));
        }
        return PvpActionResult.ok(text(player, "pvp.draw.sent"));
    }

    public PvpActionResult acceptDraw(final class_3222 player) {
        final Optional<PvpDuelSession> maybeSession = sessionFor(player.method_5667());
        if (maybeSession.isEmpty()) return PvpActionResult.failure("No active PvP duel.");
        final PvpDuelSession session = maybeSession.get(); final PvpActionResult result = session.acceptDraw(player.method_5667());
        // The session settles the outcome, and tick later announces and records it like any other
        // result.
        return result.success() ? PvpActionResult.ok(text(player, "pvp.draw.accepted")) : result;
    }

    public PvpActionResult rejectDraw(final class_3222 player) {
        final Optional<PvpDuelSession> maybeSession = sessionFor(player.method_5667());
        if (maybeSession.isEmpty()) return PvpActionResult.failure("No active PvP duel.");
        // The offering side is read before rejectDraw so that player can still be told after the
        // offer is handled; it is null when the session has no offer.
        final PvpDuelSession session = maybeSession.get(); final PvpSide offeringSide = session.drawOfferSide();
        final PvpActionResult result = session.rejectDraw(player.method_5667());
        if (result.success() && offeringSide != null) {
            final class_3222 offeringPlayer = player.method_5682().method_3760().method_14602(session.player(offeringSide).playerId());
            if (offeringPlayer != null) MessageBar.systemPlain(offeringPlayer, text(offeringPlayer, "pvp.draw.rejected", player.method_5477().getString()));
        }
        return result.success() ? PvpActionResult.ok(text(player, "pvp.draw.rejected_result")) : result;
    }

    /** Cancels a pending invitation, or aborts the duel while it is still preparing. */
    public PvpActionResult cancel(final class_3222 player) {
        final UUID playerId = player.method_5667();
        final Optional<PvpDuelSession> session = sessionFor(playerId);
        // While the duel is still preparing, cancel aborts it; the session stays in the maps until
        // a later tick finds it finished and cleans it up.
        if (session.isPresent() && session.get().status() == PvpDuelStatus.PREPARING) {
            final PvpDuelSession duel = session.get();
            final PvpSide side = duel.sideOf(playerId);
            // The opponent is looked up before the abort, and only an online opponent is told.
            final class_3222 opponent = player.method_5682().method_3760().method_14602(duel.player(side.opponent()).playerId());
            duel.abort("cancelled by player");
            if (opponent != null) MessageBar.systemPlain(opponent, text(opponent, "pvp.invite.cancelled_other", player.method_5477().getString()));
            return PvpActionResult.ok(text(player, "pvp.cancel.ready"));
        }
        // Once the battle has started, cancel is refused and points the player to surrender.
        if (session.isPresent()) return PvpActionResult.failure(text(player, "pvp.cancel.use_surrender"));
        // The affected invites are copied before removal so their other players can still be
        // notified afterwards.
        final List<PendingInvite> cancelled = invitesByTarget.values().stream()
                .filter(i -> i.challengerId().equals(playerId) || i.targetId().equals(playerId)).toList();
        // removePendingInvites reports whether anything was removed, which is what tells "nothing
        // to cancel" apart from a successful cancel.
        if (!removePendingInvites(playerId)) return PvpActionResult.failure(text(player, "pvp.cancel.none"));
        for (PendingInvite invite : cancelled) {
            // The player may be either the challenger or the target of each invite, so the other
            // party is chosen per invite.
            final UUID otherId = invite.challengerId().equals(playerId) ? invite.targetId() : invite.challengerId();
            final class_3222 other = player.method_5682().method_3760().method_14602(otherId);
            if (other != null) { MessageBar.systemPlain(other, text(other, "pvp.invite.cancelled_other", player.method_5477().getString())); AdventureInventoryManager.syncAdventureItems(other); }
        }
        AdventureInventoryManager.syncAdventureItems(player);
        return PvpActionResult.ok(text(player, "pvp.cancel.pending"));
    }

    private List<class_3222> opponentCandidates(final class_3222 player) {
        final List<class_3222> candidates = new ArrayList<>();
        for (final class_3222 other : player.method_5682().method_3760().method_14571()) {
            // The player is never a candidate for their own duel, but their own availability is
            // not checked here.
            if (other.method_5667().equals(player.method_5667())) continue;
            // Skips anyone already in an invite, a duel, an ongoing battle or an active adventure
            // state.
            if (hasPendingInvite(other.method_5667()) || !canParticipate(other.method_5667()).success()) continue;
            candidates.add(other);
        }
        candidates.sort(Comparator.comparing(entity -> entity.method_5477().getString(), String.CASE_INSENSITIVE_ORDER));
        return candidates;
    }

    /**
     * Uses ofNullable so that a player id pointing to a removed session also gives an empty
     * result.
     */
    public Optional<PvpDuelSession> sessionFor(UUID playerId) { final UUID id = sessionByPlayer.get(playerId); return id == null ? Optional.empty() : Optional.ofNullable(sessionsById.get(id)); }

    /** Formats the duel state as seen by the viewer; the opponent's hand shows only its size. */
    public String describe(UUID viewerId) {
        Optional<PvpDuelSession> maybeSession = sessionFor(viewerId);
        // With no session, a player still involved in an invite is told about it and about how to
        // withdraw it.
        if (maybeSession.isEmpty()) return hasPendingInvite(viewerId) ? "PvP invitation pending. Use Cancel to withdraw or reject it." : "No active PvP duel.";
        PvpDuelSession session = maybeSession.get(); PvpPlayerState self = session.player(viewerId); PvpPlayerState opponent = session.player(self.side().opponent());
        StringBuilder builder = new StringBuilder();
        builder.append("PvP ").append(session.status()).append(" session=").append(session.sessionId())
                .append("\nSide: ").append(self.side()).append(" Active: ").append(session.activeSide()).append(" Round: ").append(session.round())
                .append(" Pressure: ").append(session.pressure()).append(" Outcome: ").append(session.outcome())
                .append("\nDeck: ").append(self.deckId()).append(" Ready: ").append(self.ready())
                .append(" Materials: ").append(self.materials()).append("/").append(self.maxMaterials()).append(" Sacrifices: ").append(self.sacrifices())
                .append(" NeedsDraw: ").append(self.needsDraw()).append("\nHand:");
        // The numbers in brackets are the positions that play and useItem take as handIndex.
        for (int i = 0; i < self.hand().size(); i++) builder.append("\n  [").append(i).append("] ").append(self.hand().get(i).id());
        builder.append("\nOpponent hand size: ").append(opponent.hand().size()).append("\nBoard:")
                .append("\n  A: ").append(formatBoard(session, PvpSide.SIDE_A)).append("\n  B: ").append(formatBoard(session, PvpSide.SIDE_B));
        if (!session.log().isEmpty()) {
            builder.append("\nRecent:");
            // Shows the last six log lines at most; with ten lines, max(0, 10 - 6) skips the first
            // four.
            for (String line : session.log().stream().skip(Math.max(0, session.log().size() - 6)).toList()) builder.append("\n  ").append(line);
        }
        return builder.toString();
    }

    /** Formats a localized, hidden-information-safe description for status surfaces. */
    public String describe(final class_3222 viewer) {
        final Optional<PvpDuelSession> maybeSession = sessionFor(viewer.method_5667());
        // The status key depends on whether the viewer has a pending invite, as in the other
        // describe overload.
        if (maybeSession.isEmpty()) return text(viewer, hasPendingInvite(viewer.method_5667()) ? "pvp.status.pending" : "pvp.status.none");
        final PvpDuelSession session = maybeSession.get(); final PvpPlayerState self = session.player(viewer.method_5667());
        final PvpPlayerState opponent = session.player(self.side().opponent());
        // The status name is turned into a language key, so IN_BATTLE looks up
        // pvp.status.in_battle.
        return text(viewer, "pvp.status.summary", text(viewer, "pvp.status." + session.status().name().toLowerCase(Locale.ROOT)),
                playerName(viewer.method_5682(), opponent.playerId()), session.round(),
                playerName(viewer.method_5682(), session.player(session.activeSide()).playerId()), session.pressure(),
                self.materials(), self.maxMaterials(), self.sacrifices(), self.hand().size());
    }

    /** Advances invitations, duel timers and outcome finalization once per server tick. */
    private void tick(MinecraftServer server) {
        // Invites expire before the sessions are processed, each on the same tick value.
        long now = server.method_3780(); expirePendingInvites(server, now);
        // Iterates over a copy because cleanup removes sessions from sessionsById inside the loop.
        for (PvpDuelSession session : new ArrayList<>(sessionsById.values())) {
            // A session that nobody readied before its deadline is expired here, and the terminal
            // check below then removes it.
            if (session.status() == PvpDuelStatus.PREPARING && now >= session.inviteExpiresAtTick()) session.expire();
            // A turn timer is not enforced while the arena is resolving, so resolution time does
            // not count against the next player.
            if (session.status() == PvpDuelStatus.IN_BATTLE && !arenas.isResolving(session.sessionId()) && now >= session.actionDeadlineTick()) {
                final PvpSide actingSide = session.activeSide(); final PvpActionResult timeout = session.timeoutActiveTurn(now);
                // A timed-out turn starts resolution just like a turn the player ended, using the
                // side that was active before the timeout.
                if (timeout.success()) arenas.beginResolution(server, session, actingSide);
            }
            // Disconnect handling may change the status, so it runs before the terminal check
            // later in this same tick.
            checkDisconnected(server, session, now);
            arenas.tick(server, session);
            // A finished session is kept while its arena still resolves, so the last action can
            // play out before the arena closes.
            if (isTerminal(session) && !arenas.isResolving(session.sessionId())) {
                // Announces once, then closes the arena and removes every map entry for the
                // session.
                if (finalizedSessionIds.add(session.sessionId())) notifyOutcome(server, session);
                arenas.close(server, session);
                cleanup(server, session);
            }
        }
    }

    private void checkDisconnected(final MinecraftServer server, final PvpDuelSession session, final long now) {
        // In preparation, any disconnected participant aborts the duel and there is no grace
        // period.
        if (session.status() == PvpDuelStatus.PREPARING) for (PvpSide side : PvpSide.values()) if (!session.player(side).connected()) { session.abort("player disconnected before the duel started"); return; }
        if (session.status() != PvpDuelStatus.IN_BATTLE)
            return;

        // A player who stays disconnected for 1800 ticks forfeits the battle.
        for (PvpSide side : PvpSide.values()) {
            final PvpPlayerState player = session.player(side);
            // A negative disconnect tick is treated as "not set" and never forfeits. Example:
            // disconnected at tick 1000 with a grace of 1800 ticks, the forfeit happens on the
            // first check at tick 2800 or later.
            if (!player.connected() && player.disconnectedAtTick() >= 0L && now - player.disconnectedAtTick() >= PvpDuelRules.DISCONNECT_GRACE_TICKS) {
                // The disconnected player surrenders, which leaves the session terminal for the
                // later part of this tick.
                session.surrender(player.playerId());
                final class_3222 opponent = server.method_3760().method_14602(session.player(side.opponent()).playerId());
                if (opponent != null)
                    MessageBar.systemPlain(opponent, text(opponent, "pvp.disconnect.timeout_win"));
                // Stops after the first forfeit, so if both sides time out, side A is the one that
                // surrenders.
                return;
            }
        }
    }

    private void markConnected(final class_3222 player) {
        final Optional<PvpDuelSession> maybeSession = sessionFor(player.method_5667());
        // A player who has no session is handed to the arena manager, which restores anything it
        // still holds for them.
        if (maybeSession.isEmpty()) { arenas.restorePending(player); return; }
        maybeSession.ifPresent(session -> {
            final PvpPlayerState state = session.player(player.method_5667());
            // The state is checked for null before use; a reconnecting participant is marked
            // connected, put back into the arena and told so.
            if (state != null) {
                state.markConnected();
                arenas.reconnect(player, session);
                MessageBar.systemPlain(player, text(player, "pvp.disconnect.reconnected"));
            }
        });
    }

    /** Restores PvP controls after the player respawns. */
    public void refreshAfterRespawn(final class_3222 player) {
        sessionFor(player.method_5667()).ifPresent(session -> {
            final PvpPlayerState state = session.player(player.method_5667());
            // Only a running battle rebuilds the arena and reconnects the player; in any other
            // state just the items are refreshed.
            if (state != null && session.status() == PvpDuelStatus.IN_BATTLE) {
                state.markConnected();
                arenas.ensureArena(player.method_5682(), session);
                arenas.reconnect(player, session);
            } else AdventureInventoryManager.syncAdventureItems(player);
        });
    }

    private void markDisconnected(final UUID playerId, final long tick, final MinecraftServer server) {
        sessionFor(playerId).ifPresent(session -> {
            final PvpPlayerState state = session.player(playerId);
            if (state != null) {
                // Recording the tick here is what starts the grace period enforced in
                // checkDisconnected.
                state.markDisconnected(tick);
                final PvpSide side = state.side();
                final class_3222 opponent = server.method_3760().method_14602(session.player(side.opponent()).playerId());
                if (opponent != null)
                    MessageBar.systemPlain(opponent, text(opponent, "pvp.disconnect.notice", 90));
            }
        });
    }

    /**
     * Any status other than preparing or in battle counts as finished, so ended, aborted, expired
     * and draw results all trigger cleanup.
     */
    private boolean isTerminal(PvpDuelSession session) { return session.status() != PvpDuelStatus.PREPARING && session.status() != PvpDuelStatus.IN_BATTLE; }

    /** Sends the result message to both participants and records matches that reached battle. */
    private void notifyOutcome(MinecraftServer server, PvpDuelSession session) {
        for (PvpSide side : PvpSide.values()) {
            // Offline participants get no message, but the match record is still written for them
            // below.
            class_3222 player = server.method_3760().method_14602(session.player(side).playerId());
            if (player != null) {
                final String resultKey = switch (session.outcome()) {
                    case SIDE_A_WON -> side == PvpSide.SIDE_A ? "pvp.outcome.victory" : "pvp.outcome.defeat";
                    case SIDE_B_WON -> side == PvpSide.SIDE_B ? "pvp.outcome.victory" : "pvp.outcome.defeat";
                    case DRAW -> "pvp.outcome.draw";
                    case ABORTED -> "pvp.outcome.cancelled";
                    case EXPIRED -> "pvp.outcome.expired";
                    default -> "pvp.outcome.ended";
                };
                // Duels that ended before the battle get a different message and are not written
                // to the match records.
                final String key = session.battleStarted() ? "pvp.outcome.summary" : "pvp.outcome.prebattle";
                MessageBar.systemPlain(player, text(player, key, text(player, resultKey), session.pressure()));
            }
        }
        if (session.battleStarted()) recordMatch(server, session);
    }

    /** Persists a PvP match record for every participant. */
    private void recordMatch(final MinecraftServer server, final PvpDuelSession session) {
        for (final PvpSide side : PvpSide.values()) {
            final PvpSide opponentSide = side.opponent();
            final class_3222 opponent = server.method_3760().method_14602(session.player(opponentSide).playerId());
            final String opponentName = opponent == null ? session.player(opponentSide).playerId().toString().substring(0, 8)
                    : opponent.method_5477().getString();
            // Each participant's record is written from their own point of view, so a SIDE_A_WON
            // result is a Win for A and a Loss for B.
            final String result = switch (session.outcome()) {
                case SIDE_A_WON -> side == PvpSide.SIDE_A ? "Win" : "Loss";
                case SIDE_B_WON -> side == PvpSide.SIDE_B ? "Win" : "Loss";
                case DRAW -> "Draw";
                case ABORTED -> "Cancelled";
                case EXPIRED -> "Expired";
                default -> "Ended";
            };
            InfiniteCardServices.PVP_RECORDS.add(session.player(side).playerId(), result + " vs " + opponentName + " | pressure " + session.pressure());
        }
    }

    /**
     * Removes the session, its finalized marker and both players' links and selections, then
     * refreshes the items of any participant who is online.
     */
    private void cleanup(MinecraftServer server, PvpDuelSession session) { sessionsById.remove(session.sessionId()); finalizedSessionIds.remove(session.sessionId()); for (PvpSide side : PvpSide.values()) { UUID id = session.player(side).playerId(); sessionByPlayer.remove(id); selectedOpponentByPlayer.remove(id); class_3222 player = server.method_3760().method_14602(id); if (player != null) AdventureInventoryManager.syncAdventureItems(player); } }

    /** Removes and reports expired pending invitations so stale items recover consistently. */
    private void expirePendingInvites(final MinecraftServer server, final long now) {
        for (final PendingInvite invite : new ArrayList<>(invitesByTarget.values())) {
            // Two-argument remove succeeds only while the target still maps to this same invite,
            // so a replaced or already removed invite is neither removed nor reported.
            if (now <= invite.expiresAtTick() || !invitesByTarget.remove(invite.targetId(), invite)) continue;
            final class_3222 challenger = server.method_3760().method_14602(invite.challengerId());
            final class_3222 target = server.method_3760().method_14602(invite.targetId());
            if (challenger != null) { MessageBar.systemPlain(challenger, text(challenger, "pvp.invite.expired_sender")); AdventureInventoryManager.syncAdventureItems(challenger); }
            if (target != null) { MessageBar.systemPlain(target, text(target, "pvp.invite.expired_target")); AdventureInventoryManager.syncAdventureItems(target); }
        }
    }

    private boolean removePendingInvites(final UUID playerId) {
        // Removes every invite in which the player is challenger or target, and returns true if at
        // least one was removed.
        return invitesByTarget.entrySet().removeIf(entry -> entry.getValue().challengerId().equals(playerId) || entry.getValue().targetId().equals(playerId));
    }

    /**
     * Shutdown aborts and closes every session without sending outcome messages or writing match
     * records, then clears the remaining state.
     */
    private void stop(MinecraftServer server) { for (PvpDuelSession session : new ArrayList<>(sessionsById.values())) { session.abort("server stopping"); arenas.close(server, session); cleanup(server, session); } invitesByTarget.clear(); selectedOpponentByPlayer.clear(); finalizedSessionIds.clear(); }


    private PvpActionResult actionLock(final UUID playerId) {
        // Only a resolving arena blocks actions; the empty OK result just means the action may go
        // ahead.
        if (arenas.isResolvingPlayer(playerId)) return PvpActionResult.failure("The previous action is still resolving.");
        return PvpActionResult.ok("");
    }

    private void sendReadyMessage(final class_3222 player, final String message) {
        // Sends the message as a clickable ready line, followed by a second clickable line that
        // cancels.
        MessageBar.systemAction(player, message, "/ic duel ready", text(player, "pvp.ready.label"), class_2561.method_43470(text(player, "pvp.ready.hover")));
        MessageBar.systemAction(player, text(player, "pvp.ready.cancel_action"), "/ic duel cancel",
                text(player, "pvp.ready.cancel_label"), class_2561.method_43470(text(player, "pvp.ready.cancel_hover")));
    }

    /** Checks that the player is not already in a duel, a battle or an active adventure. */
    private PvpActionResult canParticipate(final UUID playerId) {
        // Checked first, so a player already linked to any session is refused before the battle
        // and adventure lookups.
        if (sessionByPlayer.containsKey(playerId)) return PvpActionResult.failure("already in a PvP duel");
        final boolean battleActive = InfiniteCardServices.BATTLES.getBattle(playerId)
                .map(battle -> battle.outcome() == BattleOutcome.ONGOING).orElse(false);
        if (battleActive) return PvpActionResult.failure("already in battle");
        final Optional<RunState> run = InfiniteCardServices.RUNS.getRun(playerId);
        // Only the run statuses listed in isActiveRunState block; a run in any other status lets
        // the player duel.
        if (run.isPresent() && isActiveRunState(run.get().status())) return PvpActionResult.failure("busy with adventure state " + run.get().status());
        return PvpActionResult.ok("");
    }

    private boolean isActiveRunState(final RunStatus status) {
        return status == RunStatus.MAP || status == RunStatus.SHOP || status == RunStatus.REST || status == RunStatus.EVENT
                || status == RunStatus.IN_BATTLE || status == RunStatus.REWARD || status == RunStatus.COLLECTION_REWARD || status == RunStatus.COLLECTION_SEAL;
    }

    private void sendInviteMessage(class_3222 challenger, class_3222 target) {
        final String challengerName = challenger.method_5477().getString();
        // Built as one chat message: a prefix, the invitation text, then accept and reject
        // segments, each with its own style, click command and hover text.
        final class_5250 message = class_2561.method_43470("[PvP] ").method_27692(class_124.field_1075)
                .method_10852(class_2561.method_43470(text(target, "pvp.invite.message", challengerName)).method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(text(target, "pvp.invite.accept")).method_10862(class_2583.field_24360.method_10977(class_124.field_1060)
                        .method_10958(new class_2558(class_2558.class_2559.field_11750, "/ic duel accept " + challengerName))
                        .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(text(target, "pvp.invite.accept_hover"))))))
                .method_10852(class_2561.method_43470(" "))
                .method_10852(class_2561.method_43470(text(target, "pvp.invite.reject")).method_10862(class_2583.field_24360.method_10977(class_124.field_1061)
                        .method_10958(new class_2558(class_2558.class_2559.field_11750, "/ic duel reject " + challengerName))
                        .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(text(target, "pvp.invite.reject_hover"))))));
        // Delivered to the target only; the challenger gets the returned result instead.
        target.method_7353(message, false);
    }

    private static String playerName(final MinecraftServer server, final UUID playerId) {
        final class_3222 player = server.method_3760().method_14602(playerId);
        // Falls back to the first eight characters of the UUID string when the player is not
        // online.
        return player == null ? playerId.toString().substring(0, 8) : player.method_5477().getString();
    }

    private static String text(final class_3222 player, final String key, final Object... args) {
        // Each message uses the language chosen by the player it is addressed to.
        return InfiniteCardTexts.t(InfiniteCardServices.LANGUAGES.language(player.method_5667()), key, args);
    }

    /**
     * Empty lanes appear as "[ ]" and occupied lanes as "[id attack/health]", separated by single
     * spaces, so with three lanes where only lane 1 is filled the result is like "[ ] [id 2/3] [
     * ]".
     */
    private String formatBoard(PvpDuelSession session, PvpSide side) { StringBuilder builder = new StringBuilder(); Owner owner = side.owner(); for (int lane = 0; lane < session.board().lanes(); lane++) { BoardUnit unit = session.board().get(owner, lane).orElse(null); if (unit == null) builder.append("[ ]"); else builder.append("[").append(unit.card().id()).append(" ").append(unit.attack()).append("/").append(unit.health()).append("]"); if (lane + 1 < session.board().lanes()) builder.append(" "); } return builder.toString(); }

    /**
     * A pending invite keeps the seed that accept passes to the session, and the expiry tick
     * checked by accept and expirePendingInvites.
     */
    private record PendingInvite(UUID challengerId, UUID targetId, long seed, long createdAtTick, long expiresAtTick) {}
}
