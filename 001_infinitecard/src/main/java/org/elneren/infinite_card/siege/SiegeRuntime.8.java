package org.elneren.infinite_card.siege;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.card.CardType;
import org.elneren.infinite_card.gui.InfiniteCardScreenMarker;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.inventory.InventoryItemLock;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.message.MessageBar;
import org.elneren.infinite_card.persistence.InfiniteCardPersistence;
import org.elneren.infinite_card.settings.CardGameMode;

public final class SiegeRuntime {
	private static final Map<UUID, SiegeSession> SESSIONS = new LinkedHashMap<>();
	private static final Map<UUID, SiegeSession> SESSION_BY_PLAYER = new HashMap<>();
	private static Map<UUID, class_2487> IDENTITY_SELECTIONS = new HashMap<>();
	private static Runnable identityDirty = () -> {
	};
	private static final Map<String, CardSpec> CARDS = createCards();

	public static boolean selectWarehouseIdentity(class_3222 player, String cardId, CardFinish finish, UUID sealedCardId) {
		if (InfiniteCardServices.SETTINGS.mode(player.method_5667()) != CardGameMode.SIEGE) {
			return false;
		}
		// The identity is locked for the duration of an active session.
		if (SESSION_BY_PLAYER.containsKey(player.method_5667())) {
			MessageBar.systemPlain(player, text(player, "siege.identity.active"));
			return false;
		}
		// The record trims the card id and turns null into "", so the identity check below sees
		// the normalized id.
		SiegeIdentitySelection selection = new SiegeIdentitySelection(cardId, finish, sealedCardId);
		if (!isIdentityCard(cardId)) {
			MessageBar.error(player, text(player, "siege.identity.invalid"));
			return false;
		}
		if (!ownsIdentity(player, selection)) {
			MessageBar.error(player, text(player, "siege.identity.missing"));
			return false;
		}
		setSelectedIdentity(player, selection);
		player.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 0.65F, 1.2F);
		MessageBar.systemPlain(player, text(player, "siege.identity.changed",
			InfiniteCardTexts.cardName(InfiniteCardServices.LANGUAGES.language(player.method_5667()), cardId)));
		return true;
	}

	public static boolean isWarehouseIdentitySelected(class_3222 player, String cardId, CardFinish finish, UUID sealedCardId) {
		// While in a session, the identity comes from the session's own map, not the saved
		// selection. selectWarehouseIdentity refuses changes then, so the two can differ until the
		// session ends.
		SiegeIdentitySelection selection = SESSION_BY_PLAYER.containsKey(player.method_5667())
			? SESSION_BY_PLAYER.get(player.method_5667()).identities.get(player.method_5667())
			: selectedIdentity(player);
		return selection != null
			&& selection.cardId().equals(cardId)
			&& selection.finish() == (finish == null ? CardFinish.STANDARD : finish)
			&& Objects.equals(selection.sealedCardId(), sealedCardId);
	}

	private static void setSelectedIdentity(class_3222 player, SiegeIdentitySelection selection) {
		// Ownership is checked again here, so callers other than selectWarehouseIdentity cannot
		// store a card the player lacks.
		if (selection == null || !ownsIdentity(player, selection)) {
			return;
		}
		class_2487 saved = selection.writeNbt();
		class_2487 previous = IDENTITY_SELECTIONS.get(player.method_5667());
		// Carry the starter flag over, because selection NBT is rebuilt from scratch here;
		// dropping the flag would let ensureStarterIdentityCard grant another free zombie.
		if (previous != null && previous.method_10577("starterIdentityGranted")) {
			saved.method_10556("starterIdentityGranted", true);
		}
		IDENTITY_SELECTIONS.put(player.method_5667(), saved);
		identityDirty.run();
		InfiniteCardPersistence.markDirty();
	}

	private static boolean ownsIdentity(class_3222 player, SiegeIdentitySelection selection) {
		if (selection == null || !isIdentityCard(selection.cardId())) {
			return false;
		}
		// A sealed selection must name that exact sealed card, with a matching card id and finish.
		// An unsealed one only needs a stored stack of that card and finish with count above zero.
		if (selection.sealedCardId() != null) {
			return InfiniteCardServices.WAREHOUSE.sealedCards(player.method_5667()).stream()
				.anyMatch(card -> card.id().equals(selection.sealedCardId())
					&& card.cardId().equals(selection.cardId())
					&& card.finish() == selection.finish());
		}
		return InfiniteCardServices.WAREHOUSE.storedCards(player.method_5667()).stream()
			.anyMatch(card -> card.cardId().equals(selection.cardId())
				&& card.finish() == selection.finish()
				&& card.count() > 0);
	}

	private static List<SiegeIdentitySelection> identitySelections(class_3222 player) {
		List<SiegeIdentitySelection> selections = new ArrayList<>();
		InfiniteCardServices.WAREHOUSE.storedCards(player.method_5667()).stream()
			.filter(card -> card.count() > 0 && isIdentityCard(card.cardId()))
			.forEach(card -> selections.add(new SiegeIdentitySelection(card.cardId(), card.finish(), null)));
		InfiniteCardServices.WAREHOUSE.sealedCards(player.method_5667()).stream()
			.filter(card -> isIdentityCard(card.cardId()))
			.forEach(card -> selections.add(new SiegeIdentitySelection(card.cardId(), card.finish(), card.id())));
		// Order is by card id, then finish ordinal, then sealed id. Unsealed stored copies map to
		// "" and so sort ahead of sealed copies of the same card and finish.
		selections.sort(Comparator.comparing(SiegeIdentitySelection::cardId)
			.thenComparing(selection -> selection.finish().ordinal())
			.thenComparing(selection -> selection.sealedCardId() == null ? "" : selection.sealedCardId().toString()));
		return List.copyOf(selections);
	}

	private static void ensureStarterIdentityCard(class_3222 player) {
		class_2487 saved = IDENTITY_SELECTIONS.get(player.method_5667());
		if (saved != null && saved.method_10577("starterIdentityGranted")) {
			return;
		}
		// The starter card is granted only when the player owns no identity card at all. The flag
		// is still set either way, so a player who already had one never gets the starter later,
		// even after losing every card.
		boolean granted = identitySelections(player).isEmpty();
		if (granted) {
			InfiniteCardServices.WAREHOUSE.addCopy(player.method_5667(), BuiltinCards.ZOMBIE, CardFinish.STANDARD);
		}
		class_2487 updated = saved == null ? new class_2487() : saved.method_10553();
		updated.method_10556("starterIdentityGranted", true);
		IDENTITY_SELECTIONS.put(player.method_5667(), updated);
		identityDirty.run();
		InfiniteCardPersistence.markDirty();
		if (granted) {
			MessageBar.systemPlain(player, text(player, "siege.identity.starter_granted"));
		}
	}

	private static boolean isIdentityCard(String cardId) {
		CardSpec spec = CARDS.get(cardId);
		// Identity cards are the non-tactical entries of CARDS whose builtin card is a CREATURE.
		// Tactical cards like bread and tnt never qualify, and neither do ids missing from either
		// table.
		return spec != null && !spec.tactical
			&& BuiltinCards.find(cardId).map(card -> card.type() == CardType.CREATURE).orElse(false);
	}

	private static void openDeck(class_3222 player, SiegeSession session) {
		SiegeDeckInventory inventory = new SiegeDeckInventory(player, session);
		class_2561 title = InfiniteCardScreenMarker.mark(class_2561.method_43470(text(player, "siege.deck.title")));
		player.method_17355(new class_747((syncId, playerInventory, ignored) -> new SiegeDeckScreenHandler(syncId, playerInventory, inventory, session), title));
	}

	private static class_1799 previewCardItem(class_3222 player, CardSpec spec) {
		String lore = text(player,
			spec.tactical ? "siege.card.preview_tactical" : "siege.card.preview_defender",
			spec.cost,
			Math.round(spec.health),
			Math.round(spec.damage));
		if (!spec.tactical) {
			lore += "\n" + text(player, "siege.card.role." + spec.id);
		}
		return item(spec.icon, "deck", cardName(player, spec.id) + " [" + spec.cost + " CP]", lore,
			spec.tactical ? class_124.field_1065 : class_124.field_1075);
	}

	private static class_1799 item(net.minecraft.class_1792 item, String role, String name, String lore, class_124 color) {
		class_1799 stack = new class_1799(item);
		stack.method_7977(class_2561.method_43470(name).method_27692(color));
		stack.method_30268(class_1799.class_5422.field_25769);
		stack.method_30268(class_1799.class_5422.field_25770);
		AdventureInventoryManager.setLore(stack, lore);
		mark(stack, role);
		return stack;
	}

	private static void mark(class_1799 stack, String role) {
		// The role tag is what role() and isSiegeItem-style checks read; the lock keeps the
		// display item from being moved.
		stack.method_7948().method_10582("InfiniteCardSiegeRole", role);
		InventoryItemLock.lock(stack);
	}

	private static String role(class_1799 stack) {
		class_2487 nbt = stack == null ? null : stack.method_7969();
		// A stack without NBT reads as "", the same as one without a siege role.
		return nbt == null ? "" : nbt.method_10558("InfiniteCardSiegeRole");
	}

	private static void clearSiegeItems(class_3222 player) {
		// Every player inventory slot holding a siege item is emptied, and the inventory is marked
		// changed once at the end.
		for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
			if (isSiegeItem(player.method_31548().method_5438(slot))) {
				player.method_31548().method_5447(slot, class_1799.field_8037);
			}
		}
		player.method_31548().method_5431();
	}

	// Finds the session whose arena box (around its center and floor) contains the position.
	private static SiegeSession sessionAt(class_1937 world, class_2338 pos) {
		for (SiegeSession session : SESSIONS.values()) {
			if (!session.worldKey.equals(world.method_27983())) {
				continue;
			}
			// The arena box spans 13 blocks each way on X and Z, a 27x27 column. On Y it runs from
			// floorY - 3 to floorY + 8; for floorY 64 that is 61 to 72. Overlapping arenas resolve
			// to the first session in SESSIONS insertion order.
			if (Math.abs(pos.method_10263() - session.center.method_10263()) <= 13
				&& Math.abs(pos.method_10260() - session.center.method_10260()) <= 13
				&& pos.method_10264() >= session.floorY - 3
				&& pos.method_10264() <= session.floorY + 6 + 2) {
				return session;
			}
		}
		return null;
	}


	private static class_2248 blockForStockId(String id) {
		return switch (id == null ? "" : id) {
			case "cobblestone" -> class_2246.field_10445;
			case "oak_planks" -> class_2246.field_10161;
			case "oak_fence" -> class_2246.field_10620;
			case "ladder" -> class_2246.field_9983;
			default -> null;
		};
	}

	/**
	 * Inverse of blockForStockId; keep both in sync. Unknown blocks map to "" here, while unknown
	 * or null ids map to null there.
	 */
	private static String blockStockId(class_2248 block) {
		if (block == class_2246.field_10445) {
			return "cobblestone";
		}
		if (block == class_2246.field_10161) {
			return "oak_planks";
		}
		if (block == class_2246.field_10620) {
			return "oak_fence";
		}
		if (block == class_2246.field_9983) {
			return "ladder";
		}
		return "";
	}

	private static class_1299<?> entityType(String id) {
		try {
			// Ids the identifier constructor rejects, and ids not in the entity registry, both
			// yield null instead of throwing.
			return class_7923.field_41177.method_17966(new class_2960(id)).orElse(null);
		} catch (RuntimeException ignored) {
			return null;
		}
	}

	/**
	 * Insertion order is the deck layout. SiegeDeckInventory maps slot index to this order and
	 * fills only SIZE (9) slots, so there must never be more than nine cards. With eight cards,
	 * the ninth slot stays empty.
	 */
	private static Map<String, CardSpec> createCards() {
		Map<String, CardSpec> cards = new LinkedHashMap<>();
		cards.put("zombie", new CardSpec("zombie", net.minecraft.class_1802.field_8470, class_1299.field_6051, 2, 24.0, 5.0, 0.23, 100, false));
		cards.put("skeleton", new CardSpec("skeleton", net.minecraft.class_1802.field_8398, class_1299.field_6137, 3, 20.0, 4.0, 0.24, 120, false));
		cards.put("spider", new CardSpec("spider", net.minecraft.class_1802.field_8680, class_1299.field_6079, 3, 22.0, 5.0, 0.30, 120, false));
		cards.put("wolf", new CardSpec("wolf", net.minecraft.class_1802.field_8606, class_1299.field_6055, 3, 24.0, 5.0, 0.31, 120, false));
		cards.put("vex", new CardSpec("vex", net.minecraft.class_1802.field_8371, class_1299.field_6059, 4, 18.0, 3.0, 0.32, 160, false));
		cards.put("iron_golem", new CardSpec("iron_golem", net.minecraft.class_1802.field_8773, class_1299.field_6147, 6, 60.0, 9.0, 0.24, 240, false));
		cards.put("bread", new CardSpec("bread", net.minecraft.class_1802.field_8229, null, 3, 0.0, 0.0, 0.0, 160, true));
		cards.put("tnt", new CardSpec("tnt", net.minecraft.class_1802.field_8626, null, 6, 0.0, 0.0, 0.0, 240, true));
		return Collections.unmodifiableMap(cards);
	}

	private static String cardName(class_3222 player, String cardId) {
		return text(player, "siege.card." + cardId);
	}

	private static String phaseName(class_3222 player, SiegePhase phase) {
		return text(player, "siege.phase." + phase.name().toLowerCase(Locale.ROOT));
	}

	private static String text(class_3222 player, String key, Object... args) {
		org.elneren.infinite_card.lang.InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
		return org.elneren.infinite_card.lang.InfiniteCardTexts.t(language, key, args);
	}

	private static String sessionText(SiegeSession session, String key, Object... args) {
		// Session-wide text uses the first player's language, or DEFAULT when the session has no
		// players.
		UUID languageOwner = session.players.isEmpty() ? null : session.players.get(0);
		org.elneren.infinite_card.lang.InfiniteCardLanguage language = languageOwner == null
			? org.elneren.infinite_card.lang.InfiniteCardLanguage.DEFAULT
			: InfiniteCardServices.LANGUAGES.language(languageOwner);
		return org.elneren.infinite_card.lang.InfiniteCardTexts.t(language, key, args);
	}

	private static void broadcast(SiegeSession session, MinecraftServer server, String key, Object... args) {
		// Only connected players are messaged; ids the player list cannot resolve are skipped.
		for (UUID playerId : session.connectedPlayers) {
			class_3222 player = server.method_3760().method_14602(playerId);
			if (player != null) {
				MessageBar.systemPlain(player, text(player, key, args));
			}
		}
	}


	record SiegeIdentitySelection(String cardId, CardFinish finish, UUID sealedCardId) {
		SiegeIdentitySelection {
			cardId = cardId == null ? "" : cardId.trim();
			finish = finish == null ? CardFinish.STANDARD : finish;
		}

		boolean isSealed() {
			return sealedCardId != null;
		}

		class_2487 writeNbt() {
			class_2487 nbt = new class_2487();
			nbt.method_10582("cardId", cardId);
			nbt.method_10582("finish", finish.id());
			nbt.method_10556("explicit", true);
			if (sealedCardId != null) {
				nbt.method_25927("sealedCardId", sealedCardId);
			}
			return nbt;
		}

		static SiegeIdentitySelection fromNbt(class_2487 nbt) {
			if (nbt == null) {
				return null;
			}
			String cardId = nbt.method_10558("cardId");
			// Saved selections whose card is blank or no longer an identity card load as null
			// rather than failing.
			if (cardId.isBlank() || !isIdentityCard(cardId)) {
				return null;
			}
			CardFinish finish = CardFinish.forCard(nbt.method_10558("finish"), cardId, true);
			UUID sealedCardId = nbt.method_25928("sealedCardId") ? nbt.method_25926("sealedCardId") : null;
			return new SiegeIdentitySelection(cardId, finish, sealedCardId);
		}
	}

	private static final class SiegeDeckInventory extends class_1277 {
		private static final int SIZE = 9;
		private final class_3222 player;
		private final SiegeSession session;
		private final List<CardSpec> specs = List.copyOf(CARDS.values());

		private SiegeDeckInventory(class_3222 player, SiegeSession session) {
			super(SIZE);
			this.player = player;
			this.session = session;
			refresh();
		}

		private void refresh() {
			for (int slot = 0; slot < SIZE; slot++) {
				// Slots past the last card are cleared so stale items never linger.
				if (slot >= specs.size()) {
					method_5447(slot, class_1799.field_8037);
					continue;
				}
				CardSpec spec = specs.get(slot);
				// A null session means preview mode: items carry preview lore and clicks only
				// print stats.
				class_1799 stack = session == null ? previewCardItem(player, spec) : cardItem(player, session, spec);
				String stats = text(player,
					spec.tactical ? "siege.card.preview_tactical" : "siege.card.preview_defender",
					spec.cost,
					Math.round(spec.health),
					Math.round(spec.damage));
				if (!spec.tactical) {
					stats += "\n" + text(player, "siege.card.role." + spec.id);
				}
				if (session == null) {
					AdventureInventoryManager.setLore(stack, stats + "\n" + text(player, "siege.deck.preview_lore"));
				} else if (spec.id.equals(session.selectedCards.get(player.method_5667()))) {
					AdventureInventoryManager.setLore(stack, stats + "\n" + text(player, "siege.deck.selected"));
				} else {
					AdventureInventoryManager.setLore(stack, stats + "\n" + text(player, "siege.deck.select_lore"));
				}
				method_5447(slot, stack);
			}
		}
	}

	private static final class SiegeDeckScreenHandler extends class_1703 {
		private final SiegeDeckInventory inventory;
		private final SiegeSession session;

		private SiegeDeckScreenHandler(int syncId, class_1661 playerInventory, SiegeDeckInventory inventory, SiegeSession session) {
			super(class_3917.field_18664, syncId);
			this.inventory = inventory;
			this.session = session;
			method_17359(inventory, SiegeDeckInventory.SIZE);
			inventory.method_5435(playerInventory.field_7546);
			for (int column = 0; column < SiegeDeckInventory.SIZE; column++) {
				// Handler slots 0-8 are the read-only deck row. 9-35 are main inventory indices
				// 9-35 at y 49 to 85, and 36-44 are the hotbar (indices 0-8) at y 107.
				method_7621(new ReadOnlySlot(inventory, column, 8 + column * 18, 18));
			}
			for (int row = 0; row < 3; row++) {
				for (int column = 0; column < 9; column++) {
					method_7621(new class_1735(playerInventory, column + row * 9 + 9, 8 + column * 18, 49 + row * 18));
				}
			}
			for (int column = 0; column < 9; column++) {
				method_7621(new class_1735(playerInventory, column, 8 + column * 18, 107));
			}
		}

		@Override
		public boolean method_7597(class_1657 player) {
			// A session deck closes as soon as the player is no longer in that same session; a
			// preview deck depends only on the inventory check.
			return inventory.method_5443(player)
				&& (session == null || SESSION_BY_PLAYER.get(player.method_5667()) == session);
		}

		@Override
		public class_1799 method_7601(class_1657 player, int slot) {
			// Shift-click moves nothing out of or into this screen.
			return class_1799.field_8037;
		}

		@Override
		public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
			// Only card slots react, and only to plain left or right clicks from a server player.
			// Every other click on them is swallowed.
			if (slotIndex >= 0 && slotIndex < CARDS.size()) {
				if (actionType == class_1713.field_7790
					&& (button == 0 || button == 1)
					&& player instanceof class_3222 serverPlayer) {
					CardSpec spec = inventory.specs.get(slotIndex);
					if (session == null) {
						String messageKey = spec.tactical ? "siege.message.preview_tactical" : "siege.message.preview_defender";
						MessageBar.systemPlain(serverPlayer, text(serverPlayer, messageKey,
							cardName(serverPlayer, spec.id), spec.cost, Math.round(spec.health), Math.round(spec.damage)));
						serverPlayer.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 0.55F, 1.1F);
						return;
					}
					// Record the choice, then refresh lore and the hotbar before persisting and
					// syncing, so the client sees the new state.
					session.selectedCards.put(player.method_5667(), spec.id);
					inventory.refresh();
					renderActiveHotbar(serverPlayer, session);
					persist(session, serverPlayer.method_5682());
					method_7623();
					MessageBar.systemPlain(serverPlayer, text(serverPlayer, "siege.message.card_selected", cardName(serverPlayer, spec.id)));
					serverPlayer.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 0.55F, 1.2F);
				}
				return;
			}
			// Clicks in the remaining deck row slots are ignored; player inventory slots start at 9.
			if (slotIndex >= SiegeDeckInventory.SIZE) {
				super.method_7593(slotIndex, button, actionType, player);
			}
		}

		@Override
		public void method_7595(class_1657 player) {
			super.method_7595(player);
			// Pairs with the method_5435 call in the constructor.
			inventory.method_5432(player);
		}
	}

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

	private record PendingInvite(UUID challengerId, UUID targetId, int expiresAtTick) {
	}

	private record CardSpec(String id, net.minecraft.class_1792 icon, class_1299<?> entityType, int cost,
							double health, double damage, double speed, int cooldownTicks,
							boolean tactical) {
	}

	private record WaveUnit(String typeId, class_1299<?> type, boolean elite, boolean boss) {
	}

	private record BreachTarget(class_2338 pos, class_2248 block, double alignment, double distanceSquared) {
	}

}
