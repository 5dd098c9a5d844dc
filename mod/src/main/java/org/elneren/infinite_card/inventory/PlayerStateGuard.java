package org.elneren.infinite_card.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3222;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.adventure.RunState;
import org.elneren.infinite_card.adventure.RunStatus;
import org.elneren.infinite_card.battle.BattleOutcome;

/**
 * While a run or an ongoing battle is active, every server tick refills the player and moves every
 * unlocked item into a per-player stash. The stash comes back once guarding ends or the player
 * disconnects. A saved copy of each stash outlives a server restart.
 */
public final class PlayerStateGuard {
	private static final Map<UUID, List<class_1799>> STASHED_ITEMS = new HashMap<>();
	private static final String STASH_ITEMS_KEY = "items";
	private static final String STASH_SLOT_KEY = "slot";
	private static final String STASH_STACK_KEY = "stack";
	/**
	 * Rewritten whenever items move into a stash and removed when it is restored.
	 */
	private static Map<UUID, class_2487> savedStashes = new HashMap<>();
	private static Runnable stashDirty = () -> {};

	private PlayerStateGuard() {
	}

	public static void register() {
		ServerTickEvents.END_SERVER_TICK.register(server -> server.method_3760().method_14571().forEach(PlayerStateGuard::enforceNow));
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> restoreInventory(handler.field_14140));
	}

	/**
	 * Replaces the saved stash map with one the caller owns. Every change to it is followed by the
	 * callback so the owner can persist it. A null map or callback becomes an empty map or no-op.
	 */
	public static void useStashBacking(Map<UUID, class_2487> stashes, Runnable dirtyCallback) {
		savedStashes = stashes == null ? new HashMap<>() : stashes;
		stashDirty = dirtyCallback == null ? () -> {} : dirtyCallback;
	}

	/**
	 * Runs for every player each tick. Restore does nothing unless a stash exists.
	 */
	public static void enforceNow(class_3222 player) {
		if (!isGuarding(player)) {
			restoreInventory(player);
			return;
		}
		refillSurvivalState(player);
		quarantineForeignItems(player);
	}

	public static boolean isGuarding(class_3222 player) {
		boolean activeRun = InfiniteCardServices.RUNS.getRun(player.method_5667())
				.map(PlayerStateGuard::isActiveRun)
				.orElse(false);
		boolean activeBattle = InfiniteCardServices.BATTLES.getBattle(player.method_5667())
				.map(battle -> battle.outcome() == BattleOutcome.ONGOING)
				.orElse(false);
		return activeRun || activeBattle;
	}

	/**
	 * Any status not listed here counts as no active run.
	 */
	private static boolean isActiveRun(RunState run) {
		return run.status() == RunStatus.MAP
				|| run.status() == RunStatus.SHOP
				|| run.status() == RunStatus.REST
				|| run.status() == RunStatus.EVENT
				|| run.status() == RunStatus.IN_BATTLE
				|| run.status() == RunStatus.REWARD
				|| run.status() == RunStatus.COLLECTION_REWARD
				|| run.status() == RunStatus.COLLECTION_SEAL;
	}

	private static void refillSurvivalState(class_3222 player) {
		float maxHealth = player.method_6063();
		if (player.method_6032() < maxHealth) {
			player.method_6033(maxHealth);
		}
		player.method_7344().method_7580(20);
		player.method_7344().method_7581(20.0F);
	}

	private static void quarantineForeignItems(class_3222 player) {
		// The stash has one entry per inventory slot, plus any overflow entries appended after them.
		// It is created on the first guarded tick, from
		// the saved copy if there is one, and kept until restore.
		List<class_1799> stash = STASHED_ITEMS.computeIfAbsent(player.method_5667(), ignored -> readStash(player, savedStashes.get(player.method_5667())));
		boolean moved = false;
		for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
			class_1799 stack = player.method_31548().method_5438(slot);
			if (stack.method_7960() || isAllowedInfiniteCardItem(stack)) {
				continue;
			}
			// The stack is copied into the stash before its slot is cleared.
			addToStash(stash, slot, stack);
			player.method_31548().method_5447(slot, class_1799.field_8037);
			moved = true;
		}
		if (moved) {
			saveStash(player.method_5667(), stash);
		}
		player.method_31548().method_5431();
	}

	private static boolean isAllowedInfiniteCardItem(class_1799 stack) {
		return InventoryItemLock.isLocked(stack);
	}

	private static List<class_1799> emptyInventory(class_3222 player) {
		List<class_1799> items = new ArrayList<>(player.method_31548().method_5439());
		for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
			items.add(class_1799.field_8037);
		}
		return items;
	}

	/**
	 * A null saved copy gives an empty stash. Each saved stack goes back through addToStash, so a
	 * slot outside the current inventory is placed like any other overflow.
	 */
	private static List<class_1799> readStash(class_3222 player, class_2487 saved) {
		List<class_1799> stash = emptyInventory(player);
		if (saved == null) {
			return stash;
		}
		// 10 is the NBT compound tag type, so only compound entries are read from the list.
		class_2499 items = saved.method_10554(STASH_ITEMS_KEY, 10);
		for (int index = 0; index < items.size(); index++) {
			class_2487 item = items.method_10602(index);
			addToStash(stash, item.method_10550(STASH_SLOT_KEY), class_1799.method_7915(item.method_10562(STASH_STACK_KEY)));
		}
		return stash;
	}

	private static void saveStash(UUID playerId, List<class_1799> stash) {
		class_2499 items = new class_2499();
		for (int slot = 0; slot < stash.size(); slot++) {
			if (stash.get(slot).method_7960()) {
				continue;
			}
			class_2487 item = new class_2487();
			item.method_10569(STASH_SLOT_KEY, slot);
			item.method_10566(STASH_STACK_KEY, stash.get(slot).method_7953(new class_2487()));
			items.add(item);
		}
		class_2487 saved = new class_2487();
		saved.method_10566(STASH_ITEMS_KEY, items);
		savedStashes.put(playerId, saved);
		stashDirty.run();
	}

	/**
	 * Placement order is the original slot, then merging into any matching stack, then the first
	 * empty slot, then a new entry appended at the end.
	 */
	private static void addToStash(List<class_1799> stash, int preferredSlot, class_1799 stack) {
		class_1799 remaining = stack.method_7972();
		remaining = mergeIntoSlot(stash, preferredSlot, remaining);
		for (int slot = 0; slot < stash.size() && !remaining.method_7960(); slot++) {
			remaining = mergeIntoSlot(stash, slot, remaining);
		}
		for (int slot = 0; slot < stash.size() && !remaining.method_7960(); slot++) {
			if (stash.get(slot).method_7960()) {
				stash.set(slot, remaining.method_7972());
				remaining.method_7939(0);
			}
		}
		if (!remaining.method_7960()) {
			stash.add(remaining.method_7972());
		}
	}

	private static class_1799 mergeIntoSlot(List<class_1799> stash, int slot, class_1799 stack) {
		if (stack.method_7960() || slot < 0 || slot >= stash.size()) {
			return stack;
		}
		class_1799 existing = stash.get(slot);
		if (existing.method_7960()) {
			stash.set(slot, stack.method_7972());
			stack.method_7939(0);
			return stack;
		}
		if (!class_1799.method_31577(existing, stack)) {
			return stack;
		}
		// Example: moving 10 onto 60 of a 64-max stack moves 4 and leaves 6.
		int move = Math.min(stack.method_7947(), existing.method_7914() - existing.method_7947());
		if (move <= 0) {
			return stack;
		}
		existing.method_7933(move);
		stack.method_7934(move);
		return stack;
	}

	private static void restoreInventory(class_3222 player) {
		// Removing the stash first means it is restored only once. After a restart only the saved
		// copy exists, and it is restored instead.
		List<class_1799> stash = STASHED_ITEMS.remove(player.method_5667());
		class_2487 saved = savedStashes.remove(player.method_5667());
		if (saved != null) {
			stashDirty.run();
		}
		if (stash == null && saved != null) {
			stash = readStash(player, saved);
		}
		if (stash == null) {
			return;
		}
		for (int slot = 0; slot < stash.size(); slot++) {
			class_1799 stashed = stash.get(slot);
			if (stashed.method_7960()) {
				continue;
			}
			if (slot < player.method_31548().method_5439() && player.method_31548().method_5438(slot).method_7960()) {
				player.method_31548().method_5447(slot, stashed.method_7972());
			} else {
				// The slot is occupied, so the item goes anywhere in the inventory. Whatever
				// remains is dropped at the player.
				class_1799 overflow = stashed.method_7972();
				if (!player.method_31548().method_7394(overflow) && !overflow.method_7960()) {
					player.method_7328(overflow, false);
				}
			}
		}
		player.method_31548().method_5431();
	}
}
