package org.elneren.infinite_card.siege;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.message.MessageBar;

public final class SiegeRuntime {
    private record CardSpec(
            String id,
            class_1792 icon,
            class_1299<?> entityType,
            int cost,
            double health,
            double damage,
            double speed,
            int cooldownTicks,
            boolean tactical
    ) {}

    private static final Map<UUID, SiegeSession> SESSIONS = new LinkedHashMap<>();
    private static final Map<UUID, SiegeSession> SESSION_BY_PLAYER = new HashMap<>();
    private static final Map<UUID, String> LAST_RESULTS = new HashMap<>();
    private static final Set<UUID> REDUCED_DAMAGE_REENTRY = new HashSet<>();
    private static final Map<String, CardSpec> CARDS = createCards();

    private static void checkWaveCompletion(SiegeSession session, MinecraftServer server, int now) {
        // Runs only while defending, after the whole spawn plan has spawned and every tracked
        // enemy is gone.
        if (!session.phase.defending() || !session.spawnPlanComplete || !session.enemies.isEmpty()) {
            return;
        }
        int wave = session.phase.wave();
        // Max keeps the count from going down if a lower wave is ever checked again.
        session.completedWaves = Math.max(session.completedWaves, wave);
        // Wave 3 is the last; clearing it wins, and waves 1 and 2 lead to their intermissions.
        if (wave >= 3) {
            finish(session, "VICTORY", "waves", now, server);
            return;
        }
        session.phase = wave == 1 ? SiegePhase.INTERMISSION_1 : SiegePhase.INTERMISSION_2;
        session.phaseStartedTick = now;
        // Intermission lasts 900 ticks, i.e. 45 seconds.
        session.phaseEndsTick = now + 900;
        // Readiness is reset so every intermission needs a fresh ready vote.
        session.readyPlayers.clear();
        int repair = session.players.size() > 1
                ? 10
                : 8;
        // Repair is capped at max health, e.g. 95 of 100 plus 8 gives 100, not 103.
        session.coreHealth = Math.min(session.maxCoreHealth, session.coreHealth + repair);
        // The value returned is what was actually added, so the supply message appears only when
        // something was gained.
        int supply = session.addCommandPoints(
                SiegeRules.waveCommandPointSupply(session.players.size())
        );
        replenishBuildingStock(session);
        broadcast(session, server, "siege.message.wave_complete", wave);
        if (supply > 0) {
            broadcast(session, server, "siege.message.wave_supply", supply);
        }
        updateCoreBar(session);
        renderAll(session, server);
        persist(session, server);
    }

    private static void replenishBuildingStock(SiegeSession session) {
        addBuildingStock(
                session,
                "cobblestone",
                12
        );
        addBuildingStock(
                session,
                "oak_planks",
                8
        );
        addBuildingStock(
                session,
                "oak_fence",
                4
        );
        addBuildingStock(
                session,
                "ladder",
                2
        );
    }

    /**
     * Each stock id has its own cap; unknown ids have cap 0 and are ignored.
     */
    private static void addBuildingStock(SiegeSession session, String id, int amount) {
        int cap;
        switch (id) {
            case "cobblestone":
                cap = 40;
                break;
            case "oak_planks":
                cap = 32;
                break;
            case "oak_fence":
                cap = 16;
                break;
            case "ladder":
                cap = 8;
                break;
            default:
                cap = 0;
                break;
        }
        if (cap <= 0) {
            return;
        }
        // The sum is clamped to the cap, e.g. 35 cobblestone plus 12 stores 40.
        session.buildingStock.put(
                id,
                Math.min(cap, session.buildingStock.getOrDefault(id, 0) + amount)
        );
    }

    private static boolean allowDamage(class_1309 target, class_1282 source, float amount) {
        class_1297 attacker = source.method_5529();
        // Damage with no attacking entity is always allowed.
        if (attacker == null) return true;
        SiegeSession targetSession = sessionForEntity(target);
        SiegeSession attackerSession = sessionForEntity(attacker);
        // Only fights where both entities belong to the same session are filtered; anything else,
        // including entities outside every session, is allowed.
        if (targetSession == null || targetSession != attackerSession) return true;
        boolean targetAlly = isAlly(targetSession, target);
        boolean attackerAlly = isAlly(targetSession, attacker);
        // Both sides the same (two allies, or two non-allies such as enemy on enemy) cancels the
        // hit, so neither friendly fire nor infighting lands inside a session.
        if (targetAlly == attackerAlly) return false;
        // An enemy may only hurt the ally it is currently aggroed on, and only while that aggro
        // has not expired; hits on any other ally are cancelled.
        if (targetAlly && targetSession.enemies.containsKey(attacker.method_5667())
                && !isCurrentEnemyAggroTarget(targetSession, attacker.method_5667(), target.method_5667(),
                target.method_37908())) {
            return false;
        }
        // Only a session player's hit marks the enemy; defender hits provoke but do not mark.
        if (!targetAlly && attacker instanceof class_1657 attackerPlayer
                && targetSession.contains(attackerPlayer.method_5667())) {
            markEnemy(targetSession, target);
        }
        if (!targetAlly) {
            // Records aggro only when the target is a tracked enemy and the attacker is an ally,
            // so the enemy then targets whoever hit it last.
            provokeEnemy(targetSession, target, attacker);
            SiegeSession.Defender attackingDefender =
                    targetSession.defenders.get(attacker.method_5667());
            if (attackingDefender != null && "spider".equals(attackingDefender.cardId())) {
                // 80 ticks at amplifier 0, which is 4 seconds at the 20 ticks per second used
                // elsewhere in this class.
                target.method_6092(new class_1293(
                        class_1294.field_5909,
                        80,
                        0,
                        false,
                        true,
                        true
                ));
            }
        }
        SiegeSession.Defender targetDefender = targetSession.defenders.get(target.method_5667());
        // The reentry check matters because the nested reduced-damage call comes back through this
        // handler; with the target in the set it skips this block and returns true, so the reduced
        // hit lands instead of being reduced again.
        if (targetDefender != null && "zombie".equals(targetDefender.cardId())
                && targetSession.enemies.containsKey(attacker.method_5667())
                && !REDUCED_DAMAGE_REENTRY.contains(target.method_5667())) {
            double alignment = SiegeRules.facingAlignment(
                    target.method_5828(1.0F).field_1352,
                    target.method_5828(1.0F).field_1350,
                    attacker.method_23317() - target.method_23317(),
                    attacker.method_23321() - target.method_23321()
            );
            double multiplier = SiegeRules.zombieFrontalDamageMultiplier(alignment);
            // A multiplier of 1.0 or more leaves the original hit untouched; only real reductions
            // are re-issued.
            if (multiplier < 1.0) {
                // Re-apply the reduced damage once; the guard keeps this handler from reducing it again.
                REDUCED_DAMAGE_REENTRY.add(target.method_5667());
                try {
                    target.method_5643(
                            source,
                            Math.max(
                                    0.0F,
                                    (float) (amount * multiplier)
                            )
                    );
                } finally {
                    // Runs in finally so the guard is cleared even if the nested call throws; a
                    // leftover entry would switch off this zombie's reduction for good.
                    REDUCED_DAMAGE_REENTRY.remove(target.method_5667());
                }
                // The original full-strength hit is cancelled because the reduced one has already
                // been applied above.
                return false;
            }
        }
        return true;
    }

    private static boolean isCurrentEnemyAggroTarget(
            SiegeSession session,
            UUID enemyId,
            UUID targetId,
            class_1937 world
    ) {
        if (!(world instanceof class_3218 serverWorld)) return false;
        SiegeSession.EnemyAggro aggro = session.enemyAggro.get(enemyId);
        return aggro != null
                && aggro.untilTick() > serverWorld.method_8503().method_3780()
                && aggro.targetId().equals(targetId);
    }

    private static void provokeEnemy(SiegeSession session, class_1309 enemy, class_1297 attacker) {
        if (!(enemy.method_37908() instanceof class_3218 world)
                || !session.enemies.containsKey(enemy.method_5667())
                || !isAlly(session, attacker)) return;
        // Aggro lasts 160 ticks (8 s); a new hit overwrites the previous target and restarts the
        // window.
        session.enemyAggro.put(
                enemy.method_5667(),
                new SiegeSession.EnemyAggro(
                        attacker.method_5667(),
                        world.method_8503().method_3780()
                                + 160
                )
        );
    }

    private static void markEnemy(SiegeSession session, class_1309 target) {
        if (!(target.method_37908() instanceof class_3218 world)
                || !session.enemies.containsKey(target.method_5667())) return;
        session.markedEnemyId = target.method_5667();
        // The mark lasts 120 ticks (6 s), and marking another enemy replaces it, since there is
        // one marked enemy per session.
        session.markedUntilTick = world.method_8503().method_3780()
                + 120;
    }

    private static void handleLivingDeath(class_1309 entity) {
        SiegeSession session = sessionForEntity(entity);
        if (session == null || !(entity.method_37908() instanceof class_3218 world)) return;
        // Deaths after the result phase starts change nothing, so no refunds or rewards are
        // granted once the siege has ended.
        if (session.phase == SiegePhase.RESULT) return;
        MinecraftServer server = world.method_8503();
        // Defenders are checked first; an entity tracked as a defender returns here and is never
        // treated as an enemy.
        SiegeSession.Defender defender = session.defenders.remove(entity.method_5667());
        if (defender != null) {
            CardSpec defenderSpec = CARDS.get(defender.cardId());
            int refund = defenderSpec == null
                    ? 0
                    : SiegeRules.defenderDeathRefund(defenderSpec.cost);
            if (refund > 0) {
                int restored = session.addCommandPoints(refund);
                // Even when nothing is restored the defender has already been removed, so the
                // hotbar and saved state are still refreshed.
                if (restored <= 0) {
                    renderAll(session, server);
                    persist(session, server);
                    return;
                }
                broadcast(
                        session,
                        server,
                        "siege.message.defender_refund",
                        restored
                );
                class_3218 sessionWorld = server.method_3847(session.worldKey);
                if (sessionWorld != null) {
                    sessionWorld.method_8396(
                            null,
                            entity.method_24515(),
                            class_3417.field_14627,
                            class_3419.field_15248,
                            0.55F,
                            0.8F
                    );
                }
            }
            renderAll(session, server);
            persist(session, server);
            return;
        }
        SiegeSession.Enemy enemy = session.enemies.remove(entity.method_5667());
        // Deaths of entities this session does not track are ignored.
        if (enemy == null) return;
        session.enemyAggro.remove(entity.method_5667());
        // Clears the mark so it never refers to a dead enemy.
        if (entity.method_5667().equals(session.markedEnemyId)) {
            session.markedEnemyId = null;
            session.markedUntilTick = 0;
        }
        rewardClearedBatch(session, enemy, server);
        renderAll(session, server);
        persist(session, server);
    }

    private static void rewardClearedBatch(
            SiegeSession session,
            SiegeSession.Enemy defeatedEnemy,
            MinecraftServer server
    ) {
        // Only reward-eligible enemies killed while defending count toward batches.
        if (!defeatedEnemy.batchRewardEligible() || !session.phase.defending()) return;
        session.defeatedWaveEnemies++;
        int wave = session.phase.wave();
        int plannedEnemies = wavePlan(
                wave,
                session.players.size()
        ).size();
        int clearedBatches = SiegeRules.clearedBatchCount(
                session.defeatedWaveEnemies,
                plannedEnemies
        );
        // Uses the difference so each batch pays exactly once, even if one death clears several
        // batches at once.
        int newlyCleared = clearedBatches - session.rewardedWaveBatches;
        if (newlyCleared <= 0) return;
        // Recorded before paying, so a batch that yields no points, because addCommandPoints added
        // nothing, is still never paid again.
        session.rewardedWaveBatches = clearedBatches;
        int reward = session.addCommandPoints(
                SiegeRules.batchCommandPointReward(wave) * newlyCleared
        );
        if (reward <= 0) return;
        broadcast(session, server, "siege.message.batch_reward", reward);
        class_3218 world = server.method_3847(session.worldKey);
        if (world != null) {
            world.method_8396(
                    null,
                    session.center,
                    class_3417.field_14627,
                    class_3419.field_15248,
                    0.65F,
                    1.15F + clearedBatches * 0.08F
            );
        }
    }

    /**
     * Players are found through the player map; other entities need a linear scan, and the first
     * session tracking them wins.
     */
    private static SiegeSession sessionForEntity(class_1297 entity) {
        if (entity instanceof class_1657 player) return SESSION_BY_PLAYER.get(player.method_5667());
        for (SiegeSession session : SESSIONS.values()) {
            if (session.defenders.containsKey(entity.method_5667())
                    || session.enemies.containsKey(entity.method_5667())) {
                return session;
            }
        }
        return null;
    }

    private static boolean isAlly(SiegeSession session, class_1297 entity) {
        return (entity instanceof class_1657 player && session.contains(player.method_5667()))
                || session.defenders.containsKey(entity.method_5667());
    }

    private static void renderAll(SiegeSession session, MinecraftServer server) {
        for (UUID playerId : session.connectedPlayers) {
            class_3222 player = server.method_3760().method_14602(playerId);
            if (player != null) renderActiveHotbar(player, session);
        }
    }

    private static void renderActiveHotbar(class_3222 player, SiegeSession session) {
        // Slots 0–8 are blanked before refilling so items from the previous phase never linger in
        // unused slots.
        clearSiegeItems(player);
        for (int slot = 0; slot < 9; ++slot) {
            player.method_31548().method_5447(slot, class_1799.field_8037);
        }
        // Construction layout: 0–3 blocks, 4 identity, 5 post, 6 pickaxe, 7 ready. Defending
        // layout: 0–5 cards, 6 sword, 7 tactical card or binder. Other phases fill only slot 7.
        // Slot 8 is always status.
        if (session.phase.constructionAllowed()) {
            String[] blocks = {"cobblestone", "oak_planks", "oak_fence", "ladder"};
            for (int i = 0; i < blocks.length; ++i) {
                player.method_31548().method_5447(i, buildingItem(player, session, blocks[i]));
            }
            SiegeIdentitySelection selectedIdentity =
                    session.identities.get(player.method_5667());
            CardSpec identity = selectedIdentity == null
                    ? null
                    : CARDS.get(selectedIdentity.cardId());
            player.method_31548().method_5447(
                    4,
                    identity == null
                            ? item(
                            class_1802.field_8077,
                            "card",
                            text(player, "siege.identity.missing"),
                            text(
                                    player,
                                    "siege.identity.required",
                                    player.method_5477().getString()
                            ),
                            class_124.field_1061
                    )
                            : identityCardItem(player, session, identity)
            );
            player.method_31548().method_5447(5, item(
                    class_1802.field_8539,
                    "post",
                    text(player, "siege.item.post"),
                    text(player, "siege.item.post_lore"),
                    class_124.field_1075
            ));
            class_1799 pickaxe = item(
                    class_1802.field_8403,
                    "pickaxe",
                    text(player, "siege.item.pickaxe"),
                    text(player, "siege.item.pickaxe_lore"),
                    class_124.field_1080
            );
            pickaxe.method_7948().method_10556("Unbreakable", true);
            player.method_31548().method_5447(6, pickaxe);
            player.method_31548().method_5447(7, readyItem(player, session));
        } else if (session.phase.defending()) {
            String[] cards = {
                    "zombie", "skeleton", "spider", "wolf", "vex", "iron_golem"
            };
            for (int i = 0; i < cards.length; ++i) {
                player.method_31548().method_5447(i, cardItem(player, session, CARDS.get(cards[i])));
            }
            class_1799 sword = item(
                    class_1802.field_8091,
                    "command_sword",
                    text(player, "siege.item.command_sword"),
                    text(player, "siege.item.command_sword_lore"),
                    class_124.field_1068
            );
            sword.method_7948().method_10556("Unbreakable", true);
            player.method_31548().method_5447(6, sword);
            String selected = session.selectedCards.get(player.method_5667());
            CardSpec selectedSpec = CARDS.get(selected);
            player.method_31548().method_5447(
                    7,
                    selectedSpec != null && selectedSpec.tactical
                            ? cardItem(player, session, selectedSpec)
                            : item(
                            class_1802.field_8106,
                            "binder",
                            text(player, "siege.item.binder"),
                            text(player, "siege.item.binder_lore"),
                            class_124.field_1065
                    )
            );
        } else {
            player.method_31548().method_5447(7, item(
                    class_1802.field_8674,
                    "results",
                    text(player, "siege.hub.results"),
                    text(player, "siege.hub.results_lore"),
                    class_124.field_1065
            ));
        }
        player.method_31548().method_5447(8, statusItem(player, session));
        // Clamps the selected index into 0–8 so it always points at a hotbar slot.
        player.method_31548().field_7545 = Math.max(0, Math.min(8, player.method_31548().field_7545));
        player.method_31548().method_5431();
    }

    private static class_1799 buildingItem(class_3222 player, SiegeSession session, String id) {
        class_2248 block = blockForStockId(id);
        int count = session.buildingStock.getOrDefault(id, 0);
        class_1799 stack = item(
                block == null ? class_1802.field_8077 : block.method_8389(),
                "build_block",
                text(player, "siege.block." + id, count),
                text(player, "siege.block.lore"),
                count > 0 ? class_124.field_1068 : class_124.field_1063
        );
        // The stack size only shows the stock: clamped to 1–64, so zero stock still shows one
        // greyed item and stock above 64 shows 64.
        stack.method_7939(Math.max(1, Math.min(64, count)));
        stack.method_7948().method_10582("InfiniteCardSiegeBlockId", id);
        return stack;
    }

    private static class_1799 cardItem(class_3222 player, SiegeSession session, CardSpec spec) {
        // Remaining cooldown in ticks, never negative; the label rounds up, e.g. 21 ticks shows
        // "2s".
        int cooldown = Math.max(
                0,
                session.cooldownUntilTick.getOrDefault(spec.id, 0)
                        - player.method_5682().method_3780()
        );
        // -1 marks cards without a use counter; only bread and tnt show "xN".
        int specialUses = "bread".equals(spec.id)
                ? session.breadUses
                : "tnt".equals(spec.id) ? session.tntUses : -1;
        String cooldownText = cooldown > 0
                ? " " + (int) Math.ceil(cooldown / 20.0) + "s"
                : "";
        if (specialUses >= 0) {
            cooldownText += " x" + specialUses;
        }
        String baseLore = text(
                player,
                spec.tactical ? "siege.card.tactical_lore" : "siege.card.defender_lore",
                spec.cost,
                Math.round(spec.health),
                Math.round(spec.damage)
        );
        String lore = spec.tactical
                ? baseLore
                : baseLore + "\n" + text(player, "siege.card.role." + spec.id);
        class_1799 stack = item(
                spec.icon,
                "card",
                cardName(player, spec.id) + " [" + spec.cost + " CP]" + cooldownText,
                lore,
                cooldown > 0
                        ? class_124.field_1080
                        : spec.tactical ? class_124.field_1065 : class_124.field_1075
        );
        stack.method_7948().method_10582("InfiniteCardSiegeCardId", spec.id);
        return stack;
    }

    private static class_1799 identityCardItem(
            class_3222 player,
            SiegeSession session,
            CardSpec spec
    ) {
        class_1799 stack = cardItem(player, session, spec);
        String lore = text(player, "siege.card.identity_lore")
                + "\n" + text(
                        player,
                        "siege.card.defender_lore",
                        spec.cost,
                        Math.round(spec.health),
                        Math.round(spec.damage)
                )
                + "\n" + text(player, "siege.card.role." + spec.id);
        AdventureInventoryManager.setLore(stack, lore);
        return stack;
    }

    private static class_1799 readyItem(class_3222 player, SiegeSession session) {
        boolean ready = session.readyPlayers.contains(player.method_5667());
        return item(
                ready ? class_1802.field_8131 : class_1802.field_8192,
                "ready",
                text(player, ready ? "siege.item.ready_done" : "siege.item.ready"),
                text(player, ready ? "siege.item.ready_done_lore" : "siege.item.ready_lore"),
                ready ? class_124.field_1060 : class_124.field_1054
        );
    }

    private static class_1799 statusItem(class_3222 player, SiegeSession session) {
        int now = player.method_5682().method_3780();
        // Uses >= so the confirm state still shows on the deadline tick itself.
        boolean confirm = session.abandonConfirmUntilTick.getOrDefault(player.method_5667(), 0) >= now;
        String phase = phaseName(player, session.phase);
        class_1799 stack = item(
                confirm ? class_1802.field_8264 : class_1802.field_8557,
                "status",
                confirm
                        ? text(player, "siege.item.abandon_confirm")
                        : text(player, "siege.item.status", phase),
                statusText(player, session, now)
                        + "\n" + (confirm
                        ? text(player, "siege.item.abandon_confirm_lore")
                        : text(player, "siege.item.status_lore")),
                confirm ? class_124.field_1061 : class_124.field_1075
        );
        return stack;
    }

    private static String statusText(class_3222 player, SiegeSession session, int now) {
        // The countdown is shown only in construction phases; elsewhere it reads 0.
        int remaining = session.phase.constructionAllowed()
                ? Math.max(0, (int) Math.ceil((session.phaseEndsTick - now) / 20.0))
                : 0;
        return text(
                player,
                "siege.status",
                phaseName(player, session.phase),
                remaining,
                session.coreHealth,
                session.maxCoreHealth,
                session.commandPoints,
                session.enemies.size(),
                session.revivesRemaining
        );
    }

    private static void sendStatus(SiegeSession session, MinecraftServer server, int now) {
        for (UUID playerId : session.connectedPlayers) {
            class_3222 player = server.method_3760().method_14602(playerId);
            if (player == null) continue;
            // The shown wave is never below 1.
            player.method_7353(class_2561.method_43470(text(
                    player,
                    "siege.actionbar",
                    Math.max(1, session.phase.wave()),
                    session.commandPoints,
                    session.enemies.size()
            )).method_27692(class_124.field_1075), true);
        }
    }

    private static void createCoreBar(SiegeSession session, MinecraftServer server) {
        class_3213 bar = new class_3213(
                class_2561.method_43470(
                        sessionText(session, "siege.bossbar.core", session.coreHealth, session.maxCoreHealth)
                ),
                class_1259.class_1260.field_5785,
                class_1259.class_1261.field_5795
        );
        // Only connected players are added to the bar when it is created.
        for (UUID playerId : session.connectedPlayers) {
            class_3222 player = server.method_3760().method_14602(playerId);
            if (player != null) bar.method_14088(player);
        }
        session.coreBar = bar;
        updateCoreBar(session);
    }

    private static void updateCoreBar(SiegeSession session) {
        if (session.coreBar == null) return;
        // A max of zero or less gives 0 instead of dividing by zero.
        float percent = session.maxCoreHealth <= 0 ? 0.0F : (float) session.coreHealth / session.maxCoreHealth;
        session.coreBar.method_5408(Math.max(0.0F, Math.min(1.0F, percent)));
        session.coreBar.method_5413(class_2561.method_43470(
                sessionText(session, "siege.bossbar.core", session.coreHealth, session.maxCoreHealth)
        ));
        // The colour uses the unclamped ratio: above 0.6, above 0.3, otherwise the last colour.
        session.coreBar.method_5416(percent > 0.6F ? class_1259.class_1260.field_5785
                : percent > 0.3F ? class_1259.class_1260.field_5782 : class_1259.class_1260.field_5784);
    }

    private static void finish(SiegeSession session, String result, String reason, int now, MinecraftServer server) {
        // Finishing twice has no effect; the first result stands.
        if (session.phase == SiegePhase.RESULT) return;
        // Read before the phase changes, so the summary reports waves completed up to this point.
        int completedWave = session.completedWaves;
        session.phase = SiegePhase.RESULT;
        session.result = result;
        session.resultReason = reason;
        session.phaseStartedTick = now;
        // The result phase lasts 160 ticks (8 s).
        session.phaseEndsTick = now + 160;
        removeManagedEntities(session, server);
        // With no server the session still ends and its entities are removed, but no one is
        // messaged or rendered and nothing is persisted.
        if (server != null) {
            for (UUID playerId : session.players) {
                // Players who departed get no summary and no stored last result.
                if (session.departedPlayers.contains(playerId)) continue;
                class_3222 player = server.method_3760().method_14602(playerId);
                if (player != null) {
                    String summary = text(
                            player,
                            "siege.result.summary",
                            result,
                            completedWave,
                            session.coreHealth,
                            session.commandPoints,
                            reason
                    );
                    LAST_RESULTS.put(playerId, summary);
                    MessageBar.systemPlain(player, summary);
                }
            }
            renderAll(session, server);
            persist(session, server);
        }
    }

}
