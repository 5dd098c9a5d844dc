/*
 * Builds a grid menu listing the expedition identity cards a player holds in the warehouse, either
 * to pick one for an expedition or just to view what each identity's storage holds. Entries come
 * from stored and sealed warehouse cards that match an identity config. They are filtered to the
 * campaign's storage key when one is set, then get lore and are sorted into a fixed order.
 * IdentityInventory exposes the entries as fixed stacks that cannot be changed, and
 * IdentityScreenHandler lays them out above the player's inventory. Clicks on an entry either show
 * that identity's storage or hand the selection to ExpeditionRuntime on the server thread.
 */
package org.elneren.infinite_card.network;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardStackData;
import org.elneren.infinite_card.card.WarehouseSealedCard;
import org.elneren.infinite_card.card.WarehouseStoredCard;
import org.elneren.infinite_card.expedition.ExpeditionConfigLoader;
import org.elneren.infinite_card.expedition.ExpeditionIdentityConfig;
import org.elneren.infinite_card.expedition.ExpeditionIdentitySelection;
import org.elneren.infinite_card.expedition.ExpeditionLootCardConfig;
import org.elneren.infinite_card.expedition.ExpeditionRuntime;
import org.elneren.infinite_card.gui.InfiniteCardScreenMarker;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.message.MessageBar;

public final class ExpeditionIdentityNetworking {
    /**
     * Grid width, shared by row maths, slot indexing and the inventory size.
     */
    private static final int COLUMNS = 9;
    private static final int MAX_ROWS = 6;

    private ExpeditionIdentityNetworking() {
    }

    public static void openIdentitySelector(class_3222 player) {
        open(player, true);
    }

    public static void openStorageViewer(class_3222 player) {
        open(player, false);
    }

    private static void open(class_3222 player, boolean selectable) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        List<IdentityEntry> entries = createEntries(player, language, selectable);
        if (entries.isEmpty()) {
            MessageBar.systemPlain(player, InfiniteCardTexts.t(language, "expedition.identity.none"));
            return;
        }
        // Rounds up to whole rows, clamped to 1..6. For example, 10 entries give (10 + 8) / 9 = 2
        // rows, and 60 entries give 68 / 9 = 7, capped to 6, so only the first 54 are shown.
        int rows = Math.max(1, Math.min(MAX_ROWS, (entries.size() + COLUMNS - 1) / COLUMNS));
        // One inventory instance is built here and captured by the lambda, so the handler shows
        // the entries computed at open time.
        IdentityInventory inventory = new IdentityInventory(entries, rows);
        String titleKey = selectable ? "expedition.identity.title" : "expedition.storage.title";
        class_2561 title = InfiniteCardScreenMarker.mark(class_2561.method_43470(InfiniteCardTexts.t(language, titleKey)));
        player.method_17355(new class_747((syncId, playerInventory, ignored) ->
                new IdentityScreenHandler(syncId, playerInventory, inventory, rows, selectable), title));
    }

    private static List<IdentityEntry> createEntries(
            class_3222 player,
            InfiniteCardLanguage language,
            boolean selectable
    ) {
        List<IdentityEntry> entries = new ArrayList<>();
        // An empty key means the player has no campaign state; the checks below then treat it as
        // blank and apply no filter.
        String requiredStorageKey = InfiniteCardServices.EXPEDITION_CAMPAIGNS.state(player.method_5667())
                .map(state -> state.identityStorageKey())
                .orElse("");
        for (WarehouseStoredCard stored : InfiniteCardServices.WAREHOUSE.storedCards(player.method_5667())) {
            ExpeditionIdentityConfig identity = identityForCard(stored.cardId());
            CardDefinition card = BuiltinCards.find(stored.cardId()).orElse(null);
            // Warehouse stacks with zero or negative count are skipped, as are cards with no
            // identity config or no card definition.
            if (identity == null || card == null || stored.count() <= 0) {
                continue;
            }
            ExpeditionIdentitySelection selection = ExpeditionIdentitySelection.stored(identity.id(), stored.cardId(), stored.finish());
            // When a campaign has fixed a storage key, only the entry with that exact key is
            // listed.
            if (!requiredStorageKey.isBlank() && !requiredStorageKey.equals(selection.storageKey())) {
                continue;
            }
            // The displayed stack size is clamped to 1..64, e.g. 100 copies show as 64. The real
            // count is still passed to decorate for the lore.
            class_1799 stack = CardStackData.createStack(card, Math.max(1, Math.min(64, stored.count())), language, stored.finish());
            decorate(stack, player, selection, stored.count(), language, selectable);
            entries.add(new IdentityEntry(selection, stack));
        }
        // Each sealed card becomes its own entry, since its selection also carries the sealed
        // card's id.
        for (WarehouseSealedCard sealed : InfiniteCardServices.WAREHOUSE.sealedCards(player.method_5667())) {
            ExpeditionIdentityConfig identity = identityForCard(sealed.cardId());
            CardDefinition card = BuiltinCards.find(sealed.cardId()).orElse(null);
            if (identity == null || card == null) {
                continue;
            }
            ExpeditionIdentitySelection selection = ExpeditionIdentitySelection.sealed(identity.id(), sealed.cardId(), sealed.finish(), sealed.id());
            if (!requiredStorageKey.isBlank() && !requiredStorageKey.equals(selection.storageKey())) {
                continue;
            }
            class_1799 stack = CardStackData.createSealedStack(card, sealed, language);
            decorate(stack, player, selection, 1, language, selectable);
            entries.add(new IdentityEntry(selection, stack));
        }
        // Orders by card id, then finish ordinal, then storage key, so stored and sealed copies of
        // the same card sit next to each other.
        entries.sort(Comparator.comparing((IdentityEntry entry) -> entry.selection().cardId())
                .thenComparing(entry -> entry.selection().finish().ordinal())
                .thenComparing(entry -> entry.selection().storageKey()));
        // Returns an unmodifiable copy; IdentityInventory later takes a subList view of it.
        return List.copyOf(entries);
    }

    /**
     * Linear scan in identityIds order, so if several identities share a card id, the first one
     * wins. Returns null when none match.
     */
    private static ExpeditionIdentityConfig identityForCard(String cardId) {
        for (String identityId : ExpeditionConfigLoader.identityIds()) {
            ExpeditionIdentityConfig identity = ExpeditionConfigLoader.identity(identityId).orElse(null);
            if (identity != null && identity.cardId().equals(cardId)) {
                return identity;
            }
        }
        return null;
    }

    private static void decorate(
            class_1799 stack,
            class_3222 player,
            ExpeditionIdentitySelection selection,
            int warehouseCopies,
            InfiniteCardLanguage language,
            boolean selectable
    ) {
        // Card ids are sorted before being mapped to display names, so the list follows id order,
        // not name order. Ids with no loot config are shown raw.
        List<String> storedCards = InfiniteCardServices.EXPEDITION_STORAGE.cards(player.method_5667(), selection.storageKey())
                .stream()
                .sorted()
                .map(cardId -> ExpeditionConfigLoader.lootCard(cardId)
                        .map(card -> lootCardName(language, card))
                        .orElse(cardId))
                .toList();
        String storage = storedCards.isEmpty()
                ? InfiniteCardTexts.t(language, "expedition.storage.empty")
                : String.join(", ", storedCards);
        String type = selection.isSealed()
                ? InfiniteCardTexts.t(language, "expedition.identity.sealed")
                : InfiniteCardTexts.t(language, "expedition.identity.shared", warehouseCopies);
        String instruction = selectable
                ? InfiniteCardTexts.t(language, "expedition.identity.select_lore")
                : InfiniteCardTexts.t(language, "expedition.storage.view_lore");
        AdventureInventoryManager.setLore(stack, InfiniteCardTexts.t(language, "expedition.identity.entry_lore", type, storage, instruction));
    }

    private static String lootCardName(InfiniteCardLanguage language, ExpeditionLootCardConfig card) {
        String key = "expedition.card." + card.id();
        String translated = InfiniteCardTexts.t(language, key);
        // A lookup that returns the key unchanged is treated as untranslated, and the config's own
        // name is used instead.
        return translated.equals(key) ? card.name() : translated;
    }

    private record IdentityEntry(ExpeditionIdentitySelection selection, class_1799 stack) {
    }

    /**
     * Backs the menu grid. Removal methods return class_1799.field_8037 and method_5447 does
     * nothing, so the stacks can't be changed through this inventory.
     */
    private static final class IdentityInventory implements class_1263 {
        private final List<IdentityEntry> entries;
        private final List<class_1799> stacks;

        private IdentityInventory(List<IdentityEntry> entries, int rows) {
            // Drops entries beyond the grid, so entry(slot) and stacks always line up for the
            // first entries.size() slots.
            this.entries = entries.subList(0, Math.min(entries.size(), rows * COLUMNS));
            this.stacks = new ArrayList<>(rows * COLUMNS);
            for (IdentityEntry entry : this.entries) {
                this.stacks.add(entry.stack());
            }
            // Pads to a full grid so every slot index up to rows * COLUMNS - 1 resolves to a
            // stack.
            while (this.stacks.size() < rows * COLUMNS) {
                this.stacks.add(class_1799.field_8037);
            }
        }

        private IdentityEntry entry(int slot) {
            // Returns null for padding slots and out-of-range indices; the click handler relies on
            // this to ignore empty cells.
            return slot >= 0 && slot < this.entries.size() ? this.entries.get(slot) : null;
        }

        @Override
        public int method_5439() {
            return this.stacks.size();
        }

        @Override
        public boolean method_5442() {
            // Checks entries rather than stacks, because stacks is always padded to a non-empty
            // list.
            return this.entries.isEmpty();
        }

        @Override
        public class_1799 method_5438(int slot) {
            return slot >= 0 && slot < this.stacks.size() ? this.stacks.get(slot) : class_1799.field_8037;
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
            // Always true; the handler's method_7597 just forwards to this.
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
     * Both overrides return false for every stack and player, so the grid slots reject insertion
     * and taking.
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

    private static final class IdentityScreenHandler extends class_1703 {
        private final IdentityInventory inventory;
        private final boolean selectable;

        private IdentityScreenHandler(
                int syncId,
                class_1661 playerInventory,
                IdentityInventory inventory,
                int rows,
                boolean selectable
        ) {
            super(typeForRows(rows), syncId);
            this.inventory = inventory;
            this.selectable = selectable;
            // Identity slots are added first, so handler slot indices 0..rows*9-1 equal inventory
            // indices; method_7593 depends on that.
            method_17359(inventory, rows * COLUMNS);
            inventory.method_5435(playerInventory.field_7546);

            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < COLUMNS; column++) {
                    method_7621(new ReadOnlySlot(inventory, column + row * COLUMNS, 8 + column * 18, 18 + row * 18));
                }
            }

            // Shifts the player grid by 18 per row away from 4. For example, 2 rows give y = 67
            // and a hotbar at 125, while 6 rows give 139 and 197.
            int playerInventoryY = 103 + (rows - 4) * 18;
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < COLUMNS; column++) {
                    // Player inventory indices start at COLUMNS (9..35), because 0..8 are the
                    // hotbar slots added below.
                    method_7621(new class_1735(playerInventory, column + row * COLUMNS + COLUMNS, 8 + column * 18, playerInventoryY + row * 18));
                }
            }

            int hotbarY = 161 + (rows - 4) * 18;
            for (int column = 0; column < COLUMNS; column++) {
                method_7621(new class_1735(playerInventory, column, 8 + column * 18, hotbarY));
            }
        }

        @Override
        public boolean method_7597(class_1657 player) {
            return this.inventory.method_5443(player);
        }

        @Override
        public class_1799 method_7601(class_1657 player, int slot) {
            // Returns the padding constant for every slot.
            return class_1799.field_8037;
        }

        /**
         * Never calls the superclass method, so clicks do nothing beyond what this method does
         * itself.
         */
        @Override
        public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
            // Only grid slots with action type class_1713.field_7790 go on; clicks on the
            // player-inventory slots stop here.
            if (slotIndex < 0 || slotIndex >= this.inventory.method_5439() || actionType != class_1713.field_7790) {
                return;
            }
            // Only buttons 0 and 1 count, and only when the player is a class_3222.
            if ((button != 0 && button != 1) || !(player instanceof class_3222 serverPlayer)) {
                return;
            }
            IdentityEntry entry = this.inventory.entry(slotIndex);
            if (entry == null) {
                return;
            }
            if (!this.selectable) {
                // The viewer prints raw sorted card ids, unlike the lore, which shows translated
                // names.
                List<String> cards = InfiniteCardServices.EXPEDITION_STORAGE.cards(serverPlayer.method_5667(), entry.selection().storageKey()).stream()
                        .sorted()
                        .toList();
                MessageBar.systemPlain(serverPlayer, cards.isEmpty()
                        ? InfiniteCardTexts.t(InfiniteCardServices.LANGUAGES.language(serverPlayer.method_5667()), "expedition.storage.empty")
                        : String.join(", ", cards));
                return;
            }
            serverPlayer.method_7346();
            // method_7346 is called before this task is queued, and the start runs later on the
            // executor from method_5682(). If startSelected returns false, adventure items are
            // synced again.
            serverPlayer.method_5682().execute(() -> {
                if (!ExpeditionRuntime.startSelected(serverPlayer, entry.selection())) {
                    AdventureInventoryManager.syncAdventureItems(serverPlayer);
                }
            });
        }

        private static class_3917<?> typeForRows(int rows) {
            // Each row count from 1 to 5 has its own type; 6 and any other value use the default.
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
}
