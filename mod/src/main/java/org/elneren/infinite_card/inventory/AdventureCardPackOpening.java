/*
 * Shows an adventure card pack as a 27-slot chest screen whose items can be clicked but never
 * taken. A sealed pack shows open and cancel buttons; opening plays a short animation, then
 * face-down result cards are revealed one by one and one revealed card is chosen. Both entry
 * points build the same PackScreenHandler, one from a held stack and one from a warehouse pack
 * turned into a stack. The handler reads and writes all pack state on that stack through
 * AdventureCardPackData and redraws the whole grid with render after each change. Choosing a card
 * marks the pack claimed and starts wax seal placement, while closing an unclaimed warehouse pack
 * writes it back to the warehouse.
 */
package org.elneren.infinite_card.inventory;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.ModItems;
import org.elneren.infinite_card.audio.AdventureCardPackSounds;
import org.elneren.infinite_card.card.CardStackData;
import org.elneren.infinite_card.card.WarehouseCardPack;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.message.MessageBar;
import org.elneren.infinite_card.network.InfiniteCardNetworking;

public final class AdventureCardPackOpening {
	/**
	 * Boolean tag put on each card stack drawn in the results grid, marking it as a view of a pack
	 * card.
	 */
	public static final String PACK_CARD_VIEW_KEY = "InfiniteCardPackCardView";

	private static final int ROWS = 3;
	private static final int SIZE = ROWS * 9;
	/**
	 * Confirm, pack and cancel sit in the middle row (slots 9 to 17) at columns 2, 4 and 6.
	 */
	private static final int CONFIRM_SLOT = 11;
	private static final int CANCEL_SLOT = 15;
	private static final int PACK_SLOT = 13;
	/**
	 * The handler counts one tick per content update, so the frame formulas in renderAnimation
	 * cycle several times within these 36 ticks.
	 */
	private static final int ANIMATION_TICKS = 36;

	private AdventureCardPackOpening() {
	}

	public static void open(class_3222 player, class_1799 packStack) {
		if (packStack.method_7960() || !packStack.method_31574(ModItems.ADVENTURE_CARD_PACK)) {
			return;
		}
		InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
		AdventureCardPackData.refreshPresentation(packStack, language);
		// The handler keeps this exact stack, so reveal and claim changes are written straight
		// into it; a null warehouse id marks a held pack.
		player.method_17355(new class_747(
				(syncId, playerInventory, ignored) -> new PackScreenHandler(syncId, playerInventory, packStack, null),
				class_2561.method_43470(InfiniteCardTexts.t(language, "pack.gui.title"))
		));
		// A pack opened earlier lands directly on its result cards, so the results sound plays
		// again.
		if ("results".equals(AdventureCardPackData.state(packStack))) {
			AdventureCardPackSounds.reopenResults(player);
		}
	}

	public static void openWarehousePack(class_3222 player, WarehouseCardPack pack) {
		if (pack == null) {
			return;
		}
		InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
		// This stack lives only in the handler, so its changes reach the warehouse only through
		// the close handler or the seal placement call.
		class_1799 packStack = AdventureCardPackData.stackFromWarehousePack(pack, language);
		player.method_17355(new class_747(
				(syncId, playerInventory, ignored) -> new PackScreenHandler(syncId, playerInventory, packStack, pack.id()),
				class_2561.method_43470(InfiniteCardTexts.t(language, "pack.gui.title"))
		));
		if ("results".equals(AdventureCardPackData.state(packStack))) {
			AdventureCardPackSounds.reopenResults(player);
		}
	}

	private static final class PackScreenHandler extends class_1703 {
		/**
		 * Holds display items only; render clears and refills it on every change.
		 */
		private final class_1277 inventory = new class_1277(SIZE);
		private final class_1661 playerInventory;
		private final class_1799 packStack;
		private final UUID warehousePackId;
		/**
		 * Counts updates since confirm; while playingAnimation is true, clicks are ignored.
		 */
		private int animationTicks;
		private boolean playingAnimation;
		/**
		 * Set once a card is chosen so that closing does not write the pack back.
		 */
		private boolean claimed;

		private PackScreenHandler(int syncId, class_1661 playerInventory, class_1799 packStack, UUID warehousePackId) {
			super(class_3917.field_17326, syncId);
			this.playerInventory = playerInventory;
			this.packStack = packStack;
			this.warehousePackId = warehousePackId;
			inventory.method_5435(playerInventory.field_7546);
			for (int row = 0; row < ROWS; row++) {
				for (int column = 0; column < 9; column++) {
					// Display slot index is column + row * 9, 18 pixels apart; slot 13 is row 1,
					// column 4, at x 80, y 36.
					method_7621(new ReadOnlySlot(inventory, column + row * 9, 8 + column * 18, 18 + row * 18));
				}
			}
			// Player rows use inventory indices 9 to 35 starting at y 85 (54 + 31); the hotbar
			// uses indices 0 to 8 at y 143.
			int playerInventoryY = 3 * 18 + 31;
			for (int row = 0; row < 3; row++) {
				for (int column = 0; column < 9; column++) {
					method_7621(new LockedPlayerSlot(playerInventory, column + row * 9 + 9, 8 + column * 18, playerInventoryY + row * 18));
				}
			}
			int hotbarY = 3 * 18 + 89;
			for (int column = 0; column < 9; column++) {
				method_7621(new LockedPlayerSlot(playerInventory, column, 8 + column * 18, hotbarY));
			}
			// The first render shows confirmation, results or the claimed marker, depending on the
			// state stored on the pack.
			render();
		}

		@Override
		public boolean method_7597(class_1657 player) {
			return !packStack.method_7960();
		}

		@Override
		public void method_7623() {
			// Each update advances one tick and redraws; at tick 36 the flag clears and the second
			// render switches to the results grid.
			if (playingAnimation) {
				animationTicks++;
				AdventureCardPackSounds.animationTick(serverPlayer(), animationTicks);
				render();
				if (animationTicks >= ANIMATION_TICKS) {
					playingAnimation = false;
					render();
				}
			}
			super.method_7623();
		}

		@Override
		public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
			// Only server-side clicks on the 27 display slots go on; player inventory slots (index
			// 27 and up) and negative indices are ignored.
			if (!(player instanceof class_3222 serverPlayer) || slotIndex < 0 || slotIndex >= SIZE) {
				return;
			}
			// Only plain left or right pickup clicks count; shift, swap, drag and other actions
			// are dropped.
			if (actionType != class_1713.field_7790 || (button != 0 && button != 1)) {
				return;
			}
			if (playingAnimation) {
				return;
			}
			// Any state other than sealed or results, such as claimed, takes no action.
			String state = AdventureCardPackData.state(packStack);
			if ("sealed".equals(state)) {
				handleConfirmClick(serverPlayer, slotIndex);
			} else if ("results".equals(state)) {
				handleResultClick(serverPlayer, slotIndex);
			}
		}

		@Override
		public class_1799 method_7601(class_1657 player, int slot) {
			// Shift-click transfer returns an empty stack, so nothing moves between sections.
			return class_1799.field_8037;
		}

		@Override
		public void method_7595(class_1657 player) {
			super.method_7595(player);
			// An unclaimed warehouse pack is saved with its current tag, so revealed cards and
			// stored results survive reopening.
			if (!claimed && warehousePackId != null && player instanceof class_3222 serverPlayer) {
				InfiniteCardServices.WAREHOUSE.updateCardPack(
						serverPlayer.method_5667(),
						new WarehouseCardPack(warehousePackId, packStack.method_7948())
				);
			}
			inventory.method_5432(player);
		}

		private void handleConfirmClick(class_3222 player, int slotIndex) {
			// Cancel closes without changing the pack's state.
			if (slotIndex == CANCEL_SLOT) {
				AdventureCardPackSounds.cancel(player);
				player.method_7346();
				return;
			}
			if (slotIndex != CONFIRM_SLOT) {
				return;
			}
			// Results are ensured before the animation starts, so they exist when the final frame
			// switches to the results grid.
			AdventureCardPackData.ensureResults(packStack, player);
			AdventureCardPackSounds.confirmOpen(player);
			playingAnimation = true;
			animationTicks = 0;
			MessageBar.rewardPlain(player, InfiniteCardTexts.t(language(), "pack.message.locked"));
			render();
		}

		private void handleResultClick(class_3222 player, int slotIndex) {
			// Uses the same layout as renderResults; a slot outside that layout gives -1.
			int resultIndex = resultIndexForSlot(slotIndex);
			if (resultIndex < 0) {
				return;
			}
			java.util.List<AdventureCardPackData.PackCard> results = AdventureCardPackData.results(packStack);
			// Covers an empty layout slot, e.g. slot 15 when only two results exist.
			if (resultIndex >= results.size()) {
				return;
			}
			AdventureCardPackData.PackCard result = results.get(resultIndex);
			// The first click on a face-down card only reveals it; clicking a revealed card counts
			// as a choice only once every card is face up.
			if (!result.revealed()) {
				AdventureCardPackSounds.reveal(player, result.finish());
				AdventureCardPackData.setRevealed(packStack, resultIndex, true);
				render();
				return;
			}
			if (!AdventureCardPackData.allRevealed(packStack)) {
				AdventureCardPackSounds.revealRequired(player);
				MessageBar.rewardPlain(player, InfiniteCardTexts.t(language(), "pack.message.reveal_all"));
				return;
			}
			// Claimed is set before the screen closes, so the close handler does not write the
			// warehouse pack back. Only a held pack is reduced by one, after the seal draft has
			// copied it.
			AdventureCardPackData.setClaimed(packStack);
			claimed = true;
			AdventureCardPackSounds.selected(player);
			player.method_7346();
			InfiniteCardNetworking.openPackWaxSealPlacement(player, packStack, result, warehousePackId);
			if (warehousePackId == null) {
				packStack.method_7934(1);
			}
		}

		private void render() {
			clearInventory();
			String state = AdventureCardPackData.state(packStack);
			// The animation is checked before the stored state because the state already reads
			// results while it plays.
			if (playingAnimation) {
				renderAnimation();
			} else if ("results".equals(state)) {
				renderResults();
			} else if ("claimed".equals(state)) {
				inventory.method_5447(PACK_SLOT, named(class_1802.field_8077.method_7854(), "pack.gui.claimed", class_124.field_1061));
			} else {
				renderConfirmation();
			}
			inventory.method_5431();
		}

		private void renderConfirmation() {
			// A one-item copy so the display neither shows the real count nor shares the real
			// stack.
			inventory.method_5447(PACK_SLOT, named(packStack.method_46651(1), "pack.gui.confirm.pack", class_124.field_1065));
			inventory.method_5447(CONFIRM_SLOT, named(class_1802.field_19057.method_7854(), "pack.gui.confirm.open", class_124.field_1060));
			inventory.method_5447(CANCEL_SLOT, named(class_1802.field_19058.method_7854(), "pack.gui.confirm.cancel", class_124.field_1061));
		}

		private void renderAnimation() {
			// The frame changes every 4 ticks across 5 items: ticks 0 to 3 show the first, 16 to
			// 19 the pack itself, repeating every 20 ticks.
			class_1799 glow = switch (animationTicks / 4 % 5) {
				case 0 -> class_1802.field_8407.method_7854();
				case 1 -> class_1802.field_8895.method_7854();
				case 2 -> class_1802.field_8687.method_7854();
				case 3 -> class_1802.field_8695.method_7854();
				default -> ModItems.ADVENTURE_CARD_PACK.method_7854();
			};
			inventory.method_5447(PACK_SLOT, named(glow, "pack.gui.opening", class_124.field_1075));
			// The pulse moves every 3 ticks over slots 10 to 16; at tick 20 it is 10 + 6 = 16, and
			// earlier pulses vanish because render clears first.
			int pulseSlot = 10 + (animationTicks / 3 % 7);
			inventory.method_5447(pulseSlot, named(class_1802.field_8196.method_7854(), "pack.gui.opening", class_124.field_1075));
		}

		private void renderResults() {
			java.util.List<AdventureCardPackData.PackCard> results = AdventureCardPackData.results(packStack);
			// Results beyond the layout's slot count are not drawn.
			int[] slots = resultSlots(results.size());
			boolean allRevealed = AdventureCardPackData.allRevealed(packStack);
			for (int i = 0; i < results.size() && i < slots.length; i++) {
				AdventureCardPackData.PackCard result = results.get(i);
				class_1799 stack = result.revealed()
						? CardStackData.createStack(result.card(), 1, language(), result.finish())
						: faceDownCard(i);
				// The choose lore appears only when all cards are face up, matching the click
				// rule.
				if (result.revealed() && allRevealed) {
					AdventureInventoryManager.setLore(stack, InfiniteCardTexts.t(language(), "pack.gui.card.choose_lore"));
				}
				stack.method_7948().method_10556(PACK_CARD_VIEW_KEY, true);
				inventory.method_5447(slots[i], stack);
			}
			// Three or fewer results put the hint at slot 22 (bottom row centre), more put it at
			// slot 4 (top row centre).
			int hintSlot = results.size() <= 3 ? 22 : 4;
			inventory.method_5447(hintSlot, named(
					class_1802.field_8529.method_7854(),
					allRevealed ? "pack.gui.select_hint" : "pack.gui.reveal_hint",
					allRevealed ? class_124.field_1065 : class_124.field_1080));
		}

		private class_1799 faceDownCard(int index) {
			class_1799 stack = new class_1799(ModItems.ADVENTURE_CARD_PACK);
			// Card backs are numbered from 1.
			stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language(), "pack.gui.card_back", index + 1))
					.method_27692(class_124.field_1062)
					.method_27694(style -> style.method_10978(false)));
			AdventureInventoryManager.setLore(stack, InfiniteCardTexts.t(language(), "pack.gui.card_back_lore"));
			stack.method_7948().method_10556(PACK_CARD_VIEW_KEY, true);
			return stack;
		}

		private int resultIndexForSlot(int slot) {
			int[] slots = resultSlots(AdventureCardPackData.results(packStack).size());
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] == slot) {
					return i;
				}
			}
			return -1;
		}

		private int[] resultSlots(int count) {
			// Four or more results use slots 10, 12, 14 and 16; fewer, including zero, use 11, 13
			// and 15, the positions of confirm, pack and cancel.
			return count > 3 ? new int[]{10, 12, 14, 16} : new int[]{11, 13, 15};
		}

		private void clearInventory() {
			for (int i = 0; i < SIZE; i++) {
				inventory.method_5447(i, class_1799.field_8037);
			}
		}

		/**
		 * Changes the given stack in place and returns it, with italics turned off.
		 */
		private class_1799 named(class_1799 stack, String key, class_124 color) {
			stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language(), key))
					.method_27692(color)
					.method_27694(style -> style.method_10978(false)));
			return stack;
		}

		private InfiniteCardLanguage language() {
			// Looked up on each call, so a language change shows on the next render.
			return InfiniteCardServices.LANGUAGES.language(playerInventory.field_7546.method_5667());
		}

		private class_3222 serverPlayer() {
			// The cast relies on the handler being built only by open or openWarehousePack for a
			// server player.
			return (class_3222) playerInventory.field_7546;
		}
	}

	/**
	 * Refuses both insert and take, adding to the click filter in method_7593.
	 */
	private static class ReadOnlySlot extends class_1735 {
		private ReadOnlySlot(class_1263 inventory, int index, int x, int y) {
			super(inventory, index, x, y);
		}

		@Override
		public boolean method_7680(class_1799 stack) {
			return false;
		}

		@Override
		public boolean method_7674(class_1657 playerEntity) {
			return false;
		}
	}

	/**
	 * Player inventory slots get the same read-only behaviour.
	 */
	private static final class LockedPlayerSlot extends ReadOnlySlot {
		private LockedPlayerSlot(class_1263 inventory, int index, int x, int y) {
			super(inventory, index, x, y);
		}
	}
}
