/*
 * Builds the two server-side chest menus through which a player manages PvP deck profiles: a
 * three-row list of profiles and a six-row editor for one profile. openFor opens the list, whose
 * clicks open the editor, mark a profile active or create a new one. The editor works on an
 * EditorState copy of the profile's main and side decks, and only save or activate send that copy
 * to InfiniteCardServices.PVP_DECKS. Both menus rebuild their whole container in render after each
 * change, and every container slot is a LockedSlot, so clicks act only through method_7593. Deck
 * rule failures from the service are turned into localized lines by validationMessage.
 */
package org.elneren.infinite_card.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1277;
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
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardStackData;
import org.elneren.infinite_card.gui.InfiniteCardScreenMarker;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.message.MessageBar;
import org.elneren.infinite_card.pvp.PvpDeckProfile;
import org.elneren.infinite_card.pvp.PvpDuelRules;

public final class PvpDeckNetworking {
    /**
     * Every container here is CHEST_COLUMNS wide, so each slot constant below is a row times 9
     * plus a column.
     */
    private static final int CHEST_COLUMNS = 9;
    private static final int SELECTION_SIZE = CHEST_COLUMNS * 3;
    /**
     * The editor uses 54 slots. Row 0 holds the controls, slot 9 is the main label, slots 10 to 21
     * show the main deck and slots 22 to 26 stay as filler. Slot 27 is the side label, slots 28 to
     * 35 show the side deck and slots 36 to 53 show the card pool.
     */
    private static final int EDITOR_SIZE = CHEST_COLUMNS * 6;
    private static final int MAIN_LABEL_SLOT = CHEST_COLUMNS;
    private static final int MAIN_DECK_START = CHEST_COLUMNS + 1;
    /**
     * Matches the main deck limit of 12 used in validationMessage and EditorState, so each main
     * card has a slot of its own.
     */
    private static final int MAIN_DECK_DISPLAY_SIZE = 12;
    private static final int SIDE_LABEL_SLOT = CHEST_COLUMNS * 3;
    private static final int SIDE_DECK_START = CHEST_COLUMNS * 3 + 1;
    /**
     * Matches the side deck limit of 8, so the side deck fits on row 3 after its label.
     */
    private static final int SIDE_DECK_DISPLAY_SIZE = 8;
    private static final int POOL_START = CHEST_COLUMNS * 4;
    private static final int POOL_SIZE = CHEST_COLUMNS * 2;

    /**
     * Selection menu row 0: profiles take slots 0 to 2, slot 4 creates a profile, slot 7 shows a
     * status item and slot 8 closes.
     */
    private static final int PROFILE_SLOT_START = 0;
    private static final int NEW_PROFILE_SLOT = 4;
    private static final int CLOSE_SLOT = 8;

    /**
     * Editor row 0 control slots. The page slots get an item only when that page move is possible;
     * otherwise they keep the filler pane.
     */
    private static final int BACK_SLOT = 0;
    private static final int DECK_TAB_SLOT = 1;
    private static final int PREVIOUS_PAGE_SLOT = 2;
    private static final int PAGE_STATUS_SLOT = 3;
    private static final int SAVE_SLOT = 4;
    private static final int CLEAR_SLOT = 5;
    private static final int DECK_STATUS_SLOT = 6;
    private static final int NEXT_PAGE_SLOT = 7;
    private static final int ACTIVATE_SLOT = 8;

    private PvpDeckNetworking() {
    }

    public static void openFor(class_3222 player) {
        openSelection(player);
    }

    private static void openSelection(class_3222 player) {
        var language = language(player);
        // The factory lambda ignores its third argument and ties the new handler to this player,
        // whom SelectionHandler.method_7597 then requires.
        player.method_17355(new class_747((syncId, inventory, ignored) ->
                new SelectionHandler(syncId, inventory, player),
                InfiniteCardScreenMarker.mark(class_2561.method_43470(text(language, "pvp.deck.select_title")))));
    }

    private static void openEditor(class_3222 player, PvpDeckProfile profile) {
        // The state is made once, outside the factory lambda, so the handler the factory builds
        // works on this one copy of the profile.
        var state = new EditorState(profile);
        player.method_17355(new class_747((syncId, inventory, ignored) ->
                new EditorHandler(syncId, inventory, player, state),
                InfiniteCardScreenMarker.mark(class_2561.method_43470(text(
                        language(player), "pvp.deck.title", profile.name())))));
    }

    private static InfiniteCardLanguage language(class_3222 player) {
        return InfiniteCardServices.LANGUAGES.language(player.method_5667());
    }

    private static String text(class_3222 player, String key, Object... args) {
        return text(language(player), key, args);
    }

    private static String text(InfiniteCardLanguage language, String key, Object... args) {
        return InfiniteCardTexts.t(language, key, args);
    }

    /**
     * The same args fill both the name text and the lore text, so a key pair such as
     * "pvp.deck.page" and "pvp.deck.page_lore" can use the same placeholders.
     */
    private static class_1799 control(
            class_1792 item,
            InfiniteCardLanguage language,
            String nameKey,
            String loreKey,
            class_124 color,
            Object... args) {
        class_1799 stack = new class_1799(item);
        stack.method_7977(class_2561.method_43470(text(language, nameKey, args)).method_27692(color));
        AdventureInventoryManager.setLore(stack, text(language, loreKey, args));
        return stack;
    }

    private static class_1799 pane() {
        return new class_1799(class_1802.field_8871);
    }

    /**
     * Puts a fresh pane stack in each slot from 0 to size minus 1. Each render calls this first,
     * so slots that render does not set again show filler rather than an old item.
     */
    private static void fill(class_1263 inventory, int size) {
        for (int slot = 0; slot < size; slot++) {
            inventory.method_5447(slot, pane());
        }
    }

    /**
     * Rows 1 to 5 map to their own type, and any other value, including 0 or a negative number,
     * falls to the default. This file asks only for 3 and 6.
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

    private static void addPlayerInventory(BaseHandler handler, class_1661 inventory, int containerRows) {
        // Rows move down 18 for each container row beyond 4. With 6 rows this is 103 + 2 * 18 =
        // 139 for the first main-inventory row, and the hotbar below gets 161 + 36 = 197.
        int playerInventoryY = 103 + (containerRows - 4) * 18;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < CHEST_COLUMNS; column++) {
                // Player inventory indices 9 to 35 are laid out in three rows, and the hotbar
                // indices 0 to 8 come after them. The container slots therefore keep menu indices
                // 0 to rows * 9 - 1, which the click handlers depend on.
                handler.addPublicSlot(new class_1735(
                        inventory,
                        column + row * CHEST_COLUMNS + CHEST_COLUMNS,
                        8 + column * 18,
                        playerInventoryY + row * 18));
            }
        }

        int hotbarY = 161 + (containerRows - 4) * 18;
        for (int column = 0; column < CHEST_COLUMNS; column++) {
            handler.addPublicSlot(new class_1735(inventory, column, 8 + column * 18, hotbarY));
        }
    }

    /**
     * Adds the container slots first, in row-major order, so that menu slot index n is container
     * index n. The click handlers compare slotIndex directly with the slot constants on that
     * basis.
     */
    private static void addLockedContainerSlots(BaseHandler handler, class_1263 inventory, int rows) {
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < CHEST_COLUMNS; column++) {
                handler.addPublicSlot(new LockedSlot(
                        inventory,
                        column + row * CHEST_COLUMNS,
                        8 + column * 18,
                        18 + row * 18));
            }
        }
    }

    /**
     * Asks the deck service for error codes and maps each one to a localized line. Codes with a
     * suffix carry a card id after the colon, for example "copies:zombie" gives the id "zombie".
     * The lines are joined with newlines so they can serve as lore or a message.
     */
    private static String validationMessage(InfiniteCardLanguage language, PvpDeckProfile profile) {
        var errors = InfiniteCardServices.PVP_DECKS.validate(profile);
        if (errors.isEmpty()) {
            return text(language, "pvp.deck.validation.ok");
        }

        List<String> lines = new ArrayList<>();
        for (String error : errors) {
            if (error.equals("main_size")) {
                lines.add(text(language, "pvp.deck.validation.main",
                        profile.mainDeck().size(), 12));
            } else if (error.equals("side_size")) {
                lines.add(text(language, "pvp.deck.validation.side",
                        profile.sideDeck().size(), 8));
            } else if (error.startsWith("copies:")) {
                String cardId = error.substring("copies:".length());
                // An id that BuiltinCards cannot find shows a limit of 0 in the copies message.
                int limit = BuiltinCards.find(cardId).map(PvpDuelRules::copyLimit).orElse(0);
                lines.add(text(language, "pvp.deck.validation.copies",
                        InfiniteCardTexts.cardName(language, cardId), limit));
            } else if (error.startsWith("unknown:")) {
                lines.add(text(language, "pvp.deck.validation.unknown",
                        error.substring("unknown:".length())));
            } else if (error.startsWith("blocked:")) {
                String cardId = error.substring("blocked:".length());
                lines.add(text(language, "pvp.deck.validation.blocked",
                        InfiniteCardTexts.cardName(language, cardId)));
            } else if (error.startsWith("main_card:")) {
                String cardId = error.substring("main_card:".length());
                lines.add(text(language, "pvp.deck.validation.main_card",
                        InfiniteCardTexts.cardName(language, cardId)));
            } else if (error.startsWith("side_card:")) {
                String cardId = error.substring("side_card:".length());
                lines.add(text(language, "pvp.deck.validation.side_card",
                        InfiniteCardTexts.cardName(language, cardId)));
            }
        }
        // When the service reports only codes that match none of the branches above, one generic
        // line is shown, so an invalid deck never shows an empty message.
        if (lines.isEmpty()) {
            lines.add(text(language, "pvp.deck.validation.invalid"));
        }
        return String.join("\n", lines);
    }

    /**
     * Exists only to make the protected method_7621 callable from the static helpers through
     * addPublicSlot.
     */
    private abstract static class BaseHandler extends class_1703 {
        private BaseHandler(class_3917<?> type, int syncId) {
            super(type, syncId);
        }

        private void addPublicSlot(class_1735 slot) {
            this.method_7621(slot);
        }
    }

    /**
     * Lists up to three profiles on a three-row container. It reads profiles and the active id
     * from the service on every render and click, so it holds no deck data of its own.
     */
    private static final class SelectionHandler extends BaseHandler {
        private final class_1277 inventory = new class_1277(SELECTION_SIZE);
        private final class_3222 player;

        private SelectionHandler(int syncId, class_1661 playerInventory, class_3222 player) {
            super(typeForRows(3), syncId);
            this.player = player;
            // Tells the container it has been opened by the inventory's player. method_7595 pairs
            // this with method_5432 when the menu closes.
            inventory.method_5435(playerInventory.field_7546);
            addLockedContainerSlots(this, inventory, 3);
            addPlayerInventory(this, playerInventory, 3);
            render();
        }

        private void render() {
            var language = language(player);
            fill(inventory, SELECTION_SIZE);
            var profiles = InfiniteCardServices.PVP_DECKS.profiles(player.method_5667());
            String activeId = InfiniteCardServices.PVP_DECKS.activeDeckId(player.method_5667());
            // Only the first three profiles get a slot. More than three are counted by the status
            // item in slot 7 but cannot be clicked.
            for (int i = 0; i < Math.min(3, profiles.size()); i++) {
                PvpDeckProfile profile = profiles.get(i);
                boolean active = profile.id().equals(activeId);
                class_1799 stack = new class_1799(active ? class_1802.field_8598 : class_1802.field_8529);
                stack.method_7977(class_2561.method_43470(profile.name())
                        .method_27692(active ? class_124.field_1065 : class_124.field_1068));
                String state = active ? text(language, "pvp.deck.active") : text(language, "pvp.deck.inactive");
                // The main and side limits are passed as the literals 12 and 8, next to each
                // deck's current size.
                AdventureInventoryManager.setLore(stack, text(language, "pvp.deck.profile_lore",
                        state,
                        profile.mainDeck().size(), 12,
                        profile.sideDeck().size(), 8,
                        validationMessage(language, profile)));
                inventory.method_5447(PROFILE_SLOT_START + i, stack);
            }
            inventory.method_5447(NEW_PROFILE_SLOT, control(class_1802.field_8465, language,
                    "pvp.deck.new", "pvp.deck.new_lore", class_124.field_1060));
            inventory.method_5447(7, control(class_1802.field_8529, language,
                    "pvp.deck.selection_status", "pvp.deck.selection_status_lore",
                    class_124.field_1075, profiles.size(), 3,
                    InfiniteCardTexts.cardName(language, "zombie")));
            inventory.method_5447(CLOSE_SLOT, control(class_1802.field_8077, language,
                    "pvp.deck.close", "pvp.deck.close_lore", class_124.field_1061));
            // Runs after every rebuild so the changed container contents reach the viewing client.
            method_7623();
        }

        @Override
        public boolean method_7597(class_1657 player) {
            return player == this.player;
        }

        @Override
        public class_1799 method_7601(class_1657 player, int slot) {
            // Returns the empty constant for every slot, so this method never moves an item.
            return class_1799.field_8037;
        }

        @Override
        public void method_7595(class_1657 player) {
            super.method_7595(player);
            inventory.method_5432(player);
        }

        @Override
        public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
            if (!(player instanceof class_3222 serverPlayer)) {
                return;
            }
            // Ignores clicks outside the 27 container slots, which includes every player inventory
            // slot, as well as any action type other than field_7790 and any button other than 0
            // or 1.
            if (slotIndex < 0 || slotIndex >= SELECTION_SIZE
                    || actionType != class_1713.field_7790
                    || button != 0 && button != 1) {
                return;
            }

            var language = language(serverPlayer);
            var profiles = InfiniteCardServices.PVP_DECKS.profiles(serverPlayer.method_5667());
            // The range follows the current profile count, so a click on slot 2 while only two
            // profiles exist falls through to the later checks and does nothing.
            if (slotIndex >= PROFILE_SLOT_START
                    && slotIndex < PROFILE_SLOT_START + Math.min(3, profiles.size())) {
                PvpDeckProfile profile = profiles.get(slotIndex - PROFILE_SLOT_START);
                // Left click edits the profile, right click makes it the active deck.
                if (button == 0) {
                    openEditor(serverPlayer, profile);
                    return;
                }
                // Right click checks the profile again before making it active. A deck that fails
                // validation shows its error lines, and if selectActive returns false nothing is
                // shown and no render happens.
                if (!InfiniteCardServices.PVP_DECKS.validate(profile).isEmpty()) {
                    MessageBar.error(serverPlayer, validationMessage(language, profile));
                } else if (InfiniteCardServices.PVP_DECKS.selectActive(
                        serverPlayer.method_5667(), profile.id())) {
                    MessageBar.systemPlain(serverPlayer, text(language, "pvp.deck.active_set", profile.name()));
                    render();
                }
                return;
            }
            if (slotIndex == NEW_PROFILE_SLOT) {
                // An empty result means the service refused to create another profile. Otherwise
                // the new profile opens straight in the editor.
                var created = InfiniteCardServices.PVP_DECKS.createEmpty(serverPlayer.method_5667());
                if (created.isEmpty()) {
                    MessageBar.error(serverPlayer, text(language, "pvp.deck.too_many"));
                } else {
                    openEditor(serverPlayer, created.get());
                }
                return;
            }
            if (slotIndex == CLOSE_SLOT) {
                serverPlayer.method_7346();
            }
        }
    }

    /**
     * Holds the editor's working copy. The decks are new mutable lists, so adds, removes and
     * clears stay local until save or activate sends them to the service. mainTab and page record
     * which deck and which page of its card pool the editor shows.
     */
    private static final class EditorState {
        private final String id;
        private final String name;
        private int version;
        private long updatedAt;
        private final List<String> mainDeck;
        private final List<String> sideDeck;
        private boolean mainTab = true;
        private int page;

        private EditorState(PvpDeckProfile profile) {
            this.id = profile.id();
            this.name = profile.name();
            this.version = profile.version();
            this.updatedAt = profile.updatedAt();
            this.mainDeck = new ArrayList<>(profile.mainDeck());
            this.sideDeck = new ArrayList<>(profile.sideDeck());
        }

        private List<String> selectedDeck() {
            return mainTab ? mainDeck : sideDeck;
        }

        private int selectedLimit() {
            // The limit of the tab being edited, 12 for main and 8 for side. changeCard uses it to
            // refuse adding to a full deck.
            return mainTab ? 12 : 8;
        }

        /**
         * Builds a profile from the current lists and the last known version and timestamp. save,
         * activate and render all validate from this.
         */
        private PvpDeckProfile profile() {
            return new PvpDeckProfile(id, name, version, updatedAt, mainDeck, sideDeck);
        }

        /**
         * Only version and updatedAt are taken from the stored result, so the next profile built
         * carries the stored values while the edited decks stay as they are.
         */
        private void applySaved(PvpDeckProfile saved) {
            this.version = saved.version();
            this.updatedAt = saved.updatedAt();
        }
    }

    /**
     * The six-row editor for one EditorState. render lays out the controls, both deck sections and
     * one page of the card pool for the selected tab. method_7593 routes each click to a tab
     * switch, a page move, a deck removal, save, clear, activate or changeCard, and then renders
     * again.
     */
    private static final class EditorHandler extends BaseHandler {
        private final class_1277 inventory = new class_1277(EDITOR_SIZE);
        private final class_3222 player;
        private final EditorState state;

        private EditorHandler(int syncId, class_1661 playerInventory, class_3222 player, EditorState state) {
            super(typeForRows(6), syncId);
            this.player = player;
            this.state = state;
            inventory.method_5435(playerInventory.field_7546);
            addLockedContainerSlots(this, inventory, 6);
            addPlayerInventory(this, playerInventory, 6);
            render();
        }

        private void render() {
            var language = language(player);
            fill(inventory, EDITOR_SIZE);
            PvpDeckProfile profile = state.profile();
            var pool = pool();
            // A ceiling divide by the 18 pool slots with a minimum of 1. For example, 40 cards
            // give (40 + 17) / 18 = 3 pages, and an empty pool still gives 1.
            int pageCount = Math.max(1, (pool.size() + POOL_SIZE - 1) / POOL_SIZE);
            // Clamps the page into 0 to pageCount - 1 before it is used, so the slice computed
            // below always starts inside the pool, even if the pool for this tab has become
            // smaller.
            state.page = Math.max(0, Math.min(state.page, pageCount - 1));
            var selectedDeck = state.selectedDeck();
            String tabName = text(language, state.mainTab ? "pvp.deck.main" : "pvp.deck.side",
                    selectedDeck.size(), state.selectedLimit());

            inventory.method_5447(BACK_SLOT, control(class_1802.field_8107, language,
                    "pvp.deck.back", "pvp.deck.back_lore", class_124.field_1054));
            inventory.method_5447(DECK_TAB_SLOT, control(
                    state.mainTab ? class_1802.field_8494 : class_1802.field_8773,
                    language,
                    state.mainTab ? "pvp.deck.main" : "pvp.deck.side",
                    "pvp.deck.tab_lore",
                    state.mainTab ? class_124.field_1065 : class_124.field_1068,
                    selectedDeck.size(),
                    state.selectedLimit()));
            // The previous-page label receives state.page, which is the 1-based number of the page
            // before the current one.
            if (state.page > 0) {
                inventory.method_5447(PREVIOUS_PAGE_SLOT, control(class_1802.field_8107, language,
                        "pvp.deck.previous", "pvp.deck.page_lore", class_124.field_1054,
                        state.page, pageCount));
            }
            inventory.method_5447(PAGE_STATUS_SLOT, control(class_1802.field_8529, language,
                    "pvp.deck.page", "pvp.deck.page_lore", class_124.field_1075,
                    state.page + 1, pageCount, pool.size()));
            inventory.method_5447(SAVE_SLOT, control(class_1802.field_8687, language,
                    "pvp.deck.save", "pvp.deck.save_lore", class_124.field_1060));
            inventory.method_5447(CLEAR_SLOT, control(class_1802.field_8077, language,
                    "pvp.deck.clear", "pvp.deck.clear_lore", class_124.field_1061, tabName));
            // The summary always shows both decks and the validation text for the whole profile,
            // whichever tab is selected.
            inventory.method_5447(DECK_STATUS_SLOT, control(class_1802.field_8407, language,
                    "pvp.deck.summary", "pvp.deck.summary_lore", class_124.field_1068,
                    state.name,
                    state.mainDeck.size(), 12,
                    state.sideDeck.size(), 8,
                    validationMessage(language, profile)));
            if (state.page + 1 < pageCount) {
                inventory.method_5447(NEXT_PAGE_SLOT, control(class_1802.field_8107, language,
                        "pvp.deck.next", "pvp.deck.page_lore", class_124.field_1054,
                        state.page + 2, pageCount));
            }
            inventory.method_5447(ACTIVATE_SLOT, control(class_1802.field_8137, language,
                    "pvp.deck.activate", "pvp.deck.activate_lore", class_124.field_1065));

            // Both deck sections are drawn on every render, but the label of the selected tab gets
            // a different color.
            renderDeckSection(language, true, MAIN_LABEL_SLOT, MAIN_DECK_START, MAIN_DECK_DISPLAY_SIZE);
            renderDeckSection(language, false, SIDE_LABEL_SLOT, SIDE_DECK_START, SIDE_DECK_DISPLAY_SIZE);

            // Shows pool indices from page * 18 up to 18 further, cut at the pool size. For
            // example, page 2 of a 40-card pool shows indices 36 to 39 in slots 36 to 39, and the
            // rest stay filler.
            int from = state.page * POOL_SIZE;
            int to = Math.min(pool.size(), from + POOL_SIZE);
            for (int i = from; i < to; i++) {
                CardDefinition card = pool.get(i);
                class_1799 stack = CardStackData.createStack(card, 1, language);
                // The count is taken over both decks, so the copy limit shown applies to main and
                // side together.
                int count = combinedCount(card.id());
                int limit = PvpDuelRules.copyLimit(card);
                AdventureInventoryManager.setLore(stack, text(language, "pvp.deck.card_lore",
                        InfiniteCardTexts.rarityName(language, card.rarity()),
                        count, limit, tabName));
                inventory.method_5447(POOL_START + i - from, stack);
            }
            method_7623();
        }

        /**
         * The pool depends on the selected tab, so a tab switch changes both the cards listed and
         * the page count. Every tab switch in method_7593 therefore also resets page to 0.
         */
        private List<CardDefinition> pool() {
            return InfiniteCardServices.PVP_DECKS.cardPool(state.mainTab);
        }

        /**
         * Draws one deck's label and up to displaySize of its cards in order from cardStart. Slot
         * cardStart + i holds deck index i, which is what the right-click removal in method_7593
         * relies on.
         */
        private void renderDeckSection(
                InfiniteCardLanguage language,
                boolean mainDeck,
                int labelSlot,
                int cardStart,
                int displaySize) {
            List<String> deck = mainDeck ? state.mainDeck : state.sideDeck;
            int limit = mainDeck ? 12 : 8;
            String sectionName = text(language, mainDeck ? "pvp.deck.main" : "pvp.deck.side",
                    deck.size(), limit);
            inventory.method_5447(labelSlot, control(
                    mainDeck ? class_1802.field_8106 : class_1802.field_16307,
                    language,
                    mainDeck ? "pvp.deck.main" : "pvp.deck.side",
                    "pvp.deck.tab_lore",
                    state.mainTab == mainDeck ? class_124.field_1060 : class_124.field_1080,
                    deck.size(), limit));

            for (int index = 0; index < Math.min(displaySize, deck.size()); index++) {
                String cardId = deck.get(index);
                // Ids that BuiltinCards cannot find still take their slot, shown as a field_8077
                // item named by the raw id with the unknown-card text. This keeps slot positions
                // lined up with deck indices.
                CardDefinition card = BuiltinCards.find(cardId).orElse(null);
                class_1799 stack;
                if (card == null) {
                    stack = new class_1799(class_1802.field_8077);
                    stack.method_7977(class_2561.method_43470(cardId).method_27692(class_124.field_1061));
                    AdventureInventoryManager.setLore(stack, text(language,
                            "pvp.deck.validation.unknown", cardId));
                } else {
                    stack = CardStackData.createStack(card, 1, language);
                    AdventureInventoryManager.setLore(stack, text(language, "pvp.deck.deck_card_lore",
                            sectionName, index + 1, combinedCount(cardId),
                            PvpDuelRules.copyLimit(card)));
                }
                inventory.method_5447(cardStart + index, stack);
            }
        }

        /**
         * Counts the copies of an id across both decks. For example, two in main and one in side
         * give 3, which changeCard compares with the card's copy limit before adding.
         */
        private int combinedCount(String cardId) {
            int count = 0;
            for (String id : state.mainDeck) {
                if (id.equals(cardId)) {
                    count++;
                }
            }
            for (String id : state.sideDeck) {
                if (id.equals(cardId)) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Turns a container slot into a pool index on the current page. It returns -1 for slots
         * before 36, and for pool slots past the end of the last page.
         */
        private int cardIndexAt(int slotIndex) {
            if (slotIndex < POOL_START || slotIndex >= EDITOR_SIZE) {
                return -1;
            }
            // For example, slot 40 on page 1 gives 1 * 18 + 40 - 36 = 22.
            int index = state.page * POOL_SIZE + slotIndex - POOL_START;
            return index >= 0 && index < pool().size() ? index : -1;
        }

        /**
         * Refuses to store a profile that fails validation. An empty result from the service's
         * save shows a save failure; otherwise the state takes the stored version and a sound
         * plays.
         */
        private void save(class_3222 player) {
            var language = language(player);
            PvpDeckProfile candidate = state.profile();
            String validation = validationMessage(language, candidate);
            if (!InfiniteCardServices.PVP_DECKS.validate(candidate).isEmpty()) {
                MessageBar.error(player, validation);
                return;
            }
            // The candidate's lists are those that EditorState keeps editing afterwards.
            var saved = InfiniteCardServices.PVP_DECKS.save(player.method_5667(), candidate);
            if (saved.isEmpty()) {
                MessageBar.error(player, text(language, "pvp.deck.save_failed"));
                return;
            }
            state.applySaved(saved.get());
            MessageBar.systemPlain(player, text(language, "pvp.deck.saved", state.name));
            player.method_17356(class_3417.field_14627, class_3419.field_15248, 0.5F, 1.2F);
        }

        /**
         * Saves the profile and makes it the active deck in one step. If the save returns empty,
         * selectActive is never called. applySaved and the success message run only when both
         * calls succeed.
         */
        private void activate(class_3222 player) {
            var language = language(player);
            PvpDeckProfile candidate = state.profile();
            if (!InfiniteCardServices.PVP_DECKS.validate(candidate).isEmpty()) {
                MessageBar.error(player, validationMessage(language, candidate));
                return;
            }
            var saved = InfiniteCardServices.PVP_DECKS.save(player.method_5667(), candidate);
            if (saved.isEmpty() || !InfiniteCardServices.PVP_DECKS.selectActive(
                    player.method_5667(), candidate.id())) {
                MessageBar.error(player, text(language, "pvp.deck.save_failed"));
                return;
            }
            state.applySaved(saved.get());
            MessageBar.systemPlain(player, text(language, "pvp.deck.active_set", state.name));
            player.method_17356(class_3417.field_14703, class_3419.field_15248, 0.45F, 1.35F);
        }

        // Left click adds the pool card to the selected deck, right click removes its last copy.
        private void changeCard(class_3222 player, int slotIndex, int button) {
            int cardIndex = cardIndexAt(slotIndex);
            if (cardIndex < 0) {
                return;
            }
            CardDefinition card = pool().get(cardIndex);
            var deck = state.selectedDeck();
            var language = language(player);
            if (button == 0) {
                // The first check limits the selected deck's own size. The second limits copies
                // across both decks, so a card at its limit cannot be added to either tab.
                if (deck.size() >= state.selectedLimit()) {
                    MessageBar.error(player, text(language, "pvp.deck.deck_full", state.selectedLimit()));
                    return;
                }
                int copyLimit = PvpDuelRules.copyLimit(card);
                if (combinedCount(card.id()) >= copyLimit) {
                    MessageBar.error(player, text(language, "pvp.deck.copy_limit", copyLimit));
                    return;
                }
                deck.add(card.id());
            } else {
                // Searches from the end so the last copy is removed. If the card is not in the
                // selected deck nothing is removed, but the menu is still rendered again.
                for (int i = deck.size() - 1; i >= 0; i--) {
                    if (deck.get(i).equals(card.id())) {
                        deck.remove(i);
                        break;
                    }
                }
            }
            render();
        }

        @Override
        public boolean method_7597(class_1657 player) {
            return player == this.player;
        }

        @Override
        public class_1799 method_7601(class_1657 player, int slot) {
            return class_1799.field_8037;
        }

        @Override
        public void method_7595(class_1657 player) {
            super.method_7595(player);
            inventory.method_5432(player);
        }

        @Override
        public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
            if (!(player instanceof class_3222 serverPlayer)) {
                return;
            }
            // Uses the same guard as the selection menu, with the 54-slot container size as the
            // bound.
            if (slotIndex < 0 || slotIndex >= EDITOR_SIZE
                    || actionType != class_1713.field_7790
                    || button != 0 && button != 1) {
                return;
            }

            var language = language(serverPlayer);
            if (slotIndex == BACK_SLOT) {
                openSelection(serverPlayer);
                return;
            }
            if (slotIndex == DECK_TAB_SLOT) {
                state.mainTab = !state.mainTab;
                state.page = 0;
                render();
                return;
            }
            if (slotIndex == MAIN_LABEL_SLOT) {
                state.mainTab = true;
                state.page = 0;
                render();
                return;
            }
            // A click anywhere in the main deck area also switches to the main tab and resets the
            // page. Only a right click removes a card, and only when the slot holds one; a left
            // click just switches the tab.
            if (slotIndex >= MAIN_DECK_START && slotIndex < MAIN_DECK_START + MAIN_DECK_DISPLAY_SIZE) {
                state.mainTab = true;
                state.page = 0;
                int index = slotIndex - MAIN_DECK_START;
                if (button == 1 && index < state.mainDeck.size()) {
                    state.mainDeck.remove(index);
                }
                render();
                return;
            }
            if (slotIndex == SIDE_LABEL_SLOT) {
                state.mainTab = false;
                state.page = 0;
                render();
                return;
            }
            if (slotIndex >= SIDE_DECK_START && slotIndex < SIDE_DECK_START + SIDE_DECK_DISPLAY_SIZE) {
                state.mainTab = false;
                state.page = 0;
                int index = slotIndex - SIDE_DECK_START;
                if (button == 1 && index < state.sideDeck.size()) {
                    state.sideDeck.remove(index);
                }
                render();
                return;
            }
            // A click on the previous-page slot on page 0 is not handled here and falls through to
            // changeCard. cardIndexAt then returns -1 for it, so it does nothing.
            if (slotIndex == PREVIOUS_PAGE_SLOT && state.page > 0) {
                state.page--;
                render();
                return;
            }
            // Worked out again from the current pool, in the same way as in render, so a next-page
            // click can never move past the last page.
            int pageCount = Math.max(1, (pool().size() + POOL_SIZE - 1) / POOL_SIZE);
            if (slotIndex == NEXT_PAGE_SLOT && state.page + 1 < pageCount) {
                state.page++;
                render();
                return;
            }
            if (slotIndex == SAVE_SLOT) {
                save(serverPlayer);
                render();
                return;
            }
            if (slotIndex == CLEAR_SLOT) {
                state.selectedDeck().clear();
                MessageBar.systemPlain(serverPlayer, text(language, "pvp.deck.cleared"));
                render();
                return;
            }
            if (slotIndex == ACTIVATE_SLOT) {
                activate(serverPlayer);
                render();
                return;
            }
            // Everything not handled above reaches changeCard. That includes the filler slots 22
            // to 26, the page status and summary slots, and page buttons that are not shown, but
            // cardIndexAt reacts only to slots 36 to 53 that hold a pool card.
            changeCard(serverPlayer, slotIndex, button);
        }
    }

    /**
     * Used for every container slot in both menus. method_7680 and method_7674 return false for
     * any stack and player, so the menus change their contents only through render.
     */
    private static final class LockedSlot extends class_1735 {
        private LockedSlot(class_1263 inventory, int index, int x, int y) {
            super(inventory, index, x, y);
        }

        @Override
        public boolean method_7680(class_1799 stack) {
            return false;
        }

        @Override
        public boolean method_7674(class_1657 player) {
            return false;
        }
    }
}
