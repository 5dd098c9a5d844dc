/*
 * Registers the mod's items and creative item groups: two permanent items and a main group showing
 * the adventure card pack. Only when DebugContent.enabled() is true does it also add two preview
 * items, one test item per builtin card, and a test card group listing them. The debug items must
 * exist before the test group's icon and entry lambdas run, since those read
 * CLASSIC_RELIC_CARD_PREVIEW, DEBUG_ADVENTURE_CARD_PACK_PREVIEW and TEST_CARD_ITEMS.
 */
package org.elneren.infinite_card;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.item.v1.FabricItemSettings;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.card.CardStackData;
import org.elneren.infinite_card.debug.DebugContent;

public class ModItems {
    /**
     * CARD stacks up to 16, while the pack and every debug item created below stack to 1.
     */
    public static final class_1792 CARD = new CardItem(new FabricItemSettings().maxCount(16));
    public static final class_1792 ADVENTURE_CARD_PACK = new AdventureCardPackItem(new FabricItemSettings().maxCount(1));
    /**
     * These stay null unless debug content is enabled, since registerDebugItems is the only place
     * that assigns them.
     */
    public static class_1792 CLASSIC_RELIC_CARD_PREVIEW;
    public static class_1792 DEBUG_ADVENTURE_CARD_PACK_PREVIEW;
    /**
     * Maps card id to its test item; LinkedHashMap keeps BuiltinCards.all() order, which is the
     * order the test group lists them in.
     */
    public static final Map<String, class_1792> TEST_CARD_ITEMS = new LinkedHashMap<>();

    public static void register() {
        class_2378.method_10230(class_7923.field_41178, new class_2960(Infinite_card.MODID, "card"), CARD);
        class_2378.method_10230(class_7923.field_41178, new class_2960(Infinite_card.MODID, "adventure_card_pack"), ADVENTURE_CARD_PACK);
        // DebugContent.enabled() is checked separately at each step, and the main group is
        // registered between the debug items and the test cards whatever the flag says.
        if (DebugContent.enabled()) {
            registerDebugItems();
        }
        registerMainItemGroup();
        if (DebugContent.enabled()) {
            registerTestCards();
            registerTestCardGroup();
        }
        Infinite_card.LOGGER.info("Registered item: {}/card", Infinite_card.MODID);
        Infinite_card.LOGGER.info("Registered item: {}/adventure_card_pack", Infinite_card.MODID);
        if (DebugContent.enabled()) {
            Infinite_card.LOGGER.info("Registered item: {}/classic_relic_card_preview", Infinite_card.MODID);
            Infinite_card.LOGGER.info("Registered item: {}/debug_adventure_card_pack_preview", Infinite_card.MODID);
            Infinite_card.LOGGER.info("Registered {} debug test card preview items", TEST_CARD_ITEMS.size());
        }
    }

    /**
     * Public entry called by the mod initializer; it only forwards to register.
     */
    public static void registerItems() {
        register();
    }

    private static void registerMainItemGroup() {
        class_2378.method_10230(class_7923.field_44687, new class_2960(Infinite_card.MODID, "main"), FabricItemGroup.builder()
                .method_47321(class_2561.method_43471("itemGroup.infinite_card.main"))
                .method_47320(() -> new class_1799(ADVENTURE_CARD_PACK))
                .method_47317((context, entries) -> {
                    // The main group lists only the adventure card pack; CARD is registered but
                    // not added here.
                    entries.method_45421(ADVENTURE_CARD_PACK);
                })
                .method_47324());
    }

    private static void registerDebugItems() {
        CLASSIC_RELIC_CARD_PREVIEW = class_2378.method_10230(class_7923.field_41178,
                new class_2960(Infinite_card.MODID, "classic_relic_card_preview"),
                new class_1792(new FabricItemSettings().maxCount(1)));
        DEBUG_ADVENTURE_CARD_PACK_PREVIEW = class_2378.method_10230(class_7923.field_41178,
                new class_2960(Infinite_card.MODID, "debug_adventure_card_pack_preview"),
                new class_1792(new FabricItemSettings().maxCount(1)));
    }

    private static void registerTestCards() {
        for (CardDefinition card : BuiltinCards.all()) {
            // Each card gets an item id of test_card_ plus its card id, e.g. zombie becomes
            // infinite_card:test_card_zombie.
            String itemId = testCardItemId(card.id());
            class_1792 item = class_2378.method_10230(class_7923.field_41178,
                    new class_2960(Infinite_card.MODID, itemId),
                    new class_1792(new FabricItemSettings().maxCount(1)));
            TEST_CARD_ITEMS.put(card.id(), item);
        }
    }

    private static void registerTestCardGroup() {
        // The icon is the zombie test item when one was registered under the zombie card id,
        // otherwise the classic relic preview.
        class_2378.method_10230(class_7923.field_44687, new class_2960(Infinite_card.MODID, "test_cards"), FabricItemGroup.builder()
                .method_47321(class_2561.method_43471("itemGroup.infinite_card.test_cards"))
                .method_47320(() -> new class_1799(TEST_CARD_ITEMS.getOrDefault("zombie", CLASSIC_RELIC_CARD_PREVIEW)))
                .method_47317((context, entries) -> {
                    entries.method_45421(DEBUG_ADVENTURE_CARD_PACK_PREVIEW);
                    entries.method_45421(CLASSIC_RELIC_CARD_PREVIEW);
                    // Adds one single-count zombie stack for each finish that is not standard and
                    // that the zombie card supports, so only the special finishes appear as extra
                    // entries.
                    for (CardFinish finish : CardFinish.values()) {
                        if (!finish.isStandard() && finish.supports(BuiltinCards.ZOMBIE.id())) {
                            entries.method_45420(CardStackData.createStack(BuiltinCards.ZOMBIE, 1, finish));
                        }
                    }
                    // Test items come last, in the map's insertion order.
                    TEST_CARD_ITEMS.values().forEach(entries::method_45421);
                })
                .method_47324());
    }

    private static String testCardItemId(String cardId) {
        return "test_card_" + cardId;
    }
}
