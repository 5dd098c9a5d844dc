package org.elneren.infinite_card.siege;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1634;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2399;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.message.MessageBar;
import org.elneren.infinite_card.settings.CardGameMode;

public final class SiegeRuntime {
    private static final Map<UUID, UUID> SELECTED_OPPONENT = new HashMap<>();
    private static final Map<UUID, PendingInvite> INVITES_BY_TARGET = new HashMap<>();
    private static final Map<UUID, String> LAST_RESULTS = new HashMap<>();
    private static final Map<String, CardSpec> CARDS = createCards();
    private record PendingInvite(UUID challengerId, UUID targetId, int expiresAtTick) {}
    private record CardSpec(String id, class_1792 icon, class_1299<?> entityType, int cost, double health, double damage, double speed, int cooldownTicks, boolean tactical) {}

    private static void createOutpost(class_3218 world, SiegeSession session) {
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                // The centre 5x5 (|x| and |z| up to 2) gets one block, and the rest is a
                // checkerboard. Because + binds tighter than &, this tests (x + z) & 1, which also
                // works for negatives: x = -1, z = 0 gives 1.
                class_2248 block = Math.abs(x) <= 2 && Math.abs(z) <= 2 ? class_2246.field_10552 : (x + z & 1) == 0 ? class_2246.field_10056 : class_2246.field_10093;
                setTemplateBlock(world, session, session.center.method_10069(x, 0, z), block.method_9564());
            }
        }
        setTemplateBlock(world, session, session.center.method_10084(), class_2246.field_23261.method_9564());
        // The wall ring at ±13 runs from y 1 to 4, just outside the 25x25 floor.
        for (int offset = -13; offset <= 13; offset++) {
            for (int y = 1; y <= 4; y++) {
                setTemplateBlock(world, session, session.center.method_10069(offset, y, -13), class_2246.field_10499.method_9564());
                setTemplateBlock(world, session, session.center.method_10069(offset, y, 13), class_2246.field_10499.method_9564());
                setTemplateBlock(world, session, session.center.method_10069(-13, y, offset), class_2246.field_10499.method_9564());
                setTemplateBlock(world, session, session.center.method_10069(13, y, offset), class_2246.field_10499.method_9564());
            }
        }
        // These four spawn markers sit 10 blocks out on each axis, one level above the floor.
        int[][] spawns = {{0, -10}, {10, 0}, {0, 10}, {-10, 0}};
        for (int[] spawn : spawns) {
            setTemplateBlock(world, session, session.center.method_10069(spawn[0], 1, spawn[1]), class_2246.field_10536.method_9564());
        }
    }

    private static void setTemplateBlock(class_3218 world, SiegeSession session, class_2338 pos, class_2680 state) {
        // putIfAbsent keeps the first snapshot of a cell, so a cell written twice still restores
        // to the block it held before the outpost. The wall corners (±13, ±13) are written by both
        // loop pairs, and without this the second write would snapshot the first wall block.
        session.originalBlocks.putIfAbsent(pos.method_10062(), SiegeBlockSnapshot.capture(world, pos));
        world.method_8652(pos, state, 35);
    }

    private static void cycleOpponent(class_3222 player) {
        List<class_3222> candidates = player.method_5682().method_3760().method_14571().stream()
                .filter(candidate -> !candidate.method_5667().equals(player.method_5667()))
                .filter(candidate -> InfiniteCardServices.SETTINGS.mode(candidate.method_5667()) == CardGameMode.SIEGE)
                .filter(candidate -> !isEngaged(candidate.method_5667()))
                .sorted(Comparator.comparing(candidate -> candidate.method_5477().getString(), String.CASE_INSENSITIVE_ORDER))
                .toList();
        // Candidates exclude the player, anyone not in SIEGE mode and anyone engaged, sorted by
        // name ignoring case.
        if (!candidates.isEmpty()) {
            UUID current = SELECTED_OPPONENT.get(player.method_5667());
            int currentIndex = -1;
            for (int index = 0; index < candidates.size(); index++) {
                if (candidates.get(index).method_5667().equals(current)) {
                    currentIndex = index;
                    break;
                }
            }
            // If the current pick is no longer a candidate, currentIndex stays -1 and the choice
            // restarts at index 0. With 3 candidates and the current at index 2, the next is index
            // 0.
            class_3222 selected = candidates.get((currentIndex + 1) % candidates.size());
            SELECTED_OPPONENT.put(player.method_5667(), selected.method_5667());
            MessageBar.systemPlain(player, text(player, "siege.message.opponent_selected", selected.method_5477().getString()));
        } else {
            // Clears a stale pick so the invite button cannot target someone who is no longer
            // eligible.
            SELECTED_OPPONENT.remove(player.method_5667());
            MessageBar.systemPlain(player, text(player, "siege.message.no_opponent"));
        }
        syncHub(player);
    }

    private static void inviteSelected(class_3222 player) {
        UUID targetId = SELECTED_OPPONENT.get(player.method_5667());
        class_3222 target = targetId == null ? null : player.method_5682().method_3760().method_14602(targetId);
        if (target == null || InfiniteCardServices.SETTINGS.mode(target.method_5667()) != CardGameMode.SIEGE) {
            MessageBar.error(player, text(player, "siege.message.select_first"));
            return;
        }
        if (isEngaged(player.method_5667()) || isEngaged(target.method_5667())) {
            MessageBar.error(player, text(player, "siege.message.invite_busy"));
            return;
        }
        int now = player.method_5682().method_3780();
        // Invites are keyed by target, so a newer invite to the same target replaces the older
        // one. 600 ticks is 30 seconds at the normal 20 ticks per second.
        INVITES_BY_TARGET.put(target.method_5667(), new PendingInvite(player.method_5667(), target.method_5667(), now + 600));
        MessageBar.systemPlain(player, text(player, "siege.message.invite_sent", target.method_5477().getString()));
        MessageBar.systemPlain(target, text(target, "siege.message.invite_received", player.method_5477().getString()));
        syncHub(player);
        syncHub(target);
    }

    private static void handlePartyAction(class_3222 player) {
        // An incoming invite takes priority over cancelling the player's own outgoing invite.
        PendingInvite incoming = INVITES_BY_TARGET.remove(player.method_5667());
        if (incoming != null) {
            class_3222 challenger = player.method_5682().method_3760().method_14602(incoming.challengerId);
            // The strict > still accepts on the exact expiry tick. The invite was already removed
            // above, so an expired or orphaned invite is used up by this click either way.
            if (challenger == null || player.method_5682().method_3780() > incoming.expiresAtTick) {
                MessageBar.error(player, text(player, "siege.message.invite_expired"));
                syncHub(player);
                return;
            }
            // The challenger is passed first and listed first in the session players.
            startSession(challenger, List.of(challenger, player));
            return;
        }
        // A challenger may have invites to several targets. Each click cancels only one of them,
        // in HashMap order.
        Optional<Map.Entry<UUID, PendingInvite>> outgoing = INVITES_BY_TARGET.entrySet().stream()
                .filter(entry -> entry.getValue().challengerId.equals(player.method_5667()))
                .findFirst();
        if (outgoing.isPresent()) {
            UUID targetId = outgoing.get().getKey();
            INVITES_BY_TARGET.remove(targetId);
            class_3222 target = player.method_5682().method_3760().method_14602(targetId);
            MessageBar.systemPlain(player, text(player, "siege.message.invite_cancelled"));
            syncHub(player);
            if (target != null) {
                syncHub(target);
            }
            return;
        }
        MessageBar.systemPlain(player, text(player, "siege.message.party_idle"));
    }

    /**
     * Checks run in the same order as handlePartyAction (incoming, then outgoing, then idle), so
     * the icon matches what a click will do. Expiry is not checked here, so an expired invite
     * still shows until it is clicked.
     */
    private static class_1799 partyItem(class_3222 player) {
        PendingInvite incoming = INVITES_BY_TARGET.get(player.method_5667());
        if (incoming != null) {
            class_3222 challenger = player.method_5682().method_3760().method_14602(incoming.challengerId);
            String name = challenger == null ? "?" : challenger.method_5477().getString();
            return item(class_1802.field_8131, "party", text(player, "siege.hub.accept", name), text(player, "siege.hub.accept_lore"), class_124.field_1060);
        }
        boolean outgoing = INVITES_BY_TARGET.values().stream().anyMatch(invite -> invite.challengerId.equals(player.method_5667()));
        if (outgoing) {
            return item(class_1802.field_8264, "party", text(player, "siege.hub.cancel"), text(player, "siege.hub.cancel_lore"), class_124.field_1061);
        }
        return item(class_1802.field_8298, "party", text(player, "siege.hub.party_idle"), text(player, "siege.hub.party_idle_lore"), class_124.field_1080);
    }

    private static String selectedOpponentName(class_3222 player) {
        UUID selected = SELECTED_OPPONENT.get(player.method_5667());
        class_3222 target = selected == null ? null : player.method_5682().method_3760().method_14602(selected);
        return target == null ? text(player, "siege.hub.no_opponent") : target.method_5477().getString();
    }

    private static void switchToNextMode(class_3222 player) {
        // Mode changes are refused while the player is in a session or invite. This always
        // switches to ADVENTURE.
        if (isEngaged(player.method_5667())) {
            MessageBar.error(player, text(player, "settings.mode_busy"));
            return;
        }
        InfiniteCardServices.SETTINGS.setMode(player.method_5667(), CardGameMode.ADVENTURE);
        player.method_17356((class_3414) class_3417.field_15015.comp_349(), class_3419.field_15248, 0.7F, 1.15F);
        clearSiegeItems(player);
        AdventureInventoryManager.syncAdventureItems(player);
    }

    private static void showLastResult(class_3222 player) {
        String result = LAST_RESULTS.get(player.method_5667());
        MessageBar.systemPlain(player, result == null ? text(player, "siege.message.no_result") : result);
    }

    private static void placeConstruction(class_3222 player, SiegeSession session, class_1799 stack, class_3965 hit) {
        if (session == null || hit == null || !session.phase.constructionAllowed()) {
            MessageBar.error(player, text(player, "siege.message.build_locked"));
            return;
        }
        String blockId = stack.method_7948().method_10558("InfiniteCardSiegeBlockId");
        class_2248 block = blockForStockId(blockId);
        if (block == null || session.buildingStock.getOrDefault(blockId, 0) <= 0) {
            MessageBar.error(player, text(player, "siege.message.no_build_stock"));
            return;
        }
        class_3218 world = player.method_51469();
        class_2338 clicked = hit.method_17777();
        // If the clicked block passes the same state check the target needs, the build goes into
        // it. Otherwise it goes into the neighbour on the clicked face.
        class_2338 target = world.method_8320(clicked).method_45474() ? clicked : clicked.method_10093(hit.method_17780());
        int dx = target.method_10263() - session.center.method_10263();
        int dy = target.method_10264() - session.floorY;
        int dz = target.method_10260() - session.center.method_10260();
        if (!SiegeRules.insideBuildVolume(dx, dy, dz) || SiegeRules.protectedBuildCell(dx, dz)
                || !world.method_8320(target).method_45474() || session.originalBlocks.containsKey(target)) {
            MessageBar.error(player, text(player, "siege.message.invalid_build"));
            return;
        }
        // This one block takes the hit face as its facing, and only when that face is horizontal.
        class_2680 placementState = block == class_2246.field_9983 && hit.method_17780().method_10166().method_10179()
                ? block.method_9564().method_11657(class_2399.field_11253, hit.method_17780())
                : block.method_9564();
        if (!placementState.method_26184(world, target)) {
            MessageBar.error(player, text(player, "siege.message.invalid_build"));
            return;
        }
        world.method_8652(target, placementState, 35);
        session.placedBlocks.put(target.method_10062(), block);
        // Clears any damage left over from an earlier block in this cell, so the new block starts
        // intact.
        session.constructionDamage.remove(target);
        // get cannot return null here because the stock was checked to be above zero.
        session.buildingStock.put(blockId, session.buildingStock.get(blockId) - 1);
        world.method_8396(null, target, block.method_9564().method_26231().method_10598(), class_3419.field_15245, 0.8F, 1.0F);
        renderAll(session, player.method_5682());
        persist(session, player.method_5682());
    }

    private static void handleCard(class_3222 player, SiegeSession session, class_1799 stack, class_3965 hit) {
        if (session == null) {
            return;
        }
        String cardId = stack.method_7948().method_10558("InfiniteCardSiegeCardId");
        CardSpec spec = CARDS.get(cardId);
        if (spec == null) {
            return;
        }
        if (hit == null) {
            if (spec.tactical && !player.method_5715()) {
                useTactical(player, session, spec);
            } else {
                openDeck(player, session);
            }
            return;
        }
        if (spec.tactical) {
            useTactical(player, session, spec);
            return;
        }
        deployDefender(player, session, spec, hit.method_17777().method_10084());
    }

    private static void deployDefender(class_3222 player, SiegeSession session, CardSpec spec, class_2338 pos) {
        if (!session.phase.constructionAllowed() && !session.phase.defending()) {
            return;
        }
        int now = player.method_5682().method_3780();
        // Cooldowns are keyed by card id for the whole session, so one player's deploy also blocks
        // the same card for the other player.
        if (session.cooldownUntilTick.getOrDefault(spec.id, 0) > now) {
            MessageBar.error(player, text(player, "siege.message.card_cooldown"));
            return;
        }
        int dx = pos.method_10263() - session.center.method_10263();
        int dz = pos.method_10260() - session.center.method_10260();
        // The footprint matches the 25x25 floor, and height is limited to floorY + 1 through
        // floorY + 6.
        if (Math.abs(dx) > 12 || Math.abs(dz) > 12 || pos.method_10264() < session.floorY + 1
                || pos.method_10264() > session.floorY + 6 || !player.method_51469().method_8320(pos).method_26215()) {
            MessageBar.error(player, text(player, "siege.message.invalid_deploy"));
            return;
        }
        // Points are spent before the entity exists, and both failure paths below refund them. The
        // cooldown is set only after a successful spawn.
        if (!session.spendCommandPoints(spec.cost)) {
            MessageBar.error(player, text(player, "siege.message.no_command_points", spec.cost));
            return;
        }
        class_1309 entity = createLivingEntity(player.method_51469(), spec.entityType, pos);
        if (entity == null) {
            session.addCommandPoints(spec.cost);
            return;
        }
        configureDefender(entity, spec, player, session);
        if (!player.method_51469().method_8649(entity)) {
            session.addCommandPoints(spec.cost);
            return;
        }
        session.defenders.put(entity.method_5667(), new SiegeSession.Defender(spec.id, player.method_5667(), pos.method_10062()));
        session.cooldownUntilTick.put(spec.id, now + spec.cooldownTicks);
        player.method_51469().method_8396(null, pos, class_3417.field_14862, class_3419.field_15248, 0.7F, 1.2F);
        persist(session, player.method_5682());
        renderAll(session, player.method_5682());
    }

    private static void useTactical(class_3222 player, SiegeSession session, CardSpec spec) {
        if (!session.phase.defending()) {
            MessageBar.error(player, text(player, "siege.message.tactical_locked"));
            return;
        }
        // The "bread" card draws on breadUses, and every other tactical card draws on tntUses.
        int uses = "bread".equals(spec.id) ? session.breadUses : session.tntUses;
        if (uses <= 0) {
            MessageBar.error(player, text(player, "siege.message.no_uses"));
            return;
        }
        int now = player.method_5682().method_3780();
        if (session.cooldownUntilTick.getOrDefault(spec.id, 0) > now) {
            MessageBar.error(player, text(player, "siege.message.card_cooldown"));
            return;
        }
        // Uses and cooldown are checked before any points are spent, so a refused use costs
        // nothing.
        if (!session.spendCommandPoints(spec.cost)) {
            MessageBar.error(player, text(player, "siege.message.no_command_points", spec.cost));
            return;
        }
        if ("bread".equals(spec.id)) {
            session.breadUses--;
            // The heal is capped at the maximum. For example, with a maximum of 100 and a core at
            // 92, the core ends at 100, not 106.
            session.coreHealth = Math.min(session.maxCoreHealth, session.coreHealth + 14);
            player.method_51469().method_14199(class_2398.field_11201, session.center.method_10263() + 0.5, session.floorY + 1.7, session.center.method_10260() + 0.5, 12, 1.0, 0.5, 1.0, 0.03);
            player.method_17356(class_3417.field_19149, class_3419.field_15248, 0.7F, 1.25F);
        } else {
            session.tntUses--;
            class_3218 world = player.method_51469();
            // The blast is centred on the player, not on the core.
            class_243 center = player.method_19538();
            // This loops over a copy of the keys, so the enemy map can change while enemies are
            // being damaged.
            for (UUID enemyId : new ArrayList<>(session.enemies.keySet())) {
                class_1297 enemy = world.method_14190(enemyId);
                if (enemy instanceof class_1309 living && living.method_5805() && living.method_5707(center) <= 49.0) {
                    living.method_5643(world.method_48963().method_48831(), 9.0F);
                }
            }
            world.method_14199(class_2398.field_11236, center.field_1352, center.field_1351 + 0.6, center.field_1350, 8, 2.0, 0.5, 2.0, 0.05);
            world.method_8396(null, player.method_24515(), class_3417.field_15152, class_3419.field_15248, 0.9F, 1.15F);
        }
        session.cooldownUntilTick.put(spec.id, now + spec.cooldownTicks);
        updateCoreBar(session);
        persist(session, player.method_5682());
        renderAll(session, player.method_5682());
    }

    private static void moveNearestDefenderPost(class_3222 player, SiegeSession session, class_3965 hit) {
        if (session == null || hit == null || !session.phase.constructionAllowed()) {
            return;
        }
        class_2338 post = hit.method_17777().method_10084();
        int dx = post.method_10263() - session.center.method_10263();
        int dy = post.method_10264() - session.floorY;
        int dz = post.method_10260() - session.center.method_10260();
        if (!SiegeRules.insideBuildVolume(dx, dy, dz)) {
            MessageBar.error(player, text(player, "siege.message.invalid_deploy"));
            return;
        }
        Map.Entry<UUID, SiegeSession.Defender> nearest = session.defenders.entrySet().stream()
                .filter(entry -> entry.getValue().ownerId().equals(player.method_5667()))
                .min(Comparator.comparingDouble(entry -> {
                    class_1297 candidateEntity = player.method_51469().method_14190(entry.getKey());
                    // Defenders whose entity cannot be found sort last. If none are found, the
                    // nearest is still picked, and only its stored post changes.
                    return candidateEntity == null ? Double.MAX_VALUE : candidateEntity.method_5858(player);
                }))
                .orElse(null);
        if (nearest == null) {
            MessageBar.error(player, text(player, "siege.message.no_defender"));
            return;
        }
        // Defender is a record, so the entry is replaced with a copy that holds the new post.
        session.defenders.put(nearest.getKey(), new SiegeSession.Defender(nearest.getValue().cardId(), nearest.getValue().ownerId(), post.method_10062()));
        class_1297 entity = player.method_51469().method_14190(nearest.getKey());
        if (entity instanceof class_1308 mob) {
            mob.method_5977(false);
            mob.method_5980(null);
            // Vex defenders are steered by their own tick logic instead of ground navigation.
            if (mob instanceof class_1634 vex) {
                tickVexDefender(vex, null, post, session, player.method_5682().method_3780());
            } else {
                mob.method_5942().method_6337(post.method_10263() + 0.5, post.method_10264(), post.method_10260() + 0.5, 0.9);
            }
        }
        MessageBar.systemPlain(player, text(player, "siege.message.post_moved"));
        persist(session, player.method_5682());
    }

    private static void demolishPlacedBlock(class_3222 player, SiegeSession session, class_3965 hit) {
        if (session == null || hit == null) {
            MessageBar.systemPlain(player, text(player, "siege.message.pickaxe_hint"));
            return;
        }
        class_2338 pos = hit.method_17777();
        if (!SiegeRules.canBreakPlacedBlock(session.phase.constructionAllowed(), session.placedBlocks.containsKey(pos))) {
            MessageBar.error(player, text(player, "siege.message.break_denied"));
            return;
        }
        class_2248 block = session.placedBlocks.remove(pos);
        // A damaged block is removed without refund. Only an undamaged block returns one unit of
        // stock.
        boolean intact = session.constructionDamage.getOrDefault(pos, 0.0) <= 0.0;
        session.constructionDamage.remove(pos);
        player.method_51469().method_8652(pos, class_2246.field_10124.method_9564(), 35);
        if (intact) {
            addBuildingStock(session, blockStockId(block), 1);
        }
        player.method_51469().method_8396(null, pos, block.method_9564().method_26231().method_10595(), class_3419.field_15245, 0.8F, 1.0F);
        renderAll(session, player.method_5682());
        persist(session, player.method_5682());
    }

    private static void ready(class_3222 player, SiegeSession session) {
        if (session == null || !session.phase.constructionAllowed()) {
            return;
        }
        session.readyPlayers.add(player.method_5667());
        // The wave starts once every connected player has readied. Ready marks are kept until
        // then.
        if (session.readyPlayers.containsAll(session.connectedPlayers)) {
            startNextWave(session, player.method_5682(), player.method_5682().method_3780());
        } else {
            MessageBar.systemPlain(player, text(player, "siege.message.ready_wait"));
            renderAll(session, player.method_5682());
        }
    }

    private static void handleStatus(class_3222 player, SiegeSession session) {
        if (session == null) {
            return;
        }
        int now = player.method_5682().method_3780();
        // Abandoning needs two presses within 100 ticks. The first press arms the confirmation,
        // and >= still accepts a press on its last tick.
        if (session.abandonConfirmUntilTick.getOrDefault(player.method_5667(), 0) >= now) {
            finish(session, "ABANDONED", "player", now, player.method_5682());
            return;
        }
        session.abandonConfirmUntilTick.put(player.method_5667(), now + 100);
        MessageBar.systemPlain(player, text(player, "siege.message.abandon_confirm"));
        renderActiveHotbar(player, session);
    }
}
