/*
 * Builds the item stack that opens the mob codex. It takes a plain item, gives it a localized
 * name, writes an optional caller-supplied NBT string, adds the codex marker from the networking
 * class, appends two localized lore lines as serialized text under the display tag, and locks the
 * stack in the inventory. The two-argument overload uses the default language.
 */
package org.elneren.infinite_card.codex;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;

import org.elneren.infinite_card.inventory.InventoryItemLock;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.network.MobCodexNetworking;

public final class MobCodexItems {
    private MobCodexItems() {
    }

    public static class_1799 createOpener(String toolMarkKey, String toolMarkValue) {
        return createOpener(toolMarkKey, toolMarkValue, InfiniteCardLanguage.DEFAULT);
    }

    public static class_1799 createOpener(String toolMarkKey, String toolMarkValue, InfiniteCardLanguage language) {
        class_1799 stack = new class_1799(class_1802.field_8361);
        stack.method_7977(class_2561.method_43470(InfiniteCardTexts.t(language, "item.mob_almanac")).method_27692(class_124.field_1060));
        class_2487 nbt = stack.method_7948();
        // The extra tag is written only when both key and value are non-blank, so passing empty
        // strings gives an opener without it.
        if (!toolMarkKey.isBlank() && !toolMarkValue.isBlank()) {
            nbt.method_10582(toolMarkKey, toolMarkValue);
        }
        MobCodexNetworking.mark(stack);
        class_2487 display = stack.method_7911("display");
        class_2499 lore = new class_2499();
        // Lore entries are stored as serialized text strings inside an NBT list, one string per
        // line.
        lore.add(class_2519.method_23256(class_2561.class_2562.method_10867(class_2561.method_43470(InfiniteCardTexts.t(language, "lore.mob_almanac.1")).method_27692(class_124.field_1080))));
        lore.add(class_2519.method_23256(class_2561.class_2562.method_10867(class_2561.method_43470(InfiniteCardTexts.t(language, "lore.mob_almanac.2")).method_27692(class_124.field_1077))));
        display.method_10566("Lore", lore);
        InventoryItemLock.lock(stack);
        return stack;
    }
}
