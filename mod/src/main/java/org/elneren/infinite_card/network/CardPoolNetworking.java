/*
 * Builds a read-only chest menu that shows one of three card pools. During an active run it shows
 * the run's deck, and during an ongoing battle the deck, hand and discard. Otherwise it shows the
 * player's warehouse of stored cards, sealed cards and card packs. openFor picks the view, turns
 * it into stacks, puts them in a ReadOnlyCardPoolInventory and opens a
 * ReadOnlyCardPoolScreenHandler over it. For the warehouse, a WarehouseBrowser owned by that menu
 * keeps sort, filter, page and recycle state, and renders a toolbar row above one page of entries.
 * The handler writes each new render back into the same inventory after every change.
 */
package org.elneren.infinite_card.network;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3917;
import net.minecraft.class_747;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.ModItems;
import org.elneren.infinite_card.adventure.RunState;
import org.elneren.infinite_card.adventure.RunStatus;
import org.elneren.infinite_card.battle.BattleOutcome;
import org.elneren.infinite_card.battle.BattleState;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.card.CardStackData;
import org.elneren.infinite_card.card.WarehouseCardPack;
import org.elneren.infinite_card.card.WarehouseSealedCard;
import org.elneren.infinite_card.card.WarehouseStoredCard;
import org.elneren.infinite_card.expedition.ExpeditionRuntime;
import org.elneren.infinite_card.inventory.AdventureCardPackData;
import org.elneren.infinite_card.inventory.AdventureCardPackOpening;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.message.MessageBar;
import org.elneren.infinite_card.siege.SiegeRuntime;

public final class CardPoolNetworking {
	private static final int MAX_CHEST_ROWS = 6;
	private static final int CHEST_COLUMNS = 9;
	private static final int WAREHOUSE_TOOLBAR_SIZE = 9;
	/**
	 * Content slots on one full warehouse page: five rows of nine below the toolbar row, so 45.
	 */
	private static final int WAREHOUSE_PAGE_SIZE = (MAX_CHEST_ROWS - 1) * CHEST_COLUMNS;
	/**
	 * Positions inside the toolbar row, slots 0 to 8. Slots 3 and 5 only ever hold the background
	 * filler.
	 */
	private static final int PREVIOUS_PAGE_SLOT = 0;
	private static final int SORT_SLOT = 1;
	private static final int FILTER_SLOT = 2;
	private static final int STATUS_SLOT = 4;
	private static final int RESET_SLOT = 6;
	private static final int RECYCLE_SLOT = 7;
	private static final int NEXT_PAGE_SLOT = 8;
	/**
	 * Boolean flags written on the stacks this class builds. The first goes on every pool stack,
	 * the second only on warehouse entries.
	 */
	public static final String CARD_POOL_VIEW_KEY = "InfiniteCardPoolView";
	public static final String WAREHOUSE_VIEW_KEY = "InfiniteCardWarehouseView";
	/**
	 * Integer written on pack stacks, holding the pack's position in the view's pack list.
	 */
	private static final String WAREHOUSE_PACK_INDEX_KEY = "InfiniteCardWarehousePackIndex";

	private CardPoolNetworking() {
	}

	/**
	 * An empty view sends its empty-text key to the player and opens no menu.
	 */
	public static void openFor(class_3222 player) {
		InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
		CardPoolView view = currentPoolView(player);
		if (view.isEmpty()) {
			player.method_7353(class_2561.method_43470(InfiniteCardTexts.t(language, view.emptyKey())), true);
			return;
		}

		// Only the warehouse view gets a browser. Run and battle views are one flat, unpaged list.
		WarehouseBrowser warehouseBrowser = view.warehouse()
				? new WarehouseBrowser(createWarehouseEntries(view, language), language)
				: null;
		List<class_1799> stacks = warehouseBrowser == null ? createStacks(view, language) : warehouseBrowser.render();
		int rows = warehouseBrowser == null ? rowsFor(stacks.size()) : rowsForWarehouse(warehouseBrowser.totalEntries());
		// The browser starts at six rows. Once the real row count is known it is set and the
		// stacks are rendered again, so the toolbar and page size match the menu.
		if (warehouseBrowser != null) {
			warehouseBrowser.setRows(rows);
			stacks = warehouseBrowser.render();
		}
		ReadOnlyCardPoolInventory inventory = new ReadOnlyCardPoolInventory(stacks, rows);
		// The count in the title adds every card copy, sealed card and pack. For example, 3 stored
		// copies, 1 sealed card and 2 packs show "(6)".
		class_2561 title = class_2561.method_43470(InfiniteCardTexts.t(language, view.titleKey()) + " (" + view.totalCards() + ")");
		// The factory ignores its third argument. Each handler it creates shares the same
		// inventory and browser captured here.
		player.method_17355(new class_747((syncId, playerInventory, ignored) ->
				createScreenHandler(syncId, playerInventory, inventory, rows, warehouseBrowser), title));
	}

	private static class_1703 createScreenHandler(int syncId, class_1661 playerInventory,
			ReadOnlyCardPoolInventory inventory, int rows, WarehouseBrowser warehouseBrowser) {
		return new ReadOnlyCardPoolScreenHandler(syncId, playerInventory, inventory, rows, warehouseBrowser);
	}

	/**
	 * Builds the flat list for non-browser views: buckets first, then sealed cards, then packs. It
	 * stops at 54 stacks, one full six-row chest. A bucket's stack size is clamped to 1..64, so 70
	 * copies show as 64.
	 */
	private static List<class_1799> createStacks(CardPoolView view, InfiniteCardLanguage language) {
		List<class_1799> stacks = new ArrayList<>();
		for (CardPoolBucket bucket : aggregate(view.cards(), language)) {
			class_1799 stack = CardStackData.createStack(
					bucket.card(),
					Math.max(1, Math.min(bucket.count(), 64)),
					language,
					bucket.finish());
			stack.method_7948().method_10556(CARD_POOL_VIEW_KEY, true);
			stacks.add(stack);
			if (stacks.size() >= MAX_CHEST_ROWS * CHEST_COLUMNS) {
				return stacks;
			}
		}
		for (WarehouseSealedCard sealedCard : view.sealedCards()) {
			Optional<CardDefinition> card = BuiltinCards.find(sealedCard.cardId());
			// Sealed cards whose id has no built-in definition are skipped, and they take no slot.
			if (card.isEmpty()) {
				continue;
			}
			if (stacks.size() >= MAX_CHEST_ROWS * CHEST_COLUMNS) {
				return stacks;
			}
			class_1799 sealedStack = CardStackData.createSealedStack(card.get(), sealedCard, language);
			sealedStack.method_7948().method_10556(CARD_POOL_VIEW_KEY, true);
			stacks.add(sealedStack);
		}
		for (int i = 0; i < view.cardPacks().size(); i++) {
			if (stacks.size() >= MAX_CHEST_ROWS * CHEST_COLUMNS) {
				return stacks;
			}
			class_1799 stack = AdventureCardPackData.stackFromWarehousePack(view.cardPacks().get(i), language);
			stack.method_7948().method_10556(CARD_POOL_VIEW_KEY, true);
			stack.method_7948().method_10569(WAREHOUSE_PACK_INDEX_KEY, i);
			stacks.add(stack);
		}
		return stacks;
	}

	/**
	 * Same three groups as createStacks, but with no cap, since the browser pages them. sequence
	 * runs across all groups: cards get the lowest numbers, then sealed cards, then packs. It is
	 * used as a tie-break and for newest ordering.
	 */
	private static List<WarehouseEntry> createWarehouseEntries(CardPoolView view, InfiniteCardLanguage language) {
		List<WarehouseEntry> entries = new ArrayList<>();
		int sequence = 0;
		for (CardPoolBucket bucket : aggregate(view.cards(), language)) {
			class_1799 stack = CardStackData.createStack(
					bucket.card(),
					Math.max(1, Math.min(bucket.count(), 64)),
					language,
					bucket.finish());
			stack.method_7948().method_10556(CARD_POOL_VIEW_KEY, true);
			stack.method_7948().method_10556(WAREHOUSE_VIEW_KEY, true);
			entries.add(WarehouseEntry.card(stack, bucket.card(), bucket.finish(), bucket.count(), sequence++));
		}
		for (WarehouseSealedCard sealedCard : view.sealedCards()) {
			Optional<CardDefinition> card = BuiltinCards.find(sealedCard.cardId());
			if (card.isEmpty()) {
				continue;
			}
			class_1799 stack = CardStackData.createSealedStack(card.get(), sealedCard, language);
			stack.method_7948().method_10556(CARD_POOL_VIEW_KEY, true);
			stack.method_7948().method_10556(WAREHOUSE_VIEW_KEY, true);
			entries.add(WarehouseEntry.sealed(stack, card.get(), sealedCard, sequence++));
		}
		for (int i = 0; i < view.cardPacks().size(); i++) {
			class_1799 stack = AdventureCardPackData.stackFromWarehousePack(view.cardPacks().get(i), language);
			stack.method_7948().method_10556(CARD_POOL_VIEW_KEY, true);
			stack.method_7948().method_10556(WAREHOUSE_VIEW_KEY, true);
			stack.method_7948().method_10569(WAREHOUSE_PACK_INDEX_KEY, i);
			entries.add(WarehouseEntry.pack(stack, view.cardPacks().get(i), i, sequence++));
		}
		return entries;
	}

	/**
	 * Rounds up to whole rows and clamps to 1..6. For example, 0 stacks give 1 row, 10 give 2 and
	 * 60 give 6.
	 */
	private static int rowsFor(int visibleStacks) {
		return Math.max(1, Math.min(MAX_CHEST_ROWS, (visibleStacks + CHEST_COLUMNS - 1) / CHEST_COLUMNS));
	}

	/**
	 * One toolbar row plus the content rows for at most one page. For example, 12 entries need 2
	 * content rows, so 3 rows. 100 entries give 5 + 1 = 6, and 0 entries give 2.
	 */
	private static int rowsForWarehouse(int visibleEntries) {
		int contentRows = Math.max(1, (Math.min(visibleEntries, WAREHOUSE_PAGE_SIZE) + CHEST_COLUMNS - 1) / CHEST_COLUMNS);
		return Math.min(MAX_CHEST_ROWS, contentRows + 1);
	}

	/**
	 * The order matters: an active run wins over an ongoing battle, and the warehouse is the
	 * fallback. Run and battle views carry no sealed cards or packs, and every card in them is
	 * STANDARD.
	 */
	private static CardPoolView currentPoolView(class_3222 player) {
		RunState run = InfiniteCardServices.RUNS.getRun(player.method_5667()).orElse(null);
		if (run != null && isActiveRun(run)) {
			return new CardPoolView(entries(run.deck()), List.of(), List.of(), "card_pool.title", "card_pool.none", false);
		}
		Optional<BattleState> battle = InfiniteCardServices.BATTLES.getBattle(player.method_5667())
				.filter(value -> value.outcome() == BattleOutcome.ONGOING);
		if (battle.isPresent()) {
			return new CardPoolView(entries(battlePool(battle.get())), List.of(), List.of(), "card_pool.title", "card_pool.none", false);
		}
		return new CardPoolView(warehousePool(player), warehouseSealedPool(player),
				InfiniteCardServices.WAREHOUSE.cardPacks(player.method_5667()), "warehouse.title", "warehouse.none", true);
	}

	/**
	 * Any other run status falls through to the battle check and then to the warehouse.
	 */
	private static boolean isActiveRun(RunState run) {
		return run.status() == RunStatus.MAP
				|| run.status() == RunStatus.SHOP
				|| run.status() == RunStatus.REST
				|| run.status() == RunStatus.EVENT
				|| run.status() == RunStatus.IN_BATTLE
				|| run.status() == RunStatus.REWARD
				|| run.status() == RunStatus.COLLECTION_SEAL;
	}

	/**
	 * Expands each stored record into one entry per copy; aggregate later groups them back into
	 * buckets. A record whose id has no definition, or whose count is zero or below, adds nothing.
	 */
	private static List<CardPoolEntry> warehousePool(class_3222 player) {
		List<CardPoolEntry> cards = new ArrayList<>();
		InfiniteCardServices.WAREHOUSE.storedCards(player.method_5667()).stream()
				.sorted(Comparator.comparing(WarehouseStoredCard::cardId).thenComparing(stored -> stored.finish().ordinal()))
				.forEach(stored -> BuiltinCards.find(stored.cardId()).ifPresent(card -> {
					for (int i = 0; i < stored.count(); i++) {
						cards.add(new CardPoolEntry(card, stored.finish()));
					}
				}));
		return cards;
	}

	private static List<WarehouseSealedCard> warehouseSealedPool(class_3222 player) {
		// Newest sealed card first, by creation time.
		return InfiniteCardServices.WAREHOUSE.sealedCards(player.method_5667()).stream()
				.sorted(Comparator.comparingLong(WarehouseSealedCard::createdAtEpochMillis).reversed())
				.toList();
	}

	/**
	 * Concatenates draw pile, hand and discard in that order. Cards held anywhere else in the
	 * battle state are not shown.
	 */
	private static List<CardDefinition> battlePool(BattleState battle) {
		List<CardDefinition> cards = new ArrayList<>();
		cards.addAll(battle.playerDeck());
		cards.addAll(battle.playerHand());
		cards.addAll(battle.playerDiscard());
		return cards;
	}

	private static List<CardPoolEntry> entries(List<CardDefinition> cards) {
		return cards.stream()
				.map(card -> new CardPoolEntry(card, CardFinish.STANDARD))
				.toList();
	}

	/**
	 * Groups entries by card id plus finish id, so one card in two finishes makes two buckets.
	 * Buckets are then ordered by material cost, sacrifice cost and localized name. For example,
	 * two STANDARD copies of one card and one foil copy give two buckets with counts 2 and 1.
	 */
	private static List<CardPoolBucket> aggregate(List<CardPoolEntry> cards, InfiniteCardLanguage language) {
		Map<String, CardPoolBucket> buckets = new LinkedHashMap<>();
		for (CardPoolEntry entry : cards) {
			String key = entry.card().id() + "#" + entry.finish().id();
			buckets.computeIfAbsent(key, ignored -> new CardPoolBucket(entry.card(), entry.finish())).increment();
		}
		return buckets.values().stream()
				.sorted(Comparator.comparingInt((CardPoolBucket bucket) -> bucket.card().cost().materials())
						.thenComparingInt(bucket -> bucket.card().cost().sacrifices())
						.thenComparing(bucket -> InfiniteCardTexts.cardName(language, bucket.card().id())))
				.toList();
	}

	/**
	 * Fixed size of rows times nine. Its remove and set overrides never change a slot, so only
	 * replaceContents alters what it shows.
	 */
	private static final class ReadOnlyCardPoolInventory implements class_1263 {
		private final List<class_1799> stacks;
		private final int size;

		/**
		 * A longer source is cut off at the inventory size, and a shorter one is padded with
		 * class_1799.field_8037.
		 */
		private ReadOnlyCardPoolInventory(List<class_1799> source, int rows) {
			this.size = rows * CHEST_COLUMNS;
			this.stacks = new ArrayList<>(size);
			for (int i = 0; i < size; i++) {
				stacks.add(i < source.size() ? source.get(i) : class_1799.field_8037);
			}
		}

		/**
		 * Overwrites every slot of the existing list in place, so slots built on this inventory
		 * see the new render.
		 */
		private void replaceContents(List<class_1799> source) {
			for (int i = 0; i < size; i++) {
				stacks.set(i, i < source.size() ? source.get(i) : class_1799.field_8037);
			}
			method_5431();
		}

		@Override
		public int method_5439() {
			return size;
		}

		@Override
		public boolean method_5442() {
			return stacks.stream().allMatch(class_1799::method_7960);
		}

		@Override
		public class_1799 method_5438(int slot) {
			// Out-of-range indices return the filler stack instead of throwing.
			return slot >= 0 && slot < stacks.size() ? stacks.get(slot) : class_1799.field_8037;
		}

		@Override
		public class_1799 method_5434(int slot, int amount) {
			return class_1799.field_8037;
		}

		@Override
		public class_1799 method_5441(int slot) {
			return class_1799.field_8037;
		}

		@Override
		public void method_5447(int slot, class_1799 stack) {
		}

		@Override
		public void method_5431() {
		}

		@Override
		public boolean method_5443(class_1657 player) {
			return true;
		}

		@Override
		public void method_5448() {
		}

		@Override
		public boolean method_5437(int slot, class_1799 stack) {
			return false;
		}
	}

	/**
	 * Lays out the card slots first, then the player's 27 main slots, then the 9 hotbar slots.
	 * Menu indices below inventory.method_5439() therefore always mean card slots.
	 */
	private static final class ReadOnlyCardPoolScreenHandler extends class_1703 {
		private final ReadOnlyCardPoolInventory inventory;
		private final int rows;
		private final WarehouseBrowser warehouseBrowser;

		private ReadOnlyCardPoolScreenHandler(int syncId, class_1661 playerInventory,
				ReadOnlyCardPoolInventory inventory, int rows, WarehouseBrowser warehouseBrowser) {
			// The menu type is chosen by typeForRows to match the row count used for the slot
			// grid.
			super(typeForRows(rows), syncId);
			method_17359(inventory, rows * CHEST_COLUMNS);
			this.inventory = inventory;
			this.rows = rows;
			this.warehouseBrowser = warehouseBrowser;
			inventory.method_5435(playerInventory.field_7546);

			for (int row = 0; row < rows; row++) {
				for (int column = 0; column < CHEST_COLUMNS; column++) {
					// Slots are 18 pixels apart, starting at x 8, y 18.
					method_7621(new ReadOnlySlot(inventory, column + row * CHEST_COLUMNS, 8 + column * 18, 18 + row * 18));
				}
			}

			// The player area moves 18 pixels per row beyond four. With 6 rows the main inventory
			// starts at y 139 and the hotbar sits at y 197.
			int playerInventoryY = 103 + (rows - 4) * 18;
			for (int row = 0; row < 3; row++) {
				for (int column = 0; column < CHEST_COLUMNS; column++) {
					method_7621(new class_1735(playerInventory, column + row * CHEST_COLUMNS + CHEST_COLUMNS, 8 + column * 18, playerInventoryY + row * 18));
				}
			}
			int hotbarY = 161 + (rows - 4) * 18;
			for (int column = 0; column < CHEST_COLUMNS; column++) {
				method_7621(new class_1735(playerInventory, column, 8 + column * 18, hotbarY));
			}
		}

		@Override
		public boolean method_7597(class_1657 player) {
			return inventory.method_5443(player);
		}

		@Override
		public class_1799 method_7601(class_1657 player, int slotIndex) {
			return class_1799.field_8037;
		}

		@Override
		public void method_7595(class_1657 player) {
			super.method_7595(player);
			inventory.method_5432(player);
		}

		/**
		 * Every action returns from this override without reaching the superclass, including
		 * actions on the player's own slots. Only the listed action type with button 0 or 1 on a
		 * card slot, done by a server player, goes on.
		 */
		@Override
		public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
			if (slotIndex < 0 || slotIndex >= inventory.method_5439() || !(player instanceof class_3222 serverPlayer)) {
				return;
			}
			if (actionType != class_1713.field_7790 || (button != 0 && button != 1)) {
				return;
			}
			// Toolbar clicks are consumed even when nothing changes. They never fall through to
			// entry handling.
			if (warehouseBrowser != null && slotIndex < WAREHOUSE_TOOLBAR_SIZE) {
				if (warehouseBrowser.handleToolbarClick(slotIndex)) {
					inventory.replaceContents(warehouseBrowser.render());
					method_7623();
				}
				return;
			}
			// Null for run and battle views, and for warehouse slots past the last visible entry.
			WarehouseEntry warehouseEntry = warehouseBrowser == null ? null : warehouseBrowser.entryAtSlot(slotIndex);
			// In recycle mode every content click, including one on an empty slot, goes to the
			// recycle flow. Packs are not opened and identities are not picked.
			if (warehouseBrowser != null && warehouseBrowser.recycleMode()) {
				WarehouseRecycleResult result = warehouseBrowser.handleRecycleClick(serverPlayer, warehouseEntry);
				if (result.changed()) {
					inventory.replaceContents(warehouseBrowser.render());
					method_7623();
				}
				// Each result built by handleRecycleClick carries a non-blank key, so this message
				// is sent after every recycle click.
				if (!result.messageKey().isBlank()) {
					MessageBar.systemPlain(serverPlayer, InfiniteCardTexts.t(
							InfiniteCardServices.LANGUAGES.language(serverPlayer.method_5667()),
							result.messageKey(),
							result.messageArg()));
				}
				return;
			}
			class_1799 stack = inventory.method_5438(slotIndex);
			if (!stack.method_7960() && stack.method_31574(ModItems.ADVENTURE_CARD_PACK)) {
				if (warehouseEntry != null) {
					// The pack is looked up again by id in the current warehouse. If it is already
					// gone, the click does nothing.
					List<WarehouseCardPack> packs = InfiniteCardServices.WAREHOUSE.cardPacks(serverPlayer.method_5667());
					packs.stream()
							.filter(pack -> pack.id().equals(warehouseEntry.packId()))
							.findFirst()
							.ifPresent(pack -> AdventureCardPackOpening.openWarehousePack(serverPlayer, pack));
				}
			} else if (warehouseEntry != null) {
				// A warehouse card becomes the identity of the player's expedition or siege mode: a
				// stored card by id and finish (null sealedId), a sealed card by its own id.
				switch (InfiniteCardServices.SETTINGS.mode(serverPlayer.method_5667())) {
					case EXPEDITION -> ExpeditionRuntime.selectWarehouseIdentity(serverPlayer, warehouseEntry.cardId(), warehouseEntry.finish(), warehouseEntry.sealedId());
					case SIEGE -> SiegeRuntime.selectWarehouseIdentity(serverPlayer, warehouseEntry.cardId(), warehouseEntry.finish(), warehouseEntry.sealedId());
					default -> {
					}
				}
			}
		}

		/**
		 * Rows 1 to 5 map to their own types. Six and any value outside 1..5 use the last case.
		 */
		private static class_3917<?> typeForRows(int rows) {
			return switch (rows) {
				case 1 -> class_3917.field_18664;
				case 2 -> class_3917.field_18665;
				case 3 -> class_3917.field_17326;
				case 4 -> class_3917.field_18666;
				case 5 -> class_3917.field_18667;
				default -> class_3917.field_17327;
			};
		}
	}

	/**
	 * Both overrides answer false for any stack and any player.
	 */
	private static final class ReadOnlySlot extends class_1735 {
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
	 * count starts at zero. aggregate increments it once per entry, so a new bucket holds 1 after
	 * its first entry.
	 */
	private static final class CardPoolBucket {
		private final CardDefinition card;
		private final CardFinish finish;
		private int count;

		private CardPoolBucket(CardDefinition card, CardFinish finish) {
			this.card = card;
			// A null finish is stored as STANDARD, matching CardPoolEntry, so bucket keys and
			// sorting never see null.
			this.finish = finish == null ? CardFinish.STANDARD : finish;
		}

		private void increment() {
			count++;
		}

		private CardDefinition card() {
			return card;
		}

		private CardFinish finish() {
			return finish;
		}

		private int count() {
			return count;
		}
	}

	private record CardPoolEntry(CardDefinition card, CardFinish finish) {
		private CardPoolEntry {
			finish = finish == null ? CardFinish.STANDARD : finish;
		}
	}

	/**
	 * State lives for one opened menu. entries is its own list, so recycling changes it here while
	 * the view keeps its original lists.
	 */
	private static final class WarehouseBrowser {
		private final List<WarehouseEntry> entries;
		private final InfiniteCardLanguage language;
		private WarehouseSort sort = WarehouseSort.RECOMMENDED;
		private WarehouseFilter filter = WarehouseFilter.ALL;
		/**
		 * Stays six until openFor calls setRows.
		 */
		private int rows = MAX_CHEST_ROWS;
		private int page;
		private boolean recycleMode;
		/**
		 * Key of the entry marked for destruction. Every entry key has a "card:", "sealed:" or
		 * "pack:" prefix, so none equals "".
		 */
		private String pendingRecycleKey = "";

		private WarehouseBrowser(List<WarehouseEntry> entries, InfiniteCardLanguage language) {
			this.entries = new ArrayList<>(entries);
			this.language = language;
		}

		private void setRows(int rows) {
			// At least two rows, the toolbar plus one content row, and at most six.
			this.rows = Math.max(2, Math.min(MAX_CHEST_ROWS, rows));
		}

		private int totalEntries() {
			return entries.size();
		}

		/**
		 * Renders the whole menu: background toolbar, controls, then the current page's slice of
		 * the filtered and sorted entries. The page is clamped first, so a page left out of range
		 * by a filter change or removal snaps to the last page.
		 */
		private List<class_1799> render() {
			int inventorySize = rows * CHEST_COLUMNS;
			List<class_1799> stacks = new ArrayList<>(inventorySize);
			for (int i = 0; i < inventorySize; i++) {
				stacks.add(class_1799.field_8037);
			}
			for (int slot = 0; slot < WAREHOUSE_TOOLBAR_SIZE; slot++) {
				stacks.set(slot, toolbarBackground());
			}

			List<WarehouseEntry> visible = filteredAndSortedEntries();
			int pageCount = pageCount(visible.size());
			page = Math.max(0, Math.min(page, pageCount - 1));

			if (page > 0) {
				// Page controls show 1-based targets. On page index 1 of 3, previous shows 1, next
				// shows 3, and status shows 2 of 3.
				stacks.set(PREVIOUS_PAGE_SLOT, control(class_1802.field_8107, "warehouse.browser.previous", "warehouse.browser.page_lore", class_124.field_1054, page, pageCount));
			}
			stacks.set(SORT_SLOT, control(class_1802.field_8239, "warehouse.browser.sort", "warehouse.browser.sort_lore", class_124.field_1075, label(sort.key())));
			stacks.set(FILTER_SLOT, control(class_1802.field_8251, "warehouse.browser.filter", "warehouse.browser.filter_lore", class_124.field_1060, label(filter.key())));
			stacks.set(STATUS_SLOT, control(class_1802.field_8529, "warehouse.browser.status", "warehouse.browser.status_lore", class_124.field_1065,
					visible.size(), entries.size(), page + 1, pageCount, label(sort.key()), label(filter.key())));
			stacks.set(RESET_SLOT, control(class_1802.field_8106, "warehouse.browser.reset", "warehouse.browser.reset_lore", class_124.field_1068));
			stacks.set(RECYCLE_SLOT, control(recycleMode ? class_1802.field_8187 : class_1802.field_8638,
					recycleMode ? "warehouse.browser.recycle_on" : "warehouse.browser.recycle_off",
					recycleMode ? "warehouse.browser.recycle_on_lore" : "warehouse.browser.recycle_off_lore",
					recycleMode ? class_124.field_1061 : class_124.field_1063));
			if (page + 1 < pageCount) {
				stacks.set(NEXT_PAGE_SLOT, control(class_1802.field_8107, "warehouse.browser.next", "warehouse.browser.page_lore", class_124.field_1054, page + 2, pageCount));
			}

			int capacity = contentCapacity();
			int from = page * capacity;
			int to = Math.min(visible.size(), from + capacity);
			if (from >= to) {
				// Capacity is at least nine, so the no-match marker lands in slot 13, the middle
				// of the first content row.
				int emptySlot = WAREHOUSE_TOOLBAR_SIZE + Math.min(4, capacity - 1);
				stacks.set(emptySlot, control(class_1802.field_8077, "warehouse.browser.no_matches", "warehouse.browser.no_matches_lore", class_124.field_1061));
				return stacks;
			}
			for (int i = from; i < to; i++) {
				WarehouseEntry entry = visible.get(i);
				class_1799 stack = entry.stack().method_7972();
				// The marked entry is redrawn with a red confirm name and lore, but only while
				// recycle mode is on.
				if (recycleMode && entry.key().equals(pendingRecycleKey)) {
					stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "warehouse.browser.recycle_confirm", entry.name()))
							.method_27692(class_124.field_1061)
							.method_27694(style -> style.method_10978(false)));
					AdventureInventoryManager.setLore(stack, InfiniteCardTexts.t(language, "warehouse.browser.recycle_confirm_lore"));
				}
				stacks.set(WAREHOUSE_TOOLBAR_SIZE + i - from, stack);
			}
			return stacks;
		}

		/**
		 * Sort, filter and reset go back to page 0, while toggling recycle keeps the page. Every
		 * accepted click clears the pending mark. A false return, for slots 3, 4, 5 and edge page
		 * buttons, leaves the menu as it is.
		 */
		private boolean handleToolbarClick(int slot) {
			if (slot == SORT_SLOT) {
				sort = sort.next();
				page = 0;
				pendingRecycleKey = "";
				return true;
			}
			if (slot == FILTER_SLOT) {
				filter = filter.next();
				page = 0;
				pendingRecycleKey = "";
				return true;
			}
			if (slot == RESET_SLOT) {
				sort = WarehouseSort.RECOMMENDED;
				filter = WarehouseFilter.ALL;
				page = 0;
				pendingRecycleKey = "";
				return true;
			}
			if (slot == RECYCLE_SLOT) {
				recycleMode = !recycleMode;
				pendingRecycleKey = "";
				return true;
			}
			int pageCount = pageCount(filteredAndSortedEntries().size());
			if (slot == PREVIOUS_PAGE_SLOT && page > 0) {
				page--;
				pendingRecycleKey = "";
				return true;
			}
			if (slot == NEXT_PAGE_SLOT && page + 1 < pageCount) {
				page++;
				pendingRecycleKey = "";
				return true;
			}
			return false;
		}

		private boolean recycleMode() {
			return recycleMode;
		}

		/**
		 * Maps a slot to an entry with the same filter, sort and page as render, so it matches
		 * what was last drawn. For example, with 6 rows, page 1 and slot 10, the index is 45 + 1 =
		 * 46.
		 */
		private WarehouseEntry entryAtSlot(int slot) {
			int contentIndex = slot - WAREHOUSE_TOOLBAR_SIZE;
			if (contentIndex < 0 || contentIndex >= contentCapacity()) {
				return null;
			}
			List<WarehouseEntry> visible = filteredAndSortedEntries();
			int index = page * contentCapacity() + contentIndex;
			return index >= 0 && index < visible.size() ? visible.get(index) : null;
		}

		// The first click on an entry only marks it; a second click on the same entry destroys it.
		private WarehouseRecycleResult handleRecycleClick(class_3222 player, WarehouseEntry entry) {
			// A click on an empty slot drops any pending mark.
			if (entry == null) {
				pendingRecycleKey = "";
				return WarehouseRecycleResult.changed("warehouse.browser.recycle_cancelled", "");
			}
			if (!entry.key().equals(pendingRecycleKey)) {
				pendingRecycleKey = entry.key();
				player.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 0.45f, 0.72f);
				return WarehouseRecycleResult.changed("warehouse.browser.recycle_pending", entry.name());
			}
			// The warehouse service is called first. The local list changes only if it reports
			// success, so a failure leaves the entry shown.
			boolean removed = removeFromWarehouse(player, entry);
			pendingRecycleKey = "";
			if (!removed) {
				return WarehouseRecycleResult.changed("warehouse.browser.recycle_failed", entry.name());
			}
			removeLocalEntry(entry);
			player.method_17356(class_3417.field_19198, class_3419.field_15248, 0.55f, 1.25f);
			return WarehouseRecycleResult.changed("warehouse.browser.recycle_destroyed", entry.name());
		}

		private boolean removeFromWarehouse(class_3222 player, WarehouseEntry entry) {
			UUID playerId = player.method_5667();
			// A stored card loses one copy per confirmed click. Sealed cards and packs are removed
			// by their own ids.
			return switch (entry.kind()) {
				case CARD -> InfiniteCardServices.WAREHOUSE.removeCopy(playerId, entry.cardId(), entry.finish());
				case SEALED -> InfiniteCardServices.WAREHOUSE.removeSealedCopy(playerId, entry.sealedId());
				case PACK -> InfiniteCardServices.WAREHOUSE.removeCardPack(playerId, entry.packId());
			};
		}

		private void removeLocalEntry(WarehouseEntry entry) {
			// Found by record equality, which holds for the entry just returned by entryAtSlot.
			int index = entries.indexOf(entry);
			if (index < 0) {
				return;
			}
			// A stored card with more copies stays, with one copy fewer. Otherwise the entry goes
			// and the page is clamped again.
			if (entry.kind() == WarehouseEntryKind.CARD && entry.count() > 1) {
				entries.set(index, entry.decremented(language));
			} else {
				entries.remove(index);
				page = Math.max(0, Math.min(page, pageCount(filteredAndSortedEntries().size()) - 1));
			}
		}

		/**
		 * Builds a new list on every call, so render and entryAtSlot each filter and sort from
		 * scratch.
		 */
		private List<WarehouseEntry> filteredAndSortedEntries() {
			List<WarehouseEntry> visible = entries.stream()
					.filter(filter::includes)
					.collect(Collectors.toCollection(ArrayList::new));
			visible.sort(this::compareEntries);
			return visible;
		}

		private int compareEntries(WarehouseEntry left, WarehouseEntry right) {
			return switch (sort) {
				case RECOMMENDED -> compareRecommended(left, right);
				case NAME -> compareName(left, right);
				case COST -> compareCost(left, right);
				case FINISH -> compareFinish(left, right);
				case NEWEST -> compareNewest(left, right);
			};
		}

		/**
		 * Groups packs, then sealed cards, then stored cards. Packs go later pack-list position
		 * first, sealed cards newest first then by name, and stored cards by cost.
		 */
		private int compareRecommended(WarehouseEntry left, WarehouseEntry right) {
			int group = Integer.compare(left.kind().recommendedOrder, right.kind().recommendedOrder);
			if (group != 0) {
				return group;
			}
			if (left.kind() == WarehouseEntryKind.PACK) {
				return Integer.compare(right.sequence(), left.sequence());
			}
			if (left.kind() == WarehouseEntryKind.SEALED) {
				int newest = Long.compare(right.createdAt(), left.createdAt());
				return newest != 0 ? newest : compareName(left, right);
			}
			return compareCost(left, right);
		}

		/**
		 * Case-insensitive name, then kind group, then finish order.
		 */
		private int compareName(WarehouseEntry left, WarehouseEntry right) {
			int name = left.name().compareToIgnoreCase(right.name());
			if (name != 0) {
				return name;
			}
			int kind = Integer.compare(left.kind().recommendedOrder, right.kind().recommendedOrder);
			return kind != 0 ? kind : compareFinish(left, right);
		}

		/**
		 * Packs carry Integer.MAX_VALUE for both costs, so in cost order they follow every card
		 * that has a lower cost.
		 */
		private int compareCost(WarehouseEntry left, WarehouseEntry right) {
			int materials = Integer.compare(left.materials(), right.materials());
			if (materials != 0) {
				return materials;
			}
			int sacrifices = Integer.compare(left.sacrifices(), right.sacrifices());
			if (sacrifices != 0) {
				return sacrifices;
			}
			int name = left.name().compareToIgnoreCase(right.name());
			return name != 0 ? name : compareFinish(left, right);
		}

		/**
		 * Non-standard finishes come before STANDARD, then higher finish ordinal first. Ties fall
		 * to name and then to sequence.
		 */
		private int compareFinish(WarehouseEntry left, WarehouseEntry right) {
			int specialFirst = Integer.compare(left.finish().isStandard() ? 1 : 0, right.finish().isStandard() ? 1 : 0);
			if (specialFirst != 0) {
				return specialFirst;
			}
			int finish = Integer.compare(right.finish().ordinal(), left.finish().ordinal());
			if (finish != 0) {
				return finish;
			}
			int name = left.name().compareToIgnoreCase(right.name());
			return name != 0 ? name : Integer.compare(left.sequence(), right.sequence());
		}

		/**
		 * Sealed entries carry epoch milliseconds, packs their list position plus one, and stored
		 * cards zero. Stored cards therefore come after any sealed card or pack, and among
		 * themselves they go in descending sequence.
		 */
		private int compareNewest(WarehouseEntry left, WarehouseEntry right) {
			int timestamp = Long.compare(right.createdAt(), left.createdAt());
			if (timestamp != 0) {
				return timestamp;
			}
			int sequence = Integer.compare(right.sequence(), left.sequence());
			return sequence != 0 ? sequence : compareRecommended(left, right);
		}

		private int contentCapacity() {
			// Rows minus the toolbar, floored at nine. For example, 3 rows give 18 slots.
			return Math.max(CHEST_COLUMNS, rows * CHEST_COLUMNS - WAREHOUSE_TOOLBAR_SIZE);
		}

		private int pageCount(int visibleEntries) {
			// Rounds up, with at least one page even when nothing matches. For example, 46 entries
			// at capacity 45 make 2 pages.
			return Math.max(1, (visibleEntries + contentCapacity() - 1) / contentCapacity());
		}

		private String label(String key) {
			return InfiniteCardTexts.t(language, key);
		}

		/**
		 * Builds a toolbar or marker stack with a colored localized name, and lore formatted with
		 * loreArgs.
		 */
		private class_1799 control(class_1792 item, String nameKey, String loreKey, class_124 color, Object... loreArgs) {
			class_1799 stack = new class_1799(item);
			stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, nameKey))
					.method_27692(color)
					.method_27694(style -> style.method_10978(false)));
			AdventureInventoryManager.setLore(stack, InfiniteCardTexts.t(language, loreKey, loreArgs));
			return stack;
		}

		private class_1799 toolbarBackground() {
			class_1799 stack = new class_1799(class_1802.field_8871);
			// Named with a single space.
			stack.method_7977(class_2561.method_43470(" ").method_27694(style -> style.method_10978(false)));
			return stack;
		}
	}

	private enum WarehouseSort {
		RECOMMENDED("warehouse.browser.sort.recommended"),
		NAME("warehouse.browser.sort.name"),
		COST("warehouse.browser.sort.cost"),
		FINISH("warehouse.browser.sort.finish"),
		NEWEST("warehouse.browser.sort.newest");

		private final String key;

		WarehouseSort(String key) {
			this.key = key;
		}

		private String key() {
			return key;
		}

		/**
		 * Cycles in declaration order and wraps from NEWEST back to RECOMMENDED.
		 */
		private WarehouseSort next() {
			WarehouseSort[] values = values();
			return values[(ordinal() + 1) % values.length];
		}
	}

	private enum WarehouseFilter {
		ALL("warehouse.browser.filter.all") {
			@Override
			boolean includes(WarehouseEntry entry) {
				return true;
			}
		},
		PACKS("warehouse.browser.filter.packs") {
			@Override
			boolean includes(WarehouseEntry entry) {
				return entry.kind() == WarehouseEntryKind.PACK;
			}
		},
		SEALED("warehouse.browser.filter.sealed") {
			@Override
			boolean includes(WarehouseEntry entry) {
				return entry.kind() == WarehouseEntryKind.SEALED;
			}
		},
		/**
		 * SPECIAL and STANDARD match stored cards only, so sealed cards appear only under ALL and
		 * SEALED.
		 */
		SPECIAL("warehouse.browser.filter.special") {
			@Override
			boolean includes(WarehouseEntry entry) {
				return entry.kind() == WarehouseEntryKind.CARD && !entry.finish().isStandard();
			}
		},
		STANDARD("warehouse.browser.filter.standard") {
			@Override
			boolean includes(WarehouseEntry entry) {
				return entry.kind() == WarehouseEntryKind.CARD && entry.finish().isStandard();
			}
		};

		private final String key;

		WarehouseFilter(String key) {
			this.key = key;
		}

		abstract boolean includes(WarehouseEntry entry);

		private String key() {
			return key;
		}

		/**
		 * Cycles in declaration order and wraps from STANDARD back to ALL.
		 */
		private WarehouseFilter next() {
			WarehouseFilter[] values = values();
			return values[(ordinal() + 1) % values.length];
		}
	}

	private enum WarehouseEntryKind {
		PACK(0),
		SEALED(1),
		CARD(2);

		/**
		 * Group rank used by recommended ordering and as a name tie-break. Lower ranks sort first.
		 */
		private final int recommendedOrder;

		WarehouseEntryKind(int recommendedOrder) {
			this.recommendedOrder = recommendedOrder;
		}
	}

	/**
	 * key gives the identity for recycle confirmation, and name is the stack's display name taken
	 * when the entry is built. sealedId and packId are null except for their own kind.
	 */
	private record WarehouseEntry(class_1799 stack, WarehouseEntryKind kind, String key, String name, String cardId,
			UUID sealedId, UUID packId, int count, int materials, int sacrifices, CardFinish finish,
			long createdAt, int sequence) {
		private static WarehouseEntry card(class_1799 stack, CardDefinition card, CardFinish finish, int count, int sequence) {
			CardFinish normalizedFinish = finish == null ? CardFinish.STANDARD : finish;
			// Keyed by card id and finish, so all copies of one card and finish form one entry.
			return new WarehouseEntry(stack, WarehouseEntryKind.CARD, "card:" + card.id() + "#" + normalizedFinish.id(),
					stack.method_7964().getString(), card.id(), null, null, count, card.cost().materials(),
					card.cost().sacrifices(), normalizedFinish, 0L, sequence);
		}

		private static WarehouseEntry sealed(class_1799 stack, CardDefinition card, WarehouseSealedCard sealedCard, int sequence) {
			return new WarehouseEntry(stack, WarehouseEntryKind.SEALED, "sealed:" + sealedCard.id(),
					stack.method_7964().getString(), card.id(), sealedCard.id(), null, 1,
					card.cost().materials(), card.cost().sacrifices(), sealedCard.finish(), sealedCard.createdAtEpochMillis(), sequence);
		}

		private static WarehouseEntry pack(class_1799 stack, WarehouseCardPack pack, int packIndex, int sequence) {
			// Packs have an empty cardId and a createdAt of position plus one, so the first pack
			// gets 1.
			return new WarehouseEntry(stack, WarehouseEntryKind.PACK, "pack:" + pack.id(),
					stack.method_7964().getString(), "", null, pack.id(), 1, Integer.MAX_VALUE, Integer.MAX_VALUE,
					CardFinish.STANDARD, packIndex + 1L, sequence);
		}

		/**
		 * Lowers count by one and clamps the shown stack size to 1..64. A count of 70 becomes 69
		 * and still shows 64, and a count of 2 becomes 1.
		 */
		private WarehouseEntry decremented(InfiniteCardLanguage language) {
			if (kind == WarehouseEntryKind.CARD && count > 1) {
				class_1799 nextStack = stack.method_7972();
				nextStack.method_7939(Math.max(1, Math.min(64, count - 1)));
				return new WarehouseEntry(nextStack, kind, key, name, cardId, sealedId, packId, count - 1,
						materials, sacrifices, finish, createdAt, sequence);
			}
			return this;
		}
	}

	/**
	 * The factory always sets changed to true, so the handler re-renders after each recycle click.
	 */
	private record WarehouseRecycleResult(boolean changed, String messageKey, Object messageArg) {
		private static WarehouseRecycleResult changed(String messageKey, Object messageArg) {
			return new WarehouseRecycleResult(true, messageKey, messageArg);
		}
	}

	/**
	 * totalCards counts each copy, since warehousePool and entries hold one element per card.
	 */
	private record CardPoolView(List<CardPoolEntry> cards, List<WarehouseSealedCard> sealedCards,
			List<WarehouseCardPack> cardPacks, String titleKey, String emptyKey, boolean warehouse) {
		private boolean isEmpty() {
			return cards.isEmpty() && sealedCards.isEmpty() && cardPacks.isEmpty();
		}

		private int totalCards() {
			return cards.size() + sealedCards.size() + cardPacks.size();
		}
	}

}
