package org.elneren.infinite_card.siege;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1634;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.server.MinecraftServer;

public final class SiegeRuntime {
	private record WaveUnit(String typeId, class_1299<?> type, boolean elite, boolean boss) {}
	private record BreachTarget(class_2338 pos, class_2248 block, double alignment, double distanceSquared) {}
	/**
	 * Returns the closest live enemy whose session record passes the predicate, or null. The bound
	 * is strict, so an enemy exactly at range is not picked. The predicate runs before the world
	 * lookup.
	 */
	private static class_1309 nearestEnemyMatching(class_3218 world, SiegeSession session, class_243 origin, double range, Predicate<SiegeSession.Enemy> predicate) {
		class_1309 out = null; double best = range * range;
		for (var entry : session.enemies.entrySet()) { if (!predicate.test(entry.getValue())) continue; class_1297 e = world.method_14190(entry.getKey()); if ((e instanceof class_1309 l) && l.method_5805()) { double d = l.method_5707(origin); if (d < best) { best = d; out = l; } } }
		return out;
	}
	/**
	 * Picks the live enemy with the lowest health fraction within range, with the bound inclusive.
	 * Ties on fraction go to the nearer one. For example, 6 of 20 (0.3) beats 8 of 20 (0.4)
	 * whatever their distances.
	 */
	private static class_1309 lowestHealthEnemy(class_3218 world, SiegeSession session, class_243 origin, double range) {
		class_1309 out = null;
		double bestHealth = Double.MAX_VALUE;
		// This starting value only serves the tie-break. The first candidate in range always wins,
		// because bestHealth starts at MAX_VALUE.
		double bestDistance = range * range;
		for (UUID id : session.enemies.keySet()) {
			class_1297 e = world.method_14190(id);
			if (!(e instanceof class_1309 l) || !l.method_5805()) {
				continue;
			}
			double distance = l.method_5707(origin);
			if (distance > range * range) {
				continue;
			}
			// The divisor is at least 1, so a zero maximum cannot divide by zero.
			double health = l.method_6032() / Math.max(1.0, l.method_6063());
			if (health < bestHealth || health == bestHealth && distance < bestDistance) {
				out = l;
				bestHealth = health;
				bestDistance = distance;
			}
		}
		return out;
	}
	/**
	 * Enemy type ids are matched as full namespaced strings. Defender card ids are bare, as in
	 * ensureDefenderWeapon.
	 */
	private static boolean isRangedEnemy(String typeId) { return "minecraft:skeleton".equals(typeId) || "minecraft:pillager".equals(typeId); }
	private static boolean isFlyingEnemy(String typeId) { return "minecraft:vex".equals(typeId); }

	/**
	 * Runs over every tracked defender and enemy on each call. Ids that don't resolve or aren't
	 * alive are skipped here, not removed. The boolean is true only for vexes.
	 */
	private static void enforceManagedEntityRules(SiegeSession session, MinecraftServer server) {
		class_3218 world = server.method_3847(session.worldKey); if (world == null) return;
		for (var entry : session.defenders.entrySet()) {
			class_1297 entity = world.method_14190(entry.getKey());
			if (!(entity instanceof class_1309 living) || !living.method_5805()) continue;
			living.method_5646();
			living.method_20803(0);
			ensureDefenderWeapon(living, entry.getValue().cardId());
			if (living instanceof class_1308 mob) { mob.method_5952(false); mob.method_5977(mob instanceof class_1634); }
		}
		for (var entry : session.enemies.entrySet()) {
			class_1297 entity = world.method_14190(entry.getKey());
			if (!(entity instanceof class_1309 living) || !living.method_5805()) continue;
			living.method_5646();
			living.method_20803(0);
			living.method_6016(class_1294.field_5912);
			ensureEnemyWeapon(living, entry.getValue().entityTypeId());
			if (living instanceof class_1308 mob) { mob.method_5952(false); mob.method_5977(mob instanceof class_1634); }
		}
	}

	private static void tickConstructionCountdown(SiegeSession session, MinecraftServer server, int tick) {
		if (!session.phase.constructionAllowed()) return;
		int remaining = session.phaseEndsTick - tick;
		// Fires only at 100, 80, 60, 40 and 20 ticks left, which shows 5 down to 1 seconds.
		// Nothing is sent at 0 or beyond 100.
		if (remaining <= 0 || remaining > 100 || remaining % 20 != 0) return;
		int seconds = remaining / 20;
		class_124 color = seconds <= 1 ? class_124.field_1061 : seconds <= 3 ? class_124.field_1065 : class_124.field_1054;
		for (UUID playerId : session.connectedPlayers) {
			class_3222 player = server.method_3760().method_14602(playerId);
			if (player == null) continue;
			player.field_13987.method_14364(new class_5905(0, 16, 4));
			player.field_13987.method_14364(new class_5904(class_2561.method_43470(Integer.toString(seconds)).method_27695(class_124.field_1067, color)));
			player.field_13987.method_14364(new class_5903(class_2561.method_43470(text(player, "siege.countdown.subtitle")).method_27692(class_124.field_1080)));
			// Pitch rises each second: 1.0 at 5 and 1.48 at 1. The last second is also louder, at
			// 0.85 instead of 0.65.
			player.method_17356(seconds == 1 ? class_3417.field_14622.comp_349() : class_3417.field_15204.comp_349(), class_3419.field_15248, seconds == 1 ? 0.85f : 0.65f, 1.0f + (5 - seconds) * 0.12f);
		}
	}

	/**
	 * The stack gets an empty AttributeModifiers list and the Unbreakable flag in its NBT.
	 */
	private static class_1799 cosmeticWeapon(class_1792 item) {
		class_1799 stack = new class_1799(item);
		class_2487 nbt = stack.method_7948();
		nbt.method_10566("AttributeModifiers", new class_2499());
		nbt.method_10556("Unbreakable", true);
		return stack;
	}

	private static void ensureDefenderWeapon(class_1309 defender, String cardId) {
		class_1792 weapon = switch (cardId) {
			case "skeleton" -> class_1802.field_8102;
			case "vex" -> class_1802.field_8371;
			default -> null;
		};
		// The item is replaced only when it differs, so calls on every tick don't rebuild the
		// stack each time. A drop chance of 0 applies to mobs.
		if (weapon != null && !defender.method_6118(class_1304.field_6173).method_31574(weapon)) {
			defender.method_5673(class_1304.field_6173, cosmeticWeapon(weapon));
			if (defender instanceof class_1308 mob) mob.method_5946(class_1304.field_6173, 0.0f);
		}
	}

	private static void ensureEnemyWeapon(class_1309 enemy, String typeId) {
		class_1792 weapon = switch (typeId) {
			case "minecraft:skeleton" -> class_1802.field_8102;
			case "minecraft:pillager" -> class_1802.field_8399;
			case "minecraft:vindicator" -> class_1802.field_8475;
			case "minecraft:vex" -> class_1802.field_8371;
			default -> null;
		};
		if (weapon != null && !enemy.method_6118(class_1304.field_6173).method_31574(weapon)) {
			enemy.method_5673(class_1304.field_6173, cosmeticWeapon(weapon));
			if (enemy instanceof class_1308 mob) mob.method_5946(class_1304.field_6173, 0.0f);
		}
	}

	private static void tickEnemies(SiegeSession session, MinecraftServer server, int tick) {
		class_3218 world = server.method_3847(session.worldKey); if (world == null) return;
		// Iterates over a copy because this loop removes entries and spawnReinforcement adds them.
		// Reinforcements added here are first ticked on the next call.
		for (var entry : new ArrayList<>(session.enemies.entrySet())) {
			class_1297 entity = world.method_14190(entry.getKey()); if (!(entity instanceof class_1309 enemy) || !enemy.method_5805()) {
				// A dead entity goes to handleLivingDeath. An id that doesn't resolve is dropped
				// from both enemies and enemyAggro.
				if (entity instanceof class_1309 dead && !dead.method_5805()) handleLivingDeath(dead);
				else { session.enemies.remove(entry.getKey()); session.enemyAggro.remove(entry.getKey()); }
				continue;
			}
			enemy.method_5646();
			// Triggers once per session, at or below half health. The flag is set before spawning.
			// The three zombies use spawn points spawnIndex+0 to +2.
			if (entry.getValue().boss() && !session.bossReinforcementsSpawned && enemy.method_6032() <= enemy.method_6063() * 0.5f) {
				session.bossReinforcementsSpawned = true;
				for (int i = 0; i < 3; i++) spawnReinforcement(world, session, i);
				broadcast(session, server, "siege.message.boss_reinforcements");
			}
			double dx = enemy.method_23317() - session.center.method_10263(); double dz = enemy.method_23321() - session.center.method_10260();
			// Non-vex enemies past 12 blocks on x or z, or below floorY, are moved 9 blocks out on
			// each axis. For example, dx=15 and dz=-3 give center+9.5 and center-8.5. An offset of
			// exactly 0 keeps that axis on the center line.
			if (!(enemy instanceof class_1634) && (Math.abs(dx) > 12 || Math.abs(dz) > 12 || enemy.method_23318() < session.floorY)) enemy.method_5859(session.center.method_10263() + Math.signum(dx) * 9 + 0.5, session.floorY + 2, session.center.method_10260() + Math.signum(dz) * 9 + 0.5);
			class_1309 aggro = selectEnemyTarget(world, server, session, enemy, tick);
			if (enemy instanceof class_1634 vex) tickVexEnemy(vex, aggro, session, tick);
			else if (enemy instanceof class_1308 mob) {
				if (aggro == null) { mob.method_5980(null); mob.method_5942().method_6337(session.center.method_10263()+0.5, session.floorY+1, session.center.method_10260()+0.5, 1.0); }
				else { mob.method_5980(aggro); mob.method_5942().method_6335(aggro, 1.0); }
			}
			double dist = enemy.method_5649(session.center.method_10263()+0.5, session.floorY+1, session.center.method_10260()+0.5);
			int attackCooldown = enemy instanceof class_1634 ? 40 : 20;
			boolean coreInterceptor = aggro == null && coreGolemInterceptor(world, session, enemy) != null && !entry.getValue().elite() && !entry.getValue().boss();
			// Core hits come every 40 ticks for vexes and every 20 for others. The UUID hash
			// staggers enemies, and floorMod keeps negative hashes in range. An iron golem
			// guarding the core blocks only ordinary enemies.
			if (aggro == null && dist <= 7.0 && !coreInterceptor && Math.floorMod(tick + enemy.method_5667().hashCode(), attackCooldown) == 0) {
				// damageCore may finish the session, so the rest of the enemies are not ticked
				// once the phase is RESULT.
				damageCore(session, server, entry.getValue().boss() ? 8 : entry.getValue().elite() ? 4 : 2); if (session.phase == SiegePhase.RESULT) return;
				continue;
			}
			// Each enemy tries a breach once every 30 ticks, at a phase set by its UUID hash, and
			// only while it has no target.
			if (aggro == null && tick % 30 == Math.floorMod(enemy.method_5667().hashCode(), 30)) breachNearbyConstruction(world, session, enemy, entry.getValue());
		}
	}

	private static void tickVexEnemy(class_1634 vex, class_1309 target, SiegeSession session, int tick) {
		vex.method_5977(true);
		vex.method_5980(null);
		vex.method_7188(session.center);
		// The vex box spans x and z from center-11 to center+12 and y from floorY+1 to floorY+7.
		// The destination and any stray vex are clamped into it.
		double minX = session.center.method_10263() - 12 + 1.0;
		double maxX = session.center.method_10263() + 12;
		double minZ = session.center.method_10260() - 12 + 1.0;
		double maxZ = session.center.method_10260() + 12;
		double minY = session.floorY + 1.0;
		double maxY = session.floorY + 6 + 1.0;
		class_243 destination = target == null
				? new class_243(session.center.method_10263() + 0.5, session.floorY + 2.0, session.center.method_10260() + 0.5)
				: target.method_19538().method_1031(0.0, target.method_17682() * 0.55, 0.0);
		destination = new class_243(
				Math.max(minX, Math.min(maxX, destination.field_1352)),
				Math.max(minY, Math.min(maxY, destination.field_1351)),
				Math.max(minZ, Math.min(maxZ, destination.field_1350))
		);
		if (vex.method_23317() < minX || vex.method_23317() > maxX || vex.method_23321() < minZ || vex.method_23321() > maxZ
				|| vex.method_23318() < minY || vex.method_23318() > maxY) {
			vex.method_5808(
					Math.max(minX, Math.min(maxX, vex.method_23317())),
					Math.max(minY, Math.min(maxY, vex.method_23318())),
					Math.max(minZ, Math.min(maxZ, vex.method_23321())),
					vex.method_36454(),
					vex.method_36455()
			);
			vex.method_18799(class_243.field_1353);
		}
		vex.method_7177(target != null);
		moveVexDirectly(vex, destination, target == null ? 0.22 : 0.34, target == null ? 0.35 : 0.80);
		// A vex strikes only every 24 ticks, staggered by UUID, and only within 4.0 of a live
		// target.
		if (target == null || !target.method_5805() || vex.method_5858(target) > 4.0
				|| Math.floorMod(tick + vex.method_5667().hashCode(), 24) != 0) {
			return;
		}
		vex.method_6104(class_1268.field_5808);
		// The damage is the attribute value, floored at 0.
		target.method_5643(vex.method_48923().method_48812(vex), (float) Math.max(0.0, vex.method_26825(class_5134.field_23721)));
		if (vex.method_37908() instanceof class_3218 world) {
			world.method_8396(null, vex.method_24515(), class_3417.field_14898, class_3419.field_15251, 0.5f, 0.9f);
		}
	}

	/**
	 * Moves the vex by at most speed and never closer than stopDistance. For example, at 0.5 away
	 * with stop 0.35 the step is 0.15. The tiny-distance guard avoids dividing by near zero.
	 * Velocity is zeroed so only this step moves it.
	 */
	private static void moveVexDirectly(class_1634 vex, class_243 destination, double speed, double stopDistance) {
		class_243 toward = destination.method_1020(vex.method_19538());
		double distance = toward.method_1033();
		if (distance <= stopDistance || distance < 0.0001) {
			vex.method_18799(class_243.field_1353);
			return;
		}
		double step = Math.min(speed, distance - stopDistance);
		class_243 next = vex.method_19538().method_1019(toward.method_1021(step / distance));
		vex.method_5808(next.field_1352, next.field_1351, next.field_1350, vex.method_36454(), vex.method_36455());
		vex.method_18799(class_243.field_1353);
	}

	/**
	 * Keeps a locked target until untilTick while it stays valid. Otherwise it searches within
	 * 2.0, players first and then defenders, and locks the result for 160 ticks.
	 */
	private static class_1309 selectEnemyTarget(class_3218 world, MinecraftServer server, SiegeSession session, class_1309 enemy, int tick) {
		SiegeSession.EnemyAggro aggro = session.enemyAggro.get(enemy.method_5667());
		if (aggro != null && aggro.untilTick() > tick) {
			class_1309 current = activeAggroTarget(world, session, aggro.targetId());
			if (current != null) {
				return current;
			}
		}
		session.enemyAggro.remove(enemy.method_5667());
		double range = 2.0;
		class_1309 target = nearestPlayer(server, session, enemy.method_19538(), range);
		if (target == null) {
			target = nearestLiving(world, enemy.method_19538(), session.defenders.keySet(), range);
		}
		if (target != null) {
			session.enemyAggro.put(enemy.method_5667(), new SiegeSession.EnemyAggro(target.method_5667(), tick + 160));
		}
		return target;
	}

	private static class_1309 activeAggroTarget(class_3218 world, SiegeSession session, UUID targetId) {
		class_1297 entity = world.method_14190(targetId);
		if (!(entity instanceof class_1309 living) || !living.method_5805()) {
			return null;
		}
		if (living instanceof class_1657 player) {
			// A player stays valid only while connected, in the session and not method_7325. Any
			// other entity must still be a registered defender.
			return session.connectedPlayers.contains(player.method_5667()) && session.contains(player.method_5667()) && !player.method_7325() ? living : null;
		}
		return session.defenders.containsKey(targetId) ? living : null;
	}

	private static class_1309 coreGolemInterceptor(class_3218 world, SiegeSession session, class_1309 enemy) {
		class_243 core = class_243.method_24953(session.center.method_10084());
		// 100 is 10 squared. Only enemies within 10 blocks of the point above the center can be
		// intercepted.
		if (enemy.method_5707(core) > 100.0) {
			return null;
		}
		class_1309 best = null;
		double bestDistance = 14.0 * 14.0;
		for (var entry : session.defenders.entrySet()) {
			if (!"iron_golem".equals(entry.getValue().cardId())) {
				continue;
			}
			class_1297 entity = world.method_14190(entry.getKey());
			// The golem must be within 6 blocks of the core. The nearest such golem within 14
			// blocks of the enemy is returned.
			if (!(entity instanceof class_1309 golem) || !golem.method_5805() || golem.method_5707(core) > 36.0) {
				continue;
			}
			double distance = golem.method_5858(enemy);
			if (distance < bestDistance) {
				best = golem;
				bestDistance = distance;
			}
		}
		return best;
	}

	private static void spawnReinforcement(class_3218 world, SiegeSession session, int offset) {
		class_1299<?> type = class_1299.field_6051;
		class_1309 reinforcement = createLivingEntity(world, type, spawnPoint(session, session.spawnIndex + offset));
		if (reinforcement == null) {
			return;
		}
		WaveUnit unit = new WaveUnit("minecraft:zombie", type, false, false);
		configureEnemy(reinforcement, unit, session);
		// The zombie is tracked only if the world accepted it. spawnIndex is not advanced here.
		if (world.method_8649(reinforcement)) {
			session.enemies.put(reinforcement.method_5667(), new SiegeSession.Enemy(unit.typeId(), false, false, false));
		}
	}

	private static void breachNearbyConstruction(class_3218 world, SiegeSession session, class_1309 enemy, SiegeSession.Enemy tier) {
		class_243 eye = enemy.method_19538().method_1031(0.0, enemy.method_17682() * 0.5, 0.0);
		class_243 look = enemy.method_5828(1.0f);
		// Picks the nearest block that passes canAttackConstruction. Ties go to higher alignment,
		// hence the negation inside min.
		BreachTarget target = session.placedBlocks.entrySet().stream()
			.map(e -> breachTarget(eye, look, e.getKey(), e.getValue()))
			.filter(Objects::nonNull)
			.min(Comparator.comparingDouble(BreachTarget::distanceSquared)
				.thenComparingDouble(candidate -> -candidate.alignment()))
			.orElse(null);
		if (target == null) return;
		class_2338 pos = target.pos();
		String id = blockStockId(target.block());
		// Damage builds up per position. At or above the block's durability, the position leaves
		// both maps and the block is replaced.
		double damage = session.constructionDamage.getOrDefault(pos, 0.0)
			+ SiegeRules.breachDamage(tier.elite(), tier.boss(), target.alignment());
		if (damage >= SiegeRules.constructionDurability(id)) {
			session.placedBlocks.remove(pos);
			session.constructionDamage.remove(pos);
			world.method_8652(pos, class_2246.field_10124.method_9564(), 35);
			world.method_8396(null, pos, target.block().method_9564().method_26231().method_10595(), class_3419.field_15251, 0.9f, 0.75f);
			world.method_14199(class_2398.field_11203, pos.method_10263()+0.5, pos.method_10264()+0.5, pos.method_10260()+0.5, 8, 0.25, 0.25, 0.25, 0.01);
		} else {
			session.constructionDamage.put(pos, damage);
			world.method_14199(class_2398.field_11203, pos.method_10263()+0.5, pos.method_10264()+0.5, pos.method_10260()+0.5, 2, 0.12, 0.12, 0.12, 0.005);
		}
	}

	private static BreachTarget breachTarget(class_243 eye, class_243 look, class_2338 pos, class_2248 block) {
		class_243 target = class_243.method_24953(pos);
		double distance = target.method_1025(eye);
		// Alignment uses only the x and z components. Height is ignored.
		double alignment = SiegeRules.facingAlignment(look.field_1352, look.field_1350, target.field_1352 - eye.field_1352, target.field_1350 - eye.field_1350);
		if (!SiegeRules.canAttackConstruction(alignment, distance)) {
			return null;
		}
		return new BreachTarget(pos, block, alignment, distance);
	}

	private static class_1309 nearestLiving(class_3218 world, class_243 origin, Set<UUID> ids, double range) {
		class_1309 out = null; double best = range*range;
		// Unlike nearestEnemyMatching, the range is inclusive, and an equal distance later in the
		// set replaces the earlier one.
		for (UUID id : ids) { class_1297 e = world.method_14190(id); if ((e instanceof class_1309 l) && l.method_5805() && l.method_5707(origin) <= best) { best = l.method_5707(origin); out = l; } }
		return out;
	}
	private static class_1309 nearestPlayer(MinecraftServer server, SiegeSession session, class_243 origin, double range) {
		class_1309 out = null; double best = range*range;
		for (UUID player : session.connectedPlayers) { class_3222 p = server.method_3760().method_14602(player); if ((p != null) && p.method_5805() && !p.method_7325() && p.method_5707(origin) <= best) { best = p.method_5707(origin); out = p; } }
		return out;
	}
	private static void damageCore(SiegeSession session, MinecraftServer server, int amount) {
		// Negative amounts count as 0, and health never drops below 0.
		session.coreHealth = Math.max(0, session.coreHealth - Math.max(0, amount));
		// The cross-multiplication tests 40% with integers. With a maximum of 50, this fires at 20
		// or less, only once, and grants 3 command points.
		if (!session.lastStandTriggered && session.coreHealth * 100 <= session.maxCoreHealth * 40) {
			session.lastStandTriggered = true; session.addCommandPoints(3); broadcast(session, server, "siege.message.last_stand");
		}
		updateCoreBar(session);
		if (session.coreHealth <= 0) finish(session, "FAILED", "core", server.method_3780(), server);
	}

}
