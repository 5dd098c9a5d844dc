/*
 * Tracks PvP duel invitations and live duel sessions, and routes each player's duel commands to
 * the session they belong to. An invite is stored per target with a seed and expiry tick, and
 * accepting it creates a PvpDuelSession indexed both by session id and by each player's UUID. The
 * per-tick handler drops expired invites, applies turn timeouts and disconnect forfeits, and for
 * any session that has left PREPARING and IN_BATTLE, messages both players and clears every map
 * entry pointing at it. Connection events only flag players connected or disconnected; the forfeit
 * decision happens later in the tick.
 */
package org.elneren.infinite_card.pvp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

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
import org.elneren.infinite_card.debug.DebugContent;
import org.elneren.infinite_card.message.MessageBar;

public final class PvpDuelManager {
    /**
     * Every session currently running, keyed by its own id; tick iterates this and cleanup removes
     * from it.
     */
    private final Map<UUID, PvpDuelSession> sessionsById = new HashMap<>();
    /**
     * Maps each participant's UUID to their session id, so both players of one duel point at the
     * same entry; a key here is what makes canParticipate refuse a new duel.
     */
    private final Map<UUID, UUID> sessionByPlayer = new HashMap<>();
    /**
     * Keyed by the invited player, so each target holds at most one pending invite and a newer
     * invite to the same target replaces the older one.
     */
    private final Map<UUID, PendingInvite> invitesByTarget = new HashMap<>();
    /**
     * Set once listeners are attached, so repeated register calls do not attach them twice.
     */
    private boolean registered;

    /**
     * Attaches the tick and connection listeners only when debug content is enabled; if it returns
     * early nothing ticks, so invite expiry, turn timeouts and disconnect forfeits are never
     * processed.
     */
    public synchronized void register() {
        if (!DebugContent.enabled() || registered) {
            return;
        }
        ServerTickEvents.END_SERVER_TICK.register(this::tick);
        // The connection updates are handed to server.execute instead of running inside the
        // callback.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> server.execute(() -> markConnected(handler.field_14140)));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> server.execute(() ->
                markDisconnected(handler.field_14140.method_5667(), server.method_3780())));
        registered = true;
    }

    /**
     * Checks the challenger before the target, so a busy challenger gets their own reason while a
     * busy target's reason is prefixed with the target's name.
     */
    public PvpActionResult invite(class_3222 challenger, class_3222 target) {
        if (!InfiniteCardRuntime.enabled()) {
            return PvpActionResult.failure("Infinite Card is disabled.");
        }
        if (challenger.method_5667().equals(target.method_5667())) {
            return PvpActionResult.failure("You cannot duel yourself.");
        }
        PvpActionResult challengerAvailability = canParticipate(challenger.method_5667());
        if (!challengerAvailability.success()) {
            return challengerAvailability;
        }
        PvpActionResult targetAvailability = canParticipate(target.method_5667());
        if (!targetAvailability.success()) {
            return PvpActionResult.failure(target.method_5477().getString() + " cannot duel now: " + targetAvailability.message());
        }
        long now = challenger.method_51469().method_8503().method_3780();
        // The seed mixes the current tick with both UUIDs and is stored with the invite, then
        // passed unchanged to the session on accept.
        long seed = now ^ challenger.method_5667().getMostSignificantBits() ^ Long.rotateLeft(target.method_5667().getLeastSignificantBits(), 19);
        // The timeout is 600 ticks, so an invite made at tick 1000 expires at 1600.
        invitesByTarget.put(
                target.method_5667(),
                new PendingInvite(challenger.method_5667(), target.method_5667(), seed, now, now + PvpDuelRules.INVITE_TIMEOUT_TICKS)
        );
        sendInviteMessage(challenger, target);
        return PvpActionResult.ok("Invitation sent.");
    }

    public PvpActionResult accept(class_3222 target, class_3222 challenger) {
        PendingInvite invite = invitesByTarget.get(target.method_5667());
        if (invite == null || !invite.challengerId().equals(challenger.method_5667())) {
            return PvpActionResult.failure("No matching PvP invitation from " + challenger.method_5477().getString() + ".");
        }
        long now = target.method_51469().method_8503().method_3780();
        // Strictly greater: with expiry 1600, accepting at 1600 still works and at 1601 fails and
        // discards the invite.
        if (now > invite.expiresAtTick()) {
            invitesByTarget.remove(target.method_5667());
            return PvpActionResult.failure("That PvP invitation has expired.");
        }
        // Both players are rechecked because either may have joined a battle, run or another duel
        // since the invite was sent.
        PvpActionResult challengerAvailability = canParticipate(challenger.method_5667());
        if (!challengerAvailability.success()) {
            return PvpActionResult.failure(challenger.method_5477().getString() + " cannot duel now: " + challengerAvailability.message());
        }
        PvpActionResult targetAvailability = canParticipate(target.method_5667());
        if (!targetAvailability.success()) {
            return targetAvailability;
        }
        // The session is registered under its id and both players before the invite is removed, so
        // the players are marked busy as soon as the invite disappears.
        PvpDuelSession session = new PvpDuelSession(challenger.method_5667(), target.method_5667(), invite.seed(), now);
        sessionsById.put(session.sessionId(), session);
        sessionByPlayer.put(challenger.method_5667(), session.sessionId());
        sessionByPlayer.put(target.method_5667(), session.sessionId());
        invitesByTarget.remove(target.method_5667());
        MessageBar.systemPlain(
                challenger,
                target.method_5477().getString() + " accepted your PvP invitation. Use /ic duel ready."
        );
        return PvpActionResult.ok("PvP duel accepted. Both players should use /ic duel ready.");
    }

    /**
     * Unlike accept, this does not check expiry, so an invite not yet swept by tick can still be
     * rejected.
     */
    public PvpActionResult reject(class_3222 target, class_3222 challenger) {
        PendingInvite invite = invitesByTarget.get(target.method_5667());
        if (invite == null || !invite.challengerId().equals(challenger.method_5667())) {
            return PvpActionResult.failure("No matching PvP invitation from " + challenger.method_5477().getString() + ".");
        }
        invitesByTarget.remove(target.method_5667());
        MessageBar.systemPlain(challenger, target.method_5477().getString() + " rejected your PvP invitation.");
        return PvpActionResult.ok("Rejected PvP invitation.");
    }

    /**
     * Each action method looks up the caller's session and lets the session validate the move;
     * without a session it fails with the same message.
     */
    public PvpActionResult chooseDeck(UUID playerId, String deckId) {
        return sessionFor(playerId)
                .map(session -> session.chooseDeck(playerId, deckId))
                .orElseGet(() -> PvpActionResult.failure("No active PvP duel."));
    }

    public PvpActionResult ready(UUID playerId, long nowTick) {
        return sessionFor(playerId)
                .map(session -> session.ready(playerId, nowTick))
                .orElseGet(() -> PvpActionResult.failure("No active PvP duel."));
    }

    public PvpActionResult draw(UUID playerId, DrawSource source) {
        return sessionFor(playerId)
                .map(session -> session.draw(playerId, source))
                .orElseGet(() -> PvpActionResult.failure("No active PvP duel."));
    }

    public PvpActionResult play(UUID playerId, int handIndex, int lane) {
        return sessionFor(playerId)
                .map(session -> session.play(playerId, handIndex, lane))
                .orElseGet(() -> PvpActionResult.failure("No active PvP duel."));
    }

    public PvpActionResult sacrifice(UUID playerId, int lane) {
        return sessionFor(playerId)
                .map(session -> session.sacrifice(playerId, lane))
                .orElseGet(() -> PvpActionResult.failure("No active PvP duel."));
    }

    public PvpActionResult endTurn(UUID playerId, long nowTick) {
        return sessionFor(playerId)
                .map(session -> session.endTurn(playerId, nowTick))
                .orElseGet(() -> PvpActionResult.failure("No active PvP duel."));
    }

    /**
     * Reports success whenever a session exists, whatever surrender does inside the session.
     */
    public PvpActionResult surrender(UUID playerId) {
        Optional<PvpDuelSession> session = sessionFor(playerId);
        if (session.isEmpty()) {
            return PvpActionResult.failure("No active PvP duel.");
        }
        session.get().surrender(playerId);
        return PvpActionResult.ok("Surrendered PvP duel.");
    }

    /**
     * Only a PREPARING session is aborted here; if the player is in battle or has no session, the
     * session is left alone and only invites sent by or to this player are dropped, still
     * reporting ok even when none matched.
     */
    public PvpActionResult cancel(UUID playerId) {
        Optional<PvpDuelSession> session = sessionFor(playerId);
        if (session.isPresent() && session.get().status() == PvpDuelStatus.PREPARING) {
            session.get().abort("cancelled by player");
            return PvpActionResult.ok("Cancelled PvP duel.");
        }
        invitesByTarget.entrySet().removeIf(entry -> entry.getValue().challengerId().equals(playerId)
                || entry.getValue().targetId().equals(playerId));
        return PvpActionResult.ok("Cancelled pending PvP invitations.");
    }

    public Optional<PvpDuelSession> sessionFor(UUID playerId) {
        UUID sessionId = sessionByPlayer.get(playerId);
        // ofNullable covers a player entry whose session id is no longer in sessionsById.
        return sessionId == null ? Optional.empty() : Optional.ofNullable(sessionsById.get(sessionId));
    }

    /**
     * Builds a multi-line status text from the viewer's side: own hand in full with indexes for
     * play, only the opponent's hand size, both boards and the latest log lines.
     */
    public String describe(UUID viewerId) {
        Optional<PvpDuelSession> maybeSession = sessionFor(viewerId);
        if (maybeSession.isEmpty()) {
            return "No active PvP duel.";
        }
        PvpDuelSession session = maybeSession.get();
        PvpPlayerState self = session.player(viewerId);
        // The opponent is found through the viewer's side, not their UUID.
        PvpPlayerState opponent = session.player(self.side().opponent());
        StringBuilder builder = new StringBuilder();
        builder.append("PvP ").append(session.status())
                .append(" session=").append(session.sessionId())
                .append("\nSide: ").append(self.side())
                .append(" Active: ").append(session.activeSide())
                .append(" Round: ").append(session.round())
                .append(" Pressure: ").append(session.pressure())
                .append(" Outcome: ").append(session.outcome())
                .append("\nDeck: ").append(self.deckId())
                .append(" Ready: ").append(self.ready())
                .append(" Materials: ").append(self.materials()).append("/").append(self.maxMaterials())
                .append(" Sacrifices: ").append(self.sacrifices())
                .append(" NeedsDraw: ").append(self.needsDraw())
                .append("\nHand:");
        for (int i = 0; i < self.hand().size(); i++) {
            builder.append("\n  [").append(i).append("] ").append(self.hand().get(i).id());
        }
        builder.append("\nOpponent hand size: ").append(opponent.hand().size())
                .append("\nBoard:")
                .append("\n  A: ").append(formatBoard(session, PvpSide.SIDE_A))
                .append("\n  B: ").append(formatBoard(session, PvpSide.SIDE_B));
        if (!session.log().isEmpty()) {
            builder.append("\nRecent:");
            // Shows at most the last six log lines: with 10 entries it skips 4, with 3 entries it
            // skips none.
            for (String line : session.log().stream().skip(Math.max(0, session.log().size() - 6)).toList()) {
                builder.append("\n  ").append(line);
            }
        }
        return builder.toString();
    }

    /**
     * Order per session matters: a timeout or disconnect forfeit applied here is caught by the
     * terminal check in the same tick, so players are told and maps cleared without delay.
     */
    private void tick(MinecraftServer server) {
        long now = server.method_3780();
        // Uses the same strict comparison as accept, so an invite is swept on the first tick after
        // its expiry tick.
        invitesByTarget.entrySet().removeIf(entry -> now > entry.getValue().expiresAtTick());
        // Iterates over a copy because cleanup removes entries from sessionsById during the loop.
        for (PvpDuelSession session : new ArrayList<>(sessionsById.values())) {
            // The deadline is inclusive: the timeout fires on the tick equal to
            // actionDeadlineTick.
            if (session.status() == PvpDuelStatus.IN_BATTLE && now >= session.actionDeadlineTick()) {
                session.timeoutActiveTurn(now);
            }
            checkDisconnected(session, now);
            if (isTerminal(session)) {
                notifyOutcome(server, session);
                cleanup(session);
            }
        }
    }

    /**
     * Only in battle does a long disconnect count as surrender; a disconnected player in PREPARING
     * is not forfeited here.
     */
    private void checkDisconnected(PvpDuelSession session, long now) {
        if (session.status() != PvpDuelStatus.IN_BATTLE) {
            return;
        }
        for (PvpSide side : PvpSide.values()) {
            PvpPlayerState player = session.player(side);
            // A negative disconnect tick is skipped. With the 1800-tick grace, a player gone since
            // tick 5000 surrenders at tick 6800 or later.
            if (!player.connected() && player.disconnectedAtTick() >= 0
                    && now - player.disconnectedAtTick() >= PvpDuelRules.DISCONNECT_GRACE_TICKS) {
                session.surrender(player.playerId());
                // Stops after the first forfeit, so side A is checked first and at most one side
                // surrenders per tick.
                return;
            }
        }
    }

    /**
     * Only clears the disconnected flag on the player state; the grace countdown is then skipped
     * because connected() is true.
     */
    private void markConnected(class_3222 player) {
        sessionFor(player.method_5667()).ifPresent(session -> {
            PvpPlayerState state = session.player(player.method_5667());
            if (state != null) {
                state.markConnected();
                MessageBar.systemPlain(player, "Reconnected to active PvP duel. Use /ic duel status.");
            }
        });
    }

    private void markDisconnected(UUID playerId, long tick) {
        sessionFor(playerId).ifPresent(session -> {
            PvpPlayerState state = session.player(playerId);
            if (state != null) {
                state.markDisconnected(tick);
            }
        });
    }

    /**
     * Any status other than PREPARING or IN_BATTLE counts as finished, including statuses added
     * later.
     */
    private boolean isTerminal(PvpDuelSession session) {
        return session.status() != PvpDuelStatus.PREPARING && session.status() != PvpDuelStatus.IN_BATTLE;
    }

    /**
     * Players not found online by UUID get no message, but the session is still cleaned up
     * afterward.
     */
    private void notifyOutcome(MinecraftServer server, PvpDuelSession session) {
        for (PvpSide side : PvpSide.values()) {
            class_3222 player = server.method_3760().method_14602(session.player(side).playerId());
            if (player != null) {
                // Win outcomes are mapped per side; any outcome without its own case prints "Duel
                // ended".
                String result = switch (session.outcome()) {
                    case SIDE_A_WON -> side == PvpSide.SIDE_A ? "Victory" : "Defeat";
                    case SIDE_B_WON -> side == PvpSide.SIDE_B ? "Victory" : "Defeat";
                    case ABORTED -> "Duel cancelled";
                    case EXPIRED -> "Duel expired";
                    default -> "Duel ended";
                };
                MessageBar.systemPlain(player, "PvP " + result + ". Final pressure: " + session.pressure() + ".");
            }
        }
    }

    /**
     * Removing both player entries is what lets them pass canParticipate again.
     */
    private void cleanup(PvpDuelSession session) {
        sessionsById.remove(session.sessionId());
        for (PvpSide side : PvpSide.values()) {
            sessionByPlayer.remove(session.player(side).playerId());
        }
    }

    /**
     * Refuses in order: an existing PvP session, an ongoing normal battle, then a run in an active
     * status; a missing battle or run does not block.
     */
    private PvpActionResult canParticipate(UUID playerId) {
        if (sessionByPlayer.containsKey(playerId)) {
            return PvpActionResult.failure("already in a PvP duel");
        }
        boolean battleActive = InfiniteCardServices.BATTLES.getBattle(playerId)
                .map(battle -> battle.outcome() == BattleOutcome.ONGOING)
                .orElse(false);
        if (battleActive) {
            return PvpActionResult.failure("already in battle");
        }
        Optional<RunState> run = InfiniteCardServices.RUNS.getRun(playerId);
        // Run statuses outside the list in isActiveRunState do not block a duel.
        if (run.isPresent() && isActiveRunState(run.get().status())) {
            return PvpActionResult.failure("busy with adventure state " + run.get().status());
        }
        return PvpActionResult.ok("");
    }

    private boolean isActiveRunState(RunStatus status) {
        return status == RunStatus.MAP
                || status == RunStatus.SHOP
                || status == RunStatus.REST
                || status == RunStatus.EVENT
                || status == RunStatus.IN_BATTLE
                || status == RunStatus.REWARD
                || status == RunStatus.COLLECTION_REWARD
                || status == RunStatus.COLLECTION_SEAL;
    }

    /**
     * Sends the target one composite line whose (Accept) and (Reject) segments carry the accept
     * and reject command strings with the challenger's name, so the target's command names the
     * right invite.
     */
    private void sendInviteMessage(class_3222 challenger, class_3222 target) {
        String challengerName = challenger.method_5477().getString();
        class_5250 message = class_2561.method_43470("[PvP] ").method_27692(class_124.field_1075)
                .method_10852(class_2561.method_43470(challengerName + " invited you to a friendly duel. ").method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470("(Accept)").method_10862(class_2583.field_24360
                        .method_10977(class_124.field_1060)
                        .method_10958(new class_2558(class_2558.class_2559.field_11750, "/ic duel accept " + challengerName))
                        .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470("Accept PvP duel")))))
                .method_10852(class_2561.method_43470(" "))
                .method_10852(class_2561.method_43470("(Reject)").method_10862(class_2583.field_24360
                        .method_10977(class_124.field_1061)
                        .method_10958(new class_2558(class_2558.class_2559.field_11750, "/ic duel reject " + challengerName))
                        .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470("Reject PvP duel")))));
        target.method_7353(message, false);
    }

    /**
     * Renders each lane of one side as "[ ]" when empty or "[cardId attack/health]"; with four
     * lanes and a unit only in lane 1 it yields "[ ] [id 2/3] [ ] [ ]".
     */
    private String formatBoard(PvpDuelSession session, PvpSide side) {
        StringBuilder builder = new StringBuilder();
        Owner owner = side.owner();
        for (int lane = 0; lane < session.board().lanes(); lane++) {
            BoardUnit unit = session.board().get(owner, lane).orElse(null);
            if (unit == null) {
                builder.append("[ ]");
            } else {
                builder.append("[").append(unit.card().id())
                        .append(" ").append(unit.attack())
                        .append("/").append(unit.health())
                        .append("]");
            }
            // Separators go only between lanes, so there is no trailing space.
            if (lane + 1 < session.board().lanes()) {
                builder.append(" ");
            }
        }
        return builder.toString();
    }

    /**
     * One outstanding invitation with the seed and the tick window used for expiry.
     */
    private record PendingInvite(UUID challengerId, UUID targetId, long seed, long createdAtTick, long expiresAtTick) {}
}
