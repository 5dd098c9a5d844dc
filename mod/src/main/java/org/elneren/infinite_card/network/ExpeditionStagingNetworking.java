/*
 * Builds three server-side chest-style menus for a player with an active expedition campaign: a
 * coin shop, a read-only backpack view and a mission selector. Each open method fills a fixed-size
 * class_1277 with display-only stacks carrying translated names and lore. It then hands that same
 * inventory instance and the same config list to its screen handler, so slot index N always maps
 * to list element N. Grid slots are ReadOnlySlot instances, and clicks on them are intercepted in
 * method_7593. A purchase or mission selection mutates the campaign services, rebuilds the
 * inventory in place, syncs adventure items and calls method_7623.
 */
package org.elneren.infinite_card.network;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_124;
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
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_7923;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.expedition.ExpeditionCampaignState;
import org.elneren.infinite_card.expedition.ExpeditionConfigLoader;
import org.elneren.infinite_card.expedition.ExpeditionLootCardConfig;
import org.elneren.infinite_card.expedition.ExpeditionMissionConfig;
import org.elneren.infinite_card.expedition.ExpeditionMissionRules;
import org.elneren.infinite_card.gui.InfiniteCardScreenMarker;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.message.MessageBar;

public final class ExpeditionStagingNetworking {
    /**
     * Nine is the width of every grid row, the full size of the shop inventory, and the offset
     * where the player's three-row block starts in playerInventory (indices 9..35, with 0..8 laid
     * out as the bottom row).
     */
    private static final int COLUMNS = 9;

    private ExpeditionStagingNetworking() {
    }

    /**
     * Without a campaign nothing opens. The offer list is filtered once here and shared with both
     * the inventory and the handler, so a click's slot index can be used directly with offers.get.
     */
    public static void openShop(class_3222 player) {
        ExpeditionCampaignState campaign = InfiniteCardServices.EXPEDITION_CAMPAIGNS.state(player.method_5667()).orElse(null);
        if (campaign == null) {
            return;
        }
        List<ExpeditionLootCardConfig> offers = ExpeditionConfigLoader.dropEligibleLootCards().stream()
                .filter(ExpeditionLootCardConfig::persistsAfterExtraction)
                .toList();
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        ShopInventory inventory = new ShopInventory(offers, player, language);
        // The coin count in the title is read once at open time. Later purchases rebuild the slots
        // but not this title.
        net.minecraft.class_2561 title = InfiniteCardScreenMarker.mark(net.minecraft.class_2561.method_43470(InfiniteCardTexts.t(language, "expedition.shop.title", campaign.coins())));
        player.method_17355(new class_747((syncId, playerInventory, ignored) -> new ShopScreenHandler(syncId, playerInventory, inventory, offers), title));
    }

    /**
     * Storage holds card ids. An id with no loot-card config yields an empty Optional and is
     * dropped by flatMap. Only partner and trick cards are kept, and sorting by id keeps the slot
     * order stable between openings.
     */
    public static void openBackpack(class_3222 player) {
        ExpeditionCampaignState campaign = InfiniteCardServices.EXPEDITION_CAMPAIGNS.state(player.method_5667()).orElse(null);
        if (campaign == null) {
            return;
        }
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        List<ExpeditionLootCardConfig> cards = InfiniteCardServices.EXPEDITION_STORAGE.cards(player.method_5667(), campaign.identityStorageKey())
                .stream()
                .map(ExpeditionConfigLoader::lootCard)
                .flatMap(Optional::stream)
                .filter(card -> card.isPartner() || card.isTrick())
                .sorted(Comparator.comparing(ExpeditionLootCardConfig::id))
                .toList();
        BackpackInventory inventory = new BackpackInventory(cards, language);
        // The title counts every kept card, while BackpackInventory fills at most 27 slots. With
        // 30 cards the title says 30 but 27 stacks are placed.
        net.minecraft.class_2561 title = InfiniteCardScreenMarker.mark(net.minecraft.class_2561.method_43470(InfiniteCardTexts.t(language, "expedition.backpack.title", cards.size())));
        player.method_17355(new class_747((syncId, playerInventory, ignored) -> new BackpackScreenHandler(syncId, playerInventory, inventory), title));
    }

    /**
     * The full mission list is passed unfiltered. Locked missions are still shown, and are only
     * refused when clicked.
     */
    public static void openMissionSelector(class_3222 player) {
        ExpeditionCampaignState campaign = InfiniteCardServices.EXPEDITION_CAMPAIGNS.state(player.method_5667()).orElse(null);
        if (campaign == null) {
            return;
        }
        List<ExpeditionMissionConfig> missions = ExpeditionConfigLoader.missions();
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        MissionInventory inventory = new MissionInventory(missions, campaign, language);
        net.minecraft.class_2561 title = InfiniteCardScreenMarker.mark(net.minecraft.class_2561.method_43470(InfiniteCardTexts.t(language, "expedition.mission_selector.title")));
        player.method_17355(new class_747((syncId, playerInventory, ignored) -> new MissionScreenHandler(syncId, playerInventory, inventory, missions), title));
    }

    /**
     * Negative configured prices are clamped to zero. A shopPrice of -5 is shown and charged as 0.
     */
    private static int price(ExpeditionLootCardConfig card) {
        return Math.max(0, card.shopPrice());
    }

    /**
     * Falls back to class_1802.field_8407 in two cases: when the string does not parse as an
     * identifier (method_12829 returns null), and when the registry lookup finds nothing.
     */
    private static class_1792 item(String itemId) {
        class_2960 id = class_2960.method_12829(itemId);
        return id == null ? class_1802.field_8407 : class_7923.field_41178.method_17966(id).orElse(class_1802.field_8407);
    }

    /**
     * A result equal to the key is treated as "no translation", and the config name is used
     * instead. For example, for card id "x", t returning "expedition.card.x" unchanged yields
     * card.name().
     */
    private static String cardName(InfiniteCardLanguage language, ExpeditionLootCardConfig card) {
        String key = "expedition.card." + card.id();
        String translated = InfiniteCardTexts.t(language, key);
        return translated.equals(key) ? card.name() : translated;
    }

    /**
     * Same key-echo fallback as cardName, using the ".name" suffix and the mission's configured
     * name.
     */
    private static String missionName(InfiniteCardLanguage language, ExpeditionMissionConfig mission) {
        String key = "expedition.mission." + mission.id() + ".name";
        String translated = InfiniteCardTexts.t(language, key);
        return translated.equals(key) ? mission.name() : translated;
    }

    /**
     * Same key-echo fallback, using the ".description" suffix and the configured description.
     */
    private static String missionDescription(InfiniteCardLanguage language, ExpeditionMissionConfig mission) {
        String key = "expedition.mission." + mission.id() + ".description";
        String translated = InfiniteCardTexts.t(language, key);
        return translated.equals(key) ? mission.description() : translated;
    }

    /**
     * One row of COLUMNS slots. Offers beyond the ninth are never displayed and cannot be clicked,
     * since the handler also rejects slot indices of COLUMNS or more.
     */
    private static final class ShopInventory extends class_1277 {
        private ShopInventory(List<ExpeditionLootCardConfig> offers, class_3222 player, InfiniteCardLanguage language) {
            super(COLUMNS);
            refresh(offers, player, language);
        }

        /**
         * Rewrites all nine slots on every call, so it serves both for first fill and for
         * post-purchase updates. Slots past the end of the offer list are set to the empty stack,
         * and so is every slot if the campaign has vanished. Ownership is looked up in storage per
         * offer. Owned and unowned offers get different name formatting and lore keys, and both
         * lore keys receive the clamped price.
         */
        private void refresh(List<ExpeditionLootCardConfig> offers, class_3222 player, InfiniteCardLanguage language) {
            ExpeditionCampaignState campaign = InfiniteCardServices.EXPEDITION_CAMPAIGNS.state(player.method_5667()).orElse(null);
            for (int slot = 0; slot < COLUMNS; slot++) {
                if (campaign == null || slot >= offers.size()) {
                    method_5447(slot, class_1799.field_8037);
                    continue;
                }
                ExpeditionLootCardConfig offer = offers.get(slot);
                boolean owned = InfiniteCardServices.EXPEDITION_STORAGE.cards(player.method_5667(), campaign.identityStorageKey()).contains(offer.id());
                class_1799 stack = new class_1799(item(offer.itemId()));
                stack.method_7977(net.minecraft.class_2561.method_43470(cardName(language, offer))
                        .method_27692(owned ? net.minecraft.class_124.field_1080 : net.minecraft.class_124.field_1065));
                AdventureInventoryManager.setLore(stack, InfiniteCardTexts.t(language,
                        owned ? "expedition.shop.owned_lore" : "expedition.shop.offer_lore",
                        price(offer)));
                method_5447(slot, stack);
            }
        }
    }

    /**
     * Filled once in the constructor and never refreshed, because its handler accepts no grid
     * clicks that could change it.
     */
    private static final class BackpackInventory extends class_1277 {
        private static final int SIZE = 27;

        private BackpackInventory(List<ExpeditionLootCardConfig> cards, InfiniteCardLanguage language) {
            super(SIZE);
            // Stops at whichever runs out first, the card list or the 27 slots.
            for (int slot = 0; slot < cards.size() && slot < SIZE; slot++) {
                ExpeditionLootCardConfig card = cards.get(slot);
                class_1799 stack = new class_1799(item(card.itemId()));
                stack.method_7977(net.minecraft.class_2561.method_43470(cardName(language, card))
                        .method_27692(card.isPartner() ? net.minecraft.class_124.field_1060 : net.minecraft.class_124.field_1065));
                // The card-type word is translated first, then inserted as the argument of the
                // card_lore text.
                AdventureInventoryManager.setLore(stack, InfiniteCardTexts.t(language, "expedition.backpack.card_lore",
                        card.isPartner()
                                ? InfiniteCardTexts.t(language, "expedition.backpack.type.partner")
                                : InfiniteCardTexts.t(language, "expedition.backpack.type.trick")));
                method_5447(slot, stack);
            }
        }
    }

    /**
     * 27 slots, one per mission in list order. Missions past the 27th are not shown.
     */
    private static final class MissionInventory extends class_1277 {
        private static final int SIZE = 27;

        private MissionInventory(List<ExpeditionMissionConfig> missions, ExpeditionCampaignState campaign, InfiniteCardLanguage language) {
            super(SIZE);
            refresh(missions, campaign, language);
        }

        /**
         * Rebuilds every slot from the given campaign state, clearing slots beyond the mission
         * list. It is called again after a selection so that state colours and lore follow the new
         * campaign.
         */
        private void refresh(List<ExpeditionMissionConfig> missions, ExpeditionCampaignState campaign, InfiniteCardLanguage language) {
            for (int slot = 0; slot < SIZE; slot++) {
                if (slot >= missions.size()) {
                    method_5447(slot, class_1799.field_8037);
                    continue;
                }
                ExpeditionMissionConfig mission = missions.get(slot);
                boolean unlocked = ExpeditionMissionRules.isUnlocked(campaign, mission);
                boolean completed = campaign.hasCompletedMission(mission.id());
                boolean selected = campaign.missionId().equals(mission.id());
                class_1799 stack = new class_1799(item(mission.itemId()));
                // Stack count shows the objective count, capped at 64. An objective count of 100
                // is shown as 64, while the lore still carries the full 100.
                stack.method_7939(Math.min(64, mission.objectiveCount()));
                // Precedence is locked, then selected, then completed, then available. A mission
                // that is both completed and currently selected is formatted as selected.
                stack.method_7977(net.minecraft.class_2561.method_43470(missionName(language, mission))
                        .method_27692(!unlocked
                                ? net.minecraft.class_124.field_1063
                                : selected
                                ? net.minecraft.class_124.field_1065
                                : completed
                                ? net.minecraft.class_124.field_1060
                                : net.minecraft.class_124.field_1075));

                // Uses the same precedence as the formatting above, so the colour and the state
                // word always agree.
                String state = !unlocked
                        ? InfiniteCardTexts.t(language, "expedition.mission.state.locked")
                        : selected
                        ? InfiniteCardTexts.t(language, "expedition.mission.state.selected")
                        : completed
                        ? InfiniteCardTexts.t(language, "expedition.mission.state.completed")
                        : InfiniteCardTexts.t(language, "expedition.mission.state.available");
                // Prerequisite ids are shown raw, joined with ", " (["a","b"] becomes "a, b"). An
                // empty list shows the translated "none" text.
                String prerequisites = mission.prerequisiteMissionIds().isEmpty()
                        ? InfiniteCardTexts.t(language, "expedition.mission.none")
                        : String.join(", ", mission.prerequisiteMissionIds());
                String recommended = mission.recommendedIdentityIds().isEmpty()
                        ? InfiniteCardTexts.t(language, "expedition.mission.none")
                        : String.join(", ", mission.recommendedIdentityIds());
                // The argument order here must match the placeholders of the entry_lore text:
                // description, state, objective count, completion coins, recommended identities,
                // prerequisites.
                AdventureInventoryManager.setLore(stack, InfiniteCardTexts.t(language, "expedition.mission.entry_lore",
                        missionDescription(language, mission),
                        state,
                        mission.objectiveCount(),
                        mission.completionCoins(),
                        recommended,
                        prerequisites));
                method_5447(slot, stack);
            }
        }
    }

    /**
     * Keeps the mission list as well as the inventory, so a clicked grid index can be resolved
     * back to its config.
     */
    private static final class MissionScreenHandler extends class_1703 {
        private final MissionInventory inventory;
        private final List<ExpeditionMissionConfig> missions;

        private MissionScreenHandler(int syncId, class_1661 playerInventory, MissionInventory inventory, List<ExpeditionMissionConfig> missions) {
            super(class_3917.field_17326, syncId);
            this.inventory = inventory;
            this.missions = missions;
            // 3 rows × 9 columns = 27, matching MissionInventory.SIZE. Handler slots 0..26 are the
            // mission grid, 27..53 are the three-row player block and 54..62 are the bottom row.
            int rows = 3;
            method_17359(inventory, rows * COLUMNS);
            inventory.method_5435(playerInventory.field_7546);
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < COLUMNS; column++) {
                    // Grid positions step by 18 pixels from (8, 18). Column 2, row 1 is placed at
                    // (44, 36).
                    method_7621(new ReadOnlySlot(inventory, column + row * COLUMNS, 8 + column * 18, 18 + row * 18));
                }
            }
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < COLUMNS; column++) {
                    // Inventory index column + row*9 + 9 covers playerInventory indices 9..35,
                    // drawn from y = 85.
                    method_7621(new class_1735(playerInventory, column + row * COLUMNS + COLUMNS, 8 + column * 18, 85 + row * 18));
                }
            }
            for (int column = 0; column < COLUMNS; column++) {
                // playerInventory indices 0..8 go in a separate row at y = 143.
                method_7621(new class_1735(playerInventory, column, 8 + column * 18, 143));
            }
        }

        @Override
        public boolean method_7597(class_1657 player) {
            return inventory.method_5443(player);
        }

        /**
         * Returns the empty stack for every slot index, whether in the grid or in the player's own
         * inventory.
         */
        @Override
        public class_1799 method_7601(class_1657 player, int slot) {
            return class_1799.field_8037;
        }

        /**
         * Indices outside the 27-slot grid get the default super behaviour. Inside the grid, only
         * button 0 or 1 with action type field_7790 from a class_3222 player on a slot that holds
         * a mission does anything. Every other in-grid click is dropped silently.
         */
        @Override
        public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
            if (slotIndex < 0 || slotIndex >= MissionInventory.SIZE) {
                super.method_7593(slotIndex, button, actionType, player);
                return;
            }
            if (slotIndex >= missions.size() || actionType != class_1713.field_7790 || button != 0 && button != 1 || !(player instanceof class_3222 serverPlayer)) {
                return;
            }
            ExpeditionCampaignState campaign = InfiniteCardServices.EXPEDITION_CAMPAIGNS.state(serverPlayer.method_5667()).orElse(null);
            ExpeditionMissionConfig mission = missions.get(slotIndex);
            InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(serverPlayer.method_5667());
            // The unlock check runs before the selectable check. A locked mission therefore always
            // gets the "locked" message, even if it would also fail isSelectable.
            if (!ExpeditionMissionRules.isUnlocked(campaign, mission)) {
                MessageBar.systemPlain(serverPlayer, InfiniteCardTexts.t(language, "expedition.mission.locked"));
                return;
            }
            if (!ExpeditionMissionRules.isSelectable(campaign, mission)) {
                MessageBar.systemPlain(serverPlayer, InfiniteCardTexts.t(language, "expedition.mission.completed_once"));
                return;
            }
            // If selectMission returns empty, the state read before the click is reused, so the
            // refresh below still has a campaign to draw from.
            ExpeditionCampaignState selected = InfiniteCardServices.EXPEDITION_CAMPAIGNS.selectMission(serverPlayer.method_5667(), mission.id()).orElse(campaign);
            MessageBar.systemPlain(serverPlayer, InfiniteCardTexts.t(language, "expedition.staging.mission_selected",
                    missionName(language, mission)));
            // The order is rebuild the grid, sync adventure items, then call method_7623 last,
            // after the inventory already holds the new stacks.
            inventory.refresh(missions, selected, language);
            AdventureInventoryManager.syncAdventureItems(serverPlayer);
            method_7623();
        }
    }

    /**
     * Pure viewer. No grid click changes anything, and the player's own slots behave normally.
     */
    private static final class BackpackScreenHandler extends class_1703 {
        private final BackpackInventory inventory;

        private BackpackScreenHandler(int syncId, class_1661 playerInventory, BackpackInventory inventory) {
            super(class_3917.field_17326, syncId);
            this.inventory = inventory;
            method_17359(inventory, BackpackInventory.SIZE);
            inventory.method_5435(playerInventory.field_7546);
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < COLUMNS; column++) {
                    method_7621(new ReadOnlySlot(inventory, column + row * COLUMNS, 8 + column * 18, 18 + row * 18));
                }
            }
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < COLUMNS; column++) {
                    method_7621(new class_1735(playerInventory, column + row * COLUMNS + COLUMNS, 8 + column * 18, 85 + row * 18));
                }
            }
            for (int column = 0; column < COLUMNS; column++) {
                method_7621(new class_1735(playerInventory, column, 8 + column * 18, 143));
            }
        }

        @Override
        public boolean method_7597(class_1657 player) {
            return inventory.method_5443(player);
        }

        @Override
        public class_1799 method_7601(class_1657 player, int slot) {
            return class_1799.field_8037;
        }

        @Override
        public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
            // Every click on indices 0..26 is swallowed. Indices 27 and up, and negative indices,
            // go to super.
            if (slotIndex >= 0 && slotIndex < BackpackInventory.SIZE) {
                return;
            }
            super.method_7593(slotIndex, button, actionType, player);
        }
    }

    /**
     * Uses a single-row layout, so the player block starts higher than in the 27-slot menus: rows
     * at y = 50, 68, 86, with the bottom row at y = 108.
     */
    private static final class ShopScreenHandler extends class_1703 {
        private final ShopInventory inventory;
        private final List<ExpeditionLootCardConfig> offers;

        private ShopScreenHandler(int syncId, class_1661 playerInventory, ShopInventory inventory, List<ExpeditionLootCardConfig> offers) {
            super(class_3917.field_18664, syncId);
            this.inventory = inventory;
            this.offers = offers;
            // Handler slots 0..8 are the offers, 9..35 the three-row player block and 36..44 the
            // bottom row.
            method_17359(inventory, COLUMNS);
            inventory.method_5435(playerInventory.field_7546);
            for (int column = 0; column < COLUMNS; column++) {
                method_7621(new ReadOnlySlot(inventory, column, 8 + column * 18, 18));
            }
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < COLUMNS; column++) {
                    method_7621(new class_1735(playerInventory, column + row * COLUMNS + COLUMNS, 8 + column * 18, 50 + row * 18));
                }
            }
            for (int column = 0; column < COLUMNS; column++) {
                method_7621(new class_1735(playerInventory, column, 8 + column * 18, 108));
            }
        }

        @Override
        public boolean method_7597(class_1657 player) {
            return inventory.method_5443(player);
        }

        @Override
        public class_1799 method_7601(class_1657 player, int slot) {
            return class_1799.field_8037;
        }

        @Override
        public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
            // Only plain clicks on an offer buy it; every other click, including on the player inventory, is ignored.
            if (slotIndex < 0 || slotIndex >= COLUMNS || slotIndex >= offers.size() || actionType != class_1713.field_7790 || button != 0 && button != 1 || !(player instanceof class_3222 serverPlayer)) {
                return;
            }
            // A campaign that ended while the menu was open makes the click a silent no-op.
            ExpeditionCampaignState campaign = InfiniteCardServices.EXPEDITION_CAMPAIGNS.state(serverPlayer.method_5667()).orElse(null);
            if (campaign == null) {
                return;
            }
            ExpeditionLootCardConfig offer = offers.get(slotIndex);
            InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(serverPlayer.method_5667());
            // Ownership is checked before any coins are spent, so a card already in storage is
            // refused without a charge.
            if (InfiniteCardServices.EXPEDITION_STORAGE.cards(serverPlayer.method_5667(), campaign.identityStorageKey()).contains(offer.id())) {
                MessageBar.systemPlain(serverPlayer, InfiniteCardTexts.t(language, "expedition.shop.already_owned"));
                return;
            }
            int cost = price(offer);
            // spendCoins is the only gate on coins. When it returns false, nothing is added to
            // storage. A price of 0 still goes through it.
            if (!InfiniteCardServices.EXPEDITION_CAMPAIGNS.spendCoins(serverPlayer.method_5667(), cost)) {
                MessageBar.systemPlain(serverPlayer, InfiniteCardTexts.t(language, "expedition.shop.insufficient"));
                return;
            }
            // The card id is added only after a successful spend. The message then reports the
            // clamped cost. The refresh re-reads storage, so this slot switches to its owned
            // formatting and lore.
            InfiniteCardServices.EXPEDITION_STORAGE.addCards(serverPlayer.method_5667(), campaign.identityStorageKey(), List.of(offer.id()));
            MessageBar.systemPlain(serverPlayer, InfiniteCardTexts.t(language, "expedition.shop.purchased", cardName(language, offer), cost));
            AdventureInventoryManager.syncAdventureItems(serverPlayer);
            inventory.refresh(offers, serverPlayer, language);
            method_7623();
        }
    }

    /**
     * Grid slot type for all three menus. Both overrides return false for every stack and every
     * player, whatever the slot holds.
     */
    private static final class ReadOnlySlot extends class_1735 {
        private ReadOnlySlot(class_1277 inventory, int index, int x, int y) {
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
}
