package org.elneren.infinite_card.world;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.adventure.BattleTheme;
import org.elneren.infinite_card.battle.CardUseResult;
import org.elneren.infinite_card.battle.Owner;
import org.elneren.infinite_card.battle.PlayCardResult;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardStackData;
import org.elneren.infinite_card.card.Sigil;

/**
 * Battlefield arenas: terrain, barriers, particles and sounds.
 */
public final class BattleArenaManager {
	private static void playLaneCue(net.minecraft.class_3218 world, Arena arena, net.minecraft.class_2338 slot, String cardId, boolean playerSide, int lane) {
		// The 0.5 offsets on x and z and the 1.25 offset on y put the effect above the middle of
		// the slot.
		double x = slot.method_10263() + 0.5D;
		double y = slot.method_10264() + 1.25D;
		double z = slot.method_10260() + 0.5D;
		// A blank card id marks an empty lane. It gets a quieter cue with a smaller particle
		// spread, and its pitch rises slightly faster per lane.
		if (!cardId.isBlank()) {
			ResolutionCue cue = cueFor(cardId, arena.theme(), playerSide);
			world.method_14199(cue.particle(), x, y, z, cue.particleCount(), 0.25D, 0.20D, 0.25D, cue.particleSpeed());
			// Pitch climbs with the lane index so lanes resolved in a row sound distinct. For
			// example, a skeleton cue at 1.30 in lane 3 plays at 1.30 + 3 * 0.04 = 1.42.
			world.method_8396(null, slot, cue.sound(), net.minecraft.class_3419.field_15248, cue.volume(), cue.pitch() + lane * 0.04F);
		} else {
			ResolutionCue cue = emptyCueFor(arena.theme());
			world.method_14199(cue.particle(), x, y, z, cue.particleCount(), 0.18D, 0.08D, 0.18D, cue.particleSpeed());
			// Empty lanes step by 0.05 per lane, so lane 3 plays 0.15 above the empty cue's base
			// pitch of 1.50.
			world.method_8396(null, slot, cue.sound(), net.minecraft.class_3419.field_15248, cue.volume(), cue.pitch() + lane * 0.05F);
		}
	}

	/**
	 * The first matching branch wins, so order sets the cue. A card carrying both POISON and
	 * BURNING sigils gets the POISON cue at the spider branch. A "blaze" or BURNING card reaches
	 * its own branch only after every named mob above it has been ruled out.
	 */
	private static ResolutionCue cueFor(String cardId, BattleTheme theme, boolean playerSide) {
		if ("zombie".equals(cardId) || "husk".equals(cardId) || "drowned".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, zombieAttackSound(cardId), 16, 0.06D, 0.75F, zombieAttackPitch(cardId));
		}
		if ("zombie_villager".equals(cardId) || "zombified_piglin".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, zombieAttackSound(cardId), 16, 0.06D, 0.75F, zombieAttackPitch(cardId));
		}
		if ("creeper".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, net.minecraft.class_3417.field_15192, 12, 0.04D, 0.65F, 0.85F);
		}
		if ("skeleton".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, net.minecraft.class_3417.field_14600, 16, 0.08D, 0.75F, 1.30F);
		}
		if ("stray".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, net.minecraft.class_3417.field_14805, 16, 0.08D, 0.72F, 1.00F);
		}
		if ("pillager".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, net.minecraft.class_3417.field_15187, 16, 0.08D, 0.75F, 1.15F);
		}
		if ("witch".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11249, net.minecraft.class_3417.field_19153, 18, 0.04D, 0.72F, 1.00F);
		}
		// Besides the named spiders, this branch covers any card whose definition has the POISON
		// sigil.
		if ("spider".equals(cardId) || "cave_spider".equals(cardId) || hasSigil(cardId, Sigil.POISON)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11208, net.minecraft.class_3417.field_14657, 18, 0.05D, 0.70F, 1.15F);
		}
		if ("slime".equals(cardId) || "slimelet".equals(cardId) || "magma_cube".equals(cardId) || "magma_cubelet".equals(cardId)) {
			// The smaller slime forms share the larger form's sound but play higher, at 1.45
			// instead of 0.95.
			boolean small = "slimelet".equals(cardId) || "magma_cubelet".equals(cardId);
			return new ResolutionCue(net.minecraft.class_2398.field_11203, net.minecraft.class_3417.field_15095, 14, 0.03D, 0.75F, small ? 1.45F : 0.95F);
		}
		if ("bee".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11208, net.minecraft.class_3417.field_20603, 18, 0.05D, 0.65F, 1.25F);
		}
		if ("bat".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11203, net.minecraft.class_3417.field_14610, 12, 0.03D, 0.50F, 1.25F);
		}
		if ("silverfish".equals(cardId) || "endermite".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, "endermite".equals(cardId) ? net.minecraft.class_3417.field_14582 : net.minecraft.class_3417.field_14593, 14, 0.04D, 0.65F, 1.15F);
		}
		if ("pig".equals(cardId) || "sheep".equals(cardId) || "cow".equals(cardId) || "wolf".equals(cardId) || "frog".equals(cardId) || "rabbit".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, passiveAttackSound(cardId), 12, 0.03D, 0.55F, 1.10F);
		}
		if ("cod".equals(cardId) || "salmon".equals(cardId) || "pufferfish".equals(cardId) || "turtle".equals(cardId) || "guardian".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11202, aquaticAttackSound(cardId), 14, 0.03D, 0.55F, 1.10F);
		}
		if ("camel".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, net.minecraft.class_3417.field_40077, 14, 0.03D, 0.60F, 0.95F);
		}
		if ("ghast".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11240, net.minecraft.class_3417.field_15231, 20, 0.05D, 0.72F, 0.95F);
		}
		if ("fireball_block".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11240, net.minecraft.class_3417.field_14833, 16, 0.04D, 0.70F, 1.40F);
		}
		if ("strider".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11240, net.minecraft.class_3417.field_23204, 14, 0.03D, 0.60F, 1.00F);
		}
		if ("shulker".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11214, net.minecraft.class_3417.field_15000, 14, 0.04D, 0.62F, 1.15F);
		}
		// Any card with the BURNING sigil gets the blaze cue, unless an earlier branch already
		// matched its id.
		if ("blaze".equals(cardId) || hasSigil(cardId, Sigil.BURNING)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11240, net.minecraft.class_3417.field_14970, 20, 0.05D, 0.70F, 1.10F);
		}
		if ("iron_golem".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, net.minecraft.class_3417.field_14649, 20, 0.04D, 0.85F, 0.85F);
		}
		if ("ravager".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, net.minecraft.class_3417.field_15240, 24, 0.05D, 0.90F, 0.80F);
		}
		if ("warden".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_38908, net.minecraft.class_3417.field_38830, 4, 0.0D, 0.80F, 1.00F);
		}
		if ("wither".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11251, net.minecraft.class_3417.field_14588, 20, 0.05D, 0.78F, 0.95F);
		}
		if ("enderman".equals(cardId)) {
			return new ResolutionCue(net.minecraft.class_2398.field_11214, net.minecraft.class_3417.field_14879, 24, 0.08D, 0.60F, 1.15F);
		}
		// Unlisted player cards share one generic cue. Unlisted enemy cards fall back to the arena
		// theme's cue.
		if (playerSide) {
			return new ResolutionCue(net.minecraft.class_2398.field_11205, net.minecraft.class_3417.field_14706, 18, 0.08D, 0.75F, 0.95F);
		}
		return themeCueFor(theme);
	}

	/**
	 * The sound for each zombie-family id. Any id not listed here gets the plain zombie sound.
	 */
	private static net.minecraft.class_3414 zombieAttackSound(String cardId) {
		if ("drowned".equals(cardId)) {
			return net.minecraft.class_3417.field_14571;
		}
		if ("husk".equals(cardId)) {
			return net.minecraft.class_3417.field_15196;
		}
		if ("zombie_villager".equals(cardId)) {
			return net.minecraft.class_3417.field_14728;
		}
		if ("zombified_piglin".equals(cardId)) {
			return net.minecraft.class_3417.field_14710;
		}
		return net.minecraft.class_3417.field_15088;
	}

	/**
	 * The pitch for each zombie-family id, paired with zombieAttackSound. Any id not listed here
	 * gets 1.05.
	 */
	private static float zombieAttackPitch(String cardId) {
		if ("drowned".equals(cardId)) {
			return 0.95F;
		}
		if ("husk".equals(cardId)) {
			return 0.85F;
		}
		if ("zombie_villager".equals(cardId)) {
			return 1.00F;
		}
		if ("zombified_piglin".equals(cardId)) {
			return 0.90F;
		}
		return 1.05F;
	}

	/**
	 * The default arm is reached only for an id outside the passive list checked in cueFor.
	 */
	private static net.minecraft.class_3414 passiveAttackSound(String cardId) {
		return switch (cardId) {
			case "pig" -> net.minecraft.class_3417.field_14750;
			case "sheep" -> net.minecraft.class_3417.field_14730;
			case "cow" -> net.minecraft.class_3417.field_14597;
			case "wolf" -> net.minecraft.class_3417.field_14575;
			case "frog" -> net.minecraft.class_3417.field_37316;
			case "rabbit" -> net.minecraft.class_3417.field_15164;
			default -> net.minecraft.class_3417.field_14706;
		};
	}

	/**
	 * "cod" and "salmon" take the default sound.
	 */
	private static net.minecraft.class_3414 aquaticAttackSound(String cardId) {
		return switch (cardId) {
			case "pufferfish" -> net.minecraft.class_3417.field_14848;
			case "turtle" -> net.minecraft.class_3417.field_15183;
			case "guardian" -> net.minecraft.class_3417.field_14880;
			default -> net.minecraft.class_3417.field_14737;
		};
	}

	/**
	 * An id missing from BuiltinCards counts as having no sigil, so this never throws for unknown
	 * ids.
	 */
	private static boolean hasSigil(String cardId, Sigil sigil) {
		return BuiltinCards.find(cardId).map(card -> card.sigils().contains(sigil)).orElse(false);
	}

	/**
	 * Lists the card ids that attack at range rather than in melee.
	 */
	private static boolean hasProjectileAttackStyle(String cardId) {
		return "skeleton".equals(cardId) || "stray".equals(cardId) || "pillager".equals(cardId)
				|| "witch".equals(cardId) || "guardian".equals(cardId) || "ghast".equals(cardId)
				|| "wither".equals(cardId) || "ender_dragon".equals(cardId) || "shulker".equals(cardId);
	}

	/**
	 * Returns fallback for any id not listed. The BURNING check comes before the aquatic check, so
	 * a BURNING "guardian" gets the fire trail.
	 */
	private static net.minecraft.class_2394 attackTrailParticle(String cardId, net.minecraft.class_2394 fallback) {
		if ("skeleton".equals(cardId) || "stray".equals(cardId) || "pillager".equals(cardId)) {
			return net.minecraft.class_2398.field_11205;
		}
		if ("witch".equals(cardId)) {
			return net.minecraft.class_2398.field_11249;
		}
		if ("blaze".equals(cardId) || hasSigil(cardId, Sigil.BURNING)) {
			return net.minecraft.class_2398.field_11240;
		}
		if ("guardian".equals(cardId) || "cod".equals(cardId) || "salmon".equals(cardId) || "pufferfish".equals(cardId) || "turtle".equals(cardId)) {
			return net.minecraft.class_2398.field_11202;
		}
		if ("bat".equals(cardId) || "bee".equals(cardId)) {
			return net.minecraft.class_2398.field_11203;
		}
		if ("shulker".equals(cardId)) {
			return net.minecraft.class_2398.field_11214;
		}
		if ("wither".equals(cardId)) {
			return net.minecraft.class_2398.field_11251;
		}
		if ("ender_dragon".equals(cardId)) {
			return net.minecraft.class_2398.field_11216;
		}
		if ("enderman".equals(cardId)) {
			return net.minecraft.class_2398.field_11214;
		}
		return fallback;
	}

	/**
	 * Keeps the theme's particle but swaps in a fixed quiet sound with 5 particles, volume 0.28
	 * and pitch 1.50.
	 */
	private static ResolutionCue emptyCueFor(BattleTheme theme) {
		ResolutionCue themeCue = themeCueFor(theme);
		return new ResolutionCue(themeCue.particle(), net.minecraft.class_3417.field_15204.comp_349(), 5, 0.01D, 0.28F, 1.50F);
	}

	/**
	 * There is no default arm, so this switch expression must list every BattleTheme. A null theme
	 * throws.
	 */
	private static ResolutionCue themeCueFor(BattleTheme theme) {
		return switch (theme) {
			case OCEAN_RUINS -> new ResolutionCue(net.minecraft.class_2398.field_11202, net.minecraft.class_3417.field_14980, 12, 0.02D, 0.55F, 1.15F);
			case VILLAGE_RAID -> new ResolutionCue(net.minecraft.class_2398.field_11205, net.minecraft.class_3417.field_17266.comp_349(), 8, 0.03D, 0.45F, 1.35F);
			case DESERT_TEMPLE -> new ResolutionCue(net.minecraft.class_2398.field_11203, net.minecraft.class_3417.field_15221, 10, 0.01D, 0.45F, 0.85F);
			case SWAMP -> new ResolutionCue(net.minecraft.class_2398.field_11203, net.minecraft.class_3417.field_15095, 12, 0.02D, 0.55F, 0.90F);
			case NETHER_FORTRESS -> new ResolutionCue(net.minecraft.class_2398.field_11240, net.minecraft.class_3417.field_14991, 16, 0.03D, 0.55F, 1.10F);
			case ANCIENT_CITY -> new ResolutionCue(net.minecraft.class_2398.field_38002, net.minecraft.class_3417.field_38060, 10, 0.01D, 0.50F, 1.20F);
			case CAVE -> new ResolutionCue(net.minecraft.class_2398.field_11251, net.minecraft.class_3417.field_14658, 8, 0.01D, 0.45F, 0.90F);
			case CRYPT -> new ResolutionCue(net.minecraft.class_2398.field_11251, net.minecraft.class_3417.field_15200, 10, 0.01D, 0.45F, 1.05F);
			case END -> new ResolutionCue(net.minecraft.class_2398.field_11214, net.minecraft.class_3417.field_14696, 16, 0.06D, 0.45F, 1.10F);
			case PLAINS -> new ResolutionCue(net.minecraft.class_2398.field_11211, net.minecraft.class_3417.field_15204.comp_349(), 8, 0.01D, 0.35F, 1.50F);
		};
	}

	private static boolean tryPlayDroppedCard(MinecraftServer server, Arena arena, net.minecraft.class_1542 entity, int lane) {
		net.minecraft.class_1799 stack = entity.method_6983();
		Optional<CardDefinition> card = CardStackData.getCard(stack);
		if (card.isEmpty()) {
			return false;
		}
		CardDefinition definition = card.get();
		// Cards that cannot enter the board are used directly as items instead of being placed in
		// a lane.
		if (!definition.canEnterBoard()) {
			CardUseResult itemResult = InfiniteCardServices.BATTLES.usePhysicalItem(arena.owner(), definition, Owner.PLAYER, lane);
			// On failure the dropped stack is left untouched, so the player can pick it up again.
			if (!itemResult.success()) {
				notifyOwner(server, arena, itemResult.message());
				return false;
			}
			// Exactly one card is consumed, and only after the use succeeded. An emptied stack
			// removes the item entity. Otherwise the shrunk stack is written back to it.
			stack.method_7934(1);
			if (stack.method_7960()) {
				entity.method_31472();
			} else {
				entity.method_6979(stack);
			}
			notifyOwner(server, arena, itemResult.message());
			net.minecraft.class_3218 world = findWorld(server, arena.worldKey());
			// If the arena's world cannot be found, the card is still consumed and this returns
			// true. Only the visual sync is skipped.
			if (world != null) {
				syncArena(world, arena);
			}
			return true;
		}
		// The stack is reduced only after the play succeeds, mirroring the item path above.
		PlayCardResult result = playCardFromWorld(arena.owner(), definition, lane);
		if (!result.success()) {
			notifyOwner(server, arena, result.message());
			return false;
		}
		stack.method_7934(1);
		if (stack.method_7960()) {
			entity.method_31472();
		} else {
			entity.method_6979(stack);
		}
		notifyOwner(server, arena, "Placed " + definition.id() + " into lane " + lane + " from dropped card.");
		net.minecraft.class_3218 world = findWorld(server, arena.worldKey());
		if (world != null) {
			syncArena(world, arena);
		}
		return true;
	}

	// Adds the card to the hand temporarily and plays it; the card is taken back out if the play fails.
	private static PlayCardResult playCardFromWorld(UUID playerId, CardDefinition card, int lane) {
		return InfiniteCardServices.BATTLES.getBattle(playerId)
				.map(battle -> {
					battle.playerHand().add(card);
					// The card was just appended, so it sits at the last index. For example, a
					// hand of 3 cards puts it at index 3.
					int handIndex = battle.playerHand().size() - 1;
					PlayCardResult result = InfiniteCardServices.BATTLES.playCard(playerId, handIndex, lane);
					if (!result.success()) {
						battle.playerHand().remove(handIndex);
					}
					return result;
				})
				.orElseGet(() -> PlayCardResult.failure("No active battle for arena owner."));
	}

	private static void buildArena(net.minecraft.class_3218 world, Arena arena) {
		net.minecraft.class_2338 origin = arena.origin();
		ArenaPalette palette = paletteFor(arena.theme());
		// Boss arenas extend four rows further back. The normal floor spans z -6..4, which is 11
		// rows, and the boss floor spans z -10..4, which is 15 rows. Both are 11 wide, x -5..5.
		int backZ = arena.bossArena() ? -10 : -6;
		for (int x = -5; x <= 5; x++) {
			for (int z = backZ; z <= 4; z++) {
				// Each column is cleared before its floor block is placed, so nothing is left
				// standing on the new floor.
				clearArenaColumn(world, arena, origin.method_10069(x, 0, z));
				setArenaBlock(world, arena, origin.method_10069(x, 0, z), palette.floor());
			}
		}
		// Later writes overwrite earlier ones: the border replaces edge floor blocks, the accents
		// replace the four corners and (0, -2), and the lane slots are placed last of all.
		for (int x = -5; x <= 5; x++) {
			setArenaBlock(world, arena, origin.method_10069(x, 0, 4), palette.border());
			setArenaBlock(world, arena, origin.method_10069(x, 0, backZ), palette.border());
		}
		for (int z = backZ; z <= 4; z++) {
			setArenaBlock(world, arena, origin.method_10069(-5, 0, z), palette.border());
			setArenaBlock(world, arena, origin.method_10069(5, 0, z), palette.border());
		}
		for (net.minecraft.class_2338 pos : List.of(
				origin.method_10069(-5, 0, backZ),
				origin.method_10069(5, 0, backZ),
				origin.method_10069(-5, 0, 4),
				origin.method_10069(5, 0, 4),
				origin.method_10069(0, 0, -2))) {
			setArenaBlock(world, arena, pos, palette.accent());
		}
		if (arena.bossArena()) {
			// The boss-only strip at z -8 lies inside the extended boss floor.
			for (int x = -2; x <= 2; x++) {
				setArenaBlock(world, arena, origin.method_10069(x, 0, -8), net.minecraft.class_2246.field_10092.method_9564());
			}
		}
		buildArenaBarriers(world, arena);
		for (int lane = 0; lane < 4; lane++) {
			setArenaBlock(world, arena, arena.playerSlot(lane), net.minecraft.class_2246.field_10157.method_9564());
			setArenaBlock(world, arena, arena.enemySlot(lane), net.minecraft.class_2246.field_10272.method_9564());
			setArenaBlock(world, arena, arena.incomingSlot(lane), net.minecraft.class_2246.field_10227.method_9564());
			setArenaBlock(world, arena, arena.playerSlot(lane).method_10084(), net.minecraft.class_2246.field_10040.method_9564());
			setArenaBlock(world, arena, arena.enemySlot(lane).method_10084(), net.minecraft.class_2246.field_10536.method_9564());
			setArenaBlock(world, arena, arena.incomingSlot(lane).method_10084(), net.minecraft.class_2246.field_9977.method_9564());
		}
		buildCardBarrels(world, arena);
	}

	private static void buildArenaBarriers(net.minecraft.class_3218 world, Arena arena) {
		net.minecraft.class_2338 origin = arena.origin();
		net.minecraft.class_2680 barrier = net.minecraft.class_2246.field_10499.method_9564();
		// Barrier walls sit one block outside the floor on every side and are three blocks high, y
		// 1..3. The end walls run x -6..6 and so also fill the corners, which lets the side walls
		// stop at the floor's z range.
		int backZ = arena.bossArena() ? -11 : -7;
		int minZ = arena.bossArena() ? -10 : -6;
		for (int y = 1; y <= 3; y++) {
			for (int x = -6; x <= 6; x++) {
				setArenaBlock(world, arena, origin.method_10069(x, y, backZ), barrier);
				setArenaBlock(world, arena, origin.method_10069(x, y, 5), barrier);
			}
			for (int z = minZ; z <= 4; z++) {
				setArenaBlock(world, arena, origin.method_10069(-6, y, z), barrier);
				setArenaBlock(world, arena, origin.method_10069(6, y, z), barrier);
			}
		}
	}

	private static void clearArenaColumn(net.minecraft.class_3218 world, Arena arena, net.minecraft.class_2338 floorPos) {
		// Clears five blocks above the floor block, y 1..5. That covers the three barrier rows and
		// the markers placed one block above each slot.
		for (int y = 1; y <= 5; y++) {
			setArenaBlock(world, arena, floorPos.method_10086(y), net.minecraft.class_2246.field_10124.method_9564());
		}
	}

	/**
	 * Block states for one arena theme: the main floor, the edge ring, and the corner and centre
	 * accents.
	 */
	private record ArenaPalette(net.minecraft.class_2680 floor, net.minecraft.class_2680 border, net.minecraft.class_2680 accent) {
	}

	/**
	 * All values needed to play one lane's particle burst and sound. The final pitch may be raised
	 * per lane.
	 */
	private record ResolutionCue(net.minecraft.class_2394 particle, net.minecraft.class_3414 sound, int particleCount, double particleSpeed, float volume, float pitch) {
	}

}
